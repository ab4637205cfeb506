/*
 * Fragment that reads the signed-in user's stored profile, shows their avatar and name, and fills
 * a grid of dispatch tiles for users whose stored dispatch flag is "1". onCreateView calls
 * initData before initView because the avatar display needs the profile fields and image options
 * set first. Each onResume posts a request, writes the returned paiche and jiaoche counts onto the
 * first two tiles, rebuilds the adapter and wires tile clicks to the matching activities. A
 * broadcast receiver, registered in initView and unregistered in onDestroy, swaps the avatar when
 * a head-update action arrives.
 */
package com.obvoto.careasy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.CarUseCheckActivity;
import com.obvoto.careasy.activity.DiaoDuCarActivity;
import com.obvoto.careasy.activity.EmergencyPaiCarActivity;
import com.obvoto.careasy.activity.JiaoCarVerifyActivity;
import com.obvoto.careasy.activity.PublicCarCarStatusActivity;
import com.obvoto.careasy.activity.PublicCarDriverStatusActivity;
import com.obvoto.careasy.activity.ServicePointActivity;
import com.obvoto.careasy.activity.diaobo.DiaoboManagerActivity;
import com.obvoto.careasy.activity.orderstatus.OrderStatusActivity;
import com.obvoto.careasy.adapter.DiaobusAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.MessageAlertModel;
import com.obvoto.careasy.bean.MycarGridViewBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 调度管理
 */
public class MainDiaoDuFragment extends BaseFragment{
    /**
     * Used as the log tag when a tile at position 5 is tapped.
     */
    public static String TAG = MainDiaoDuFragment.class.getName();
    private DiaobusAdapter adapter;
    private GridView gridview;
    private ImageView headView;
    private TextView userView;
    /**
     * Profile strings copied from the "user_info_car" preferences in initData; each defaults to ""
     * when the key is absent, never null.
     */
    private String realname;
    private String ismajor;
    private String isdiaodu;
    private  String isdriver;
    private String organid;
    private  String userid;
    private String pic;
    /**
     * Compared with "1" for the leader case, both when building tiles and when deciding which
     * activity a tap opens.
     */
    private String role_type;
    //图片异步加载
    private ImageLoader imageLoad;
    /**
     * Built once in initData and shared by initView and the receiver, so both render remote
     * avatars the same way.
     */
    private DisplayImageOptions options = null;
    /**
     * Stays null until the first registerReceiver call; its non-null value both blocks a second
     * registration and is what onDestroy unregisters.
     */
    private MyBroadcastReciver myBroadCastReceiver;
    //刷新
    private ProgressBar viewrefresh;
    /**
     * Only "13" and "0" are tested; any other value, including "", takes the city tile arrays and
     * the service-point branch on tap.
     */
    private String  servermodel;
    /**
     * Kept so the inflated root can be returned and views looked up from it.
     */
    private View fragmentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.car_easy_tab_diaodu_manager,null);
        // initData must run first: initView reads pic and realname and calls imageLoad with
        // options, all of which are set there.
        initData();
        initView(fragmentView);
        return fragmentView;
    }

    /**
     * Binds the views, draws the avatar from pic, shows the name and registers the head-update
     * receiver.
     */
    public void initView(View view){
        gridview = (GridView)view.findViewById(R.id.GridView1);
        headView = (ImageView)view.findViewById(R.id.headimg);
        userView = (TextView)view.findViewById(R.id.username);
        viewrefresh = (ProgressBar)view.findViewById(R.id.viewrefresh);

        // A pic starting with "http" is loaded asynchronously through the image loader, which
        // shows the placeholder until the round image arrives.
        if(!TextUtils.isEmpty(pic)&&!"null".equals(pic)&&pic.startsWith("http")){
            imageLoad.displayImage(pic, headView,options);
        }else if(!TextUtils.isEmpty(pic)&&!"null".equals(pic)&&!pic.startsWith("http")){
            Bitmap bitmap = BitmapUtils.decodeFactory(pic);
            if(bitmap!=null&&headView!=null){
                headView.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
            }
            // Runs only after the rounded result has been set on the view; reached even when
            // decoding returned null.
            BitmapUtils.recyleBitmap(bitmap);
        }else{
            // Empty pic or the literal string "null" falls back to the default head image.
            headView.setImageResource(R.mipmap.car_easy_tophead);
        }

        userView.setText(realname);
        // Registering here means the receiver ties to the activity that hosts this view; later
        // calls return early.
        registerReceiver();
    }

    /**
     * Loads the profile and prepares the image loader; touches no views, so it is safe before
     * inflation finishes.
     */
    private void initData(){
        SharedPreferences userInfo = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        realname = userInfo.getString("realname","");
        ismajor = userInfo.getString("ismajor","");
        //是否有调度属性
        isdiaodu = userInfo.getString("isdiaodu","");
        isdriver = userInfo.getString("isdriver","");
        organid = userInfo.getString("organid","");
        userid = userInfo.getString("id","");
        pic = userInfo.getString("pic","");
        role_type = userInfo.getString("role_type","");
        //1.市公车 -1.厅公车公务用车 -2.省公车 -3.厅公车车改后 -4.公务用车（除厅公车） 0.公务用车 13.部队车
        servermodel = userInfo.getString("servermodel","");
        //初始化图片框架
        imageLoad = ImageLoader.getInstance();
        // The same placeholder is used while loading, for an empty URI and on failure; radius 360
        // makes typical avatar sizes render as circles.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_tophead)
                .showImageForEmptyUri(R.mipmap.car_easy_tophead)
                .showImageOnFail(R.mipmap.car_easy_tophead)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360)).build();
    }

    private void registerReceiver(){
        // Guards against registering a second receiver when the view is recreated while the
        // fragment instance lives on.
        if(myBroadCastReceiver != null){
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvoto.careasy.UPDATEHEAD_SUCCESS_ACTION");
        myBroadCastReceiver = new MyBroadcastReciver();
        // Called from initView on each onCreateView, but registered only once per fragment
        // instance. onDestroy unregisters the one stored in myBroadCastReceiver.
        getActivity().registerReceiver(myBroadCastReceiver, filter);
    }

    /**
     * Relies on registerReceiver having run; it is only called from onDestroy.
     */
    private void unregisterReceiver(){
        getActivity().unregisterReceiver(myBroadCastReceiver);
    }

    /**
     * Fetches the message counts with an empty parameter map and rebuilds the grid when the reply
     * arrives.
     */
    private void execute( ) {
        Map<String, String> reqParmMap = new HashMap<>();
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),null);
        commAsyncTask.setShowDialog(2);
        // The inline progress bar stays visible until postFormComplete hides it, whatever the
        // result.
        viewrefresh.setVisibility(View.VISIBLE);
        commAsyncTask .setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener(){
            @Override
            public void postFormComplete(Map<String, Object> resultMap,Map<String, String> reqMap) {

                viewrefresh.setVisibility(View.GONE);
                // The reply's "model" value is parsed as JSON, its "list" entry is parsed again,
                // and that inner map supplies the counts.
                String res = (String) resultMap.get("result");
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                Log.d("lyyo","listStr: " + listStr);
                Map<String,Object> modelMapBean= StringUtils.transJsonToMap( listStr);
                // The grid is only rebuilt and rewired on a "success" result; otherwise the
                // previous adapter, if any, stays in place.
                if (!TextUtils.isEmpty(res) && "success".equals(res) ) {
                    // These two assignments overwrite the stored flags, so the tile list is built
                    // for a dispatcher and every later check takes the dispatcher path.
                    ismajor="false";
                    isdiaodu="1";
                    // With isdiaodu forced to "1", getListItems returns one tile per entry of the
                    // chosen image array.
                    List<MycarGridViewBean> listItems = getListItems(ismajor,isdiaodu,isdriver,servermodel);
                    Log.d("lyyo","size: " + listItems.size());
                    MessageAlertModel model = getMessageAlertModel(modelMapBean);
                    Log.d("lyyo","size2: " + listItems.size()+" model: "+model.getComfirm());
                    if(model!=null){
                        if("true".equals(ismajor)){//专员
                            String paiche = model.getPaiche();
                            String jiaoche = model.getJiaoche();
                            // Tile 0 gets the paiche count and tile 1 the jiaoche count; both
                            // branches below do the same, they differ only in the flag they test.
                            MycarGridViewBean paibusmodel = listItems.get(0);
                            paibusmodel.setNum(paiche);
                            listItems.set(0,paibusmodel);
                            MycarGridViewBean jiaobusmodel = listItems.get(1);
                            jiaobusmodel.setNum(jiaoche);
                            listItems.set(1,jiaobusmodel);
                        }else if("1".equals(isdiaodu)){
                                String paiche = model.getPaiche();
                                String jiaoche = model.getJiaoche();
                                MycarGridViewBean paibusmodel = listItems.get(0);
                                paibusmodel.setNum(paiche);
                                listItems.set(0, paibusmodel);
                                MycarGridViewBean jiaobusmodel = listItems.get(1);
                                jiaobusmodel.setNum(jiaoche);
                                listItems.set(1, jiaobusmodel);
                        }
                    }
                    // A new adapter is created on every successful refresh, so counts shown always
                    // come from the latest reply.
                    adapter = new DiaobusAdapter(getActivity(), listItems);
                    gridview.setAdapter(adapter);
                    // The listener maps grid positions to activities; both flag branches use the
                    // same mapping.
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            // Positions 0 to 4 open an activity for anyone; 5, 6 and 7 depend on
                            // role_type and servermodel.
                            if("true".equals(ismajor)){
                                if (position == 0) {//调度派车
                                    diaodupaicar();
                                }else if(position==1){//交车模块申请审批模块
                                    jiaocarverfiey();
                                }else if (position == 2) {//司机状态
                                    driverStatus();
                                }else if(position==3){//车辆状态
                                    carStatus();
                                }else if(position==4){//用车记录

                                    carRecord();
                                }else if(position==5){//应急派车
                                    //1.市公车 -1.厅公车公务用车 -2.省公车 -3.厅公车车改后 -4.公务用车（除厅公车） 0.公务用车 13.部队车
                                    Log.e(TAG, "ismajor:"+ismajor+" servermodel:"+servermodel);
                                    // Example: servermodel "0" with role_type "1" opens the
                                    // service-point screen, while role_type "2" opens emergency
                                    // dispatch.
                                    if("13".equals(servermodel) || "0".equals(servermodel)){//公务用车
                                        if(role_type.equals("1")) {
                                            //领导显示的是服务网点模块
                                            see_servicepoint();
                                        }else {
                                            yingjiPaiche();
                                        }
                                    }else { //服务网点

                                        // For other servermodel values only a leader gets a screen
                                        // here; for example role_type "2" with servermodel "1"
                                        // makes a tap on position 5 do nothing.
                                        if(role_type.equals("1")){
                                            //领导显示的是服务网点模块
                                            see_servicepoint();
                                        }
                                    }
                                } else if(position==6){//调拨管理
                                    //领导 1的才有
                                    if(role_type.equals("1")){
                                        diaoboManager();
                                    }

                                }else if(position==7){//用车查验
                                    if(role_type.equals("1")){
                                        useCarCheck();
                                    }
                                }
                            }else {
                                // Reached when ismajor is not "true"; with isdiaodu not "1", every
                                // tap is ignored.
                                if("1".equals(isdiaodu)) {
                                    if (position == 0) {//调度派车
                                        diaodupaicar();
                                    }else if(position==1){//交车模块申请审批模块
                                        jiaocarverfiey();
                                    } else if (position == 2) {//司机状态
                                        driverStatus();
                                    }else if(position==3){//车辆状态
                                        carStatus();
                                    }else if(position==4){//用车记录

                                        carRecord();
                                    }else if(position==5){//应急派车
                                        //1.市公车 -1.厅公车公务用车 -2.省公车 -3.厅公车车改后 -4.公务用车（除厅公车） 0.公务用车 13.部队车
                                        Log.e(TAG, "ismajor:"+ismajor+" servermodel:"+servermodel);
                                        if("13".equals(servermodel) || "0".equals(servermodel)){//公务用车
                                            if(role_type.equals("1")) {
                                                //领导显示的是服务网点模块
                                                see_servicepoint();
                                            }else {
                                                yingjiPaiche();
                                            }
                                        }else { //服务网点

                                            if(role_type.equals("1")){
                                                //领导显示的是服务网点模块
                                                see_servicepoint();
                                            }
                                        }
                                    } else if(position==6){//调拨管理
                                        //领导 1的才有
                                        if(role_type.equals("1")){
                                            diaoboManager();
                                        }

                                    }else if(position==7){//用车查验
                                        if(role_type.equals("1")){
                                            useCarCheck();
                                        }
                                    }
                                }
                            }
                        }
                    });

                }
            }
        });
        // Runs the post to MESSAGE_ALERT_URL; the listener above handles the reply.
        commAsyncTask.execute(Constant.MESSAGE_ALERT_URL,reqParmMap);
    }

    //用车查验
    private void useCarCheck(){
        // Opened from position 7 only for role_type "1".
        Intent intent = new Intent(getActivity(), CarUseCheckActivity.class);
        startActivity(intent);
    }

    //调拨管理
    private void diaoboManager(){
        // Opened from position 6 only for role_type "1".
        Intent intent = new Intent(getActivity(), DiaoboManagerActivity.class);
        startActivity(intent);
    }


    //调度派车
    private void diaodupaicar(){
        // Passes the title, role_type, organid and userid so the dispatch screen can scope its
        // data to this user.
        Intent intent = new Intent(getActivity(), DiaoDuCarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titlename", getActivity().getResources().getString(R.string.schedue_car));
        bundle.putString("role_type", role_type);
        bundle.putString("organid",organid);
        bundle.putString("userid",userid);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    //交车审核
    private void jiaocarverfiey(){
        // Passes only the screen title.
        Intent intent = new Intent(getActivity(), JiaoCarVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titlename", getActivity().getResources().getString(R.string.jiaocheshenhe));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //车各网点模块
    private void see_servicepoint(){
        // Reached from position 5 by a leader, whatever the servermodel is.
        Intent intent = new Intent(getActivity(), ServicePointActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titlename", getActivity().getResources().getString(R.string.servicepoint));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void yingjiPaiche(){
        // Reached from position 5 only when servermodel is "13" or "0" and role_type is not "1".
        Intent intent = new Intent(getActivity(), EmergencyPaiCarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titlename", getActivity().getResources().getString(R.string.yingjipaiche));
        bundle.putString("organid",organid);
        bundle.putString("userid",userid);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void carRecord(){
        // Opened from position 4 for every role.
        Intent intent = new Intent(getActivity(), OrderStatusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titlename", getActivity().getResources().getString(R.string.orderstatus));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //司机管理
    private void driverStatus(){
        // Opened from position 2 for every role.
        Intent intent = new Intent(getActivity(), PublicCarDriverStatusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titlename", getActivity().getResources().getString(R.string.driver_status));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //车辆状态
    private void carStatus(){
        // Opened from position 3 for every role.
        Intent intent = new Intent(getActivity(), PublicCarCarStatusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titlename", getActivity().getResources().getString(R.string.car_status));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Copies the paiche, jiaoche and confirm values from the parsed map into a MessageAlertModel.
     */
    private MessageAlertModel getMessageAlertModel(Map<String, Object> modelMapBean){
        MessageAlertModel model = null;
        if(modelMapBean!=null){
            model = new MessageAlertModel();
            Iterator<Map.Entry<String, Object>> iter = modelMapBean.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                // Each value is read by key from the whole map, not from the current entry, so
                // every pass writes the same three values.
                String paiche = modelMapBean.get("paiche").toString();
                String jiaoche= modelMapBean.get("jiaoche").toString();
                String confirm = modelMapBean.get("confirm").toString();
                Log.d("lyyo","paiche:  " + paiche +" jiaoche: "+jiaoche+" confirm: "+confirm);
                model.setPaiche(paiche);
                model.setJiaoche(jiaoche);
                model.setComfirm(confirm);
            }
        }
        // Null only when the map was null; an empty map gives a model whose fields were never set.
        return model;
    }
    /**
     * Builds the tile list: one bean per index of the selected image array, with id, icon, name
     * and a "false" flag.
     */
    private List<MycarGridViewBean> getListItems(String ismajorstr,String isdiaodustr,String isdriverstr,String servermodel) {
        List<MycarGridViewBean> items = new ArrayList<>();

        // Any value other than "1" returns an empty list.
        if("1".equals(isdiaodustr)){//是调度员
            if("13".equals(servermodel)||"0".equals(servermodel)){
                // The leader arrays are indexed with the same i as the array that bounds this
                // loop, so they need at least as many entries.
                for (int i = 0; i < Constant.GONGBUS_IMG_DIAODUYUAN.length; i++) {
                    MycarGridViewBean model = new MycarGridViewBean();
                    model.setId(i);
                    // Leaders get the leader icons and names whether or not servermodel is "13" or
                    // "0"; only the loop length differs.
                    if(role_type.equals("1")){//领导
                        model.setImgid(Constant.GONGBUS_IMG_LEADIAODUYUAN[i]);
                        model.setName(Constant.GONGBUS_NAME_LEADIAODUYUAN[i]);
                    }else {
                        model.setImgid(Constant.GONGBUS_IMG_DIAODUYUAN[i]);
                        model.setName(Constant.GONGBUS_NAME_DIAODUYUAN[i]);
                    }
                    model.setFlag("false");
                    items.add(model);
                }
            }else {
                for (int i = 0; i < Constant.GONGBUS_IMG_CITY_DIAODUYUAN.length; i++) {
                    MycarGridViewBean model = new MycarGridViewBean();
                    model.setId(i);
                    if(role_type.equals("1")){//领导
                        model.setImgid(Constant.GONGBUS_IMG_LEADIAODUYUAN[i]);
                        model.setName(Constant.GONGBUS_NAME_LEADIAODUYUAN[i]);
                    }else {//市普通公车
                        model.setImgid(Constant.GONGBUS_IMG_CITY_DIAODUYUAN[i]);
                        model.setName(Constant.GONGBUS_NAME_CITY_DIAODUYUAN[i]);
                    }
                    model.setFlag("false");
                    items.add(model);
                }
            }
        }
        // The order of items here fixes which grid position each click branch handles.
        return items;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from any opened activity refreshes the counts.
        execute();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made in initView.
        unregisterReceiver();
    }

    /**
     * Updates the avatar when a head-update broadcast carries a new "headUristr" value.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("lyyo","action: "+action);
            // Only the one registered action is handled; other actions are ignored.
            if(action.equals("com.obvoto.careasy.UPDATEHEAD_SUCCESS_ACTION")){
                String headUristr = intent.getStringExtra("headUristr");
                Log.d("lyyo","path2: "+headUristr);
                // Same rules as initView: a remote address goes through the image loader, anything
                // else non-empty is decoded as a local path.
                if(!TextUtils.isEmpty(headUristr)&&!"null".equals(headUristr)&&headUristr.startsWith("http")){
                    imageLoad.displayImage(headUristr, headView,options);
                }else if(!TextUtils.isEmpty(headUristr)&&!"null".equals(headUristr)&&!headUristr.startsWith("http")){
                    Bitmap bitmap = BitmapUtils.decodeFactory(headUristr);
                    if(bitmap!=null&&headView!=null){
                        headView.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
                    }
                    BitmapUtils.recyleBitmap(bitmap);
                }
            }
        }
    }
}
