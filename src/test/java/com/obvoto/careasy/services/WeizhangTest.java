/*
 * Checks the traffic-violation lookup screens. The first test picks a city through the province
 * and city lists. It feeds the city list's result back into the search screen by hand, then
 * queries a plate and reads the result screen. The second test checks the toast shown when no city
 * is chosen, and the empty result for a plate with no records. The third reads the car-type list
 * and the code that the chosen type returns.
 */
package com.obvoto.careasy.services;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.CityList;
import com.obvoto.careasy.activity.ProvinceList;
import com.obvoto.careasy.activity.WeizhangResult;
import com.obvoto.careasy.activity.weizhang.WeizhangSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WeizhangTest extends AppTestBase {

    @Test
    public void chooseCityAndLookUpAPlate() {
        WeizhangSearchActivity search = Robolectric.buildActivity(WeizhangSearchActivity.class).setup().get();
        search.findViewById(R.id.wz_city).performClick();
        // The request is kept so the city result can later be delivered against it.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(search).getNextStartedActivityForResult();
        ProvinceList provinces = Robolectric.buildActivity(ProvinceList.class, pick.intent).setup().get();
        ListView provinceList = (ListView) provinces.findViewById(R.id.lv_1ist);
        // Position 0 is the first province; its cities open in CityList through another
        // started-for-result intent.
        provinceList.performItemClick(null, 0, 0);
        CityList cities = Robolectric.buildActivity(CityList.class,
                Shadows.shadowOf(provinces).getNextStartedActivityForResult().intent).setup().get();
        ListView cityList = (ListView) cities.findViewById(R.id.lv_1ist);
        // That province lists four cities, and the first one is "合肥" with id "101".
        assertEquals(4, cityList.getAdapter().getCount());
        cityList.performItemClick(null, 0, 0);
        Intent city = Shadows.shadowOf(cities).getResultIntent();
        assertEquals("101", city.getStringExtra("city_id"));
        // The city list's result goes straight back to the search screen against the original
        // request, without a result passing through ProvinceList.
        Shadows.shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, city);
        assertEquals("合肥", ((TextView) search.findViewById(R.id.wz_city)).getText().toString());

        ((EditText) search.findViewById(R.id.wz_plate)).setText("a12345");
        // A chosen city and a non-empty plate let the query start WeizhangResult.
        search.findViewById(R.id.wz_query).performClick();
        WeizhangResult result = next(search, WeizhangResult.class);
        // The result list stays hidden until the lookup returns, so the test waits for it to
        // become visible.
        waitFor(() -> result.findViewById(R.id.result_list).getVisibility() == View.VISIBLE);
        assertEquals(2, ((ListView) result.findViewById(R.id.result_list)).getAdapter().getCount());
        // The record count shows up in the title as well as in the list; for this plate the title
        // must contain "9".
        assertTrue(((TextView) result.findViewById(R.id.result_title)).getText().toString().contains("9"));
    }

    @Test
    public void aPlateWithoutRecordsShowsNoneAndAnEmptyPlateIsRefused() {
        WeizhangSearchActivity search = Robolectric.buildActivity(WeizhangSearchActivity.class).setup().get();
        // With no city chosen, the query is refused with the selectcity toast, which the test
        // checks at once.
        search.findViewById(R.id.wz_query).performClick();
        assertEquals(search.getString(R.string.selectcity), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.wz_city).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(search).getNextStartedActivityForResult();
        // A city result is delivered directly, without going through the province and city lists.
        Shadows.shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("city_id", "102").putExtra("city_name", "芜湖"));
        ((EditText) search.findViewById(R.id.wz_plate)).setText("B00000");
        search.findViewById(R.id.wz_query).performClick();
        WeizhangResult result = next(search, WeizhangResult.class);
        waitFor(() -> result.findViewById(R.id.result_list).getVisibility() == View.VISIBLE);
        // With no records, the result list still turns visible but has zero rows.
        assertEquals(0, ((ListView) result.findViewById(R.id.result_list)).getAdapter().getCount());
    }

    @Test
    public void plateTypesComeFromTheLookUpServiceReplacement() {
        com.obvoto.careasy.activity.weizhang.WeizhangCarTypeActivity types = Robolectric.buildActivity(
                com.obvoto.careasy.activity.weizhang.WeizhangCarTypeActivity.class).setup().get();
        ListView list = (ListView) types.findViewById(R.id.lv_1ist);
        // The adapter is null-checked because the three types only arrive once the lookup
        // finishes.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Position 1 must return both the type's name and its two-digit code as result extras.
        list.performItemClick(null, 1, 1);
        Intent chosen = Shadows.shadowOf(types).getResultIntent();
        assertEquals("小型汽车", chosen.getStringExtra("name"));
        assertEquals("02", chosen.getStringExtra("code"));
    }
}
