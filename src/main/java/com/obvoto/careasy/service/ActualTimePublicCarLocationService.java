/*
 * A bound service that polls a server for the current position of one car. onCreate starts a
 * background thread, and setPointListener switches polling on. Each pass sends the car number held
 * in carNo and names this service as the result callback. onResult copies the fields of the result
 * map into a PointBean and hands it to the listener. A client binds, sets the car number and gets
 * the service through PublicCarLocationBinder, then sets a listener to start the requests.
 */
package com.obvoto.careasy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obvoto.careasy.bean.weibaobean.PointBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;

import java.util.HashMap;
import java.util.Map;

/**
 *公务用车的实时点位获取
 */
public class ActualTimePublicCarLocationService extends Service implements HttpRequestTask.ResultCallback {

    /**
     * Sent as the "carno" parameter on every request. It is empty until the binder sets it, and
     * the polling thread reads it anew on each pass, so a change applies from the next request.
     */
    public String carNo = "";
    /**
     * These string fields hold the values from the most recent result, and each result that parses
     * fully overwrites all of them before the point is built.
     */
    private String time;
    private String longitude;
    private String latitude;
    private String direction;
    private String lastCarNo;
    private String status;
    private String speed;
    private String location;
    private String carSign;
    private String addUserName;
    private String usersNameStr;
    private String gpsList;
    /**
     * Cleared in onDestroy, which also wakes the polling thread, so the loop ends at once.
     */
    private volatile boolean running = false;
    private HttpRequestTask requestTask;
    /**
     * Volatile because the polling thread reads it on every pass to decide whether to send a
     * request; null means no requests are sent.
     */
    private volatile PublicCarLocationListener pointListener = null;
    /**
     * Kept so that onDestroy can interrupt the thread out of its sleep.
     */
    private Thread poller;
    /**
     * The PointBean most recently handed to the listener; each result replaces it with a new
     * instance.
     */
    PointBean point;
    public ActualTimePublicCarLocationService() {
    }

    /**
     * Starts a thread that requests the car's position while a listener is set, building a new
     * request task on each pass; without a listener it checks again after a short sleep.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        poller = new Thread() {
            public void run() {
                while (running) {
                    try {
                        // This short sleep at the top of each pass stops the loop from spinning
                        // while no listener is set.
                        sleep(100);
                        if (pointListener != null) {
                            System. out.println("hbstart");
                            requestTask = new HttpRequestTask(ActualTimePublicCarLocationService. this, null);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("carno" , carNo);
                            requestTask.setResultCallback(ActualTimePublicCarLocationService. this);
                            requestTask.setRequestType( 2);
                            requestTask.setBackground( true);
                            requestTask.execute(ApiConstants.PUBLIC_CAR_LOCATION_URL, params);
                            // With the 100 ms sleep before it, requests go out about 9.1 seconds
                            // apart while a listener stays set.
                            sleep(9000);
                        }
                    } catch (Exception e) {
                        // An InterruptedException from either sleep lands here. The loop then
                        // re-checks running, and any other failure in a pass is printed and the
                        // next pass goes ahead.
                        e.printStackTrace();
                    }
                }

            }
        };
        poller.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the interrupt so that the woken thread already sees false when it
        // re-checks the loop condition.
        running = false;
        poller.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder acts on this same service instance.
        return new PublicCarLocationBinder();
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, String> reqMap) {
        try{
            if (result != null){
                time = result.get("time").toString();
                longitude = result.get("longitude").toString();
                latitude = result.get("latitude").toString();
                direction = result.get("direction").toString();
                lastCarNo = result.get("carno").toString();
                status = result.get("status").toString();
                speed = result.get("speed").toString();
                location = result.get("location").toString();
                carSign = result.get("carsign").toString();
                addUserName = result.get("addUserName").toString();
                usersNameStr = result.get("usersNameStr").toString();
                gpsList = result.get("gpslist").toString();
                point = new PointBean();
                point.setTime(time);
                point.setLongitude(longitude);
                point.setLatitude(latitude);
                point.setDirection(direction);
                point.setCarno(lastCarNo);
                point.setStatus(status);
                point.setSpeed(speed);
                point.setLocation(location);
                point.setCarsign(carSign);
                point.setAddUserName(addUserName);
                point.setUsersNameStr(usersNameStr);
                point.setGpslist(gpsList);
                pointListener.onPoint(point);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A non-null listener starts requests on the thread's next pass, and null stops new ones after
     * the current wait.
     */
    public void setPointListener(PublicCarLocationListener listener) {
        pointListener = listener;
    }

    public interface PublicCarLocationListener {
        public void onPoint(PointBean point);
    }

    /**
     * setCarNo changes which car is asked for, starting with the next request.
     */
    public class PublicCarLocationBinder extends Binder {
        public void setCarNo(String carno){
            ActualTimePublicCarLocationService.this.carNo = carno;
        }
        public ActualTimePublicCarLocationService getService(){
            return ActualTimePublicCarLocationService.this;
        }
    }
}
