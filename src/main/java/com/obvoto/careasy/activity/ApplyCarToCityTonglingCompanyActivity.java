/*
 * Runs a form screen for applying to use a car: it gathers the start time, duration, boarding and
 * drop-off places, reason, car types and drivers, then submits them after the user confirms in a
 * dialog. onCreate reads the intent and login preferences first, binds the views, loads resource
 * arrays, and then starts the Baidu location client and the network tasks for the department list,
 * the center organization and, when an "sn" extra is present, an existing application's detail.
 * The car type and driver pickers are separate activities; their picks come back through
 * onActivityResult under request codes 0 and 1 and are kept both as model lists and as "|" and ","
 * joined strings. Those strings are the ones saveDraft writes to SharedPreferences and
 * restoreDraft parses back. A floating overlay button is added to the window manager on every
 * resume and removed on pause or destroy, so at most one is attached at a time.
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
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.AppConstants;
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
import java.util.Iterator;
import java.util.List;

public class ApplyCarToCityTonglingCompanyActivity extends Activity  implements View.OnClickListener{
	/**
	 * Organization id from the "organid" extra; it is passed on to the car type picker as "orgId".
	 */
	String organId;
	String organName;
	String userId;
	SharedPreferences loginPrefs;
	private Intent intent;
	private Bundle extras;
	/**
	 * Application number from the "sn" extra; when non-empty, readIntent loads its detail and
	 * loadInitialData skips the department list and pinch spinner setup.
	 */
	String sn;
	private Button commonButton;
	TextView titleView;
	private ImageView backButton;
	/**
	 * Connectivity sampled once in readIntent and reused by every first loader, so a later change
	 * of network is not seen by them.
	 */
	private boolean netAvailable;
	private SharedPreferences applyDraftPrefs;
	private Calendar calendar;
	LinearLayout locationIcon;
	private RelativeLayout selectCarTypeLayout;
	private RelativeLayout selectDriverLayout;
	NoScrollGridView driverGridView;
	NoScrollGridView carTypeGridView;
	/**
	 * Starts as an empty list so that showSubmitDialog and driverIdsOf work before any driver is
	 * picked; onActivityResult replaces it with the picker's list.
	 */
	List selectedDrivers = new ArrayList();
	/**
	 * Stays null until a driver result or a restored draft fills it, and it is handed to the
	 * driver picker as "selectIds" in that state.
	 */
	List selectedDriverIds;
	String[] taskTypes;
	ArrayAdapter taskTypeAdapter = null;
	Spinner useTypeSpinner;
	String[] useRangeNames;
	String[] useRangeValues;
	ArrayAdapter useRangeAdapter = null;
	Spinner useRangeSpinner;
	private ArrayAdapter pinchAdapter = null;
	Spinner carTypeSpinner;
	String[] carTypeNames;
	String[] carTypeIds;
	private ArrayAdapter carTypeAdapter = null;
	private Spinner pinchSpinner;
	String[] pinchNames;
	String[] pinchIds;
	private Button submitButton;
	private LinearLayout selectDateLayout;
	private View usetimeView;
	PopupWindow timeUnitPopup;
	PopupWindow commonLocationPopup;
	private SharedPreferences positionPrefs;
	/**
	 * Default minute for the time picker: half the length of AppConstants.MINUTE_ITEMS, so a
	 * 12-item array gives minute 6.
	 */
	int defaultMinute = AppConstants.MINUTE_ITEMS.length/2;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	LocationClient locationClient = null;
	private SharedPreferences searchHistoryPrefs;
	EditText phoneEdit;
	/**
	 * Chooses the car type string format: "1" means seven fields per entry (id, name, sign, count,
	 * brand, price, price unit), any other value five (id, name, car number, sign, seat count).
	 */
	private String useCarFlag = "1";
	private LinearLayout floatMenuLayout;
	private WindowManager.LayoutParams floatLayoutParams = null;
	private WindowManager windowManager;
	private ImageButton floatButton;
	Spinner deptSpinner;
	Spinner nameSpinner;
	private ArrayAdapter historyAdapter;
	ProgressBar deptProgress;
	/**
	 * Department models for the department spinner; indexOfDept searches lists of this kind by id.
	 */
	List deptList = new ArrayList();
	ProgressBar nameProgress;
	List nameList = new ArrayList();
	com.obvoto.careasy.adapter.DeptListAdapter deptAdapter;
	com.obvoto.careasy.adapter.DeptListAdapter nameAdapter;
	String nameLabel;
	String deptCode;
	String nameCode;
	ProgressBar refreshProgress;
	EditText realNameEdit;
	String deptLabel;
	String deptCodeStr;
	com.obvoto.careasy.model.DeptModel deptModel;
	com.obvoto.careasy.model.DeptModel nameModel;
	private String startTimeValue;
	private String upLocation;
	private String downLocation;
	private String reason;
	EditText personCountEdit;
	String carTypeStr;
	String driverStr;
	String driverIds;
	String carTypeName;
	String carTypeId;
	String carTypeParams;
	String taskType;
   private String personCount;
   EditText useDaysEdit;
   private String useDuration;
   EditText upLocationEdit;
   AutoCompleteTextView downLocationAutoText;
   EditText reasonEdit;
   EditText remarkEdit;
   private String remarkStr;
   private LinearLayout carTypeLayout;
   private View dividerView;
   TextView dateText;
   String userPhone;
   private String hasZhuancheFlag;
   String realName;
   String useRange;
   String useRangeValue;
   private List carTypeModels;
   List selectedCarTypeModels;
   String hasZhuanche;
   String defaultPinchId;
   /**
    * Cache for the common-place popup; once non-empty, toggleCommonLocation reuses it instead of
    * fetching again.
    */
   List commonLocations = new ArrayList();
   ListView commonLocationList;
   private View commonLocationView;
   RelativeLayout popupLayout;
   LinearLayout loadingLayout;
   private String timeUnitValue;
   String nameStr;
   private LinearLayout hourLayout;
   private LinearLayout dayLayout;
   private LinearLayout halfDayLayout;
   TextView timeUnitText;
   private LinearLayout reasonLayout;
   private String[] reasons;
   private String areaId;
   String centerOrganId;
   private String serverModel;
   private String lawLevel;
   double latitude = 0;
   double longitude = 0;
   ProgressBar locationProgress;
   String latitudeText;
   String longitudeText;
   String deptText;
   String nameText;
   String areaName;
   String pinchId;
   String pinchName;
   TextView hintText;
   private LinearLayout timeUnitLayout;
   /**
    * Created in the constructor so it exists before startLocation registers it; stopLocation
    * clears it after unregistering.
    */
   private BDLocationListener locationListener;
	
	public ApplyCarToCityTonglingCompanyActivity(){
		// The listener gets a reference to this activity so location results can reach the form
		// fields.
		this.locationListener = new TonglingLocationListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request is refused.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_apply_city_tongling);
		
		  // The activity is registered with both app-wide managers before anything else runs.
		  AppManager.getInstance().addActivity(this);
	      ActivityRegistry.getInstance().addActivity(this);
	      carTypeModels = new ArrayList();
	      selectedCarTypeModels = new ArrayList();
	      
	      // readIntent has to come before findViews because findViews puts organName into the
	      // title text.
	      readIntent();
          findViews();
		// Loads the string arrays that the spinner initializers below read, so it must run before
		// initTaskTypeSpinner, initUseRangeSpinner and initCarTypeSpinner.
		initUserHints();
		startLocation();
		// Calls initPinchSpinner, which needs pinchNames and pinchIds from initUserHints, so this
		// step must follow it.
		loadInitialData();
		initTaskTypeSpinner();
		initUseRangeSpinner();
		initUseTimePopup();
		initCommonLocationPopup();
		// Runs whether or not an sn was given, unlike the department list load.
		loadCenter();
		initCarTypeSpinner();
	}
	
	private void loadInitialData() {
        // With an sn the department list and pinch spinner are left unset here, so they keep no
        // adapter unless other code sets one.
        if (TextUtils.isEmpty(sn)) {
            loadDeptList();
            initPinchSpinner();
        }

    }
	
	private void findViews() {
        // Shared calendar that showDatePicker resets to the current time on each opening.
        calendar = Calendar.getInstance();
        selectDateLayout = (LinearLayout) findViewById(R.id.selectdate);
        locationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon);
        timeUnitLayout = (LinearLayout) findViewById(R.id.usetimedanwei);
        timeUnitText = (TextView) findViewById(R.id.danwei);
        dateText = (TextView) findViewById(R.id.dateshow);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        downLocationAutoText = (AutoCompleteTextView) findViewById(R.id.down_location);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        useDaysEdit = (EditText) findViewById(R.id.txt_day);
        refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);
        carTypeGridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGridView = (NoScrollGridView) findViewById(R.id.drivergridView);
        realNameEdit = (EditText) findViewById(R.id.txt_username);
        submitButton = (Button) findViewById(R.id.submit);
        personCountEdit = (EditText) findViewById(R.id.et_uusercarnum);
        commonButton = (Button) findViewById(R.id.btn_common);
        titleView = (TextView) findViewById(R.id.vboxcartitle);
        // organName comes from the intent extras; without them it is null and the title shows
        // "(null)".
        titleView.setText(getResources().getString(R.string.applycar) + "(" + organName + ")");
        backButton = (ImageView) findViewById(R.id.btn_title_back);
        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        useTypeSpinner = (Spinner) findViewById(R.id.spin_leibie);
        useRangeSpinner = (Spinner) findViewById(R.id.spin_fanwei);
        deptSpinner = (Spinner) findViewById(R.id.spin_dept);
        nameSpinner = (Spinner) findViewById(R.id.spin_name);
        pinchSpinner = (Spinner) findViewById(R.id.spin_pinche);
        deptProgress = (ProgressBar) findViewById(R.id.progressdept);
        nameProgress = (ProgressBar) findViewById(R.id.progressname);
        remarkEdit = (EditText) findViewById(R.id.ed_beizu);
        carTypeLayout = (LinearLayout) findViewById(R.id.layoutcartype);
        dividerView = (View) findViewById(R.id.viewline);
        carTypeSpinner = (Spinner)findViewById(R.id.spin_apply_cartype);
        // Three preference files: place history, the saved draft and the current position; all are
        // private to the app.
        searchHistoryPrefs = getSharedPreferences("search_history.xml", MODE_PRIVATE);
        applyDraftPrefs = getSharedPreferences("applycarout_infor.xml", MODE_PRIVATE);
        positionPrefs = getSharedPreferences("currentposition", MODE_PRIVATE);
        
        // All these views route to onClick, which switches on the view id.
        selectDateLayout.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        timeUnitLayout.setOnClickListener(this);
        commonButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        reasons = getResources().getStringArray(R.array.user_car_reasons_tongling);
        reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);       
        // reasons and reasonLayout must be assigned before initReasons runs, since it loops over
        // the one and adds views to the other.
        initReasons();      
        // An absent history key reads as "", which initHistory turns into a single empty
        // suggestion.
        initHistory(searchHistoryPrefs.getString("history", ""));
        carTypeName = "";
        carTypeId = "";
        // The car type block and its divider start hidden; the car type spinner is still set up in
        // onCreate.
        carTypeLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }
	
	private void readIntent() {
        // The connectivity check is taken here once, before any loader runs.
        netAvailable = NetworkUtils.isNetworkConnected(this);
        loginPrefs = getSharedPreferences("rempsw.xml", MODE_PRIVATE);
        intent = getIntent();
        // When the intent or its extras are missing, none of the fields below are set, the
        // preference fallbacks are skipped as well, and lawLevel stays null, which selects the
        // second car type arrays in initUserHints.
        if(intent!=null){
            extras = intent.getExtras();
            if(extras != null){
                organId = extras.getString("organid");
                organName = extras.getString("organname");
                sn = extras.getString("sn");
                userId = extras.getString("userid");
                Log.v("---ly---",sn+"");
                areaId = extras.getString("areaid");
                centerOrganId = extras.getString("centerOrganid");
                serverModel = extras.getString("servermodel");
                lawLevel = extras.getString("law");
                // Each missing extra falls back to the value saved in the login preferences;
                // lawLevel alone defaults to "1" when neither source has it.
                if(TextUtils.isEmpty(areaId)){
                    areaId = loginPrefs.getString("areaid","");
                }
                if(TextUtils.isEmpty(centerOrganId)){
                    centerOrganId = loginPrefs.getString("centerOrganid","");
                }
                if(TextUtils.isEmpty(serverModel)){
                    serverModel = loginPrefs.getString("servermodel", "");
                }
                if(TextUtils.isEmpty(lawLevel)){
                    lawLevel = loginPrefs.getString("law", "1");
                }
                // The detail load is started here, before any view has been bound.
                if(! TextUtils.isEmpty(sn)){
                    loadSn(sn);
                }
            }
        }
    }
	
	/**
	 * History is stored as "a,b,", and split drops the trailing empty piece. An empty history
	 * still yields one "" entry. Only the last ten entries are offered, and since new places are
	 * appended these are the newest.
	 */
	private void initHistory(String his) {
        // Example: "A,B," splits into [A, B]; with twelve stored places the copy keeps indices 2
        // to 11.
        String[] array = his.split(",");
        historyAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, array);
        if(array.length > 10){
            String[] newArray = new String[10];
            System.arraycopy(array, array.length - 10, newArray, 0, 10);
            historyAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, newArray);
        }
        downLocationAutoText.setAdapter(historyAdapter);
    }
	
	/**
	 * Appends "place," only when that text is not already a whole entry of the stored history.
	 * commit writes
	 * synchronously.
	 */
	final void saveSearchHistory() {
        // The text is trimmed, so "  A " is stored as "A".
        String newDownPlace = downLocationAutoText.getText().toString().trim();
        SharedPreferences prefs = getSharedPreferences("search_history.xml", MODE_PRIVATE);
        String old = prefs.getString("history", "");
        // The builder starts from the old history, so a new place is appended at the end and
        // initHistory's last-ten window favours it.
        StringBuilder sb = new StringBuilder(old);
        if(!TextUtils.isEmpty(newDownPlace)){
            sb.append(newDownPlace + ",");
            // A leading comma is added so that the first entry can also be matched whole: with old
            // "A,B," the place "B" matches ",B," and nothing is written, while "C" makes the
            // history "A,B,C,".
            if(!("," + old).contains("," + newDownPlace + ",")){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("history", sb.toString());
                editor.commit();
            }         
        }
    }
	
	
	
	final void initPinchSpinner() {
        // The spinner shows pinchNames while pinchIds supplies the matching ids at the same index,
        // so the two resource arrays must be the same length and order.
        pinchAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, pinchNames);
        pinchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pinchSpinner.setAdapter(pinchAdapter);
        if(!TextUtils.isEmpty(defaultPinchId)){
            // indexOfString returns 0 when the id is not found, so an unknown default falls back
            // to the first entry.
            int defaultIndex = indexOfString(pinchIds, defaultPinchId);
            pinchSpinner.setSelection(defaultIndex, true);
            // pinchId and pinchName are set directly here because the selection listener is
            // attached only after the initial selection.
            if(pinchNames.length != 0){
                pinchId = pinchIds[defaultIndex];
                pinchName = pinchNames[defaultIndex];
            }
        } else {
            pinchSpinner.setSelection(0, true);
            if(pinchNames.length != 0){
                pinchId = pinchIds[0];
                pinchName = pinchNames[0];
            }
        }
        pinchSpinner.setOnItemSelectedListener(new TonglingPinchSelectedListener(this));
    }
	
	 /**
	  * netAvailable is taken once in readIntent, so connectivity changes after start are not seen
	  * here or in the other first loaders; the submit and the location list check it again.
	  */
	 final void loadDeptList() {
        // Without a network at start only a toast is shown, and the department spinner stays
        // empty.
        if(netAvailable){
            new TonglingDeptListTask(this).execute(AppConstants.DEPT_LIST_URL);
        } else {
            Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        }
    }
	 
	private void loadNames(String string) {
        if(netAvailable){
            // The department code is passed as the first task argument and the URL as the second.
            new TonglingDeptUserTask(this).execute(string, AppConstants.DEPT_USER_URL);
        } else {
            Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        }
    }
	
	private void initCarTypeSpinner() {
        // carTypeNames and carTypeIds come from the pair of arrays that initUserHints chose by
        // lawLevel.
        carTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, carTypeNames);
        carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeSpinner.setAdapter(carTypeAdapter);
        carTypeSpinner.setSelection(0, true);
        // With an empty array, carTypeName and carTypeId keep the empty strings set in findViews.
        if(carTypeNames.length != 0){
            carTypeName = carTypeNames[0];
            carTypeId = carTypeIds[0];
        }
        carTypeSpinner.setOnItemSelectedListener(new TonglingCarTypeSelectedListener(this));
    }
	
	@SuppressLint("InflateParams")
	private void initUseTimePopup() {
        usetimeView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_usetime_danwei, null);
        timeUnitPopup = new PopupWindow(usetimeView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that touches outside can dismiss the popup, which older
        // platforms only allow when the popup has a background.
        timeUnitPopup.setBackgroundDrawable(new BitmapDrawable());
        timeUnitPopup.setOutsideTouchable(true);
        timeUnitPopup.setFocusable(true);
        hourLayout = (LinearLayout) usetimeView.findViewById(R.id.xiaoshi);
        dayLayout = (LinearLayout) usetimeView.findViewById(R.id.day);
        halfDayLayout = (LinearLayout) usetimeView.findViewById(R.id.banday);
        // Each of the three unit rows gets its own listener; the popup itself only shows and hides
        // through onClick.
        hourLayout.setOnClickListener(new TonglingHourUnitClickListener(this));
        dayLayout.setOnClickListener(new TonglingDayUnitClickListener(this));
        halfDayLayout.setOnClickListener(new TonglingHalfDayUnitClickListener(this));
    }
	
	@SuppressLint("InflateParams")
	private void initCommonLocationPopup() {
        commonLocationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        commonLocationPopup = new PopupWindow(commonLocationView, LayoutParams.MATCH_PARENT, LayoutParams
                .WRAP_CONTENT, false);
        // Semi-transparent black backdrop behind the list, which also enables dismissal on outside
        // touch.
        ColorDrawable cd = new ColorDrawable(0x7F000000);
        commonLocationPopup.setBackgroundDrawable(cd);
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popupLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
        commonLocationList = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);
        // setOnClickListener keeps one listener per view, so the call on the next line replaces
        // this one.
        popupLayout.setOnClickListener(this);
        popupLayout.setOnClickListener(new TonglingPopupLayoutClickListener(this));
        // Item clicks on the common-place list are handled by a separate listener holding this
        // activity.
        commonLocationList.setOnItemClickListener(new TonglingCommonLocationItemClickListener(this));
    }
	
	private void loadSn(String sn) {
        // Uses the flag from readIntent; the detail task gets the sn first and the URL second.
        if(netAvailable){
            new TonglingApplyDetailTask(this).execute(sn, AppConstants.APPLY_DETAIL_URL);
        } else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
        }
    }
	
	private void loadCenter() {
        if(netAvailable){
            // centerOrganId may be "" if neither the extras nor the login preferences held one.
            new TonglingCenterOrganTask(this).execute(centerOrganId,AppConstants.CENTER_ORGAN_URL);
        } else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Linear search of department models by id; an empty default or no match returns 0, so callers
	 * fall back to the first row.
	 */
	private int indexOfDept(List depts, String defaultDept) {
        if(!TextUtils.isEmpty(defaultDept)){
            for(int i = 0; i < depts.size(); i++){
                if(defaultDept.equals(((com.obvoto.careasy.model.DeptModel) depts.get(i)).getId())){
                    return i ;
                }
            }
        }
        return 0;
    }
	
	/**
	 * Same rule as indexOfDept for plain id arrays: the first equal id wins, and no match gives 0.
	 */
	private int indexOfString(String[] ids, String defaultId) {
        if(!TextUtils.isEmpty(defaultId)){
            for(int i = 0; i < ids.length; i++){
                if(defaultId.equals(ids[i])){
                    return i;
                }
            }
        }
        return 0;
    }
	
	// Entries are comma separated, fields "|" separated; the field count depends on the use-car flag.
	private List parseCarTypes(String carinfor) {
        List carTypeModels = new ArrayList();
        if(!TextUtils.isEmpty(carinfor)){
            // Example with flag "1": "7|A|x|2|B|90|h" yields one model with count 2; an entry with
            // any other field count is dropped without notice.
            String[] cars = carinfor.split(",");
            for(int i = 0; i < cars.length; i++){
                String[] fields = cars[i].split("\\|");
                // The flag is read per entry, so restoreDraft sets useCarFlag before calling this
                // to match the stored format.
                if("1".equals(useCarFlag)){
                    if(fields != null && fields.length == 7){
                        com.obvoto.careasy.bean.CarTypeModel carTypeModel = new com.obvoto.careasy.bean.CarTypeModel();
                        carTypeModel.setId(fields[0]);
                        carTypeModel.setName(fields[1]);
                        carTypeModel.setSign(fields[2]);
                        // Integer.valueOf throws NumberFormatException on a non-numeric count,
                        // which is not caught here.
                        carTypeModel.setCount(Integer.valueOf(fields[3]));
                        carTypeModel.setBrand(fields[4]);
                        carTypeModel.setPrice(fields[5]);
                        carTypeModel.setPriceUnit(fields[6]);
                        // Every parsed model is marked checked.
                        carTypeModel.setChecked(true);
                        carTypeModels.add(carTypeModel);
                    }
                } else {
                    if(fields != null && fields.length == 5){
                        com.obvoto.careasy.bean.CarTypeModel carTypeModel = new com.obvoto.careasy.bean.CarTypeModel();
                        carTypeModel.setId(fields[0]);
                        carTypeModel.setName(fields[1]);
                        carTypeModel.setCarNo(fields[2]);
                        carTypeModel.setSign(fields[3]);
                        // In the five-field format each entry stands for a single car, so its
                        // count is fixed at 1.
                        carTypeModel.setSeatNum(Integer.valueOf(fields[4]));
                        carTypeModel.setCount(1);
                        carTypeModel.setChecked(true);
                        carTypeModels.add(carTypeModel);
                    } 
                }
            }
            return carTypeModels;
        }
        return carTypeModels;
    }
	
	private List parseDrivers(String drivers) {
        List driverModels = new ArrayList();
        if(!TextUtils.isEmpty(drivers)){
            // Each comma-separated entry must have exactly three "|" fields (id, name, phone) to
            // become a DriverModel; others are skipped.
            String[] denpers = drivers.split(",");
            for(int i = 0; i < denpers.length; i++){
                String[] fields = denpers[i].split("\\|");
                if(fields != null && fields.length == 3){
                    DriverModel driverModel = new DriverModel();
                    driverModel.setId(fields[0]);
                    driverModel.setName(fields[1]);
                    driverModel.setPhone(fields[2]);
                    driverModels.add(driverModel);
                }
            }
            return driverModels;
        }
        return driverModels;
    }
	
	 final List parseDriverIds(String drivers) {
	        // Unlike parseDrivers, this keeps the first field of every entry whatever its field
	        // count, so the two lists can differ in length for malformed input.
	        List driverIds = new ArrayList();
	        if(!TextUtils.isEmpty(drivers)){
	            String[] denpers = drivers.split(",");
	            for(int i = 0; i < denpers.length; i++){
	                String[] fields = denpers[i].split("\\|");
	                if(fields != null){
	                    driverIds.add(fields[0]);
	                }
	            }
	            return driverIds;
	        }
	        return driverIds;
	    }
	 
	private void initUserHints() {
        // The stored login name and real name are shown as hints; submitForm falls back to
        // realName when the name field is left empty.
        userPhone = loginPrefs.getString("userName", "");
        realName = loginPrefs.getString("realname", "");
        phoneEdit.setHint(getResources().getString(R.string.chengcherenphone) + "(" + userPhone + ")");
        realNameEdit.setHint(getResources().getString(R.string.usernameusecar) + "(" + realName + ")");
        taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
        useRangeNames = getResources().getStringArray(R.array.usecar_list);
        useRangeValues = getResources().getStringArray(R.array.usecar_list_int);
        pinchNames = getResources().getStringArray(R.array.pincar_list_name);
        pinchIds = getResources().getStringArray(R.array.pincar_list_id);
        // lawLevel "0" or "2" picks the second car type arrays; any other value, including null,
        // picks the first pair.
        if("0".equals(lawLevel) || "2".equals(lawLevel)){
            carTypeNames = getResources().getStringArray(R.array.apply_car_type_list02);
            carTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list02);
        } else {
            carTypeNames = getResources().getStringArray(R.array.apply_car_type_list1);
            carTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list1);
        }
    }
	
	private void initTaskTypeSpinner() {
        taskTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, taskTypes);
        taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        useTypeSpinner.setAdapter(taskTypeAdapter);
        // The last task type is preselected; with an empty array this index would be -1.
        useTypeSpinner.setSelection(taskTypes.length - 1, true);
        // submitForm rejects the form while taskType equals the text of
        // R.string.selectusertasklevel.
        if(taskTypes.length != 0){
            taskType = taskTypes[taskTypes.length - 1];
        }
        useTypeSpinner.setOnItemSelectedListener(new TonglingTaskTypeSelectedListener(this));
    }
	
	private void initUseRangeSpinner() {
        useRangeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, useRangeNames);
        useRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        useRangeSpinner.setAdapter(useRangeAdapter);
        useRangeSpinner.setSelection(0, true);
        if(useRangeNames.length != 0){
            // useRange holds the shown name and useRangeValue the value at the same index of the
            // parallel array.
            useRange = useRangeNames[0];
            useRangeValue = useRangeValues[0];
        }
        useRangeSpinner.setOnItemSelectedListener(new TonglingUseRangeSelectedListener(this));
    }

	private void startLocation() {
        locationClient = new LocationClient(this);
        LocationClientOption optionclient = new LocationClientOption();
        optionclient.setOpenGps(true);
        // bd09ll asks for Baidu-style latitude and longitude; GPS is preferred, and a scan span of
        // 5 * 1000 ms requests a fix about every five seconds.
        optionclient.setCoorType("bd09ll");
        optionclient.setPriority(LocationClientOption.GpsFirst);
        optionclient.setProdName("CarEasyApp");
        optionclient.setScanSpan(5 * 1000);
        locationClient.setLocOption(optionclient);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        // requestLocation asks for a fix at once instead of waiting for the first scan interval.
        locationClient.requestLocation();
    }
	
	private void stopLocation() {
        // Teardown runs only if the client was started; afterwards both the client and the
        // listener are null.
        if(locationClient != null && locationClient.isStarted()){
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }
	
	private void initReasons() {
        for(int i = 0; i < reasons.length; i++){
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button,null);
            TextView btn = (TextView)view.findViewById(R.id.tv);
            btn.setText(reasons[i]);
            // The tag holds the button's index as a string, so the third reason is tagged "2".
            btn.setTag(i+"");
            btn.setOnClickListener(new TonglingReasonClickListener(this));
            reasonLayout.addView(view);
        }
    }
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Location updates are stopped here so the client no longer calls back into a destroyed
        // activity.
        stopLocation();
        // The overlay may already be gone from onPause, hence the null check before removing it.
        if(floatMenuLayout != null){
            windowManager.removeView(floatMenuLayout);
            floatMenuLayout = null;
        }
    }
	
	@Override
	protected void onResume() {
        super.onResume();
        // Adds a new overlay on every resume; onPause removes it, so the two must stay paired to
        // avoid stacking views in the window manager.
        showFloatButton();
        StatService.onResume(this);
    }
	
	@Override
	protected void onPause() {
        super.onPause();
        // Removing the overlay on pause keeps it from floating over other screens.
        if(floatMenuLayout != null){
            windowManager.removeView(floatMenuLayout);
          floatMenuLayout = null;
        }
        StatService.onPause(this);
    }
	
	private void showDatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View timeView = View.inflate(this, R.layout.car_easy_date_time_picker, null);
        final DatePicker datePicker = (DatePicker) timeView.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) timeView.findViewById(R.id.timePicker);
        builder.setTitle(R.string.selectdata);
        builder.setView(timeView);
        // The picker always opens at the current date and hour, with the minute set to
        // defaultMinute rather than the current minute.
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(defaultMinute);
        DateUtil.setupTimePicker(timePicker);
        // The confirm listener receives both pickers so it can read the chosen date and time when
        // the button is pressed.
        builder.setPositiveButton(R.string.submit, new TonglingDateTimeConfirmListener(this, datePicker, timePicker))
                .setNegativeButton(R.string.cancel, new TonglingDateTimeCancelListener(this));
        builder.create().show();
    }
	
	private boolean isStartTimeValid(Date date) {
        boolean isValid = true;
        Date nowDate = Calendar.getInstance().getTime();
        // Formatting and parsing the current time truncates it to the minute, so a start time
        // inside the current minute counts as valid.
        String nowTimeStr = timeFormat.format(nowDate);
        try {
            Date nowTime = timeFormat.parse(nowTimeStr);
            if(nowTime.after(date)){
              Toast.makeText(this, R.string.alertmsg, Toast.LENGTH_SHORT).show();
              isValid = false;
            } else {
                isValid = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            isValid = true;
        }
        return isValid;
    }
	
	private void locateCurrent() {
        // Both coordinate texts must be non-empty; until something sets them, only a toast is
        // shown.
        if(!TextUtils.isEmpty(latitudeText) && !TextUtils.isEmpty(longitudeText)){
            new TonglingLocateAddressTask(this).execute(new String[]{latitudeText, longitudeText});
        } else {
            Toast.makeText(this, R.string.locationnowing, Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Request code 0 routes the result to the car type branch of onActivityResult. The current
	 * selections go along so the selector can show them, and the spinner's carTypeId goes as
	 * "carsignid".
	 */
	final void openCarTypeSelector() {
        Intent carTypeIntent = new Intent(this, MySelectCarTypePagerActivity.class);
        carTypeIntent.putExtra("carSelect", 1);
        carTypeIntent.putExtra("orgId",organId);
        Bundle bundle = new Bundle();
        // The lists are passed as Serializable, so the selector receives its own deserialized
        // copies rather than these list objects.
        bundle.putSerializable("selectModels", (Serializable) selectedCarTypeModels);
        bundle.putSerializable("carTypeModels",(Serializable) carTypeModels);
        bundle.putString("userid", userId);
        bundle.putString("organid", centerOrganId);
        // hasZhuanche and centerOrganId are passed as received or loaded elsewhere and may be null
        // or empty here.
        bundle.putString("haszhuanche", hasZhuanche);
        bundle.putString("carsignid",carTypeId);
        carTypeIntent.putExtras(bundle);
        startActivityForResult(carTypeIntent, 0);
    }
	
	final void openDriverSelector() {
        // At least one car type must be chosen first, because carTypeIdsOf returns "" for an empty
        // or null list.
        carTypeParams = carTypeIdsOf(selectedCarTypeModels);
        if(! TextUtils.isEmpty(carTypeParams)){
            Intent driverIntent = new Intent(this, MySelectDriverCompanyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("organid", centerOrganId);
            bundle.putString("userid", userId);
            // The driver picker gets the ids already chosen so it can mark them; the value is null
            // before any driver result or draft restore.
            bundle.putStringArrayList("selectIds", (ArrayList) (selectedDriverIds));
            driverIntent.putExtras(bundle);
            startActivityForResult(driverIntent, 1);
        } else {
            Toast.makeText(this, R.string.cartypenotnull, Toast.LENGTH_SHORT).show();
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any non-null result intent, even from a cancel, replaces
        // the current picks.
        if(requestCode == 1 && data != null){
            selectedDrivers.clear();
            // The list is replaced by the one from the result; driverStr is rebuilt from it in the
            // same order.
            selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            com.obvoto.careasy.adapter.DriverListAdapter driverAdapter  = new com.obvoto.careasy.adapter.DriverListAdapter(this, selectedDrivers);
            driverStr = driverInfoOf(selectedDrivers);
            driverGridView.setAdapter(driverAdapter);
        } else if(requestCode == 0 && data != null){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                // The picker's flag replaces useCarFlag before carTypeInfoOf runs, so the saved
                // string uses the matching format; a missing flag becomes null and takes the
                // five-field branch.
                useCarFlag = bundle.getString("flag");
                selectedCarTypeModels = (List) bundle.getSerializable("selectModels");
                carTypeModels = (List) bundle.getSerializable("carTypeModels");
                if(! TextUtils.isEmpty(useCarFlag) && "1".equals(useCarFlag)){
                    // The adapter's third argument is false for flag "1" and true otherwise, the
                    // same rule restoreDraft applies.
                    com.obvoto.careasy.adapter.CarTypeAdapter carTypeAdapter = new com.obvoto.careasy.adapter.CarTypeAdapter(this, selectedCarTypeModels, false);
                    carTypeStr = carTypeInfoOf(selectedCarTypeModels);
                    carTypeGridView.setAdapter(carTypeAdapter);
                } else {
                    com.obvoto.careasy.adapter.CarTypeAdapter carTypeAdapter = new com.obvoto.careasy.adapter.CarTypeAdapter(this, selectedCarTypeModels, true);
                    carTypeStr = carTypeInfoOf(selectedCarTypeModels);
                    carTypeGridView.setAdapter(carTypeAdapter);
                }   
            }
        }
    }
	
	/**
	 * Joins the driver ids with "|": ids 7 and 9 give "7|9", and an empty or null list gives "".
	 */
	private String driverIdsOf(List selectedDrivers){
        String driverIds = "";
        if(selectedDrivers != null && selectedDrivers.size() != 0){
            for(int i = 0; i < selectedDrivers.size(); i++){
                if(i == selectedDrivers.size() - 1){
                    driverIds = driverIds + ((DriverModel)selectedDrivers.get(i)).getId();
                } else {
                    driverIds = driverIds + ((DriverModel)selectedDrivers.get(i)).getId() + "|";
                }
            }
        }
        return driverIds;
    }
	
	/**
	 * Builds the string that parseDrivers reads back: two drivers give "7|A|p1,9|B|p2", with no
	 * trailing comma.
	 */
	private String driverInfoOf(List driverList) {
        String info = "";
        if(driverList != null && driverList.size() != 0){
            for(int i = 0; i < driverList.size(); i++){
                if(i == driverList.size() - 1){
                    info = info + ((DriverModel)driverList.get(i)).getId() + "|";
                    info = info + ((DriverModel)driverList.get(i)).getName() + "|";
                    info = info + ((DriverModel)driverList.get(i)).getPhone();
                } else {
                    info = info + ((DriverModel)driverList.get(i)).getId() + "|";
                    info = info + ((DriverModel)driverList.get(i)).getName() + "|";
                    info = info + ((DriverModel)driverList.get(i)).getPhone() + ",";
                }
            }
        }
        return info;
    }
	
	 private String carTypeInfoOf(List carTypeList) {
	        String info = "";
	        if(carTypeList != null && carTypeList.size() != 0){
	            // The field order in each branch mirrors parseCarTypes, so a saved draft parses
	            // back into the same models when the flag matches.
	            if("1".equals(useCarFlag)){
	                for(int i = 0; i < carTypeList.size(); i++){
	                    // Only the last entry omits the trailing ",", so a single car type yields
	                    // one entry with no separator.
	                    if(i == carTypeList.size() -1){
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getId() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getName() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getSign() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getCount() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getBrand() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getPrice() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getPriceUnit();
	                    } else {
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getId() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getName() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getSign() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getCount() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getBrand() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getPrice() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getPriceUnit() + ",";
	                    }
	                }
	            } else {
	                for(int i = 0; i < carTypeList.size(); i++){
	                    if(i == carTypeList.size() -1){
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getId() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getName() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getCarNo() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getSign() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getSeatNum();
	                    } else {
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getId() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getName() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getCarNo() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getSign() + "|";
	                        info = info + ((com.obvoto.careasy.bean.CarTypeModel)carTypeList.get(i)).getSeatNum() + ",";
	                    }
	                }
	            }
	        }
	        return info;
	    }
	 
	private void showSubmitDialog(final String usePeriod, final String userphone, String userCount, final String startTime, String upcheckmanaddress, String downCheckmandress, String checkmanreason, final String username, final String jiashitype, String remark) {
        // The saved current tab from the position preferences is passed through to the confirm
        // listener.
        final String zhuangche = positionPrefs.getString("mCurrentTab","");
        View view = View.inflate(this, R.layout.car_easy_submit_dialog_inner, null);
        final Dialog dialog = DialogUtil.createDialog(this, view, "确认提交用车申请");
        TextView startDateText = (TextView) view.findViewById(R.id.startDatedialog);
        TextView usercount = (TextView) view.findViewById(R.id.usernumperson);
        TextView userphone1 = (TextView) view.findViewById(R.id.userpersonphone);
        TextView upcheckmanaddress1 = (TextView) view.findViewById(R.id.userpersonup);
        TextView downCheckmandress1 = (TextView) view.findViewById(R.id.userpersondown);
        TextView checkmanreason1 = (TextView) view.findViewById(R.id.userpersonreason);
        TextView userpersoncar = (TextView) view.findViewById(R.id.userpersoncar);
        TextView userpersondriver = (TextView) view.findViewById(R.id.userpersondriiver);
        TextView useDays = (TextView) view.findViewById(R.id.usedays);
        TextView userperson = (TextView) view.findViewById(R.id.userperson);
        TextView taskleibie = (TextView) view.findViewById(R.id.taskleibie);
        TextView scorlpe = (TextView) view.findViewById(R.id.scorpe);
        TextView applycartype = (TextView) view.findViewById(R.id.applycartype);
        TextView pinchDialog = (TextView) view.findViewById(R.id.pinchedialog);
        TextView dialogBeizu = (TextView) view.findViewById(R.id.dialog_beizu);
        LinearLayout cartypelayout = (LinearLayout) view.findViewById(R.id.dialogcartypelayout);
        // This section is hidden for this screen, and the car type row below is hidden as well.
        LinearLayout sixdivision = (LinearLayout) view.findViewById(R.id.sixs);
        Button cancel = (Button) view.findViewById(R.id.dialogCancel);
        Button submit = (Button) view.findViewById(R.id.dialogSubmit);
        sixdivision.setVisibility(View.GONE);
        startDateText.setText(startTime);
        usercount.setText(userCount);
        // The dialog shows the userPhone field, which submitForm has just set to the same trimmed
        // phone text passed in as userphone.
        userphone1.setText(userPhone);
        upcheckmanaddress1.setText(upcheckmanaddress);
        downCheckmandress1.setText(downCheckmandress);
        checkmanreason1.setText(checkmanreason);
        useDays.setText(usePeriod);
        userperson.setText(username);
        taskleibie.setText(taskType);
        scorlpe.setText(useRange);
        dialogBeizu.setText(remark);
        applycartype.setText(carTypeName);
        pinchDialog.setText(pinchName);
        cartypelayout.setVisibility(View.GONE);
        String carTypeStr = "";
        
        // For flag "1" the car summary is "name:count" per type, for example "A:2,B:1"; otherwise
        // it lists car numbers separated by commas.
        if("1".equals(jiashitype)){
            if(selectedCarTypeModels != null){
                for(int i = 0; i < selectedCarTypeModels.size(); i++){
                    if(i == selectedCarTypeModels.size() - 1){
                        carTypeStr = carTypeStr + ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(i)).getName() + ":";
                        carTypeStr = carTypeStr + ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(i)).getCount();
                    } else {
                        carTypeStr = carTypeStr + ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(i)).getName() + ":";
                        carTypeStr = carTypeStr + ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(i)).getCount() + ",";
                    }
                }
            }    
        } else {
            if(selectedCarTypeModels != null){
                for(int i = 0; i < selectedCarTypeModels.size(); i++){
                    if(i == selectedCarTypeModels.size() - 1){
                        carTypeStr = carTypeStr + ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(i)).getCarNo();
                    } else {
                        carTypeStr = carTypeStr + ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(i)).getCarNo() + ",";
                    }
                }
            }     
        }
        
        userpersoncar.setText(carTypeStr);
        String driverStr = "";
        // selectedDrivers is null only if a picker result carried no "listDrivers" list; an empty
        // list gives an empty driver text.
        if(selectedDrivers != null){
            for(int i = 0; i < selectedDrivers.size(); i++){
                if(i == selectedDrivers.size() - 1){
                    driverStr = driverStr + ((DriverModel)selectedDrivers.get(i)).getName();
                } else {
                    driverStr = driverStr + ((DriverModel)selectedDrivers.get(i)).getName() + ",";
                }
            }
        }
        userpersondriver.setText(driverStr);
        cancel.setOnClickListener(new TonglingSubmitCancelListener(this,dialog));
        
        // The confirm listener receives every value shown in the dialog, and the actual submission
        // happens only when it is pressed.
        submit.setOnClickListener(new TonglingSubmitConfirmListener(this,startTime,dialog,usePeriod,userCount,upcheckmanaddress,downCheckmandress,checkmanreason,userphone,username,jiashitype,remark,zhuangche));
    }

	private void submitForm() {
        String usePeriod;
        phoneEdit.getText().toString();
        // An empty name field falls back to the real name from the login preferences.
        String userName = realNameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(userName)){
            userName = realName;
        }
        personCount = personCountEdit.getText().toString().trim();
        startTimeValue = dateText.getText().toString().trim();
        upLocation = upLocationEdit.getText().toString().trim();
        downLocation = downLocationAutoText.getText().toString().trim();
        reason = reasonEdit.getText().toString().trim();
        remarkStr = remarkEdit.getText().toString().trim();
        userPhone = phoneEdit.getText().toString().trim();
        timeUnitValue = timeUnitText.getText().toString().trim();
        usePeriod = useDaysEdit.getText().toString().trim();
        // The duration is the typed number followed by the unit text, for example "3" and the unit
        // label give "3" plus that label.
        useDuration = usePeriod + timeUnitValue;
        // Both id strings are rebuilt from the current selections on every attempt, not taken from
        // older values.
        driverIds = driverIdsOf(selectedDrivers);
        carTypeParams = carTypeIdsOf(selectedCarTypeModels);
        
        // Checks run in this order and only the first failing one shows its toast; remark, person
        // count and drop-off place may stay empty.
        if(TextUtils.isEmpty(startTimeValue)){
            Toast.makeText(this, R.string.starttimenotnull, Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(usePeriod)){
         Toast.makeText(this, R.string.inputusedays, Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(upLocation)){
            Toast.makeText(this, R.string.inputshanglocation, Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(reason)){
            Toast.makeText(this, R.string.beizhustr, Toast.LENGTH_SHORT).show();
        } else if(getResources().getString(R.string.selectusertasklevel).equals(taskType)){
            Toast.makeText(this, R.string.selectusertasklevel, Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(carTypeParams)) {
            Toast.makeText(this, R.string.pleaseselectcartype, Toast.LENGTH_SHORT).show();
        } else if(NetworkUtils.isNetworkConnected(ApplyCarToCityTonglingCompanyActivity.this)){
            boolean zhuangche = hasZhuancheCar(selectedCarTypeModels);
            if(zhuangche){
                hasZhuancheFlag = "1";
            } else {
                hasZhuancheFlag = "0";
            }
            // A selection that includes a special car must also have at least one driver before
            // the dialog opens.
            if(zhuangche && TextUtils.isEmpty(driverIds)){
                Toast.makeText(this, R.string.selectzhuanchedriver, Toast.LENGTH_SHORT).show();
            }else {
                showSubmitDialog(useDuration,userPhone, personCount, startTimeValue,upLocation,downLocation,reason,userName,useCarFlag,remarkStr);
            }
            
        } else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
        }
    }
	
	private boolean hasZhuancheCar(List carTypeList) {
        // Returns true as soon as any model's zhuanche value is "1"; an empty or null list gives
        // false.
        if(carTypeList != null && carTypeList.size() != 0){
            for(Iterator iterator = carTypeList.iterator(); iterator.hasNext();){
                com.obvoto.careasy.bean.CarTypeModel carTypeModel = (com.obvoto.careasy.bean.CarTypeModel) iterator.next();
                if("1".equals(carTypeModel.getZhuanche())){
                    return true;
                }
            }
        }
        return false;
    }
	
	private void toggleCommonLocation() {
        // The popup is shown before the network check, so offline it opens empty and a toast
        // explains why.
        if(commonLocationPopup != null && commonLocationPopup.isShowing()){
            commonLocationPopup.dismiss();
        } else {
            commonLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if(NetworkUtils.isNetworkConnected(ApplyCarToCityTonglingCompanyActivity.this)){
                // The list is fetched only while the cache is empty; afterwards a fresh adapter is
                // built over the cached list on each opening.
                if(commonLocations == null || commonLocations.size() == 0){
                    new TonglingCommonLocationTask(this).execute(AppConstants.COMMON_LOCATION_URL);
                } else {
                    com.obvoto.careasy.adapter.LocationListAdapter adapter = new com.obvoto.careasy.adapter.LocationListAdapter(this, commonLocations);
                    
                    commonLocationList.setAdapter(adapter);
                }
            } else {
                Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
            }
        }
    }
	
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dingweilocationicon:
            locateCurrent();
            break;
        case R.id.selectdate:
            showDatePicker();
            break;
        case R.id.usetimedanwei:
            // The unit popup toggles on each click and drops down below the clicked row.
            if(timeUnitPopup.isShowing()){
                timeUnitPopup.dismiss();
            } else {
                timeUnitPopup.showAsDropDown(v);
            }
            break;
        case R.id.btn_common:
            toggleCommonLocation();
            break;
        case R.id.selectcartype:
            openCarTypeSelector();
            break;
        case R.id.selectdriver:
            openDriverSelector();
            break;
        case R.id.submit:
            submitForm();
            break;
        case R.id.btn_title_back:
            // Closing the screen here leads to onDestroy, which stops location and removes the
            // overlay.
            finish();
            break;
        default:
            break;
        }
    }
	
	/**
	 * Builds "id|count" per car type joined by ",": types 5 with count 2 and 8 with count 1 give
	 * "5|2,8|1"; submitForm treats "" as no car type chosen.
	 */
	private String carTypeIdsOf(List selectedCarTypeModels) {
        String carTypeIds = "";
        if(selectedCarTypeModels != null && selectedCarTypeModels.size() != 0){
            for(int i = 0; i < selectedCarTypeModels.size(); i++){
                if(i == selectedCarTypeModels.size() - 1){
                    carTypeIds = carTypeIds + ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(i)).getId() + "|";
                    carTypeIds = carTypeIds + ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(i)).getCount();
                } else {
                    carTypeIds = carTypeIds + ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(i)).getId() + "|";
                    carTypeIds = carTypeIds + ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(i)).getCount() + ",";
                }
            }
        }
        return carTypeIds;
    }
	
	@SuppressLint("InflateParams")
	private void showFloatButton() {
        floatLayoutParams = new WindowManager.LayoutParams();
        // The application's window manager is used so that the overlay is not tied to this
        // activity's window token.
        windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        // A system alert window draws above other apps and needs the system alert window
        // permission to be added.
        floatLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the form underneath.
        floatLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        floatLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        floatLayoutParams.width = LayoutParams.WRAP_CONTENT;
        floatLayoutParams.height = LayoutParams.WRAP_CONTENT;       
        floatMenuLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.alert_window_menu, null);
        // The view is added before its children are looked up; onPause and onDestroy remove this
        // same instance.
        windowManager.addView(floatMenuLayout, floatLayoutParams);    
        floatButton = (ImageButton) floatMenuLayout.findViewById(R.id.alert_window_imagebtn);
        floatMenuLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        floatButton.setOnClickListener(new TonglingFloatButtonClickListener(this));      
        floatMenuLayout.setOnClickListener(new TonglingFloatMenuClickListener(this));
    }
	
	final void restoreDraft() {
        // The "flag" key is written only by saveDraft, so without a prior save only a toast is
        // shown.
        boolean isSaved = applyDraftPrefs.getBoolean("flag", false);
        if(isSaved){
            String usenameSv = applyDraftPrefs.getString("useperson", "");
            String userphoneSv = applyDraftPrefs.getString("userphone", "");
            String usercarnumSv = applyDraftPrefs.getString("renshu", "");
            String usedaySv = applyDraftPrefs.getString("day", "");
            String upLocation = applyDraftPrefs.getString("upplace", "");
            String downLocation = applyDraftPrefs.getString("downplace", "");
            String reason = applyDraftPrefs.getString("reason", "");
            // useCarFlag is restored before parseCarTypes runs, since the parser picks the field
            // layout from it.
            useCarFlag = applyDraftPrefs.getString("flag_zc", "");
            hasZhuancheFlag = applyDraftPrefs.getString("zhuangchestr", "");
            // The adapter option is true for any flag other than "1", matching onActivityResult.
            boolean defaultZhuanche = !"1".equals(useCarFlag);
            driverStr = applyDraftPrefs.getString("driverstrsv", "");
            carTypeStr  = applyDraftPrefs.getString("cartypestrsv", "");
            // The draft stores no start time, so the date field is filled with the current time
            // instead.
            String now = DateUtil.formatDate(new Date());  
            dateText.setText(now);
            realNameEdit.setText(usenameSv);
            phoneEdit.setText(userphoneSv);
            personCountEdit.setText(usercarnumSv);
            useDaysEdit.setText(usedaySv);
            upLocationEdit.setText(upLocation);
            downLocationAutoText.setText(downLocation);
            reasonEdit.setText(reason);
            // The driver list and id list are both parsed from the same saved string.
            selectedDrivers = parseDrivers(driverStr);
            System.out.println("flag=" + useCarFlag + "cartypeinfor=" + carTypeStr);
            selectedDriverIds = parseDriverIds(driverStr);
            com.obvoto.careasy.adapter.DriverListAdapter driverAdapter  = new com.obvoto.careasy.adapter.DriverListAdapter(this, selectedDrivers);
            driverGridView.setAdapter(driverAdapter);
            driverGridView.setOnItemClickListener(new TonglingDriverGridItemClickListener(this));
            // The zhuanche flag is stored once per draft, not per model, so it is put back only on
            // the first model; hasZhuancheCar then reports that saved result.
            selectedCarTypeModels = parseCarTypes(carTypeStr);
            if(selectedCarTypeModels != null && selectedCarTypeModels.size() != 0){
                ((com.obvoto.careasy.bean.CarTypeModel)selectedCarTypeModels.get(0)).setZhuanche(hasZhuancheFlag);
            }
            com.obvoto.careasy.adapter.CarTypeAdapter carTypeAdapter = new com.obvoto.careasy.adapter.CarTypeAdapter(this, selectedCarTypeModels, defaultZhuanche);
            carTypeGridView.setAdapter(carTypeAdapter);
            carTypeGridView.setOnItemClickListener(new TonglingCarTypeGridItemClickListener(this));
        } else {
            Toast.makeText(this, R.string.applyfirst, Toast.LENGTH_SHORT).show();
        }
    }
	
	final void saveDraft() {
        SharedPreferences.Editor editor = applyDraftPrefs.edit();
        // The flag marks that a draft exists, and restoreDraft checks it first.
        editor.putBoolean("flag", true);
        editor.putString("useperson", realNameEdit.getText().toString());
        editor.putString("userphone", phoneEdit.getText().toString());
        editor.putString("renshu", personCountEdit.getText().toString());
        editor.putString("day", useDaysEdit.getText().toString());
        editor.putString("upplace", upLocationEdit.getText().toString());
        editor.putString("downplace", downLocationAutoText.getText().toString());
        editor.putString("reason", reasonEdit.getText().toString());
        // The format flag is saved beside the car type string so the string can later be parsed
        // with the right field count.
        editor.putString("flag_zc", useCarFlag);
        editor.putString("zhuangchestr", hasZhuancheFlag);
        // Before any pick these strings are null, and a null value in putString removes the key,
        // so restoreDraft then reads "".
        editor.putString("driverstrsv", driverStr);
        editor.putString("cartypestrsv", carTypeStr);
        System.out.println("driverstrsv="+ driverStr);
        System.out.println("cartypestrsv="+ carTypeStr);
        // commit writes synchronously, so the draft is on disk before this method returns.
        editor.commit();
    }
	
}
