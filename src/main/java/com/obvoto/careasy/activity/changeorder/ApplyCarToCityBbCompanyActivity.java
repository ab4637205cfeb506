/*
 * Builds, pre-fills and submits a car-use application form. onCreate reads the stored user info
 * and the optional "titlename" and "sn" extras, then starts separate requests for the department
 * list, the shenhe and qianpi lists, the zhuanche flag and, when an sn is present, the existing
 * order whose fields are copied into the views. Cars and drivers are chosen in other activities
 * and come back through onActivityResult, and the use time comes back through SelectTimeReceiver;
 * each result is stored in fields such as list_selectModels, list_selectedDriver, zflag and the
 * str_* ids. submit reads those fields and the text views, validates them in a fixed order, and
 * opens a confirmation dialog whose confirm button posts everything to APPLY_BENGBU_CAR_URL and
 * closes the screen on success.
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
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectAdapter;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.ShenheyuanBean;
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

/**
 * Function: 此方法是申请车辆界面
 *
 */
public class ApplyCarToCityBbCompanyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loading indicators handed to the department, use-car person and location tasks; findLocatoin
     * shows and hides the location bar itself around its polling loop.
     */
    private ProgressBar progreeedeptBar, progreeepersonBar, progreeelocationBar;
    private EditText et_upcarAddr;
    private Button btn_downcarAddr;
    private RelativeLayout rl_selectCarType, rl_selectDriver;
    private TextView tv_usecartime, tv_department, tv_qianpiyuan, tv_sheheyuan, tv_selected, tv_timeLevel, tv_usecarPerson;
    private ProgressBar pb_haszhuanche, pb_qianpi, pb_shenhe;
    private NoScrollGridView gv_carType, gv_driver;
    private LinearLayout ll_findLocation, ll_upcarAddrLoading, ll_qianpi, ll_shenhe, ll_user_car_reasonLayout;
    private View view_upcarAddr;
    private RelativeLayout rl_upcarAddr;
    private ListView lv_upcarAddr;
    private Button btn_submit, btn_upcarAddr;
    private EditText et_usecarpersonNum, et_usecarHowlong, et_usecarBeizhu, et_usecarreason, et_phone;
    private AutoCompleteTextView actv_downcarAddr;
    /**
     * str_timeSelected and str_location are overwritten from the views in submit, so the views are
     * what is sent. str_timeLevelSelect is the unit appended to the duration, and str_haszhuanche
     * holds the raw "result" of the zhuanche request for the car picker.
     */
    private String str_timeSelected, str_location, str_timeLevelSelect, str_haszhuanche;
    /**
     * Both lists go to the car picker as Serializable extras and are replaced by what it returns.
     * list_selectModels is the selection that submit encodes and that the summary dialog lists.
     */
    private List<CarTypeModel> list_carTypeModels, list_selectModels;
    /**
     * Filled either from a loaded order or from the driver picker; submit joins its ids into
     * "selectdriver" and the summary lists its names.
     */
    private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();
    private DateSelectView dateSelectView;
    private BDLoacationsingle bdLoacationsingle;
    /**
     * str_centerOrgainId decides which car picker opens and how the selected cars are encoded:
     * non-empty means the pager picker and "id|count" pairs, empty means the self picker and plain
     * ids.
     */
    private String str_userId, str_selectDepartment, str_selectDepartmentId, str_useCarPersionId, str_usecarPersonName, str_qianpiyuanId, str_sheheyuanId, str_phone, str_organId, str_centerOrgainId;
    /**
     * Cache of common addresses; once it holds entries, opening the address popup reuses it and
     * sends no new request.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
    private SelectTimeReceiver timeReceiver;
    /**
     * strs_timeLevel needs at least three entries: index 0 is the default unit, and
     * setTimeLongTimeLevel matches suffixes against indexes 0 and 2 and falls back to index 1.
     */
    private String[] strs_timeLevel, strs_usecarreason;
    /**
     * list_selectIds stays null until the driver picker first returns; it is passed back to that
     * picker so it can mark the earlier choice.
     */
    private List<String> list_selectIds, list_qianpiName, list_shenheName;
    private PopupWindow popupWindow_upcarAddr;
    private Context context;
    /**
     * zflag starts at "1" and is replaced by the "flag" extra from the car picker, or by "0" when an
     * edited order holds individual cars. With "1" the
     * selection is shown as types with counts; any other value shows individual cars. The value is
     * sent unchanged as the "flag" request field.
     */
    private String zflag = "1", str_titlename, str_sn, str_servermodel;
    /**
     * Request code for both car pickers. The driver picker uses the literal 1, and the two values
     * must stay different so onActivityResult can tell the results apart.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    /**
     * Set by the button that opened the shared address popup: true makes a picked address fill the
     * drop-off field, false the pick-up field.
     */
    private boolean isDownAddr = false;
    /**
     * Only written to the log by SelectTimeReceiver.
     */
    private boolean flag = false;
    /**
     * Shared popup for the use-car person list. Each department pick calls
     * initUseCarPersonByDepartId, which gives it a fresh adapter and item listener, so only the
     * newest list is shown.
     */
    SpinerPopWindow mSpinerPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_applycar_bengbu);
        // initData must run first: it fills str_phone, strs_timeLevel, the reason strings and the
        // extras that initView, initTitle, setDateTimeLevelSpinner and updateOrder read.
        initData();
        initView();
        initEvent();
        initTitle();
        registerReceiver();
        // The department, shenhe, qianpi and zhuanche requests are started one after another;
        // their callbacks set their own fields and listeners, so the order in which they finish
        // does not matter except for the department check.
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        initShenHePersonSpinner();
        initQianpiSpinner();
        setDateTimeLevelSpinner();
        haszhuanche();
        // Runs last. Its result may arrive before or after the department list, and
        // initDepartmentSpinner keeps a department already copied from the order instead of
        // resetting it to the "-1" placeholder.
        updateOrder();
    }

    private void initView() {
        Log.e("gac", "initView");
        context = this;
        progreeedeptBar = (ProgressBar) findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) findViewById(R.id.progreeelocation);
        pb_shenhe = (ProgressBar) findViewById(R.id.pb_shenhe);
        et_usecarreason = (EditText) findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText) findViewById(R.id.txt_phone);
        tv_usecartime = (TextView) findViewById(R.id.txt_usecartime);
        tv_department = (TextView) findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText) findViewById(R.id.up_location);
        btn_upcarAddr = (Button) findViewById(R.id.btn_common);
        // tv_usecartime is written only by SelectTimeReceiver and setOrderData, and submit reads
        // the chosen time back from that view.
        dateSelectView = new DateSelectView(this);
        dateSelectView.delayMinutes = 0;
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
        tv_sheheyuan = (TextView) findViewById(R.id.shenhespan);
        pb_haszhuanche = (ProgressBar) findViewById(R.id.viewrefresh);
        pb_qianpi = (ProgressBar) findViewById(R.id.pb_qianpi);
        tv_qianpiyuan = (TextView) findViewById(R.id.qianpispan);
        ll_qianpi = (LinearLayout) findViewById(R.id.ll_qianpirenyuan);
        // Pre-fills the stored phone; it is replaced when a use-car person is picked or an order
        // is loaded, and submit sends whatever the field holds.
        et_phone.setText(str_phone);
        ll_shenhe = (LinearLayout) findViewById(R.id.ll_shenherenyuan);
        btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
        // Created up front because initUseCarPersonByDepartId reuses it; the other spinners build
        // their own popup once their data arrives.
        mSpinerPopWindow = new SpinerPopWindow(this);
    }

    private void initEvent() {
        // Only these views go through onClick's switch; the department, person, shenhe, qianpi and
        // unit views get their own listeners once their data is loaded.
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);
    }

    private void initData() {
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_bengbu);
        // Keys missing from "user_info_car" come back as empty strings, which is why later code
        // tests with TextUtils.isEmpty and not against null.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this, "user_info_car");
        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id", "");
        str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
        str_organId = sharedPreferences.getString("organid", "");
        str_servermodel = sharedPreferences.getString("servermodel", "");
        if (TextUtils.isEmpty(str_servermodel)) {
            str_servermodel = sharedPreferences.getString("servermodel", "");
        }
        if (TextUtils.isEmpty(str_centerOrgainId)) {
            str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
        }
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        // Starting with empty lists means the car picker always receives a list extra, even before
        // anything has been chosen.
        list_carTypeModels = new ArrayList<CarTypeModel>();
        list_selectModels = new ArrayList<CarTypeModel>();
        initIntent();
    }

    private void initIntent() {
        Intent intent = this.getIntent();
        // Both extras are optional; a missing "titlename" gives the default title and a missing
        // "sn" makes a new application.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                str_titlename = bundle.getString("titlename");
                str_sn = bundle.getString("sn");
            }
        }
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // An empty or missing title extra falls back to the applycar string resource.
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
        // Showing only the custom view hides the default title and icon, leaving the back button
        // and the title set above.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initUseCarReasonView() {
        Log.e("gac", "initUserCarReasonView");
        // One button per entry of the reasons array, each tagged with its index as text; the
        // shared tv_selected field keeps only one of them selected at a time.
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag(i + "");
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }

    /**
     * Function: 有sn时加载已有订单数据
     */
    private void updateOrder() {
        // A missing sn becomes "" so the "sn" request field is never null; a loaded order later
        // replaces it in setOrderData.
        if (!TextUtils.isEmpty(str_sn)) {
            requestOrderData(str_sn);
        } else {
            str_sn = "";
        }
    }

    /**
     * Function: 根据sn请求网络数据，为页面填充数据
     */
    private void requestOrderData(String sn) {
        // Posts the sn to UPDATE_SN_URL. On success the "model" string is parsed as JSON, its
        // "apply" member is read by Gson as an UpdateOrderBean, and the bean fills the form; on
        // failure the server's "message" is shown as a toast.
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("sn", sn);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    // The "apply" value goes to Gson through toString, so it has to be JSON text
                    // itself.
                    String apply = StringUtils.transJsonToMap(reqResultStr).get("apply").toString();
                    Log.e("gac", "applyMap:" + apply.toString());
                    Gson gson = new Gson();
                    UpdateOrderBean bean = gson.fromJson(apply.toString(), UpdateOrderBean.class);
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
     * Function: 给页面字断赋值
     */
    private void setOrderData(UpdateOrderBean bean) {
        // The server's sn replaces the extra, so a confirmed submit updates this order.
        str_sn = bean.getSn();
        String level = bean.getLevel();
        if (!TextUtils.isEmpty(level)) {

        }
        String scope = bean.getScope();
        if (!TextUtils.isEmpty(scope)) {

        }

        // Department name and id are each taken only when non-empty; a missing dept leaves the
        // current selection untouched.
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
        // The person id is copied even when it is null or empty, while the name and its view
        // change only when the name is non-empty.
        str_useCarPersionId = bean.getAddUserId();
        if (!TextUtils.isEmpty(usecarperson)) {
            str_usecarPersonName = usecarperson;
            tv_usecarPerson.setText(usecarperson);
        }

        String usepersonphone = bean.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)) {
            et_phone.setText(usepersonphone);
            str_phone = usepersonphone;
        }

        // The time goes into both the field and the view; submit reads it back from the view.
        String startusetime = bean.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)) {
            str_timeSelected = startusetime;
            tv_usecartime.setText(startusetime);
        }


        String renshu = bean.getRenshu();
        if (!TextUtils.isEmpty(renshu)) {
            et_usecarpersonNum.setText(renshu);
        }
        // The stored "days" value holds duration and unit together and is split here.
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

        // Drivers are filled before cars. setSelecCarOrCarType may set zflag to "0", which later
        // decides whether selectDriver sends a car id.
        setSelectDirver(bean);
        setSelecCarOrCarType(bean);
    }

    /**
     * Function:  设置使用车时长与时长单位
     */
    private void setTimeLongTimeLevel(UpdateOrderBean bean) {
        // Splits "days" into a number and a unit label. For days equal to "3" plus
        // strs_timeLevel[2], the suffix test picks index 2, indexOf finds the label at position 1,
        // the unit view shows strs_timeLevel[2] and the duration field gets "3".
        String days = bean.getDays();
        if (!TextUtils.isEmpty(days)) {
            String timelevel;
            if (days.endsWith(strs_timeLevel[0])) {
                timelevel = strs_timeLevel[0];
            } else if (days.endsWith(strs_timeLevel[2])) {
                timelevel = strs_timeLevel[2];
            } else {
                // No suffix match falls back to index 1; if that label is absent indexOf returns
                // -1 and the whole string becomes the duration, so "5" yields unit
                // strs_timeLevel[1] and duration "5".
                timelevel = strs_timeLevel[1];
            }
            String howlongtime = null;
            if (!TextUtils.isEmpty(timelevel)) {
                tv_timeLevel.setText(timelevel);
                str_timeLevelSelect = timelevel;
                int index = days.indexOf(timelevel);
                // indexOf finds the first place the label occurs, and everything before it becomes
                // the duration.
                howlongtime = index >= 0 ? days.substring(0, index) : days;
            }

            if (!TextUtils.isEmpty(howlongtime)) {
                et_usecarHowlong.setText(howlongtime);
            }
        }
    }

    /**
     * Function: 设置选择车与选择车型
     */
    public void setSelecCarOrCarType(UpdateOrderBean bean) {
        // Pieces are split on "|" with the escape because String.split takes a regular expression.
        List<CarTypeModel> carTypeModelList = new ArrayList<CarTypeModel>();
        String cartype = bean.getSelectcartype();
        // selectcartype holds comma-separated "id|typename|img|count" entries.
        // "7|Bus|a.png|2,9|Van|b.png|1" gives two models with counts 2 and 1; an entry with fewer
        // than four parts or a count that is not a number throws.
        if (!TextUtils.isEmpty(cartype)) {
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
            // Type data leaves zflag unchanged, "1" by default, so the grid shows types with
            // counts.
            list_selectModels = carTypeModelList;
            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, false);
            gv_carType.setAdapter(adater);
        } else {
            // Read only when no car types were stored; entries are "id|…|carno|img", and the piece
            // at index 1 is not read.
            String cars = bean.getSelectcar();
            if (!TextUtils.isEmpty(cars)) {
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
                // "0" switches the display, the summary dialog and selectDriver to individual
                // cars, and is sent as the "flag" field.
                zflag = "0";
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, true);
                gv_carType.setAdapter(adater);
            }

        }
    }

    /**
     * Function: 设置选择司机
     */
    public void setSelectDirver(UpdateOrderBean bean) {
        // selectdriver holds comma-separated "id|name|img" entries; an entry with fewer than three
        // parts throws.
        String dirverstr = bean.getSelectdriver();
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
            // list_selectIds is not set here, so the driver picker later receives whatever that
            // field already holds.
            list_selectedDriver = driverlist;
            DriverShowAdapter showAdapter = new DriverShowAdapter(this, list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        }
    }

    private void setDateTimeLevelSpinner() {
        // The spinner uses the units in array order, and index 0 is the default shown before the
        // user or a loaded order chooses one.
        final List<String> listType = new ArrayList<String>();
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
        mAdapter.refreshData(listType, 0);

        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                // Negative positions are ignored, and the picked label is shown in tv_timeLevel.
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The picked unit is stored lower-cased, while the default and a loaded unit
                    // are stored as written; the stored value is what gets appended to the
                    // duration in "days".
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });

        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(v.getWidth());
                mSpinerPopWindow.showAsDropDown(v);
            }
        });
    }

    private void selectUseCarTime() {
        // The picker is anchored to the bottom of the root layout.
        dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    private void haszhuanche() {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        // Sends the center organisation id, which may be empty; the raw "result" string is stored
        // without checking for success and stays null until the reply arrives, so a car picker
        // opened earlier gets null.
        reqParmMap.put("organid", str_centerOrgainId);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {

                if (null != resultMap) {
                    str_haszhuanche = (String) resultMap.get("result");
                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }

    private void initShenHePersonSpinner() {
        // Takes no parameters. On success the "list" inside "model" becomes ShenheyuanBean
        // objects, whose real names fill the popup; an empty list hides the whole shenhe row.
        HttpPostAsyncTask task = new HttpPostAsyncTask(this, pb_shenhe);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    Log.e("gac", "shenheyuan resultMap:" + resultMap);
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<ShenheyuanBean>> typeToken = new TypeToken<List<ShenheyuanBean>>() {
                    };
                    final List<ShenheyuanBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    Log.e("gac", "taskPOJOList: " + taskPOJOList.size());
                    // Reset before the list check, so submit sends "" for "shenheuser" until
                    // someone is picked.
                    str_sheheyuanId = "";
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        list_shenheName = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            list_shenheName.add(taskPOJOList.get(i).getRealname());
                        }
                        SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityBbCompanyActivity.this, list_shenheName);
                        mAdapter.refreshData(list_shenheName, 0);
                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToCityBbCompanyActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= list_shenheName.size()) {
                                    String value = list_shenheName.get(pos);
                                    tv_sheheyuan.setText(value.toString());
                                    // Names and beans share positions because list_shenheName was
                                    // built by walking taskPOJOList in order.
                                    str_sheheyuanId = taskPOJOList.get(pos).getId();
                                }
                            }
                        });

                        tv_sheheyuan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(v.getWidth());
                                mSpinerPopWindow.showAsDropDown(v);
                            }
                        });
                    } else {
                        ll_shenhe.setVisibility(View.GONE);
                    }
                }
            }
        });
        task.execute(Constant.CHECK_AND_QIANPI_URL, null);
    }

    private void initQianpiSpinner() {
        // Same flow as the shenhe spinner but with GET_QIANPI_URL, str_qianpiyuanId and the qianpi
        // row, which is hidden when the list is empty.
        HttpPostAsyncTask task = new HttpPostAsyncTask(this, pb_qianpi);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    Log.e("gac", "qianpiyuan resultMap:" + resultMap);
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<ShenheyuanBean>> typeToken = new TypeToken<List<ShenheyuanBean>>() {
                    };
                    final List<ShenheyuanBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    Log.e("gac", "taskPOJOList: " + taskPOJOList.size());
                    // Reset before the list check, so "qianpiuser" is sent as "" until a name is
                    // picked.
                    str_qianpiyuanId = "";
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        list_qianpiName = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            list_qianpiName.add(taskPOJOList.get(i).getRealname());
                        }
                        SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityBbCompanyActivity.this, list_shenheName);
                        mAdapter.refreshData(list_qianpiName, 0);
                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToCityBbCompanyActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= list_qianpiName.size()) {
                                    String value = list_qianpiName.get(pos);
                                    tv_qianpiyuan.setText(value.toString());
                                    // Position pos indexes both the name list and the bean list,
                                    // since the names were copied from the beans in order.
                                    str_qianpiyuanId = taskPOJOList.get(pos).getId();
                                }
                            }
                        });

                        tv_qianpiyuan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(v.getWidth());
                                mSpinerPopWindow.showAsDropDown(v);
                            }
                        });
                    } else {
                        ll_qianpi.setVisibility(View.GONE);
                    }
                }
            }
        });
        task.execute(Constant.GET_QIANPI_URL, null);
    }

    private void initDepartmentSpinner() {
        // Loads the departments from GET_USER_DEPT_LIST_URL; picking one stores its name and id
        // and immediately requests that department's people.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                    };
                    final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        final List<String> mListType = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getDeptname());
                        }

                        SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityBbCompanyActivity.this, mListType);
                        mAdapter.refreshData(mListType, 0);
                        // "-1" with an empty name marks that no department has been chosen yet.
                        // submit rejects it because the name is empty, and
                        // initUseCarPersonByDepartId skips the request for "-1". A department
                        // already loaded from the order is kept.
                        if (TextUtils.isEmpty(str_selectDepartment)) {
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                        }
                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToCityBbCompanyActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_department.setText(value.toString());
                                    // The leading "" turns a null department name into the text
                                    // "null", so the name check in submit still passes.
                                    str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                    str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                    // Loading the people of the new department clears any person
                                    // chosen before, so a department change forces a new person
                                    // pick.
                                    initUseCarPersonByDepartId(str_selectDepartmentId);
                                }
                            }
                        });

                        tv_department.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(v.getWidth());
                                mSpinerPopWindow.showAsDropDown(v);
                            }
                        });

                    } else {
                        // With no departments tv_department gets no click listener, and submit
                        // stops at the department check.
                        ActivityUtils.toast(ApplyCarToCityBbCompanyActivity.this, getString(R.string.nodept));
                    }
                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }

    private void commonUpCarAddr() {
        // Toggles one popup shared by the pick-up and drop-off buttons; it must already exist,
        // which onCreate ensures through initUpCarAddrPopupWindow.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {
            popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The popup is shown first, and the list is filled from the cache or, when the cache
            // is empty, by a request that shows its loading view inside the popup.
            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                final CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToCityBbCompanyActivity.this, list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }
        }
    }

    private void excuteCommonUpCarAddr() {
        // Loads the common addresses from COMMON_LOCATION_URL into the cache and the list view.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                    };
                    List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        list_upcarAddr = taskPOJOList;
                        final CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToCityBbCompanyActivity.this, list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);
                    } else {
                        // An empty result closes the popup and leaves the cache empty, so the next
                        // open sends the request again.
                        showCustomToast(getString(R.string.nouplocation));
                        dismissCommonUpCarAddrPopWindow();
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    private void dismissCommonUpCarAddrPopWindow() {
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    private void initUpCarAddrPopupWindow() {
        view_upcarAddr = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        // The popup fills the screen width, sizes to its content and takes focus, so it receives
        // back presses and touches first.
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7F000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        // With a background drawable set, a touch outside the popup closes it.
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);


        rl_upcarAddr.setOnClickListener(ApplyCarToCityBbCompanyActivity.this);
        // Tapping the dimmed layout around the list closes the popup.
        rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });
        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                // The row position indexes list_upcarAddr because the adapter was built from that
                // same list.
                UpLocationModel modle = list_upcarAddr.get(which);
                if (modle != null) {
                    // isDownAddr, set by onClick before the popup opened, decides which field the
                    // address goes into; either way the popup closes.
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

    private void initUseCarPersonByDepartId(String id) {
        // An empty id or the "-1" placeholder sends no request and only shows the noperson toast.
        if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("deptid", "" + id);
            HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac", "Use car person info resultMap:" + resultMap);
                    final List<String> mListType = new ArrayList<String>();

                    // The adapter is built before the result check, with an empty list that is
                    // filled only on success.
                    final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityBbCompanyActivity.this, mListType);

                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                        return;
                    }
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                    };
                    final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getRealname());
                        }
                        mAdapter.refreshData(mListType, 0);
                        // Clears the previous person: id becomes "-1", name and phone become "",
                        // the view shows the hint, and submit refuses an empty name until a new
                        // pick.
                        str_useCarPersionId = "-1";
                        str_usecarPersonName = "";
                        str_phone = "";
                        tv_usecarPerson.setText("");
                        tv_usecarPerson.setHint(R.string.selectusecarperson);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_usecarPerson.setText(value.toString());

                                    // A pick copies name, id and phone from the same position and
                                    // puts the phone into et_phone, where the user can still edit
                                    // it.
                                    str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                    str_useCarPersionId = taskPOJOList.get(pos).getId();
                                    str_phone = taskPOJOList.get(pos).getPhone();
                                    et_phone.setText(str_phone);
                                }
                            }
                        });

                        tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(v.getWidth());
                                mSpinerPopWindow.showAsDropDown(v);
                            }
                        });
                    } else {
                        // With nobody in the department the shared popup gets the empty adapter,
                        // so it shows no names.
                        mSpinerPopWindow.setAdatper(mAdapter);
                        tv_usecarPerson.setText("");
                        ActivityUtils.toast(ApplyCarToCityBbCompanyActivity.this, getString(R.string.noperson));
                    }
                }
            });
            task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
        } else {
            ActivityUtils.toast(this, getString(R.string.noperson));
        }
    }

    private void findLocatoin() {
        // A new location helper is made on each tap, and the background loop polls its getCity.
        bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // 轮询直到定位服务返回城市
                String location = null;
                // Polls every 500 ms; the loop ends only when getCity returns a non-null value or
                // the activity is finishing, in which case the "error" text ends it.
                while (true) {
                    if (location != null) {
                        break;
                    }
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (isFinishing()) {
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }

                }
                // Written from the background thread; submit reads the pick-up field again anyway.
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
                // A finishing activity gets no toast or text update, but the progress bar is still
                // hidden first.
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
        // The thread pool lets this polling loop run next to tasks started with execute(), which
        // share one serial executor.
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
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        super.onDestroy();
        unregisterReceiver();
    }

    private void selectDriver() {

        // A car id goes to the driver picker only when individual cars are selected (zflag "0"),
        // exactly one car is chosen and its iszhuanche is "1"; otherwise carids is "".
        String carids = "";
        if (!TextUtils.isEmpty(zflag) && "0".equals(zflag)) {
            if (list_selectModels != null && list_selectModels.size() == 1) {
                String iszhuanche = list_selectModels.get(0).getIszhuanche();
                if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                    carids = list_selectModels.get(0).getId();
                }
            }
        }

        Intent intent = new Intent(ApplyCarToCityBbCompanyActivity.this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        // Request code 1 is the one onActivityResult checks for drivers.
        startActivityForResult(intent, 1);
    }

    private void selectCarType() {
        // With a center organisation the pager picker opens with carSelect 1, both organisation
        // ids and the zhuanche result; without one the self picker opens with carSelect 0. Both
        // get the current lists so they can show the earlier choice.
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            Intent selectCarTypeIntent = new Intent(ApplyCarToCityBbCompanyActivity.this, MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 1);
            selectCarTypeIntent.putExtra("orgId", str_organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);
            bundle.putString("organid", str_centerOrgainId);
            bundle.putString("haszhuanche", str_haszhuanche);
            String applycartypenameid = "";
            // carsignid is always sent as "".
            bundle.putString("carsignid", applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        } else {
            Intent selectCarTypeIntent = new Intent(ApplyCarToCityBbCompanyActivity.this, MySelectCarSelfActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);

            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result is applied without checking resultCode; the returned driver list and
        // ids replace the old ones and refill the grid.
        if (requestCode == 1 && data != null) {
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(this, list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // zflag takes the picker's "flag" extra and may become null; anything other than
                // "1" then shows individual cars.
                zflag = bundle.getString("flag");
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(str_centerOrgainId)) {
                    // Only the pager picker can return types with counts; the self-picker branch
                    // always shows individual cars.
                    if (!TextUtils.isEmpty(zflag) && "1".equals(zflag)) {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, false);
                        gv_carType.setAdapter(adater);
                    } else {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, true);
                        gv_carType.setAdapter(adater);
                    }
                } else {
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, true);
                    gv_carType.setAdapter(adater);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_usecartime:
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon:
                findLocatoin();
                break;
            case R.id.btn_common:
                // Both address buttons open the same popup; isDownAddr is set first so a picked
                // row goes into the right field.
                isDownAddr = false;
                commonUpCarAddr();
                break;
            case R.id.btn_common_down:
                isDownAddr = true;
                commonUpCarAddr();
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

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only this action reaches the receiver, and onReceive checks it again.
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        // The two-argument call resolves to Context.registerReceiver, not to this no-argument
        // helper.
        registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(timeReceiver);
    }

    private class SelectTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "date" extra goes straight into the view, which is what submit reads; a missing
            // extra clears it.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac", "str_timeSelected:" + str_timeSelected);
                Log.e("gac", "flag:" + flag);
                tv_usecartime.setText(str_timeSelected);
            }
        }
    }

    /**
     * 校验输入，通过后弹出订单确认对话框
     */
    private void submit() {
        // Each value is read back from its view, so edits made after a pick or an order load are
        // what get sent.
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        // Driver ids are joined with "|", e.g. ids a and b give "a|b"; no drivers gives "".
        String driverstr = listToString(list_selectedDriver);
        String cartypestr;
        // With a center organisation, type 7 count 2 and type 9 count 1 encode as "7|2,9|1";
        // without one, the ids alone give "7|9". An empty selection gives "", which fails the car
        // check below.
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            cartypestr = carTypeListToString2(list_selectModels);
        } else {
            cartypestr = carTypeListToString(list_selectModels);
        }

        // This local boolean shadows the field of the same name inside submit only; submitDialog
        // still reads the String field for "flag".
        boolean zflag = iszhuanche(list_selectModels);


        // Department and person are checked first and return early; the "-1" placeholder fails
        // here because its name is empty.
        if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
            showCustomToast(getString(R.string.deptnotnull));
            return;
        }
        if (TextUtils.isEmpty(str_usecarPersonName)) {
            showCustomToast(getString(R.string.deptpersonnotnull));
            return;
        }


        // Then phone, time, duration, pick-up place, reason and cars are checked in this order,
        // with one toast for the first empty one; drop-off place, remark and head count may stay
        // empty.
        if (TextUtils.isEmpty(str_phone)) {
            showCustomToast(getString(R.string.usephonenotnull));
        } else if (TextUtils.isEmpty(str_timeSelected)) {
            showCustomToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(shichang)) {
            showCustomToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(str_location)) {
            showCustomToast(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showCustomToast(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(cartypestr)) {
            showCustomToast(getString(R.string.carnull));
        } else {
            // An empty head count is sent as "0".
            if (TextUtils.isEmpty(renshu.trim().toString())) {
                renshu = "0";
            }
            // If any selected car has iszhuanche "1", at least one driver is needed before the
            // dialog opens.
            if (zflag && TextUtils.isEmpty(driverstr)) {
                showCustomToast(getString(R.string.selectzhuanchedriver));
            } else {
                submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr, renshu);
            }
        }
    }

    private void submitDialog(final String deptidSelect, final String deptnameSelect, final String personidSelect, final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect, final String shichang, final String dateDanweiSelect, final String uplocationInput, final String downlocation, final String reason, final String beizhu, final String cartypestr, final String driverstr, final String renshu) {
        // The "mCurrentTab" value from the "currentposition" preferences is sent as "index", or ""
        // when missing.
        SharedPreferences currentsp = getSharedPreferences("currentposition", MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: " + mCurrentTab);
        View carSelectView = View.inflate(this, R.layout.car_easy_driver_applycar_hs_rent_dialog_show, null);
        final Dialog carDialog = ActivityUtils.showDialogByView(this, carSelectView, getString(R.string.orderdetails), 1.0F, 0.5F);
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
        TextView shenhe_dialog = (TextView) carSelectView.findViewById(R.id.tv_shenhedialog);
        TextView qianpi_dialog = (TextView) carSelectView.findViewById(R.id.tv_qianpidialog);
        LinearLayout ll_shenhedialog = (LinearLayout) carSelectView.findViewById(R.id.ll_shenhedialog);
        LinearLayout ll_qianpidialog = (LinearLayout) carSelectView.findViewById(R.id.ll_qianpidialog);

        // The qianpi and shenhe rows show the names currently in their views and are hidden when
        // nothing was picked.
        if (TextUtils.isEmpty(tv_qianpiyuan.getText().toString())) {
            ll_qianpidialog.setVisibility(View.GONE);
        } else {
            qianpi_dialog.setText(tv_qianpiyuan.getText().toString());
        }
        if (TextUtils.isEmpty(tv_sheheyuan.getText().toString())) {
            ll_shenhedialog.setVisibility(View.GONE);
        } else {
            shenhe_dialog.setText(tv_sheheyuan.getText().toString());
        }
        if (TextUtils.isEmpty(tv_sheheyuan.getText().toString())) {
            shenhe_dialog.setText(getString(R.string.nosheheyuan));
        } else {
            shenhe_dialog.setText(tv_sheheyuan.getText().toString());
        }
        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);

        String cartypenamestr = "";
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            // With a center organisation and type mode each entry reads "typename:count", e.g.
            // "Bus:2,Van:1"; otherwise plate numbers are joined with commas.
            if ("1".equals(zflag)) {
                if (list_selectModels != null) {
                    for (int i = 0; i < list_selectModels.size(); i++) {
                        if (i == list_selectModels.size() - 1) {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount();
                        } else {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount() + ",";
                        }
                    }

                }
                userselectcar_dialog.setText(cartypenamestr);
            } else {
                if (list_selectModels != null) {
                    for (int i = 0; i < list_selectModels.size(); i++) {
                        if (i == list_selectModels.size() - 1) {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno();
                        } else {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }
        } else {
            if (list_selectModels != null) {
                for (int i = 0; i < list_selectModels.size(); i++) {
                    if (i == list_selectModels.size() - 1) {
                        cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno();
                    } else {
                        cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno() + ",";
                    }
                }
            }
            userselectcar_dialog.setText(cartypenamestr);
        }

        userselectcar_dialog.setText(cartypenamestr);
        String drivernamestr = "";
        if (list_selectedDriver != null) {
            // Driver names are joined with commas for the summary, while the request sends their
            // ids joined with "|".
            for (int i = 0; i < list_selectedDriver.size(); i++) {
                if (i == list_selectedDriver.size() - 1) {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request, so a failure leaves the form open for
                // another try.
                carDialog.dismiss();
                // The request carries eighteen fields; the department id and name passed in appear
                // only in the summary, not in the map.
                Map<String, String> reqParmMap = new HashMap<String, String>();
                reqParmMap.put("sn", str_sn);
                reqParmMap.put("organid", str_centerOrgainId);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                // Duration and unit are joined, e.g. "3" plus the chosen unit;
                // setTimeLongTimeLevel splits such a value when an order is loaded.
                reqParmMap.put("days", shichang + dateDanweiSelect);
                reqParmMap.put("reason", reason);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("shenheuser", str_sheheyuanId);
                reqParmMap.put("qianpiuser", str_qianpiyuanId);
                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                // This is the String field zflag, "1" for types or "0" or the picker's value for
                // cars, not the boolean local in submit.
                reqParmMap.put("flag", zflag);
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu", beizhu);
                reqParmMap.put("index", mCurrentTab);
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCityBbCompanyActivity.this, null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // "success" shows the server's message and closes the screen, "fail" shows
                        // a fixed failure text, and any other result or a null map shows nothing.
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarToCityBbCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("fail".equals(result)) {
                                ActivityUtils.toast(ApplyCarToCityBbCompanyActivity.this, getString(R.string.submitfailed));
                            }
                        }
                    }
                });
                commAsyncTask.execute(Constant.APPLY_BENGBU_CAR_URL, reqParmMap);
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog; every entered value stays in the form.
                carDialog.dismiss();
            }
        });
    }

    private class UseCarReasonButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The reason buttons act as a single choice: the previous button is enabled again and
            // the clicked one disabled, so it cannot be clicked twice.
            TextView tv = (TextView) v;
            if (tv_selected == null) {
                tv_selected = tv;
            } else {
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            // The reason text is copied into the editable reason field, replacing anything typed
            // there.
            et_usecarreason.setText(reason);
        }

    }

    private String listToString(List<DriverModel> selectIds) {
        // Joins driver ids with "|": drivers a, b and c give "a|b|c"; a null or empty list gives
        // "".
        String str = "";
        if (selectIds == null || selectIds.size() == 0) {

        } else {
            for (int i = 0; i < selectIds.size(); i++) {
                if (i == selectIds.size() - 1) {
                    str = str + selectIds.get(i).getId();
                } else {
                    str = str + selectIds.get(i).getId() + "|";
                }
            }
        }
        return str;
    }

    private String carTypeListToString(List<CarTypeModel> models) {
        // Joins car ids with "|" when there is no center organisation, e.g. ids 7 and 9 give
        // "7|9"; a null or empty list gives "".
        String str = "";
        if (models == null || models.size() == 0) {

        } else {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str = str + models.get(i).getId();
                } else {
                    str = str + models.get(i).getId() + "|";
                }
            }
        }
        return str;
    }

    private String carTypeListToString2(List<CarTypeModel> models) {
        // Writes "id|count" pairs joined by commas, e.g. "7|2,9|1". An order loaded in
        // setSelecCarOrCarType stores four-part "id|typename|img|count" entries instead.
        String str = "";
        if (models == null || models.size() == 0) {

        } else {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str = str + models.get(i).getId() + "|" + models.get(i).getSelectedCount();
                } else {
                    str = str + models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
                }
            }
        }
        return str;
    }

    /**
     * Function: 判断所选车辆中是否含有专车
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        // True as soon as one model has iszhuanche "1"; a null or empty list, or no match, gives
        // false.
        boolean flag = false;
        String iszhuanche;
        if (listItems == null || listItems.size() == 0) {

        } else {
            for (CarTypeModel m : listItems) {
                iszhuanche = m.getIszhuanche();
                if ("1".equals(iszhuanche)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
