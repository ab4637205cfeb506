/*
 * Runs a car-use application form. It gathers the start time, duration, places, passenger details,
 * task type, use scope, carpool choice, car types and drivers, checks them, and then fills a
 * confirmation dialog whose listeners take over. onCreate must read the intent arguments before it
 * builds the views, and it must load the string arrays before any spinner is set up, because the
 * title and the adapters read those fields. Car type and driver choices come back from two picker
 * activities through onActivityResult. That method keeps both the model lists and pipe-and-comma
 * strings built from them, and the car type string layout depends on the shared flag field. Those
 * strings and the text inputs are saved to a draft preferences file and read back from it, while
 * task classes started with execute handle the organ, center, carpool, location and common-place
 * loads.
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
import android.view.ViewGroup;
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
 * Handles clicks for the form's own views. Most other listeners are separate classes that receive
 * this activity. Many fields are package-private, so the listener and task classes in the same
 * package can read and write them.
 */
public class ApplyCarToCityCompanyActivity extends Activity implements View.OnClickListener{
	private ArrayAdapter historyAdapter;
	private RelativeLayout selectCarTypeView, selectDriverView;
	NoScrollGridView carTypeGrid, driverGrid;
	List drivers = new ArrayList();
	List selectedDriverIds;
	ProgressBar refreshProgress;
	Spinner taskTypeSpinner, useCarSpinner, applyCarTypeSpinner;
	private Spinner pincarSpinner;
	String[] taskTypeNames, useCarNames, useCarValues, applyCarTypeNames, applyCarTypeIds, pincarNames, ids;//数据数组
	ArrayAdapter taskTypeAdapter = null;
	ArrayAdapter useCarAdapter = null;
	private ArrayAdapter applyCarTypeAdapter = null;
	private ArrayAdapter pincarAdapter = null;
	private View usetimeView;//用车时长view
	PopupWindow usetimePopup;//用车时长弹出窗口
	PopupWindow commonLocationPopup;
	private LinearLayout selectDateLayout;
	/**
	 * Half the minute option count, using integer division: with 4 options the value is 2.
	 * showDateTimePicker passes it as the picker's initial minute before DateUtil adjusts the
	 * picker.
	 */
	int defaultMinute = AppConstants.minuteOptions.length / 2;
	private SharedPreferences currentPositionPrefs;
	private Calendar calendar;// 获取操作的时间的
	String cartypedetails;
	private boolean networkAvailable;
	/**
	 * The pattern has minute precision. checkStartTime formats and reparses the current time with
	 * it, which drops the seconds before the comparison.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Intent launchIntent;
	private Bundle intentExtras;
	String organId;
	String organName;
	String applySn;
	String userId;
	String latitude;
	String longitude;
	double lastLatitude = 0;
	double lastLongitude = 0;
	String zcDept, zcParentId;
	LocationClient locationClient = null;
	private LinearLayout reasonLayout;
	private String[] reasons;
	TextView deptShowText;
	String haszhuanche;
	private Button commonButton;
	private List carTypeModels;
	List selectModels;//用户选择的车辆
	/**
	 * Selects the car type string layout. The value "1" means seven pipe fields per car type (id,
	 * name, code, count, preStr, signName, carTypeName), and any other value means five (id, name,
	 * carNo, code, number). The car type picker result and a restored draft both replace it, and
	 * it must be set before parseCarTypes or joinCarTypeInfo runs.
	 */
	private String flag = "1";
	private String law;
	String taskType;
	private String peopleCount;
	private String startTime;
	private String upPlace;
	private String downPlace;
	private String reason;
	String carTypeInfo, driverInfo, userPhone;
	private String useDays;
	String userName, useCarType, useCarValue, applyCarType, applyCarTypeId;
	private String areaId;
	String centerOrganId;
	private String serverModel;
	String userCarUserId, pincarName, pincarId;
	private Button submitButton;
	SharedPreferences rempswPrefs;
	private SharedPreferences searchHistoryPrefs;//缓存常用地点的信息的数据
	LinearLayout locationIconLayout;
	private SharedPreferences applyDraftPrefs;
	private WindowManager.LayoutParams floatingLayoutParams = null;
	private LinearLayout floatingMenuView;
	private View commonLocationView;
	private WindowManager windowManager;
	String parentId, useId, deptSelected, nameSelected, pincarSelectedId;
	Spinner deptSpinner, nameSpinner;
	ProgressBar deptProgress, nameProgress;
	List deptNameList = new ArrayList();
	List nonZcDeptNameList = new ArrayList();
	DeptListAdapter nameAdapterN, deptAdapterN;
	String deptId;
	DeptModel deptModel, nameModel;
	RelativeLayout popLayout;
	LinearLayout loadingPanel;
	ListView commonLocationList;
	List commonLocations = new ArrayList();
	private ImageButton floatingButton;
	private LinearLayout usetimeUnitLayout;
	private LinearLayout xiaoshiLayout, dayLayout, carTypeLayout, banDayLayout;
	private View dividerView;
	TextView dateShow, vboxcartitle, danweiText;
	ProgressBar locationProgress;
	private ImageView backButton;
	/**
	 * driversStrSV holds id|name|phone rows joined by commas. cartypestrSV follows the
	 * flag-dependent layout of joinCarTypeInfo. Both are written into the draft.
	 */
	String driversStrSV, cartypestrSV;// 选中的司机信息、车型信息
	/**
	 * Only submitApply sets this, to "1" or "0" from hasZhuanche. It is saved with the draft and
	 * put back on the first restored car type.
	 */
	private String zhuangche;
	private String usetimeUnit;
	private String remark;
	EditText upLocationText, reasonText, peopleCountText, phoneText, dayText, nameText, remarkEdit;
	AutoCompleteTextView downLocationText;
	private BDLocationListener locationListener = new MyLocationListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_applycar_to_citycompany);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		carTypeModels = new ArrayList();
		selectModels = new ArrayList();
		
		// Must run first: initViews puts organName into the title, and both the pincar load and
		// the organ lookup depend on applySn.
		readIntentArgs();//获取传递过来的信息
		initViews();//初始化view
		// Runs after initViews because the hints need the phone and name fields. Runs before the
		// spinner setups because they index the arrays loaded here.
		loadArrayResources();//加载一些数组数据
		startLocation();//开始进行一些定位功能
		initPincar();//拼车信息
		setupTaskTypeSpinner();//适配任务类别
		setupUseCarSpinner();//适配用车范围
		setupUsetimePopup();//适配用车时长单位
		setupLocationPopup();//适配常用地点
		fetchCenterInfo();//初始化站点信息
		setupApplyCarTypeSpinner();
	}

	/**
	 * 没有单号时加载拼车信息
	 */
	private void initPincar() {
		// An empty or null sn means a new application, so the carpool options are fetched and the
		// spinner is built. With an sn, only the organ lookup started in readIntentArgs runs, and
		// this spinner gets no adapter here.
		if (TextUtils.isEmpty(applySn)) {
		    fetchPincarList();
		    // The spinner is built from the resource arrays at once; it does not wait for the load
		    // task started above.
		    setupPincarSpinner();
        }
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		calendar = Calendar.getInstance();//获取操作时间的
		selectDateLayout = (LinearLayout) findViewById(R.id.selectdate);
		locationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
		usetimeUnitLayout = (LinearLayout) findViewById(R.id.usetimedanwei);
		danweiText = (TextView) findViewById(R.id.danwei);
		dateShow = (TextView) findViewById(R.id.dateshow);
		locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
		upLocationText = (EditText) findViewById(R.id.up_location);
		selectCarTypeView = (RelativeLayout) findViewById(R.id.selectcartype);
		selectDriverView = (RelativeLayout) findViewById(R.id.selectdriver);
		downLocationText = (AutoCompleteTextView) findViewById(R.id.down_location);
		reasonText = (EditText) findViewById(R.id.ed_reason);
		dayText = (EditText) findViewById(R.id.txt_day);
		refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);
		carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
		nameText = (EditText) findViewById(R.id.txt_username);
		submitButton = (Button) findViewById(R.id.submit);
		peopleCountText = (EditText) findViewById(R.id.et_uusercarnum);
		commonButton = (Button) findViewById(R.id.btn_common);
		vboxcartitle = (TextView) findViewById(R.id.vboxcartitle);
		// Needs readIntentArgs to have run first, because organName is only assigned there.
		vboxcartitle.setText(getResources().getString(R.string.applycar) + "(" + organName + ")");
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		phoneText = (EditText) findViewById(R.id.txt_phone);
		taskTypeSpinner = (Spinner) findViewById(R.id.spin_leibie);
		useCarSpinner = (Spinner) findViewById(R.id.spin_fanwei);
        deptSpinner = (Spinner) findViewById(R.id.spin_dept);
        nameSpinner = (Spinner) findViewById(R.id.spin_name);
        pincarSpinner = (Spinner) findViewById(R.id.spin_pinche);
        deptProgress= (ProgressBar) findViewById(R.id.progressdept);
        nameProgress = (ProgressBar) findViewById(R.id.progressname);
        remarkEdit = (EditText) findViewById(R.id.ed_beizu);
        carTypeLayout = (LinearLayout) findViewById(R.id.layoutcartype);
        dividerView = findViewById(R.id.viewline);
        applyCarTypeSpinner= (Spinner) findViewById(R.id.spin_apply_cartype);
        // Three preference files: search history for the drop-off field, the saved draft, and the
        // current tab value that showSubmitDialog passes on.
        searchHistoryPrefs = getSharedPreferences("search_history.xml", MODE_PRIVATE);
        applyDraftPrefs = getSharedPreferences("applycarout_infor.xml", MODE_PRIVATE);
        currentPositionPrefs = getSharedPreferences("currentposition", MODE_PRIVATE);
        selectDateLayout.setOnClickListener(this);
        locationIconLayout.setOnClickListener(this);
        selectCarTypeView.setOnClickListener(this);
        selectDriverView.setOnClickListener(this);
        usetimeUnitLayout.setOnClickListener(this);
        commonButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        reasons = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
		reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		setupReasonButtons();
		// An empty history still yields one empty suggestion, because splitting "" gives a
		// one-element array.
		setupHistory(searchHistoryPrefs.getString("history", ""));
		// Stays empty until setupApplyCarTypeSpinner copies its first entry here.
		applyCarType = "";
		applyCarTypeId = "";
		carTypeLayout.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);
	}
	
	private void readIntentArgs() {
		// Network state is read here for the first loads. The submit and the location list check
		// the live connection state again.
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		rempswPrefs = getSharedPreferences("rempsw.xml", MODE_PRIVATE);//保存数据
		launchIntent = getIntent();
		if (launchIntent != null) {
			//获取intent里面获得的数据
			intentExtras = launchIntent.getExtras();
			// Without extras none of these fields are set. applySn and law then stay null, and
			// loadArrayResources treats a null law like any value other than "0" or "2".
			if (intentExtras != null) {
				organId = intentExtras.getString("organid");
				organName = intentExtras.getString("organname");
				applySn = intentExtras.getString("sn");
				userId = intentExtras.getString("userid");
				Log.v("---ly---", applySn + "");
				
				areaId = intentExtras.getString("areaid");
				centerOrganId = intentExtras.getString("centerOrganid");
				serverModel = intentExtras.getString("servermodel");
				law = intentExtras.getString("law");
				// Each setting missing from the extras falls back to the value saved in
				// rempsw.xml. law falls back to "1", which selects the list1 arrays.
				if (TextUtils.isEmpty(areaId)) {
                    areaId = rempswPrefs.getString("areaid", "");
                }
				if (TextUtils.isEmpty(centerOrganId)) {
				    centerOrganId = rempswPrefs.getString("centerOrganid", "");
                }
				if (TextUtils.isEmpty(serverModel)) {
				    serverModel = rempswPrefs.getString("servermodel", "");
                }
				if (TextUtils.isEmpty(law)) {
				    law = rempswPrefs.getString("law", "1");
                }
				// An existing application number triggers the organ lookup; initPincar then skips
				// the carpool load for the same case.
				if (!TextUtils.isEmpty(applySn)) {
					fetchOrganInfo(applySn);
				}
			}
		}
	}
	/**查询历史的列表*/
	private void setupHistory(String str){
		String[] a = str.split(",");//曾经查询过的内容是以","来封装成数组的
		historyAdapter = new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line, a);
		// Only the last ten entries are offered: with 12 saved entries, indexes 2 to 11 are
		// copied. In that case the unbounded adapter built above is replaced.
		if(a.length>10){
			String[] b = new String[10];
			System.arraycopy(a, a.length - 10, b, 0, 10);
			historyAdapter = new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line, b);
		}
		downLocationText.setAdapter(historyAdapter);
	}
	/**保存下车地点的查询记录*/
	final void saveSearchHistory(){
		String text = downLocationText.getText().toString().trim();
		SharedPreferences prefs = getSharedPreferences("search_history.xml", MODE_PRIVATE);
		String oldText = prefs.getString("history", "");
		StringBuilder builder = new StringBuilder(oldText);
		// Empty text leaves the history untouched.
		if(!TextUtils.isEmpty(text)){
			builder.append(text + ",");
			// Writes only when the text is not already an entry. Putting a comma before oldText
			// lets the first entry match too: with the history "A,B," and the text "A", ",A,B,"
			// contains ",A,", so nothing is written.
			if(!(","+oldText).contains(","+text+",")){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("history", builder.toString());
				editor.commit();
			}
		}
	}
	/**
	 * @描述：适配拼车的选择项数据
	 * 确定拼车的状态取值
	 */
	final void setupPincarSpinner() {
		pincarAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                pincarNames);
		pincarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pincarSpinner.setAdapter(pincarAdapter);
		// When pincarSelectedId is set, it picks the position of the matching id; an id that is
		// not in the array falls back to position 0. ids and pincarNames are parallel resource
		// arrays, so one index gives both the id and the name.
		if (!TextUtils.isEmpty(pincarSelectedId)) {
           int selectedPosition = indexOfString(ids, pincarSelectedId);
           pincarSpinner.setSelection(selectedPosition, true);
           if (pincarNames.length != 0) {
			pincarId = ids[selectedPosition];
			pincarName = pincarNames[selectedPosition];
           }
        } else {
            pincarSpinner.setSelection(0, true);
            if (pincarNames.length != 0) {
    			pincarId = ids[0];
    			pincarName = pincarNames[0];
               }
        }
        pincarSpinner.setOnItemSelectedListener(new PincarSelectListener(this));
	}

	/**
	 * 查询拼车
	 */
	final void fetchPincarList(){
		// Uses the network state captured in readIntentArgs, not a fresh check. When offline it
		// shows a toast and loads nothing.
		if(networkAvailable){
			new CarTypeLoadTask(this).execute(new String[]{AppConstants.carTypeUrl});
		}else{
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 通过站点的ID查询司机信息
	 * @param userOrganId
	 */
	private void fetchDriverList(String userOrganId){
		if(networkAvailable){
			// The task receives the station id first and the driver URL second.
			new DriverLoadTask(this).execute(new String[]{userOrganId, AppConstants.driverUrl});
		}else{
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 适配申请用车类型
	 */
	 private void setupApplyCarTypeSpinner() {

		 // Defaults to the first entry. applyCarTypeIds runs parallel to the names, so
		 // applyCarTypeId follows the same index and is later sent to the car type picker as
		 // carsignid.
		 applyCarTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, applyCarTypeNames);
		 applyCarTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 applyCarTypeSpinner.setAdapter(applyCarTypeAdapter);
		 applyCarTypeSpinner.setSelection(0, true);
		 if (applyCarTypeNames.length != 0) {
			 applyCarType = applyCarTypeNames[0];
			 applyCarTypeId = applyCarTypeIds[0];
		 }
		 applyCarTypeSpinner.setOnItemSelectedListener(new ApplyCarTypeSelectListener(this));
	 }
	/**
	 * @描述：适配用车时间单位选项
	 */
	@SuppressLint("InflateParams") private void setupUsetimePopup() {
		usetimeView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_usetime_danwei, null);
		usetimePopup = new PopupWindow(usetimeView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background is set because, on older platform versions, PopupWindow needs one for
		// outside touches to dismiss it.
		usetimePopup.setBackgroundDrawable(new BitmapDrawable());
		usetimePopup.setOutsideTouchable(true);
		usetimePopup.setFocusable(true);
		xiaoshiLayout = (LinearLayout) usetimeView.findViewById(R.id.xiaoshi);
		dayLayout = (LinearLayout) usetimeView.findViewById(R.id.day);
		banDayLayout = (LinearLayout) usetimeView.findViewById(R.id.banday);
		// Each of the three duration units gets its own listener class.
		xiaoshiLayout.setOnClickListener(new XiaoshiClickListener(this));
		dayLayout.setOnClickListener(new DayClickListener(this));
		banDayLayout.setOnClickListener(new BandayClickListener(this));
	}
	
	/**
	 * @描述：适配固定地点选择的列表
	 */
	@SuppressLint("InflateParams") private void setupLocationPopup() {
		commonLocationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		commonLocationPopup = new PopupWindow(commonLocationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0x7f000000);//设置PopupWindow的背景颜色为半透明黑色
		commonLocationPopup.setBackgroundDrawable(dw);
		commonLocationPopup.setOutsideTouchable(true);
		commonLocationPopup.setFocusable(true);
		commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
		// The outer layout and the list get separate listener classes;
		// CommonLocationItemClickListener receives the chosen list row.
		popLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
		loadingPanel = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
		commonLocationList = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);
		popLayout.setOnClickListener(this);
		popLayout.setOnClickListener(new CommonLocationPopupClickListener(this));
		commonLocationList.setOnItemClickListener(new CommonLocationItemClickListener(this));
	}
	
	/**
	 * @描述：查询站点的信息
	 */
	private void fetchOrganInfo(String applySn){
		if(networkAvailable){
			new OrganLoadTask(this).execute(new String[]{applySn, AppConstants.organUrl});
		}else{
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void fetchCenterInfo() {
		if (networkAvailable) {
            // centerOrganId comes from the intent or from the rempsw.xml fallback, so it is empty
            // when neither held a value.
            new CenterLoadTask(this).execute(new String[]{centerOrganId, AppConstants.centerUrl});
        }else{
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * 
	 * @Desp:获取部门名称在列表中的位置，找不到时为0
	 * @param deptList
	 * @param code
	 * @return
	 */
	private int indexOfDept(List deptList, String code) {
		// Matches by department name, not by id, and stops at the first match. It returns 0 when
		// code is empty or not found, so a missing name selects the first entry.
		int selectIndex = 0;
       if (!TextUtils.isEmpty(code)) {
           for (int index = 0; index < deptList.size(); index++) {
               if (code.equals(((DeptModel) deptList.get(index)).getDeptName())) {
                   selectIndex = index;
                   break;
               }
           }
       }
       return selectIndex;
   }
	
	/**
	 * 
	 * @Desp:获取字符串在数组中的位置，找不到时为0
	 * @param strings
	 * @param id
	 * @return
	 */
	private int indexOfString(String[] strings, String id) {
		// Returns the first equal entry. It returns 0 when id is empty, when id is not found, or
		// when the array is empty.
		int selectIndex = 0;
		if (!TextUtils.isEmpty(id)) {
			for (int index = 0; index < strings.length; index++) {
				if (id.equals(strings[index])) {
					selectIndex = index;
					break;
				}
			}
		}
		return selectIndex;
	}
	
	/**
	 * 
	 * @Desp:把保存的车型字符串解析成车型列表
	 * @param applyResultFlag
	 * @return
	 */
	private List parseCarTypes(String applyResultFlag){
		List list = new ArrayList();
  		if (!TextUtils.isEmpty(applyResultFlag)) {
           // Rows are split on commas and fields on pipes, matching joinCarTypeInfo. The expected
           // field count depends on flag, so flag must hold the value used when the string was
           // built. With flag "1", "3|Sedan|S1|2|p|s|c" gives one selected model with count 2.
           // Rows with any other field count are skipped, and a non-numeric count or number makes
           // Integer.valueOf throw NumberFormatException.
           String[] rows = applyResultFlag.split(",");
           for (int r = 0; r < rows.length; r++) {
		   	   String[] cols = rows[r].split("\\|");
		   	   if("1".equals(flag)){
		   		   if (cols != null && cols.length == 7) {
			   			
			   			CarTypeModel item = new CarTypeModel();
			   			item.setId(cols[0]);
			   			item.setName(cols[1]);
			   			item.setCode(cols[2]);
			   			item.setCount(Integer.valueOf(cols[3]));
			   			item.setPreStr(cols[4]);
			   			item.setSignName(cols[5]);
			   			item.setCarTypeName(cols[6]);
			   			item.setSelected(true);
			   			list.add(item);
			   	  }
		   	   }else{
		   		  if (cols != null && cols.length == 5) {
			   			CarTypeModel item = new CarTypeModel();
			   			item.setId(cols[0]);
			   			item.setName(cols[1]);
			   			item.setCarNo(cols[2]);
			   			item.setCode(cols[3]);
			   			item.setNumber(Integer.valueOf(cols[4]));
			   			// The five-field layout carries no count, so each row counts as one car.
			   			item.setCount(1);
			   			item.setSelected(true);
			   			list.add(item);
			   	   }
		   	   }
			
           }
        }
  		return list;
   	}
	
	/**
	 * @描述：把保存的司机字符串解析成司机列表
	 */
	private List parseDrivers(String str) {
   	 	List list = new ArrayList();
   	 	if (!TextUtils.isEmpty(str)) {
           // Each row must be id|name|phone, the layout joinDriverInfo writes. Rows with other
           // field counts are dropped, so "7|Li|139,8|Wang" yields one driver.
           String[] rows = str.split(",");
           for (int r = 0; r < rows.length; r++) {
               String[] cols = rows[r].split("\\|");
               if (cols != null && cols.length == 3) {
                   DriverModel item = new DriverModel();
                   item.setId(cols[0]);
                   item.setName(cols[1]);
                   item.setPhone(cols[2]);
                   list.add(item);
               }
           }
        }
   	 	return list;
    }
	
	/**
	 * 
	 * @Desp:解析司机ID列表
	 * @param str
	 * @return
	 */
   final List parseDriverIds(String str) {
       List list = new ArrayList();
       if (!TextUtils.isEmpty(str)) {
           // Takes the first pipe field of every row, so "7|Li|139,8|Wang|138" gives the ids 7 and
           // 8. Unlike parseDrivers, it keeps rows of any field count.
           String[] rows = str.split(",");
           for (int r = 0; r < rows.length; r++) {
               String[] cols = rows[r].split("\\|");
               if (cols != null) {
                   list.add(cols[0]);
               }
           }
       }
       return list;
   }	
   private void loadArrayResources() {
       // The value stored under userName in rempsw.xml becomes the phone hint. realname becomes
       // the name hint and the fallback name that submitApply uses when the name field is empty.
       userPhone = rempswPrefs.getString("userName", "");
       userName = rempswPrefs.getString("realname", "");

       phoneText.setHint(getResources().getString(R.string.chengcherenphone) + "(" + userPhone + ")");
       nameText.setHint(getResources().getString(R.string.usernameusecar) + "(" + userName + ")");

       taskTypeNames = getResources().getStringArray(R.array.tasktype_list_apply);
       useCarNames = getResources().getStringArray(R.array.usecar_list);
       useCarValues = getResources().getStringArray(R.array.usecar_list_int);
       pincarNames = getResources().getStringArray(R.array.pincar_list_name);
       ids = getResources().getStringArray(R.array.pincar_list_id);
       // The law values "0" and "2" share one pair of parallel name and id arrays; every other
       // value, including null, uses the list1 pair.
       if ("0".equals(law) || "2".equals(law)) {
           applyCarTypeNames = getResources().getStringArray(R.array.apply_car_type_list02);
           applyCarTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list02);
       }
       else {
           applyCarTypeNames = getResources().getStringArray(R.array.apply_car_type_list1);
           applyCarTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list1);
       }
   }
	/**
	 * @描述：适配任务类别，默认选中最后一项
	 */
	private void setupTaskTypeSpinner() {

		taskTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, taskTypeNames);
		taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		taskTypeSpinner.setAdapter(taskTypeAdapter);
		// Defaults to the last entry. submitApply rejects the task type only when it equals the
		// selectusertasklevel string.
		taskTypeSpinner.setSelection(taskTypeNames.length-1, true);
		if (taskTypeNames.length != 0) {
			taskType = taskTypeNames[taskTypeNames.length-1];
		}
		taskTypeSpinner.setOnItemSelectedListener(new TaskTypeSelectListener(this));
	}
	/**设置用户用车范围*/
	private void setupUseCarSpinner() {
		useCarAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, useCarNames);
		useCarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		useCarSpinner.setAdapter(useCarAdapter);
		// Defaults to the first entry; useCarValues runs parallel to the names, so the value
		// follows the same index.
		useCarSpinner.setSelection(0, true);
		//默认取第一个值
		if (useCarNames.length != 0) {
			useCarType = useCarNames[0];
			useCarValue = useCarValues[0];
		}
		useCarSpinner.setOnItemSelectedListener(new UseCarSelectListener(this));
	}
	private void startLocation() {
		// Requests bd09ll coordinates with GPS preferred and a 5000 ms scan span, so the client
		// keeps reporting until stopLocation runs. requestLocation also asks for an immediate fix.
		// Results go to MyLocationListener, which holds this activity.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		locationClient.requestLocation();
	}

	private void stopLocation() {
		// Acts only while the client is started. It unregisters the listener before stopping and
		// clears both references, so later calls do nothing.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}
	
	private void setupReasonButtons() {
		for (int index = 0; index < reasons.length; index++) {
			View reasonButtonView = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
			TextView rButton = (TextView) reasonButtonView.findViewById(R.id.tv);
			rButton.setText(reasons[index]);
			// The tag holds the position as a string, for example "0" for the first reason.
			rButton.setTag(index + "");
			rButton.setOnClickListener(new ReasonClickListener2(this));
			reasonLayout.addView(reasonButtonView);
		}
	}

	/**
	 * @描述：停止定位，移除悬浮窗
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		// Removes the floating menu only if onPause has not already done so; floatingMenuView is
		// null after either removal.
		if (floatingMenuView != null) {
            windowManager.removeView(floatingMenuView);
            floatingMenuView = null;
		}
	}

	/**
	 * @描述：暂停时移除悬浮窗
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Removing the menu on pause pairs with onResume creating a new one each time, so at most
		// one overlay is attached.
		if (floatingMenuView != null) {
            windowManager.removeView(floatingMenuView);
            floatingMenuView = null;
		}
		StatService.onPause(this);
	}

	/**
	 * @描述：恢复时显示悬浮窗
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showFloatingWindow(); 
		StatService.onResume(this);
	}

	private void showDateTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.car_easy_date_time_picker, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		builder.setTitle(R.string.selectdata);
		builder.setView(view);
		// Resets the shared calendar to now, so the pickers open on the current date and hour.
		calendar.setTimeInMillis(System.currentTimeMillis());

		datePicker
				.init(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH),
						null);
		timePicker.setIs24HourView(true);

		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(defaultMinute);

		// DateUtil adjusts the time picker after the initial values are set. DatePickerOkListener
		// receives both pickers when the user confirms.
		DateUtil.setupTimePicker(timePicker);

		builder.setPositiveButton(R.string.submit,
				new DatePickerOkListener(this, datePicker, timePicker)
				).setNegativeButton(
				R.string.cancel, new DatePickerCancelListener(this));

		builder.create().show();
	}

	/** 选择的时间早于当前时间时提示并返回false */
	private boolean checkStartTime(Date date) {
		// Formatting and reparsing now drops the seconds, so a pick in the current minute passes.
		// At 10:30:45, a chosen 10:30 is not before 10:30, and the method returns true. A parse
		// failure is printed and also allows the date.
		Date now = Calendar.getInstance().getTime();
		String nownow = dateFormat.format(now);
		try {
			Date n = dateFormat.parse(nownow);
			if (n.after(date)) {
				Toast.makeText(this, R.string.alertmsg, Toast.LENGTH_SHORT).show();
				return false;
			} else
				return true;

		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}

	}

	private void requestLocation() {
		// latitude and longitude are strings. The lookup task runs only when both are non-empty;
		// otherwise a toast is shown.
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
			new LocateTask(this).execute(new String[]{latitude, longitude});
		} else {
			Toast.makeText(this, R.string.locationnowing, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {

		// Only the views registered in initViews reach this switch; the popup and picker rows use
		// their own listener classes.
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.selectdate:// 选择日期
			showDateTimePicker();
			break;
		case R.id.usetimedanwei:// 选择使用时间的单位
			// Tapping the unit row toggles the popup, which opens below the tapped view.
			if (usetimePopup.isShowing()) {
				usetimePopup.dismiss();
			}else{
				usetimePopup.showAsDropDown(v);
			}
			break;
		case R.id.dingweilocationicon://定位自动获得位置信息
			requestLocation();
			break;
		case R.id.btn_common:// 查询常用地点的时候
			toggleCommonLocation();
			break;
		case R.id.selectcartype://选择用车类型时候
			openCarTypeSelect();
			break;
		case R.id.selectdriver://选择司机的时候
			openDriverSelect();
			break;
		case R.id.submit:// 提交申请
			submitApply();
			break;
		default:
			break;
		}

	}
	

	/**
	 * @描述：拼接车型的编号和数量
	 */
	private String joinCarTypeKeys(List models) {
		// Builds id|count pairs joined by commas: models with id 3 and count 2, and id 5 and count
		// 1, give "3|2,5|1". An empty or null list gives "", which submitApply and
		// openDriverSelect treat as no car type chosen.
		String joinStr = "";
		if (models != null && models.size() != 0) {
			for (int i = 0; i < models.size(); i++) {
				if (i == models.size()-1) {
					joinStr = joinStr + ((CarTypeModel) models.get(i)).getId()+ "|" +((CarTypeModel) models.get(i)).getCount();
				}else{
					joinStr = joinStr + ((CarTypeModel) models.get(i)).getId()+ "|" +((CarTypeModel) models.get(i)).getCount() + ",";
				}
			}
		}
		return joinStr;
	}

	/** 显示右上角的悬浮菜单 */
	@SuppressLint("InflateParams") private void showFloatingWindow() {
		// Builds a new overlay on every call. TYPE_PHONE is a system window type, so addView can
		// throw BadTokenException or SecurityException when overlay permission is missing. The
		// menu is then left null, so onPause and onDestroy skip removing it.
		floatingLayoutParams = new WindowManager.LayoutParams();
		windowManager = ((WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE));
		
		floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		floatingLayoutParams.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_FOCUSABLE keeps key input with the activity underneath; the menu sits at the
		// top right and wraps its content.
		floatingLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		floatingLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		floatingLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		floatingLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatingMenuView = (LinearLayout) LayoutInflater.from(this).inflate(
		R.layout.alert_window_menu, null);
		try {
			windowManager.addView(floatingMenuView, floatingLayoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatingMenuView = null;
			return;
		}
		floatingButton = (ImageButton) floatingMenuView.findViewById(R.id.alert_window_imagebtn);
		floatingMenuView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		floatingButton.setOnClickListener(new FloatingButtonClickListener(this));
		floatingMenuView.setOnClickListener(new FloatingMenuClickListener(this));
	}
	/**
	 * @描述：恢复草稿
	 */
	final void restoreDraft() {

		// Only saveDraft writes the boolean flag key, so it marks that a draft exists; without it
		// a toast is shown.
		boolean flagff = applyDraftPrefs.getBoolean("flag", false);

		if (flagff) {
			String applycarout_useperson = applyDraftPrefs.getString("useperson","");
			String applycarout_userphone = applyDraftPrefs.getString("userphone","");
			String applycarout_renshu = applyDraftPrefs.getString("renshu","");
			String applycarout_day = applyDraftPrefs.getString("day","");
			String applycarout_upplace = applyDraftPrefs.getString("upplace","");
			String applycarout_downplace = applyDraftPrefs.getString("downplace","");
			String applycarout_reason = applyDraftPrefs.getString("reason","");
			// flag must be restored before parseCarTypes below, because it selects the field
			// layout. A draft without flag_zc yields "", which parses the five-field form.
			flag = applyDraftPrefs.getString("flag_zc", "");
			zhuangche = applyDraftPrefs.getString("zhuangchestr","");
			// True unless the layout is the seven-field one. CarTypeAdapter gets this value,
			// following the same rule as onActivityResult.
			boolean f = !("1".equals(flag));
			driversStrSV = applyDraftPrefs.getString("driverstrsv","");
			cartypestrSV = applyDraftPrefs.getString("cartypestrsv","");
			// The start time is not part of the draft, so the display is reset to now.
			String current = DateUtil.formatDate(new Date());
			dateShow.setText(current); 
			nameText.setText(applycarout_useperson);
			phoneText.setText(applycarout_userphone);
			peopleCountText.setText(applycarout_renshu);
			dayText.setText(applycarout_day);
			upLocationText.setText(applycarout_upplace);
			downLocationText.setText(applycarout_downplace);
			reasonText.setText(applycarout_reason);
			drivers = parseDrivers(driversStrSV);
			System.out.println("flag="+flag + "cartypeinfor="+cartypestrSV);
			// The selected driver ids are derived from the draft string, not stored separately.
			selectedDriverIds = parseDriverIds(driversStrSV);
			DriverListAdapter driverAdapter = null;
			driverAdapter = new DriverListAdapter(this, drivers);
			driverGrid.setAdapter(driverAdapter);
			driverGrid.setOnItemClickListener(new DriverItemClickListener(this));
			
			selectModels = parseCarTypes(cartypestrSV);
			// hasZhuanche checks every model, so putting the saved value on the first one is
			// enough for a restored "1" to count.
			if (selectModels != null && selectModels.size() != 0) {
                ((CarTypeModel) selectModels.get(0)).setZhuanche(zhuangche);
            }
			CarTypeAdapter carAdapter = null;
			carAdapter = new CarTypeAdapter(this, selectModels, f);
			carTypeGrid.setAdapter(carAdapter);
			carTypeGrid.setOnItemClickListener(new CarTypeItemClickListener(this));
		}else{
			Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}
	final void saveDraft() {
		// Writes every text field, plus flag, zhuangche and the two selection strings, and sets
		// the boolean flag so restoreDraft accepts the draft.
		SharedPreferences.Editor editor = applyDraftPrefs.edit();
		editor.putBoolean("flag", true);
		editor.putString("useperson", nameText.getText().toString());
		editor.putString("userphone", phoneText.getText().toString());
		editor.putString("renshu", peopleCountText.getText().toString());
		editor.putString("day", dayText.getText().toString());
		editor.putString("upplace", upLocationText.getText().toString());
		editor.putString("downplace", downLocationText.getText().toString());
		editor.putString("reason", reasonText.getText().toString());
		editor.putString("flag_zc", flag);
		editor.putString("zhuangchestr", zhuangche);
		editor.putString("driverstrsv", driversStrSV);
		
		editor.putString("cartypestrsv", cartypestrSV);
		
		System.out.println("driverstrsv=" + driversStrSV);
		System.out.println("cartypestrsv=" + cartypestrSV);
		// commit writes synchronously, so the draft is on disk before the method returns.
		editor.commit();
	}
	//提交申请单的时候
	private void submitApply() {
		System.out.println("usercaruserid: " + userCarUserId);
		String userphone = phoneText.getText().toString();
		String username = nameText.getText().toString();
		// Reads all inputs first, then checks them in a fixed order and shows the toast for the
		// first failure only: start time, day count, pickup place, reason, task type placeholder,
		// car types, and finally the live network state.
		peopleCount = peopleCountText.getText().toString().trim();
		startTime = dateShow.getText().toString().trim();
		upPlace = upLocationText.getText().toString().trim();
		downPlace = downLocationText.getText().toString().trim();
		reason = reasonText.getText().toString().trim();
		remark = remarkEdit.getText().toString().trim();
		usetimeUnit = danweiText.getText().toString().trim();
		String day = dayText.getText().toString().trim(); 
		// The entered number followed by the unit label, for example "2" plus the unit text, forms
		// the duration shown in the dialog.
		useDays = day + usetimeUnit;
		// Driver ids are joined with "|", for example "7|8". Car types use the comma-separated
		// id|count pairs from joinCarTypeKeys.
		driverInfo = joinDriverIds(drivers);
		carTypeInfo = joinCarTypeKeys(selectModels);
		if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(this, R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(day)){
			Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(upPlace)) {
			Toast.makeText(this, R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(reason)) {
			Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
		}else if(getResources().getString(R.string.selectusertasklevel).equals(taskType)){
			Toast.makeText(this, R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(carTypeInfo)){
			Toast.makeText(this, R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
		}else if (NetworkUtils.isNetworkAvailable(ApplyCarToCityCompanyActivity.this)) {
			userPhone = phoneText.getText().toString().trim();
			// Recomputed on every submit. When any chosen car type is marked "1", at least one
			// driver is required before the dialog opens.
			boolean hasZC = hasZhuanche(selectModels);
			if (hasZC) {
				zhuangche = "1";
			} else {
				zhuangche = "0";
			}
			if(hasZC && TextUtils.isEmpty(driverInfo)){
				Toast.makeText(this, R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
			}else{
				// An empty name field falls back to the saved realname. The phone passed is the
				// trimmed field text just read into userPhone.
				showSubmitDialog(useDays, userPhone, peopleCount, startTime,upPlace, downPlace, reason, TextUtils.isEmpty(username) ? userName : username, flag, remark);
			}
		}else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();

        }
	}

	/**判断所选车型中是否含有专车*/
	private boolean hasZhuanche(List models) {
		// True when any model's zhuanche value is "1"; a null or empty list gives false. The loop
		// does not stop at the first match.
		boolean has = false;
		if (models != null && models.size() != 0) {
			for (Iterator iterator = models.iterator(); iterator.hasNext();) {
				CarTypeModel model = (CarTypeModel) iterator.next();
				if ("1".equals(model.getZhuanche())) {
					has = true;
				}
			}
		}
		return has;
	}
	/**@描述：显示或关闭常用地点窗口
	 */
	private void toggleCommonLocation(){
		// The popup opens at the bottom of the root view before the network check, so it still
		// appears, with the toast, when offline. The task loads places only while the cached list
		// is empty; later openings reuse the list with a fresh adapter.
		if(commonLocationPopup != null && commonLocationPopup.isShowing()){
			commonLocationPopup.dismiss();
		}else{
			commonLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if(NetworkUtils.isNetworkAvailable(ApplyCarToCityCompanyActivity.this)){
				if(commonLocations == null || commonLocations.size() == 0){
					new CommonLocationLoadTask(this).execute(new String[]{AppConstants.commonLocationUrl});
				}else{
					LocationListAdapter adapter = new LocationListAdapter(this, commonLocations);
					commonLocationList.setAdapter(adapter);
				}
			}else{
				Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 用车类型选择
	 */
	final void openCarTypeSelect() {
        // Request code 0 routes the result to the car type branch of onActivityResult. Both lists
        // are cast to Serializable, which holds for the ArrayLists made in onCreate and for lists
        // read back from the picker's Serializable extras.
        Intent intent = new Intent(this, MySelectCarTypePagerActivity.class);
        intent.putExtra("carSelect", 1);
        intent.putExtra("orgId", organId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectModels);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("userid", userId);
        bundle.putString("organid", centerOrganId);
        bundle.putString("haszhuanche", haszhuanche);
        bundle.putString("carsignid", applyCarTypeId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }


	final void openDriverSelect() {
        // Drivers can only be chosen after at least one car type, checked with the same key string
        // that submitApply uses. Request code 1 routes the result to the driver branch, and the
        // current ids are sent as selectIds.
        carTypeInfo = joinCarTypeKeys(selectModels);
        if (!TextUtils.isEmpty(carTypeInfo)) {
            Intent intent = new Intent(this, MySelectDriverCompanyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("organid", centerOrganId);
            bundle.putString("userid", userId);
            bundle.putStringArrayList("selectIds", (ArrayList<String>)selectedDriverIds);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
        }
    }

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked: any returned Intent is applied, and only a null Intent leaves
		// the state unchanged.
		if (requestCode == 1 && data != null) {
			drivers.clear();
			// The returned parcelable list replaces the drivers. driversStrSV is rebuilt from it,
			// so a later saveDraft stores the new choice.
			drivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverListAdapter adapter = new DriverListAdapter(this, drivers);
			driversStrSV=joinDriverInfo(drivers);
			driverGrid.setAdapter(adapter);

		} else if (requestCode == 0 && data != null) {
			Bundle b = data.getExtras();
			if (b != null) {
                // flag is taken from the result before joinCarTypeInfo runs, because the string
                // layout depends on it. The adapter's third argument is false for the seven-field
                // "1" layout and true otherwise. A missing flag goes to the five-field branch.
                flag = b.getString("flag");
                selectModels = (List) b.getSerializable("selectModels");
                carTypeModels = (List) b.getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                    CarTypeAdapter carAdapter = new CarTypeAdapter(this,
                            selectModels, false);
                    cartypestrSV = joinCarTypeInfo(selectModels);
                    carTypeGrid.setAdapter(carAdapter);
                } else {
                    CarTypeAdapter carAdapter = new CarTypeAdapter(this,
                            selectModels, true);
                    cartypestrSV = joinCarTypeInfo(selectModels);
                    carTypeGrid.setAdapter(carAdapter);
                }
            }
        }

	}

	/**
	 * Joins only the ids, with "|" and no trailing separator: two drivers with ids 7 and 8 give
	 * "7|8".
	 */
	private String joinDriverIds(List driverModels) {
		String s = ""; // 司机的ID
		if (driverModels != null && driverModels.size() != 0) {
			for (int i = 0; i < driverModels.size(); i++) {
				if (i == driverModels.size() - 1) {
					s = s + ((DriverModel) driverModels.get(i)).getId();
				} else {
					s = s + ((DriverModel) driverModels.get(i)).getId() + "|";
				}
			}
		}
		return s;
	}

	/**
	 * Builds id|name|phone rows joined by commas, for example "7|Li|139,8|Wang|138", which
	 * parseDrivers reads back.
	 */
	private String joinDriverInfo(List driverModels) {
		String s = ""; // 司机的ID|名字|手机
		if (driverModels != null && driverModels.size() != 0) {
			for (int i = 0; i < driverModels.size(); i++) {
				if (i == driverModels.size() - 1) {
					s = s + ((DriverModel) driverModels.get(i)).getId() + "|"; // ID
					s = s + ((DriverModel) driverModels.get(i)).getName() + "|"; // 名字
					s = s + ((DriverModel) driverModels.get(i)).getPhone(); // 手机
				} else {
					s = s + ((DriverModel) driverModels.get(i)).getId() + "|"; // ID
					s = s + ((DriverModel) driverModels.get(i)).getName()	+ "|"; // 名字
					s = s + ((DriverModel) driverModels.get(i)).getPhone() + ","; // 手机
				}
			}
		}
		return s;
	}

	/**
	 * Inverse of parseCarTypes for the current flag: seven fields for "1", five otherwise, with no
	 * separator after the last row. With flag not "1", one model with id 4, name Van, carNo A1,
	 * code V and number 2 gives "4|Van|A1|V|2". Field values must not contain | or , for the
	 * string to split back into the same fields.
	 */
	private String joinCarTypeInfo(List carTypeModels) { 

		String s = "";
		if (carTypeModels != null && carTypeModels.size() != 0) {
         if ("1".equals(flag)) {
           for (int i = 0; i < carTypeModels.size(); i++) {
        	   if (i == carTypeModels.size() - 1) { 
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getId()+ "|";
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getName()+ "|";
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getCode()+ "|";
        		   // 数量
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getCount()+ "|";
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getPreStr()+ "|";
           		   s = s + ((CarTypeModel) carTypeModels.get(i)).getSignName()+ "|";
           		   s = s + ((CarTypeModel) carTypeModels.get(i)).getCarTypeName();
        	   } else { 
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getId()+ "|";
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getName()+ "|";
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getCode()+ "|";
        		   // 数量
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getCount()+ "|";
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getPreStr()+ "|";
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getSignName()+ "|";
        		   s = s + ((CarTypeModel) carTypeModels.get(i)).getCarTypeName() + ",";
        	   }
		  }
		} else {
			for (int i = 0; i < carTypeModels.size(); i++) {
				if (i == carTypeModels.size() - 1) {
					s = s + ((CarTypeModel) carTypeModels.get(i)).getId()+ "|";
					s = s + ((CarTypeModel) carTypeModels.get(i)).getName() + "|";
					s = s + ((CarTypeModel) carTypeModels.get(i)).getCarNo()+ "|";
					s = s + ((CarTypeModel) carTypeModels.get(i)).getCode()+ "|";
					s = s + ((CarTypeModel) carTypeModels.get(i)).getNumber();

				} else {
					s = s + ((CarTypeModel) carTypeModels.get(i)).getId()+ "|";
					s = s + ((CarTypeModel) carTypeModels.get(i)).getName() + "|";
					s = s + ((CarTypeModel) carTypeModels.get(i)).getCarNo()+ "|";
					s = s + ((CarTypeModel) carTypeModels.get(i)).getCode() + "|";
					s = s + ((CarTypeModel) carTypeModels.get(i)).getNumber() + ",";
				}
			}
		}
	}
		return s;
	}

	/**
	 * @描述：通过对话框确认用车申请的信息
	 */
	private void showSubmitDialog(String day, String userphone, String renshu,
			String startTime, String upPlace, String downPlace, String reason,
			String person, String carflag, String remark) {

		// The current tab value from the currentposition file is only handed on to
		// DialogSubmitListener.
		String currentTab = currentPositionPrefs.getString("mCurrentTab", "");
		View innerview = View.inflate(this,R.layout.car_easy_submit_dialog_inner, null);
		Dialog builder = DialogUtil.createDialog(this, innerview, "确认提交用车申请");
		TextView startTimedia = (TextView) innerview.findViewById(R.id.startDatedialog);
		TextView startNumber = (TextView) innerview.findViewById(R.id.usernumperson);
		TextView startphone = (TextView) innerview.findViewById(R.id.userpersonphone);
		TextView startup = (TextView) innerview.findViewById(R.id.userpersonup);
		TextView startdown = (TextView) innerview.findViewById(R.id.userpersondown);
		TextView startreason = (TextView) innerview.findViewById(R.id.userpersonreason);
		TextView startcar = (TextView) innerview.findViewById(R.id.userpersoncar);
		TextView startdriver = (TextView) innerview.findViewById(R.id.userpersondriiver);
		TextView startday = (TextView) innerview.findViewById(R.id.usedays);
		TextView startperson = (TextView) innerview.findViewById(R.id.userperson);
		// tasktype
		TextView starttasktype = (TextView) innerview.findViewById(R.id.taskleibie);
		TextView startuser = (TextView) innerview.findViewById(R.id.scorpe);
		TextView startapply = (TextView) innerview.findViewById(R.id.applycartype);
		TextView startpin=(TextView) innerview.findViewById(R.id.pinchedialog);
		TextView beizhu=(TextView) innerview.findViewById(R.id.dialog_beizu);
		LinearLayout cartype = (LinearLayout) innerview.findViewById(R.id.dialogcartypelayout);
		Button exitButton = (Button) innerview.findViewById(R.id.dialogCancel);
		Button submit = (Button) innerview.findViewById(R.id.dialogSubmit);
		startTimedia.setText(startTime);
		startNumber.setText(renshu);
		startphone.setText(userPhone);
		startup.setText(upPlace);
		startdown.setText(downPlace);
		startreason.setText(reason);
		startday.setText(day);
		startperson.setText(person);
		// taskname
		starttasktype.setText(taskType);
		startuser.setText(useCarType);
		startapply.setText(applyCarType);
		startpin.setText(pincarName);
		beizhu.setText(remark);
		cartype.setVisibility(View.VISIBLE);
	
		String inforstr = "";
		// carflag carries the flag value. "1" lists name:count pairs, such as "Sedan:2,Van:1";
		// otherwise the car numbers are joined by commas.
		if ("1".equals(carflag)) {

			if (selectModels != null) {
				for (int i = 0; i < selectModels.size(); i++) {
					if (i == selectModels.size() - 1) {
						inforstr = inforstr	+ ((CarTypeModel) selectModels.get(i)).getName()+ ":"+ ((CarTypeModel) selectModels.get(i)).getCount();
					}else{
						inforstr = inforstr	+ ((CarTypeModel) selectModels.get(i)).getName()+ ":"+ ((CarTypeModel) selectModels.get(i)).getCount()+ ",";
					}
				}
			}
			startcar.setText(inforstr);
		} else {
			if (selectModels != null) {
				for (int i = 0; i < selectModels.size(); i++) {
					if(i == selectModels.size()-1){
						inforstr = inforstr+((CarTypeModel) selectModels.get(i)).getCarNo();
					}else{
						inforstr = inforstr+ ((CarTypeModel) selectModels.get(i)).getCarNo()+ ",";
					}
				}
			}
			startcar.setText(inforstr);
		}

		// Driver names are joined with commas, with no trailing comma; an empty list leaves the
		// field blank.
		String everyuser = "";
		if (drivers != null) {
			for (int i = 0; i < drivers.size(); i++) {
				if (i == drivers.size() - 1) {
					everyuser = everyuser + ((DriverModel) drivers.get(i)).getName();
				}else{
					everyuser = everyuser + ((DriverModel) drivers.get(i)).getName() + ",";
				}
			}
		}
		startdriver.setText(everyuser);

		exitButton.setOnClickListener(new DialogCancelListener(this,builder));
		
		// The submit listener receives the same values that fill the dialog, plus the dialog
		// itself and the tab value.
		submit.setOnClickListener(new DialogSubmitListener(this, startTime,
				builder, day, renshu, upPlace, downPlace, reason, userphone,
				person, carflag, remark, currentTab));
	}
}
