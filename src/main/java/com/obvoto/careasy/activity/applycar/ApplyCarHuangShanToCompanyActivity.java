/*
 * Collects a vehicle request form and posts it to the server as one request. On creation the
 * activity reads user data from shared preferences and the launching intent's extras. It then
 * starts several HttpPostAsyncTask loads (departments, shenhe and qianpi people, the haszhuanche
 * flag), and their callbacks fill drop-down SpinerPopWindows and store the chosen ids in fields.
 * Car types and drivers are picked in other activities started for result, and the use-car time
 * arrives by broadcast through SelectTimeReceiver. submit() validates the fields and
 * submitDialog() shows a summary whose confirm button sends the request, closing the activity on
 * "success"; the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.obvoto.careasy.activity.applycar;

import android.app.ActionBar;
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
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectAdapter;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.ShenheyuanBean;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.locationutils.BDLoacationsingle;
import com.obvoto.careasy.view.AlawaysMarqueeTextView;
import com.obvoto.careasy.view.DateSelectView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.SpinerPopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApplyCarHuangShanToCompanyActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = ApplyCarHuangShanToCompanyActivity.class.getName();

    /**
     * Request code for the car type picker; the driver picker uses the literal 1, and
     * onActivityResult tells the two results apart by these values.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private ProgressBar progreeedeptBar;
    private ProgressBar progreeelocationBar;
    private ProgressBar progreeepersonBar;
    private TextView tv_department;
    private TextView tv_usecarPerson;
    private TextView tv_usecartime;
    private EditText et_usecarpersonNum;
    private EditText et_usecarHowlong;
    private EditText et_usecarreason;
    private LinearLayout ll_user_car_reasonLayout;
    private TextView tv_selected;
    private EditText et_upcarAddr;
    private EditText et_usecarBeizhu;
    private TextView tv_timeLevel;
    private Button btn_submit;
    private Button btn_upcarAddr;
    private LinearLayout ll_findLocation;
    private RelativeLayout rl_selectCarType;
    private RelativeLayout rl_selectDriver;
    private NoScrollGridView gv_carType;
    private NoScrollGridView gv_driver;
    private EditText et_phone;
    private AutoCompleteTextView actv_downcarAddr;

    private LinearLayout ll_shenhe;
    private LinearLayout ll_qianpi;

    private DateSelectView dateSelectView;
    private SelectTimeReceiver timeReceiver;

    /**
     * Written from the background thread of findLocatoin's task, and overwritten in submit() with
     * the text of et_upcarAddr, which is the value actually validated and sent.
     */
    private String str_location;
    /**
     * Starts as the "id" preference but is replaced by the "userid" extra whenever the intent
     * carries any extras, so a bundle without that key leaves it null.
     */
    private String str_userId;
    private String str_timeSelected;
    private String[] strs_timeLevel;
    /**
     * Holds the chosen duration unit; it is appended with no separator to the duration in the
     * summary dialog and in the "days" request field.
     */
    private String str_timeLevelSelect;
    private String[] strs_usecarreason;
    private String str_phone;
    /**
     * Taken from the "rentorganid" extra, or "-1" when the intent has no extras. Whether it is
     * empty decides which car picker opens, how selected cars are encoded, and how the summary
     * lists them.
     */
    private String str_rentcompany_organId;
    private String str_organId;
    private String str_centerOrgainId;
    /**
     * Both this id and the name below are reset to "-1" and "" each time a person list loads for a
     * department, so submit() stops on the empty name until a person is picked again.
     */
    private String str_useCarPersionId;
    private String str_usecarPersonName;

    /**
     * Current car selection, replaced wholesale by the list returned from the car picker and sent
     * back to that picker each time it opens so it can show the previous choice.
     */
    private List<CarTypeModel> list_selectModels;

    private List<CarTypeModel> list_carTypeModels;
    /**
     * Drivers returned by the driver picker; their names are joined for the summary and for the
     * "selectdriver" request field.
     */
    private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();

    private TextView tv_sheheyuan;
    private TextView tv_qianpiyuan;
    private ProgressBar pb_shenhe;
    private ProgressBar pb_qianpi;
    private ProgressBar pb_haszhuanche;


    /**
     * Copied from the "sn" extra and sent unchanged as the "sn" request field.
     */
    private String str_sn;

    /**
     * Driver ids returned by the driver picker and handed back to it as "selectIds"; null until
     * the first driver result arrives.
     */
    private List<String> list_selectIds;
    /**
     * Starts as "1" and is replaced by the "flag" extra of each car picker result. With a rent
     * organ id, "1" shows cars as type:count; "0" lets selectDriver pass a single car id. The
     * value is also sent as "flag".
     */
    private String zflag = "1";
    private boolean flag = false;
    private Button btn_downcarAddr;
    private String str_sheheyuanId;
    private String str_organName;
    private String str_qianpiyuanId;
    /**
     * Raw "result" value of the HAS_ZHUANCHE_URL response, passed to the car type picker; it stays
     * null until that request completes.
     */
    private String str_haszhuanche;
    private BDLoacationsingle bdLoacationsingle;

    private PopupWindow popupWindow_upcarAddr;
    private View view_upcarAddr;
    private RelativeLayout rl_upcarAddr;
    private LinearLayout ll_upcarAddrLoading;
    private ListView lv_upcarAddr;
    /**
     * The one popup reused for the use-car person list; each department change gives it a new
     * adapter and listener, while the other drop-downs build their own local popups.
     */
    SpinerPopWindow mSpinerPopWindow;
    private String str_selectDepartmentId;
    private String str_selectDepartment;
    /**
     * Cache of common addresses shared by the up and down address fields. Once it is non-empty,
     * commonUpCarAddr shows it without a new request, and item clicks index into it by position.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
    private List<String> list_shenheName;
    private List<String> list_qianpiName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_applycar_hs_rent_company);
        // Order matters: initView must find the views before initData pre-fills et_phone, initData
        // must read str_organName before initTitle builds the title, and it must load the string
        // arrays that the reason buttons and unit spinner iterate.
        initView();
        initData();
        initTitle();
        initEvent();
        registerReceiver();
        Log.e(TAG, "黄山租赁");
        initDepartmentSpinner();
        initUseCarReasonView();
        // The address popup is built here, before any click can reach commonUpCarAddr, which calls
        // showAtLocation on it without a null check.
        initUpCarAddrPopupWindow();
        initShenHePersonSpinner();
        initQianpiSpinner();
        setDateTimeLevelSpinner();
        // Runs last so the request uses the str_rentcompany_organId set by initData.
        haszhuanche();

    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_test);
        AlawaysMarqueeTextView tv_title = (AlawaysMarqueeTextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);

        // The title is the applycar string, then str_organName wrapped between the zuozhongkuo and
        // youzhongkuo strings.
        tv_title.setText(getResources().getString(R.string.applycar) + getString(R.string.zuozhongkuo) + str_organName + getString(R.string.youzhongkuo));

        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Setting only DISPLAY_SHOW_CUSTOM shows the custom view and hides the default title and
        // home items.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    }

    private void initView() {
        Log.e("gac", "initView");

        progreeedeptBar = (ProgressBar) findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) findViewById(R.id.progreeelocation);

        et_usecarreason = (EditText) findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText) findViewById(R.id.txt_phone);
        tv_usecartime = (TextView) findViewById(R.id.txt_usecartime);

        tv_department = (TextView) findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText) findViewById(R.id.up_location);
        btn_upcarAddr = (Button) findViewById(R.id.btn_common);
        // The date picker is created in code rather than found in the layout; the time it yields
        // reaches tv_usecartime only through SelectTimeReceiver.
        dateSelectView = new DateSelectView(this);
        dateSelectView.delayMinutes = 0;
        tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value);
        ll_findLocation = (LinearLayout) findViewById(R.id.dingweilocationicon);

        rl_selectCarType = (RelativeLayout) findViewById(R.id.selectcartype);
        rl_selectDriver = (RelativeLayout) findViewById(R.id.selectdriver);

        gv_carType = (NoScrollGridView) findViewById(R.id.carTypegridView);
        gv_driver = (NoScrollGridView) findViewById(R.id.drivergridView);

        et_usecarpersonNum = (EditText) findViewById(R.id.txt_personnum);

        et_usecarHowlong = (EditText) findViewById(R.id.txt_usecarlong);
        actv_downcarAddr = (AutoCompleteTextView) findViewById(R.id.down_location);
        et_usecarBeizhu = (EditText) findViewById(R.id.ed_beizhu);
        tv_usecarPerson = (TextView) findViewById(R.id.useperson);
        btn_submit = (Button) findViewById(R.id.submit);

        pb_shenhe = (ProgressBar) findViewById(R.id.pb_shenhe);
        tv_sheheyuan = (TextView) findViewById(R.id.shenhespan);

        pb_haszhuanche = (ProgressBar) findViewById(R.id.viewrefresh);

        pb_qianpi = (ProgressBar) findViewById(R.id.pb_qianpi);
        tv_qianpiyuan = (TextView) findViewById(R.id.qianpispan);
        ll_qianpi = (LinearLayout) findViewById(R.id.ll_qianpirenyuan);
        ll_shenhe = (LinearLayout) findViewById(R.id.ll_shenherenyuan);

        btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
        // Created once here; initUseCarPersonByDepartId later swaps its adapter and listener for
        // each department.
        mSpinerPopWindow = new SpinerPopWindow(this);

    }

    private void initEvent() {
        // Every listener here is this activity, so all of these clicks go through the id switch in
        // onClick.
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);

    }

    private void initData() {
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_huangshandingxiang);
        // Missing preference keys give "", so str_phone, str_centerOrgainId and str_organId are
        // never null after this.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this, "user_info_car");

        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id", "");
        str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
        str_organId = sharedPreferences.getString("organid", "");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Extras override the preference user id; any of these keys missing from a
                // non-null bundle yields null.
                str_userId = bundle.getString("userid");
                str_rentcompany_organId = bundle.getString("rentorganid");
                str_organName = bundle.getString("organname");
                str_sn = bundle.getString("sn");
                Log.e("gac", "organName:" + str_organName + " userId:" + str_userId + " organid:" + str_rentcompany_organId);
            } else {
                // "-1" is non-empty, so with no extras the rent-company branches are taken
                // throughout the activity.
                str_rentcompany_organId = "-1";
            }
        }

        // Pre-fills the phone from preferences; picking a use-car person later overwrites it with
        // that person's phone.
        if (!TextUtils.isEmpty(str_phone)) {
            et_phone.setText(str_phone);
        }
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);

        // Created empty so selectCarType can serialize them before any picker result exists.
        list_carTypeModels = new ArrayList<CarTypeModel>();
        list_selectModels = new ArrayList<CarTypeModel>();
    }

    /**
     * Posts to CHECK_AND_QIANPI_URL with no parameters. The response's "model" is JSON whose
     * "list" is parsed into ShenheyuanBean objects through a Gson TypeToken, and their real names
     * fill a drop-down on tv_sheheyuan. Name positions match list positions, so the tapped index
     * gives the id stored in str_sheheyuanId. An empty list hides the whole ll_shenhe section.
     */
    private void initShenHePersonSpinner() {
        HttpPostAsyncTask task = new HttpPostAsyncTask(this, pb_shenhe);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!resultMap.get("result").equals("success")) {
                    // On any result other than "success", the server's message is toasted and no
                    // drop-down is attached, so tv_sheheyuan stays empty and submitDialog hides
                    // its shenhe row.
                    ActivityUtils.toast(ApplyCarHuangShanToCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    Log.e("gac", "shenheyuan resultMap:" + resultMap);

                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                    TypeToken<List<ShenheyuanBean>> typeToken = new TypeToken<List<ShenheyuanBean>>() {
                    };
                    final List<ShenheyuanBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                    Log.e("gac", "taskPOJOList: " + taskPOJOList.size());
                    // Reset to "" before any pick, so the request sends an empty "shenheuser" when
                    // nobody is chosen.
                    str_sheheyuanId = "";
                    if (null != taskPOJOList && taskPOJOList.size() != 0) {
                        list_shenheName = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            list_shenheName.add(taskPOJOList.get(i).getRealname());
                        }
                        SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarHuangShanToCompanyActivity.this, list_shenheName);
                        mAdapter.refreshData(list_shenheName, 0);
                        // A local popup, captured by the click listener below; it is separate from
                        // the shared field of the same name.
                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarHuangShanToCompanyActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);

                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= list_shenheName.size()) {
                                    String value = list_shenheName.get(pos);
                                    tv_sheheyuan.setText(value.toString());
                                    // The same index works for both lists because names were added
                                    // in list order, e.g. pos 1 shows the second bean's name and
                                    // stores that bean's id.
                                    str_sheheyuanId = taskPOJOList.get(pos).getId();
                                }
                            }
                        });

                        tv_sheheyuan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(tv_sheheyuan.getWidth());
                                mSpinerPopWindow.showAsDropDown(tv_sheheyuan);
                            }
                        });
                    } else {
                        ll_shenhe.setVisibility(View.GONE);
                    }
                }
            }
        });
        task.execute(Constant.CHECK_AND_QIANPI_URL, null);
    }

    /**
     * Same flow as initShenHePersonSpinner but against GET_QIANPI_URL; the choice lands in
     * tv_qianpiyuan and str_qianpiyuanId, and an empty list hides ll_qianpi.
     */
    private void initQianpiSpinner() {
        HttpPostAsyncTask task = new HttpPostAsyncTask(this, pb_qianpi);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(ApplyCarHuangShanToCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    Log.e("gac", "qianpiyuan resultMap:" + resultMap);

                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                    TypeToken<List<ShenheyuanBean>> typeToken = new TypeToken<List<ShenheyuanBean>>() {
                    };
                    final List<ShenheyuanBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                    Log.e("gac", "taskPOJOList: " + taskPOJOList.size());
                    // Reset to "" so "qianpiuser" is empty unless a person is picked.
                    str_qianpiyuanId = "";
                    if (null != taskPOJOList && taskPOJOList.size() != 0) {
                        list_qianpiName = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            list_qianpiName.add(taskPOJOList.get(i).getRealname());
                        }
                        SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarHuangShanToCompanyActivity.this, list_shenheName);
                        mAdapter.refreshData(list_qianpiName, 0);
                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarHuangShanToCompanyActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);

                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= list_qianpiName.size()) {
                                    String value = list_qianpiName.get(pos);
                                    tv_qianpiyuan.setText(value.toString());
                                    str_qianpiyuanId = taskPOJOList.get(pos).getId();
                                }
                            }
                        });

                        tv_qianpiyuan.setOnClickListener(new View.OnClickListener() {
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
     * Adds one tappable view per entry of the reason array under ll_user_car_reasonLayout. Each
     * gets its own listener instance, but all of them share the tv_selected field, so only one
     * reason is marked at a time.
     */
    private void initUseCarReasonView() {
        Log.e("gac", "initUserCarReasonView");
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag("" + i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }

    /**
     * Builds the duration-unit drop-down from the datedanwei array and preselects its first entry,
     * so str_timeLevelSelect is set from onCreate on. The array must have at least one entry or
     * the index 0 read fails.
     */
    private void setDateTimeLevelSpinner() {

        final List<String> listType = new ArrayList<>();
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
        mAdapter.refreshData(listType, 0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The shown text keeps its case but the stored value is lowercased, e.g. a
                    // picked "Days" is displayed as "Days" and stored as "days"; the preselected
                    // first entry is stored as is.
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });

        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    private void selectUseCarTime() {

        // The picker is anchored at the bottom of the layout's root view.
        dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);

    }

    /**
     * Posts the rent organ id to HAS_ZHUANCHE_URL and stores the raw "result" string, with no
     * success check. selectCarType forwards it, so opening the car picker before this returns
     * passes null.
     */
    private void haszhuanche() {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid", str_rentcompany_organId);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (resultMap != null) {
                    str_haszhuanche = (String) resultMap.get("result");

                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }

    /**
     * Loads departments from GET_USER_DEPT_LIST_URL into a drop-down on tv_department. Picking a
     * department stores its name and id and immediately loads that department's people. An empty
     * list only toasts nodept and attaches no click listener.
     */
    private void initDepartmentSpinner() {
        Log.e("gac", "初始化部门信息");
        HttpPostAsyncTask task = new HttpPostAsyncTask(this, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(ApplyCarHuangShanToCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    Log.e("gac", "gacgacresultMap:" + resultMap);
                    String reqResultStr = resultMap.get("model").toString();

                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                    TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                    };
                    final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                    if (null != taskPOJOList && taskPOJOList.size() != 0) {
                        final List<String> mListType = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getDeptname());
                        }
                        SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarHuangShanToCompanyActivity.this, mListType);
                        mAdapter.refreshData(mListType, 0);
                        // Until a pick, the name is "" so submit() stops at the department check
                        // even though the id is non-empty.
                        str_selectDepartmentId = "-1";
                        str_selectDepartment = "";
                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarHuangShanToCompanyActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);

                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_department.setText(value.toString());
                                    str_selectDepartment = taskPOJOList.get(pos).getDeptname() + "";
                                    str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                    // Chains the person request, so each department pick refreshes
                                    // the shared person popup.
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

                    } else {
                        ActivityUtils.toast(ApplyCarHuangShanToCompanyActivity.this, getString(R.string.nodept));

                    }

                }

            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);

    }

    /**
     * Dismisses only if the popup exists and is showing, so it is harmless to call when already
     * closed.
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if (null != popupWindow_upcarAddr && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }

    }

    /**
     * Acts as a toggle: a showing popup is closed, otherwise it is opened and filled from the
     * cache, or fetched when the cache is empty. The caller must set isDownAddr first, because
     * item clicks use it to pick the field to fill.
     */
    private void commonUpCarAddr() {
        if (null != popupWindow_upcarAddr && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {

            // Anchored at the bottom centre of the view with id main.
            popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (null != list_upcarAddr && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(this, list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }
        }

    }

    /**
     * Fetches common addresses from COMMON_LOCATION_URL with no parameters, using the loading
     * layout inside the popup as the progress view. Success fills the cache and the list; an empty
     * list closes the popup and toasts nouplocation; a failure toasts the message and leaves the
     * popup open and empty.
     */
    private void excuteCommonUpCarAddr() {
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(ApplyCarHuangShanToCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();

                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                    };
                    final List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (null != taskPOJOList && taskPOJOList.size() != 0) {
                        // The cache and the adapter share this list, which keeps item positions
                        // and list_upcarAddr in step for the click listener.
                        list_upcarAddr = taskPOJOList;
                        CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarHuangShanToCompanyActivity.this, list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);

                    } else {
                        dismissCommonUpCarAddrPopWindow();
                        showCustomToast(ApplyCarHuangShanToCompanyActivity.this.getString(R.string.nouplocation));
                    }

                }
            }


        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    /**
     * Builds the address popup once: full width, content height, focusable and dismissable from
     * outside. It also wires a tap on its outer layout to dismiss it and a list item tap to fill
     * the up or down address.
     */
    private void initUpCarAddrPopupWindow() {
        view_upcarAddr = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true); //设置PopupWindow可触摸
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        rl_upcarAddr.setOnClickListener(this);
        // A View keeps a single click listener, so this one replaces the activity set just above,
        // and a tap on pop_layout only dismisses the popup.
        rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (null != popupWindow_upcarAddr && popupWindow_upcarAddr.isShowing()) {
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });

        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // The position indexes list_upcarAddr directly, which is the same list the adapter
                // was built from.
                UpLocationModel modle = list_upcarAddr.get(which);
                if (null != modle) {
                    if (isDownAddr) {//如果为true说明是点击的下车地点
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
     * Loads people for one department from GET_USERINFOR_URL into the shared mSpinerPopWindow; an
     * empty or "-1" id only toasts noperson. The empty adapter is made before the request, so on
     * failure or an empty reply it replaces the previous department's list and tv_usecarPerson is
     * cleared. On success the selection resets and picking a person fills the name, id and phone.
     */
    private void initUseCarPersonByDepartId(String id) {
        if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {
            final List<String> mListType = new ArrayList<String>();
            final SpinerAdapter mAdapter = new SpinerAdapter(this, mListType);
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("deptid", "" + id);

            HttpPostAsyncTask task = new HttpPostAsyncTask(this, progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    if (!resultMap.get("result").equals("success")) {
                        ActivityUtils.toast(ApplyCarHuangShanToCompanyActivity.this, resultMap.get("message").toString());
                        // Installing the still-empty adapter removes the earlier department's
                        // names from the shared popup.
                        mSpinerPopWindow.setAdatper(mAdapter);
                        tv_usecarPerson.setText("");
                    } else {
                        String reqResultStr = resultMap.get("model").toString();

                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));

                        if (null != taskPOJOList && taskPOJOList.size() != 0) {
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getRealname());
                            }
                            mAdapter.refreshData(mListType, 0);

                            str_useCarPersionId = "-1";
                            str_usecarPersonName = "";
                            // submit() re-reads str_phone from et_phone, so what counts at submit
                            // time is the text in that field, not this reset.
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
                                        str_usecarPersonName = taskPOJOList.get(pos).getRealname() + "";
                                        str_useCarPersionId = taskPOJOList.get(pos).getId();
                                        // The picked person's phone is copied into et_phone,
                                        // replacing any earlier or typed value.
                                        str_phone = taskPOJOList.get(pos).getPhone();
                                        et_phone.setText(str_phone);

                                    }
                                }
                            });

                            // Replaces the listener from any earlier department, since a view
                            // keeps only one click listener.
                            tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                                    mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                                }
                            });

                        } else {
                            ActivityUtils.toast(ApplyCarHuangShanToCompanyActivity.this, getString(R.string.noperson));
                            mSpinerPopWindow.setAdatper(mAdapter);
                            tv_usecarPerson.setText("");
                        }

                    }

                }
            });

            task.execute(Constant.GET_USERINFOR_URL, reqParmMap);

        } else {
            ActivityUtils.toast(ApplyCarHuangShanToCompanyActivity.this, getString(R.string.noperson));
        }


    }

    /**
     * Creates a new locator on each tap and resolves the city on a thread-pool AsyncTask, so it
     * does not queue behind tasks on the default serial executor. The result fills et_upcarAddr,
     * and the progress bar is shown for the whole wait.
     */
    private void findLocatoin() {
        bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String location = null;
                // Polls on the background thread, pausing between calls, until getCity returns
                // something non-null or the activity is finishing. The result is then also kept in
                // str_location.
                while (null == location) {
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (isFinishing()) {
                            // "error" ends the loop when the activity is finishing; onPostExecute
                            // checks this same string to choose the failure toast.
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }
                }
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
                // The progress bar is hidden first, then the method returns early so a finishing
                // activity's fields are not touched.
                if (isFinishing()) {
                    return;
                }
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
                    // The resolved city goes into the up address field, where the user can still
                    // edit it before submit.
                    et_upcarAddr.setText(s);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; Android throws IllegalArgumentException if the
        // same receiver is unregistered twice.
        unregisterReceiver();
    }

    //选择司机
    private void selectDriver() {
        String carids = "";
        if(!TextUtils.isEmpty(zflag)&&"0".equals(zflag)){
            if(null!=list_selectModels&&list_selectModels.size()==1){
                String iszhuanche = list_selectModels.get(0).getIszhuanche();
                if(!TextUtils.isEmpty(iszhuanche)&& "1".equals(iszhuanche)){
                    carids = list_selectModels.get(0).getId();
                }

            }
        }
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // list_selectIds is null before the first driver result, so the bundle then carries a null
        // list.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids", carids);
        if (TextUtils.isEmpty(str_rentcompany_organId)) {
            str_rentcompany_organId = "-1";
        }
        Log.e("gac", "rentcompany:" + str_rentcompany_organId);
        bundle.putString("rentorganid", str_rentcompany_organId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * A non-empty rent organ id opens MySelectCarTypePagerActivity with carSelect 1, the org id
     * and haszhuanche; otherwise MySelectCarSelfActivity opens with carSelect 0. Given initData,
     * the second branch is reached only when extras exist but "rentorganid" is missing or empty.
     * Both pass the current selection and full type list so the picker can restore them.
     */
    private void selectCarType() {

        if (!TextUtils.isEmpty(str_rentcompany_organId)) {
            Log.e("gac", "centerOrgainId:" + str_centerOrgainId + " organId:" + str_organId + " rentOrganId" + str_rentcompany_organId);
            Intent selectCarTypeIntent = new Intent(this, MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 1);
            selectCarTypeIntent.putExtra("orgId", str_rentcompany_organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);
            bundle.putString("organid", str_rentcompany_organId);
            bundle.putString("haszhuanche", str_haszhuanche);
            String applycartypenameid = "";
            // carsignid is always sent as "" from here.
            bundle.putString("carsignid", applycartypenameid);

            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        } else {
            Intent selectCarTypeIntent = new Intent(this, MySelectCarSelfActivity.class);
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
        if (requestCode == 1 && data != null) {
            // Clearing empties the list still held by the previous DriverShowAdapter before the
            // field points at the new list.
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(this, list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                // Overwrites zflag with whatever the picker returned, which may be null if it set
                // no "flag".
                zflag = bundle.getString("flag");
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");

                // The adapter's last argument is false only when a rent organ id is present and
                // zflag is "1"; every other case passes true.
                if (!TextUtils.isEmpty(str_rentcompany_organId)) {
                    if (!TextUtils.isEmpty(zflag) && "1".equals(zflag)) {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, false);
                        gv_carType.setAdapter(adater);
                    } else {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, true);
                        gv_carType.setAdapter(adater);
                    }


                } else {
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, true);
                    gv_carType.setAdapter(adater);
                }


            }

        }

    }

    /**
     * Routes clicks by view id. The two address buttons share commonUpCarAddr and differ only in
     * the isDownAddr value set before it, which sends the picked address to the down or up field.
     */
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
                isDownAddr = false;
                commonUpCarAddr();
                break;
            case R.id.btn_common_down:
                isDownAddr = true;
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
     * Listens for the date-select broadcast for the activity's lifetime; the receiver is kept in a
     * field so onDestroy can unregister the same instance.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(timeReceiver);
    }

    /**
     * Reads every field fresh from its view, encodes the cars by the rent-company or self path,
     * then checks in order: department, person, phone, time, duration, up address, reason, cars.
     * The first empty one is toasted and stops the submit. Person count, down address and remark
     * may be empty.
     */
    private void submit() {
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        String cartypestr;
        if (!TextUtils.isEmpty(str_rentcompany_organId)) {
            // With a rent organ id each car is id|count joined by commas, e.g. ids "3" and "5"
            // with counts 2 and 1 give "3|2,5|1"; otherwise carTypeListToString gives "3|5".
            cartypestr = carTypeListToString2(list_selectModels);
        } else {
            cartypestr = carTypeListToString(list_selectModels);
        }


        iszhuanche(list_selectModels);
        // The department id and name are both needed; before any pick the name is "", so this
        // branch toasts deptnotnull.
        if (!TextUtils.isEmpty(str_selectDepartmentId) && !TextUtils.isEmpty(str_selectDepartment)) {
            if (TextUtils.isEmpty(str_usecarPersonName) || TextUtils.isEmpty(str_useCarPersionId)) {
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
                submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, renshu, shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr);
            }
        } else {
            showCustomToast(getString(R.string.deptnotnull));
        }


    }

    /**
     * Shows a summary of the validated values in a dialog and posts them only when the user
     * confirms. It reads "mCurrentTab" from the "currentposition" preferences to send as "index".
     * Shenhe and qianpi rows are hidden when their text views are empty. Car and driver lists are
     * joined into display strings, and the driver names string is also what the request sends.
     */
    private void submitDialog(final String deptidSelect, final String deptnameSelect, final String personidSelect, final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect, final String renshu, final String shichang, final String dateDanweiSelect, final String uplocationInput, final String downlocation, final String reason, final String beizhu, final String cartypestr) {
        SharedPreferences currentsp = getSharedPreferences("currentposition", MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: " + mCurrentTab);
        final View carSelectView = View.inflate(this, R.layout.car_easy_driver_applycar_hs_rent_dialog_show, null);
        final Dialog carDialog = ActivityUtils.showDialogByView(this, carSelectView, getString(R.string.orderdetails), 1f, 0.5f);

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

        TextView shenhe_dialog = (TextView) carSelectView.findViewById(R.id.tv_shenhedialog);
        TextView qianpi_dialog = (TextView) carSelectView.findViewById(R.id.tv_qianpidialog);
        LinearLayout ll_shenhedialog = (LinearLayout) carSelectView.findViewById(R.id.ll_shenhedialog);
        LinearLayout ll_qianpidialog = (LinearLayout) carSelectView.findViewById(R.id.ll_qianpidialog);
        // Rows are chosen by the text views, not by the stored ids, so a section hidden for an
        // empty list also yields a hidden row here.
        if (TextUtils.isEmpty(tv_qianpiyuan.getText().toString())) {
            ll_qianpidialog.setVisibility(View.GONE);
        } else {
            qianpi_dialog.setText(tv_qianpiyuan.getText().toString());
        }
        if (TextUtils.isEmpty(tv_sheheyuan.getText().toString())) {
            ll_shenhedialog.setVisibility(View.GONE);
        } else {
            shenhe_dialog.setText(tv_sheheyuan.getText().toString());
        }


        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Duration and unit are joined with no separator, e.g. "2" and "days" give "2days"; the
        // same string is sent as "days".
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);


        String cartypenamestr = "";
        if (!TextUtils.isEmpty(str_rentcompany_organId)) {
            // With a rent organ id and zflag "1", cars are shown as type name and count, e.g. two
            // types give "Sedan:2,Van:1"; every other case lists car numbers joined by commas.
            if ("1".equals(zflag)) {
                if (null != list_selectModels) {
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
                if (null != list_selectModels) {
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
            if (null != list_selectModels) {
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
        String drivernamestr = "";
        // Names are joined by commas with no trailing comma, e.g. two drivers A and B give "A,B";
        // no drivers gives "".
        if (null != list_selectedDriver) {
            for (int i = 0; i < list_selectedDriver.size(); i++) {
                if (i == list_selectedDriver.size() - 1) {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);

        // Copied into a final local so the confirm listener below can capture it.
        final String driverStr = drivernamestr;

        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, so a failed post leaves the form
                // open for another try.
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                // Fields not chosen in the form go as they are: str_sn may be null when the extra
                // was absent, and the shenhe and qianpi ids are "" when nobody was picked.
                reqParmMap.put("sn", str_sn);
                reqParmMap.put("organid", str_rentcompany_organId);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason", reason);
                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver", driverStr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                reqParmMap.put("flag", zflag);
                reqParmMap.put("shenheuser", str_sheheyuanId);
                reqParmMap.put("qianpiuser", str_qianpiyuanId);
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("days", shichang + dateDanweiSelect);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("beizu", beizhu);
                reqParmMap.put("index", mCurrentTab);


                // No progress view is given here, and setShowDialog receives 0 where the other
                // requests pass 1.
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarHuangShanToCompanyActivity.this, null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            // Only "success" shows the server message and closes the activity;
                            // "fail" toasts submitfailed, and any other result or a null map shows
                            // nothing.
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarHuangShanToCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();

                            } else if ("fail".equals(result)) {
                                ActivityUtils.toast(ApplyCarHuangShanToCompanyActivity.this, getString(R.string.submitfailed));
                            }
                        }
                    }
                });
                commAsyncTask.execute(Constant.APPLY_BENGBU_CAR_URL, reqParmMap);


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
     * Joins driver ids with "|" and no trailing separator, e.g. ids "a" and "b" give "a|b"; a null
     * or empty list gives "".
     */
    private String listToString(List<DriverModel> selectIds) {
        String str = "";
        if (null == selectIds || selectIds.size() == 0) {
            return str;
        } else {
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
     * Used when there is no rent organ id: car ids joined by "|", e.g. "3|5"; a null or empty list
     * gives "", which submit() rejects as no car chosen.
     */
    private String carTypeListToString(List<CarTypeModel> models) {
        String str = "";
        if (null == models || models.size() == 0) {
            return str;
        } else {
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
     * Used when a rent organ id is present: each car becomes id|selectedCount and entries are
     * joined by commas, e.g. "3|2,5|1"; a null or empty list gives "".
     */
    private String carTypeListToString2(List<CarTypeModel> models) {
        String str = "";
        if (null == models || models.size() == 0) {
            return str;
        } else {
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
     * Returns true as soon as one model has iszhuanche "1", and false for a null or empty list or
     * when none matches.
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        boolean flag = false;
        if (null == listItems || listItems.size() == 0) {
            return flag;
        } else {
            Iterator<CarTypeModel> iterator = listItems.iterator();
            while (iterator.hasNext()) {
                CarTypeModel m = iterator.next();
                String iszhuanche = m.getIszhuanche();
                if ("1".equals(iszhuanche)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Picks which field a tapped common address fills: true for actv_downcarAddr, false for
     * et_upcarAddr. onClick sets it before each opening of the popup.
     */
    private boolean isDownAddr = false;

    /**
     * Takes the "date" extra of the date-select broadcast, stores it and shows it in
     * tv_usecartime. submit() re-reads the time from that text view.
     */
    private class SelectTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac", "str_timeSelected:" + str_timeSelected);
                Log.e("gac", "flag:" + flag);
                tv_usecartime.setText(str_timeSelected);
            }
        }
    }

    /**
     * Marks the chosen reason by disabling its view: the previously disabled one is re-enabled,
     * the tapped one is disabled, and its text is copied into et_usecarreason, where it can still
     * be edited. On the first tap tv_selected is null, so nothing is re-enabled; e.g. tapping A
     * then B leaves A enabled, B disabled and B's text in the field.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {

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
            et_usecarreason.setText(reason);
        }
    }
}
