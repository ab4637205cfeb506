/*
 * Builds and drives a vehicle-use application form inside a support-library Fragment. onCreateView
 * inflates the layout, binds the controls, reads the user's phone and name from the "rempsw.xml"
 * preferences and the fragment arguments, starts periodic location updates and, when no
 * application number arrived, requests initial data. Car types and drivers are picked in two
 * separate activities whose results come back through onActivityResult and are kept both as lists
 * and as pipe-and-comma strings. submitApplication validates the form in a fixed order and opens a
 * confirmation dialog whose submit listener receives the collected values. Form contents can be
 * cached per user by saveFormState and reloaded by restoreFormState, and drop-off entries feed a
 * comma-separated search history behind the drop-off autocomplete.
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
 * Serves as the click listener for the main form controls, dispatched by view id in onClick; other
 * events go to listener and task classes built with this fragment, which use its package-private
 * fields and the static call bridges to reach private methods.
 */
public class ApplyCarHuangshanZhifaFragment extends Fragment implements View.OnClickListener {

	private NoScrollGridView carTypeGrid;
	private NoScrollGridView driverGrid;
	/**
	 * Ids returned by the driver selector or parsed from the cached driver string; passed back to
	 * MySelectDriverActivity under "selectIds".
	 */
	private List selectedDriverIds;
	private String remarkText;
	private String reasonText;
	private String unitText;
	private String downLocation;
	private String upLocation;
	private String startTime;
	private String carNum;
	private String useDuration;
	/**
	 * Cached car types as "id|code|name|type|count" entries joined by commas, built by
	 * carTypeDetailsToString and stored by saveFormState.
	 */
	private String carTypeInfoStr;
	/**
	 * Cached drivers as "id|name|phone" entries joined by commas, built by driverDetailsToString
	 * and stored by saveFormState.
	 */
	private String driverInfoStr;
	Spinner deptSpinner;
	Spinner nameSpinner;
	ProgressBar deptProgress;
	ProgressBar nameProgress;
	DeptListAdapter deptAdapter;
	DeptListAdapter nameAdapter;
	DeptModel deptModel;
	DeptModel nameModel;
	RelativeLayout locationRelativeLayout;
	LinearLayout locationProgressLayout;
	ListView uplocationListView;
	/**
	 * Taken from the arguments, or from "rempsw.xml" when the argument is empty; restoreFormState
	 * reloads cached car types only when the cached value equals this one.
	 */
	private String serverModel;
	String userIdCopy;
	/**
	 * "1" when any selected car type has ZhuancheFlag "1", else "0"; set in submitApplication or
	 * read back from the cache.
	 */
	private String transferFlag;

	private Button submitBtn;// 提交按钮

	private Calendar calendar;

	/**
	 * Captured once in bindViews and used by requestInitialData; the other network calls check
	 * connectivity again at call time.
	 */
	private boolean isNetworkAvailable;// 是否有网

	double latitude = 0.0;
	double longitude = 0.0;
	LocationClient locationClient = null;// 定位的客户端

	/**
	 * Full car type list exchanged with MySelectCarSelfActivity and replaced by whatever that
	 * activity returns.
	 */
	private List carTypeModels;
	/**
	 * Their ids, joined by '|', must be non-empty for the driver selector to open and for
	 * submission to pass.
	 */
	private List selectedCarTypes;// 选择的车列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View rootView = inflater.inflate(R.layout.car_easy_apply_to_xuanchengzhifa, container, false);

		carTypeModels = new ArrayList();
		selectedCarTypes = new ArrayList();
		// Must be loaded before bindViews, since bindViews calls addReasonButtons, which reads
		// this array.
		reasonItems = getResources().getStringArray(R.array.user_car_reasons_huangshandingxiang);

		bindViews(rootView);// 获取控件
		// Runs after bindViews because it reads userPrefs and sets the hint on phoneEdit, both
		// bound there; it also fills applySn, taskTypes and the range arrays used below.
		loadUserInfo();// 加载用户数据
		startLocation();// 发起定位

		// applySn stays null when there are no arguments, so the initial request also runs in that
		// case.
		if (TextUtils.isEmpty(applySn)) {// 没有申请单号时联网加载初始数据
			requestInitialData();// 联网加载数据
		}

		// Both spinners need the string arrays loaded by loadUserInfo, so these calls must stay
		// after it.
		setupCategorySpinner();// 绑定用车任务级别数据
		setupRangeSpinner();// 绑定用车范围下拉连接器数据

		setupUsetimePopup();// 设置用车时间和单位popup
		setupLocationPopup();// 创建常用地点popup视图
		return rootView;
	}

	private SharedPreferences applyCarPrefs;// 申请的时候保存申请信息
	private SharedPreferences positionPrefs;// 登录时POSITION
	SharedPreferences userPrefs;
	private SharedPreferences searchHistoryPrefs;
	String taskLevel, userPhone;
	String realName;
	String userId;
	String applySn;
	TextView dateShowView;
	TextView unitView;
	ProgressBar locationProgress;
	EditText upLocationEdit;
	EditText reasonEdit;
	private EditText daysEdit;
	private Button commonLocationBtn;
	String carTypeIds;
	String driverIds;
	private EditText remarkEdit;
	private Bundle arguments;

	private void bindViews(View rootView) {
		// Shared Calendar; showDateTimePicker resets it to the current time each time it opens.
		calendar = Calendar.getInstance();
		// 查看是否有网络连接
		isNetworkAvailable = NetworkUtils.isNetworkConnected(getActivity());
		selectDateLayout = (LinearLayout) rootView.findViewById(R.id.selectdate);
		locateLayout = (LinearLayout) rootView.findViewById(R.id.dingweilocationicon);
		usetimeUnitLayout = (LinearLayout) rootView.findViewById(R.id.usetimedanwei);
		dateShowView = (TextView) rootView.findViewById(R.id.dateshow);// 显示时间提示性文字
		unitView = (TextView) rootView.findViewById(R.id.danwei);
		locationProgress = (ProgressBar) rootView.findViewById(R.id.progreeelocation);
		upLocationEdit = (EditText) rootView.findViewById(R.id.up_location);

		carTypeLayout = (RelativeLayout) rootView.findViewById(R.id.selectcartype);
		driverLayout = (RelativeLayout) rootView.findViewById(R.id.selectdriver);
		downLocationEdit = (AutoCompleteTextView) rootView.findViewById(R.id.down_location);
		reasonEdit = (EditText) rootView.findViewById(R.id.ed_reason);
		daysEdit = (EditText) rootView.findViewById(R.id.txt_day);// 用车天数
		commonLocationBtn = (Button) rootView.findViewById(R.id.btn_common);
		carTypeGrid = (NoScrollGridView) rootView.findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) rootView.findViewById(R.id.drivergridView);
		submitBtn = (Button) rootView.findViewById(R.id.submit);
		carNumEdit = (EditText) rootView.findViewById(R.id.et_uusercarnum);
		phoneEdit = (EditText) rootView.findViewById(R.id.txt_phone);

		categorySpinner = (Spinner) rootView.findViewById(R.id.spin_leibie);
		rangeSpinner = (Spinner) rootView.findViewById(R.id.spin_fanwei);
		remarkEdit = (EditText) rootView.findViewById(R.id.ed_beizu);

		deptSpinner = (Spinner) rootView.findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) rootView.findViewById(R.id.spin_name);
		deptProgress = (ProgressBar) rootView.findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) rootView.findViewById(R.id.progressname);
		// Four preference files are opened here, so any method reading them must run after
		// bindViews; saveSearchHistory reopens "search_history.xml" itself rather than using this
		// field.
		userPrefs = getActivity().getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		searchHistoryPrefs = getActivity().getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);// 历史纪录
		applyCarPrefs = getActivity().getSharedPreferences("applycar_infor.xml", Context.MODE_PRIVATE);
		positionPrefs = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);

		selectDateLayout.setOnClickListener(this);// 选择时间点击事件
		locateLayout.setOnClickListener(this);// 定位事件点击事件
		carTypeLayout.setOnClickListener(this);// 选择车型点击事件
		driverLayout.setOnClickListener(this);// 选择驾驶员点击事件
		usetimeUnitLayout.setOnClickListener(this);// 用车时间单位点击事件
		commonLocationBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		reasonLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_car_reason);
		// Needs reasonItems and reasonLayout, so it comes after the reasonLayout lookup above.
		addReasonButtons();

		// A missing key yields "", which split turns into a single empty suggestion.
		final String history = searchHistoryPrefs.getString("history", "");// 历史纪录
		setupHistoryAdapter(history);// 创建历史纪录适配器

	}

	/**
	 * Inflates one button view per reason label and appends it to reasonLayout; each click goes to
	 * a ReasonClickListener11 holding this fragment.
	 */
	private void addReasonButtons() {
		for (int i = 0; i < reasonItems.length; i++) {
			View flowerView = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
			TextView textView = (TextView) flowerView.findViewById(R.id.tv);
			textView.setText(reasonItems[i]);
			// The tag is the label's index as a string, so the third label gets "2".
			textView.setTag(i + "");
			textView.setOnClickListener(new ReasonClickListener11(this));

			reasonLayout.addView(flowerView);
		}
	}

	private LinearLayout reasonLayout;
	private String[] reasonItems;

	private void setupHistoryAdapter(String history) {
		// String.split drops trailing empty strings, so the stored form "A,B,C," gives three
		// entries, not four.
		String[] strs = history.split(",");
		historyAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, strs);
		// Only the last ten entries are offered. saveSearchHistory appends new entries at the
		// end, so these are the newest ten.
		if (strs.length > 10) {
			// With 13 entries the copy starts at index 3 and takes indices 3 to 12.
			String[] newStrs = new String[10];
			System.arraycopy(strs, strs.length - 10, newStrs, 0, 10);
			historyAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, newStrs);
		}
		downLocationEdit.setAdapter(historyAdapter);
	}

	private void setupCategorySpinner() {
		categoryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, taskTypes);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);
		// The last task type is the default; taskLevel is set directly because the listener is
		// attached only after this selection.
		categorySpinner.setSelection(taskTypes.length - 1, true);
		// The length check leaves taskLevel untouched when the array is empty.
		if (taskTypes.length != 0) {
			taskLevel = taskTypes[taskTypes.length - 1];
		}
		categorySpinner.setOnItemSelectedListener(new CategorySelectListener(this));
	}

	private void setupRangeSpinner() {
		rangeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, usecarRanges);
		rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rangeSpinner.setAdapter(rangeAdapter);
		rangeSpinner.setSelection(0, true);
		if (usecarRanges.length != 0) {
			// useRangeInt is read from usecar_list_int at the same index, so both arrays must keep
			// the same order and length; index 0 is the default.
			useRange = usecarRanges[0];
			useRangeInt = usecarRangeInts[0];
		}

		rangeSpinner.setOnItemSelectedListener(new RangeSelectListener2(this));
	}

	private void requestInitialData() {
		// Without a connection only a toast is shown and no retry is scheduled.
		if (isNetworkAvailable) {
			new InitialLoadTask(this).execute(AppConstants.INITIAL_DATA_URL);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	// 供同包的监听器调用私有的loadDriversFor
	static void callLoadDriversFor(ApplyCarHuangshanZhifaFragment fragment, String deptId) {
		fragment.loadDriversFor(deptId);
	}

	private void loadDriversFor(String deptId) {
		// Connectivity is checked again here instead of reusing isNetworkAvailable; the task
		// receives the department id followed by the driver list URL.
		if (NetworkUtils.isNetworkConnected(getActivity())) {// 如果网络可用
			new DriverLoadTask3(this).execute(deptId, AppConstants.DRIVER_LIST_URL);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appends "text," only if text is not already a whole entry of the history. With history
	 * "A,B,", text "C" gives "A,B,C,", while "B" leaves it unchanged. Blank input is ignored.
	 */
	final void saveSearchHistory() {
		String keyword = downLocationEdit.getText().toString().trim();
		SharedPreferences sp = getActivity().getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		StringBuilder texts = new StringBuilder(longhistory);
		if (!TextUtils.isEmpty(keyword)) {
			// The builder already holds the old history, so the appended text is persisted only
			// when the check below passes.
			texts.append(keyword + ",");
			// The leading comma lets the first entry match too: with history "A,B," the test
			// string is ",A,B,", which contains ",A," but not ",AB,", so a partial text never
			// matches a longer entry.
			if (!("," + longhistory).contains("," + keyword + ",")) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("history", texts.toString());
				// commit writes synchronously before returning.
				editor.commit();
			}
		}
	}

	private void loadUserInfo() {
		// Both values default to "" when the login preferences lack the key; the hint then ends in
		// "()".
		userPhone = userPrefs.getString("phone", "");
		realName = userPrefs.getString("realname", "");
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + userPhone + ")");// 设置用车人手机号
		// Spinner data is read here; setupCategorySpinner and setupRangeSpinner rely on these
		// arrays being present.
		taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
		usecarRanges = getResources().getStringArray(R.array.usecar_list);
		usecarRangeInts = getResources().getStringArray(R.array.usecar_list_int);
		arguments = getArguments();
		// With no arguments applySn, organId, userId and serverModel all stay null.
		if (arguments != null) {
			applySn = arguments.getString("sn");
			organId = arguments.getString("organid");
			userId = arguments.getString("userid");
			userIdCopy = userId;
			serverModel = arguments.getString("servermodel");
			System.out.println("userid: " + userId);
			System.out.println("servermodel: " + serverModel);
			Log.v("---ly---", applySn + "");
			// An empty or absent argument falls back to the value stored in "rempsw.xml", or ""
			// when that is missing too.
			if (TextUtils.isEmpty(serverModel)) {
				serverModel = userPrefs.getString("servermodel", "");
			}
			System.out.println("servermodel2: " + serverModel);
			blankText = "";
		}
	}

	private View usetimePopupView;
	private LinearLayout hourLayout;
	private LinearLayout dayLayout;
	private LinearLayout halfDayLayout;
	@SuppressLint("InflateParams")
	private void setupUsetimePopup() {
		// Built once per view creation; onClick on the unit layout toggles it as a dropdown, and
		// each of the three unit options gets its own listener holding this fragment.
		usetimePopupView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_usetime_danwei,
				null);
		usetimePopup = new PopupWindow(usetimePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		usetimePopup.setBackgroundDrawable(new BitmapDrawable());// 如果不设置背景则popup无法响应点击事件
		usetimePopup.setOutsideTouchable(true);// 设置外部可点击
		usetimePopup.setFocusable(true);// 获取焦点
		hourLayout = (LinearLayout) usetimePopupView.findViewById(R.id.xiaoshi);
		dayLayout = (LinearLayout) usetimePopupView.findViewById(R.id.day);
		halfDayLayout = (LinearLayout) usetimePopupView
				.findViewById(R.id.banday);
		hourLayout.setOnClickListener(new HourClickListener3(this));
		dayLayout.setOnClickListener(new DayClickListener3(this));
		halfDayLayout.setOnClickListener(new HalfDayClickListener2(this));
	}

	@SuppressLint("InflateParams")
	private void setupLocationPopup() {
		// Built once per view creation; toggleLocationPopup shows it at the bottom of the screen
		// and fills uplocationListView.
		locationPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);

		locationPopup = new PopupWindow(locationPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable colorDrawable = new ColorDrawable(0x7f000000);
		locationPopup.setBackgroundDrawable(colorDrawable);// 如果不设置背景则popup无法响应点击事件
		locationPopup.setOutsideTouchable(true);// 设置外部可点击
		locationPopup.setFocusable(true);// 获取焦点
		locationPopup.setAnimationStyle(R.style.AnimBottom); // 设置动画

		locationRelativeLayout = (RelativeLayout) locationPopupView.findViewById(R.id.pop_layout);
		locationProgressLayout = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
		uplocationListView = (ListView) locationPopupView.findViewById(R.id.uplocationlistView);
		locationRelativeLayout.setOnClickListener(this);
		locationRelativeLayout.setOnClickListener(new PopupClickListener4(this));
		uplocationListView.setOnItemClickListener(new LocationItemClickListener8(this));
	}

	private void startLocation() {
		// Any earlier client is unregistered and stopped first, so repeated calls leave one active
		// client.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(listener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		// 设置定位模式
		option.setOpenGps(true);
		// 返回的定位结果是百度经纬度
		option.setCoorType("bd09ll");
		// GPS-first priority with a 5000 ms scan span keeps delivering fixes to listener until
		// stopLocation runs.
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		// 设置发起定位请求的间隔时间为5000ms
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(listener);
		locationClient.start();
		locationClient.requestLocation();

	}

	private void stopLocation() {
		// Does nothing unless the client exists and reports started; afterwards both client and
		// listener are null.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(listener);
			listener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	public void onDestroy() {
		// Location updates stop before the fragment is torn down.
		stopLocation();
		super.onDestroy();
		// mFloatWindowLayout is non-null only while the overlay is attached, which keeps
		// removeView from running on a view already removed.
		if (mFloatWindowLayout != null) {
			windowManager.removeView(mFloatWindowLayout);
			mFloatWindowLayout = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with showFloatWindow in onResume: the overlay is removed on every pause and
		// rebuilt on every resume, so at most one is attached.
		if (mFloatWindowLayout != null) {
			windowManager.removeView(mFloatWindowLayout);
			mFloatWindowLayout = null;
		}
		// The StatService pause and resume calls bracket the period in which the fragment is
		// visible.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		showFloatWindow();
		StatService.onResume(this);
	}

	// 解析缓存的车型字符串，格式与carTypeDetailsToString一致
	private List parseCarTypes(String carsStr) {
		// Each comma entry must split on '|' into exactly five parts, others are skipped:
		// "a|b|c|d|3" gives id a, code b, name c, type d, count 3, marked selected with
		// selectedCount 1. A non-numeric count throws NumberFormatException; null or empty input
		// gives an empty list.
		List models = new ArrayList();
		String[] items = null;
		if (!TextUtils.isEmpty(carsStr)) {
			items = carsStr.split(",");
			for (int i = 0; i < items.length; i++) {
				String[] item = items[i].split("\\|");
				// String.split drops trailing empty fields, so an entry whose last field is empty
				// yields fewer than five parts and is dropped.
				if (item == null || item.length != 5) {
					continue;
				}
				CarTypeModel model = new CarTypeModel();
				model.setId(item[0]);
				model.setCode(item[1]);
				model.setName(item[2]);
				model.setType(item[3]);
				model.setCount(Integer.valueOf(item[4]).intValue());
				model.setSelectedCount(1);
				model.setSelected(true);
				models.add(model);
			}
		}
		return models;
	}

	// 解析缓存的司机字符串，格式与driverDetailsToString一致
	private List parseDrivers(String driverStr) {
		// Same scheme as parseCarTypes with three parts, id|name|phone, so "5|n|p,6|m|q" yields
		// two drivers.
		List models = new ArrayList();
		String[] items = null;
		if (!TextUtils.isEmpty(driverStr)) {
			items = driverStr.split(",");
			for (int i = 0; i < items.length; i++) {
				String[] item = items[i].split("\\|");
				if (item == null || item.length != 3) {
					continue;
				}
				DriverModel driver = new DriverModel();
				driver.setId(item[0]);
				driver.setName(item[1]);
				driver.setPhone(item[2]);
				models.add(driver);
			}
		}
		return models;
	}

	private String driverDetailsToString(List models) {
		// Writes id|name|phone per driver, with commas between drivers and none after the last,
		// e.g. "5|n|p,6|m|q"; a null or empty list gives "".
		String result = "";
		if (models != null && models.size() != 0) {
			for (int i = 0; i < models.size(); i++) {
				if (i == models.size() - 1) {
					result += (((DriverModel) models.get(i)).getId() + "|");
					result += (((DriverModel) models.get(i)).getName() + "|");
					result += (((DriverModel) models.get(i)).getPhone());
				} else {
					result += (((DriverModel) models.get(i)).getId() + "|");
					result += (((DriverModel) models.get(i)).getName() + "|");
					result += (((DriverModel) models.get(i)).getPhone() + ",");
				}
			}
		}
		return result;
	}

	private List parseDriverIds(String driverIds) {
		// Keeps only the first '|' field of each comma entry, so "5|n|p,6|m|q" gives ["5","6"];
		// unlike parseDrivers it does not check the field count.
		List models = new ArrayList();
		String[] items = null;
		if (!TextUtils.isEmpty(driverIds)) {
			items = driverIds.split(",");
			for (int i = 0; i < items.length; i++) {
				String[] item = items[i].split("\\|");
				if (item == null) {
					continue;
				}
				models.add(item[0]);
			}
		}
		return models;
	}

	private String carTypeDetailsToString(List models) {
		// Inverse of parseCarTypes: five '|' fields per car type, commas between car types and
		// none after the last; a null or empty list gives "".
		String result = "";
		if (models != null && models.size() != 0) {
			for (int i = 0; i < models.size(); i++) {
				if (i == models.size() - 1) {
					result += (((CarTypeModel) models.get(i)).getId() + "|");
					result += (((CarTypeModel) models.get(i)).getCode() + "|");
					result += (((CarTypeModel) models.get(i)).getName() + "|");
					result += (((CarTypeModel) models.get(i)).getType() + "|");
					result += (((CarTypeModel) models.get(i)).getCount());
				} else {
					result += (((CarTypeModel) models.get(i)).getId() + "|");
					result += (((CarTypeModel) models.get(i)).getCode() + "|");
					result += (((CarTypeModel) models.get(i)).getName() + "|");
					result += (((CarTypeModel) models.get(i)).getType() + "|");
					result += (((CarTypeModel) models.get(i)).getCount() + ",");
				}
			}
		}
		return result;
	}

	String myLatitude;
	String myLongitude;

	LinearLayout locateLayout;
	private LinearLayout usetimeUnitLayout;
	private LinearLayout selectDateLayout;
	PopupWindow usetimePopup;// 用车时间单位popup
	PopupWindow locationPopup;// 常用地点popup
	private View locationPopupView;// 常用地点popupview
	private RelativeLayout carTypeLayout;
	private RelativeLayout driverLayout;
	TextView placeholderView;

	/**
	 * Integer division, so 12 entries in MINUTE_OPTIONS would give 6; the value is passed to
	 * setCurrentMinute each time the picker opens.
	 */
	int defaultMinute = AppConstants.MINUTE_OPTIONS.length / 2;// 时间选择器默认分钟
	@SuppressWarnings("deprecation")
	private void showDateTimePicker() {
		// Opens a dialog with date and 24-hour time pickers; the positive button hands both
		// pickers to DateTimeConfirmListener3 along with this fragment.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);

		builder.setTitle(R.string.selectdata);
		builder.setView(view);

		// Resetting calendar here makes each opening start from today and the current hour rather
		// than from an earlier choice.
		calendar.setTimeInMillis(System.currentTimeMillis());

		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(defaultMinute);

		DateUtil.setupTimePicker(timePicker);
		builder.setPositiveButton(R.string.submit, new DateTimeConfirmListener3(this, datePicker, timePicker))
				.setNegativeButton(R.string.cancel, new DateTimeCancelListener(this));
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Minute-precision pattern; isValidStartTime formats and reparses the current time with it to
	 * drop seconds and milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// 供同包的监听器调用私有的isValidStartTime
	static boolean callIsValidStartTime(ApplyCarHuangshanZhifaFragment fragment, Date startTime) {
		return fragment.isValidStartTime(startTime);
	}

	/**
	 * 判断是否是过去的时间
	 * <只能限制从当前往后的时间>
	 * 
	 * @param startTime
	 *            要判断的时间
	 * @return true 有效的时间，即该时间不早于当前时间
	 */
	private boolean isValidStartTime(Date startTime) {
		boolean result = true;
		// Because now is truncated to the minute, a start in the current minute passes: at
		// 10:15:42 a start of 10:15 is valid, while 10:14 fails and shows the alertmsg toast.
		Date today = Calendar.getInstance().getTime();
		String nowDateStr = dateFormat.format(today);
		try {
			Date nowDate = dateFormat.parse(nowDateStr);
			System.out.println("nowtime=" + nowDateStr);
			System.out.println("seltime=" + startTime);
			if (nowDate.after(startTime)) {
				result = false;
				Toast.makeText(getActivity(), R.string.alertmsg, Toast.LENGTH_SHORT).show();
				return result;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
		}
		return result;
	}

	private void locateMe() {
		// Both coordinate strings must be non-empty before reverse geocoding starts; until then
		// only a toast appears, and only while the fragment is attached.
		if (TextUtils.isEmpty(myLatitude) || TextUtils.isEmpty(myLongitude)) {
			if (getActivity() != null)
				Toast.makeText(getActivity(), R.string.locationnowing, Toast.LENGTH_SHORT).show();
		} else {
			System.out.println("myLatitude: " + myLatitude + " myLongitude: " + myLongitude);
			// The task receives latitude first, then longitude.
			new ReverseGeocodeTask2(this).execute(myLatitude, myLongitude);
		}
	}

	private ArrayAdapter categoryAdapter = null;
	String[] taskTypes;
	private ArrayAdapter rangeAdapter = null;
	String[] usecarRanges;
	String[] usecarRangeInts;// 用车范围int值
	String useRange, useRangeInt, organId, blankText;

	/**
	 * Drivers shown in driverGrid; replaced by onActivityResult and restoreFormState, read by
	 * submitApplication for ids and by showConfirmDialog for names.
	 */
	private List driverList = new ArrayList();

	final void openCarTypeSelector() {
		// Passes the current selection and the full list as Serializable extras; request code 0
		// routes the answer to the car-type branch of onActivityResult.
		Intent itt = new Intent(getActivity(), MySelectCarSelfActivity.class);
		itt.putExtra("carSelect", 0);
		Bundle bund = new Bundle();
		bund.putSerializable("selectModels", (Serializable) selectedCarTypes);
		bund.putSerializable("carTypeModels", (Serializable) carTypeModels);
		bund.putString("userid", userId);
		itt.putExtras(bund);
		startActivityForResult(itt, 0);
	}

	final void openDriverSelector() {
		carTypeIds = carTypeIdsToString(selectedCarTypes);
		// A driver can be chosen only once at least one car type is selected; the joined ids are
		// also kept in carTypeIds.
		if (!TextUtils.isEmpty(carTypeIds)) {
			Intent itt = new Intent(getActivity(), MySelectDriverActivity.class);
			Bundle bund = new Bundle();
			bund.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
			bund.putString("userid", userId);
			itt.putExtras(bund);
			// Request code 1 routes the answer to the driver branch of onActivityResult.
			startActivityForResult(itt, 1);

		} else {
			Toast.makeText(getActivity(), R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by request code alone; a null Intent leaves the current selection
		// unchanged.
		if (requestCode == 1 && data != null) {
			driverList.clear();
			// The returned list replaces the old one; if the extra is absent this becomes null,
			// and driverDetailsToString then yields "".
			driverList = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter driverAdapter = new DriverListAdapter(getActivity(), driverList);
			// This string form is what saveFormState caches under "driverstrsv".
			driverInfoStr = driverDetailsToString(driverList);
			System.out.println("driverstrsv=" + driverInfoStr);
			driverGrid.setAdapter(driverAdapter);
		} else if (requestCode == 0 && data != null) {
			Bundle bund = data.getExtras();
			if (bund != null) {
				// Both the selection and the full list are taken from the returned extras,
				// replacing the ones sent in.
				selectedCarTypes = (List) bund.getSerializable("selectModels");
				carTypeModels = (List) bund.getSerializable("carTypeModels");
				CarTypeAdapter carAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, true);
				carTypeGrid.setAdapter(carAdapter);
				carTypeInfoStr = carTypeDetailsToString(selectedCarTypes);
			}

		}
	}

	private boolean hasTransferCar(List typeModels) {
		// Returns true at the first model whose ZhuancheFlag is "1"; a null list, an empty list or
		// no match gives false.
		if (typeModels == null || typeModels.size() == 0) {
			return false;
		}
		for (Iterator iterator = typeModels.iterator(); iterator.hasNext();) {
			CarTypeModel carTypeModel = (CarTypeModel) iterator.next();
			if ("1".equals(carTypeModel.getZhuancheFlag())) {
				return true;
			}
		}
		return false;
	}

	private String driverIdsToString(List models) {
		// Joins driver ids with '|', so ids 5 and 6 give "5|6"; a null or empty list gives "",
		// which submitApplication treats as no drivers chosen.
		String result = "";
		if (models != null && models.size() != 0) {
			for (int i = 0; i < models.size(); i++) {
				if (i == models.size() - 1) {
					result += (((DriverModel) models.get(i)).getId());
				} else {
					result += (((DriverModel) models.get(i)).getId() + "|");
				}
			}
		}
		return result;
	}

	private String carTypeIdsToString(List models) {
		// Same joining for car type ids; an empty result blocks both the driver selector and
		// submission.
		String result = "";
		if (models != null && models.size() != 0) {
			for (int i = 0; i < models.size(); i++) {
				if (i == models.size() - 1) {
					result += (((CarTypeModel) models.get(i)).getId());
				} else {
					result += (((CarTypeModel) models.get(i)).getId() + "|");
				}
			}
		}
		return result;
	}

	private EditText carNumEdit;
	EditText phoneEdit;
	private Spinner categorySpinner;
	private Spinner rangeSpinner;
	private AutoCompleteTextView downLocationEdit;
	List cachedCarTypes = new ArrayList();
	List cachedDrivers = new ArrayList();

	/**
	 * 显示提交用车申请确认对话框
	 * 
	 * @param useDuration
	 * @param userPhone
	 * @param carNum
	 * @param startTime
	 * @param upLocation
	 * @param downLocation
	 * @param reasonText
	 * @param realName
	 * @param remarkText
	 */
	private void showConfirmDialog(String useDuration, String userPhone, String carNum, String startTime,
			String upLocation, String downLocation, String reasonText, String realName, String remarkText) {
		// Values are copied into the confirmation layout from the arguments plus taskLevel,
		// useRange and the two selection lists before the buttons are wired.
		View dialogView = View.inflate(getActivity(), R.layout.car_easy_submit_dialog_to_province, null);

		// Read from the "currentposition" preferences, "" when missing, and passed on to the
		// submit listener.
		String currentTab = positionPrefs.getString("mCurrentTab", "");
		final Dialog dialog = DialogUtil.createDialog(getActivity(), dialogView, "确认提交用车申请");
		TextView startDateTextView = (TextView) dialogView.findViewById(R.id.startDatedialog);
		TextView carNumTextView = (TextView) dialogView.findViewById(R.id.usernumperson);
		TextView phoneTextView = (TextView) dialogView.findViewById(R.id.userpersonphone);
		TextView upLocationTextView = (TextView) dialogView.findViewById(R.id.userpersonup);
		TextView downLocationTextView = (TextView) dialogView.findViewById(R.id.userpersondown);
		TextView reasonTextView = (TextView) dialogView.findViewById(R.id.userpersonreason);
		TextView useCarTextView = (TextView) dialogView.findViewById(R.id.userpersoncar);
		TextView driverTextView = (TextView) dialogView.findViewById(R.id.userpersondriiver);
		TextView useDurationTextView = (TextView) dialogView.findViewById(R.id.usedays);
		TextView realNameTextView = (TextView) dialogView.findViewById(R.id.userperson);
		TextView categoryTextView = (TextView) dialogView.findViewById(R.id.taskleibie);
		TextView usecarRangeTextView = (TextView) dialogView.findViewById(R.id.scorpe);
		TextView remarkTextView = (TextView) dialogView.findViewById(R.id.dialog_beizu);
		LinearLayout showDriverLayout = (LinearLayout) dialogView.findViewById(R.id.showdriverdialog);

		Button cancelBtn = (Button) dialogView.findViewById(R.id.dialogCancel);
		Button submitBtn = (Button) dialogView.findViewById(R.id.dialogSubmit);

		startDateTextView.setText(startTime);// 设置显示的用车时间
		// The driver row is made visible even when no driver is chosen; it then shows an empty
		// name list.
		showDriverLayout.setVisibility(View.VISIBLE);

		carNumTextView.setText(carNum);// 显示乘车人数
		phoneTextView.setText(userPhone);
		upLocationTextView.setText(upLocation);
		downLocationTextView.setText(downLocation);
		reasonTextView.setText(reasonText);
		realNameTextView.setText(realName);
		useDurationTextView.setText(useDuration);
		categoryTextView.setText(taskLevel);
		usecarRangeTextView.setText(useRange);
		remarkTextView.setText(remarkText);
		// Car type names are joined by commas with none after the last, so two types give "X,Y".
		String carTypeInfo = "";
		if (selectedCarTypes != null) {
			for (int i = 0; i < selectedCarTypes.size(); i++) {
				if (i == selectedCarTypes.size() - 1) {
					carTypeInfo += ((CarTypeModel) selectedCarTypes.get(i)).getName();
				} else {
					carTypeInfo += ((CarTypeModel) selectedCarTypes.get(i)).getName() + ",";
				}
			}
		}
		useCarTextView.setText(carTypeInfo);

		String driverInfo = "";
		if (driverList != null) {
			for (int i = 0; i < driverList.size(); i++) {
				if (i == driverList.size() - 1) {
					driverInfo += ((DriverModel) driverList.get(i)).getName();
				} else {
					driverInfo += ((DriverModel) driverList.get(i)).getName() + ",";
				}
			}
		}
		driverTextView.setText(driverInfo);

		cancelBtn.setOnClickListener(new DialogCancelListener4(this, dialog));
		submitBtn.setOnClickListener(new DialogSubmitListener2(this, startTime, dialog, useDuration, carNum,
				upLocation, downLocation, reasonText, userPhone, realName, remarkText, currentTab));
	}

	/**
	 * 检查用户输入、选择 并提交用车申请至服务器
	 * 
	 * 
	 */
	private void submitApplication() {
		// Every input is read into fields first, then the checks run in order and the first
		// failing one shows its toast and stops; drop-off place, passenger count and remark may
		// stay empty.
		carNum = carNumEdit.getText().toString().trim();
		startTime = dateShowView.getText().toString().trim();
		upLocation = upLocationEdit.getText().toString().trim();
		downLocation = downLocationEdit.getText().toString().trim();
		reasonText = reasonEdit.getText().toString().trim();
		remarkText = remarkEdit.getText().toString().trim();

		unitText = unitView.getText().toString().trim();
		String dayStr = daysEdit.getText().toString().trim();
		// The number and the unit label are concatenated, so days "2" with unit text "U" give
		// "2U".
		useDuration = dayStr + unitText;
		driverIds = driverIdsToString(driverList);// 得到以|分隔的司机ID
		carTypeIds = carTypeIdsToString(selectedCarTypes);// 得到以|分隔的车型ID
		// realName must be present and differ from the pleaseselect string.
		if (TextUtils.isEmpty(realName) || getResources().getString(R.string.pleaseselect).equals(realName)) {
			Toast.makeText(getActivity(), R.string.selectusercar, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(getActivity(), R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(dayStr)) {
			Toast.makeText(getActivity(), R.string.inputusedays, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upLocation)) {
			Toast.makeText(getActivity(), R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reasonText)) {
			Toast.makeText(getActivity(), R.string.beizhustr, Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
			Toast.makeText(getActivity(), R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeIds)) {
			Toast.makeText(getActivity(), R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
		} else {
			// transferFlag is stored even when the driver check below fails, so saveFormState sees
			// the latest value.
			boolean hasZhuanche = hasTransferCar(selectedCarTypes);
			if (hasZhuanche) {
				transferFlag = "1";
			} else {
				transferFlag = "0";
			}
			// Drivers are required only when a selected car type carries ZhuancheFlag "1".
			if (!hasZhuanche || !TextUtils.isEmpty(driverIds)) {
				String phone = phoneEdit.getText().toString().trim();
				// A blank phone field falls back to the login phone from "rempsw.xml".
				showConfirmDialog(useDuration, TextUtils.isEmpty(phone) ? userPhone : phone, carNum, startTime, upLocation, downLocation,
						reasonText, realName, remarkText);
			} else {
				Toast.makeText(getActivity(), R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 查找id对应的部门在列表中的位置，找不到时返回0
	 * 
	 * @param deptModels
	 * @param id
	 * @return
	 */
	final int indexOfItem(List deptModels, String id) {
		// Returns the first match; an empty id gives 0 as well, so the caller cannot tell a miss
		// from the first item.
		if (!TextUtils.isEmpty(id)) {
			for (int i = 0; i < deptModels.size(); i++) {
				String currentDeptId = ((DeptModel) deptModels.get(i)).getId();
				if (id.equals(currentDeptId)) {
					return i;
				}
			}
		}
		return 0;
	}

	String timeTextCache;
	private ArrayAdapter historyAdapter;
	List locationList = new ArrayList();// 常用地点列表

	private void toggleLocationPopup() {
		// A showing popup is dismissed; otherwise it is shown at the bottom of the activity's
		// R.id.main view.
		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			locationPopup.showAtLocation(getActivity().findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkConnected(getActivity())) {// 如果网络可用
				// Locations are fetched only while the cached list is empty, later openings reuse
				// it with a new adapter; the popup stays shown even without a connection,
				// alongside the toast.
				if (locationList == null || locationList.size() == 0) {
					new LocationLoadTask3(this).execute(AppConstants.COMMON_LOCATION_URL);
				} else {
					LocationListAdapter adapter = new LocationListAdapter(getActivity(), locationList);
					uplocationListView.setAdapter(adapter);
				}
			} else {
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Field initializers run before onCreate, so this listener exists when onCreateView calls
	 * startLocation.
	 */
	private BDLocationListener listener = new LocationReceiver(this);

	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids not listed fall to default and do nothing.
		switch (v.getId()) {
		case R.id.selectdate:
			showDateTimePicker();// 弹出日期和时间选择器
			break;
		case R.id.usetimedanwei:
			// A click while the unit popup shows dismisses it; otherwise it drops down under the
			// clicked view.
			if (usetimePopup.isShowing()) {
				usetimePopup.dismiss();
			} else {
				usetimePopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			locateMe();
			break;
		case R.id.btn_common:// 选择常用地址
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

	String pendingAddress, pendingStreet, pendingDistrict, pendingCity;

	// 浮动窗口管理类
	private WindowManager windowManager;
	// 浮动窗口的按钮
	private ImageButton mFloatButton;
	// 浮动窗口的线性布局
	private LinearLayout mFloatWindowLayout;
	// 浮动窗口的参数设置类
	private WindowManager.LayoutParams mLayoutParams = null;

	@SuppressLint("InflateParams")
	private void showFloatWindow() {

		// Fresh layout params and a fresh overlay are created on each call; since onPause removes
		// the overlay, one call per resume keeps at most one attached.
		mLayoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getActivity().getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		// 设置窗口类型
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置像素格式
		mLayoutParams.format = PixelFormat.RGBA_8888;
		// 设置不可以聚焦
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 设置窗口初始停靠位置
		mLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mFloatWindowLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.alert_window_menu, null);
		// If addView throws, the layout is cleared so onPause and onDestroy skip removeView, and
		// no click listeners are wired.
		try {
			windowManager.addView(mFloatWindowLayout, mLayoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			mFloatWindowLayout = null;
			return;
		}

		mFloatButton = (ImageButton) mFloatWindowLayout.findViewById(R.id.alert_window_imagebtn);

		// Measures with unspecified specs so the layout takes its natural size.
		mFloatWindowLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		mFloatButton.setOnClickListener(new FloatButtonClickListener3(this));

		mFloatWindowLayout.setOnClickListener(new FloatWindowTouchListener(this));
	}

	final void saveFormState() {
		SharedPreferences.Editor editor = applyCarPrefs.edit();
		// flag marks that a cache exists, and userId lets restoreFormState ignore another user's
		// cache; field texts are saved as typed, without trimming.
		editor.putBoolean("flag", true);
		editor.putString("userid", userId);
		editor.putString("userphone", phoneEdit.getText().toString());
		editor.putString("renshu", carNumEdit.getText().toString());
		editor.putString("day", daysEdit.getText().toString());
		editor.putString("upplace", upLocationEdit.getText().toString());
		editor.putString("downplace", downLocationEdit.getText().toString());
		editor.putString("reason", reasonEdit.getText().toString());
		// These three values come from fields set by submitApplication, onActivityResult or an
		// earlier restore, not from the views.
		editor.putString("flag_zc", transferFlag);
		editor.putString("driverstrsv", driverInfoStr);
		editor.putString("cartypestrsv", carTypeInfoStr);
		// Stored so restoreFormState can skip car types cached under a different server model.
		editor.putString("servermodel", serverModel);
		editor.commit();
	}

	final void restoreFormState() {

		// equals(null) is false, so restoring also needs a non-null userId from the arguments.
		String previousUserId = applyCarPrefs.getString("userid", "");
		if (applyCarPrefs.getBoolean("flag", false) && previousUserId.equals(userId)) {

			String userPhoneCache = applyCarPrefs.getString("userphone", "");
			String userNumCache = applyCarPrefs.getString("renshu", "");
			String dayCache = applyCarPrefs.getString("day", "");
			String upLocationCache = applyCarPrefs.getString("upplace", "");
			String downLocationCache = applyCarPrefs.getString("downplace", "");
			String reasonCache = applyCarPrefs.getString("reason", "");
			String servermodelCache = applyCarPrefs.getString("servermodel", "");
			driverInfoStr = applyCarPrefs.getString("driverstrsv", "");
			carTypeInfoStr = applyCarPrefs.getString("cartypestrsv", "");
			transferFlag = applyCarPrefs.getString("flag_zc", "");
			// The start time is not restored; it is set to the current time formatted by DateUtil.
			String time = DateUtil.formatDate(new Date());
			dateShowView.setText(time);
			phoneEdit.setText(userPhoneCache);
			carNumEdit.setText(userNumCache);
			daysEdit.setText(dayCache);
			upLocationEdit.setText(upLocationCache);
			downLocationEdit.setText(downLocationCache);
			reasonEdit.setText(reasonCache);
			// Drivers are restored regardless of serverModel.
			driverList = parseDrivers(driverInfoStr);
			System.out.println("driverinfor=" + driverInfoStr);
			// The same cached string gives the id list, so "5|n|p" gives ["5"].
			selectedDriverIds = parseDriverIds(driverInfoStr);
			DriverListAdapter driverAdapter = new DriverListAdapter(getActivity(), driverList);
			driverGrid.setAdapter(driverAdapter);
			driverGrid.setOnItemClickListener(new DriverItemClickListener9(this));

			// Car types come back only when the cached servermodel equals the current one;
			// otherwise selectedCarTypes keeps its current value.
			if (servermodelCache.equals(serverModel)) {
				selectedCarTypes = parseCarTypes(carTypeInfoStr);
				// The cached transfer flag is written onto the first restored car type, which is
				// enough for hasTransferCar to see it.
				if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
					((CarTypeModel) selectedCarTypes.get(0)).setZhuancheFlag(transferFlag);
				}

				CarTypeAdapter carAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, true);
				carTypeGrid.setAdapter(carAdapter);
				carTypeGrid.setOnItemClickListener(new CarTypeItemClickListener7(this));
			}
		} else {
			// No cache, or a cache saved for another user, only shows the applyfirst toast.
			Toast.makeText(getActivity(), R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}

	String uniform;

}
