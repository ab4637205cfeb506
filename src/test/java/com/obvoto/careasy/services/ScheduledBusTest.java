/*
 * Robolectric tests of the scheduled bus screens. They cover the user's saved bus list, the screen
 * for adding buses to it, the bus search by unit, the nearby bus list, the background service that
 * tracks one bus, and the bus location map. Saved buses live in MyScheduledBusDao, so tests read
 * it directly after the add screen confirms, and they reload the list by pausing and resuming its
 * controller. Lists fill from the test server, so each test waits for the expected row count
 * before it clicks, and row actions are reached through views built by the list adapter.
 */
package com.obvoto.careasy.services;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.NearByBusByMapActivity;
import com.obvoto.careasy.activity.schedulebus.AddScheduledBusActivity;
import com.obvoto.careasy.activity.schedulebus.BusDetailsLocationActivity;
import com.obvoto.careasy.activity.schedulebus.MyScheduledBusActivity;
import com.obvoto.careasy.activity.schedulebus.MyScheduledBusDetailsActivity;
import com.obvoto.careasy.bean.ScheduledBusModel;
import com.obvoto.careasy.dao.MyScheduledBusDao;
import com.obvoto.careasy.service.ScheduledBusService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScheduledBusTest extends AppTestBase {

    @Test
    public void addListOpenAndRemoveMyBuses() {
        // Signing in starts the main tab screen, which next returns.
        MainTabActivity main = next(signIn("zhangsan", "123456"), MainTabActivity.class);
        // The public transport tab holds the entry to my scheduled buses.
        main.findViewById(R.id.rb_gongjiaotongservice).performClick();
        idle();
        main.findViewById(R.id.carlocation).performClick();
        // The saved list is built from the intent the main screen started, through a controller so
        // it can later be paused and resumed.
        ActivityController<MyScheduledBusActivity> mine = Robolectric.buildActivity(MyScheduledBusActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup();
        MyScheduledBusActivity my = mine.get();
        // No buses are saved yet, so the empty message shows.
        assertEquals(View.VISIBLE, my.findViewById(R.id.empty_message_view).getVisibility());

        my.findViewById(R.id.addschbusbtn).performClick();
        AddScheduledBusActivity add = next(my, AddScheduledBusActivity.class);
        ListView buses = (ListView) add.findViewById(R.id.listView);
        waitFor(() -> buses.getAdapter() != null && buses.getAdapter().getCount() == 3);
        ListAdapter adapter = buses.getAdapter();
        // Rows 2 and 1 are ticked through checkboxes in views made by the adapter.
        adapter.getView(2, null, buses).findViewById(R.id.cb_select).performClick();
        adapter.getView(1, null, buses).findViewById(R.id.cb_select).performClick();
        idle();
        // The confirm label shows the number of ticked buses, here 2.
        assertEquals("确定(2)", ((TextView) add.findViewById(R.id.btn_confrim)).getText().toString());
        add.findViewById(R.id.btn_confrim).performClick();
        // Confirming stores the ticked buses, and a new DAO reads them back.
        assertEquals(2, new MyScheduledBusDao(add).getBusList().size());

        // Pause and resume reload the saved list, which now has two rows.
        mine.pause().resume();
        ListView list = (ListView) my.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 opens the details of its bus, with four stations.
        list.performItemClick(null, 0, 0);
        MyScheduledBusDetailsActivity details = next(my, MyScheduledBusDetailsActivity.class);
        ListView stations = (ListView) details.findViewById(R.id.listView);
        waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 4);
        assertEquals("皖A80001", ((TextView) details.findViewById(R.id.busno)).getText().toString());

        // The delete control in row 0 removes that bus from the DAO and from the shown list at
        // once.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_delete_scheduled_bus).performClick();
        assertEquals(1, new MyScheduledBusDao(my).getBusList().size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void unselectingEveryBusEmptiesMyList() {
        signIn("zhangsan", "123456");
        ActivityController<MyScheduledBusActivity> mine = Robolectric.buildActivity(MyScheduledBusActivity.class).setup();
        MyScheduledBusActivity my = mine.get();
        for (int pass = 0; pass < 2; pass++) {
            // the first pass selects the first bus, the second unselects it again
            my.findViewById(R.id.addschbusbtn).performClick();
            AddScheduledBusActivity add = next(my, AddScheduledBusActivity.class);
            ListView buses = (ListView) add.findViewById(R.id.listView);
            waitFor(() -> buses.getAdapter() != null && buses.getAdapter().getCount() == 3);
            buses.getAdapter().getView(0, null, buses).findViewById(R.id.cb_select).performClick();
            add.findViewById(R.id.btn_confrim).performClick();
            // The list is reloaded after each pass, so the next add screen starts from the saved
            // state.
            mine.pause().resume();
        }
        ListView list = (ListView) my.findViewById(R.id.listView);
        // An empty list may have no adapter at all, so both cases pass.
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, my.findViewById(R.id.empty_message_view).getVisibility());
    }

    @Test
    public void aSearchedBusOpensTheBusShown() {
        // The screen started by signing in is taken off the queue, so the next started activity
        // read below is the one the bus click starts.
        org.robolectric.Shadows.shadowOf(signIn("zhangsan", "123456")).getNextStartedActivity();
        AddScheduledBusActivity add = Robolectric.buildActivity(AddScheduledBusActivity.class).setup().get();
        ListView buses = (ListView) add.findViewById(R.id.listView);
        waitFor(() -> buses.getAdapter() != null && buses.getAdapter().getCount() == 3);
        ((EditText) add.findViewById(R.id.query)).setText("三孝口");
        waitFor(() -> buses.getAdapter().getCount() == 1);
        buses.performItemClick(null, 0, 0);
        // The bus click starts a screen that carries the plate in buscarno.
        assertEquals("皖A80002", org.robolectric.Shadows.shadowOf(add).getNextStartedActivity().getStringExtra("buscarno"));
    }

    @Test
    public void nearbyBusesAreTheOnesWithinFiveKilometres() {
        signIn("zhangsan", "123456");
        NearByBusByMapActivity screen = Robolectric.buildActivity(NearByBusByMapActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // Two buses are listed as nearby, and each row is a string that starts with its bus name.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith("1号班车"));
    }

    @Test
    public void busSearchListsTheUnitsLinesAndShowsOnesStations() {
        signIn("zhangsan", "123456");
        // organid picks the unit whose lines are listed.
        android.content.Intent intent = new android.content.Intent().putExtra("organid", "1");
        com.obvoto.careasy.activity.BusSearchActivity search = Robolectric.buildActivity(
                com.obvoto.careasy.activity.BusSearchActivity.class, intent).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        com.obvoto.careasy.activity.BusDetailsActivity details = next(search, com.obvoto.careasy.activity.BusDetailsActivity.class);
        ListView stations = (ListView) details.findViewById(R.id.listView);
        waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 4);
        assertEquals("皖A80001", ((TextView) details.findViewById(R.id.busno)).getText().toString());
    }

    @Test
    public void theBoundBusServiceReportsWhereItsBusIs() throws Exception {
        signIn("zhangsan", "123456");
        // as the host binds it: created, bound with the bus, then the listener set
        ServiceController<ScheduledBusService> controller = Robolectric.buildService(ScheduledBusService.class).create();
        ScheduledBusService.ScheduledBusBinder binder = (ScheduledBusService.ScheduledBusBinder) controller.get()
                .onBind(new android.content.Intent().putExtra("organid", "1").putExtra("buscarno", "皖A80002"));
        AtomicReference<ScheduledBusModel> seen = new AtomicReference<ScheduledBusModel>();
        // The listener keeps the last model the service reports.
        binder.getService().setListener(seen::set);
        try {
            waitFor(() -> seen.get() != null);
        } finally {
            controller.destroy();
        }
        // threadsEnd is asked whether the threads of the service have ended after destroy.
        assertTrue(threadsEnd(ScheduledBusService.class));
        assertEquals("皖A80002", seen.get().getCarno());
        // The stations come as one string joined by |.
        assertEquals("火车站|三孝口|四牌楼|市政府", seen.get().getStation());
    }

    @Test
    public void refreshingTheBusMapDrawsEachMarkerOnce() {
        signIn("zhangsan", "123456");
        android.content.Intent intent = new android.content.Intent().putExtra("organid", "1").putExtra("carNo", "皖A80001")
                .putExtra("myLat", "31.8206").putExtra("myLon", "117.2272");
        BusDetailsLocationActivity screen = Robolectric.buildActivity(BusDetailsLocationActivity.class, intent).setup().get();
        BaiduMap map = ((MapView) screen.findViewById(R.id.busCoverLayout)).getMap();
        // Two overlays are drawn on the first load.
        waitFor(() -> map.getOverlays().size() == 2);
        Overlay first = map.getOverlays().get(0);
        screen.getActionBar().getCustomView().findViewById(R.id.refresh_titlebtn).performClick();
        // The wait ends once the refresh has replaced the first overlay or added more.
        waitFor(() -> !map.getOverlays().contains(first) || map.getOverlays().size() > 2);
        // Still two overlays after the refresh, so the old markers were cleared rather than drawn
        // again.
        assertEquals(2, map.getOverlays().size());
    }
}
