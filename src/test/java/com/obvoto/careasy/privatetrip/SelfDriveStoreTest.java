/*
 * Drives the self-drive pickers against the fake server. One test opens the store chooser for a
 * city id, checks its district list, waits for a district's single store and checks the broadcast
 * sent when it is tapped. The other taps the city field of the place search, runs the city chooser
 * that field starts for a result, filters it to one city and hands the chooser's result back by
 * hand. Robolectric does not deliver results between activities on its own.
 */
package com.obvoto.careasy.privatetrip;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.privateapplycar.NewSearchLocationActivity;
import com.obvoto.careasy.activity.privateapplycar.ZijiaChooseCityActivity;
import com.obvoto.careasy.activity.privateapplycar.ZijiaChooseShopNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Self-drive: the districts of the chosen city, and the stores the server holds in a district. */
public class SelfDriveStoreTest extends PrivateTestBase {

    @Test
    public void aStoreOfTheFirstDistrictIsChosen() {
        ZijiaChooseShopNewActivity shops = Robolectric.buildActivity(ZijiaChooseShopNewActivity.class,
                new Intent().putExtra("cityId", "340100")).setup().get();
        // Checked right after setup returns, with no wait.
        assertEquals(2, ((ListView) shops.findViewById(R.id.district)).getCount());
        ListView stores = (ListView) shops.findViewById(R.id.shop);
        // The store list fills asynchronously from the server, so the test polls instead of
        // asserting at once.
        waitFor(() -> stores.getCount() == 1);
        // A null view and id 0 still reach the list's item click listener for position 0.
        stores.performItemClick(null, 0, 0);
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked.
        Intent chosen = sent.get(sent.size() - 1);
        assertEquals("getReturnStore", chosen.getAction());
        assertEquals("蜀山门店", chosen.getStringExtra("Name"));
    }

    @Test
    public void thePlaceSearchSwitchesToACityTappedInTheList() {
        NewSearchLocationActivity search = Robolectric.buildActivity(NewSearchLocationActivity.class).setup().get();
        search.findViewById(R.id.city).performClick();
        ShadowActivity shadow = Shadows.shadowOf(search);
        // Peeks instead of taking, so the start stays queued; the intent is kept to pair the
        // result with its request in receiveResult.
        Intent pick = shadow.peekNextStartedActivityForResult().intent;
        ZijiaChooseCityActivity cities = next(search, ZijiaChooseCityActivity.class);
        RecyclerView list = (RecyclerView) cities.findViewById(R.id.recyclerView);
        // the rows are laid out beside the index bar: search header, hot cities, then the cities
        waitFor(() -> list.getChildCount() > 2);
        ((EditText) list.getChildAt(0).findViewById(R.id.search)).setText("芜湖");
        // After filtering, three children remain, so child 2 is the single matching city.
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        // Picking a city finishes the chooser, and its result code and intent are then readable
        // from its shadow.
        assertTrue(cities.isFinishing());
        // Calls the search screen's onActivityResult with the chooser's result, since Robolectric
        // does not pass it across on its own.
        shadow.receiveResult(pick, Shadows.shadowOf(cities).getResultCode(), Shadows.shadowOf(cities).getResultIntent());
        assertEquals("芜湖市", ((TextView) search.findViewById(R.id.city)).getText().toString());
    }
}
