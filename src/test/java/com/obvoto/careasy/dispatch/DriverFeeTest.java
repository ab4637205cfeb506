/*
 * Tests the driver's fee screen against the in-process test server. A finished dispatch row is
 * stored for an application and the driver signs in. The driver enters toll and parking amounts
 * and confirms in the dialog. The fees are then read back from the dispatch row map itself.
 */
package com.obvoto.careasy.dispatch;

import android.content.Intent;
import android.widget.EditText;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.yichun.YichunDriverFeeActivity;
import com.obvoto.careasy.bean.TaskBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class DriverFeeTest extends DispatchTestBase {

    @Test
    public void theDriverSubmitsTollAndParkingFees() {
        // The status value only has to belong to a stored application; the dispatch row below
        // points at it through the id the store filled in.
        Map<String, String> a = apply("waitjiaoche");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        p.put("runstatus", "end");
        // The asserts at the end read p directly, so they rely on the server writing the fees into
        // this same stored map.
        server.store.insert("paiches", p);
        signIn("zhaoliu", "123456");

        TaskBean task = new TaskBean();
        task.setId(p.get("id"));
        task.setSn(a.get("sn"));
        task.setCarno("皖A12345");
        YichunDriverFeeActivity screen = Robolectric.buildActivity(YichunDriverFeeActivity.class,
                new Intent().putExtra("taskBean", task)).setup().get();
        ((EditText) screen.findViewById(R.id.ed_guolufee)).setText("25");
        ((EditText) screen.findViewById(R.id.ed_guolufeebeizhhu)).setText("合宁高速");
        ((EditText) screen.findViewById(R.id.ed_tingchefee)).setText("10");
        screen.findViewById(R.id.subimtdialog).performClick();
        clickInDialog(screen.getString(R.string.dialog_ok));

        waitFor(screen::isFinishing);
        assertEquals("25", p.get("tollfee"));
        assertEquals("合宁高速", p.get("tollbeizhu"));
        assertEquals("10", p.get("parkfee"));
        // No parking note was typed, so an empty string, not null, is expected.
        assertEquals("", p.get("parkbeizhu"));
    }
}
