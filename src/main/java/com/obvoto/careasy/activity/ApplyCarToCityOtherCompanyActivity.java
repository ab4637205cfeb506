/*
 * Collects a vehicle request and asks the user to confirm it. The form takes start time, duration
 * and unit, pickup and destination, reason, passenger count, task level, range and carpool choice,
 * plus the car types and drivers picked in two selector activities. onCreate reads the intent
 * extras, using saved login values where they are missing, fills the spinners from resource
 * arrays, starts periodic positioning and launches loading tasks. Selector results arrive in
 * onActivityResult under request code 0 for car types and 1 for drivers, and are kept in fields
 * that submitApply joins into pipe- and comma-separated strings before it shows a confirmation
 * dialog whose submit button carries every value. saveForm and restoreSavedForm store and reload
 * the form in a preferences file using the same string layouts the parse methods read, and a
 * floating overlay is added on each resume and removed on pause.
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
import android.view.ViewGroup;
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
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DeptModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.ActivityStack;
import com.obvoto.careasy.util.DateTimeUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.util.NetUtils;
import com.obvoto.careasy.view.NoScrollGridView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ApplyCarToCityOtherCompanyActivity extends Activity implements View.OnClickListener {

	/**
	 * Dropdown adapter for the destination field's search history; setSearch_history replaces it
	 * each time it runs.
	 */
	private ArrayAdapter adapter;
	private RelativeLayout selectcartypelayout;
	private RelativeLayout selectdriver;
	NoScrollGridView carTypegridView;
	NoScrollGridView drivergridView;
	/**
	 * Driver ids returned by the driver selector or rebuilt by restoreSavedForm; passed back to
	 * the selector as "selectIds" so earlier picks can be shown. Stays null until one of those
	 * runs.
	 */
	List selectedDriverIds;
	ProgressBar viewrefresh;
	/** 任务类型 */
	Spinner spin_leibie;
	Spinner spin_fanwei;
	Spinner spin_apply_cartype;
	private Spinner carpingSpinner;
	String[] taskTypeNames;
	String[] useCarNames;
	String[] useCarIds;
	String[] carTypeNames;
	String[] carTypeIds;
	String[] carpingNames;
	String[] carpingIds;
	private View contentView;
	/**
	 * The duration-unit popup built in initCommonLocationPopup and toggled by the usetimedanwei
	 * row.
	 */
	PopupWindow popu;
	/**
	 * The bottom popup listing common pickup points, built in setupLocationPopup.
	 */
	PopupWindow commonLocationPopup;
	private LinearLayout selectdate;
	private SharedPreferences currentface;
	private Calendar calendar;
	String selectDateStr;
	private boolean networkAvailable;
	private Intent startIntent;
	private Bundle extras;
	String organid;
	String organName;
	String sNo;
	String userId;
	String currentlatitude;
	String currentlongitude;
	double baselatitude = 0.0;
	double baselongitude = 0.0;
	String centerlatitude;
	String centerlongitude;
	LocationClient mLocClient = null;
	private LinearLayout ll_user_car_reason;
	private String[] user_car_reasons;
	TextView tv_zhaungche;
	String zhuancheFlag;
	private Button submitButton_common;
	/**
	 * All car type models last returned by the car type selector; sent back to it on the next
	 * open.
	 */
	private List carTypeModels;
	/**
	 * Car types currently chosen; joined by joinCarTypeIds for the checks and by joinCarTypeInfo
	 * for saving.
	 */
	List selectedCarModels;
	/**
	 * Chooses the car string layout: "1" means seven pipe-separated fields per entry, any other
	 * value five. It comes from the car type selector's result or from saved preferences and is
	 * read by parseCarTypeList and joinCarTypeInfo, so it must be set before either runs.
	 */
	private String flagType = "1";
	private String lawType;
	String epmTypeName;
	private String person_number;
	private String selectStart;
	private String upLocation;
	private String downLocation;
	private String reason;
	String carTypeInfo;
	String driverInfo;
	String contact_phone;
	private String useDuration;
	String userName;
	String useCarName;
	String useCarId;
	String carTypeName;
	String carTypeId;
	private String areaId;
	String centerOrganId;
	private String serverModel;
	String areaName;
	String selectedCarpingName;
	String selectedCarpingId;
	private Button submitButton;
	SharedPreferences remPswPrefs;
	private SharedPreferences search_history;
	LinearLayout useTimeUnitLayout;
	private SharedPreferences applycaroutPrefs;
	/**
	 * Rebuilt on every showFloatMenu call.
	 */
	private WindowManager.LayoutParams wmParams = null;
	private LinearLayout floatMenuView;
	private View commonLocationView;
	private WindowManager windowManager;
	String phonestr;
	String userbeizhucar;
	String alertperson;
	String carpoolId;
	String carpoolName;
	Spinner deptspinner;
	Spinner namespinner;
	ProgressBar progressbdept;
	ProgressBar progressbname;
	List list_top1 = new ArrayList();
	List list_top2 = new ArrayList();
	DeptListAdapter adapter1;
	DeptListAdapter adapter2;
	String apply_name;
	DeptModel dm_dept;
	DeptModel dm_name;
	RelativeLayout pop_layout;
	LinearLayout loadingpar;
	ListView uplocationlistView;// 常用地点列表
	/**
	 * Cache of common pickup points; while it is empty, opening the common-location popup starts a
	 * new CommonLocationTask.
	 */
	List list_common_point = new ArrayList();
	private ImageButton floatImgButton;
	/**
	 * Receives fixes from mLocClient; stopLocation unregisters it and then sets it to null.
	 */
	private BDLocationListener locationListener = new LocationReceiver2(this);
	private LinearLayout usetimedanwei;
	private LinearLayout xiaoshi;
	private LinearLayout day;
	private LinearLayout layoutcartype;
	private LinearLayout banday;
	private View viewline;
	TextView dateshow;// 显示选择的日期
	TextView titleTextView;
	TextView unitTextView;
	ProgressBar progressb;
	private ImageView backImageView;
	/**
	 * Driver details in the joinDriverDetails layout, set by onActivityResult or restoreSavedForm
	 * and stored by saveForm.
	 */
	String driverStr;
	/**
	 * Car type details in the joinCarTypeInfo layout; only parse it with the flagType it was
	 * joined under.
	 */
	String carTypeStr;
	private String zhuangcheStr;
	private String unitValue;
	private String beizhu;
	EditText up_location;
	EditText ed_reason;
	EditText et_uusercarnum;
	EditText txt_phone;
	EditText txt_day;
	EditText username;
	EditText et_description;
	AutoCompleteTextView down_location;
	/**
	 * Drivers chosen in the driver selector; each result replaces the list rather than adding to
	 * it.
	 */
	List selectedDrivers = new ArrayList();
	ArrayAdapter type_apply_mission_adapter = null;
	/** 下拉菜单 */
	ArrayAdapter useCarAdapter = null;
	private ArrayAdapter carTypeAdapter = null;
	private ArrayAdapter carpingAdapter = null;
	// 时分择时器参数
	int defaultMinuteIndex = Constant.MINUTES.length / 2;
	/**
	 * Minute precision format; isTimeValid passes the current time through it to drop seconds
	 * before comparing.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Call order matters. InitSetting reads the extras and the lawType that initWidget (for the
	 * title) and loadUserHints (for the car type arrays) depend on. loadUserHints fills the name
	 * arrays that every spinner setup reads, so the spinners must be set up after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_apply_city_chuzhou);

		ActivityStack.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);

		carTypeModels = new ArrayList();
		selectedCarModels = new ArrayList();

		InitSetting();
		initWidget();
		loadUserHints();

		startLocation();

		// With an "sn" extra, InitSetting has already started the organ load, and neither car type
		// data nor the carpool spinner is set up here.
		if (TextUtils.isEmpty(sNo)) {
			fetchCarTypeData();
			setupCarpoolSpinner();
		}

		initTaskTypeSpinner();
		initUseCarSpinner();

		initCommonLocationPopup();
		setupLocationPopup();

		// Uses centerOrganId, which InitSetting took from the extras or from the saved login
		// values.
		fetchCenterInfor();
		setupCarTypeSpinner();

	}

	/**
	 * Keys read are "organid", "organname", "sn", "userid", "areaid", "centerOrganid",
	 * "servermodel" and "law". The fallbacks to rempsw.xml run only when the intent has extras;
	 * with none, these fields stay null.
	 */
	private void InitSetting() {
		// Network state is sampled here for the first loads. The submit and the location list
		// sample it again, so a later change in connectivity is noticed.
		networkAvailable = NetUtils.isNetworkAvailable(this);
		remPswPrefs = getSharedPreferences("rempsw.xml", MODE_PRIVATE);
		startIntent = getIntent();
		if (startIntent != null) {
			extras = startIntent.getExtras();
			if (extras != null) {
				organid = extras.getString("organid");
				organName = extras.getString("organname");
				sNo = extras.getString("sn");
				userId = extras.getString("userid");
				Log.v("---ly---", String.valueOf(sNo));
				areaId = extras.getString("areaid");
				centerOrganId = extras.getString("centerOrganid");
				serverModel = extras.getString("servermodel");
				lawType = extras.getString("law");
				// 未传入时取登录时保存的值
				if (TextUtils.isEmpty(areaId)) {
					areaId = remPswPrefs.getString("areaid", "");
				}
				if (TextUtils.isEmpty(centerOrganId)) {
					centerOrganId = remPswPrefs.getString("centerOrganid", "");
				}
				if (TextUtils.isEmpty(serverModel)) {
					serverModel = remPswPrefs.getString("servermodel", "");
				}
				// When neither the extras nor the preferences hold it, lawType becomes "1", which
				// makes loadUserHints pick the list1 car type arrays.
				if (TextUtils.isEmpty(lawType)) {
					lawType = remPswPrefs.getString("law", "1");
				}
				// Only a request opened with an "sn" value starts the organ load, and it uses the
				// network state sampled above.
				if (!TextUtils.isEmpty(sNo)) {
					fetchByOrganId(sNo);
				}
			}
		}
	}

	/**
	 * Must run after setContentView, since every view is looked up in that layout. The title also
	 * needs organName from InitSetting.
	 */
	private void initWidget() {
		calendar = Calendar.getInstance();// 获取当前时间来选择时间
		selectdate = (LinearLayout) findViewById(R.id.selectdate);// 选择日期
		useTimeUnitLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
		usetimedanwei = (LinearLayout) findViewById(R.id.usetimedanwei);// 选择用车时长单位
		unitTextView = (TextView) findViewById(R.id.danwei);
		dateshow = (TextView) findViewById(R.id.dateshow);// 显示日期
		progressb = (ProgressBar) findViewById(R.id.progreeelocation);// 定位进度
		up_location = (EditText) findViewById(R.id.up_location);
		selectcartypelayout = (RelativeLayout) findViewById(R.id.selectcartype);
		selectdriver = (RelativeLayout) findViewById(R.id.selectdriver);
		down_location = (AutoCompleteTextView) findViewById(R.id.down_location);
		ed_reason = (EditText) findViewById(R.id.ed_reason);// 用车事由
		txt_day = (EditText) findViewById(R.id.txt_day);// 预计用车时间
		viewrefresh = (ProgressBar) findViewById(R.id.viewrefresh);
		carTypegridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
		drivergridView = (NoScrollGridView) findViewById(R.id.drivergridView);
		username = (EditText) findViewById(R.id.txt_username);
		submitButton = (Button) findViewById(R.id.submit);
		et_uusercarnum = (EditText) findViewById(R.id.et_uusercarnum);// 用车人数
		submitButton_common = (Button) findViewById(R.id.btn_common);// 常用地点
		titleTextView = (TextView) findViewById(R.id.vboxcartitle);
		titleTextView.setText(getResources().getString(R.string.applycar) + "(" + organName + ")");
		backImageView = (ImageView) findViewById(R.id.btn_title_back);
		txt_phone = (EditText) findViewById(R.id.txt_phone);
		spin_leibie = (Spinner) findViewById(R.id.spin_leibie);// 任务级别
		spin_fanwei = (Spinner) findViewById(R.id.spin_fanwei);// 用车范围
		deptspinner = (Spinner) findViewById(R.id.spin_dept);
		namespinner = (Spinner) findViewById(R.id.spin_name);

		carpingSpinner = (Spinner) findViewById(R.id.spin_pinche);// 拼车
		progressbdept = (ProgressBar) findViewById(R.id.progressdept);
		progressbname = (ProgressBar) findViewById(R.id.progressname);

		et_description = (EditText) findViewById(R.id.ed_beizu);// 备注

		layoutcartype = (LinearLayout) findViewById(R.id.layoutcartype);
		viewline = findViewById(R.id.viewline);

		spin_apply_cartype = (Spinner) findViewById(R.id.spin_apply_cartype);

		// Three preference files are used: the search history for the destination dropdown, the
		// saved form for saveForm and restoreSavedForm, and "currentposition", whose "mCurrentTab"
		// value showConfirmDialog passes on.
		search_history = getSharedPreferences("search_history.xml", MODE_PRIVATE);
		applycaroutPrefs = getSharedPreferences("applycarout_infor.xml", MODE_PRIVATE);
		currentface = getSharedPreferences("currentposition", MODE_PRIVATE);

		selectdate.setOnClickListener(this);
		useTimeUnitLayout.setOnClickListener(this);
		selectcartypelayout.setOnClickListener(this);
		selectdriver.setOnClickListener(this);
		usetimedanwei.setOnClickListener(this);
		submitButton_common.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backImageView.setOnClickListener(this);

		// setUserCarImageView adds one reason button per entry of this array.
		user_car_reasons = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
		ll_user_car_reason = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		setUserCarImageView();
		setSearch_history(search_history.getString("history", ""));

		// Start empty; setupCarTypeSpinner later sets them to the first entry when the array has
		// any.
		carTypeName = "";
		carTypeId = "";

		layoutcartype.setVisibility(View.GONE);
		viewline.setVisibility(View.GONE);
	}

	private void setSearch_history(String history) {
		// saveSearch_history appends, so entries are stored oldest first. When more than 10 exist,
		// the last 10, the newest, are shown. split drops the empty piece after the final comma.
		String[] histories = history.split(",");

		// Built on the whole array first, and kept when there are 10 entries or fewer. An empty
		// history still splits into one empty entry.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, histories);
		// 最多显示10条历史记录
		if (histories.length > 10) {
			String[] newHistories = new String[10];
			// Copies the newest 10: with 13 entries, indices 3 through 12 go to positions 0
			// through 9.
			System.arraycopy(histories, histories.length - 10, newHistories, 0, 10);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, newHistories);
		}
		down_location.setAdapter(adapter);
	}

	final void saveSearch_history() {
		// History is one string in which every entry is followed by a comma, e.g. "A,B,". A
		// destination is written only when it is not already a whole entry; an empty
		// destination writes nothing.
		String destination = down_location.getText().toString().trim();

		SharedPreferences preferences = getSharedPreferences("search_history.xml", MODE_PRIVATE);
		String strHistory = preferences.getString("history", "");
		StringBuilder builder = new StringBuilder(strHistory);
		// The builder gets the new entry before the duplicate test, but it is only written when
		// that test passes.
		if (!TextUtils.isEmpty(destination)) {
			builder.append(destination + ",");
			// Adding a leading comma makes every stored entry look like ",X,", so only whole
			// entries match. With "A,AB," stored, "A" is found and skipped, while "B" is written
			// and gives "A,AB,B,".
			if (!("," + strHistory).contains("," + destination + ",")) {
				// 实例化SharedPreferences.Editor对象
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("history", builder.toString());
				// commit writes synchronously, so the entry is in the file before the method
				// returns.
				editor.commit();// 提交
			}
		}
	}

	/**
	 * Needs carpingNames and carpingIds from loadUserHints. Both arrays are read at the same
	 * index, so they must be parallel.
	 */
	final void setupCarpoolSpinner() {
		carpingAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, carpingNames);
		carpingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carpingSpinner.setAdapter(carpingAdapter);
		if (!TextUtils.isEmpty(carpoolId)) {
			// indexOfString returns 0 when carpoolId is not in carpingIds, so an unknown id falls
			// back to the first entry.
			int a_car = indexOfString(carpingIds, carpoolId);
			carpingSpinner.setSelection(a_car, true);
			// The length guard keeps an empty array from failing at index 0; the carpool fields
			// then stay unset.
			if (carpingNames.length != 0) {
				selectedCarpingId = carpingIds[a_car];
				selectedCarpingName = carpingNames[a_car];
			}
		} else {
			carpingSpinner.setSelection(0, true);
			if (carpingNames.length != 0) {
				selectedCarpingId = carpingIds[0];
				selectedCarpingName = carpingNames[0];
			}
		}
		carpingSpinner.setOnItemSelectedListener(new CarpingSelectListener(this));
	}

	/**
	 * Uses the network state sampled in InitSetting instead of checking again; the URL is the
	 * task's only argument.
	 */
	final void fetchCarTypeData() {
		if (networkAvailable) {
			new CarTypeLoadTask2(this).execute(new String[] { Constant.CAR_TYPE_URL });
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The organ id is the first task argument and the URL the second.
	 */
	private void fetchDriverData(String organId) {
		if (networkAvailable) {
			new DriverLoadTask2(this).execute(new String[] { organId, Constant.DRIVER_URL });
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the car type names that loadUserHints chose by lawType, selects the first, and copies
	 * its name and id into carTypeName and carTypeId. The id is later sent to the car type
	 * selector as "carsignid".
	 */
	private void setupCarTypeSpinner() {
		carTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, carTypeNames);
		carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_apply_cartype.setAdapter(carTypeAdapter);
		spin_apply_cartype.setSelection(0, true);
		if (carTypeNames.length != 0) {
			carTypeName = carTypeNames[0];
			carTypeId = carTypeIds[0];
		}
		spin_apply_cartype.setOnItemSelectedListener(new CarTypeSelectListener(this));
	}

	// 初始化选择时间单位列表
	@SuppressLint("InflateParams")
	private void initCommonLocationPopup() {
		// Builds the duration-unit popup that onClick toggles for the usetimedanwei row, with one
		// listener for each unit row (xiaoshi, day, banday). submitApply reads the unit from
		// unitTextView.
		contentView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_usetime_danwei, null);
		popu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that touches outside can dismiss the popup, which
		// setOutsideTouchable alone does not do on older platform versions.
		popu.setBackgroundDrawable(new BitmapDrawable());
		popu.setOutsideTouchable(true);
		popu.setFocusable(true);
		xiaoshi = (LinearLayout) contentView.findViewById(R.id.xiaoshi);
		day = (LinearLayout) contentView.findViewById(R.id.day);
		banday = (LinearLayout) contentView.findViewById(R.id.banday);
		xiaoshi.setOnClickListener(new HourUnitClickListener(this));
		day.setOnClickListener(new DayUnitClickListener(this));
		banday.setOnClickListener(new BandayUnitClickListener(this));
	}

	/**
	 * Builds the full-width common-location popup that toggleCommonLocationPopup shows at the
	 * bottom of the screen and fills with the location list.
	 */
	@SuppressLint("InflateParams")
	private void setupLocationPopup() {
		commonLocationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		commonLocationPopup = new PopupWindow(this.commonLocationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// 0x7F000000 is black at alpha 0x7F, about half opacity, which dims the screen behind the
		// popup.
		ColorDrawable cm = new ColorDrawable(0x7F000000);
		commonLocationPopup.setBackgroundDrawable(cm);
		commonLocationPopup.setOutsideTouchable(true);
		commonLocationPopup.setFocusable(true);
		commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
		pop_layout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
		loadingpar = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
		uplocationlistView = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);
		pop_layout.setOnClickListener(this);
		// A view holds only one click listener, so PopupClickListener replaces the activity set on
		// the line before, and onClick never receives pop_layout clicks.
		pop_layout.setOnClickListener(new PopupClickListener(this));
		uplocationlistView.setOnItemClickListener(new LocationItemClickListener(this));
	}

	/**
	 * Called from InitSetting before initWidget has found any view; uses the sn value and the
	 * network state sampled there.
	 */
	private void fetchByOrganId(String sn) {
		if (networkAvailable) {
			new OrganLoadTask2(this).execute(new String[] { sn, Constant.APPLY_INFO_URL });
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	/** 获取中心城市信息 */
	private void fetchCenterInfor() {
		if (networkAvailable) {
			// The center organ id is the first task argument and the URL the second.
			new CenterOrganTask(this).execute(new String[] { centerOrganId, Constant.CENTER_INFO_URL });
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Compares names against DeptModel entries and returns the first match. An empty name or no
	 * match gives 0, the same result as a match at the first position.
	 */
	private int indexOfCarModel(List models, String modelName) {
		if (!TextUtils.isEmpty(modelName)) {
			for (int i = 0; i < models.size(); i++) {
				if (modelName.equals(((DeptModel) models.get(i)).getName())) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the first exact match, otherwise 0: value "2" in {"1","2"} gives 1, and value "9"
	 * also gives 0, just like a hit at the first position.
	 */
	private int indexOfString(String[] stringArray, String value) {
		if (!TextUtils.isEmpty(value)) {
			for (int i = 0; i < stringArray.length; i++) {
				if (value.equals(stringArray[i])) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Reverses joinCarTypeInfo. With flagType "1" an entry is
	 * typeId|typeName|organId|selectCount|carId|carNo|carDesc; otherwise it is
	 * typeId|typeName|displayName|organId|carCount. Entries with any other field count are
	 * dropped, every model is marked selected, and empty or null input gives an empty list.
	 */
	private List parseCarTypeList(String carInfo) {
		List carTypeList = new ArrayList();
		if (!TextUtils.isEmpty(carInfo)) {
			// 各项之间用逗号分隔，字段之间用竖线分隔
			String[] cars = carInfo.split(",");
			for (int i = 0; i < cars.length; i++) {
				// split drops trailing empty fields, so an entry whose last field is empty, such
				// as "1|a|b|2|c|d|", yields six parts and is skipped.
				String[] carDetail = cars[i].split("\\|");
				if ("1".equals(flagType)) {
					if (carDetail != null && carDetail.length == 7) {
						CarTypeModel carTypeModel = new CarTypeModel();
						carTypeModel.setTypeId(carDetail[0]);
						carTypeModel.setTypeName(carDetail[1]);
						carTypeModel.setOrganId(carDetail[2]);
						// For "3|T|9|2|55|N|D" the select count is 2. A non-numeric count makes
						// Integer.valueOf throw NumberFormatException, which ends the whole parse.
						carTypeModel.setSelectCount(Integer.valueOf(carDetail[3]).intValue());
						carTypeModel.setCarId(carDetail[4]);
						carTypeModel.setCarNo(carDetail[5]);
						carTypeModel.setCarDesc(carDetail[6]);
						carTypeModel.setSelected(true);
						carTypeList.add(carTypeModel);
					}
				} else {
					if (carDetail != null && carDetail.length == 5) {
						CarTypeModel carTypeModel = new CarTypeModel();
						carTypeModel.setTypeId(carDetail[0]);
						carTypeModel.setTypeName(carDetail[1]);
						carTypeModel.setDisplayName(carDetail[2]);
						carTypeModel.setOrganId(carDetail[3]);
						carTypeModel.setCarCount(Integer.valueOf(carDetail[4]).intValue());
						// The five-field layout carries no select count, so each such model counts
						// as one.
						carTypeModel.setSelectCount(1);
						carTypeModel.setSelected(true);
						carTypeList.add(carTypeModel);
					}
				}

			}
			return carTypeList;
		} else {
			return carTypeList;
		}
	}

	/**
	 * Reverses joinDriverDetails: entries are split on commas and fields on pipes, and only
	 * entries with exactly id, name and phone become models. For example, "7|n7|p7,9|n9" gives one
	 * driver, because the second entry has two fields.
	 */
	private List parseDriverList(String driverInfo) {
		List driverList = new ArrayList();
		if (!TextUtils.isEmpty(driverInfo)) {
			// 每个司机间用逗号分隔
			String[] driverGroup = driverInfo.split(",");
			for (int i = 0; i < driverGroup.length; i++) {
				String[] driverDetail = driverGroup[i].split("\\|");
				if (driverDetail != null && driverDetail.length == 3) {
					DriverModel driverModel = new DriverModel();
					driverModel.setDriverId(driverDetail[0]);
					driverModel.setDriverName(driverDetail[1]);
					driverModel.setDriverPhone(driverDetail[2]);
					driverList.add(driverModel);
				}
			}
			return driverList;
		} else {
			return driverList;
		}
	}

	/**
	 * Returns the first pipe field of every comma entry, whatever its field count, so
	 * "7|n7|p7,9|n9" gives ["7", "9"] although parseDriverList keeps only the first driver.
	 */
	final List parseDriverNames(String driverInfo) {
		List driverIds = new ArrayList();
		if (!TextUtils.isEmpty(driverInfo)) {
			String[] driverGroup = driverInfo.split(",");
			for (int i = 0; i < driverGroup.length; i++) {
				// 取每个司机信息的第一个字段
				String[] driverDetail = driverGroup[i].split("\\|");
				if (driverDetail != null) {
					driverIds.add(driverDetail[0]);
				}
			}
			return driverIds;
		} else {
			return driverIds;
		}
	}

	/**
	 * The saved login values are shown only as hints, so an untouched field is empty when
	 * submitApply reads it. The name then falls back to userName, while contact_phone is replaced
	 * by the typed text.
	 */
	private void loadUserHints() {
		contact_phone = remPswPrefs.getString("userName", "");
		userName = remPswPrefs.getString("realname", "");
		txt_phone.setHint(getResources().getString(R.string.chengcherenphone) + "(" + contact_phone + ")");
		username.setHint(getResources().getString(R.string.usernameusecar) + "(" + userName + ")");
		// 加载资源文件数据
		taskTypeNames = getResources().getStringArray(R.array.tasktype_list_apply);
		useCarNames = getResources().getStringArray(R.array.usecar_list);
		useCarIds = getResources().getStringArray(R.array.usecar_list_int);
		carpingNames = getResources().getStringArray(R.array.pincar_list_name);
		carpingIds = getResources().getStringArray(R.array.pincar_list_id);
		// lawType "0" or "2" selects the list02 car type arrays; any other value, including the
		// "1" default from InitSetting, selects list1.
		if ("0".equals(lawType) || "2".equals(lawType)) {
			carTypeNames = getResources().getStringArray(R.array.apply_car_type_list02);
			carTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list02);
		} else {
			carTypeNames = getResources().getStringArray(R.array.apply_car_type_list1);
			carTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list1);
		}

	}

	/**
	 * Starts on the last task type. If that entry's text equals R.string.selectusertasklevel,
	 * submitApply refuses the form until another entry is chosen.
	 */
	private void initTaskTypeSpinner() {
		type_apply_mission_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, taskTypeNames);
		type_apply_mission_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_leibie.setAdapter(type_apply_mission_adapter);
		spin_leibie.setSelection(taskTypeNames.length - 1, true);
		if (taskTypeNames.length != 0) {
			epmTypeName = taskTypeNames[taskTypeNames.length - 1];
		}
		spin_leibie.setOnItemSelectedListener(new TaskTypeSelectListener2(this));
	}

	/**
	 * useCarNames and useCarIds are read at the same index, so their resource arrays must be
	 * parallel; the first entry is the default.
	 */
	private void initUseCarSpinner() {
		useCarAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, useCarNames);
		useCarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_fanwei.setAdapter(useCarAdapter);
		spin_fanwei.setSelection(0, true);
		if (useCarNames.length != 0) {
			useCarName = useCarNames[0];
			useCarId = useCarIds[0];
		}
		spin_fanwei.setOnItemSelectedListener(new UseCarSelectListener2(this));
	}

	/**
	 * Adds one button per reason string to ll_user_car_reason. Each TextView's tag holds its index
	 * as a string, "0" for the first, so the shared ReasonButtonListener can tell the buttons
	 * apart.
	 */
	private void setUserCarImageView() {

		for (int i = 0; i < user_car_reasons.length; i++) {
			View user_car_reason = View.inflate(ApplyCarToCityOtherCompanyActivity.this, R.layout.car_easy_applycar_reason_button, null);
			TextView textView = (TextView) user_car_reason.findViewById(R.id.tv);
			textView.setText(user_car_reasons[i]);
			textView.setTag(i + "");
			textView.setOnClickListener(new ReasonButtonListener(this));
			ll_user_car_reason.addView(user_car_reason);

		}
	}

	/**
	 * Starts periodic positioning with GPS first, bd09ll coordinates and a 5000 ms interval, so
	 * fixes keep arriving every five seconds until stopLocation. The listener is registered before
	 * start so the first fix has a receiver, and requestLocation asks for a fix right away.
	 */
	private void startLocation() {
		// 声明LocationClient类
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		option.setScanSpan(5000);

		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(this.locationListener);
		mLocClient.start();
		mLocClient.requestLocation();
	}

	/**
	 * Does nothing unless a client exists and is started. After one run both the client and the
	 * listener are null, so a second call has no effect.
	 */
	private void stopLocation() {
		// 停止定位
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.unRegisterLocationListener(locationListener);
			this.locationListener = null;
			mLocClient.stop();
			mLocClient = null;
		}
	}

	/**
	 * Stops positioning, and removes the overlay in case onPause has not already done so.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
	}

	/**
	 * The overlay is removed on every pause and added again in onResume, so at most one copy is
	 * attached at a time.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showFloatMenu();
		StatService.onResume(this);
	}

	/**
	 * Each opening resets the calendar to now, so the date starts at today and the hour at the
	 * current hour. DateSetListener is given both pickers, and DateCancelListener handles cancel.
	 */
	private void showDateTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ApplyCarToCityOtherCompanyActivity.this);
		View dtv = View.inflate(ApplyCarToCityOtherCompanyActivity.this, R.layout.car_easy_date_time_picker, null);
		DatePicker datePicker = (DatePicker) dtv.findViewById(R.id.datePicker);
		TimePicker timePicker = (TimePicker) dtv.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(dtv);
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		// 向时间选择器中添加数据
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// defaultMinuteIndex is half the length of Constant.MINUTES (for example 6 for 12 entries)
		// and is set before DateTimeUtils.initMinutePicker adjusts the picker.
		timePicker.setCurrentMinute(defaultMinuteIndex);
		DateTimeUtils.initMinutePicker(timePicker);
		builder.setPositiveButton(R.string.submit, new DateSetListener(this, datePicker, timePicker)).setNegativeButton(R.string.cancel, new DateCancelListener(this));
		builder.create().show();
	}

	// 判断所选时间是否不早于当前时间
	private boolean isTimeValid(Date selectedDate) {
		// Stays true if parsing fails, so a format error lets the selected time through.
		boolean flag = true;
		Date sysDate = Calendar.getInstance().getTime();// 获取系统时间
		String strSysDate = mDateFormat.format(sysDate);
		try {
			// Formatting and then parsing drops seconds: at 10:30:45 the system time becomes
			// 10:30, so a selected 10:30 is not earlier and is valid, while 10:29 shows the alert
			// and returns false.
			sysDate = mDateFormat.parse(strSysDate);
			flag = sysDate.after(selectedDate);
			if (flag) {
				Toast.makeText(this, R.string.alertmsg, Toast.LENGTH_SHORT).show();
				flag = false;
			} else {
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Needs both currentlatitude and currentlongitude; while either is empty, only a toast is
	 * shown. The task receives latitude first.
	 */
	private void locateCurrent() {
		if (!TextUtils.isEmpty(currentlatitude) && !TextUtils.isEmpty(currentlongitude)) {
			new LocateTask3(this).execute(new String[] { currentlatitude, currentlongitude });
		} else {
			Toast.makeText(this, R.string.locationnowing, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the current choice and all known models so the selector can show them, with the center
	 * organ id under "organid" and the activity's own organ id under "orgId". Request code 0
	 * routes the result to the car type branch of onActivityResult.
	 */
	final void openCarTypeSelector() {
		Intent mSelectCarTypeIntent = new Intent(this, MySelectCarTypePagerActivity.class);
		mSelectCarTypeIntent.putExtra("carSelect", 1);
		mSelectCarTypeIntent.putExtra("orgId", organid);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
		bundle.putString("userid", userId);
		bundle.putString("organid", centerOrganId);
		bundle.putString("haszhuanche", zhuancheFlag);
		bundle.putString("carsignid", carTypeId);
		mSelectCarTypeIntent.putExtras(bundle);
		startActivityForResult(mSelectCarTypeIntent, 0);
	}

	/** 打开司机选择器 */
	final void openDriverSelector() {
		// A car type must be chosen first: carTypeInfo is rebuilt from selectedCarModels, and when
		// it is empty only a toast is shown. Request code 1 routes the result to the driver branch
		// of onActivityResult, and the previous driver ids go along as "selectIds".
		carTypeInfo = joinCarTypeIds(selectedCarModels);
		Intent intent;
		Bundle bundle;
		if (!TextUtils.isEmpty(carTypeInfo)) {
			intent = new Intent(this, MySelectDriverCompanyActivity.class);
			bundle = new Bundle();
			bundle.putString("organid", centerOrganId);
			bundle.putString("userid", userId);
			bundle.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CarTypeAdapter carTypeAdapter;
		if ((requestCode == 1) && (data != null)) {
			selectedDrivers.clear();
			// The returned list replaces the old one completely, and driverStr is rebuilt from it
			// in the joinDriverDetails layout so that saveForm can store it.
			selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter driverListAdapter = new DriverListAdapter(this, this.selectedDrivers);
			driverStr = joinDriverDetails(selectedDrivers);
			drivergridView.setAdapter(driverListAdapter);
		} else if ((requestCode == 0) && (data != null)) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// flagType must be set before joinCarTypeInfo runs, since it chooses the seven- or
				// five-field layout. "1" gives the adapter false and anything else gives true, the
				// same mapping restoreSavedForm uses.
				flagType = bundle.getString("flag");
				selectedCarModels = (List) bundle.getSerializable("selectModels");
				carTypeModels = (List) bundle.getSerializable("carTypeModels");
				if (!TextUtils.isEmpty(flagType) && "1".equals(flagType)) {
					carTypeAdapter = new CarTypeAdapter(this, this.selectedCarModels, false);
					carTypeStr = joinCarTypeInfo(selectedCarModels);
					carTypegridView.setAdapter(carTypeAdapter);
				} else {
					carTypeAdapter = new CarTypeAdapter(this, this.selectedCarModels, true);
					carTypeStr = joinCarTypeInfo(selectedCarModels);
					carTypegridView.setAdapter(carTypeAdapter);
				}
			}
		}
	}

	/**
	 * Joins only the driver ids with "|", for example "7|9". submitApply uses the result to
	 * require a driver when a chosen model needs one; null or empty input gives "".
	 */
	private String joinDriverIds(List driverModels) {
		String str = "";
		if ((driverModels == null) || (driverModels.size() == 0)) {
			return str;
		}
		for (int i = 0; i < driverModels.size(); i++) {
			if (i == (driverModels.size() - 1)) {
				str += ((DriverModel) driverModels.get(i)).getDriverId();
			} else {
				// "|"作为不同司机之间的分隔字符
				str += (((DriverModel) driverModels.get(i)).getDriverId() + "|");
			}
		}
		return str;
	}

	/**
	 * Writes id|name|phone for each driver, with entries separated by commas and no comma after
	 * the last, for example "7|n7|p7,9|n9|p9". parseDriverList and parseDriverNames read this
	 * layout back.
	 */
	private String joinDriverDetails(List driverModels) {
		String str = "";
		if ((driverModels == null) || (driverModels.size() == 0)) {
			return str;
		}
		for (int i = 0; i < driverModels.size(); i++) {
			if (i == (driverModels.size() - 1)) {
				str += (((DriverModel) driverModels.get(i)).getDriverId() + "|");
				str += (((DriverModel) driverModels.get(i)).getDriverName() + "|");
				str += ((DriverModel) driverModels.get(i)).getDriverPhone();
			} else {
				// ","作为不同司机之间的分隔字符
				str += (((DriverModel) driverModels.get(i)).getDriverId() + "|");
				str += (((DriverModel) driverModels.get(i)).getDriverName() + "|");
				str += (((DriverModel) driverModels.get(i)).getDriverPhone() + ",");
			}
		}
		return str;
	}

	/** 返回车辆类型信息，格式与parseCarTypeList一致 */
	private String joinCarTypeInfo(List carTypeModels) {
		String str = "";
		if ((carTypeModels == null) || (carTypeModels.size() == 0)) {
			return str;
		}
		// The layout follows flagType at call time, so a saved string parses correctly only when
		// the same flagType is restored first. With "1", a model with typeId 3 and select count 2
		// gives "3|T|9|2|55|N|D".
		if ("1".equals(flagType)) {
			for (int i = 0; i < carTypeModels.size(); i++) {
				if (i == (carTypeModels.size() - 1)) {
					str += (((CarTypeModel) carTypeModels.get(i)).getTypeId() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getTypeName() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getOrganId() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getSelectCount() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getCarId() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getCarNo() + "|");
					str += ((CarTypeModel) carTypeModels.get(i)).getCarDesc();
				} else {
					// ","作为不同车辆信息之间的分隔字符
					str += (((CarTypeModel) carTypeModels.get(i)).getTypeId() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getTypeName() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getOrganId() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getSelectCount() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getCarId() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getCarNo() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getCarDesc() + ",");
				}
			}
		} else {
			for (int i = 0; i < carTypeModels.size(); i++) {
				if (i == (carTypeModels.size() - 1)) {
					str += (((CarTypeModel) carTypeModels.get(i)).getTypeId() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getTypeName() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getDisplayName() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getOrganId() + "|");
					str += ((CarTypeModel) carTypeModels.get(i)).getCarCount();
				} else {
					// ","作为不同车辆信息之间的分隔字符
					str += (((CarTypeModel) carTypeModels.get(i)).getTypeId() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getTypeName() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getDisplayName() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getOrganId() + "|");
					str += (((CarTypeModel) carTypeModels.get(i)).getCarCount() + ",");
				}
			}
		}

		return str;
	}

	/**
	 * Fills a confirmation dialog with the form values and hands them, the dialog and the saved
	 * "mCurrentTab" value to DialogSubmitListener2. This method sends nothing itself. The phone
	 * shown comes from the contact_phone field, which submitApply sets to the same value it passes
	 * as phone.
	 */
	private void showConfirmDialog(String usedays, String phone, String numperson, String date, String upLocation, String downLocation, String reason,
			String userName, String carTypeFlag, String beizhu) {

		String seletedtimelist = currentface.getString("mCurrentTab", "");
		View layout = View.inflate(this, R.layout.car_easy_submit_dialog_inner, null);
		Dialog dialog_ = DialogUtils.createDialog(this, layout, "确认提交用车申请");

		TextView text_dialog = (TextView) layout.findViewById(R.id.startDatedialog);
		TextView usernumperson = (TextView) layout.findViewById(R.id.usernumperson);
		TextView text_dialogphone = (TextView) layout.findViewById(R.id.userpersonphone);
		TextView text_dialogup = (TextView) layout.findViewById(R.id.userpersonup);
		TextView text_dailogdown = (TextView) layout.findViewById(R.id.userpersondown);
		TextView userperson_reason = (TextView) layout.findViewById(R.id.userpersonreason);
		TextView applycar = (TextView) layout.findViewById(R.id.userpersoncar);
		TextView driverText = (TextView) layout.findViewById(R.id.userpersondriiver);
		TextView useDaysText = (TextView) layout.findViewById(R.id.usedays);
		TextView userText = (TextView) layout.findViewById(R.id.userperson);
		TextView taskLevelText = (TextView) layout.findViewById(R.id.taskleibie);
		TextView useRangeText = (TextView) layout.findViewById(R.id.scorpe);
		TextView carTypeText = (TextView) layout.findViewById(R.id.applycartype);
		TextView pincheText = (TextView) layout.findViewById(R.id.pinchedialog);
		TextView remarkText = (TextView) layout.findViewById(R.id.dialog_beizu);
		LinearLayout cartypelayout = (LinearLayout) layout.findViewById(R.id.dialogcartypelayout);
		LinearLayout pop_zhuanche = (LinearLayout) layout.findViewById(R.id.sixs);

		Button btn_dialog = (Button) layout.findViewById(R.id.dialogCancel);
		Button btn_dialog_submit = (Button) layout.findViewById(R.id.dialogSubmit);
		// The sixs row and dialogcartypelayout are both hidden, so carTypeText is filled but not
		// visible.
		pop_zhuanche.setVisibility(View.GONE);

		text_dialog.setText(date);// 开始用车时间
		usernumperson.setText(numperson);// 用车人数
		text_dialogphone.setText(contact_phone);// 联系电话
		text_dialogup.setText(upLocation);// 上车地点
		text_dailogdown.setText(downLocation);// 下车地点
		userperson_reason.setText(reason);// 用车事由
		useDaysText.setText(usedays);// 用车时长
		userText.setText(userName);// 申请用车人
		taskLevelText.setText(epmTypeName);// 任务级别
		useRangeText.setText(useCarName);// 用车范围
		remarkText.setText(beizhu);// 备注
		carTypeText.setText(carTypeName);
		pincheText.setText(selectedCarpingName);
		cartypelayout.setVisibility(View.GONE);

		/** 显示车辆信息 */
		if ("1".equals(carTypeFlag)) {
			// With flag "1", each chosen model shows as typeName:selectCount, for example
			// "T:2,V:1". Otherwise its display name is shown, comma-joined without counts.
			String selcetedcartypemodel = "";
			if (selectedCarModels != null) {
				for (int i = 0; i < selectedCarModels.size(); i++) {
					if (i == selectedCarModels.size() - 1) {
						selcetedcartypemodel += (((CarTypeModel) selectedCarModels.get(i)).getTypeName() + ":" + ((CarTypeModel) selectedCarModels.get(i)).getSelectCount());
					} else {
						selcetedcartypemodel += (((CarTypeModel) selectedCarModels.get(i)).getTypeName() + ":" + ((CarTypeModel) selectedCarModels.get(i)).getSelectCount() + ",");
					}
				}
			}
			applycar.setText(selcetedcartypemodel);
		} else {
			String selcetedcartypemodel = "";
			if (selectedCarModels != null) {
				for (int i = 0; i < selectedCarModels.size(); i++) {
					if (i == selectedCarModels.size() - 1) {
						selcetedcartypemodel += ((CarTypeModel) selectedCarModels.get(i)).getDisplayName();
					} else {
						selcetedcartypemodel += (((CarTypeModel) selectedCarModels.get(i)).getDisplayName() + ",");
					}
				}
			}
			applycar.setText(selcetedcartypemodel);
		}
		/** 显示司机信息 */
		String selcetedcartypemodel = "";
		// Driver names are comma-joined in selection order; with no drivers the line stays empty.
		if (selectedDrivers != null) {
			for (int i = 0; i < selectedDrivers.size(); i++) {
				if (i == selectedDrivers.size() - 1) {
					selcetedcartypemodel += ((DriverModel) selectedDrivers.get(i)).getDriverName();
				} else {
					selcetedcartypemodel += (((DriverModel) selectedDrivers.get(i)).getDriverName() + ",");
				}
			}
		}
		driverText.setText(selcetedcartypemodel);
		btn_dialog.setOnClickListener(new DialogCancelListener2(this, dialog_));
		btn_dialog_submit.setOnClickListener(new DialogSubmitListener2(this, date, dialog_, usedays, numperson, upLocation, downLocation, reason, phone,
				userName, carTypeFlag, beizhu, seletedtimelist));
	}

	/**
	 * Reads every field, then runs the checks in order and stops at the first failure with its
	 * toast: start time, duration, pickup, reason, task level, car type. Passenger count,
	 * destination and phone are not required. Network availability is checked again here, unlike
	 * for the loads started in onCreate.
	 */
	private void submitApply() {
		txt_phone.getText().toString();
		String typedName = username.getText().toString().trim();
		person_number = et_uusercarnum.getText().toString().trim();// 用车人数
		selectStart = dateshow.getText().toString().trim();// 用车时间
		upLocation = up_location.getText().toString().trim();// 上车地点
		downLocation = down_location.getText().toString().trim();// 下车地点
		reason = ed_reason.getText().toString().trim();// 用车事由
		beizhu = et_description.getText().toString().trim();// 用户备注
		contact_phone = txt_phone.getText().toString().trim();
		unitValue = unitTextView.getText().toString().trim();// 预计用车时长的单位（天，小时）
		// 预计用车时长，和时长的单位
		String useDayStr = txt_day.getText().toString().trim();
		// The number and the unit are joined without a separator, for example "2" and "小时" give
		// "2小时".
		useDuration = useDayStr + unitValue;

		driverInfo = joinDriverIds(selectedDrivers);
		carTypeInfo = joinCarTypeIds(selectedCarModels);
		// 检查用车参数
		if (TextUtils.isEmpty(selectStart)) {
			Toast.makeText(this, R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(useDayStr)) {
			Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upLocation)) {
			Toast.makeText(this, R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reason)) {
			Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.selectusertasklevel).equals(epmTypeName)) {
			Toast.makeText(this, R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeInfo)) {
			Toast.makeText(this, R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
		} else {
			if (NetUtils.isNetworkAvailable(ApplyCarToCityOtherCompanyActivity.this)) {
				// zhuangcheStr is "1" when any chosen model reports getZhuanche() as "1",
				// otherwise "0". saveForm stores it, and restoreSavedForm puts it back on the
				// first model.
				if (hasZhuancheDriver(this.selectedCarModels)) {
					zhuangcheStr = "1";
				} else {
					zhuangcheStr = "0";
				}
				// Such a model also requires at least one driver: driverInfo, joined by
				// joinDriverIds, must not be empty.
				if (hasZhuancheDriver(this.selectedCarModels) && TextUtils.isEmpty(driverInfo)) {
					Toast.makeText(this, R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
				} else {
					// An empty name field falls back to the saved real name; from here the
					// confirmation dialog takes over.
					showConfirmDialog(useDuration, contact_phone, person_number, selectStart, upLocation, downLocation, reason, TextUtils.isEmpty(typedName) ? userName : typedName, flagType, beizhu);
				}

			} else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Walks the models and returns true at the first one whose getZhuanche() equals "1"; a null or
	 * empty list, or no match, gives false. The do-while checks hasNext before each next, so the
	 * iterator is never overrun.
	 */
	private boolean hasZhuancheDriver(List carTypeModels) {
		if ((carTypeModels == null) || (carTypeModels.size() == 0)) {
			return false;
		}
		Iterator iterator = carTypeModels.iterator();
		do {
			if (!iterator.hasNext()) {
				return false;
			}
		} while (!"1".equals(((CarTypeModel) iterator.next()).getZhuanche()));
		return true;
	}

	/**
	 * The popup is shown before its list is ready. Any opening while the cache is empty starts
	 * CommonLocationTask; later openings rebuild the adapter from list_common_point. Without
	 * network the popup still opens, with only a toast.
	 */
	private void toggleCommonLocationPopup() {
		if ((this.commonLocationPopup != null) && (this.commonLocationPopup.isShowing())) {
			this.commonLocationPopup.dismiss();
		} else {
			// Anchored at the bottom center of R.id.main; the AnimBottom style set in
			// setupLocationPopup animates it.
			this.commonLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetUtils.isNetworkAvailable(ApplyCarToCityOtherCompanyActivity.this)) {
				if (list_common_point == null || list_common_point.size() == 0) {
					new CommonLocationTask(this).execute(new String[] { Constant.COMMON_LOCATION_URL });// 常用用车地点
				} else {
					LocationListAdapter otherTaskListAdapter11 = new LocationListAdapter(this, list_common_point);
					this.uplocationlistView.setAdapter(otherTaskListAdapter11);
				}
			} else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Dispatches by view id for the views registered in initWidget. R.id.dingweilocationicon is
	 * the view held in useTimeUnitLayout and starts locateCurrent, while the unit popup belongs to
	 * R.id.usetimedanwei.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			ApplyCarToCityOtherCompanyActivity.this.finish();
			break;

		case R.id.selectdate:
			showDateTimePicker();
			break;

		case R.id.usetimedanwei:
			if (popu.isShowing()) {
				popu.dismiss();
			} else {
				// showAsDropDown places the unit popup just below the clicked row.
				popu.showAsDropDown(v);
			}
			break;

		case R.id.dingweilocationicon:
			locateCurrent();
			break;

		case R.id.btn_common:
			toggleCommonLocationPopup();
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

	/**
	 * Gives typeId|selectCount for each chosen model, comma-joined, for example "3|2,5|1".
	 * openDriverSelector and submitApply only test the result for emptiness.
	 */
	private String joinCarTypeIds(List carTypeModels) {
		String str = "";
		if ((carTypeModels == null) || (carTypeModels.size() == 0)) {
			return str;
		}
		for (int i = 0; i < carTypeModels.size(); i++) {
			if (i == (carTypeModels.size() - 1)) {

				str += (((CarTypeModel) carTypeModels.get(i)).getTypeId() + "|" + ((CarTypeModel) carTypeModels.get(i)).getSelectCount());
			} else {
				// ","作为不同车型ID之间的分隔字符
				str += (((CarTypeModel) carTypeModels.get(i)).getTypeId() + "|" + ((CarTypeModel) carTypeModels.get(i)).getSelectCount() + ",");
			}
		}
		return str;
	}

	/**
	 * Adds a small overlay button at the top right through the application's window manager.
	 * FLAG_NOT_FOCUSABLE keeps key input with the activity, and measuring with UNSPECIFIED sizes
	 * the view to its content. Each call adds a new view, so this relies on onPause removing the
	 * previous one.
	 */
	@SuppressLint("InflateParams")
	private void showFloatMenu() {
		// 获取WindowManager
		wmParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
		// 设置LayoutParams(全局变量）相关参数
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
		wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		floatMenuView = (LinearLayout) LayoutInflater.from(ApplyCarToCityOtherCompanyActivity.this).inflate(R.layout.alert_window_menu, null);
		windowManager.addView(floatMenuView, wmParams);
		floatImgButton = (ImageButton) floatMenuView.findViewById(R.id.alert_window_imagebtn);
		floatMenuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		floatImgButton.setOnClickListener(new FloatButtonListener(this));
		floatMenuView.setOnClickListener(new FloatViewListener(this));
	}

	/**
	 * 恢复上次保存的内容以便继续向后填充申请信息
	 */
	final void restoreSavedForm() {
		// Refills the form from applycarout_infor.xml only after saveForm has set "flag";
		// otherwise it shows a toast and changes nothing.
		if (this.applycaroutPrefs.getBoolean("flag", false)) {
			String upperson = this.applycaroutPrefs.getString("useperson", "");
			String upphone = this.applycaroutPrefs.getString("userphone", "");
			String uppersonnum = this.applycaroutPrefs.getString("renshu", "");
			String upday = this.applycaroutPrefs.getString("day", "");
			String uppplace = this.applycaroutPrefs.getString("upplace", "");
			String downplac = this.applycaroutPrefs.getString("downplace", "");
			String userreason = this.applycaroutPrefs.getString("reason", "");

			// flagType is restored before parseCarTypeList runs, because it decides which field
			// layout the saved car string is read with.
			flagType = this.applycaroutPrefs.getString("flag_zc", "");
			zhuangcheStr = this.applycaroutPrefs.getString("zhuangchestr", "");
			// Any value but "1", including an empty one, gives true, matching the adapter mapping
			// in onActivityResult.
			boolean flag_zhuanche = !"1".equals(flagType) ? true : false;

			driverStr = this.applycaroutPrefs.getString("driverstrsv", "");
			carTypeStr = this.applycaroutPrefs.getString("cartypestrsv", "");

			// The start time shows the current moment formatted by DateTimeUtils; saveForm stores
			// no start time.
			String dateM = DateTimeUtils.formatDate(new Date());
			dateshow.setText(dateM);
			username.setText(upperson);
			txt_phone.setText(upphone);
			et_uusercarnum.setText(uppersonnum);
			txt_day.setText(upday);
			up_location.setText(uppplace);
			down_location.setText(downplac);
			ed_reason.setText(userreason);

			selectedDrivers = parseDriverList(this.driverStr);
			System.out.println("flag=" + flagType + "cartypeinfor=" + carTypeStr);
			// Driver ids are rebuilt from the same string, so reopening the driver selector passes
			// them back.
			selectedDriverIds = parseDriverNames(this.driverStr);
			DriverListAdapter driverListAdapter = new DriverListAdapter(this, selectedDrivers);

			drivergridView.setAdapter(driverListAdapter);
			drivergridView.setOnItemClickListener(new DriverItemClickListener3(this));

			selectedCarModels = parseCarTypeList(carTypeStr);
			// The saved zhuangcheStr goes onto the first model only; when it is "1",
			// hasZhuancheDriver finds it there.
			if (selectedCarModels != null && selectedCarModels.size() != 0) {
				((CarTypeModel) selectedCarModels.get(0)).setZhuanche(zhuangcheStr);
			}

			CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarModels, flag_zhuanche);
			carTypegridView.setAdapter(carTypeAdapter);

			carTypegridView.setOnItemClickListener(new CarItemClickListener(this));
		} else {
			Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存已填好表单的内容，以便后续操作
	 */
	final void saveForm() {
		// Writes "flag" as true, the text of each field, and the car and driver strings under the
		// keys restoreSavedForm reads. A null driverStr or carTypeStr, as before any selection,
		// removes that key, so restoring gives the empty default. commit writes synchronously.
		SharedPreferences.Editor editor = this.applycaroutPrefs.edit();
		editor.putBoolean("flag", true);
		editor.putString("useperson", username.getText().toString());
		editor.putString("userphone", txt_phone.getText().toString());
		editor.putString("renshu", et_uusercarnum.getText().toString());
		editor.putString("day", txt_day.getText().toString());
		editor.putString("upplace", up_location.getText().toString());
		editor.putString("downplace", down_location.getText().toString());
		editor.putString("reason", ed_reason.getText().toString());
		// flagType is stored next to the car string so that it is parsed with the same layout it
		// was joined in.
		editor.putString("flag_zc", flagType);
		editor.putString("zhuangchestr", zhuangcheStr);
		editor.putString("driverstrsv", driverStr);
		editor.putString("cartypestrsv", carTypeStr);
		System.out.println("driverstrsv=" + driverStr);
		System.out.println("cartypestrsv=" + carTypeStr);
		editor.commit();
	}
}
