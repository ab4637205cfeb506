/*
 * Builds and checks a form for applying to use a car. The form is filled from the login shared
 * preferences, from the fragment arguments and from resource arrays. onCreateView runs a fixed
 * setup chain: it wires the views, loads user info, starts Baidu location, loads the department
 * list and center info through async tasks, and fills four spinners. Car types and drivers are
 * chosen in other activities, and the results return through onActivityResult into shared fields
 * such as selectedCarTypes, selectedDrivers and flag; whether centerOrganId is set picks the
 * company-side branch throughout. submit validates the fields and opens a confirm dialog. A
 * floating window is added on each resume and removed on pause, and saveFormState and
 * restoreFormState keep a draft in applycar_infor.xml.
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
 * Handles clicks for the form's tappable views itself. Many fields and final methods are
 * package-private, so the helper listener and task classes built with this fragment can reach
 * them.
 */
public class ApplyCityOtherCityCarFragment extends Fragment implements View.OnClickListener {

	EditText upLocationEdit;
	EditText reasonEdit;
	private EditText carNumEdit;
	EditText phoneEdit;
	private EditText dayEdit, userNameEdit, remarkEdit;
	private AutoCompleteTextView downLocationEdit;
	private ArrayAdapter historyAdapter;
	private RelativeLayout carTypeLayout, driverLayout;
	private NoScrollGridView carTypeGrid,driverGrid;
	/**
	 * Starts as an empty list and is replaced by the list returned in onActivityResult or rebuilt
	 * by restoreFormState. The confirm dialog and joinDriverNames read it at submit time.
	 */
	private List<DriverModel> selectedDrivers = new ArrayList<DriverModel>();
	/**
	 * Holds the ids of the chosen drivers and is handed to the driver picker so it can show them
	 * as chosen. It stays null until a driver result arrives or a draft is restored.
	 */
	private List<String> selectedDriverIds;

	/**
	 * Opened on rempsw.xml in initViews. initUserInfo reads phone, realname, servermodel,
	 * centerOrganid and law from it.
	 */
	SharedPreferences loginPrefs;
	private SharedPreferences searchPrefs, applyCarPrefs, positionPrefs;

	/**
	 * driverInfoStr holds entries of the form "id|name|phone" joined by commas, and carTypeStr
	 * holds five-field car type entries. Both are built from the current selections and written to
	 * the draft prefs. specialFlag is "1" or "0" and is set by submit. When law is "0" or "2",
	 * initUserInfo loads the list02 car type arrays.
	 */
	private String driverInfoStr, carTypeStr, specialFlag, remark, law;
	/**
	 * Text of the chosen task type. submit rejects it while it equals the selectusertasklevel
	 * prompt string.
	 */
	String taskLevel;
	private String carNum;
	private LinearLayout selectDateLayout;
	/**
	 * locateCurrent starts a lookup only when both myLatitude and myLongitude are non-empty.
	 */
	String myLatitude, myLongitude, formatLatitude, formatLongitude;

	private Button submitButton, commonButton;
	private View commonLocationView;

	private Bundle arguments;
	/**
	 * Read from the fragment arguments. userId is also the key that ties a saved draft to its
	 * owner.
	 */
	String sn, organId, userId;

	private LinearLayout reasonLayout;
	private String[] reasons;

	TextView taskLevelShow;
	private View timeUnitView;
	PopupWindow timeUnitPopup;
	PopupWindow commonLocationPopup;
	String hasSpecialCar;
	ProgressBar refreshProgress;
	private LinearLayout alertWindowView;

	private String startTime, upLocation, downLocation, reason;
	/**
	 * The format of carTypeIds depends on the branch: "id|name" pairs joined by commas when
	 * centerOrganId is set, or plain ids joined by "|" otherwise. selectDriver also overwrites it
	 * to test whether any car type is chosen.
	 */
	String carTypeIds, driverIds, phone;
	private String useDays;
	String realName;
	private String unit;
	String useCarType, useCarTypeId;
	String applyCarType, applyCarTypeId;
	private String serverModel;
	/**
	 * Whether this is non-empty decides several things: whether center info is fetched, which car
	 * type and driver activities are opened, how car type ids are joined, and how car names appear
	 * in the confirm dialog.
	 */
	String centerOrganId;
	String selectedLocation;
	String pinCarName, pinCarId;

	private Calendar calendar;
	String dateFormat;
	/**
	 * A snapshot taken once in initViews, used only by the first loads in onCreateView.
	 */
	private boolean netAvailable;
	LinearLayout locationIcon;
	private WindowManager windowManager;
	private ImageButton alertWindowButton;
	Spinner deptSpinner, nameSpinner;
	ProgressBar deptProgress,nameProgress;
	DeptListAdapter deptAdapter,nameAdapter;
	String selectedDeptId;
	DeptModel deptModel,nameModel;

	RelativeLayout popLayout;
	LinearLayout loadingLayout;
	ListView locationListView;

	private LinearLayout useTimeUnitLayout, hourOption, dayOption, carTypeContainer, halfDayOption;
	private View lineView;
	TextView dateShow, unitText;
	ProgressBar locationProgress;
	private Spinner taskTypeSpinner, useCarSpinner, applyCarSpinner, pinCarSpinner;
	String[] taskTypes, useCarTypes, useCarTypeIds, applyCarTypes, applyCarTypeIds, pinCarNames, pinCarIds;
	private ArrayAdapter taskTypeAdapter = null, useCarAdapter = null, applyCarAdapter = null, pinCarAdapter = null;

	/**
	 * Has minute precision, so validateStartTime compares times with seconds dropped.
	 */
	@SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	double latitude = 0.0;
	double longitude = 0.0;

	LocationClient locationClient = null;
	// 默认分钟取可选分钟数组的中间位置
	int defaultMinute = AppConstants.MINUTES.length / 2;
	private WindowManager.LayoutParams alertWindowParams = null;
	/**
	 * Set from the car type result. With centerOrganId set, "1" builds the car type adapter with
	 * false and shows type:car name pairs in the confirm dialog; any other value takes the other
	 * path.
	 */
	String flag = "1";
	List<DeptModel> deptModels = new ArrayList<DeptModel>(), nameModels = new ArrayList<DeptModel>();
	/**
	 * Created once per fragment. startLocation registers it, and stopLocation unregisters it and
	 * then sets the field to null.
	 */
	private BDLocationListener locationListener = new ApplyCityOtherCityCarFragmentLocationListenerImpl3(
			this);
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the host activity to the AppManager singleton when the fragment is created.
        AppManager.getInstance().addActivity(getActivity());
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.car_easy_applycar_other_servicecenter, container, false);
        // Both lists must exist before any picker is opened, because selectCarType puts them in
        // the intent as they are.
        carTypeModels = new ArrayList<CarTypeModel>();
        selectedCarTypes = new ArrayList<CarTypeModel>();
        // The reasons must be loaded before initViews, because initReasonButtons builds one button
        // per entry.
        reasons = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        initViews(rootView);
        // Must run after initViews, which opens loginPrefs and finds the edit fields, and before
        // the spinner setups, which read the arrays this step loads. The apply car type list also
        // depends on the law value resolved here.
        initUserInfo();
        startLocation();
        loadDeptList();
        setupTaskTypeSpinner();
        setupUseCarSpinner();
        setupApplyCarTypeSpinner();
        initTimeUnitPopup();
        initCommonLocationPopup();
        setupPinCarSpinner();
        // Runs last because it needs centerOrganId from initUserInfo and netAvailable from
        // initViews.
        fetchCenterInfo();
        return rootView;
    }

    /**
	 * 查询单位的信息
	 **/
    private void fetchCenterInfo() {
        // When centerOrganId is empty nothing is fetched and no toast is shown. The task gets the
        // id first and the URL second.
        if (!TextUtils.isEmpty(centerOrganId)) {
            // Uses the network snapshot from initViews rather than checking the network again.
            if (netAvailable) {
                new ApplyCityOtherCityCarFragmentCenterInfoTask2(this).execute(centerOrganId, AppConstants.URL_CENTER_INFO);
            } else {
                Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
            }

         }
    }
	
	private void initViews(View rootView) {
        // This one Calendar is reused by showDatePicker, which resets it to the current time
        // before each use.
        calendar = Calendar.getInstance();
        // The network state is read here for the first loads; later user actions check it again.
        netAvailable = NetworkUtils.isNetworkAvailable(getActivity());

        // 选择开始时间父容器
        selectDateLayout = (LinearLayout) rootView.findViewById(R.id.selectdate);
        locationIcon = (LinearLayout) rootView.findViewById(R.id.dingweilocationicon);
        // 选择时间单位父容器
        useTimeUnitLayout = (LinearLayout) rootView.findViewById(R.id.usetimedanwei);
        // 车型的父容器
        carTypeContainer = (LinearLayout) rootView.findViewById(R.id.layoutcartype);
        lineView = rootView.findViewById(R.id.viewline);
        // 选择开始时间
        dateShow = (TextView) rootView.findViewById(R.id.dateshow);
        // 时间单位
        unitText = (TextView) rootView.findViewById(R.id.danwei);
        // 定位进度条
        locationProgress = (ProgressBar) rootView.findViewById(R.id.progreeelocation);
        // 上车地点
        upLocationEdit = (EditText) rootView.findViewById(R.id.up_location);
        // 选择车型
        carTypeLayout = (RelativeLayout) rootView.findViewById(R.id.selectcartype);
        // 选择司机
        driverLayout = (RelativeLayout) rootView.findViewById(R.id.selectdriver);
        // 下车地点
        downLocationEdit = (AutoCompleteTextView) rootView.findViewById(R.id.down_location);
        // 理由
        reasonEdit = (EditText) rootView.findViewById(R.id.ed_reason);
        // 天数
        dayEdit = (EditText) rootView.findViewById(R.id.txt_day);
        // 用车人
        userNameEdit = (EditText) rootView.findViewById(R.id.txt_username);
        // 车型GridView
        carTypeGrid = (NoScrollGridView) rootView.findViewById(R.id.carTypegridView);
        // 司机GridView
        driverGrid = (NoScrollGridView) rootView.findViewById(R.id.drivergridView);
        // 提交
        submitButton = (Button) rootView.findViewById(R.id.submit);

        // 常用地址
        commonButton = (Button) rootView.findViewById(R.id.btn_common);
        // 乘车人数
        carNumEdit = (EditText) rootView.findViewById(R.id.et_uusercarnum);
        // 电话号码
        phoneEdit = (EditText) rootView.findViewById(R.id.txt_phone);
        taskTypeSpinner = (Spinner) rootView.findViewById(R.id.spin_leibie);
        useCarSpinner = (Spinner) rootView.findViewById(R.id.spin_fanwei);
        applyCarSpinner = (Spinner) rootView.findViewById(R.id.spin_apply_cartype);
        deptSpinner = (Spinner) rootView.findViewById(R.id.spin_dept);
        nameSpinner = (Spinner) rootView.findViewById(R.id.spin_name);
        pinCarSpinner = (Spinner) rootView.findViewById(R.id.spin_pinche);
        remarkEdit = (EditText) rootView.findViewById(R.id.ed_beizu);
        
        deptProgress = (ProgressBar) rootView.findViewById(R.id.progressdept);
        nameProgress = (ProgressBar) rootView.findViewById(R.id.progressname);
        // search_history.xml is also opened by saveSearchHistory, so both read and write the same
        // "history" key.
        loginPrefs = getActivity().getSharedPreferences("rempsw.xml",Context.MODE_PRIVATE);
        searchPrefs = getActivity().getSharedPreferences("search_history.xml",Context.MODE_PRIVATE);
        applyCarPrefs = getActivity().getSharedPreferences("applycar_infor.xml",Context.MODE_PRIVATE);
        positionPrefs = getActivity().getSharedPreferences("currentposition",Context.MODE_PRIVATE);

        // 选择开始时间的响应事件
        selectDateLayout.setOnClickListener(this);
        // 获取当前位置的响应事件
        locationIcon.setOnClickListener(this);
        // 选择车型的响应事件
        carTypeLayout.setOnClickListener(this);
        // 选择司机的响应事件
        driverLayout.setOnClickListener(this);
        // 选择时间单位
        useTimeUnitLayout.setOnClickListener(this);
        // 常用的地址选择
        commonButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        reasonLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_car_reason);
        refreshProgress = (ProgressBar) rootView.findViewById(R.id.viewrefresh);

        // Needs reasonLayout, which is looked up just above, and the reasons array loaded in
        // onCreateView.
        initReasonButtons();
        // The history adapter is built only here. Entries saved later by saveSearchHistory show up
        // the next time the view is created.
        setHistoryAdapter(searchPrefs.getString("history", ""));
    }

    private void initReasonButtons() {
        View reasonButton = null;
        for (int i = 0; i < reasons.length; i++) {
            reasonButton = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView text = (TextView) reasonButton.findViewById(R.id.tv);
            text.setText(reasons[i]);
            // The tag holds the button's index as text, so the third button gets "2". This ties
            // each button to its entry in reasons, and all buttons share one listener class.
            text.setTag(i+"");
            text.setOnClickListener(new ReasonClickListener9(this));
            reasonLayout.addView(reasonButton);
        }
    }

    /**
     * Splits the comma-joined history and offers at most ten entries. New entries are appended at
     * the end, so the last ten kept are the newest. With 12 stored entries, entries 2 to 11 are
     * shown. An empty history gives one empty entry, since "".split(",") returns a single "".
     */
    private void setHistoryAdapter(String his) {
        final String[] historys = his.split(",");

        // This first adapter is kept only when there are at most ten entries; otherwise it is
        // replaced just below by one over the last ten.
        historyAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line,historys);
        if (historys.length > 10) {
            String[] newHistorys = new String[10];
            System.arraycopy(historys, historys.length - 10, newHistorys, 0, 10);
            historyAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line,newHistorys);
        }
        downLocationEdit.setAdapter(historyAdapter);
    }

    private void setupTaskTypeSpinner() {
        taskTypeAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,taskTypes);
        taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskTypeSpinner.setAdapter(taskTypeAdapter);
        // Preselects the last task type. With four types that is index 3. taskLevel is assigned
        // the same entry directly, so submit sees a value that matches the display.
        taskTypeSpinner.setSelection(taskTypes.length - 1, true);
        if (taskTypes.length != 0) {
            taskLevel = taskTypes[taskTypes.length - 1];
        }
        taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener6(this));
    }

    private void setupUseCarSpinner() {
        // useCarTypes and useCarTypeIds are parallel arrays, so index 0 of each gives the name and
        // id of the default choice.
        useCarAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, useCarTypes);
        useCarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        useCarSpinner.setAdapter(useCarAdapter);
        useCarSpinner.setSelection(0, true);
        if (useCarTypes.length != 0) {
            useCarType = useCarTypes[0];
            useCarTypeId = useCarTypeIds[0];
        }
        useCarSpinner.setOnItemSelectedListener(new UseCarSelectListener2(this));
    }

    private void setupApplyCarTypeSpinner() {
        // Which arrays are used here was chosen in initUserInfo from law. When the list has
        // entries, the empty applyCarType and applyCarTypeId set there are replaced with entry 0.
        applyCarAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,applyCarTypes);
        applyCarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        applyCarSpinner.setAdapter(applyCarAdapter);
        applyCarSpinner.setSelection(0, true);
        if (applyCarTypes.length != 0) {
            applyCarType = applyCarTypes[0];
            applyCarTypeId = applyCarTypeIds[0];
        }
        applyCarSpinner.setOnItemSelectedListener(new ApplyCarTypeSelectListener(this));
    }

    private void setupPinCarSpinner() {
        // pinCarNames and pinCarIds are parallel arrays, and the first pair becomes the default.
        pinCarAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,pinCarNames);
        pinCarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pinCarSpinner.setAdapter(pinCarAdapter);
        pinCarSpinner.setSelection(0, true);
        if (pinCarNames.length != 0) {
        	pinCarId = pinCarIds[0];
        	pinCarName = pinCarNames[0];
        }
        pinCarSpinner.setOnItemSelectedListener(new PinCarSelectListener(this));
    }

    private void loadDeptList() {
        // Uses the startup network snapshot. On failure only a toast is shown, and the department
        // spinner stays unfilled.
        if (netAvailable) {
            new DeptListTask2(this).execute(AppConstants.URL_DEPT_LIST);
        } else {
            Toast.makeText(getActivity(),getResources().getString(R.string.netexception),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A static bridge that lets the helper listener classes start the private loadNamesByDept for
     * this fragment.
     */
    static void requestNamesByDept(ApplyCityOtherCityCarFragment fragment, String deptId) {
        fragment.loadNamesByDept(deptId);
    }

    private void loadNamesByDept(String deptId) {
        // Checks the network again, because this runs later in response to a department choice,
        // not at startup.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The task gets the department id first and the URL second.
            new DriverNamesTask(this).execute(deptId, AppConstants.URL_DEPT_NAMES);
        } else {
            Toast.makeText(getActivity(),getResources().getString(R.string.netexception),Toast.LENGTH_SHORT).show();
        }
    }

    /** 保存搜索记录 */
    final void saveSearchHistory() {
        // Trimmed text from the drop-off field; an empty value saves nothing.
        String his = downLocationEdit.getText().toString().trim();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("search_history.xml",Context.MODE_PRIVATE);
        String long_history = sharedPreferences.getString("history", "");
        StringBuilder sb = new StringBuilder(long_history);

        if (!TextUtils.isEmpty(his)) {
            // The entry is added with a trailing comma, so the stored history always ends with
            // ",". For example, "a,b," becomes "a,b,c,".
            sb.append(his + ",");
            // 保存记录
            if (!("," + long_history).contains("," + his + ",")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("history", sb.toString());
                editor.commit();
            }
        }
    }

    /**
	 * 填充用户信息
	 **/
    private void initUserInfo() {

        // 用户手机号
        phone = loginPrefs.getString("phone", "");
        // 用户的真实姓名
        realName = loginPrefs.getString("realname", "");

        // The stored phone and real name appear in parentheses in the hints, and submit falls back
        // to these same values when the fields are left empty.
        phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + phone + ")");
        userNameEdit.setHint(getResources().getString(R.string.usernameusecar) + "(" + realName + ")");

        taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
        useCarTypes = getResources().getStringArray(R.array.usecar_list);
        useCarTypeIds = getResources().getStringArray(R.array.usecar_list_int);

        pinCarNames = getResources().getStringArray(R.array.pincar_list_name);
        pinCarIds = getResources().getStringArray(R.array.pincar_list_id);

        arguments = getArguments();
        // Without arguments, sn, organId, userId, serverModel, centerOrganId and law all stay
        // null. The car type container then stays visible, and the list1 arrays are chosen below.
        if (arguments != null) {
            sn = arguments.getString("sn");
            organId = arguments.getString("organid");
            userId = arguments.getString("userid");
            System.out.println("userid: " + userId);
            serverModel = arguments.getString("servermodel");
            centerOrganId = arguments.getString("centerOrganid");
            law = arguments.getString("law");
            System.out.println("servermodel: " + serverModel);
            Log.v("---ly---", sn + "");
            // Values left empty in the arguments fall back to the login prefs. law defaults to "1"
            // when both the arguments and the prefs lack it.
            if (TextUtils.isEmpty(serverModel)) {
                serverModel = loginPrefs.getString("servermodel", "");
            }
            if (TextUtils.isEmpty(centerOrganId)) {
                centerOrganId = loginPrefs.getString("centerOrganid", "");
            }
            if (TextUtils.isEmpty(law)) {
                law = loginPrefs.getString("law", "1");
            }
            applyCarType = "";
            applyCarTypeId = "";

            // When arguments are present, the car type block and its divider are hidden.
            carTypeContainer.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        // Example: law "2" loads the list02 name and id arrays, while law "1" or null loads list1.
        if ("0".equals(law) || "2".equals(law)) {
            applyCarTypes = getResources().getStringArray(R.array.apply_car_type_list02);
            applyCarTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list02);
        } else {
            applyCarTypes = getResources().getStringArray(R.array.apply_car_type_list1);
            applyCarTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list1);

        }

    }

    /**
	 * 初始化时间单位
	 **/
	@SuppressLint("InflateParams")
    private void initTimeUnitPopup() {
		timeUnitView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_usetime_danwei, null);
		// The popup is not focusable when created but setFocusable(true) turns that on. Its
		// background drawable lets the outside-touch setting dismiss it.
		timeUnitPopup = new PopupWindow(timeUnitView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		timeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
		timeUnitPopup.setOutsideTouchable(true);
		timeUnitPopup.setFocusable(true);

		hourOption = (LinearLayout) timeUnitView.findViewById(R.id.xiaoshi);
		dayOption = (LinearLayout) timeUnitView.findViewById(R.id.day);
		halfDayOption = (LinearLayout) timeUnitView.findViewById(R.id.banday);

		// Each of the three options (hour, day, half day) gets its own listener class.
		hourOption.setOnClickListener(new HourOptionClickListener2(this));
		dayOption.setOnClickListener(new DayOptionClickListener2(this));
		halfDayOption.setOnClickListener(new HalfDayOptionClickListener2(this));
	}

    /**
	 * 初始化常用出发地
	 **/
	@SuppressLint("InflateParams")
    private void initCommonLocationPopup() {
		commonLocationView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_commonlocation, null);

		commonLocationPopup = new PopupWindow(commonLocationView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);

		// A translucent black background under the common location list.
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		commonLocationPopup.setBackgroundDrawable(dw);
		commonLocationPopup.setOutsideTouchable(true);
		commonLocationPopup.setFocusable(true);
		commonLocationPopup.setAnimationStyle(R.style.AnimBottom);

		popLayout = (RelativeLayout) commonLocationView
				.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) commonLocationView
				.findViewById(R.id.loadingpar);
		locationListView = (ListView) commonLocationView
				.findViewById(R.id.uplocationlistView);

		// A View keeps only its last click listener, so the second call below replaces this
		// fragment as the handler for popLayout.
		popLayout.setOnClickListener(this);
		popLayout.setOnClickListener(new PopLayoutClickListener3(this));
		locationListView.setOnItemClickListener(new LocationItemClickListener6(this));
	}

    private void startLocation() {
        // Any earlier client is first unregistered and stopped, so calling this again does not
        // leave two clients running.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Asks for coordinates in the bd09ll system with GPS tried first.
        option.setCoorType("bd09ll"); // 设置返回值中经纬度的坐标类型
        option.setPriority(LocationClientOption.GpsFirst); // 设置发起定位请求时，选择设置定位的优先性
        option.setProdName("CarEasyApp"); // 产品名称
        // Requests repeated fixes every 5000 ms, and requestLocation asks for one right away
        // instead of waiting for the first interval.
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
		// Acts only on a started client. After stopping, both the client and the listener fields
		// are null.
		if (locationClient != null && locationClient.isStarted()) {
			// 注销掉定位结果接收监听器
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

    @Override
    public void onDestroy() {
        // Location is stopped before the superclass call, so no more fixes arrive after
        // destruction.
        stopLocation();
        super.onDestroy();
        // onPause normally removes the floating view already. The null check stops it from being
        // removed twice.
        if (alertWindowView != null) {
            windowManager.removeView(alertWindowView);
            alertWindowView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed on every pause, because onResume adds a new one each time. Without this, windows
        // would pile up.
        if (alertWindowView != null) {
            windowManager.removeView(alertWindowView);
            alertWindowView = null;
        }
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds a fresh floating window each time the fragment resumes.
        showAlertWindow();
        StatService.onResume(this);
    }

    /** 解析车型字符串,返回的为List集合，集合中的每一个对象代表一种车型 */
    private List<CarTypeModel> parseCarTypes(String carTypes) {

        // Returns an empty list, never null, for empty or null input.
        List<CarTypeModel> models = new ArrayList<CarTypeModel>();
        if (!TextUtils.isEmpty(carTypes)) {
            String[] cars = carTypes.split(",");
            for (int i = 0; i < cars.length; i++) {
                // The reverse of joinCarTypeInfo. "3|A|B|C|2" becomes a model with id 3, type A,
                // car B, description C and amount 2. Entries that do not split into exactly five
                // fields are skipped.
                String[] carinfor = cars[i].split("\\|");
                if (carinfor != null && carinfor.length == 5) {
                    CarTypeModel model = new CarTypeModel();
                    model.setCarTypeId(carinfor[0]);
                    model.setTypeName(carinfor[1]);
                    model.setCarName(carinfor[2]);
                    model.setDescription(carinfor[3]);
                    // A non-numeric fifth field makes Integer.valueOf throw NumberFormatException.
                    model.setAmount(Integer.valueOf(carinfor[4]).intValue());
                    // Every parsed model is marked checked.
                    model.setCheckState(1);
                    model.setChecked(true);
                    models.add(model);
                }
            }
            return models;
        } else {
            return models;
        }

    }

    /** 解析司机字符串,返回的为List集合，集合中的每一个对象代表一个司机 */
    private List<DriverModel> parseDrivers(String drivers) {

        List<DriverModel> models = new ArrayList<DriverModel>();
        if (!TextUtils.isEmpty(drivers)) {
            String[] driverss = drivers.split(",");
            for (int i = 0; i < driverss.length; i++) {
                // Only entries with exactly three fields become drivers. A name or phone
                // containing "|" or "," changes the split, so that entry is dropped.
                String[] drserinfor = driverss[i].split("\\|");
                if (drserinfor != null && drserinfor.length == 3) {
                    DriverModel model = new DriverModel();
                    model.setDriverId(drserinfor[0]);
                    model.setDriverName(drserinfor[1]);
                    model.setDriverPhone(drserinfor[2]);
                    models.add(model);
                }
            }
            return models;
        } else {
            return models;
        }

    }

    /**
	 * 组装司机信息
	 **/
    private String joinDriverInfo(List<DriverModel> selectedDrivers) {
        String driversInfo = "";
        // The output matches what parseDrivers reads. Drivers 7/A/111 and 9/B/222 become
        // "7|A|111,9|B|222", and an empty or null list gives "".
        if (selectedDrivers != null && selectedDrivers.size() != 0) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    driversInfo = driversInfo + selectedDrivers.get(i).getDriverId() + "|"
							+ selectedDrivers.get(i).getDriverName() + "|"
							+ selectedDrivers.get(i).getDriverPhone();
                } else {
                    driversInfo = driversInfo + selectedDrivers.get(i).getDriverId() + "|"
							+ selectedDrivers.get(i).getDriverName() + "|"
							+ selectedDrivers.get(i).getDriverPhone() + ",";
                }
            }
        }
        return driversInfo;
    }

    /** 提取司机的id */
    private List<String> parseDriverIds(String drivers) {

        List<String> models = new ArrayList<String>();
        if (!TextUtils.isEmpty(drivers)) {
            String[] driverss = drivers.split(",");
            for (int i = 0; i < driverss.length; i++) {
                // Keeps the first field of each entry with no length check. "7|A|111,9|B|222"
                // gives ["7","9"].
                String[] drserinfor = driverss[i].split("\\|");
                if (drserinfor != null) {
                    models.add(drserinfor[0]);
                }
            }
            return models;
        } else {
            return models;
        }
    }

	/**
	 * 组装车辆信息
	 **/
    private String joinCarTypeInfo(List<CarTypeModel> selectedCarTypes) {
        // Builds the five-field format that parseCarTypes reads: id|type|car|description|amount
        // for each entry, joined by commas.
        String carsInfo = "";
        if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
            for (int i = 0; i < selectedCarTypes.size(); i++) {
                if (i == selectedCarTypes.size() - 1) {
                    carsInfo = carsInfo + selectedCarTypes.get(i).getCarTypeId() + "|"
							+ selectedCarTypes.get(i).getTypeName() + "|"
							+ selectedCarTypes.get(i).getCarName() + "|"
							+ selectedCarTypes.get(i).getDescription() + "|"
							+ (selectedCarTypes.get(i).getAmount());
                } else {
                    carsInfo = carsInfo + selectedCarTypes.get(i).getCarTypeId() + "|"
							+ selectedCarTypes.get(i).getTypeName() + "|"
							+ selectedCarTypes.get(i).getCarName() + "|"
							+ selectedCarTypes.get(i).getDescription() + "|"
							+ selectedCarTypes.get(i).getAmount() + ",";
                }
            }
        }
        return carsInfo;
    }

    /**
	 * 选择时间
	 **/
    private void showDatePicker() {

        AlertDialog.Builder alertDialogBulider = new AlertDialog.Builder(getActivity());
        View datePickView = View.inflate(getActivity(),R.layout.car_easy_date_time_picker, null);

        DatePicker datepicker = (DatePicker) datePickView.findViewById(R.id.datePicker);
        TimePicker timepicker = (TimePicker) datePickView.findViewById(R.id.timePicker);

        alertDialogBulider.setTitle(R.string.selectdata);
        alertDialogBulider.setView(datePickView);

        // Resets the shared calendar to now, so the picker always opens on today's date and the
        // current hour.
        calendar.setTimeInMillis(System.currentTimeMillis());

        datepicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // 24小时显示
        timepicker.setIs24HourView(true);
        // 当前时间
        timepicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        // The minute starts at defaultMinute, not the current minute.
        timepicker.setCurrentMinute(defaultMinute);
        DateUtil.setupMinutePicker(timepicker);
        // The confirm listener gets both pickers so it can read the chosen date and time.
        alertDialogBulider.setPositiveButton(R.string.submit,new TimePickConfirmListener(this, datepicker, timepicker))
                .setNegativeButton(R.string.cancel, new TimePickCancelListener(this));
        AlertDialog dialog = alertDialogBulider.create();
        dialog.show();
    }

    /**
     * A static bridge that lets the picker's confirm listener call the private validateStartTime.
     */
    static boolean checkStartTime(ApplyCityOtherCityCarFragment fragment, Date seltime) {
        return fragment.validateStartTime(seltime);
    }

    /** 判断用户选择的起始时间必须大于当前时间 */
    private boolean validateStartTime(Date seltime) {
        boolean validateFlag = false;
        // The current time is formatted and parsed again so seconds are dropped. At 10:30:45, now
        // becomes 10:30:00, so a chosen time of 10:30 is accepted.
        Date today = Calendar.getInstance().getTime();
        String nowtime = dateFormatter.format(today);
        try {
            today = dateFormatter.parse(nowtime);
            System.out.println("nowtime=" + nowtime);
            System.out.println("seltime=" + seltime);
            // Only a time strictly before the current minute is rejected, and a toast explains
            // why.
            if (today.after(seltime)) {
                Toast.makeText(getActivity(), R.string.alertmsg,Toast.LENGTH_SHORT).show();
            } else {
                validateFlag = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            System.out.println("aftertoday exception");
            // If parsing fails, the chosen time is accepted.
            validateFlag = true;
        }
        return validateFlag;
    }

    /** 定位当前用户的位置 */
    private void locateCurrent() {
        if (!TextUtils.isEmpty(myLatitude) && !TextUtils.isEmpty(myLongitude)) {
            System.out.println("myLatitude: " + myLatitude + " myLongitude: " + myLongitude);
            // The task gets latitude first and longitude second.
            new LocateTask4(this).execute(myLatitude,myLongitude);
        } else {
            // Checked because the fragment may already be detached when this runs.
            if (getActivity() != null) {
                Toast.makeText(getActivity(),R.string.locationnowing,Toast.LENGTH_SHORT).show();
            }
        }
    }

	/* 查询出来的车型和已经选择的车型集合 */
	private List<CarTypeModel> carTypeModels;
	List<CarTypeModel> selectedCarTypes;

	/* 保存车型信息 */
	CarTypeAdapter carTypeAdapter;

	/**
	 * 选择车型
	 **/
    final void selectCarType() {

        // With a center organisation, the pager activity is opened with carSelect 1. It gets both
        // organisation ids, the special car flag and the chosen apply car type id. Otherwise the
        // self-selection activity is opened with carSelect 0. Both use request code 0, which
        // onActivityResult handles.
        if (!TextUtils.isEmpty(centerOrganId)) {
            Intent intent = new Intent(getActivity(),
					MySelectCarTypePagerActivity.class);
            intent.putExtra("carSelect", 1);
            intent.putExtra("orgId", organId);

            Bundle bundle = new Bundle();
            // 已经选择的车型
            bundle.putSerializable("selectModels",
					(Serializable) selectedCarTypes);
            // 系统查询出来的车型
            bundle.putSerializable("carTypeModels",
					(Serializable) carTypeModels);
            bundle.putString("userid", userId);
            bundle.putString("organid", centerOrganId);
            bundle.putString("haszhuanche", hasSpecialCar);
            bundle.putString("carsignid", applyCarTypeId);
            intent.putExtras(bundle);

            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(getActivity(),
					MySelectCarSelfActivity.class);
            intent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();

            bundle.putSerializable("selectModels",
					(Serializable) selectedCarTypes);
            bundle.putSerializable("carTypeModels",
					(Serializable) carTypeModels);
            bundle.putString("userid", userId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }

    }

    /**
	 * 选择司机
	 **/
    final void selectDriver() {
        // At least one car type must be chosen before drivers can be picked. With types 3 and 5
        // this gives "3|5", and an empty list gives "" and shows the toast instead.
        carTypeIds = joinCarTypeIds(selectedCarTypes);
        if (!TextUtils.isEmpty(carTypeIds)) {
            // With a center organisation, the company driver activity is opened with
            // centerOrganId. Both branches use request code 1.
            if (!TextUtils.isEmpty(centerOrganId)) {
                Intent intent = new Intent(getActivity(), MySelectDriverCompanyActivity.class);
                Bundle bundle = new Bundle();
                // 传入已经选择的司机
                bundle.putString("organid", centerOrganId);
                bundle.putString("userid", userId);
                bundle.putStringArrayList("selectIds",(ArrayList<String>)selectedDriverIds);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(getActivity(),MySelectDriverActivity.class);
                Bundle bundle = new Bundle();
                // 传入已经选择的司机
                bundle.putStringArrayList("selectIds", (ArrayList<String>)selectedDriverIds);
                bundle.putString("userid", userId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }

        } else {

            Toast.makeText(getActivity(), R.string.cartypenotnull,Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 司机信息
        if (requestCode == 1 && data != null) {

            // Clears the old list before the field is pointed at the list returned in the intent.
            selectedDrivers.clear();
            selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverListAdapter driverAdapter = new DriverListAdapter(getActivity(),selectedDrivers);
            // 获取司机信息的字符串
            driverInfoStr = joinDriverInfo(selectedDrivers);
            System.out.println("driverstrsv=" + driverInfoStr);
            driverGrid.setAdapter(driverAdapter);
        } else if (requestCode == 0 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The returned flag is kept on the fragment, because showConfirmDialog reads it
                // later.
                flag = bundle.getString("flag");
                selectedCarTypes = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");

                if (!TextUtils.isEmpty(centerOrganId)) {
                    // Only this case, a center organisation with flag "1", builds the adapter with
                    // false; every other case passes true. The car type string is rebuilt the same
                    // way in all cases.
                    if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                        carTypeAdapter = new CarTypeAdapter(getActivity(),selectedCarTypes, false);
                        carTypeStr = joinCarTypeInfo(selectedCarTypes);
                        carTypeGrid.setAdapter(carTypeAdapter);
                    } else{
                        carTypeAdapter = new CarTypeAdapter(getActivity(),selectedCarTypes, true);
                        carTypeStr = joinCarTypeInfo(selectedCarTypes);
                        carTypeGrid.setAdapter(carTypeAdapter);
                    }
                } else {
                    carTypeAdapter = new CarTypeAdapter(getActivity(),selectedCarTypes, true);
                    carTypeStr = joinCarTypeInfo(selectedCarTypes);
                    carTypeGrid.setAdapter(carTypeAdapter);
                }
            }
        }
    }

    /**
	 * 选中的车型中是否有专车
	 */
	private boolean hasSpecialCar(List<CarTypeModel> carTypes) {
		boolean flag = false;
        if (carTypes != null && carTypes.size() != 0) {
            for (CarTypeModel carTypeModel : carTypes) {
                // "1".equals handles a null value, so a model without the special mark counts as
                // not special.
                if ("1".equals(carTypeModel.getIsSpecial())) {
                    flag = true;
                    break;
                }
            }
        }
		return flag;
	}

	/** 组装司机id */
	private String joinDriverNames(List<DriverModel> drivers) {
		// Joins driver ids with "|". Drivers 7 and 9 give "7|9", and null or empty gives "".
		String driverNames = "";
        if (drivers != null && drivers.size() != 0) {
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    driverNames = driverNames
							+ drivers.get(i).getDriverId();
                } else {
                    driverNames = driverNames
							+ drivers.get(i).getDriverId() + "|";
                }
            }
        }
		return driverNames;
	}

	/** 组装车型id */
	private String joinCarTypeIds(List<CarTypeModel> carTypes) {
		// Car types 3 and 5 give "3|5", and null or empty gives "".
		String carType = "";
        if (carTypes != null && carTypes.size() != 0) {
            for (int i = 0; i < carTypes.size(); i++) {
                if (i == carTypes.size() - 1) {
                    carType = carType + carTypes.get(i).getCarTypeId();
                } else {
                    carType = carType + carTypes.get(i).getCarTypeId() + "|";
                }
            }
        }
		return carType;
	}

	/** 组装车型id和名称 */
	private String joinCarTypeIdsAndNames(List<CarTypeModel> carTypes) {
		// Types 3 (name A) and 5 (name B) give "3|A,5|B".
		String carType = "";
        if (carTypes != null && carTypes.size() != 0) {
            for (int i = 0; i < carTypes.size(); i++) {
                if (i == carTypes.size() - 1) {
                    carType = carType + carTypes.get(i).getCarTypeId() + "|"
							+ carTypes.get(i).getCarTypeName();
                } else {
                    carType = carType + carTypes.get(i).getCarTypeId() + "|"
							+ carTypes.get(i).getCarTypeName() + ",";
                }
            }
        }
		return carType;
	}

	/**
	 * 提交之前展示页面
	 **/
    private void showConfirmDialog(String usedays, String phone, String carNum, String startTime, String upLocation, String downLocation, String reason, String realName, String remark) {
        View confirmView = View.inflate(getActivity(),R.layout.car_easy_submit_dialog_inner, null);
        // The current tab from the position prefs is handed to the submit listener along with the
        // form values.
        final String currentTab = positionPrefs.getString("mCurrentTab", "");
        final Dialog confirmProgress = DialogUtil.createDialog(getActivity(),confirmView, "\u786e\u8ba4\u63d0\u4ea4\u7528\u8f66\u7533\u8bf7");

        TextView beginDate = (TextView) confirmView.findViewById(R.id.startDatedialog);
        TextView usernumperson = (TextView) confirmView.findViewById(R.id.usernumperson);
        TextView userpersonphone = (TextView) confirmView.findViewById(R.id.userpersonphone);

        TextView userpersonup = (TextView) confirmView.findViewById(R.id.userpersonup);
        TextView userpersondown = (TextView) confirmView.findViewById(R.id.userpersondown);
        TextView userpersonreason = (TextView) confirmView.findViewById(R.id.userpersonreason);
        TextView userpersoncar = (TextView) confirmView.findViewById(R.id.userpersoncar);
        TextView userpersondriiver = (TextView) confirmView.findViewById(R.id.userpersondriiver);
        TextView usedaystext = (TextView) confirmView.findViewById(R.id.usedays);
        TextView userperson = (TextView) confirmView.findViewById(R.id.userperson);
        TextView taskleibie = (TextView) confirmView.findViewById(R.id.taskleibie);
        TextView scorpe = (TextView) confirmView.findViewById(R.id.scorpe);
        TextView applycartype = (TextView) confirmView.findViewById(R.id.applycartype);
        TextView pinchedialog = (TextView) confirmView.findViewById(R.id.pinchedialog);
        TextView dialog_beizu = (TextView) confirmView.findViewById(R.id.dialog_beizu);

        LinearLayout dialogCarTypeLayout = (LinearLayout) confirmView.findViewById(R.id.dialogcartypelayout);
        LinearLayout sixLayout = (LinearLayout) confirmView.findViewById(R.id.sixs);
        Button cancel = (Button) confirmView.findViewById(R.id.dialogCancel);
        Button submit = (Button) confirmView.findViewById(R.id.dialogSubmit);

        beginDate.setText(startTime);
        // The sixs row and the car type row are always hidden in this dialog.
        sixLayout.setVisibility(View.GONE);
        usernumperson.setText(carNum);
        userpersonphone.setText(phone);
        userpersonup.setText(upLocation);
        userpersondown.setText(downLocation);
        userpersonreason.setText(reason);
        userperson.setText(realName);
        usedaystext.setText(usedays);
        taskleibie.setText(taskLevel);
        scorpe.setText(useCarType);
        applycartype.setText(applyCarType);
        pinchedialog.setText(pinCarName);
        dialog_beizu.setText(remark);
        dialogCarTypeLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(centerOrganId)) {
            // With flag "1", each car is shown as type:name. Two types give "A:X,B:Y". Otherwise
            // only car names are shown, joined by commas.
            if ("1".equals(flag)) {
                String sb1 = "";
                if (selectedCarTypes != null) {
                    for (int i = 0; i < selectedCarTypes.size(); i++) {
                        if (i == (selectedCarTypes.size() - 1)) {
                            sb1 = sb1 + (selectedCarTypes.get(i).getTypeName()) + ":"+ (selectedCarTypes.get(i).getCarTypeName());
                        } else {
                            sb1 = sb1 + (selectedCarTypes.get(i).getTypeName()) + ":"+ (selectedCarTypes.get(i).getCarTypeName() + ",");
                        }
                    }
                }
                userpersoncar.setText(sb1);
            } else {
                String longsb = "";
                if (selectedCarTypes != null) {
                    for (int i = 0; i < selectedCarTypes.size(); i++) {
                        if (i == (selectedCarTypes.size() - 1)) {
                            longsb = longsb + (selectedCarTypes.get(i).getCarName());
                        } else {
                            longsb = longsb + (selectedCarTypes.get(i).getCarName() + ",");
                        }
                    }
                }
                userpersoncar.setText(longsb);
            }
        } else {
            String longsb = "";
            if (selectedCarTypes != null) {
                for (int i = 0; i < selectedCarTypes.size(); i++) {
                    if (i == (selectedCarTypes.size() - 1)) {
                        longsb = longsb + (selectedCarTypes.get(i).getCarName());
                    } else {
                        longsb = longsb + (selectedCarTypes.get(i).getCarName() + ",");
                    }
                }
            }
            userpersoncar.setText(longsb);
        }

        String sb2 = "";
        // Driver names are joined by commas, and no drivers gives an empty line.
        if (selectedDrivers != null) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == (selectedDrivers.size() - 1)) {
                    sb2 = sb2 + (selectedDrivers.get(i).getDriverName());
                } else {
                    sb2 = sb2 + (selectedDrivers.get(i).getDriverName() + ",");
                }
            }
        }
        userpersondriiver.setText(sb2);

        cancel.setOnClickListener(new DialogCancelListener6(this,confirmProgress));
        // The submit listener gets every value collected by submit, plus the dialog, so it can
        // close it.
        submit.setOnClickListener(new DialogSubmitListener4(this, startTime,confirmProgress, usedays, carNum, upLocation, downLocation, reason, phone, realName, remark, currentTab));

    }

    /**
	 * 点击提交时交验数据
	 **/
    private void submit() {

        String inputPhone = phoneEdit.getText().toString().trim();
        // An empty field falls back to the phone and real name shown in the hints.
        String usePhone = TextUtils.isEmpty(inputPhone) ? phone : inputPhone;
        String inputName = userNameEdit.getText().toString().trim();
        String useName = TextUtils.isEmpty(inputName) ? realName : inputName;
        carNum = carNumEdit.getText().toString().trim();

        startTime = dateShow.getText().toString().trim();
        upLocation = upLocationEdit.getText().toString().trim();

        downLocation = downLocationEdit.getText().toString().trim();
        reason = reasonEdit.getText().toString().trim();
        remark = remarkEdit.getText().toString().trim();

        unit = unitText.getText().toString().trim();
        String day = dayEdit.getText().toString().trim();
        // The day count and the unit label are joined as they are. "2" plus the unit text gives
        // "2" followed by that text.
        useDays = day + unit;
        driverIds = joinDriverNames(selectedDrivers);

        if (!TextUtils.isEmpty(centerOrganId)) {
            // Company requests send id|name pairs, and others send bare ids. The format here must
            // match what the confirm step passes on.
            carTypeIds = joinCarTypeIdsAndNames(selectedCarTypes);
        } else {
            carTypeIds = joinCarTypeIds(selectedCarTypes);
        }
        // Checks run in this order, and the first failure shows its toast and stops. The user name
        // comes from the edit field, falling back to realName from the login prefs. It is rejected
        // when empty or when it equals the "please select" text.
        if (TextUtils.isEmpty(useName)|| getResources().getString(R.string.pleaseselect).equals(useName)) {
            Toast.makeText(getActivity(), R.string.selectusercar,Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(startTime)) {
            Toast.makeText(getActivity(), R.string.starttimenotnull,Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(day)) {
            Toast.makeText(getActivity(), R.string.inputusedays,Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(upLocation)) {
            Toast.makeText(getActivity(), R.string.inputshanglocation,Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(reason)) {
            Toast.makeText(getActivity(), R.string.beizhustr,Toast.LENGTH_SHORT).show();
        } else if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
            Toast.makeText(getActivity(), R.string.selectusertasklevel,Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(carTypeIds)) {
            Toast.makeText(getActivity(), R.string.pleaseselectcartype,Toast.LENGTH_SHORT).show();
        } else {
            // The network is checked again at submit time.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // specialFlag is set before the driver check, so it keeps its value even when the
                // toast below stops the submission.
                boolean flag_zc = hasSpecialCar(selectedCarTypes);
                if (flag_zc) {
                    specialFlag = "1";
                } else {
                    specialFlag = "0";
                }

                // If any chosen car type is special, at least one driver is required. Without one,
                // the toast is shown and no dialog opens.
                if (flag_zc && (TextUtils.isEmpty(driverIds))) {
                    Toast.makeText(getActivity(),R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog(useDays, usePhone, carNum, startTime, upLocation,downLocation, reason, useName, remark);
                }

            } else {
                Toast.makeText(getActivity(), R.string.netexception,Toast.LENGTH_SHORT).show();
            }
        }

    }

    /** 显示底部的常用地址 */
    private void showLocationList() {
        // A second tap while the popup is open closes it.
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else {
            // The popup is shown before the network check. When offline it opens and a toast is
            // shown as well.
            commonLocationPopup.showAtLocation(getActivity().findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (NetworkUtils.isNetworkAvailable(getActivity())) {

                // A list that is already filled is reused. The fetch task runs only while
                // locationList is empty.
                if (locationList != null && locationList.size() != 0) {

                    LocationListAdapter locationAdapter = new LocationListAdapter(getActivity(),locationList);
                    locationListView.setAdapter(locationAdapter);

                } else {

                    new LocationListTask3(this).execute(AppConstants.URL_COMMON_LOCATIONS);
                }

            } else {
                Toast.makeText(getActivity(), R.string.netexception,Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * A raw list read by showLocationList. While it is empty, opening the popup starts a new
     * fetch.
     */
    List locationList = new ArrayList();

    @Override
    public void onClick(View v) {
        // Sends each registered click target to its action by view id. Ids not listed here do
        // nothing.
        switch (v.getId()) {
            // 选择开始时间
            case R.id.selectdate:
    		    // 日期/时间输入框
                showDatePicker();
                break;
    		// 单位选择
            case R.id.usetimedanwei:
                // The time unit popup opens below the tapped view, and a second tap closes it.
                if (timeUnitPopup.isShowing()) {
                    timeUnitPopup.dismiss();
                } else {
                    timeUnitPopup.showAsDropDown(v);
                }
                break;
    		// 定位事件——当前位置
            case R.id.dingweilocationicon:
                locateCurrent();
                break;
            // 常用地址事件
            case R.id.btn_common:
                showLocationList();
                break;
            // 选择车型事件
            case R.id.selectcartype:
                selectCarType();
                break;
            // 选择司机事件
            case R.id.selectdriver:
                selectDriver();
                break;
            // 提交事件
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    /** 显示提示窗体——悬浮效果 */
    @SuppressLint("InflateParams")
    private void showAlertWindow() {
        alertWindowParams = new LayoutParams();
        // Uses the application's window manager, so the view is added as a separate window and not
        // as part of the fragment layout.
        windowManager = (WindowManager) getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
        // A TYPE_SYSTEM_ALERT window needs the system alert window permission. FLAG_NOT_FOCUSABLE
        // keeps key input going to the form underneath.
        alertWindowParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        alertWindowParams.format = PixelFormat.RGBA_8888;
        alertWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        alertWindowParams.gravity = Gravity.RIGHT | Gravity.TOP;
        alertWindowParams.width = LayoutParams.WRAP_CONTENT;
        alertWindowParams.height = LayoutParams.WRAP_CONTENT;

        alertWindowView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.alert_window_menu, null);
        windowManager.addView(alertWindowView, alertWindowParams);

        alertWindowButton = (ImageButton) alertWindowView.findViewById(R.id.alert_window_imagebtn);
        // Measures the view with unspecified size specs, so it takes its natural size.
        alertWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, 0),View.MeasureSpec.makeMeasureSpec(0, 0));
        alertWindowButton.setOnClickListener(new AlertWindowButtonListener3(this));
        alertWindowView.setOnClickListener(new AlertWindowViewListener(this));
    }

    /** 保存表单状态 */
    final void saveFormState() {
        SharedPreferences.Editor editor = applyCarPrefs.edit();
        // The "flag" entry marks that a draft exists. restoreFormState will not restore anything
        // without it.
        editor.putBoolean("flag", true);
        editor.putString("userid", userId);
        editor.putString("useperson",userNameEdit.getText().toString());
        editor.putString("userphone", phoneEdit.getText().toString());
        editor.putString("renshu", carNumEdit.getText().toString());
        editor.putString("day", dayEdit.getText().toString());
        editor.putString("upplace", upLocationEdit.getText().toString());
        editor.putString("downplace", downLocationEdit.getText().toString());
        editor.putString("reason", reasonEdit.getText().toString());
        // The special flag, the driver string and the car type string are saved as they are, in
        // the formats that parseDrivers and parseCarTypes read back.
        editor.putString("flag_zc", specialFlag);
        editor.putString("driverstrsv", driverInfoStr);
        editor.putString("cartypestrsv", carTypeStr);
        editor.putString("servermodel", serverModel);
        editor.commit();
    }

    /** 恢复表单状态 */
    final void restoreFormState() {
        String useid = applyCarPrefs.getString("userid", "");
        // 是否申请过如果申请过查看是否是同一个人
        boolean alerthasvalue = applyCarPrefs.getBoolean("flag", false);
        // 同一个人则恢复状态
        if (alerthasvalue && useid.equals(userId)) {
            String useperson = applyCarPrefs.getString("useperson","");
            String userphone = applyCarPrefs.getString("userphone", "");
            String renshu = applyCarPrefs.getString("renshu", "");
            String day = applyCarPrefs.getString("day", "");
            String upplace = applyCarPrefs.getString("upplace", "");
            String downplace = applyCarPrefs.getString("downplace", "");
            String reason = applyCarPrefs.getString("reason", "");
            // This local copy shadows the field. It holds the server model saved with the draft,
            // and the comparison below checks it against the current one.
            String serverModel = applyCarPrefs.getString("servermodel", "");
            // 恢复司机信息
            driverInfoStr = applyCarPrefs.getString("driverstrsv", "");
            // 恢复车辆信息
            carTypeStr = applyCarPrefs.getString("cartypestrsv", "");
            // 恢复专车的标记
            specialFlag = applyCarPrefs.getString("flag_zc", "");

            // The start time is not taken from the draft; it is reset to the current date.
            String now = DateUtil.formatDate(new Date());
            dateShow.setText(now);
            userNameEdit.setText(useperson);
            phoneEdit.setText(userphone);
            carNumEdit.setText(renshu);
            dayEdit.setText(day);
            upLocationEdit.setText(upplace);
            downLocationEdit.setText(downplace);
            reasonEdit.setText(reason);

            // 解析司机信息
            selectedDrivers = parseDrivers(driverInfoStr);
            System.out.println("driverinfor=" + driverInfoStr);
            // Driver ids are rebuilt from the same string, so the driver picker starts with the
            // restored drivers chosen.
            selectedDriverIds = parseDriverIds(driverInfoStr);
            DriverListAdapter driverAdapter = new DriverListAdapter(getActivity(), selectedDrivers);
            driverGrid.setAdapter(driverAdapter);
            driverGrid.setOnItemClickListener(new DriverItemClickListener10(this));

            // Car types are restored only when the saved server model equals the current one. For
            // example, a draft saved under one server model leaves the car types empty under
            // another.
            if (serverModel.equals(this.serverModel)) {
                // 解析车型信息
                selectedCarTypes = parseCarTypes(carTypeStr);
                System.out.println("cartypestrsv=" + carTypeStr);
                if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
                    // The restored special flag is put only on the first car type. That is enough
                    // for hasSpecialCar, which needs just one match.
                    selectedCarTypes.get(0).setIsSpecial(specialFlag);
                }
                // A restored list is always shown with the adapter built with false.
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, false);
                carTypeGrid.setAdapter(carTypeAdapter);
                carTypeGrid.setOnItemClickListener(new CarTypeItemClickListener8(this));
            }

        } else {
            Toast.makeText(getActivity(), R.string.applyfirst,Toast.LENGTH_SHORT).show();
        }

    }

}
