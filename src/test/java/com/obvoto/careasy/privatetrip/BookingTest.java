/*
 * Books a dedicated car from the private-trip home: MainPrivateTravelFragment is hosted in a plain
 * FragmentActivity, and the third service in its grid opens the booking screen. bookSedan()
 * chooses the first car type, a time by broadcast and a pick-up place from search, passing each
 * result back with receiveResult, then confirms the order in its dialog. The server stores the
 * order and dispatches a free car of that type, or refuses when none is free. A last test brings
 * the home fragment back from the back stack and counts its banners.
 */
package com.obvoto.careasy.privatetrip;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.privateapplycar.NewSearchLocationActivity;
import com.obvoto.careasy.activity.privateapplycar.NewSelectCarTypeActivity;
import com.obvoto.careasy.activity.privateapplycar.ZhuancheReceptionActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.privateapplycar.MainPrivateTravelFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** From the private-trip home, booking a dedicated car: car type from the server's list, time, places; the server stores and dispatches it. */
public class BookingTest extends PrivateTestBase {

    /** From the home screen: a sedan, a time and the pick-up place chosen on their screens, then the order confirmed. */
    private static ZhuancheReceptionActivity bookSedan() {
        // A plain host is enough because the home fragment starts the booking screen itself.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainPrivateTravelFragment()).commitNow();
        GridView services = (GridView) home.findViewById(R.id.grid_view1);
        // Position 2 of the services grid opens the dedicated-car booking.
        services.performItemClick(null, 2, 2);
        ZhuancheReceptionActivity booking = next(home, ZhuancheReceptionActivity.class);
        ShadowActivity shadow = Shadows.shadowOf(booking);

        booking.findViewById(R.id.selectcartype).performClick();
        // The request intent is kept so the type screen's result can be delivered as the answer to
        // it.
        Intent typeIntent = shadow.peekNextStartedActivityForResult().intent;
        NewSelectCarTypeActivity types = next(booking, NewSelectCarTypeActivity.class);
        ListView list = (ListView) types.findViewById(R.id.list);
        waitFor(() -> rows(list) == 3);
        ViewGroup sedan = (ViewGroup) row(list, 0);
        // The row's last child selects the type; row 0 is the sedan.
        sedan.getChildAt(sedan.getChildCount() - 1).performClick();
        types.findViewById(R.id.submit).performClick();
        shadow.receiveResult(typeIntent, Shadows.shadowOf(types).getResultCode(), Shadows.shadowOf(types).getResultIntent());

        // The time arrives by the broadcast the date picker sends.
        booking.sendBroadcast(new Intent("com.zkml.careasydriverapp.dateselectaction").putExtra("date", "2026-12-21 09:30"));
        booking.findViewById(R.id.up_location).performClick();
        Intent place = shadow.peekNextStartedActivityForResult().intent;
        NewSearchLocationActivity search = next(booking, NewSearchLocationActivity.class);
        ((EditText) search.findViewById(R.id.editView)).setText("合肥市人民政府");
        ListView found = (ListView) search.findViewById(R.id.searchListView);
        // Search results load asynchronously, so the list is awaited before its first hit is
        // picked.
        waitFor(() -> found.getAdapter().getCount() > 0);
        found.performItemClick(null, 0, 0);
        shadow.receiveResult(place, Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());
        idle();

        booking.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Submitting opens a confirmation dialog, and only its button sends the order.
        confirm.findViewById(R.id.submit_dialog).performClick();
        return booking;
    }

    @Test
    public void aDedicatedCarIsBookedAndDispatched() {
        ZhuancheReceptionActivity booking = bookSedan();
        waitFor(booking::isFinishing);

        // Index 1, because the store already holds one order of this use type, as the single order
        // counted in noFreeCarOfTheTypeMeansNoOrder shows.
        Map<String, String> order = server.store.where("private_orders", "usetype", "专车接待").get(1);
        assertEquals("合肥市人民政府", order.get("uplocation"));
        assertEquals("2026-12-21 09:30", order.get("startusetime"));
        // Status 3 together with a car number shows the order was dispatched as soon as it was
        // stored.
        assertEquals("3", order.get("status"));
        assertEquals("皖A12345", order.get("carnos"));
    }

    @Test
    public void noFreeCarOfTheTypeMeansNoOrder() {
        // Every car of type 1, the sedan's type, is marked out, so none is free for the booking.
        for (Map<String, String> car : server.store.where("cars", "cartypeid", "1")) {
            car.put("status", "out");
        }
        ZhuancheReceptionActivity booking = bookSedan();
        waitFor(() -> "轿车暂无空闲车辆".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Only the order that was already there remains, so nothing was stored.
        assertEquals(1, server.store.where("private_orders", "usetype", "专车接待").size());
        // The booking screen stays open so the user can choose again.
        assertEquals(false, booking.isFinishing());
    }

    @Test
    public void theHomeShowsEachBannerOnceAfterComingBack() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainPrivateTravelFragment home = new MainPrivateTravelFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Replacing the home fragment and popping it back recreates its view.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().popBackStackImmediate();
        ViewGroup banners = (ViewGroup) home.getView().findViewById(R.id.slider);
        // One slide per banner URL: coming back must not add the banners a second time.
        assertEquals(ApiConstants.BANNER_IMAGE_URLS.length, banners.getChildCount());
    }
}
