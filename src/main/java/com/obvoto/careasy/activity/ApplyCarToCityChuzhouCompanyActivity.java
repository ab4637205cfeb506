/*
 * Collects and submits a car-use application: passengers, start time, duration and unit, pick-up
 * and drop-off places, reason, remark, task category, scope, car type, carpool choice, and
 * selected cars and drivers. onCreate reads the intent extras, with stored preferences as
 * fallbacks, then builds the views, loads the string arrays and starts the location client. After
 * that it fills the spinners and popups and starts the network tasks. Cars and drivers are picked
 * in other activities started for result with request codes 0 and 1. Their results replace the
 * selected lists and the pipe-and-comma summary strings that saveDraft and restoreDraft keep in a
 * preferences file. submitApply checks the fields in order before building the confirm dialog;
 * listener and task objects are constructed with this activity.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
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
import android.view.ViewGroup.LayoutParams;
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
import com.obvoto.careasy.adapter.DeptSpinnerAdapter;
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
import java.util.List;

/**
 * Implementing View.OnClickListener lets a single onClick handle the back, date, unit, location
 * icon, common-places, car type, driver and submit views. Popup rows, spinners, reason buttons and
 * grids get their own listener objects instead.
 */
public class ApplyCarToCityChuzhouCompanyActivity extends Activity implements View.OnClickListener {
	EditText userNameEdit;
	EditText phoneEdit;
	EditText peopleCountEdit;
	EditText reasonEdit;
	EditText upLocationEdit, dayCountEdit;
	LinearLayout locationIconLayout;

	TextView dateText, unitText;
	EditText remarkEdit;

	AutoCompleteTextView downLocationView;
	private RelativeLayout selectCarTypeLayout;
	RelativeLayout selectDriverLayout;
	RelativeLayout popupLayout;
	LinearLayout popupLoadingLayout;
	private LinearLayout selectDateLayout, floatMenuView,usetimeUnitLayout;
	private View usetimeUnitView;
	private View commonLocationView;
	private Button commonButton, submitButton;
	private ImageButton floatImageButton;
	private ImageView backButton;
	ProgressBar deptProgress, nameProgress;
	ProgressBar locationProgress, refreshProgress;

	private ArrayAdapter historyAdapter;
	private SharedPreferences historyPrefs, draftPrefs;
	private SharedPreferences currentPositionPrefs;
	private Calendar calendar;
	private Intent intent;
	/**
	 * serialNo decides in onCreate whether default data and the carpool spinner are loaded, and in
	 * readIntentExtras whether organ info is fetched. zhuancheFlagText equal to "success" shows
	 * the driver row in the confirm dialog.
	 */
	String userId, organId, organName, serialNo, addressText, latitudeText,
			longitudeText, phoneValue, startTimeText, carTypeInfo, cityText, driverInfo,
			zhuancheFlagText, taskLevel, centerOrganId, carTypeName,
			carTypeId, taskName, realName;
	private String reasonValue, startTimeValue, areaId, lawLevel;

	NoScrollGridView carTypeGridView;
	NoScrollGridView driverGridView;
	private Bundle extras;
	SharedPreferences rempswPrefs;
	/**
	 * readUserInfo fills these from resources. Each names array is read with the same index as its
	 * matching ids or values array, so the paired arrays must keep equal lengths and order.
	 */
	String[] taskTypeNames, useCarTypeNames, useCarTypeValues,carTypeNames, carTypeIds;
	String useCarTypeName, useCarTypeValue;
	private LinearLayout carTypeContainerLayout;
	private View dividerView;
	private WindowManager.LayoutParams floatMenuParams = null;
	private WindowManager windowManager;
	TextView titleText,centerOrganText;
	ListView commonLocationList;

	/**
	 * Holds CarTypeModel items. It is replaced by the car type screen's result and by
	 * restoreDraft, and it is serialized into the intent that opens the car type screen.
	 */
	List selectedCarModels;
	private List carTypeModels;
	/**
	 * Chooses the car encoding. "1" means seven pipe fields per car; any other value, including
	 * null or "", means five. parseSelectedCars and encodeCarModels must see the same value, so it
	 * is set before either runs.
	 */
	private String applyFlag = "1";
	/**
	 * selectedDrivers is swapped for the list returned by the driver screen or parsed from a
	 * draft. The other lists start empty, and showCommonLocations reuses commonLocations once it
	 * holds entries.
	 */
	List deptDrivers = new ArrayList<>(), nameDrivers = new ArrayList<>(), commonLocations = new ArrayList<>(),
			selectedDrivers = new ArrayList<>();
	ArrayAdapter categoryAdapter = null;
	ArrayAdapter scopeAdapter = null;
	private ArrayAdapter carTypeAdapter = null;
	Spinner categorySpinner, scopeSpinner, deptSpinner, nameSpinner, carTypeSpinner;
	DeptSpinnerAdapter deptAdapter, nameAdapter;
	private LinearLayout dayUnitLayout, hourUnitLayout, halfDayUnitLayout;
	private LinearLayout reasonButtonsLayout;
	PopupWindow commonLocationPopup, usetimeUnitPopup;
	String deptId, nameId;
	private String[] reasons;
	/**
	 * Half the length of AppConstants.MINUTE_VALUES, rounded down by integer division. For
	 * example, 12 entries give 6. It is used as the initial minute of the time picker.
	 */
	int minuteValue = AppConstants.MINUTE_VALUES.length / 2;
	String driverId, name, phone;
	/**
	 * Stays null until a driver result or a draft restore. openDriverSelect passes it on as it is.
	 */
	List selectedDriverIds;
	LocationClient locationClient = null;
	double latitude = 0.0, longitude = 0.0;
	String carTypeSummary,driverSummary;
	private String carpoolFlag;
	DeptModel deptModel, nameModel;
	private boolean networkAvailable;

	/**
	 * Minute precision. isValidStartTime formats and reparses the current time with it, so seconds
	 * are dropped before the comparison.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private String remarkValue;
	private String dayCountWithUnit, unitValue, peopleCountValue, upLocationValue, downLocationValue;
	String[]  carpoolNames, carpoolIds;
	private ArrayAdapter carpoolAdapter = null;
	String carpoolId, carpoolName,carpoolDefaultId;
	private Spinner carpoolSpinner;

	private String serverModel;

	/**
	 * Built with this activity at field initialisation. stopLocationClient unregisters it and sets
	 * it to null.
	 */
	private BDLocationListener locationListener = new CurrentLocationListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.car_easy_apply_city_chuzhou);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);

		// Created before anything else so that openCarTypeSelect can serialize both lists even
		// before any result has arrived.
		carTypeModels = new ArrayList<>();
		selectedCarModels = new ArrayList<>();

		// Order matters. readIntentExtras sets organName for the title in initViews and lawLevel
		// for readUserInfo. readUserInfo needs the views from initViews and fills the arrays that
		// the spinner setups below read.
		readIntentExtras();
		initViews();
		readUserInfo();
		startLocationClient();
		// A non-empty serial number skips the default-data request and the carpool spinner, so
		// carpoolId and carpoolName stay unset in that case.
		if(TextUtils.isEmpty(serialNo)){
			loadDefaultData();
			setupCarpoolSpinner();
		}
		setupCategorySpinner();
		setupScopeSpinner();
		setupUnitPopup();
		setupLocationPopup();
		loadCenterOrganInfo();
		// Runs after readUserInfo has picked the car type arrays according to lawLevel.
		setupCarTypeSpinner();
	}

	private void initViews() {

		// Shared with showDateTimePicker, which resets it to the current time on every open.
		calendar = Calendar.getInstance();
		selectDateLayout = (LinearLayout) findViewById(R.id.selectdate);

		locationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);

		usetimeUnitLayout = (LinearLayout) findViewById(R.id.usetimedanwei);
		unitText = (TextView) findViewById(R.id.danwei);
		dateText = (TextView) findViewById(R.id.dateshow);
		locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
		selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
		selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
		downLocationView = (AutoCompleteTextView) findViewById(R.id.down_location);
		upLocationEdit = (EditText) findViewById(R.id.up_location);
		reasonEdit = (EditText) findViewById(R.id.ed_reason);
		dayCountEdit = (EditText) findViewById(R.id.txt_day);
		refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);

		carTypeGridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
		driverGridView = (NoScrollGridView) findViewById(R.id.drivergridView);

		userNameEdit = (EditText) findViewById(R.id.txt_username);
		submitButton = (Button) findViewById(R.id.submit);

		peopleCountEdit = (EditText) findViewById(R.id.et_uusercarnum);
		commonButton = (Button) findViewById(R.id.btn_common);
		titleText = (TextView) findViewById(R.id.vboxcartitle);
		// When no extras were passed, organName is read as it stands.
		titleText.setText(getResources().getString(R.string.applycar)+"("+organName+")");

		backButton = (ImageView) findViewById(R.id.btn_title_back);
		phoneEdit = (EditText) findViewById(R.id.txt_phone);
		categorySpinner = (Spinner) findViewById(R.id.spin_leibie);
		scopeSpinner = (Spinner) findViewById(R.id.spin_fanwei);
		deptSpinner = (Spinner) findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) findViewById(R.id.spin_name);
		carpoolSpinner = (Spinner) findViewById(R.id.spin_pinche);
		deptProgress = (ProgressBar) findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) findViewById(R.id.progressname);
		remarkEdit = (EditText) findViewById(R.id.ed_beizu);
		carTypeContainerLayout = (LinearLayout) findViewById(R.id.layoutcartype);
		dividerView = findViewById(R.id.viewline);
		carTypeSpinner = (Spinner) findViewById(R.id.spin_apply_cartype);

		// Three preference files are opened: search history for the drop-off box, the saved draft,
		// and "mCurrentTab", which showConfirmDialog reads.
		historyPrefs = getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		this.draftPrefs = this.getSharedPreferences("applycarout_infor.xml", Context.MODE_PRIVATE);
		currentPositionPrefs = getSharedPreferences("currentposition", Context.MODE_PRIVATE);

		selectDateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		selectCarTypeLayout.setOnClickListener(this);
		selectDriverLayout.setOnClickListener(this);
		usetimeUnitLayout.setOnClickListener(this);
		commonButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		reasons = getResources().getStringArray(R.array.user_car_reasons_chuzhou);
		reasonButtonsLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		setupReasonButtons();
		setupHistoryAdapter(historyPrefs.getString("history", ""));
		// These blanks are overwritten by setupCarTypeSpinner with the first entry when the car
		// type array is not empty.
		carTypeName = "";
		carTypeId = "";
		carTypeContainerLayout.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);

	}

	private void readIntentExtras() {
		// The network state is read here. Each later check reads the current state again.
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		// Opened before the extras are read because it supplies the fallback values below.
		this.rempswPrefs = this.getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);

		intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				organId = extras.getString("organid");
				organName = extras.getString("organname");
				serialNo = extras.getString("sn");
				userId =extras.getString("userid");

				Log.v("---ly---",serialNo+"");
				areaId = extras.getString("areaid");
				centerOrganId = extras.getString("centerOrganid");
				serverModel = extras.getString("servermodel");
				lawLevel = extras.getString("law");

				// An empty or missing extra falls back to the value stored at login. lawLevel
				// defaults to "1" when neither source has it. Without any extras, none of these
				// fields is set at all.
				if (TextUtils.isEmpty(areaId))
					areaId = rempswPrefs.getString("areaid", "");
				if (TextUtils.isEmpty(centerOrganId))
					centerOrganId = rempswPrefs.getString("centerOrganid", "");
				if (TextUtils.isEmpty(serverModel))
					serverModel = rempswPrefs.getString("servermodel", "");
				if (TextUtils.isEmpty(lawLevel))
					lawLevel = rempswPrefs.getString("law", "1");
				// Organ info is fetched only for a given serial number. The request starts before
				// initViews runs.
				if(!TextUtils.isEmpty(serialNo)){
					loadOrganInfo(serialNo);
				}
			}
		}
	}

	/**
	 * An empty history string splits into one empty entry. Only the last ten entries are offered;
	 * for example, 12 stored entries show entries 3 to 12.
	 */
	private void setupHistoryAdapter(String historyString) {
		// split drops trailing empty strings, so a stored "A,B," yields two entries rather than
		// three.
		String[] historyArr = historyString.split(",");
		historyAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, historyArr);
		// 判断是否大于十个，大于十个只取最近10个
		if (historyArr.length > 10) {

			String[] newArr = new String[10];
			System.arraycopy(historyArr, historyArr.length - 10, newArr, 0, 10);
			historyAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, newArr);
		}
		downLocationView.setAdapter(historyAdapter);
	}

	/**
	 * Keywords are appended as "keyword," at the end of the stored string. The write is skipped
	 * when the string already holds the keyword as a whole entry. Blank input writes
	 * nothing.
	 */
	final void saveSearchHistory() {
		// The text is trimmed, so surrounding spaces never become part of a stored entry.
		String keyword = downLocationView.getText().toString().trim();
		SharedPreferences sp = getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		String last_content = sp.getString("history", "");
		StringBuilder sb = new StringBuilder(last_content);
		if (!TextUtils.isEmpty(keyword)) {
			sb.append(keyword + ",");

			// 判断输入的内容是否已经在历史记录中，存在就不记录
			if (!("," + last_content).contains("," + keyword + ",")) {
				SharedPreferences.Editor e = sp.edit();
				e.putString("history", sb.toString());
				// commit writes synchronously on the calling thread.
				e.commit();
			}
		}
	}

	/**
	 * Selects the entry whose id equals carpoolDefaultId. indexOfString returns 0 when nothing
	 * matches, so an unknown default falls back to the first entry. The length checks keep the
	 * array reads from running on an empty list.
	 */
	final void setupCarpoolSpinner() {
		carpoolAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, carpoolNames);
		carpoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carpoolSpinner.setAdapter(carpoolAdapter);
		if (!TextUtils.isEmpty(carpoolDefaultId)) {
			int defaultPosition = indexOfString(carpoolIds, carpoolDefaultId);
			carpoolSpinner.setSelection(defaultPosition, true);
			if (carpoolNames.length != 0) {
				carpoolId = carpoolIds[defaultPosition];
				carpoolName = carpoolNames[defaultPosition];
			}
		} else {
			carpoolSpinner.setSelection(0, true);
			if (carpoolNames.length != 0) {
				carpoolId = carpoolIds[0];
				carpoolName = carpoolNames[0];
			}
		}
		carpoolSpinner.setOnItemSelectedListener(new CarpoolSelectedListener(this));
	}

	final void loadDefaultData() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The URL is passed as the task parameter. When offline, only a toast is shown and no
			// request is queued.
			new LoadDefaultDataTask(this).execute(new String[] { AppConstants.DEFAULT_DATA_URL });
		} else {
			String msg = getResources().getString(R.string.netexception);
			Toast.makeText(ApplyCarToCityChuzhouCompanyActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private void loadDeptDrivers(String sn) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Parameters go in the order serial number, then URL.
			new LoadDeptDriversTask(this).execute(new String[] { sn, AppConstants.DEPT_DRIVERS_URL });
		} else {
			String msg = getResources().getString(R.string.netexception);
			Toast.makeText(ApplyCarToCityChuzhouCompanyActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private void setupCarTypeSpinner() {
		// carTypeNames and carTypeIds come from readUserInfo, which picks one of two array pairs
		// by lawLevel.
		carTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, carTypeNames);
		carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carTypeSpinner.setAdapter(carTypeAdapter);
		carTypeSpinner.setSelection(0, true);

		// Stores the first entry as the initial choice. openCarTypeSelect sends carTypeId as
		// "carsignid".
		if (carTypeNames.length != 0) {
			carTypeName = carTypeNames[0];
			carTypeId = carTypeIds[0];
		}

		carTypeSpinner.setOnItemSelectedListener(new CarTypeSelectedListener(this));
	}

	@SuppressLint("InflateParams")
	private void setupUnitPopup() {
		// The unit popup has three rows: hour, day and half day. Each row has its own listener
		// built with this activity. onClick toggles the popup under the unit row.
		usetimeUnitView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_usetime_danwei, null);
		usetimeUnitPopup = new PopupWindow(usetimeUnitView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				false);
		// A background drawable is set along with outside-touch handling so that a tap outside the
		// popup can dismiss it.
		usetimeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
		usetimeUnitPopup.setOutsideTouchable(true);
		usetimeUnitPopup.setFocusable(true);
		hourUnitLayout = (LinearLayout) usetimeUnitView.findViewById(R.id.xiaoshi);
		dayUnitLayout = (LinearLayout) usetimeUnitView.findViewById(R.id.day);
		halfDayUnitLayout = (LinearLayout) usetimeUnitView.findViewById(R.id.banday);

		hourUnitLayout.setOnClickListener(new HourUnitClickListener(this));
		dayUnitLayout.setOnClickListener(new DayUnitClickListener(this));
		halfDayUnitLayout.setOnClickListener(new HalfDayUnitClickListener(this));
	}

	@SuppressLint("InflateParams")
	private void setupLocationPopup() {
		commonLocationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		commonLocationPopup = new PopupWindow(commonLocationView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// A translucent dark background set behind the common-places list, which fills the width
		// and is anchored to the bottom with a slide animation.
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		commonLocationPopup.setBackgroundDrawable(dw);
		commonLocationPopup.setOutsideTouchable(true);
		commonLocationPopup.setFocusable(true);
		commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
		popupLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
		popupLoadingLayout = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
		commonLocationList = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);
		popupLayout.setOnClickListener(this);
		popupLayout.setOnClickListener(new PopupLayoutClickListener(this));
		commonLocationList.setOnItemClickListener(new CommonLocationItemClickListener(this));

	}

	private void loadOrganInfo(String sn) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new LoadOrganInfoTask(this).execute(new String[] { sn, AppConstants.ORGAN_INFO_URL });
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * centerOrganId may be the empty string from the preference fallback; it is sent as it is.
	 */
	private void loadCenterOrganInfo(){
		if(NetworkUtils.isNetworkAvailable(this)){
			new LoadCenterOrganTask(this).execute(new String[] { centerOrganId, AppConstants.CENTER_ORGAN_URL });
		}else{
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the index of the first DeptModel whose dept id equals id. It returns 0 for an empty
	 * id and for no match, so "not found" and "first item" look the same to callers. Every element
	 * must be a DeptModel or the cast fails.
	 */
	private int indexOfModelById(List list, String id) {
		if (!TextUtils.isEmpty(id)) {
			for (int i = 0; i < list.size(); i++) {
				if (id.equals(((DeptModel) list.get(i)).getDeptId())) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Same rule as indexOfModelById over a string array: first exact match, otherwise 0.
	 */
	private int indexOfString(String[] carpoolIds, String id) {
		if (!TextUtils.isEmpty(id)) {
			for (int i = 0; i < carpoolIds.length; i++) {
				if (id.equals(carpoolIds[i])) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Reads the format written by encodeCarModels: comma-separated entries with pipe-separated
	 * fields. With applyFlag "1", "t1|N1|s1|2|c1|no1|cn1" becomes one model with type t1, sign s1,
	 * count 2, car c1. Entries with a different field count are skipped. The count field must be
	 * an integer string or Integer.valueOf throws.
	 */
	private List parseSelectedCars(String str) {
		List selectedCars = new ArrayList();
		if (!TextUtils.isEmpty(str)) {
			String[] carModels = str.split(",");
			CarTypeModel model;
			String[] values;
			for (int i = 0; i < carModels.length; i++) {
				values = carModels[i].split("\\|");
				if ("1".equals(applyFlag)) {
					if (values != null && values.length == 7) {
						model = new CarTypeModel();
						model.setTypeId(values[0]);
						model.setTypeName(values[1]);
						model.setSignId(values[2]);
						model.setCount(Integer.valueOf(values[3]).intValue());
						model.setCarId(values[4]);
						model.setCarNo(values[5]);
						model.setCarName(values[6]);
						model.setSelected(true);
						selectedCars.add(model);
					}
				} else {
					// The five-field form is type id, type name, display name, sign id and an
					// integer car level. The count is fixed at 1.
					if (values != null && values.length == 5) {
						model = new CarTypeModel();
						model.setTypeId(values[0]);
						model.setTypeName(values[1]);
						model.setDisplayName(values[2]);
						model.setSignId(values[3]);
						model.setCarLevel(Integer.valueOf(values[4]).intValue());
						model.setCount(1);
						model.setSelected(true);
						selectedCars.add(model);
					}
				}
			}
		}
		return selectedCars;
	}

	/**
	 * Reads "id|name|phone" entries separated by commas, the format joinDriverDetails writes.
	 * Entries that do not have exactly three fields are dropped.
	 */
	private List parseDrivers(String str) {
		List selectedDrivers = new ArrayList();
		if (!TextUtils.isEmpty(str)) {
			String[] drivers = str.split(",");
			String[] values;
			DriverModel model;
			for (int i = 0; i < drivers.length; i++) {
				values = drivers[i].split("\\|");
				if (values != null && values.length == 3) {
					model = new DriverModel();
					model.setDriverId(values[0]);
					model.setDriverName(values[1]);
					model.setDriverPhone(values[2]);

					selectedDrivers.add(model);
				}
			}
		}
		return selectedDrivers;
	}
	/**
	 * No field count is checked here. Each comma entry adds the text before its first pipe, so
	 * "d1|n1|p1,d2" yields [d1, d2].
	 */
	final List parseDriverIds(String str) {
		List selectedDriverIds = new ArrayList();
		if (!TextUtils.isEmpty(str)) {
			String[] drivers = str.split(",");
			String[] values;

			for (int i = 0; i < drivers.length; i++) {
				values = drivers[i].split("\\|");
				if (values != null) {
					selectedDriverIds.add(values[0]);
				}
			}
		}
		return selectedDriverIds;
	}
	private void readUserInfo() {
		// The phone hint shows the value stored under "userName". submitApply later overwrites
		// phoneValue with the phone field's text.
		phoneValue = rempswPrefs.getString("userName", "");
		realName = rempswPrefs.getString("realname", "");
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + phoneValue + ")");
		userNameEdit.setHint(getResources().getString(R.string.usernameusecar) + "(" + realName + ")");
		taskTypeNames = getResources().getStringArray(R.array.tasktype_list_apply);
		useCarTypeNames = getResources().getStringArray(R.array.usecar_list);
		useCarTypeValues = getResources().getStringArray(R.array.usecar_list_int);
		carpoolNames =getResources().getStringArray(R.array.pincar_list_name);
		carpoolIds = getResources().getStringArray(R.array.pincar_list_id);

		// A lawLevel of "0" or "2" selects the second array pair. Any other value, including "1"
		// and null, selects the first.
		if (!"0".equals(lawLevel) && !"2".equals(lawLevel)) {
			carTypeNames = getResources().getStringArray(R.array.apply_car_type_list1);
			carTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list1);
		} else {
			carTypeNames = getResources().getStringArray(R.array.apply_car_type_list02);
			carTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list02);
		}
	}
	/**
	 * Starts on the last task type and stores it as taskLevel. submitApply refuses to continue
	 * while taskLevel equals the text of R.string.selectusertasklevel.
	 */
	private void setupCategorySpinner() {
		categoryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, taskTypeNames);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);

		categorySpinner.setSelection(taskTypeNames.length - 1, true);

		if (taskTypeNames.length != 0) {
			taskLevel = taskTypeNames[taskTypeNames.length - 1];
		}

		categorySpinner.setOnItemSelectedListener(new CategorySelectedListener(this));
	}

	/**
	 * Starts on the first scope. useCarTypeName is what the confirm dialog shows.
	 */
	private void setupScopeSpinner() {
		scopeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, useCarTypeNames);
		scopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scopeSpinner.setAdapter(scopeAdapter);

		scopeSpinner.setSelection(0, true);

		if (useCarTypeNames.length != 0) {
			useCarTypeName = useCarTypeNames[0];
			useCarTypeValue = useCarTypeValues[0];

		}

		scopeSpinner.setOnItemSelectedListener(new ScopeSelectedListener(this));
	}

	/**
	 * Requests GPS-first fixes repeated every 5000 ms. The listener is registered before start so
	 * that the first fix from requestLocation is delivered to it.
	 */
	private void startLocationClient() {
		// 获取客户端
		this.locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
		option.setProdName("CarEasyApp");
		option.setScanSpan(5000); // 设置定时定位的时间间隔。单位毫秒
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(this.locationListener); // 注册监听函数
		locationClient.start();
		locationClient.requestLocation();

	}

	/**
	 * Runs only when the client was started. The client and listener are both dropped, so locating
	 * needs a new startLocationClient call.
	 */
	private void stopLocationClient() {
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.unRegisterLocationListener(locationListener);
				locationListener = null;
				locationClient.stop();
				locationClient = null;
			}
		}
	}

	/**
	 * 搭建预约原因
	 */
	private void setupReasonButtons() {
		// Each button's tag is its index as a string, for example "0" for the first reason, so its
		// listener can look the text up in reasons.
		for (int i = 0; i < reasons.length; i++) {
			View view = View.inflate(ApplyCarToCityChuzhouCompanyActivity.this, R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);

			tv.setText(reasons[i]);
			tv.setTag(i + "");
			tv.setOnClickListener(new ReasonClickListener(this));
			reasonButtonsLayout.addView(view);
		}
	}

	/**
	 * onPause already removes the floating view and clears the field, so the null check keeps the
	 * view from being removed twice.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocationClient();
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
		StatService.onPause(this);
	}

	/**
	 * Paired with the removal in onPause, so each resume adds exactly one floating view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showFloatMenu();
		StatService.onResume(this);

	}

	/**
	 * The date starts at today and the hour at the current hour. The minute starts at minuteValue
	 * rather than the current minute. The confirm and cancel listeners receive this activity and
	 * the two pickers.
	 */
	private void showDateTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) v.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) v.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(v);
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(minuteValue);
		DateUtil.initTimePicker(timePicker);
		builder.setPositiveButton(R.string.submit, new DateTimeConfirmListener(this, datePicker, timePicker))
				.setNegativeButton(R.string.cancel, new DateTimeCancelListener(this));
		builder.create().show();

	}

	/**
	 * Truncates "now" to the minute before comparing. At 10:30:45 a chosen 10:30 is not before
	 * now, so it counts as valid, while 10:29 shows the alert toast. A parse failure is treated as
	 * valid.
	 */
	private boolean isValidStartTime(Date userDate) {
		Date now = Calendar.getInstance().getTime();
		boolean isValid = false;
		String newDate = dateFormat.format(now);
		try {
			now = dateFormat.parse(newDate);
			if (now.after(userDate)) {
				// 提示过了
				isValid = false;
				Toast.makeText(this, R.string.alertmsg, Toast.LENGTH_SHORT).show();
			} else {
				isValid = true;
			}
		} catch (ParseException e) {
			isValid = true;
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Only starts the lookup task once both coordinate strings hold text; until then a toast is
	 * shown instead.
	 */
	private void locateCurrentPosition() {
		if (!TextUtils.isEmpty(latitudeText) && !TextUtils.isEmpty(longitudeText)) {
			new LocateTask(this).execute(new String[] { latitudeText, longitudeText });
		} else {
			Toast.makeText(ApplyCarToCityChuzhouCompanyActivity.this, R.string.locationnowing, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Request code 0. The current selection, the full model list, the user, the centre organ,
	 * zhuancheFlagText and the spinner's car type id travel in the bundle.
	 */
	final void openCarTypeSelect() {
		Intent intent = new Intent(this, MySelectCarTypePagerActivity.class);
		intent.putExtra("carSelect", 1);
		intent.putExtra("orgId", organId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
		bundle.putString("userid",userId);
		bundle.putString("organid",centerOrganId);
		bundle.putString("haszhuanche",zhuancheFlagText);
		bundle.putString("carsignid",carTypeId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}


	/**
	 * A car selection must exist first. joinCarTypeIds returns "" for an empty or null list.
	 * Request code 1 carries the currently selected driver ids.
	 */
	final void openDriverSelect() {
		carTypeInfo= joinCarTypeIds(selectedCarModels);
		if(!TextUtils.isEmpty(carTypeInfo)) {
			Intent intent = new Intent(this, MySelectDriverCompanyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("organid", centerOrganId);
			bundle.putString("userid", userId);
			bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}else{
			Toast.makeText(ApplyCarToCityChuzhouCompanyActivity.this,R.string.cartypenotnull,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			selectedDrivers.clear();
			selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter driverListAdapter = new DriverListAdapter(this, selectedDrivers);
			// The driver summary is kept in "id|name|phone" form for saveDraft and parseDrivers.
			driverSummary = joinDriverDetails(selectedDrivers);
			driverGridView.setAdapter(driverListAdapter);
		} else if (requestCode == 0 && data != null) {

			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// applyFlag is updated before encodeCarModels runs, so the summary uses the
				// returned mode. "1" passes false to the adapter; any other value, including null,
				// passes true.
				applyFlag = bundle.getString("flag");
				selectedCarModels = (List) bundle.getSerializable("selectModels");
				carTypeModels = (List) bundle.getSerializable("carTypeModels");
				if (!TextUtils.isEmpty(applyFlag) && "1".equals(applyFlag)) {
					CarTypeAdapter carTypeGridAdapter = new CarTypeAdapter(this, selectedCarModels, false);
					carTypeSummary = encodeCarModels(selectedCarModels);
					carTypeGridView.setAdapter(carTypeGridAdapter);
				} else {
					CarTypeAdapter carTypeGridAdapter = new CarTypeAdapter(this, selectedCarModels, true);
					carTypeSummary = encodeCarModels(selectedCarModels);
					carTypeGridView.setAdapter(carTypeGridAdapter);
				}
			}
		}
	}

	/**
	 * Joins driver ids with pipes. Ids d1, d2 and d3 give "d1|d2|d3", and an empty or null list
	 * gives "".
	 */
	private String joinDriverIds( List<DriverModel> selectedDrivers) {
		String str = "";
		if (selectedDrivers == null || selectedDrivers.size() == 0)
			return "";
		for (int i = 0; i < selectedDrivers.size(); i++) {
			if (i == selectedDrivers.size() - 1) {
				str += selectedDrivers.get(i).getDriverId();
			} else {
				str += selectedDrivers.get(i).getDriverId() + "|";
			}
		}
		return str;
	}
	/**
	 * Builds the string parseDrivers reads back. Two drivers give "d1|n1|p1,d2|n2|p2".
	 */
	private String joinDriverDetails(List<DriverModel> selectedDrivers) {
		String str = "";
		if (selectedDrivers == null || selectedDrivers.size() == 0)
			return "";
		for (int i = 0; i < selectedDrivers.size(); i++) {
			if (i == selectedDrivers.size() - 1) {
				str += selectedDrivers.get(i).getDriverId() + "|";
				str += selectedDrivers.get(i).getDriverName() + "|";
				str += selectedDrivers.get(i).getDriverPhone();
			} else {
				str += selectedDrivers.get(i).getDriverId() + "|";
				str += selectedDrivers.get(i).getDriverName() + "|";
				str += selectedDrivers.get(i).getDriverPhone() + ",";
			}
		}
		return str;
	}
	/**
	 * The inverse of parseSelectedCars. The field order and count depend on applyFlag in the same
	 * way, so a summary must be parsed under the flag it was written with.
	 */
	private String encodeCarModels(List<CarTypeModel> selectModels) {
		String modelStr = "";
		if (selectModels == null || selectModels.size() == 0)
			return "";
		if ("1".equals(applyFlag)) {
			for (int i = 0; i < selectModels.size(); i++) {
				if (i == selectModels.size() - 1) {
					modelStr += selectModels.get(i).getTypeId() + "|";
					modelStr += selectModels.get(i).getTypeName() + "|";
					modelStr += selectModels.get(i).getSignId() + "|";
					modelStr += selectModels.get(i).getCount() + "|";
					modelStr += selectModels.get(i).getCarId() + "|";
					modelStr += selectModels.get(i).getCarNo() + "|";
					modelStr += selectModels.get(i).getCarName();
				} else {
					modelStr += selectModels.get(i).getTypeId() + "|";
					modelStr += selectModels.get(i).getTypeName() + "|";
					modelStr += selectModels.get(i).getSignId() + "|";
					modelStr += selectModels.get(i).getCount() + "|";
					modelStr += selectModels.get(i).getCarId() + "|";
					modelStr += selectModels.get(i).getCarNo() + "|";
					modelStr += selectModels.get(i).getCarName() + ",";
				}
			}
		} else {
			for (int i = 0; i < selectModels.size(); i++) {
				if (i == selectModels.size() - 1) {
					modelStr += selectModels.get(i).getTypeId() + "|";
					modelStr += selectModels.get(i).getTypeName() + "|";
					modelStr += selectModels.get(i).getDisplayName() + "|";
					modelStr += selectModels.get(i).getSignId() + "|";
					modelStr += selectModels.get(i).getCarLevel();
				} else {
					modelStr += selectModels.get(i).getTypeId() + "|";
					modelStr += selectModels.get(i).getTypeName() + "|";
					modelStr += selectModels.get(i).getDisplayName() + "|";
					modelStr += selectModels.get(i).getSignId() + "|";
					modelStr += selectModels.get(i).getCarLevel() + ",";
				}
			}
		}
		return modelStr;
	}
	/**
	 * Fills the dialog from the arguments and the current fields. The phone line shows phoneValue,
	 * which submitApply also passes in as phone. taskleixing is read from the "mCurrentTab"
	 * preference and handed to the submit listener.
	 */
	private void showConfirmDialog(final String days, final String phone, final String renshu,
			final String startTimes, final String upPlace, final String downPlace, final String reason,
			final String userName, final String flag, final String beizhu) {
		final String taskleixing = currentPositionPrefs.getString("mCurrentTab", "");
		View v = View.inflate(ApplyCarToCityChuzhouCompanyActivity.this, R.layout.car_easy_submit_dialog_inner, null);

		final Dialog dialog = DialogUtil.createDialog(ApplyCarToCityChuzhouCompanyActivity.this, v,"确认提交用车申请");

		TextView startDateText = (TextView) v.findViewById(R.id.startDatedialog);
		TextView numberPersonText = (TextView) v.findViewById(R.id.usernumperson);
		TextView numberPhoneText = (TextView) v.findViewById(R.id.userpersonphone);
		TextView upPlaceText = (TextView) v.findViewById(R.id.userpersonup);
		TextView downPlaceText = (TextView) v.findViewById(R.id.userpersondown);
		TextView reasonText = (TextView) v.findViewById(R.id.userpersonreason);
		TextView carTypeText = (TextView) v.findViewById(R.id.userpersoncar);
		TextView driversText = (TextView) v.findViewById(R.id.userpersondriiver);

		TextView dayCountText = (TextView) v.findViewById(R.id.usedays);
		TextView userNameText = (TextView) v.findViewById(R.id.userperson);
		TextView taskLevelText = (TextView) v.findViewById(R.id.taskleibie);
		TextView scopeText = (TextView) v.findViewById(R.id.scorpe);
		TextView type = (TextView) v.findViewById(R.id.applycartype); // 车辆类型
		TextView carpool = (TextView) v.findViewById(R.id.pinchedialog);
		TextView beizhuText = (TextView) v.findViewById(R.id.dialog_beizu);
		LinearLayout carcontainerLayout = (LinearLayout) v.findViewById(R.id.dialogcartypelayout);
		LinearLayout layout222 = (LinearLayout) v.findViewById(R.id.sixs);
		LinearLayout layout111 = (LinearLayout) v.findViewById(R.id.showdirver);
		Button cancelBtn = (Button) v.findViewById(R.id.dialogCancel);
		Button sureBtn = (Button) v.findViewById(R.id.dialogSubmit);
		layout222.setVisibility(View.GONE);
		// The driver row appears only when zhuancheFlagText is "success"; the other layout is
		// always hidden.
		if("success".equals(zhuancheFlagText)){
			layout111.setVisibility(View.VISIBLE);
		}else{
			layout111.setVisibility(View.GONE);
		}
		startDateText.setText(startTimes);
		numberPersonText.setText(renshu);
		numberPhoneText.setText(phoneValue);
		upPlaceText.setText(upPlace);
		downPlaceText.setText(downPlace);
		reasonText.setText(reason);
		beizhuText.setText(beizhu);
		dayCountText.setText(days);

		userNameText.setText(userName);
		taskLevelText.setText(taskLevel);
		scopeText.setText(useCarTypeName);
		type.setText(carTypeName);
		carpool.setText(carpoolName);
		carcontainerLayout.setVisibility(View.GONE);

		// In mode "1" each car shows as "type:count". For example, A with 2 and B with 1 give
		// "A:2,B:1". In the other mode only display names are joined with commas.
		if ("1".equals(flag)) {
			// 车辆详情
			String str = "";

			if (selectedCarModels != null) {
				for (int i = 0; i < selectedCarModels.size(); i++) {
					if (i == selectedCarModels.size() - 1) {
						str += ((CarTypeModel) selectedCarModels.get(i)).getTypeName() + ":"
								+ ((CarTypeModel) selectedCarModels.get(i)).getCount();
					} else {
						str += ((CarTypeModel) selectedCarModels.get(i)).getTypeName() + ":"
								+ ((CarTypeModel) selectedCarModels.get(i)).getCount() + ",";
					}
				}
			}
			carTypeText.setText(str);

		} else {
			// 车辆详情
			String str = "";

			if (selectedCarModels != null) {
				for (int i = 0; i < selectedCarModels.size(); i++) {
					if (i == selectedCarModels.size() - 1) {
						str += ((CarTypeModel) selectedCarModels.get(i)).getDisplayName();
					} else {
						str += ((CarTypeModel) selectedCarModels.get(i)).getDisplayName() + ",";
					}
				}
			}
			carTypeText.setText(str);

		}


		// 司机信息
		String str = "";

		if (selectedDrivers!=null) {
			for (int i = 0; i < selectedDrivers.size(); i++) {
				if (i == selectedDrivers.size() - 1) {
					str += ((DriverModel) selectedDrivers.get(i)).getDriverName();
				} else {
					str += ((DriverModel) selectedDrivers.get(i)).getDriverName() + ",";
				}
			}
		}
		driversText.setText(str);

		cancelBtn.setOnClickListener(new DialogCancelListener(this, dialog));
		// The submit listener gets every value needed for the request, plus the dialog so that it
		// can close it.
		sureBtn.setOnClickListener(new SubmitApplyListener(this, startTimes, dialog, days, renshu, upPlace,
				downPlace, reason, phone, userName, flag, beizhu, taskleixing));

	}

	private void submitApply() {
		// The seven values below are stored in fields, so showConfirmDialog and saveDraft see the
		// same snapshot.
		phoneEdit.getText().toString();
		String userName = userNameEdit.getText().toString().trim();
		peopleCountValue = peopleCountEdit.getText().toString().trim();

		startTimeValue = dateText.getText().toString().trim();
		upLocationValue = upLocationEdit.getText().toString().trim();
		downLocationValue = downLocationView.getText().toString().trim();

		reasonValue = reasonEdit.getText().toString().trim();
		remarkValue = remarkEdit.getText().toString().trim();
		phoneValue = phoneEdit.getText().toString().trim();
		unitValue = unitText.getText().toString().trim();
		String dayCount = dayCountEdit.getText().toString().trim();
		// The unit label is appended directly to the number. "2" with the unit text U gives "2U".
		dayCountWithUnit = dayCount + unitValue;
		driverInfo = joinDriverIds(selectedDrivers);
		// Both summaries are rebuilt from the current lists. An empty car summary stops submission
		// further down.
		carTypeInfo = joinCarTypeIds(selectedCarModels);

		// The checks run in order, and only the first failing one shows its toast. The confirm
		// dialog opens only after all of them pass and the network is available.
		if (TextUtils.isEmpty(startTimeValue)) {
			Toast.makeText(this, R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(dayCount)) {
			Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(upLocationValue)) {
			Toast.makeText(this, R.string.inputshanglocation,Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reasonValue)) {
			Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
			Toast.makeText(this, R.string.selectusertasklevel,
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(carTypeInfo)) {
			Toast.makeText(this, R.string.pleaseselectcartype,Toast.LENGTH_SHORT).show();
		} else {
			if (NetworkUtils.isNetworkAvailable(this)) {
				// carpoolFlag records whether any selected car has zhuanche flag "1". When one
				// does, at least one driver must be chosen before the dialog opens.
				boolean hasZhuanche = hasZhuancheDriver(selectedCarModels);
				if(hasZhuanche){
					carpoolFlag="1";
				}else{
					carpoolFlag="0";
				}
				if ((hasZhuanche) && TextUtils.isEmpty(driverInfo)) {
					Toast.makeText(this, R.string.selectzhuanchedriver,Toast.LENGTH_SHORT).show();
				} else {
					this.showConfirmDialog(dayCountWithUnit, phoneValue,
							peopleCountValue, startTimeValue, upLocationValue,
							downLocationValue, reasonValue, TextUtils.isEmpty(userName) ? realName : userName,
							applyFlag, remarkValue);
				}
			} else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns true on the first model whose zhuanche flag is "1". A null or empty list gives
	 * false.
	 */
	private boolean hasZhuancheDriver(List<CarTypeModel> models) {
		if (models == null || models.size() == 0) {
			return false;
		}
		for (CarTypeModel model : models) {
			if ("1".equals(model.getZhuancheFlag())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Toggles the popup. It is shown before the network check, so offline it stays open with a
	 * toast. Places are fetched only while the cached list is empty; otherwise the cached list is
	 * reused.
	 */
	private void showCommonLocations() {
		if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
			commonLocationPopup.dismiss();
		} else {
			commonLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(this)) {
				if (commonLocations != null && commonLocations.size() != 0) {
					LocationListAdapter commonLocationAdapter = new LocationListAdapter(this, commonLocations);
					commonLocationList.setAdapter(commonLocationAdapter);
				} else {
					new LoadCommonLocationsTask(this).execute(new String[] { AppConstants.COMMON_LOCATIONS_URL });
				}
			} else {
				Toast.makeText(this, R.string.netexception,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_title_back:
				this.finish();
				break;
			case R.id.selectdate:
				showDateTimePicker();
				break;
			case R.id.usetimedanwei:
				if (usetimeUnitPopup.isShowing()) {
					usetimeUnitPopup.dismiss();
				} else {
					usetimeUnitPopup.showAsDropDown(view);

				}
				break;
			case R.id.dingweilocationicon:
				locateCurrentPosition();
				break;
			case R.id.btn_common:
				showCommonLocations();// 显示常用上车点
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
	 * Builds "typeId|count" entries joined by commas. Types t1×2 and t2×1 give "t1|2,t2|1".
	 * openDriverSelect and submitApply use the result only to test for emptiness.
	 */
	private String joinCarTypeIds(List<CarTypeModel> selectedModels){
		String str = "";
		if (selectedModels == null || selectedModels.size() == 0)
			return "";
		for (int i = 0; i < selectedModels.size(); i++) {
			if (i == selectedModels.size() - 1) {
				str += selectedModels.get(i).getTypeId() + "|" + selectedModels.get(i).getCount();
			} else {
				str += selectedModels.get(i).getTypeId() + "|" + selectedModels.get(i).getCount() + ",";
			}
		}
		return str;
	}
	@SuppressLint("InflateParams")
	private void showFloatMenu() {
		floatMenuParams = new WindowManager.LayoutParams();
		Application app = this.getApplication();
		getApplication();
		windowManager = (WindowManager) app
				.getSystemService(Context.WINDOW_SERVICE);
		floatMenuParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		floatMenuParams.format = PixelFormat.RGBA_8888;
		floatMenuParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		floatMenuParams.gravity = Gravity.RIGHT | Gravity.TOP;
		floatMenuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		floatMenuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatMenuView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.alert_window_menu, null);
		// When the window manager refuses the overlay, the field is cleared so that onPause and
		// onDestroy skip the removal, and the listeners are never attached.
		try {
			windowManager.addView(floatMenuView, floatMenuParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatMenuView = null;
			return;
		}
		floatImageButton = (ImageButton) floatMenuView
				.findViewById(R.id.alert_window_imagebtn);
		// Measured with unspecified specs so that the view gets its natural wrap-content size.
		floatMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		floatImageButton.setOnClickListener(new FloatButtonClickListener(this));
		floatMenuView.setOnClickListener(new FloatMenuClickListener(this));
	}

	/**
	 * Does nothing but show a toast unless saveDraft has set "flag". The start time is not
	 * restored; the date text is set to the current time instead.
	 */
	final void restoreDraft() {
		boolean isExit = draftPrefs.getBoolean("flag", false);
		if (isExit) {

			String userperson = draftPrefs.getString("useperson", "");
			String userphone = draftPrefs.getString("userphone", "");
			String usernumbers = draftPrefs.getString("renshu", "");
			String useday = draftPrefs.getString("day", "");
			String upplace = draftPrefs.getString("upplace", "");
			String downplace = draftPrefs.getString("downplace", "");
			String reason = draftPrefs.getString("reason", "");
			// The mode is read before parseSelectedCars, which depends on it. A missing value
			// becomes "", which selects the five-field form.
			applyFlag = draftPrefs.getString("flag_zc", "");
			carpoolFlag = draftPrefs.getString("zhuangchestr", "");
			boolean isNotOne = !"1".equals(applyFlag);

			driverSummary = draftPrefs.getString("driverstrsv", "");
			carTypeSummary = draftPrefs.getString("cartypestrsv", "");

			String currentTime = DateUtil.formatDate(new Date());
			dateText.setText(currentTime);
			userNameEdit.setText(userperson);
			phoneEdit.setText(userphone);
			peopleCountEdit.setText(usernumbers);
			dayCountEdit.setText(useday);
			upLocationEdit.setText(upplace);
			downLocationView.setText(downplace);
			reasonEdit.setText(reason);

			selectedDrivers = parseDrivers(driverSummary);

			System.out.println("flag="+applyFlag+"cartypeinfor="+carTypeSummary);
			selectedDriverIds = parseDriverIds(driverSummary);
			DriverListAdapter driverListAdapter = new DriverListAdapter(this, selectedDrivers);
			driverGridView.setAdapter(driverListAdapter);
			driverGridView.setOnItemClickListener(new DriverGridItemClickListener(this));

			selectedCarModels =  parseSelectedCars(carTypeSummary);
			// Only one carpool flag is stored, so it is put back on the first car alone.
			// hasZhuancheDriver still finds it there.
			if(selectedCarModels != null && selectedCarModels.size() != 0){
				((CarTypeModel) selectedCarModels.get(0)).setZhuancheFlag(carpoolFlag);
			}
			// isNotOne follows the same rule as onActivityResult: mode "1" passes false, every
			// other mode passes true.
			CarTypeAdapter carTypeGridAdapter = new CarTypeAdapter(this, selectedCarModels,
					isNotOne);
			carTypeGridView.setAdapter(carTypeGridAdapter);

			carTypeGridView.setOnItemClickListener(new CarTypeGridItemClickListener(this));
		} else {
			Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the form fields together with the mode, carpool flag and both summary strings. The
	 * start time is not saved, and "flag" marks that a draft now exists for restoreDraft.
	 */
	final void saveDraft() {

		SharedPreferences.Editor e = draftPrefs.edit();
		e.putBoolean("flag", true);
		e.putString("useperson", userNameEdit.getText().toString());
		e.putString("userphone", phoneEdit.getText().toString());
		e.putString("renshu", peopleCountEdit.getText().toString());

		e.putString("day", dayCountEdit.getText().toString());
		e.putString("upplace", upLocationEdit.getText().toString());
		e.putString("downplace", downLocationView.getText().toString());
		e.putString("reason", reasonEdit.getText().toString());
		e.putString("flag_zc",applyFlag );
		e.putString("zhuangchestr",carpoolFlag );

		e.putString("driverstrsv",driverSummary);
		// The summaries are the ones built by the last result or restore, not rebuilt from the
		// current lists.
		e.putString("cartypestrsv",carTypeSummary);
		System.out.println("driverstrsv="+driverSummary);
		System.out.println("cartypestrsv="+carTypeSummary);

		e.commit();
	}
}
