/*
 * Collects a company's request for a car to another city, restores and saves drafts of that
 * request, and hands the final values to a confirmation dialog. onCreate reads the intent extras
 * first, then builds views, spinners and popups, starts Baidu location updates and starts async
 * loads for apply info, departments or the default organisation. Car-type and driver choices come
 * back from other activities through onActivityResult with request codes 0 and 1, which rebuild
 * the grids and the pipe-and-comma strings that saveDraft stores and the parse methods read back.
 * The field flag chooses between the 7-field and 5-field car-type formats, so it must be set
 * before parsing or serialising. A floating overlay is added in onResume and removed in onPause or
 * onDestroy.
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

public class ApplyCarToOtherCityCompanyActivity extends Activity implements
		View.OnClickListener {
	TextView dateShow, titleText, unitText;
	TextView statusText;
	private LinearLayout dateLayout, timeUnitLayout;
	LinearLayout locationIconLayout;
	private LinearLayout hourLayout, dayLayout, halfDayLayout;
	LinearLayout locationLoadingLayout;
	EditText reasonEdit, daysEdit, phoneEdit, upLocationEdit,
			peopleEdit, remarkEdit;
	AutoCompleteTextView downLocationInput;
	private Button commonLocationButton, submitButton;
	private ImageView backButton;
	NoScrollGridView driverGridView, carTypeGridView;
	private RelativeLayout selectCarTypeLayout, selectDriverLayout;
	RelativeLayout locationPopupLayout;
	private View timeUnitView, showLineView, locationPopupView;
	PopupWindow timeUnitPopup, locationPopup;
	private String[] reasonTexts;
	private LinearLayout reasonContainer;
	List driverList = new ArrayList();
	private Bundle extras;
	private ArrayAdapter historyAdapter;

	String[] taskTypes;
	String[] useCarTypes;
	String[] useCarTypeValues;

	ArrayAdapter taskTypeAdapter = null;
	ArrayAdapter useCarAdapter = null;
	String taskType;

	/**
	 * Middle index of the minute steps, e.g. 6 for a 12-entry array; showDateTimePicker passes it
	 * to setCurrentMinute before DateUtil.initTimePicker is applied.
	 */
	int defaultMinute = AppConstants.MINUTE_STEPS.length / 2;
	/**
	 * Minute precision only; isTimeValid formats and re-parses the current time with it to drop
	 * seconds before comparing.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	private Calendar calendar;
	private String startTime;
	private String usedDays;
	private String peopleCount;
	private String upLocation;
	private String downLocation;
	private String reason;
	String phone;
	String realName;
	/**
	 * Holds "1" when any selected car type has special-car flag "1", else "0"; written by
	 * submitApply, saved and restored with drafts.
	 */
	private String transferFlag; // 转车标识
	SharedPreferences rempswPrefs;
	private SharedPreferences applyPrefs, searchPrefs, positionPrefs;
	/**
	 * Ids of the chosen drivers, taken from the driver picker result or parsed from a draft, and
	 * sent back to the picker as its preselection.
	 */
	List selectedDriverIds;
	/**
	 * Full list of car types handed to and returned from the car-type picker.
	 */
	private List carTypeModels;
	List selectedCarTypes;
	double currentLatitudeValue = 0;
	double currentLongitudeValue = 0;
	String pendingDraft;

	private Intent intent;
	/**
	 * Chooses the car-type string format: "1" means id|name|code|count|useTime|startTime|endTime,
	 * anything else means id|name|description|code|amount. It is replaced by the car-type picker
	 * result and by restoreDraft.
	 */
	private String flag = "1";
	ProgressBar locationProgress, refreshProgress, deptProgress, nameProgress;
	private String remark;
	private String unit;

	private LinearLayout floatView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams = null;
	private ImageButton button;
	String serialNumber, userId, userIdCopy;
	Spinner categorySpinner, scopeSpinner, deptSpinner, nameSpinner;
	String organName;
	List pendingDeptList = new ArrayList();
	List pendingNameList = new ArrayList();
	String zhuancheFlag, organId, serverModel, centerOrganId;
	String pendingStart, pendingEnd, pendingName, pendingPhone;
	/**
	 * driverInfo and carTypeStr are the serialised selections that saveDraft stores. driverIds and
	 * carTypeIds are rebuilt from the lists at each submit.
	 */
	String driverInfo, driverIds, carTypeStr, carTypeIds;
	DeptListAdapter deptAdapter, locationAdapter;
	DeptModel selectedDept, selectedName;
	String currentLatitude, currentLongitude;
	private boolean networkAvailable;
	String useCarType;
	String useCarTypeValue;
	List commonLocations = new ArrayList();
	ListView locationListView;

	LocationClient locationClient = null;
	/**
	 * The same listener instance must be passed to register and unregister; stopLocating nulls it
	 * afterwards.
	 */
	private BDLocationListener locationListener = new ApplyOtherCityLocationListener(
			this);
	/**
	 * Start-point coordinates. locateCurrent only begins an address lookup when both are
	 * non-empty.
	 */
	String upLatitude, upLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_applycar_to_othercity_company);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);

		carTypeModels = new ArrayList();
		selectedCarTypes = new ArrayList();

		// Must run before initViews, which reads serverModel to hide or show the driver row and
		// organName for the title.
		readIntentExtras();
		
		initViews();

		// Also loads the task-type and use-car arrays, so it must precede both spinner setups. It
		// reads rempswPrefs, which readIntentExtras opened.
		initPhoneHint();

		startLocating();

		// Runs after readIntentExtras because it depends on serialNumber.
		checkSnAndLoad();

		initTaskTypeSpinner();

		initUseCarSpinner();

		initTimeUnitPopup();

		initLocationPopup();

		// Uses organId from the extras and the network state cached by readIntentExtras.
		loadDepartments();
	}

	private void checkSnAndLoad() {
		// With a serial number, readIntentExtras has already requested the apply info, so the
		// default configuration is fetched only when none was given.
		if (TextUtils.isEmpty(serialNumber)) {
			loadDefaultConfig();
		}
	}

	private void initViews() {
		calendar = Calendar.getInstance();
		dateLayout = (LinearLayout) findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
		timeUnitLayout = (LinearLayout) findViewById(R.id.usetimedanwei);
		unitText = (TextView) findViewById(R.id.danwei);
		dateShow = (TextView) findViewById(R.id.dateshow);
		locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
		upLocationEdit = (EditText) findViewById(R.id.up_location);
		selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
		remarkEdit = (EditText) findViewById(R.id.ed_beizu);
		selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
		showLineView = (View) findViewById(R.id.showlineview);
		// For server models 4, 5, 8, 9 and 11 the driver row and its divider are hidden.
		// showConfirmDialog uses the same set to hide the driver line.
		if (!TextUtils.isEmpty(serverModel)
				&& ("4".equals(serverModel) || "5".equals(serverModel)
						|| "9".equals(serverModel) || "8".equals(serverModel) || "11"
							.equals(serverModel))) {

			selectDriverLayout.setVisibility(View.GONE);
			showLineView.setVisibility(View.GONE);
		} else {
			selectDriverLayout.setVisibility(View.VISIBLE);
			showLineView.setVisibility(View.VISIBLE);

		}
		downLocationInput = (AutoCompleteTextView) findViewById(R.id.down_location);
		reasonEdit = (EditText) findViewById(R.id.ed_reason);
		daysEdit = (EditText) findViewById(R.id.txt_day);
		refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);
		carTypeGridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
		driverGridView = (NoScrollGridView) findViewById(R.id.drivergridView);
		submitButton = (Button) findViewById(R.id.submit);
		commonLocationButton = (Button) findViewById(R.id.btn_common);
		peopleEdit = (EditText) findViewById(R.id.et_uusercarnum);
		titleText = (TextView) findViewById(R.id.vboxcartitle);
		titleText.setText(getResources().getString(R.string.applycar) + "("
				+ organName + ")");
		titleText.setSingleLine(true);
		titleText.setEllipsize(null);
		// A marquee only scrolls while the view is selected, hence setSelected(true) after
		// single-line mode and the ellipsize setting.
		titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleText.setSingleLine(true);
		titleText.setSelected(true);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		phoneEdit = (EditText) findViewById(R.id.txt_phone);

		categorySpinner = (Spinner) findViewById(R.id.spin_leibie);
		scopeSpinner = (Spinner) findViewById(R.id.spin_fanwei);
		deptSpinner = (Spinner) findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) findViewById(R.id.spin_name);
		deptProgress = (ProgressBar) findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) findViewById(R.id.progressname);

		// The same file that saveSearchHistory writes, so previously typed destinations feed the
		// autocomplete below.
		searchPrefs = getSharedPreferences("search_history.xml",
				Context.MODE_PRIVATE);
		applyPrefs = getSharedPreferences("applycarout_infor.xml",
				Context.MODE_PRIVATE);
		positionPrefs = getSharedPreferences("currentposition",
				Context.MODE_PRIVATE);

		dateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		selectCarTypeLayout.setOnClickListener(this);
		selectDriverLayout.setOnClickListener(this);
		timeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		reasonTexts = getResources()
				.getStringArray(R.array.user_car_reasons_zulin);
		reasonContainer = (LinearLayout) this
				.findViewById(R.id.ll_user_car_reason);
		addReasonButtons();

		// The history is read once here, so entries saved later appear only when the screen is
		// built again.
		String history = searchPrefs.getString("history", "");
		setupHistoryAdapter(history);
	}

	private void readIntentExtras() {
		// Checked here for the first loads. The submit and the location list check again.
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		intent = getIntent();
		rempswPrefs = getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				organId = extras.getString("organid");
				organName = extras.getString("organname");

				serialNumber = extras.getString("sn");
				userId = extras.getString("userid");

				// A separate copy of the user id, kept alongside userId.
				userIdCopy = userId;
				Log.v("---ly---", serialNumber + "");

				serverModel = extras.getString("servermodel");
				centerOrganId = extras.getString("centerOrganid");

				// Server model and centre organ id fall back to the values stored at login in
				// rempsw.xml when the extras lack them.
				if (TextUtils.isEmpty(serverModel)) {
					serverModel = rempswPrefs.getString("servermodel", "");
				}
				if (TextUtils.isEmpty(centerOrganId)) {
					centerOrganId = rempswPrefs
							.getString("centerOrganid", "");
				}

				// An existing application, identified by its serial number, triggers a fetch of
				// its details.
				if (!TextUtils.isEmpty(serialNumber)) {
					loadApplyInfo(serialNumber);
				}

			}
		}
	}

	/**
	 * History is stored as one comma-joined string. String.split drops trailing empty parts, so
	 * "a,b," gives two entries, while an empty history gives a single empty entry. Only the last
	 * ten entries reach the dropdown.
	 */
	private void setupHistoryAdapter(String history) {
		int length = 10;
		String historyArray[] = history.split(",");
		historyAdapter = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, historyArray);
		// 只保留最近10条记录
		if (historyArray.length > length) {
			// Example: 13 entries copy from index 3, keeping entries 3 to 12, the newest ten.
			String newArray[] = new String[length];
			System.arraycopy(historyArray, historyArray.length - length, newArray, 0, length);
			historyAdapter = new ArrayAdapter(this,
					android.R.layout.simple_dropdown_item_1line, newArray);
		}
		downLocationInput.setAdapter(historyAdapter);
	}
	
	/**
	 * 保存用户输入的搜索记录信息
	 */
	final void saveSearchHistory() {
		// Saves the trimmed destination text into the comma-joined history string.
		String text = downLocationInput.getText().toString().trim();
		SharedPreferences sp = getSharedPreferences("search_history.xml",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		StringBuilder texts = new StringBuilder(longhistory);
		// Empty text is never recorded.
		if (!TextUtils.isEmpty(text)) {
			// The builder is extended before the duplicate check, but on a duplicate the method
			// returns without committing, so nothing is written.
			texts.append(text + ",");
			// Prefixing a comma lets the first entry match too: history "a,b," and text "a" give
			// ",a,b,", which contains ",a,". Text that itself contains a comma is later split into
			// separate entries.
			if (("," + longhistory).contains("," + text + ",")) {
				return;
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("history", texts.toString());
			editor.commit();
		}
	}

	@SuppressLint("InflateParams")
	private void initTimeUnitPopup() {
		timeUnitView = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_usetime_danwei, null);
		timeUnitPopup = new PopupWindow(timeUnitView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// The background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		timeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
		timeUnitPopup.setOutsideTouchable(true);
		timeUnitPopup.setFocusable(true);

		hourLayout = (LinearLayout) timeUnitView.findViewById(R.id.xiaoshi);
		dayLayout = (LinearLayout) timeUnitView.findViewById(R.id.day);
		halfDayLayout = (LinearLayout) timeUnitView.findViewById(R.id.banday);

		// Each unit row (hour, day, half day) gets its own listener object holding this activity.
		hourLayout.setOnClickListener(new ApplyOtherCityHourClickListener(this));
		dayLayout.setOnClickListener(new ApplyOtherCityDayClickListener(this));
		halfDayLayout.setOnClickListener(new ApplyOtherCityHalfDayClickListener(
				this));
	}

	@SuppressLint("InflateParams")
	private void initLocationPopup() {
		locationPopupView = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_commonlocation, null);
		locationPopup = new PopupWindow(locationPopupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// ARGB colour with alpha 0x7f, a roughly half-transparent black behind the list.
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		locationPopup.setBackgroundDrawable(dw);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);
		locationPopup.setAnimationStyle(R.style.AnimBottom);

		locationPopupLayout = (RelativeLayout) locationPopupView.findViewById(R.id.pop_layout);
		locationLoadingLayout = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
		locationListView = (ListView) locationPopupView
				.findViewById(R.id.uplocationlistView);
		locationPopupLayout.setOnClickListener(this);
		// This replaces the listener set on the line above, so only this listener handles taps on
		// the popup's outer layout.
		locationPopupLayout
				.setOnClickListener(new ApplyOtherCityPopupLayoutClickListener(
						this));

		locationListView
				.setOnItemClickListener(new ApplyOtherCityLocationItemClickListener(
						this));
	}

	/**
	 * 从网络接口加载申请的详单
	 */
	private void loadApplyInfo(String serialNumber) {
		// Uses the network state cached at start rather than checking again.
		if (networkAvailable) {
			new GetTaskParamInfoTask(this).execute(serialNumber,
					AppConstants.APPLY_INFO_URL);
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 从后台加载单位部门的列表
	 */
	private void loadDepartments() {
		if (networkAvailable) {
			new GetOrganSpinnerTask(this).execute(organId,
					AppConstants.ORGAN_DEPT_URL);
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Turns a comma-separated list of pipe-separated car types into CarTypeModel objects, each
	 * marked selected. The field flag picks the layout, so callers must set flag first. Example
	 * with flag "1": "12|Sedan|S1|2|4|08:00|12:00" gives count 2. Otherwise a 5-field entry gets
	 * its amount from field 4 and a fixed count of 1. Entries with the wrong field count are
	 * skipped. A non-numeric count or amount throws NumberFormatException.
	 */
	List parseCarTypeModels(String carTypeInfoStr) {
		List carTypes = new ArrayList();
		if (!TextUtils.isEmpty(carTypeInfoStr)) {
			String[] carTypeArray = carTypeInfoStr.split(",");
			for (int i = 0; i < carTypeArray.length; i++) {
				String[] modelStr = carTypeArray[i].split("\\|");
				if ("1".equals(flag)) {
					if (modelStr == null || modelStr.length != 7) {
						continue;
					}
					CarTypeModel carTypeModel = new CarTypeModel();
					carTypeModel.setId(modelStr[0]);
					carTypeModel.setName(modelStr[1]);
					carTypeModel.setCode(modelStr[2]);
					carTypeModel.setCount(Integer.valueOf(modelStr[3]));
					carTypeModel.setUseTime(modelStr[4]);
					carTypeModel.setStartTime(modelStr[5]);
					carTypeModel.setEndTime(modelStr[6]);
					carTypeModel.setSelected(true);
					carTypes.add(carTypeModel);
				} else {
					if (modelStr == null || modelStr.length != 5) {
						continue;
					}
					CarTypeModel carTypeModel = new CarTypeModel();
					carTypeModel.setId(modelStr[0]);
					carTypeModel.setName(modelStr[1]);
					carTypeModel.setDescription(modelStr[2]);
					carTypeModel.setCode(modelStr[3]);
					carTypeModel.setAmount(Integer.valueOf(modelStr[4]));
					carTypeModel.setCount(1);
					carTypeModel.setSelected(true);
					carTypes.add(carTypeModel);
				}
			}
			return carTypes;
		} else {
			return carTypes;
		}
	}

	/**
	 * Reverses driverInfoString. Each comma-separated entry must have exactly three pipe parts,
	 * id|name|phone; any other entry is skipped. Empty or null input gives an empty list.
	 */
	List parseDrivers(String driverInfoStr) {
		List drivers = new ArrayList();
		if (!TextUtils.isEmpty(driverInfoStr)) {
			String[] driverArray = driverInfoStr.split(",");
			for (int i = 0; i < driverArray.length; i++) {
				String[] modelStr = driverArray[i].split("\\|");

				if (modelStr == null || modelStr.length != 3) {
					continue;
				}
				DriverModel driverModel = new DriverModel();
				driverModel.setId(modelStr[0]);
				driverModel.setName(modelStr[1]);
				driverModel.setPhone(modelStr[2]);
				drivers.add(driverModel);
			}
			return drivers;
		} else {
			return drivers;
		}
	}

	/**
	 * Keeps the first pipe part of every comma-separated entry without checking the field count,
	 * e.g. "7|Li|139" gives "7". split never returns null, so each entry contributes one id.
	 */
	List parseDriverIds(String driverInfoStr) {
		List driverIds = new ArrayList();
		if (!TextUtils.isEmpty(driverInfoStr)) {
			String[] driverArray = driverInfoStr.split(",");
			for (int i = 0; i < driverArray.length; i++) {
				String[] modelStr = driverArray[i].split("\\|");

				if (modelStr == null) {
					continue;
				}
				driverIds.add(modelStr[0]);
			}
			return driverIds;
		} else {
			return driverIds;
		}
	}

	/**
	 * 获取登陆用户的电话号码和姓名
	 */
	private void initPhoneHint() {
		// 从SharedPreferences读取一些初始化的信息
		phone = rempswPrefs.getString("phone", "");
		realName = rempswPrefs.getString("realname", "");
		// The stored login phone is shown as the hint. submitApply reads the field's typed text
		// into phone, which replaces this value.
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone)
				+ "(" + phone + ")");

		taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
		useCarTypes = getResources().getStringArray(R.array.usecar_list);
		useCarTypeValues = getResources().getStringArray(R.array.usecar_list_int);
	}

	/**
	 * 根据数组初始化任务类别下拉框
	 */
	private void initTaskTypeSpinner() {
		// 任务类别初始完成
		taskTypeAdapter = new ArrayAdapter(ApplyCarToOtherCityCompanyActivity.this,
				android.R.layout.simple_spinner_dropdown_item, taskTypes);
		taskTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(taskTypeAdapter);
		// The last task type is the default. submitApply rejects the choice while it still equals
		// the "select task level" string.
		categorySpinner.setSelection(taskTypes.length - 1, true);
		if (taskTypes.length != 0) {
			taskType = taskTypes[taskTypes.length - 1];
		}
		categorySpinner
				.setOnItemSelectedListener(new ApplyOtherCityTaskTypeSelectedListener(
						this));
	}

	/**
	 * 根据数组初始化用车范围下拉框
	 */
	private void initUseCarSpinner() {
		useCarAdapter = new ArrayAdapter(ApplyCarToOtherCityCompanyActivity.this,
				android.R.layout.simple_spinner_dropdown_item, useCarTypes);
		useCarAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scopeSpinner.setAdapter(useCarAdapter);
		scopeSpinner.setSelection(0, true);
		if (useCarTypes.length != 0) {
			// useCarTypes and useCarTypeValues are read at the same index, so the two arrays must
			// be parallel.
			useCarType = useCarTypes[0];
			useCarTypeValue = useCarTypeValues[0];
		}
		scopeSpinner
				.setOnItemSelectedListener(new ApplyOtherCityScopeSelectedListener(
						this));
	}

	/**
	 * 开始获取经纬度
	 */
	private void startLocating() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll requests Baidu latitude/longitude coordinates. GPS is preferred over network
		// positioning.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
		option.setProdName("CarEasyApp");
		// A 5000 ms scan span asks for a fix every five seconds until stopLocating.
		// requestLocation then asks for one immediately.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		locationClient.requestLocation();
	}

	private void stopLocating() {
		// Acts only on a started client. Nulling both references makes a second call a no-op.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;

		}
	}

	private void addReasonButtons() {
		for (int i = 0; i < reasonTexts.length; i++) {
			View reasonButton = View.inflate(this,
					R.layout.car_easy_applycar_reason_button, null);
			TextView reasonText = (TextView) reasonButton.findViewById(R.id.tv);
			reasonText.setText(reasonTexts[i]); // 设置ID 用于标识选中的是哪一个事由
			// Each reason view is tagged with its array index as a string, e.g. "0" for the first
			// reason.
			reasonText.setTag(i + "");
			reasonText.setOnClickListener(new ApplyOtherCityReasonClickListener(
					this));
			reasonContainer.addView(reasonButton);
		}
	}

	/**
	 * 销毁定位对象
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay is removed here only if onPause has not already removed it, since both paths
		// null floatView.
		stopLocating();
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the overlay on pause and recreating it in onResume keeps at most one overlay
		// attached.
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showFloatWindow();
		StatService.onResume(this);
	}

	/**
	 * 选择日期和时间
	 */
	private void showDateTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ApplyCarToOtherCityCompanyActivity.this);
		View dateTimePickerView = View.inflate(ApplyCarToOtherCityCompanyActivity.this,
				R.layout.car_easy_date_time_picker, null);
		DatePicker datePicker = (DatePicker) dateTimePickerView
				.findViewById(R.id.datePicker);
		TimePicker timePicker = (TimePicker) dateTimePickerView
				.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(dateTimePickerView);

		// The pickers always open at the current date and hour, not at a previously chosen time.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(defaultMinute);

		DateUtil.initTimePicker(timePicker);

		builder.setPositiveButton(R.string.submit,
				new ApplyOtherCityDateConfirmListener(this, datePicker,
						timePicker))
				.setNegativeButton(R.string.cancel,
						new ApplyOtherCityDateCancelListener(this));
		builder.create().show();
	}

	/**
	 * 判断时间是否有效
	 */
	boolean isTimeValid(Date date) {
		boolean flag = true;
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		String str = dateTimeFormat.format(d);
		try {
			Date startTime = dateTimeFormat.parse(str);
			boolean isAfter = startTime.after(date);
			flag = !isAfter;
			if (isAfter)
				Toast.makeText(ApplyCarToOtherCityCompanyActivity.this, R.string.alertmsg,
						Toast.LENGTH_SHORT).show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	private void locateCurrent() {
		// 经纬度不为空
		if (!TextUtils.isEmpty(upLatitude)
				&& !TextUtils.isEmpty(upLongitude)) {
			// The async task receives the start coordinates as two strings.
			new GetLocationInfoTask(this).execute(upLatitude, upLongitude);
		} else {
			Toast.makeText(ApplyCarToOtherCityCompanyActivity.this,
					R.string.locationnowing, Toast.LENGTH_SHORT).show();
		}
	}

	// 跳转到车型选择
	final void openCarTypeSelect() {
		// Request code 0 marks the car-type result in onActivityResult. Both lists are sent so the
		// picker can show the current selection.
		Intent i = new Intent(ApplyCarToOtherCityCompanyActivity.this,
				MySelectCarTypePagerActivity.class);
		i.putExtra("carSelect", 1);
		i.putExtra("orgId", organId);

		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);

		bundle.putString("userid", userId);
		bundle.putString("organid", organId);

		bundle.putString("haszhuanche", zhuancheFlag);

		i.putExtras(bundle);
		startActivityForResult(i, 0);
	}

	final void openDriverSelect() {
		// Recomputed so the check reflects the current selection; at least one car type must be
		// chosen before drivers can be picked.
		carTypeIds = carTypeIdsString(selectedCarTypes);
		if (!TextUtils.isEmpty(carTypeIds)) {
			Intent i = new Intent(this, MySelectDriverCompanyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("organid", organId);
			bundle.putString("userid", userId);
			bundle.putStringArrayList("selectIds",
					(ArrayList<String>) selectedDriverIds);
			i.putExtras(bundle);

			// Request code 1 marks the driver result in onActivityResult.
			startActivityForResult(i, 1);
		} else {
			Toast.makeText(this, R.string.cartypenotnull, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked; any result carrying data is applied.
		if (requestCode == 1 && data != null) {
			// The old list object is cleared, then the reference is replaced by the returned list.
			driverList.clear();
			driverList = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");

			DriverListAdapter adapter = new DriverListAdapter(this, driverList);

			// Refreshed so a later saveDraft stores the new drivers.
			driverInfo = driverInfoString(driverList);

			driverGridView.setAdapter(adapter);
		} else if (requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The returned flag is stored before carTypesToString runs, because that method
				// reads the field to choose the 7-field or 5-field format.
				flag = bundle.getString("flag");
				selectedCarTypes = (List) bundle.getSerializable("selectModels");
				carTypeModels = (List) bundle.getSerializable("carTypeModels");
				if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
					// The adapter's third argument is false for flag "1" and true otherwise,
					// matching restoreDraft's !"1".equals(flag).
					CarTypeAdapter automobileAdapter = new CarTypeAdapter(this,
							selectedCarTypes, false);
					carTypeStr = carTypesToString(selectedCarTypes);

					carTypeGridView.setAdapter(automobileAdapter);
				} else {
					CarTypeAdapter automobileAdapter = new CarTypeAdapter(this,
							selectedCarTypes, true);
					carTypeStr = carTypesToString(selectedCarTypes);

					carTypeGridView.setAdapter(automobileAdapter);
				}
			}
		}
	}

	/**
	 * 把司机Id字符串连接起来
	 */
	private String driverIdsString(List driverList) {
		// Joins only the ids with "|", e.g. drivers 3 and 7 give "3|7". Null or empty input gives
		// "".
		String driverIdStr = "";
		if (driverList != null && driverList.size() != 0) {
			driverIdStr = "";
			for (int i = 0; i < driverList.size(); i++) {
				if (i == driverList.size() - 1) {
					driverIdStr = driverIdStr
							+ ((DriverModel) driverList.get(i)).getId();
				} else {
					driverIdStr = driverIdStr
							+ ((DriverModel) driverList.get(i)).getId() + "|";
				}
			}
			return driverIdStr;
		}
		return driverIdStr;
	}

	/**
	 * 把司机id、姓名和联系电话连接起来
	 */
	private String driverInfoString(List driverList) {
		// Produces id|name|phone per driver joined by commas, e.g. "3|Li|139,7|Wang|138", the
		// format parseDrivers reads back.
		String driverInfoStr = "";
		if (driverList != null && driverList.size() != 0) {
			driverInfoStr = "";
			for (int i = 0; i < driverList.size(); i++) {
				if (i == driverList.size() - 1) {
					driverInfoStr = driverInfoStr
							+ ((DriverModel) driverList.get(i)).getId()
							+ "|"
							+ ((DriverModel) driverList.get(i)).getName()
							+ "|"
							+ ((DriverModel) driverList.get(i)).getPhone();
				} else {
					driverInfoStr = driverInfoStr
							+ ((DriverModel) driverList.get(i)).getId()
							+ "|"
							+ ((DriverModel) driverList.get(i)).getName()
							+ "|"
							+ ((DriverModel) driverList.get(i))
									.getPhone() + ",";
				}
			}
			return driverInfoStr;
		}
		return driverInfoStr;
	}

	/**
	 * 把车型信息连接起来
	 */
	private String carTypesToString(List carTypeList) {
		// The layout follows the field flag, not the list. With "1" each entry is
		// id|name|code|count|useTime|startTime|endTime, otherwise id|name|description|code|amount.
		// Entries are comma-joined with no trailing comma, and an empty list gives "".
		String carTypeStr = "";
		if (carTypeList != null && carTypeList.size() != 0) {
			if ("1".equals(flag)) {
				carTypeStr = "";
				for (int i = 0; i < carTypeList.size(); i++) {
					if (i == carTypeList.size() - 1) {
						carTypeStr = carTypeStr
								+ ((CarTypeModel) carTypeList.get(i)).getId()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getName()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getCode()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getCount()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getUseTime()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getStartTime()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getEndTime();
					} else {
						carTypeStr = carTypeStr
								+ ((CarTypeModel) carTypeList.get(i)).getId()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getName()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getCode()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getCount()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getUseTime()
								+ "|"
								+ ((CarTypeModel) carTypeList.get(i))
										.getStartTime() + "|"
								+ ((CarTypeModel) carTypeList.get(i)).getEndTime() + ",";
					}
				}
				return carTypeStr;
			}

			carTypeStr = "";

			for (int i = 0; i < carTypeList.size(); i++) {
				if (i == carTypeList.size() - 1) {
					carTypeStr = carTypeStr
							+ ((CarTypeModel) carTypeList.get(i)).getId()
							+ "|"
							+ ((CarTypeModel) carTypeList.get(i))
									.getName()
							+ "|"
							+ ((CarTypeModel) carTypeList.get(i))
									.getDescription()
							+ "|"
							+ ((CarTypeModel) carTypeList.get(i))
									.getCode()
							+ "|"
							+ ((CarTypeModel) carTypeList.get(i))
									.getAmount();
				} else {
					carTypeStr = carTypeStr
							+ ((CarTypeModel) carTypeList.get(i)).getId()
							+ "|"
							+ ((CarTypeModel) carTypeList.get(i))
									.getName()
							+ "|"
							+ ((CarTypeModel) carTypeList.get(i))
									.getDescription()
							+ "|"
							+ ((CarTypeModel) carTypeList.get(i))
									.getCode()
							+ "|"
							+ ((CarTypeModel) carTypeList.get(i))
									.getAmount() + ",";

				}
			}
			return carTypeStr;
		}
		return carTypeStr;
	}

	/**
	 * 显示确认提交申请的对话框
	 */
	private void showConfirmDialog(String usedDays, String phone,
			String peopleCount, String startTime, String upLocation,
			String downLocation, String reason, String realName,
			String flag, String remark) {
		// The current tab from the currentposition preferences is handed to the submit listener.
		String currentTab = positionPrefs.getString("mCurrentTab", "");
		View view = View
				.inflate(
						this,
						R.layout.car_easy_submit_to_othetcity_company_dialog,
						null);

		Dialog dialog = DialogUtil.showDialog(this, view, "确认提交用车申请");

		TextView startTimeDialog = (TextView) view
				.findViewById(R.id.startDatedialog);
		TextView usePeople = (TextView) view.findViewById(R.id.usernumperson);
		TextView usePhone = (TextView) view.findViewById(R.id.userpersonphone);
		TextView upPersonsUp = (TextView) view.findViewById(R.id.userpersonup);
		TextView upPersonsDown = (TextView) view
				.findViewById(R.id.userpersondown);
		TextView reasonPersons = (TextView) view
				.findViewById(R.id.userpersonreason);
		TextView carPersons = (TextView) view.findViewById(R.id.userpersoncar);
		TextView driverPersons = (TextView) view
				.findViewById(R.id.userpersondriiver);
		TextView daysDialog = (TextView) view.findViewById(R.id.usedays);
		TextView selectPerson = (TextView) view.findViewById(R.id.userperson);
		TextView taskleibies = (TextView) view.findViewById(R.id.taskleibie);
		TextView scorpes = (TextView) view.findViewById(R.id.scorpe);
		TextView beizus = (TextView) view.findViewById(R.id.dialog_beizu);

		LinearLayout showDriverDialog = (LinearLayout) view.findViewById(R.id.showdriverdialog);

		Button cancelButton = (Button) view.findViewById(R.id.dialogCancel);
		Button submitButton = (Button) view.findViewById(R.id.dialogSubmit);

		if (!TextUtils.isEmpty(serverModel) && ("4".equals(serverModel) || "5".equals(serverModel) || "9".equals(serverModel) || "8".equals(serverModel) || "11".equals(serverModel))) {
			showDriverDialog.setVisibility(View.GONE);
		} else {
			showDriverDialog.setVisibility(View.VISIBLE);
		}

		startTimeDialog.setText(startTime);
		usePeople.setText(peopleCount);
		usePhone.setText(this.phone);
		upPersonsUp.setText(upLocation);
		upPersonsDown.setText(downLocation);
		reasonPersons.setText(reason);
		daysDialog.setText(usedDays);

		selectPerson.setText(realName);

		taskleibies.setText(taskType);
		scorpes.setText(useCarType);
		beizus.setText(remark);

		// With flag "1" each car shows as name:count, e.g. "Sedan:2,Van:1"; otherwise only
		// descriptions are listed.
		if ("1".equals(flag)) {
			String carTypes = "";
			if (selectedCarTypes != null) {
				for (int i = 0; i < selectedCarTypes.size(); i++) {
					if (i == selectedCarTypes.size() - 1) {
						carTypes = carTypes
								+ ((CarTypeModel) selectedCarTypes.get(i)).getName()
								+ ":"
								+ ((CarTypeModel) selectedCarTypes.get(i)).getCount();
					} else {
						carTypes = carTypes
								+ ((CarTypeModel) selectedCarTypes.get(i)).getName()
								+ ":"
								+ ((CarTypeModel) selectedCarTypes.get(i)).getCount()
								+ ",";
					}
				}
			}
			carPersons.setText(carTypes);
		} else {
			String carTypes = "";
			if (selectedCarTypes != null) {
				for (int i = 0; i < selectedCarTypes.size(); i++) {
					if (i == selectedCarTypes.size() - 1) {
						carTypes = carTypes
								+ ((CarTypeModel) selectedCarTypes.get(i))
										.getDescription();
					} else {
						carTypes = carTypes
								+ ((CarTypeModel) selectedCarTypes.get(i))
										.getDescription() + ",";
					}
				}
			}
			carPersons.setText(carTypes);
		}

		String driver = "";
		// Driver names are comma-joined. An empty list leaves the line blank.
		if (driverList != null) {
			for (int i = 0; i < driverList.size(); i++) {
				if (i == driverList.size() - 1) {
					driver = driver
							+ ((DriverModel) driverList.get(i)).getName();
				} else {
					driver = driver
							+ ((DriverModel) driverList.get(i)).getName() + ",";
				}
			}
		}
		driverPersons.setText(driver);

		cancelButton.setOnClickListener(new ApplyOtherCityDialogCancelListener(
				this, dialog));
		// The dialog's submit listener receives every value collected by submitApply plus the
		// dialog, so it can close the dialog itself.
		submitButton.setOnClickListener(new ApplyOtherCityDialogSubmitListener(
				this, startTime, dialog, usedDays, peopleCount, upLocation,
				downLocation, reason, phone, realName, flag, remark,
				currentTab));
	}

	/**
	 * 提交申请
	 */
	private void submitApply() {
		phoneEdit.getText().toString();
		// All inputs are trimmed and copied into fields before validation, so the confirm dialog
		// and submit use the same snapshot.
		peopleCount = peopleEdit.getText().toString().trim();
		startTime = dateShow.getText().toString().trim();
		upLocation = upLocationEdit.getText().toString().trim();
		downLocation = downLocationInput.getText().toString().trim();
		reason = reasonEdit.getText().toString().trim();
		remark = remarkEdit.getText().toString().trim();
		unit = unitText.getText().toString().trim();
		String days = daysEdit.getText().toString().trim();
		// The unit label is appended to the raw number, e.g. "3" plus the day label.
		usedDays = days + unit;
		phone = phoneEdit.getText().toString().trim();
		driverIds = driverIdsString(driverList);
		carTypeIds = carTypeIdsString(selectedCarTypes);

		// Checks stop at the first failure, in this order: passenger name (empty or still the
		// placeholder), start time, days, start place, reason, task type placeholder, then car
		// types. The destination is not required.
		if (TextUtils.isEmpty(realName)
				|| getResources().getString(R.string.pleaseselect).equals(
						realName)) {
			Toast.makeText(ApplyCarToOtherCityCompanyActivity.this,
					R.string.selectusercar, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(ApplyCarToOtherCityCompanyActivity.this,
					R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(days)) {
			Toast.makeText(ApplyCarToOtherCityCompanyActivity.this,
					R.string.inputusedays, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upLocation)) {
			Toast.makeText(ApplyCarToOtherCityCompanyActivity.this,
					R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reason)) {
			Toast.makeText(ApplyCarToOtherCityCompanyActivity.this,
					R.string.beizhustr, Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.selectusertasklevel)
				.equals(taskType)) {
			Toast.makeText(ApplyCarToOtherCityCompanyActivity.this,
					R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeIds)) {
			Toast.makeText(ApplyCarToOtherCityCompanyActivity.this,
					R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
		} else {

			// The network is checked again at submit time.
			if (NetworkUtils.isNetworkAvailable(ApplyCarToOtherCityCompanyActivity.this)) {
				boolean isContainZhuanchePlan = hasTransferCar(selectedCarTypes);

				if (isContainZhuanchePlan) {
					transferFlag = "1";
				} else {
					transferFlag = "0";
				}

				// A selection containing a transfer car also requires at least one driver.
				if (isContainZhuanchePlan && TextUtils.isEmpty(driverIds)) {
					Toast.makeText(this, R.string.selectzhuanchedriver,
							Toast.LENGTH_SHORT).show();
				} else {
					showConfirmDialog(usedDays, phone, peopleCount, startTime,
							upLocation, downLocation, reason, realName, flag,
							remark);
				}
				
			} else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * True as soon as any car type has special-car flag "1". Null or empty input gives false.
	 */
	private boolean hasTransferCar(List carTypes) {
		if (carTypes == null || carTypes.size() == 0) {
			return false;
		}
		Iterator iterator = carTypes.iterator();
		while (iterator.hasNext()) {
			CarTypeModel carTypeModel = (CarTypeModel) iterator.next();
			if ("1".equals(carTypeModel.getSpecialCarFlag())) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * Elements must be DeptModel, as the cast requires. The method returns 0 both for an empty id
     * and for no match, so a caller cannot tell "not found" from the first entry.
     */
    final int indexOfCarType(List carTypes, String carTypeId) {
        if (!TextUtils.isEmpty(carTypeId)) {
            for (int i = 0; i < carTypes.size(); i++) {
            	DeptModel carTypeModel = (DeptModel) carTypes.get(i);
                if (carTypeId.equals(carTypeModel.getId())) {
                    return i;
                }
            }
        }
        return 0;
    }

	/**
	 * 显示常用地点
	 */
	private void showCommonLocations() {
		// The button toggles the popup. The popup opens even when offline, and then only a toast
		// follows.
		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			locationPopup.showAtLocation(
					findViewById(R.id.main), Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(ApplyCarToOtherCityCompanyActivity.this)) {

				// Common locations are fetched only while the cached list is empty; later openings
				// reuse it.
				if (commonLocations == null || commonLocations.size() == 0) {
					new GetCommonLocationTask(this)
							.execute(AppConstants.COMMON_LOCATION_URL);
				} else {
					LocationListAdapter adapter = new LocationListAdapter(
							ApplyCarToOtherCityCompanyActivity.this,
							commonLocations);
					locationListView.setAdapter(adapter);
				}
			} else {
				Toast.makeText(ApplyCarToOtherCityCompanyActivity.this,
						R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 按钮点击
	 * 
	 * @param v
	 *            :被点击的控件
	 */
	@Override
	public void onClick(View v) {
		// Every clickable view in initViews is routed here by id; ids without a case are ignored.
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.selectdate:
			showDateTimePicker();
			break;
		case R.id.usetimedanwei:
			if (timeUnitPopup.isShowing()) {
				timeUnitPopup.dismiss();
			} else {
				// The unit popup drops down from the tapped unit row.
				timeUnitPopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			locateCurrent();
			break;
		case R.id.btn_common:
			showCommonLocations();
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
	 * Serialises the selection as id|count entries joined by commas, e.g. "12|2,15|1". An empty
	 * result is what submitApply and openDriverSelect treat as "no car type chosen".
	 */
	private String carTypeIdsString(List carTypeList) {
		String carTypeIdStr = "";
		if (carTypeList != null && carTypeList.size() != 0) {
			carTypeIdStr = "";
			for (int i = 0; i < carTypeList.size(); i++) {
				if (i == carTypeList.size() - 1) {
					carTypeIdStr = carTypeIdStr
							+ ((CarTypeModel) carTypeList.get(i)).getId() + "|"
							+ ((CarTypeModel) carTypeList.get(i)).getCount();
				} else {
					carTypeIdStr = carTypeIdStr
							+ ((CarTypeModel) carTypeList.get(i)).getId() + "|"
							+ ((CarTypeModel) carTypeList.get(i))
									.getCount() + ",";
				}
			}
			return carTypeIdStr;
		}
		return carTypeIdStr;
	}

	@SuppressLint("InflateParams")
	private void showFloatWindow() {
		layoutParams = new LayoutParams();
		windowManager = (WindowManager) getApplication().getSystemService(
				getApplication().WINDOW_SERVICE);
		// TYPE_PHONE with FLAG_NOT_FOCUSABLE places the overlay above other windows without taking
		// key focus from the form.
		layoutParams.type = LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		// 设置悬浮窗口长宽数据
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(this);
		floatView = (LinearLayout) inflater.inflate(
				R.layout.alert_window_menu, null);
		try {
			// If the window manager refuses the overlay, floatView stays null, so onPause and
			// onDestroy skip removeView.
			windowManager.addView(floatView, layoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatView = null;
			return;
		}

		button = (ImageButton) floatView
				.findViewById(R.id.alert_window_imagebtn);
		// 获取浮动窗口视图的测量宽高
		floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		button.setOnClickListener(new ApplyOtherCityFloatButtonClickListener(
				this));
		floatView.setOnClickListener(new ApplyOtherCityFloatViewClickListener(
				this));
	}

	/**
	 * 恢复上次的草稿
	 */
	final void restoreDraft() {
		// The boolean is true only after saveDraft has run at least once. Otherwise the user is
		// asked to apply first.
		boolean restoreDefault = applyPrefs.getBoolean("flag", false);
		if (restoreDefault) {
			String phoneSp = applyPrefs.getString("userphone", "");
			String renshuSp = applyPrefs.getString("renshu", "");
			String daySp = applyPrefs.getString("day", "");
			String upPlaceSp = applyPrefs.getString("upplace", "");
			String downPlaceSp = applyPrefs.getString("downplace", "");
			String reasonSp = applyPrefs.getString("reason", "");
			// 标志位参数
			flag = applyPrefs.getString("flag_zc", "");
			transferFlag = applyPrefs.getString("zhuangchestr", "");
			// 司机信息
			driverInfo = applyPrefs.getString("driverstrsv", "");
			carTypeStr = applyPrefs.getString("cartypestrsv", "");

			// The start time is reset to the current date rather than restored from the draft.
			String currentDate = DateUtil.formatDate(new Date());

			dateShow.setText(currentDate);
			phoneEdit.setText(phoneSp);
			peopleEdit.setText(renshuSp);
			daysEdit.setText(daySp);
			upLocationEdit.setText(upPlaceSp);
			downLocationInput.setText(downPlaceSp);
			reasonEdit.setText(reasonSp);

			// 保存的草稿中的司机数据生成对象
			driverList = parseDrivers(driverInfo);
			System.out.println("flag=" + flag + "cartypeinfor=" + carTypeStr);

			// Ids come from the same driver string, so the driver picker opens with the restored
			// drivers preselected.
			selectedDriverIds = parseDriverIds(driverInfo);
			DriverListAdapter driverAdapter = new DriverListAdapter(this,
					driverList);
			driverGridView.setAdapter(driverAdapter);

			driverGridView
					.setOnItemClickListener(new ApplyOtherCityDriverItemClickListener(
							this));

			// 保存的草稿中的车型生成对象
			selectedCarTypes = parseCarTypeModels(carTypeStr);
			// The transfer flag is restored onto the first car type only, which is enough for
			// hasTransferCar to see a "1" on the next submit.
			if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
				((CarTypeModel) selectedCarTypes.get(0))
						.setSpecialCarFlag(transferFlag);
			}
			CarTypeAdapter tempAdapter = new CarTypeAdapter(this,
					selectedCarTypes, !"1".equals(flag));
			carTypeGridView.setAdapter(tempAdapter);

			carTypeGridView
					.setOnItemClickListener(new ApplyOtherCityCarTypeItemClickListener(
							this));

		} else {
			Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 加载默认配置
	 */
	final void loadDefaultConfig() {
		// Both loaders rely on the network state cached by readIntentExtras.
		if (networkAvailable) {
			new GetDefaultOrganTask(this)
					.execute(AppConstants.DEFAULT_ORGAN_URL);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载配置
	 */
	final void loadOrgan(String organId) {
		if (networkAvailable) {
			new GetOrganTask(this).execute(organId, AppConstants.ORGAN_URL);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存草稿
	 */
	final void saveDraft() {

		SharedPreferences.Editor editor = applyPrefs.edit();
		// Marks that a draft exists, so restoreDraft will read it.
		editor.putBoolean("flag", true);
		// Raw, untrimmed field text is stored along with the serialised selections. Their formats
		// are the ones parseDrivers and parseCarTypeModels read back.
		editor.putString("userphone", phoneEdit.getText().toString());
		editor.putString("renshu", peopleEdit.getText().toString());
		editor.putString("day", daysEdit.getText().toString());
		editor.putString("upplace", upLocationEdit.getText().toString());
		editor.putString("downplace", downLocationInput.getText().toString());
		editor.putString("reason", reasonEdit.getText().toString());
		editor.putString("flag_zc", flag);
		editor.putString("zhuangchestr", transferFlag);
		editor.putString("driverstrsv", driverInfo);
		editor.putString("cartypestrsv", carTypeStr);
		System.out.println("driverstrsv=" + driverInfo);
		System.out.println("cartypestrsv=" + carTypeStr);
		// commit writes synchronously, so the draft is on disk when this method returns.
		editor.commit();
	}
}
