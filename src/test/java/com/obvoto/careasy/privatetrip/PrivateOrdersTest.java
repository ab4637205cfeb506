/*
 * Checks the private orders screen, whose pager holds three state tabs, each fragment loading its
 * own list from the server. From the rows it opens an order's position map, its detail and status
 * log with the total fee, its track and its fee items, waiting each time for the loaded views or
 * map overlays. A second test signs in as a user with no private orders and checks that the first
 * tab shows its empty view with the spinner stopped.
 */
package com.obvoto.careasy.privatetrip;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.orderstatus.privateorders.PrivateOrderActivity;
import com.obvoto.careasy.activity.privateapplycar.LocationActivity;
import com.obvoto.careasy.activity.privateapplycar.OrderDetailsActivity;
import com.obvoto.careasy.activity.privateapplycar.PayFeeDetailsActivity;
import com.obvoto.careasy.activity.privateapplycar.TracePrivateActivity;
import com.obvoto.careasy.fragment.orderstatus.privateapplycar.CarUseRecordPrivateCompleteFragment;
import com.obvoto.careasy.fragment.orderstatus.privateapplycar.CarUseRecordPrivatePaiCarFragment;
import com.obvoto.careasy.fragment.orderstatus.privateapplycar.CarUseRecordPrivateServiceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The private orders by state, an order's detail and log, the car's position, the track and the fees. */
public class PrivateOrdersTest extends PrivateTestBase {

    /**
     * Switches the pager to the given tab without animation and idles so the fragment's view
     * exists. It then returns that fragment's list, which has the same id, elv_check, on each tab.
     */
    private static ListView list(PrivateOrderActivity screen, int tab, Class<? extends android.support.v4.app.Fragment> cls) {
        find(screen.getWindow().getDecorView(), ViewPager.class).setCurrentItem(tab, false);
        idle();
        return (ListView) fragment(screen, cls).getView().findViewById(R.id.elv_check);
    }

    @Test
    public void ordersByStateWithDetailPositionAndFees() {
        PrivateOrderActivity screen = Robolectric.buildActivity(PrivateOrderActivity.class).setup().get();
        ListView dispatched = list(screen, 0, CarUseRecordPrivatePaiCarFragment.class);
        waitFor(() -> rows(dispatched) == 1);
        // The first tab holds dispatched orders; one is expected, with sn SW801.
        assertEquals("SW801", ((TextView) row(dispatched, 0).findViewById(R.id.sn)).getText().toString());

        ListView serving = list(screen, 1, CarUseRecordPrivateServiceFragment.class);
        waitFor(() -> rows(serving) == 1);
        row(serving, 0).findViewById(R.id.btn_location).performClick();
        LocationActivity location = next(screen, LocationActivity.class);
        MapView positions = (MapView) location.findViewById(R.id.locationAndTraceMapView);
        // One overlay is expected on the position map for the order in service.
        waitFor(() -> positions.getMap().getOverlays().size() == 1);

        ListView done = list(screen, 2, CarUseRecordPrivateCompleteFragment.class);
        waitFor(() -> rows(done) == 1);
        row(done, 0).findViewById(R.id.btn_detail).performClick();
        OrderDetailsActivity detail = next(screen, OrderDetailsActivity.class);
        ListView log = (ListView) detail.findViewById(R.id.status_details);
        // Three log rows are expected for the completed order; its total fee is shown with a yuan
        // sign and two decimals.
        waitFor(() -> rows(log) == 3);
        assertEquals("¥68.50", ((TextView) detail.findViewById(R.id.totalfee)).getText().toString());

        row(done, 0).findViewById(R.id.btn_trace).performClick();
        TracePrivateActivity trace = next(screen, TracePrivateActivity.class);
        MapView track = (MapView) trace.findViewById(R.id.trace_mapview);
        // The track map is expected to settle at three overlays.
        waitFor(() -> track.getMap().getOverlays().size() == 3);

        row(done, 0).findViewById(R.id.btn_pay).performClick();
        PayFeeDetailsActivity fees = next(screen, PayFeeDetailsActivity.class);
        ListView items = (ListView) fees.findViewById(R.id.listview);
        waitFor(() -> rows(items) == 1);
        // The fee screen is opened from the same completed row, so it shows that order's sn.
        assertEquals("SW803", ((TextView) fees.findViewById(R.id.sn)).getText().toString());
    }

    @Test
    public void aStateWithoutOrdersShowsTheEmptyViewAndStopsTheSpinner() {
        // 李四 has no private orders
        signIn("lisi", "123456");
        PrivateOrderActivity screen = Robolectric.buildActivity(PrivateOrderActivity.class).setup().get();
        // Used here only to switch to the first tab; the returned list is not needed because the
        // test checks the page's empty view instead.
        list(screen, 0, CarUseRecordPrivatePaiCarFragment.class);
        View page = fragment(screen, CarUseRecordPrivatePaiCarFragment.class).getView();
        waitFor(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // Here the spinner is a SwipeRefreshLayout, unlike the RefreshLayout on the deposit and
        // task pages.
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipe_check_container)).isRefreshing());
    }
}
