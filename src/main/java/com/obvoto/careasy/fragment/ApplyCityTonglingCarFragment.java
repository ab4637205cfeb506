/*
 * Runs a vehicle-request form inside an Android fragment. onCreateView inflates the layout and
 * binds its widgets, reads login data from shared preferences and the fragment arguments, fills
 * four spinners from string arrays, starts periodic Baidu location updates, and loads departments
 * and center details through async tasks. Car types and drivers are picked in separate activities
 * launched with request codes 0 and 1. onActivityResult keeps the returned lists in fields, along
 * with their pipe-delimited string forms. submitApplication checks the fields in a fixed order and
 * then opens a confirmation dialog whose submit listener receives every collected value, while
 * saveDraft and restoreDraft keep one draft per user id using the same string forms. Whether
 * centerOrganId is empty decides, in several places, between the company and self-service
 * selectors and between two string formats for car types.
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
import java.util.Iterator;
import java.util.List;

/**
 * Fragment that handles its own widget clicks through onClick; each of the helper listener and
 * task classes is constructed with this fragment.
 */
public class ApplyCityTonglingCarFragment extends Fragment implements
		View.OnClickListener {

	/** 上车地点-EditText */
	EditText upLocationEdit;
	/** 申请事由-EditText */
	EditText reasonEdit;
	/** 用车人数-EdiText */
	private EditText personCountEdit;
	/** 乘车人联系方式-EdiText */
	EditText phoneEdit;
	/** 用车天数-EdiText */
	private EditText dayEdit;
	/** 用车人姓名-EdiText */
	private EditText usernameEdit;
	/** 备注-EditText */
	private EditText remarkEdit;
	/** 下车地点-EditText */
	private AutoCompleteTextView downLocationEdit;
	/**
	 * Dropdown of past drop-off places, rebuilt by loadSearchHistory, which keeps at most the
	 * newest 10 entries.
	 */
	private ArrayAdapter downLocationAdapter;

	/** 使用车辆 */
	private RelativeLayout carTypeLayout;
	/** 使用司机 */
	private RelativeLayout driverLayout;

	/** 展示已选车型 */
	private NoScrollGridView carTypeGridView;
	/** 展示已选司机 */
	private NoScrollGridView driverGridView;

	/* 选过的司机的所有Id */
	private List selectedDriverIds;

	/**
	 * Login data file; initUserInfo reads phone and realname from it, plus servermodel,
	 * centerOrganid and law as fallbacks when the arguments leave them empty.
	 */
	SharedPreferences loginPrefs;
	/**
	 * Holds one key, history, a comma-terminated list of drop-off places written by
	 * saveSearchHistory and read back by loadSearchHistory.
	 */
	private SharedPreferences historyPrefs;
	/**
	 * Draft store written by saveDraft and read by restoreDraft; the boolean key flag marks that a
	 * draft exists, and userid ties the draft to one user.
	 */
	private SharedPreferences applyCarPrefs;
	/**
	 * Only mCurrentTab is read from it, in showSubmitDialog, and that value is handed on to the
	 * submit listener.
	 */
	private SharedPreferences positionPrefs;

	/**
	 * Selected drivers as id|name|phone entries joined by commas, the form driversToString writes
	 * and parseDrivers reads; null until a driver result or a draft arrives.
	 */
	private String driverInfoStr;
	/**
	 * Selected car types as id|name|carNo|detail|totalCount entries joined by commas, the form
	 * carTypesToString writes and parseCarTypes reads.
	 */
	private String carTypeInfoStr;
	/** 专车标识 */
	private String zhuanchheFlag;
	private String remarkText;

	/* 执法局的标志，0和2时使用另一组可申请的车型 */
	private String lawFlag;

	/** 任务类别 */
	String taskLevel;
	private String personCount;

	/** 用车时间选择布局 */
	private LinearLayout dateSelectLayout;

	/**
	 * Coordinates are kept as strings; locateCurrentPosition starts its task only when this and
	 * myLatitude are both non-empty.
	 */
	String myLongitude;
	String centerLongitude;
	String centerLatitude;

	/* 常用地点控件 */
	private Button commonLocationButton;
	private View commonLocationView;

	/* 所有的车型详细 */
	private List carTypeModels;
	/** 已选车型 */
	List selectedCarTypes;

	private Bundle arguments;

	/** 业务类型 */
	String sn;
	/**
	 * Passed as orgId, and only to the company car type selector.
	 */
	String organId;
	/** 申请人 */
	String userId;

	/** 用车事由按钮-LinearLayout */
	private LinearLayout reasonButtonsLayout;
	/**
	 * Labels for the reason buttons, loaded in onCreateView before bindViews builds one button per
	 * entry.
	 */
	private String[] reasons;

	TextView usetimeUnitText;

	/** 用车天数单位的选择视图 */
	private View durationPopupView;
	/**
	 * Unit choice popup built once by initDurationPopup and toggled by the usetimedanwei case in
	 * onClick.
	 */
	PopupWindow durationPopup;

	/** 常用地点的 popwindow */
	PopupWindow locationPopup;

	/* 公车时是否包含专车 0:不包含,1:包含 */
	String haszhuancheFlag;

	ProgressBar refreshProgress;

	/** 悬浮菜单视图 */
	private LinearLayout floatingView;

	private String startTimeValue;
	private String upPlace;
	private String downPlace;
	private String reason;

	/** 车型的IDs */
	String carTypeIdsText;
	/** 司机的IDs */
	String driverIdsText;

	/**
	 * Login phone, used as part of the phone hint and as the value sent when phoneEdit is empty at
	 * submit.
	 */
	String phoneNumber;
	private String dayText;
	/**
	 * Login real name, used in the same two ways for usernameEdit.
	 */
	String realName;
	private String useTimeUnit;

	/** 使用范围 */
	String useCarValue;
	/** 使用范围Id */
	String useCarId;
	/** 车型名称 */
	String carTypeName;
	/** 车型id */
	String carTypeId;

	/**
	 * Compared with the value stored in the draft: restoreDraft brings back car types only when
	 * the two are equal.
	 */
	private String serverModel;

	/* 中心的Id */
	String centerOrganId;
	String centerName;

	/** 拼车的name */
	String pinCarName;
	/** 拼车的id */
	String pinCarId;

	private Button submitButton;

	/** 车型的适配器 */
	CarTypeAdapter carTypeGridAdapter;

	/** 进行日期和时间设置的容器 */
	private Calendar calendar;

	String taskDate;

	/**
	 * Guards the department, department-user and center loads, which show a network toast instead
	 * of starting a task when it is false.
	 */
	private boolean networkAvailable;

	String myLatitude;

	/** 上车地点后的定位图标，点击的时候做定位 */
	LinearLayout locationIconLayout;

	/**
	 * Obtained in showFloatingButton from the application context; onPause and onDestroy remove
	 * floatingView through it.
	 */
	private WindowManager windowManager;
	private ImageButton floatingButton;

	/** 部门 */
	Spinner deptSpinner;
	/** 用车人姓名-Spinner */
	Spinner nameSpinner;

	ProgressBar deptProgress;
	ProgressBar nameProgress;

	DeptListAdapter deptAdapter;
	DeptListAdapter nameAdapter;

	/** 部门的Id */
	String deptId;

	DeptModel selectedDept;
	DeptModel selectedUser;

	RelativeLayout popLayout;
	LinearLayout locationLoadingLayout;
	ListView locationListView;

	/** 用车天数单位切换布局 */
	private LinearLayout usetimeUnitLayout;
	private LinearLayout hourOption;
	private LinearLayout dayOption;
	private LinearLayout carTypeHintLayout;
	private LinearLayout halfDayOption;
	private View dividerView;

	TextView dateShowText;
	/** 用车天数单位-TextView */
	TextView usetimeUnitValue;
	ProgressBar locationProgress;

	/** 任务级别-Spinner */
	private Spinner taskLevelSpinner;
	/** 用车范围-Spinner */
	private Spinner useScopeSpinner;
	/** 车型要求 */
	private Spinner carTypeSpinner;
	/** 拼车-Spinner */
	private Spinner pinCarSpinner;

	/**
	 * Filled in initUserInfo; the spinner init methods read these arrays, so they must run after
	 * it.
	 */
	String[] taskTypeNames;
	String[] useCarNames;
	String[] useCarValues;
	/**
	 * carTypeNames and carTypeIds are parallel, index i of one pairing with index i of the other,
	 * and lawFlag chooses which of two resource pairs fills them.
	 */
	String[] carTypeNames;
	String[] carTypeIds;
	/**
	 * pinCarNames and pinCarIds are parallel in the same way.
	 */
	String[] pinCarNames;
	String[] pinCarIds;

	private ArrayAdapter taskLevelAdapter = null;
	private ArrayAdapter useScopeAdapter = null;
	private ArrayAdapter carTypeAdapter = null;
	private ArrayAdapter pinCarAdapter = null;

	/** 已选司机 */
	private List driverList = new ArrayList();

	/**
	 * Minute precision, so isNotInPast compares times with seconds and milliseconds dropped.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	double myLatitudeValue = 0.0;
	double myLongitudeValue = 0.0;

	/* 百度地图的Client */
	LocationClient locationClient = null;

	/** 设置默认的分钟数，取中间一项 */
	int defaultMinute = AppConstants.MINUTES.length / 2;

	/** 悬浮窗口的参数 */
	private WindowManager.LayoutParams floatingLayoutParams = null;

	/** 车辆选择的标志位 */
	String selectFlag = "1";

	List deptListValues = new ArrayList();
	List nameListValues = new ArrayList();
	/**
	 * Reused by showCommonLocations: while it is non-empty, the list is shown again without a new
	 * request.
	 */
	List commonLocations = new ArrayList();

	/**
	 * Built once at field initialization with this fragment; startLocation registers it on each
	 * new client, and stopLocation sets it to null.
	 */
	private BDLocationListener locationListener = new TonglingLocationListener(this);

	/**
	 * Registers the hosting activity with AppManager as soon as the fragment is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.car_easy_applycar_tongling_inner, container, false);

		// The lists exist before bindViews and before any selector opens, so openCarTypeSelector
		// can serialize them even before a selection is made.
		carTypeModels = new ArrayList();
		selectedCarTypes = new ArrayList();

		// The reasons must be loaded before bindViews, because bindViews calls addReasonButtons.
		reasons = getResources()
				.getStringArray(R.array.user_car_reasons_tongling);

		bindViews(view);

		// Order matters here. initUserInfo needs loginPrefs and the widgets from bindViews, and it
		// loads the string arrays and centerOrganId that the spinner inits and loadCenterDetail
		// read afterwards.
		initUserInfo();
		// 开始定位
		startLocation();
		// 加载部门
		loadDepartments();
		// 初始化任务类别、用车范围、车型要求
		initTaskLevelSpinner();
		initUseCarSpinner();
		// initCarTypeSpinner runs after initUserInfo, so it replaces the empty carTypeName and
		// carTypeId set there with the first array entry whenever the array is non-empty.
		initCarTypeSpinner();
		// 初始化用车天数提示窗口和常用地点提示窗口
		initDurationPopup();
		initLocationPopup();
		// 初始化是否拼车
		initPinCarSpinner();
		// 获取中心信息
		loadCenterDetail();
		return view;
	}

	// 绑定控件
	private void bindViews(View view) {
		// The same calendar is used by showDateTimePicker, which resets it to the current time
		// each time the picker opens.
		calendar = Calendar.getInstance();
		// Read once per view creation for the first loads. The submit and the location list check
		// the connection again, so one that comes up afterwards is noticed.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());

		// 用车时间选择布局
		dateSelectLayout = (LinearLayout) view.findViewById(R.id.selectdate);
		// 上车地点的定位icon
		locationIconLayout = (LinearLayout) view
				.findViewById(R.id.dingweilocationicon);
		// 用车天数单位切换布局
		usetimeUnitLayout = (LinearLayout) view
				.findViewById(R.id.usetimedanwei);
		// Hidden together with dividerView whenever fragment arguments are present.
		carTypeHintLayout = (LinearLayout) view.findViewById(R.id.layoutcartype);

		dividerView = view.findViewById(R.id.viewline);
		// 时间显示视图
		dateShowText = (TextView) view.findViewById(R.id.dateshow);
		// 用车天数单位
		usetimeUnitValue = (TextView) view.findViewById(R.id.danwei);
		// 地址定位时的进度条视图
		locationProgress = (ProgressBar) view.findViewById(R.id.progreeelocation);
		// 上车地点
		upLocationEdit = (EditText) view.findViewById(R.id.up_location);

		// 车辆
		carTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
		// 司机
		driverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);

		downLocationEdit = (AutoCompleteTextView) view
				.findViewById(R.id.down_location);// 下车地点
		reasonEdit = (EditText) view.findViewById(R.id.ed_reason);// 用车事由

		// 用车天数输入框
		dayEdit = (EditText) view.findViewById(R.id.txt_day);
		// 用车人输入框
		usernameEdit = (EditText) view.findViewById(R.id.txt_username);

		// 展示预选车型的GridView
		carTypeGridView = (NoScrollGridView) view
				.findViewById(R.id.carTypegridView);
		// 展示预选司机的GridView
		driverGridView = (NoScrollGridView) view
				.findViewById(R.id.drivergridView);

		submitButton = (Button) view.findViewById(R.id.submit);// 提交按钮

		commonLocationButton = (Button) view.findViewById(R.id.btn_common);// 常用地点

		personCountEdit = (EditText) view.findViewById(R.id.et_uusercarnum);// 用车人数
		phoneEdit = (EditText) view.findViewById(R.id.txt_phone);// 乘车人联系方式

		taskLevelSpinner = (Spinner) view.findViewById(R.id.spin_leibie);// 任务级别
		useScopeSpinner = (Spinner) view.findViewById(R.id.spin_fanwei);// 用车范围
		carTypeSpinner = (Spinner) view.findViewById(R.id.spin_apply_cartype);// 车型要求
		deptSpinner = (Spinner) view.findViewById(R.id.spin_dept);// 部门
		nameSpinner = (Spinner) view.findViewById(R.id.spin_name);// 用车人姓名
		pinCarSpinner = (Spinner) view.findViewById(R.id.spin_pinche);// 是否拼车
		remarkEdit = (EditText) view.findViewById(R.id.ed_beizu);// 备注
		deptProgress = (ProgressBar) view.findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) view.findViewById(R.id.progressname);

		// The preferences must be opened before initUserInfo reads loginPrefs and before
		// loadSearchHistory below reads historyPrefs.
		loginPrefs = getActivity().getSharedPreferences("rempsw.xml",
				Context.MODE_PRIVATE);
		// 下车地点搜索历史
		historyPrefs = getActivity().getSharedPreferences(
				"search_history.xml", Context.MODE_PRIVATE);
		// 申请草稿
		applyCarPrefs = getActivity().getSharedPreferences(
				"applycar_infor.xml", Context.MODE_PRIVATE);
		positionPrefs = getActivity().getSharedPreferences("currentposition",
				Context.MODE_PRIVATE);
		// 为界面控件添加监听
		dateSelectLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		// 选择车
		carTypeLayout.setOnClickListener(this);
		// 选择司机
		driverLayout.setOnClickListener(this);
		usetimeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		// 提交申请按钮
		submitButton.setOnClickListener(this);

		reasonButtonsLayout = (LinearLayout) view
				.findViewById(R.id.ll_user_car_reason);

		refreshProgress = (ProgressBar) view.findViewById(R.id.viewrefresh);
		// 添加用车事由按钮
		addReasonButtons();

		// 加载下车地点搜索历史
		loadSearchHistory(historyPrefs.getString("history", ""));
	}

	private void addReasonButtons() {
		// 填充用车原因的按钮
		for (int i = 0; i < reasons.length; i++) {
			// One inflated button per reason; the tag holds the index as a string, so the third
			// reason gets the tag "2".
			View v = View.inflate(getActivity(),
					R.layout.car_easy_applycar_reason_button, null);
			TextView reasonText = (TextView) v.findViewById(R.id.tv);
			reasonText.setText(reasons[i]);
			reasonText.setTag(String.valueOf(i));
			// Each button gets its own listener instance, which is handed this fragment.
			reasonText.setOnClickListener(new TonglingReasonClickListener(this));
			reasonButtonsLayout.addView(v);
		}
	}

	// 加载下车地点搜索历史，最多显示10条
	private void loadSearchHistory(String history) {
		// Entries are stored with a trailing comma. split drops trailing empty strings, so "A,B,"
		// gives [A, B], while an empty history gives one empty string. Only the last 10 entries
		// are kept, and saveSearchHistory appends at the end, so these are the newest 10.
		String[] his = history.split(",");
		// This adapter is kept when there are 10 or fewer entries; with 12 entries, for example,
		// the branch below copies indices 2 to 11 into a new adapter.
		downLocationAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line, his);
		if (his.length > 10) {
			String[] newString = new String[10];
			System.arraycopy(his, his.length - 10, newString, 0, 10);
			downLocationAdapter = new ArrayAdapter(getActivity(),
					android.R.layout.simple_dropdown_item_1line, newString);
		}
		downLocationEdit.setAdapter(downLocationAdapter);
	}

	/**
	 * 获取中心信息
	 */
	private void loadCenterDetail() {
		// Without a center id nothing is requested, so center details load only in the center
		// flow; when offline a toast is shown instead.
		if (!TextUtils.isEmpty(centerOrganId)) {
			if (networkAvailable) {
				// The task gets the center id and the URL as its two string parameters.
				new TonglingLoadCenterTask(this).execute(new String[] {
						centerOrganId, AppConstants.CENTER_INFO_URL });
			} else {
				Toast.makeText(getActivity(), R.string.netexception,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 初始化任务级别
	private void initTaskLevelSpinner() {
		// Defaults to the last task level in the array, and taskLevel mirrors that choice so
		// submit sees a value before the user touches the spinner.
		taskLevelAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, taskTypeNames);
		taskLevelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskLevelSpinner.setAdapter(taskLevelAdapter);
		taskLevelSpinner.setSelection(taskTypeNames.length - 1, true);
		if (taskTypeNames.length != 0) {
			taskLevel = taskTypeNames[taskTypeNames.length - 1];
		}
		taskLevelSpinner
				.setOnItemSelectedListener(new TonglingTaskLevelSelectedListener(this));
	}

	// 初始化用车范围
	private void initUseCarSpinner() {
		// Scope names and values are parallel arrays, and the first pair becomes the default
		// useCarValue and useCarId.
		useScopeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, useCarNames);
		useScopeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		useScopeSpinner.setAdapter(useScopeAdapter);
		useScopeSpinner.setSelection(0, true);
		if (useCarNames.length != 0) {
			useCarValue = useCarNames[0];
			useCarId = useCarValues[0];
		}
		useScopeSpinner
				.setOnItemSelectedListener(new TonglingUseScopeSelectedListener(this));
	}

	// 初始化车型要求
	private void initCarTypeSpinner() {
		carTypeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, carTypeNames);
		carTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carTypeSpinner.setAdapter(carTypeAdapter);
		carTypeSpinner.setSelection(0, true);
		if (carTypeNames.length != 0) {
			carTypeName = carTypeNames[0];
			carTypeId = carTypeIds[0];
		}
		carTypeSpinner
				.setOnItemSelectedListener(new TonglingCarTypeSelectedListener(this));
	}

	// 初始化是否拼车
	private void initPinCarSpinner() {
		// Defaults to the first entry of the parallel name and id arrays.
		pinCarAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item, pinCarNames);
		pinCarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pinCarSpinner.setAdapter(pinCarAdapter);
		pinCarSpinner.setSelection(0, true);
		if (pinCarNames.length != 0) {
			pinCarId = pinCarIds[0];
			pinCarName = pinCarNames[0];
		}
		pinCarSpinner.setOnItemSelectedListener(new TonglingPinCarSelectedListener(this));
	}

	/**
	 * 异步获取部门列表
	 */
	private void loadDepartments() {
		// Uses the connection state saved in bindViews; the department request takes only the URL.
		if (networkAvailable) {
			new TonglingLoadDeptTask(this)
					.execute(new String[] { AppConstants.DEPT_LIST_URL });
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 根据部门获取部门下的人员信息
	 */
	void loadUsersByDept(String deptCode) {
		// Only the chosen department code and the URL are passed to the task.
		if(networkAvailable){
			new TonglingLoadDeptUserTask(this).execute(new String[] { deptCode,
					AppConstants.DEPT_USER_LIST_URL });
		}else{
			Toast.makeText(getActivity(),getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存下车地点的搜索历史
	 */
	final void saveSearchHistory() {
		// Appends "name," to the end of the stored history. It writes only when name is not
		// already an entry in the history. For example, with "A,B,", entering "B" writes
		// nothing and entering "C" stores "A,B,C,". Blank input is ignored.
		String nameValue = downLocationEdit.getText().toString().trim();
		SharedPreferences historyPrefs = getActivity()
				.getSharedPreferences("search_history.xml",
						Context.MODE_PRIVATE);
		String history = historyPrefs.getString("history", "");
		StringBuilder newValue = new StringBuilder(history);
		// newValue has the entry appended even when it is a duplicate, but it is written only in
		// the branch below.
		if (!TextUtils.isEmpty(nameValue)) {
			newValue.append(nameValue + ",");
			// The leading comma lets the first entry match too: "A,B," becomes ",A,B,", which
			// contains ",A," but not ",AB,".
			if (!("," + history).contains("," + nameValue + ",")) {
				SharedPreferences.Editor historyEditor = historyPrefs.edit();
				historyEditor.putString("history", newValue.toString());
				// commit writes synchronously, so the new history is stored before the method
				// returns.
				historyEditor.commit();
			}
		}
	}

	/**
	 * 初始化用户的登录信息
	 */
	private void initUserInfo() {

		// Both values default to empty strings, and they still go into the hints; an empty phone,
		// for example, gives a hint ending in "()".
		phoneNumber = loginPrefs.getString("phone", "");
		realName = loginPrefs.getString("realname", "");

		String s = getResources().getString(R.string.chengcherenphone);
		phoneEdit.setHint(s + "(" + phoneNumber + ")" );
		String usernameHint = getResources().getString(R.string.usernameusecar);
		usernameEdit.setHint(usernameHint + "(" + realName + ")");

		// These arrays must be loaded here, before onCreateView calls the spinner init methods
		// that read them.
		taskTypeNames = getResources()
				.getStringArray(R.array.tasktype_list_apply);
		useCarNames = getResources().getStringArray(R.array.usecar_list);

		useCarValues = getResources().getStringArray(R.array.usecar_list_int);
		pinCarNames = getResources().getStringArray(R.array.pincar_list_name);
		pinCarIds = getResources().getStringArray(R.array.pincar_list_id);

		arguments = getArguments();
		// Without arguments, serverModel, centerOrganId and lawFlag stay null, so the self-service
		// flow is used, the list1 car types are chosen below, and the car type hint stays visible.
		if (arguments != null) {

			sn = arguments.getString("sn");
			organId = arguments.getString("organid");
			userId = arguments.getString("userid");
			System.out.println("userid: " + userId);
			serverModel = arguments.getString("servermodel");
			centerOrganId = arguments.getString("centerOrganid");
			lawFlag = arguments.getString("law");
			System.out.println("servermodel: " + serverModel);
			Log.v("---ly---", sn + "");

			// 如果取到的是空值就从登录信息中取
			if(TextUtils.isEmpty(serverModel)){
				serverModel = loginPrefs.getString("servermodel", "");
			}

			if(TextUtils.isEmpty(centerOrganId)){
				centerOrganId = loginPrefs.getString("centerOrganid", "");
			}
			if(TextUtils.isEmpty(lawFlag)){
				// law falls back to "1", which selects the list1 car types below.
				lawFlag = loginPrefs.getString("law", "1");
			}

			carTypeName = "";
			carTypeId = "";
			// Nothing in this class shows the hint layout or the divider again, so they stay
			// hidden for the life of the view.
			carTypeHintLayout.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
		// 根据law判断可申请的车型
		if ("0".equals(lawFlag) || "2".equals(lawFlag)) {
			// lawFlag "0" or "2" selects the list02 pair; any other value, null included, selects
			// list1.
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

	// 初始化用车天数单位的下拉框
	@SuppressLint("InflateParams")
	private void initDurationPopup() {

		// Built once and reused; onClick shows it below the unit layout or dismisses it when it is
		// already showing.
		durationPopupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_usetime_danwei, null);
		durationPopup = new PopupWindow(durationPopupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// 设置背景
		durationPopup.setBackgroundDrawable(new BitmapDrawable());
		// Together with the background drawable set above, this lets a touch outside the popup
		// close it.
		durationPopup.setOutsideTouchable(true);
		durationPopup.setFocusable(true);

		hourOption = (LinearLayout) durationPopupView
				.findViewById(R.id.xiaoshi);
		dayOption = (LinearLayout) durationPopupView.findViewById(R.id.day);
		halfDayOption = (LinearLayout) durationPopupView
				.findViewById(R.id.banday);

		// The hour, day and half-day options each get their own listener, which is handed this
		// fragment.
		hourOption.setOnClickListener(new TonglingHourClickListener(this));
		dayOption.setOnClickListener(new TonglingDayClickListener(this));
		halfDayOption.setOnClickListener(new TonglingHalfDayClickListener(this));
	}

	/**
	 * 常用地点的提示视图
	 */
	@SuppressLint("InflateParams")
	private void initLocationPopup() {

		commonLocationView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_commonlocation, null);
		locationPopup = new PopupWindow(commonLocationView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// 设置背景
		ColorDrawable cd = new ColorDrawable(0x7F000000);
		locationPopup.setBackgroundDrawable(cd);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);
		// 动画效果
		locationPopup.setAnimationStyle(R.style.AnimBottom);

		popLayout = (RelativeLayout) commonLocationView
				.findViewById(R.id.pop_layout);
		locationLoadingLayout = (LinearLayout) commonLocationView
				.findViewById(R.id.loadingpar);
		locationListView = (ListView) commonLocationView
				.findViewById(R.id.uplocationlistView);
		popLayout.setOnClickListener(this);
		// A view holds only one click listener, so this TonglingPopDismissListener replaces the
		// fragment set on the line above and is the one that receives taps on popLayout.
		popLayout.setOnClickListener(new TonglingPopDismissListener(this));

		// 点击地址
		locationListView
				.setOnItemClickListener(new TonglingCommonLocationItemListener(this));
	}

	/**
	 * Any earlier client is unregistered and stopped first, so repeated calls leave only one
	 * client delivering fixes to locationListener.
	 */
	private void startLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests latitude and longitude in the bd09ll coordinate type, preferring GPS.
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		// 每五秒定位一次
		option.setScanSpan(5000);
		locationClient.setLocOption(option);

		locationClient.registerLocationListener(locationListener); // 注册监听函数

		// requestLocation is called after start, so the request goes to a running client.
		locationClient.start();
		locationClient.requestLocation();

	}

	/**
	 * Acts only on a client that has been started; afterwards both the client field and the
	 * listener field are null.
	 */
	private void stopLocation() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * Location is stopped before the superclass call; the overlay is usually already gone at this
	 * point because onPause removes it.
	 */
	@Override
	public void onDestroy() {
		// 关闭定位
		stopLocation();
		super.onDestroy();
		if (floatingView != null) {
			windowManager.removeView(floatingView);
			floatingView = null;
		}
	}

	/**
	 * Pairs with onResume: each pause removes the overlay that the matching resume added, so the
	 * window never holds two of them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (floatingView != null) {
			windowManager.removeView(floatingView);
			floatingView = null;
		}
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		showFloatingButton();
		StatService.onResume(this);
	}

	/**
	 * 把字符串解析成车型List
	 */
	private List parseCarTypes(String carTypeStrsv) {
		// Entries that do not split into exactly five fields are skipped, for example a name
		// containing "|"; the fifth field goes through Integer.valueOf, which throws
		// NumberFormatException when it is not a number.
		List carTypeLists = new ArrayList();
		if (!TextUtils.isEmpty(carTypeStrsv)) {
			String[] carTypeStrs = carTypeStrsv.split(",");
			for (int j = 0; j < carTypeStrs.length; j++) {
				String[] carTypeStr = carTypeStrs[j].split("\\|");
				if (null != carTypeStr && carTypeStr.length == 5) {
					CarTypeModel carTypeModel = new CarTypeModel();
					carTypeModel.setCarTypeId(carTypeStr[0]);
					carTypeModel.setCarTypeName(carTypeStr[1]);
					carTypeModel.setCarNo(carTypeStr[2]);
					carTypeModel.setCarTypeDetail(carTypeStr[3]);
					carTypeModel.setTotalCount(Integer.valueOf(carTypeStr[4]).intValue());
					// The selected count and the zhuanche flag are not part of the string, so
					// every restored type comes back selected with a count of 1.
					carTypeModel.setSelectedCount(1);
					carTypeModel.setSelected(true);
					carTypeLists.add(carTypeModel);
				}
			}
		}
		return carTypeLists;
	}

	/**
	 * 把司机字符串解析成List，每项为 id|姓名|电话
	 */
	private List parseDrivers(String driverStrsv) {
		// Uses the same scheme with three fields; "d1|N1|P1,d2|N2" yields one driver, because the
		// second entry has only two fields.
		List drivers = new ArrayList();
		if (!TextUtils.isEmpty(driverStrsv)) {
			String[] driverStrs = driverStrsv.split(",");
			for (int j = 0; j < driverStrs.length; j++) {
				String[] driverStr = driverStrs[j].split("\\|");
				if (null != driverStr && driverStr.length == 3) {
					DriverModel driverModel = new DriverModel();
					driverModel.setDriverId(driverStr[0]);
					driverModel.setDriverName(driverStr[1]);
					driverModel.setDriverPhone(driverStr[2]);
					drivers.add(driverModel);
				}
			}
		}
		return drivers;
	}

	/**
	 * 把司机List转换成字符串
	 */
	private String driversToString(List drivers) {
		// The last entry gets no trailing comma, so two drivers give "d1|N1|P1,d2|N2|P2", while a
		// null or empty list gives "".
		String driverStrsv = "";
		if (drivers != null && drivers.size() != 0) {
			for (int j = 0; j < drivers.size(); j++) {
				if (j == drivers.size() - 1) {
					driverStrsv += ((DriverModel) drivers.get(j)).getDriverId()
							+ "|";
					driverStrsv += ((DriverModel) drivers.get(j)).getDriverName()
							+ "|";
					driverStrsv += ((DriverModel) drivers.get(j))
							.getDriverPhone();
				} else {
					driverStrsv += ((DriverModel) drivers.get(j)).getDriverId()
							+ "|";
					driverStrsv += ((DriverModel) drivers.get(j)).getDriverName()
							+ "|";
					driverStrsv += ((DriverModel) drivers.get(j))
							.getDriverPhone() + ",";
				}
			}
		}
		return driverStrsv;
	}

	/**
	 * 把司机字符串解析成司机id
	 */
	private List parseDriverIds(String driverStrsv) {
		// Keeps the first field of every entry with no field count check, so "d1|N1|P1,d2|N2"
		// gives [d1, d2] even though parseDrivers drops the second entry.
		List driverIdLists = new ArrayList();
		if (!TextUtils.isEmpty(driverStrsv)) {
			String[] driverStrs = driverStrsv.split(",");
			for (int j = 0; j < driverStrs.length; j++) {

				String[] driverStr = driverStrs[j].split("\\|");
				if (null != driverStr) {
					driverIdLists.add(driverStr[0]);
				}
			}
		}
		return driverIdLists;
	}

	/**
	 * 把车型List转换成字符串
	 */
	private String carTypesToString(List carTypes) {
		// Writes the five fields that parseCarTypes reads, in the same order, with no comma after
		// the last entry.
		String carTypeStrsv = "";
		if (carTypes != null && carTypes.size() != 0) {
			for (int j = 0; j < carTypes.size(); j++) {
				if (j == carTypes.size() - 1) {
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarTypeId() + "|";
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarTypeName() + "|";
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarNo() + "|";
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarTypeDetail() + "|";
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getTotalCount();
				} else {
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarTypeId() + "|";
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarTypeName() + "|";
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarNo() + "|";
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarTypeDetail() + "|";
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getTotalCount() + ",";
				}
			}
		}
		return carTypeStrsv;
	}

	/** 显示时间选择对话框 */
	private void showDateTimePicker() {
		// A new dialog is built on each click, and the picker opens at today's date and the
		// current hour.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(),
				R.layout.car_easy_date_time_picker, null);
		DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datePicker);
		TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(view);

		// Resetting to now means the picker never opens at a previously chosen time.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				null);

		timePicker.setIs24HourView(true);

		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// defaultMinute is applied before DateUtil.setTimePickerInterval adjusts the minute
		// picker, so that call starts from this value.
		timePicker.setCurrentMinute(defaultMinute);

		DateUtil.setTimePickerInterval(timePicker);

		// The confirm listener receives this fragment and both pickers; cancel receives only the
		// fragment.
		builder.setPositiveButton(R.string.submit,
				new TonglingDateConfirmListener(this, datePicker, timePicker))
				.setNegativeButton(R.string.cancel,
						new TonglingDateCancelListener(this));
		builder.create().show();
	}

	/** 判断所选时间不早于当前时间 */
	boolean isNotInPast(Date bufferDate) {
		// Now is rounded down to the minute by a format and parse round trip. At 10:30:45, a
		// selected 10:30 is not before now and passes, while 10:29 shows the alert and returns
		// false.
		boolean isNotInPast = false;
		Date nowdate = Calendar.getInstance().getTime();
		String nowtime = dateFormat.format(nowdate);
		try {
			nowdate = dateFormat.parse(nowtime);
			System.out.println("nowtime=" + nowtime);
			System.out.println("seltime=" + bufferDate);
			if (nowdate.after(bufferDate)) {
				Toast.makeText(this.getActivity(), R.string.alertmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				isNotInPast = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
			// A parse failure lets the selected time through.
			isNotInPast = true;
		}
		return isNotInPast;
	}

	/**
	 * 根据当前坐标获取上车地点
	 */
	private void locateCurrentPosition() {
		// The task gets latitude and then longitude; if either is missing, the locationnowing
		// toast is shown instead, and nothing happens when the fragment is detached.
		if (!TextUtils.isEmpty(myLatitude) && !TextUtils.isEmpty(myLongitude)) {
			System.out.println("myLatitude: " + myLatitude + " " + "myLongitude: "
					+ myLongitude);
			new TonglingLocateTask(this).execute(new String[] { myLatitude,
					myLongitude });
		} else if (this.getActivity() != null) {
			Toast.makeText(getActivity(), R.string.locationnowing,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开车型选择界面
	 */
	final void openCarTypeSelector() {
		// Both branches pass the current selection and the full model list as Serializable extras
		// and use request code 0, which onActivityResult treats as a car type result. With a
		// center id, the pager selector also gets both organ ids, the zhuanche flag and carTypeId;
		// otherwise the self-service selector gets only the user id.
		if (!TextUtils.isEmpty(centerOrganId)) {
			Intent intent = new Intent(getActivity(),
					MySelectCarTypePagerActivity.class);
			intent.putExtra("carSelect", 1);
			intent.putExtra("orgId", organId);
			Bundle bundle = new Bundle();
			// The ArrayList instances created in onCreateView are Serializable; after a result
			// arrives, these fields hold whatever lists the selector returned.
			bundle.putSerializable("selectModels",
					(Serializable) selectedCarTypes);
			bundle.putSerializable("carTypeModels",
					(Serializable) carTypeModels);
			bundle.putString("userid", userId);
			bundle.putString("organid", centerOrganId);
			bundle.putString("haszhuanche", haszhuancheFlag);
			bundle.putString("carsignid", carTypeId);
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
	 * 打开司机选择界面，需先选择车型
	 */
	final void openDriverSelector() {
		// Also leaves carTypeIdsText in the pipe-joined form, which submitApplication recomputes
		// before use. An empty car type selection blocks the driver selector and shows a toast.
		carTypeIdsText = carTypeIdsToString(selectedCarTypes);
		if (!TextUtils.isEmpty(carTypeIdsText)) {
			if (!TextUtils.isEmpty(centerOrganId)) {
				Intent intent = new Intent(getActivity(),
						MySelectDriverCompanyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("organid", centerOrganId);
				bundle.putString("userid", userId);
				// selectedDriverIds is null until a driver result or a draft fills it, and the
				// cast needs the value to be an ArrayList.
				bundle.putStringArrayList("selectIds",
						(ArrayList<String>) selectedDriverIds);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(getActivity(),
						MySelectDriverActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectIds",
						(ArrayList<String>) selectedDriverIds);
				bundle.putString("userid", userId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}

		} else {
			Toast.makeText(getActivity(), R.string.cartypenotnull,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// resultCode is not checked; only a null Intent skips handling, so any result that carries
		// data replaces the current selection.
		if (requestCode == 1 && result != null) {
			// Clearing empties the old list object before the field is pointed at the returned
			// one.
			driverList.clear();
			driverList = result.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = result.getStringArrayListExtra("selectIds");
			DriverListAdapter driverAdapter = new DriverListAdapter(getActivity(),
					driverList);
			// driverInfoStr is refreshed from the new selection so that saveDraft stores it.
			driverInfoStr = driversToString(driverList);

			System.out.println("driverstrsv=" + driverInfoStr);

			driverGridView.setAdapter(driverAdapter);
		} else if (requestCode == 0 && result != null) {
			Bundle bundle = result.getExtras();
			if (bundle != null) {
				// selectFlag decides the adapter mode below and the car text format used in
				// showSubmitDialog.
				selectFlag = bundle.getString("flag");
				selectedCarTypes = (List) bundle
						.getSerializable("selectModels");
				carTypeModels = (List) bundle
						.getSerializable("carTypeModels");
				// Only a center id together with flag "1" builds the grid adapter with false;
				// every other case passes true.
				if (!TextUtils.isEmpty(centerOrganId)) {
					if (!TextUtils.isEmpty(selectFlag) && "1".equals(selectFlag)) {
						carTypeGridAdapter = new CarTypeAdapter(getActivity(),
								selectedCarTypes, false);
						carTypeInfoStr = carTypesToString(selectedCarTypes);
						carTypeGridView.setAdapter(carTypeGridAdapter);

					} else {
						carTypeGridAdapter = new CarTypeAdapter(getActivity(),
								selectedCarTypes, true);
						carTypeInfoStr = carTypesToString(selectedCarTypes);
						carTypeGridView.setAdapter(carTypeGridAdapter);
					}
				} else {
					carTypeGridAdapter = new CarTypeAdapter(getActivity(),
							selectedCarTypes, true);
					carTypeInfoStr = carTypesToString(selectedCarTypes);
					carTypeGridView.setAdapter(carTypeGridAdapter);
				}

			}

		}

	}

	// 判断当前选择的车辆中是否包含专车
	private boolean hasTransferCar(List carTypes) {
		// Returns true at the first type whose zhuanche flag is "1"; a null or empty list gives
		// false.
		if (carTypes != null && carTypes.size() != 0) {
			Iterator<CarTypeModel> carType = carTypes.iterator();
			while (carType.hasNext()) {
				CarTypeModel car = carType.next();
				// 1代表专车
				if ("1".equals(car.getZhuancheFlag())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 把司机List转换成司机id字符串
	 */
	private String driverIdsToString(List drivers) {
		// Ids only, joined by "|", so two drivers give "d1|d2".
		String driverStrsv = "";
		if (drivers != null && drivers.size() != 0) {
			for (int j = 0; j < drivers.size(); j++) {
				if (j == drivers.size() - 1) {
					driverStrsv += ((DriverModel) drivers.get(j)).getDriverId();
				} else {
					driverStrsv += ((DriverModel) drivers.get(j)).getDriverId()
							+ "|";
				}
			}

		}
		return driverStrsv;
	}

	/**
	 * 把车型List转换成车型id字符串
	 */
	private String carTypeIdsToString(List carTypes) {
		// Ids joined by "|", for example "t1|t2"; this is the form openDriverSelector checks and
		// submitApplication sends when there is no center id.
		String carTypeStrsv = "";
		if (carTypes != null && carTypes.size() != 0) {
			for (int j = 0; j < carTypes.size(); j++) {
				if (j == carTypes.size() - 1) {
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarTypeId();

				} else {
					carTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarTypeId() + "|";
				}
			}

		}
		return carTypeStrsv;
	}

	/**
	 * 把车型List转换成 车型id|数量 的字符串
	 */
	private String carTypeIdsWithNames(List carTypes) {
		// Id and selected count for each type, with pairs joined by commas, for example
		// "t1|2,t2|1"; used only in the center flow.
		String CarTypeStrsv = "";
		if (carTypes != null && carTypes.size() != 0) {
			for (int j = 0; j < carTypes.size(); j++) {
				if (j == carTypes.size() - 1) {
					CarTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarTypeId() + "|"
							+ ((CarTypeModel) carTypes.get(j)).getSelectedCount();
				} else {
					CarTypeStrsv += ((CarTypeModel) carTypes.get(j)).getCarTypeId() + "|"
							+ ((CarTypeModel) carTypes.get(j)).getSelectedCount() + ",";
				}
			}
		}
		return CarTypeStrsv;
	}

	/**
	 * 提交申请信息的确认对话框
	 */
	private void showSubmitDialog(String daysValue, String phoneValue,
			String personCount, String startTime, String upPlaceValue,
			String downPlaceValue, String reasonValue, String userName,
			String remark) {
		// Fills a read-only summary from the arguments and fields, then wires Cancel and Submit;
		// the submit listener receives every shown value, plus currentTab and the dialog itself.
		View dialogView = View.inflate(getActivity(),
				R.layout.car_easy_submit_dialog_inner, null);
		Dialog alertDailogHelper = DialogUtil.createDialog(getActivity(),
				dialogView, "确认提交用车申请");
		// An empty string when no tab has been stored.
		String currentTab = positionPrefs
				.getString("mCurrentTab", "");

		TextView dialogTime = (TextView) dialogView
				.findViewById(R.id.startDatedialog);
		TextView personCountText = (TextView) dialogView
				.findViewById(R.id.usernumperson);
		TextView phoneNumberText = (TextView) dialogView
				.findViewById(R.id.userpersonphone);
		TextView upLocationText = (TextView) dialogView
				.findViewById(R.id.userpersonup);
		TextView downLocationText = (TextView) dialogView
				.findViewById(R.id.userpersondown);
		TextView reasonText = (TextView) dialogView
				.findViewById(R.id.userpersonreason);
		TextView carText = (TextView) dialogView
				.findViewById(R.id.userpersoncar);
		TextView driverText = (TextView) dialogView
				.findViewById(R.id.userpersondriiver);
		TextView usedaysText = (TextView) dialogView.findViewById(R.id.usedays);
		TextView username = (TextView) dialogView
				.findViewById(R.id.userperson);
		TextView leibieText = (TextView) dialogView
				.findViewById(R.id.taskleibie);
		TextView scropeText = (TextView) dialogView.findViewById(R.id.scorpe);
		TextView cartypeText = (TextView) dialogView
				.findViewById(R.id.applycartype);
		TextView pinCarText = (TextView) dialogView.findViewById(R.id.pinchedialog);

		TextView remarkView = (TextView) dialogView.findViewById(R.id.dialog_beizu);
		LinearLayout carTypeLayout = (LinearLayout) dialogView
				.findViewById(R.id.dialogcartypelayout);

		LinearLayout sixsLayout = (LinearLayout) dialogView
				.findViewById(R.id.sixs);
		Button dialogCancle = (Button) dialogView
				.findViewById(R.id.dialogCancel);
		Button dialogSubmit = (Button) dialogView
				.findViewById(R.id.dialogSubmit);

		// The sixs row and the dialog's car type row are hidden in this form.
		sixsLayout.setVisibility(View.GONE);

		dialogTime.setText(startTime);
		personCountText.setText(personCount);
		phoneNumberText.setText(phoneValue);
		upLocationText.setText(upPlaceValue);
		downLocationText.setText(downPlaceValue);

		reasonText.setText(reasonValue);
		username.setText(userName);
		usedaysText.setText(daysValue);
		// Task level, scope, car type and carpool come from the fields the spinners keep, not from
		// the method arguments.
		leibieText.setText(taskLevel);
		scropeText.setText(useCarValue);
		cartypeText.setText(carTypeName);
		pinCarText.setText(pinCarName);
		remarkView.setText(remark);
		carTypeLayout.setVisibility(View.GONE);

		// 区分公车专车
		if (!TextUtils.isEmpty(centerOrganId)) {
			// In the center flow with flag "1", each type shows as name:count, for example
			// "T1:2,T2:1"; otherwise the car numbers are listed.
			if ("1".equals(selectFlag)) {
				String carTypesS = "";
				if (selectedCarTypes != null) {
					for (int i = 0; i < selectedCarTypes.size(); i++) {
						if (i == selectedCarTypes.size() - 1) {
							carTypesS = carTypesS
									+ ((CarTypeModel) selectedCarTypes.get(i))
											.getCarTypeName()
									+ ":"
									+ ((CarTypeModel) selectedCarTypes.get(i))
											.getSelectedCount();
						} else {
							carTypesS = carTypesS
									+ ((CarTypeModel) selectedCarTypes.get(i))
											.getCarTypeName()
									+ ":"
									+ ((CarTypeModel) selectedCarTypes.get(i))
											.getSelectedCount() + ",";
						}
					}
				}
				carText.setText(carTypesS);
			} else {
				String carTypesS = "";
				if (selectedCarTypes != null) {
					for (int i = 0; i < selectedCarTypes.size(); i++) {
						if (i == selectedCarTypes.size() - 1) {
							carTypesS = carTypesS
									+ ((CarTypeModel) selectedCarTypes.get(i))
											.getCarNo();
						} else {
							carTypesS = carTypesS
									+ ((CarTypeModel) selectedCarTypes.get(i))
											.getCarNo() + ",";
						}
					}
				}
				carText.setText(carTypesS);
			}

		} else {
			// Without a center id, the car numbers are always listed, joined by commas.
			String carTypesS = "";
			if (selectedCarTypes != null) {
				for (int i = 0; i < selectedCarTypes.size(); i++) {
					if (i == selectedCarTypes.size() - 1) {
						carTypesS = carTypesS
								+ ((CarTypeModel) selectedCarTypes.get(i))
										.getCarNo();
					} else {
						carTypesS = carTypesS
								+ ((CarTypeModel) selectedCarTypes.get(i))
										.getCarNo() + ",";
					}
				}
			}
			carText.setText(carTypesS);
		}

		// Driver names joined by commas; an empty list leaves the row blank.
		String driverNames = "";
		if (driverList != null) {
			for (int i = 0; i < driverList.size(); i++) {
				if (i == driverList.size() - 1) {
					driverNames = driverNames
							+ ((DriverModel) driverList.get(i))
									.getDriverName();
				} else {
					driverNames = driverNames
							+ ((DriverModel) driverList.get(i)).getDriverName()
							+ ",";
				}
			}
		}
		driverText.setText(driverNames);

		dialogCancle.setOnClickListener(new TonglingDialogCancelListener(this,
				alertDailogHelper));

		dialogSubmit.setOnClickListener(new TonglingDialogSubmitListener(this,
				startTime, alertDailogHelper, daysValue, personCount,
				upPlaceValue, downPlaceValue, reasonValue, phoneValue,
				userName, remark, currentTab));
	}

	/* 开始提交 */
	private void submitApplication() {
		String daysValue;

		String phoneValue = phoneEdit.getText().toString().trim();
		String userNameValue = usernameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phoneValue)) {
			phoneValue = phoneNumber;
		}
		if (TextUtils.isEmpty(userNameValue)) {
			userNameValue = realName;
		}
		// The person count and the drop-off place are passed on exactly as typed, empty included,
		// because none of the checks below covers them.
		personCount = personCountEdit.getText().toString().trim();

		startTimeValue = dateShowText.getText().toString().trim();

		upPlace = upLocationEdit.getText().toString().trim();
		downPlace = downLocationEdit.getText().toString().trim();
		reason = reasonEdit.getText().toString().trim();
		remarkText = remarkEdit.getText().toString().trim();

		// The unit is the text of the label set through the unit popup.
		useTimeUnit = usetimeUnitValue.getText().toString().trim();
		daysValue = dayEdit.getText().toString().trim();
		// dayText joins the number and the unit label, for example "3" followed by the day label;
		// only daysValue is checked for emptiness.
		dayText = daysValue + useTimeUnit;

		// Empty when no driver is selected, which blocks submission only when a special car is
		// among the selected types.
		driverIdsText = driverIdsToString(driverList);

		if (!TextUtils.isEmpty(centerOrganId)) {
			// The center flow sends id|count pairs, while the self-service flow sends ids only.
			carTypeIdsText = carTypeIdsWithNames(selectedCarTypes);
		} else {
			carTypeIdsText = carTypeIdsToString(selectedCarTypes);
		}

		// The checks run in this order, and the first one that fails shows its toast and stops.
		// The user name is the usernameEdit text, or realName (login prefs) when it is empty. The
		// value is also rejected when it equals the "please select" placeholder.
		if (TextUtils.isEmpty(userNameValue)
				|| getResources().getString(R.string.pleaseselect)
						.equals(userNameValue)) {
			Toast.makeText(getActivity(), R.string.selectusercar,
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(startTimeValue)) {
			Toast.makeText(getActivity(), R.string.starttimenotnull,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(daysValue)) {
			Toast.makeText(getActivity(), R.string.inputusedays,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upPlace)) {
			Toast.makeText(getActivity(),
					R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reason)) {
			Toast.makeText(getActivity(), R.string.beizhustr,
					Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.selectusertasklevel)
				.equals(taskLevel)) {
			Toast.makeText(getActivity(), R.string.selectusertasklevel,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeIdsText)) {
			Toast.makeText(getActivity(), R.string.pleaseselectcartype,
					Toast.LENGTH_SHORT).show();
		} else if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// The special-car flag is set only after every field check passes and the network
			// is online. saveDraft stores whatever value was last set.
			boolean hasZhuanche = hasTransferCar(selectedCarTypes);
			if (hasZhuanche) {
				zhuanchheFlag = "1";
			} else {
				zhuanchheFlag = "0";
			}
			// 包含专车时必须选择司机
			if (hasZhuanche && TextUtils.isEmpty(driverIdsText)) {
				Toast.makeText(getActivity(),
						R.string.selectzhuanchedriver,
						Toast.LENGTH_SHORT).show();
			} else {
				// The phone passed on is the phoneEdit text, or the login phone when it is empty.
				showSubmitDialog(dayText, phoneValue, personCount,
						startTimeValue, upPlace, downPlace,
						reason, userNameValue, remarkText);
			}
		} else {
			Toast.makeText(getActivity(), R.string.netexception,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showCommonLocations() {
		// Works as a toggle: a visible popup is closed, otherwise it opens at the bottom of the
		// activity's main view. The popup opens before the network check, so when offline it shows
		// a toast and no list.
		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			locationPopup.showAtLocation(getActivity()
					.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// 加载常用地址
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// Cached locations are shown without a new request; the task runs only while the
				// list is empty.
				if (commonLocations != null && commonLocations.size() != 0) {
					LocationListAdapter locationAdapter = new LocationListAdapter(
							getActivity(), commonLocations);
					locationListView.setAdapter(locationAdapter);
				} else {
					new TonglingLoadCommonLocationTask(this)
							.execute(new String[] { AppConstants.COMMON_LOCATION_URL });
				}
			} else {
				Toast.makeText(getActivity(), R.string.netexception,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id; popLayout has its own listener, and ids without a case fall to
		// default and do nothing.
		switch (view.getId()) {
		case R.id.selectdate:
			showDateTimePicker();
			break;
		case R.id.usetimedanwei:
			if (durationPopup.isShowing()) {
				durationPopup.dismiss();
			} else {
				// showAsDropDown anchors the popup under the tapped unit layout.
				durationPopup.showAsDropDown(view);
			}
			break;
		case R.id.dingweilocationicon:
			locateCurrentPosition();
			break;
		case R.id.btn_common:
			showCommonLocations();
			break;
		case R.id.selectcartype:// 选车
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
	 * 显示悬浮菜单
	 */
	@SuppressLint("InflateParams")
	private void showFloatingButton() {
		// Called on every resume, so new layout params and a new view are made each time; onPause
		// has already removed the previous view.
		floatingLayoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getActivity().getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		// 设置参数
		floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		floatingLayoutParams.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_FOCUSABLE keeps key input and the soft keyboard with the form below the overlay
		// window.
		floatingLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 悬浮窗口显示在右上角
		floatingLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		floatingLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		floatingLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		floatingView = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.alert_window_menu, null);
		try {
			// Adding the overlay can fail, for instance without overlay permission. floatingView
			// is then reset to null, so onPause and onDestroy skip removeView and no listeners are
			// attached.
			windowManager.addView(floatingView, floatingLayoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatingView = null;
			return;
		}

		floatingButton = (ImageButton) floatingView
				.findViewById(R.id.alert_window_imagebtn);
		floatingView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));

		floatingButton.setOnClickListener(new TonglingFloatingButtonListener(this));
		floatingView.setOnClickListener(new TonglingFloatingViewListener(this));
	}

	/**
	 * 保存草稿内容
	 */
	final void saveDraft() {
		// Stores the raw field text, so empty fields are saved as empty and the login fallbacks
		// used at submit are not written. The driver, car type and zhuanche values are whatever
		// the last selection, restore or submit left, possibly null.
		SharedPreferences.Editor applyCarEditor = applyCarPrefs.edit();
		applyCarEditor.putBoolean("flag", true);
		applyCarEditor.putString("userid", userId);
		applyCarEditor.putString("useperson", usernameEdit.getText().toString());
		applyCarEditor.putString("userphone", phoneEdit.getText().toString());
		applyCarEditor.putString("renshu", personCountEdit.getText().toString());
		applyCarEditor.putString("day", dayEdit.getText().toString());
		applyCarEditor.putString("upplace", upLocationEdit.getText().toString());
		applyCarEditor
				.putString("downplace", downLocationEdit.getText().toString());
		applyCarEditor.putString("reason", reasonEdit.getText().toString());
		applyCarEditor.putString("flag_zc", zhuanchheFlag); // 专车标识
		applyCarEditor.putString("driverstrsv", driverInfoStr);
		applyCarEditor.putString("cartypestrsv", carTypeInfoStr);
		applyCarEditor.putString("servermodel", serverModel);
		applyCarEditor.commit();
	}

	/**
	 * 提取草稿内容
	 */
	final void restoreDraft() {
		// A draft is restored only when flag is set and its user id equals the current one;
		// otherwise a toast is shown and nothing changes.
		String userid_sharepref = applyCarPrefs.getString("userid", "");
		if (applyCarPrefs.getBoolean("flag", false) && userid_sharepref.equals(userId)) {
			// 草稿数据
			String spuser_person = applyCarPrefs.getString("useperson", "");
			String spuser_phone = applyCarPrefs.getString("userphone", "");
			String spuser_number = applyCarPrefs.getString("renshu", "");
			String spuser_day = applyCarPrefs.getString("day", "");
			String spuser_uploaction = applyCarPrefs.getString("upplace", "");
			String spuser_downlocaction = applyCarPrefs.getString("downplace",
					"");
			String spuser_reason = applyCarPrefs.getString("reason", "");
			String spuser_serverModel = applyCarPrefs.getString("servermodel",
					"");
			// 车辆与司机 获得的是字符串
			driverInfoStr = applyCarPrefs.getString("driverstrsv", "");
			carTypeInfoStr = applyCarPrefs.getString("cartypestrsv", "");

			// 专车标识
			zhuanchheFlag = applyCarPrefs.getString("flag_zc", "");
			// 时间设为当前时间
			String sysTime = DateUtil.formatDate(new Date());
			// The draft holds no start time, so the field shows the current time.
			dateShowText.setText(sysTime);
			usernameEdit.setText(spuser_person);
			phoneEdit.setText(spuser_phone);
			personCountEdit.setText(spuser_number);
			dayEdit.setText(spuser_day);
			upLocationEdit.setText(spuser_uploaction);
			downLocationEdit.setText(spuser_downlocaction);
			reasonEdit.setText(spuser_reason);

			// 司机数据 string2list
			driverList = parseDrivers(driverInfoStr);
			System.out.println("driverinfor=" + driverInfoStr);
			// The ids come from the same string, so selectedDriverIds matches driverList for
			// well-formed entries.
			selectedDriverIds = parseDriverIds(driverInfoStr);

			DriverListAdapter driverdapter = new DriverListAdapter(getActivity(),
					driverList);
			driverGridView.setAdapter(driverdapter);
			// The driver item listener is attached here on restore; the grid adapter set in
			// onActivityResult does not add one.
			driverGridView.setOnItemClickListener(new TonglingDriverItemListener(this));

			// 如果类别不一致，不覆盖车类别
			if (spuser_serverModel.equals(serverModel)) {
				// 车辆数据 string2list
				selectedCarTypes = parseCarTypes(carTypeInfoStr);
				System.out.println("cartypestrsv=" + carTypeInfoStr);

				// Only the first type gets the saved zhuanche flag, which is enough for
				// hasTransferCar because it stops at the first "1".
				if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
					((CarTypeModel) selectedCarTypes.get(0))
							.setZhuancheFlag(zhuanchheFlag);
				}
				// Restored types always use the false adapter mode, whatever selectFlag holds.
				CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(),
						selectedCarTypes, false);

				carTypeGridView.setAdapter(carTypeAdapter);
				carTypeGridView.setOnItemClickListener(new TonglingCarTypeItemListener(this));
			}
		} else {
			Toast.makeText(getActivity(), R.string.applyfirst, Toast.LENGTH_SHORT)
					.show();

		}
	}
}
