/*
 * Drives a dispatch form for one existing task: the task arrives in the launching intent, prefills
 * the form, and is posted back with the chosen user, leasing company, car types and drivers.
 * onCreate runs the init steps in a fixed order. initIntent must run before the time-unit popup
 * and the server list loads, because they read the unit, department and user name it stores. The
 * department, user and company spinners are each backed by parallel arrays indexed by spinner
 * position, with a placeholder at index 0. A Baidu location client keeps coordinates current for
 * the pickup-address lookup, and a broadcast receiver puts the chosen start time into the date
 * field.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.bean.DeptBean;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.bean.UserBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.DateSelectView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.SpinerPopWindow;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调度派车
 */

public class ApplyToOutActivity extends BaseActivity implements OnClickListener {
    /**
     * Shows the task's sn, which initIntent reads from the passed TaskBean.
     */
    private TextView snoView;
    private RelativeLayout showdetailesLayout;
    private Calendar calendar;
    /**
     * Sampled once in initView and sampled again in submit before the request is sent.
     */
    private boolean networkState;
    /**
     * Registered in onCreate through registerReceiver() and unregistered in onDestroy.
     */
    private SelectTimeReceiver timeReceiver;

    // 申请部门
    private Spinner spin_dept;
    /**
     * Parallel to deptids: the same position names a department here and gives its id there. Index
     * 0 is always the placeholder string with id "0".
     */
    private String[] deptnames;
    private String[] deptids;
    private ArrayAdapter<String> deptAdapter = null;
    /**
     * The current department selection, updated both by the preselection after loading and by the
     * spinner listener.
     */
    private String deptname, deptid;
    /**
     * Starts as the value from the intent extras. It is overwritten with the leasing company id
     * whenever a company is picked, and it is the value passed to both picker screens.
     */
    private String organid;
    private String userid;

    // 上车人
    private Spinner spin_name;
    /**
     * names, nameids and phones are parallel arrays filled from one user list. Index 0 is the
     * placeholder with id "0" and an empty phone.
     */
    private String[] names;
    private String[] nameids;
    private String[] phones;
    private ArrayAdapter<String> nameAdapter = null;
    /**
     * The current user selection. nameid is sent as "user" and name is checked in submit.
     */
    private String name, nameid, phone;

    // 联系人电话
    private EditText txt_phoneView;

    // 租赁公司
    private String[] leacompnames;
    /**
     * Parallel to leacompnames. Index 0 is the placeholder with id "0", and the selected id is
     * sent as "organid".
     */
    private String[] leacompids;
    private ArrayAdapter<String> leacompAdapter = null;
    private String leacompname, leacompid;
    private Spinner spin_leacompany;

    // 备注
    private EditText ed_reasonView;

    // 上车点
    private EditText up_locationView;
    /**
     * The pickup place as read from up_locationView at submit time.
     */
    private String uolpcation;
    // 当前位置
    private LinearLayout dingweilocationiconLayout;

    // 使用事由
    private LinearLayout ll_user_car_reason;
    /**
     * Picked in initValues from one of three string arrays according to servermodel. Each entry
     * becomes one reason button.
     */
    private String[] userCarReasonStrs;
    /**
     * The reason button that is currently disabled to mark it as chosen. It is null until the
     * first tap.
     */
    private TextView tv_selected;

    // 刷新旋转菊花
    private ProgressBar locationBar, progressdeptBar, progressnameBar, progressleacompBar;

    // 选择车型
    private String cartypestr;
    private RelativeLayout selectcartypeLayout;
    /**
     * carTypeModels and selectModels are handed to the car-type picker and replaced with the lists
     * it returns. selectModels also feeds carTypeListToString.
     */
    private List<CarTypeModel> carTypeModels;
    private List<CarTypeModel> selectModels;

    // 选择司机
    private RelativeLayout selectdriverLayout;
    /**
     * Built from selectedDriver in submitDialog as driver ids joined by "|", and sent as
     * "selectdriver".
     */
    private String driverstr;

    // 显示车型
    private NoScrollGridView carTypegridView;
    /**
     * Null until the car-type picker first returns, so the company listener checks it before
     * notifying.
     */
    private CarTypeSelectAdapter cartypeadater;

    // 显示司机
    private NoScrollGridView drivergridView;
    /**
     * Null until the driver picker returns; it is passed back to that picker so earlier choices
     * can be shown.
     */
    private List<String> selectIds;
    /**
     * Replaced, not merged, by the list the driver picker returns.
     */
    private List<DriverModel> selectedDriver = new ArrayList<DriverModel>();
    // 类别
    private String tasktype[];
    private ArrayAdapter<String> leibieAdapter = null;
    private Spinner spin_leibie;
    private String level;
    /**
     * Looked up in tasktype to preselect the task type spinner. When it is null or empty, getIndex
     * yields position 0.
     */
    private String applylevel;

    // 提交申请
    private Button submitBtn;
    // 开始用车时间
    private TextView dateshowView;
    /**
     * Holds the start time text from dateshowView and is sent as "startusetime".
     */
    private String usedays;
    // 原因
    private String reason;
    private DateSelectView dateSelectView;
    private String[] strs_timeLevel;
    private TextView tv_timeLevel;
    /**
     * The duration unit appended to the number in submit. It is set from the task in initIntent,
     * from the first unit entry, or from the popup.
     */
    private String str_timeLevelSelect;
    private EditText txt_usenumView, txt_dayView;
    private String usenum;
    private LinearLayout dayLayout;
    private EditText down_locationView;
    private String downlocation;
    private LinearLayout taskshowlevelLayout;
    // 用车时长
    private String usetime;
    private TextView usernumView;
    // 天数
    private TextView userdayView;

    private View levelshowView;
    private LinearLayout levelshowLayout;
    private LinearLayout xiaoshiLayout;
    private LinearLayout usetimedanweiLayout;
    /**
     * Read from shared preferences with default "0". It picks the reason list in initValues.
     */
    private String servermodel;

    private TextView cartypeView;
    private TextView carselectView;
    private TextView startDateView;
    private TextView reasonView;
    private TextView mysonphoneView;
    private TextView userpersonphoneuseView;
    private TextView uplocationView;
    private TextView downlocationView;
    private TextView ispaidriverView;
    private TextView applydanweiView, applyidView;
    private Button closeBtn;
    private Button tooutBtn;

    private String role_type;
    /**
     * Request code for the car-type picker. The driver picker uses the literal code 1, so the two
     * never collide in onActivityResult.
     */
    private static final int REQUEST_CAR_TYPE = 0;

    /**
     * Sent unchanged as the "type" request parameter.
     */
    private String type = "1";
    private SharedPreferences sharedPreferences;
    private double myLat = 0, myLon = 0;
    /**
     * myLatitude and myLongitude are set only from a fix whose coordinates are both non-zero.
     * location() treats them being empty as "no fix yet".
     */
    private String myLatitude, myLongitude, mylanStr, mylonStr;
    /**
     * Scan span in milliseconds handed to the location client: 5000, so one update every five
     * seconds.
     */
    private static final int UPDATE_TIME = 5000;
    private LocationClient locationClient = null;

    private Bundle bundle;
    /**
     * Every later read of the task goes through carInfor.get(), including in the details dialog
     * and at initIntent's end.
     */
    private WeakReference<TaskBean> carInfor;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private String sn;
    /**
     * The task's id, sent as "apply_id" and included in the success broadcast.
     */
    private String shenqingid;
    /**
     * Forwarded as-is to the car-type picker.
     */
    private String haszhuanche = "fail";
    private Button backBtn;
    /**
     * Replaced by the "flag" extra from the car-type picker. "1" selects the fee-style string
     * layout in getCarInforBymodel and passes false as the adapter's third argument; any other
     * value takes the other branch.
     */
    private String flag = "1";
    /**
     * applayname and applydept come from the task and are matched against the loaded user and
     * department names to preselect the spinners.
     */
    private String applayname;
    private String applydept;
    private Intent intent;

    /*
     * 定位请求回调接口
     */
    private BDLocationListener myListener = new BDLocationListener() {

        // Runs on each location update while the client is started. The coordinates are turned
        // into strings and compared with "0.0", so a fix at 0.0 in either axis leaves the last
        // good pair untouched.
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                myLat = location.getLatitude();
                myLon = location.getLongitude();
                mylanStr = "" + myLat;
                mylonStr = "" + myLon;
                if (!mylanStr.equals("0.0") && !mylonStr.equals("0.0")) {
                    myLatitude = mylanStr;
                    myLongitude = mylonStr;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_apply_toout);
        // Order matters. initView must come before initValues, which changes view visibility.
        // initValues loads the arrays that the reason buttons and task type spinner need.
        // initIntent stores the unit, department and user name that later steps read.
        initActionBarTitle();
        initView();
        initValues();
        initIntent();
        initUseCarReasonView();
        // Runs after initIntent so a unit taken from the task is kept instead of being replaced by
        // the first unit entry.
        setDateTimeLevelSpinner();
        initTaskType();
        // Starts an asynchronous load. Its result also triggers the user list load for the
        // preselected department.
        initDeptSpinner();
        initLeaCompanySpinner();
        // Starts periodic location updates for the whole life of the screen until onDestroy stops
        // them.
        setPosition();
        registerReceiver();
    }

    /**
     * Replaces the action bar with a custom layout holding a title and a back button that finishes
     * the screen.
     */
    private void initActionBarTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_start_paiche);
        View titleViewlayout = actionBar.getCustomView();
        TextView titleView = (TextView) titleViewlayout.findViewById(R.id.titlsname);
        backBtn = (Button) titleViewlayout.findViewById(R.id.btn_title_back);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.tooutapply);
    }

    /**
     * Looks up every form view and routes the clickable ones to this activity's onClick, which
     * switches on the view id.
     */
    private void initView() {
        snoView = (TextView) findViewById(R.id.sno);
        showdetailesLayout = (RelativeLayout) findViewById(R.id.showdetailes);
        calendar = Calendar.getInstance();
        networkState = NetworkDetector.detect(this);

        spin_dept = (Spinner) findViewById(R.id.spin_dept);
        spin_name = (Spinner) findViewById(R.id.spin_name);
        spin_leacompany = (Spinner) findViewById(R.id.spin_leacompany);
        txt_phoneView = (EditText) findViewById(R.id.txt_phone);

        ed_reasonView = (EditText) findViewById(R.id.ed_reason);
        up_locationView = (EditText) findViewById(R.id.up_location);
        dateshowView = (TextView) findViewById(R.id.dateshow);
        dingweilocationiconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
        ll_user_car_reason = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        locationBar = (ProgressBar) findViewById(R.id.progreeelocation);
        selectcartypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectdriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        carTypegridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
        drivergridView = (NoScrollGridView) findViewById(R.id.drivergridView);
        progressdeptBar = (ProgressBar) findViewById(R.id.progressdept);
        progressnameBar = (ProgressBar) findViewById(R.id.progressname);
        progressleacompBar = (ProgressBar) findViewById(R.id.progressleacomp);
        spin_leibie = (Spinner) findViewById(R.id.spin_leibie);
        submitBtn = (Button) findViewById(R.id.submit);
        txt_usenumView = (EditText) findViewById(R.id.txt_usenum);
        txt_dayView = (EditText) findViewById(R.id.txt_day);
        down_locationView = (EditText) findViewById(R.id.down_location);
        tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value);
        levelshowView = (View) findViewById(R.id.levelshow);
        taskshowlevelLayout = (LinearLayout) findViewById(R.id.taskshowlevel);

        selectcartypeLayout.setOnClickListener(this);
        selectdriverLayout.setOnClickListener(this);
        dingweilocationiconLayout.setOnClickListener(this);
        dateshowView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        showdetailesLayout.setOnClickListener(this);
    }

    /**
     * Sets up the date picker, shared preferences, empty car-type lists and the string arrays that
     * later init steps read, choosing the reason list by servermodel.
     */
    private void initValues() {
        dateSelectView = new DateSelectView(this);
        dateSelectView.delayMinutes = 0;
        sharedPreferences = ActivityUtils.selSharedPreferencesData(this, "user_info_car");
        carTypeModels = new ArrayList<CarTypeModel>();
        selectModels = new ArrayList<CarTypeModel>();
        servermodel = sharedPreferences.getString("servermodel", "0");
        // servermodel "1" and "2" each map to their own reason array. Any other value, including
        // the default "0", uses the remaining array.
        if (!TextUtils.isEmpty(servermodel) && servermodel.equals("1")) {
            userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        } else if (!TextUtils.isEmpty(servermodel) && servermodel.equals("2")) {
            userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_bengbu);
        } else {
            userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_provence);
        }
        dateSelectView = new DateSelectView(this);
        dateSelectView.delayMinutes = 0;
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        if (!TextUtils.isEmpty(servermodel) && servermodel.equals("0")) {
            levelshowView.setVisibility(View.GONE);
            taskshowlevelLayout.setVisibility(View.GONE);
        } else {
            levelshowView.setVisibility(View.GONE);
            taskshowlevelLayout.setVisibility(View.GONE);
        }
        // Must be loaded before initTaskType builds its adapter from it.
        tasktype = getResources().getStringArray(R.array.tasktype_list);
    }

    /**
     * Copies the TaskBean passed as "carInfor" into the form fields and keeps role_type, organid
     * and userid for the pickers.
     */
    private void initIntent() {
        intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                TaskBean cinfo = (TaskBean) bundle.getParcelable("carInfor");
                role_type = bundle.getString("role_type");
                organid = bundle.getString("organid");
                userid = bundle.getString("userid");
                Log.v("---ly---", "" + role_type);
                carInfor = new WeakReference<TaskBean>(cinfo);
                shenqingid = carInfor.get().getId();
                applydept = carInfor.get().getOrgan();
                applayname = carInfor.get().getUsername();
                dateshowView.setText(carInfor.get().getStartusetime());
                ed_reasonView.setText(carInfor.get().getReason());
                txt_usenumView.setText(carInfor.get().getRenshu());
                String downlocation = carInfor.get().getDownplace();
                // The literal text "null" is treated like an empty value, so the drop-off field is
                // cleared rather than showing that word.
                if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
                    down_locationView.setText(downlocation);
                } else {
                    down_locationView.setText("");
                }
                String userdays = carInfor.get().getDays();
                if (!TextUtils.isEmpty(userdays) && !"null".equals(userdays)) {
                    // A stored duration that contains the hour unit string has its last two
                    // characters dropped to leave the number, so a five-character value keeps its
                    // first three. At least three characters are needed so one digit remains.
                    if (userdays.contains(getResources().getString(R.string.xiaoshi))) {
                        if (userdays.length() >= 3) {
                            txt_dayView.setText(userdays.substring(0, userdays.length() - 2));
                            tv_timeLevel.setText(R.string.xiaoshi);
                            str_timeLevelSelect = getString(R.string.xiaoshi);
                        }
                    } else {
                        // Otherwise the value is taken as ending in a one-character day unit: a
                        // value of length 2 keeps its first character. Shorter values leave the
                        // day field and unit unset.
                        if (userdays.length() >= 2) {
                            txt_dayView.setText(userdays.substring(0, userdays.length() - 1));
                            tv_timeLevel.setText(R.string.day);
                            str_timeLevelSelect = getString(R.string.day);
                        }
                    }
                }
                String uplocation = carInfor.get().getUpplace();
                // A missing pickup place shows the nullstr text instead of an empty field. submit
                // then sees that text as a filled value.
                if (!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
                    up_locationView.setText(uplocation);
                } else {
                    up_locationView.setText(getString(R.string.nullstr));
                }
            }
            sn = carInfor.get().getSn();
            snoView.setText(sn);
        }
    }

    /**
     * The unit popup starts on the first entry of R.array.datedanwei, unless initIntent already
     * set a unit from the task, which is kept.
     */
    private void setDateTimeLevelSpinner() {
        final List<String> listType = new ArrayList<String>();
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
        // The popup lists every unit from R.array.datedanwei in resource order.
        mAdapter.refreshData(listType, 0);
        if (str_timeLevelSelect == null) {
            str_timeLevelSelect = strs_timeLevel[0];
        }
        tv_timeLevel.setText(str_timeLevelSelect);
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes listType directly, since the adapter was built from that same list.
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });
        tv_timeLevel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is sized to the unit label's current width so the dropdown lines up
                // under it.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    /**
     * Inflates one button per reason and gives each its index as a tag. Each button gets its own
     * listener instance, but they all share tv_selected to track the chosen one.
     */
    private void initUseCarReasonView() {
        for (int i = 0; i < userCarReasonStrs.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(userCarReasonStrs[i]);
            tv.setTag("" + i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reason.addView(view);
        }
    }

    /**
     * Fills the task type spinner and preselects the entry matching applylevel, falling back to
     * position 0.
     */
    private void initTaskType() {
        leibieAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, tasktype);
        leibieAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_leibie.setAdapter(leibieAdapter);
        int index = getIndex(applylevel, tasktype);
        spin_leibie.setSelection(index, true);
        // Guards against an empty tasktype array, where index 0 would be out of range.
        if (tasktype.length > index) {
            level = tasktype[index];
        }
        spin_leibie.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                level = tasktype[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Returns the position of the first exact match of str in temp, or 0 when str is null, empty
     * or absent. With temp {"A","B","B"} and str "B" it returns 1. A 0 result cannot be told apart
     * from a real match at position 0, which here is the placeholder.
     */
    private int getIndex(String str, String[] temp) {
        int cc = 0;
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < temp.length; i++) {
                if (str.equals(temp[i])) {
                    cc = i;
                    break;
                }
            }
        }
        return cc;
    }

    /**
     * This no-argument overload hides nothing: the two-argument call inside resolves to
     * Context.registerReceiver, not to this method.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver() {
        // Calls Context.unregisterReceiver with the receiver created in registerReceiver(), so it
        // must run only after that.
        unregisterReceiver(timeReceiver);
    }

    /**
     * Requests Baidu bd09ll coordinates with GPS preferred and a repeating scan. myListener
     * receives each fix.
     */
    private void setPosition() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.GpsFirst);
        option.setProdName("CarEasyApp");
        option.setScanSpan(UPDATE_TIME);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(myListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * Runs only when the client exists and is started. It detaches myListener, then drops both the
     * listener and the client, so setPosition would have to run again to resume updates.
     */
    private void stopRequestLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(myListener);
            myListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * Fetches the department list. The callback builds the arrays, preselects the task's
     * department and cascades into the user list for that department.
     */
    private void initDeptSpinner() {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(2);
        progressdeptBar.setVisibility(View.VISIBLE);

        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                progressdeptBar.setVisibility(View.GONE);
                String reqResultStr = resultMap.get("model").toString();
                Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
                String listStr = modelMap.get("deptList").toString();
                TypeToken<List<DeptBean>> typeToken = new TypeToken<List<DeptBean>>() {
                };
                List<DeptBean> listItems = StringUtils.convertMapToList(listStr, typeToken);
                // An empty or unparsed list still yields one-entry arrays holding only the
                // placeholder, so the spinner always has a row.
                if (listItems == null || listItems.size() == 0) {
                    deptnames = new String[1];
                    deptnames[0] = getResources().getString(R.string.pleaseselect);
                    deptname = deptnames[0];
                    deptids = new String[1];
                    deptids[0] = "0";
                    deptid = deptids[0];
                } else {
                    // The arrays are one longer than the list to make room for the placeholder:
                    // two departments give arrays of length 3, with the departments at 1 and 2.
                    deptnames = new String[listItems.size() + 1];
                    deptids = new String[listItems.size() + 1];
                    deptnames[0] = getResources().getString(R.string.pleaseselect);
                    deptids[0] = "0";
                    for (int i = 0; i < listItems.size(); i++) {
                        deptnames[i + 1] = listItems.get(i).getDeptname();
                        deptids[i + 1] = listItems.get(i).getId();
                    }
                }
                deptAdapter = new ArrayAdapter<String>(ApplyToOutActivity.this, android.R.layout.simple_spinner_dropdown_item, deptnames);
                deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spin_dept.setAdapter(deptAdapter);
                // Matches the task's department name. If there is no match, index 0, the
                // placeholder, is selected.
                int index = getIndex(applydept, deptnames);
                spin_dept.setSelection(index, true);
                if (deptids.length > index) {
                    deptid = deptids[index];
                    deptname = deptnames[index];
                    initDepeUserByidSpinner(deptid);
                }

                // When the selection is the placeholder, the user spinner is reset to a single
                // placeholder row, with no real user chosen.
                if (getResources().getString(R.string.pleaseselect).equals(deptname)) {
                    progressnameBar.setVisibility(View.GONE);
                    names = new String[1];
                    names[0] = getResources().getString(R.string.pleaseselect);
                    name = names[0];
                    nameids = new String[1];
                    nameids[0] = "0";
                    nameid = nameids[0];
                    nameAdapter = new ArrayAdapter<String>(ApplyToOutActivity.this, android.R.layout.simple_spinner_dropdown_item, names);
                    nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spin_name.setAdapter(nameAdapter);

                    spin_dept.setSelection(index, true);
                    if (deptids.length > index) {
                        deptid = deptids[index];
                        deptname = deptnames[index];
                        initDepeUserByidSpinner(deptid);
                    }
                }

                // The listener is attached only after the initial selection is set. Picking the
                // placeholder resets the user spinner locally, while any other department reloads
                // its users.
                spin_dept.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deptname = deptnames[position];
                        deptid = deptids[position];
                        if (!getResources().getString(R.string.pleaseselect).equals(deptname)) {
                            initDepeUserByidSpinner(deptid);
                        } else {
                            progressnameBar.setVisibility(View.GONE);
                            names = new String[1];
                            names[0] = getResources().getString(R.string.pleaseselect);
                            name = names[0];
                            nameids = new String[1];
                            nameids[0] = "0";
                            nameid = nameids[0];
                            nameAdapter = new ArrayAdapter<String>(ApplyToOutActivity.this, android.R.layout.simple_spinner_dropdown_item, names);
                            nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spin_name.setAdapter(nameAdapter);
                            spin_name.setSelection(0, true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
        commAsyncTask.execute(Constant.GET_DEPT_LIST_URL, reqParmMap);
    }

    /**
     * Loads users of the given department id. The callback fills names, nameids and phones,
     * preselects the task's user and copies that user's phone into the phone field.
     */
    private void initDepeUserByidSpinner(String id) {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("id", id);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(2);
        progressnameBar.setVisibility(View.VISIBLE);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                progressnameBar.setVisibility(View.GONE);
                String reqResultStr = resultMap.get("model").toString();
                Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
                String listStr = modelMap.get("usersList").toString();
                TypeToken<List<UserBean>> typeToken = new TypeToken<List<UserBean>>() {
                };
                List<UserBean> listItems = StringUtils.convertMapToList(listStr, typeToken);
                // With no users, the arrays hold only the placeholder and an empty phone, so the
                // phone field is cleared.
                if (listItems == null || listItems.size() == 0) {
                    names = new String[1];
                    names[0] = getResources().getString(R.string.pleaseselect);
                    name = names[0];

                    phones = new String[1];
                    phones[0] = "";
                    phone = phones[0];
                    nameids = new String[1];
                    nameids[0] = "0";
                    nameid = nameids[0];
                } else {
                    names = new String[listItems.size() + 1];
                    nameids = new String[listItems.size() + 1];
                    phones = new String[listItems.size() + 1];
                    names[0] = getResources().getString(R.string.pleaseselect);
                    nameids[0] = "0";
                    phones[0] = "";
                    for (int i = 0; i < listItems.size(); i++) {
                        names[i + 1] = listItems.get(i).getRealname();
                        nameids[i + 1] = listItems.get(i).getId();
                        phones[i + 1] = listItems.get(i).getPhone();
                    }
                }
                nameAdapter = new ArrayAdapter<String>(ApplyToOutActivity.this, android.R.layout.simple_spinner_dropdown_item, names);
                nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spin_name.setAdapter(nameAdapter);
                // Preselects the user whose real name equals the task's user name, or the
                // placeholder when none matches.
                int index = getIndex(applayname, names);
                spin_name.setSelection(index, true);
                if (nameids.length > index) {
                    nameid = nameids[index];
                    name = names[index];
                    phone = phones[index];
                }
                // Overwrites the phone field, so any phone typed before the list arrived is
                // replaced.
                txt_phoneView.setText(phone);

                spin_name.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        name = names[position];
                        nameid = nameids[position];
                        phone = phones[position];
                        // Choosing the placeholder clears the phone field instead of writing its
                        // empty phone entry.
                        if (!getResources().getString(R.string.pleaseselect).equals(name)) {
                            txt_phoneView.setText(phone);
                        } else {
                            txt_phoneView.setText("");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
            }
        });
        commAsyncTask.execute(Constant.GET_USERINFOR_BY_DEPTID_URL, reqParmMap);
    }

    /**
     * Fetches the leasing companies. Unlike the other lists, nothing is preselected from the task:
     * the placeholder at index 0 is chosen, so the user must pick a company before choosing car
     * types or submitting.
     */
    private void initLeaCompanySpinner() {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(2);
        progressleacompBar.setVisibility(View.VISIBLE);

        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                progressleacompBar.setVisibility(View.GONE);
                String reqResultStr = resultMap.get("model").toString();
                Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
                // A response with no "list" entry leaves the spinner unfilled and shows the
                // no-cooperation toast.
                if (modelMap != null && modelMap.get("list") != null) {
                    String listStr = modelMap.get("list").toString();
                    TypeToken<List<LeaCompanyModel>> typeToken = new TypeToken<List<LeaCompanyModel>>() {
                    };
                    List<LeaCompanyModel> listItems = StringUtils.convertMapToList(listStr, typeToken);
                    if (listItems == null || listItems.size() == 0) {
                        leacompnames = new String[1];
                        leacompnames[0] = getResources().getString(R.string.pleaseselect);
                        leacompname = leacompnames[0];
                        leacompids = new String[1];
                        leacompids[0] = "0";
                        leacompid = leacompids[0];
                    } else {
                        leacompnames = new String[listItems.size() + 1];
                        leacompids = new String[listItems.size() + 1];
                        leacompnames[0] = getResources().getString(R.string.pleaseselect);
                        leacompids[0] = "0";
                        for (int i = 0; i < listItems.size(); i++) {
                            leacompnames[i + 1] = listItems.get(i).getCompanyname();
                            leacompids[i + 1] = listItems.get(i).getId();
                        }
                    }
                    leacompAdapter = new ArrayAdapter<String>(ApplyToOutActivity.this, android.R.layout.simple_spinner_dropdown_item, leacompnames);
                    leacompAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spin_leacompany.setAdapter(leacompAdapter);
                    // Selecting index 0 makes leacompname the placeholder text. selectCarType and
                    // submit both reject that value.
                    spin_leacompany.setSelection(0, true);
                    if (leacompids.length != 0) {
                        leacompid = leacompids[0];
                        leacompname = leacompnames[0];
                    }
                    spin_leacompany.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            leacompname = leacompnames[position];
                            leacompid = leacompids[position];
                            // Makes the chosen company's id the organid passed to the car-type and
                            // driver pickers.
                            organid = leacompid;
                            // Clears the chosen car types whenever a company is picked, so a
                            // selection made under one company is not carried over to another.
                            if (selectModels != null && cartypeadater != null) {
                                selectModels.clear();
                                cartypeadater.notifyDataSetChanged();
                                cartypeadater.notifyDataSetInvalidated();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                } else {
                    showCustomToast(getString(R.string.nocoopeation));
                }
            }
        });
        commAsyncTask.execute(Constant.LEA_COMPANY_URL, reqParmMap);
    }

    /**
     * Needs a fix first: while either coordinate string is empty it only shows a toast. Otherwise
     * it resolves the address off the main thread and disables the location icon until the result
     * arrives.
     */
    private void location() {
        if (TextUtils.isEmpty(myLatitude) || TextUtils.isEmpty(myLongitude)) {
            Toast.makeText(this, R.string.locationnowing, Toast.LENGTH_SHORT).show();
        } else {
            new AsyncTask<String, Object, String>() {
                @Override
                protected String doInBackground(String... params) {
                    // params[0] is the latitude and params[1] the longitude, in the order passed
                    // to execute below.
                    return BaiduAddress.getAddrFromJsonAddr(BaiduAddress.getJsonAddr(params[0], params[1]));
                }

                @Override
                protected void onPostExecute(String result) {
                    locationBar.setVisibility(View.GONE);
                    dingweilocationiconLayout.setClickable(true);
                    // Only a non-empty address stops the location client and fills the pickup
                    // field. An empty result leaves the field as it was and keeps updates running.
                    if (!TextUtils.isEmpty(result)) {
                        if (locationClient != null) {
                            locationClient.stop();
                        }
                        up_locationView.setText("" + result);
                    }
                }

                @Override
                protected void onPreExecute() {
                    locationBar.setVisibility(View.VISIBLE);
                    dingweilocationiconLayout.setClickable(false);
                }
            }.execute(myLatitude, myLongitude);
        }
    }

    /**
     * Opens the car-type picker only once a real company is selected, passing the current lists so
     * earlier choices carry over. The result arrives under REQUEST_CAR_TYPE.
     */
    private void selectCarType() {
        if (TextUtils.isEmpty(leacompname) || getResources().getString(R.string.pleaseselect).equals(leacompname)) {
            showCustomToast(getString(R.string.selectleacompany));
        } else {
            Intent selectCarTypeIntent = new Intent(this, MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 1);
            selectCarTypeIntent.putExtra("orgId", organid);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
            Log.d("lyyo", "userid: " + userid + " organid: " + organid);
            bundle.putString("userid", userid);
            bundle.putString("organid", organid);
            bundle.putString("haszhuanche", haszhuanche);
            // carsignid is always sent as an empty string from this screen.
            String applycartypenameid = "";
            bundle.putString("carsignid", applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }
    }

    /**
     * Opens the driver picker under request code 1, passing the ids chosen last time, which are
     * null before the first pick.
     */
    private void selectDriver() {
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("organid", organid);
        bundle.putString("userid", userid);
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectIds);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Encodes each chosen car type as "id|count" and joins them with commas: ids 7 and 9 with
     * counts 2 and 1 give "7|2,9|1". A null or empty list gives "", which submit rejects.
     */
    private String carTypeListToString(List<CarTypeModel> models) {
        String str = "";
        if (models == null || models.size() == 0) {
        } else {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str += models.get(i).getId() + "|" + models.get(i).getSelectedCount();
                } else {
                    str += models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
                }
            }
        }
        return str;
    }

    /**
     * Request code 1 is the driver picker and REQUEST_CAR_TYPE the car-type picker. A null
     * data, as on cancel, leaves the current selection untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            selectedDriver.clear();
            // The returned list replaces the cleared one. If the extra is absent the field becomes
            // null, and listToString then yields "".
            selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(this, selectedDriver);
            getStringByListMode(selectedDriver);
            drivergridView.setAdapter(showAdapter);
        } else {
            if (requestCode == REQUEST_CAR_TYPE && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // flag records which mode the picker returned. It decides the adapter's third
                    // argument here and the string layout used by getCarInforBymodel.
                    flag = bundle.getString("flag");
                    selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                    carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                    if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                        cartypeadater = new CarTypeSelectAdapter(this, selectModels, false);
                        getCarInforBymodel(selectModels);
                        carTypegridView.setAdapter(cartypeadater);
                    } else {
                        cartypeadater = new CarTypeSelectAdapter(this, selectModels, true);
                        getCarInforBymodel(selectModels);
                        carTypegridView.setAdapter(cartypeadater);
                    }
                }
            }
        }
    }

    /**
     * Encodes drivers as "id|name|img" entries joined by commas, with no trailing comma. An empty
     * or null list gives "".
     */
    private String getStringByListMode(List<DriverModel> model) {
        String str = "";
        if (model == null || model.size() == 0) {
        } else {
            for (int i = 0; i < model.size(); i++) {
                if (i == model.size() - 1) {
                    str += model.get(i).getId() + "|";
                    str += model.get(i).getDrivername() + "|";
                    str += model.get(i).getImg();
                } else {
                    str += model.get(i).getId() + "|";
                    str += model.get(i).getDrivername() + "|";
                    str += model.get(i).getImg() + ",";
                }
            }
        }
        return str;
    }

    /**
     * Builds a comma-joined description of the car types in one of two layouts. With flag "1" each
     * entry is id|typename|img|count|dayfee|canmile|outmilefee. Otherwise each entry is
     * id|typename|carno|img|law. An empty list gives "".
     */
    private String getCarInforBymodel(List<CarTypeModel> model) {
        String str = "";
        if (model == null || model.size() == 0) {
        } else {
            if ("1".equals(flag)) {
                for (int i = 0; i < model.size(); i++) {
                    if (i == model.size() - 1) {
                        str += model.get(i).getId() + "|";
                        str += model.get(i).getTypename() + "|";
                        str += model.get(i).getImg() + "|";
                        str += model.get(i).getSelectedCount() + "|";
                        str += model.get(i).getDayfee() + "|";
                        str += model.get(i).getCanmile() + "|";
                        str += model.get(i).getOutmilefee();
                    } else {
                        str += model.get(i).getId() + "|";
                        str += model.get(i).getTypename() + "|";
                        str += model.get(i).getImg() + "|";
                        str += model.get(i).getSelectedCount() + "|";
                        str += model.get(i).getDayfee() + "|";
                        str += model.get(i).getCanmile() + "|";
                        str += model.get(i).getOutmilefee() + ",";
                    }
                }
            } else {
                for (int i = 0; i < model.size(); i++) {
                    if (i == model.size() - 1) {
                        str += model.get(i).getId() + "|";
                        str += model.get(i).getTypename() + "|";
                        str += model.get(i).getCarno() + "|";
                        str += model.get(i).getImg() + "|";
                        str += model.get(i).getLaw();
                    } else {
                        str += model.get(i).getId() + "|";
                        str += model.get(i).getTypename() + "|";
                        str += model.get(i).getCarno() + "|";
                        str += model.get(i).getImg() + "|";
                        str += model.get(i).getLaw() + ",";
                    }
                }
            }
        }
        return str;
    }

    /**
     * Joins driver ids with "|", so ids 3 and 8 give "3|8". This is the form sent as
     * "selectdriver".
     */
    private String listToString(List<DriverModel> selectIds) {
        String str = "";
        if (selectIds == null || selectIds.size() == 0) {
        } else {
            for (int i = 0; i < selectIds.size(); i++) {
                if (i == selectIds.size() - 1) {
                    str += selectIds.get(i).getId();
                } else {
                    str += selectIds.get(i).getId() + "|";
                }
            }
        }
        return str;
    }

    /**
     * Reads every form field and checks them in a fixed order. Only the first failing check shows
     * its toast. When all pass and the network is up, it opens the confirmation dialog.
     */
    private void submit() {
        phone = txt_phoneView.getText().toString().trim();
        usedays = dateshowView.getText().toString().trim();
        reason = ed_reasonView.getText().toString().trim();
        uolpcation = up_locationView.getText().toString().trim();
        usenum = txt_usenumView.getText().toString().trim();
        downlocation = down_locationView.getText().toString().trim();
        String userdays = txt_dayView.getText().toString().trim();
        // str_timeLevelSelect is lowercased only after a pick in the unit popup. The initial value
        // is the raw unit from initIntent or the first array entry.
        usetime = userdays + str_timeLevelSelect;
        cartypestr = carTypeListToString(selectModels);
        // The placeholder text counts as no selection, just like an empty name.
        if (TextUtils.isEmpty(name) || getResources().getString(R.string.pleaseselect).equals(name)) {
            showCustomToast(getString(R.string.selectusercar));
        } else if (TextUtils.isEmpty(leacompname) || getResources().getString(R.string.pleaseselect).equals(leacompname)) {
            showCustomToast(getString(R.string.selectleacompany));
        } else if (TextUtils.isEmpty(phone)) {
            showCustomToast(getString(R.string.personphonestr));
        } else if (TextUtils.isEmpty(usedays)) {
            showCustomToast(getString(R.string.starttimenotnull));
        } else if (TextUtils.isEmpty(reason)) {
            showCustomToast(getString(R.string.reasonnotnull));
        } else if (TextUtils.isEmpty(uolpcation)) {
            showCustomToast(getString(R.string.inputshanglocation));
        } else if (TextUtils.isEmpty(cartypestr)) {
            showCustomToast(getString(R.string.pleaseselectcartype));
        } else if (TextUtils.isEmpty(userdays)) {
            showCustomToast(getString(R.string.inputusedays));
        } else {
            // networkState is sampled again at submit time.
            networkState = NetworkDetector.detect(this);
            if (networkState) {
                submitDialog(level, name, phone, usedays, reason, uolpcation, leacompname, usenum, downlocation, usetime);
            } else {
                showCustomToast(getString(R.string.net_exception_tip));
            }
        }
    }

    /**
     * Shows a confirmation with the given values. The request itself also uses the fields nameid,
     * leacompid, cartypestr, driverstr and shenqingid, which are not among the parameters.
     */
    private void submitDialog(final String level, final String name, final String phone, final String usedays, final String reason, final String uolpcation, final String leacompname, final String usenum, final String downlocation,
                              final String usetime) {
        View submitDialogView = View.inflate(this, R.layout.car_easy_apply_toout_dialog, null);
        final Dialog submitDialog = ActivityUtils.showDialogByView(this, submitDialogView, "确认提交派车", 0, 0);
        TextView dialog_leacompany = (TextView) submitDialogView.findViewById(R.id.dialog_leacomp);
        TextView dialog_level = (TextView) submitDialogView.findViewById(R.id.dialog_level);
        TextView dialog_username = (TextView) submitDialogView.findViewById(R.id.dialog_username);
        TextView dialog_userphone = (TextView) submitDialogView.findViewById(R.id.dialog_userphone);
        TextView dialog_dateshow = (TextView) submitDialogView.findViewById(R.id.dialog_dateshow);
        TextView dialog_reason = (TextView) submitDialogView.findViewById(R.id.dialog_reason);
        TextView dialog_uplocation = (TextView) submitDialogView.findViewById(R.id.dialog_uplocation);
        TextView dialog_selectcar = (TextView) submitDialogView.findViewById(R.id.dialog_selectcar);
        TextView dialog_usetime = (TextView) submitDialogView.findViewById(R.id.dialog_usetime);
        TextView dialog_renshu = (TextView) submitDialogView.findViewById(R.id.dialog_renshu);
        TextView dialog_downlocation = (TextView) submitDialogView.findViewById(R.id.dialog_downlocation);
        Button dialog_submit = (Button) submitDialogView.findViewById(R.id.dialog_submit);
        Button dialog_Cancel = (Button) submitDialogView.findViewById(R.id.dialog_Cancel);
        dialog_level.setText(level);
        dialog_username.setText(name);
        dialog_userphone.setText(phone);
        dialog_dateshow.setText(usedays);
        dialog_reason.setText(reason);
        dialog_uplocation.setText(uolpcation);
        dialog_leacompany.setText(leacompname);
        dialog_usetime.setText(usetime);
        dialog_renshu.setText(usenum);
        dialog_downlocation.setText(downlocation);
        // driverstr and cartypestr are rebuilt here from the current selections, so the dialog and
        // the request always match them.
        driverstr = listToString(selectedDriver);
        cartypestr = carTypeListToString(selectModels);
        String cartypenamestr = "";
        // Lists the chosen type names joined by commas for display only. The request sends
        // cartypestr instead.
        if (selectModels != null) {
            for (int i = 0; i < selectModels.size(); i++) {
                if (i == selectModels.size() - 1) {
                    cartypenamestr += selectModels.get(i).getTypename();
                } else {
                    cartypenamestr += selectModels.get(i).getTypename() + ",";
                }
            }
        }
        dialog_selectcar.setText(cartypenamestr);
        dialog_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDialog.dismiss();
            }
        });
        dialog_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts. A failure is reported only through
                // the toast in the callback.
                submitDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                reqParmMap.put("type", type);
                reqParmMap.put("level", level);
                reqParmMap.put("user", nameid);
                reqParmMap.put("usepersonphone", phone);
                // organid here is the leasing company id, not the organid extra from the intent.
                reqParmMap.put("organid", leacompid);
                reqParmMap.put("startusetime", usedays);
                reqParmMap.put("reason", reason);
                reqParmMap.put("upplace", uolpcation);
                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("apply_id", shenqingid);
                reqParmMap.put("usenum", usenum);
                reqParmMap.put("downlocation", downlocation);
                reqParmMap.put("usetime", usetime);
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyToOutActivity.this, null);
                Log.e("gac", "Request Message");
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        resultMap.get("model").toString();
                        String result = resultMap.get("result").toString();
                        String message = resultMap.get("message").toString();
                        // On "success", the other screens are told the task was dispatched through
                        // a broadcast carrying this task id. The server message is shown, then
                        // this screen is closed and StartDiaoDuPaicarNewActivity is closed too if
                        // it has a live instance.
                        if ("success".equals(result)) {
                            Intent intent = new Intent("com.obvoto.careasy.paisuccess.action");
                            intent.putExtra("flag", false);
                            intent.putExtra("shenqingid", shenqingid);
                            sendBroadcast(intent);
                            Toast.makeText(ApplyToOutActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                            if (StartDiaoDuPaicarNewActivity.instance != null) {
                                StartDiaoDuPaicarNewActivity.instance.finish();
                            }
                        } else {
                            showCustomToast(message);
                        }
                    }
                });
                commAsyncTask.execute(Constant.DO_TOOUT_PAICAR_URL, reqParmMap);
            }
        });
    }

    /**
     * Shows a read-only dialog with the task's fields, hiding the toout button and the diaobo view
     * so nothing can be started from it. The view fields are rebound each time it opens.
     */
    private void showTaskDetails(TaskBean carInfor) {
        View showtaskdetailsView = View.inflate(this, R.layout.car_easy_start_par_car_item, null);
        final Dialog showtaskdetailsDialog = ActivityUtils.showDialogByView(this, showtaskdetailsView, "订单" + carInfor.getSn() + "任务详情", 0, 0);
        applyidView = (TextView) showtaskdetailsView.findViewById(R.id.applyid);
        applydanweiView = (TextView) showtaskdetailsView.findViewById(R.id.applydanwei);
        ispaidriverView = (TextView) showtaskdetailsView.findViewById(R.id.ispaidriver);
        usernumView = (TextView) showtaskdetailsView.findViewById(R.id.usernum);
        userdayView = (TextView) showtaskdetailsView.findViewById(R.id.userdays);

        cartypeView = (TextView) showtaskdetailsView.findViewById(R.id.cartype);
        carselectView = (TextView) showtaskdetailsView.findViewById(R.id.carselect);
        startDateView = (TextView) showtaskdetailsView.findViewById(R.id.startDate);

        reasonView = (TextView) showtaskdetailsView.findViewById(R.id.reason);
        mysonphoneView = (TextView) showtaskdetailsView.findViewById(R.id.mysonphone);
        userpersonphoneuseView = (TextView) showtaskdetailsView.findViewById(R.id.userpersonphoneuse);
        uplocationView = (TextView) showtaskdetailsView.findViewById(R.id.uplocation);
        downlocationView = (TextView) showtaskdetailsView.findViewById(R.id.downlocation);
        TextView diaoboView = (TextView) showtaskdetailsView.findViewById(R.id.diaobo);
        closeBtn = (Button) showtaskdetailsView.findViewById(R.id.close);
        tooutBtn = (Button) showtaskdetailsView.findViewById(R.id.toout);
        levelshowLayout = (LinearLayout) showtaskdetailsView.findViewById(R.id.levelshow);

        tooutBtn.setVisibility(View.GONE);
        diaoboView.setVisibility(View.GONE);
        if (carInfor != null) {
            applyidView.setText(carInfor.getUsername());
            applydanweiView.setText(carInfor.getAddOrganName());
            ispaidriverView.setText(carInfor.getDriver());

            usernumView.setText(carInfor.getRenshu());
            userdayView.setText(carInfor.getDays());

            cartypeView.setText(carInfor.getTypename());
            startDateView.setText(carInfor.getStartusetime());
            reasonView.setText(carInfor.getReason());
            mysonphoneView.setText(carInfor.getAddUserPhone());
            String usephone = carInfor.getUsepersonphone();
            // Missing values, including the literal "null", show the nullstr text in place of the
            // phone or places.
            if (!TextUtils.isEmpty(usephone) && !"null".equals(usephone)) {
                userpersonphoneuseView.setText(usephone);
            } else {
                userpersonphoneuseView.setText(getResources().getString(R.string.nullstr));
            }
            String uplocation = carInfor.getUpplace();
            String downlocation = carInfor.getDownplace();
            if (!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
                uplocationView.setText(uplocation);
            } else {
                uplocationView.setText(getString(R.string.nullstr));
            }
            if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
                downlocationView.setText(downlocation);
            } else {
                downlocationView.setText(getString(R.string.nullstr));
            }
            String carnoortype = carInfor.getTypename();
            String selectccarno = carInfor.getSelctcarnos();
            // The car line shows the type name when there is one, else the selected car numbers.
            if (!TextUtils.isEmpty(carnoortype) && !"null".equals(carnoortype)) {
                cartypeView.setText(carnoortype);
            } else {
                cartypeView.setText(selectccarno);
            }
            if (!TextUtils.isEmpty(servermodel) && servermodel.equals("0")) {
                levelshowLayout.setVisibility(View.GONE);
            } else {
                levelshowLayout.setVisibility(View.GONE);
            }
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtaskdetailsDialog.dismiss();
            }
        });
    }

    /**
     * Opens the date picker at the bottom of the root view. The chosen time reaches dateshowView
     * through SelectTimeReceiver.
     */
    private void selectUseCarTime() {
        dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and removes the receiver registered in onCreate, so neither
        // outlives the screen.
        super.onDestroy();
        stopRequestLocation();
        unregisterReceiver();
    }

    /**
     * One handler for every view wired in initView, chosen by the clicked view's id. Unknown ids
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dingweilocationicon:
                location();
                break;
            case R.id.selectcartype:
                selectCarType();
                break;
            case R.id.selectdriver:
                selectDriver();
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.showdetailes:
                // Reads the task through the weak reference taken in initIntent.
                showTaskDetails(carInfor.get());
                break;
            case R.id.dateshow:
                selectUseCarTime();
                break;
            default:
                break;
        }
    }

    /**
     * 接收时间变化广播
     */
    private class SelectTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the date-select action is handled. Its "date" extra replaces the start time
            // text as-is.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                String str_timeSelected = intent.getStringExtra("date");
                dateshowView.setText(str_timeSelected);
            }
        }
    }

    /**
     * 事由按钮点击监听器
     */
    private class UseCarReasonButtonClickListener implements OnClickListener {
        /**
         * Keeps exactly one reason button disabled as the chosen one: the previous button is
         * re-enabled before the tapped one is disabled. The tapped reason's text replaces whatever
         * was typed in the reason field.
         */
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if (tv_selected == null) {
                tv_selected = tv;
            } else {
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            ed_reasonView.setText(reason);
        }
    }

}
