/*
 * Drives the manager's order-status screen end to end: applications are made and advanced through
 * the server endpoints by the base-class helpers, then the screen's four tabs are read once their
 * lists have loaded. Tab positions used here are 0 awaiting approval, 1 awaiting a car, 2 awaiting
 * hand-over and 3 completed, and each is reached by swiping the pager with tab(). Lists fill
 * asynchronously, so every count is awaited with waitFor before rows are read. Two tests take the
 * network away through network() and give it back, and one test also covers the dispatch and
 * transfer screens.
 */
package com.obvoto.careasy.orders;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.DiaoDuCarActivity;
import com.obvoto.careasy.activity.diaobo.DiaoboManagerActivity;
import com.obvoto.careasy.activity.orderstatus.ApplyCarInOutActivity;
import com.obvoto.careasy.activity.orderstatus.CarStatusForDiaoDuActivity;
import com.obvoto.careasy.activity.orderstatus.OrderCarStatusActivity;
import com.obvoto.careasy.activity.orderstatus.OrderStatusActivity;
import com.obvoto.careasy.fragment.diaobo.ReceiverDiaoboNotConfirmFragment;
import com.obvoto.careasy.fragment.diaodu.ScheduledNotCarFragment;
import com.obvoto.careasy.fragment.orderstatus.OrderStatusCompleteFragment;
import com.obvoto.careasy.fragment.orderstatus.OrderStatusWaitCheckFragment;
import com.obvoto.careasy.fragment.orderstatus.OrderStatusWaitJiaoCarFragment;
import com.obvoto.careasy.fragment.orderstatus.OrderStatusWaitSendCarFragment;
import com.obvoto.careasy.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Order status for managers: the applications sent to the dispatcher's unit, by state. */
public class OrderStatusTest extends OrdersTestBase {

    /**
     * Signs in as the manager before building the screen, because the tabs load that user's unit's
     * orders; setup() runs the activity through create, start and resume.
     */
    private static OrderStatusActivity orderStatus() {
        signIn("wangwu", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderStatusActivity.class);
        intent.putExtra("titlename", "订单状态");
        return Robolectric.buildActivity(OrderStatusActivity.class, intent).setup().get();
    }

    @Test
    public void tabsListTheUnitsOrdersAndTheCompletedTabSearchesAndKeepsHistory() {
        // Four orders to unit 2 (awaiting approval, two completed by this user and one completed
        // by user 102) plus one to unit 3, which neither tab may list.
        apply("101", "waitconfirm", "办公楼");
        apply("101", "success", "省立医院");
        apply("102", "success", "火车站");
        submit("101", "3", "别的单位");
        OrderStatusActivity status = orderStatus();
        // The approval tab is the one shown first, so its fragment is found without moving the
        // pager.
        ListView waiting = (ListView) fragment(status, OrderStatusWaitCheckFragment.class).getView().findViewById(R.id.lv_common);
        // One row: the unit-3 application is left out, and the completed ones belong to the other
        // tab.
        waitFor(() -> rows(waiting) == 1);
        row(waiting, 0).findViewById(R.id.detailes).performClick();
        OrderCarStatusActivity detail = next(status, OrderCarStatusActivity.class);
        // The store is searched by pick-up place, which is unique among this test's orders, to get
        // the serial number the detail screen must show.
        String sn = server.store.find("applies", "upplace", "办公楼").get("sn");
        assertEquals(sn, ((TextView) detail.findViewById(R.id.applyno)).getText().toString());
        ListView progress = (ListView) detail.findViewById(R.id.listView);
        // An application that is only awaiting approval has one progress entry.
        waitFor(() -> rows(progress) == 1);

        OrderStatusCompleteFragment complete = tab(status, 3, OrderStatusCompleteFragment.class);
        ListView done = (ListView) complete.getView().findViewById(R.id.lv_common);
        // Both completed orders of unit 2 are listed, whichever user applied.
        waitFor(() -> rows(done) == 2);
        ((AutoCompleteTextView) complete.getView().findViewById(R.id.query)).setText("医院");
        complete.getView().findViewById(R.id.search).performClick();
        // Searching for a part of a place name narrows the two completed orders to the one whose
        // pick-up place contains it.
        waitFor(() -> rows(done) == 1);
        assertEquals("省立医院", ((TextView) row(done, 0).findViewById(R.id.uplocation)).getText().toString());
        String history = status.getSharedPreferences("key_search_history.xml", Context.MODE_PRIVATE)
                .getString("historykey", "");
        // History is kept as a comma-terminated list, so one search leaves the term followed by a
        // single comma.
        assertEquals("医院,", history);
    }

    @Test
    public void theCompletedTabSuggestsTheNewestTenSearches() {
        OrderStatusActivity status = orderStatus();
        View complete = tab(status, 3, OrderStatusCompleteFragment.class).getView();
        // Eleven searches, one more than the suggestion list keeps, so the oldest must be dropped.
        for (int i = 1; i <= 11; i++) {
            ((AutoCompleteTextView) complete.findViewById(R.id.query)).setText("地点" + i);
            complete.findViewById(R.id.search).performClick();
            // Each search is let to finish and be saved before the next term is typed.
            idle();
        }
        // A fresh screen builds its suggestions from the saved history, not from the previous
        // screen's adapter.
        View again = tab(orderStatus(), 3, OrderStatusCompleteFragment.class).getView();
        ListAdapter suggested = ((AutoCompleteTextView) again.findViewById(R.id.query)).getAdapter();
        assertEquals(10, suggested.getCount());
        // Oldest first: the first term was dropped, so the list runs from the second term through
        // the eleventh.
        assertEquals("地点2", suggested.getItem(0));
        assertEquals("地点11", suggested.getItem(9));
    }

    @Test
    public void aRefusedOrderLeadsBackToTheApplyTabs() {
        apply("101", "refuse", "办公楼");
        // The tabs come from the signed-in user's "phoneMap" (index and name of each apply form).
        String tabs = server.store.find("users", "username", "zhangsan").get("phoneMap");
        // Without this copy the manager's apply screen would have no tabs to show.
        server.store.find("users", "username", "wangwu").put("phoneMap", tabs);
        OrderStatusActivity status = orderStatus();
        ListView done = (ListView) tab(status, 3, OrderStatusCompleteFragment.class).getView().findViewById(R.id.lv_common);
        waitFor(() -> rows(done) == 1);
        // On a refused order this control opens the apply screen instead of an evaluation.
        row(done, 0).findViewById(R.id.layoutEva).performClick();
        ApplyCarInOutActivity apply = next(status, ApplyCarInOutActivity.class);
        ViewPager pager = find(apply.getWindow().getDecorView(), ViewPager.class);
        // The pager has one page per apply form listed in the copied phoneMap.
        assertEquals(15, pager.getAdapter().getCount());
    }

    @Test
    public void theDispatchListAndATransferShowTheCarTypesChosen() {
        // Car type "2|1" asks for one car of type 2; the application is approved as user 102 so it
        // reaches the dispatcher's list.
        post("/mobileApply/agreeApply", "id", submit("101", "2", "办公楼", "2|1").get("id"), "userid", "102");
        signIn("wangwu", "123456");
        // The dispatch screen takes the role, unit and user from its intent rather than from the
        // session.
        Intent intent = new Intent().putExtra("titlename", "调度派车").putExtra("role_type", "2")
                .putExtra("organid", "2").putExtra("userid", "103");
        DiaoDuCarActivity screen = Robolectric.buildActivity(DiaoDuCarActivity.class, intent).setup().get();
        ListView waiting = (ListView) fragment(screen, ScheduledNotCarFragment.class).getView().findViewById(R.id.mFilterContentView);
        waitFor(() -> rows(waiting) == 1);
        // The server names car type 2 as 商务车, so the row shows the type that was chosen, not the
        // default type 1 of submit().
        assertEquals("商务车", ((TextView) row(waiting, 0).findViewById(R.id.cartype)).getText().toString());

        // DiaoboActivity asks unit 1 for two 轿车 ("id|count" joined by ",")
        post("/mobileDeploy/sendDeployApply", "userid", "103", "stationid", "1", "selectcartype", "1|2",
                "startusetime", "2026-12-20 09:00", "uplocation", "合肥南站", "applyid", "");
        // The transfer is sent to unit 1, so it is checked as a user of the receiving side.
        signIn("lisi", "123456");
        DiaoboManagerActivity transfers = Robolectric.buildActivity(DiaoboManagerActivity.class,
                new Intent().putExtra("titlename", "调拨管理")).setup().get();
        ListView asked = (ListView) fragment(transfers, ReceiverDiaoboNotConfirmFragment.class).getView().findViewById(R.id.elv_check);
        waitFor(() -> rows(asked) == 1);
        assertEquals("轿车", ((TextView) row(asked, 0).findViewById(R.id.cartype)).getText().toString());
        // The count of 2 from "1|2" is shown in brackets followed by the unit in brackets.
        assertEquals("(2)(辆)", ((TextView) row(asked, 0).findViewById(R.id.cartypenum)).getText().toString());
    }

    @Test
    public void theWaitForHandOverTabListsTheOrderWaitingForIt() {
        // One order awaiting hand-over and one already completed; only the first belongs on tab 2.
        apply("101", "waitjiaoche", "办公楼");
        apply("101", "success", "省立医院");
        OrderStatusActivity status = orderStatus();
        ListView waiting = (ListView) tab(status, 2, OrderStatusWaitJiaoCarFragment.class).getView().findViewById(R.id.lv_common);
        waitFor(() -> rows(waiting) == 1);
        assertEquals("办公楼", ((TextView) row(waiting, 0).findViewById(R.id.uplocation)).getText().toString());
    }

    @Test
    public void theWaitForCarTabCallsTheApplicantAndTheUsePersonEachByTheirButton() {
        // An order in this state is approved by apply() but never dispatched, so it sits on the
        // awaiting-car tab.
        apply("101", "waitpaiche", "办公楼");
        OrderStatusActivity status = orderStatus();
        ListView waiting = (ListView) tab(status, 1, OrderStatusWaitSendCarFragment.class).getView().findViewById(R.id.lv_common);
        waitFor(() -> rows(waiting) == 1);
        View row = row(waiting, 0);
        // Empties the queue of intents already started, so each assertion below reads only the
        // dial intent of the button just pressed.
        while (Shadows.shadowOf(status).getNextStartedActivity() != null) {
        }
        row.findViewById(R.id.callshenqingphone).performClick();
        // The applicant's button dials the applicant's number.
        assertEquals("tel:13800000001", Shadows.shadowOf(status).getNextStartedActivity().getDataString());
        row.findViewById(R.id.callusephone).performClick();
        // The use-person's button dials the number given as usepersonphone in submit().
        assertEquals("tel:13900000009", Shadows.shadowOf(status).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLonePointAsAReadingInTheFeeDialogIsRefusedWithoutACrash() {
        apply("101", "success", "省立医院");
        OrderStatusActivity status = orderStatus();
        ListView done = (ListView) tab(status, 3, OrderStatusCompleteFragment.class).getView().findViewById(R.id.lv_common);
        waitFor(() -> rows(done) == 1);
        // Opens the per-car screen of the completed order, which has its one dispatched car.
        row(done, 0).findViewById(R.id.seeorder).performClick();
        CarStatusForDiaoDuActivity cars = next(status, CarStatusForDiaoDuActivity.class);
        ListView list = (ListView) cars.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        // Opens the fee dialog for that car.
        row(list, 0).findViewById(R.id.update).performClick();
        Dialog fee = ShadowDialog.getLatestDialog();
        ((EditText) fee.findViewById(R.id.et_qishilicheng)).setText(".");
        assertEquals("0", ((TextView) fee.findViewById(R.id.et_licheng)).getText().toString());
        fee.findViewById(R.id.dialogsubmit).performClick();
        // Submitting with that reading is turned down with the update warning toast.
        assertEquals(cars.getString(R.string.updatealert), ShadowToast.getTextOfLatestToast());
    }

    /** Takes the device's network away (null) or gives back the one it had. */
    private static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous network is returned so a caller can restore it later, as
        // aLoadMoreTriedOfflineSkipsNoOrders does.
        NetworkInfo before = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    @Test
    public void reloadingATabWhileOfflineStopsItsSpinner() {
        // An order awaiting hand-over, so tab 2 has a row before the network goes away.
        apply("101", "waitjiaoche", "办公楼");
        OrderStatusActivity status = orderStatus();
        View tab = tab(status, 2, OrderStatusWaitJiaoCarFragment.class).getView();
        ListView waiting = (ListView) tab.findViewById(R.id.lv_common);
        waitFor(() -> rows(waiting) == 1);
        // Offline from here until the end of the test.
        network(null);
        tab.findViewById(R.id.loadagainnet).performClick();
        idle();
        // The view with id linearLayout3 must be visible after the failed reload.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linearLayout3).getVisibility());
        // The spinner has to be stopped on the offline path too, or it would keep spinning.
        assertFalse(((RefreshLayout) tab.findViewById(R.id.refresh_common)).isRefreshing());
    }

    @Test
    public void aLoadMoreTriedOfflineSkipsNoOrders() {
        for (int i = 0; i < 11; i++) {
            // Eleven distinct orders awaiting approval, one more than the first page shows.
            submit("101", "2", "办公楼" + i);
        }
        OrderStatusActivity status = orderStatus();
        OrderStatusWaitCheckFragment tab = fragment(status, OrderStatusWaitCheckFragment.class);
        ListView waiting = (ListView) tab.getView().findViewById(R.id.lv_common);
        // The first page holds ten rows, leaving one for the load-more.
        waitFor(() -> rows(waiting) == 10);
        // Keeps the network the device had so it can be restored after the offline attempt.
        NetworkInfo online = network(null);
        // This load fails offline and must not advance the page it asks for next.
        tab.onLoad();
        idle();
        network(online);
        tab.onLoad();
        // Had the failed load skipped a page, the second load would ask past the eleventh order
        // and the count would never reach 11.
        waitFor(() -> rows(waiting) == 11);
    }
}
