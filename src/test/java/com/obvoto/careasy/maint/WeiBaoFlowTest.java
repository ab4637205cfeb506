/*
 * Robolectric tests for the maintenance module after the check: approval with signature,
 * send-back, choosing a quote, acceptance and evaluation, order filtering, paging, cancellation
 * with history, screen recreation, and offline refresh and paging. The open helper signs in a user
 * and shows a tab. The page and rows helpers find a tab's list and count its data rows, returning
 * -1 while the list is missing, so waitFor can poll them. The signed helper draws a stroke on a
 * signature pad, and apply reads an application row back from the server store.
 */
package com.obvoto.careasy.maint;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.weibao.activity.WeiBaoBidActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoBidDetailActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoEvaluateActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoEvaluatedActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoHistoryActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoMainActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoOrderFragmentActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoQianPiDetailActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoShenHeDetailActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoYanShouDetailActivity;
import com.obvoto.careasy.weibao.fragment.NewVersionRentWeiBaoDoingOrderFragment;
import com.obvoto.careasy.weibao.fragment.WeiBaoBidedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Maintenance module (weibao) after the check: approval, bids, acceptance and evaluation, orders and history. */
public class WeiBaoFlowTest extends AppTestBase {

    /** The module for a signed-in user (101 张三 applies, 102 李四 checks, approves and chooses bids), on one tab. */
    private static WeiBaoMainActivity open(String userid, int tab) {
        // The session is stored before the activity is built, so setup loads data for this user.
        server.store.table("sessions").add(Collections.singletonMap("userid", userid));
        WeiBaoMainActivity module = Robolectric.buildActivity(WeiBaoMainActivity.class).setup().get();
        // Tabs are clicked only after rl_order is visible, which marks the module as loaded.
        waitFor(() -> module.findViewById(R.id.rl_order).getVisibility() == View.VISIBLE);
        module.findViewById(tab).performClick();
        return module;
    }

    /** The list on page index of the tab shown. */
    private static ListView page(WeiBaoMainActivity module, int index) {
        // idle() first lets pending fragment transactions settle. The method returns null while no
        // visible tab has a page at this index yet.
        idle();
        for (Fragment tab : module.getSupportFragmentManager().getFragments()) {
            List<Fragment> pages = tab.getChildFragmentManager().getFragments();
            if (tab.isVisible() && pages.size() > index && pages.get(index).getView() != null) {
                return (ListView) pages.get(index).getView().findViewById(R.id.elv_check);
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        // Missing list or adapter gives -1, so waits for 0 rows cannot pass too early. Otherwise
        // the count excludes headers: 3 items with 1 header give 2.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static View row(ListView list, int index) {
        // Indexes are offset by the header count, so row 0 is the first data row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws a stroke on the dialog's signature pad. */
    private static Dialog signed() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        View pad = dialog.findViewById(R.id.wv);
        // All three events share down time t. The stroke starts with a touch at (10,10), moves to
        // (80,60) 50 ms later and lifts at (80,60) 90 ms after the touch.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 80, 60, 0));
        return dialog;
    }

    private static Map<String, String> apply(String id) {
        return server.store.find("weibao_applies", "id", id);
    }

    @Test
    public void approvalSignedPassesAndCheckSendBackNeedsReason() {
        WeiBaoMainActivity module = open("102", R.id.rb_shenhe);
        // Two applications wait for this user, one for the check and one for approval.
        waitFor(() -> rows(page(module, 0)) == 2);
        ListView waiting = page(module, 0);

        // The second row opens the approval screen for application 672.
        row(waiting, 1).performClick();
        WeiBaoQianPiDetailActivity approve = next(module, WeiBaoQianPiDetailActivity.class);
        waitFor(() -> "860元".equals(text(approve, R.id.tv_all_fee)));
        assertEquals("合肥庐阳汽车维修厂", text(approve, R.id.tv_company));
        approve.findViewById(R.id.pifu).performClick();
        // The pad is signed before confirming, and the signature is stored as a file.
        signed().findViewById(R.id.bt_sure).performClick();
        waitFor(approve::isFinishing);
        assertEquals("DEAL", apply("672").get("status"));
        // The signature path is built from the first maint_files row: its id with a ".png" suffix.
        assertEquals("/upload/maint/" + server.store.table("maint_files").get(0).get("id") + ".png", apply("672").get("signSign"));
        // The approved row leaves the waiting list, going from 2 rows to 1.
        waitFor(() -> rows(waiting) == 1);

        row(waiting, 0).performClick();
        WeiBaoShenHeDetailActivity check = next(module, WeiBaoShenHeDetailActivity.class);
        waitFor(() -> "皖A8M001".equals(text(check, R.id.tv_carno)));
        check.findViewById(R.id.jujue).performClick();
        Dialog back = ShadowDialog.getLatestDialog();
        // Confirming without a reason leaves the dialog showing, and only the second confirm,
        // after typing a reason, sends the application back.
        back.findViewById(R.id.bt_sure).performClick();
        assertTrue(back.isShowing());
        ((EditText) back.findViewById(R.id.edit_comment)).setText("请补充车辆照片");
        back.findViewById(R.id.bt_sure).performClick();
        waitFor(check::isFinishing);
        assertEquals("RETURNED", apply("671").get("status"));
        waitFor(() -> rows(waiting) == 0);
    }

    @Test
    public void quotesListedOneChosenAndSubmitted() {
        WeiBaoMainActivity module = open("102", R.id.rb_bid);
        waitFor(() -> rows(page(module, 0)) == 1);
        ListView quoting = page(module, 0);
        row(quoting, 0).performClick();
        WeiBaoBidActivity bids = next(module, WeiBaoBidActivity.class);
        ListView lv = (ListView) bids.findViewById(R.id.lv);
        // The two quotes are present as soon as the screen is built, so there is no wait here.
        assertEquals(2, lv.getAdapter().getCount());

        lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_detail).performClick();
        WeiBaoBidDetailActivity detail = next(bids, WeiBaoBidDetailActivity.class);
        waitFor(() -> "380元".equals(text(detail, R.id.tv_fee)));

        // With no quote chosen, submit must leave the screen open.
        bids.findViewById(R.id.submit).performClick();
        assertFalse(bids.isFinishing());
        // Position 1 chooses the second quote, the one whose detail was just opened.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        idle();
        bids.findViewById(R.id.submit).performClick();
        waitFor(bids::isFinishing);

        assertEquals("BIDED", apply("673").get("status"));
        // The chosen quote's order is marked as won and the other as lost.
        assertEquals("YES", server.store.find("weibao_orders", "applyOrderId", "685").get("win"));
        assertEquals("NO", server.store.find("weibao_orders", "applyOrderId", "684").get("win"));
        waitFor(() -> rows(quoting) == 0);
        // Page 1 of the bid tab then lists 3 rows.
        waitFor(() -> rows(page(module, 1)) == 3);
    }

    @Test
    public void finishedJobAcceptedThenEvaluatedAndShown() {
        // User 101 opens the acceptance tab, where one finished job waits.
        WeiBaoMainActivity module = open("101", R.id.rb_yanshou);
        waitFor(() -> rows(page(module, 0)) == 1);
        ListView waiting = page(module, 0);
        row(waiting, 0).performClick();
        WeiBaoYanShouDetailActivity accept = next(module, WeiBaoYanShouDetailActivity.class);
        waitFor(() -> "合肥庐阳汽车维修厂".equals(text(accept, R.id.tv_company)));
        accept.findViewById(R.id.pifu).performClick();
        Dialog dialog = signed();
        ((EditText) dialog.findViewById(R.id.edit_comment)).setText("保养到位");
        dialog.findViewById(R.id.bt_sure).performClick();
        waitFor(accept::isFinishing);
        assertEquals("ACCEPTED", apply("674").get("status"));
        // After acceptance the job moves from page 0 to page 1.
        waitFor(() -> rows(waiting) == 0 && rows(page(module, 1)) == 1);

        // An accepted job opens its evaluation.
        row(page(module, 1), 0).performClick();
        WeiBaoYanShouDetailActivity done = next(module, WeiBaoYanShouDetailActivity.class);
        waitFor(() -> "合肥庐阳汽车维修厂".equals(text(done, R.id.tv_company)));
        // The detail opens both screens; the one showing the evaluation is built once it is stored.
        Intent shownIntent = Shadows.shadowOf(done).getNextStartedActivity();
        WeiBaoEvaluateActivity evaluate = next(done, WeiBaoEvaluateActivity.class);
        ViewGroup stars = (ViewGroup) evaluate.findViewById(R.id.starRatingView);
        GridView tags = (GridView) evaluate.findViewById(R.id.evaluateInfoGridView);
        // The fifth star is clicked on each poll until three tags have loaded, since the tags
        // depend on the rating.
        waitFor(() -> {
            stars.getChildAt(4).performClick();
            return tags.getAdapter().getCount() == 3;
        });
        // Clicking the first tag adds its text, and the stored content joins the typed text and
        // the tag with a comma.
        tags.getAdapter().getView(0, null, tags).performClick();
        ((EditText) evaluate.findViewById(R.id.containsEmojiEditText)).setText("修得好");
        evaluate.findViewById(R.id.login_button).performClick();
        waitFor(evaluate::isFinishing);
        Map<String, String> e = server.store.find("weibao_evaluations", "applyId", "674");
        assertEquals("5", e.get("levelStar"));
        assertEquals("修得好,服务热情", e.get("content"));

        // The screen showing the evaluation is built only now, once the evaluation is stored, so
        // its load finds it.
        WeiBaoEvaluatedActivity shown = Robolectric.buildActivity(WeiBaoEvaluatedActivity.class, shownIntent).setup().get();
        waitFor(() -> "修得好,服务热情".equals(text(shown, R.id.tv_reply)));
    }

    @Test
    public void ordersScreenRecreatedKeepsOneList() {
        server.store.table("sessions").add(Collections.singletonMap("userid", "101"));
        org.robolectric.android.controller.ActivityController<WeiBaoOrderFragmentActivity> screen = Robolectric.buildActivity(WeiBaoOrderFragmentActivity.class).setup();
        waitFor(() -> rows((ListView) screen.get().findViewById(R.id.elv_check)) > 0);
        // Recreation must not add a second list fragment beside the restored one.
        screen.recreate();
        idle();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void ordersFilteredPagedCancelledWithHistory() {
        // Ten copies of application 672 without an id are inserted, so the store gives each its
        // own row.
        for (int i = 0; i < 10; i++) {
            Map<String, String> copy = new LinkedHashMap<String, String>(apply("672"));
            copy.remove("id");
            server.store.insert("weibao_applies", copy);
        }
        server.store.table("sessions").add(Collections.singletonMap("userid", "101"));
        WeiBaoOrderFragmentActivity orders = Robolectric.buildActivity(WeiBaoOrderFragmentActivity.class).setup().get();
        // The first page shows 10 rows. Loading more brings the total to 14.
        waitFor(() -> rows((ListView) orders.findViewById(R.id.elv_check)) == 10);
        ListView list = (ListView) orders.findViewById(R.id.elv_check);
        ((NewVersionRentWeiBaoDoingOrderFragment) orders.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0)).onLoad();
        waitFor(() -> rows(list) == 14);

        orders.findViewById(R.id.rl_choose_order_status).performClick();
        PopupWindow popup = Shadows.shadowOf(orders.getApplication()).getLatestPopupWindow();
        ListView states = (ListView) popup.getContentView().findViewById(R.id.lv_selector);
        // Status option 1 filters the list down to a single application.
        states.performItemClick(states.getAdapter().getView(1, null, states), 1, 1);
        waitFor(() -> rows(list) == 1);

        row(list, 0).performClick();
        WeiBaoShenHeDetailActivity detail = next(orders, WeiBaoShenHeDetailActivity.class);
        waitFor(() -> "皖A8M001".equals(text(detail, R.id.tv_carno)));
        detail.findViewById(R.id.cancel).performClick();
        // Cancelling asks for confirmation, and the status changes only after confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        waitFor(detail::isFinishing);
        assertEquals("CANCELED", apply("671").get("status"));
        waitFor(() -> rows(list) == 0);

        // The action bar's right title opens the application's history.
        detail.getActionBar().getCustomView().findViewById(R.id.acitionbar_right_title).performClick();
        WeiBaoHistoryActivity history = next(detail, WeiBaoHistoryActivity.class);
        ListView logs = (ListView) history.findViewById(R.id.lv);
        waitFor(() -> logs.getAdapter() != null && logs.getAdapter().getCount() == 1);
        // Cancelling wrote exactly one history entry, for the withdrawn application.
        assertEquals("撤销维保申请", ((TextView) logs.getAdapter().getView(0, null, logs).findViewById(R.id.tv_state)).getText().toString());
    }

    /** The tab shown in the module. */
    private static Fragment shownTab(WeiBaoMainActivity module) {
        for (Fragment tab : module.getSupportFragmentManager().getFragments()) {
            if (tab.isVisible()) {
                return tab;
            }
        }
        return null;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void bidTabWhoseViewWasRebuiltStillMovesAChosenBid() {
        WeiBaoMainActivity module = open("102", R.id.rb_bid);
        waitFor(() -> rows(page(module, 0)) == 1);
        // The tab's view is destroyed and made again while the fragment lives on.
        Fragment tab = shownTab(module);
        // Detaching and attaching again destroys the tab's view and rebuilds it while the fragment
        // object stays.
        module.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        module.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        waitFor(() -> rows(page(module, 0)) == 1);
        // The list is read after the rebuild, so it is the new view's list.
        ListView quoting = page(module, 0);

        row(quoting, 0).performClick();
        WeiBaoBidActivity bids = next(module, WeiBaoBidActivity.class);
        ListView lv = (ListView) bids.findViewById(R.id.lv);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        idle();
        bids.findViewById(R.id.submit).performClick();
        waitFor(bids::isFinishing);
        assertEquals("BIDED", apply("673").get("status"));
        // The rebuilt list must still drop the quote that was moved.
        waitFor(() -> rows(quoting) == 0);
    }

    @Test
    public void pullToRefreshWhileOfflineStopsTheSpinner() {
        WeiBaoMainActivity module = open("102", R.id.rb_bid);
        waitFor(() -> rows(page(module, 0)) == 1);
        module.findViewById(R.id.text_tv_guid2).performClick();
        waitFor(() -> rows(page(module, 1)) > 0);
        // Index 1 of the shown tab's child fragments is the already-bid page.
        WeiBaoBidedFragment bided = (WeiBaoBidedFragment) shownTab(module).getChildFragmentManager().getFragments().get(1);
        RefreshLayout refresh = (RefreshLayout) bided.getView().findViewById(R.id.swipe_check_container);

        // The active network is saved so it can be restored; setting it to null makes the app see
        // no connection.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        Shadows.shadowOf(connectivity()).setActiveNetworkInfo(null);
        // A pull shows the spinner and calls the page back.
        refresh.setRefreshing(true);
        // onRefresh is called by hand, as a pull would.
        bided.onRefresh();
        idle();
        // The network is restored before the checks, so a failing assertion still leaves the
        // connection in place.
        Shadows.shadowOf(connectivity()).setActiveNetworkInfo(online);
        // While offline, linearLayout3 is shown and the spinner is stopped.
        assertEquals(View.VISIBLE, bided.getView().findViewById(R.id.linearLayout3).getVisibility());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void loadMoreWhileOfflineSkipsNoRowsOnceBackOnline() {
        for (int i = 0; i < 10; i++) {
            Map<String, String> copy = new LinkedHashMap<String, String>(apply("672"));
            copy.remove("id");
            server.store.insert("weibao_applies", copy);
        }
        server.store.table("sessions").add(Collections.singletonMap("userid", "101"));
        WeiBaoOrderFragmentActivity orders = Robolectric.buildActivity(WeiBaoOrderFragmentActivity.class).setup().get();
        waitFor(() -> rows((ListView) orders.findViewById(R.id.elv_check)) == 10);
        ListView list = (ListView) orders.findViewById(R.id.elv_check);
        NewVersionRentWeiBaoDoingOrderFragment doing = (NewVersionRentWeiBaoDoingOrderFragment) orders.getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().getFragments().get(0);

        NetworkInfo online = connectivity().getActiveNetworkInfo();
        Shadows.shadowOf(connectivity()).setActiveNetworkInfo(null);
        // A load while offline fails. The next online load must still fetch the following page,
        // reaching 14 rows with none skipped.
        doing.onLoad();
        idle();
        Shadows.shadowOf(connectivity()).setActiveNetworkInfo(online);
        doing.onLoad();
        waitFor(() -> rows(list) == 14);
    }
}
