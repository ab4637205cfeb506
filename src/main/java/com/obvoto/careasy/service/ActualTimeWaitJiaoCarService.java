/*
 * A bound service that polls a server for the position of a car tied to an application and
 * delivers it as a PointBean. The binder's setParams stores the car number, application id, tab
 * type and organ number. While a listener is set, the polling thread sends all four on each pass
 * and then waits 9 seconds. onResult accepts only a response whose "result" is "success" and
 * parses its "model" JSON string. It takes the user names from the model and the position fields
 * from the nested "position" object, then passes a new PointBean to the listener.
 */
package com.obvoto.careasy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.obvoto.careasy.bean.weibaobean.PointBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActualTimeWaitJiaoCarService extends Service implements HttpRequestTask.ResultCallback {

    /**
     * Both are empty until setParams runs, and the thread reads them again on each pass.
     */
    public String carNo = "";
    public String applyId = "";
    /**
     * These stay null until setParams runs, and the HashMap accepts them as null parameter values.
     */
    private String tabType;
    private String specialOrganNo;
    /**
     * Each of these keeps its last value when a later response lacks the key, so a delivered point
     * can mix new values with older ones.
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
    private volatile boolean running = false;
    private HttpRequestTask requestTask;
    /**
     * Volatile because the polling thread reads it on every pass; null means no requests are sent.
     */
    private volatile WaitJiaoCarListener listener = null;
    /**
     * Kept so that onDestroy can interrupt the thread out of its sleep.
     */
    private Thread poller;
    PointBean point;
    public ActualTimeWaitJiaoCarService() {
    }

    /**
     * Starts a thread that requests the waiting car's position every 9 seconds while a listener is
     * set; without a listener it checks again after a short sleep.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        applyId = this.applyId;
        poller = new Thread() {
            public void run() {
                while (running) {
                    try {
                        // This short sleep at the top of each pass stops the loop from spinning
                        // while no listener is set.
                        sleep(100);
                        if (listener != null) {
                            System. out.println("hbstart");
                            requestTask = new HttpRequestTask(ActualTimeWaitJiaoCarService. this, null);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("carno" , carNo);
                            params.put("applyid" , applyId);
                            params.put("tabType" , tabType);
                            params.put("specialOrganNo" , specialOrganNo);
                            requestTask.setResultCallback(ActualTimeWaitJiaoCarService. this);
                            requestTask.setRequestType( 2);
                            requestTask.setBackground( true);
                            requestTask.execute(ApiConstants.WAIT_CAR_POSITION_URL, params);
                            // Together with the 100 ms sleep, requests go out about 9.1 seconds
                            // apart.
                            sleep(9000);
                        }
                    } catch (Exception e) {
                        // An InterruptedException from either sleep is caught here, and the loop
                        // then re-checks running. Any other failure in a pass is printed and the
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
        // Cleared before the interrupt so that the woken thread already sees false.
        running = false;
        poller.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder acts on this same service.
        return new WaitJiaoCarBinder();
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, String> reqMap) {
        // A null result, a "result" other than "success", an empty model, or a model of exactly
        // "{}" all end the call without notifying the listener.
        if (result != null){
            String resultstring = (String) result.get("result");
            String message = (String) result.get("message");
            if (!TextUtils.isEmpty(resultstring) && "success".equals(resultstring)){
                String model = (String) result.get("model");
                if (!TextUtils.isEmpty(model) && !"{}".equals(model)){
                    try {
                        JSONObject object = new JSONObject(model);
                        // If "position" is missing, get throws a JSONException that is caught
                        // below, and nothing is delivered. If it is present, its JSON text is
                        // parsed again as its own object.
                        String position = object.get("position").toString();
                        // opt returns null only when the key is missing, so a missing name keeps
                        // the earlier value. A key present with JSON null passes the check and
                        // stores the text "null".
                        if(object.opt("addUserName")!=null){
                            addUserName = object.get("addUserName").toString();
                        }
                        if(object.opt("usersNameStr")!=null){
                            usersNameStr = object.get("usersNameStr").toString();
                        }
                        // A position of "{}" means no location, and the listener is not called
                        // even if the user names were updated.
                        if (!TextUtils.isEmpty(position) && !"{}".equals(position)){
                        JSONObject jsonObject = new JSONObject(position);
                        if(jsonObject.opt("time")!=null){
                            time = jsonObject.get("time").toString();
                        }
                        if(jsonObject.opt("longitude")!=null){
                            longitude = jsonObject.get("longitude").toString();
                        }
                        if(jsonObject.opt("latitude")!=null){
                            latitude = jsonObject.get("latitude").toString();
                        }
                        if(jsonObject.opt("direction")!=null){
                            direction = jsonObject.get("direction").toString();
                        }
                        if(jsonObject.opt("carno")!=null){
                            lastCarNo = jsonObject.get("carno").toString();
                        }
                        if(jsonObject.opt("status")!=null){
                            status = jsonObject.get("status").toString();
                        }
                        if(jsonObject.opt("speed")!=null){
                            speed = jsonObject.get("speed").toString();
                        }
                        if(jsonObject.opt("location")!=null){
                            location = jsonObject.get("location").toString();
                        }
                        if(jsonObject.opt("carsign")!=null){
                            carSign = jsonObject.get("carsign").toString();
                        }
                        if(jsonObject.opt("gpslist")!=null){
                            gpsList = jsonObject.get("gpslist").toString();
                        }
                        // A new bean is built from the shared fields each time, so the listener
                        // never gets back an instance it was given earlier.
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
                            listener.onPoint(point);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * A non-null listener starts polling on the thread's next pass, and null stops new requests
     * after the current wait.
     */
    public void setListener(WaitJiaoCarListener listener) {
        this.listener = listener;
    }

    public interface WaitJiaoCarListener {
        public void onPoint(PointBean point);
    }

    public class WaitJiaoCarBinder extends Binder {
        /**
         * The new values are sent from the next request; a request already sent still carries the
         * old ones.
         */
        public void setParams(String carno,String applyID,String tabType,String orNo){
            ActualTimeWaitJiaoCarService.this.carNo = carno;
            ActualTimeWaitJiaoCarService.this.applyId = applyID;
            ActualTimeWaitJiaoCarService.this.tabType = tabType;
            ActualTimeWaitJiaoCarService.this.specialOrganNo = orNo;
        }
        public ActualTimeWaitJiaoCarService getService(){
            return ActualTimeWaitJiaoCarService.this;
        }
    }
}
