/*
 * Builds and submits a vehicle request form inside a fragment: the user picks a department and
 * then a person from it, a task level, a start time, a duration, a reason, pick-up and drop-off
 * places, one or more cars and drivers. onCreateView reads the "user_info_car" preferences, starts
 * a Baidu location client and fires an HTTP request for the department list. Choosing a real
 * department then fetches that department's users. Cars and drivers come back from two selection
 * activities through onActivityResult, and the start date arrives as a broadcast that
 * SelectTimeReceiver handles. submit() checks the fields in a fixed order, shows a confirmation
 * dialog, and only its submit button posts the request; on a "success" result the host activity is
 * finished.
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
import android.widget.PopupWindow;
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
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.bean.DeptBean;
import com.obvoto.careasy.model.DriverModel;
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
 * 客户端应急用车申请
 */
public class EmergencyPaiSelfCarFragment extends BaseFragment implements View.OnClickListener {

    private Spinner spin_dept;
    private Spinner spin_leibie;
    private Spinner spin_name;
    private TextView tv_timeLevel;
    /**
     * Chosen duration unit from the datedanwei array; it starts as the first entry, and each popup
     * pick stores the lowercased label. submit() appends it to the day count.
     */
    private String str_timeLevelSelect;
    private EditText txt_phoneView;
    private EditText ed_reasonView;
    private EditText up_locationView;
    private EditText down_locationView;
    private TextView dateshowView;
    private LinearLayout dingweilocationiconLayout;
    private LinearLayout ll_user_car_reason;
    private ProgressBar locationBar;
    private RelativeLayout selectcartypeLayout;
    private RelativeLayout selectdriverLayout;
    private EditText txt_day;
    private Button submitBtn;
    private View usetimedanweiView;
    private PopupWindow userdanweiPopwindow;
    private TextView showdept;
    /**
     * Task levels from R.array.tasktype_list; the last entry is the default level.
     */
    private String tasktype[];
    /**
     * names, nameids and phones are parallel arrays indexed like the user spinner, and index 0 is
     * always the "please select" placeholder with id "0" and an empty phone.
     */
    private String[] names;
    private String[] nameids;
    private String[] phones;
    /**
     * deptids runs parallel to deptnames, with the placeholder id "0" at index 0.
     */
    private String[] deptids;
    private String phone;
    private String name;
    private String nameid;
    private String danweistr;
    private String[] strs_timeLevel;
    private String deptname;
    private String deptid;
    private String level;
    private String[] deptnames;
    /**
     * The cars chosen in the car selection activity; both this list and carTypeModels are sent to
     * that activity and replaced by what it returns.
     */
    private List<CarTypeModel> selectModels;
    private List<CarTypeModel> carTypeModels;
    /**
     * Driver ids returned by the driver selection activity; null until the first result, and sent
     * back when that activity is opened again.
     */
    private List<String> selectIds;

    private ArrayAdapter<String> leibieAdapter = null;
    private ArrayAdapter<String> deptAdapter = null;
    private ArrayAdapter<String> nameAdapter = null;

    private Bundle bundle;

    @SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private ProgressBar progressdeptBar;
    private ProgressBar progressnameBar;

    private SharedPreferences sharedPreferences;
    private String organid;
    private String userid;
    private String sn;

    private LinearLayout dayLayout;
    private LinearLayout xiaoshiLayout;
    private LinearLayout bandayLayout;
    private String[] userCarReasonStrs;
    private TextView tv_selected;
    private NoScrollGridView carTypegridView;
    private NoScrollGridView drivergridView;
    /**
     * Sent unchanged as the "type" request parameter.
     */
    private String type = "0";

    //经纬度相关
    private double myLat=0;
    private double myLon=0;
    private final static int UPDATE_TIME = 5000;
    private LocationClient locationClient = null;

    private String mylanStr;
    private String mylonStr;
    /**
     * Only written when a fix has both coordinates non-zero; location() refuses to look up an
     * address while either is still empty.
     */
    private String myLatitude;
    private String myLongitude;

    /**
     * Replaced by the list returned from the driver selection activity; its ids are sent and its
     * names are shown in the confirmation dialog.
     */
    private List<DriverModel> selectedDriver = new ArrayList<>();
    private DateSelectView dateSelectView;
    private String startDate;
    private String usedays;
    private String servermodel;
    private String uolpcation;
    private String downlocation;
    private String reason;
    private String cartypestr;
    private String driverstr;
    private String yongchetime;
    private SelectTimeReceiver timeReceiver;

    private Calendar calendar;

    private boolean networkState;

    /**
     * Request code for the car selection activity; the driver activity uses request code 1, and
     * onActivityResult tells the two apart by these values.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.car_easy_emergency_paicar_self,container,false);
        carTypeModels = new ArrayList<>();
        selectModels = new ArrayList<>();
        // These preferences supply servermodel, organid and the user id that is passed to both
        // selection activities.
        sharedPreferences= ActivityUtils.selSharedPreferencesData(getActivity(),"user_info_car");
        // A missing key yields "0", which falls through to the default reason array below.
        servermodel = sharedPreferences.getString("servermodel", "0");
        initView(view);

        // servermodel "1" and "2" each load their own reason array and share the userkeshi label;
        // any other value, including the default "0", loads the provence array with the
        // userchhushi label.
        if (!TextUtils.isEmpty(servermodel) && "1".equals(servermodel)) {
            userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
            showdept.setText(R.string.userkeshi);
        } else if (!TextUtils.isEmpty(servermodel) && "2".equals(servermodel)) {
            userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_bengbu);
            showdept.setText(R.string.userkeshi);
        } else {
            userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_provence);
            showdept.setText(R.string.userchhushi);
        }
        // Must run after the branch above has set userCarReasonStrs. initValues must come before
        // the two spinner setups, which read strs_timeLevel and tasktype and would throw on null.
        initUseCarReasonView();
        setPosition();
        initValues();
        initDeptSpinner();
        setDateTimeLevelSpinner();
        initTaskType();
        // Registered here and unregistered in onDestroyView. The two calls must stay paired, or the
        // receiver leaks or unregister throws.
        registerReceiver();
        return view;
    }

    /**
     * Looks up every form view. Five of them send clicks to this fragment's onClick dispatcher,
     * while the time unit label and the reason buttons get their own listeners.
     */
    private void initView(View view){
        calendar = Calendar.getInstance();
        networkState = NetworkDetector.detect(getActivity());

        tv_timeLevel = (TextView) view.findViewById(R.id.danwei_time_value);
        spin_dept = (Spinner) view.findViewById(R.id.spin_dept);
        spin_name = (Spinner) view.findViewById(R.id.spin_name);
        txt_phoneView = (EditText)view.findViewById(R.id.txt_phone);
        ed_reasonView = (EditText)view.findViewById(R.id.ed_reason);
        up_locationView = (EditText)view.findViewById(R.id.up_location);
        down_locationView = (EditText)view.findViewById(R.id.down_location);
        dateshowView = (TextView)view.findViewById(R.id.dateshow);
        dingweilocationiconLayout = (LinearLayout)view.findViewById(R.id.dingweilocationicon);
        ll_user_car_reason = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
        locationBar = (ProgressBar)view.findViewById(R.id.progreeelocation);
        selectcartypeLayout = (RelativeLayout)view.findViewById(R.id.selectcartype);
        selectdriverLayout = (RelativeLayout)view.findViewById(R.id.selectdriver);
        carTypegridView = (NoScrollGridView)view.findViewById(R.id.carTypegridView);
        drivergridView = (NoScrollGridView)view.findViewById(R.id.drivergridView);
        progressdeptBar = (ProgressBar) view.findViewById(R.id.progressdept);
        progressnameBar = (ProgressBar) view.findViewById(R.id.progressname);
        spin_leibie = (Spinner) view.findViewById(R.id.spin_leibie);
        submitBtn = (Button)view.findViewById(R.id.submit);
        txt_day = (EditText)view.findViewById(R.id.txt_day);
        showdept = (TextView) view.findViewById(R.id.showdept);

        selectcartypeLayout.setOnClickListener(this);
        selectdriverLayout.setOnClickListener(this);
        dingweilocationiconLayout.setOnClickListener(this);
        dateshowView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    /**
     * Reads the organization and user ids from preferences and loads the unit and task level
     * string arrays.
     */
    private void initValues(){
        dateSelectView = new DateSelectView(getActivity());
        dateSelectView.delayMinutes = 0;

        organid=sharedPreferences.getString("organid", "");
        userid = sharedPreferences.getString("id", "");

        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        tasktype = getResources().getStringArray(R.array.tasktype_list);

    }



    //设置下拉框
    private void setDateTimeLevelSpinner() {
        // Copies the unit array into a list so the popup adapter and the item listener index the
        // same data.
        final List<String> listType = new ArrayList<String>();
        for (int i = 0; i < strs_timeLevel.length; i++)
            listType.add(strs_timeLevel[i]);

        final SpinerAdapter mAdapter = new SpinerAdapter(this.getActivity(),
                listType);
        mAdapter.refreshData(listType, 0);
        // The first unit is shown and stored up front, so submit has a unit even if the popup is
        // never opened.
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this.getActivity());// 创建PopWindow
        mSpinerPopWindow.setAdatper(mAdapter);// 将自定义的Adapter对象设置给mSpinerPopWindow

        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // Stores the lowercased form, so the submitted usetime uses the lowercase
                    // label rather than the displayed one.
                    str_timeLevelSelect = value.toLowerCase();
                }
            }

        });
        tv_timeLevel.setOnClickListener(new View.OnClickListener() {  //点击按钮时显示下拉矿
            @Override
            public void onClick(View v) {
                // The popup width is set to the label's current width each time it opens, so the
                // dropdown lines up with the label.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    /**
     * Inflates one button per reason string, tags it with its index as a string, and gives it its
     * own listener. All the listeners share tv_selected, so only one reason button appears
     * selected at a time.
     */
    private void initUseCarReasonView() {
        for (int i = 0; i < userCarReasonStrs.length; i++) {
            View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(userCarReasonStrs[i]);
            tv.setTag("" + i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reason.addView(view);
        }
    }
    private void initTaskType(){
        leibieAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, tasktype);
        leibieAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_leibie.setAdapter(leibieAdapter);
        // Preselects the last level, matching the value assigned to level just below.
        spin_leibie.setSelection(tasktype.length - 1, true);

        if (tasktype.length != 0) {
            // level is assigned directly as well, so it holds the default even if the selection
            // listener never fires; with an empty array level stays null.
            level = tasktype[tasktype.length - 1];
        }
        spin_leibie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Each spinner change overwrites level, which is shown in the dialog and sent as
                // the "level" parameter.
                level = tasktype[position];
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }


    //设置经纬度
    private void setPosition(){
        //具备定位功能
        locationClient = new LocationClient(getActivity());
        // Requests GPS-first fixes in bd09ll coordinates, the coordinate type later passed to
        // BaiduAddress for the address lookup.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
        option.setProdName("CarEasyApp"); // 设置产品线名称
        // With a 5000 ms span, the client keeps delivering fixes until a successful lookup in
        // location() or onDestroyView stops it.
        option.setScanSpan(UPDATE_TIME); //设置发起定位请求的间隔时间为5000ms
        locationClient.setLocOption(option);

        // 注册位置监听器
        locationClient.registerLocationListener(myListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * BDLocationListener
     */
    private BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every fix updates the raw coordinates and their strings, but myLatitude and
            // myLongitude change only when neither string is "0.0". For example, a fix of 31.2 and
            // 0.0 is ignored and the last good pair stays in place.
            if (location != null) {
                myLat = location.getLatitude();
                myLon = location.getLongitude();
                mylanStr = myLat+"";
                mylonStr = myLon+"";

                if (!mylanStr.equals("0.0")&&!mylonStr.equals("0.0")){
                    myLatitude = mylanStr;
                    myLongitude = mylonStr;
                }
            }
        }

    };

    /**
     * Only acts on a started client. It nulls both the listener and the client, so the null check
     * in location()'s onPostExecute skips stop afterwards.
     */
    private void stopRequestLocation(){
        if (null != locationClient && locationClient.isStarted()) {

            locationClient.unRegisterLocationListener(myListener);
            myListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }
    /**
     * 初始化部门
     */
    private void initDeptSpinner() {
        // Sends an empty parameter map to the department list URL and shows the inline progress
        // bar until the reply arrives.
        Map<String, String> reqParmMap = new HashMap<String, String>();

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(2);
        progressdeptBar.setVisibility(View.VISIBLE);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                progressdeptBar.setVisibility(View.GONE);
                // Reads the "model" entry of the reply, parses it as JSON, and converts its
                // "deptList" into DeptBean objects with the Gson type token.
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("deptList").toString();
                TypeToken<List<DeptBean>> typeToken = new TypeToken<List<DeptBean>>() {
                };
                List<DeptBean> listItems = StringUtils.convertMapToList(listStr, typeToken);

                // A null or empty list leaves only the placeholder entry with id "0".
                if (listItems == null || listItems.size() == 0) {
                    deptnames = new String[1];
                    deptnames[0] = getActivity().getString(R.string.pleaseselect);
                    deptname = deptnames[0];

                    deptids = new String[1];
                    deptids[0] = "0";
                    deptid = deptids[0];
                } else {
                    // The arrays are one longer than the list, because index 0 holds the
                    // placeholder; three departments give length 4, with the real ones at indexes
                    // 1 to 3.
                    deptnames = new String[listItems.size() + 1];
                    deptids = new String[listItems.size() + 1];
                    deptnames[0] = getActivity().getString(R.string.pleaseselect);
                    deptids[0] = "0";
                    for (int i = 0; i < listItems.size(); i++) {
                        deptnames[i + 1] = listItems.get(i).getDeptname();
                        deptids[i + 1] = listItems.get(i).getId();
                    }
                }
                deptAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, deptnames);
                deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spin_dept.setAdapter(deptAdapter);
                spin_dept.setSelection(0, true);

                // Both branches above build at least one entry, so this always resets the current
                // department to the placeholder.
                if (deptids.length != 0) {
                    deptid = deptids[0];
                    deptname = deptnames[0];
                }
                // With the placeholder selected, the user spinner is reset to its own single
                // placeholder, so no stale user from an earlier department stays selectable.
                if (getActivity().getString(R.string.pleaseselect).equals(deptname)) {
                    progressnameBar.setVisibility(View.GONE);
                    names = new String[1];
                    names[0] = getActivity().getString(R.string.pleaseselect);
                    name = names[0];

                    nameids = new String[1];
                    nameids[0] = "0";
                    nameid = nameids[0];

                    nameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names);
                    nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spin_name.setAdapter(nameAdapter);
                    spin_name.setSelection(0, true);
                }
                spin_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        deptname = deptnames[position];
                        deptid = deptids[position];

                        // A real department triggers a fresh user request for its id, while the
                        // placeholder clears the user spinner back to one placeholder entry.
                        if (!getActivity().getString(R.string.pleaseselect).equals(deptname)) {
                            initDepeUserByidSpinner(deptid);
                        } else {
                            progressnameBar.setVisibility(View.GONE);
                            names = new String[1];
                            names[0] = getActivity().getString(R.string.pleaseselect);
                            name = names[0];

                            nameids = new String[1];
                            nameids[0] = "0";
                            nameid = nameids[0];

                            nameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names);
                            nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spin_name.setAdapter(nameAdapter);
                            spin_name.setSelection(0, true);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

            }
        });
        commAsyncTask.execute(Constant.GET_DEPT_LIST_URL, reqParmMap);
    }

    /**
     * 根据部门获取用户
     *
     * @param id
     */
    private void initDepeUserByidSpinner(String id) {

        // Sends the department id as "id" and fills the user spinner from the reply's "usersList".
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("id", id);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(2);
        progressnameBar.setVisibility(View.VISIBLE);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                progressnameBar.setVisibility(View.GONE);
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("usersList").toString();
                TypeToken<List<UserBean>> typeToken = new TypeToken<List<UserBean>>() {
                };
                List<UserBean> listItems = StringUtils.convertMapToList(listStr, typeToken);

                // With no users, the three parallel arrays each hold just the placeholder, an id
                // of "0" and an empty phone.
                if (listItems == null || listItems.size() == 0) {
                    names = new String[1];
                    names[0] = getActivity().getString(R.string.pleaseselect);
                    name = names[0];

                    phones = new String [1];
                    phones[0] = "";
                    phone = phones[0];

                    nameids = new String[1];
                    nameids[0] = "0";
                    nameid = nameids[0];

                } else {
                    // The layout matches the department arrays: the placeholder sits at index 0
                    // and user i is stored at i + 1 in names, nameids and phones alike.
                    names = new String[listItems.size() + 1];
                    nameids = new String[listItems.size() + 1];
                    phones = new String [listItems.size() + 1];
                    names[0] = getActivity().getString(R.string.pleaseselect);
                    nameids[0] = "0";
                    phones[0] = "";
                    for (int i = 0; i < listItems.size(); i++) {
                        names[i + 1] = listItems.get(i).getRealname();
                        nameids[i + 1] = listItems.get(i).getId();
                        phones[i + 1] = listItems.get(i).getPhone();
                    }
                }
                nameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names);
                nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spin_name.setAdapter(nameAdapter);
                spin_name.setSelection(0, true);

                // Resets the selection to the placeholder, which sets phone to "" and so clears
                // the phone field below.
                if (nameids.length != 0) {
                    nameid = nameids[0];
                    name = names[0];
                    phone = phones[0];
                }
                txt_phoneView.setText(phone);

                spin_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        name = names[position];
                        nameid  = nameids[position];
                        phone = phones[position];
                        // A real user fills the phone field with that user's phone, and the
                        // placeholder clears it. The field stays editable, and submit reads
                        // whatever text it holds at that moment.
                        if(!getActivity().getString(R.string.pleaseselect).equals(name)) {
                            txt_phoneView.setText(phone);
                        }else{
                            txt_phoneView.setText("");
                        }
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        });
        commAsyncTask.execute(Constant.GET_USERINFOR_BY_DEPTID_URL, reqParmMap);
    }

    /**
     * Turns the latest stored fix into an address for the pick-up field. Without a stored fix it
     * only shows the locationnowing toast.
     */
    private void location(){
        if(!TextUtils.isEmpty(myLatitude)&&!TextUtils.isEmpty(myLongitude)){
            System.out.println("myLatitude: "+myLatitude+" myLongitude: "+myLongitude);
            new AsyncTask<String, Object, String>() {
                @Override
                protected String doInBackground(String... arg0) {
                    return BaiduAddress.getAddrFromJsonAddr(BaiduAddress
                            .getJsonAddr(arg0[0], arg0[1]));
                }

                @Override
                protected void onPostExecute(String result) {
                    locationBar.setVisibility(View.GONE);
                    dingweilocationiconLayout.setClickable(true);
                    // A non-empty address stops the location client and fills the pick-up field.
                    // An empty result leaves the client running, so a later tap can try again with
                    // a newer fix.
                    if (!TextUtils.isEmpty(result)) {
                        if (locationClient != null) {
                            locationClient.stop();
                        }
                        up_locationView.setText(""
                                + result);
                    }
                }

                @Override
                protected void onPreExecute() {
                    locationBar.setVisibility(View.VISIBLE);
                    dingweilocationiconLayout.setClickable(false);
                }

            }.execute(myLatitude,myLongitude);
        }else{
            if(getActivity()!= null)
                showCustomToast(getString(R.string.locationnowing));
        }
    }

    /**
     * 选择车型
     */
    private void selectCarType() {
        // Sends the current selections, the full car list and the user id, so the activity can
        // reopen with the earlier choices; the "carSelect" extra carries request code 0.
        Intent selectCarTypeIntent=new Intent(getActivity(), MySelectCarSelfActivity.class);
        selectCarTypeIntent.putExtra("carSelect",REQUEST_CAR_TYPE);
        Bundle bundle=new Bundle();
        bundle.putSerializable("selectModels",(Serializable)selectModels);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("userid",userid);
        selectCarTypeIntent.putExtras(bundle);
        startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
    }


    /**
     * 选择驾驶员
     */
    private void selectDriver() {
        // selectIds is null on the first call; request code 1 marks the result as a driver result
        // in onActivityResult.
        Intent intent=new Intent(getActivity(),MySelectDriverActivity.class);
        Bundle bundle=new Bundle();
        bundle.putStringArrayList("selectIds",(ArrayList<String>)selectIds);
        bundle.putString("userid",userid);
        intent.putExtras(bundle);
        startActivityForResult(intent,1);
    }

    /**
     * Joins car ids with "|", with no trailing separator: ids 12, 15 and 20 give "12|15|20". A
     * null or empty list gives "", which submit treats as no car chosen.
     */
    private String carTypeListToString(List<CarTypeModel> models){
        String str="";
        if(models==null||models.size()==0){
            return str;
        }
        for(int i=0;i<models.size();i++){
            if(i==models.size()-1){
                str+=models.get(i).getId();
            }else{
                str+=models.get(i).getId()+"|";
            }
        }
        return str;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The driver result replaces both the driver list and the id list and rebuilds the driver
        // grid. The check is on request code and non-null data only; resultCode is not examined.
        if(requestCode==1&&data!=null) {
            selectedDriver.clear();
            selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            selectIds = data.getStringArrayListExtra("selectIds");

            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), selectedDriver);
            drivergridView.setAdapter(showAdapter);
        }else if(requestCode==REQUEST_CAR_TYPE&&data!=null){
            Bundle bundle=data.getExtras();
            if(bundle!=null){
                selectModels=(List<CarTypeModel>)bundle.getSerializable("selectModels");
                carTypeModels=(List<CarTypeModel>)bundle.getSerializable("carTypeModels");
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),selectModels,true);
                carTypegridView.setAdapter(adater);
            }
        }
    }

    /**
     * Joins driver ids with "|" in the same way as carTypeListToString; one driver with id 7 gives
     * "7", and null or empty gives "".
     */
    private String listToString(List<DriverModel> selectIds){
        String str = "";
        if(selectIds==null||selectIds.size()==0){
            return str;
        }
        for(int i=0;i<selectIds.size();i++){
            if(i==selectIds.size()-1){
                str+=selectIds.get(i).getId();
            }else{
                str+=selectIds.get(i).getId()+"|";
            }
        }
        return str;
    }

    //点击提交的判断
    private void submit(){
        // Every value is read from the views at submit time. The text of dateshowView is the start
        // time set by the date broadcast, not a day count.
        phone = txt_phoneView.getText().toString().trim();
        usedays = dateshowView.getText().toString().trim();
        reason=ed_reasonView.getText().toString().trim();
        uolpcation = up_locationView.getText().toString().trim();
        downlocation = down_locationView.getText().toString().trim();
        driverstr = listToString(selectedDriver);
        cartypestr = carTypeListToString(selectModels);
        danweistr = str_timeLevelSelect;
        String userdays = txt_day.getText().toString().trim();

        // The duration is the entered count followed by the chosen unit label: a count of "2" and
        // unit label U give "2U".
        yongchetime = userdays+danweistr;
        // Checks run in this fixed order and only the first failing message is shown. The drop-off
        // place is never checked, so it may be sent empty.
        if(TextUtils.isEmpty(name)||getActivity().getString(R.string.pleaseselect).equals(name)){
            showCustomToast(getString(R.string.selectusercar));
        }else if(TextUtils.isEmpty(phone)){
            showCustomToast(getString(R.string.personphonestr));
        }else if(TextUtils.isEmpty(usedays)){
            showCustomToast(getString(R.string.starttimenotnull));
        }else if(TextUtils.isEmpty(userdays)){
            showCustomToast(getString(R.string.inputusedays));
        }else if(TextUtils.isEmpty(reason)){
            showCustomToast(getString(R.string.reasonnotnull));
        }else if(TextUtils.isEmpty(uolpcation)){
            showCustomToast(getString(R.string.inputshanglocation));
        }else if(TextUtils.isEmpty(cartypestr)){
            showCustomToast(getString(R.string.pleaseselectcartype));
        }else if(TextUtils.isEmpty(driverstr)){
            showCustomToast(getString(R.string.pleaseselectdriver));
        }else{
            submitDialog(level,name,phone,usedays,reason,uolpcation,downlocation,yongchetime);


        }
    }

    /**
     * Shows a read-only summary of the request. Nothing is sent until the dialog's submit button
     * is pressed, and cancel only dismisses the dialog.
     */
    private void submitDialog(String level,String name,String phone,String usedays,String reason,String uolpcation,String downlocation,String yongchetime){

        View submitDialogView=View.inflate(getActivity(), R.layout.car_easy_show_emergencypaiself_dialog,null);
        final Dialog submitDialog= ActivityUtils.showDialogByView(getActivity(), submitDialogView, "确认提交派车", 0, 0);

        TextView dialog_level = (TextView) submitDialogView.findViewById(R.id.dialog_level);
        TextView dialog_username = (TextView) submitDialogView.findViewById(R.id.dialog_username);
        TextView dialog_userphone = (TextView) submitDialogView.findViewById(R.id.dialog_userphone);
        TextView dialog_dateshow = (TextView) submitDialogView.findViewById(R.id.dialog_dateshow);
        TextView dialog_reason = (TextView) submitDialogView.findViewById(R.id.dialog_reason);
        TextView dialog_uplocation = (TextView) submitDialogView.findViewById(R.id.dialog_uplocation);
        TextView dialog_downlocation = (TextView) submitDialogView.findViewById(R.id.dialog_downlocation);
        TextView dialog_selectcar = (TextView) submitDialogView.findViewById(R.id.dialog_selectcar);
        TextView dialog_driver = (TextView) submitDialogView.findViewById(R.id.dialog_driver);
        TextView dialog_usetime = (TextView) submitDialogView.findViewById(R.id.dialog_usetime);
        Button dialog_submit = (Button) submitDialogView.findViewById(R.id.dialog_submit);
        Button dialog_Cancel = (Button) submitDialogView.findViewById(R.id.dialog_Cancel);

        dialog_level.setText(level);
        dialog_username.setText(name);
        dialog_userphone.setText(phone);
        dialog_dateshow.setText(usedays);
        dialog_reason.setText(reason);
        dialog_uplocation.setText(uolpcation);
        dialog_downlocation.setText(downlocation);
        dialog_usetime.setText(yongchetime);
        String cartypenamestr="";
        // Car plate numbers are joined with "," for display, while the request sends the
        // "|"-joined ids taken from cartypestr.
        if(selectModels != null){
            for (int i = 0; i < selectModels.size(); i++) {
                if (i == selectModels.size() - 1) {
                    cartypenamestr += selectModels.get(i).getCarno();
                } else {
                    cartypenamestr += selectModels.get(i).getCarno() + ",";
                }
            }
        }
        dialog_selectcar.setText(cartypenamestr);

        String drivernamestr = "";
        // The null check matters because the driver result can replace selectedDriver with
        // whatever list the returned intent carries.
        if (selectedDriver != null){
            for (int i = 0; i < selectedDriver.size(); i++){
                if (i == selectedDriver.size() - 1){
                    drivernamestr += selectedDriver.get(i).getName();
                }else {
                    drivernamestr += selectedDriver.get(i).getName() + ",";
                }
            }
        }
        dialog_driver.setText(drivernamestr);
        dialog_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDialog.dismiss();
            }
        });
        dialog_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts. Note that "user" receives the
                // selected user's id (nameid), while the name is only displayed; nameid,
                // cartypestr and driverstr are read from fields when the button is clicked.
                submitDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();

                reqParmMap.put("type",type);
                reqParmMap.put("level",level);
                reqParmMap.put("user",nameid);
                reqParmMap.put("usepersonphone",phone);
                reqParmMap.put("startusetime",usedays);
                reqParmMap.put("reason",reason);
                reqParmMap.put("upplace",uolpcation);
                reqParmMap.put("downplace",downlocation);
                reqParmMap.put("car_id",cartypestr);
                reqParmMap.put("driver_id",driverstr);
                reqParmMap.put("usetime",yongchetime);

                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                Log.e("gac", "Request Message");
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // Reads the "result" and "message" entries of the reply. "success" shows
                        // the message and finishes the host activity; any other result shows the
                        // message and keeps the form open for another try.
                        String result = resultMap.get("result").toString();
                        String message = resultMap.get("message").toString();

                        if("success".equals(result)){
                            Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }else{
                            showCustomToast(message);
                        }

                    }
                });
                commAsyncTask.execute(Constant.YINGJI_SELF_PAICAR_URL, reqParmMap);
            }
        });

    }

    private void selectUseCarTime() {
        // Shows the date picker at the bottom of the host activity's root view. The chosen date
        // comes back through the broadcast that SelectTimeReceiver handles.
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM,0,0);
    }

    private void registerReceiver() {
        // Listens for the single date selection action that SelectTimeReceiver checks.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        getActivity().registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(timeReceiver);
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
        // Stops the location client and releases the receiver created in onCreateView, which runs
        // again if the view is recreated.
        if (locationClient != null) {
            // Unlike stopRequestLocation, this keeps both the myListener and locationClient
            // fields, so onDestroy can still reach the client and a recreated view registers the
            // same listener on a new client.
            locationClient.unRegisterLocationListener(myListener);
            locationClient.stop();
        }
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client created in onCreateView.
        stopRequestLocation();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks only for the five views wired in initView; any other id falls through
        // the switch and does nothing.
        int id = v.getId();
        switch (id){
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
            case R.id.dateshow:
                selectUseCarTime();
                break;
        }
    }

    private class SelectTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Writes the "date" extra into the start time view, which submit later reads as the
            // start time.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                String str_timeSelected = intent.getStringExtra("date");
                dateshowView.setText(str_timeSelected);
            }
        }
    }

    /**
     * Keeps a single reason button in the disabled, selected state and copies its text into the
     * reason field, which the user can still edit before submitting.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // On the first click there is no earlier button to re-enable; after that, the previous
            // button is re-enabled before the clicked one is disabled.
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
