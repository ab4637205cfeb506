/*
 * A car-use application form built as a support Fragment. onCreateView must run its steps in
 * order: views and preference files first, then login data and string arrays, then location, an
 * optional department load, the two spinners and the two popups. The user fills the form, picks
 * car types and drivers in other activities, and gets answers back through onActivityResult.
 * submit() checks the fields and opens a confirmation dialog, and that dialog's listener receives
 * the values. Listener and task classes are given this fragment and use its package-private fields
 * and methods. saveState and restoreState keep a draft in a preferences file tied to the user id.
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
import com.obvoto.careasy.constant.AppConstants;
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
 * Its own view clicks go through onClick and are routed by view id. Many fields are
 * package-private so the separate listener and task classes built with this fragment can read and
 * write them.
 */
public class ApplyCarWhBaoliuFragment extends Fragment implements View.OnClickListener
{
	private LinearLayout selectDateLayout;
	TextView dateShow;
	private EditText peopleNumEdit;
	/**
	 * This field and the other string fields filled in submit() hold trimmed copies of the form
	 * fields from the last submit attempt.
	 */
	private String peopleNum;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Calendar calendar;
	private Button submitButton;
	private boolean netAvailable;

	private NoScrollGridView driverGrid;
	private NoScrollGridView carTypeGrid;
	private RelativeLayout carTypeLayout;
	private RelativeLayout driverLayout;
	String applicantId;
	private SharedPreferences applyCarPrefs;
	String carTypeIds;

	String driverIds;
	private String zcFlag;
	
	private String remark;
	private EditText remarkEdit;
	
	private LinearLayout alertWindowView;
	private WindowManager windowManager;
	private ImageButton alertWindowButton;
	private String reasonText;
	private SharedPreferences positionPrefs;
	
	double myLatitude = 0;
	double myLongitude = 0;
	/**
	 * locate() reads only these string values and treats null or empty as "no fix yet", not the
	 * double fields above.
	 */
	String myLatitudeValue;
	String myLongitudeValue;
	private AutoCompleteTextView downLocationEdit;
	EditText upLocationEdit;
	ProgressBar locationProgress;
	private String upLocation;
	private String downLocation;
	EditText reasonEdit;
	private String startTime;
	
	private ArrayAdapter historyAdapter;
	private SharedPreferences searchHistoryPrefs;
	SharedPreferences rempswPrefs;
	private String driverStr;
	private String carTypeStr;
	LinearLayout locationIconLayout;
	LocationClient locationClient = null;

	/**
	 * Created when the field is initialised, so it exists before startLocation registers it;
	 * stopLocation sets it to null.
	 */
	private BDLocationListener locationListener = new LocationListenerImpl2(this);
	private Button commonButton;
	PopupWindow commonLocationPopup;
	private View commonLocationView;
	RelativeLayout popLayout;
	LinearLayout loadingLayout;
	ListView commonLocationList;
	/**
	 * Acts as a cache: showCommonLocations asks the server only while this list is null or empty.
	 */
	List commonLocations = new ArrayList();
	com.obvoto.careasy.adapter.DeptListAdapter carTypeAdapter;
	com.obvoto.careasy.adapter.DeptListAdapter driverAdapter;
	String selectedIds;
	String extraText;
	private String serverModel;
	com.obvoto.careasy.model.DeptModel deptModel;
	com.obvoto.careasy.model.DeptModel nameModel;
	Spinner deptSpinner;
	Spinner nameSpinner;
	ProgressBar deptProgress;
	ProgressBar nameProgress;
	EditText phoneEdit;
	String realName;
	private Spinner taskTypeSpinner;
	private Spinner useScopeSpinner;
	String[] taskTypes;
	String[] useCarTypes;
	/**
	 * Matches useCarTypes by index; setupUseScopeSpinner reads index 0 from both arrays together.
	 */
	String[] useCarTypeInts;
	String taskLevel;
	String useCarType;
	String useCarTypeInt;
	private String timeUnit;
	private String useTime;
	private View useTimeView;
	PopupWindow useTimePopup;
	private LinearLayout hourLayout;
	private LinearLayout dayLayout;
	private LinearLayout banDayLayout;
	private LinearLayout useTimeUnitLayout;
	TextView unitText;
	private WindowManager.LayoutParams alertLayoutParams = null;
	String phone;
	private ArrayAdapter taskTypeAdapter = null;
	private ArrayAdapter useScopeAdapter = null;
	List deptList = new ArrayList();
	List nameList = new ArrayList();
	private Bundle arguments;//外部传入的参数
	private String sn;
	String organId;
	String userId;
	private List selectModels;
	private List carTypeModels;
	/**
	 * Starts as an empty list, so submit and the confirmation dialog can read it before any driver
	 * has been chosen.
	 */
	private List selectedDrivers = new ArrayList();
	private List selectedDriverIds;
	TextView unitLabel;
	private EditText dayEdit;
	String useTimeValue;
	String locationProvince;
	String locationCity;
	String locationDistrict;
	String locationAddress;
	/**
	 * Integer half of the MINUTE_ARRAY length. showDatePicker passes it to setCurrentMinute as the
	 * starting minute, so a 12-entry array would start the picker at minute 6.
	 */
	int defaultMinute = AppConstants.MINUTE_ARRAY.length / 2 ;
	
	private String[] reasonTexts;
	private LinearLayout reasonLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.car_easy_apply_to_wuhu_baoliucar, container, false);
		// New lists on each view creation, so car selections held by an earlier view are not
		// carried over.
		carTypeModels = new ArrayList();
		selectModels = new ArrayList();
		// Loaded before initViews because addReasonButtons loops over this array.
		reasonTexts = getResources().getStringArray(R.array.user_car_reasons_provence);
		initViews(view);
		// Must run before checkSnAndFetch and the spinner setup, because it fills sn, taskTypes,
		// useCarTypes and useCarTypeInts.
		loadUserInfo();
		startLocation();
		checkSnAndFetch();
		setupTaskTypeSpinner();
		setupUseScopeSpinner();
		initUseTimePopup();
		initCommonLocationPopup();
		return view;
	}

	private void checkSnAndFetch() {
		// TextUtils.isEmpty is also true for null, so the department list loads both when there
		// are no arguments and when "sn" is missing.
		if( TextUtils.isEmpty(sn) ) {
			requestInitialData();
		}

	}

	private void initViews(View view) {
		calendar = Calendar.getInstance();
		// Read only once. requestInitialData and requestDataFor use this value, while submit and
		// showCommonLocations check the network again each time.
		netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		selectDateLayout = (LinearLayout) view.findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
		useTimeUnitLayout = (LinearLayout) view.findViewById(R.id.usetimedanwei);
		dateShow = (TextView) view.findViewById(R.id.dateshow);
		unitText = (TextView) view.findViewById(R.id.danwei);
		locationProgress = (ProgressBar) view.findViewById(R.id.progreeelocation);
		upLocationEdit = (EditText) view.findViewById(R.id.up_location);
		carTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
		driverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);
		downLocationEdit = (AutoCompleteTextView) view.findViewById(R.id.down_location);
		reasonEdit = (EditText) view.findViewById(R.id.ed_reason);
		dayEdit = (EditText) view.findViewById(R.id.txt_day);
		commonButton = (Button) view.findViewById(R.id.btn_common);
		carTypeGrid = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) view.findViewById(R.id.drivergridView);
		submitButton = (Button) view.findViewById(R.id.submit);
		peopleNumEdit = (EditText) view.findViewById(R.id.et_uusercarnum);
		phoneEdit = (EditText) view.findViewById(R.id.txt_phone);
		taskTypeSpinner = (Spinner) view.findViewById(R.id.spin_leibie);
		useScopeSpinner = (Spinner) view.findViewById(R.id.spin_fanwei);
		remarkEdit = (EditText) view.findViewById(R.id.ed_beizu);
		deptSpinner = (Spinner) view.findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) view.findViewById(R.id.spin_name);
		deptProgress = (ProgressBar) view.findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) view.findViewById(R.id.progressname);
		// Four preference files are used: login data (phone, name, server model), drop-off search
		// history, the saved form draft, and the current tab, which showSubmitDialog reads.
		rempswPrefs = getActivity().getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		searchHistoryPrefs = getActivity().getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		applyCarPrefs = getActivity().getSharedPreferences("applycar_infor.xml", Context.MODE_PRIVATE);
		positionPrefs = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
		selectDateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);
		useTimeUnitLayout.setOnClickListener(this);
		commonButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
		// reasonLayout must be looked up first because addReasonButtons adds a child view to it
		// for each reason.
		addReasonButtons();

		String history = searchHistoryPrefs.getString("history", "");
		setupHistoryAdapter(history);
	}
	
	private void addReasonButtons() {
		for(int i=0; i<reasonTexts.length; i++) {
			View rv = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) rv.findViewById(R.id.tv);
			tv.setText(reasonTexts[i]);
			// The tag is the index as a string, e.g. "2" for the third reason, so a click can be
			// traced back to reasonTexts.
			tv.setTag(i + "");
			tv.setOnClickListener(new ReasonClickListener3(this));
			reasonLayout.addView(rv);
		}
	}

	/**
	 * An empty history gives one empty entry, because "".split(",") returns [""]. Only the last
	 * ten entries, the newest ones, are offered as suggestions.
	 */
	private void setupHistoryAdapter(String history) {
		String[] historys = history.split(",");
		historyAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line, historys);

		if (historys.length > 10) {
			String[] newItems = new String[10];
			// Copies the newest ten; with 13 entries this takes indexes 3 to 12.
			System.arraycopy(historys, historys.length - 10, newItems, 0, 10);
			historyAdapter = new ArrayAdapter(getActivity(),
					android.R.layout.simple_dropdown_item_1line, newItems);
			downLocationEdit.setAdapter(historyAdapter);
		} else {
			downLocationEdit.setAdapter(historyAdapter);
		}
	}

	private void setupTaskTypeSpinner() {
		taskTypeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, taskTypes);
		taskTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);
		// The last entry is the default; with four task types, index 3 is selected.
		taskTypeSpinner.setSelection(taskTypes.length - 1, true);
		// taskLevel is set only when there is at least one entry; otherwise it stays null.
		if( taskTypes.length != 0 ) {
			taskLevel = taskTypes[taskTypes.length - 1];
		}
		taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener2(this));
	}

	private void setupUseScopeSpinner() {
		useScopeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, useCarTypes);
		useScopeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		useScopeSpinner.setAdapter(useScopeAdapter);
		// The first scope is the default, and both its label and its matching value are taken from
		// index 0.
		useScopeSpinner.setSelection(0, true);
		if( useCarTypes.length != 0 ) {
			useCarType = useCarTypes[0];
			useCarTypeInt = useCarTypeInts[0];
		}
		useScopeSpinner.setOnItemSelectedListener(new UseScopeSelectListener(this));
	}

	private void requestInitialData() {
		if(netAvailable) {
			// The department list loads in the background from DEPT_URL; the task gets this
			// fragment to report back.
			new DeptLoadTask2(this).execute(AppConstants.DEPT_URL);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	private void requestDataFor(String param) {
		if(netAvailable) {
			// The varargs go in the order parameter first, URL second.
			new NameLoadTask(this).execute(param, AppConstants.NAME_URL);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * New locations are appended with a trailing comma, and the file is written only if the text
	 * is not already a whole entry. The dropdown adapter is not refreshed here.
	 */
	final void saveSearchHistory() {
		String str = downLocationEdit.getText().toString().trim();
		SharedPreferences sp = getActivity()
				.getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		StringBuilder sb = new StringBuilder(longhistory);
		// Empty or whitespace-only text leaves the history unchanged.
		if (TextUtils.isEmpty(str)) {
		} else {
			sb.append(str + ",");
			// The leading comma lets the first entry match as well. With history "A,B,", the text
			// "A" gives ",A,B," which contains ",A,", so nothing is written; the text "C" stores
			// "A,B,C,".
			if (!("," + longhistory).contains("," + str + ",")) {
				SharedPreferences.Editor et = sp.edit();
				et.putString("history", sb.toString());
				et.commit();
			}
		}
	}

	private void loadUserInfo() {
		// Both default to empty strings when no login data was saved; submit treats an empty
		// realName as "no applicant chosen".
		phone = rempswPrefs.getString("phone", "");
		realName = rempswPrefs.getString("realname", "");
		// The hint shows the stored phone because submit falls back to it when the field is left
		// empty.
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + phone + ")");

		taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
		useCarTypes = getResources().getStringArray(R.array.usecar_list);
		useCarTypeInts = getResources().getStringArray(R.array.usecar_list_int);

		arguments = getArguments();
		// With no arguments, sn, organId, userId and serverModel stay null; restoreState then
		// compares the saved id with null.
		if (null != arguments) {
			sn = arguments.getString("sn");
			organId = arguments.getString("organid");
			userId = arguments.getString("userid");
			this.applicantId = userId;
			serverModel = arguments.getString("servermodel");
			System.out.println("userid: " + userId);
			System.out.println("servermodel: " + serverModel);
			Log.v("---ly---", sn+"");

			// When the argument is missing or empty, the server model saved at login is used
			// instead.
			if( TextUtils.isEmpty(serverModel) ) {
				serverModel = rempswPrefs.getString("servermodel", "");
			}

			System.out.println("servermodel2: " + serverModel);
			extraText = "";
		}
	}


	@SuppressLint("InflateParams")
	private void initUseTimePopup() {
		useTimeView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_usetime_danwei, null);
		useTimePopup = new PopupWindow(useTimeView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		useTimePopup.setBackgroundDrawable(new BitmapDrawable()); // 响应返回按钮事件
		// Together with the background drawable and focusability, this lets a tap outside the
		// popup or the back key close it.
		useTimePopup.setOutsideTouchable(true);
		useTimePopup.setFocusable(true);
		hourLayout = (LinearLayout) useTimeView.findViewById(R.id.xiaoshi);
		dayLayout = (LinearLayout) useTimeView.findViewById(R.id.day);
		banDayLayout = (LinearLayout) useTimeView.findViewById(R.id.banday);
		// Each of the three unit rows gets its own listener class.
		hourLayout.setOnClickListener(new HourClickListener(this));
		dayLayout.setOnClickListener(new DayClickListener(this));
		banDayLayout.setOnClickListener(new BanDayClickListener(this));
	}

	@SuppressLint("InflateParams")
	private void initCommonLocationPopup() {
		commonLocationView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
		// Full width and anchored at the bottom later; the background is black at alpha 0x7F,
		// roughly half transparent.
		commonLocationPopup = new PopupWindow(commonLocationView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0x7F000000);
		commonLocationPopup.setBackgroundDrawable(dw);
		commonLocationPopup.setOutsideTouchable(true);
		commonLocationPopup.setFocusable(true);
		commonLocationPopup.setAnimationStyle(R.style.AnimBottom); // 设置动画
		popLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
		commonLocationList = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);

		popLayout.setOnClickListener(this);
		popLayout.setOnClickListener(new PopLayoutClickListener(this));
		// Choosing a row is handled by CommonLocationItemListener, which is given this fragment.
		commonLocationList.setOnItemClickListener(new CommonLocationItemListener(this));
	}



	private void startLocation() {
		// Any earlier client is unregistered and stopped first, so only one client ever sends
		// results to the listener.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getActivity()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		// While started, the client reports a location every 5000 ms.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener); // 注册监听函数
		locationClient.start();
		// Asks for an immediate fix on top of the periodic ones.
		locationClient.requestLocation();
	}

	private void stopLocation() {
		// Does nothing unless a client exists and is running.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	public void onDestroy()
	{
		// Location stops before the fragment is torn down.
		stopLocation();// 停止定位服务
		super.onDestroy();
		// The floating view is normally already removed in onPause; this covers the case where it
		// is still attached.
		if (alertWindowView != null) {
			windowManager.removeView(alertWindowView);
			alertWindowView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with showAlertWindow in onResume, which adds a new view each time; removing it
		// here stops the views from piling up across pause and resume.
		if (alertWindowView != null) {
			windowManager.removeView(alertWindowView);
			alertWindowView = null;
		}
		StatService.onPause(this); // 统计
	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds and adds a new floating view on every resume.
		showAlertWindow();
		StatService.onResume(this); // 统计
	}

	/**
	 * Reverses carTypeListToString: comma-separated records of "id|typeCode|name|detail|carNum". A
	 * record such as "7|A|B|C|2" gives id "7" and carNum 2, marked state 1 and selected. Records
	 * without exactly five fields are skipped, and a non-numeric fifth field makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	private List parseCarTypes(String str) {
		List<com.obvoto.careasy.bean.CarTypeModel> list = new ArrayList<com.obvoto.careasy.bean.CarTypeModel>();
		com.obvoto.careasy.bean.CarTypeModel model = null;
		String[] models = null;
		if( !TextUtils.isEmpty(str) ) {
			String[] strs = str.split(",");
			for(int i=0; i<strs.length; i++) {
				// split takes a regex, so the pipe must be escaped.
				models = strs[i].split("\\|");
				if( models != null && models.length == 5 ) {
					model = new com.obvoto.careasy.bean.CarTypeModel();
					model.setId(models[0]);
					model.setTypeCode(models[1]);
					model.setName(models[2]);
					model.setDetail(models[3]);
					model.setCarNum(Integer.valueOf(models[4]));
					model.setState(1);
					model.setSelected(true);
					list.add(model);
				}
			}
		}
		return list;
	}

	/**
	 * Reverses driverListToString: comma-separated "id|name|phone" records. Records with any other
	 * number of fields are skipped.
	 */
	private List parseDrivers(String str) {
		List<DriverModel> list = new ArrayList<DriverModel>();
		DriverModel model = null;
		String[] models = null;
		if( !TextUtils.isEmpty(str) ) {
			String[] strs = str.split(",");
			for(int i=0; i<strs.length; i++) {
				models = strs[i].split("\\|");
				if( models != null && models.length == 3 ) {
					model = new DriverModel();
					model.setId(models[0]);
					model.setName(models[1]);
					model.setPhone(models[2]);
					list.add(model);
				}
			}
		}
		return list;
	}

	/**
	 * Joins drivers as "id|name|phone" with commas between records and none after the last, e.g.
	 * "1|n1|p1,2|n2|p2". Gives "" for a null or empty list.
	 */
	private String driverListToString(List driverList) {
		String str = "";
		if( driverList == null || driverList.size() == 0 ) {
			return str;
		}
		for(int i=0; i<driverList.size(); i++) {
			if( i == driverList.size() - 1 ) {
				str += ((DriverModel) driverList.get(i)).getId() + "|";
				str += ((DriverModel) driverList.get(i)).getName() + "|";
				str += ((DriverModel) driverList.get(i)).getPhone();
			} else {
				str += ((DriverModel) driverList.get(i)).getId() + "|";
				str += ((DriverModel) driverList.get(i)).getName() + "|";
				str += ((DriverModel) driverList.get(i)).getPhone() + ",";
			}
		}
		return str;
	}

	/**
	 * Keeps only the first field of each record, with no field count check; "5|a|b,6|c|d" gives
	 * ["5", "6"].
	 */
	private List parseDriverIds(String str) {
		List<String> list = new ArrayList<String>();
		String[] models = null;
		if( !TextUtils.isEmpty(str) ) {
			String[] strs = str.split(",");
			for(int i=0; i<strs.length; i++) {
				models = strs[i].split("\\|");
				if( models != null ) {
					list.add(models[0]);
				}
			}
		}
		return list;
	}

	/**
	 * Same layout as driverListToString, with five fields per car type. The flag tested by
	 * hasZhuanche is not stored here; restoreState puts it back from the separate "flag_zc" value.
	 */
	private String carTypeListToString(List<com.obvoto.careasy.bean.CarTypeModel> carTypeList) {
		String str = "";
		if( carTypeList == null || carTypeList.size() == 0 ) {
			return str;
		}
		for(int i=0; i<carTypeList.size(); i++) {
			if( i == carTypeList.size() - 1 ) {
				str += carTypeList.get(i).getId() + "|";
				str += carTypeList.get(i).getTypeCode() + "|";
				str += carTypeList.get(i).getName() + "|";
				str += carTypeList.get(i).getDetail() + "|";
				str += carTypeList.get(i).getCarNum();
			} else {
				str += carTypeList.get(i).getId() + "|";
				str += carTypeList.get(i).getTypeCode() + "|";
				str += carTypeList.get(i).getName() + "|";
				str += carTypeList.get(i).getDetail() + "|";
				str += carTypeList.get(i).getCarNum() + ",";
			}
		}
		return str;
	}

	/**
	 * The positive listener receives both pickers so it can read the chosen date and time
	 * together.
	 */
	private void showDatePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.car_easy_date_time_picker, null);
		DatePicker datepicker = (DatePicker) view.findViewById(R.id.datePicker);
		TimePicker timepicker = (TimePicker) view.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(view);
		// Resets the shared calendar to now, so each time the picker opens it starts from today
		// and the current hour, not from a previous choice.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datepicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);
		timepicker.setIs24HourView(true);
		timepicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timepicker.setCurrentMinute(defaultMinute);
		DateUtil.initTimePicker(timepicker);
		builder.setPositiveButton(R.string.submit, new DatePositiveListener(this,datepicker, timepicker))
				.setNegativeButton(R.string.cancel, new DateCancelListener(this));
		builder.create().show();
	}

	/**
	 * Formatting and re-parsing the current time drops its seconds, so the comparison is done per
	 * minute. At 10:30:45, a choice of 10:30 passes because after() is strict, and 10:29 is
	 * rejected with a toast. A parse failure counts as valid.
	 */
	private boolean isTimeValid(Date selectedDate) {
		boolean isValid = false;
		Date now = Calendar.getInstance().getTime();
		String nowtime = dateFormat.format(now);
		try {
			Date nowMinute = dateFormat.parse(nowtime);
			System.out.println("nowtime=" + nowtime);
			System.out.println("seltime=" + selectedDate);
			if( nowMinute.after(selectedDate) ) {
				Toast.makeText(getActivity(), R.string.alertmsg, Toast.LENGTH_SHORT).show();
			} else {
				isValid = true;
			}
		} catch (ParseException e) {
		e.printStackTrace();
		System.out.println("aftertoday exception");
		isValid = true;
		}
		return isValid;
	}




		/**
		 * Both coordinate strings must be present. The task gets latitude first, then longitude.
		 */
		private void locate() {
			if (TextUtils.isEmpty(myLatitudeValue) || TextUtils.isEmpty(myLongitudeValue)) {
				// getActivity() is null once the fragment is detached; the toast is then skipped
				// so a late call does not crash.
				if( getActivity() != null )
					Toast.makeText(getActivity(), R.string.locationnowing, Toast.LENGTH_SHORT).show();
			} else {
				System.out.println("myLatitude: " + myLatitudeValue + " myLongitude: " + myLongitudeValue);
				new LocationTask(this).execute(myLatitudeValue, myLongitudeValue);
			}
		}




	/**
	 * Sends the current selection and the full car type list; request code 0 routes the result to
	 * the car branch of onActivityResult.
	 */
	final void openCarSelect() {
		Intent intent = new Intent(getActivity(), MySelectCarSelfActivity.class);
		intent.putExtra("carSelect", 0);
		Bundle bundle = new Bundle();
		// The cast needs a Serializable list; ArrayList, which onCreateView and parseCarTypes
		// create, is one.
		bundle.putSerializable("selectModels", (Serializable) selectModels);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
		bundle.putString("userid", userId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	final void openDriverSelect() {
		// Stores the car type ids so the check below and later code see the current selection;
		// without a car type the driver screen does not open.
		carTypeIds = carTypeIdsString(selectModels);
		if (!TextUtils.isEmpty(carTypeIds)) {
			Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			// Request code 1 routes the result to the driver branch of onActivityResult.
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getActivity(), R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			selectedDrivers.clear();
			// The list cleared above is then replaced by the returned one.
			selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			com.obvoto.careasy.adapter.DriverListAdapter driverAdapter = new com.obvoto.careasy.adapter.DriverListAdapter(getActivity(), selectedDrivers);
			driverStr = driverListToString(selectedDrivers);
			System.out.println("driverstrsv=" + driverStr);
			driverGrid.setAdapter(driverAdapter);
		} else if (requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				selectModels = (List) bundle.getSerializable("selectModels");
				carTypeModels = (List) bundle.getSerializable("carTypeModels");
				com.obvoto.careasy.adapter.CarTypeAdapter adapter = new com.obvoto.careasy.adapter.CarTypeAdapter(getActivity(), selectModels, true);
				carTypeGrid.setAdapter(adapter);
				carTypeStr = carTypeListToString(selectModels);
			}
		}
	}

	/**
	 * True as soon as any car type has the flag "1"; false for a null or empty list. submit uses
	 * it to set zcFlag and to require a driver.
	 */
	private boolean hasZhuanche(List<com.obvoto.careasy.bean.CarTypeModel> carTypeList) {
		boolean flag = false;
		if (carTypeList == null || carTypeList.size() == 0) {
			return flag;
		}
		for (com.obvoto.careasy.bean.CarTypeModel ctm : carTypeList) {
			if ("1".equals(ctm.getZhuancheFlag())) {
				flag = true;
				break;
			}
		}
		return flag;
	}


	/**
	 * Joins ids with "|"; ids 3 and 8 give "3|8". An empty result means no drivers, which submit
	 * checks.
	 */
	private String driverIdsString(List<DriverModel> driverList) {
		String ids = "";
		if (driverList == null || driverList.size() == 0) {
			return ids;
		}
		for (int i = 0; i < driverList.size(); i++) {
			if (i == driverList.size() - 1) {
				ids += driverList.get(i).getId();
			} else {
				ids += driverList.get(i).getId() + "|";
			}
		}
		return ids;
	}

	/**
	 * Same joining as driverIdsString; openDriverSelect and submit read an empty result as "no car
	 * type chosen".
	 */
	private String carTypeIdsString(List<com.obvoto.careasy.bean.CarTypeModel> carTypeList) {
		String ids = "";
		if (carTypeList == null || carTypeList.size() == 0) {
			return ids;
		}
		for (int i = 0; i < carTypeList.size(); i++) {
			if (i == carTypeList.size() - 1) {
				ids += carTypeList.get(i).getId();
			} else {
				ids += carTypeList.get(i).getId() + "|";
			}
		}
		return ids;
	}

	/**
	 * Only fills and shows the confirmation dialog. Besides the parameters it reads taskLevel,
	 * useCarType, selectModels and selectedDrivers. Sending happens in DialogSubmitListener, which
	 * gets all values plus the current tab.
	 */
	private void showSubmitDialog(final String useTime, final String phone, final String peopleNum, final String startTime,
			final String upLocation, final String downLocation, final String reasonText, final String realName, final String remark)
	{
		// Defaults to "" when no tab has been saved.
		final String currentTab = positionPrefs.getString("mCurrentTab", "");
		View dialogView = View.inflate(getActivity(), R.layout.car_easy_submit_dialog_to_province, null);
		Dialog dialog = DialogUtil.showDialog(getActivity(), dialogView, "确认提交用车申请");
		TextView dialog_startDate = (TextView) dialogView.findViewById(R.id.startDatedialog);
		TextView dialog_number = (TextView) dialogView.findViewById(R.id.usernumperson);
		TextView dialog_phone = (TextView) dialogView.findViewById(R.id.userpersonphone);
		TextView dialog_upLocation = (TextView) dialogView.findViewById(R.id.userpersonup);
		TextView dialog_downLocation = (TextView) dialogView.findViewById(R.id.userpersondown);
		TextView dialog_reason = (TextView) dialogView.findViewById(R.id.userpersonreason);
		TextView dialog_carType = (TextView) dialogView.findViewById(R.id.userpersoncar);
		TextView dialog_car_driver = (TextView) dialogView.findViewById(R.id.userpersondriiver);
		TextView dialog_day = (TextView) dialogView.findViewById(R.id.usedays);
		TextView dialog_name = (TextView) dialogView.findViewById(R.id.userperson);
		TextView dialog_tasklevel = (TextView) dialogView.findViewById(R.id.taskleibie);
		TextView dialog_usescorpe = (TextView) dialogView.findViewById(R.id.scorpe);
		TextView dialog_beizu = (TextView) dialogView.findViewById(R.id.dialog_beizu);
		LinearLayout showdriverlayout = (LinearLayout) dialogView.findViewById(R.id.showdriverdialog);
		Button dialog_cancel = (Button) dialogView.findViewById(R.id.dialogCancel);
		Button dialog_submit = (Button) dialogView.findViewById(R.id.dialogSubmit);

		dialog_startDate.setText(startTime);

		showdriverlayout.setVisibility(View.GONE);

		dialog_number.setText(peopleNum);
		// phone is the parameter: the typed phone, or the stored login phone when none is typed.
		dialog_phone.setText(phone);
		dialog_upLocation.setText(upLocation);
		dialog_downLocation.setText(downLocation);
		dialog_reason.setText(reasonText);
		dialog_name.setText(realName);
		dialog_day.setText(useTime);
		dialog_tasklevel.setText(taskLevel);
		dialog_usescorpe.setText(useCarType);
		dialog_beizu.setText(remark);
		
		// Names are joined with commas, e.g. two types give "A,B"; a null list leaves the text
		// empty.
		String temp = "";
		if(selectModels != null) {
			for(int i=0; i<selectModels.size(); i++) {
				if(i == selectModels.size() - 1) {
					temp += ((com.obvoto.careasy.bean.CarTypeModel)selectModels.get(i)).getName();
				} else {
					temp += ((com.obvoto.careasy.bean.CarTypeModel)selectModels.get(i)).getName() + ",";
				}
			}
		}
		dialog_carType.setText(temp);
		
		temp = "";
		if(selectedDrivers != null) {
			for(int i=0; i<selectedDrivers.size(); i++) {
				if(i == selectedDrivers.size() - 1) {
					temp += ((DriverModel)selectedDrivers.get(i)).getName();
				} else {
					temp += ((DriverModel)selectedDrivers.get(i)).getName() + ",";
				}
			}
		}
		dialog_car_driver.setText(temp);

		dialog_cancel.setOnClickListener(new DialogCancelListener2(this, dialog));

		dialog_submit.setOnClickListener(new DialogSubmitListener(this, startTime, dialog, useTime, peopleNum, upLocation, downLocation, reasonText, phone, realName, remark, currentTab));

	}
	
	/**
	 * Validation runs in a fixed order, and the first failing check shows its toast and stops.
	 * Network and driver checks come only after all fields pass, and the dialog opens only if all
	 * checks succeed.
	 */
	private void submit() {
		peopleNum = peopleNumEdit.getText().toString().trim();
		startTime = dateShow.getText().toString().trim();
		upLocation = upLocationEdit.getText().toString().trim();
		downLocation = downLocationEdit.getText().toString().trim();
		reasonText = reasonEdit.getText().toString().trim();
		remark = remarkEdit.getText().toString().trim();
		timeUnit = unitText.getText().toString().trim();
		String dayVal = dayEdit.getText().toString().trim();
		// The number and the unit label are joined with no space; "2" plus a unit text "h" gives
		// "2h".
		useTime = dayVal + timeUnit;
		driverIds = driverIdsString(selectedDrivers);
		carTypeIds = carTypeIdsString(selectModels);
		// The "please select" placeholder counts as no applicant chosen.
		if (TextUtils.isEmpty(realName) || getResources().getString(R.string.pleaseselect).equals(realName)) {
			Toast.makeText(getActivity(), R.string.selectusercar, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(getActivity(), R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(dayVal)) {
			Toast.makeText(getActivity(), R.string.inputusedays, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upLocation)) {
			Toast.makeText(getActivity(), R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reasonText)) {
			Toast.makeText(getActivity(), R.string.beizhustr, Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
			Toast.makeText(getActivity(), R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeIds)) {
			Toast.makeText(getActivity(), R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
		} else {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				boolean carWithDriver = hasZhuanche(selectModels);
				if (carWithDriver) {
					// zcFlag is set before the driver check, so saveState stores it even when
					// submission stops there.
					zcFlag = "1";
				} else {
					zcFlag = "0";
				}
				// Car types with the flag need at least one driver; other car types may go without
				// one.
				if (carWithDriver && TextUtils.isEmpty(driverIds)) {
					Toast.makeText(getActivity(), R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
				} else {
					String typedPhone = phoneEdit.getText().toString().trim();
					// A typed phone number wins; otherwise the stored login phone is used.
					showSubmitDialog(useTime, TextUtils.isEmpty(typedPhone) ? phone : typedPhone, peopleNum, startTime, upLocation, downLocation, reasonText, realName, remark);
				}
			} else {
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Linear search by name. Returns 0, the first item, when the name is null, empty or not found.
	 */
	final int indexOfDept(List<com.obvoto.careasy.model.DeptModel> deptList, String nameToCompare) {
		if (!TextUtils.isEmpty(nameToCompare)) {
			for (int i = 0; i < deptList.size(); i++) {
				if (nameToCompare.equals(((com.obvoto.careasy.model.DeptModel) deptList.get(i)).getName())) {
					return i;
				}
			}
		}
		return 0; // default select the first item
	}



	/**
	 * Toggles the popup. The popup is shown before the network check, so offline the user sees it
	 * together with a toast.
	 */
	private void showCommonLocations() {
		if( commonLocationPopup != null && commonLocationPopup.isShowing() ) {
			commonLocationPopup.dismiss();
		} else {
			commonLocationPopup.showAtLocation(getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if( NetworkUtils.isNetworkAvailable(getActivity()) ) {
				// Asks the server only while the cache is empty; later opens reuse the cached list
				// in a new adapter.
				if ( commonLocations == null || commonLocations.size() == 0 ) {
					new CommonLocationTask(this).execute(new String[]{AppConstants.COMMON_LOCATION_URL});
				} else {
					com.obvoto.careasy.adapter.LocationListAdapter locationListAdapter = new com.obvoto.careasy.adapter.LocationListAdapter(getActivity(), commonLocations);
					commonLocationList.setAdapter(locationListAdapter);
				}
			} else {
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.selectdate:
			showDatePicker();
			break;
		case R.id.usetimedanwei:
			// A second click on the unit row closes the popup that the first click opened below
			// it.
			if( useTimePopup.isShowing() ) {
				useTimePopup.dismiss();
			}else{
				useTimePopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			locate();
			break;
		case R.id.btn_common:
			showCommonLocations();
			break;
		case R.id.selectcartype:
			openCarSelect();
			break;
		case R.id.selectdriver:
			openDriverSelect();
			break;
		case R.id.submit:
			submit();
			break;
		}
	}

	/* 告警窗口 */
	@SuppressLint("InflateParams")
	private void showAlertWindow() {
		// A window type that is not focusable, placed at the top right and added through the
		// application's window manager, so it does not depend on this activity's window token.
		alertLayoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
		alertLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		alertLayoutParams.format = PixelFormat.RGBA_8888;
		alertLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		alertLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		alertLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		alertLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertWindowView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.alert_window_menu, null);
		try {
			windowManager.addView(alertWindowView, alertLayoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			alertWindowView = null;
			return;
		}
		alertWindowButton = (ImageButton) alertWindowView.findViewById(R.id.alert_window_imagebtn);
		// UNSPECIFIED specs with size 0 let the view measure its natural size.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		alertWindowView.measure(w,h);
		alertWindowButton.setOnClickListener(new AlertWindowButtonListener(this));
		alertWindowView.setOnClickListener(new AlertWindowClickListener(this));
	}

	/**
	 * Stores the draft with flag true and the current user id; restoreState only uses it when both
	 * match. commit() writes the data before it returns.
	 */
	final void saveState() {
		SharedPreferences.Editor editor = applyCarPrefs.edit();
		editor.putBoolean("flag", true);
		editor.putString("userid", userId);
		editor.putString("userphone", phoneEdit.getText().toString());
		editor.putString("renshu", peopleNumEdit.getText().toString());
		editor.putString("day", dayEdit.getText().toString());
		editor.putString("upplace", upLocationEdit.getText().toString());
		editor.putString("downplace", downLocationEdit.getText().toString());
		editor.putString("reason", reasonEdit.getText().toString());
		editor.putString("flag_zc", zcFlag);
		editor.putString("driverstrsv", driverStr);
		editor.putString("cartypestrsv", carTypeStr);
		editor.putString("servermodel", serverModel);
		editor.commit();
	}

	/**
	 * Brings back the draft saved by saveState for the same user. The start time is set to now,
	 * not to a saved value.
	 */
	final void restoreState() {
		String tempuserid = applyCarPrefs.getString("userid", "");
		boolean flag = applyCarPrefs.getBoolean("flag", false);
		// With no draft, or a draft from another user, nothing is filled in and a toast is shown.
		if (flag && tempuserid.equals(userId)) {
			String tempphone = applyCarPrefs.getString("userphone", "");
			String tempnumber = applyCarPrefs.getString("renshu", "");
			String tempday = applyCarPrefs.getString("day", "");
			String tempuplocation = applyCarPrefs.getString("upplace", "");
			String tempdownlocation = applyCarPrefs.getString("downplace", "");
			String tempreason = applyCarPrefs.getString("reason", "");
			String tempservermodel = applyCarPrefs.getString("servermodel", "");
			driverStr = applyCarPrefs.getString("driverstrsv", "");
			carTypeStr = applyCarPrefs.getString("cartypestrsv", "");
			zcFlag = applyCarPrefs.getString("flag_zc", "");
			String currentTime = DateUtil.formatDate(new Date());
			dateShow.setText(currentTime);
			phoneEdit.setText(tempphone);
			peopleNumEdit.setText(tempnumber);
			dayEdit.setText(tempday);
			upLocationEdit.setText(tempuplocation);
			downLocationEdit.setText(tempdownlocation);
			reasonEdit.setText(tempreason);
			// Drivers are restored whatever the server model is, and so are their ids, which
			// openDriverSelect passes on.
			selectedDrivers = parseDrivers(driverStr);
			System.out.println("driverinfor=" + driverStr);
			selectedDriverIds = parseDriverIds(driverStr);
			com.obvoto.careasy.adapter.DriverListAdapter driverAdapter = new com.obvoto.careasy.adapter.DriverListAdapter(getActivity(), selectedDrivers);
			driverGrid.setAdapter(driverAdapter);
			driverGrid.setOnItemClickListener(new DriverItemClickListener3(this));
			// servermodel一致才做这个
			if (tempservermodel.equals(serverModel)) {
				selectModels = parseCarTypes(carTypeStr);
				// The flag goes onto the first car type only, which is enough because hasZhuanche
				// checks whether any entry has it.
				if( selectModels != null && selectModels.size() != 0 ) {
					((com.obvoto.careasy.bean.CarTypeModel)selectModels.get(0)).setZhuancheFlag(zcFlag);
				}
				com.obvoto.careasy.adapter.CarTypeAdapter carTypeAdapter = new com.obvoto.careasy.adapter.CarTypeAdapter(getActivity(), selectModels, true);
				carTypeGrid.setAdapter(carTypeAdapter);
				carTypeGrid.setOnItemClickListener(new CarTypeItemClickListener2(this));
			}
		} else {
			Toast.makeText(getActivity(), R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}
}
