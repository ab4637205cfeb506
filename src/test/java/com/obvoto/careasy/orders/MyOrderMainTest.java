/*
 * Drives two screens against the server: MyOrderMainActivity, started with a one-tab JSON list,
 * and TransferOrderActivity, started with an application id. The first test pages the "all" tab
 * and opens the detail of a completed order. The transfer tests pick the third service point and
 * submit, then read stationid from the order map the server updates. That field must change for an
 * order waiting for dispatch but stay unset once a car is out. The helpers all and shows search
 * the child fragments and the view tree, and waitFor polls because the lists and dialogs fill in
 * later.
 */
package com.obvoto.careasy.orders;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.TransferOrderActivity;
import com.obvoto.careasy.activity.myorder.CarStatusCompleteActivity;
import com.obvoto.careasy.activity.myorder.MyOrderMainActivity;
import com.obvoto.careasy.fragment.myorder.CarUseRecordAllFragment;
import com.obvoto.careasy.fragment.myorder.MyOrderMainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Nothing in the program opens these two screens: they are started directly. */
public class MyOrderMainTest extends OrdersTestBase {

    @Test
    public void theAllTabPagesEveryStateOfMyApplicationsAndOpensTheDetail() {
        // User 101 gets eleven applications: one success and ten waitconfirm. The one of user 102
        // must not show, so the first page holds ten rows and one load more adds exactly one.
        apply("101", "success", "省立医院");
        for (int i = 1; i <= 10; i++) {
            apply("101", "waitconfirm", "上车点" + i);
        }
        apply("102", "waitconfirm", "别人的申请");
        signIn("zhangsan", "123456");
        // listStr is a JSON array of tab descriptions. A single tab of type "1" is enough to build
        // the tab fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderMainActivity.class)
                .putExtra("listStr", "[{\"tabName\":\"公务用车\",\"tabType\":\"1\",\"specialOrganNo\":\"\"}]");
        MyOrderMainActivity main = Robolectric.buildActivity(MyOrderMainActivity.class, intent).setup().get();
        MyOrderMainFragment tabs = fragment(main, MyOrderMainFragment.class);
        // all returns null until a CarUseRecordAllFragment with a view exists, so the list is not
        // touched before that.
        waitFor(() -> all(tabs) != null);
        ListView list = (ListView) all(tabs).getView().findViewById(R.id.elv_check);
        waitFor(() -> rows(list) == 10);
        all(tabs).onLoadMore();
        waitFor(() -> rows(list) == 11);
        // The success application was created first and lands in the last row, row 10, while row 0
        // is a waitconfirm one. Each row shows the status label of its own state.
        View done = row(list, 10);
        assertEquals("已完成", ((TextView) done.findViewById(R.id.statues)).getText().toString());
        assertEquals("待审核", ((TextView) row(list, 0).findViewById(R.id.statues)).getText().toString());
        done.findViewById(R.id.detailes).performClick();
        next(main, CarStatusCompleteActivity.class);
    }

    /**
     * Walks the tab fragment's child fragments and returns the first CarUseRecordAllFragment that
     * already has a view. Null means the tab is not ready, which waitFor treats as keep waiting.
     */
    private static CarUseRecordAllFragment all(MyOrderMainFragment tabs) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof CarUseRecordAllFragment && f.getView() != null) {
                return (CarUseRecordAllFragment) f;
            }
        }
        return null;
    }

    /**
     * Waits for three service points, clicks position 2 (id 2), then submits. performItemClick
     * with a null view still reaches the list's item listener.
     */
    private static TransferOrderActivity transfer(Map<String, String> order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferOrderActivity.class)
                .putExtra("shenqingid", order.get("id"));
        TransferOrderActivity screen = Robolectric.buildActivity(TransferOrderActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.elv_check);
        waitFor(() -> rows(list) == 3);
        list.performItemClick(null, 2, 2);
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    @Test
    public void anOrderIsTransferredToTheChosenServicePoint() {
        Map<String, String> order = apply("101", "waitpaiche", "省立医院");
        signIn("wangwu", "123456");
        TransferOrderActivity screen = transfer(order);
        // Position 2 is expected to be station "502" on the stored order. The screen finishes only
        // after the transfer succeeds.
        waitFor(() -> "502".equals(order.get("stationid")));
        waitFor(screen::isFinishing);
    }

    @Test
    public void aDispatchedOrderIsNotTransferred() {
        Map<String, String> order = apply("101", "waitjiaoche", "省立医院");
        signIn("wangwu", "123456");
        TransferOrderActivity screen = transfer(order);
        // The refusal appears in the latest dialog. The order keeps no stationid, and the screen
        // stays open.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "车辆已派出，不能转单"));
        assertEquals(null, order.get("stationid"));
        assertTrue(!screen.isFinishing());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly. Returns true on the first match and false when no descendant matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
