/*
 * Collects a car application. User and organisation ids come from the launching intent, with
 * shared-preference fallbacks, and server requests fill the department, user, post and
 * common-address pickers. Car types or cars, and drivers, are chosen in separate activities whose
 * results come back through onActivityResult and replace the selection lists. When an sn extra is
 * given, that order is fetched and its fields are written into the widgets and str_ fields so the
 * user edits an existing application. Those fields are shared by click listeners, async callbacks
 * and the date broadcast receiver, so whichever writes last wins. submit validates the form in a
 * fixed order, and a confirmation dialog posts everything as one form and finishes the activity
 * when the server answers "success".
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
import java.util.List;
import java.util.Map;

/**
 * One onClick handles the fixed form buttons by switching on the view id. The reason buttons,
 * spinner text views, popup rows and back button get their own listeners, most of them attached
 * only once the data behind them has arrived.
 */
public class ApplyCarToCityOtherCompanyActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private LinearLayout ll_findLocation, ll_upcarAddrLoading, ll_user_car_reasonLayout;
    private EditText et_phone, et_upcarAddr, et_usecarpersonNum, et_usecarHowlong, et_usecarBeizhu, et_usecarreason;
    private AutoCompleteTextView actv_downcarAddr;

    private TextView postzhiwuView;
    private DateSelectView dateSelectView;
    /**
     * Filled only when an item is picked in the post spinner, and reset to "" whenever the chosen
     * reason or the area id does not call for the post row. It is sent as "positionType" on submit
     * and shown in the dialog only together with selectFlag.
     */
    private String positionType;

    private Button btn_upcarAddr, btn_submit, btn_downcarAddr;
    private TextView tv_timeLevel, tv_selected, tv_department, tv_usecarPerson, tv_usecartime;
    private RelativeLayout rl_upcarAddr, rl_selectCarType, rl_selectDriver;
    private NoScrollGridView gv_carType, gv_driver;
    private View view_upcarAddr;
    private PopupWindow popupWindow_upcarAddr;
    private ListView lv_upcarAddr;

    /**
     * list_selectModels is the current selection of car types or cars. It is replaced as a whole
     * by the order prefill and by the selection activity's result, never edited in place.
     * list_carTypeModels is handed to the selection activities and taken back from their result.
     */
    private List<CarTypeModel> list_carTypeModels, list_selectModels;
    /**
     * Assigned only from the driver activity's result and passed back on the next selectDriver
     * call. It stays null until a driver selection has returned once, and the order prefill does
     * not set it.
     */
    private List<String> list_selectIds;

    private String str_phone, str_userId, str_timeSelected;
    private String str_organId, str_timeLevelSelect, str_location, str_haszhuanche;
    /**
     * str_useCarPersionId is "-1" after a department's user list loads and before a user is
     * picked. submit checks the user name, not this id, so the id travels as sent.
     */
    private String str_useCarPersionId, str_centerOrgainId, str_selectDepartment, str_selectDepartmentId;
    private String str_usecarPersonName, str_servermodel, str_areaid;
    private String str_titlename, str_sn;
    //用车事由
    private String[] strs_usecarreason;

    /**
     * The first three bars are handed to HttpPostAsyncTask for the zhuanche, department and user
     * requests. progreeezhiwu is shown and hidden by hand around the post request.
     */
    private ProgressBar pb_haszhuanche,progreeedeptBar,progreeepersonBar,progreeezhiwu;
    private String[] strs_timeLevel;
    /**
     * Request code for both car selection activities. The driver activity uses the literal 1,
     * which onActivityResult checks first.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private ProgressBar progreeelocationBar;
    /**
     * Becomes true the first time the time picker is opened. Until then the date receiver stores
     * the date in str_timeSelected without writing it to the label.
     */
    private boolean flag = false;
    private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
    /**
     * "1" makes the car grid and the dialog summary show types with counts. "0" or any other value
     * shows car numbers. It starts as "1", becomes "0" when the order prefill reads selectcar, and
     * is overwritten by the "flag" extra of the car selection result.
     */
    private String zflag = "1";
    private BDLoacationsingle bdLoacationsingle;
    private SelectTimeReceiver timeReceiver;

    private LinearLayout showuzhiwu;
    //用车人的spinner
    SpinerPopWindow mSpinerPopWindow;
    /**
     * True only after an in-range post item is picked. Every path that hides the post row resets
     * it to false, which keeps a stale post out of the dialog.
     */
    private boolean selectFlag = false;

    /**
     * Drivers shown in gv_driver and joined by listToString on submit. It is replaced by the order
     * prefill and by the driver activity's result.
     */
    private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();
    /**
     * Tells the shared common-address popup which field a picked row fills. onClick sets it just
     * before opening the popup.
     */
    private boolean isDownAddr = false;

    /**
     * The setup order matters. initData fills str_areaid, str_phone and str_titlename, which
     * initView and initTitle read. initView assigns the context field that the department, user
     * and post requests use. The reason buttons need ll_user_car_reasonLayout from initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_applycar_other_servicecenter);
        initData();
        initView();
        //初始化事件
        initEvent();
        //初始化titile
        initTitle();
        //注册广播
        registerReceiver();
        initDepartmentSpinner();
        initUseCarReasonView();
        //初始化常用地址popupwindow
        initUpCarAddrPopupWindow();
        //初始化时间单位
        setDateTimeLevelSpinner();
        //是否有专车
        haszhuanche();
        // The order is loaded last, after the spinners and defaults are set up. Its fields
        // therefore overwrite the default time unit and empty selections. The department request
        // is asynchronous, and when its list arrives it sets the selected department id to "-1"
        // and the name to "" unless a department has already been loaded.
        updateOrder();
    }

    private void initView() {
        Log.e("gac","initView");
        // The context field is first set here. The network helpers below pass it to
        // HttpPostAsyncTask, so none of them may run before initView.
        context = this;
        progreeedeptBar = (ProgressBar)findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar)findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar)findViewById(R.id.progreeelocation);
        et_usecarreason = (EditText)findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout)findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText) findViewById(R.id.txt_phone);
        tv_usecartime = (TextView) findViewById(R.id.txt_usecartime);
        tv_department = (TextView) findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText) findViewById(R.id.up_location);
        btn_upcarAddr = (Button) findViewById(R.id.btn_common);

        //自定义的日期选择控件
        dateSelectView = new DateSelectView(this);
        //用车时间限制,部分地区的用车时间需提前半个小时
        carUseTimeLimit(str_areaid);
        tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value);
        ll_findLocation = (LinearLayout) findViewById(R.id.dingweilocationicon);
        //选择车辆按钮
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
        pb_haszhuanche = (ProgressBar)findViewById(R.id.viewrefresh);
        // Starts the phone field with the stored user phone. The order prefill or a picked user
        // may replace it, and submit reads the field again.
        et_phone.setText(str_phone);
        btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
        //选择用车人
        mSpinerPopWindow = new SpinerPopWindow(this);
        //为此布局就是职务下拉框
        showuzhiwu = (LinearLayout)findViewById(R.id.showuzhiwu);
        progreeezhiwu = (ProgressBar)findViewById(R.id.progreeezhiwu);
        postzhiwuView = (TextView)findViewById(R.id.postzhiwu);
    }

    /**
     * Only the fixed buttons are wired here. The time-unit, department, user and post text views
     * get listeners when their data is ready, so a tap before the response does nothing.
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

    /****
     *
     * 功能描述： 都匀用车时间根据场站设置用车时间提前30分钟提交申请
     *
     * ****
     */
    private void carUseTimeLimit(String areaid) {
        // Only these two exact ids get the 30-minute delay. Any other id, including one that
        // merely starts with one of them, resets delayMinutes to 0.
        if (areaid.equals("0100102103") || areaid.equals("0100102112109")) {
            dateSelectView.delayMinutes = 30;
        }else {
            dateSelectView.delayMinutes = 0;
        }
    }

	/*
	 * 初始化
	 */

    private void initData() {
    	// 初始化用车事由，接口里没有对应的
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        // Preferences give defaults for phone and id. The intent bundle below can override the
        // user id and the organisation values.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this, "user_info_car");
        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id", "");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                str_sn = bundle.getString("sn");
                str_titlename = bundle.getString("titlename");
                str_organId = bundle.getString("organid");
                // userid is taken straight from the bundle. Only servermodel, centerOrganid and
                // organid fall back to the preferences below when the extra is empty.
                str_userId = bundle.getString("userid");
                str_servermodel=bundle.getString("servermodel");
                str_centerOrgainId=bundle.getString("centerOrganid");
            }
        }
        if (TextUtils.isEmpty(str_servermodel)) {
            str_servermodel = sharedPreferences.getString("servermodel", "");
        }
        if (TextUtils.isEmpty(str_centerOrgainId)) {
            str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
        }
        if (TextUtils.isEmpty(str_organId)) {
            str_organId = sharedPreferences.getString("organid", "");
        }
        // areaid is read from the preferences only. It drives the time delay, the post row and
        // whether the driver row is shown.
        str_areaid = sharedPreferences.getString("areaid", "");
        // The position of each unit matters. Index 0 is the default unit, and setTimeLongTimeLevel
        // tests index 0, then 2, and uses index 1 for anything else.
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        list_carTypeModels = new ArrayList<CarTypeModel>();
        list_selectModels = new ArrayList<CarTypeModel>();
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // An empty or missing titlename extra falls back to the generic applycar string.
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
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /****
     *
     * 功能描述：如果有传sn，取得sn值赋值给全局sn，否则赋值""
     * 更新到sn
     *
     * *****
     */
    private void updateOrder(){
        // submit always puts str_sn into the form, so it is set to "" when no order is being
        // edited. With an sn, the stored order is fetched and written into the form.
        if (!TextUtils.isEmpty(str_sn)){
            requestOrderData(str_sn);
        }else {
            str_sn = "";
        }
    }

    /****
     *
     * 功能描述： 请求sn,根据获取到的sn更新到对应sn
     *
     * ********
     */
    private void requestOrderData(String sn){
        // Posts the sn. On "success" it takes the "apply" entry from the model JSON and parses it
        // into UpdateOrderBean with Gson. Any other result shows the server message. The response
        // arrives after onCreate has set the default spinners, so the order values win over the
        // defaults.
        Map<String, String> reqParmMap = new HashMap<String, String>();
        Log.e("gac", "sn:" + sn);
        reqParmMap.put("sn", sn);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                String result = (String) resultMap.get("result");
                if (result.equals("success")) {
                    //接口返回值：model
                    String reqResultStr = resultMap.get("model").toString();
                    // The string form of the "apply" entry is what Gson parses on the next line.
                    String apply = StringUtils.transJsonToMap(reqResultStr).get("apply").toString();
                    Gson gson = new Gson();
                    final UpdateOrderBean updateOrderBean = gson.fromJson(apply.toString(), UpdateOrderBean.class);
                    if (updateOrderBean != null){
                        Log.e("gac", "" + updateOrderBean.getDownplace());
                        setOrderData(updateOrderBean);
                    }
                } else {
                    ActivityUtils.toast(ApplyCarToCityOtherCompanyActivity.this, resultMap.get("message").toString());
                }
            }
        });
        commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
    }

    /*****
     *
     * 功能描述：根据UpdateOrderBean 解析更新到控件
     *
     * ****
     */
    private void setOrderData(UpdateOrderBean bean){
        // Keeping the order's own sn makes the later submit refer to this order.
        str_sn = bean.getSn();

        String level = bean.getLevel();
        if (!TextUtils.isEmpty(level)){

        }

        String scope = bean.getScope();
        if (!TextUtils.isEmpty(scope)){

        }

        // Department name and id are taken separately. A non-empty name also keeps the department
        // list response from resetting the selection, because that response resets only when
        // str_selectDepartment is empty.
        if (bean.getDept() != null){
            String deptName = bean.getDept().getDeptname();
            if (!TextUtils.isEmpty(deptName)){
                str_selectDepartment = deptName;
                tv_department.setText(deptName);
            }
            String deptId = bean.getDept().getId();
            if (!TextUtils.isEmpty(deptId)){
                str_selectDepartmentId = deptId;

            }
        }
        String usecarperson = bean.getUseperson();
        // The user id comes from addUserId, even when the useperson name is empty.
        str_useCarPersionId = bean.getAddUserId();
        if (!TextUtils.isEmpty(usecarperson)){
            str_usecarPersonName = usecarperson;
            tv_usecarPerson.setText(usecarperson);
        }

        // Replaces the phone read from the preferences, both in the field and in str_phone.
        String usepersonphone = bean.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)){
            et_phone.setText(usepersonphone);
            str_phone = usepersonphone;
        }

        String startusetime = bean.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)){
            str_timeSelected = startusetime;
            tv_usecartime.setText(startusetime);
        }

        String renshu = bean.getRenshu();
        if (!TextUtils.isEmpty(renshu)){
            et_usecarpersonNum.setText(renshu);
        }

        // Splits the order's days value into a number and a unit, the reverse of how submit joins
        // them.
        setTimeLongTimeLevel(bean);

        String upplace = bean.getUpplace();
        if (!TextUtils.isEmpty(upplace)){
            et_upcarAddr.setText(upplace);
        }

        String downplace = bean.getDownplace();
        if (!TextUtils.isEmpty(downplace)){
            actv_downcarAddr.setText(downplace);
        }

        // This repeats the reason-button rule for the post row, but compares the trimmed reason.
        // No reason button is disabled here, so all buttons stay enabled after a prefill.
        String reason = bean.getReason();
        if (!TextUtils.isEmpty(reason)){
            et_usecarreason.setText(reason);
            if (getString(R.string.gongwusuzhou).equals(reason.trim())) {
                if("0100102105".equals(str_areaid)){
                    showuzhiwu.setVisibility(View.VISIBLE);
                    initPostSpinner();
                }else {
                    showuzhiwu.setVisibility(View.GONE);
                    selectFlag = false;
                    positionType = "";
                }
            }else {
                showuzhiwu.setVisibility(View.GONE);
                selectFlag = false;
                positionType = "";
            }
        }

        String beizhu =  bean.getBeizu();
        if (!TextUtils.isEmpty(beizhu)){
            et_usecarBeizhu.setText(beizhu);
        }

        // Drivers are restored first, then the car selection. The car selection may set zflag to
        // "0".
        setSelectDirver(bean);
        setSelecCarOrCarType(bean);
    }

    /****
     *功能描述：根据时间单位和时间解析使用时间控件
     *******
     */
    private void setTimeLongTimeLevel(UpdateOrderBean bean){
        // Example: with units {A, B, C} and days "3C", the second test matches C, indexOf gives 1
        // and the duration becomes "3". For "3X" no suffix matches, so the label still becomes B,
        // but indexOf returns -1 and the duration field is left unchanged.
        String days = bean.getDays();
        if (!TextUtils.isEmpty(days)){
            String timelevel = null;
            if (days.endsWith(strs_timeLevel[0])){
                timelevel = strs_timeLevel[0];
            }else if(days.endsWith(strs_timeLevel[2])){
                timelevel = strs_timeLevel[2];
            }else {
                timelevel = strs_timeLevel[1];
            }
            String howlongtime = null;
            if (!TextUtils.isEmpty(timelevel)){
                tv_timeLevel.setText(timelevel);
                str_timeLevelSelect = timelevel;
                int index = days.indexOf(timelevel);
                if (index >= 0) {
                    howlongtime = days.substring(0, index);
                }
            }
            if (!TextUtils.isEmpty(howlongtime)){
                et_usecarHowlong.setText(howlongtime);
            }
        }
    }

    /**
     * selectcartype entries are "id|typename|img|count" separated by commas. For example,
     * "a|b|c|2" gives a model with count 2. The fourth field must parse as an int, and an entry
     * with fewer than four fields throws. The grid shows types, with false as the adapter flag,
     * and zflag keeps its value.
     */
    public void setSelecCarOrCarType(UpdateOrderBean bean){
	        List<CarTypeModel> carTypeModelList = new ArrayList<CarTypeModel>();
    	String cartype = bean.getSelectcartype();
    	if (!TextUtils.isEmpty(cartype)){
    		String[] cartypeArray = cartype.split(",");
            for (int i = 0; i < cartypeArray.length; i++) {
				String[] cartypeParams = cartypeArray[i].split("\\|");
				CarTypeModel model = new CarTypeModel();
				model.setId(cartypeParams[0]);
				model.setTypename(cartypeParams[1]);
				model.setImg(cartypeParams[2]);
				model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
				carTypeModelList.add(model);
			}
            // The parsed list replaces any earlier selection outright, so later submits send only
            // these entries.
            list_selectModels = carTypeModelList;
            CarTypeSelectAdapter adater=new CarTypeSelectAdapter(this, list_selectModels,false);
            gv_carType.setAdapter(adater);
    	}else {
    		// selectcar entries are "id|?|carno|img". Field 1 is not read, and at least four
    		// fields are required. Each car counts once.
    		String cars = bean.getSelectcar();
    		if (!TextUtils.isEmpty(cars)){
    			String[] cartypeArray = cars.split(",");
                for (int i = 0; i < cartypeArray.length; i++) {
    				String[] cartypeParams = cartypeArray[i].split("\\|");
    				CarTypeModel model = new CarTypeModel();
    				model.setId(cartypeParams[0]);
    				model.setCarno(cartypeParams[2]);
    				model.setImg(cartypeParams[3]);
    				model.setSelectedCount(1);
    				carTypeModelList.add(model);
    			}
                list_selectModels = carTypeModelList;
                // Marks the selection as individual cars. The dialog then lists car numbers
                // instead of type:count pairs.
                zflag = "0";
                CarTypeSelectAdapter adater=new CarTypeSelectAdapter(this, list_selectModels,true);
                gv_carType.setAdapter(adater);
    		}
    	}

    }

    /**
     * selectdriver entries are "id|name|img" separated by commas, and each entry needs all three
     * fields. The parsed list replaces list_selectedDriver, but list_selectIds is not touched.
     */
    public void setSelectDirver(UpdateOrderBean bean){
	    	String dirverstr = bean.getSelectdriver();
	    	if (!TextUtils.isEmpty(dirverstr)){
	    		String[] driverarray = dirverstr.split(",");
	    		List<DriverModel> driverlist = new ArrayList<DriverModel>();
                for (int i = 0; i < driverarray.length; i++) {
					String[] driverparams = driverarray[i].split("\\|");
					DriverModel model = new DriverModel();
					model.setId(driverparams[0]);
	    			model.setName(driverparams[1]);
	    			model.setImg(driverparams[2]);
	    			driverlist.add(model);
				}
                list_selectedDriver = driverlist;
	    		DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToCityOtherCompanyActivity.this,list_selectedDriver);
            	gv_driver.setAdapter(showAdapter);
	    	}
    }


    /**
     * 功能描述：初始化用车事由View
     */
    private void initUseCarReasonView() {
        Log.e("gac", "initUserCarReasonView");
        // One button is added per entry in the reason array, in array order. The tag holds the
        // index as a string.
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag(i + "");
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }

    /**
     * The buttons act like a radio group. The previous choice is re-enabled and the clicked one
     * disabled, so at most one reason is disabled at a time.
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

            // The post row shows only for this reason string together with this exact area id.
            // Each such click starts a new post request and replaces the post popup. Every other
            // case hides the row and clears the post selection.
            if(getString(R.string.gongwusuzhou).equals(reason)) {
            	if("0100102105".equals(str_areaid)){
            		showuzhiwu.setVisibility(View.VISIBLE);
            		initPostSpinner();
            	}else {
            		showuzhiwu.setVisibility(View.GONE);
            		selectFlag = false;
    				positionType = "";
            	}
			}else {
				showuzhiwu.setVisibility(View.GONE);
				selectFlag = false;
				positionType = "";
			}
            // The reason goes into an editable field. submit reads that field, so the user may
            // still change the text after picking a button.
            et_usecarreason.setText(reason);
        }
    }

    /*
	 * 初始化时间单位
	 */
    private void setDateTimeLevelSpinner() {
        final List<String> listType = new ArrayList<String>();
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
        // Index 0 is the preselected unit, which matches the label and str_timeLevelSelect set on
        // the next lines.
        mAdapter.refreshData(listType, 0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        // This local popup hides the field of the same name. The field belongs to the user list,
        // so the two never share an adapter.
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The label keeps the original text, but the stored value is lowercased.
                    // submit appends the lowercased value to the duration in "days", which matters
                    // only for units with cased letters.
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

    /**
     * 功能描述：选择用车时间控件
     */
    private void selectUseCarTime() {
        // Setting flag before showing the picker lets the date receiver write the chosen date into
        // the label.
        flag = true;
        dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }


    /*
	 * 是否有专车组织代码
	 */
    private void haszhuanche(){
    	// Sends centerOrganid and keeps the raw "result" string. isShowDriver treats "success" as
    	// allowing the driver row in any area. Before this response arrives str_haszhuanche is
    	// null, which counts as not "success".
    	Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid", str_centerOrgainId);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				if (resultMap != null){
					str_haszhuanche = (String) resultMap.get("result");
					if (isShowDriver()){
						 rl_selectDriver.setVisibility(View.VISIBLE);
					}else {
						 rl_selectDriver.setVisibility(View.GONE);
					}
				}
			}

		});
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }
 /**
  * && binds tighter than ||, so the row shows when the area matches none of the listed prefixes or
  * the exact id, or when str_haszhuanche is "success". Example: an area starting with "0100102105"
  * gives false unless the result was "success".
  */
 private boolean isShowDriver(){
    	//这些地区不需要选择司机，有专车时除外
    	return !str_areaid.startsWith("0100102112104")
                &&!str_areaid.startsWith("0100102112100")
                &&!str_areaid.startsWith("0100102109103")
                &&!str_areaid.startsWith("0100102105")
                && !str_areaid.equals("0100102103")
                || "success".equals(str_haszhuanche);
    }
 /**
  * Posts with no parameters. On a non-empty list it builds a fresh popup of post names and
  * attaches it to postzhiwuView. An empty list or a failed result shows the message. Each call
  * replaces the previous popup and click listener.
  */
 private void initPostSpinner(){
     HttpPostAsyncTask task = new HttpPostAsyncTask(context, null);
     task.setShowDialog(2);
     progreeezhiwu.setVisibility(View.VISIBLE);
     task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
         @Override
         public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
             progreeezhiwu.setVisibility(View.GONE);
             String res = (String) resultMap.get("result");
             String message = (String) resultMap.get("message");
             if (res.equals("success")) {
                 String reqResultStr = resultMap.get("model").toString();
                 String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                 TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {};
                 final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                 if (taskPOJOList != null && taskPOJOList.size() != 0) {
                     final List<String> mListType = new ArrayList<String>();
                     for (int i = 0; i < taskPOJOList.size(); i++) {
                         mListType.add(taskPOJOList.get(i).getName());
                     }
                     final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityOtherCompanyActivity.this, mListType);
                     mAdapter.refreshData(mListType, 0);
                     final SpinerPopWindow  mSpinerPopWindow = new SpinerPopWindow(ApplyCarToCityOtherCompanyActivity.this);
                     mSpinerPopWindow.setAdatper(mAdapter);
                     mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                         @Override
                         public void onItemClick(int pos) {
                             // Picking sets selectFlag and the label together. submitDialog needs
                             // both selectFlag and a non-empty positionType to show the post row.
                             if (pos >= 0 && pos <= mListType.size()) {
                             		selectFlag = true;
	                                String value = mListType.get(pos);
	                                positionType = value;
	    							postzhiwuView.setText(positionType);
                                 }else {
                                 	selectFlag = false;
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
				 } else {
                 	ActivityUtils.toast(ApplyCarToCityOtherCompanyActivity.this, message);
                 }
             } else {
             	ActivityUtils.toast(ApplyCarToCityOtherCompanyActivity.this, message);
             }
         }
     });
     task.execute(Constant.GET_POST_URL, null);
 }

    /*
	 * 部门
	 */
    private void initDepartmentSpinner() {
        // Posts with no parameters. On success it maps each entry to its deptname for the popup,
        // and picking one stores the name and id and loads that department's users. An empty list
        // shows nodept, and any other result shows the server message.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                String result = (String) resultMap.get("result");
                if (result.equals("success")) {
                    Log.e("gac","gacgacresultMap:"+resultMap);
                    //接口返回值：list
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                    };
                    final List<SpinnerModel> taskPOJOList = StringUtils
                            .convertMapToList(listStr, typeToken);
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        final List<String> mListType = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getDeptname());
                        }
                        final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityOtherCompanyActivity.this, mListType);
                        mAdapter.refreshData(mListType, 0);
                        if (TextUtils.isEmpty(str_selectDepartment)) {
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                        }
                        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToCityOtherCompanyActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                            @Override
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_department.setText(value.toString());
                                    // mListType was built from taskPOJOList in the same order, so
                                    // one index addresses the same department in both lists.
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
                    } else {
                        ActivityUtils.toast(ApplyCarToCityOtherCompanyActivity.this, getString(R.string.nodept));
                    }
                } else {
                    ActivityUtils.toast(ApplyCarToCityOtherCompanyActivity.this, resultMap.get("message").toString());
                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }

    // 弹出常用用车地点框
    private void commonUpCarAddr() {
        // The tap toggles the popup. A loaded address list is reused and the network is used only
        // while the list is empty. The same popup serves pick-up and drop-off, and isDownAddr
        // decides which field a row fills.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {
            popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(this, list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }
        }
    }

    // 联网获得数据
    private void excuteCommonUpCarAddr() {
        // The loading view belongs to the popup layout, so initUpCarAddrPopupWindow must have run
        // first. An empty list closes the popup and shows nouplocation. A non-success result shows
        // the message and leaves the popup open.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                String result = (String) resultMap.get("result");
                if (result.equals("success")) {
                    //接口返回值：list
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                    };
                    List<UpLocationModel> taskPOJOList = StringUtils
                            .convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        // Caching the list here lets later taps skip the request. The row click
                        // handler also reads this list by position.
                        list_upcarAddr = taskPOJOList;
                        CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToCityOtherCompanyActivity.this, list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);
                    } else {
                        dismissCommonUpCarAddrPopWindow();
                        showCustomToast(getString(R.string.nouplocation));
                    }
                } else {
                    ActivityUtils.toast(ApplyCarToCityOtherCompanyActivity.this, resultMap.get("message").toString());
                }
            }

        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);

    }

    /**
     * 功能描述： 关闭常用地址列表
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing())
            popupWindow_upcarAddr.dismiss();

    }

    /**
     * *****
     * <p/>
     * 功能描述：初始化常用地址popupwindow 弹出框
     */
    private void initUpCarAddrPopupWindow() {
        // The popup is built once in onCreate and shown again on every tap. Tapping its root
        // layout dismisses it.
        view_upcarAddr = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        // A view keeps one click listener, so the anonymous listener set next is the one that
        // stays on rl_upcarAddr.
        rl_upcarAddr.setOnClickListener(this);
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
                // The adapter was built from list_upcarAddr, so the clicked position indexes the
                // same entry.
                UpLocationModel modle = list_upcarAddr.get(which);
                if (modle != null) {
                    if (isDownAddr){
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
     * 功能描述：根据部门id 获取部门下用户
     */
    private void initUseCarPersonByDepartId(String id) {
        // An empty id, or the "-1" set while no department has been picked, skips the request and
        // shows noperson.
        if (TextUtils.isEmpty(id) || "-1".equals(id)) {
            ActivityUtils.toast(this, getString(R.string.noperson));
        } else {
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("deptid", "" + id);
            HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac", "Use car person info resultMap:" + resultMap);
                    String res = (String) resultMap.get("result");
                    final List<String> mListType = new ArrayList<String>();
                    // The shared popup gets an empty adapter and the label is cleared before the
                    // result is checked. A failed request therefore leaves no users from the
                    // previous department.
                    final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityOtherCompanyActivity.this, mListType);
                    mSpinerPopWindow.setAdatper(mAdapter);
                    tv_usecarPerson.setText("");
                    if (res.equals("success")) {
                        //接口返回值：list
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils
                                .convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getRealname());
                            }
                            mAdapter.refreshData(mListType, 0);
                            // Loading a new department's users clears the chosen user, so submit
                            // stops at the user check until one is picked. et_phone keeps its
                            // text, and submit reads the phone from that field.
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
                                        // Picking a user also fills the phone field with that
                                        // user's phone.
                                        str_phone = taskPOJOList.get(pos).getPhone();
                                        et_phone.setText(str_phone);
                                    }
                                }
                            });
                            // The click listener is attached only when the list is non-empty. A
                            // listener from an earlier department stays in place and opens
                            // whatever adapter the popup holds.
                            tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                                    mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                                }
                            });
                        } else {
                            ActivityUtils.toast(ApplyCarToCityOtherCompanyActivity.this, getString(R.string.noperson));
                        }
                    } else {
                        ActivityUtils.toast(ApplyCarToCityOtherCompanyActivity.this, resultMap.get("message").toString());
                    }
                }
            });
            task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
        }
    }
    /**
     * Each tap creates a new BDLoacationsingle and polls getCity every 500 ms on the thread pool.
     * Polling ends when a city arrives, or when the activity is finishing, which gives "error".
     * str_location is written from the background thread, and submit overwrites it with the field
     * text.
     */
    private void findLocatoin() {
        bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String location = null;
                while (location == null) {
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (isFinishing()) {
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
                // The bar is hidden first so it never stays visible, and no toast or text is set
                // once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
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


    /**
     * Pairs with registerReceiver in onCreate, so the date receiver stays registered for the whole
     * life of the activity, paused or not.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Uses request code 1, which onActivityResult matches. carids is filled only when exactly one
     * model is selected and its iszhuanche is "1". Otherwise it is "". rentorganid is added only
     * when centerOrganid is not empty.
     */
    private void selectDriver() {
        Intent intent = new Intent(ApplyCarToCityOtherCompanyActivity.this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(str_centerOrgainId)){
            bundle.putString("rentorganid", str_centerOrgainId);
        }
        String carids = "";
        if (list_selectModels != null && list_selectModels.size() == 1){
               String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)){
                carids = list_selectModels.get(0).getId();
            }
        }
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }


    /**
     * 功能描述： 有服务中心跳用车型选择界面
     */
    private void selectCarType() {
        // With a centerOrganid the type pager opens with carSelect 1 and both organisation ids.
        // Without one, the self car activity opens with carSelect 0. Both return under
        // REQUEST_CAR_TYPE and get the current selection to start from.
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            Intent selectCarTypeIntent = new Intent(ApplyCarToCityOtherCompanyActivity.this, MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect",1);
            selectCarTypeIntent.putExtra("orgId",str_organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels",(Serializable)list_selectModels);
            bundle.putSerializable("carTypeModels",(Serializable)list_carTypeModels);
            bundle.putString("userid", str_userId);
            bundle.putString("organid",  str_centerOrgainId);
            bundle.putString("haszhuanche", str_haszhuanche);
            // carsignid is always sent as an empty string.
            String applycartypenameid = "";
            bundle.putString("carsignid", applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);

        } else {
            Intent selectCarTypeIntent = new Intent(ApplyCarToCityOtherCompanyActivity.this, MySelectCarSelfActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }
    }

    /**
     * resultCode is not checked. Any returned data under a known request code replaces the current
     * selection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从选择司机界面返回
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            // Clearing empties the old list object that the previous adapter was showing, and then
            // the returned list takes its place.
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToCityOtherCompanyActivity.this, list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // zflag from the result chooses the grid mode, but only when a centerOrganid
                // exists. Without one the grid shows cars, with true as the flag.
                zflag = bundle.getString("flag");
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(str_centerOrgainId)) {
                    if (!TextUtils.isEmpty(zflag) && "1".equals(zflag)) {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCityOtherCompanyActivity.this, list_selectModels, false);
                        gv_carType.setAdapter(adater);
                    } else {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCityOtherCompanyActivity.this, list_selectModels,true);
                        gv_carType.setAdapter(adater);
                    }
                }else {
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCityOtherCompanyActivity.this, list_selectModels,true);
                    gv_carType.setAdapter(adater);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The ids here are the fixed buttons wired in initEvent. The two common-address cases
        // differ only in the isDownAddr value they set first.
        switch (v.getId()) {
            case R.id.txt_usecartime:
                //选择时间
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon:
                //定位当前位置
                findLocatoin();
                break;
            case R.id.btn_common:
                //弹出常用地点框
                isDownAddr = false;
                commonUpCarAddr();
                break;
            case R.id.btn_common_down:
                isDownAddr = true;
                commonUpCarAddr();
                break;
            case R.id.selectcartype:
                //选择车型
                selectCarType();
                break;
            case R.id.selectdriver:
                //选择司机
                selectDriver();
                break;
            case R.id.submit:
                //提交申请
                submit();
                break;

            default:
                break;
        }

    }

    /*
     * 注册日期广播
     */
    private void registerReceiver() {
        // The receiver listens for this action and reads the date from the "date" extra. It is
        // registered in onCreate before any request starts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        registerReceiver(timeReceiver, filter);
    }

    /*
     * 销毁广播
     */
    private void unregisterReceiver() {
        unregisterReceiver(timeReceiver);
    }

    /**
     * Stores every date it receives. It writes the label only after the picker has been opened,
     * which is when flag is set.
     */
    private class SelectTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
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
     * The values are read again from the widgets at submit time, so typed edits override values
     * set by prefill or pickers. The checks run in order, and the first failing one shows its
     * toast and stops. renshu, the drop-off place and beizhu are not required.
     */
    private void submit() {
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        Log.e("gac", "shichang:" + shichang);
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        String driverstr = listToString(list_selectedDriver);
        String cartypestr = "";
        //判断是服务中心还没有服务中心的城市
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            cartypestr = carTypeListToString2(list_selectModels);
        } else {
            cartypestr = carTypeListToString(list_selectModels);
        }

        //判断所选车型是否有专车
        boolean zflag = iszhuanche(list_selectModels);
        // Both the id and the name must be non-empty. The "-1"/"" pair set by the department list
        // fails on the name.
        if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
            showCustomToast(getString(R.string.deptnotnull));
        } else if (TextUtils.isEmpty(str_usecarPersonName)) {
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
            submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, renshu, shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr);
        }
    }

    /*****
     *
     * 功能描述： 提交申请的dialog,显示详细内容
     */
    private void submitDialog(final String deptidSelect, final String deptnameSelect, final String personidSelect, final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect, final String renshu, final String shichang, final String dateDanweiSelect, final String uplocationInput, final String downlocation, final String reason, final String beizhu, final String cartypestr, final String driverstr) {
        //取得首页导航的位置并对下标赋值
        SharedPreferences currentsp = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        // The saved tab position goes into the form as "index", with "" if it was never saved.
        final String mCurrentTab = currentsp.getString("mCurrentTab","");
        Log.e("lyyo", "mCurrentTab: " + mCurrentTab);
        View carSelectView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog carDialog = ActivityUtils.showDialogByView(this, carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);
        LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
        // The province row is hidden in this dialog.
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
        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);
        LinearLayout dialog_show = (LinearLayout) carSelectView.findViewById(R.id.dialog_show);
        TextView zhiwu_dialog = (TextView) carSelectView.findViewById(R.id.zhiwu_dialog);
        RelativeLayout rl_selectDriverDialog = (RelativeLayout) carSelectView.findViewById(R.id.selectdriver_dialog);
        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);
        // The driver row follows the same rule as the row on the form, so a hidden driver picker
        // also hides the driver summary.
        if (isShowDriver()) {
        	rl_selectDriverDialog.setVisibility(View.VISIBLE);
        	userselectdriver_dialog.setVisibility(View.VISIBLE);
        }else {
        	rl_selectDriverDialog.setVisibility(View.GONE);
        	userselectdriver_dialog.setVisibility(View.GONE);
        }
        if (selectFlag && !TextUtils.isEmpty(positionType) && !positionType.equals(getString(R.string.pleaseselect))) {
        	dialog_show.setVisibility(View.VISIBLE);
        	zhiwu_dialog.setText(positionType);
		}else {
			dialog_show.setVisibility(View.GONE);
		}
        // This check uses the zflag field, not the local boolean in submit. With a centerOrganid
        // and zflag "1", each entry reads "typename:count". Otherwise car numbers are listed.
        // Example: types A×2 and B×1 give "A:2,B:1".
        String cartypenamestr = "";
        if (!TextUtils.isEmpty(str_centerOrgainId)) {
            if ("1".equals(zflag)) {
                if (list_selectModels != null) {
                    for (int i = 0; i < list_selectModels.size(); i++) {
                        if (i == list_selectModels.size() - 1) {
                            cartypenamestr += list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount();
                        } else {
                            cartypenamestr += list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            } else {
                if (list_selectModels != null) {
                    for (int i = 0; i < list_selectModels.size(); i++) {
                        if (i == list_selectModels.size() - 1) {
                            cartypenamestr += list_selectModels.get(i).getCarno();
                        } else {
                            cartypenamestr += list_selectModels.get(i).getCarno() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }
        } else {
            if (list_selectModels != null) {
                for (int i = 0; i < list_selectModels.size(); i++) {
                    if (i == list_selectModels.size() - 1) {
                        cartypenamestr += list_selectModels.get(i).getCarno();
                    } else {
                        cartypenamestr += list_selectModels.get(i).getCarno() + ",";
                    }
                }
            }
            userselectcar_dialog.setText(cartypenamestr);
        }
        userselectcar_dialog.setText(cartypenamestr);
        String drivernamestr = "";
        if (list_selectedDriver != null) {
            for (int i = 0; i < list_selectedDriver.size(); i++) {
                if (i == list_selectedDriver.size() - 1) {
                    drivernamestr += list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr += list_selectedDriver.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);
        submit_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the post, so a second tap on its submit button cannot
                // send twice.
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                reqParmMap.put("sn", str_sn);
                // The duration and the unit are joined with nothing between them, for example "3"
                // plus the lowercased unit. setTimeLongTimeLevel splits this back when the order
                // is reloaded.
                reqParmMap.put("days", shichang + dateDanweiSelect);
                reqParmMap.put("organid", str_centerOrgainId);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason", reason);
                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                // "flag" sends the zflag field string, the grid mode, not the driver-requirement
                // boolean computed in submit.
                reqParmMap.put("flag", zflag);
                //用车人的id
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu", beizhu);
                reqParmMap.put("index", mCurrentTab);
                //职务
                reqParmMap.put("positionType",positionType);
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
                        ApplyCarToCityOtherCompanyActivity.this, null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {

                        // A null result map is ignored. "success" shows the server message and
                        // closes the activity, "fail" shows submitfailed, and any other result
                        // does nothing.
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarToCityOtherCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();

                            } else if ("fail".equals(result)) {
                                ActivityUtils.toast(ApplyCarToCityOtherCompanyActivity.this, getString(R.string.submitfailed));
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
     * Joins driver ids with "|". For example, ids 4 and 9 give "4|9". A null or empty list gives
     * "", which the driver check in submit catches.
     */
    private String listToString(List<DriverModel> selectIds) {
        String str = "";
        if (selectIds != null && selectIds.size() != 0) {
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
     * Joins car ids with "|" and no counts. This form is used when there is no centerOrganid.
     */
    private String carTypeListToString(List<CarTypeModel> models) {
        String str = "";
        if (models != null && models.size() != 0) {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str += models.get(i).getId();
                } else {
                    str += models.get(i).getId() + "|";
                }
            }
        }
        return str;
    }

    /**
     * Joins "id|count" pairs with commas. This form is used when a centerOrganid exists. A null or
     * empty list gives "", which makes submit stop at the car check.
     */
    private String carTypeListToString2(List<CarTypeModel> models) {
        String str = "";
        if (models != null && models.size() != 0) {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str += models.get(i).getId() + "|" + models.get(i).getSelectedCount();
                } else {
                    str += models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
                }
            }
        }
        return str;
    }

    /*****
     *
     * 功能描述：判断所选车型是否有专车
     *
     * *****
     */
    private boolean iszhuanche(List<CarTypeModel> listItems){
        // Stops at the first model whose iszhuanche is "1". A null list, an empty list or no match
        // gives false.
        boolean flag = false;
        if (listItems != null && listItems.size() != 0){
            for (CarTypeModel m:listItems) {
                String iszhuanche = m.getIszhuanche();
                if ("1".equals(iszhuanche)){
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
