/*
 * Checks the upload side of car positions. GpsService, started for a running car, sends a new
 * point that is stored in positions_trace and broadcast. TraceCarActivity then draws that trace.
 * ActualTimeWaitJiaoCarService reports a waiting car's stored point to a listener. The location
 * GpsService reports is set through the baidu.location.lat and baidu.location.lng system
 * properties, which are cleared in a finally block once the upload is seen.
 */
package com.obvoto.careasy.dispatch;

import android.content.Intent;

import com.baidu.mapapi.map.MapView;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.TraceCarActivity;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.bean.weibaobean.PointBean;
import com.obvoto.careasy.service.ActualTimeWaitJiaoCarService;
import com.obvoto.careasy.service.GpsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PositionUploadTest extends DispatchTestBase {

    @Test
    public void theLocationServiceSendsTheRunningCarsPositionAndTheTraceShowsIt() {
        Map<String, String> a = apply("waitjiaoche");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        p.put("runstatus", "start");
        server.store.insert("paiches", p);
        // The seeded start point makes one trace row, so a count of two means exactly one upload
        // arrived.
        Map<String, String> start = new LinkedHashMap<String, String>();
        start.put("taskid", p.get("id"));
        start.put("carid", "201");
        start.put("latitude", "31.8206");
        start.put("longitude", "117.2272");
        server.store.insert("positions_trace", start);
        signIn("zhaoliu", "123456");

        // the car has moved on: the location stand-in now reports another point
        System.setProperty("baidu.location.lat", "31.8512");
        System.setProperty("baidu.location.lng", "117.2601");
        // GpsService is started with status start, the unit number and the plate. startCommand(0,
        // 1) delivers them with no flags as start id 1.
        Intent intent = new Intent().putExtra("status", "start").putExtra("organno", "HF002").putExtra("carno", "皖A12345");
        ServiceController<GpsService> gps = Robolectric.buildService(GpsService.class, intent).create().startCommand(0, 1);
        try {
            // Only the row count is awaited; the stored values are read after the service has
            // stopped.
            waitFor(() -> server.store.where("positions_trace", "taskid", p.get("id")).size() == 2);
        } finally {
            // Destroying the service and clearing both properties in finally keeps this location
            // from carrying into later tests.
            gps.destroy();
            System.clearProperty("baidu.location.lat");
            System.clearProperty("baidu.location.lng");
        }
        List<Map<String, String>> trace = server.store.where("positions_trace", "taskid", p.get("id"));
        // Index 1 is expected to be the uploaded point, stored after the seeded start point.
        assertEquals("31.8512", trace.get(1).get("latitude"));
        assertEquals("117.2601", trace.get(1).get("longitude"));
        // the task screens hear of it too
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Constant.SEND_LATITUDE_LONGITUUDE_ACTION.equals(i.getAction()) && "31.8512".equals(i.getStringExtra("latitude"))));

        // the trace screen draws the start, the end and the line between them
        TraceCarActivity screen = Robolectric.buildActivity(TraceCarActivity.class,
                new Intent().putExtra("carno", "皖A12345").putExtra("id", p.get("id"))).setup().get();
        MapView map = (MapView) screen.findViewById(R.id.cartracemap);
        waitFor(() -> map.getMap().getOverlays().size() >= 3);
        // Overlay 1 is expected to be the end marker at the uploaded latitude, compared within
        // 1e-6 because it was parsed into a double.
        assertEquals(31.8512, ((com.baidu.mapapi.map.Marker) map.getMap().getOverlays().get(1)).getPosition().latitude, 1e-6);
    }

    @Test
    public void theWaitingCarServiceReportsWhereTheCarStands() throws Exception {
        Map<String, String> a = apply("waitjiaoche");
        // The trace row carries only the car id and a point, with no taskid.
        Map<String, String> t = new LinkedHashMap<String, String>();
        t.put("carid", "201");
        t.put("latitude", "31.8400");
        t.put("longitude", "117.2500");
        server.store.insert("positions_trace", t);
        signIn("wangwu", "123456");

        // The binder parameters are set before create, so the service has the plate, order id and
        // unit when it starts.
        ServiceController<ActualTimeWaitJiaoCarService> controller = Robolectric.buildService(ActualTimeWaitJiaoCarService.class);
        ((ActualTimeWaitJiaoCarService.WaitJiaoCarBinder) controller.get().onBind(null)).setParams("皖A12345", a.get("id"), "0", "HF002");
        AtomicReference<PointBean> seen = new AtomicReference<PointBean>();
        // The listener is also attached before create, so the first point the service reports is
        // not missed; seen keeps the latest one.
        controller.get().setListener(seen::set);
        controller.create();
        try {
            waitFor(() -> seen.get() != null);
        } finally {
            controller.destroy();
        }
        // PointBean's fields are read by reflection. Each pair names a field and its expected
        // value: the stored latitude, the plate passed in, and a user name that comes from server
        // data.
        for (String[] f : new String[][]{{"latitude", "31.8400"}, {"carno", "皖A12345"}, {"addUserName", "张三"}}) {
            Field field = PointBean.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            assertEquals(f[1], field.get(seen.get()));
        }
    }
}
