/*
 * Drives a vehicle-use application form: it collects trip details, car types and drivers, then
 * confirms and submits them. onCreate reads launch extras, falling back to saved login values,
 * before binding views, filling the spinners from resources, starting location updates and firing
 * background requests for organ, department and car data. Car types and drivers come back from
 * child activities under request codes 0 and 1. They are kept both as model lists and as
 * pipe-and-comma strings, and those strings feed the draft saved to and restored from
 * SharedPreferences. Submitting checks the fields in a fixed order and shows a confirmation dialog
 * whose submit button carries the collected values. A floating window is added in onResume and
 * removed in onPause or onDestroy.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import java.util.List;

/**
 * 申请用车
 */
public class ApplyCarToCityWuhuCompanyActivity extends Activity implements View.OnClickListener {

	//下车点历史记录适配器
	private ArrayAdapter historyAdapter;
    //选择车辆类型的按钮视图
    private RelativeLayout carTypeLayout;
    //选择司机的按钮视图
    RelativeLayout driverLayout;
    //展示所选车辆类型信息的视图
    NoScrollGridView carTypeGridView;
    //展示所选司机信息的视图
    NoScrollGridView driverGridView;
    //司机list
    List drivers = new ArrayList<>();
    //所选司机的id集合
	List selectedDriverIds;
    ProgressBar refreshProgress;
    //选择任务类型的视图
    Spinner taskTypeSpinner;
    //选择使用范围的视图
    Spinner useRangeSpinner;
	// 选择召车类型
	Spinner applyCarTypeSpinner;
    /**
     * Shares its index with carpoolNames and carpoolIds: position i in the spinner is name
     * carpoolNames[i] and id carpoolIds[i].
     */
    private Spinner carpoolSpinner;
    //任务类型名称数组
    String[] taskTypeNames;
    //使用范围名称数组
    String[] useRangeNames;
    //使用范围值数组
    String[] useRangeValues;
	/**
	 * Parallel to applyCarTypeIds. Both come from one of two resource pairs, chosen by law in
	 * loadUserInfoHints.
	 */
	String[] applyCarTypeNames;
    String[] applyCarTypeIds;
    /**
     * Parallel to carpoolIds. setupCarpoolSpinner reads both arrays at the same index, so they
     * must have equal length.
     */
    String[] carpoolNames;
    String[] carpoolIds;
    //任务类型适配器
    ArrayAdapter taskTypeAdapter = null;
    //使用范围适配器
    ArrayAdapter useRangeAdapter = null;
    private ArrayAdapter applyCarTypeAdapter = null;
    private ArrayAdapter carpoolAdapter = null;
    private View timePopupView;
    PopupWindow timePopup;
    PopupWindow locationPopup;
    private LinearLayout dateLayout;
    //默认分钟数
	int minuteDefault = AppConstants.MINUTE_VALUES.length / 2;
    /**
     * Read only in showSubmitDialog, where its "mCurrentTab" value is passed on as a token to the
     * submit listener.
     */
    private SharedPreferences positionPrefs;
    private Calendar calendar;
	String pendingText;
    /**
     * Captured once in readIntentExtras. The fetch methods use this cached value, while
     * validateAndSubmit and toggleCommonLocationPopup check the network again at the moment of
     * use.
     */
    private boolean networkAvailable;
    //时间格式器
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Intent launchIntent;
	private Bundle launchExtras;
	String organId;
	String organName;
    String serialNumber;
	//传递过来的用户id
	String userId;
	/**
	 * Text form of the current coordinates. locateCurrentPosition needs both this and
	 * longitudeText to be non-empty before it starts reverse geocoding.
	 */
	String latitudeText;
	String longitudeText;
	//经纬度
	double latitude = 0.0;
	double longitude = 0.0;
	String addressName;
	String addressDetail;
    //位置客户端
    LocationClient locationClient = null;
    private LinearLayout reasonContainer;
	private String[] reasonNames;
	TextView statusText;
    //是否可以申请专车
    String hasZhuanChe;
    private Button commonLocationButton;
    //所有车型list
    private List carTypeModels;
    //所有所选车型集合
    List selectedCarModels;
    //申请的车型、专车还是拼车
    private String serviceFlag = "1";
    //所属机构法规
    private String law;
	//任务类型名称
	String taskType;
	private String peopleCount;
	private String startTime;
	private String upLocation;
	private String downLocation;
	private String reason;
	//车辆类型描述
	String carTypeSummary;
	//车辆司机描述
	String driverSummary;
	//用户名（即电话）
	String userName;
	/**
	 * Duration text plus the chosen unit, joined in validateAndSubmit; for example "2" and the
	 * unit label give "2" followed by that label.
	 */
	private String useDays;
	//用车人
	String realName;
	//用车范围名称
	String useRangeName;
	/**
	 * Value paired with useRangeName: both are taken from the same index of useRangeNames and
	 * useRangeValues.
	 */
	String useRangeValue;
	String applyCarTypeName;
	/**
	 * Id paired with applyCarTypeName. initViews clears it to "", and setupApplyCarTypeSpinner
	 * then sets it to the first entry. It is sent to the car type picker as "carsignid".
	 */
	String applyCarTypeId;
	//区域id
	private String areaId;
	/**
	 * Falls back to the remembered login value when the extra is empty. It is sent as "organid" to
	 * both picker activities.
	 */
	String centerOrganId;
	/**
	 * Launch extra with a remembered fallback; nothing else in this activity reads it.
	 */
	private String serverModel;
	String taskTypeId;
    String carpoolName;
    /**
     * Id of the selected carpool option, set from carpoolIds at the same index as carpoolName.
     */
    String carpoolId;
    //提交按钮
    private Button submitButton;
    /**
     * Saved login preferences. They supply fallbacks for the area, center organ, server model and
     * law, and the userName/realname hints.
     */
    SharedPreferences rememberPrefs;
	/**
	 * Holds the comma-joined drop-off history under the key "history".
	 */
	private SharedPreferences historyPrefs;
    //快速定位当前位置
    LinearLayout locationIcon;
	/**
	 * Draft store. Its boolean "flag" marks that a draft exists, and restoreDraft does nothing
	 * else unless it is true.
	 */
	private SharedPreferences draftPrefs;
	/**
	 * Rebuilt on every onResume by showFloatingWindow, so each resume adds a fresh floating
	 * window.
	 */
	private WindowManager.LayoutParams floatParams = null;
	private LinearLayout alertWindowLayout;
    private View commonLocationView;
    private WindowManager windowManager;

    // 部门和用车人（公务租车）
	String deptId;
	String deptName;
	String personId;
    /**
     * When set, setupCarpoolSpinner selects the carpool entry whose id matches it. With no match,
     * indexOfName returns 0 and the first entry is used.
     */
    String preselectedCarpoolId;
	String personName;
	Spinner deptSpinner;
	Spinner nameSpinner;
	ProgressBar deptProgress;
	ProgressBar nameProgress;
	/**
	 * Department entries; findCarModelIndex casts items of such lists to DeptModel and matches on
	 * getId.
	 */
	List deptList = new ArrayList<>();
	List nameList = new ArrayList<>();
	DeptListAdapter deptAdapter;
	DeptListAdapter nameAdapter;
	String currentDeptId;
	DeptModel deptModel;
	DeptModel nameModel;

    RelativeLayout popLayout;
    LinearLayout loadingPanel;
    ListView locationList;
    /**
     * Cache for the common location popup. toggleCommonLocationPopup only starts a request while
     * this list is empty.
     */
    List commonLocations = new ArrayList<>();
    private ImageButton alertWindowButton;
	private LinearLayout timeUnitLayout;
	private LinearLayout hourLayout;
	private LinearLayout dayLayout;
	private LinearLayout carTypeContainer;
	private LinearLayout halfDayLayout;
	private View dividerView;
    TextView dateView;
    TextView titleText;
    TextView timeUnitView;
    ProgressBar locatingProgress;
    private ImageView backButton;
	//选择司机的原始数据
	String driverString;
	//选择的原始车辆类型数据
	String carTypeString;
    //专车申请标记
    private String zhuanCheFlag;
	/**
	 * Label read from timeUnitView at submit time and appended to the duration.
	 */
	private String timeUnit;
	private String remark;

    //上车点输入框
    EditText upLocationEdit;
	//申请事由输入框
	EditText reasonEdit;
	//人数输入框
	EditText peopleCountEdit;
	//电话输入框
	EditText phoneEdit;
	//使用时长输入框
	EditText dayEdit;
	//用车人员输入框
	EditText userNameEdit;
	//备注信息输入框
    EditText remarkEdit;
    //下车点输入框
	AutoCompleteTextView downLocationEdit;

    /**
     * Created at construction so startLocation can register it. stopLocation unregisters it and
     * then sets this field to null.
     */
    private BDLocationListener locationListener = new LocationResultListener(this);

    /**
	 * 生命周期
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, which is why super.onCreate
		// and requestWindowFeature come first.
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.obvoto.careasy.R.layout.car_easy_apply_update_wuhu);
		//将当前Activity添加到AppManager对象中
        AppManager.getInstance().addActivity(this);
		// The activity is registered with both AppManager and ActivityRegistry. Their behaviour is
		// defined outside this class.
		ActivityRegistry.getInstance().addActivity(this);
        // Both lists exist before any picker can be opened, so openCarTypeSelection always has
        // non-null lists to put in the bundle.
        carTypeModels = new ArrayList<>();
        selectedCarModels = new ArrayList<>();
		// Must run before initViews and loadUserInfoHints. initViews uses organName in the title,
		// and loadUserInfoHints uses law to choose the apply car type arrays.
		readIntentExtras();
		// Binds views and preferences. Every later setup step uses these fields.
		initViews();
		// Fills taskTypeNames, useRangeNames, carpoolNames and applyCarTypeNames. The spinner
		// setup calls below read those arrays.
		loadUserInfoHints();
		// Starts location updates with a 5000 ms scan span. Their results reach this activity
		// through LocationResultListener.
		startLocation();
		// Runs after loadUserInfoHints, because setupCarpoolSpinner reads the carpool arrays
		// filled there.
		loadPreselectedData();
		setupTaskTypeSpinner();
		setupUseRangeSpinner();
		setupTimeUnitPopup();
        setupLocationPopup();
        // Requests the department list for organId using the network state cached in
        // readIntentExtras.
        fetchDepartments();
        // Runs after initViews has reset applyCarTypeName and applyCarTypeId to "", and replaces
        // them with the first entry.
        setupApplyCarTypeSpinner();

	}
	/**
	 * Loads organ data and sets up the carpool spinner only when no serial number was passed in.
	 * With a serial number, readIntentExtras has already started fetchOrganCarInfo.
	 */
	private void loadPreselectedData() {
		if (TextUtils.isEmpty(serialNumber)) {
			fetchOrganData();
			setupCarpoolSpinner();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
        // The floating window added in onResume is removed here, and the field is nulled so
        // onDestroy does not remove it a second time.
        if (alertWindowLayout != null) {
			windowManager.removeView(alertWindowLayout);
			alertWindowLayout = null;
		}

        // Pairs with StatService.onResume so the statistics SDK can record this page's visible
        // time.
        StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
        // Adds a new floating window each time the activity returns to the foreground; onPause
        // removes it again.
        showFloatingWindow();
        StatService.onResume(this);
    }

	/**
	 * 
	 * @function 初始化views视图对象
	 */
	private void initViews() {
		// Shared by showDateTimePicker, which resets it to the current time before filling the
		// pickers.
		calendar = Calendar.getInstance();
		dateLayout = (LinearLayout) findViewById(com.obvoto.careasy.R.id.selectdate);//查找选择用车时间的视图容器
		locationIcon = (LinearLayout) findViewById(com.obvoto.careasy.R.id.dingweilocationicon);
		timeUnitLayout = (LinearLayout) findViewById(com.obvoto.careasy.R.id.usetimedanwei);
		timeUnitView = (TextView) findViewById(com.obvoto.careasy.R.id.danwei);
        dateView = (TextView) findViewById(com.obvoto.careasy.R.id.dateshow);
        locatingProgress = (ProgressBar) findViewById(com.obvoto.careasy.R.id.progreeelocation);
        upLocationEdit = (EditText) findViewById(com.obvoto.careasy.R.id.up_location);//查找上车点输入框
        carTypeLayout = (RelativeLayout) findViewById(com.obvoto.careasy.R.id.selectcartype);//查找选择车辆类型的视图
		driverLayout = (RelativeLayout) findViewById(com.obvoto.careasy.R.id.selectdriver);//查找选择司机的视图
		downLocationEdit = (AutoCompleteTextView) findViewById(com.obvoto.careasy.R.id.down_location);//查找下车点输入视图
		reasonEdit = (EditText) findViewById(com.obvoto.careasy.R.id.ed_reason);//查找申请事由输入视图
		dayEdit = (EditText) findViewById(com.obvoto.careasy.R.id.txt_day);//查找使用天数视图
		refreshProgress = (ProgressBar) findViewById(com.obvoto.careasy.R.id.viewrefresh);
		carTypeGridView = (NoScrollGridView) findViewById(com.obvoto.careasy.R.id.carTypegridView);//查找车辆类型gridview
		driverGridView = (NoScrollGridView) findViewById(com.obvoto.careasy.R.id.drivergridView);//查找司机的gridview
        userNameEdit = (EditText) findViewById(com.obvoto.careasy.R.id.txt_username);//用车人姓名
		submitButton = (Button) findViewById(com.obvoto.careasy.R.id.submit);//提交按钮
		peopleCountEdit = (EditText) findViewById(com.obvoto.careasy.R.id.et_uusercarnum);//用车人数
        commonLocationButton = (Button)findViewById(com.obvoto.careasy.R.id.btn_common);
		titleText = (TextView)findViewById(com.obvoto.careasy.R.id.vboxcartitle);
		// Builds the title as the applycar string followed by organName in parentheses. If no name
		// was passed, Java string concatenation inserts the text "null".
		titleText.setText(getResources().getString(com.obvoto.careasy.R.string.applycar)+"("+organName+")");
		backButton = (ImageView)findViewById(com.obvoto.careasy.R.id.btn_title_back);
		phoneEdit = (EditText) findViewById(com.obvoto.careasy.R.id.txt_phone);//电话号码
		taskTypeSpinner = (Spinner) findViewById(com.obvoto.careasy.R.id.spin_leibie);//选择任务类型的spinner
		useRangeSpinner = (Spinner) findViewById(com.obvoto.careasy.R.id.spin_fanwei);//选择用车范围的spinner
		deptSpinner = (Spinner) findViewById(com.obvoto.careasy.R.id.spin_dept);
		nameSpinner = (Spinner) findViewById(com.obvoto.careasy.R.id.spin_name);
		carpoolSpinner = (Spinner) findViewById(com.obvoto.careasy.R.id.spin_pinche);
		deptProgress = (ProgressBar) findViewById(com.obvoto.careasy.R.id.progressdept);
		nameProgress = (ProgressBar) findViewById(com.obvoto.careasy.R.id.progressname);
		remarkEdit = (EditText) findViewById(com.obvoto.careasy.R.id.ed_beizu);
		carTypeContainer = (LinearLayout) findViewById(com.obvoto.careasy.R.id.layoutcartype);
		dividerView = findViewById(com.obvoto.careasy.R.id.viewline);
		// 选择召车类型
		applyCarTypeSpinner = (Spinner) findViewById(com.obvoto.careasy.R.id.spin_apply_cartype);

		// Three preference files: drop-off history, saved drafts, and the store holding the
		// "mCurrentTab" token used at submit.
		historyPrefs = getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		draftPrefs = getSharedPreferences("applycarout_infor.xml", Context.MODE_PRIVATE);
		positionPrefs = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
		//设置监听器
		dateLayout.setOnClickListener(this);
		locationIcon.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);
		timeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
        // One quick-reason button is built for each string in this array.
        reasonNames = getResources().getStringArray(com.obvoto.careasy.R.array.user_car_reasons_xuancheng);
		reasonContainer = (LinearLayout) findViewById(com.obvoto.careasy.R.id.ll_user_car_reason);
		// Needs reasonNames and reasonContainer, which are assigned on the two lines just above.
		buildReasonButtons();
		//加载历史记录
		loadHistoryAdapter(historyPrefs.getString("history", ""));
		// Cleared here and set to the first spinner entry later in onCreate by
		// setupApplyCarTypeSpinner.
		applyCarTypeName = "";
		applyCarTypeId = "";
		// The car type container and its divider start hidden. No code in this activity makes them
		// visible again.
		carTypeContainer.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);

	}
	/**
	* @function 读取启动参数，缺省时从已保存的登录信息中补全
	*/
	private void readIntentExtras() {
		//网络是否可用
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		// Opened before the extras are read so that each missing extra can be filled from the
		// values saved at login.
		rememberPrefs = getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		launchIntent = getIntent();
		// All fields below are set only when both the intent and its extras exist. Otherwise they
		// keep their defaults, which are null for strings.
		if (null != launchIntent) {
			launchExtras = launchIntent.getExtras();
			if (null != launchExtras) {
				organId = launchExtras.getString("organid");
				organName = launchExtras.getString("organname");
				serialNumber = launchExtras.getString("sn");
				userId = launchExtras.getString("userid");
				Log.v("---ly---", serialNumber+"");
				areaId = launchExtras.getString("areaid");
				centerOrganId = launchExtras.getString("centerOrganid");
				serverModel = launchExtras.getString("servermodel");
				law = launchExtras.getString("law");
				// Each fallback applies to both a missing and an empty extra, because
				// TextUtils.isEmpty is true for null and "".
				if(TextUtils.isEmpty(areaId)){
					areaId = rememberPrefs.getString("areaid", "");
				}
				if(TextUtils.isEmpty(centerOrganId)){
					centerOrganId = rememberPrefs.getString("centerOrganid", "");
				}
				if(TextUtils.isEmpty(serverModel)){
					serverModel = rememberPrefs.getString("servermodel", "");
				}
				if(TextUtils.isEmpty(law)){
					// Unlike the other fallbacks, law defaults to "1" when neither the extra nor
					// the preference has a value. That selects the apply_car_type_list1 arrays.
					law = rememberPrefs.getString("law", "1");
				}
				// A serial number starts the organ car info request here, and loadPreselectedData
				// then skips the organ data request.
				if (!TextUtils.isEmpty(serialNumber)) {
					fetchOrganCarInfo(serialNumber);
				}
			}
		}
	}

	private void loadHistoryAdapter(String content) {
		// String.split drops trailing empty strings, so "A,B," gives two entries. An empty
		// preference gives one empty entry, because "".split(",") returns [""].
		String[] history = content.split(",");
        /**
         * 转化成ArrayAdapter
         */
        historyAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, history);
        //只显示最近10条记录
		if (history.length > 10) {
			// Keeps the newest ten entries, which are the last ten because new items are appended.
			// For example, with 12 entries the copy starts at index 2.
			String[] newHistory = new String[10];
			System.arraycopy(history, history.length - 10, newHistory, 0, 10);
            historyAdapter = new ArrayAdapter(this,  android.R.layout.simple_dropdown_item_1line, newHistory);
		}
        // The adapter is built from a snapshot of the history, so entries saved later show up only
        // after this method runs again.
        downLocationEdit.setAdapter(historyAdapter);
    }

	//保存历史记录
	final void saveSearchHistory() {
        // Reads the drop-off text. A blank value stores nothing.
        String text = downLocationEdit.getText().toString().trim();
		SharedPreferences historyPrefs = getSharedPreferences(
				"search_history.xml", Context.MODE_PRIVATE);
		// Reads the stored value directly rather than through the historyPrefs field, so it sees
		// the latest committed string.
		String oldHistory = historyPrefs.getString("history", "");
        StringBuilder newHistory = new StringBuilder(oldHistory);
		//去重
		if (!TextUtils.isEmpty(text)) {
			// Each entry is stored with a trailing comma. For example, "A,B," with a new "C"
			// becomes "A,B,C,". With "B" instead, ",A,B," already contains ",B,", so nothing is
			// written.
			newHistory.append(text + ",");
			// The duplicate test looks for ",text," so only a whole entry counts as already saved.
			if (!("," + oldHistory).contains("," + text + ",")) {
				Editor prefsEditor = historyPrefs.edit();
				prefsEditor.putString("history", newHistory.toString());
				prefsEditor.commit();
			}
		}
	}

	//设置拼车的spinner
	final void setupCarpoolSpinner() {
		
		// Built from carpoolNames, which loadUserInfoHints must have filled first.
		carpoolAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, carpoolNames);
		carpoolAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carpoolSpinner.setAdapter(carpoolAdapter);
		// A preselected id is looked up in carpoolIds, and the same index is used for the spinner
		// and for both arrays. For example, if the id sits at index 2, carpoolNames[2] becomes
		// carpoolName.
		if (!TextUtils.isEmpty(preselectedCarpoolId)) {
			// indexOfName returns 0 both for a match at the first position and for no match, so an
			// unknown id falls back to the first option.
			int index = indexOfName(carpoolIds, preselectedCarpoolId);
			carpoolSpinner.setSelection(index, true);
		if (carpoolNames.length != 0) {
			carpoolId = carpoolIds[index];
			carpoolName = carpoolNames[index];
		    } 
	    }else {
		// With no preselection the first option is used. The empty-array check prevents reading
		// index 0 of an empty array.
		carpoolSpinner.setSelection(0, true);
		if (carpoolNames.length != 0) {
			carpoolId = carpoolIds[0];
			carpoolName = carpoolNames[0];
		}
		}
		// The listener is attached after setSelection, so the listener does not see the initial
		// programmatic selection.
		carpoolSpinner.setOnItemSelectedListener(new CarpoolSelectListener(this));
	}

	/**
	 * 
	 * @function 请求机构的基本数据
	 */
    final void fetchOrganData() {
        // Uses the network state cached at creation. When offline, the user only gets a toast and
        // no request is made.
        if (networkAvailable) {
			// The task gets the URL constant as its only argument.
			new OrganDataTask(this).execute(new String[]{AppConstants.URL_ORGAN_DATA});
		} else {
            Toast.makeText(this, getResources().getString(com.obvoto.careasy.R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts a driver list request, passing the caller's parameter first and the URL second, when
	 * the network was available at creation.
	 */
	void fetchDriversForOrgan(String requestParam) {
		if (networkAvailable) {
			new DriverListTask(this).execute(new String[]{ requestParam,AppConstants.URL_ORGAN_DRIVERS});
		} else {
            Toast.makeText(this, getResources().getString(com.obvoto.careasy.R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 
	 * @function 设置召车类型的spinner
	 */
	private void setupApplyCarTypeSpinner() {
		// Uses whichever apply car type arrays loadUserInfoHints chose based on law.
		applyCarTypeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, applyCarTypeNames);
        applyCarTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        applyCarTypeSpinner.setAdapter(applyCarTypeAdapter);
        // Selects the first entry and stores its name and id directly, so the fields are set even
        // if no selection callback ever fires.
        applyCarTypeSpinner.setSelection(0, true);
		if (applyCarTypeNames.length != 0) {
			applyCarTypeName = applyCarTypeNames[0];
			applyCarTypeId = applyCarTypeIds[0];
		}
        // Attached after the default has been stored, so later user choices replace
        // applyCarTypeName and applyCarTypeId through the listener.
        applyCarTypeSpinner.setOnItemSelectedListener(new ApplyCarTypeSelectListener(this));
    }

	/**
	 * 
	 * @function 初始化选择时间单位的弹窗
	 */
	@SuppressLint("InflateParams")
	private void setupTimeUnitPopup() {
		// Inflated with no parent because the view is hosted by a PopupWindow rather than the
		// activity layout.
		timePopupView = LayoutInflater.from(this).inflate(com.obvoto.careasy.R.layout.car_easy_show_usetime_danwei, null);
		timePopup = new PopupWindow(timePopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it, so an empty BitmapDrawable is set together with setOutsideTouchable.
		timePopup.setBackgroundDrawable(new BitmapDrawable());
		timePopup.setOutsideTouchable(true);
		timePopup.setFocusable(true);
		hourLayout = (LinearLayout) timePopupView.findViewById(com.obvoto.careasy.R.id.xiaoshi);
		dayLayout = (LinearLayout) timePopupView.findViewById(com.obvoto.careasy.R.id.day);
		halfDayLayout = (LinearLayout) timePopupView.findViewById(com.obvoto.careasy.R.id.banday);
		// Hour, day and half-day options each have their own listener, which gets this activity.
		hourLayout.setOnClickListener(new HourOptionClickListener(this));
		dayLayout.setOnClickListener(new DayOptionClickListener(this));
		halfDayLayout.setOnClickListener(new HalfDayOptionClickListener(this));
	}

	/**
	 * Builds the full-width bottom popup listing common locations. It is filled later by
	 * toggleCommonLocationPopup.
	 */
	@SuppressLint("InflateParams")
	private void setupLocationPopup() {
		commonLocationView = LayoutInflater.from(this).inflate(com.obvoto.careasy.R.layout.car_easy_show_commonlocation, null);
		// Full screen width and content height. It is shown anchored to the bottom of the main
		// layout.
		locationPopup = new PopupWindow(commonLocationView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0x7F000000);
		locationPopup.setBackgroundDrawable(dw);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);
		locationPopup.setAnimationStyle(com.obvoto.careasy.R.style.AnimBottom);
        popLayout = (RelativeLayout) commonLocationView.findViewById(com.obvoto.careasy.R.id.pop_layout);
        loadingPanel = (LinearLayout) commonLocationView.findViewById(com.obvoto.careasy.R.id.loadingpar);
        locationList = (ListView) commonLocationView.findViewById(com.obvoto.careasy.R.id.uplocationlistView);
        // A View keeps only one click listener, so the assignment on the next line replaces this
        // one and taps on popLayout go to CommonLocationDismissListener.
        popLayout.setOnClickListener(this);
        popLayout.setOnClickListener(new CommonLocationDismissListener(this));
        locationList.setOnItemClickListener(new CommonLocationItemClickListener(this));
    }

	/**
	 * 请求所在机构所拥有的车型、位置等数据
	 * @param sn
     */
	private void fetchOrganCarInfo(String sn) {
		// Uses the cached network state. The task receives the serial number first and the URL
		// second.
		if(networkAvailable){
			new CarInfoTask(this).execute(new String[]{sn, AppConstants.URL_ORGAN_CAR_INFO});
		}else{
        	Toast.makeText(this, com.obvoto.careasy.R.string.netexception, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Requests departments for organId. Offline, the user only gets a toast.
	 */
	private void fetchDepartments() {
		if(networkAvailable){
			new DepartmentListTask(this).execute(new String[]{organId,AppConstants.URL_DEPARTMENTS});
		}else{
        	Toast.makeText(this, com.obvoto.careasy.R.string.netexception, Toast.LENGTH_SHORT).show();
        }
	}

	
	//查找列表中对应项的位置，找不到时返回0
	int findCarModelIndex(List items, String name) {
		// An empty or null name skips the search. Each item is cast to DeptModel, so any other
		// element type causes a ClassCastException.
		if (!TextUtils.isEmpty(name)) {
			for (int i = 0; i < items.size(); i++) {
				if (name.equals(((DeptModel) items.get(i)).getId())) {
					return i;
				}
			}
		}
		// 0 is returned both when nothing matches and for a match at the first position, so
		// callers cannot tell the two cases apart.
		return 0;
	}
	/**
	 * Exact string match over an array. Like findCarModelIndex, it returns 0 for an empty name or
	 * when nothing matches.
	 */
	int indexOfName(String[] items, String name) {
		if (!TextUtils.isEmpty(name)) {
			for (int i = 0; i < items.length; i++) {
				if (name.equals(items[i])) {
					return i;
				}
			}
		}
		return 0;
	}
	/**
	 * Parses the draft car type string written by joinCarTypeSummary. Records are separated by
	 * commas and fields by "|", and the serviceFlag value at call time selects the field layout.
	 */
	List parseCarModels(String str) {
		List items = new ArrayList();
		if (!TextUtils.isEmpty(str)) {
			// A null or empty input returns an empty list rather than null.
			String[] itemsArray = str.split(",");
			for(int j = 0;j<itemsArray.length;j++) {
				// A limit of -1 keeps trailing empty strings, so a record whose last field is
				// empty, such as a blank note, keeps its field count. A non-numeric
				// count or typeValue makes Integer.valueOf throw NumberFormatException.
				String[] dataArray = itemsArray[j].split("\\|", -1);
				// With serviceFlag "1" each record must have 7 fields: id, name, type code, count,
				// description, detail and note. Any other field count skips the record silently.
				if ("1".equals(serviceFlag)) {
					if(dataArray != null && dataArray.length == 7) {
						CarTypeModel model = new CarTypeModel();
						model.setId(dataArray[0]);
						model.setName(dataArray[1]);
						model.setTypeCode(dataArray[2]);
						model.setCount(Integer.valueOf(dataArray[3]));
						model.setDescription(dataArray[4]);
						model.setDetail(dataArray[5]);
						model.setNote(dataArray[6]);
						model.setSelected(true);
						items.add(model);
					}
				} else {
						// With any other flag, records need 5 fields: id, name, display name, type
						// code and type value. For example, "3|n|d|c|2" becomes one model with
						// typeValue 2.
						if(dataArray != null && dataArray.length == 5) {
							CarTypeModel model = new CarTypeModel();
							model.setId(dataArray[0]);
							model.setName(dataArray[1]);
							model.setDisplayName(dataArray[2]);
							model.setTypeCode(dataArray[3]);
							model.setTypeValue(Integer.valueOf(dataArray[4]));
							// Five-field records carry no count, so each one is set to 1 and then
							// marked selected like the seven-field records.
							model.setCount(1);
							model.setSelected(true);
							items.add(model);
						}
					}
				}
			}
		return items;
	}
	/**
	 * @function 解析查询司机字符串为司机对象的列表
	 * @param str
	 * @return
	 */
	List parseDrivers(String str) {
		// Inverse of joinDriverDetails: each comma-separated record must be id|name|phone. Records
		// with any other field count are dropped.
		List items = new ArrayList();
		if (!TextUtils.isEmpty(str)) {
			// An empty or null string gives an empty list.
			String[] itemsArray = str.split(",");
			for(int i=0; i < itemsArray.length; i++){
				String[] dataArray = itemsArray[i].split("\\|", -1);
					// The -1 split limit keeps an empty last field, so "7|n|" still has three
					// fields and becomes a driver with an empty phone.
					if(dataArray != null && dataArray.length == 3){ // 有手机号
						DriverModel model = new DriverModel();
						model.setId(dataArray[0]);
						model.setName(dataArray[1]);
						model.setPhone(dataArray[2]);
						items.add(model);
					}
			}
		}
		return items;
	}
	/**
	 * @function 解析查询的司机id，每项以id开头，以|分隔
	 * @param str
	 * @return
	 */
	final List parseDriverNames(String str) {
		// Collects only the first "|" field of each comma-separated record. For example,
		// "7|a|p,9|b|q" gives ["7","9"].
		List names = new ArrayList();
		if (!TextUtils.isEmpty(str)) {
			String[] itemsArray = str.split(",");
			for(int i=0; i < itemsArray.length; i++){
				// This split has no -1 limit. The first field is still present, because split
				// always returns at least one element.
				String[] dataArray = itemsArray[i].split("\\|");
				if(dataArray != null){
					names.add(dataArray[0]);
				}
			}
		}
		return names;
	}


	/**
	 * @function 加载用户信息
	 */
	private void loadUserInfoHints() {
		// The remembered login name is shown as the phone field's hint, and the remembered real
		// name as the rider name hint. Both default to "".
		userName = rememberPrefs.getString("userName", "");
		// realName is also the rider name used at submit when the rider name field is left blank.
		realName = rememberPrefs.getString("realname", "");
			// 电话号码
			phoneEdit.setHint(getResources().getString(com.obvoto.careasy.R.string.chengcherenphone) 
					+ "(" + userName + ")");
			// 用车人姓名
			userNameEdit.setHint(getResources().getString(com.obvoto.careasy.R.string.usernameusecar)
					+ "(" + realName + ")");
		
		// 任务类型列表
        taskTypeNames = getResources().getStringArray(com.obvoto.careasy.R.array.tasktype_list_apply);
		// 用车范围列表
        useRangeNames = getResources().getStringArray(com.obvoto.careasy.R.array.usecar_list);
		useRangeValues = getResources().getStringArray(com.obvoto.careasy.R.array.usecar_list_int);
		//拼车名称
		carpoolNames = getResources().getStringArray(com.obvoto.careasy.R.array.pincar_list_name);
		carpoolIds = getResources().getStringArray(com.obvoto.careasy.R.array.pincar_list_id);
		// 召车类型列表
		if ("0".equals(law) || "2".equals(law)) {
			applyCarTypeNames = getResources().getStringArray(com.obvoto.careasy.R.array.apply_car_type_list02);
			applyCarTypeIds = getResources().getStringArray(com.obvoto.careasy.R.array.apply_car_type_id_list02);
		} else {
			applyCarTypeNames = getResources().getStringArray(com.obvoto.careasy.R.array.apply_car_type_list1);
			applyCarTypeIds = getResources().getStringArray(com.obvoto.careasy.R.array.apply_car_type_id_list1);
		}

		
	}
	/**
	 * @function 为选择任务类型添加监听器添加值
	 */
	private void setupTaskTypeSpinner() {
		
		// Uses the task type names loaded in loadUserInfoHints.
		taskTypeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, taskTypeNames);
		taskTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);
        // Defaults to the last entry, and taskType is set to match it. validateAndSubmit rejects
        // submission while taskType equals the selectusertasklevel string.
        taskTypeSpinner.setSelection(taskTypeNames.length - 1, true);
		if (taskTypeNames.length != 0) {
            taskType = taskTypeNames[taskTypeNames.length - 1];
		}
		// Later selections replace taskType through the listener.
		taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener(this));
	}
	
	/**
	 * Sets up the use range spinner with the first entry chosen. useRangeName and useRangeValue
	 * are taken from the same index of their parallel arrays.
	 */
	private void setupUseRangeSpinner() {
		useRangeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, useRangeNames);
		useRangeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		useRangeSpinner.setAdapter(useRangeAdapter);
		// Stores the first entry directly so the fields are set before any selection callback.
		useRangeSpinner.setSelection(0, true);
		if (useRangeNames.length != 0) {
			useRangeName = useRangeNames[0];
			// useRangeValues must be at least as long as useRangeNames, or this index read fails.
			useRangeValue = useRangeValues[0];
		}
		useRangeSpinner.setOnItemSelectedListener(new UseRangeSelectListener(this));
	}

	/**
	 * @function 开启定位
	 */
	private void startLocation() {
		// The Baidu LocationClient is created with this activity as its context and kept in a
		// field so stopLocation can stop it.
		locationClient = new LocationClient(this); // 声明locationClient类
		LocationClientOption option = new LocationClientOption();
		
		option.setOpenGps(true);// 打开gps
        // Requests bd09ll, which is Baidu's latitude/longitude coordinate system. GPS is tried
        // first.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
        option.setProdName("CarEasyApp"); // 设置产品线名称
		// The scan span is in milliseconds, so updates are requested every 5 seconds until
		// stopLocation runs.
		option.setScanSpan(5000); // 设置刷新间隔
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener); // 注册监听函数
		locationClient.start();
		// Asks for a fix right away after start instead of waiting for the first periodic update.
		locationClient.requestLocation();
	}
	
	/**
	 * @function 注销定位
	 */
	private void stopLocation() {
		
		// Does nothing unless the client exists and is started, so calling it twice is harmless.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);// 注销掉监听
			// The listener field is cleared together with the client, so startLocation cannot
			// register it again on this instance.
			locationListener = null;
			locationClient.stop(); // 关闭定位sdk
			locationClient = null;
		}
	}

	// 恢复草稿
	final void restoreDraft() {
		// Restores only when a draft has been saved. Otherwise the user gets the applyfirst toast
		// and no field changes.
		if(draftPrefs.getBoolean("flag", false)){
			boolean isZhuangChe;
			//读取草稿箱的用车申请人
			String useperson = draftPrefs.getString("useperson", "");
			//读取草稿箱的手机号码
			String userphone = draftPrefs.getString("userphone","");
			//读取草稿箱的用车人数
			String renshu = draftPrefs.getString("renshu","");
			//读取草稿箱的所需天数
			String day = draftPrefs.getString("day","");
			//读取草稿箱的起点地址
			String upplace = draftPrefs.getString("upplace","");
			//读取草稿箱的目的地址
			String downplace = draftPrefs.getString("downplace","");
			//读取草稿箱的申请事由
			String reason = draftPrefs.getString("reason","");

			//读取草稿箱的是否为专车
			serviceFlag = draftPrefs.getString("flag_zc","");
			// The special-car flag saved with the draft. It is later applied to the first restored
			// car type model.
			zhuanCheFlag = draftPrefs.getString("zhuangchestr", "");
			// serviceFlag defaults to "" when missing, so a missing key counts as not "1". The car
			// type adapter then gets true as its third argument.
			isZhuangChe = serviceFlag.equals("1");
			//读取草稿箱中的司机详细信息
			driverString = draftPrefs.getString("driverstrsv","");
			//读取草稿箱中汽车类型信息
			carTypeString = draftPrefs.getString("cartypestrsv", "");

			// The start date is not taken from the draft. It is reset to today's date formatted by
			// DateUtil.
			String date = DateUtil.formatDate(new Date());
            dateView.setText(date);//设置日期
			userNameEdit.setText(useperson);//设置用车申请人
			phoneEdit.setText(userphone);//设置电话号码
			peopleCountEdit.setText(renshu);//设置用车人数
			dayEdit.setText(day);//设置所需时间
            upLocationEdit.setText(upplace);//设置设置上车点
            downLocationEdit.setText(downplace);//设置下车点
			reasonEdit.setText(reason);//设置申请事由

			// Rebuilds the driver models and the selected ids from the same saved string, so the
			// grid and the ids stay consistent.
			drivers = parseDrivers(driverString);	
			System.out.println("flag="+serviceFlag+"cartypeinfor="+carTypeString);
			// Only the leading id of each saved driver record is kept, matching the selectIds list
			// sent to the driver picker.
			selectedDriverIds= parseDriverNames(driverString);
			DriverListAdapter driverAdapter = new DriverListAdapter(this, drivers);
			driverGridView.setAdapter(driverAdapter);
			driverGridView.setOnItemClickListener(new DriverItemSelectListener(this));
			// serviceFlag has just been restored, so parseCarModels applies the field layout the
			// draft was saved with.
			selectedCarModels =  parseCarModels(carTypeString);
            // Only the first model receives the flag. hasZhuanCheCar returns true if any model
            // carries "1", so this is enough to make a restored draft count as a special-car
            // request.
            if (selectedCarModels != null && selectedCarModels.size() != 0) {
                ((CarTypeModel) selectedCarModels.get(0)).setZhuanCheFlag(zhuanCheFlag);
            }
			// The third argument is the inverse of the special-car flag, which matches
			// onActivityResult, where "1" gives false and anything else gives true.
			CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this,selectedCarModels, !isZhuangChe);
            carTypeGridView.setAdapter(carTypeAdapter);
            carTypeGridView.setOnItemClickListener(new CarTypeItemSelectListener(this));
		}else {
			Toast.makeText(this, com.obvoto.careasy.R.string.applyfirst,
                    Toast.LENGTH_SHORT).show();
		}

	}
	
	// 保存草稿
	final void saveDraft(){
		//获取editor
		Editor editor = draftPrefs.edit();
        // Sets the marker restoreDraft checks, so after any save the next restore reads every key
        // written below.
        editor.putBoolean("flag", true);
		//保存用车申请人
        editor.putString("useperson", userNameEdit.getText().toString());
        //保存手机号
        editor.putString("userphone",phoneEdit.getText().toString());
		//保存用车人数
        editor.putString("renshu",peopleCountEdit.getText().toString());
		//保存所需天数
        editor.putString("day",dayEdit.getText().toString());
		//保存上车位置
        editor.putString("upplace",upLocationEdit.getText().toString());
		//保存下车位置
        editor.putString("downplace",downLocationEdit.getText().toString());
		//保存申请事由
        editor.putString("reason",reasonEdit.getText().toString());
		//保存是否属于专车
        editor.putString("flag_zc",serviceFlag);
		//保存专车标记
		editor.putString("zhuangchestr", zhuanCheFlag);
		//保存司机详细信息
        editor.putString("driverstrsv",driverString);
		//保存汽车信息
        editor.putString("cartypestrsv", carTypeString);

		System.out.println("driverstrsv="+driverString);
		System.out.println("cartypestrsv="+carTypeString);
		// commit writes synchronously on the calling thread and returns only after the write
		// completes.
		editor.commit();
		
	}


    
    // 显示日期时间
    private void showDateTimePicker() {
		// Builds a dialog holding both a date picker and a 24-hour time picker. The confirm button
		// hands both pickers to DatePickerSubmitListener.
		AlertDialog.Builder customizeDialog = new AlertDialog.Builder(
                ApplyCarToCityWuhuCompanyActivity.this);
		final View dateTimePickerView = View.inflate(this, com.obvoto.careasy.R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker =  (DatePicker) dateTimePickerView.findViewById(com.obvoto.careasy.R.id.datePicker);
		final TimePicker timePicker = (TimePicker) dateTimePickerView.findViewById(com.obvoto.careasy.R.id.timePicker);
		customizeDialog.setTitle(com.obvoto.careasy.R.string.selectdata);
		customizeDialog.setView(dateTimePickerView);
		
		// Resets the shared calendar to now, so the pickers always open at the current date and
		// hour, not at a previous choice.
		calendar.setTimeInMillis(System.currentTimeMillis());// 获取当前时间
		
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);

		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		
		// Minute starts at minuteDefault, which is half the length of AppConstants.MINUTE_VALUES
		// with integer division; for example, 5 values give 2. DateUtil.setMinuteValues is applied
		// right after.
		timePicker.setCurrentMinute(minuteDefault);
		DateUtil.setMinuteValues(timePicker);
		
		// Submit and cancel each get their own listener class. Only the submit listener receives
		// the pickers.
		customizeDialog.setPositiveButton(com.obvoto.careasy.R.string.submit,
		new DatePickerSubmitListener(this, datePicker, timePicker)).setNegativeButton(
                com.obvoto.careasy.R.string.cancel,
				new DatePickerCancelListener(this));
		Dialog customDateTimeDialog = customizeDialog.create();
		customDateTimeDialog.show();
	}
    //判断是否是过去的时间
    boolean isNotPastDate(Date inputDate) {
        // Returns true when the input is not before the current minute. When it is earlier, the
        // user gets the alertmsg toast and the method returns false.
        boolean isToday;
        Date today = Calendar.getInstance().getTime();
        // Formatting and parsing through "yyyy-MM-dd HH:mm" drops seconds. For example, at
        // 10:30:45 the reference becomes 10:30, so an input of 10:30 passes and 10:29 fails.
        String date = dateFormat.format(today);
        try {
			Date curDate = dateFormat.parse(date); // 获取现在时间
			
			// after() is strict, so an input equal to the truncated current minute counts as not
			// past.
			if (curDate.after(inputDate)) { // 使用的是过去的时间
				Toast.makeText(this, com.obvoto.careasy.R.string.alertmsg,
                        Toast.LENGTH_SHORT).show();
				isToday = false;
			} else {
				isToday = true;
			}	
		} catch (ParseException e) {
			e.printStackTrace();
			// If the round trip fails to parse, the date is accepted rather than rejected.
			isToday = true;
		}
        return isToday;
    }
    /**
	 * @function 反向地址解析
	 */
	private void locateCurrentPosition() {
		// Reverse geocoding needs both coordinate strings. Until they are set, the user sees the
		// locationnowing toast.
		if (!TextUtils.isEmpty(latitudeText)
				&& !TextUtils.isEmpty(longitudeText)) {
			// The task receives latitude first and longitude second.
			new ReverseGeocodeTask(this).execute(new String[]{latitudeText, longitudeText});// 反向地址解析
		}else {
            Toast.makeText(this, com.obvoto.careasy.R.string.locationnowing,
                    Toast.LENGTH_SHORT).show();
        }
	}





	/**
	 * 按钮事件
	 */
	@Override
	public void onClick(View v) {
		// One handler serves every view registered in initViews. Ids it does not list fall through
		// to default and do nothing.
		switch (v.getId()) {
		//返回上一页
		case com.obvoto.careasy.R.id.btn_title_back:
			finish();
			break;
		case com.obvoto.careasy.R.id.selectdate:
			showDateTimePicker();
			break;
			//选择时间单位
		case com.obvoto.careasy.R.id.usetimedanwei:
			// The same tap opens the unit popup below the tapped view or closes it if it is open.
			if(timePopup.isShowing()){
				timePopup.dismiss();
			}else{
				timePopup.showAsDropDown(v);
			}
			break;
		case com.obvoto.careasy.R.id.dingweilocationicon:
            locateCurrentPosition();
            break;
		case com.obvoto.careasy.R.id.btn_common:
            toggleCommonLocationPopup();
			break;
		case com.obvoto.careasy.R.id.selectcartype:
			openCarTypeSelection();
			break;
		case com.obvoto.careasy.R.id.selectdriver:
			openDriverSelection();
			break;
		case com.obvoto.careasy.R.id.submit:
			validateAndSubmit();
			break;
		default:
			break;
		}
	}

	// 跳转到 选择车辆类型
	final void openCarTypeSelection() {
        // Request code 0 marks the car type picker. onActivityResult reads the selection and the
        // full model list back under the same bundle keys.
        Intent intent = new Intent(this, MySelectCarTypePagerActivity.class);
        // organId goes in as "orgId" while centerOrganId goes in as "organid", so the picker gets
        // both organ ids.
        intent.putExtra("carSelect", 1);
        intent.putExtra("orgId", organId);

        Bundle bundle = new Bundle();
		// The current selection and the full model list are passed along so the picker can start
		// from the existing choice.
		bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);

		bundle.putString("userid", userId);
		bundle.putString("organid", centerOrganId);
		bundle.putString("haszhuanche", hasZhuanChe);
		bundle.putString("carsignid", applyCarTypeId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
	}

	// 跳转到 选择司机
	final void openDriverSelection() {
		//判断车辆类型是否为空
        carTypeSummary = joinCarModelIds(selectedCarModels);
        // Drivers can be chosen only after at least one car type is selected, meaning
        // joinCarModelIds returns a non-empty string.
        if (!TextUtils.isEmpty(carTypeSummary)) {
            // Request code 1 marks the driver picker in onActivityResult.
            Intent intent = new Intent(this, MySelectDriverCompanyActivity.class);
            Bundle bundle = new Bundle();
			bundle.putString("organid", centerOrganId);
			bundle.putString("userid",userId);
			// The current ids are passed so the picker can show them as selected. The list is null
			// until a driver result or a draft has set it.
			bundle.putStringArrayList("selectIds", (ArrayList<String>) this.selectedDriverIds);
            intent.putExtras(bundle);//把传递的数据传入选择司机的页面
            startActivityForResult(intent, 1);//跳转（启动）到选择司机的页面
        } else {
            Toast.makeText(this, com.obvoto.careasy.R.string.cartypenotnull,
                    Toast.LENGTH_SHORT).show();
        }
	}

	
	/*
	 *为了接收选择司机或车辆类型页面跳转回来传递过来的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with non-null data is applied whatever resultCode is.
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the driver picker. Its list replaces drivers, and selectIds replaces the
		// stored ids.
		if (requestCode == 1 && data != null) {
            drivers.clear();
            // The list from the result becomes the new drivers, so the clear on the line above
            // only affects the previous list object.
            drivers = data.getParcelableArrayListExtra("listDrivers");//把传递过来的司机数据存到司机list中
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverListAdapter driverAdapter = new DriverListAdapter(this, drivers);//设置适配器并把数据添加进去
			// Re-serialises the new drivers so saveDraft stores what is shown.
			driverString = joinDriverDetails(drivers);// 获取选定的司机信息以便草稿暂存
            driverGridView.setAdapter(driverAdapter);
        } else if (requestCode == 0 && data != null) {
			Bundle cartypes = data.getExtras();
			if (cartypes != null) {
				// The picker also returns the service flag. It is stored before joinCarTypeSummary
				// runs, because that method picks its field layout from this field.
				serviceFlag = cartypes.getString("flag");//返回对应的标记
				selectedCarModels = (List) cartypes.getSerializable("selectModels");
                carTypeModels = (List)cartypes.getSerializable("carTypeModels");//获取全部车型数据
				// Only "1" gives a false third adapter argument. An empty or other flag takes the
				// else branch with true.
				if (!TextUtils.isEmpty(serviceFlag)
						&& serviceFlag.equals("1")) {
					CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarModels, false);
					// Produces the 7-field layout here, which parseCarModels reads back when
					// serviceFlag is "1".
					carTypeString = joinCarTypeSummary(selectedCarModels);
                    carTypeGridView.setAdapter(carTypeAdapter);// 填入车辆展示信息，并对视图属性进行设置
				} else {
					CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarModels, true);
					carTypeString = joinCarTypeSummary(selectedCarModels);
                    carTypeGridView.setAdapter(carTypeAdapter);// 填入车辆展示信息，并对视图属性进行设置

				}	
			}
		}
	}




	/**
	 * Joins driver ids with "|", with no trailing separator. For example, ids 4 and 9 give "4|9",
	 * and an empty or null list gives "". The result is the driver summary checked at submit.
	 */
	private String joinDriverIds(List models){
		String str  = "";
		if(models != null && models.size() != 0){
			for(int i=0;i<models.size();i++){
				if(i == models.size()-1){
					str += ((DriverModel)models.get(i)).getId();
				}else{
					str += ((DriverModel)models.get(i)).getId()+"|";
				}
			}
		}
		return str;
	}

	/**
	 * Produces the id|name|phone records that parseDrivers reads back. For example, two drivers
	 * give "id|name|phone,id|name|phone", and a null phone is written as the text "null".
	 */
	private String joinDriverDetails(List list) {
		String str = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					str += ((DriverModel) list.get(i)).getId() + "|";
					str += ((DriverModel) list.get(i)).getName() + "|";
					str += ((DriverModel) list.get(i)).getPhone();
				} else {
					str += ((DriverModel) list.get(i)).getId() + "|";
					str += ((DriverModel) list.get(i)).getName() + "|";
					str += ((DriverModel) list.get(i)).getPhone() + ",";
				}
			}
		}
		return str;
	}

	/**
	 * Writes car types in the layout parseCarModels expects for the current serviceFlag: 7 fields
	 * for "1", otherwise 5. Records are separated by commas, with none after the last.
	 */
	private String joinCarTypeSummary(List models){
		String str = "";
		if(models != null && models.size() != 0){
				// The flag is read from the field, not passed in, so it must be updated before
				// this runs, as onActivityResult does.
				if(!TextUtils.isEmpty(serviceFlag)
						&& serviceFlag.equals("1")){
					for(int i=0;i<models.size();i++){
						if(i == models.size()-1){
							str += ((CarTypeModel)models.get(i)).getId()+"|";
							str +=  ((CarTypeModel)models.get(i)).getName()+"|";
							str +=  ((CarTypeModel)models.get(i)).getTypeCode()+"|";
							str += ((CarTypeModel)models.get(i)).getCount()+"|";
							str +=  ((CarTypeModel)models.get(i)).getDescription()+"|";
							str += ((CarTypeModel)models.get(i)).getDetail()+"|";
							str += ((CarTypeModel)models.get(i)).getNote();
						}else{
							str += ((CarTypeModel)models.get(i)).getId()+"|";
							str +=  ((CarTypeModel)models.get(i)).getName()+"|";
							str +=  ((CarTypeModel)models.get(i)).getTypeCode()+"|";
							str += ((CarTypeModel)models.get(i)).getCount()+"|";
							str +=  ((CarTypeModel)models.get(i)).getDescription()+"|";
							str +=  ((CarTypeModel)models.get(i)).getDetail()+"|";
							str += ((CarTypeModel)models.get(i)).getNote()+",";
						}
					}
				}else {
					for(int i=0;i<models.size();i++){
						if(i == models.size()-1){
							str += ((CarTypeModel)models.get(i)).getId()+"|";
							str +=  ((CarTypeModel)models.get(i)).getName()+"|";
							str +=  ((CarTypeModel)models.get(i)).getDisplayName()+"|";
							str +=  ((CarTypeModel)models.get(i)).getTypeCode()+"|";
							str += ((CarTypeModel)models.get(i)).getTypeValue();
						}else{
							str += ((CarTypeModel)models.get(i)).getId()+"|";
							str +=  ((CarTypeModel)models.get(i)).getName()+"|";
							str +=  ((CarTypeModel)models.get(i)).getDisplayName()+"|";
							str +=  ((CarTypeModel)models.get(i)).getTypeCode()+"|";
							str += ((CarTypeModel)models.get(i)).getTypeValue()+",";
						}
					}
				}	
		}

		return str;
	}

	// 车型id与数量，格式为id|数量，以逗号分隔
	private String joinCarModelIds(List models){
		// For example, ids 3 and 5 with counts 2 and 1 give "3|2,5|1". An empty or null list gives
		// "", which blocks driver selection and submission.
		String str = "";
		if(models != null && models.size() != 0){
			for(int i=0;i<models.size();i++){
				if(i == models.size()-1){
					str += ((CarTypeModel)models.get(i)).getId()+"|"+((CarTypeModel)models.get(i)).getCount();
				}else{
					str += ((CarTypeModel)models.get(i)).getId()+"|"+((CarTypeModel)models.get(i)).getCount()+",";
				}
			}
		}
		return str;
	}


	/**
	 * 提交前的提示框
	 * @param days
	 * @param phone
	 * @param peopleCount
	 * @param startTime
	 * @param upLocation
	 * @param downLocation
	 * @param reason
	 * @param userName
	 * @param serviceFlag
	 * @param remark
     */
	
	private void showSubmitDialog(final String days,final String phone,
									  final String peopleCount, final String startTime, final String upLocation,
									  final String downLocation, final String reason,final String userName,final String serviceFlag,final String remark){

		// Read fresh each time the dialog opens and passed to DialogSubmitClickListener.
		String token = positionPrefs.getString("mCurrentTab", "");
		View view = View.inflate(this, com.obvoto.careasy.R.layout.car_easy_submit_dialog_inner, null);
        // The dialog view is inflated first and wrapped by DialogUtil, so the lookups below search
        // that inflated view.
        final Dialog customDialog = DialogUtil.createDialog(this, view, "\u786e\u8ba4\u63d0\u4ea4\u7528\u8f66\u7533\u8bf7");

		TextView startDateText = (TextView) view.findViewById(com.obvoto.careasy.R.id.startDatedialog);
		TextView userPersonCarNum = (TextView) view.findViewById(com.obvoto.careasy.R.id.usernumperson);
		TextView userPersonPhone = (TextView) view.findViewById(com.obvoto.careasy.R.id.userpersonphone);
		TextView userPersonUp = (TextView) view.findViewById(com.obvoto.careasy.R.id.userpersonup);
		TextView userPersonDown = (TextView) view.findViewById(com.obvoto.careasy.R.id.userpersondown);
		TextView userPersonReason = (TextView) view.findViewById(com.obvoto.careasy.R.id.userpersonreason);
		TextView userPersonCar = (TextView) view.findViewById(com.obvoto.careasy.R.id.userpersoncar);
		TextView userPersonDrive = (TextView) view.findViewById(com.obvoto.careasy.R.id.userpersondriiver);
		TextView usedDaysNum = (TextView) view.findViewById(com.obvoto.careasy.R.id.usedays);
		TextView userPersonName = (TextView) view.findViewById(com.obvoto.careasy.R.id.userperson);
		TextView taskLeibie = (TextView) view.findViewById(com.obvoto.careasy.R.id.taskleibie);
		TextView scorpe = (TextView) view.findViewById(com.obvoto.careasy.R.id.scorpe);
		TextView applycarType = (TextView) view.findViewById(com.obvoto.careasy.R.id.applycartype);
		TextView carPool = (TextView) view.findViewById(com.obvoto.careasy.R.id.pinchedialog);
		TextView beizu = (TextView) view.findViewById(com.obvoto.careasy.R.id.dialog_beizu);
		LinearLayout carTypeLayout = (LinearLayout) view.findViewById(com.obvoto.careasy.R.id.dialogcartypelayout);
		LinearLayout sixsLayout = (LinearLayout) view.findViewById(com.obvoto.careasy.R.id.sixs);
		LinearLayout showDirverLayout = (LinearLayout) view.findViewById(com.obvoto.careasy.R.id.showdirver);
		Button dialogCancel = (Button) view.findViewById(com.obvoto.careasy.R.id.dialogCancel);
		Button dialogSubmit = (Button) view.findViewById(com.obvoto.careasy.R.id.dialogSubmit);


		// Two sections are always hidden. The driver section depends on hasZhuanChe.
		sixsLayout.setVisibility(View.GONE);
		// Only the exact value "success" shows drivers. Null or any other value hides them.
		if("success".equals(hasZhuanChe)){
			showDirverLayout.setVisibility(View.VISIBLE);
		}else {
			showDirverLayout.setVisibility(View.GONE);
		}
		startDateText.setText(startTime);
		userPersonCarNum.setText(peopleCount);
		// Shows the phone text stored in the field, not the rider name parameter.
		userPersonPhone.setText(this.userName);
		userPersonUp.setText(upLocation);
		userPersonDown.setText(downLocation);
		userPersonReason.setText(reason);
		usedDaysNum.setText(days);
		userPersonName.setText(userName);
		taskLeibie.setText(taskType);
		beizu.setText(remark);
		scorpe.setText(useRangeName);
		applycarType.setText(applyCarTypeName);
		carPool.setText(carpoolName);
		carTypeLayout.setVisibility(View.GONE);
		// The car summary shown depends on the serviceFlag parameter: "1" lists name:count pairs
		// such as "a:2,b:1", and other values list display names.
		String type = "";
		if("1".equals(serviceFlag)){
			if(selectedCarModels != null){
				for(int i=0;i<selectedCarModels.size();i++){
					if(i == selectedCarModels.size() -1){
						type += ((CarTypeModel)selectedCarModels.get(i)).getName()+":"+((CarTypeModel)selectedCarModels.get(i)).getCount();
					}else{
						type += ((CarTypeModel)selectedCarModels.get(i)).getName()+":"+((CarTypeModel)selectedCarModels.get(i)).getCount()+",";
					}
				}
			}
			
			
		}else{
			// A null list leaves the summary empty. An empty list also gives "".
			if(selectedCarModels != null){
				for(int i=0;i<selectedCarModels.size();i++){
				if(i == selectedCarModels.size() -1){
					type += ((CarTypeModel)selectedCarModels.get(i)).getDisplayName();
				}else{
					type += ((CarTypeModel)selectedCarModels.get(i)).getDisplayName()+",";
					}
				}
			}
		}
		userPersonCar.setText(type);
		String driveType = "";
		
		// Driver names are comma-joined in list order, for example "a,b". Null drivers leave the
		// row empty.
		if(drivers != null){
		for(int i=0;i<drivers.size();i++){
			if(i == drivers.size()-1){
				driveType += ((DriverModel)drivers.get(i)).getName();
			}else{
				driveType += ((DriverModel)drivers.get(i)).getName()+",";
			}
			
		}	
		}
		userPersonDrive.setText(driveType);
		// Cancel receives the dialog so it can act on it. Submit receives every collected value
		// plus the token.
		dialogCancel.setOnClickListener(new DialogCancelClickListener(this, customDialog));
		// The userName parameter shadows the field. Inside this method, userName is the rider name
		// (validateAndSubmit passes the typed name, or realName when it is blank), while this.userName is the phone text read in
		// validateAndSubmit. Likewise, serviceFlag here is the parameter, not the field.
		dialogSubmit.setOnClickListener(new DialogSubmitClickListener(this, startTime, customDialog, days, peopleCount, upLocation, downLocation, reason, phone, userName, serviceFlag, remark, token));
	}




	/**
	 * Reads every field, then checks them in a fixed order: start time, duration, pickup location,
	 * reason, task type, then car types. Only the first failing check shows its toast. The
	 * drop-off, people count and remark fields are not required.
	 */
	private void validateAndSubmit() {
		phoneEdit.getText().toString();
		// Trimmed rider name. If blank, realName from the saved login is used when the dialog
		// opens.
		String riderName = userNameEdit.getText().toString().trim();
		//用车人数
		peopleCount = peopleCountEdit.getText().toString().trim();
		//开始时间
		startTime = dateView.getText().toString().trim();
		//上车位置
		upLocation = upLocationEdit.getText().toString().trim();
		//下车位置
		downLocation = downLocationEdit.getText().toString().trim();
		//申请事由
		reason = reasonEdit.getText().toString().trim();
		//备注
		remark = remarkEdit.getText().toString().trim();
		//时间单位
		timeUnit = timeUnitView.getText().toString().trim();
		//使用时长
		String days = dayEdit.getText().toString().trim();

		// The raw duration is validated below, while the combined text is what gets submitted.
		useDays = days + timeUnit;
		//电话号码
		userName = phoneEdit.getText().toString().trim();

		// Built from the current driver list. For a special-car request this must be non-empty.
		driverSummary = joinDriverIds(drivers);

		// An empty result means no car type is chosen, which stops submission with the
		// pleaseselectcartype toast.
		carTypeSummary = joinCarModelIds(selectedCarModels);

		// Each else-if runs only when every earlier check has passed.
		if(TextUtils.isEmpty(startTime)){
			Toast.makeText(this, com.obvoto.careasy.R.string.starttimenotnull,
					Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(days)){
			Toast.makeText(this, com.obvoto.careasy.R.string.inputusedays,
					Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(upLocation)){
			Toast.makeText(this, com.obvoto.careasy.R.string.inputshanglocation,
					Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(reason)){
			Toast.makeText(this, com.obvoto.careasy.R.string.beizhustr,
					Toast.LENGTH_SHORT).show();
		}else if(getResources().getString(com.obvoto.careasy.R.string.selectusertasklevel).equals(taskType)){
			// The task type still equals the prompt string, so submission stops here.
			Toast.makeText(this, com.obvoto.careasy.R.string.selectusertasklevel,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeSummary)) {
			Toast.makeText(this, com.obvoto.careasy.R.string.pleaseselectcartype,
					Toast.LENGTH_SHORT).show();
		} else {
			// Checks the network again here rather than trusting the value cached at creation.
			if(NetworkUtils.isNetworkAvailable(ApplyCarToCityWuhuCompanyActivity.this)){
				boolean hasZCar = false;
				//判断是否选择了专车		
				hasZCar = hasZhuanCheCar(selectedCarModels);
				// zhuanCheFlag is set from the current selection on every submit attempt, so a
				// later saveDraft stores the latest state.
				if(hasZCar ){
					zhuanCheFlag = "1";
				}else {
					zhuanCheFlag = "0";
				}
				// A special-car request also needs at least one driver.
				if (hasZCar && TextUtils.isEmpty(driverSummary)) {
					Toast.makeText(this, com.obvoto.careasy.R.string.selectzhuanchedriver,
							Toast.LENGTH_SHORT).show();
				} else{
					// The phone text is passed as the phone and the rider name as userName.
					// serviceFlag is passed as a parameter, so the dialog uses the value as of
					// this call.
					showSubmitDialog(useDays, userName, peopleCount, startTime, upLocation, downLocation, reason, TextUtils.isEmpty(riderName) ? realName : riderName, serviceFlag, remark);
				}

			}else {
				Toast.makeText(this, com.obvoto.careasy.R.string.netexception,
						Toast.LENGTH_SHORT).show();
			}
		}
	}	
	
	/**
	 * Returns true as soon as any model's special-car flag equals "1". A null or empty list
	 * returns false.
	 */
	private boolean hasZhuanCheCar(List models){
		boolean flag = false;
		if(models != null && models.size() != 0){
			for(int i=0;i<models.size();i++){
				// Compared with "1".equals, so a model with a null flag counts as not special.
				if("1".equals(((CarTypeModel)models.get(i)).getZhuanCheFlag())){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}


	
	//加载常用上下车点
	private void toggleCommonLocationPopup() {
		// The button toggles the popup: a tap while it shows only dismisses it.
		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			// The popup is shown before the network check, so it stays open even when the offline
			// toast appears.
			locationPopup.showAtLocation(findViewById(com.obvoto.careasy.R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(ApplyCarToCityWuhuCompanyActivity.this)) {
				// Requests the list only while the cache is empty. Once commonLocations has
				// entries, it is shown again without a request.
				if (commonLocations == null || commonLocations.size() == 0) {
					new CommonLocationTask(this).execute(new String[]{AppConstants.URL_COMMON_LOCATIONS});
				}else {
					// A new adapter is built over the cached list on each opening.
					LocationListAdapter adapter = new LocationListAdapter(this, commonLocations);
					locationList.setAdapter(adapter);
				}
			}else {
				Toast.makeText(this, com.obvoto.careasy.R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 
	 * @function 生成申请事由的快捷按钮
	 */
	private void buildReasonButtons() {
		// One inflated button per reason string, added to the container in array order.
		for (int i = 0; i < reasonNames.length; i++) {
			View reasonView = View.inflate(this, com.obvoto.careasy.R.layout.car_easy_applycar_reason_button, null);
			TextView textView = (TextView) reasonView.findViewById(com.obvoto.careasy.R.id.tv);
			textView.setText(reasonNames[i]);
			// The tag holds the index as a string, for example "0" for the first reason, which
			// lets the shared listener tell the buttons apart.
			textView.setTag(i + "");
			textView.setOnClickListener(new ReasonButtonClickListener(this));
			reasonContainer.addView(reasonView);
		}
		
	}
	/**
	 * 
	 * @function 更新悬浮控件
	 */
	@SuppressLint("InflateParams")
	private void showFloatingWindow() {
		// Runs on every onResume. It needs the matching removal in onPause, or windows would pile
		// up across resumes.
		floatParams = new WindowManager.LayoutParams();
        // Uses the application's WindowManager, so the view is not tied to this activity's window.
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);  
        // TYPE_SYSTEM_ALERT windows need the SYSTEM_ALERT_WINDOW permission.
        floatParams.type = LayoutParams.TYPE_SYSTEM_ALERT;  
        floatParams.format = PixelFormat.RGBA_8888;  
        // Not focusable, so the floating window does not take key input from the activity
        // underneath.
        floatParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;  
        // Pins the window to the top-right corner and sizes it to its content.
        floatParams.gravity = Gravity.RIGHT | Gravity.TOP;
        floatParams.width = LayoutParams.WRAP_CONTENT;  
        floatParams.height = LayoutParams.WRAP_CONTENT;  
        alertWindowLayout = (LinearLayout) LayoutInflater.from(this).inflate(com.obvoto.careasy.R.layout.alert_window_menu, null);  
        // After this call alertWindowLayout is non-null, which is the state onPause and onDestroy
        // check before removing it.
        windowManager.addView(alertWindowLayout, floatParams);  
        alertWindowButton = (ImageButton)alertWindowLayout.findViewById(com.obvoto.careasy.R.id.alert_window_imagebtn); 
        
        // Measures the layout with unspecified specs so its measured size is known right away.
        alertWindowLayout.measure(View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec  
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
		
       // Both the button and the layout behind it get their own click listener.
       alertWindowButton.setOnClickListener(new FloatButtonClickListener(this));
       alertWindowLayout.setOnClickListener(new FloatLayoutClickListener(this));

   }
    
	/**
	 * Releases location updates and removes the floating window if onPause has not already done
	 * so.
	 */
	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Stops the location client and unregisters the listener so no further updates reach this
        // activity.
        stopLocation();
        // Checked against null because onPause normally removes and clears the window first.
        if (alertWindowLayout != null) {
			windowManager.removeView(alertWindowLayout);
			alertWindowLayout = null;
		}

	}


}
