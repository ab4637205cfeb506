/*
 * Builds the car-service tab from login data saved in shared preferences. onCreateView calls
 * initData to read the network state and the "user_info_car" values, then inflates one of three
 * layouts: a login prompt when offline or not logged in, a join-company prompt when logged in
 * without an organization id, or the full service menu otherwise. Only the full menu goes through
 * initView, which fills in the avatar and name, wires the four entries to onClick and registers an
 * avatar-update receiver; onDestroy unregisters that receiver. onClick dispatches by view id to
 * helpers that start the matching activity with a title or user bundle.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.AddToCompanyActivity;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.ordecheck.UserCarVerifyActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.myfee.MyFeeMainActivity;
import com.obvoto.careasy.activity.myorder.CarUseRecordActivity;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.BitmapUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MainCarServiceFragment extends BaseFragment implements View.OnClickListener {

    // 定义未登录布局变量
    private Button loginBtn;

    // 定义登录组织机构为空的布局变量
    private Button addtocompanyBtn;
    private String phone;
    /**
     * Holds the default "false" only until initData overwrites it with the stored value.
     */
    private String islogin = "false";

    // 定义主布局的变量
    private ImageView headimgView;
    private TextView usernameView;
    private TextView unread_msg_carserviceView;
    private RelativeLayout carapplyrelayout;
    private RelativeLayout carrecordrelayout;
    private RelativeLayout carcostrelayout;
    private RelativeLayout carcoshenhe;


    private String realname;
    private String ismajor;
    private String ischeck;
    private String pic;
    private String phoneMap;
    private String organid;
    /**
     * Captured once per onCreateView, so it is not refreshed while the current view is shown.
     */
    private boolean networkState;
    private String userid;

    private ImageLoader imageLoad;// 异步加载图片
    private DisplayImageOptions options = null;// 异步加载图片

    private View view;

    /**
     * Set only when registerReceiver runs, which happens only for the full service layout, so
     * unregisterReceiver checks it for null.
     */
    private MyBroadcastReciver myBroadCastReceiver;//自定义广播接收器


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first: the branches below read networkState, islogin and organid, and initView
        // relies on imageLoad and options built there.
        initData();
        if (networkState) {
            // Only the exact string "true" counts as logged in; a missing key falls back to
            // "false" and leads to the login layout.
            if (!TextUtils.isEmpty(islogin) && "true".equals(islogin)) { // 登录了
                // Any non-empty organid counts as membership of an organization.
                if (!TextUtils.isEmpty(organid)) { // 登录,并且有组织机构

                    view = inflater.inflate(R.layout.car_easy_tab_gongbus_service_manager,
                            null);
                    initView(view);
                } else { // 登录,并且没有组织机构
                    view = inflater.inflate(R.layout.car_easy_tab_gongbus_noorgan,
                            null);
                    addtocompanyBtn = (Button) view.findViewById(R.id.addtocompamny);
                    addtocompanyBtn.setOnClickListener(this);
                }
            } else {// 未登录
                view = inflater.inflate(R.layout.car_easy_tab_gongbus_nologin,
                        null);
                loginBtn = (Button) view.findViewById(R.id.login);
                loginBtn.setOnClickListener(this);
            }
        } else {
            // Offline, the login layout is shown whatever the stored login state is, so a
            // logged-in user sees the login button until the view is created again.
            showCustomToast(getString(R.string.net_exception_tip));//请检查网络状态
            view = inflater.inflate(R.layout.car_easy_tab_gongbus_nologin,
                    null);
            loginBtn = (Button) view.findViewById(R.id.login);
            loginBtn.setOnClickListener(this);
        }

        return view;
    }

    /**
     * Called only for the service manager layout, because it looks up ids that exist in that
     * layout.
     */
    protected void initView(View view) {
        headimgView = (ImageView) view.findViewById(R.id.headimg);
        usernameView = (TextView) view.findViewById(R.id.username);

        // 申请用车
        carapplyrelayout = (RelativeLayout) view
                .findViewById(R.id.carapplyrelayout);
        // 我的订单(使用记录)
        carrecordrelayout = (RelativeLayout) view
                .findViewById(R.id.carrecordrelayout);
        // 我的费用
        carcostrelayout = (RelativeLayout) view.findViewById(R.id.carcostrelayout);
        // 我的审核
        carcoshenhe = (RelativeLayout) view.findViewById(R.id.carcoshenhe);

        // 这里写换成头像
        if (!TextUtils.isEmpty(pic) && !"null".equals(pic) && pic.startsWith("http")) {
            imageLoad.displayImage(pic, headimgView, options);// 异步 加载图片
        } else if (!TextUtils.isEmpty(pic) && !"null".equals(pic) && !pic.startsWith("http")) {
            Bitmap bitmap = BitmapUtils.decodeFactory(pic);
            if (bitmap != null && headimgView != null) {
                headimgView.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
            }
            // Reached even when decoding failed, so recyleBitmap is then passed null.
            BitmapUtils.recyleBitmap(bitmap);
        } else {
            headimgView.setImageResource(R.mipmap.car_easy_tophead);
        }
        usernameView.setText(realname);
        carapplyrelayout.setOnClickListener(this);
        carrecordrelayout.setOnClickListener(this);
        carcostrelayout.setOnClickListener(this);
        carcoshenhe.setOnClickListener(this);


        // Registering here ties the receiver to a layout where headimgView is bound, which
        // onReceive needs to update the avatar.
        registerReceiver();

        // The review entry shows when ischeck is "1" or ismajor is "true"; with ischeck "0" and
        // ismajor "false" it is set to GONE and takes no space.
        if ((!TextUtils.isEmpty(ischeck) && "1".equals(ischeck)) || (!TextUtils.isEmpty(ismajor) && "true".equals(ismajor))) {
            carcoshenhe.setVisibility(View.VISIBLE);
        } else {
            carcoshenhe.setVisibility(View.GONE);
        }

    }

    private void initData() {
        networkState = NetworkDetector.isNetworkConnected(getActivity());
        SharedPreferences sharedPreferences = ActivityUtils
                .selSharedPreferencesData(getActivity(), "user_info_car");
        islogin = sharedPreferences.getString("islogin", "false");
        organid = sharedPreferences.getString("organid", "");
        pic = sharedPreferences.getString("pic", "");
        realname = sharedPreferences.getString("realname", "");
        ismajor = sharedPreferences.getString("ismajor", "");
        ischeck = sharedPreferences.getString("ischeck", "");
        phone = sharedPreferences.getString("phone", "");
        userid = sharedPreferences.getString("id", "");
        phoneMap = sharedPreferences.getString("phoneMap", "");

        imageLoad = ImageLoader.getInstance();

        // Rebuilt on every initData call. The rounding radius is in pixels, so any square avatar
        // up to 720 px on a side (radius at least half the side) is drawn as a circle.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_tophead) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.car_easy_tophead) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.car_easy_tophead) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(360)) // 设置成圆角图片
                .build(); // 创建配置过得DisplayImageOption对象
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvoto.careasy.UPDATEHEAD_SUCCESS_ACTION");
        // Unregisters any earlier receiver first, so recreating the view on the same fragment does
        // not leave a second registration behind.
        unregisterReceiver();
        myBroadCastReceiver = new MyBroadcastReciver();
        getActivity().registerReceiver(myBroadCastReceiver, filter); //注册广播
    }

    private void unregisterReceiver() {
        // 只有登录并有组织机构时才注册了广播
        if (myBroadCastReceiver != null) {
            // onDestroy runs before the fragment detaches, so getActivity still returns the host
            // activity here.
            getActivity().unregisterReceiver(myBroadCastReceiver); //解除广播
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }


    private void addToCompany() {
        Intent intent = new Intent(getActivity(), AddToCompanyActivity.class);//申请加入公司
        Bundle data = new Bundle();
        // Passes the stored phone on to the join-company screen under the key "phone".
        data.putString("phone", phone);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * 用车审核
     */
    public void usercarshenhe() {
        Intent intent = new Intent(getActivity(), UserCarVerifyActivity.class);
        Bundle bundleuser = new Bundle();
        bundleuser.putString("titlename", getActivity().getResources().getString(R.string.userverfiery));
        // Sends the stored preference "id" as the reviewer's user id.
        bundleuser.putString("userid", userid);
        intent.putExtras(bundleuser);
        startActivity(intent);
    }

    /**
     * 我的订单
     */
    private void myorder() {
        Bundle bundle = new Bundle();
        bundle.putString("titlename", getString(R.string.myorder));
        openActivity(CarUseRecordActivity.class, bundle, 0);
    }

    private void applyCar() {
        // Opens the apply screen only once phoneMap is non-empty; an empty stored phoneMap shows
        // the loading toast instead.
        if (!TextUtils.isEmpty(phoneMap)) {
            Bundle bundle = new Bundle();
            bundle.putString("titlename", getString(R.string.applycar));
            openActivity(ApplyCarMainActivity.class, bundle, 0);
        } else {
            showCustomToast(getString(R.string.loadformating));//加载中
        }
    }

    private void myFee() {
        Bundle bundle = new Bundle();
        bundle.putString("titlename", getString(R.string.myfee));
        openActivity(MyFeeMainActivity.class, bundle, 0);
    }

    @Override
    public void onClick(View v) {
        // Each layout registers this fragment as the listener, so ids from all three layouts
        // arrive here; unmatched ids do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.login:
                openActivity(LoginActivity.class); // 去登录
                break;
            case R.id.addtocompamny:
                addToCompany(); // 申请加入公司
                break;

            case R.id.carapplyrelayout: // 申请用车
                applyCar();
                break;
            case R.id.carrecordrelayout:
                myorder();
                break;

            case R.id.carcostrelayout:
                myFee();
                break;
            case R.id.carcoshenhe:
                usercarshenhe(); // 用车审核
                break;
        }
    }

    /**
     * 广播接收器
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("lyyo", "action: " + action);
            if (action.equals("com.obvoto.careasy.UPDATEHEAD_SUCCESS_ACTION")) {
                String headUristr = intent.getStringExtra("headUristr");
                Log.d("lyyo", "path2: " + headUristr);
                // Uses the same three-way check as initView, except that an empty or "null" extra
                // leaves the current avatar as it is instead of resetting it to the default.
                if (!TextUtils.isEmpty(headUristr) && !"null".equals(headUristr) && headUristr.startsWith("http")) {
                    imageLoad.displayImage(headUristr, headimgView, options);// 异步
                    // 加载图片
                } else if (!TextUtils.isEmpty(headUristr) && !"null".equals(headUristr) && !headUristr.startsWith("http")) {
                    Bitmap bitmap = BitmapUtils.decodeFactory(headUristr);
                    if (bitmap != null && headimgView != null) {
                        headimgView.setImageBitmap(BitmapUtils
                                .toRoundBitmap(bitmap));
                    }
                    BitmapUtils.recyleBitmap(bitmap);
                }
            } else if (action.equals("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION")) {
                // A missing extra yields -1, so only an explicit type 0 shows the unread badge.
                int msgType = intent.getIntExtra("msgType", -1);
                if (msgType == 0 && unread_msg_carserviceView != null) {
                    unread_msg_carserviceView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
