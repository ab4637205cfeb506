/*
 * Builds and submits a vehicle request form inside a pager page. onCreateView inflates the layout
 * and then, in a fixed order, loads stored user data, binds views, wires clicks and registers a
 * date receiver. It also starts server requests for the department list and for whether a
 * dedicated-car service exists. Picking a department triggers a person lookup, and picking a
 * person fills the phone field. Car and driver choices come back from other activities through
 * onActivityResult. submit validates the fields in sequence, submitDialog shows a summary, and its
 * confirm button posts everything to the apply URL.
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

public class ApplyCityMaAnShanCityCarFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the car picker. The driver picker uses the literal 1, and onActivityResult
     * tells the two answers apart by these values.
     */
    private final static int REQUEST_CAR_TYPE = 0;
    private LinearLayout ll_findLocation, ll_user_car_reasonLayout, ll_upcarAddrLoading;
    private RelativeLayout rl_upcarAddr, rl_selectCarType, rl_selectDriver;
    private EditText et_upcarAddr, et_phone, et_usecarBeizhu, et_usecarpersonNum, et_usecarHowlong, et_usecarreason;
    private Button btn_upcarAddr, btn_submit, btn_downcarAddr;//点击查看常用地址和申请按钮
    private TextView tv_usecarPerson, tv_usecartime, tv_department, tv_selected, tv_timeLevel;//tv_selected用于记录设置的使用原因
    private View view_upcarAddr;
    private Context context;
    private PopupWindow popupWindow_upcarAddr;
    private BDLoacationsingle bdLoacationsingle;
    private SelectTimeReceiver timeReceiver;
    private DateSelectView dateSelectView;
    private ProgressBar progreeedeptBar, progreeepersonBar, progreeelocationBar, pb_haszhuanche;
    private ListView lv_upcarAddr;
    private NoScrollGridView gv_carType, gv_driver;
    /**
     * Cache of common addresses, shared by the pick-up and drop-off buttons. Once
     * excuteCommonUpCarAddr fills it, every later popup opening reuses it instead of asking the
     * server again.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<>();
    /**
     * Cars or car types returned by the car picker. They are handed back to the picker on the next
     * launch, and submit reads them to build the car parameter and the summary text.
     */
    private List<CarTypeModel> list_selectModels;
    /**
     * Overwritten by the car picker's "flag" extra. When it equals "1" and a centre organisation
     * id exists, the summary lists type names with counts instead of car numbers. The String value
     * is also sent unchanged as the "flag" request parameter.
     */
    private String zflag = "1";
    /**
     * Driver ids returned by the driver picker and passed back to it on the next launch. It stays
     * null until the first driver result arrives.
     */
    private List<String> list_selectIds;
    private List<CarTypeModel> list_carTypeModels;
    /**
     * Drivers returned by the driver picker. Their ids form the selectdriver parameter and their
     * names form the summary's driver line.
     */
    private List<DriverModel> list_selectedDriver = new ArrayList<>();
    /**
     * Form state shared between callbacks. Whenever a new list loads, the department and person
     * ids become "-1" and the names become empty, so submit rejects the form until the user picks
     * again. str_haszhuanche keeps the raw result string of the dedicated-car check.
     */
    private String str_sn, str_organId, str_servermodel, str_timeSelected, str_location, str_phone,
            str_selectDepartment, str_selectDepartmentId, str_useCarPersionId, str_usecarPersonName, str_timeLevelSelect,
            str_userId, str_centerOrgainId, str_haszhuanche;
    private String[] strs_usecarreason, strs_timeLevel;
    /**
     * True while the pager reports this page as visible to the user. The date receiver only writes
     * the chosen time into this page's field while it is true.
     */
    private boolean flag = false;
    /**
     * Person picker popup. It is kept as a field because each department load replaces its adapter
     * and item listener. The department and time-unit pickers build separate local popups.
     */
    SpinerPopWindow mSpinerPopWindow;
    private AutoCompleteTextView actv_downcarAddr;
    /**
     * Chooses which field a tapped common address fills: false means the pick-up field and true
     * means drop-off. onClick sets it just before the shared popup opens.
     */
    private boolean isDownAddr = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The call order below matters. initData must precede initView, because initView writes
        // str_phone into the phone field. initView sets context, which initDepartmentSpinner hands
        // to its task. initUpCarAddrPopupWindow creates the list and loading views that the
        // common-address fetch uses later.
        View fragmentView = inflater.inflate(R.layout.car_easy_applycar_maanshan_servicecenter, container, false);
        initData();
        initView(fragmentView);
        initEvent();
        registerReceiver();
        initDepartmentSpinner();//初始化部门选择框
        initUseCarReasonView();// 初始化用车原因
        initUpCarAddrPopupWindow();//初始化上车地点popupwindow
        setDateTimeLevelSpinner();
        haszhuanche();//是否有专车
        return fragmentView;
    }

    private void initView(View view) {
        Log.e("gac","initView");
        // Cached activity context, later given to the department and person request tasks.
        context = getActivity();
        progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);//选人进度条
        progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);//查找位置的进度条
        et_usecarreason = (EditText) view.findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText) view.findViewById(R.id.txt_phone);
        tv_usecartime = (TextView) view.findViewById(R.id.txt_usecartime);
        tv_department = (TextView) view.findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText) view.findViewById(R.id.up_location);
        btn_upcarAddr = (Button) view.findViewById(R.id.btn_common);//查看常用上车地点
        dateSelectView = new DateSelectView(getActivity());//时间选择
        dateSelectView.delayMinutes = 0;
        tv_timeLevel = (TextView) view.findViewById(R.id.danwei_time_value);
        ll_findLocation = (LinearLayout) view.findViewById(R.id.dingweilocationicon);//定位小图标
        rl_selectCarType = (RelativeLayout) view.findViewById(R.id.selectcartype);//选择车的type
        rl_selectDriver = (RelativeLayout) view.findViewById(R.id.selectdriver);//选择司机
        gv_carType = (NoScrollGridView) view.findViewById(R.id.carTypegridView); // 选择车车的gv
        gv_driver = (NoScrollGridView) view.findViewById(R.id.drivergridView);// 选择的司机

        et_usecarpersonNum = (EditText) view.findViewById(R.id.txt_personnum);
        et_usecarHowlong = (EditText) view.findViewById(R.id.txt_usecarlong);
        actv_downcarAddr = (AutoCompleteTextView) view.findViewById(R.id.down_location);//下车地点
        et_usecarBeizhu = (EditText) view.findViewById(R.id.ed_beizhu);
        tv_usecarPerson = (TextView) view.findViewById(R.id.useperson);
        btn_submit = (Button) view.findViewById(R.id.submit);
        pb_haszhuanche = (ProgressBar) view.findViewById(R.id.viewrefresh);
        et_phone.setText(str_phone);
        btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down);
        // Created once here. Each department load in initUseCarPersonByDepartId swaps this popup's
        // adapter and listener rather than creating a new popup.
        mSpinerPopWindow = new SpinerPopWindow(getActivity());

    }

    private void initEvent() {
        // Each of these views routes to onClick below, which switches on the view id to pick the
        // action.
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);
    }

    private void initData() {
        // Stored login values are read first, and fragment arguments may then replace them.
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_phone = sharedPreferences.getString("phone","");
        str_userId = sharedPreferences.getString("id","");
        str_centerOrgainId = sharedPreferences.getString("centerOrganid","");
        str_organId =sharedPreferences.getString("organid","");
        str_servermodel = sharedPreferences.getString("servermodel","");

        Bundle bundle = this.getArguments();
        // Argument values replace the stored ones. organid and userid are taken as given, even
        // when absent. servermodel and centerOrganid fall back to the stored values when the
        // argument is empty. sn only ever comes from the arguments, so it stays null without them.
        if (bundle != null) {
            str_sn = bundle.getString("sn");
            str_organId = bundle.getString("organid");
            str_userId = bundle.getString("userid");
            str_servermodel = bundle.getString("servermodel");
            str_centerOrgainId = bundle.getString("centerOrganid");
            if (TextUtils.isEmpty(str_servermodel)) {
                str_servermodel = sharedPreferences.getString("servermodel","");
            }
            if (TextUtils.isEmpty(str_centerOrgainId)) {
                str_centerOrgainId = sharedPreferences.getString("centerOrganid","");
            }
        }
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        // Both lists start empty, so the first car picker launch receives empty lists rather than
        // null.
        list_carTypeModels = new ArrayList<>();
        list_selectModels = new ArrayList<>();
    }

    // 初始化用车原因按钮
    private void initUseCarReasonView() {
        Log.e("gac","initUserCarReasonView");
        // One button is inflated per reason string. The tag holds the index as text, and every
        // button gets the single-selection listener defined further down.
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
     * 设置时间单位Spinner
     */
    private void setDateTimeLevelSpinner() {
        //初始化单位Spinner
        final List<String> listType = new ArrayList<>();
        // The first unit is preselected in both the label and str_timeLevelSelect. That way the
        // unit is never empty at submit, even if the user never opens this list.
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), listType);
        mAdapter.refreshData(listType, 0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        // A local popup, separate from the person picker field, captured by the label's click
        // listener below.
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The label shows the original text, but the stored value is lowercased. The
                    // stored form is the one used in the summary and in the days parameter.
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });

        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching the popup width to the label lines the list up under it.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    private void selectUseCarTime() {
        // The picker is shown at the bottom of the activity's root view. The chosen value comes
        // back as a broadcast handled by SelectTimeReceiver.
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root),
                Gravity.BOTTOM, 0, 0);
    }

    // 判断是否有专车
    private void haszhuanche(){
        //整合url
        Map<String, String> reqParmMap = new HashMap<>();
        // Only the centre organisation id is posted. A "success" result shows the driver row. The
        // same string stays in str_haszhuanche, and submitDialog checks it again to decide whether
        // the summary shows driver lines.
        reqParmMap.put("organid",str_centerOrgainId);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap){
                // With a null result nothing changes, and the driver row keeps whatever visibility
                // the layout gave it.
                if(resultMap != null){
                    str_haszhuanche = (String) resultMap.get("result");
                    if ("success".equals(str_haszhuanche)) {
                        rl_selectDriver.setVisibility(View.VISIBLE);
                    } else {
                        rl_selectDriver.setVisibility(View.GONE);

                    }
                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }

    private void initDepartmentSpinner() {
        // No parameters are posted. A successful answer carries a JSON "model" string whose "list"
        // entry is parsed into SpinnerModel items, one per department.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // isAdded stops the callback from touching getActivity or getString after the
                // fragment has left its activity during the request.
                if (isAdded() && resultMap != null) {
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        Log.e("gac","gacgacresultMap:"+resultMap);
                        // 获取reqeustResult中的put的model
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        //泛型的类型参数
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            final List<String> mListType = new ArrayList<>();
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getDeptname());
                            }
                            final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                            mAdapter.refreshData(mListType, 0);
                            // These placeholders make submit refuse the form until a department is
                            // picked. The empty name is what fails the check there.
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
                                        // The name and id are read by the same index, since
                                        // mListType was built in taskPOJOList order. Picking a
                                        // department immediately starts the person lookup for that
                                        // department's id.
                                        str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                        str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                        initUseCarPersonByDepartId(str_selectDepartmentId);
                                    }
                                }
                            });
                            // The click listener is attached only after a non-empty list arrives.
                            // Tapping the field before that, or after an empty or failed answer,
                            // does nothing.
                            tv_department.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSpinerPopWindow.setWidth(tv_department.getWidth());
                                    mSpinerPopWindow.showAsDropDown(tv_department);
                                }
                            });
                        } else {
                            ActivityUtils.toast(getActivity(), getString(R.string.nodept));
                        }
                    }
                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }


    //点击常用地点按钮时，查看常用地点
    private void commonUpCarAddr() {
        //弹出的pup上的内容不用每次点击都重新加载数据
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {
            // 这里设置显示PopuWindow
            popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // 判断是否需要重新加载数据
            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }
        }
    }

    private void excuteCommonUpCarAddr() {
        // The loading indicator passed here lives inside the popup, which commonUpCarAddr has
        // already shown before calling this.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (isAdded() && resultMap != null) {
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        // 获取reqeustResult中的put的model
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                        //泛型的类型参数
                        TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                        };
                        final List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            // Caching the list lets later openings skip the request. After an
                            // empty answer the cache stays empty, so the next opening asks the
                            // server again.
                            list_upcarAddr = taskPOJOList;
                            CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                            lv_upcarAddr.setAdapter(adapter);
                        } else {
                            // With no addresses to list, the popup is closed instead of being left
                            // open and empty.
                            dismissCommonUpCarAddrPopWindow();
                            showCustomToast(getString(R.string.nouplocation));
                        }
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    private void dismissCommonUpCarAddrPopWindow() {
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    private void initUpCarAddrPopupWindow() {
        view_upcarAddr = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        //PopupWindow的宽，高
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        // 点击空白区域PopupWindow消失
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        // The background drawable, outside-touchable and focusable settings together let a tap
        // outside the popup, or the back key, close it.
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        //设置PopuWindow的进入和退出动画
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        rl_upcarAddr.setOnClickListener(this);
        // This listener replaces the fragment listener set on the line above. Tapping the popup's
        // own layout therefore closes the popup rather than reaching onClick.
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
                // list_upcarAddr is the same list the shown adapter was built from, so the row
                // index maps straight to an address.
                UpLocationModel modle = list_upcarAddr.get(which);
                if (modle != null) {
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

    private void initUseCarPersonByDepartId(String id) {
        // An empty id or the "-1" placeholder only shows a toast, and no request is made.
        if(TextUtils.isEmpty(id)||"-1".equals(id)){
            ActivityUtils.toast(getActivity(),getString(R.string.noperson));
        }else {
            Map<String, String> reqParmMap = new HashMap<>();
            reqParmMap.put("deptid", "" + id);
            HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac", "Use car person info resultMap:" + resultMap);
                    // The person selection and the shared popup adapter are cleared before the
                    // result is examined. So the previous department's people vanish even when
                    // this request fails or returns nothing.
                    if (isAdded()) {
                        final List<String> mListType = new ArrayList<>();
                        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        tv_usecarPerson.setText("");
                        str_useCarPersionId = "-1";
                        str_usecarPersonName = "";
                        // With a null result the clearing above has already happened, and the
                        // method stops there.
                        if (resultMap == null) {
                            return;
                        }
                        if (!((String) resultMap.get("result")).equals("success")) {
                            ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                        } else {
                            // 获取reqeustResult中的put的model
                            String reqResultStr = resultMap.get("model").toString();
                            String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                            //泛型的类型参数
                            TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                            };
                            final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                            System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                            if (taskPOJOList != null && taskPOJOList.size() != 0) {
                                for (int i = 0; i < taskPOJOList.size(); i++) {
                                    mListType.add(taskPOJOList.get(i).getRealname());
                                }
                                // Example: if the server returns the people A and B in that order,
                                // picking position 1 sets the name B, B's id and B's phone.
                                mAdapter.refreshData(mListType, 0);
                                str_useCarPersionId = "-1";
                                str_usecarPersonName = "";
                                // str_phone is blanked here, but the phone field keeps its text
                                // until a person is picked. submit reads the field, not this
                                // string.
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
                                            // The picked person's phone goes into the editable
                                            // field, where the user can still change it before
                                            // submitting.
                                            str_phone = taskPOJOList.get(pos).getPhone();
                                            et_phone.setText(str_phone);
                                        }
                                    }
                                });
                                tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                                        mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                                    }
                                });
                            } else {
                                ActivityUtils.toast(getActivity(), getString(R.string.noperson));
                            }
                        }
                    }
                }
            });
            task.execute(Constant.GET_USERINFOR_URL, reqParmMap);

        }
    }

    private void findLocatoin() {
        // A new locator object is made on every tap. The task runs on the thread pool, so it does
        // not queue behind other AsyncTasks on the default serial executor.
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // 循环等待定位结果
                String location = null;
                // Polls on the worker thread, pausing between calls, until getCity gives a non-null
                // value or the fragment leaves its activity. onPostExecute
                // treats the string "error" as a failed lookup.
                while (location==null){
                    // Example: if getCity returns null four times and then a city, the loop sleeps
                    // four times, about two seconds, before returning that city.
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (!isAdded()) {
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }
                }
                // This assignment happens on the worker thread. submit later overwrites
                // str_location with the pick-up field's text anyway.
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
                // The progress bar is hidden before the isAdded check, so it never stays visible
                // after the fragment leaves.
                if (!isAdded()) {
                    return;
                }
                // The "error" marker from doInBackground triggers the failure toast. Any other
                // string is taken as the city and written into the pick-up field.
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
                    et_upcarAddr.setText(s);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 记录该Fragment当前是否对用户可见
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo", "isVisibleToUser： " + isVisibleToUser);
        // The pager calls this as pages change. Only the stored flag is used, by the date
        // receiver.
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
        // Unregisters the date receiver registered in onCreateView.
        unregisterReceiver();
    }

    private void selectDriver() {
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // The centre organisation id is sent only when present. carids is filled only when exactly
        // one car is chosen and that car has iszhuanche "1". Example: with two cars selected,
        // carids is sent as an empty string.
        if(!TextUtils.isEmpty(str_centerOrgainId)) {
            Log.e("gac", "rent organid is not null");
            bundle.putString("rentorganid", str_centerOrgainId);
        }
        String carids = "" ;
        if(list_selectModels != null && list_selectModels.size() == 1) {
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                carids = list_selectModels.get(0).getId();
            }
        }
        // Earlier driver ids are passed back so the picker can show them. Request code 1 routes
        // the answer to the driver branch of onActivityResult.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids",carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    private void selectCarType() {
        // With a centre organisation id, the pager picker opens with carSelect 1 plus
        // organisation, user and dedicated-car data. Without one, the self-select picker opens
        // with carSelect 0. Both receive the current selections and answer under REQUEST_CAR_TYPE.
        if(!TextUtils.isEmpty(str_centerOrgainId)){
            Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 1);
            selectCarTypeIntent.putExtra("orgId", str_organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);
            bundle.putString("organid", str_centerOrgainId);
            bundle.putString("haszhuanche", str_haszhuanche);
            String applycartypenameid = "" ;
            // carsignid is always sent as an empty string.
            bundle.putString("carsignid", applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        } else  {
            Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An answer with no data intent leaves the current selections untouched.
        if (requestCode == 1 && data != null) {
            // The old list is cleared and then replaced by the returned list, so the selection is
            // not merged.
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {

            Bundle bundle = data.getExtras();
            if(bundle != null) {
                // zflag is overwritten even when the extra is missing, which leaves it null. In
                // that case the branches below pass true to the adapter.
                zflag = bundle.getString("flag");
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                // The adapter's third argument is false only when a centre organisation id exists
                // and the flag is "1". Every other case passes true.
                if (!TextUtils.isEmpty(str_centerOrgainId)) {
                    if (!TextUtils.isEmpty(zflag) && "1".equals(zflag)) {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels, false);
                        gv_carType.setAdapter(adater);
                    } else {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels, true);
                        gv_carType.setAdapter(adater);
                    }
                } else {
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels, true);
                    gv_carType.setAdapter(adater);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two address buttons share one popup and differ only in isDownAddr. It must be set
        // before commonUpCarAddr so a tapped address lands in the right field.
        switch (v.getId()) {
            case R.id.txt_usecartime:
                selectUseCarTime();//选择日期
                break;
            case R.id.dingweilocationicon:
                findLocatoin();//开启定位
                break;
            case R.id.btn_common:
                isDownAddr =false;
                commonUpCarAddr();//加载常用上车地点
                break;
            case R.id.btn_common_down:
                isDownAddr =true;
                commonUpCarAddr();//加载常用地点用于下车地点
                break;
            case R.id.selectcartype:
                selectCarType();//选择车型
                break;
            case R.id.selectdriver:
                selectDriver();//选择司机
                break;
            case R.id.submit:
                submit();//申请用车
                break;
            default:
                break;
        }
    }

    private void registerReceiver() {
        // The null check keeps a second call from registering another receiver instance.
        if (timeReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        getActivity().registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver() {
        // Pairs with registerReceiver, using the same receiver object.
        getActivity().unregisterReceiver(timeReceiver);
    }

    //接收选择的日期，可见时显示
    private class SelectTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared again, although the filter registers only this one action.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac", "str_timeSelected:" + str_timeSelected);
                Log.e("gac", "flag:" + flag);
                // The chosen date is stored even while hidden, but shown only when visible. submit
                // reads the shown text, so a date picked while hidden does not count for this
                // form.
                if (flag) {
                    tv_usecartime.setText(str_timeSelected);
                }
            }
        }
    }

    //设置用车原因按钮
    private class UseCarReasonButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only one reason button is disabled at a time. The previously chosen button is
            // re-enabled and the tapped one is disabled to mark it. Its text is then copied into
            // the reason field, which stays editable.
            TextView tv = (TextView) v;
            if (tv_selected == null) {
                tv_selected = tv;
            } else {
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            et_usecarreason.setText(reason);
        }
    }

    private void submit() {
        // Values are read fresh from the fields, so manual edits made after picking a person or an
        // address are what get sent.
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        String driverstr = listToString(list_selectedDriver);
        String cartypestr ;
        // The car string format depends on the centre organisation. With one, it is id|count pairs
        // joined by commas; without one, plain ids joined by "|".
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            cartypestr = carTypeListToString2(list_selectModels);
        } else {
            cartypestr = carTypeListToString(list_selectModels);
        }

        // This local boolean shadows the zflag field only inside submit. submitDialog still reads
        // the String field.
        boolean zflag = iszhuanche(list_selectModels);


        // Checks run in this order, and only the first failure is shown. Person count, drop-off
        // address and remarks are not required. A driver is required only when at least one chosen
        // car has iszhuanche "1".
        if (TextUtils.isEmpty(str_selectDepartmentId)||TextUtils.isEmpty(str_selectDepartment)) {
            showCustomToast(getString(R.string.deptnotnull));
        } else if (TextUtils.isEmpty(str_usecarPersonName) || TextUtils.isEmpty(str_useCarPersionId)) {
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
            submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName,
                    str_phone, str_timeSelected, renshu, shichang, str_timeLevelSelect,
                    str_location, downlocation, reason, beizhu, cartypestr, driverstr);
        }
    }

    private void submitDialog(
            String deptidSelect,
            String deptnameSelect,
            String personidSelect,
            String personnameSelect,
            String phoneinputSelect,
            String usecarDateSelect,
            String renshu,
            String shichang,
            String dateDanweiSelect,
            String uplocationInput,
            String downlocation,
            String reason,
            String beizhu,
            String cartypestr,
            String driverstr
    ){

        // The tab index saved under "mCurrentTab" is sent later as the "index" parameter.
        String mCurrentTab = this.getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE).getString("mCurrentTab","");
        Log.e("lyyo","mCurrentTab: "+mCurrentTab);

        View carSelectView = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show, null);
        // The summary dialog is built from its own layout, and its province row is always hidden.
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);
        LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
        showprovince_dialog.setVisibility(View.GONE);
        //弹出框的信息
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

        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);
        RelativeLayout rl_selectDriverDialog = (RelativeLayout) carSelectView.findViewById(R.id.selectdriver_dialog);
        // The driver lines appear in the summary only when the dedicated-car check returned
        // "success".
        if ("success".equals(str_haszhuanche)) {
            userselectdriver_dialog.setVisibility(View.VISIBLE);
            rl_selectDriverDialog.setVisibility(View.VISIBLE);
        } else {
            userselectdriver_dialog.setVisibility(View.GONE);
            rl_selectDriverDialog.setVisibility(View.GONE);
        }

        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Duration and unit are joined with no separator, for example "3" followed by the unit
        // text. The same joined string is sent as "days".
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);

        String cartypenamestr = "";
        // With a centre organisation and flag "1", each entry reads typename:count. In every other
        // case the entries are car numbers. Either way, entries are joined by commas with none
        // after the last.
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            if ("1".equals(zflag)) {
                if (list_selectModels != null) {
                    for (int i = 0; i < list_selectModels.size(); i++) {
                        if (i == list_selectModels.size() - 1) {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename() + ":" +list_selectModels.get(i).getSelectedCount();
                        } else {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename() + ":" +list_selectModels.get(i).getSelectedCount() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            } else {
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
        } else {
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

        // Driver names are joined by commas in their returned order. An empty or null list gives
        // an empty line.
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


        submit_dialog.setOnClickListener(new View.OnClickListener() {//申请用车提交
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is built and sent.
                carDialog.dismiss();

                //整合url
                Map<String, String> reqParmMap = new HashMap<>();
                // sn and the centre organisation id come from fields. Every other value comes from
                // the parameters validated by submit.
                reqParmMap.put("sn", str_sn);
                reqParmMap.put("organid",str_centerOrgainId);
                reqParmMap.put("days", shichang + dateDanweiSelect);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason", reason);
                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                reqParmMap.put("flag", zflag);
                reqParmMap.put("user",personidSelect);
                reqParmMap.put("beizu",beizhu);
                reqParmMap.put("index",mCurrentTab);

                HttpPostAsyncTask
                        commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                // No progress view is passed here, unlike the other requests in this class.
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        if(resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            // On "success" the server message is toasted, and the main apply
                            // activity is finished through its static instance when set. "fail"
                            // gives a fixed toast. Any other result, or a null map, does nothing.
                            if("success".equals(result)) {
                                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                if(ApplyCarMainActivity.instance != null) {
                                    ApplyCarMainActivity.instance.finish();
                                }
                            } else if("fail".equals(result)) {
                                ActivityUtils.toast(getActivity(), getString(R.string.submitfailed));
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

    private String listToString(List<DriverModel> selectIds) {
        // Example: drivers with ids 7 and 9 give "7|9". A null or empty list gives "", which
        // submit treats as no driver chosen.
        String str = "";
        if(selectIds != null && selectIds.size() != 0) {
            for (int i = 0; i < selectIds.size(); i++) {
                if(i == selectIds.size() - 1) {
                    str = str + selectIds.get(i).getId();
                } else {
                    str = str + selectIds.get(i).getId() + "|";
                }
            }
        }
        return str;
    }


    private String carTypeListToString(List<CarTypeModel> models) {
        // Example: cars with ids 3 and 5 give "3|5". A null or empty list gives "", which fails
        // submit's car check.
        String str = "";
        if(models != null && models.size() != 0) {
            for (int i = 0; i < models.size(); i++) {
                if(i == models.size() - 1) {
                    str = str + models.get(i).getId();
                } else {
                    str = str + models.get(i).getId() + "|";
                }
            }
        }
        return str;
    }


    private String carTypeListToString2(List<CarTypeModel> models) {
        // Example: ids 3 and 5 with selected counts 2 and 1 give "3|2,5|1". A null or empty list
        // gives "".
        String str = "";
        if(models != null && models.size() != 0) {
            for (int i = 0; i < models.size(); i++) {
                if(i == models.size() - 1) {
                    str = str + models.get(i).getId() + "|" + models.get(i).getSelectedCount();
                } else {
                    str = str + models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
                }
            }
        }
        return str;
    }

    private boolean iszhuanche(List<CarTypeModel> listItems) {
        // Returns true as soon as any model has iszhuanche "1". A null or empty list gives false.
        boolean flag = false;
        if (listItems != null && listItems.size() != 0) {
            for (CarTypeModel m : listItems) {
                String iszhuanche = m.getIszhuanche();
                if ("1".equals(iszhuanche)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

}
