/*
 * Collects and checks a vehicle-use application form, then hands it to a confirmation dialog.
 * onCreate binds the views and preference files, starts periodic Baidu location updates, and fills
 * the spinners. It then loads either the department list (when no "sn" extra is given) or the
 * detail for that sn. Car types and drivers are picked on two other screens, and onActivityResult
 * stores the results as model lists and as comma-and-pipe strings. submit, saveForm and
 * showConfirmDialog read those same fields, and restoreForm rebuilds them from applycar_infor.xml.
 * A floating menu window is added in onResume and removed in onPause or onDestroy.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
 * Serves as the click listener for the title back button, date row, unit row, locate icon,
 * common-places button, car-type row, driver row and submit button; onClick dispatches on the view
 * id.
 */
public class ApplyCarToWuhuBaoliuActivity extends Activity implements OnClickListener {

	/**
	 * Pipe-joined driver ids, such as "7|9", rebuilt from driverModels on every submit; an empty
	 * value means no driver is chosen.
	 */
	String driverStr;
	/**
	 * Pipe-joined selected car type ids, rebuilt by openDriverSelect and submit; both treat an
	 * empty value as no car type chosen.
	 */
	String carTypeStr;
	String phone;
	String realName;
	/**
	 * Display name of the chosen scope; scopeInt holds the entry at the same index of
	 * usecar_list_int, so both arrays must stay the same length and order.
	 */
	String scopeStr;
	String scopeInt;
	/**
	 * Text of the chosen task type; submit rejects the form while this equals the
	 * selectusertasklevel string.
	 */
	String taskLevel;
	private String startTime;
	private String upLocationStr;
	private String downLocationStr;
	private String reasonStr;
	private String dayStr;
	private String remarkStr;
	private String peopleNum;
	private LinearLayout selectDateLayout;
	LinearLayout locationIcon;
	private LinearLayout timeUnitLayout;
	private LinearLayout hourUnitLayout;
	private LinearLayout dayUnitLayout;
	private LinearLayout halfDayUnitLayout;
	TextView timeText;
	TextView dateShow;
	TextView unitText;
	private TextView titleView;
	/**
	 * The "sn" intent extra. When it is empty, department and user lists are loaded for a new
	 * form; when it is set, the detail for that number is fetched instead.
	 */
	String snNumber;
	String organId;
	String userId;
	String userIdCopy;
	private String serverModel;
	private String unitStr;
	private String titleName;
	private Button commonButton;
	private Button submitButton;
	private ImageView backButton;
	SharedPreferences rempswPrefs;
	private SharedPreferences searchHistoryPrefs;
	private SharedPreferences applyCarPrefs;
	private SharedPreferences positionPrefs;
	private LinearLayout reasonContainer;
	private String[] reasonArray;
	ProgressBar locationProgress;
	EditText upLocationEdit;
	EditText reasonEdit;
	EditText dayEdit;
	EditText peopleEdit;
	EditText phoneEdit;
	EditText remarkEdit;
	Spinner taskTypeSpinner;
	Spinner scopeSpinner;
	ArrayAdapter taskTypeAdapter = null;
	ArrayAdapter scopeAdapter = null;
	String[] taskTypes;
	String[] scopeNames;
	String[] scopeValues;
	private View locationView;
	private View timeUnitView;
	NoScrollGridView carTypeGrid;
	NoScrollGridView driverGrid;
	DeptListAdapter carAdapter;
	PopupWindow locationPopup;
	PopupWindow timeUnitPopup;
	RelativeLayout popupLayout;
	LinearLayout loadingLayout;
	ListView locationListView;
	private RelativeLayout selectCarTypeLayout;
	private RelativeLayout selectDriverLayout;
	List deptList = new ArrayList();
	/**
	 * Cached common places; toggleLocationPopup fetches them from the server only while this list
	 * is null or empty.
	 */
	List locationList = new ArrayList();
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	String upplaceStr1;
	String upplaceStr2;
	String upplaceStr3;
	String upplaceStr5;
	String upplaceStr6;
	/**
	 * Drivers currently shown in driverGrid; replaced by the selection screen's result or by
	 * restoreForm, and read by submit and the confirm dialog.
	 */
	List driverModels = new ArrayList();
	/**
	 * Ids handed to the driver selection screen so it can show earlier picks; stays null until a
	 * driver result arrives or a saved form is restored.
	 */
	List selectedDriverIds;
	/**
	 * Full car type list passed to and from the car selection screen under "carTypeModels", so the
	 * list there keeps its state between visits.
	 */
	private List carTypeModels;
	List selectedCarModels;
	String deptId;
	String historyStr;
	ProgressBar deptProgress;
	ProgressBar nameProgress;
	Spinner deptSpinner;
	Spinner nameSpinner;
	/**
	 * "1" when any selected car type has a zhuanche flag of "1", otherwise "0"; set by submit and
	 * saved with the form.
	 */
	private String flagZc;
	DeptModel selectedDeptAlt;
	DeptListAdapter carAdapterAlt;
	List nameList = new ArrayList();
	DeptModel selectedDept;
	private Calendar calendar;
	/**
	 * Starting minute for the time picker: half the length of AppConstants.MINUTE_VALUES, computed
	 * by integer division.
	 */
	int minuteStep = AppConstants.MINUTE_VALUES.length / 2;
	private ArrayAdapter suggestAdapter;
	private boolean networkOk;
	/**
	 * The one listener registered with locationClient; stopLocation unregisters it and then sets
	 * it to null.
	 */
	private BDLocationListener locationReceiver = new LocationReceiver3(this);
	LocationClient locationClient = null;
	/**
	 * Last known coordinates as strings; locate only starts reverse geocoding when both are
	 * non-empty.
	 */
	String myLatitude;
	String myLongitude;
	String selectedDateStr;
	double latitudeValueInit = 0.0;
	double longitudeValueInit = 0.0;
	private WindowManager windowManager;
	private WindowManager.LayoutParams floatLayoutParams = null;
	private ImageButton floatButton;
	private LinearLayout floatMenuView;
	/**
	 * Full car-type records in the form "id|name|model|unit|num", joined with commas; saved and
	 * restored with the form. driverInfoStr holds drivers the same way as "id|name|phone".
	 */
	String carTypeInfoStr;
	String driverInfoStr;
	AutoCompleteTextView downLocationView;
	private Intent launchIntent;
	private Bundle intentExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_apply_update_wuhu);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		carTypeModels = new ArrayList();
		selectedCarModels = new ArrayList();
		reasonArray = this.getResources().getStringArray(R.array.user_car_reasons_provence);
		bindViews();
		loadFormDefaults();
		startLocation();
		loadInitialData();
		setupTaskTypeSpinner();
		setupScopeSpinner();
		createTimeUnitPopup();
		createLocationPopup();
	}

	/**
	 * Only a new form (empty snNumber) fetches the department list; a form with a number gets its
	 * data from fetchApplyDetail, which loadFormDefaults starts.
	 */
	private void loadInitialData() {
		if (TextUtils.isEmpty(this.snNumber)) {
			fetchDepts();
		}
	}

	/**
	 * Finds every view, opens the four preference files and attaches click listeners. It finishes
	 * by loading the saved destination history into the autocomplete field.
	 */
	private void bindViews() {
		calendar = Calendar.getInstance();
		// Network state is read here for the first fetches. The submit check and the location list
		// read the current state again.
		this.networkOk = NetworkUtils.isNetworkAvailable(this);
		this.selectDateLayout = (LinearLayout) this.findViewById(R.id.selectdate);
		this.locationIcon = (LinearLayout) this.findViewById(R.id.dingweilocationicon);
		this.timeUnitLayout = (LinearLayout) this.findViewById(R.id.usetimedanwei);
		this.dateShow = (TextView) this.findViewById(R.id.dateshow);
		this.unitText = (TextView) this.findViewById(R.id.danwei);
		this.locationProgress = (ProgressBar) this.findViewById(R.id.progreeelocation);
		this.upLocationEdit = (EditText) this.findViewById(R.id.up_location);
		this.selectCarTypeLayout = (RelativeLayout) this.findViewById(R.id.selectcartype);
		this.selectDriverLayout = (RelativeLayout) this.findViewById(R.id.selectdriver);
		this.downLocationView = (AutoCompleteTextView) this.findViewById(R.id.down_location);
		this.reasonEdit = (EditText) this.findViewById(R.id.ed_reason);
		this.dayEdit = (EditText) this.findViewById(R.id.txt_day);
		this.commonButton = (Button) this.findViewById(R.id.btn_common);
		this.carTypeGrid = (NoScrollGridView) this.findViewById(R.id.carTypegridView);
		this.driverGrid = (NoScrollGridView) this.findViewById(R.id.drivergridView);
		this.submitButton = (Button) this.findViewById(R.id.submit);
		this.peopleEdit = (EditText) this.findViewById(R.id.et_uusercarnum);
		this.phoneEdit = (EditText) this.findViewById(R.id.txt_phone);
		this.taskTypeSpinner = (Spinner) this.findViewById(R.id.spin_leibie);
		this.scopeSpinner = (Spinner) this.findViewById(R.id.spin_fanwei);
		this.remarkEdit = (EditText) this.findViewById(R.id.ed_beizu);
		this.backButton = (ImageView) this.findViewById(R.id.btn_title_back);
		this.titleView = (TextView) this.findViewById(R.id.vboxcartitle);
		this.deptSpinner = (Spinner) this.findViewById(R.id.spin_dept);
		this.nameSpinner = (Spinner) this.findViewById(R.id.spin_name);
		this.deptProgress = (ProgressBar) this.findViewById(R.id.progressdept);
		this.nameProgress = (ProgressBar) this.findViewById(R.id.progressname);
		this.rempswPrefs = this.getSharedPreferences("rempsw.xml", MODE_PRIVATE);
		this.searchHistoryPrefs = this.getSharedPreferences("search_history.xml", MODE_PRIVATE);
		this.applyCarPrefs = this.getSharedPreferences("applycar_infor.xml", MODE_PRIVATE);
		this.positionPrefs = this.getSharedPreferences("currentposition", MODE_PRIVATE);
		selectDateLayout.setOnClickListener(this);
		locationIcon.setOnClickListener(this);
		selectCarTypeLayout.setOnClickListener(this);
		selectDriverLayout.setOnClickListener(this);
		timeUnitLayout.setOnClickListener(this);
		commonButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		reasonContainer = (LinearLayout) this.findViewById(R.id.ll_user_car_reason);
		addReasonButtons();
		String history = searchHistoryPrefs.getString("history", "");
		setHistoryAdapter(history);
	}

	/**
	 * Adds one button per reason string. Each text view's tag is its index as a string, so the
	 * third reason is tagged "2".
	 */
	private void addReasonButtons() {
		for (int i = 0; i < reasonArray.length; i++) {
			View bt = View.inflate(ApplyCarToWuhuBaoliuActivity.this, R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) bt.findViewById(R.id.tv);
			tv.setText(reasonArray[i]);
			tv.setTag(i + "");
			tv.setOnClickListener(new ReasonClickListener6(this));
			reasonContainer.addView(bt);
		}
	}

	/**
	 * History is stored as comma-terminated entries, so "a,b," splits into ["a","b"] because Java
	 * drops trailing empty strings. An empty history yields one empty string as the only
	 * suggestion.
	 */
	private void setHistoryAdapter(String history) {
		String[] items = history.split(",");
		suggestAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items);
		// Only the last ten entries are offered. Entries are appended in order, so these are the
		// newest ten. For example, 15 saved entries show entries 6 to 15.
		if (items.length > 10) {
			String[] s = new String[10];
			System.arraycopy(items, items.length - 10, s, 0, 10);
			suggestAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, s);
		}
		this.downLocationView.setAdapter(suggestAdapter);
	}

	/**
	 * Preselects the last task type and copies it into taskLevel, so the form starts on that entry
	 * rather than on the first.
	 */
	private void setupTaskTypeSpinner() {
		taskTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, taskTypes);
		taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);
		taskTypeSpinner.setSelection(taskTypes.length - 1, true);
		if (taskTypes.length != 0) {
			taskLevel = taskTypes[taskTypes.length - 1];
		}
		taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener5(this));
	}

	/**
	 * Defaults to index 0, setting scopeStr and scopeInt together so the two stay paired until the
	 * selection listener changes them.
	 */
	private void setupScopeSpinner() {
		scopeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, scopeNames);
		scopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scopeSpinner.setAdapter(scopeAdapter);
		scopeSpinner.setSelection(0, true);
		if (scopeNames.length != 0) {
			scopeStr = scopeNames[0];
			scopeInt = scopeValues[0];
		}
		scopeSpinner.setOnItemSelectedListener(new ScopeSelectListener(this));
	}
	
	/**
	 * Uses the network state read in bindViews rather than checking it again.
	 */
	final void fetchDepts() {
		if (this.networkOk) {
			new FetchDeptsTask(this).execute(new String[] { AppConstants.DEPT_LIST_URL });
		} else {
			// Offline, nothing is fetched and nothing retries later.
			Toast.makeText(
					this,
					this.getResources().getString(R.string.netexception), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Passes the department code first and the URL second; FetchNamesTask loads the users of that
	 * department.
	 */
	private void fetchNames(String deptCode) {
		if (networkOk) {
			new FetchNamesTask(this).execute(new String[] { deptCode, AppConstants.USER_LIST_URL });
		} else {
			Toast.makeText(
					this,
					this.getResources().getString(R.string.netexception), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 保存搜索记录
	 */
	final void saveSearchHistory() {
		String history = downLocationView.getText().toString().trim();
		SharedPreferences searchHistoryPrefs = ApplyCarToWuhuBaoliuActivity.this.getSharedPreferences("search_history.xml", MODE_PRIVATE);
		String longhistory = searchHistoryPrefs.getString("history", "");
		StringBuilder sb = new StringBuilder(longhistory);
		if (!TextUtils.isEmpty(history)) {
			sb.append(history + ",");
			if (("," + longhistory).contains("," + history + ",")) {
				return;
			}
			SharedPreferences.Editor editor = searchHistoryPrefs.edit();
			editor.putString("history", sb.toString());
			editor.commit();
		}
	}

	private void loadFormDefaults() {
		// The saved phone is shown only as a hint, so phoneEdit's text, which submit reads, starts
		// empty.
		phone = rempswPrefs.getString("phone", "");
		realName = rempswPrefs.getString("realname", "");
		phoneEdit.setHint(this.getResources()
				.getString(R.string.chengcherenphone)
				+ "(" + phone + ")");
		taskTypes = this.getResources().getStringArray(
				R.array.tasktype_list_apply);
		scopeNames = this.getResources().getStringArray(R.array.usecar_list);
		scopeValues = this.getResources().getStringArray(
				R.array.usecar_list_int);
		launchIntent = getIntent();
		intentExtras = launchIntent.getExtras();
		// Without extras, snNumber stays null, so loadInitialData fetches the department list, and
		// serverModel keeps no value.
		if (intentExtras != null) {
			snNumber = intentExtras.getString("sn");
			organId = intentExtras.getString("organid");
			userId = intentExtras.getString("userid");
			userIdCopy = userId;

			serverModel = intentExtras.getString("servermodel");
			titleName = intentExtras.getString("titlename");
			System.out.println("userid: " + userId);
			System.out.println("servermodel: " + serverModel);

			Log.v("---ly---", snNumber + "");
			titleView.setText(titleName);
			if (!TextUtils.isEmpty(snNumber)) {
				fetchApplyDetail(snNumber);
			}
			// An empty "servermodel" extra falls back to the value remembered in rempsw.xml.
			if (TextUtils.isEmpty(serverModel)) {
				serverModel = rempswPrefs.getString("servermodel", "");
			}
			System.out.println("servermodel2: " + serverModel);

			historyStr = "";
		}
	}

	@SuppressLint("InflateParams")
	private void createTimeUnitPopup() {
		timeUnitView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_usetime_danwei, null);
		timeUnitPopup = new PopupWindow(timeUnitView, LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, false);
		timeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
		timeUnitPopup.setOutsideTouchable(true);
		timeUnitPopup.setFocusable(true);
		hourUnitLayout = (LinearLayout) timeUnitView.findViewById(R.id.xiaoshi);
		dayUnitLayout = (LinearLayout) timeUnitView.findViewById(R.id.day);
		halfDayUnitLayout = (LinearLayout) timeUnitView.findViewById(R.id.banday);
		hourUnitLayout.setOnClickListener(new HourUnitClickListener2(this));
		dayUnitLayout.setOnClickListener(new DayUnitClickListener2(this));
		halfDayUnitLayout.setOnClickListener(new HalfDayUnitClickListener(this));
	}

	@SuppressLint("InflateParams")
	private void createLocationPopup() {
		locationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		locationPopup = new PopupWindow(locationView, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		locationPopup.setBackgroundDrawable(dw);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);
		locationPopup.setAnimationStyle(R.style.AnimBottom);
		popupLayout = (RelativeLayout) locationView.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) locationView.findViewById(R.id.loadingpar);
		locationListView = (ListView) locationView.findViewById(R.id.uplocationlistView);
		popupLayout.setOnClickListener(this);
		// A view keeps one click listener, so PopLayoutClickListener replaces the activity
		// listener set on the line before for taps on pop_layout.
		popupLayout.setOnClickListener(new PopLayoutClickListener(this));
		locationListView.setOnItemClickListener(new LocationItemClickListener4(this));
	}

	private void fetchApplyDetail(String sn) {
		// 按申请编号加载申请明细
		if (networkOk) {
			// Argument order is the application number, then the detail URL.
			new FetchApplyDetailTask(this).execute(new String[] { sn,
					AppConstants.APPLY_DETAIL_URL });
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	// 百度定位服务主方法
	private void startLocation() {
		// Asks for bd09ll coordinates with GPS preferred and a 5000 ms scan span, so fixes keep
		// arriving every five seconds until stopLocation. requestLocation asks for a fix right
		// after start.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationReceiver);
		locationClient.start();
		locationClient.requestLocation();
	}

	private void stopLocation() {
		// 若已开始定位,停止定位
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationReceiver);
			locationReceiver = null;
			locationClient.stop();
			locationClient = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		// floatMenuView is null when onPause already removed it or when adding it failed, so the
		// view is never removed twice.
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
	}
	

	// 返回已选车型数组
	private List parseCarModels(String carTypes) {
		List carModels = new ArrayList();
		if (!TextUtils.isEmpty(carTypes)) {
			String[] tmpArray = carTypes.split(",");
			for (int i = 0; i < tmpArray.length; i++) {
				String tmpItemStr = tmpArray[i];
				// The pipe is escaped because split takes a regular expression, where a bare "|"
				// means alternation.
				String[] tmpItemArray = tmpItemStr.split("\\|");
				if (tmpItemArray != null && tmpItemArray.length == 5) {
					CarTypeModel c = new CarTypeModel();
					c.setCarTypeId(tmpItemArray[0]);
					c.setCarName(tmpItemArray[1]);
					c.setCarModel(tmpItemArray[2]);
					c.setUnitName(tmpItemArray[3]);
					c.setCarNum(Integer.valueOf(tmpItemArray[4]));
					c.setSelectedCount(1);
					c.setChecked(true);
					carModels.add(c);
				}
			}
		}
		return carModels;
	}

	/**
	 * Parses "id|name|phone" records separated by commas and skips any record without exactly
	 * three fields; empty or null input gives an empty list.
	 */
	private List parseDrivers(String driverStr) {
		List driverModels = new ArrayList();
		if (!TextUtils.isEmpty(driverStr)) {
			String[] tmpArray1 = driverStr.split(",");
			for (int i = 0; i < tmpArray1.length; i++) {
				String driverItem = tmpArray1[i];
				String[] tmpArray2 = driverItem.split("\\|");
				if (tmpArray2 != null && tmpArray2.length == 3) {
					DriverModel d = new DriverModel();
					d.setDriverId(tmpArray2[0]);
					d.setDriverName(tmpArray2[1]);
					d.setPhone(tmpArray2[2]);
					driverModels.add(d);
				}
			}
		}
		return driverModels;
	}

	/**
	 * Inverse of parseDrivers: two drivers give "7|A|111,9|B|222", with no comma after the last
	 * record, and an empty or null list gives "". Names or phones containing "|" or "," would no
	 * longer parse back into the same records.
	 */
	private String driversToString(List driverModels) {
		String driverStr = "";
		if (driverModels != null && driverModels.size() != 0) {
			for (int i = 0; i < driverModels.size(); i++) {
				if (i == driverModels.size() - 1) {
					driverStr += ((DriverModel) driverModels.get(i)).getDriverId() + "|";
					driverStr += ((DriverModel) driverModels.get(i)).getDriverName() + "|";
					driverStr += ((DriverModel) driverModels.get(i)).getPhone();
				} else {
					driverStr += ((DriverModel) driverModels.get(i)).getDriverId() + "|";
					driverStr += ((DriverModel) driverModels.get(i)).getDriverName() + "|";
					driverStr += ((DriverModel) driverModels.get(i)).getPhone() + ",";
				}
			}
		}
		return driverStr;
	}

	// 从已选司机字符串中取出司机ID
	final List parseDriverIds(String driverStr) {
		List selectedIds = new ArrayList();
		if (!TextUtils.isEmpty(driverStr)) {
			String[] tmpArray = driverStr.split(",");
			for (int i = 0; i < tmpArray.length; i++) {
				String tmpItemStr = tmpArray[i];
				String[] tmpItemArray = tmpItemStr.split("\\|");
				if (tmpItemArray != null) {
					selectedIds.add(tmpItemArray[0]);
				}
			}
		}
		return selectedIds;
	}

	// 将已选车型数组转化为字符串
	private String carModelsToString(List carModels) {
		String carTypeStr = "";
		if (carModels != null && carModels.size() != 0) {
			for (int i = 0; i < carModels.size(); i++) {
				if (i == carModels.size() - 1) {
					carTypeStr += ((CarTypeModel) carModels.get(i)).getCarTypeId() + "|";
					carTypeStr += ((CarTypeModel) carModels.get(i)).getCarName() + "|";
					carTypeStr += ((CarTypeModel) carModels.get(i)).getCarModel() + "|";
					carTypeStr += ((CarTypeModel) carModels.get(i)).getUnitName() + "|";
					carTypeStr += ((CarTypeModel) carModels.get(i)).getCarNum();
				} else {
					carTypeStr += ((CarTypeModel) carModels.get(i)).getCarTypeId() + "|";
					carTypeStr += ((CarTypeModel) carModels.get(i)).getCarName() + "|";
					carTypeStr += ((CarTypeModel) carModels.get(i)).getCarModel() + "|";
					carTypeStr += ((CarTypeModel) carModels.get(i)).getUnitName() + "|";
					carTypeStr += ((CarTypeModel) carModels.get(i)).getCarNum() + ",";
				}
			}
		}
		return carTypeStr;
	}

	/**
	 * Resets calendar to the current time on each opening. The date starts at today and the hour
	 * at the current hour, while the minute always starts at minuteStep. PickerConfirmListener
	 * receives both pickers to read the choice.
	 */
	private void showDateTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dateTimeLayout = View.inflate(this, R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(dateTimeLayout);
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(minuteStep);
		DateUtil.initMinutePicker(timePicker);

		builder.setPositiveButton(R.string.submit, new PickerConfirmListener(this,
				datePicker, timePicker)).setNegativeButton(R.string.cancel,
				new PickerCancelListener(this));

		builder.create().show();
	}

	private boolean isTimeValid(Date selectedTime) {
		// Formatting and re-parsing the current time drops the seconds. At 10:30:45 the comparison
		// uses 10:30, so 10:30 is accepted and 10:29 is refused with a toast. A parse failure
		// counts as valid.
		Date nowtime = Calendar.getInstance().getTime();
		String time = dateFormat.format(nowtime);
		Date aftertoday;
		try {
			aftertoday = dateFormat.parse(time);
			System.out.println("nowtime=" + time);
			System.out.println("seltime=" + selectedTime);
			if (aftertoday.after(selectedTime)) {
				Toast.makeText(this, R.string.alertmsg, Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
		}
		return true;
	}

	// 定位按钮点击
	private void locate() {
		// Coordinates come from the location listener; before the first fix, a "locating" toast is
		// shown instead. The task gets latitude first, then longitude.
		if (!TextUtils.isEmpty(myLatitude) && !TextUtils.isEmpty(myLongitude)) {
			System.out.println("myLatitude: " + myLatitude + " myLongitude: "
					+ myLongitude);
			new ReverseGeocodeTask(this)
					.execute(new String[] { myLatitude, myLongitude });
		} else {
			if (this != null) {
				Toast.makeText(this, R.string.locationnowing,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 开启选车activity
	final void openCarSelect() {
		// Request code 0 brings the result back to the car-type branch of onActivityResult under
		// the same two keys, "selectModels" and "carTypeModels".
		Intent intent = new Intent(this, MySelectCarSelfActivity.class);// requestcode0
		intent.putExtra("carSelect", 0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
		bundle.putString("userid", userId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	// 开启选择司机activity
	final void openDriverSelect() {
		// A car type must be chosen first. An empty id string shows the cartypenotnull toast, and
		// otherwise the driver screen starts with request code 1.
		carTypeStr = carIdsToString(selectedCarModels);
		if (!TextUtils.isEmpty(carTypeStr)) {
			// requestcode=1
			Intent intent = new Intent(this, MySelectDriverActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(ApplyCarToWuhuBaoliuActivity.this,
					R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
		}
	}

	// 返回选车、选司机结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs non-null data. Code 1 replaces the driver list and id list, code 0
		// replaces both car lists, and each rebuilds its grid and its saved record string.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			driverModels.clear();
			driverModels = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter driverAdapter = new DriverListAdapter(this, driverModels);
			driverInfoStr = driversToString(driverModels);
			System.out.println("driverstrsv=" + driverInfoStr);
			driverGrid.setAdapter(driverAdapter);
		} else {
			if (requestCode == 0 && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					selectedCarModels = (List) bundle.getSerializable("selectModels");
					carTypeModels = (List) bundle.getSerializable("carTypeModels");
					CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarModels, true);
					carTypeGrid.setAdapter(carTypeAdapter);
					carTypeInfoStr = carModelsToString(selectedCarModels);
				}
			}
		}
	}

	// 判断所选车型中是否有标记为"1"的车型，若有则司机必选
	private boolean hasTransferDriver(List carModels) {
		// Stops at the first match; a null or empty list returns false.
		if (carModels != null && carModels.size() != 0) {
			for (Iterator iterator = carModels.iterator(); iterator.hasNext();) {
				CarTypeModel model = (CarTypeModel) iterator.next();
				if ("1".equals(model.getZhuancheFlag())) {
					return true;
				}
			}
		}
		return false;
	}

	// 返回已选司机字符串
	private String driverIdsToString(List driverModels) {
		// Ids only, joined by "|": drivers 7 and 9 give "7|9", and one driver gives "7". This
		// differs from driversToString, where "|" separates fields and "," separates records.
		String ids = "";
		if (driverModels != null && driverModels.size() != 0) {
			for (int i = 0; i < driverModels.size(); i++) {
				if (i == driverModels.size() - 1) {
					ids += ((DriverModel) driverModels.get(i)).getDriverId();
				} else {
					ids += ((DriverModel) driverModels.get(i)).getDriverId() + "|";
				}
			}
		}
		return ids;
	}

	// 返回已选车型字符串
	private String carIdsToString(List carModels) {
		// Same layout as driverIdsToString but for car type ids; an empty result is how submit and
		// openDriverSelect detect that no car type is chosen.
		String ids = "";
		if (carModels != null && carModels.size() != 0) {
			for (int i = 0; i < carModels.size(); i++) {
				if (i == carModels.size() - 1) {
					ids += ((CarTypeModel) carModels.get(i)).getCarTypeId();
				} else {
					ids += ((CarTypeModel) carModels.get(i)).getCarTypeId() + "|";
				}
			}
		}
		return ids;
	}

	// 显示提交确认对话框
	private void showConfirmDialog(String day, String phoneNum, String peopleNum, String startTime,
			String upLocation, String downLocation, String reason, String realName, String remark) {
		String currentTab = positionPrefs.getString("mCurrentTab", "");
		View view = View.inflate(this, R.layout.car_easy_submit_dialog_to_province, null);
		Dialog dialog = DialogUtil.createDialog(this, view, "\u786e\u8ba4\u63d0\u4ea4\u7528\u8f66\u7533\u8bf7");
		TextView startDateText = (TextView) view.findViewById(R.id.startDatedialog);
		TextView peopleNumText = (TextView) view.findViewById(R.id.usernumperson);
		TextView phoneText = (TextView) view.findViewById(R.id.userpersonphone);
		TextView upLocationText = (TextView) view.findViewById(R.id.userpersonup);
		TextView downLocationText = (TextView) view.findViewById(R.id.userpersondown);
		TextView reasonText = (TextView) view.findViewById(R.id.userpersonreason);
		TextView carText = (TextView) view.findViewById(R.id.userpersoncar);
		TextView driverText = (TextView) view.findViewById(R.id.userpersondriiver);
		TextView daysText = (TextView) view.findViewById(R.id.usedays);
		TextView userText = (TextView) view.findViewById(R.id.userperson);
		TextView taskTypeText = (TextView) view.findViewById(R.id.taskleibie);
		TextView scopeText = (TextView) view.findViewById(R.id.scorpe);
		TextView remarkText = (TextView) view.findViewById(R.id.dialog_beizu);
		LinearLayout driverLayout = (LinearLayout) view.findViewById(R.id.showdriverdialog);
		Button cancelButton = (Button) view.findViewById(R.id.dialogCancel);
		Button confirmButton = (Button) view.findViewById(R.id.dialogSubmit);
		startDateText.setText(startTime);
		driverLayout.setVisibility(View.GONE);
		peopleNumText.setText(peopleNum);
		phoneText.setText(this.phone);
		upLocationText.setText(upLocation);
		downLocationText.setText(downLocation);
		reasonText.setText(reason);
		userText.setText(realName);
		daysText.setText(day);
		taskTypeText.setText(taskLevel);
		scopeText.setText(scopeStr);
		remarkText.setText(remark);
		String carNames;
		// Car models are joined with commas and no trailing comma; a null list shows an empty
		// line.
		if (selectedCarModels != null) {
			carNames = "";
			for (int i = 0; i < selectedCarModels.size(); i++) {
				if (i == selectedCarModels.size() - 1) {
					carNames += ((CarTypeModel) selectedCarModels.get(i)).getCarModel();
				} else {
					carNames += ((CarTypeModel) selectedCarModels.get(i)).getCarModel() + ",";
				}
			}
		} else {
			carNames = "";
		}
		carText.setText(carNames);
		String driverNames;
		if (driverModels != null) {
			driverNames = "";
			for (int i = 0; i < driverModels.size(); i++) {
				if (i == driverModels.size() - 1) {
					driverNames += ((DriverModel) driverModels.get(i)).getDriverName();
				} else {
					driverNames += ((DriverModel) driverModels.get(i)).getDriverName() + ",";
				}
			}
		} else {
			driverNames = "";
		}
		driverText.setText(driverNames);
		cancelButton.setOnClickListener(new DialogCancelListener6(this, dialog));
		confirmButton.setOnClickListener(new DialogSubmitListener6(this, startTime, dialog, day, peopleNum,
				upLocation, downLocation, reason, phoneNum, realName, remark, currentTab));
	}

	// 提交信息
	private void submit() {
		// Reads every input and then checks, stopping at the first failure: applicant name, start
		// time, days, pick-up place, reason, task type, car type, live network, and a driver when
		// a car type requires one. Passenger count, destination, remark and phone are not
		// required. dayStr joins the number and the unit text, so "2" with the unit label becomes
		// "2" followed by that label.
		phone = phoneEdit.getText().toString().trim();
		reasonStr = reasonEdit.getText().toString().trim();
		peopleNum = peopleEdit.getText().toString().trim();
		startTime = dateShow.getText().toString().trim();
		upLocationStr = upLocationEdit.getText().toString().trim();
		downLocationStr = downLocationView.getText().toString().trim();
		remarkStr = remarkEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		unitStr = unitText.getText().toString().trim();
		String day = dayEdit.getText().toString().trim();
		dayStr = day + unitStr;
		driverStr = driverIdsToString(driverModels);
		carTypeStr = carIdsToString(selectedCarModels);
		if (TextUtils.isEmpty(realName)
				|| getResources().getString(R.string.pleaseselect)
						.equals(realName)) {
			Toast.makeText(this, R.string.selectusercar, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (TextUtils.isEmpty(startTime)) {
				Toast.makeText(this, R.string.starttimenotnull,
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(day)) {
				Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(upLocationStr)) {
				Toast.makeText(this, R.string.inputshanglocation,
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(reasonStr)) {
				Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT)
						.show();
			} else if (getResources().getString(R.string.selectusertasklevel)
					.equals(taskLevel)) {
				Toast.makeText(this, R.string.selectusertasklevel,
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(carTypeStr)) {
				Toast.makeText(this, R.string.pleaseselectcartype,
						Toast.LENGTH_SHORT).show();
			} else {
				// Checks the network again at submit time instead of using the value read in
				// bindViews.
				if (NetworkUtils.isNetworkAvailable(ApplyCarToWuhuBaoliuActivity.this)) {
					boolean isFlag = hasTransferDriver(selectedCarModels);
					if (isFlag) {
						flagZc = "1";
					} else {
						flagZc = "0";
					}
					// A car type flagged "1" needs at least one driver; without such a flag
					// drivers are optional.
					if (isFlag && TextUtils.isEmpty(driverStr)) {
						Toast.makeText(this, R.string.selectzhuanchedriver,
								Toast.LENGTH_SHORT).show();
					} else {
						showConfirmDialog(dayStr, phone, peopleNum, startTime,
								upLocationStr, downLocationStr, reasonStr,
								realName, remarkStr);
					}
				} else {
					Toast.makeText(this, R.string.netexception,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Returns the index of the first DeptModel whose name equals selected. An empty name or no
	 * match gives 0, so the first item becomes the fallback selection. Every element of data must
	 * be a DeptModel.
	 */
	final int findIndexByName(List data,String selected) {
		if(!TextUtils.isEmpty(selected)){
			for(int i=0;i<data.size();i++){
				if(selected.equals(((DeptModel)data.get(i)).getDeptName())){
					return i;
				}
			}
		}
		return 0;
	}
	
	// 切换常用地点弹出菜单
	private void toggleLocationPopup() {
		// The popup is shown before the network check, so offline it opens with no new data and a
		// toast appears. Online, a cached list is reused and only an empty cache triggers a fetch.
		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			locationPopup.showAtLocation(
					findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					if (NetworkUtils.isNetworkAvailable(ApplyCarToWuhuBaoliuActivity.this)) {
						if (locationList == null || locationList.size() == 0) {
							new FetchLocationListTask(this).execute(new String[] { AppConstants.COMMON_LOCATION_URL });
						} else {
							LocationListAdapter locationAdapter = new LocationListAdapter(this, locationList);
							locationListView.setAdapter(locationAdapter);
						}
					} else {
						Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
					}
		}
	}

	// 显示悬浮窗口
	@SuppressLint("InflateParams")
	private void showFloatWindow() {
		// Adds a TYPE_PHONE overlay at the top right. FLAG_NOT_FOCUSABLE keeps key input with the
		// activity. If the system refuses the window, floatMenuView stays null, so onPause and
		// onDestroy skip removal.
		floatLayoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplication().getSystemService( getApplication().WINDOW_SERVICE);
		floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		floatLayoutParams.format = PixelFormat.RGBA_8888;
		floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		floatLayoutParams.gravity = Gravity.TOP
				| Gravity.RIGHT;
		floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatMenuView = (LinearLayout) LayoutInflater.from(this).
				inflate(R.layout.alert_window_menu, null);
		try {
			windowManager.addView(floatMenuView, floatLayoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatMenuView = null;
			return;
		}
		floatButton = (ImageButton) floatMenuView.findViewById(R.id.alert_window_imagebtn);
		floatMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		floatButton.setOnClickListener(new FloatButtonClickListener4(this));
		floatMenuView.setOnClickListener(new FloatViewClickListener(this));
	}

	// 暂存表单
	final void saveForm() {
		// Stores the form under the current userId and sets "flag", which restoreForm requires.
		// The start time is not saved, and the car and driver lists are saved as their record
		// strings.
		SharedPreferences.Editor applyCarEditor = applyCarPrefs.edit();
		applyCarEditor.putBoolean("flag", true);
		applyCarEditor.putString("userid", userId);
		applyCarEditor.putString("userphone", phoneEdit.getText().toString());
		applyCarEditor.putString("renshu", peopleEdit.getText().toString());
		applyCarEditor.putString("day", dayEdit.getText().toString());
		applyCarEditor.putString("upplace", upLocationEdit.getText().toString());
		applyCarEditor.putString("downplace", downLocationView.getText().toString());
		applyCarEditor.putString("reason", reasonEdit.getText().toString());
		applyCarEditor.putString("flag_zc", flagZc);
		applyCarEditor.putString("driverstrsv", driverInfoStr);
		applyCarEditor.putString("cartypestrsv", carTypeInfoStr);
		applyCarEditor.putString("servermodel", serverModel);
		applyCarEditor.commit();
	}

	// 加载暂存表单
	final void restoreForm() {
		// Restores only when a form was saved and the saved userId matches; otherwise the
		// applyfirst toast is shown. The start time becomes the current time, not a saved value.
		String addplanUserId = applyCarPrefs.getString("userid", "");
		if (applyCarPrefs.getBoolean("flag", false)
				&& addplanUserId.equals(userId)) {
			String phoneSave = applyCarPrefs.getString("userphone", "");
			String peopleSave = applyCarPrefs.getString("renshu", "");
			String daySave = applyCarPrefs.getString("day", "");
			String upLocation = applyCarPrefs.getString("upplace", "");
			String downLocation = applyCarPrefs.getString("downplace", "");
			String reasonSave = applyCarPrefs.getString("reason", "");
			String serverModelSave = applyCarPrefs.getString("servermodel", "");
			driverInfoStr = applyCarPrefs.getString("driverstrsv", "");
			carTypeInfoStr = applyCarPrefs.getString("cartypestrsv", "");
			flagZc = applyCarPrefs.getString("flag_zc", "");
			String time = DateUtil.formatDate(new Date());
			dateShow.setText(time);
			phoneEdit.setText(phoneSave);
			peopleEdit.setText(peopleSave);
			dayEdit.setText(daySave);
			upLocationEdit.setText(upLocation);
			downLocationView.setText(downLocation);
			reasonEdit.setText(reasonSave);
			// Drivers are always restored, and their ids too, so the driver screen reopens with
			// them marked.
			driverModels = parseDrivers(driverInfoStr);
			System.out.println("driverinfor=" + driverInfoStr);
			selectedDriverIds = parseDriverIds(driverInfoStr);
			DriverListAdapter driverAdapter = new DriverListAdapter(this, driverModels);
			driverGrid.setAdapter(driverAdapter);
			driverGrid.setOnItemClickListener(new DriverItemClickListener6(this));
			// Car types are restored only when the saved server model matches the current one, so
			// a different server model starts with no restored car types.
			if (serverModelSave.equals(serverModel)) {
				selectedCarModels = parseCarModels(carTypeInfoStr);
				// Only the first model gets the saved flag. That is enough for hasTransferDriver,
				// which returns true when any model has "1".
				if (selectedCarModels != null && selectedCarModels.size() != 0) {
					((CarTypeModel) selectedCarModels.get(0)).setZhuancheFlag(flagZc);
				}
				CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this,selectedCarModels, true);
				carTypeGrid.setAdapter(carTypeAdapter);
				carTypeGrid.setOnItemClickListener(new CarItemClickListener3(this));
			}
		} else {
			Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the window on each pause pairs with showFloatWindow in onResume, so only one
		// floating view is attached at a time.
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
		// 页面统计
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Adds a fresh floating window each time the activity returns to the foreground.
		showFloatWindow();
		StatService.onResume(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here do nothing. The unit row toggles its popup, opening it as a
		// drop-down anchored to the tapped row.
		switch (v.getId()) {
		case R.id.btn_title_back:
			this.finish();
			break;
		case R.id.selectdate:
			showDateTimePicker();
			break;
		case R.id.usetimedanwei:
			if (timeUnitPopup.isShowing()) {
				timeUnitPopup.dismiss();
			} else {
				timeUnitPopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			locate();
			break;
		case R.id.btn_common:
			toggleLocationPopup();
			break;
		case R.id.selectcartype:
			openCarSelect();
			break;
		case R.id.selectdriver:
			openDriverSelect();
			break;
		case R.id.submit:
			this.submit();
			break;
		}
	}
}
