/*
 * Runs a car-use application form that loads its data, collects the user's input and hands it off
 * for submission. onCreate runs the setup steps in a fixed order: view binding and preferences,
 * then intent data and string arrays, then location, department or detail loading, spinners and
 * the two popups. Car types and drivers are picked in other activities and come back through
 * onActivityResult. They are kept both as lists and as comma-joined "a|b|c" strings, and
 * saveApplyState and restoreApplyState write and read those strings. submit validates the fields
 * and opens a confirmation dialog, whose submit button hands the values to
 * SubmitApplyClickListener.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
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
import com.obvoto.careasy.model.DeptNameModel;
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

public class ApplyProviceInnerUpdateActivity extends Activity implements View.OnClickListener {
	NoScrollGridView mgridView_car_type;
	NoScrollGridView mgridViewDriver;
	/**
	 * Driver ids sent to the driver picker so it can pre-mark them. The list is replaced by the
	 * picker's result or rebuilt from the saved driver string.
	 */
	List<String> listSelectsId;
	SharedPreferences submit_model;
	private SharedPreferences searchhistorysp;
	private SharedPreferences applysp;
	private SharedPreferences mcurrentPosition;
	/**
	 * Selected drivers serialized as "id|name|phone" entries joined by commas. The string is
	 * stored by saveApplyState and parsed back by readDriverFileLeib.
	 */
	String driverstr;
	/**
	 * Selected car types serialized as "id|name|no|model|seats" entries joined by commas, the same
	 * format readFileLeib parses.
	 */
	String cartypestr;
	/**
	 * Either "1" or "0", set by submit according to whether any selected car type reports the
	 * special-car flag. It is saved with the draft so the flag can be put back on restore.
	 */
	private String flag_zc;
	private String beizhu;
	String taskLevel;
	private String userCarNum;
	private String startTime;
	private String upLocation;
	private String downLocation;
	private String reasonstr;
	String carTypeId;
	String driverId;
	String userPhone;
	private String duration;
	String rolename;
	private String danweininter;
	String useScope;
	String useScopecode;
	private LinearLayout selectTime;
	String userid;
	private LinearLayout layout_reason;
	private LinearLayout showProvice;
	private String[] reasons;
	TextView titletxt;
	private View timeUnitPopupView;
	PopupWindow pop;
	PopupWindow popUplocation;
	private WindowManager.LayoutParams mLayout = null;
	/**
	 * Floating overlay view, non-null only while it is attached to windowManager. Every path that
	 * removes the view also sets this field back to null, so each removal runs once.
	 */
	private LinearLayout mFloatLayout;
	private View locationPopupView;
	private WindowManager windowManager;
	private ImageButton alertButton;
	private Button btnCommon;
	Spinner mSpinnerDept;
	Spinner mSpinnerName;
	ProgressBar mProgressbarDept;
	ProgressBar mProgressbarName;
	List<DeptNameModel> listDepart = new ArrayList<DeptNameModel>();
	List<DeptNameModel> listName = new ArrayList<DeptNameModel>();
	DeptListAdapter adapter;
	DeptListAdapter adaptername;
	String depName;
	DeptNameModel mDepartment;
	DeptNameModel mName;
	RelativeLayout relatvielayoutpopup;
	String localName;
	/**
	 * Server mode taken from the intent, or from the "servermodel" preference when the intent has
	 * none. The value "0" shows the task-level and scope fields, in the form and in the
	 * confirmation dialog.
	 */
	private String serverModel;
	String applyUserId;
	private Button mbtn_submit;
	private ImageView mimg_privious;
	private TextView mtxtTitle;
	private Calendar Cal;
	String dateBefore;
	private boolean networkStatus;
	/**
	 * Minute-precision format used by isValidTime to drop seconds from the current time before
	 * comparing.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	String latitude;
	String longitude;
	double mDestLat = 0, mDestLong = 0;
	String spareText1, spareText2;
	LocationClient mLocClient = null;
	String spareText3, spareText4, spareText5;
	/**
	 * Full car type list passed to and returned from the car picker, kept alongside the subset the
	 * user selected.
	 */
	private List<CarTypeModel> listCarTypes;
	List<CarTypeModel> listSelectCarType;
	/**
	 * Half the length of AppConstants.MINUTE_ARRAY, used as the initial minute in the time picker.
	 * For example, 12 entries give 6.
	 */
	int defaultMin = AppConstants.MINUTE_ARRAY.length / 2;
	private Bundle bundle;
	String serialNo;
	String organId;
	LinearLayout uplocationLocation;
	LinearLayout progressbarLoading;
	ListView listView_duwei_location;
	/**
	 * Cached common locations. When the list is non-empty, showPopupLocation reuses it instead of
	 * requesting the list again.
	 */
	List listLocations = new ArrayList();
	private LinearLayout usertimeDanwei;
	private LinearLayout hourLayout, dayLayout, halfDayLayout;
	TextView showDateText, showDanweiText;
	ProgressBar progressbarLocation;
	Spinner mSpinnerLeib, mSpinnerFanwei;
	String[] dutyListLevel, dutyListScore, dutyListScorecode;
	EditText mEditText, mEditText_reason, mPersonNum, mediPhone, mDay, mBeizhu;
	AutoCompleteTextView mDownlocation;
	private ArrayAdapter<String> mArrayAdapter;
	private RelativeLayout mLayout_selectcartype, mLayout_selectudriver;
	ArrayAdapter<String> mArrAdapLeib = null;
	ArrayAdapter<String> mArrAdapFanwei = null;
	/**
	 * Replaced, not merged, when a driver result arrives or a draft is restored.
	 */
	List<DriverModel> selectDriverList = new ArrayList<DriverModel>();

	/**
	 * The same listener instance is registered in startLocation and unregistered in stopLocation,
	 * so it must not be replaced while location is running.
	 */
	private BDLocationListener myListener = new UpdateLocationListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_apply_provice_inner_update);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		listCarTypes=new ArrayList<CarTypeModel>();
		listSelectCarType=new ArrayList<CarTypeModel>();
		reasons=getResources().getStringArray(R.array.user_car_reasons_provence);
		init();
		initData();
		startLocation();
		initSerialContent();
		initSpinnerLeib();
		initSpinnerFanWei();
		initUserScopePopupWindow();
		initUplocation();

	}

	private void initSerialContent() {
		// Departments are requested only when no serial number came with the intent. With a serial
		// number, initData has already requested the application detail instead.
		if (TextUtils.isEmpty(serialNo)) {
			requestDepart();
		}
	}

	private void init() {
		Cal=Calendar.getInstance();
		// This is read here for the first loads. The name request, the submit and the location list
		// check the current connection state again.
		networkStatus = NetworkUtils.isNetworkConnected(this);
		selectTime = (LinearLayout) findViewById(R.id.selectdate);
		uplocationLocation = (LinearLayout) findViewById(R.id.dingweilocationicon);
		usertimeDanwei = (LinearLayout) findViewById(R.id.usetimedanwei);
		showDateText = (TextView) findViewById(R.id.dateshow);
		showDanweiText = (TextView) findViewById(R.id.danwei);
		progressbarLocation=(ProgressBar)findViewById(R.id.progreeelocation);
		mEditText=(EditText)findViewById(R.id.up_location);
		mLayout_selectcartype=(RelativeLayout)findViewById(R.id.selectcartype);
		mLayout_selectudriver=(RelativeLayout)findViewById(R.id.selectdriver);
		mDownlocation=(AutoCompleteTextView)findViewById(R.id.down_location);
		mEditText_reason=(EditText)findViewById(R.id.ed_reason);
		mDay=(EditText)findViewById(R.id.txt_day);
		btnCommon=(Button)findViewById(R.id.btn_common);
		mgridView_car_type=(NoScrollGridView)findViewById(R.id.carTypegridView);
		mgridViewDriver=(NoScrollGridView)findViewById(R.id.drivergridView);
		mbtn_submit=(Button)findViewById(R.id.submit);
		mPersonNum=(EditText)findViewById(R.id.et_uusercarnum);
		mediPhone=(EditText)findViewById(R.id.txt_phone);
		mSpinnerLeib=(Spinner)findViewById(R.id.spin_leibie);
		mSpinnerFanwei=(Spinner)findViewById(R.id.spin_fanwei);
		mBeizhu=(EditText)findViewById(R.id.ed_beizu);
		mimg_privious=(ImageView)findViewById(R.id.btn_title_back);
		mtxtTitle=(TextView)findViewById(R.id.vboxcartitle);
		mtxtTitle.setText(R.string.updateapply);

		showProvice=(LinearLayout)findViewById(R.id.showprovice);


		mSpinnerDept=(Spinner)findViewById(R.id.spin_dept);
		mSpinnerName=(Spinner)findViewById(R.id.spin_name);
		mProgressbarDept=(ProgressBar)findViewById(R.id.progressdept);
		mProgressbarName=(ProgressBar)findViewById(R.id.progressname);
		submit_model=getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		searchhistorysp=getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		applysp=getSharedPreferences("applycar_infor.xml", Context.MODE_PRIVATE);
		mcurrentPosition=getSharedPreferences("currentposition", Context.MODE_PRIVATE);
		selectTime.setOnClickListener(this);
		uplocationLocation .setOnClickListener(this);
		mLayout_selectcartype.setOnClickListener(this);
		mLayout_selectudriver.setOnClickListener(this);
		usertimeDanwei.setOnClickListener(this);
		btnCommon.setOnClickListener(this);
		mbtn_submit.setOnClickListener(this);
		mimg_privious.setOnClickListener(this);
		layout_reason=(LinearLayout)findViewById(R.id.ll_user_car_reason);
		initReasonButtons();
		// The saved history feeds the destination field's autocomplete before the user types.
		String string = searchhistorysp.getString("history", "");
		showHistory(string);
	}

	private void initReasonButtons() {
		// Each reason chip appends its text to the reason field, separating it from existing text
		// with a full-width comma. Tapping "A" on an empty field gives "A", and then tapping "B"
		// gives "A，B".
		for (int i = 0; i < reasons.length; i++) {
			final View buttonView = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) buttonView.findViewById(R.id.tv);
			tv.setText(reasons[i]);
			tv.setTag(i+"");
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String str = mEditText_reason.getText().toString();
					if(TextUtils.isEmpty(str)) {
						str = ((TextView)v).getText().toString();
					} else {
						str += "，"+ ((TextView)v).getText().toString();
					}
					mEditText_reason.setText(str);
				}
			});
			layout_reason.addView(buttonView);
		}
	}

	/**
	 * Only the last 10 entries are offered as suggestions; with 12 saved entries, the last 10
	 * are shown.
	 */
	private void showHistory(String string) {
		// String.split drops trailing empty strings, so the comma-terminated history "A,B," yields
		// just A and B.
		final String[] strings = string.split(",");
		mArrayAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,  strings);
		if (strings.length>10){
			String [] newparttwo = new String[10];
			System.arraycopy(strings, strings.length - 10, newparttwo, 0, 10);
			mArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,  newparttwo);
        }
		mDownlocation.setAdapter(mArrayAdapter);
	}

	private void initSpinnerLeib() {
		mArrAdapLeib = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, dutyListLevel);
		mArrAdapLeib.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerLeib.setAdapter(mArrAdapLeib);
		// The last task level is the default, both in the spinner and in taskLevel. With four
		// levels, index 3 is selected.
		mSpinnerLeib.setSelection(dutyListLevel.length - 1, true);
		if (dutyListLevel.length!=0){
			taskLevel = dutyListLevel[dutyListLevel.length-1];
		}
		
		mSpinnerLeib.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				taskLevel = dutyListLevel[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void initSpinnerFanWei(){
		mArrAdapFanwei = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, dutyListScore);
		mArrAdapFanwei.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerFanwei.setAdapter(mArrAdapFanwei);
		mSpinnerFanwei.setSelection(0, true);
		if (dutyListScore.length!=0){
		// dutyListScore and dutyListScorecode are parallel arrays: the display text and its code
		// are always read at the same index.
		useScope = dutyListScore[0];
		useScopecode=dutyListScorecode[0];	}
		mSpinnerFanwei.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			useScope = dutyListScore[position];
		useScopecode=dutyListScorecode[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	//获取部门信息
	final void requestDepart() {
		if (networkStatus) {
			new RequestDeptTask(this).execute(AppConstants.DEPT_LIST_API);
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Static bridge that lets code outside this class call the private requestName.
	 */
	static void requestName(ApplyProviceInnerUpdateActivity activity, String depCode) {
		activity.requestName(depCode);
	}

	private void requestName(String depCode){
		// Unlike requestDepart, this checks connectivity at call time rather than using the value
		// stored in init.
		if (NetworkUtils.isNetworkConnected(ApplyProviceInnerUpdateActivity.this)) {
			new RequestNameTask(this).execute(depCode,AppConstants.NAME_LIST_API);
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
		
	}

	//保存搜索历史记录
	final void saveHistory(){
		// The history is a single comma-terminated string such as "A,B,". The new entry is written
		// only if it is not already one of its entries, and blank input is ignored.
		String serachString=mDownlocation.getText().toString().trim();
		// The text is appended before the duplicate check, but the builder is only committed when
		// the check passes. With history "A,B,", the input "B" finds ",B," in ",A,B," and nothing
		// is written, while the input "C" stores "A,B,C,".
		SharedPreferences sp = getSharedPreferences("search_history.xml", Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		StringBuilder sb=new StringBuilder(longhistory);
		if (!TextUtils.isEmpty(serachString)){
      	sb.append(serachString+",");
      	if (!(","+longhistory).contains(","+serachString+",")) {
      		SharedPreferences.Editor editor = sp.edit();
  			editor.putString("history", sb.toString());
  			editor.commit();
			}
			}
	}
	private void initData() {
		userPhone = submit_model.getString("phone", "");
		rolename= submit_model.getString("realname", "");

		mediPhone.setHint(getResources().getString(R.string.chengcherenphone)+"("+userPhone+")");
		// These arrays are loaded before the bundle check, so the spinner setup can use them even
		// when the intent has no extras.
		dutyListLevel = getResources().getStringArray(R.array.tasktype_list_apply);
		dutyListScore = getResources().getStringArray(R.array.usecar_list);
       	dutyListScorecode=getResources().getStringArray(R.array.usecar_list_int);

		//获取详情需要获取serialNo
		bundle=getIntent().getExtras();
		if (bundle!=null){
			serialNo=bundle.getString("sn");
			organId=bundle.getString("organid");
			userid=bundle.getString("userid");
			applyUserId=userid;
			serverModel=bundle.getString("servermodel");
			System.out.println("userid: "+userid);
			System.out.println("servermodel: "+serverModel);
			Log.v("---ly---",String.valueOf(serialNo));
			// A non-empty serial number triggers the detail request immediately, using the network
			// state stored in init.
			if (!TextUtils.isEmpty(serialNo)){
				requestApplyUseCarPage(serialNo);
			}
            if (TextUtils.isEmpty(serverModel)){
			    serverModel= submit_model.getString("servermodel", "");
            }
			// When the intent has no extras, this whole block is skipped and showProvice keeps its
			// layout visibility.
			if (!TextUtils.isEmpty(serverModel)){
			if ("0".equals(serverModel)){
				showProvice.setVisibility(View.VISIBLE);
			}else {
				showProvice.setVisibility(View.GONE);
			}
			}else {
				showProvice.setVisibility(View.GONE);
			}
			localName="";
		}
		
	}

	@SuppressLint("InflateParams")
	private void initUserScopePopupWindow() {
		timeUnitPopupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_usetime_danwei,null);
		pop = new PopupWindow(timeUnitPopupView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		hourLayout=(LinearLayout)timeUnitPopupView.findViewById(R.id.xiaoshi);
		dayLayout=(LinearLayout)timeUnitPopupView.findViewById(R.id.day);
		halfDayLayout=(LinearLayout)timeUnitPopupView.findViewById(R.id.banday);
		// Each time-unit option has its own listener class, and each listener gets this activity.
		hourLayout.setOnClickListener(new HourUnitClickListener(this));
		dayLayout.setOnClickListener(new DayUnitClickListener(this));
		halfDayLayout.setOnClickListener(new HalfDayUnitClickListener(this));
	}

	@SuppressLint("InflateParams")
	private void initUplocation() {
		locationPopupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		popUplocation = new PopupWindow(locationPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		ColorDrawable dw = new ColorDrawable(0x7F000000);
		
		popUplocation.setBackgroundDrawable(dw);

		popUplocation.setOutsideTouchable(true);
		popUplocation.setFocusable(true);
		popUplocation.setAnimationStyle(R.style.AnimBottom);
		relatvielayoutpopup=(RelativeLayout)locationPopupView.findViewById(R.id.pop_layout);
		progressbarLoading=(LinearLayout)locationPopupView.findViewById(R.id.loadingpar);

		listView_duwei_location=(ListView)locationPopupView.findViewById(R.id.uplocationlistView);
		relatvielayoutpopup.setOnClickListener(this);
		// This listener replaces the one set on the line above, so a tap on the popup background
		// only dismisses the popup.
		relatvielayoutpopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popUplocation.isShowing()) {
					popUplocation.dismiss();
				}
			}
		});
		listView_duwei_location.setOnItemClickListener(new CommonLocationItemClickListener(this));

	}

	private void requestApplyUseCarPage(String serialNo) {
		if (networkStatus) {
			new RequestDetailTask(this).execute(serialNo,AppConstants.APPLY_DETAIL_API);
		}  else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置定位属性
	 */
	private void startLocation() {
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		// GPS-first positioning with BD-09 coordinates, repeated every 5000 ms after start.
		// requestLocation asks for an immediate fix as well.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
		mLocClient.requestLocation();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// This only acts on a started client. The listener and client are then set to null, so a
		// second call does nothing.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.unRegisterLocationListener(myListener);
			myListener = null;
			mLocClient.stop();
			mLocClient = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopLocation();
		super.onDestroy();

		// Removes the overlay if onPause did not already remove it.
		if (mFloatLayout != null) {
			windowManager.removeView(mFloatLayout);
			mFloatLayout = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume adds a new overlay each time, so removing it here keeps at most one attached
		// across pause and resume cycles.
		if (mFloatLayout != null) {
			windowManager.removeView(mFloatLayout);
			mFloatLayout = null;
		}
		StatService.onPause(this);
	}

@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	showAlert();
}

	/**
	 * Static bridge that lets code outside this class call the private readFileLeib.
	 */
	static List readFileLeib(ApplyProviceInnerUpdateActivity activity, String carType) {
		return activity.readFileLeib(carType);
	}

	private List<CarTypeModel> readFileLeib(String carType) {
		List<CarTypeModel> carTypeList=new ArrayList<CarTypeModel>();
		if (!TextUtils.isEmpty(carType)){
		// Entries are separated by commas and fields by "|". Entries without exactly five fields
		// are skipped. For example, "3|S|A1|M|5" becomes a checked car type with 5 seats, and a
		// non-numeric seat field makes Integer.valueOf throw NumberFormatException.
		String[] carsList=carType.split(",");
		for (int i = 0; i < carsList.length; i++) {
			String[] carNo=carsList[i].split("\\|");
			if (carNo!=null&&carNo.length==5){
				CarTypeModel bean=new CarTypeModel();
				bean.setCarTypeId(carNo[0]);
				bean.setCarTypeName(carNo[1]);
				bean.setCarNo(carNo[2]);
				bean.setCarModel(carNo[3]);
				bean.setSeats(Integer.valueOf(carNo[4]));//座位数
				bean.setUseType(1);
				bean.setChecked(true);
				carTypeList.add(bean);
			}
		}}
		return carTypeList;
	}

	/**
	 * Static bridge that lets code outside this class call the private readDriverFileLeib.
	 */
	static List readDriverFileLeib(ApplyProviceInnerUpdateActivity activity, String driverType) {
		return activity.readDriverFileLeib(driverType);
	}

	/**
	 * 解析数据为司机列表
	 */
	private List<DriverModel>  readDriverFileLeib(String driverType) {
		List<DriverModel> carTypeList=new ArrayList<DriverModel>();
		if (!TextUtils.isEmpty(driverType)) {
			String[] carsList = driverType.split(",");
			for (int i = 0; i < carsList.length; i++) {
				String[] carNo = carsList[i].split("\\|");
				// Only entries with exactly three fields become drivers. "7|x|y,9|z" gives a
				// single driver with id 7.
				if (carNo != null && carNo.length == 3) {
					DriverModel bean = new DriverModel();
					bean.setId(carNo[0]);
					bean.setName(carNo[1]);
					bean.setPhone(carNo[2]);
					carTypeList.add(bean);
				}
			}
		}
		return carTypeList;
	}

	/**
	 * 司机信息转成String
	 */
	private String joinDrivers(List<DriverModel> carTypes) {
		String ids="";
		if (carTypes==null||carTypes.size()==0){
			return ids;
		}

		// Writes the same "id|name|phone" format that readDriverFileLeib reads, with a comma after
		// every entry but the last.
		for (int i = 0; i < carTypes.size(); i++) {
			if (i == carTypes.size()-1){
				ids += carTypes.get(i).getId()+ "|"
						+carTypes.get(i).getName() + "|"
						+carTypes.get(i).getPhone();
			}else {
				ids += carTypes.get(i).getId() + "|"
			    +carTypes.get(i).getName() + "|"
				+carTypes.get(i).getPhone() + ",";
			}
		}
		return ids;
	}
	/**
	 * 从串成String的司机列表中解析出司机id
	 */
	final List<String> readDriverId(String DriverId) {
		List<String> DriverIdList=new ArrayList<String>();
		if (!TextUtils.isEmpty(DriverId)){
		// Keeps the first field of each entry. "7|x|y,9|z|w" gives ["7","9"], and an empty input
		// gives an empty list.
		String[] carsList=DriverId.split(",");
		for (int i = 0; i < carsList.length; i++) {
			String[] carNo=carsList[i].split("\\|");
			if (carNo!=null){
				DriverIdList.add(carNo[0]);
			}
		} }
		return DriverIdList;
	}

	/**
	 * 车辆信息转成String
	 */
	private String joinCarTypes(List<CarTypeModel> carTypes) {
		String ids="";
		if (carTypes==null||carTypes.size()==0){
			return ids;
		}

		// This is the inverse of readFileLeib: five "|" fields per entry and commas only between
		// entries. An empty or null list gives "".
		for (int i = 0; i < carTypes.size(); i++) {
			if (i == carTypes.size()-1){
				ids += carTypes.get(i).getCarTypeId() + "|"
						+carTypes.get(i).getCarTypeName() + "|"
						+carTypes.get(i).getCarNo() + "|"
						+carTypes.get(i).getCarModel() + "|"
						+carTypes.get(i).getSeats();
			}else {
				ids += carTypes.get(i).getCarTypeId() + "|"
						+carTypes.get(i).getCarTypeName() + "|"
						+carTypes.get(i).getCarNo() + "|"
						+carTypes.get(i).getCarModel() + "|"
						+carTypes.get(i).getSeats() + ",";
			}
		}
		return ids;
	}

private String mtimeFormate="yyyy-MM-dd HH:mm";

	private void selectTime() {
		AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
		View mSelectTime = View.inflate(this, R.layout.car_easy_date_time_picker, null);
		DatePicker mdatePick = (DatePicker) mSelectTime.findViewById(R.id.datePicker);
		TimePicker mtimePick = (TimePicker) mSelectTime.findViewById(R.id.timePicker);
		mbuilder.setTitle(R.string.selectdata);
			mbuilder.setView(mSelectTime); //设置view到dialog
		// The pickers start at the current date and hour. The minute is set to defaultMin and then
		// passed to DateUtil.initTimePicker.
		Cal.setTimeInMillis(System.currentTimeMillis());
		mdatePick.init(Cal.get(Calendar.YEAR), Cal.get(Calendar.MONTH), Cal.get(Calendar.DAY_OF_MONTH), null);
		mtimePick.setIs24HourView(true);
		mtimePick.setCurrentHour(Cal.get(Calendar.HOUR_OF_DAY));
		mtimePick.setCurrentMinute(defaultMin);
		DateUtil.initTimePicker(mtimePick);

		// The confirm listener receives both pickers and reads the chosen date and time from them
		// when pressed.
		mbuilder.setPositiveButton(R.string.submit, new DateTimeConfirmListener(this, mdatePick, mtimePick))
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
							}
						});
		mbuilder.create().show();
	}

	/**
	 * Static bridge that lets code outside this class call the private isValidTime.
	 */
	static boolean isValidTime(ApplyProviceInnerUpdateActivity activity, Date seletedTime) {
		return activity.isValidTime(seletedTime);
	}

	//所选时间不早于当前时间

	private boolean isValidTime(Date seletedTime){
		boolean isEffiTime=false;
		Calendar calendars=Calendar.getInstance();
		Date time=calendars.getTime();

	  // Formatting and reparsing drops the seconds, so a time in the current minute counts as
	  // valid. At 10:30:45, a selection of 10:30 is not before 10:30 and passes.
	  String s= dateFormat.format(time);
		try {
			Date aftertoday=dateFormat.parse(s);
			System.out.println("nowtime="+s);
			System.out.println("seltime="+seletedTime);
			if (aftertoday.after(seletedTime)){
				Toast.makeText(ApplyProviceInnerUpdateActivity.this,R.string.alertmsg,Toast.LENGTH_SHORT).show();
			}else {
				isEffiTime=true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
			// If the current time cannot be reparsed, the selection is accepted rather than
			// rejected.
			isEffiTime=true;
		}
		return isEffiTime;
	}

	private void requestLocation() {

		// Until both coordinate strings are filled, only a toast is shown and no lookup starts.
		if (!TextUtils.isEmpty(latitude)&&!TextUtils.isEmpty(longitude)){
			System.out.println("myLatitude: "+latitude+" myLongitude: "+longitude);
			new AutoLocationTask(this).execute(latitude, longitude);
		}else {
			Toast.makeText(ApplyProviceInnerUpdateActivity.this,R.string.locationnowing,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开选择车辆页面
	 */
	final void requestCar(){
		// Request code 0 is matched in onActivityResult. Both the selection and the full list go
		// out so the picker can show its current state.
		Intent intent = new Intent(ApplyProviceInnerUpdateActivity.this, MySelectCarSelfActivity.class);
		intent.putExtra("carSelect", 0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) listSelectCarType);
		bundle.putSerializable("carTypeModels", (Serializable) listCarTypes);
		bundle.putString("userid",userid);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * 打开司机选择页面
	 */
	final void requestDriver(){
		// A driver can only be chosen after at least one car type. The joined ids are non-empty
		// exactly when listSelectCarType has entries.
		carTypeId = joinCarTypeIds(listSelectCarType);
		if (!TextUtils.isEmpty(carTypeId)){
			Intent intent = new Intent(ApplyProviceInnerUpdateActivity.this, MySelectDriverActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selectIds", (ArrayList<String>) listSelectsId);
		 bundle.putString("userid",userid);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}else {
			Toast.makeText(ApplyProviceInnerUpdateActivity.this,R.string.cartypenotnull,Toast.LENGTH_SHORT).show();
		}
	}

@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the driver picker. The old list is cleared and then replaced by the
		// returned list, and driverstr is rebuilt so a later saveApplyState stores the new choice.
		if (requestCode==1&&data!=null) {
			//获取司机列表
			selectDriverList.clear();
			selectDriverList =data.getParcelableArrayListExtra("listDrivers");
			listSelectsId = data.getStringArrayListExtra("selectIds");
			DriverListAdapter driverAdapter = new DriverListAdapter(this, selectDriverList);
			driverstr = joinDrivers(selectDriverList);
			System.out.println("driverstrsv=" + driverstr);
			mgridViewDriver.setAdapter(driverAdapter);
		} else if (requestCode==0&&data!=null) {
		Bundle intentBundle = data.getExtras();
		if (intentBundle != null) {
			listSelectCarType = (List<CarTypeModel>) intentBundle.getSerializable("selectModels");
			listCarTypes = (List<CarTypeModel>) intentBundle.getSerializable("carTypeModels");
			CarTypeAdapter adapterCarType = new CarTypeAdapter(ApplyProviceInnerUpdateActivity.this, listSelectCarType, true);
			mgridView_car_type.setAdapter(adapterCarType);
			cartypestr=joinCarTypes(listSelectCarType);
		}
	}
}

//判断车辆中间有无专车
	private boolean hasProvinceCar(List<CarTypeModel> carTypeModels) {
		// Returns true if any car type's special-car flag is "1". It returns false for a null or
		// empty list.
		if (carTypeModels!=null&&carTypeModels.size()!=0){
		for (int i = 0; i < carTypeModels.size(); i++) {
			if ("1".equals(carTypeModels.get(i).getHasZhuanche())){
				return true;
			}
		}
	}
	return false;
	}

	//转成id所需要的string
	private String joinDriverIds(List<DriverModel> driverModels){
		String ids="";
		if (driverModels==null||driverModels.size()==0){
			return ids;
		}
		// Ids are joined with "|", not commas, so [7, 9] gives "7|9". This differs from the entry
		// format used by joinDrivers.
		for (int i = 0; i < driverModels.size(); i++) {
			if (i == driverModels.size()-1){
				ids += driverModels.get(i).getId();
			}else {
				ids += driverModels.get(i).getId() + "|";
			}
		}
		return ids;
	}

	private String joinCarTypeIds(List<CarTypeModel> carTypes) {
		String ids="";
		if (carTypes==null||carTypes.size()==0){
			return ids;
		}

		// Same "|" joining as joinDriverIds. submit and requestDriver use an empty result to mean
		// that no car type is chosen.
		for (int i = 0; i < carTypes.size(); i++) {
			if (i == carTypes.size()-1){
				ids += carTypes.get(i).getCarTypeId();
			}else {
				ids += carTypes.get(i).getCarTypeId() + "|";
			}
		}
		return ids;
	}

	//根据提交的数据显示确认对话框

	private void showDialog(String durationInter,String mediPhone,String userCarNum,String startTime, String upLocation,
							String downLocation,String reason,String name,String because) {
		 // Current tab value from preferences. It is not shown here but is passed on to the submit
		 // listener.
		 String ableStr = mcurrentPosition.getString("mCurrentTab", "");
		 View  dialogView = View.inflate(this, R.layout.car_easy_submit_dialog_to_province, null);

		 final Dialog dialog = DialogUtil.createDialog(this, dialogView, "确认提交用车申请");
		
		 TextView dialogStartTime = (TextView) dialogView.findViewById(R.id.startDatedialog);
		 TextView dialogUserPerson = (TextView) dialogView.findViewById(R.id.usernumperson);
		 TextView dialogPhone = (TextView) dialogView.findViewById(R.id.userpersonphone);
		 TextView dialogUpLocation = (TextView) dialogView.findViewById(R.id.userpersonup);
		 TextView dialogDownLocation = (TextView) dialogView.findViewById(R.id.userpersondown);
		 TextView dialogReason = (TextView) dialogView.findViewById(R.id.userpersonreason);
		 TextView dialogCarType = (TextView) dialogView.findViewById(R.id.userpersoncar);
		 TextView dialogDriverType = (TextView) dialogView.findViewById(R.id.userpersondriiver);
		 TextView durations=(TextView)dialogView.findViewById(R.id.usedays);
		 TextView personNum=(TextView)dialogView.findViewById(R.id.userperson);
		 TextView taskLeibie=(TextView)dialogView.findViewById(R.id.taskleibie);
		 TextView rangeFanwei=(TextView)dialogView.findViewById(R.id.scorpe);
		 TextView bebiz=(TextView)dialogView.findViewById(R.id.dialog_beizu);
		 LinearLayout showtaskdialog=(LinearLayout)dialogView.findViewById(R.id.showtaskdialog);
		 LinearLayout showfanweidialog=(LinearLayout)dialogView.findViewById(R.id.showfanweidialog);
		 View showlinedialog=dialogView.findViewById(R.id.showlinedialog);
		 Button cancelBtn = (Button) dialogView.findViewById(R.id.dialogCancel);
		 Button submitButton = (Button) dialogView.findViewById(R.id.dialogSubmit);

		dialogStartTime.setText(startTime);

		 // The task-level and scope rows follow the same rule as showProvice in initData: they are
		 // visible only when serverModel is "0".
		 if (!TextUtils.isEmpty(serverModel)){
		 if ("0".equals(serverModel)){
			 showtaskdialog.setVisibility(View.VISIBLE);
			 showfanweidialog.setVisibility(View.VISIBLE);
			 showlinedialog.setVisibility(View.VISIBLE);
		 }else {
			 showtaskdialog.setVisibility(View.GONE);
			 showfanweidialog.setVisibility(View.GONE);
			 showlinedialog.setVisibility(View.GONE);
		 }}else{
			 showtaskdialog.setVisibility(View.GONE);
			 showfanweidialog.setVisibility(View.GONE);
			 showlinedialog.setVisibility(View.GONE);
		 }

		dialogUserPerson.setText(userCarNum);
		// Shows the userPhone field, which submit sets from the phone input just before calling
		// this method.
		dialogPhone.setText(userPhone);
		dialogUpLocation.setText(upLocation);
		dialogDownLocation.setText(downLocation);
		dialogReason.setText(reason);
		 personNum.setText(name);
		 durations.setText(durationInter);
		 taskLeibie.setText(taskLevel);
		 rangeFanwei.setText(useScope);
		 bebiz.setText(because);
		 // Car numbers and driver names are listed comma-separated, with no trailing comma. An
		 // empty selection leaves the field blank.
		 String carNo="";
		 if (listSelectCarType!=null){
			 for (int j = 0; j < listSelectCarType.size(); j++) {
				if (j==listSelectCarType.size()-1){
					carNo+=listSelectCarType.get(j).getCarNo();
				}else {
					carNo+=listSelectCarType.get(j).getCarNo()+",";
				}
			}
		 }
		 dialogCarType.setText(carNo);
		 String driverNo="";
		if (selectDriverList!=null){
			for (int j = 0; j < selectDriverList.size(); j++) {
				if (j==selectDriverList.size()-1){
					driverNo+=selectDriverList.get(j).getName();
				}else {
					driverNo+=selectDriverList.get(j).getName()+",";
				}
			}
		}
		 dialogDriverType.setText(driverNo);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});

		// The dialog is only built and bound here, and the submit listener receives every value
		// the dialog shows.
		submitButton.setOnClickListener(new SubmitApplyClickListener(this, startTime, dialog, durationInter, userCarNum,
				upLocation, downLocation, reason, mediPhone, name, because, ableStr));
		
	}

	private void submit() {
		userCarNum = mPersonNum.getText().toString().trim();
		startTime = showDateText.getText().toString().trim();
		upLocation = mEditText.getText().toString().trim();
		downLocation = mDownlocation.getText().toString().trim();
		reasonstr = mEditText_reason.getText().toString().trim();
		danweininter=showDanweiText.getText().toString().trim();
		String cartyleInter=mDay.getText().toString().trim();
		beizhu = mBeizhu.getText().toString().trim();

		// Amount and unit are concatenated. "2" in the day field plus the selected unit label
		// gives "2" followed by that label.
		duration = cartyleInter + danweininter;
		driverId = joinDriverIds(selectDriverList);
		carTypeId = joinCarTypeIds(listSelectCarType);
		// Checks run in this order and only the first failing one shows its toast. The user name,
		// start time, amount, pickup place, reason, task level, car type and then connectivity
		// must each pass before the dialog opens.
		if (TextUtils.isEmpty(rolename)) {
			Toast.makeText(ApplyProviceInnerUpdateActivity.this, R.string.selectusercar, Toast.LENGTH_SHORT).show();
		} else if (getResources().getString(R.string.pleaseselect).equals(rolename)) {
			Toast.makeText(ApplyProviceInnerUpdateActivity.this, R.string.selectusercar, Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(startTime)) {
					Toast.makeText(ApplyProviceInnerUpdateActivity.this, R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(cartyleInter)){
						Toast.makeText(ApplyProviceInnerUpdateActivity.this, R.string.inputusedays, Toast.LENGTH_SHORT).show(); }else if(TextUtils.isEmpty(upLocation)){
						Toast.makeText(ApplyProviceInnerUpdateActivity.this, R.string.inputshanglocation, Toast.LENGTH_SHORT).show(); } else if (TextUtils.isEmpty(reasonstr)) {
				Toast.makeText(ApplyProviceInnerUpdateActivity.this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
			}  else if(getResources().getString(R.string.selectusertasklevel).equals(taskLevel)){
			Toast.makeText(ApplyProviceInnerUpdateActivity.this, R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(carTypeId)) {
			Toast.makeText(ApplyProviceInnerUpdateActivity.this, R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
		}else if (NetworkUtils.isNetworkConnected(ApplyProviceInnerUpdateActivity.this)){
						userPhone = mediPhone.getText().toString().trim();
						boolean hasSpecia = hasProvinceCar(listSelectCarType);
						if (hasSpecia){
						flag_zc="1";
					}else {
						flag_zc="0";
					}
						// When a special-car type is selected, at least one driver must also be
						// selected.
						if (hasSpecia&&TextUtils.isEmpty(driverId)){
								Toast.makeText(ApplyProviceInnerUpdateActivity.this,R.string.selectzhuanchedriver,Toast.LENGTH_SHORT).show();
							}else {
								showDialog(duration, userPhone, userCarNum, startTime, upLocation, downLocation, reasonstr, rolename, beizhu);
							}
		} else {
			Toast.makeText(ApplyProviceInnerUpdateActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	//查找id在列表中的位置，找不到时返回0
	final int findDeptIndex(List<DeptNameModel> list, String id) {
		// Returns the index of the first entry whose id matches. A missing or empty id falls back
		// to 0, the first entry.
		if (!TextUtils.isEmpty(id)) {
			for (int i = 0; i < list.size(); i++) {
				if (id.equals(list.get(i).getId())) {
					return i;
				}
			}
		}
		return 0;
	}

	private void showPopupLocation() {

		// Acts as a toggle. The list is fetched only when nothing is cached, and the popup still
		// opens when offline, showing just a toast.
		if (popUplocation!=null&&popUplocation.isShowing()) {
			popUplocation.dismiss();
		}else {
			popUplocation.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkConnected(ApplyProviceInnerUpdateActivity.this)) {
				if (listLocations==null||listLocations.size()==0){
					new RequestRemLocationTask(this).execute(AppConstants.COMMON_LOCATION_API);
				}else {
					LocationListAdapter mLocationListAdapter = new LocationListAdapter(ApplyProviceInnerUpdateActivity.this, listLocations);
					listView_duwei_location.setAdapter(mLocationListAdapter);
				}
			}
			else {
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		// Dispatches every click registered in init. Ids with no case here are ignored.
		switch (v.getId()) {
		case  R.id.btn_title_back:
			finish();
			break;
		case R.id.selectdate:
			selectTime();
			break;
		case R.id.usetimedanwei:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon:
			requestLocation();
			break;
		case R.id.btn_common:
			showPopupLocation();
			break;
		case  R.id.selectcartype:
			requestCar();
			break;
		case R.id.selectdriver:
			requestDriver();
			break;
		case  R.id.submit:
			submit();
			break;
			default:
				break;
		}
	}

	@SuppressLint("InflateParams")
	private void showAlert() {
		mLayout = new WindowManager.LayoutParams();
		Application application = getApplication();
		application = this.getApplication();
		windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
		// TYPE_PHONE with FLAG_NOT_FOCUSABLE draws the overlay above other windows without taking
		// key input. Adding it can fail without overlay permission.
		mLayout.type = WindowManager.LayoutParams.TYPE_PHONE;
		mLayout.format = PixelFormat.RGBA_8888;
		mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayout.gravity = Gravity.TOP| Gravity.RIGHT ;
		mLayout.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		mFloatLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.alert_window_menu, null);
		try {
			windowManager.addView(mFloatLayout, mLayout);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			// On failure the field is cleared, so onPause and onDestroy do not try to remove a
			// view that was never added.
			mFloatLayout = null;
			return;
		}
		alertButton = (ImageButton) mFloatLayout.findViewById(R.id.alert_window_imagebtn);
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		alertButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the button or the layout removes the overlay and clears the field, so
				// the next pause skips the removal.
				windowManager.removeView(mFloatLayout);
				mFloatLayout=null;
			}
		});
		mFloatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				windowManager.removeView(mFloatLayout);
				mFloatLayout=null;
			}
		});

	}

/*
 * 保存用车状态
 */
	final void saveApplyState() {
		// Stores the form text and the serialized car type and driver strings under the current
		// userid, and sets "flag" so restoreApplyState accepts the draft.
		SharedPreferences.Editor editor = applysp.edit();
		editor.putBoolean("flag", true);
		editor.putString("userid", userid);
		editor.putString("userphone", mediPhone.getText().toString());
		editor.putString("renshu", mPersonNum.getText().toString());
		editor.putString("day", mDay.getText().toString());
		editor.putString("upplace", mEditText.getText().toString());
		editor.putString("downplace", mDownlocation.getText().toString());
		editor.putString("reason", mEditText_reason.getText().toString());
		editor.putString("flag_zc", flag_zc);
		editor.putString("driverstrsv", driverstr);
		editor.putString("cartypestrsv", cartypestr);
		 editor.putString("servermodel", serverModel);
		editor.commit();
	}

/*
 * 恢复用车状态
 */
	final void restoreApplyState() {
		String mUserid = applysp.getString("userid", "");
		boolean flag = applysp.getBoolean("flag", false);
		// A draft is restored only when one was saved and its userid matches the current one.
		// Otherwise the user is asked to apply first.
		if (flag&&mUserid.equals(userid)){
			String userphone=applysp.getString("userphone","");
			String renshu=applysp.getString("renshu","");
			String day=applysp.getString("day","");
			String upplace=applysp.getString("upplace","");
			String downplace=applysp.getString("downplace","");
			String reason=applysp.getString("reason","");
			String servermodel=applysp.getString("servermodel","");
			driverstr=applysp.getString("driverstrsv","");
			cartypestr=applysp.getString("cartypestrsv","");
			flag_zc=applysp.getString("flag_zc","");
            // The start time is reset to now instead of being taken from the draft.
            String dateTimeInter=DateUtil.formatDate(new Date());
			showDateText.setText(dateTimeInter);
			mediPhone.setText(userphone);
			mPersonNum.setText(renshu);
			mDay.setText(day);
			mEditText.setText(upplace);
			mDownlocation.setText(downplace);
			mEditText_reason.setText(reason);

			selectDriverList=readDriverFileLeib(driverstr);
			System.out.println("driverinfor="+driverstr);

			listSelectsId=readDriverId(driverstr);
			DriverListAdapter driverAdapter = new DriverListAdapter(ApplyProviceInnerUpdateActivity.this, selectDriverList);
			mgridViewDriver.setAdapter(driverAdapter);
			mgridViewDriver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Toast.makeText(ApplyProviceInnerUpdateActivity.this, position+ "个司机", Toast.LENGTH_SHORT).show();
				}
			});


			//用车类型
			if (servermodel.equals(serverModel)){
			listSelectCarType=readFileLeib(cartypestr);
            if (listSelectCarType!=null&&listSelectCarType.size()!=0){
			listSelectCarType.get(0).setHasZhuanche(flag_zc);}
			CarTypeAdapter adapterCarType = new CarTypeAdapter(ApplyProviceInnerUpdateActivity.this, listSelectCarType, true);
			mgridView_car_type.setAdapter(adapterCarType);
			mgridView_car_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Toast.makeText(ApplyProviceInnerUpdateActivity.this, listSelectCarType.get(position).getCarModel(), Toast.LENGTH_SHORT).show();
				}
			});}

		}else {
            Toast.makeText(ApplyProviceInnerUpdateActivity.this,R.string.applyfirst,Toast.LENGTH_SHORT).show();
        }
	}

}
