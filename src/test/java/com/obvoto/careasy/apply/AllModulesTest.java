/*
 * Drives the 申请用车 screen from sign-in to a stored application, one module page at a time.
 * sendsThroughItsPickers switches the tab, finds that page's fragment, fills its dropdowns (each
 * waits until its list has come from the in-process backend), sends the time by broadcast and
 * types the text fields. It then opens the car picker; chooseCar works out which picker the page
 * started and drives it, and giveBack hands the picker's result to the screen. A driver is picked
 * too when the chosen car is special. After the confirm dialog, it checks the backend's applies
 * table and the my orders list. The other tests cover refusals: a person kept from an earlier
 * department, a missing person, and person or place lists that the backend sends unparsable.
 */
package com.obvoto.careasy.apply;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarTypeHsDXActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.activity.applycar.SelectCarTypeSelfActivity;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCarManshanQuFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCarProvinceFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityChuzhouCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.ApplyProvinceNewFragment;
import com.obvoto.careasy.server.BackendServer;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/**
 * Each module page of 申请用车 (the city page: ApplyCarTest; the rent list: RentCompanyTest) sends what is chosen in the pickers it opens, and
 * my orders lists the application.
 */
public class AllModulesTest extends ApplyTestBase {

    @Test
    public void provinceTabSends() {
        // The index is used twice in sendsThroughItsPickers: as the child of the tab indicator
        // that is clicked and as the entry of Constant.APPLYCAR_MODEULE whose fragment class is
        // looked up. The indicator's order and the array's order must therefore match.
        sendsThroughItsPickers(0);
    }

    @Test
    public void bengbuTabSends() {
        sendsThroughItsPickers(2);
    }

    @Test
    public void huangshanCentreTabSends() {
        sendsThroughItsPickers(3);
    }

    @Test
    public void wuhuTabSends() {
        sendsThroughItsPickers(4);
    }

    @Test
    public void tonglingTabSends() {
        sendsThroughItsPickers(5);
    }

    @Test
    public void chuzhouTabSends() {
        sendsThroughItsPickers(6);
    }

    @Test
    public void maanshanTabSends() {
        sendsThroughItsPickers(7);
    }

    @Test
    public void maanshanCountiesTabSends() {
        sendsThroughItsPickers(8);
    }

    @Test
    public void otherCitiesTabSends() {
        sendsThroughItsPickers(9);
    }

    @Test
    public void wuhuKeptCarsTabSends() {
        sendsThroughItsPickers(11);
    }

    @Test
    public void huangshanLawTabSends() {
        sendsThroughItsPickers(12);
    }

    @Test
    public void xuanchengLawTabSends() {
        sendsThroughItsPickers(13);
    }

    @Test
    public void provinceNewTabSends() {
        sendsThroughItsPickers(14);
    }

    @Test
    public void provinceTabDropsThePersonOfTheDepartmentLeft() {
        // The screen is opened fresh on each test; the base class has already reset the backend
        // store and closed the local database.
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        View v = page(screen, ApplyCarProvinceFragment.class).getView();
        pick(v.findViewById(R.id.usepersondept), "办公室");
        pick(v.findViewById(R.id.useperson), "张三");
        // 财务处 has no one: the person of 办公室 must not stay chosen
        pick(v.findViewById(R.id.usepersondept), "财务处");
        // The noperson toast only appears once the new department's person request has answered,
        // so waiting on it rather than idling once keeps submit from racing that request.
        waitFor(() -> screen.getString(R.string.noperson).equals(ShadowToast.getTextOfLatestToast()));
        v.findViewById(R.id.submit).performClick();
        assertEquals(screen.getString(R.string.deptpersonnotnull), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void provinceNewTabRefusesAnApplicationWithoutItsPerson() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(14).performClick();
        idle();
        View v = page(screen, ApplyProvinceNewFragment.class).getView();
        pick(v.findViewById(R.id.usepersondept), "办公室");
        pickTime("2026-12-20 10:00");
        type(v, R.id.txt_usecarlong, "1");
        type(v, R.id.up_location, "上车点");
        type(v, R.id.ed_reason, "公务出行");
        v.findViewById(R.id.selectcartype).performClick();
        // The car is chosen but the person field was never picked, so only the person check can
        // refuse this form.
        giveBack(screen, chooseCar(screen));
        // The dialog shown last before submit is kept: if submit had passed its checks, a new
        // confirm dialog would be the latest, and assertSame would fail.
        Dialog before = ShadowDialog.getLatestDialog();
        v.findViewById(R.id.submit).performClick();
        idle();
        assertEquals(screen.getString(R.string.deptpersonnotnull), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void provinceNewTabSaysSoWhenAPersonOrPlaceListDoesNotParse() {
        // The current handlers are saved so that finally can put them back; the server is static
        // and shared, so a replacement left in place would change every later test.
        BackendServer.Route persons = server.route("/mobileApply/obtainUserdeptyg");
        BackendServer.Route places = server.route("/mobileApply/obtainAddress");
        // The reply has a list key whose value is an empty string rather than a list, and both
        // endpoints get it.
        Map<String, Object> noList = new LinkedHashMap<String, Object>();
        noList.put("list", "");
        server.route("/mobileApply/obtainUserdeptyg", r -> BackendServer.ok(noList));
        server.route("/mobileApply/obtainAddress", r -> BackendServer.ok(noList));
        try {
            ApplyCarMainActivity screen = openApplyScreen("zhangsan");
            ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(14).performClick();
            idle();
            View v = page(screen, ApplyProvinceNewFragment.class).getView();
            pick(v.findViewById(R.id.usepersondept), "办公室");
            // Each unparsable reply gets its own toast: noperson after the department pick,
            // nouplocation after the common-address button.
            waitFor(() -> screen.getString(R.string.noperson).equals(ShadowToast.getTextOfLatestToast()));
            v.findViewById(R.id.btn_common).performClick();
            waitFor(() -> screen.getString(R.string.nouplocation).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.route("/mobileApply/obtainUserdeptyg", persons);
            server.route("/mobileApply/obtainAddress", places);
        }
    }

    @Test
    public void maanshanCountiesTabOpensTheDriverPicker() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        // started() waits until the last activity this screen started for a result is the driver
        // picker; otherwise it fails when the wait runs out.
        page(screen, ApplyCarManshanQuFragment.class).getView().findViewById(R.id.selectdriver).performClick();
        started(screen, MySelectDriverActivity.class);
    }

    @Test
    public void chuzhouTabShowsTheDriversPicked() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(6).performClick();
        idle();
        View v = page(screen, ApplyCityChuzhouCarFragment.class).getView();
        v.findViewById(R.id.selectdriver).performClick();
        // pickFirstDriver returns the own driver list after its confirm, and giveBack passes that
        // list's result to the screen. The grid turning visible shows that the page took the
        // driver.
        giveBack(screen, pickFirstDriver(screen));
        assertEquals(View.VISIBLE, v.findViewById(R.id.drivergridView).getVisibility());
    }

    @Test
    public void chuzhouTabDropsThePersonOfTheDepartmentLeft() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(6).performClick();
        idle();
        View v = page(screen, ApplyCityChuzhouCarFragment.class).getView();
        pick(v.findViewById(R.id.usepersondept), "办公室");
        pick(v.findViewById(R.id.useperson), "张三");
        // 财务处 has nobody in it
        pick(v.findViewById(R.id.usepersondept), "财务处");
        waitFor(() -> screen.getString(R.string.noperson).equals(ShadowToast.getTextOfLatestToast()));
        v.findViewById(R.id.submit).performClick();
        idle();
        assertEquals(screen.getString(R.string.deptpersonnotnull), ShadowToast.getTextOfLatestToast());
    }

    /** In the car picker the page started: the service centre's types, the unit's own cars or the centre's special cars. */
    private static Activity chooseCar(Activity screen) {
        // The page starts its picker for a result; the class of that intent decides which of the
        // three flows below is run.
        waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivityForResult() != null);
        String picker = Shadows.shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName();
        if (picker.equals(MySelectCarSelfActivity.class.getName())) {
            return pickFirst(screen, MySelectCarSelfActivity.class, SelectCarTypeSelfActivity.class);
        }
        if (picker.equals(MySelectCarTypeHsDXActivity.class.getName())) {
            // The special-car picker is built from the intent the page started, so it gets the
            // same extras. Its first row is ticked and sent with dialogSubmit, and the picker
            // itself is returned as the result holder.
            Activity special = started(screen, MySelectCarTypeHsDXActivity.class).get();
            tickFirst(special, R.id.driverlistView);
            special.findViewById(R.id.dialogSubmit).performClick();
            return special;
        }
        // Any other picker is treated as the service centre's type picker.
        return pickFirstCarType(screen);
    }

    /** Fills the page of the tab (module index), chooses its car (and driver) in the pickers it opens and sends it. */
    private static void sendsThroughItsPickers(int tab) {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(tab).performClick();
        idle();
        @SuppressWarnings("unchecked")
        View v = page(screen, (Class<Fragment>) Constant.APPLYCAR_MODEULE[tab]).getView();
        pick(v.findViewById(R.id.usepersondept), "办公室");
        pick(v.findViewById(R.id.useperson), "张三");
        // Only pages whose layout has the review dropdown fill it and the approval dropdown, both
        // with the same entry.
        if (v.findViewById(R.id.shenhespan) != null) {
            pick(v.findViewById(R.id.shenhespan), "李四");
            pick(v.findViewById(R.id.qianpispan), "李四");
        }
        pickTime("2026-12-20 10:00");
        type(v, R.id.txt_usecarlong, "1");
        // The tab index is put into the pick-up place, so the my orders row read at the end can be
        // tied to this page; tab 5 gives 上车点5.
        type(v, R.id.up_location, "上车点" + tab);
        type(v, R.id.ed_reason, "公务出行");

        v.findViewById(R.id.selectcartype).performClick();
        Activity carPicker = chooseCar(screen);
        @SuppressWarnings("unchecked")
        List<CarTypeModel> chosen = (List<CarTypeModel>) Shadows.shadowOf(carPicker).getResultIntent().getSerializableExtra("selectModels");
        CarTypeModel car = chosen.get(0);
        giveBack(screen, carPicker);
        String driver = null;
        // An iszhuanche of "1" makes the page need a driver as well; its id comes from the first
        // of the picker's selectIds.
        if ("1".equals(car.getIszhuanche())) {
            // a special car goes out with a driver chosen for it
            v.findViewById(R.id.selectdriver).performClick();
            Activity driverPicker = pickFirstDriver(screen);
            driver = Shadows.shadowOf(driverPicker).getResultIntent().getStringArrayListExtra("selectIds").get(0);
            giveBack(screen, driverPicker);
        }

        Dialog before = ShadowDialog.getLatestDialog();
        v.findViewById(R.id.submit).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No new dialog means submit was refused. ok stays null, and the assertion message shows
        // the latest toast as the reason.
        View ok = confirm == null || confirm == before ? null : confirm.findViewById(R.id.submit_dialog);
        assertNotNull("refused: " + ShadowToast.getTextOfLatestToast(), ok);
        ok.performClick();
        // The store is reset before each test, so one row means this submission arrived. The
        // condition is read under the store's lock, so the row is seen whole.
        waitFor(() -> applies().size() == 1);
        Map<String, String> a = applies().get(0);
        // Depending on the page, the car goes out as selectcar or as selectcartype. Either is
        // pipe-separated with the car's id first; "1|1" splits to "1".
        String cars = a.containsKey("selectcar") ? a.get("selectcar") : a.get("selectcartype");
        assertEquals(car.getId(), cars.split("\\|")[0]);
        if (driver != null) {
            assertEquals(driver, a.get("selectdriver"));
        }
        assertEquals("waitconfirm", a.get("status"));
        // firstOfMyOrders opens my orders from the main screen and reads the pick-up place of the
        // first waiting row.
        assertEquals("上车点" + tab, firstOfMyOrders(R.id.uplocation));
    }
}
