/*
 * Checks the screen where a driver confirms the trace of an ended task. The test stores a task
 * with 35 km and a dispatcher, plus three trace points tied to it. It opens the screen with the
 * plate and task id, then waits for the mileage, the dispatcher's name with phone, and the map
 * overlays.
 */
package com.obvoto.careasy.dispatch;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.DriverTaskEndTraceConfirmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class TraceConfirmTest extends DispatchTestBase {

    @Test
    public void theDriverSeesTheRecordedTraceMileageAndDispatcher() {
        Map<String, String> a = apply("waitjiaoche");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        // paiuserid 103 is the dispatcher whose name and phone the screen shows in diaoduyuan.
        p.put("paiuserid", "103");
        p.put("runstatus", "end");
        p.put("totalmile", "35");
        server.store.insert("paiches", p);
        // Three points linked by taskid give the map a start, an end and a line between them.
        for (String[] at : new String[][]{{"31.820", "117.220"}, {"31.830", "117.240"}, {"31.850", "117.260"}}) {
            Map<String, String> t = new LinkedHashMap<String, String>();
            t.put("taskid", p.get("id"));
            t.put("carid", "201");
            t.put("latitude", at[0]);
            t.put("longitude", at[1]);
            t.put("time", "2030-01-02 09:00");
            server.store.insert("positions_trace", t);
        }
        signIn("zhaoliu", "123456");

        Intent intent = new Intent().putExtra("carno", "皖A12345").putExtra("id", p.get("id"));
        DriverTaskEndTraceConfirmActivity screen = Robolectric.buildActivity(DriverTaskEndTraceConfirmActivity.class, intent).setup().get();
        TextView mileage = (TextView) screen.findViewById(R.id.licheng);
        // The mileage is filled in from a server reply, so the test waits for text before
        // comparing it.
        waitFor(() -> mileage.getText().length() > 0);
        assertEquals("35" + screen.getString(R.string.gonglistr), mileage.getText().toString());
        assertEquals("王五(13800000003)", ((TextView) screen.findViewById(R.id.diaoduyuan)).getText().toString());
        // start and end markers and the line between them
        MapView map = (MapView) screen.findViewById(R.id.cartracemap);
        // The check is for at least three overlays, so extra overlays on the map do not fail it.
        waitFor(() -> map.getMap().getOverlays().size() >= 3);
    }
}
