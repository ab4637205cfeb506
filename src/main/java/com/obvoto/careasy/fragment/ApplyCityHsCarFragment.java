/*
 * Builds a car-request form in a Fragment and submits it to a server. The user picks a start time
 * in a dialog and sets the pickup place by typing, from the device location via reverse geocoding,
 * or from a popup of common places. The destination autocompletes from saved history, and car
 * types and drivers come back from other activities through onActivityResult. onCreateView wires
 * the views, reads the login preferences and argument bundle, starts location updates, and runs
 * several FormTask subclasses whose done() methods fill spinners and shared fields on the
 * fragment. Submitting validates the fields, shows a confirmation dialog, then posts the form; on
 * success it saves a draft and the destination, then finishes the activity. A floating window
 * button, added on each resume and removed on pause or destroy, restores that draft.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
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
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.activity.MySelectDriverCompanyActivity;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.DeptListAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DeptModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.model.OptionModel;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.NoScrollGridView;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.AdapterView;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import java.util.HashMap;
import java.util.Map;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 用车申请
 * 
 */
public class ApplyCityHsCarFragment extends Fragment implements
		View.OnClickListener {

	// 时间选择
	private LinearLayout dateLayout;
	// 调用系统定位
	LinearLayout locationIconLayout;
	// 单位
	private LinearLayout unitLayout;
	/**
	 * Rows of the unit popup; initUnitPopup binds them to listeners that write unit indexes 0, 1
	 * and 2 into unitText.
	 */
	private LinearLayout hourUnitLayout;
	private LinearLayout dayUnitLayout;
	private LinearLayout halfDayUnitLayout;

	/**
	 * Holds the chosen start time as "yyyy-MM-dd HH:mm"; submitApply reads it back, and
	 * restoreDraft resets it to the current date.
	 */
	TextView dateShowText;// 时间框架
	TextView unitText;// 单位
	ProgressBar locationProgress; // 定位进度条
	EditText upLocationEdit; // 上车地点
	AutoCompleteTextView downLocationEdit; // 目的地
	EditText reasonEdit;
	/**
	 * Dropdown source for the destination field, built by loadHistory from at most the ten newest
	 * history entries.
	 */
	private ArrayAdapter searchHistoryAdapter;
	/**
	 * Opened on "search_history.xml"; its "history" key holds comma-terminated destination
	 * entries.
	 */
	private SharedPreferences searchHistoryPrefs;
	// 选择车辆型号
	private RelativeLayout carTypeLayout;
	// 选择司机
	private RelativeLayout driverLayout;
	// 选择车型网格view
	NoScrollGridView carTypeGrid;
	// 司机网格view
	NoScrollGridView driverGrid;

	/**
	 * Inflated once in initUnitPopup and reused; clicking the unit row toggles unitPopup between
	 * shown and dismissed.
	 */
	private View unitPopupView;
	PopupWindow unitPopup;

	// 常见地点
	private Button commonButton;
	/**
	 * Lists common pickup places; showLocationPopup toggles it and LocationItemClickListener
	 * closes it after a pick.
	 */
	PopupWindow locationPopup;
	private View locationPopupView;
	/**
	 * Loading view handed to ApplyInfoTask while a previous request is fetched.
	 */
	ProgressBar refreshProgress;

	// 审核人
	Spinner approvalSpinner;
	// 签批人
	Spinner signSpinner;
	// 审核人进度条
	ProgressBar approvalProgress;
	// 签批人进度条
	ProgressBar signProgress;
	// 签批layout
	LinearLayout signLayout;
	/**
	 * Its hint shows the login phone; if left empty at submit, the phone argument is sent instead
	 * of its text.
	 */
	EditText phoneEdit;
	/**
	 * Starts at "1" and is required by submitApply; its text becomes the "renshu" value.
	 */
	EditText personNumEdit;
	// 审核人姓名数组
	String[] checkUserNames;
	// 签批人姓名数组
	String[] signUserNames;
	/**
	 * Filled by DeptUserTask; deptIds has one more element than deptNames, because its first slot
	 * is an empty id.
	 */
	String[] deptNames;
	String[] deptIds;
	ArrayAdapter carTypeSpinAdapter = null;
	ArrayAdapter driverSpinAdapter = null;
	// 提交申请
	private Button submitButton;
	/**
	 * Starts as the login phone, then NameSelectListener replaces it with the phone of the person
	 * picked in nameSpinner.
	 */
	String userPhone;

	// 服务模式
	private String serverModel;
	/**
	 * Replaced, not merged, by the driver activity result or by a parsed draft; submitApply turns
	 * it into pipe-joined ids.
	 */
	List selectedDrivers = new ArrayList();
	// 已选中的司机
	List selectedDriverIds;
	// 已选择的车型
	List selectedCarTypes;

	// 车型网格适配器
	private CarTypeAdapter carTypeGridAdapter;

	// 开始日期
	private Calendar calendar;
	/**
	 * Used both for display and, in isNotPast, to cut the current time down to whole minutes.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Opened on "rempsw.xml"; initUserInfo reads phone, name, organ fields and fallback service
	 * values from it.
	 */
	SharedPreferences loginPrefs;
	/**
	 * Stay 0 until LocationResultListener receives a fix; latitude and longitude hold the same
	 * values as text.
	 */
	double myLatitude = 0;
	double myLongitude = 0;
	// 定位客户对象
	LocationClient locationClient = null;
	/**
	 * Registered in initLocationClient and unregistered and nulled by stopLocation.
	 */
	private BDLocationListener locationListener = new LocationResultListener(ApplyCityHsCarFragment.this);
	// 选择日期时的默认分钟数
	int defaultMinute = AppConstants.MINUTE_OPTIONS.length / 2;
	/**
	 * Passed unchanged as the "haszhuanche" extra when the car-type pager is opened.
	 */
	String hasZhuanche;

	// 车型集合
	private List carTypeModels;

	/**
	 * Non-null only while the floating window is attached; onPause and onDestroy check it before
	 * removeView.
	 */
	private LinearLayout floatingMenuView;
	// 悬浮窗体对象
	private WindowManager windowManager;
	// 悬浮按钮
	private ImageButton floatingButton;
	/**
	 * Rebuilt on every showFloatingMenu call.
	 */
	private WindowManager.LayoutParams floatingParams = null;

	// 单位隶属的组织id
	String ownerOrgId;

	/**
	 * The bundle read in initUserInfo; when null, snNumber, userId and the other argument fields
	 * stay unset.
	 */
	private Bundle arguments;
	// 重新申请车时 需要传入的参数
	String snNumber;

	/**
	 * deptSpinner lists departments from DeptListTask; nameSpinner lists people of the selected
	 * department from UsersByDeptTask.
	 */
	Spinner deptSpinner;
	Spinner nameSpinner;

	/**
	 * Loading views passed to DeptListTask and UsersByDeptTask.
	 */
	ProgressBar deptProgress;
	ProgressBar nameProgress;

	/**
	 * Recreated on each load; spinner positions map directly to their DeptModel items, without a
	 * prompt entry.
	 */
	DeptListAdapter deptAdapter;
	DeptListAdapter nameAdapter;

	/**
	 * Set from the selected department and sent as "deptid" on submit, or as an empty string when
	 * unset.
	 */
	String deptId;

	/**
	 * Defaults to "1" and is overwritten by the car-type activity result; it picks the car text
	 * format in showSubmitDialog and is sent as "flag".
	 */
	String flag = "1";

	// 申请草稿
	private SharedPreferences applyCarPrefs;
	/**
	 * Parent into which initReasonButtons adds one inflated button per reason string.
	 */
	private LinearLayout reasonContainer;
	private String[] reasonArray;

	/**
	 * approvalList holds signers from SignUserTask, checkList holds reviewers from CheckUserTask,
	 * and pendingList holds organ users from DeptUserTask; each spinner offsets positions by one
	 * for its prompt item.
	 */
	List approvalList = new ArrayList();
	List checkList = new ArrayList();
	List pendingList = new ArrayList();

	/**
	 * Set to "1" or "0" in submitApply according to hasZhuanche, then stored in the draft as
	 * "flag_zc".
	 */
	private String flagZc;

	// 常见地点
	LinearLayout locationLoadingLayout;
	/**
	 * Views inside locationPopupView: a loading layout for CommonLocationTask, the tappable root,
	 * and the list of places.
	 */
	RelativeLayout locationPopupLayout;
	ListView locationListView;
	/**
	 * Filled once by CommonLocationTask; later popup openings reuse it, and onDestroy clears it.
	 */
	List cachedLocations = new ArrayList();

	/**
	 * Department name of the current selection, set by DeptSelectListener.
	 */
	String unitName;
	/**
	 * Must be non-empty and differ from the "please select" text for submitApply to proceed; shown
	 * as the rider in the confirmation dialog.
	 */
	String userRealName;
	String organNo;
	String organId;
	DeptModel selectedDept;
	DeptModel selectedName;
	/**
	 * Starts as the userId argument and becomes the id of the selected person; sent as "user".
	 */
	String applyUserId;
	String orgName;

	TextView unitNameText;

	/**
	 * Empty when the prompt item is selected; sent as "shenheuser".
	 */
	String checkUserId;
	String checkOrganId;
	private String startTimeText;
	private String personNum;
	/**
	 * Encoded "id|name|info" and car-type strings kept for the draft, as opposed to driverStr and
	 * carTypeStr, which hold the submitted forms.
	 */
	String carTypeInfoStr;
	String driverInfoStr;
	private String downPlace;
	String userId;
	String checkUserName;
	String signerName;
	/**
	 * From the arguments or the login preferences; sent as the "organid" value of the submission.
	 */
	String centerOrganId;
	private String reasonText;
	String carTypeStr;
	String driverStr;
	private String upPlace;
	String signerId;
	/**
	 * Checked once in initViews; the startup loaders use this snapshot, while submitApply,
	 * loadUsersByDept and showLocationPopup check the network again.
	 */
	private boolean networkAvailable;
	/**
	 * Text coordinates from the latest fix; while either is empty, locateCurrent only shows the
	 * locating toast.
	 */
	String latitude;
	String longitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the host activity with AppManager's list.
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.car_easy_applycar_huangshan_dingxiang,
				container, false);

		// reasonArray has to be loaded before initViews, because initReasonButtons iterates it.
		carTypeModels = new ArrayList();
		selectedCarTypes = new ArrayList();
		reasonArray = getResources().getStringArray(
				R.array.user_car_reasons_bengbu);

		// Order matters: initViews sets loginPrefs, phoneEdit and the progress views used below,
		// and initUserInfo sets organId before loadDeptUsers reads it.
		initViews(view);
		initUserInfo();
		// Starts location updates so that latitude and longitude are ready when the locate icon is
		// tapped.
		initLocationClient();
		// 查询审核人
		loadApprovalUsers();
		initUnitPopup();
		// Returns at once when initUserInfo found no organ id.
		loadDeptUsers();

		loadDepts();
		loadNames();

		return view;
	}

	/**
	 * 初始化view
	 */
	private void initViews(View view) {
		// Reused by showDatePicker, which resets it to the current time on each call.
		calendar = Calendar.getInstance();

		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		dateLayout = (LinearLayout) view.findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) view
				.findViewById(R.id.dingweilocationicon);
		unitLayout = (LinearLayout) view.findViewById(R.id.usetimedanwei);

		dateShowText = (TextView) view.findViewById(R.id.dateshow);
		unitText = (TextView) view.findViewById(R.id.danwei);

		locationProgress = (ProgressBar) view.findViewById(R.id.progreeelocation);
		upLocationEdit = (EditText) view.findViewById(R.id.up_location);
		carTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
		driverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);

		downLocationEdit = (AutoCompleteTextView) view
				.findViewById(R.id.down_location);
		reasonEdit = (EditText) view.findViewById(R.id.ed_reason);
		carTypeGrid = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) view.findViewById(R.id.drivergridView);

		submitButton = (Button) view.findViewById(R.id.submit);
		personNumEdit = (EditText) view.findViewById(R.id.et_uusercarnum);
		// Pre-fills one passenger so the required count is not empty by default.
		personNumEdit.setText("1");
		phoneEdit = (EditText) view.findViewById(R.id.txt_phone);
		commonButton = (Button) view.findViewById(R.id.btn_common);

		approvalSpinner = (Spinner) view.findViewById(R.id.spin_shenhe);
		signSpinner = (Spinner) view.findViewById(R.id.spin_qianpi);
		approvalProgress = (ProgressBar) view.findViewById(R.id.progressshenhe);
		signProgress = (ProgressBar) view.findViewById(R.id.progressqianpi);
		signLayout = (LinearLayout) view.findViewById(R.id.showqianpi);
		// 部门信息
		deptSpinner = (Spinner) view.findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) view.findViewById(R.id.spin_name);
		deptProgress = (ProgressBar) view.findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) view.findViewById(R.id.progressname);
		// Opened here because initUserInfo, called next in onCreateView, reads it.
		loginPrefs = getActivity().getSharedPreferences("rempsw.xml",
				getActivity().MODE_PRIVATE);
		searchHistoryPrefs = getActivity().getSharedPreferences(
				"search_history.xml", getActivity().MODE_PRIVATE);
		applyCarPrefs = getActivity().getSharedPreferences(
				"applycar_infor.xml", getActivity().MODE_PRIVATE);

		dateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);
		unitLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		commonButton.setOnClickListener(this);
		// 出车事由容器
		reasonContainer = (LinearLayout) view
				.findViewById(R.id.ll_user_car_reason);
		refreshProgress = (ProgressBar) view.findViewById(R.id.viewrefresh);
		initReasonButtons();
		// Passes the stored history string, or "" when none has been saved.
		loadHistory(searchHistoryPrefs.getString("history", ""));

		// 位置popup
		initLocationPopup();

	}

	/**
	 * 初始化原由按钮
	 */
	private void initReasonButtons() {
		// Each button's tag is its index as text, so the third reason gets "2", which
		// ReasonClickListener parses back.
		for (int i = 0; i < reasonArray.length; i++) {
			View buttonView = View.inflate(getActivity(),
					R.layout.car_easy_applycar_reason_button, null);
			TextView reasonTv = (TextView) buttonView.findViewById(R.id.tv);
			reasonTv.setText(reasonArray[i]);
			reasonTv.setTag(i + "");
			reasonTv.setOnClickListener(new ReasonClickListener(this));
			reasonContainer.addView(buttonView);
		}
	}

	/**
	 * 加载历史记录
	 *
	 * @param str
	 */
	private void loadHistory(String str) {
		// Stored entries end in commas, and split drops trailing empty strings, so "A,B," gives
		// the two entries A and B.
		String[] strArr = str.split(",");
		searchHistoryAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line, strArr);
		// 最多显示10条
		if (strArr != null && strArr.length > 10) {
			String[] newStr = new String[10];
			System.arraycopy(strArr, strArr.length - newStr.length, newStr, 0, newStr.length);
			searchHistoryAdapter = new ArrayAdapter(getActivity(),
					android.R.layout.simple_dropdown_item_1line, newStr);
		}
		downLocationEdit.setAdapter(searchHistoryAdapter);
	}

	/**
	 * 加载数据部门列表
	 * 
	 */
	private void loadDeptUsers() {
		// Users of the organ are only fetched when the login preferences carry an organ id.
		if (TextUtils.isEmpty(organId)) {
			return;
		}
		if (networkAvailable) {
			// FormTask treats the last argument as the URL; the organ id before it goes to
			// DeptUserTask.fill as "organid".
			new DeptUserTask(ApplyCityHsCarFragment.this).execute(organId,
					AppConstants.DEPT_USER_URL);
		} else {
			Toast.makeText(getActivity(), R.string.netexception,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询审核人
	 */
	private void loadApprovalUsers() {
		if (networkAvailable) {
			new CheckUserTask(ApplyCityHsCarFragment.this).execute(AppConstants.CHECK_USER_URL);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询用户
	 * 
	 * @param str
	 */
	private void loadUsersByDept(String str) {
		// Checks the network afresh because it runs on every department selection, not only at
		// startup.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new UsersByDeptTask(ApplyCityHsCarFragment.this).execute(str,
					AppConstants.USERS_BY_DEPT_URL);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存搜索记录
	 */
	final void saveSearchHistory() {
		// Called after a successful submit, while the destination field still holds the submitted
		// text.
		String keyword = downLocationEdit.getText().toString().trim();
		// 读取已保存的搜索记录数据
		SharedPreferences perferences = getActivity().getSharedPreferences(
				"search_history.xml", getActivity().MODE_PRIVATE);

		String history = perferences.getString("history", "");
		StringBuilder keywordStr = new StringBuilder(history);
		// Entries are stored each followed by a comma, and a keyword is added only if it is not
		// already a whole entry. Saving "C" into "A,B," gives "A,B,C,".
		if (!TextUtils.isEmpty(keyword)
				&& !("," + history).contains("," + keyword + ",")) {
			keywordStr.append(keyword + ",");
			SharedPreferences.Editor editor = perferences.edit();
			editor.putString("history", keywordStr.toString());
			// commit writes synchronously, so the history is stored before the activity is
			// finished.
			editor.commit();
		}

	}

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo() {
		userPhone = loginPrefs.getString("phone", "");
		// 接收用户信息
		userRealName = loginPrefs.getString("realname", "");
		organNo = loginPrefs.getString("dxorganno", "");
		organId = loginPrefs.getString("dxorganid", "");
		// The hint shows the login phone, which DialogSubmitClickListener sends when the field is
		// left empty.
		phoneEdit
				.setHint(getResources().getString(R.string.chengcherenphone)
						+ "(" + userPhone + ")");

		arguments = this.getArguments();
		if (arguments != null) {
			snNumber = arguments.getString("sn");
			// 当前单位id
			ownerOrgId = arguments.getString("organid");
			userId = arguments.getString("userid");
			// The applying user defaults to the user passed in, until a person is picked in
			// nameSpinner.
			applyUserId = userId;
			System.out.println("userid: " + userId);
			// 服务模式
			serverModel = arguments.getString("servermodel");
			centerOrganId = arguments.getString("centerOrganid");
			System.out.println("servermodel: " + serverModel);
			Log.v("---ly---", snNumber + "");

			// A non-empty "sn" means a re-application, so the earlier request is fetched to
			// pre-fill the form.
			if (!TextUtils.isEmpty(snNumber)) {
				loadApplyInfo(snNumber);
			}
			// 当前登录用户服务模式
			if (TextUtils.isEmpty(serverModel)) {
				serverModel = loginPrefs.getString("servermodel", "");
			}

			if (TextUtils.isEmpty(centerOrganId)) {
				centerOrganId = loginPrefs.getString("centerOrganid", "");
			}
		}
	}

	/**
	 * 用车时间单位选择弹窗
	 */
	@SuppressLint("InflateParams")
    private void initUnitPopup() {
		unitPopupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_usetime_danwei, null);
		// Not focusable at construction; setFocusable below changes that, so the popup takes
		// touches while it is shown.
		unitPopup = new PopupWindow(unitPopupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set together with outside-touchable, so a touch outside the
		// popup dismisses it.
		unitPopup.setBackgroundDrawable(new BitmapDrawable());
		unitPopup.setOutsideTouchable(true);
		unitPopup.setFocusable(true);

		hourUnitLayout = (LinearLayout) unitPopupView.findViewById(R.id.xiaoshi);
		dayUnitLayout = (LinearLayout) unitPopupView.findViewById(R.id.day);
		halfDayUnitLayout = (LinearLayout) unitPopupView.findViewById(R.id.banday);
		// Indexes 0, 1 and 2 select entries of R.array.datedanwei for the hour, day and half-day
		// rows.
		hourUnitLayout.setOnClickListener(new UnitHourClickListener(ApplyCityHsCarFragment.this));
		dayUnitLayout.setOnClickListener(new UnitDayClickListener(ApplyCityHsCarFragment.this));
		halfDayUnitLayout.setOnClickListener(new UnitHalfDayClickListener(ApplyCityHsCarFragment.this));
	}

	@SuppressLint("InflateParams")
    private void initLocationPopup() {
		locationPopupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_commonlocation, null);
		// Full width and anchored at the bottom by showLocationPopup, with the AnimBottom
		// animation style.
		locationPopup = new PopupWindow(locationPopupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		// A color background lets outside touches dismiss the popup, as with the unit popup.
		final ColorDrawable cd = new ColorDrawable(0x7f000000);
		locationPopup.setBackgroundDrawable(cd);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);

		locationPopup.setAnimationStyle(R.style.AnimBottom);
		locationPopupLayout = (RelativeLayout) locationPopupView
				.findViewById(R.id.pop_layout);
		locationLoadingLayout = (LinearLayout) locationPopupView
				.findViewById(R.id.loadingpar);
		locationListView = (ListView) locationPopupView
				.findViewById(R.id.uplocationlistView);

		/** 设置popup的监听器，供外面的view做popup的交互处理 **/
		locationPopupLayout.setOnClickListener(this);
		// Tapping the popup's root layout dismisses it.
		locationPopupLayout
				.setOnClickListener(new LocationPopupClickListener(ApplyCityHsCarFragment.this));
		// Item positions index cachedLocations, the same list the adapter displays.
		locationListView.setOnItemClickListener(new LocationItemClickListener(ApplyCityHsCarFragment.this));
	}

	/**
	 * 获取重新申请车数据
	 * 
	 * @param sn
	 *            重新申请车时传入的参数
	 */
	private void loadApplyInfo(String sn) {
		// The sn goes to ApplyInfoTask.fill, and the URL is the last argument.
		if (networkAvailable) {
			new ApplyInfoTask(ApplyCityHsCarFragment.this).execute(sn,
					AppConstants.APPLY_INFO_URL);
		} else {
			Toast.makeText(getActivity(), R.string.netexception,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initLocationClient() {
		// Releases any earlier client, so repeated calls do not leave two clients sending fixes.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Baidu's bd09ll coordinates are requested, the form the reverse geocoder in LocateTask
		// receives.
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		// Requests repeated fixes every 5000 ms, so latitude and longitude keep following the
		// device.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);

		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		// Asks for a fix right away, rather than waiting for the first scheduled one.
		locationClient.requestLocation();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Only a started client is torn down; the listener is unregistered before the client
		// stops.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	public void onDestroy() {
		// Location stops before the fragment is destroyed, so no fix reaches a dead fragment.
		stopLocation();
		super.onDestroy();
		cachedLocations.clear();

		// The floating window is a system window, so it has to be removed explicitly or it
		// outlives the screen.
		if (floatingMenuView != null) {
			windowManager.removeView(floatingMenuView);
			floatingMenuView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume adds a new floating view each time, so removing it on every pause keeps one
		// view at most attached.
		if (floatingMenuView != null) {
			windowManager.removeView(floatingMenuView);
			floatingMenuView = null;
		}

		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		showFloatingMenu();
		StatService.onResume(this);
	}

	/**
	 * 解析车型
	 * 
	 * @param result
	 * @return
	 */
	private List parseCarTypeList(String result) {
		// Parses comma-separated "id|typeName|carName|category|capacity" entries, the format
		// encodeCarTypes writes; "a|b|c|d|4" gives one model with capacity 4.
		List list = new ArrayList();
		if (!TextUtils.isEmpty(result)) {
			String[] strs = result.split(",");
			for (int i = 0; i < strs.length; i++) {
				String[] str = strs[i].split("\\|");
				// Entries that do not have exactly five fields are skipped; a non-numeric capacity
				// throws NumberFormatException.
				if (str != null && str.length == 5) {
					CarTypeModel carModel = new CarTypeModel();
					carModel.setCarTypeId(str[0]);
					carModel.setTypeName(str[1]);
					carModel.setCarName(str[2]);
					carModel.setCategory(str[3]);
					carModel.setCapacity(Integer.valueOf(str[4]));
					// Each restored type counts one vehicle and is marked selected, because counts
					// are not stored in the draft.
					carModel.setSelectedCount(1);
					carModel.setSelected(true);
					list.add(carModel);
				}

			}
		}
		return list;
	}

	/**
	 * 解析司机
	 * 
	 * @param result
	 * @return
	 */
	private List parseDriverList(String result) {
		// Parses "id|name|info" entries as written by encodeDrivers; entries without exactly three
		// fields are skipped.
		List list = new ArrayList();
		if (!TextUtils.isEmpty(result)) {
			String[] strs = result.split(",");
			for (int i = 0; i < strs.length; i++) {
				String[] str = strs[i].split("\\|");
				if (str != null && str.length == 3) {
					DriverModel driverModel = new DriverModel();
					driverModel.setDriverId(str[0]);
					driverModel.setDriverName(str[1]);
					driverModel.setDriverInfo(str[2]);
					list.add(driverModel);
				}

			}

		}
		return list;
	}

	/**
	 * 司机信息编码
	 */
	private String encodeDrivers(List list) {
		// Inverse of parseDriverList: two drivers give "1|A|x,2|B|y", and an empty or null list
		// gives "".
		String temp = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					temp += ((DriverModel) list.get(i)).getDriverId() + "|"
                            + ((DriverModel) list.get(i)).getDriverName() + "|"
                            + ((DriverModel) list.get(i)).getDriverInfo();
				} else {
					temp += ((DriverModel) list.get(i)).getDriverId() + "|"
                            + ((DriverModel) list.get(i)).getDriverName() + "|"
                            + ((DriverModel) list.get(i)).getDriverInfo() + ",";
				}
			}
		}
		return temp;
	}

	/**
	 * 解析已选司机id
	 * 
	 * @param result
	 * @return
	 */
	private List parseDriverNames(String result) {
		// Returns the first field of each comma-separated entry, the driver id in encodeDrivers'
		// format, used to pre-check drivers in the selection activity.
		List list = new ArrayList();
		if (!TextUtils.isEmpty(result)) {
			String[] driverStr = result.split(",");
			for (int i = 0; i < driverStr.length; i++) {
				String[] str = driverStr[i].split("\\|");
				if (str != null) {
					list.add(str[0]);
				}
			}
		}
		return list;
	}

	/**
	 * 车型信息编码，作为保存草稿时的信息
	 */
	private String encodeCarTypes(List list) {
		// Inverse of parseCarTypeList; the result is stored in the draft as "cartypestrsv".
		String temp = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					temp += ((CarTypeModel) list.get(i)).getCarTypeId() + "|";
					temp += ((CarTypeModel) list.get(i)).getTypeName() + "|";
					temp += ((CarTypeModel) list.get(i)).getCarName() + "|";
					temp += ((CarTypeModel) list.get(i)).getCategory() + "|";
					temp += ((CarTypeModel) list.get(i)).getCapacity();
				} else {
					temp += ((CarTypeModel) list.get(i)).getCarTypeId() + "|";
					temp += ((CarTypeModel) list.get(i)).getTypeName() + "|";
					temp += ((CarTypeModel) list.get(i)).getCarName() + "|";
					temp += ((CarTypeModel) list.get(i)).getCategory() + "|";
					temp += ((CarTypeModel) list.get(i)).getCapacity() + ",";
				}
			}
		}
		return temp;
	}

	/**
	 * 时间选择器对话框
	 */
	private void showDatePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 填充时间选择器view
		View dateView = View.inflate(getActivity(),
				R.layout.car_easy_date_time_picker, null);
		DatePicker datePicker = (DatePicker) dateView
				.findViewById(R.id.datePicker);
		TimePicker timePicker = (TimePicker) dateView
				.findViewById(R.id.timePicker);

		builder.setTitle(R.string.selectdata);
		builder.setView(dateView);
		// The pickers open on the current date and hour each time, not on the previous choice.
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 初始化日期选择控件
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);
		// 初始化时间选择控件
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// 默认分钟数
		timePicker.setCurrentMinute(this.defaultMinute);
		DateUtils.setupTimePicker(timePicker);

		// The positive listener receives the pickers, so it reads them when the dialog is
		// confirmed.
		builder.setPositiveButton(R.string.submit,
				new DatePositiveClickListener(ApplyCityHsCarFragment.this,datePicker,timePicker))
				.setNegativeButton(R.string.cancel,new DateNegativeClickListener(ApplyCityHsCarFragment.this))
				.create().show();
	}

	/**
	 * 判断日期是否不早于当前时间
	 *
	 * @param date
	 * @return
	 */
	private boolean isNotPast(Date date) {
		// Returns true when the date is at or after the current minute; otherwise it shows the
		// alert toast and returns false.
		boolean result = false;
		// 获取当前时间
		Date today = Calendar.getInstance().getTime();
		// Formatting and parsing back drops seconds: at 10:15:40 the reference becomes 10:15:00,
		// so choosing 10:15 is accepted.
		String nowtime = dateFormat.format(today);
		try {
			Date aftertoday = dateFormat.parse(nowtime);
			System.out.println("nowtime=" + nowtime);
			System.out.println("seltime=" + date);
			if (aftertoday.after(date)) {
				Toast.makeText(getActivity(), R.string.alertmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
			// A parse failure is treated as a valid time.
			result = true;
		}
		return result;
	}

	/**
	 * 定位当前位置
	 */
	private void locateCurrent() {
		// Until the first fix arrives, only the "locating" toast is shown.
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.locationnowing,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			System.out.println("myLatitude: " + latitude + " myLongitude: "
					+ longitude);			
			// The coordinates travel as text and are parsed back into a LatLng inside LocateTask.
			new LocateTask(
					ApplyCityHsCarFragment.this).execute(latitude, longitude);
		}
	}

	/**
	 * 打开选择车型对话框
	 */
	final void openCarTypeSelect() {
		// Without an organ id the personal car selector opens with carSelect 0; with one, the
		// pager opens with carSelect 1 and the organ ids; both use request code 0.
		if (TextUtils.isEmpty(organId)) {
			Intent intent = new Intent(getActivity(),
					MySelectCarSelfActivity.class);
			intent.putExtra("carSelect", 0);
			Bundle bundle = new Bundle();
			// Current selections and the loaded list are passed so the activity can show them and
			// hand them back.
			bundle.putSerializable("selectModels",
					(Serializable) selectedCarTypes);
			bundle.putSerializable("carTypeModels",
					(Serializable) carTypeModels);
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(getActivity(),
					MySelectCarTypePagerActivity.class);
			intent.putExtra("carSelect", 1);
			intent.putExtra("orgId", ownerOrgId);

			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels",
					(Serializable) selectedCarTypes);
			bundle.putSerializable("carTypeModels",
					(Serializable) carTypeModels);
			bundle.putString("userid", userId);
			bundle.putString("organid", organId);
			bundle.putString("haszhuanche", hasZhuanche);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 打开选择司机对话框
	 */
	final void openDriverSelect() {
		// 必须先选择车型
		carTypeStr = encodeCarTypeIds(selectedCarTypes);
		if (TextUtils.isEmpty(carTypeStr)) {
			Toast.makeText(getActivity(), R.string.cartypenotnull,
					Toast.LENGTH_SHORT).show();
		} else {
			// Like car types, the driver activity depends on whether an organ id is set; both use
			// request code 1, handled in onActivityResult.
			if (TextUtils.isEmpty(organId)) {
				Intent intent = new Intent(getActivity(),
						MySelectDriverActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectIds",
						(ArrayList<String>) selectedDriverIds);
				bundle.putString("userid", userId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(getActivity(),
						MySelectDriverCompanyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("organid", organId);
				bundle.putString("userid", userId);
				bundle.putStringArrayList("selectIds",
						(ArrayList<String>) selectedDriverIds);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * 选择司机活动、车型活动回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 returns drivers and code 0 returns car types; results without data are
		// ignored.
		if (requestCode == 1 && data != null) {
			selectedDrivers.clear();
			selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverShowAdapter driverGridAdapter = new DriverShowAdapter(getActivity(),
					selectedDrivers);
			// Keeps the full "id|name|info" form for saveDraft, apart from the ids sent on submit.
			driverInfoStr = encodeDrivers(selectedDrivers);
			System.out.println("driverstrsv=" + driverInfoStr);
			driverGrid.setAdapter(driverGridAdapter);
		} else if (requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The returned flag replaces the field and later picks the car text format in
				// showSubmitDialog.
				flag = bundle.getString("flag");
				selectedCarTypes = (List) bundle
						.getSerializable("selectModels");
				carTypeModels = (List) bundle
						.getSerializable("carTypeModels");
				if (!TextUtils.isEmpty(organId)) {
					// The third CarTypeAdapter argument is false only when an organ id is set and
					// flag is "1"; every branch re-encodes carTypeInfoStr for the draft.
					if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
						carTypeGridAdapter = new CarTypeAdapter(
								getActivity(), selectedCarTypes,
								false);
						carTypeInfoStr = encodeCarTypes(selectedCarTypes);
						carTypeGrid
								.setAdapter(carTypeGridAdapter);
					} else {
						carTypeGridAdapter = new CarTypeAdapter(
								getActivity(), selectedCarTypes,
								true);
						carTypeInfoStr = encodeCarTypes(selectedCarTypes);
						carTypeGrid
								.setAdapter(carTypeGridAdapter);
					}
				} else {
					carTypeGridAdapter = new CarTypeAdapter(getActivity(),
							selectedCarTypes, true);
					carTypeInfoStr = encodeCarTypes(selectedCarTypes);
					carTypeGrid.setAdapter(carTypeGridAdapter);
				}
			}
		}
	}

	/**
	 * 是否有专车选项
	 * 
	 * @param list
	 * @return
	 */
	private boolean hasZhuanche(List list) {
		// True as soon as any selected type has the special-car flag "1"; an empty or null list
		// gives false.
		boolean result = false;
		if (list != null && list.size() != 0) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				CarTypeModel model = (CarTypeModel) it.next();
				if ("1".equals((model).getZhuancheFlag())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 获取已选中的司机id
	 * 
	 * @param list
	 * @return
	 */
	private String encodeDriverIds(List list) {
		// Joins driver ids with "|", so ids 3 and 8 give "3|8"; an empty list gives "", which lets
		// submitApply detect that no driver is chosen.
		String ids = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1){
					ids += ((DriverModel) list.get(i)).getDriverId();
				}else{
					ids += ((DriverModel) list.get(i)).getDriverId() + "|";
				}
			}
		}
		return ids;
	}

	/**
	 * 获取已选车型编号
	 * 
	 * @param list
	 * @return
	 */
	private String encodeCarTypeIds(List list) {
		// Joins car-type ids with "|"; used for submissions without an organ id and as the
		// emptiness check in openDriverSelect.
		String ids = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1){
					ids += ((CarTypeModel) list.get(i)).getCarTypeId();
				}
				else{
					ids += ((CarTypeModel) list.get(i)).getCarTypeId() + "|";
				}
			}
		}
		return ids;
	}

	private String encodeCarTypeIdNames(List list) {
		// Encodes "id|count" pairs joined by commas, so two types with counts 2 and 1 give
		// "a|2,b|1"; used when an organ id is set.
		String ids = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1)
					ids += ((CarTypeModel) list.get(i)).getCarTypeId() + "|"
							+ ((CarTypeModel) list.get(i)).getSelectedCount();
				else
					ids += ((CarTypeModel) list.get(i)).getCarTypeId() + "|"
							+ ((CarTypeModel) list.get(i)).getSelectedCount() + ",";
			}
		}

		return ids;
	}

	/**
	 * 显示确认提交对话框
	 */
	private void showSubmitDialog(String phone, String startDate,
			String upLocation, String downLocation, String reason,
			String perNumber, String carNum, String checkUserName,
			String signerName) {
		View dialogView = View.inflate(getActivity(),
				R.layout.car_easy_submit_dialog_huangshan, null);
		Dialog dialog = DialogUtils.createDialog(getActivity(), dialogView,
				"确认提交用车申请");
		// 开始日期
		TextView startDateDialog = (TextView) dialogView
				.findViewById(R.id.startDatedialog);
		// 人数
		TextView userNumber = (TextView) dialogView
				.findViewById(R.id.usecarnum);
		// 行程信息
		TextView userPersonPhone = (TextView) dialogView
				.findViewById(R.id.userpersonphone);
		TextView userPersonUp = (TextView) dialogView
				.findViewById(R.id.userpersonup);
		TextView userPersonDown = (TextView) dialogView
				.findViewById(R.id.userpersondown);
		TextView userPersonReason = (TextView) dialogView
				.findViewById(R.id.userpersonreason);
		// 车辆信息
		TextView userPersonCarModel = (TextView) dialogView
				.findViewById(R.id.userpersoncar);
		TextView userPersonDriver = (TextView) dialogView
				.findViewById(R.id.userpersondriiver);
		TextView shenheText = (TextView) dialogView
				.findViewById(R.id.shenhedialog);
		TextView userPerson = (TextView) dialogView
				.findViewById(R.id.userperson);

		TextView qianpiPerson = (TextView) dialogView
				.findViewById(R.id.qianpidialog);
		LinearLayout qianPiLayout = (LinearLayout) dialogView
				.findViewById(R.id.showqianpidialog);

		Button cancelButton = (Button) dialogView
				.findViewById(R.id.dialogCancel);
		Button submitButton = (Button) dialogView
				.findViewById(R.id.dialogSubmit);

		startDateDialog.setText(startDate);
		// Shows the userPhone field, which is the same value submitApply passes as phone.
		userPersonPhone.setText(userPhone);
		userPersonUp.setText(upLocation);
		userPersonDown.setText(downLocation);
		userPersonReason.setText(reason);
		// submitApply passes userRealName as perNumber and the passenger count as carNum, so
		// userPerson shows the rider's name and usecarnum the count.
		userPerson.setText(perNumber);
		userNumber.setText(carNum);

		// The spinner prompt text counts as no choice and shows as blank, as does the signer
		// prompt below.
		if (!TextUtils.isEmpty(checkUserName)
				&& !getResources().getString(R.string.selectcheckuser).equals(
						checkUserName)) {
			shenheText.setText(checkUserName);
		} else {
			shenheText.setText("");
		}

		if (!TextUtils.isEmpty(signerName)
				&& !getResources().getString(R.string.selectqianpi).equals(
						signerName)) {
			qianpiPerson.setText(signerName);
		} else {
			qianpiPerson.setText("");
		}
		// The signer row is hidden when no signers were loaded, matching the form's signLayout.
		if (approvalList == null || approvalList.size() == 0) {
			qianPiLayout.setVisibility(View.GONE);
		} else {
			qianPiLayout.setVisibility(View.VISIBLE);
		}
		String carStr = "";
		// 如果有组织id，那么为单位车型，用另一套格式
		if (!TextUtils.isEmpty(organId)) {
			// With an organ id and flag "1", entries read "name:count", so two types give
			// "X:2,Y:1"; otherwise only car names are joined by commas.
			if ("1".equals(flag)) {
				if (selectedCarTypes != null) {
					for (int i = 0; i < selectedCarTypes.size(); i++) {
						if (i == selectedCarTypes.size() - 1) {
							carStr += ((CarTypeModel) selectedCarTypes.get(i))
									.getTypeName()
									+ ":"
									+ ((CarTypeModel) selectedCarTypes.get(i))
											.getSelectedCount();
						} else {
							carStr += ((CarTypeModel) selectedCarTypes.get(i))
									.getTypeName()
									+ ":"
									+ ((CarTypeModel) selectedCarTypes.get(i))
											.getSelectedCount() + ",";
						}
					}
				}
				userPersonCarModel.setText(carStr);
			}
			else {
				if (selectedCarTypes != null) {
					for (int i = 0; i < selectedCarTypes.size(); i++) {
						if (i == selectedCarTypes.size() - 1) {
							carStr += ((CarTypeModel) selectedCarTypes.get(i))
									.getCarName();
						} else {
							carStr += ((CarTypeModel) selectedCarTypes.get(i))
									.getCarName() + ",";
						}
					}
				}
				userPersonCarModel.setText(carStr);
			}
		} else {
			if (selectedCarTypes != null) {
				for (int i = 0; i < selectedCarTypes.size(); i++) {
					if (i == selectedCarTypes.size() - 1) {
						carStr += ((CarTypeModel) selectedCarTypes.get(i))
								.getCarName();
					} else {
						carStr += ((CarTypeModel) selectedCarTypes.get(i))
								.getCarName() + ",";
					}
				}
			}
			userPersonCarModel.setText(carStr);
		}
		// 处理司机信息展示
		String driverStr = "";
		if (selectedDrivers != null) {
			for (int i = 0; i < selectedDrivers.size(); i++) {
				if (i == selectedDrivers.size() - 1)
					driverStr += ((DriverModel) selectedDrivers.get(i)).getDriverName();
				else
					driverStr += ((DriverModel) selectedDrivers.get(i)).getDriverName()
							+ ",";
			}
		}
		userPersonDriver.setText(driverStr);
		cancelButton.setOnClickListener(new DialogCancelClickListener(ApplyCityHsCarFragment.this,dialog));
		// The submit listener copies these values into its form when it is built, so the request
		// matches what the dialog shows.
		submitButton.setOnClickListener(new DialogSubmitClickListener(ApplyCityHsCarFragment.this,startDate,dialog,upLocation, downLocation,	reason, phone, perNumber, carNum));
	}

	/**
	 * 提交申请
	 */
	private void submitApply() {
		phoneEdit.getText().toString();
		// 开始时间
		startTimeText = dateShowText.getText().toString().trim();
		// 上车点
		upPlace = upLocationEdit.getText().toString().trim();
		// 目的地
		downPlace = downLocationEdit.getText().toString().trim();
		// 原由
		reasonText = reasonEdit.getText().toString().trim();
		// 人数
		personNum = personNumEdit.getText().toString().trim();
		// Ids are recomputed from the current selection on each submit attempt.
		driverStr = encodeDriverIds(selectedDrivers);
		// With an organ id, car types are sent with their counts; without one, only ids are sent.
		if (!TextUtils.isEmpty(organId)) {
			carTypeStr = encodeCarTypeIdNames(selectedCarTypes);
		} else {
			carTypeStr = encodeCarTypeIds(selectedCarTypes);
		}
		// Checks run in order and the first failure shows its toast; the destination is not
		// required.
		if (TextUtils.isEmpty(userRealName)
				|| getResources().getString(R.string.pleaseselect).equals(
						userRealName)) {
			Toast.makeText(getActivity(), R.string.selectusercar,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(personNum)) {
			Toast.makeText(getActivity(), R.string.personnumnull,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(startTimeText)) {
			Toast.makeText(getActivity(), R.string.starttimenotnull,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(upPlace)) {
			Toast.makeText(getActivity(), R.string.inputshanglocation,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reasonText)) {
			Toast.makeText(getActivity(), R.string.beizhustr,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeStr)) {
			Toast.makeText(getActivity(), R.string.pleaseselectcartype,
					Toast.LENGTH_SHORT).show();
		} else {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// flagZc is set before the dialog, so a successful submit saves it with the draft.
				boolean hasZhuanche = hasZhuanche(selectedCarTypes);
				if(hasZhuanche){
					flagZc="1";
				}else{
					flagZc="0";
				}
				// 判断是否有专车
				if (hasZhuanche && TextUtils.isEmpty(driverStr)) {
					Toast.makeText(getActivity(),
							R.string.selectzhuanchedriver, Toast.LENGTH_SHORT)
							.show();
				} else {
						showSubmitDialog(userPhone, startTimeText, upPlace,
								downPlace, reasonText, userRealName,
								personNum, checkUserName,
								signerName);
				}

			} else {
				Toast.makeText(getActivity(), R.string.netexception,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 获取常见地点列表 并显示
	 */
	private void showLocationPopup() {
		// Acts as a toggle: a second tap closes the popup.
		if (locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			// The popup opens before the network check, so when offline it shows empty beside the
			// network toast.
			locationPopup.showAtLocation((View) getActivity().findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// Cached places are reused; only the first opening, or one after an empty result,
				// queries the server.
				if (cachedLocations != null && cachedLocations.size() != 0) {
					CommonAddressAdapter locationAdapter = new CommonAddressAdapter(
							getActivity(), cachedLocations);
					locationListView.setAdapter(locationAdapter);
				} else {
					new CommonLocationTask(
							ApplyCityHsCarFragment.this).execute(AppConstants.COMMON_LOCATION_URL);
				}
			} else {
				Toast.makeText(getActivity(), R.string.netexception,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 加载部门列表
	 */
	private void loadDepts() {
		if (networkAvailable) {
			new DeptListTask(ApplyCityHsCarFragment.this).execute(AppConstants.DEPT_LIST_URL);
		} else {
			Toast.makeText(getActivity(), R.string.netexception,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载部门下的人员姓名列表
	 */
	private void loadNames() {
		if (networkAvailable) {
			// Fills the signer spinner through SignUserTask, whose result also decides whether the
			// signer row is visible.
			new SignUserTask(ApplyCityHsCarFragment.this).execute(AppConstants.SIGN_USER_URL);
		} else {
			Toast.makeText(getActivity(), R.string.netexception,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 构建审核人名字数组
	 * 
	 * @param list
	 * @return
	 */
	final String[] buildCheckUserNames(List list) {
		// One extra slot holds the prompt at index 0, so three users give four entries and spinner
		// position p maps to list index p - 1.
		String[] str = new String[list.size() + 1];
		str[0] = getActivity().getString(R.string.selectcheckuser);
		for (int i = 0; i < list.size(); i++) {
			str[i + 1] = ((OptionModel) list.get(i)).getName();
		}
		return str;
	}

	/**
	 * 构建签批人名字数组
	 * 
	 * @param list
	 * @return
	 */
	final String[] buildSignUserNames(List list) {
		// Same layout as buildCheckUserNames, with the signer prompt in slot 0.
		String[] str = new String[list.size() + 1];
		str[0] = getActivity().getString(R.string.selectqianpi);
		for (int i = 0; i < list.size(); i++) {
			str[i + 1] = ((OptionModel) list.get(i)).getName();
		}
		return str;
	}

	/**
	 * 构建id数组
	 * 
	 * @param list
	 * @return
	 */
	final String[] buildDeptIds(List list) {
		// The empty id in slot 0 keeps ids aligned with prompt-first name arrays.
		String[] str = new String[list.size() + 1];
		str[0] = "";
		for (int i = 0; i < list.size(); i++) {
			str[i + 1] = ((OptionModel) list.get(i)).getId();
		}
		return str;
	}

	@SuppressLint("InflateParams")
	private void showFloatingMenu() {
		// 配置windowParam
		floatingParams = new WindowManager.LayoutParams();
		// The window is added through the application's WindowManager as a TYPE_PHONE system
		// window, not inside the activity.
		windowManager = (WindowManager) getActivity().getApplication()
				.getSystemService(getActivity().getApplication().WINDOW_SERVICE);
		floatingParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		floatingParams.format = PixelFormat.RGBA_8888;
		// 设置悬浮窗的属性：不可聚焦
		floatingParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 调整悬浮窗显示的停靠位置为右上角
		floatingParams.gravity = Gravity.TOP | Gravity.RIGHT;
		floatingParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		floatingParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 将悬浮窗控件添加到WindowManager
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		floatingMenuView = (LinearLayout) inflater.inflate(
				R.layout.alert_window_menu, null);
		try {
			// When the window cannot be added, floatingMenuView goes back to null, so the page
			// works without the button and onPause skips removal.
			windowManager.addView(floatingMenuView, floatingParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatingMenuView = null;
			return;
		}
		floatingButton = (ImageButton) floatingMenuView
				.findViewById(R.id.alert_window_imagebtn);
		floatingMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));

		// 为悬浮窗设置点击监听
		floatingButton.setOnClickListener(new FloatingButtonClickListener(ApplyCityHsCarFragment.this));
		floatingMenuView.setOnClickListener(new FloatingLayoutClickListener(ApplyCityHsCarFragment.this));
	}

	/**
	 * 保存草稿信息
	 */
	final void saveDraft() {
		// "flag" marks that a draft exists and "userid" ties it to a user; restoreDraft checks
		// both.
		SharedPreferences.Editor editor = applyCarPrefs.edit();
		editor.putBoolean("flag", true);
		editor.putString("userid", userId);
		editor.putString("userphone", phoneEdit.getText().toString());
		editor.putString("renshu", personNumEdit.getText().toString());
		editor.putString("upplace", upLocationEdit.getText().toString());
		editor.putString("downplace", downLocationEdit.getText().toString());
		editor.putString("reason", reasonEdit.getText().toString());
		editor.putString("flag_zc", flagZc);
		// The encoded driver and car-type strings keep enough fields to rebuild the models in
		// restoreDraft.
		editor.putString("driverstrsv", driverInfoStr);
		editor.putString("cartypestrsv", carTypeInfoStr);
		// Saved so restoreDraft restores car types only under the same service model.
		editor.putString("servermodel", serverModel);
		// Written synchronously before the activity is finished.
		editor.commit();
	}

	/**
	 * 读取草稿信息
	 */
	final void restoreDraft() {
		String suserId = applyCarPrefs.getString("userid", "");
		// A draft is restored only for the user who saved it.
		if (applyCarPrefs.getBoolean("flag", false)
				&& suserId.equals(userId)) {
		String userphone = applyCarPrefs.getString("userphone", "");
		String renshu = applyCarPrefs.getString("renshu", "");
		String upplace = applyCarPrefs.getString("upplace", "");
		String downplace = applyCarPrefs.getString("downplace", "");
		String reason = applyCarPrefs.getString("reason", "");
		String sServermodel = applyCarPrefs.getString("servermodel", "");

		driverInfoStr = applyCarPrefs.getString("driverstrsv", "");
		carTypeInfoStr = applyCarPrefs.getString("cartypestrsv", "");
		flagZc = applyCarPrefs.getString("flag_zc", "");

		// The start time is not restored; it becomes the current date.
		String currentDate = DateUtils.formatDate(new Date());
		dateShowText.setText(currentDate);
		phoneEdit.setText(userphone);
			personNumEdit.setText(renshu);
			upLocationEdit.setText(upplace);
			downLocationEdit.setText(downplace);
			reasonEdit.setText(reason);
		// Driver models and their ids are both rebuilt, so a later driver selection opens with
		// them pre-checked.
		selectedDrivers = parseDriverList(driverInfoStr);
		System.out.println("driverinfor=" + driverInfoStr);
		selectedDriverIds = parseDriverNames(driverInfoStr);
		DriverShowAdapter driverGridAdapter = new DriverShowAdapter(getActivity(),selectedDrivers);
				driverGrid.setAdapter(driverGridAdapter);
		driverGrid.setOnItemClickListener(new DriverItemClickListener(ApplyCityHsCarFragment.this));
			// 服务模型没变才填充车型数据
			if(sServermodel.equals(serverModel)){
				selectedCarTypes = parseCarTypeList(carTypeInfoStr);
		System.out.println("cartypestrsv=" + carTypeInfoStr);
				// The saved special-car flag goes onto the first type only, which is enough for
				// hasZhuanche, since it looks for any flagged type.
				if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
					((CarTypeModel) selectedCarTypes.get(0))
							.setZhuancheFlag(flagZc);
				}
				CarTypeAdapter carTypeGridAdapter = new CarTypeAdapter(
						getActivity(), selectedCarTypes, false);
				carTypeGrid.setAdapter(carTypeGridAdapter);
				// Tapping a restored car type reopens the selector, as tapping a driver does.
				carTypeGrid.setOnItemClickListener(new CarTypeItemClickListener(ApplyCityHsCarFragment.this));
			}
		} else {
			Toast.makeText(getActivity(), R.string.applyfirst,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择日期
		case R.id.selectdate:
			showDatePicker();
			break;
		// 选择时间单位
		case R.id.usetimedanwei:
			// Toggles the unit popup under the tapped row.
			if (unitPopup.isShowing()) {
				unitPopup.dismiss();
			} else {
				unitPopup.showAsDropDown(v);
			}
			break;
		// 定位当前位置
		case R.id.dingweilocationicon:
			locateCurrent();
			break;
		// 获取常用地点
		case R.id.btn_common:
			showLocationPopup();
			break;

		case R.id.selectcartype:
			openCarTypeSelect();
			break;
		// 打开选择司机界面
		case R.id.selectdriver:
			openDriverSelect();
			break;
		// 提交
		case R.id.submit:
			submitApply();
			break;
		default:
			break;
		}
	}

	/**
	 * 向最后一个参数的地址提交表单（前面的参数由 fill 放进表单），应答 model 交给 done；
	 * 失败时提示服务端的 message，连不上时提示网络异常。页面已离开时不再处理。
	 */
	abstract static class FormTask extends HttpPostAsyncTask {
		/**
		 * Holds the fragment, whose fields done() writes.
		 */
		final ApplyCityHsCarFragment f;

		FormTask(ApplyCityHsCarFragment f, View loading) {
			super(f.getActivity(), loading);
			// The loading view passed in is handed to HttpPostAsyncTask in SHOW_VIEW mode.
			setShowDialog(SHOW_VIEW);
			this.f = f;
		}

		abstract void fill(Map<String, String> params, String[] args);

		abstract void done(Map<String, Object> model);

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			// Copies the varargs into a String[]; execute("7", url) gives ["7", url], all of which
			// fill receives, and the last element serves as the URL.
			String[] args = Arrays.copyOf(params, params.length, String[].class);
			Map<String, String> form = new HashMap<String, String>();
			fill(form, args);
			// Posts the filled form to the last argument through HttpPostAsyncTask's own overload.
			return super.doInBackground(args[args.length - 1], form);
		}

		@Override
		protected void complete(Map<String, Object> result, Map<String, String> reqMap) {
			// Results arriving after the fragment is detached are dropped, because done() touches
			// its views.
			if (!f.isAdded()) {
				return;
			}
			// Only the "success" result is unpacked; its "model" value is parsed from its string
			// form.
			if (result != null && "success".equals(result.get("result"))) {
				done(StringUtils.transJsonToMap(String.valueOf(result.get("model"))));
			} else {
				// Shows the server's message when there is one, otherwise the network error text,
				// including when result is null.
				Object message = result == null ? null : result.get("message");
				Toast.makeText(f.getActivity(), message == null ? f.getString(R.string.netexception)
						: message.toString(), Toast.LENGTH_SHORT).show();
			}
		}

		/** model 中名为 name 的列表的各行。 */
		static List<Map<String, String>> rows(Map<String, Object> model, String name) {
			// A missing list or a failed conversion yields an empty list, so callers can iterate
			// without null checks.
			Object list = model.get(name);
			List<Map<String, String>> rows = list == null ? null : StringUtils.convertMapToList(
					list.toString(), new TypeToken<List<Map<String, String>>>() {
					});
			return rows == null ? new ArrayList<Map<String, String>>() : rows;
		}

		/** 各行的编号与 nameKey 列，作为选项。 */
		static List options(Map<String, Object> model, String nameKey) {
			// Builds one OptionModel per row from its "id" and the chosen name column.
			List list = new ArrayList();
			for (Map<String, String> row : rows(model, "list")) {
				list.add(new OptionModel(row.get("id"), row.get(nameKey)));
			}
			return list;
		}
	}

	/** 定向单位（organId）的人员：名称与编号（编号数组第一项为空，与提示项对齐）。 */
	static class DeptUserTask extends FormTask {
		DeptUserTask(ApplyCityHsCarFragment f) {
			// No loading view is shown for this request.
			super(f, null);
		}

		void fill(Map<String, String> params, String[] args) {
			params.put("organid", args[0]);
		}

		void done(Map<String, Object> model) {
			f.pendingList = options(model, "realname");
			// deptNames has no prompt slot, while buildDeptIds adds one; two users give two names
			// and three ids.
			f.deptNames = new String[f.pendingList.size()];
			for (int i = 0; i < f.deptNames.length; i++) {
				f.deptNames[i] = ((OptionModel) f.pendingList.get(i)).getName();
			}
			f.deptIds = f.buildDeptIds(f.pendingList);
		}
	}

	/** 审核人：第一项是提示语，选中后记下审核人。 */
	static class CheckUserTask extends FormTask {
		CheckUserTask(ApplyCityHsCarFragment f) {
			// approvalProgress serves as the loading view while reviewers load.
			super(f, f.approvalProgress);
		}

		void fill(Map<String, String> params, String[] args) {
		}

		void done(Map<String, Object> model) {
			f.checkList = options(model, "realname");
			f.checkUserNames = f.buildCheckUserNames(f.checkList);
			f.approvalSpinner.setAdapter(new ArrayAdapter<String>(f.getActivity(),
					android.R.layout.simple_spinner_dropdown_item, f.checkUserNames));
			// Position 0 is the prompt, which leaves checkUserId empty.
			f.approvalSpinner.setOnItemSelectedListener(new CheckUserSelectListener(f));
		}
	}

	static class CheckUserSelectListener implements AdapterView.OnItemSelectedListener {
		final ApplyCityHsCarFragment f;

		CheckUserSelectListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			f.checkUserName = f.checkUserNames[position];
			// Positions past the prompt map to checkList index position - 1, matching
			// buildCheckUserNames.
			f.checkUserId = position == 0 ? "" : ((OptionModel) f.checkList.get(position - 1)).getId();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** 签批人：没有签批人时不显示签批一栏。 */
	static class SignUserTask extends FormTask {
		SignUserTask(ApplyCityHsCarFragment f) {
			super(f, f.signProgress);
		}

		void fill(Map<String, String> params, String[] args) {
		}

		void done(Map<String, Object> model) {
			f.approvalList = options(model, "realname");
			f.signUserNames = f.buildSignUserNames(f.approvalList);
			f.signSpinner.setAdapter(new ArrayAdapter<String>(f.getActivity(),
					android.R.layout.simple_spinner_dropdown_item, f.signUserNames));
			f.signSpinner.setOnItemSelectedListener(new SignUserSelectListener(f));
			// With no signers, the signer row is hidden.
			f.signLayout.setVisibility(f.approvalList.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	static class SignUserSelectListener implements AdapterView.OnItemSelectedListener {
		final ApplyCityHsCarFragment f;

		SignUserSelectListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			f.signerName = f.signUserNames[position];
			// Same offset as the reviewer listener, here into approvalList.
			f.signerId = position == 0 ? "" : ((OptionModel) f.approvalList.get(position - 1)).getId();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** 部门列表，选中部门后加载其人员。 */
	static class DeptListTask extends FormTask {
		DeptListTask(ApplyCityHsCarFragment f) {
			super(f, f.deptProgress);
		}

		void fill(Map<String, String> params, String[] args) {
		}

		void done(Map<String, Object> model) {
			List depts = new ArrayList();
			for (Map<String, String> row : rows(model, "list")) {
				// Departments carry no phone, so the third field is empty.
				depts.add(new DeptModel(row.get("id"), row.get("deptname"), ""));
			}
			f.deptAdapter = new DeptListAdapter(f.getActivity(), depts);
			f.deptSpinner.setAdapter(f.deptAdapter);
			// The listener fires for the first department shown as well, which loads its people.
			f.deptSpinner.setOnItemSelectedListener(new DeptSelectListener(f));
		}
	}

	static class DeptSelectListener implements AdapterView.OnItemSelectedListener {
		final ApplyCityHsCarFragment f;

		DeptSelectListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Spinner items are DeptModel objects, taken directly from the adapter.
			f.selectedDept = (DeptModel) parent.getItemAtPosition(position);
			f.deptId = f.selectedDept.getId();
			f.unitName = f.selectedDept.getName();
			// Each new department starts a fresh user query, whose result replaces nameSpinner's
			// adapter.
			f.loadUsersByDept(f.deptId);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** 部门下的人员，选中者为用车人。 */
	static class UsersByDeptTask extends FormTask {
		UsersByDeptTask(ApplyCityHsCarFragment f) {
			super(f, f.nameProgress);
		}

		void fill(Map<String, String> params, String[] args) {
			// The department id is posted as "deptid".
			params.put("deptid", args[0]);
		}

		void done(Map<String, Object> model) {
			List names = new ArrayList();
			for (Map<String, String> row : rows(model, "list")) {
				names.add(new DeptModel(row.get("id"), row.get("realname"), row.get("phone")));
			}
			f.nameAdapter = new DeptListAdapter(f.getActivity(), names);
			f.nameSpinner.setAdapter(f.nameAdapter);
			f.nameSpinner.setOnItemSelectedListener(new NameSelectListener(f));
			// An empty department clears the rider, so submitApply stops with the select-rider
			// toast.
			if (names.isEmpty()) {
				f.selectedName = null;
				f.userRealName = "";
			}
		}
	}

	static class NameSelectListener implements AdapterView.OnItemSelectedListener {
		final ApplyCityHsCarFragment f;

		NameSelectListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Picking a person sets the applying user id and phone and overwrites the phone field.
			f.selectedName = (DeptModel) parent.getItemAtPosition(position);
			f.userRealName = f.selectedName.getName();
			f.applyUserId = f.selectedName.getId();
			f.userPhone = f.selectedName.getPhone();
			f.phoneEdit.setText(f.userPhone);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** 重新申请：按 sn 取回原申请，填回表单。 */
	static class ApplyInfoTask extends FormTask {
		ApplyInfoTask(ApplyCityHsCarFragment f) {
			super(f, f.refreshProgress);
		}

		void fill(Map<String, String> params, String[] args) {
			params.put("sn", args[0]);
		}

		void done(Map<String, Object> model) {
			// The earlier request is nested as JSON under "apply"; String.valueOf turns a missing
			// key into the text "null".
			Map<String, Object> apply = StringUtils.transJsonToMap(String.valueOf(model.get("apply")));
			f.phoneEdit.setText(String.valueOf(apply.get("usepersonphone")));
			f.personNumEdit.setText(String.valueOf(apply.get("renshu")));
			f.upLocationEdit.setText(String.valueOf(apply.get("upplace")));
			f.downLocationEdit.setText(String.valueOf(apply.get("downplace")));
			f.reasonEdit.setText(String.valueOf(apply.get("reason")));
		}
	}

	/** 常用地点，列在弹窗里。 */
	static class CommonLocationTask extends FormTask {
		CommonLocationTask(ApplyCityHsCarFragment f) {
			super(f, f.locationLoadingLayout);
		}

		void fill(Map<String, String> params, String[] args) {
		}

		void done(Map<String, Object> model) {
			// Replaces the cache, so later popup openings reuse this result.
			f.cachedLocations = new ArrayList();
			for (Map<String, String> row : rows(model, "list")) {
				UpLocationModel place = new UpLocationModel();
				// Only the address of each row is kept.
				place.setAddress(row.get("address"));
				f.cachedLocations.add(place);
			}
			f.locationListView.setAdapter(new CommonAddressAdapter(f.getActivity(), f.cachedLocations));
		}
	}

	static class LocationItemClickListener implements AdapterView.OnItemClickListener {
		final ApplyCityHsCarFragment f;

		LocationItemClickListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The chosen address fills the pickup field and the popup closes.
			f.upLocationEdit.setText(((UpLocationModel) f.cachedLocations.get(position)).getAddress());
			f.locationPopup.dismiss();
		}
	}

	static class LocationPopupClickListener implements View.OnClickListener {
		final ApplyCityHsCarFragment f;

		LocationPopupClickListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onClick(View v) {
			f.locationPopup.dismiss();
		}
	}

	/** 时长单位弹窗的一项：显示该单位并关闭弹窗。 */
	static class UnitClickListener implements View.OnClickListener {
		final ApplyCityHsCarFragment f;
		final int index;

		UnitClickListener(ApplyCityHsCarFragment f, int index) {
			this.f = f;
			this.index = index;
		}

		public void onClick(View v) {
			// The index picks the label from R.array.datedanwei; with three rows it ranges over 0
			// to 2.
			f.unitText.setText(f.getResources().getStringArray(R.array.datedanwei)[index]);
			f.unitPopup.dismiss();
		}
	}

	static class UnitHourClickListener extends UnitClickListener {
		UnitHourClickListener(ApplyCityHsCarFragment f) {
			super(f, 0);
		}
	}

	static class UnitDayClickListener extends UnitClickListener {
		UnitDayClickListener(ApplyCityHsCarFragment f) {
			super(f, 1);
		}
	}

	static class UnitHalfDayClickListener extends UnitClickListener {
		UnitHalfDayClickListener(ApplyCityHsCarFragment f) {
			super(f, 2);
		}
	}

	/** 常用事由按钮：标签是事由的下标，填入用车事由。 */
	static class ReasonClickListener implements View.OnClickListener {
		final ApplyCityHsCarFragment f;

		ReasonClickListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onClick(View v) {
			// The tag holds the reason's index as text, set in initReasonButtons.
			f.reasonEdit.setText(f.reasonArray[Integer.parseInt(v.getTag().toString())]);
			// Moves the cursor to the end of the inserted text.
			f.reasonEdit.setSelection(f.reasonEdit.getText().length());
		}
	}

	/** 选定日期时间：分钟取档位值，不早于现在才填入开始时间。 */
	static class DatePositiveClickListener implements DialogInterface.OnClickListener {
		final ApplyCityHsCarFragment f;
		final DatePicker datePicker;
		final TimePicker timePicker;

		DatePositiveClickListener(ApplyCityHsCarFragment f, DatePicker datePicker, TimePicker timePicker) {
			this.f = f;
			this.datePicker = datePicker;
			this.timePicker = timePicker;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The picker minute is treated as an option index; index 1 becomes
			// Integer.parseInt(MINUTE_OPTIONS[1]), and values past the array are used as they are.
			int minute = timePicker.getCurrentMinute();
			if (minute < AppConstants.MINUTE_OPTIONS.length) {
				minute = Integer.parseInt(AppConstants.MINUTE_OPTIONS[minute]);
			}
			Calendar c = Calendar.getInstance();
			// Seconds are zeroed so the comparison in isNotPast works on whole minutes.
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), minute, 0);
			// A past time leaves the field unchanged; isNotPast has already shown the alert.
			if (f.isNotPast(c.getTime())) {
				f.dateShowText.setText(f.dateFormat.format(c.getTime()));
			}
			dialog.dismiss();
		}
	}

	static class DateNegativeClickListener implements DialogInterface.OnClickListener {
		DateNegativeClickListener(ApplyCityHsCarFragment f) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 定位点的经纬度，供“当前位置”反查地址。 */
	static class LocationResultListener implements BDLocationListener {
		final ApplyCityHsCarFragment f;

		LocationResultListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onReceiveLocation(BDLocation location) {
			// Each periodic fix overwrites the previous coordinates; null fixes are ignored.
			if (location != null) {
				f.myLatitude = location.getLatitude();
				f.myLongitude = location.getLongitude();
				f.latitude = String.valueOf(f.myLatitude);
				f.longitude = String.valueOf(f.myLongitude);
			}
		}
	}

	/** 由经纬度反查地址，填入上车地点。 */
	static class LocateTask extends AsyncTask<String, Void, LatLng> implements OnGetGeoCoderResultListener {
		final ApplyCityHsCarFragment f;

		LocateTask(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		@Override
		protected void onPreExecute() {
			// The progress bar stays visible until the reverse-geocode callback hides it.
			f.locationProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected LatLng doInBackground(String... args) {
			// Parses the text coordinates; non-numeric text would throw NumberFormatException.
			return new LatLng(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
		}

		@Override
		protected void onPostExecute(LatLng point) {
			// A new geocoder is created per lookup, and the result arrives later through
			// onGetReverseGeoCodeResult.
			GeoCoder coder = GeoCoder.newInstance();
			coder.setOnGetGeoCodeResultListener(this);
			coder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
		}

		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Results after the fragment is detached are dropped, as in FormTask.
			if (!f.isAdded()) {
				return;
			}
			f.locationProgress.setVisibility(View.GONE);
			// A missing or failed result shows the locating toast and leaves the field unchanged.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(f.getActivity(), R.string.locationnowing, Toast.LENGTH_SHORT).show();
			} else {
				f.upLocationEdit.setText(result.getAddress());
			}
		}
	}

	static class DialogCancelClickListener implements View.OnClickListener {
		final Dialog dialog;

		DialogCancelClickListener(ApplyCityHsCarFragment f, Dialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** 确认提交：把申请发给服务端；成功后保存草稿、记下目的地并关闭页面。 */
	static class DialogSubmitClickListener implements View.OnClickListener {
		final ApplyCityHsCarFragment f;
		final Dialog dialog;
		/**
		 * Built once in the constructor, so the request carries the values shown in the
		 * confirmation dialog.
		 */
		final Map<String, String> params = new HashMap<String, String>();

		DialogSubmitClickListener(ApplyCityHsCarFragment f, String startDate, Dialog dialog, String upLocation,
				String downLocation, String reason, String phone, String perNumber, String carNum) {
			this.f = f;
			this.dialog = dialog;
			// Null fields are sent as empty strings, so the form never holds null values.
			params.put("sn", f.snNumber == null ? "" : f.snNumber);
			params.put("organid", f.centerOrganId == null ? "" : f.centerOrganId);
			params.put("deptid", f.deptId == null ? "" : f.deptId);
			params.put("user", f.applyUserId == null ? "" : f.applyUserId);
			// useperson receives the rider's name and renshu the passenger count, following the
			// argument order used by submitApply.
			params.put("useperson", perNumber);
			// The typed phone is preferred, and the phone argument is used when the field is
			// empty.
			params.put("usepersonphone", TextUtils.isEmpty(f.phoneEdit.getText()) ? phone : f.phoneEdit.getText().toString());
			params.put("startusetime", startDate);
			params.put("renshu", carNum);
			params.put("upplace", upLocation);
			params.put("downplace", downLocation);
			params.put("reason", reason);
			params.put("shenheuser", f.checkUserId == null ? "" : f.checkUserId);
			params.put("qianpiuser", f.signerId == null ? "" : f.signerId);
			// carTypeStr and driverStr were recomputed by submitApply just before the dialog
			// opened.
			params.put("selectcartype", f.carTypeStr);
			params.put("selectdriver", f.driverStr);
			params.put("flag", f.flag == null ? "" : f.flag);
		}

		public void onClick(View v) {
			dialog.dismiss();
			// No loading view is given, and setShowDialog(0) sets this task's progress mode.
			HttpPostAsyncTask task = new HttpPostAsyncTask(f.getActivity(), null);
			task.setShowDialog(0);
			task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
				public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
					if (!f.isAdded()) {
						return;
					}
					// A null result means no response arrived and shows the network error.
					if (resultMap == null) {
						Toast.makeText(f.getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
					} else if ("success".equals(resultMap.get("result"))) {
						Toast.makeText(f.getActivity(), String.valueOf(resultMap.get("message")), Toast.LENGTH_SHORT).show();
						// The draft and history are saved while the form views still hold the
						// submitted values, then the activity finishes.
						f.saveDraft();
						f.saveSearchHistory();
						f.getActivity().finish();
					} else {
						Toast.makeText(f.getActivity(), String.valueOf(resultMap.get("message")), Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Posts to the fixed apply URL with the prepared form.
			task.execute(Constant.APPLY_BENGBU_CAR_URL, params);
		}
	}

	/** 悬浮按钮：取回上次提交的申请。 */
	static class FloatingButtonClickListener implements View.OnClickListener {
		final ApplyCityHsCarFragment f;

		FloatingButtonClickListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onClick(View v) {
			// Loads the saved draft into the form, or shows the apply-first toast when none exists
			// for this user.
			f.restoreDraft();
		}
	}

	static class FloatingLayoutClickListener extends FloatingButtonClickListener {
		/**
		 * Tapping the floating layout itself behaves like tapping its button.
		 */
		FloatingLayoutClickListener(ApplyCityHsCarFragment f) {
			super(f);
		}
	}

	/** 点司机：重新选择司机。 */
	static class DriverItemClickListener implements AdapterView.OnItemClickListener {
		final ApplyCityHsCarFragment f;

		DriverItemClickListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any tap on a shown driver reopens the driver selector, which starts from the current
			// selection.
			f.openDriverSelect();
		}
	}

	/** 点车型：重新选择车型。 */
	static class CarTypeItemClickListener implements AdapterView.OnItemClickListener {
		final ApplyCityHsCarFragment f;

		CarTypeItemClickListener(ApplyCityHsCarFragment f) {
			this.f = f;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any tap on a shown car type reopens the car-type selector.
			f.openCarTypeSelect();
		}
	}
}
