/*
 * Runs a vehicle-use application form: it reads login data from preferences and arguments, fills
 * spinners from string-array resources, starts a repeating location client, and starts tasks for
 * departments, centre settings and common locations. Car types and drivers are chosen in separate
 * activities started for result with request codes 0 and 1. onActivityResult keeps the choices in
 * selectModels and drivers, plus the serialized strings that saveDraft and restoreDraft store in
 * preferences. Submitting checks the fields in a fixed order, then builds a confirmation dialog
 * whose submit listener receives every value. Listener and task objects get this fragment and
 * reach its logic through package-level methods and the two static bridges.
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
import java.util.Iterator;
import java.util.List;

/**
 * Handles clicks for its own seven form views in onClick; every other listener is a separate
 * object built with a reference to this fragment.
 */
public class ApplyCityChuzhouCarFragment extends Fragment implements View.OnClickListener{
	
	//upLocationEdit上车地点,reasonEdit用车事由,carNumEdit乘车人数,phoneEdit乘车人号码,
	// dayEdit用车天数,userNameEdit用车人,remarkEdit备注
	EditText upLocationEdit;
	/**
	 * Its trimmed text becomes reason in submitApply, and submitting is refused while it is empty.
	 */
	EditText reasonEdit;
	/**
	 * Read as carNum at submit and saved in the draft under "renshu".
	 */
	private EditText carNumEdit;
	/**
	 * Its hint shows the stored phone; when left empty, submitApply falls back to the phone from
	 * the login preferences.
	 */
	EditText phoneEdit;
	/**
	 * Holds the number part of the use time; submitApply appends the unit text to it, and an empty
	 * value blocks submitting.
	 */
	private EditText dayEdit;
	/**
	 * When left empty, submitApply uses realname from the login preferences for the name check.
	 */
	private EditText userNameEdit;
	private EditText remarkEdit;
	
	//下车地点用AutoCompleteTextView,因为有历史记录
	private AutoCompleteTextView downLocationEdit;
	
	//历史记录的Adapter
	private ArrayAdapter historyAdapter;
	
	//选择车辆类型,选择驾驶员
	private RelativeLayout carTypeLayout;
	/**
	 * Tapping it opens the driver picker, which refuses to open until at least one car type is
	 * selected.
	 */
	RelativeLayout driverLayout;
	
	private NoScrollGridView carTypeGridView; //选择车辆的显示控件
	private NoScrollGridView driverGridView; //显示选择的驾驶员
	
	//已选择的驾驶员id
	private List selectedIds;
	
	//登录时保存的用户信息
	SharedPreferences rempswPrefs;
	
	//下车地点搜索历史记录,暂存的申请信息,当前位置
	private SharedPreferences historyPrefs;
	/**
	 * Draft store written by saveDraft and read by restoreDraft; its "flag" key marks that a draft
	 * exists.
	 */
	private SharedPreferences applyCarPrefs;
	/**
	 * showSubmitDialog reads mCurrentTab from it and hands the value to the submit listener.
	 */
	private SharedPreferences positionPrefs;
	
	//申请的驾驶员、车型、专车标记、备注
	private String driverInfoStr;
	/**
	 * Selected car types as "id|name|code|desc|count" entries joined by commas, built by
	 * buildCarTypeString and saved in the draft under cartypestrsv.
	 */
	private String carTypeStr;
	/**
	 * "1" when any selected car type has flag "1", otherwise "0"; set in submitApply, saved in the
	 * draft, and copied onto the first restored car type by restoreDraft.
	 */
	private String zhuanCheFlag;
	private String remarkStr;
	
	/**
	 * Taken from the "law" argument, else from preferences with default "1"; "0" or "2" select the
	 * second pair of car-type arrays in initUserInfo.
	 */
	private String lawType;
	
	//任务类别
	String taskLevel;
	
	//乘车人数
	private String carNum;
	
	//日期布局
	private LinearLayout selectDateLayout;
	
	//经度
	String myLongitude;
	
	String tempValue;
	String tempText;
	
	//常用地点按钮
	private Button commonLocationButton;
	
	//常用地点弹窗布局
	private View commonLocationView;
	
	/**
	 * Car types now chosen; sent to the type picker, replaced by its result, shown in
	 * carTypeGridView and turned into ids at submit.
	 */
	List selectModels;
	/**
	 * Passed to the car-type picker and replaced with whatever list it returns.
	 */
	private List carTypeModels;
	
	private Bundle argumentsBundle;
	
	//序列号
	String serialNo;
	/**
	 * Sent to the centre car-type picker as orgId; the other picker does not receive it.
	 */
	String organId;
	/**
	 * Keys the draft: restoreDraft only applies a draft saved under the same user id.
	 */
	String userId;
	
	private LinearLayout reasonLayout;
	
	/**
	 * One reason button is added to reasonLayout for each entry.
	 */
	private String[] reasons;
	
	TextView specialAlertTextView;
	
	//用车时间单位弹窗布局
	private View usetimeView;
	
	//用车时间单位选择popupWindow和常用地点选择popupWindow
	PopupWindow usetimePopup;
	/**
	 * Toggled by the common-location button: shown at the bottom of the screen, or dismissed if
	 * already showing.
	 */
	PopupWindow locationPopup;
	
	/**
	 * The confirmation dialog shows the driver row only when this equals "success"; it is also
	 * passed to the centre car-type picker.
	 */
	String hasZhuanChe;
	
	ProgressBar refreshBar;
	
	//悬浮窗布局
	private LinearLayout alertWindowLayout;
	
	//开始时间，上车地点，下车地点，用车事由
	private String startTime;
	private String upPlace;
	private String downPlace;
	private String reason;
	
	/**
	 * In submitApply this holds id|name pairs when centerOrganId is set and bare ids joined by "|"
	 * otherwise; openDriverSelect only tests it for emptiness.
	 */
	String carTypeIds;
	/**
	 * Ids of the chosen drivers joined by "|"; a special car with an empty value blocks
	 * submitting.
	 */
	String driverIds;
	
	//用户电话号码
	String phone;
	
	//用车时间
	private String useTime;
	
	//用户姓名
	String realName;
	
	//用车时间单位
	private String timeUnit;
	
	//用车范围
	String useReason;
	/**
	 * Parallel to useReason: both come from the same index of useCarIds and useCarList.
	 */
	String useReasonId;
	
	//申请车辆类型,车辆类型Id
	String carTypeName;
	/**
	 * Sent to the centre car-type picker as carsignid; initUserInfo empties it when arguments
	 * exist, then setupCarTypeSpinner sets the first id.
	 */
	String carTypeId;
	
	/**
	 * From arguments or login preferences; saved with the draft, and restoreDraft rebuilds the car
	 * types only when the saved value equals this one.
	 */
	private String serverModel;
	
	//中心组织ID和拓展信息
	String centerOrganId;
	String extraInfo;
	
	//拼车名称和id
	String pincheName;
	String pincheId;
	
	//提交按钮
	private Button submitButton;
	
	/**
	 * Rebuilt after each car-type picker result and shown in carTypeGridView.
	 */
	CarTypeAdapter carTypeAdapter;
	
	/**
	 * Reset to the current time each time the date dialog opens.
	 */
	private Calendar calendar; //日期的获取
	
	String selectedDateTime;
	
	/**
	 * Sampled once in bindViews; loadDeptList and loadCenterConfig rely on this value, while later
	 * actions check the network again.
	 */
	private boolean networkAvailable;
	
	//纬度
	String myLatitude;
	
	//地点定位布局
	LinearLayout locationIconLayout;
	
	//悬浮窗管理
	private WindowManager windowManager;
	
	private ImageButton alertImageButton;
	
	/**
	 * Department and name spinners with their progress bars; in the shown code only bindViews
	 * touches them.
	 */
	Spinner deptSpinner;
	Spinner nameSpinner;
	ProgressBar deptProgress;
	ProgressBar nameProgress;
	
	DeptListAdapter deptAdapter;
	DeptListAdapter nameAdapter;
	
	String tempKey;
	
	/**
	 * Department and name entries kept as fragment state.
	 */
	DeptModel deptModel;
	DeptModel nameModel;
	
	//深色底层，加载提示，listview
	RelativeLayout popLayout;
	LinearLayout loadingLayout;
	/**
	 * List inside the common-location popup; it gets a LocationListAdapter when locations are
	 * already cached.
	 */
	ListView upLocationList;
	
	//用车时间单位布局
	private LinearLayout timeUnitLayout;
	
	//小时,天,车型布局,半天
	private LinearLayout hourLayout;
	private LinearLayout dayLayout;
	private LinearLayout carTypeContainer;
	/**
	 * Half-day choice in the time-unit popup, next to the hour and day choices.
	 */
	private LinearLayout halfDayLayout;
	
	//分隔线
	private View dividerView;
	
	//日期显示,用车时间单位显示
	TextView dateShowView;
	/**
	 * Shows the chosen time unit; submitApply appends its text to the number typed in dayEdit.
	 */
	TextView unitView;
	
	//地点定位进度条
	ProgressBar locationProgress;
	
	//任务类别,用车范围,车辆类型,拼车
	private Spinner taskTypeSpinner;
	private Spinner useScopeSpinner;
	/**
	 * Direct car-type spinner whose entries come from the array chosen by lawType.
	 */
	private Spinner carTypeSpinner;
	private Spinner pincheSpinner;
	
	String[] taskTypes;
	String[] useCarList;
	/**
	 * Parallel to useCarList: the same index gives the name and its id.
	 */
	String[] useCarIds;
	//车辆类型name列表，车辆类型id列表
	String[] carTypeNames;
	/**
	 * Parallel to carTypeNames and chosen with it in initUserInfo.
	 */
	String[] carTypeIdList;
	
	//拼车和非拼车
	String[] pincheNames;
	/**
	 * Parallel to pincheNames.
	 */
	String[] pincheIds;
	
	private ArrayAdapter taskTypeAdapter = null;
	private ArrayAdapter useScopeAdapter = null;
	private ArrayAdapter carTypeSpinnerAdapter = null;
	private ArrayAdapter pincheAdapter = null;
	
	//已经选择的驾驶员信息
	private List drivers = new ArrayList();
	
	/**
	 * Minute precision on purpose: isNotPast formats and parses the current time through it to
	 * drop seconds.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
	//百度定位API
	double latitudeValue = 0.0;
	double longitudeValue = 0.0;
	/**
	 * Replaced by each startLocation call and set to null by stopLocation.
	 */
	LocationClient locationClient = null;
	
	//默认的分钟数
	int defaultMinute = AppConstants.MINUTES.length/2;
	/**
	 * Rebuilt on each addAlertWindow call.
	 */
	private WindowManager.LayoutParams alertLayoutParams = null;
	
	//选择车辆的标记
	String selectFlag = "1";
	
	List deptList = new ArrayList();
	List nameList = new ArrayList();
	/**
	 * Common locations; showCommonLocations fetches them only while this list is null or empty and
	 * reuses them afterwards.
	 */
	List locationList = new ArrayList();
	
	/**
	 * Created with the field so startLocation can register it; stopLocation sets it to null.
	 */
	private BDLocationListener locationListener = new LocationCallback(this);
	
	/**
	 * Registers the host activity with AppManager before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Lists and reasons are set up before bindViews because addReasonButtons reads reasons.
		View view = inflater.inflate(R.layout.car_easy_applycar_chuzhou_servicecenter, container, false);
		carTypeModels = new ArrayList();
		selectModels = new ArrayList();
		reasons = getResources().getStringArray(R.array.user_car_reasons_chuzhou);
		// Must run first: initUserInfo sets hints on the phone and name fields and hides
		// carTypeContainer, which bindViews looks up.
		bindViews(view);

		// Loads the spinner arrays and centerOrganId, so it must come before the spinner setup and
		// loadCenterConfig.
		initUserInfo();

		startLocation();

		loadDeptList();
		setupTaskTypeSpinner();
		setupUseScopeSpinner();
		setupCarTypeSpinner();
		initUsetimePopup();
		initLocationPopup();

		setupPincheSpinner();

		// Runs last so centerOrganId has already been read from arguments or preferences.
		loadCenterConfig();

		return view;
	}
	
	/**
	 * Looks up every form view, opens the four preference files and makes the fragment the click
	 * listener of seven views; the reason buttons and history adapter are built at the end.
	 */
	private void bindViews(View view){
		calendar = Calendar.getInstance();
		
		// Network state is sampled here for the first requests; the name list, the submit and the
		// location list check it again.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		selectDateLayout = (LinearLayout) view.findViewById(R.id.selectdate);
		
		locationIconLayout = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
		timeUnitLayout = (LinearLayout) view.findViewById(R.id.usetimedanwei);
		carTypeContainer = (LinearLayout) view.findViewById(R.id.layoutcartype);
		dividerView = view.findViewById(R.id.viewline);
		dateShowView = (TextView) view.findViewById(R.id.dateshow);
		unitView = (TextView) view.findViewById(R.id.danwei);
		locationProgress = (ProgressBar) view.findViewById(R.id.progreeelocation);
		carTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
		driverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);
		//上下车地点，申请理由，天数，人，联系方式的域
		upLocationEdit = (EditText) view.findViewById(R.id.up_location);
		downLocationEdit = (AutoCompleteTextView) view.findViewById(R.id.down_location);
		reasonEdit = (EditText) view.findViewById(R.id.ed_reason);
		dayEdit = (EditText) view.findViewById(R.id.txt_day);
		userNameEdit = (EditText) view.findViewById(R.id.txt_username);

		carTypeGridView = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
		driverGridView = (NoScrollGridView) view.findViewById(R.id.drivergridView);
		//提交，以及常用地点按钮
		submitButton = (Button) view.findViewById(R.id.submit) ;
		commonLocationButton = (Button) view.findViewById(R.id.btn_common);
		carNumEdit = (EditText) view.findViewById(R.id.et_uusercarnum);
		phoneEdit = (EditText) view.findViewById(R.id.txt_phone);
		taskTypeSpinner = (Spinner) view.findViewById(R.id.spin_leibie);
		useScopeSpinner = (Spinner) view.findViewById(R.id.spin_fanwei);
		carTypeSpinner = (Spinner) view.findViewById(R.id.spin_apply_cartype);
		deptSpinner  = (Spinner) view.findViewById(R.id.spin_dept);
		nameSpinner  = (Spinner) view.findViewById(R.id.spin_name);
		pincheSpinner = (Spinner) view.findViewById(R.id.spin_pinche);
		remarkEdit = (EditText) view.findViewById(R.id.ed_beizu);
		deptProgress = (ProgressBar) view.findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) view.findViewById(R.id.progressname);

		// Login preferences: supply phone and realname, and the fallback servermodel,
		// centerOrganid and law.
		rempswPrefs =  getActivity().getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		//下车地点搜索历史记录
		historyPrefs = getActivity().getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);

		//暂存上次用车申请的驾驶员、车型，一并暂存
		applyCarPrefs =getActivity().getSharedPreferences("applycar_infor.xml", Context.MODE_PRIVATE);

		positionPrefs = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
		
		selectDateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);
		timeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
		refreshBar = (ProgressBar) view.findViewById(R.id.viewrefresh);
		// Needs reasonLayout, found just above.
		addReasonButtons();
		
		// An empty default gives an adapter holding one empty entry, because splitting "" yields
		// [""].
		setupHistory(historyPrefs.getString("history", ""));
	}

	/**
	 * Inflates one button per reason and tags each with its index as a string, "0", "1" and so on;
	 * ReasonClickListener receives the fragment.
	 */
	private void addReasonButtons() {
		for(int i=0;i<reasons.length;i++){
			View inner = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) inner.findViewById(R.id.tv);
			tv.setText(reasons[i]);
			tv.setTag(i+"");
			tv.setOnClickListener(new ReasonClickListener(this));
			reasonLayout.addView(inner);
		}
	}
	
	/**
	 * History is one comma-separated string with a trailing comma. split drops the trailing empty
	 * piece, but an empty history still yields one empty entry. Only the last ten entries, the
	 * newest, reach the dropdown.
	 */
	private void setupHistory(String history) {
		String[] searchHistory = history.split(",");
		historyAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line, searchHistory);
		// With 13 entries, the copy starts at index 3 and takes entries 3 to 12, the newest ten.
		if (searchHistory.length > 10) {
			String[] tempSearchHistory = new String[10];
			System.arraycopy(searchHistory, searchHistory.length - 10, tempSearchHistory, 0, 10);
			historyAdapter = new ArrayAdapter(getActivity(),
					android.R.layout.simple_dropdown_item_1line,
					tempSearchHistory);
		}
		downLocationEdit.setAdapter(historyAdapter);
	}

	/**
	 * Does nothing at all when centerOrganId is empty; the toast appears only when an id exists
	 * but the network was down at bindViews.
	 */
	private void loadCenterConfig() {
		if(!TextUtils.isEmpty(centerOrganId)){
			if(networkAvailable){
				CenterConfigTask centerConfigTask = new CenterConfigTask(this);
				// Task arguments are the centre organisation id first, then the URL.
				centerConfigTask.execute(centerOrganId,AppConstants.CENTER_CONFIG_URL);
			}else{
				Toast.makeText(getActivity(),R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Selects the last task type by default and sets taskLevel to that same entry before the
	 * listener is attached.
	 */
	private void setupTaskTypeSpinner() {
		//设置任务类型
		
		taskTypeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, taskTypes);
		
		taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);
		
		// submitApply refuses the application while taskLevel equals the selectusertasklevel
		// string.
		taskTypeSpinner.setSelection(taskTypes.length-1, true);
		if(taskTypes.length!=0){
			taskLevel = taskTypes[taskTypes.length-1];
		}
		taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener(this));
	}

	/**
	 * Selects the first scope and sets both the name and its id from index 0 of the parallel
	 * arrays.
	 */
	private void setupUseScopeSpinner() {
		//用车范围
		useScopeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, useCarList);
		
		useScopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		useScopeSpinner.setAdapter(useScopeAdapter);
		
		useScopeSpinner.setSelection(0, true);
		if(useCarList.length!=0){
			useReason = useCarList[0];
			useReasonId = useCarIds[0];
		}
		useScopeSpinner.setOnItemSelectedListener(new UseScopeSelectListener(this));
	}

	/**
	 * Selects the first car type; name and id come from the parallel arrays chosen by lawType.
	 */
	private void setupCarTypeSpinner() {
		//直接选择车型
		carTypeSpinnerAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, carTypeNames);
		
		carTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carTypeSpinner.setAdapter(carTypeSpinnerAdapter);
		
		carTypeSpinner.setSelection(0, true);
		if(carTypeNames.length!=0){
			carTypeName = carTypeNames[0];
			carTypeId = carTypeIdList[0];
		}
		carTypeSpinner.setOnItemSelectedListener(new CarTypeSelectListener(this));
	}

	/**
	 * Selects the first entry; pincheId and pincheName come from the same index of the parallel
	 * arrays.
	 */
	private void setupPincheSpinner() {
		//拼车与非拼车
		pincheAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, pincheNames);
		
		pincheAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pincheSpinner.setAdapter(pincheAdapter);
		
		pincheSpinner.setSelection(0, true);
		if(pincheNames.length!=0){
			pincheId = pincheIds[0];
			pincheName = pincheNames[0];
		}
		pincheSpinner.setOnItemSelectedListener(new PincheSelectListener(this));
	}

	/**
	 * Uses the network state sampled in bindViews rather than checking again.
	 */
	private void loadDeptList() {
		if (networkAvailable) {
			DeptLoadTask3 deptLoadTask = new DeptLoadTask3(this);
			deptLoadTask.execute(AppConstants.DEPT_LIST_URL); 
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Static bridge so other classes holding the fragment can start the name load.
	 */
	static void loadNameList(ApplyCityChuzhouCarFragment fragment, String userId) {
		fragment.loadNameList(userId);
	}
	
	/**
	 * Checks the network on each call; the task gets the user id first, then the URL.
	 */
	private void loadNameList(String userId) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			NameLoadTask2 nameLoadTask = new NameLoadTask2(this);
			nameLoadTask.execute(userId, AppConstants.NAME_LIST_URL); 
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}
	
	//保存历史记录
	final void saveHistory() {
		String tempSearch = downLocationEdit.getText().toString().trim();
		SharedPreferences prefs = getActivity().getSharedPreferences("search_history.xml",
				Context.MODE_PRIVATE);
		String history = prefs.getString("history", "");
		StringBuilder sb = new StringBuilder(history);
		if (!TextUtils.isEmpty(tempSearch)) {
			sb.append(tempSearch + ",");
		}else{
			return;
		}
		// The leading comma lets the first entry match too; without it, "A" would not be found in
		// "A,B,".
		if (!("," + history).contains("," + tempSearch + ",")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("history", sb.toString());
			editor.commit();
		}
	}
	
	/**
	 * Reads the login phone and name as hints, loads the spinner arrays and reads the arguments.
	 * Without arguments, serverModel, centerOrganId and lawType stay null and the car-type
	 * container stays visible.
	 */
	private void initUserInfo() {
		phone = rempswPrefs.getString("phone", "");
		realName = rempswPrefs.getString("realname", "");
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone)+"("+phone+")");
		userNameEdit.setHint(getResources().getString(R.string.usernameusecar)+"("+realName+")");
		taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
		useCarList = getResources().getStringArray(R.array.usecar_list);
		useCarIds = getResources().getStringArray(R.array.usecar_list_int);

		pincheNames = getResources().getStringArray(R.array.pincar_list_name);
		pincheIds =getResources().getStringArray(R.array.pincar_list_id);

		argumentsBundle = getArguments();
		if(argumentsBundle!=null){
			serialNo = argumentsBundle.getString("sn");
			organId = argumentsBundle.getString("organid");
			userId = argumentsBundle.getString("userid");
			System.out.println("userid: "+userId);
			
			serverModel =argumentsBundle.getString("servermodel");
			centerOrganId = argumentsBundle.getString("centerOrganid");
			lawType = argumentsBundle.getString("law");
			System.out.println("servermodel: "+serverModel);
			Log.v("---ly---", serialNo+"");
			// Each empty argument falls back to the login preferences; law falls back to "1".
			if(TextUtils.isEmpty(serverModel)){
				//从暂存空间查找
				serverModel = rempswPrefs.getString("servermodel", "");
			}
			if(TextUtils.isEmpty(centerOrganId)){
				centerOrganId = rempswPrefs.getString("centerOrganid", "");
			}
			if(TextUtils.isEmpty(lawType)){
				lawType = rempswPrefs.getString("law", "1");
			}
			// Cleared here; setupCarTypeSpinner later sets them to the first entry when its array
			// is not empty.
			carTypeName = "";
			carTypeId="";
			
			carTypeContainer.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}

		//根据是否为法人车辆 来判断车辆类型的列表
		if("0".equals(lawType)||"2".equals(lawType)){
			carTypeNames = getResources().getStringArray(R.array.apply_car_type_list02);
			carTypeIdList = getResources().getStringArray(R.array.apply_car_type_id_list02);
		}else{
			carTypeNames = getResources().getStringArray(R.array.apply_car_type_list1);
			carTypeIdList = getResources().getStringArray(R.array.apply_car_type_id_list1);
		}
	}

	
	/**
	 * Builds the time-unit drop-down with hour, day and half-day choices, each handled by its own
	 * listener object.
	 */
	@SuppressLint("InflateParams") private void initUsetimePopup() {

		usetimeView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_usetime_danwei, null);
		
		usetimePopup = new PopupWindow(usetimeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						false);
		// A background drawable is set so that touches outside can dismiss the popup; some
		// platform versions ignore setOutsideTouchable without one.
		usetimePopup.setBackgroundDrawable(new BitmapDrawable());
		usetimePopup.setOutsideTouchable(true);
		usetimePopup.setFocusable(true);

		hourLayout = (LinearLayout) usetimeView.findViewById(R.id.xiaoshi);
		dayLayout = (LinearLayout) usetimeView.findViewById(R.id.day);
		halfDayLayout =(LinearLayout) usetimeView.findViewById(R.id.banday); 
		
		hourLayout.setOnClickListener(new HourUnitClickListener(this));
		dayLayout.setOnClickListener(new DayUnitClickListener(this));
		halfDayLayout.setOnClickListener(new HalfDayUnitClickListener(this));
	}

	/**
	 * Builds the full-width common-location sheet that slides in from the bottom over a
	 * half-transparent black background.
	 */
	@SuppressLint("InflateParams") private void initLocationPopup() {
		commonLocationView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_commonlocation, null);
		locationPopup = new PopupWindow(commonLocationView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		locationPopup.setBackgroundDrawable(dw);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);
		locationPopup.setAnimationStyle(R.style.AnimBottom);
		
		popLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
		upLocationList = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);
		
		popLayout.setOnClickListener(this);
		// A view holds one click listener, so this call replaces the fragment set on the line
		// above.
		popLayout.setOnClickListener(new LocationPopupClickListener(this));
		upLocationList.setOnItemClickListener(new UpLocationItemClickListener(this));
	}

	/**
	 * 开始百度地图定位
	 */
	private void startLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		//定位优先级
		option.setPriority(LocationClientOption.GpsFirst);
		
		option.setProdName("CarEasyApp");
		// Asks for a new fix every 5000 ms, on top of the immediate requestLocation below.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	public void onDestroy() {
		// 移除侦听
		stopLocation();
		super.onDestroy();
		// Removes the overlay if onPause has not already removed it, and clears the reference so
		// it is not removed twice.
		if(alertWindowLayout != null){
			windowManager.removeView(alertWindowLayout);
			alertWindowLayout = null;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The overlay lives only while the fragment is resumed: it is removed here and added again
		// in onResume.
		if(alertWindowLayout != null){
			windowManager.removeView(alertWindowLayout);
			alertWindowLayout = null;
		}
		// StatService page statistics are paired: onPause here, onResume in onResume.
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		addAlertWindow();
		StatService.onResume(this);
	}
	
	/**
	 * Parses "id|name|code|desc|count" entries joined by commas; "3|X|C1|d|2" gives id 3 and count
	 * 2. Entries without exactly five fields are skipped, and a non-numeric count makes
	 * Integer.valueOf throw NumberFormatException. Each result is type 1 and checked.
	 */
	private List parseCarTypes(String carTypeStr){
		
		List tempList = new ArrayList();
		if(TextUtils.isEmpty(carTypeStr)){
			return tempList;
		}
		String[] cartpyeList = carTypeStr.split(",");
		for(int i=0;i<cartpyeList.length;i++){
			String[] tempStrs = cartpyeList[i].split("\\|");
			if(tempStrs == null){
				continue;
			}
			if(tempStrs.length!=5){
				continue;
			}
			CarTypeModel carType = new CarTypeModel();
			carType.setCarTypeId(tempStrs[0]);
			carType.setCarTypeName(tempStrs[1]);
			carType.setCarTypeCode(tempStrs[2]);
			carType.setCarTypeDesc(tempStrs[3]);
			carType.setCarCount(Integer.valueOf(tempStrs[4]));
			carType.setType(1);
			carType.setChecked(true);
			tempList.add(carType);
		}
		return tempList;
	}
	
	/**
	 * Parses "id|name|phone" entries joined by commas; entries without exactly three fields are
	 * skipped, and empty input gives an empty list.
	 */
	private List parseDrivers(String driverStr){
		List tempList = new ArrayList();
		if(TextUtils.isEmpty(driverStr)){
			return tempList;
		}
		String[] driverList = driverStr.split(",");
		for(int i=0;i<driverList.length;i++){
			String[] tempStrs = driverList[i].split("\\|");
			if(tempStrs == null){
				continue;
			}
			if(tempStrs.length!=3){
				continue;
			}
			DriverModel driver = new DriverModel();
			driver.setDriverId(tempStrs[0]);
			driver.setDriverName(tempStrs[1]);
			driver.setDriverPhone(tempStrs[2]);
			tempList.add(driver);
		}
		return tempList;
	}
	
	/**
	 * Inverse of parseDrivers: two drivers give "a|b|c,d|e|f", with no trailing comma; null or
	 * empty input gives "".
	 */
	private String buildDriverString(List drivers){
		String driverStr = "";
		if (drivers == null||drivers.size()==0) {
			return driverStr;
		}
		for (int i = 0; i < drivers.size(); i++) {
			if (i == drivers.size()-1) {
				driverStr += ((DriverModel)drivers.get(i)).getDriverId()+"|";
				driverStr += ((DriverModel)drivers.get(i)).getDriverName()+"|";
				driverStr += ((DriverModel)drivers.get(i)).getDriverPhone();
			}else{
				driverStr += ((DriverModel)drivers.get(i)).getDriverId()+"|";
				driverStr += ((DriverModel)drivers.get(i)).getDriverName()+"|";
				driverStr += ((DriverModel)drivers.get(i)).getDriverPhone()+",";
			}
		}
		return driverStr;
	}
	
	/**
	 * Takes the first field of every entry whatever its length, so "5|x|y,6" gives ["5", "6"].
	 */
	private List parseDriverIds(String driverStr){
		List tempList = new ArrayList();
		if(TextUtils.isEmpty(driverStr)){
			return tempList;
		}
		String[] driverList = driverStr.split(",");
		for(int i=0;i<driverList.length;i++){
			String[] tempStrs = driverList[i].split("\\|");
			if(tempStrs == null){
				continue;
			}
			tempList.add(tempStrs[0]);
		}
		return tempList;
	}
	
	/**
	 * Writes the format parseCarTypes reads, so after a round trip the name comes back as the
	 * name. No field may contain "|" or ",".
	 */
	private String buildCarTypeString(List carTypes){
		String carTypeStr = "";
		if (carTypes == null||carTypes.size()==0) {
			return carTypeStr;
		}
		for (int i = 0; i < carTypes.size(); i++) {
			if (i == carTypes.size()-1) {
				carTypeStr += ((CarTypeModel)carTypes.get(i)).getCarTypeId()+"|";
				carTypeStr += ((CarTypeModel)carTypes.get(i)).getCarTypeName()+"|";
				carTypeStr += ((CarTypeModel)carTypes.get(i)).getCarTypeCode()+"|";
				carTypeStr += ((CarTypeModel)carTypes.get(i)).getCarTypeDesc()+"|";
				carTypeStr += ((CarTypeModel)carTypes.get(i)).getCarCount();
			}else{
				carTypeStr += ((CarTypeModel)carTypes.get(i)).getCarTypeId()+"|";
				carTypeStr += ((CarTypeModel)carTypes.get(i)).getCarTypeName()+"|";
				carTypeStr += ((CarTypeModel)carTypes.get(i)).getCarTypeCode()+"|";
				carTypeStr += ((CarTypeModel)carTypes.get(i)).getCarTypeDesc()+"|";
				carTypeStr += ((CarTypeModel)carTypes.get(i)).getCarCount()+",";
			}
		}
		return carTypeStr;
	}
	
	/**
	 * Opens a date and time dialog set to today and the current hour in 24-hour form; the minute
	 * starts at defaultMinute, half of AppConstants.MINUTES.length, before
	 * DateUtil.setTimePickerInterval runs.
	 */
	private void showDatePicker() {
		AlertDialog.Builder dialogDate = new AlertDialog.Builder(getActivity());
		View inner = View.inflate(getActivity(),
				R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) inner
				.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) inner.
				findViewById(R.id.timePicker);
		dialogDate.setTitle(R.string.selectdata);
		dialogDate.setView(inner);

		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(defaultMinute);
		
		DateUtil.setTimePickerInterval(timePicker);
		
		// The positive listener gets both pickers so it can read the chosen date and time.
		dialogDate.setPositiveButton(R.string.submit, new DatePositiveListener(this,datePicker,timePicker))
				.setNegativeButton(R.string.cancel, new DateNegativeListener(this)); 
		Dialog assid = dialogDate.create();
		assid.show();
	}
	
	/**
	 * Static bridge so the date listener can ask the fragment to check a chosen time.
	 */
	static boolean isNotPast(ApplyCityChuzhouCarFragment fragment, Date selectDate) {
		return fragment.isNotPast(selectDate);
	}
	
	/**
	 * Compares against now truncated to the minute: at 10:30:45, choosing 10:30 passes and 10:29
	 * fails with a toast. A parse failure counts as passing.
	 */
	private boolean isNotPast(Date selectDate){
		boolean flag = false;
		Date today = Calendar.getInstance().getTime();
		String tempStr = dateFormat.format(today);
		Date nowTime;
		try {
			nowTime = dateFormat.parse(tempStr);
			System.out.println("nowtime="+tempStr);
			System.out.println("seltime="+selectDate);
			if (nowTime.after(selectDate)) {
				Toast.makeText(getActivity(),
						R.string.alertmsg, Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
			flag = true;
		}
		return flag;
	}
	
	//定位我的位置
	private void locateMyPosition() {
		if(TextUtils.isEmpty(myLatitude)|| TextUtils.isEmpty(myLongitude)){
			if(getActivity()!=null){
				Toast.makeText(getActivity(), R.string.locationnowing, Toast.LENGTH_SHORT)
				.show();
			}
		}else{
			System.out.println("myLatitude: "+myLatitude+" myLongitude: "+myLongitude);
			LocateTask locateTask = new LocateTask(this);
			locateTask.execute(myLatitude, myLongitude);
		}
	}

	//打开车型选择界面
	final void openCarTypeSelect() {
		if(!TextUtils.isEmpty(centerOrganId)){
			Intent carTypeIntent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
			carTypeIntent.putExtra("carSelect", 1);
			carTypeIntent.putExtra("orgId", organId);
			Bundle tempBundle = new Bundle();
			
			tempBundle.putSerializable("selectModels", (Serializable)selectModels);
			tempBundle.putSerializable("carTypeModels", (Serializable)carTypeModels);
			tempBundle.putString("userid", userId);
			tempBundle.putString("organid", centerOrganId);
			tempBundle.putString("haszhuanche", hasZhuanChe);
			tempBundle.putString("carsignid", carTypeId);
			carTypeIntent.putExtras(tempBundle);
			startActivityForResult(carTypeIntent, 0);
		}else{
			Intent carTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
			carTypeIntent.putExtra("carSelect", 0);
			Bundle tempBundle = new Bundle();
			tempBundle.putSerializable("selectModels", (Serializable)selectModels);
			tempBundle.putSerializable("carTypeModels", (Serializable)carTypeModels);
			tempBundle.putString("userid", userId);
			carTypeIntent.putExtras(tempBundle);
			startActivityForResult(carTypeIntent, 0);
		}
	}
	
	/**
	 * Requires at least one selected car type, then opens the company or plain driver picker with
	 * request code 1, passing the current selectedIds.
	 */
	final void openDriverSelect() {
		//选择驾驶员前须先选择车型
		carTypeIds = buildCarTypeIds(selectModels);
		if(TextUtils.isEmpty(carTypeIds)){
			Toast.makeText(getActivity(),R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!TextUtils.isEmpty(centerOrganId)){
			Intent selectDriverIntent = new Intent(getActivity(),MySelectDriverCompanyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("organid",centerOrganId );
			bundle.putString("userid", userId);
			bundle.putStringArrayList("selectIds", (ArrayList<String>)selectedIds);
			selectDriverIntent.putExtras(bundle);
			startActivityForResult(selectDriverIntent, 1);
		}else{
			Intent selectDriverIntent = new Intent(getActivity(),MySelectDriverActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selectIds", (ArrayList<String>)selectedIds);
			bundle.putString("userid", userId);
			selectDriverIntent.putExtras(bundle);
			startActivityForResult(selectDriverIntent, 1);
		}
	}
	
	/**
	 * Request code 1 replaces the drivers and their ids; code 0 replaces both car-type lists and
	 * the flag. resultCode is not checked, so any non-null data counts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1&&data!=null) { //选择司机返回结果
			drivers.clear();
			// The returned list replaces the old one, so drivers now refers to the picker's list.
			drivers = data.getParcelableArrayListExtra("listDrivers");
			selectedIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter dv = new DriverListAdapter(getActivity(),drivers);
			driverInfoStr = buildDriverString(drivers);
			System.out.println("driverstrsv="+driverInfoStr);
			driverGridView.setAdapter(dv);
		}else if (requestCode == 0&&data!=null) { //选择车型返回结果
			Bundle bundle = data.getExtras();
			if (bundle!=null) {
				selectFlag = bundle.getString("flag");
				selectModels = (List) bundle.getSerializable("selectModels");
				carTypeModels = (List) bundle.getSerializable("carTypeModels");
				if(!TextUtils.isEmpty(centerOrganId)){
					// Flag "1" with a centre organisation builds the adapter with false; every
					// other case uses true.
					if(!TextUtils.isEmpty(selectFlag)&&"1".equals(selectFlag)){
						carTypeAdapter = new CarTypeAdapter(getActivity(),selectModels,false);
						carTypeStr = buildCarTypeString(selectModels);
						carTypeGridView.setAdapter(carTypeAdapter);
					}else{
						carTypeAdapter = new CarTypeAdapter(getActivity(),selectModels,true);
						carTypeStr = buildCarTypeString(selectModels);
						carTypeGridView.setAdapter(carTypeAdapter);
					}
				}else{
					carTypeAdapter = new CarTypeAdapter(getActivity(),selectModels,true);
					carTypeStr = buildCarTypeString(selectModels);
					carTypeGridView.setAdapter(carTypeAdapter);
				}
			}
		}
	}
	
	/**
	 * Returns true at the first model whose flag is "1"; null or empty input gives false.
	 */
	private boolean hasZhuanCheCar(List carTypeModels){
		boolean flag = false;
		//解析
		if(carTypeModels==null||carTypeModels.size()==0){
			return flag;
		}
		Iterator iter = carTypeModels.iterator();
		while (iter.hasNext()) {
			CarTypeModel model = (CarTypeModel)iter.next();
			if("1".equals(model.getFlag())){
				return true;
			}
		}
		return flag;
	}
	
	/**
	 * Joins driver ids with "|", so ids 7 and 9 give "7|9"; null or empty input gives "".
	 */
	private String buildDriverIds(List drivers) {
		String driverIds = "";
		if (drivers == null||drivers.size()==0) {
			return driverIds;
		}
		for (int i = 0; i < drivers.size(); i++) {
			if (i == drivers.size()-1) {
				driverIds += ((DriverModel)drivers.get(i)).getDriverId();
			}else{
				driverIds += ((DriverModel)drivers.get(i)).getDriverId()+"|";
			}
		}
		return driverIds;
	}
	
	
	/**
	 * Joins car-type ids with "|": ids 3 and 5 give "3|5".
	 */
	private String buildCarTypeIds(List carTypeModels){
		String carTypeIds = "";
		if (carTypeModels == null||carTypeModels.size()==0) {
			return carTypeIds;
		}
		for (int i = 0; i < carTypeModels.size(); i++) {
			if (i == carTypeModels.size()-1) {
				carTypeIds += ((CarTypeModel)carTypeModels.get(i)).getCarTypeId();
			}else{
				carTypeIds += ((CarTypeModel)carTypeModels.get(i)).getCarTypeId()+"|";
			}
		}
		return carTypeIds;
	}
	
	/**
	 * Pairs each id with its name and joins the pairs with commas: "3|A,5|B". Here "|" sits inside
	 * a pair, whereas buildCarTypeIds uses it between ids.
	 */
	private String buildCarTypeIdNames(List carTypeModels){

		String carTypeSubmitStr = "";
		if (carTypeModels == null||carTypeModels.size()==0) {
			return carTypeSubmitStr;
		}
		for (int i = 0; i < carTypeModels.size(); i++) {
			if (i == carTypeModels.size()-1) {
				carTypeSubmitStr += ((CarTypeModel)carTypeModels.get(i)).getCarTypeId()+"|";
				carTypeSubmitStr += ((CarTypeModel)carTypeModels.get(i)).getCarTypeName();
			}else{
				carTypeSubmitStr += ((CarTypeModel)carTypeModels.get(i)).getCarTypeId()+"|";
				carTypeSubmitStr += ((CarTypeModel)carTypeModels.get(i)).getCarTypeName()+",";
			}
		}
		return carTypeSubmitStr;
	}
	
	/**
	 * Fills the confirmation dialog from the parameters and fragment state, and hands every value,
	 * plus the current tab from positionPrefs, to the submit listener.
	 */
	private void showSubmitDialog(String useTime, String phone, String carNum,
			String startTime, String upPlace, String downPlace, String reason,String realName,String remark) {
		
		View inner = View.inflate(getActivity(), R.layout.car_easy_submit_dialog_inner, null);
		
		String titleMsg = "确认提交用车申请";
		
		final Dialog dialog =  DialogUtil.createDialog(getActivity(), inner, titleMsg);
		
		String currentTab = positionPrefs.getString("mCurrentTab", "");
		
		TextView dayView = (TextView) inner.findViewById(R.id.startDatedialog);
		TextView carNumView = (TextView) inner.findViewById(R.id.usernumperson);
		TextView phoneView = (TextView) inner.findViewById(R.id.userpersonphone);
		TextView upView = (TextView) inner.findViewById(R.id.userpersonup);
		TextView downView = (TextView) inner.findViewById(R.id.userpersondown);
		TextView reasonView = (TextView) inner.findViewById(R.id.userpersonreason);
		TextView carView = (TextView) inner.findViewById(R.id.userpersoncar);
		TextView driverView = (TextView) inner.findViewById(R.id.userpersondriiver);
		TextView timeView = (TextView) inner.findViewById(R.id.usedays);
		TextView personView = (TextView) inner.findViewById(R.id.userperson);
		TextView leixingView = (TextView) inner.findViewById(R.id.taskleibie);
		TextView fanweiView = (TextView) inner.findViewById(R.id.scorpe);
		TextView applycartypeView = (TextView) inner.findViewById(R.id.applycartype);
		TextView pincheView = (TextView) inner.findViewById(R.id.pinchedialog);
		TextView dialogRemarkView = (TextView) inner.findViewById(R.id.dialog_beizu);
		LinearLayout sixsLayout = (LinearLayout) inner.findViewById(R.id.dialogcartypelayout);
		LinearLayout sixsLayout2 = (LinearLayout) inner.findViewById(R.id.sixs);
		LinearLayout showDirverLayout = (LinearLayout) inner.findViewById(R.id.showdirver);
		
		Button dialogCanel = (Button) inner.findViewById(R.id.dialogCancel);
		Button dialogSubmit = (Button) inner.findViewById(R.id.dialogSubmit);
		
		dayView.setText(startTime);
		
		sixsLayout2.setVisibility(View.GONE);
		// The driver row appears only when hasZhuanChe equals "success".
		if("success".equals(hasZhuanChe)){
			showDirverLayout.setVisibility(View.VISIBLE);
		}else{
			showDirverLayout.setVisibility(View.GONE);
		}
		
		carNumView.setText(carNum);
		// Reads the field, which submitApply set to the same value it passes as the phone
		// parameter.
		phoneView.setText(this.phone);
		upView.setText(upPlace);
		downView.setText(downPlace);
		reasonView.setText(reason);
		personView.setText(realName);
		//用车天数
		timeView.setText(useTime);
		//任务类别
		leixingView.setText(taskLevel);
		//用车范围
		fanweiView.setText(useReason);
		//车辆类型
		applycartypeView.setText(carTypeName);
		//拼车
		pincheView.setText(pincheName);
		dialogRemarkView.setText(remark);

		// Both car-type layouts stay hidden; the car text goes to carView instead.
		sixsLayout.setVisibility(View.GONE);

		
		// With a centre organisation and flag "1", each type shows as "label:name", e.g.
		// "L1:A,L2:B"; every other case lists the type codes joined by commas.
		if (!TextUtils.isEmpty(centerOrganId)) {
			//selectFlag为"1"时显示 类别:车型名，否则显示车型编码
			if("1".equals(selectFlag)){
				
				String show = "";
				if (selectModels != null) {
					for (int i = 0; i < selectModels.size(); i++) {
						if (i == selectModels.size()-1) {
							show+= ((CarTypeModel)selectModels.get(i)).getCarTypeLabel()+":"+((CarTypeModel)selectModels.get(i)).getCarTypeName();
						}else{
							show+= ((CarTypeModel)selectModels.get(i)).getCarTypeLabel()+":"+((CarTypeModel)selectModels.get(i)).getCarTypeName()+",";
						}
					}
				}
				carView.setText(show);
				
			}else{
				
				String show = "";
				if (selectModels != null) {
					for (int i = 0; i < selectModels.size(); i++) {
						if (i == selectModels.size()-1) {
							show += ((CarTypeModel)selectModels.get(i)).getCarTypeCode();
						}else{
							show += ((CarTypeModel)selectModels.get(i)).getCarTypeCode()+",";
						}
					}
				}
				carView.setText(show);
			}
			
		}else{
			String show = "";
			if (selectModels != null) {
				for (int i = 0; i < selectModels.size(); i++) {
					if (i == selectModels.size()-1) {
						show += ((CarTypeModel)selectModels.get(i)).getCarTypeCode();
					}else{
						show += ((CarTypeModel)selectModels.get(i)).getCarTypeCode()+",";
					}
				}
			}
			carView.setText(show);
		}
		
		// Driver names joined by commas, with an empty row when no drivers are chosen.
		String driverNames = "";
		if (drivers != null) {
			for (int i = 0; i < drivers.size(); i++) {
				if (i == drivers.size()-1) {
					driverNames += ((DriverModel)drivers.get(i)).getDriverName();
				}else{
					driverNames += ((DriverModel)drivers.get(i)).getDriverName()+",";
				}
			}
		}
		driverView.setText(driverNames);
		
		dialogCanel.setOnClickListener(new DialogCancelListener(this, dialog));
		
		dialogSubmit.setOnClickListener(new DialogSubmitListener(this, startTime, dialog, useTime, carNum, upPlace, downPlace, reason, phone, realName,remark,currentTab));
	}
	
	
	/**
	 * Checks run in this order, and the first failure shows its toast and stops. The name check
	 * uses the text typed in userNameEdit, or realName from the login preferences when it is empty.
	 */
	private void submitApply(){
		// Typed values win; empty fields fall back to the phone and realname saved at login.
		phone = TextUtils.isEmpty(phoneEdit.getText().toString().trim()) ? rempswPrefs.getString("phone", "") : phoneEdit.getText().toString().trim();
		realName = TextUtils.isEmpty(userNameEdit.getText().toString().trim()) ? rempswPrefs.getString("realname", "") : userNameEdit.getText().toString().trim();

		carNum = carNumEdit.getText().toString().trim();
		startTime = dateShowView.getText().toString().trim();
		upPlace = upLocationEdit.getText().toString().trim();
		downPlace = downLocationEdit.getText().toString().trim();
		reason = reasonEdit.getText().toString().trim();

		remarkStr = remarkEdit.getText().toString().trim();
		timeUnit = unitView.getText().toString().trim();
		
		String time = dayEdit.getText().toString().trim();
		// The number and the unit text are joined with no space, so "3" and the hour unit give "3"
		// followed directly by that unit text.
		useTime = time+timeUnit;
		//驾驶员
		driverIds = buildDriverIds(drivers);
		// The centre flow sends id|name pairs and the other flow sends bare ids; only emptiness is
		// checked below.
		if(!TextUtils.isEmpty(centerOrganId)){
			carTypeIds = buildCarTypeIdNames(selectModels);
		}else{
			carTypeIds = buildCarTypeIds(selectModels);
		}
		
		// A name equal to the pleaseselect string is rejected like an empty one.
		if (TextUtils.isEmpty(realName)||getResources().getString(R.string.pleaseselect).equals(realName)) {
			Toast.makeText(getActivity(), R.string.selectusercar, Toast.LENGTH_SHORT).show();
		}  else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(getActivity(),R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(time)) {
			Toast.makeText(getActivity(), R.string.inputusedays, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upPlace)) {
			Toast.makeText(getActivity(), R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		} 
		else if (TextUtils.isEmpty(reason)) {
			Toast.makeText(getActivity(), R.string.beizhustr, Toast.LENGTH_SHORT).show();
		}else if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
			//任务类别
			Toast.makeText(getActivity(), R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(carTypeIds)){
			//如果没有选择车
			Toast.makeText(getActivity(), R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
		}else{
			if(NetworkUtils.isNetworkAvailable(getActivity())){
				// This local hides the hasZhuanChe field; the field keeps its value.
				boolean hasZhuanChe = hasZhuanCheCar(selectModels);
				
				if(hasZhuanChe){
					zhuanCheFlag = "1";
				}else{
					zhuanCheFlag = "0";
				}
				
				// A special car cannot be submitted without at least one driver.
				if(hasZhuanChe&&TextUtils.isEmpty(driverIds)){
					Toast.makeText(getActivity(), R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
				}else{
					showSubmitDialog(useTime, phone, carNum, startTime, upPlace, downPlace, reason,realName,remarkStr);
				}
			}else{
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Toggles the common-location sheet. It opens before the network check, so offline it still
	 * opens and shows a toast; locations are fetched only once and reused after that.
	 */
	private void showCommonLocations() {
		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		}else{
			locationPopup.showAtLocation(getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				if (locationList == null||locationList.size()==0) {
					LocationListTask listTask = new LocationListTask(this);
					listTask.execute(AppConstants.COMMON_LOCATION_URL);
				} else {
					LocationListAdapter listAdapter = new LocationListAdapter(getActivity(), locationList);
					upLocationList.setAdapter(listAdapter);
				}
			}else {
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectdate:	
			showDatePicker();
			break;
		// A second tap on the unit row closes the open drop-down.
		case R.id.usetimedanwei:	
			if (usetimePopup.isShowing()) {
				usetimePopup.dismiss();
			}else{
				usetimePopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			locateMyPosition();	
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
	 * Adds a non-focusable TYPE_PHONE overlay at the top right through the application's window
	 * manager. If adding fails with a bad token or a missing permission, alertWindowLayout is
	 * reset to null so onPause and onDestroy skip removing it.
	 */
	@SuppressLint("InflateParams") 
	private void addAlertWindow(){
	
		alertLayoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
		alertLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;   //设置window type  
		alertLayoutParams.format = PixelFormat.RGBA_8888;
		alertLayoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		alertLayoutParams.gravity = Gravity.TOP| Gravity.RIGHT;
		
		alertLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		alertLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertWindowLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.alert_window_menu, null);
		//添加Layout
		try {
			windowManager.addView(alertWindowLayout, alertLayoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			alertWindowLayout = null;
			return;
		}
		
		alertImageButton = (ImageButton) alertWindowLayout.findViewById(R.id.alert_window_imagebtn);
		// Measures with no limits so the overlay's size is known right after it is added.
		alertWindowLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		
		alertImageButton.setOnClickListener(new AlertCloseListener(this));
		alertWindowLayout.setOnClickListener(new AlertWindowClickListener(this));
	}
	
	//离开界面暂时保存信息
	final void saveDraft() {
		SharedPreferences.Editor edit = applyCarPrefs.edit();
		edit.putBoolean("flag", true);
		edit.putString("userid", userId);
		edit.putString("useperson", userNameEdit.getText().toString());
		edit.putString("userphone", phoneEdit.getText().toString());
		edit.putString("renshu", carNumEdit.getText().toString());
		edit.putString("day", dayEdit.getText().toString());
		edit.putString("upplace", upLocationEdit.getText().toString());
		edit.putString("downplace", downLocationEdit.getText().toString());
		edit.putString("reason", reasonEdit.getText().toString());
		edit.putString("flag_zc", zhuanCheFlag);
		edit.putString("driverstrsv", driverInfoStr);
		edit.putString("cartypestrsv", carTypeStr);
		edit.putString("servermodel", serverModel);
		edit.commit();
	}
	
	/**
	 * Applies a draft only when "flag" is set and it was saved under the current userId, which is
	 * false when userId is null. The date is set to today, not to a saved value. Drivers are
	 * always restored; car types only when serverModel matches.
	 */
	final void restoreDraft() {
		
		String username,usercarnum,userphone,day,upplace,downplace,reason,serverModelSaved;
		
		boolean draftConfirmed,isSameUserId;
		
		String userIdSaved = applyCarPrefs.getString("userid", "");
		
		draftConfirmed = applyCarPrefs.getBoolean("flag", false);
		
		isSameUserId = userIdSaved.equals(userId);
		
		if (draftConfirmed&&isSameUserId ) {
			username = applyCarPrefs.getString("useperson", "");
			userphone = applyCarPrefs.getString("userphone", "");
			usercarnum = applyCarPrefs.getString("renshu", "");
			day = applyCarPrefs.getString("day", "");
			upplace = applyCarPrefs.getString("upplace", "");
			downplace = applyCarPrefs.getString("downplace", "");
			reason = applyCarPrefs.getString("reason", "");
			
			serverModelSaved = applyCarPrefs.getString("servermodel", "");
			driverInfoStr = applyCarPrefs.getString("driverstrsv", "");
			carTypeStr = applyCarPrefs.getString("cartypestrsv", "");
			zhuanCheFlag = applyCarPrefs.getString("flag_zc", "");
			
			// The start time is reset to today's date because the draft does not store one.
			String today = DateUtil.formatDate(new Date());
			
			dateShowView.setText(today);
			userNameEdit.setText(username);
			phoneEdit.setText(userphone);
			carNumEdit.setText(usercarnum);
			dayEdit.setText(day);
			upLocationEdit.setText(upplace);
			downLocationEdit.setText(downplace);
			reasonEdit.setText(reason);
			
			drivers = parseDrivers(driverInfoStr);
			System.out.println("driverinfor="+driverInfoStr);
			selectedIds = parseDriverIds(driverInfoStr);
			DriverListAdapter dv = new DriverListAdapter(getActivity(),drivers);
			driverGridView.setAdapter(dv);
			driverGridView.setOnItemClickListener(new DriverItemClickListener(this));
			
			// A null current serverModel never matches, so car types are then left as they are.
			if (serverModelSaved.equals(serverModel)) {
				selectModels = parseCarTypes(carTypeStr);
				System.out.println("cartypestrsv="+carTypeStr);
				//暂存的都是为手动选择的车辆
				if(selectModels!=null&&selectModels.size()!=0){
					((CarTypeModel)selectModels.get(0)).setFlag(zhuanCheFlag);
				}
				CarTypeAdapter carAdapter = new CarTypeAdapter(getActivity(),selectModels,false);
				carTypeGridView.setAdapter(carAdapter);
				carTypeGridView.setOnItemClickListener(new CarTypeItemClickListener(this));
			}
		}else{
			//没有提交暂存
			Toast.makeText(getActivity(),R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}
	
}
