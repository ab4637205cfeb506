/*
 * Collects a request to use a car, checks it, confirms it in a dialog and posts it to the server.
 * The form covers who rides, the start time, the duration and its unit, pick-up and drop-off
 * places, the reason, car types and drivers. On create it reads intent extras and saved login
 * values, wires the views and starts periodic location updates. It then runs form tasks that load
 * the unit's departments, the people in a department, the department number sn and the unit's car
 * types, and each task writes its result back into the activity's fields and spinners. Car types
 * and drivers are chosen on separate screens and return through onActivityResult; submitForm joins
 * them into pipe- and comma-separated strings. After a successful post the form is saved as a
 * draft in preferences, and the floating button can later restore it.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.DeptListAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DeptModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.NoScrollGridView;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.AdapterView;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The nested static listener and task classes each hold this activity and read or write its fields
 * directly, so most of the state below is shared between the form views and those callbacks.
 */
public class ApplyCarToCompanyCityActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    TextView title;
    EditText personCountEdit, phoneEdit, remarkEdit, useDaysEdit, upLocationText, reasonEdit;
    AutoCompleteTextView upLocationEditText;
    private Button commonButton, submitButton;
    TextView startTimeView, unitView;
    private LinearLayout selectDateLayout, reasonLayout, timeUnitLayout, dayLayout, dayOptionLayout, banDayLayout;
    LinearLayout locationIcon;
    ProgressBar locationProgress, refreshProgress, nameProgress, deptProgress;
    NoScrollGridView carTypeGrid, driverGrid;
    private View timeUnitView, commonLocationView;
    PopupWindow timeUnitPopup, commonLocationPopup;
    private RelativeLayout selectDriverLayout, selectCarTypeLayout;
    private View dividerView;

    private ArrayAdapter historyAdapter;
    /**
     * Plain copies of the form, taken from the views by submitForm just before validation and
     * passed on to the confirm dialog.
     */
    private String personCount, startTime, upLocation, downLocation, reasonText, useDaysText, remarkStr, unitStr;
    String[] taskTypes;
    String[] useCarTypes, useCarTypeValues;
    private String[] reasons;
    String selectedTaskType;
    private String zhuangcheStr;
    private Intent intent;
    private Bundle extras;
    private boolean netAvailable;
    /**
     * Filled from the intent extras and login preferences. userId is later replaced by the id of
     * the person picked in the name spinner. carTypeUse and carTypeValue are the shown text and
     * the submitted value of the use-range spinner, kept at the same index.
     */
    String organId, organName, sn, userId, realName, userPhone, serverModel, centerOrganId, carTypeUse, carTypeValue;
    String userIdCopy;
    ArrayAdapter taskTypeAdapter = null;
    ArrayAdapter useRangeAdapter = null;
    ListView commonLocationList;

    /**
     * Chooses the layout of the saved car-type string. With "1", parseCarTypes and joinCarTypeInfo
     * use seven fields per entry; with any other value they use five. It is replaced by the value
     * returned from the car-type page and by a restored draft.
     */
    private String flag = "1";
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatLayoutParams = null;
    private LinearLayout floatMenuLayout;
    private ImageButton floatButton;

    RelativeLayout popupLayout;
    LinearLayout loadingLayout;

    private Calendar calendar;
    /**
     * Starting index into AppConstants.MINUTE_VALUES for the time picker: the middle entry. For
     * example, with 12 entries it starts at index 6.
     */
    int defaultMinute = (AppConstants.MINUTE_VALUES.length / 2);
    /**
     * Used both to show the chosen start time and to cut "now" down to whole minutes in
     * isStartTimeValid.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    LocationClient locationClient = null;
    /**
     * Registered with the location client in initLocationClient and set to null by stopLocation.
     */
    private BDLocationListener locationListener = new LocationListenerImpl(this);
    /**
     * Stay 0 until the first location update arrives; the string copies latitude and longitude
     * stay null until then, which is what locateCurrent tests.
     */
    double upLatitude = 0, upLongitude = 0;

    /**
     * carTypeModels holds the candidate car types sent to the car-type page. selectedCarTypeModels
     * holds the ones chosen there, drivers holds the chosen DriverModel objects, and
     * selectedDriverIds holds their ids, which are passed back to the driver page.
     */
    private List carTypeModels;
    List selectedCarTypeModels;
    List drivers = new ArrayList();
    List selectedDriverIds;

    List upLocationList = new ArrayList();
    List downLocationList = new ArrayList();
    /**
     * Cache of common places. showCommonLocations downloads them only while this list is empty.
     */
    List commonLocationsList = new ArrayList();
    Spinner taskTypeSpinner, useRangeSpinner, deptSpinner, nameSpinner;
    TextView deptText;

    SharedPreferences loginPrefs;
    private SharedPreferences searchHistoryPrefs, positionPrefs;
    private SharedPreferences applyDraftPrefs;
    /**
     * driverIds and carTypeIds are the short joined forms sent on submit. driverStrSaved and
     * carTypeStrSaved are the longer forms written to the draft and parsed back by restoreDraft.
     */
    String driverIds, carTypeIds, driverStrSaved, carTypeStrSaved, timeUnit, hasZhuanche;
    String deptName, deptId, deptUserName;
    String longitude, latitude, locationText, locationAddress;
    String selectedDeptId;

    DeptListAdapter deptAdapter, nameAdapter;
    DeptModel deptModel, nameModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_applycar_to_companycity);
        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().addActivity(this);
        carTypeModels = new ArrayList();
        selectedCarTypeModels = new ArrayList();
        // readIntent has to come first. initViews reads serverModel and organName, and
        // initFromResources reads loginPrefs, and all three are set there.
        readIntent();
        initViews();
        initFromResources();
        initLocationClient();
        // Without an sn from the intent, SnLoadTask fetches it and then loads the car types
        // itself. Otherwise the car types are loaded at once for organId.
        if (TextUtils.isEmpty(sn)) {
            loadSn();
        } else {
            loadCarTypes(organId);
        }
        initTaskTypeSpinner();
        initUseRangeSpinner();
        initTimeUnitPopup();
        initCommonLocationPopup();
        // The department list preselects the department whose id equals sn. If sn arrives later,
        // SnLoadTask reselects it, so the sn department ends up selected whichever request
        // finishes first, provided it is in the list.
        loadDepts();
    }

    private void initViews() {
        calendar = Calendar.getInstance();
        selectDateLayout = (LinearLayout) findViewById(R.id.selectdate);
        locationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon);
        timeUnitLayout = (LinearLayout) findViewById(R.id.usetimedanwei);
        unitView = (TextView) findViewById(R.id.danwei);
        startTimeView = (TextView) findViewById(R.id.dateshow);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        upLocationText = (EditText) findViewById(R.id.up_location);
        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        dividerView = (View) findViewById(R.id.showviewline);

        // The driver row and its divider are hidden when serverModel is 4, 5, 8 or 9.
        // showSubmitDialog applies the same test to the driver row of the confirm dialog.
        if (!TextUtils.isEmpty(serverModel)
                && ("4".equals(serverModel) || "5".equals(serverModel) || "9".equals(serverModel) || "8"
                .equals(serverModel))) {
            selectDriverLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            selectDriverLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
        upLocationEditText = (AutoCompleteTextView) findViewById(R.id.down_location);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        useDaysEdit = (EditText) findViewById(R.id.txt_day);
        refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);
        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
        submitButton = (Button) findViewById(R.id.submit);
        remarkEdit = (EditText) findViewById(R.id.ed_beizu);
        personCountEdit = (EditText) findViewById(R.id.et_uusercarnum);

        title = (TextView) findViewById(R.id.vboxcartitle);
        title.setText(getResources().getString(R.string.applycar) + "(" + organName + ")");
        backButton = (ImageView) findViewById(R.id.btn_title_back);

        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        taskTypeSpinner = (Spinner) findViewById(R.id.spin_leibie);
        useRangeSpinner = (Spinner) findViewById(R.id.spin_fanwei);
        deptSpinner = (Spinner) findViewById(R.id.spin_dept);
        nameSpinner = (Spinner) findViewById(R.id.spin_name);
        commonButton = (Button) findViewById(R.id.btn_common);
        deptProgress = (ProgressBar) findViewById(R.id.progressdept);
        nameProgress = (ProgressBar) findViewById(R.id.progressname);

        // Three preference files: the drop-off search history, the saved draft of the last
        // submitted request, and the current tab, which is read at submit time and sent as
        // "index".
        searchHistoryPrefs = getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
        applyDraftPrefs = getSharedPreferences("applycarout_infor.xml", Context.MODE_PRIVATE);
        positionPrefs = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        selectDateLayout.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        timeUnitLayout.setOnClickListener(this);
        commonButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // One button per reason string; tapping a button copies that reason into the reason field.
        reasons = getResources().getStringArray(R.array.user_car_reasons_zulin);
        reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        addReasonButtons();
        // The drop-off field suggests earlier drop-off places from the saved history.
        initHistoryAdapter(searchHistoryPrefs.getString("history", ""));
    }

    /**
     * netAvailable is sampled here. Every later network call reads the current state again.
     * serverModel and centerOrganId fall back to the saved login values only when the
     * intent has extras.
     */
    private void readIntent() {
        netAvailable = NetworkUtils.isNetworkAvailable(this);
        intent = getIntent();
        loginPrefs = getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                organId = extras.getString("organid");
                organName = extras.getString("organname");
                sn = extras.getString("sn");
                userId = extras.getString("userid");
                // userId is overwritten by NameSelectListener when a person is chosen, and this
                // copy keeps the value that came in the intent.
                userIdCopy = userId;
                Log.v("---ly---", sn + "");
                serverModel = extras.getString("servermodel");
                centerOrganId = extras.getString("centerOrganid");
                if (TextUtils.isEmpty(serverModel)) {
                    serverModel = loginPrefs.getString("servermodel", "");
                }
                if (TextUtils.isEmpty(centerOrganId)) {
                    centerOrganId = loginPrefs.getString("centerOrganid", "");
                }

                // With an sn from the intent, loading the people of that department starts here,
                // before the views are bound.
                if (!TextUtils.isEmpty(sn)) {
                    loadSubDepts(sn);
                }
            }
        }
    }

    /**
     * Shows at most the last 10 stored entries. saveSearchHistory appends new entries at the end,
     * so these are the latest ones saved. String.split drops trailing empty strings, so the
     * trailing comma adds no extra entry.
     */
    private void initHistoryAdapter(String string) {
        String[] temp = string.split(",");
        historyAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, temp);
        // Example: with 12 stored entries the copy starts at index 12 - 10 = 2, so the adapter
        // gets entries 2 to 11, the ten newest.
        if (temp.length > 10) {
            String[] temp2 = new String[10];
            System.arraycopy(temp, temp.length - 10, temp2, 0, 10);
            historyAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, temp2);
        }
        upLocationEditText.setAdapter(historyAdapter);
    }

    /**
     * Appends the drop-off text plus a comma to the comma-separated history, and never stores
     * empty text. The text is stored only when it is not already a whole entry of the history.
     */
    final void saveSearchHistory() {
        String string = upLocationEditText.getText().toString().trim();
        SharedPreferences sp2 = getSharedPreferences("search_history.xml",
                Context.MODE_PRIVATE);
        String history = sp2.getString("history", "");
        StringBuilder histroyBuilder = new StringBuilder(history);
        if (!TextUtils.isEmpty(string)) {
            histroyBuilder.append(string + ",");
            // Wrapping both sides in commas matches whole entries only. For example, with history
            // "A,B," and text "B", ",A,B," contains ",B," and nothing is saved. With history "AB,"
            // and text "A", ",AB," does not contain ",A,", so "A" is appended.
            if (!(("," + history).contains("," + string + ","))) {
                SharedPreferences.Editor editor = sp2.edit();
                editor.putString("history", histroyBuilder.toString());
                editor.commit();
            }
        }
    }

    @SuppressLint("InflateParams")
    private void initTimeUnitPopup() {
        timeUnitView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_usetime_danwei, null);
        //小时、天、班天
        timeUnitPopup = new PopupWindow(timeUnitView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that touches outside the popup dismiss it.
        timeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
        timeUnitPopup.setOutsideTouchable(true);
        timeUnitPopup.setFocusable(true);

        dayLayout = (LinearLayout) timeUnitView.findViewById(R.id.xiaoshi);
        dayOptionLayout = (LinearLayout) timeUnitView.findViewById(R.id.day);
        banDayLayout = (LinearLayout) timeUnitView.findViewById(R.id.banday);

        // The three rows choose entries 0, 1 and 2 of R.array.datedanwei through the
        // UnitClickListener subclasses, and the chosen text becomes the unit shown next to the
        // duration.
        dayLayout.setOnClickListener(new XiaoshiClickListener(this));
        dayOptionLayout.setOnClickListener(new DayClickListener(this));
        banDayLayout.setOnClickListener(new BanDayClickListener(this));

    }

    @SuppressLint("InflateParams")
    private void initCommonLocationPopup() {
        commonLocationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        commonLocationPopup = new PopupWindow(commonLocationView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        // Half-transparent black behind the list of common places.
        ColorDrawable cd = new ColorDrawable(0x7F000000);
        commonLocationPopup.setBackgroundDrawable(cd);
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);

        popupLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
        commonLocationList = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);

        popupLayout.setOnClickListener(this);

        // Tapping the popup's root layout closes the popup.
        popupLayout.setOnClickListener(new PopupLayoutClickListener(this));

        // Picking a row copies that place's address into the pick-up field.
        commonLocationList.setOnItemClickListener(new LocationItemClickListener(this));
    }

    /**
     * Posts the department id to SUB_DEPT_URL. SubDeptLoadTask fills the person spinner from the
     * reply. Network state is read at call time, and when offline only a toast is shown.
     */
    private void loadSubDepts(String deptId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            new SubDeptLoadTask(this).execute(deptId, AppConstants.SUB_DEPT_URL);
        } else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts organId to DEPT_URL, and DeptLoadTask fills the department spinner from the reply.
     */
    private void loadDepts() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            new DeptLoadTask(this).execute(organId, AppConstants.DEPT_URL);
        } else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverses joinCarTypeInfo. Entries are split on commas and fields on pipes. With flag "1" an
     * entry must have 7 fields (id, name, typeId, count, carId, carNumber, carInfo); otherwise it
     * must have 5 (id, name, displayName, typeId, number). Entries with any other field count are
     * skipped, and a count or number field that is not an integer makes Integer.valueOf throw.
     */
    private List parseCarTypes(String carTypeInfor) {
        List carTypeModels = new ArrayList();
        if (!TextUtils.isEmpty(carTypeInfor)) {
            String[] temp = carTypeInfor.split(",");
            for (int i = 0; i < temp.length; i++) {
                String[] temp2 = temp[i].split("\\|");
                if ("1".equals(flag)) {
                    if (temp2 != null && temp2.length == 7) {
                        CarTypeModel carTypeModel = new CarTypeModel();
                        carTypeModel.setId(temp2[0]);
                        carTypeModel.setName(temp2[1]);
                        carTypeModel.setTypeId(temp2[2]);
                        carTypeModel.setCount(Integer.valueOf(temp2[3]));
                        carTypeModel.setCarId(temp2[4]);
                        carTypeModel.setCarNumber(temp2[5]);
                        carTypeModel.setCarInfo(temp2[6]);
                        carTypeModel.setSelected(true);
                        carTypeModels.add(carTypeModel);
                    }
                } else {
                    if (temp2 != null && temp2.length == 5) {
                        CarTypeModel carTypeModel = new CarTypeModel();
                        carTypeModel.setId(temp2[0]);
                        carTypeModel.setName(temp2[1]);
                        carTypeModel.setDisplayName(temp2[2]);
                        carTypeModel.setTypeId(temp2[3]);
                        carTypeModel.setNumber(Integer.valueOf(temp2[4]));
                        // In the five-field form the count is always 1. Every parsed model is
                        // marked selected.
                        carTypeModel.setCount(1);
                        carTypeModel.setSelected(true);
                        carTypeModels.add(carTypeModel);
                    }
                }
            }
        }
        return carTypeModels;
    }

    /**
     * Reverses joinDriverInfo. For example, "7|a|p1,9|b|p2" gives two drivers with ids 7 and 9.
     * Entries without exactly three fields are skipped.
     */
    private List parseDrivers(String driverInfo) {
        List driverModels = new ArrayList();
        if (!TextUtils.isEmpty(driverInfo)) {
            String[] temp = driverInfo.split(",");
            for (int i = 0; i < temp.length; i++) {
                String[] temp2 = temp[i].split("\\|");
                if (temp2 != null && temp2.length == 3) {
                    DriverModel driverModel = new DriverModel();
                    driverModel.setDriverId(temp2[0]);
                    driverModel.setDriverName(temp2[1]);
                    driverModel.setDriverPhone(temp2[2]);
                    driverModels.add(driverModel);
                }
            }
        }
        return driverModels;
    }

    /**
     * Keeps only the first pipe-separated field of each entry, whatever its field count. For
     * example, "7|a|p1,9|b|p2" gives ["7", "9"].
     */
    private List parseDriverIds(String driverInfo) {
        List driverModels = new ArrayList();
        if (!TextUtils.isEmpty(driverInfo)) {
            String[] temp = driverInfo.split(",");
            for (int i = 0; i < temp.length; i++) {
                String[] temp2 = temp[i].split("\\|");
                if (temp2 != null) {
                    driverModels.add(temp2[0]);
                }
            }
        }
        return driverModels;
    }

    private void initFromResources() {
        userPhone = loginPrefs.getString("phone", "");
        realName = loginPrefs.getString("realname", "");
        // The login phone number is shown only as a hint; the field itself stays empty until the
        // user types or a person is picked.
        phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + userPhone + ")");
        taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
        useCarTypes = getResources().getStringArray(R.array.usecar_list);
        // useCarTypes and useCarTypeValues must have the same length and order, because
        // UseRangeSelectListener indexes both with one spinner position.
        useCarTypeValues = getResources().getStringArray(R.array.usecar_list_int);
    }

    private void initTaskTypeSpinner() {
        taskTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, taskTypes);
        taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskTypeSpinner.setAdapter(taskTypeAdapter);

        // The last task type is the default and is copied into selectedTaskType directly, without
        // waiting for the listener.
        taskTypeSpinner.setSelection(taskTypes.length - 1, true);
        if (taskTypes.length != 0) {
            selectedTaskType = taskTypes[(taskTypes.length - 1)];
        }
        taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener(this));
    }

    private void initUseRangeSpinner() {
        useRangeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, useCarTypes);
        useRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        useRangeSpinner.setAdapter(useRangeAdapter);

        // The first use range and its matching value are the defaults.
        useRangeSpinner.setSelection(0, true);
        if (useCarTypes.length != 0) {
            carTypeUse = useCarTypes[0];
            carTypeValue = useCarTypeValues[0];
        }
        useRangeSpinner.setOnItemSelectedListener(new UseRangeSelectListener(this));
    }

    private void initLocationClient() {
        // 定位初始化
        locationClient = new LocationClient(this);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Coordinates are requested as bd09ll, with GPS first.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
        option.setProdName("CarEasyApp"); // 设置产品线名称
        // A new location arrives every 5000 ms, and each one refreshes the latitude and longitude
        // that locateCurrent uses.
        option.setScanSpan(1000 * 5);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);                    //注册监听函数
        locationClient.start();
        // Asks for a first location now rather than waiting for the first scan period.
        locationClient.requestLocation();
    }

    /**
     * Acts only while the client is started. Afterwards both the client and the listener are null,
     * so further calls do nothing.
     */
    private void stopLocation() {
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.unRegisterLocationListener(locationListener);
                locationListener = null;
                locationClient.stop();
                locationClient = null;
            }

        }
    }

    private void addReasonButtons() {
        for (int i = 0; i < reasons.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView btn = (TextView) view.findViewById(R.id.tv);
            btn.setText(reasons[i]);
            // The tag holds the reason's index as a string, and ReasonClickListener parses it back
            // to look the text up.
            btn.setTag(i + "");
            btn.setOnClickListener(new ReasonClickListener(this));

            reasonLayout.addView(view);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates and detaches the floating button if onPause has not already done
        // so.
        stopLocation();
        if (floatMenuLayout != null) {
            windowManager.removeView(floatMenuLayout);
            floatMenuLayout = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The floating button is removed on each pause, and onResume adds a fresh one, so it shows
        // only while this screen is in front.
        if (floatMenuLayout != null) {
            windowManager.removeView(floatMenuLayout);
            floatMenuLayout = null;
        }
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFloatButton();
        StatService.onResume(this);
    }

    private void showDateTimePicker() {
        AlertDialog.Builder dateTimeDialog = new AlertDialog.Builder(this);
        View dateTimeLayout = View.inflate(this, R.layout.car_easy_date_time_picker, null);
        final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timePicker);
        dateTimeDialog.setTitle(R.string.selectdata);
        dateTimeDialog.setView(dateTimeLayout);
        // The picker opens on today's date and the current hour. The minute opens on the middle
        // entry of MINUTE_VALUES, not on the current minute.
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(defaultMinute);
        DateUtils.setupTimePicker(timePicker);
        // The confirm listener builds the chosen time, checks it with isStartTimeValid, and writes
        // it to the start-time view only if it passes.
        dateTimeDialog.setPositiveButton(R.string.submit, new DateTimeConfirmListener(this, datePicker, timePicker))
                .setNegativeButton(R.string.cancel,
                        new DateTimeCancelListener(this));
        dateTimeDialog.create().show();
    }

    /**
     * Formatting "now" and parsing it back drops the seconds, so a time in the current minute
     * passes. For example, at 10:05:40 a choice of 10:05 is accepted and 10:04 is rejected with a
     * toast. If the round trip fails to parse, the time is accepted.
     */
    private boolean isStartTimeValid(Date date) {
        boolean flag = false;
        Date nowDate = Calendar.getInstance().getTime();
        String dateStr = timeFormat.format(nowDate);
        try {
            if (timeFormat.parse(dateStr).after(date)) {
                Toast.makeText(this, R.string.alertmsg, Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            flag = true;
        }
        return flag;
    }

    private void locateCurrent() {
        // Both coordinates exist only after at least one location update. Until then the user sees
        // the locating-in-progress toast instead of a lookup.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {

            new LocateTask(this).execute(new String[]{latitude, longitude});
        } else {
            Toast.makeText(this, R.string.locationnowing, Toast.LENGTH_SHORT).show();
        }
    }

    final void openCarTypePage() {
        Intent intent = new Intent(this, MySelectCarTypePagerActivity.class);
        // Request code 0. onActivityResult reads back selectModels, carTypeModels and flag from
        // this page. The lists are cast to Serializable to fit in the bundle.
        intent.putExtra("carSelect", 1);
        intent.putExtra("orgId", organId);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("selectModels", (Serializable) selectedCarTypeModels);
        mBundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        mBundle.putString("userid", userId);
        mBundle.putString("organid", organId);
        mBundle.putString("haszhuanche", hasZhuanche);
        intent.putExtras(mBundle);
        startActivityForResult(intent, 0);
    }

    final void openDriverPage() {
        // A driver can be chosen only after at least one car type, because an empty id string
        // shows a toast instead of opening the page. Request code 1.
        carTypeIds = joinCarTypeIds(selectedCarTypeModels);
        if (!TextUtils.isEmpty(carTypeIds)) {
            Intent intent = new Intent(this, MySelectDriverCompanyActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("organid", organId);
            mBundle.putString("userid", userId);
            mBundle.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
            intent.putExtras(mBundle);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data is present. The returned driver list
        // replaces drivers, and its long joined form is kept for the draft.
        if (requestCode == 1 && data != null) {
            drivers.clear();
            drivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter driverAdapter = new DriverShowAdapter(this, drivers);

            driverStrSaved = joinDriverInfo(drivers);
            driverGrid.setAdapter(driverAdapter);
        } else if (requestCode == 0 && data != null) {
            Bundle mBundle = data.getExtras();
            if (mBundle != null) {
                flag = mBundle.getString("flag");
                selectedCarTypeModels = (List) mBundle.getSerializable("selectModels");
                carTypeModels = (List) mBundle.getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                    CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarTypeModels, false);
                    carTypeStrSaved = joinCarTypeInfo(selectedCarTypeModels);
                    carTypeGrid.setAdapter(carTypeAdapter);
                } else {
                    CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarTypeModels, true);
                    carTypeStrSaved = joinCarTypeInfo(selectedCarTypeModels);
                    carTypeGrid.setAdapter(carTypeAdapter);
                }
            }
        }

    }

    /**
     * Joins driver ids with "|" and no trailing separator. For example, ids 7 and 9 give "7|9"; a
     * null or empty list gives "".
     */
    private String joinDriverIds(List driverList) {
        String driverIds = "";
        if (driverList != null && driverList.size() != 0) {
            for (int i = 0; i < driverList.size(); i++) {
                if (i == driverList.size() - 1) {
                    driverIds += ((DriverModel) driverList.get(i)).getDriverId();
                } else {
                    driverIds += ((DriverModel) driverList.get(i)).getDriverId() + "|";
                }
            }
        }
        return driverIds;
    }

    /**
     * Writes id|name|phone per driver, with entries separated by commas and no trailing comma, for
     * example "7|a|p1,9|b|p2". parseDrivers reads this back, so no field may contain a comma or a
     * pipe.
     */
    private String joinDriverInfo(List driverList) {
        String driverInfo = "";
        if (driverList != null && driverList.size() != 0) {
            for (int i = 0; i < driverList.size(); i++) {
                if (i == driverList.size() - 1) {
                    driverInfo += ((DriverModel) driverList.get(i)).getDriverId() + "|";
                    driverInfo += ((DriverModel) driverList.get(i)).getDriverName() + "|";
                    driverInfo += ((DriverModel) driverList.get(i)).getDriverPhone();
                } else {
                    driverInfo += ((DriverModel) driverList.get(i)).getDriverId() + "|";
                    driverInfo += ((DriverModel) driverList.get(i)).getDriverName() + "|";
                    driverInfo += ((DriverModel) driverList.get(i)).getDriverPhone() + ",";
                }
            }
        }
        return driverInfo;
    }

    /**
     * Mirrors parseCarTypes for the current flag: seven fields when flag is "1", five otherwise.
     * For example, one five-field model gives "5|name|shown|t|2". The flag must be the one the
     * models were built under, and no field may contain a comma or a pipe, or the entry is dropped
     * on restore.
     */
    private String joinCarTypeInfo(List carTypeList) {
        String carTypeIds = "";
        if (carTypeList != null && carTypeList.size() != 0) {
        	if("1".equals(flag)) {
        		for (int i = 0; i < carTypeList.size(); i++) {
        			if (i == carTypeList.size() - 1) {
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getId() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getName() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getTypeId() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getCount() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getCarId() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getCarNumber() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getCarInfo();
        			} else {
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getId() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getName() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getTypeId() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getCount() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getCarId() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getCarNumber() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getCarInfo() + ",";
        			}
        		}
        	} else {
        		for (int i = 0; i < carTypeList.size(); i++) {
        			if (i == carTypeList.size() - 1) {
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getId() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getName() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getDisplayName() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getTypeId() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getNumber();
        			} else {
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getId() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getName() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getDisplayName() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getTypeId() + "|";
        				carTypeIds += ((CarTypeModel) carTypeList.get(i)).getNumber() + ",";
        			}
        		}
        	}
        }
        return carTypeIds;
    }

    private void showSubmitDialog(final String useDaysText, final String phone, final String personCount, final String startTime, final String upLocation,
                                  final String downLocation, final String reason,
                                  final String realName, final String flag, final String beizhuStr) {
        // The current tab from the position preferences is sent with the request as "index".
        final String userType = positionPrefs.getString("mCurrentTab", "");
        View dialogView = View.inflate(this, R.layout.car_easy_submit_dialog_city, null);
        final Dialog dialog = DialogUtils.createDialog(this, dialogView, "确认提交用车申请");

        TextView startDatedialog = (TextView) dialogView.findViewById(R.id.startDatedialog);
        TextView usernumperson = (TextView) dialogView.findViewById(R.id.usernumperson);
        TextView userpersonphone = (TextView) dialogView.findViewById(R.id.userpersonphone);

        TextView userpersonup = (TextView) dialogView.findViewById(R.id.userpersonup);
        TextView userpersondown = (TextView) dialogView.findViewById(R.id.userpersondown);
        TextView userpersonreason = (TextView) dialogView.findViewById(R.id.userpersonreason);
        TextView userpersoncar = (TextView) dialogView.findViewById(R.id.userpersoncar);
        TextView userpersondriiver = (TextView) dialogView.findViewById(R.id.userpersondriiver);
        TextView usedays = (TextView) dialogView.findViewById(R.id.usedays);
        TextView userperson = (TextView) dialogView.findViewById(R.id.userperson);
        TextView taskleibie = (TextView) dialogView.findViewById(R.id.taskleibie);
        TextView scorpe = (TextView) dialogView.findViewById(R.id.scorpe);
        TextView beizu = (TextView) dialogView.findViewById(R.id.dialog_beizu);

        LinearLayout showdriverdialog = (LinearLayout) dialogView.findViewById(R.id.showdriverdialog);
        Button dialogCancel = (Button) dialogView.findViewById(R.id.dialogCancel);
        Button dialogSubmit = (Button) dialogView.findViewById(R.id.dialogSubmit);
        if (!TextUtils.isEmpty(serverModel)
                && ("4".equals(serverModel) || "5".equals(serverModel) || "9".equals(serverModel) || "8"
                .equals(serverModel))) {
            showdriverdialog.setVisibility(View.GONE);
        } else {
            showdriverdialog.setVisibility(View.VISIBLE);
        }
        startDatedialog.setText(startTime);
        usernumperson.setText(personCount);
        // userPhone was just set from the phone field in submitForm, so the dialog shows the same
        // number that is sent as usepersonphone.
        userpersonphone.setText(userPhone);
        userpersonup.setText(upLocation);
        userpersondown.setText(downLocation);
        userpersonreason.setText(reason);
        usedays.setText(useDaysText);
        userperson.setText(realName);
        taskleibie.setText(selectedTaskType);
        scorpe.setText(carTypeUse);
        beizu.setText(beizhuStr);
        // With flag "1" the car summary lists name:count pairs, for example "a:2,b:1". Otherwise
        // it lists display names only.
        if ("1".equals(flag)) {
            String carTypeStr = "";
            if (selectedCarTypeModels != null) {
                for (int i = 0; i < selectedCarTypeModels.size(); i++) {
                    if (i == selectedCarTypeModels.size() - 1) {
                        carTypeStr += ((CarTypeModel) selectedCarTypeModels.get(i)).getName() + ":" + ((CarTypeModel) selectedCarTypeModels.get(i)).getCount();
                    } else {
                        carTypeStr += ((CarTypeModel) selectedCarTypeModels.get(i)).getName() + ":" + ((CarTypeModel) selectedCarTypeModels.get(i)).getCount() + ",";
                    }
                }
            }
            userpersoncar.setText(carTypeStr);
        } else {
            String carTypeStr = "";
            if (selectedCarTypeModels != null) {
                for (int i = 0; i < selectedCarTypeModels.size(); i++) {
                    if (i == selectedCarTypeModels.size() - 1) {
                        carTypeStr += ((CarTypeModel) selectedCarTypeModels.get(i)).getDisplayName();
                    } else {
                        carTypeStr += ((CarTypeModel) selectedCarTypeModels.get(i)).getDisplayName() + ",";
                    }
                }
            }
            userpersoncar.setText(carTypeStr);
        }
        // Driver names are joined with commas for display only; the request carries driverIds.
        String driverStr = "";
        if (drivers != null) {
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    driverStr += ((DriverModel) drivers.get(i)).getDriverName();
                } else {
                    driverStr += ((DriverModel) drivers.get(i)).getDriverName() + ",";
                }
            }
        }
        userpersondriiver.setText(driverStr);
        // Cancel only closes the dialog. The submit listener builds its request parameters in its
        // constructor, so the values shown here are exactly the ones posted.
        dialogCancel.setOnClickListener(new DialogCancelListener(this, dialog));
        //确认提交申请
        dialogSubmit.setOnClickListener(new DialogSubmitListener(this, startTime, dialog, useDaysText, personCount, upLocation, downLocation, reason, phone,
                realName, flag, beizhuStr, userType));
    }

    private void submitForm() {
        phoneEdit.getText().toString();
        personCount = personCountEdit.getText().toString().trim();
        startTime = startTimeView.getText().toString().trim();
        upLocation = upLocationText.getText().toString().trim();
        downLocation = upLocationEditText.getText().toString().trim();
        reasonText = reasonEdit.getText().toString().trim();
        remarkStr = remarkEdit.getText().toString().trim();
        unitStr = unitView.getText().toString().trim();
        String useDays = useDaysEdit.getText().toString().trim();
        // The duration is sent as the typed number followed by the unit text, for example "3" plus
        // the unit shown in unitView.
        useDaysText = useDays + unitStr;
        userPhone = phoneEdit.getText().toString().trim();
        // Both id strings are rebuilt from the current selections on every submit, so a restored
        // draft needs no separately stored ids.
        driverIds = joinDriverIds(drivers);
        carTypeIds = joinCarTypeIds(selectedCarTypeModels);
        // Checks run in order and stop at the first failure with its own toast. The person must
        // not be empty or the "please select" placeholder.
        if (TextUtils.isEmpty(realName) || getResources().getString(R.string.pleaseselect).equals(realName)) {
            Toast.makeText(this, R.string.selectusercar, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(startTime)) {
            Toast.makeText(this, R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(useDays)) {
            Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(upLocation)) {
            Toast.makeText(this, R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(reasonText)) {
            Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
            return;
        }
        // The task type must not be the placeholder entry of the task-type list.
        if (getResources().getString(R.string.selectusertasklevel).equals(selectedTaskType)) {
            Toast.makeText(this, R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(carTypeIds)) {
            Toast.makeText(this, R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
            return;
        }

        // If any chosen car type has zhuanche "1", the request is marked "1", and at least one
        // driver becomes required.
        boolean hasZhuanchecar = hasZhuancheCar(selectedCarTypeModels);
        if (hasZhuanchecar) {
            zhuangcheStr = "1";
        } else {
            zhuangcheStr = "0";
        }
        if (hasZhuanchecar && TextUtils.isEmpty(driverIds)) {
            Toast.makeText(this, R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
            return;
        }

        // Nothing is posted yet; the confirm dialog does the posting.
        showSubmitDialog(useDaysText, userPhone, personCount, startTime, upLocation, downLocation, reasonText, realName, flag, remarkStr);

    }

    /**
     * Returns on the first model whose zhuanche is "1"; a null or empty list gives false.
     */
    private boolean hasZhuancheCar(List carTypeList) {
        if (carTypeList != null && carTypeList.size() != 0) {
            for (Iterator iterator = carTypeList.iterator(); iterator.hasNext(); ) {
                CarTypeModel md = (CarTypeModel) iterator.next();
                if ("1".equals(md.getZhuanche())) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Returns the first index whose id equals deptid, or 0 when deptid is empty or not found, so
     * the spinner then falls back to its first department.
     */
    final int findDeptIndex(List depts, String deptid) {
        if (!TextUtils.isEmpty(deptid)) {
            for (int i = 0; i < depts.size(); i++) {
                if (deptid.equals(((DeptModel) depts.get(i)).getId())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void showCommonLocations() {
        // Tapping the button again while the popup is open closes it.
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else {
            commonLocationPopup.showAtLocation((View) findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (NetworkUtils.isNetworkAvailable(this)) {
                // Common places are downloaded only once per activity; later openings reuse the
                // cached list. The network check runs before the cache is used, so when offline
                // only the toast is shown.
                if (commonLocationsList == null || commonLocationsList.size() == 0) {
                    new CommonLocationLoadTask(this).execute(AppConstants.COMMON_LOCATION_URL);
                } else {
                    CommonAddressAdapter adapter = new CommonAddressAdapter(this, commonLocationsList);
                    commonLocationList.setAdapter(adapter);
                }
            } else {
                Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the views registered in initViews reach here; other ids fall through unchanged.
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.selectdate:
                showDateTimePicker();
                break;
            case R.id.usetimedanwei:
                if (timeUnitPopup.isShowing()) {
                    timeUnitPopup.dismiss();
                } else {
                    timeUnitPopup.showAsDropDown(v);
                }
                break;
            case R.id.dingweilocationicon://点击定位
                locateCurrent();
                break;
            case R.id.btn_common:
                showCommonLocations();
                break;
            case R.id.selectcartype:
                openCarTypePage();
                break;
            case R.id.selectdriver:
                openDriverPage();  //打开选择司机页面
                break;
            case R.id.submit:
                submitForm();
                break;
            default:
                break;
        }
    }

    /**
     * Joins id|count pairs with commas. For example, id 5 with count 2 and id 8 with count 1 give
     * "5|2,8|1". An empty result is treated by submitForm and openDriverPage as "no car type
     * chosen".
     */
    private String joinCarTypeIds(List carTypeList) {

        String carTypeIds = "";
        if (carTypeList != null && carTypeList.size() != 0) {
            for (int i = 0; i < carTypeList.size(); i++) {
                if (i == carTypeList.size() - 1) {
                    carTypeIds += ((CarTypeModel) carTypeList.get(i)).getId() + "|"
                            + ((CarTypeModel) carTypeList.get(i)).getCount();
                } else {
                    carTypeIds += ((CarTypeModel) carTypeList.get(i)).getId() + "|"
                            + ((CarTypeModel) carTypeList.get(i)).getCount() + ",";
                }
            }
        }
        return carTypeIds;
    }

    @SuppressLint("InflateParams")
    private void showFloatButton() {

        floatLayoutParams = new LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // A separate overlay window at the top right, flagged not focusable so that key input
        // stays with the activity.
        floatLayoutParams.type = LayoutParams.TYPE_PHONE;
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        floatLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        floatLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        floatLayoutParams.width = LayoutParams.WRAP_CONTENT;
        floatLayoutParams.height = LayoutParams.WRAP_CONTENT;

        floatMenuLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.alert_window_menu, null);
        // Adding the overlay can fail, for example with a SecurityException when the overlay
        // permission is missing. The screen then simply has no floating button until the next
        // resume.
        try {
            windowManager.addView(floatMenuLayout, floatLayoutParams);
        } catch (WindowManager.BadTokenException | SecurityException e) {
            floatMenuLayout = null;
            return;
        }
        floatButton = (ImageButton) floatMenuLayout.findViewById(R.id.alert_window_imagebtn);
        floatMenuLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Both the button and the layout around it restore the draft.
        floatButton.setOnClickListener(new FloatButtonClickListener(this));
        floatMenuLayout.setOnClickListener(new FloatLayoutClickListener(this));
    }

    final void restoreDraft() {
        // Works only after saveDraft has run at least once, because that is where "flag" becomes
        // true.
        if (applyDraftPrefs.getBoolean("flag", false)) {
            String userphone = applyDraftPrefs.getString("userphone", ""); //申请人电话号码
            String renshu = applyDraftPrefs.getString("renshu", ""); //用车人数
            String day = applyDraftPrefs.getString("day", ""); //使用天数
            String upplace = applyDraftPrefs.getString("upplace", "");  //上车点
            String downplace = applyDraftPrefs.getString("downplace", "");  //下车点
            String reason = applyDraftPrefs.getString("reason", "");  //用车理由
            flag = applyDraftPrefs.getString("flag_zc", "");
            zhuangcheStr = applyDraftPrefs.getString("zhuangchestr", "");
            // The flag saved with the draft decides both how the car-type string is parsed and how
            // the grid shows it.
            boolean showPlate = !"1".equals(flag);
            driverStrSaved = applyDraftPrefs.getString("driverstrsv", "");
            carTypeStrSaved = applyDraftPrefs.getString("cartypestrsv", "");
            // The start time is reset to now rather than restored, so a restored draft never
            // carries an old start time.
            String currentTime = DateUtils.formatDate(new Date());
            startTimeView.setText(currentTime);
            phoneEdit.setText(userphone);
            personCountEdit.setText(renshu);
            useDaysEdit.setText(day);
            upLocationText.setText(upplace);
            upLocationEditText.setText(downplace);
            reasonEdit.setText(reason);
            // Driver models and the id list both come from the same saved string, so the driver
            // page opens with the restored drivers already ticked.
            drivers = parseDrivers(driverStrSaved);
            System.out.println("flag=" + flag + "cartypeinfor=" + carTypeStrSaved);
            selectedDriverIds = parseDriverIds(driverStrSaved);
            DriverShowAdapter driverAdapter = new DriverShowAdapter(this, drivers);
            driverGrid.setAdapter(driverAdapter);
            // The tap handlers for the driver and car-type grids are set here, so tapping a
            // restored row reopens the matching selection page.
            driverGrid.setOnItemClickListener(new DriverItemClickListener(this)); //司机列表

            selectedCarTypeModels = parseCarTypes(carTypeStrSaved);
            if (selectedCarTypeModels != null && selectedCarTypeModels.size() != 0) {
                ((CarTypeModel) selectedCarTypeModels.get(0)).setZhuanche(zhuangcheStr);
            }
            CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarTypeModels, showPlate);
            carTypeGrid.setAdapter(carTypeAdapter);
            carTypeGrid.setOnItemClickListener(new CarTypeItemClickListener(this));  //车辆类型
        } else {
            // Without a saved draft, the user is told to submit a request first.
            Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取sn
     */
    final void loadSn() {
        // Posts no form fields. The reply sets sn, reselects the department and then loads the car
        // types.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new SnLoadTask(this).execute(new String[]{AppConstants.SN_URL});
        } else {
            Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        }
    }

    final void loadCarTypes(final String orgId) {
        // Only the candidate list carTypeModels changes; the current selection stays as it is.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new CarTypeLoadTask(this).execute(new String[]{orgId, AppConstants.CAR_TYPE_URL});
        } else {
            Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存草稿
     */
    final void saveDraft() {
        SharedPreferences.Editor editor = applyDraftPrefs.edit();
        // Writes "flag" true so that restoreDraft accepts the draft. Field texts are stored
        // untrimmed, as shown, and commit writes synchronously.
        editor.putBoolean("flag", true);
        editor.putString("userphone", phoneEdit.getText().toString());
        editor.putString("renshu", personCountEdit.getText().toString());
        editor.putString("day", useDaysEdit.getText().toString());
        editor.putString("upplace", upLocationText.getText().toString());
        editor.putString("downplace", upLocationEditText.getText().toString());
        editor.putString("reason", reasonEdit.getText().toString());

        // The car-type layout flag and the zhuanche marker are stored beside the joined strings so
        // that restoreDraft can parse them the same way.
        editor.putString("flag_zc", flag);
        editor.putString("zhuangchestr", zhuangcheStr);
        editor.putString("driverstrsv", driverStrSaved);
        editor.putString("cartypestrsv", carTypeStrSaved);

        System.out.println("driverstrsv=" + driverStrSaved);
        System.out.println("cartypestrsv=" + carTypeStrSaved);


        editor.commit();
    }

    /**
     * 向最后一个参数的地址提交表单（前面的参数由 fill 放进表单），应答 model 交给 done；
     * 失败时提示服务端的 message，连不上时提示网络异常。
     */
    abstract static class FormTask extends HttpPostAsyncTask {
        FormTask(ApplyCarToCompanyCityActivity activity, View loading) {
            super(activity, loading);
            setShowDialog(SHOW_VIEW);
        }

        abstract void fill(Map<String, String> params, String[] args);

        abstract void done(ApplyCarToCompanyCityActivity a, Map<String, Object> model);

        @Override
        protected Map<String, Object> doInBackground(Object... params) {
            // Every execute argument must be a String, or the copy throws. For example,
            // DeptLoadTask runs with (organId, DEPT_URL): fill sees organId as args[0], and the
            // form is posted to args[1].
            String[] args = Arrays.copyOf(params, params.length, String[].class);
            Map<String, String> form = new HashMap<String, String>();
            fill(form, args);
            return super.doInBackground(args[args.length - 1], form);
        }

        @Override
        protected void complete(Map<String, Object> result, Map<String, String> reqMap) {
            ApplyCarToCompanyCityActivity a = (ApplyCarToCompanyCityActivity) context;
            // A reply that arrives while the activity is finishing is dropped, so the done methods
            // never touch a closing screen.
            if (a.isFinishing()) {
                return;
            }
            // model comes back as text and is converted to a map before done reads it.
            if (result != null && "success".equals(result.get("result"))) {
                done(a, StringUtils.transJsonToMap(String.valueOf(result.get("model"))));
            } else {
                Object message = result == null ? null : result.get("message");
                Toast.makeText(a, message == null ? a.getString(R.string.netexception) : message.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        /** model.list 的各行。 */
        static List<Map<String, String>> rows(Map<String, Object> model) {
            Object list = model.get("list");
            List<Map<String, String>> rows = list == null ? null : StringUtils.convertMapToList(list.toString(),
                    new TypeToken<List<Map<String, String>>>() {
                    });
            // A missing list, or a conversion that gives null, becomes an empty list, so the done
            // methods can loop without null checks.
            return rows == null ? new ArrayList<Map<String, String>>() : rows;
        }
    }

    /** 单位的部门列表，放进部门下拉框，预选 sn 所指的部门。 */
    static class DeptLoadTask extends FormTask {
        DeptLoadTask(ApplyCarToCompanyCityActivity a) {
            super(a, a.deptProgress);
        }

        void fill(Map<String, String> params, String[] args) {
            // A null organId is sent as an empty string.
            params.put("organid", args[0] == null ? "" : args[0]);
        }

        void done(ApplyCarToCompanyCityActivity a, Map<String, Object> model) {
            List depts = new ArrayList();
            for (Map<String, String> row : rows(model)) {
                // Departments carry no phone, so the third field is empty.
                depts.add(new DeptModel(row.get("id"), row.get("deptname"), ""));
            }
            a.deptAdapter = new DeptListAdapter(a, depts);
            a.deptSpinner.setAdapter(a.deptAdapter);
            if (!depts.isEmpty()) {
                // If sn is still unknown at this point, findDeptIndex returns 0 and the first
                // department is selected. SnLoadTask reselects once sn arrives.
                a.deptSpinner.setSelection(a.findDeptIndex(depts, a.sn));
            }
            // Selecting a department, from the user or from setSelection, loads that department's
            // people through DeptSelectListener.
            a.deptSpinner.setOnItemSelectedListener(new DeptSelectListener(a));
        }
    }

    /** 选中部门：记下部门，加载该部门的人员。 */
    static class DeptSelectListener implements AdapterView.OnItemSelectedListener {
        final ApplyCarToCompanyCityActivity a;

        DeptSelectListener(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            a.deptModel = (DeptModel) parent.getItemAtPosition(position);
            a.selectedDeptId = a.deptModel.getId();
            a.deptName = a.deptModel.getName();
            // Every department change reloads the person spinner; the previous person stays in
            // realName until the new list selects someone.
            a.loadSubDepts(a.selectedDeptId);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** 部门（参数为部门编号）下的人员，放进用车人下拉框，预选已选或登录的用车人。 */
    static class SubDeptLoadTask extends FormTask {
        SubDeptLoadTask(ApplyCarToCompanyCityActivity a) {
            super(a, a.nameProgress);
        }

        void fill(Map<String, String> params, String[] args) {
            params.put("deptid", args[0]);
        }

        void done(ApplyCarToCompanyCityActivity a, Map<String, Object> model) {
            List names = new ArrayList();
            int selected = 0;
            for (Map<String, String> row : rows(model)) {
                // The preselected person is the last row whose name equals the previously chosen
                // person or the current realName. For example, rows [x, y, z] with realName y
                // select index 1. With no match the first row is selected.
                if (row.get("realname").equals(a.deptUserName) || row.get("realname").equals(a.realName)) {
                    selected = names.size();
                }
                names.add(new DeptModel(row.get("id"), row.get("realname"), row.get("phone")));
            }
            a.nameAdapter = new DeptListAdapter(a, names);
            a.nameSpinner.setAdapter(a.nameAdapter);
            a.nameSpinner.setOnItemSelectedListener(new NameSelectListener(a));
            if (names.isEmpty()) {
                // An empty department clears the chosen person, so submitForm refuses to submit
                // until another department with people is chosen.
                a.nameModel = null;
                a.realName = "";
            } else {
                a.nameSpinner.setSelection(selected);
            }
        }
    }

    /** 选中用车人：姓名、编号与电话用于提交。 */
    static class NameSelectListener implements AdapterView.OnItemSelectedListener {
        final ApplyCarToCompanyCityActivity a;

        NameSelectListener(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            a.nameModel = (DeptModel) parent.getItemAtPosition(position);
            a.realName = a.nameModel.getName();
            a.deptUserName = a.realName;
            // The chosen person's id replaces userId and is sent as "user". Their phone overwrites
            // whatever is in the phone field.
            a.userId = a.nameModel.getId();
            a.phoneEdit.setText(a.nameModel.getPhone());
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** 当前用户所在部门的编号 sn：据此预选部门、加载人员，再取该单位的车型。 */
    static class SnLoadTask extends FormTask {
        SnLoadTask(ApplyCarToCompanyCityActivity a) {
            super(a, null);
        }

        void fill(Map<String, String> params, String[] args) {
        }

        void done(ApplyCarToCompanyCityActivity a, Map<String, Object> model) {
            a.sn = String.valueOf(model.get("sn"));
            a.deptId = a.sn;
            // If departments are already loaded, the spinner is moved to sn's department now.
            // Otherwise DeptLoadTask preselects it when it finishes.
            if (a.deptAdapter != null && a.deptAdapter.getCount() != 0) {
                List depts = new ArrayList();
                for (int i = 0; i < a.deptAdapter.getCount(); i++) {
                    depts.add(a.deptAdapter.getItem(i));
                }
                a.deptSpinner.setSelection(a.findDeptIndex(depts, a.sn));
            }
            // Car types are loaded only after sn is known when onCreate had no sn.
            a.loadCarTypes(a.organId);
        }
    }

    /** 单位可租的车型，选车型页以此为候选。 */
    static class CarTypeLoadTask extends FormTask {
        CarTypeLoadTask(ApplyCarToCompanyCityActivity a) {
            super(a, a.refreshProgress);
        }

        void fill(Map<String, String> params, String[] args) {
            params.put("organid", args[0] == null ? "" : args[0]);
        }

        void done(ApplyCarToCompanyCityActivity a, Map<String, Object> model) {
            List types = StringUtils.getCarTypeList(String.valueOf(model.get("list")));
            // A null list becomes empty, so the car-type page always gets a list.
            a.carTypeModels = types == null ? new ArrayList() : types;
        }
    }

    /** 常用地点，列在弹窗里。 */
    static class CommonLocationLoadTask extends FormTask {
        CommonLocationLoadTask(ApplyCarToCompanyCityActivity a) {
            super(a, a.loadingLayout);
        }

        void fill(Map<String, String> params, String[] args) {
        }

        void done(ApplyCarToCompanyCityActivity a, Map<String, Object> model) {
            // Each load replaces the cache, and only the address of each row is kept.
            a.commonLocationsList = new ArrayList();
            for (Map<String, String> row : rows(model)) {
                UpLocationModel place = new UpLocationModel();
                place.setAddress(row.get("address"));
                a.commonLocationsList.add(place);
            }
            a.commonLocationList.setAdapter(new CommonAddressAdapter(a, a.commonLocationsList));
        }
    }

    /** 点选常用地点：填入上车地点。 */
    static class LocationItemClickListener implements AdapterView.OnItemClickListener {
        final ApplyCarToCompanyCityActivity a;

        LocationItemClickListener(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the same list the adapter was built from, so the row tapped is the
            // address used.
            a.upLocationText.setText(((UpLocationModel) a.commonLocationsList.get(position)).getAddress());
            a.commonLocationPopup.dismiss();
        }
    }

    static class PopupLayoutClickListener implements View.OnClickListener {
        final ApplyCarToCompanyCityActivity a;

        PopupLayoutClickListener(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        public void onClick(View v) {
            // Tapping the popup's root layout closes it.
            a.commonLocationPopup.dismiss();
        }
    }

    /** 时长单位弹窗的一项：显示该单位并关闭弹窗。 */
    static class UnitClickListener implements View.OnClickListener {
        final ApplyCarToCompanyCityActivity a;
        final int index;

        UnitClickListener(ApplyCarToCompanyCityActivity a, int index) {
            this.a = a;
            this.index = index;
        }

        public void onClick(View v) {
            // The unit array is read on each click. The text shown becomes the suffix of the
            // duration sent on submit.
            a.timeUnit = a.getResources().getStringArray(R.array.datedanwei)[index];
            a.unitView.setText(a.timeUnit);
            a.timeUnitPopup.dismiss();
        }
    }

    static class XiaoshiClickListener extends UnitClickListener {
        /**
         * Bound to the first row of the unit popup and picks entry 0 of the unit array.
         */
        XiaoshiClickListener(ApplyCarToCompanyCityActivity a) {
            super(a, 0);
        }
    }

    static class DayClickListener extends UnitClickListener {
        /**
         * Bound to the second row and picks entry 1.
         */
        DayClickListener(ApplyCarToCompanyCityActivity a) {
            super(a, 1);
        }
    }

    static class BanDayClickListener extends UnitClickListener {
        /**
         * Bound to the third row and picks entry 2.
         */
        BanDayClickListener(ApplyCarToCompanyCityActivity a) {
            super(a, 2);
        }
    }

    static class TaskTypeSelectListener implements AdapterView.OnItemSelectedListener {
        final ApplyCarToCompanyCityActivity a;

        TaskTypeSelectListener(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes taskTypes, the same array the adapter shows, and the chosen text is
            // sent as "level".
            a.selectedTaskType = a.taskTypes[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** 用车范围：显示文字与提交值按下标对应。 */
    static class UseRangeSelectListener implements AdapterView.OnItemSelectedListener {
        final ApplyCarToCompanyCityActivity a;

        UseRangeSelectListener(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            a.carTypeUse = a.useCarTypes[position];
            a.carTypeValue = a.useCarTypeValues[position];
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** 常用事由按钮：标签是事由的下标，填入用车事由。 */
    static class ReasonClickListener implements View.OnClickListener {
        final ApplyCarToCompanyCityActivity a;

        ReasonClickListener(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        public void onClick(View v) {
            a.reasonEdit.setText(a.reasons[Integer.parseInt(v.getTag().toString())]);
            // Places the cursor after the inserted reason.
            a.reasonEdit.setSelection(a.reasonEdit.getText().length());
        }
    }

    /** 选定日期时间：分钟取档位值，不早于现在才填入开始时间。 */
    static class DateTimeConfirmListener implements DialogInterface.OnClickListener {
        final ApplyCarToCompanyCityActivity a;
        final DatePicker datePicker;
        final TimePicker timePicker;

        DateTimeConfirmListener(ApplyCarToCompanyCityActivity a, DatePicker datePicker, TimePicker timePicker) {
            this.a = a;
            this.datePicker = datePicker;
            this.timePicker = timePicker;
        }

        public void onClick(DialogInterface dialog, int which) {
            int minute = timePicker.getCurrentMinute();
            // The picker's minute is used as an index into MINUTE_VALUES when it fits, and that
            // entry is parsed as the real minute. A minute at or past the array length is used as
            // it is.
            if (minute < AppConstants.MINUTE_VALUES.length) {
                minute = Integer.parseInt(AppConstants.MINUTE_VALUES[minute]);
            }
            Calendar c = Calendar.getInstance();
            c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), minute, 0);
            if (a.isStartTimeValid(c.getTime())) {
                a.startTimeView.setText(a.timeFormat.format(c.getTime()));
            }
            dialog.dismiss();
        }
    }

    static class DateTimeCancelListener implements DialogInterface.OnClickListener {
        /**
         * The activity is not needed; the button only closes the dialog.
         */
        DateTimeCancelListener(ApplyCarToCompanyCityActivity a) {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** 定位点的经纬度，供“当前位置”反查地址。 */
    static class LocationListenerImpl implements BDLocationListener {
        final WeakReference<ApplyCarToCompanyCityActivity> ref;

        LocationListenerImpl(ApplyCarToCompanyCityActivity a) {
            // The weak reference does not keep the activity from being collected, and updates that
            // arrive after that are ignored.
            ref = new WeakReference<ApplyCarToCompanyCityActivity>(a);
        }

        public void onReceiveLocation(BDLocation location) {
            ApplyCarToCompanyCityActivity a = ref.get();
            if (a == null || location == null) {
                return;
            }
            a.upLatitude = location.getLatitude();
            a.upLongitude = location.getLongitude();
            // The string forms feed locateCurrent, and a null location leaves the previous values
            // in place.
            a.latitude = String.valueOf(a.upLatitude);
            a.longitude = String.valueOf(a.upLongitude);
            // The address from the update is kept until a reverse lookup replaces it.
            a.locationAddress = location.getAddrStr();
        }
    }

    /** 由经纬度反查地址，填入上车地点。 */
    static class LocateTask extends AsyncTask<String, Void, LatLng> implements OnGetGeoCoderResultListener {
        final ApplyCarToCompanyCityActivity a;
        GeoCoder coder;

        LocateTask(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        @Override
        protected void onPreExecute() {
            // The progress bar shows from here until the reverse lookup answers.
            a.locationProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected LatLng doInBackground(String... args) {
            // The strings came from String.valueOf(double), so they parse back to the same
            // coordinates.
            return new LatLng(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
        }

        @Override
        protected void onPostExecute(LatLng point) {
            // The geocoder is created when the coordinates are ready, and its answer arrives
            // through onGetReverseGeoCodeResult on this same object.
            coder = GeoCoder.newInstance();
            coder.setOnGetGeoCodeResultListener(this);
            coder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
        }

        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (coder != null) {
                // The geocoder is released on the first answer, whether it succeeded or not.
                coder.destroy();
                coder = null;
            }
            a.locationProgress.setVisibility(View.GONE);
            // A missing result or any error code shows the locating toast and leaves the pick-up
            // field unchanged.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(a, R.string.locationnowing, Toast.LENGTH_SHORT).show();
            } else {
                a.locationAddress = result.getAddress();
                a.upLocationText.setText(a.locationAddress);
            }
        }
    }

    static class DialogCancelListener implements View.OnClickListener {
        final Dialog dialog;

        DialogCancelListener(ApplyCarToCompanyCityActivity a, Dialog dialog) {
            // Keeps only the dialog; the activity argument is not stored.
            this.dialog = dialog;
        }

        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /** 确认提交：把申请发给服务端；成功后保存草稿、记下目的地并关闭页面。 */
    static class DialogSubmitListener implements View.OnClickListener {
        final ApplyCarToCompanyCityActivity a;
        final Dialog dialog;
        final Map<String, String> params = new HashMap<String, String>();

        DialogSubmitListener(ApplyCarToCompanyCityActivity a, String startTime, Dialog dialog, String days, String personCount,
                              String upLocation, String downLocation, String reason, String phone, String realName,
                              String flag, String beizhu, String userType) {
            this.a = a;
            this.dialog = dialog;
            // organid, deptid, user and flag are sent as empty strings when null; the other values
            // are sent as passed.
            params.put("organid", a.organId == null ? "" : a.organId);
            params.put("deptid", a.selectedDeptId == null ? "" : a.selectedDeptId);
            params.put("user", a.userId == null ? "" : a.userId);
            params.put("useperson", realName);
            params.put("usepersonphone", phone);
            params.put("startusetime", startTime);
            params.put("days", days);
            params.put("renshu", personCount);
            params.put("upplace", upLocation);
            params.put("downplace", downLocation);
            params.put("reason", reason);
            params.put("beizu", beizhu);
            // level is the task-type text, while scope is the value that matches the chosen use
            // range, not its shown text.
            params.put("level", a.selectedTaskType);
            params.put("scope", a.carTypeValue);
            // carTypeIds and driverIds were rebuilt by submitForm right before this dialog was
            // created.
            params.put("selectcartype", a.carTypeIds);
            params.put("selectdriver", a.driverIds);
            params.put("flag", flag == null ? "" : flag);
            params.put("index", userType);
        }

        public void onClick(View v) {
            dialog.dismiss();
            // The task shows no dialog of its own, and its reply is handled by the listener below.
            HttpPostAsyncTask task = new HttpPostAsyncTask(a, null);
            task.setShowDialog(0);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    if (resultMap == null) {
                        Toast.makeText(a, R.string.netexception, Toast.LENGTH_SHORT).show();
                    } else if ("success".equals(resultMap.get("result"))) {
                        Toast.makeText(a, String.valueOf(resultMap.get("message")), Toast.LENGTH_SHORT).show();
                        a.saveDraft();
                        a.saveSearchHistory();
                        a.finish();
                    } else {
                        // On a server-side failure only the message is shown; the form stays
                        // filled for another try.
                        Toast.makeText(a, String.valueOf(resultMap.get("message")), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.execute(Constant.APPLY_OUT_CAR_URL, params);
        }
    }

    /** 悬浮按钮：取回上次提交的申请。 */
    static class FloatButtonClickListener implements View.OnClickListener {
        final ApplyCarToCompanyCityActivity a;

        FloatButtonClickListener(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        public void onClick(View v) {
            a.restoreDraft();
        }
    }

    static class FloatLayoutClickListener extends FloatButtonClickListener {
        /**
         * Gives the layout around the floating button the same draft-restoring action.
         */
        FloatLayoutClickListener(ApplyCarToCompanyCityActivity a) {
            super(a);
        }
    }

    /** 点司机：重新选择司机。 */
    static class DriverItemClickListener implements AdapterView.OnItemClickListener {
        final ApplyCarToCompanyCityActivity a;

        DriverItemClickListener(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // openDriverPage still requires at least one chosen car type.
            a.openDriverPage();
        }
    }

    /** 点车型：重新选择车型。 */
    static class CarTypeItemClickListener implements AdapterView.OnItemClickListener {
        final ApplyCarToCompanyCityActivity a;

        CarTypeItemClickListener(ApplyCarToCompanyCityActivity a) {
            this.a = a;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            a.openCarTypePage();
        }
    }
}
