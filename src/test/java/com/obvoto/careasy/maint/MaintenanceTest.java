/*
 * Tests the maintenance module against the in-process backend, reading results straight from its
 * store tables (maint_applies, maint_bids, maint_files, maint_logs). Sessions are rows added to
 * the store before a screen is built. openModule keeps the built MaintenanceActivity's controller
 * in a static field, which later steps use to pause and resume the module. Screens hand results
 * back through returnResult, which must run after the started screen has set its result. Tests
 * that replace a backend route restore it in finally, because the server is shared across tests.
 */
package com.obvoto.careasy.maint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.maintenance.BidingActivity;
import com.obvoto.careasy.activity.maintenance.BidingDetailActivity;
import com.obvoto.careasy.activity.maintenance.ChooseFactoryActivity;
import com.obvoto.careasy.activity.maintenance.HistoryOrderActivity;
import com.obvoto.careasy.activity.maintenance.CommonWeiXiuProjectActivity;
import com.obvoto.careasy.activity.maintenance.MaintenanceActivity;
import com.obvoto.careasy.activity.maintenance.RebateActivity;
import com.obvoto.careasy.activity.maintenance.ShenHeActivity;
import com.obvoto.careasy.activity.maintenance.ShenPiActivity;
import com.obvoto.careasy.activity.maintenance.SignShenHeActivity;
import com.obvoto.careasy.activity.maintenance.SignShenPiActivity;
import com.obvoto.careasy.activity.maintenance.YanShouActivity;
import com.obvoto.careasy.bean.weibaobean.WeiBaoCompanyBean;
import com.obvoto.careasy.fragment.maintenance.MaintenanceOrderDetailFragment;
import com.obvoto.careasy.fragment.maintenance.OrderRecordFragment;
import com.obvoto.careasy.server.BackendServer;
import com.obvoto.careasy.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Maintenance module (activity/maintenance): apply, check and approve, choose a bid, rebates. */
public class MaintenanceTest extends AppTestBase {

    /** The server's session of a signed-in user (101 张三 applies, 102 李四 checks and approves). */
    private static void signedIn(String userid) {
        // Each call appends a session row. Opening the module twice in one test therefore leaves
        // two rows.
        server.store.table("sessions").add(Collections.singletonMap("userid", userid));
    }

    private static Map<String, String> apply(String id) {
        // Looks up the apply by its id string in maint_applies.
        return server.store.find("maint_applies", "id", id);
    }

    private static View row(ListView list, int index) {
        // Adds the header count so index 0 is the first data row. The view is built fresh from the
        // adapter rather than taken from the screen, so a click on it goes through the listeners
        // the adapter attached.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static int rows(ListView list) {
        // Returns −1 while the list or its adapter is missing, so a wait for 0 rows cannot pass
        // before the list has loaded. For example, an adapter count of 4 with one header gives 3.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The first list with this id, once the shown page has been laid out. */
    private static ListView list(Activity activity, int id) {
        // Idling first lets a page switched by a tab click be laid out; findViewById then returns
        // the first match in the hierarchy.
        idle();
        return (ListView) activity.findViewById(id);
    }

    /** Hands the result the started activity set back to the activity that started it for a result. */
    private static void returnResult(Activity from, Activity to) {
        ShadowActivity.IntentForResult started;
        do {
            // Results started for other activities are taken off the queue and skipped. The loop
            // ends only on the first intent aimed at to's class.
            started = Shadows.shadowOf(from).getNextStartedActivityForResult();
        } while (!to.getClass().getName().equals(started.intent.getComponent().getClassName()));
        // Passes that intent together with the result code and data that to set.
        Shadows.shadowOf(from).receiveResult(started.intent, Shadows.shadowOf(to).getResultCode(), Shadows.shadowOf(to).getResultIntent());
    }

    /**
     * Set by openModule and by tests that build the module themselves. It always refers to the
     * module most recently built.
     */
    private static ActivityController<MaintenanceActivity> controller;

    private static MaintenanceActivity openModule(String userid) {
        signedIn(userid);
        controller = Robolectric.buildActivity(MaintenanceActivity.class).setup();
        MaintenanceActivity module = controller.get();
        // rb_4 becomes visible once the menu reply has been applied, so returning after this wait
        // means the menu is in place.
        waitFor(() -> module.findViewById(R.id.rb_4).getVisibility() == View.VISIBLE);
        return module;
    }

    @Test
    public void menuStartingWithBidOpensTheBidPage() {
        // The one-argument route call returns the handler currently registered, which is kept so
        // it can be wrapped here and restored in finally.
        BackendServer.Route menu = server.route("/mobileWeibao/menu");
        server.route("/mobileWeibao/menu", r -> {
            Map<String, Object> reply = (Map<String, Object>) menu.handle(r);
            List<Object> entries = (List<Object>) ((Map<String, Object>) reply.get("model")).get("newMapList");
            // Moves the menu's last entry to the front. The module must then open the bid page,
            // tagged "bid", as its first page.
            entries.add(0, entries.remove(entries.size() - 1));
            return reply;
        });
        try {
            MaintenanceActivity module = openModule("101");
            idle();
            Fragment bid = module.getSupportFragmentManager().findFragmentByTag("bid");
            assertTrue(bid != null && bid.isVisible());
        } finally {
            server.route("/mobileWeibao/menu", menu);
        }
    }

    @Test
    public void menuAnsweredAfterTheModuleWasLeftShowsItsPageOnReturn() {
        BackendServer.Route menu = server.route("/mobileWeibao/menu");
        CountDownLatch left = new CountDownLatch(1);
        // The menu reply is held back until the module has been stopped and has saved its state.
        // The await times out after 5 seconds, so the reply still goes out if countDown is never
        // reached.
        server.route("/mobileWeibao/menu", r -> {
            try {
                left.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return menu.handle(r);
        });
        try {
            signedIn("101");
            controller = Robolectric.buildActivity(MaintenanceActivity.class).setup();
            MaintenanceActivity module = controller.get();
            // Stops the module and saves its state before the menu reply arrives. The reply must
            // then still be applied, and the apply page must be showing after restart and resume.
            controller.pause().stop().saveInstanceState(new Bundle());
            left.countDown();
            waitFor(() -> module.findViewById(R.id.rb_4).getVisibility() == View.VISIBLE);
            controller.restart().resume();
            idle();
            assertTrue(module.getSupportFragmentManager().findFragmentByTag("apply").isVisible());
        } finally {
            server.route("/mobileWeibao/menu", menu);
        }
    }

    @Test
    public void applyWithCarRepairItemFactoryAndPicture() throws Exception {
        MaintenanceActivity module = openModule("101");
        AutoCompleteTextView carNo = (AutoCompleteTextView) module.findViewById(R.id.auto_carno);
        waitFor(() -> carNo.getAdapter() != null);
        // Position 1 of the car drop-down fills the car type field from the chosen car.
        carNo.getOnItemClickListener().onItemClick(null, null, 1, 0);
        waitFor(() -> "别克".equals(((EditText) module.findViewById(R.id.auto_car_type)).getText().toString()));

        module.findViewById(R.id.iv_weixiuproject).performClick();
        CommonWeiXiuProjectActivity items = next(module, CommonWeiXiuProjectActivity.class);
        ListView itemList = (ListView) items.findViewById(R.id.elv_check);
        // Position 2 of the common repair items is the item whose name the form's repair field
        // must show.
        itemList.performItemClick(itemList.getAdapter().getView(2, null, itemList), 2, 2);
        items.findViewById(R.id.submit).performClick();
        returnResult(module, items);
        idle();
        assertEquals("刹车系统维修", ((EditText) module.findViewById(R.id.ed_wxproject)).getText().toString());

        module.findViewById(R.id.rl_choose_weixiufactory).performClick();
        ChooseFactoryActivity factories = next(module, ChooseFactoryActivity.class);
        ListView factoryList = (ListView) factories.findViewById(R.id.elv_check);
        waitFor(() -> rows(factoryList) == 3);
        // The item position is 1 while the view is data row 0, because the header takes position
        // 0.
        factoryList.performItemClick(row(factoryList, 0), 1, 0);
        factories.findViewById(R.id.submit).performClick();
        returnResult(module, factories);
        // After the factory result is returned, the module goes through pause and resume as it
        // would on coming back to the front.
        controller.pause().resume();

        // A picture: the crop screen's answer is uploaded at once.
        Intent cropped = new Intent().setData(Uri.parse("content://media/external/images/media/7"))
                .putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        Fragment apply = module.getSupportFragmentManager().getFragments().get(0);
        // Request code 13 with RESULT_OK and a bitmap in the "data" extra is the crop result the
        // apply fragment (fragment 0) uploads. The wait needs both the stored file and the
        // fragment's imgUrls field.
        apply.onActivityResult(13, Activity.RESULT_OK, cropped);
        waitFor(() -> !android.text.TextUtils.isEmpty(ReflectionHelpers.<String>getField(apply, "imgUrls")) && server.store.table("maint_files").size() == 1);

        // no quotes: the one factory repairs after the approval
        module.findViewById(R.id.rl_baojia).performClick();
        idle();
        // Submit opens a confirmation dialog naming the chosen factory; confirming sends the
        // apply.
        module.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("合肥庐阳汽车维修厂", ((TextView) confirm.findViewById(R.id.tv_company)).getText().toString());
        confirm.findViewById(R.id.bt_certain).performClick();
        // Four applies exist before this one, so the new apply is the fifth row, index 4.
        waitFor(() -> server.store.table("maint_applies").size() == 5);

        Map<String, String> a = server.store.table("maint_applies").get(4);
        assertEquals("皖A8M002", a.get("carno"));
        assertEquals("刹车系统维修", a.get("content"));
        assertEquals("check", a.get("step"));
        // The stored picture path is built from the uploaded file's id, with a .png extension.
        assertEquals("/upload/maint/" + server.store.table("maint_files").get(0).get("id") + ".png", a.get("imgUrls"));
        assertEquals("合肥庐阳汽车维修厂", server.store.where("maint_bids", "apply_id", a.get("id")).get(0).get("company_name"));
        assertEquals("0", a.get("quote"));

        // The order opens from my orders; its fee page has no quote to total.
        module.findViewById(R.id.rb_maintanenceorder).performClick();
        waitFor(() -> rows(shown(module, null)) == 5);
        // The orders list also shows 5 rows, and row 4 is the new apply.
        row(shown(module, null), 4).performClick();
        HistoryOrderActivity order = next(module, HistoryOrderActivity.class);
        order.findViewById(R.id.text_tv_guid3).performClick();
        waitFor(() -> {
            // The order's third tab (text_tv_guid3) is fragment 2. Its total reads "无" because the
            // apply was sent without quotes.
            Fragment fee = order.getSupportFragmentManager().getFragments().get(2);
            return fee.getView() != null && "无".contentEquals(((TextView) fee.getView().findViewById(R.id.tv_sumfee)).getText());
        });
    }

    @Test
    public void tappingTheFactoryListHeaderChoosesNothing() {
        MaintenanceActivity module = openModule("101");
        module.findViewById(R.id.rl_choose_weixiufactory).performClick();
        ChooseFactoryActivity factories = next(module, ChooseFactoryActivity.class);
        ListView factoryList = (ListView) factories.findViewById(R.id.elv_check);
        waitFor(() -> rows(factoryList) == 3);
        // Position 0 is the header view. Clicking it must not add a factory, so only the second
        // data row, at position 2, ends up chosen.
        factoryList.performItemClick(factoryList.getAdapter().getView(0, null, factoryList), 0, 0);
        factoryList.performItemClick(row(factoryList, 1), 2, 1);
        factories.findViewById(R.id.submit).performClick();
        // The chosen factories come back as a serializable list under "list" in the result intent.
        List<WeiBaoCompanyBean> chosen = (List<WeiBaoCompanyBean>) Shadows.shadowOf(factories).getResultIntent().getSerializableExtra("list");
        assertEquals(1, chosen.size());
        assertEquals("合肥蜀山汽修中心", chosen.get(0).getOrganname());
    }

    @Test
    public void checkPassWithSignatureAndSealLeavesWaitingList() {
        MaintenanceActivity module = openModule("102");
        module.findViewById(R.id.rb_maintenanceshenhe).performClick();
        waitFor(() -> rows(list(module, R.id.elv_check)) == 1);
        ListView waiting = list(module, R.id.elv_check);
        row(waiting, 0).performClick();
        ShenHeActivity check = next(module, ShenHeActivity.class);
        waitFor(() -> "空调不制冷".equals(((TextView) check.findViewById(R.id.tv_weixiu_project)).getText().toString()));

        check.findViewById(R.id.submit).performClick();
        SignShenHeActivity sign = next(check, SignShenHeActivity.class);
        View pad = sign.findViewById(R.id.wv);
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence draws one stroke on the signature pad. The times t, t + 50
        // and t + 90 keep the events in order.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 80, 60, 0));
        GridView seals = (GridView) sign.findViewById(R.id.picgridview);
        // Taps the first seal in the grid; its name is later stored as check_zhang.
        seals.getAdapter().getView(0, null, seals).performClick();
        ((EditText) sign.findViewById(R.id.et_reason)).setText("同意维修");
        sign.findViewById(R.id.bt_pass).performClick();
        waitFor(sign::isFinishing);
        // The sign screen's result is handed back to the check screen, which must then finish as
        // well.
        returnResult(check, sign);
        assertTrue(check.isFinishing());

        Map<String, String> a = apply("633");
        // Passing the check moves the apply to the bid step. The signature is uploaded as the
        // first stored file.
        assertEquals("bid", a.get("step"));
        assertEquals("行政公章", a.get("check_zhang"));
        assertEquals("/upload/maint/" + server.store.table("maint_files").get(0).get("id") + ".png", a.get("check_pic"));
        // The waiting list had one row, and the checked apply must leave it.
        waitFor(() -> rows(waiting) == 0);
    }

    @Test
    public void approvalSendBackNeedsReasonThenLeavesList() {
        MaintenanceActivity module = openModule("102");
        module.findViewById(R.id.rb_maintenanceshenpi).performClick();
        waitFor(() -> rows(list(module, R.id.elv_check)) == 1);
        ListView waiting = list(module, R.id.elv_check);
        row(waiting, 0).performClick();
        ShenPiActivity approve = next(module, ShenPiActivity.class);
        waitFor(() -> "1600元".equals(((TextView) approve.findViewById(R.id.tv_feesum)).getText().toString()));

        approve.findViewById(R.id.submit).performClick();
        SignShenPiActivity sign = next(approve, SignShenPiActivity.class);
        sign.findViewById(R.id.bt_sendback).performClick();
        // Sending back from the sign screen returns to the approval screen, which then asks for a
        // reason in a dialog.
        returnResult(approve, sign);
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.bt_sendback).performClick();
        // Without a reason, the send-back click keeps the dialog open and nothing is sent.
        assertTrue(reason.isShowing());
        ((EditText) reason.findViewById(R.id.et_reason)).setText("报价过高");
        reason.findViewById(R.id.bt_sendback).performClick();
        waitFor(approve::isFinishing);

        assertEquals("back", apply("634").get("step"));
        // The typed reason is stored as the note of the apply's log entry.
        assertEquals("报价过高", server.store.where("maint_logs", "apply_id", "634").get(0).get("note"));
        waitFor(() -> rows(waiting) == 0);
    }

    @Test
    public void bidsListedRebateShownOneChosenAndSubmitted() {
        MaintenanceActivity module = openModule("101");
        module.findViewById(R.id.rb_bid).performClick();
        waitFor(() -> rows(list(module, R.id.elv_check)) == 1);
        ListView applies = list(module, R.id.elv_check);
        row(applies, 0).performClick();
        BidingActivity bids = next(module, BidingActivity.class);
        ListView list = (ListView) bids.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        bids.findViewById(R.id.bt_submit).performClick();
        // Submitting with no bid chosen leaves the bid screen open.
        assertFalse(bids.isFinishing());

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_detail).performClick();
        BidingDetailActivity detail = next(bids, BidingDetailActivity.class);
        ListView repairs = (ListView) detail.findViewById(R.id.listview_weixiu);
        repairs.getAdapter().getView(0, null, repairs).findViewById(R.id.tv_rebate).performClick();
        RebateActivity rebate = next(detail, RebateActivity.class);
        assertEquals("维修工时按9折结算", ((TextView) rebate.findViewById(R.id.tv_msg)).getText().toString());

        // Ticking the check box on the first bid's detail chooses it; the result goes back to the
        // bid list.
        detail.findViewById(R.id.cb).performClick();
        returnResult(bids, detail);
        idle();
        bids.findViewById(R.id.bt_submit).performClick();
        waitFor(bids::isFinishing);

        // The chosen bid is marked as the winner ("1") and the other as not ("0"), and the apply
        // moves on to the sign step.
        assertEquals("1", server.store.find("maint_bids", "apply_order_id", "641").get("win"));
        assertEquals("0", server.store.find("maint_bids", "apply_order_id", "642").get("win"));
        assertEquals("sign", apply("631").get("step"));
        waitFor(() -> rows(applies) == 0);
    }

    /** The list of the fragment shown (or of the fragment of that class). */
    private static ListView shown(FragmentActivity activity, Class<?> cls) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // With no class, returns the list of the first visible fragment. With a class, returns
            // the first fragment of that class whether or not it is visible.
            if (cls == null ? f.isVisible() : cls.isInstance(f)) {
                // Returns null while the fragment has no view, which rows turns into −1.
                return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.elv_check);
            }
        }
        return null;
    }

    @Test
    public void finishedJobAcceptedThenFoundInOrdersWithItsLog() {
        MaintenanceActivity module = openModule("102");
        module.findViewById(R.id.rb_maintenanceyanshou).performClick();
        waitFor(() -> rows(list(module, R.id.elv_check)) == 1);
        row(list(module, R.id.elv_check), 0).performClick();
        YanShouActivity accept = next(module, YanShouActivity.class);
        waitFor(() -> "420元".equals(((TextView) accept.findViewById(R.id.tv_feesum)).getText().toString()));
        accept.findViewById(R.id.submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("验收合格");
        dialog.findViewById(R.id.bt_pass).performClick();
        waitFor(accept::isFinishing);
        // Passing the acceptance sets the apply's status to "4".
        assertEquals("4", apply("632").get("status"));

        // The applicant's orders, all of them, then the accepted ones.
        MaintenanceActivity mine = openModule("101");
        mine.findViewById(R.id.rb_maintanenceorder).performClick();
        waitFor(() -> rows(shown(mine, null)) == 4);
        mine.getActionBar().getCustomView().findViewById(R.id.titlbtn).performClick();
        PopupWindow popup = Shadows.shadowOf(mine.getApplication()).getLatestPopupWindow();
        ListView states = (ListView) popup.getContentView().findViewById(R.id.lv_selector);
        // The filter is chosen from the title button's popup. Position 7 narrows the 4 orders to
        // 1.
        states.performItemClick(states.getAdapter().getView(7, null, states), 7, 7);
        waitFor(() -> rows(shown(mine, null)) == 1);

        row(shown(mine, null), 0).performClick();
        HistoryOrderActivity order = next(mine, HistoryOrderActivity.class);
        waitFor(() -> rows(shown(order, OrderRecordFragment.class)) == 1);
        View log = row(shown(order, OrderRecordFragment.class), 0);
        assertEquals("验收通过", ((TextView) log.findViewById(R.id.tv_content)).getText().toString());
        // The log row carries the step's text plus the reason typed in the acceptance dialog.
        assertEquals("验收合格", ((TextView) log.findViewById(R.id.tv_note)).getText().toString());
        Fragment detail = order.getSupportFragmentManager().getFragments().get(0);
        assertTrue(detail instanceof MaintenanceOrderDetailFragment);
        waitFor(() -> "小保养".equals(((TextView) detail.getView().findViewById(R.id.tv_weixiu_project)).getText().toString()));
    }

    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi when on. When off, there is no active network at all.
        Shadows.shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void reloadWithoutNetworkStopsTheSpinner() {
        MaintenanceActivity module = openModule("101");
        module.findViewById(R.id.rb_bid).performClick();
        waitFor(() -> rows(list(module, R.id.elv_check)) == 1);
        // The list's grandparent holds the reload button, the layout checked below and the refresh
        // container.
        View page = (View) list(module, R.id.elv_check).getParent().getParent();
        RefreshLayout refresh = (RefreshLayout) page.findViewById(R.id.swipe_check_container);
        online(false);
        page.findViewById(R.id.loadagainnet).performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout3).getVisibility());
        // Offline, the reload shows linearLayout3 and stops the refresh spinner, so the page does
        // not stay stuck refreshing.
        assertFalse(refresh.isRefreshing());
    }

    /** Calls an endpoint of the backend replacement, as the apply screen of another device would. */
    private static void call(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/mobileWeibao/" + path + "?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            // Reading the whole body makes the request finish before the next call. getInputStream
            // throws IOException on an error status.
            in.readAllBytes();
        }
    }

    @Test
    public void loadMoreWithoutNetworkSkipsNoPage() throws Exception {
        for (int i = 0; i < 8; i++) {
            // Eight new applies on top of user 101's four make 12. The first page shows 10, and
            // one more page brings the last 2.
            call("submit", "userid=101&carno=A0000" + i + "&content=wash&wbOrganIds=601");
        }
        MaintenanceActivity module = openModule("101");
        module.findViewById(R.id.rb_maintanenceorder).performClick();
        waitFor(() -> rows(shown(module, null)) == 10);
        ListView orders = shown(module, null);
        RefreshLayout refresh = (RefreshLayout) orders.getParent();
        // what the list does when it is scrolled to its end
        RefreshLayout.OnLoadListener more = ReflectionHelpers.getField(refresh, "loadListener");
        online(false);
        refresh.setLoading(true);
        more.onLoad();
        idle();
        // Offline, the load must clear the loading flag without adding rows.
        assertFalse(refresh.isLoading());
        online(true);
        refresh.setLoading(true);
        more.onLoad();
        // Back online, the same listener brings the list from 10 to 12, so the failed attempt did
        // not skip the second page.
        waitFor(() -> rows(orders) == 12);
    }

    @Test
    public void mileageWithFourDecimalsIsCutToTwo() {
        MaintenanceActivity module = openModule("101");
        EditText mileage = (EditText) module.findViewById(R.id.auto_tv_watchno);
        mileage.setText("12.3456");
        // Digits after the second decimal are cut, not rounded: 12.3456 becomes 12.34 rather than
        // 12.35.
        assertEquals("12.34", mileage.getText().toString());
        EditText lastMileage = (EditText) module.findViewById(R.id.auto_tv_lastmile);
        lastMileage.setText("8.12345");
        assertEquals("8.12", lastMileage.getText().toString());
    }

    @Test
    public void pictureOfSwitchedOffRepairIsNotSentAgain() throws Exception {
        MaintenanceActivity module = openModule("101");
        Fragment apply = module.getSupportFragmentManager().getFragments().get(0);
        Intent cropped = new Intent().setData(Uri.parse("content://media/external/images/media/7"))
                .putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        apply.onActivityResult(13, Activity.RESULT_OK, cropped);
        waitFor(() -> server.store.table("maint_files").size() == 1 && !android.text.TextUtils.isEmpty(ReflectionHelpers.<String>getField(apply, "imgUrls")));

        // repair off drops its picture; on again, a new picture is the only one sent
        module.findViewById(R.id.rl_weixiu).performClick();
        idle();
        // Switching repair off and on again must show its detail section. The picture uploaded
        // before the switch is dropped from the form.
        module.findViewById(R.id.rl_weixiu).performClick();
        idle();
        assertEquals(View.VISIBLE, module.findViewById(R.id.ll_weixiudetail).getVisibility());
        Intent second = new Intent().setData(Uri.parse("content://media/external/images/media/8"))
                .putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        apply.onActivityResult(13, Activity.RESULT_OK, second);
        waitFor(() -> server.store.table("maint_files").size() == 2 && !android.text.TextUtils.isEmpty(ReflectionHelpers.<String>getField(apply, "imgUrls")));
        // imgUrls holds only the second file's path, so the first picture is not sent again.
        assertEquals("/upload/maint/" + server.store.table("maint_files").get(1).get("id") + ".png", ReflectionHelpers.<String>getField(apply, "imgUrls"));
    }

    @Test
    public void factoryRemovedFromTheChosenListLeavesTheOthersNamedApart() {
        MaintenanceActivity module = openModule("101");
        AutoCompleteTextView carNo = (AutoCompleteTextView) module.findViewById(R.id.auto_carno);
        waitFor(() -> carNo.getAdapter() != null);
        carNo.getOnItemClickListener().onItemClick(null, null, 1, 0);
        waitFor(() -> "别克".equals(((EditText) module.findViewById(R.id.auto_car_type)).getText().toString()));
        module.findViewById(R.id.iv_weixiuproject).performClick();
        CommonWeiXiuProjectActivity items = next(module, CommonWeiXiuProjectActivity.class);
        ListView itemList = (ListView) items.findViewById(R.id.elv_check);
        itemList.performItemClick(itemList.getAdapter().getView(2, null, itemList), 2, 2);
        items.findViewById(R.id.submit).performClick();
        returnResult(module, items);
        idle();

        module.findViewById(R.id.rl_choose_weixiufactory).performClick();
        ChooseFactoryActivity factories = next(module, ChooseFactoryActivity.class);
        ListView factoryList = (ListView) factories.findViewById(R.id.elv_check);
        waitFor(() -> rows(factoryList) == 3);
        for (int i = 0; i < 3; i++) {
            // Each data row i is clicked at item position i + 1 because of the header, which
            // chooses all three factories.
            factoryList.performItemClick(row(factoryList, i), i + 1, i);
        }
        factories.findViewById(R.id.submit).performClick();
        returnResult(module, factories);
        controller.pause().resume();
        ListView chosen = (ListView) module.findViewById(R.id.listView);
        // Deletes the second entry of the chosen list, leaving the first and third.
        chosen.getAdapter().getView(1, null, chosen).findViewById(R.id.tv_delete).performClick();

        idle();
        module.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The two remaining factories are joined with "|" in the confirmation dialog.
        assertEquals("合肥庐阳汽车维修厂|芜湖鸠江汽车服务站", ((TextView) confirm.findViewById(R.id.tv_company)).getText().toString());
    }

    @Test
    public void nextApplicationAsksForAFactoryAfterASubmit() {
        MaintenanceActivity module = openModule("101");
        AutoCompleteTextView carNo = (AutoCompleteTextView) module.findViewById(R.id.auto_carno);
        waitFor(() -> carNo.getAdapter() != null);
        for (int round = 0; round < 2; round++) {
            // The second round repeats the car and repair item but skips the factory.
            carNo.getOnItemClickListener().onItemClick(null, null, 1, 0);
            waitFor(() -> "别克".equals(((EditText) module.findViewById(R.id.auto_car_type)).getText().toString()));
            module.findViewById(R.id.iv_weixiuproject).performClick();
            CommonWeiXiuProjectActivity items = next(module, CommonWeiXiuProjectActivity.class);
            ListView itemList = (ListView) items.findViewById(R.id.elv_check);
            itemList.performItemClick(itemList.getAdapter().getView(2, null, itemList), 2, 2);
            items.findViewById(R.id.submit).performClick();
            returnResult(module, items);
            idle();
            if (round == 0) {
                module.findViewById(R.id.rl_choose_weixiufactory).performClick();
                ChooseFactoryActivity factories = next(module, ChooseFactoryActivity.class);
                ListView factoryList = (ListView) factories.findViewById(R.id.elv_check);
                waitFor(() -> rows(factoryList) == 3);
                factoryList.performItemClick(row(factoryList, 0), 1, 0);
                factories.findViewById(R.id.submit).performClick();
                returnResult(module, factories);
                controller.pause().resume();
                idle();
                module.findViewById(R.id.submit).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.bt_certain).performClick();
                // the answer clears the form
                waitFor(() -> server.store.table("maint_applies").size() == 5 && carNo.getText().length() == 0);
            }
        }
        // the cleared form's service mode is chosen again from its drop-down
        module.findViewById(R.id.rl_fuwufangshi).performClick();
        // The service mode drop-down's popup content is itself the list, and its position 0 is
        // chosen again.
        ListView modes = (ListView) Shadows.shadowOf(module.getApplication()).getLatestPopupWindow().getContentView();
        modes.performItemClick(modes.getAdapter().getView(0, null, modes), 0, 0);
        idle();
        module.findViewById(R.id.submit).performClick();
        // Submitting without a factory shows the pleasechoosefactory toast, and the table stays at
        // 5, so nothing was sent.
        assertEquals(module.getString(R.string.pleasechoosefactory), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(5, server.store.table("maint_applies").size());
    }
}
