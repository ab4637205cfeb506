/*
 * Follows a driver's reminder from setting to firing. Picking a lead time on a current task stores
 * a row through AlarmDao and starts AlarmService, and the service schedules the alarm.
 * AlarmReceiver then shows a SweetAlertDialog and removes the row. StartTaskReceiver starts the
 * service again while a reminder is stored. Each step feeds the next, so the intents are taken
 * from the shadows in that order.
 */
package com.obvoto.careasy.dispatch;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MyTaskActivity;
import com.obvoto.careasy.bean.AlarmTaskBean;
import com.obvoto.careasy.dao.AlarmDao;
import com.obvoto.careasy.fragment.CurrentTaskFragment;
import com.obvoto.careasy.receiver.AlarmReceiver;
import com.obvoto.careasy.receiver.StartTaskReceiver;
import com.obvoto.careasy.service.AlarmService;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskReminderTest extends DispatchTestBase {

    @Test
    public void reminderSetOnACurrentTaskFiresAndIsRestarted() throws Exception {
        Map<String, String> a = apply("waitjiaoche");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        p.put("drivername", "赵六");
        p.put("startwatch", "1200");
        server.store.insert("paiches", p);
        // startusetime is parsed in the device time zone to milliseconds, and every expected time
        // below is derived from it.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(a.get("startusetime")).getTime();

        signIn("zhaoliu", "123456");
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        waitFor(() -> fragment(tasks, CurrentTaskFragment.class) != null && fragment(tasks, CurrentTaskFragment.class).getView() != null);
        ListView list = (ListView) fragment(tasks, CurrentTaskFragment.class).getView().findViewById(R.id.list);
        waitFor(() -> rows(list) == 1);

        // the driver asks to be reminded 10 minutes before the use time
        row(list, 0).findViewById(R.id.usercartime).performClick();
        // Clicking the use time opens the lead-time dialog, where rb10 followed by
        // confirm_task_button picks ten minutes.
        Dialog choose = ShadowDialog.getLatestDialog();
        ((RadioButton) choose.findViewById(R.id.rb10)).setChecked(true);
        choose.findViewById(R.id.confirm_task_button).performClick();

        Application app = RuntimeEnvironment.getApplication();
        List<AlarmTaskBean> stored = new AlarmDao(app).queryAllTask();
        assertEquals(1, stored.size());
        // The stored mills is the use time minus 10 × 60 × 1000 = 600000 ms, kept as a string.
        assertEquals(String.valueOf(start - 10 * 60 * 1000), stored.get(0).mills);
        // Setting the reminder starts AlarmService, and that same intent is used to start it
        // below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

        // the service schedules the earliest stored reminder
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger is the stored time minus 28800000 ms, eight hours earlier: a stored 10:50 is
        // scheduled at 02:50.
        assertEquals(start - 10 * 60 * 1000 - 28800000, alarm.getTriggerAtMs());
        // The pending intent carries action com.gac.alarm and the stored row's id, which ties the
        // firing to that row.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.gac.alarm", fired.getAction());
        assertEquals(stored.get(0).id, fired.getIntExtra("id", -1));

        // at its time the reminder shows its notice and leaves the store (phone on vibrate: the test
        // device has no alarm ringtone)
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The receiver is called directly with the scheduled intent instead of waiting for the
        // alarm to go off.
        new AlarmReceiver().onReceive(app, fired);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof SweetAlertDialog);
        assertTrue(notice.isShowing());
        // The store is empty after firing, so the single reminder was removed.
        assertTrue(new AlarmDao(app).queryAllTask().isEmpty());

        // with a stored reminder and no service running, the service is started again
        new AlarmDao(app).addTask(20, a.get("startusetime"), String.valueOf(start - 20 * 60 * 1000));
        // An empty intent is passed, so the restart needs no action or extra.
        new StartTaskReceiver().onReceive(app, new Intent());
        Intent restarted = shadowOf(app).getNextStartedService();
        assertNotNull(restarted);
        assertEquals(AlarmService.class.getName(), restarted.getComponent().getClassName());
    }
}
