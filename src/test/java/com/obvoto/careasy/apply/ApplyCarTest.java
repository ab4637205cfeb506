/*
 * Tests the 市内用车 page, tab index 1 of the apply screen. fillCityForm switches to that tab, fills
 * every field, and adds one car type through pickFirstCarType and giveBack. It returns the page's
 * view so each test can submit or inspect it. The tests check what the backend stores and that an
 * empty reason is refused. They also check that the locate button fills the pick-up place and that
 * the common-address popup offers a place from an earlier application.
 */
package com.obvoto.careasy.apply;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityCarFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApplyCarTest extends ApplyTestBase {

    /** Fills the 市内用车 form: person, time, duration, place, reason and one car type (chosen in the picker). */
    private static View fillCityForm(ApplyCarMainActivity screen, String reason) {
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(1).performClick();
        // Running the main looper lets the newly selected page make its view before page() looks
        // for it.
        idle();
        View v = page(screen, ApplyCityCarFragment.class).getView();
        pick(v.findViewById(R.id.usepersondept), "办公室");
        pick(v.findViewById(R.id.useperson), "张三");
        pickTime("2026-12-20 09:00");
        type(v, R.id.txt_usecarlong, "2");
        type(v, R.id.txt_personnum, "3");
        type(v, R.id.up_location, "合肥市政府");
        type(v, R.id.down_location, "合肥南站");
        type(v, R.id.ed_reason, reason);
        v.findViewById(R.id.selectcartype).performClick();
        giveBack(screen, pickFirstCarType(screen));
        return v;
    }

    @Test
    public void tabsComeFromTheUsersModulesAndAFilledFormIsStored() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.pagerindicator);
        // There is one tab per module the backend gives the signed-in user; fifteen covers indices
        // 0 to 14, which the module tests use.
        assertEquals(15, tabs.getChildCount());
        assertEquals("市内用车", ((TextView) tabs.getChildAt(1)).getText().toString());

        View form = fillCityForm(screen, "公务出行");
        form.findViewById(R.id.submit).performClick();
        // No idle is needed here: the confirm dialog is already the latest dialog right after the
        // click. It repeats the chosen person before anything is sent.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("张三", ((TextView) confirm.findViewById(R.id.userperson_dialog)).getText().toString());
        confirm.findViewById(R.id.submit_dialog).performClick();
        waitFor(() -> applies().size() == 1);

        Map<String, String> a = applies().get(0);
        assertEquals("waitconfirm", a.get("status"));
        // 101 is the signed-in user's id in the backend store; the other fields must match what
        // fillCityForm typed or picked.
        assertEquals("101", a.get("userid"));
        assertEquals("公务出行", a.get("reason"));
        assertEquals("合肥市政府", a.get("upplace"));
        assertEquals("2026-12-20 09:00", a.get("startusetime"));
        assertEquals("1|1", a.get("selectcartype"));
        assertTrue(a.get("sn").startsWith("1M"));
        // The screen finishes itself once the backend has taken the application.
        waitFor(screen::isFinishing);
    }

    @Test
    public void missingReasonIsRefusedAndNothingSent() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        View form = fillCityForm(screen, "");
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.submit).performClick();
        idle();
        assertEquals(screen.getString(R.string.reasonnull), ShadowToast.getTextOfLatestToast());
        // An unchanged latest dialog shows that no confirm dialog opened, and the empty table
        // shows that nothing reached the backend.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(0, applies().size());
    }

    @Test
    public void locateButtonFillsThePickUpPlaceFromTheLocation() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(1).performClick();
        idle();
        View v = page(screen, ApplyCityCarFragment.class).getView();
        TextView up = (TextView) v.findViewById(R.id.up_location);
        assertEquals("", up.getText().toString());
        v.findViewById(R.id.dingweilocationicon).performClick();
        // The location arrives asynchronously, so the test waits for any text before comparing the
        // exact place.
        waitFor(() -> up.length() > 0);
        assertEquals("安徽省合肥市蜀山区长江西路", up.getText().toString());
    }

    @Test
    public void commonAddressesOfferThePlacesOfEarlierApplications() {
        Map<String, String> earlier = new java.util.LinkedHashMap<String, String>();
        earlier.put("userid", "101");
        earlier.put("upplace", "合肥新桥国际机场");
        earlier.put("downplace", "");
        // The earlier application is inserted straight into the backend under user 101 before the
        // screen opens, so the common-address request can return its place.
        server.store.insert("applies", earlier);
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(1).performClick();
        idle();
        View v = page(screen, ApplyCityCarFragment.class).getView();
        v.findViewById(R.id.btn_common).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView places = (ListView) popup.getContentView().findViewById(R.id.uplocationlistView);
        // The popup's list fills once the address request answers. The stored pick-up place is
        // expected as the third of three entries, at position 2.
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() == 3);
        places.performItemClick(places.getAdapter().getView(2, null, places), 2, 2);
        assertEquals("合肥新桥国际机场", ((TextView) v.findViewById(R.id.up_location)).getText().toString());
    }
}
