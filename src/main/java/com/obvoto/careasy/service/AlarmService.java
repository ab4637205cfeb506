/*
 * A started service that schedules one wake-up alarm for the stored task with the smallest time.
 * onStartCommand reads every task from AlarmDao, stores the earliest one's id in the id field and
 * passes its adjusted time to alram. alram sends a com.gac.alarm broadcast to AlarmReceiver
 * carrying that id. onDestroy cancels the last PendingIntent that was scheduled.
 */
package com.obvoto.careasy.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obvoto.careasy.bean.AlarmTaskBean;
import com.obvoto.careasy.dao.AlarmDao;
import com.obvoto.careasy.receiver.AlarmReceiver;
import com.obvoto.careasy.utils.DateUtils;

import java.util.List;

public class AlarmService extends Service {

    private AlarmManager alarmMgr;

    private PendingIntent alarmIntent;

    private int id = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;    //目前对AlarmService，仅支持startService的方式，并不提供Binder
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("gac","onstartcommand");
        // A null intent skips scheduling and returns only the default result.
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }
        AlarmDao mDao = new AlarmDao(this);
        List<AlarmTaskBean> mList = mDao.queryAllTask();
        if(mList != null && mList.size() > 0){
            long mills = 0;
            if(mList.size() == 1){
                mills = Long.parseLong(mList.get(0).mills);
                id = mList.get(0).id;
            }else{
                // 取最早的任务时间
                mills = Long.parseLong(mList.get(0).mills);
                id = mList.get(0).id;
                // The strict < keeps the first of equal times: for mills 5000, 3000, 3000, the
                // task at index 1 wins.
                for(int i = 1;i < mList.size();i++){
                    long temp = Long.parseLong(mList.get(i).mills);
                    if(temp < mills){
                        mills = temp;
                        id = mList.get(i).id;
                    }
                }
            }
            //减去8小时
            long delaymills = mills - 28800000;
            // 28,800,000 ms = 8 × 3,600,000, so the alarm fires 8 hours before the stored value;
            // for example, 1,000,000,000 becomes 971,200,000.
            alram(delaymills);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void alram(long mills) {
        alarmMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.gac.alarm");
        intent.putExtra("id", id);
        Log.e("gac", "system mills:" + System.currentTimeMillis());
        Log.e("gac", "System time:" + DateUtils.getFormatFromLong(System.currentTimeMillis() + ""));
        // The task id doubles as the request code, so each task gets its own PendingIntent. With
        // flags 0, a matching existing one is reused, and set replaces any alarm already held for
        // it.
        alarmIntent = PendingIntent.getBroadcast(this, id, intent, 0);
        //Schedule alarm

        alarmMgr.set(AlarmManager.RTC_WAKEUP, mills, alarmIntent);
    }

    @Override
    public void onDestroy() {
        Log.e("gac","AlarmService Destory");
        // Both fields stay null if this instance never scheduled a task.
        if(alarmMgr != null && alarmIntent != null){
            alarmMgr.cancel(alarmIntent);
        }
        super.onDestroy();
    }

}
