/*
 * Runs a form for applying for a car from an organisation. It reads the organisation, user and
 * serial-number extras, fills spinners, reason buttons and a destination history, and tracks the
 * device position with the Baidu location client. Car types and drivers are picked in separate
 * activities; their results come back through onActivityResult and are kept both as model lists
 * and as strings joined with '|' and ','. Submitting checks the fields in a fixed order and then
 * opens a confirmation dialog whose listener receives every value. Package-private fields and the
 * static ...For entry points let the package's listener and task classes read and change this
 * state, and saveApplyForm and restoreApplyForm round-trip the last form through a preferences
 * file in the same string formats the parsers read.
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
import java.util.Iterator;
import java.util.List;

/**
 * Handles clicks through onClick for the back button, date row, time-unit row, location icon,
 * common-location button, car type and driver rows, and the submit button.
 */
public class ApplyCarToCompanyActivity extends Activity implements
		OnClickListener {
	private Calendar calendar;
	Spinner categorySpinner;
	Spinner scopeSpinner;
	Spinner deptSpinner;
	Spinner nameSpinner;
	String[] taskTypes;
	String taskLevel;
	String[] useCarTypes;
	String[] useCarTypeValues;
	private SharedPreferences searchHistoryPrefs;
	private String[] reasonItems;
	private LinearLayout reasonLayout;
	private Button commonButton;
	private Button submitButton;
	EditText personCountEdit;
	EditText phoneEdit;
	EditText remarkEdit;
	EditText dayEdit;
	private LinearLayout dayLayout;
	private LinearLayout hourLayout;
	private LinearLayout halfDayLayout;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the car type
	 * result from the driver result.
	 */
	private static final int CARTYPE_SELEDT_REQUEST_CODE = 0;
	private static final int DRIVER_SELEDT_REQUEST_CODE = 1;
	private RelativeLayout carTypeLayout;
	private RelativeLayout driverLayout;
	TextView dateShowView;
	/**
	 * Car types currently picked. The list is replaced wholesale by the picker result or by a
	 * restore, and it is the source of carTypeIds, carTypeStr and the dialog's car summary.
	 */
	List selectedCarTypes;
	/**
	 * Starts empty so the joins and the dialog summary work before any driver has been picked. It
	 * is replaced by the picker result or by a restore.
	 */
	List selectedDrivers = new ArrayList();
	/**
	 * Stays null until a driver result arrives or a form is restored; openDriverSelect passes it
	 * to the picker as the preselected ids in either case.
	 */
	List selectedDriverIds;
	NoScrollGridView carTypeGrid;
	NoScrollGridView driverGrid;
	DeptListAdapter deptListAdapter;
	DeptListAdapter nameListAdapter;
	private LinearLayout selectDateLayout;
	LinearLayout locationIconLayout;
	private LinearLayout useTimeUnitLayout;
	ArrayAdapter categoryAdapter = null;
	ArrayAdapter scopeAdapter = null;
	/**
	 * Half the length of AppConstants.MINUTES, so 12 entries give 6. It is passed to the
	 * TimePicker as the starting minute.
	 */
	int minute = AppConstants.MINUTES.length / 2;

	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	TextView unitView;
	double latitude = 0.0;
	double longitude = 0.0;
	LocationClient locationClient = null;
	/**
	 * Defaults to "1". It picks the car type string format and the adapter flag, and it is
	 * overwritten by the picker's "flag" extra and by a restored form.
	 */
	private String useCarMode = "1";
	private View useTimeView, locationView;
	/** 用车时长单位与常用地点的popup */
	PopupWindow useTimePopup, locationPopup;
	private boolean networkAvailable;
	private ImageView backButton;
	private View showLineView;
	ProgressBar refreshProgress;
	TextView titleView;
	EditText upLocationEdit;
	AutoCompleteTextView downLocationEdit;
	EditText reasonEdit;
	/**
	 * Overlay window state. showFloatingMenu fills these fields, and onPause and onDestroy detach
	 * the view while it is non-null.
	 */
	private WindowManager.LayoutParams floatLayoutParams = null;
	private LinearLayout floatingMenuView;
	private WindowManager windowManager;
	private ImageButton floatingMenuButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_applycar_to_company);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		// Both lists exist before any loader is started from readIntentExtras, and before
		// openCarTypeSelect can serialize them.
		carTypeModels = new ArrayList<CarTypeModel>();
		selectedCarTypes = new ArrayList<CarTypeModel>();
		// Must run before initViews, which reads serverModel and organName, and before
		// initFormDefaults, which reads rempswPrefs.
		readIntentExtras();
		initViews();
		// Runs before the spinner setup because the spinners adapt taskTypes and useCarTypes.
		initFormDefaults();
		startLocation();
		// Runs after readIntentExtras so that serialNumber has its final value.
		fetchDefaultsIfMissing();
		initCategorySpinner();
		initScopeSpinner();
		initUseTimePopup();
		initLocationPopup();
		loadOrganInfo();
	}

	private void fetchDefaultsIfMissing() {
		// With no "sn" extra, the default configuration is requested from the server instead of
		// the serial-specific car types.
		if (TextUtils.isEmpty(serialNumber)) {
			loadDefaultConfig();
		}
	}

	private void initViews() {
		calendar = Calendar.getInstance();
		selectDateLayout = (LinearLayout) findViewById(R.id.selectdate);
		selectDateLayout.setOnClickListener(this);
		locationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
		locationIconLayout.setOnClickListener(this);
		useTimeUnitLayout = (LinearLayout) findViewById(R.id.usetimedanwei);
		unitView = (TextView) findViewById(R.id.danwei);
		dateShowView = (TextView) findViewById(R.id.dateshow);
		locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
		upLocationEdit = (EditText) findViewById(R.id.up_location);
		carTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
		carTypeLayout.setOnClickListener(this);
		remarkEdit = (EditText) findViewById(R.id.ed_beizu);
		driverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
		showLineView = findViewById(R.id.showlineview);
		// When serverModel is 4, 5 or 9, the driver row and its divider line are hidden.
		// showConfirmDialog applies the same test to the driver section.
		if (!TextUtils.isEmpty(serverModel)
				&& ("4".equals(serverModel) || "5".equals(serverModel)
						|| "9".equals(serverModel))) {
			driverLayout.setVisibility(View.GONE);
			showLineView.setVisibility(View.GONE);
		} else {
			driverLayout.setVisibility(View.VISIBLE);
			showLineView.setVisibility(View.VISIBLE);
		}
		driverLayout.setOnClickListener(this);
		useTimeUnitLayout.setOnClickListener(this);
		downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
		reasonEdit = (EditText) findViewById(R.id.ed_reason);
		dayEdit = (EditText) findViewById(R.id.txt_day);
		refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);
		carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
		submitButton = (Button) findViewById(R.id.submit);
		commonButton = (Button) findViewById(R.id.btn_common);
		submitButton.setOnClickListener(this);
		commonButton.setOnClickListener(this);
		personCountEdit = (EditText) findViewById(R.id.et_uusercarnum);
		titleView = (TextView) findViewById(R.id.vboxcartitle);
		titleView.setText(getResources().getString(R.string.applycar) + "("
				+ organName + ")");
		titleView.setSingleLine(true);
		titleView.setEllipsize(null);
		// A marquee scrolls only on a single-line TextView that is selected, hence setSingleLine
		// and setSelected(true).
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setSingleLine(true);
		titleView.setSelected(true);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		backButton.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.txt_phone);
		categorySpinner = (Spinner) findViewById(R.id.spin_leibie);
		scopeSpinner = (Spinner) findViewById(R.id.spin_fanwei);
		deptSpinner = (Spinner) findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) findViewById(R.id.spin_name);
		deptProgress = (ProgressBar) findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) findViewById(R.id.progressname);
		// Three preference files are opened here: the destination history, the saved application
		// form, and one holding the current tab that showConfirmDialog reads.
		searchHistoryPrefs = getSharedPreferences("search_history.xml",
				Context.MODE_PRIVATE);
		applyCarPrefs = getSharedPreferences("applycarout_infor.xml",
				Context.MODE_PRIVATE);
		currentPositionPrefs = getSharedPreferences("currentposition",
				Context.MODE_PRIVATE);
		reasonItems = getResources().getStringArray(
				R.array.user_car_reasons_zulin);
		reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		// Both calls must come after the views above exist: the reason buttons go into
		// reasonLayout and the history adapter is set on downLocationEdit.
		initReasonButtons();
		loadSearchHistory(searchHistoryPrefs.getString("history", ""));
	}

	private void readIntentExtras() {
		// Network state is sampled once here. The loaders reuse this value, while submitApply and
		// toggleCommonLocation check the network again when they run.
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		launchIntent = getIntent();
		rempswPrefs = getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		if (launchIntent != null) {
			intentExtras = launchIntent.getExtras();
			if (intentExtras != null) {
				organId = intentExtras.getString("organid");
				organName = intentExtras.getString("organname");
				serialNumber = intentExtras.getString("sn");
				userId = intentExtras.getString("userid");
				currentUserId = userId;
				Log.v("---ly---", "" + serialNumber);
				serverModel = intentExtras.getString("servermodel");
				centerOrganId = intentExtras.getString("centerOrganid");
				// An empty or missing servermodel or centerOrganid extra falls back to the value
				// stored in rempsw.xml, or to "" if none is stored.
				if (TextUtils.isEmpty(serverModel)) {
					serverModel = rempswPrefs.getString("servermodel", "");
				}
				if (TextUtils.isEmpty(centerOrganId)) {
					centerOrganId = rempswPrefs.getString("centerOrganid", "");
				}
				// A non-empty serial number starts the car-type-by-serial load right away, using
				// the network flag computed above.
				if (!TextUtils.isEmpty(serialNumber)) {
					loadSerialData(serialNumber);
				}
			}
		}
	}

	private void loadSearchHistory(String historyText) {
		// Only the last ten entries are offered. New entries are appended at the end, so with 12
		// stored entries the newest 10 are shown.
		String[] historyArray = historyText.split(",");
		// The history is one comma-separated string with a trailing comma. String.split drops
		// trailing empty strings, so "a,b," gives two entries, while an empty history gives one
		// empty entry.
		historyAdapter = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, historyArray);
		if (historyArray.length > 10) {
			String[] newStringArr = new String[10];
			System.arraycopy(historyArray, historyArray.length - 10, newStringArr, 0, 10);
			historyAdapter = new ArrayAdapter(this,
					android.R.layout.simple_dropdown_item_1line, newStringArr);
		}
		downLocationEdit.setAdapter(historyAdapter);
	}

	/**
	 * Appends the trimmed destination to the stored history unless it is already present.
	 * Prefixing the history with a comma makes the test match whole entries only: for history
	 * "a,b," and input "b", ",b," is found in ",a,b," and nothing is written, while input "ab" is
	 * not found in "cab," and is saved.
	 */
	final void saveSearchHistory() {
		String input = downLocationEdit.getText().toString().trim();
		SharedPreferences sp = getSharedPreferences("search_history.xml",
				Context.MODE_PRIVATE);
		String history = sp.getString("history", "");
		StringBuilder builder = new StringBuilder(history);
		// Empty input is never stored. The builder is changed before the duplicate test, but it is
		// written only when the test passes.
		if (!TextUtils.isEmpty(input)) {
			builder.append(input + ",");
			// 判断是否已存在该搜索条目
			if (!("," + history).contains("," + input + ",")) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("history", builder.toString());
				editor.commit();
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initUseTimePopup() {
		useTimeView = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_usetime_danwei, null);
		useTimePopup = new PopupWindow(useTimeView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// A PopupWindow needs a background drawable before outside touches can dismiss it.
		useTimePopup.setBackgroundDrawable(new BitmapDrawable());
		useTimePopup.setOutsideTouchable(true);
		useTimePopup.setFocusable(true);
		hourLayout = (LinearLayout) useTimeView.findViewById(R.id.xiaoshi);
		dayLayout = (LinearLayout) useTimeView.findViewById(R.id.day);
		halfDayLayout = (LinearLayout) useTimeView.findViewById(R.id.banday);
		// Each time-unit row gets its own listener holding this activity.
		hourLayout.setOnClickListener(new HourUnitClickListener(this));
		dayLayout.setOnClickListener(new DayUnitClickListener(this));
		halfDayLayout.setOnClickListener(new HalfDayUnitClickListener(this));
	}

	ListView commonLocationList;
	LinearLayout loadingLayout;
	RelativeLayout popLayout;

	@SuppressLint("InflateParams")
	private void initLocationPopup() {
		locationView = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_commonlocation, null);
		locationPopup = new PopupWindow(locationView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// Semi-transparent black behind the common-location list.
		ColorDrawable dw = new ColorDrawable(0x7F000000);
		locationPopup.setBackgroundDrawable(dw);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);
		locationPopup.setAnimationStyle(R.style.AnimBottom);
		popLayout = (RelativeLayout) locationView
				.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) locationView
				.findViewById(R.id.loadingpar);
		commonLocationList = (ListView) locationView
				.findViewById(R.id.uplocationlistView);
		popLayout.setOnClickListener(this);
		// setOnClickListener keeps only the last listener, so taps on popLayout go to
		// PopLayoutClickListener and not to onClick.
		popLayout.setOnClickListener(new PopLayoutClickListener(this));
		commonLocationList
				.setOnItemClickListener(new CommonLocationItemClickListener(this));
	}

	private void loadSerialData(String serialNumber) {
		// Uses the network flag cached in readIntentExtras, which runs before this call.
		if (networkAvailable) {
			new LoadCarTypeBySnTask(this).execute(serialNumber,
					AppConstants.CAR_TYPE_BY_SN_URL);
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void loadOrganInfo() {
		if (networkAvailable) {
			new LoadOrganInfoTask(this).execute(organId,
					AppConstants.ORGAN_INFO_URL);
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// Entry points for the listener and task classes of this package.
	static List parseCarTypeModelsFor(ApplyCarToCompanyActivity activity,
			String info) {
		return activity.parseCarTypeModels(info);
	}

	// useCarMode "1": seven '|'-separated fields per entry, otherwise five
	private List parseCarTypeModels(String info) {
		List carModels = new ArrayList();
		// Entries are separated by ','. An entry whose field count doesn't match the current mode
		// is skipped. Integer.valueOf throws NumberFormatException on a non-numeric count or
		// level.
		if (!TextUtils.isEmpty(info)) {
			String[] infoset = info.split(",");
			for (int i = 0; i < infoset.length; i++) {
				String[] modelInfo = infoset[i].split("\\|");
				if ("1".equals(useCarMode)) {
					if (modelInfo != null && modelInfo.length == 7) {
						CarTypeModel ctmodel = new CarTypeModel();
						ctmodel.setCarTypeId(modelInfo[0]);
						ctmodel.setCarTypeName(modelInfo[1]);
						ctmodel.setImgUrl(modelInfo[2]);
						ctmodel.setCount(Integer.valueOf(modelInfo[3]));
						ctmodel.setPrice(modelInfo[4]);
						ctmodel.setAvailable(modelInfo[5]);
						ctmodel.setServerTypeId(modelInfo[6]);
						// Every parsed model is marked selected. In the five-field mode the count
						// is fixed at 1, so joinCarTypeIds later writes "id|1" for each entry.
						ctmodel.setSelected(true);
						carModels.add(ctmodel);
					}
				} else {
					if (modelInfo != null && modelInfo.length == 5) {
						CarTypeModel ctmodel = new CarTypeModel();
						ctmodel.setCarTypeId(modelInfo[0]);
						ctmodel.setCarTypeName(modelInfo[1]);
						ctmodel.setLevelName(modelInfo[2]);
						ctmodel.setImgUrl(modelInfo[3]);
						ctmodel.setLevel(Integer.valueOf(modelInfo[4]));
						ctmodel.setCount(1);
						ctmodel.setSelected(true);
						carModels.add(ctmodel);
					}
				}
			}
		}
		return carModels;
	}

	static List parseDriversFor(ApplyCarToCompanyActivity activity,
			String info) {
		return activity.parseDrivers(info);
	}

	/**
	 * Reads the "id|name|phone" entries that driverInfoJoined writes. An entry without exactly
	 * three fields is skipped, so "d1|n1|p1,d2|n2" yields one driver.
	 */
	private List parseDrivers(String info) {
		List driverModels = new ArrayList();
		if (!TextUtils.isEmpty(info)) {
			String[] infoset = info.split(",");
			for (int i = 0; i < infoset.length; i++) {
				String[] driverInfo = infoset[i].split("\\|");
				if (driverInfo != null && driverInfo.length == 3) {
					DriverModel driverModel = new DriverModel();
					driverModel.setDriverId(driverInfo[0]);
					driverModel.setDriverName(driverInfo[1]);
					driverModel.setDriverPhone(driverInfo[2]);
					driverModels.add(driverModel);
				}
			}
		}
		return driverModels;
	}

	static List parseDriverIdsFor(ApplyCarToCompanyActivity activity,
			String info) {
		return activity.parseDriverIds(info);
	}

	/**
	 * Each entry contributes its first '|' field, so "d1|n|p,d2|n|p" yields [d1, d2]. String.split
	 * returns at least one element, so every entry adds an id.
	 */
	private List parseDriverIds(String info) {
		List driverIds = new ArrayList();
		if (!TextUtils.isEmpty(info)) {
			String[] infoset = info.split(",");
			for (int i = 0; i < infoset.length; i++) {
				String[] driverInfo = infoset[i].split("\\|");
				if (driverInfo != null) {
					driverIds.add(driverInfo[0]);
				}
			}
		}
		return driverIds;
	}

	private void initFormDefaults() {
		// The stored phone and real name come from rempsw.xml, and the phone is shown only as a
		// hint, so an empty phone field stays empty.
		userPhone = rempswPrefs.getString("phone", "");
		userRealName = rempswPrefs.getString("realname", "");
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "("
						+ userPhone + ")");
		taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
		useCarTypes = getResources().getStringArray(R.array.usecar_list);
		// Matched to useCarTypes by index: the scope spinner takes its label from one array and
		// its value from the other.
		useCarTypeValues = getResources()
				.getStringArray(R.array.usecar_list_int);
	}

	private void initCategorySpinner() {
		categoryAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, taskTypes);
		categoryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);
		// Defaults to the last task type, and taskLevel follows that choice. submitApply rejects
		// the placeholder label stored in R.string.selectusertasklevel.
		categorySpinner.setSelection(taskTypes.length - 1, true);
		if (taskTypes.length != 0) {
			taskLevel = taskTypes[(taskTypes.length - 1)];
		}
		categorySpinner.setOnItemSelectedListener(new TaskTypeSelectedListener(this));
	}

	private void initScopeSpinner() {
		scopeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, useCarTypes);
		scopeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scopeSpinner.setAdapter(scopeAdapter);
		// Defaults to the first scope, setting useCarName and useCarValue from index 0 of the two
		// parallel arrays.
		scopeSpinner.setSelection(0, true);
		if (useCarTypes.length != 0) {
			useCarName = useCarTypes[0];
			useCarValue = useCarTypeValues[0];
		}
		scopeSpinner.setOnItemSelectedListener(new UseScopeSelectedListener(this));
	}

	private void startLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests GPS-first fixes in bd09ll coordinates every 5000 ms. Fixes go to
		// locationListener, which is created along with the activity instance, before onCreate.
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		// start() begins the periodic scan and requestLocation() asks for a fix right away.
		locationClient.requestLocation();
	}

	private void stopLocation() {
		// The listener is unregistered before stop(), and both references are then nulled, so a
		// second call finds no client and does nothing.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * Assigned when the activity object is constructed, so the listener already exists when
	 * startLocation registers it.
	 */
	private BDLocationListener locationListener = new ApplyCarLocationListener(this);
	private Intent launchIntent;
	SharedPreferences rempswPrefs;
	private Bundle intentExtras;
	String organId;
	String organName;
	String serialNumber;
	String userId;
	String currentUserId;
	String serverModel;
	String centerOrganId;
	String userPhone;
	String userRealName;
	private String personCount;
	private String startTime;
	private String upLocation;
	private String downLocation;
	private String reason;
	String carTypeIds;
	String driverIdsText;
	/** 用车时长 **/
	private String useTimeText;
	private String useTimeUnit;
	private SharedPreferences applyCarPrefs;
	String useCarName;
	String useCarValue;
	String driverStr;
	String carTypeStr;
	private String remarkDialog;
	String startDateText;

	/**
	 * Adds one inflated button per entry of the rental reason array. The tag holds the index as a
	 * string, e.g. "2" for the third reason, so ReasonClickListener can tell the buttons apart.
	 */
	private void initReasonButtons() {
		for (int i = 0; i < reasonItems.length; i++) {
			View itemView = View.inflate(this,
					R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) itemView.findViewById(R.id.tv);
			tv.setText(reasonItems[i]);
			tv.setTag(i + "");
			tv.setOnClickListener(new ReasonClickListener(this));
			reasonLayout.addView(itemView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is stopped here. The overlay is detached again only if onPause has
		// not already removed it.
		stopLocation();
		if (floatingMenuView != null) {
			windowManager.removeView(floatingMenuView);
			floatingMenuView = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each onResume adds a fresh overlay view, so removing it here keeps at most one view
		// attached to the window manager.
		if (floatingMenuView != null) {
			windowManager.removeView(floatingMenuView);
			floatingMenuView = null;
		}
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The overlay is shown only while the activity is in the foreground; onPause takes it
		// away.
		showFloatingMenu();
		StatService.onResume(this);
	}

	private void showDateTimePicker() {
		// 出车时间
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View timeView = View.inflate(this,
				R.layout.car_easy_date_time_picker, null);
		final DatePicker dp = (DatePicker) timeView
				.findViewById(R.id.datePicker);
		final TimePicker tp = (TimePicker) timeView
				.findViewById(R.id.timePicker);

		builder.setTitle(R.string.selectdata);
		builder.setView(timeView);
		// The shared calendar is reset to now each time, so the picker opens on today's date and
		// the current hour.
		calendar.setTimeInMillis(System.currentTimeMillis());
		dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		tp.setIs24HourView(true);
		tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(minute);
		// The starting minute is set before the picker goes to DateUtil.setTimePickerInterval.
		DateUtil.setTimePickerInterval(tp);
		// The confirm listener receives both pickers so it can read the chosen date and time when
		// the dialog closes.
		builder.setPositiveButton(R.string.submit,
				new DateTimeConfirmListener(this, dp, tp)).setNegativeButton(
				R.string.cancel, new DateTimeCancelListener(this));
		builder.create().show();
	}

	static boolean isValidStartTimeFor(ApplyCarToCompanyActivity activity,
			Date date) {
		return activity.isValidStartTime(date);
	}

	/**
	 * Returns false, with a toast, only when the chosen date is earlier than the current minute.
	 * At 10:30:45, a pick of 10:30 is compared with 10:30:00 and passes. If parsing fails the
	 * result stays true.
	 */
	private boolean isValidStartTime(Date date) {
		boolean isValid = true;
		Date currentDate = Calendar.getInstance().getTime();
		String currentDateStr = dateFormat.format(currentDate);
		try {
			Date newCurrentDate = dateFormat.parse(currentDateStr);
			if (newCurrentDate.after(date)) {
				Toast.makeText(this, R.string.alertmsg, Toast.LENGTH_SHORT)
						.show();
				isValid = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/** 正在定位标识 */
	ProgressBar locationProgress;

	private void reverseGeocodeCurrent() {
		// locationLat and locationLng are filled from outside this method. Until both hold text,
		// tapping the icon shows a "locating" toast instead of starting the reverse geocode.
		if (!TextUtils.isEmpty(locationLat)
				&& !TextUtils.isEmpty(locationLng)) {
			new ReverseGeocodeTask(this).execute(locationLat, locationLng);
		} else {
			Toast.makeText(this, R.string.locationnowing,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The picker receives the current selection and the full loaded list, so the user returns to
	 * the same choices. hasZhuanChe is forwarded as it currently stands.
	 */
	final void openCarTypeSelect() {
		Intent intent = new Intent(this, MySelectCarTypePagerActivity.class);
		intent.putExtra("carSelect", 1);
		intent.putExtra("orgId", organId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
		bundle.putString("userid", userId);
		bundle.putString("organid", organId);
		bundle.putString("haszhuanche", hasZhuanChe);
		intent.putExtras(bundle);
		startActivityForResult(intent, CARTYPE_SELEDT_REQUEST_CODE);
	}

	final void openDriverSelect() {
		// Choosing drivers requires at least one car type. The ids are rebuilt from the current
		// selection each time.
		carTypeIds = joinCarTypeIds(selectedCarTypes);
		if (!TextUtils.isEmpty(carTypeIds)) {
			Intent driverIntent = new Intent(this,
					MySelectDriverCompanyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("organid", organId);
			bundle.putString("userid", userId);
			bundle.putStringArrayList("selectIds",
					(ArrayList<String>) selectedDriverIds);
			driverIntent.putExtras(bundle);
			startActivityForResult(driverIntent, DRIVER_SELEDT_REQUEST_CODE);
		} else {
			Toast.makeText(this, R.string.cartypenotnull,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result Intent, for example when the picker is backed out of without a result,
		// leaves the previous selection in place.
		if (requestCode == DRIVER_SELEDT_REQUEST_CODE && data != null) {
			// Empties the old list object before the field points to the returned list.
			selectedDrivers.clear();
			selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter driverAdapter = new DriverListAdapter(this,
					selectedDrivers);
			// driverStr is kept in the "id|name|phone" format so that saveApplyForm can store it
			// and parseDrivers can read it back.
			driverStr = driverInfoJoined(selectedDrivers);
			driverGrid.setAdapter(driverAdapter);
		} else if (requestCode == CARTYPE_SELEDT_REQUEST_CODE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The picker's "flag" decides the mode for everything that follows: the adapter
				// flag here, the carTypeStr format, and the dialog summary.
				useCarMode = bundle.getString("flag");
				selectedCarTypes = (List) bundle.getSerializable("selectModels");
				carTypeModels = (List) bundle.getSerializable("carTypeModels");
				// Mode "1" shows the grid with false; any other mode uses true. restoreApplyForm
				// keeps the same mapping.
				if (!TextUtils.isEmpty(useCarMode) && "1".equals(useCarMode)) {
					CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this,
							selectedCarTypes, false);
					carTypeStr = carTypeInfoJoined(selectedCarTypes);
					carTypeGrid.setAdapter(carTypeAdapter);
				} else {
					CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this,
							selectedCarTypes, true);
					carTypeStr = carTypeInfoJoined(selectedCarTypes);
					carTypeGrid.setAdapter(carTypeAdapter);
				}
			}
		}
	}

	/**
	 * Joins only the ids with '|', e.g. [d1, d2] gives "d1|d2". An empty or null list gives "",
	 * which submitApply treats as no drivers.
	 */
	private String driverIdsJoined(List driverModels) {
		String info = "";
		if (driverModels != null && driverModels.size() != 0) {
			for (int i = 0; i < driverModels.size(); i++) {
				if (i == driverModels.size() - 1) {
					info += ((DriverModel) driverModels.get(i)).getDriverId();
				} else {
					info += ((DriverModel) driverModels.get(i)).getDriverId() + "|";
				}
			}
		}
		return info;
	}

	/**
	 * Writes "id|name|phone" entries joined by ',', the exact three-field format parseDrivers
	 * expects.
	 */
	private String driverInfoJoined(List driverModels) {
		String info = "";
		if (driverModels != null && driverModels.size() != 0) {
			for (int i = 0; i < driverModels.size(); i++) {
				if (i == driverModels.size() - 1) {
					info += ((DriverModel) driverModels.get(i)).getDriverId() + "|";
					info += ((DriverModel) driverModels.get(i)).getDriverName() + "|";
					info += ((DriverModel) driverModels.get(i)).getDriverPhone();
				} else {
					info += ((DriverModel) driverModels.get(i)).getDriverId() + "|";
					info += ((DriverModel) driverModels.get(i)).getDriverName() + "|";
					info += ((DriverModel) driverModels.get(i)).getDriverPhone()
							+ ",";
				}
			}
		}
		return info;
	}

	/**
	 * Mirrors parseCarTypeModels for the current useCarMode: seven fields per entry in mode "1",
	 * five otherwise. A string saved in one mode parses only after useCarMode is set to that same
	 * mode.
	 */
	private String carTypeInfoJoined(List carTypeModels) {
		String info = "";
		if (carTypeModels != null && carTypeModels.size() != 0) {
			if ("1".equals(useCarMode)) {
				for (int i = 0; i < carTypeModels.size(); i++) {
					if (i == carTypeModels.size() - 1) {
						info += ((CarTypeModel) carTypeModels.get(i)).getCarTypeId() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getCarTypeName() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getImgUrl() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getCount() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getPrice() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getAvailable() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getServerTypeId();
					} else {
						info += ((CarTypeModel) carTypeModels.get(i)).getCarTypeId() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getCarTypeName() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getImgUrl() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getCount() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getPrice() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getAvailable() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getServerTypeId() + ",";
					}
				}
			} else {
				for (int i = 0; i < carTypeModels.size(); i++) {
					if (i == carTypeModels.size() - 1) {
						info += ((CarTypeModel) carTypeModels.get(i)).getCarTypeId() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getCarTypeName() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getLevelName() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getImgUrl() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getLevel();

					} else {
						info += ((CarTypeModel) carTypeModels.get(i)).getCarTypeId() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getCarTypeName() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getLevelName() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getImgUrl() + "|";
						info += ((CarTypeModel) carTypeModels.get(i)).getLevel() + ",";
					}
				}
			}
		}
		return info;
	}

	private void showConfirmDialog(final String useTime, final String phone,
			final String personCount, final String startTime,
			final String upLocation, final String dianLocation,
			final String reason, final String userRealName,
			final String flag_zc, final String remarkStr) {
		View confirmView = View.inflate(this,
				R.layout.car_easy_submit_dialog, null);
		// The stored current tab is read now and handed to the submit listener as the task id; it
		// is "" if none is stored.
		String taskId = currentPositionPrefs.getString("mCurrentTab", "");
		final Dialog dialog = DialogUtil.createDialog(
				this, confirmView, "确认提交用车申请");
		TextView startDate = (TextView) confirmView
				.findViewById(R.id.startDatedialog);
		TextView dialogPersonNum = (TextView) confirmView
				.findViewById(R.id.usernumperson);
		TextView dialogPersonPhone = (TextView) confirmView
				.findViewById(R.id.userpersonphone);
		TextView dialogPersonUpLocation = (TextView) confirmView
				.findViewById(R.id.userpersonup);
		TextView dialogPersonDownLocation = (TextView) confirmView
				.findViewById(R.id.userpersondown);
		TextView dialogPersonReason = (TextView) confirmView
				.findViewById(R.id.userpersonreason);
		TextView dialogPersonCarType = (TextView) confirmView
				.findViewById(R.id.userpersoncar);
		TextView dialogPersonDriver = (TextView) confirmView
				.findViewById(R.id.userpersondriiver);
		TextView dialogPersonDay = (TextView) confirmView
				.findViewById(R.id.usedays);
		TextView dialogUserName = (TextView) confirmView
				.findViewById(R.id.userperson);
		TextView dialogUserTaskType = (TextView) confirmView
				.findViewById(R.id.taskleibie);
		TextView dialogCarUseRange = (TextView) confirmView
				.findViewById(R.id.scorpe);
		TextView dialogRemark = (TextView) confirmView
				.findViewById(R.id.dialog_beizu);
		LinearLayout showDriverInfoLayout = (LinearLayout) confirmView
				.findViewById(R.id.showdriverdialog);
		Button dialogCancelButton = (Button) confirmView
				.findViewById(R.id.dialogCancel);
		Button dialogSubmitButton = (Button) confirmView
				.findViewById(R.id.dialogSubmit);
		// Same serverModel test as in initViews, so the driver section is hidden exactly when the
		// driver row was.
		if (!TextUtils.isEmpty(serverModel)
				&& ("4".equals(serverModel) || "5".equals(serverModel)
						|| "9".equals(serverModel))) {
			showDriverInfoLayout.setVisibility(View.GONE);
		} else {
			showDriverInfoLayout.setVisibility(View.VISIBLE);
		}
		startDate.setText(startTime);
		dialogPersonNum.setText(personCount);
		// Shows the userPhone field, which submitApply has just set to the trimmed phone input.
		dialogPersonPhone.setText(userPhone);
		dialogPersonUpLocation.setText(upLocation);
		dialogPersonDownLocation.setText(dianLocation);
		dialogPersonReason.setText(reason);
		dialogPersonDay.setText(useTime);
		dialogUserName.setText(userRealName);
		dialogUserTaskType.setText(taskLevel);
		dialogCarUseRange.setText(useCarName);
		dialogRemark.setText(remarkStr);
		String str;
		// In mode "1" each car type is listed as "name:count", e.g. "A:2,B:1". In other modes only
		// the level names are joined.
		if ("1".equals(flag_zc)) {
			str = "";
			if (selectedCarTypes != null) {
				for (int i = 0; i < selectedCarTypes.size(); i++) {
					if (i == (selectedCarTypes.size() - 1)) {
						str += ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeName() + ":"
								+ ((CarTypeModel) selectedCarTypes.get(i)).getCount();
					} else {
						str += ((CarTypeModel) selectedCarTypes.get(i)).getCarTypeName() + ":"
								+ ((CarTypeModel) selectedCarTypes.get(i)).getCount() + ",";
					}
				}
			}
			dialogPersonCarType.setText(str);
		} else {
			str = "";
			if (selectedCarTypes != null) {
				for (int i = 0; i < selectedCarTypes.size(); i++) {
					if (i == (selectedCarTypes.size() - 1)) {
						str += ((CarTypeModel) selectedCarTypes.get(i)).getLevelName();
					} else {
						str += ((CarTypeModel) selectedCarTypes.get(i)).getLevelName() + ",";
					}
				}
			}
			dialogPersonCarType.setText(str);
		}
		str = "";
		if (selectedDrivers != null) {
			for (int i = 0; i < selectedDrivers.size(); i++) {
				if (i == (selectedDrivers.size() - 1)) {
					str += ((DriverModel) selectedDrivers.get(i)).getDriverName();
				} else {
					str += ((DriverModel) selectedDrivers.get(i)).getDriverName()
							+ ",";
				}
			}
		}
		dialogPersonDriver.setText(str);
		dialogCancelButton.setOnClickListener(new SubmitDialogCancelListener(
				this, dialog));
		// The confirm listener receives every form value plus the dialog, so it can submit them
		// and dismiss the dialog.
		dialogSubmitButton.setOnClickListener(new SubmitDialogConfirmListener(
				this, startTime, dialog, useTime, personCount, upLocation,
				dianLocation, reason, phone, userRealName, flag_zc, remarkStr,
				taskId));
	}

	private void submitApply() {
		phoneEdit.getText().toString();
		// All form values are read into fields before the checks, so the joins below always
		// reflect the current selections.
		personCount = personCountEdit.getText().toString().trim();
		startTime = dateShowView.getText().toString().trim();
		upLocation = upLocationEdit.getText().toString().trim();
		downLocation = downLocationEdit.getText().toString().trim();
		reason = reasonEdit.getText().toString().trim();
		userPhone = phoneEdit.getText().toString().trim();
		useTimeUnit = unitView.getText().toString().trim();
		String day = dayEdit.getText().toString().trim();
		// The duration text is the number followed by the unit label, e.g. "3" plus the hour
		// label. Only the number is checked for emptiness.
		useTimeText = day + useTimeUnit;
		remarkDialog = remarkEdit.getText().toString().trim();
		driverIdsText = driverIdsJoined(selectedDrivers);
		carTypeIds = joinCarTypeIds(selectedCarTypes);
		// Checks run in a fixed order and stop at the first failure with its own toast: passenger,
		// start time, duration, pick-up place, reason, task level, car types, network, then
		// drivers for special cars.
		if (TextUtils.isEmpty(userRealName) || getResources().getString(R.string.pleaseselect).equals(userRealName)) {
			Toast.makeText(this, R.string.selectusercar, Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(startTime)) {
				Toast.makeText(this, R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(day)) {
					Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(upLocation)) {
						Toast.makeText(this, R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.isEmpty(reason)) {
							Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
						} else {
							if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
								Toast.makeText(this, R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
							} else {
								if (TextUtils.isEmpty(carTypeIds)) {
									Toast.makeText(this, R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
								} else {
									if (NetworkUtils.isNetworkAvailable(ApplyCarToCompanyActivity.this)) {
										// zhuanCheStr records whether any picked car type is a
										// special car; saveApplyForm stores it.
										boolean containZhuanChe = hasZhuanCheCar(selectedCarTypes);
										if (containZhuanChe) {
											zhuanCheStr = "1";
										} else {
											zhuanCheStr = "0";
										}
										// A special car needs at least one chosen driver before
										// the dialog opens.
										if (containZhuanChe && TextUtils.isEmpty(driverIdsText)) {
											Toast.makeText(this, R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
										} else {
											showConfirmDialog(useTimeText, userPhone, personCount, startTime, upLocation,
													downLocation, reason, userRealName, useCarMode, remarkDialog);
										}
									} else {
										Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Stops at the first model whose getZhuanChe() returns "1". An empty or null list gives false.
	 */
	private boolean hasZhuanCheCar(List carTypeModels) {
		boolean hasZhuanCheCar = false;
		if (carTypeModels != null && carTypeModels.size() != 0) {
			Iterator<CarTypeModel> iterator = carTypeModels.iterator();
			while (iterator.hasNext()) {
				CarTypeModel current = iterator.next();
				String isZhuanChe = current.getZhuanChe();
				if ("1".equals(isZhuanChe)) {
					hasZhuanCheCar = true;
					break;
				}
			}
		}
		return hasZhuanCheCar;
	}

	/**
	 * Joins "id|count" pairs with ',', e.g. A with count 2 and B with count 1 gives "A|2,B|1". An
	 * empty list gives "", which blocks submission and driver selection.
	 */
	private String joinCarTypeIds(List carTypeModels) {
		String info = "";
		if (carTypeModels != null && carTypeModels.size() != 0) {
			for (int i = 0; i < carTypeModels.size(); i++) {
				if (i == carTypeModels.size() - 1) {
					info += ((CarTypeModel) carTypeModels.get(i)).getCarTypeId() + "|"
							+ ((CarTypeModel) carTypeModels.get(i)).getCount();
				} else {
					info += ((CarTypeModel) carTypeModels.get(i)).getCarTypeId() + "|"
							+ ((CarTypeModel) carTypeModels.get(i)).getCount() + ",";
				}
			}
		}
		return info;
	}

	@SuppressLint("InflateParams")
	private void showFloatingMenu() {
		floatLayoutParams = new WindowManager.LayoutParams();// 创建布局参数对象
		windowManager = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		// A system alert window that doesn't take focus, pinned to the top right at its natural
		// size. Android allows this window type only with the overlay permission.
		floatLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		floatLayoutParams.format = PixelFormat.RGBA_8888;
		floatLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		floatLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		floatLayoutParams.width = LayoutParams.WRAP_CONTENT;
		floatLayoutParams.height = LayoutParams.WRAP_CONTENT;
		floatingMenuView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.alert_window_menu, null);
		windowManager.addView(floatingMenuView, floatLayoutParams);
		floatingMenuButton = (ImageButton) floatingMenuView
				.findViewById(R.id.alert_window_imagebtn);
		// Measures the overlay with unspecified bounds so that it has its natural size.
		floatingMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		floatingMenuButton.setOnClickListener(new FloatingButtonClickListener(this));
		floatingMenuView.setOnClickListener(new FloatingMenuClickListener(this));
	}

	/**
	 * Returns the position of the DeptModel whose id equals ct. An empty ct or no match gives 0,
	 * which selects the first entry. Every element must be a DeptModel.
	 */
	final int findIndex(List models, String ct) {
		int index = 0;
		if (!TextUtils.isEmpty(ct)) {
			for (int i = 0; i < models.size(); i++) {
				String current = ((DeptModel) models.get(i)).getId();
				if (ct.equals(current)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	@Override
	public void onClick(View v) {
		// Each registered view is dispatched by id. popLayout never arrives here because its
		// listener was replaced.
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.selectdate:
			showDateTimePicker();
			break;
		case R.id.usetimedanwei:
			if (useTimePopup.isShowing()) {
				useTimePopup.dismiss();
			} else {
				useTimePopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			reverseGeocodeCurrent();
			break;
		case R.id.btn_common:
			toggleCommonLocation();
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

	private void toggleCommonLocation() {
		// A second tap closes the popup. Otherwise the popup opens at the bottom, and its list is
		// filled from the cached locations or loaded over the network.
		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			locationPopup.showAtLocation(findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(ApplyCarToCompanyActivity.this)) {
				// A non-empty cached list is reused without a new request; an empty one triggers
				// LoadCommonLocationTask.
				if (commonLocations != null && commonLocations.size() != 0) {
					LocationListAdapter locationAdapter = new LocationListAdapter(
							ApplyCarToCompanyActivity.this, commonLocations);
					commonLocationList.setAdapter(locationAdapter);
				} else {
					new LoadCommonLocationTask(this)
							.execute(AppConstants.COMMON_LOCATION_URL);
				}
			} else {
				Toast.makeText(ApplyCarToCompanyActivity.this,
						R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	ProgressBar deptProgress;
	ProgressBar nameProgress;
	String locationLng;
	String locationLat;
	String locationCity;
	String locationAddress;
	TextView timeTextView;
	String hasZhuanChe;
	String deptName;
	String personName;
	String personId;
	String deptId;
	DeptModel deptModel;
	DeptModel nameModel;
	List deptModels = new ArrayList();
	List nameModels = new ArrayList();
	private SharedPreferences currentPositionPrefs;
	private String zhuanCheStr;
	private ArrayAdapter historyAdapter;
	private List carTypeModels;
	/**
	 * Starts empty, so the first opening of the common-location popup always runs the load task.
	 */
	List commonLocations = new ArrayList();

	final void restoreApplyForm() {
		// The "flag" key is set to true only by saveApplyForm. Without it, a toast asks the user
		// to apply first.
		boolean flag = applyCarPrefs.getBoolean("flag", false);
		if (flag) {
			String userPhone = applyCarPrefs.getString("userphone", "");
			String renshu = applyCarPrefs.getString("renshu", "");
			String day = applyCarPrefs.getString("day", "");
			String upplace = applyCarPrefs.getString("upplace", "");
			String downplace = applyCarPrefs.getString("downplace", "");
			String reason = applyCarPrefs.getString("reason", "");
			// useCarMode must be restored before parseCarTypeModels runs below, because the parser
			// picks the seven- or five-field format from it.
			useCarMode = applyCarPrefs.getString("flag_zc", "");
			zhuanCheStr = applyCarPrefs.getString("zhuangchestr", "");
			boolean isChebie;
			if ("1".equals(useCarMode)) {
				isChebie = false;
			} else {
				isChebie = true;
			}
			driverStr = applyCarPrefs.getString("driverstrsv", "");
			carTypeStr = applyCarPrefs.getString("cartypestrsv", "");
			// The start time is not restored; it is set to the current time formatted by DateUtil.
			Date xsdate = new Date();
			String dateStr = DateUtil.formatDate(xsdate);
			dateShowView.setText(dateStr);
			phoneEdit.setText(userPhone);
			personCountEdit.setText(renshu);
			dayEdit.setText(day);
			upLocationEdit.setText(upplace);
			downLocationEdit.setText(downplace);
			reasonEdit.setText(reason);
			selectedDrivers = parseDrivers(driverStr);
			System.out.println("flag=" + useCarMode + "cartypeinfor=" + carTypeStr);
			selectedDriverIds = parseDriverIds(driverStr);
			DriverListAdapter driverAdapter = new DriverListAdapter(
					ApplyCarToCompanyActivity.this, selectedDrivers);
			driverGrid.setAdapter(driverAdapter);
			driverGrid.setOnItemClickListener(new DriverItemClickListener(this));
			// Rebuilds the car type list from the saved string, so all restored types come back
			// selected, with a count of 1 in the five-field mode.
			selectedCarTypes = parseCarTypeModels(carTypeStr);
			// The saved special-car flag is put back on the first restored car type only, which is
			// enough for hasZhuanCheCar to find it.
			if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
				((CarTypeModel) selectedCarTypes.get(0)).setZhuanChe(zhuanCheStr);
			}
			// isChebie follows the same mapping as onActivityResult: false in mode "1", true
			// otherwise.
			CarTypeAdapter carTypeAdapter = new CarTypeAdapter(
					ApplyCarToCompanyActivity.this, selectedCarTypes,
					isChebie);
			carTypeGrid.setAdapter(carTypeAdapter);
			carTypeGrid.setOnItemClickListener(new CarTypeItemClickListener(this));
		} else {
			Toast.makeText(ApplyCarToCompanyActivity.this, R.string.applyfirst,
					Toast.LENGTH_SHORT).show();
		}
	}

	final void loadDefaultConfig() {
		// Relies on the network state cached in readIntentExtras, not on a fresh check.
		if (networkAvailable) {
			new LoadDefaultSnTask(this).execute(AppConstants.DEFAULT_SN_URL);
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT)
					.show();
		}
	}

	final void loadCompanyCarInfo(String orgId) {
		// Uses the cached network flag, so a connection that comes up later is not noticed until
		// the activity is recreated.
		if (networkAvailable) {
			new LoadCompanyCarInfoTask(this).execute(orgId,
					AppConstants.COMPANY_CAR_INFO_URL);
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Each key pairs with a read in restoreApplyForm. driverStr and carTypeStr are stored in the
	 * joined formats the parsers expect.
	 */
	final void saveApplyForm() {
		SharedPreferences.Editor editor = applyCarPrefs.edit();
		editor.putBoolean("flag", true);
		editor.putString("userphone", phoneEdit.getText().toString());
		editor.putString("renshu", personCountEdit.getText().toString());
		editor.putString("day", dayEdit.getText().toString());
		editor.putString("upplace", upLocationEdit.getText().toString());
		editor.putString("downplace", downLocationEdit.getText().toString());
		editor.putString("reason", reasonEdit.getText().toString());
		// The mode is stored with the car type string so the restore can parse it in the format it
		// was written in.
		editor.putString("flag_zc", useCarMode);
		editor.putString("zhuangchestr", zhuanCheStr);
		editor.putString("driverstrsv", driverStr);
		editor.putString("cartypestrsv", carTypeStr);
		System.out.println("driverstrsv=" + driverStr);
		System.out.println("cartypestrsv=" + carTypeStr);
		// commit() writes synchronously, so the saved form is on disk when this method returns.
		editor.commit();
	}
}
