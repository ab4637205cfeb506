/*
 * A bound, sticky service that polls real-time data for one route and passes the raw result text
 * to a listener. onCreate reads the route number from the "user_info_car" preferences, then starts
 * a thread. While a listener is set, the thread sends a request every 8 seconds; otherwise it
 * checks again every 2 seconds. onResult turns the result map into its string form for the
 * listener. The loop ends when it next checks running after onDestroy clears it.
 */
package com.obvoto.careasy.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;

import java.util.HashMap;
import java.util.Map;

public class ActualTimeService extends Service implements HttpRequestTask.ResultCallback {
    public String carNo = "";
    private String roadNum;
    private String organNo;
    /**
     * The string form of the most recent result map.
     */
    private String lastResult;
    private volatile boolean running = false;
    private HttpRequestTask requestTask;
    /**
     * Null until setListener is called. The thread only sends requests while this is non-null.
     */
    private ActualTimeListener listener = null;

    public ActualTimeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        SharedPreferences sharedPre = getSharedPreferences("user_info_car",
                MODE_PRIVATE);
        organNo = sharedPre.getString("organno", "");
        // Read only once at creation, so a later change to the stored route takes effect only when
        // the service is created again.
        roadNum = sharedPre.getString("route_shishi", "");
        new Thread(){
            @Override
            public void run() {
                while (running) {
                    try {
                        if (listener !=null){
                            Map<String,String> params = new HashMap<String,String>();
                            params.put("organno", "000");
                            params.put("roadnum", roadNum);
                            requestTask = new HttpRequestTask(ActualTimeService.this, null);
                            requestTask.setResultCallback(ActualTimeService.this);
                            requestTask.setRequestType(2);
                            requestTask.setCacheMode(0);
                            requestTask.setBackground(true);
                            requestTask.execute(ApiConstants.ROUTE_REALTIME_URL, params);
                            // With a listener set, one request goes out about every 8 seconds.
                            sleep(8000);
                        }else {
                            // Without a listener, the thread checks every 2 seconds, so a newly
                            // set listener may wait up to 2 seconds for the first request.
                            sleep(2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed after being
        // started. The intent is not read here, so a null intent on restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread is not interrupted, so it can sleep for up to 8 seconds before it sees
        // running as false and exits.
        running = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ActualTimeBinder();
    }

    public void setListener(ActualTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, String> reqMap) {
        // The listener receives the map's toString text, for example "{key=value}", rather than
        // the parsed values.
        lastResult = result.toString();
        if (!"".equals(lastResult) && !TextUtils.isEmpty(lastResult))
            listener.onResult(lastResult);
    }

    public interface ActualTimeListener {
        public void onResult(String result);
    }

    public class ActualTimeBinder extends Binder {
        public ActualTimeService getService() {
            return ActualTimeService.this;
        }
    }

}
