/*
 * On any broadcast it receives, starts AlarmService when the service is not running and AlarmDao
 * holds at least one task, then re-initialises and resumes JPush if push is stopped.
 */
package com.obvoto.careasy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obvoto.careasy.bean.AlarmTaskBean;
import com.obvoto.careasy.dao.AlarmDao;
import com.obvoto.careasy.service.AlarmService;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.List;

public class StartTaskReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("gac","starttask receiver");
        // The check uses a class-name string, so it must match AlarmService's fully qualified
        // name.
        if(!ActivityUtils.isServiceRunning(context,"com.obvoto.careasy.service.AlarmService")){
            AlarmDao alarmDao = new AlarmDao(context);
            List<AlarmTaskBean> beanList = alarmDao.queryAllTask();
            if(beanList != null && beanList.size() > 0){
                Intent intenttemp = new Intent(context,AlarmService.class);
                context.startService(intenttemp);
            }
        }
        // Runs whether or not the service branch started anything.
        if(JPushInterface.isPushStopped(context)){
            Log.e("gac","重新启动极光推送");
            JPushInterface.init(context);
            JPushInterface.resumePush(context);
        }
    }
}
