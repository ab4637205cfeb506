/*
 * Tests the driver's task screens under Robolectric. One is the map screen fed a CarInfor extra;
 * the other is the execute screen fed a TaskBean, mostly backed by a stored dispatch row. Both
 * screens open a popup of places and the applicant's phone after a delay, so several tests step
 * the main looper by 1.8 or 2 s. Other tests destroy the screen first and check that the popup, or
 * a delayed start of the location service, never comes later. The navigation tests tap the popup's
 * nav button and then read the start point that BaiduNaviManager recorded.
 */
package com.obvoto.careasy.dispatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.DriverTaskActivity;
import com.obvoto.careasy.activity.TaskExecuteActivity;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.service.GpsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverTaskScreenTest extends DispatchTestBase {

    @Test
    public void theDriverSeesTheTaskCallsTheApplicantAndStartsAndEndsIt() throws Exception {
        CarInfor task = new CarInfor();
        task.setCarCode("SQ1001");
        task.setCarStatus("waitstart");
        task.setPlateNumber("皖A12345");
        task.setContactPhone("13800000001");
        task.setStartPlace("合肥市政府");
        task.setEndPlace("合肥南站");
        task.setStartTime("2030-01-02 09:00");
        task.setPassengerCount("2");
        task.setTripPurpose("送文件");
        task.setUsageTime("1天");
        Intent intent = new Intent().putExtra("carInfor", task).putExtra("orgnano", "HF002");
        DriverTaskActivity screen = Robolectric.buildActivity(DriverTaskActivity.class, intent).setup().get();
        // The title is the order code from the extra with a No. prefix, e.g. SQ1001 gives
        // No.SQ1001.
        assertEquals("No.SQ1001", ((TextView) screen.findViewById(R.id.vboxcartitle)).getText().toString());

        // the task's places and the applicant's phone open above the map
        ShadowLooper.idleMainLooper(1800, java.util.concurrent.TimeUnit.MILLISECONDS);
        // detailPopup is private, so reflection reads it; it is showing only because the looper
        // was advanced past the delay above.
        Field f = DriverTaskActivity.class.getDeclaredField("detailPopup");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(screen);
        assertTrue(popup.isShowing());
        View top = popup.getContentView();
        assertEquals("合肥市政府", ((TextView) top.findViewById(R.id.et_qi)).getText().toString());
        assertEquals("合肥南站", ((TextView) top.findViewById(R.id.et_zhong)).getText().toString());
        assertEquals("13800000001", ((TextView) top.findViewById(R.id.userphone)).getText().toString());

        top.findViewById(R.id.phone).performClick();
        // The phone icon must start a dial intent, not a call, with a tel: URI built from the
        // contact phone.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        top.findViewById(R.id.orderdetails).performClick();
        // The order detail dialog shows the trip purpose and passenger count from the extra; its
        // submit button is tapped to leave it.
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("送文件", ((TextView) detail.findViewById(R.id.userpersonreason)).getText().toString());
        assertEquals("2", ((TextView) detail.findViewById(R.id.usernumperson)).getText().toString());
        detail.findViewById(R.id.dialogSubmit).performClick();

        // start the trip: the location service starts for this car
        Button start = (Button) screen.findViewById(R.id.start);
        // One button toggles the trip: the first confirmed click starts it and relabels it to end,
        // and the second confirmed click ends it and relabels it back.
        start.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work queued by the positive click before the started service is read.
        idle();
        Intent gps = shadowOf(screen).getNextStartedService();
        assertEquals(GpsService.class.getName(), gps.getComponent().getClassName());
        // GpsService learns which car to track through the carno extra and is told start through
        // the status extra.
        assertEquals("start", gps.getStringExtra("status"));
        assertEquals("皖A12345", gps.getStringExtra("carno"));
        assertEquals(screen.getString(R.string.endstrnow), start.getText().toString());

        // end it: the location service stops
        start.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Ending shows up as a stop of GpsService rather than as another start with a different
        // status.
        Intent stopped = shadowOf(screen).getNextStoppedService();
        assertEquals(GpsService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(screen.getString(R.string.startstrnow), start.getText().toString());
    }

    /**
     * The screen is destroyed right after setup and the looper is then run past the popup delay.
     * No popup may have been created at all.
     */
    @Test
    public void leavingTheScreenSoonAfterOpeningOpensNoPlacesPopupLater() {
        CarInfor task = new CarInfor();
        task.setCarStatus("waitstart");
        task.setEndPlace("合肥南站");
        Robolectric.buildActivity(DriverTaskActivity.class, new Intent().putExtra("carInfor", task))
                .setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /**
     * After nav is tapped, the navigation start point must be named with the reverse-geocoded
     * address of the driver's configured location, not left as bare coordinates.
     */
    @Test
    public void navigationStartsAtTheReverseGeocodedAddressOfTheDriver() {
        CarInfor task = new CarInfor();
        task.setCarStatus("waitstart");
        task.setEndPlace("合肥南站");
        DriverTaskActivity screen = Robolectric.buildActivity(DriverTaskActivity.class,
                new Intent().putExtra("carInfor", task)).setup().get();
        ShadowLooper.idleMainLooper(1800, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The timed step reaches the delayed popup, and idle then drains the work still pending
        // before nav is tapped.
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.nav).performClick();
        // the driver stands at the configured location, next to 合肥市人民政府 in the place table
        assertEquals("安徽省合肥市蜀山区东流路100号", BaiduNaviManager.getInstance().start.getName());
    }

    /**
     * coordinateType of the start point is private, so it is read by reflection to check that the
     * point was built as BD09LL degrees.
     */
    @Test
    public void navigationTakesTheDriversPositionInDegrees() throws Exception {
        CarInfor task = new CarInfor();
        task.setCarStatus("waitstart");
        task.setEndPlace("合肥南站");
        DriverTaskActivity screen = Robolectric.buildActivity(DriverTaskActivity.class,
                new Intent().putExtra("carInfor", task)).setup().get();
        ShadowLooper.idleMainLooper(1800, java.util.concurrent.TimeUnit.MILLISECONDS);
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.nav).performClick();
        // the location client reports bd09ll degrees
        Field type = BNaviPoint.class.getDeclaredField("coordinateType");
        type.setAccessible(true);
        assertEquals(BNaviPoint.CoordinateType.BD09LL, type.get(BaiduNaviManager.getInstance().start));
    }

    /**
     * Tests the execute screen against a stored dispatch row. The places popup drops down after
     * 1.8 s, and confirming the driver status button makes the server set the row's runstatus to
     * start.
     */
    @Test
    public void theTaskScreenShowsItsPlacesAfterOpeningAndTheTaskRuns() {
        Map<String, String> a = apply("waitjiaoche");
        a.put("startusetime", "2020-01-02 09:00");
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
        task.setUpplace("合肥市政府");
        task.setDownplace("合肥南站");
        task.setUsepersonphone("13800000001");
        TaskExecuteActivity run = Robolectric.buildActivity(TaskExecuteActivity.class,
                new Intent().putExtra("taskBean", task)).setup().get();

        // 1.8 s after opening, the task's places and the applicant's phone drop down under the title
        ShadowLooper.idleMainLooper(1800, java.util.concurrent.TimeUnit.MILLISECONDS);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("合肥市政府", ((TextView) popup.getContentView().findViewById(R.id.et_qi)).getText().toString());
        assertEquals("13800000001", ((TextView) popup.getContentView().findViewById(R.id.userphone)).getText().toString());

        run.findViewById(R.id.driverstatus).performClick();
        clickInDialog(run.getString(R.string.dialog_ok));
        // Polls until the server writes runstatus into the stored map p.
        waitFor(() -> "start".equals(p.get("runstatus")));
    }

    /**
     * A TaskBean with no status, car number or places must still offer start; the same confirm
     * flow sets runstatus to start.
     */
    @Test
    public void aTaskWithoutAStatusStartsFromItsStartButton() {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", apply("waitjiaoche").get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        server.store.insert("paiches", p);
        signIn("zhaoliu", "123456");
        TaskBean task = new TaskBean();
        task.setId(p.get("id"));
        // The serial is built the way apply builds it, SQ plus the application id; for example, an
        // application stored with id 7 gives SQ7.
        task.setSn("SQ" + p.get("applyid"));
        TaskExecuteActivity run = Robolectric.buildActivity(TaskExecuteActivity.class,
                new Intent().putExtra("taskBean", task)).setup().get();
        // idle lets the screen finish loading before the status button is clicked.
        idle();
        run.findViewById(R.id.driverstatus).performClick();
        clickInDialog(run.getString(R.string.dialog_ok));
        waitFor(() -> "start".equals(p.get("runstatus")));
    }

    /**
     * A task opened in start status schedules a start of the location service 1.8 s later.
     * Destroying the screen before then must stop the service and leave no start afterwards.
     */
    @Test
    public void leavingAStartedTaskSoonAfterOpeningLeavesThePositionServiceStopped() {
        signIn("zhaoliu", "123456");
        TaskBean task = new TaskBean();
        task.setId("1");
        task.setSn("SQ1001");
        task.setCarno("皖A12345");
        task.setStatus("start");
        task.setUpplace("合肥市政府");
        task.setDownplace("合肥南站");
        task.setUsepersonphone("13800000001");
        ActivityController<TaskExecuteActivity> run =
                Robolectric.buildActivity(TaskExecuteActivity.class, new Intent().putExtra("taskBean", task)).setup();
        // Drains the starts queued while opening, so the final null check sees only starts made
        // after destroy.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        run.pause().stop().destroy();
        assertEquals(GpsService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // the start that opening the running task scheduled 1.8 s later does not come after the stop
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Advancing 2 s passes the 1.8 s delay, so a start still scheduled would be queued here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
