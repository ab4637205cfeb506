/*
 * Books a station pick-up end to end against the fake server. The test seeds one common address in
 * preferences and opens the pick-up form fragment. For each of car type, station and destination,
 * it clicks a form field, builds the screen that field started for a result with open, acts on it
 * and returns the result with back. The date arrives as a broadcast, and after submit the test
 * reads the stored order row. Each open must come before its back: open only peeks at the pending
 * start, while back takes it.
 */
package com.obvoto.careasy.privatetrip;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.privateapplycar.CommonAddressActivity;
import com.obvoto.careasy.activity.privateapplycar.JiesongTrainActivity;
import com.obvoto.careasy.activity.privateapplycar.NewSelectCarTypeActivity;
import com.obvoto.careasy.activity.privateapplycar.SelectTrainLocationActivity;
import com.obvoto.careasy.fragment.privateapplycar.PrivateJiezhanFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Station pick-up: the station from the station search, the destination from the common addresses. */
public class StationPickupTest extends PrivateTestBase {

    /** Starts the screen the form opened for a result, lets the test act on it, and hands its result back. */
    private static <T extends android.app.Activity> T open(ShadowActivity host, Class<T> cls) {
        // Leaves the start in the queue; back removes it later, so open and back pair up one to
        // one in that order.
        Intent intent = host.peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void back(ShadowActivity host, android.app.Activity from) {
        // Taking the start lets the next open see the following one. idle then runs the main
        // looper, so the form shows the result before the next click.
        host.receiveResult(host.getNextStartedActivityForResult().intent, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
        idle();
    }

    @Test
    public void aStationPickupIsBooked() {
        // This history entry is what the test later picks from the common addresses and asserts as
        // downlocation.
        RuntimeEnvironment.getApplication().getSharedPreferences("common_history.xml", Context.MODE_PRIVATE).edit()
                .putString("history", "合肥市人民政府").putString("longitude", "117.2285").putString("latitude", "31.8205").commit();
        JiesongTrainActivity screen = Robolectric.buildActivity(JiesongTrainActivity.class).setup().get();
        // Lets work posted during setup run before the fragment is looked up.
        idle();
        ShadowActivity host = Shadows.shadowOf(screen);
        View form = fragment(screen, PrivateJiezhanFragment.class).getView();

        form.findViewById(R.id.chooseCarType).performClick();
        NewSelectCarTypeActivity types = open(host, NewSelectCarTypeActivity.class);
        ListView list = (ListView) types.findViewById(R.id.list);
        // rows() leaves headers out, so this waits for three data rows. The car picked here is the
        // one asserted as carnos.
        waitFor(() -> rows(list) == 3);
        ViewGroup van = (ViewGroup) row(list, 1);
        // Clicks the last child of the second row. That row is a fresh view made by the adapter,
        // not one shown in the list.
        van.getChildAt(van.getChildCount() - 1).performClick();
        types.findViewById(R.id.submit).performClick();
        back(host, types);

        form.findViewById(R.id.upPlaceText).performClick();
        SelectTrainLocationActivity station = open(host, SelectTrainLocationActivity.class);
        ((EditText) station.findViewById(R.id.editView)).setText("合肥站");
        ListView found = (ListView) station.findViewById(R.id.searchListView);
        // Waits for the search results for the typed station before clicking the first one.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        found.performItemClick(null, 0, 0);
        back(host, station);

        form.findViewById(R.id.commonuplocation2).performClick();
        CommonAddressActivity common = open(host, CommonAddressActivity.class);
        ((ListView) common.findViewById(R.id.lv_select)).performItemClick(null, 0, 0);
        back(host, common);

        // The date comes through the broadcast the form listens for, so the date picker is never
        // opened.
        screen.sendBroadcast(new Intent("com.zkml.careasydriverapp.dateselectaction").putExtra("date", "2026-12-23 18:00"));
        idle();
        form.findViewById(R.id.submit).performClick();
        // The test takes the screen's finishing as the end of the submit before it reads the
        // store.
        waitFor(screen::isFinishing);

        // Takes the first private order with the pick-up use type.
        Map<String, String> order = server.store.where("private_orders", "usetype", "接站").get(0);
        assertEquals("合肥站", order.get("uplocation"));
        assertEquals("合肥市人民政府", order.get("downlocation"));
        assertEquals("皖A23456", order.get("carnos"));
    }
}
