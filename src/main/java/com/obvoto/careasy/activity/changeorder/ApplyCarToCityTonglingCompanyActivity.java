/*
 * Shows a vehicle-request form, fills it from an existing order when one is passed in, and posts
 * it to the server as a new or updated order. onCreate first reads ids from the intent extras or
 * shared preferences, then starts parallel requests for the department list, for the special-car
 * flag, and, when an "sn" extra is present, for the saved order that prefills every field.
 * Choosing a department loads its people, and choosing a person fills the phone. Cars and drivers
 * are picked in other activities and come back through onActivityResult into list_selectModels and
 * list_selectedDriver. submit() re-reads the form, checks the required fields in order, and opens
 * a summary dialog whose confirm button sends the request; str_centerOrgainId decides which car
 * picker is used and how the chosen cars are encoded.
 */
package com.obvoto.careasy.activity.changeorder;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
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
import com.obvoto.careasy.bean.UpdateOrderBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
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

/**
 * Acts as the click listener for the fixed form views; onClick routes each one by its view id.
 */
public class ApplyCarToCityTonglingCompanyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for both car pickers; the driver picker uses the literal 1, and
     * onActivityResult tells the two apart by these values.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private EditText et_usecarreason,et_phone,et_usecarpersonNum,et_usecarHowlong,et_upcarAddr,et_usecarBeizhu;
    private LinearLayout ll_user_car_reasonLayout,ll_upcarAddrLoading,ll_findLocation;
    private TextView tv_usecartime,tv_timeLevel;
    private DateSelectView dateSelectView;
    /**
     * str_timeLevelSelect is the unit appended to the duration on submit. str_useCarPersionId is
     * "-1" while no person is chosen after a department change. str_phone and str_timeSelected are
     * re-read from their views in submit().
     */
    private String str_timeSelected,str_timeLevelSelect,str_phone,str_usecarPersonName,str_useCarPersionId,str_location;
    private Button btn_upcarAddr,btn_downcarAddr,btn_submit;
    private RelativeLayout rl_upcarAddr;
    private TextView tv_usecarPerson;
    private PopupWindow popupWindow_upcarAddr;
    private TextView tv_selected;
    private View view_upcarAddr;
    private ListView lv_upcarAddr;
    /**
     * Cache of common addresses shared by the pickup and drop-off buttons; commonUpCarAddr reuses
     * it once it is non-empty and fetches it otherwise.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<>();
    private String[] strs_usecarreason,strs_timeLevel;
    private BDLoacationsingle bdLoacationsingle;
    private String str_userId;
    /**
     * Raw "result" string of the special-car request, forwarded only to the car-type picker; it
     * stays null until that request answers with a non-null map.
     */
    private String str_haszhuanche;
    private boolean flag =false;
    /**
     * The display-mode flag returned by the car-type picker. "1" shows car types with counts, and
     * anything else shows individual cars; an edited order that holds individual cars sets "0". It
     * is also sent as "flag" on submit. submitDialog reads
     * this field, not the boolean of the same name in submit().
     */
    private String zflag="1";
    /**
     * Drivers shown in gv_driver, replaced wholesale by the driver picker result or by a prefilled
     * order; its ids become the "selectdriver" value.
     */
    private List<DriverModel> list_selectedDriver =new ArrayList<>();
    private String str_selectDepartment,str_selectDepartmentId;
    private NoScrollGridView gv_carType,gv_driver;
    private RelativeLayout rl_selectCarType,rl_selectDriver;
    /**
     * Every car type the picker knows, passed to the picker and taken back from it so the next
     * opening starts from the same state.
     */
    private List<CarTypeModel> list_carTypeModels;
    /**
     * The chosen cars or car types; their encoding in submit() and their text in the summary
     * dialog depend on str_centerOrgainId and zflag.
     */
    private List<CarTypeModel> list_selectModels;
    /**
     * Driver ids returned by the driver picker and handed back to it on the next opening; null
     * until the first driver pick returns.
     */
    private List<String> list_selectIds;
    private Context context;
    private ProgressBar progreeedeptBar,progreeepersonBar,progreeelocationBar,pb_haszhuanche;
    private AutoCompleteTextView actv_downcarAddr;
    private String str_organId;
    private String str_servermodel;
    /**
     * Tells the shared address popup which field an item click fills: true fills the drop-off box,
     * false the pickup box.
     */
    private boolean isDownAddr = false;
    /**
     * When non-empty, car selection uses the pager picker and "id|count" encoding; when empty, it
     * uses the self picker and an id-only encoding.
     */
    private String str_centerOrgainId;
    /****  派车单相关变量 ****/
    private TextView tv_department;
    private String str_sn;
    private String str_titlename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initData must run before initView, because initView copies str_phone
        // into the phone box, and before initTitle, which reads str_titlename.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_applycar_tongling_inner);
        initData();
        initView();
        initEvent();
        initTitle();
        registerReceiver();
		// Runs after initView because the task is built with the context field, which initView
		// assigns.
		initDepartmentSpinner();
		initUseCarReasonView();
        // Creates the popup that commonUpCarAddr toggles; the buttons that open it are already
        // wired by initEvent, but it can only be tapped after onCreate returns.
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();
        // Starts the special-car request, whose answer is needed only when the car-type picker
        // opens.
        haszhuanche();
        // Runs last and asynchronously; the prefill can land before or after the department list,
        // and initDepartmentSpinner keeps a department that the prefill already set.
        updateOrder();
    }
    private void initView(){
        Log.e("gac","initView");
        // The network tasks built in initDepartmentSpinner and initUseCarPersonByDepartId take
        // this context, so it must be set before either runs.
        context = this;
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
        dateSelectView = new DateSelectView(this);
        tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value);
        ll_findLocation=(LinearLayout) findViewById(R.id.dingweilocationicon);
        rl_selectCarType = (RelativeLayout) findViewById(R.id.selectcartype);
        rl_selectDriver =  (RelativeLayout) findViewById(R.id.selectdriver);
        gv_carType =  (NoScrollGridView) findViewById(R.id.carTypegridView);
        gv_driver = (NoScrollGridView) findViewById(R.id.drivergridView);
        et_usecarpersonNum =  (EditText) findViewById(R.id.txt_personnum);
        et_usecarHowlong = (EditText) findViewById(R.id.txt_usecarlong);
        actv_downcarAddr = (AutoCompleteTextView) findViewById(R.id.down_location);
        et_usecarBeizhu = (EditText) findViewById(R.id.ed_beizhu);
        tv_usecarPerson = (TextView) findViewById(R.id.useperson);
        btn_submit = (Button) findViewById(R.id.submit);
        pb_haszhuanche = (ProgressBar) findViewById(R.id.viewrefresh);
        /*** 设置、初始化数据 */
        et_phone.setText(str_phone);
        btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
        // This field popup serves only the use-car-person list; the time-unit and department lists
        // each build their own local popup.
        mSpinerPopWindow = new SpinerPopWindow(this);
    }
    private void initEvent(){
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);
    }
    private void initData(){
        strs_usecarreason=getResources().getStringArray(R.array.user_car_reasons_tongling);
        // The "user_info_car" preferences supply the default phone and user id, and later the
        // fallbacks for the three organisation values.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this,"user_info_car");
        str_phone = sharedPreferences.getString("phone","");
        str_userId = sharedPreferences.getString("id","");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                str_sn = bundle.getString("sn");
                str_titlename = bundle.getString("titlename");
                str_organId = bundle.getString("organid");
                // The ids below fall back to preferences when empty, but str_userId has no such
                // fallback after this point.
                str_userId = bundle.getString("userid");
                str_servermodel = bundle.getString("servermodel");
                str_centerOrgainId = bundle.getString("centerOrganid");
            }
        }
        // Each of these three values comes from preferences only when the extras left it empty, so
        // a launch without extras still has them.
        if(TextUtils.isEmpty(str_servermodel)){
            str_servermodel = sharedPreferences.getString("servermodel","");
        }
        if(TextUtils.isEmpty(str_centerOrgainId)){
            str_centerOrgainId = sharedPreferences.getString("centerOrganid","");
        }
        if(TextUtils.isEmpty(str_organId)){
            str_organId = sharedPreferences.getString("organid","");
        }
        /**时间级别 小时/天数*/
        strs_timeLevel=getResources().getStringArray(R.array.datedanwei);
        // Both lists start empty rather than null, so the first opening of a car picker receives
        // empty lists.
        list_carTypeModels = new ArrayList<>();
        list_selectModels = new ArrayList<>();
    }
    private void initTitle(){
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // The "titlename" extra, when present, replaces the default apply-car title.
        if (TextUtils.isEmpty(str_titlename)) {
            tv_title.setText(getResources().getString(R.string.applycar));
        } else {
            tv_title.setText(str_titlename);
        }
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        tv_title.setFocusable(true);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With only the custom flag set, the bar shows the inflated layout and none of the
        // standard title or home views.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    /**
     * 用车时由
     */
    private void initUseCarReasonView() {
        Log.e("gac","initUserCarReasonView");
        // Each reason string becomes one tappable button, tagged with its index as a string, for
        // example "0" for the first.
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view= View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag(i+"");
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }
    /**
     * Makes the reason buttons act like a radio group whose choice is copied into the editable
     * reason box.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // On the first tap there is no previous button, so nothing is re-enabled; afterwards
            // the old choice is enabled again.
            if (tv_selected == null) {
                tv_selected = tv;
            }else{
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            // Disabling the chosen button marks it and blocks a second tap on the same button; the
            // user can still edit the text box afterwards.
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            et_usecarreason.setText(reason);
        }
    }
    SpinerPopWindow mSpinerPopWindow ;
    private void setDateTimeLevelSpinner(){
        // Copies the unit array into a list for the adapter; entry 0 is shown and stored as the
        // starting unit.
        final List<String> listType = new ArrayList<>();
        for(int i=0;i<strs_timeLevel.length;i++){
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(this,listType);
        mAdapter.refreshData(listType,0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        // This local popup shadows the mSpinerPopWindow field, so the unit list never shares a
        // popup with the person list.
        final SpinerPopWindow mSpinerPopWindow=new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener(){
            @Override
            public void onItemClick(int pos) {
                // The chosen unit is shown as is but stored lower-cased, and the stored form is
                // what submit appends to the duration.
                if(pos >= 0 && pos <= listType.size()){
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    str_timeLevelSelect=value.toLowerCase();
                }
            }
        });
        // The dropdown is sized to the label's width at the moment of the tap, so it lines up
        // under the unit label.
        tv_timeLevel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        }) ;
    }
    /**
     * 选择用车时间
     */
    private void selectUseCarTime(){
        // Only shows the picker; the chosen date comes back through the broadcast handled by
        // SelectTimeReceiver.
        dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }
    /***
     * 应用是否有专车
     */
    private void haszhuanche(){
        // The central organisation id is the only parameter; the reply's "result" string is kept
        // unparsed in str_haszhuanche.
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid",str_centerOrgainId);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // A null reply leaves str_haszhuanche unchanged, so the car-type picker then
                // receives whatever value it had, at first null.
                if (resultMap != null) {
                    str_haszhuanche = (String) resultMap.get("result");
                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }

    /**
     * Loads the department list and builds its dropdown. On success, unless the order prefill from
     * updateOrder() has already set a department, the department id is reset to "-1" and the name
     * to "", so submit() refuses until a department is picked.
     */
    private void initDepartmentSpinner(){
			HttpPostAsyncTask task = new HttpPostAsyncTask(context,progreeedeptBar);
			task.setShowDialog(1);
			task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
				@Override
				public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
					// Any result other than "success" shows the server's message and builds no
					// dropdown, so tapping the department label does nothing.
					if(!resultMap.get("result").equals("success")){
						ActivityUtils.toast(ApplyCarToCityTonglingCompanyActivity.this, resultMap.get("message").toString());
            } else {
						Log.e("gac","gacgacresultMap:"+resultMap);
						String reqResultStr = resultMap.get("model").toString();
						// The "model" JSON is turned into a map, and its "list" entry is converted
						// into SpinnerModel objects through the Gson type token.
						String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
						TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>(){};
						final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr,typeToken);
          // With no departments a toast is shown and no click listener is attached to the
          // department label.
          if(taskPOJOList == null || taskPOJOList.size() == 0){
							ActivityUtils.toast(ApplyCarToCityTonglingCompanyActivity.this, getString(R.string.nodept));
							return;
          }
						// Names are added in the same order as taskPOJOList, so a dropdown
						// position indexes both lists alike.
						final List<String> mListType = new ArrayList<>();
						for(int i=0;i<taskPOJOList.size();i++){
							mListType.add(taskPOJOList.get(i).getDeptname());
            }
						final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityTonglingCompanyActivity.this,mListType);
						mAdapter.refreshData(mListType,0);
						if (TextUtils.isEmpty(str_selectDepartment)) {
							str_selectDepartmentId = "-1";
							str_selectDepartment = "";
						}
						final SpinerPopWindow mSpinerPopWindow=new SpinerPopWindow(ApplyCarToCityTonglingCompanyActivity.this);
						mSpinerPopWindow.setAdatper(mAdapter);
						mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener(){
							@Override
							public void onItemClick(int pos) {
								// Picking a department stores its name and id and then reloads the
								// people of that department, which also clears any chosen person.
								if(pos >= 0 && pos <= mListType.size()){
									String value = mListType.get(pos);
									tv_department.setText(value.toString());
									str_selectDepartment= ""+taskPOJOList.get(pos).getDeptname();
									str_selectDepartmentId=taskPOJOList.get(pos).getId();
                                //根据部门id加载用车人
                                initUseCarPersonByDepartId(str_selectDepartmentId);

                                }
							}
						});
						tv_department.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								mSpinerPopWindow.setWidth(tv_department.getWidth());
								mSpinerPopWindow.showAsDropDown(tv_department);
							}
						}) ;
					}
				}
			});
			// The department list is fetched without parameters; the server decides which
			// departments apply.
			task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
		}
    /**
     * 更新派车单
     */
    private void updateOrder() {
        // A non-empty "sn" extra means an existing order is being edited, so its data is loaded to
        // prefill the form.
        if (!TextUtils.isEmpty(str_sn)) {
            requestOrderData(str_sn);
        } else {
            // For a new order the sn becomes "", so the "sn" sent on submit is an empty string
            // rather than null.
            str_sn = "";
        }
    }

    /**
     * Fetches the saved order by its sn; on success the "apply" object inside "model" is parsed
     * with Gson into an UpdateOrderBean and handed to setOrderData.
     */
    private void requestOrderData(String sn){
        Map<String,String> reqParmMap = new HashMap<>();
        reqParmMap.put("sn", sn);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // A failed lookup only shows the server message; the form stays empty and str_sn
                // keeps the extra's value.
                if(!resultMap.get("result").equals("success")){
                    ActivityUtils.toast(ApplyCarToCityTonglingCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    String apply = StringUtils.transJsonToMap(reqResultStr).get("apply").toString();
                    Gson gson = new Gson();
                    UpdateOrderBean bean = gson.fromJson(apply.toString(),UpdateOrderBean.class);
                    if(null!=bean){
                        Log.e("gac",String.valueOf(bean.getDownplace()));
                        setOrderData(bean);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.UPDATE_SN_URL,reqParmMap);
    }

    /**
     * Copies each non-empty field of the saved order into both the views and the fields that
     * submit and submitDialog read.
     */
    private void setOrderData(UpdateOrderBean bean) {
        // The sn from the server replaces the extra and is posted back on submit so the same order
        // is updated.
        str_sn = bean.getSn();
        // 用车级别
        if (!TextUtils.isEmpty(bean.getLevel())) {
        }
        // 用车范围
        if (!TextUtils.isEmpty(bean.getScope())) {
        }
        // 部门
        if (bean.getDept() != null) {
            // Name and id are taken separately; a non-empty name also stops initDepartmentSpinner
            // from resetting the department later.
            String deptName = bean.getDept().getDeptname();
            if (!TextUtils.isEmpty(deptName)) {
                str_selectDepartment = deptName;
                tv_department.setText(deptName);
            }
            String deptId = bean.getDept().getId();
            if (!TextUtils.isEmpty(deptId)) {
                str_selectDepartmentId = deptId;
            }
        }
        // 用车人
        String usecarperson = bean.getUseperson();
        // The person id comes from the bean's add-user id and is set even when the name below is
        // empty.
        str_useCarPersionId = bean.getAddUserId();
        if (!TextUtils.isEmpty(usecarperson)) {
            str_usecarPersonName = usecarperson;
            tv_usecarPerson.setText(usecarperson);
        }
        // 用户电话
        String usepersonphone = bean.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)) {
            et_phone.setText(usepersonphone);
            // Stored as well as shown, although submit re-reads the phone from et_phone.
            str_phone = usepersonphone;
        }
        // 用车时间
        String startusetime = bean.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)) {
            // submit re-reads the time from this label, so the prefilled value is sent unless the
            // user picks a new one.
            str_timeSelected = startusetime;
            tv_usecartime.setText(startusetime);
        }
        // 用车人数
        String renshu = bean.getRenshu();
        if (!TextUtils.isEmpty(renshu)) {
            et_usecarpersonNum.setText(renshu);
        }
        // 时长
        setTimeLongTimeLevel(bean);
        // 上车地点
        String upplace = bean.getUpplace();
        if (!TextUtils.isEmpty(upplace)) {
            et_upcarAddr.setText(upplace);
        }
        // 下车地点
        String downplace = bean.getDownplace();
        if (!TextUtils.isEmpty(downplace)) {
            actv_downcarAddr.setText(downplace);
        }
        // 用车事由
        String reason = bean.getReason();
        if (!TextUtils.isEmpty(reason)) {
            et_usecarreason.setText(reason);
        }
        // 备注
        String beizhu = bean.getBeizu();
        if (!TextUtils.isEmpty(beizhu)) {
            et_usecarBeizhu.setText(beizhu);
        }
        // 司机ids
        setSelectDirver(bean);
        // 车辆ids
        setSelecCarOrCarType(bean);
    }

    /**
     * Splits the stored duration back into number and unit by matching the unit suffix. For
     * example, "3" followed by strs_timeLevel[2] gives unit strs_timeLevel[2] and number "3". Any
     * value not ending in entry 0 or entry 2 is treated as entry 1. The unit goes to both the label
     * and str_timeLevelSelect.
     */
    private void setTimeLongTimeLevel(UpdateOrderBean bean) {
        String days = bean.getDays();
        if (!TextUtils.isEmpty(days)) {
            String timelevel;
            if (days.endsWith(strs_timeLevel[0])) {
                timelevel = strs_timeLevel[0];
            } else if (days.endsWith(strs_timeLevel[2])) {
                timelevel = strs_timeLevel[2];
            } else {
                timelevel = strs_timeLevel[1];
            }
            String howlongtime = null;
            if (!TextUtils.isEmpty(timelevel)) {
                tv_timeLevel.setText(timelevel);
                str_timeLevelSelect = timelevel;
                int index= days.indexOf(timelevel);
                howlongtime = index >= 0 ? days.substring(0, index) : days;
            }
            if (!TextUtils.isEmpty(howlongtime)) {
                et_usecarHowlong.setText(howlongtime);
            }
        }
    }

    /**
     * Rebuilds the car selection from the order. "selectcartype" holds comma-separated
     * "id|typename|img|count" items; for example "7|Van|v.png|2" gives id 7, type Van and count 2,
     * shown in type mode. Only when that string is empty is "selectcar" read, with
     * "id|x|carno|img" items of which field 1 is skipped, and the grid then switches to
     * individual-car mode. When both are empty the current selection stays.
     */
    public void setSelecCarOrCarType(UpdateOrderBean bean) {
        List<CarTypeModel> carTypeModelList = new ArrayList<>();
        String cartype = bean.getSelectcartype();
        if (!TextUtils.isEmpty(cartype)) {
            String[] cartypeArray = cartype.split(",");
            for (int i=0;i<cartypeArray.length;i++) {
                String[] cartypeParams = cartypeArray[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(cartypeParams[0]);
                model.setTypename(cartypeParams[1]);
                model.setImg(cartypeParams[2]);
                model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
                carTypeModelList.add(model);
            }
            // The new list replaces the selection, so a later submit encodes exactly these
            // entries.
            list_selectModels = carTypeModelList;
            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,list_selectModels,false);
            gv_carType.setAdapter(adater);
        } else {
            String cars = bean.getSelectcar();
            if (!TextUtils.isEmpty(cars)) {
                String[] cartypeArray = cars.split(",");
                for (int i=0;i<cartypeArray.length;i++) {
                    String[] cartypeParams = cartypeArray[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(cartypeParams[0]);
                    model.setCarno(cartypeParams[2]);
                    model.setImg(cartypeParams[3]);
                    carTypeModelList.add(model);
                }
                list_selectModels = carTypeModelList;
                // Marks the selection as individual cars, so submitDialog lists car numbers and
                // the "flag" sent is "0".
                zflag = "0";
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,list_selectModels,true);
                gv_carType.setAdapter(adater);
            }
        }
    }

    /**
     * Rebuilds the driver list from comma-separated "id|name|img" items, for example
     * "4|Li|a.png,9|Wang|b.png" gives two drivers with ids 4 and 9. list_selectIds is set only by
     * the driver picker result, not here.
     */
    public void setSelectDirver(UpdateOrderBean bean) {
        String dirverstr = bean.getSelectdriver();
        if (!TextUtils.isEmpty(dirverstr)) {
            String[] driverarray = dirverstr.split(",");
            List<DriverModel> driverlist = new ArrayList<>();
            for (int i=0;i<driverarray.length;i++) {
                String[] driverparams = driverarray[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(driverparams[0]);
                model.setName(driverparams[1]);
                  model.setImg(driverparams[2]);
                 driverlist.add(model);
            }
            list_selectedDriver = driverlist;
            DriverShowAdapter showAdapter = new DriverShowAdapter(this, list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        }
    }

    /**  上车地点 start **/
    private void commonUpCarAddr(){
        // Toggles the shared address popup: a showing popup is closed, otherwise it opens and
        // either reuses the cached addresses or fetches them.
        if(null!=popupWindow_upcarAddr&&popupWindow_upcarAddr.isShowing()){
            popupWindow_upcarAddr.dismiss();
        }else {
            // The popup is shown before any fetch, so the loading view inside it is visible while
            // the request runs.
            popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if(null!=list_upcarAddr&&list_upcarAddr.size()>0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(this, list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            }else{
                excuteCommonUpCarAddr();
            }
        }
    }
    private void excuteCommonUpCarAddr(){
        // The loading layout inside the popup is given to the task as its progress view.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if(!resultMap.get("result").equals("success")){
                    ActivityUtils.toast(ApplyCarToCityTonglingCompanyActivity.this, resultMap.get("message").toString());
                }else{
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr =  StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>(){};
                    List<UpLocationModel>  taskPOJOList = StringUtils.convertMapToList(listStr,typeToken);
                    System.out.println("taskPOJOList: "+(taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // An empty reply shows a toast and closes the popup; the cache stays as it
                    // was, so the next opening fetches again.
                    if(taskPOJOList == null || taskPOJOList.size() ==0){
                        showCustomToast(getString(R.string.nouplocation));
                        dismissCommonUpCarAddrPopWindow();
                        return;
                    }
                    // Caches the addresses, so later openings for pickup or drop-off skip the
                    // request.
                    list_upcarAddr=taskPOJOList;
                    CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToCityTonglingCompanyActivity.this, list_upcarAddr);
                    lv_upcarAddr.setAdapter(adapter);
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }
    private void dismissCommonUpCarAddrPopWindow(){
        if(null!=popupWindow_upcarAddr&&popupWindow_upcarAddr.isShowing()){
            popupWindow_upcarAddr.dismiss();
        }
    }
    private void initUpCarAddrPopupWindow(){
        view_upcarAddr = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        // The popup spans the full width with content height and is anchored to the bottom by
        // commonUpCarAddr.
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        // Outside touches and focus let the popup close when the user taps outside it or presses
        // back.
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);

        rl_upcarAddr.setOnClickListener(this);
        // A tap on the popup's outer layout closes the popup.
        rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=popupWindow_upcarAddr&&popupWindow_upcarAddr.isShowing()){
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });
        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                // which indexes list_upcarAddr, the same list the adapter was built from, and
                // isDownAddr chooses the field that gets the address.
                UpLocationModel modle = list_upcarAddr.get(which);
                if(null!=modle) {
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
    /**  上车地点 end **/

    private void initUseCarPersonByDepartId(String id) {
        // An empty id or the "-1" placeholder skips the request and only shows the no-person
        // toast.
        if(!TextUtils.isEmpty(id)&&!"-1".equals(id)) {
            Map<String, String> reqParmMap = new HashMap<>();
            reqParmMap.put("deptid", ""+id);
            HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac", "Use car person info resultMap:" + resultMap);
                    // Before anything else the popup gets an empty adapter and the person name, id
                    // and phone are cleared, so a department change leaves no person from the old
                    // department.
                    final List<String> mListType = new ArrayList<String>();
                    final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityTonglingCompanyActivity.this,mListType);
                    mSpinerPopWindow.setAdatper(mAdapter);
                    tv_usecarPerson.setText("");
                    str_useCarPersionId = "-1";
                    str_usecarPersonName = "";
                    str_phone = "";
                    // On failure only the message is shown, and the person stays cleared with an
                    // empty dropdown.
                    if (!resultMap.get("result").equals("success")) {
                        ActivityUtils.toast(ApplyCarToCityTonglingCompanyActivity.this, resultMap.get("message").toString());
                    } else {
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        // With no people a toast is shown; the empty adapter set above stays, so
                        // the dropdown shows nothing.
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            ActivityUtils.toast(ApplyCarToCityTonglingCompanyActivity.this, getString(R.string.noperson));
                            return;
                        }
                        // Names keep the order of taskPOJOList, so a picked position maps to the
                        // same person in both lists.
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getRealname());
                        }
                        // The clearing is repeated here and a hint is shown, so the label prompts
                        // for a choice once the list has loaded.
                        mAdapter.refreshData(mListType, 0);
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
                                    str_phone = taskPOJOList.get(pos).getPhone();
                                    et_phone.setText(str_phone);
                                }
                            }
                        });
                        // The label opens the dropdown only after a list has loaded; the popup is
                        // sized to the label's width.
                        tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                                mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                            }
                        });
                    }
                }
            });
            task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
        }else{
            ActivityUtils.toast(this, getString(R.string.noperson));
        }
    }

    /**
     * Receives the date chosen in DateSelectView; only the registered action is handled, and the
     * "date" extra goes to the time label that submit reads.
     */
    private class SelectTimeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                str_timeSelected = intent.getStringExtra("date");
                tv_usecartime.setText(str_timeSelected);
            }
        }
    }
    /**
     * 定位当前位置
     */
    private void findLocatoin(){
        // Polls the location helper on a background thread, pausing between calls, until it
        // returns a city or the activity is finishing. The string "error" is treated as a failed
        // fix; anything else fills the pickup address.
        bdLoacationsingle=new BDLoacationsingle(getApplicationContext());
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String location=null;
                while (location==null){
                    location=bdLoacationsingle.getCity();
                    if (location==null){
                        if (isFinishing()){
                            location="error";
                        }else{
                            SystemClock.sleep(500);
                        }
                    }
                }
                // Stored on the worker thread; submit overwrites str_location from the pickup box
                // anyway.
                str_location=location;
                return str_location;
            }
            @Override
            protected void onPreExecute() {
                progreeelocationBar.setVisibility(View.VISIBLE);
            }
            @Override
            protected void onPostExecute(String s) {
                progreeelocationBar.setVisibility(View.GONE);
                // The view is not updated once the activity is finishing, which is also the only
                // way the loop ends with "error".
                if (isFinishing()){
                    return;
                }
                if(s.equals("error")){
                    showCustomToast(getString(R.string.currentloactionfailed));
                }else{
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
        // Pairs with registerReceiver in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver();
    }
    /**
     * 选择司机，只选了一辆专车时带上该车id
     */
    private void selectDriver(){
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(str_centerOrgainId)) {
            Log.e("gac","rent organid is not null");
            bundle.putString("rentorganid", str_centerOrgainId);
        }
        String carids = "";
        if (null != list_selectModels && list_selectModels.size() == 1){
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)){
                carids = list_selectModels.get(0).getId();
            }
        }

        // Hands back the ids from the previous driver pick, which are null before the first one.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        // Request code 1 is what onActivityResult checks for the driver result.
        startActivityForResult(intent, 1);    }
    private void selectCarType(){
        // With a central organisation the pager picker is used with carSelect 1 and gets both
        // organisation ids and the special-car flag; otherwise the self picker gets carSelect 0
        // and only the user id.
        if(!TextUtils.isEmpty(str_centerOrgainId)){
            Intent selectCarTypeIntent = new Intent(this, MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 1);
            selectCarTypeIntent.putExtra("orgId", str_organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);
            bundle.putString("organid", str_centerOrgainId);
            bundle.putString("haszhuanche", str_haszhuanche);
            String applycartypenameid = "";
            // carsignid is sent as an empty string.
            bundle.putString("carsignid",applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }else{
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
        // A null data intent, as on cancel, leaves the drivers unchanged; otherwise the old list
        // is emptied and replaced by the returned list and ids.
        if (requestCode == 1 && data != null) {
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(this, list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {
            Bundle bundle =  data.getExtras();
            if(null!=bundle){
                // The picker's "flag" replaces zflag and decides both the grid mode here and the
                // car text and "flag" sent later.
                zflag=bundle.getString("flag");
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels= (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                if(!TextUtils.isEmpty(str_centerOrgainId)){
                    // "1" shows car types with counts (adapter flag false); any other value shows
                    // individual cars (flag true).
                    if (!TextUtils.isEmpty(zflag)&&"1".equals(zflag)){
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels,false);
                        gv_carType.setAdapter(adater);
                    }else{
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels,true);
                        gv_carType.setAdapter(adater);
                    }
                }else{
                    // Without a central organisation the self picker only yields individual cars,
                    // so the grid always uses car mode.
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels,true);
                    gv_carType.setAdapter(adater);
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_usecartime:
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon:
                findLocatoin();
                break;
            case R.id.btn_common:
                // Both address buttons open the same popup; isDownAddr is set first so an item
                // click fills the right field.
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

    private SelectTimeReceiver timeReceiver;
    /**
     * Listens for the date-picker broadcast for the lifetime of the activity; onDestroy
     * unregisters the same receiver object.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        registerReceiver(timeReceiver, filter);
    }
    private void unregisterReceiver(){
        unregisterReceiver(timeReceiver);
    }

    private void submit(){
        // All values are re-read from the views, so edits made after a prefill or a pick are what
        // get submitted.
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim() ;
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu=et_usecarBeizhu.getText().toString().trim();
        // Driver ids joined with "|", empty when no driver is chosen.
        String driverstr = listToString(list_selectedDriver);
        String cartypestr = "";

        // The encoding follows the picker in use: "id|count" items for a central organisation,
        // plain ids otherwise.
        if(!TextUtils.isEmpty(str_centerOrgainId)){
            cartypestr = carTypeListToString2(list_selectModels);
        }else{
            cartypestr = carTypeListToString(list_selectModels);
        }
        // This local boolean shadows the zflag field; it is true when any chosen car is a special
        // car and then requires a driver.
        boolean zflag = iszhuanche(list_selectModels);

        // A department reset to "-1" has an empty name, so this check fails until a real
        // department is picked.
        if(TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)){
            showCustomToast(getString(R.string.deptnotnull));
            return;
        }
        if(TextUtils.isEmpty(str_usecarPersonName)) {
            showCustomToast(getString(R.string.deptpersonnotnull));
            return;
        }
        // Checks run in this order, and the first empty value shows its toast; being else-if
        // branches, any match skips the rest and the dialog.
        if (TextUtils.isEmpty(str_phone)){
            showCustomToast(getString(R.string.usephonenotnull));
            return;
        }else if (TextUtils.isEmpty(str_timeSelected)){
            showCustomToast(getString(R.string.usecartimenotnull));
            return;
        }else if (TextUtils.isEmpty(shichang)){
            showCustomToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(str_location)){
            showCustomToast(getString(R.string.uolocationnull));
        }else if (TextUtils.isEmpty(reason)){
            showCustomToast(getString(R.string.reasonnull));
            return;
        }else if (TextUtils.isEmpty(cartypestr)){
            showCustomToast(getString(R.string.carnull));
            return;
        }else if (zflag && TextUtils.isEmpty(driverstr)){
            showCustomToast(getString(R.string.selectzhuanchedriver));
            return;
        } else {
            // Every value is passed in already read, so the dialog shows and sends a snapshot
            // taken at tap time.
            submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId,
                    str_usecarPersonName,str_phone, str_timeSelected, renshu, shichang,
                    str_timeLevelSelect, str_location, downlocation,
                    reason,beizhu, cartypestr, driverstr);
        }
    }
    /**提交前显示订单详情对话框*/
    private void submitDialog(final String deptidSelect,final String deptnameSelect,final String personidSelect, final String personnameSelect,
                              final String phoneinputSelect,final String usecarDateSelect,final String renshu, final String shichang,
                              final String dateDanweiSelect,final String uplocationInput,final String downlocation,
                              final String reason,final String beizhu,final String cartypestr,final String driverstr){
        // The stored tab index is sent as "index" with the order; it is "" when the preference is
        // missing.
        SharedPreferences currentsp = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab","");
        Log.e("lyyo", "mCurrentTab: "+ mCurrentTab);
        View carSelectView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show,null);
        final Dialog carDialog = ActivityUtils.showDialogByView(this,carSelectView,getString(R.string.orderdetails),1.0f,0.5f);
        LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
        // The province row of the shared dialog layout is hidden for this form.
        showprovince_dialog.setVisibility(View.GONE);
        TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog =  (TextView) carSelectView.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog =  (TextView) carSelectView.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView) carSelectView.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView) carSelectView.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog=(TextView) carSelectView.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView) carSelectView.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocation_dialog = (TextView) carSelectView.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason_dialog =  (TextView) carSelectView.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog =  (TextView) carSelectView.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver_dialog =  (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);
        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);

        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Shows the number and unit joined, for example "3" and the chosen unit, the same text
        // later sent as "days".
        usercarlong_dialog.setText(shichang+dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);

        String cartypenamestr = "";
        // Car text depends on the mode: with a central organisation and zflag "1", each type is
        // "name:count" joined by commas, so types A with 2 and B with 1 give "A:2,B:1"; otherwise
        // car numbers are joined by commas.
        if(!TextUtils.isEmpty(str_centerOrgainId)){
            if("1".equals(zflag)){
                if(null!=list_selectModels){
                    for(int i = 0; i<list_selectModels.size(); i++){
                        if(i==list_selectModels.size()-1){
                            cartypenamestr+=list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount();
                        }else {
                            cartypenamestr = cartypenamestr+list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }else{
                if(null!=list_selectModels){
                    for(int i = 0; i<list_selectModels.size(); i++) {
                        if (i == list_selectModels.size() - 1) {
                            cartypenamestr += list_selectModels.get(i).getCarno();
                        } else {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }
        }else{
            if(null!=list_selectModels){
                for(int i = 0; i<list_selectModels.size(); i++){
                    if(i==list_selectModels.size()-1){
                        cartypenamestr+=list_selectModels.get(i).getCarno();
                    }else {
                        cartypenamestr = cartypenamestr+list_selectModels.get(i).getCarno() + ",";
                    }
                }
            }
            userselectcar_dialog.setText(cartypenamestr);
        }
        userselectcar_dialog.setText(cartypenamestr);

        // Driver names joined by commas, with no comma after the last one.
        String drivernamestr = "";
        if(null!=list_selectedDriver){
            for(int i = 0; i<list_selectedDriver.size(); i++){
                if(i==list_selectedDriver.size()-1){
                    drivernamestr+=list_selectedDriver.get(i).getName();
                }else {
                    drivernamestr = drivernamestr+list_selectedDriver.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);

        // Confirming closes the dialog and posts the order; cancelling only closes it, so the form
        // stays editable.
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*** 提交派车单数据*/
                carDialog.dismiss();
                Map<String,String> reqParmMap = new HashMap<>();
                // An empty sn creates an order, while the sn from a loaded order updates that
                // order.
                reqParmMap.put("sn", str_sn);
                // Number and unit sent as one string; setTimeLongTimeLevel splits a string of this
                // shape back apart when an order is edited.
                reqParmMap.put("days",shichang+dateDanweiSelect);
                reqParmMap.put("organid",str_centerOrgainId);
                reqParmMap.put("renshu",renshu);
                reqParmMap.put("startusetime",usecarDateSelect);
                reqParmMap.put("upplace",uplocationInput);
                reqParmMap.put("downplace",downlocation);
                reqParmMap.put("reason", reason);
                // Reads the zflag field, not submit's boolean: "1" by default, "0" after an
                // individual-car prefill, or whatever the car picker returned.
                reqParmMap.put("flag", zflag);
                reqParmMap.put("selectcartype",cartypestr);
                reqParmMap.put("selectdriver",driverstr);
                reqParmMap.put("usepersonphone",phoneinputSelect);
                reqParmMap.put("useperson",personnameSelect);
                // "user" carries the chosen person's id, while "useperson" carries the name.
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu",beizhu);
                reqParmMap.put("index",mCurrentTab);
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCityTonglingCompanyActivity.this,null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // On "success" the server message is shown and the activity closes; on
                        // "fail" a generic failure toast is shown; any other result or a null map
                        // changes nothing.
                        if(null!=resultMap){
                            String result = (String)resultMap.get("result");
                            String message = (String)resultMap.get("message");
                            if("success".equals(result)){
                                Toast.makeText(ApplyCarToCityTonglingCompanyActivity.this,message, Toast.LENGTH_SHORT).show();
                                finish();
                            }else if("fail".equals(result)){
                                ActivityUtils.toast(ApplyCarToCityTonglingCompanyActivity.this, getString(R.string.submitfailed));
                            }
                        }
                    }
                });
                commAsyncTask.execute(Constant.APPLY_IN_CAR_URL,reqParmMap);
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
     * Joins driver ids with "|", with no separator after the last; ids 4 and 9 give "4|9", and a
     * null or empty list gives "", which submit treats as no driver.
     */
    private String listToString(List<DriverModel> selectIds) {
        String str = "";
      if(null!=selectIds && selectIds.size()!=0) {
          for (int i = 0; i < selectIds.size(); i++) {
              if(i==selectIds.size()-1){
                  str = str+selectIds.get(i).getId();
              }else {
                  str = str + selectIds.get(i).getId() + "|";
              }
            }
      }
        return str;
    }

    /**
     * Joins car ids with "|" in the same way, for example "12|15"; a null or empty list gives "",
     * which stops submit with the no-car toast.
     */
    private String carTypeListToString(List<CarTypeModel> models) {
        String str = "";
       if(null!=models && models.size()!=0) {
           for (int i = 0; i < models.size(); i++) {
               if(i==models.size()-1){
                   str=str+models.get(i).getId();
               }else {
                   str =str + models.get(i).getId() + "|";
               }
            }
       }
        return str;
    }
    /**
     *为中心的应用选择车型的时候 返回的id|选择的车的个数
     * @param models
     * @return
     */
    private String carTypeListToString2(List<CarTypeModel> models) {
        // Each entry becomes "id|count" and entries are joined by commas, so id 3 with 2 cars and
        // id 5 with 1 car give "3|2,5|1".
        String str = "";
        if(null!=models && models.size()!=0) {
            for (int i = 0; i < models.size(); i++) {
                if(i==models.size()-1){
                    str=str+models.get(i).getId()+"|"+models.get(i).getSelectedCount();
                }else {
                    str =str + models.get(i).getId() + "|"+models.get(i).getSelectedCount() + ",";
                }
            }
        }
        return str;
    }
    /**
     * 是否包含专车 1：是
     * @param listItems
     * @return
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        boolean flag = false;
        if(null!=listItems && listItems.size()!=0) {
            Iterator<CarTypeModel> iterator = listItems.iterator();
            while (iterator.hasNext()) {
                CarTypeModel m = iterator.next();
                if ("1".equals(m.getIszhuanche())) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
