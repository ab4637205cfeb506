/*
 * A bound service that polls for the position of a scheduled bus. onBind takes the organ id and
 * the bus's car number from the binding intent's "organid" and "buscarno" extras, and the binder's
 * setParams can replace them later. Once a listener is set, the polling thread sends both values
 * on each pass. onResult copies the car number, time, GPS list, station, latitude and longitude
 * from the result map into a new ScheduledBusModel and passes it to the listener. onDestroy stops
 * the loop and interrupts the thread.
 */
package com.obvoto.careasy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.obvoto.careasy.bean.ScheduledBusModel;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 调度车辆的点位获取
 */
public class ScheduledBusService extends Service implements HttpRequestTask.ResultCallback {

    private volatile boolean running = false;
    private HttpRequestTask requestTask;
    /**
     * These are empty until onBind. getStringExtra returns null for a missing extra, so either one
     * can become null.
     */
    private String carNo = "";
    private String organId = "";
    private ScheduledBusModel model;
    private volatile ScheduledBusListener listener = null;
    private Thread poller;

    public ScheduledBusService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        poller = new Thread(){
            @Override
            public void run() {
                // These log the values as the thread starts. onCreate runs before onBind sets
                // them, so the log may still show the empty initial values.
                Log.e("onCreateRun:organid：",organId);
                Log.e("onCreateRun:carNo",carNo);
                while (running) {
                    try {
                        sleep(100);
                        // Polls every 9 seconds once a listener is set, with the bus that onBind
                        // or setParams gave.
                        if (listener != null){
                            Map<String,String> params = new HashMap<String,String>();
                            params.put("carno",carNo);
                            params.put("organid",organId);
                            requestTask = new HttpRequestTask(ScheduledBusService.this, null);
                            requestTask.setResultCallback(ScheduledBusService.this);
                            requestTask.setRequestType(2);
                            requestTask.setCacheMode(0);
                            requestTask.setBackground(true);
                            requestTask.execute(ApiConstants.SCHEDULED_BUS_POSITION_URL,params);
                            sleep(9000);
                        }
                    } catch (Exception e) {
                        // An InterruptedException from onDestroy's interrupt lands here, and the
                        // loop then sees running as false. Other failures in a pass are printed,
                        // and the loop goes on.
                        e.printStackTrace();
                    }
                }
            }
        };
        poller.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        organId = intent.getStringExtra("organid");
        carNo = intent.getStringExtra("buscarno");
        Log.e("onBind:busId",organId);
        Log.e("onBind:carNo",carNo);
        // Each bind gets a new binder, and every binder acts on this same service.
        return new ScheduledBusBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the interrupt so that the woken thread exits on its next check.
        running = false;
        poller.interrupt();
    }

    public void setListener(ScheduledBusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, String> reqMap) {
        try {
            // The field gets a fresh bean before any key is read, so after a failed parse it holds
            // a partly filled model that was never delivered.
            model = new ScheduledBusModel();
            // This local variable hides the field, so the car number sent in requests is not
            // changed by the response. A missing key throws a NullPointerException, which is
            // caught below, and the listener is not called.
            String carNo = result.get("carno").toString();
            String time = result.get("time").toString();
            String gpslist = result.get("gpslist").toString();
            String station = result.get("station").toString();
            String latitude = result.get("latitude").toString();
            String longitude = result.get("longitude").toString();
            model.setCarno(carNo);
            model.setStation(station);
            model.setGpslist(gpslist);
            model.setLatitude(latitude);
            model.setLongitude(longitude);
            model.setTime(time);
            listener.onModel(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface ScheduledBusListener {
        public void onModel(ScheduledBusModel model);
    }

    public class ScheduledBusBinder extends Binder {
        /**
         * The first argument is the organ id and the second is the bus car number; both are used
         * from the next request.
         */
        public void setParams(String orNo,String buNo){
            ScheduledBusService.this.organId = orNo;
            ScheduledBusService.this.carNo = buNo;
        }
        public ScheduledBusService getService(){
            return ScheduledBusService.this;
        }
    }
}
