/*
 * Checks the live-location pieces: two bound services that find the latest traced position of a
 * car and hand a PointBean to a listener, and the map screen that falls back to the phone's own
 * spot when the car has no position. position() inserts trace rows into the server store, and
 * field() reads PointBean fields by reflection. Each service test creates the service, binds it,
 * sets the car, then sets the listener, waits for one point and destroys the controller in
 * finally, so that threadsEnd can check the service's threads after both a pass and a failure.
 */
package com.obvoto.careasy.dispatch;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.PublicCarLocationActivity;
import com.obvoto.careasy.bean.weibaobean.PointBean;
import com.obvoto.careasy.service.ActualTimePublicCarLocationService;
import com.obvoto.careasy.service.ActualTimeWaitJiaoCarService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CarPositionTest extends DispatchTestBase {

    private static Map<String, String> position(Map<String, String> task, String lat, String lng) {
        Map<String, String> t = new LinkedHashMap<String, String>();
        t.put("taskid", task.get("id"));
        t.put("carid", task.get("carid"));
        t.put("latitude", lat);
        t.put("longitude", lng);
        // The minute digit is the table's current row count, so the first insert gets 09:00 and
        // the second 09:01, and later rows carry later times.
        t.put("time", "2030-01-02 09:0" + server.store.table("positions_trace").size());
        return server.store.insert("positions_trace", t);
    }

    private static String field(PointBean point, String name) throws Exception {
        // setAccessible lets the field be read whatever its modifier; an unknown name throws
        // NoSuchFieldException.
        Field f = PointBean.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(point);
    }

    @Test
    public void theServiceReportsTheLastPositionOfARunningCar() throws Exception {
        Map<String, String> a = apply("waitjiaoche");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        // The dispatch record is marked as running and tied to driver 104, with two trace rows
        // inserted just after it.
        p.put("runstatus", "start");
        server.store.insert("paiches", p);
        position(p, "31.820", "117.220");
        position(p, "31.830", "117.240");
        signIn("wangwu", "123456");

        // as the host binds it: created, bound, then the listener set
        ServiceController<ActualTimePublicCarLocationService> controller =
                Robolectric.buildService(ActualTimePublicCarLocationService.class).create();
        ActualTimePublicCarLocationService.PublicCarLocationBinder binder =
                (ActualTimePublicCarLocationService.PublicCarLocationBinder) controller.get().onBind(new Intent());
        // The car number is set on the binder before the listener, in the same order as a host
        // binding the service.
        binder.setCarNo("皖A12345");
        AtomicReference<PointBean> seen = new AtomicReference<PointBean>();
        binder.getService().setPointListener(seen::set);
        try {
            waitFor(() -> seen.get() != null);
        } finally {
            controller.destroy();
        }
        assertTrue(threadsEnd(ActualTimePublicCarLocationService.class));
        PointBean point = seen.get();
        assertEquals("皖A12345", field(point, "carno"));
        // The later of the two rows (31.830, 117.240) is reported as the position, while gpslist
        // also holds the earlier longitude 117.220.
        assertEquals("31.830", field(point, "latitude"));
        assertEquals("117.240", field(point, "longitude"));
        assertEquals("张三", field(point, "addUserName"));
        assertTrue(field(point, "gpslist").contains("117.220"));
    }

    @Test
    public void theWaitingCarServiceReportsWhereTheCarOfTheOrderIs() throws Exception {
        Map<String, String> a = apply("waitjiaoche");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        server.store.insert("paiches", p);
        position(p, "31.840", "117.250");
        signIn("wangwu", "123456");

        ServiceController<ActualTimeWaitJiaoCarService> controller = Robolectric.buildService(ActualTimeWaitJiaoCarService.class).create();
        ActualTimeWaitJiaoCarService.WaitJiaoCarBinder binder =
                (ActualTimeWaitJiaoCarService.WaitJiaoCarBinder) controller.get().onBind(new Intent());
        // The plate and the application id point the service at the same dispatch record that was
        // stored above.
        binder.setParams("皖A12345", a.get("id"), "1", "");
        AtomicReference<PointBean> seen = new AtomicReference<PointBean>();
        binder.getService().setListener(seen::set);
        try {
            waitFor(() -> seen.get() != null);
        } finally {
            controller.destroy();
        }
        assertTrue(threadsEnd(ActualTimeWaitJiaoCarService.class));
        assertEquals("31.840", field(seen.get(), "latitude"));
        assertEquals("张三", field(seen.get(), "addUserName"));
    }

    @Test
    public void aCarWithoutAPositionShowsWhereThePhoneIs() {
        signIn("wangwu", "123456");
        Activity screen = Robolectric.buildActivity(PublicCarLocationActivity.class,
                new Intent().putExtra("carNo", "皖A23456")).setup().get();
        MapView map = (MapView) screen.findViewById(R.id.mymapCoverLayout);
        // 皖A23456 has no trace rows here, so the first overlay is the phone marker, checked
        // against fixed coordinates to within 1e-9.
        waitFor(() -> !map.getMap().getOverlays().isEmpty());
        Marker phone = (Marker) map.getMap().getOverlays().get(0);
        assertEquals(31.8206, phone.getPosition().latitude, 1e-9);
        assertEquals(117.2272, phone.getPosition().longitude, 1e-9);
    }
}
