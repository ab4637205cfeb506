/*
 * Drives a vehicle-use application form. It binds the form views, reads the user's phone, name and
 * server model from preferences and fragment arguments, and starts periodic location updates. It
 * also fills the task-type and use-scope spinners and builds a time-unit popup and a
 * common-location popup. Car types and drivers are chosen in separate activities started for
 * result with request codes 0 and 1. onActivityResult keeps each selection both as a list and as a
 * pipe/comma string, and those strings let saveApplyInfo and restoreApplyInfo persist and reload a
 * draft per user id. submitApply validates the fields in a fixed order and then builds a
 * confirmation dialog, while a floating overlay button is added on resume and removed on pause and
 * destroy.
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

public class ApplyCarXuanZhiFaFragment extends Fragment implements OnClickListener {

	// 开始时间
	private LinearLayout selectDateLayout;
	// 当前地点定位
	LinearLayout locationIconLayout;
	// 使用时间 天、小时
	private LinearLayout useTimeUnitLayout;
	/**
	 * Content view of timeUnitPopup, inflated once in initTimeUnitPopup; it holds the hour, day
	 * and half-day options.
	 */
	private View timeUnitView;

	TextView dateShowText;
	// 单位
	TextView unitText;

	ProgressBar locationProgress;
	
	// 出发地
	EditText upLocationEdit;

	// 选择车型
	private RelativeLayout carTypeLayout;
	// 选择司机
	private RelativeLayout driverLayout;

	private AutoCompleteTextView downLocationView;
	/**
	 * Dropdown source for downLocationView, holding at most the ten newest history entries.
	 */
	private ArrayAdapter historyAdapter;
	private SharedPreferences searchHistoryPrefs;

	/**
	 * Draft store written by saveApplyInfo and read by restoreApplyInfo; the "flag" key marks that
	 * a draft exists.
	 */
	private SharedPreferences applyInfoPrefs;
	/**
	 * Only its "mCurrentTab" value is read here, in setupConfirmDialog, where it is handed to the
	 * submit listener.
	 */
	private SharedPreferences positionPrefs;
	/**
	 * Selected drivers serialized as "id|name|phone" entries joined by commas, e.g.
	 * "3|Li|139,8|Wang|138".
	 */
	private String driverInfoStr;
	/**
	 * Selected car types serialized as "id|code|name|model|count" entries joined by commas;
	 * parseCarTypes reads the same layout.
	 */
	private String carTypeInfoStr;

	// 事由
	EditText reasonEdit;

	/**
	 * Current task-type name. setupTaskTypeSpinner presets it to the last array entry, and
	 * submitApply rejects it when it equals the select-task-level prompt.
	 */
	String taskType;
	private ArrayAdapter taskTypeAdapter = null;

	private ArrayAdapter useScopeAdapter = null;

	/**
	 * scope and scopeCode are kept in step by index into useScopeNames and useScopeCodes.
	 */
	String scope;

	String scopeCode;

	// 使用时长
	private EditText dayEdit;

	TextView tipText;

	PopupWindow timeUnitPopup;
	PopupWindow locationPopup;
	private LinearLayout floatView;
	private View locationPopupView;
	private WindowManager windowManager;
	private ImageButton floatButton;

	private LinearLayout reasonLayout;
	/**
	 * Loaded in onCreateView before bindViews, because addReasonButtons builds one button per
	 * entry.
	 */
	private String[] reasonTexts;

	// 常用地点
	private Button commonLocationButton;

	Spinner deptSpinner;
	Spinner nameSpinner;

	ProgressBar deptProgress;
	ProgressBar nameProgress;

	List deptList = new ArrayList();
	List nameList = new ArrayList();

	DeptListAdapter deptAdapter;
	DeptListAdapter nameAdapter;

	String deptId;

	DeptModel selectedDept;
	DeptModel selectedName;

	RelativeLayout popLayout;
	LinearLayout loadingLayout;
	ListView locationListView;

	List commonLocations = new ArrayList();

	/**
	 * Registered with each new LocationClient in startLocation; stopLocation unregisters it and
	 * sets it to null.
	 */
	private BDLocationListener locationListener = new LocationListener2(this);

	String pendingText;

	/**
	 * Taken from the "servermodel" argument, or from the saved login preferences when that is
	 * empty. restoreApplyInfo reloads saved car types only when the draft's value matches it.
	 */
	private String serverModel;

	String applicantUserId;

	private Button submitButton;

	private NoScrollGridView carTypeGridView;
	private NoScrollGridView driverGridView;

	// 备注
	private EditText remarkEdit;

	private String remark;

	private String peopleCount;

	private String startTime;

	private String upLocation;
	private String downLocation;

	private String reason;

	String phone;

	String realName;

	/**
	 * Pipe-joined ids of selectedCarTypes, e.g. "4|9". openDriverSelector and submitApply rebuild
	 * it and treat an empty value as no car type chosen.
	 */
	String carTypeIds;
	// 驾驶员ids
	String driverIds;
	/**
	 * Driver id strings passed to the driver selector so it can pre-mark choices. It stays null
	 * until a driver result or a restored draft sets it.
	 */
	private List selectedDriverIds;

	private String useDuration;

	/**
	 * "1" when any selected car type carries transfer flag "1", otherwise "0". It is set in
	 * submitApply and saved with the draft.
	 */
	private String transferFlag;

	/**
	 * Shared with showDateTimePicker, which resets it to the current time on every open.
	 */
	private Calendar calendar;

	/**
	 * Network state captured once in bindViews; loadTaskTypes and loadDrivers use this snapshot,
	 * while submitApply and toggleLocationPopup check again live.
	 */
	private boolean networkAvailable;

	String pendingValue;

	/**
	 * Minute precision; validateSelectedTime formats and reparses "now" with it to drop seconds.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private String unitName;
	private Bundle arguments;

	// 默认的分钟数
	int defaultMinute = AppConstants.MINUTE_ITEMS.length / 2;

	/**
	 * Both must be non-empty before reverseGeocodeCurrent starts a lookup.
	 */
	String myLatitude;
	String myLongitude;

	double defaultLatitude = 0;
	double defaultLongitude = 0;

	String lastAddress;
	String lastCity;

	LocationClient locationClient = null;

	SharedPreferences rempswPrefs;

	/**
	 * Full car type list and current selection. Both go to the car type selector and are replaced
	 * by the lists it returns.
	 */
	private List carTypeModels;
	private List selectedCarTypes;
	private WindowManager.LayoutParams floatLayoutParams = null;

	/**
	 * Loaded in initUserInfo, which therefore has to run before setupTaskTypeSpinner reads it.
	 */
	String[] taskTypeNames;

	String[] useScopeNames;
	String[] useScopeCodes;
	private EditText peopleEdit;
	EditText phoneEdit;

	String selectedCarTypeName;
	String selectedDriverName;

	private Spinner spinner_type;
	private Spinner spinner_range;
	/**
	 * Read from the "sn" argument; when it is empty or absent, loadDefaultsIfNoSerial fetches task
	 * types.
	 */
	String serialNumber;
	String organId;
	String userId;
	private LinearLayout hourOptionLayout;
	private LinearLayout dayOptionLayout;
	private LinearLayout halfDayOptionLayout;
	private List selectedDrivers = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the host activity with the shared AppManager instance.
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.car_easy_apply_to_xuanchengzhifa, container, false);

		// Created before bindViews so openCarTypeSelector always has lists to pass.
		carTypeModels = new ArrayList();
		selectedCarTypes = new ArrayList();

		reasonTexts = getResources().getStringArray(
				R.array.user_car_reasons_provence);
		// 绑定
		bindViews(view);

		// The order matters. initUserInfo needs rempswPrefs and phoneEdit from bindViews, and it
		// sets taskTypeNames, useScopeNames and serialNumber, which the spinner setup and
		// loadDefaultsIfNoSerial read afterwards.
		initUserInfo();
		startLocation();
		loadDefaultsIfNoSerial();
		setupTaskTypeSpinner();
		setupUseScopeSpinner();
		initTimeUnitPopup();
		initLocationPopup();

		return view;
	}

	/**
	 * Starts the task-type request only when no serial number arrived in the arguments; a null
	 * serial counts as empty.
	 */
	private void loadDefaultsIfNoSerial() {
		if (TextUtils.isEmpty(serialNumber)) {

			loadTaskTypes();
		}
	}

	private void bindViews(View view) {
		calendar = Calendar.getInstance();

		// Single network check; later loads keep using this value even if connectivity changes.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());

		selectDateLayout = (LinearLayout) view.findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) view
				.findViewById(R.id.dingweilocationicon);

		useTimeUnitLayout = (LinearLayout) view.findViewById(R.id.usetimedanwei);

		dateShowText = (TextView) view.findViewById(R.id.dateshow);
		unitText = (TextView) view.findViewById(R.id.danwei);
		locationProgress = (ProgressBar) view
				.findViewById(R.id.progreeelocation);
		upLocationEdit = (EditText) view.findViewById(R.id.up_location);

		/** 选择车型 */
		carTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
		/** 选择司机 */
		driverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);

		downLocationView = (AutoCompleteTextView) view
				.findViewById(R.id.down_location);

		reasonEdit = (EditText) view.findViewById(R.id.ed_reason);
		dayEdit = (EditText) view.findViewById(R.id.txt_day);

		commonLocationButton = (Button) view.findViewById(R.id.btn_common);

		carTypeGridView = (NoScrollGridView) view
				.findViewById(R.id.carTypegridView);
		driverGridView = (NoScrollGridView) view
				.findViewById(R.id.drivergridView);

		submitButton = (Button) view.findViewById(R.id.submit);

		peopleEdit = (EditText) view.findViewById(R.id.et_uusercarnum);
		phoneEdit = (EditText) view.findViewById(R.id.txt_phone);

		// 任务级别
		spinner_type = (Spinner) view.findViewById(R.id.spin_leibie);
		// 车辆使用范围
		spinner_range = (Spinner) view.findViewById(R.id.spin_fanwei);
		// 备注
		remarkEdit = (EditText) view.findViewById(R.id.ed_beizu);

		// 单位部门
		deptSpinner = (Spinner) view.findViewById(R.id.spin_dept);

		// 单位员工
		nameSpinner = (Spinner) view.findViewById(R.id.spin_name);

		deptProgress = (ProgressBar) view.findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) view.findViewById(R.id.progressname);

		// Login data (phone, realname, servermodel) read in initUserInfo.
		rempswPrefs = getActivity().getSharedPreferences("rempsw.xml",
				Context.MODE_PRIVATE);

		searchHistoryPrefs = getActivity().getSharedPreferences(
				"search_history.xml", Context.MODE_PRIVATE);

		applyInfoPrefs = getActivity().getSharedPreferences(
				"applycar_infor.xml", Context.MODE_PRIVATE);

		positionPrefs = getActivity().getSharedPreferences("currentposition",
				Context.MODE_PRIVATE);

		// Every listener here is this fragment, so clicks reach the switch in onClick by view id.
		selectDateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);
		useTimeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		reasonLayout = (LinearLayout) view
				.findViewById(R.id.ll_user_car_reason);

		// Must follow the lookup of reasonLayout, which receives the inflated buttons.
		addReasonButtons();

		String searchHis = searchHistoryPrefs.getString("history", "");

		setupHistoryAdapter(searchHis);
	}

	/**
	 * Adds one button per entry of reasonTexts and tags it with its index as a string. A click
	 * parses the tag back and replaces reasonEdit's text with that entry, so the button tagged "1"
	 * fills in reasonTexts[1].
	 */
	private void addReasonButtons() {

		for (int i = 0; i < reasonTexts.length; i++) {
			View v = View.inflate(getActivity(),
					R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			tv.setText(reasonTexts[i]);
			tv.setTag(i + "");
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String tag = (String) view.getTag();
					int index = Integer.parseInt(tag);
					reasonEdit.setText(reasonTexts[index]);
				}
			});
			reasonLayout.addView(v);
		}
	}

	private void setupHistoryAdapter(String searchHis) {

		// History is stored as comma-terminated entries. split drops the trailing empty piece, so
		// "A,B," gives [A, B], while an empty history gives one empty entry. Only the last ten
		// entries are offered, and these are the newest, since new entries are appended at the
		// end.
		String[] his = searchHis.split(",");

		// Built from every entry first and replaced just below when there are more than ten.
		historyAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line, his);

		// 最多只显示10条地点信息

		if (his.length > 10) {
			String[] hisNew = new String[10];

			// Copies the ten newest entries; 13 entries copy indices 3 to 12.
			System.arraycopy(his, his.length - 10, hisNew, 0, 10);

			historyAdapter = new ArrayAdapter(getActivity(),
					android.R.layout.simple_dropdown_item_1line, hisNew);
		}

		downLocationView.setAdapter(historyAdapter);
	}

	/**
	 * Selects the last task type and copies it into taskType. Submit validation therefore sees a
	 * value even when the user never touches the spinner; later changes go through
	 * TaskTypeSelectListener3.
	 */
	private void setupTaskTypeSpinner() {

		taskTypeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, taskTypeNames);

		taskTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner_type.setAdapter(taskTypeAdapter);

		spinner_type.setSelection(taskTypeNames.length - 1, true);

		// Guard so taskType is only read from a non-empty array.
		if (taskTypeNames.length != 0) {
			taskType = taskTypeNames[taskTypeNames.length - 1];
		}

		spinner_type
				.setOnItemSelectedListener(new TaskTypeSelectListener3(this));
	}

	/**
	 * Selects the first use scope and stores both its name and the code at the same index;
	 * useScopeCodes needs an entry for every name index used.
	 */
	private void setupUseScopeSpinner() {

		useScopeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, useScopeNames);

		useScopeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner_range.setAdapter(useScopeAdapter);

		spinner_range.setSelection(0, true);

		if (useScopeNames.length != 0) {
			scope = useScopeNames[0];
			scopeCode = useScopeCodes[0];
		}

		spinner_range
				.setOnItemSelectedListener(new UseScopeSelectListener2(this));
	}

	private void loadTaskTypes() {

		if (networkAvailable) {
			// The task receives only the task-type URL.
			new LoadTaskTypesTask(this).execute(AppConstants.TASK_TYPES_URL);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loadDrivers(String orgId) {

		if (networkAvailable) {
			// Arguments are the organisation id first, then the driver URL.
			new LoadDriversTask(this).execute(orgId, AppConstants.DRIVERS_URL);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存搜索历史记录
	 */
	final void saveSearchHistory() {

		// Entries are appended with a trailing comma, e.g. "A," then "A,B,". The write happens
		// only when the old string does not already hold the entry as a whole entry, so a repeat
		// is not stored again. Empty input is never stored.
		String input = downLocationView.getText().toString().trim();

		SharedPreferences settings = getActivity().getSharedPreferences(
				"search_history.xml", Context.MODE_PRIVATE);

		String historyStr = settings.getString("history", "");

		StringBuilder sb = new StringBuilder(historyStr);
		if (!TextUtils.isEmpty(input)) {
			sb.append(input + ",");
			// History "A,B," with input "B" tests ",A,B," for ",B,", finds it, and writes nothing.
			if (!("," + historyStr).contains("," + input + ",")) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("history", sb.toString());
				editor.commit();
			}
		}

	}

	/**
	 * 初始化用户信息
	 * 
	 */
	private void initUserInfo() {

		// Both default to "" when absent. An empty realName later blocks submission in
		// submitApply.
		phone = rempswPrefs.getString("phone", "");
		realName = rempswPrefs.getString("realname", "");

		// Shows the saved phone as a hint; submitApply uses this phone when phoneEdit is left
		// empty.
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone)
				+ "(" + phone + ")");

		taskTypeNames = getResources().getStringArray(
				R.array.tasktype_list_apply);

		useScopeNames = getResources().getStringArray(R.array.usecar_list);
		useScopeCodes = getResources().getStringArray(R.array.usecar_list_int);

		arguments = getArguments();

		// Without arguments, serialNumber, userId and serverModel stay null, so
		// loadDefaultsIfNoSerial still loads task types.
		if (arguments != null) {
			serialNumber = arguments.getString("sn");
			organId = arguments.getString("organid");
			userId = arguments.getString("userid");
			applicantUserId = userId;
			serverModel = arguments.getString("servermodel");
			System.out.println("userid: " + userId);
			System.out.println("servermodel: " + serverModel);
			Log.v("---ly---", serialNumber + "");
			// Fallback to the server model saved at login.
			if (TextUtils.isEmpty(serverModel)) {
				serverModel = rempswPrefs.getString("servermodel", "");
			}
			System.out.println("servermodel2: " + serverModel);

			pendingText = "";
		}
	}

	@SuppressLint("InflateParams")
	private void initTimeUnitPopup() {
		// 获取选择日期、小时的布局
		timeUnitView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_usetime_danwei, null);

		timeUnitPopup = new PopupWindow(timeUnitView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);

		// The background drawable goes with setOutsideTouchable so a touch outside the popup
		// dismisses it.
		timeUnitPopup.setBackgroundDrawable(new BitmapDrawable());

		timeUnitPopup.setOutsideTouchable(true);
		timeUnitPopup.setFocusable(true);

		hourOptionLayout = (LinearLayout) timeUnitView
				.findViewById(R.id.xiaoshi);
		dayOptionLayout = (LinearLayout) timeUnitView.findViewById(R.id.day);
		halfDayOptionLayout = (LinearLayout) timeUnitView
				.findViewById(R.id.banday);

		// Each time-unit option has its own listener, given this fragment.
		hourOptionLayout.setOnClickListener(new HourOptionClickListener(this));

		dayOptionLayout.setOnClickListener(new DayOptionClickListener(this));

		halfDayOptionLayout.setOnClickListener(new HalfDayOptionClickListener(
				this));
	}

	@SuppressLint("InflateParams")
	private void initLocationPopup() {

		locationPopupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_commonlocation, null);
		locationPopup = new PopupWindow(locationPopupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// 设置背景颜色变暗
		ColorDrawable dw = new ColorDrawable(0x7F000000);
		locationPopup.setBackgroundDrawable(dw);

		// 设置点击popupwindow外屏幕其它地方消失
		locationPopup.setOutsideTouchable(true);
		// 获得焦点
		locationPopup.setFocusable(true);
		locationPopup.setAnimationStyle(R.style.AnimBottom);
		popLayout = (RelativeLayout) locationPopupView
				.findViewById(R.id.pop_layout);

		loadingLayout = (LinearLayout) locationPopupView
				.findViewById(R.id.loadingpar);

		locationListView = (ListView) locationPopupView
				.findViewById(R.id.uplocationlistView);

		// The second setOnClickListener replaces this one, so PopupClickListener2 is what handles
		// pop_layout clicks.
		popLayout.setOnClickListener(this);

		popLayout.setOnClickListener(new PopupClickListener2(this));

		// Item taps go to LocationItemClickListener2, given this fragment.
		locationListView
				.setOnItemClickListener(new LocationItemClickListener2(this));

	}

	/**
	 * Unregisters and stops any earlier client first so the same listener is never attached to two
	 * clients.
	 */
	private void startLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getActivity());

		LocationClientOption ops = new LocationClientOption();

		ops.setOpenGps(true);
		// Requests GPS-first fixes in bd09ll coordinates with a 5 * 1000 = 5000 ms scan span, so
		// updates repeat every five seconds until stopLocation.
		ops.setCoorType("bd09ll");
		ops.setPriority(LocationClientOption.GpsFirst);
		ops.setProdName("CarEasyApp");
		ops.setScanSpan(5 * 1000);
		locationClient.setLocOption(ops);

		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		// Asks for a fix right away instead of waiting for the first scan interval.
		locationClient.requestLocation();
	}

	private void stopLocation() {

		// Acts only on a started client. Afterwards both the client and the listener are null, so
		// a later startLocation would register a null listener.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
		// The overlay lives in the window manager, not in this fragment's views, so it has to be
		// removed explicitly; setting it to null stops a second removal.
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// onResume adds the overlay again, so it shows only while this fragment is resumed.
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		showFloatWindow();

		StatService.onResume(this);
	}

	/**
	 * Turns "id|code|name|model|count" entries joined by commas into checked CarTypeModel objects
	 * with status 1. Entries without exactly five parts are skipped; "7|C1|Bus|M2|3" gives count
	 * 3. A non-numeric count makes Integer.valueOf throw NumberFormatException, and an empty input
	 * gives an empty list.
	 */
	private List parseCarTypes(String carTypeStr) {
		List carTypeList = new ArrayList();

		if (!TextUtils.isEmpty(carTypeStr)) {
			String[] split = carTypeStr.split(",");

			for (int i = 0; i < split.length; i++) {
				String str = split[i];

				// The pipe is escaped because String.split takes a regular expression.
				String[] strs = str.split("\\|");

				if (strs != null && strs.length == 5) {
					CarTypeModel model = new CarTypeModel();
					model.setId(strs[0]);
					model.setCode(strs[1]);

					model.setName(strs[2]);
					model.setModel(strs[3]);

					model.setCount(Integer.valueOf(strs[4]));

					model.setStatus(1);
					model.setChecked(true);

					carTypeList.add(model);
				}
			}
		}
		return carTypeList;
	}

	/**
	 * Same layout rules as parseCarTypes but with three parts, "id|name|phone"; entries with any
	 * other count are dropped.
	 */
	private List parseDrivers(String driverStr) {
		List list = new ArrayList();

		if (!TextUtils.isEmpty(driverStr)) {
			String[] split = driverStr.split(",");

			for (int i = 0; i < split.length; i++) {
				String str = split[i];

				String[] strs = str.split("\\|");

				if (strs != null && strs.length == 3) {
					DriverModel model = new DriverModel();
					model.setId(strs[0]);
					model.setName(strs[1]);
					model.setPhone(strs[2]);

					list.add(model);
				}
			}
		}
		return list;
	}

	/**
	 * Inverse of parseDrivers. Fields are joined by "|" and entries by ",", with no trailing
	 * comma, e.g. two drivers give "1|A|p1,2|B|p2". A null or empty list gives "".
	 */
	private String serializeDrivers(List list) {
		String driverStr = "";

		if (list != null && list.size() != 0) {

			for (int i = 0; i < list.size(); i++) {

				if (i == list.size() - 1) {
					driverStr = driverStr + ((DriverModel) list.get(i)).getId()
							+ "|";
					driverStr = driverStr + ((DriverModel) list.get(i)).getName()
							+ "|";
					driverStr = driverStr + ((DriverModel) list.get(i)).getPhone();

				} else {
					driverStr = driverStr + ((DriverModel) list.get(i)).getId()
							+ "|";
					driverStr = driverStr + ((DriverModel) list.get(i)).getName()
							+ "|";
					driverStr = driverStr + ((DriverModel) list.get(i)).getPhone()
							+ ",";
				}
			}
		}

		return driverStr;
	}

	/**
	 * 解析ID
	 * 
	 * @param driverStr
	 * @return
	 */
	private List parseDriverIds(String driverStr) {
		List list = new ArrayList();

		if (!TextUtils.isEmpty(driverStr)) {
			String[] split = driverStr.split(",");

			for (int i = 0; i < split.length; i++) {
				String str = split[i];

				String[] strs = str.split("\\|");

				if (strs != null) {
					list.add(strs[0]);
				}

			}
		}
		return list;
	}

	/**
	 * Inverse of parseCarTypes; the last entry has no trailing comma and an empty or null list
	 * gives "".
	 */
	private String serializeCarTypes(List list) {
		String carTypeStr = "";

		if (list != null && list.size() != 0) {

			for (int i = 0; i < list.size(); i++) {

				if (i == list.size() - 1) {
					carTypeStr = carTypeStr
							+ ((CarTypeModel) list.get(i)).getId() + "|";
					carTypeStr = carTypeStr
							+ ((CarTypeModel) list.get(i)).getCode() + "|";
					carTypeStr = carTypeStr
							+ ((CarTypeModel) list.get(i)).getName() + "|";
					carTypeStr = carTypeStr
							+ ((CarTypeModel) list.get(i)).getModel() + "|";
					carTypeStr = carTypeStr
							+ ((CarTypeModel) list.get(i)).getCount();

				} else {
					carTypeStr = carTypeStr
							+ ((CarTypeModel) list.get(i)).getId() + "|";
					carTypeStr = carTypeStr
							+ ((CarTypeModel) list.get(i)).getCode() + "|";
					carTypeStr = carTypeStr
							+ ((CarTypeModel) list.get(i)).getName() + "|";
					carTypeStr = carTypeStr
							+ ((CarTypeModel) list.get(i)).getModel() + "|";
					carTypeStr = carTypeStr
							+ ((CarTypeModel) list.get(i)).getCount() + ",";
				}
			}
		}

		return carTypeStr;
	}

	/**
	 * 弹出用车日期选择器
	 */
	private void showDateTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View dateTimeView = View.inflate(getActivity(),
				R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) dateTimeView
				.findViewById(R.id.datePicker);

		final TimePicker timePicker = (TimePicker) dateTimeView
				.findViewById(R.id.timePicker);

		builder.setTitle(R.string.selectdata);
		builder.setView(dateTimeView);
		calendar.setTimeInMillis(System.currentTimeMillis());

		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(defaultMinute);

		DateUtil.initTimePicker(timePicker);

		// 设置正面按钮
		builder.setPositiveButton(R.string.submit,
				new DateConfirmListener(this, datePicker, timePicker))
				.setNegativeButton(R.string.cancel, new DateCancelListener2(this));

		builder.create().show();
	}

	/**
	 * 判断选择的时间是否在当前时间之后
	 * 
	 * @param selDate
	 *            所选日期
	 * 
	 * @return
	 */
	private boolean validateSelectedTime(Date selDate) {

		boolean flag = true;

		Date nowtime = Calendar.getInstance().getTime();

		String nowstr = dateFormat.format(nowtime);
		try {
			nowtime = dateFormat.parse(nowstr);

			System.out.println("nowtime=" + nowstr);
			System.out.println("seltime=" + selDate);

			if (nowtime.after(selDate)) {
				Toast.makeText(getActivity(), R.string.alertmsg,
						Toast.LENGTH_SHORT).show();
				flag = false;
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

	private void reverseGeocodeCurrent() {

		// A lookup starts only once both coordinates are set; otherwise the user is told location
		// is still in progress.
		if (!TextUtils.isEmpty(this.myLatitude)
				&& !TextUtils.isEmpty(this.myLongitude)) {
			System.out.println("myLatitude: " + myLatitude + " myLongitude: "
					+ myLongitude);
			new ReverseGeocodeTask(this).execute(this.myLatitude,
					this.myLongitude);
		} else {
			// The toast is skipped when the fragment is no longer attached.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.locationnowing,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 打开车型选择页面
	 */
	final void openCarTypeSelector() {

		Intent intent = new Intent(getActivity(), MySelectCarSelfActivity.class);
		intent.putExtra("carSelect", 0);

		Bundle bundle = new Bundle();

		bundle.putSerializable("selectModels",
				(Serializable) selectedCarTypes);

		bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
		bundle.putString("userid", userId);

		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

	}

	/**
	 * 打开驾驶员选择页面
	 */
	final void openDriverSelector() {

		// Recomputed here so the driver selector opens only after at least one car type is chosen.
		carTypeIds = this.carTypeIdsToString(selectedCarTypes);

		if (!TextUtils.isEmpty(carTypeIds)) {
			Intent intent = new Intent(getActivity(),
					MySelectDriverActivity.class);

			Bundle bundle = new Bundle();

			bundle.putStringArrayList("selectIds",
					(ArrayList) selectedDriverIds);

			bundle.putString("userid", userId);

			intent.putExtras(bundle);

			// Request code 1, matched in onActivityResult.
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getActivity(), R.string.cartypenotnull,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {

			selectedDrivers.clear();

			selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");

			DriverListAdapter adapter = new DriverListAdapter(getActivity(),
					selectedDrivers);
			// Serialized now so saveApplyInfo stores the latest choice.
			driverInfoStr = serializeDrivers(selectedDrivers);
			System.out.println("driverstrsv=" + driverInfoStr);
			driverGridView.setAdapter(adapter);
		} else if (requestCode == 0 && data != null) {

			Bundle bundle = data.getExtras();

			if (bundle != null) {
				// Both lists are replaced by the selector's copies, and carTypeInfoStr is rebuilt
				// from the new selection.
				selectedCarTypes = (List) bundle
						.getSerializable("selectModels");

				carTypeModels = (List) bundle.getSerializable("carTypeModels");

				CarTypeAdapter adapter = new CarTypeAdapter(getActivity(),
						selectedCarTypes, true);

				carTypeGridView.setAdapter(adapter);

				carTypeInfoStr = serializeCarTypes(selectedCarTypes);
			}
		}
	}

	/**
	 * 选择的车型中是否包含转车标识的车辆
	 * 
	 * @param carTypes
	 * @return
	 */
	private boolean hasTransferCar(List carTypes) {

		if (carTypes == null || carTypes.size() == 0) {
			return false;
		}
		Iterator iterator = carTypes.iterator();

		while (iterator.hasNext()) {
			CarTypeModel typeModel = (CarTypeModel) iterator.next();

			if ("1".equals(typeModel.getTransferFlag())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Pipe-joined driver ids with no trailing separator, e.g. ids 3 and 8 give "3|8"; empty or
	 * null input gives "".
	 */
	private String driverIdsToString(List source) {
		String result = "";

		if (source != null && source.size() != 0) {
			for (int i = 0; i < source.size(); i++) {
				if (i == source.size() - 1) {
					result = result + ((DriverModel) source.get(i)).getId();
				} else {
					result = result + ((DriverModel) source.get(i)).getId() + "|";
				}
			}

		}

		return result;
	}

	private String carTypeIdsToString(List source) {
		String result = "";

		if (source != null && source.size() != 0) {
			for (int i = 0; i < source.size(); i++) {
				if (i == source.size() - 1) {
					result = result + ((CarTypeModel) source.get(i)).getId();
				} else {
					result = result + ((CarTypeModel) source.get(i)).getId() + "|";
				}
			}
		}

		return result;
	}

	/**
	 * Fills the confirmation layout with the values validated by submitApply, plus taskType and
	 * scope from fields. Car and driver names are joined with commas, and the remaining values and
	 * the dialog go to the two button listeners.
	 */
	private void setupConfirmDialog(String useDuration,String phone,String peopleCount,String startTime,String upLocation,
			String downLocation,String reason,String realName,String remark) {

		// The "mCurrentTab" value, "" when absent, is passed on to SubmitApplyListener.
		String xmlShaPrefs = positionPrefs.getString("mCurrentTab", "");

		View contentView = View.inflate(getActivity(),
				R.layout.car_easy_submit_dialog_to_province, null);
		final Dialog dialog = DialogUtil.createDialog(getActivity(), contentView,
				"确认提交用车申请");
		TextView dialogStartDate = (TextView) contentView
				.findViewById(R.id.startDatedialog);
		TextView numPerson = (TextView) contentView.findViewById(R.id.usernumperson);
		TextView Userpersonphone = (TextView) contentView
				.findViewById(R.id.userpersonphone);
		TextView Userpersonup = (TextView) contentView.findViewById(R.id.userpersonup);
		TextView Userpersondown = (TextView) contentView
				.findViewById(R.id.userpersondown);
		TextView Userpersonreason = (TextView) contentView
				.findViewById(R.id.userpersonreason);
		TextView UserpersonCar = (TextView) contentView.findViewById(R.id.userpersoncar);
		TextView Userpersoondriver = (TextView) contentView
				.findViewById(R.id.userpersondriiver);
		TextView Useday = (TextView) contentView.findViewById(R.id.usedays);
		TextView Usertypeperson = (TextView) contentView.findViewById(R.id.userperson);
		TextView Usertasktype = (TextView) contentView.findViewById(R.id.taskleibie);
		TextView Userscope = (TextView) contentView.findViewById(R.id.scorpe);
		TextView dialogRemark = (TextView) contentView.findViewById(R.id.dialog_beizu);

		LinearLayout drivershowlinear = (LinearLayout) contentView
				.findViewById(R.id.showdriverdialog);
		Button dialogCancel = (Button) contentView.findViewById(R.id.dialogCancel);
		Button dialogSubmit = (Button) contentView.findViewById(R.id.dialogSubmit);

		dialogStartDate.setText(startTime);
		drivershowlinear.setVisibility(View.VISIBLE);
		numPerson.setText(peopleCount);
		Userpersonphone.setText(phone);
		Userpersonup.setText(upLocation);
		Userpersondown.setText(downLocation);
		Userpersonreason.setText(reason);
		Usertypeperson.setText(realName);
		Useday.setText(useDuration);
		Usertasktype.setText(taskType);
		Userscope.setText(scope);

		dialogRemark.setText(remark);

		String carTypeStr = "";

		if (selectedCarTypes != null) {
			for (int i = 0; i < selectedCarTypes.size(); i++) {
				if (i == selectedCarTypes.size() - 1) {
					carTypeStr = carTypeStr
							+ ((CarTypeModel) selectedCarTypes.get(i)).getName();
				} else {
					carTypeStr = carTypeStr
							+ ((CarTypeModel) selectedCarTypes.get(i)).getName() + ",";
				}
			}
		}

		UserpersonCar.setText(carTypeStr);

		String driverStr = "";

		if (selectedDrivers != null) {
			for (int i = 0; i < selectedDrivers.size(); i++) {
				if (i == selectedDrivers.size() - 1) {
					driverStr = driverStr
							+ ((DriverModel) selectedDrivers.get(i)).getName();
				} else {
					driverStr = driverStr
							+ ((DriverModel) selectedDrivers.get(i)).getName() + ",";
				}
			}
		}

		Userpersoondriver.setText(driverStr);

		dialogCancel.setOnClickListener(new DialogCancelListener3(this, dialog));
		dialogSubmit.setOnClickListener(new SubmitApplyListener(this, startTime, dialog, useDuration, peopleCount, upLocation, downLocation, reason,phone, realName, remark, xmlShaPrefs));

	}

	/**
	 * Reads every field, then validates in a fixed order and stops at the first failure with a
	 * toast: applicant, start time, duration, pick-up place, reason, task level, car type,
	 * network. Only when all pass does it build the confirmation dialog.
	 */
	private void submitApply() {
		peopleCount = peopleEdit.getText().toString().trim();

		startTime = dateShowText.getText().toString().trim();

		upLocation = upLocationEdit.getText().toString().trim();
		downLocation = downLocationView.getText().toString().trim();

		reason = reasonEdit.getText().toString().trim();

		remark = remarkEdit.getText().toString().trim();

		unitName = unitText.getText().toString().trim();

		String day = dayEdit.getText().toString().trim();
		// Duration text is the number plus the unit label, e.g. "3" and the day label give "3"
		// followed by that label.
		useDuration = day + unitName;

		driverIds = driverIdsToString(selectedDrivers);

		carTypeIds = carTypeIdsToString(selectedCarTypes);

		// The "please select" placeholder counts as no applicant.
		if (TextUtils.isEmpty(realName)
				|| getResources().getString(R.string.pleaseselect)
						.equals(realName)) {
			Toast.makeText(getActivity(), R.string.selectusercar,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(startTime)) {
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
		} else if (getResources().getString(R.string.selectusertasklevel)
				.equals(taskType)) {
			Toast.makeText(getActivity(), R.string.selectusertasklevel,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeIds)) {
			Toast.makeText(getActivity(), R.string.pleaseselectcartype,
					Toast.LENGTH_SHORT).show();
		} else if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// transferFlag is set here, before the driver check, so it is stored even when that
			// check fails.
			boolean hasTransferFlag = hasTransferCar(selectedCarTypes);

			if (hasTransferFlag) {
				transferFlag = "1";
			} else {
				transferFlag = "0";
			}

			// Transfer cars need at least one driver; other car types may be submitted without
			// one.
			if (hasTransferFlag && TextUtils.isEmpty(driverIds)) {
				Toast.makeText(getActivity(), R.string.selectzhuanchedriver,
						Toast.LENGTH_SHORT).show();
			} else {
				String typedPhone = phoneEdit.getText().toString().trim();
				// An empty phone field falls back to the phone saved at login.
				setupConfirmDialog(useDuration, TextUtils.isEmpty(typedPhone) ? phone : typedPhone, peopleCount, startTime, upLocation, downLocation, reason,realName, remark);
			}
		} else {
			Toast.makeText(getActivity(), R.string.netexception,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断单位编号所对应的位置
	 * 
	 * @param sourceList
	 * @param orgId
	 * @return
	 */
	final int indexOfOrg(List sourceList, String orgId) {

		if (!TextUtils.isEmpty(orgId)) {

			for (int i = 0; i < sourceList.size(); i++) {
				DeptModel depart = (DeptModel) sourceList.get(i);

				if (orgId.equals(depart.getId())) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * 显示或隐藏常用地点弹出
	 */
	private void toggleLocationPopup() {

		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			locationPopup
					.showAtLocation(getActivity().findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			if (NetworkUtils.isNetworkAvailable(getActivity())) {

				if (commonLocations != null && commonLocations.size() != 0) {

					LocationListAdapter adapter = new LocationListAdapter(
							getActivity(), commonLocations);

					locationListView.setAdapter(adapter);
				} else {
					new LoadLocationsTask(this).execute(AppConstants.COMMON_LOCATIONS_URL);
				}
			} else {
				Toast.makeText(getActivity(), R.string.netexception,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectdate:
			showDateTimePicker();
			break;
		case R.id.usetimedanwei:
			// Toggles the unit popup just below the tapped unit view.
			if (timeUnitPopup.isShowing()) {
				timeUnitPopup.dismiss();
			} else {
				timeUnitPopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			reverseGeocodeCurrent();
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
			submitApply();
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void showFloatWindow() {
		// 悬浮窗的属性
		floatLayoutParams = new WindowManager.LayoutParams();

		windowManager = (WindowManager) getActivity().getApplication()
				.getSystemService(Context.WINDOW_SERVICE);

		floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		floatLayoutParams.format = PixelFormat.RGBA_8888;

		floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// 悬浮窗的显示位置
		floatLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		floatLayoutParams.width = LayoutParams.WRAP_CONTENT;
		floatLayoutParams.height = LayoutParams.WRAP_CONTENT;

		// 布局文件
		floatView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.alert_window_menu, null);

		// If adding fails with BadTokenException or SecurityException, floatView is reset to null
		// so onPause and onDestroy skip removal, and no listeners are attached.
		try {
			windowManager.addView(floatView, floatLayoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatView = null;
			return;
		}

		// 悬浮按钮事件
		floatButton = (ImageButton) floatView
				.findViewById(R.id.alert_window_imagebtn);
		// Measured with UNSPECIFIED specs so the view takes its natural wrap-content size.
		floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		floatButton.setOnClickListener(new FloatButtonClickListener2(this));

		floatView.setOnClickListener(new FloatLayoutClickListener(this));
	}

	/**
	 * 保存用车信息
	 * 
	 */
	final void saveApplyInfo() {
		SharedPreferences.Editor editor = applyInfoPrefs.edit();

		editor.putBoolean("flag", true);
		editor.putString("userid", userId);
		editor.putString("userphone", phoneEdit.getText().toString());
		editor.putString("renshu", peopleEdit.getText().toString());
		editor.putString("day", dayEdit.getText().toString());
		editor.putString("upplace", upLocationEdit.getText().toString());
		editor.putString("downplace", downLocationView.getText().toString());
		editor.putString("reason", reasonEdit.getText().toString());
		editor.putString("flag_zc", transferFlag);
		editor.putString("driverstrsv", driverInfoStr);
		editor.putString("cartypestrsv", carTypeInfoStr);
		editor.putString("servermodel", serverModel);

		// 提交所有存入的数据
		editor.commit();

	}

	/**
	 * Reloads a draft only when one was saved and its user id equals the current userId, otherwise
	 * it shows a toast. The start date is reset to now rather than restored.
	 */
	final void restoreApplyInfo() {

		String idStr = applyInfoPrefs.getString("userid", "");

		boolean flagsv = applyInfoPrefs.getBoolean("flag", false);

		if (flagsv && idStr.equals(userId)) {
			String dasvphone = applyInfoPrefs.getString("userphone", "");
			String dasvrenshu = applyInfoPrefs.getString("renshu", "");
			String dasvday = applyInfoPrefs.getString("day", "");
			String dasvupplace = applyInfoPrefs.getString("upplace", "");
			String dasvxialace = applyInfoPrefs.getString("downplace", "");
			String dasvreason = applyInfoPrefs.getString("reason", "");
			String servermodelsv = applyInfoPrefs.getString("servermodel", "");
			driverInfoStr = applyInfoPrefs.getString("driverstrsv", "");
			carTypeInfoStr = applyInfoPrefs.getString("cartypestrsv", "");

			transferFlag = applyInfoPrefs.getString("flag_zc", "");

			String currentdate = DateUtil.formatDate(new Date());
			dateShowText.setText(currentdate);
			phoneEdit.setText(dasvphone);
			peopleEdit.setText(dasvrenshu);
			dayEdit.setText(dasvday);

			upLocationEdit.setText(dasvupplace);

			downLocationView.setText(dasvxialace);

			reasonEdit.setText(dasvreason);

			// Drivers are restored from the serialized string whatever the server model; both the
			// list and the id list are rebuilt.
			selectedDrivers = parseDrivers(driverInfoStr);

			System.out.println("driverinfor=" + driverInfoStr);
			selectedDriverIds = parseDriverIds(driverInfoStr);

			DriverListAdapter driverAdapt = new DriverListAdapter(
					getActivity(), selectedDrivers);

			driverGridView.setAdapter(driverAdapt);

			driverGridView.setOnItemClickListener(new DriverItemClickListener4(
					this));

			// Saved car types are reused only for the same server model.
			if (servermodelsv.equals(serverModel)) {
				selectedCarTypes = parseCarTypes(carTypeInfoStr);

				// parseCarTypes does not set a transfer flag, so the saved flag goes on the first
				// model; hasTransferCar then gives the same answer as before saving.
				if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
					((CarTypeModel) selectedCarTypes.get(0))
							.setTransferFlag(transferFlag);
				}

				CarTypeAdapter carTypeaAdapter = new CarTypeAdapter(
						getActivity(), selectedCarTypes, true);

				carTypeGridView.setAdapter(carTypeaAdapter);
				carTypeGridView
						.setOnItemClickListener(new CarTypeItemClickListener3(
								this));
			}
		} else {
			Toast.makeText(getActivity(), R.string.applyfirst,
					Toast.LENGTH_SHORT).show();
		}
	}
}
