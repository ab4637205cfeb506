/*
 * Builds an emergency vehicle-dispatch form. The user picks a department and then a person in it,
 * whose phone is filled in; a partner unit; a task level; a start time; a duration with its unit;
 * a reason; pickup and drop-off places; car types; and optionally drivers. The user then confirms
 * everything in a dialog that posts the order. onCreateView wires this up in a fixed order, and
 * three server requests fill the spinners asynchronously. Choosing a department fetches its
 * people, and choosing a partner unit clears the chosen car types. Car types and drivers return
 * from two picker activities through onActivityResult, and the start time returns by broadcast.
 * Shared fields carry each choice until submit validates it.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The five views registered in initView share this class as click listener and are told apart by
 * id in onClick.
 */
public class EmergencyPaiOutCarFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Request code for the car-type picker; the driver picker uses the literal 1 both when it is
     * started and when its result is checked.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    /**
     * Passed to setScanSpan, so the location client repeats a fix every 5000 ms until it is
     * stopped.
     */
    private static final int UPDATE_TIME = 5000;

    private LinearLayout bandayLayout,dayLayout,xiaoshiLayout;
    private RelativeLayout selectcartypeLayout;
    private RelativeLayout selectdriverLayout;
    private LinearLayout dingweilocationiconLayout;
    private LinearLayout ll_user_car_reason;

    private NoScrollGridView carTypegridView;
    private NoScrollGridView drivergridView;

    private TextView showdept;

    /**
     * Read from preferences with default "0"; the value "1" or "2" picks its own reason array and
     * the same department label, and any other value picks the third array and another label.
     */
    private String servermodel;
    /**
     * Each entry becomes one tappable reason button; tapping copies the entry's text into the
     * reason field.
     */
    private String [] userCarReasonStrs;

    private Spinner spin_leibie;
    private Spinner spin_dept,spin_name,spin_leacompany;
    private EditText txt_phoneView,ed_reasonView,up_locationView,down_locationView,txt_day;
    private Button submitBtn;

    private TextView dateshowView;
    private String startDate;

    private Calendar calendar;

    private String userid;//使用该系统的登录用户id
    /**
     * Overwritten with the partner unit id whenever a partner unit is selected, and then passed to
     * both picker activities.
     */
    private String organid;//使用该系统的登录用户所属组织或机构

    private SharedPreferences sharedPreferences;

    private String deptid;//选中的部门id
    private String deptname;//选中的部门名称
    /**
     * Parallel arrays: index 0 holds the "please select" text with id "0", so a spinner position
     * indexes both arrays directly.
     */
    private String[] deptids;//所有的部门id
    private String[] deptnames;//所有的部门名称

    private String nameid;//部门下属人员id
    private String name;//部门下属人员名称
    private String phone;//部门下属人员电话
    /**
     * Same layout as the department arrays, plus phones, whose placeholder entry is the empty
     * string.
     */
    private String[] nameids;//部门下属所有的人员id
    private String[] names;//部门下属所有的人员名称
    private String[] phones;//部门下属所有人员的电话

    private String leacompid;//联保单位id
    private String leacompname;//联保单位名称
    /**
     * Same placeholder-at-index-0 layout as the department arrays.
     */
    private String[] leacompids;//所有的联保单位id
    private String[] leacompnames;//所有的联保单位名称


    private ArrayAdapter<String> leibieAdapter = null;
    private ArrayAdapter<String> deptAdapter = null;
    private ArrayAdapter<String> leacompAdapter = null;
    private ArrayAdapter<String> nameAdapter = null;

    private ProgressBar progressleacompBar, progressdeptBar, progressnameBar, locationBar;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mFormatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    private String[] tasktype;
    /**
     * The selected task type text; it starts as the last entry of tasktype and is sent as the
     * "level" parameter.
     */
    private String level;


    /**
     * The full car-type list and the chosen subset; both go to the car-type picker and both are
     * replaced by what it returns.
     */
    private List<CarTypeModel> carTypeModels;
    private List<CarTypeModel> selectModels;
    /**
     * Driver ids handed back and forth with the driver picker; they stay null until the first
     * driver result.
     */
    private List<String> selectIds;
    /**
     * Replaced by the list the driver picker returns; listToString flattens it into the
     * "selectdriver" parameter.
     */
    private List<DriverModel> selectedDriver = new ArrayList<DriverModel>();


    /**
     * Raw coordinates of the latest fix; myLatitude and myLongitude below keep only fixes whose
     * string forms are not "0.0", and location() needs them to be non-empty.
     */
    private double myLat = 0;
    private double myLon = 0;
    private String mylanStr;
    private String mylonStr;

    private LocationClient locationClient = null;
    private BDLocationListener myListener;
    private String myLatitude,myLongitude;


    private String driverstr;
    private String cartypestr;
    private String reason;
    private String danweistr;
    private String yongchetime;

    private Bundle bundle;
    private String downlocation;
    private String uolpcation;
    private String sn;
    /**
     * Sent unchanged as the "type" parameter of the dispatch request.
     */
    private String type = "1";



    private TextView tv_timeLevel;
    private String[] strs_timeLevel;
    /**
     * Holds the chosen unit text, which submit appends directly after the typed duration.
     */
    private String str_timeLevelSelect; //选择的时间单位
    private DateSelectView dateSelectView;
    /**
     * Holds the start-time text read from dateshowView, which is sent as "startusetime".
     */
    private String usedays;



    /**
     * Passed unchanged to the car-type picker; this class never changes it from "fail".
     */
    private String haszhuanche = "fail";//判断是否有专车的标志
    /**
     * Any value other than "1" selects the per-vehicle string format in getCarInforBymodel and the
     * true mode of CarTypeSelectAdapter.
     */
    private String flag = "1";//选车页面返回的标志，为1时按车型显示

    private SelectTimeReceiver timeReceiver;
    private boolean networkState;

    /**
     * The reason button that is currently chosen; it is disabled to mark the choice.
     */
    private TextView tv_selected;


    /**
     * Sets up the form in a fixed order. initView must come first because everything later writes
     * into its views. initValues must run before initTaskType and setDateTimeLevelSpinner, which
     * read the arrays it loads.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.car_easy_emergency_paicar_out, container, false);
        carTypeModels = new ArrayList<>();
        selectModels = new ArrayList<>();
        // The same preferences object is read again in initValues for the organization id and user
        // id.
        sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        servermodel = sharedPreferences.getString("servermodel", "0");
        initView(fragmentView);
        // The label is set here rather than in initView because it depends on servermodel, which
        // needs the preferences loaded above.
        if(!TextUtils.isEmpty(servermodel) && "1".equals(servermodel)){
            userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
            showdept.setText(R.string.userkeshi);
        }else if(!TextUtils.isEmpty(servermodel) && "2".equals(servermodel)){
            userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_bengbu);
            showdept.setText(R.string.userkeshi);
        }else{
            userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_provence);
            showdept.setText(R.string.userchhushi);
        }
        // Requires userCarReasonStrs, which is chosen just above.
        initUseCarReasonView(); //初始化 ‘使用事由’ 界面
        // Starts the location client now, so a fix may already be cached when the user taps the
        // location icon.
        setPosition();//设置地址
        initValues();//初始化参数
        // The department and partner-unit requests run concurrently, and each spinner stays empty
        // until its response arrives.
        initDeptSpinner();//初始化部门
        initLeaCompanySpinner();
        initTaskType();//初始化任务类型
        setDateTimeLevelSpinner();//设置日期选择的单位
        // Paired with unregisterReceiver in onDestroyView.
        registerReceiver();//注册广播
        return fragmentView;
    }

    /**
     * Looks up every view once and registers this fragment as click listener for the location
     * icon, car-type and driver rows, date label and submit button.
     */
    private void initView(View view){
        calendar = Calendar.getInstance();
        networkState = NetworkDetector.detect(getActivity());

        tv_timeLevel = (TextView)view.findViewById(R.id.danwei_time_value);
        spin_dept = (Spinner)view.findViewById(R.id.spin_dept);
        spin_name = (Spinner)view.findViewById(R.id.spin_name);
        spin_leacompany = (Spinner)view.findViewById(R.id.spin_leacompany);//联保单位下拉列表
        txt_phoneView = (EditText)view.findViewById(R.id.txt_phone);
        ed_reasonView = (EditText)view.findViewById(R.id.ed_reason);
        up_locationView = (EditText)view.findViewById(R.id.up_location);
        down_locationView = (EditText)view.findViewById(R.id.down_location);
        dateshowView = (TextView)view.findViewById(R.id.dateshow);
        dingweilocationiconLayout = (LinearLayout)view.findViewById(R.id.dingweilocationicon);
        ll_user_car_reason = (LinearLayout)view.findViewById(R.id.ll_user_car_reason);
        locationBar = (ProgressBar)view.findViewById(R.id.progreeelocation);
        selectcartypeLayout = (RelativeLayout)view.findViewById(R.id.selectcartype);
        selectdriverLayout = (RelativeLayout)view.findViewById(R.id.selectdriver);
        carTypegridView = (NoScrollGridView)view.findViewById(R.id.carTypegridView);
        drivergridView = (NoScrollGridView)view.findViewById(R.id.drivergridView);
        progressdeptBar = (ProgressBar)view.findViewById(R.id.progressdept);
        progressnameBar = (ProgressBar)view.findViewById(R.id.progressname);
        progressleacompBar = (ProgressBar)view.findViewById(R.id.progressleacomp);
        spin_leibie = (Spinner)view.findViewById(R.id.spin_leibie);
        submitBtn = (Button)view.findViewById(R.id.submit);
        txt_day= (EditText)view.findViewById(R.id.txt_day);
        showdept = (TextView)view.findViewById(R.id.showdept);
        selectcartypeLayout.setOnClickListener(this);
        selectdriverLayout.setOnClickListener(this);
        dingweilocationiconLayout.setOnClickListener(this);
        dateshowView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
       }

    /**
     * Creates the start-time popup and loads the user's organization and user id from preferences,
     * each defaulting to "", plus the unit and task-type arrays from resources.
     */
    private void initValues(){
     dateSelectView = new DateSelectView(getActivity());
     dateSelectView.delayMinutes = 0;
     organid = sharedPreferences.getString("organid", "");
     userid = sharedPreferences.getString("id", "");
     strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
      tasktype = getResources().getStringArray(R.array.tasktype_list);

    }

    /**
     * Inflates one button per reason. All buttons share the selection state in tv_selected, and
     * each button's tag holds its index as a string.
     */
    private void initUseCarReasonView() {
        for (int i = 0; i < userCarReasonStrs.length; i++) {
            View view = View.inflate(getActivity(),R.layout.car_easy_applycar_reason_button,null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(userCarReasonStrs[i]);
            tv.setTag(""+i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reason.addView(view);
        }
    }

    /**
     * Shows the time units in a popup list anchored under tv_timeLevel. The first unit is
     * preselected both on screen and in str_timeLevelSelect, so submit has a unit even if the
     * popup is never opened.
     */
    private void setDateTimeLevelSpinner(){
        List<String> listType = new ArrayList<String>();
        for(int i=0; i< strs_timeLevel.length; i++){
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), listType);
        mAdapter.refreshData(listType, 0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener(){
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()){
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The stored value is lowercased while the label keeps the original text, so
                    // the unit sent can differ in case from what is shown; the first default above
                    // is stored as is.
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });
        tv_timeLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Matches the popup width to the label before dropping it down beneath the label.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    /**
     * Fills the task-type spinner and preselects the last entry.
     */
    private void initTaskType(){
        //任务类型下拉列表
        leibieAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, tasktype);
        leibieAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_leibie.setAdapter(leibieAdapter);
        spin_leibie.setSelection(tasktype.length - 1, true);
        // level mirrors the preselection, so it holds a value even if the selection listener never
        // fires.
        if(tasktype.length != 0){
            level = tasktype[tasktype.length - 1];
        }
        spin_leibie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                level = tasktype[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Configures the Baidu LocationClient to prefer GPS, use bd09ll coordinates and repeat every
     * UPDATE_TIME. It then starts the client and asks for a fix at once. The listener only updates
     * fields; location() turns those fields into an address.
     */
    private void setPosition(){
        locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置定位优先级
        option.setPriority(LocationClientOption.GpsFirst);
        // 设置产品名
        option.setProdName("CarEasyApp");
        // 定位请求间隔
        option.setScanSpan(UPDATE_TIME);
        locationClient.setLocOption(option);
        myListener = new BDLocationListener(){
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    myLat = location.getLatitude();
                    myLon = location.getLongitude();

                    mylanStr = "" + myLat;
                    mylonStr = "" + myLon;

                    // The string comparison drops a fix of exactly 0.0 and keeps the last good
                    // one. For example, a fix of 31.8, 117.2 stores "31.8" and "117.2", and a
                    // later 0.0 fix leaves those values unchanged.
                    if (!mylanStr.equals("0.0") && !mylonStr.equals("0.0")) {
                        myLatitude = mylanStr;
                        myLongitude = mylonStr;
                    }
                }
            }
        };
        locationClient.registerLocationListener(myListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * Unregisters the listener, stops the client and nulls both, but only while the client is
     * still started. The null lets the check in location()'s onPostExecute skip the stop.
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
     * Posts with no parameters. The reply's "model" JSON holds "deptList", which is parsed into
     * DeptBean items. For example, departments A (id 7) and B (id 9) give names [please select, A,
     * B] and ids ["0", "7", "9"]. An empty or null list leaves only the placeholder.
     */
    private void initDeptSpinner(){

        Map<String, String> reqParmMap = new HashMap<String, String>();

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        Log.e("gac","Request Message");
        commAsyncTask.setShowDialog(2);
        // The bar stays visible until the response callback hides it.
        progressdeptBar.setVisibility(View.VISIBLE);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap)  {
                progressdeptBar.setVisibility(View.GONE);
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("deptList").toString();
                TypeToken<List<DeptBean>> typeToken = new TypeToken<List<DeptBean>>() {
                };
                List<DeptBean> listItems = StringUtils.convertMapToList(listStr, typeToken);
                if(listItems != null && listItems.size() != 0){
                    deptnames = new String[listItems.size()+1];
                    deptids = new String[listItems.size()+1];
                    deptnames[0] = getActivity().getString(R.string.pleaseselect);
                    deptids[0]= "0";
                    for(int i = 0;i<listItems.size();i++){
                        deptnames[i+1] = listItems.get(i).getDeptname();
                        deptids[i+1] = listItems.get(i).getId();
                    }
                }else{
                    deptnames = new String[1];
                    deptnames[0] = getActivity().getString(R.string.pleaseselect);
                    deptname = deptnames[0];
                    deptids = new String[1];
                    deptids[0] = "0";
                    deptid = deptids[0];
                }
                deptAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, deptnames);
                deptAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spin_dept.setAdapter(deptAdapter);
                // Selects the placeholder and then resets deptid and deptname to it, so the check
                // below is true on the first load.
                spin_dept.setSelection(0, true);
                if(deptids.length != 0){
                    deptid = deptids[0];
                    deptname = deptnames[0];
                }

                // Until a real department is chosen, the person spinner holds only the placeholder
                // with id "0", so submit rejects the form.
                if(getActivity().getString(R.string.pleaseselect).equals(deptname)){
                    progressnameBar.setVisibility(View.GONE);
                    names = new String[1];
                    names[0] = getActivity().getString(R.string.pleaseselect);
                    name = names[0];
                    nameids = new String[1];
                    nameids[0] = "0";
                    nameid = nameids[0];
                    nameAdapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, names);
                    nameAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spin_name.setAdapter(nameAdapter);
                    spin_name.setSelection(0, true);
                }
                // The listener is attached after setSelection. A real department starts a new
                // people request; the placeholder resets the people arrays and the person spinner
                // without a request.
                spin_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                        deptname = deptnames[position];
                        deptid = deptids[position];

                        if(!getActivity().getString(R.string.pleaseselect).equals(deptname)){
                            initDepeUserByidSpinner(deptid);
                        }else{
                            progressnameBar.setVisibility(View.GONE);
                            names = new String[1];
                            names[0] = getActivity().getString(R.string.pleaseselect);
                            name = names[0];
                            nameids = new String[1];
                            nameids[0] = "0";
                            nameid = nameids[0];
                            nameAdapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, names);
                            nameAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spin_name.setAdapter(nameAdapter);
                            spin_name.setSelection(0, true);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

            }
        });
        commAsyncTask.execute(Constant.GET_DEPT_LIST_URL, reqParmMap);
    }

    /**
     * Posts the department id as "id". The reply's "model" JSON holds "usersList", which is parsed
     * into UserBean items, and their real names, ids and phones fill three parallel arrays. Each
     * department change sends a new request, and each reply replaces the arrays and resets the
     * choice to the placeholder.
     */
    private void initDepeUserByidSpinner(String id){

        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("id", id);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        Log.e("gac","Request Message");
        commAsyncTask.setShowDialog(2);
        progressnameBar.setVisibility(View.VISIBLE);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap)  {
                progressnameBar.setVisibility(View.GONE);
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("usersList").toString();
                TypeToken<List<UserBean>> typeToken = new TypeToken<List<UserBean>>() {
                };
                List<UserBean> listItems = StringUtils.convertMapToList(listStr, typeToken);
                if(listItems != null && listItems.size() != 0){
                    names = new String[listItems.size()+1];
                    nameids = new String[listItems.size()+1];
                    phones = new String[listItems.size()+1];
                    names[0] = getActivity().getString(R.string.pleaseselect);
                    nameids[0] = "0";
                    phones[0] = "";
                    for(int i = 0;i<listItems.size();i++){
                        names[i+1] = listItems.get(i).getRealname();
                        nameids[i+1] = listItems.get(i).getId();
                        phones[i+1] = listItems.get(i).getPhone();
                    }
                }else{
                    names = new String[1];
                    names[0] = getActivity().getString(R.string.pleaseselect);
                    name = names[0];
                    phones = new String[1];
                    phones[0] = "";
                    phone = phones[0];
                    nameids = new String[1];
                    nameids[0] = "0";
                    nameid = nameids[0];
                }
                nameAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, names);
                nameAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spin_name.setAdapter(nameAdapter);
                spin_name.setSelection(0, true);
                if(nameids.length != 0){
                    nameid = nameids[0];
                    name = names[0];
                    phone = phones[0];
                }
                // phone is "" at this point, so the phone field is cleared each time the
                // department changes.
                txt_phoneView.setText(phone);
                spin_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                        name = names[position];
                        nameid = nameids[position];
                        phone = phones[position];

                        // A real person fills in their phone; the placeholder clears the field.
                        // The field stays editable, and submit reads its text, not the phones
                        // array.
                        if(!getActivity().getString(R.string.pleaseselect).equals(name)){
                            txt_phoneView.setText(phone);
                        }else{
                            txt_phoneView.setText("");
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

            }
        });
        commAsyncTask.execute(Constant.GET_USERINFOR_BY_DEPTID_URL, reqParmMap);
    }

    /**
     * Posts with no parameters. The reply's "model" JSON holds "list", which is parsed into
     * LeaCompanyModel items; their company names and ids fill the arrays behind the partner-unit
     * spinner, with the placeholder at index 0.
     */
    private void initLeaCompanySpinner(){

        Map<String, String> reqParmMap = new HashMap<String, String>();

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        Log.e("gac","Request Message");
        commAsyncTask.setShowDialog(2);
        progressleacompBar.setVisibility(View.VISIBLE);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap)  {
                progressleacompBar.setVisibility(View.GONE);
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                TypeToken<List<LeaCompanyModel>> typeToken = new TypeToken<List<LeaCompanyModel>>() {
                };
                List<LeaCompanyModel> listItems = StringUtils.convertMapToList(listStr, typeToken);
                if(listItems != null && listItems.size() != 0){
                    leacompnames = new String[listItems.size()+1];
                    leacompids = new String[listItems.size()+1];
                    leacompnames[0] = getActivity().getString(R.string.pleaseselect);
                    leacompids[0]= "0";
                    for(int i = 0;i<listItems.size();i++){
                        leacompnames[i+1] = listItems.get(i).getCompanyname();
                        leacompids[i+1] = listItems.get(i).getId();
                    }
                }else{
                    leacompnames = new String[1];
                    leacompnames[0] = getActivity().getString(R.string.pleaseselect);
                    leacompname = leacompnames[0];
                    leacompids = new String[1];
                    leacompids[0] = "0";
                    leacompid = leacompids[0];
                }
                leacompAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, leacompnames);
                leacompAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spin_leacompany.setAdapter(leacompAdapter);
                spin_leacompany.setSelection(0, true);
                if(leacompids.length != 0){
                    leacompid = leacompids[0];
                    leacompname = leacompnames[0];
                }
                spin_leacompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                        leacompname = leacompnames[position];
                        leacompid = leacompids[position];
                        // From now on organid holds the partner unit's id, so the next car-type or
                        // driver picker receives it. removecartype then empties the chosen car
                        // types, and the user has to pick them again.
                        organid = leacompid;
                        removecartype();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            }
        });
        commAsyncTask.execute(Constant.LEA_COMPANY_URL, reqParmMap);
    }

    /**
     * Needs coordinates already captured by the location listener; without them it only shows a
     * "still locating" toast, and only while attached to an activity.
     */
    private void location() {
        if (!TextUtils.isEmpty(myLatitude) && !TextUtils.isEmpty(myLongitude)) {
            // The address lookup runs off the main thread. onPreExecute shows progress and makes
            // the icon unclickable, so no second lookup starts until onPostExecute restores it.
            new AsyncTask<String, Object, String>() {
                @Override
                protected String doInBackground(String... arg0) {
                    // arg0 holds latitude then longitude, in the order passed to execute below.
                    String jsonFromBaiduAddr = BaiduAddress.getJsonAddr(arg0[0], arg0[1]);
                    String addr = BaiduAddress.getAddrFromJsonAddr(jsonFromBaiduAddr);
                    return addr;
                }
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    locationBar.setVisibility(View.GONE);
                    dingweilocationiconLayout.setClickable(true);
                    // An empty address leaves the pickup field untouched and the client running,
                    // so tapping the icon again retries with newer coordinates.
                    if (!TextUtils.isEmpty(result)) {
                        if (locationClient != null) {
                            locationClient.stop();
                        }
                        // Stopping the client here halts the periodic fixes, but the listener
                        // stays registered and locationClient stays non-null.
                        up_locationView.setText("" + result);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    locationBar.setVisibility(View.VISIBLE);
                    dingweilocationiconLayout.setClickable(false);
                }
            }.execute(myLatitude, myLongitude);
        } else {
            if(getActivity() != null) {
                showCustomToast(getString(R.string.locationnowing));
            }
        }
    }

    /**
     * Sends the current selection and the full list, so the picker can show earlier choices. The
     * organization id travels twice, as the "orgId" extra and as "organid" in the bundle. The
     * result returns under REQUEST_CAR_TYPE.
     */
    private void selectCarType() {

        Intent selectCarTypeIntent = new Intent(getActivity(),
                MySelectCarTypePagerActivity.class);
        selectCarTypeIntent.putExtra("carSelect",1);
        selectCarTypeIntent.putExtra("orgId",organid);
        Bundle bundle = new Bundle();
        // The casts need the lists to be Serializable; the ArrayLists built in onCreateView are,
        // and later values are whatever the picker returned.
        bundle.putSerializable("selectModels", (Serializable) selectModels);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("userid", userid);
        bundle.putString("organid", organid);
        bundle.putString("haszhuanche", haszhuanche);
        selectCarTypeIntent.putExtras(bundle);
        startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);

    }

    /**
     * selectIds is null before the first driver result, so the picker then receives no ids. The
     * result returns under request code 1.
     */
    private void selectDriver() {
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("organid", organid);
        bundle.putString("userid", userid);
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectIds);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    //将车型选择的数据转换成字符串
    private String carTypeListToString(List<CarTypeModel> models) {
        // Joins id|count pairs with commas. For example, ids 3 and 5 with counts 2 and 1 give
        // "3|2,5|1". An empty or null list gives "", which submit treats as no car type chosen.
        String str = "";
        if (models == null || models.size() == 0) {

        } else {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str += models.get(i).getId() + "|" + models.get(i).getSelectedCount();
                } else {
                    str += models.get(i).getId() + "|"
                            + models.get(i).getSelectedCount() +",";
                }
            }
        }
        return str;
    }

    /**
     * The result code is ignored: any returned Intent is applied, and a null Intent leaves the
     * current state unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1) && (data != null)) {
            selectedDriver.clear();
            // The cleared list is dropped and replaced by the returned one, which the grid adapter
            // and later listToString use.
            selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), selectedDriver);
            getStringByListMode(selectedDriver);
            drivergridView.setAdapter(showAdapter);
        }else if(requestCode == REQUEST_CAR_TYPE && data != null){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                flag = bundle.getString("flag");
                // Both lists come back from the picker and become the state that the next
                // selectCarType sends again.
                selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                // Both branches build the same grid and differ only in the boolean passed to
                // CarTypeSelectAdapter, which follows flag.
                if(!TextUtils.isEmpty(flag) && "1".equals(flag)){
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), selectModels,false);
                    getCarInforBymodel(selectModels);
                    carTypegridView.setAdapter(adater);
                }else{
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), selectModels,true);
                    getCarInforBymodel(selectModels);
                    carTypegridView.setAdapter(adater);
                }
            }
        }
    }

    /**
     * Joins id|name|img triples with commas. For example, drivers 4 and 6 give
     * "4|A|a.png,6|B|b.png". An empty or null list returns "" at once.
     */
    private String getStringByListMode(List<DriverModel> model){
        String str = "";
        if(model == null || model.size() == 0){
            return  str;
        }else{
            for (int i = 0; i < model.size(); i++) {
                if (i == model.size() - 1) {
                    str += model.get(i).getId() + "|";
                    str += model.get(i).getName() + "|";
                    str += model.get(i).getImg();
                } else {
                    str += model.get(i).getId() + "|";
                    str += model.get(i).getName() + "|";
                    str += model.get(i).getImg() + ",";
                }

            }
        }
        return str;
    }

    /**
     * The format depends on flag. With "1", each entry is
     * id|typename|img|count|dayfee|canmile|outmilefee; otherwise it is id|typename|carno|img|law.
     * Entries are joined by commas, and an empty or null list gives "".
     */
    private String getCarInforBymodel(List<CarTypeModel> model){
        String str = "";
        if(model == null || model.size() == 0){

        }else{
            if("1".equals(flag)){
                for (int i = 0; i < model.size(); i++) {
                    if (i == model.size() - 1) {
                        str += model.get(i).getId() + "|";
                        str += model.get(i).getTypename() + "|";
                        str += model.get(i).getImg()+ "|";
                        str += model.get(i).getSelectedCount() + "|";
                        str += model.get(i).getDayfee() + "|";
                        str += model.get(i).getCanmile() + "|";
                        str += model.get(i).getOutmilefee();
                    } else {
                        str += model.get(i).getId() + "|";
                        str += model.get(i).getTypename() + "|";
                        str += model.get(i).getImg()+ "|";
                        str += model.get(i).getSelectedCount() + "|";
                        str += model.get(i).getDayfee() + "|";
                        str += model.get(i).getCanmile() + "|";
                        str += model.get(i).getOutmilefee() + ",";
                    }
                }
            }else{
                for (int i = 0; i < model.size(); i++) {
                    if (i == model.size() - 1) {
                        str += model.get(i).getId() + "|";
                        str += model.get(i).getTypename() + "|";
                        str += model.get(i).getCarno()+ "|";
                        str += model.get(i).getImg() + "|";
                        str += model.get(i).getLaw();
                    } else {
                        str += model.get(i).getId() + "|";
                        str += model.get(i).getTypename() + "|";
                        str += model.get(i).getCarno()+ "|";
                        str += model.get(i).getImg() + "|";
                        str += model.get(i).getLaw() + ",";
                    }
                }
            }
        }
        return str;
    }

    /**
     * Joins only the driver ids with "|". For example, drivers 4 and 6 give "4|6". This differs
     * from the comma-separated car-type string, and the result is sent as "selectdriver".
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
     * Empties the same list object that was handed to the picker, leaving carTypeModels untouched,
     * then resets the grid with an empty adapter.
     */
    private void removecartype(){
        if(selectModels == null || selectModels.size() == 0){
        }else{
            selectModels.clear();
        }
        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), selectModels,false);
        carTypegridView.setAdapter(adater);
        }

    /**
     * Reads every field fresh and checks them in a fixed order, toasting only the first failure.
     * The drop-off place and drivers are optional. The duration is the typed number followed
     * directly by the unit, so "3" and the chosen unit become "3" plus that unit text, with no
     * separator.
     */
    private void submit() {
        phone = txt_phoneView.getText().toString().trim();
        usedays = dateshowView.getText().toString().trim();
        reason = ed_reasonView.getText().toString().trim();
        uolpcation = up_locationView.getText().toString().trim();
        downlocation = down_locationView.getText().toString().trim();
        cartypestr = carTypeListToString(selectModels);

        danweistr = str_timeLevelSelect;
        String userdays = txt_day.getText().toString().trim();
        yongchetime = userdays + danweistr; //用车时长


        // name is null until the department reply arrives and the placeholder text until a person
        // is picked, so both cases show the same prompt.
        if (TextUtils.isEmpty(name) || getActivity().getString(R.string.pleaseselect).equals(name)) {
            showCustomToast(getString(R.string.selectusercar));
        } else if(TextUtils.isEmpty(leacompname) || getActivity().getString(R.string.pleaseselect).equals(leacompname)){
            showCustomToast(getString(R.string.selectleacompany));
        }else if (TextUtils.isEmpty(phone)) {
            showCustomToast(getString(R.string.personphonestr));
        } else if (TextUtils.isEmpty(usedays)) {
            // usedays is the start-time label text, so this rejects a form whose start time was
            // never chosen.
            showCustomToast(getString(R.string.starttimenotnull));
        } else if (TextUtils.isEmpty(userdays)) {
            showCustomToast(getString(R.string.inputusedays));
        } else if (TextUtils.isEmpty(reason)) {
            showCustomToast(getString(R.string.reasonnotnull));
        } else if (TextUtils.isEmpty(uolpcation)) {
            showCustomToast(getString(R.string.inputshanglocation));
        } else if (TextUtils.isEmpty(cartypestr)) {
            showCustomToast(getString(R.string.pleaseselectcartype));
        } else{
            submitDialog(level,name,phone, usedays, reason,uolpcation, downlocation ,leacompname,yongchetime);
        }
    }

    /**
     * Shows a summary and sends the request only after the user confirms. The final parameters are
     * the values captured when submit was pressed. The user id and organid sent are read from the
     * nameid and leacompid fields when the confirm button is tapped.
     */
    private void submitDialog(final String level,final String name,final String phone, final String usedays, final String reason, final String uolpcation, final String downlocation, final String leacompname,final String yongchetime) {

        View submitDialogView = View.inflate(getActivity(), R.layout.car_easy_show_emergencypaiout_dialog, null);
        final Dialog submitDialog = ActivityUtils.showDialogByView(getActivity(), submitDialogView, "确认提交派车", 0, 0);

        TextView dialog_leacompany = (TextView) submitDialogView.findViewById(R.id.dialog_leacomp);
        TextView dialog_level = (TextView) submitDialogView.findViewById(R.id.dialog_level);
        TextView dialog_username = (TextView) submitDialogView.findViewById(R.id.dialog_username);
        TextView dialog_userphone = (TextView) submitDialogView.findViewById(R.id.dialog_userphone);
        TextView dialog_dateshow = (TextView) submitDialogView.findViewById(R.id.dialog_dateshow);
        TextView dialog_reason = (TextView) submitDialogView.findViewById(R.id.dialog_reason);
        TextView dialog_uplocation = (TextView) submitDialogView.findViewById(R.id.dialog_uplocation);
        TextView dialog_downlocation = (TextView) submitDialogView.findViewById(R.id.dialog_downlocation);
        TextView dialog_selectcar = (TextView) submitDialogView.findViewById(R.id.dialog_selectcar);
        TextView dialog_usetime= (TextView) submitDialogView.findViewById(R.id.dialog_usetime);
        Button dialog_submit = (Button) submitDialogView.findViewById(R.id.dialog_submit);
        Button dialog_Cancel = (Button) submitDialogView.findViewById(R.id.dialog_Cancel);

        dialog_level.setText(level);
        dialog_username.setText(name);
        dialog_userphone.setText(phone);
        dialog_dateshow.setText(usedays);
        dialog_reason.setText(reason);
        dialog_uplocation.setText(uolpcation);
        dialog_downlocation.setText(downlocation);
        dialog_leacompany.setText(leacompname);
        dialog_usetime.setText(yongchetime);


        // The driver and car-type strings are rebuilt here from the current lists rather than
        // reused from submit.
        driverstr = listToString(selectedDriver);
        cartypestr = carTypeListToString(selectModels);
        String cartypenamestr = "";
        // Builds the display text as typename:count pairs. For example, two of one type and one of
        // another give "T1:2,T2:1".
        if(selectModels != null){
            for(int i=0; i < selectModels.size(); i++){
                if(i == (selectModels.size() -1)){
                    cartypenamestr += selectModels.get(i).getTypename() + ":"
                            + selectModels.get(i).getSelectedCount();
                }else{
                    cartypenamestr +=  selectModels.get(i).getTypename() + ":"
                            + selectModels.get(i).getSelectedCount() + ",";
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
                // The dialog closes before the request starts, so a failed post leaves the form
                // visible for another try.
                submitDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                reqParmMap.put("type", type);
                reqParmMap.put("level", level);
                reqParmMap.put("user", nameid);
                reqParmMap.put("usepersonphone", phone);
                // The "organid" parameter carries the partner unit id, not the organization stored
                // in preferences.
                reqParmMap.put("organid", leacompid);
                reqParmMap.put("startusetime", usedays);
                reqParmMap.put("reason", reason);
                reqParmMap.put("upplace", uolpcation);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usetime",yongchetime);

                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                Log.e("gac","Request Message");
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap)  {
                        // The reply must carry "result" and "message". On "success" the message is
                        // toasted and the host activity finishes; any other result only shows the
                        // message.
                        String result = resultMap.get("result").toString();
                        String message = resultMap.get("message").toString();
                        if("success".equals(result)){
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }else{
                            showCustomToast(message);
                        }

                    }
                });
                commAsyncTask.execute(Constant.YINGJI_OUT_PAICAR_URL, reqParmMap);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops location and drops the broadcast receiver registered in onCreateView, which runs
        // again if the view is recreated.
        stopRequestLocation();
        unregisterReceiver();
    }

    /**
     * Opens the date popup at the bottom of the activity's root view. The chosen time comes back
     * through SelectTimeReceiver, not as a return value.
     */
    private void selectUseCarTime() {
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Registers on the host activity, so unregisterReceiver must run against the same activity.
     * The action string must match the one the date broadcast uses.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        getActivity().registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver(){
        getActivity().unregisterReceiver(timeReceiver);
    }

    /**
     * Routes clicks from the five views registered in initView; any other id is ignored.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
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
            case R.id.dateshow: selectUseCarTime();
                break;
            default:
                break;

        }
    }

    /**
     * Writes the "date" extra into dateshowView, the label that submit later reads as the start
     * time.
     */
    private class SelectTimeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the date-select action updates the label.
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                String str_timeSelected = intent.getStringExtra("date");
                dateshowView.setText(str_timeSelected);

            }
        }
    }

    /**
     * Keeps a single choice: the previously chosen button is re-enabled and the tapped one is
     * disabled. The reason text is then copied into the editable reason field, whose text submit
     * reads.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            TextView tv = (TextView) v;
            // On the first tap there is no earlier button to re-enable.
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
