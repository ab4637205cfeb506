/*
 * Collects a car-use application (department, user, phone, start time, duration and unit, pick-up
 * and drop-off places, reason, remarks, cars and drivers) and posts it to the server after a
 * confirmation dialog. onCreate reads the stored user info and the intent's title and "sn", loads
 * the department list, and, when "sn" is present, fetches that order and fills the form from it.
 * Picking a department loads its people into a dropdown, the start time comes back through a
 * broadcast from DateSelectView, and cars and drivers come back from two picker activities through
 * onActivityResult. submit reads every field again from the views, stops at the first missing
 * required value, and otherwise hands everything to submitDialog, whose confirm button sends the
 * request and closes the screen on success.
 */
package com.obvoto.careasy.activity.changeorder;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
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
import com.obvoto.careasy.bean.UpdateOrderBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.locationutils.BDLoacationsingle;
import com.obvoto.careasy.view.DateSelectView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.SpinerPopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description:用车申请界面
 *
 */
public class ApplyCarToHuangshanZhifaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the car picker. The driver picker is started with the literal 1, and
     * onActivityResult tells the two results apart by these codes.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    // 执法支队部门选择
    private TextView tv_department;
    /**
     * Filled either by setOrderData or by a department pick. initDepartmentSpinner resets it to ""
     * when nothing is chosen yet, and submit rejects an empty name.
     */
    private String str_selectDepartment;
    /**
     * Holds "-1" until a department is chosen. initUseCarPersonByDepartId refuses to query people
     * for "-1" or an empty id.
     */
    private String str_selectDepartmentId;
    // 用车人选择
    private TextView tv_usecarPerson;
    /**
     * Reset to "" each time a department's people load, so a person from an earlier department
     * cannot be submitted with a new one. submit requires it to be non-empty.
     */
    private String str_usecarPersonName;
    /**
     * Sent as "user" in the request. It is "-1" after a people list loads until someone is picked,
     * and setOrderData takes it from the order's add-user id.
     */
    private String str_useCarPersionId;
    // 用车人联系方式
    private EditText et_phone;
    /**
     * Starts as the stored "phone" preference and is replaced by a picked person's phone. submit
     * re-reads it from et_phone, so whatever is typed in the field is what gets sent.
     */
    private String str_phone;
    // 用车原因
    private EditText et_usecarreason;
    private LinearLayout ll_user_car_reasonLayout;
    // 用车时间的选择
    private TextView tv_usecartime;
    /**
     * Set by SelectTimeReceiver or setOrderData. submit overwrites it with the label text, so the
     * label is what counts.
     */
    private String str_timeSelected;
    // 日期选择器
    private DateSelectView dateSelectView;
    // 当前选择的
    private TextView tv_selected;
    // 用车时间的长短单位
    private TextView tv_timeLevel;
    /**
     * Unit appended to the duration when it is sent as "days". Dropdown picks store the
     * lower-cased entry, while setTimeLongTimeLevel and the default store the entry unchanged.
     */
    private String str_timeLevelSelect;
    /**
     * Loaded from R.array.datedanwei. setTimeLongTimeLevel reads entries 0, 1 and 2, so the array
     * needs at least three items.
     */
    private String strs_timeLevel[];
    // 定位按钮
    private LinearLayout ll_findLocation;
    // 常用上车地点
    private Button btn_upcarAddr;
    // 车辆类型
    private RelativeLayout rl_selectCarType;
    // 选择司机
    private RelativeLayout rl_selectDriver;
    // 车辆显示
    private NoScrollGridView gv_carType;
    // 司机显示
    private NoScrollGridView gv_driver;
    // 用车人数
    private EditText et_usecarpersonNum;
    // 用车时长
    private EditText et_usecarHowlong;
    // 上车地点
    private EditText et_upcarAddr;
    // 下车地点
    private AutoCompleteTextView actv_downcarAddr;
    // 常用下车地点
    private Button btn_downcarAddr;
    // 备注
    private EditText et_usecarBeizhu;
    // 提交
    private Button btn_submit;
    // 上车地点的筛选
    private ListView lv_upcarAddr;

    /**
     * Assigned to the activity in initView and used as the context of the department and people
     * requests.
     */
    private Context context;
    /**
     * A single popup serves both the pick-up and the drop-off common-address lists. isDownAddr
     * decides which field a tapped row fills.
     */
    private View view_upcarAddr; // 包含上车地点的点击事件
    private RelativeLayout rl_upcarAddr;
    private PopupWindow popupWindow_upcarAddr;
    /**
     * Loading view inside the popup. It is handed to the address request as its progress view.
     */
    private LinearLayout ll_upcarAddrLoading;
    private boolean flag = false;
    private ProgressBar progreeedeptBar;
    private ProgressBar progreeepersonBar;
    private ProgressBar progreeelocationBar;
    /**
     * Cache of common addresses. Once it is non-empty, reopening the popup reuses it and sends no
     * new request.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
    /**
     * Ids returned by the driver picker and passed back to it under "selectIds". The field stays
     * null until that picker first returns data.
     */
    private List<String> list_selectIds;
    /**
     * Drivers shown in gv_driver. They are replaced by setSelectDirver or by the driver picker's
     * result, and their ids are joined into the submitted "selectdriver".
     */
    private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private SelectTimeReceiver timeReceiver;
    /**
     * Set by onClick just before the shared address popup opens, so one list can fill either the
     * pick-up or the drop-off field.
     */
    private boolean isDownAddr = false;
    /**
     * Stored "id" preference, passed as "userid" to both picker activities.
     */
    private String str_userId;
    /**
     * Order serial from the intent. A non-empty value triggers the prefill request and is sent
     * back as "sn"; for a new application it is normalised to "".
     */
    private String str_sn;
    private String str_titlename;
    /**
     * Written by the locate task (a city or "error"). submit overwrites it with the pick-up
     * field's text.
     */
    private String str_location;

    /**
     * The full car list last returned by the car picker, handed back to the picker the next time
     * it opens.
     */
    private List<CarTypeModel> list_carTypeModels;
    /**
     * Selected cars or car types. The list drives the gv_carType grid, the names shown in the
     * dialog, the submitted id string, the special-car check and the "carids" given to the driver
     * picker.
     */
    private List<CarTypeModel> list_selectModels;

    /**
     * One reason button is created per entry.
     */
    private String strs_usecarreason[] ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_apply_to_xuanchengzhifa);
        // initView must run before initData, which writes into et_phone. initData must run before
        // initTitle and updateOrder, because it reads the intent's title and "sn" that they use.
        initView();
        initData();
        initEvent();
        initTitle();
        // 注册
        registerReceiver();
        // The department request and the order request from updateOrder run at the same time.
        // Whichever returns first, the form ends up with the order's department: the department
        // callback keeps a name that is already set, and setOrderData overwrites the placeholder.
        initDepartmentSpinner();
        initUseCarReasonView();
        // Builds the address popup that commonUpCarAddr shows. The popup has to exist before
        // either address button is tapped.
        initUpCarAddrPopupWindow();
        // Sets the unit label and str_timeLevelSelect to the first entry, so a unit is sent even
        // if the dropdown is never opened.
        setDateTimeLevelSpinner();
        updateOrder();
    }

    private void initView() {
        Log.e("gac", "initView");
        context = this;
        //部门进度条
        progreeedeptBar = (ProgressBar)findViewById(R.id.progreeedept);
        //用车人进度条
        progreeepersonBar = (ProgressBar)findViewById(R.id.progreeeperson);
        //定位的进度条
        progreeelocationBar = (ProgressBar)findViewById(R.id.progreeelocation);
        // 用车原因
        et_usecarreason = (EditText)findViewById(R.id.ed_reason);
        // 用车原因按钮的容器
        ll_user_car_reasonLayout = (LinearLayout)findViewById(R.id.ll_user_car_reason);
        // 电话
        et_phone = (EditText)findViewById(R.id.txt_phone);
        // 用车时间
        tv_usecartime = (TextView)findViewById(R.id.txt_usecartime);
        tv_department = (TextView)findViewById(R.id.usepersondept);

        // 上车地点
        et_upcarAddr = (EditText)findViewById(R.id.up_location);
        // 上车常用地点
        btn_upcarAddr = (Button)findViewById(R.id.btn_common);
        // 日期选择器
        dateSelectView = new DateSelectView(this);

        // 时间类型
        tv_timeLevel = (TextView)findViewById(R.id.danwei_time_value);
        // 定位按钮
        ll_findLocation = (LinearLayout)findViewById(R.id.dingweilocationicon);
        // 车辆的类型
        rl_selectCarType = (RelativeLayout)findViewById(R.id.selectcartype);
        // 司机
        rl_selectDriver = (RelativeLayout)findViewById(R.id.selectdriver);
        // 展示车的类型
        gv_carType = (NoScrollGridView)findViewById(R.id.carTypegridView);
        // 展示司机的列表
        gv_driver = (NoScrollGridView)findViewById(R.id.drivergridView);
        // 用车人的数量
        et_usecarpersonNum = (EditText)findViewById(R.id.txt_personnum);
        // 用车时常的长短
        et_usecarHowlong = (EditText)findViewById(R.id.txt_usecarlong);
        // 下车地点
        actv_downcarAddr = (AutoCompleteTextView) findViewById(R.id.down_location);
        // 备注
        et_usecarBeizhu = (EditText)findViewById(R.id.ed_beizhu);
        // 拿到 用车人
        tv_usecarPerson = (TextView)findViewById(R.id.useperson);

        // 提交
        btn_submit = (Button)findViewById(R.id.submit);
        // 常用下车地点
        btn_downcarAddr = (Button)findViewById(R.id.btn_common_down);

        // Fills the mSpinerPopWindow field, which is the popup the use-car-person list reuses on
        // every department change.
        mSpinerPopWindow = new SpinerPopWindow(this);
    }

    /**
     * 事件的注册
     */
    private void initEvent() {
        // Each of these views is handled by this activity's onClick switch. The department, person
        // and unit labels get their own listeners elsewhere, and the department and person labels
        // get theirs only after their lists load.
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);
    }

    /**
     * 数据相关初始化
     */
    private void initData() {
        // 用车原因
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        // Reads the saved user info. A missing key yields "", so the phone field may start empty.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this,"user_info_car");
        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id", "");
        et_phone.setText(str_phone);

        // 拿到时间的间隔
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);

        list_carTypeModels = new ArrayList<CarTypeModel>();
        list_selectModels = new ArrayList<CarTypeModel>();

        // Reads the title and "sn" extras last, so updateOrder and initTitle see them.
        initIntent();
    }

    /**
     * getIntent()
     */
    private void initIntent() {
        Intent intent = getIntent();
        // Both extras stay null when the intent or its extras are missing. updateOrder and
        // initTitle handle an empty value.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                str_titlename = bundle.getString("titlename");
                str_sn = bundle.getString("sn");
            }
        }
    }

    /**
     * 头部的信息加载
     */
    private void initTitle() {
        // Replaces the action bar with a custom layout holding a title and a back button that
        // finishes the activity.
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // Falls back to the default apply-car title when the intent gave no title.
        if (TextUtils.isEmpty(str_titlename)) {
            tv_title.setText(getResources().getString(R.string.applycar));
        } else {
            tv_title.setText(str_titlename);
        }
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        tv_title.setFocusable(true);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Setting only DISPLAY_SHOW_CUSTOM shows just the custom view, without the default title
        // or home items.
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * 用车原因按钮的初始化
     */
    private void initUseCarReasonView() {
        Log.e("gac", "initUserCarReasonView");
        // Inflates one button per reason into ll_user_car_reasonLayout. All buttons share the
        // listener type that keeps a single one selected.
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(ApplyCarToHuangshanZhifaActivity.this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);

            tv.setText(strs_usecarreason[i]);
            tv.setTag("" + i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }

    }
    /**
     * Shared popup for the use-car-person dropdown. Each people load swaps in a new adapter and
     * item listener.
     */
    SpinerPopWindow mSpinerPopWindow;
    /**
     * 时间尺度的选择spinner
     */
    private void setDateTimeLevelSpinner() {
        //日期
        final List<String> listType = new ArrayList<String>();
        // Copies the unit array into a list, because the adapter and the item callback both work
        // with a List.
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToHuangshanZhifaActivity.this ,listType);
        mAdapter.refreshData(listType, 0);
        // Shows the first unit by default, so the label and the submitted unit agree from the
        // start.
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        // This local popup is separate from the mSpinerPopWindow field and serves only the unit
        // dropdown.
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToHuangshanZhifaActivity.this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The label shows the entry as it is, while the stored unit is lower-cased.
                    // The stored value is what goes into "days".
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });
        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the dropdown's width to the label each time it opens.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    /**
     * 日期的选择
     */
    private void selectUseCarTime() {
        // Slides the date picker up from the bottom of the root view. The picked date comes back
        // as a broadcast that SelectTimeReceiver handles, not as a return value.
        dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 重新预定车，需要填充原来的数据
     */
    private void updateOrder() {
        // A non-empty "sn" means an existing order is being booked again, so its data is fetched
        // to fill the form. Otherwise null is turned into "".
        if (!TextUtils.isEmpty(str_sn)) {
            requestOrderData(str_sn);
        } else {
            str_sn = "";
        }
    }

    /**
     * 数据的加载
     * @param sn
     */
    private void requestOrderData(String sn) {
        // Posts the serial as "sn" to UPDATE_SN_URL with no progress view. setShowDialog gets 0
        // here, while the list loaders pass 1 together with a progress view.
        Map<String, String> reqParmMap = new HashMap<>();
        reqParmMap.put("sn", sn);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // On any result other than "success" the server's message is toasted. On success
                // "model" is turned into a map, and its "apply" entry is parsed by Gson into
                // UpdateOrderBean.
                String res = (String) resultMap.get("result");
                if (!res.equals("success")) {
                    ActivityUtils.toast(ApplyCarToHuangshanZhifaActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    String apply = StringUtils.transJsonToMap(reqResultStr).get("apply").toString();
                    Gson gson = new Gson();
                    UpdateOrderBean bean = gson.fromJson(apply.toString(), UpdateOrderBean.class);
                    // The form is filled only when Gson produced a bean.
                    if (bean != null) {
                        Log.e("gac", "downplace:" + bean.getDownplace());
                        setOrderData(bean);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
    }

    /**
     * 填充原来的用车数据
     * @param bean
     */
    private void setOrderData(UpdateOrderBean bean) {
        // Takes the serial from the parsed order, so the later submit updates that order.
        str_sn = bean.getSn();
        String userereason = bean.getLevel();
        if (!TextUtils.isEmpty(userereason)) {

        }
        String usecarscope = bean.getScope();
        if (!TextUtils.isEmpty(usecarscope)) {

        }
        // The department may be missing from the order. Each value below overwrites the form only
        // when it is non-empty, so empty fields keep their defaults.
        if (bean.getDept() != null) {
            String deptName = bean.getDept().getDeptname();
            if (!TextUtils.isEmpty(deptName)) {
                str_selectDepartment = deptName;
                tv_department.setText(deptName);
            }
            String deptId = bean.getDept().getId();
            if (!TextUtils.isEmpty(deptId)) {
                str_selectDepartmentId = deptId;
            }
        }
        String usecarperson = bean.getUseperson();
        // The person id is assigned without an emptiness check, unlike the name on the next lines.
        str_useCarPersionId = bean.getAddUserId();
        if (!TextUtils.isEmpty(usecarperson)) {
            str_usecarPersonName = usecarperson;
            tv_usecarPerson.setText(usecarperson);
        }
        String usepersonphone = bean.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)) {
            et_phone.setText(usepersonphone);
            // The order's phone replaces the stored user phone, both in the field and in
            // str_phone.
            str_phone = usepersonphone;
        }
        String startusetime = bean.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)) {
            str_timeSelected = startusetime;
            tv_usecartime.setText(startusetime);
        }
        String renshu = bean.getRenshu();
        if (!TextUtils.isEmpty(renshu)) {
            et_usecarpersonNum.setText(renshu);
        }

        // Splits the stored duration string back into its number and unit.
        setTimeLongTimeLevel(bean);

        String upplace = bean.getUpplace();
        if (!TextUtils.isEmpty(upplace)) {
            et_upcarAddr.setText(upplace);
        }
        String downplace = bean.getDownplace();
        if (!TextUtils.isEmpty(downplace)) {
            actv_downcarAddr.setText(downplace);
        }
        String reason = bean.getReason();
        if (!TextUtils.isEmpty(reason)) {
            et_usecarreason.setText(reason);
        }
        String beizhu = bean.getBeizu();
        if (!TextUtils.isEmpty(beizhu)) {
            et_usecarBeizhu.setText(beizhu);
        }
        //填充数据的派车司机
        setSelectDirver(bean);

        // 选择的车辆
        setSelecCarOrCarType(bean);

    }

    /**
     * 填充用车时长及其单位
     * @param bean
     */
    private void setTimeLongTimeLevel(UpdateOrderBean bean) {
        // 填充车的使用时长
        String days = bean.getDays();
        // The unit is chosen from the suffix: entry 0 if it matches, else entry 2, else entry 1 as
        // the fallback. For example, "3" followed by entry 0 gives unit entry 0 and duration "3";
        // a plain "5" falls back to entry 1, indexOf returns -1, and the whole "5" becomes the
        // duration.
        if (!TextUtils.isEmpty(days)) {
            String timelevel;
            int index;
            if (days.endsWith(strs_timeLevel[0])) {
                timelevel = strs_timeLevel[0];
            } else if (days.endsWith(strs_timeLevel[2])) {
                timelevel = strs_timeLevel[2];
            } else {
                timelevel = strs_timeLevel[1];
            }
            String howlongtime = null;
            if (!TextUtils.isEmpty(timelevel)) {
                // Updates both the label and the stored unit, so a resubmit sends the same unit
                // back.
                tv_timeLevel.setText(timelevel);
                str_timeLevelSelect = timelevel;
                index = days.indexOf(timelevel);
                // indexOf finds the first occurrence of the unit, and the text before it is the
                // number. When the unit is absent, the whole string is kept.
                howlongtime = index >= 0 ? days.substring(0, index) : days;
            }
            if (!TextUtils.isEmpty(howlongtime)) {
                et_usecarHowlong.setText(howlongtime);
            }
        }
    }

    /**
     * 被选中的车辆的设置
     * @param bean
     */
    public void setSelecCarOrCarType(UpdateOrderBean bean) {
        // Car types take priority: when "selectcartype" is non-empty, "selectcar" is never read.
        // When both are empty, list_selectModels and the grid stay as they were.
        List<CarTypeModel> carTypeModelList = new ArrayList<CarTypeModel>();
        String cartype = bean.getSelectcartype();
        Log.e("gac", "cartype:" + cartype);
        if (!TextUtils.isEmpty(cartype)) {
            // Each type entry reads "id|typename|img|count". For example,
            // "7|T|a.png|2,9|U|b.png|1" gives two models with counts 2 and 1. An entry with fewer
            // than four parts, or a count that is not a number, throws.
            String[] cartypeArray = cartype.split(",");
            for (int i = 0; i < cartypeArray.length; i++) {
                String[] cartypeParams = cartypeArray[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(cartypeParams[0]);
                model.setTypename(cartypeParams[1]);
                model.setImg(cartypeParams[2]);
                model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
                carTypeModelList.add(model);
            }
            list_selectModels = carTypeModelList;
            // false puts the adapter in car-type mode. The car branch below and the picker result
            // pass true.
            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, false);
            gv_carType.setAdapter(adater);
        } else {
            String cars = bean.getSelectcar();
            Log.e("gac", "cars:" + cars);
            if (!TextUtils.isEmpty(cars)) {
                // Each car entry is read as id at index 0, plate number at index 2 and image at
                // index 3. Index 1 is not read, so every entry needs at least four parts.
                String[] cartypeArray = cars.split(",");
                for (int i = 0; i < cartypeArray.length; i++) {
                    String[] cartypeParams = cartypeArray[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(cartypeParams[0]);
                    model.setCarno(cartypeParams[2]);
                    model.setImg(cartypeParams[3]);
                    carTypeModelList.add(model);
                }
                list_selectModels = carTypeModelList;
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, true);
                gv_carType.setAdapter(adater);
            }
        }
    }

    /**
     * 填充数据的派车司机
     * @param bean
     */
    public void setSelectDirver(UpdateOrderBean bean) {
        // 选择区司机的显示
        String dirverstr = bean.getSelectdriver();
        // Each driver entry reads "id|name|img", for example "4|N|d.png,9|M|e.png" for two
        // drivers. An entry with fewer than three parts throws.
        if (!TextUtils.isEmpty(dirverstr)) {
            String[] driverarray = dirverstr.split(",");
            List<DriverModel> driverlist = new ArrayList<DriverModel>();
            for (int i = 0; i < driverarray.length; i++) {
                String[] driverparams = driverarray[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(driverparams[0]);
                model.setName(driverparams[1]);
                model.setImg(driverparams[2]);
                driverlist.add(model);
            }
            // Replaces the driver list, so the prefilled drivers are what submit joins into
            // "selectdriver".
            list_selectedDriver = driverlist;
            DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToHuangshanZhifaActivity.this, list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        }
    }

    private void initDepartmentSpinner() {
        // Fetches every department without parameters, showing progreeedeptBar while the request
        // runs.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                String res = (String) resultMap.get("result");
                if (!res.equals("success")) {
                    ActivityUtils.toast(ApplyCarToHuangshanZhifaActivity.this, resultMap.get("message").toString());
                } else {
                    Log.e("gac", "gacgacresultMap:"+ resultMap);
                    // The reply's "model" JSON holds a "list" array, which is parsed into
                    // SpinnerModel objects.
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                    TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                    };
                    final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                    // 返回成功,解析没有问题，列表也赋值了
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        // The name list is built in the same order as taskPOJOList, so a dropdown
                        // position indexes both lists.
                        final List<String> mListType = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getDeptname());
                        }
                        final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToHuangshanZhifaActivity.this, mListType);
                        mAdapter.refreshData(mListType, 0);
                        // Without a department yet, the selection becomes id "-1" with an empty
                        // name, so submit rejects the form until one is picked. A department
                        // filled in earlier by setOrderData is kept.
                        if (TextUtils.isEmpty(str_selectDepartment)) {
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                        }
                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToHuangshanZhifaActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_department.setText(value.toString());
                                    // Stores the picked department's name and id, then loads that
                                    // department's people. Choosing a new department therefore
                                    // always resets the person.
                                    str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                    str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                    initUseCarPersonByDepartId(str_selectDepartmentId);
                                }
                            }
                        });
                        // The department label gets its click handler only here, after a non-empty
                        // list loads.
                        tv_department.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(tv_department.getWidth());
                                mSpinerPopWindow.showAsDropDown(tv_department);
                            }
                        });
                    } else {
                        // With no departments the label gets no dropdown, so the form can only be
                        // submitted with a department that setOrderData filled in.
                        ActivityUtils.toast(ApplyCarToHuangshanZhifaActivity.this,getString(R.string.nodept));
                    }
                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }

    /**
     * 上车地点的选择
     */
    private void commonUpCarAddr() {
        // A second tap closes the popup. When it opens, the cached list is used if present;
        // otherwise excuteCommonUpCarAddr loads it while the popup shows its loading view.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {
            popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToHuangshanZhifaActivity.this, list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }

        }
    }

    /**
     * 获取常用地址列表
     */
    private void excuteCommonUpCarAddr() {
        // Posts to COMMON_LOCATION_URL with the popup's loading view as the progress view.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                String res = (String) resultMap.get("result");
                if (!res.equals("success")) {
                    ActivityUtils.toast(ApplyCarToHuangshanZhifaActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                    };
                    List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // A non-empty reply is cached in list_upcarAddr and bound to the list. An
                    // empty reply closes the popup and tells the user there are no common places.
                    // A failed reply only toasts, and the popup stays open.
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        list_upcarAddr = taskPOJOList;
                        CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToHuangshanZhifaActivity.this, list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);
                    } else {
                        dismissCommonUpCarAddrPopWindow();
                        showCustomToast(getString(R.string.nouplocation));
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    /**
     * 消失常用上车地点的对话框
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    /**
     * 上车地点的具体选择
     */
    private void initUpCarAddrPopupWindow() {
        // Builds the popup once: full width, content height, animated from the bottom, focusable,
        // and dismissed by touches outside it.
        view_upcarAddr = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);

        rl_upcarAddr.setOnClickListener(ApplyCarToHuangshanZhifaActivity.this);

        // setOnClickListener keeps only the last listener, so a tap on the outer layout dismisses
        // the popup and does not reach the activity's onClick.
        rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });
        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                // The tapped position indexes list_upcarAddr, the same list the adapter was built
                // from. isDownAddr picks the target field, and the popup closes after a valid row.
                UpLocationModel modle = list_upcarAddr.get(which);
                if (modle != null) {
                    if (isDownAddr) {
                        actv_downcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    } else {
                        et_upcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 通过部门id查询用车人
     * @param id 部门id
     */
    private void initUseCarPersonByDepartId(String id) {
        // An empty id or the "-1" placeholder sends no request and only shows the no-person toast.
        if (TextUtils.isEmpty(id) || "-1".equals(id)) {
            ActivityUtils.toast(this, getString(R.string.noperson));
            return;
        }
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("deptid", "" + id);
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                Log.e("gac", "Use car person info resultMap:"+ resultMap);
                String res = (String) resultMap.get("result");
                final List<String> mListType = new ArrayList<String>();
                // Before the reply is examined, the shared popup gets an empty adapter and the
                // person's name, id and phone are cleared. A failed or empty reply therefore
                // leaves no person from the previous department. et_phone keeps its text, and
                // submit reads the phone from there.
                final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToHuangshanZhifaActivity.this, mListType);
                // 重新加载一次
                mSpinerPopWindow.setAdatper(mAdapter);
                tv_usecarPerson.setText("");
                str_useCarPersionId = "-1";
                str_usecarPersonName = "";
                str_phone = "";
                if (!res.equals("success")) {
                    ActivityUtils.toast(ApplyCarToHuangshanZhifaActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                    TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                    };
                    // The people "list" is parsed the same way as the departments, using
                    // getRealname for the dropdown text in matching order.
                    final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getRealname());
                        }
                        mAdapter.refreshData(mListType, 0);
                        str_useCarPersionId = "-1";
                        str_usecarPersonName = "";
                        str_phone = "";

                        tv_usecarPerson.setText("");
                        // The label is emptied and shows the select-person hint until a pick is
                        // made.
                        tv_usecarPerson.setHint(R.string.selectusecarperson);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_usecarPerson.setText(value.toString());
                                    str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                    str_useCarPersionId = taskPOJOList.get(pos).getId();
                                    // Picking a person copies their phone into both str_phone and
                                    // et_phone, replacing what was there.
                                    str_phone = taskPOJOList.get(pos).getPhone();
                                    et_phone.setText(str_phone);
                                }
                            }
                        });
                        // The person label gets its dropdown handler only after a department's
                        // people have loaded.
                        tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                                mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                            }
                        });
                    } else {
                        ActivityUtils.toast(ApplyCarToHuangshanZhifaActivity.this, getString(R.string.noperson));
                    }
                }
            }
        });
        // Sends the department id as "deptid" and shows progreeepersonBar while the request runs.
        task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
    }

    /**
     * 定位
     */
    private void findLocatoin() {
        // Creates a new location helper on every tap. The background task polls getCity every 500
        // ms. The loop ends only when a city comes back or the activity is finishing, and in the
        // second case the result is "error". For example, a city that arrives on the third poll
        // returns after about one second.
        bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
        // THREAD_POOL_EXECUTOR lets this polling loop run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new AsyncTask<String, String, String>() { // 一直在定位，看看是否已经成功了
            @Override
            protected String doInBackground(String... params) {
                String location = null;
                // 如果没有定位，就一直在定位
                while (location == null) {
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (isFinishing()) {
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }
                }
                str_location = location;
                return str_location;
            }

            @Override
            protected void onPreExecute() {
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                progreeelocationBar.setVisibility(View.GONE);
                // The result is dropped when the activity is finishing. Otherwise "error" shows
                // the location-failed toast, and any other value fills the pick-up field.
                if (isFinishing()) {
                    return;
                }
                if(s.equals("error")){
                    showCustomToast(getString(R.string.currentloactionfailed));
                }else {
                    et_upcarAddr.setText(s);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private BDLoacationsingle bdLoacationsingle;

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        unregisterReceiver();
    }

    /**
     * 选择司机
     */
    private void selectDriver() {
        // "carids" is filled only when exactly one model is selected and that model's iszhuanche
        // is "1". For example, two selected models, or one model with another value, send "".
        String carids = "";
        if (list_selectModels != null && list_selectModels.size() == 1) {
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                carids = list_selectModels.get(0).getId();
            }
        }
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>)list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        // Request code 1 routes the result to the driver branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 选择车辆类型
     */
    private void selectCarType() {
        // Passes "carSelect" 0, the current selection, the full list from the last visit and the
        // user id, so the picker can start from the previous state.
        Intent selectCarTypeIntent = new Intent(this, MySelectCarSelfActivity.class);
        selectCarTypeIntent.putExtra("carSelect", 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) list_selectModels);
        bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
        bundle.putString("userid", str_userId);
        selectCarTypeIntent.putExtras(bundle);
        startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
    }

    /**
     * 得到返回的结果
     * @param requestCode 请求码 1司机，0车辆类型
     * @param resultCode 返回码 成功或者失败
     * @param data 返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are applied whenever data is non-null, whatever resultCode is.
        if (requestCode == 1) {
            if (data != null) {
                // 得到 司机的信息和列表
                list_selectedDriver.clear();
                // Replaces the driver list and the selected ids with what the picker returned,
                // then rebinds the grid.
                list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
                list_selectIds = data.getStringArrayListExtra("selectIds");
                DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToHuangshanZhifaActivity.this, list_selectedDriver);
                gv_driver.setAdapter(showAdapter);
            }
        } else if (requestCode == REQUEST_CAR_TYPE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Both lists come back as Serializable and are cast to List<CarTypeModel>. The
                    // grid is rebound in car mode (true).
                    list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                    list_carTypeModels  = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToHuangshanZhifaActivity.this, list_selectModels, true);
                    gv_carType.setAdapter(adater);
                }
            }
        }
    }

    /**
     * 界面的点击事件
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        // Views are routed by id. Both address buttons open the same popup and differ only in the
        // isDownAddr flag set just before it opens.
        switch (v.getId()) {
            //用车时间
            case R.id.txt_usecartime:
                selectUseCarTime();
                break;
             // 位置定位
            case R.id.dingweilocationicon:
                findLocatoin();
                break;
            // 常用上车地点
            case R.id.btn_common:
                isDownAddr = false;
                commonUpCarAddr();
                break;
            // 常用下车地点
            case R.id.btn_common_down:
                isDownAddr = true;
                commonUpCarAddr();
                break;
            // 选择司机
            case R.id.selectdriver:
                selectDriver();
                break;
            // 选择车辆类型
            case R.id.selectcartype:
                selectCarType();
                break;
            case R.id.submit:
                submit();
                break;

        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Listens for the single date-select action that DateSelectView's picks arrive on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        registerReceiver(timeReceiver, filter);
    }
    /**
     * 反注册广播
     */
    private void unregisterReceiver() {
        unregisterReceiver(timeReceiver);
    }
    // 接受选择的时间
    private class SelectTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the picked date from the "date" extra and shows it on the time label. submit
            // later reads the label.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac", "str_timeSelected:"+str_timeSelected);
                Log.e("gac", "flag:"+flag);
                tv_usecartime.setText(str_timeSelected);
            }
        }
    }
    private class UseCarReasonButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Marks the tapped reason by disabling it and re-enables the one tapped before, so
            // only one reason button is disabled at a time. For example, tapping A then B leaves A
            // enabled and B disabled, with B's text in et_usecarreason, where it can still be
            // edited.
            TextView tv = (TextView) v;
            if (tv_selected == null) {
                tv_selected = tv;
            } else {
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            et_usecarreason.setText(reason);
        }
    }
    /**
     * 提交按钮
     */
    private void submit() {
        // All values are read again from the views, so typed edits override anything set earlier
        // by callbacks.
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        String driverstr = listToString(list_selectedDriver);
        String cartypestr = carTypeListToString(list_selectModels);
        boolean zflag = iszhuanche(list_selectModels);
        // Checks run in a fixed order and only the first failure is toasted: department, person,
        // phone, time, duration, pick-up place, reason, cars, then a driver when a special car is
        // selected. Passenger count, drop-off place and remarks may be empty.
        if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
            showCustomToast(getString(R.string.deptnotnull));
        } else {
            if (TextUtils.isEmpty(str_usecarPersonName)) {
                showCustomToast(getString(R.string.deptpersonnotnull));
            } else if (TextUtils.isEmpty(str_phone)) {
                showCustomToast(getString(R.string.usephonenotnull));
            } else if (TextUtils.isEmpty(str_timeSelected)) {
                showCustomToast(getString(R.string.usecartimenotnull));
            } else if (TextUtils.isEmpty(shichang)) {
                showCustomToast(getString(R.string.shichangnotnull));
            } else if (TextUtils.isEmpty(str_location)) {
                showCustomToast(getString(R.string.uolocationnull));
            }  else if (TextUtils.isEmpty(reason)) {
                showCustomToast(getString(R.string.reasonnull));
            } else if (TextUtils.isEmpty(cartypestr)) {
                showCustomToast(getString(R.string.carnull));
            }  else if (zflag && TextUtils.isEmpty(driverstr)) {
                showCustomToast(getString(R.string.selectzhuanchedriver));
            } else {
                submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, renshu, shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr);
            }
        }
    }

    /**
     * 设置具体详情的对话框
     * @param deptidSelect 部门id
     * @param deptnameSelect 部门名称
     * @param personidSelect 选择的人的信息
     * @param personnameSelect 人的名称
     * @param phoneinputSelect 电话
     * @param usecarDateSelect 时间
     * @param renshu 人数
     * @param shichang 时常
     * @param dateDanweiSelect 单位
     * @param uplocationInput 上车地点
     * @param downlocation 下车地点
     * @param reason 原因
     * @param beizhu 备注
     * @param cartypestr 车辆类型
     * @param driverstr 司机字符串
     */
    private void submitDialog(String deptidSelect, String deptnameSelect, final String personidSelect, final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect, final String renshu, final String shichang, final String dateDanweiSelect, final String uplocationInput, final String downlocation, final String reason, final String beizhu, final String cartypestr, final String driverstr) {
        // orderdetails 订单详情
        SharedPreferences currentsp = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        // The stored "mCurrentTab" value is sent as "index" and defaults to "" when missing.
        final String mCurrentTab = currentsp.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: " + mCurrentTab);
        View carSelectView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog carDialog = ActivityUtils.showDialogByView(this, carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);
        LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
        // The province row of the shared dialog layout is hidden here.
        showprovince_dialog.setVisibility(View.GONE);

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
        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Duration and unit are shown joined, in the same form that is sent as "days".
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);
        String cartypenamestr = "";
        // The dialog lists plate numbers from getCarno(), or the type name for car types,
        // separated by commas, while the submitted string uses ids joined by "|".
        if (list_selectModels != null) {
            for (int i = 0; i < list_selectModels.size(); i++) {
                CarTypeModel selModel = list_selectModels.get(i);
                String selName = selModel.getCarno() != null ? selModel.getCarno() : selModel.getTypename();
                if (i == list_selectModels.size() - 1) {
                    cartypenamestr += selName;
                } else {
                    cartypenamestr += selName + ",";
                }
            }
        }
        //车辆数目 车牌号
        userselectcar_dialog.setText(cartypenamestr);
        // Driver names are joined with commas for display only; the request carries the driver ids
        // instead.
        String drivernamestr = "";
        if (list_selectedDriver != null) {
            for (int i = 0; i < list_selectedDriver.size(); i++) {
                if (i == list_selectedDriver.size() - 1) {
                    drivernamestr += list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr += list_selectedDriver.get(i).getName() + ",";
                }
            }
        }
        //派车司机姓名
        userselectdriver_dialog.setText(drivernamestr);
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent. A blank "sn" asks for a new order,
                // and a non-empty one refers to the order being rebooked.
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                if (TextUtils.isEmpty(str_sn)) {
                    reqParmMap.put("sn", "");
                } else {
                    reqParmMap.put("sn", str_sn);
                }
                // "days" is the number followed by the unit, for example "3" plus entry 0.
                // setTimeLongTimeLevel parses that form back when the order is reopened.
                reqParmMap.put("days", shichang + dateDanweiSelect);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason", reason);
                // "selectcar" carries ids joined by "|" whether the selection holds cars or car
                // types.
                reqParmMap.put("selectcar", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu", beizhu);
                reqParmMap.put("index", mCurrentTab);
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToHuangshanZhifaActivity.this, null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // On "success" the server's message is toasted and the activity finishes.
                        // On "fail" a generic failure toast is shown. Any other result, or a null
                        // map, does nothing and leaves the form open.
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarToHuangshanZhifaActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("fail".equals(result)) {
                                ActivityUtils.toast(ApplyCarToHuangshanZhifaActivity.this, getString(R.string.submitfailed));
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

    // 把司机列表的id用|拼接成字符串
    private String listToString(List<DriverModel> selectIds) {
        // Joins driver ids with "|"; for example ids 4 and 9 give "4|9". A null or empty list
        // gives "", which fails the driver check when a special car is selected.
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

    // 把车辆列表的id用|拼接成字符串
    private String carTypeListToString(List<CarTypeModel> models) {
        // Joins the selected models' ids with "|" the same way. An empty result makes submit show
        // the no-car toast.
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
     * 判断有没有专车选中
     * @param listItems
     * @return
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        // Returns true as soon as any selected model has iszhuanche "1". It returns false for a
        // null or empty list.
        boolean flag = false;
        if (listItems != null && listItems.size() != 0) {
            Iterator<CarTypeModel> iterator = listItems.iterator();
            while (iterator.hasNext()) {
                CarTypeModel m = iterator.next();
                String iszhuanche = m.getIszhuanche();
                if ("1".equals(iszhuanche)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

}
