/*
 * Runs a car-use application form. It builds the form widgets, reads the caller's extras, starts
 * location updates and fills the spinners and popups. On submit it checks the fields and shows a
 * confirmation dialog whose submit button passes the values to a separate listener. Car types and
 * drivers are chosen in other activities and return through onActivityResult under request codes 0
 * and 1. They are kept both as model lists and as comma-separated strings of pipe-separated
 * fields, the form saveApplyState writes and restoreApplyState parses back. onCreate must run
 * initViews, then readIntentExtras, then the spinner setup, because each step uses widgets or
 * arrays the one before it created.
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
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.DeptListAdapter;
import com.obvoto.careasy.adapter.DriverListAdapter;
import com.obvoto.careasy.adapter.LocationListAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DeptModel;
import com.obvoto.careasy.model.DriverModel;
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
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnClickListener so one onClick switch serves the header back button and the clickable
 * form rows; popup options, reason buttons, spinners and list items use separate listener objects
 * that receive this activity.
 */
public class ApplyCarToMaanshanQuActivity extends Activity implements View.OnClickListener {
	/** 申请单id，只在编辑时启用 */
	String applySn;
	/** 单位id */
	String organId;
	/** 用车人 */
	String userId;
	/** 服务端模式 */
	private String serverModel;
	/** 常用地点pop对象 */
	PopupWindow locationPopup;
	/** 常用地点pop对应的主布局 */
	RelativeLayout locationPopupLayout;
	/** 常用地点加载中布局 */
	LinearLayout loadingLayout;
	/** 用车日期选择器 */
	private LinearLayout selectDateLayout;
	/** 获取当前位置 */
	LinearLayout locationIconLayout;
	/** 用车时长选择器 */
	private LinearLayout timeUnitLayout;
	/** 用车时间 */
	TextView dateText;
	/** 用车时长单位 */
	TextView unitText;
	/** 定位小菊花 */
	ProgressBar locationProgress;
	/** 上车地点 */
	EditText upLocationEdit;
	/** 下车地点 */
	AutoCompleteTextView downLocationEdit;
	/**
	 * Suggestion adapter for the drop-off field, built from the comma-separated history string in
	 * search_history.xml; it offers at most the 10 newest entries.
	 */
	private ArrayAdapter<String> historyAdapter;
	/** 选择车型布局 */
	private RelativeLayout selectCarTypeLayout;
	/** 选择司机布局 */
	private RelativeLayout selectDriverLayout;
	/** 用车事由 */
	EditText reasonEdit;
	/** 用车天数 */
	EditText dayEdit;
	/** 常用地点 */
	private Button commonLocationButton;
	/** 选择车型 */
	NoScrollGridView carTypeGrid;
	/** 选择司机 */
	NoScrollGridView driverGrid;
	/** 人员数量 */
	EditText personEdit;
	/** 人员电话 */
	EditText phoneEdit;
	/** 任务类别Spinner */
	Spinner taskTypeSpinner;
	/** 用车范围Spinner */
	Spinner useRangeSpinner;
	/** 提交申请 */
	private Button submitButton;
	/** 备注 */
	EditText remarkEdit;
	/** 顶部返回按钮 */
	private ImageView backButton;
	/** 顶部标题 */
	private TextView titleText;
	/** 所有部门下拉组件 */
	Spinner deptSpinner;
	/** 所有人员下拉组件 */
	Spinner nameSpinner;
	/** 部门组件加载中进度条 */
	ProgressBar deptProgress;
	/** 人员姓名组件加载中进度条 */
	ProgressBar nameProgress;
	/** 用车类别ArrayAdapter */
	ArrayAdapter taskTypeAdapter = null;
	/** 用车范围ArrayAdapter */
	ArrayAdapter carTypeSpinnerAdapter = null;
	/** 所有用车类别 */
	String[] taskTypes;
	/** 所有用车范围 */
	String[] carTypeNames;
	/** 所有用车范围对应的code值 */
	String[] carTypeCodes;
	/** 部门Adapter */
	DeptListAdapter deptAdapter;
	/** 人员Adapter */
	DeptListAdapter nameAdapter;
	/** 下拉菜单里面的部门对象 */
	DeptModel dept;
	/** 下拉菜单里面的人员对象 */
	DeptModel nameModel;
	String deptStr;
	String deptId;
	String tempStr;
	/**
	 * Set to the same value as userId when the Intent carries extras.
	 */
	String loginUserId;
	/** 常用地点列表 */
	ListView locationListView;
	/** 默认分钟 */
	int defaultMinute = AppConstants.minuteValues.length / 2;
	/** Intent带来的参数Bundle */
	private Bundle intentExtras;
	/** 获得日期时间的日历 */
	private Calendar calendar;
	/** 网络状态标记 */
	private boolean networkAvailable;
	String selectedDate;
	/** 纬度 */
	String latitude;
	/** 经度 */
	String longitude;
	String dateCache;
	String timeCache;
	String locationCache;
	/** 当前选中任务类别 */
	String taskType;
	/** 当前选中用车范围 */
	String carTypeLabel;
	/** 当前选中用车范围选项名字对应的code值 */
	String carTypeCode;
	/** 选出来的司机组成的字符串 */
	String driverStr;
	/** 选出来的司机的id字符串 */
	String driverIds;
	/** 选择的车型组成的字符串 */
	String carTypeStr;
	/** 选出的车型id字符串 */
	String carTypeIds;
	/** 选中的司机id列表 */
	List selectedDriverIds;
	/** 登录用户手机号 */
	String phone;
	/** 用车时长 */
	private String useDuration;
	/** 人数 */
	private String personCount;
	/** 用车时间 */
	private String startTime;
	/** 上车地点 */
	private String upLocation;
	/** 下车地点 */
	private String downLocation;
	/** 用车事由 */
	private String reason;
	/** 申请人姓名 */
	String realName;
	/** 用车时长尾缀 */
	private String useUnit;
	/** 用户选择的备注 */
	private String remark;
	/** 是否有转车的标记 */
	private String flagZc;
	TextView headerText;
	String extraTag;
	/** 选中的车型List */
	List selectedCars;
	/** 常用地点列表 */
	List locationList = new ArrayList();
	/** 用车时长单位弹窗 */
	PopupWindow timeUnitPopup;
	/** 保存的用户信息 */
	SharedPreferences rempswPrefs;
	/** 车型列表 */
	private List carTypeModels;
	/** 用车事由按钮Layout */
	private LinearLayout reasonLayout;
	/** 用车事由短语数组 */
	private String[] reasons;
	/** 悬浮窗布局 */
	private LinearLayout floatMenuView;
	/** 浮空悬浮窗按钮 */
	private ImageButton floatMenuButton;
	/** 悬浮窗LayoutParam */
	private WindowManager.LayoutParams floatMenuParams = null;
	/** 窗口管理器 */
	private WindowManager windowManager;
	/** 保存上次搜索历史 */
	private SharedPreferences searchHistoryPrefs;
	/** 保存上次申请的申请人基本信息 */
	private SharedPreferences applyCarPrefs;
	List driverList = new ArrayList();
	/** 用车时长view */
	private View timeUnitView;
	/** 天 */
	private LinearLayout dayOption;
	/** 半天 */
	private LinearLayout halfDayOption;
	/** 小时 */
	private LinearLayout hourOption;
	/** 选中的司机 */
	List chosenDrivers = new ArrayList();
	List carList = new ArrayList();
	/** 常用地点弹窗View */
	private View locationPopupView;
	/** 系统时间格式化对象 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Read in showConfirmDialog for the mCurrentTab value that is passed on to the submit
	 * listener.
	 */
	private SharedPreferences positionPrefs;
	double myLatitude = 0.0;
	double myLongitude = 0.0;
	/** 定位客户端 */
	LocationClient locationClient = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features are fixed once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_update_maanshanqu_applycar);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		// These lists start empty, so openCarTypeSelector can serialize them and submitApply can
		// walk them before any selection has come back.
		carTypeModels = new ArrayList();
		selectedCars = new ArrayList();
		// The reasons array must be loaded before initViews, which builds one reason button per
		// entry.
		reasons = getResources().getStringArray(R.array.user_car_reasons_provence);
		// 先初始化界面对象
		initViews();
		// 读取Intent参数
		readIntentExtras();
		// 获取当前定位坐标
		startLocation();

		// 非编辑模式时载入部门
		if (TextUtils.isEmpty(applySn)) {
			// Only a new application loads departments; in edit mode readIntentExtras has already
			// started loading the stored application.
			loadDepts();
		}
		// 初始化任务类别Spinner
		setupTaskTypeSpinner();
		// 初始化用车范围spinner
		setupUseRangeSpinner();
		// 初始化时间单位popwindow
		initTimeUnitPopup();
		// 初始化常用地点popwindow
		initLocationPopup();
	}

	/**
	 * 初始化界面组件
	 */
	private void initViews() {
		calendar = Calendar.getInstance();
		// Connectivity is sampled once here; loadDepts, loadNamesByDept and loadApplyDetail rely
		// on this flag, while submit and the common-location popup check the network again.
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		selectDateLayout = (LinearLayout) findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
		timeUnitLayout = (LinearLayout) findViewById(R.id.usetimedanwei);
		dateText = (TextView) findViewById(R.id.dateshow);
		unitText = (TextView) findViewById(R.id.danwei);
		locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
		upLocationEdit = (EditText) findViewById(R.id.up_location);
		selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
		selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
		downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
		reasonEdit = (EditText) findViewById(R.id.ed_reason);
		dayEdit = (EditText) findViewById(R.id.txt_day);
		commonLocationButton = (Button) findViewById(R.id.btn_common);
		carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
		submitButton = (Button) findViewById(R.id.submit);
		personEdit = (EditText) findViewById(R.id.et_uusercarnum);
		phoneEdit = (EditText) findViewById(R.id.txt_phone);
		taskTypeSpinner = (Spinner) findViewById(R.id.spin_leibie);
		useRangeSpinner = (Spinner) findViewById(R.id.spin_fanwei);
		remarkEdit = (EditText) findViewById(R.id.ed_beizu);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		titleText = (TextView) findViewById(R.id.vboxcartitle);
		titleText.setText(R.string.updateapply);
		deptSpinner = (Spinner) findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) findViewById(R.id.spin_name);
		deptProgress = (ProgressBar) findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) findViewById(R.id.progressname);
		// rempsw.xml supplies phone, realname and servermodel to readIntentExtras.
		rempswPrefs = getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		searchHistoryPrefs = getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		applyCarPrefs = getSharedPreferences("applycar_infor.xml", Context.MODE_PRIVATE);
		positionPrefs =  getSharedPreferences("currentposition", Context.MODE_PRIVATE);
		selectDateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		selectCarTypeLayout.setOnClickListener(this);
		selectDriverLayout.setOnClickListener(this);
		timeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		// Needs reasonLayout from the line above and the reasons array loaded in onCreate.
		initReasonButtons();
		// A missing history key yields an empty string, which split turns into a single empty
		// entry.
		setupHistoryAdapter(searchHistoryPrefs.getString("history", ""));
	}

	/** 初始化用车事由按钮 */
	private void initReasonButtons() {
		for (int i = 0; i < reasons.length; i++) {
			View buttonLayout = View.inflate(this,
					R.layout.car_easy_applycar_reason_button, null);
			TextView button = (TextView) buttonLayout.findViewById(R.id.tv);
			button.setText(reasons[i]);
			// The tag is the array index as text, so the third phrase gets "2".
			button.setTag(i + "");
			button.setOnClickListener(new ReasonClickListener5(this));
			reasonLayout.addView(buttonLayout);
		}
	}

	/**
	 * 设置上下车地点历史记录Adapter
	 *
	 * @param history
	 */
	private void setupHistoryAdapter(String history) {
		// split drops trailing empty strings, so a stored "A,B," yields the two entries A and B.
		String[] historyArrays = history.split(",");
		historyAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, historyArrays);
		// Only the last 10 entries are shown. New entries are appended at the end, so these are
		// the newest. For example, with 12 stored entries, entries 1 and 2 are not shown.
		if (historyArrays.length > 10) {
			String[] newArrays = new String[10];
			System.arraycopy(historyArrays, historyArrays.length - 10, newArrays, 0, 10);
			historyAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, newArrays);
		}
		downLocationEdit.setAdapter(historyAdapter);
	}

	/**
	 * 任务类别Spinner定义
	 */
	private void setupTaskTypeSpinner() {
		taskTypeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, taskTypes);
		taskTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);
		// Preselects the last task type and copies it into taskType so a value exists before the
		// user touches the spinner; submitApply rejects it only while it equals the
		// selectusertasklevel string.
		taskTypeSpinner.setSelection(taskTypes.length - 1, true);
		if (taskTypes.length != 0) {
			taskType = taskTypes[taskTypes.length - 1];
		}
		taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener4(this));
	}

	/**
	 * 用车范围Spinner定义
	 */
	private void setupUseRangeSpinner() {
		carTypeSpinnerAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, carTypeNames);
		carTypeSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		useRangeSpinner.setAdapter(carTypeSpinnerAdapter);
		// Preselects index 0 and copies its label and code; carTypeNames and carTypeCodes are read
		// as parallel arrays, so entry i of one pairs with entry i of the other.
		useRangeSpinner.setSelection(0, true);
		if (carTypeNames.length != 0) {
			carTypeLabel = carTypeNames[0];
			carTypeCode = carTypeCodes[0];
		}
		useRangeSpinner.setOnItemSelectedListener(new UseRangeSelectListener2(this));
	}

	/**
	 * 载入部门数据
	 */
	final void loadDepts() {
		if (networkAvailable) {
			// Uses the flag captured in initViews; the task gets deptUrl as its only argument.
			new DeptLoadTask4(this).execute(AppConstants.deptUrl);
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载对应部门的所有员工
	 *
	 * @param deptCode
	 */
	private void loadNamesByDept(String deptCode) {
		if (networkAvailable) {
			// deptCode comes first and the URL second in the execute arguments.
			new NameLoadTask2(this).execute(deptCode, AppConstants.deptUserUrl);
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存历史记录
	 */
	final void saveSearchHistory() {
		// Appends the drop-off text only if it is not already stored as a whole entry, so an entry is never
		// saved twice. Empty text is not saved.
		String text = downLocationEdit.getText().toString().trim();
		SharedPreferences searchPrefs = getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		String history = searchPrefs.getString("history", "");
		// The builder starts from the old history, so the new text goes at the end, matching the
		// newest-last order setupHistoryAdapter relies on.
		StringBuilder builder = new StringBuilder(history);
		if (!TextUtils.isEmpty(text)) {
			builder.append(text + ",");
			// With history "A,B," and text "B", the test finds ",B," inside ",A,B," and writes
			// nothing; with text "C" the stored value becomes "A,B,C,". The leading comma lets the
			// first entry match as well.
			if (!("," + history).contains("," + text + ",")) {
				SharedPreferences.Editor edit = searchPrefs.edit();
				edit.putString("history", builder.toString());
				edit.commit();
			}
		}
	}

	/** 读Intent带来的参数 */
	private void readIntentExtras() {
		// Empty strings are used when rempsw.xml lacks phone or realname; the phone only appears
		// as a hint, so the phone field itself stays empty.
		phone = rempswPrefs.getString("phone", "");
		realName = rempswPrefs.getString("realname", "");
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone)
				+ "(" + phone + ")");
		// The three arrays are loaded before the extras check because setupTaskTypeSpinner and
		// setupUseRangeSpinner index into them even when the Intent has no extras.
		taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
		carTypeNames = getResources().getStringArray(R.array.usecar_list);
		carTypeCodes = getResources().getStringArray(R.array.usecar_list_int);
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			applySn = intentExtras.getString("sn");
			organId = intentExtras.getString("organid");
			userId = intentExtras.getString("userid");
			loginUserId = userId;
			serverModel = intentExtras.getString("servermodel");
			System.out.println("userid: " + userId);
			System.out.println("servermodel: " + serverModel);
			Log.v("---ly---", applySn + "");
			// 如果用车申请id非空则载入原有信息
			if (!TextUtils.isEmpty(applySn)) {
				// A non-empty id puts the screen into edit mode and starts fetching the stored
				// application.
				loadApplyDetail(applySn);
			}
			if (TextUtils.isEmpty(serverModel)) {
				// Falls back to the server model stored in rempsw.xml when the caller passed none.
				serverModel = rempswPrefs.getString("servermodel", "");
			}
			extraTag = "";
		}
	}

	/** 初始化选择用车时长的popup */
	@SuppressLint("InflateParams")
	private void initTimeUnitPopup() {
		timeUnitView = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_usetime_danwei, null);
		timeUnitPopup = new PopupWindow(timeUnitView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set together with outside-touchable, so touches outside the
		// popup can dismiss it.
		timeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
		timeUnitPopup.setOutsideTouchable(true);
		timeUnitPopup.setFocusable(true);
		hourOption = (LinearLayout) timeUnitView.findViewById(R.id.xiaoshi);
		dayOption = (LinearLayout) timeUnitView.findViewById(R.id.day);
		halfDayOption = (LinearLayout) timeUnitView.findViewById(R.id.banday);
		// Each duration unit option has its own listener object holding this activity.
		hourOption.setOnClickListener(new HourOptionListener(this));
		dayOption.setOnClickListener(new DayOptionListener(this));
		halfDayOption.setOnClickListener(new HalfDayOptionListener(this));
	}

	/**
	 * 初始化地址点集合窗口
	 */
	@SuppressLint("InflateParams")
	private void initLocationPopup() {
		locationPopupView = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_commonlocation, null);
		// Full width and content height; showCommonLocations shows it from the bottom of the main
		// layout.
		locationPopup = new PopupWindow(locationPopupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// ARGB colour with alpha 0x7F, a semi-transparent black behind the list.
		ColorDrawable cd = new ColorDrawable(0x7F000000);
		locationPopup.setBackgroundDrawable(cd);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);
		locationPopup.setAnimationStyle(R.style.AnimBottom);
		locationPopupLayout = (RelativeLayout) locationPopupView
				.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
		locationListView = (ListView) locationPopupView.findViewById(R.id.uplocationlistView);
		locationPopupLayout.setOnClickListener(this);
		locationPopupLayout.setOnClickListener(new PopupDismissListener(this));
		locationListView.setOnItemClickListener(new LocationItemListener(this));
	}

	/**
	 * 根据申请ID获取申请单信息
	 *
	 * @param applyId
	 */
	private void loadApplyDetail(String applyId) {
		if (networkAvailable) {
			// applyId comes first and the URL second in the execute arguments.
			new ApplyDetailTask(this).execute(applyId, AppConstants.applyDetailUrl);
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	private BDLocationListener mLocationListener = new ApplyLocationListener(this);

	/**
	 * 开始定位
	 */
	private void startLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks the Baidu client for latitude and longitude in its own coordinate system.
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		// A 5000 ms scan span makes the client report a position periodically until stopLocation
		// runs; requestLocation asks for a fix at once.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(mLocationListener);
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Acts only on a started client; it unregisters the listener before stopping and clears
		// the references, so a second call does nothing.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(mLocationListener);
			mLocationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	protected void onDestroy() {
		// 停止定位
		stopLocation();
		super.onDestroy();
		// The overlay lives in the WindowManager and not in the activity layout, so it must be
		// removed explicitly; onPause normally has removed it already, leaving floatMenuView null.
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing here and adding again in onResume keeps at most one overlay view attached
		// across each resume and pause pair.
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 显示悬浮窗
		showFloatMenu();
		StatService.onResume(this);
	}

	/**
	 * 字符串转车型对象
	 *
	 * @return
	 */
	private List parseCarTypes(String carTypeStr) {
		// Parses the format carTypesToString writes: entries split on commas, fields on a literal
		// pipe (escaped because split takes a regex). "5|A1|Bus|2|3" becomes one model with id 5,
		// code A1, name Bus, category 2, num 3, count 1 and checked true.
		List carList = new ArrayList();
		if (!TextUtils.isEmpty(carTypeStr)) {
			String[] carArrayStr = carTypeStr.split(",");
			for (int i = 0; i < carArrayStr.length; i++) {
				String[] singleCarArray = carArrayStr[i].split("\\|");
				// Entries without exactly five fields are skipped; a non-numeric fifth field makes
				// Integer.valueOf throw NumberFormatException.
				if (singleCarArray != null && singleCarArray.length == 5) {
					CarTypeModel model = new CarTypeModel();
					model.setId(singleCarArray[0]);
					model.setCode(singleCarArray[1]);
					model.setName(singleCarArray[2]);
					model.setCategory(singleCarArray[3]);
					model.setNum(Integer.valueOf(singleCarArray[4]));
					model.setCount(1);
					model.setChecked(true);
					carList.add(model);
				}
			}
		}
		return carList;
	}

	/**
	 * 字符串转DriverModel
	 *
	 * @param driverStr
	 * @return
	 */
	private List parseDrivers(String driverStr) {
		// Counterpart of driversToString: each comma-separated entry holds id, name and info
		// separated by pipes, so "8|name|info" becomes one model; entries with another field count
		// are dropped.
		List drivers = new ArrayList();
		if (!TextUtils.isEmpty(driverStr)) {
			String[] driverArrayStr = driverStr.split(",");
			for (int i = 0; i < driverArrayStr.length; i++) {
				String[] singleDriverArray = driverArrayStr[i].split("\\|");
				if (singleDriverArray != null && singleDriverArray.length == 3) {
					DriverModel model = new DriverModel();
					model.setId(singleDriverArray[0]);
					model.setName(singleDriverArray[1]);
					model.setInfo(singleDriverArray[2]);
					drivers.add(model);
				}
			}
		}
		return drivers;
	}

	/**
	 * 已选中司机转成分隔字符串
	 *
	 * @param drivers
	 * @return
	 */
	private String driversToString(List drivers) {
		// Writes id|name|info for each driver, joined by commas with no trailing comma; two
		// drivers give "1|a|x,2|b|y", and a null or empty list gives "".
		String driverStr = "";
		if (drivers == null || drivers.size() == 0) {
			return driverStr;
		}
		for (int i = 0; i < drivers.size(); i++) {
			if (i == drivers.size() - 1) {
				driverStr += ((DriverModel) drivers.get(i)).getId() + "|";
				driverStr += ((DriverModel) drivers.get(i)).getName() + "|";
				driverStr += ((DriverModel) drivers.get(i)).getInfo();
			} else {
				driverStr += ((DriverModel) drivers.get(i)).getId() + "|";
				driverStr += ((DriverModel) drivers.get(i)).getName() + "|";
				driverStr += ((DriverModel) drivers.get(i)).getInfo() + ",";
			}
		}
		return driverStr;
	}

	/**
	 * 从司机字符串中取出司机id列表
	 *
	 * @param driverinfor
	 * @return
	 */
	final List parseDriverIds(String driverinfor) {
		// Keeps only the first field of each entry; split always returns at least one element, so
		// index 0 exists even for an entry with no pipe. "1|a|x,2|b|y" gives the list [1, 2].
		List driversIdList = new ArrayList();
		if (!TextUtils.isEmpty(driverinfor)) {
			String[] driverArrayStr = driverinfor.split(",");
			for (int i = 0; i < driverArrayStr.length; i++) {
				String[] singleDriverArray = driverArrayStr[i].split("\\|");
				if (singleDriverArray != null) {
					driversIdList.add(singleDriverArray[0]);
				}
			}
		}
		return driversIdList;
	}

	/**
	 * 车型对象转五个信息组成的String
	 *
	 * @param carTypes
	 * @return
	 */
	private String carTypesToString(List carTypes) {
		// Same five-field layout parseCarTypes expects; count and checked are not written, so
		// parsing sets them back to 1 and true.
		String carTypeStr = "";
		if (carTypes == null || carTypes.size() == 0) {
			return carTypeStr;
		}
		for (int i = 0; i < carTypes.size(); i++) {
			if (i == carTypes.size() - 1) {
				carTypeStr += (((CarTypeModel) carTypes.get(i)).getId() + "|");
				carTypeStr += (((CarTypeModel) carTypes.get(i)).getCode() + "|");
				carTypeStr += (((CarTypeModel) carTypes.get(i)).getName() + "|");
				carTypeStr += (((CarTypeModel) carTypes.get(i)).getCategory() + "|");
				carTypeStr += ((CarTypeModel) carTypes.get(i)).getNum();
			} else {
				carTypeStr += (((CarTypeModel) carTypes.get(i)).getId() + "|");
				carTypeStr += (((CarTypeModel) carTypes.get(i)).getCode() + "|");
				carTypeStr += (((CarTypeModel) carTypes.get(i)).getName() + "|");
				carTypeStr += (((CarTypeModel) carTypes.get(i)).getCategory() + "|");
				carTypeStr += ((CarTypeModel) carTypes.get(i)).getNum() + ",";
			}
		}
		return carTypeStr;
	}

	/**
	 * 日期和时间选择器弹窗
	 */
	private void showDateTimePicker() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View alertView = View
				.inflate(this, R.layout.car_easy_date_time_picker, null);
		DatePicker datePicker = (DatePicker) alertView
				.findViewById(R.id.datePicker);
		TimePicker timePicker = (TimePicker) alertView
				.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(alertView);
		// Resets the shared calendar to now, so the picker opens on the current date and hour each
		// time.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// The minute starts at defaultMinute, half the length of AppConstants.minuteValues by
		// integer division, not at the current minute.
		timePicker.setCurrentMinute(defaultMinute);
		DateUtil.initTimePicker(timePicker);
		// The confirm listener receives both pickers so it can read the chosen values; cancel has
		// its own listener.
		builder.setPositiveButton(R.string.submit,
				new DateTimeConfirmListener2(this, datePicker, timePicker))
				.setNegativeButton(R.string.cancel,
						new DateTimeCancelListener3(this)
				);
		builder.create().show();
	}

	/**
	 * 用当前年月日时和用户选择的时间对比，如果早于当前时间提示错误
	 *
	 * @param selectedDate
	 * @return
	 */
	private boolean isTimeValid(Date selectedDate) {
		// Formatting now with dateFormat and parsing it back drops seconds and milliseconds, so
		// the comparison works to the minute: at 10:30:45 a choice of 10:30 is not before the
		// cut-down 10:30:00 and passes, while 10:29 fails and shows the alertmsg toast.
		Date startd = null;
		boolean isvalid = false;
		Date date = Calendar.getInstance().getTime();
		String nowtime = dateFormat.format(date);
		try {
			startd = dateFormat.parse(nowtime);
			System.out.println("nowtime=" + nowtime);
			System.out.println("seltime=" + selectedDate);
			if (startd.after(selectedDate)) {
				Toast.makeText(ApplyCarToMaanshanQuActivity.this, R.string.alertmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				isvalid = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
			// A parse failure counts as valid, so it never blocks the user.
			isvalid = true;
		}
		return isvalid;
	}

	/**
	 * 根据坐标查询当前位置
	 */
	private void requestLocation() {

		// Coordinates are kept as strings; the lookup task runs only when both are non-empty,
		// otherwise a locationnowing toast is shown.
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
			System.out.println("myLatitude: " + latitude + " myLongitude: "
					+ longitude);
			new LocationQueryTask(this)
					.execute(latitude, longitude);
		} else {
			Toast.makeText(this, R.string.locationnowing,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开车型选择器
	 */
	final void openCarTypeSelector() {
		// Sends the current selection and the full car type list to the selector; its result
		// returns under request code 0.
		Intent intent = new Intent(this, MySelectCarSelfActivity.class);
		intent.putExtra("carSelect", 0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) selectedCars);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
		bundle.putString("userid", userId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * 打开司机选择器
	 */
	final void openDriverSelector() {
		// 获取选中车型
		carTypeIds = carTypeIds(selectedCars);
		// carTypeIds is rebuilt from selectedCars, and an empty result means no car type is
		// chosen, so drivers can only be picked after at least one car type.
		if (carTypeIds.equals("")) {
			Toast.makeText(ApplyCarToMaanshanQuActivity.this,
					R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, MySelectDriverActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			// The driver selector's result returns under request code 1.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by request code alone; any non-null data is applied whatever the
		// result code.
		if (requestCode == 1 && data != null) {
			chosenDrivers.clear();
			// The driver list is replaced by the returned parcelable list and re-encoded as
			// driverStr, the form saveApplyState stores.
			chosenDrivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter adapter = new DriverListAdapter(this,
					chosenDrivers);
			driverStr = driversToString(chosenDrivers);
			System.out.println("driverstrsv=" + driverStr);
			driverGrid.setAdapter(adapter);
		} else if (requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Both lists are replaced by what the selector returned, and carTypeStr is
				// re-encoded for saveApplyState.
				selectedCars = (List) bundle.getSerializable("selectModels");
				carTypeModels = (List) bundle.getSerializable("carTypeModels");
				CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCars, true);
				carTypeGrid.setAdapter(adapter);
				carTypeStr = carTypesToString(selectedCars);
			}
		}
	}

	/**
	 * 车型列表中是否有转车标记为1的车型
	 *
	 * @param carList
	 * @return
	 */
	private boolean hasTransferCar(List carList) {
		if (carList == null || carList.size() == 0) {
			return false;
		}
		// Stops at the first model whose flagZc equals "1"; a null flag counts as unset because
		// equals is called on the literal.
		for (Iterator iterator = carList.iterator(); iterator.hasNext(); ) {
			CarTypeModel model = (CarTypeModel) iterator.next();
			if ("1".equals(model.getFlagZc())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 司机List转String，用|分隔
	 *
	 * @return
	 */
	private String driverIds(List drivers) {
		// Unlike driversToString this keeps only ids, joined by pipes: ids 3, 5 and 9 give
		// "3|5|9", one driver gives just its id, and none gives "".
		String driverStr = "";
		if (drivers == null || drivers.size() == 0) {
			return driverStr;
		}
		for (int i = 0; i < drivers.size(); i++) {
			if (i == drivers.size() - 1) {
				driverStr += ((DriverModel) drivers.get(i)).getId();
			} else {
				driverStr += ((DriverModel) drivers.get(i)).getId() + "|";
			}
		}
		return driverStr;
	}

	/**
	 * 车型List转String，用|分隔
	 *
	 * @return
	 */
	private String carTypeIds(List carType) {
		// Same scheme for car types: ids joined by pipes with none trailing, "" for a null or
		// empty list; openDriverSelector and submitApply treat "" as no selection.
		String carTypeStr = "";
		if (carType == null || carType.size() == 0) {
			return carTypeStr;
		}
		for (int i = 0; i < carType.size(); i++) {
			if (i == carType.size() - 1) {
				carTypeStr += ((CarTypeModel) carType.get(i)).getId();
			} else {
				carTypeStr += ((CarTypeModel) carType.get(i)).getId() + "|";
			}
		}
		return carTypeStr;
	}

	/**
	 * 显示确认提交对话框
	 *
	 * @param useDuration
	 * @param phone
	 * @param renshu
	 * @param startTime
	 * @param upLocation
	 * @param downLocation
	 * @param reason
	 * @param name
	 * @param memo
	 */
	private void showConfirmDialog(String useDuration, final String phone,
								   final String renshu, final String startTime, final String upLocation,
								   final String downLocation, final String reason, final String name,
								   final String memo) {
		// Read from positionPrefs here and passed unchanged to the submit listener; it is empty
		// when never stored.
		final String currentTab = positionPrefs.getString("mCurrentTab", "");
		View layout = View.inflate(this, R.layout.car_easy_submit_dialog_to_maanshanqu,
				null);
		// The returned dialog is handed to both button listeners.
		final Dialog submitDialog = DialogUtil.showDialog(this, layout, "确认提交用车申请");
		TextView startDatedialog = (TextView) layout
				.findViewById(R.id.startDatedialog);
		TextView rennumdialog = (TextView) layout
				.findViewById(R.id.usernumperson);
		TextView phonedialog = (TextView) layout
				.findViewById(R.id.userpersonphone);
		TextView updialog = (TextView) layout.findViewById(R.id.userpersonup);
		TextView downdialog = (TextView) layout
				.findViewById(R.id.userpersondown);
		TextView reasondialog = (TextView) layout
				.findViewById(R.id.userpersonreason);
		TextView cardialog = (TextView) layout.findViewById(R.id.userpersoncar);
		TextView driverdialog = (TextView) layout
				.findViewById(R.id.userpersondriiver);
		TextView usedays = (TextView) layout.findViewById(R.id.usedays);
		TextView userperson = (TextView) layout.findViewById(R.id.userperson);
		TextView tasktype = (TextView) layout.findViewById(R.id.taskleibie);
		TextView scorpe = (TextView) layout.findViewById(R.id.scorpe);
		TextView beizu = (TextView) layout.findViewById(R.id.dialog_beizu);
		final Button cancelBut = (Button) layout
				.findViewById(R.id.dialogCancel);
		final Button sureBut = (Button) layout.findViewById(R.id.dialogSubmit);
		startDatedialog.setText(startTime);
		rennumdialog.setText(renshu);
		// Uses the phone field, which submitApply set from phoneEdit just before this call, so it
		// shows the same value as the phone parameter.
		phonedialog.setText(this.phone);
		updialog.setText(upLocation);
		downdialog.setText(downLocation);
		reasondialog.setText(reason);
		userperson.setText(name);
		usedays.setText(useDuration);
		// taskType and carTypeLabel come from the activity's fields, not from the method
		// parameters.
		tasktype.setText(taskType);
		scorpe.setText(carTypeLabel);
		beizu.setText(memo);
		// Car names are joined with commas and no trailing comma; a null or empty selection leaves
		// this line blank, and the drivers below follow the same rule.
		String carstr = "";
		if (selectedCars != null) {
			for (int i = 0; i < selectedCars.size(); i++) {
				if (i == selectedCars.size() - 1) {
					carstr += (((CarTypeModel) selectedCars.get(i)).getName());

				} else {
					carstr += (((CarTypeModel) selectedCars.get(i)).getName() + ",");
				}
			}
		}
		cardialog.setText(carstr);

		String driverstr = "";
		if (chosenDrivers != null) {
			for (int i = 0; i < chosenDrivers.size(); i++) {
				if (i == chosenDrivers.size() - 1) {
					driverstr += (((DriverModel) chosenDrivers.get(i)).getName());

				} else {
					driverstr += (((DriverModel) chosenDrivers.get(i)).getName() + ",");
				}
			}
		}
		driverdialog.setText(driverstr);

		cancelBut.setOnClickListener(new ConfirmCancelListener(
				this, submitDialog));

		// All shown values plus currentTab go to the submit listener together with the dialog.
		sureBut.setOnClickListener(new ConfirmSubmitListener(
				this, startTime, submitDialog, useDuration, renshu,
				upLocation, downLocation, reason, phone, name, memo, currentTab));
	}

	/**
	 * 点击提交按钮时所作的验证，验证完成后显示确认对话框
	 */
	private void submitApply() {
		// Every input is a trimmed copy of the widget text, stored in the fields the confirm
		// dialog and later steps use.
		personCount = personEdit.getText().toString().trim();
		startTime = dateText.getText().toString().trim();
		upLocation = upLocationEdit.getText().toString().trim();
		downLocation = downLocationEdit.getText().toString().trim();
		reason = reasonEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		useUnit = unitText.getText().toString().trim();
		String usedays = dayEdit.getText().toString().trim();
		remark = remarkEdit.getText().toString().trim();
		// 用车时长
		useDuration = usedays + useUnit;
		// 司机字符串
		driverIds = driverIds(chosenDrivers);
		// 车型字符串
		carTypeIds = carTypeIds(selectedCars);
		// Checks run in a fixed order and stop at the first failure with a toast: applicant, start
		// time, duration, pick-up place, reason, task type, car type. The applicant fails when
		// realName is empty or still equals the pleaseselect string.
		if (TextUtils.isEmpty(realName)
				|| getResources().getString(R.string.pleaseselect).equals(
				realName)) {
			Toast.makeText(this, R.string.selectusercar, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(this, R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(usedays)) {
			Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upLocation)) {
			Toast.makeText(this, R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reason)) {
			Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.selectusertasklevel)
				.equals(taskType)) {
			Toast.makeText(this, R.string.selectusertasklevel,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeIds)) {
			Toast.makeText(this, R.string.pleaseselectcartype,
					Toast.LENGTH_SHORT).show();
		} else {
			// The network is checked again here, at submit time.
			if (NetworkUtils.isNetworkAvailable(ApplyCarToMaanshanQuActivity.this)) {
				boolean hasTransferCar = hasTransferCar(selectedCars);
				if (hasTransferCar) {
					// flagZc records whether any chosen car type is flagged "1"; saveApplyState
					// stores it.
					flagZc = "1";
				} else {
					flagZc = "0";
				}
				// A car type flagged for transfer requires at least one chosen driver before the
				// dialog opens.
				if (hasTransferCar && TextUtils.isEmpty(driverIds)) {
					Toast.makeText(ApplyCarToMaanshanQuActivity.this,
							R.string.selectzhuanchedriver, Toast.LENGTH_SHORT)
							.show();
				} else {
					showConfirmDialog(useDuration, phone, personCount,
							startTime, upLocation, downLocation, reason,
							realName, remark);
				}
			} else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取部门名字在list里面的索引
	 *
	 * @param list
	 * @param name
	 * @return
	 */
	@SuppressWarnings({"rawtypes"})
	final int indexOfDept(List list, String name) {
		// Returns the first position whose name matches; an empty name or no match gives 0, so the
		// first entry becomes the default. The list is only read when the name is non-empty.
		int index = 0;
		if (!TextUtils.isEmpty(name)) {
			for (int i = 0; i < list.size(); i++) {
				if (name.equals(((DeptModel) list.get(i)).getName())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * 常用地点集合
	 */
	private void showCommonLocations() {
		// Works as a toggle. The popup opens before the network check, so offline it still opens
		// and the toast appears over it.
		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			locationPopup.showAtLocation(
					findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(ApplyCarToMaanshanQuActivity.this)) {
				// locationList acts as a cache: the task runs only while it is null or empty, and
				// later openings rebuild the adapter from the stored list.
				if (locationList == null || locationList.size() == 0) {
					new CommonLocationTask2(this).execute(AppConstants.commonLocationUrl);
				} else {
					LocationListAdapter locationAdapter = new LocationListAdapter(
							this, locationList);
					locationListView.setAdapter(locationAdapter);
				}
			} else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the views registered in initViews reach this switch; any other id falls through
		// with no action.
		switch (v.getId()) {
			case R.id.btn_title_back:
				finish();
				break;
			case R.id.selectdate:
				showDateTimePicker();
				break;
			case R.id.usetimedanwei:
				// The same row opens and closes the unit popup, which is anchored below the row.
				if (timeUnitPopup.isShowing()) {
					timeUnitPopup.dismiss();
				} else {
					timeUnitPopup.showAsDropDown(v);
				}
				break;
			case R.id.dingweilocationicon:
				requestLocation();
				break;
			case R.id.btn_common:
				showCommonLocations();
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
	 * 显示悬浮窗
	 */
	@SuppressLint("InflateParams")
	private void showFloatMenu() {
		floatMenuParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplication().getSystemService(
				getApplication().WINDOW_SERVICE);
		// TYPE_PHONE puts the view in a system overlay window, and FLAG_NOT_FOCUSABLE keeps key
		// input going to the activity beneath it.
		floatMenuParams.type = LayoutParams.TYPE_PHONE;
		floatMenuParams.format = PixelFormat.RGBA_8888;
		floatMenuParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		floatMenuParams.gravity = Gravity.RIGHT | Gravity.TOP;
		floatMenuParams.width = LayoutParams.WRAP_CONTENT;
		floatMenuParams.height = LayoutParams.WRAP_CONTENT;
		floatMenuView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.alert_window_menu, null);
		try {
			// addView can throw BadTokenException or SecurityException, for example without
			// overlay permission; floatMenuView is reset to null so onPause and onDestroy skip
			// removeView.
			windowManager.addView(floatMenuView, floatMenuParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatMenuView = null;
			return;
		}
		floatMenuButton = (ImageButton) floatMenuView
				.findViewById(R.id.alert_window_imagebtn);
		// Measuring with UNSPECIFIED specs gives the view its natural size.
		floatMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		floatMenuButton.setOnClickListener(new FloatButtonListener2(this));
		floatMenuView.setOnClickListener(new FloatMenuListener(this));
	}

	/**
	 * 保存本次申请信息到本地
	 */
	final void saveApplyState() {
		// Writes the raw widget text plus the encoded driver and car type strings; flag marks that
		// a snapshot exists and userid ties it to the applicant for restoreApplyState. commit
		// writes synchronously.
		SharedPreferences.Editor editor = applyCarPrefs.edit();
		editor.putBoolean("flag", true);
		editor.putString("userid", userId);
		editor.putString("userphone", phoneEdit.getText().toString());
		editor.putString("renshu", personEdit.getText().toString());
		editor.putString("day", dayEdit.getText().toString());
		editor.putString("upplace", upLocationEdit.getText().toString());
		editor.putString("downplace", downLocationEdit.getText().toString());
		editor.putString("reason", reasonEdit.getText().toString());
		editor.putString("flag_zc", flagZc);
		editor.putString("driverstrsv", driverStr);
		editor.putString("cartypestrsv", carTypeStr);
		editor.putString("servermodel", serverModel);
		editor.commit();
	}

	/**
	 * 恢复前一次申请内容
	 */
	final void restoreApplyState() {
		String tempUser = applyCarPrefs.getString("userid", "");
		// Restores only when a snapshot exists and was saved for the same userId; otherwise the
		// applyfirst toast is shown.
		if (applyCarPrefs.getBoolean("flag", false) && tempUser.equals(userId)) {
			String userphone = applyCarPrefs.getString("userphone", "");
			String userpresnum = applyCarPrefs.getString("renshu", "");
			String usetimeday = applyCarPrefs.getString("day", "");
			String userupplace = applyCarPrefs.getString("upplace", "");
			String userwaiplace = applyCarPrefs.getString("downplace", "");
			String userreason = applyCarPrefs.getString("reason", "");
			String servermodel = applyCarPrefs.getString("servermodel", "");
			driverStr = applyCarPrefs.getString("driverstrsv", "");
			carTypeStr = applyCarPrefs.getString("cartypestrsv", "");
			flagZc = applyCarPrefs.getString("flag_zc", "");
			// The start time is not restored; it is set to the current date through
			// DateUtil.formatDate.
			String date = DateUtil.formatDate(new Date());
			dateText.setText(date);
			phoneEdit.setText(userphone);
			personEdit.setText(userpresnum);
			dayEdit.setText(usetimeday);
			upLocationEdit.setText(userupplace);
			downLocationEdit.setText(userwaiplace);
			reasonEdit.setText(userreason);
			// Drivers are rebuilt from driverStr, both as models for the grid and as the id list
			// openDriverSelector passes on.
			chosenDrivers = parseDrivers(driverStr);
			System.out.println("driverinfor=" + driverStr);
			selectedDriverIds = parseDriverIds(driverStr);
			// 重新显示司机
			DriverListAdapter driverAdapter = new DriverListAdapter(this, chosenDrivers);
			driverGrid.setAdapter(driverAdapter);
			driverGrid.setOnItemClickListener(new DriverItemListener(this));
			// Car types are restored only when the saved server model equals the current one;
			// otherwise selectedCars and its grid stay as they were.
			if (servermodel.equals(serverModel)) {
				selectedCars = parseCarTypes(carTypeStr);
				// The stored flagZc goes back only onto the first car type, which is enough for
				// hasTransferCar to return true when it is "1".
				if (selectedCars != null && selectedCars.size() != 0) {
					((CarTypeModel) selectedCars.get(0)).setFlagZc(flagZc);
				}
				CarTypeAdapter carAdapter = new CarTypeAdapter(this, selectedCars, true);
				carTypeGrid.setAdapter(carAdapter);
				carTypeGrid.setOnItemClickListener(new CarTypeItemListener(this));
			}
		} else {
			Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}
}
