/*
 * Runs a car-application form: it collects trip details, car types, drivers, an auditor and a
 * signer, checks them, and shows a confirmation dialog before submitting. onCreate reads the
 * launching intent and the stored login preferences, binds the views, starts periodic location
 * updates and starts tasks that fill the auditors, company info, departments, names and company
 * users. Car-type and driver choices come back through onActivityResult from separate picker
 * screens. They are kept both as model lists and as serialized strings, in "a|b|c,a|b|c" form,
 * which saveFormState and restoreFormState write to and read from preferences. submitApplication
 * checks the required fields in a fixed order and, once every check passes and the network is up,
 * passes the values to showConfirmDialog, whose submit listener carries them on. A floating
 * overlay menu is added on each resume and removed on pause or destroy.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.obvoto.careasy.adapter.DeptListAdapter;
import com.obvoto.careasy.adapter.DriverListAdapter;
import com.obvoto.careasy.adapter.LocationListAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DeptModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.model.OptionModel;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.DateUtil;
import com.obvoto.careasy.util.DialogUtil;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.NoScrollGridView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ApplyCarHuangShanToCompanyActivity extends Activity implements View.OnClickListener {

    EditText phoneInput;
    EditText dayInput;
    private EditText remarkInput;
    AutoCompleteTextView downLocationInput;
    private ArrayAdapter historyAdapter;
    private RelativeLayout carTypeLayout;
    private RelativeLayout driverLayout;
    NoScrollGridView carTypeGrid;
    NoScrollGridView driverGrid;
    /**
     * Driver ids chosen so far. They come from the driver picker result or from parseDriverIds,
     * and are handed back to the picker as its preselection. The value is null until one of those
     * has run.
     */
    List selectedDriverIds;
    SharedPreferences rempswPrefs;
    private SharedPreferences searchHistoryPrefs;
    private SharedPreferences applyCarPrefs;
    private SharedPreferences positionPrefs;
    /**
     * Serialized drivers in "id|name|phone,..." form, built by serializeDrivers and saved by
     * saveFormState.
     */
    String driverStr;
    /**
     * Serialized car types in "id|name|label|code|count,..." form, built by serializeCarTypes and
     * saved by saveFormState.
     */
    String carTypeStr;
    private String zhuancheFlag;
    private String organName;
    private String days;
    private String personCount;
    private String remark;
    private String startTime;
    private String upLocation;
    private String downLocation;
    private String reason;
    private LinearLayout dateLayout;
    private Intent intent;
    private Bundle extras;
    String sn;
    String organId;
    String userId;
    private LinearLayout reasonLayout;
    private String[] reasons;
    TextView reasonText;
    private View usetimeView;
    PopupWindow usetimePopup;
    PopupWindow locationPopup;
    private View locationPopupView;
    String hasZhuanche;
    ProgressBar refreshProgress;
    private LinearLayout floatMenuView;
    private WindowManager windowManager;
    private ImageButton floatButton;
    Spinner deptSpinner;
    Spinner nameSpinner;
    ProgressBar deptProgress;
    ProgressBar nameProgress;
    String carTypeParam;
    String driverParam;
    String userPhone;
    String realName;
    private String serverModel;
    private String centerOrganId;
    String checkerName;
    String auditorId;
    String signerName;
    String signerId;
    String userIdCopy;
    private Button submitButton;
    private CarTypeAdapter carTypeAdapter;
    private Calendar calendar;
    String timeFormat;
    private boolean networkAvailable;
    String latitude;
    String longitude;
    String currentLatitude;
    String currentLongitude;
    private List carTypeModels;
    List selectedCarTypes;
    LinearLayout locationIconLayout;
    DeptListAdapter deptAdapter;
    DeptListAdapter nameAdapter;
    String selectedDept;
    DeptModel auditorModel;
    DeptModel signerModel;
    RelativeLayout locationPopupLayout;
    LinearLayout loadingLayout;
    ListView locationListView;
    private LinearLayout usetimeLayout;
    private LinearLayout hourOption;
    private LinearLayout dayOption;
    private LinearLayout halfDayOption;
    TextView dateShowText;
    TextView usetimeUnitText;
    private TextView titleText;
    private Button commonLocationButton;
    ProgressBar locationProgress;
    private ImageView backButton;
    Spinner checkSpinner;
    Spinner signSpinner;
    ProgressBar checkProgress;
    ProgressBar signProgress;
    String[] checkerNames;
    String[] checkerIds;
    String[] signerNames;
    String[] signerIds;
    LinearLayout signLayout;
    EditText upLocationInput;
    EditText reasonInput;
    EditText personCountInput;
    ArrayAdapter deptArrayAdapter = null;
    ArrayAdapter nameArrayAdapter = null;
    List selectedDrivers = new ArrayList();
    /**
     * Minute precision: isTimeValid formats the current time with this pattern and parses it back,
     * so seconds are dropped before the comparison.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    double baiduLatitude = 0;
    double baiduLongitude = 0;
    LocationClient locationClient = null;
    // the time picker starts in the middle of the allowed minute values
    int defaultMinute = AppConstants.MINUTE_VALUES.length / 2;
    private WindowManager.LayoutParams windowParams = null;
    /**
     * Flag returned by the car-type picker. With an organId, "1" makes the grid adapter read-only
     * (false) and the confirmation dialog list "name:selectedNum" instead of labels.
     */
    String selectFlag = "1";
    /**
     * The confirmation dialog shows its signer row only while this list is non-empty.
     */
    List checkerUsers = new ArrayList();
    List deptList = new ArrayList();
    List nameList = new ArrayList();
    /**
     * Common locations, fetched once by toggleLocationPopup and reused on later openings.
     * onDestroy empties it.
     */
    List locationCache = new ArrayList();
    /**
     * Registered with the location client in startLocation. stopLocation sets it to null after
     * unregistering it.
     */
    private BDLocationListener locationListener = new CurrentLocationListener(this);

    /**
     * The order of the calls matters: the reason strings must exist before initViews builds one
     * button per reason, and readIntentExtras must run before initViews because the title uses
     * organName.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_huangshan_service_company);
        ActivityRegistry.getInstance().addActivity(this);
        AppManager.getInstance().addActivity(this);
        carTypeModels = new ArrayList();
        selectedCarTypes = new ArrayList();
        reasons = getResources().getStringArray(R.array.user_car_reasons_huangshandingxiang);
        // Also sets networkAvailable, which the loaders below read as a snapshot taken at startup.
        readIntentExtras();
        initViews();
        // Uses phoneInput, so it must follow initViews. It also starts the company-users load when
        // the intent carries sn.
        initUserInfo();
        // Location updates start here and keep running until stopLocation in onDestroy.
        startLocation();
        loadAuditors();
        initUsetimePopup();
        loadCompanyInfo();
        loadDeptList();
        loadNameList();
    }

    private void readIntentExtras(){
        // Checked once here. The loaders started in onCreate rely on this value, while
        // toggleLocationPopup and submitApplication ask for the network state again.
        networkAvailable = NetworkUtils.isNetworkAvailable(this);
        intent =getIntent();

        // Login-time values that serve as fallbacks for extras the intent leaves empty.
        rempswPrefs = getSharedPreferences("rempsw.xml",
                Context.MODE_PRIVATE);

        if(null != intent){
            extras = intent.getExtras();
            if(extras !=null){
                organId = extras.getString("organid");
                organName = extras.getString("organname");
                sn = extras.getString("sn");
                userId = extras.getString("userid");
                userIdCopy = userId;
                Log.v("---ly---",""+sn);
                serverModel = extras.getString("servermodel");
                centerOrganId = extras.getString("centerOrganid");
                // Intent values win, and stored ones only fill in empty ones. For example, an
                // intent servermodel of "" with a stored value "x" gives "x".
                if (TextUtils.isEmpty(serverModel)) {
                    serverModel = rempswPrefs.getString("servermodel", "");
                }
                if (TextUtils.isEmpty(centerOrganId)) {
                    centerOrganId = rempswPrefs.getString("centerOrganid", "");
                }
            }
        }
    }

    /**
     * Reads the same extras as readIntentExtras again, with the same outcome for those fields. The
     * stored phone appears in the hint because submitApplication falls back to it when the field
     * is left empty.
     */
    private void initUserInfo() {
        userPhone = rempswPrefs.getString("phone", "");
        realName = rempswPrefs.getString("realname", "");
        phoneInput.setHint(getResources().getString(R.string.chengcherenphone) + "(" + userPhone + ")");

        extras = getIntent().getExtras();
        if (extras != null) {
            sn = extras.getString("sn");
            organId = extras.getString("organid");
            userId = extras.getString("userid");
            userIdCopy = userId;
            System.out.println("userid: " + userId);
            serverModel = extras.getString("servermodel");
            centerOrganId = extras.getString("centerOrganid");
            System.out.println("servermodel: " + serverModel);
            Log.v("---ly---", "" + sn);
            // Company users are requested only when the intent carries a non-empty sn. Otherwise
            // nothing is loaded and no message is shown.
            if (!TextUtils.isEmpty(sn)) {
                loadCompanyUsers(sn);
            }
            if (TextUtils.isEmpty(serverModel)) {
                serverModel = rempswPrefs.getString("servermodel", "");
            }
            if (TextUtils.isEmpty(centerOrganId)) {
                centerOrganId = rempswPrefs.getString("centerOrganid", "");
            }
        }
    }

    /**
     * Without an organId this does nothing at all, not even the offline toast.
     */
    private void loadCompanyInfo() {
        if (!TextUtils.isEmpty(organId)) {
            if (networkAvailable) {
                new CompanyInfoTask(this).execute(organId, AppConstants.ORGAN_INFO_URL);
            } else {
                Toast.makeText(ApplyCarHuangShanToCompanyActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Offline, only a toast is shown, and the auditor spinner is never filled for this screen's
     * lifetime, because networkAvailable is not checked again.
     */
    private void loadAuditors() {
        if(networkAvailable){
            new AuditorLoadTask(this).execute(AppConstants.AUDITOR_URL);
        }else{
            Toast.makeText(ApplyCarHuangShanToCompanyActivity.this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the chosen auditor's id as the first task argument and the signer URL as the second.
     */
    void loadSigners(String auditerID){
        if(networkAvailable){
            new SignerLoadTask(this).execute(auditerID, AppConstants.SIGNER_URL);
        }else{
            Toast.makeText(this,getResources().getString(R.string.netexception),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends the trimmed destination plus a comma to the stored history. An empty destination is
     * never stored. A destination already stored as a whole entry is not stored again: with history
     * "A,B," saving "B" leaves it unchanged.
     */
    final void saveSearchHistory(){
        // Trimmed, so " A " and "A" count as the same entry in the duplicate check.
        String downLocation = downLocationInput.getText().toString().trim();
        SharedPreferences prefs = getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
        String finalHistory = prefs.getString("history","");
        StringBuilder historyStrbuilder = new StringBuilder(finalHistory);
        if (!TextUtils.isEmpty(downLocation)) {
            // The append changes the builder every time, but the result is written back only when
            // the check below passes.
            StringBuilder downbuilder = historyStrbuilder.append(downLocation + ",");
            // Prefixing a comma lets the first entry match too. With history "A,B," and input "A",
            // the check is whether ",A,B," contains ",A,", which is true, so nothing is written.
            if(!(","+finalHistory).contains(","+downLocation+",")){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("history", downbuilder.toString());
                editor.commit();
            }
        }
    }

    /**
     * The history holds comma-terminated entries in the order they were saved. Only the last 10
     * are offered, so the newest entries stay visible. An empty history splits into a single empty
     * entry.
     */
    private void loadSearchHistory(String str){
        // split drops trailing empty strings, so "A,B,C," gives three entries, not four.
        String[] hisArrays = str.split(",");
        historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, hisArrays);
        // For example, 12 entries copy indices 2 to 11, which drops the two oldest.
        if(hisArrays.length>10){
            String[] newArrays = new String[10];
            System.arraycopy(hisArrays,hisArrays.length-10,newArrays,0,10);
            historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, newArrays);
        }
        downLocationInput.setAdapter(historyAdapter);
    }

    private void initViews() {
        // Kept as a field and reset to the current time each time showDatePicker opens.
        calendar = Calendar.getInstance();

        networkAvailable = NetworkUtils.isNetworkAvailable(this);
        dateLayout = (LinearLayout) findViewById(R.id.selectdate);
        locationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
        usetimeLayout = (LinearLayout) findViewById(R.id.usetimedanwei);
        dateShowText = (TextView) findViewById(R.id.dateshow);
        usetimeUnitText = (TextView) findViewById(R.id.danwei);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        upLocationInput = (EditText) findViewById(R.id.up_location);

        carTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);

        driverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        downLocationInput = (AutoCompleteTextView) findViewById(R.id.down_location);
        reasonInput = (EditText) findViewById(R.id.ed_reason);

        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);

        submitButton = (Button) findViewById(R.id.submit);

        personCountInput = (EditText) findViewById(R.id.et_uusercarnum);
        phoneInput = (EditText) findViewById(R.id.txt_phone);
        commonLocationButton = (Button) findViewById(R.id.btn_common);
        checkSpinner = (Spinner) findViewById(R.id.spin_shenhe);
        signSpinner = (Spinner) findViewById(R.id.spin_qianpi);
        checkProgress = (ProgressBar)findViewById(R.id.progressshenhe);
        signProgress = (ProgressBar)findViewById(R.id.progressqianpi);
        signLayout = (LinearLayout) findViewById(R.id.showqianpi);

        deptSpinner = (Spinner) findViewById(R.id.spin_dept);
        nameSpinner = (Spinner) findViewById(R.id.spin_name);
        dayInput = (EditText) findViewById(R.id.txt_day);
        deptProgress = (ProgressBar)findViewById(R.id.progressdept);
        nameProgress = (ProgressBar)findViewById(R.id.progressname);

        titleText = (TextView) findViewById(R.id.vboxcartitle);
        // String concatenation turns a null organName into the text "null" inside the parentheses.
        titleText.setText(getResources().getString(R.string.applycar) + "(" + organName + ")");
        backButton = (ImageView) findViewById(R.id.btn_title_back);

        remarkInput = (EditText) findViewById(R.id.ed_beizu);

        rempswPrefs = getSharedPreferences("rempsw.xml",
                Context.MODE_PRIVATE);
        // History is read once here for the suggestions. Entries saved later appear only the next
        // time this screen is created.
        searchHistoryPrefs = getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
        applyCarPrefs = getSharedPreferences("applycar_infor.xml", MODE_PRIVATE);
        positionPrefs = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        dateLayout.setOnClickListener(this);
        locationIconLayout.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        usetimeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonLocationButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        reasonLayout=(LinearLayout)findViewById(R.id.ll_user_car_reason);
        refreshProgress=(ProgressBar)findViewById(R.id.viewrefresh);

        // Needs reasonLayout, which is looked up just above.
        initReasonButtons();

        loadSearchHistory(searchHistoryPrefs.getString("history", ""));
        // Built eagerly so that toggleLocationPopup can show it at once.
        initLocationPopup();
    }

    /**
     * Inflates one button per reason string and tags it with its index as text: the third reason
     * gets the tag "2".
     */
    private void initReasonButtons(){
        for (int i = 0; i < reasons.length; i++) {
            View outerView = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView button = (TextView) outerView.findViewById(R.id.tv);
            button.setText(reasons[i]);
            button.setTag(i + "");
            button.setOnClickListener(new ReasonClickListener(this));
            reasonLayout.addView(outerView);
        }
    }

    /**
     * Popup listing the use-time units (hour, day, half day). The usetimedanwei click in onClick
     * toggles it below the tapped view.
     */
    @SuppressLint("InflateParams")
    private void initUsetimePopup() {
        usetimeView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_usetime_danwei, null);
        usetimePopup = new PopupWindow(usetimeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        usetimePopup.setBackgroundDrawable(new BitmapDrawable());
        usetimePopup.setOutsideTouchable(true);
        usetimePopup.setFocusable(true);
        hourOption = (LinearLayout) usetimeView.findViewById(R.id.xiaoshi);
        dayOption = (LinearLayout) usetimeView.findViewById(R.id.day);
        halfDayOption = (LinearLayout) usetimeView.findViewById(R.id.banday);
        hourOption.setOnClickListener(new HourClickListener(this));
        dayOption.setOnClickListener(new DayClickListener(this));
        halfDayOption.setOnClickListener(new HalfDayClickListener(this));
    }

    /**
     * Full-width popup for choosing a common location. It slides in from the bottom and its list
     * is filled by toggleLocationPopup.
     */
    @SuppressLint("InflateParams")
    private void initLocationPopup() {
        locationPopupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        locationPopup = new PopupWindow(locationPopupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // ARGB color with alpha 0x7f, a half-transparent black behind the list.
        ColorDrawable cd = new ColorDrawable(0x7f000000);
        locationPopup.setBackgroundDrawable(cd);
        locationPopup.setOutsideTouchable(true);
        locationPopup.setFocusable(true);
        locationPopup.setAnimationStyle(R.style.AnimBottom);
        locationPopupLayout = (RelativeLayout) locationPopupView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
        locationListView = (ListView) locationPopupView.findViewById(R.id.uplocationlistView);
        locationPopupLayout.setOnClickListener(this);
        // setOnClickListener keeps only one listener, so this call replaces the one set on the
        // line above.
        locationPopupLayout.setOnClickListener(new LocationPopupClickListener(this));
        locationListView.setOnItemClickListener(new LocationItemClickListener(this));
    }

    /**
     * Posts sn and the user-by-sn URL to a background task. Offline, it only shows a toast.
     */
    private void loadCompanyUsers(final String sn) {
        if(networkAvailable){
            new CompanyUsersTask(this).execute(sn,AppConstants.USER_BY_SN_URL);
        }else{
            Toast.makeText(ApplyCarHuangShanToCompanyActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks for GPS-first fixes in bd09ll coordinates. start begins the session, and
     * requestLocation asks for a fix right away instead of waiting for the first scan.
     */
    private void startLocation() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.GpsFirst);
        option.setProdName("CarEasyApp");
        // 5000 ms between fixes, so the listener keeps receiving updates about every five seconds
        // while the screen exists.
        option.setScanSpan(5000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * Acts only while the client is started. It unregisters before stopping and clears both
     * references, so a second call does nothing.
     */
    private void stopLocation() {
        if (null != locationClient) {
            if (locationClient.isStarted()) {
                locationClient.unRegisterLocationListener(locationListener);
                locationListener = null;
                locationClient.stop();
                locationClient = null;
            }
        }
    }

    /**
     * Location is stopped before super.onDestroy. The overlay is removed only if onPause has not
     * already removed it, since a null floatMenuView means there is none.
     */
    @Override
    protected void onDestroy() {
        stopLocation();
        super.onDestroy();
        locationCache.clear();
        if(null != floatMenuView){
            windowManager.removeView(floatMenuView);
            floatMenuView = null;
        }
    }

    /**
     * The overlay is removed on every pause, so the onResume that follows adds exactly one new
     * view instead of stacking a second one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(null != floatMenuView){
            windowManager.removeView(floatMenuView);
            floatMenuView = null;
        }
        StatService.onPause(this);
    }

    /**
     * Re-adds the overlay removed in onPause. If adding fails, floatMenuView stays null and the
     * removals are skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        addFloatingMenu();
        StatService.onResume(this);
    }

    /**
     * Expects "id|name|label|code|count" entries joined by commas. "3|n|l|c|2" gives one model
     * with count 2, state 1 and checked. Because split drops trailing empty fields, an entry with
     * an empty count has four parts and is skipped. A count that is not a number makes
     * Integer.valueOf throw NumberFormatException. Empty or null input gives an empty list.
     */
    List parseCarTypes(String carTypeStr) {
        List carTypeModels = new ArrayList();
        if (!TextUtils.isEmpty(carTypeStr)) {
            String[] carTypeArray = carTypeStr.split(",");
            for (int i = 0; i < carTypeArray.length; i++) {
                String[] carTypeAttrs = carTypeArray[i].split("\\|");
                if (carTypeAttrs != null && carTypeAttrs.length == 5) {
                    CarTypeModel carTypeModel = new CarTypeModel();
                    carTypeModel.setCarTypeId(carTypeAttrs[0]);
                    carTypeModel.setCarTypeName(carTypeAttrs[1]);
                    carTypeModel.setCarTypeLabel(carTypeAttrs[2]);
                    carTypeModel.setCarTypeCode(carTypeAttrs[3]);
                    carTypeModel.setCount(Integer.valueOf(carTypeAttrs[4]));
                    carTypeModel.setState(1);
                    carTypeModel.setChecked(true);
                    carTypeModels.add(carTypeModel);
                }
            }
            return carTypeModels;
        }
        return carTypeModels;
    }

    /**
     * Expects "id|name|phone" entries joined by commas. An entry with an empty phone, such as
     * "7|n1|", splits into two parts and is skipped.
     */
    List parseDrivers(String driverStr) {
        List driverModels = new ArrayList();
        if (!TextUtils.isEmpty(driverStr)) {
            String[] driverArray = driverStr.split(",");
            for (int i = 0; i < driverArray.length; i++) {
                String[] driverAttrs = driverArray[i].split("\\|");
                if (driverAttrs != null && driverAttrs.length == 3) {
                    DriverModel driverModel = new DriverModel();
                    driverModel.setDriverId(driverAttrs[0]);
                    driverModel.setDriverName(driverAttrs[1]);
                    driverModel.setDriverPhone(driverAttrs[2]);
                    driverModels.add(driverModel);
                }
            }
            return driverModels;
        }
        return driverModels;
    }

    /**
     * Inverse of parseDrivers. Two drivers give "7|n1|p1,9|n2|p2", with no comma after the last
     * entry. A null or empty list gives "".
     */
    private String serializeDrivers(List selectedDrivers) {
        String driverStr = "";
        if (selectedDrivers != null && selectedDrivers.size() != 0) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    driverStr = driverStr + ((DriverModel) selectedDrivers.get(i)).getDriverId() + "|";
                    driverStr = driverStr + ((DriverModel) selectedDrivers.get(i)).getDriverName() + "|";
                    driverStr = driverStr + ((DriverModel) selectedDrivers.get(i)).getDriverPhone();
                } else {
                    driverStr = driverStr + ((DriverModel) selectedDrivers.get(i)).getDriverId() + "|";
                    driverStr = driverStr + ((DriverModel) selectedDrivers.get(i)).getDriverName() + "|";
                    driverStr = driverStr + ((DriverModel) selectedDrivers.get(i)).getDriverPhone() + ",";
                }
            }
            return driverStr;
        }
        return driverStr;
    }

    /**
     * Keeps the first pipe-separated field of each entry: "7|n1|p1,9|n2|p2" gives ["7", "9"].
     * Unlike parseDrivers, entries are not checked for their field count.
     */
    List parseDriverIds(String s) {
        List ids = new ArrayList();
        if (!TextUtils.isEmpty(s)) {
            String[] attrs = s.split(",");
            for (int i = 0; i < attrs.length; i++) {
                String[] attIds = attrs[i].split("\\|");
                if (attIds != null) {
                    ids.add(attIds[0]);
                }
            }
        }
        return ids;
    }

    /**
     * Inverse of parseCarTypes. Only id, name, label, code and count go into the string, so
     * zhuancheFlag and selectedNum are lost on a save and restore.
     */
    private String serializeCarTypes(List selectedCarTypes) {
        String carTypeStr = "";
        if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
            for (int i = 0; i < selectedCarTypes.size(); i++) {
                if (i == selectedCarTypes.size() - 1) {
                    carTypeStr = carTypeStr + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeId() + "|";
                    carTypeStr = carTypeStr + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeName() + "|";
                    carTypeStr = carTypeStr + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeLabel() + "|";
                    carTypeStr = carTypeStr + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeCode() + "|";
                    carTypeStr = carTypeStr + ((CarTypeModel) selectedCarTypes.get(i)).getCount();
                } else {
                    carTypeStr = carTypeStr + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeId() + "|";
                    carTypeStr = carTypeStr + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeName() + "|";
                    carTypeStr = carTypeStr + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeLabel() + "|";
                    carTypeStr = carTypeStr + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeCode() + "|";
                    carTypeStr = carTypeStr + ((CarTypeModel) selectedCarTypes.get(i)).getCount() + ",";
                }
            }
        }
        return carTypeStr;
    }

    /**
     * The result is handled by DateConfirmListener, which receives both pickers. Cancelling goes
     * to DateCancelListener.
     */
    private void showDatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ApplyCarHuangShanToCompanyActivity.this);
        View dateAndTime = View.inflate(this, R.layout.car_easy_date_time_picker, null);
        DatePicker datePicker = (DatePicker) dateAndTime.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) dateAndTime.findViewById(R.id.timePicker);
        builder.setTitle(R.string.selectdata);
        builder.setView(dateAndTime);
        // Resetting to now each time makes the dialog open on today's date and the current hour,
        // not on the last choice.
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(defaultMinute);
        DateUtil.initMinutePicker(timePicker);
        builder.setPositiveButton(R.string.submit, new DateConfirmListener(this, datePicker, timePicker))
                .setNegativeButton(R.string.cancel, new DateCancelListener(this));
        builder.create().show();
    }

    /**
     * Returns true when the selected time is not before the current minute. At 10:30:45 the
     * current time becomes 10:30, so 10:30 passes and 10:29 fails with a toast. If parsing fails,
     * the method returns true and the time is accepted.
     */
    boolean isTimeValid(Date selectedDate) {
        String str = timeFormatter.format(Calendar.getInstance().getTime());
        Date nowtime = null;
        boolean flag = false;
        try {
            nowtime = timeFormatter.parse(str);
            System.out.println("nowtime=" + str);
            System.out.println("seltime=" + selectedDate);
            if (nowtime.after(selectedDate)) {
                Toast.makeText(ApplyCarHuangShanToCompanyActivity.this, R.string.alertmsg, Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
            System.out.println("aftertoday exception");
            flag = true;
        }
        return flag;
    }

    /**
     * Shows a "locating" toast and returns until both latitude and longitude hold text. Then
     * LocateTask resolves those coordinates.
     */
    private void locateCurrent() {
        if(TextUtils.isEmpty(latitude)||TextUtils.isEmpty(longitude)){
            Toast.makeText(this, R.string.locationnowing, Toast.LENGTH_SHORT).show();
            return;
        }

        System.out.println("myLatitude: "+latitude+" myLongitude: "+longitude);
        new LocateTask(this).execute(latitude,longitude);
    }

    /**
     * A second tap dismisses the popup. The popup is shown before the network check, so offline it
     * still opens, but empty, with a toast.
     */
    private void toggleLocationPopup() {
        if (null != locationPopup && locationPopup.isShowing()) {
            locationPopup.dismiss();
        } else {
            locationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (NetworkUtils.isNetworkAvailable(ApplyCarHuangShanToCompanyActivity.this)) {
                // The list is fetched only while the cache is empty. Later openings rebuild the
                // adapter from the cached items.
                if (locationCache == null || locationCache.size() == 0) {
                    new LocationSearchTask(this).execute(AppConstants.COMMON_LOCATION_URL);
                } else {
                    LocationListAdapter locationAdapter = new LocationListAdapter(this, locationCache);
                    locationListView.setAdapter(locationAdapter);
                }
            } else {
                Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Request code 0, whose result onActivityResult handles. With an organId the pager screen also
     * receives the organ and hasZhuanche. Both paths pass the current selection and the full list
     * so the picker can start from them.
     */
    final void openCarTypeSelector() {
        if (!TextUtils.isEmpty(organId)) {
            Intent intent = new Intent(this, MySelectCarTypePagerActivity.class);
            intent.putExtra("carSelect", 1);
            intent.putExtra("orgId", organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
            bundle.putString("userid", userId);
            bundle.putString("organid", organId);
            bundle.putString("haszhuanche", hasZhuanche);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(this, MySelectCarSelfActivity.class);
            intent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
            bundle.putString("userid", userId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Request code 1, whose result onActivityResult handles. carTypeParam is rebuilt here, and at
     * least one car type must be selected before drivers can be picked.
     */
    final void openDriverSelector() {
        carTypeParam = joinCarTypeIds(selectedCarTypes);
        if (!TextUtils.isEmpty(carTypeParam)) {
            if (!TextUtils.isEmpty(organId)) {
                Intent intent = new Intent(this, MySelectDriverCompanyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("organid", organId);
                bundle.putString("userid", userId);
                bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(this, MySelectDriverActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
                bundle.putString("userid", userId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        } else {
            Toast.makeText(this, R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * resultCode is not checked: any result with non-null data replaces the current selection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            // Empties the old list object before replacing the reference. If the extra is absent,
            // selectedDrivers becomes null and serializeDrivers returns "".
            selectedDrivers.clear();
            selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverListAdapter adapter = new DriverListAdapter(this, selectedDrivers);
            driverStr = serializeDrivers(selectedDrivers);
            System.out.println("driverstrsv="+driverStr);
            driverGrid.setAdapter(adapter);
        } else if(requestCode == 0 && data != null){
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The flag, the selection and the full list all come back from the picker and
                // overwrite the local state together.
                selectFlag = extras.getString("flag");
                selectedCarTypes = (List) extras.getSerializable("selectModels");
                carTypeModels = (List) extras.getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(organId)) {
                    // The adapter's third argument is false only with an organId and flag "1". In
                    // every other case it is true.
                    if (!TextUtils.isEmpty(selectFlag) && "1".equals(selectFlag)) {
                        carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes, false);
                        carTypeStr = serializeCarTypes(selectedCarTypes);
                        carTypeGrid.setAdapter(carTypeAdapter);
                    } else {
                        carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes, true);
                        carTypeStr = serializeCarTypes(selectedCarTypes);
                        carTypeGrid.setAdapter(carTypeAdapter);
                    }
                } else {
                    carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes, true);
                    carTypeStr = serializeCarTypes(selectedCarTypes);
                    carTypeGrid.setAdapter(carTypeAdapter);
                }
            }
        }
    }

    /**
     * True as soon as any car type has zhuancheFlag "1". A null or empty list gives false.
     */
    private boolean hasZhuancheCar(List carList) {
        boolean hasZhuanche = false;
        if (carList != null && carList.size() != 0) {
            for (int i = 0; i < carList.size(); i++) {
                if ("1".equals(((CarTypeModel) carList.get(i)).getZhuancheFlag())) {
                    hasZhuanche = true;
                    break;
                }
            }
        }
        return hasZhuanche;
    }

    /**
     * One handler for every view registered in initViews. Ids that are not listed fall through and
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.selectdate:
                showDatePicker();
                break;
            case R.id.usetimedanwei:
                if (usetimePopup.isShowing()) {
                    usetimePopup.dismiss();
                } else {
                    usetimePopup.showAsDropDown(v);
                }
                break;
            case R.id.dingweilocationicon:
                locateCurrent();
                break;
            case R.id.btn_common:
                toggleLocationPopup();
                break;
            case R.id.selectcartype:
                openCarTypeSelector();
                break;
            case R.id.selectdriver:
                openDriverSelector();
                break;
            case R.id.submit:
                submitApplication();
                break;
            default:
                break;
        }
    }

    /**
     * A single slot in applycar_infor.xml. Each call overwrites the previous save, and the "flag"
     * key marks the slot as filled. The start date is not stored.
     */
    final void saveFormState() {
        SharedPreferences.Editor editor = applyCarPrefs.edit();
        editor.putBoolean("flag", true);
        editor.putString("userid", userId);
        editor.putString("userphone", phoneInput.getText().toString());
        editor.putString("renshu", personCountInput.getText().toString());
        editor.putString("upplace", upLocationInput.getText().toString());
        editor.putString("downplace",downLocationInput.getText().toString());
        editor.putString("reason", reasonInput.getText().toString());
        editor.putString("flag_zc", zhuancheFlag);
        editor.putString("driverstrsv",driverStr);
        editor.putString("cartypestrsv", carTypeStr);
        editor.putString("servermodel", serverModel);
        editor.commit();
    }

    /**
     * Restores only a save made by the same userId. The date field is set to the current date, not
     * a saved one.
     */
    final void restoreFormState() {
        String user_id = applyCarPrefs.getString("userid", "");
        boolean flag = applyCarPrefs.getBoolean("flag", false);
        if (flag && user_id.equals(userId)) {
            String userphone = applyCarPrefs.getString("userphone", "");
            String renshu = applyCarPrefs.getString("renshu", "");
            String upplace = applyCarPrefs.getString("upplace", "");
            String downplace = applyCarPrefs.getString("downplace", "");
            String reason = applyCarPrefs.getString("reason","");
            String servermodel = applyCarPrefs.getString("servermodel", "");
            driverStr = applyCarPrefs.getString("driverstrsv","");
            carTypeStr = applyCarPrefs.getString("cartypestrsv", "");
            zhuancheFlag = applyCarPrefs.getString("flag_zc", "");

            String str = DateUtil.formatDate(new Date());
            dateShowText.setText(str);
            phoneInput.setText(userphone);
            personCountInput.setText(renshu);
            upLocationInput.setText(upplace);
            downLocationInput.setText(downplace);
            reasonInput.setText(reason);

            selectedDrivers = parseDrivers(driverStr);
            System.out.println("driverinfor="+driverStr);
            selectedDriverIds = parseDriverIds(driverStr);
            DriverListAdapter driverAdapter = new DriverListAdapter(this, selectedDrivers);
            driverGrid.setAdapter(driverAdapter);
            driverGrid.setOnItemClickListener(new DriverItemClickListener(this));
            // Car types are restored only when the saved servermodel matches the current one.
            // Otherwise the car-type grid is left untouched.
            if(servermodel.equals(serverModel)){
                selectedCarTypes = parseCarTypes(carTypeStr);
                System.out.println("cartypestrsv=" + carTypeStr);
                if(selectedCarTypes!=null && selectedCarTypes.size()!=0){
                    ((CarTypeModel)selectedCarTypes.get(0)).setZhuancheFlag(zhuancheFlag);
                }
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes, false);
                carTypeGrid.setAdapter(carTypeAdapter);
                carTypeGrid.setOnItemClickListener(new CarTypeItemClickListener(this));
            }
        } else {
            Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Index 0 holds the prompt text, so two users give [prompt, n1, n2]. Together with
     * buildCheckerIds, a spinner position maps straight to an id.
     */
    final String[] buildCheckerNames(List checkerUsers) {
        final String[] checkerNames = new String[checkerUsers.size() + 1];
        checkerNames[0] = getString(R.string.selectcheckuser);
        for (int i = 0; i < checkerUsers.size(); i++) {
            checkerNames[i + 1] = ((OptionModel) checkerUsers.get(i)).getName();
        }
        return checkerNames;
    }

    /**
     * Same layout as buildCheckerNames, with the signer prompt at index 0.
     */
    final String[] buildSignerNames(List checkerUsers){
        final String[] signerNames = new String[checkerUsers.size() + 1];
        signerNames[0] = getString(R.string.selectqianpi);
        for (int i = 0; i < checkerUsers.size(); i++) {
            signerNames[i + 1] = ((OptionModel) checkerUsers.get(i)).getName();
        }
        return signerNames;
    }

    /**
     * Index 0 is "" to match the prompt entry, so picking the prompt gives an empty id.
     */
    final String[] buildCheckerIds(List checkerUsers) {
        final String[] checkerIds = new String[checkerUsers.size() + 1];
        checkerIds[0] = "";
        for (int i = 0; i < checkerUsers.size(); i++) {
            checkerIds[i + 1] = ((OptionModel) checkerUsers.get(i)).getId();
        }
        return checkerIds;
    }

    /**
     * Same offline behaviour as the other loaders: a toast, and the spinner stays empty.
     */
    private void loadDeptList(){
        if(networkAvailable){
            new DeptLoadTask(this).execute(AppConstants.DEPT_URL);
        }else{
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadNameList(){
        if(networkAvailable){
            new NameLoadTask(this).execute(AppConstants.DEPT_USER_URL);
        }else{
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a top-right overlay window of type TYPE_PHONE, which needs the overlay permission. If
     * addView throws, the view reference is cleared so that onPause and onDestroy skip the
     * removal.
     */
    @SuppressLint("InflateParams")
    private void addFloatingMenu() {
        windowParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(
                getApplication().WINDOW_SERVICE);
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the activity underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.RIGHT | Gravity.TOP;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        floatMenuView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.alert_window_menu,null);
        try {
            windowManager.addView(floatMenuView, windowParams);
        } catch (WindowManager.BadTokenException | SecurityException e) {
            floatMenuView = null;
            return;
        }

        floatButton = (ImageButton) floatMenuView.findViewById(R.id.alert_window_imagebtn);
        floatMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        floatButton.setOnClickListener(new FloatButtonClickListener(this));
        floatMenuView.setOnClickListener(new FloatMenuClickListener(this));
    }

    /**
     * Checks, in this order, realName, start time, pick-up place, reason, car types and days, and
     * shows only the first failure. Destination, person count and remark may be empty.
     */
    private void submitApplication() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            // An empty phone field falls back to the phone stored at login, which the hint shows.
            phone = userPhone;
        }
        startTime = dateShowText.getText().toString().trim();
        upLocation = upLocationInput.getText().toString().trim();
        downLocation = downLocationInput.getText().toString().trim();
        reason = reasonInput.getText().toString().trim();
        personCount = personCountInput.getText().toString().trim();
        days = dayInput.getText().toString().trim();
        // The unit text is appended directly: days "2" plus the selected unit's text gives the
        // value shown in the dialog.
        String useDays = days + usetimeUnitText.getText().toString();
        remark = remarkInput.getText().toString().trim();
        driverParam = joinDriverIds(selectedDrivers);
        if (!TextUtils.isEmpty(organId)) {
            // With an organId, car types are sent as "id|selectedNum" pairs, otherwise as bare
            // ids.
            carTypeParam = joinCarTypeIdsAndNames(selectedCarTypes);
        } else {
            carTypeParam = joinCarTypeIds(selectedCarTypes);
        }
        // The "please select" prompt text counts as no user chosen.
        if (TextUtils.isEmpty(realName)||getResources().getString(R.string.pleaseselect).equals(realName)) {
            Toast.makeText(this, R.string.selectusercar, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(startTime)) {
            Toast.makeText(this, R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(upLocation)) {
            Toast.makeText(this,R.string.inputshanglocation,Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(reason)) {
            Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(carTypeParam)) {
            Toast.makeText(this, R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(days)) {
            Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT).show();
        } else{
            // Checks the network again at submit time instead of using the startup flag.
            if(NetworkUtils.isNetworkAvailable(ApplyCarHuangShanToCompanyActivity.this)){
                boolean hasZhuanche = hasZhuancheCar(selectedCarTypes);
                if(hasZhuanche){
                    zhuancheFlag = "1";
                }else{
                    zhuancheFlag = "0";
                }
                // A driver is required only when some selected car type has zhuancheFlag "1".
                if (hasZhuanche && TextUtils.isEmpty(driverParam)) {
                    Toast.makeText(this, R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
                } else{
                    showConfirmDialog(phone, startTime, upLocation,downLocation,reason,realName,checkerName,signerName,useDays,personCount,remark);
                }
            }else{
                Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the confirmation view with the given values and wires its buttons.
     * DialogSubmitListener receives the same values and the dialog.
     */
    private void showConfirmDialog(final String phone,final String startTime,final String upLocation,final String downLocation,final String reason,final String realName,final String checkerName,final String signerName,final String useDays,final String personCount,final String remark){
        View view = View.inflate(this, R.layout.car_easy_submit_dialog_huangshan_servicecompany, null);
        // Read from the currentposition preferences and passed unchanged to the submit listener.
        final String usetimeTag = positionPrefs.getString("mCurrentTab","");
        final Dialog dialog = DialogUtil.createDialog(this,view,"\u786e\u8ba4\u63d0\u4ea4\u7528\u8f66\u7533\u8bf7");
        TextView content1 = (TextView) view.findViewById(R.id.startDatedialog);
        TextView content2 = (TextView) view.findViewById(R.id.userpersonphone);
        TextView content3 = (TextView) view.findViewById(R.id.userpersonup);
        TextView content4 = (TextView) view.findViewById(R.id.userpersondown);
        TextView content5 = (TextView) view.findViewById(R.id.userpersonreason);
        TextView content6 = (TextView) view.findViewById(R.id.userpersoncar);
        TextView carStart = (TextView) view.findViewById(R.id.userpersondriiver);
        TextView content7 = (TextView) view.findViewById(R.id.shenhedialog);
        TextView content8 = (TextView) view.findViewById(R.id.userperson);
        TextView content9 = (TextView) view.findViewById(R.id.qianpidialog);
        TextView content10 = (TextView) view.findViewById(R.id.usernumperson);
        TextView content11 = (TextView) view.findViewById(R.id.usedays);
        TextView content12 = (TextView) view.findViewById(R.id.dialog_beizu);
        LinearLayout qianpiLayout = (LinearLayout) view.findViewById(R.id.showqianpidialog);
        LinearLayout driverLayout = (LinearLayout) view.findViewById(R.id.drivershow);
        Button cancelBtn = (Button) view.findViewById(R.id.dialogCancel);
        Button submitBtn = (Button) view.findViewById(R.id.dialogSubmit);

        content1.setText(startTime);
        // The driver row is hidden, although its text is still filled in below.
        driverLayout.setVisibility(View.GONE);
        content2.setText(phone);
        content3.setText(upLocation);
        content4.setText(downLocation);
        content5.setText(reason);
        content8.setText(realName);
        content10.setText(personCount);
        content11.setText(useDays);
        content12.setText(remark);
        // The prompt text, or no choice at all, shows as an empty auditor.
        if(!TextUtils.isEmpty(checkerName) && !getResources().getString(R.string.selectcheckuser).equals(checkerName)){
            content7.setText(checkerName);
        }else{
            content7.setText("");
        }
        if(!TextUtils.isEmpty(signerName) && !getResources().getString(R.string.selectqianpi).equals(signerName)){
            content9.setText(signerName);
        }else{
            content9.setText("");
        }
        // The signer row appears only when checkerUsers holds entries.
        if(null != checkerUsers && checkerUsers.size()!=0){
            qianpiLayout.setVisibility(View.VISIBLE);
        }else{
            qianpiLayout.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(organId)){
            // For example, two types with selected counts 2 and 1 show as "n1:2,n2:1". In the
            // other branches, only the labels are listed.
            if("1".equals(selectFlag)){
                String carText = "";
                if(selectedCarTypes!=null){
                    for (int i = 0; i < selectedCarTypes.size(); i++) {
                        if (i == selectedCarTypes.size() - 1) {
                            carText = carText + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeName() + ":" + ((CarTypeModel) selectedCarTypes.get(i)).getSelectedNum();
                        } else {
                            carText = carText + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeName() + ":" + ((CarTypeModel) selectedCarTypes.get(i)).getSelectedNum() + ",";
                        }
                    }
                }
                content6.setText(carText);
            }else{
                String carText = "";
                if(selectedCarTypes!=null){
                    for (int i = 0; i < selectedCarTypes.size(); i++) {
                        if (i == selectedCarTypes.size() - 1) {
                            carText = carText + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeLabel();
                        } else {
                            carText = carText + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeLabel() + ",";
                        }
                    }
                }
                content6.setText(carText);
            }
        }else{
            String carText = "";
            if(selectedCarTypes!=null){
                for (int i = 0; i < selectedCarTypes.size(); i++) {
                    if (i == selectedCarTypes.size() - 1) {
                        carText = carText + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeLabel();
                    } else {
                        carText = carText + ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeLabel() + ",";
                    }
                }
            }
            content6.setText(carText);
        }

        // Driver names joined by commas, without a trailing comma.
        String driText = "";
        if(selectedDrivers!=null){
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    driText = driText + ((DriverModel) selectedDrivers.get(i)).getDriverName() ;
                } else {
                    driText = driText + ((DriverModel) selectedDrivers.get(i)).getDriverName() + ",";
                }
            }
        }
        carStart.setText(driText);
        // The cancel and submit listeners both receive the dialog, so either one can close it.
        cancelBtn.setOnClickListener(new DialogCancelListener(this, dialog));
        submitBtn.setOnClickListener(new DialogSubmitListener(this, startTime, dialog, upLocation, downLocation, reason, phone, realName, useDays, personCount, remark, usetimeTag));
    }

    /**
     * Joins the ids with pipes: ids 3 and 7 give "3|7". An empty or null list gives "", which
     * openDriverSelector and submitApplication treat as no car type.
     */
    private String joinCarTypeIds(List carTypes) {
        String str = "";
        if(carTypes!=null && carTypes.size()!=0){
            for (int i = 0; i < carTypes.size(); i++) {
                if (i == carTypes.size() - 1) {
                    str += ((CarTypeModel) carTypes.get(i)).getCarTypeId();
                } else {
                    str += ((CarTypeModel) carTypes.get(i)).getCarTypeId() + "|";
                }
            }
        }
        return str;
    }

    /**
     * Joins each id with its selectedNum: ids 3 and 7 with counts 2 and 1 give "3|2,7|1". Pipes
     * separate the two fields of a pair and commas separate the pairs.
     */
    private String joinCarTypeIdsAndNames(List carTypes){
        String str = "";
        if(carTypes!=null && carTypes.size()!=0){
            for (int i = 0; i < carTypes.size(); i++) {
                if (i == carTypes.size() - 1) {
                    str += ((CarTypeModel) carTypes.get(i)).getCarTypeId()+"|"+((CarTypeModel) carTypes.get(i)).getSelectedNum();
                } else {
                    str += ((CarTypeModel) carTypes.get(i)).getCarTypeId() + "|"+((CarTypeModel) carTypes.get(i)).getSelectedNum()+",";
                }
            }
        }
        return str;
    }

    /**
     * Joins the driver ids with pipes: "7|9". An empty result means no driver, which
     * submitApplication rejects when a zhuancheFlag "1" car type is selected.
     */
    private String joinDriverIds(List drivers) {
        String ids = "";
        if(drivers!=null && drivers.size()!=0){
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    ids += ((DriverModel) drivers.get(i)).getDriverId();
                } else {
                    ids += ((DriverModel) drivers.get(i)).getDriverId() + "|";
                }
            }
        }
        return ids;
    }

}
