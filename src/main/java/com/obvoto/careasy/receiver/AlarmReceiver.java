/*
 * Handles the alarm broadcast that AlarmService schedules. onReceive removes the fired task
 * through AlarmDao, starts an alert and shows a prompt with two listeners, both of which end the
 * alert. The alert is a repeating vibration in silent or vibrate ringer mode, and otherwise the
 * default alarm ringtone, looped through reflection. One listener also starts a thread that sleeps
 * DELAY_TIME and then posts to handler, which replays the alert and shows the prompt again. The
 * fields context, vibrator and currentRingtone are shared across these steps.
 */
package com.obvoto.careasy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.obvoto.careasy.R;
import com.obvoto.careasy.dao.AlarmDao;
import com.obvoto.careasy.service.AlarmService;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.lang.reflect.Field;

/**
 * Description:闹钟的接收者
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set only when playSound takes the vibrate branch; stopPlay cancels it when non-null.
     */
    private Vibrator vibrator = null;
    /**
     * Saved in onReceive and read by playSound and handleMessage, so both depend on onReceive
     * having run first.
     */
    private Context context;

    /**
     * Snooze length for initThread: 5 × 60 × 1000 = 300,000 ms.
     */
    private static int DELAY_TIME = 5 * 60 * 1000;//300秒
    private Ringtone currentRingtone;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the receiver.
     * handleMessage therefore runs there, not on the sleeping snooze thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playSound();
            initDialog(context.getApplicationContext());
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("gac","task time is running");
        Log.e("gac","AlarmReceiver:"+intent.getAction());
        if(!TextUtils.isEmpty(intent.getAction())) {
            this.context = context;
            // Matches the action AlarmService puts on the intent it schedules; any other non-empty
            // action is ignored.
            if (intent.getAction().equals("com.gac.alarm")) {
                int id = intent.getIntExtra("id",-1);
                Log.e("gac","flag:"+id);
                AlarmDao alarmDao = new AlarmDao(context);
                alarmDao.deleteTaskById(id);
                playSound();
                initDialog(context);
            }
        }
    }

    /**
     * 播放提示音
     */
    private void playSound(){
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 静音或震动模式下播放震动，否则循环播放铃声
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ||
                mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern starts with an off period: wait 1000 ms, vibrate 1500, pause 2000,
            // vibrate 5000, pause 1000. Repeat index 0 loops the whole pattern until cancel is
            // called.
            vibrator.vibrate(new long[]{1000, 1500, 2000, 5000, 1000}, 0);
        } else {
            currentRingtone = RingtoneManager.getRingtone(context, notification);
            // Looping has to be set before play; if the reflection fails, the ringtone plays with
            // looping left unset.
            setRingtoneRepeat(currentRingtone);
            currentRingtone.play();
        }
    }
    /**
     * 停止音频播放
     */
    private void stopPlay(){
        // Each call to playSound sets only one of the two, so both need a null check.
        if(currentRingtone != null){
            currentRingtone.stop();
        }
        if(vibrator != null){
            vibrator.cancel();
        }
    }

    /**
     * 初始化延迟响铃
     */
    private void initThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(DELAY_TIME);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 闹钟提示框
     * @param context
     */
    private void initDialog(final Context context){
        Log.e("gac","initDialog");
        ActivityUtils.showDialogByView1(
                context,
                context.getString(R.string.caralarmtip),
                context.getString(R.string.caralarmdelay),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        finishAlarmTask(context);
                        // The snooze starts after finishAlarmTask, so the replayed alert runs with
                        // AlarmService already stopped.
                        initThread();
                        sweetAlertDialog.dismiss();
                    }
                },
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        finishAlarmTask(context);
                        sweetAlertDialog.dismiss();
                    }
                });
    }
    /**
     * 结束闹钟和文件记录
     * @param context
     */
    private void finishAlarmTask(Context context){
        stopPlay();
        Intent intent = new Intent(context,AlarmService.class);
        // Stopping the service runs its onDestroy, which cancels the alarm that service scheduled.
        context.stopService(intent);
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(context,"notifytask");
        // commit writes synchronously, and the flag is stored as the string "true", not as a
        // boolean.
        sharedPreferences.edit().putString("finished","true").commit();
    }
    /**
     * 设置音频循环播放
     * @param ringtone
     */
    private void setRingtoneRepeat(Ringtone ringtone){
        Field field = null;
        Class<Ringtone> ringtoneClass = Ringtone.class;
        try {
            // Looks up a private field by name. If it is absent, NoSuchFieldException is printed
            // and looping is skipped.
            field = ringtoneClass.getDeclaredField("mLocalPlayer");
            field.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) field.get(ringtone);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
