/*
 * Builds and submits a vehicle request form inside a support Fragment. onCreateView inflates the
 * layout, wires the click handlers, reads user data from preferences and arguments, starts Baidu
 * location updates and launches background loads for checkers, center car types and department and
 * person names. Car types and drivers are picked in other activities started for result, and
 * onActivityResult stores them both as lists and as pipe-and-comma strings. submitApply validates
 * the fields and opens a confirmation dialog. saveDraft and restoreDraft round-trip the form
 * through the applycar_infor.xml preferences, and a floating window menu is added on resume and
 * removed on pause and destroy.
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
import android.view.WindowManager.LayoutParams;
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
import com.obvoto.careasy.model.OptionModel;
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
import java.util.Iterator;
import java.util.List;

/**
 * 用车申请界面
 */
public class ApplyCityBbCarFragment extends Fragment implements
		View.OnClickListener {

	private View useTimeUnitView;
	private View commonLocationView;

	private LinearLayout dateLayout;
	LinearLayout locationIconLayout;
	private LinearLayout useTimeUnitLayout;
	private LinearLayout hourItem;
	private LinearLayout dayItem;
	private LinearLayout banDayItem;

	TextView dateTextView;
	TextView unitTextView;
	EditText upLocationInput;
	AutoCompleteTextView downLocationInput;
	EditText reasonInput;
	EditText peopleCountInput;
	EditText phoneInput;
	private EditText remarkInput;

	NoScrollGridView carTypeGrid;
	NoScrollGridView driverGrid;

	private RelativeLayout carTypeLayout;
	private RelativeLayout driverLayout;
	RelativeLayout commonLocationLayout;
	LinearLayout commonLoadingLayout;

	private Button submitButton;
	private Button commonButton;

	PopupWindow useTimeUnitPopup;
	PopupWindow commonLocationPopup;

	private Calendar calendar;
	SharedPreferences loginPrefs;
	private SharedPreferences applyCarPrefs;
	private SharedPreferences positionPrefs;
	private SharedPreferences searchHistoryPrefs;//搜索历史
	/**
	 * Taken from the fragment arguments. When it is non-empty, initUserInfo starts loadSelectedCar
	 * with it.
	 */
	String sn;
	String userId;
	String userPhone;
	String realName;
	String organId;
	String centerOrganId;
	/**
	 * Rebuilt from selectedCarTypes by openDriverPicker and submitApply. At submit it is
	 * "id|num,id|num" when centerOrganId is set and "id|id" otherwise, so its format depends on
	 * the branch that last wrote it.
	 */
	String carTypeParam;
	String driverParam;
	/**
	 * Set to "1" or "0" by submitApply from hasZhuanCheCar. saveDraft writes it under "flag_zc"
	 * and restoreDraft puts it back on the first restored car type.
	 */
	private String zhuanCheFlag;

	private String startTime;
	private String upLocation;
	private String downLocation;
	private String reason;
	private String remark;
	String hasZhuanChe;
	private String serverModel;
	private Bundle arguments;

	ProgressBar locationProgress;
	private ArrayAdapter historyAdapter;//搜索历史
	private LinearLayout reasonLayout;
	TextView tipTextView;
	ProgressBar refreshProgress;

	private LinearLayout floatMenuView;
	private WindowManager windowManager;
	private ImageButton floatButton;

	private CarTypeAdapter carTypeAdapter;

	private List<CarTypeModel> carTypeModels;
	List<CarTypeModel> selectedCarTypes;

	/**
	 * selectedDrivers as "id|name|phone" entries joined by commas, in the format parseDrivers
	 * reads back. It is written in onActivityResult and restoreDraft and saved by saveDraft.
	 */
	String driverStr;
	/**
	 * selectedCarTypes as "id|typeName|carName|desc|total" entries joined by commas. Each entry
	 * must keep exactly five fields, or parseCarTypes drops it on restore.
	 */
	String carTypeStr;
	ListView commonLocationList;
	Spinner checkSpinner;
	Spinner qianpiSpinner;
	ProgressBar checkProgress;
	ProgressBar qianpiProgress;
	String checkUserId;
	String checkUserNames[];
	String qianpiUserNames[];
	String qianpiUserId;
	String userIdCopy;
	ArrayAdapter nameAdapter = null;
	LinearLayout qianpiLayout;
	private boolean hasNetwork;

	Spinner deptSpinner;
	Spinner nameSpinner;
	ProgressBar deptProgress;
	ProgressBar nameProgress;
	DeptListAdapter deptItems;
	DeptListAdapter nameItems;
	ArrayAdapter deptAdapter = null;
	String selectedDeptId;
	DeptModel selectedDept;
	DeptModel selectedName;
	String deptNames[];
	String personNames[];

	String extraUserId;
	String spareId;
	String spareText;
	String extraText;
	String extraNote;

	String myLatStr;
	String myLngStr;

	/**
	 * Driver ids handed to the driver picker as "selectIds". It stays null until onActivityResult
	 * or restoreDraft assigns it.
	 */
	List selectedDriverIds;
	List selectedDrivers = new ArrayList();

    /**
     * Minute precision. isNotInPast formats and then re-parses the current time with it to drop
     * seconds and milliseconds.
     */
    @SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Defaults to "1" and is overwritten by the car-type picker result. Together with a non-empty
	 * centerOrganId it chooses the CarTypeAdapter mode and how the confirmation dialog lists cars.
	 */
	String flag = "1";

	private String[] reasonTexts;
	double myLatitude = 0;
	double myLongitude = 0;
	LocationClient locationClient = null;

	/**
	 * Passed to the LocationClient in startLocation. stopLocation sets it to null after
	 * unregistering it.
	 */
	private BDLocationListener locationListener = new BaiduLocationCallback(this);

	/**
	 * Integer half of the options array length, for example 5 options give 2. showDatePicker uses
	 * it as the initial minute.
	 */
	int minuteStep = AppConstants.MINUTE_OPTIONS.length / 2;
	private LayoutParams floatLayoutParams = null;

	/**
	 * Only its size is read here: the qianpi row of the confirmation dialog is shown when it is
	 * non-empty.
	 */
	List qianpiList = new ArrayList();
	List deptList = new ArrayList();
	List nameList = new ArrayList();
	/**
	 * Cache of common locations. When it is non-empty, showCommonLocation binds it directly
	 * instead of loading it again. onDestroy clears it.
	 */
	List locationList = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.car_easy_applycar_bengbucity,
				container, false);
		// The lists and the reason strings must exist before initViews, because initReasonButtons,
		// called from there, iterates reasonTexts.
		carTypeModels = new ArrayList<CarTypeModel>();
		selectedCarTypes = new ArrayList<CarTypeModel>();
		reasonTexts = getResources().getStringArray(
				R.array.user_car_reasons_bengbu);
		initViews(view);
		// Must follow initViews, which assigns loginPrefs and phoneInput. It must also precede the
		// loads below, which depend on hasNetwork and on the centerOrganId it resolves.
		initUserInfo();
		startLocation();
		loadCheckers();
		initUseTimePopup();
		// Runs only when initUserInfo produced a non-empty centerOrganId.
		loadDepartments();
		loadDepartmentNames();
		loadPersonNames();

		return view;
	}

	private void initViews(View view) {

		calendar = Calendar.getInstance();
		// Checked once here. Every load method that tests hasNetwork uses this snapshot, while
		// submitApply and showCommonLocation check the network again at the moment they run.
		hasNetwork = NetworkUtils.isNetworkAvailable(this.getActivity());
		dateLayout = (LinearLayout) view.findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) view
				.findViewById(R.id.dingweilocationicon);
		useTimeUnitLayout = (LinearLayout) view
				.findViewById(R.id.usetimedanwei);
		dateTextView = (TextView) view.findViewById(R.id.dateshow);
		unitTextView = (TextView) view.findViewById(R.id.danwei);
		locationProgress = (ProgressBar) view
				.findViewById(R.id.progreeelocation);
		upLocationInput = (EditText) view.findViewById(R.id.up_location);
		carTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
		driverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);
		downLocationInput = (AutoCompleteTextView) view
				.findViewById(R.id.down_location);
		reasonInput = (EditText) view.findViewById(R.id.ed_reason);
		carTypeGrid = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) view.findViewById(R.id.drivergridView);
		submitButton = (Button) view.findViewById(R.id.submit);
		peopleCountInput = (EditText) view.findViewById(R.id.et_uusercarnum);
		phoneInput = (EditText) view.findViewById(R.id.txt_phone);
		commonButton = (Button) view.findViewById(R.id.btn_common);
		checkSpinner = (Spinner) view.findViewById(R.id.spin_shenhe);
		qianpiSpinner = (Spinner) view.findViewById(R.id.spin_qianpi);
		checkProgress = (ProgressBar) view
				.findViewById(R.id.progressshenhe);
		qianpiProgress = (ProgressBar) view
				.findViewById(R.id.progressqianpi);
		qianpiLayout = (LinearLayout) view.findViewById(R.id.showqianpi);

		deptSpinner = (Spinner) view.findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) view.findViewById(R.id.spin_name);
		remarkInput = (EditText) view.findViewById(R.id.ed_beizu);

		deptProgress = (ProgressBar) view.findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) view.findViewById(R.id.progressname);

		// Four preference files are in use: login data, search history, the saved draft and the
		// current tab position, which showConfirmDialog reads.
		loginPrefs = getActivity().getSharedPreferences("rempsw.xml",
                Context.MODE_PRIVATE);
		searchHistoryPrefs=getActivity().getSharedPreferences("search_history.xml",
                Context.MODE_PRIVATE);
		applyCarPrefs = getActivity().getSharedPreferences("applycar_infor.xml", Context.MODE_PRIVATE);
		positionPrefs = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);

		dateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);
		useTimeUnitLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		commonButton.setOnClickListener(this);

		reasonLayout = (LinearLayout) view
				.findViewById(R.id.ll_user_car_reason);
		refreshProgress = (ProgressBar) view.findViewById(R.id.viewrefresh);

		// Needs reasonLayout, assigned just above, and reasonTexts, set in onCreateView.
		// initHistory in turn needs downLocationInput to exist.
		initReasonButtons();
		//初始化搜索历史
		initHistory(searchHistoryPrefs.getString("history", ""));
		initCommonLocationPopup();

	}

	private void initReasonButtons() {

		// Inflates one button per reason string into reasonLayout. Each TextView is tagged with
		// its index as a string, for example "0", "1", so ReasonButtonClickListener can tell which
		// one was pressed.
		for (int i = 0; i < reasonTexts.length; i++) {
			View view = View.inflate(getActivity(),
					R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(reasonTexts[i]);
			tv.setTag(i+"");
			tv.setOnClickListener(new ReasonButtonClickListener(this));
			reasonLayout.addView(view);
		}
	}

	/**
	 *初始化搜索历史
	 * 
	 */
	private void initHistory(String keywords){

		// Stored history ends with a comma, and String.split drops trailing empty strings, so
		// "A,B," gives ["A","B"]. An empty history gives a single empty entry.
		String[] arrkeyWord = keywords.split(",");
		 /* 建立数组适配器，并将数组绑定到数组适配器 */
		historyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, arrkeyWord);
		// 判断如果长度大于10则取最后10条数据
		if (arrkeyWord.length > 10) {
			//声明一个子数组
			String[] subKeyWord = new String[10];
			// saveSearchHistory appends new entries at the end, so these last ten are the newest
			// ones.
			System.arraycopy(arrkeyWord, arrkeyWord.length - 10, subKeyWord, 0, 10);

			// With 13 stored entries this copies indices 3 through 12 into the ten-slot array and
			// replaces the adapter built above.
			historyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, subKeyWord);
		}
		/* 当用户选择输入框的时候，会弹出一个下拉列表的提示，就是给AutoCompleteTextView对象设置一个数组适配器  */
		downLocationInput.setAdapter(historyAdapter);
	}

	private void loadDepartments() {

		// Starts CenterCarTypeLoadTask with centerOrganId and the center car-type URL. When
		// centerOrganId is empty nothing is loaded and no toast is shown.
		if (!TextUtils.isEmpty(centerOrganId)) {
			if (hasNetwork) {
				new CenterCarTypeLoadTask(this).execute(centerOrganId,
						AppConstants.CENTER_CAR_TYPE_URL);
			} else {
				Toast.makeText(getActivity(),
						R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void loadCheckers() {
		// Starts CheckerLoadTask with the checker URL when the snapshot in hasNetwork is true, and
		// shows a network toast otherwise.
		if (hasNetwork) {
			new CheckerLoadTask(this).execute(AppConstants.CHECK_USER_URL);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes a department id and starts QianpierLoadTask with it and the qianpi URL. It is gated by
	 * the same hasNetwork snapshot.
	 */
	void loadQianpiers(String deptId) {
		if (hasNetwork) {
			new QianpierLoadTask(this).execute(deptId, AppConstants.QIANPI_USER_URL);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
     * 保存搜索历史
	 */
	final void saveSearchHistory(){

		String text = downLocationInput.getText().toString().trim();
		// Opens the same file as searchHistoryPrefs. The downLocationInput adapter is not rebuilt
		// here, so a new entry appears in the dropdown only after initHistory runs again.
		SharedPreferences sp  = getActivity().getSharedPreferences("search_history.xml", getActivity().MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		StringBuilder sb = new StringBuilder(longhistory);
		// Example: stored "A,B," and text "B" gives ",A,B," containing ",B,", so nothing is
		// written. Text "C" stores "A,B,C,".
		if(!TextUtils.isEmpty(text)){
			//如果搜索框不为空
			sb.append(text + ",");
			// Written only when the text is not already a whole entry in the stored string.
			// The StringBuilder is extended before this check but is discarded when the text is
			// found.
			if(!("," + longhistory).contains("," + text + ",")){
				SharedPreferences.Editor edit=sp.edit();
				//把当前输入框的文字保存起来
				edit.putString("history", sb.toString());
				// commit writes synchronously on the calling thread and returns when the file is
				// written.
				edit.commit();
			}
		}
	}

	private void initUserInfo() {

		// The stored phone appears in the hint. submitApply uses it as the rider phone when the
		// input is left empty.
		userPhone = loginPrefs.getString("phone", "");
		realName = loginPrefs.getString("realname", "");
		phoneInput.setHint(getResources().getString(
				R.string.chengcherenphone)
				+ "(" + userPhone + ")");

		arguments = getArguments();

		// Without arguments, sn, userId, serverModel and centerOrganId all stay null, and the
		// preference fallbacks below are skipped.
		if (arguments != null) {
			sn = arguments.getString("sn");
			organId = arguments.getString("organid");
			userId = arguments.getString("userid");
			userIdCopy = userId;
			System.out.println("userid: " + userId);
			serverModel = arguments.getString("servermodel");
			centerOrganId = arguments.getString("centerOrganid");
			System.out.println("servermodel: " + serverModel);
			Log.v("---ly---", sn + "");

			// Uses hasNetwork, so initViews has to have run first.
			if (!TextUtils.isEmpty(sn)) {
				loadSelectedCar(sn);
			}
			// Each missing argument falls back to the value saved at login, so later code can
			// treat an empty centerOrganId as "no center organisation".
			if (TextUtils.isEmpty(serverModel)) {
				serverModel = loginPrefs.getString("servermodel", "");
			}
			if (TextUtils.isEmpty(centerOrganId)) {
				centerOrganId = loginPrefs.getString("centerOrganid", "");
			}
		}
	}

	/**
	 * 加载用车时间，时长选择pop
	 */
	@SuppressLint("InflateParams")
	private void initUseTimePopup() {

		useTimeUnitView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_usetime_danwei, null);
		useTimeUnitPopup = new PopupWindow(useTimeUnitView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// The background drawable is set along with outside-touchable, which PopupWindow needs on
		// older platform versions for an outside touch to dismiss it.
		useTimeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
		useTimeUnitPopup.setOutsideTouchable(true);
		useTimeUnitPopup.setFocusable(true);
		hourItem = (LinearLayout) useTimeUnitView.findViewById(R.id.xiaoshi);
		dayItem = (LinearLayout) useTimeUnitView.findViewById(R.id.day);
		banDayItem = (LinearLayout) useTimeUnitView.findViewById(R.id.banday);
		// Each of the three unit items gets its own listener object bound to this fragment. They
		// replace the text in unitTextView.
		hourItem.setOnClickListener(new HourOptionListener(this));
		dayItem.setOnClickListener(new DayOptionListener(this));
		banDayItem.setOnClickListener(new HalfDayOptionListener(this));
	}

	/**
	 * 加载常用地点
	 */
	@SuppressLint("InflateParams")
	private void initCommonLocationPopup() {

		commonLocationView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_commonlocation, null);
		commonLocationPopup = new PopupWindow(commonLocationView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// ARGB with alpha 0x7F gives a half-transparent black backdrop behind the list, which
		// slides in from the bottom.
		ColorDrawable cd = new ColorDrawable(0x7F000000);
		commonLocationPopup.setBackgroundDrawable(cd);
		commonLocationPopup.setOutsideTouchable(true);
		commonLocationPopup.setFocusable(true);
		commonLocationPopup.setAnimationStyle(R.style.AnimBottom);

		commonLocationLayout = (RelativeLayout) commonLocationView
				.findViewById(R.id.pop_layout);
		commonLoadingLayout = (LinearLayout) commonLocationView
				.findViewById(R.id.loadingpar);
		commonLocationList = (ListView) commonLocationView
				.findViewById(R.id.uplocationlistView);

		commonLocationLayout.setOnClickListener(this);
		// The second setOnClickListener replaces the first, so a tap on the popup layout goes to
		// CommonLocationDismissListener and not to onClick.
		commonLocationLayout.setOnClickListener(new CommonLocationDismissListener(this));
		commonLocationList.setOnItemClickListener(new CommonLocationItemListener(this));
	}

	private void loadSelectedCar(String sn) {
		// Starts SelectedCarLoadTask with the sn and the selected-car URL.
		if (hasNetwork) {
			new SelectedCarLoadTask(this).execute(sn, AppConstants.SELECTED_CAR_URL);
		} else {
			Toast.makeText(getActivity(),
					R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	// 开始定位功能
	private void startLocation() {
		// Stops and unregisters any earlier client first, so two clients do not deliver to the
		// same listener.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		// Coordinates in the bd09ll system. With GPS on and GPS given priority, a new fix is
		// requested every 5000 ms.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
		option.setProdName("CarEasyApp");
		option.setScanSpan(5000); // 定位间隔
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener); // 注册定位监听接口
		locationClient.start(); // 开始定位
		// Asks for a fix right away instead of waiting for the first 5000 ms interval.
		locationClient.requestLocation();
	}

	// 停止定位功能
	private void stopLocation() {

		// Does nothing when the client was never started. Otherwise it leaves both the client and
		// the listener null.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener); // 注销定位监听接口
			locationListener = null;
			locationClient.stop(); // 关闭定位
			locationClient = null; // 释放定位资源
		}
	}

	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
		locationList.clear();
		// The view may already be gone, because onPause removes it and sets it to null. The null
		// check keeps a second removeView from running.
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with initFloatButton in onResume, so the float view is attached only while the
		// fragment is resumed.
		if (floatMenuView != null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
		
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		initFloatButton();
		StatService.onResume(this);
	}

	List parseCarTypes(String cartypestr) {

		List carTypes = new ArrayList();
		if (!TextUtils.isEmpty(cartypestr)) {
			// Example: "7|SUV|Car A|note|3" yields id "7" and total 3. An entry with a trailing
			// empty field, such as "7|SUV|Car A|note|", splits into 4 parts and is skipped. A
			// non-numeric total makes Integer.valueOf throw.
			String[] strs = cartypestr.split(",");
			for (int i = 0; i < strs.length; i++) {
				String[] s = strs[i].split("\\|");
				if (s != null && s.length == 5) {
					CarTypeModel carType = new CarTypeModel();
					carType.setCarTypeId(s[0]);
					carType.setCarTypeName(s[1]);
                    carType.setCarName(s[2]);
					carType.setCarDesc(s[3]);
					carType.setTotal(Integer.valueOf(s[4]));
					// carTypesToString saves the total and not the chosen count, so every restored
					// type comes back as chosen once and marked selected.
					carType.setNum(1);
					carType.setSelected(true);
					carTypes.add(carType);
				}
			}
		}
		return carTypes;
	}

	List parseDrivers(String driverstr) {

		List drivers = new ArrayList();
		if (!TextUtils.isEmpty(driverstr)) {
			// Inverse of driversToString. "1|nameA|p1,2|nameB|p2" gives two drivers, and any entry
			// without exactly three fields is skipped.
			String[] strs = driverstr.split(",");
			for (int i = 0; i < strs.length; i++) {
				String[] s = strs[i].split("\\|");
				if (s != null && s.length == 3) {
					DriverModel driver = new DriverModel();
					driver.setDriverId(s[0]);
					driver.setDriverName(s[1]);
					driver.setDriverPhone(s[2]);
					drivers.add(driver);
				}
			}
		}
		return drivers;
	}

	private String driversToString(List drivers) {

		// Example: two drivers give "1|nameA|p1,2|nameB|p2" with no trailing comma. A name or
		// phone containing "|" or "," would split differently when parsed back.
		String driverstr = "";
		if (drivers != null && drivers.size() != 0) {
			for (int i = 0; i < drivers.size(); i++) {
				if (i == drivers.size() - 1) {
					driverstr = driverstr
                            + ((DriverModel) drivers.get(i)).getDriverId()
                            + "|";
					driverstr = driverstr
                            + ((DriverModel) drivers.get(i)).getDriverName()
                            + "|";
					driverstr = driverstr
                            + ((DriverModel) drivers.get(i)).getDriverPhone();
				} else {
					driverstr = driverstr
                            + ((DriverModel) drivers.get(i)).getDriverId()
                            + "|";
					driverstr = driverstr
                            + ((DriverModel) drivers.get(i)).getDriverName()
                            + "|";
					driverstr = driverstr
                            + ((DriverModel) drivers.get(i)).getDriverPhone()
                            + ",";
				}
			}
		}
		return driverstr;
	}
	
	List parseDriverIds(String driverstr) {

		// Keeps the first field of every comma-separated entry without checking the field count.
		// "1|a|p,2|b|q" gives ["1","2"].
		List driverids = new ArrayList();
		if (!TextUtils.isEmpty(driverstr)) {
			String[] strs = driverstr.split(",");
			for (int i = 0; i < strs.length; i++) {
				String[] s = strs[i].split("\\|");
				if (s != null) {
                    driverids.add(s[0]);
				}
			}
		}
		return driverids;
	}

	private String carTypesToString(List cartypes) {

		// Writes the five fields parseCarTypes expects, in the same order, separating entries with
		// commas and leaving no trailing comma.
		String cartypesstr = "";
		if (cartypes != null && cartypes.size() != 0) {
			for (int i = 0; i < cartypes.size(); i++) {
				if (i == cartypes.size() - 1) {
					cartypesstr = cartypesstr
                            + ((CarTypeModel) cartypes.get(i)).getCarTypeId() + "|";
					cartypesstr = cartypesstr
                            + ((CarTypeModel) cartypes.get(i)).getCarTypeName() + "|";
					cartypesstr = cartypesstr
                            + ((CarTypeModel) cartypes.get(i)).getCarName() + "|";
					cartypesstr = cartypesstr
                            + ((CarTypeModel) cartypes.get(i)).getCarDesc() + "|";
					cartypesstr = cartypesstr
                            + ((CarTypeModel) cartypes.get(i)).getTotal();
				} else {
					cartypesstr = cartypesstr
                            + ((CarTypeModel) cartypes.get(i)).getCarTypeId() + "|";
					cartypesstr = cartypesstr
                            + ((CarTypeModel) cartypes.get(i)).getCarTypeName() + "|";
					cartypesstr = cartypesstr
                            + ((CarTypeModel) cartypes.get(i)).getCarName() + "|";
					cartypesstr = cartypesstr
                            + ((CarTypeModel) cartypes.get(i)).getCarDesc() + "|";
					cartypesstr = cartypesstr
                            + ((CarTypeModel) cartypes.get(i)).getTotal() + ",";
				}
			}
		}
		return cartypesstr;
	}

	private void showDatePicker() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View
				.inflate(getActivity(), R.layout.car_easy_date_time_picker, null);

		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(view);
		// Resets the shared calendar to now, so the dialog opens on today's date and the current
		// hour.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				null);

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// The minute starts at minuteStep and not at the current minute.
		timePicker.setCurrentMinute(minuteStep);
		DateUtil.initTimePicker(timePicker);

		// The listener receives both pickers and reads their values when the positive button is
		// pressed.
		builder.setPositiveButton(R.string.submit, new DatePickerSetListener(this, datePicker,
				timePicker)).setNegativeButton(R.string.cancel, new DatePickerCancelListener(this));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	boolean isNotInPast(Date newdate) {
		boolean isright = false;
		Date seldate = newdate;
		Calendar cal = Calendar.getInstance();
		Date nowdate = cal.getTime();

		// Format then parse truncates now to the minute. At 10:15:42 a chosen 10:15 is not before
		// 10:15:00 and passes, while 10:14 shows the toast and returns false.
		String nowText = dateFormat.format(nowdate);
		try {
			Date nowMinute = dateFormat.parse(nowText);
			System.out.println("nowtime=" + nowText);
			System.out.println("seltime=" + seldate);
			if (nowMinute.after(seldate)) {
				Toast.makeText(getActivity(), R.string.alertmsg,Toast.LENGTH_SHORT)
						.show();
			} else {
				isright = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
			isright = true;
		}

		return isright;
	}

	private void locateCurrentPlace() {

		// Both strings must be set by a location fix. Until then only the "locating" toast is
		// shown, and only if the fragment is still attached.
		if (!TextUtils.isEmpty(myLatStr) && !TextUtils.isEmpty(myLngStr)) {
			System.out.println("myLatitude: " + myLatStr + " myLongitude: "
					+ myLngStr);
			new ReverseGeocodeLoadTask(this).execute(myLatStr, myLngStr);
		} else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.locationnowing,Toast.LENGTH_SHORT).show();
			}
		}
	}

	final void openCarTypePicker() {

		// With a center organisation, the pager picker also receives the organisation ids and
		// hasZhuanChe. Both branches use request code 0, which onActivityResult handles as car
		// types.
		if (!TextUtils.isEmpty(centerOrganId)) {
			Intent carintent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
			carintent.putExtra("carSelect", 1);
			carintent.putExtra("orgId", organId);
			Bundle bundle = new Bundle();
			// The cast works because these lists are ArrayLists, either created in onCreateView or
			// returned in the picker result.
			bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
			bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
			bundle.putString("userid", userId);
			bundle.putString("organid", centerOrganId);
			bundle.putString("haszhuanche", hasZhuanChe);
			carintent.putExtras(bundle);
			startActivityForResult(carintent, 0);
		} else {
			Intent carintent = new Intent(getActivity(), MySelectCarSelfActivity.class);
			carintent.putExtra("carSelect", 0);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
			bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
			bundle.putString("userid", userId);
			carintent.putExtras(bundle);
			startActivityForResult(carintent, 0);
		}
	}

	final void openDriverPicker() {

		// Only checked for emptiness here. At least one chosen car type is needed before a driver
		// can be picked.
		carTypeParam = carTypeIdsToString(selectedCarTypes);

		if (!TextUtils.isEmpty(carTypeParam)) {
			// Both driver pickers use request code 1 and receive the current ids so the earlier
			// choice can be shown.
			if (!TextUtils.isEmpty(centerOrganId)) {
				Intent intent = new Intent(getActivity(), MySelectDriverCompanyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("organid", centerOrganId);
				bundle.putString("userid", userId);
				bundle.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
				bundle.putString("userid", userId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		} else {
			Toast.makeText(getActivity(),R.string.cartypenotnull,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a result with data counts. A cancelled picker that returns no Intent leaves every
		// selection unchanged.
		if (requestCode == 1 && data != null) {
			selectedDrivers.clear();
			// Replaces the list with the returned one. driverStr and the grid are rebuilt from it
			// so that saveDraft sees the new choice.
			selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter adapter = new DriverListAdapter(getActivity(), selectedDrivers);
			driverStr = driversToString(selectedDrivers);
			System.out.println("driverstrsv=" + driverStr);
			driverGrid.setAdapter(adapter);
		} else if (requestCode == 0 && data != null) {

			Bundle bundle = data.getExtras();
			if (bundle != null) {
				flag = bundle.getString("flag");
				// The previous lists are replaced wholesale by the returned ones.
				selectedCarTypes = (List) bundle.getSerializable("selectModels");
				carTypeModels = (List) bundle.getSerializable("carTypeModels");
				if (!TextUtils.isEmpty(centerOrganId)) {
					// CarTypeAdapter's third argument is false only for a center organisation with
					// flag "1". Every other case passes true.
					if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
						carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, false);
						carTypeStr = carTypesToString(selectedCarTypes);
						carTypeGrid.setAdapter(carTypeAdapter);
					} else {
						carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, true);
						carTypeStr = carTypesToString(selectedCarTypes);
						carTypeGrid.setAdapter(carTypeAdapter);
					}
				} else {
					carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, true);
					carTypeStr = carTypesToString(selectedCarTypes);
					carTypeGrid.setAdapter(carTypeAdapter);
				}
			}
		}
	}

	private boolean hasZhuanCheCar(List cartypes) {
		// True as soon as any entry has zhuanChe "1". Null or empty lists give false.
		boolean ret = false;
		if (cartypes != null && cartypes.size() != 0) {
			for (Iterator iter = cartypes.iterator(); iter.hasNext();) {
				CarTypeModel carType = (CarTypeModel) iter.next();
				if ("1".equals(carType.getZhuanChe())) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	private String driverIdsToString(List drivers) {

		// Joins the ids with "|", for example "1|2". This differs from the comma-separated form
		// that parseDriverIds reads.
		String driverids = "";
		if (drivers != null && drivers.size() != 0) {
			for (int i = 0; i < drivers.size(); i++) {
				if (i == drivers.size() - 1) {
					driverids = driverids
                            + ((DriverModel) drivers.get(i)).getDriverId();
				} else {
					driverids = driverids
                            + ((DriverModel) drivers.get(i)).getDriverId()
                            + "|";
				}
			}
		}
		return driverids;
	}

	private String carTypeIdsToString(List cartypes) {
		// Gives "3|5" for types 3 and 5 and "" for a null or empty list. Callers use the empty
		// string as "nothing chosen".
		String cartypeids = "";
		if (cartypes != null && cartypes.size() != 0) {
			for (int i = 0; i < cartypes.size(); i++) {
				if (i == cartypes.size() - 1) {
					cartypeids = cartypeids + ((CarTypeModel) cartypes.get(i)).getCarTypeId();
				} else {
					cartypeids = cartypeids
                            + ((CarTypeModel) cartypes.get(i)).getCarTypeId() + "|";
				}
			}
		}
		return cartypeids;
	}

	private String carTypeIdsWithNames(List cartypes) {
		// Builds "id|num" pairs joined by commas, for example "3|2,5|1". submitApply uses it when
		// centerOrganId is set.
		String cartypesstr = "";
		if (cartypes != null && cartypes.size() != 0) {
			for (int i = 0; i < cartypes.size(); i++) {
				if (i == cartypes.size() - 1) {
					cartypesstr = cartypesstr
							+ ((CarTypeModel) cartypes.get(i)).getCarTypeId()
							+ "|"
							+ ((CarTypeModel) cartypes.get(i)).getNum();
				} else {
					cartypesstr = cartypesstr
							+ ((CarTypeModel) cartypes.get(i)).getCarTypeId()
							+ "|"
							+ ((CarTypeModel) cartypes.get(i)).getNum() + ",";
				}

			}
		}
		return cartypesstr;
	}

	private void showConfirmDialog(String userphonestr, String startTimestr,
			String upLocationstr, String downLocationstr, String reasonstr,
			String usernamestr, String checkuserstr, String qianpiuserstr,
			String remarkstr) {

		View view = View.inflate(getActivity(),
				R.layout.car_easy_submit_dialog_bengbu, null);
		// The stored tab is handed to the submit listener as-is. It is "" when nothing has been
		// saved.
		String mCurrentTab = positionPrefs.getString("mCurrentTab", "");

		Dialog dialog = DialogUtil.createDialog(getActivity(), view, "确认提交用车申请");
		TextView startDatedialog = (TextView) view
				.findViewById(R.id.startDatedialog);
		TextView userpersonphone = (TextView) view
				.findViewById(R.id.userpersonphone);
		TextView userpersonup = (TextView) view.findViewById(R.id.userpersonup);
		TextView userpersondown = (TextView) view
				.findViewById(R.id.userpersondown);
		TextView userpersonreason = (TextView) view
				.findViewById(R.id.userpersonreason);
		TextView userpersoncar = (TextView) view
				.findViewById(R.id.userpersoncar);
		TextView userpersondriiver = (TextView) view
				.findViewById(R.id.userpersondriiver);
		
		TextView shenhe = (TextView) view
                .findViewById(R.id.shenhedialog);
		
		TextView username = (TextView) view
                .findViewById(R.id.userperson);
		
		TextView qianpi = (TextView) view
                .findViewById(R.id.qianpidialog);
		
		TextView dialog_beizu = (TextView) view
                .findViewById(R.id.dialog_beizu);
		
		LinearLayout showqianpidialog = (LinearLayout) view
                .findViewById(R.id.showqianpidialog);
		
		Button dialogCancel = (Button) view.findViewById(R.id.dialogCancel);
		Button dialogSubmit = (Button) view.findViewById(R.id.dialogSubmit);
		startDatedialog.setText(startTimestr);
		userpersonphone.setText(userphonestr);
		userpersonup.setText(upLocationstr);
		userpersondown.setText(downLocationstr);
		userpersonreason.setText(reasonstr);
		username.setText(usernamestr);
		dialog_beizu.setText(remarkstr);
		 
		// The spinner's placeholder prompt counts as no selection and is shown as blank, just like
		// null or empty.
		if(!TextUtils.isEmpty(checkuserstr)&&!checkuserstr.equals(getResources().getString(R.string.selectcheckuser))){
			shenhe.setText(checkuserstr);
		}else{
			shenhe.setText("");
		}
		
		if(!TextUtils.isEmpty(qianpiuserstr)&&!qianpiuserstr.equals(getResources().getString(R.string.selectqianpi))){
			qianpi.setText(qianpiuserstr);
		}else{
			qianpi.setText("");
		}
		
		// The qianpi row depends only on whether qianpiList has entries, not on whether one was
		// chosen.
		if(qianpiList!=null&&qianpiList.size()!=0){
			showqianpidialog.setVisibility(LinearLayout.VISIBLE);
		}else{
			showqianpidialog.setVisibility(LinearLayout.GONE);
		}
		
		// 加载已选则车辆
		if (!TextUtils.isEmpty(centerOrganId)) {
			if ("1".equals(flag)) {
				String cartypestrmercerry = "";
				if (selectedCarTypes != null) {
					for (int i = 0; i < selectedCarTypes.size(); i++) {
						if (i == selectedCarTypes.size() - 1) {
							cartypestrmercerry = cartypestrmercerry
                                    + ((CarTypeModel) selectedCarTypes.get(i))
                                    .getCarTypeName()
                                    + ":"
                                    + ((CarTypeModel) selectedCarTypes.get(i))
                                    .getNum();
						} else {
							cartypestrmercerry = cartypestrmercerry
                                    + ((CarTypeModel) selectedCarTypes.get(i))
                                    .getCarTypeName()
                                    + ":"
									+ ((CarTypeModel) selectedCarTypes.get(i))
											.getNum() + ",";
						}

					}
				}
				userpersoncar.setText(cartypestrmercerry);
			} else {
				String cartypestrer = "";
				if (selectedCarTypes != null) {
					for (int i = 0; i < selectedCarTypes.size(); i++) {
						if (i == selectedCarTypes.size() - 1) {
							cartypestrer = cartypestrer
                                    + ((CarTypeModel) selectedCarTypes.get(i)).getCarName();
						} else {
							cartypestrer = cartypestrer
                                    + ((CarTypeModel) selectedCarTypes.get(i)).getCarName() + ",";
						}
					}
				}
				userpersoncar.setText(cartypestrer);
			}
		} else {
			String cartypestr = "";
			if (selectedCarTypes != null) {
				for (int i = 0; i < selectedCarTypes.size(); i++) {
					if (i == selectedCarTypes.size() - 1) {
						cartypestr = cartypestr
                                + ((CarTypeModel) selectedCarTypes.get(i)).getCarName();
					} else {
						cartypestr = cartypestr
                                + ((CarTypeModel) selectedCarTypes.get(i)).getCarName() + ",";
					}
				}
			}
			userpersoncar.setText(cartypestr);
		}

		// Driver names are joined with commas. An empty selection leaves the field blank.
		String driverstr = "";
		if (selectedDrivers != null) {
			for (int i = 0; i < selectedDrivers.size(); i++) {
				if (i == selectedDrivers.size() - 1) {
					driverstr = driverstr
                            + ((DriverModel) selectedDrivers.get(i)).getDriverName();
				} else {
					driverstr = driverstr
                            + ((DriverModel) selectedDrivers.get(i)).getDriverName() + ",";
				}
			}
		}
		userpersondriiver.setText(driverstr);

		dialogCancel.setOnClickListener(new ConfirmCancelListener(this, dialog));
		// The values shown in the dialog are passed on to the submit listener, so the dialog and
		// the submitted request use the same strings.
		dialogSubmit.setOnClickListener(new ConfirmSubmitListener(this, startTimestr, dialog,
				upLocationstr, downLocationstr, reasonstr, userphonestr, usernamestr,
				remarkstr, mCurrentTab));
	}

	private void submitApply() {

		String userPhoneStr = phoneInput.getText().toString().trim();
		startTime = dateTextView.getText().toString().trim();
		upLocation = upLocationInput.getText().toString().trim();
		downLocation = downLocationInput.getText().toString().trim();
		reason = reasonInput.getText().toString().trim();
		remark = remarkInput.getText().toString().trim();

		// Both parameters are built before validation, so the empty-car-type check below tests the
		// freshly built carTypeParam.
		driverParam = driverIdsToString(selectedDrivers);

		if (!TextUtils.isEmpty(centerOrganId)) {
			carTypeParam = carTypeIdsWithNames(selectedCarTypes);
		} else {
			carTypeParam = carTypeIdsToString(selectedCarTypes);
		}

		// realName comes from login preferences. The "please select" prompt string counts as
		// missing.
		if (TextUtils.isEmpty(realName)
				|| getResources().getString(R.string.pleaseselect).equals(
						realName)) {
			Toast.makeText(getActivity(),R.string.selectusercar,Toast.LENGTH_SHORT).show();
		} else {

			// Checks run in order and only the first failure shows a toast. The drop-off location
			// and the remark are not required.
			if (TextUtils.isEmpty(startTime)) {
				Toast.makeText(getActivity(),R.string.starttimenotnull,Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(upLocation)) {
				Toast.makeText(getActivity(),R.string.inputshanglocation,Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(reason)) {
				Toast.makeText(getActivity(),R.string.beizhustr,Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(carTypeParam)) {
				Toast.makeText(getActivity(),R.string.pleaseselectcartype,Toast.LENGTH_SHORT).show();
			} else {
				// A fresh check, not the value read in initViews.
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					boolean hasZhuanChe = hasZhuanCheCar(selectedCarTypes);
					if (hasZhuanChe) {
						zhuanCheFlag = "1";
					} else {
						zhuanCheFlag = "0";
					}
					// A selection containing a zhuanChe type also needs at least one driver before
					// the dialog opens.
					if (hasZhuanChe && TextUtils.isEmpty(driverParam)) {
						Toast.makeText(getActivity(),R.string.selectzhuanchedriver,
								Toast.LENGTH_SHORT).show();
					} else {
						// An empty phone input falls back to the phone stored at login.
						showConfirmDialog(TextUtils.isEmpty(userPhoneStr) ? userPhone : userPhoneStr, startTime, upLocation,
								downLocation, reason, realName,
								checkUserId, qianpiUserId, remark);
					}
				} else {
					Toast.makeText(getActivity(),R.string.netexception,Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void showCommonLocation() {

		// Acts as a toggle, dismissing the popup when it is showing and opening it otherwise.
		if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
			commonLocationPopup.dismiss();
		} else {
			// Anchored to the host activity's R.id.main view, so the popup depends on that id
			// existing in the activity layout.
			commonLocationPopup.showAtLocation(getActivity().findViewById(
                    R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// Reuses the cached list when it has entries and otherwise starts
				// CommonLocationLoadTask.
				if (locationList != null && locationList.size() != 0) {
					LocationListAdapter adapter = new LocationListAdapter(getActivity(),locationList);
					commonLocationList.setAdapter(adapter);
				} else {
					new CommonLocationLoadTask(this).execute(AppConstants.COMMON_LOCATION_URL);
				}
			} else {
				Toast.makeText(getActivity(),R.string.netexception,Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void loadDepartmentNames() {
		
		// Starts DeptNameLoadTask with its URL, gated by the hasNetwork snapshot.
		if (hasNetwork) {
			new DeptNameLoadTask(this).execute(AppConstants.DEPT_NAME_URL);
		} else {
			Toast.makeText(getActivity(), R.string.netexception,Toast.LENGTH_SHORT).show();
		}
	}

	private void loadPersonNames() {
		if (hasNetwork) {
			// Same pattern as loadDepartmentNames, starting PersonNameLoadTask with its URL.
			new PersonNameLoadTask(this).execute(AppConstants.PERSON_NAME_URL);
		} else {
			Toast.makeText(getActivity(), R.string.netexception,Toast.LENGTH_SHORT).show();
		}
	}

	final String[] buildCheckUserArray(List checkuserlist) {
		// The prompt sits at index 0, so spinner position i maps to list item i - 1. Three
		// checkers give four entries.
		String ret[] = new String[checkuserlist.size() + 1];
		ret[0] = getActivity().getString(R.string.selectcheckuser);
		for (int i = 0; i < checkuserlist.size(); i++) {
			ret[i + 1] = ((OptionModel) checkuserlist.get(i)).getName();
		}

		return ret;
	}

	final String[] buildQianpiArray(List qianpilist) {
		// Same layout as buildCheckUserArray, with the qianpi prompt at index 0.
		String ret[] = new String[qianpilist.size() + 1];
		ret[0] = getActivity().getString(R.string.selectqianpi);
		for (int i = 0; i < qianpilist.size(); i++) {
			ret[i + 1] = ((OptionModel) qianpilist.get(i)).getName();
		}

		return ret;
	}

	final String[] buildDeptArray(List deptlist) {
        // Index 0 is an empty string, and the following slots hold option ids rather than names.
        String ret[] = new String[deptlist.size() + 1];
		ret[0] = "";
		for (int i = 0; i < deptlist.size(); i++) {
			ret[i + 1] = ((OptionModel) deptlist.get(i)).getId();
		}
		return ret;
	}

	@Override
	public void onClick(View v) {

		// Dispatches only the views registered with this listener in initViews. The popup's own
		// items have separate listeners.
		switch (v.getId()) {
		case R.id.selectdate:
			showDatePicker();
			break;
		case R.id.usetimedanwei:
			if (useTimeUnitPopup.isShowing()) {
				useTimeUnitPopup.dismiss();
			} else {
				useTimeUnitPopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			locateCurrentPlace();
			break;
		case R.id.btn_common:
			showCommonLocation();
			break;
		case R.id.selectcartype:
			openCarTypePicker();
			break;
		case R.id.selectdriver:
			openDriverPicker();
			break;
		case R.id.submit:
			submitApply();
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void initFloatButton() {

		// New parameters and a new inflated view are created on every resume. onPause removes the
		// previous view, so no two copies stay attached.
		floatLayoutParams = new LayoutParams();
		// 设置浮动窗口类型，在android系统窗口之上，但是在电话窗口下面
		windowManager = ((WindowManager) getActivity().getApplication()
                .getSystemService(Context.WINDOW_SERVICE));
		// TYPE_PHONE puts the window above application windows. FLAG_NOT_FOCUSABLE leaves key
		// input with the activity underneath.
		floatLayoutParams.type = LayoutParams.TYPE_PHONE;
		floatLayoutParams.format = PixelFormat.RGBA_8888;
		floatLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		floatLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		floatLayoutParams.width = LayoutParams.WRAP_CONTENT;
		floatLayoutParams.height = LayoutParams.WRAP_CONTENT;
		floatMenuView = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.alert_window_menu, null);
		try {
			// If the window cannot be added, for example because overlay permission is missing,
			// floatMenuView is reset to null so onPause and onDestroy skip removal.
			windowManager.addView(floatMenuView, floatLayoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatMenuView = null;
			return;
		}
		floatButton = (ImageButton) floatMenuView
				.findViewById(R.id.alert_window_imagebtn);
		// Measures the menu with unspecified constraints, giving its natural size.
		floatMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));

		floatButton.setOnClickListener(new FloatButtonClickListener(this));
		floatMenuView.setOnClickListener(new FloatMenuShowListener(this));
	}
	
	/**
	 * 保存输入的草稿
	 */
	final void saveDraft(){
	    
	    // 保存草稿数据
        SharedPreferences.Editor applyCarEditor = applyCarPrefs.edit();
        // The "flag" marker tells restoreDraft that a draft exists. Restoring also requires the
        // saved "userid" to match the current user.
        applyCarEditor.putBoolean("flag", true);
        applyCarEditor.putString("userid", userId);
        // Only text inputs and selection strings are saved. The start time and remark are not, and
        // zhuanCheFlag holds whatever submitApply last set.
        applyCarEditor.putString("userphone", phoneInput.getText().toString());
        applyCarEditor.putString("renshu", peopleCountInput.getText().toString());
        applyCarEditor.putString("upplace", upLocationInput.getText().toString());
        applyCarEditor.putString("downplace", downLocationInput.getText().toString());
        applyCarEditor.putString("reason", reasonInput.getText().toString());
        applyCarEditor.putString("flag_zc", zhuanCheFlag);
        applyCarEditor.putString("driverstrsv", driverStr);
        applyCarEditor.putString("cartypestrsv", carTypeStr);
        applyCarEditor.putString("servermodel", serverModel);
        applyCarEditor.commit();
	}
	
	/**
	 * 恢复草稿
	 */
	final void restoreDraft(){
	    //恢复草稿数据
        String applyCarUserId = applyCarPrefs.getString("userid", "");
        boolean flag = applyCarPrefs.getBoolean("flag", false);
        
        // Only a draft saved by the same userId is restored. Otherwise a toast asks the user to
        // apply first.
        if (flag && applyCarUserId.equals(userId)) {
            
            String strphone = applyCarPrefs.getString("userphone", "");
            String strrenshu = applyCarPrefs.getString("renshu", "");
            String strup = applyCarPrefs.getString("upplace", "");
            String strdown = applyCarPrefs.getString("downplace", "");
            String strreason = applyCarPrefs.getString("reason", "");
            String preferservermodel = applyCarPrefs.getString("servermodel", "");
            
            driverStr = applyCarPrefs.getString("driverstrsv", "");
            carTypeStr = applyCarPrefs.getString("cartypestrsv", "");
            zhuanCheFlag = applyCarPrefs.getString("flag_zc", "");

            // 加载开始用车时间
            Date now = new Date();

            // The start time is reset to now instead of restored.
            String dateTime = DateUtil.formatDate(now);
            dateTextView.setText(dateTime);

            phoneInput.setText(strphone);
            peopleCountInput.setText(strrenshu);
            upLocationInput.setText(strup);
            downLocationInput.setText(strdown);
            reasonInput.setText(strreason);

            // Rebuilds both the driver list and its id list from the saved string, so the grid and
            // the next picker launch agree.
            selectedDrivers = parseDrivers(driverStr);
            System.out.println("driverinfor=" + driverStr);
            selectedDriverIds = parseDriverIds(driverStr);
            DriverListAdapter adapter = new DriverListAdapter(
                    getActivity(), selectedDrivers);
            driverGrid.setAdapter(adapter);
            driverGrid.setOnItemClickListener(new DriverGridItemListener(this));

            // Car types are restored only when the saved servermodel equals the current one.
            // Otherwise selectedCarTypes keeps its current contents.
            if(preferservermodel.equals(this.serverModel)){

                selectedCarTypes = parseCarTypes(carTypeStr);
                System.out.println("cartypestrsv=" + carTypeStr);
                // The saved flag is put on the first type only. That is enough for hasZhuanCheCar,
                // which checks whether any entry has "1".
                if(selectedCarTypes!=null&&selectedCarTypes.size()!=0){
                    CarTypeModel carTypeModel = (CarTypeModel) selectedCarTypes
                            .get(0);
                    carTypeModel.setZhuanChe(zhuanCheFlag);
                }
                // Mode false matches the adapter setup onActivityResult uses for a center
                // organisation with flag "1".
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes,
                        false);
                carTypeGrid.setAdapter(carTypeAdapter);
                carTypeGrid.setOnItemClickListener(new CarGridItemListener(this));
            
            }

        }else{
            
            Toast.makeText(getActivity(),R.string.applyfirst,Toast.LENGTH_SHORT).show();
        }
	}
}
