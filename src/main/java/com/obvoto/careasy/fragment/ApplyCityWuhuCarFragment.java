/*
 * Runs a vehicle-use application form inside a fragment. onCreateView first finds the views, then
 * reads login preferences and fragment arguments to choose the option arrays, then binds the
 * spinners, starts periodic location updates and launches background loads for car types and
 * service-center places. Car types and drivers are chosen in picker activities that report back
 * through onActivityResult with request codes 0 and 1. The chosen models are kept in shared lists,
 * which helper methods encode as pipe- and comma-separated strings for display, submission and a
 * SharedPreferences draft. Submit checks the fields in a fixed order and then opens a confirmation
 * dialog whose listener receives the collected values. A floating overlay button is added in
 * onResume and removed in onPause or onDestroy.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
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
import com.obvoto.careasy.activity.MySelectCarSelfActivity;
import com.obvoto.careasy.activity.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.MySelectDriverActivity;
import com.obvoto.careasy.activity.MySelectDriverCompanyActivity;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.DeptListAdapter;
import com.obvoto.careasy.adapter.DriverListAdapter;
import com.obvoto.careasy.adapter.LocationListAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DeptModel;
import com.obvoto.careasy.model.DriverModel;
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

/**
 * Acts as the click listener for the date, time-unit, location, common-location, car-type, driver
 * and submit rows. Many fields are package-private, and the helper listener and task objects are
 * each constructed with this fragment as their argument.
 */
public class ApplyCityWuhuCarFragment extends Fragment implements OnClickListener {

    String sn;
    private LinearLayout selectDateLayout;// 选择日期
    LinearLayout locationIcon;
    private LinearLayout timeUnitLayout;// 选择小时、天、半天布局
    private LinearLayout carTypeLayout;// 车型布局
    private View dividerView;// 车型布局分割线
    EditText upLocationEdit;// 上车地点
    private AutoCompleteTextView downLocationEdit;// 下车地点
    private RelativeLayout selectCarTypeLayout;// 选择车型
    private NoScrollGridView carTypeGrid, driverGrid;// 车型、驾驶员显示
    RelativeLayout selectDriverLayout;// 选择驾驶员
    private Spinner taskTypeSpinner;// 任务类别
    private Spinner scopeSpinner;// 用车范围
    private Spinner carTypeSpinner;
    private Spinner poolSpinner;
    Spinner deptSpinner;
    Spinner nameSpinner;
    ProgressBar deptProgress;
    ProgressBar nameProgress;
    ProgressBar locationProgress;
    private EditText dayEdit;// 使用时间天数
    EditText reasonEdit;// 使用事由
    private EditText remarkEdit;// 备注
    TextView dateText, timeUnitText;// 日期、时间单位
    private EditText userNameEdit;// 用车人
    EditText phoneEdit;// 联系电话
    private EditText carNumEdit;// 用车人数

    private Button submitButton;// 提交用车申请
    TextView statusText;

    RelativeLayout popupLayout;// popupWindow 关闭
    LinearLayout popupLoading;// popupWindow 加载
    ListView locationList;// popupWindow 列表
    String taskLevel;// 任务类别
    /**
     * Spinner results: scopeName and scopeId come from the parallel scopes and scopeIds arrays,
     * carTypeName and carTypeId from carTypeNames and carTypeIds, and poolId and poolName from
     * poolIds and poolNames. Each pair is first filled from index 0 in its init method.
     */
    String scopeName, scopeId, carTypeName, carTypeId, poolId, poolName;
    private String timeUnit;// 时间单位
    private WindowManager windowManager = null;
    private ImageButton alertWindowButton;// 浮动按钮
    private String carTypeSummary;
    private LinearLayout reasonContainer;
    private String reasons[];
    private String driverSummary;

    SharedPreferences loginPrefs;// 保存用户登录的用户名和密码
    private SharedPreferences historyPrefs;// 下车地点搜索历史
    private SharedPreferences applyDraftPrefs;// 临时保存的数据
    private SharedPreferences positionPrefs;

    ProgressBar refreshProgress;

    private Bundle arguments;

    /**
     * Holds the flag string returned by the car-type picker. When centerOrganId is set, the value
     * "1" (also the starting value) makes onActivityResult build the CarTypeAdapter with false as
     * its third argument, and makes showSubmitDialog list each type name with its number.
     */
    String flag = "1";

    /**
     * Passed to both car-type pickers under the key carTypeModels and replaced by whatever list
     * they return. It is created empty in onCreateView.
     */
    private List selectedCarTypes;

    /**
     * Driver ids handed to the driver pickers as selectIds. It stays null until a driver result or
     * restoreFormState assigns it.
     */
    private List selectedDriverIds;
    /**
     * Driver models that feed the driver grid, driverIdsToString for submission and
     * driversToString for the draft. It starts as an empty list so that the clear() call in
     * onActivityResult has an object to act on at the first result.
     */
    private List selectedDrivers = new ArrayList<>();
    /**
     * Minute precision matters here: isValidTime formats and re-parses the current time through
     * this pattern, which drops the seconds before comparing.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    String useperson;// 用车人
    String userphone;// 联系电话
    private String reason;// 用车事由
    private String useDuration;// 使用时长
    private ArrayAdapter taskTypeAdapter = null, scopeAdapter = null, carTypeSpinnerAdapter = null, poolAdapter = null;
    String organId;// 机构id
    String userId;
    private String serverModel;// 服务模式
    String[] taskTypes;
    String[] scopes;
    String[] scopeIds;
    String[] carTypeNames;
    String[] carTypeIds;
    String[] poolNames;
    String[] poolIds;
    private boolean networkAvailable;
    private Calendar calendar;
    /**
     * Integer division halves the length of AppConstants.MINUTES; a length of 5 would give 2.
     * showDateTimePicker passes the value straight to setCurrentMinute before
     * DateUtil.initTimePicker adjusts the picker.
     */
    int minuteDefault = AppConstants.MINUTES.length / 2;
    private String lawType;

    List cachedCarTypes = new ArrayList<>();
    List cachedDrivers = new ArrayList<>();
    String lastRequestId;
    /**
     * showCommonLocation reuses this list when it is non-empty and only starts a network load when
     * it is null or empty.
     */
    List cachedLocations = new ArrayList<>();
    private LinearLayout floatingMenuView;
    private ArrayAdapter historyAdapter;

    DeptListAdapter deptAdapter;

    DeptListAdapter nameAdapter;

    DeptModel upPlaceModel;

    DeptModel downPlaceModel;

    /**
     * Rebuilt by chooseDriver from car-type ids joined with "|", and by submitApplication in a
     * format that depends on centerOrganId. An empty value means no car type is selected.
     */
    String carTypeIds2Str;

    /**
     * Ids of selectedDrivers joined with "|", built in submitApplication. Submission stops if this
     * is empty while a selected car type has dedicated set to "1".
     */
    String driverIdsStr;

    /**
     * Compared with "success" in showSubmitDialog to decide whether the driver row is shown, and
     * passed to the pager picker under the key haszhuanche.
     */
    String zhuancheState;

    private String carNum;

    private String startTime;

    private String upLocation;

    private String downLocation;

    private String remark;

    CarTypeAdapter carTypeAdapter;

    /**
     * A non-empty value selects the service-center branch in loadServiceCenter, chooseCarType,
     * chooseDriver, onActivityResult, showSubmitDialog and submitApplication. Each of these tests
     * it with TextUtils.isEmpty.
     */
    String centerOrganId;

    String organName;

    /**
     * The car-type models returned by a picker or rebuilt from the draft. They drive the car grid,
     * the car-type strings and the dedicated-car check.
     */
    List selectedCarModels;// 已选车型model 列表
    private View timeUnitView;
    PopupWindow timeUnitPopup;/* 选择时间单位弹出框 */
    private LinearLayout halfDayOption;
    private LinearLayout hourOption;
    private LinearLayout dayOption;
    private View commonLocationView;
    PopupWindow commonLocationPopup;/* 选择常用上车地点弹出框 */
    private Button commonLocationButton;

    /**
     * Recreated by startLocation and set back to null by stopLocation once the client has been
     * started.
     */
    LocationClient locationClient = null;
    double latitude = 0;
    double longitude = 0;
    private WindowManager.LayoutParams windowParams = null;

    /**
     * Registered with the client in startLocation. stopLocation sets it to null after
     * unregistering it.
     */
    private BDLocationListener locationListener = new LocationListener4(this);
    String myLatitudeText;
    String myLongitudeText;
    String addressText;
    String cityText;
    String pickedDate;

    /**
     * Set to "1" or "0" in submitApplication from hasCarWithFlag and stored in the draft as
     * flag_zc. On restore it is written into the first parsed car model's dedicated field.
     */
    private String zhuancheFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registers the hosting activity with the AppManager singleton each time the fragment is
        // created.
        AppManager.getInstance().addActivity(getActivity());
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.car_easy_applycar_wuhu_servicecenter,
                container, false);// layout

        // The car lists are created before any method can pass them to a picker or an adapter.
        selectedCarTypes = new ArrayList();
        selectedCarModels = new ArrayList();
        reasons = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        // initViews must run first. readArguments writes hints into phoneEdit and userNameEdit and
        // hides carTypeLayout, so those views have to be found already.
        initViews(view);
        readArguments();
        startLocation();
        loadCarTypes();
        // The spinner setups bind taskTypes, scopes, carTypeNames and poolNames, which
        // readArguments has just filled. Running them earlier would give the adapters null arrays.
        initTaskTypeSpinner();
        initScopeSpinner();
        initCarTypeSpinner();
        initTimeUnitPopup();
        initLocationPopup();
        initPoolSpinner();
        // Runs last because it depends on centerOrganId, which readArguments takes from the
        // arguments or from the login preferences.
        loadServiceCenter();


        return view;

    }// onCreateView


    private void initViews(View view) {

        // The calendar is kept for showDateTimePicker, which resets it to the current time before
        // each use.
        calendar = Calendar.getInstance();
        // Network state is sampled only once here. loadCarTypes, loadDrivers and loadServiceCenter
        // rely on this snapshot, while submitApplication and showCommonLocation query the network
        // state again.
        networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        selectDateLayout = (LinearLayout) view.findViewById(R.id.selectdate);
        locationIcon = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
        timeUnitLayout = (LinearLayout) view.findViewById(R.id.usetimedanwei);
        carTypeLayout = (LinearLayout) view.findViewById(R.id.layoutcartype);
        dividerView = view.findViewById(R.id.viewline);
        dateText = (TextView) view.findViewById(R.id.dateshow);
        timeUnitText = (TextView) view.findViewById(R.id.danwei);
        locationProgress = (ProgressBar) view.findViewById(R.id.progreeelocation);
        upLocationEdit = (EditText) view.findViewById(R.id.up_location);
        selectCarTypeLayout = (RelativeLayout) view
                .findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) view
                .findViewById(R.id.selectdriver);
        downLocationEdit = (AutoCompleteTextView) view
                .findViewById(R.id.down_location);
        reasonEdit = (EditText) view.findViewById(R.id.ed_reason);

        dayEdit = (EditText) view.findViewById(R.id.txt_day);
        userNameEdit = (EditText) view.findViewById(R.id.txt_username);
        carTypeGrid = (NoScrollGridView) view
                .findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) view.findViewById(R.id.drivergridView);
        submitButton = (Button) view.findViewById(R.id.submit);
        commonLocationButton = (Button) view.findViewById(R.id.btn_common);
        carNumEdit = (EditText) view.findViewById(R.id.et_uusercarnum);
        phoneEdit = (EditText) view.findViewById(R.id.txt_phone);
        taskTypeSpinner = (Spinner) view.findViewById(R.id.spin_leibie);
        scopeSpinner = (Spinner) view.findViewById(R.id.spin_fanwei);
        carTypeSpinner = (Spinner) view.findViewById(R.id.spin_apply_cartype);
        deptSpinner = (Spinner) view.findViewById(R.id.spin_dept);
        nameSpinner = (Spinner) view.findViewById(R.id.spin_name);
        poolSpinner = (Spinner) view.findViewById(R.id.spin_pinche);
        remarkEdit = (EditText) view.findViewById(R.id.ed_beizu);
        deptProgress = (ProgressBar) view.findViewById(R.id.progressdept);
        nameProgress = (ProgressBar) view.findViewById(R.id.progressname);
        // Four private preference files are opened: login values, drop-off search history, the
        // form draft and the current tab position read by showSubmitDialog.
        loginPrefs = getActivity().getSharedPreferences("rempsw.xml", getActivity().MODE_PRIVATE);
        historyPrefs = getActivity().getSharedPreferences("search_history.xml", getActivity().MODE_PRIVATE);
        applyDraftPrefs = getActivity().getSharedPreferences("applycar_infor.xml", getActivity().MODE_PRIVATE);
        positionPrefs = getActivity().getSharedPreferences("currentposition", getActivity().MODE_PRIVATE);

        // Each of these rows routes its taps to onClick, which dispatches on the view id.
        selectDateLayout.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        timeUnitLayout.setOnClickListener(this);
        commonLocationButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);


        reasonContainer = (LinearLayout) view.findViewById(
                R.id.ll_user_car_reason);

        refreshProgress = (ProgressBar) view.findViewById(R.id.viewrefresh);
        // Needs both reasons, loaded in onCreateView before initViews, and reasonContainer, found
        // just above.
        addReasonButtons();
        // The stored history seeds the drop-off autocomplete. An absent key reads as an empty
        // string.
        String history = historyPrefs.getString("history", "");
        setHistoryAdapter(history);
    }

    private void addReasonButtons() {
        // Inflates one button per reason string. The button's tag is its index as text, so the
        // third reason is tagged "2", and each button gets its own ReasonClickListener10 built
        // with this fragment.
        for (int i = 0; i < reasons.length; i++) {
            View buttonView = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView reasonText = (TextView) buttonView.findViewById(R.id.tv);
            reasonText.setText(reasons[i]);
            reasonText.setTag(i + "");
            reasonText.setOnClickListener(new ReasonClickListener10(this));
            reasonContainer.addView(buttonView);
        }

    }


    /**
     * The history string is comma-terminated, so splitting "" yields one empty entry. At most the
     * last ten entries are offered; these are the newest, because new ones are appended at the
     * end.
     */
    private void setHistoryAdapter(String history) {
        // String.split drops trailing empty strings, so "a,b," gives two entries, "a" and "b".
        String[] hisArrays = history.split(",");
        historyAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_dropdown_item_1line, hisArrays);

        // With 12 entries, arraycopy starts at index 2 and copies the last ten into the new array,
        // which then replaces the adapter built above.
        if (hisArrays.length > 10) {
            String[] newArrays = new String[10];
            System.arraycopy(hisArrays, hisArrays.length - 10, newArrays, 0, 10);

            historyAdapter = new ArrayAdapter(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, newArrays);
        }


        downLocationEdit.setAdapter(historyAdapter);
    }

    private void loadServiceCenter() {
        // Does nothing without a center organ id. The task receives its parameters in the order
        // organ id, then URL.
        if (!TextUtils.isEmpty(centerOrganId)) {
            // Uses the availability snapshot taken in initViews, not a fresh check.
            if (networkAvailable) {
                String url = AppConstants.SERVICE_CENTER_URL;
                String params = centerOrganId;
                new PlaceLoadTask(this).execute(params, url);

            } else {
                Toast.makeText(getActivity(), R.string.netexception,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initTaskTypeSpinner() {
        taskTypeAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, taskTypes);

        taskTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        taskTypeSpinner.setAdapter(taskTypeAdapter);
        // The last task type is preselected. The listener is attached only afterwards, so
        // taskLevel is copied by hand here; submitApplication rejects it while it still equals the
        // selectusertasklevel string.
        taskTypeSpinner.setSelection(taskTypes.length - 1, true);
        if (taskTypes.length != 0) {
            taskLevel = taskTypes[taskTypes.length - 1];
        }
        taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener7(this));
    }

    private void initScopeSpinner() {
        scopeAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,

                scopes);

        scopeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        scopeSpinner.setAdapter(scopeAdapter);
        // Scope names and ids are parallel arrays, so index 0 of both describes the default
        // choice.
        scopeSpinner.setSelection(0, true);

        if (scopes.length != 0) {
            scopeName = scopes[0];
            scopeId = scopeIds[0];

        }

        scopeSpinner.setOnItemSelectedListener(new ScopeSelectListener(this));
    }

    /**
     * carTypeNames and carTypeIds are parallel arrays, filled in readArguments.
     */
    private void initCarTypeSpinner() {
        carTypeSpinnerAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,

                carTypeNames);

        carTypeSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        carTypeSpinner.setAdapter(carTypeSpinnerAdapter);
        carTypeSpinner.setSelection(0, true);

        // readArguments blanks carTypeName and carTypeId whenever arguments exist. This runs
        // afterwards and sets them to the first entry again whenever the array is non-empty.
        if (carTypeNames.length != 0) {
            carTypeName = carTypeNames[0];
            carTypeId = carTypeIds[0];
        }

        carTypeSpinner.setOnItemSelectedListener(new CarTypeSelectListener3(this));
    }

    private void initPoolSpinner() {
        poolAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,

                poolNames);

        poolAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        poolSpinner.setAdapter(poolAdapter);
        poolSpinner.setSelection(0, true);

        if (poolNames.length != 0) {
            // poolNames and poolIds are parallel arrays, and index 0 of both is taken as the
            // default before the listener is attached.
            poolId = poolIds[0];
            poolName = poolNames[0];
        }

        poolSpinner.setOnItemSelectedListener(new PoolSelectListener(this));
    }

    private void loadCarTypes() {

        // Relies on the network snapshot from initViews. CarTypeLoadTask gets only the URL.
        if (networkAvailable) {
            String url = AppConstants.CAR_TYPE_URL;
            new CarTypeLoadTask(this).execute(url);
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.netexception),
                    Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Starts DriverLoadTask2 with the department code first and the driver URL second. Without a
     * network at the time of the snapshot it only shows the netexception toast.
     */
    void loadDrivers(String deptCode) {
        if (networkAvailable) {


            new DriverLoadTask2(this).execute(deptCode, AppConstants.DRIVER_URL);
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.netexception),
                    Toast.LENGTH_SHORT).show();
        }
    }

    final void saveSearchHistory() {

        // The history is kept as one comma-terminated string under the key history. For example,
        // "a,b," plus the input "c" is stored as "a,b,c,".
        String inputText = downLocationEdit.getText().toString().trim();
        SharedPreferences sp = getActivity().getSharedPreferences("search_history.xml", getActivity().MODE_PRIVATE);
        String history = sp.getString("history", "");
        StringBuilder stringBuilder = new StringBuilder(history);
        if (!TextUtils.isEmpty(inputText)) {
            stringBuilder = stringBuilder.append(inputText + ",");

            // Prefixing a comma lets the first entry match too. With the history "a,b," and the
            // input "b", ",a,b," contains ",b,", so nothing is written; with the input "ab" the
            // search for ",ab," fails and the entry is appended. An empty input is never stored.
            if (!("," + history).contains("," + inputText + ",")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("history", stringBuilder.toString());
                editor.commit();
            }
        }
    }


    private void readArguments() {
        // The login phone and real name are shown in parentheses in the hints. submitApplication
        // falls back to them when the fields are left empty.
        userphone = loginPrefs.getString("phone", "");
        useperson = loginPrefs.getString("realname", "");
        phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + userphone + ")");
        userNameEdit.setHint(getResources().getString(R.string.usernameusecar) + "(" + useperson + ")");
        taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
        scopes = getResources().getStringArray(R.array.usecar_list);
        scopeIds = getResources().getStringArray(R.array.usecar_list_int);
        poolNames = getResources().getStringArray(R.array.pincar_list_name);
        poolIds = getResources().getStringArray(R.array.pincar_list_id);

        arguments = getArguments();

        // Without arguments, sn, organId, userId, serverModel and centerOrganId stay null and the
        // preference fallbacks are skipped. lawType then being null selects the list1 car-type
        // arrays below.
        if (arguments != null) {
            sn = arguments.getString("sn");
            organId = arguments.getString("organid");// 机构id
            userId = arguments.getString("userid");
            System.out.println("userid: " + userId);
            serverModel = arguments.getString("servermodel");
            centerOrganId = arguments.getString("centerOrganid");
            lawType = arguments.getString("law");
            System.out.println("servermodel: " + serverModel);
            Log.v("---ly---", sn + "");
            // Empty argument values fall back to the login preferences. lawType falls back to "1"
            // when the key is missing.
            if (TextUtils.isEmpty(serverModel)) {
                serverModel = loginPrefs.getString("servermodel", "");
            }
            if (TextUtils.isEmpty(centerOrganId)) {
                centerOrganId = loginPrefs.getString("centerOrganid", "");
            }
            if (TextUtils.isEmpty(lawType)) {
                lawType = loginPrefs.getString("law", "1");
            }


            // With arguments present, the car-type row and its divider are hidden. The cleared
            // name and id are set again by initCarTypeSpinner whenever carTypeNames is non-empty.
            carTypeName = "";
            this.carTypeId = "";
            carTypeLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

        }

        // lawType "0" or "2" selects the list02 name and id arrays; any other value, null
        // included, selects list1.
        if (("0".equals(lawType)) || ("2".equals(lawType))) {
            carTypeNames = getResources().getStringArray(
                    R.array.apply_car_type_list02);
            carTypeIds = getResources().getStringArray(
                    R.array.apply_car_type_id_list02);
        } else {
            carTypeNames = getResources().getStringArray(
                    R.array.apply_car_type_list1);
            carTypeIds = getResources().getStringArray(
                    R.array.apply_car_type_id_list1);
        }

    }

    @SuppressLint("InflateParams")
    private void initTimeUnitPopup() {
        timeUnitView = LayoutInflater.from(getActivity()).inflate(
                R.layout.car_easy_show_usetime_danwei, null);
        timeUnitPopup = new PopupWindow(timeUnitView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        // A PopupWindow needs a background drawable before setOutsideTouchable can dismiss it on
        // taps outside the window.
        timeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
        timeUnitPopup.setOutsideTouchable(true);
        timeUnitPopup.setFocusable(true);

        hourOption = (LinearLayout) timeUnitView.findViewById(R.id.xiaoshi);
        dayOption = (LinearLayout) timeUnitView.findViewById(R.id.day);
        halfDayOption = (LinearLayout) timeUnitView.findViewById(R.id.banday);

        // Each of the three unit rows gets its own listener object built with this fragment.
        // onClick toggles the popup below timeUnitLayout.
        hourOption.setOnClickListener(new HourOptionClickListener3(this));
        dayOption.setOnClickListener(new DayOptionClickListener3(this));
        halfDayOption.setOnClickListener(new HalfDayOptionClickListener3(this));
    }

    @SuppressLint("InflateParams")
    private void initLocationPopup() {
        commonLocationView = LayoutInflater.from(getActivity()).inflate(
                R.layout.car_easy_show_commonlocation, null);
        commonLocationPopup = new PopupWindow(commonLocationView,
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
        // The ARGB value gives a half-transparent black behind the bottom sheet.
        ColorDrawable cd = new ColorDrawable(0x7f000000);
        commonLocationPopup.setBackgroundDrawable(cd);
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);

        popupLayout = (RelativeLayout) commonLocationView
                .findViewById(R.id.pop_layout);
        popupLoading = (LinearLayout) commonLocationView
                .findViewById(R.id.loadingpar);
        locationList = (ListView) commonLocationView
                .findViewById(R.id.uplocationlistView);

        // A view holds a single OnClickListener, so the call on the next line replaces this one,
        // and PopupClickListener3 handles taps on popupLayout.
        popupLayout.setOnClickListener(this);

        popupLayout.setOnClickListener(new PopupClickListener3(this));

        // Taps on the common-location list rows go to LocationItemClickListener7.
        locationList
                .setOnItemClickListener(new LocationItemClickListener7(this));

    }

    /* Location相关方法 */
    private void startLocation() {
        // Any earlier client is stopped and its listener removed first, so repeated calls do not
        // leave two clients reporting to the same listener.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        locationClient = new LocationClient(getActivity());
        LocationClientOption options = new LocationClientOption();
        options.setOpenGps(true);
        // Requests bd09ll coordinates with GPS first and a 5000 ms scan span, so the client
        // reports about every five seconds until it is stopped.
        options.setCoorType("bd09ll");
        options.setPriority(LocationClientOption.GpsFirst);
        options.setProdName("CarEasyApp");
        options.setScanSpan(5000);

        locationClient.setLocOption(options);

        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        // requestLocation asks for a fix right away instead of waiting for the first scan
        // interval.
        locationClient.requestLocation();
    }

    private void stopLocation() {

        // Acts only on a client that is running. It drops the listener reference, so a later
        // startLocation would register null unless the field is set again.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }

    @Override
    public void onDestroy() {
        // Location is stopped before super.onDestroy. The overlay is removed here as well when
        // onPause has not already removed it.
        stopLocation();
        super.onDestroy();
        if (floatingMenuView != null) {
            windowManager.removeView(floatingMenuView);
            floatingMenuView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with showAlertWindow in onResume. Each resume adds a new overlay, so removing it
        // here keeps them from piling up; floatingMenuView is null when adding it failed.
        if (floatingMenuView != null) {
            windowManager.removeView(floatingMenuView);
            floatingMenuView = null;
        }
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showAlertWindow();
        StatService.onResume(this);
    }

    /**
     * Parses "id|typeName|carName|code|amount" entries separated by commas. "5|T|N|C|2" becomes a
     * model with amount 2, and any entry without exactly five fields is skipped. A non-numeric
     * fifth field makes Integer.valueOf throw NumberFormatException. Every parsed model gets
     * status 1 and selected true.
     */
    private List parseCarTypes(String carTypeStr) {
        List list = new ArrayList<>();
        if (!TextUtils.isEmpty(carTypeStr)) {
            String[] cartypes = carTypeStr.split(",");

            for (int i = 0; i < cartypes.length; i++) {
                String[] details = cartypes[i].split("\\|");
                if (details != null && details.length == 5) {
                    CarTypeModel model = new CarTypeModel();
                    model.setId(details[0]);
                    model.setTypeName(details[1]);
                    model.setCarName(details[2]);
                    model.setCode(details[3]);
                    model.setAmount(Integer.valueOf(details[4]));

                    model.setStatus(1);
                    model.setSelected(true);
                    list.add(model);

                }
            }

        }

        return list;

    }

    /**
     * Parses "id|name|phone" entries separated by commas, the format written by driversToString.
     * Entries without exactly three fields are dropped, so a field that contains "|" removes that
     * driver.
     */
    private List parseDrivers(String driverStr) {
        List list = new ArrayList<>();
        if (!TextUtils.isEmpty(driverStr)) {
            String[] driverInfors = driverStr.split(",");
            for (int i = 0; i < driverInfors.length; i++) {
                String[] details = driverInfors[i].split("\\|");
                if (details != null && details.length == 3) {
                    DriverModel model = new DriverModel();
                    model.setId(details[0]);
                    model.setName(details[1]);
                    model.setPhone(details[2]);
                    list.add(model);
                }
            }

        }

        return list;

    }

    /**
     * Inverse of parseDrivers. Two drivers give "d1|A|555,d2|B|556", with no comma after the last
     * entry. A null or empty list gives "".
     */
    private String driversToString(List list) {
        String driverStr = "";
        if (list == null || list.size() == 0) {
            return driverStr;
        }

        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                driverStr += ((DriverModel) list.get(i)).getId() + "|";
                driverStr += ((DriverModel) list.get(i)).getName() + "|";
                driverStr += ((DriverModel) list.get(i)).getPhone();
            } else {
                driverStr += ((DriverModel) list.get(i)).getId() + "|";
                driverStr += ((DriverModel) list.get(i)).getName() + "|";
                driverStr += ((DriverModel) list.get(i)).getPhone() + ",";
            }
        }

        return driverStr;

    }

    /**
     * Keeps only the first field of each comma-separated entry, so "d1|A|555,d2|B|556" gives the
     * list d1, d2. split always returns at least one element.
     */
    private List parseDriverIds(String driverStr) {
        List list = new ArrayList<>();
        if (!TextUtils.isEmpty(driverStr)) {
            String[] driverInfors = driverStr.split(",");
            for (int i = 0; i < driverInfors.length; i++) {
                String[] details = driverInfors[i].split("\\|");
                if (details != null) {
                    list.add(details[0]);
                }
            }

        }

        return list;

    }

    /**
     * Inverse of parseCarTypes. Each model becomes five "|"-separated fields, and the entries are
     * joined with commas. This string is the carTypeSummary stored in the draft.
     */
    private String carTypesToString(List list) {
        String carTypeStr = "";
        if (list == null || list.size() == 0) {
            return carTypeStr;
        }

        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                carTypeStr += ((CarTypeModel) list.get(i)).getId() + "|";
                carTypeStr += ((CarTypeModel) list.get(i)).getTypeName() + "|";
                carTypeStr += ((CarTypeModel) list.get(i)).getCarName() + "|";
                carTypeStr += ((CarTypeModel) list.get(i)).getCode() + "|";
                carTypeStr += ((CarTypeModel) list.get(i)).getAmount();
            } else {
                carTypeStr += ((CarTypeModel) list.get(i)).getId() + "|";
                carTypeStr += ((CarTypeModel) list.get(i)).getTypeName() + "|";
                carTypeStr += ((CarTypeModel) list.get(i)).getCarName() + "|";
                carTypeStr += ((CarTypeModel) list.get(i)).getCode() + "|";
                carTypeStr += ((CarTypeModel) list.get(i)).getAmount() + ",";
            }
        }

        return carTypeStr;

    }

    /**
     * Opens a dialog with date and time pickers. The pickers start at today, the current hour and
     * minuteDefault, and DateTimeConfirmListener2 receives both pickers when the submit button is
     * pressed.
     */
    private void showDateTimePicker() {

        // show date time picker dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams")
        View view = View.inflate(getActivity(), R.layout.car_easy_date_time_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);

        builder.setTitle(R.string.selectdata);
        builder.setView(view);

        // Resetting the shared calendar to now means the pickers start from the current moment
        // rather than an earlier choice.
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(minuteDefault);

        DateUtil.initTimePicker(timePicker);

        builder.setPositiveButton(R.string.submit, new DateTimeConfirmListener2(this, datePicker, timePicker))
                .setNegativeButton(R.string.cancel, new DateTimeCancelListener3(this));
        builder.create().show();

    }

    /**
     * Compares the selected time with the current time truncated to the minute. At 10:15:40 the
     * reference becomes 10:15, so a selection of 10:15 passes and 10:14 is rejected with the
     * alertmsg toast. A parse failure lets the selection through.
     */
    boolean isValidTime(Date seltime) {
        boolean flag;
        Date nowtime = Calendar.getInstance().getTime();
        String temp = dateFormat.format(nowtime);
        try {
            nowtime = dateFormat.parse(temp);
            System.out.println("nowtime=" + temp);
            System.out.println("seltime=" + seltime);
            if (nowtime.after(seltime)) {
                flag = false;
                Toast.makeText(getActivity(), R.string.alertmsg,
                        Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            flag = true;
            System.out.println("aftertoday exception");
        }

        return flag;
    }

    private void locateCurrent() {
        // Needs both coordinate strings to be non-empty. ReverseGeocodeTask3 gets latitude first
        // and longitude second; otherwise the locationnowing toast is shown while the fragment is
        // still attached.
        if ( (!TextUtils.isEmpty(myLatitudeText)) && (!TextUtils.isEmpty(myLongitudeText))) {
            System.out.println("myLatitude: " + myLatitudeText + " myLongitude: " + myLongitudeText);

            new ReverseGeocodeTask3(this).execute(myLatitudeText, myLongitudeText);

        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.locationnowing,Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Service-center mode opens the pager picker with the center organ and the spinner's carTypeId.
     * Otherwise the self-selection picker is opened. Both return through
     * onActivityResult with request code 0.
     */
    final void chooseCarType() {

        if (!TextUtils.isEmpty(centerOrganId)) {
            Intent intent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
            intent.putExtra("carSelect", 1);

            // The extra orgId carries organId, while the bundle key organid carries centerOrganId.
            intent.putExtra("orgId", organId);


            Bundle bundle = new Bundle();

            bundle.putSerializable("selectModels",(Serializable) selectedCarModels);
	            bundle.putSerializable("carTypeModels",
                    (Serializable) selectedCarTypes);
            bundle.putString("userid", userId);
            bundle.putString("organid", centerOrganId);
            bundle.putString("haszhuanche", zhuancheState);
            bundle.putString("carsignid", carTypeId);

            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(getActivity(), MySelectCarSelfActivity.class);

            intent.putExtra("carSelect", 0);


            Bundle bundle = new Bundle();

            bundle.putSerializable("selectModels",(Serializable) selectedCarModels);
            bundle.putSerializable("carTypeModels",
                    (Serializable) selectedCarTypes);
            bundle.putString("userid", userId);

            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }

    }

    final void chooseDriver() {
        // Car types must be chosen first. The picker is only opened when the ids joined with "|"
        // are non-empty; otherwise the cartypenotnull toast is shown. Both branches return with
        // request code 1.
        carTypeIds2Str = carTypeIdsToString(selectedCarModels);

        if (!TextUtils.isEmpty(carTypeIds2Str)) {
            if (!TextUtils.isEmpty(centerOrganId)) {
                Intent intent = new Intent(getActivity(),MySelectDriverCompanyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("organid", centerOrganId);
                bundle.putString("userid", userId);
                // selectedDriverIds may still be null here, when no driver result or draft restore
                // has set it yet.
                bundle.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(getActivity(),MySelectDriverActivity.class);
                Bundle bundle = new Bundle();

                bundle.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
                bundle.putString("userid", userId);

                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }

        } else {
            Toast.makeText(getActivity(), R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
        }


    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted, so any returned Intent with data is applied.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                // The old list is emptied before the returned list replaces it. If the extra is
                // missing, selectedDrivers becomes null, and driversToString then returns "".
                selectedDrivers.clear();
                selectedDrivers = data.getParcelableArrayListExtra("listDrivers");

                selectedDriverIds = data.getStringArrayListExtra("selectIds");
                DriverListAdapter adapter = new DriverListAdapter(
                        getActivity(), selectedDrivers);
                driverSummary = driversToString(selectedDrivers);
                System.out.println("driverstrsv=" + driverSummary);
                driverGrid.setAdapter(adapter);
            }
        } else if (requestCode == 0) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // A missing flag leaves null, which is not "1", so in center mode the adapter
                    // is built with true, as in the other branches.
                    flag = bundle.getString("flag");
                    selectedCarModels = (List) bundle.getSerializable("selectModels");
                    selectedCarTypes = (List) bundle.getSerializable("carTypeModels");

                    if (!TextUtils.isEmpty(centerOrganId)) {
                        if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                            carTypeAdapter = new CarTypeAdapter(getActivity(),selectedCarModels, false);
                            carTypeSummary = carTypesToString(selectedCarModels);
                            carTypeGrid.setAdapter(carTypeAdapter);
                        } else {
                            carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarModels,true);
                            carTypeSummary = carTypesToString(selectedCarModels);
                            carTypeGrid.setAdapter(carTypeAdapter);
                        }
                    } else {
                        carTypeAdapter = new CarTypeAdapter(getActivity(),selectedCarModels, true);
                        carTypeSummary = carTypesToString(selectedCarModels);

                        carTypeGrid.setAdapter(carTypeAdapter);
                    }
                }


            }

        }
    }

    /**
     * 判断所有车型中是否有专车：true有专车 反之没有
     */
    private boolean hasCarWithFlag(List<CarTypeModel> carTypeModels) {

        // Returns true at the first model whose getDedicated is "1". A null or empty list returns
        // false.
        if (carTypeModels == null || carTypeModels.size() == 0) {
            return false;
        }

        boolean hasCar = false;

        for (CarTypeModel model : carTypeModels) {
            if ("1".equals(model.getDedicated())) {
                hasCar = true;
                break;
            }
        }
        return hasCar;
    }

    /**
     * Joins the ids with "|" and no trailing separator; drivers d1 and d2 give "d1|d2". A null or
     * empty list gives "", which submitApplication treats as no driver chosen.
     */
    private String driverIdsToString(List list) {
        String driverIdsStr = "";
        if (list == null || list.size() == 0) {
            return driverIdsStr;
        }

        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                driverIdsStr += ((DriverModel) list.get(i)).getId() ;
            } else {
                driverIdsStr += ((DriverModel) list.get(i)).getId() + "|";
            }
        }

        return driverIdsStr;


    }


    /**
     * Same joining rule for car-type ids: ids 3 and 5 give "3|5". chooseDriver and the non-center
     * branch of submitApplication use this string.
     */
    private String carTypeIdsToString(List list) {
        String carTypeIdsStr = "";
        if (list == null || list.size() == 0) {
            return carTypeIdsStr;
        }

        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                carTypeIdsStr += ((CarTypeModel) list.get(i)).getId();
            } else {
                carTypeIdsStr += ((CarTypeModel) list.get(i)).getId() + "|";
            }
        }

        return carTypeIdsStr;


    }

    /**
     * Pairs each id with getNumber rather than a name, joined with commas. Ids 3 and 5 with
     * numbers 2 and 1 give "3|2,5|1". Used in center mode.
     */
    private String carTypeIdsAndNames(List list) {
        String carTypeIdsStr = "";
        if (list == null || list.size() == 0) {
            return carTypeIdsStr;
        }

        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                carTypeIdsStr += ((CarTypeModel) list.get(i)).getId() + "|";
                carTypeIdsStr += ((CarTypeModel) list.get(i)).getNumber();
            } else {
                carTypeIdsStr += ((CarTypeModel) list.get(i)).getId() + "|";
                carTypeIdsStr += ((CarTypeModel) list.get(i)).getNumber() + ",";
            }

        }

        return carTypeIdsStr;


    }

    /**
     * Fills the confirmation view from the arguments and the current selection fields, then wires
     * its two buttons. The phone shown on screen is the userphone field that submitApplication has
     * just set.
     */
    private void showSubmitDialog(String bl, final String phone,
                                  String persyonNum, String startTime, String upLocation,
                                  String downLocation, String reason, String userName, String remark) {
        View view = View.inflate(getActivity(), R.layout.car_easy_submit_dialog_inner, null);

        Dialog dialog = DialogUtil.showDialog(getActivity(), view,
                "确认提交用车申请");

        // The stored tab position is read here and passed to the submit listener. It is "" when
        // the key is missing.
        String v = positionPrefs.getString("mCurrentTab", "");
        TextView startTime_text = (TextView) view.findViewById(R.id.startDatedialog);
        TextView renshu_text = (TextView) view.findViewById(R.id.usernumperson);// 人数
        TextView phonenum_text = (TextView) view.findViewById(R.id.userpersonphone);// 联系电话
        TextView shangwu_text = (TextView) view.findViewById(R.id.userpersonup);// 上车地点
        TextView xiawu_text = (TextView) view.findViewById(R.id.userpersondown);// 下车地点
        TextView reason_text = (TextView) view.findViewById(R.id.userpersonreason);// 用车事由
        TextView cartype_text = (TextView) view.findViewById(R.id.userpersoncar);// 用车车型
        TextView driver_text = (TextView) view.findViewById(R.id.userpersondriiver);// 驾驶员
        TextView usedays_text = (TextView) view.findViewById(R.id.usedays);// 使用天数
        TextView username = (TextView) view.findViewById(R.id.userperson);// 使用人员
        TextView taskleibie = (TextView) view.findViewById(R.id.taskleibie);
        TextView scorpe = (TextView) view.findViewById(R.id.scorpe);
        TextView item_cartype = (TextView) view.findViewById(R.id.applycartype);
        TextView item_pinche = (TextView) view.findViewById(R.id.pinchedialog);
        TextView dialog_beizu = (TextView) view.findViewById(R.id.dialog_beizu);
        LinearLayout layout_cartype = (LinearLayout) view.findViewById(R.id.dialogcartypelayout);
        LinearLayout layout_showdirver = (LinearLayout) view.findViewById(R.id.showdirver);
        LinearLayout layout_six = (LinearLayout) view.findViewById(R.id.sixs);
        Button dialogCancel = (Button) view.findViewById(R.id.dialogCancel);// 取消按钮
        Button dialogSubmit = (Button) view.findViewById(R.id.dialogSubmit);// 提交按钮
        startTime_text.setText(startTime);
        layout_six.setVisibility(View.GONE);

        // The driver row is shown only when zhuancheState equals "success".
        if ("success".equals(zhuancheState)) {
            layout_showdirver.setVisibility(View.VISIBLE);
        } else {
            layout_showdirver.setVisibility(View.GONE);
        }

        // 设置显示数据
        renshu_text.setText(persyonNum);
        phonenum_text.setText(userphone);
        shangwu_text.setText(upLocation);
        xiawu_text.setText(downLocation);
        reason_text.setText(reason);
        username.setText(userName);
        usedays_text.setText(bl);
        taskleibie.setText(taskLevel);
        scorpe.setText(scopeName);
        item_cartype.setText(carTypeName);
        item_pinche.setText(poolName);
        dialog_beizu.setText(remark);
        // The car-type summary row and the sixs row are hidden, but the texts are still filled
        // below.
        layout_cartype.setVisibility(View.GONE);
        String carstr = "";
        if (!TextUtils.isEmpty(centerOrganId)) {

            // In center mode with flag "1", each entry reads "typeName:number", as in
            // "Van:2,Sedan:1". Otherwise car names are joined with commas.
            if ("1".equals(flag)) {
                if (selectedCarModels != null) {
                    for (int i = 0; i < selectedCarModels.size(); i++) {
                        if (i == selectedCarModels.size() - 1) {
                            carstr += ((CarTypeModel) selectedCarModels
                                    .get(i)).getTypeName()
                                    + ":"
                                    + ((CarTypeModel) selectedCarModels.get(i)).getNumber();
                        } else {
                            carstr += ((CarTypeModel) selectedCarModels
                                    .get(i)).getTypeName()
                                    + ":"
                                    + ((CarTypeModel) selectedCarModels.get(i)).getNumber() + ",";
                        }
                    }
                }
                cartype_text.setText(carstr);
            } else {
                if (selectedCarModels != null) {
                    for (int i = 0; i < selectedCarModels.size(); i++) {
                        if (i == selectedCarModels.size() - 1) {
                            carstr += ((CarTypeModel) selectedCarModels
                                    .get(i)).getCarName();
                        } else {
                            carstr += ((CarTypeModel) selectedCarModels
                                    .get(i)).getCarName() + ",";
                        }
                    }
                }
                cartype_text.setText(carstr);
            }

        } else {
            if (selectedCarModels != null) {
                for (int i = 0; i < selectedCarModels.size(); i++) {
                    if (i == selectedCarModels.size() - 1) {
                        carstr += ((CarTypeModel) selectedCarModels
                                .get(i)).getCarName();
                    } else {
                        carstr += ((CarTypeModel) selectedCarModels
                                .get(i)).getCarName() + ",";
                    }
                }
            }
            cartype_text.setText(carstr);
        }




        // Driver names are joined with commas. A null selectedDrivers leaves the text empty.
        String dristr = "";
        if (selectedDrivers != null) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    dristr += ((DriverModel) selectedDrivers.get(i))
                            .getName();
                } else {
                    dristr += ((DriverModel) selectedDrivers.get(i))
                            .getName() + ",";
                }
            }
        }
        driver_text.setText(dristr);

        dialogCancel.setOnClickListener(new DialogCancelListener7(this, dialog));
        // The listener receives every value the dialog shows plus the tab position v, so it does
        // not read the form again.
        dialogSubmit.setOnClickListener(new DialogSubmitListener5(this,
                startTime, dialog, bl, persyonNum, upLocation, downLocation,
                reason, phone, userName, remark, v));
    }

    private void submitApplication() {

        String typedPhone = phoneEdit.getText().toString().trim();
        String typedName = userNameEdit.getText().toString().trim();
        // Empty phone or name fields fall back to the login values read in readArguments.
        userphone = TextUtils.isEmpty(typedPhone) ? loginPrefs.getString("phone", "") : typedPhone;
        useperson = TextUtils.isEmpty(typedName) ? loginPrefs.getString("realname", "") : typedName;
        carNum = carNumEdit.getText().toString().trim();
        startTime = dateText.getText().toString().trim();
        upLocation = upLocationEdit.getText().toString().trim();
        downLocation = downLocationEdit.getText().toString().trim();
        reason = reasonEdit.getText().toString().trim();
        remark = remarkEdit.getText().toString().trim();
        timeUnit = timeUnitText.getText().toString().trim();
        String day = dayEdit.getText().toString().trim();
        // The duration is the typed number followed by the unit text, so "3" and the label in
        // timeUnitText are joined directly. The check below tests only day, so an empty unit still
        // passes.
        useDuration = day + timeUnit;

        driverIdsStr = driverIdsToString(selectedDrivers);

        // Center mode sends "id|number" pairs; otherwise only ids joined with "|". Either string
        // is empty when no car type is chosen.
        if (!TextUtils.isEmpty(centerOrganId)) {
            carTypeIds2Str = carTypeIdsAndNames(selectedCarModels);
        } else {
            carTypeIds2Str = carTypeIdsToString(selectedCarModels);
        }

        // useperson comes from userNameEdit, or the login preferences when it is empty. The checks below run
        // in order, and only the first failing one shows a toast.
        if (!TextUtils.isEmpty(useperson) && !getResources().getString(R.string.pleaseselect).equals(useperson)) {
            if (TextUtils.isEmpty(startTime)) {
                Toast.makeText(getActivity(), R.string.starttimenotnull,
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(day)) {
                Toast.makeText(getActivity(), R.string.inputusedays,
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(upLocation)) {
                Toast.makeText(getActivity(), R.string.inputshanglocation,
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(reason)) {
                Toast.makeText(getActivity(), R.string.beizhustr,
                        Toast.LENGTH_SHORT).show();
            } else if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
                Toast.makeText(getActivity(), R.string.selectusertasklevel,
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(carTypeIds2Str)) {

                Toast.makeText(getActivity(), R.string.pleaseselectcartype,
                        Toast.LENGTH_SHORT).show();

            } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.netexception,
                        Toast.LENGTH_SHORT).show();
            } else {
                // zhuancheFlag is set here before the dialog opens, so saveFormState records the
                // latest result.
                boolean flag_zhuanche = hasCarWithFlag(selectedCarModels);
                if (flag_zhuanche) {
                    zhuancheFlag = "1";
                } else {
                    zhuancheFlag = "0";
                }

                // If a selected car type has dedicated set to "1", at least one driver is
                // required; the method returns without showing the dialog.
                if (flag_zhuanche && TextUtils.isEmpty(driverIdsStr)) {
                    Toast.makeText(getActivity(), R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
                    return;
                }

                showSubmitDialog(useDuration, userphone, carNum, startTime, upLocation,
                        downLocation, reason, useperson, remark);
            }
        } else {
            Toast.makeText(getActivity(), R.string.selectusercar, Toast.LENGTH_SHORT).show();
        }

    }

    private void showCommonLocation() {
        // Toggles the popup. Opening it anchors it at the bottom of the activity's main view, even
        // when the network check that follows fails.
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else {
            commonLocationPopup.showAtLocation(getActivity().findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            boolean flag = NetworkUtils.isNetworkAvailable(getActivity());
            if (flag) {
                // Loads from the network only when nothing is cached. Otherwise the cached list is
                // shown with a new adapter.
                if ((cachedLocations == null) || cachedLocations.size() == 0) {
                    String url = AppConstants.COMMON_LOCATION_URL;
                    new LocationLoadTask2(this).execute(url);
                } else {
                    LocationListAdapter adapter = new LocationListAdapter(
                            getActivity(), cachedLocations);
                    locationList.setAdapter(adapter);
                }
            } else {
                Toast.makeText(getActivity(), R.string.netexception,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here, such as popupLayout (which has its own listener), fall through and
        // are ignored.
        switch (v.getId()) {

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

            case R.id.dingweilocationicon:

                locateCurrent();

                break;
            case R.id.btn_common:

                showCommonLocation();
                break;

            case R.id.selectcartype:
                chooseCarType();
                break;
            case R.id.selectdriver:
                chooseDriver();
                break;
            case R.id.submit:
                submitApplication();
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void showAlertWindow() {

        windowParams = new WindowManager.LayoutParams();

        // The application context's WindowManager is used, so the overlay is not tied to the
        // activity's window token.
        windowManager = (WindowManager) getActivity().getApplication().getSystemService(getActivity().getApplication().WINDOW_SERVICE);

        // TYPE_PHONE with FLAG_NOT_FOCUSABLE places the menu above other windows, at the top
        // right, without taking key focus.
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        windowParams.width = LayoutParams.WRAP_CONTENT;
        windowParams.height = LayoutParams.WRAP_CONTENT;
        floatingMenuView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.alert_window_menu, null);
        // Without overlay permission, addView can throw BadTokenException or SecurityException.
        // floatingMenuView is then reset to null so that onPause and onDestroy skip removeView.
        try {
            windowManager.addView(floatingMenuView, windowParams);
        } catch (WindowManager.BadTokenException | SecurityException e) {
            floatingMenuView = null;
            return;
        }
        alertWindowButton = (ImageButton) floatingMenuView.findViewById(R.id.alert_window_imagebtn);

        // Measuring with UNSPECIFIED specs works out the view's natural size.
        floatingMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        alertWindowButton.setOnClickListener(new AlertButtonClickListener2(this));
        floatingMenuView.setOnClickListener(new AlertViewClickListener2(this));

    }

    /**
     * Writes the form fields and encoded selections to the draft file. The flag true marks a draft
     * as present, and userId records whose draft it is, for restoreFormState. commit writes
     * synchronously.
     */
    final void saveFormState() {

        SharedPreferences.Editor editor = applyDraftPrefs.edit();
        editor.putBoolean("flag", true);
        editor.putString("userid", userId);
        editor.putString("useperson", userNameEdit.getText().toString());
        editor.putString("userphone", phoneEdit.getText().toString());
        editor.putString("renshu", carNumEdit.getText().toString());
        editor.putString("day", dayEdit.getText().toString());
        editor.putString("upplace", upLocationEdit.getText().toString());
        editor.putString("downplace", downLocationEdit.getText().toString());
        editor.putString("reason", reasonEdit.getText().toString());
        editor.putString("flag_zc", zhuancheFlag);
        editor.putString("driverstrsv", driverSummary);
        editor.putString("cartypestrsv", carTypeSummary);
        editor.putString("servermodel", serverModel);
        editor.commit();
    }

    final void restoreFormState() {
        String savedUserId = applyDraftPrefs.getString("userid", "");
        boolean flag = applyDraftPrefs.getBoolean("flag", false);
        // A draft is restored only when one was saved and it belongs to the current userId.
        // Otherwise the applyfirst toast is shown and the form is left unchanged.
        if (flag && savedUserId.equals(userId)) {
            String savedPerson = applyDraftPrefs.getString("useperson", "");
            String savedPhone = applyDraftPrefs.getString("userphone", "");
            String savedNum = applyDraftPrefs.getString("renshu", "");
            String savedDay = applyDraftPrefs.getString("day", "");
            String savedUpPlace = applyDraftPrefs.getString("upplace", "");
            String savedDownPlace = applyDraftPrefs.getString("downplace", "");
            String savedReason = applyDraftPrefs.getString("reason", "");
            String serverStr = applyDraftPrefs.getString("servermodel", "");
            driverSummary = applyDraftPrefs.getString("driverstrsv", "");
            carTypeSummary = applyDraftPrefs.getString("cartypestrsv", "");
            zhuancheFlag = applyDraftPrefs.getString("flag_zc", "");
            // The start time is not taken from the draft; it is set to the current date formatted
            // by DateUtil.
            String formattedDate = DateUtil.formatDate(new Date());

            dateText.setText(formattedDate);
            userNameEdit.setText(savedPerson);
            phoneEdit.setText(savedPhone);
            carNumEdit.setText(savedNum);
            dayEdit.setText(savedDay);
            upLocationEdit.setText(savedUpPlace);
            downLocationEdit.setText(savedDownPlace);
            reasonEdit.setText(savedReason);
            // The driver list and its ids are rebuilt from the same saved "id|name|phone" string,
            // so the grid and the picker preselection agree.
            selectedDrivers = parseDrivers(driverSummary);
            System.out.println("driverinfor=" + driverSummary);
            selectedDriverIds = parseDriverIds(driverSummary);

            DriverListAdapter adapter = new DriverListAdapter(getActivity(),
                    selectedDrivers);
            driverGrid.setAdapter(adapter);

            driverGrid
                    .setOnItemClickListener(new DriverItemClickListener11(
                            this));

            // Car types are restored only when the saved server model equals the current one. A
            // mismatch leaves the existing car selection in place.
            if (serverStr.equals(serverModel)) {
                selectedCarModels = parseCarTypes(carTypeSummary);
                System.out.println("cartypestrsv=" + carTypeSummary);
                // The draft stores one dedicated flag for the whole selection. It goes onto the
                // first model so that hasCarWithFlag sees it when zhuancheFlag is "1".
                if (selectedCarModels != null && selectedCarModels.size() != 0) {
                    ((CarTypeModel) selectedCarModels.get(0)).setDedicated(zhuancheFlag);
                }
                CarTypeAdapter carTypeGridAdapter = new CarTypeAdapter(getActivity(),
                        selectedCarModels, false);
                carTypeGrid.setAdapter(carTypeGridAdapter);
                carTypeGrid
                        .setOnItemClickListener(new CarItemClickListener3(this));
            }

        } else {
            Toast.makeText(getActivity(), R.string.applyfirst,
                    Toast.LENGTH_SHORT).show();
        }
    }

}
