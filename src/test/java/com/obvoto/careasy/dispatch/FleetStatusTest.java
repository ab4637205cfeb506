/*
 * Tests the dispatcher's car status and driver status screens, each showing tab fragments with
 * lists loaded from the test server. A test seeds cars, drivers or dispatch rows, signs in as a
 * dispatcher, and waits for the fragment and its view. Some tests mark the fragment visible with
 * setUserVisibleHint, and each waits until the list has the expected rows. In rows and row, index
 * 0 is the first data row after the header, while performItemClick position 0 is the header
 * itself.
 */
package com.obvoto.careasy.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.PublicCarCarStatusActivity;
import com.obvoto.careasy.activity.PublicCarDriverStatusActivity;
import com.obvoto.careasy.fragment.carstatus.CarFreeSatutsFragment;
import com.obvoto.careasy.fragment.carstatus.CarOutSatutsFragment;
import com.obvoto.careasy.fragment.driverstatus.DriverFreeSatutsFragment;
import com.obvoto.careasy.fragment.driverstatus.DriverWaitSatutsFragment;
import com.obvoto.careasy.fragment.driverstatus.DriverWorkSatutsFragment;
import com.obvoto.careasy.view.RefreshLayout;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FleetStatusTest extends DispatchTestBase {

    /**
     * One seeded car is marked out with a dispatch row naming its driver. The out list must show
     * it with the driver's name, and the free list only the other car.
     */
    @Test
    public void carSentOutIsListedAsOutWithItsDriverAndTheOtherAsFree() {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", apply("waitjiaoche").get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        p.put("drivername", "赵六");
        server.store.insert("paiches", p);
        // The test relies on find returning the stored row itself, so this put changes the car's
        // status as the server reports it.
        server.store.find("cars", "id", "201").put("status", "out");
        signIn("wangwu", "123456");
        PublicCarCarStatusActivity screen = Robolectric.buildActivity(PublicCarCarStatusActivity.class,
                new Intent().putExtra("titlename", "车辆状态")).setup().get();

        waitFor(() -> fragment(screen, CarOutSatutsFragment.class) != null && fragment(screen, CarOutSatutsFragment.class).getView() != null);
        ListView out = (ListView) fragment(screen, CarOutSatutsFragment.class).getView().findViewById(R.id.lv_common);
        // The fragment is marked visible so that it loads its list; the next wait polls until
        // exactly one data row exists.
        fragment(screen, CarOutSatutsFragment.class).setUserVisibleHint(true);
        waitFor(() -> rows(out) == 1);
        assertEquals("皖A12345", ((TextView) row(out, 0).findViewById(R.id.tv_car_no)).getText().toString());
        assertEquals("赵六", ((TextView) row(out, 0).findViewById(R.id.tv_driver_content)).getText().toString());

        waitFor(() -> fragment(screen, CarFreeSatutsFragment.class) != null && fragment(screen, CarFreeSatutsFragment.class).getView() != null);
        ListView free = (ListView) fragment(screen, CarFreeSatutsFragment.class).getView().findViewById(R.id.lv_common);
        fragment(screen, CarFreeSatutsFragment.class).setUserVisibleHint(true);
        waitFor(() -> rows(free) == 1);
        assertEquals("皖A23456", ((TextView) row(free, 0).findViewById(R.id.tv_car_no)).getText().toString());
    }

    /**
     * No setUserVisibleHint call is made here, so the out list must load by itself when the screen
     * opens.
     */
    @Test
    public void theCarsOutAreListedAsSoonAsTheScreenOpens() {
        server.store.find("cars", "id", "201").put("status", "out");
        signIn("wangwu", "123456");
        PublicCarCarStatusActivity screen = Robolectric.buildActivity(PublicCarCarStatusActivity.class,
                new Intent().putExtra("titlename", "车辆状态")).setup().get();
        waitFor(() -> fragment(screen, CarOutSatutsFragment.class) != null && fragment(screen, CarOutSatutsFragment.class).getView() != null);
        ListView out = (ListView) fragment(screen, CarOutSatutsFragment.class).getView().findViewById(R.id.lv_common);
        waitFor(() -> rows(out) == 1);
    }

    @Test
    public void tappingTheHeaderOfTheCarListsOpensNothing() {
        signIn("wangwu", "123456");
        PublicCarCarStatusActivity screen = Robolectric.buildActivity(PublicCarCarStatusActivity.class,
                new Intent().putExtra("titlename", "车辆状态")).setup().get();
        waitFor(() -> fragment(screen, CarFreeSatutsFragment.class) != null && fragment(screen, CarFreeSatutsFragment.class).getView() != null);
        // Drains the activities started while opening, so the final null check sees only what the
        // header taps start.
        while (Shadows.shadowOf(screen).getNextStartedActivity() != null) {
        }
        ((ListView) fragment(screen, CarOutSatutsFragment.class).getView().findViewById(R.id.lv_common)).performItemClick(null, 0, 0);
        ((ListView) fragment(screen, CarFreeSatutsFragment.class).getView().findViewById(R.id.lv_common)).performItemClick(null, 0, 0);
        // Both taps hit position 0, the header view of each list, so neither may open a detail
        // screen.
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    /**
     * A driver with status 1 and a dispatch row with isrun 0 is listed as working. Tapping him
     * opens a tasks dialog titled with his name, whose call button dials the number stored for
     * him.
     */
    @Test
    public void aWorkingDriversTasksShowHisNameAndNumber() {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", apply("waitjiaoche").get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        p.put("drivername", "赵六");
        p.put("isrun", "0");
        server.store.insert("paiches", p);
        server.store.find("drivers", "id", "104").put("status", "1");
        signIn("wangwu", "123456");
        PublicCarDriverStatusActivity screen = Robolectric.buildActivity(PublicCarDriverStatusActivity.class,
                new Intent().putExtra("titlename", "司机状态")).setup().get();

        waitFor(() -> fragment(screen, DriverWorkSatutsFragment.class) != null && fragment(screen, DriverWorkSatutsFragment.class).getView() != null);
        ListView working = (ListView) fragment(screen, DriverWorkSatutsFragment.class).getView().findViewById(R.id.lv_common);
        fragment(screen, DriverWorkSatutsFragment.class).setUserVisibleHint(true);
        waitFor(() -> rows(working) == 1);
        // the first tap already asks for the driver's tasks
        working.performItemClick(null, 1, 0);
        // The tasks dialog is recognised by its driverlistView, because a different dialog could
        // also be the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.driverlistView) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("司机赵六当前任务状态", Shadows.shadowOf(dialog).getTitle().toString());
        ListView tasks = (ListView) dialog.findViewById(R.id.driverlistView);
        row(tasks, 0).findViewById(R.id.callphone).performClick();
        assertEquals("tel:13800000004", Shadows.shadowOf(screen).getNextStartedActivity().getData().toString());
    }

    /**
     * Tapping position 0, the header, in the working and waiting lists must open no tasks dialog;
     * settle gives any request started by the taps time to finish first.
     */
    @Test
    public void tappingTheHeaderOfTheDriverListsOpensNothing() {
        signIn("wangwu", "123456");
        PublicCarDriverStatusActivity screen = Robolectric.buildActivity(PublicCarDriverStatusActivity.class,
                new Intent().putExtra("titlename", "司机状态")).setup().get();
        waitFor(() -> fragment(screen, DriverWaitSatutsFragment.class) != null && fragment(screen, DriverWaitSatutsFragment.class).getView() != null);
        ((ListView) fragment(screen, DriverWorkSatutsFragment.class).getView().findViewById(R.id.lv_common)).performItemClick(null, 0, 0);
        ((ListView) fragment(screen, DriverWaitSatutsFragment.class).getView().findViewById(R.id.lv_common)).performItemClick(null, 0, 0);
        settle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Either there was no dialog at all, or the latest one is not the tasks dialog.
        assertTrue(latest == null || latest.findViewById(R.id.driverlistView) == null);
    }

    /**
     * With the connectivity service reporting no active network, a pull-to-refresh and then the
     * retry button must each leave the refresh indicator off.
     */
    @Test
    public void withoutANetworkPullAndRetryLeaveNoSpinnerRunning() {
        signIn("wangwu", "123456");
        PublicCarDriverStatusActivity screen = Robolectric.buildActivity(PublicCarDriverStatusActivity.class,
                new Intent().putExtra("titlename", "司机状态")).setup().get();
        waitFor(() -> fragment(screen, DriverFreeSatutsFragment.class) != null && fragment(screen, DriverFreeSatutsFragment.class).getView() != null);
        DriverFreeSatutsFragment free = fragment(screen, DriverFreeSatutsFragment.class);
        // Waiting for rows first makes sure the initial load is done before the network is taken
        // away.
        waitFor(() -> rows((ListView) free.getView().findViewById(R.id.lv_common)) > 0);
        RefreshLayout refresh = (RefreshLayout) free.getView().findViewById(R.id.refresh_common);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here and restored in finally, so later tests run online even
        // when an assertion fails.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        try {
            free.onRefresh();
            idle();
            // The view linearLayout3 must become visible once the refresh finds no network.
            assertEquals(View.VISIBLE, free.getView().findViewById(R.id.linearLayout3).getVisibility());
            assertFalse(refresh.isRefreshing());
            // The retry button tries again while still offline and must also leave the indicator
            // off.
            free.getView().findViewById(R.id.loadagainnet).performClick();
            idle();
            assertFalse(refresh.isRefreshing());
        } finally {
            Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    /**
     * The call icon in the first free driver's row must start an activity whose data is the tel:
     * URI of that driver's number.
     */
    @Test
    public void theCallIconOfAFreeDriverOpensTheDialerWithHisNumber() {
        signIn("wangwu", "123456");
        PublicCarDriverStatusActivity screen = Robolectric.buildActivity(PublicCarDriverStatusActivity.class,
                new Intent().putExtra("titlename", "司机状态")).setup().get();
        waitFor(() -> fragment(screen, DriverFreeSatutsFragment.class) != null && fragment(screen, DriverFreeSatutsFragment.class).getView() != null);
        ListView free = (ListView) fragment(screen, DriverFreeSatutsFragment.class).getView().findViewById(R.id.lv_common);
        fragment(screen, DriverFreeSatutsFragment.class).setUserVisibleHint(true);
        waitFor(() -> rows(free) > 0);
        row(free, 0).findViewById(R.id.iv_call).performClick();
        assertEquals("tel:13800000004", Shadows.shadowOf(screen).getNextStartedActivity().getData().toString());
    }
}
