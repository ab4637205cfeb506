/*
 * Collects a vehicle-use application (department, user, phone, start time, duration with unit,
 * pickup and drop-off addresses, reason, remarks, car types and drivers), checks it, shows a
 * confirmation dialog and posts it to the server. onCreateView runs the setup in a fixed order:
 * saved user data and arguments are read, views are bound, a date broadcast receiver is
 * registered, and requests start for the department list and for the flag that decides whether
 * drivers can be picked. Picking a department loads its users into a shared popup. Car types and
 * drivers come back from other screens through onActivityResult. The start time arrives by
 * broadcast. Fields such as str_haszhuanche, list_selectModels, list_selectedDriver and zflag are
 * written by these callbacks and read later by submit and submitDialog.
 */
package com.obvoto.careasy.fragment.applycarfragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectAdapter;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.locationutils.BDLoacationsingle;
import com.obvoto.careasy.view.DateSelectView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.SpinerPopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请用车界面
 */
public class ApplyProvinceNewFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Tag for the "list clear" log written when a department returns no users.
     */
    private static String TAG = ApplyProvinceNewFragment.class.getName();
    /**
     * Request code for the car type screen; the driver screen uses the literal 1, and
     * onActivityResult branches on these two values.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private BDLoacationsingle bdLoacationsingle;
    private ProgressBar progreeedeptBar, progreeepersonBar , progreeelocationBar, pb_haszhuanche;
    private Context context;
    private EditText et_phone, et_usecarpersonNum, et_usecarHowlong,
            et_usecarBeizhu, et_upcarAddr, et_usecarreason;
    private AutoCompleteTextView actv_downcarAddr;
    private String[] strs_timeLevel, strs_usecarreason;
    private List<UpLocationModel> list_upcarAddr = new ArrayList<>();
    private Button btn_submit, btn_downcarAddr, btn_upcarAddr;
    private PopupWindow popupWindow_upcarAddr;
    private RelativeLayout rl_upcarAddr, rl_selectDriver, rl_selectCarType;
    private LinearLayout ll_upcarAddrLoading, ll_findLocation, ll_user_car_reasonLayout;
    private TextView tv_department, tv_usecarPerson, tv_timeLevel, tv_usecartime;
    private View view_upcarAddr;
    private SelectTimeReceiver timeReceiver;
    private DateSelectView dateSelectView;
    /**
     * Popup shared by the user picker: initUseCarPersonByDepartId replaces its adapter and item
     * listener on each department change. The time-unit and department pickers build their own
     * local popups with the same name, which hide this field inside those methods.
     */
    SpinerPopWindow mSpinerPopWindow;
    /**
     * Mirrors setUserVisibleHint; SelectTimeReceiver writes the chosen date into tv_usecartime
     * only while this is true.
     */
    private boolean flag = false;
    private NoScrollGridView gv_driver, gv_carType;
    private TextView tv_selected;
    /**
     * str_sn is set only from the fragment arguments and is sent as "sn" on submit, so it stays
     * null when no arguments are given.
     */
    private String str_userId, str_centerOrgainId, str_organId, str_sn;
    private String str_phone, str_timeSelected, str_timeLevelSelect, str_location,
            str_servermodel, str_usecarPersonName, str_useCarPersionId,
            str_selectDepartment, str_selectDepartmentId, str_haszhuanche;
    private ListView lv_upcarAddr;
    private List<CarTypeModel> list_selectModels, list_carTypeModels;
    /**
     * Replaced by the "flag" extra returned from the car type screen; "1" makes the dialog list
     * type names with counts, any other value lists car numbers, and the value is posted as
     * "flag".
     */
    private String zflag = "1";//判断车类型
    private List<DriverModel> list_selectedDriver = new ArrayList<>();
    /**
     * Driver ids returned by the driver screen, handed back to it as "selectIds" on the next open;
     * null until a driver result arrives.
     */
    private List<String> list_selectIds;
    /**
     * Set by whichever common-address button was pressed; both buttons share one popup and one
     * cached list, and the item click reads this to pick the target field.
     */
    private boolean isDownAddr = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_applycar_provinceinner, container, false);
        // initData must run before initView, which copies str_phone into the phone field; the
        // calls after initView need bound views.
        initData();
        initView(view);
        initEvent();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance.
        registerReceiver();
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();
        // Network request whose answer shows or hides the driver row; until it returns, the row
        // keeps its layout visibility.
        haszhuanche();
        return view;
    }


    private void initView(View view){
        Log.e("gac", "initView");
        // context is kept for the HttpPostAsyncTask instances built later by the department and
        // user requests.
        context = getActivity();
        progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);
        et_usecarreason = (EditText) view.findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText) view.findViewById(R.id.txt_phone);
        tv_usecartime = (TextView) view.findViewById(R.id.txt_usecartime);
        btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down);
        tv_department = (TextView) view.findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText) view.findViewById(R.id.up_location);
        btn_upcarAddr = (Button) view.findViewById(R.id.btn_common);
        dateSelectView = new DateSelectView(getActivity());
        dateSelectView.delayMinutes = 0;
        tv_timeLevel = (TextView) view.findViewById(R.id.danwei_time_value);
        ll_findLocation = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
        rl_selectCarType = (RelativeLayout) view.findViewById(R.id.selectcartype);
        rl_selectDriver = (RelativeLayout) view.findViewById(R.id.selectdriver);
        gv_carType = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
        gv_driver = (NoScrollGridView) view.findViewById(R.id.drivergridView);
        et_usecarpersonNum = (EditText) view.findViewById(R.id.txt_personnum);
        et_usecarHowlong = (EditText) view.findViewById(R.id.txt_usecarlong);
        actv_downcarAddr = (AutoCompleteTextView) view.findViewById(R.id.down_location);
        et_usecarBeizhu = (EditText) view.findViewById(R.id.ed_beizhu);
        tv_usecarPerson = (TextView) view.findViewById(R.id.useperson);
        btn_submit = (Button) view.findViewById(R.id.submit);
        pb_haszhuanche = (ProgressBar) view.findViewById(R.id.viewrefresh);
        // Created empty here; it gets an adapter only after a user list request completes, so it
        // has nothing to show before a department is picked.
        mSpinerPopWindow = new SpinerPopWindow(getActivity());

        // Pre-fills the phone from saved user info; choosing a user later overwrites it, and
        // submit reads whatever the field holds at that moment.
        et_phone.setText(str_phone);


    }

    /**
     * Only these views route to onClick; the department, user and time-unit views get their own
     * listeners once their data is ready.
     */
    private void initEvent(){
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_usecartime: //选择用车时间
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon: //定位用车地点
                findLocatoin();
                break;
            case R.id.btn_common: //选择上车地点（上车地点常用按钮点击事件）
                // isDownAddr must be set before commonUpCarAddr, because the popup's item click
                // reads it to decide which field gets the address.
                isDownAddr = false;
                commonUpCarAddr();
                break;
            case R.id.btn_common_down: //下车地点常用按钮
                isDownAddr = true;
                commonUpCarAddr();
                break;
            case R.id.selectcartype: //重新选择车型
                selectCarType();
                break;
            case R.id.selectdriver: //重新选择司机
                selectDriver();
                break;
            case R.id.submit: //提交
                submit();
                break;
            default:
                break;
        }
    }



    /**
     * Reads phone, user id, organ ids and server model from the "user_info_car" preferences, then
     * lets fragment arguments override them. When arguments exist, organid and userid are taken
     * from them as is (Bundle.getString gives null for a missing key), while servermodel and
     * centerOrganid fall back to the preferences when empty.
     */
    private void initData(){
        strs_usecarreason = getResources().getStringArray(R.array.use_car_reason_provice_inner);
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_phone = sharedPreferences.getString("phone","");
        str_userId = sharedPreferences.getString("id", "");
        str_centerOrgainId = sharedPreferences.getString("centerOrganid","");
        str_organId = sharedPreferences.getString("organid",""); //工作单位的id
        str_servermodel =sharedPreferences.getString("servermodel", "");
        Bundle bundle=getArguments();
        if (bundle != null) {
            str_sn=bundle.getString("sn");
            str_organId=bundle.getString("organid");
            str_userId=bundle.getString("userid");
            str_servermodel=bundle.getString("servermodel");
            str_centerOrgainId=bundle.getString("centerOrganid");
            if (TextUtils.isEmpty(str_servermodel)) {
                str_servermodel=sharedPreferences.getString("servermodel", "");
            }
            if (TextUtils.isEmpty(str_centerOrgainId)) {
                str_centerOrgainId=sharedPreferences.getString("centerOrganid","");
            }
        }
        // Time-unit labels; setDateTimeLevelSpinner makes entry 0 the default.
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        // Both car type lists start empty rather than null so selectCarType can pass them to the
        // car type screen before any result exists.
        list_carTypeModels = new ArrayList<CarTypeModel>();
        list_selectModels = new ArrayList<CarTypeModel>();
    }



    /**
     * 初始化用车事由的按钮
     */
    private void initUseCarReasonView(){
        // Adds one button per reason string from resources. All buttons get a
        // UseCarReasonButtonClickListener, which keeps one of them selected and copies its text
        // into the reason field.
        Log.e("gac", "initUserCarReasonView");
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(getActivity(),R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            // The index is stored as a string tag on each button.
            tv.setTag(i + "");
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);

        }
    }

    /**
     * 设置日期时间的spinner
     */
    private void setDateTimeLevelSpinner(){
        // Copies the unit labels into a list for SpinerAdapter and preselects the first one. The
        // choice is stored in str_timeLevelSelect and later appended to the duration, so a
        // duration of "3" and a chosen unit U are shown and posted as "3" followed by U.
        final List<String> listType=new ArrayList<String>();
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        SpinerAdapter mAdapter=new SpinerAdapter(getActivity(),listType);
        mAdapter.refreshData(listType,0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        // Local popup for the unit picker; it hides the field of the same name and stays reachable
        // through the two listeners that capture it.
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos>=0 && pos<=listType.size()){
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The stored value is lower-cased while the label keeps its original case.
                    str_timeLevelSelect = (value.toLowerCase());
                }
            }
        });

        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup width is set to the anchor's current width each time it opens, so it
                // lines up with the label after layout.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    /**
     *选择用车时间的view
     */
    private void selectUseCarTime(){
        // Shows the date picker at the bottom of the activity's root view; the chosen date comes
        // back through SelectTimeReceiver, not as a return value.
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 是否显示司机的显示框
     */
    private void haszhuanche() {
        // Posts the organ id and stores the "result" string in str_haszhuanche. A null result map
        // only hides the progress bar and leaves the driver row as it was.
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid", str_organId);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), pb_haszhuanche);
        commAsyncTask.setShowDialog(2);
        pb_haszhuanche.setVisibility(View.VISIBLE);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                pb_haszhuanche.setVisibility(View.GONE);
                if (resultMap != null) {
                    str_haszhuanche = (String) resultMap.get("result");
                    // The same check decides whether the confirmation dialog shows the driver
                    // line.
                    if (isShowDriver()) {
                        rl_selectDriver.setVisibility(View.VISIBLE);
                        gv_driver.setVisibility(View.VISIBLE);
                    } else {
                        rl_selectDriver.setVisibility(View.GONE);
                        gv_driver.setVisibility(View.GONE);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }

    private boolean isShowDriver() {
        // Comparing from the literal means a null or missing result counts as no driver picking.
        return "success".equals(str_haszhuanche);
    }

    /**
     * 初始化用车部门的spinner
     */
    private void initDepartmentSpinner(){
        // Requests the department list without parameters. On success the names fill a local
        // spinner popup bound to tv_department, and the department choice is reset so submit
        // refuses until the user picks one.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // The answer can arrive after the fragment is detached; getActivity and getString
                // need it attached, so the callback does nothing then.
                if(isAdded()){
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        Log.e("gac", "gacgacresultMap:" + resultMap);
                        String reqResultStr = resultMap.get("model").toString();
                        // The "model" string is parsed to a map, and its "list" entry is turned
                        // back into a string and converted to typed objects; the TypeToken carries
                        // the generic element type Gson needs.
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>(){};
                        final List<SpinnerModel> taskPOJOList= StringUtils.convertMapToList(listStr, typeToken);
                        // An empty department list shows a toast and leaves tv_department without
                        // a click listener, so no department can be picked.
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            ActivityUtils.toast(getActivity(), getString(R.string.nodept));
                            return;
                        }
                        final List<String> mListType=new ArrayList<String>();
                        if (null != taskPOJOList){
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getDeptname());
                            }
                            SpinerAdapter mAdapter=new SpinerAdapter(getActivity(),mListType);
                            mAdapter.refreshData(mListType,0);
                            // The "-1" id with an empty name marks "none chosen": submit rejects
                            // the empty name, and initUseCarPersonByDepartId treats "-1" as no
                            // department.
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                            final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    if (pos>=0 && pos<=mListType.size()){
                                        String value = mListType.get(pos);
                                        tv_department.setText(value.toString());
                                        str_selectDepartment = ""+ taskPOJOList.get(pos).getDeptname();
                                        str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                        // Each department choice immediately reloads the user list
                                        // for that department.
                                        initUseCarPersonByDepartId(str_selectDepartmentId);
                                    }
                                }
                            });

                            tv_department.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSpinerPopWindow.setWidth(tv_department.getWidth());
                                    mSpinerPopWindow.showAsDropDown(tv_department);
                                }
                            });
                        }
                    }
                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }

    /**
     * 上车地点常用按钮点击显示pop
     */
    private void commonUpCarAddr(){
        // Toggles the shared address popup. When it opens, a cached list is shown at once; only an
        // empty cache triggers a request, so the first open shows the popup with its loading view
        // until the data arrives.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {
            popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if(list_upcarAddr != null && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }

        }
    }

    /**
     * 请求常用地点列表
     */
    private void excuteCommonUpCarAddr(){
        // Fetches the saved addresses, passing the popup's loading layout to the task. An empty
        // answer closes the popup with a toast; otherwise the list is cached in list_upcarAddr and
        // shown.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if(isAdded()){
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                        TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>(){};
                        List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: "+(taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList == null || taskPOJOList.size() == 0){
                            dismissCommonUpCarAddrPopWindow();
                            showCustomToast(getString(R.string.nouplocation));
                            return;
                        }
                        // Later opens reuse this cache for both pickup and drop-off, since
                        // commonUpCarAddr requests only when the list is empty.
                        list_upcarAddr = taskPOJOList;
                        CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    /**
     * 关闭常用地点的popupwindow
     */
    private void dismissCommonUpCarAddrPopWindow(){
        // The null and showing checks let this run from the request callback even when the popup
        // was closed meanwhile.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    /**
     * 初始化常用地点的PopupWindow
     */
    private void initUpCarAddrPopupWindow() {
        // Builds the address popup once at full width. Focusable plus outside-touchable lets a tap
        // outside close it. The loading view and list view found here are the ones used by
        // excuteCommonUpCarAddr.
        view_upcarAddr = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        rl_upcarAddr.setOnClickListener(this);
        // A view keeps a single click listener, so this one replaces the onClick routing set just
        // above; touching the popup's backdrop closes it.
        rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });
        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int which, long arg3) {

                // which indexes list_upcarAddr, the same list given to the adapter, so the clicked
                // row and model match.
                UpLocationModel modle = list_upcarAddr.get(which);
                if (null != modle) {
                    // 将点击常用地点的值显示的地点中
                    if (isDownAddr) {
                        actv_downcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    } else {
                        et_upcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    }

                }
            }
        });
    }

    /**
     * 根据部门id请求接口获取对应的用车人的信息
     * @param id 部门id
     */
    private void initUseCarPersonByDepartId(String id){
        // The empty list and adapter are built first so that both the failure and the empty-answer
        // paths can install them, wiping users left over from the previous department. On success
        // the user id, name and phone are reset, so a new user must be chosen before submit
        // passes.
        final List<String> mListType=new ArrayList<String>();
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(),mListType);
        // "-1" is the department placeholder set by initDepartmentSpinner, so it is treated like a
        // missing id.
        if(TextUtils.isEmpty(id) || "-1".equals(id)){
            ActivityUtils.toast(getActivity(), getString(R.string.noperson));
            return;
        }
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("deptid", ""+id);
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                Log.e("gac", "Use car person info resultMap:" + resultMap);
                if(isAdded()){
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                        // Installing the empty adapter and clearing the text keeps the previous
                        // department's users from being picked after a failed load.
                        mSpinerPopWindow.setAdatper(mAdapter);
                        tv_usecarPerson.setText("");
                    } else {//返回正确的数据
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            ActivityUtils.toast(getActivity(), getString(R.string.noperson));
                            Log.e(TAG, "list clear");
                            // 重新设置适配器，适配器中的listypes是空的这样可以清空本来的数据
                            mSpinerPopWindow.setAdatper(mAdapter);
                            tv_usecarPerson.setText("");
                            return;
                        }
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getRealname());
                        }

                        mAdapter.refreshData(mListType, 0);
                        // Resetting these makes submit's user check fail until an item is picked
                        // from the new list.
                        str_useCarPersionId = "-1";
                        str_usecarPersonName = "";
                        str_phone = "";
                        tv_usecarPerson.setText("");
                        tv_usecarPerson.setHint(R.string.selectusecarperson);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_usecarPerson.setText(value.toString());
                                    str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                    str_useCarPersionId = taskPOJOList.get(pos).getId();
                                    // Picking a user copies that user's phone into the phone
                                    // field, replacing any typed number; edits made afterwards are
                                    // what submit sends.
                                    str_phone = taskPOJOList.get(pos).getPhone();
                                    et_phone.setText(str_phone);

                                }
                            }
                        });

                        // tv_usecarPerson gets its click listener only here, so the user picker
                        // cannot open before one successful load.
                        tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                                mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                            }
                        });
                    }
                }
            }
        });
        task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
    }

    /**
     * 定位到当前位置
     */
    private void findLocatoin(){
        // Creates a fresh BDLoacationsingle on each tap and polls it off the UI thread; the city
        // string, or the "error" marker, comes back to onPostExecute.
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Polls, pausing between calls, until getCity returns a non-null value or the
                // fragment leaves its activity. The string "error" is then handled as a failed
                // lookup.
                String location = null;
                // 等待定位结果
                while(location == null) {
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (!isAdded()) {
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }
                }
                // Written on the background thread; submit reads the pickup field again anyway, so
                // this value matters only until then.
                str_location = location;
                return str_location;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background polling starts, so the progress bar
                // shows for the whole wait.
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                progreeelocationBar.setVisibility(View.GONE);
                // If the fragment left its activity, nothing is shown, since getString and the
                // views need it attached.
                if (!isAdded()) {
                    return;
                }
                // "error" is the marker doInBackground sets when polling stopped because the
                // fragment was detached.
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
                    et_upcarAddr.setText(s);
                }

            }



        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * fragment可见状态改变时的方法
     * @param isVisibleToUser true--可见 false--不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Used when the fragment is a page whose visibility changes; the stored flag gates the
        // date receiver.
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo", "isVisibleToUser： "+ isVisibleToUser);
        if (isVisibleToUser) {
            flag = true;
        }else{
            flag = false;
        }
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
    public void onDestroy() {
        // Pairs with registerReceiver in onCreateView; it relies on the fragment still being
        // attached here, since unregistering uses getActivity.
        super.onDestroy();
        unregisterReceiver();
    }

    // 选择司机
    private void selectDriver() {
        // Opens the driver picker with request code 1. carids is filled only when exactly one car
        // type is chosen and it is marked "1" in iszhuanche, for example one such type with id 12
        // sends "12"; any other selection sends "". The previous driver ids go back as selectIds.
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        Log.e("gac", "rent organid is not null");
        bundle.putString("rentorganid", "");
        String carids = "";
        if (list_selectModels != null && list_selectModels.size() == 1) {
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                carids = list_selectModels.get(0).getId();
            }
        }
        // list_selectIds came from getStringArrayListExtra, so the cast holds; it is null before
        // the first driver result.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * 选择车型
     */
    private void selectCarType() {
        // Opens the car type screen with the current selection and the full type list so it can
        // restore both, plus the driver flag from haszhuanche. The result returns under
        // REQUEST_CAR_TYPE.
        Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
        selectCarTypeIntent.putExtra("carSelect", 1);
        selectCarTypeIntent.putExtra("orgId", str_organId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) list_selectModels);
        bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
        bundle.putString("userid", str_userId);
        bundle.putString("organid", str_organId);
        bundle.putString("haszhuanche",str_haszhuanche);

        String applycartypenameid = "";
        bundle.putString("carsignid", applycartypenameid);
        selectCarTypeIntent.putExtras(bundle);
        startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches only on the request code and a non-null Intent. The driver list and ids are
        // replaced by the returned ones and shown in the driver grid.
        if (requestCode == 1 && data != null) { //选择司机
            // clear empties the old list object before the field is pointed at the returned list.
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) { //选择车型
            Bundle bundle = data.getExtras();
            if(bundle != null){
                // The returned "flag" replaces zflag, which decides how the grid and the
                // confirmation dialog present the selection.
                zflag = bundle.getString("flag");
                Log.d("lyyo", "-----zflag: "+zflag);
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                CarTypeSelectAdapter adater;
                // "1" builds the adapter with false, any other value with true.
                if(!TextUtils.isEmpty(zflag) && "1".equals(zflag)){
                    adater = new CarTypeSelectAdapter(getActivity(), list_selectModels, false);
                    gv_carType.setAdapter(adater);
                }else{
                    adater = new CarTypeSelectAdapter(getActivity(), list_selectModels, true);
                    gv_carType.setAdapter(adater);
                }
            }
        }
    }

    /**
     * 将司机模型集合变换成字符串,数据格式即是，一个里面，司机id|司机姓名|图片路径
     */
    private String getStringByListMode(List<DriverModel> model) {
        // Joins drivers as id|name|image, with commas between drivers and none at the end; two
        // drivers d1 (A, a.png) and d2 (B, b.png) give "d1|A|a.png,d2|B|b.png". Null or empty
        // input gives "".
        String str = "";
        if (model == null || model.size() == 0) {
            return str;
        }
        for (int i = 0; i < model.size(); i++) {
            if (i == model.size() - 1) {
                str = str + model.get(i).getId() + "|";
                str = str + model.get(i).getDrivername() + "|";
                str = str + model.get(i).getImg();
            } else {
                str = str + model.get(i).getId() + "|";
                str = str + model.get(i).getDrivername() + "|";
                str = str + model.get(i).getImg() + ",";
            }
        }
        return str;
    }


    private void registerReceiver(){
        // Listens on the activity for the date-selection action; the receiver is kept in
        // timeReceiver so onDestroy can unregister the same instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        getActivity().registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(timeReceiver);
    }

    /**
     * 用车时间收到广播后的处理
     */
    private class SelectTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The date is always stored in str_timeSelected, but shown only while this page is
            // visible; submit reads the text view, so a date received while hidden is not used.
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac","str_timeSelected:" + str_timeSelected);
                Log.e("gac","flag:" + flag);
                if (flag) {
                    tv_usecartime.setText(str_timeSelected);
                }
            }
        }
    }


    /**
     * 提交用车信息
     */
    private void submit(){
        // Reads every input, builds the car type and driver strings, then checks the required
        // fields in a fixed order; the first failed check shows its toast and stops. Person count,
        // drop-off and remarks are optional.
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        //将选择的id集合转换成字符串
        String driverstr = listToString(list_selectedDriver);
        String cartypeIds;
        String cartypestr;
        if (!TextUtils.isEmpty(str_haszhuanche) && "success".equals(str_haszhuanche)){
             cartypeIds = carTypeListToString(list_selectModels);
        }else{
             cartypeIds = carTypeListToString2(list_selectModels);
        }

        // This local boolean hides the String field zflag inside submit; it is true when any
        // chosen car type is marked "1".
        boolean zflag = iszhuanche(list_selectModels);
        // For that case every type is sent as "id|0"; otherwise counts are sent. Types with id 5
        // (count 2) and id 8 (count 1) give "5|0,8|0" or "5|2,8|1".
        if (zflag){
            cartypestr = carTypeListToString(list_selectModels);
        }else{
            cartypestr = carTypeListToString2(list_selectModels);
        }
        // The name check also rejects the "-1" placeholder that initDepartmentSpinner sets,
        // because its name is "".
        if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
            showCustomToast(getString(R.string.deptnotnull));
            return;
        }
        if (TextUtils.isEmpty(str_usecarPersonName) || TextUtils.isEmpty(str_useCarPersionId)) {
            showCustomToast(getString(R.string.deptpersonnotnull));
            return;
        }
        if (TextUtils.isEmpty(str_phone)) {
            showCustomToast(getString(R.string.usephonenotnull));
            return;
        }
        if (TextUtils.isEmpty(str_timeSelected)) {
            showCustomToast(getString(R.string.usecartimenotnull));
            return;
        }
        if (TextUtils.isEmpty(shichang)) {
            showCustomToast(getString(R.string.shichangnotnull));
            return;
        }
        if (TextUtils.isEmpty(str_location)) {
            showCustomToast(getString(R.string.uolocationnull));
            return;
        }
        if (TextUtils.isEmpty(reason)) {
            showCustomToast(getString(R.string.reasonnull));
            return;
        }
        // Empty only when no car type is selected, since both formats write at least "id|…" per
        // entry.
        if (TextUtils.isEmpty(cartypestr)) {
            showCustomToast(getString(R.string.carnull));
            return;
        }
        // A driver is required only when a chosen car type is marked "1", whatever isShowDriver
        // says.
        if (zflag) {//智能专车
            if (TextUtils.isEmpty(driverstr)) {
                showCustomToast(getString(R.string.selectzhuanchedriver));
                return;
            }
        }


        // The checked values go to the confirmation dialog; the request is sent only from its
        // confirm button.
        submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected,
                renshu, shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr);
    }

    /**
     * 弹出dialog显示信息，有确认提交按钮
     */
    private void submitDialog(final String deptidSelect, String deptnameSelect, final String personidSelect,
                              String personnameSelect, String phoneinputSelect, final String usecarDateSelect,
                              final String renshu, final String shichang, final String dateDanweiSelect,
                              final String uplocationInput, final String downlocation, final String reason,
                              final String beizhu, final String cartypestr, final String driverstr){
        // Fills a confirmation dialog with the checked values and sends the request when it is
        // confirmed. The current tab read from the "currentposition" preferences is posted as
        // "index".
        SharedPreferences currentsp = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        String mCurrentTab=currentsp.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: "+mCurrentTab);
        View view_carDialogShow = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show,null);
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), view_carDialogShow,
                getString(R.string.orderdetails), 1.0f, 0.5f);
        LinearLayout showprovince_dialog = (LinearLayout) view_carDialogShow.findViewById(R.id.showprovice);
        // The province row of the shared dialog layout is hidden for this form.
        showprovince_dialog.setVisibility(View.GONE);
        TextView userdepte_dialog = (TextView) view_carDialogShow.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView) view_carDialogShow.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView) view_carDialogShow.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView) view_carDialogShow.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView) view_carDialogShow.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog = (TextView) view_carDialogShow.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView) view_carDialogShow.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocation_dialog = (TextView) view_carDialogShow.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason_dialog = (TextView) view_carDialogShow.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog = (TextView) view_carDialogShow.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcar_dialog = (TextView) view_carDialogShow.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver_dialog = (TextView) view_carDialogShow.findViewById(R.id.userselectdriver_dialog);
        RelativeLayout rl_selectDriver = (RelativeLayout) view_carDialogShow.findViewById(R.id.selectdriver_dialog);
        Button submit_dialog = (Button) view_carDialogShow.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) view_carDialogShow.findViewById(R.id.cancel_button);
        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Duration and unit are joined with no separator, the same string posted as "days".
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);


        // The driver line follows the server flag, not the zhuanche check that submit used.
        if (isShowDriver()) {
            rl_selectDriver.setVisibility(View.VISIBLE);
            userselectdriver_dialog.setVisibility(View.VISIBLE);
        } else {
            rl_selectDriver.setVisibility(View.GONE);
            userselectdriver_dialog.setVisibility(View.GONE);

        }

        // Driver names joined with commas for display; the posted driverstr carries ids instead.
        String drivernamestr = "";
        if (list_selectedDriver != null) {
            for (int i = 0; i < list_selectedDriver.size(); i++) {
                if (i == list_selectedDriver.size() - 1) {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName() + ",";
                }
            }
        }

        userselectdriver_dialog.setText(drivernamestr);
        String cartypenamestr = "";
        // With an organ id and zflag "1", cars are listed as type:count, for example
        // "Sedan:2,Van:1"; otherwise, including when no organ id is set, car numbers are listed.
        if (!TextUtils.isEmpty(str_organId)) {
            Log.d("lyyo", "---------cartype-sss-------zflag: "+zflag);
            if ("1".equals(zflag)){
                Log.d("lyyo", "---------cartype---------");
                if (list_selectModels != null) {
                    for (int i = 0; i < list_selectModels.size(); i++) {
                        if (i == list_selectModels.size() - 1) {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount();
                        } else {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }else{
                Log.d("lyyo", "---------carno---------: "+list_selectModels.size());
                if (list_selectModels != null) {
                    for (int i = 0; i < list_selectModels.size(); i++) {
                        if (i == list_selectModels.size() - 1) {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno();
                        } else {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }
        }else {
            Log.d("lyyo", "---------carno-s--------");
            if (list_selectModels != null) {
                for (int i = 0; i < list_selectModels.size(); i++) {
                    if (i == list_selectModels.size() - 1) {
                        cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno();
                    } else {
                        cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno() + ",";
                    }
                }
            }
            userselectcar_dialog.setText(cartypenamestr);
        }


        // Closes the dialog first, then posts the application. "flag" here is the String field
        // zflag, since submit's boolean of that name is not in scope.
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                reqParmMap.put("sn",str_sn);
                    reqParmMap.put("days", shichang + dateDanweiSelect);
                    reqParmMap.put("organid", str_organId);
                    reqParmMap.put("renshu", renshu);
                    reqParmMap.put("startusetime", usecarDateSelect);
                    reqParmMap.put("upplace", uplocationInput);
                    reqParmMap.put("downplace", downlocation);
                    reqParmMap.put("reason", reason);
                    Log.e("gac", "cartypestr:" + cartypestr);
                    reqParmMap.put("selectcartype", cartypestr);
                    reqParmMap.put("selectdriver", driverstr);
                    reqParmMap.put("usepersonphone", phoneinputSelect);
                    reqParmMap.put("useperson", personnameSelect);
                    reqParmMap.put("flag", zflag);
                reqParmMap.put("user",personidSelect);
                reqParmMap.put("beizu",beizhu);
                reqParmMap.put("index",mCurrentTab);
                reqParmMap.put("shenzhimodel","shenzhi");

                // No progress view is passed to this task.
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        if (resultMap!=null){
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            // On "success" the server message is shown and the static
                            // ApplyCarMainActivity instance, when set, is finished. "fail" shows
                            // the message, and any other result gives no feedback.
                            if("success".equals(result)){
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                if (ApplyCarMainActivity.instance != null) {
                                    ApplyCarMainActivity.instance.finish();
                                }
                            }else if("fail".equals(result)){
                                ActivityUtils.toast(getActivity(), message);
                            }
                        }
                    }
                });
                commAsyncTask.execute(Constant.APPLY_OUT_CAR_URL, reqParmMap);

            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carDialog.dismiss();
            }
        });
    }

    /**
     * 把list转换为String数据
     */
    private String listToString(List<DriverModel> selectIds) {
        // Joins driver ids with "|" and no trailing separator, so ids d1 and d2 give "d1|d2"; null
        // or empty gives "".
        String str = "";
        if (selectIds != null && selectIds.size() != 0) {
            for (int i = 0; i < selectIds.size(); i++) {
                if (i == selectIds.size() - 1) {
                    str = str + selectIds.get(i).getId();
                } else {
                    str = str + selectIds.get(i).getId() + "|";
                }
            }
        }
        return str;
    }

    /**
     * 将CarType存放的类型数据转换为字符串
     */
    private String carTypeListToString(List<CarTypeModel> models) {
        // Writes each type id followed by "|0", comma-separated; ids 5 and 8 give "5|0,8|0".
        String str = "";
        if (models != null && models.size() != 0) {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str = str + models.get(i).getId() + "|0";
                } else {
                    str = str + models.get(i).getId() + "|0,";
                }
            }
        }
        return str;
    }


    private String carTypeListToString2(List<CarTypeModel> models) {
        // Writes each type id with its selected count, comma-separated; id 5 with 2 and id 8 with
        // 1 give "5|2,8|1".
        String str = "";
        if (models != null && models.size() != 0) {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str = str + models.get(i).getId() + "|" + models.get(i).getSelectedCount();
                } else {
                    str = str + models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
                }
            }
        }
        return str;
    }


    /**
     * 判断是否是智能专车（司机）
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        // True when at least one model has iszhuanche exactly "1"; null or empty input is false,
        // and the loop stops at the first match.
        boolean flag = false;
        if (listItems == null || listItems.size() == 0) {
            return flag;
        }
        for (CarTypeModel m : listItems) {
            String iszhuanche = m.getIszhuanche();
            if ("1".equals(iszhuanche)) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    /**
     * 使用reason的监听事件
     *
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Keeps one reason selected by disabling the tapped button and re-enabling the
            // previous one. Tapping A and then B leaves A enabled and B disabled. The chosen text
            // replaces the reason field, which can still be edited by hand.
            TextView tv = (TextView) v;
            if (tv_selected == null) {
                tv_selected = tv;
            }else {
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            et_usecarreason.setText(reason);
        }

    }

}
