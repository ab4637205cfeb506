/*
 * Robolectric tests of several loosely related service screens. They cover the meeting room, which
 * shows a React Native screen and returns through a native module, and the train and flight
 * station pickers along with how a chosen station reaches the search web page. They also cover the
 * news web page with its menu and the time-share rental map. Each test builds its activity
 * directly, drives it through clicks, calls or started intents, and checks result intents, loaded
 * URLs and map overlays. Lists fill from the test server, so each check waits for the expected row
 * count before clicking.
 */
package com.obvoto.careasy.services;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.AmusementRideActivity;
import com.obvoto.careasy.activity.FenTimeZulinActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarToCompanyActivity;
import com.obvoto.careasy.activity.meeting.CarEasyReactNativeModule;
import com.obvoto.careasy.activity.meeting.CarEasyReactPackage;
import com.obvoto.careasy.activity.meeting.MeetingRoomActivity;
import com.obvoto.careasy.activity.trainfly.FlyStationActivity;
import com.obvoto.careasy.activity.trainfly.TrainFlySearchActivity;
import com.obvoto.careasy.activity.trainfly.TrainStationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OtherServicesTest extends AppTestBase {

    @Test
    public void meetingRoomFetchesTheRoleThenStartsTheReactScreen() {
        signIn("lisi", "123456");
        MeetingRoomActivity room = Robolectric.buildActivity(MeetingRoomActivity.class).setup().get();
        ViewGroup content = (ViewGroup) room.findViewById(android.R.id.content);
        // The content holds exactly one view, the React root, once the screen has started it.
        waitFor(() -> content.getChildCount() == 1 && content.getChildAt(0) instanceof ReactRootView);

        // A new React context has the room as its resumed host, so the module finds the room as
        // its current activity.
        ReactApplicationContext context = new ReactApplicationContext(room);
        context.onHostResume(room);
        NativeModule module = new CarEasyReactPackage().createNativeModules(context).get(0);
        assertEquals("YFRNViewController", module.getName());
        ((CarEasyReactNativeModule) module).backToNativeController();
        assertTrue(room.isFinishing());
    }

    @Test
    public void trainStationsComeFromTheServerAndTheChosenOneGoesToThePage() {
        TrainFlySearchActivity search = Robolectric.buildActivity(TrainFlySearchActivity.class).setup().get();
        // The page asks for the start station, and the activity launches the station picker for a
        // result.
        search.showInfoFromJs("start");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(search).getNextStartedActivityForResult();
        // The picker is built from the intent that was actually started, so it keeps the status
        // extra.
        TrainStationActivity stations = Robolectric.buildActivity(TrainStationActivity.class, pick.intent).setup().get();
        ListView list = (ListView) stations.findViewById(R.id.listview);
        // Four stations come from the server.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.performItemClick(null, 0, 0);
        // The result carries back the status the picker was started with.
        Intent chosen = Shadows.shadowOf(stations).getResultIntent();
        assertEquals("start", chosen.getStringExtra("status"));
        // Handing the result back makes the search screen pass the station to its page through a
        // javascript URL.
        Shadows.shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) search.findViewById(R.id.webView1));
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:toArea('start\\u0023"));
    }

    @Test
    public void aSearchedStationListReturnsTheRowShown() {
        TrainStationActivity train = Robolectric.buildActivity(TrainStationActivity.class).setup().get();
        assertEquals("南京南", pickAfterSearch(train, "南京").getStringExtra("station"));
        FlyStationActivity fly = Robolectric.buildActivity(FlyStationActivity.class).setup().get();
        assertEquals("SHA", pickAfterSearch(fly, "上海").getStringExtra("city_code"));
    }

    private static Intent pickAfterSearch(Activity screen, String text) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // Waits until the full list is in, so the filter below works on loaded data.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ((EditText) screen.findViewById(R.id.searchcontent)).setText(text);
        // Exactly one row must survive the filter, so position 0 is that row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        return Shadows.shadowOf(screen).getResultIntent();
    }

    @Test
    public void amusementRideSwitchesItsThreePages() {
        AmusementRideActivity ride = Robolectric.buildActivity(AmusementRideActivity.class).setup().get();
        ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) ride.findViewById(R.id.wvAddress));
        assertEquals("http://info.3g.qq.com/g/s?aid=template&tid=infocenter", web.getLastLoadedUrl());
        // Each menu item loads its own page into the same web view.
        ride.onOptionsItemSelected(new RoboMenuItem(R.id.menu_xinlang));
        assertEquals("http://news.sina.cn/", web.getLastLoadedUrl());
        ride.onOptionsItemSelected(new RoboMenuItem(R.id.menu_beidu));
        assertEquals("http://wap.baidu.com/news", web.getLastLoadedUrl());
    }

    @Test
    public void timeShareRentalShowsNearbyCarsThenOpensTheRentForm() {
        FenTimeZulinActivity rent = Robolectric.buildActivity(FenTimeZulinActivity.class).setup().get();
        com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView) rent.findViewById(R.id.mymapCoverLayout);
        // One overlay holds the nearby cars, and its five items are their markers.
        waitFor(() -> map.getOverlays().size() == 1);
        assertEquals(5, ((com.baidu.mapapi.map.ItemizedOverlay) map.getOverlays().get(0)).size());
        rent.findViewById(R.id.zucar).performClick();
        // The rent button opens the company car request form.
        Intent form = Shadows.shadowOf(rent).getNextStartedActivity();
        assertEquals(ApplyCarToCompanyActivity.class.getName(), form.getComponent().getClassName());
    }
}
