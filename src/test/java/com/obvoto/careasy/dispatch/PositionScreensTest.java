/*
 * Checks that the position screens draw what the test server holds. runningCar seeds an order with
 * a started paiches row and two trace points for car 201. Each test opens a screen and inspects
 * the Baidu map's overlays. marker demands exactly one overlay and casts it to Marker, so it only
 * fits the single-car screens. The last test binds ActualTimeService by hand before building
 * ActualTimeActivity, then reads a private field by reflection to check the marker's info window.
 */
package com.obvoto.careasy.dispatch;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.obvoto.careasy.R;
import com.obvoto.careasy.service.ActualTimeService;
import com.obvoto.careasy.activity.ActualTimeActivity;
import com.obvoto.careasy.activity.CarListLocationActivity;
import com.obvoto.careasy.activity.PublicCarLocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PositionScreensTest extends DispatchTestBase {

    /** The one car marker of the screen's map, once the server's answer is drawn. */
    private static Marker marker(Activity screen) {
        // All three screens are expected to use the same map view id, mymapCoverLayout.
        MapView map = (MapView) screen.findViewById(R.id.mymapCoverLayout);
        waitFor(() -> !map.getMap().getOverlays().isEmpty());
        List<Overlay> overlays = map.getMap().getOverlays();
        // Waiting for any overlay and then asserting exactly one fails the test if the screen
        // draws more than one.
        assertEquals(1, overlays.size());
        return (Marker) overlays.get(0);
    }

    /** 张三's order, run by car 皖A12345, whose last recorded point is 31.850, 117.260. */
    private static Map<String, String> runningCar() {
        Map<String, String> a = apply("waitjiaoche");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("runstatus", "start");
        server.store.insert("paiches", p);
        // Both points share the same time string, so it is the insert order that makes the second
        // point the last one.
        for (String[] at : new String[][]{{"31.820", "117.220"}, {"31.850", "117.260"}}) {
            Map<String, String> t = new LinkedHashMap<String, String>();
            // taskid takes the id the store put into the paiches map when it was inserted.
            t.put("taskid", p.get("id"));
            t.put("carid", "201");
            t.put("latitude", at[0]);
            t.put("longitude", at[1]);
            t.put("time", "2030-01-02 09:00");
            server.store.insert("positions_trace", t);
        }
        return a;
    }

    @Test
    public void theCarScreensShowTheLastPositionTheServerHolds() {
        Map<String, String> a = runningCar();
        signIn("wangwu", "123456");

        // PublicCarLocationActivity gets only the plate, while CarListLocationActivity also gets
        // the order id.
        Activity single = Robolectric.buildActivity(PublicCarLocationActivity.class,
                new Intent().putExtra("carNo", "皖A12345")).setup().get();
        // marker is called once per coordinate and returns the same single overlay each time.
        assertEquals(31.850, marker(single).getPosition().latitude, 1e-9);
        assertEquals(117.260, marker(single).getPosition().longitude, 1e-9);

        Activity list = Robolectric.buildActivity(CarListLocationActivity.class,
                new Intent().putExtra("carNo", "皖A12345").putExtra("applyId", a.get("id"))).setup().get();
        assertEquals(31.850, marker(list).getPosition().latitude, 1e-9);
    }

    @Test
    public void aCarWithoutAPositionTakesThePreviousCarOffTheMap() {
        Map<String, String> a = runningCar();
        signIn("wangwu", "123456");
        Activity list = Robolectric.buildActivity(CarListLocationActivity.class,
                new Intent().putExtra("carNo", "皖A12345|皖A23456").putExtra("applyId", a.get("id"))).setup().get();
        assertEquals(31.850, marker(list).getPosition().latitude, 1e-9);

        // 皖A23456 has reported no position yet
        ((Spinner) list.findViewById(R.id.spcars)).setSelection(1);
        // Choosing a car with no trace raises the carlocationnull toast. The map is then left with
        // no overlays, so the first car's marker is removed rather than kept.
        waitFor(() -> list.getString(R.string.carlocationnull).equals(ShadowToast.getTextOfLatestToast()));
        MapView map = (MapView) list.findViewById(R.id.mymapCoverLayout);
        assertTrue(map.getMap().getOverlays().isEmpty());
    }

    @Test
    public void theRealTimeMapShowsTheRunningCars() throws Exception {
        runningCar();
        signIn("zhangsan", "123456");
        // Robolectric does not carry out real service binding. The service is therefore created by
        // hand and its binder registered for the intent ActualTimeActivity binds with; without
        // this the screen gets no connection.
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ActualTimeService> service = Robolectric.buildService(ActualTimeService.class).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ActualTimeService.class),
                new ComponentName(app, ActualTimeService.class), service.get().onBind(null));
        // try/finally destroys the service even when an assertion fails, so it never outlives the
        // test.
        try {
            Activity screen = Robolectric.buildActivity(ActualTimeActivity.class).setup().get();
            MapView map = (MapView) screen.findViewById(R.id.mymapCoverLayout);
            // Only a Marker with z-index 0 counts as the car's, so any other overlay on this map
            // is ignored.
            waitFor(() -> map.getMap().getOverlays().stream().anyMatch(o -> o instanceof Marker && o.getZIndex() == 0));
            Marker car = (Marker) map.getMap().getOverlays().stream().filter(o -> o instanceof Marker && o.getZIndex() == 0).findFirst().get();
            assertEquals(31.850, car.getPosition().latitude, 1e-9);
            assertEquals(117.260, car.getPosition().longitude, 1e-9);

            // the car's window tells how far it is from the phone (located when the screen opened) and how long it takes
            ((ActualTimeActivity) screen).onMarkerClick(car);
            // mileageView is private and read through reflection, so renaming it breaks this test
            // only when it runs.
            Field mileage = ActualTimeActivity.class.getDeclaredField("mileageView");
            mileage.setAccessible(true);
            TextView mile = (TextView) mileage.get(screen);
            // The mileage text stays empty until the distance answer arrives, so any text means it
            // has been filled.
            waitFor(() -> mile.getText().length() > 0);
            assertEquals("4.5公里", mile.getText().toString());
            // The time view is looked up from the mileage view's grandparent, so both must stay
            // within the same window layout.
            assertEquals("约9分钟", ((TextView) ((View) mile.getParent().getParent()).findViewById(R.id.yujiyongshi)).getText().toString());
        } finally {
            service.destroy();
        }
    }
}
