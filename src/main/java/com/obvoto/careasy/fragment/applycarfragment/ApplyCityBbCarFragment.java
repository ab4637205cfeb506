/*
 * Builds a car-request form inside a fragment and submits it as one order. onCreateView reads the
 * user's ids from the "user_info_car" preferences, with fragment arguments able to override them.
 * It then wires click handlers and starts HttpPostAsyncTask requests that fill the department,
 * reviewer and signer dropdowns and store the raw str_haszhuanche flag. Picking a department
 * starts a second request for that department's people, and picking a person also fills the phone
 * field. Car and driver choices come back from other activities through onActivityResult into
 * list_selectModels and list_selectedDriver. submit checks the fields in a fixed order, then
 * submitDialog shows a summary, and only its confirm button posts the order to
 * Constant.APPLY_BENGBU_CAR_URL.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.obvoto.careasy.adapter.SpinerAdapter.IOnItemSelectListener;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectAdapter;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask.PostFormCompleteListener;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.ShenheyuanBean;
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
 * Implements OnClickListener so one onClick switch serves the views registered in initEvent; the
 * dropdowns set up after their network replies use their own anonymous listeners instead.
 */
public class ApplyCityBbCarFragment extends BaseFragment implements OnClickListener {

    /**
     * Set from getActivity() in initView; the department and person requests pass this rather than
     * calling getActivity() again.
     */
    private Context context;
    /**
     * Each request gets its own progress bar, handed to the HttpPostAsyncTask constructor:
     * department list, department people, location lookup and reviewer list.
     */
    private ProgressBar progreeedeptBar, progreeepersonBar,progreeelocationBar, pb_shenhe;

    private EditText et_usecarreason;
    private LinearLayout ll_user_car_reasonLayout;
    private EditText et_phone;
    private TextView tv_usecartime;
    private TextView tv_department;
    private EditText et_upcarAddr;
    private Button btn_upcarAddr, btn_downcarAddr;
    private DateSelectView dateSelectView;
    private LinearLayout ll_findLocation;
    private RelativeLayout rl_selectCarType;
    private RelativeLayout rl_selectDriver;
    private NoScrollGridView gv_carType, gv_driver;
    private EditText et_usecarpersonNum;
    private EditText et_usecarHowlong;
    private AutoCompleteTextView actv_downcarAddr;
    private EditText et_usecarBeizhu;
    private TextView tv_usecarPerson;
    private Button btn_submit;

    private TextView tv_sheheyuan, tv_qianpiyuan;
    private TextView tv_selected;
    private ProgressBar pb_haszhuanche, pb_qianpi;

    /**
     * Filled in initData from a string-array resource; initUseCarReasonView adds one tappable
     * button per entry.
     */
    private String[] strs_usecarreason;

    /**
     * Starts as the "phone" preference and is replaced when a person is picked, but submit rereads
     * it from et_phone, so whatever is in that field is what gets checked and sent.
     */
    private String str_phone;
    /**
     * Starts as the first entry of strs_timeLevel; after a spinner pick it holds the lowercased
     * text, while the label keeps the original case.
     */
    private String str_timeLevelSelect;
    private String str_location;//当前位置显示信息
    /**
     * Raw "result" string of the HAS_ZHUANCHE_URL reply; it stays null until that reply arrives
     * and is forwarded unchanged to the car-type activity.
     */
    private String str_haszhuanche;
    /**
     * Set to "-1" and "" each time a department's people load, so an unpicked person fails
     * submit's empty-name check.
     */
    private String str_useCarPersionId, str_usecarPersonName;//用车人信息
    private String str_timeSelected;
    /**
     * Reset to "-1" and "" once departments load; submit rejects an empty name, which covers the
     * case where no department was picked.
     */
    private String str_selectDepartment, str_selectDepartmentId;//部门信息
    private String str_userId, str_organId, str_centerOrgainId;//公务用车机构的id

    /**
     * Reset to "" once the matching list loads, so an order placed without a pick sends an empty
     * id; the value stays null if the list request fails.
     */
    private String str_sheheyuanId, str_qianpiyuanId;// 审核员 签批人ID
    private LinearLayout ll_shenhe;

    private LinearLayout ll_qianpi, ll_upcarAddrLoading;


    /**
     * Current registration for the date broadcast; registerReceiver replaces it and onDestroy
     * unregisters it.
     */
    private SelectTimeReceiver timeReceiver;
    /**
     * Mirrors setUserVisibleHint; SelectTimeReceiver writes the received date into tv_usecartime
     * only while this is true.
     */
    private boolean flag = false;

    private String strs_timeLevel[];
    private TextView tv_timeLevel;


    private ListView lv_upcarAddr;
    private RelativeLayout rl_upcarAddr;

    /**
     * Cache of pick-up addresses shared by both address buttons; once a load succeeds, later
     * openings of the popup reuse it without a new request.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<>();
    private View view_upcarAddr;
    /**
     * Created once in initUpCarAddrPopupWindow; commonUpCarAddr toggles it and the list's item
     * click closes it.
     */
    private PopupWindow popupWindow_upcarAddr;


    /**
     * The person dropdown; initView creates it, and each department change gives it a new adapter
     * and listener. Other methods declare locals of the same name that hide this field.
     */
    SpinerPopWindow mSpinerPopWindow;


    /**
     * Passed to the car-selection activity and replaced by the list that activity returns.
     */
    private List<CarTypeModel> list_carTypeModels;//缓存中的车数据
    /**
     * Chosen cars or car types. They drive the submitted car string, the special-car check and the
     * summary text.
     */
    private List<CarTypeModel> list_selectModels;//已选择的车数据

    /**
     * The driver picker uses the literal request code 1, so this value must stay different for
     * onActivityResult to tell the results apart.
     */
    private static final int REQUEST_CAR_TYPE = 0;

    /**
     * Display names, built in the same order as the bean lists, so a dropdown position maps
     * straight back to the bean holding the id.
     */
    private List<String> list_shenheName, list_qianpiName;//审核名单,签批名单
    /**
     * The "flag" value returned by the car-selection activity; "1" switches the summary to
     * type:count form. It is posted as the order's "flag" parameter, and its initial value is "1".
     */
    private String zflag="1";

    /**
     * Replaced by the list returned from the driver activity; submit joins its ids and
     * submitDialog joins its names.
     */
    private List<DriverModel> list_selectedDriver=new ArrayList<>();


    /**
     * Driver ids returned by the driver activity; null until the first result, and handed back to
     * that activity so it can show earlier picks.
     */
    private List<String> list_selectIds;

    private String str_sn;
    /**
     * Set in onClick just before the shared address popup opens; true sends the tapped address to
     * the drop-off field, false to the pick-up field.
     */
    private boolean isDownAddr=false;
    private String str_servermodel;
	
	
	  /**
	   * Order matters: initData must run before initView, because initView writes str_phone into
	   * et_phone; initView must run before the spinner setups, which read views and context it
	   * assigns. The four network-backed setups run concurrently, and each fills its views when
	   * its reply arrives.
	   */
	  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_driver_applycar_bengbu, container, false);
        initData();
        initView(view);
        initEvent();
        registerReceiver();
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        initShenHePersonSpinner();
        initQianpiSpinner();
        setDateTimeLevelSpinner();
        haszhuanche();
        return view;
    }	
	
	
	
    /**
     * Looks up every form view from the inflated layout and creates the date picker and the person
     * dropdown popup; nothing here starts a request.
     */
    private void initView(View view) {
        Log.e("gac", "initView");
        context = getActivity();
        progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);
        pb_shenhe = (ProgressBar) view.findViewById(R.id.pb_shenhe);


        et_usecarreason = (EditText) view.findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText) view.findViewById(R.id.txt_phone);
        tv_usecartime = (TextView) view.findViewById(R.id.txt_usecartime);
        tv_department = (TextView) view.findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText) view.findViewById(R.id.up_location);
        btn_upcarAddr = (Button) view.findViewById(R.id.btn_common);
        // The date picker is not part of the inflated layout; selectUseCarTime shows it at the
        // bottom of the activity's root view.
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
        tv_sheheyuan = (TextView) view.findViewById(R.id.shenhespan);
        pb_haszhuanche = (ProgressBar) view.findViewById(R.id.viewrefresh);
        pb_qianpi = (ProgressBar) view.findViewById(R.id.pb_qianpi);
        tv_qianpiyuan = (TextView) view.findViewById(R.id.qianpispan);
        ll_qianpi = (LinearLayout) view.findViewById(R.id.ll_qianpirenyuan);
        // Shows the phone read from preferences in initData, before any person has been picked.
        et_phone.setText(str_phone);

        ll_shenhe = (LinearLayout) view.findViewById(R.id.ll_shenherenyuan);

        btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down);
        // Shared person dropdown; it has no adapter until a department's people load in
        // initUseCarPersonByDepartId.
        mSpinerPopWindow = new SpinerPopWindow(getActivity());
    }


    /**
     * Only fixed views are registered here; the department, person, reviewer, signer and time-unit
     * labels get click listeners once their lists exist.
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
     * Preferences supply defaults, then fragment arguments override them. Bundle.getString returns
     * null for a missing key, so absent "organid" or "userid" arguments leave those ids null.
     * Empty servermodel and centerOrganid arguments fall back to the preference values, while
     * phone is never taken from the arguments.
     */
    private void initData() {
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_bengbu);//弹窗显示用车事由
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_phone=sharedPreferences.getString("phone","");
        str_userId = sharedPreferences.getString("id", "");//用户的user_id
        str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");//公务用车中心机构ID
        str_organId = sharedPreferences.getString("organid", "");//公务用车机构ID
        str_servermodel=sharedPreferences.getString("servermodel","");

        Bundle bundle = getArguments();
        if (bundle != null) {
            str_sn = bundle.getString("sn");
            str_organId= bundle.getString("organid");
            str_userId = bundle.getString("userid");
              str_servermodel= bundle.getString("servermodel");
      str_centerOrgainId = bundle.getString("centerOrganid");

            if(TextUtils.isEmpty(str_servermodel)){
                str_servermodel=sharedPreferences.getString("servermodel","");
            }
            if(TextUtils.isEmpty(str_centerOrgainId)){
                str_centerOrgainId=sharedPreferences.getString("centerOrganid", "");
            }

        }
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);

        // Both lists start empty so the car-selection activity always receives a list object.
        list_carTypeModels = new ArrayList<>();
        list_selectModels = new ArrayList<>();

    }


    /**
     * 使用车辆的原因 数组
     */
    private void initUseCarReasonView() {
        // Adds one button per configured reason to ll_user_car_reasonLayout. All buttons share the
        // single-selection behaviour of UseCarReasonButtonClickListener.
        Log.e("gac", "initUserCarReasonView");
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            // Stores the index as text, for example "2" for the third reason; nothing in this file
            // reads the tag back.
            tv.setTag("" + i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }

    }

    /**
     * 时间单位选择
     */
    private void setDateTimeLevelSpinner() {
        // Copies the unit array into a list for the adapter and shows the first unit as the
        // default, so a duration always has a unit even if the user never opens this spinner.
        final List<String> listType = new ArrayList<String>();//存放时间单位
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), listType);
        mAdapter.refreshData(listType, 0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];

        // This local popup hides the field of the same name; the time-unit dropdown keeps its own
        // instance.
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                // The check rejects negative positions before indexing the unit list.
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
                // Sizes the dropdown to the label's current width so it lines up under it.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    /**
     * 选择使用车辆的时间
     */
    private void selectUseCarTime() {

        // Requires the hosting activity's layout to contain a view with id root; the picker slides
        // in at its bottom edge.
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);

    }

    /**
     * 查询是否有专车司机
     */
    private void haszhuanche() {
        // Posts the central organisation id and keeps the reply's "result" string for
        // selectCarType. The callback only stores a field, so it does not check isAdded like the
        // other callbacks.
        Map<String, String> reqParmMap = new HashMap<>();
        reqParmMap.put("organid", str_centerOrgainId);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {

                if (resultMap != null) {
                    // A null reply map leaves str_haszhuanche null, which is then passed on as
                    // null.
                    str_haszhuanche = (String) resultMap.get("result");
                }

            }
        });

        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }


    /**
     * 审核人
     */
    private void initShenHePersonSpinner() {
        // Posts with no parameters. On "success" it parses model, then its "list", into
        // ShenheyuanBean objects and builds a name dropdown on tv_sheheyuan. An empty list hides
        // the reviewer row, and any other result toasts the reply's message.
        HttpPostAsyncTask task = new HttpPostAsyncTask(getActivity(), pb_shenhe);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // The reply can arrive after the fragment has left its activity; returning here
                // avoids touching views and getActivity() in that state.
                if (!isAdded()){
                    return;
                }

                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                } else {
                    // 取得请求结果信息
                    String reqResultStr = resultMap.get("model").toString();
                    Log.e("gac", "shenheyuan resultMap:" + resultMap);
                    // The model value is itself JSON text; its "list" entry is turned back into
                    // text before being converted to beans.
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                    TypeToken<List<ShenheyuanBean>> typeToken = new TypeToken<List<ShenheyuanBean>>() {
                    };
                    final List<ShenheyuanBean> taskPOJOList = (List<ShenheyuanBean>) StringUtils
                            .convertMapToList(listStr, typeToken);
                    Log.e("gac", "taskPOJOList: " + taskPOJOList.size());

                    // Cleared before the list check, so a reply with no reviewers leaves the id
                    // empty rather than holding an older pick.
                    str_sheheyuanId = "";
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        list_shenheName = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            list_shenheName.add(taskPOJOList.get(i).getRealname());
                        }
                        SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), list_shenheName);
                        mAdapter.refreshData(list_shenheName, 0);

                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= list_shenheName.size()) {
                                    String value = list_shenheName.get(pos);
                                    tv_sheheyuan.setText(value.toString());
                                    // Positions in list_shenheName match positions in taskPOJOList
                                    // because the names were added in list order.
                                    str_sheheyuanId = taskPOJOList.get(pos).getId();
                                }
                            }
                        });

                        tv_sheheyuan.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(tv_sheheyuan.getWidth());
                                mSpinerPopWindow.showAsDropDown(tv_sheheyuan);
                            }
                        });
                    } else {
                        // With the row hidden, tv_sheheyuan stays empty, and submitDialog then
                        // hides the reviewer row in its summary.
                        ll_shenhe.setVisibility(View.GONE);
                    }
                }
            }
        });
        task.execute(Constant.CHECK_AND_QIANPI_URL, null);
    }


    /**
     * 签批
     */
    private void initQianpiSpinner() {
        // Works like initShenHePersonSpinner but against GET_QIANPI_URL, filling tv_qianpiyuan and
        // str_qianpiyuanId and hiding ll_qianpi when the list is empty.
        HttpPostAsyncTask task = new HttpPostAsyncTask(getActivity(), pb_qianpi);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!isAdded()){
                    return;
                }

                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                } else {
                    // 取得请求结果信息
                    String reqResultStr = resultMap.get("model").toString();
                    Log.e("gac", "qianpiyuan resultMap:" + resultMap);
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                    TypeToken<List<ShenheyuanBean>> typeToken = new TypeToken<List<ShenheyuanBean>>() {
                    };
                    final List<ShenheyuanBean> taskPOJOList = (List<ShenheyuanBean>) StringUtils
                            .convertMapToList(listStr, typeToken);
                    Log.e("gac", "taskPOJOList: " + taskPOJOList.size());
                    // Cleared before the list check so a reply with no signers posts an empty
                    // signer id.
                    str_qianpiyuanId = "";
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        list_qianpiName = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            list_qianpiName.add(taskPOJOList.get(i).getRealname());
                        }
                        SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), list_shenheName);
                        mAdapter.refreshData(list_qianpiName, 0);

                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= list_qianpiName.size()) {
                                    String value = list_qianpiName.get(pos);
                                    tv_qianpiyuan.setText(value.toString());
                                    // Looks up the signer id by the same position used for the
                                    // name, relying on the lists being built in the same order.
                                    str_qianpiyuanId = taskPOJOList.get(pos).getId();
                                }
                            }
                        });

                        tv_qianpiyuan.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(tv_qianpiyuan.getWidth());
                                mSpinerPopWindow.showAsDropDown(tv_qianpiyuan);
                            }
                        });
                    } else {
                        ll_qianpi.setVisibility(View.GONE);
                    }
                }
            }
        });
        task.execute(Constant.GET_QIANPI_URL, null);
    }


    /**
     * 设置用车部门下拉列表
     */
    private void initDepartmentSpinner() {
        // Loads the user's departments. An empty list only toasts and returns, which leaves
        // tv_department without a click listener and both department fields null, so submit stops
        // at the department check.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new PostFormCompleteListener() {

            @Override
            public void postFormComplete(Map<String, Object> resultMap,
                                         Map<String, String> reqMap) {
                if (!isAdded()){
                    return;
                }
                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(getActivity(), resultMap.get("message")
                            .toString());
                } else {
                    // 取得请求结果信息
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr)
                            .get("list").toString();

                    TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                    };
                    final List<SpinnerModel> taskPOJOList = (List<SpinnerModel>) StringUtils
                            .convertMapToList(listStr, typeToken);
                    // A null or empty list ends here, before the department fields are set.
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        ActivityUtils.toast(getActivity(),
                                getString(R.string.nodept));
                        return;
                    }

                    final List<String> mListType = new ArrayList<String>();//存放部门名称
                    for (int i = 0; i < taskPOJOList.size(); i++) {
                        mListType.add(taskPOJOList.get(i).getDeptname());
                    }

                    SpinerAdapter mAdapter = new SpinerAdapter(getActivity(),
                            mListType);
                    mAdapter.refreshData(mListType, 0);

                    // Sentinel values until a pick; initUseCarPersonByDepartId also treats "-1" as
                    // no department.
                    str_selectDepartmentId = "-1";
                    str_selectDepartment = "";

                    final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                    mSpinerPopWindow.setAdatper(mAdapter);
                    mSpinerPopWindow.setItemListener(new IOnItemSelectListener() {
                        @Override
                        public void onItemClick(int pos) {
                            if (pos >= 0 && pos <= mListType.size()) {
                                String value = mListType.get(pos);
                                tv_department.setText(value.toString());
                                // The prefix "" turns a null department name into the text "null"
                                // rather than leaving the field null.
                                str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                // Each department pick reloads the person list, which clears any
                                // person chosen earlier.
                                initUseCarPersonByDepartId(str_selectDepartmentId);
                            }
                        }
                    });

                    tv_department.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSpinerPopWindow.setWidth(tv_department.getWidth());
                            mSpinerPopWindow.showAsDropDown(tv_department);
                        }
                    });

                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);

    }


    /**
     * 显示用车常用地址
     */
    private void commonUpCarAddr() {
        // Toggles the address popup. When opening, it anchors at the bottom centre of the
        // activity's main view and either rebinds the cached addresses or, if none are cached yet,
        // starts a load.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {
            popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The cache is only reused when it holds entries, so an empty earlier result triggers
            // a fresh request each time.
            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }

        }
    }

    /**
     * Loads the common addresses, using the popup's own loading view as the progress indicator. A
     * null or empty list closes the popup and shows a toast; a non-empty list is cached and shown.
     */
    private void excuteCommonUpCarAddr() {
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {

            @Override
            public void postFormComplete(Map<String, Object> resultMap,
                                         Map<String, String> reqMap) {
                if (!isAdded()){
                    return;
                }
                if (!((String) resultMap.get("result")).equals("success")) {
                    ActivityUtils.toast(getActivity(), resultMap.get("message")
                            .toString());
                } else {
                    // 取得请求结果信息
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr)
                            .get("list").toString();

                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                    };
                    final List<UpLocationModel> taskPOJOList = (List<UpLocationModel>) StringUtils
                            .convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        dismissCommonUpCarAddrPopWindow();
                        showCustomToast(getString(R.string.nouplocation));
                        return;
                    }
                    // Keeps the list for later openings and for the item click handler, which
                    // indexes into this same list.
                    list_upcarAddr = taskPOJOList;
                    CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                    lv_upcarAddr.setAdapter(adapter);

                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);

    }


    /**
     * Safe to call whether or not the popup is open.
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }


    /**
     * 初始化出发地弹窗
     */
    private void initUpCarAddrPopupWindow() {
        // Builds the address popup once. It spans the screen width, takes focus and closes on
        // outside touches or on taps on its outer layout. Item taps fill one of two address fields
        // depending on isDownAddr.
        view_upcarAddr = LayoutInflater.from(getActivity()).inflate(
                R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        // setOnClickListener keeps only the last listener set, so the anonymous dismiss handler
        // below is what runs for pop_layout.
        rl_upcarAddr.setOnClickListener(this);

        // 点击弹窗外围区域时关闭弹窗
        rl_upcarAddr.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });
        lv_upcarAddr.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int which, long arg3) {
                // which is the tapped row's position in list_upcarAddr, the same list the adapter
                // was built from.
                UpLocationModel modle = list_upcarAddr.get(which);
                if (modle != null) {
                    // isDownAddr was set by the button that opened the popup, so one list serves
                    // both the pick-up and drop-off fields.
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
     * 获取用车人信息
     */
    private void initUseCarPersonByDepartId(String id) {
        // Loads the people of one department into the shared person dropdown. Empty ids and the
        // "-1" sentinel only toast and return, so no request is made before a real department is
        // chosen.
        if (TextUtils.isEmpty(id) || "-1".equals(id)) {
            ActivityUtils.toast(getActivity(), getString(R.string.noperson));
            return;
        }
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("deptid", "" + id);
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new PostFormCompleteListener() {

            @Override
            public void postFormComplete(Map<String, Object> resultMap,
                                         Map<String, String> reqMap) {
                Log.e("gac", "Use car person info resultMap:" + resultMap);
                if (!isAdded()){
                    return;
                }

                // The previous person is cleared and the dropdown is given an empty adapter before
                // the reply is checked. A failed load therefore leaves no stale names and no
                // picked person from the previous department.
                final List<String> mListType = new ArrayList<String>();//存放用车人名称
                SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                mSpinerPopWindow.setAdatper(mAdapter);
                tv_usecarPerson.setText("");
                str_useCarPersionId = "-1";
                str_usecarPersonName = "";
                // Unlike the other callbacks, this one tolerates a null map, a non-success result
                // and a missing model, treating each as no people found.
                if (resultMap == null || !"success".equals(resultMap.get("result"))
                        || resultMap.get("model") == null) {
                    ActivityUtils.toast(getActivity(), getString(R.string.noperson));
                    return;
                }
                // 取得请求结果信息
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr)
                        .get("list").toString();

                TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                };
                final List<SpinnerModel> taskPOJOList = (List<SpinnerModel>) StringUtils
                        .convertMapToList(listStr, typeToken);
                System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                if (taskPOJOList == null || taskPOJOList.size() == 0) {
                    ActivityUtils.toast(getActivity(), getString(R.string.noperson));
                    return;
                }

                for (int i = 0; i < taskPOJOList.size(); i++) {
                    mListType.add(taskPOJOList.get(i).getRealname());
                }

                mAdapter.refreshData(mListType, 0);
                // Clearing str_phone does not clear et_phone, and submit rereads the phone from
                // et_phone, so the previous person's number stays in the form until another pick.
                str_useCarPersionId = "-1";
                str_usecarPersonName = "";
                str_phone = "";
                tv_usecarPerson.setText("");
                tv_usecarPerson.setHint(R.string.selectusecarperson);

                mSpinerPopWindow.setAdatper(mAdapter);
                mSpinerPopWindow.setItemListener(new IOnItemSelectListener() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= mListType.size()) {
                            String value = mListType.get(pos);
                            tv_usecarPerson.setText(value.toString());
                            str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                            // Picking a person also copies their phone into et_phone, overwriting
                            // whatever was typed there.
                            str_useCarPersionId = taskPOJOList.get(pos).getId();
                            str_phone = taskPOJOList.get(pos).getPhone();
                            et_phone.setText(str_phone);

                        }
                    }
                });

                // Set on each department load; the latest listener replaces the earlier one, and
                // both open the same shared popup.
                tv_usecarPerson.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                        mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                    }
                });

            }
        });

        task.execute(Constant.GET_USERINFOR_URL, reqParmMap);

    }

    /**
     * Created anew on each location request in findLocatoin.
     */
    private BDLoacationsingle bdLoacationsingle;

    /**
     * 获取当前位置
     */
    private void findLocatoin() {
        // doInBackground polls getCity on the worker thread, pausing between calls, until a
        // non-null city is returned or the fragment leaves its activity. The literal "error" is
        // treated as a failed lookup, and any other value becomes the pick-up address.
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
        // THREAD_POOL_EXECUTOR runs the polling loop alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                String location = null;
                // 等待定位返回城市
                while (location == null) {
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (!isAdded()) {
                            location = "error";
                        } else {
                            // Polls every 500 ms, so a city that becomes available on the fourth
                            // call arrives after about 1.5 seconds of sleeping.
                            SystemClock.sleep(500);
                        }
                    }
                }
                // Also stored in str_location, though submit reads the pick-up address from
                // et_upcarAddr, not from this field.
                str_location = location;
                return str_location;
            }

            @Override
            protected void onPreExecute() {
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                // The progress bar is hidden before the isAdded check so it does not stay visible
                // if the fragment has detached.
                progreeelocationBar.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                // "error" is the value doInBackground sets when the fragment detaches; any other
                // result replaces the pick-up field's text.
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
                    et_upcarAddr.setText(s);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Records visibility for SelectTimeReceiver, which only shows a received date while this
     * fragment is visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo", "isVisibleToUser： " + isVisibleToUser);
        if (isVisibleToUser) {// 是否显示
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
        // Pairs with the registration made in onCreateView; it needs the activity, since
        // registration was done on the activity.
        unregisterReceiver();

    }

    /**
     * 选择司机
     */
    private void selectDriver() {
        // Opens the driver picker with request code 1 and passes the central organisation id when
        // set, the earlier picked ids and the user id.
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            Log.e("gac", "rent organid is not null");
            bundle.putString("rentorganid", str_centerOrgainId);
        }
        String carids = "";
        // A car id is only sent when exactly one car is selected and it is marked "1"; for
        // example, two selected cars send an empty carids.
        if (list_selectModels != null && list_selectModels.size() == 1) {
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                carids = list_selectModels.get(0).getId();
            }
        }
        // Null before the first driver result; putStringArrayList stores the null as given.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);//已选择的司机id

        bundle.putString("userid", str_userId);
        bundle.putString("carids", carids);

        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * 选择车型或车辆
     */
    private void selectCarType() {
        // With a central organisation id it opens the paged car-type picker and sends both
        // organisation ids and str_haszhuanche. Without one it opens the self-select picker. Both
        // return their results under REQUEST_CAR_TYPE.
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 1);
            selectCarTypeIntent.putExtra("orgId", str_organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);
            bundle.putString("organid", str_centerOrgainId);
            bundle.putString("haszhuanche", str_haszhuanche);
            // carsignid is always sent as an empty string.
            String applycartypenameid="";
            bundle.putString("carsignid",applycartypenameid);

            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);

        } else {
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
        // Results with no data intent, such as a cancelled picker, are ignored, so earlier picks
        // stay as they were.
        if (requestCode == 1&&data!=null) {
            // The old list is emptied before the reference is replaced by the returned list.
            list_selectedDriver.clear();

            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The returned "flag" replaces zflag and may be null if the picker did not set it;
                // submitDialog then treats it as not "1".
                zflag = bundle.getString("flag");
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                // Only the case with a central organisation id and zflag "1" passes false as the
                // adapter's last argument; every other case passes true.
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
        // The two address buttons share commonUpCarAddr and differ only in the isDownAddr value
        // set just before it runs.
        switch (v.getId()) {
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
     * Any earlier receiver is unregistered before a new one is created, so repeated calls never
     * leave two receivers listening for the same action.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        if (timeReceiver != null) {
            unregisterReceiver();
        }
        timeReceiver = new SelectTimeReceiver();
        getActivity().registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver() {
        // Uses the activity that registered the receiver; onDestroy calls this after the view has
        // been set up in onCreateView.
        getActivity().unregisterReceiver(timeReceiver);
    }

    /**
     * Reads every field from the views rather than from cached fields, then checks department,
     * person, phone, time, duration, pick-up address, reason and cars in that order. Only the
     * first missing item is reported. The dialog opens only when all pass, and special cars also
     * require a driver.
     */
    private void submit() {
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();//下车点
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();


        // Driver ids joined by "|"; for example, drivers 7 and 9 give "7|9", and no drivers give
        // "".
        String driverstr = listToString(list_selectedDriver);//转换为 id|id|id|id形式
        String cartypestr;
        // With a central organisation each entry carries its count: types 3 (2 cars) and 5 (1 car)
        // give "3|2,5|1". Otherwise only ids are joined, giving "3|5".
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            cartypestr = carTypeListToString2(list_selectModels);
        } else {
            cartypestr = carTypeListToString(list_selectModels);
        }

        // This local boolean hides the String field zflag within submit; submitDialog still reads
        // the field.
        boolean zflag = iszhuanche(list_selectModels);

        // The department check returns on its own before the chain below; str_selectDepartment is
        // "" until a pick.
        if (TextUtils.isEmpty(str_selectDepartmentId)
                || TextUtils.isEmpty(str_selectDepartment)) {
            showCustomToast(getString(R.string.deptnotnull));
            return;
        }

        // Person id "-1" is not empty, so the empty name set with it is what catches a missing
        // person.
        if (TextUtils.isEmpty(str_usecarPersonName)
                || TextUtils.isEmpty(str_useCarPersionId)) {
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
        } else {
            // A blank passenger count is not an error; it is sent as "0".
            if (TextUtils.isEmpty(renshu.trim().toString()))
                renshu = "0";
            // A special car from iszhuanche needs at least one driver, so the dialog is withheld
            // until one is chosen.
            if (zflag && TextUtils.isEmpty(driverstr)) {
                showCustomToast(getString(R.string.selectzhuanchedriver));

            } else {
                submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr, renshu);

            }
        }


    }

    /**
     * 使用车辆时间选择的接收器
     */
    private class SelectTimeReceiver extends BroadcastReceiver {
        /**
         * Always stores the received date, but shows it only when flag is set. Because submit
         * reads tv_usecartime, a date received while hidden is not the one that gets submitted.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action string must match the one added to the filter in registerReceiver.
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
     * 单击使用车辆理由的按钮
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {
        /**
         * Keeps exactly one reason button disabled as the current pick: the previous one is
         * re-enabled and the clicked one disabled. The reason text is copied into et_usecarreason,
         * which the user can still edit.
         */
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // On the first click there is no previous button to re-enable.
            if (null == tv_selected) {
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


    /**
     * 提交时弹出窗口显示
     */
    private void submitDialog(final String deptidSelect, final String deptnameSelect, final String personidSelect,
                              final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect, final String shichang, final String dateDanweiSelect,
                              final String uplocationInput, final String downlocation, final String reason, final String beizhu, final String cartypestr, final String driverstr, final String renshu) {

        //index
        SharedPreferences currentsp = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        // Tab index saved elsewhere under "currentposition"; it is "" if absent and is posted as
        // the order's "index".
        final String mCurrentTab = currentsp.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: " + mCurrentTab);

        View carSelectView = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_hs_rent_dialog_show, null);

        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);

        // 所需订单信息
        TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);//用车部门
        TextView userperson_dialog = (TextView) carSelectView.findViewById(R.id.userperson_dialog);//用车人
        TextView userpersonphone_dialog = (TextView) carSelectView.findViewById(R.id.userpersonphone_dialog);//用车人电话
        TextView usercartime_dialog = (TextView) carSelectView.findViewById(R.id.usercartime_dialog);//计划用车时间
        TextView userpersonnum_dialog = (TextView) carSelectView.findViewById(R.id.userpersonnum_dialog);//用车人数
        TextView usercarlong_dialog = (TextView) carSelectView.findViewById(R.id.usercarlong_dialog);//计划用车时长
        TextView useruplocation_dialog = (TextView) carSelectView.findViewById(R.id.useruplocation_dialog);//出发地
        TextView userdowmlocation_dialog = (TextView) carSelectView.findViewById(R.id.userdowmlocation_dialog);//下车点
        TextView userreason_dialog = (TextView) carSelectView.findViewById(R.id.userreason_dialog);//用车事由
        TextView userbeizhu_dialog = (TextView) carSelectView.findViewById(R.id.userbeizhu_dialog);//备注
        TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);//选择车
        TextView userselectdriver_dialog = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);//选择司机

        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);//确定订单按钮
        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);//取消按钮

        // 审核人员签批人默认
        TextView shenhe_dialog = (TextView) carSelectView.findViewById(R.id.tv_shenhedialog);// 审核人员
        TextView qianpi_dialog = (TextView) carSelectView.findViewById(R.id.tv_qianpidialog);// 签批人员

        LinearLayout ll_shenhedialog = (LinearLayout) carSelectView.findViewById(R.id.ll_shenhedialog);// 审核人员
        LinearLayout ll_qianpidialog = (LinearLayout) carSelectView.findViewById(R.id.ll_qianpidialog);// 签批人员

        // 设置签批人员
        if (TextUtils.isEmpty(tv_qianpiyuan.getText().toString())) {
            ll_qianpidialog.setVisibility(View.GONE);
        } else {
            qianpi_dialog.setText(tv_qianpiyuan.getText().toString());
        }
        // 设置审核人员
        if (TextUtils.isEmpty(tv_sheheyuan.getText().toString())) {
            ll_shenhedialog.setVisibility(View.GONE);
        } else {
            shenhe_dialog.setText(tv_sheheyuan.getText().toString());
        }


        if (TextUtils.isEmpty(tv_sheheyuan.getText().toString())) {
            shenhe_dialog.setText(getString(R.string.nosheheyuan));
        } else {
            shenhe_dialog.setText(tv_sheheyuan.getText().toString());
        }

        userdepte_dialog.setText(deptnameSelect);//用车部门
        userperson_dialog.setText(personnameSelect);//用车人
        userpersonphone_dialog.setText(phoneinputSelect);//用车人电话
        usercartime_dialog.setText(usecarDateSelect);//计划用车时间
        userpersonnum_dialog.setText(renshu);//用车人数
        // Duration and unit are concatenated with no separator, for example "3" and the selected
        // unit text.
        usercarlong_dialog.setText(shichang + dateDanweiSelect);//计划用车时长
        useruplocation_dialog.setText(uplocationInput);//出发地
        userdowmlocation_dialog.setText(downlocation);//下车点
        userreason_dialog.setText(reason);//用车事由
        userbeizhu_dialog.setText(beizhu);//备注


        String cartypenamestr = "";
        //转换车型的样式
        if (!TextUtils.isEmpty(str_centerOrgainId)) {

            // Reads the field zflag, not submit's local boolean. With "1" each entry shows type
            // name and count, as "A:2,B:1"; otherwise the car numbers are joined with commas.
            if ("1".equals(zflag)) {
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

        userselectcar_dialog.setText(cartypenamestr);//车型

        // Driver names joined by commas, matching the order of the ids in driverstr.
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
        userselectdriver_dialog.setText(drivernamestr); //司机


        submit_dialog.setOnClickListener(new OnClickListener() {

            // 提交时弹出窗口的提交按钮单击事件
            @Override
            public void onClick(View v) {
                // The dialog closes before posting, so a failed submit leaves the form in place to
                // try again.
                carDialog.dismiss();

                Map<String, String> reqParmMap = new HashMap<String, String>();
                // Reviewer and signer ids are sent as held: "" when their lists were empty, null
                // when their requests failed.
                reqParmMap.put("organid", str_centerOrgainId);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);//出发地点
                reqParmMap.put("downplace", downlocation);//下车点
                reqParmMap.put("days", shichang + dateDanweiSelect);//用车时长
                reqParmMap.put("reason", reason);//用车事由
                reqParmMap.put("renshu", renshu);//人数
                reqParmMap.put("shenheuser", str_sheheyuanId);//审核
                reqParmMap.put("qianpiuser", str_qianpiyuanId);//签批人
                reqParmMap.put("selectcartype", cartypestr);//车型
                reqParmMap.put("selectdriver", driverstr);//司机
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                // This "flag" is the String field from the car-selection result, not the boolean
                // computed in submit.
                reqParmMap.put("flag", zflag);
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu", beizhu);
                reqParmMap.put("index", mCurrentTab);


                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {

                    @Override
                    public void postFormComplete(Map<String, Object> resultMap,
                                                 Map<String, String> reqMap) {

                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_SHORT).show();

                                // On success the host activity is closed through its static
                                // instance, which ends the form.
                                if (ApplyCarMainActivity.instance != null) {
                                    ApplyCarMainActivity.instance.finish();
                                }

                            } else if ("fail".equals(result)) {
                                ActivityUtils.toast(getActivity(),
                                        getString(R.string.submitfailed));
                            }
                        }

                    }
                });

                commAsyncTask.execute(Constant.APPLY_BENGBU_CAR_URL, reqParmMap);
            }
        });
        cancel_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                carDialog.dismiss();

            }
        });
    }


    /**
     * Joins driver ids with "|", with no trailing separator. A null or empty list gives "", which
     * submit treats as no driver chosen.
     */
    private String listToString(List<DriverModel> selectIds) {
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
     * Same joining as listToString but for car ids; "" means no car chosen and fails submit's car
     * check.
     */
    private String carTypeListToString(List<CarTypeModel> models) {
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

    /**
     * Joins "id|count" pairs with commas, for example two models give "3|2,5|1"; a null or empty
     * list gives "".
     */
    private String carTypeListToString2(List<CarTypeModel> models) {
        String str = "";

        if (models == null || models.size() == 0) {
            return str;
        }

        for (int i = 0; i < models.size(); i++) {
            if (i == models.size() - 1) {
                str = str + models.get(i).getId() + "|" + models.get(i).getSelectedCount();
            } else {
                str = str + models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
            }
        }
        return str;
    }


    //是否是专车司机
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        // Returns true as soon as any model's flag equals "1"; null or empty lists give false, so
        // no driver is required.
        boolean flag = false;
        if (listItems == null || listItems.size() == 0) {
            return flag;
        }

        for (CarTypeModel m : listItems) {
            String iszhuanche = m.getIszhuanche();
            if ("1".equals(iszhuanche)) {
                flag = true;
                return flag;
            }
        }
        return flag;
    }


}
