/*
 * Builds and submits a vehicle application to a rental organization: department, user, phone,
 * start time, duration and unit, pickup and drop-off places, reason, notes, chosen cars or car
 * types, and drivers. onCreate first reads preferences and intent extras, then builds the views
 * and starts async requests for the department list, for whether the driver row is shown and, when
 * an order number came in, for an existing order whose fields prefill the form. Choices come back
 * through popup spinners, a shared address popup, two child activities handled in
 * onActivityResult, and a broadcast that carries the picked date. The chosen values live in the
 * str_ fields and in list_selectModels and list_selectedDriver, which submit reads. submit checks
 * the fields in a fixed order and opens a confirmation dialog, and only that dialog's confirm
 * button posts the application; a success result closes the screen.
 */
package com.obvoto.careasy.activity.applycar;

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
import com.obvoto.careasy.view.AlawaysMarqueeTextView;
import com.obvoto.careasy.view.DateSelectView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.SpinerPopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick switch handles every form button that initEvent registers with this activity; the
 * popups and spinners use their own anonymous listeners instead.
 */
public class ApplyCarToOtherCityCompanyActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = ApplyCarToOtherCityCompanyActivity.class.getName();
    /**
     * Holds the reason button that is currently disabled as the visible mark of the chosen reason,
     * so the next pick can re-enable it; null until the first reason click.
     */
    private TextView tv_usecartime, tv_selected, tv_department, tv_usecarPerson, tv_timeLevel;
    private EditText et_phone, et_usecarpersonNum, et_usecarHowlong, et_upcarAddr, et_usecarreason, et_usecarBeizhu;
    private Button btn_upcarAddr, btn_submit, btn_downcarAddr;
    private RelativeLayout rl_upcarAddr, rl_selectCarType, rl_selectDriver;
    private AutoCompleteTextView actv_downcarAddr;
    private ListView lv_upcarAddr;
    private LinearLayout ll_upcarAddrLoading, ll_user_car_reasonLayout, ll_findLocation;
    private ProgressBar progreeelocationBar, progreeepersonBar, pb_haszhuanche;
    private ProgressBar progreeedeptBar;
    private DateSelectView dateSelectView;
    private NoScrollGridView gv_carType, gv_driver;
    private SelectTimeReceiver timeReceiver;
    private View view_upcarAddr;
    private PopupWindow popupWindow_upcarAddr;
    private BDLoacationsingle bdLoacationsingle;
    private String[] strs_usecarreason, strs_timeLevel;
    /**
     * These hold the form's current choices. submit rereads phone, time and pickup place from the
     * views and uses department, user name and id, and time unit from these fields as they stand.
     */
    private String str_phone, str_usecarPersonName, str_timeSelected, str_organName, str_location, str_userId, str_selectDepartment, str_timeLevelSelect, str_serverModel, str_haszhuanche, str_sn;
    /**
     * Filled from preferences with "" as the default, so the equals calls in carUseTimeLimit and
     * isShowDriver get a non-null receiver.
     */
    public String str_areaid;
    private String str_useCarPersionId;
    private String str_organId;
    private boolean flag = false;
    /**
     * list_selectModels is the current car or car-type selection that submit encodes; both lists
     * travel to the car-type picker as Serializable and are replaced by what it returns. The zflag
     * field below decides whether these entries are read as types with counts ("1") or as single
     * cars ("0"); it is sent as "flag" and chooses the dialog's car text.
     */
    private List<CarTypeModel> list_carTypeModels, list_selectModels;
    /**
     * Cache of common addresses; commonUpCarAddr only requests them while this list is empty, and
     * a non-empty response replaces it.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
    //0代表单台车，1代表多台车
    private String zflag = "1";
    /**
     * Drivers chosen in the driver picker or read from a loaded order; submit joins their ids with
     * "|" and the dialog lists their names.
     */
    private List<DriverModel> list_selectedDriver = new ArrayList<>();
    /**
     * Tells the shared address popup which field a picked address goes into; onClick sets it just
     * before opening the popup.
     */
    private boolean isDownAddr = false;
    /**
     * Driver ids returned by the driver picker and handed back to it on the next open; null until
     * the first driver result arrives.
     */
    private List<String> list_selectIds;
    /**
     * Request code of the car-type picker; the driver picker uses request code 1, and
     * onActivityResult tells the two apart by these values.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private String str_centerOrgainId, str_rentcompany_organId, str_selectDepartmentId;
    /**
     * Used only for the user spinner, which initUseCarPersonByDepartId refills on each department
     * change; the department and time-unit spinners create their own local popups with the same
     * name.
     */
    SpinerPopWindow mSpinerPopWindow;

    /**
     * The call order matters: initData must run first because initView passes str_areaid to
     * carUseTimeLimit and initTitle reads str_organName. The three network calls return later, so
     * an order loaded by updateOrder overwrites defaults such as the time unit set by
     * setDateTimeLevelSpinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_applycar_other_rent);
        initData();
        initView();
        initTitle();
        initEvent();
        registerReceiver();
        Log.e(TAG, "其它租赁");
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();
        haszhuanche();
        updateOrder();
    }

    /**
     * The title is the apply-car string followed by the organization name between the two bracket
     * strings, so it depends on initData having read the organname extra.
     */
    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_test);
        AlawaysMarqueeTextView tv_title = (AlawaysMarqueeTextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.applycar) + getString(R.string.zuozhongkuo) + str_organName + getString(R.string.youzhongkuo));
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Binds the form views; the date picker has to be created before carUseTimeLimit, which writes
     * its delayMinutes.
     */
    private void initView() {
        Log.e("gac", "initView");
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
        dateSelectView = new DateSelectView(ApplyCarToOtherCityCompanyActivity.this);
        carUseTimeLimit(str_areaid);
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
        pb_haszhuanche = (ProgressBar) findViewById(R.id.viewrefresh);
        btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
        // One user popup is made here and reused; each department change gives it a new adapter
        // and item listener.
        mSpinerPopWindow = new SpinerPopWindow(this);
    }

    /**
     * The stored phone is put in the field's tag, not its text, so the visible phone stays empty
     * until an order or a user pick fills it.
     */
    private void initEvent() {
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);
        if (!TextUtils.isEmpty(str_phone)) {
            et_phone.setTag(str_phone);
        }
    }

    /**
     * Sets how many minutes the date picker delays: 30 for one particular area id and 0 for every
     * other area, including an empty id.
     */
    private void carUseTimeLimit(String areaid) {
        if(areaid.equals("0100102103")){
            dateSelectView.delayMinutes = 30 ;
        }else {
            dateSelectView.delayMinutes = 0 ;
        }
    }

    /**
     * Preference values are read first and the intent extras then override them. When extras
     * exist, user id and center organization id are taken from the bundle; service model and
     * center organization id fall back to preferences when empty, but user id has no such
     * fallback.
     */
    private void initData() {
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_zulin);
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(ApplyCarToOtherCityCompanyActivity.this, "user_info_car");
        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id", "");
        str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
        str_organId = sharedPreferences.getString("organid", "");
        str_areaid = sharedPreferences.getString("areaid", "");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                str_userId = bundle.getString("userid");
                str_rentcompany_organId = bundle.getString("rentorganid");
                str_organName = bundle.getString("organname");
                str_serverModel = bundle.getString("servermodel");
                str_centerOrgainId = bundle.getString("centerOrganid");
                str_sn = bundle.getString("sn");
                if (TextUtils.isEmpty(str_serverModel)) {
                    str_serverModel = sharedPreferences.getString("servermodel", "");
                }
                if (TextUtils.isEmpty(str_centerOrgainId)) {
                    str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
                }
                Log.e("gac", "organName:" + str_organName + " userId:" + str_userId + " organid:" + str_rentcompany_organId);
            }
        }
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        list_carTypeModels = new ArrayList<CarTypeModel>();
        list_selectModels = new ArrayList<CarTypeModel>();
    }

    /**
     * A non-empty order number means an existing order is being edited and is fetched to prefill
     * the form; otherwise it is set to "" so the submit request carries an empty sn and creates a
     * new application.
     */
    private void updateOrder() {
        if (!TextUtils.isEmpty(str_sn)) {
            requestOrderData(str_sn);
        } else {
            str_sn = "";
        }
    }

    /**
     * Posts the order number to the update URL; on success the response's model JSON is turned
     * into a map and its "apply" entry is parsed by Gson into an UpdateOrderBean for setOrderData,
     * and on failure the server's message is shown.
     */
    private void requestOrderData(String sn) {
        Map<String, String> reqParmMap = new HashMap<>();
        reqParmMap.put("sn", sn);
        //执行AsyncTask
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToOtherCityCompanyActivity.this, null);
        commAsyncTask.setShowDialog(0);
        //实现接口回调
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // Any result other than "success" is treated as a failure and its "message" is
                // shown as a toast.
                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(ApplyCarToOtherCityCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    // The "apply" entry is turned back into a string so Gson can map it onto the
                    // bean's fields.
                    String apply = StringUtils.transJsonToMap(reqResultStr).get("apply").toString();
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
     * Each non-empty value from the order goes both into its view and into the backing field that
     * submit checks, so a prefilled form passes validation without extra picks; empty values leave
     * the defaults. The order's own sn replaces str_sn so a later submit updates that order.
     */
    private void setOrderData(UpdateOrderBean bean) {
        str_sn = bean.getSn();
        if (!TextUtils.isEmpty(bean.getLevel())) {
        }
        if (!TextUtils.isEmpty(bean.getScope())) {
        }
        //用车部门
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
//        用车人
        String usecarperson = bean.getUseperson();
        // The user id is copied even when the user name is empty, so a missing id in the order
        // replaces any earlier id with null.
        str_useCarPersionId = bean.getAddUserId();
        if (!TextUtils.isEmpty(usecarperson)) {
            str_usecarPersonName = usecarperson;
            tv_usecarPerson.setText(usecarperson);
        }
//        联系电话
        String usepersonphone = bean.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)) {
            et_phone.setText(usepersonphone);
            str_phone = usepersonphone;
        }
//        用车时间
        String startusetime = bean.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)) {
            str_timeSelected = startusetime;
            tv_usecartime.setText(startusetime);
        }
//        用车人数
        String renshu = bean.getRenshu();
        if (!TextUtils.isEmpty(renshu)) {
            et_usecarpersonNum.setText(renshu);
        }
        //        用车时长和时长单位
        setTimeLongTimeLevel(bean);
        //        上车地点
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
        // Drivers are restored before cars; each of the two calls parses its own comma-separated
        // field.
        setSelectDirver(bean);
        setSelecCarOrCarType(bean);
    }

    /**
     * Rebuilds the car grid from the order. selectcartype holds comma-separated
     * "id|typename|img|count" entries, e.g. "12|Sedan|a.png|2,15|Van|b.png|1" gives two type
     * models with counts 2 and 1 and keeps zflag "1"; without it, selectcar holds "id|carno|img"
     * entries, each counted as 1, and zflag becomes "0".
     */
    public void setSelecCarOrCarType(UpdateOrderBean bean) {
        List<CarTypeModel> carTypeModelList = new ArrayList<>();
        String cartype = bean.getSelectcartype();
        if (!TextUtils.isEmpty(cartype)) {
            String[] cartypeArray = cartype.split(",");
            for (int i = 0; i < cartypeArray.length; i++) {
                // The bar is escaped because split takes a regex in which a bare "|" would match
                // the empty string; each entry needs at least four parts and a numeric fourth,
                // otherwise indexing or parseInt throws.
                String[] cartypeParams = cartypeArray[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(cartypeParams[0]);
                model.setTypename(cartypeParams[1]);
                model.setImg(cartypeParams[2]);
                model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
                carTypeModelList.add(model);
            }
            // The parsed list replaces the selection outright, so whatever was picked before the
            // order arrived is dropped.
            list_selectModels = carTypeModelList;
            //这里需要区分，因为是车型，
            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToOtherCityCompanyActivity.this, list_selectModels, false);
            gv_carType.setAdapter(adater);
        } else {
            String cars = bean.getSelectcar();
            if (!TextUtils.isEmpty(cars)) {
                String[] cartypeArray = cars.split(",");
                for (int i = 0; i < cartypeArray.length; i++) {
                    String[] cartypeParams = cartypeArray[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(cartypeParams[0]);
                    model.setCarno(cartypeParams[1]);
                    model.setImg(cartypeParams[2]);
                    // Single cars carry no count in the string, so each counts as one, which keeps
                    // carTypeListToString2 producing "id|1" for them.
                    model.setSelectedCount(1);
                    carTypeModelList.add(model);
                }
                list_selectModels = carTypeModelList;
                // Marks the selection as single cars so the submitted flag and the dialog's
                // plate-number text match.
                zflag = "0";
                //这里需要区分，因为是车辆
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToOtherCityCompanyActivity.this, list_selectModels, true);
                gv_carType.setAdapter(adater);
            }
        }
    }

    /**
     * Splits the stored duration back into number and unit, the reverse of submit's shichang +
     * unit. For example, "3" followed by strs_timeLevel[0] matches unit 0, indexOf finds the unit
     * at position 1, and "3" goes into the duration field while the unit label and
     * str_timeLevelSelect get unit 0.
     */
    private void setTimeLongTimeLevel(UpdateOrderBean bean) {
        String days = bean.getDays();
        if (!TextUtils.isEmpty(days)) {
            //判断时长单位
            String timelevel;
            // Units 0 and 2 are tested by suffix; any other ending falls to unit 1 without a
            // check, so a value lacking every unit still shows unit 1.
            if (days.endsWith(strs_timeLevel[0])) {
                timelevel = strs_timeLevel[0];
            } else if (days.endsWith(strs_timeLevel[2])) {
                timelevel = strs_timeLevel[2];
            } else {
                timelevel = strs_timeLevel[1];
            }
            String howlongtime = null;
            // If the chosen unit is not in the string, indexOf returns -1 and the whole string is
            // used as the duration.
            if (!TextUtils.isEmpty(timelevel)) {
                tv_timeLevel.setText(timelevel);
                str_timeLevelSelect = timelevel;
                //获取单位的所在位置
                int index = days.indexOf(timelevel);
                //获取时长
                howlongtime = index >= 0 ? days.substring(0, index) : days;
            }
            if (!TextUtils.isEmpty(howlongtime)) {
                et_usecarHowlong.setText(howlongtime);
            }
        }
    }

    /**
     * Parses comma-separated "id|name|img" entries into drivers and shows them in the driver grid;
     * list_selectIds is left unchanged here.
     */
    public void setSelectDirver(UpdateOrderBean bean) {
        String dirverstr = bean.getSelectdriver();
        if (!TextUtils.isEmpty(dirverstr)) {
            String[] driverarray = dirverstr.split(",");
            List<DriverModel> driverlist = new ArrayList<DriverModel>();
            for (int i = 0; i < driverarray.length; i++) {
                // Each entry needs at least three parts after the split, or the index 2 access
                // throws.
                String[] driverparams = driverarray[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(driverparams[0]);
                model.setName(driverparams[1]);
                model.setImg(driverparams[2]);
                driverlist.add(model);
            }
            list_selectedDriver = driverlist;
            DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToOtherCityCompanyActivity.this, list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        }
    }

    //初始化用车原因
    private void initUseCarReasonView() {
        // Adds one button per reason in the array, in array order, into the reason layout; a click
        // copies the button text into the reason field, which stays editable afterwards.
        Log.e("gac", "initUserCarReasonView");
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(ApplyCarToOtherCityCompanyActivity.this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            // The tag holds the reason's position as a string; the click listener reads only the
            // button text.
            tv.setTag((i) + "");
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }

    /*
        下拉选择时长单位
     */
    private void setDateTimeLevelSpinner() {
        // Fills a drop-down with the time units and preselects the first, so a duration entered
        // without touching the spinner is still sent with unit 0.
        final List<String> listType = new ArrayList<String>();
        for(int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
        // Position 0 is passed as the initially selected row of the adapter.
        mAdapter.refreshData(listType, 0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // A picked unit is stored lowercased while the label shows it as is; the
                    // default and the prefilled unit are stored without lowercasing.
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });
        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    /*
        选择用车时间
     */
    private void selectUseCarTime() {
        // Only opens the picker at the bottom of the root view; the chosen date arrives later
        // through SelectTimeReceiver, not as a return value.
        dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /*
    根据不同的域，判断是否显示驾驶员
     */
    private void haszhuanche() {
        // Asks the server about the rental organization and keeps its raw "result" in
        // str_haszhuanche, which decides the driver row here and in the dialog and is also passed
        // to the car-type picker.
        Map<String, String> reqParmMap = new HashMap<>();
        reqParmMap.put("organid", str_rentcompany_organId);
        //执行AsyncTask
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToOtherCityCompanyActivity.this, pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        //实现接口回调
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (resultMap != null) {
                    // Stored before isShowDriver runs, because that method reads this field for
                    // the listed areas.
                    str_haszhuanche = (String) resultMap.get("result");
                    if (isShowDriver()) {
                        rl_selectDriver.setVisibility(View.VISIBLE);
                    } else {
                        rl_selectDriver.setVisibility(View.GONE);
                    }
                }
            }
        });//执行
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }

    /**
     * Returns false whenever the service model is one of the five listed codes. Otherwise, for the
     * four listed area ids it returns true only when the server answered "success", and for any
     * other area it returns true; an empty service model counts as not listed. For example, model
     * "2" with an unlisted area gives true, and model "5" gives false in every area.
     */
    private boolean isShowDriver() {
        boolean flag = false;
        // && binds tighter than ||, so the condition reads: model empty, or model different from
        // all five codes.
        if (TextUtils.isEmpty(str_serverModel) || !"4".equals(str_serverModel) && !"5".equals(str_serverModel) && !"9".equals(str_serverModel) && !"8".equals(str_serverModel) && !"11".equals(str_serverModel)) {
            if (str_areaid.equals("0100102112104") || str_areaid.equals("0100102112100") || str_areaid.equals("0100102109103") || str_areaid.equals("0100102103")) {
                if ("success".equals(str_haszhuanche)) {
                    flag = true;
                } else {
                    flag = false;
                }
            } else {
                flag = true;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 加载部门信息
     */
    private void initDepartmentSpinner() {
        // Posts with no parameters for the user's departments and turns them into a drop-down on
        // the department label; picking one loads that department's users.
        Log.e("gac", "初始化部门信息");
        HttpPostAsyncTask task = new HttpPostAsyncTask(ApplyCarToOtherCityCompanyActivity.this, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(ApplyCarToOtherCityCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    Log.e("gac", "gacgacresultMap:" + resultMap);
                    String reqResultStr = resultMap.get("model").toString();
                    // The list entry of the model map is turned back into a JSON string so
                    // convertMapToList can map it to SpinnerModel objects with the TypeToken's
                    // element type.
                    final String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                    };
                    final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        ActivityUtils.toast(ApplyCarToOtherCityCompanyActivity.this, getString(R.string.nodept));
                    } else {
                        // Names are taken in server order, so a position in the popup is also a
                        // valid index into taskPOJOList for the id.
                        final List<String> mListType = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getDeptname());
                        }
                        SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToOtherCityCompanyActivity.this, mListType);
                        mAdapter.refreshData(mListType, 0);
                        // The placeholder id "-1" and the empty name make submit reject the form
                        // until a department is actually picked, because submit checks the name
                        // for emptiness. A department already loaded from the order is kept.
                        if (TextUtils.isEmpty(str_selectDepartment)) {
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                        }
                        // The popup and its listener are only attached when the list is non-empty,
                        // so with no departments the label does nothing on tap and submit keeps
                        // rejecting the form.
                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToOtherCityCompanyActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_department.setText(value.toString());
                                    str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                    str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                    // A new department reloads the user list, which clears the
                                    // previously chosen user so a user from another department
                                    // cannot be submitted.
                                    initUseCarPersonByDepartId(str_selectDepartmentId);
                                }
                            }
                        });
                        // The click listener is set only after the list has loaded, so taps before
                        // that have no effect.
                        tv_department.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(tv_department.getWidth());
                                mSpinerPopWindow.showAsDropDown(tv_department);
                            }
                        });
                    }
                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }

    /*
        打开上车地点
     */
    private void commonUpCarAddr() {
        // Toggles the shared address popup. Opening relies on initUpCarAddrPopupWindow having run
        // in onCreate, and whether a pick fills pickup or drop-off depends on isDownAddr, set by
        // the button that opened it.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {
            popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            //如果没有数据，请求接口
            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                // The cached list is shown again without a request; a new adapter is built on each
                // open.
                CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToOtherCityCompanyActivity.this, list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }
        }
    }

    /**
     * Loads the common addresses into the popup's list, showing the popup's own loading layout
     * while the request runs.
     */
    private void excuteCommonUpCarAddr() {
        //执行AsyncTask
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToOtherCityCompanyActivity.this, ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        //实现接口回调
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // On any non-success result the server message is shown and the popup stays open
                // with its previous content.
                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(ApplyCarToOtherCityCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                    };
                    List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // An empty answer closes the popup and shows a notice, and the cache stays
                    // empty, so the next open requests again.
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        dismissCommonUpCarAddrPopWindow();
                        showCustomToast(getString(R.string.nouplocation));
                    } else {
                        // The cache is replaced before the adapter is built, because the item
                        // click handler reads from list_upcarAddr by position.
                        list_upcarAddr = taskPOJOList;
                        CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToOtherCityCompanyActivity.this, list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);
                    }
                }
            }
        });//执行
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    /**
     * Closes the address popup only when it exists and is showing, so it is safe to call from the
     * request callback at any time.
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    /**
     * Builds the address popup once, matching the screen width and wrapping its content.
     */
    private void initUpCarAddrPopupWindow() {
        view_upcarAddr = LayoutInflater.from(ApplyCarToOtherCityCompanyActivity.this).inflate(
                R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // Half-transparent black background; PopupWindow needs a background drawable for outside
        // touches to close it.
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        // A view keeps a single click listener, so the anonymous one set next replaces this one
        // and a tap on the outer layout only closes the popup.
        rl_upcarAddr.setOnClickListener(this);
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
            public void onItemClick(AdapterView<?> parent, View view, int which,
                                    long id) {
                // The position indexes list_upcarAddr directly because the adapter was built from
                // that same list.
                UpLocationModel modle = list_upcarAddr.get(which);
                if (modle != null) {
                    // The same list serves both fields; isDownAddr picks the target, and the popup
                    // closes after either choice.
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
        // An empty id or the "-1" placeholder means no department is chosen, so a notice is shown
        // and nothing is requested.
        if (TextUtils.isEmpty(id) || "-1".equals(id)) {
            ActivityUtils.toast(ApplyCarToOtherCityCompanyActivity.this, getString(R.string.noperson));
        } else {
            Map<String, String> reqParmMap = new HashMap<>();
            // Concatenating with "" turns the id into a string, so a null id would be sent as
            // "null".
            reqParmMap.put("deptid", id + "");
            HttpPostAsyncTask task = new HttpPostAsyncTask(ApplyCarToOtherCityCompanyActivity.this, progreeepersonBar);
            task.setShowDialog(1);
            //实现接口回调
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac", "Use car person info resultMap:" + resultMap);
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(ApplyCarToOtherCityCompanyActivity.this, resultMap.get("message").toString());
                    } else {
                        final List<String> mListType = new ArrayList<String>();
                        SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToOtherCityCompanyActivity.this, mListType);
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        // The users come back as SpinnerModel items; the real name is listed, and
                        // id and phone are read by position on selection.
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        // With no users the shared popup gets an empty adapter and the label is
                        // cleared, but the previous name field is kept.
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            ActivityUtils.toast(ApplyCarToOtherCityCompanyActivity.this, getString(R.string.noperson));
                            mSpinerPopWindow.setAdatper(mAdapter);
                            tv_usecarPerson.setText("");
                        } else {
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getRealname());
                            }
                            // Position 0 is passed as the adapter's initially selected row.
                            mAdapter.refreshData(mListType, 0);
                            // Resetting id, name and phone forces a new pick for the new
                            // department; submit tests the name, so the form is rejected until a
                            // user is chosen.
                            str_useCarPersionId = "-1";
                            str_usecarPersonName = "";
                            str_phone = "";
                            tv_usecarPerson.setText("");
                            tv_usecarPerson.setHint(R.string.selectusecarperson);
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {

                                @Override
                                public void onItemClick(int pos) {
                                    // The position maps into both mListType and taskPOJOList
                                    // because the names were copied from that list in the same
                                    // order.
                                    if (pos >= 0 && pos <= mListType.size()) {
                                        String value = mListType.get(pos);
                                        tv_usecarPerson.setText(value.toString());
                                        str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                        str_useCarPersionId = taskPOJOList.get(pos).getId();
                                        // The phone of the chosen user overwrites the phone field,
                                        // and submit later rereads the field, so the user can
                                        // still edit it.
                                        str_phone = taskPOJOList.get(pos).getPhone();
                                        et_phone.setText(str_phone);
                                    }
                                }
                            });
                            // Reassigned on each successful load so taps always open the latest
                            // adapter.
                            tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                                    mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                                }
                            });
                        }
                    }
                }
            });
            task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
        }
    }

    //定位功能
    private void findLocatoin() {

        // Creates a new location helper each time and polls it on a worker thread, updating the
        // pickup field with the result. It runs on the thread pool rather than the default serial
        // executor, so a long wait does not hold up tasks started with execute().
        bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String location = null;
                // Polls getCity, pausing between calls, until it returns non-null or the activity
                // is finishing. The value "error" is handled as a failed fix in onPostExecute.
                while (location == null) {
                    // Polls every 500 ms until getCity returns a value; there is no time limit
                    // while the activity stays open.
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        // A finishing activity ends the loop with "error" so the thread does not
                        // keep polling for a screen that is closing.
                        if (isFinishing()) {
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }
                }
                // Written on the worker thread; submit overwrites it from the pickup field anyway.
                str_location = location;
                return str_location;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background loop starts, so the progress bar
                // appears at once.
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                progreeelocationBar.setVisibility(View.GONE);
                // Nothing is touched after the activity has started finishing, which also covers
                // the "error" set by the loop for that case.
                if (isFinishing()) {
                    return;
                }
                // Any other value is taken as the place to show in the pickup field.
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
                    et_upcarAddr.setText(s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pairs with registerReceiver from onCreate so the date receiver is removed with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    //选择驾驶人员
    private void selectDriver() {
        // Opens the driver picker with request code 1, which onActivityResult matches; the center
        // organization id is sent under the "rentorganid" key, not the rental company id.
        Intent intent = new Intent(ApplyCarToOtherCityCompanyActivity.this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            bundle.putString("rentorganid", str_centerOrgainId);
        }
        //如果选择的车辆并且限制了司机
        String carids = "";
        // Only with exactly one selected car flagged iszhuanche "1" is its id passed as carids;
        // with several cars or none, "" is sent.
        if (list_selectModels != null && list_selectModels.size() == 1) {
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                carids = list_selectModels.get(0).getId();
            }
        }
        // list_selectIds is null before the first driver result, and a null list is stored under
        // the key as is.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        // Results come back to onActivityResult, which does not check the result code, only that
        // data is non-null.
        startActivityForResult(intent, 1);
    }

    private void selectCarType() {
        Log.e("gac", "centerOrgainId:" + str_centerOrgainId + " organId:" + str_organId + " rentOrganId" + str_rentcompany_organId);
        Intent selectCarTypeIntent = new Intent(ApplyCarToOtherCityCompanyActivity.this, MySelectCarTypePagerActivity.class);
        // Opens the car-type picker in car-selection mode with the rental company's organization
        // id.
        selectCarTypeIntent.putExtra("carSelect", 1);
        selectCarTypeIntent.putExtra("orgId", str_rentcompany_organId);
        Bundle bundle = new Bundle();
        // Both lists are passed so the picker can restore the current choice; they are sent as
        // Serializable, which works when the runtime lists are ArrayLists.
        bundle.putSerializable("selectModels", (Serializable) list_selectModels);
        bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
        bundle.putString("userid", str_userId);
        bundle.putString("organid", str_rentcompany_organId);
        // Null if the haszhuanche request has not returned yet.
        bundle.putString("haszhuanche", str_haszhuanche);
        // carsignid is always sent as an empty string.
        String applycartypenameid = "";
        bundle.putString("carsignid", applycartypenameid);
        selectCarTypeIntent.putExtras(bundle);
        // Request code 0, matched in onActivityResult against REQUEST_CAR_TYPE.
        startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
    }

    /**
     * Both branches only need data to be non-null; a picker that returns no data leaves the
     * current selection unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择驾驶人员
        if (requestCode == 1 && data != null) {
            // The returned list then replaces the cleared one, so the grid shows exactly what the
            // driver picker sent back.
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            // Kept so the next driver pick opens with these ids preselected.
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToOtherCityCompanyActivity.this, list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {
            // The flag decides how the grid and later the dialog present the selection: "1" as
            // types with counts, anything else, including a missing flag, as single cars.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                //0代表车辆单选，1代表车型多选
                zflag = bundle.getString("flag");
                // Both lists are taken from the result as they are; the old selection is dropped.
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(zflag) && "1".equals(zflag)) {
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToOtherCityCompanyActivity.this, list_selectModels, false);
                    gv_carType.setAdapter(adater);
                } else {
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToOtherCityCompanyActivity.this, list_selectModels, true);
                    gv_carType.setAdapter(adater);
                }
            }
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Each id maps to one action; the two address buttons share commonUpCarAddr and differ
        // only in the isDownAddr value set before it.
        switch (v.getId()) {
            case R.id.txt_usecartime:
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon:
                //调用定位功能
                findLocatoin();
                break;
            case R.id.btn_common:
                // Must be set before the popup opens, since the item click reads it when the user
                // picks an address.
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
        }
    }

    //动态注册广播
    private void registerReceiver() {
        // Listens for the date-selection broadcast while the activity exists; registered in
        // onCreate and removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        // SelectTimeReceiver compares the action against this same string before reading the date.
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        registerReceiver(timeReceiver, filter);
    }

    //注销广播
    private void unregisterReceiver() {
        // Undoes registerReceiver; it uses the same receiver instance that was registered.
        this.unregisterReceiver(timeReceiver);
    }

    //点击确定事件
    private void submit() {
        // Rereads phone, time, duration and places from the views, so edits made after a pick or a
        // prefill are what gets checked and sent.
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        //判断是否要驾驶员
        String driverstr = listToString(list_selectedDriver);
        //判断是否有车辆
        String cartypestr = carTypeListToString2(list_selectModels);
        // This local boolean hides the String field zflag inside submit; submitDialog reads the
        // field, not this value.
        boolean zflag = iszhuanche(list_selectModels);
        // Checks run in a fixed order and only the first failure is shown. People count, drop-off
        // place and notes are optional, and a driver is required only when some selected car has
        // iszhuanche "1".
        if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
            showCustomToast(getString(R.string.deptnotnull));
        } else if (TextUtils.isEmpty(str_usecarPersonName)) {
            showCustomToast(getString(R.string.deptpersonnotnull));
        } else if (TextUtils.isEmpty(str_phone)) {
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
        } else if (zflag && TextUtils.isEmpty(driverstr)) {
            showCustomToast(getString(R.string.selectzhuanchedriver));
        } else {
            // Only the confirmation dialog sends the request; submit itself posts nothing.
            submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, renshu, shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr);
        }
    }

    /**
     * Shows the application summary and sends it only when the user confirms. Every value is
     * passed in as final so the confirm listener sends exactly what was checked in submit.
     */
    private void submitDialog(final String deptidSelect, final String deptnameSelect, final String personidSelect, final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect, final String renshu, final String shichang, final String dateDanweiSelect, final String uplocationInput, final String downlocation, final String reason, final String beizhu, final String cartypestr, final String driverstr) {
        // The tab index saved in the "currentposition" preferences is sent as "index"; it defaults
        // to "" when absent.
        SharedPreferences currentsp = getSharedPreferences("currentposition", MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: " + mCurrentTab);
        View carSelectView = View.inflate(ApplyCarToOtherCityCompanyActivity.this, R.layout.car_easy_driver_applycar_dialog_show, null);
        // The dialog is built with width factor 1.0 and height factor 0.5 passed to ActivityUtils.
        final Dialog carDialog = ActivityUtils.showDialogByView(ApplyCarToOtherCityCompanyActivity.this, carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);
        LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
        // The province row is always hidden on this screen.
        showprovince_dialog.setVisibility(View.GONE);
        RelativeLayout rl_slectdriver_dialog = (RelativeLayout) carSelectView.findViewById(R.id.selectdriver_dialog);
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
        // Duration and unit are joined with no separator, e.g. "3" plus the unit label; the same
        // string is sent as "days", and setTimeLongTimeLevel splits it apart when the order is
        // loaded again.
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);
        // Built as a comma-separated text; the last entry gets no trailing comma.
        String cartypenamestr = "";
        //非自由拼车
        if (!TextUtils.isEmpty(str_rentcompany_organId)) {
            // With a rental organization and zflag "1", each entry reads "typename:count", e.g.
            // "Sedan:2,Van:1"; otherwise plate numbers are listed.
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
            // Without a rental organization id the plate numbers are always listed, whatever zflag
            // holds.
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
        // Uses the same rule as the driver row on the form, so the dialog hides the driver line
        // when the form does.
        if(isShowDriver()){
            rl_slectdriver_dialog.setVisibility(View.VISIBLE);
            userselectdriver_dialog.setVisibility(View.VISIBLE);
        }else{
            rl_slectdriver_dialog.setVisibility(View.GONE);
            userselectdriver_dialog.setVisibility(View.GONE);
        }
        // Driver names are joined with commas, e.g. two drivers give "A,B"; an empty list leaves
        // the line empty.
        String drivernamestr = "";
        if (list_selectedDriver != null) {
            for (int i = 0; i < list_selectedDriver.size(); i++) {
                if (i == list_selectedDriver.size() - 1) {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);
        // Confirming closes the dialog first and then posts; the form stays open until the server
        // answers with success.
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                // An empty sn asks for a new application; a non-empty one refers to the order that
                // was loaded.
                if (TextUtils.isEmpty(str_sn)) {
                    reqParmMap.put("sn", "");
                } else {
                    reqParmMap.put("sn", str_sn);
                }
                // The duration is sent in the same number-plus-unit form shown in the dialog.
                reqParmMap.put("days", shichang + dateDanweiSelect);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("organid", str_rentcompany_organId);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason", reason);
                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                // The String field zflag is sent here, because the boolean in submit is local to
                // that method.
                reqParmMap.put("flag", zflag);
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu", beizhu);
                // The tab index read from preferences when the dialog was built.
                reqParmMap.put("index",mCurrentTab);
                reqParmMap.put("shenzhimodel", "");
                //执行AsyncTask
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToOtherCityCompanyActivity.this, null);
                commAsyncTask.setShowDialog(0);
                //实现接口回调
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            // Only "success" closes the screen, with the server's message; "fail"
                            // gets a generic notice, and any other result or a null map shows
                            // nothing.
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarToOtherCityCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("fail".equals(result)) {
                                ActivityUtils.toast(ApplyCarToOtherCityCompanyActivity.this, getString(R.string.submitfailed));
                            }
                        }
                    }
                });
                // Sent to the outside-car application URL; the callback runs when the request has
                // finished.
                commAsyncTask.execute(Constant.APPLY_OUT_CAR_URL, reqParmMap);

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
     * 将选择的驾驶者ID封装成String，竖线分隔
     *
     * @param selectIds
     * @return
     */
    private String listToString(List<DriverModel> selectIds) {
        // Joins driver ids with "|", e.g. ids 7 and 9 give "7|9"; a null or empty list gives "",
        // which submit treats as no driver chosen.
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

    //将选择的车型封装成String
    private String carTypeListToString(List<CarTypeModel> models) {
        // Joins only the model ids with "|", e.g. 12 and 15 give "12|15"; null or empty gives "".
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

    //将选择的车型和车辆封装成String
    private String carTypeListToString2(List<CarTypeModel> models) {
        // Encodes each selected model as "id|count" and joins the entries with commas, e.g. id 12
        // with count 2 and id 15 with count 1 give "12|2,15|1"; null or empty gives "", which
        // submit rejects.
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

    //判断是否要驾驶员，如果是，要必选，如果否，可以选可以不选
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        // Returns true as soon as one selected model has iszhuanche "1"; a null or empty list, or
        // one without that flag, gives false, so a driver is optional.
        boolean flag = false;
        if (listItems == null || listItems.size() == 0) {
        } else {
            for (CarTypeModel m : listItems) {
                String iszhuanche = m.getIszhuanche();
                if ("1".equals(iszhuanche)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    //接收广播
    private class SelectTimeReceiver extends BroadcastReceiver {

        /**
         * Writes the picked date into both the field and the label; submit rereads the label, so
         * the label is what gets sent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac", "str_timeSelected:" + str_timeSelected);
                Log.e("gac", "flag:" + flag);
                tv_usecartime.setText(str_timeSelected);
            }
        }
    }

    /**
     * Keeps exactly one reason button disabled as the mark of the current choice: clicking A and
     * then B disables A, then re-enables A and disables B, and the reason field gets B's text.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // On the first click nothing is disabled yet, so there is no button to re-enable.
            if (tv_selected == null) {
                tv_selected = tv;
            } else {
                tv_selected.setEnabled(true);
            }
            // The clicked button becomes the marked one and is disabled, which also stops further
            // clicks on it until another reason is chosen.
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            et_usecarreason.setText(reason);
        }
    }
}
