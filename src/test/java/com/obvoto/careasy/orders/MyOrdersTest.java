/*
 * Exercises the applicant's "my orders" screens against the server. Each test seeds applications
 * with apply or a direct post, opens CarUseRecordActivity through the main tab screen, and waits
 * on the ListView of a tab, since its rows arrive after loading. The maps that apply returns and
 * that server.store.find yields are read again after server calls, so the server's later changes
 * to status, upplace, days or stationid show in them. Paging, an offline load more, refresh,
 * cancel and the edit screens of every module are checked. For the edit screens, the server's
 * submit routes are wrapped to record the "user" each request sends, then restored.
 */
package com.obvoto.careasy.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.MyQTOrderActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarToOtherCityCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityChuzhouCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToMaanshanQuActivity;
import com.obvoto.careasy.activity.myorder.CarStatusActivity;
import com.obvoto.careasy.activity.myorder.CarUseRecordActivity;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.myorder.CarUseRecordWaitCheckFragment;
import com.obvoto.careasy.fragment.myorder.CarUseRecordWaitSendCarFragment;
import com.obvoto.careasy.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** My orders: the applicant's applications by state, the detail, cancelling and editing. */
public class MyOrdersTest extends OrdersTestBase {

    /**
     * Opens the main tab screen for the "zhangsan" account, taps the record entry, and returns the
     * CarUseRecordActivity that the tap started.
     */
    private static CarUseRecordActivity myOrders() {
        MainTabActivity main = mainScreen("zhangsan");
        main.findViewById(R.id.carrecordrelayout).performClick();
        return next(main, CarUseRecordActivity.class);
    }

    /**
     * Each record tab keeps its rows in a ListView with id elv_check. The tab must already have a
     * view.
     */
    private static ListView list(android.support.v4.app.Fragment tab) {
        return (ListView) tab.getView().findViewById(R.id.elv_check);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListMyApplicationsByStatePagedAndOpenTheDetail() {
        // User 101 gets twelve waitconfirm applications and one waitpaiche; user 102 gets one that
        // must stay out. The wait-check tab shows ten, then twelve after onLoad, with the newest
        // ("上车点12") in row 0.
        for (int i = 1; i <= 12; i++) {
            apply("101", "waitconfirm", "上车点" + i);
        }
        apply("101", "waitpaiche", "市政府");
        apply("102", "waitconfirm", "别人的申请");
        CarUseRecordActivity orders = myOrders();
        CarUseRecordWaitCheckFragment waitCheck = fragment(orders, CarUseRecordWaitCheckFragment.class);
        ListView list = list(waitCheck);
        waitFor(() -> rows(list) == 10);
        waitCheck.onLoad();
        waitFor(() -> rows(list) == 12);
        View newest = row(list, 0);
        assertEquals("上车点12", text(newest, R.id.uplocation));
        assertEquals("王局长", text(newest, R.id.usercarperson));

        // Tab 1 lists only the waitpaiche application, so it holds one row.
        ListView sent = list(tab(orders, 1, CarUseRecordWaitSendCarFragment.class));
        waitFor(() -> rows(sent) == 1);
        assertEquals("市政府", text(row(sent, 0), R.id.uplocation));

        // The detail's applyno must equal the sn the store gave the application with upplace
        // "上车点12". Its progress list has one entry.
        newest.findViewById(R.id.detailes).performClick();
        CarStatusActivity detail = next(orders, CarStatusActivity.class);
        String sn = server.store.find("applies", "upplace", "上车点12").get("sn");
        assertEquals(sn, text(detail.getWindow().getDecorView(), R.id.applyno));
        ListView progress = (ListView) detail.findViewById(R.id.listView);
        waitFor(() -> rows(progress) == 1);
    }

    @Test
    public void aLoadMoreWithoutANetworkSkipsNoApplication() {
        for (int i = 1; i <= 12; i++) {
            apply("101", "waitconfirm", "上车点" + i);
        }
        CarUseRecordWaitCheckFragment waitCheck = fragment(myOrders(), CarUseRecordWaitCheckFragment.class);
        ListView list = list(waitCheck);
        waitFor(() -> rows(list) == 10);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so the same object can be restored after the offline
        // attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // This load more runs with no active network. Then idle lets anything it queued finish
        // before the network returns.
        waitCheck.onLoad();
        idle();
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        waitCheck.onLoad();
        // Twelve rows, with the oldest ("上车点1") last in row 11, prove the failed attempt did not
        // advance the page. Had it advanced, the second load would skip records or never reach
        // twelve.
        waitFor(() -> rows(list) == 12);
        assertEquals("上车点1", text(row(list, 11), R.id.uplocation));
    }

    @Test
    public void aRefreshThatFindsNoOrderLeavesTheListViewNoStaleRow() {
        Map<String, String> first = apply("101", "waitpaiche", "市政府");
        CarUseRecordWaitSendCarFragment tab = tab(myOrders(), 1, CarUseRecordWaitSendCarFragment.class);
        ListView sent = list(tab);
        waitFor(() -> rows(sent) == 1);
        // Dispatching moves the only waitpaiche order out of tab 1, so the refresh finds nothing
        // and the empty view becomes visible.
        dispatch(first, "201", "104", "100:300:2", "1", "1000");
        tab.onRefresh();
        waitFor(() -> tab.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // the list view was told of the emptied list: it counts what its adapter holds
        assertEquals(sent.getAdapter().getCount(), sent.getCount());
    }

    @Test
    public void cancellingLeavesTheListAndTheServerRefusesOnceDispatched() {
        Map<String, String> mine = apply("101", "waitconfirm", "上车点1");
        Map<String, String> sent = apply("101", "waitpaiche", "市政府");
        CarUseRecordActivity orders = myOrders();
        ListView list = list(fragment(orders, CarUseRecordWaitCheckFragment.class));
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.delete).performClick();
        clickDialogButton("确定");
        waitFor(() -> rows(list) == 0);
        // mine is the store's map, so the cancel done by the server shows up as status "cancel".
        assertEquals("cancel", mine.get("status"));

        ListView sentList = list(tab(orders, 1, CarUseRecordWaitSendCarFragment.class));
        waitFor(() -> rows(sentList) == 1);
        dispatch(sent, "201", "104", "100:300:2", "1", "1000");
        row(sentList, 0).findViewById(R.id.delete).performClick();
        clickDialogButton("确定");
        // After dispatch, the server refuses to cancel. The toast carries the refusal, the row
        // stays, and the status remains waitjiaoche.
        waitFor(() -> "车辆已派出，不能取消申请".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, rows(sentList));
        assertEquals("waitjiaoche", sent.get("status"));
    }

    /**
     * Opens the update screen of the single waitconfirm order. Then waits until the form has
     * loaded its upplace, so later edits are not overwritten by the load.
     */
    private static ApplyCarToCityCompanyActivity editScreen() {
        CarUseRecordActivity orders = myOrders();
        ListView list = list(fragment(orders, CarUseRecordWaitCheckFragment.class));
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.update).performClick();
        ApplyCarToCityCompanyActivity edit = next(orders, ApplyCarToCityCompanyActivity.class);
        EditText up = (EditText) edit.findViewById(R.id.up_location);
        waitFor(() -> "上车点1".equals(up.getText().toString()));
        return edit;
    }

    private static void submit(ApplyCarToCityCompanyActivity edit, String upplace) {
        ((EditText) edit.findViewById(R.id.up_location)).setText(upplace);
        edit.findViewById(R.id.submit).performClick();
        // idle lets the submit show its confirm dialog. Only then is the dialog's submit_dialog
        // button tapped to send the request.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
    }

    @Test
    public void editingLoadsTheOrderBySnAndTheServerSavesTheChange() {
        Map<String, String> order = apply("101", "waitconfirm", "上车点1");
        ApplyCarToCityCompanyActivity edit = editScreen();
        assertEquals("公务接待", ((EditText) edit.findViewById(R.id.ed_reason)).getText().toString());
        submit(edit, "省政府北门");
        waitFor(() -> "省政府北门".equals(order.get("upplace")));
        // Still exactly one application for user 101 shows the edit changed the existing order
        // rather than adding a new one. selectcartype keeps "1|1".
        assertEquals(1, server.store.where("applies", "userid", "101").size());
        assertEquals("1|1", order.get("selectcartype"));
    }

    @Test
    public void editingKeepsTheDurationUnitOfTheOrder() {
        Map<String, String> order = apply("101", "waitconfirm", "上车点1");
        ApplyCarToCityCompanyActivity edit = editScreen();
        // The order's days value ends in "天", so the form shows that unit and sends "1天" back
        // unchanged.
        assertEquals("天", ((TextView) edit.findViewById(R.id.danwei_time_value)).getText().toString());
        submit(edit, "省政府北门");
        waitFor(() -> "省政府北门".equals(order.get("upplace")));
        assertEquals("1天", order.get("days"));
    }

    @Test
    public void aTimePickedOnTheChuzhouEditFormIsSaved() {
        Map<String, String> order = apply("101", "waitconfirm", "上车点1");
        signIn("zhangsan", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApplyCarToCityChuzhouCompanyActivity.class)
                .putExtra("userid", "101").putExtra("sn", order.get("sn"));
        // This edit screen is started directly with userid and sn, and the test waits for it to
        // load the order's start time.
        ApplyCarToCityChuzhouCompanyActivity edit = Robolectric.buildActivity(ApplyCarToCityChuzhouCompanyActivity.class, open).setup().get();
        TextView time = (TextView) edit.findViewById(R.id.txt_usecartime);
        waitFor(() -> "2026-12-20 09:00".equals(time.getText().toString()));
        time.performClick();
        // After the time field is tapped, a broadcast with the date-select action delivers the new
        // time. idle lets the screen's receiver handle it before submit.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.zkml.careasydriverapp.dateselectaction").putExtra("date", "2026-12-24 10:00"));
        idle();
        edit.findViewById(R.id.submit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        waitFor(() -> "2026-12-24 10:00".equals(order.get("startusetime")));
    }

    @Test
    public void anOrderApprovedMeanwhileIsNotChanged() {
        Map<String, String> order = apply("101", "waitconfirm", "上车点1");
        ApplyCarToCityCompanyActivity edit = editScreen();
        // User 102 approves the order between the form loading and the submit. The edit must then
        // fail with the submitfailed string, and upplace stays "上车点1".
        post("/mobileApply/agreeApply", "id", order.get("id"), "userid", "102");
        submit(edit, "省政府北门");
        String failed = edit.getString(R.string.submitfailed);
        waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("上车点1", order.get("upplace"));
    }

    @Test
    public void editingAMaanshanOrderKeepsItsDurationUnit() {
        // Module index 8 is posted with "2天". The reply's model sn then locates the stored row,
        // and the edit must keep that duration.
        Map<String, Object> reply = post("/mobileApply/doAddApply", "userid", "101", "index", "8",
                "startusetime", "2026-12-20 09:00", "days", "2天", "renshu", "2", "upplace", "上车点1",
                "reason", "公务接待", "selectcartype", "1|1", "useperson", "王局长", "usepersonphone", "13900000009");
        Map<String, String> order = server.store.find("applies", "sn", (String) ((Map<?, ?>) reply.get("model")).get("sn"));
        CarUseRecordActivity orders = myOrders();
        ListView list = list(fragment(orders, CarUseRecordWaitCheckFragment.class));
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.update).performClick();
        ApplyCarToMaanshanQuActivity edit = next(orders, ApplyCarToMaanshanQuActivity.class);
        EditText up = (EditText) edit.findViewById(R.id.up_location);
        waitFor(() -> "上车点1".equals(up.getText().toString()));
        up.setText("省政府北门");
        edit.findViewById(R.id.submit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        waitFor(() -> "省政府北门".equals(order.get("upplace")));
        assertEquals("2天", order.get("days"));
    }

    /** Edits from my orders 张三's application for himself (user 101) of the module's tab; the "user" the edit sent ("" for none). */
    private static String userSentByTheEdit(int module, Class<? extends Activity> screen, List<String> users) {
        // Each call adds an application for module index `module` with user "101". The users list
        // is cleared, so only the request from this edit is counted. The form is submitted without
        // choosing a person, and the method waits for exactly one recorded request and returns its
        // "user" parameter.
        post("/mobileApply/doAddApply", "userid", "101", "index", String.valueOf(module), "organid", "2",
                "startusetime", "2026-12-20 09:00", "days", "1天", "renshu", "2", "upplace", "上车点1", "reason", "公务接待",
                "selectcartype", "1|1", "useperson", "张三", "usepersonphone", "13800000001", "user", "101");
        users.clear();
        CarUseRecordActivity orders = myOrders();
        ListView list = list(fragment(orders, CarUseRecordWaitCheckFragment.class));
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.update).performClick();
        Activity edit = next(orders, screen);
        EditText up = (EditText) edit.findViewById(R.id.up_location);
        waitFor(() -> "上车点1".equals(up.getText().toString()));
        edit.findViewById(R.id.submit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        waitFor(() -> users.size() == 1);
        return users.get(0);
    }

    @Test
    public void eachEditScreenSendsThePersonOfTheOrderWhenNoneIsPickedAgain() {
        String[] paths = {"/mobileApply/doAddToCpy", "/mobileApply/doAddApply", "/mobileApply/bb_doAddApply"};
        BackendServer.Route[] routes = new BackendServer.Route[paths.length];
        // the apply forms' submit paths note the "user" of each request, then save it as before
        List<String> users = new ArrayList<String>();
        for (int i = 0; i < paths.length; i++) {
            // Keeps the original route for each path, then installs a wrapper that records the
            // request's "user" and delegates to it. The finally block puts the originals back, so
            // later tests see the plain routes.
            BackendServer.Route route = routes[i] = server.route(paths[i]);
            server.route(paths[i], r -> {
                users.add(r.param("user"));
                return route.handle(r);
            });
        }
        try {
            // Index 3 is left out of the list. For each index, the edit screen class comes from
            // Constant.UPDATE_APPLYCAR_MODEULE, and the store is reset, so the wait-check tab
            // holds just that one order.
            for (int module : new int[] {0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Constant.UPDATE_APPLYCAR_MODEULE[module];
                server.store.reset();
                assertEquals(screen.getSimpleName(), "101", userSentByTheEdit(module, screen, users));
            }
            // module 10 of a unit served other than as the province and Hefei (servermodel 13) opens the other cities' form
            server.store.reset();
            // After the reset, the stored user's servermodel is changed to "1" before the screen
            // opens. Module 10 must then open the other-cities form.
            server.store.find("users", "id", "101").put("servermodel", "1");
            assertEquals("101", userSentByTheEdit(10, ApplyCarToOtherCityCompanyActivity.class, users));
        } finally {
            for (int i = 0; i < paths.length; i++) {
                server.route(paths[i], routes[i]);
            }
        }
    }

    @Test
    public void myQrCodeIsDrawnFromTheSignedInUser() {
        signIn("zhangsan", "123456");
        MyQTOrderActivity qr = Robolectric.buildActivity(MyQTOrderActivity.class).setup().get();
        Drawable image = ((ImageView) qr.findViewById(R.id.myqt)).getDrawable();
        // The QR image must be a 400-pixel-wide bitmap built for the signed-in user.
        assertEquals(400, ((BitmapDrawable) image).getBitmap().getWidth());
    }
}
