/*
 * Builds and runs a vehicle-request form inside a fragment. It lays out the form, fills the
 * spinners and reason buttons from string arrays, reads login data and optional arguments, and
 * starts a location client plus background tasks that load configuration, request detail and
 * common places. Users pick a start time, a duration unit, car types and drivers; the two pickers
 * answer through onActivityResult, which keeps each selection both as a model list and as a
 * pipe-and-comma string. submit checks the fields in a fixed order and opens a confirmation dialog
 * whose listener receives the collected values. saveDraft and restoreDraft keep a per-user copy of
 * the form in preferences, and a floating overlay menu is added on every resume and removed on
 * pause or destroy. Many members are package-visible, and static bridge methods expose private
 * ones, so the listener and task classes built with this fragment can reach them.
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
import java.util.List;

/**
 * Handles clicks for the form's own buttons and layouts through onClick; the popups, spinners,
 * grids and dialogs use separate listener classes that each receive this fragment.
 */
public class ApplyCarProvinceFragment extends Fragment implements View.OnClickListener {
    private LinearLayout selectDateLayout;
    LinearLayout locationIcon;
    private LinearLayout timeUnitLayout;
    private LinearLayout hourLayout;
    private LinearLayout dayLayout;
    private LinearLayout banDayLayout;
    TextView startTimeView;
    TextView timeUnitView;
    ProgressBar locationProgress;
    ArrayAdapter taskTypeAdapter = null;
    ArrayAdapter useRangeAdapter = null;

    private LinearLayout provinceLayout;
    Spinner deptSpinner;
    Spinner nameSpinner;
    ProgressBar deptProgress;
    ProgressBar nameProgress;
    DeptListAdapter deptAdapter;
    DeptListAdapter nameAdapter;
    String deptText;
    DeptModel deptModel;
    DeptModel nameModel;
    RelativeLayout popupLayout;
    LinearLayout loadingLayout;
    ListView commonLocationList;
    String defaultStr;
    private String serverModel;
    String userIdCopy;
    private String[] reasons;
	Spinner taskTypeSpinner;
	Spinner useRangeSpinner;
	EditText upLocationText;
	EditText reasonEdit;
	EditText personCountEdit;
	EditText phoneEdit;
	EditText useDaysEdit;
	private EditText remarkEdit;
	
	private ArrayAdapter historyAdapter;
	private RelativeLayout selectCarTypeLayout;
    private RelativeLayout selectDriverLayout;
    /**
     * Drivers returned by the driver picker or rebuilt from the draft. submit derives driverIds
     * from it, and the confirmation dialog lists its names.
     */
    List chosenDrivers = new ArrayList<DriverModel>();

	AutoCompleteTextView downLocationAutoText;
	/**
	 * Minute precision is deliberate: isValidTime formats "now" with this pattern and parses it
	 * back, which drops the seconds before comparing.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private Button commonButton;
	SharedPreferences loginPrefs;
	private Calendar calendar;
	
	NoScrollGridView carTypeGrid;
	NoScrollGridView driverGrid;
	
	private View timeUnitPopupLayout;
	private View commonLocationView;

	private Button submitButton;
	private LinearLayout floatMenuLayout;
	private WindowManager windowManager;
	private ImageButton floatButton;
	private boolean netAvailable;
	private String remarkStr;
	private String startTimeStr;
    private String upLocation;
    private String downLocation;
	
	private LinearLayout reasonLayout;
	String userPhone;
	private String reasonText;
	private String personCount;
	private String useTimeUnit;
	private String timeUnit;
	String upLocationStr;
	TextView locationText;

    String deptId;
    /**
     * Full car type list handed to the car type picker and replaced by the list it returns, so the
     * picker sees its previous state when reopened.
     */
    private List carTypeModels;
    /**
     * Subset chosen in the car type picker or restored from the draft. It feeds the car type grid,
     * carTypeIdsString, hasZhuanche and the dialog's car names.
     */
    List selectedCarTypeModels;

    /**
     * Preference file names; these names must match what other parts of the app read, because the
     * preference files persist under them.
     */
    private static final String SEARCH_HISTORY_FILE = "search_history.xml";
	private static final String LOGIN_PREF_FILE = "rempsw.xml";
	private static final String APPLY_INFOR_FILE = "applycar_infor.xml";
	private static final String CURRENT_POSITION = "currentposition";

	String latitudeStr;
    String longitudeStr;

    private WindowManager.LayoutParams floatLayoutParams = null;

    String sn;
    String organId;
    String userId;
    
    String[] taskTypes;
	String taskType;
	String useRange;
	String useRangeValue;
	String[] useCarTypes;
	String[] useCarTypeValues;

    List selectedDrivers = new ArrayList();
    List carTypeList = new ArrayList();
    String dateStr;
    private Bundle arguments;
    List commonLocations = new ArrayList();
    PopupWindow timeUnitPopup;
    PopupWindow commonLocationPopup;
    /**
     * Preferences for the destination history, the saved draft and the stored tab position (read
     * as "mCurrentTab" in showSubmitDialog); all are opened in initViews.
     */
    private SharedPreferences searchHistoryPrefs;
    private SharedPreferences applyDraftPrefs;
    private SharedPreferences positionPrefs;
    String realName;
    private String zhuancheFlag;
    String driverIdStrSave;
    String driverNameStrSave;

    /**
     * driverStr and carTypeStr hold the pipe-and-comma encodings written by driverInfoString and
     * carTypeInfoString and persisted by saveDraft. carTypeIds and driverIds hold only ids joined
     * by "|".
     */
    String driverStr;
    String carTypeStr;
    String carTypeIds;
    String driverIds;

    /**
     * Initial minute passed to the time picker: half the length of AppConstants.MINUTES, rounded
     * down by integer division.
     */
    int defaultMinute = AppConstants.MINUTES.length/2;

    double myLatitude = 0;
    double myLongitude = 0;
    LocationClient locationClient = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.car_easy_apply_to_province, container, false);
        carTypeModels = new ArrayList<CarTypeModel>();
        selectedCarTypeModels = new ArrayList<CarTypeModel>();
        reasons = getResources().getStringArray(R.array.user_car_reasons_provence);
        initViews(v);
        initFields();
        initLocationClient();
        checkUserInfo();
        initTaskSpinner();
        initUseRangeSpinner();
        initTimeUnitPopup();
        initCommonLocationPopup();
		return v;
	}
	
	/**
	 * A missing sn means there is no existing request to show, so configuration is loaded instead.
	 * When sn is present, initFields has already started the detail load.
	 */
	private void checkUserInfo() {
		if (TextUtils.isEmpty(sn)) {
			loadConfig();
		}
	}
	
	/**
	 * netAvailable is sampled only once, here. loadConfig and loadApplyDetail rely on this
	 * snapshot, whereas loadUserInfo, submit and showCommonLocations check the network again at
	 * call time.
	 */
	private void initViews(View v) {
        calendar = Calendar.getInstance();
		netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		selectDateLayout = (LinearLayout) v.findViewById(R.id.selectdate);
		locationIcon = (LinearLayout) v.findViewById(R.id.dingweilocationicon);
		timeUnitLayout = (LinearLayout) v.findViewById(R.id.usetimedanwei);
		startTimeView = (TextView) v.findViewById(R.id.dateshow);
		timeUnitView = (TextView) v.findViewById(R.id.danwei);
		locationProgress = (ProgressBar) v.findViewById(R.id.progreeelocation);
		upLocationText = (EditText) v.findViewById(R.id.up_location);
		selectCarTypeLayout = (RelativeLayout) v.findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) v.findViewById(R.id.selectdriver);
		downLocationAutoText = (AutoCompleteTextView) v.findViewById(R.id.down_location);
		reasonEdit = (EditText) v.findViewById(R.id.ed_reason);
		useDaysEdit = (EditText) v.findViewById(R.id.txt_day);
		commonButton = (Button) v.findViewById(R.id.btn_common);
		carTypeGrid = (NoScrollGridView) v.findViewById(R.id.carTypegridView);
		driverGrid = (NoScrollGridView) v.findViewById(R.id.drivergridView);
		submitButton = (Button) v.findViewById(R.id.submit);
		personCountEdit = (EditText) v.findViewById(R.id.et_uusercarnum);
		phoneEdit = (EditText) v.findViewById(R.id.txt_phone);
		taskTypeSpinner = (Spinner) v.findViewById(R.id.spin_leibie);
		useRangeSpinner = (Spinner) v.findViewById(R.id.spin_fanwei);
		remarkEdit = (EditText) v.findViewById(R.id.ed_beizu);
        provinceLayout = (LinearLayout) v.findViewById(R.id.showprovice);
        deptSpinner = (Spinner) v.findViewById(R.id.spin_dept);
        nameSpinner = (Spinner) v.findViewById(R.id.spin_name);
        deptProgress = (ProgressBar) v.findViewById(R.id.progressdept);
        nameProgress = (ProgressBar) v.findViewById(R.id.progressname);
        // All four preference files are opened before anything reads them; initFields reads
        // loginPrefs right after this method returns.
        loginPrefs = getActivity().getSharedPreferences(LOGIN_PREF_FILE,Context.MODE_PRIVATE);
        searchHistoryPrefs = getActivity().getSharedPreferences(SEARCH_HISTORY_FILE, Context.MODE_PRIVATE);
        applyDraftPrefs = getActivity().getSharedPreferences(APPLY_INFOR_FILE, Context.MODE_PRIVATE);
        positionPrefs = getActivity().getSharedPreferences(CURRENT_POSITION, Context.MODE_PRIVATE);
		
		selectDateLayout.setOnClickListener(this);
		locationIcon.setOnClickListener(this);
		selectCarTypeLayout.setOnClickListener(this);
		selectDriverLayout.setOnClickListener(this);
		timeUnitLayout.setOnClickListener(this);
		commonButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
        reasonLayout = (LinearLayout) v.findViewById(R.id.ll_user_car_reason);
        // Needs reasons and reasonLayout to be set, so it runs after the layout lookup above.
        initReasonButtons();
        // History is read from the field-level preferences here; saveSearchHistory opens the same
        // file again on its own.
        String history = searchHistoryPrefs.getString("history", "");
        initHistory(history);
	}

    private void initReasonButtons() {
        // Each button is tagged with its index as a string ("0", "1", …) so the shared
        // ReasonClickListener2 can tell which reason was tapped.
        for (int i = 0; i < reasons.length; i++) {
            View reasonView = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView textView = (TextView) reasonView.findViewById(R.id.tv);
            textView.setText(reasons[i]);
            textView.setTag(i + "");
            textView.setOnClickListener(new ReasonClickListener2(this));
            reasonLayout.addView(reasonView);
        }
    }

	/**
	 * Only the last ten stored entries are offered. Because saveSearchHistory appends, these are
	 * the latest ones saved.
	 */
	private void initHistory(String history) {
		// String.split drops trailing empty strings, so the trailing comma that saveSearchHistory
		// writes adds no blank entry. An empty history still yields one empty element.
		String[] words = history.split(",");
		historyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, words);
		// Example: with 12 stored words, indices 2 to 11 are copied into the ten-slot array.
		if (words.length > 10) {
			String[] newWords = new String[10];
			System.arraycopy(words, words.length - 10, newWords, 0, 10);
			historyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, newWords);
		}
		downLocationAutoText.setAdapter(historyAdapter);
	}
	
	private void initTaskSpinner() {
	    // The task type spinner uses the same dropdown layout for the closed and the open state.
	    taskTypeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item , taskTypes);  
	    taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    taskTypeSpinner.setAdapter(taskTypeAdapter);
	    // The last task type is the default. submit rejects the placeholder text
	    // selectusertasklevel, so a default equal to that text forces the user to choose.
	    taskTypeSpinner.setSelection(taskTypes.length - 1, true);
	    if (taskTypes.length != 0) {
			taskType = taskTypes[taskTypes.length - 1]; //one default selected
		}
	    taskTypeSpinner.setOnItemSelectedListener(new CarTypeItemSelectListener(this));
	}
	
	private void initUseRangeSpinner() {
		// useCarTypes and useCarTypeValues are parallel arrays: the label at index i pairs with
		// the value at index i, so both must have the same length.
		useRangeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item , useCarTypes);  
		useRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		useRangeSpinner.setAdapter(useRangeAdapter);
		// The first range is the default, and both its label and its value are stored to match the
		// selection.
		useRangeSpinner.setSelection(0, true);
		if (useCarTypes.length != 0) {
			useRange = useCarTypes[0]; //one default selected
			useRangeValue = useCarTypeValues[0];
		}
		useRangeSpinner.setOnItemSelectedListener(new UseScopeItemSelectListener(this));
	}
	
	/**
	 * Uses the netAvailable snapshot from initViews. Without a network, only a toast is shown and
	 * no retry is scheduled.
	 */
	final void loadConfig() {
		if (netAvailable) {
            new ConfigLoadTask(this).execute(new String[]{AppConstants.CONFIG_URL});
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Static bridge so other classes in the package can reach the private loadUserInfo with this
     * fragment instance.
     */
    static void loadUserInfo(ApplyCarProvinceFragment fragment, String s) {
        fragment.loadUserInfo(s);
    }
	
	/**
	 * Checks the network afresh rather than using netAvailable. The task receives sn and the user
	 * info URL in that order.
	 */
	private void loadUserInfo(String sn) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new UserInfoLoadTask(this).execute(new String[] {sn, AppConstants.USER_INFO_URL});
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * 保存搜索历史
     */
    final void saveSearchHistory() {
        // Appends the trimmed destination followed by a comma. It skips the write when the text is
        // empty or already stored.
        String noSpaceText = downLocationAutoText.getText().toString().trim();
        SharedPreferences searchHistoryPrefs = getActivity().getSharedPreferences(SEARCH_HISTORY_FILE, Context.MODE_PRIVATE);
        String historyInfo = searchHistoryPrefs.getString("history", "");
        StringBuilder sb = new StringBuilder(historyInfo);
        if (!TextUtils.isEmpty(noSpaceText)) {
            sb.append(noSpaceText + ",");
            // A leading comma is added so each stored word is matched in full. Example: with
            // history "a,b," the text "b" finds ",b," in ",a,b," and is not saved again, while
            // "ab" does not match and is appended.
            if (!("," + historyInfo).contains("," + noSpaceText + ",")) {
                SharedPreferences.Editor e = searchHistoryPrefs.edit();
                e.putString("history", sb.toString());
                e.commit();
            }
        }
    }
	
	private void initFields() {
        // Missing login values fall back to "". The hint shows the login phone, which submit uses
        // when the phone field is left empty.
        userPhone = loginPrefs.getString("phone", "");
        realName = loginPrefs.getString("realname", "");
        phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + userPhone + ")");
		taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
		useCarTypes = getResources().getStringArray(R.array.usecar_list);
		useCarTypeValues = getResources().getStringArray(R.array.usecar_list_int);
		// Without arguments, sn, organId, userId and serverModel stay null and the province
		// section keeps its layout default visibility.
		arguments = getArguments();
		if (arguments != null) {
			sn = arguments.getString("sn");
			organId = arguments.getString("organid");
			userId = arguments.getString("userid");
            userIdCopy = userId;
            serverModel = arguments.getString("servermodel");
            System.out.println("userid: " + userId);
            System.out.println("servermodel: " + serverModel);
			Log.v("---ly---", sn + "");
			// An existing request is identified by sn, and its detail load starts here, before the
			// spinners are built.
			if (!TextUtils.isEmpty(sn)) {
				loadApplyDetail(sn);
			}
            // Falls back to the server mode stored at login when the caller did not pass one.
            if (TextUtils.isEmpty(serverModel)) {
                serverModel = loginPrefs.getString("servermodel", "");
            }
            // Only server mode "0" shows the department and name section. showSubmitDialog applies
            // the same test to its task and range rows.
            if (!TextUtils.isEmpty(serverModel) && "0".equals(serverModel)) {
                provinceLayout.setVisibility(View.VISIBLE);
            } else {
                provinceLayout.setVisibility(View.GONE);
            }
            defaultStr = "";
		}
	}
	
    @SuppressLint("InflateParams")
	private void initTimeUnitPopup() {
    	LayoutInflater inflater = LayoutInflater.from(getActivity());
		timeUnitPopupLayout =  inflater.inflate(R.layout.car_easy_show_usetime_danwei, null);
		timeUnitPopup = new PopupWindow(timeUnitPopupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set together with outside-touchable and focusable, so a touch
		// outside the popup or the back key dismisses it.
		timeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
		timeUnitPopup.setOutsideTouchable(true);
		timeUnitPopup.setFocusable(true);
		
		hourLayout = (LinearLayout) timeUnitPopupLayout.findViewById(R.id.xiaoshi);
		dayLayout = (LinearLayout) timeUnitPopupLayout.findViewById(R.id.day);
		banDayLayout = (LinearLayout) timeUnitPopupLayout.findViewById(R.id.banday);
		
		hourLayout.setOnClickListener(new DurationOptionListener(this));
		dayLayout.setOnClickListener(new DayOptionListener(this));
		banDayLayout.setOnClickListener(new HalfDayOptionListener(this));
    }
    
    @SuppressLint("InflateParams")
	private void initCommonLocationPopup() {
    	LayoutInflater inflater = LayoutInflater.from(getActivity());
    	commonLocationView =  inflater.inflate(R.layout.car_easy_show_commonlocation, null);
		commonLocationPopup = new PopupWindow(commonLocationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0x7f000000);  
		commonLocationPopup.setBackgroundDrawable(dw);
		commonLocationPopup.setOutsideTouchable(true);
		commonLocationPopup.setFocusable(true);
		commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
		popupLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
		commonLocationList = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);
		popupLayout.setOnClickListener(this);
		popupLayout.setOnClickListener(new PopupClickListener(this));
		commonLocationList.setOnItemClickListener(new CommonLocationItemClickListener(this));
    }
	
	/**
	 * The task receives sn and the detail URL. Like loadConfig, it depends on the netAvailable
	 * snapshot.
	 */
	private void loadApplyDetail(String sn) {
    	if (netAvailable) {
    		new ApplyDetailLoadTask(this).execute(new String[] {sn, AppConstants.APPLY_DETAIL_URL});
    	} else {
    		Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
    	}
	}

    /**
     * Any previous client is unregistered and stopped first, so repeated calls leave one active
     * client. The client is set to prefer GPS, use bd09ll coordinates and scan every 5000 ms.
     * requestLocation asks for an immediate fix after start.
     */
    private void initLocationClient() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        locationClient = new LocationClient(getActivity());     //声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);                          //设置是否开启gps
        option.setCoorType("bd09ll");  //设置坐标类型
        option.setPriority(LocationClientOption.GpsFirst);
        option.setProdName("CarEasyApp");
        option.setScanSpan(5000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);    //注册监听函数
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * Acts only on a started client. It clears locationListener and locationClient, so a later
     * initLocationClient would register a null listener.
     */
    private void stopLocationClient() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }
    /**
     * Initialised when the fragment is constructed, before onCreateView, so the listener already
     * exists when initLocationClient registers it.
     */
    private BDLocationListener locationListener = new LocationListenerImpl(this);
	
	@Override
	public void onDestroy() {
        stopLocationClient();
        super.onDestroy();
		if (floatMenuLayout != null) {
			windowManager.removeView(floatMenuLayout);
			floatMenuLayout = null;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (floatMenuLayout != null) {
			windowManager.removeView(floatMenuLayout);
			floatMenuLayout = null;
		}
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		showFloatMenu();
		StatService.onResume(this);
	}

    /**
     * Static bridge to the private parser for other classes in the package.
     */
    static List parseCarTypes(ApplyCarProvinceFragment fragment, String s) {
        return fragment.parseCarTypes(s);
    }

    /**
     * Decodes "id|num|name|brand|type" entries joined by commas. Each decoded model gets count 1
     * and is marked selected. Entries without exactly five fields are skipped, and a non-numeric
     * fifth field throws NumberFormatException out of this method.
     */
    private List parseCarTypes(String carTypeStr) {
        List carTypes = new ArrayList<CarTypeModel>();
        if (!TextUtils.isEmpty(carTypeStr)) {
            String[] carTypeArray = carTypeStr.split(",");
            for (int i = 0; i < carTypeArray.length; i++) {
                String[] oneCarType = carTypeArray[i].split("\\|");
                // Because split drops trailing empty strings, an entry whose last field is empty
                // (for example "1|2|3|4|") gives four parts and is skipped.
                if (oneCarType != null && oneCarType.length == 5) {
                    CarTypeModel carTypeModel = new CarTypeModel();
                    carTypeModel.setCarTypeId(oneCarType[0]);
                    carTypeModel.setCarTypeNum(oneCarType[1]);
                    carTypeModel.setCarTypeName(oneCarType[2]);
                    carTypeModel.setCarBrand(oneCarType[3]);
                    carTypeModel.setCarType(Integer.valueOf(oneCarType[4]));
                    carTypeModel.setCount(1);
                    carTypeModel.setSelected(true);
                    carTypes.add(carTypeModel);
                }
            }
        }
        return carTypes;
    }

    /**
     * Static bridge to the private driver parser.
     */
    static List parseDrivers(ApplyCarProvinceFragment fragment, String s) {
        return fragment.parseDrivers(s);
    }

    /**
     * Decodes "id|name|phone" entries joined by commas, the format driverInfoString writes. An
     * entry with an empty trailing phone, such as "5|N|", splits into two parts and is dropped.
     */
    private List parseDrivers(String driverStr) {
        List drivers = new ArrayList<DriverModel>();
        if (!TextUtils.isEmpty(driverStr)) {
            String[] driverArray = driverStr.split(",");
            for (int i = 0; i < driverArray.length; i++) {
                String[] oneCarType = driverArray[i].split("\\|");
                if (oneCarType != null && oneCarType.length == 3) {
                    DriverModel driverModel = new DriverModel();
                    driverModel.setDriverId(oneCarType[0]);
                    driverModel.setDriverName(oneCarType[1]);
                    driverModel.setPhone(oneCarType[2]);
                    drivers.add(driverModel);
                }
            }
        }
        return drivers;
    }

    /**
     * id|name|phone
     */
    private String driverInfoString(List drivers) {
        String driverInfo = "";
        if (drivers != null && drivers.size() != 0) {
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    driverInfo += ((DriverModel) drivers.get(i)).getDriverId() + "|";
                    driverInfo += ((DriverModel) drivers.get(i)).getDriverName() + "|";
                    driverInfo += ((DriverModel) drivers.get(i)).getPhone();
                } else {
                    driverInfo += ((DriverModel) drivers.get(i)).getDriverId() + "|";
                    driverInfo += ((DriverModel) drivers.get(i)).getDriverName() + "|";
                    driverInfo += ((DriverModel) drivers.get(i)).getPhone() + ",";
                }
            }
        }
        return driverInfo;
    }

    /**
     * carTypeId|carTypeNum|carTypeName|carBrand|cartype,carTypeId|carTypeNum|carTypeName|carBrand|cartype
     */
    private String carTypeInfoString(List carTypes) {
        String id = "";
        if (carTypes != null && carTypes.size() != 0) {
            for (int i = 0; i < carTypes.size(); i++) {
                if (i == carTypes.size() - 1) {
                    id += ((CarTypeModel) carTypes.get(i)).getCarTypeId() + "|";
                    id += ((CarTypeModel) carTypes.get(i)).getCarTypeNum() + "|";
                    id += ((CarTypeModel) carTypes.get(i)).getCarTypeName() + "|";
                    id += ((CarTypeModel) carTypes.get(i)).getCarBrand() + "|";
                    id += ((CarTypeModel) carTypes.get(i)).getCarType();
                } else {
                    id += ((CarTypeModel) carTypes.get(i)).getCarTypeId() + "|";
                    id += ((CarTypeModel) carTypes.get(i)).getCarTypeNum() + "|";
                    id += ((CarTypeModel) carTypes.get(i)).getCarTypeName() + "|";
                    id += ((CarTypeModel) carTypes.get(i)).getCarBrand() + "|";
                    id += ((CarTypeModel) carTypes.get(i)).getCarType() + ",";
                }
            }
        }
        return id;
    }

    /**
     * Keeps the first pipe field of each comma entry. Example: "3|A|111,8|B|222" gives ["3", "8"].
     * restoreDraft uses it to rebuild the ids handed to the driver picker from the draft's
     * driverStr.
     */
    final List parseDriverIds(String carTypeStr) {
        List driverIds = new ArrayList<String>();
        if (!TextUtils.isEmpty(carTypeStr)) {
            String[] carTypeIdArray = carTypeStr.split(",");
            for (int i = 0; i < carTypeIdArray.length; i++) {
                String[] oneCarTypeId = carTypeIdArray[i].split("\\|");
                if (oneCarTypeId != null) {
                    driverIds.add(oneCarTypeId[0]);
                }
            }
        }
        return driverIds;
    }

    /**
     * Static bridge to the private time check.
     */
    static boolean isValidTime(ApplyCarProvinceFragment fragment, Date date) {
        return fragment.isValidTime(date);
    }
	
	/**
	 * Truncates "now" to the minute before comparing, so a start in the current minute is
	 * accepted. Example: at 09:30:45, "now" becomes 09:30; a selection of 09:30 is valid, while
	 * 09:29 shows the alertmsg toast and returns false.
	 */
	private boolean isValidTime(Date selectedDate) {
		boolean timeValid = false;
		Calendar c = Calendar.getInstance();
	    Date todayDate = c.getTime(); 
	    String todayString = timeFormat.format(todayDate);
	    try {
			Date afterToday = timeFormat.parse(todayString);
			System.out.println("nowtime=" + todayString);
			System.out.println("seltime=" + selectedDate);
			if (afterToday.after(selectedDate)) {
				Toast.makeText(getActivity(), R.string.alertmsg, Toast.LENGTH_SHORT).show();
			} else {
				timeValid = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			timeValid = true;
			System.out.println("aftertoday exception");
		}
		return timeValid;	
	}
	
	/**
	 * The shared calendar is reset to the current time on each opening. The date picker starts on
	 * today with no change listener, and the time picker starts in 24-hour mode at the current
	 * hour with the minute set to defaultMinute before DateUtil.initTimePicker runs. The picked
	 * values are read only by the confirm listener, which receives both pickers.
	 */
	private void showDateTimePicker() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
        View view = View.inflate(getActivity(), R.layout.car_easy_date_time_picker,null);
        final DatePicker datePicker = (DatePicker)view.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker)view.findViewById(R.id.timePicker);
        builder.setTitle(R.string.selectdata);
        builder.setView(view);
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),  
                        calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(defaultMinute);
        DateUtil.initTimePicker(timePicker);
        builder.setPositiveButton(R.string.submit, new DateTimePickerConfirmListener(this, datePicker, timePicker))
        																	.setNegativeButton(R.string.cancel, new DialogCancelListener(this));
        AlertDialog alertDialog = builder.create();  
        alertDialog.show();
    }
    
    /**
     * Requires both coordinate strings to be non-empty; otherwise it toasts that locating is still
     * in progress. The task receives latitude first, then longitude.
     */
    private void locateMe() {
    	if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
          System.out.println("myLatitude: "+latitudeStr+" myLongitude: "+longitudeStr);
            new NearbyLocationTask(this).execute(new String[] {latitudeStr, longitudeStr});
        } else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.locationnowing, Toast.LENGTH_SHORT).show();
			}
        }
    }

    /**
     * Uses request code 0, which onActivityResult treats as the car type result. Both lists are
     * passed as Serializable, so they must be serializable lists such as the ArrayLists created in
     * onCreateView and parseCarTypes.
     */
    final void openCarTypeSelect() {
        Intent intentChooseCarType = new Intent(getActivity(), MySelectCarSelfActivity.class);
        intentChooseCarType.putExtra("carSelect", 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedCarTypeModels);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("userid", userId);
        intentChooseCarType.putExtras(bundle);
        startActivityForResult(intentChooseCarType, 0);
    }

	/**
	 * 选择司机
	 */
    List selectedDriverIds;
	/**
	 * Uses request code 1 and opens only when at least one car type is selected, so drivers always
	 * follow a car type choice. It overwrites carTypeIds as a side effect. selectedDriverIds is
	 * null until a driver result or a restored draft sets it.
	 */
	final void openDriverSelect() {
        carTypeIds = carTypeIdsString(selectedCarTypeModels);
        if (!TextUtils.isEmpty(carTypeIds)) {
            Intent intentChooseDriver = new Intent(getActivity(), MySelectDriverActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
            bundle.putString("userid", userId);
            intentChooseDriver.putExtras(bundle);
            startActivityForResult(intentChooseDriver, 1);
        } else {
            Toast.makeText(getActivity(), R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) { //driver select
            chosenDrivers.clear();
            // The picker's list replaces chosenDrivers. driverStr is kept in the id|name|phone format
            // for saveDraft.
            chosenDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverListAdapter driverAdapter = new DriverListAdapter(getActivity(), chosenDrivers);
            driverStr = driverInfoString(chosenDrivers);
            System.out.println("driverstrsv=" + driverStr);
            driverGrid.setAdapter(driverAdapter);
        } else if (requestCode == 0 && data != null) { //carType select
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The picker returns both the chosen subset and the full list. Both are stored so
                // the next opening restores its state, and carTypeStr is refreshed for saveDraft.
                selectedCarTypeModels = (List) bundle.getSerializable("selectModels");
                carTypeModels = (List) bundle.getSerializable("carTypeModels");
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypeModels, true);
                carTypeGrid.setAdapter(carTypeAdapter);
                carTypeStr = carTypeInfoString(selectedCarTypeModels);
            }
        }
    }

    /**
     * 判断是否有专车
     */
    private boolean hasZhuanche(List selectedCarTypeModels) {
        if (selectedCarTypeModels == null || selectedCarTypeModels.size() == 0) {
            return false;
        } else {
            for (CarTypeModel carTypeModel : (List<CarTypeModel>)selectedCarTypeModels) {
                if ("1".equals(carTypeModel.getZhuancheFlag())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 司机的id，
     */
    private String driverIdsString(List selectedDrivers) {
        String ids = "";
        if (selectedDrivers != null && selectedDrivers.size() != 0) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    ids += ((DriverModel) selectedDrivers.get(i)).getDriverId();
                } else {
                    ids += ((DriverModel) selectedDrivers.get(i)).getDriverId() + "|";
                }
            }
        }
        return ids;
    }
	
	/**
	 * 传递车型id
	 */
	private String carTypeIdsString(List selectedCarTypeModels) {
        String ids = "";
        if (selectedCarTypeModels != null && selectedCarTypeModels.size() != 0) {
            for (int i = 0; i < selectedCarTypeModels.size(); i++) {
                if (i == selectedCarTypeModels.size() - 1) {
                    ids += ((CarTypeModel) selectedCarTypeModels.get(i)).getCarTypeId();
                } else {
                    ids += ((CarTypeModel) selectedCarTypeModels.get(i)).getCarTypeId() + "|";
                }
            }
        }
        return ids;
	}
	
	/**
	 * Fills a confirmation dialog with the collected values, shows car and driver names joined by
	 * commas, and passes everything to SubmitDialogConfirmListener, whose work happens only when
	 * the user confirms.
	 */
	private void showSubmitDialog(String useTimeUnit, String userPhone,String personCount, String startTimeStr, String upLocation, String downLocation,
			String reason, String realName, String remarkStr) {
		View dialogView = View.inflate(getActivity(), R.layout.car_easy_submit_dialog_to_province, null);
		// The stored tab position is read at dialog time and handed to the confirm listener,
		// defaulting to "".
		String currentTab = positionPrefs.getString("mCurrentTab", "");
		final Dialog dialog = DialogUtil.createDialog(getActivity(), dialogView, "确认提交用车申请");
		TextView startDate = (TextView) dialogView.findViewById(R.id.startDatedialog);
		TextView useNumPerson = (TextView) dialogView.findViewById(R.id.usernumperson);
		TextView userPersonPhone = (TextView) dialogView.findViewById(R.id.userpersonphone);
		TextView userPersonUp = (TextView) dialogView.findViewById(R.id.userpersonup);
		TextView userPersonDown = (TextView) dialogView.findViewById(R.id.userpersondown);
		TextView userPersonReason = (TextView) dialogView.findViewById(R.id.userpersonreason);
		TextView userPersonCar = (TextView) dialogView.findViewById(R.id.userpersoncar);
		TextView userPersonDriver = (TextView) dialogView.findViewById(R.id.userpersondriiver);
		TextView useDays = (TextView) dialogView.findViewById(R.id.usedays);
		TextView userPerson = (TextView) dialogView.findViewById(R.id.userperson);
		TextView taskLeibie = (TextView) dialogView.findViewById(R.id.taskleibie);
		TextView scorpe = (TextView) dialogView.findViewById(R.id.scorpe);
		TextView beizu = (TextView) dialogView.findViewById(R.id.dialog_beizu);
		LinearLayout task = (LinearLayout) dialogView.findViewById(R.id.showtaskdialog);
		LinearLayout fanwei = (LinearLayout) dialogView.findViewById(R.id.showfanweidialog);
		View line = dialogView.findViewById(R.id.showlinedialog);
		Button cancel = (Button) dialogView.findViewById(R.id.dialogCancel);
		Button confirm = (Button) dialogView.findViewById(R.id.dialogSubmit);
		startDate.setText(startTimeStr);
		// The task type and range rows and their divider are shown only in server mode "0",
		// matching the province section of the form.
		if (!TextUtils.isEmpty(serverModel) && "0".equals(serverModel)) {
            task.setVisibility(View.VISIBLE);
            fanwei.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            task.setVisibility(View.GONE);
            fanwei.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
		useNumPerson.setText(personCount);
		userPersonPhone.setText(userPhone);
		userPersonUp.setText(upLocation);
		userPersonDown.setText(downLocation);
		userPersonReason.setText(reason);
		userPerson.setText(realName);
		useDays.setText(useTimeUnit);
		taskLeibie.setText(taskType);
		scorpe.setText(useRange);
		beizu.setText(remarkStr);

        // Names come from the live selection lists, not from the encoded strings, so they reflect
        // the latest picker results.
        String carTypesstr = "";
        if (selectedCarTypeModels != null) {
            for (int i = 0; i < selectedCarTypeModels.size(); i++) {
                if (i == selectedCarTypeModels.size() - 1) {
                    carTypesstr += ((CarTypeModel) selectedCarTypeModels.get(i)).getCarTypeName();
                } else {
                    carTypesstr += ((CarTypeModel) selectedCarTypeModels.get(i)).getCarTypeName() + ",";
                }
            }
        }
        userPersonCar.setText(carTypesstr);

        String driversstr = "";
        if (chosenDrivers != null) {
            for (int i = 0; i < chosenDrivers.size(); i++) {
                if (i == chosenDrivers.size() - 1) {
                    driversstr += ((DriverModel) chosenDrivers.get(i)).getDriverName();
                } else {
                    driversstr += ((DriverModel) chosenDrivers.get(i)).getDriverName() + ",";
                }
            }
        }
        userPersonDriver.setText(driversstr);
		// Both listeners hold the dialog so they can dismiss it.
		cancel.setOnClickListener(new SubmitDialogCancelListener(this, dialog));
		confirm.setOnClickListener(new SubmitDialogConfirmListener(this, startTimeStr, dialog, useTimeUnit, personCount,
																	upLocation, downLocation, reason, userPhone,
																		realName, remarkStr, currentTab));
	}
	
	/**
	 * Copies every field into member state first, so the dialog and saveDraft see the same trimmed
	 * values.
	 */
	private void submit() {
		personCount = personCountEdit.getText().toString().trim();
		startTimeStr = startTimeView.getText().toString().trim();
		upLocation = upLocationText.getText().toString().trim();
		downLocation = downLocationAutoText.getText().toString().trim();
		reasonText = reasonEdit.getText().toString().trim();
		timeUnit = timeUnitView.getText().toString().trim();
		String useTime = useDaysEdit.getText().toString().trim();
		// Joins the number and the unit label without a separator. For example, "3" and the day
		// label display as "3" followed directly by that label.
		useTimeUnit = useTime + timeUnit;
        driverIds = driverIdsString(chosenDrivers);
        carTypeIds = carTypeIdsString(selectedCarTypeModels);
		remarkStr = remarkEdit.getText().toString().trim();
		// realName comes from the login preferences. An empty value or the placeholder text
		// pleaseselect blocks submission.
		if (TextUtils.isEmpty(realName) || getResources().getString(R.string.pleaseselect).equals(realName)) {
			Toast.makeText(getActivity(), R.string.selectusercar, Toast.LENGTH_SHORT).show();
		} else {
			// Checks run in this order, and only the first failure is shown: start time, duration,
			// pickup place, reason, task type placeholder, car type. Person count, destination and
			// remark are not required.
			if (TextUtils.isEmpty(startTimeStr)) {
				Toast.makeText(getActivity(), R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(useTime)) {
				Toast.makeText(getActivity(), R.string.inputusedays, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(upLocation)) {
				Toast.makeText(getActivity(), R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(reasonText)) {
				Toast.makeText(getActivity(), R.string.beizhustr, Toast.LENGTH_SHORT).show();
			} else if (getResources().getString(R.string.selectusertasklevel).equals(taskType)) {
				Toast.makeText(getActivity(), R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(carTypeIds)) {
                Toast.makeText(getActivity(), R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
            } else {
				// The network is checked here before the dialog opens, not the netAvailable
				// snapshot.
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    boolean hasZhuanche = hasZhuanche(selectedCarTypeModels);
                    if (hasZhuanche) { //专车时必须选择司机
                        zhuancheFlag = "1";
                    } else {
                        zhuancheFlag = "0";
                    }
                    // A car type flagged "1" cannot be submitted without at least one driver.
                    if (hasZhuanche && TextUtils.isEmpty(driverIds)) {
                        Toast.makeText(getActivity(), R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty phone field falls back to the login phone shown in the hint.
                        String phone = phoneEdit.getText().toString().trim();
                        showSubmitDialog(useTimeUnit, TextUtils.isEmpty(phone) ? userPhone : phone, personCount, startTimeStr, upLocation, downLocation, reasonText, realName, remarkStr);
                    }
				} else {
					Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Returns the index of the first department whose name equals text. Empty text or no match
	 * gives 0, so the first entry is the fallback selection.
	 */
	final int findDeptIndex(List deptModels, String text) {
		if (!TextUtils.isEmpty(text)) {
			for (int i = 0; i < deptModels.size(); i++) {
				if (text.equals(((DeptModel)deptModels.get(i)).getDeptName())) {
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Toggles the common location popup. Places already loaded are reused, and only an empty or
	 * null cache starts a network load.
	 */
	private void showCommonLocations() {
		if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
			commonLocationPopup.dismiss();
		} else {
			// The popup is shown before the network check, so without a network it still opens,
			// with an empty list and a toast.
			commonLocationPopup.showAtLocation(getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				if (commonLocations != null && commonLocations.size() != 0) {
					LocationListAdapter locationAdapter = new LocationListAdapter(getActivity(), commonLocations);
			    	commonLocationList.setAdapter(locationAdapter);
				} else {
					new CommonLocationLoadTask(this).execute(new String[] {AppConstants.COMMON_LOCATION_URL});
				}
			} else {
				Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selectdate:
				showDateTimePicker();
				break;
			case R.id.usetimedanwei:
				if (timeUnitPopup.isShowing()) {
					timeUnitPopup.dismiss();
				} else {
					timeUnitPopup.showAsDropDown(v);
				}
				break;
			case R.id.dingweilocationicon:
				locateMe();
				break;
			case R.id.btn_common:
				showCommonLocations(); //常用 popupwindow
				break;
			case R.id.selectcartype:
				openCarTypeSelect();
				break;
			case R.id.selectdriver:
				openDriverSelect();
				break;
			case R.id.submit:
				submit();
				break;
			default:
				break;
		}
	}
	
	@SuppressLint("InflateParams")
	private  void showFloatMenu() {
       	floatLayoutParams = new WindowManager.LayoutParams();
       	windowManager = (WindowManager) getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
       	floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
   		floatLayoutParams.format = PixelFormat.RGBA_8888;
       	floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
       	floatLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
       	floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
       	floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatMenuLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.alert_window_menu, null);
		try {
			windowManager.addView(floatMenuLayout, floatLayoutParams);
		} catch (WindowManager.BadTokenException | SecurityException e) {
			floatMenuLayout = null;
			return;
		}
		floatButton = (ImageButton) floatMenuLayout.findViewById(R.id.alert_window_imagebtn);
		// Measured with unspecified specs so its natural size is known before the listeners are
		// attached.
		floatMenuLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
			                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		floatButton.setOnClickListener(new FloatButtonClickListener(this));
		floatMenuLayout.setOnClickListener(new FloatViewClickListener(this));
	}
	
	/**
	 * Writes the raw field texts plus the encoded driver and car type strings under the user's id,
	 * and sets "flag" so restoreDraft knows a draft exists. commit writes synchronously.
	 */
	final void saveDraft() {
		SharedPreferences.Editor e = applyDraftPrefs.edit();
		e.putBoolean("flag", true);
		e.putString("userid", userId);
		e.putString("userphone", phoneEdit.getText().toString());
		e.putString("renshu", personCountEdit.getText().toString());
		e.putString("day", useDaysEdit.getText().toString());
		e.putString("upplace", upLocationText.getText().toString());
		e.putString("downplace", downLocationAutoText.getText().toString());
		e.putString("reason", reasonEdit.getText().toString());
        e.putString("flag_zc", zhuancheFlag);
		e.putString("driverstrsv", driverStr);
		e.putString("cartypestrsv", carTypeStr);
        e.putString("servermodel", serverModel);
		e.commit();	
	}
		
	/**
	 * Restores a draft only when one was saved for the current userId; otherwise it shows the
	 * applyfirst toast. The start time is reset to now instead of being restored.
	 */
	final void restoreDraft() {
		String savedUserId = applyDraftPrefs.getString("userid", "");
		if (applyDraftPrefs.getBoolean("flag", false) && savedUserId.equals(userId)) {
			String saverPhone = applyDraftPrefs.getString("userphone", "");
			String renshu = applyDraftPrefs.getString("renshu", "");
			String day = applyDraftPrefs.getString("day", "");
			String upplace = applyDraftPrefs.getString("upplace", "");
			String downplace = applyDraftPrefs.getString("downplace", "");
			String reason = applyDraftPrefs.getString("reason", "");
            String savedServerModel = applyDraftPrefs.getString("servermodel", "");

			driverStr = applyDraftPrefs.getString("driverstrsv", "");
			carTypeStr = applyDraftPrefs.getString("cartypestrsv", "");
            zhuancheFlag = applyDraftPrefs.getString("flag_zc", "");

            String starttime = DateUtil.formatDate(new Date());
            startTimeView.setText(starttime);
			phoneEdit.setText(saverPhone);
			personCountEdit.setText(renshu);
			useDaysEdit.setText(day);
			upLocationText.setText(upplace);
			downLocationAutoText.setText(downplace);
			reasonEdit.setText(reason);

            // Drivers and their ids are rebuilt from driverStr, so both the grid and the next
            // driver picker start from the saved selection.
            chosenDrivers = parseDrivers(driverStr);
            System.out.println("driverinfor=" + driverStr);
            selectedDriverIds = parseDriverIds(driverStr);
            DriverListAdapter driverAdapter = new DriverListAdapter(getActivity(), chosenDrivers);
            driverGrid.setAdapter(driverAdapter);
            driverGrid.setOnItemClickListener(new DriverItemClickListener2(this));

            // Car types are restored only when the draft was saved under the current server mode,
            // because the two modes can offer different car types.
            if (savedServerModel.equals(serverModel)) {
                selectedCarTypeModels = parseCarTypes(carTypeStr);
                // The saved flag is put back only on the first model. That is enough for
                // hasZhuanche, which looks for any model flagged "1".
                if (selectedCarTypeModels != null && selectedCarTypeModels.size() != 0) {
                    ((CarTypeModel)selectedCarTypeModels.get(0)).setZhuancheFlag(zhuancheFlag);
                }
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypeModels, true);
                carTypeGrid.setAdapter(carTypeAdapter);
                carTypeGrid.setOnItemClickListener(new CarTypeItemClickListener(this));
            }
		} else {
			// Shown both when no draft was ever saved and when the draft belongs to another user.
			Toast.makeText(getActivity(), R.string.applyfirst, Toast.LENGTH_SHORT).show();
		}
	}

}
