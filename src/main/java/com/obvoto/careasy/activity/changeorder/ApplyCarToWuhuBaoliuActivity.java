/*
 * Collects a car request: department, user, phone, start time, duration with a time unit, pickup
 * and drop-off places, reason, note, and the chosen cars or car types and drivers. After a
 * confirmation dialog it posts the request to Constant.APPLY_IN_CAR_URL. When the intent carries
 * an "sn" extra, the existing order is loaded and its non-empty values prefill the form before the
 * same submit path resends it with that sn. Department and user pickers fill from network lists,
 * and picking a department reloads that department's users. Cars and drivers come back from child
 * activities through onActivityResult, and the start time comes from a broadcast handled by
 * SelectTimeReceiver. The str_* and list_* fields hold the current selections, and submit reads
 * them together with the visible fields.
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
import java.util.List;
import java.util.Map;

public class ApplyCarToWuhuBaoliuActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request code for the car picker. The driver picker uses the literal 1, and onActivityResult
     * tells the two apart by these codes.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private EditText et_usecarreason;

    private LinearLayout ll_user_car_reasonLayout;

    /**
     * Starts as the "phone" preference, is replaced by the order's phone or by the chosen user's
     * phone, and is finally reread from et_phone at submit.
     */
    private String str_phone;//用车人电话

    private Context context;

    private String str_timeSelected;//用车时间

    private TextView tv_usecartime;//用车时间布局

    /**
     * The reason button currently disabled to mark it as chosen. It is null until the first tap.
     */
    private TextView tv_selected;//当前选中的用车事由控件

    /**
     * One tappable button is inflated for each entry of this resource array.
     */
    private String[] strs_usecarreason;//用车事由字符数组

    private EditText et_phone;//用车电话布局

    /**
     * 申请部门
     */
    private TextView tv_department;

    /**
     * Submit requires both this name and str_selectDepartmentId to be non-empty. The department
     * loader can set the id to the "-1" placeholder with an empty name, which fails that check
     * until a real department is picked.
     */
    private String str_selectDepartment;//选择部门

    private String str_selectDepartmentId;//选择部门的id

    /**
     * 用车人
     */
    private TextView tv_usecarPerson;

    /**
     * Holds "-1" while the user list is reset or reloading. It is set from the order's addUserId
     * or from a list pick, and is sent as "user".
     */
    private String str_useCarPersionId;//用车人id

    private String str_usecarPersonName;//用车人姓名

    private ProgressBar progreeedeptBar;

    private ProgressBar progreeepersonBar;

    private ProgressBar progreeelocationBar;

    /**
     * 选择车型
     */
    private RelativeLayout rl_selectCarType;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired for the
     * activity's lifetime.
     */
    private SelectTimeReceiver timeReceiver;

    private TextView tv_timeLevel;//时间单位一天半天的

    /**
     * setDateTimeLevelSpinner uses entry 0, and setTimeLongTimeLevel reads entries 0, 1 and 2, so
     * the resource must hold at least three units when an order's duration is parsed.
     */
    private String[] strs_timeLevel;//时间单位

    /**
     * Defaults to the first unit so a submit has a unit even if the dropdown was never opened. It
     * is appended to the duration number to form "days".
     */
    private String str_timeLevelSelect;//时间单位一天半天的选择结果

    private RelativeLayout rl_selectDriver;//选择驾驶员

    private EditText et_usecarpersonNum;//用车人数

    private EditText et_usecarHowlong;//用车时长

    private EditText et_upcarAddr;//上车地址

    private LinearLayout ll_findLocation;//定位控件

    private DateSelectView dateSelectView;

    private EditText et_usecarBeizhu;//备注控件

    private Button btn_submit;
    /**
     * 上车地址
     */
    private ListView lv_upcarAddr;

    private View view_upcarAddr;

    /**
     * Caches the common-address list. It is fetched only while empty and is shared by the pickup
     * and drop-off popups.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<>();

    private PopupWindow popupWindow_upcarAddr;

    private String str_titlename;//标题名

    private boolean flag = false;

    private RelativeLayout rl_upcarAddr;

    private LinearLayout ll_upcarAddrLoading;
    private Button btn_upcarAddr;

    private NoScrollGridView gv_carType;

    /**
     * A new instance is created on each locate tap.
     */
    private BDLoacationsingle bdLoacationsingle;

    /**
     * The location task writes the city here, but submit overwrites it with the pickup field text,
     * so only the field value is sent.
     */
    private String str_location;

    private NoScrollGridView gv_driver;

    private AutoCompleteTextView actv_downcarAddr;
    private Button btn_downcarAddr;

    /**
     * Driver ids returned by the driver picker and handed back to it on the next open. Stays null
     * until the picker first returns data.
     */
    private List<String> list_selectIds;

    private String str_userId;

    private String str_sn;

    /**
     * The full car-type list round-trips with the car picker. Loading an order does not fill it.
     */
    private List<CarTypeModel> list_carTypeModels;

    /**
     * The current car or car-type selection. It builds the "selectcar" id string, the dialog's car
     * names, and the carids extra for the driver picker.
     */
    private List<CarTypeModel> list_selectModels;

    private List<DriverModel> list_selectedDriver = new ArrayList<>();

    /**
     * Set by onClick just before the shared address popup opens. The popup's item click reads it
     * to decide whether the drop-off or the pickup field receives the address.
     */
    private boolean isDownAddr = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_apply_to_wuhu_baoliucar);

        // The order of these calls matters. initData loads str_phone and str_titlename before
        // initView writes the phone into its field and initTitle picks the title. The popup must
        // exist before an address button is tapped, because commonUpCarAddr uses it without a null
        // check when it is not showing.
        initData();

        initView();

        initEvent();

        initTitle();

        //注册广播
        registerReceiver();

        initDepartmentSpinner();

        initUseCarReasonView();

        initUpCarAddrPopupWindow();//上车地址
        setDateTimeLevelSpinner();

        // Runs last, so the asynchronous order response overwrites defaults such as the first time
        // unit chosen by setDateTimeLevelSpinner.
        updateOrder();
    }

    private void initView() {
        Log.e("devlog","initView");
        // The department and user loaders pass this context to their tasks, so initView has to run
        // before them.
        context = this;

        progreeedeptBar = (ProgressBar) findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) findViewById(R.id.progreeelocation);

        et_usecarreason = (EditText) findViewById(R.id.ed_reason);

        ll_user_car_reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);

        et_phone = (EditText) findViewById(R.id.txt_phone);

        tv_usecartime = (TextView) findViewById(R.id.txt_usecartime);

        tv_department = (TextView) findViewById(R.id.usepersondept);

        et_upcarAddr = (EditText) findViewById(R.id.up_location);
        btn_upcarAddr = (Button) findViewById(R.id.btn_common);
        dateSelectView = new DateSelectView(this);

        tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value);

        ll_findLocation = (LinearLayout) findViewById(R.id.dingweilocationicon);

        rl_selectCarType = (RelativeLayout) findViewById(R.id.selectcartype);

        rl_selectDriver = (RelativeLayout) findViewById(R.id.selectdriver);

        gv_carType = (NoScrollGridView) findViewById(R.id.carTypegridView);

        gv_driver = (NoScrollGridView) findViewById(R.id.drivergridView);

        et_usecarpersonNum = (EditText) findViewById(R.id.txt_personnum);

        et_usecarHowlong = (EditText) findViewById(R.id.txt_usecarlong);

        actv_downcarAddr = (AutoCompleteTextView) findViewById(R.id.down_location);
        et_usecarBeizhu = (EditText) findViewById(R.id.ed_beizhu);

        tv_usecarPerson = (TextView) findViewById(R.id.useperson);


        btn_submit = (Button) findViewById(R.id.submit);

        // str_phone was read from preferences by initData. If no phone was stored, the field
        // starts empty.
        et_phone.setText(str_phone);

        btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);

        // This is the shared user picker popup. The time-unit and department pickers each build
        // their own local popup instead.
        mSpinerPopWindow = new SpinerPopWindow(this);

    }

    private void initEvent() {
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);

        btn_submit.setOnClickListener(this);

        btn_downcarAddr.setOnClickListener(this);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        ActionBar actionBar = getActionBar();
        // 设置ActionBar 显示custom view
        actionBar.setCustomView(R.layout.action_bar_back_title);
        // 获取到custom view的标题
        TextView tv_title = (TextView) (actionBar.getCustomView()
                .findViewById(R.id.actionbar_title));
        // Falls back to the R.string.applycar title when the intent gave no "titlename".
        if (TextUtils.isEmpty(str_titlename)) {
            tv_title.setText(getResources().getString(R.string.applycar));
        } else {
            tv_title.setText(str_titlename);
        }

        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        // 获取到custom view的返回键传递过来的点击事件
        Button bt_back = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        tv_title.setFocusable(true);
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置定制actionBar显示
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }



    private void initData() {
        strs_usecarreason = getResources().getStringArray(
                R.array.user_car_reasons_provence);


        // The "user_info_car" preferences provide the default phone and the user id that is later
        // passed to both pickers as "userid". Missing keys become empty strings.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this, "user_info_car");
        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id", "");

        //时间单位
        strs_timeLevel = getResources().getStringArray(
                R.array.datedanwei);

        list_carTypeModels = new ArrayList<>();
        list_selectModels = new ArrayList<>();
        // Reads "titlename" and "sn". A non-empty sn switches the screen to editing an existing
        // order in updateOrder.
        initIntent();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if(null != intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                str_titlename = bundle.getString("titlename");
                str_sn = bundle.getString("sn");
            }
        }
    }

    /**
     * 初始化用车事由
     */
    private void initUseCarReasonView() {
        Log.e("devlog","initUserCarReasonView");
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(this,
                    R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            // The index is stored as a string tag. The click listener below does not read it.
            tv.setTag("" + i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }

    }

    /**
     * Gives the reason buttons single-choice behaviour. The chosen button is shown by its disabled
     * state. Tapping another one re-enables the previous button, disables the new one, and copies
     * its text into the editable reason field, where the user can still change it.
     */
    private class UseCarReasonButtonClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // On the first tap there is no earlier button to re-enable.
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

    SpinerPopWindow mSpinerPopWindow;

    /**
     * 设置时间单位spinner
     */
    private void setDateTimeLevelSpinner() {

        final List<String> listType = new ArrayList<String>();

        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
        mAdapter.refreshData(listType, 0);
        // The label and the stored unit both start at entry 0. An order's duration may replace
        // them later.
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];

        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow
                .setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= listType.size()) {

                            String value = listType.get(pos);
                            tv_timeLevel.setText(value.toString());
                            // The stored unit is lowercased, while the label keeps the entry as
                            // listed.
                            str_timeLevelSelect = value.toLowerCase();
                        }
                    }
                });

        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching the popup width to the label makes the dropdown line up under it.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });

    }

    /**
     * 选择用车时间
     */
    private void selectUseCarTime() {
        dateSelectView
                .showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * A missing sn becomes "", and no order is loaded, so the form starts blank apart from
     * defaults. Otherwise the order is fetched and prefilled.
     */
    private void updateOrder() {
        if(TextUtils.isEmpty(str_sn)) {
            str_sn = "";
        } else {
            requestOrderData(str_sn);
        }

    }

    /**
     * Posts the sn to UPDATE_SN_URL. On "success" it reads "model", parses it into a map, takes
     * its "apply" entry, and lets Gson build an UpdateOrderBean for setOrderData. Any other result
     * toasts the server message and leaves the form untouched.
     */
    private void requestOrderData(String sn) {

        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("sn", sn);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        commAsyncTask.setShowDialog(0);
        commAsyncTask
                .setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap,
                                                 Map<String, String> reqMap) {

                        if (!resultMap.get("result").equals("success")) {

                            ActivityUtils.toast(ApplyCarToWuhuBaoliuActivity.this, resultMap.get("message").toString());
                            return;
                        }

                        String reqResultStr = resultMap.get("model").toString();
                        String applyStr = StringUtils.transJsonToMap(reqResultStr).get("apply").toString();

                        Gson gson = new Gson();
                        UpdateOrderBean bean = gson.fromJson(applyStr.toString(), UpdateOrderBean.class);
                        if(bean != null) {
                            Log.e("devlog", String.valueOf(bean.getDownplace()));
                            setOrderData(bean);
                        }
                    }
                });

        commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
    }

    /**
     * Applies only non-empty order values, so fields without data keep their defaults. str_sn is
     * replaced by the order's own sn, which submit then sends back so the server treats the
     * request as this order.
     */
    private void setOrderData(UpdateOrderBean bean) {
        str_sn = bean.getSn();
        String level = bean.getLevel();//保养修理紧急程度
        if(!TextUtils.isEmpty(level)) {

        }
        String scope = bean.getScope();
        if(!TextUtils.isEmpty(scope)) {

        }
        // Setting the department here does not load that department's users. The user dropdown
        // stays unfilled until a department is picked from the list.
        if(bean.getDept() != null) {
            String deptName = bean.getDept().getDeptname();
            if(!TextUtils.isEmpty(deptName)) {
                str_selectDepartment = deptName;
                tv_department.setText(deptName);
            }
            String deptId = bean.getDept().getId();
            if(!TextUtils.isEmpty(deptId)) {
                str_selectDepartmentId = deptId;
            }
        }
        String usecarperson = bean.getUseperson();
        // Unlike the name below, the user id is copied even when empty.
        str_useCarPersionId = bean.getAddUserId();
        if(!TextUtils.isEmpty(usecarperson)) {
            str_usecarPersonName = usecarperson;
            tv_usecarPerson.setText(usecarperson);
        }
        //电话
        String usepersonphone = bean.getUsepersonphone();
        if(!TextUtils.isEmpty(usepersonphone)) {
            et_phone.setText(usepersonphone);
            str_phone = usepersonphone;
        }
        //用车日期
        String startusetime = bean.getStartusetime();
        if(!TextUtils.isEmpty(startusetime)) {
            str_timeSelected = startusetime;
            tv_usecartime.setText(startusetime);
        }
        //乘车人数
        String renshu = bean.getRenshu();
        if(!TextUtils.isEmpty(renshu)) {
            et_usecarpersonNum.setText(renshu);
        }
        //用车时长
        setTimeLongTimeLevel(bean);

        //上车地点
        String upplace = bean.getUpplace();
        if(!TextUtils.isEmpty(upplace)) {
            et_upcarAddr.setText(upplace);
        }

        //下车地点
        String downplace = bean.getDownplace();
        if(!TextUtils.isEmpty(downplace)) {
            actv_downcarAddr.setText(downplace);
        }

        //用车事由
        String reason = bean.getReason();
        if(!TextUtils.isEmpty(reason)) {
            et_usecarreason.setText(reason);
        }

        //备注
        String beizhu = bean.getBeizu();
        if(!TextUtils.isEmpty(beizhu)) {
            et_usecarBeizhu.setText(beizhu);
        }

        //司机
        setSelectDirver(bean);
        //车
        setSelecCarOrCarType(bean);
    }
    /**
     * 设置时长和时间单位
     * @param bean
     */
    private void setTimeLongTimeLevel(UpdateOrderBean bean) {
        String days = bean.getDays();
        if(!TextUtils.isEmpty(days)) {
            String timelevel;
            if(days.endsWith(strs_timeLevel[0])) {
                timelevel = strs_timeLevel[0];
            } else if(days.endsWith(strs_timeLevel[2])) {
                timelevel = strs_timeLevel[2];
            } else {
                timelevel = strs_timeLevel[1];
            }
            String howlongtime = null;
            if(!TextUtils.isEmpty(timelevel)) {
                tv_timeLevel.setText(timelevel);
                str_timeLevelSelect = timelevel;
                //获取timelevel中的index
                int index = days.indexOf(timelevel);
                if(index >= 0) {
                    howlongtime = days.substring(0,index);
                }

            }

            if(!TextUtils.isEmpty(howlongtime)) {
                et_usecarHowlong.setText(howlongtime);
            }
        }
    }

    /**
     * 根据订单设置已选车型或车辆
     * @param bean
     */
    public void setSelecCarOrCarType(UpdateOrderBean bean) {
        List<CarTypeModel> carTypeModelList = new ArrayList<CarTypeModel>();
        String cartype = bean.getSelectcartype();
        if(!TextUtils.isEmpty(cartype)) {
            String[] cartypeArray = cartype.split(",");
            for(int i = 0; i < cartypeArray.length; i++) {
                String[] cartypeParams = cartypeArray[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(cartypeParams[0]);//"id|typename|img|selectedCount"
                model.setTypename(cartypeParams[1]);
                model.setImg(cartypeParams[2]);
                model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
                carTypeModelList.add(model);
            }
            list_selectModels = carTypeModelList;
            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels,false);
            gv_carType.setAdapter(adater);
        } else {
            // A car entry needs four fields. Field 0 is the id, field 2 the plate number and field
            // 3 the image, and field 1 is not read. For example, "12|x|AB123|c.png" gives id 12
            // with plate AB123.
            String cars = bean.getSelectcar();
            if(!TextUtils.isEmpty(cars)) {
                String[] cartypeArray = cars.split(",");
                for(int i = 0; i < cartypeArray.length; i++) {
                    String[] cartypeParams = cartypeArray[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(cartypeParams[0]);
                    model.setCarno(cartypeParams[2]);
                    model.setImg(cartypeParams[3]);
                    carTypeModelList.add(model);
                }
                list_selectModels = carTypeModelList;
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels,true);
                gv_carType.setAdapter(adater);
            }

        }
    }

    /**
     * 根据订单设置已选司机
     * @param bean
     */
    public void setSelectDirver(UpdateOrderBean bean) {
        // Entries are comma separated, each "id|name|img" with at least three fields. The parsed
        // list replaces list_selectedDriver, but list_selectIds is not filled here, so the driver
        // picker opens without ids until it first returns.
        String dirverstr = bean.getSelectdriver();
        if(!TextUtils.isEmpty(dirverstr)) {

            String[] driverarray = dirverstr.split(",");
            List<DriverModel> driverlist = new ArrayList<DriverModel>();
            for(int i = 0; i < driverarray.length; i++) {
                String[] driverparams = driverarray[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(driverparams[0]);//id|name|img
                model.setName(driverparams[1]);
                model.setImg(driverparams[2]);
                driverlist.add(model);
            }
            list_selectedDriver = driverlist;
            DriverShowAdapter showAdapter = new DriverShowAdapter(this,list_selectedDriver);
            gv_driver.setAdapter(showAdapter);

        }
    }


    /**
     * 初始化申请部门
     */
    private void initDepartmentSpinner() {

        // Posts to GET_USER_DEPT_LIST_URL with no parameters, showing progreeedeptBar. On success
        // it parses "model", then its "list", into SpinnerModel entries and builds the picker from
        // their names. A non-success result or an empty list toasts and returns before the label
        // gets its click listener, so tapping the department does nothing in that case.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context,
                progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap,
                                         Map<String, String> reqMap) {
                if (!resultMap.get("result").equals("success")) {

                    ActivityUtils.toast(ApplyCarToWuhuBaoliuActivity.this, resultMap.get("message").toString());
                    return;
                }
                Log.e("devlog","resultMap:"+resultMap);

                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                };
                final List<SpinnerModel> taskPOJOList = StringUtils
                        .convertMapToList(listStr, typeToken);

                if (null == taskPOJOList || taskPOJOList.size() == 0) {
                    ActivityUtils.toast(ApplyCarToWuhuBaoliuActivity.this, getString(R.string.nodept));
                    return;
                }

                final List<String> mListType = new ArrayList<String>();
                for (int i = 0; i < taskPOJOList.size(); i++) {
                    mListType.add(taskPOJOList.get(i).getDeptname());
                }
                final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToWuhuBaoliuActivity.this,
                        mListType);
                mAdapter.refreshData(mListType, 0);
                // Without a department yet, loading the list sets the "-1" placeholder with an
                // empty name. A department set before this callback ran is kept.
                if (TextUtils.isEmpty(str_selectDepartment)) {
                    str_selectDepartmentId = "-1";
                    str_selectDepartment = "";
                }
                final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToWuhuBaoliuActivity.this);
                mSpinerPopWindow.setAdatper(mAdapter);
                mSpinerPopWindow
                        .setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                // Name and id come from the same position, so the shown department
                                // and the sent id stay paired.
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_department.setText(value.toString());
                                    str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                    str_selectDepartmentId = taskPOJOList.get(pos).getId();

                                    // Each pick reloads the user list, and that callback clears
                                    // any earlier user selection.
                                    initUseCarPersonByDepartId(str_selectDepartmentId);

                                }
                            }
                        });

                tv_department.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSpinerPopWindow.setWidth(tv_department.getWidth());
                        mSpinerPopWindow.showAsDropDown(tv_department);
                    }
                });


            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);

    }

    /**
     * 常用上车地址
     */
    private void commonUpCarAddr() {
        // Acts as a toggle: a showing popup is dismissed. Otherwise the popup opens at the bottom
        // of R.id.main and uses the cached addresses, or fetches them when the cache is empty.
        // Both address buttons share this cache.
        if (popupWindow_upcarAddr != null
                && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
            return;
        } else {

            popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(this,
                        list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                //加载上车地址
                excuteCommonUpCarAddr();
            }

        }
    }

    private void excuteCommonUpCarAddr() {
        // Posts to COMMON_LOCATION_URL and shows the loading view inside the popup while waiting.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,
                ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);

        commAsyncTask
                .setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap,
                                                 Map<String, String> reqMap) {

                        if (!resultMap.get("result").equals("success")) {

                            ActivityUtils.toast(ApplyCarToWuhuBaoliuActivity.this, resultMap.get("message").toString());
                            return;
                        }

                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                        };
                        List<UpLocationModel> taskPOJOList = StringUtils
                                .convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));

                        // An empty result closes the popup and leaves the cache empty, so the next
                        // open requests again.
                        if (null == taskPOJOList || taskPOJOList.size() == 0) {
                            dismissCommonUpCarAddrPopWindow();
                            showCustomToast(getString(R.string.nouplocation));
                            return;
                        }

                        // A non-empty result is cached for later opens. Nothing in this activity
                        // refreshes the cache.
                        list_upcarAddr = taskPOJOList;

                        CommonAddressAdapter adapter = new CommonAddressAdapter(
                                ApplyCarToWuhuBaoliuActivity.this, list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);
                    }
                });

        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    /**
     * 隐藏常用上车地址弹窗
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if (popupWindow_upcarAddr != null
                && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    /**
     * 初始化常用上车地址弹窗
     */
    private void initUpCarAddrPopupWindow() {
        view_upcarAddr = LayoutInflater.from(this).inflate(
                R.layout.car_easy_show_commonlocation, null);
        // 创建 PopupWindow 并将布局管理器添加
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // The ARGB value is black at about half opacity, dimming whatever lies behind the popup.
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);

        popupWindow_upcarAddr.setOutsideTouchable(true);
        // Together with outside touchability, focus lets the popup take key input and close when
        // touched outside.
        popupWindow_upcarAddr.setFocusable(true);

        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

        rl_upcarAddr = (RelativeLayout) view_upcarAddr
                .findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr
                .findViewById(R.id.loadingpar);

        lv_upcarAddr = (ListView) view_upcarAddr
                .findViewById(R.id.uplocationlistView);

        rl_upcarAddr.setOnClickListener(this);

        // This listener replaces the activity listener set on the line above, so a tap on the
        // outer layout only dismisses the popup.
        rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow_upcarAddr != null
                        && popupWindow_upcarAddr.isShowing()) {
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });


        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int which, long arg3) {
                // The position indexes list_upcarAddr, the same list the current adapter was built
                // from, and isDownAddr picks which field receives the address.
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
     * 获取用车人信息
     */
    private void initUseCarPersonByDepartId(String id) {

        // An empty id or the "-1" placeholder is rejected with a toast before any request is made.
        if (TextUtils.isEmpty(id) || "-1".equals(id)) {
            ActivityUtils.toast(this, getString(R.string.noperson));
            return;
        }

        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("deptid", "" + id);

        // Posts the department id as "deptid" to GET_USERINFOR_URL and shows progreeepersonBar
        // while loading.
        HttpPostAsyncTask task = new HttpPostAsyncTask(
                context,
                progreeepersonBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap,
                                         Map<String, String> reqMap) {
                Log.e("devlog","Use car person info resultMap:"+resultMap);
                String res = (String) resultMap.get("result");
                final List<String> mListType = new ArrayList<String>();
                final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToWuhuBaoliuActivity.this,
                        mListType);
                // The reset runs before the result is checked, so a failed or empty load leaves no
                // user from the previous department selectable. The shared popup is given an empty
                // adapter, and the id becomes "-1" with an empty name and phone.
                mSpinerPopWindow.setAdatper(mAdapter);
                tv_usecarPerson.setText("");
                str_useCarPersionId = "-1";
                str_usecarPersonName = "";
                str_phone = "";
                if (!res.equals("success")) {

                    ActivityUtils.toast(ApplyCarToWuhuBaoliuActivity.this, resultMap.get("message").toString());
                    return;
                }
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                };
                final List<SpinnerModel> taskPOJOList = StringUtils
                        .convertMapToList(listStr, typeToken);
                System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));

                if (null == taskPOJOList || taskPOJOList.size() == 0) {
                    ActivityUtils.toast(ApplyCarToWuhuBaoliuActivity.this, getString(R.string.noperson));
                    return;
                }


                // Users are listed by realname, and positions in mListType match taskPOJOList one
                // to one.
                for (int i = 0; i < taskPOJOList.size(); i++) {
                    mListType.add(taskPOJOList.get(i).getRealname());

                }
                mAdapter.refreshData(mListType, 0);
                str_useCarPersionId = "-1";
                str_usecarPersonName = "";
                str_phone = "";

                tv_usecarPerson.setText("");
                // Once the list has loaded, the hint prompts the user to choose.
                tv_usecarPerson.setHint(R.string.selectusecarperson);

                mSpinerPopWindow.setAdatper(mAdapter);
                mSpinerPopWindow
                        .setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                // Picking a user copies name, id and phone together and writes the
                                // phone into et_phone, which submit later rereads.
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_usecarPerson.setText(value.toString());

                                    str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                    str_useCarPersionId = taskPOJOList.get(pos).getId();
                                    str_phone = taskPOJOList.get(pos).getPhone();
                                    et_phone.setText(str_phone);
                                }
                            }
                        });

                // The listener is installed again on each successful load, but it always opens the
                // same shared popup, whose adapter has just been replaced.
                tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                        mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                    }
                });


            }
        });

        task.execute(Constant.GET_USERINFOR_URL, reqParmMap);

    }

    /**
     * 定位
     */
    private void findLocatoin() {
        // A background loop asks for the city every 500 ms until one is returned or the activity
        // is finishing. onPreExecute shows the location bar and onPostExecute hides it, then
        // either fills the pickup field with the city or toasts a failure.
        bdLoacationsingle = new BDLoacationsingle(getApplicationContext());

        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                // 轮询直到定位到城市
                String str_device = null;
                // The loop pauses between calls and exits once getCity returns non-null, or with
                // "error" once the activity is finishing, so the task never reports a null city and
                // onPostExecute can compare it without a null check.
                while (true) {
                    str_device = bdLoacationsingle.getCity();
                    if (str_device != null) {
                        break;
                    } else if (isFinishing()) {
                        str_device = "error";
                        break;
                    } else {
                        SystemClock.sleep(500);
                    }
                }

                // Written from the background thread. submit later overwrites this field with the
                // pickup text.
                str_location = str_device;
                return str_device;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progreeelocationBar.setVisibility(View.GONE);
                // A finishing activity skips all UI work other than hiding the progress bar.
                if (isFinishing()) {
                    return;
                }
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
                    et_upcarAddr.setText(s);
                }

            }
        };

        // Runs on the thread pool rather than the default serial executor, so the polling loop,
        // which can last until a city appears, does not delay other AsyncTasks started with
        // execute().
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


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
        // Unregisters the receiver registered in onCreate.
        super.onDestroy();
        // 销毁广播
        unregisterReceiver();
    }


    private void selectDriver() {
        // carids is filled only when exactly one car or type is selected and its iszhuanche value
        // is "1". Otherwise an empty string is sent.
        String carids = "";
        if(list_selectModels != null && list_selectModels.size() == 1) {
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if(!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                carids = list_selectModels.get(0).getId();
            }
        }
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // list_selectIds only ever comes from getStringArrayListExtra, so it is either an
        // ArrayList or null, and a null value is passed through unchanged.
        bundle.putStringArrayList("selectIds",(ArrayList<String>) list_selectIds);
        bundle.putString("userid",str_userId);
        bundle.putString("carids",carids);
        intent.putExtras(bundle);
        startActivityForResult(intent,1);
    }
    /**
     * 选择车型
     */
    private void selectCarType() {
        // Sends carSelect 0, the current selection, the full type list and the user id. The
        // picker's answer returns under REQUEST_CAR_TYPE.
        Intent selectCarTypeIntent = new Intent(this,
                MySelectCarSelfActivity.class);
        selectCarTypeIntent.putExtra("carSelect", 0);

        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels",
                (Serializable) list_selectModels);
        bundle.putSerializable("carTypeModels",
                (Serializable) list_carTypeModels);
        bundle.putString("userid",str_userId);
        selectCarTypeIntent.putExtras(bundle);
        startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned data with a matching request code replaces
        // the current drivers or cars.
        if(requestCode == 1 && data != null) {
            //司机页面回调
            //启动显示
            list_selectedDriver.clear();
            // list_selectedDriver now holds the picker's list, and list_selectIds takes the
            // returned ids for the next open.
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");

            DriverShowAdapter showAdapter = new DriverShowAdapter(this,list_selectedDriver);
            gv_driver.setAdapter(showAdapter);

        } else if(requestCode == REQUEST_CAR_TYPE && data != null) {
            Bundle bundle = data.getExtras();
            if(bundle != null) {

                // Both lists are replaced from the returned bundle, and the selection is shown
                // with the adapter flag set to true.
                list_selectModels = (List<CarTypeModel>) bundle
                        .getSerializable("selectModels");

                list_carTypeModels = (List<CarTypeModel>) bundle
                        .getSerializable("carTypeModels");

                // 显示已经选择的车辆
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,
                        list_selectModels, true);

                gv_carType.setAdapter(adater);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_usecartime://用车时间选择
                selectUseCarTime();
                break;

            case R.id.dingweilocationicon://定位
                findLocatoin();
                break;

            // Both address buttons open the same popup. The flag set just before the call decides
            // which field a tapped address fills.
            case R.id.btn_common://上车地址
                isDownAddr = false;
                commonUpCarAddr();
                break;
            case R.id.btn_common_down://下车地址常用地址
                isDownAddr = true;
                commonUpCarAddr();
                break;
            case R.id.selectcartype://车型选择
                selectCarType();
                break;

            case R.id.selectdriver://选择驾驶员
                selectDriver();
                break;

            case R.id.submit://提交申请
                submit();
                break;

            default:
                break;
        }
    }



    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Listens for only this date action. The no-argument method overloads
        // Context.registerReceiver and delegates to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        registerReceiver(timeReceiver, filter);

    }

    /**
     * 取消广播
     */
    private void unregisterReceiver() {
        // Unregisters the same receiver instance created in registerReceiver.
        unregisterReceiver(timeReceiver);
    }


    /**
     * 提交方法
     */
    private void submit() {
        // Rereads every visible field, so the texts rather than earlier cached values are what get
        // checked and sent. The checks then run in a fixed order and stop at the first failure
        // with a toast. Department, user name, phone, start time, duration, pickup place, reason
        // and cars are required. Passenger count, drop-off place, note and drivers may be empty.
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        // Driver ids and car ids are joined with "|". An empty car string fails the last check.
        String driverstr = listToString(list_selectedDriver);
        String cartypestr = carTypeListToString(list_selectModels);

        iszhuanche(list_selectModels);

        // The "-1" placeholder id paired with an empty name fails here, as does a department with
        // no name.
        if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
            showCustomToast(getString(R.string.deptnotnull));
            return;
        }
        if(TextUtils.isEmpty(str_usecarPersonName)) {
            showCustomToast(getString(R.string.deptpersonnotnull));
            return;
        }
        if (TextUtils.isEmpty(str_phone)) {
            showCustomToast(getString(R.string.usephonenotnull));
            return;
        }

        if (TextUtils.isEmpty(str_timeSelected)) {
            showCustomToast(getString(R.string.usecartimenotnull));
            return;
        }
        if (TextUtils.isEmpty(shichang)) {
            showCustomToast(getString(R.string.shichangnotnull));
            return;
        }
        if (TextUtils.isEmpty(str_location)) {
            showCustomToast(getString(R.string.uolocationnull));
            return;
        }
        if (TextUtils.isEmpty(reason)) {
            showCustomToast(getString(R.string.reasonnull));
            return;
        }
        if (TextUtils.isEmpty(cartypestr)) {
            showCustomToast(getString(R.string.carnull));
            return;
        }

        submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId,
                str_usecarPersonName,str_phone, str_timeSelected, renshu,
                shichang, str_timeLevelSelect, str_location, downlocation,
                reason, beizhu, cartypestr, driverstr);
    }

    /**
     * 提交对话框
     *
     * @param deptidSelect   申请部门ID
     * @param deptnameSelect 申请部门名字
     * @param personidSelect 用车人id
     * @param personnameSelect 用车人姓名
     * @param phoneinputSelect 电话
     * @param usecarDateSelect 用车日期
     * @param renshu 人数
     * @param shichang 时长
     * @param dateDanweiSelect 时长时间单位
     * @param uplocationInput 上车地点
     * @param downlocation 下车地点
     * @param reason 用车事由
     * @param beizhu 备注
     * @param cartypestr 选择的车辆ID
     * @param driverstr 选择的司机ID
     */
    private void submitDialog(final String deptidSelect,
                              final String deptnameSelect, final String personidSelect,
                              final String personnameSelect, final String phoneinputSelect,
                              final String usecarDateSelect, final String renshu,
                              final String shichang, final String dateDanweiSelect,
                              final String uplocationInput, final String downlocation,
                              final String reason, final String beizhu, final String cartypestr,
                              final String driverstr) {
        // The "mCurrentTab" value from the "currentposition" preferences is sent as "index". It is
        // "" when unset.
        SharedPreferences currentsp = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab","");
        Log.e("tabdebug", "mCurrentTab: "+mCurrentTab);
        /**自定义布局*/
        View carSelectView = View.inflate(ApplyCarToWuhuBaoliuActivity.this,
                R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog carDialog = ActivityUtils.showDialogByView(
                ApplyCarToWuhuBaoliuActivity.this, carSelectView,
                getString(R.string.orderdetails), 1f, 0.5f);

        RelativeLayout selectDriver_dialog = (RelativeLayout) carSelectView.findViewById(R.id.selectdriver_dialog);
        // The dialog layout's driver and province sections are hidden for this screen.
        selectDriver_dialog.setVisibility(View.GONE);

        LinearLayout showprovince_dialog = (LinearLayout)carSelectView.findViewById(R.id.showprovice);
        showprovince_dialog.setVisibility(View.GONE);

        TextView userdepte_dialog = (TextView) carSelectView
                .findViewById(R.id.userdepte_dialog);

        TextView userperson_dialog = (TextView) carSelectView
                .findViewById(R.id.userperson_dialog);

        TextView userpersonphone_dialog = (TextView) carSelectView
                .findViewById(R.id.userpersonphone_dialog);

        TextView usercartime_dialog = (TextView) carSelectView
                .findViewById(R.id.usercartime_dialog);

        TextView userpersonnum_dialog = (TextView) carSelectView
                .findViewById(R.id.userpersonnum_dialog);

        TextView usercarlong_dialog = (TextView) carSelectView
                .findViewById(R.id.usercarlong_dialog);

        TextView useruplocation_dialog = (TextView) carSelectView
                .findViewById(R.id.useruplocation_dialog);

        TextView userdowmlocation_dialog = (TextView) carSelectView
                .findViewById(R.id.userdowmlocation_dialog);

        TextView userreason_dialog = (TextView) carSelectView
                .findViewById(R.id.userreason_dialog);

        TextView userbeizhu_dialog = (TextView) carSelectView
                .findViewById(R.id.userbeizhu_dialog);

        TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);

        TextView userselectdriver_dialog = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);

        Button submit_dialog = (Button) carSelectView
                .findViewById(R.id.submit_dialog);

        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);

        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Displays the number followed by the unit, for example "3" and "U2" as "3U2". The same
        // text is sent as "days" and later split again by setTimeLongTimeLevel.
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);

        // Car plate numbers, or the type name for car types, are joined with commas for display
        // only.
        String cartypenamestr = "";
        if(list_selectModels != null) {
            for(int i=0; i< list_selectModels.size(); i++) {
                CarTypeModel selModel = list_selectModels.get(i);
                String selName = selModel.getCarno() != null ? selModel.getCarno() : selModel.getTypename();
                if(i== list_selectModels.size()-1) {
                    cartypenamestr += selName;
                } else {
                    cartypenamestr += selName+",";
                }
            }
        }

        userselectcar_dialog.setText(cartypenamestr);

        // Driver names are joined with commas for display, while driverstr carries their ids
        // joined with "|".
        String drivernamestr = "";
        if(list_selectedDriver != null) {
            for(int i = 0; i < list_selectedDriver.size(); i++) {
                if(i == list_selectedDriver.size() - 1) {
                    drivernamestr += list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr += list_selectedDriver.get(i).getName()+",";
                }
            }
        }

        userselectdriver_dialog.setText(drivernamestr);

        submit_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                carDialog.dismiss();

                /** 网络请求 */
                Map<String, String> reqParmMap = new HashMap<String, String>();
                // A new request sends an empty sn, and an edited order sends its own. Both go to
                // the same endpoint.
                if(TextUtils.isEmpty(str_sn)) {
                    reqParmMap.put("sn","");
                } else {
                    reqParmMap.put("sn", str_sn);
                }
                reqParmMap.put("days", shichang + dateDanweiSelect);//时长
                reqParmMap.put("renshu", renshu);//人数
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);//上车地点
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason", reason);//用车事由
                reqParmMap.put("selectcar", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);

                reqParmMap.put("useperson", personnameSelect);

                reqParmMap.put("user", personidSelect);

                reqParmMap.put("beizu", beizhu);
                reqParmMap.put("index",mCurrentTab);


                // The request is built inside the confirm click, so it is sent only after the user
                // confirms, and the dialog is dismissed first.
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
                        ApplyCarToWuhuBaoliuActivity.this, null);
                commAsyncTask.setShowDialog(0);

                commAsyncTask
                        .setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                            @Override
                            public void postFormComplete(
                                    Map<String, Object> resultMap,
                                    Map<String, String> reqMap) {
                                if (resultMap != null) {

                                    String result = (String) resultMap.get("result");
                                    String message = (String) resultMap.get("message");
                                    // "success" shows the server message and closes the screen.
                                    // "fail" shows a fixed message. Any other result changes
                                    // nothing.
                                    if ("success".equals(result)) {
                                        Toast.makeText(ApplyCarToWuhuBaoliuActivity.this, message, Toast.LENGTH_SHORT).show();
                                        finish();

                                    } else if ("fail".equals(result)) {
                                        ActivityUtils.toast(ApplyCarToWuhuBaoliuActivity.this, getString(R.string.submitfailed));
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

    /**
     * Joins driver ids with "|" and no trailing separator, so ids 4 and 9 give "4|9". A null or
     * empty list gives "".
     */
    private String listToString(List<DriverModel> selectIds) {
        String str = "";
        if(selectIds == null || selectIds.size() == 0) {
            return str;
        }
        for(int i = 0; i < selectIds.size(); i++) {
            if(i == selectIds.size()-1) {
                str += selectIds.get(i).getId();
            } else {
                str += selectIds.get(i).getId()+"|";
            }
        }

        return str;
    }

    //carids
    private String carTypeListToString(List<CarTypeModel> models) {

        String str = "";
        if(models == null || models.size() == 0) {
            return str;
        }

        for(int i = 0; i < models.size(); i++) {
            if(i == models.size()-1) {
                str += models.get(i).getId();
            } else {
                str += models.get(i).getId()+"|";
            }
        }

        return str;
    }

    /**
     * Returns true when any model's iszhuanche is "1". A null or empty list gives false.
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        boolean flag = false;
        if(listItems == null || listItems.size() == 0) {
            return flag;
        }

        for(CarTypeModel m : listItems) {
            String iszhuanche = m.getIszhuanche();
            if("1".equals(iszhuanche)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * 自定义选择时间广播
     *
     */
    private class SelectTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction()
                    .equals("com.zkml.careasydriverapp.dateselectaction")) {

                str_timeSelected = intent.getStringExtra("date");
                Log.e("devlog", "str_timeSelected:" + str_timeSelected);
                Log.e("devlog", "flag:" + flag);

                tv_usecartime.setText(str_timeSelected);
            }

        }

    }
}
