/*
 * Runs a vehicle-use application form. onCreateView wires the views and reads user data from
 * preferences and fragment arguments. It then starts Baidu location and either loads a saved
 * session or, when there is none, the department list. Car types and drivers are picked in
 * separate activities and come back through onActivityResult with request codes 0 and 1. They are
 * kept as model lists and as pipe/comma strings, which saveDraft and restoreDraft store in
 * applycar_infor.xml for the same user. Submit validates the fields in a fixed order and opens a
 * confirmation dialog whose listener receives the collected values. A floating menu window is
 * added in onResume and removed in onPause or onDestroy.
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
import com.obvoto.careasy.activity.MySelectDriverActivity;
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
 * 用车申请
 */
public class ApplyCarManshanQuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Filled from getArguments in initData; the keys read are "sn", "organid", "userid" and
	 * "servermodel".
	 */
	private Bundle arguments;
	/**
	 * 用车时间
	 */
	private LinearLayout selectDateLayout;

	/**
	 * 定位图标
	 */
	LinearLayout locationIconLayout;

	/**
	 * 单位显示
	 */
	TextView unitShow;

	/**
	 * 定位进度框
	 */
	ProgressBar locationProgress;

	/**
	 * 上车地点
	 */
	EditText upLocationEdit;

	/**
	 * 选择车型布局
	 */
	private RelativeLayout carTypeLayout;

	/**
	 * 选择司机布局
	 */
	private RelativeLayout driverLayout;

	/**
	 * 下车地点
	 */
	AutoCompleteTextView downLocationInput;

	/**
	 * 用车原因
	 */
	EditText reasonEdit;

	/**
	 * 用车时长数值
	 */
	EditText dayEdit;

	/**
	 * 按钮常用地点
	 */
	private Button commonLocationButton;

	/**
	 * 车型显示
	 */
	NoScrollGridView carTypeGrid;

	/**
	 * 司机显示
	 */
	NoScrollGridView driverGrid;

	/**
	 * 提交
	 */
	private Button submitButton;

	/**
	 * Read into userNum at submit and saved to the draft under "renshu".
	 */
	EditText carNumEdit;

	/**
	 * Optional at submit: when left empty, the phone from rempsw.xml is used, and that phone is
	 * also shown in the hint.
	 */
	EditText phoneEdit;

	/**
	 * 任务类别
	 */
	Spinner taskTypeSpinner;

	/**
	 * 用车范围
	 */
	Spinner rangeSpinner;

	/**
	 * 备注
	 */
	private EditText remarkEdit;

	/**
	 * rempsw.xml supplies "phone", "realname" and "servermodel".
	 */
	SharedPreferences userPrefs;

	/**
	 * search_history.xml, whose "history" key holds the comma-joined destination history written
	 * by saveSearchHistory.
	 */
	private SharedPreferences historyPrefs;

	/**
	 * Autocomplete source for downLocationInput, built once by setupHistory.
	 */
	private ArrayAdapter historyAdapter;

	/**
	 * 保存到草稿使用
	 */
	private SharedPreferences applyCarPrefs;

	/**
	 * "currentposition" preferences; only "mCurrentTab" is read, and it is passed as the city to
	 * the submit confirmation listener.
	 */
	private SharedPreferences positionPrefs;

	/**
	 * 车型数据
	 */
	private List carTypeModels;

	/**
	 * 已选车型数据
	 */
	List selectedCars;

	/**
	 * 已选司机ID
	 */
	List selectedDriverIds;

	/**
	 * 任务类别选择器视图适配器
	 */
	ArrayAdapter taskTypeAdapter = null;

	/**
	 * 用车范围选择器视图适配器
	 */
	ArrayAdapter rangeAdapter = null;

	/**
	 * 用车原因选项及文本数组
	 */
	private String[] reasons;

	/**
	 * 用车原因布局
	 */
	private LinearLayout reasonLayout;

	/**
	 * 任务类别数组，保存选项
	 */
	String[] taskTypes;

	/**
	 * 用车范围数组
	 */
	String[] useCarList;

	/**
	 * Read by the same index as useCarList, so the two resource arrays must line up entry for
	 * entry: index 0 shows useCarList[0] and stores useCarIntList[0] in unitValue.
	 */
	String[] useCarIntList;

	/**
	 * 用车范围值
	 */
	String unitValue;

	/**
	 * 任务类别值
	 */
	String taskLevel;

	/**
	 * 用车范围
	 */
	String unitSelected;

	/**
	 * 已选司机
	 */
	List selectedDrivers = new ArrayList();

	/**
	 * Entries of "id|name|phone" joined by ",", built by joinDrivers and saved as the draft key
	 * "driverstrsv".
	 */
	String driverInfoStr;

	/**
	 * Entries of "id|code|name|description|count" joined by ",", built by joinSelectedCars and
	 * saved as "cartypestrsv".
	 */
	String carTypeInfoStr;

	/**
	 * The "sn" argument: when it is non-empty, initData loads that session; when it is empty,
	 * loadDefaultsIfNew loads departments instead.
	 */
	String sessionId;

	String organId;

	/**
	 * Passed to both selector activities and compared with the draft's "userid" so that a draft is
	 * restored only for the same user.
	 */
	String userId;

	String userIdCopy;

	/**
	 * Taken from the arguments, or from rempsw.xml when the argument is empty; restoreDraft
	 * restores car types only when the cached value matches it.
	 */
	private String serverModel;

	String sourceTag;

	/**
	 * Shared with showDateTimePicker, which resets it to the current time on every call.
	 */
	private Calendar calendar;

	/**
	 * Minute precision; isFutureTime formats and re-parses "now" with it to drop seconds before
	 * comparing.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * 当前位置纬度
	 */
	double latitude = 0;

	/**
	 * 当前位置经度
	 */
	double longitude = 0;

	/**
	 * requestLocationSearch sends these two strings only when both are non-empty.
	 */
	String myLatitude;

	String myLongitude;

	/**
	 * 定位请求
	 */
	LocationClient locationClient = null;

	/**
	 * 选择时间框中默认响应分钟值
	 */
	int defaultMinuteIndex = AppConstants.MINUTE_VALUES.length / 2;

	/**
	 * Captured in bindViews for the first loads. The submit and the location list check the
	 * current connection again.
	 */
	private boolean networkAvailable;

	/**
	 * Rebuilt on every showFloatMenu call.
	 */
	private WindowManager.LayoutParams popupLayoutParams = null;

	/**
	 * Application-level WindowManager, so the floating menu is added to and removed from the same
	 * manager.
	 */
	private WindowManager windowManager;

	List pendingDrivers = new ArrayList();

	List pendingCars = new ArrayList();

	/**
	 * 常用地点数据
	 */
	List commonLocations = new ArrayList();

	String pendingDate;

	/**
	 * 定位回调
	 */
	private BDLocationListener locationListener = new LocationListener(this);

	TextView tipText;

	/**
	 * 特殊车辆标志
	 */
	private String specialCarFlag;

	Spinner deptSpinner, nameSpinner;

	ProgressBar deptProgress, nameProgress;

	DeptListAdapter deptAdapter, nameAdapter;

	/**
	 * 用车时长（数值加单位）
	 */
	private String useDays;

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 用车时长
	 */
	private LinearLayout useTimeUnitLayout;

	/**
	 * 用车时长所选取框
	 */
	private View unitPopupView;

	/**
	 * 时长响应布局
	 */
	private LinearLayout tvhour, tvday, tvbanday;

	/**
	 * 选择用车时长弹出框
	 */
	PopupWindow unitPopup;

	/**
	 * 上车地点弹出框
	 */
	PopupWindow locationPopup;
	/**
	 * Inflated once in setupLocationPopup; it holds the loading view and the common-location list.
	 */
	private View locationPopupView;
	/**
	 * Snapshot of the form taken by submitApplication before validation.
	 */
	private String userNum, startTime, upPlace, downPlace, reasonText, unitText;
	/**
	 * Read from rempsw.xml "realname" and "phone"; submit rejects an empty userName or one equal
	 * to the "please select" text.
	 */
	String userName, userPhone;

	String selectedName, selectedDeptName, selectedPlace, selectedRegion, selectedDeptId;

	/**
	 * 开启更多选项弹出菜单
	 */
	private LinearLayout floatMenuView;

	/**
	 * 更多选项显示按钮
	 */
	private ImageButton floatMenuButton;

	DeptModel selectedDept, selectedName1;

	/**
	 * 选择位置弹出框布局
	 */
	RelativeLayout locationPopupLayout;

	/**
	 * 常用地点加载
	 */
	LinearLayout locationLoading;

	/**
	 * 常用地点显示
	 */
	ListView locationList;
	
	/**
	 * Registers the host activity with AppManager when the fragment is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}

	/**
	 * The order of steps matters: reasons must exist before bindViews builds the reason buttons.
	 * bindViews opens userPrefs, which initData then reads. initData fills taskTypes, useCarList
	 * and sessionId, which the spinner setup and loadDefaultsIfNew depend on.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_easy_applycar_to_maanshanqu, container, false);
		// Fresh lists per view creation, so the selector activities always receive non-null lists.
		carTypeModels = new ArrayList();
		selectedCars = new ArrayList();
		reasons = getResources().getStringArray(R.array.user_car_reasons_provence);
		bindViews(view);
		initData();
		startLocation();
		loadDefaultsIfNew();
		setupTaskTypeSpinner();
		setupRangeSpinner();
		setupUnitPopup();
		setupLocationPopup();

		return view;
	}
	

	/**
	 * A new application with no session id starts from the department list; an existing session is
	 * loaded by initData instead.
	 */
	private void loadDefaultsIfNew() {
		if (TextUtils.isEmpty(sessionId)) {
			loadDepartments();
		}
	}
	
	
	/**
	 * Besides binding views, this captures networkAvailable once, opens the four preference files
	 * and registers this fragment as the click handler for the clickable layouts.
	 */
	private void bindViews(View view) {
		calendar = Calendar.getInstance();
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		selectDateLayout = (LinearLayout) view.findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
		useTimeUnitLayout = (LinearLayout) view.findViewById(R.id.usetimedanwei);
		dateShow = (TextView) view.findViewById(R.id.dateshow);
		unitShow = (TextView) view.findViewById(R.id.danwei);
		locationProgress = (ProgressBar) view.findViewById(R.id.progreeelocation);
		upLocationEdit = (EditText) view.findViewById(R.id.up_location);
		carTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
		driverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);
		downLocationInput = (AutoCompleteTextView) view.findViewById(R.id.down_location);
		reasonEdit = (EditText) view.findViewById(R.id.ed_reason);
		dayEdit = (EditText) view.findViewById(R.id.txt_day);
		commonLocationButton = (Button) view.findViewById(R.id.btn_common);
		carTypeGrid = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) view.findViewById(R.id.drivergridView);
		submitButton = (Button) view.findViewById(R.id.submit);
		carNumEdit = (EditText) view.findViewById(R.id.et_uusercarnum);
		phoneEdit = (EditText) view.findViewById(R.id.txt_phone);
		taskTypeSpinner = (Spinner) view.findViewById(R.id.spin_leibie);
		rangeSpinner = (Spinner) view.findViewById(R.id.spin_fanwei);
		remarkEdit = (EditText) view.findViewById(R.id.ed_beizu);
		deptSpinner = (Spinner) view.findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) view.findViewById(R.id.spin_name);
		deptProgress = (ProgressBar) view.findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) view.findViewById(R.id.progressname);
		userPrefs = getActivity().getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		historyPrefs = getActivity().getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		applyCarPrefs = getActivity().getSharedPreferences("applycar_infor.xml", Context.MODE_PRIVATE);
		positionPrefs = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
		
		
		selectDateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);
		useTimeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
		// Needs reasonLayout, so it must run after the lookup on the previous line.
		addReasonButtons();
		// History is read only here, so destinations saved by saveSearchHistory appear in the
		// dropdown only after the view is recreated.
		setupHistory(historyPrefs.getString("history", ""));
	}

	/**
	 * Adds one inflated button per reason string. Each text view's tag carries its index as a
	 * string (the third reason is tagged "2") for ReasonClickListener.
	 */
	private void addReasonButtons() {
		for (int i = 0; i < reasons.length; i++) {
			View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
			TextView textTv = (TextView) view.findViewById(R.id.tv);
			textTv.setText(reasons[i]);
			textTv.setTag(i + "");
			textTv.setOnClickListener(new ReasonClickListener(this));
			reasonLayout.addView(view);
		}
	}
	
	

	/**
	 * History is a comma-joined string with a trailing comma. split drops the trailing empty
	 * entry, so "A,B," gives two items, while "" gives one empty item. Only the last ten stored
	 * entries are offered, since saveSearchHistory appends new ones at the end.
	 */
	private void setupHistory(String history) {
		String[] items = history.split(",");
		historyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, items);
		// With 13 stored items, positions 3 through 12 are copied, so the ten newest entries
		// remain in their stored order.
		if (items.length > 10) {
			String[] lastest = new String[10];
			System.arraycopy(items, items.length - 10, lastest, 0, 10);
			historyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, lastest);
		}
		downLocationInput.setAdapter(historyAdapter);
	}

	/**
	 * Defaults to the last task type, and taskLevel is set to match so a value exists even if the
	 * listener never fires.
	 */
	private void setupTaskTypeSpinner() {
		taskTypeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, taskTypes);
		taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);
		taskTypeSpinner.setSelection(taskTypes.length - 1, true);
		if (taskTypes.length != 0) {
			taskLevel = taskTypes[taskTypes.length - 1];
		}

		taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener(this));
	}

	/**
	 * Defaults to the first range entry, setting both the shown text and the parallel integer
	 * value.
	 */
	private void setupRangeSpinner() {
		rangeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, useCarList);
		rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rangeSpinner.setAdapter(rangeAdapter);
		rangeSpinner.setSelection(0, true);
		if (useCarList.length != 0) {
			unitSelected = useCarList[0];
			unitValue = useCarIntList[0];
		}
		rangeSpinner.setOnItemSelectedListener(new RangeSelectListener(this));
	}

	/**
	 * Uses the networkAvailable value captured in bindViews, not a fresh check.
	 */
	final void loadDepartments() {
		if (networkAvailable) {
			new DeptLoadTask(this).execute(AppConstants.DEPT_LIST_URL);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads the drivers of one department; it has the same offline behaviour as loadDepartments.
	 */
	private void loadDrivers(String departId) {
		if (networkAvailable) {
			new DriverLoadTask(this).execute(departId, AppConstants.DRIVER_LIST_URL);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * Appends the trimmed destination plus ',' and saves only when it is not already a whole
	 * entry of the history. Empty input saves nothing.
	 */
	final void saveSearchHistory() {
		String str = downLocationInput.getText().toString().trim();
		SharedPreferences preferences = getActivity().getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		String longhistory = preferences.getString("history", "");
		StringBuilder builder = new StringBuilder(longhistory);

		if (!TextUtils.isEmpty(str)) {
			builder.append(str + ",");
			// Leading commas are added so the first entry can match too. With history "A,B,",
			// input "B" finds ",B," in ",A,B," and nothing is written, while input "C" stores
			// "A,B,C,".
			if (!("," + longhistory).contains("," + str + ",")) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("history", builder.toString());
				editor.commit();
			}
		}
	}

	/**
	 * Fills user data from rempsw.xml and the option arrays from resources, then reads the
	 * arguments. Nothing from the arguments is set when getArguments returns null.
	 */
	private void initData() {
		userPhone = userPrefs.getString("phone", "");
		userName = userPrefs.getString("realname", "");
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + userPhone + ")");
		taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
		useCarList = getResources().getStringArray(R.array.usecar_list);
		useCarIntList = getResources().getStringArray(R.array.usecar_list_int);
		arguments = getArguments();
		if (arguments != null) {
			sessionId = arguments.getString("sn");
			organId = arguments.getString("organid");
			userId = arguments.getString("userid");
			userIdCopy = userId;
			serverModel = arguments.getString("servermodel");
			System.out.println("userid: " + userId);
			System.out.println("servermodel: " + serverModel);

			Log.v("---ly---", sessionId + "");
			// An existing session is fetched from the server rather than rebuilt from a draft.
			if(!TextUtils.isEmpty(sessionId)){
				loadSessionInfo(sessionId);			
			}
			
			// An empty servermodel argument falls back to the value stored in rempsw.xml.
			if(TextUtils.isEmpty(serverModel)){
				serverModel = userPrefs.getString("servermodel", "");
			}
			
			sourceTag = "";
		}
	}

	@SuppressLint("InflateParams")
	private void setupUnitPopup() {
		unitPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_usetime_danwei, null);
		unitPopup = new PopupWindow(unitPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		unitPopup.setBackgroundDrawable(new BitmapDrawable());
		unitPopup.setOutsideTouchable(true);
		unitPopup.setFocusable(true);
		tvhour = (LinearLayout) unitPopupView.findViewById(R.id.xiaoshi);
		tvday = (LinearLayout) unitPopupView.findViewById(R.id.day);
		tvbanday = (LinearLayout) unitPopupView.findViewById(R.id.banday);
		tvhour.setOnClickListener(new HourUnitClickListener(this));
		tvday.setOnClickListener(new DayUnitClickListener(this));
		tvbanday.setOnClickListener(new HalfDayUnitClickListener(this));
	}

	@SuppressLint("InflateParams")
	private void setupLocationPopup() {
		locationPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
		locationPopup = new PopupWindow(locationPopupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
		ColorDrawable cd = new ColorDrawable(0x7F000000);
		locationPopup.setBackgroundDrawable(cd);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);
		locationPopup.setAnimationStyle(R.style.AnimBottom);
		locationPopupLayout = (RelativeLayout) locationPopupView.findViewById(R.id.pop_layout);
		locationLoading = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
		locationList = (ListView) locationPopupView.findViewById(R.id.uplocationlistView);
		locationPopupLayout.setOnClickListener(this);
		// A view keeps only one click listener, so taps on the popup layout go to
		// LocationPopupClickListener and not to onClick.
		locationPopupLayout.setOnClickListener(new LocationPopupClickListener(this));
		locationList.setOnItemClickListener(new LocationItemClickListener(this));
	}

	/**
	 * Fetches the saved application for the given session id; without a network at bind time it
	 * only shows a toast.
	 */
	private void loadSessionInfo(String id) {
		if (networkAvailable) {
			new SessionInfoLoadTask(this).execute(id, AppConstants.SESSION_INFO_URL);
		} else {
			Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Any earlier client is unregistered and stopped first, so only one client feeds
	 * locationListener. The options ask for GPS-first fixes in bd09ll coordinates every 5000 ms.
	 * requestLocation asks for a fix right after start.
	 */
	private void startLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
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
	 * Acts only on a started client, and clears both the client and the listener.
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
	 * The floating menu is removed here if onPause did not already remove it.
	 */
	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
	}

	/**
	 * The floating menu is removed on every pause and re-added in onResume, so only one copy is
	 * attached at a time.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}

		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		showFloatMenu();
		StatService.onResume(this);
	}

	/**
	 * Parses the carTypeInfoStr format. "3|C01|Van|desc|2" becomes a selected model with id 3,
	 * count 2 and mode 1. Entries without exactly five fields are skipped, a non-numeric count
	 * throws NumberFormatException, and empty input gives an empty list.
	 */
	private List parseSelectedCars(String carTypeString) {
		List selectedModels = new ArrayList();
		if (!TextUtils.isEmpty(carTypeString)) {
			String[] carArray = carTypeString.split(",");
			for (int i = 0; i < carArray.length; i++) {
				String[] carStr = carArray[i].split("\\|");
				if (carStr != null && carStr.length == 5) {
					CarTypeModel model = new CarTypeModel();
					model.setId(carStr[0]);
					model.setCode(carStr[1]);
					model.setName(carStr[2]);
					model.setDescription(carStr[3]);
					model.setCount(Integer.valueOf(carStr[4]));
					model.setMode(1);
					model.setSelected(true);
					selectedModels.add(model);
				}
			}
			return selectedModels;
		} else {
			return selectedModels;
		}
	}

	/**
	 * Parses "id|name|phone" entries; any entry that does not split into exactly three fields is
	 * skipped.
	 */
	private List parseDrivers(String driversString) {
		List models = new ArrayList();
		if (!TextUtils.isEmpty(driversString)) {
			String[] driverArray = driversString.split(",");
			for (int i = 0; i < driverArray.length; i++) {
				String[] driverStr = driverArray[i].split("\\|");
				if (driverStr != null && driverStr.length == 3) {
					DriverModel model = new DriverModel();
					model.setId(driverStr[0]);
					model.setName(driverStr[1]);
					model.setPhone(driverStr[2]);
					models.add(model);
				}
			}
			return models;
		} else {
			return models;
		}
	}

	/**
	 * Inverse of parseDrivers for fields that contain no "|" or ",". Two drivers give
	 * "1|A|111,2|B|222" with no trailing comma, and a null or empty list gives "".
	 */
	private String joinDrivers(List models) {
		String driversString = "";
		if (models != null && models.size() != 0) {
			for (int i = 0; i < models.size(); i++) {
				if (i == models.size() - 1) {
					driversString += ((DriverModel) models.get(i)).getId() + "|";
					driversString += ((DriverModel) models.get(i)).getName() + "|";
					driversString += ((DriverModel) models.get(i)).getPhone();
				} else {
					driversString += ((DriverModel) models.get(i)).getId() + "|";
					driversString += ((DriverModel) models.get(i)).getName() + "|";
					driversString += ((DriverModel) models.get(i)).getPhone() + ",";
				}
			}
			return driversString;
		} else {
			return driversString;
		}
	}

	/**
	 * Keeps the first "|" field of each entry, so "1|A|111,2|B|222" gives ["1","2"]. It is used to
	 * rebuild the driver selection ids from a draft.
	 */
	final List parseDriverIds(String driversString) {
		List driversArray = new ArrayList();
		if (!TextUtils.isEmpty(driversString)) {
			String[] array = driversString.split(",");
			for (int i = 0; i < array.length; i++) {
				String[] subArray = array[i].split("\\|");
				if (subArray != null) {
					driversArray.add(subArray[0]);
				}
			}
			return driversArray;
		} else {
			return driversArray;
		}
	}

	/**
	 * Builds five fields per car in the order parseSelectedCars reads them, comma-separated with
	 * no trailing comma.
	 */
	private String joinSelectedCars(List models) {
		String typesString = "";
		if (models != null && models.size() != 0) {
			for (int i = 0; i < models.size(); i++) {
				if (i == models.size() - 1) {
					typesString += ((CarTypeModel) models.get(i)).getId() + "|";
					typesString += ((CarTypeModel) models.get(i)).getCode() + "|";
					typesString += ((CarTypeModel) models.get(i)).getName() + "|";
					typesString += ((CarTypeModel) models.get(i)).getDescription() + "|";
					typesString += ((CarTypeModel) models.get(i)).getCount();
				} else {
					typesString += ((CarTypeModel) models.get(i)).getId() + "|";
					typesString += ((CarTypeModel) models.get(i)).getCode() + "|";
					typesString += ((CarTypeModel) models.get(i)).getName() + "|";
					typesString += ((CarTypeModel) models.get(i)).getDescription() + "|";
					typesString += ((CarTypeModel) models.get(i)).getCount() + ",";
				}
			}
			return typesString;
		} else {
			return typesString;
		}
	}

	/**
	 * 当前日期显示
	 */

	TextView dateShow;

	/**
	 * Opens a dialog with today's date and the current hour. The minute is set to
	 * defaultMinuteIndex, and DateUtil.initTimePicker is applied before the buttons are attached.
	 * The positive listener receives both pickers to read the chosen value.
	 */
	private void showDateTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dateView = View.inflate(getActivity(), R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) dateView.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(dateView);
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(defaultMinuteIndex);
		DateUtil.initTimePicker(timePicker);
		builder.setPositiveButton(R.string.submit, new DateTimePositiveListener(this, datePicker, timePicker))
				.setNegativeButton(R.string.cancel, new DateTimeNegativeListener(this));
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Truncates "now" to the minute through format and parse. At 10:30:45, a selected 10:30 is
	 * accepted, while 10:29 shows the alert toast and returns false. A parse failure counts as
	 * accepted.
	 */
	private boolean isFutureTime(Date selectTime) {
		boolean result = false;
		Calendar now = Calendar.getInstance();
		Date nowday = now.getTime();
		String nowday_str = dateFormat.format(nowday);
		try {
			Date d = dateFormat.parse(nowday_str);
			System.out.println("nowtime=" + nowday_str);
			System.out.println("seltime=" + selectTime);
			if (d.after(selectTime)) {
				// 在今天以前
				result = false;
				Toast.makeText(getActivity(), R.string.alertmsg, Toast.LENGTH_SHORT).show();
			} else {
				// 在今天以后
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			result = true;
			System.out.println("aftertoday exception");
		}
		return result;
	}

	/**
	 * Sends the current coordinates to LocationSearchTask; without both values it only shows the
	 * "locating" toast.
	 */
	private void requestLocationSearch() {
		if (!TextUtils.isEmpty(myLatitude) && !TextUtils.isEmpty(myLongitude)) {
			System.out.println("myLatitude: " + myLatitude + " myLongitude: " + myLongitude);
			new LocationSearchTask(this).execute(myLatitude, myLongitude);
		} else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(),R.string.locationnowing, Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Request code 0. It passes the current selection and the full type list so the chooser starts
	 * from them, and onActivityResult takes both back.
	 */
	final void openCarTypeSelector() {
		Intent intent = new Intent(getActivity(), MySelectCarSelfActivity.class);
		intent.putExtra("carSelect", 0);
		Bundle bd = new Bundle();

		bd.putSerializable("selectModels", (Serializable) selectedCars);
		bd.putSerializable("carTypeModels", (Serializable) carTypeModels);
		bd.putString("userid", userId);

		intent.putExtras(bd);
		startActivityForResult(intent, 0);
	}

	/**
	 * 选择司机方法
	 */
	final void openDriverSelector() {
		// Drivers can be chosen only after at least one car type, since an empty id string shows a
		// toast instead. This call also overwrites carTypeStr.
		carTypeStr = carIdsString(selectedCars);
		if (!TextUtils.isEmpty(carTypeStr)) {
			Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
			Bundle bd = new Bundle();
			bd.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
			bd.putString("userid", userId);
			intent.putExtras(bd);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getActivity(), R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches on request code: 1 for drivers, 0 for car types. resultCode is not checked, so
	 * any result that carries data is applied.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			selectedDrivers.clear();
			selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
			/**
			 * ID列表也需接收
			 */
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			// The adapter and the draft string are both rebuilt from the returned list, so the
			// grid and a later saveDraft agree.
			DriverListAdapter adapter = new DriverListAdapter(getActivity(), selectedDrivers);
			driverInfoStr = joinDrivers(selectedDrivers);
			System.out.println("driverstrsv=" + driverInfoStr);
			driverGrid.setAdapter(adapter);

		} else if (requestCode == 0 && data != null) {

			Bundle bd = data.getExtras();

			if (bd != null) {
				// Both lists are replaced with the chooser's copies, so the next
				// openCarTypeSelector starts from this selection.
				selectedCars = (List) bd.getSerializable("selectModels");

				carTypeModels = (List) bd.getSerializable("carTypeModels");

				CarTypeAdapter adapter = new CarTypeAdapter(getActivity(), selectedCars, true);

				carTypeGrid.setAdapter(adapter);

				carTypeInfoStr = joinSelectedCars(selectedCars);
			}
		}
	}

	/**
	 * Returns true when any selected car has special flag "1"; null or empty input gives false.
	 */
	private boolean hasTransferDriver(List list) {
		if (list != null && list.size() != 0) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				CarTypeModel result = (CarTypeModel) iterator.next();
				if ("1".equals(result.getSpecialCarFlag())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Joins driver ids with "|" ("1|2"), unlike the comma-separated draft strings.
	 */
	private String driverIdsString(List list) {
		String str = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					str += ((DriverModel) list.get(i)).getId();
				} else {
					str += ((DriverModel) list.get(i)).getId() + "|";
				}
			}
			return str;
		} else {
			return str;
		}
	}

	/**
	 * Joins car type ids with "|"; an empty result means no car type is selected, which submit and
	 * the driver selector reject.
	 */
	private String carIdsString(List list) {
		String str = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					str += ((CarTypeModel) list.get(i)).getId();
				} else {
					str += ((CarTypeModel) list.get(i)).getId() + "|";
				}
			}
			return str;
		} else {
			return str;
		}
	}

	/**
	 * Id strings rebuilt by submitApplication; openDriverSelector also sets carTypeStr.
	 */
	String carTypeStr;
	String driverStr;
	/**
	 * Fills the confirmation view from the parameters, then adds the task type, range, car names
	 * and driver names, each list joined by ",". All values go to SubmitConfirmListener together
	 * with the city.
	 */
	private void showSubmitDialog(final String usedays, String userPhone,
			String userUserNum, String userStartTime, String userUpPlace,
			String userDownPlace, String userReasonText, String userName,
			String userRemarkText) {
		View view = View.inflate(getActivity(),
				R.layout.car_easy_submit_dialog_to_maanshanqu, null);
		final Dialog dialog = DialogUtil.createDialog(getActivity(), view, "确认提交用车申请");
		// An empty string is used when no tab has been stored.
		String city = positionPrefs.getString("mCurrentTab", "");
		TextView startDate = (TextView) view.findViewById(R.id.startDatedialog);
		TextView usernumpersion = (TextView) view.findViewById(R.id.usernumperson);
		TextView userphone = (TextView) view.findViewById(R.id.userpersonphone);
		TextView userup = (TextView) view.findViewById(R.id.userpersonup);
		TextView userdown = (TextView) view.findViewById(R.id.userpersondown);
		TextView userreason = (TextView) view.findViewById(R.id.userpersonreason);
		TextView usercar = (TextView) view.findViewById(R.id.userpersoncar);
		TextView userdriver = (TextView) view.findViewById(R.id.userpersondriiver);
		TextView days = (TextView) view.findViewById(R.id.usedays);
		TextView person = (TextView) view.findViewById(R.id.userperson);
		TextView leibie = (TextView) view.findViewById(R.id.taskleibie);
		TextView sscope = (TextView) view.findViewById(R.id.scorpe);
		TextView beizuDialog = (TextView) view.findViewById(R.id.dialog_beizu);
		Button cancle = (Button) view.findViewById(R.id.dialogCancel);
		Button submit = (Button) view.findViewById(R.id.dialogSubmit);

		startDate.setText(userStartTime);
		usernumpersion.setText(userUserNum);
		// userPhone is the parameter: the phone chosen in submitApplication, not the field.
		userphone.setText(userPhone);
		userup.setText(userUpPlace);
		userdown.setText(userDownPlace);
		userreason.setText(userReasonText);
		person.setText(userName);
		days.setText(usedays);
		leibie.setText(taskLevel);
		sscope.setText(unitSelected);
		beizuDialog.setText(userRemarkText);
		String carInfo = "";
		if (selectedCars != null) {
			for (int i = 0; i < selectedCars.size(); i++) {
				if (i == selectedCars.size() - 1) {
					carInfo = carInfo
							+ ((CarTypeModel) selectedCars.get(i)).getName();
				} else {
					carInfo = carInfo
							+ ((CarTypeModel) selectedCars.get(i)).getName() + ",";
				}
			}
		}
		usercar.setText(carInfo);
		String driverInfo = "";
		if (selectedDrivers != null) {
			for (int i = 0; i < selectedDrivers.size(); i++) {
				if (i == selectedDrivers.size() - 1) {
					driverInfo = driverInfo
							+ ((DriverModel) selectedDrivers.get(i)).getName();
				} else {
					driverInfo = driverInfo
							+ ((DriverModel) selectedDrivers.get(i)).getName() + ",";
				}
			}
		}
		userdriver.setText(driverInfo);
		cancle.setOnClickListener(new SubmitCancelListener(this, dialog));
		submit.setOnClickListener(new SubmitConfirmListener(this,
				userStartTime, dialog, usedays, userUserNum,
				userUpPlace, userDownPlace, userReasonText, userPhone, userName,
				userRemarkText, city));
	}

	/**
	 * Checks in order: user name, start time, duration, pickup place, reason, task type
	 * placeholder, then car type. Only the first failure shows its toast. The network is then
	 * checked afresh. A special car requires a driver before the dialog opens.
	 */
	private void submitApplication() {
		userNum = carNumEdit.getText().toString().trim();
		startTime = dateShow.getText().toString().trim();
		upPlace = upLocationEdit.getText().toString().trim();
		downPlace = downLocationInput.getText().toString().trim();
		reasonText = reasonEdit.getText().toString().trim();
		unitText = unitShow.getText().toString().trim();
		String day = dayEdit.getText().toString().trim();
		// The number and the unit text are joined without a space, such as "2" followed by the
		// selected unit.
		useDays = day + unitText;
		driverStr = driverIdsString(selectedDrivers);
		carTypeStr = carIdsString(selectedCars);
		remark = remarkEdit.getText().toString().trim();
		if (TextUtils.isEmpty(userName) || getResources().getString(R.string.pleaseselect).equals(userName)) {
			Toast.makeText(getActivity(), R.string.selectusercar, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(getActivity(), R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(day)) {
			Toast.makeText(getActivity(), R.string.inputusedays, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upPlace)) {
			Toast.makeText(getActivity(), R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reasonText)) {
			Toast.makeText(getActivity(), R.string.beizhustr, Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
			Toast.makeText(getActivity(), R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeStr)) {
			Toast.makeText(getActivity(), R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
		} else {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				boolean hasTransfer = hasTransferDriver(selectedCars);
				if (hasTransfer) {
					specialCarFlag = "1";
				} else {
					specialCarFlag = "0";
				}
				if (hasTransfer && TextUtils.isEmpty(driverStr)) {
					Toast.makeText(getActivity(), R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
				} else {
					String phone = phoneEdit.getText().toString().trim();
					// An empty phone field falls back to userPhone from preferences.
					showSubmitDialog(useDays, TextUtils.isEmpty(phone) ? userPhone : phone, userNum, startTime,
							upPlace, downPlace, reasonText, userName,
							remark);
				}
				
			} else {
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Compares ids as DeptModel entries and returns the first match. An empty id or no match gives
	 * 0, which cannot be told apart from a match at position 0.
	 */
	final int indexOfCarType(List carTypes, String typeId) {
		int carSelectInt = 0;
		if (!TextUtils.isEmpty(typeId)) {
			for (int i = 0; i < carTypes.size(); i++) {
				if (typeId.equals(((DeptModel) carTypes.get(i)).getId())) {
					carSelectInt = i;
					break;
				}
			}
		}
		return carSelectInt;
	}

	/**
	 * Toggles the popup anchored at the bottom of the activity's main view. Locations are fetched
	 * only while commonLocations is empty; otherwise the existing list is shown again.
	 */
	private void toggleLocationPopup() {
		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			locationPopup.showAtLocation(getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				if (commonLocations == null || commonLocations.size() == 0) {
					new LocationLoadTask(this).execute(AppConstants.COMMON_LOCATION_URL);
				} else {
					LocationListAdapter adapter = new LocationListAdapter(getActivity(), commonLocations);
					locationList.setAdapter(adapter);
				}
			} else {
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Routes the clickable views bound in bindViews; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectdate:
			showDateTimePicker();
			break;
		case R.id.usetimedanwei:
			if (unitPopup.isShowing()) {
				unitPopup.dismiss();
			} else {
				unitPopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			requestLocationSearch();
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
	 * Adds a non-focusable phone-type overlay at the top right. When addView throws
	 * BadTokenException or SecurityException, floatMenuView stays null so onPause and onDestroy
	 * skip removal. Measuring with UNSPECIFIED gives the menu its natural size.
	 */
	@SuppressLint("InflateParams")
	private void showFloatMenu() {
		popupLayoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getActivity().getApplication().getSystemService(getActivity().getApplication().WINDOW_SERVICE);
		popupLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		popupLayoutParams.format = PixelFormat.RGBA_8888;
		popupLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		popupLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		popupLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		popupLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatMenuView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.alert_window_menu, null);
		try {
			windowManager.addView(floatMenuView, popupLayoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatMenuView = null;
			return;
		}
		floatMenuButton = (ImageButton) floatMenuView.findViewById(R.id.alert_window_imagebtn);
		floatMenuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		floatMenuButton.setOnClickListener(new FloatMenuButtonListener(this));
		floatMenuView.setOnClickListener(new FloatMenuClickListener(this));
	}

	/**
	 * Writes the form, selections and servermodel for this user and sets "flag" so restoreDraft
	 * knows a draft exists. commit writes synchronously.
	 */
	final void saveDraft() {
		SharedPreferences.Editor editor = applyCarPrefs.edit();
		editor.putBoolean("flag", true);
		editor.putString("userid", userId);
		editor.putString("userphone", phoneEdit.getText().toString());
		editor.putString("renshu", carNumEdit.getText().toString());
		editor.putString("day", dayEdit.getText().toString());
		editor.putString("upplace", upLocationEdit.getText().toString());
		editor.putString("downplace", downLocationInput.getText().toString());
		editor.putString("reason", reasonEdit.getText().toString());
		editor.putString("flag_zc", specialCarFlag);
		editor.putString("driverstrsv", driverInfoStr);
		editor.putString("cartypestrsv", carTypeInfoStr);
		editor.putString("servermodel", serverModel);
		editor.commit();
	}

	/**
	 * Restores only when a draft exists for the current userId. The start date is reset to now.
	 * Drivers are always restored, while car types return only when the cached servermodel equals
	 * the current one. The saved special flag goes onto the first car only.
	 */
	final void restoreDraft() {
		String idCache = applyCarPrefs.getString("userid", "");
		if (applyCarPrefs.getBoolean("flag", false) && idCache.equals(userId)) {
			String userPhoneCache = applyCarPrefs.getString("userphone", "");
			String userNumCache = applyCarPrefs.getString("renshu", "");
			String userDayNumCache = applyCarPrefs.getString("day", "");
			String userUpplaceCache = applyCarPrefs.getString("upplace", "");
			String userDownPlaceCache = applyCarPrefs.getString("downplace", "");
			String userReasonCache = applyCarPrefs.getString("reason", "");
			String serverModelCache = applyCarPrefs.getString("servermodel", "");
			// 选择司机车型
			driverInfoStr = applyCarPrefs.getString("driverstrsv", "");
			carTypeInfoStr = applyCarPrefs.getString("cartypestrsv", "");
			specialCarFlag = applyCarPrefs.getString("flag_zc", "");
			String day = DateUtil.formatDate(new Date());
			dateShow.setText(day);
			phoneEdit.setText(userPhoneCache);
			carNumEdit.setText(userNumCache);
			dayEdit.setText(userDayNumCache);
			upLocationEdit.setText(userUpplaceCache);
			downLocationInput.setText(userDownPlaceCache);
			reasonEdit.setText(userReasonCache);
			// 选择司机车型
			selectedDrivers = parseDrivers(driverInfoStr);
			System.out.println("driverinfor=" + driverInfoStr);
			selectedDriverIds = parseDriverIds(driverInfoStr);
			DriverListAdapter driverAdapter = new DriverListAdapter(getActivity(), selectedDrivers);
			driverGrid.setAdapter(driverAdapter);
			driverGrid.setOnItemClickListener(new DriverItemClickListener(this));
			if (serverModelCache.equals(serverModel)) {
				selectedCars = parseSelectedCars(carTypeInfoStr);
				if (selectedCars != null && selectedCars.size() != 0) {
					((CarTypeModel) selectedCars.get(0)).setSpecialCarFlag(specialCarFlag);
				}

				CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCars, true);
				carTypeGrid.setAdapter(carTypeAdapter);
				carTypeGrid.setOnItemClickListener(new CarItemClickListener(this));
			}
		} else {
			// No draft for this user, so only the "apply first" toast is shown.
			Toast.makeText(getActivity(), R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}

}
