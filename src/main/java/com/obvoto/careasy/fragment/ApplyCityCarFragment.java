/*
 * Builds and drives an in-city car application form, reading user data from the fragment arguments
 * and the "rempsw.xml" login preferences, loading option lists from resource arrays, and starting
 * background fetches and periodic location updates. onCreateView wires these pieces in a fixed
 * order, because initDataFromArgs needs the views and preferences bound by bindViews, and the
 * spinner setups need the option arrays that initDataFromArgs loads. Car and driver choices come
 * back through onActivityResult from selector activities, with request code 0 for cars and 1 for
 * drivers. Each choice is kept both as a model list and as pipe- and comma-joined strings, which
 * the join and parse helpers convert in both directions. submitApply checks the inputs and opens a
 * confirmation dialog, saveDraft and restoreDraft store and reload unsent input in
 * "applycar_infor.xml", and a floating overlay is added on resume and removed on pause or destroy.
 */
package com.obvoto.careasy.fragment;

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
 * 市内用车申请
 */

public class ApplyCityCarFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * 下车地点输入框
	 */
	private AutoCompleteTextView downLocationInput;
	
	/**
	 * 悬浮窗布局
	 */
	private LinearLayout alertWindowView;

	/**
	 * 选择日期布局
	 */
	private LinearLayout selectDateLayout;
	
	/**
	 * Clicking this row goes through onClick to openCarTypeSelector, which starts a selector
	 * activity with request code 0.
	 */
	private RelativeLayout selectCarTypeLayout;
	
	/**
	 * Clicking this row goes through onClick to openDriverSelector, which only opens a selector
	 * once at least one car is selected.
	 */
	private RelativeLayout selectDriverLayout;
	
	/**
	 * Container that addReasonButtons fills with one inflated button per entry of reasonOptions.
	 */
	private LinearLayout reasonsLayout;
	
	/**
	 * Loaded in onCreateView before bindViews runs, because bindViews calls addReasonButtons,
	 * which reads this array.
	 */
	private String[] reasonOptions;
	
	TextView reasonHintText;
	
	/**
	 * 填写乘车人手机号
	 */
	EditText phoneInput;
	
	/**
	 * 乘车人姓名
	 */
	private EditText userNameInput;
	
	/**
	 * 填写乘车人数
	 */
	private EditText peopleCountInput;
	
	/**
	 * 包车天数
	 */
	private EditText dayCountInput;
	
	/**
	 * 上车地点
	 */
	EditText upLocationInput;
	
	/**
	 * 申请原因
	 */
	EditText reasonInput;
	
	/**
	 * Trimmed into remarkStr by submitApply and shown in the confirmation dialog.
	 */
	private EditText remarkInput;
	
	/**
	 * 任务类别选择框
	 */
	private Spinner taskTypeSpinner;
	
	/**
	 * Options come from usecar_list and ids from usecar_list_int; both arrays are read by the same
	 * index, so they must have matching lengths and order.
	 */
	private Spinner useCarSpinner;
	
	/**
	 * The option and id arrays behind this spinner are chosen in initDataFromArgs from lawStr.
	 */
	private Spinner carTypeSpinner;
	
	/**
	 * Names come from pincar_list_name and ids from pincar_list_id, paired by index.
	 */
	private Spinner pinCheSpinner;
	
	/**
	 * Each of these adapters is created in its setup method with the matching option array.
	 */
	private ArrayAdapter taskTypeAdapter = null;
	
	private ArrayAdapter useCarAdapter = null;
	
	private ArrayAdapter carTypeSpinnerAdapter = null;
	
	private ArrayAdapter pinCheAdapter = null;
	
	private Button submitButton;
	
	/**
	 * The fragment arguments; when they are null, snNumber, organId, userId and centerOrganId keep
	 * their defaults and no preference fallbacks are read.
	 */
	private Bundle arguments;
	
	/**
	 * Holds DriverModel entries, replaced by the driver selector result or by restoreDraft;
	 * joinDriverIds, joinDriverInfos and the confirmation dialog all read it.
	 */
	private List selectedDriverList = new ArrayList();
	
	/**
	 * Driver id strings, passed back to the driver selectors under "selectIds"; null until a
	 * driver result arrives or a draft is restored.
	 */
	private List selectedDriverIds;
	
	/**
	 * Reset to the current time each time showDateTimePicker opens.
	 */
	private Calendar calendar;
	
	/**
	 * Minute precision matters: isTimeValid formats and parses the current time with this pattern
	 * to drop seconds before comparing.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * Supplies "phone" and "realname", and acts as fallback for "servermodel", "centerOrganid" and
	 * "law" when the arguments lack them.
	 */
	SharedPreferences loginPrefs;
	
	/**
	 * 记录当前所选标签页
	 */
	private SharedPreferences positionPrefs;
	
	/**
	 * 检测网络状态
	 */
	private boolean networkAvailable;
	
	/**
	 * 定位手机当前位置：纬度、经度
	 */
	String myLatitude, myLongitude;
	
	double myLatitudeValue = 0.0, myLongitudeValue = 0.0;

	/**
	 * 定位管理器
	 */
	LocationClient locationClient = null;
	
	/**
	 * Shows the chosen start time; submitApply reads it as startTimeStr, and restoreDraft sets it
	 * to the current date formatted by DateUtil.
	 */
	TextView dateText;
	
	/**
	 * The unit shown here is appended directly to the day count to build totalDaysStr.
	 */
	TextView unitText;
	
	/**
	 * 定位图标
	 */
	LinearLayout locationIconLayout;
	
	/**
	 * 用车时间单位
	 */
	private LinearLayout useTimeUnitLayout;
	/**
	 * This and the next two layouts sit inside durationView and are the hour, day and half-day
	 * choices of the duration popup.
	 */
	private LinearLayout hourOptionLayout;
	private LinearLayout dayOptionLayout;
	private LinearLayout carTypeLayout;
	private LinearLayout halfDayOptionLayout;
	/**
	 * Hidden together with carTypeLayout whenever fragment arguments are present.
	 */
	private View dividerView;
	private View durationView;
	/**
	 * 常用地点按钮
	 */
	private Button commonLocationButton;
	
	ProgressBar viewRefreshProgress;
	
	/**
	 * 默认起始分钟
	 */
	int defaultMinute = AppConstants.MINUTES.length / 2;
	
	/**
	 * 查询搜索历史缓存数据
	 */
	private SharedPreferences historyPrefs;
	
	/**
	 * 缓存草稿
	 */
	private SharedPreferences applyDraftPrefs;
	
	/**
	 * 历史记录适配器
	 */
	private ArrayAdapter historyAdapter;
	
	private View commonLocationView;
	
	/**
	 * Toggled from the usetimedanwei row in onClick and dropped down below that row.
	 */
	PopupWindow durationPopup;
	
	/**
	 * Shared popup for the common location list; showCommonLocations toggles it.
	 */
	PopupWindow commonLocationPopup;
	/**
	 * 用户所在组织机构id、用户所在中心组织机构id、当前用户用车申请类别
	 */
	String organId, centerOrganId;
	
	/**
	 * Comes from the "law" argument, else from login preferences with default "1"; "0" or "2"
	 * select the list02 car type arrays, and any other value, including null when there are no
	 * arguments, selects list1.
	 */
	private String lawStr;
	
	/**
	 * 用车部门上级单位、具体单位选择框
	 */
	Spinner deptSpinner, nameSpinner;
	
	/**
	 * 上级单位名称加载
	 */
	ProgressBar deptProgress;
	
	/**
	 * 具体单位名称加载
	 */
	ProgressBar nameProgress;
	
	com.obvoto.careasy.adapter.DeptListAdapter cityAdapter;
	
	com.obvoto.careasy.adapter.DeptListAdapter orgAdapter;
	
	/**
	 * Root, loading indicator and list inside commonLocationView, bound in
	 * setupCommonLocationPopup.
	 */
	RelativeLayout commonLocationRoot;
	
	LinearLayout commonLocationLoading;
	
	ListView commonLocationList;
	
	String locationUrl;
	
	DeptModel locationModelA, locationModelB;
	
	/**
	 * 申请原因
	 */
	private String reasonStr;
	
	/**
	 * 常用地点缓存
	 */
	List cachedLocations = new ArrayList();
	
	List cachedLocationsList = new ArrayList();
	
	/**
	 * 悬浮窗布局参数
	 */
	private WindowManager.LayoutParams popupLayoutParams = null;  
    /**
     * 悬浮窗管理器
     */
    private WindowManager windowManager;
    /**
     * 悬浮窗按钮
     */
    private ImageButton alertWindowButton;
    
    
	/**
	 * 任务级别
	 */
	String taskLevel;
	
	String[] taskTypeOptions;
	
	String[] useCarOptions;
	
	/**
	 * Index-aligned with useCarOptions; the same pairing holds for carTypeOptionIds and
	 * pinCheOptionIds.
	 */
	String[] useCarOptionIds;
	
	String[] carTypeOptions;
	
	String[] carTypeOptionIds;
	
	String[] pinCheOptions;
	
	String[] pinCheOptionIds;
	
	
	
	/**
	 * 用车天数以及单位
	 */
	
	private String totalDaysStr;
	
	/**
	 * This and the following place and count strings are overwritten from the inputs each time
	 * submitApply runs.
	 */
	private String startTimeStr;
	
	private String carNumStr;
	
	private String upPlaceStr;
	
	private String downPlaceStr;
	
	/**
	 * Login user's real name, used as the applicant name when the name input is left empty.
	 */
	String realNameStr;
	
	/**
	 * 手机号
	 */
	String phoneStr;
	
	String orgNameStr;
	
	/**
	 * Set by submitApply to "1" when any selected car reports a zhuanChe flag of "1", else "0";
	 * saved in drafts under "flag_zc".
	 */
	private String zhuanCheFlag;
	/**
	 * 司机信息字符串
	 */
	private String driverInfoStr;
	
	/**
	 * Full car records as id|name|carNo|carKind|seats joined by commas, built by joinCarTypeIds
	 * and read back by parseCarTypeModels.
	 */
	private String carTypeInfoStr;
	
	/**
	 * Passed to the organ car selector under "haszhuanche".
	 */
	String haszhuancheStr;
	
	/**
	 * Driver ids joined with "|" by joinDriverIds; empty when no driver is selected.
	 */
	String driverIdsStr;
	
	/**
	 * Holds ids only, or id|count pairs when centerOrganId is set; submitApply rebuilds it before
	 * checking it.
	 */
	String carTypeIdsStr;
	
	/**
	 * From the arguments or login preferences; restoreDraft reloads the draft's cars only when the
	 * stored value equals this one.
	 */
	private String serverModel;
	
	String lastDateStr;
	
	/**
	 * Full car list passed to the car selector and replaced by the list it returns.
	 */
	private List carTypeModels;
	
	/**
	 * Cars currently chosen, replaced by the selector result or a restored draft.
	 */
	List selectedCarTypes;
	
	/**
	 * Set from the car type spinner; initDataFromArgs clears it when arguments exist, but
	 * setupCarTypeSpinner then sets the first option's id.
	 */
	String carTypeId;
	
	String carTypeName;
	
	private String remarkStr;
	
	/**
	 * Rebuilt on every car selection result and set on carTypeGrid.
	 */
	CarTypeAdapter carTypeAdapter;
	
	private NoScrollGridView carTypeGrid;
	
	private NoScrollGridView driverGrid;
	
	/**
	 * Read from the "sn" argument and only logged here.
	 */
	String snNumber;
	
	String cityNameStr, districtNameStr;
	
	/**
	 * 车辆选择结果标记
	 */
	String flagStr = "1";
	
	/**
	 * Label of the selected use-car option, shown in the confirmation dialog; its id is kept in
	 * useCarTypeId.
	 */
	String useCarType;
	
	/**
	 * 申请用车类型属别id
	 */
	String useCarTypeId;
	
	private String unitStr;
	
	/**
	 * Read from arguments; restoreDraft only fills the form when the draft's stored userid equals
	 * this value.
	 */
	String userId;
	
	/**
	 * Shown in the confirmation dialog; pincheId holds the matching id at the same index.
	 */
	String  pinchePlaceName;
	
	String pincheId;

	List carTypeCache = new ArrayList();
	
	/**
	 * Registers the host activity with the AppManager singleton when the fragment is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.car_easy_applycar_inner, container, false);
		// Created before any selector result can arrive, so onActivityResult and
		// openCarTypeSelector never see null lists here.
		selectedCarTypes = new ArrayList();
		carTypeModels = new ArrayList();
		reasonOptions = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
		bindViews(view);
		// Must follow bindViews, because it reads loginPrefs and hides carTypeLayout, and must
		// precede the spinner setups, which use the option arrays it loads.
		initDataFromArgs();
		startLocation();
		// The task runs asynchronously; setupTaskTypeSpinner right after builds from the resource
		// array taskTypeOptions, not from this fetch.
		fetchTaskTypes();
		setupTaskTypeSpinner();
		setupUseCarSpinner();
		setupCarTypeSpinner();
		setupDurationPopup();
		setupCommonLocationPopup();
		setupPinCheSpinner();
		// Placed after initDataFromArgs so that centerOrganId already holds its argument or
		// preference value.
		requestCityInfo();
		return view;
	}

	
	/**
	 * 初始化所涉及的控件，同时给相关的按钮添加事件监听
	 * @param view 当前布局中的主布局
	 */
	private void bindViews(View view) {
		calendar = Calendar.getInstance();
		// Network state is read once here; fetchTaskTypes, fetchOrganData and requestCityInfo use
		// this snapshot, while submitApply and showCommonLocations check again at the time of use.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		selectDateLayout = (LinearLayout) view.findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
		useTimeUnitLayout = (LinearLayout) view.findViewById(R.id.usetimedanwei);
		carTypeLayout = (LinearLayout) view.findViewById(R.id.layoutcartype);
		dividerView = (View) view.findViewById(R.id.viewline);
		dateText = (TextView) view.findViewById(R.id.dateshow);
		unitText = (TextView) view.findViewById(R.id.danwei);
		locationProgress = (ProgressBar) view.findViewById(R.id.progreeelocation);
		upLocationInput = (EditText) view.findViewById(R.id.up_location);
		selectCarTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
		selectDriverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);
		downLocationInput = (AutoCompleteTextView) view.findViewById(R.id.down_location);
		reasonInput = (EditText) view.findViewById(R.id.ed_reason);
		dayCountInput = (EditText) view.findViewById(R.id.txt_day);
		userNameInput = (EditText) view.findViewById(R.id.txt_username);
		carTypeGrid = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) view.findViewById(R.id.drivergridView);
		submitButton = (Button) view.findViewById(R.id.submit);
		commonLocationButton = (Button) view.findViewById(R.id.btn_common);
		peopleCountInput = (EditText) view.findViewById(R.id.et_uusercarnum);
		phoneInput = (EditText) view.findViewById(R.id.txt_phone);
		taskTypeSpinner = (Spinner) view.findViewById(R.id.spin_leibie);
		useCarSpinner = (Spinner) view.findViewById(R.id.spin_fanwei);
		carTypeSpinner = (Spinner) view.findViewById(R.id.spin_apply_cartype);
		deptSpinner = (Spinner) view.findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) view.findViewById(R.id.spin_name);
		pinCheSpinner = (Spinner) view.findViewById(R.id.spin_pinche);
		remarkInput = (EditText) view.findViewById(R.id.ed_beizu);
		deptProgress = (ProgressBar) view.findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) view.findViewById(R.id.progressname);
		loginPrefs = getActivity().getSharedPreferences("rempsw.xml", Activity.MODE_PRIVATE);
		historyPrefs = getActivity().getSharedPreferences("search_history.xml", Activity.MODE_PRIVATE);
		applyDraftPrefs = getActivity().getSharedPreferences("applycar_infor.xml", Activity.MODE_PRIVATE);
		positionPrefs = getActivity().getSharedPreferences("currentposition", Activity.MODE_PRIVATE);
		// All of these rows and buttons route to this fragment's onClick, which dispatches by view
		// id.
		selectDateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		selectCarTypeLayout.setOnClickListener(this);
		selectDriverLayout.setOnClickListener(this);
		useTimeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		reasonsLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
		viewRefreshProgress = (ProgressBar) view.findViewById(R.id.viewrefresh);
		// Needs reasonsLayout, bound on the line above, and reasonOptions, loaded before
		// bindViews.
		addReasonButtons();
		// With no stored history, "".split(",") yields one empty entry, so the dropdown starts
		// with a single blank item.
		setupHistoryAdapter(historyPrefs.getString("history", ""));
		
	}


	/**
	 * 生成用车申请原因按钮，并给相应的按钮添加事件监听
	 */
	private void addReasonButtons() {
		// Each reason button gets its index as a string tag, for example "0" for the first, so a
		// click handler can map it back to reasonOptions.
		for (int i = 0; i < reasonOptions.length; i++) {
				View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
				TextView textView = (TextView) view.findViewById(R.id.tv);
				textView.setText(reasonOptions[i]);
				textView.setTag(i+"");
				textView.setOnClickListener(new ReasonClickListener5(this));
				reasonsLayout.addView(view);
		}
		
	}

	@SuppressWarnings("rawtypes")
	private void setupHistoryAdapter(String historyStr) {
		// split drops trailing empty strings, so a stored history "a,b," gives two entries, "a"
		// and "b".
		String[] historys = historyStr.split(",");
		historyAdapter = new ArrayAdapter(getActivity(),
		        android.R.layout.simple_dropdown_item_1line, historys);  
		// Only the last ten entries are offered. Since saveSearchHistory appends at the end,
		// these are the newest ones.
		if (historys.length > 10) {
			String[] newHistorys = new String[10];
			// With 13 entries, the copy starts at index 3 and takes indexes 3 to 12.
			System.arraycopy(historys, historys.length - 10, newHistorys, 0, 10);
			historyAdapter = new ArrayAdapter(getActivity(),
			        android.R.layout.simple_dropdown_item_1line, newHistorys); 
		}		    
		downLocationInput.setAdapter(historyAdapter);
	}
	
	private void requestCityInfo() {
		// Nothing is requested when no center organ id is known; otherwise the task gets the id
		// and the city-info URL.
		if (!TextUtils.isEmpty(centerOrganId)) {
			if (networkAvailable) {
				new CityInfoFetchTask(this).execute(new String[]{centerOrganId, AppConstants.CITY_INFO_URL});
			} else {
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void setupTaskTypeSpinner() {
		taskTypeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, taskTypeOptions);
		taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);
		// The last option is selected by default and taskLevel mirrors it; submitApply rejects a
		// taskLevel equal to the selectusertasklevel prompt string.
		taskTypeSpinner.setSelection(taskTypeOptions.length - 1, true);
		if (taskTypeOptions.length != 0) {
			taskLevel = taskTypeOptions[taskTypeOptions.length - 1];
		}
		taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener4(this));
	}

	/**
	 * 初始化车辆总类选择框
	 */
	private void setupUseCarSpinner() {
		useCarAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, useCarOptions);
		useCarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		useCarSpinner.setAdapter(useCarAdapter);
		// The first option and its id at the same index become the defaults before the listener is
		// attached.
		useCarSpinner.setSelection(0, true);
		if (useCarOptions.length != 0) {
			useCarType = useCarOptions[0];
			useCarTypeId = useCarOptionIds[0];
		}
		useCarSpinner.setOnItemSelectedListener(new UseCarSelectListener(this));
	}

	private void setupCarTypeSpinner() {
		carTypeSpinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, carTypeOptions);
		carTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carTypeSpinner.setAdapter(carTypeSpinnerAdapter);
		carTypeSpinner.setSelection(0, true);
		// Runs after initDataFromArgs, so for non-empty arrays the first option replaces the empty
		// name and id set there.
		if (carTypeOptions.length != 0) {
			carTypeName = carTypeOptions[0];
			carTypeId = carTypeOptionIds[0];
		}
		carTypeSpinner.setOnItemSelectedListener(new CarTypeSelectListener(this));
	}
	
	private void setupPinCheSpinner() {
		pinCheAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, pinCheOptions);
		pinCheAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pinCheSpinner.setAdapter(pinCheAdapter);
		pinCheSpinner.setSelection(0, true);
		// Defaults to the first pinche option; the id comes from the parallel id array.
		if (pinCheOptions.length != 0) {
			pincheId = pinCheOptionIds[0];
			pinchePlaceName = pinCheOptions[0];
		}
		pinCheSpinner.setOnItemSelectedListener(new PinCheSelectListener(this));
	}

	/*获取 任务类别*/
	private void fetchTaskTypes() {
		// Uses the snapshot taken in bindViews; offline, only a toast is shown and no task starts.
		if (networkAvailable) {
			new TaskTypeFetchTask(this).execute(new String[]{AppConstants.TASK_TYPE_URL});
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Starts the organ-data task with the given organ id and URL, or shows the network toast when
	 * the snapshot says offline.
	 */
	private void fetchOrganData(String organId) {
		if (networkAvailable) {
			new OrganFetchTask(this).execute(new String[]{organId, AppConstants.ORGAN_DATA_URL});
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/** 
	 * 将此用户的查询历史记录信息缓存
	 */
	final void saveSearchHistory(){
		// Empty input is never stored, nor text that is already a whole entry.
		String s = downLocationInput.getText().toString().trim();
		SharedPreferences.Editor editor;
		SharedPreferences settings = getActivity().getSharedPreferences("search_history.xml", Activity.MODE_PRIVATE);      
		String history = settings.getString("history", "");      
		StringBuilder sb = new StringBuilder(history); 
		if(!TextUtils.isEmpty(s)){
			sb.append(s+",");
			// The builder already holds the new entry, but returning here skips the commit, so a
			// duplicate is never written. Example: stored "a,b," and input "b" give ",a,b,"
			// containing ",b,"; the leading comma lets the first entry match too.
			if(("," + history).contains("," + s + ","))    
				return;
			editor = settings.edit();
			editor.putString("history", sb.toString());
			// commit writes synchronously, so setupHistoryAdapter sees the new entry the next time
			// it reads the preference.
			editor.commit();      
		}
	}

	/**
	 * 获取用户基本信息，同时初始化一些使用到的数据源
	 */
	private void initDataFromArgs() {
		phoneStr = loginPrefs.getString("phone", "");
		realNameStr = loginPrefs.getString("realname", "");
		// Stored phone and name show in brackets inside the hints; when nothing is stored the
		// brackets are empty.
		phoneInput.setHint(getResources().getString(R.string.chengcherenphone)+"("+phoneStr+")");
		userNameInput.setHint(getResources().getString(R.string.usernameusecar)+"("+realNameStr+")");
		taskTypeOptions = getResources().getStringArray(R.array.tasktype_list_apply);
		useCarOptions = getResources().getStringArray(R.array.usecar_list);
		useCarOptionIds = getResources().getStringArray(R.array.usecar_list_int);
		pinCheOptions = getResources().getStringArray(R.array.pincar_list_name);
		pinCheOptionIds = getResources().getStringArray(R.array.pincar_list_id);
		arguments = getArguments();
		if (arguments != null) {
			snNumber = arguments.getString("sn");
			organId = arguments.getString("organid");
			userId = arguments.getString("userid");
			System.out.println("userid: "+ userId);
			serverModel = arguments.getString("servermodel");
			centerOrganId = arguments.getString("centerOrganid");
			lawStr = arguments.getString("law");
			System.out.println("servermodel: "+ serverModel);
			Log.v("---dev---",snNumber+"");
			// Each empty argument falls back to the login preference value, and law falls back to
			// "1".
			if(TextUtils.isEmpty(serverModel)){
				serverModel = loginPrefs.getString("servermodel", "");
			}
			if (TextUtils.isEmpty(centerOrganId)) {
				centerOrganId = loginPrefs.getString("centerOrganid", "");
			}
			if (TextUtils.isEmpty(lawStr)) {
				lawStr = loginPrefs.getString("law", "1");
			}
			// With arguments present, the car type row and its divider are hidden and the car type
			// choice is cleared.
			carTypeName = "";
			carTypeId = "";
			carTypeLayout.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		} 
		// Example: law "2" loads apply_car_type_list02 and its id array, while law "1" or no law
		// loads apply_car_type_list1.
		if (("0".equals(lawStr)) || ("2".equals(lawStr))) {
			carTypeOptions = getResources().getStringArray(R.array.apply_car_type_list02);
			carTypeOptionIds = getResources().getStringArray(R.array.apply_car_type_id_list02);
		} else {
			carTypeOptions = getResources().getStringArray(R.array.apply_car_type_list1);
			carTypeOptionIds = getResources().getStringArray(R.array.apply_car_type_id_list1);
		}
	}
	
	/**
	 * 时间单位选择器
	 */
	@SuppressLint("InflateParams")
	private void setupDurationPopup(){
		durationView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_usetime_danwei, null);
		durationPopup = new PopupWindow(durationView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup, together with the outside-touch and focus flags below.
		durationPopup.setBackgroundDrawable(new BitmapDrawable());
		durationPopup.setOutsideTouchable(true);
		durationPopup.setFocusable(true);
		hourOptionLayout = (LinearLayout) durationView.findViewById(R.id.xiaoshi);
		dayOptionLayout = (LinearLayout) durationView.findViewById(R.id.day);
		halfDayOptionLayout = (LinearLayout) durationView.findViewById(R.id.banday);
		// Each duration option gets a listener holding this fragment.
		hourOptionLayout.setOnClickListener(new HourOptionListener(this));
		dayOptionLayout.setOnClickListener(new DayOptionListener2(this));
		halfDayOptionLayout.setOnClickListener(new HalfDayOptionListener2(this));
	}

	/**
	 * 常用地址
	 */
	@SuppressLint("InflateParams")
	private void setupCommonLocationPopup(){
		commonLocationView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
		commonLocationPopup = new PopupWindow(commonLocationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Semi-transparent black backdrop behind the list popup; the drawable also enables
		// outside-touch dismissal.
		ColorDrawable colorDrawable = new ColorDrawable(0x7f000000);
		commonLocationPopup.setBackgroundDrawable(colorDrawable);
		commonLocationPopup.setOutsideTouchable(true);
		commonLocationPopup.setFocusable(true);
		commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
		commonLocationRoot = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
		commonLocationLoading = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
		commonLocationList = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);
		commonLocationRoot.setOnClickListener(this);
		// A view keeps one click listener, so CommonLocationPopupListener is the one that receives
		// clicks on the popup root.
		commonLocationRoot.setOnClickListener(new CommonLocationPopupListener(this));
		// Items of the common location list are handled by LocationItemClickListener3, which
		// receives this fragment.
		commonLocationList.setOnItemClickListener(new LocationItemClickListener3(this));
	}

	
	private void startLocation() {
		// Any earlier client is detached and stopped first, so only one client delivers updates to
		// locationListener.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps  
		// bd09ll is the Baidu latitude/longitude coordinate type, with GPS preferred over network
		// positioning.
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
		option.setProdName("CarEasyApp"); // 设置产品线名称  
		// A nonzero span makes the client report a position every 5000 ms until stopped.
		option.setScanSpan(5000); // 设置定时定位的时间间隔。 单位ms
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		// start begins the client and requestLocation asks for an immediate fix instead of waiting
		// for the first interval.
		locationClient.requestLocation();
	}


	private void stopLocation() {
		// Only a started client is detached and stopped; the client and listener references are
		// then cleared.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}
	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
		// The null check lets onDestroy follow onPause without removing the overlay twice, since
		// onPause already clears the field.
		if(alertWindowView != null){  
            windowManager.removeView(alertWindowView);  
            alertWindowView = null;  
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		// The overlay added in onResume is removed here, so at most one overlay exists while this
		// fragment is visible.
		if(alertWindowView != null){  
            windowManager.removeView(alertWindowView);  
            alertWindowView = null;  
        }
		// Baidu statistics page tracking, paired with the onResume call.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		showAlertWindow();
		StatService.onResume(this);
	}
	
	/**
	 * Reads the carTypeInfoStr format: comma-separated entries of exactly five "|" fields, such as
	 * "3|Van|X1|2|7". Entries with any other field count are skipped, and a non-numeric seats
	 * field makes Integer.valueOf throw NumberFormatException.
	 */
	private List parseCarTypeModels(String resultStr) {
		List carTypeModels = new ArrayList();
		if (!TextUtils.isEmpty(resultStr)) {
			String[] newStrs = resultStr.split(",");
			for (int i = 0; i < newStrs.length; i++) {
				// The pipe is escaped because split takes a regex, where a bare "|" is alternation
				// and would split between every character.
				String[] newValue = newStrs[i].split("\\|");
				if (newValue != null && newValue.length == 5) {
					CarTypeModel carTypeModel = new CarTypeModel();
					carTypeModel.setId(newValue[0]);
					carTypeModel.setName(newValue[1]);
					carTypeModel.setCarNo(newValue[2]);
					carTypeModel.setCarKind(newValue[3]);
					carTypeModel.setSeats(Integer.valueOf(newValue[4]));
					// Restored cars always come back selected with a count of 1, since
					// joinCarTypeIds does not store these two values.
					carTypeModel.setSelectCount(1);
					carTypeModel.setSelected(true);
					carTypeModels.add(carTypeModel);
				}
			}
		}
		return carTypeModels;
	}
	
	/**
	 * Same format idea with three fields, id|name|phone; entries with another field count are
	 * dropped.
	 */
	private List parseDriverModels(String resultStr) {
		List driverModels = new ArrayList();
		if (!TextUtils.isEmpty(resultStr)) {
			String[] newStrs = resultStr.split(",");
			for (int i = 0; i < newStrs.length; i++) {
				String[] newValue = newStrs[i].split("\\|");
				if (newValue != null && newValue.length == 3) {
					DriverModel driverModel = new DriverModel();
					driverModel.setId(newValue[0]);
					driverModel.setName(newValue[1]);
					driverModel.setPhone(newValue[2]);
					driverModels.add(driverModel);
				}
			}
		}
		return driverModels;
	}
	
	/**
	 * Inverse of parseDriverModels. Example: drivers (1, A, 555) and (2, B, 666) give
	 * "1|A|555,2|B|666"; a null or empty list gives "".
	 */
	private String joinDriverInfos(List models) {
		String returnStr = "";
		if (models == null || models.size() == 0) {
			return returnStr;
		}
		for (int i = 0; i < models.size(); i++) {
			if (i == models.size() - 1 ) {
				returnStr = returnStr + ((DriverModel)models.get(i)).getId() + "|";
				returnStr = returnStr + ((DriverModel)models.get(i)).getName() + "|";
				returnStr = returnStr + ((DriverModel)models.get(i)).getPhone();
			} else {
				returnStr = returnStr + ((DriverModel)models.get(i)).getId() + "|";
				returnStr = returnStr + ((DriverModel)models.get(i)).getName() + "|";
				returnStr = returnStr + ((DriverModel)models.get(i)).getPhone() + ",";
			}
		}
		return returnStr;
	}
	
	/**
	 * Keeps only the first field of each entry; "1|A|555,2|B|666" gives ["1", "2"]. split never
	 * returns null, so every entry yields an id.
	 */
	private List parseDriverIds(String resultStr) {
		List driverModels = new ArrayList();
		if (!TextUtils.isEmpty(resultStr)) {
			String[] newStrs = resultStr.split(",");
			for (int i = 0; i < newStrs.length; i++) {
				String[] newValue = newStrs[i].split("\\|");
				if (newValue != null ) {
					driverModels.add(newValue[0]);
				}
			}
		}
		return driverModels;
	}
	
	/**
	 * Inverse of parseCarTypeModels: one id|name|carNo|carKind|seats entry per car, joined by
	 * commas, with no trailing comma.
	 */
	private String joinCarTypeIds(List list) {
		String returnStr = "";
		if (list == null || list.size() == 0) {
			return returnStr;
		}
		for (int i = 0; i < list.size(); i++) {
			if (i == list.size() - 1) {
				returnStr = returnStr + ((CarTypeModel)list.get(i)).getId() + "|";
				returnStr = returnStr + ((CarTypeModel)list.get(i)).getName() + "|";
				returnStr = returnStr + ((CarTypeModel)list.get(i)).getCarNo() + "|";
				returnStr = returnStr + ((CarTypeModel)list.get(i)).getCarKind() + "|";
				returnStr = returnStr + ((CarTypeModel)list.get(i)).getSeats();
			} else {
				returnStr = returnStr + ((CarTypeModel)list.get(i)).getId() + "|";
				returnStr = returnStr + ((CarTypeModel)list.get(i)).getName() + "|";
				returnStr = returnStr + ((CarTypeModel)list.get(i)).getCarNo() + "|";
				returnStr = returnStr + ((CarTypeModel)list.get(i)).getCarKind() + "|";
				returnStr = returnStr + ((CarTypeModel)list.get(i)).getSeats() + ",";
			}
		}
		return returnStr;
	}

	/**
	 * 选择用车日期及时间
	 */
	private void showDateTimePicker(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); //先得到构造器
		View layout = View.inflate(getActivity(), R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(layout);
		// The picker always opens on the current date and hour, with the minute set to
		// defaultMinute, however often it was used before.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(defaultMinute);
		DateUtil.setupTimePicker(timePicker);
		// The confirm listener receives both pickers to read the chosen values; cancel gets only
		// this fragment.
		builder.setPositiveButton(R.string.submit,
		new DateTimeConfirmListener(this, datePicker, timePicker))
		       .setNegativeButton(R.string.cancel,
		   new DateTimeCancelListener2(this));
		builder.create().show();
	}

	/**
	 * 判断所选日期是否合理
	 * @param appointDate 需要预约的用车日期
	 * @return appointDateClick 合理则返回true
	 */
	private boolean  isTimeValid(Date appointDate) {
		boolean appointDateClick = false;
		// Formatting the current time with the minute pattern and parsing it back drops the
		// seconds. Example: at 10:15:40 the comparison uses 10:15:00, so a pick of 10:15 is not
		// earlier and passes.
		Date todayDate = Calendar.getInstance().getTime();
		String todayStr = dateFormat.format(todayDate);
		Date nowMinute;
		try {
			nowMinute = dateFormat.parse(todayStr);
			System.out.println("nowtime="+todayStr);  
		    System.out.println("seltime="+appointDate);  
			// Only a time strictly earlier than the current minute is rejected, with a toast.
			if(nowMinute.after(appointDate)) {
	        	Toast.makeText(getActivity(), R.string.alertmsg,
	        			Toast.LENGTH_SHORT).show();
	        }  else {
	        	appointDateClick = true; 
	        }
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
			// If parsing fails, the chosen date is accepted rather than rejected.
			appointDateClick = true; 
		}
		return appointDateClick;
	}
	
	/**
	 * Bound in bindViews like the other views.
	 */
	ProgressBar locationProgress;

	/**
	 * Created with this fragment; startLocation registers it and stopLocation clears it.
	 */
	private BDLocationListener locationListener = new LocationReceiver2(this);
	
	/**
	 * 定位后获取当前所处位置
	 */
	private void locateMyPosition() {
		// Uses the latitude and longitude strings held in the fields; until both are non-empty a
		// toast is shown instead of starting the lookup task.
		if(!TextUtils.isEmpty(myLatitude) && !TextUtils.isEmpty(myLongitude)){ 
			System.out.println("myLatitude: " +myLatitude + " myLongitude: "+myLongitude);
			new MyLocationFetchTask(this).execute(new String[]{myLatitude, myLongitude});
		} else {	
			// Guards the toast, because this can run when the fragment is no longer attached.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.locationnowing, Toast.LENGTH_SHORT).show();	
			}
		}
}


	/**
	 * 打开车辆选择查询界面
	 */
	final void openCarTypeSelector() {
		// With a center organ id, the pager selector gets carSelect 1 plus organ ids and the
		// haszhuanche value; without one, the self selector gets carSelect 0. Both use request
		// code 0, which onActivityResult treats as a car result.
		if (!TextUtils.isEmpty(centerOrganId)) {
			Intent intent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
			intent.putExtra("carSelect", 1);
			intent.putExtra("orgId", organId);
			Bundle bundle = new Bundle();
			// The lists are cast to Serializable to go in the bundle; the selector returns them
			// under the same keys.
			bundle.putSerializable("selectModels", (Serializable)selectedCarTypes);
			bundle.putSerializable("carTypeModels", (Serializable)carTypeModels);
			bundle.putString("userid", userId);
			bundle.putString("organid", centerOrganId);
			bundle.putString("haszhuanche", haszhuancheStr);
			bundle.putString("carsignid", carTypeId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(getActivity(), MySelectCarSelfActivity.class);
			intent.putExtra("carSelect", 0);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels", (Serializable)selectedCarTypes);
			bundle.putSerializable("carTypeModels", (Serializable)carTypeModels);
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);			
		}
		
	}

	/**
	 * 打开司机选择查询界面
	 */
	final void openDriverSelector(){
		// The joined ids serve only as a check that a car is chosen; submitApply rebuilds
		// carTypeIdsStr before using it.
		carTypeIdsStr = joinCarTypeNames(selectedCarTypes);
		if (!TextUtils.isEmpty(carTypeIdsStr)) {
			// Mirrors the car selector split: a center organ id picks the company driver selector,
			// otherwise the plain one, both with request code 1.
			if (!TextUtils.isEmpty(centerOrganId)) {
				Intent intent = new Intent(getActivity(), MySelectDriverCompanyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("organid", centerOrganId);
				bundle.putString("userid", userId);
				bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
				bundle.putString("userid", userId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
			
		} else {
			Toast.makeText(getActivity(), R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any return carrying data is applied, and a null intent leaves
		// the current selections untouched.
		if (requestCode == 1 && data != null) {
			selectedDriverList.clear();
			// The list is replaced by the parcelable list from the selector, and driverInfoStr is
			// rebuilt from it for saveDraft.
			selectedDriverList = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter driverAdapter = new DriverListAdapter(getActivity(), selectedDriverList);
			driverInfoStr = joinDriverInfos(selectedDriverList);
			System.out.println("driverstrsv=" + driverInfoStr);
			driverGrid.setAdapter(driverAdapter);
		} else if (requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// flagStr chooses the CarTypeAdapter mode here and, in showConfirmDialog, whether
				// car names with counts or car numbers are listed.
				flagStr = bundle.getString("flag");
				selectedCarTypes = (List) bundle.getSerializable("selectModels");
				carTypeModels = (List) bundle.getSerializable("carTypeModels");
				if (!TextUtils.isEmpty(centerOrganId)) {
					// Only a center organ id with flag "1" builds the adapter with false; every
					// other combination passes true.
					if (!TextUtils.isEmpty(flagStr) && ("1".equals(flagStr))) {
						carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, false);
						carTypeInfoStr = joinCarTypeIds(selectedCarTypes);
						carTypeGrid.setAdapter(carTypeAdapter);
					} else {
						carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, true);
						carTypeInfoStr = joinCarTypeIds(selectedCarTypes);
						carTypeGrid.setAdapter(carTypeAdapter);
					}
				} else {
					carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, true);
					carTypeInfoStr = joinCarTypeIds(selectedCarTypes);
					carTypeGrid.setAdapter(carTypeAdapter);
				}
			}
		}
		
	}
	
	/**
	 * Returns true at the first car whose zhuanChe flag is "1"; a null or empty list gives false.
	 */
	private boolean hasZhuanCheCar(List selectModels) {
		if (selectModels != null && selectModels.size() != 0) {
			for (Iterator iterator = selectModels.iterator(); iterator
					.hasNext();) {
				CarTypeModel model = (CarTypeModel) iterator.next();
				if ("1".equals(model.getZhuanCheFlag())) {
					return true;
				}
			}
		}
		return false;
	}
	
	//Join SelectDriverIds
	private String joinDriverIds(List driverModels) {
		String returnStr = "";
		if (driverModels == null || driverModels.size() == 0) {
			return returnStr;
		}
		for(int i = 0; i < driverModels.size(); i++) {
			if (i == driverModels.size() - 1) {
				returnStr = returnStr + ((DriverModel)driverModels.get(i)).getId();
			} else {
				returnStr = returnStr + ((DriverModel)driverModels.get(i)).getId() + "|";
			}
		}
		return returnStr;
	}
	
	// join SelectCarTypeNames
	private String joinCarTypeNames(List carTypeModels) {
		String returnStr = "";
		if (carTypeModels == null || carTypeModels.size() == 0) {
			return returnStr;
		}
		for(int i = 0; i < carTypeModels.size(); i++) {
			if (i == carTypeModels.size() - 1) {
				returnStr = returnStr + ((CarTypeModel)carTypeModels.get(i)).getId();
			} else {
				returnStr = returnStr + ((CarTypeModel)carTypeModels.get(i)).getId() + "|";
			}
		}
		return returnStr;
	}
	
	/**
	 * Builds id|count pairs joined by commas, for example "3|2,5|1", used when a center organ id
	 * is set.
	 */
	private String joinCarTypeNamesWithOrgs(List carTypeModels) {
		String returnStr = "";
		if (carTypeModels == null || carTypeModels.size() == 0) {
			return returnStr;
		}
		for(int i = 0; i < carTypeModels.size(); i++) {
			if (i == carTypeModels.size() - 1) {
				returnStr = returnStr + ((CarTypeModel)carTypeModels.get(i)).getId() 
						+ "|" + ((CarTypeModel)carTypeModels.get(i)).getSelectCount();
			} else {
				returnStr = returnStr + ((CarTypeModel)carTypeModels.get(i)).getId() 
						+ "|" + ((CarTypeModel)carTypeModels.get(i)).getSelectCount() + ",";
			}
		}
		return returnStr;
	}

	/**
	 *生成用车申请确认框
	 * @param totalDaysStr 
	 * @param phoneStr
	 * @param carNumStr
	 * @param startTimeStr
	 * @param upPlaceStr
	 * @param downPlaceStr
	 * @param reasonStr
	 * @param realNameStr
	 * @param remarkStr
	 */
	private void showConfirmDialog(String totalDaysStr, String phoneStr, String carNumStr,
			String startTimeStr, String upPlaceStr, String downPlaceStr, String reasonStr,
			String realNameStr, String remarkStr){
		View inflate = View.inflate(getActivity(),
				R.layout.car_easy_submit_dialog_inner, null);
		// The current tab from positionPrefs, default "", is passed to the submit listener as
		// killProcess.
		String killProcess = positionPrefs.getString("mCurrentTab", "");
		final Dialog dialog = DialogUtil.createDialog(getActivity(), inflate, "\u786e\u8ba4\u63d0\u4ea4\u7528\u8f66\u7533\u8bf7");
		TextView startTimeDetailTextView = (TextView)inflate.findViewById(R.id.startDatedialog);
		TextView carNumTrextView = (TextView)inflate.findViewById(R.id.usernumperson);
		TextView phoneTextView = (TextView)inflate.findViewById(R.id.userpersonphone);
		TextView upPlaceTextView = (TextView)inflate.findViewById(R.id.userpersonup);
		TextView downPlaceTextView = (TextView)inflate.findViewById(R.id.userpersondown);
		TextView reasonTextView = (TextView)inflate.findViewById(R.id.userpersonreason);
		TextView carTypeTextView = (TextView)inflate.findViewById(R.id.userpersoncar);
		TextView driverTextView = (TextView)inflate.findViewById(R.id.userpersondriiver);
		TextView totalDaysTextView = (TextView)inflate.findViewById(R.id.usedays);
		TextView realNameTextView = (TextView) inflate.findViewById(R.id.userperson);
		TextView taskLevelTextView = (TextView) inflate.findViewById(R.id.taskleibie);
		TextView useCarTypeTextView = (TextView) inflate.findViewById(R.id.scorpe);
		TextView applyCartypeTextView = (TextView) inflate.findViewById(R.id.applycartype);
		TextView pincheTextView = (TextView) inflate.findViewById(R.id.pinchedialog);
		TextView remarkTextView = (TextView) inflate.findViewById(R.id.dialog_beizu);
		LinearLayout dialogcartypesLayout = (LinearLayout) inflate.findViewById(R.id.dialogcartypelayout);
		LinearLayout driverLayout = (LinearLayout)inflate.findViewById(R.id.showdirver);
		Button dialogCancel = (Button) inflate.findViewById(R.id.dialogCancel);
		Button dialogSubmit = (Button) inflate.findViewById(R.id.dialogSubmit);
		
		startTimeDetailTextView.setText(startTimeStr);
		// The driver row is always visible, while the multi-car list layout is always hidden.
		driverLayout.setVisibility(View.VISIBLE);
		carNumTrextView.setText(carNumStr);
		phoneTextView.setText(phoneStr);
		upPlaceTextView.setText(upPlaceStr);
		downPlaceTextView.setText(downPlaceStr);
		reasonTextView.setText(reasonStr);
		realNameTextView.setText(realNameStr);
		totalDaysTextView.setText(totalDaysStr);
		// These four values come from fields set by the spinners, not from the method parameters.
		taskLevelTextView.setText(taskLevel);
		useCarTypeTextView.setText(useCarType);
		applyCartypeTextView.setText(carTypeName);
		pincheTextView.setText(pinchePlaceName);
		remarkTextView.setText(remarkStr);
		dialogcartypesLayout.setVisibility(View.GONE);
		
		// Cars show as name:count, for example "Sedan:2,Van:1", only for a center organ id with
		// flag "1"; otherwise the car numbers are joined with commas.
		if (!TextUtils.isEmpty(centerOrganId)) {
			if ("1".equals(flagStr)) {
				String cartypesName = "";
				if (selectedCarTypes != null) {
					for (int i = 0; i < selectedCarTypes.size(); i++) {
						if (i == selectedCarTypes.size() - 1) {
							cartypesName = cartypesName + ((CarTypeModel) selectedCarTypes.get(i)).getName() + ":" +
									((CarTypeModel) selectedCarTypes.get(i)).getSelectCount();
						} else {
							cartypesName = cartypesName + ((CarTypeModel) selectedCarTypes.get(i)).getName() + ":" +
									((CarTypeModel) selectedCarTypes.get(i)).getSelectCount() + ",";
						}
					}
				}
				carTypeTextView.setText(cartypesName);
			} else {
				String licenseNumbers = "";
				if (selectedCarTypes != null) {
					for (int i = 0; i < selectedCarTypes.size(); i++) {
						if (i == selectedCarTypes.size() - 1) {
							licenseNumbers = licenseNumbers + ((CarTypeModel) selectedCarTypes.get(i)).getCarNo();
						} else {
							licenseNumbers = licenseNumbers + ((CarTypeModel) selectedCarTypes.get(i)).getCarNo() + ",";
						}
					}
				}
				carTypeTextView.setText(licenseNumbers);
			}
		} else {
			String licenseNumbers = "";
			if (selectedCarTypes != null) {
				for (int i = 0; i < selectedCarTypes.size(); i++) {
					if (i == selectedCarTypes.size() - 1) {
						licenseNumbers = licenseNumbers + ((CarTypeModel) selectedCarTypes.get(i)).getCarNo();
					} else {
						licenseNumbers = licenseNumbers + ((CarTypeModel) selectedCarTypes.get(i)).getCarNo() + ",";
					}
				}
			}
			carTypeTextView.setText(licenseNumbers);
		}
		
		// Driver names are joined with commas; an empty list leaves the text empty.
		String driverNames = "";
		if (selectedDriverList != null) {
			for (int i = 0; i < selectedDriverList.size(); i++) {
				if (i == selectedDriverList.size() - 1) {
					driverNames = driverNames + ((DriverModel) selectedDriverList.get(i)).getName();
				} else {
					driverNames = driverNames + ((DriverModel) selectedDriverList.get(i)).getName() + ",";
				}
			}
		}
		driverTextView.setText(driverNames);
		dialogCancel.setOnClickListener(new ConfirmDialogCancelListener(this, dialog));
		// The submit listener gets the same values shown in the dialog, plus the dialog and the
		// tab value.
		dialogSubmit.setOnClickListener(new ConfirmDialogSubmitListener(this, startTimeStr, dialog, totalDaysStr, carNumStr,
				upPlaceStr, downPlaceStr, reasonStr, phoneStr,
				realNameStr, remarkStr, killProcess));
	}
	
	private void submitApply(){
		String phoneEntered = phoneInput.getText().toString().trim();
		String nameEntered = userNameInput.getText().toString().trim();
		// Empty inputs fall back to the login phone and real name, so the hints shown in the
		// fields are what gets submitted.
		String passengerPhone = TextUtils.isEmpty(phoneEntered) ? phoneStr : phoneEntered;
		String passengerName = TextUtils.isEmpty(nameEntered) ? realNameStr : nameEntered;
		carNumStr = peopleCountInput.getText().toString().trim();
		startTimeStr = dateText.getText().toString().trim();
		upPlaceStr = upLocationInput.getText().toString().trim();
		downPlaceStr = downLocationInput.getText().toString().trim();
		reasonStr = reasonInput.getText().toString().trim();
		remarkStr = remarkInput.getText().toString().trim();
		unitStr = unitText.getText().toString().trim();
		String days = dayCountInput.getText().toString().trim();
		// The day count and unit are concatenated with no separator, so "3" and unit text U give
		// "3U".
		totalDaysStr = days + unitStr;
		driverIdsStr = joinDriverIds(selectedDriverList);
		// The car string format follows the same center organ split as the selectors: id|count
		// pairs when set, plain ids otherwise.
		if (!TextUtils.isEmpty(centerOrganId)) {
			carTypeIdsStr = joinCarTypeNamesWithOrgs(selectedCarTypes);
		} else {
			carTypeIdsStr = joinCarTypeNames(selectedCarTypes);
		}
		// Checks run in this order and stop at the first failure, showing one toast. The applicant
		// name comes from the name input, or from login preferences when none is typed, and a name
		// equal to the "please select" text counts as missing.
		if (TextUtils.isEmpty(passengerName) || getResources().getString(R.string.pleaseselect).equals(passengerName)) {
			Toast.makeText(getActivity(), R.string.selectusercar,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(startTimeStr)) {
			Toast.makeText(getActivity(), R.string.starttimenotnull,
					Toast.LENGTH_SHORT).show();	
		} else if (TextUtils.isEmpty(days)) {
			Toast.makeText(getActivity(), R.string.inputusedays,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upPlaceStr)) {
			Toast.makeText(getActivity(), R.string.inputshanglocation,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reasonStr)) {
			Toast.makeText(getActivity(), R.string.beizhustr,
					Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
			Toast.makeText(getActivity(), R.string.selectusertasklevel,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeIdsStr)) {
			Toast.makeText(getActivity(), R.string.pleaseselectcartype,
					Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
		}  else {
			// zhuanCheFlag is set before confirmation so that a later saveDraft stores the current
			// value.
			boolean hasZhuanChe = hasZhuanCheCar(selectedCarTypes);
			if (hasZhuanChe) {
				zhuanCheFlag = "1";
			} else {
				zhuanCheFlag = "0";
			}
			// A car with zhuanChe flag "1" requires at least one selected driver before the dialog
			// opens; the people count, drop-off place and remark are not checked.
			if(!hasZhuanChe || !TextUtils.isEmpty(driverIdsStr)){
				showConfirmDialog(totalDaysStr, passengerPhone, carNumStr,
						startTimeStr, upPlaceStr, downPlaceStr, reasonStr,
						passengerName, remarkStr);
			}else {
				Toast.makeText(getActivity(),
						R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 显示常用地址选择框
	 */
	private void showCommonLocations(){
		// The button toggles the popup: a second press dismisses it.
		if(commonLocationPopup != null && commonLocationPopup.isShowing()){
			commonLocationPopup.dismiss();
		}else{
			// The popup is shown at the bottom of the activity's main view before the network
			// check, so offline it still opens, with a toast and no data.
			commonLocationPopup.showAtLocation(getActivity().findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// The server is queried only while the cache is empty; later openings reuse the
				// cached list.
				if ((cachedLocations == null) || (cachedLocations.size() == 0)) {
					new CommonLocationFetchTask(this).execute(new String[]{AppConstants.COMMON_LOCATION_URL});
				} else {
					LocationListAdapter commonLocationAdapter = new LocationListAdapter(getActivity(), cachedLocations);
					commonLocationList.setAdapter(commonLocationAdapter);
				}
			} else {
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// 选择用车时间
			case R.id.selectdate:
				showDateTimePicker();
				break;
			case R.id.usetimedanwei:	
				// The same row both opens and closes the duration popup.
				if (durationPopup.isShowing()) {
					durationPopup.dismiss();
				} else {
					durationPopup.showAsDropDown(view);
				}
				break;
			case R.id.dingweilocationicon:
				locateMyPosition();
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

    /**
     * 显示悬浮窗
     */ 
    @SuppressLint("InflateParams")
	private void showAlertWindow() {	  
        popupLayoutParams = new WindowManager.LayoutParams(); 
        // The window manager comes from the application context, so the overlay is added outside
        // this activity's window.
        windowManager = (WindowManager) getActivity().getApplication().getSystemService(getActivity().getApplication().WINDOW_SERVICE);
        // TYPE_PHONE windows need the overlay permission; without it addView throws and the
        // overlay is skipped.
        popupLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;     
		popupLayoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input keeps going to the activity underneath.
		popupLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//设置不获取焦点
		popupLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		popupLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		popupLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        alertWindowView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.alert_window_menu, null);
        try {
            windowManager.addView(alertWindowView, popupLayoutParams);
        } catch (WindowManager.BadTokenException | SecurityException e) {
            // Clearing the field makes onPause and onDestroy skip removal of a view that was never
            // added.
            alertWindowView = null;
            return;
        }
        alertWindowButton = (ImageButton)alertWindowView.findViewById(R.id.alert_window_imagebtn); 
		// UNSPECIFIED specs let the view compute its natural size without parent limits.
		alertWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		alertWindowButton.setOnClickListener(new AlertWindowButtonListener2(this));      
		alertWindowView.setOnClickListener(new AlertWindowClickListener2(this)); 
        
    }
	
	
	/**
	 * 缓存未提交的申请内容信息
	 */
	final void saveDraft(){
		SharedPreferences.Editor editor = applyDraftPrefs.edit();
		// The flag marks that a draft exists, and userid ties the draft to one user; text is
		// stored untrimmed.
		editor.putBoolean("flag", true);
		editor.putString("userid", userId);
		editor.putString("useperson", userNameInput.getText().toString());
		editor.putString("userphone", phoneInput.getText().toString());
		editor.putString("renshu", peopleCountInput.getText().toString());
		editor.putString("day", dayCountInput.getText().toString());
		editor.putString("upplace", upLocationInput.getText().toString());
		editor.putString("downplace", downLocationInput.getText().toString());
		editor.putString("reason", reasonInput.getText().toString());
		// Putting a null value removes the key, so a value never set here reads back as "" in
		// restoreDraft.
		editor.putString("flag_zc", zhuanCheFlag);
		editor.putString("driverstrsv", driverInfoStr);
		editor.putString("cartypestrsv", carTypeInfoStr);
		editor.putString("servermodel", serverModel);
		editor.commit();
	}

	/**
	 * 恢复用车申请内容信息，通过上面缓存到 SharedPreferences里面的内容填入文本输出框中
	 */
	final void restoreDraft(){
		String userId_sv = applyDraftPrefs.getString("userid", "");
		boolean flag = applyDraftPrefs.getBoolean("flag", false);
		// Restores only when a draft exists and belongs to the current userId; a null userId never
		// equals the stored string, so nothing is restored.
		if(flag && userId_sv.equals(userId)) {
			String useUserName = applyDraftPrefs.getString("useperson", "");
			String userPhone = applyDraftPrefs.getString("userphone", "");
			String personNum = applyDraftPrefs.getString("renshu", "");
			String dayNum = applyDraftPrefs.getString("day", "");
			String upPlace = applyDraftPrefs.getString("upplace", "");
			String downPlace = applyDraftPrefs.getString("downplace", "");
			String reason = applyDraftPrefs.getString("reason", "");
			String serverModel_sv = applyDraftPrefs.getString("servermodel", "");
			driverInfoStr = applyDraftPrefs.getString("driverstrsv", "");
			carTypeInfoStr = applyDraftPrefs.getString("cartypestrsv", "");
			zhuanCheFlag = applyDraftPrefs.getString("flag_zc", "");
			// The start time is not part of the draft; the date field is set to the current time
			// instead.
			String timeStr = DateUtil.formatDate(new Date());
			dateText.setText(timeStr);
			userNameInput.setText(useUserName);
			phoneInput.setText(userPhone);
			peopleCountInput.setText(personNum);
			dayCountInput.setText(dayNum);
			upLocationInput.setText(upPlace);
			downLocationInput.setText(downPlace);
			reasonInput.setText(reason);
			// Driver models and driver ids are both rebuilt from the saved driverInfoStr, so the
			// grid and the selector see the same selection.
			selectedDriverList = parseDriverModels(driverInfoStr);
			System.out.println("driverinfor="+driverInfoStr);
			selectedDriverIds = parseDriverIds(driverInfoStr);
			DriverListAdapter driverAdapter = new DriverListAdapter(getActivity(), selectedDriverList);
			driverGrid.setAdapter(driverAdapter);
			driverGrid.setOnItemClickListener(new DriverItemClickListener5(this));
			// Cars are restored only for the same server model; otherwise the selected cars stay
			// as they are, although carTypeInfoStr now holds the draft's value.
			if (serverModel_sv.equals(serverModel)) {
				selectedCarTypes = parseCarTypeModels(carTypeInfoStr);
				System.out.println("cartypestrsv="+carTypeInfoStr);
				// The saved zhuanChe flag is put on the first car only, which is enough for
				// hasZhuanCheCar to return true when it is "1".
				if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
					((CarTypeModel) selectedCarTypes.get(0)).setZhuanCheFlag(zhuanCheFlag);
				}
				CarTypeAdapter carTypeDraftAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, false);
				carTypeGrid.setAdapter(carTypeDraftAdapter);
				carTypeGrid.setOnItemClickListener(new CarTypeItemClickListener4(this));
			}
		} else {
			// With no matching draft, only a toast is shown and the form is left unchanged.
			Toast.makeText(getActivity(), R.string.applyfirst,
					Toast.LENGTH_SHORT).show();
		}
	}
	
}
