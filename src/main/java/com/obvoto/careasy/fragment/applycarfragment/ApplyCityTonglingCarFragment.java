/*
 * Collects a vehicle-use application in a pager page and posts it to the server after the user
 * confirms it in a dialog. Departments load as soon as the view is built, and choosing one loads
 * that department's people, whose phone then fills the phone field. The use time arrives by
 * broadcast from the date picker, the pick-up place comes from a polled location lookup or from a
 * common-address popup shared with the drop-off field, and car types and drivers are chosen in
 * other activities whose results come back through onActivityResult. Whether str_centerOrgainId is
 * empty decides which car-selection screen opens, how the chosen cars are encoded and how they are
 * shown.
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
import java.util.List;
import java.util.Map;

/**
 * 用车申请页面
 */
public class ApplyCityTonglingCarFragment extends BaseFragment implements View.OnClickListener{


    /**
     * 选择车辆类型的请求码
     */
    private static final int REQUEST_CAR_TYPE = 0;

    /**
     * 上下文
     */
    private Context context;
    /**
     * 获取部门信息的进度条布局
     */
    private ProgressBar progreeedeptBar;

    /**
     * 获取使车人信息的进度条布局
     */
    private ProgressBar progreeepersonBar;

    /**
     * 定位信息展示的进度条布局
     */
    private ProgressBar progreeelocationBar;

    /**
     * 接收用车时间选择的广播
     */
    private  SelectTimeReceiver timeReceiver;

    /**
     * 定位工具
     */
    private BDLoacationsingle bdLoacationsingle;

    /**
     * 各种控件
     */
    private EditText  et_usecarreason,et_phone,et_usecarpersonNum,et_usecarHowlong,et_usecarBeizhu;
    /**
     * Grids that show the chosen car types and drivers; onActivityResult gives them a new adapter
     * each time a selection comes back.
     */
    private com.obvoto.careasy.view.NoScrollGridView gv_carType,gv_driver;
    /**
     * Drop-off address, typed by hand or filled from the common-address popup when isDownAddr is
     * true; it is optional at submit.
     */
    private AutoCompleteTextView  actv_downcarAddr;
    private Button btn_submit,btn_upcarAddr,btn_downcarAddr;

    /**
     * Pick-up address, filled by findLocatoin, by the common-address popup or by hand; submit
     * requires it to be non-empty.
     */
    private EditText et_upcarAddr;

    /**
     * tv_selected holds the reason button that is currently disabled as chosen; tv_usecartime is
     * written by SelectTimeReceiver and read back as the use time in submit.
     */
    private TextView  tv_department,tv_usecarPerson,tv_timeLevel,tv_selected,tv_usecartime;
    /**
     * ll_upcarAddrLoading lives inside the common-address popup, not the fragment layout, and is
     * assigned in initUpCarAddrPopupWindow.
     */
    private LinearLayout  ll_user_car_reasonLayout,ll_upcarAddrLoading;//显示用车事由的相关布局
    /**
     * Only shown from selectUseCarTime; the chosen time is taken from the broadcast handled by
     * SelectTimeReceiver and is never read from this view.
     */
    private DateSelectView dateSelectView;


    /**
     * 定位按钮
     */
    private LinearLayout ll_findLocation;

    /**
     * rl_upcarAddr is the root of the common-address popup; a tap on it dismisses the popup.
     */
    private RelativeLayout rl_selectCarType,rl_selectDriver,rl_upcarAddr;

    /**
     * 准备显示用车事由的数组
     */
    private String[] strs_usecarreason,strs_timeLevel;
    /**
     * 当前fragment是否对用户可见
     */
    private boolean flag = false;
    /**
     * 用车人选择的下拉框
     * */
    SpinerPopWindow mSpinerPopWindow;
    /**
     * 用户信息
     */
    private String str_selectDepartment,str_selectDepartmentId,str_usecarPersonName,str_useCarPersionId,str_phone,str_haszhuanche,str_timeSelected,str_timeLevelSelect,str_sn,str_centerOrgainId,str_organId,str_userId,str_servermodel,str_location;

  /**
     * 常用上车地点listView
     */
    private ListView lv_upcarAddr;
    /**
     * 常用上车地点列表
     */
    private List<UpLocationModel>  list_upcarAddr= new ArrayList<UpLocationModel>();
    /**
     * 常用上车地点popupwindow
     */
    private PopupWindow  popupWindow_upcarAddr;

    private View view_upcarAddr;
    /**
     * String flag copied from the car-type result's "flag" extra, starting as "1". With a center
     * organ id, "1" makes the grid and the dialog show type names with counts, any other value
     * shows plate numbers; the value is also posted as "flag". submit declares a boolean of the
     * same name, but submitDialog reads this field.
     */
    private String zflag="1";
    /**
     * 已选择司机列表
     */
    private List<DriverModel> list_selectedDriver =new ArrayList<DriverModel>();

    /**
     * 已选的司机的id数组
     */
    private List<String> list_selectIds;

    /**
     * 车辆类型列表
     */
    private List<CarTypeModel> list_carTypeModels;

    /**
     * 已选的车辆类型列表
     */
    private List<CarTypeModel> list_selectModels;

    /**
     * Set by onClick just before the shared common-address popup opens; it decides whether a
     * picked address goes into the drop-off or the pick-up field.
     */
    private boolean isDownAddr=false;


    /**
     * The call order matters: initData fills str_phone and the organ ids before initView copies
     * the phone into et_phone, and views must exist before initEvent and the loaders touch them.
     * haszhuanche and initDepartmentSpinner start network requests whose results arrive later
     * through their listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.car_easy_applycar_tongling_inner, container, false);
        initData();
        initView(fragmentView);
        initEvent();
        registerReceiver();
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();
        haszhuanche();

        return fragmentView;
    }

    /**
     * 初始化VIew
     * @param view        用来获取资源id的View
     */
    private void initView(View view) {
        Log.e("dev_a","initView");
       // context must be set here because initDepartmentSpinner and initUseCarPersonByDepartId
       // hand it to HttpPostAsyncTask after this method has run.
       context = getActivity();
        progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);
        et_usecarreason = (EditText) view.findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText) view.findViewById(R.id.txt_phone);
        tv_usecartime = (TextView) view.findViewById(R.id.txt_usecartime);
        tv_department = (TextView) view.findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText)view.findViewById(R.id.up_location);
        btn_upcarAddr = (Button)view.findViewById(R.id.btn_common);
        // Built in code rather than found in the layout; selectUseCarTime shows it over the
        // activity's root view.
        dateSelectView = new DateSelectView(getActivity());
        tv_timeLevel = (TextView) view.findViewById(R.id.danwei_time_value);
        ll_findLocation = (LinearLayout)view.findViewById(R.id.dingweilocationicon);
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
        // pb_haszhuanche is declared next to haszhuanche, which uses it as that request's loading
        // view.
        pb_haszhuanche = (ProgressBar) view.findViewById(R.id.viewrefresh);
        // Pre-fills the phone stored in "user_info_car"; picking a person later replaces it, and
        // the user may still edit it.
        et_phone.setText(str_phone);
        btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down);
        // This field instance is the person popup; each department change gives it a new adapter
        // and listener. The time-unit and department popups use their own local instances instead.
        mSpinerPopWindow = new SpinerPopWindow(getActivity());
    }

    /**
     * 各种控件的点击事件
     */
    private void initEvent() {
        // Department, person and time-unit views get their listeners elsewhere, only once their
        // data exist, so they are left out here.
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);

    }




    /**
     * 从应用中获取并初始化数据
     */
    private void initData() {
        // Values come first from the "user_info_car" preferences, then fragment arguments override
        // them. sn, organid and userid are taken from the arguments as given, while servermodel
        // and centerOrganid fall back to the stored value when the argument is empty or missing.
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_tongling);
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id", "");
        str_centerOrgainId=sharedPreferences.getString("centerOrganid","");
        str_organId=sharedPreferences.getString("organid","");
        str_servermodel=sharedPreferences.getString("servermodel","");

        Bundle bundle = getArguments();
        if(bundle!=null){
            str_sn=bundle.getString("sn");
            str_organId=bundle.getString("organid");
            str_userId=bundle.getString("userid");
            str_servermodel=bundle.getString("servermodel");
            str_centerOrgainId=bundle.getString("centerOrganid");
            if(TextUtils.isEmpty(str_servermodel)){
                str_servermodel=sharedPreferences.getString("servermodel","");
            }
            if(TextUtils.isEmpty(str_centerOrgainId)){
                str_centerOrgainId=sharedPreferences.getString("centerOrganid","");
            }
        }
        strs_timeLevel =getResources().getStringArray(R.array.datedanwei);
        // Both lists start empty so selectCarType can always pass them on; onActivityResult
        // replaces them with the lists returned by the car selection screen.
        list_carTypeModels=new ArrayList<CarTypeModel>();
        list_selectModels=new ArrayList<CarTypeModel>();
    }

    /**
     * 初始化用车事由布局
     */
    private void initUseCarReasonView() {
        // One inflated button per reason string, added in array order. Each tag holds its index as
        // text, but the shared click logic reads the button's text instead.
        Log.e("dev_a","initUserCarReasonView");
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag(""+i);
            // Each button gets its own listener object, but all of them work through the single
            // tv_selected field, which keeps only one reason chosen.
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }

    /**
     * 时间长短单位选择Spinner的显示
     */
    private void setDateTimeLevelSpinner() {

        // The string array is copied into a list because SpinerAdapter and the item listener both
        // work on a List.
        final List<String> listType = new ArrayList<String>();
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }

        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), listType);
        mAdapter.refreshData(listType, 0);
        // The first unit is preselected, so str_timeLevelSelect is never empty when submitDialog
        // appends it to the duration.
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        // A local popup, separate from the mSpinerPopWindow field, so that the time-unit choices
        // never mix with the person choices.
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The shown text keeps its case while the stored unit is lower-cased; the
                    // stored form is what submitDialog appends to the duration and posts.
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });


        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching the popup width to the anchor lines the list up under the tapped text
                // view.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }


    /**
     * 选择用车时间
     */
    private void selectUseCarTime() {
        // Needs a view with id R.id.root in the host activity's layout to anchor the picker at the
        // bottom of the screen.
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }


    private ProgressBar pb_haszhuanche;
    /**
     *查询是否有专车
     */
    private void haszhuanche(){
        // Posts the center organ id and keeps the server's raw "result" string in str_haszhuanche,
        // which selectCarType later passes on as "haszhuanche". If resultMap is null, the previous
        // value, initially null, stays.
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid",str_centerOrgainId);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (resultMap != null) {
                    str_haszhuanche=(String)resultMap.get("result");
                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }
    /**
     *初始化部门
     */
    private void initDepartmentSpinner(){
        // Fetches the department list with no parameters. A reply carries "result", "message" and
        // "model", where "model" is JSON text whose "list" entry holds the departments.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (isAdded() && resultMap != null) {//解决因线程原因Fragment与Activity解绑后调用getActivity()为空的情况
                    String success = (String) resultMap.get("result");
                    // 判断请求后服务器返回结果
                    if (!success.equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        Log.e("dev_a", "dev_adev_aresultMap:" + resultMap);
                        String reqResultStr = resultMap.get("model").toString();
                        // The model arrives as JSON text: it becomes a map, its "list" entry is
                        // turned back into text, and Gson parses that with the TypeToken into
                        // SpinnerModel objects.
                        Map<String, Object> resultMapStr = StringUtils.transJsonToMap(reqResultStr);
                        String listStr = resultMapStr.get("list").toString();
                        // The anonymous subclass keeps the full generic type List<SpinnerModel> at
                        // runtime, which Gson needs to build the right element type.
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            ActivityUtils.toast(getActivity(), getString(R.string.nodept));
                        } else {
                            final List<String> mListType = new ArrayList<String>();
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getDeptname());
                            }
                            SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                            mAdapter.refreshData(mListType, 0);
                            // Cleared to the "-1" id and an empty name so that submit rejects the
                            // form until a department is picked: the empty name fails the first
                            // check and shows deptnotnull.
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";

                            final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    if (pos >= 0 && pos <= mListType.size()) {
                                        String value = mListType.get(pos);
                                        tv_department.setText(value.toString());
                                        // Stores the picked department and at once loads its
                                        // people; taskPOJOList and mListType share indexes, so pos
                                        // selects the same entry in both.
                                        str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                        str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                        initUseCarPersonByDepartId(str_selectDepartmentId);
                                    }
                                }
                            });


                            // The department view only becomes clickable here, after a successful
                            // non-empty load; before that a tap does nothing.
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
     * 用车人Spinner的初始化
     * @param id 部门id
     */
    private void initUseCarPersonByDepartId(String id) {
        // "-1" is the sentinel set by initDepartmentSpinner for no department chosen, so it is
        // treated like an empty id.
        if (TextUtils.isEmpty(id) || "-1".equals(id)) {//id为空(有可能)，提示没有用车人
            ActivityUtils.toast(getActivity(), getString(R.string.noperson));
        } else {
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("deptid", "" + id);
            HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("dev_a", "Use car person info resultMap:" + resultMap);
                    // Before the reply is checked, the shared person popup gets an empty adapter
                    // and the person name, id and phone are cleared, so a person from the previous
                    // department cannot be submitted under the new one.
                    if (isAdded()) {
                        final List<String> mListType = new ArrayList<String>();
                        SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        tv_usecarPerson.setText("");
                        str_useCarPersionId = "-1";
                        str_usecarPersonName = "";
                        // Only the variable is cleared; et_phone keeps its text, and submit
                        // re-reads the phone from et_phone, so the field's text is what gets sent.
                        str_phone = "";
                        String success = (String) resultMap.get("result");
                        if (!success.equals("success")) {
                            ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                        } else {
                            String reqResultStr = resultMap.get("model").toString();
                            Map<String, Object> resultMapStr = StringUtils.transJsonToMap(reqResultStr);
                            String listStr = resultMapStr.get("list").toString();
                            TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                            };
                            final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr,
                                    typeToken);
                            System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                            if (taskPOJOList == null || taskPOJOList.size() == 0) {
                                ActivityUtils.toast(getActivity(), getString(R.string.noperson));
                            } else {
                                // Real names are listed in reply order, so list position pos maps
                                // straight back to taskPOJOList for the id and phone.
                                for (int i = 0; i < taskPOJOList.size(); i++) {
                                    mListType.add(taskPOJOList.get(i).getRealname());
                                }
                                mAdapter.refreshData(mListType, 0);
                                str_useCarPersionId = "-1";
                                str_usecarPersonName = "";
                                str_phone = "";
                                tv_usecarPerson.setText("");
                                // After a successful load the field is left empty with a hint, so
                                // the user must pick a person before submit passes the person
                                // check.
                                tv_usecarPerson.setHint(R.string.selectusecarperson);
                                // Reusing the field popup means each department change replaces
                                // the earlier adapter and listener instead of adding another
                                // popup.
                                mSpinerPopWindow.setAdatper(mAdapter);
                                mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        if (pos >= 0 && pos <= mListType.size()) {
                                            String value = mListType.get(pos);
                                            tv_usecarPerson.setText(value.toString());
                                            str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                            str_useCarPersionId = taskPOJOList.get(pos).getId();
                                            // The picked person's phone overwrites et_phone; the
                                            // user can still change it before submitting.
                                            str_phone = taskPOJOList.get(pos).getPhone();
                                            et_phone.setText(str_phone);
                                        }
                                    }
                                });


                                // Setting the listener again on each load is harmless because it
                                // only opens the shared popup, which already holds the latest
                                // data.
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
                }
            });
            task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
        }
    }

    /**
     * A new BDLoacationsingle is made per tap. executeOnExecutor with THREAD_POOL_EXECUTOR lets
     * the waiting loop run beside other tasks instead of queueing on the serial executor that
     * plain AsyncTask.execute uses.
     */
    private void findLocatoin() {
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
       new AsyncTask<String,String,String>(){

            @Override
            protected String doInBackground(String... params) {
                // This polls getCity(), pausing between calls, until it returns something other
                // than null or the fragment leaves its activity. A result of "error" is shown as a
                // location failure.
                String location = null;
                // 一直等待定位结果
                while (location==null){
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        // "error" works as a sentinel that ends the loop once the fragment has
                        // left its activity; while it stays attached each empty answer waits 500
                        // ms. Four null answers followed by a city take about two seconds.
                        if (!isAdded()) {
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }
                }
                // Written on the background thread; submit later overwrites str_location with the
                // pick-up field's text, so this copy only matters until then.
                str_location = location;
                return str_location;
            }

            @Override
            protected void onPreExecute() {
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                progreeelocationBar.setVisibility(View.GONE);
                // The progress bar is hidden first, then a detached fragment stops before
                // getString or the field are touched.
                if (!isAdded()) {
                    return;
                }
               // Any "error" result, whether set by the loop or returned by getCity itself, shows
               // the failure toast instead of filling the field.
               if(s.equals("error")){
                   showCustomToast(getString(R.string.currentloactionfailed));
               }else{
                   et_upcarAddr.setText(s);
               }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 显示常用上车地点的PopUoWindow
     */
    private void commonUpCarAddr() {
        // Toggles the popup: a second tap while it is showing closes it. Addresses are fetched
        // only while the cached list is empty, so after one successful load later openings reuse
        // that list without asking the server again.
        if(popupWindow_upcarAddr!=null&&popupWindow_upcarAddr.isShowing()){
            popupWindow_upcarAddr.dismiss();
        }else{
            // Anchored to a view with id R.id.main in the host activity's layout.
            popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if(list_upcarAddr!=null&&list_upcarAddr.size()>0){
                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(),list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            }else {
                excuteCommonUpCarAddr();
            }
        }
    }
    private void excuteCommonUpCarAddr(){
        // The loading view passed in is the progress row inside the popup, so the spinner shows
        // within the already open popup.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (isAdded() && resultMap != null) {//解决因线程原因Fragment与Activity解绑后调用getActivity()为空的情况
                    String success = (String) resultMap.get("result");
                    // 判断请求后服务器返回结果
                    if (!success.equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        String reqResultStr = resultMap.get("model").toString();
                        Map<String, Object> resultMapStr = StringUtils.transJsonToMap(reqResultStr);
                        String listStr = resultMapStr.get("list").toString();
                        TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                        };
                        final List<UpLocationModel> taskPOJOList =StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        // An empty list closes the popup again, and the cache stays empty so the
                        // next opening asks the server once more.
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            dismissCommonUpCarAddrPopWindow();
                            showCustomToast(getString(R.string.nouplocation));
                        } else {
                            // The cache becomes the very list the adapter shows, so the item
                            // listener's index points at the address the user tapped.
                            list_upcarAddr=taskPOJOList;
                            CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(),list_upcarAddr);
                            lv_upcarAddr.setAdapter(adapter);
                        }
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL,null);
    }

    /**
     * 关闭常用上车地点PopWindow
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if(popupWindow_upcarAddr!=null&&popupWindow_upcarAddr.isShowing()){
            popupWindow_upcarAddr.dismiss();
        }
    }
    /**
     * Builds the common-address popup once; the same popup and list serve both the pick-up and the
     * drop-off buttons, told apart only by isDownAddr.
     */
    private void initUpCarAddrPopupWindow() {
        /**初始化常用上车地点PopupWindow*/
        view_upcarAddr = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // An ARGB colour with alpha 0x7f over black, so the popup background is about half
        // transparent.
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key close it.
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout)view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView)view_upcarAddr.findViewById(R.id.uplocationlistView);
        // A view keeps only one click listener, so the anonymous listener set next replaces this
        // one and a tap on the popup root just dismisses it.
        rl_upcarAddr.setOnClickListener(this);
        rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow_upcarAddr!=null&&popupWindow_upcarAddr.isShowing()){
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });
        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                UpLocationModel modle = list_upcarAddr.get(which);
                if (modle != null) {
                    // Both branches close the popup after copying the address; only the target
                    // field differs.
                    if(isDownAddr){
                        actv_downcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    }else{
                        et_upcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    }

                }
            }
        });
    }

    /**
     * 当前fragment在viewpager中是否显示
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // flag tracks whether this page is the visible pager page; SelectTimeReceiver writes the
        // chosen time into tv_usecartime only while it is true.
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("dev_b","isVisibleToUser： "+ isVisibleToUser);
        if (isVisibleToUser){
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
        super.onDestroy();
        // Pairs with registerReceiver from onCreateView; unregistering goes through the activity
        // that registered the receiver.
        unregisterReceiver();
    }

    /**
     * 选择司机，可多选
     */
    private void selectDriver(){
        // Request code 1 is matched in onActivityResult. "rentorganid" is sent only when a center
        // organ id exists, and "carids" is filled only when exactly one car type is chosen and its
        // iszhuanche is "1": one such model with id "12" gives "12", while two chosen models give
        // "".
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        String carids="";
        if(!TextUtils.isEmpty(str_centerOrgainId)){
            Log.e("dev_a","rent organid is not null");
            bundle.putString("rentorganid", str_centerOrgainId);
         }
        if(list_selectModels!=null&&list_selectModels.size()==1){
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if(!TextUtils.isEmpty(iszhuanche)&&"1".equals(iszhuanche)){
                carids=list_selectModels.get(0).getId();
            }
        }
        // list_selectIds stays null until a driver result has come back, so the first call passes
        // null under "selectIds".
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids",carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);

    }

    /**
     * 选择车型
     */
    private void selectCarType(){

        // A non-empty center organ id opens the pager screen for choosing car types with counts,
        // with carSelect 1; otherwise the screen for the organisation's own vehicles opens with
        // carSelect 0. Both return through REQUEST_CAR_TYPE.
        if(!TextUtils.isEmpty(str_centerOrgainId)){
            Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect",1);
            selectCarTypeIntent.putExtra("orgId",str_organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable)list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid",str_userId);
            bundle.putString("organid", str_centerOrgainId);
            bundle.putString("haszhuanche", str_haszhuanche);
            // carsignid is always sent as an empty string.
            String applycartypenameid="";
            bundle.putString("carsignid", applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }else{
            Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
            selectCarTypeIntent.putExtra("carSelect",0);//跳转到自有车辆
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable)list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid",str_userId);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }
       }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            //data存放driverModels
            if(data != null){
                // The old list is cleared, then the field points to the returned list, and a fresh
                // adapter shows it in the driver grid.
                list_selectedDriver.clear();
                list_selectedDriver =data.getParcelableArrayListExtra("listDrivers");
                list_selectIds = data.getStringArrayListExtra("selectIds");
                DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(),  list_selectedDriver);
                gv_driver.setAdapter(showAdapter);
            }
        }else if(requestCode == REQUEST_CAR_TYPE){
            if(data !=null) {
                Bundle bundle = data.getExtras();
                if(bundle!=null){
                    // With a center organ id, a flag of "1" builds the adapter with false and any
                    // other flag with true; without a center organ id it is always true. The flag
                    // is also kept for submitDialog.
                    zflag = bundle.getString("flag");
                    list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                    list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                    if(!TextUtils.isEmpty(str_centerOrgainId)){
                        if(!TextUtils.isEmpty(zflag)&&"1".equals(zflag)){
                            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),  list_selectModels,false);
                            gv_carType.setAdapter(adater);
                        }else{
                            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),  list_selectModels,true);
                            gv_carType.setAdapter(adater);
                        }
                    }else{
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),  list_selectModels,true);
                        gv_carType.setAdapter(adater);
                    }

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two address buttons set isDownAddr before opening the shared popup, which is how one
        // popup serves both fields.
        switch (v.getId()){
            case R.id.txt_usecartime:
                selectUseCarTime();

                break;
            case R.id.dingweilocationicon:
                findLocatoin();
                break;
            case R.id.btn_common:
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
            default:
                break;
        }
    }

    /**
     * Any receiver already held is unregistered first, so repeated calls never leave two receivers
     * on the action.
     */
    private void registerReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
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
     * 提交用车申请
     *
     */
    private void submit() {
        // 用车人手机号
        str_phone = et_phone.getText().toString().trim();
        // 用车时间
        str_timeSelected = tv_usecartime.getText().toString().trim();
        // 用车人数
        String renshu = et_usecarpersonNum.getText().toString().trim();
        // 用车时长
        String shichang = et_usecarHowlong.getText().toString().trim();
        // 上车地点
        str_location = et_upcarAddr.getText().toString().trim();
        // 下车地点
        String downlocation = actv_downcarAddr.getText().toString().trim();
        // 用车事由
        String reason = et_usecarreason.getText().toString().trim();
        // 备注
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        //司机id，以|分割
        String driverstr = listToString(list_selectedDriver);
        //已选车型
        String cartypestr;
        // With a center organ id each chosen car becomes "id|count" joined by commas, so ids "3"
        // and "5" with counts 2 and 1 give "3|2,5|1"; otherwise only ids joined by "|", giving
        // "3|5".
        if(!TextUtils.isEmpty(str_centerOrgainId)){
             cartypestr = carTypeListToString2(list_selectModels);
        }else{
             cartypestr = carTypeListToString(list_selectModels);
        }

        //是否选择了专车
        boolean zflag = iszhuanche(list_selectModels);

        // Checks run in this order and the first failure shows its toast and stops. People count,
        // drop-off and note may be empty. A driver is required only when some chosen car has
        // iszhuanche "1".
        if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
            showCustomToast(getString(R.string.deptnotnull));
        } else if (TextUtils.isEmpty(str_usecarPersonName)
                || TextUtils.isEmpty(str_useCarPersionId)) {
            showCustomToast(getString(R.string.deptpersonnotnull));
        } else if (TextUtils.isEmpty(str_phone)) {
            showCustomToast(getString(R.string.usephonenotnull));
        } else if (TextUtils.isEmpty(str_timeSelected)) {
            showCustomToast(getString(R.string.usecartimenotnull));
        }  else if (TextUtils.isEmpty(shichang)) {
            showCustomToast(getString(R.string.shichangnotnull));
        }else if (TextUtils.isEmpty(str_location)) {
            showCustomToast(getString(R.string.uolocationnull));
        }else if (TextUtils.isEmpty(reason)) {
            showCustomToast(getString(R.string.reasonnull));
        }else if (TextUtils.isEmpty(cartypestr)) {
            showCustomToast(getString(R.string.carnull));
        } else if(zflag&&TextUtils.isEmpty(driverstr)){
            showCustomToast(getString(R.string.selectzhuanchedriver));
        }  else {
            // Only a form that passes every check reaches the confirmation dialog; nothing is
            // posted until the user confirms there.
            submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, renshu, shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu,cartypestr,driverstr);
        }
    }

    private void submitDialog(final String deptidSelect, String deptnameSelect, final String personidSelect, final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect, final String renshu, final String shichang, final String dateDanweiSelect, final String uplocationInput, final String downlocation, final  String reason, final String beizhu, final String cartypestr,final String driverstr) {

        // The current tab stored under "mCurrentTab" in "currentposition" is read here and later
        // posted as "index".
        SharedPreferences currentsp =getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab","");
        Log.e("dev_b","mCurrentTab: "+ mCurrentTab);

        View carSelectView = View.inflate(getActivity(),R.layout.car_easy_driver_applycar_dialog_show,null);
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(),carSelectView,getString(R.string.orderdetails),1f,0.5f);
        LinearLayout showprovince_dialog = (LinearLayout)carSelectView.findViewById(R.id.showprovice);
        // The province row of the shared dialog layout is hidden on this form.
        showprovince_dialog.setVisibility(View.GONE);
        TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView) carSelectView.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView) carSelectView.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView) carSelectView.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView)carSelectView.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog = (TextView)carSelectView.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView)carSelectView.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocation_dialog = (TextView)carSelectView.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason_dialog = (TextView)carSelectView.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog = (TextView)carSelectView.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcar_dialog = (TextView)carSelectView.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver_dialog = (TextView)carSelectView.findViewById(R.id.userselectdriver_dialog);
        Button submit_dialog = (Button)carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button)carSelectView.findViewById(R.id.cancel_button);

        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Duration and unit are joined with no separator, such as "3" followed by the chosen unit,
        // and the same text is posted as "days".
        usercarlong_dialog.setText(shichang+ dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);

        String cartypenamestr="";
        // Reads the String field zflag, not submit's boolean. With a center organ id and zflag
        // "1", entries read "name:count" joined by commas, such as "A:2,B:1"; other cases list
        // plate numbers such as "P1,P2".
        if(!TextUtils.isEmpty(str_centerOrgainId)){//1 车型+数量     0 车牌
            if("1".equals(zflag)){
                if(list_selectModels!=null){
                    for(int i=0;i<list_selectModels.size();i++){
                        if(i==list_selectModels.size()-1){
                            cartypenamestr=cartypenamestr+list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount();
                        }else{
                            cartypenamestr=cartypenamestr+list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount()+",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }else{
                if(list_selectModels!=null){
                    for(int i=0;i<list_selectModels.size();i++){
                        if(i==list_selectModels.size()-1){
                            cartypenamestr=cartypenamestr+list_selectModels.get(i).getCarno();
                        }else{
                            cartypenamestr=cartypenamestr+list_selectModels.get(i).getCarno()+",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }

        }else{      //车牌
            if(list_selectModels!=null){
                for(int i=0;i<list_selectModels.size();i++){
                    if(i==list_selectModels.size()-1){
                        cartypenamestr=cartypenamestr+list_selectModels.get(i).getCarno();
                    }else{
                        cartypenamestr=cartypenamestr+list_selectModels.get(i).getCarno()+",";
                    }
                }
            }
            userselectcar_dialog.setText(cartypenamestr);
        }
        userselectcar_dialog.setText(cartypenamestr);
        // Driver names are joined with commas for display, while the posted value driverstr holds
        // ids joined by "|".
        String drivernamestr="";
        if(list_selectedDriver!=null){
            for(int i=0;i<list_selectedDriver.size();i++){
                if(i==list_selectedDriver.size()-1){
                    drivernamestr=drivernamestr+list_selectedDriver.get(i).getName();
                }else{
                    drivernamestr=drivernamestr+list_selectedDriver.get(i).getName()+",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);
        submit_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts; all posted values come from the
                // final parameters and fields captured now.
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                reqParmMap.put("days", shichang+ dateDanweiSelect);
                reqParmMap.put("organid", str_centerOrgainId);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason", reason);
                reqParmMap.put("flag", zflag);
                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver",driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu",beizhu);
                reqParmMap.put("index",mCurrentTab);
                // A null loading view and setShowDialog(0) make this request differ from the list
                // loads above.
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        if(resultMap != null){
                            String result = (String) resultMap.get("result");
                            String message = (String)resultMap.get("message");
                            // On "success" the server's message is shown and the application
                            // activity is finished through its static instance; "fail" shows a
                            // fixed message, and any other result shows nothing.
                            if ("success".equals(result)) {
                                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                if (ApplyCarMainActivity.instance != null) {
                                    ApplyCarMainActivity.instance.finish();
                                }
                            } else if("fail".equals(result)){
                                ActivityUtils.toast(getActivity(),getString(R.string.submitfailed));
                            }
                        }
                    }
                });
                commAsyncTask.execute(Constant.APPLY_IN_CAR_URL, reqParmMap);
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
     * Listens for the date-select action. The received date is always stored in str_timeSelected,
     * but the field shows it only while flag is true, and submit reads the field, so a time
     * received while another page is visible is not submitted.
     */
    private  class SelectTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                str_timeSelected = intent.getStringExtra("date");
                Log.e("dev_a","str_timeSelected:"+str_timeSelected);
                Log.e("dev_a","flag:"+flag);
                if(flag){
                    tv_usecartime.setText(str_timeSelected);
                }
            }
        }
    }
    /**
     * Keeps one reason chosen through the enabled state. The first click just records and disables
     * the button; a later click on another button re-enables the old one and disables the new one.
     * The reason text is copied into et_usecarreason, where it can still be edited.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if (tv_selected == null) {
                tv_selected = tv;
            }else{
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            et_usecarreason.setText(reason);
        }

    }
    /**
     * 把list转成string
     * @param selectIds
     * @return
     */
    private String listToString(List<DriverModel> selectIds) {
        // Joins driver ids with "|": ids "7" and "9" give "7|9", and a null or empty list gives
        // "", which submit treats as no driver.
        String str = "";
        if(selectIds!=null&&selectIds.size()!=0){
            for (int i =0;i< selectIds.size();i++) {
                if(i==selectIds.size()-1){
                    str = str + selectIds.get(i).getId();
                }else{
                    str = str + selectIds.get(i).getId() +"|";
                }
            }
        }
        return str;
    }

    /**
     * 把list转成string
     * @param models
     * @return
     */
    private String carTypeListToString(List<CarTypeModel> models) {
        // Joins car ids with "|", used when there is no center organ id: ids "3" and "5" give
        // "3|5", and a null or empty list gives "", which fails the car check in submit.
        String str = "";
        if(models!=null&&models.size()!=0){
            for (int i =0;i< models.size();i++) {
                if(i==models.size()-1){
                    str = str + models.get(i).getId();
                }else{
                    str = str + models.get(i).getId() +"|";
                }
            }
        }
        return str;
    }
    /**
     * 把list转成string
     * @param models
     * @return
     */
    private String carTypeListToString2(List<CarTypeModel> models) {
        // Pairs each id with its selected count as "id|count" and separates pairs with commas,
        // used when a center organ id exists; a null or empty list gives "".
        String str = "";
        if(models!=null&&models.size()!=0){
            for (int i =0;i< models.size();i++) {
                if(i==models.size()-1){
                    str = str + models.get(i).getId()+"|"+models.get(i).getSelectedCount();
                }else{
                    str = str + models.get(i).getId() +"|"+models.get(i).getSelectedCount()+",";
                }
            }
        }
        return str;
    }

    /**
     * Returns true at the first model whose iszhuanche is "1" and false for a null or empty list;
     * submit uses it to decide whether a driver is required.
     */
    private boolean iszhuanche(List<CarTypeModel> listItems){
        boolean flag=false;
        if(listItems!=null&&listItems.size()!=0){
            for(CarTypeModel m:listItems){
                String iszhuanche = m.getIszhuanche();
                if(!TextUtils.isEmpty(iszhuanche)&&"1".equals(iszhuanche)){
                    flag=true;
                    return flag;
                }
            }
        }
        return flag;
    }
 }
