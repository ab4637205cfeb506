/*
 * Collects a city car application: the user picks a level, a scope, a department and person, a
 * time, a duration, addresses, a reason, car types and drivers, then confirms and posts it.
 * Dropdown pickers built from string arrays, or from department and person lists fetched from the
 * server, write their choices into the *Select fields. The time arrives by broadcast, and car
 * types and drivers come back through onActivityResult. submit() rereads the visible fields,
 * checks them in a fixed order and opens a summary dialog whose confirm button posts the request.
 * onCreateView must run initView and initData before the pickers, which use their views and
 * arrays.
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
import android.widget.HorizontalScrollView;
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
 * Serves as the click listener for its own views; onClick routes each registered view id to its
 * handler.
 */
public class ApplyCityCarFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Request code for the car-type picker; the driver picker uses the literal 1, and
     * onActivityResult tells them apart by these two values.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private RelativeLayout selectcartypeLayout;
    private RelativeLayout selectdriverLayout;
    private NoScrollGridView carTypegridView;
    private NoScrollGridView drivergridView;
    private TextView danwei_time_valueView;
    private TextView tasklevel_valueView;
    private TextView usecarspanView;
    private TextView pinchecarspanView;
    /**
     * Reason texts loaded in initData; initUseCarReasonView turns each one into a button.
     */
    private String[] userCarReasonStrs;
    /**
     * The reason button that is disabled to mark it as chosen; it is re-enabled when another
     * reason is tapped.
     */
    private TextView tv_selected;
    private HorizontalScrollView hs_user_car_reasonView;
    private LinearLayout ll_user_car_reasonLayout;
    /**
     * Backing arrays for the scope, level and shared-ride pickers, all filled from resources in
     * initData.
     */
    private String[] fanweis;
    private String[] leibies;
    private String[] pinches;
    /**
     * Drop-off address; typed by hand or filled from the common-address popup when isDownAddr is
     * true.
     */
    private AutoCompleteTextView down_locationView;
    //需要申请的车的车型
    private List<CarTypeModel> carTypeModels;
    //需要派车的司机
    private List<DriverModel> selectedDriver = new ArrayList<DriverModel>();
    private TextView usepersondeptView;
    private TextView usepersonView;
    private TextView txt_usecartimeView;
    private EditText txt_phoneView;
    private EditText txt_personnumView;
    private EditText txt_usecarlongView;
    private EditText up_locationView;
    private EditText ed_reasonView;
    private EditText ed_beizhuView;
    private Button submitBtn;

    //日期单位选择
    private String[] timedanweis;
    private DateSelectView dateSelectView;
    private ProgressBar viewrefresh;
    /**
     * Duration unit appended to the typed duration, so "3" and the chosen unit are sent together
     * as "days".
     */
    private String dateDanweiSelect;
    /**
     * Written by the location task's background thread, but submit() overwrites it with the
     * pick-up field's text before use.
     */
    private String uplocationInput;
    private BDLoacationsingle location;
    private ProgressBar progreeedeptBar;
    private ProgressBar progreeepersonBar;
    private ProgressBar progreeelocationBar;
    /**
     * Department and person choices: both ids become "-1" and both names "" once the matching list
     * loads, and the names stay empty until the user picks an item.
     */
    private String deptidSelect;
    private String deptnameSelect;
    private String personidSelect;
    private String personnameSelect;
    private String phoneinputSelect;

    /**
     * Index of the chosen scope as a string, sent as "scope"; the shown name is read from
     * usecarspanView at submit time.
     */
    private String fanweiSelect;
    /**
     * Lowercased by the level picker, but submit() replaces it with the level text as displayed.
     */
    private String leibieSelect;
    /**
     * Set by the date broadcast; submit() replaces it with whatever txt_usecartimeView shows.
     */
    private String usecarDateSelect;

    private Button btn_commonBtn;

    private LinearLayout dingweilocationiconLayout;
    /**
     * One bottom popup of common addresses, shared by the pick-up and drop-off buttons.
     */
    private PopupWindow menuWindow;
    private View mMenuView;

    private RelativeLayout showuplocationLayout;
    private ListView uplocationlistView;

    /**
     * Cached common addresses; while non-empty, commonUpLocation reuses it instead of fetching
     * again.
     */
    private List<UpLocationModel> commonUplocationList = new ArrayList<UpLocationModel>();

    private MyBroadcastReciver myBroadCastReceiver;

    /**
     * Read from the "user_info_car" preferences, "" when absent. A non-empty centerOrganid selects
     * the pager car-type activity, the id|count car string and the type-name summary.
     */
    private String userid;
    private String centerOrganid;
    private String organid;

    /**
     * pincheSelect is the shared-ride text shown in the summary; pincheIdSelect is its picker
     * index as a string, sent as "is_pinche".
     */
    private String pincheSelect;
    private String pincheIdSelect;
    /**
     * Raw "result" string from the HAS_ZHUANCHE_URL call, forwarded to the car-type picker; it
     * stays null until that call answers.
     */
    private String haszhuanche;

    /**
     * Mirrors visibility from setUserVisibleHint; the date receiver writes into the time field
     * only while it is true.
     */
    private boolean flag = false;

    /**
     * The "flag" string returned by the car-type picker, starting at "1". It chooses the grid
     * adapter mode, the driver-picker car id and the summary format, and it is sent as "flag".
     */
    private String zflag = "1";
    private LinearLayout loadingparLayout;
    /**
     * Driver ids returned by the driver picker and handed back to it on the next launch.
     */
    private List<String> selectIds;
    /**
     * Car models chosen in the car-type picker. Every car string and every summary line is built
     * from this list.
     */
    private List<CarTypeModel> selectModels;
    private Button btn_downcarAddr;

    /**
     * Tells the common-address popup which field a tapped address fills: true for drop-off, false
     * for pick-up.
     */
    private boolean isDownAddr = false;

    /**
     * The call order matters: views first, then arrays and preferences, then pickers that use
     * both. The receiver is registered here and unregistered in onDestroy. haszhuanche needs
     * centerOrganid, which initData sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.car_easy_driver_applycar_xuancheng, container, false);
        initView(fragmentView);
        initData();
        initUseCarReasonView();
        initTaskType();
        initUseCarfanwei();
        initDeptSpinner();
        registerReceiver();
        dateDanweiSpinner();
        initBottomPopupWindow();
        initPinCheSpinner();
        haszhuanche();
        return fragmentView;
    }


    /**
     * Looks up every form view and routes the time, locate, common-address, car-type, driver and
     * submit clicks to onClick. It also creates the date selector and the shared person popup.
     */
    private void initView(View view) {
        //申请等级选择器
        tasklevel_valueView = (TextView) view.findViewById(R.id.tasklevel_value);
        //用车范围选择器
        usecarspanView = (TextView) view.findViewById(R.id.usecarspan);
        //用车人部门选择器
        usepersondeptView = (TextView) view.findViewById(R.id.usepersondept);
        //用车人选择器
        usepersonView = (TextView) view.findViewById(R.id.useperson);
        //用车时间
        txt_usecartimeView = (TextView) view.findViewById(R.id.txt_usecartime);
        viewrefresh = (ProgressBar) view.findViewById(R.id.viewrefresh);

        danwei_time_valueView = (TextView) view.findViewById(R.id.danwei_time_value);
        pinchecarspanView = (TextView) view.findViewById(R.id.pinchecarspan);

        progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);

        txt_phoneView = (EditText) view.findViewById(R.id.txt_phone);
        txt_personnumView = (EditText) view.findViewById(R.id.txt_personnum);
        txt_usecarlongView = (EditText) view.findViewById(R.id.txt_usecarlong);
        up_locationView = (EditText) view.findViewById(R.id.up_location);
        ed_reasonView = (EditText) view.findViewById(R.id.ed_reason);
        ed_beizhuView = (EditText) view.findViewById(R.id.ed_beizhu);

        btn_commonBtn = (Button) view.findViewById(R.id.btn_common);
        submitBtn = (Button) view.findViewById(R.id.submit);

        down_locationView = (AutoCompleteTextView) view.findViewById(R.id.down_location);
        hs_user_car_reasonView = (HorizontalScrollView) view.findViewById(R.id.hs_user_car_reason);
        ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);

        dingweilocationiconLayout = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
        selectcartypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
        selectdriverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);
        carTypegridView = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
        drivergridView = (NoScrollGridView) view.findViewById(R.id.drivergridView);

        dateSelectView = new DateSelectView(getActivity());
        // Zero delay passed to the date selector before it is shown.
        dateSelectView.delayMinutes = 0;
        txt_usecartimeView.setOnClickListener(this);
        dingweilocationiconLayout.setOnClickListener(this);
        btn_commonBtn.setOnClickListener(this);
        selectcartypeLayout.setOnClickListener(this);
        selectdriverLayout.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down);
        btn_downcarAddr.setOnClickListener(this);

        // This is the class field. The person picker reuses this one popup, replacing its adapter
        // and listener each time a department is chosen.
        mSpinerPopWindow = new SpinerPopWindow(getActivity());
    }

    /**
     * Loads the picker arrays and the stored user data that later requests and the car-type branch
     * depend on.
     */
    private void initData() {
        userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        leibies = getResources().getStringArray(R.array.tasktype_list_apply);
        fanweis = getResources().getStringArray(R.array.usecar_list);
        timedanweis = getResources().getStringArray(R.array.datedanwei);
        timedanweis = getResources().getStringArray(R.array.datedanwei);
        pinches = getResources().getStringArray(R.array.pincar_list_name);
        // Missing keys fall back to "", so an empty centerOrganid routes car selection to
        // MySelectCarSelfActivity.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        phoneinputSelect = sharedPreferences.getString("phone", "");
        userid = sharedPreferences.getString("id", "");
        centerOrganid = sharedPreferences.getString("centerOrganid", "");
        organid = sharedPreferences.getString("organid", "");
        // Prefills the contact phone with the user's own number; choosing a person later replaces
        // it.
        txt_phoneView.setText(phoneinputSelect);
        // Both lists start empty rather than null so they can be put into the picker's bundle
        // before any selection.
        carTypeModels = new ArrayList<CarTypeModel>();
        selectModels = new ArrayList<>();
    }

    /**
     * Inflates one button per reason into the horizontal strip; each button is tagged with its
     * index as a string and shares the listener that copies its text into the reason box.
     */
    private void initUseCarReasonView() {
        for (int i = 0; i < userCarReasonStrs.length; i++) {
            View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(userCarReasonStrs[i]);
            tv.setTag(i + "");
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }


    /**
     * Builds the level dropdown. The last array entry is shown by default; with three levels,
     * index 2 is preselected. A pick updates the label and leibieSelect.
     */
    private void initTaskType() {
        final List<String> mListType = new ArrayList<String>();
        for (int i = 0; i < leibies.length; i++) {
            mListType.add(leibies[i]);
        }
        SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
        mAdapter.refreshData(mListType, 0);
        //默认选中最后一项
        tasklevel_valueView.setText(leibies[leibies.length - 1]);
        leibieSelect = leibies[leibies.length - 1];
        // A local popup that hides the class field of the same name, so this picker has its own
        // window.
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= mListType.size()) {
                    String value = mListType.get(pos);
                    tasklevel_valueView.setText(value.toString());
                    leibieSelect = value.toLowerCase();
                }
            }
        });
        tasklevel_valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(tasklevel_valueView.getWidth());
                mSpinerPopWindow.showAsDropDown(tasklevel_valueView);
            }
        });
    }

    /**
     * Builds the shared-ride dropdown with entry 0 preselected and id "0". Picking the second
     * entry sets pincheIdSelect to "1" and pincheSelect to its lowercased text.
     */
    private void initPinCheSpinner() {
        final List<String> mListType = new ArrayList<String>();
        for (int i = 0; i < pinches.length; i++) {
            mListType.add(pinches[i]);
        }

        SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
        mAdapter.refreshData(mListType, 0);
        pinchecarspanView.setText(pinches[0]);
        pincheSelect = pinches[0];
        pincheIdSelect = "0";
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= mListType.size()) {
                    String value = mListType.get(pos);
                    pinchecarspanView.setText(value.toString());
                    pincheSelect = value.toLowerCase();
                    pincheIdSelect = pos + "";
                }
            }
        });
        pinchecarspanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(pinchecarspanView.getWidth());
                mSpinerPopWindow.showAsDropDown(pinchecarspanView);
            }
        });
    }

    /**
     * 初始化用车范围
     */
    private void initUseCarfanwei() {
        final List<String> mListType = new ArrayList<String>();
        for (int i = 0; i < fanweis.length; i++) {
            mListType.add(fanweis[i]);
        }
        SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
        mAdapter.refreshData(mListType, 0);
        usecarspanView.setText(fanweis[0]);
        fanweiSelect = "0";
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= mListType.size()) {
                    String value = mListType.get(pos);
                    usecarspanView.setText(value.toString());
                    fanweiSelect = pos + "";
                }
            }
        });
        usecarspanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(usecarspanView.getWidth());
                mSpinerPopWindow.showAsDropDown(usecarspanView);
            }
        });
    }

    /**
     * Fetches the departments, with the department progress bar given to the task. On success it
     * parses "model" into a map, takes its "list" as SpinnerModel items and builds a dropdown of
     * department names. Choosing one stores its id and name and loads that department's people.
     */
    private void initDeptSpinner() {
        //联网获取
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),
                progreeedeptBar);
        commAsyncTask.setShowDialog(1);
        commAsyncTask
                .setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(
                            Map<String, Object> resultMap, Map<String, String> reqMap) {

                        // The reply can arrive after the fragment has left its activity;
                        // getActivity() and getString need it attached, so the reply is dropped
                        // then.
                        if (isAdded()) {

                            String result = (String) resultMap.get("result");
                            // A non-success result only shows the server's "message"; the
                            // department view gets no click listener, so it cannot open a picker.
                            if (!result.equals("success")) {
                                ActivityUtils.toast(getActivity(), resultMap.get("message")
                                        .toString());
                            } else {
                                String reqResultStr = resultMap.get("model").toString();

                                Map<String, Object> map = StringUtils.transJsonToMap(reqResultStr);
                                String listStr = map.get("list").toString();

                                TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                                };
                                final List<SpinnerModel> taskPOJOList = (List<SpinnerModel>) StringUtils
                                        .convertMapToList(listStr, typeToken);

                                // An empty list shows a toast and installs no listener, so no
                                // department can be chosen and submit() will stop at the
                                // department check.
                                if (taskPOJOList == null || taskPOJOList.size() == 0) {
                                    ActivityUtils.toast(getActivity(), getString(R.string.nodept));
                                } else {
                                    System.out.println("taskPOJOList: " + taskPOJOList.size());

                                    final List<String> mListType = new ArrayList<String>();
                                    for (int i = 0; i < taskPOJOList.size(); i++) {
                                        mListType.add(taskPOJOList.get(i).getDeptname());
                                    }
                                    SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                                    mAdapter.refreshData(mListType, 0);
                                    // Resets the department choice each time the list loads, so
                                    // submit() rejects the form until a department is picked.
                                    deptidSelect = "-1";
                                    deptnameSelect = "";
                                    final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                                    mSpinerPopWindow.setAdatper(mAdapter);
                                    mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                        @Override
                                        public void onItemClick(int pos) {
                                            if (pos >= 0 && pos <= mListType.size()) {
                                                String value = mListType.get(pos);
                                                usepersondeptView.setText(value.toString());
                                                // The name and id come from the same position in
                                                // taskPOJOList that mListType was built from, so
                                                // both lists share one order.
                                                deptnameSelect = taskPOJOList.get(pos).getDeptname() + "";
                                                deptidSelect = taskPOJOList.get(pos).getId();
                                                initDepeUserByidSpinner(deptidSelect);
                                            }
                                        }
                                    });
                                    usepersondeptView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mSpinerPopWindow.setWidth(usepersondeptView.getWidth());
                                            mSpinerPopWindow.showAsDropDown(usepersondeptView);
                                        }
                                    });
                                }
                            }
                        }
                    }

                });
        commAsyncTask.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }

    /**
     * Does nothing for an empty or "-1" id. Otherwise it posts the id as "deptid" and rebuilds the
     * shared person popup from the "list" in the reply.
     */
    private void initDepeUserByidSpinner(String id) {
        if (TextUtils.isEmpty(id) || "-1".equals(id)) {
        } else {
            //联网获取所选部门的人员
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("deptid", id + "");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),
                    progreeepersonBar);
            commAsyncTask.setShowDialog(1);
            commAsyncTask
                    .setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                        @Override
                        public void postFormComplete(
                                Map<String, Object> resultMap, Map<String, String> reqMap) {

                            if (isAdded()) {

                                String reqResultStr = resultMap.get("model").toString();
                                final List<String> mListType = new ArrayList<String>();
                                final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                                // Installs an empty adapter and clears the person before parsing,
                                // so the previous department's people and choice never remain
                                // after a department change.
                                mSpinerPopWindow.setAdatper(mAdapter);
                                usepersonView.setText("");
                                personidSelect = "-1";
                                personnameSelect = "";
                                Map<String, Object> map = StringUtils.transJsonToMap(reqResultStr);
                                String listStr = map.get("list").toString();

                                TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                                };
                                final List<SpinnerModel> taskPOJOList = (List<SpinnerModel>) StringUtils
                                        .convertMapToList(listStr, typeToken);

                                System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));

                                // With no people, the popup keeps the empty adapter,
                                // personnameSelect stays "", and submit() stops at the person
                                // check.
                                if (taskPOJOList == null || taskPOJOList.size() == 0) {

                                    ActivityUtils.toast(getActivity(), getString(R.string.noperson));

                                } else {

                                    for (int i = 0; i < taskPOJOList.size(); i++) {
                                        mListType.add(taskPOJOList.get(i).getRealname());
                                    }
                                    mAdapter.refreshData(mListType, 0);
                                    personidSelect = "-1";
                                    personnameSelect = "";
                                    // Clears the stored phone, but txt_phoneView keeps its text
                                    // until a person is chosen. submit() reads the phone from that
                                    // box.
                                    phoneinputSelect = "";

                                    usepersonView.setText("");
                                    usepersonView.setHint(R.string.selectusecarperson);
                                    mSpinerPopWindow.setAdatper(mAdapter);
                                    mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                        @Override
                                        public void onItemClick(int pos) {
                                            if (pos >= 0 && pos <= mListType.size()) {
                                                String value = mListType.get(pos);
                                                usepersonView.setText(value.toString());
                                                personnameSelect = taskPOJOList.get(pos).getRealname() + "";
                                                personidSelect = taskPOJOList.get(pos).getId();
                                                // Choosing a person copies that person's phone into
                                                // both the field and the text box.
                                                phoneinputSelect = taskPOJOList.get(pos).getPhone();
                                                txt_phoneView.setText(phoneinputSelect);
                                            }
                                        }
                                    });
                                    usepersonView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mSpinerPopWindow.setWidth(usepersonView.getWidth());
                                            mSpinerPopWindow.showAsDropDown(usepersonView);
                                        }
                                    });
                                }
                            }

                        }
                    });
            commAsyncTask.execute(Constant.GET_USERINFOR_URL, reqParmMap);
        }
    }

    /**
     * 初始化日期单位的选择
     */
    public void dateDanweiSpinner() {
        final List<String> mListType = new ArrayList<String>();
        for (int i = 0; i < timedanweis.length; i++) {
            mListType.add(timedanweis[i]);
        }
        SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
        mAdapter.refreshData(mListType, 0);

        danwei_time_valueView.setText(timedanweis[0]);
        dateDanweiSelect = timedanweis[0];

        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= mListType.size()) {
                    String value = mListType.get(pos);
                    danwei_time_valueView.setText(value.toString());
                    dateDanweiSelect = value.toLowerCase();
                }
            }
        });
        danwei_time_valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(danwei_time_valueView.getWidth());
                mSpinerPopWindow.showAsDropDown(danwei_time_valueView);
            }
        });

    }

    /**
     * Shows the date selector at the bottom of the activity's root view; the chosen date returns
     * through MyBroadcastReciver.
     */
    private void selectUseCarTime() {
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Listens for the date-select action on the host activity. Any earlier receiver is
     * unregistered first so only one instance stays registered.
     */
    private void registerReceiver() {
        //注册广播接收者，接收用车时间
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        if (myBroadCastReceiver != null) {
            unregisterReceiver();
        }
        myBroadCastReceiver = new MyBroadcastReciver();
        getActivity().registerReceiver(myBroadCastReceiver, filter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(myBroadCastReceiver);
    }

    /**
     * Posts centerOrganid to HAS_ZHUANCHE_URL and keeps only the reply's "result" string, which
     * selectCarType forwards as "haszhuanche".
     */
    private void haszhuanche() {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid", centerOrganid);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), viewrefresh);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (resultMap != null) {
                    haszhuanche = (String) resultMap.get("result");
                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }

    //在后台线程中获取当前城市，填入上车地址
    private void startLoaction() {
        // Creates a new location helper on every tap of the locate icon.
        location = new BDLoacationsingle(getActivity().getApplicationContext());
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                String s = null;
                // Calls getCity repeatedly until it returns non-null, so the task finishes only
                // once some value is available.
                while (s == null) {
                    s = location.getCity();
                }
                uplocationInput = s;
                return s;
            }

            @Override
            protected void onPreExecute() {
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(final String s) {
                progreeelocationBar.setVisibility(View.GONE);
                // The string "error" marks a failed lookup and leaves the pick-up field untouched;
                // any other value replaces the field's text.
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
                    up_locationView.setText(s);
                }
            }
        }.execute();
    }

    /*底部弹出的常用地址窗口*/
    private void initBottomPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mMenuView = inflater.inflate(R.layout.car_easy_show_commonlocation, null);
        menuWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        // A background drawable is set together with outside-touchable so a touch outside the
        // window closes it.
        menuWindow.setBackgroundDrawable(dw);
        menuWindow.setOutsideTouchable(true);
        menuWindow.setFocusable(true);
        menuWindow.setAnimationStyle(R.style.AnimBottom);
        showuplocationLayout = (RelativeLayout) mMenuView.findViewById(R.id.pop_layout);
        loadingparLayout = (LinearLayout) mMenuView.findViewById(R.id.loadingpar);
        uplocationlistView = (ListView) mMenuView.findViewById(R.id.uplocationlistView);
        showuplocationLayout.setOnClickListener(this);
        // This later listener replaces the one set just above, so tapping the popup's outer layout
        // dismisses it.
        showuplocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuWindow != null && menuWindow.isShowing()) {
                    menuWindow.dismiss();
                }
            }
        });
        //常用地址的单击事件
        uplocationlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which,
                                    long arg3) {
                // The position indexes commonUplocationList, the same list given to the adapter.
                UpLocationModel modle = commonUplocationList.get(which);
                if (modle != null) {
                    if(isDownAddr){
                        down_locationView.setText(modle.getAddress());
                        menuWindow.dismiss();
                    }else{
                        up_locationView.setText(modle.getAddress());
                        menuWindow.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Hides the address popup only if it is showing; used when the address fetch returns nothing.
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
    }

    /**
     * Toggles the address popup: a second tap hides it. When shown with an empty cache it fetches
     * addresses, using the popup's loading layout as the task's view. Otherwise it rebinds the
     * cached list without a request.
     */
    private void commonUpLocation() {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        } else {
            menuWindow.showAtLocation((View) getActivity().findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (commonUplocationList == null || commonUplocationList.size() == 0) {
                //获取常用地址
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),
                        loadingparLayout);
                commAsyncTask.setShowDialog(1);

                commAsyncTask
                        .setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                            @Override
                            public void postFormComplete(
                                    Map<String, Object> resultMap, Map<String, String> reqMap) {

                                if (isAdded()) {

                                    String reqResultStr = resultMap.get("model").toString();

                                    Map<String, Object> map = StringUtils.transJsonToMap(reqResultStr);
                                    String listStr = map.get("list").toString();

                                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                                    };
                                    List<UpLocationModel> taskPOJOList = (List<UpLocationModel>) StringUtils
                                            .convertMapToList(listStr, typeToken);

                                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));

                                    // With no addresses the popup is closed again and the cache
                                    // stays empty, so the next tap fetches again.
                                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                                        dismissCommonUpCarAddrPopWindow();
                                        showCustomToast(getString(R.string.nouplocation));
                                    } else {
                                        // Caching the list means later opens skip the request. A
                                        // failed fetch leaves the cache empty and retries next
                                        // time.
                                        commonUplocationList = taskPOJOList;
                                        CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(),
                                                commonUplocationList);
                                        uplocationlistView.setAdapter(adapter);

                                    }
                                }
                            }

                        });
                commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
            } else {
                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(),
                        commonUplocationList);
                uplocationlistView.setAdapter(adapter);
            }
        }

    }

    /**
     * Opens the car picker for result. With a centerOrganid it uses the pager activity with
     * carSelect 1, both org ids and haszhuanche; otherwise it uses the self-car activity with
     * carSelect 0. Both receive the current selections.
     */
    private void selectCarType() {

        if (!TextUtils.isEmpty(centerOrganid)) {
            Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 1);
            selectCarTypeIntent.putExtra("orgId", organid);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
            bundle.putString("userid", userid);
            bundle.putString("organid", centerOrganid);
            bundle.putString("haszhuanche", haszhuanche);
            // The car-sign id is always sent as an empty string.
            String applycartypenameid = "";
            bundle.putString("carsignid", applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        } else {
            Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
            bundle.putString("userid", userid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }
    }

    /**
     * Opens the driver picker with the previous driver ids. A car id is passed only when zflag is
     * "0" and exactly one car is selected whose iszhuanche is "1". For example, one such car with
     * id "12" sends carids "12"; any other case sends "".
     */
    private void selectDriver() {
        String carids = "";

        if (!TextUtils.isEmpty(zflag)) {
            if ("0".equals(zflag)) {
                if (selectModels != null && selectModels.size() == 1) {

                    String iszhuanche = selectModels.get(0).getIszhuanche();
                    if (!TextUtils.isEmpty(iszhuanche)) {
                        if ("1".equals(iszhuanche)) {
                            carids = selectModels.get(0).getId();
                        }
                    }

                }
            }
        }
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectIds);
        bundle.putString("userid", userid);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);

    }


    /**
     * Routes by request code. Code 1 replaces the drivers and their ids and rebinds the driver
     * grid. REQUEST_CAR_TYPE stores the returned flag and both car lists and rebinds the car grid.
     * An intent without data is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            selectedDriver.clear();
            selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), selectedDriver);
            drivergridView.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The returned "flag" becomes zflag, which later drives selectDriver, the summary
                // format and the "flag" field of the request.
                zflag = bundle.getString("flag");

                selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");


                // The adapter's third argument is false only when centerOrganid is set and the
                // flag is "1"; every other case passes true.
                if (!TextUtils.isEmpty(centerOrganid)) {
                    if (!TextUtils.isEmpty(zflag) && "1".equals(zflag)) {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),
                                selectModels, false);
                        carTypegridView.setAdapter(adater);
                    } else {

                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),
                                selectModels, true);
                        carTypegridView.setAdapter(adater);
                    }
                } else {
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),
                            selectModels, true);
                    carTypegridView.setAdapter(adater);
                }
            }

        }
    }

    /**
     * Joins driver ids with "|": ids 3, 5 and 8 give "3|5|8". A null or empty list gives "", which
     * submit() treats as no driver chosen.
     */
    private String listToString(List<DriverModel> selectIds) {
        String str = "";
        if (!(selectIds == null || selectIds.size() == 0)) {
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
     * Joins car model ids with "|", e.g. "4|7". Used for the self-car path, where centerOrganid is
     * empty.
     */
    private String carTypeListToString(List<CarTypeModel> models) {

        String str = "";
        if (!(models == null || models.size() == 0)) {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str = str + models.get(i).getId();
                } else {
                    str = str + models.get(i).getId() + "|";
                }
            }
        }
        return str;
    }
    /**
     * Pairs each car id with its selected count, joining pairs with ",". For example, id 4 with
     * count 2 and id 7 with count 1 give "4|2,7|1".
     */
    private String carTypeListToString2(List<CarTypeModel> models) {

        String str = "";
        if (!(models == null || models.size() == 0)) {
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
     * 根据所选车型 判断用户是否需要选择专车
     */
    private boolean iszhuanche(List<CarTypeModel> listItems){
        boolean flag = false;
        if(listItems == null || listItems.size() == 0){

        }else{
            for(CarTypeModel m : listItems){
                String iszhuanche = m.getIszhuanche();
                if(TextUtils.equals("1",iszhuanche)){
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }



    /**
     * Rereads every input from its view and builds the driver and car strings. Checks run in
     * order: scope, department, person, phone, time, duration, pick-up, reason, cars, and a driver
     * if any selected car is special. The first failure shows a toast and stops. Head count,
     * drop-off and remarks are optional.
     */
    private void submit() {
        // The level sent is the displayed text, not the lowercased value the picker stored.
        leibieSelect = tasklevel_valueView.getText().toString().trim();
        String fanweiname = usecarspanView.getText().toString().trim();

        phoneinputSelect = txt_phoneView.getText().toString().trim();
        usecarDateSelect = txt_usecartimeView.getText().toString().trim();
        String renshu = txt_personnumView.getText().toString().trim();
        String shichang = txt_usecarlongView.getText().toString().trim();

        uplocationInput = up_locationView.getText().toString().trim();
        String downlocation = down_locationView.getText().toString().trim();
        String reason = ed_reasonView.getText().toString().trim();
        String beizhu = ed_beizhuView.getText().toString().trim();

        final String driverstr = listToString(selectedDriver);
        String cartypestr;
        // A set centerOrganid sends id|count pairs, e.g. "4|2,7|1"; an empty one sends ids only,
        // e.g. "4|7".
        if (!TextUtils.isEmpty(centerOrganid)) {
            cartypestr = carTypeListToString2(selectModels);
        } else {
            cartypestr = carTypeListToString(selectModels);
        }
        Log.d("lyyo","cartypestr: "+cartypestr);

        // This local boolean hides the String field zflag only inside submit(); submitDialog still
        // reads the field.
        final boolean zflag = iszhuanche(selectModels);
        // fanweiSelect is "0" from initUseCarfanwei onward, so in practice this check turns on the
        // scope label's text.
        if (!TextUtils.isEmpty(fanweiSelect) && !TextUtils.isEmpty(fanweiname)) {
            // Both department values are null if the list never loaded and "-1"/"" before a pick,
            // so either case fails here.
            if (!TextUtils.isEmpty(deptidSelect) && !TextUtils.isEmpty(deptnameSelect)) {
                if (TextUtils.isEmpty(personnameSelect)) {
                    showCustomToast(getString(R.string.deptpersonnotnull));
                } else {
                    if (TextUtils.isEmpty(phoneinputSelect)) {
                        showCustomToast(getString(R.string.usephonenotnull));
                    } else {
                        if (TextUtils.isEmpty(usecarDateSelect)) {
                            showCustomToast(getString(R.string.usecartimenotnull));
                        } else {

                            if (TextUtils.isEmpty(shichang)) {
                                showCustomToast(getString(R.string.shichangnotnull));
                            } else {
                                if (TextUtils.isEmpty(uplocationInput)) {
                                    showCustomToast(getString(R.string.uolocationnull));
                                } else {
                                    if (TextUtils.isEmpty(reason)) {
                                        showCustomToast(getString(R.string.reasonnull));
                                    } else {
                                        if (TextUtils.isEmpty(cartypestr)) {
                                            showCustomToast(getString(R.string.carnull));
                                        } else {
                                            // When a selected car has iszhuanche "1", at least one
                                            // driver must be chosen; otherwise drivers are
                                            // optional.
                                            if (zflag) {
                                                if (TextUtils.isEmpty(driverstr)) {
                                                    showCustomToast(getString(R.string.selectzhuanchedriver));
                                                } else {

                                                    submitDialog(leibieSelect, fanweiSelect, fanweiname,
                                                            deptidSelect, deptnameSelect, personidSelect,
                                                            personnameSelect, phoneinputSelect, usecarDateSelect,
                                                            renshu, shichang, dateDanweiSelect, uplocationInput, downlocation, reason, beizhu, cartypestr, driverstr, pincheSelect, pincheIdSelect);

                                                }
                                            } else {
                                                submitDialog(leibieSelect, fanweiSelect, fanweiname,
                                                        deptidSelect, deptnameSelect, personidSelect,
                                                        personnameSelect, phoneinputSelect, usecarDateSelect,
                                                        renshu, shichang, dateDanweiSelect, uplocationInput, downlocation, reason, beizhu, cartypestr, driverstr, pincheSelect, pincheIdSelect);
                                            }

                                        }

                                    }

                                }
                            }


                        }

                    }
                }
            } else {
                showCustomToast(getString(R.string.deptnotnull));
            }
        } else {
            showCustomToast(getString(R.string.fanweiusenull));
        }


    }

    /**
     * Shows a summary of the form in a dialog. Confirming posts it to APPLY_OUT_CAR_URL;
     * cancelling only closes the dialog. The parameters hide same-named fields, so the request
     * uses the values validated in submit().
     */
    private void submitDialog(final String leibieSelect,
                              final String fanweiSelect,
                              final String fanweiname,
                              final String deptidSelect,
                              final String deptnameSelect,
                              final String personidSelect,
                              final String personnameSelect,
                              final String phoneinputSelect,
                              final String usecarDateSelect,
                              final String renshu,
                              final String shichang,
                              final String dateDanweiSelect,
                              final String uplocationInput,
                              final String downlocation,
                              final String reason,
                              final String beizhu,
                              final String cartypestr,
                              final String driverstr,
                              final String pincheSelect,
                              final String pincheIdSelect) {

        // The "mCurrentTab" value from the "currentposition" preferences is sent as "index", "" if
        // absent.
        SharedPreferences currentsp = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: " + mCurrentTab);

        View carSelectView = View.inflate(getActivity(),
                R.layout.car_easy_driver_apply_xuancheng_service_dialog_show, null);
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView,
                getString(R.string.orderdetails), 1.0f, 0.5f);
        TextView leveltask_dialog = (TextView) carSelectView.findViewById(R.id.leveltask_dialog);
        LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
        showprovince_dialog.setVisibility(View.GONE);
        TextView usercarspan_dialog = (TextView) carSelectView.findViewById(R.id.usercarspan_dialog);
        TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView) carSelectView.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView) carSelectView.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView) carSelectView.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView) carSelectView.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog = (TextView) carSelectView.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView) carSelectView.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocation_dialog = (TextView) carSelectView.findViewById(R.id.userdowmlocation_dialog);
        TextView userpinche_dialog = (TextView) carSelectView.findViewById(R.id.userpinche_dialog);
        TextView userreason_dialog = (TextView) carSelectView.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog = (TextView) carSelectView.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver_dialog = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);
        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);


        leveltask_dialog.setText(leibieSelect);
        usercarspan_dialog.setText(fanweiname);
        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Shows the duration with its unit, the same string sent as "days".
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userpinche_dialog.setText(pincheSelect);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);

        // The car summary depends on the String field zflag, not submit()'s boolean. With
        // centerOrganid set and flag "1" it lists type:count, e.g. "A:2,B:1"; otherwise it lists
        // car numbers joined by ",".
        String cartypenamestr = "";
        if (!TextUtils.isEmpty(centerOrganid)) {
            if ("1".equals(zflag)) {
                if (selectModels != null) {
                    for (int i = 0; i < selectModels.size(); i++) {
                        if (i == selectModels.size() - 1) {
                            cartypenamestr = cartypenamestr + selectModels.get(i).getTypename()
                                    + ":" + selectModels.get(i).getSelectedCount();
                        } else {
                            cartypenamestr = cartypenamestr + selectModels.get(i).getTypename()
                                    + ":" + selectModels.get(i).getSelectedCount() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            } else {
                if (selectModels != null) {
                    for (int i = 0; i < selectModels.size(); i++) {
                        if (i == selectModels.size() - 1) {
                            cartypenamestr = cartypenamestr + selectModels.get(i).getCarno();
                        } else {
                            cartypenamestr = cartypenamestr + selectModels.get(i).getCarno() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }
        } else {
            if (selectModels != null) {
                for (int i = 0; i < selectModels.size(); i++) {
                    if (i == selectModels.size() - 1) {
                        cartypenamestr = cartypenamestr + selectModels.get(i).getCarno();
                    } else {
                        cartypenamestr = cartypenamestr + selectModels.get(i).getCarno() + ",";
                    }
                }
            }
            userselectcar_dialog.setText(cartypenamestr);
        }

        // Sets the same car summary again after the branches above.
        userselectcar_dialog.setText(cartypenamestr);
        // Lists the chosen drivers' names joined by ",", e.g. "Li,Wang"; no drivers give "".
        String drivernamestr = "";
        if (selectedDriver != null) {
            for (int i = 0; i < selectedDriver.size(); i++) {
                if (i == selectedDriver.size() - 1) {
                    drivernamestr = drivernamestr + selectedDriver.get(i).getName();
                } else {
                    drivernamestr = drivernamestr + selectedDriver.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);

        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, so only the toasts report the
                // outcome.
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<>();
                reqParmMap.put("days", shichang + dateDanweiSelect);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("is_pinche", pincheIdSelect);
                reqParmMap.put("reason", reason);
                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                reqParmMap.put("level", leibieSelect);
                reqParmMap.put("scope", fanweiSelect);
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu", beizhu);
                reqParmMap.put("index", mCurrentTab);
                // Sends the picker's "flag" string from the field, not the boolean computed in
                // submit().
                reqParmMap.put("flag", zflag);
                reqParmMap.put("organid", centerOrganid);

                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            // On "success" the server message is shown and the activity held in
                            // ApplyCarMainActivity.instance is finished. "fail" shows a generic
                            // message, and any other result or a null map shows nothing.
                            if ("success".equals(result)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                if (ApplyCarMainActivity.instance != null) {
                                    ApplyCarMainActivity.instance.finish();
                                }
                            } else if ("fail".equals(result)) {
                                ActivityUtils.toast(getActivity(), getString(R.string.submitfailed));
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
     * Keeps exactly one reason button disabled as the current choice and copies its text into the
     * reason box, which stays editable afterwards.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // On the first tap there is no previous button to re-enable; afterwards the earlier
            // one is re-enabled before the new one is disabled.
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

    //广播接收器，从时间选择器接收时间
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                usecarDateSelect = intent.getStringExtra("date");

                Log.e("lyyo", "flag: " + flag);
                if (flag) {
                    txt_usecartimeView.setText(usecarDateSelect);
                }
            }

        }
    }


    /**
     * Both address buttons open the same popup; isDownAddr is set first so the tapped address goes
     * to the right field.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.txt_usecartime:
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon:
                startLoaction();
                break;
            case R.id.btn_common:
                isDownAddr = false;
                commonUpLocation();
                break;
            case R.id.btn_common_down:
                isDownAddr = true;
                commonUpLocation();
                break;
            case R.id.selectcartype:
                //申请车型
                selectCarType();
                break;
            case R.id.selectdriver:
                //选择司机
                selectDriver();
                break;
            case R.id.submit:
                //选择好司机，填写完信息后，提交
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps flag equal to the visibility hint, which the date receiver checks before touching the
     * time field.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo", "isVisibleToUser： " + isVisibleToUser);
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

    /**
     * Releases the receiver registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Created in initView and reused by the person picker; the other pickers declare locals with
     * this name, which hide this field.
     */
    SpinerPopWindow mSpinerPopWindow;


}
