/*
 * Shows a car-use application form, checks it, and opens a confirmation dialog whose submit button
 * is handled by HuangshanZhifaSubmitListener. onCreate runs a fixed sequence: bind views and
 * preference files, read login data and intent extras (loading an existing application when an
 * "sn" extra is present), start location updates, fetch unit info for new applications, and build
 * the spinners and popups. Car types and drivers are picked in other activities through
 * startActivityForResult with request codes 0 and 1, and onActivityResult stores the returned
 * lists and their text summaries. A draft can be written to a preference file and restored for the
 * same user. HuangshanZhifa* helper tasks and listeners receive this activity and can use its
 * package-visible fields and methods.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.obvoto.careasy.adapter.DeptAdapter;
import com.obvoto.careasy.adapter.DriverListAdapter;
import com.obvoto.careasy.adapter.LocationAdapter;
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
import java.util.Iterator;
import java.util.List;

public class ApplyCarToHuangshanZhifaActivity extends Activity implements
		OnClickListener {
	/**
	 * Preference file holding destination history under the key "history"; initView reads it and
	 * saveHistory appends to it.
	 */
	private static final String FILENAME = "search_history.xml";
	/**
	 * Login preferences; supplies "phone" and "realname", and "servermodel" when the intent
	 * carries none.
	 */
	private static final String REPSW = "rempsw.xml";
	/**
	 * Read only in showAlertDialog, where "mCurrentTab" is passed on to the submit listener.
	 */
	private static final String CURRENTPOSITION = "currentposition";
	/**
	 * Draft store written by storeLocal and read by retrieveLocal.
	 */
	private static final String APPLYINFOR = "applycar_infor.xml";
	NoScrollGridView carTypegridView;
	NoScrollGridView drivererview;
	/**
	 * Driver ids from the driver picker, or parsed from a draft summary; sent back to the picker
	 * as "selectIds" so earlier choices can be shown.
	 */
	List selectedDriverIds;
	SharedPreferences sp_rempsw;
	private SharedPreferences history;
	private SharedPreferences sp_apply;
	private SharedPreferences sp_currentposition;
	/**
	 * Drivers as "id|name|phone" entries joined by commas; built by driversToText and parsed by
	 * parseDriverList and parseDriverIds.
	 */
	String driverSummary;
	/**
	 * Selected car types as "id|category|name|detail|num" entries joined by commas; built by
	 * carTypesToText and parsed by parseCarTypeList.
	 */
	String carTypeSummary;
	/**
	 * "1" when any selected car type has transfer flag "1", otherwise "0"; set in submitApplyinfo
	 * and restored in retrieveLocal.
	 */
	private String zhuanCheFlag;
	private String remark;
	String taskType;
	private String peopleCount;
	private String startTime;
	private String upLocation;
	private String downLocation;
	private String reason;
	/**
	 * Selected car type ids joined with "|"; an empty value means no car type is chosen.
	 */
	String carTypeIds;
	String driverIdsText;
	String phone;
	private String useDuration;
	String realName;
	private String unit;
	/**
	 * useScope is the shown label and useScopeValue the id at the same index of the parallel
	 * arrays values and valueIds.
	 */
	String useScope;
	String useScopeValue;
	private LinearLayout selectdate;
	private String titleName;
	private LinearLayout ll_user_car_reason;
	private String[] useCarReasons;
	TextView txt_time;
	PopupWindow commonlocationpopupWindow;
	private LinearLayout alert_window_menu;
	private View commonlocation;
	private WindowManager wm;
	private ImageButton alert_window_imagebtn;
	private Button btn_common;
	private ImageView btn_title_back;
	private TextView vboxcartitle;
	Spinner spin_dept;
	Spinner spin_name;
	ProgressBar progressdept;
	ProgressBar progressname;
	DeptAdapter adapter_dept;
	DeptAdapter adapter_name;
	String defaultOrgan;
	DeptModel selectedDept;
	DeptModel selectedUser;
	String searchText;
	private String serverModel;
	String userId1;
	private Button btn_submit;
	private Calendar calendar;
	String add_location;
	private boolean hasnetstate;
	/**
	 * locateMe starts the address task only when both coordinate strings are non-empty.
	 */
	String latitudeStr;
	String longitudeStr;
	String mdates;
	String mphone;
	String muplocation;
	String mdwonlocation;
	String timeFormat;
	/**
	 * Full car type list, passed to the car picker and taken back from it under "carTypeModels".
	 */
	private List carTypeList;
	List selectedCarTypes;
	private Bundle bundle;
	private Intent intent;
	/**
	 * Application number from the intent; when present, that application is loaded and the
	 * unit-info request is skipped.
	 */
	String applySn;
	String organId;
	String userId;
	LinearLayout dingweilocationicon;
	private LinearLayout usetimedanwei;
	private LinearLayout xiaoshi, day, banday;
	TextView dateshow;
	TextView danwei;
	ProgressBar progreeelocation;
	Spinner spin_leibie;
	Spinner spin_fanwei;
	String[] types;
	String[] values;
	String[] valueIds;
	EditText up_location;
	EditText ed_reason;
	EditText et_uusercarnum;
	EditText txt_phone;
	EditText txt_day;
	EditText ed_beizu;
	AutoCompleteTextView down_location;
	private ArrayAdapter adapter_history;
	private RelativeLayout selectcartype, selectdriver;
	ArrayAdapter adapter_leibie = null;
	ArrayAdapter adapter_usercar = null;
	List driverList = new ArrayList();
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	double myLatitude = 0.0;
	double myLongitude = 0.0;
	LocationClient mLocationClient = null;
	/**
	 * Initial minute given to the time picker: half of TIME_MINUTES.length, rounded down by
	 * integer division, so a length of 7 gives 3.
	 */
	int tempNow = AppConstants.TIME_MINUTES.length / 2;
	private WindowManager.LayoutParams wmParams = null;
	List deptList = new ArrayList();
	List nameList = new ArrayList();
	private BDLocationListener myListener = new HuangshanZhifaLocationListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.car_easy_apply_to_xuancheng_zhifa);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		// Created before any pick so selectCarTypes can serialize them on the first click.
		carTypeList = new ArrayList();
		selectedCarTypes = new ArrayList();
		// 获取字符串数组
		useCarReasons = getResources().getStringArray(
				R.array.user_car_reasons_huangshandingxiang);

		// initView must run first because parsebuddle writes into txt_phone and vboxcartitle, and
		// parsebuddle must run before the applySn check because it sets applySn.
		initView();
		parsebuddle();
		startLocation();
		// New applications fetch unit info; an existing one is loaded by getInforTask from inside
		// parsebuddle.
		if (TextUtils.isEmpty(applySn)) {
			getApplyInforTask();
		}
		// These spinner setups index the types, values and valueIds arrays that parsebuddle has
		// just loaded.
		tasktype();
		usercartype();
		timepopomenu();
		commnlocation();

	}

	// 初始化控件
	private void initView() {
		calendar = Calendar.getInstance();
		// Sampled here for the first loads; the submit and the location list check it again.
		hasnetstate = NetworkUtils.isNetworkAvailable(this);
		selectdate = (LinearLayout) findViewById(R.id.selectdate);
		dingweilocationicon = (LinearLayout) findViewById(R.id.dingweilocationicon);
		usetimedanwei = (LinearLayout) findViewById(R.id.usetimedanwei);
		dateshow = (TextView) findViewById(R.id.dateshow);
		danwei = (TextView) findViewById(R.id.danwei);
		progreeelocation = (ProgressBar) findViewById(R.id.progreeelocation);
		up_location = (EditText) findViewById(R.id.up_location);
		selectcartype = (RelativeLayout) findViewById(R.id.selectcartype);
		selectdriver = (RelativeLayout) findViewById(R.id.selectdriver);
		down_location = (AutoCompleteTextView) findViewById(R.id.down_location);
		ed_reason = (EditText) findViewById(R.id.ed_reason);
		txt_day = (EditText) findViewById(R.id.txt_day);
		btn_common = (Button) findViewById(R.id.btn_common);
		carTypegridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
		drivererview = (NoScrollGridView) findViewById(R.id.drivergridView);
		btn_submit = (Button) findViewById(R.id.submit);
		et_uusercarnum = (EditText) findViewById(R.id.et_uusercarnum);
		txt_phone = (EditText) findViewById(R.id.txt_phone);
		spin_leibie = (Spinner) findViewById(R.id.spin_leibie);
		spin_fanwei = (Spinner) findViewById(R.id.spin_fanwei);
		ed_beizu = (EditText) findViewById(R.id.ed_beizu);
		btn_title_back = (ImageView) findViewById(R.id.btn_title_back);
		vboxcartitle = (TextView) findViewById(R.id.vboxcartitle);
		spin_dept = (Spinner) findViewById(R.id.spin_dept);
		spin_name = (Spinner) findViewById(R.id.spin_name);
		progressdept = (ProgressBar) findViewById(R.id.progressdept);
		progressname = (ProgressBar) findViewById(R.id.progressname);
		// Opened here because parsebuddle reads sp_rempsw right after initView returns.
		sp_rempsw = getSharedPreferences(REPSW, Context.MODE_PRIVATE);
		history = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp_apply = this.getSharedPreferences(APPLYINFOR, Context.MODE_PRIVATE);
		sp_currentposition = this.getSharedPreferences(CURRENTPOSITION, Context.MODE_PRIVATE);

		selectdate.setOnClickListener(this);
		dingweilocationicon.setOnClickListener(this);
		selectcartype.setOnClickListener(this);
		selectdriver.setOnClickListener(this);
		usetimedanwei.setOnClickListener(this);
		btn_common.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_title_back.setOnClickListener(this);
		// The reason row must be found before addReasons fills it.
		ll_user_car_reason = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		addReasons();
		// With no history yet the default "" is passed, which gives a single empty suggestion.
		createSuggest(history.getString("history", ""));

	}

	@SuppressLint("InflateParams")
	private void addReasons() {
		// Adds one inflated button per reason string, tagged with its index as text, and makes the
		// row single-choice: a click selects only the child whose index equals the clicked tag.
		for (int i = 0; i < useCarReasons.length; i++) {
			View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
			TextView textView = (TextView) view.findViewById(R.id.tv);
			textView.setText(useCarReasons[i]);
			textView.setTag(i + "");
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Matching by index assumes ll_user_car_reason holds only these buttons, in
					// the order they were added.
					for (int j = 0; j < ll_user_car_reason.getChildCount(); j++) {
						TextView textView = (TextView) ll_user_car_reason.getChildAt(j).findViewById(R.id.tv);
						if (v.getTag().equals(j + ""))
							textView.setSelected(true);
						else
							textView.setSelected(false);
					}
				}
			});
			ll_user_car_reason.addView(view);
		}
	}

	private void createSuggest(String string) {
		// 以历史记录作为目的地输入提示，最多10条
		String histroy[] = string.split(",");
		adapter_history = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, histroy);
		// Only the last ten entries are offered. Since saveHistory appends, these are the ten
		// saved latest.
		if (histroy.length > 10) {
			String mhistroy[] = new String[10];
			// With 13 entries, the copy starts at index 13 - 10 = 3 and takes entries 3 to 12.
			System.arraycopy(histroy, histroy.length - mhistroy.length, mhistroy, 0, mhistroy.length);
			adapter_history = new ArrayAdapter(this,
					android.R.layout.simple_dropdown_item_1line, mhistroy);
		}
		down_location.setAdapter(adapter_history);
	}

	/*
	 * 解析buddle
	 */
	private void parsebuddle() {
		// Both default to "", so with no saved login the hint shows the label followed by "()".
		phone = sp_rempsw.getString("phone", "");
		realName = sp_rempsw.getString("realname", "");

		txt_phone.setHint(getResources().getString(R.string.chengcherenphone)+"("+phone+")");
		types = getResources().getStringArray(R.array.tasktype_list_apply);// 获取字符串数组
		values = getResources().getStringArray(R.array.usecar_list);// 获取字符串数组
		valueIds = getResources().getStringArray(R.array.usecar_list_int);// 获取字符串数组

		// Without extras, applySn, organId, userId, serverModel and titleName stay null, and
		// retrieveLocal then never matches a stored draft user.
		intent = getIntent();
		bundle = intent.getExtras();
		if (bundle != null) {
			applySn = bundle.getString("sn");
			organId = bundle.getString("organid");
			userId = bundle.getString("userid");
			userId1 = userId;
			serverModel = bundle.getString("servermodel");
			titleName = bundle.getString("titlename");
			System.out.println("userid: " + userId);
			System.out.println("servermodel: " + serverModel);
			Log.v("---ly---", applySn + "");
			vboxcartitle.setText(titleName);
			// Loads the existing application for editing.
			if (!TextUtils.isEmpty(applySn)) {
				getInforTask(applySn);
			}
			// An empty servermodel extra falls back to the one saved at login.
			if (TextUtils.isEmpty(serverModel)) {
				serverModel = sp_rempsw.getString("servermodel", "");
			}
			System.out.println("servermodel2: " + serverModel);
			searchText = "";

		}
	}

	/**
	 * 时间单位
	 */
	private View contentViewtime;
	PopupWindow time_tpopupWindow;

	@SuppressLint("InflateParams")
	private void timepopomenu() {
		// Builds the duration-unit popup. Each of the three choices writes its label into danwei
		// and closes the popup, and submitApplyinfo appends that label to the day count.
		contentViewtime = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_usetime_danwei, null);
		time_tpopupWindow = new PopupWindow(contentViewtime,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that touches outside the popup dismiss it.
		time_tpopupWindow.setBackgroundDrawable(new BitmapDrawable());
		time_tpopupWindow.setOutsideTouchable(true);
		time_tpopupWindow.setFocusable(true);
		xiaoshi = (LinearLayout) contentViewtime.findViewById(R.id.xiaoshi);
		day = (LinearLayout) contentViewtime.findViewById(R.id.day);
		banday = (LinearLayout) contentViewtime.findViewById(R.id.banday);
		xiaoshi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				danwei.setText(R.string.hours);
				time_tpopupWindow.dismiss();

			}
		});
		day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				danwei.setText(R.string.day);
				time_tpopupWindow.dismiss();
			}
		});
		banday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				danwei.setText(R.string.banday);
				time_tpopupWindow.dismiss();
			}
		});

	}

	/**
	 * 常用位置
	 */
	RelativeLayout popupLayout;// popu的layout
	ListView uplocationlist;
	LinearLayout loadingLayout;
	List locationlist = new ArrayList();

	@SuppressLint("InflateParams")
	private void commnlocation() {
		// Builds the bottom popup of common pickup locations over a translucent background.
		// Tapping the backdrop closes it, and picking a row copies that entry into up_location.
		commonlocation = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_commonlocation, null);
		commonlocationpopupWindow = new PopupWindow(commonlocation,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		commonlocationpopupWindow.setBackgroundDrawable(dw);
		commonlocationpopupWindow.setOutsideTouchable(true);
		commonlocationpopupWindow.setFocusable(true);
		commonlocationpopupWindow.setAnimationStyle(R.style.AnimBottom);
		popupLayout = (RelativeLayout) commonlocation
				.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) commonlocation
				.findViewById(R.id.loadingpar);
		uplocationlist = (ListView) commonlocation
				.findViewById(R.id.uplocationlistView);

		popupLayout.setOnClickListener(this);
		popupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commonlocationpopupWindow != null
						&& commonlocationpopupWindow.isShowing()) {
					commonlocationpopupWindow.dismiss();
				}
			}
		});

		uplocationlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				commonlocationpopupWindow.dismiss();
				// position indexes locationlist, the same list commonLocation gives to the
				// LocationAdapter.
				up_location.setText(locationlist.get(position).toString());

			}
		});

	}

	/**
	 * 选择任务列列spinner
	 */
	private void tasktype() {
		adapter_leibie = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, types);
		// 设置下拉列表风格样式
		adapter_leibie
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_leibie.setAdapter(adapter_leibie);
		// Preselects the last task type and sets taskType to match, so taskType holds a value
		// before the user touches the spinner.
		spin_leibie.setSelection(types.length - 1, true);
		if (types.length != 0) {
			taskType = types[types.length - 1];
		}
		// 添加监听事件
		spin_leibie.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				taskType = types[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 用车范围
	 */
	private void usercartype() {
		adapter_usercar = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, values);
		// 设置下拉列表风格样式
		adapter_usercar
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_fanwei.setAdapter(adapter_usercar);
		// Defaults to the first scope; values and valueIds are read at the same index here and in
		// the listener.
		spin_fanwei.setSelection(0, true);
		if (values.length != 0) {
			useScope = values[0];
			useScopeValue = valueIds[0];
		}
		// 添加监听事件
		spin_fanwei
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						useScope = values[position];
						useScopeValue = valueIds[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * 获取申请单单位信息
	 */
	final void getApplyInforTask() {

		// Uses the network state sampled in initView, not a fresh check.
		if (hasnetstate) {
			new HuangshanZhifaApplyInfoTask(this).execute(AppConstants.APPLY_INFO_URL);
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 根据userId搜索手机号和单位
	 */
	void requestPhoneData(String userId) {
		// Same network gate as getApplyInforTask; the task gets the user id and the user-info URL.
		if (hasnetstate) {
			new HuangshanZhifaUserInfoTask(this).execute(userId, AppConstants.USER_INFO_URL);
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 缓存目的地输入历史
	 */
	final void saveHistory() {
		// Empty input is never stored. History is one string where each entry is followed by a
		// comma, growing from "" to "A," to "A,B,". Nothing is written when text is already one
		// of its entries.
		String text = down_location.getText().toString().trim();
		SharedPreferences sp = this
				.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		String histroy = sp.getString("history", "");
		// 输入地址不为空且不在历史记录中时保存
		if (!TextUtils.isEmpty(text)) {
			String newHistroy = histroy + text + ",";
			// The leading comma makes the check match whole entries: for history "AB," and text
			// "B", ",AB," lacks ",B,", so "B" is saved.
			if (!("," + histroy).contains("," + text + ",")) {
				SharedPreferences.Editor et = sp.edit();
				et.putString("history", newHistroy);
				et.commit();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from selectDriver; the early return keeps the car type branch from
		// running for driver results.
		if (requestCode == 1 && data != null) {
			driverList.clear();
			// The returned list replaces driverList, and its summary is what storeLocal later
			// saves.
			driverList = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter driverListAdapter = new DriverListAdapter(this,
					driverList);

			driverSummary = driversToText(driverList);
			System.out.println("driverstrsv=" + driverSummary);
			drivererview.setAdapter(driverListAdapter);
			return;
		}
		
		// Request code 0 comes from selectCarTypes; both the selection and the full list are
		// replaced from the returned extras.
		if (requestCode == 0 && data != null) {
			Bundle bundler = data.getExtras();
			if (bundler != null) {
				selectedCarTypes = (List) bundler.getSerializable("selectModels");
				carTypeList = (List) bundler.getSerializable("carTypeModels");
				CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes,true);
				carTypegridView.setAdapter(carTypeAdapter);
				carTypeSummary = carTypesToText(selectedCarTypes);
			}
		}
		
	}

	/**
	 * 解析车型应答字段信息
	 * @param content
	 * @return
	 */
	List parseCarTypeList(String content) {
		// Parses carTypeSummary. Entries without exactly five "|" fields are skipped:
		// "3|A|Sedan|x|2" gives id 3 and num 2. A non-numeric fifth field makes Integer.valueOf
		// throw NumberFormatException. Empty or null input gives an empty list.
		List list = new ArrayList();
		if (!TextUtils.isEmpty(content)) {
			String[] cars = content.split(",");
			for (int i = 0; i < cars.length; i++) {
				String[] typeModels = cars[i].split("\\|");
				if(typeModels==null||typeModels.length!=5){
					continue;
				}
				CarTypeModel carTypeModel = new CarTypeModel();
				carTypeModel.setId(typeModels[0]);
				carTypeModel.setCategory(typeModels[1]);
				carTypeModel.setName(typeModels[2]);
				carTypeModel.setDetail(typeModels[3]);
				carTypeModel.setNum(Integer.valueOf(typeModels[4]));
				// Every parsed model is marked selected with a count of 1, whatever its num field
				// holds.
				carTypeModel.setSelectCount(1);
				carTypeModel.setSelected(true);
				list.add(carTypeModel);
			}
			return list;
		}
		return list;
	}
	/**
	 * 车型选择界面
	 * @param list
	 * @return
	 */
	private String carTypesToText(List list) {
		// Inverse of parseCarTypeList. Fields are joined with "|" and entries with ",", with no
		// comma after the last, so two models give "1|c|n|d|2,5|c|n|d|1". A null or empty list
		// gives "".
		String carTypeId = "";
		if (list != null && list.size() != 0) {
			carTypeId = "";
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getId() + "|";
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getCategory() + "|";
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getName() + "|";
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getDetail() + "|";
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getNum();
				} else {
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getId() + "|";
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getCategory() + "|";
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getName() + "|";
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getDetail() + "|";
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getNum() + ",";
				}
			}
			return carTypeId;
		}
		return carTypeId;
	}
	/**
	 * 解析司机应答字段信息
	 * @param content
	 * @return
	 */
	List parseDriverList(String content) {
		// Parses driverSummary; only entries with exactly three "|" fields (id, name, phone) are
		// kept.
		List list = new ArrayList();
		if (!TextUtils.isEmpty(content)) {
			String[] cars = content.split(",");
			for (int i = 0; i < cars.length; i++) {
				String[] typeModels = cars[i].split("\\|");
				if(typeModels==null||typeModels.length!=3){
					continue;
				}
				DriverModel driverModel = new DriverModel();
				driverModel.setId(typeModels[0]);
				driverModel.setName(typeModels[1]);
				driverModel.setPhone(typeModels[2]);
				list.add(driverModel);
			}
			return list;
		}
		return list;
	}
	/**
	 * 司机选择界面
	 * @param list
	 * @return
	 */
	private String driversToText(List list) {
		// Inverse of parseDriverList: entries "id|name|phone" joined by commas, or "" for a null
		// or empty list.
		String driTypeId = "";
		if (list != null && list.size() != 0) {
			driTypeId = "";
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					driTypeId = driTypeId + ((DriverModel) list.get(i)).getId() + "|";
					driTypeId = driTypeId + ((DriverModel) list.get(i)).getName() + "|";
					driTypeId = driTypeId + ((DriverModel) list.get(i)).getPhone();
				} else {
					driTypeId = driTypeId + ((DriverModel) list.get(i)).getId() + "|";
					driTypeId = driTypeId + ((DriverModel) list.get(i)).getName() + "|";
					driTypeId = driTypeId + ((DriverModel) list.get(i)).getPhone() + ",";
				}
			}
			return driTypeId;
		}
		return driTypeId;
	}

	/**
	 * 解析司机ID列表
	 * @param content
	 * @return
	 */
	final List parseDriverIds(String content) {
		// Keeps the first "|" field of every comma entry, so "7|a|p,9|b|q" gives ["7","9"]. Unlike
		// parseDriverList, it does not check the field count.
		List list = new ArrayList();
		if (!TextUtils.isEmpty(content)) {
			String[] drivers = content.split(",");
			for (int i = 0; i < drivers.length; i++) {
				String[] driverFields = drivers[i].split("\\|");
				if (driverFields != null) {
					list.add(driverFields[0]);
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * 根据sn号获取用车申请信息
	 * 
	 * @param sn
	 */
	private void getInforTask(String sn) {
		// Loads an existing application by sn, behind the network state sampled in initView.
		if (hasnetstate) {
			new HuangshanZhifaApplyDetailTask(this).execute(sn, AppConstants.APPLY_DETAIL_URL);
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 定位
	private void startLocation() {

		// Requests bd09ll coordinates with GPS first and repeats every 5000 ms. Results go to
		// myListener, and requestLocation asks for a fix right after start.
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start(); // 调用此方法开始定位
		mLocationClient.requestLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is unregistered before the client stops, and only when the client was
		// started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.unRegisterLocationListener(myListener);
			myListener = null;
			mLocationClient.stop();
			mLocationClient = null;
		}
		// onPause normally removes the floating window and clears the field, so this runs only if
		// it is still attached.
		if (alert_window_menu != null) {
			wm.removeView(alert_window_menu);
			alert_window_menu = null;
		}

	}

	/**
	 * 选择日期时间
	 */

	@SuppressLint("InflateParams")
	private void showDateTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View timepickerview = View.inflate(this,
				R.layout.car_easy_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) timepickerview.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) timepickerview.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(timepickerview);
		// The shared calendar is reset to now each time, so the picker opens on today's date and
		// the current hour.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// The minute starts at tempNow, not at the current minute.
		timePicker.setCurrentMinute(tempNow);
		DateUtil.styleTimePicker(timePicker);
		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						// Fields are not zero-padded (month index 2 becomes "3", minute 7 stays
						// "7"); mFormat still parses them, and the shown text is re-formatted with
						// padding.
						String pendingValue = datePicker.getYear()
								+ "-"
								+ (datePicker.getMonth() + 1)
								+ "-"
								+ datePicker.getDayOfMonth()
								+ " "
								+ timePicker.getCurrentHour()
								+ ":"
								+ timePicker.getCurrentMinute();
						try {
							Date date = mFormat.parse(pendingValue);
							// A past time shows a toast in isNotPastTime and leaves the previous
							// dateshow text unchanged.
							if (isNotPastTime(date)) {
								dateshow.setText(mFormat.format(date));
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
					}
				});
		builder.create().show();
	}

	/*
	 * 判断日期是否小于系统时间
	 */
	private boolean isNotPastTime(Date futureTime) {
		boolean isNotPast = false;
		// Now is formatted and parsed back to drop seconds, so a pick equal to the current minute
		// counts as not past.
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		String nowTime = mFormat.format(date);
		try {
			Date aftertoday = mFormat.parse(nowTime);
			System.out.println("nowtime=" + nowTime);
			System.out.println("seltime=" + futureTime);
			if (aftertoday.after(futureTime)) {
				Toast.makeText(this, R.string.alertmsg, Toast.LENGTH_SHORT)
						.show();
			} else {
				isNotPast = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("aftertoday exception");
			// A parse failure is treated as not past, so the pick is accepted.
			isNotPast = true;
		}
		return isNotPast;
	}

	/**
	 * 定位自己地址
	 */
	private void locateMe() {
		// Starts the address task with the latest coordinates; before a fix has arrived, it only
		// shows a "locating" toast.
		if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
			System.out.println("myLatitude: " + latitudeStr + " myLongitude: " + longitudeStr);
			new HuangshanZhifaAddressTask(this).execute(latitudeStr, longitudeStr);
		} else if (this != null) {
			Toast.makeText(this, R.string.locationnowing,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 选择车辆类型
	 */
	final void selectCarTypes() {
		Intent intent = new Intent(this,MySelectCarSelfActivity.class);
		// Request code 0 routes the result to the car type branch of onActivityResult; both lists
		// are cast to Serializable for the bundle.
		intent.putExtra("carSelect", 0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels",(Serializable)selectedCarTypes);
		bundle.putSerializable("carTypeModels",(Serializable)carTypeList);
		bundle.putString("userid",userId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * 选择司机
	 */
	final void selectDriver() {
		// At least one car type must be chosen before drivers can be picked.
		carTypeIds = joinCarTypeIds(selectedCarTypes);
		if (TextUtils.isEmpty(carTypeIds)) {
			Toast.makeText(this, R.string.cartypenotnull,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this,MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		// On the first pick selectedDriverIds is still null and is passed as such.
		bundle.putStringArrayList("selectIds",(ArrayList<String>)selectedDriverIds);
		bundle.putString("userid",userId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * 拼接司机ID列表
	 * 
	 * @param list
	 * @return
	 */
	private String joinDriverIds(List list) {
		// Joins driver ids with "|", with no separator after the last: ids 4 and 8 give "4|8", and
		// an empty list gives "".
		String driverId = "";
		if (list != null && list.size() != 0) {
			driverId = "";
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					driverId = driverId + ((DriverModel) list.get(i)).getId();
				} else {
					driverId = driverId
							+ ((DriverModel) list.get(i)).getId() + "|";
				}
			}
			return driverId;
		}
		return driverId;
	}

	/**
	 * Same joining as joinDriverIds, over car type ids; selectDriver and submitApplyinfo treat ""
	 * as nothing selected.
	 */
	private String joinCarTypeIds(List list) {
		String carTypeId = "";
		if (list != null && list.size() != 0) {
			carTypeId = "";
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getId();
				} else {
					carTypeId = carTypeId + ((CarTypeModel) list.get(i)).getId() + "|";
				}
			}
			return carTypeId;
		}
		return carTypeId;
	}

	// 显示提交确认对话框
	private void showAlertDialog(String daytime, String tel, String places,
								 String daster, String upPlace, String destination,
								 String reasonText, String userName, String remarkText) {
		
		// The stored tab position is passed unchanged to the submit listener.
		String savaozhi = sp_currentposition.getString("mCurrentTab", "");
		
		View view = View.inflate(ApplyCarToHuangshanZhifaActivity.this,
				R.layout.car_easy_submit_dialog_to_province, null);
		
		final Dialog dia = DialogUtil.showDialog(this, view,"确认提交用车申请");
		
		TextView vbdia_startdate = (TextView) view.findViewById(R.id.startDatedialog);
		TextView vbdia_usernum = (TextView) view.findViewById(R.id.usernumperson);
		TextView vbdia_phone = (TextView) view.findViewById(R.id.userpersonphone);
		TextView vbdia_up = (TextView) view.findViewById(R.id.userpersonup);
		TextView vbdia_down = (TextView) view.findViewById(R.id.userpersondown);
		TextView vbdia_reason = (TextView) view.findViewById(R.id.userpersonreason);
		TextView vbdia_cartype = (TextView) view.findViewById(R.id.userpersoncar);
		TextView vbdia_driver = (TextView) view.findViewById(R.id.userpersondriiver);
		TextView vbdia_daynuit = (TextView) view.findViewById(R.id.usedays);
		TextView vbdia_username = (TextView) view.findViewById(R.id.userperson);
		TextView vbdia_leibie = (TextView) view.findViewById(R.id.taskleibie);
		TextView vbdia_fanwei = (TextView) view.findViewById(R.id.scorpe);
		TextView diabdarea = (TextView) view
				.findViewById(R.id.dialog_beizu);
		LinearLayout showdriverdialog = (LinearLayout) view
				.findViewById(R.id.showdriverdialog);
		Button dialog_cancel = (Button) view.findViewById(R.id.dialogCancel);
		Button dialog_submit = (Button) view.findViewById(R.id.dialogSubmit);

		vbdia_startdate.setText(daster);
		showdriverdialog.setVisibility(View.VISIBLE);

		vbdia_usernum.setText(places);
		// Shows the phone field, which submitApplyinfo has just set to the same text as tel.
		vbdia_phone.setText(phone);
		vbdia_up.setText(upPlace);// 上车地点
		vbdia_down.setText(destination);// 目的地
		vbdia_reason.setText(reasonText);// 事由
		vbdia_username.setText(userName);// 乘车人
		vbdia_daynuit.setText(daytime);
		vbdia_leibie.setText(taskType);
		vbdia_fanwei.setText(useScope);
		diabdarea.setText(remarkText);
		// Selected car type names are joined with commas for display; driver names below are
		// joined the same way.
		String cartypestr;
		if (selectedCarTypes != null) {
			cartypestr = "";
			for (int i = 0; i < selectedCarTypes.size(); i++) {
				if (i == selectedCarTypes.size() - 1) {
					cartypestr += ((CarTypeModel) selectedCarTypes.get(i)).getName();
				} else {
					cartypestr += ((CarTypeModel) selectedCarTypes.get(i)).getName()
							+ ",";
				}
			}
		} else {
			cartypestr = "";
		}
		vbdia_cartype.setText(cartypestr);

		String drivertypestr;
		if (driverList != null) {
			drivertypestr = "";
			for (int i = 0; i < driverList.size(); i++) {
				if (i == driverList.size() - 1) {
					drivertypestr += ((DriverModel) driverList.get(i)).getName();
				} else {
					drivertypestr += ((DriverModel) driverList.get(i)).getName()
							+ ",";
				}
			}
		} else {
			drivertypestr = "";
		}

		vbdia_driver.setText(drivertypestr);
		dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dia != null) {
					dia.dismiss();
				}
			}
		});
		// The submit listener receives every form value, the dialog so it can close it, and the
		// saved tab position.
		dialog_submit.setOnClickListener(new HuangshanZhifaSubmitListener(this,
				daster, dia, daytime, places, upPlace, destination, reasonText,
				tel, userName, remarkText, savaozhi));
	}

	// 判断所选车型中是否含有转车类型
	private boolean hasTransferCar(List list) {
		// Returns true at the first selected model whose transfer flag is "1"; a null or empty
		// list gives false.
		if (list != null && list.size() != 0) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				if ("1".equals(((CarTypeModel) iterator.next()).getTransferFlag())) {
					return true;
				}
			}
		}
		return false;
	}
	 
	/**
	 * 申请提交校验
	 */
	private void submitApplyinfo() {
		// phone is replaced by the typed text, which may be empty; the checks below do not test
		// it.
		peopleCount = et_uusercarnum.getText().toString().trim();
		startTime = dateshow.getText().toString().trim();
		upLocation = up_location.getText().toString().trim();
		downLocation = down_location.getText().toString().trim();
		reason = ed_reason.getText().toString().trim();
		remark = ed_beizu.getText().toString().trim();
		phone = txt_phone.getText().toString().trim();
		unit = danwei.getText().toString().trim();
		String countDays = txt_day.getText().toString().trim();
		// Number and unit are concatenated, e.g. "2" plus the hours label.
		useDuration = countDays + unit;
		
		driverIdsText = joinDriverIds(driverList);
		carTypeIds = joinCarTypeIds(selectedCarTypes);
		
		// Checks run in a fixed order, and the first failure shows its toast and stops. The
		// network is checked live here, not through hasnetstate.
		if (TextUtils.isEmpty(realName)||getResources().getString(R.string.pleaseselect).equals(realName)) {
			Toast.makeText(this, R.string.selectusercar, Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(this, R.string.starttimenotnull, Toast.LENGTH_SHORT)
					.show();
			return;
		}  else if (TextUtils.isEmpty(countDays)) {
			Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (TextUtils.isEmpty(upLocation)) {
			Toast.makeText(this, R.string.inputshanglocation,
					Toast.LENGTH_SHORT).show();
			return;
		}else if (TextUtils.isEmpty(reason)) {
			Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
			return;
		} else if (getResources().getString(R.string.selectusertasklevel).equals(taskType)) {
			Toast.makeText(this, R.string.selectusertasklevel,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(carTypeIds)) {
			Toast.makeText(this, R.string.pleaseselectcartype,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!NetworkUtils.isNetworkAvailable(ApplyCarToHuangshanZhifaActivity.this)) {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		/**
		 * 判断车类型选择中是否含有转车类型，如果有则设置zhuanCheFlag为1，否则为0
		 */
		if (hasTransferCar(selectedCarTypes)) {
			zhuanCheFlag = "1";
		} else {
			zhuanCheFlag = "0";
		}
		// A transfer car type needs at least one driver before the confirmation dialog opens.
		if (zhuanCheFlag.equals("1")&&TextUtils.isEmpty(driverIdsText)) {
			Toast.makeText(this, R.string.selectzhuanchedriver, Toast.LENGTH_SHORT)
					.show();
			return;
		} else {	
			showAlertDialog(useDuration, phone, peopleCount, startTime, upLocation, downLocation, reason, realName, remark);// 提交
		}
	}

	// 查找名称在列表中的位置
	final int indexOfSelection(List allDepts, String nameTask) {
		// Returns the first index whose name equals nameTask; no match and an empty name both give
		// 0, the same as a match on the first item.
		if (!TextUtils.isEmpty(nameTask)) {
			for (int i = 0; i < allDepts.size(); i++) {
				if (nameTask.equals(((DeptModel) allDepts.get(i)).getName())) {
					return i;
				}
			}
		}
		return 0;
	}

	// 显示常用位置
	private void commonLocation() {

		// Toggles the popup. When it opens, a missing location list is fetched by the task,
		// otherwise the cached list is shown. The popup opens even when the network is down; only
		// a toast reports it.
		if (commonlocationpopupWindow != null
				&& commonlocationpopupWindow.isShowing()) {
			commonlocationpopupWindow.dismiss();
		} else {
			commonlocationpopupWindow.showAtLocation(
					findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(ApplyCarToHuangshanZhifaActivity.this)) {
				if (locationlist == null || locationlist.size() == 0) {
					new HuangshanZhifaCommonLocationTask(this).execute(AppConstants.COMMON_LOCATION_URL);
				} else {
					LocationAdapter locationAdapter = new LocationAdapter(
							ApplyCarToHuangshanZhifaActivity.this, locationlist);
					uplocationlist.setAdapter(locationAdapter);
				}
			} else {
				Toast.makeText(ApplyCarToHuangshanZhifaActivity.this,
						R.string.netexception, Toast.LENGTH_SHORT).show();
			}

		}
	}

	@SuppressLint("InflateParams")
	private void showFloatingWindow() {
		// 获取WindowManager
		wmParams = new WindowManager.LayoutParams();
		// Uses the application's WindowManager and the phone window type, which needs overlay
		// permission; non-focusable so the form keeps input.
		wm = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		// 设置LayoutParams(全局变量）相关参数
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 电话窗口类型
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.RIGHT | Gravity.TOP; // 调整悬浮窗口至右上角
		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		LayoutInflater inflater = LayoutInflater.from(this);
		// 获取浮动窗口视图所在布局
		alert_window_menu = (LinearLayout) inflater.inflate(
				R.layout.alert_window_menu, null);
		// 添加悬浮窗口
		try {
			wm.addView(alert_window_menu, wmParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			// If the window cannot be added, the field is cleared so onPause and onDestroy skip
			// removal.
			alert_window_menu = null;
			return;
		}
		alert_window_imagebtn = (ImageButton) alert_window_menu
				.findViewById(R.id.alert_window_imagebtn);
		alert_window_menu.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		alert_window_imagebtn
				.setOnClickListener(new HuangshanZhifaAlertButtonListener(this));
		alert_window_menu.setOnClickListener(new HuangshanZhifaAlertMenuListener(this));
	}

	/**
	 * 暂存本地
	 */
	final void storeLocal() {
		SharedPreferences.Editor store = sp_apply.edit();
		// The flag marks that a draft exists, and the user id ties it to one user. The start time
		// is not stored.
		store.putBoolean("flag", true);
		store.putString("userid", userId);
		store.putString("userphone", txt_phone.getText().toString());
		store.putString("renshu", et_uusercarnum.getText().toString());
		store.putString("day", txt_day.getText().toString());
		store.putString("upplace", up_location.getText().toString());
		store.putString("downplace", down_location.getText().toString());
		store.putString("reason", ed_reason.getText().toString());
		store.putString("flag_zc", zhuanCheFlag);
		store.putString("driverstrsv", driverSummary);
		store.putString("cartypestrsv", carTypeSummary);
		store.putString("servermodel", serverModel);

		store.commit();

	}

	/**
	 * 取出本地
	 */
	final void retrieveLocal() {
		
		String usId = sp_apply.getString("userid", "");
		// A draft is restored only if one exists and belongs to the current userId; otherwise a
		// toast asks the user to apply first.
		if (sp_apply.getBoolean("flag", false) && usId.equals(userId)) {
			String userphone = sp_apply.getString("userphone", "");
			String renshu = sp_apply.getString("renshu", "");
			String day = sp_apply.getString("day", "");
			String upplace = sp_apply.getString("upplace",
					"");
			String downplace = sp_apply.getString(
					"downplace", "");
			String reason = sp_apply.getString("reason", "");
			String servermodels = sp_apply.getString("servermodel", "");
			driverSummary = sp_apply.getString("driverstrsv", "");
			carTypeSummary = sp_apply.getString("cartypestrsv", "");
			zhuanCheFlag = sp_apply.getString("flag_zc", "");

			// The start time is reset to now rather than restored.
			dateshow.setText(DateUtil.formatDate(new Date()));
			txt_phone.setText(userphone);
			et_uusercarnum.setText(renshu);
			txt_day.setText(day);
			up_location.setText(upplace);
			down_location.setText(downplace);
			ed_reason.setText(reason);

			// Drivers and their ids are rebuilt from the saved summary before the adapter is set.
			driverList = parseDriverList(driverSummary);
			System.out.println("driverinfor=" + driverSummary);
			selectedDriverIds = parseDriverIds(driverSummary);
			DriverListAdapter driverListAdapter = new DriverListAdapter(
					this, driverList);
			drivererview.setAdapter(driverListAdapter);
			drivererview
					.setOnItemClickListener(new HuangshanZhifaDriverClickListener(this));

			// Car types are restored only under the same server model as when saved; a null
			// current serverModel never matches.
			if(servermodels.equals(serverModel)){  
				selectedCarTypes = parseCarTypeList(carTypeSummary);
				if (selectedCarTypes != null
						&& selectedCarTypes.size() != 0) {
					CarTypeModel carTypeModel = (CarTypeModel) selectedCarTypes
							.get(0);
					// The saved transfer flag is put only on the first model, which is enough for
					// hasTransferCar because it checks every model.
					carTypeModel.setTransferFlag(zhuanCheFlag);
				}

				CarTypeAdapter carTypeAdapter = new CarTypeAdapter(
						this, selectedCarTypes,true);
				carTypegridView.setAdapter(carTypeAdapter);
				carTypegridView
						.setOnItemClickListener(new HuangshanZhifaCarTypeClickListener(this));
			}
			
				
		}else{
			Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the window on every pause and adding it on every resume keeps at most one
		// floating window attached.
		if (alert_window_menu != null) {
			wm.removeView(alert_window_menu);
			alert_window_menu = null;
		}
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showFloatingWindow();
		StatService.onResume(this);
	}

	@Override
	public void onClick(View view) {
		// Routes clicks from the views registered in initView; the unit popup toggles and opens
		// below the clicked view.
		switch (view.getId()) {
		case R.id.btn_title_back:
			finish();  
			break;
		case R.id.selectdate:   
			showDateTimeDialog();
			break;
		case R.id.usetimedanwei:
			if (time_tpopupWindow.isShowing()) {
				time_tpopupWindow.dismiss();
			} else {
				time_tpopupWindow.showAsDropDown(view);
			}
			break;
		case R.id.dingweilocationicon:
			locateMe();
			break;
		case R.id.btn_common:
			commonLocation();

			break;
		case R.id.selectcartype:
			selectCarTypes();
			break;
		case R.id.selectdriver:
			selectDriver();
			break;
		case R.id.submit:
			submitApplyinfo();
			break;

		default:
			break;
		}
	}

}
