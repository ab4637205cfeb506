/*
 * Exercises the refuelling screens against the fake server's tables: the apply form, past records
 * with receipt photos, the message tabs with paging and filters, an order's timeline and the
 * nearby station list. Most tests sign in, open the manager activity, and drive views through the
 * popup and dialog helpers, then poll with waitFor until asynchronous replies land. The store
 * holds three fuel applications at the start, so a new one sits at index 3 and a refused one
 * leaves the count at 3. Receipt photos are simulated by calling onActivityResult with request
 * code 11 directly, after marking external storage mounted.
 */
package com.obvoto.careasy.refuel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.oil.OilBuDanActivity;
import com.obvoto.careasy.activity.oil.OilManagerActivity;
import com.obvoto.careasy.activity.oil.OilOrderDetailsActivity;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.oil.OilMessageBean;
import com.obvoto.careasy.fragment.oil.ApplyOilFragment;
import com.obvoto.careasy.fragment.oil.NearByOilFragment;
import com.obvoto.careasy.fragment.oil.OilMessageAllFragment;
import com.obvoto.careasy.fragment.oil.OilMessageFinishiedFragment;
import com.obvoto.careasy.utils.chatutils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OilManagerTest extends RefuelTestBase {

    /**
     * Set by open(); it stays null in tests that build their own activity.
     */
    private OilManagerActivity screen;

    private void open() {
        // Signs in first, so the activity is created for that user.
        signIn("zhaoliu", "123456");
        screen = Robolectric.buildActivity(OilManagerActivity.class).setup().get();
    }

    /** Waits until the drop-down opened by the view offers the loaded options, then closes it. */
    private static void waitForOptions(View opener) {
        // Reopens the drop-down on every poll, because its options may load after the first click.
        // Each popup is dismissed, so the next poll and the later pickInPopup see a fresh one.
        waitFor(() -> {
            opener.performClick();
            idle();
            PopupWindow p = latestPopup();
            // A popup shown before loading ends, with an empty list, counts as not loaded.
            boolean loaded = p != null && p.isShowing() && listIn(p.getContentView()).getAdapter().getCount() > 0;
            if (p != null) {
                p.dismiss();
            }
            return loaded;
        });
    }

    /** Fills the form that apply and past record share (company, now, pay mode, cash, car, 92#, 200 yuan). */
    private static void fillOilForm(Activity form) {
        waitForOptions(form.findViewById(R.id.oil_company));
        pickInPopup(form.findViewById(R.id.oil_company), 0);
        form.findViewById(R.id.oil_time).performClick();
        idle();
        // Clicks the last child of the time picker's content; the test then checks that the time
        // field is filled.
        ViewGroup picker = (ViewGroup) latestPopup().getContentView();
        picker.getChildAt(picker.getChildCount() - 1).performClick();
        idle();
        pickInPopup(form.findViewById(R.id.oil_fangshi), 0);
        // Option 1 of the pay mode, stored later as trade_type "1".
        pickInPopup(form.findViewById(R.id.oil_bargaining_mode), 1);
        pickInPopup(form.findViewById(R.id.oil_car_number), 0);
        pickInPopup(form.findViewById(R.id.oil_style_oils), 0);
        ((EditText) form.findViewById(R.id.fuel_charge_edit)).setText("30");
        form.findViewById(R.id.oil_expenses_200).performClick();
    }

    @Test
    public void fuelApplicationIsStored() {
        open();
        fillOilForm(screen);
        assertTrue(((TextView) screen.findViewById(R.id.oil_car_time_entity)).getText().length() > 0);
        screen.findViewById(R.id.oil_submit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        // Three existing rows plus this one make four, so the new row is at index 3.
        waitFor(() -> server.store.table("oilapplies").size() == 4);
        Map<String, String> row = server.store.table("oilapplies").get(3);
        assertEquals("701", row.get("oil_company_id"));
        assertEquals("1", row.get("trade_type"));
        assertEquals("92#", row.get("oil_type"));
        assertEquals("200.00", row.get("prefee"));
        assertEquals("0", row.get("status"));
        // A successful submit clears the form, seen as the company field emptying.
        waitFor(() -> ((TextView) screen.findViewById(R.id.oil_company_entity)).getText().length() == 0);
    }

    @Test
    public void afterAnApplicationWithFourReceiptsTheNextOneKeepsOneAddCell() {
        open();
        ApplyOilFragment apply = fragment(screen.getSupportFragmentManager(), ApplyOilFragment.class);
        GridView grid = (GridView) screen.findViewById(R.id.oil_picgridview);
        // Storage is marked mounted before the photo results arrive.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        fillOilForm(screen);
        for (int i = 1; i <= 4; i++) {
            // RESULT_OK with no data counts as a photo taken, and each photo uploads one image.
            // The loop waits for the images table to reach i before the next photo.
            apply.onActivityResult(11, Activity.RESULT_OK, null);
            final int n = i;
            waitFor(() -> server.store.table("images").size() == n);
        }
        // Four receipts give four grid cells.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        screen.findViewById(R.id.oil_submit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        // After submit the grid is empty.
        waitFor(() -> grid.getAdapter().getCount() == 0);

        // three receipts of the next application (plus the add cell), then one of them taken out
        for (int i = 5; i <= 7; i++) {
            apply.onActivityResult(11, Activity.RESULT_OK, null);
            final int n = i;
            // The images table keeps the first four, so counting goes on at 5 to 7.
            waitFor(() -> server.store.table("images").size() == n);
        }
        // Three photos plus the add cell.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        // Deleting cell 0 leaves three cells: item 1 reports isFlag true and the last one, item 2,
        // reports false.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(((TroubleBean) grid.getAdapter().getItem(1)).isFlag());
        assertFalse(((TroubleBean) grid.getAdapter().getItem(2)).isFlag());
    }

    @Test
    public void fuelApplicationWithoutCompanyIsRefused() {
        open();
        // Waits for the company options, so the refusal comes from the empty choice and not from
        // options still loading.
        waitForOptions(screen.findViewById(R.id.oil_company));
        screen.findViewById(R.id.oil_submit).performClick();
        idle();
        assertEquals(screen.getString(R.string.oil_no_company), ShadowToast.getTextOfLatestToast());
        // No row is added; the table still holds its three starting applications.
        assertEquals(3, server.store.table("oilapplies").size());
    }

    @Test
    public void pastRecordWithFourReceipts() {
        open();
        // Waits until AppConfig has a server URL before the past-record screen is opened.
        waitFor(() -> AppConfig.getInstance().getServerUrl() != null);
        screen.findViewById(R.id.tv_budan).performClick();
        OilBuDanActivity form = next(screen, OilBuDanActivity.class);
        fillOilForm(form);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 1; i <= 4; i++) {
            form.onActivityResult(11, Activity.RESULT_OK, null);
            final int n = i;
            waitFor(() -> server.store.table("images").size() == n);
        }
        // The camera control is hidden once four receipts are attached.
        waitFor(() -> form.findViewById(R.id.camera).getVisibility() == View.GONE);
        form.findViewById(R.id.oil_submit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        waitFor(() -> server.store.table("oilapplies").size() == 4);
        Map<String, String> row = server.store.table("oilapplies").get(3);
        assertEquals("1", row.get("budan"));
        assertEquals("4", row.get("status"));
        // beizhu holds four parts joined by "|".
        assertEquals(4, row.get("beizhu").split("\\|").length);
        assertEquals("7", server.store.where("oilapplylogs", "apply_id", row.get("id")).get(0).get("status"));
    }

    @Test
    public void aCancelledPhotoIsNotUploaded() throws InterruptedException {
        open();
        waitFor(() -> AppConfig.getInstance().getServerUrl() != null);
        screen.findViewById(R.id.tv_budan).performClick();
        OilBuDanActivity form = next(screen, OilBuDanActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        form.onActivityResult(11, Activity.RESULT_OK, null);
        waitFor(() -> server.store.table("images").size() == 1);
        form.onActivityResult(11, Activity.RESULT_CANCELED, null);
        // There is no event to wait for, so background work gets about 25 × 20 ms = 500 ms of
        // looper runs before the count is read.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(1, server.store.table("images").size());
    }

    @Test
    public void aCancelledPhotoOnTheApplyTabIsNotUploaded() throws InterruptedException {
        open();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No photo came before this cancel, so the count must stay 0.
        fragment(screen.getSupportFragmentManager(), ApplyOilFragment.class).onActivityResult(11, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(0, server.store.table("images").size());
    }

    @Test
    public void leavingAnOrderBeforeItsLogArrivesDoesNotCrash() throws InterruptedException {
        signIn("zhaoliu", "123456");
        OilMessageBean bean = new OilMessageBean();
        bean.setId("851");
        bean.setFuel_type("0");
        bean.setTrade_type("1");
        bean.setStatus("4");
        bean.setCar_pic("car.jpg");
        Bundle bundle = new Bundle();
        bundle.putSerializable("oilMessageBean", bean);
        // Only created, never started or resumed.
        ActivityController<OilOrderDetailsActivity> detail = Robolectric.buildActivity(OilOrderDetailsActivity.class,
                new Intent().putExtra("oilMessageBean", bundle)).create();
        // Leaves and destroys the screen at once. The test passes if nothing throws while the loop
        // below runs the main looper.
        detail.get().onBackPressed();
        detail.destroy();
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void messagesPageFilterAndShowTheTimeline() {
        // Twelve rows; fuel_time days cycle 1 to 9 through i % 9 + 1, so i = 9 gives day 1 again.
        for (int i = 0; i < 12; i++) {
            Map<String, String> a = new LinkedHashMap<String, String>();
            a.put("sn", "YY" + i);
            a.put("companyname", "中国石化");
            a.put("fuel_time", "2026-11-0" + (i % 9 + 1) + " 10:00");
            a.put("fuel_type", "0");
            a.put("trade_type", "1");
            a.put("car_no", "皖A12345");
            a.put("prefee", "100.00");
            a.put("status", "0");
            // Added at index 0, so these rows come before the existing ones.
            server.store.table("oilapplies").add(0, a);
            a.put("id", server.store.newId());
        }
        open();
        screen.findViewById(R.id.rb_oilmessage).performClick();
        idle();
        ListView all = (ListView) fragment(screen.getSupportFragmentManager(), OilMessageAllFragment.class).getView().findViewById(R.id.oil_elv_check);
        // The first page has 11 adapter items, and one load more makes 16.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 11);
        fragment(screen.getSupportFragmentManager(), OilMessageAllFragment.class).onLoadMore();
        waitFor(() -> all.getAdapter().getCount() == 16);

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        View finished = fragment(screen.getSupportFragmentManager(), OilMessageFinishiedFragment.class).getView();
        finished.findViewById(R.id.month).performClick();
        idle();
        clickItem(listIn(latestPopup().getContentView()), 0);
        String month = ((TextView) finished.findViewById(R.id.month)).getText().toString();
        // Option 1 filters to trade_type "1", which the wait below checks together with the
        // cash-sum label.
        pickInPopup(finished.findViewById(R.id.money_classify), 1);
        TextView sumKind = (TextView) finished.findViewById(R.id.money_sum_classify);
        ListView list = (ListView) finished.findViewById(R.id.oil_elv_check);
        waitFor(() -> {
            // Index 0 is skipped, as in the checks below.
            for (int i = 1; i < list.getAdapter().getCount(); i++) {
                if (!"1".equals(((OilMessageBean) list.getAdapter().getItem(i)).getTrade_type())) {
                    return false;
                }
            }
            return screen.getString(R.string.cash_sum).equals(sumKind.getText().toString());
        });
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            OilMessageBean bean = (OilMessageBean) list.getAdapter().getItem(i);
            assertTrue(bean.getFuel_time().startsWith(month));
            assertEquals("1", bean.getTrade_type());
            sum = sum.add(new BigDecimal(bean.getPrefee()));
        }
        // The shown prefees are summed with two decimals and must match money_sum; three rows of
        // 100.00 would give 300.00.
        assertEquals(sum.setScale(2).toPlainString(), ((TextView) finished.findViewById(R.id.money_sum)).getText().toString());

        // Clicks a fresh view made for item 3 of the all tab.
        all.getAdapter().getView(3, null, all).performClick();
        OilOrderDetailsActivity detail = next(screen, OilOrderDetailsActivity.class);
        waitFor(() -> detail.findViewById(R.id.finish).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.waite_check).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.checked).getVisibility());
        assertEquals("2026-12-01 09:40:00", ((TextView) detail.findViewById(R.id.poi_time_end)).getText().toString());
    }

    @Test
    public void nearbyStationsComeFromThePlaceTable() {
        open();
        screen.findViewById(R.id.rb_nearbyoil).performClick();
        idle();
        ListView list = (ListView) screen.findViewById(R.id.oil_list);
        // Four adapter items; the loop below skips item 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        for (int i = 1; i < 4; i++) {
            assertTrue(((PoiInfo) list.getAdapter().getItem(i)).name.contains("加油站"));
        }
        assertEquals("中石油加油站(南二环站)", ((PoiInfo) list.getAdapter().getItem(1)).name);
    }

    @Test
    public void aNearbySearchThatFindsNothingEmptiesTheShownList() {
        open();
        screen.findViewById(R.id.rb_nearbyoil).performClick();
        idle();
        ListView list = (ListView) screen.findViewById(R.id.oil_list);
        // Also waits for four child views, so the later drop to one is seen in the laid-out list
        // and not only in the adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
        // the driver has moved far from any station; the next fix refreshes the search there
        System.setProperty("baidu.location.lat", "30.0");
        System.setProperty("baidu.location.lng", "90.0");
        try {
            fragment(screen.getSupportFragmentManager(), NearByOilFragment.class).onRefresh();
            idle();
            // Advances the main looper's clock by a second, so delayed work posted by the refresh
            // runs.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> list.getAdapter().getCount() == 1);
            waitFor(() -> list.getChildCount() == 1);
        } finally {
            // Cleared in finally, so a failed wait does not leave the moved location for later
            // tests.
            System.clearProperty("baidu.location.lat");
            System.clearProperty("baidu.location.lng");
        }
    }

    /** Rows the finished tab shows (its header left out), once the count is reached. */
    private static void waitForRows(ListView list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
    }

    @Test
    public void filtersAfterAPullUpStartTheFinishedListAfresh() {
        // Twelve finished cash rows, days 10 to 21.
        for (int i = 0; i < 12; i++) {
            Map<String, String> a = new LinkedHashMap<String, String>();
            a.put("sn", "YX" + i);
            a.put("companyname", "中国石化");
            a.put("fuel_time", "2026-11-" + (10 + i) + " 10:00");
            a.put("trade_type", "1");
            a.put("prefee", "100.00");
            a.put("status", "4");
            server.store.insert("oilapplies", a);
        }
        open();
        screen.findViewById(R.id.rb_oilmessage).performClick();
        idle();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        OilMessageFinishiedFragment tab = fragment(screen.getSupportFragmentManager(), OilMessageFinishiedFragment.class);
        View finished = tab.getView();
        ListView list = (ListView) finished.findViewById(R.id.oil_elv_check);
        waitForRows(list, 10);
        tab.onLoadMore();
        // One load more adds four rows: 10 becomes 14.
        waitForRows(list, 14);

        // 油卡: only the one card row of the seed, with its own sum
        pickInPopup(finished.findViewById(R.id.money_classify), 0);
        waitForRows(list, 1);
        assertEquals("0", ((OilMessageBean) list.getAdapter().getItem(1)).getTrade_type());
        assertEquals("500.00", ((TextView) finished.findViewById(R.id.money_sum)).getText().toString());

        // 现金, pulled up to all 13 cash rows, then the month of the seeded cash row
        pickInPopup(finished.findViewById(R.id.money_classify), 1);
        // Changing the filter restarts paging, so the list shows 10 rows again.
        waitForRows(list, 10);
        tab.onLoadMore();
        waitForRows(list, 13);
        finished.findViewById(R.id.month).performClick();
        idle();
        clickItem(listIn(latestPopup().getContentView()), 0);
        // The first month option selects the month of the one cash row matched below.
        assertEquals("2026-12", ((TextView) finished.findViewById(R.id.month)).getText().toString());
        waitForRows(list, 1);
        assertEquals("YY20261201851", ((OilMessageBean) list.getAdapter().getItem(1)).getSn());
    }
}
