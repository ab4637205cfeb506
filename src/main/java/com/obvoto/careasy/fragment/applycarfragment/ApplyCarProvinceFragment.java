/*
 * Runs an in-province vehicle request form that collects department, user, phone, start time,
 * duration, pickup and drop-off places, reason, cars and drivers, then posts them. onCreateView
 * sets it up in a fixed order: view lookup, defaults from the "user_info_car" preferences, reason
 * tags, a remote department list, the date receiver, the duration-unit dropdown and the
 * common-address popup. Picking a department starts a second request that fills the user dropdown,
 * and picking a user overwrites the phone field. Cars and drivers come back from two child
 * activities through onActivityResult. submit checks the fields in order, then opens a summary
 * dialog whose confirm button sends the request map.
 */
package com.obvoto.careasy.fragment.applycarfragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectAdapter;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.locationutils.BDLoacationsingle;
import com.obvoto.careasy.view.DateSelectView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.SpinerPopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 用车申请省内用车（显示车的类型和司机）
 */
public class ApplyCarProvinceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the car picker, also sent to it as the "carSelect" extra; the driver picker
     * uses the literal 1, so onActivityResult tells the two results apart only while these values
     * differ.
     */
    private static final int REQUEST_CAR_TYPE = 0;

    /**
     * 任务级别
     */
    private TextView tasklevel_valueView;

    /**
     * 用车范围
     */
    private TextView usecarspanView;

    /**
     * 用车部门
     */
    private TextView usepersondeptView;

    /**
     * 用车人
     */
    private TextView usepersonView;

    /**
     * 用车开始时间
     */
    private TextView txt_usecartimeView;

    /**
     * 用车时长选择的单位
     */
    private TextView danwei_time_valueView;
    /**
     * 加载用车部门进度条
     */
    private ProgressBar progreeedeptBar;
    /**
     * 加载用车人进度条
     */
    private ProgressBar progreeepersonBar;
    /**
     * 定位进度条
     */
    private ProgressBar progreeelocationBar;

    /**
     * 用车人电话
     */
    private EditText txt_phoneView;
    /**
     * 用车人数
     */
    private EditText txt_personnumView;
    /**
     * 用车时长
     */
    private EditText txt_usecarlongView;
    /**
     * 用车上车地点
     */
    private EditText up_locationView;
    /**
     * 用车下车地点
     */
    private AutoCompleteTextView down_locationView;
    /**
     * 用车事由
     */
    private EditText ed_reasonView;
    /**
     * 用车备注
     */
    private EditText ed_beizhuView;

    /**
     * Opens the shared common-address popup with isDownAddr false, so a tapped address fills the
     * pickup field.
     */
    private Button btn_commonBtn;

    private Button submitBtn;

    /**
     * Opens the same common-address popup with isDownAddr true, so a tapped address fills the
     * drop-off field instead.
     */
    private Button btn_downcarAddr;

    /**
     * 用车事由
     */
    private String[] userCarReasonStrs;

    /**
     * Horizontal strip that holds one tag per reason from initUseCarReasonView; the other layouts
     * are tap targets routed through onClick.
     */
    private HorizontalScrollView hs_user_car_reasonView;
    private LinearLayout ll_user_car_reasonLayout;
    private LinearLayout dingweilocationiconLayout;
    private RelativeLayout selectcartypeLayout;
    private RelativeLayout selectdriverLayout;

    /**
     * The reason tag shown as chosen (disabled); null until the first tag is tapped, and
     * UseCarReasonButtonClickListener re-enables it when another tag is picked.
     */
    private TextView tv_selected;
    /**
     * Set to null by unregisterReceiver, which lets the second of its two lifecycle calls do
     * nothing.
     */
    private MyBroadcastReciver myBroadCastReceiver;

    // 用车开始时间
    private String usecarDateSelect;
    // 用车开始时长的单位
    private String dateDanweiSelect;

    // 部门id
    private String deptidSelect;
    // 部门名
    private String deptnameSelect;
    // 用车人id
    private String personidSelect;
    // 用车人名称
    private String personnameSelect;

    // 用户输入的电话
    private String phoneinputSelect;
    // 用车上车地点
    private String uplocationInput;


    // 任务级别
    private String[] leibies;
    // 用车范围
    private String[] fanweis;
    // 用车时长的单位
    private String[] timedanweis;

    // 任务级别
    private String leibieSelect;
    // 用车范围对应的id
    private String fanweiSelect;


    /**
     * One popup shared by the pickup and drop-off buttons, built once in initBottomPopupWindow;
     * isDownAddr decides which field its list fills.
     */
    private PopupWindow menuWindow;
    /**
     * Replaced with a new instance on every tap of the locate icon.
     */
    private BDLoacationsingle location;

    private View mMenuView;

    /**
     * 选择车辆
     */
    private NoScrollGridView carTypegridView;

    /**
     * 选择司机
     */
    private NoScrollGridView drivergridView;


    /**
     * Full car list returned by MySelectCarSelfActivity and handed back to it on the next open, so
     * it is kept between picker visits.
     */
    private List<CarTypeModel> carTypeModels;
    /**
     * Cars the user chose; submit joins their ids with "|" and scans them for an iszhuanche value
     * of "1", and selectDriver reads it when exactly one car is chosen.
     */
    private List<CarTypeModel> selectModels;

    /**
     * Field popup used by the user dropdown so a new department reuses it; the other dropdowns
     * declare local popups with the same name that hide this field.
     */
    SpinerPopWindow mSpinerPopWindow;

    /**
     * 日期的选择框
     */
    private DateSelectView dateSelectView;

    /**
     * 常用上车地址
     */
    private RelativeLayout showuplocationLayout;
    /**
     * 常用上车地址的listView
     */
    private ListView uplocationlistView;

    /**
     * Progress view handed to HttpPostAsyncTask while the common addresses load inside the popup.
     */
    private LinearLayout loadingparLayout;

    /**
     * 常用上车地址集合
     */
    private List<UpLocationModel> commonUplocationList = new ArrayList<UpLocationModel>();
    /**
     * Mirrors the last value given to setUserVisibleHint; while it is false, broadcast dates are
     * stored but not shown.
     */
    private boolean flag = false;
    /**
     * Driver ids returned by MySelectDriverActivity; null until that picker has returned once, and
     * passed back to it under the same key on the next open.
     */
    private List<String> selectIds;
    /**
     * Read from the "id" preference ("" if absent) and passed to both picker activities.
     */
    private String userid;
    /**
     * 选择的司机列表
     */
    private List<DriverModel> selectedDriver = new ArrayList<>();
    /**
     * Set by onClick just before commonUpLocation, so the shared popup knows whether a tapped item
     * goes to the drop-off field (true) or the pickup field (false).
     */
    private boolean isDownAddr = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.car_easy_driver_applycar_province, container, false);
        // initView must run first because every later step uses the views it looks up; initData
        // must run before initUseCarReasonView and dateDanweiSpinner because they read the string
        // arrays it loads.
        initView(fragmentView);
        initData();
        initUseCarReasonView();
        // Starts an asynchronous request; the department dropdown gets its click listener only
        // when that request returns a non-empty list.
        initDeptSpinner();
        registerReceiver();
        dateDanweiSpinner();
        initBottomPopupWindow();
        return fragmentView;
    }


    private void initView(View view) {
        tasklevel_valueView = (TextView) view.findViewById(R.id.tasklevel_value);
        usecarspanView = (TextView) view.findViewById(R.id.usecarspan);
        // Task level and scope are hidden, but submit still reads their text and sends it as level
        // and scope.
        tasklevel_valueView.setVisibility(View.GONE);
        usecarspanView.setVisibility(View.GONE);
        usepersondeptView = (TextView) view.findViewById(R.id.usepersondept);
        usepersonView = (TextView) view.findViewById(R.id.useperson);
        txt_usecartimeView = (TextView) view.findViewById(R.id.txt_usecartime);
        danwei_time_valueView = (TextView) view.findViewById(R.id.danwei_time_value);

        progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);

        txt_phoneView = (EditText) view.findViewById(R.id.txt_phone);
        txt_personnumView = (EditText) view.findViewById(R.id.txt_personnum);
        txt_usecarlongView = (EditText) view.findViewById(R.id.txt_usecarlong);
        up_locationView = (EditText) view.findViewById(R.id.up_location);

        ed_reasonView = (EditText) view.findViewById(R.id.ed_reason);
        ed_beizhuView = (EditText) view.findViewById(R.id.ed_beizhu);
        // 常用按钮
        btn_commonBtn = (Button) view.findViewById(R.id.btn_common);
        // 提交按钮
        submitBtn = (Button) view.findViewById(R.id.submit);

        down_locationView = (AutoCompleteTextView) view.findViewById(R.id.down_location);

        hs_user_car_reasonView = (HorizontalScrollView) view.findViewById(R.id.hs_user_car_reason);
        ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);

        dingweilocationiconLayout = (LinearLayout) view.findViewById(R.id.dingweilocationicon);

        selectcartypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
        selectdriverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);

        carTypegridView = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
        drivergridView = (NoScrollGridView) view.findViewById(R.id.drivergridView);


        // Created once here, so selectUseCarTime only has to show it; the chosen date comes back
        // through MyBroadcastReciver, not through a return value.
        dateSelectView = new DateSelectView(getActivity());
        dateSelectView.delayMinutes = 0;

        // Each of these clicks goes to this fragment's onClick, which switches on the view id.
        txt_usecartimeView.setOnClickListener(this);
        dingweilocationiconLayout.setOnClickListener(this);
        btn_commonBtn.setOnClickListener(this);
        selectcartypeLayout.setOnClickListener(this);
        selectdriverLayout.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down);
        btn_downcarAddr.setOnClickListener(this);

        // Starts with no adapter; initDepeUserByidSpinner gives it one each time a department's
        // users load.
        mSpinerPopWindow = new SpinerPopWindow(getActivity());
    }

    private void initData() {
        // These arrays feed the reason tags, task levels, scopes and duration units; the dropdowns
        // pick their default from them, so each must be non-empty.
        userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_provence);
        leibies = getResources().getStringArray(R.array.tasktype_list_apply);
        fanweis = getResources().getStringArray(R.array.usecar_list);
        timedanweis = getResources().getStringArray(R.array.datedanwei);
        // Phone and id default to "" when no preferences are stored; the prefilled phone is
        // replaced once a user is picked from the dropdown.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        phoneinputSelect = sharedPreferences.getString("phone", "");
        userid = sharedPreferences.getString("id", "");
        txt_phoneView.setText(phoneinputSelect);

        // Start empty rather than null so selectCarType can serialize them before the first pick.
        carTypeModels = new ArrayList<>();
        selectModels = new ArrayList<>();
    }

    /**
     * 初始化用车原因的选项
     */
    private void initUseCarReasonView() {
        // Builds one tag per reason string; each tag gets its own listener object, but all of them
        // share tv_selected, so only one tag is shown as chosen at a time.
        for (int i = 0; i < userCarReasonStrs.length; i++) {
            View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(userCarReasonStrs[i]);
            // The index is stored as a string tag, but the click listener reads the tag's text,
            // not this index.
            tv.setTag("" + i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }


    /**
     * 用于初始化任务级别
     */

    private void initTaskType() {
        // Copies the level array into a list for SpinerAdapter and defaults to the last entry;
        // with three levels the default is leibies[2].
        List<String> mListType = new ArrayList<String>();
        for (int i = 0; i < leibies.length; i++) {
            mListType.add(leibies[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
        mAdapter.refreshData(mListType, 0);
        tasklevel_valueView.setText(leibies[leibies.length - 1]);
        leibieSelect = leibies[leibies.length - 1];

        // A local popup used only for this dropdown, separate from the user dropdown's field
        // popup.
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= mListType.size()) {
                    String value = mListType.get(pos);
                    tasklevel_valueView.setText(value.toString());
                    // The lowercased copy is only kept until submit, which reads leibieSelect
                    // again from the view's displayed text.
                    leibieSelect = value.toLowerCase();
                }
            }
        });

        // The popup is sized to the anchor view's width at tap time, so it lines up under the
        // field.
        tasklevel_valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(tasklevel_valueView.getWidth());
                mSpinerPopWindow.showAsDropDown(tasklevel_valueView);
            }
        });
    }

    /**
     * 初始化用车范围
     */
    private void initUseCarfanwei() {
        List<String> mListType = new ArrayList<String>();
        for (int i = 0; i < fanweis.length; i++) {
            mListType.add(fanweis[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
        mAdapter.refreshData(mListType, 0);
        // The scope is kept as its index in string form: "0" by default, and the third item sets
        // it to "2"; the request itself sends the scope name under "scope".
        usecarspanView.setText(fanweis[0]);
        fanweiSelect = "0";

        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= mListType.size()) {
                    String value = mListType.get(pos);
                    usecarspanView.setText(value.toString());
                    fanweiSelect = pos + "";
                }
            }
        });

        usecarspanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(usecarspanView.getWidth());
                mSpinerPopWindow.showAsDropDown(usecarspanView);
            }
        });
    }

    private void initDeptSpinner() {
        // The department request shows progreeedeptBar while it runs and posts to the department
        // list URL with no parameters.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), progreeedeptBar);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // Results that arrive after the fragment is detached are dropped, because
                // getActivity and getString need an attached fragment.
                if (ApplyCarProvinceFragment.this.isAdded()) {
                    String res = (String) resultMap.get("result");
                    if (!res.equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        String reqResultStr = resultMap.get("model").toString();
                        // The "model" value is parsed as JSON, its "list" entry is taken as a
                        // string, and the TypeToken turns that into SpinnerModel objects.
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                        System.out.println("taskPOJOList: " + taskPOJOList.size());
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            ActivityUtils.toast(getActivity(), getString(R.string.nodept));
                        } else {
                            List<String> mListType = new ArrayList<String>();
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getDeptname());
                            }
                            final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                            mAdapter.refreshData(mListType, 0);
                            // A placeholder id of "-1" passes submit's empty check, but the empty
                            // name fails it, so submit is blocked until a department is picked.
                            deptidSelect = "-1";
                            deptnameSelect = "";
                            final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    if (pos >= 0 && pos <= mListType.size()) {
                                        String value = mListType.get(pos);
                                        usepersondeptView.setText(value.toString());
                                        deptnameSelect = taskPOJOList.get(pos).getDeptname() + "";
                                        // The picked department's id is used right away to load
                                        // its users, which replaces any earlier user choice.
                                        deptidSelect = taskPOJOList.get(pos).getId();

                                        initDepeUserByidSpinner(deptidSelect);
                                    }
                                }
                            });

                            usepersondeptView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSpinerPopWindow.setWidth(usepersondeptView.getWidth());
                                    mSpinerPopWindow.showAsDropDown(usepersondeptView);
                                }
                            });
                        }
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.GET_USER_DEPT_LIST_URL, null);

    }

    private void initDepeUserByidSpinner(String id) {
        // Does nothing for an empty id or the "-1" placeholder, so no request is sent before a
        // real department is picked.
        if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("deptid", id + "");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), progreeepersonBar);
            commAsyncTask.setShowDialog(1);
            commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    if (ApplyCarProvinceFragment.this.isAdded()) {
                        String res = (String) resultMap.get("result");
                        List<String> mListType = new ArrayList<String>();
                        // The user popup gets an empty adapter and the user choice is cleared
                        // before the result is checked; after a failed or empty response the
                        // dropdown is empty and submit is blocked by the empty name.
                        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        usepersonView.setText("");
                        personidSelect = "-1";
                        personnameSelect = "";
                        // A failed response shows two toasts: the "no person" text and then the
                        // server's message.
                        if (!res.equals("success")) {
                            ActivityUtils.toast(getActivity(), getString(R.string.noperson));


                            ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                        } else {
                            Log.e("gac", "shengzhineibushenqing");
                            String reqResultStr = resultMap.get("model").toString();
                            String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                            TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                            };
                            final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                            System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                            if (taskPOJOList == null || taskPOJOList.size() == 0) {
                                ActivityUtils.toast(getActivity(), getString(R.string.noperson));

                            } else {
                                for (int i = 0; i < taskPOJOList.size(); i++) {
                                    mListType.add(taskPOJOList.get(i).getRealname());
                                }
                                mAdapter.refreshData(mListType, 0);
                                personidSelect = "-1";
                                personnameSelect = "";
                                // Only the stored copy is cleared; submit reads the phone again
                                // from txt_phoneView, so the visible number is what gets sent.
                                phoneinputSelect = "";

                                usepersonView.setText("");
                                usepersonView.setHint(R.string.selectusecarperson);
                                mSpinerPopWindow.setAdatper(mAdapter);
                                // Replaces the listener on the shared popup, so its positions
                                // always index into the newest taskPOJOList.
                                mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        if (pos >= 0 && pos <= mListType.size()) {
                                            String value = mListType.get(pos);
                                            usepersonView.setText(value.toString());
                                            personnameSelect = taskPOJOList.get(pos).getRealname() + "";
                                            personidSelect = taskPOJOList.get(pos).getId();
                                            // Picking a user writes that user's phone into the
                                            // phone field, replacing the prefilled or typed
                                            // number.
                                            phoneinputSelect = taskPOJOList.get(pos).getPhone();
                                            txt_phoneView.setText(phoneinputSelect);
                                        }
                                    }
                                });

                                // Installed again on every successful load; each time it shows the
                                // shared field popup, which now holds the current department's
                                // users.
                                usepersonView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mSpinerPopWindow.setWidth(usepersonView.getWidth());
                                        mSpinerPopWindow.showAsDropDown(usepersonView);
                                    }
                                });
                            }
                        }
                    }
                }
            });
            commAsyncTask.execute(Constant.GET_USERINFOR_URL, reqParmMap);
        }
    }

    /**
     * 时长的单位
     */
    public void dateDanweiSpinner() {
        // Defaults to the first unit as shown; a later pick stores the lowercased text, which is
        // what submit adds to the duration.
        List<String> mListType = new ArrayList<String>();
        for (int i = 0; i < timedanweis.length; i++) {
            mListType.add(timedanweis[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
        mAdapter.refreshData(mListType, 0);
        danwei_time_valueView.setText(timedanweis[0]);

        dateDanweiSelect = timedanweis[0];

        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        // With duration "3" and a picked unit u, the days value sent is "3" followed directly by
        // lowercased u, with no separator.
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= mListType.size()) {
                    String value = mListType.get(pos);
                    danwei_time_valueView.setText(value.toString());
                    dateDanweiSelect = value.toLowerCase();
                }
            }
        });
        danwei_time_valueView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(danwei_time_valueView.getWidth());
                mSpinerPopWindow.showAsDropDown(danwei_time_valueView);
            }
        });
    }


    /**
     * 选择用车日期
     */
    private void selectUseCarTime() {
        // Anchored to the bottom of the activity's R.id.root view; the chosen date comes back
        // through the receiver, not as a return value.
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 注册监听事件 注册用车日期
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only intents with this action reach MyBroadcastReciver, which checks it again before
        // reading the "date" extra.
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        myBroadCastReceiver = new MyBroadcastReciver();
        // Registered on the host activity, not the fragment, so it keeps receiving while the
        // fragment is hidden; that is why the receiver checks flag. onDestroyView and onDestroy
        // unregister it.
        getActivity().registerReceiver(myBroadCastReceiver, filter);
    }


    /**
     * 反注册监听
     */
    private void unregisterReceiver() {
        // Unregisters only if still registered and then clears the field, so the calls from
        // onDestroyView and onDestroy unregister once in total.
        if (myBroadCastReceiver != null) {
            getActivity().unregisterReceiver(myBroadCastReceiver);
            myBroadCastReceiver = null;
        }

    }


    /**
     * 定位方法
     */
    private void startLoaction() {
        // 获取位置信息
        location = new BDLoacationsingle(getActivity().getApplicationContext());
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Because uplocationInput is a field, the loop polls only while it is null; once
                // it is set by an earlier locate or by submit, the task returns the stored value
                // without polling.
                while (uplocationInput == null) {
                    uplocationInput = location.getCity();
                }
                return uplocationInput;
            }

            @Override
            protected void onPreExecute() {
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                progreeelocationBar.setVisibility(View.GONE);
                // The string "error" is treated as a failed lookup and shows a toast; any other
                // result is written into the pickup field.
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
                    up_locationView.setText(s);
                }
            }
        }.execute();
    }

    private void initBottomPopupWindow() {
        mMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        menuWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);//参数为1.view 2.宽度 3.高度 4.是否可以获取焦点，如果设置touchable的话所有的touch事件就会消耗在popupwindow上，其他view就无法响应touch事件了。
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        //设置背景
        menuWindow.setBackgroundDrawable(dw);
        menuWindow.setOutsideTouchable(true);  //设置点击外面是否可以关闭popupwindow
        menuWindow.setFocusable(true);
        menuWindow.setAnimationStyle(R.style.AnimBottom);

        showuplocationLayout = (RelativeLayout) mMenuView.findViewById(R.id.pop_layout);
        loadingparLayout = (LinearLayout) mMenuView.findViewById(R.id.loadingpar);
        uplocationlistView = (ListView) mMenuView.findViewById(R.id.uplocationlistView);

        // The next call replaces this listener, so tapping the popup's outer layout dismisses the
        // popup instead of reaching onClick.
        showuplocationLayout.setOnClickListener(this);

        showuplocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuWindow != null && menuWindow.isShowing()) {
                    menuWindow.dismiss();
                }
            }
        });

        // The tap position indexes commonUplocationList, the same list the current adapter was
        // built from; isDownAddr decides whether the address fills drop-off or pickup.
        uplocationlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                UpLocationModel modle = commonUplocationList.get(which);
                if (modle != null) {
                    if (isDownAddr) {
                        down_locationView.setText(modle.getAddress());
                        menuWindow.dismiss();
                    } else {
                        up_locationView.setText(modle.getAddress());
                        menuWindow.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Used when the address request returns nothing, so the user is not left with an empty popup.
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
    }

    /**
     * 选择上下车常用地址
     */
    private void commonUpLocation() {
        // Acts as a toggle: a tap while the popup is showing closes it, otherwise it opens at the
        // bottom centre of R.id.main.
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        } else {
            menuWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The address list is cached: it is fetched only while the cache is empty, and later
            // opens rebuild the adapter from it; an empty result leaves the cache empty, so the
            // next open fetches again.
            if (commonUplocationList == null || commonUplocationList.size() == 0) {
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), loadingparLayout);
                commAsyncTask.setShowDialog(1);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        if (ApplyCarProvinceFragment.this.isAdded()) {
                            String reqResultStr = resultMap.get("model").toString();
                            String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                            TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                            };
                            final List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                            System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                            if (taskPOJOList == null || taskPOJOList.size() == 0) {
                                dismissCommonUpCarAddrPopWindow();
                                showCustomToast(getString(R.string.nouplocation));
                            } else {
                                // Replacing the cache before building the adapter keeps the item
                                // click handler and the adapter on the same list.
                                commonUplocationList = taskPOJOList;
                                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), commonUplocationList);
                                uplocationlistView.setAdapter(adapter);

                            }
                        }
                    }
                });
                commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
            } else {
                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), commonUplocationList);
                uplocationlistView.setAdapter(adapter);
            }
        }
    }


    /**
     * 选择用车车辆
     */
    private void selectCarType() {
        // Sends the current choices, the full list and userid; REQUEST_CAR_TYPE is both the
        // "carSelect" extra and the request code.
        Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
        selectCarTypeIntent.putExtra("carSelect", REQUEST_CAR_TYPE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectModels);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("userid", userid);
        selectCarTypeIntent.putExtras(bundle);
        startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
    }


    /**
     * 选择驾驶员
     */
    private void selectDriver() {
        // carids is set only when exactly one car is chosen and its iszhuanche is "1"; with two
        // cars chosen, or one with any other value, it stays "".
        String carids = "";
        if (selectModels != null && selectModels.size() == 1) {
            String iszhuanche = selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                carids = selectModels.get(0).getId();
            }
        }


        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectIds);
        bundle.putString("userid", userid);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        // Request code 1 is the one onActivityResult treats as the driver result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: any result carrying data replaces the stored choices, and a
        // result without data leaves them unchanged.
        if (requestCode == 1 && data != null) {
            selectedDriver.clear();
            // The cleared list is replaced by the returned one, so selectedDriver then refers to
            // the list taken from the intent.
            selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            selectIds = data.getStringArrayListExtra("selectIds");

            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), selectedDriver);
            drivergridView.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {
            // Both the chosen cars and the full list are replaced from the returned bundle, and
            // the grid adapter is rebuilt to show the new choice.
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), selectModels, true);
                carTypegridView.setAdapter(adater);
            }
        }
    }


    /**
     * 选中的ID list 转为id的格式 (1|2)
     */
    private String listToString(List<DriverModel> selectIds) {
        // Joins driver ids with "|" and adds no trailing separator: ids 4, 7 and 9 become "4|7|9";
        // a null or empty list gives "", which submit reads as "no driver".
        String str = "";
        if (selectIds == null || selectIds.size() == 0) {
            return str;
        }

        for (int i = 0; i < selectIds.size(); i++) {
            if (i == selectIds.size() - 1) {
                str += selectIds.get(i).getId();
            } else {
                str += selectIds.get(i).getId() + "|";
            }
        }

        return str;
    }


    /**
     * 选中的ID list 转为id的格式 (1|2)
     */
    private String carTypeListToString(List<CarTypeModel> models) {
        // Same joining for cars: ids 2 and 5 become "2|5"; an empty result makes submit show the
        // "no car" toast.
        String str = "";
        if (models == null || models.size() == 0) {
            return str;
        }

        for (int i = 0; i < models.size(); i++) {
            if (i == models.size() - 1) {
                str += models.get(i).getId();
            } else {
                str += models.get(i).getId() + "|";
            }
        }

        return str;
    }


    /**
     * 任务列表中任何是是否有专车
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        // Returns true as soon as any chosen car has iszhuanche "1"; a null or empty list returns
        // false, so no driver is required.
        boolean flag = false;
        if (listItems == null || listItems.size() == 0) {
            return flag;
        }

        for (CarTypeModel m : listItems) {
            String iszhuanche = m.getIszhuanche();
            if ("1".equals(iszhuanche)) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    /**
     * 提交数据
     */
    private void submit() {
        // Every value is read again from the views at submit time, so fields set earlier (level,
        // phone, start time, pickup) are replaced by what is shown.
        leibieSelect = tasklevel_valueView.getText().toString().trim();
        String fanweiname = usecarspanView.getText().toString().trim();
        phoneinputSelect = txt_phoneView.getText().toString().trim();
        usecarDateSelect = txt_usecartimeView.getText().toString().trim();
        String renshu = txt_personnumView.getText().toString().trim();
        String shichang = txt_usecarlongView.getText().toString().trim();
        uplocationInput = up_locationView.getText().toString().trim();
        String downlocation = down_locationView.getText().toString().trim();
        String reason = ed_reasonView.getText().toString().trim();
        String beizhu = ed_beizhuView.getText().toString().trim();
        String driverstr = listToString(selectedDriver);
        String cartypestr = carTypeListToString(selectModels);
        boolean zflag = iszhuanche(selectModels);

        // Checks run in order and only the first failure is shown; person count, drop-off and
        // remarks are optional, and drivers are required only when a chosen car has iszhuanche
        // "1". For example, such a car with no drivers shows selectzhuanchedriver.
        if (TextUtils.isEmpty(deptidSelect) || TextUtils.isEmpty(deptnameSelect)) {
            showCustomToast(getString(R.string.deptnotnull));
        } else if (TextUtils.isEmpty(personnameSelect) || TextUtils.isEmpty(personidSelect)) {
            showCustomToast(getString(R.string.deptpersonnotnull));
        } else if (TextUtils.isEmpty(phoneinputSelect)) {
            showCustomToast(getString(R.string.usephonenotnull));
        } else if (TextUtils.isEmpty(usecarDateSelect)) {
            showCustomToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(shichang)) {
            showCustomToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(uplocationInput)) {
            showCustomToast(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showCustomToast(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(cartypestr)) {
            showCustomToast(getString(R.string.carnull));
        } else if (zflag && TextUtils.isEmpty(driverstr)) {
            showCustomToast(getString(R.string.selectzhuanchedriver));
        } else {
            submitDialog(leibieSelect, fanweiSelect, fanweiname, deptidSelect, deptnameSelect, personidSelect, personnameSelect, phoneinputSelect, usecarDateSelect, renshu, shichang, dateDanweiSelect, uplocationInput, downlocation, reason, beizhu, cartypestr, driverstr);
        }
    }

    /**
     * 这个dialog里面显示出所有的数据总和，方便用户去检查选择的问题
     */
    private void submitDialog(final String leibieSelect, String fanweiSelect, String fanweiname, String deptidSelect, String deptnameSelect, String personidSelect, String personnameSelect, String phoneinputSelect, String usecarDateSelect, final String renshu, final String shichang, final String dateDanweiSelect, final String uplocationInput, final String downlocation, final String reason, final String beizhu, final String cartypestr, final String driverstr) {
        // The tab index comes from the "currentposition" preferences, defaults to "", and is sent
        // as "index".
        SharedPreferences currentsp = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: " + mCurrentTab);

        View carSelectView = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);


        TextView leveltask_dialog = (TextView) carSelectView.findViewById(R.id.leveltask_dialog);
        TextView usercarspan_dialog = (TextView) carSelectView.findViewById(R.id.usercarspan_dialog);
        // Level and scope rows are hidden here to match the hidden fields on the form.
        leveltask_dialog.setVisibility(View.GONE);
        usercarspan_dialog.setVisibility(View.GONE);

        TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView) carSelectView.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView) carSelectView.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView) carSelectView.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView) carSelectView.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog = (TextView) carSelectView.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView) carSelectView.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocation_dialog = (TextView) carSelectView.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason_dialog = (TextView) carSelectView.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog = (TextView) carSelectView.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver_dialog = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);
        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);

        leveltask_dialog.setText(leibieSelect);
        usercarspan_dialog.setText(fanweiname);
        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Shows duration and unit joined with no separator, the same string sent as "days".
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);

        // Car numbers are joined with "," for display only; the request sends the "|"-joined ids
        // from carTypeListToString.
        String cartypenamestr = "";
        if (selectModels != null) {
            for (int i = 0; i < selectModels.size(); i++) {
                if (i == selectModels.size() - 1) {
                    cartypenamestr += selectModels.get(i).getCarno();
                } else {
                    cartypenamestr += selectModels.get(i).getCarno() + ",";
                }
            }

        }
        userselectcar_dialog.setText(cartypenamestr);

        // Driver names are joined the same way; an empty selection shows an empty row.
        String drivernamestr = "";
        if (selectedDriver != null) {
            for (int i = 0; i < selectedDriver.size(); i++) {
                if (i == selectedDriver.size() - 1) {
                    drivernamestr += selectedDriver.get(i).getName();
                } else {
                    drivernamestr += selectedDriver.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);


        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, and this request has no progress
                // view, so nothing on screen marks it as running.
                carDialog.dismiss();


                // Request keys are the field names the apply endpoint reads; the values are the
                // ones captured when submit ran, not the current view text.
                Map<String, String> reqParmMap = new HashMap<>();
                reqParmMap.put("days", shichang + dateDanweiSelect);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason", reason);
                reqParmMap.put("selectcar", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                reqParmMap.put("level", leibieSelect);
                reqParmMap.put("scope", fanweiname);
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu", beizhu);
                reqParmMap.put("index", mCurrentTab);

                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // On "success" the server message is toasted and the main apply activity
                        // is finished if its static instance exists; "fail" shows a generic toast,
                        // and any other result shows nothing.
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                if (ApplyCarMainActivity.instance != null) {
                                    ApplyCarMainActivity.instance.finish();
                                }
                            } else if ("fail".equals(result)) {
                                ActivityUtils.toast(getActivity(), getString(R.string.submitfailed));
                            }
                        }
                    }
                });
                commAsyncTask.execute(Constant.APPLY_IN_CAR_URL, reqParmMap);
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carDialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the two common-address buttons set isDownAddr before opening the
        // same popup.
        int id = v.getId();
        switch (id) {
            case R.id.txt_usecartime:
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon:
                startLoaction();
                break;
            case R.id.btn_common:
                isDownAddr = false;
                commonUpLocation();
                break;
            case R.id.btn_common_down:
                isDownAddr = true;
                commonUpLocation();
                break;
            case R.id.selectcartype:
                selectCarType();
                break;
            case R.id.selectdriver:
                selectDriver();
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 日期选择监听事件
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                // The date is stored even while the fragment is hidden, but the field text changes
                // only while flag is true, and submit reads the field text.
                usecarDateSelect = intent.getStringExtra("date");
                Log.e("lyyo", "flag: " + flag);
                if (flag) {
                    txt_usecartimeView.setText(usecarDateSelect);
                }
            }
        }
    }

    /**
     * 用车事由标签点击事件
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // The first tap only records the tag; later taps re-enable the previous tag before
            // disabling the new one, so exactly one tag shows as chosen.
            if (tv_selected == null) {
                tv_selected = tv;
            } else {
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            // The tag text is copied into the reason field, where the user can still edit it
            // before submit.
            ed_reasonView.setText(reason);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // flag holds the latest visibility hint and is read by MyBroadcastReciver to decide
        // whether to show a broadcast date.
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo", "isVisibleToUser： " + isVisibleToUser);
        if (isVisibleToUser) {
            flag = true;
        } else {
            flag = false;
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
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters here when the view is torn down; the null guard in unregisterReceiver makes
        // the later call from onDestroy do nothing.
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }
}
