/*
 * Runs a car-use request form. It fills defaults from the login preferences and launch extras,
 * starts periodic location updates, loads either the department list or, when a serial number is
 * passed in, that serial's detail, and wires up spinners, popups and reason buttons. Car types and
 * drivers are chosen in two other activities opened with request codes 0 and 1. onActivityResult
 * stores the returned lists in fields, and the pipe-and-comma string helpers turn those lists into
 * draft text and submission ids. submitApply checks the fields in a fixed order and then opens a
 * confirmation dialog whose submit listener receives the collected values. A form draft is saved
 * to and restored from shared preferences per user id, and a floating overlay button is attached
 * in onResume and detached in onPause or onDestroy.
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
import android.view.ViewGroup.LayoutParams;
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
import java.util.List;

/**
 * Implements View.OnClickListener itself: onClick dispatches the form's clickable views by id,
 * while popups, spinners and list items get separate listener objects constructed with this
 * activity.
 */
public class ApplyCarToXuanchengZhifaActivity extends Activity implements View.OnClickListener{
	private LinearLayout selectDateLayout;	//出车日期与时间弹出框
	LinearLayout locationIconLayout;	//定位
	private LinearLayout useTimeUnitLayout;
	private View hourUnitPopupView;
	TextView dateShow,unitShow;
	ProgressBar locationProgress;	//进度条
	EditText upLocationEdit,reasonEdit;		//上车地点,用车事由
	EditText userCarNumEdit,phoneEdit,dayEdit,remarkEdit;	//人数，电话，天数，备注
	private String remark,unitText;		//备注,时间单位
	String useScope, useScopeCode;	//使用范围
	private String upLocationText, downLocationText, reasonStr;	//上车地点,下车地点,用车事由
	AutoCompleteTextView downLocationEdit;	//下车地点
	private Button commonLocationButton, submitButton;		//常用地,提交按钮
	private String flagZc;
	private RelativeLayout selectCarTypeLayout, selectDriverLayout;	//车辆，司机 Layout
	NoScrollGridView carTypeGridView, driverGridView;	//车型，司机
	private Calendar calendar;
	String[] taskTypeArray;		//任务类别
	TextView tipView;
	Spinner taskTypeSpinner, useScopeSpinner;		//任务类别，使用范围
	ArrayAdapter taskTypeAdapter = null;
	ArrayAdapter useScopeAdapter = null;
	String[] useScopeArray;		//使用范围
	String[] useScopeCodeArray; //使用范围代码
	private LinearLayout hourUnitLayout, dayUnitLayout, banDayUnitLayout;
	String taskLevel;
	private String startTime, peopleNum, dayCountText;
	String tel;
	List selectedDriverIds,selectedCarModels;
	String organId,userId,realName;
	private String serverModel;
	private Intent launchIntent;
	private Bundle intentExtras;
	String serialNo;
	/**
	 * Minute-precision pattern; isTimeValidHolder formats and reparses the current time with it to
	 * drop seconds and milliseconds before comparing.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	LocationClient locationClient = null;	//定位
	PopupWindow unitPopup;
	RelativeLayout popLayout;
	ListView locationListView;
	LinearLayout loadingPanel;
	PopupWindow locationPopup;
	private View locationPopupView;
	String myLatitudeText,myLongitudeText;	//我的纬度、经度string
	double latitude = 0.0, longitude = 0.0;

    private List carTypeModels;

	private String titleName;	//标题
	String emptyText;
	private TextView titleView;
	private ImageView backButton;

	private LinearLayout reasonContainer;
	private String[]  reasonArray ;

	SharedPreferences loginPrefs;
	private SharedPreferences historyPrefs, applyCarPrefs, positionPrefs;
	private boolean netAvailable;	//网络是否可用
	private ArrayAdapter historyAdapter;

	private WindowManager windowManager;
	private LinearLayout floatMenuView;
	private WindowManager.LayoutParams floatLayoutParams = null;
	private ImageButton floatImageButton;
	//所有部门信息
	Spinner deptSpinner, nameSpinner;
	DeptListAdapter deptAdapter, nameAdapter;
	ProgressBar deptProgress, nameProgress;
	/**
	 * These lists start empty rather than null, so toggleLocationPopup can test
	 * locationList.size() before any fetch.
	 */
	List deptList = new ArrayList(),nameList = new ArrayList(),locationList = new ArrayList();
	String deptIdShow,nameIdShow;
	String deptName,userIdCopy,smsPhone,userDepart,userTaskLevel,userTaskCode;
	DeptModel deptModel,nameModel;
	String cartypeids,driverids;
	String driverInfoStr, carTypeInfoStr;
	/**
	 * Starts empty so the clear() in onActivityResult works on the first driver result; after that
	 * it is replaced by the list returned from the driver picker or parsed from a draft.
	 */
	List selectedDrivers = new ArrayList();
	/**
	 * Integer half of the length of AppConstants.MINUTE_VALUES, for example 6 for a length of 12
	 * or 13; showDateTimePicker passes it to setCurrentMinute before calling
	 * DateUtil.initMinutePicker.
	 */
	int minuteIndex = AppConstants.MINUTE_VALUES.length / 2;
	/**
	 * Registered with the location client in startLocation; stopLocation unregisters it and sets
	 * this field to null.
	 */
	private BDLocationListener myLocationListener = new MyLocationListener(this);

	/**
	 * Static forwarder that lets other classes in the package run the private check below on a
	 * given activity instance, returning the same boolean.
	 */
	static boolean isTimeValidHolder(ApplyCarToXuanchengZhifaActivity activity, Date date) {
		return activity.isTimeValidHolder(date);
	}

	/**
	 * check that the selected time is not before now
	 */
	private boolean isTimeValidHolder(Date time) {
		// Starts false and becomes true only when the selected time is not before the current
		// minute, or when reparsing fails.
		boolean valid = false;
		Date currentTime = Calendar.getInstance().getTime();
		String currentTimeStr = dateFormat.format(currentTime);
	
		try {			
			// Formatting then parsing with the minute pattern truncates now to the start of the
			// minute: at 10:30:45 nowTime is 10:30:00, so a selection of 10:30 passes because
			// nowTime.after(time) is false, while 10:29 fails with a toast.
			Date nowTime = dateFormat.parse(currentTimeStr);
			System.out.println("nowtime="+currentTimeStr);
			System.out.println("seltime="+time);
			if (nowTime.after(time)) {			
				Toast.makeText(ApplyCarToXuanchengZhifaActivity.this, R.string.alertmsg, Toast.LENGTH_SHORT).show();
			} else {
				valid = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
			// A parse failure is treated as a valid time rather than blocking the selection.
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, because window features can no
		// longer be requested once content is set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
		setContentView(R.layout.car_easy_apply_to_xuancheng_zhifa);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		
        carTypeModels = new ArrayList<CarTypeModel>();
        selectedCarModels = new ArrayList<CarTypeModel>();
		reasonArray = getResources().getStringArray(R.array.user_car_reasons_provence);
		
		// The order matters: initViews finds the views and sets loginPrefs and netAvailable, which
		// initData uses for phoneEdit, titleView and fetchSerialDetail; initData in turn loads the
		// string arrays that the two spinner setups read.
		initViews();		//init views
		initData();			//init data
		startLocation();	//定位
		// serialNo is null when there are no launch extras, and TextUtils.isEmpty treats null as
		// empty, so the department list is fetched in that case; with a serial number, initData
		// has already started the serial detail fetch instead.
		if(TextUtils.isEmpty(serialNo)) {
			fetchDeptList();	//fetch dept list
		}
		initTaskTypeSpinner();	//init task type spinner
		initUseScopeSpinner();	//init use scope spinner		
		initUseTimeUnitPopup();	//init use time unit popup
		initLocationPopup();	//init location popup
	}
	
	/**
	 * init views
	 */
	private void initViews() {
		calendar = Calendar.getInstance();
		// Network availability is checked here for the first fetches. The name fetch, the submit
		// and the location list check it again.
		netAvailable = NetworkUtils.isNetworkAvailable(this);
		
		selectDateLayout = (LinearLayout) findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
		useTimeUnitLayout = (LinearLayout) findViewById(R.id.usetimedanwei);
		
		dateShow = (TextView) findViewById(R.id.dateshow);
		unitShow = (TextView) findViewById(R.id.danwei);
		locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
		
		upLocationEdit = (EditText) findViewById(R.id.up_location);
		selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
		selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
		downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
		reasonEdit = (EditText) findViewById(R.id.ed_reason);
		dayEdit = (EditText) findViewById(R.id.txt_day);
		commonLocationButton = (Button) findViewById(R.id.btn_common);
		carTypeGridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
		driverGridView = (NoScrollGridView)findViewById(R.id.drivergridView);
		submitButton = (Button) findViewById(R.id.submit);
		userCarNumEdit = (EditText) findViewById(R.id.et_uusercarnum);
		phoneEdit = (EditText) findViewById(R.id.txt_phone);
		taskTypeSpinner = (Spinner) findViewById(R.id.spin_leibie);
		
		useScopeSpinner = (Spinner) findViewById(R.id.spin_fanwei);
		remarkEdit = (EditText) findViewById(R.id.ed_beizu);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		titleView = (TextView) findViewById(R.id.vboxcartitle);
		deptSpinner = (Spinner) findViewById(R.id.spin_dept);
		nameSpinner = (Spinner) findViewById(R.id.spin_name);
		deptProgress = (ProgressBar) findViewById(R.id.progressdept);
		nameProgress = (ProgressBar) findViewById(R.id.progressname);
		
		// Four preference files: login values, the drop-down history of drop-off places, the saved
		// draft, and the position store that showConfirmDialog reads from.
		loginPrefs = getSharedPreferences("rempsw.xml", MODE_PRIVATE);	//login sp
		historyPrefs = getSharedPreferences("search_history.xml", MODE_PRIVATE);	//search history sp
		applyCarPrefs = getSharedPreferences("applycar_infor.xml", MODE_PRIVATE);		//apply car sp
		positionPrefs = getSharedPreferences("currentposition", MODE_PRIVATE);	//current position sp	

		selectDateLayout.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		selectCarTypeLayout.setOnClickListener(this);
		selectDriverLayout.setOnClickListener(this);
		useTimeUnitLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		reasonContainer = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		initReasonButtons();
		// With no saved history the default empty string is passed on, and loadSearchHistory
		// splits it into a single empty entry.
		String h = historyPrefs.getString("history", "");
		loadSearchHistory(h);	//load search history	
	}

	/**
	 * init reason buttons
	 */
	private void initReasonButtons() {
		// One inflated button per entry of reasonArray, appended to reasonContainer in array
		// order.
		for (int i = 0; i < reasonArray.length; i++) {
			View reasonButton = View.inflate(ApplyCarToXuanchengZhifaActivity.this, R.layout.car_easy_applycar_reason_button, null);
			TextView reasonText =(TextView)reasonButton.findViewById(R.id.tv);
			reasonText.setText(reasonArray[i]);
			// The tag is the array index as text, "0" for the first reason, so the view can be
			// mapped back to its entry in reasonArray.
			reasonText.setTag(i + "");
			reasonText.setOnClickListener(new ReasonClickListener(this));
			reasonContainer.addView(reasonButton);
		}
	}

	/**
	 * load search history
	 * @param h
	 */
	private void loadSearchHistory(String h) {
		// The stored string ends with a comma and String.split drops trailing empty parts, so
		// "A,B," gives ["A","B"].
		String[] hisArrays = h.split(",");
        historyAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, hisArrays);  
        // Only the last 10 entries are offered. saveSearchHistory appends, so these are the 10
        // newest: 12 stored names show names 3 to 12.
        if(hisArrays.length > 10){  
            String[] newArrays = new String[10];  
            System.arraycopy(hisArrays, hisArrays.length - 10, newArrays, 0, 10);  
            historyAdapter = new ArrayAdapter<String>(this,  
                    android.R.layout.simple_dropdown_item_1line, newArrays);  
        }  
        downLocationEdit.setAdapter(historyAdapter);  
	}
		
	/**
	 * init task type spinner
	 */
	private void initTaskTypeSpinner() {
		taskTypeAdapter = new ArrayAdapter<String>(ApplyCarToXuanchengZhifaActivity.this, android.R.layout.simple_spinner_dropdown_item, taskTypeArray);
		taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);
		// Defaults to the last task type; submitApply rejects the request while taskLevel equals
		// the selectusertasklevel string, so this default only passes if the last entry differs
		// from that text.
		taskTypeSpinner.setSelection(taskTypeArray.length-1, true);
		// taskLevel starts as the label selected by default.
		if (taskTypeArray.length != 0) {
			taskLevel = taskTypeArray[taskTypeArray.length-1];
		}
		taskTypeSpinner.setOnItemSelectedListener(new DeptSelectListener(this));
	}
	
	/**
	 * init use scope spinner
	 */
	private void initUseScopeSpinner() {
		useScopeAdapter = new ArrayAdapter<String>(ApplyCarToXuanchengZhifaActivity.this, android.R.layout.simple_spinner_dropdown_item, useScopeArray);
		useScopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		useScopeSpinner.setAdapter(useScopeAdapter);
		useScopeSpinner.setSelection(0, true);		
		if (useScopeArray.length != 0) {
			useScope = useScopeArray[0];
			// useScopeArray and useScopeCodeArray are parallel by index, so entry 0 of each gives
			// the default scope and its code.
			useScopeCode = useScopeCodeArray[0];
		}
		useScopeSpinner.setOnItemSelectedListener(new UseScopeSelectListener(this));
	}
		
	/**
	 * fetch department list
	 */
	final void fetchDeptList() {
		// Uses the network flag taken once in initViews rather than checking again.
		if(netAvailable) {
			String url = AppConstants.DEPT_LIST_URL;
			new DeptFetchTask(ApplyCarToXuanchengZhifaActivity.this).execute(url);
		} else {
			Toast.makeText(ApplyCarToXuanchengZhifaActivity.this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Static forwarder so other classes in the package can request the contact names for a
	 * department.
	 */
	static void fetchNameList(ApplyCarToXuanchengZhifaActivity activity, String deptId) {
		activity.fetchNameList(deptId);
	}
		
	/**
	 * fetch name list（联系人姓名列表）
	 * @param deptId
	 */
	private void fetchNameList(String deptId) {
		// Checks connectivity at call time instead of using netAvailable, so a name fetch after
		// the connection comes back can still proceed.
		if(NetworkUtils.isNetworkAvailable(ApplyCarToXuanchengZhifaActivity.this)) {
			String url = AppConstants.NAME_LIST_URL;
			// The task receives the department id first, then the URL.
			new NameFetchTask(this).execute(deptId,url);
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Appends the drop-off place text to the comma-separated search history when it is non-empty
	 * and not yet stored.
	 */
	final void saveSearchHistory() {
		String downPlaceName = downLocationEdit.getText().toString().trim();
		SharedPreferences settings = getSharedPreferences("search_history.xml",
				Activity.MODE_PRIVATE);
		String historyName = settings.getString("history", "");
		// History is stored as one comma-terminated string, for example "A,B,". A name is written
		// only when that name is not already stored as a whole entry.
		StringBuilder builder = new StringBuilder(historyName);
		// Empty input leaves the history untouched.
		if (!TextUtils.isEmpty(downPlaceName)) {
			builder.append(downPlaceName + ",");
			// The leading comma lets the first entry match too: with history "A,B,", the name "B"
			// finds ",B," and nothing is written, while "Bx" is not found and "A,B,Bx," is stored.
			if (!("," + historyName).contains("," + downPlaceName + ",")) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("history", builder.toString());
				editor.commit();
			}
		}
	}
	
	/**
	 * init data
	 */
	private void initData() {
		// The login phone is kept in tel and shown in the phone hint; submitApply later overwrites
		// tel with whatever is typed in phoneEdit.
		tel = loginPrefs.getString("phone", "");
		realName = loginPrefs.getString("realname", "");
		phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + tel + ")");
		taskTypeArray = getResources().getStringArray(R.array.tasktype_list_apply);		//任务类别
		useScopeArray = getResources().getStringArray(R.array.usecar_list);					//用车范围
		useScopeCodeArray = getResources().getStringArray(R.array.usecar_list_int);			//用车范围代码
		launchIntent = getIntent();
		// Without extras, serialNo, organId, userId, serverModel and the title all stay null and
		// the title text stays as the layout sets it.
		intentExtras = launchIntent.getExtras();
		if (intentExtras != null) {
			serialNo = intentExtras.getString("sn");
			organId = intentExtras.getString("organid");
			userId = intentExtras.getString("userid");
			userIdCopy = userId;
			serverModel = intentExtras.getString("servermodel");
			titleName = intentExtras.getString("titlename");
			System.out.println("userid: " + userId);
			System.out.println("servermodel: " + serverModel);
			Log.v("---ly---", serialNo+"");
			titleView.setText(titleName);
			// The serial detail fetch starts here, before onCreate reaches its department-list
			// check.
			if(!TextUtils.isEmpty(serialNo)) {
				fetchSerialDetail(serialNo);
			}

			// A missing server model in the extras falls back to the one stored at login;
			// saveDraft stores this value and restoreDraft compares against it.
			if(TextUtils.isEmpty(serverModel)) {
				serverModel = loginPrefs.getString("servermodel", "");
			}			
			System.out.println("servermodel2: " + serverModel);
			emptyText = "";
		}
	}	
	
	/**
	 * init use time unit popup
	 */
	@SuppressLint("InflateParams")
	private void initUseTimeUnitPopup() {
		hourUnitPopupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_usetime_danwei, null);
		unitPopup = new PopupWindow(hourUnitPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that setOutsideTouchable takes effect and a tap outside
		// closes the popup.
		unitPopup.setBackgroundDrawable(new BitmapDrawable());
		unitPopup.setOutsideTouchable(true);
		unitPopup.setFocusable(true);
		hourUnitLayout = (LinearLayout) hourUnitPopupView.findViewById(R.id.xiaoshi);
		dayUnitLayout = (LinearLayout) hourUnitPopupView.findViewById(R.id.day);
		banDayUnitLayout = (LinearLayout) hourUnitPopupView.findViewById(R.id.banday);
		hourUnitLayout.setOnClickListener(new HourUnitClickListener(this));
		dayUnitLayout.setOnClickListener(new DayUnitClickListener(this));
		// Each of the three unit rows gets its own listener; onClick toggles this popup for the
		// usetimedanwei view.
		banDayUnitLayout.setOnClickListener(new BanDayUnitClickListener(this));
	}

	/**
	 * init location popup
	 */
	@SuppressLint("InflateParams")
	private void initLocationPopup() {
		locationPopupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		locationPopup = new PopupWindow(locationPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// ARGB 0x7F000000 is black at alpha 127 of 255, dimming what lies behind the bottom popup.
		ColorDrawable color = new ColorDrawable(0x7F000000); 
		locationPopup.setBackgroundDrawable(color);
		locationPopup.setOutsideTouchable(true);
		locationPopup.setFocusable(true);
		locationPopup.setAnimationStyle(R.style.AnimBottom);	
		popLayout = (RelativeLayout) locationPopupView.findViewById(R.id.pop_layout);
		loadingPanel = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
		locationListView = (ListView) locationPopupView.findViewById(R.id.uplocationlistView);
		popLayout.setOnClickListener(this);
		
		// A view keeps only one click listener, so this replaces the one set just above; taps on
		// popLayout go to LocationPopupClickListener, not onClick.
		popLayout.setOnClickListener(new LocationPopupClickListener(this));
		
		locationListView.setOnItemClickListener(new LocationItemClickListener(this));
	}
	
	/**
	 * fetch serial detail
	 * @param serialNumber
	 */
    private void fetchSerialDetail(String serialNumber) {
		if(netAvailable) {
			// The task receives the serial number first, then the URL.
			String url = AppConstants.SERIAL_DETAIL_URL;
			SerialDetailFetchTask fetchTask = new SerialDetailFetchTask(this);
			fetchTask.execute(serialNumber,url);
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}	

	/**
	 * start locate action
	 */
	private void startLocation() {
		// GPS is preferred, and a scan span of 5000 ms asks for repeated updates every 5 seconds
		// until stopLocation runs.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(myLocationListener);
		locationClient.start();
		// requestLocation after start asks for a fix now instead of waiting for the first
		// interval.
		locationClient.requestLocation();
	}
	
	/**
	 * stop locate 
	 */
	private void stopLocation() {
		// Does nothing unless the client was started, and it nulls both client and listener, so a
		// second call is a no-op.
		if(locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(myLocationListener);
			myLocationListener = null;
			locationClient.stop();
		    locationClient = null;		    
		}
	}
	
	/**
	 * Destroy action 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		// onPause normally removes the floating view first; the null check means this removal runs
		// only if the view is still attached.
		if(floatMenuView!=null) {
			windowManager.removeView(floatMenuView);  
			floatMenuView = null;
		}
	}

	/**
	 * Static forwarder for parsing a car-type string from other classes in the package.
	 */
	static List parseCarTypes(ApplyCarToXuanchengZhifaActivity activity, String carsString) {
		return activity.parseCarTypes(carsString);
	}
	
	/**
	 * parse car type 
	 * @param carsString
	 * @return
	 */
	private List parseCarTypes(String carsString) {
		// Returns an empty list for null or empty input, never null.
		List list = new ArrayList();
		if(!TextUtils.isEmpty(carsString)) {
			String[] carTypes = carsString.split(",");
			for(int i=0;i<carTypes.length;i++) {
				// The pipe is escaped because split takes a regular expression, in which a bare |
				// means alternation.
				String[] carTypeDetail = carTypes[i].split("\\|");
				// Each comma-separated entry must have exactly five fields,
				// id|code|name|label|count; any other entry is skipped. "7|C1|X|Y|3" becomes a
				// model with count 3.
				if(carTypeDetail != null && carTypeDetail.length == 5) {
					CarTypeModel model = new CarTypeModel();
					model.setId(carTypeDetail[0]);
					model.setCode(carTypeDetail[1]);
					model.setName(carTypeDetail[2]);
					model.setLabel(carTypeDetail[3]);
					// Integer.valueOf throws NumberFormatException if the count field is not an
					// integer, which ends the whole parse.
					model.setCount(Integer.valueOf(carTypeDetail[4])); //number
					// The selection count and selected state are not part of the string, so every
					// parsed model starts at 1 and selected.
					model.setSelectNum(1);	//default
					model.setSelected(true); //default
					list.add(model);
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * Static forwarder for parsing a driver string from other classes in the package.
	 */
	static List parseDrivers(ApplyCarToXuanchengZhifaActivity activity, String driverString) {
		return activity.parseDrivers(driverString);
	}
		
	/**
	 * parse driver
	 * @param driverString
	 * @return
	 */
	private List parseDrivers(String driverString) {
		List list = new ArrayList();
		if(!TextUtils.isEmpty(driverString)) {
			String[] drivers = driverString.split(",");
			for(int i = 0; i < drivers.length; i++) {
				// Entries are id|name|phone. Because split drops trailing empty parts, "5|A|"
				// yields two fields, and that driver is skipped by the length check below.
				String[] driverDetail = drivers[i].split("\\|");
				if(driverDetail != null && driverDetail.length == 3) {	//3 elements
					DriverModel dModel = new DriverModel();
					dModel.setDriverId(driverDetail[0]);
					dModel.setDriverName(driverDetail[1]);
					dModel.setPhone(driverDetail[2]);
					list.add(dModel);
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * join to string for driver 
	 * @param selectedDrivers
	 * @return
	 */
	private String driversToString(List selectedDrivers) {
		// Builds the format parseDrivers reads: two drivers give "1|A|111,2|B|222", with no comma
		// after the last entry.
		String driverstr = "";
		if(selectedDrivers == null || selectedDrivers.size() == 0) return driverstr;
		else {
			for(int i=0;i<selectedDrivers.size();i++) {
				if(i == selectedDrivers.size()-1) {
					driverstr = driverstr + ((DriverModel)selectedDrivers.get(i)).getDriverId() + "|";
					driverstr = driverstr + ((DriverModel)selectedDrivers.get(i)).getDriverName() + "|";
					driverstr = driverstr + ((DriverModel)selectedDrivers.get(i)).getPhone();
				} else {
					driverstr = driverstr + ((DriverModel)selectedDrivers.get(i)).getDriverId() + "|";
					driverstr = driverstr + ((DriverModel)selectedDrivers.get(i)).getDriverName() + "|";
					driverstr = driverstr + ((DriverModel)selectedDrivers.get(i)).getPhone() + ",";
				}				
			}
			return driverstr;
		}
	}
	
	/**
	 * parse driver id from string
	 * @param driverString
	 * @return
	 */
	final List parseDriverIds(String driverString) {
		// Takes the first field of each comma-separated entry with no length check, so
		// "1|A|111,2|B|222" gives ["1","2"]; an empty string gives an empty list.
		List list = new ArrayList();
		if(!TextUtils.isEmpty(driverString)) {
			String[] drivers = driverString.split(",");
			for(int i = 0; i < drivers.length; i++) {
				String[] driverDetail = drivers[i].split("\\|");
				if(driverDetail != null) {
					list.add(driverDetail[0]);
				}
			}
			return list;
		}
		return list;
	}
	
	/**
	 * parse car type to string
	 * @param selectedCarModels
	 * @return
	 */
	private String carTypesToString(List selectedCarModels) {
		// Mirrors parseCarTypes: id|code|name|label|count per model, a comma between models and
		// none after the last; the selection count and selected flag are not written.
		String carStr = "";
		if(selectedCarModels == null || selectedCarModels.size() == 0) return carStr;
		else {
			for(int i = 0; i < selectedCarModels.size(); i++) {
				if(i == selectedCarModels.size() - 1) {
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getId() +"|";
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getCode()+"|";
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getName() + "|";
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getLabel() + "|";
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getCount();
				} else {
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getId() +"|";
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getCode()+"|";
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getName() + "|";
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getLabel() + "|";
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getCount() + ",";
				}				
			}
			return carStr;
		}
	}

	/**
	 * show date time picker of start time
	 */
	private void showDateTimePicker() {		
		// Builds a new date-and-time dialog on each tap; the chosen values are handled by
		// DateTimeConfirmListener, which receives both pickers.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(view);
		// Resets the shared calendar to now, so the date picker opens on today and the hour on the
		// current hour.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true); 		
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// The minute comes from minuteIndex, not from the clock.
		timePicker.setCurrentMinute(Integer.valueOf(minuteIndex));
		
		DateUtil.initMinutePicker(timePicker);
		//confirm listener and cancel listener
		builder.setPositiveButton(R.string.submit, new DateTimeConfirmListener(this,datePicker,timePicker))
		.setNegativeButton(R.string.cancel, new DateTimeCancelListener(this));
		builder.create().show();
	}
	
	/**
	 * locate current position
	 */
	private void locateCurrent() {
		// Both coordinate strings must be non-empty; until then only the locationnowing toast is
		// shown.
		if ((!TextUtils.isEmpty(myLatitudeText) && !TextUtils.isEmpty(myLongitudeText))) {
			System.out.println("myLatitude: "+myLatitudeText+" myLongitude: "+myLongitudeText);
			// LocateTask receives latitude first, then longitude.
			new LocateTask(this).execute(myLatitudeText, myLongitudeText);
		} else {
			if (this != null) {
				Toast.makeText(this, R.string.locationnowing, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * open car type select
	 */
	final void openCarTypeSelect() {
		// Request code 0 marks the car-type result in onActivityResult; the current selection and
		// the full model list travel under the same keys that come back.
		Intent carSelfIntent = new Intent(this, MySelectCarSelfActivity.class);
		carSelfIntent.putExtra("carSelect", 0);
		Bundle bundleExtras = new Bundle();
		bundleExtras.putSerializable("selectModels", (Serializable)selectedCarModels);
		bundleExtras.putSerializable("carTypeModels", (Serializable)carTypeModels);
		bundleExtras.putString("userid", userId);
		carSelfIntent.putExtras(bundleExtras);
		startActivityForResult(carSelfIntent, 0);
	}	
	
	/**
	 * open driver select
	 */
	final void openDriverSelect() {
		// Car types must be chosen first: an empty id string means none is chosen, and only a
		// toast is shown.
		cartypeids = carTypeIdsToString(selectedCarModels);	
		if(!TextUtils.isEmpty(cartypeids)) {
			Intent intent = new Intent(this, MySelectDriverActivity.class); 
			Bundle bundle = new Bundle();
			// selectedDriverIds stays null until a driver result or a restored draft sets it;
			// request code 1 marks the driver result.
			bundle.putStringArrayList("selectIds", (ArrayList)selectedDriverIds);
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);			
		} else {
			Toast.makeText(this, R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any returned Intent with data updates the selection,
		// matched by request code alone.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && data != null) {
			// clear() empties the previous list object before the field is pointed at the returned
			// list.
			selectedDrivers.clear();
			selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter listAdapter2 = new DriverListAdapter(this, selectedDrivers);
			// driverInfoStr holds the pipe-and-comma form that saveDraft writes.
			driverInfoStr = driversToString(selectedDrivers);
			System.out.println("driverstrsv="+driverInfoStr);
			driverGridView.setAdapter(listAdapter2);				
		} else if(requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				selectedCarModels = (List<CarTypeModel>)bundle.getSerializable("selectModels");
				carTypeModels = (List<CarTypeModel>)bundle.getSerializable("carTypeModels");
				// The grid is rebuilt from the returned selection, and carTypeInfoStr is refreshed
				// for saveDraft.
				CarTypeAdapter listAdapter = new CarTypeAdapter(ApplyCarToXuanchengZhifaActivity.this, selectedCarModels, true);
				carTypeGridView.setAdapter(listAdapter);
				carTypeInfoStr = carTypesToString(selectedCarModels);
			}
		}
	}

	 /**
	  * True when any selected model has transfer flag "1"; writing "1".equals(...) avoids calling
	  * equals on a null flag. A null or empty list gives false.
	  */
	 private boolean hasTransferDriver(List selectCarModels) {
		 if(selectCarModels == null || selectCarModels.size() == 0 ) return false;
		 else{
			 for(int i=0;i<selectCarModels.size();i++){
				 String cartype = ((CarTypeModel)selectCarModels.get(i)).getTransferFlag();
					if("1".equals(cartype)){
						return true;
					}
			 }
		 }
		return false;		
	 }
	
	/**
	 * driver id to string
	 * @param drivers
	 * @return
	 */
	private String driverIdsToString(List drivers) {
		// Joins driver ids with | only, for example "1|2" for ids 1 and 2; a null or empty list
		// gives an empty string.
		String idStr = "";
		if(drivers == null || drivers.size() == 0) return idStr;
		else {
			for(int i=0;i<drivers.size();i++) {
				if(i == drivers.size()-1) {
					idStr = idStr + ((DriverModel)drivers.get(i)).getDriverId();
				} else {
					idStr = idStr + ((DriverModel)drivers.get(i)).getDriverId()+"|";
				}
			}
			return idStr;
		}
	}
	
	/**
	 * car type id to string
	 * @param carTypes
	 * @return
	 */
	private String carTypeIdsToString(List carTypes) {
		// Joins car type ids the same way; the empty result is how openDriverSelect and
		// submitApply detect that no car type is chosen.
		String idStr = "";
		if(carTypes == null || carTypes.size() == 0) return idStr;
		else {
			for(int i=0;i<carTypes.size();i++) {
				if(i == carTypes.size()-1) {
					idStr = idStr + ((CarTypeModel)carTypes.get(i)).getId();
				} else {
					idStr = idStr + ((CarTypeModel)carTypes.get(i)).getId() + "|";
				}
			}
			return idStr;
		}
	}

	/**
	 * show confirm dialog of submiting apply car
	 */
	private void showConfirmDialog(String showDay, String renyuanphone, 
		String peoplNum, String startTime, String upLocation,
		String downLocation, String reasonText, String realName,String remark) {
		// The value stored under mCurrentTab is read here and handed to the submit listener
		// unchanged.
		String nowTime = positionPrefs.getString("mCurrentTab", "");
		View view = View.inflate(ApplyCarToXuanchengZhifaActivity.this, R.layout.car_easy_submit_dialog_to_province, null);
		final Dialog dialog = DialogUtil.createDialog(ApplyCarToXuanchengZhifaActivity.this, view, "\u786e\u8ba4\u63d0\u4ea4\u7528\u8f66\u7533\u8bf7");
		TextView time = (TextView) view.findViewById(R.id.startDatedialog);
		TextView renshu = (TextView) view.findViewById(R.id.usernumperson);
		TextView usePersonPhone = (TextView) view.findViewById(R.id.userpersonphone);
		TextView upplace = (TextView) view.findViewById(R.id.userpersonup);
		TextView downplace = (TextView) view.findViewById(R.id.userpersondown);
		TextView reason = (TextView) view.findViewById(R.id.userpersonreason);
		TextView car = (TextView) view.findViewById(R.id.userpersoncar);
		TextView driver = (TextView) view.findViewById(R.id.userpersondriiver);
		TextView day = (TextView) view.findViewById(R.id.usedays);
		TextView useperson = (TextView) view.findViewById(R.id.userperson);
		TextView tasktype = (TextView) view.findViewById(R.id.taskleibie);
		TextView scope = (TextView) view.findViewById(R.id.scorpe);
		TextView beizhu = (TextView) view.findViewById(R.id.dialog_beizu);
		LinearLayout driverlayout = (LinearLayout) view.findViewById(R.id.showdriverdialog);
		Button cancel = (Button) view.findViewById(R.id.dialogCancel);
		Button submit = (Button) view.findViewById(R.id.dialogSubmit);
		time.setText(startTime);
		// The driver row is always made visible in this dialog.
		driverlayout.setVisibility(View.VISIBLE);
		String carStr = "";
		String driverStr = "";		
		renshu.setText(peoplNum);
		// Shows the tel field, which submitApply has just set to the phone typed in phoneEdit, the
		// same value passed in as renyuanphone.
		usePersonPhone.setText(tel);
		upplace.setText(upLocation);
		downplace.setText(downLocation);
		// submitApply passes the trip reason as reasonText. The remark goes to the beizhu view.
		reason.setText(reasonText);
		useperson.setText(realName);
		day.setText(showDay);
		tasktype.setText(taskLevel);
		scope.setText(useScope);
		beizhu.setText(remark);
		// Car names are joined with commas and no trailing comma, for example "X,Y"; a null list
		// leaves the text empty.
		if(selectedCarModels != null) {
			for(int i=0;i<selectedCarModels.size();i++) {
				if(i == selectedCarModels.size()-1) {
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getName();
				} else {
					carStr = carStr + ((CarTypeModel)selectedCarModels.get(i)).getName() + ",";
				}				
			}
		}	
		car.setText(carStr);
		if(selectedDrivers != null) {
			for(int i=0;i<selectedDrivers.size();i++) {
				if(i == selectedDrivers.size()-1) {
					driverStr = driverStr + ((DriverModel)selectedDrivers.get(i)).getDriverName();
				} else {
					driverStr = driverStr + ((DriverModel)selectedDrivers.get(i)).getDriverName()+ ",";
				}
			}
		}
		driver.setText(driverStr);
		cancel.setOnClickListener(new ConfirmCancelListener(this,dialog));
		// The submit listener receives the same values the dialog displays, plus nowTime, so the
		// request is built from what the user confirmed.
		submit.setOnClickListener(new ConfirmSubmitListener(this,startTime,dialog,showDay,peoplNum,upLocation,downLocation,reasonText,renyuanphone,realName,remark,nowTime));
		
	}

	private void submitApply() {				
		// Every field is read fresh from the views, so the stored values match the form at the
		// moment of the tap.
		peopleNum = userCarNumEdit.getText().toString().trim();		
		startTime = dateShow.getText().toString().trim();
		upLocationText = upLocationEdit.getText().toString().trim();
		downLocationText = downLocationEdit.getText().toString().trim();
		reasonStr = reasonEdit.getText().toString().trim();
		remark = remarkEdit.getText().toString().trim();
		tel = phoneEdit.getText().toString().trim();
		
		unitText = unitShow.getText().toString().trim();
		String showDay = dayEdit.getText().toString().trim();
		// The count and the unit label are joined, for example "3" followed by the text in
		// unitShow; only the dayEdit part is checked for emptiness.
		dayCountText = showDay + unitText;
		driverids = driverIdsToString(selectedDrivers);
		cartypeids = carTypeIdsToString(selectedCarModels);		
		// Only the first failing check shows its toast: with no name and no start time, the user
		// sees only the name message. realName is rejected when empty or equal to the pleaseselect
		// text; the drop-off place, phone and remark are not checked.
		if(TextUtils.isEmpty(realName) || getResources().getString(R.string.pleaseselect).equals(realName)) {
			Toast.makeText(this, R.string.selectusercar, Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(startTime)) {
			Toast.makeText(this, R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(showDay)) {
			Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(upLocationText)) {
			Toast.makeText(this, R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(reasonStr)) {
			Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
		}
		else if (getResources().getString(R.string.selectusertasklevel).equals(taskLevel)) {
			// The toast reuses the same string that marks an unchosen task level.
			Toast.makeText(this, R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(cartypeids)) {
			Toast.makeText(this, R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
		} else {
			if(NetworkUtils.isNetworkAvailable(ApplyCarToXuanchengZhifaActivity.this)) {
				// A transfer car type requires at least one driver; flagZc records the outcome as
				// "1" or "0" and is also saved in drafts.
				boolean hasTransferDriver = hasTransferDriver(selectedCarModels);	//检测是否有转车司机
				if(hasTransferDriver) {
					flagZc = "1";
				} else {
					flagZc = "0";
				}
				if(hasTransferDriver && TextUtils.isEmpty(driverids)) {
					Toast.makeText(this, R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
				} else {
					showConfirmDialog(dayCountText, tel, peopleNum,	startTime, upLocationText, downLocationText, reasonStr, realName, remark);					
				}
				
			} else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}	
		
	}	
	
	/**
	 * find name index of given text
	 * @param nameList
	 * @param name
	 * @return
	 */
	final int findIndexByName(List nameList,String name) {
		// Returns the position of the first DeptModel whose name equals the text; an empty name or
		// no match returns 0, the same as a match at the first position.
		if(!TextUtils.isEmpty(name)) {
			for(int i=0;i<nameList.size();i++) {
				if (name.equals(((DeptModel)nameList.get(i)).getName())) {
					return i;
				}		
			}
		} 
		return 0;
	}
	
	/**
	 * toggle location popup
	 */
	private void toggleLocationPopup() {
		// A second tap closes the popup.
		if(locationPopup != null && locationPopup.isShowing()) {
			locationPopup.dismiss();
		} else {
			// The popup is shown before the connectivity check, so it also opens offline, together
			// with a toast.
			locationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if(NetworkUtils.isNetworkAvailable(ApplyCarToXuanchengZhifaActivity.this)) {
				// A list that is already loaded is reused; otherwise LocationFetchTask fetches it
				// from the common location URL.
				if(locationList != null && locationList.size() != 0) {
					LocationListAdapter locationListAdapter = new LocationListAdapter(this, locationList);
					locationListView.setAdapter(locationListAdapter);
				} else {
					new LocationFetchTask(this).execute(AppConstants.COMMON_LOCATION_URL);
				}
			} else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * add float menu
	 */
	@SuppressLint("InflateParams")
	private void addFloatMenu() {
	   // Adds a floating overlay button at the top right of the screen through the application's
	   // WindowManager.
	   floatLayoutParams = new WindowManager.LayoutParams();
	   windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
	   // TYPE_PHONE draws above other apps and needs the overlay permission; without it addView
	   // throws, and the catch below leaves floatMenuView null so onPause and onDestroy skip
	   // removal.
	   floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
	   floatLayoutParams.format = PixelFormat.RGBA_8888;
	   // FLAG_NOT_FOCUSABLE keeps key input going to the activity window.
	   floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	   floatLayoutParams.gravity = Gravity.TOP|Gravity.RIGHT;	   //调整悬浮窗口至右上角
	   floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	   floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	   floatMenuView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.alert_window_menu, null);  
	   try {
	      windowManager.addView(floatMenuView, floatLayoutParams);
	   } catch (WindowManager.BadTokenException | SecurityException e) {
	      floatMenuView = null;
	      return;
	   }
	   
	   floatImageButton = (ImageButton) floatMenuView.findViewById(R.id.alert_window_imagebtn);
	   floatMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,
	    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
	    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	      
	   floatImageButton.setOnClickListener(new FloatButtonClickListener(this));
	   
	   floatMenuView.setOnClickListener(new FloatViewClickListener(this));	   	   
	}
	
	/**
	 * store draft action
	 */
	final void saveDraft() {
		// The draft is keyed to the logged-in user id and marked present with flag=true;
		// restoreDraft needs both.
		SharedPreferences.Editor editor = applyCarPrefs.edit();
		editor.putBoolean("flag", true);
		editor.putString("userid", userId); //store userId of currently login user
		editor.putString("userphone", phoneEdit.getText().toString());
		editor.putString("renshu", userCarNumEdit.getText().toString());
		editor.putString("day", dayEdit.getText().toString());
		editor.putString("upplace", upLocationEdit.getText().toString());
		editor.putString("downplace", downLocationEdit.getText().toString());
		editor.putString("reason", reasonEdit.getText().toString());		
		editor.putString("flag_zc", flagZc);
		// Car types and drivers are stored in their pipe-and-comma forms; the start time, remark,
		// task type, scope and unit are not part of the draft.
		editor.putString("driverstrsv",driverInfoStr);
		editor.putString("cartypestrsv", carTypeInfoStr);
		editor.putString("servermodel", serverModel);
		editor.commit();
	}
	
	/**
	 * restore draft action
	 */
	final void restoreDraft() {
		// This local userId shadows the field, and the comparison uses this.userId. A missing
		// draft or another user's draft only shows a toast.
		String userId = applyCarPrefs.getString("userid", "");
		if(applyCarPrefs.getBoolean("flag", false) && userId.equals(this.userId)) {
			String phone = applyCarPrefs.getString("userphone", "");
			String renshu = applyCarPrefs.getString("renshu", "");
			String day = applyCarPrefs.getString("day", "");
	        
			String upplace = applyCarPrefs.getString("upplace", "");
			String downplace = applyCarPrefs.getString("downplace", "");
			String reason = applyCarPrefs.getString("reason", "");
			String servermodelsv = applyCarPrefs.getString("servermodel", "");
			driverInfoStr = applyCarPrefs.getString("driverstrsv", "");
			carTypeInfoStr = applyCarPrefs.getString("cartypestrsv", "");
			flagZc = applyCarPrefs.getString("flag_zc","");
			// The start time is not in the draft, so it is set to the current time as formatted by
			// DateUtil.
			String timeShow = DateUtil.formatDate(new Date());
			
			dateShow.setText(timeShow);
			phoneEdit.setText(phone);
			userCarNumEdit.setText(renshu);
			dayEdit.setText(day);
			upLocationEdit.setText(upplace);
			downLocationEdit.setText(downplace);
			reasonEdit.setText(reason);
			
			selectedDrivers = parseDrivers(driverInfoStr);
			System.out.println("driverinfor="+driverInfoStr);
			// Driver ids are rebuilt from the same string so that openDriverSelect passes the
			// restored selection.
			selectedDriverIds = parseDriverIds(driverInfoStr);
			DriverListAdapter driverAdapter = new DriverListAdapter(this,selectedDrivers);
			driverGridView.setAdapter(driverAdapter);
			driverGridView.setOnItemClickListener(new DriverItemClickListener(this));
			// Car types are restored only when the draft was saved under the same server model.
			if(servermodelsv.equals(this.serverModel)){
				selectedCarModels = parseCarTypes(carTypeInfoStr);
				// Only the first model gets the saved transfer flag, which is enough for
				// hasTransferDriver because it looks for any "1".
				if(selectedCarModels != null && selectedCarModels.size() != 0){
					((CarTypeModel)selectedCarModels.get(0)).setTransferFlag(flagZc);
				}
				CarTypeAdapter typeadapter = new CarTypeAdapter(this,selectedCarModels,true);
				carTypeGridView.setAdapter(typeadapter);
				carTypeGridView.setOnItemClickListener(new CarTypeItemClickListener(this));
			}
			
		} else {
			Toast.makeText(ApplyCarToXuanchengZhifaActivity.this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Removing the overlay on every pause and adding it on every resume keeps one floating
		// view per resumed period.
		if(floatMenuView!=null) {
			windowManager.removeView(floatMenuView);
			floatMenuView = null;
		}
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		addFloatMenu();
		StatService.onResume(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps on the views registered in initViews; ids without a case are ignored.
		switch(v.getId()) {	
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.selectdate:
			showDateTimePicker();
			break;
		case R.id.usetimedanwei:
			// A second tap on the unit field closes the popup; otherwise the popup drops down
			// under the tapped view.
			if(unitPopup.isShowing()) {
				unitPopup.dismiss();
			} else {
				unitPopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			locateCurrent();
			break;
		case R.id.btn_common:
			toggleLocationPopup();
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
}
