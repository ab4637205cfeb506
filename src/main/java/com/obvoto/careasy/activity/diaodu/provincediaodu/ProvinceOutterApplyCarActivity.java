/*
 * Lets a dispatcher hand an existing car request over to another company. It prefills a form from
 * the TaskBean passed in the launching intent and fills a company spinner from the server. It
 * collects car types and drivers from two child screens through onActivityResult, and can turn a
 * location fix into a start address. On submit it validates the form, shows a confirmation dialog
 * and posts the request; on success it broadcasts the result and finishes. onCreate must keep its
 * call order, and the date receiver and location client started there are released in onDestroy.
 */
package com.obvoto.careasy.activity.diaodu.provincediaodu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.bean.UseCarPersonBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.CoordinateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.NoScrollGridView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省调度页面，派车到其他企业
 */
public class ProvinceOutterApplyCarActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private Intent intent;
    private Bundle intentExtras;
    /**
     * Most of these are the task-detail dialog's views, re-bound on every showTaskDetailDialog
     * call; daysValueView belongs to the form and shows the day unit.
     */
    private TextView applyPersonView, snView, applyIdView, applyDeptView, payDriverView, dialogUserNumView, userDaysView, carTypeView,
            carSelectView, startDateView, reasonDetailView, mySonPhoneView, usePhoneView, upLocationDetailView, downLocationDetailView,
            daysValueView;
    private Spinner leaCompanySpinner;
    private Button toOutButton;
    /**
     * Holds the TaskBean read from the intent; readIntentData, the detail dialog and the submit
     * request all read it through get().
     */
    private WeakReference<TaskBean> taskRef;
    /**
     * applyType is sent unchanged as "type" on submit. organId starts as the intent value and is
     * overwritten whenever the spinner selects a company. latitudeText and longitudeText are only
     * set from non-zero fixes.
     */
    private String applyId, sn, roleType, organId, userId, applyUserId, startTime, reasonText,
            upLocationText, downLocationText, useDaysText, usePhone, useNumText, applyType = "1",
            carTypeSelection, driverIdsText, latitudeText, longitudeText, dayUnit;


    private TextView phoneView, upLocationView, dateView,
            reasonView, downLocationView, userNumView, dayView,
            usePersonNameView;
    private RelativeLayout carTypeLayout, driverLayout;
    private NoScrollGridView carTypeGrid, driverGrid;
    private Button submitButton;
    private RelativeLayout detailLayout;
    private LinearLayout reasonLayout, taskLevelLayout, levelLayout, locateIconLayout;
    private Button closeButton;

    private String username;
    private SharedPreferences userPrefs;
    private String dept;
    private String serverModel;
    /**
     * Name of the SharedPreferences file that holds the "servermodel" value used to pick reason
     * options.
     */
    private static final String USER_CAR_INFO = "user_info_car";
    private TextView selectedReasonView;
    /**
     * companyNames and companyIds are parallel arrays whose index 0 is the "please select"
     * placeholder with id "0", so a spinner position indexes both directly.
     */
    private String[] reasonItems, companyNames, companyIds;
    /**
     * While selectedCompanyName is empty or equals the placeholder text, the car type selector and
     * submit both refuse to continue.
     */
    private String selectedCompanyId, selectedCompanyName;
    private ArrayAdapter<String> companyAdapter = null;
    /**
     * Passengers copied from the task with every entry flagged as selected; shown as a joined name
     * list and sent as JSON under "ycrJson".
     */
    private List<UseCarPersonBean> usePersons = new ArrayList<UseCarPersonBean>();

    private Calendar calendar;
    private DateSelectReceiver dateReceiver;
    private boolean networkAvailable;
    private String[] dayUnits;
    private DatePickerPopup datePopup;

    // 获取位置相关 --- start
    private LocationClient locationClient = null;
    private double latitude;
    private double longitude;
    private String latitudeStr;
    private String longitudeStr;
    private String locationResult = "fail";
    private ProgressBar locationProgress, companyProgress;
    /**
     * Receives each location fix, keeps the raw doubles and their string forms, and publishes them
     * to latitudeText/longitudeText for resolveAddress.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                latitudeStr = latitude + "";
                longitudeStr = longitude + "";
                // A fix whose latitude or longitude prints as "0.0" is ignored, so the last good
                // coordinates survive. Until the first non-zero fix arrives, resolveAddress only
                // shows its toast.
                if (!latitudeStr.equals("0.0") && !longitudeStr.equals("0.0")) {
                    latitudeText = latitudeStr;
                    longitudeText = longitudeStr;
                }
            }
        }
    };
    // 获取位置相关 --- end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_province_apply_toout);

        // Order matters: initViews must run before initData, which hides levelView, and before
        // readIntentData, which writes into the form views; initReasonButtons needs reasonItems
        // from initData.
        initActionBar();
        initViews();
        initData();
        readIntentData();
        initReasonButtons();
        // Asynchronous; the spinner gets its adapter only when the company list response arrives.
        loadLeaCompanies();
        // Starts periodic fixes now so coordinates are usually ready by the time the user taps the
        // locate icon.
        startLocation();
        // Paired with unregisterDateReceiver in onDestroy.
        registerDateReceiver();

    }


    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        ActionBar bar = getActionBar();
        // Shows only the custom view, so the title and back button come from the inflated layout
        // rather than the default bar.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.action_bar_start_paiche);
        View customView = bar.getCustomView();
        TextView viewById = (TextView) customView.findViewById(R.id.titlsname);
        backButton = (Button) customView.findViewById(R.id.btn_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewById.setText(R.string.tooutusercar);
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        snView = (TextView) findViewById(R.id.sno);
        detailLayout = (RelativeLayout) findViewById(R.id.showdetailes);
        arrowImage = (ImageView) findViewById(R.id.showarrow);
        // The expand arrow stays hidden even though the detail layout still opens the task dialog
        // on click.
        arrowImage.setVisibility(View.GONE);

        calendar = Calendar.getInstance();
        // Snapshot taken once at startup; validateAndSubmit asks NetworkUtils again at submit
        // time.
        networkAvailable = NetworkUtils.isNetworkAvailable(this);
        leaCompanySpinner = (Spinner) findViewById(R.id.spin_leacompany);
        phoneView = (TextView) findViewById(R.id.txt_phone);
        reasonView = (TextView) findViewById(R.id.ed_reason);
        upLocationView = (TextView) findViewById(R.id.up_location);
        dateView = (TextView) findViewById(R.id.dateshow);
        locateIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
        reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        carTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        driverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);


        companyProgress = (ProgressBar) findViewById(R.id.progressleacomp);

        submitButton = (Button) findViewById(R.id.submit);


        userNumView = (TextView) findViewById(R.id.txt_usenum);
        dayView = (TextView) findViewById(R.id.txt_day);
        downLocationView = (TextView) findViewById(R.id.down_location);
        daysValueView = (TextView) findViewById(R.id.danwei_time_value);

        applyPersonView = (TextView) findViewById(R.id.applycar_person);
        levelView = (View) findViewById(R.id.levelshow);
        taskLevelLayout = (LinearLayout) findViewById(R.id.taskshowlevel);
        usePersonNameView = (TextView) findViewById(R.id.usepersonName);

        // Each of these views routes to the onClick switch at the end of the class, which
        // dispatches on the view id.
        carTypeLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        locateIconLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        detailLayout.setOnClickListener(this);

    }

    /**
     * 初始化变量
     */
    private void initData() {
        datePopup = new DatePickerPopup(ProvinceOutterApplyCarActivity.this);
        datePopup.selectType = 0;
        userPrefs = DialogUtils.getPreferences(this, USER_CAR_INFO);
        allCarTypes = new ArrayList<CarTypeModel>();
        selectedCarTypes = new ArrayList<CarTypeModel>();
        // 获取用车事由选项
        serverModel = userPrefs.getString("servermodel", "0");
        if (!TextUtils.isEmpty(serverModel) && "1".equals(serverModel)) {
            reasonItems = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        } else if (!TextUtils.isEmpty(serverModel) && "2".equals(serverModel)) {
            reasonItems = getResources().getStringArray(R.array.user_car_reasons_bengbu);
        } else {
            reasonItems = getResources().getStringArray(R.array.user_car_reasons_provence);
        }

        datePopup = new DatePickerPopup(this);
        dayUnits = getResources().getStringArray(R.array.datedanwei);
        // Both branches hide the level marker and the task level row, so the task level is never
        // shown on this form.
        if (!TextUtils.isEmpty(serverModel) && "0".equals(serverModel)) {
            levelView.setVisibility(View.GONE);
            taskLevelLayout.setVisibility(View.GONE);
        } else {
            levelView.setVisibility(View.GONE);
            taskLevelLayout.setVisibility(View.GONE);
        }

    }


    /**
     * 读取Intent携带的数据
     */
    private void readIntentData() {
        // Expects a TaskBean under "carInfor" plus "role_type", "organid" and "userid". Text
        // fields from the task that equal the literal string "null" are treated as absent.
        intent = getIntent();
        if (intent != null) {
            intentExtras = intent.getExtras();
            if (intentExtras != null) {
                TaskBean taskBean = intentExtras.getParcelable("carInfor");
                // roleType is only logged in this class.
                roleType = intentExtras.getString("role_type");

                organId = intentExtras.getString("organid");
                userId = intentExtras.getString("userid");
                Log.v("---ly---",""+roleType);
                taskRef = new WeakReference<>(taskBean);

                // applyId is sent as "apply_id" and in the success broadcast, tying the submission
                // to this task.
                applyId = taskRef.get().getId();
                dept = taskRef.get().getDept();
                username = taskRef.get().getUsername();
                dateView.setText(taskRef.get().getStartusetime());
                reasonView.setText(taskRef.get().getReason());
                userNumView.setText(taskRef.get().getRenshu());
                String downplace = taskRef.get().getDownplace();
                // A missing drop-off place leaves the field blank, while a missing pick-up place
                // further down shows the nullstr resource instead.
                if (!TextUtils.isEmpty(downplace) && !"null".equals(downplace)) {
                    downLocationView.setText(downplace);
                }else{
                    downLocationView.setText("");
                }

                applyUserId = taskRef.get().getApplyUserId();

                // The flagged list replaces the initial empty list, so usePersons is never null
                // after this point.
                usePersons = markSelectedPersons(taskRef.get().getOtherUserList());
                applyPersonView.setText(username);
                phoneView.setText(taskRef.get().getAddUserPhone());

                usePersonNameView.setText(joinUserNames(usePersons));

                // 初始化用车天数和单位
                String[] days_units = getResources().getStringArray(R.array.datedanwei);
                // Splits the stored duration, such as a count followed by a unit, into the day
                // count field and the unit label; it also sets dayUnit, which validateAndSubmit
                // appends on submit.
                setDaysAndUnit(taskRef.get().getDays(), days_units, dayView, daysValueView);


                String upplace = taskRef.get().getUpplace();
                if (!TextUtils.isEmpty(upplace) && !"null".equals(upplace)) {
                    upLocationView.setText(upplace);
                }else{
                    upLocationView.setText(getString(R.string.nullstr));
                }
            }
            // Runs whenever an intent exists, so the order number is read even when the extras
            // block was skipped.
            sn = taskRef.get().getSn();
            snView.setText(sn);
        }
    }

    /**
     * 从List<UseCarPersonBean>中取出UseCarPersonBean.userRealName并使用逗号(,)隔开
     *
     * @return 用户姓名字串
     */
    private String joinUserNames(List<UseCarPersonBean> list) {
        // Appends every real name followed by a comma, then trims the last comma when the text is
        // longer than one character. Names "A" and "B" build "A,B," and return "A,B"; an empty or
        // null list returns "".
        String name = "";
        if (list != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i).getUserRealName()).append(",");
            }
            name = builder.toString();
            if (name.length() > 1) {
                name = name.substring(0, name.length() - 1);
            }
        } else {
            Log.d("zkml", "==============" + list);
        }
        return name;
    }

    /**
     * 从用车人获得UseCarPersonBean, 并将其字段selected置为true,标明其已经被选中
     */
    private List<UseCarPersonBean> markSelectedPersons(List<UseCarPersonBean> personBeans) {
        // Sets selected on the original beans and copies the same references into a new list; null
        // input yields an empty list instead of null.
        List<UseCarPersonBean> beans = new ArrayList<>();
        if (personBeans != null) {
            for (int i = 0; i < personBeans.size(); i++) {
                UseCarPersonBean personBean = personBeans.get(i);
                personBean.setSelected(true);
                beans.add(personBean);
            }
        }
        return beans;
    }

    /**
     * 解析天数和单位
     */
    private void setDaysAndUnit(String str, String[] unitStrings, TextView countView, TextView unitView) {
        // The unit is chosen by suffix: entry 0 first, then entry 2, and otherwise entry 1 as the
        // default. This means unitStrings needs at least three entries.
        Log.d("zkml", "days: " + str);
        if (!TextUtils.isEmpty(str)) {
            String dayStr = null;
            String unit = null;
            if (str.endsWith(unitStrings[0])) {
                unit = unitStrings[0];
            } else if (str.endsWith(unitStrings[2])) {
                unit = unitStrings[2];
            } else {
                unit = unitStrings[1];
            }
            if (!TextUtils.isEmpty(unit)) {
                dayUnit = unit;
                unitView.setText(unit);
                // The count is everything before the first occurrence of the unit (all of it when the
                // unit does not occur). For example,
                // "3" followed by unit entry 0 shows "3" in countView and the unit in unitView.
                dayStr = str.indexOf(unit) >= 0 ? str.substring(0, str.indexOf(unit)) : str;
            }
            // An empty count leaves countView with its previous text.
            if (!TextUtils.isEmpty(dayStr)) countView.setText(dayStr);
        }
    }

    /**
     * 初始化用车事由选项按钮
     */
    private void initReasonButtons() {
        // Inflates one button per reason entry and adds it to the reason row, tagging it with its
        // index as a string.
        for (int i = 0; i < reasonItems.length; i++) {
            View button = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView textView = (TextView) button.findViewById(R.id.tv);
            textView.setText(reasonItems[i]);
            textView.setTag(i + "");
            textView.setOnClickListener(new ReasonClickListener());
            reasonLayout.addView(button);
        }
    }

    /**
     * 注册用以更新时间的广播
     */
    private void registerDateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver reacts only to this exact action string.
        intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, intentFilter);
    }

    /**
     * 用车事由选项按钮的点击事件监听器
     */
    private class ReasonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Keeps a single selection: the previously chosen button is re-enabled and the tapped
            // one disabled, so it appears chosen and can't fire again. Its text replaces whatever
            // reason the task supplied.
            TextView textView = (TextView) v;
            if (selectedReasonView == null) {
                selectedReasonView = textView;
            } else {
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = textView;
            selectedReasonView.setEnabled(false);
            String reason = textView.getText().toString();
            reasonView.setText(reason);
        }
    }

    /**
     * 用以更新时间的广播接收者
     */
    private class DateSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                // The "date" extra is shown as-is in dateView, which validateAndSubmit later reads
                // as the start time.
                String date = intent.getStringExtra("date");
                dateView.setText(date);
            }
        }
    }

    /**
     * 取消注册日期广播接收者
     */
    private void unregisterDateReceiver() {
        // Must be called only once per registration; Android throws IllegalArgumentException for a
        // receiver that is not registered.
        unregisterReceiver(dateReceiver);
    }


    /**
     * 开始定位
     */
    private void startLocation() {
        // Configures GPS-first fixes repeated every 5000 ms, attaches locationListener, starts the
        // client and asks for an immediate fix on top of the periodic ones.
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); //设置返回的定位结果坐标系
        option.setPriority(LocationClientOption.GpsFirst);      //设置定位优先级
        option.setProdName("CarEasyApp");   //设置产品名称
        option.setScanSpan(5000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Does nothing unless the client exists and is running. Afterwards locationClient is null,
        // which the null check in resolveAddress allows for.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }


    /**
     * 加载企业列表
     */
    private void loadLeaCompanies() {
        // The company list request is sent with an empty parameter map.
        Map<String, Object> parms = new HashMap<String, Object>();
        HttpRequestTask leaCompanyTask = new HttpRequestTask(this, null);
        Log.e("gac", "Request Message");
        leaCompanyTask.setRequestMode(2);
        companyProgress.setVisibility(View.VISIBLE);
        leaCompanyTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> returnDatas, Map<String, String> headers) {
                companyProgress.setVisibility(View.GONE);
                // The response's "model" entry is JSON text whose "list" array is parsed into
                // LeaCompanyModel objects.
                String model = returnDatas.get("model").toString();

                Map<String, Object> modelMap = JsonUtils.jsonToMap(model);
                String listStr;
                List<LeaCompanyModel> models = null;
                // When "list" is absent, the spinner never gets an adapter and a no-cooperation
                // message shows; selectedCompanyName then stays unset, which blocks car type
                // selection and submit.
                if (modelMap != null && modelMap.get("list") != null) {
                    listStr = modelMap.get("list").toString();
                    models = JsonUtils.fromJson(listStr, new TypeToken<List<LeaCompanyModel>>() {
                    });
                    // An empty list still produces the one-entry placeholder arrays, so the
                    // spinner shows only "please select".
                    if (models == null || models.size() == 0) {
                        companyNames = new String[1];
                        companyNames[0] = getResources().getString(R.string.pleaseselect);
                        selectedCompanyName = companyNames[0];
                        companyIds = new String[1];
                        companyIds[0] = "0";
                        selectedCompanyId = companyIds[0];
                    } else {
                        // Arrays are one longer than the list to make room for the placeholder.
                        // For two companies A and B, names become [placeholder, A, B] and ids
                        // become ["0", idA, idB].
                        companyNames = new String[models.size() + 1];
                        companyIds = new String[models.size() + 1];
                        companyNames[0] = getResources().getString(R.string.pleaseselect);
                        companyIds[0] = "0";

                        for (int i = 0; i < models.size(); i++) {
                            companyNames[i + 1] = models.get(i).getCompanyname();
                            companyIds[i + 1] = models.get(i).getId();
                        }
                    }

                    companyAdapter = new ArrayAdapter<String>(ProvinceOutterApplyCarActivity.this,
                            android.R.layout.simple_spinner_dropdown_item,
                            companyNames);
                    companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    leaCompanySpinner.setAdapter(companyAdapter);
                    // Starts on the placeholder, so the user must pick a real company before
                    // choosing car types or submitting.
                    leaCompanySpinner.setSelection(0, true);
                    // Both branches above create arrays with at least one entry, so this is always
                    // true here.
                    if (companyIds.length != 0) {
                        selectedCompanyId = companyIds[0];
                        selectedCompanyName = companyNames[0];
                    }
                    leaCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Position indexes both parallel arrays. organId follows the chosen
                            // company and is what the car type and driver screens receive.
                            selectedCompanyName = companyNames[position];
                            selectedCompanyId = companyIds[position];
                            organId = selectedCompanyId;

                            // Changing company clears the chosen car types in place and refreshes
                            // the grid, so types picked for one company are not carried over to
                            // another.
                            if (selectedCarTypes != null && carTypeAdapter != null) {
                                selectedCarTypes.clear();
                                carTypeAdapter.notifyDataSetChanged();
                                carTypeAdapter.notifyDataSetInvalidated();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    showMessage(getString(R.string.nocoopeation));
                }
            }
        });
        // Runs the request; the callback above fills the spinner when the response comes back.
        leaCompanyTask.execute(ApiConstants.LEA_COMPANY_LIST_URL, parms);
    }

    /**
     * 解析地址
     */
    private void resolveAddress() {
        // Requires coordinates already published by locationListener; otherwise only a "still
        // locating" toast appears.
        if (!TextUtils.isEmpty(latitudeText) && !TextUtils.isEmpty(longitudeText)) {
            // Converts the coordinates in the background and geocodes them to an address string,
            // keeping the network calls off the UI thread.
            AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    // 转换经纬度
                    String strLatLng = CoordinateUtils.convertLatLng(params[0], params[1]);
                    // 转换为地址
                    return CoordinateUtils.getAddress(strLatLng);
                }

                @Override
                protected void onPostExecute(String addressStr) {
                    // 隐藏进度条
                    locationProgress.setVisibility(View.GONE);
                    // The locate icon is unclickable between onPreExecute and here, which prevents
                    // overlapping lookups.
                    locateIconLayout.setClickable(true);
                    // An empty address keeps the old pick-up text and leaves location running. A
                    // real address stops further fixes and becomes the pick-up place.
                    if (!TextUtils.isEmpty(addressStr)) {
                        if (locationClient != null) {
                            locationClient.stop();
                        }
                        upLocationView.setText(addressStr + "");
                    }
                }

                @Override
                protected void onPreExecute() {
                    locationProgress.setVisibility(View.VISIBLE);
                    locateIconLayout.setClickable(false);
                }
            };
            asyncTask.execute(latitudeText, longitudeText);
        } else {
            Toast.makeText(this, R.string.locationnowing, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * allCarTypes is the catalogue and selectedCarTypes the current picks; both go to the car type
     * screen and are replaced by what it returns.
     */
    private List<CarTypeModel> allCarTypes;
    private List<CarTypeModel> selectedCarTypes;
    /**
     * Set from the car type screen's result; only "1" refreshes the car type grid, and it also
     * selects the field layout in buildCarTypeInfo.
     */
    private String flag = "1";
    private CarTypeAdapter carTypeAdapter;

    /**
     * 打开车辆类型选择
     */
    private void openCarTypeSelector() {
        // Car types depend on the company, so the screen opens only after a real company is
        // chosen. Request code 0 routes its result to the car type branch of onActivityResult.
        if (TextUtils.isEmpty(selectedCompanyName) || getResources().getString(R.string.pleaseselect).equals(selectedCompanyName)) {
            // 提示信息
            showMessage(getString(R.string.selectleacompany));
        } else {
            Intent carTypeIntent = new Intent(this, ProvinceOutterCarTypeActivity.class);
            carTypeIntent.putExtra("carSelect", 1);
            carTypeIntent.putExtra("orgId", organId);
            Bundle carTypeBundle = new Bundle();
            carTypeBundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
            carTypeBundle.putSerializable("carTypeModels", (Serializable) allCarTypes);
            // organId here is the spinner's company id once a company has been selected.
            carTypeBundle.putString("organid", organId);
            carTypeBundle.putString("flag", "NO");
            carTypeIntent.putExtras(carTypeBundle);
            ProvinceOutterApplyCarActivity.this.startActivityForResult(carTypeIntent, 0);
        }
    }

    /**
     * selectedDriverIds stays null until the driver screen first returns; it is sent back so that
     * screen can restore its picks.
     */
    private List<DriverModel> selectedDrivers = new ArrayList<>();
    private List<String> selectedDriverIds;

    /**
     * 打开司机选择界面
     */
    private void openDriverSelector() {
        // Request code 1 routes the result to the driver branch of onActivityResult.
        Intent driverIntent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("organid", organId);
        bundle.putString("userid", userId);
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        driverIntent.putExtras(bundle);
        startActivityForResult(driverIntent, 1);
    }

    /**
     * 构造选择车辆类型返回文字
     */
    private String buildCarTypeIds(List<CarTypeModel> selectModels) {
        // Builds "id|count" pairs joined by commas, for example ids 5 and 7 with counts 2 and 1
        // give "5|2,7|1". Null or empty input returns "", which validateAndSubmit reads as no car
        // type chosen.
        String carTypeStr = "";
        if (selectModels != null && selectModels.size() != 0) {
            for (int i = 0; i < selectModels.size(); i++) {
                if (i == selectModels.size() - 1) {
                    carTypeStr += selectModels.get(i).getId() + "" + "|" + selectModels.get(i).getSelectedCount();
                } else {
                    carTypeStr += selectModels.get(i).getId() + "" + "|" + selectModels.get(i).getSelectedCount() + ",";
                }
            }
        }
        return carTypeStr;
    }


    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 车辆选择界面或司机选择界面返回后对应的回调方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying data is accepted whatever resultCode is; a null intent, as when the
        // child screen is left without returning data, changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {//司机选择界面
            selectedDrivers.clear();
            // The returned driver list and ids replace the current ones, and a new DriverAdapter
            // is built for the grid.
            selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverAdapter adapter = new DriverAdapter(this, selectedDrivers);
            buildDriverInfo(selectedDrivers);
            driverGrid.setAdapter(adapter);
        } else if (requestCode == 0 && data != null) {//车辆选择界面
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Both lists are replaced whenever a bundle returns, but the grid is only rebuilt
                // when flag is "1".
                flag = bundle.getString("flag");
                selectedCarTypes = (List) bundle.getSerializable("selectModels");
                allCarTypes = (List) bundle.getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                    carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes, false);
                    buildCarTypeInfo(selectedCarTypes);
                    carTypeGrid.setAdapter(carTypeAdapter);
                }
            }
        }
    }

    /**
     * 构造司机详情字串
     */
    private String buildDriverInfo(List<DriverModel> list) {
        // Builds "id|name|img" entries joined by commas, with no comma after the last.
        String str = "";
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    str += list.get(i).getId() + "|";
                    str += list.get(i).getDrivername() + "|";
                    str += list.get(i).getImg();
                } else {
                    str += list.get(i).getId() + "|";
                    str += list.get(i).getDrivername() + "|";
                    str += list.get(i).getImg() + ",";
                }
            }
        }
        return str;
    }

    /**
     * 构造车型信息字串
     */
    private String buildCarTypeInfo(List<CarTypeModel> list) {
        // With flag "1" each entry is id, type name, image, selected count, day fee, mileage and
        // extra-mile fee joined by "|". Any other flag gives id, type name, car number, image and
        // the law field. Entries are comma separated.
        String str = "";
        if (list != null && list.size() != 0) {
            if ("1".equals(flag)) {
                for (int i = 0; i < list.size(); i++) {
                    if (i == list.size() - 1) {
                        str += list.get(i).getId() + "|";
                        str += list.get(i).getTypename() + "|";
                        str += list.get(i).getImg() + "|";
                        str += list.get(i).getSelectedCount() + "|";
                        str += list.get(i).getDayfee() + "|";
                        str += list.get(i).getCanmile() + "|";
                        str += list.get(i).getOutmilefee();
                    } else {
                        str += list.get(i).getId() + "|";
                        str += list.get(i).getTypename() + "|";
                        str += list.get(i).getImg() + "|";
                        str += list.get(i).getSelectedCount() + "|";
                        str += list.get(i).getDayfee() + "|";
                        str += list.get(i).getCanmile() + "|";
                        str += list.get(i).getOutmilefee() + ",";
                    }
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    if (i == list.size() - 1) {
                        str += list.get(i).getId() + "|";
                        str += list.get(i).getTypename() + "|";
                        str += list.get(i).getCarno() + "|";
                        str += list.get(i).getImg() + "|";
                        str += list.get(i).getLaw();
                    } else {
                        str += list.get(i).getId() + "|";
                        str += list.get(i).getTypename() + "|";
                        str += list.get(i).getCarno() + "|";
                        str += list.get(i).getImg() + "|";
                        str += list.get(i).getLaw() + ",";
                    }
                }
            }
        }
        return str;
    }

    /**
     * 构造司机id字串
     */
    private String buildDriverIds(List<DriverModel> list) {
        // Joins driver ids with "|", for example ids 3 and 8 give "3|8"; null or empty input
        // returns "".
        String str = "";
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    str += list.get(i).getId();
                } else {
                    str += list.get(i).getId() + "|";
                }
            }
        }
        return str;
    }


    /**
     * 提交验证
     */
    private void validateAndSubmit() {
        // 获取用户输入的数据
        usePhone = phoneView.getText().toString().trim();
        // Every form value is re-read from its view at submit time, so edits made after prefill
        // are what gets sent.
        startTime = dateView.getText().toString().trim();
        reasonText = reasonView.getText().toString().trim();
        upLocationText = upLocationView.getText().toString().trim();
        useNumText = userNumView.getText().toString().trim();
        downLocationText = downLocationView.getText().toString().trim();
        String days = dayView.getText().toString().trim();
        // The day count and unit are joined, for example "3" plus the unit chosen in
        // setDaysAndUnit. When the task had no duration, dayUnit is null and the unit label's text
        // is used instead.
        useDaysText = days + (dayUnit != null ? dayUnit : daysValueView.getText().toString().trim());
        // Computed before the checks so that an empty result can fail the car type check.
        carTypeSelection = buildCarTypeIds(selectedCarTypes);
        // Checks run in order and only the first failure is reported. Passenger count, drop-off
        // place and drivers are not required. The network is checked last, just before the dialog
        // opens.
        if (TextUtils.isEmpty(selectedCompanyName) || getResources().getString(R.string.pleaseselect).equals(selectedCompanyName)) {
            // 提示信息
            showMessage(getString(R.string.selectleacompany));
        } else if (TextUtils.isEmpty(usePhone)) {
            // 提示用车人电话
            showMessage(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(startTime)) {
            // 提示需要输入出发时间
            showMessage(getString(R.string.starttimenotnull));
        } else if (TextUtils.isEmpty(reasonText)) {
            // 提示需要输入用车原因
            showMessage(getString(R.string.reasonnotnull));
        } else if (TextUtils.isEmpty(upLocationText)) {
            // 提示需要输入出发地点
            showMessage(getString(R.string.inputshanglocation));
        } else if (TextUtils.isEmpty(carTypeSelection)) {
            // 提示需要选择车型
            showMessage(getString(R.string.pleaseselectcartype));
        } else if (TextUtils.isEmpty(days)) {
            // 提示需要输入用车天数
            showMessage(getString(R.string.inputusedays));
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            // 显示确认对话框
            showConfirmDialog(usePhone, startTime, reasonText, upLocationText, selectedCompanyName
                    , useNumText, downLocationText, useDaysText);

        } else {
            // 提示网络无法用
            showMessage(getString(R.string.net_exception_tip));
        }
    }

    private View levelView;

    /**
     * 显示调派确认对话框
     */
    private void showConfirmDialog(final String usePhone, final String startTime, final String reasonText
            , final String upLocationText, String selectedCompanyName, final String useNumText, final String downLocationText, final String useDaysText) {
        // Fills a confirmation dialog with the values validated in validateAndSubmit; the request
        // is sent only when the dialog's submit button is pressed.
        View customView = View.inflate(this, R.layout.car_easy_apply_toout_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(this, customView, "确认提交派车", 0, 0);
        final TextView dialog_leacomp = (TextView) customView.findViewById(R.id.dialog_leacomp);
        TextView dialog_level = (TextView) customView.findViewById(R.id.dialog_level);
        TextView dialogUserName = (TextView) customView.findViewById(R.id.dialog_username);
        TextView dialogUserPhone = (TextView) customView.findViewById(R.id.dialog_userphone);
        TextView dialogStartTime = (TextView) customView.findViewById(R.id.dialog_dateshow);
        TextView dialogReasonText = (TextView) customView.findViewById(R.id.dialog_reason);
        TextView dialogUpLocationText = (TextView) customView.findViewById(R.id.dialog_uplocation);
        final TextView carTypeDialog = (TextView) customView.findViewById(R.id.dialog_selectcar);
        TextView useDaysDialog = (TextView) customView.findViewById(R.id.dialog_usetime);
        TextView useNumDialog = (TextView) customView.findViewById(R.id.dialog_renshu);
        TextView downLocationDialog = (TextView) customView.findViewById(R.id.dialog_downlocation);
        Button submitButton = (Button) customView.findViewById(R.id.dialog_submit);
        Button cancelButton = (Button) customView.findViewById(R.id.dialog_Cancel);
        dialogUserName.setText(username);

        dialogUserPhone.setText(usePhone);
        dialogStartTime.setText(startTime);
        dialogReasonText.setText(reasonText);
        dialogUpLocationText.setText(upLocationText);
        dialog_leacomp.setText(selectedCompanyName);
        useDaysDialog.setText(CommonUtils.formatUseTime(this, useDaysText));
        useNumDialog.setText(useNumText);
        downLocationDialog.setText(downLocationText);
        // Recomputed here from the current selections so the dialog reflects the latest picks.
        driverIdsText = buildDriverIds(selectedDrivers);
        carTypeSelection = buildCarTypeIds(selectedCarTypes);
        // Car type names joined by commas for display, for example "A,B"; a null list shows an
        // empty label.
        String carTypeStr = "";
        if (selectedCarTypes != null) {
            for (int i = 0; i < selectedCarTypes.size(); i++) {
                if (i == selectedCarTypes.size() - 1) {
                    carTypeStr += selectedCarTypes.get(i).getTypename();
                } else {
                    carTypeStr += selectedCarTypes.get(i).getTypename() + ",";
                }
            }
        }
        carTypeDialog.setText(carTypeStr);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dismisses the dialog first, then builds the request. "organid" is the company chosen in
        // the spinner, while "apply_id" and "user" come from the original task.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //请求体内容
                Map<String, Object> parms = new HashMap<String, Object>();
                parms.put("type", applyType);//申请单类型
                parms.put("user", applyUserId);
                parms.put("usepersonphone", usePhone);//用车人手机号码
                parms.put("organid", selectedCompanyId);//用车单位ID
                parms.put("startusetime", startTime);//出发时间
                parms.put("reason", reasonText); //用车事由
                parms.put("upplace", upLocationText);//出发地点
                parms.put("selectcartype", carTypeSelection);//选择车辆类型
                parms.put("apply_id", applyId);//申请单ID
                parms.put("usenum", useNumText);//用车人数
                parms.put("downlocation", downLocationText);//目的地
                parms.put("usetime", useDaysText);//用车时间,带单位
                // Serialises the passenger list read from the task.
                parms.put("ycrJson", CommonUtils.toJson(usePersons));
                parms.put("viewType", "appEditView");

                HttpRequestTask applyTask = new HttpRequestTask(ProvinceOutterApplyCarActivity.this, null);
                Log.e("gac", "Request Message");
                applyTask.setRequestMode(0);
                applyTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> returnDatas, Map<String, String> headers) {
                        returnDatas.get("model").toString();
                        // The request counts as successful only when "result" equals "success";
                        // otherwise the server's message is shown and the form stays open.
                        String result = returnDatas.get("result").toString();
                        String message = returnDatas.get("message").toString();
                        if ("success".equals(result)) {
                            // The broadcast carries flag false and the request id for any listener
                            // of that action. The dispatch list screen is then closed through its
                            // static instance, and so is this screen.
                            Intent applyBroadIntent = new Intent("com.obvoto.careasy.paisuccess.action");
                            applyBroadIntent.putExtra("flag", false);
                            applyBroadIntent.putExtra("shenqingid", applyId);
                            sendBroadcast(applyBroadIntent);
                            Toast.makeText(ProvinceOutterApplyCarActivity.this, message, Toast.LENGTH_SHORT).show();
                            if (ProvinceDiaoduActivity.instance != null) {
                                ProvinceDiaoduActivity.instance.finish();
                            }
                            finish();
                        } else {
                            showMessage(message);
                        }
                    }
                });
                applyTask.execute(ApiConstants.OUTTER_APPLY_CAR_URL, parms);
            }
        });
    }


    private ImageView arrowImage;

    /**
     * Fills a read-only detail dialog from the task and hides its dispatch, transfer and level
     * controls. The close button is the only handler attached here.
     */
    private void showTaskDetailDialog(TaskBean mTaskBean) {
        View inflate = View.inflate(this, R.layout.car_easy_start_par_car_item, null);
        final Dialog dialog = DialogUtils.createDialog(this, inflate, "订单" + mTaskBean.getSn() + "任务详情", 0, 0);

        applyIdView = (TextView) inflate.findViewById(R.id.applyid);
        applyDeptView = (TextView) inflate.findViewById(R.id.applydanwei);
        payDriverView = (TextView) inflate.findViewById(R.id.ispaidriver);
        dialogUserNumView = (TextView) inflate.findViewById(R.id.usernum);
        userDaysView = (TextView) inflate.findViewById(R.id.userdays);
        carTypeView = (TextView) inflate.findViewById(R.id.cartype);
        carSelectView = (TextView) inflate.findViewById(R.id.carselect);
        startDateView = (TextView) inflate.findViewById(R.id.startDate);
        reasonDetailView = (TextView) inflate.findViewById(R.id.reason);
        mySonPhoneView = (TextView) inflate.findViewById(R.id.mysonphone);
        usePhoneView = (TextView) inflate.findViewById(R.id.userpersonphoneuse);
        upLocationDetailView = (TextView) inflate.findViewById(R.id.uplocation);
        downLocationDetailView = (TextView) inflate.findViewById(R.id.downlocation);

        TextView dialogzhidiao = (TextView) inflate.findViewById(R.id.diaobo);
        TextView dialogZhuanzhu = (TextView) inflate.findViewById(R.id.zhaunorder);
        TextView beizhuTextView = (TextView) inflate.findViewById(R.id.beizu);


        dialogzhidiao.setVisibility(View.GONE);
        dialogZhuanzhu.setVisibility(View.GONE);

        LinearLayout taskLevelDialogLayout = (LinearLayout) inflate.findViewById(R.id.tasklevledialog);
        closeButton = (Button) inflate.findViewById(R.id.close);
        toOutButton = (Button) inflate.findViewById(R.id.toout);
        levelLayout = (LinearLayout) inflate.findViewById(R.id.levelshow);
        toOutButton.setVisibility(View.GONE);
        taskLevelDialogLayout.setVisibility(View.GONE);


        if (mTaskBean != null) {
            applyIdView.setText(mTaskBean.getUsername());
            applyDeptView.setText(mTaskBean.getCompany());
            payDriverView.setText(mTaskBean.getSijiname());
            dialogUserNumView.setText(mTaskBean.getRenshu());
            userDaysView.setText(CommonUtils.formatUseTime(this, mTaskBean.getDays()));
            carTypeView.setText(mTaskBean.getTypename());
            startDateView.setText(mTaskBean.getStartusetime());
            reasonDetailView.setText(mTaskBean.getReason());
            mySonPhoneView.setText(mTaskBean.getAddUserPhone());
            beizhuTextView.setText(mTaskBean.getBeizu());
            final String usepersonphone = mTaskBean.getUsepersonphone();
            // A user phone that is empty or the literal string "null" falls back to the phone of
            // the user who added the task.
            if (!TextUtils.isEmpty(usepersonphone) && !"null".equals(usepersonphone)) {
                usePhoneView.setText(usepersonphone);
            } else {
                usePhoneView.setText(mTaskBean.getAddUserPhone());
            }
            final String upplace = mTaskBean.getUpplace();
            final String downplace = mTaskBean.getDownplace();
            if (!TextUtils.isEmpty(upplace) && !"null".equals(upplace)) {
                upLocationDetailView.setText(upplace);
            } else {
                upLocationDetailView.setText(getString(R.string.nullstr));
            }
            if (!TextUtils.isEmpty(downplace) && !"null".equals(downplace)) {
                downLocationDetailView.setText(downplace);
            } else {
                downLocationDetailView.setText(getString(R.string.nullstr));
            }
            final String typename = mTaskBean.getTypename();
            final String selctcarnos = mTaskBean.getSelctcarnos();
            // A missing type name falls back to the selected car numbers text.
            if (!TextUtils.isEmpty(typename) && !"null".equals(typename)) {
                carTypeView.setText(typename);
            } else {
                carTypeView.setText(selctcarnos);
            }

            // Both branches hide the level row, the same as on the form.
            if (!TextUtils.isEmpty(serverModel) && "0".equals(serverModel)) {
                levelLayout.setVisibility(View.GONE);
            } else {
                levelLayout.setVisibility(View.GONE);
            }
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示日期选择框
     */
    private void showDatePicker() {
        // Shows the date popup anchored to the bottom of the root layout; the chosen date comes
        // back through DateSelectReceiver.
        datePopup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        // Releases what onCreate started: the location client and the date receiver.
        super.onDestroy();
        stopLocation();
        unregisterDateReceiver();
    }


    @Override
    public void onClick(View v) {
        // Dispatches clicks from the views registered in initViews by their ids.
        switch (v.getId()) {
            case R.id.submit:
                validateAndSubmit();
                break;
            case R.id.dingweilocationicon:
                resolveAddress();
                break;
            case R.id.selectcartype:
                openCarTypeSelector();
                break;
            case R.id.selectdriver:
                openDriverSelector();
                break;
            case R.id.showdetailes: {
                // Passes the task read from the intent to the detail dialog.
                showTaskDetailDialog(taskRef.get());
            }
            break;
            case R.id.dateshow:
                showDatePicker();
                break;
        }
    }
}
