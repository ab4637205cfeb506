/*
 * Runs a car-request form. onCreate reads the launch extras, binds the views, starts periodic
 * location updates and launches background tasks (departments or auditors, signers, company
 * options, center user names), each of which is handed this activity. Car types and drivers are
 * picked in child activities, whose results come back through onActivityResult as model lists plus
 * pipe-and-comma strings. Those strings are what saveDraft stores and restoreDraft parses back.
 * The shared field flag decides which car type record layout every parse, join and summary step
 * uses. Submitting validates the inputs and opens a confirmation dialog whose listener receives
 * the collected values.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.DeptAdapter;
import com.obvoto.careasy.adapter.DriverListAdapter;
import com.obvoto.careasy.adapter.LocationListAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DeptModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.model.OptionModel;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.utils.DateUtil;
import com.obvoto.careasy.utils.DialogUtil;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.NoScrollGridView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ApplyCarToCityBbCompanyActivity extends Activity implements OnClickListener {
    /**
     * Coordinate strings read by locateCurrent, which starts an address lookup only when both are
     * non-empty.
     */
    String latitude;
    String longitude;
    /**
     * Set by initLocation and reset to null by stopLocation, which checks for null before using
     * it.
     */
    LocationClient locationClient = null;

    private LinearLayout selectDateLayout,reasonLayout;

    private Calendar calendar;

    TextView startTimeView;
    ProgressBar locationProgress;
    LinearLayout locationIcon;
    EditText upLocationEdit, carCountEdit, reasonEdit, phoneEdit,
            remarkEdit,userNameEdit;
    Spinner deptSpinner, nameSpinner, auditorSpinner, signerSpinner;
    DeptModel deptModel, nameModel;
    DeptAdapter deptListAdapter, nameListAdapter;
    TextView deptText;
    ProgressBar deptProgress, nameProgress, auditorProgress, signerProgress,refreshProgress;
    String deptName, deptId, deptCode, userName, realName;
    String auditorId, auditorName, signerId, signerName;
    NoScrollGridView carTypeGrid, driverGrid;
    String[] auditorNames, signerNames, deptNames,userNames;
    AutoCompleteTextView downLocationAutoText;
    private Button submitButton;
    ArrayAdapter deptSpinnerAdapter = null;
    ArrayAdapter nameSpinnerAdapter = null;

    /**
     * Full car type list handed to the car type selector and replaced by the list it returns;
     * selectedModels holds the chosen subset.
     */
    private List carTypeModels;
    /**
     * Drivers chosen in the driver selector or restored from a draft; onActivityResult and
     * restoreDraft replace the list object rather than refilling it.
     */
    List selectedDrivers = new ArrayList();

    PopupWindow commonLocationPopup;
    RelativeLayout popLayout;
    private RelativeLayout selectCarTypeLayout,selectDriverLayout;
    LinearLayout loadingLayout;
    private View commonLocationView;

    ListView commonLocationList;

    /**
     * Middle index of AppConstants.MINUTE_VALUES, used as the starting minute in the time picker;
     * with 12 values it is 6, with 7 values it is 3 because integer division drops the half.
     */
    int defaultMinute = AppConstants.MINUTE_VALUES.length / 2;

    List commonLocations = new ArrayList();

    /**
     * Minute-precision pattern; isTimeValid formats and re-parses "now" with it to drop the
     * seconds before comparing.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private SharedPreferences searchHistoryPrefs;
    SharedPreferences loginPrefs;
    private ArrayAdapter historyAdapter;

    private Intent intent;
    private Bundle extras;
    String organId, organName,sn,userId;
    /**
     * selectedModels is the chosen car type list that every join and summary method reads;
     * selectedDriverIds is passed to the driver selector so it can show the current choice.
     */
    List selectedModels, selectedDriverIds;

    String auditorPerson, qianpiPerson;

    /**
     * "1" selects the 7-field car type record (id, name, type info, count, detail, note, label);
     * any other value selects the 5-field record (id, name, display name, type info, type number).
     * The car type selector's result and restoreDraft both overwrite it.
     */
    String flag = "1", driverStr, carTypeStr;
    /**
     * Car type string from joinCarTypeInfos, built with the flag in force at the time; saveDraft
     * stores it and restoreDraft parses it with the restored flag.
     */
    String carTypeValue;

    private WindowManager windowManager;
    private LinearLayout floatMenuLayout;
    private ImageButton floatButton;
    private WindowManager.LayoutParams floatLayoutParams = null;

    String userTag;

    /**
     * Filled from the form by submitApply just before validation.
     */
    private String reason, upLocation;
    String hasZhuanche, timeUnit;

    /**
     * Network state captured once in readIntent; the initial loaders check it, while submit and
     * the location list test the connection again.
     */
    private boolean netAvailable;

    // 保存草稿
    private SharedPreferences applyDraftPrefs;
    private SharedPreferences positionPrefs;

    List carTypeList = new ArrayList();
    List driverList = new ArrayList();

    private String areaId, serverModel;
    String signId,centerOrganId;

    double upLatitude = 0;
    double upLongitude = 0;

    private String startTime, downLocation;

    /**
     * The listener is built with this activity; stopLocation unregisters it and sets it to null.
     */
    private BDLocationListener locationListener = new ApplyCarLocationListener(this);
    /**
     * "1" when any selected car type reports getZhuanche() equal to "1", otherwise "0"; saved in
     * the draft and, on restore, put back on the first car type only.
     */
    private String zhuancheFlag;

    private String remark;
    private String[] reasons;
    private ImageView backButton;
    private Button commonButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent must run before initViews because the title uses organName and loadUserInfo
        // reads loginPrefs, which readIntent assigns. The lists are created first so the selectors
        // and joins never see null.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_applycar_to_citybb);
        AppManager.getAppManager().addActivity(this);
        ActivityRegistry.getInstance().register(this);
        carTypeModels = new ArrayList();
        selectedModels = new ArrayList();

        readIntent();

        initViews();

        loadUserInfo();

        initLocation();

        loadCompanyInfoIfNeeded();

        loadSigners();

        loadCompanyOptions();

        initCommonLocationPopup();

        // Center user names are requested on every start, whether or not sn was supplied.
        loadNamesForCenter();
    }

    /**
     * When sn is present, readIntent has already started the department load, so auditors are
     * loaded only when sn is empty.
     */
    private void loadCompanyInfoIfNeeded() {
        if (TextUtils.isEmpty(sn)) {
            loadAuditors();
        }
    }

    private void initViews() {
        // Reset to the current time each time the date picker opens.
        calendar = Calendar.getInstance();

        selectDateLayout = (LinearLayout) findViewById(R.id.selectdate);
        locationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon);

        startTimeView = (TextView) findViewById(R.id.dateshow);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        downLocationAutoText = (AutoCompleteTextView) findViewById(R.id.down_location);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);

        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
        userNameEdit = (EditText)findViewById(R.id.txt_username);
        submitButton = (Button) findViewById(R.id.submit);
        carCountEdit = (EditText) findViewById(R.id.et_uusercarnum);
        titleView = (TextView) findViewById(R.id.vboxcartitle);
        // organName comes from the extras; if it is null, string concatenation shows "null" inside
        // the parentheses.
        titleView.setText(getResources().getString(R.string.applycar) + "(" + organName + ")");
        backButton = (ImageView) findViewById(R.id.btn_title_back);
        commonButton = (Button) findViewById(R.id.btn_common);
        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        deptSpinner = (Spinner) findViewById(R.id.spin_dept);
        nameSpinner = (Spinner) findViewById(R.id.spin_name);
        deptProgress = (ProgressBar) findViewById(R.id.progressdept);
        nameProgress = (ProgressBar) findViewById(R.id.progressname);
        remarkEdit = (EditText) findViewById(R.id.ed_beizu);
        auditorSpinner = (Spinner) findViewById(R.id.spin_shenhe);
        signerSpinner = (Spinner) findViewById(R.id.spin_qianpi);
        auditorProgress = (ProgressBar) findViewById(R.id.progressshenhe);
        signerProgress = (ProgressBar) findViewById(R.id.progressqianpi);
        signerLayout = (LinearLayout) findViewById(R.id.showqianpi);
        deptSpinner = (Spinner) findViewById(R.id.spin_dept);
        nameSpinner = (Spinner) findViewById(R.id.spin_name);

        // Three separate preference files: destination search history, the saved draft, and the
        // current position, whose "mCurrentTab" is read when building the submit dialog.
        searchHistoryPrefs = getSharedPreferences("search_history.xml",
                Context.MODE_PRIVATE);
        applyDraftPrefs = getSharedPreferences("applycarout_infor.xml",
                Activity.MODE_PRIVATE);

        positionPrefs = getSharedPreferences("currentposition",
                Context.MODE_PRIVATE);
        selectDateLayout.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        commonButton.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Must be loaded before addReasonButtons, which creates one button per entry.
        reasons = getResources().getStringArray(R.array.user_car_reasons_bengbu);

        reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        addReasonButtons();

        // Runs after downLocationAutoText is bound, because initHistory attaches its adapter to
        // that view.
        initHistory(searchHistoryPrefs.getString("history", ""));
    }

    /**
     * netAvailable is captured here for the first loads. The submit and the location list check
     * the current connection again. loginPrefs is assigned even
     * when there is no intent, because loadUserInfo depends on it. An empty area, center or server
     * value in the extras falls back to the login preferences.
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
                Log.v("---ly---",sn+"");

                areaId = extras.getString("areaid");
                centerOrganId = extras.getString("centerOrganid");
                serverModel = extras.getString("servermodel");

                if (TextUtils.isEmpty(areaId)) {
                    areaId = loginPrefs.getString("areaid", "");
                }
                if (TextUtils.isEmpty(centerOrganId)) {
                    centerOrganId = loginPrefs.getString("centerOrganid", "");
                }

                if (TextUtils.isEmpty(serverModel)) {
                    serverModel = loginPrefs.getString("servermodel", "");
                }

                // Departments are fetched only when an sn value arrives in the extras. The task is
                // started before initViews has bound the form views.
                if (!TextUtils.isEmpty(sn)) {
                    loadDepts(sn);
                }
            }
        }
    }

    /**
     * Stored history looks like "a,b,c,". split drops the trailing empty piece. An empty history
     * gives one empty-string entry. Only the last 10 entries are kept. Because new entries are
     * appended at the end, 12 stored entries show the newest 10.
     */
    private void initHistory(String text) {
        String[] history = text.split(",");
        historyAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, history);
        if (history.length > 10) {
            String[] newHistory = new String[10];
            System.arraycopy(history, history.length - 10, newHistory, 0, 10);
            historyAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, newHistory);
        }
        downLocationAutoText.setAdapter(historyAdapter);
    }

    /**
     * Empty text is ignored. The text is skipped if longhistory already holds it as a whole
     * entry. The builder is appended first but only
     * written when the entry is new.
     */
    final void saveSearchHistory() {
        String text = downLocationAutoText.getText().toString().trim();
        SharedPreferences sharedPreferences = getSharedPreferences(
                "search_history.xml",
                Context.MODE_PRIVATE);
        String longhistory = sharedPreferences.getString("history", "");

        StringBuilder builder = new StringBuilder(longhistory);

        if (!TextUtils.isEmpty(text)) {
            builder.append(text + ",");
            // Wrapping both sides in commas matches whole entries only. With history "a,bc," and
            // text "b", ",a,bc," does not contain ",b," so "a,bc,b," is written; with text "bc"
            // the match is found and nothing is written.
            if (!("," + longhistory).contains("," + text + ",")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("history", builder.toString());
                editor.commit();
            }
        }
    }

    final void loadAuditors() {
        // Uses the connection state captured in readIntent, not the current one.
        if (netAvailable) {
            new LoadAuditorsTask(this)
                    .execute(new String[]{AppConstants.AUDITOR_URL});
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.netexception),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void loadNamesByDept(String deptId) {
        if (netAvailable) {
            // The task expects the department id first and the URL second in its argument array.
            new LoadNamesTask(this)
                    .execute(new String[]{deptId, AppConstants.DEPT_USER_URL});
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.netexception),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the index of the first DeptModel whose name equals name. It returns 0 for an empty
     * name and for no match, so a missing name selects the first entry; for names [A, B], "B"
     * gives 1 and "C" gives 0. Every element must be a DeptModel or the cast fails.
     */
    final int indexOfDept(List models, String name) {
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < models.size(); i++) {
                if (name.equals(((DeptModel) models.get(i)).getName())) {
                    return i;
                }
            }
        }
        return 0;
    }

    @SuppressLint("InflateParams")
    private void initCommonLocationPopup() {
        commonLocationView = LayoutInflater.from(this).inflate(
                R.layout.car_easy_show_commonlocation, null);
        commonLocationPopup = new PopupWindow(commonLocationView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);

        ColorDrawable dw = new ColorDrawable(0x7f000000);
        // The popup gets a background drawable so it can be dismissed by touches outside it, which
        // setOutsideTouchable enables.
        commonLocationPopup.setBackgroundDrawable(dw);
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popLayout = (RelativeLayout) commonLocationView
                .findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) commonLocationView
                .findViewById(R.id.loadingpar);
        commonLocationList = (ListView) commonLocationView
                .findViewById(R.id.uplocationlistView);

        popLayout.setOnClickListener(this);

        // Taps on the popup area and on a common location row are handled by helper listeners that
        // are given this activity.
        popLayout.setOnClickListener(new PopLayoutClickListener(this));
        commonLocationList.setOnItemClickListener(new CommonLocationItemClickListener(this));
    }

    private void loadDepts(String sn) {
        if (netAvailable) {
            // The task receives sn first, then the department URL.
            new LoadDeptsTask(this)
                    .execute(new String[]{sn, AppConstants.DEPT_URL});
        } else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void loadNamesForCenter() {
        if (netAvailable) {
            // centerOrganId may be the empty string taken from loginPrefs when neither the extras
            // nor the preferences hold a value.
            new LoadCenterNamesTask(this)
                    .execute(new String[]{centerOrganId,
                            AppConstants.CENTER_USER_URL});
        } else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Reverses joinCarTypeInfos. Records are separated by commas and fields by "|", and the field
     * count must match the current flag: 7 when flag is "1", else 5, so records of any other
     * length are dropped. split drops trailing empty strings, so "1|A|t|2|d|n|" yields 6 pieces
     * and is skipped. With flag "1", "3|Van|t|2|d|n|l" gives one model with count 2. In the
     * 5-field form the count is fixed at 1. All parsed models are marked selected. A non-numeric
     * count or type number throws NumberFormatException.
     */
    private List parseCarTypeModels(String carTypeStr) {
        List carTypeModels = new ArrayList();
        if (!TextUtils.isEmpty(carTypeStr)) {
            String[] cartypes = carTypeStr.split(",");
            for (int i = 0; i < cartypes.length; i++) {
                String[] cartypeinfors = cartypes[i].split("\\|");
                if ("1".equals(flag)) {
                    if (cartypeinfors != null && cartypeinfors.length == 7) {
                        CarTypeModel carTypeModel = new CarTypeModel();
                        carTypeModel.setCarTypeId(cartypeinfors[0]);
                        carTypeModel.setCarTypeName(cartypeinfors[1]);
                        carTypeModel.setTypeInfo(cartypeinfors[2]);
                        carTypeModel.setCount(Integer.valueOf(cartypeinfors[3]));
                        carTypeModel.setDetail(cartypeinfors[4]);
                        carTypeModel.setNote(cartypeinfors[5]);
                        carTypeModel.setLabel(cartypeinfors[6]);
                        carTypeModel.setSelected(true);
                        carTypeModels.add(carTypeModel);
                    }
                } else {
                    if (cartypeinfors != null && cartypeinfors.length == 5) {
                        CarTypeModel carTypeModel = new CarTypeModel();
                        carTypeModel.setCarTypeId(cartypeinfors[0]);
                        carTypeModel.setCarTypeName(cartypeinfors[1]);
                        carTypeModel.setDisplayName(cartypeinfors[2]);
                        carTypeModel.setTypeInfo(cartypeinfors[3]);
                        carTypeModel.setTypeNumber(Integer.valueOf(cartypeinfors[4]));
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
     * Reverses joinDriverInfos: each comma-separated record must split into exactly
     * id|name|mobile, and any record with another field count is skipped.
     */
    private List parseDriverModels(String driverStr) {
        List driverModels = new ArrayList();
        if (!TextUtils.isEmpty(driverStr)) {
            String[] drivers = driverStr.split(",");
            for (int i = 0; i < drivers.length; i++) {
                String[] driverinfors = drivers[i].split("\\|");
                if (driverinfors != null && driverinfors.length == 3) {
                    DriverModel driverModel = new DriverModel();
                    driverModel.setDriverId(driverinfors[0]);
                    driverModel.setDriverName(driverinfors[1]);
                    driverModel.setMobile(driverinfors[2]);
                    driverModels.add(driverModel);
                }
            }
        }
        return driverModels;
    }

    /**
     * Takes the first "|" field of every record without checking the field count, because split
     * never returns null. "5|A|m,6|B|n" gives ["5", "6"].
     */
    private List parseDriverIds(String driverStr) {
        List driverIds = new ArrayList();
        if (!TextUtils.isEmpty(driverStr)) {
            String[] drivers = driverStr.split(",");
            for (int i = 0; i < drivers.length; i++) {
                String[] driverinfors = drivers[i].split("\\|");
                if (driverinfors != null) {
                    driverIds.add(driverinfors[0]);
                }
            }
        }
        return driverIds;
    }

    private void loadUserInfo() {
        // Values stored at login; the defaults are empty. realName also gates submitApply, which
        // refuses to proceed when it is empty.
        userName = loginPrefs.getString("userName", "");
        realName = loginPrefs.getString("realname", "");
        phoneEdit.setHint(getResources().getString(R.string.chengcherenphone)
                + "(" + userName + ")");
        userNameEdit.setHint(getResources().getString(R.string.usernameusecar) + "(" + realName + ")");
    }

    private void initLocation() {
        // 定位初始化
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // GPS is preferred, coordinates are requested as bd09ll, and updates repeat every 5000 ms.
        // requestLocation after start asks for a first fix without waiting for the first period.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.GpsFirst);
        option.setProdName("CarEasyApp");
        option.setScanSpan(5000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * Does nothing unless the client exists and is started, so a second call after cleanup is
     * harmless. The client is stopped only after its listener has been unregistered.
     */
    private void stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }

    private void addReasonButtons(){
        for (int i = 0; i < reasons.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(reasons[i]);
            // Each button's tag is its index in reasons as a string, e.g. "2" for the third
            // reason, and all buttons share the same kind of listener.
            tv.setTag(i+"");
            tv.setOnClickListener(new ReasonButtonClickListener(this));
            reasonLayout.addView(view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates stop here and not in onPause, so they continue while the activity is
        // paused.
        stopLocation();
        // The overlay must be removed from the WindowManager explicitly, because it is not part of
        // the activity's view tree.
        if (floatMenuLayout != null) {
            windowManager.removeView(floatMenuLayout);
            floatMenuLayout = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The overlay is removed on every pause and re-added in onResume, so at most one is
        // attached at a time; the null check skips removal when adding it failed or it was already
        // removed.
        if (floatMenuLayout != null) {
            windowManager.removeView(floatMenuLayout);
            floatMenuLayout = null;
        }
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds a new overlay each time the activity resumes; onPause removed the previous one.
        addFloatMenu();
        StatService.onResume(this);
    }

    private void showDateTimePicker() {
        AlertDialog.Builder dateTimePicker = new AlertDialog.Builder(this);
        View dateTimeLayout = View.inflate(this,
                R.layout.car_easy_date_time_picker, null);
        DatePicker datePicker = (DatePicker) dateTimeLayout
                .findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) dateTimeLayout
                .findViewById(R.id.timePicker);
        dateTimePicker.setTitle(R.string.selectdata);
        dateTimePicker.setView(dateTimeLayout);
        // The date starts at today and the hour at the current hour, but the minute starts at
        // defaultMinute rather than the current minute.
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(defaultMinute);
        DateUtil.setupTimePicker(timePicker);

        // Both pickers are handed to the confirm listener, which reads the chosen date and time
        // when the positive button is pressed.
        dateTimePicker.setPositiveButton(R.string.submit,
                new DateTimeConfirmListener(this, datePicker, timePicker))
                .setNegativeButton(R.string.cancel,
                        new DateTimeCancelListener(this));
        dateTimePicker.create().show();

    }

    /**
     * The current time is cut to whole minutes by a format-then-parse round trip. At 10:15:40
     * "now" becomes 10:15, so a selection of 10:15 passes and 10:14 shows a toast and fails. A
     * parse failure leaves the result true.
     */
    private boolean isTimeValid(Date selectedDate) {
        boolean isValid = true;
        Date currentDate = Calendar.getInstance().getTime();
        String currentDateStr = dateFormat.format(currentDate);
        try {
            Date currentday = dateFormat.parse(currentDateStr);
            if (currentday.after(selectedDate)) {
                Toast.makeText(this, R.string.alertmsg, Toast.LENGTH_SHORT)
                        .show();
                isValid = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    private void locateCurrent() {
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            // The task receives latitude first, then longitude. Without both values the user is
            // told the location is still being found.
            new LocateAddressTask(this)
                    .execute(new String[]{latitude, longitude});
        } else {
            Toast.makeText(this, R.string.locationnowing, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Request code 0; onActivityResult reads flag, selectModels and carTypeModels back from the
     * result. The casts to Serializable work for the ArrayList instances this class creates.
     * "orgId" carries organId, while "organid" carries centerOrganId.
     */
    final void openCarTypeSelector() {
        Intent carTypeIntent = new Intent(this,
                MySelectCarTypePagerActivity.class);
        carTypeIntent.putExtra("carSelect", 1);
        carTypeIntent.putExtra("orgId", organId);
        Bundle extras = new Bundle();
        extras.putSerializable("selectModels",
                (Serializable) selectedModels);
        extras.putSerializable("carTypeModels",
                (Serializable) carTypeModels);
        extras.putString("userid", userId);
        extras.putString("organid", centerOrganId);
        extras.putString("haszhuanche", hasZhuanche);
        carTypeIntent.putExtras(extras);
        startActivityForResult(carTypeIntent, 0);

    }

    final void openDriverSelector() {
        // The joined string is used only to check that at least one car type is chosen, but it is
        // also stored in carTypeStr. Drivers can be picked only after a car type.
        carTypeStr = joinCarTypeNames(selectedModels);
        if (!TextUtils.isEmpty(carTypeStr)) {
            Intent driverIntent = new Intent(this,
                    MySelectDriverCompanyActivity.class);
            Bundle extras = new Bundle();
            extras.putString("organid", centerOrganId);
            extras.putString("userid", userId);
            extras.putStringArrayList("selectIds",
                    (ArrayList) selectedDriverIds);
            driverIntent.putExtras(extras);
            // Request code 1; the result is read back in onActivityResult.
            startActivityForResult(driverIntent, 1);
        } else {
            Toast.makeText(this, R.string.cartypenotnull, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            // clear empties the previous list object before the field is pointed at the returned
            // list; the previous driver adapter was built on that object.
            selectedDrivers.clear();
            selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverListAdapter driverAdapterNew = new DriverListAdapter(this,
                    selectedDrivers);
            // Rebuilt as id|name|mobile records so saveDraft stores the current driver choice.
            driverStr = joinDriverInfos(selectedDrivers);
            driverGrid.setAdapter(driverAdapterNew);
        } else if (requestCode == 0 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The flag is replaced before joinCarTypeInfos runs, so carTypeValue uses the
                // record layout of the new selection.
                flag = bundle.getString("flag");
                selectedModels = (List) bundle
                        .getSerializable("selectModels");
                carTypeModels = (List) bundle
                        .getSerializable("carTypeModels");
                // The CarTypeAdapter's third argument is false for flag "1" and true otherwise,
                // the same mapping restoreDraft uses.
                if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                    CarTypeAdapter carTypeAdapterNew = new CarTypeAdapter(
                            ApplyCarToCityBbCompanyActivity.this, selectedModels, false);
                    carTypeValue = joinCarTypeInfos(selectedModels);
                    carTypeGrid.setAdapter(carTypeAdapterNew);

                } else {
                    CarTypeAdapter carTypeAdapterNew = new CarTypeAdapter(
                            ApplyCarToCityBbCompanyActivity.this, selectedModels, true);
                    carTypeValue = joinCarTypeInfos(selectedModels);
                    carTypeGrid.setAdapter(carTypeAdapterNew);
                }
            }
        }
    }

    /**
     * Joins driver ids with "|" and no trailing separator: ids 3 and 8 give "3|8", and a null or
     * empty list gives "".
     */
    private String joinDriverIds(List driverModels) {
        String driverIds = "";
        if (driverModels != null && driverModels.size() != 0) {
            for (int i = 0; i < driverModels.size(); i++) {
                if (i == driverModels.size() - 1) {
                    driverIds += ((DriverModel) driverModels.get(i)).getDriverId();
                } else {
                    driverIds += ((DriverModel) driverModels.get(i)).getDriverId() + "|";
                }
            }
        }
        return driverIds;
    }

    /**
     * Builds id|name|mobile per driver, separated by commas, so parseDriverModels and
     * parseDriverIds can read it back. Two drivers give "3|A|m1,8|B|m2".
     */
    private String joinDriverInfos(List driverModels) {
        String drivers = "";
        if (driverModels != null && driverModels.size() != 0) {
            for (int i = 0; i < driverModels.size(); i++) {
                if (i == driverModels.size() - 1) {
                    drivers += ((DriverModel) driverModels.get(i)).getDriverId() + "|";
                    drivers += ((DriverModel) driverModels.get(i)).getDriverName() + "|";
                    drivers += ((DriverModel) driverModels.get(i)).getMobile();
                } else {
                    drivers += ((DriverModel) driverModels.get(i)).getDriverId() + "|";
                    drivers += ((DriverModel) driverModels.get(i)).getDriverName() + "|";
                    drivers += ((DriverModel) driverModels.get(i)).getMobile() + ",";
                }
            }
        }
        return drivers;
    }

    /**
     * Writes 7 fields per model when flag is "1" and 5 otherwise, in the order parseCarTypeModels
     * reads them; fields are joined by "|" and models by ",", with no trailing separator. A field
     * that contains "|" or "," would change the field count on parsing and the record would be
     * dropped.
     */
    private String joinCarTypeInfos(List carTypeModels) {
        String carTypes = "";
        if (carTypeModels != null && carTypeModels.size() != 0) {
            if ("1".equals(flag)) {
                for (int i = 0; i < carTypeModels.size(); i++) {
                    if (i == carTypeModels.size() - 1) {
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getCarTypeId() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getCarTypeName() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getTypeInfo() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getCount() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getDetail() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getNote() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getLabel();
                    } else {
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getCarTypeId() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getCarTypeName() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getTypeInfo() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getCount() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getDetail() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getNote() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getLabel() + ",";
                    }

                }
            } else {
                for (int i = 0; i < carTypeModels.size(); i++) {
                    if (i == carTypeModels.size() - 1) {
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getCarTypeId() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getCarTypeName() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getDisplayName() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getTypeInfo() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getTypeNumber();
                    } else {
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getCarTypeId() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getCarTypeName() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getDisplayName() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getTypeInfo() + "|";
                        carTypes += ((CarTypeModel) carTypeModels.get(i))
                                .getTypeNumber() + ",";
                    }

                }
            }
        }
        return carTypes;
    }

    private void showSubmitDialog(String mobile, String time, String startPlace,
                                  String endPlace, String reason, String name,
                                  String auditor, String signer, String remark) {
        Dialog dialog;

        // Empty when no tab position has been stored; it is passed unchanged to the confirm
        // listener.
        String mCurrentTab = positionPrefs.getString("mCurrentTab", "");
        View diaView = View.inflate(this,
                R.layout.car_easy_submit_dialog_bengbu, null);
        dialog = DialogUtil.createDialog(this, diaView,
                "确认提交用车申请");
        TextView starttimeDialog = (TextView) diaView
                .findViewById(R.id.startDatedialog);
        TextView phoneDialog = (TextView) diaView
                .findViewById(R.id.userpersonphone);
        TextView shangwuDialog = (TextView) diaView
                .findViewById(R.id.userpersonup);
        TextView xiawuDialog = (TextView) diaView
                .findViewById(R.id.userpersondown);
        TextView reasonDialog = (TextView) diaView
                .findViewById(R.id.userpersonreason);
        TextView carTypeDialog = (TextView) diaView
                .findViewById(R.id.userpersoncar);
        TextView driverTypeDialog = (TextView) diaView
                .findViewById(R.id.userpersondriiver);
        TextView shenheDialog = (TextView) diaView
                .findViewById(R.id.shenhedialog);
        TextView userDialog = (TextView) diaView
                .findViewById(R.id.userperson);
        TextView qianpiDialog = (TextView) diaView
                .findViewById(R.id.qianpidialog);
        TextView remarkDialog = (TextView) diaView
                .findViewById(R.id.dialog_beizu);
        Button cancleSubmit = (Button) diaView
                .findViewById(R.id.dialogCancel);
        Button confirmSubmit = (Button) diaView
                .findViewById(R.id.dialogSubmit);

        starttimeDialog.setText(time);
        // The phone line shows the userName field, which submitApply has just set to the phone
        // input, the same value it passes as mobile.
        phoneDialog.setText(userName);
        shangwuDialog.setText(startPlace);
        xiawuDialog.setText(endPlace);
        reasonDialog.setText(reason);
        userDialog.setText(name);
        remarkDialog.setText(remark);

        // Index 0 of the auditor spinner holds the "select" prompt from auditorOptions, so when
        // the prompt is still chosen the dialog shows a blank.
        if (!TextUtils.isEmpty(auditor)
                && !getResources().getString(R.string.selectcheckuser)
                .equals(auditor)) {
            shenheDialog.setText(auditor);
        } else {
            shenheDialog.setText("");
        }
        if (!TextUtils.isEmpty(signer)
                && !getResources().getString(R.string.selectqianpi)
                .equals(signer)) {
            qianpiDialog.setText(signer);
        } else {
            qianpiDialog.setText("");
        }

        String carTypes = "";
        // With a center organisation and flag "1" each car type is shown as name:count, e.g.
        // "Van:2,Car:1"; in every other case display names are shown, separated by commas.
        if (!TextUtils.isEmpty(centerOrganId)) {
            if ("1".equals(flag)) {
                if (selectedModels != null) {
                    for (int i = 0; i < selectedModels.size(); i++) {
                        if (i == selectedModels.size() - 1) {
                            carTypes += ((CarTypeModel) selectedModels.get(i))
                                    .getCarTypeName()
                                    + ":"
                                    + ((CarTypeModel) selectedModels.get(i))
                                    .getCount();
                        } else {
                            carTypes += ((CarTypeModel) selectedModels.get(i))
                                    .getCarTypeName()
                                    + ":"
                                    + ((CarTypeModel) selectedModels.get(i))
                                    .getCount() + ",";
                        }

                    }
                }
                carTypeDialog.setText(carTypes);
            } else {
                if (selectedModels != null) {
                    for (int i = 0; i < selectedModels.size(); i++) {
                        if (i == selectedModels.size() - 1) {
                            carTypes += ((CarTypeModel) selectedModels.get(i))
                                    .getDisplayName();
                        } else {
                            carTypes += ((CarTypeModel) selectedModels.get(i))
                                    .getDisplayName() + ",";
                        }

                    }
                }
                carTypeDialog.setText(carTypes);
            }
        } else {
            if (selectedModels != null) {
                for (int i = 0; i < selectedModels.size(); i++) {
                    if (i == selectedModels.size() - 1) {
                        carTypes += ((CarTypeModel) selectedModels.get(i))
                                .getDisplayName();
                    } else {
                        carTypes += ((CarTypeModel) selectedModels.get(i))
                                .getDisplayName() + ",";
                    }

                }
            }
            carTypeDialog.setText(carTypes);
        }

        // Driver names are shown separated by commas, with no separator after the last one.
        String drivers = "";
        if (selectedDrivers != null) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    drivers += ((DriverModel) selectedDrivers.get(i)).getDriverName();
                } else {
                    drivers += ((DriverModel) selectedDrivers.get(i)).getDriverName() + ",";
                }
            }
        }
        driverTypeDialog.setText(drivers);

        // The dialog is handed to both listeners; the confirm listener also receives the form
        // values and mCurrentTab for the request.
        cancleSubmit.setOnClickListener(new SubmitCancelListener(this, dialog));
        confirmSubmit.setOnClickListener(new SubmitConfirmListener(this, time, dialog, startPlace,
                endPlace, reason, mobile, name, remark, mCurrentTab));
    }

    /**
     * The form values are stored in fields first. The checks then run in this order: rider name
     * from login, start time, pickup place, reason, car types. Only the first failure is reported.
     * The connection is tested live, not through netAvailable.
     */
    private void submitApply() {
        startTime = startTimeView.getText().toString().trim();
        upLocation = upLocationEdit.getText().toString().trim();
        downLocation = downLocationAutoText.getText().toString().trim();
        reason = reasonEdit.getText().toString().trim();
        remark = remarkEdit.getText().toString().trim();
        // Computed before validation so the zhuanche check below can require at least one driver.
        driverIds = joinDriverIds(selectedDrivers);
        // userName is overwritten with the phone input and passed to showSubmitDialog as the
        // mobile value.
        userName = phoneEdit.getText().toString().trim();
        String typedName = userNameEdit.getText().toString().trim();
        // Both branches produce id|count records joined by commas; an empty result means no car
        // type is selected.
        if (!TextUtils.isEmpty(centerOrganId)) {
            carTypeStr = joinCarTypeIdNames(selectedModels);
        } else {
            carTypeStr = joinCarTypeNames(selectedModels);
        }
        // The name check uses realName from the login preferences, not the typed name; the typed
        // name only replaces realName in the dialog when it is non-empty.
        if (TextUtils.isEmpty(realName)
                || getResources().getString(R.string.pleaseselect).equals(
                realName)) {
            Toast.makeText(this, R.string.selectusercar, Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (TextUtils.isEmpty(startTime)) {
                Toast.makeText(this, R.string.starttimenotnull,
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(upLocation)) {
                Toast.makeText(this, R.string.inputshanglocation,
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(reason)) {
                Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT)
                        .show();
            } else if (TextUtils.isEmpty(carTypeStr)) {
                Toast.makeText(this, R.string.pleaseselectcartype,
                        Toast.LENGTH_SHORT).show();
            } else {
                // A zhuanche car type requires at least one driver: with one selected and no
                // drivers, a toast is shown instead of the dialog.
                if (NetworkUtils.isNetworkAvailable(ApplyCarToCityBbCompanyActivity.this)) {
                    boolean iszhuanche = hasZhuancheCar(selectedModels);
                    if (iszhuanche) {
                        zhuancheFlag = "1";
                    } else {
                        zhuancheFlag = "0";
                    }
                    if (iszhuanche && TextUtils.isEmpty(driverIds)) {
                        Toast.makeText(this, R.string.selectzhuanchedriver,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showSubmitDialog(userName, startTime, upLocation,
                                downLocation, reason, TextUtils.isEmpty(typedName) ? realName : typedName, auditorName,
                                signerName, remark);
                    }
                } else {
                    Toast.makeText(this, R.string.netexception,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Produces id|count per model joined by commas: ids 4 and 9 with counts 2 and 1 give
     * "4|2,9|1"; a null or empty list gives "".
     */
    private String joinCarTypeIdNames(List carTypeModels) {
        String carTypeStr = "";
        if (carTypeModels != null && carTypeModels.size() != 0) {
            for (int i = 0; i < carTypeModels.size(); i++) {
                if (i == carTypeModels.size() - 1) {
                    carTypeStr += ((CarTypeModel) carTypeModels.get(i)).getCarTypeId()
                            + "|";
                    carTypeStr += ((CarTypeModel) carTypeModels.get(i)).getCount();
                } else {
                    carTypeStr += ((CarTypeModel) carTypeModels.get(i)).getCarTypeId()
                            + "|";
                    carTypeStr += ((CarTypeModel) carTypeModels.get(i)).getCount()
                            + ",";
                }
            }
        }
        return carTypeStr;
    }

    /**
     * Stops at the first model whose getZhuanche() is "1"; a null or empty list gives false.
     */
    private boolean hasZhuancheCar(List carTypeModels) {
        boolean hasZhuancheCar = false;
        if (carTypeModels != null && carTypeModels.size() != 0) {
            for (int i = 0; i < carTypeModels.size(); i++) {
                if ("1".equals(((CarTypeModel) carTypeModels.get(i)).getZhuanche())) {
                    hasZhuancheCar = true;
                    break;
                }
            }
        }
        return hasZhuancheCar;
    }

    /**
     * A second tap dismisses the popup. Otherwise the popup is shown at the bottom and the list is
     * filled from the cached commonLocations, or loaded by a task when the cache is empty.
     * Offline, the popup still opens but only a toast explains why it stays empty.
     */
    private void toggleCommonLocations() {
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else {
            commonLocationPopup.showAtLocation(findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (NetworkUtils.isNetworkAvailable(ApplyCarToCityBbCompanyActivity.this)) {
                if (commonLocations != null && commonLocations.size() != 0) {
                    LocationListAdapter myadapter = new LocationListAdapter(
                            ApplyCarToCityBbCompanyActivity.this, commonLocations);
                    commonLocationList.setAdapter(myadapter);
                } else {
                    new LoadCommonLocationsTask(this)
                            .execute(new String[]{AppConstants.COMMON_LOCATION_URL});
                }
            } else {
                Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void loadSigners() {
        if (netAvailable) {
            // Uses the connection state captured in readIntent.
            new LoadSignersTask(
                    this)
                    .execute(new String[]{AppConstants.SIGNER_URL});
        } else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void loadCompanyOptions() {
        if (netAvailable) {
            // Uses the connection state captured in readIntent.
            new LoadCompanyOptionsTask(
                    this)
                    .execute(new String[]{AppConstants.COMPANY_OPTION_URL});
        } else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Index 0 is the prompt, so spinner position p maps to auditorList index p - 1. Two auditors
     * give [prompt, a, b].
     */
    private String[] auditorOptions(List auditorList) {
        String[] auditors = new String[auditorList.size() + 1];
        auditors[0] = getString(R.string.selectcheckuser);
        for (int i = 0; i < auditorList.size(); i++) {
            auditors[i + 1] = ((OptionModel) auditorList.get(i)).getName();
        }
        return auditors;
    }

    /**
     * Same layout as auditorOptions, with the signer prompt at index 0.
     */
    final String[] signerOptions(List signerModels) {
        String[] signers = new String[signerModels.size() + 1];
        signers[0] = getString(R.string.selectqianpi);
        for (int i = 0; i < signerModels.size(); i++) {
            signers[i + 1] = ((OptionModel) signerModels.get(i)).getName();
        }
        return signers;
    }

    /**
     * The empty id at index 0 lines up with the prompt entry, so the same spinner position picks
     * the matching id: [prompt, a, b] pairs with ["", idA, idB].
     */
    final String[] optionIds(List optionModels) {
        String[] ids = new String[optionModels.size() + 1];
        ids[0] = "";
        for (int i = 0; i < optionModels.size(); i++) {
            ids[i + 1] = ((OptionModel) optionModels.get(i)).getId();
        }
        return ids;
    }

    /**
     * driverIds is set by submitApply; titleView and signerLayout are bound in initViews.
     */
    String driverIds;
    TextView titleView;
    LinearLayout signerLayout;

    @Override
    public void onClick(View view) {

        // Only the views registered in initViews reach this switch; pop_layout clicks go to
        // PopLayoutClickListener instead.
        switch (view.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.selectdate:
                showDateTimePicker();
                break;
            case R.id.dingweilocationicon:
                locateCurrent();
                break;
            case R.id.btn_common:
                toggleCommonLocations();
                break;
            case R.id.selectcartype:
                openCarTypeSelector();
                break;
            case R.id.selectdriver:
                openDriverSelector();
                break;
            case R.id.submit:
                submitApply();
                break;
        }
    }

    /**
     * Uses the same id|count record format as joinCarTypeIdNames; openDriverSelector and
     * submitApply treat an empty result as no car type selected.
     */
    private String joinCarTypeNames(List carTypeModels) {
        String carTypeStr = "";
        if (carTypeModels != null && carTypeModels.size() != 0) {
            for (int i = 0; i < carTypeModels.size(); i++) {
                if (i == carTypeModels.size() - 1) {
                    carTypeStr += ((CarTypeModel) carTypeModels.get(i)).getCarTypeId()
                            + "|";
                    carTypeStr += ((CarTypeModel) carTypeModels.get(i)).getCount();
                } else {
                    carTypeStr += ((CarTypeModel) carTypeModels.get(i)).getCarTypeId()
                            + "|";
                    carTypeStr += ((CarTypeModel) carTypeModels.get(i)).getCount()
                            + ",";
                }
            }
        }
        return carTypeStr;
    }

    /**
     * TYPE_PHONE windows need the system overlay permission; without it no overlay is shown.
     * FLAG_NOT_FOCUSABLE keeps key input with the activity. Measuring with UNSPECIFIED gives the
     * layout its natural size.
     */
    @SuppressLint("InflateParams")
    private void addFloatMenu() {
        // A new params object and a new WindowManager reference are taken on every resume.
        floatLayoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(
                Context.WINDOW_SERVICE);
        floatLayoutParams.type = LayoutParams.TYPE_PHONE;
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        floatLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        floatLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        floatLayoutParams.width = LayoutParams.WRAP_CONTENT;
        floatLayoutParams.height = LayoutParams.WRAP_CONTENT;

        floatMenuLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.alert_window_menu, null);
        try {
            windowManager.addView(floatMenuLayout, floatLayoutParams);
        } catch (WindowManager.BadTokenException | SecurityException e) {
            // Leaving the field null makes onPause and onDestroy skip removeView for an overlay
            // that was never attached.
            floatMenuLayout = null;
            return;
        }
        floatButton = (ImageButton) floatMenuLayout
                .findViewById(R.id.alert_window_imagebtn);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // The layout is measured once after it is attached; the float button and the whole menu
        // each get their own click listener.
        floatMenuLayout.measure(w, h);
        floatButton.setOnClickListener(new FloatButtonClickListener(this));
        floatMenuLayout.setOnClickListener(new FloatMenuClickListener(this));
    }

    /**
     * Does nothing but show a toast unless saveDraft has stored the "flag" marker. The start time
     * is set to now instead of being restored, and the selections are rebuilt from the saved
     * strings.
     */
    final void restoreDraft() {
        boolean isSaved = applyDraftPrefs.getBoolean("flag", false);
        if (isSaved) {
            String userNameStr = applyDraftPrefs.getString("useperson", "");
            String phoneStr = applyDraftPrefs.getString("userphone", "");
            String renshuStr = applyDraftPrefs.getString("renshu", "");
            String upPlace = applyDraftPrefs.getString("upplace", "");
            String downPlace = applyDraftPrefs.getString("downplace", "");
            String savedReason = applyDraftPrefs.getString("reason", "");
            // Restored before parseCarTypeModels runs, so the saved carTypeValue is split with the
            // same field count it was written with.
            flag = applyDraftPrefs.getString("flag_zc", "");
            zhuancheFlag = applyDraftPrefs.getString("zhuangchestr", "");
            // true for any flag other than "1", matching the adapter mode onActivityResult
            // chooses.
            boolean zhuanche = !"1".equals(flag) ? true : false;
            driverStr = applyDraftPrefs.getString("driverstrsv", "");
            carTypeValue = applyDraftPrefs.getString("cartypestrsv", "");
            String current = DateUtil.formatDate(new Date());
            startTimeView.setText(current);
            userNameEdit.setText(userNameStr);
            phoneEdit.setText(phoneStr);
            carCountEdit.setText(renshuStr);
            upLocationEdit.setText(upPlace);
            downLocationAutoText.setText(downPlace);
            reasonEdit.setText(savedReason);

            // The driver list and its ids are rebuilt from the same saved string; a missing value
            // reads as "" and gives empty lists.
            selectedDrivers = parseDriverModels(driverStr);
            System.out.println("flag="+flag+ "cartypeinfor="+carTypeValue);
            selectedDriverIds = parseDriverIds(driverStr);
            DriverListAdapter driverAdapterNew = new DriverListAdapter(this,
                    selectedDrivers);
            driverGrid.setAdapter(driverAdapterNew);
            driverGrid.setOnItemClickListener(new DriverGridItemClickListener(this));
            selectedModels = parseCarTypeModels(carTypeValue);
            if (selectedModels != null && selectedModels.size() != 0) {
                ((CarTypeModel) selectedModels.get(0)).setZhuanche(zhuancheFlag);
            }
            CarTypeAdapter carTypeAdapterNew = new CarTypeAdapter(
                    this, selectedModels, zhuanche);
            carTypeGrid.setAdapter(carTypeAdapterNew);
            carTypeGrid.setOnItemClickListener(new CarTypeGridItemClickListener(this));
        } else {
            Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Writes the form and the selection strings. If driverStr or carTypeValue was never set,
     * putString with null removes that key, and restoreDraft then reads "" and restores no drivers
     * or car types. The start time and the auditor and signer choices are not saved.
     */
    final void saveDraft() {
        SharedPreferences.Editor editor = applyDraftPrefs.edit();
        editor.putBoolean("flag", true);
        editor.putString("useperson", userNameEdit.getText().toString());
        editor.putString("userphone", phoneEdit.getText().toString());
        editor.putString("renshu", carCountEdit.getText().toString());
        editor.putString("upplace", upLocationEdit.getText().toString());
        editor.putString("downplace", downLocationAutoText.getText().toString());
        editor.putString("reason", reasonEdit.getText().toString());
        editor.putString("flag_zc", flag);
        editor.putString("zhuangchestr", zhuancheFlag);
        editor.putString("driverstrsv", driverStr);
        editor.putString("cartypestrsv", carTypeValue);
        System.out.println("driverstrsv="+driverStr);
        System.out.println("cartypestrsv="+carTypeValue);
        // commit writes synchronously, so the draft is on disk when this method returns.
        editor.commit();

    }
}
