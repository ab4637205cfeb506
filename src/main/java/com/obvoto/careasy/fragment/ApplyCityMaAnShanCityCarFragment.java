/*
 * Drives a vehicle request form inside a fragment. onCreateView inflates the layout, loads option
 * arrays and login values, starts periodic location updates, and starts background loads for
 * departments and center car types. Car types and drivers are picked in separate activities. Their
 * results return through onActivityResult, with request code 0 for cars and 1 for drivers, and are
 * kept both as model lists and as comma-and-pipe strings. submitApply reads every field, checks
 * them in a fixed order and opens a confirmation dialog whose confirm listener receives the
 * collected values. Drafts and down-location history live in SharedPreferences, and a floating
 * overlay button is added on each resume and removed on each pause.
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
import com.obvoto.careasy.activity.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.MySelectDriverActivity;
import com.obvoto.careasy.activity.MySelectDriverCompanyActivity;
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
import java.util.List;

/**
 * 马鞍山市工作用车
 */
public class ApplyCityMaAnShanCityCarFragment extends Fragment implements View.OnClickListener {

	/**
	 * The spinner adapters are created in the init*Spinner methods called from onCreateView, and
	 * each is backed by a String array read from resources in initUserInfo.
	 */
	private ArrayAdapter taskTypeAdapter = null;
	private ArrayAdapter scopeAdapter = null;
	private ArrayAdapter carTypeAdapter = null;
	private ArrayAdapter pincheAdapter = null;
	private RelativeLayout carTypeLayout;
	RelativeLayout driverLayout;
	private EditText carNumInput;
	EditText upLocationEditText;
	private AutoCompleteTextView downLocationEditText;
	private EditText dayEditText;
	EditText reasonEditText;
	EditText phoneEditText;
	private EditText userNameEditText;
	private Spinner taskTypeSpinner;
	private Spinner scopeSpinner;
	private Spinner carTypeSpinner;
	private Spinner pincheSpinner;
	private EditText remarkEditText;
	TextView dateShow;
	private Button submitButton;
	private Button commonLocationButton;
	private LinearLayout selectDateLayout;
	LinearLayout locationIconLayout;
	/**
	 * loginPrefs holds the signed-in user's saved values (phone, realname, servermodel,
	 * centerOrganid, law), which are used as fallbacks when form fields or fragment arguments are
	 * empty.
	 */
	SharedPreferences loginPrefs;
	private SharedPreferences searchHistoryPrefs;
	private SharedPreferences draftPrefs;
	private SharedPreferences positionPrefs;
	private NoScrollGridView carTypeGrid;
	private NoScrollGridView driverGrid;
	CarTypeAdapter carTypeAdapterInstance;
	/**
	 * selectedCarTypes and selectedCarModels are both sent to the car picker and both replaced
	 * from its result. The summary text, the id strings and the draft string are built from
	 * selectedCarModels only.
	 */
	private List<CarTypeModel> selectedCarTypes;
	/**
	 * Starts as an empty list so submitApply and the confirmation dialog can read it before any
	 * driver is picked. It is replaced as a whole by the driver picker result or by a restored
	 * draft.
	 */
	private List<DriverModel> selectedDrivers = new ArrayList<DriverModel>();
	private LinearLayout reasonButtonsLayout;
	/**
	 * Shared by showDateTimePicker, which resets it to the current time each time the picker
	 * opens.
	 */
	private Calendar calendar;
	TextView unitText;
	private View timeUnitView;
	PopupWindow timeUnitPopup;
	PopupWindow commonLocationPopup;
	/**
	 * Minute precision. isTimeValid formats and re-parses the current time with it to drop seconds
	 * and milliseconds before comparing.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ArrayAdapter historyAdapter;
	String taskLevel;
	String useCarCategory;
	private String carNum;
	/**
	 * driverInfoStr and carTypeInfoStr are the serialized selections written into drafts, in the
	 * layouts produced by driverModelsToString and carTypeModelsToString and read back by
	 * parseDrivers and parseCarTypes.
	 */
	private String driverInfoStr;
	private String carTypeInfoStr;
	/**
	 * Set by submitApply to "1" when any selected model's zhuanche flag is "1", otherwise "0". It
	 * is stored in the draft and copied back onto the first car model when a draft is restored.
	 */
	private String zhuanCheFlag;
	/* 当前经纬度坐标 */
	String myLatitude;
	String myLongitude;
	String currentAddress;
	String lastAddress;
	String phone;
	String realName;
	private Bundle arguments;
	String serialNumber;
	String organId;
	String userId;
	private String serverModel;
	String centerOrganId;
	/**
	 * Defaults to "1" and is overwritten from the car picker's "flag" extra, which may leave it
	 * null. When a centerOrganId is present, "1" makes CarTypeAdapter receive false as its third
	 * argument and makes the dialog list cars as name:count.
	 */
	String selectFlag = "1";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers the hosting activity with the app-wide AppManager list.
		AppManager.getInstance().addActivity(getActivity());
	}

	/**
	 * Created when the fragment is constructed so startLocation can register it. stopLocation
	 * later sets it to null.
	 */
	private BDLocationListener locationListener = new LocationListenerImpl(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_easy_applycar_maanshan_servicecenter,
				container, false);
		// Fresh empty selection lists on each view creation, so the pickers and submitApply see
		// empty lists rather than null until a picker result arrives.
		selectedCarTypes = new ArrayList<CarTypeModel>();
		selectedCarModels = new ArrayList<CarTypeModel>();
		// reasonOptions must be loaded before initViews, which builds one button per reason. The
		// calls below also depend on their order: initViews sets loginPrefs and the edit texts
		// that initUserInfo reads, and initUserInfo fills the option arrays used by the spinner
		// inits and the centerOrganId checked by loadCenterCarTypes.
		reasonOptions = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
		//先初始化一些View
		initViews(view);
		//再初始化用户相关信息
		initUserInfo();
		//开始定位
		startLocation();
		// 加载部门列表
		loadDepartments();
		//任务类型选择器
		initTaskTypeSpinner();
		//使用范围
		initScopeSpinner();
		//车辆类型
		initCarTypeSpinner();
		//单位选择器PopupWindow初始化
		initTimeUnitPopup();
		//	常用地点PopupWindow初始化
		initCommonLocationPopup();
		//初始化拼车选择器
		initPincheSpinner();
		//加载中心可用车型
		loadCenterCarTypes();
		return view;
	}

	/**
	 * pincheName and pincheId hold the current pinche spinner entry. initPincheSpinner seeds them
	 * with index 0.
	 */
	String pincheName;
	String pincheId;
	List<CarTypeModel> selectedCarModels;
	private String timeUnit;
	private String useDaysAndUnit;
	private String upPlace;
	private String downPlace;
	private String reasonText;
	/**
	 * Builds the bottom popup once; showCommonLocations only toggles it and fills its list. The
	 * popup spans the full width, takes focus, closes on outside touches, slides with the
	 * AnimBottom style and uses a black background with alpha 0x7F, about half transparent.
	 */
	@SuppressLint("InflateParams")
	private void initCommonLocationPopup() {
		commonLocationView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation,null);
		commonLocationPopup = new PopupWindow(commonLocationView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);

		ColorDrawable colorDrawable = new ColorDrawable(0x7F000000);
		commonLocationPopup.setBackgroundDrawable(colorDrawable);
		commonLocationPopup.setOutsideTouchable(true);
		commonLocationPopup.setFocusable(true);
		commonLocationPopup.setAnimationStyle(R.style.AnimBottom);

		popLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
		commonLocationList = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);
		popLayout.setOnClickListener(this);
		popLayout.setOnClickListener(new PopupClickListener(this));
		commonLocationList.setOnItemClickListener(new CommonLocationItemClickListener(this));
	}

	/**
	 * Any earlier client is unregistered and stopped first, so a repeated call does not leave an
	 * older client delivering fixes to the same listener.
	 */
	private void startLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		// GPS is enabled and preferred. The scan span of 5 * 1000 = 5000 ms asks for a new fix
		// every five seconds until stopLocation runs.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		option.setScanSpan(5 * 1000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		// start begins the periodic updates, and requestLocation asks for a fix right away instead
		// of waiting for the first interval.
		locationClient.requestLocation();
	}
	/**
	 * Builds the hour, day and half-day unit chooser once. onClick shows it as a drop-down under
	 * the unit row or dismisses it if it is already showing. Each unit row has its own listener
	 * class that receives this fragment.
	 */
	@SuppressLint("InflateParams")
	private void initTimeUnitPopup() {
		timeUnitView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_usetime_danwei, null);
		timeUnitPopup = new PopupWindow(timeUnitView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		timeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
		timeUnitPopup.setOutsideTouchable(true);
		timeUnitPopup.setFocusable(true);
		hourUnitLayout = (LinearLayout) timeUnitView.findViewById(R.id.xiaoshi);
		dayUnitLayout = (LinearLayout) timeUnitView.findViewById(R.id.day);
		halfDayUnitLayout = (LinearLayout) timeUnitView.findViewById(R.id.banday);
		hourUnitLayout.setOnClickListener(new HourUnitClickListener(this));
		dayUnitLayout.setOnClickListener(new DayUnitClickListener(this));
		halfDayUnitLayout.setOnClickListener(new HalfDayUnitClickListener(this));

	}

	/**
	 * Parallel arrays: each name array lines up index by index with its id array (useCarOptions
	 * with useCarIds, carTypeOptions with carTypeOptionIds, pincheOptions with pincheIds). All are
	 * filled in initUserInfo.
	 */
	String useCarOptions[], useCarIds[], carTypeOptions[],
			carTypeOptionIds[], pincheOptions[], pincheIds[];
	/**
	 * Current car-type spinner entry. The id is sent to the pager car picker as carsignid, and the
	 * name is shown in the confirmation dialog.
	 */
	String applyCarTypeName;
	String applyCarTypeId;
	/**
	 * Seeds pincheId and pincheName from index 0 so they match the entry shown before any
	 * selection event. An empty options array leaves them null.
	 */
	private void initPincheSpinner() {
		pincheAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, pincheOptions);
		pincheAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pincheSpinner.setAdapter(pincheAdapter);
		pincheSpinner.setSelection(0, true);
		if(pincheOptions.length != 0){
			pincheId = pincheIds[0];
			pincheName = pincheOptions[0];
		}
		pincheSpinner.setOnItemSelectedListener(new PincheSelectListener(this));
	}
	/**
	 * Same pattern as the pinche spinner, over the carTypeOptions lists that initUserInfo chose
	 * from law. It runs after initUserInfo, so when the list is not empty it replaces the empty
	 * strings initUserInfo assigned when arguments were present.
	 */
	private void initCarTypeSpinner() {
		carTypeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, carTypeOptions);
		carTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carTypeSpinner.setAdapter(carTypeAdapter);
		carTypeSpinner.setSelection(0, true);
		if(carTypeOptions.length != 0){
			applyCarTypeName = carTypeOptions[0];
			applyCarTypeId = carTypeOptionIds[0];
		}
		carTypeSpinner.setOnItemSelectedListener(new CarTypeItemSelectListener(this));
	}
	/**
	 * 加载中心车型列表
	 */
	private void loadCenterCarTypes() {
		String orgId;
		// Without a center organ id, no request is made and no toast is shown.
		if(TextUtils.isEmpty(centerOrganId)){
			return;
		}
		//中心ID做参数加载车型
		orgId = centerOrganId;

		if (!TextUtils.isEmpty(orgId)) {
			if(networkAvailable) {
				// The task receives {orgId, url} as its two parameters. networkAvailable is the
				// value read in initViews, not a fresh check.
				new CenterCarTypeLoadTask(this).execute(new String[] {orgId,AppConstants.CENTER_CAR_TYPE_URL});
			}else {
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	String useCarCategoryId;//使用范围
	String dateText;
	/**
	 * Views inside the common-location popup, found in initCommonLocationPopup.
	 */
	RelativeLayout popLayout;
	LinearLayout loadingLayout;
	ListView commonLocationList;
	private LinearLayout timeUnitLayout;
	/**
	 * Unit choices inside the time-unit popup, found in initTimeUnitPopup.
	 */
	private LinearLayout hourUnitLayout;
	private LinearLayout dayUnitLayout;
	private LinearLayout carTypeSelectLayout;
	private LinearLayout halfDayUnitLayout;
	private View lineView;
	private View commonLocationView;
	/**
	 * 是否选择了专车
	 * 
	 * @param carTypes
	 * @return
	 */
	private boolean hasZhuanCheCar(List<CarTypeModel> carTypes) {
		// A null or empty selection counts as no zhuanche. Otherwise the method returns true as
		// soon as one model's flag equals "1"; for example, flags ["0", "1"] give true.
		if (carTypes == null || carTypes.size() == 0) {
			return false;
		}
		for (CarTypeModel carType : carTypes) {
			if ("1".equals(carType.getZhuanCheFlag()) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * useCarCategory and useCarCategoryId start at index 0 of the parallel arrays, and
	 * RangeSelectListener is attached for later changes.
	 */
	private void initScopeSpinner() {
		scopeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, useCarOptions);
		scopeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scopeSpinner.setAdapter(scopeAdapter);
		scopeSpinner.setSelection(0, true);
		if(useCarOptions.length != 0){
			useCarCategory = useCarOptions[0];
			useCarCategoryId = useCarIds[0];
		}
		scopeSpinner.setOnItemSelectedListener(new RangeSelectListener(this));
	}

	private void initTaskTypeSpinner() {
		//任务类型的选择
		taskTypeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, taskTypeOptions);
		taskTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);
		// Unlike the other spinners, this one starts on its last entry; with four options it
		// selects index 3, and taskLevel is seeded with that text. submitApply rejects the entry
		// whose text equals R.string.selectusertasklevel.
		taskTypeSpinner.setSelection(taskTypeOptions.length - 1, true);
		if(taskTypeOptions.length != 0){
			taskLevel = taskTypeOptions[taskTypeOptions.length - 1];
		}
		taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener(this));
	}

	String taskTypeOptions[];
	/**
	 * History is stored comma-terminated, for example "A,B,C,", and split drops the trailing empty
	 * item. Only the last ten entries are offered; these are the newest, because
	 * saveSearchHistory appends.
	 */
	private void initSearchHistory(String historyString) {

		String[] items = historyString.split(",");
		historyAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line, items);
		// Example: 14 stored items keep indexes 4 to 13, so the adapter offers the ten most
		// recently appended entries.
		if (items.length > 10) {
			String[] recentItems = new String[10];
			System.arraycopy(items, items.length - 10, recentItems, 0, 10);
			historyAdapter = new ArrayAdapter(getActivity(),
					android.R.layout.simple_dropdown_item_1line, recentItems);
		}
		downLocationEditText.setAdapter(historyAdapter);

	}
	/**
	 * The department and name lists are loaded by DeptLoadTask and DriverLoadTask, which are
	 * handed this fragment. The two progress bars belong to those spinners.
	 */
	Spinner deptSpinner, nameSpinner;
	ProgressBar deptProgress;
	ProgressBar nameProgress;
	private void loadDepartments() {
		String url = AppConstants.DEPT_LIST_URL;
		// Uses the network state captured in initViews. DeptLoadTask gets the URL as its only
		// parameter.
		if (networkAvailable) {
			new DeptLoadTask(this).execute(new String[] {
					url});
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Package-level static bridge so helper classes in this package can reach the private
	 * loadNameList through a fragment reference.
	 */
	static void loadNameList(ApplyCityMaAnShanCityCarFragment fragment, String deptId) {
		fragment.loadNameList(deptId);
	}

	private void loadNameList(String deptId) {
		// Checks the network again, because this runs later than the view setup. The task gets
		// {deptId, url}.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new DriverLoadTask(this).execute(new String[] {
					deptId, AppConstants.NAME_LIST_URL});
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存下车地点到搜索历史
	 */
	final void saveSearchHistory() {
		String downText = downLocationEditText.getText().toString().trim();
		SharedPreferences historyPrefs = getActivity().getSharedPreferences(
				"search_history.xml", Context.MODE_PRIVATE);
		String history = historyPrefs.getString("history", "");
		StringBuilder builder = new StringBuilder(history);
		// An empty down location saves nothing.
		if (!TextUtils.isEmpty(downText)) {
			builder.append(downText + ",");
			// Adding a leading comma lets only whole entries match. With history "A,B,", typing
			// "B" finds ",B," and skips the write, while "C" stores "A,B,C,". Without the prefix
			// the first entry, "A", could never be found as ",A,".
			if (!("," + history).contains("," + downText + ",")) {
				SharedPreferences.Editor editor = historyPrefs.edit();
				editor.putString("history", builder.toString());
				// commit writes synchronously. initSearchHistory reads this key the next time the
				// view is created.
				editor.commit();
			}
		}
	}

	DeptListAdapter deptSpinnerAdapter;
	DeptListAdapter nameSpinnerAdapter;
	DeptModel deptModel;
	DeptModel nameModel;
	String wordQuery;
	private void initViews(View view) {
		// Network state and preferences are read here because later init steps and click handlers
		// depend on them.
		calendar = Calendar.getInstance();
		// Network state is read here for the first loads. The name list, the submit and the location
		// list check the current state again.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		selectDateLayout = (LinearLayout) view.findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
		timeUnitLayout = (LinearLayout) view.findViewById(R.id.usetimedanwei);
		carTypeSelectLayout = (LinearLayout) view.findViewById(R.id.layoutcartype);
		lineView = view.findViewById(R.id.viewline);
		dateShow = (TextView) view.findViewById(R.id.dateshow);
		unitText = (TextView) view.findViewById(R.id.danwei);
		locationProgress = (ProgressBar) view.findViewById(R.id.progreeelocation);
		upLocationEditText = (EditText) view.findViewById(R.id.up_location);
		carTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
		driverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);
		downLocationEditText = (AutoCompleteTextView) view
				.findViewById(R.id.down_location);
		reasonEditText = (EditText) view.findViewById(R.id.ed_reason);
		dayEditText = (EditText) view.findViewById(R.id.txt_day);
		userNameEditText = (EditText) view.findViewById(R.id.txt_username);
		carTypeGrid = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) view.findViewById(R.id.drivergridView);
		submitButton = (Button) view.findViewById(R.id.submit);
		commonLocationButton = (Button) view.findViewById(R.id.btn_common);
		carNumInput = (EditText) view.findViewById(R.id.et_uusercarnum);
		phoneEditText = (EditText) view.findViewById(R.id.txt_phone);
		taskTypeSpinner = (Spinner) view.findViewById(R.id.spin_leibie);
		scopeSpinner = (Spinner) view.findViewById(R.id.spin_fanwei);
		carTypeSpinner = (Spinner) view.findViewById(R.id.spin_apply_cartype);
		deptSpinner = (Spinner) view.findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) view.findViewById(R.id.spin_name);
		pincheSpinner = (Spinner) view.findViewById(R.id.spin_pinche);
		remarkEditText = (EditText) view.findViewById(R.id.ed_beizu);
		deptProgress = (ProgressBar) view.findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) view.findViewById(R.id.progressname);
		// Four preference files: login values, search history (the same file saveSearchHistory
		// writes), the draft, and the current position whose mCurrentTab key showSubmitDialog
		// reads.
		loginPrefs = getActivity().getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		searchHistoryPrefs = getActivity().getSharedPreferences(
				"search_history.xml", Context.MODE_PRIVATE);
		draftPrefs = getActivity().getSharedPreferences(
				"applycar_infor.xml", Context.MODE_PRIVATE);
		positionPrefs = getActivity().getSharedPreferences("currentposition",
				Context.MODE_PRIVATE);
		// Every one of these rows is routed to onClick by its view id.
		selectDateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);
		timeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		reasonButtonsLayout = (LinearLayout) view
				.findViewById(R.id.ll_user_car_reason);
		refreshProgress = (ProgressBar) view.findViewById(R.id.viewrefresh);
		// initReasonButtons depends on reasonOptions, which onCreateView loads before calling this
		// method.
		initReasonButtons();
		String searchHistoryString = searchHistoryPrefs.getString(
				"history", "");
		// The saved history feeds the down-location auto-complete.
		initSearchHistory(searchHistoryString);
	}

	private String reasonOptions[];
	private void initReasonButtons() {
		// Inflates one button per reason. The tag holds the index as text, for example "2" for the
		// third reason, and each button gets its own ReasonClickListener bound to this fragment.
		for (int i = 0; i < reasonOptions.length; i++) {
			View buttonView = View.inflate(getActivity(),
					R.layout.car_easy_applycar_reason_button, null);
			TextView reasonBtn = (TextView) buttonView.findViewById(R.id.tv);
			reasonBtn.setText(reasonOptions[i]);
			reasonBtn.setTag(i + "");
			reasonBtn.setOnClickListener(new ReasonClickListener(this));
			reasonButtonsLayout.addView(buttonView);
		}
	}

	private boolean networkAvailable;
	ProgressBar refreshProgress;

	/**
	 * Overlay window state. floatMenuView is non-null only while the overlay is attached, which
	 * onPause and onDestroy check before removing it.
	 */
	private WindowManager.LayoutParams floatLayoutParams = null;
	private LinearLayout floatMenuView;
	private WindowManager windowManager;
	private ImageButton floatMenuButton;

	private void initUserInfo() {

		// The saved login phone and name are shown in parentheses after each hint text.
		// submitApply falls back to them when the fields are left empty.
		phone = loginPrefs.getString(
				"phone", "");
		realName = loginPrefs
				.getString("realname", "");

		phoneEditText.setHint(getResources().getString(R.string.chengcherenphone)+"("+
				phone+")");
		userNameEditText.setHint(getResources().getString(R.string.usernameusecar)+"("+
				realName+")");

		// Option arrays for the spinners. They must be loaded before the init*Spinner calls in
		// onCreateView read them.
		taskTypeOptions = getResources().getStringArray(R.array.tasktype_list_apply);
		useCarOptions = getResources().getStringArray(R.array.usecar_list);
		useCarIds = getResources().getStringArray(R.array.usecar_list_int);
		pincheOptions = getResources().getStringArray(R.array.pincar_list_name);
		pincheIds = getResources().getStringArray(R.array.pincar_list_id);
		arguments = getArguments();

		// Without arguments, serverModel, centerOrganId and law stay null, and the apply car-type
		// row stays visible.
		if(arguments != null){
			serialNumber = arguments.getString("sn");
			organId = arguments.getString("organid");
			userId = arguments.getString("userid");
			System.out.println("userid: "+ userId);
			serverModel = arguments.getString("servermodel");
			centerOrganId = arguments.getString("centerOrganid");
			law = arguments.getString("law");
			System.out.println("servermodel: "+ serverModel);
			Log.v("---ly---",serialNumber+"");
			// Each missing argument falls back to the login preferences. law defaults to "1" when
			// neither source has a value.
			if(TextUtils.isEmpty(serverModel)){
				serverModel = loginPrefs.getString("servermodel",
						"");
			}

			if(TextUtils.isEmpty(centerOrganId)){
				centerOrganId = loginPrefs.getString("centerOrganid",
						"");
			}
			if(TextUtils.isEmpty(law)){
				law = loginPrefs.getString("law",
						"1");
			}

			// When arguments are present, the apply car-type row and its divider line are hidden
			// and both fields are cleared. initCarTypeSpinner runs after this method.
			applyCarTypeName = "";
			applyCarTypeId = "";
			carTypeSelectLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
		// A law of "0" or "2" selects the 02 lists. Any other value, including null when there
		// were no arguments, selects list1.
		if(!"0".equals(law) && !"2".equals(law)){
			carTypeOptions = getResources().getStringArray(R.array.apply_car_type_list1);
			carTypeOptionIds = getResources().getStringArray(R.array.apply_car_type_id_list1);
		}else {
			carTypeOptions = getResources().getStringArray(R.array.apply_car_type_list02);
			carTypeOptionIds = getResources().getStringArray(R.array.apply_car_type_id_list02);
		}
	}

	/**
	 * Half the length of AppConstants.MINUTE_OPTIONS, using integer division; for example, 12
	 * options give 6. showDateTimePicker passes it directly to setCurrentMinute before
	 * DateUtil.setupMinutePicker is applied.
	 */
	int defaultMinute = AppConstants.MINUTE_OPTIONS.length / 2;
	double latitudeNum = 0;
	double longitudeNum = 0;
	/**
	 * Set by startLocation and cleared by stopLocation.
	 */
	LocationClient locationClient = null;

	@Override
	public void onDestroy() {
		// Location updates are stopped before the fragment is torn down.
		stopLocation();

		super.onDestroy();
		
		// Usually already null here, because onPause removed the overlay.
		if(floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
	}

	private void stopLocation(){
		// Only a started client is unregistered and stopped. Both the listener and the client
		// references are then cleared.
		if(locationClient!=null && locationClient.isStarted()){
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			
			locationClient.stop();
			locationClient = null;
		}
	}

	TextView noticeText;

	@Override
	public void onPause() {
		super.onPause();
		
		// The overlay is removed on every pause and added again by showFloatMenu on resume, so it
		// appears only while this fragment is resumed.
		if(floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
		
		// StatService.onPause and onResume are called as a pair around the fragment's visible
		// period.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		showFloatMenu();
		StatService.onResume(this);
	}

	/**
	 * commonLocations is reused by showCommonLocations, so a non-empty list is shown without
	 * another request.
	 */
	List locationListCache = new ArrayList();
	List locationCache = new ArrayList();
	List commonLocations = new ArrayList();
	/**
	 * carTypeIds is recomputed by openDriverSelector and submitApply. driverIds is set by
	 * submitApply as "|"-joined ids.
	 */
	String carTypeIds;
	String driverIds;
	private String law;

	/**
	 * 将字符串格式转换成CarTypeModel对象
	 * 
	 * @param carTypeStr
	 *            以","分隔的车辆, 每辆车5个字段以"|"分隔
	 * @return
	 */
	private List parseCarTypes(String carTypeStr) {
		// Example: "7|m|t|p|2,8|n|u|q|1" yields two models, and an entry with any field count
		// other than five is skipped. The fifth field goes through Integer.valueOf, so a
		// non-numeric value throws NumberFormatException. Each parsed model starts with count 1
		// and marked selected.
		List models = new ArrayList();
		if (!TextUtils.isEmpty(carTypeStr)) {
			// 将每辆车以","分割出来
			String carTypes[] = carTypeStr.split(",");
			for (int i = 0; i < carTypes.length; i++) {
				// The pipe is escaped because split takes a regular expression, and a bare | would
				// match the empty string.
				String carType[] = carTypes[i].split("\\|");
				if (carType != null && carType.length == 5) {
					CarTypeModel model = new CarTypeModel();
					model.setId(carType[0]);
					model.setModelName(carType[1]);
					model.setCarType(carType[2]);
					model.setPlate(carType[3]);
					model.setCategory(Integer.valueOf(carType[4]));
					model.setSelectedCount(1);
					model.setSelected(true);
					models.add(model);
				}
			}
			return models;
		}
		return models;
	}

	/**
	 * 将字符串转换成司机对象
	 * 
	 * @param str
	 * @return
	 */
	private List parseDrivers(String str) {
		// Example: "1|a|p,2|b|q" yields two drivers. Entries without exactly three fields are
		// dropped. Empty or null input gives an empty list.
		List<DriverModel> models = new ArrayList<DriverModel>();
		if (!TextUtils.isEmpty(str)) {
			String array[] = str.split(",");
			for (int i = 0; i < array.length; i++) {
				String item[] = array[i].split("\\|");
				if (item != null && item.length == 3) {
					DriverModel model = new DriverModel();
					model.setId(item[0]);
					model.setName(item[1]);
					model.setPhone(item[2]);
					models.add(model);
				}
			}
			return models;
		}
		return models;
	}

	/**
	 * 将司机对象转换成字符串 0|1|2,0|1|2
	 * 
	 * @param drivers
	 * @return
	 */
	private String driverModelsToString(List<DriverModel> drivers) {
		// Inverse of parseDrivers: fields are joined by | and drivers by commas, with no trailing
		// comma, for example "1|a|p,2|b|q". Field values must not contain "," or "|", or they will
		// not split back into the same drivers.
		String result = "";
		if (drivers == null || drivers.size() == 0) {
			return result;
		}
		for (int i = 0; i < drivers.size(); i++) {
			if (i == drivers.size() - 1) {
				result = result + drivers.get(i).getId() + "|";
				result = result + drivers.get(i).getName() + "|";
				result = result + drivers.get(i).getPhone();
			} else {
				result = result + drivers.get(i).getId() + "|";
				result = result + drivers.get(i).getName() + "|";
				result = result + drivers.get(i).getPhone() + ",";
			}
		}
		return result;
	}

	/**
	 * Takes the first |-field of every comma entry, whatever its field count, so "1|a|p,2" gives
	 * ["1", "2"].
	 */
	private List parseDriverIds(String str) {
		List ids = new ArrayList();
		if (!TextUtils.isEmpty(str)) {
			String array[] = str.split(",");
			for (int i = 0; i < array.length; i++) {
				String item[] = array[i].split("\\|");
				if (item != null) {
					ids.add(item[0]);
				}
			}
			return ids;
		}
		return ids;
	}

	/**
	 * Produces the layout parseCarTypes reads: five |-joined fields per car, cars joined by
	 * commas, with the category written last, for example "7|m|t|p|2".
	 */
	private String carTypeModelsToString(List<CarTypeModel> carTypes) {
		String result = "";
		if (carTypes == null || carTypes.size() == 0) {
			return result;
		}
		for (int i = 0; i < carTypes.size(); i++) {
			if (i == carTypes.size() - 1) {
				result = result + carTypes.get(i).getId() + "|";
				result = result + carTypes.get(i).getModelName() + "|";
				result = result + carTypes.get(i).getCarType() + "|";
				result = result + carTypes.get(i).getPlate() + "|";
				result = result + carTypes.get(i).getCategory();
			} else {
				result = result + carTypes.get(i).getId() + "|";
				result = result + carTypes.get(i).getModelName() + "|";
				result = result + carTypes.get(i).getCarType() + "|";
				result = result + carTypes.get(i).getPlate() + "|";
				result = result + carTypes.get(i).getCategory() + ",";
			}
		}
		return result;
	}

	private void showDateTimePicker() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dateTimeLayout = View.inflate(getActivity(),
				R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(dateTimeLayout);
		// The calendar is reset to now each time the picker opens, so the pickers start at today's
		// date and the current hour.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// The minute starts at defaultMinute, not at the current minute.
		timePicker.setCurrentMinute(defaultMinute);
		DateUtil.setupMinutePicker(timePicker);
		// DateTimePositiveListener receives both pickers so it can read the chosen values. The
		// cancel listener receives only the fragment.
		builder.setPositiveButton(R.string.submit,
				new DateTimePositiveListener(this, datePicker,
						timePicker)).setNegativeButton(
						R.string.cancel, new DateTimeNegativeListener(this));
		AlertDialog dateTimeDialog = builder.create();
		dateTimeDialog.show();
	}

	/**
	 * Static bridge so helper classes in this package can run the private time check against a
	 * given fragment.
	 */
	static boolean isTimeValid(ApplyCityMaAnShanCityCarFragment fragment, Date date) {
		return fragment.isTimeValid(date);
	}

	private boolean isTimeValid(Date date) {

		// The current time is formatted and re-parsed with dateFormatter to cut it to whole
		// minutes; for example, 10:15:42 becomes 10:15. A choice in the current minute or later
		// passes, an earlier one shows a toast and returns false, and a parse failure falls
		// through to true.
		Calendar tmp = Calendar.getInstance();
		Date tmpDate = tmp.getTime();
		String timenow = dateFormatter.format(tmpDate);
		try {
			Date tmpConverted = dateFormatter.parse(timenow);
			System.out.println("nowtime=" + timenow);
			System.out.println("seltime=" + date);
			if (tmpConverted.after(date)) {
				Toast.makeText(getActivity(),
						R.string.alertmsg,
						Toast.LENGTH_SHORT).show();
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

	private void locateCurrentPosition() {

		// Reverse geocoding starts only once both myLatitude and myLongitude are non-empty;
		// otherwise a toast is shown. getActivity is checked first because the fragment may no
		// longer be attached.
		if (!TextUtils.isEmpty(myLatitude) && !TextUtils.isEmpty(myLongitude)) {
			System.out.println("myLatitude: "+myLatitude+" myLongitude: "+myLongitude);
			// 处理反向地址解析
			new ReverseGeocodeTask(this).execute(new String[] {
					myLatitude, myLongitude });
		} else {
			if(getActivity() != null){
				Toast.makeText(getActivity(), R.string.locationnowing, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * With a centerOrganId the pager picker opens with the spinner's id as carsignid. Otherwise the
	 * self-selection picker opens. Both use request code 0.
	 */
	final void openCarTypeSelector(){
		// Both pickers receive the current selectedCarModels and selectedCarTypes as serializable
		// lists. onActivityResult reads them back under request code 0.
		if (!TextUtils.isEmpty(centerOrganId)) {

			final Intent intent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
			// carSelect is 1 for this picker and 0 for the self-selection picker.
			intent.putExtra("carSelect", 1);
			intent.putExtra("orgId", organId);
			final Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
			bundle.putSerializable("carTypeModels", (Serializable) selectedCarTypes);
			bundle.putString("userid", userId);
			bundle.putString("organid", centerOrganId);
			bundle.putString("haszhuanche", zhuanCheStatus);
			bundle.putString("carsignid", applyCarTypeId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}else {
			Intent intent = new Intent(getActivity(), MySelectCarSelfActivity.class);
			intent.putExtra("carSelect", 0);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
			bundle.putSerializable("carTypeModels", (Serializable) selectedCarTypes);
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 选择司机, 需先选择车型
	 */
	final void openDriverSelector() {

		// The driver picker opens only once at least one car model is chosen. The joined ids, for
		// example "3|5", are only tested for emptiness here.
		carTypeIds = carTypeIdsJoined(selectedCarModels);
		if (!TextUtils.isEmpty(carTypeIds)) {

			// With a center organ id, the company driver picker opens with that id. Both driver
			// pickers use request code 1 and receive the current selectedDriverIds, which is null
			// until a driver result or a draft supplies it.
			if (!TextUtils.isEmpty(centerOrganId)) {
				Intent intent = new Intent(getActivity(),MySelectDriverCompanyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("organid", centerOrganId);
				bundle.putString("userid", userId);
				bundle.putStringArrayList("selectIds",(ArrayList<String>) selectedDriverIds);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}else {
				Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectIds",(ArrayList<String>) selectedDriverIds);
				bundle.putString("userid", userId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		} else {
			Toast.makeText(getActivity(),
					R.string.cartypenotnull,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Driver ids from the driver picker result or parsed from a draft. They are passed back to the
	 * picker the next time it opens.
	 */
	private List selectedDriverIds;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any non-null data updates the selection. Code 1 replaces
		// the drivers and code 0 replaces the cars.
		if (requestCode == 1 && data != null) {
			// 重置原始数据
			selectedDrivers.clear();
			selectedDrivers = data
					.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter driverLAdapter = new DriverListAdapter(getActivity(),
					selectedDrivers);
			// The driver string is rebuilt for drafts. A missing list extra yields an empty
			// string, because driverModelsToString returns "" for null.
			driverInfoStr = driverModelsToString(selectedDrivers);
			System.out.println("driverstrsv=" + driverInfoStr);
			driverGrid.setAdapter(driverLAdapter);
		} else if (requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The flag extra may be absent, which leaves selectFlag null.
				selectFlag = bundle.getString("flag");
				selectedCarModels = (List<CarTypeModel>) bundle
						.getSerializable("selectModels");
				selectedCarTypes = (List<CarTypeModel>) bundle
						.getSerializable("carTypeModels");

				// CarTypeAdapter gets false as its third argument only when a center organ id
				// exists and the flag is "1". Every other case gets true, including a null or
				// empty flag and the case with no center organ id.
				if (!TextUtils.isEmpty(centerOrganId)) {
					if(TextUtils.isEmpty(selectFlag)){
						carTypeAdapterInstance = new CarTypeAdapter(getActivity(),
								selectedCarModels, true);

						carTypeInfoStr = carTypeModelsToString(selectedCarModels);
						carTypeGrid.setAdapter(carTypeAdapterInstance);
					}else if("1".equals(selectFlag)){
						carTypeAdapterInstance = new CarTypeAdapter(getActivity(), selectedCarModels,false);
						carTypeInfoStr = carTypeModelsToString(selectedCarModels);
						carTypeGrid.setAdapter(carTypeAdapterInstance);
					}else {
						carTypeAdapterInstance = new CarTypeAdapter(getActivity(),selectedCarModels,true);
						carTypeInfoStr = carTypeModelsToString(selectedCarModels);
						carTypeGrid.setAdapter(carTypeAdapterInstance);
					}
				}else {
					carTypeAdapterInstance = new CarTypeAdapter(getActivity(),
							selectedCarModels, true);
					carTypeInfoStr = carTypeModelsToString(selectedCarModels);
					carTypeGrid.setAdapter(carTypeAdapterInstance);
				}
			}
		}
	}

	/**
	 * 司机ID以"|"连接
	 */
	private String driverIdsJoined(List<DriverModel> drivers) {
		// Example: ids 4 and 9 give "4|9". A null or empty list gives "".
		String result = "";
		if (drivers == null || drivers.size() == 0) {
			return result;
		}
		for (int i = 0; i < drivers.size(); i++) {
			if (i == drivers.size() - 1) {
				result = result + drivers.get(i).getId();
			} else {
				result = result + drivers.get(i).getId() + "|";
			}
		}
		return result;
	}

	/**
	 * 车型ID以"|"连接
	 */
	private String carTypeIdsJoined(List<CarTypeModel> carTypes) {
		// Example: ids 3 and 5 give "3|5". Used for the non-center submit and for the
		// driver-picker check.
		String result = "";
		if (carTypes == null || carTypes.size() == 0) {
			return result;
		}
		for (int i = 0; i < carTypes.size(); i++) {
			if (i == carTypes.size() - 1) {
				result = result + carTypes.get(i).getId();
			} else {
				result = result + carTypes.get(i).getId() + "|";
			}
		}
		return result;
	}

	/**
	 * 车型ID|数量, 以","连接
	 */
	private String carTypeIdsAndCounts(List<CarTypeModel> carTypes) {
		// Example: id 3 with count 2 and id 5 with count 1 give "3|2,5|1". Used by submitApply
		// when a center organ id exists.
		String result = "";
		if (carTypes == null || carTypes.size() == 0) {
			return result;
		}
		for (int i = 0; i < carTypes.size(); i++) {
			if (i == carTypes.size() - 1) {
				result = result + carTypes.get(i).getId() + "|" + carTypes.get(i).getSelectedCount();
			} else {
				result = result + carTypes.get(i).getId() + "|" + carTypes.get(i).getSelectedCount() + ",";
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {

		// Every clickable row registered in initViews comes here. Ids not listed fall through to
		// default and are ignored.
		switch (v.getId()) {
			case R.id.selectdate:
				// 触发选择时间
				showDateTimePicker();
				break;
			case R.id.usetimedanwei:
				// The unit row opens the unit popup below itself or closes it if it is already
				// showing.
				if (timeUnitPopup.isShowing())
					timeUnitPopup.dismiss();
				else {
					timeUnitPopup.showAsDropDown(v);
				}
				break;
			case R.id.dingweilocationicon:
				locateCurrentPosition();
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
			default:
				break;
		}
	}

	private void showCommonLocations() {

		// A second tap closes the popup. Otherwise the popup opens at the bottom of R.id.main
		// before the network check, so it appears even when offline.
		if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
			commonLocationPopup.dismiss();
		} else {
			commonLocationPopup.showAtLocation(getActivity()
							.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(getActivity())) {

				// A cached non-empty list is shown directly. Otherwise LocationLoadTask fetches
				// the list, with the URL as its single parameter.
				if (commonLocations != null && commonLocations.size() != 0) {
					LocationListAdapter commonLocAdapter = new LocationListAdapter(
							getActivity(), commonLocations);
					commonLocationList.setAdapter(commonLocAdapter);

				} else {
					new LocationLoadTask(this).execute(new String[] {
							AppConstants.COMMON_LOCATION_URL });
				}
			} else {
				Toast.makeText(getActivity(), R.string.netexception,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	ProgressBar locationProgress;
	String selectLocation;

	private void submitApply() {
		// An empty phone or name field falls back to the saved login value. The results are
		// written to the phone and realName fields, which the dialog reads.
		String typedPhone = phoneEditText.getText().toString().trim();
		phone = TextUtils.isEmpty(typedPhone) ? loginPrefs.getString("phone", "") : typedPhone;
		String typedName = userNameEditText.getText().toString().trim();
		realName = TextUtils.isEmpty(typedName) ? loginPrefs.getString("realname", "") : typedName;
		carNum = carNumInput.getText().toString().trim();//乘车人数
		startDate = dateShow.getText().toString().trim();//选取时间
		upPlace = upLocationEditText.getText().toString().trim();//填入出发地
		downPlace = downLocationEditText.getText().toString().trim();//填入目的地
		reasonText = reasonEditText.getText().toString().trim();//填入用车事由
		remark = remarkEditText.getText().toString().trim();//填入备注
		//时间单位
		timeUnit = unitText.getText().toString().trim();
		String days = dayEditText.getText().toString().trim();//填入天数
		// Days and unit are joined with no separator; for example, "2" followed by the unit
		// label's text.
		useDaysAndUnit = days + timeUnit;
		//已选择的司机ID
		driverIds = driverIdsJoined(selectedDrivers);
		//车辆类型组合
		if (!TextUtils.isEmpty(centerOrganId)){
			carTypeIds = carTypeIdsAndCounts(selectedCarModels);
		}else{
			carTypeIds = carTypeIdsJoined(selectedCarModels);
		}
		//判断的逻辑
		if (TextUtils.isEmpty(realName)
				|| getResources().getString(R.string.pleaseselect).equals(realName))
		{
			// Checks run in a fixed order and only the first failure shows a toast: name, start
			// time, days, up place, reason, task level, car types, then network. The name check
			// also rejects the placeholder text R.string.pleaseselect.
			Toast.makeText(getActivity(),
					R.string.selectusercar,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(startDate)) {
			Toast.makeText(getActivity(),
					R.string.starttimenotnull,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(days)) {
			Toast.makeText(getActivity(),
					R.string.inputusedays,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upPlace)) {
			Toast.makeText(getActivity(),
					R.string.inputshanglocation,
					Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(reasonText)){
			Toast.makeText(getActivity(), R.string.beizhustr,
					Toast.LENGTH_SHORT).show();
		} else if(getResources().getString(R.string.selectusertasklevel).equals(taskLevel)){
			// The task-level placeholder entry is rejected by comparing its text.
			Toast.makeText(getActivity(), R.string.selectusertasklevel,
					Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(carTypeIds)){
			Toast.makeText(getActivity(), R.string.pleaseselectcartype,
					Toast.LENGTH_SHORT).show();
		} else if (NetworkUtils.isNetworkAvailable(getActivity())) {

			// zhuanCheFlag is set before the driver check, so a later addDraft stores the current
			// value.
			boolean b = hasZhuanCheCar(selectedCarModels);
			if (b) {
				zhuanCheFlag = "1";
			} else {
				zhuanCheFlag = "0";
			}

			// 选择了专车则必须选择司机
			if (b&&TextUtils.isEmpty(driverIds)) {

				Toast.makeText(getActivity(),
						R.string.selectzhuanchedriver,
						Toast.LENGTH_SHORT).show();

			} else {
				// The collected, trimmed values go to the dialog. Submission continues in its
				// confirm listener.
				showSubmitDialog(useDaysAndUnit, phone, carNum, startDate, upPlace, downPlace, reasonText, realName, remark);
			}
		} else {
			Toast.makeText(getActivity(), R.string.netexception,
					Toast.LENGTH_SHORT).show();
		}
	}

	private String startDate;

	/**
	 * Compared with "success" in showSubmitDialog to decide whether the driver row is visible.
	 */
	String zhuanCheStatus;
	private String remark;
	private void showSubmitDialog(final String daysAndUnit, final String phone, final String carNumStr, final String starttime,
								  final String up, final String down, final String reason, final String realname, final String backup) {
		View submitDialog = View.inflate(getActivity(),
				R.layout.car_easy_submit_dialog_inner, null);
		final Dialog edDialog = DialogUtil.createDialog(getActivity(), submitDialog, "确认提交用车申请");
		// The current tab from positionPrefs is handed to the confirm listener together with the
		// form values.
		final String currentTab = positionPrefs.getString("mCurrentTab", "");
		TextView sDate = (TextView) submitDialog.findViewById(R.id.startDatedialog);
		TextView userRenshu = (TextView) submitDialog.findViewById(R.id.usernumperson);
		TextView userPhone = (TextView) submitDialog.findViewById(R.id.userpersonphone);
		TextView usepersonup = (TextView) submitDialog.findViewById(R.id.userpersonup);
		TextView usepersondown = (TextView) submitDialog.findViewById(R.id.userpersondown);
		TextView usepersonreason = (TextView) submitDialog.findViewById(R.id.userpersonreason);
		TextView usepersoncar = (TextView) submitDialog.findViewById(R.id.userpersoncar);
		TextView usepersondriver = (TextView) submitDialog.findViewById(R.id.userpersondriiver);
		TextView userpersondays = (TextView) submitDialog.findViewById(R.id.usedays);
		TextView userpersonname = (TextView) submitDialog.findViewById(R.id.userperson);
		TextView usertasklevel = (TextView) submitDialog.findViewById(R.id.taskleibie);
		TextView userapplyscorpe = (TextView) submitDialog.findViewById(R.id.scorpe);
		TextView usernearcar =  (TextView) submitDialog.findViewById(R.id.applycartype);
		TextView usenearpinche = (TextView) submitDialog.findViewById(R.id.pinchedialog);
		TextView usebeizhuremark = (TextView) submitDialog.findViewById(R.id.dialog_beizu);
		LinearLayout dialogLayout = (LinearLayout) submitDialog.findViewById(R.id.dialogcartypelayout);
		LinearLayout cargrouplayout = (LinearLayout) submitDialog.findViewById(R.id.sixs);
		LinearLayout linearLayout = (LinearLayout) submitDialog.findViewById(R.id.showdirver);
		final Button dialogCancel = (Button) submitDialog.findViewById(R.id.dialogCancel);
		final Button dialogSubmit = (Button) submitDialog.findViewById(R.id.dialogSubmit);
		sDate.setText(starttime);
		// The car-group row and the car-type list row are hidden in this form.
		cargrouplayout.setVisibility(View.GONE);
		if ("success".equals(zhuanCheStatus)){
			linearLayout.setVisibility(View.VISIBLE);
		}else {
			linearLayout.setVisibility(View.GONE);
		}
		userRenshu.setText(carNumStr);
		// this.phone is shown here. submitApply assigned it the same value it passed as the phone
		// parameter.
		userPhone.setText(this.phone);
		usepersonup.setText(up);
		usepersondown.setText(down);
		usepersonreason.setText(reason);
		userpersonname.setText(realname);
		userpersondays.setText(daysAndUnit);
		usertasklevel.setText(taskLevel);
		userapplyscorpe.setText(useCarCategory);
		usernearcar.setText(applyCarTypeName);
		usenearpinche.setText(pincheName);
		usebeizhuremark.setText(backup);

		dialogLayout.setVisibility(View.GONE);
		// 已选车型列表展示
		String carTypeName;
		String carTypesText = "";
		// With a center organ id and flag "1", cars are listed as name:count, for example
		// "m:2,n:1". Otherwise each car's type is listed, comma-separated, with no trailing comma.
		if(!TextUtils.isEmpty(centerOrganId)){
			if("1".equals(selectFlag)){
				if(selectedCarModels != null){
					for (int i = 0; i < selectedCarModels.size(); i++) {
						if (i == selectedCarModels.size() - 1) {
							carTypesText += selectedCarModels.get(i).getModelName() + ":" + selectedCarModels.get(i).getSelectedCount();
						} else {
							carTypesText += selectedCarModels.get(i).getModelName() + ":" + selectedCarModels.get(i).getSelectedCount() + ",";
						}
					}
				}
				usepersoncar.setText(carTypesText);
			}else {
				if(selectedCarModels != null){
					for (int i = 0; i < selectedCarModels.size(); i++) {
						if (i == selectedCarModels.size() - 1) {
							carTypesText += selectedCarModels.get(i).getCarType();
						} else {
							carTypesText += selectedCarModels.get(i).getCarType()+ ",";
						}

					}
				}
				usepersoncar.setText(carTypesText);
			}
		}else {
			if(selectedCarModels != null){
				for (int i = 0; i < selectedCarModels.size(); i++) {
					if (i == selectedCarModels.size() - 1) {
						carTypeName = selectedCarModels.get(i).getCarType();
						carTypesText += carTypeName;
					} else {
						carTypeName = selectedCarModels.get(i).getCarType();
						carTypesText += carTypeName + ",";
					}

				}
			}
			usepersoncar.setText(carTypesText);
		}
		// 已选司机列表展示
		String driver,driverNames ="";
		// Driver names are joined by commas. An empty selection leaves the row blank.
		if(selectedDrivers != null){
			for (int i = 0; i < selectedDrivers.size(); i++) {
				if (i == selectedDrivers.size() -1) {
					driver = selectedDrivers.get(i)
							.getName();
					driverNames += driver;
				} else {
					driver = selectedDrivers.get(i)
							.getName();
					driverNames += driver + ",";
				}

			}
		}
		usepersondriver.setText(driverNames);
		// Both listeners receive the dialog. The confirm listener also receives every collected
		// value and currentTab.
		dialogCancel.setOnClickListener(new SubmitDialogCancelListener(this, edDialog));
		dialogSubmit.setOnClickListener(new SubmitDialogConfirmListener(this, starttime, edDialog, daysAndUnit, carNumStr, up, down, reason, phone, realname, backup, currentTab));
	}
	/**
	 * Saves the raw field text and the serialized selections under fixed keys. The flag marks a
	 * draft as present, and userid ties it to the current user; initDraftData checks both before
	 * restoring. servermodel is stored so car models are restored only under the same server
	 * model.
	 */
	final void addDraft() {
		SharedPreferences.Editor edit = draftPrefs.edit();

		edit.putBoolean("flag", true);
		edit.putString("userid", userId);
		edit.putString("useperson", userNameEditText.getText().toString());
		edit.putString("userphone", phoneEditText.getText().toString());
		edit.putString("renshu", carNumInput.getText().toString());
		edit.putString("day", dayEditText.getText().toString());
		edit.putString("upplace", upLocationEditText.getText().toString());
		edit.putString("downplace", downLocationEditText.getText().toString());
		edit.putString("reason", reasonEditText.getText().toString());
		edit.putString("flag_zc", zhuanCheFlag);
		edit.putString("driverstrsv", driverInfoStr);
		edit.putString("cartypestrsv", carTypeInfoStr);
		edit.putString("servermodel", serverModel);
		edit.commit();
	}

	final void initDraftData() {

		String creator = draftPrefs.getString("userid", "");
		boolean isExisted = draftPrefs.getBoolean("flag", false);

		// A draft is restored only when one was saved and it belongs to this userId. A null userId
		// never matches, because the stored value defaults to "" rather than null.
		if (isExisted && creator.equals(userId)) {
			String username = draftPrefs.getString("useperson", "");
			String userphone = draftPrefs.getString("userphone", "");
			String renshu = draftPrefs.getString("renshu", "");
			String day = draftPrefs.getString("day", "");
			String up = draftPrefs.getString("upplace", "");
			String down = draftPrefs.getString("downplace", "");
			String reason = draftPrefs.getString("reason", "");
			String servermodelDraft = draftPrefs.getString("servermodel", "");
			
			driverInfoStr = draftPrefs.getString("driverstrsv", "");
			carTypeInfoStr = draftPrefs.getString("cartypestrsv", "");
			zhuanCheFlag = draftPrefs.getString("flag_zc", "");

			// 取当前时间
			String dateshow;
			// The start time is not stored in the draft. It is set to DateUtil.formatDate of the
			// current time.
			Date now = new Date();
			dateshow = DateUtil.formatDate(now);
			dateShow.setText(dateshow);

			userNameEditText.setText(username);
			phoneEditText.setText(userphone);
			carNumInput.setText(renshu);
			dayEditText.setText(day);
			upLocationEditText.setText(up);
			downLocationEditText.setText(down);
			reasonEditText.setText(reason);

			selectedDrivers = parseDrivers(driverInfoStr);
			System.out.println("driverinfor=" + driverInfoStr);
			selectedDriverIds = parseDriverIds(driverInfoStr);
			DriverListAdapter driverLAdapter = new DriverListAdapter(getActivity(),
					selectedDrivers);
			driverGrid.setAdapter(driverLAdapter);
			driverGrid.setOnItemClickListener(new DriverItemClickListener2(this));
			// Car models are restored only when the draft's servermodel equals the current one.
			// Drivers are restored in every case.
			if (servermodelDraft.equals(serverModel)) {
				selectedCarModels = parseCarTypes(carTypeInfoStr);
				System.out.println("cartypestrsv=" + carTypeInfoStr);
				if(selectedCarModels != null && selectedCarModels.size() != 0){
					// The saved flag goes onto the first model only, which is enough for
					// hasZhuanCheCar to find it when it is "1".
					selectedCarModels.get(0).setZhuanCheFlag(zhuanCheFlag);
				}
				CarTypeAdapter draftCarTypeAdapter = new CarTypeAdapter(getActivity(),
						selectedCarModels, false);
				carTypeGrid.setAdapter(draftCarTypeAdapter);
				carTypeGrid
						.setOnItemClickListener(new CarTypeItemClickListener(this));
			}
		} else {
			Toast.makeText(getActivity(),
					R.string.applyfirst,
					Toast.LENGTH_SHORT).show();
		}
	}
    //悬浮框
    @SuppressLint("InflateParams")
	private void showFloatMenu() 
    {
    	// Adds a TYPE_PHONE overlay at the top right of the screen through the application's
    	// WindowManager. FLAG_NOT_FOCUSABLE keeps key input with the window underneath, and
    	// wrap-content sizing keeps the overlay no larger than its content.
    	floatLayoutParams = new WindowManager.LayoutParams();
    	windowManager = (WindowManager)getActivity().getApplication().getSystemService(getActivity().getApplication().WINDOW_SERVICE);
    	
    	floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    	floatLayoutParams.format = PixelFormat.RGBA_8888;
    	floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    	floatLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
    	floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    	floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	floatMenuView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.alert_window_menu, null);
    	// If the window cannot be added, for example when overlay permission is refused,
    	// floatMenuView is cleared so onPause and onDestroy skip removal, and no click listeners
    	// are attached.
    	try {
    		windowManager.addView(floatMenuView, floatLayoutParams);
    	} catch (WindowManager.BadTokenException | SecurityException e) {
    		floatMenuView = null;
    		return;
    	}
    	floatMenuButton = (ImageButton)floatMenuView.findViewById(R.id.alert_window_imagebtn);
   	   	// The view is measured with unspecified specs, which gives its natural wrap-content size.
   	   	floatMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        
        // The button and the surrounding view each get a listener class bound to this fragment.
        floatMenuButton.setOnClickListener(new FloatButtonClickListener(this));
        floatMenuView.setOnClickListener(new FloatViewClickListener(this));
    }

}
