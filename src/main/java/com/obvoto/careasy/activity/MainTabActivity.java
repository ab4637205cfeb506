/*
 * Runs the app's main screen: a four-tab bar whose tabs are fragments shown and hidden in one
 * container, plus a left drawer with the user's head picture, name, version label and account
 * entries. onCreate reuses any tab fragments the fragment manager restored, binds views, selects
 * tab 0 and reads the saved user record from shared preferences. It then starts a version check
 * and, if the record says the user was logged in, a background re-login. The login callback stores
 * the returned user fields, registers push tags and re-applies role-based tab visibility through
 * showMenuByRole. The version-check thread reports back by posting message codes to a handler that
 * runs on the main thread.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.UpdataInfo;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.MainCarServiceFragment;
import com.obvoto.careasy.fragment.MainDiaoDuFragment;
import com.obvoto.careasy.fragment.MainMyCarFragment;
import com.obvoto.careasy.fragment.MainScheduledbusFragment;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.BitmapUtils;
import com.obvoto.careasy.utils.JpushUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.utils.UpdateVersionUtil;
import com.obvoto.careasy.view.RedTipTextView;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;
import com.obvoto.careasy.view.menu.MaterialMenuDrawable;
import com.obvoto.careasy.view.menu.MaterialMenuIcon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own login-result listener and as the click listener for every drawer entry, so
 * postFormComplete and onClick below receive those events directly.
 */
public class MainTabActivity extends BaseActivity implements HttpPostAsyncTask.PostFormCompleteListener,View.OnClickListener {

    /**
     * Log tag for the push tag registration results reported in mTagsCallback.
     */
    private String TAG = "----ly----";

    /**
     * rb_gongcheservice 工车考勤
     * rb_gongjiaotongservice 公交考勤
     * rb_mycarservice 我的车辆
     * rb_diaodu 调度
     * */
    private RadioButton rb_gongcheservice,rb_gongjiaotongservice,rb_mycarservice,rb_diaodu;
    private ImageView left_headimg;
    private TextView left_name,versionView;
    private Button left_logout;
    private LinearLayout left_myjifen,left_about,left_login,left_feedback,left_modify,left_mymsg,updateLayout;
    private RedTipTextView left_showmsg;
    /**
     * Spinner shown by UpdateImageTask while a head picture upload runs.
     */
    private ProgressBar progressbar;
    /**
     * Spinner shown while the login request from reqLogin is in flight and hidden again in
     * postFormComplete.
     */
    private ProgressBar progressbarleft;

    /**
     * unread_msg_number_carserviceView 工车考勤提示消息
     * unread_msg_number_mycarserviceView 我的用车提示消息
     * unread_msg_number_diaoduserviceView 调度派车提示消息
     * */
    private TextView unread_msg_number_carserviceView,unread_msg_number_mycarserviceView, unread_msg_number_diaoduserviceView;

    /**
     * Role flags kept as strings, first from preferences in initData and then from each successful
     * login; showMenuByRole compares them with "true" or "1" rather than parsing them.
     */
    private String ismajor,isdiaodu,areaid,isdriver;

    /**
     * Tab fragments are created lazily by setSelection and added under the tags "carService",
     * "scheduledbus", "myCar" and "diaoDu", which is how onCreate finds them again after the
     * activity is recreated.
     */
    private MainCarServiceFragment mainCarServiceFragment;
    private MainScheduledbusFragment mainScheduledbusFragment;
    private MainMyCarFragment mainMyCarFragment;
    private MainDiaoDuFragment mainDiaoDuFragment;
    /**
     * isFirst is set only by the drawer's update entry, so the "already the newest version" toast
     * appears for manual checks but not for the one started in onCreate; isDirection_left is true
     * while the left drawer is open; net_flag is a connectivity snapshot taken once in initData.
     */
    private boolean isFirst = false,isDirection_left = false,net_flag ;
    /**
     * islogin mirrors the "islogin" preference as the string "true" or "false", not a boolean.
     */
    private String username,password,islogin = "false",userid;

    Boolean openOrClose = false;
    private Context context = this;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private long exitTime = 0;

    private String version;
    /**
     * Local versionCode compared against the server's version number; stays -1 if the package
     * lookup fails.
     */
    private int versioncode;

    private ImageLoader imageLoad;
    /**
     * Built in initData and used when showing the head picture after login, so initData must run
     * before any login result arrives.
     */
    private DisplayImageOptions options = null;

    private RelativeLayout showdiaoduLayout,gongcheshowLayout;
    private LinearLayout rlLayout;
    /**
     * Last drawer view reported by onDrawerSlide; it starts as the left drawer so the home button
     * works before any drawer has moved.
     */
    private View showView;
    private DrawerLayout mDrawerLayout;
    private MaterialMenuIcon mMaterialMenuIcon;

    /**
     * The camera writes its picture under this name in the external storage root, and
     * onActivityResult rebuilds the same path to crop it.
     */
    private static final String PHOTO_FILE_NAME = "head_photo.jpg";

    private File tempFile;

    private String headUristr;

    /**
     * Cropped picture returned by the crop screen; recycled once it has been saved, shown and
     * handed to the upload.
     */
    private Bitmap bitmap;

    /**
     * 裁剪后保存的头像文件
     */
    private File pictureFile;



    /**
     * Order matters: fragments are looked up before setSelection(0) so restored ones are shown
     * rather than added twice, and views are bound before setSelection styles the tab buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_main);
        // After recreation the fragment manager restores the tabs, so reuse them instead of adding new ones.
        mainCarServiceFragment = (MainCarServiceFragment) getSupportFragmentManager().findFragmentByTag("carService");
        mainScheduledbusFragment = (MainScheduledbusFragment) getSupportFragmentManager().findFragmentByTag("scheduledbus");
        mainMyCarFragment = (MainMyCarFragment) getSupportFragmentManager().findFragmentByTag("myCar");
        mainDiaoDuFragment = (MainDiaoDuFragment) getSupportFragmentManager().findFragmentByTag("diaoDu");
        initView();
        initActionBarTitle();
        // Tab 0 is the default; showMenuByRole in initData runs after this and may switch to tab 1
        // for a plain driver, so the role decision wins.
        setSelection(0);
        // Must run before autologin, which relies on the credentials and net_flag loaded here.
        initData();

        // Starts the version check on a background thread; the result arrives later through
        // handler.
        update();
        autologin();
    }

    /**
     * Only binds views and wires listeners; no data is loaded here.
     */
    private void initView() {
        rb_gongcheservice = (RadioButton) findViewById(R.id.rb_gongcheservice);
        rb_gongjiaotongservice = (RadioButton) findViewById(R.id.rb_gongjiaotongservice);
        rb_mycarservice = (RadioButton) findViewById(R.id.rb_mycarservice);
        rb_diaodu = (RadioButton) findViewById(R.id.rb_diaodu);

        unread_msg_number_carserviceView = (TextView)findViewById(R.id.unread_msg_number_carservice);
        unread_msg_number_mycarserviceView = (TextView)findViewById(R.id.unread_msg_number_mycarservice);
        unread_msg_number_diaoduserviceView = (TextView)findViewById(R.id.unread_msg_number_diaoduservice);

        showdiaoduLayout = (RelativeLayout) findViewById(R.id.showdiaodu);

        rlLayout = (LinearLayout) findViewById(R.id.id_linearlayout2);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        gongcheshowLayout = (RelativeLayout)findViewById(R.id.gongcheshow);

        left_login = (LinearLayout)findViewById(R.id.login);
        left_headimg = (ImageView)findViewById(R.id.headimg);
        progressbarleft = (ProgressBar) findViewById(R.id.progressbarleft);
        left_name = (TextView)findViewById(R.id.name);
        left_logout = (Button) findViewById(R.id.logout);
        left_feedback = (LinearLayout)findViewById(R.id.feedback);
        left_modify = (LinearLayout)findViewById(R.id.modify);
        left_mymsg = (LinearLayout)findViewById(R.id.mymsg);
        left_myjifen = (LinearLayout)findViewById(R.id.myjifen);
        updateLayout = (LinearLayout)findViewById(R.id.update);
        left_about = (LinearLayout)findViewById(R.id.about);

        left_showmsg  = (RedTipTextView)findViewById(R.id.showmsg);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        versionView = (TextView)findViewById(R.id.versioncode);

        // The drawer listener below drives the menu icon animation and keeps isDirection_left and
        // showView current.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mMaterialMenuIcon = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        mDrawerLayout.setDrawerListener(new DrawerLayoutStateListener());
        showView = rlLayout;

        // Every drawer entry routes through this activity's onClick, which switches on the view
        // id.
        left_login.setOnClickListener(this);
        left_logout.setOnClickListener(this);
        left_feedback.setOnClickListener(this);
        left_modify.setOnClickListener(this);
        left_mymsg.setOnClickListener(this);
        left_myjifen.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        left_about.setOnClickListener(this);
    }

    private void initActionBarTitle() {
        setTitle(R.string.gongcar);
    }

    /**
     * Loads the cached user record and app version and prepares image options; nothing here
     * touches the network.
     */
    private void initData() {
        // Taken once; reqLogin trusts this value and does not check connectivity again.
        net_flag = NetworkDetector.isNetworkConnected(context);

        // The "user_info_car" preferences file is the same store written by login, logout, offline
        // handling and head upload.
        SharedPreferences ss = ActivityUtils.selSharedPreferencesData(context,"user_info_car");
        islogin = ss.getString("islogin", "false");
        username = ss.getString("username","");
        password = ss.getString("password","");
        userid = ss.getString("id","");
        ismajor = ss.getString("ismajor", "");
        isdiaodu = ss.getString("isdiaodu", "");
        areaid = ss.getString("areaid", "");
        isdriver = ss.getString("isdriver", "");

        // Applies the roles cached from the last login so the tabs match them even before, or
        // without, a network login.
        showMenuByRole(ismajor,isdiaodu,areaid,isdriver);


        version = getVersionName();
        versioncode = getVerCode(context);
        // The drawer shows the version name in parentheses, for example "(2.1)".
        versionView.setText("("+version+")");

        imageLoad = ImageLoader.getInstance();
        // The same placeholder is used while loading, for an empty URL and on failure; images are
        // cached in memory and on disk and drawn with a corner radius of 360 pixels.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_tophead)
                .showImageForEmptyUri(R.mipmap.car_easy_tophead)
                .showImageOnFail(R.mipmap.car_easy_tophead)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(360))
                .build();
    }

    /**
     * Re-logs in only when the saved flag is exactly "true" and both saved credentials are
     * non-empty; otherwise nothing is sent and the drawer keeps its layout defaults.
     */
    private void autologin(){
        //是否已登录，登录成功后才需要登录
        if(!TextUtils.isEmpty(islogin)){
            if( "true".equals(islogin)){
                boolean login_result = valiLoginForm(username, password);
                if(login_result){
                    //用户登录
                    reqLogin(username,password);
                }
            }
        }
    }

    /**
     * 登录表单校验
     * @param user_name
     * @param password
     * @return
     */
    public boolean valiLoginForm(final String user_name, final String password) {

        if("".equals(user_name))
        {
            return false;
        }
        else if("".equals(password))
        {
            return false;
        }else{
            return true;
        }
    }

    /**
     * 用户登录请求
     * @param user_name
     * @param password
     */
    private void reqLogin(final String user_name, final String password) {

        // Offline falls to the else branch, which clears the saved login flag so the next launch
        // will not try to log in again.
        if(net_flag){
            progressbarleft.setVisibility(View.VISIBLE);
            //1、构造请求参数
            Map<String,String> reqParmMap = new HashMap<String,String>();
            reqParmMap.put("username", user_name);
            reqParmMap.put("password", password);
            //2、提交异步任务
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(MainTabActivity.this.context,null);
            commAsyncTask.setShowDialog(0);
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.LOGINURL,reqParmMap);
        }else{
            // Only "islogin" is overwritten; the saved user name, password and roles stay in
            // preferences.
            Map<String, String> addMap = new HashMap<String, String>();
            addMap.put("islogin", "false");
            ActivityUtils.addSharedPreferencesData(context, addMap, "user_info_car");
            showCustomToast(getString(R.string.net_exception_tip));
        }

    }

    /**
     * 回调接口，请求结果放在resultMap的result中
     * @param resultMap
     * @param reqMap
     */
    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Hidden before anything else so the spinner clears even when resultMap is null and
        // nothing else changes.
        progressbarleft.setVisibility(View.GONE);

        if (resultMap != null) {
            // Only "success" and "fail" are handled; any other result value leaves the drawer as
            // it is.
            String result = (String) resultMap.get("result");
            if ("success".equals(result)) {

                Map<String, String> addMap = new HashMap<String, String>();

                // The password comes from the request parameters, since reqMap holds what reqLogin
                // sent.
                addMap.put("password", reqMap.get("password").toString());
                addMap.put("islogin", "true");

                Map<String, String> userMap = StringUtils.getLoginUser(resultMap);
                // Added after the password and login flag, so a response field with one of those
                // keys would replace them in the stored record.
                addMap.putAll(userMap);
                //设置标签
                setTag(userMap.get("phone").toString());
                //将用户保存在全局变量中
                CarEasyApplication carEasyDriverApplication = CarEasyApplication.getApp();
                // Puts the user into the app-wide map so other screens can read it without going
                // through preferences; the preferences write follows.
                carEasyDriverApplication.loginPOJOMap.putAll(userMap);
                ActivityUtils.addSharedPreferencesData(context, addMap, "user_info_car");

                //登录成功后重新赋值
                userid = userMap.get("id");
                ismajor = userMap.get("ismajor");
                isdiaodu = userMap.get("isdiaodu");
                areaid = userMap.get("areaid");
                isdriver = userMap.get("isdriver");
                showMenuByRole(ismajor, isdiaodu, areaid, isdriver);

                left_logout.setVisibility(View.VISIBLE);

                left_name.setText((CharSequence) userMap.get("realname"));
                String pic = userMap.get("pic");
                // The server may send the literal string "null"; that and an empty value both fall
                // back to the default head picture.
                if(!TextUtils.isEmpty(pic)&&!"null".equals(pic)){
                    imageLoad.displayImage(pic,left_headimg, options);
                }else{
                    left_headimg.setImageResource(R.mipmap.car_easy_tophead);
                }

                // Tells other receivers of this action about the new head picture, passing the
                // server's "pic" value unchanged.
                Intent intent = new Intent("com.obvoto.careasy.UPDATEHEAD_SUCCESS_ACTION");
                intent.putExtra("headUristr",userMap.get("pic"));
                sendBroadcast(intent);

            } else if ("fail".equals(result)) {

                //掉线
                left_logout.setVisibility(View.GONE);

                // On "fail" the drawer returns to the logged-out look and the server's message is
                // shown in a dialog.
                left_name.setText(R.string.loginplease);
                left_headimg.setImageResource(R.mipmap.car_easy_tophead);

                String app_name_tip = ActivityUtils.getStringXmlValue(context,R.string.app_name_tip);
                String message = (String) resultMap.get("message");
                String sure = ActivityUtils.getStringXmlValue(context,R.string.dialog_ok);
                ActivityUtils.getBuilder((Activity)context, app_name_tip, null, sure, message, 3);

            }
        }
    }

    /**
     * Splits the comma-separated value into push tags; the LinkedHashSet keeps their order and
     * drops duplicates, so "a,b,a" becomes {a, b}.
     */
    private void setTag(String phone) {

        System.out.println("phone: " + phone);
        String tag = phone;

        if (!TextUtils.isEmpty(tag)) {
            String[] sArray = tag.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                // A single invalid piece discards the whole set and nothing is registered.
                if (!JpushUtils.isValidTagAndAlias(sTagItme)) {
                    return;
                }
                tagSet.add(sTagItme);
            }
            // Registration is posted through mHandler rather than called directly, the same route
            // the timeout retry uses.
            mHandler.sendMessage(mHandler.obtainMessage(Constant.MSG_SET_TAGS, tagSet));
        }
    }



    /**
     * Runs MSG_SET_TAGS requests on the thread that created the activity; messages come from
     * setTag and from the retry in mTagsCallback.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case Constant.MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };

    /**
     * Result codes: 0 is logged as success, 6002 is the case the log text calls a timeout, and
     * anything else is logged as an error without retrying.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // Re-posts the same tags after 60000 ms only while a network is connected, so
                    // repeated timeouts keep retrying once a minute.
                    if (JpushUtils.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(Constant.MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }


        }

    };



    /**
     * Rules are checked in order and the first match returns. An empty or "true" ismajor shows
     * both layouts, as does an empty or "1" isdiaodu. A plain driver, whose areaid starts with
     * "0100102116" and whose isdriver is "1", is switched to tab 1 with both layouts hidden.
     * Anyone else sees gongcheshowLayout only. For example ismajor "false", isdiaodu "0", isdriver
     * "1" with another areaid ends in the last rule. Because empty values count as allowed, a
     * device with no saved user shows both layouts.
     */
    private void showMenuByRole(String ismajor,String isdiaodu,String areaid,String isdriver){
        //true 调度派车都有权限
        if(TextUtils.isEmpty(ismajor) || "true".equals(ismajor)){
            gongcheshowLayout.setVisibility(View.VISIBLE);
            showdiaoduLayout.setVisibility(View.VISIBLE);
            return;
        }
        //true 只有调度权限
        if(TextUtils.isEmpty(isdiaodu) || "1".equals(isdiaodu)){
            gongcheshowLayout.setVisibility(View.VISIBLE);
            showdiaoduLayout.setVisibility(View.VISIBLE);
            return;
        }
        //true 只有普通司机权限
        if(!TextUtils.isEmpty(areaid)&& areaid.startsWith("0100102116")&&"1".equals(isdriver)){
            setSelection(1);
            gongcheshowLayout.setVisibility(View.GONE);
            showdiaoduLayout.setVisibility(View.GONE);
            return;
        }

        gongcheshowLayout.setVisibility(View.VISIBLE);
        showdiaoduLayout.setVisibility(View.GONE);
    }

    /**
     * Each of these helpers only starts its screen; no result is expected back.
     */
    private void feedback(){
        Intent intent = new Intent(this,FeedbackActivity.class);
        startActivity(intent);
    }

    private void modifyPwd(){
        Intent intent = new Intent(this,ModifyPwdActivity.class);
        startActivity(intent);
    }

    private void myMessage(){
        Intent intent = new Intent(this,MyMessageActivity.class);
        startActivity(intent);
    }

    private void myJifen(){
        Intent intent = new Intent(this,MyJifenActivity.class);
        startActivity(intent);
    }

    private void about(){
        Intent intent = new Intent(this,AboutUsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.update:
                // Set before update() so that, if the server has no newer version, the handler
                // shows the "newest version" toast for this manual check.
                isFirst = true;
                update();
                break;
            case R.id.feedback:
                feedback();
                break;
            case R.id.modify:
                modifyPwd();
                break;
            case R.id.mymsg:
                myMessage();
                break;
            case R.id.myjifen:
                myJifen();
                break;
            case R.id.about:
                about();
                break;
            case R.id.login:
                // The header entry either offers a new head picture or, when logged out, opens the
                // login screen.
                updateHeadImg();
                break;
            case R.id.logout:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog, clears only the saved login flag, then exitSys dismisses the dialog
     * and returns to the login screen.
     */
    private void logout(){
        ActivityUtils.showDialog(context, getString(R.string.loadingnow));
        Map<String, String> addMap = new HashMap<String, String>();
        addMap.put("islogin","false");
        ActivityUtils.addSharedPreferencesData(context, addMap, "user_info_car");
        exitSys(context);
    }

    /**
     * 退出系统: 关闭主界面, 回到登录界面
     */
    private void exitSys(Context context) {
        ActivityUtils.cancelDiaolg();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 点击变更头像
     */
    private void updateHeadImg(){
        // Uses the flag read in initData; a logged-out user gets the login screen with the drawer
        // closed instead of the picture dialog.
        if(islogin.equals("true")){
            String app_name_tip = ActivityUtils.getStringXmlValue(context,R.string.upload_pic);
            String cancel = ActivityUtils.getStringXmlValue(context, R.string.cancel);
            // The first listener takes a photo and the second picks from the gallery; each
            // dismisses the dialog after starting its intent.
            ActivityUtils.getBuilderUploadHead(this,app_name_tip, null, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    camera();
                    sweetAlertDialog.dismiss();
                }
            }, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    gallery();
                    sweetAlertDialog.dismiss();
                }
            },cancel, "",5);
        }else{
            mDrawerLayout.closeDrawers();
            openActivity(LoginActivity.class);
        }
    }

    /**
     * 从相册中获取
     */
    private void gallery() {

        // The picked image comes back under PHOTO_REQUEST_GALLERY and is passed on to crop.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, Constant.PHOTO_REQUEST_GALLERY);
    }

    /**
     * 拍照获取
     */
    private void camera() {

        // With an SD card the camera writes to the fixed file in external storage; without one no
        // output file is given, and the result branch then shows the no-SD-card toast.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (BitmapUtils.hasSdcard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
        }
        startActivityForResult(intent, Constant.PHOTO_REQUEST_CAMERA);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == Constant.PHOTO_REQUEST_GALLERY){
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);
            }
        }
        else if(requestCode == Constant.PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK){
            if (BitmapUtils.hasSdcard()) {
                // Rebuilds the path the camera was told to write to, since the camera result
                // itself is not read for the image.
                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                crop(Uri.fromFile(tempFile));
            } else {
                showCustomToast(getString(R.string.nosdcard));
            }
        }
        else if(requestCode == Constant.PHOTO_REQUEST_CUT && data != null){
            try {

                // The crop intent asks for return-data, so the cropped bitmap arrives in the
                // "data" extra rather than as a file.
                bitmap = data.getParcelableExtra("data");
                //保存文件路径
                pictureFile = BitmapUtils.saveBitmap2file(bitmap);
                //设置圆形图片
                left_headimg.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));

                // The upload runs asynchronously and reads pictureFile, so the file must be saved
                // first.
                uoloadImg(userid,pictureFile.getAbsolutePath());

                BitmapUtils.recyleBitmap1(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
                showCustomToast(getString(R.string.shangchuanfail));
            }
        }
        // Called for every request code so results meant for fragments still reach them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     * @param uri
     */
    private void crop(Uri uri) {

        // Asks the system crop screen for a square 250 by 250 JPEG with face detection off,
        // returned inline as a bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, Constant.PHOTO_REQUEST_CUT);
    }

    /**
     * 上传图片
     */
    private void uoloadImg(String userid,String image){
        // The three arguments are the user id, the saved file path and the upload URL, read as
        // arg0[0], arg0[1] and arg0[2] in doInBackground.
        UpdateImageTask task = new UpdateImageTask();
        task.execute(new String[]{userid, pictureFile.getAbsolutePath(), Constant.UPLOAD_MY_IMAGE_URL});
    }

    @SuppressLint("NewApi")
	private void setSelection(int index) {
        resetImg();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(ft);
        switch (index) {
            case 0:
                setTitle(R.string.gongcar);
                rb_gongcheservice.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.car_easy_tab_gongbus_pressed,0,0);
                rb_gongcheservice.setTextColor(rb_gongcheservice.getResources().getColor(R.color.selecttextcolor));
                if (mainCarServiceFragment == null) {
                    mainCarServiceFragment = new MainCarServiceFragment();
                    ft.add(R.id.fg_content, mainCarServiceFragment, "carService");
                } else {
                    ft.show(mainCarServiceFragment);
                }
                break;
            case 1:
                setTitle(R.string.gongjiao);
                // setCompoundDrawablesRelativeWithIntrinsicBounds is an API 17 method, which is
                // why the NewApi lint check is suppressed on this method and on resetImg.
                rb_gongjiaotongservice.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.car_easy_tab_schbus_pressed,0,0);
                rb_gongjiaotongservice.setTextColor(rb_gongjiaotongservice.getResources().getColor(R.color.selecttextcolor));
                if (mainScheduledbusFragment == null) {
                    mainScheduledbusFragment = new MainScheduledbusFragment();
                    ft.add(R.id.fg_content, mainScheduledbusFragment, "scheduledbus");
                } else {
                    ft.show(mainScheduledbusFragment);
                }
                break;
            case 2:
                setTitle(R.string.mycar);
                rb_mycarservice.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.car_easy_tab_mycar_pressed,0,0);
                rb_mycarservice.setTextColor(rb_mycarservice.getResources().getColor(R.color.selecttextcolor));
                if (mainMyCarFragment == null) {
                    mainMyCarFragment = new MainMyCarFragment();
                    ft.add(R.id.fg_content, mainMyCarFragment, "myCar");
                } else {
                    ft.show(mainMyCarFragment);
                }
                break;
            case 3:
                setTitle(R.string.diaoducar);
                rb_diaodu.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.car_easy_diaodu_manager_pressed,0,0);
                rb_diaodu.setTextColor(rb_diaodu.getResources().getColor(R.color.selecttextcolor));
                if (mainDiaoDuFragment == null) {
                    mainDiaoDuFragment = new MainDiaoDuFragment();
                    ft.add(R.id.fg_content, mainDiaoDuFragment, "diaoDu");
                } else {
                    ft.show(mainDiaoDuFragment);
                }
                break;
        }
        ft.commit();
    }

    @SuppressLint("NewApi")
	private void resetImg(){
        rb_gongcheservice.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_tab_gongbus,0,0);
        rb_gongcheservice.setTextColor(rb_gongcheservice.getResources().getColor(R.color.tabcolog));
        rb_gongjiaotongservice.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.car_easy_tab_schbus,0,0);
        rb_gongjiaotongservice.setTextColor(rb_gongjiaotongservice.getResources().getColor(R.color.tabcolog));
        rb_mycarservice.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.car_easy_tab_mycar,0,0);
        rb_mycarservice.setTextColor(rb_mycarservice.getResources().getColor(R.color.tabcolog));
        rb_diaodu.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.car_easy_diaodu_manager,0,0);
        rb_diaodu.setTextColor(rb_diaodu.getResources().getColor(R.color.tabcolog));

    }

    /**
     * Fragments not created yet are still null and are skipped.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (mainCarServiceFragment != null) {
            ft.hide(mainCarServiceFragment);
        }
        if (mainScheduledbusFragment != null) {
            ft.hide(mainScheduledbusFragment);
        }
        if (mainMyCarFragment != null) {
            ft.hide(mainMyCarFragment);
        }
        if (mainDiaoDuFragment != null) {
            ft.hide(mainDiaoDuFragment);
        }

    }

    /**
     * These public methods take a View, the signature used by android:onClick handlers; each maps
     * one tab button to its index.
     */
    public void onCarService(View view) {
        setSelection(0);

    }

    public void onGongJiaoService(View view) {
        setSelection(1);
    }

    public void onMyCarService(View view) {
        setSelection(2);
    }

    public void onDiaodu(View view) {
        setSelection(3);
    }

    /**
     * 检查更新
     */
    private void update(){
        CheckVersionTask task = new CheckVersionTask();
        new Thread(task).start();
    }

    /**
     * Written by the version-check thread before it posts UPDATA_CLIENT, then read by the update
     * dialog and the download thread.
     */
    private UpdataInfo info;

    //版本检查与下载结果在主线程中处理
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.UPDATA_CLIENT:
                    showUpdataDialog();
                    break;
                case Constant.GET_UNDATAINFO_ERROR:
                    ActivityUtils.toast((Activity) context,getString(R.string.errorservice));
                    break;
                case Constant.DOWN_ERROR:
                    ActivityUtils.toast((Activity) context,getString(R.string.dowloadfailed));
                    break;
                case Constant.NEW_VERSION:
                    // Only a manual check from the drawer shows this toast; the flag is cleared so
                    // the next automatic check stays silent.
                    if(isFirst){
                        ActivityUtils.toast((Activity) context, getString(R.string.newversionnow));
                        isFirst = false;
                    }
                    break;
            }
        }

    };

    /**
     * Fetches the server's version data with a 5000 ms connect timeout and compares it with the
     * installed versionCode.
     */
    private class CheckVersionTask implements Runnable {
        public void run() {
            try {
                //服务器版本信息地址
                String path = Constant.XMLURL;
                //包装成url的对象
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                InputStream is = conn.getInputStream();
                // The stream and connection are closed even when parsing throws; the exception
                // then reaches the catch blocks below.
                try {
                    info = UpdateVersionUtil.getUpdataInfo(is);
                } finally {
                    is.close();
                    conn.disconnect();
                }

                // For example a server version "12" against a local code of 11 posts
                // UPDATA_CLIENT, while "11" posts NEW_VERSION; a non-numeric version or any other
                // failure posts GET_UNDATAINFO_ERROR.
                int servicecode = Integer.parseInt(info.getVersion());
                Log.e("lyyo", "servercode: " + servicecode + " localversioncode: " + versioncode);
                if (servicecode > versioncode) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = Constant.UPDATA_CLIENT;
                    handler.sendMessage(msg);
                } else {
                    android.os.Message msg = new android.os.Message();
                    msg.what = Constant.NEW_VERSION;
                    handler.sendMessage(msg);
                }

            } catch (NumberFormatException e) {
                android.os.Message msg = new android.os.Message();
                msg.what = Constant.GET_UNDATAINFO_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } catch (Exception e) {
                android.os.Message msg = new android.os.Message();
                msg.what = Constant.GET_UNDATAINFO_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the update log and two buttons; only the confirm button starts the download, and both
     * close the dialog.
     */
    private void showUpdataDialog(){

        View submitDialogView = View.inflate(context, R.layout.car_easy_update_dialog, null);

        final Dialog submitDialog = ActivityUtils.showDialogByView2(context, submitDialogView, getString(R.string.caralarmtip));

        TextView updaterizhiView = (TextView)submitDialogView.findViewById(R.id.updaterizhi);
        if(info!=null) {
            // The log uses "$" as its line separator, so "Fix A$Fix B" is shown on two lines.
            String logs = info.getUpdatelog().replace("$","\n");
            updaterizhiView.setText(logs);
        }

        Button cancelBtn = (Button) submitDialogView.findViewById(R.id.canceldialog);
        Button submitBtn = (Button) submitDialogView.findViewById(R.id.subimtdialog);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDialog.dismiss();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadApk();
                submitDialog.dismiss();
            }
        });

    }

    //下载新版本的apk
    private void downLoadApk() {
        // Horizontal style because getFileFromServer receives this dialog and can report progress
        // into it; touches outside do not close it.
        final ProgressDialog pd;            //进度条对话框
        pd = new ProgressDialog(this);
        pd.setTitle(R.string.caralarmtip);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getResources().getString(R.string.nowdowload));
        pd.show();
        new Thread() {
            public void run() {
                File file = null;
                try {
                    // After the download the thread waits 3000 ms, then hands the file to the
                    // installer only if hasAppSignature accepts it; otherwise, or on any
                    // exception, it posts DOWN_ERROR.
                    file = UpdateVersionUtil.getFileFromServer(info.getUrl(), pd);
                    sleep(3000);
                    if (hasAppSignature(file)) {
                        installApk(file);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                        Message msg = new Message();
                        msg.what = Constant.DOWN_ERROR;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = Constant.DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //校验apk的包名与签名是否与当前应用一致
    private boolean hasAppSignature(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //安装apk
    private void installApk(File file) {
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return 当前应用的版本号
     */
    private static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo("com.obvoto.careasy",0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return verCode;
    }

    /**
     * 获取版本名
     *
     * @return 当前应用的版本名
     */
    private String getVersionName() {
        String versionName = null;

        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Saves the menu icon's state alongside the activity's own state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mMaterialMenuIcon.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){

            case android.R.id.home:
                if(showView == rlLayout){
                    if (!isDirection_left) {
                        mDrawerLayout.openDrawer(rlLayout);
                        openOrClose = false;
                    }else{
                        mDrawerLayout.closeDrawer(rlLayout);
                        openOrClose = false;
                    }
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the menu icon in step with the left drawer. Slide offsets run from 0 to 1; while
     * opening they are passed through unchanged, and while closing from open they become 2 minus
     * the offset, so closing halfway at 0.5 gives 1.5.
     */
    private class DrawerLayoutStateListener extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Remembers which drawer moved last; onOptionsItemSelected only toggles when this is
            // the left drawer.
            showView = drawerView;
            if (drawerView == rlLayout) {
                mMaterialMenuIcon.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, isDirection_left ? 2 - slideOffset : slideOffset);
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (drawerView == rlLayout) {
                isDirection_left = true;
                openOrClose = true;
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (drawerView == rlLayout) {
                isDirection_left = false;
                openOrClose = false;
            }
        }
    }

    /**
     * 更新头像
     */
    private class UpdateImageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            return BitmapUtils.uploadFile(arg0[0], arg0[1], arg0[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressbar.setVisibility(View.GONE);
            if(result!=null){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String path = jsonObject.getString("result");
                    // The response's "result" field counts as success when it is non-empty and not
                    // "sessionfail".
                    if(!TextUtils.isEmpty(path)&&!"sessionfail".equals(path)) {
                        Intent intent = new Intent("com.obvoto.careasy.UPDATEHEAD_SUCCESS_ACTION");
                        // The success broadcast and the stored "pic" value use the local file
                        // path, unlike the login broadcast, which carries the server's value.
                        intent.putExtra("headUristr",pictureFile.getAbsolutePath());

                        Map<String, String> addMap = new HashMap<String, String>();
                        addMap.put("pic",pictureFile.getAbsolutePath());
                        ActivityUtils.addSharedPreferencesData(context, addMap, "user_info_car");
                        sendBroadcast(intent);
                        showCustomToast(getString(R.string.shangchuansuccess));
                    }else{
                        // Every failure case, whether a rejected result, unparsable JSON or no
                        // response, shows the same upload-failure toast.
                        showCustomToast(getString(R.string.shangchuanfail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showCustomToast(getString(R.string.shangchuanfail));
                }
            }else{
                showCustomToast(getString(R.string.shangchuanfail));
            }
        }

        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN){

            if((System.currentTimeMillis()-exitTime) > 2000){  //System.currentTimeMillis()无论何时调用，肯定大于2000
                mDrawerLayout.closeDrawers();
                showCustomToast(getString(R.string.back_exit_tips));
                exitTime = System.currentTimeMillis();
            } else {
                //这里加入关闭时的业务逻辑代码,如Activity.finish();
                exitSys(context);
            }


            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}
