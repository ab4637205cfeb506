/*
 * Covers the task screen in the yichun package, where the driver types the odometer reading at
 * start and end. Each test stores a task row, signs the driver in, and registers GpsService's
 * binder with the shadow application so the screen's bindService connects. It then builds the
 * screen with a TaskBean extra. Starting saves the typed start reading; ending refuses a reading
 * below it, otherwise saves the end reading and moves on to the fee screen or, with taskFlag 2,
 * the trace confirm screen. A running task can also be handed on with a reason, a location and a
 * reading.
 */
package com.obvoto.careasy.dispatch;

import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.DriverTaskEndTraceConfirmActivity;
import com.obvoto.careasy.activity.yichun.TaskExecuteYiChunActivity;
import com.obvoto.careasy.activity.yichun.YichunDriverFeeActivity;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.service.GpsService;
import com.obvoto.careasy.view.alertdialog.AlertDialogView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class YichunTaskTest extends DispatchTestBase {

    @Test
    public void theDriverStartsWithTheReadingAndEndsNotBelowIt() {
        Map<String, String> a = apply("waitjiaoche");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        p.put("startwatch", "1200");
        server.store.insert("paiches", p);
        signIn("zhaoliu", "123456");

        TaskBean task = new TaskBean();
        task.setId(p.get("id"));
        task.setSn(a.get("sn"));
        task.setCarno("皖A12345");
        task.setStatus("waitstart");
        task.setStartwatch("1200");
        task.setUpplace("合肥市政府");
        // the screen binds the location service once the task runs
        Application app = RuntimeEnvironment.getApplication();
        // The service is created first, and its onBind binder is registered for the GpsService
        // intent so the screen's bind gets that binder.
        ServiceController<GpsService> gps = Robolectric.buildService(GpsService.class).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GpsService.class),
                new ComponentName(app, GpsService.class), gps.get().onBind(null));
        TaskExecuteYiChunActivity screen = Robolectric.buildActivity(TaskExecuteYiChunActivity.class,
                new Intent().putExtra("taskBean", task)).setup().get();
        TextView button = (TextView) screen.findViewById(R.id.driverstatus);
        // 1.8 s after opening, the task's places are ready under the title's button
        ShadowLooper.idleMainLooper(1800, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The popup lists the task's places; upplace fills et_qi.
        screen.getActionBar().getCustomView().findViewById(R.id.btn_seetask).performClick();
        PopupWindow places = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(places.isShowing());
        assertEquals("合肥市政府", ((TextView) places.getContentView().findViewById(R.id.et_qi)).getText().toString());

        // start: the dialog asks for the start reading
        button.performClick();
        AlertDialogView start = (AlertDialogView) ShadowDialog.getLatestDialog();
        // The start dialog's field is found with input, the first EditText anywhere in its window.
        input(start.getWindow().getDecorView()).setText("1250");
        clickInDialog(screen.getString(R.string.dialog_ok));
        waitFor(() -> "start".equals(p.get("runstatus")));
        // The typed 1250 replaces the stored start reading of 1200.
        assertEquals("1250", p.get("startwatch"));
        waitFor(() -> screen.getString(R.string.endstrnow).contentEquals(button.getText()));

        // end: a reading below the start is refused, then the end is sent with the hotel fee
        button.performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        EditText reading = (EditText) end.findViewById(R.id.et_reason);
        // The end dialog is prefilled with the start reading, 1250.
        assertEquals("1250", reading.getText().toString());
        // 1100 is below 1250, so the screen shows the bijiaomabiao toast and saves no end reading.
        reading.setText("1100");
        end.findViewById(R.id.bt_pass).performClick();
        assertEquals(screen.getString(R.string.bijiaomabiao), ShadowToast.getTextOfLatestToast());
        assertNull(p.get("endwatch"));

        // 1290 is not below 1250, so it is accepted, and the zhusufei field is stored as hotelfee
        // 80.
        reading.setText("1290");
        ((EditText) end.findViewById(R.id.zhusufei)).setText("80");
        end.findViewById(R.id.bt_pass).performClick();
        waitFor(() -> "end".equals(p.get("runstatus")));
        assertEquals("1290", p.get("endwatch"));
        assertEquals("80", p.get("hotelfee"));
        waitFor(screen::isFinishing);
        // Without taskFlag, an ended task leads to the driver fee screen.
        next(screen, YichunDriverFeeActivity.class);
        // The controller destroys the service it created so it does not outlive this test.
        gps.destroy();
    }

    @Test
    public void aScheduledTaskStartsAndEndsThenItsTraceIsConfirmed() {
        Map<String, String> p = task(null);
        // With taskFlag 2, the ended task leads to the trace confirm screen instead of the fee
        // screen.
        TaskExecuteYiChunActivity screen = open(p, "waitstart", new Intent().putExtra("taskFlag", "2"));
        screen.findViewById(R.id.driverstatus).performClick();
        AlertDialogView start = (AlertDialogView) ShadowDialog.getLatestDialog();
        input(start.getWindow().getDecorView()).setText("1250");
        clickInDialog(screen.getString(R.string.dialog_ok));
        waitFor(() -> "start".equals(p.get("runstatus")));
        assertEquals("1250", p.get("startwatch"));
        TextView button = (TextView) screen.findViewById(R.id.driverstatus);
        waitFor(() -> screen.getString(R.string.endstrnow).contentEquals(button.getText()));

        button.performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        ((EditText) end.findViewById(R.id.et_reason)).setText("1290");
        end.findViewById(R.id.bt_pass).performClick();
        waitFor(() -> "end".equals(p.get("runstatus")));
        assertEquals("1290", p.get("endwatch"));
        waitFor(screen::isFinishing);
        next(screen, DriverTaskEndTraceConfirmActivity.class);
    }

    @Test
    public void aTaskWithoutAStatusStartsFromItsStartButton() {
        Map<String, String> p = task(null);
        // With a null status the button still shows the start label and starts the task normally.
        TaskExecuteYiChunActivity screen = open(p, null, new Intent());
        TextView button = (TextView) screen.findViewById(R.id.driverstatus);
        assertEquals(screen.getString(R.string.startstrnow), button.getText().toString());
        button.performClick();
        AlertDialogView start = (AlertDialogView) ShadowDialog.getLatestDialog();
        input(start.getWindow().getDecorView()).setText("1250");
        clickInDialog(screen.getString(R.string.dialog_ok));
        waitFor(() -> "start".equals(p.get("runstatus")));
        assertEquals("1250", p.get("startwatch"));
    }

    @Test
    public void aRunningTaskIsHandedOnWithTheReasonWhereTheCarIs() {
        Map<String, String> p = task("start");
        // The task is already running and isgaipai is 1; after 1.8 s the popup offers the gaipai
        // button.
        TaskExecuteYiChunActivity screen = open(p, "start", new Intent().putExtra("isgaipai", "1"));
        ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
        screen.getActionBar().getCustomView().findViewById(R.id.btn_seetask).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gaipai).performClick();
        Dialog gaipai = ShadowDialog.getLatestDialog();
        // The dialog looks up the car's position and hides its progress when done, so the test
        // waits for that before filling the fields.
        waitFor(() -> gaipai.findViewById(R.id.progreeelocation).getVisibility() == View.GONE);
        ((EditText) gaipai.findViewById(R.id.gaipai_location)).setText("合肥市政府");
        ((EditText) gaipai.findViewById(R.id.gaipaireason)).setText("车辆故障");
        ((EditText) gaipai.findViewById(R.id.gaipaiwatch)).setText("1230");
        gaipai.findViewById(R.id.confirm_button).performClick();
        // Handing on ends the task, storing the reason and 1230 as the end reading, and sets
        // driver 104's status from 1 back to 0.
        waitFor(() -> "end".equals(p.get("runstatus")));
        assertEquals("车辆故障", p.get("gaipaireason"));
        assertEquals("1230", p.get("endwatch"));
        assertEquals("0", server.store.find("drivers", "id", "104").get("status"));
    }

    /** A task of 赵六 with car 皖A12345 (start reading 1200) in the given run state. */
    private static Map<String, String> task(String runstatus) {
        // Builds on a fresh waitjiaoche application and stores runstatus only when it is given. It
        // also sets driver 104's status to 1, which the hand-on test expects to see reset to 0.
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", apply("waitjiaoche").get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        p.put("startwatch", "1200");
        if (runstatus != null) {
            p.put("runstatus", runstatus);
        }
        server.store.insert("paiches", p);
        server.store.find("drivers", "id", "104").put("status", "1");
        return p;
    }

    /** Signs 赵六 in and opens the task screen, with the location service bound as the host would. */
    private static TaskExecuteYiChunActivity open(Map<String, String> p, String status, Intent intent) {
        // The TaskBean takes the row's id, an sn made from SQ plus applyid, and the start reading
        // 1200. The status argument goes only into the bean, never into the stored row.
        signIn("zhaoliu", "123456");
        TaskBean task = new TaskBean();
        task.setId(p.get("id"));
        task.setSn("SQ" + p.get("applyid"));
        task.setCarno("皖A12345");
        task.setStatus(status);
        task.setStartwatch("1200");
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<GpsService> gps = Robolectric.buildService(GpsService.class).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GpsService.class),
                new ComponentName(app, GpsService.class), gps.get().onBind(null));
        return Robolectric.buildActivity(TaskExecuteYiChunActivity.class, intent.putExtra("taskBean", task)).setup().get();
    }

    /**
     * Searches depth first for the first EditText in child order and returns null when the tree
     * has none. The loop rechecks instanceof each time, so a view that is not a group ends the
     * search at once.
     */
    private static EditText input(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = input(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
