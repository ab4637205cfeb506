/*
 * Robolectric tests of the order lists of the refuelling screen, which opens on its order tab with
 * showType 3. openFinishedTab waits for the all-orders list to show its four rows, then moves the
 * pager to the finished page and waits for its two rows; the screen field it sets is read by list
 * and finishView. The tests filter and search the finished list and check the fee total against
 * the rows shown, open a finished order's detail, and page through a longer list after a load
 * attempt made offline. Load-more is triggered by calling the refresh layout's load listener
 * through reflection.
 */
package com.obvoto.careasy.refuel;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.refueling.main.activity.GovRefuelingMainActivity;
import com.obvoto.careasy.refueling.main.activity.RefuelingOrderDetailActivity;
import com.obvoto.careasy.refueling.main.bean.RefuelingMyOrderBean;
import com.obvoto.careasy.refueling.main.fragment.order.AllOrderFragment;
import com.obvoto.careasy.refueling.main.fragment.order.FinishOrderFragment;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RefuelingOrderTest extends RefuelTestBase {

    private GovRefuelingMainActivity screen;

    /**
     * Finds the fragment of the given class in the main screen and returns its list, so that
     * fragment's view must already exist.
     */
    private ListView list(Class<? extends android.support.v4.app.Fragment> cls) {
        return (ListView) fragment(screen.getSupportFragmentManager(), cls).getView().findViewById(R.id.list_lv);
    }

    private View finishView() {
        return fragment(screen.getSupportFragmentManager(), FinishOrderFragment.class).getView();
    }

    private void openFinishedTab() {
        signIn("zhaoliu", "123456");
        screen = Robolectric.buildActivity(GovRefuelingMainActivity.class, new Intent().putExtra("showType", 3)).setup().get();
        ListView all = list(AllOrderFragment.class);
        // The all-orders page loads first, and waiting for its four rows lets that load finish
        // before the pager moves.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 4);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(3);
        idle();
        ListView finished = list(FinishOrderFragment.class);
        waitFor(() -> finished.getAdapter() != null && finished.getAdapter().getCount() == 2);
    }

    /** The fee total shown equals the sum of the fees of the rows listed. */
    private void assertTotalOfRows() {
        ListAdapter rows = list(FinishOrderFragment.class).getAdapter();
        // Each row's fee is a decimal string, for example 298.50, and the fees are summed as a
        // double.
        double sum = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            sum += Double.parseDouble(((RefuelingMyOrderBean) rows.getItem(i)).getOilFee());
        }
        assertEquals(View.VISIBLE, finishView().findViewById(R.id.oil_all_fee_ll).getVisibility());
        // Locale.US keeps the decimal point whatever the default locale is, so fees of 298.50 and
        // 101.50 would give ¥400.00.
        assertEquals(String.format(Locale.US, "¥%.2f", sum), ((TextView) finishView().findViewById(R.id.oil_all_fee)).getText().toString());
    }

    @Test
    public void finishedOrdersFilterSearchAndTotal() {
        openFinishedTab();
        // With no time filter chosen, the total bar stays hidden.
        assertEquals(View.GONE, finishView().findViewById(R.id.oil_all_fee_ll).getVisibility());
        // Picking entry 3 of the time popup sets a time range, and after that the total bar shows.
        pickInPopup(finishView().findViewById(R.id.order_time_ll), 3);
        ListView finished = list(FinishOrderFragment.class);
        waitFor(() -> finishView().findViewById(R.id.oil_all_fee_ll).getVisibility() == View.VISIBLE);
        assertTotalOfRows();

        // Entry 1 of the payment-way popup narrows the list to at most one row, each with the fee
        // 298.50.
        pickInPopup(finishView().findViewById(R.id.oil_way_ll), 1);
        waitFor(() -> finished.getAdapter().getCount() <= 1);
        for (int i = 0; i < finished.getAdapter().getCount(); i++) {
            assertEquals("298.50", ((RefuelingMyOrderBean) finished.getAdapter().getItem(i)).getOilFee());
        }
        assertTotalOfRows();
        // Entry 0 clears the payment filter and brings back more than one row.
        pickInPopup(finishView().findViewById(R.id.oil_way_ll), 0);
        waitFor(() -> finished.getAdapter().getCount() > 1);

        ((TextView) finishView().findViewById(R.id.query_Complete_tv)).setText("皖A23456");
        // The search keeps only rows whose car number matches the typed text.
        finishView().findViewById(R.id.search_tv).performClick();
        waitFor(() -> finished.getAdapter().getCount() <= 1);
        for (int i = 0; i < finished.getAdapter().getCount(); i++) {
            assertEquals("皖A23456", ((RefuelingMyOrderBean) finished.getAdapter().getItem(i)).getCarNo());
        }
        assertTotalOfRows();
    }

    @Test
    public void finishedOrderDetailShowsPaymentAndSteps() {
        openFinishedTab();
        ListView finished = list(FinishOrderFragment.class);
        // Row 1 of the finished list is the order whose detail shows 298.50 paid in cash.
        finished.getAdapter().getView(1, null, finished).performClick();
        RefuelingOrderDetailActivity detail = next(screen, RefuelingOrderDetailActivity.class);
        ListView steps = (ListView) detail.findViewById(R.id.process_lv);
        waitFor(() -> steps.getAdapter() != null);
        // Three process steps are listed for this finished order.
        assertEquals(3, steps.getAdapter().getCount());
        assertEquals("实付金额：298.50元", ((TextView) detail.findViewById(R.id.actual_money_tv)).getText().toString());
        assertEquals("实际支付方式：现金", ((TextView) detail.findViewById(R.id.actual_pay_way_tv)).getText().toString());
        assertTrue(detail.findViewById(R.id.order_status_finish).getVisibility() == View.VISIBLE);
        // A finished order shows no approve or send-back bar.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
    }

    /** What the list does when scrolled to its end: the load-more listener of its refresh layout. */
    private static void loadMore(ListView list) throws ReflectiveOperationException {
        RefreshLayout layout = (RefreshLayout) list.getParent();
        // loadListener is private in RefreshLayout, so it is read through reflection and its
        // onLoad is called directly.
        Field listener = RefreshLayout.class.getDeclaredField("loadListener");
        listener.setAccessible(true);
        ((RefreshLayout.OnLoadListener) listener.get(layout)).onLoad();
        idle();
    }

    @Test
    public void loadMoreAfterAnOfflineTryShowsEveryRowOnce() throws ReflectiveOperationException {
        signIn("zhaoliu", "123456");
        // 21 more applications through the endpoint the apply form calls: 25 orders, three pages
        for (int i = 0; i < 21; i++) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("carNo", "皖A12345");
            params.put("oilOrganId", "");
            params.put("applyOilTime", "2026-12-01 09:00");
            params.put("applyReason", "DAILY");
            params.put("applyOilType", "G95");
            // Each application gets its own mileage, from 13000 to 13020.
            params.put("currentWatch", "" + (13000 + i));
            assertEquals("success", HttpClientUtils.commPostReqToServer(ApiConstants.REFUELING_APPLY_SUBMIT_URL,
                    params, RuntimeEnvironment.getApplication()).get("result"));
        }
        screen = Robolectric.buildActivity(GovRefuelingMainActivity.class, new Intent().putExtra("showType", 3)).setup().get();
        ListView all = list(AllOrderFragment.class);
        // The first page holds ten rows, so the loads should give 10, then 20, then 25.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 10);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline try.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the load-more attempt made here must leave the list at ten rows.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        loadMore(all);
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals(10, all.getAdapter().getCount());

        // Two more loads must bring in pages two and three.
        loadMore(all);
        waitFor(() -> all.getAdapter().getCount() >= 20);
        loadMore(all);
        waitFor(() -> all.getAdapter().getCount() >= 25);
        // A set of ids counts distinct rows, so 25 rows with 25 ids means no page was skipped or
        // shown twice after the failed try.
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            ids.add(((RefuelingMyOrderBean) all.getAdapter().getItem(i)).getOilId());
        }
        assertEquals(25, all.getAdapter().getCount());
        assertEquals(25, ids.size());
    }
}
