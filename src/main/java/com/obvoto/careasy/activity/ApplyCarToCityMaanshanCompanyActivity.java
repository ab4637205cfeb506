/*
 * Collects a vehicle-use application on one form and, after validation and a confirmation dialog,
 * hands every entered value to a confirm listener. onCreate runs its steps in a fixed order:
 * intent extras with remembered-preference fallbacks come first because the title and the car-type
 * arrays depend on them, then views, user info, location, spinners, popups and background loads.
 * Car-type and driver picks return from two selection screens through onActivityResult and are
 * kept both as model lists and as pipe-and-comma joined strings. saveForm and restoreForm persist
 * the form in a preferences file in those same joined formats.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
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
import com.obvoto.careasy.adapter.DeptListAdapter;
import com.obvoto.careasy.adapter.DriverListAdapter;
import com.obvoto.careasy.adapter.LocationListAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DeptModel;
import com.obvoto.careasy.model.DriverModel;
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

/**
 * 用车申请界面
 * 
 */
public class ApplyCarToCityMaanshanCompanyActivity extends Activity implements OnClickListener {
	// -------Start-------
	// 用车申请界面的相关变量
	// 输入控件
	EditText phoneEdit, userNameEdit, peopleCountEdit, upLocationEdit, reasonEdit, dayEdit, remarkEdit;
	/**
	 * Built by setSearchHistory from the stored search history and attached to the destination
	 * field, so earlier destinations are offered as completions.
	 */
	private ArrayAdapter autoCompleteAdapter;
	AutoCompleteTextView downLocationEdit;
	// 显示日期时间控件和显示时间的修改的单位的布局和文本
	private LinearLayout dateLayout, usetimeUnitLayout;
	LinearLayout locationIcon;
	/**
	 * Holds the unit that submitApply appends to the day count; the three options in the use-time
	 * popup are the shown way to change it.
	 */
	TextView usetimeUnitText;
	/**
	 * Its text is the start time that submitApply validates and sends, so an empty text blocks
	 * submission; restoreForm fills it with the current date.
	 */
	TextView dateText;
	// 车型和车车牌和公司司机的布局和径向布局
	private RelativeLayout carTypeLayout;
	RelativeLayout driverLayout;
	/**
	 * carTypeGrid shows the chosen car types or cars, and driverGrid shows the chosen drivers;
	 * both adapters are rebuilt on every return from a selection screen and in restoreForm.
	 */
	NoScrollGridView carTypeGrid, driverGrid;
	// 当前选中的司机列表
	List selectedDrivers, selectedDriversList = new ArrayList();
	// 顶部的标题
	TextView titleText;
	// 返回键
	private ImageView backImage;
	// 提交按钮
	private Button submitButton;
	// 定位进度和刷新进度
	ProgressBar locationProgress, refreshProgress;
	// 任务类别等选择框
	Spinner taskTypeSpinner, useScopeSpinner, applyCarTypeSpinner;
	private Spinner carpoolSpinner;
	// 任务类别提交spinner的数据适配器
	String[] taskTypeNames, useScopeNames, useScopeValues, applyCarTypeNames, applyCarTypeIds, carpoolNames, carpoolIds;

	// 带有数组的数组适配器
	ArrayAdapter taskTypeAdapter = null, useScopeAdapter = null;
	private ArrayAdapter applyCarTypeAdapter = null, carpoolAdapter = null;
	// 显示用车时间单位
	private View usetimeView;
	/**
	 * usetimePopup is anchored under the unit row as a drop-down, while locationPopup is shown at
	 * the bottom of the main layout; both are built once in onCreate and reused.
	 */
	PopupWindow usetimePopup, locationPopup;
	// 显示用车时间单位中的选项
	private LinearLayout hourLayout, dayLayout, halfDayLayout;
	TextView titleTxt;
	// 默认分钟
	int defaultMinute = AppConstants.MINUTE_VALUES.length / 2;
	/**
	 * Minute precision matters: isValidStartDate formats and reparses the current time with this
	 * pattern, which drops seconds before comparing with the chosen time.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * searchHistoryPrefs keeps the comma-separated destination history, cachedFormPrefs keeps the
	 * form saved by saveForm, and positionPrefs supplies the "mCurrentTab" value read when the
	 * confirm dialog opens.
	 */
	private SharedPreferences searchHistoryPrefs, positionPrefs, cachedFormPrefs;
	private ImageButton alertWindowButton;
	// 存储实时定位的数据
	double currentLatitudeValue = 0, currentLongitudeValue = 0;

	private Calendar calendar;
	// 定位客户端
	LocationClient locationClient = null;
	/**
	 * Captured once in readIntentExtras and used only by the loads started during creation; later
	 * actions call NetworkUtils again.
	 */
	private boolean networkAvailable;
	// 位置监听器
	private BDLocationListener locationListener = new LocationReceiver(this);

	private LinearLayout reasonLayout;
	private String[] reasonOptions;
	private LinearLayout carTypeContainer;
	private View divider;
	// 获取传递过来的参数列表
	private Intent launchIntent;
	private Bundle launchExtras;
	SharedPreferences rememberPrefs;
	String userPhone;
	/**
	 * useScopeId is set from the scope value array in parallel with useScopeName; centerOrganId
	 * comes from the extras or, if empty, from the remembered preferences, and is sent as
	 * "organid" to both selection screens.
	 */
	String realName, useScopeId, centerOrganId;
	private String areaId, serverModel;
	/**
	 * Chooses which pair of car-type arrays loadUserInfo loads: "0" and "2" pick the 02 arrays,
	 * and any other value, including null, picks the 1 arrays.
	 */
	private String lawType;
	// 区分车型模式的标志
	private String flagType = "1";
	// 记住区分车型和司机的一些信息
	String carTypeSelectionString, zhuancheDriverInfo, driverInfo, organId, organName, serialNumber, userId,
			carTypeInfo, hasZhuanche, pendingDate, pendingNote, pendingOrder, pendingPlate, pendingSelection,
			taskLevel, useScopeName, defaultCarpoolId, carTypeSummary, latitudeText, longitudeText, selectedDeptId,
			selectedNameId, selectedDeptName;
	/**
	 * zhuancheFlag is "1" when any selected car carries the zhuanche flag and "0" otherwise;
	 * submitApply sets it and saveForm stores it so that restoreForm can put it back on the first
	 * restored car model.
	 */
	private String zhuancheFlag, usetimeUnit, remark, downPlace, upPlace, reason, peopleCount, startDate;
	/**
	 * The unfiltered list returned by the car-type screen; it is sent back to that screen each
	 * time it opens, so the screen gets the previous data again.
	 */
	private List carTypeModels;
	/**
	 * Name and id of the selected applied car type; empty until setupApplyCarTypeSpinner chooses
	 * the first entry, and carTypeLabelId is passed to the car-type screen as "carsignid".
	 */
	String carTypeLabel, carTypeLabelId;
	/**
	 * The car models currently chosen; every joined string and the confirm dialog summary are
	 * derived from this list.
	 */
	List selectedCarModels;
	private WindowManager windowManager;
	/**
	 * Rebuilt on every onResume; alertWindowView is non-null only while the overlay is attached,
	 * which is how onPause and onDestroy know whether to remove it.
	 */
	private WindowManager.LayoutParams alertWindowParams = null;
	private LinearLayout alertWindowView;
	/**
	 * Day count followed by the unit text, e.g. "3" plus the unit label, built in submitApply and
	 * shown in the confirm dialog.
	 */
	private String useDaysText;
	/**
	 * The carpool choice shown in the confirm dialog; setupCarpoolSpinner sets it directly, so it
	 * has a value before the user touches the spinner.
	 */
	String selectedCarpoolId, selectedCarpoolName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise Android throws, so
		// this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_apply_city_maanshan);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);

		// Created empty before anything else so that opening the car-type screen or joining ids
		// before any pick works on empty lists; joinCarModelIds then returns "".
		carTypeModels = new ArrayList();
		selectedCarModels = new ArrayList();
		// 得到上个界面传递过来的数据
		readIntentExtras();
		// 绑定组件
		bindViews();
		// 初始化到的资源数组并显示已输入的个人信息
		loadUserInfo();

		startLocation();
		// 显示选择拼车数据
		initCarpoolData();
		// 显示任务类别数据
		setupTaskTypeSpinner();
		// 显示用车范围数据
		setupUseScopeSpinner();
		// 展示Popop
		setupUsetimePopup();
		// 设置popwindow
		setupLocationPopup();
		// 加载公司中心信息
		loadCenterOrgan();
		// Runs last; its arrays were chosen in loadUserInfo according to lawType.
		setupApplyCarTypeSpinner();
	}

	/**
	 * 初始化拼车选择相关数据
	 */
	private void initCarpoolData() {
		// Carpool choices are loaded only for a new application; when a serial number was passed,
		// readIntentExtras has already started loading that application instead.
		if (TextUtils.isEmpty(serialNumber)) {
			// 加载拼车列表
			loadCarpools();
			setupCarpoolSpinner();
		}
	}

	/**
	 * 组件实例
	 */
	private void bindViews() {
		// 为calendar赋初值
		calendar = Calendar.getInstance();
		dateLayout = (LinearLayout) findViewById(R.id.selectdate);
		locationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon);
		usetimeUnitLayout = (LinearLayout) findViewById(R.id.usetimedanwei);
		usetimeUnitText = (TextView) findViewById(R.id.danwei);
		// 显示日期的按钮
		dateText = (TextView) findViewById(R.id.dateshow);
		// 实时定位进度
		locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
		// 起点地址输入
		upLocationEdit = (EditText) findViewById(R.id.up_location);
		// 选择车型的布局区域
		carTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
		// 选择司机的布局区域
		driverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
		// 下起点的期望位置
		downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
		// 出差事由
		reasonEdit = (EditText) findViewById(R.id.ed_reason);
		// 用车天数
		dayEdit = (EditText) findViewById(R.id.txt_day);
		// 刷新
		refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);
		// 车型显示区域
		carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
		// 司机列表的显示区域
		driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
		userNameEdit = (EditText) findViewById(R.id.txt_username);
		// 提交申请
		submitButton = (Button) findViewById(R.id.submit);
		peopleCountEdit = (EditText) findViewById(R.id.et_uusercarnum);
		// 常用地点的位置
		commonLocationButton = (Button) findViewById(R.id.btn_common);
		// 标题
		titleText = (TextView) findViewById(R.id.vboxcartitle);
		// 设置顶部栏目的名
		titleText.setText(getResources().getString(R.string.applycar) + "(" + organName + ")");
		// 顶部栏的返回键
		backImage = (ImageView) findViewById(R.id.btn_title_back);
		phoneEdit = (EditText) findViewById(R.id.txt_phone);

		// 任务类别相关
		taskTypeSpinner = (Spinner) findViewById(R.id.spin_leibie);
		// 用车范围相关
		useScopeSpinner = (Spinner) findViewById(R.id.spin_fanwei);

		// 员工相关
		deptSpinner = (Spinner) findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) findViewById(R.id.spin_name);
		// 拼车相关
		carpoolSpinner = (Spinner) findViewById(R.id.spin_pinche);

		deptProgress = (ProgressBar) findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) findViewById(R.id.progressname);

		// 备注
		remarkEdit = (EditText) findViewById(R.id.ed_beizu);

		carTypeContainer = (LinearLayout) findViewById(R.id.layoutcartype);

		divider = findViewById(R.id.viewline);

		// 申请车型
		applyCarTypeSpinner = (Spinner) findViewById(R.id.spin_apply_cartype);

		// The three preference files are opened here because setSearchHistory, loadUserInfo and
		// restoreForm read them later.
		searchHistoryPrefs = getSharedPreferences("search_history.xml", Activity.MODE_PRIVATE);
		// 获取表单数据缓存对象
		cachedFormPrefs = getSharedPreferences("applycarout_infor.xml", Activity.MODE_PRIVATE);
		// 为定位预置缓存
		positionPrefs = getSharedPreferences("currentposition", Activity.MODE_PRIVATE);
		// 添加监听
		dateLayout.setOnClickListener(this);
		locationIcon.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);
		usetimeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		backImage.setOnClickListener(this);

		// 出差事由库
		reasonOptions = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
		reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		addReasonButtons();

		// With no stored history the string "" splits into one empty entry, so the adapter then
		// holds a single blank suggestion.
		setSearchHistory(searchHistoryPrefs.getString("history", ""));
		// Both stay empty until setupApplyCarTypeSpinner, which runs at the end of onCreate,
		// copies in the first entry.
		carTypeLabel = "";
		carTypeLabelId = "";
		// The car-type container and its divider start hidden.
		carTypeContainer.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}

	/**
	 * 读取跳转操作所存储的相关信息
	 */
	private void readIntentExtras() {
		// Network state is read here for the first loads; the submit and the location list check
		// it again, so a connection that changes after launch is noticed.
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		// 获取首选项记住密码
		rememberPrefs = getSharedPreferences("rempsw.xml", Activity.MODE_PRIVATE);
		// 获取跳转过来的Intent，获取传今的数据
		launchIntent = getIntent();
		// The remembered-preference fallbacks below run only when the intent carries an extras
		// bundle; without extras the values stay null.
		if (null != launchIntent) {
			launchExtras = launchIntent.getExtras();
			if (null != launchExtras) {
				organId = launchExtras.getString("organid");
				organName = launchExtras.getString("organname");
				serialNumber = launchExtras.getString("sn");
				userId = launchExtras.getString("userid");
				Log.v("---ly---", serialNumber + "");
				areaId = launchExtras.getString("areaid");
				centerOrganId = launchExtras.getString("centerOrganid");
				serverModel = launchExtras.getString("servermodel");
				lawType = launchExtras.getString("law");
				// Each value missing from the extras is taken from the remembered preferences;
				// lawType alone has a non-empty default, "1".
				if (TextUtils.isEmpty(areaId))
					areaId = rememberPrefs.getString("areaid", "");
				if (TextUtils.isEmpty(centerOrganId))
					centerOrganId = rememberPrefs.getString("centerOrganid", "");
				if (TextUtils.isEmpty(serverModel))
					serverModel = rememberPrefs.getString("servermodel", "");
				if (TextUtils.isEmpty(lawType))
					lawType = rememberPrefs.getString("law", "1");
				// A serial number means an existing application is being loaded; the loading task
				// gets the serial number and then the request URL as its parameters.
				if (!TextUtils.isEmpty(serialNumber)) {// 有单号时加载该单号的用车信息
					loadUserCarInfo(serialNumber);
				}
			}
		}
	}

	/**
	 * 添加自动完成导航
	 * 
	 * @param history
	 */
	private void setSearchHistory(String history) {
		// The stored history ends with a comma, and String.split drops the trailing empty string,
		// so "A,B," gives two entries.
		String[] historyTmp = history.split(",");
		autoCompleteAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, historyTmp);
		// Only the last 10 entries are offered; saveSearchHistory appends new entries at the end,
		// so these are the latest saved ones.
		if (historyTmp.length > 10) {
			String[] newHis = new String[10];
			System.arraycopy(historyTmp, historyTmp.length - 10, newHis, 0, 10);
			autoCompleteAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, newHis);
		}
		downLocationEdit.setAdapter(autoCompleteAdapter);
	}

	/**
	 * 保存搜索历史
	 */
	final void saveSearchHistory() {
		// Blank input is not stored, and text already present as a whole entry is not written a
		// second time.
		String str = downLocationEdit.getText().toString().trim();
		// Each entry is stored as text plus a trailing comma, e.g. "A,B,".
		SharedPreferences shareHis = getSharedPreferences("search_history.xml", Activity.MODE_PRIVATE);
		String longhistory = shareHis.getString("history", "");
		StringBuilder sb = new StringBuilder(longhistory);
		if (!TextUtils.isEmpty(str)) {
			sb.append(str + ",");
			// Prefixing a comma lets the first entry match too: with history "A,B," and input "B",
			// ",A,B," contains ",B,", so nothing is written.
			if (!("," + longhistory).contains("," + str + ",")) {
				// The stored string keeps every entry ever added; only setSearchHistory limits
				// what is shown.
				Editor editor = shareHis.edit();
				editor.putString("history", sb.toString());
				editor.commit();
			}
		}
	}

	// -------End-------

	// 拼车相关
	// -------------------查拼车相关开始----------------------------------//

	/**
	 * 绑定拼车相关的配置spinner选项
	 */
	final void setupCarpoolSpinner() {
		// carpoolNames and carpoolIds are read as parallel arrays, so position i of one describes
		// the same choice as position i of the other.
		carpoolAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, carpoolNames);
		carpoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carpoolSpinner.setAdapter(carpoolAdapter);

		// 如果有默认拼车指，则需要选中该数据
		if (!TextUtils.isEmpty(defaultCarpoolId)) {
			// indexOfCarpool falls back to 0 when the id is not found, so an unknown default
			// selects the first carpool.
			int index = indexOfCarpool(carpoolIds, defaultCarpoolId);
			carpoolSpinner.setSelection(index, true);
			// The selected id and name are copied here instead of waiting for the listener, so
			// they have a value even if the user never opens the spinner.
			if (carpoolNames.length != 0) {
				selectedCarpoolId = carpoolIds[index];
				selectedCarpoolName = carpoolNames[index];
			}
		} else {
			// 默认选中第1个
			carpoolSpinner.setSelection(0, true);
			if (carpoolNames.length != 0) {
				selectedCarpoolId = carpoolIds[0];
				selectedCarpoolName = carpoolNames[0];
			}
		}
		// 设置填充spinner的选择事件监听
		carpoolSpinner.setOnItemSelectedListener(new CarpoolSelectedListener(this));
	}

	/**
	 * 加载拼车列表
	 */
	final void loadCarpools() {
		// The connectivity value captured at creation decides between starting the load and
		// showing the network-error toast.
		if (networkAvailable) {
			LoadCarpoolTask task = new LoadCarpoolTask(ApplyCarToCityMaanshanCompanyActivity.this);
			task.execute(new String[] { AppConstants.CARPOOL_LIST_URL });
		} else {
			Toast.makeText(ApplyCarToCityMaanshanCompanyActivity.this,
					getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 根据部门id加载员工列表
	 */
	private void loadDeptMembers(String deptId) {
		if (networkAvailable) {
			LoadDeptMembersTask task = new LoadDeptMembersTask(ApplyCarToCityMaanshanCompanyActivity.this);
			// The task receives the department id first and the URL second.
			task.execute(new String[] { deptId, AppConstants.DEPT_MEMBERS_URL });
		} else {
			Toast.makeText(ApplyCarToCityMaanshanCompanyActivity.this,
					getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化申请车型
	 */
	private void setupApplyCarTypeSpinner() {
		// applyCarTypeNames and applyCarTypeIds are read as parallel arrays; the first entry
		// becomes the default label and id.
		applyCarTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, applyCarTypeNames);
		applyCarTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		applyCarTypeSpinner.setAdapter(applyCarTypeAdapter);
		applyCarTypeSpinner.setSelection(0, true);
		if (applyCarTypeNames.length != 0) {
			carTypeLabel = applyCarTypeNames[0];
			carTypeLabelId = applyCarTypeIds[0];
		}
		applyCarTypeSpinner.setOnItemSelectedListener(new ApplyCarTypeSelectedListener(this));
	}

	// 显示用车时间单位相关
	// --将数据显示出来，并控制其可见性,显示popuwindow，为了便于设置其可见性------开始-------
	@SuppressLint("InflateParams")
	private void setupUsetimePopup() {
		usetimeView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_usetime_danwei, null);
		// The window wraps its content and is created unfocusable; setFocusable below changes that
		// after construction.
		usetimePopup = new PopupWindow(usetimeView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set because PopupWindow dismisses on outside touches and on the
		// back key only when it has a background.
		usetimePopup.setBackgroundDrawable(new BitmapDrawable());
		// 能进行点击然后消失
		usetimePopup.setOutsideTouchable(true);
		// 设置获取焦点，点击其他的地方会消失
		usetimePopup.setFocusable(true);
		// 设置其点击事件
		hourLayout = (LinearLayout) usetimeView.findViewById(R.id.xiaoshi);
		dayLayout = (LinearLayout) usetimeView.findViewById(R.id.day);
		halfDayLayout = (LinearLayout) usetimeView.findViewById(R.id.banday);
		hourLayout.setOnClickListener(new HourOptionClickListener(this));
		dayLayout.setOnClickListener(new DayOptionClickListener(this));
		halfDayLayout.setOnClickListener(new HalfDayOptionClickListener(this));
	}

	// --将数据显示出来，并控制其可见性------结束-------

	// -------实时定位相关-------

	// 加载常用地点组件
	ListView commonLocationList;
	// 常用地点集合
	List commonLocations = new ArrayList();
	// 为弹出框设置内容
	LinearLayout loadingLayout;
	private View locationPopupView;
	// 常用地点按钮
	private Button commonLocationButton;
	RelativeLayout popupRoot;

	Spinner deptSpinner, nameSpinner;
	ProgressBar deptProgress, nameProgress;

	// -------查拼车相关结束----------------------------------//

	List deptList = new ArrayList();
	List nameList = new ArrayList();
	DeptModel selectedDept, selectedName;
	DeptListAdapter deptAdapter, nameAdapter;

	// 显示常用地点的数据
	/**
	 * 垂直方向展示显示popwindow
	 */
	@SuppressLint("InflateParams")
	private void setupLocationPopup() {

		// Inflated once; the same view, list and loading layout are reused every time
		// toggleLocationPopup shows the popup.
		locationPopupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		locationPopup = new PopupWindow(locationPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		ColorDrawable colorDraw = new ColorDrawable(0x7f000000);
		locationPopup.setBackgroundDrawable(colorDraw);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);
		// Uses the AnimBottom style for show and hide animations, matching the bottom placement in
		// toggleLocationPopup.
		locationPopup.setAnimationStyle(R.style.AnimBottom);
		popupRoot = (RelativeLayout) locationPopupView.findViewById(R.id.pop_layout);
		// 加载动画
		loadingLayout = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
		commonLocationList = (ListView) locationPopupView.findViewById(R.id.uplocationlistView);
		popupRoot.setOnClickListener(this);

		popupRoot.setOnClickListener(new PopupRootClickListener(this));
		// Taps on a common location go to CommonLocationItemClickListener2, which receives this
		// activity.
		commonLocationList.setOnItemClickListener(new CommonLocationItemClickListener2(this));
	}

	/**
	 * 根据单号从后台加载用车信息
	 * 
	 */
	private void loadUserCarInfo(final String serialNumber) {
		// Uses the connectivity value captured at the start of readIntentExtras, which runs before
		// this call.
		if (networkAvailable) {
			LoadUserCarInfoTask loadUserCarInfoTask = new LoadUserCarInfoTask(
					ApplyCarToCityMaanshanCompanyActivity.this);
			loadUserCarInfoTask.execute(new String[] { serialNumber, AppConstants.USER_CAR_INFO_URL });
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载中心部门信息
	 */
	private void loadCenterOrgan() {
		// No load is attempted when there is no center organization id, whether from the extras or
		// from the preferences.
		if (!TextUtils.isEmpty(centerOrganId)) {
			if (networkAvailable) {
				LoadCenterOrganTask task = new LoadCenterOrganTask(ApplyCarToCityMaanshanCompanyActivity.this);
				task.execute(new String[] { centerOrganId, AppConstants.CENTER_ORGAN_URL });
			} else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 返回列表中与传递过来的id相同的下标
	 * 
	 * @param cartypeId
	 * @return
	 */
	private int indexOfCarType(List cartypeList, String cartypeId) {
		if (!TextUtils.isEmpty(cartypeId)) {
			for (int i = 0; i < cartypeList.size(); i++) {
				// 如果相等，则取出当前的下标，跳出循环
				if (cartypeId.equals(((DeptModel) cartypeList.get(i)).getId())) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * 返回列表中与传递过来的拼车的选项相同的拼车下标
	 * 
	 * @param carpoolIds
	 * @param carpoolId
	 * @return
	 */
	private int indexOfCarpool(String[] carpoolIds, String carpoolId) {
		// A linear search for the exact id; an empty id or no match returns 0, which callers use
		// as the first position.
		if (!TextUtils.isEmpty(carpoolId)) {
			for (int i = 0; i < carpoolIds.length; i++) {
				// 如果相等，则取出当前的下标，跳出循环
				if (carpoolId.equals(carpoolIds[i])) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * 解析分配的车辆数据
	 * 
	 * @param carModelsString
	 * @return
	 */
	private List parseCarModels(String carModelsString) {
		// Parses the string built by joinCarModelDetails; each comma-separated entry is one car
		// model with "|"-separated fields, and every parsed model is marked selected.
		List carTypesList = new ArrayList();
		if (!TextUtils.isEmpty(carModelsString)) {
			String[] carTypes = carModelsString.split(",");
			for (int i = 0; i < carTypes.length; i++) {
				String[] sarModelsStr = (String[]) carTypes[i].split("\\|");
				// flagType "1" means entries describe car types with counts
				// (id|name|kind|count|plateName|kindId|modelId); any other value means single cars
				// (id|name|plateNo|kind|carId) counted as 1. restoreForm sets flagType before
				// calling this, because the format depends on it.
				if ("1".equals(flagType)) {
					// Entries with any other field count are skipped; split drops trailing empty
					// fields, so an entry whose last field is empty is also skipped. Example:
					// "3|Sedan|K|2|P|9|11" yields one model with count 2.
					if ((sarModelsStr != null) && (sarModelsStr.length == 7)) {
						CarTypeModel carTypeModel = new CarTypeModel();
						carTypeModel.setCarTypeId(sarModelsStr[0]);
						carTypeModel.setCarTypeName(sarModelsStr[1]);
						carTypeModel.setCarKind(sarModelsStr[2]);
						// The count must be numeric; Integer.valueOf throws NumberFormatException
						// on other text.
						carTypeModel.setCount(Integer.valueOf(sarModelsStr[3]).intValue());
						carTypeModel.setPlateName(sarModelsStr[4]);
						carTypeModel.setKindId(sarModelsStr[5]);
						carTypeModel.setModelId(sarModelsStr[6]);
						carTypeModel.setSelected(true);
						carTypesList.add(carTypeModel);
					}
				} else {
					if ((sarModelsStr != null) && (sarModelsStr.length == 5)) {
						CarTypeModel carTypeModel = new CarTypeModel();
						carTypeModel.setCarTypeId(sarModelsStr[0]);
						carTypeModel.setCarTypeName(sarModelsStr[1]);
						carTypeModel.setPlateNo(sarModelsStr[2]);
						carTypeModel.setCarKind(sarModelsStr[3]);
						// The car id must be numeric for the same reason.
						carTypeModel.setCarId(Integer.valueOf(sarModelsStr[4]).intValue());
						carTypeModel.setCount(1);
						carTypeModel.setSelected(true);
						carTypesList.add(carTypeModel);
					}
				}
			}
		}
		return carTypesList;
	}

	/**
	 * 解析司机信息
	 * 
	 * @param carModelsString
	 * @return
	 */
	private List parseDrivers(String carModelsString) {
		// Reads the id|name|phone entries written by joinDriverDetails; e.g. "5|A|p1,7|B|p2"
		// yields two drivers, and an entry without exactly three fields is skipped.
		List carTypesList = new ArrayList();
		if (!TextUtils.isEmpty(carModelsString)) {
			String[] carTypes = carModelsString.split(",");
			for (int i = 0; i < carTypes.length; i++) {
				String[] sarModelsStr = (String[]) carTypes[i].split("\\|");
				if ((sarModelsStr != null) && (sarModelsStr.length == 3)) {
					DriverModel driverModel = new DriverModel();
					driverModel.setId(sarModelsStr[0]);
					driverModel.setName(sarModelsStr[1]);
					driverModel.setPhone(sarModelsStr[2]);
					carTypesList.add(driverModel);
				}
			}
		}
		return carTypesList;
	}

	/**
	 * 解析司机id
	 */
	final List parseDriverIds(String carModelsString) {
		// Keeps only the first field of each comma entry, so "5|A|p1,7|B|p2" gives ["5", "7"];
		// split never returns null, so every entry adds one id.
		List carTypesList = new ArrayList();
		if (!TextUtils.isEmpty(carModelsString)) {
			String[] carTypes = carModelsString.split(",");
			for (int i = 0; i < carTypes.length; i++) {
				String[] sarModelsStr = (String[]) carTypes[i].split("\\|");
				if (sarModelsStr != null) {
					carTypesList.add(sarModelsStr[0]);
				}
			}
		}
		return carTypesList;
	}

	/**
	 * 初始化用户公司表单的信息
	 */
	private void loadUserInfo() {
		// The remembered login name and real name appear only as hints; submitApply later falls
		// back to realName when the name field is empty.
		userPhone = rememberPrefs.getString("userName", "");
		realName = rememberPrefs.getString("realname", "");
		// 设置Hint
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + userPhone + ")");
		userNameEdit.setHint(getResources().getString(R.string.usernameusecar) + "(" + realName + ")");
		// 设置任务类别名称，用车范围的名称
		taskTypeNames = getResources().getStringArray(R.array.tasktype_list_apply);
		useScopeNames = getResources().getStringArray(R.array.usecar_list);
		useScopeValues = getResources().getStringArray(R.array.usecar_list_int);
		carpoolNames = getResources().getStringArray(R.array.pincar_list_name);
		carpoolIds = getResources().getStringArray(R.array.pincar_list_id);
		// lawType "0" or "2" selects the 02 arrays; anything else, including null, selects the 1
		// arrays.
		if ("0".equals(lawType) || "2".equals(lawType)) {
			applyCarTypeNames = getResources().getStringArray(R.array.apply_car_type_list02);
			applyCarTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list02);
		} else {
			applyCarTypeNames = getResources().getStringArray(R.array.apply_car_type_list1);
			applyCarTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list1);
		}
	}

	/**
	 * 绑定任务类别相关的配置spinner选项
	 */
	private void setupTaskTypeSpinner() {
		taskTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, taskTypeNames);
		taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);

		// Defaults to the last entry; submitApply rejects a taskLevel equal to the
		// selectusertasklevel string, so if this last entry is that prompt, the user must pick
		// another.
		taskTypeSpinner.setSelection(taskTypeNames.length - 1, true);
		if (taskTypeNames.length != 0) {
			taskLevel = taskTypeNames[taskTypeNames.length - 1];
		}
		// 设置填充spinner的选择事件监听
		taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectedListener(this));
	}

	/**
	 * 绑定用车范围相关的spinner选项
	 */
	private void setupUseScopeSpinner() {
		// useScopeNames gives the shown labels and useScopeValues the matching values; entry 0 is
		// the default.
		useScopeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, useScopeNames);
		useScopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		useScopeSpinner.setAdapter(useScopeAdapter);
		// 默认情况下选中第一个
		useScopeSpinner.setSelection(0, true);
		if (useScopeNames.length != 0) {
			useScopeName = useScopeNames[0];
			useScopeId = useScopeValues[0];
		}
		// 设置填充spinner的选择事件监听
		useScopeSpinner.setOnItemSelectedListener(new UseScopeSelectedListener(this));
	}

	/**
	 * 开启定位服务
	 */
	private void startLocation() {
		locationClient = new LocationClient(this);
		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		// bd09ll is Baidu's BD-09 latitude and longitude coordinate type, with GPS preferred over
		// network positioning.
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		// Sets the client's repeating scan interval; results go to locationListener, a
		// LocationReceiver built for this activity.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		// 注册位置监听器
		locationClient.registerLocationListener(locationListener);
		// start begins the client, and requestLocation then asks for a fix right away.
		locationClient.start();
		// 定位一次
		locationClient.requestLocation();
	}

	/**
	 * 停止定位服务
	 */
	private void stopLocation() {
		// 取消定位监听
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * 添加用车理由按钮
	 */
	private void addReasonButtons() {
		for (int i = 0; i < reasonOptions.length; i++) {
			View line = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) line.findViewById(R.id.tv);
			tv.setText(reasonOptions[i]);
			// Each row's tag is its index as a string, so a shared listener can map a tap back to
			// reasonOptions.
			tv.setTag(i + "");
			tv.setOnClickListener(new ReasonButtonClickListener(this));
			reasonLayout.addView(line);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and detaches the overlay if onPause has not already done so.
		super.onDestroy();

		stopLocation();

		// 移除辅助窗口
		if (null != alertWindowView) {
			windowManager.removeView(alertWindowView);
			alertWindowView = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 移除辅助窗口
		if (null != alertWindowView) {
			windowManager.removeView(alertWindowView);
			alertWindowView = null;
		}
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showAlertWindow();
		StatService.onResume(this);
	}

	/**
	 * 显示时间选择器,并对时间进行处理
	 */
	private void showDateTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(view);
		// The picker always opens on the current date and hour, not on a previously chosen time.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				null);
		// The minute starts at defaultMinute, which is half the length of
		// AppConstants.MINUTE_VALUES, before DateUtil.setupTimePicker adjusts the picker.
		timePicker.setIs24HourView(true);
		// 设置当前小时
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// 设置当前分钟
		timePicker.setCurrentMinute(defaultMinute);
		DateUtil.setupTimePicker(timePicker);
		// The confirm listener gets both pickers so it can read the chosen values after the dialog
		// closes.
		builder.setPositiveButton(R.string.submit, new DateTimeSetListener(this, datePicker, timePicker))
				.setNegativeButton(R.string.cancel, new DateTimeCancelListener(this));
		builder.create().show();
	}

	/**
	 * 检测选择的开始时间的合法性
	 * 
	 * @param date
	 * @return
	 */
	private boolean isValidStartDate(Date date) {
		boolean valid = true;
		Calendar current = Calendar.getInstance();
		Date now = current.getTime();
		// Formatting and reparsing cuts the current time to the minute. Example: at 10:30:45, a
		// choice of 10:30 passes, while 10:29 fails with a toast; a parse error leaves the result
		// true.
		String currentTime = dateTimeFormat.format(now);
		try {
			Date currentDate = dateTimeFormat.parse(currentTime);
			if (currentDate.after(date)) {// 如何当前时间晚于选定时间，就使选定时间不合法
				valid = false;
				Toast.makeText(ApplyCarToCityMaanshanCompanyActivity.this, R.string.alertmsg, Toast.LENGTH_SHORT).show();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return valid;
	}

	/**
	 * 实时定位
	 */
	private void locateCurrent() {
		// A lookup starts only when both coordinate strings are non-empty; otherwise a
		// still-locating toast is shown.
		if (!TextUtils.isEmpty(latitudeText) && !TextUtils.isEmpty(longitudeText)) {
			LocateTask2 locateTask2 = new LocateTask2(this);
			locateTask2.execute(new String[] { latitudeText, longitudeText });
		} else {
			Toast.makeText(this, R.string.locationnowing, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开车型选择页面
	 */
	final void openCarTypeSelect() {
		// Request code 0 routes the result to the car-type branch of onActivityResult.
		Intent carTypeIntent = new Intent(this, MySelectCarTypePagerActivity.class);
		carTypeIntent.putExtra("carSelect", 1);
		carTypeIntent.putExtra("orgId", organId);
		Bundle extras = new Bundle();
		extras.putSerializable("selectModels", (Serializable) selectedCarModels);
		extras.putSerializable("carTypeModels", (Serializable) carTypeModels);
		extras.putString("userid", userId);
		// "orgId" carries organId while "organid" carries centerOrganId.
		extras.putString("organid", centerOrganId);
		extras.putString("haszhuanche", hasZhuanche);
		extras.putString("carsignid", carTypeLabelId);
		carTypeIntent.putExtras(extras);
		startActivityForResult(carTypeIntent, 0);
	}

	/**
	 * 打开司机选择界面
	 */
	final void openDriverSelect() {
		// A driver can be picked only after at least one car type, because an empty id string
		// blocks the screen; request code 1 routes the result to the driver branch.
		carTypeInfo = joinCarModelIds(selectedCarModels);
		if (!TextUtils.isEmpty(carTypeInfo)) {
			Intent carDriverIntent = new Intent(this, MySelectDriverCompanyActivity.class);
			Bundle extras = new Bundle();
			extras.putString("organid", centerOrganId);
			extras.putString("userid", userId);
			extras.putStringArrayList("selectIds", (ArrayList) selectedDrivers);
			carDriverIntent.putExtras(extras);
			startActivityForResult(carDriverIntent, 1);
		} else {
			Toast.makeText(this, R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 重写返回此次活动的结果的方法，主要为了传递过来的车型
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked: any return that carries data replaces the current selection.
		if ((requestCode == 1) && (data != null)) {// 如果是返回选择司机界面的数据
			selectedDriversList.clear();
			// selectedDriversList receives the returned DriverModel list and selectedDrivers the
			// returned id strings, which are sent back the next time the driver screen opens.
			selectedDriversList = data.getParcelableArrayListExtra("listDrivers");
			selectedDrivers = data.getStringArrayListExtra("selectIds");
			DriverListAdapter driverListAdapter = new DriverListAdapter(ApplyCarToCityMaanshanCompanyActivity.this,
					selectedDriversList);
			// driverInfo holds the id|name|phone form that saveForm stores.
			driverInfo = joinDriverDetails(selectedDriversList);
			driverGrid.setAdapter(driverListAdapter);
		} else if ((requestCode == 0) && (data != null)) {// 如果是返回选择车型界面的数据
			Bundle extras = data.getExtras();
			if (null != extras) {
				// The returned flag replaces flagType, so joinCarModelDetails below and later
				// parseCarModels calls use the new format.
				flagType = extras.getString("flag");
				selectedCarModels = (List) extras.getSerializable("selectModels");
				// 查询出来的原始车型数据
				carTypeModels = (List) extras.getSerializable("carTypeModels");
				// Any flag other than "1", including a missing one, builds the adapter with true;
				// "1" builds it with false. restoreForm derives singleChoice with the same rule.
				if ((TextUtils.isEmpty(flagType)) || (!"1".equals(flagType))) {
					CarTypeAdapter carTypeAdapter = new CarTypeAdapter(
							ApplyCarToCityMaanshanCompanyActivity.this, selectedCarModels, true);
					carTypeSelectionString = joinCarModelDetails(selectedCarModels);
					carTypeGrid.setAdapter(carTypeAdapter);
				} else {
					CarTypeAdapter carTypeAdapter = new CarTypeAdapter(
							ApplyCarToCityMaanshanCompanyActivity.this, selectedCarModels, false);
					carTypeSelectionString = joinCarModelDetails(selectedCarModels);
					carTypeGrid.setAdapter(carTypeAdapter);
				}
			}
		}
	}

	/**
	 * 拼接选择的司机id
	 */
	private String joinDriverIds(List driverList) {
		// Driver ids are joined with "|" and no trailing separator, e.g. ids 5 and 7 give "5|7";
		// an empty or null list gives "".
		String driverIds = "";
		if ((driverList != null) && (driverList.size() != 0))
			for (int i = 0; i < driverList.size(); i++) {
				if (i == driverList.size() - 1)
					driverIds = driverIds + ((DriverModel) driverList.get(i)).getId(); else {
					driverIds = driverIds + ((DriverModel) driverList.get(i)).getId() + "|";
				}
			}
		return driverIds;
	}

	/**
	 * 拼接司机详细信息
	 */
	private String joinDriverDetails(List driverList) {
		// Gives "id|name|phone" per driver, joined by commas, e.g. "5|A|p1,7|B|p2", the form
		// parseDrivers reads back.
		String driverDetails = "";
		if ((driverList != null) && (driverList.size() != 0))
			for (int i = 0; i < driverList.size(); i++) {
				if (i == driverList.size() - 1) {
					driverDetails = driverDetails + ((DriverModel) driverList.get(i)).getId() + "|";
					driverDetails = driverDetails + ((DriverModel) driverList.get(i)).getName() + "|";
					driverDetails = driverDetails + ((DriverModel) driverList.get(i)).getPhone();
				} else {
					driverDetails = driverDetails + ((DriverModel) driverList.get(i)).getId() + "|";
					driverDetails = driverDetails + ((DriverModel) driverList.get(i)).getName() + "|";
					driverDetails = driverDetails + ((DriverModel) driverList.get(i)).getPhone() + ",";
				}
			}
		return driverDetails;
	}

	/**
	 * 车型数据的详细拼接
	 */
	private String joinCarModelDetails(List selectedCarModels) {
		// Writes the same field order that parseCarModels expects for the current flagType; the
		// last entry has no trailing comma. An empty or null list gives "".
		String carModelIds = "";
		if ((selectedCarModels != null) && (selectedCarModels.size() != 0)) {
			if ("1".equals(flagType)) {
				for (int i = 0; i < selectedCarModels.size(); i++) {
					if (i == selectedCarModels.size() - 1) {
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarTypeId() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarTypeName() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarKind() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCount() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getPlateName() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getKindId() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getModelId();
					} else {
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarTypeId() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarTypeName() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarKind() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCount() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getPlateName() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getKindId() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getModelId() + ",";
					}
				}

			} else {
				// The single-car form: id|name|plateNo|kind|carId per entry.
				for (int i = 0; i < selectedCarModels.size(); i++) {
					if (i == selectedCarModels.size() - 1) {
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarTypeId() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarTypeName() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getPlateNo() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarKind() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarId();
					} else {
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarTypeId() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarTypeName() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getPlateNo() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarKind() + "|";
						carModelIds = carModelIds + ((CarTypeModel) selectedCarModels.get(i)).getCarId() + ",";
					}
				}
			}
		}
		return carModelIds;
	}

	/**
	 * 显示用车确认框
	 * 
	 * @param usetimeUnitparam
	 * @param userPhoneparam
	 * @param peopleCount
	 * @param startDateparam
	 * @param upPlaceparam
	 * @param downPlaceparam
	 * @param reasonparam
	 * @param person
	 */
	private void showConfirmDialog(String usetimeUnitparam, String userPhoneparam, String peopleCount,
			String startDateparam, String upPlaceparam, String downPlaceparam, String reasonparam, String person,
			final String flagType, final String remark) {
		// The "mCurrentTab" value is read when the dialog opens and passed to the confirm listener
		// as supplier.
		final String supplier = positionPrefs.getString("mCurrentTab", "");
		// 单独设置提示框的内容，提交一个布局而已
		View view = View.inflate(this, R.layout.car_easy_submit_dialog_inner, null);
		final Dialog dialog = DialogUtil.createDialog(ApplyCarToCityMaanshanCompanyActivity.this, view, "确认提交用车申请");
		TextView startDateDialogTv = (TextView) view.findViewById(R.id.startDatedialog);
		TextView personCountTv = (TextView) view.findViewById(R.id.usernumperson);
		TextView phoneTv = (TextView) view.findViewById(R.id.userpersonphone);
		TextView upTv = (TextView) view.findViewById(R.id.userpersonup);
		TextView downTv = (TextView) view.findViewById(R.id.userpersondown);
		TextView reasonTv = (TextView) view.findViewById(R.id.userpersonreason);
		TextView carTv = (TextView) view.findViewById(R.id.userpersoncar);
		TextView driverTv = (TextView) view.findViewById(R.id.userpersondriiver);
		TextView daysTv = (TextView) view.findViewById(R.id.usedays);
		TextView userTv = (TextView) view.findViewById(R.id.userperson);
		TextView taskLevelTv = (TextView) view.findViewById(R.id.taskleibie);
		TextView useScopeTv = (TextView) view.findViewById(R.id.scorpe);
		TextView applyCarTypeTv = (TextView) view.findViewById(R.id.applycartype);
		TextView carpoolTypeTv = (TextView) view.findViewById(R.id.pinchedialog);
		TextView remarkTv = (TextView) view.findViewById(R.id.dialog_beizu);
		LinearLayout carTypeContainer = (LinearLayout) view.findViewById(R.id.dialogcartypelayout);
		// 采用公司的话就不显示承诺书的信息
		LinearLayout sixs = (LinearLayout) view.findViewById(R.id.sixs);
		LinearLayout showDriverLayout = (LinearLayout) view.findViewById(R.id.showdirver);
		Button cancel = (Button) view.findViewById(R.id.dialogCancel);
		Button submit = (Button) view.findViewById(R.id.dialogSubmit);
		sixs.setVisibility(View.GONE);
		// The driver row is shown only when the field hasZhuanche equals "success"; this is the
		// string field, not the boolean local in submitApply.
		if ("success".equals(hasZhuanche)) {
			showDriverLayout.setVisibility(View.VISIBLE); // 显示专车司机
		} else {
			showDriverLayout.setVisibility(View.GONE);
		}
		startDateDialogTv.setText(startDateparam);
		personCountTv.setText(peopleCount);

		// Shows the userPhone field, which submitApply has just set from the phone input.
		phoneTv.setText(userPhone);
		upTv.setText(upPlaceparam);
		downTv.setText(downPlaceparam);
		reasonTv.setText(reasonparam);
		daysTv.setText(usetimeUnitparam);
		userTv.setText(person);
		taskLevelTv.setText(taskLevel);
		useScopeTv.setText(useScopeName);
		applyCarTypeTv.setText(carTypeLabel);
		carpoolTypeTv.setText(selectedCarpoolName);
		remarkTv.setText(remark);

		// 车型显示区域不显示
		carTypeContainer.setVisibility(View.GONE);
		// Type mode lists "name:count" pairs, e.g. "Sedan:2,Van:1"; single-car mode lists plate
		// numbers separated by commas.
		if ("1".equals(flagType)) {
			String carInfo = "";
			if (selectedCarModels != null) {
				for (int i = 0; i < selectedCarModels.size(); i++) {
					if (i == selectedCarModels.size() - 1) {
						carInfo += ((CarTypeModel) selectedCarModels.get(i)).getCarTypeName() + ":"
								+ ((CarTypeModel) selectedCarModels.get(i)).getCount();
					} else {
						carInfo += ((CarTypeModel) selectedCarModels.get(i)).getCarTypeName() + ":"
								+ ((CarTypeModel) selectedCarModels.get(i)).getCount() + ",";
					}
				}
			}

			carTv.setText(carInfo);
		} else {
			String carInfo = "";
			if (selectedCarModels != null) {
				for (int i = 0; i < selectedCarModels.size(); i++) {
					if (i == selectedCarModels.size() - 1) {
						carInfo += ((CarTypeModel) selectedCarModels.get(i)).getPlateNo();
					} else {
						carInfo += ((CarTypeModel) selectedCarModels.get(i)).getPlateNo() + ",";
					}
				}
			}
			carTv.setText(carInfo);
		}

		String driverInfo = "";

		// Driver names are joined by commas; a null or empty list leaves the row blank.
		if (selectedDriversList != null) {
			for (int i = 0; i < selectedDriversList.size(); i++) {
				if (i == selectedDriversList.size() - 1) {
					driverInfo += ((DriverModel) selectedDriversList.get(i)).getName();
				} else {
					driverInfo += ((DriverModel) selectedDriversList.get(i)).getName() + ",";
				}
			}
		}
		driverTv.setText(driverInfo);

		cancel.setOnClickListener(new SubmitDialogCancelListener(this, dialog));
		// The confirm listener gets every shown value plus supplier, so it does not read the form
		// fields again.
		submit.setOnClickListener(new SubmitDialogConfirmListener(this, startDateparam, dialog, usetimeUnitparam,

		peopleCount, upPlaceparam, downPlaceparam, reasonparam, userPhoneparam, person, flagType, remark, supplier));
	}

	/**
	 * 用车申请提交
	 */
	private void submitApply() {
		phoneEdit.getText().toString();
		String userName = userNameEdit.getText().toString().trim();

		peopleCount = peopleCountEdit.getText().toString().trim();
		startDate = dateText.getText().toString().trim();
		upPlace = upLocationEdit.getText().toString().trim();
		downPlace = downLocationEdit.getText().toString().trim();
		reason = reasonEdit.getText().toString().trim();
		remark = remarkEdit.getText().toString().trim();

		userPhone = phoneEdit.getText().toString().trim();
		usetimeUnit = usetimeUnitText.getText().toString().trim();
		String days = dayEdit.getText().toString().trim();
		// Example: "3" with the unit text gives "3" followed by that text.
		useDaysText = days + usetimeUnit;
		// Both joined strings are built before validation, because the checks below test
		// carTypeInfo and zhuancheDriverInfo.
		zhuancheDriverInfo = joinDriverIds(selectedDriversList);
		carTypeInfo = joinCarModelIds(selectedCarModels);

		// Checks run in this order and only the first failure is reported; the network is
		// checked last.
		if (TextUtils.isEmpty(startDate)) {
			Toast.makeText(ApplyCarToCityMaanshanCompanyActivity.this, R.string.starttimenotnull, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(days)) {
			Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upPlace)) {
			Toast.makeText(this, R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reason)) {
			Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
			Toast.makeText(this, R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeInfo)) {
			Toast.makeText(this, R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
		} else if (NetworkUtils.isNetworkAvailable(ApplyCarToCityMaanshanCompanyActivity.this)) {
			// 判断是否有专车
			boolean hasZhuanche = hasZhuancheCar(selectedCarModels);
			if (hasZhuanche) {
				zhuancheFlag = "1";
			} else {
				zhuancheFlag = "0";
			}
			// If any selected car carries the zhuanche flag, at least one driver must be chosen;
			// the person shown falls back to realName when the name field is empty.
			if (!hasZhuanche || !TextUtils.isEmpty(zhuancheDriverInfo)) { // 没有专车，或已经选择了专车司机
				showConfirmDialog(useDaysText, userPhone, peopleCount, startDate, upPlace, downPlace, reason,
						TextUtils.isEmpty(userName) ? realName : userName, flagType, remark);
			} else {
				Toast.makeText(this, R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断车型列表中有没有专车
	 * 
	 * @param carTypeModels
	 */
	private boolean hasZhuancheCar(List carTypeModels) {
		// Returns true at the first model whose zhuanche flag is exactly "1"; a null or empty list
		// returns false.
		if (carTypeModels == null || carTypeModels.size() == 0) {
			return false;
		} else {
			for (Object carTypeModel : carTypeModels) {
				if ("1".equals(((CarTypeModel) carTypeModel).getZhuancheFlag())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 显示和关闭常用地点弹出框
	 */
	private void toggleLocationPopup() {
		// The popup is shown before the network check, so without a network it still opens, empty,
		// alongside a toast.
		if ((locationPopup == null) || (!locationPopup.isShowing())) {
			// 设置常用地点的弹出框
			locationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// 加载常用的地点列表
			if (NetworkUtils.isNetworkAvailable(ApplyCarToCityMaanshanCompanyActivity.this)) {
				// Common locations are requested from the server only while the cached list is
				// empty; later opens reuse the cache.
				if ((commonLocations == null) || (commonLocations.size() == 0)) {
					// 还没有常用地点数据时从后台加载
					LoadCommonLocationsTask task = new LoadCommonLocationsTask(
							ApplyCarToCityMaanshanCompanyActivity.this);
					task.execute(new String[] { AppConstants.COMMON_LOCATIONS_URL });
				} else {
					LocationListAdapter locationListAdaper = new LocationListAdapter(this, commonLocations);
					commonLocationList.setAdapter(locationListAdaper);
				}
			} else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		} else {
			locationPopup.dismiss(); // 如果已经存在就关闭
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from the views registered in bindViews are dispatched by view id; other ids are
		// ignored.
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.selectdate:
			showDateTimePicker();
			break;
		case R.id.usetimedanwei:
			if (usetimePopup.isShowing()) {
				usetimePopup.dismiss();
			} else {
				usetimePopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			// 点项实时定位的刷新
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

	/**
	 * 获取选择车型的集合
	 * 
	 * @param carTypeModels
	 * @return
	 */
	private String joinCarModelIds(List carTypeModels) {
		// 拼接车型id和数量
		String carModelIds = "";

		// Gives "typeId|count" per model joined by commas, e.g. "3|2,8|1"; an empty result blocks
		// both submission and the driver screen.
		if ((carTypeModels != null) && (carTypeModels.size() != 0)) {
			for (int i = 0; i < carTypeModels.size(); i++) {
				if (i == carTypeModels.size() - 1)
					carModelIds = carModelIds + ((CarTypeModel) carTypeModels.get(i)).getCarTypeId() + "|" + ((CarTypeModel) carTypeModels.get(i))
							.getCount();
				else
					carModelIds = carModelIds + ((CarTypeModel) carTypeModels.get(i)).getCarTypeId() + "|" + ((CarTypeModel) carTypeModels.get(i))
							.getCount() + ",";
			}
		}
		return carModelIds;
	}

	/**
	 * 显示辅助窗口
	 */
	@SuppressLint("InflateParams")
	private void showAlertWindow() {
		alertWindowParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
		// A TYPE_PHONE overlay at the top right that does not take focus, so keys still reach the
		// activity.
		alertWindowParams.type = LayoutParams.TYPE_PHONE;
		alertWindowParams.format = PixelFormat.RGBA_8888;
		alertWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		alertWindowParams.gravity = Gravity.RIGHT | Gravity.TOP;
		alertWindowParams.width = LayoutParams.WRAP_CONTENT;
		alertWindowParams.height = LayoutParams.WRAP_CONTENT;
		alertWindowView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.alert_window_menu, null);
		// 添加辅助窗口
		try {
			// If the system refuses the window, the view is dropped before any listener is
			// attached, and onPause and onDestroy then skip removal.
			windowManager.addView(alertWindowView, alertWindowParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			alertWindowView = null;
			return;
		}
		alertWindowButton = (ImageButton) alertWindowView.findViewById(R.id.alert_window_imagebtn);
		alertWindowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		// 为辅助按钮添加监听器
		alertWindowButton.setOnClickListener(new AlertWindowButtonListener(this));
		alertWindowView.setOnClickListener(new AlertWindowClickListener(this));
	}

	/**
	 * 恢复表单数据
	 */
	final void restoreForm() {
		// The "flag" key is written only by saveForm, so before a first save this shows the
		// applyfirst toast and changes nothing.
		if (cachedFormPrefs.getBoolean("flag", false)) {
			String person = cachedFormPrefs.getString("useperson", "");
			String userCarPhone = cachedFormPrefs.getString("userphone", "");
			String personCount = cachedFormPrefs.getString("renshu", "");
			String day = cachedFormPrefs.getString("day", "");
			String upPlaceStr = cachedFormPrefs.getString("upplace", "");
			String downPlaceStr = cachedFormPrefs.getString("downplace", "");
			String reason = cachedFormPrefs.getString("reason", "");
			// flagType must be restored before parseCarModels runs, because the stored car
			// string's format depends on it.
			flagType = cachedFormPrefs.getString("flag_zc", "");
			zhuancheFlag = cachedFormPrefs.getString("zhuangchestr", "");
			boolean singleChoice = "1".equals(flagType) ? false : true;
			driverInfo = cachedFormPrefs.getString("driverstrsv", "");
			carTypeSelectionString = cachedFormPrefs.getString("cartypestrsv", "");
			// No start time is saved, so the date field gets the current date formatted by
			// DateUtil.
			Date date = new Date();
			String currentDateStr = DateUtil.formatDate(date);
			dateText.setText(currentDateStr);
			userNameEdit.setText(person);
			phoneEdit.setText(userCarPhone);
			peopleCountEdit.setText(personCount);
			dayEdit.setText(day);
			upLocationEdit.setText(upPlaceStr);
			downLocationEdit.setText(downPlaceStr);
			reasonEdit.setText(reason);

			// 解析司机数据并显示
			selectedDriversList = parseDrivers(driverInfo);
			System.out.println("flag=" + flagType + "cartypeinfor=" + carTypeSelectionString);
			selectedDrivers = parseDriverIds(driverInfo);
			DriverListAdapter driverListAdapter = new DriverListAdapter(ApplyCarToCityMaanshanCompanyActivity.this,
					selectedDriversList);
			driverGrid.setAdapter(driverListAdapter);
			driverGrid
					.setOnItemClickListener(new DriverItemClickListener2(this));

			// 解析车辆数据并显示
			selectedCarModels = parseCarModels(carTypeSelectionString);
			if ((null != selectedCarModels) && (0 != selectedCarModels.size())) {
				// 恢复专车标志，只设置在第一个车型上
				((CarTypeModel) selectedCarModels.get(0)).setZhuancheFlag(zhuancheFlag);
			}
			CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToCityMaanshanCompanyActivity.this,
					selectedCarModels, singleChoice);
			carTypeGrid.setAdapter(carTypeAdapter);
			carTypeGrid
					.setOnItemClickListener(new CarTypeItemClickListener2(this));
		} else {
			Toast.makeText(ApplyCarToCityMaanshanCompanyActivity.this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 保存表单的数据
	 */
	final void saveForm() {
		// The keys match those read by restoreForm; a null joined string removes its key, which
		// restoreForm then reads back as "".
		Editor editor = cachedFormPrefs.edit();
		editor.putBoolean("flag", true);
		editor.putString("useperson", userNameEdit.getText().toString());
		editor.putString("userphone", phoneEdit.getText().toString());
		editor.putString("renshu", peopleCountEdit.getText().toString());
		editor.putString("day", dayEdit.getText().toString());
		editor.putString("upplace", upLocationEdit.getText().toString());
		editor.putString("downplace", downLocationEdit.getText().toString());
		editor.putString("reason", reasonEdit.getText().toString());
		editor.putString("flag_zc", flagType);
		editor.putString("zhuangchestr", zhuancheFlag);
		editor.putString("driverstrsv", driverInfo);
		editor.putString("cartypestrsv", carTypeSelectionString);
		System.out.println("driverstrsv=" + driverInfo);
		System.out.println("cartypestrsv=" + carTypeSelectionString);
		editor.commit();
	}
}
