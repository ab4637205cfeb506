/*
 * Runs a car-request form. On creation it loads user and organization ids from shared preferences
 * and the fragment arguments, builds the reason buttons and the time-unit spinner, and starts two
 * network requests: one for the department list and one asking whether dedicated cars exist.
 * Picking a department looks up its people, and picking a person fills the phone field. Car types
 * and drivers come back from separate picker activities through onActivityResult, and dates arrive
 * by broadcast. submit checks the fields in a fixed order, a confirmation dialog summarises them,
 * and confirming posts the request and closes the host apply activity on success.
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
import android.view.WindowManager;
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
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApplyCityOtherCityCarFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = ApplyCityOtherCityCarFragment.class.getName();
    private EditText et_usecarreason, et_phone, et_usecarpersonNum, et_usecarHowlong, et_usecarBeizhu,et_upcarAddr;
    private TextView tv_usecartime, tv_department,tv_usecarPerson;
    private String[] strs_usecarreason,strs_timeLevel;
    private LinearLayout ll_user_car_reasonLayout;
    private TextView tv_selected,postzhiwuView;
    private SelectTimeReceiver timeReceiver;
    /**
     * Form state shared between callbacks. After their lists load, the department and person ids
     * start as "-1" with empty names. str_phone is overwritten by the chosen person's phone and is
     * read again from the phone field in submit.
     */
    private String str_phone, str_timeSelected,str_timeLevelSelect,str_usecarPersonName,str_useCarPersionId,str_selectDepartment,str_selectDepartmentId;
    private LinearLayout ll_findLocation,ll_upcarAddrLoading,showuzhiwu;
    /**
     * Mirrors setUserVisibleHint. SelectTimeReceiver writes a received date into the time label
     * only while this is true.
     */
    private boolean flag = false;
    private DateSelectView dateSelectView;
    private BDLoacationsingle bdLoacationsingle;
    private String str_location;
    private ProgressBar progreeelocationBar,progreeepersonBar,progreeedeptBar;
    private Context context;

    private NoScrollGridView gv_carType,gv_driver;
    private RelativeLayout rl_selectCarType,rl_selectDriver;
    /**
     * Request code for both car picker activities. The driver picker uses the literal code 1, so
     * the two codes must stay different for onActivityResult to tell the replies apart.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private List<CarTypeModel> list_carTypeModels;
    private List<CarTypeModel> list_selectModels;
    /**
     * Ids returned by the driver picker and sent back to it on the next selectDriver call. It
     * stays null until the first driver result arrives.
     */
    private List<String> list_selectIds;

    private TextView tv_timeLevel;
    /**
     * Raw "result" string of the dedicated-car query. isShowDriver compares it with "success" for
     * some areas, and selectCarType passes it on to the pager picker.
     */
    private String str_haszhuanche;
    /**
     * Whether str_centerOrgainId is empty decides which car picker opens, which car string format
     * is sent and which car summary the dialog shows.
     */
    private String str_centerOrgainId,str_organId, str_servermodel,str_areaid;

    private Button btn_upcarAddr, btn_submit,btn_downcarAddr;
    private PopupWindow popupWindow_upcarAddr;
    private RelativeLayout rl_upcarAddr;
    private ListView lv_upcarAddr;
    /**
     * Cache of common addresses. commonUpCarAddr only goes to the network while this list is
     * empty, and one successful fetch replaces it.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
    private ProgressBar pb_haszhuanche;
    private View view_upcarAddr;
    private AutoCompleteTextView actv_downcarAddr;
    /**
     * Flag string returned by the car-type picker; it starts as "1". Under a center organization,
     * "1" selects the type-and-count summary and the adapter variant, and the string is sent as
     * the "flag" request parameter.
     */
    private String zflag = "1";
    /**
     * Popup for the use-car person list. Each department change swaps a new adapter and item
     * listener into this same instance.
     */
    SpinerPopWindow mSpinerPopWindow;
    /**
     * True once a position has been picked from the position list. It is reset together with
     * positionType whenever a reason tap hides the position row.
     */
    private boolean selectFlag=false;
    private String positionType;
    /**
     * Chooses which field a tapped common address fills: true for the drop-off field, false for
     * the pick-up field. onClick sets it just before the shared popup opens.
     */
    private boolean isDownAddr = false;


    /**
     * 申请车辆sn
     */
    private String str_sn;
    /**
     * 当前登录用户的id
     */
    private String str_userId;
    private ProgressBar progreeezhiwu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_applycar_other_servicecenter, container, false);
        // initData must run before initView, because initView reads str_areaid for the date delay
        // and str_phone for the phone field. initView in turn sets context and the views that the
        // later listeners, spinners and requests use.
        initData();
        initView(view);
        initEvent();

        registerReceiver();
        initDepartmentSpinner();
        initUseCarReasonView();

        // The address popup and its loading view must exist before either address button is
        // tapped. commonUpCarAddr shows the popup directly, and excuteCommonUpCarAddr passes the
        // loading view to its task.
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();
        haszhuanche();

        return view;
    }

    private void initView(View view) {
        Log.e("gac", "initView");
        // context is stored here, so initDepartmentSpinner and the other requests that pass
        // context can only run after initView.
        context = getActivity();
        progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);
        et_usecarreason = (EditText) view.findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText) view.findViewById(R.id.txt_phone);
        tv_usecartime = (TextView) view.findViewById(R.id.txt_usecartime);
        tv_department = (TextView) view.findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText) view.findViewById(R.id.up_location);
        btn_upcarAddr = (Button) view.findViewById(R.id.btn_common);
        // The date picker has to exist before carUseTimeLimit, two lines below, sets its
        // delayMinutes.
        dateSelectView = new DateSelectView(getActivity());
        showuzhiwu=(LinearLayout)view.findViewById(R.id.showuzhiwu);
        progreeezhiwu=(ProgressBar)view.findViewById(R.id.progreeezhiwu);
        postzhiwuView=(TextView)view.findViewById(R.id.postzhiwu);

        carUseTimeLimit(str_areaid);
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

        // Prefills the phone from preferences. Picking a person later replaces this text with that
        // person's phone.
        et_phone.setText(str_phone);
        btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down);
        // This field popup is later reused by initUseCarPersonByDepartId for the person list.
        mSpinerPopWindow= new SpinerPopWindow(getActivity());
    }

    /**
     * Only these seven views are routed to onClick. The unit, department, person and position
     * labels get their own listeners once their lists have loaded.
     */
    private void initEvent() {
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);
    }

    /**
     * 按地区设置可用车时间限制
     */
    private void carUseTimeLimit(String areaid) {
        // Two exact area ids give the date picker a delayMinutes of 30; every other id gives 0.
        // areaid comes from preferences with an empty default, so an empty id takes the 0 branch.
        if (areaid.equals("0100102103")||areaid.equals("0100102112109")){
            dateSelectView.delayMinutes = 30;
        }
        else {
            dateSelectView.delayMinutes = 0;

        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id", "");
        str_centerOrgainId =  sharedPreferences.getString("centerOrganid","");

        str_organId = sharedPreferences.getString("organid","");
        str_servermodel = sharedPreferences.getString("servermodel","");
        str_areaid=sharedPreferences.getString("areaid","");

        // Arguments take precedence. When a bundle exists, organid and userid are replaced by its
        // values even if those keys are absent, in which case they become null. servermodel and
        // centerOrganid fall back to the preference values when the bundle gives an empty value.
        // The application sn comes only from the arguments, and areaid only from preferences.
        Bundle bundle = getArguments();
        if (bundle != null) {
            str_sn = bundle.getString("sn");
            str_organId=bundle.getString("organid");
            str_userId=bundle.getString("userid");
            str_servermodel=bundle.getString("servermodel");
            str_centerOrgainId=bundle.getString("centerOrganid");


            if(TextUtils.isEmpty(str_servermodel))
            {
                str_servermodel =  sharedPreferences.getString("servermodel","");
            }

            if(TextUtils.isEmpty(str_centerOrgainId)){
                str_centerOrgainId =  sharedPreferences.getString("centerOrganid","");
            }

        }
        // Both car lists start empty rather than null, so the pickers, submit and the dialog can
        // iterate them before any picker result arrives.
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        list_carTypeModels = new ArrayList<CarTypeModel>();
        list_selectModels = new ArrayList<CarTypeModel>();



    }

    /**
     * 初始化用车原因布局
     */
    private void initUseCarReasonView() {
        Log.e("gac", "initUserCarReasonView");
        // Creates one reason button per entry of the reasons array. Each text view is tagged with
        // its index as a string, and every button gets a UseCarReasonButtonClickListener, which
        // keeps at most one button disabled, meaning selected, at a time.
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag(i + "");
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }


    /**
     * 设置时间调整下拉框
     */
    private void setDateTimeLevelSpinner() {
        // Copies the unit array into a list for the adapter. The first unit is shown and stored as
        // the default, so submit has a unit even if the spinner is never opened.
        final List<String> listType = new ArrayList<String>();
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), listType);
        mAdapter.refreshData(listType, 0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];

        // This local popup shadows the field of the same name, so the unit spinner and the person
        // spinner stay separate popups.
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);

        mSpinerPopWindow
                .setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= listType.size()) {
                            String value = listType.get(pos);
                            tv_timeLevel.setText(value.toString());
                            // The stored unit is lower-cased while the label keeps the original
                            // text. submitDialog appends the stored form to the duration, so "3"
                            // becomes "3" followed by the unit.
                            str_timeLevelSelect = value.toLowerCase();
                        }
                    }

                });
        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup width is set to the label's width each time it opens, because the
                // label width is only known after layout.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });

    }

    /**
     * 选择用车时间
     */
    private void selectUseCarTime() {
        // Shows the picker at the bottom of the activity's root view. The chosen value does not
        // come back from this call; it reaches tv_usecartime through SelectTimeReceiver.
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 判断是否有专车
     */
    private void haszhuanche() {
        // Sends the center organization id and keeps the returned result string. When a result map
        // arrives, the driver row is shown or hidden through isShowDriver. With a null map the row
        // keeps its layout visibility and str_haszhuanche stays null, which isShowDriver treats as
        // not "success".
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid", str_centerOrgainId);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (resultMap != null) {
                    str_haszhuanche = (String) resultMap.get("result");
                    Log.e(TAG, "haszhuanche:" + str_haszhuanche);
                    if (isShowDriver()) {
                        rl_selectDriver.setVisibility(View.VISIBLE);
                    } else {
                        rl_selectDriver.setVisibility(View.GONE);
                    }
                }

            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);

    }

    /**
     * 判断是否显示选择专车
     *
     * @return
     */
    private boolean isShowDriver() {
        Log.e(TAG,"huanningid:"+str_areaid);

        // Only area ids that start with one of four prefixes, or equal one exact id, depend on the
        // query result; for them the driver row shows only when str_haszhuanche is "success". Any
        // other area id, including an empty one, always shows it. For example, an id starting with
        // the fourth prefix and a result of "fail" returns false.
        if (str_areaid.startsWith("0100102112104")||str_areaid.startsWith("0100102112100")||str_areaid.startsWith("0100102109103")
                ||str_areaid.startsWith("0100102105")||str_areaid.equals("0100102103")){
            return "success".equals(str_haszhuanche);//否则判断是否有专车 ,再设置是否需要选择司机
        }
        return true;
    }

    /**
     * 初始化职务选择下拉框
     */
    private void initPostSpinner() {
        // The position request passes no progress view to the task. Instead progreeezhiwu is shown
        // here and hidden at the start of the callback, before the isAdded check, so it is hidden
        // even if the fragment has left its activity.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context,null);
        task.setShowDialog(2);
        progreeezhiwu.setVisibility(View.VISIBLE);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                progreeezhiwu.setVisibility(View.GONE);
                if (isAdded()) {
                    String res = (String) resultMap.get("result");
                    String message= (String) resultMap.get("message");
                    if (!res.equals("success")) {
                        ActivityUtils.toast(getActivity(), message);

                    } else {
                        // Parsing shared with the other list queries: the "model" value is turned
                        // into a map, and that map's "list" entry into a list of SpinnerModel. The
                        // anonymous TypeToken subclass keeps the generic list type for Gson.
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        // With an empty list, postzhiwuView gets no click listener, so the
                        // position row stays visible but cannot open a list.
                        if (taskPOJOList==null||taskPOJOList.size() == 0) {
                            //未查询到职务信息
                            ActivityUtils.toast(getActivity(), message);
                            return;
                        }
                        final List<String> mListType = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getName());
                        }
                        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                        mAdapter.refreshData(mListType, 0);

                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                        mSpinerPopWindow.setAdatper(mAdapter);

                        mSpinerPopWindow
                                .setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        if (pos >= 0 && pos <= mListType.size()) {

                                            // selectFlag and positionType feed submitDialog. The
                                            // dialog shows the position row only when a position
                                            // was picked and it is not the "please select" text.
                                            // positionType is also sent as a request parameter.
                                            selectFlag=true;
                                            String value = mListType.get(pos);
                                            positionType=value;
                                            postzhiwuView.setText(positionType);
                                        }
                                        else {
                                            selectFlag=false;
                                        }
                                    }

                                });
                        postzhiwuView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(postzhiwuView.getWidth());
                                mSpinerPopWindow.showAsDropDown(postzhiwuView);
                            }
                        });
                    }
                }

            }
        });

        task.execute(Constant.GET_POST_URL, null);
    }




    /**
     * 初始化部门选择下拉框
     */
    private void initDepartmentSpinner() {
        // Department list query. It is run once from onCreateView with no request parameters, and
        // the department progress bar is passed to the task.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (isAdded()) {
                    String res = (String) resultMap.get("result");
                    if (!res.equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());

                    } else {
                        Log.e("gac", "gacgacresultMap:" + resultMap);
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            //未查询到部门信息，需要相关组织机构维护
                            ActivityUtils.toast(getActivity(), getString(R.string.nodept));
                            return;
                        }
                        final List<String> mListType = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getDeptname());
                        }
                        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                        mAdapter.refreshData(mListType, 0);

                        // Once a list exists, the department id and name are reset to "-1" and "".
                        // submit rejects an empty name, so the form cannot be sent until a
                        // department is picked.
                        str_selectDepartmentId = "-1";
                        str_selectDepartment = "";

                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                        mSpinerPopWindow.setAdatper(mAdapter);

                        mSpinerPopWindow
                                .setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        // The item index picks both the displayed name and the
                                        // model, so mListType and taskPOJOList must keep the same
                                        // order. Each pick starts a new person lookup, which
                                        // clears any person chosen under the previous department.
                                        if (pos >= 0 && pos <= mListType.size()) {
                                            String value = mListType.get(pos);
                                            tv_department.setText(value.toString());
                                            str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                            str_selectDepartmentId = taskPOJOList.get(pos).getId();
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
        });

        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }


    /*************************************** 常用上车地点PopupWindow相关 ****************************************/


    private void commonUpCarAddr() {
        // Works as a toggle: a tap while the popup is showing closes it. When opening, the cached
        // list is reused if it has entries; otherwise the list is fetched and fills the list view
        // when the request returns.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {
            popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            if (list_upcarAddr == null || list_upcarAddr.size() <= 0) {
                //如果集合被销毁或者集合数量小于等于0，从网络获取数据
                excuteCommonUpCarAddr();
            } else {
                //否则，直接展现数据
                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            }
        }

    }

    /**
     * 从网络查询常用地址数据
     */
    private void excuteCommonUpCarAddr() {
        // The popup's loading layout is passed as the task's progress view, so
        // initUpCarAddrPopupWindow must already have created it.
        final HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (isAdded()) {
                    String res = (String) resultMap.get("result");
                    if (!res.equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                        };
                        List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        // With no addresses, the popup is closed and a message shown. The cache
                        // stays empty, so the next open retries the request.
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            dismissCommonUpCarAddrPopWindow();
                            showCustomToast(getString(R.string.nouplocation));
                            return;
                        }
                        // Storing the list lets later opens skip the network. It also lets the
                        // item click listener index into the same list the adapter shows.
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
     * 关闭popupWindow
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    /**
     * 初始化常用地址相关popupWindow 相关组件
     */
    private void initUpCarAddrPopupWindow() {
        view_upcarAddr = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        // An ARGB colour with alpha 0x7f, giving a half-transparent black behind the list.
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        // With a background set and outside touch enabled, a tap outside the popup dismisses it.
        // Being focusable lets the popup take key events such as back.
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        rl_upcarAddr.setOnClickListener(this);

        // A tap on the dim layout around the list closes the popup.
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                //which为 item 的下标
                UpLocationModel modle = list_upcarAddr.get(which);
                // The tapped index is used directly on list_upcarAddr, which lines up with the
                // adapter because both hold the same cached list. isDownAddr, set when the popup
                // was opened, decides whether the drop-off or the pick-up field gets the address.
                // The popup closes in both cases.
                if (modle != null) {
                    if(isDownAddr){
                        actv_downcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    }else {
                        et_upcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 根据部门id查询用车人信息
     *
     * @param id
     */
    private void initUseCarPersonByDepartId(final String id) {
        // An empty id or the "-1" placeholder shows the no-person message and sends no request.
        if (TextUtils.isEmpty(id) || "-1".equals(id)) {
            ActivityUtils.toast(getActivity(), getString(R.string.noperson));
            return;
        }
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("deptid", "" + id);
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                Log.e("gac", "Use car person info resultMap:" + resultMap);
                if (isAdded()) {
                    // Before the result is checked, the person popup gets an empty adapter and the
                    // person name, id and str_phone are cleared. This way a failed or empty lookup
                    // leaves no person from the previous department selected. The phone field text
                    // is not cleared here, and submit reads the phone from that field.
                    final List<String> mListType = new ArrayList<String>();
                    final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                    mSpinerPopWindow.setAdatper(mAdapter);
                    tv_usecarPerson.setText("");
                    str_useCarPersionId = "-1";
                    str_usecarPersonName = "";
                    str_phone = "";
                    String res = (String) resultMap.get("result");
                    if (!res.equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {

                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            //未查询到用车人信息
                            ActivityUtils.toast(getActivity(), getString(R.string.noperson));
                            return;
                        }

                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getRealname());
                        }

                        // refreshData loads the names into the adapter. The person fields are
                        // cleared again, and the hint asks the user to make a selection.
                        mAdapter.refreshData(mListType, 0); //刷新数据 动态更新
                        str_useCarPersionId = "-1";
                        str_usecarPersonName = "";
                        str_phone = "";
                        tv_usecarPerson.setText("");
                        tv_usecarPerson.setHint(R.string.selectusecarperson);

                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {

                                // The same index drives the name, id and phone, so mListType and
                                // taskPOJOList must stay parallel. The chosen person's phone
                                // overwrites the phone field.
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_usecarPerson.setText(value.toString());
                                    str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                    str_useCarPersionId = taskPOJOList.get(pos).getId();
                                    str_phone = taskPOJOList.get(pos).getPhone();
                                    et_phone.setText(str_phone);

                                }
                            }

                        });
                        // The person label only opens a list after a lookup has succeeded with at
                        // least one person.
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

        // Only the department id is sent; the person progress bar is passed as the task's progress
        // view.
        task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
    }

    /**
     * 定位当前位置
     */
    private void findLocatoin() {
        // A new locating helper is created on each tap of the locate icon.
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
        // The polling loop runs on the thread pool executor, so it does not hold up tasks queued
        // on AsyncTask's serial default executor while it sleeps.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String location=null;
                // Polls getCity, pausing between calls, until it returns a non-null value or the
                // fragment leaves its activity. A result of "error" is reported
                // as a failure; any other value becomes the boarding address.
                while (location==null){
                    location= bdLoacationsingle.getCity();
                    if (location == null) {
                        if (!isAdded()) {
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }
                }
                // The found city is also kept in str_location, but submit later reads the pick-up
                // address again from its field.
                str_location=location;
                return str_location;
            }

            @Override
            protected void onPreExecute() {
                // The progress bar shows on the UI thread before polling starts.
                progreeelocationBar.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onPostExecute(String s) {
                // The progress bar is hidden before the isAdded check. A detached fragment then
                // returns without touching the address field or showing a toast.
                progreeelocationBar.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                // The "error" marker produces a failure toast; any other string becomes the
                // pick-up address.
                if(s.equals("error")){
                    showCustomToast(getString(R.string.currentloactionfailed));
                }
                else {
                    et_upcarAddr.setText(s);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo", "isVisibleToUser： " + isVisibleToUser);
        // Drives flag, so among receivers for the date action only a visible fragment writes into
        // its time label.
        if (isVisibleToUser) {
            flag = true;
        } else {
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
        super.onDestroy();
        // Undoes the registration made in onCreateView. The receiver is registered on the
        // activity, so it has to be removed when the fragment is destroyed.
        unregisterReceiver();
    }

    /********************************************* 用车—选择专车司机 *****************************************************/
    private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();

    /**
     * 选择驾驶员信息
     */
    private void selectDriver() {
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // The rent organization id is added only when a center organization id is known.
        if(  !TextUtils.isEmpty(str_centerOrgainId)){
            Log.e("gac", "rent organid is not null");
            bundle.putString("rentorganid",str_centerOrgainId);
        }
        // carids is filled only when exactly one car is selected and that car is flagged "1". With
        // no cars or several cars it is sent empty.
        String carids="";
        if (list_selectModels != null && list_selectModels.size() == 1) {
            String iszhuanche = list_selectModels.get(0).getIszhuanche();

            if (!TextUtils.isEmpty(iszhuanche)) {
                if ("1".equals(iszhuanche)) {
                    //传递选车id到下个界面
                    carids= list_selectModels.get(0).getId();
                }
            }

        }

        // Ids from the last driver result are sent back to the picker; before any result this
        // value is null.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid",str_userId);
        bundle.putString("carids",carids);
        intent.putExtras(bundle);
        // Request code 1 routes the reply to the driver branch of onActivityResult.
        startActivityForResult(intent, 1);



    }

    /**
     * 选择车辆信息
     */
    private void selectCarType() {
        // A known center organization opens the pager picker with carSelect 1, the organization
        // ids and the dedicated-car result. Otherwise the self picker opens with carSelect 0. Both
        // pickers get the current selected and available lists, so earlier choices carry over, and
        // both reply under REQUEST_CAR_TYPE.
        if(  !TextUtils.isEmpty(str_centerOrgainId)){
            Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 1);
            selectCarTypeIntent.putExtra("orgId", str_organId);

            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid",str_userId);
            String applycartypenameid="";
            bundle.putString("organid", str_centerOrgainId);
            bundle.putString("haszhuanche",str_haszhuanche);
            bundle.putString("carsignid",applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }
        else {

            Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid",str_userId);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the driver picker and REQUEST_CAR_TYPE (0) the car pickers. A null
        // data intent leaves the current selections unchanged.
        if (requestCode == 1 && data != null) {
            // The old driver list is cleared and then replaced by the returned list, which the new
            // adapter shows. list_selectIds is kept for the next selectDriver call.
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {

                zflag = bundle.getString("flag");
                // Both lists are replaced from the reply, so the next selectCarType call reopens
                // the picker with them.
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                // Under a center organization, the flag chooses the adapter's boolean: false for
                // "1" and true otherwise. Without a center organization it is always true. The
                // same flag later selects the dialog's car summary.
                if (!TextUtils.isEmpty(str_centerOrgainId)) {
                    if (!TextUtils.isEmpty(zflag) && "1".equals(zflag)) {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels,false);
                        gv_carType.setAdapter(adater);
                    } else {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels,true);
                        gv_carType.setAdapter(adater);
                    }
                }
                else {
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels,true);
                    gv_carType.setAdapter(adater);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_usecartime:
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon:
                findLocatoin();
                break;
            case R.id.btn_common:
                // Both address buttons open the same popup, and isDownAddr is set first so the
                // item click knows which field to fill.
                isDownAddr=false;
                commonUpCarAddr();
                break;
            case R.id.btn_common_down:
                isDownAddr=true;
                commonUpCarAddr();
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
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        // A repeated call unregisters the earlier receiver first, so this fragment never has two
        // receivers registered on the activity.
        if (timeReceiver != null) {
            unregisterReceiver();
        }
        timeReceiver = new SelectTimeReceiver();
        getActivity().registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(timeReceiver);
    }

    /**
     * 自定义日期选择后广播接收器
     */
    private class SelectTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The date is always stored, but the time label changes only while flag is true.
            // submit reads the time from the label, not from str_timeSelected.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac", "str_timeSelected:" + str_timeSelected);
                Log.e("gac", "flag:" + flag);
                if (flag) {
                    tv_usecartime.setText(str_timeSelected);
                }
            }
        }
    }

    /**
     * 用车原因点击选择
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // Only one reason stays selected: the previously selected view is enabled again and
            // the tapped one disabled, so a disabled view marks the current choice.
            if (tv_selected == null) {
                tv_selected = tv;
            } else {
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();

            // The position row appears only for the gongwusuzhou reason string together with the
            // single area id checked here, and each such tap reloads the position list. Any other
            // case hides the row and clears the picked position, so it is neither shown nor sent.
            if(getString(R.string.gongwusuzhou).equals(reason))
            {
                if("0100102105".equals(str_areaid))
                {
                    showuzhiwu.setVisibility(View.VISIBLE);
                    initPostSpinner();
                }
                else {
                    showuzhiwu.setVisibility(View.GONE);
                    selectFlag=false;
                    positionType="";
                }
            }
            else {
                showuzhiwu.setVisibility(View.GONE);
                selectFlag=false;
                positionType="";
            }

            // The chosen text also fills the reason field, which submit reads.
            et_usecarreason.setText(reason);

        }
    }


    /**
     * 提交订单数据
     */
    private void submit() {

        // Every value is read again from the views here, so whatever the fields show at this
        // moment is what gets sent.
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        // Drivers with ids "7" and "9" give "7|9"; no drivers give "".
        final String  driverstr=listToString(list_selectedDriver);
        String cartypestr;

        // With a center organization each car is sent as id and count, e.g. "3|2,5|1". Otherwise
        // only the ids are sent, joined by "|", e.g. "3|5".
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            cartypestr=carTypeListToString2(list_selectModels);
        }
        else {
            cartypestr=carTypeListToString(list_selectModels);
        }


        boolean zflag;
        // This local boolean shadows the string field zflag. It is true when any selected car is
        // flagged "1", and in that case a driver is required.
        zflag=iszhuanche(list_selectModels);

        // The department is checked first, with its own return. The other checks form one chain,
        // so only the first missing value is reported. The person count, drop-off address and
        // remark are not checked and may be sent empty.
        if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
            //部门名称和id不能为空
            showCustomToast(getString(R.string.deptnotnull));
            return;
        }
        if (TextUtils.isEmpty(str_usecarPersonName) || TextUtils.isEmpty(str_useCarPersionId)) {
            //用车人名称和id不能为空
            showCustomToast(getString(R.string.deptpersonnotnull));
        } else if (TextUtils.isEmpty(str_phone)) {
            showCustomToast(getString(R.string.usephonenotnull));
        } else if (TextUtils.isEmpty(str_timeSelected)) {
            showCustomToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(shichang)) {
            showCustomToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(str_location)) {
            showCustomToast(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showCustomToast(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(cartypestr)) {
            showCustomToast(getString(R.string.carnull));
        } else if (zflag && TextUtils.isEmpty(driverstr)) {
            showCustomToast(getString(R.string.selectzhuanchedriver));
        } else {
            // The confirmation dialog opens only after all checks pass; nothing is posted until
            // its submit button is pressed.
            submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, renshu, shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr);
        }

    }

    /**
     * 弹框确认提交信息
     * @param deptidSelect
     * @param deptnameSelect
     * @param personidSelect
     * @param personnameSelect
     * @param phoneinputSelect
     * @param usecarDateSelect
     * @param renshu
     * @param shichang
     * @param dateDanweiSelect
     * @param uplocationInput
     * @param downlocation
     * @param reason
     * @param beizhu
     * @param cartypestr
     * @param driverstr
     */
    private void submitDialog(final String deptidSelect, final String deptnameSelect, final String personidSelect, final String personnameSelect,
                              final String phoneinputSelect, final String usecarDateSelect, final String renshu, final String shichang, final String dateDanweiSelect,
                              final String uplocationInput, final String downlocation, final String reason, final String beizhu, final String cartypestr,
                              final String driverstr) {
        // The tab index saved under "mCurrentTab" in the "currentposition" preferences is read
        // once here and sent as "index". It is empty when nothing was saved.
        SharedPreferences currentsp=getActivity().getSharedPreferences("currentposition",Context.MODE_PRIVATE);
        final String  mCurrentTab=currentsp.getString("mCurrentTab","");
        Log.e("lyyo","mCurrentTab: "+mCurrentTab);

        View carSelectView = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show, null);


        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);

        LinearLayout showprovince_dialog=(LinearLayout)carSelectView.findViewById(R.id.showprovice);
        // The province row is always hidden in this dialog.
        showprovince_dialog.setVisibility(View.GONE);
        TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView) carSelectView.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView) carSelectView.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView) carSelectView.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView) carSelectView.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog = (TextView) carSelectView.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView) carSelectView.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocation_dialog = (TextView) carSelectView.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason_dialog = (TextView) carSelectView.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog = (TextView) carSelectView.findViewById(R.id.userbeizhu_dialog);


        TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver_dialog = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);

        final LinearLayout dialog_show = (LinearLayout) carSelectView.findViewById(R.id.dialog_show);
        TextView zhiwu_dialog=(TextView) carSelectView.findViewById(R.id.zhiwu_dialog);

        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);

        RelativeLayout rl_selectDriverDialog = (RelativeLayout) carSelectView.findViewById(R.id.selectdriver_dialog);

        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // The duration shows number and unit together, for example "3" followed by the stored
        // unit.
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);
        String cartypenamestr = "";
        // The driver row follows the same area rule as the form's own driver row.
        if (isShowDriver()) {
            rl_selectDriverDialog.setVisibility(View.VISIBLE);
            userselectdriver_dialog.setVisibility(View.VISIBLE);
        } else {
            rl_selectDriverDialog.setVisibility(View.GONE);
            userselectdriver_dialog.setVisibility(View.GONE);
        }

        // The position row needs a picked position that differs from the "please select" string.
        if(selectFlag&&!TextUtils.isEmpty(positionType)&&!positionType.equals(getString(R.string.pleaseselect))) {
            dialog_show.setVisibility(View.VISIBLE);
            zhiwu_dialog.setText(positionType);
        }
        else {
            dialog_show.setVisibility(View.GONE);
        }

        // Car summary: under a center organization with flag "1", each car appears as
        // typename:count joined by commas, e.g. "A:2,B:1". In every other case the car numbers are
        // joined by commas. Here zflag is the string field from the car picker, not submit's
        // boolean.
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            if ("1".equals(zflag)) {

                if (list_selectModels != null) {
                    for (int i = 0; i < list_selectModels.size(); i++) {
                        if (i == list_selectModels.size() - 1) {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount();
                        } else {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount()+ ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }
            else {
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
        }
        else {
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
        userselectcar_dialog.setText(cartypenamestr);

        // Driver names joined with commas; empty when no driver was picked.
        String drivernamestr = "";
        if (list_selectedDriver != null) {
            for (int i = 0; i < list_selectedDriver.size(); i++) {
                if (i == list_selectedDriver.size() - 1) {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName()+ ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);

        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request is built. The task is given no progress
                // view.
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                reqParmMap.put("sn", str_sn);
                // days carries the number and unit as one string, and flag carries the car
                // picker's flag string. user is the chosen person's id, while useperson is the
                // person's name.
                reqParmMap.put("days", shichang + dateDanweiSelect);
                reqParmMap.put("organid", str_centerOrgainId);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace",downlocation);
                reqParmMap.put("reason", reason);

                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                reqParmMap.put("flag",zflag);
                reqParmMap.put("user",personidSelect);
                reqParmMap.put("beizu",beizhu);
                reqParmMap.put("index",mCurrentTab);
                reqParmMap.put("positionType",positionType);

                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            // On success the server message is shown, and the host apply activity
                            // is finished through its static instance when one exists. A "fail"
                            // result shows a fixed message; any other result, or a null map, shows
                            // nothing.
                            if ("success".equals(result)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                if(ApplyCarMainActivity.instance!=null)
                                {
                                    ApplyCarMainActivity.instance.finish();
                                }
                            } else if ("fail".equals(result)) {
                                ActivityUtils.toast(getActivity(), getString(R.string.submitfailed));

                            }

                        }
                    }

                });
                commAsyncTask.execute(Constant.APPLY_IN_CAR_URL, reqParmMap);

            }
        });
        // Cancel only closes the dialog; the form keeps its values for another submit.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carDialog.dismiss();
            }
        });
    }

    /**
     * 把选择的ids信息转为字符串
     *
     * @param selectIds
     * @return
     */
    private String listToString(List<DriverModel> selectIds) {
        // Ids are joined with "|" and nothing follows the last one, e.g. "7|9". A null or empty
        // list gives "".
        String str = "";
        if (selectIds == null || selectIds.size() == 0) {
            return str;
        }
        for (int i = 0; i < selectIds.size(); i++) {
            if (i == selectIds.size() - 1) {
                str = str + selectIds.get(i).getId();
            } else {
                str = str + selectIds.get(i).getId() + "|";
            }
        }
        return str;
    }

    /**
     * 把选车的集合转为车辆类型id的字符串
     *
     * @param models
     * @return
     */
    private String carTypeListToString(List<CarTypeModel> models) {
        // Ids only, with "|" between them and none after the last. Ids 3 and 5 give "3|5"; a null
        // or empty list gives "".
        String str = "";
        if (models == null || models.size() == 0) {
            return str;
        }
        for (int i = 0; i < models.size(); i++) {
            if (i == models.size() - 1) {
                str = str + models.get(i).getId();
            } else {
                str = str + models.get(i).getId() + "|";
            }
        }
        return str;
    }

    private String carTypeListToString2(List<CarTypeModel> models){
        // Each car becomes "id|count", and cars are joined with commas. Ids 3 and 5 with counts 2
        // and 1 give "3|2,5|1". Here "|" separates an id from its count, whereas in
        // carTypeListToString it separates ids.
        String str = "";
        if (models == null || models.size() == 0) {
            return str;
        }
        for (int i = 0; i < models.size(); i++)
        {
            if (i == models.size() - 1) {
                str = str + models.get(i).getId()+"|"+models.get(i).getSelectedCount();
            }
            else
            {
                str = str + models.get(i).getId() + "|" + models.get(i).getSelectedCount()+ ",";
            }
        }
        return str;

    }

    /**
     * 判断选车是否有专车
     * @param listItems
     * @return
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        // Stops at the first car whose flag equals "1"; a null flag counts as not dedicated. A
        // null or empty list gives false.
        boolean flag = false;
        if (listItems == null || listItems.size() == 0) {
            return flag;
        }
        String iszhuanche = "";
        CarTypeModel m;
        for (Iterator iterator = listItems.iterator(); iterator.hasNext(); )
        {
            m = (CarTypeModel) iterator.next();
            iszhuanche = m.getIszhuanche();
            if (!"1".equals(iszhuanche)) continue;
            flag = true;
            break;
        }

        return flag;
    }


}
