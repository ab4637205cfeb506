/*
 * Runs a vehicle-use application form. onCreateView inflates the layout, binds the views and
 * preferences, reads the launch arguments, starts periodic location updates and fires background
 * tasks for departments, center info, organ list and car models. Car types and drivers are chosen
 * in other activities started for request codes 0 and 1, and onActivityResult stores both the
 * model lists and their pipe-and-comma strings. submitApply checks the fields and builds a
 * confirmation dialog. saveApplyState and restoreApplyState carry a draft of the form through a
 * preferences file, tied to the user id.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.DateUtil;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.NoScrollGridView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Apply city car fm.
 */
public class ApplyCityHsServiceCarFragment extends Fragment implements View.OnClickListener {

    /**
     * Drop-off field whose autocomplete suggestions come from the saved search history;
     * saveSearchHistory reads its text when deciding what to store.
     */
    AutoCompleteTextView downLocationEdit;

    private String upLocation;

    private String downLocation;

    private String reason;

    private LinearLayout dateLayout;

    private String startTime;

    /**
     * Every car type handed to and returned from the car-type picker; created empty in
     * onCreateView and replaced wholesale by each picker result.
     */
    private List carTypeModels;

    /**
     * Car types currently chosen; the driver-picker guard, submitApply and the confirmation dialog
     * all build their car strings from this list.
     */
    List selectedCarModels;

    EditText reasonEdit;

    String phone;

    EditText personCountEdit;

    EditText dayEdit;

    EditText upLocationEdit;

    EditText phoneEdit;

    String realName;

    /**
     * Backed by rempsw.xml; supplies the saved phone, real name, and the server model and center
     * organ id used when the arguments lack them.
     */
    SharedPreferences rememberPrefs;

    private String remark;

    private EditText remarkEdit;

    /**
     * Launch argument "sn"; when non-empty, readArguments passes it to loadSnInfo.
     */
    String serialNumber;

    /**
     * Forwarded unchanged to the center car-type picker under the key "haszhuanche".
     */
    String hasZhuanche;

    /**
     * Set to "1" or "0" by submitApply from the selected cars, then written to and read back from
     * the draft preferences under "flag_zc".
     */
    private String zhuanchFlag;

    private String[] reasons;

    NoScrollGridView carTypeGrid;

    NoScrollGridView driverGrid;

    private Button submitButton;

    private Bundle argBundle;

    /**
     * Drivers returned by the driver picker; each result replaces the list rather than merging,
     * and submitApply and the dialog read it.
     */
    List driverList = new ArrayList();

    /**
     * Ids handed back to the driver picker on the next launch; null until a picker result or a
     * restore fills it.
     */
    List selectedDriverIds;

    String userId;

    /**
     * Copy of userId taken at the moment the arguments are read.
     */
    String userIdBackup;

    LinearLayout signLayout;

    private Calendar calendar;

    double lastLatitude = 0;

    double lastLongitude = 0;

    LocationClient locationClient = null;

    /**
     * Middle index of AppConstants.MINUTE_VALUES (a table of 12 entries gives 6); showDatePicker
     * hands it to the time picker as the starting minute.
     */
    int defaultMinute = AppConstants.MINUTE_VALUES.length / 2;

    private LinearLayout alertWindowView;

    private WindowManager windowManager;

    private WindowManager.LayoutParams alertParams = null;

    private ImageButton alertButton;

    /**
     * When this list is null or empty, the confirmation dialog hides its showqianpidialog section;
     * otherwise the section is shown.
     */
    List zhuanchDriversList = new ArrayList();

    /**
     * Selection mode reported by the car-type picker; with a center organ id, "1" switches the
     * dialog to a "type:count" summary and the adapter to its false variant.
     */
    String carSelectFlag = "1";

    private SharedPreferences applyCarPrefs;

    /**
     * Passed to the confirmation dialog; a null value or the selectcheckuser prompt text is
     * displayed as blank.
     */
    String checkUserName;

    /**
     * Passed to the confirmation dialog; a null value or the selectqianpi prompt text is displayed
     * as blank.
     */
    String signUserName;

    String pendingDriverName;

    // 组织id
    String organId;

    String myCompanyName;

    /**
     * Joined car-type ids rebuilt from selectedCarModels by openDriverSelect and submitApply; with
     * a center organ id, submitApply adds each type's count.
     */
    String carTypeParam;

    /**
     * Driver ids joined with "|"; empty means no driver, which blocks submission only when a
     * selected car has flag "1".
     */
    String driverParam;

    List spareListA = new ArrayList();

    List spareListB = new ArrayList();

    String longitude;

    String latitude;

    private boolean hasNetwork;

    /**
     * Drivers as "id|name|phone" entries joined by commas, produced by joinDrivers and stored in
     * the draft under "driverstrsv".
     */
    String driverInfoStr;

    /**
     * Car types as "id|typeName|name|description|seats" entries joined by commas, produced by
     * joinCarTypes and stored in the draft under "cartypestrsv".
     */
    String carTypeInfoStr;

    /**
     * Compared with the saved draft's server model in restoreApplyState; the car types of a draft
     * come back only when the two are equal.
     */
    private String serverModel;

    private RelativeLayout carTypeLayout;

    private RelativeLayout driverLayout;

    String[] preUserName;

    String[] preUserId;

    String[] checkUserNames;

    String[] checkUserIds;

    ArrayAdapter checkAdapter = null;

    ArrayAdapter signAdapter = null;

    Spinner deptSpinner;

    Spinner nameSpinner;

    private SharedPreferences positionPrefs;

    private SharedPreferences searchHistoryPrefs;

    TextView unitLabel;

    private ArrayAdapter historyAdapter;

    /**
     * Chooses between two flows. When non-empty, the center variants of the car and driver pickers
     * are used, the car parameter carries counts and the dialog summary follows carSelectFlag;
     * when empty, the plain picker variants are used.
     */
    String centerOrganId;

    private View unitPopupView;

    PopupWindow unitPopup;

    private LinearLayout useTimeUnitLayout;

    private LinearLayout hourLayout;

    private LinearLayout dayLayout;

    private LinearLayout halfDayLayout;

    /**
     * Shows the chosen start time, which submitApply reads back as startTime; restoreApplyState
     * overwrites it with today's formatted date.
     */
    TextView dateShow;

    String spareTextA;

    String spareTextB;

    String extraInfo;

    PopupWindow locationPopup;

    private View locationPopupView;

    LinearLayout locationIconLayout;

    RelativeLayout popLayout;

    LinearLayout loadingLayout;

    ListView locationListView;

    /**
     * Unit label appended to the day count, so "3" followed by the unit text becomes the useDays
     * string shown in the dialog.
     */
    TextView unitText;

    private LinearLayout reasonLayout;

    private String personCount;

    ProgressBar refreshProgress;

    ProgressBar locationProgress;

    Spinner checkSpinner;

    Spinner signSpinner;

    ProgressBar checkProgress;

    ProgressBar signProgress;

    ProgressBar deptProgress;

    ProgressBar nameProgress;

    private com.obvoto.careasy.adapter.CarTypeAdapter carListAdapter;

    com.obvoto.careasy.adapter.DeptListAdapter carTypeListAdapter;

    com.obvoto.careasy.adapter.DeptListAdapter driverListAdapter;

    com.obvoto.careasy.model.DeptModel selectedCompany;

    com.obvoto.careasy.model.DeptModel currentDept;

    /**
     * Common locations kept for the popup; toggleLocationPopup reuses a non-empty cache instead of
     * fetching again, and onDestroy clears it.
     */
    List locationCache = new ArrayList();

    /**
     * Registered with the location client by startLocation and unregistered by stopLocation.
     */
    private BDLocationListener locationListener = new FragmentLocationListener(this);

    String hasZhuanchDrivers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the host activity with the app-wide AppManager each time this fragment is
        // created.
        AppManager.getInstance().addActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.car_easy_applycar_huangshan_dingxiang,
                container, false);
        // Both lists start empty on every view creation, so a new view shows no car types until a
        // picker result or a restore fills them.
        carTypeModels = new ArrayList();
        selectedCarModels = new ArrayList();
        reasons = getResources()
                .getStringArray(R.array.user_car_reasons_huangshandingxiang);
        // initViews has to run first, because it samples hasNetwork and binds the preferences that
        // readArguments and every loader below rely on.
        initViews(returnView);
        // readArguments fills centerOrganId, which loadCenterInfo checks; calling it after
        // loadCenterInfo would skip the center request.
        readArguments();
        startLocation();
        loadDepartments();
        initUnitPopup();
        loadCenterInfo();
        loadOrganList();
        loadCarModels();
        return returnView;
    }

    private void initViews(View returnView) {
        // Shared calendar that showDatePicker resets to the current time each time the picker
        // opens.
        calendar = Calendar.getInstance();
        // Connectivity is sampled here for the first loads. The submit and the location list check
        // it again.
        hasNetwork = NetworkUtils.isNetworkConnected(getActivity());
        dateLayout = returnView.findViewById(R.id.selectdate);
        locationIconLayout = returnView.findViewById(R.id.dingweilocationicon);
        useTimeUnitLayout = returnView.findViewById(R.id.usetimedanwei);
        dateShow = returnView.findViewById(R.id.dateshow);
        unitText = returnView.findViewById(R.id.danwei);
        locationProgress = returnView.findViewById(R.id.progreeelocation);
        upLocationEdit = returnView.findViewById(R.id.up_location);
        carTypeLayout = returnView.findViewById(R.id.selectcartype);
        driverLayout = returnView.findViewById(R.id.selectdriver);
        downLocationEdit = returnView.findViewById(R.id.down_location);
        reasonEdit = returnView.findViewById(R.id.ed_reason);
        carTypeGrid = returnView.findViewById(R.id.carTypegridView);
        driverGrid = returnView.findViewById(R.id.drivergridView);
        submitButton = returnView.findViewById(R.id.submit);
        personCountEdit = returnView.findViewById(R.id.et_uusercarnum);
        dayEdit = returnView.findViewById(R.id.txt_day);
        // The passenger count starts at 1 so that the required-field check in submitApply passes
        // without typing.
        personCountEdit.setText("1");
        phoneEdit = returnView.findViewById(R.id.txt_phone);
        commonLocationButton = returnView.findViewById(R.id.btn_common);
        checkSpinner = returnView.findViewById(R.id.spin_shenhe);
        signSpinner = returnView.findViewById(R.id.spin_qianpi);
        checkProgress = returnView.findViewById(R.id.progressshenhe);
        signProgress = returnView.findViewById(R.id.progressqianpi);
        signLayout = returnView.findViewById(R.id.showqianpi);
        deptSpinner = returnView.findViewById(R.id.spin_dept);
        nameSpinner = returnView.findViewById(R.id.spin_name);
        remarkEdit = returnView.findViewById(R.id.ed_beizu);
        deptProgress = returnView.findViewById(R.id.progressdept);
        nameProgress = returnView.findViewById(R.id.progressname);
        // Four preference files are opened: saved login data, search history, the application
        // draft and the current tab position.
        rememberPrefs =  getActivity().getSharedPreferences("rempsw.xml",
                Context.MODE_PRIVATE);
        searchHistoryPrefs =  getActivity().getSharedPreferences(
                "search_history.xml", Context.MODE_PRIVATE);
        applyCarPrefs =  getActivity()
                .getSharedPreferences("applycar_infor.xml", Context.MODE_PRIVATE);
        positionPrefs =  getActivity().getSharedPreferences(
                "currentposition", Context.MODE_PRIVATE);
        dateLayout.setOnClickListener(this);
        locationIconLayout.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        useTimeUnitLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonLocationButton.setOnClickListener(this);
        // reasonLayout must be bound before addReasonButtons adds into it; reasons is already
        // loaded by onCreateView before initViews is called.
        reasonLayout = returnView.findViewById(R.id.ll_user_car_reason);
        refreshProgress = returnView.findViewById(R.id.viewrefresh);
        addReasonButtons();
        // An empty default still goes through loadHistory, so the adapter is always set on the
        // drop-off field.
        String history = searchHistoryPrefs.getString("history", "");
        loadHistory(history);
        initLocationPopup();
    }

    private void addReasonButtons() {
        // One button is inflated per reason, each tagged with its index as a string, so the third
        // reason gets the tag "2".
        for (int i = 0; i < reasons.length; i++) {
            View widget = View.inflate( getActivity(),
                    R.layout.car_easy_applycar_reason_button, null);
            TextView tv = widget.findViewById(R.id.tv);
            tv.setText(reasons[i]);
            tv.setTag(i + "");
            tv.setOnClickListener(new ReasonClickListener8(this));
            reasonLayout.addView(widget);
        }
    }

    /**
     * Splitting drops the trailing empty piece left by the final comma. When more than ten entries
     * exist, only the last ten saved are offered, because new ones are appended at the end.
     */
    private void loadHistory(String history) {
        // An empty history splits into a single empty string, so the adapter then offers one blank
        // entry.
        String histArgs[] = history.split(",");
        historyAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_dropdown_item_1line, histArgs);
        // With 13 saved entries, indices 3 to 12 are copied into the ten-slot array and the three
        // oldest drop out.
        if (histArgs.length > 10) {
            String newArgs[] = new String[10];
            System.arraycopy(histArgs, histArgs.length - 10, newArgs, 0, 10);
            historyAdapter = new ArrayAdapter(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, newArgs);
        }
        downLocationEdit.setAdapter(historyAdapter);
    }

    private void loadCenterInfo() {
        // With no center organ id nothing happens; the toast appears only when the id is present
        // but the network was down when initViews sampled it.
        if (!TextUtils.isEmpty(centerOrganId)) {
            if (hasNetwork) {
                new CenterInfoTask(this ).execute(
                        centerOrganId, AppConstants.CENTER_INFO_URL);
            } else {
                Toast.makeText( getActivity(), R.string.netexception,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadDepartments() {
        if (hasNetwork) {
            // Runs whatever the value of centerOrganId; only the network flag sampled in initViews
            // gates it.
            new DepartmentTask(this )
                    .execute(AppConstants.DEPARTMENT_URL);
        } else {
            Toast.makeText( getActivity(),
                    getResources().getString(R.string.netexception),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void loadNameList(final String departCode) {
        if (hasNetwork) {
            new NameListTask(this)
                    .execute(departCode, AppConstants.NAME_LIST_URL);
        } else {
            Toast.makeText( getActivity(),
                    getResources().getString(R.string.netexception),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entries are stored comma-terminated, newest last. A new entry is saved unless it is already
     * a whole entry of the history.
     */
    final void saveSearchHistory() {
        // Empty input is never stored. The check prefixes a comma so the first entry matches as
        // well: history "A,B," with input "B" gives ",A,B," containing ",B,", so nothing is
        // written, while input "AB" is appended. The drop-off adapter is not rebuilt here, so a
        // new entry is offered only after the next loadHistory.
        String history = downLocationEdit.getText().toString().trim();
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
        String maxHistory = prefs.getString("history", "");
        StringBuilder strBuilder = new StringBuilder(maxHistory);
        if (!TextUtils.isEmpty(history)) {
            strBuilder.append(history + ",");
            if (!("," + maxHistory).contains("," + history + ",")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("history", strBuilder.toString());
                editor.commit();
            }
        }
    }

    private void readArguments() {
        // Phone and real name come from the saved login data, not the arguments; the hint shows
        // the saved phone because submitApply falls back to it when the field is empty.
        phone = rememberPrefs.getString("phone", "");
        realName = rememberPrefs.getString("realname", "");
        phoneEdit.setHint(getResources().getString(R.string.chengcherenphone)
                + "(" + phone + ")");
        argBundle = getArguments();
        if (argBundle != null) {
            serialNumber = argBundle.getString("sn");
            organId = argBundle.getString("organid");
            userId = argBundle.getString("userid");
            // Taken before any restore or selection can touch userId.
            userIdBackup = userId;
            System.out.println("userid: " + userId);
            serverModel = argBundle.getString("servermodel");
            centerOrganId = argBundle.getString("centerOrganid");
            System.out.println("servermodel: " + serverModel);
            Log.v("---ly---", "" + serialNumber);
            // Relies on hasNetwork, which initViews has already set.
            if (!TextUtils.isEmpty(serialNumber)) {
                loadSnInfo(serialNumber);
            }
            // These fallbacks run only when an argument bundle exists; without one, serverModel
            // and centerOrganId stay null, and TextUtils.isEmpty treats null as empty.
            if (TextUtils.isEmpty(serverModel)) {
                serverModel = rememberPrefs
                        .getString("servermodel", "");
            }
            if (TextUtils.isEmpty(centerOrganId)) {
                centerOrganId = rememberPrefs.getString(
                        "centerOrganid", "");
            }
        }
    }

    /**
     * Common-locations button; onClick routes its taps to toggleLocationPopup.
     */
    private Button commonLocationButton;

    @SuppressLint("InflateParams")
    private void initUnitPopup() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        unitPopupView = inflater.inflate(
                R.layout.car_easy_show_usetime_danwei, null);
        unitPopup = new PopupWindow(unitPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set together with outside-touchable and focusable, so a tap
        // outside the popup dismisses it.
        unitPopup.setBackgroundDrawable(new BitmapDrawable());
        unitPopup.setOutsideTouchable(true);
        unitPopup.setFocusable(true);
        hourLayout = unitPopupView
                .findViewById(R.id.xiaoshi);
        dayLayout = unitPopupView
                .findViewById(R.id.day);
        halfDayLayout = unitPopupView
                .findViewById(R.id.banday);
        // Each unit row gets its own listener, and each listener holds this fragment.
        hourLayout.setOnClickListener(new HourClickListener2(this));
        dayLayout.setOnClickListener(new DayClickListener2(this));
        halfDayLayout.setOnClickListener(new HalfDayClickListener(this));
    }

    @SuppressLint("InflateParams")
    private void initLocationPopup() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        locationPopupView = inflater.inflate(
                R.layout.car_easy_show_commonlocation, null);
        // The popup spans the full width; the ARGB colour 0x7f000000 is black at about half
        // opacity behind its content.
        locationPopup = new PopupWindow(locationPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        locationPopup.setBackgroundDrawable(dw);
        locationPopup.setOutsideTouchable(true);
        locationPopup.setFocusable(true);
        locationPopup.setAnimationStyle(R.style.AnimBottom);

        popLayout = locationPopupView
                .findViewById(R.id.pop_layout);
        loadingLayout = locationPopupView
                .findViewById(R.id.loadingpar);
        locationListView = locationPopupView
                .findViewById(R.id.uplocationlistView);
        popLayout.setOnClickListener(this);
        // This second call replaces the first, so popLayout taps go to PopLayoutClickListener2 and
        // never reach onClick.
        popLayout.setOnClickListener(new PopLayoutClickListener2(this));
        locationListView
                .setOnItemClickListener(new LocationItemClickListener5(this));
    }

    private void loadSnInfo(String sn) {
        if (hasNetwork) {
            new SnInfoTask(this)
                    .execute(sn, AppConstants.SN_INFO_URL);
        } else {
            Toast.makeText( getActivity(), R.string.netexception,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void startLocation() {
        // Any earlier client is unregistered and stopped before a new one is created, so repeated
        // calls do not leave two clients reporting to the same listener.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Results come in bd09ll coordinates, GPS is preferred, and a 5000 ms scan span asks for
        // repeated fixes every five seconds; requestLocation then asks for one right away.
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.GpsFirst);
        option.setProdName("CarEasyApp");
        option.setScanSpan(5000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    private void stopLocation() {
        // Acts only on a started client; afterwards both the client and the listener references
        // are null.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }

    @Override
    public void onDestroy() {
        // Location stops before super.onDestroy; the null check on the overlay makes sure it is
        // removed at most once across onPause and onDestroy.
        stopLocation();
        super.onDestroy();
        locationCache.clear();
        if (alertWindowView != null) {
            windowManager.removeView(alertWindowView);
            alertWindowView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each resume adds a fresh overlay, so each pause removes it and clears the reference,
        // keeping additions and removals paired.
        if (alertWindowView != null) {
            windowManager.removeView(alertWindowView);
            alertWindowView = null;
        }
        StatService.onPause(this );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds the overlay again on every resume; onPause removes it.
        showAlertWindow();
        StatService.onResume(this );
    }

    /**
     * Reverses joinCarTypes: comma-separated entries of exactly five "|" fields, so
     * "7|A|B|C|5,8|D" yields one model. A non-numeric seat count throws NumberFormatException.
     * Each model gets count 1 and selected true, because the saved string holds no counts.
     */
    private List parseCarModels(String carModels) {
        List models = new ArrayList();
        if (!TextUtils.isEmpty(carModels)) {
            String[] carArgs = carModels.split(",");
            for (int i = 0, len = carArgs.length; i < len; i++) {
                String str = carArgs[i];
                String[] singles = str.split("\\|");
                if (singles != null && singles.length == 5) {
                    com.obvoto.careasy.bean.CarTypeModel carTypeModel = new com.obvoto.careasy.bean.CarTypeModel();
                    carTypeModel.setCarTypeId(singles[0]);
                    carTypeModel.setTypeName(singles[1]);
                    carTypeModel.setName(singles[2]);
                    carTypeModel.setDescription(singles[3]);
                    carTypeModel.setSeats(Integer.valueOf(singles[4]));
                    carTypeModel.setCount(1);
                    carTypeModel.setSelected(true);
                    models.add(carTypeModel);
                }
            }
        }
        return models;
    }

    /**
     * Reverses joinDrivers: comma-separated "id|name|phone" entries; any entry without exactly
     * three fields is skipped.
     */
    private List parseDrivers(String drivers) {
        List driverList = new ArrayList();
        if (!TextUtils.isEmpty(drivers)) {
            String[] driverArgs = drivers.split(",");
            for (int i = 0, dlen = driverArgs.length; i < dlen; i++) {
                String driverStr = driverArgs[i];
                String[] singles = driverStr.split("\\|");
                if (singles != null && singles.length == 3) {
                    DriverModel driver = new DriverModel();
                    driver.setDriverId(singles[0]);
                    driver.setDriverName(singles[1]);
                    driver.setPhone(singles[2]);
                    driverList.add(driver);
                }
            }
        }
        return driverList;
    }

    /**
     * Writes drivers as "id|name|phone" with commas only between entries, so two drivers give
     * "d1|n1|p1,d2|n2|p2"; a null or empty list gives "".
     */
    private String joinDrivers(List list) {
        String dinfos = "";
        if (list == null || list.size() == 0) {
            return dinfos;
        }
        for (int i = 0, len = list.size(); i < len; i++) {
            DriverModel driver = (DriverModel) list.get(i);
            if (i == list.size() - 1) {
                dinfos = dinfos + driver.getDriverId() + "|";
                dinfos = dinfos + driver.getDriverName() + "|";
                dinfos = dinfos + driver.getPhone();
            } else {
                dinfos = dinfos + driver.getDriverId() + "|";
                dinfos = dinfos + driver.getDriverName() + "|";
                dinfos = dinfos + driver.getPhone() + ",";
            }
        }
        return dinfos;
    }

    /**
     * Takes the first "|" field of each comma entry whatever its length; split never returns null,
     * so each entry adds one id, and "d1|n1|p1,d2|n2|p2" gives [d1, d2].
     */
    private List parseDriverIds(String drivers) {
        List driverids = new ArrayList();
        if (!TextUtils.isEmpty(drivers)) {
            String[] driverArgs = drivers.split(",");
            for (int i = 0, dlen = driverArgs.length; i < dlen; i++) {
                String driverStr = driverArgs[i];
                String[] singles = driverStr.split("\\|");
                if (singles != null) {
                    driverids.add(singles[0]);
                }
            }
        }
        return driverids;
    }

    /**
     * Writes the five fields that parseCarModels expects; count and the zhuanche flag are not
     * included, so a restore resets them.
     */
    private String joinCarTypes(List list) {
        String tinfos = "";
        if (list == null || list.size() == 0) {
            return tinfos;
        }
        for (int i = 0, len = list.size(); i < len; i++) {
            com.obvoto.careasy.bean.CarTypeModel carType = (com.obvoto.careasy.bean.CarTypeModel) list.get(i);
            if (i == list.size() - 1) {
                tinfos = tinfos + carType.getCarTypeId() + "|";
                tinfos = tinfos + carType.getTypeName() + "|";
                tinfos = tinfos + carType.getName() + "|";
                tinfos = tinfos + carType.getDescription() + "|";
                tinfos = tinfos + carType.getSeats();
            } else {
                tinfos = tinfos + carType.getCarTypeId() + "|";
                tinfos = tinfos + carType.getTypeName() + "|";
                tinfos = tinfos + carType.getName() + "|";
                tinfos = tinfos + carType.getDescription() + "|";
                tinfos = tinfos + carType.getSeats() + ",";
            }
        }
        return tinfos;
    }

    private void showDatePicker() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                getActivity());
        View pickerView = View.inflate( getActivity(),
                R.layout.car_easy_date_time_picker, null);
        final DatePicker datepicker = pickerView
                .findViewById(R.id.datePicker);
        final TimePicker timepicker = pickerView
                .findViewById(R.id.timePicker);
        dialogBuilder.setTitle(R.string.selectdata);
        dialogBuilder.setView(pickerView);
        // The date and hour start at the current time, while the minute starts at defaultMinute
        // rather than the current minute.
        calendar.setTimeInMillis(System.currentTimeMillis());
        datepicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);
        timepicker.setIs24HourView(true);
        timepicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timepicker.setCurrentMinute(defaultMinute);
        DateUtil.initTimePicker(timepicker);
        // The positive listener receives both pickers so it can read the chosen date and time
        // after the dialog closes.
        dialogBuilder.setPositiveButton(R.string.submit,
                new DatePositiveListener3(this, datepicker, timepicker))
                .setNegativeButton(R.string.cancel, new DateCancelListener3(this));
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private boolean isTimeValid(Date seltime) {
        boolean result = false;
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        String nowtime = timeFormat.format(today).toString();
        try {
            Date aftertoday = timeFormat.parse(nowtime);
            System.out.println("nowtime=" + nowtime);
            System.out.println("seltime=" + seltime);
            if (aftertoday.after(seltime)) {
                Toast.makeText( getActivity(), R.string.alertmsg,
                        Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            result = true;
            System.out.println("aftertoday exception");
        }
        return result;
    }

    private void locateCurrent() {
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            System.out.println("myLatitude: " + latitude + " myLongitude: "
                    + longitude);
            new LocateTask3(this).execute(latitude, longitude);
        } else {
            if ( getActivity() != null) {
                Toast.makeText( getActivity(), R.string.locationnowing,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    final void openCarTypeSelect() {
        // Both branches use request code 0, so onActivityResult handles either picker the same
        // way. The center variant also sends organId as "orgId", centerOrganId as "organid" and
        // the "haszhuanche" value, with carSelect set to 1 instead of 0.
        if (!TextUtils.isEmpty(centerOrganId)) {
            Intent intent = new Intent( getActivity(),
                    com.obvoto.careasy.activity.MySelectCarTypeHsDXActivity.class);
            intent.putExtra("carSelect", 1);
            intent.putExtra("orgId", organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels",
                    (Serializable) selectedCarModels);
            bundle.putSerializable("carTypeModels",
                    (Serializable) carTypeModels);
            bundle.putString("userid", userId);
            bundle.putString("organid", centerOrganId);
            bundle.putString("haszhuanche", hasZhuanche);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(getActivity(),
                    com.obvoto.careasy.activity.MySelectCarSelfActivity.class);
            intent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels",
                    (Serializable) selectedCarModels);
            bundle.putSerializable("carTypeModels",
                    (Serializable) carTypeModels);
            bundle.putString("userid", userId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    final void openDriverSelect() {
        // At least one car type must be chosen before drivers; an empty join shows the
        // cartypenotnull toast and opens nothing.
        carTypeParam = joinCarIds(selectedCarModels);
        if (!TextUtils.isEmpty(carTypeParam)) {
            if (!TextUtils.isEmpty(centerOrganId)) {
                Intent intent = new Intent(getActivity(),
                        com.obvoto.careasy.activity.MySelectDriverCompanyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("organid", centerOrganId);
                bundle.putString("userid", userId);
                // selectedDriverIds may still be null on the first launch, and the cast passes
                // that null through to the bundle.
                bundle.putStringArrayList("selectIds",
                        (ArrayList) selectedDriverIds);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(getActivity(),
                        com.obvoto.careasy.activity.MySelectDriverActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selectIds",
                        (ArrayList) selectedDriverIds);
                bundle.putString("userid", userId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        } else {
            Toast.makeText( getActivity(), R.string.cartypenotnull,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: any return that carries data counts, and code 1 means drivers
        // while code 0 means car types.
        if (requestCode == 1 && data != null) {
            driverList.clear();
            // getParcelableArrayListExtra returns null when the extra is absent; joinDrivers
            // treats a null list as empty and returns "".
            driverList = data
                    .getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            com.obvoto.careasy.adapter.DriverListAdapter driverListAdapter = new com.obvoto.careasy.adapter.DriverListAdapter(
                    getActivity(), driverList);
            driverInfoStr = joinDrivers(driverList);
            System.out.println("driverstrsv=" + driverInfoStr);
            driverGrid.setAdapter(driverListAdapter);
        } else if (requestCode == 0 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // A result without "flag" leaves carSelectFlag null, which takes the same branch
                // as any value other than "1".
                carSelectFlag = bundle.getString("flag");
                selectedCarModels = (List) bundle
                        .getSerializable("selectModels");
                carTypeModels = (List) bundle
                        .getSerializable("carTypeModels");
                // Only the center flow with flag "1" builds the adapter with false; every other
                // case passes true, and all three paths refresh carTypeInfoStr for the draft.
                if (!TextUtils.isEmpty(centerOrganId)) {
                    if (!TextUtils.isEmpty(carSelectFlag)
                            && "1".equals(carSelectFlag)) {
                        carListAdapter = new com.obvoto.careasy.adapter.CarTypeAdapter(
                                getActivity(), selectedCarModels, false);
                        carTypeInfoStr = joinCarTypes(selectedCarModels);
                        carTypeGrid.setAdapter(carListAdapter);
                    } else {
                        carListAdapter = new com.obvoto.careasy.adapter.CarTypeAdapter(
                                getActivity(), selectedCarModels, true);
                        carTypeInfoStr = joinCarTypes(selectedCarModels);
                        carTypeGrid.setAdapter(carListAdapter);
                    }
                } else {
                    carListAdapter = new com.obvoto.careasy.adapter.CarTypeAdapter(
                            getActivity(), selectedCarModels, true);
                    carTypeInfoStr = joinCarTypes(selectedCarModels);
                    carTypeGrid.setAdapter(carListAdapter);
                }
            }
        }
    }

    private boolean hasZhuancheCar(List list) {
        // Returns true at the first model whose zhuanche flag is "1"; "1".equals also covers
        // models whose flag is null.
        boolean result = false;
        if (list == null || list.size() == 0) {
            return result;
        }
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            com.obvoto.careasy.bean.CarTypeModel carType = (com.obvoto.careasy.bean.CarTypeModel) iterator
                    .next();
            if ("1".equals(carType.getZhuancheFlag())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Joins the driver ids, not the names, with "|", so two drivers give "d1|d2"; this becomes
     * driverParam.
     */
    private String joinDriverNames(List list) {
        String result = "";
        if (list == null || list.size() == 0) {
            return result;
        }
        for (int i = 0, len = list.size(); i < len; i++) {
            if (i == list.size() - 1) {
                result = result + ((DriverModel) list.get(i)).getDriverId();
            } else {
                result = result + ((DriverModel) list.get(i)).getDriverId() + "|";
            }
        }
        return result;
    }

    /**
     * Joins the car-type ids with "|", for example "3|5"; used for the plain flow and for the
     * guard in openDriverSelect.
     */
    private String joinCarIds(List list) {
        String result = "";
        if (list == null || list.size() == 0) {
            return result;
        }
        for (int i = 0, len = list.size(); i < len; i++) {
            if (i == list.size() - 1) {
                result = result + ((com.obvoto.careasy.bean.CarTypeModel) list.get(i)).getCarTypeId();
            } else {
                result = result + ((com.obvoto.careasy.bean.CarTypeModel) list.get(i)).getCarTypeId() + "|";
            }
        }
        return result;
    }

    /**
     * Joins each id with its count, not its name, as "id|count" entries separated by commas, so
     * two Sedans of type 3 and one car of type 5 give "3|2,5|1".
     */
    private String joinCarIdsWithNames(List list) {
        String result = "";
        if (list == null || list.size() == 0) {
            return result;
        }
        for (int i = 0, len = list.size(); i < len; i++) {
            com.obvoto.careasy.bean.CarTypeModel carType = (com.obvoto.careasy.bean.CarTypeModel) list.get(i);
            if (i == list.size() - 1) {
                result = result + carType.getCarTypeId() + "|"
                        + carType.getCount();
            } else {
                result = result + carType.getCarTypeId() + "|"
                        + carType.getCount() + ",";
            }
        }
        return result;
    }

    private void showSubmitDialog(String phone, String startDateTime,
                                  String upLoaction, String downLoaction, String reason,
                                  String realName, String chkUserName, String sgnName,
                                  String perCount, String useDays, String remark) {
        View dialogView = View.inflate( getActivity(),
                R.layout.car_easy_submit_dialog_huangshan, null);
        Dialog dialog = com.obvoto.careasy.util.DialogUtil.createDialog(getActivity(),
                dialogView, "确认提交用车申请");
        // The saved current tab is read here and passed on to the confirm listener together with
        // the form values.
        String currentTab = positionPrefs.getString("mCurrentTab", "");
        TextView startTimeLabel = dialogView
                .findViewById(R.id.startDatedialog);
        TextView userPersonCar = dialogView
                .findViewById(R.id.usecarnum);
        TextView userPersonPhone = dialogView
                .findViewById(R.id.userpersonphone);
        TextView userPersonUp = dialogView
                .findViewById(R.id.userpersonup);
        TextView userPersondown = dialogView
                .findViewById(R.id.userpersondown);
        TextView userPersonReason = dialogView
                .findViewById(R.id.userpersonreason);
        TextView userPersonCarType = dialogView
                .findViewById(R.id.userpersoncar);
        TextView userPersonDriver = dialogView
                .findViewById(R.id.userpersondriiver);
        TextView userDialogCheck = dialogView
                .findViewById(R.id.shenhedialog);
        TextView userPerson = dialogView
                .findViewById(R.id.userperson);
        TextView userDialogSign = dialogView
                .findViewById(R.id.qianpidialog);
        TextView userUseDays = dialogView
                .findViewById(R.id.usedays);
        TextView userBeiZhu = dialogView
                .findViewById(R.id.dialog_beizu);
        LinearLayout showQianpi = dialogView
                .findViewById(R.id.showqianpidialog);
        Button dialogCancel = dialogView
                .findViewById(R.id.dialogCancel);
        Button dialogSubmit = dialogView
                .findViewById(R.id.dialogSubmit);
        startTimeLabel.setText(startDateTime);
        // Shows this.phone, which submitApply has just set to the same value it passes in.
        userPersonPhone.setText(this.phone);
        userPersonUp.setText(upLoaction);
        userPersondown.setText(downLoaction);
        userPersonReason.setText(reason);
        userPerson.setText(realName);
        userPersonCar.setText(perCount);
        userUseDays.setText(useDays);
        userBeiZhu.setText(remark);
        // The prompt text counts as no choice, so the dialog shows a blank rather than the prompt.
        if (!TextUtils.isEmpty(chkUserName)
                && !getResources().getString(R.string.selectcheckuser).equals(
                chkUserName)) {
            userDialogCheck.setText(chkUserName);
        } else {
            userDialogCheck.setText("");
        }
        if (!TextUtils.isEmpty(sgnName)
                && !getResources().getString(R.string.selectqianpi).equals(
                sgnName)) {
            userDialogSign.setText(sgnName);
        } else {
            userDialogSign.setText("");
        }
        if (zhuanchDriversList == null || zhuanchDriversList.size() == 0) {
            showQianpi.setVisibility(View.GONE);
        } else {
            showQianpi.setVisibility(View.VISIBLE);
        }
        // With a center organ id and flag "1", each car is listed as "typeName:count", for example
        // "Sedan:2,Van:1"; in every other case only the car names are listed, separated by commas.
        if (!TextUtils.isEmpty(centerOrganId)) {
            String carStr = "";
            if ("1".equals(carSelectFlag)) {
                if (selectedCarModels != null) {
                    for (int i = 0, len = selectedCarModels.size(); i < len; i++) {
                        com.obvoto.careasy.bean.CarTypeModel carType = (com.obvoto.careasy.bean.CarTypeModel) selectedCarModels.get(i);
                        if (i == selectedCarModels.size() - 1) {
                            carStr = carStr
                                    + carType.getTypeName() + ":"
                                    + carType.getCount();
                        } else {
                            carStr = carStr
                                    + carType.getTypeName() + ":"
                                    + carType.getCount() + ",";
                        }
                    }
                }
                userPersonCarType.setText(carStr);
            } else {
                if (selectedCarModels != null) {
                    for (int i = 0, len = selectedCarModels.size(); i < len; i++) {
                        com.obvoto.careasy.bean.CarTypeModel carType = (com.obvoto.careasy.bean.CarTypeModel) selectedCarModels.get(i);
                        if (i == selectedCarModels.size() - 1) {
                            carStr = carStr
                                    + carType.getName();
                        } else {
                            carStr = carStr
                                    + carType.getName() + ",";
                        }
                    }
                }
                userPersonCarType.setText(carStr);
            }
        } else {
            String carStr = "";
            if (selectedCarModels != null) {
                for (int i = 0, len = selectedCarModels.size(); i < len; i++) {
                    com.obvoto.careasy.bean.CarTypeModel carType = (com.obvoto.careasy.bean.CarTypeModel) selectedCarModels.get(i);
                    if (i == selectedCarModels.size() - 1) {
                        carStr = carStr + carType.getName();
                    } else {
                        carStr = carStr
                                + carType.getName() + ",";
                    }
                }
            }
            userPersonCarType.setText(carStr);
        }
        // Driver names are joined with commas; an empty list leaves the field blank.
        String driverStr = "";
        if (driverList != null) {
            for (int i = 0, len = driverList.size(); i < len; i++) {
                if (i == driverList.size() - 1) {
                    driverStr = driverStr + ((DriverModel) driverList.get(i)).getDriverName();
                } else {
                    driverStr = driverStr
                            + ((DriverModel) driverList.get(i)).getDriverName() + ",";
                }
            }
        }
        userPersonDriver.setText(driverStr);
        dialogCancel
                .setOnClickListener(new SubmitCancelListener2(this, dialog));
        // The confirm listener receives the values captured here, so later edits to the form do
        // not change what it sends.
        dialogSubmit.setOnClickListener(new SubmitConfirmListener2(this,
                startDateTime, dialog, upLoaction, downLoaction, reason, phone,
                realName, perCount, useDays, remark, currentTab));
    }

    private void submitApply() {
        String phoneText = phoneEdit.getText().toString().trim();
        // An empty phone field falls back to the saved login phone, the same number shown in the
        // field's hint.
        phone = TextUtils.isEmpty(phoneText) ? rememberPrefs.getString("phone", "") : phoneText;
        startTime = dateShow.getText().toString().trim();
        upLocation = upLocationEdit.getText().toString().trim();
        downLocation = downLocationEdit.getText().toString().trim();
        reason = reasonEdit.getText().toString().trim();
        personCount = personCountEdit.getText().toString().trim();
        remark = remarkEdit.getText().toString().trim();
        String dayText = dayEdit.getText().toString().trim();
        String dayStr = dayText + unitText.getText().toString();
        // The car parameter carries counts only in the center flow, matching the format the
        // confirm step expects there.
        driverParam = joinDriverNames(driverList);
        if (!TextUtils.isEmpty(centerOrganId)) {
            carTypeParam = joinCarIdsWithNames(selectedCarModels);
        } else {
            carTypeParam = joinCarIds(selectedCarModels);
        }
        // The real name must be present and must not be the pleaseselect prompt; this check
        // returns before any other field is examined.
        if (TextUtils.isEmpty(realName)
                || getResources().getString(R.string.pleaseselect).equals(
                realName)) {
            Toast.makeText( getActivity(), R.string.selectusercar,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The first empty field wins and shows one toast: with both the start time and the
        // passenger count empty, only the start-time message appears. Drop-off location, phone and
        // remark are not required.
        if (TextUtils.isEmpty(startTime)) {
            Toast.makeText( getActivity(), R.string.starttimenotnull,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(personCount)) {
            Toast.makeText( getActivity(), R.string.personnumnull,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(upLocation)) {
            Toast.makeText( getActivity(), R.string.inputshanglocation,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(reason)) {
            Toast.makeText( getActivity(), R.string.beizhustr,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(carTypeParam)) {
            Toast.makeText( getActivity(), R.string.pleaseselectcartype,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(dayText)) {
            Toast.makeText( getActivity(), R.string.inputusedays,
                    Toast.LENGTH_SHORT).show();
        }else if (NetworkUtils.isNetworkConnected(getActivity())) {
            boolean isZhuanche = hasZhuancheCar(selectedCarModels);
            if (isZhuanche) {
                zhuanchFlag = "1";
            } else {
                zhuanchFlag = "0";
            }
            // A car with flag "1" needs at least one driver; without one the dialog is not built.
            if (isZhuanche && TextUtils.isEmpty(driverParam)) {
                Toast.makeText( getActivity(),
                        R.string.selectzhuanchedriver, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            showSubmitDialog(phone, startTime, upLocation, downLocation,
                    reason, realName, checkUserName, signUserName,
                    personCount, dayStr, remark);
        } else {
            Toast.makeText( getActivity(), R.string.netexception,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void toggleLocationPopup() {
        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        } else {
            // The popup is anchored to the bottom of the activity's R.id.main view, so the host
            // layout has to contain that id.
            locationPopup.showAtLocation(getActivity()
                    .findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                // The list is fetched only while the cache is empty; later openings reuse the
                // cached locations.
                if (locationCache == null || locationCache.size() == 0) {
                    new LocationListTask2(this ).execute(
                            AppConstants.COMMON_LOCATION_URL);
                } else {
                    com.obvoto.careasy.adapter.LocationListAdapter locationListAdapter = new com.obvoto.careasy.adapter.LocationListAdapter(
                            getActivity(), locationCache);
                    locationListView.setAdapter(locationListAdapter);
                }
            } else {
                Toast.makeText( getActivity(), R.string.netexception,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadOrganList() {
        if (hasNetwork) {
            new OrganListTask(this ).execute(
                    AppConstants.ORGAN_LIST_URL);
        } else {
            Toast.makeText( getActivity(), R.string.netexception,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void loadCarModels() {
        if (hasNetwork) {
            new com.obvoto.careasy.fragment.CarModelTask(this ).execute(
                    AppConstants.CAR_MODELS_URL);
        } else {
            Toast.makeText( getActivity(), R.string.netexception,
                    Toast.LENGTH_SHORT).show();
        }
    }

    final String[] buildCheckUserNames(List users) {
        // Index 0 holds a prompt, so spinner position i+1 matches users.get(i); three users give a
        // four-entry array.
        String names[] = new String[users.size() + 1];
        names[0] = getActivity().getString(R.string.selectcheckuser);
        for (int i = 0, j = users.size(); i < j; i++) {
            names[i + 1] = ((com.obvoto.careasy.model.UserModel) users.get(i)).getName();
        }
        return names;
    }

    final String[] buildSignUserNames(List users) {
        String names[] = new String[users.size() + 1];
        names[0] = getActivity().getString(R.string.selectqianpi);
        for (int i = 0, j = users.size(); i < j; i++) {
            names[i + 1] = ((com.obvoto.careasy.model.UserModel) users.get(i)).getName();
        }
        return names;
    }

    final String[] buildSignUserIds(List users) {
        // Index 0 is an empty id that lines up with the prompt in buildSignUserNames, so the names
        // and ids arrays share positions.
        String names[] = new String[users.size() + 1];
        names[0] = "";
        for (int i = 0, j = users.size(); i < j; i++) {
            names[i + 1] = ((com.obvoto.careasy.model.UserModel) users.get(i)).getId();
        }
        return names;
    }

    @Override
    public void onClick(View v) {
        // Handles only the views registered in initViews; popLayout's taps are taken by its own
        // listener.
        switch (v.getId()) {
            case R.id.selectdate:
                showDatePicker();
                break;
            case R.id.usetimedanwei:
                if (unitPopup.isShowing()) {
                    unitPopup.dismiss();
                } else {
                    unitPopup.showAsDropDown(v);
                }
                break;
            case R.id.dingweilocationicon:
                locateCurrent();
                break;
            case R.id.btn_common:
                toggleLocationPopup();
                break;
            case R.id.selectcartype:
                openCarTypeSelect();
                break;
            case R.id.selectdriver:
                openDriverSelect();
                break;
            case R.id.submit:
                submitApply();
                break;
            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void showAlertWindow() {
        alertParams = new WindowManager.LayoutParams();
        // The overlay is attached through the application's WindowManager, outside the fragment's
        // view hierarchy, which is why onPause and onDestroy must remove it explicitly.
        windowManager = (WindowManager) getActivity()
                .getApplication().getSystemService(
                        getActivity().getApplication().WINDOW_SERVICE);
        alertParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        alertParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input and focus with the activity, and the overlay sits in
        // the top-right corner at its content size.
        alertParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        alertParams.gravity = Gravity.RIGHT | Gravity.TOP;
        alertParams.width = LayoutParams.WRAP_CONTENT;
        alertParams.height = LayoutParams.WRAP_CONTENT;
        alertWindowView = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.alert_window_menu, null);
        windowManager.addView(alertWindowView, alertParams);
        alertButton = alertWindowView
                .findViewById(R.id.alert_window_imagebtn);
        // Measuring with UNSPECIFIED specs works out the overlay's natural size, with no
        // constraint from a parent.
        alertWindowView.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        alertButton.setOnClickListener(new AlertButtonClickListener(this ));
        alertWindowView.setOnClickListener(new AlertViewClickListener(this ));
    }

    final void saveApplyState() {
        SharedPreferences.Editor editor = applyCarPrefs.edit();
        // "flag" marks that a draft exists; restoreApplyState refuses to load anything without it.
        // The start time, remark and day count are not saved.
        editor.putBoolean("flag", true);
        editor.putString("userid", userId);
        editor.putString("userphone", phoneEdit.getText().toString());
        editor.putString("renshu", personCountEdit.getText().toString());
        editor.putString("upplace", upLocationEdit.getText().toString());
        editor.putString("downplace", downLocationEdit.getText().toString());
        editor.putString("reason", reasonEdit.getText().toString());
        editor.putString("flag_zc", zhuanchFlag);
        editor.putString("driverstrsv", driverInfoStr);
        editor.putString("cartypestrsv", carTypeInfoStr);
        editor.putString("servermodel", serverModel);
        // commit writes synchronously, so the draft is on disk before the method returns.
        editor.commit();
    }

    final void restoreApplyState() {
        // A draft is restored only when it exists and was saved for the same userId; a null userId
        // never matches.
        String savedUserId = applyCarPrefs.getString("userid", "");
        if (applyCarPrefs.getBoolean("flag", false)
                && savedUserId.equals(userId)) {
            String storPhone = applyCarPrefs.getString("userphone", "");
            String storPersonCount = applyCarPrefs.getString("renshu", "");
            String storUpPlace = applyCarPrefs.getString("upplace", "");
            String storDownPlace = applyCarPrefs.getString("downplace", "");
            String storReason = applyCarPrefs.getString("reason", "");
            String mseverModel = applyCarPrefs.getString("servermodel", "");
            driverInfoStr = applyCarPrefs.getString("driverstrsv", "");
            carTypeInfoStr = applyCarPrefs.getString("cartypestrsv", "");
            zhuanchFlag = applyCarPrefs.getString("flag_zc", "");
            // The start time is not taken from the draft but reset to today's date.
            String nowDate = DateUtil.formatDate(new Date());
            dateShow.setText(nowDate);
            phoneEdit.setText(storPhone);
            personCountEdit.setText(storPersonCount);
            upLocationEdit.setText(storUpPlace);
            downLocationEdit.setText(storDownPlace);
            reasonEdit.setText(storReason);
            // Drivers are always restored, and their ids are rebuilt so the driver picker can
            // preselect them.
            driverList = parseDrivers(driverInfoStr);
            System.out.println("driverinfor=" + driverInfoStr);
            selectedDriverIds = parseDriverIds(driverInfoStr);
            com.obvoto.careasy.adapter.DriverListAdapter driverListAdapter = new com.obvoto.careasy.adapter.DriverListAdapter(
                    getActivity(), driverList);
            driverGrid.setAdapter(driverListAdapter);
            driverGrid.setOnItemClickListener(new DriverItemClickListener8(this ));
            // Car types come back only when the draft's server model equals the current one;
            // otherwise selectedCarModels keeps its value.
            if (mseverModel.equals(serverModel)) {
                selectedCarModels = parseCarModels(carTypeInfoStr);
                System.out.println("cartypestrsv=" + carTypeInfoStr);
                // The saved flag is applied to the first model only, which is enough for
                // hasZhuancheCar: a saved "1" with two cars still makes submitApply require a
                // driver.
                if (selectedCarModels != null && selectedCarModels.size() != 0) {
                    ((com.obvoto.careasy.bean.CarTypeModel) selectedCarModels.get(0)).setZhuancheFlag(zhuanchFlag);
                }
                com.obvoto.careasy.adapter.CarTypeAdapter carTypeListAdapter = new com.obvoto.careasy.adapter.CarTypeAdapter(
                        getActivity(), selectedCarModels, false);
                carTypeGrid.setAdapter(carTypeListAdapter);
                carTypeGrid.setOnItemClickListener(new CarItemClickListener2(this ));
            }
        } else {
            Toast.makeText( getActivity(), R.string.applyfirst,
                    Toast.LENGTH_SHORT).show();
        }
    }

}
