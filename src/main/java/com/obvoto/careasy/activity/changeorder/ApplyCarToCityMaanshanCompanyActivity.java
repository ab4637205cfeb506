/*
 * Collects a car-use application in a form, either blank or filled in from an existing order found
 * by its sn, and posts it to the server after the user confirms it. onCreate takes defaults from
 * shared preferences and the intent, builds the views and starts several background requests: the
 * department list, the has-zhuanche check and, when an sn is given, the order itself. Car types or
 * cars, and drivers, come back from picker activities through onActivityResult, and the use time
 * arrives by broadcast. The str_* fields, list_selectModels and list_selectedDriver hold the
 * current choices. submit checks them in a fixed order, submitDialog shows a summary, and
 * confirming it sends the request and closes the activity on success.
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
 * One onClick method serves every view wired in initEvent and tells them apart by view id; the
 * spinner-style text views get their own anonymous listeners elsewhere.
 */
public class ApplyCarToCityMaanshanCompanyActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for both car pickers; the driver picker uses the literal 1, and
     * onActivityResult tells the two results apart by these codes.
     */
    private static final int REQUEST_CAR_TYPE = 0;

    /**
     * Set by the date broadcast and by a loaded order, but submit reads it again from
     * tv_usecartime, so the shown text is what gets sent.
     */
    private String str_timeSelected;
    /**
     * Written on the location worker thread, then replaced in submit by the pickup field's text.
     */
    private String str_location;

    private boolean flag = false;

    private Button btn_submit;

    private EditText et_phone;
    private TextView tv_selected;
    private TextView tv_department;
    private TextView tv_timeLevel;
    private TextView tv_usecartime;
    private TextView tv_usecarPerson;
    private AutoCompleteTextView actv_downcarAddr;
    private EditText et_usecarreason;
    private EditText et_usecarpersonNum;
    private EditText et_upcarAddr;
    private EditText et_usecarHowlong;
    private EditText et_usecarBeizhu;

    private Context context;

    private NoScrollGridView gv_carType;
    private NoScrollGridView gv_driver;
    private LinearLayout ll_user_car_reasonLayout;

    private ProgressBar progreeedeptBar;
    private ProgressBar progreeepersonBar;
    private ProgressBar progreeelocationBar;



    private DateSelectView dateSelectView;

    /**
     * Null or the intent's "sn" extra; updateOrder turns an empty value into "", and a loaded
     * order replaces it with its own sn; sent as the "sn" request value.
     */
    private String str_sn;
    private String str_titlename;
    /**
     * Comes from the loaded order's addUserId or from the person picker, and is reset to "-1"
     * whenever a department's person list loads; sent as "user".
     */
    private String str_useCarPersionId;
    private String str_usecarPersonName;
    /**
     * Starts as the stored phone, then is replaced by the order's phone or the picked person's
     * phone; submit finally reads it from et_phone.
     */
    private String str_phone;

    /**
     * Unit appended to the duration; starts as strs_timeLevel[0] and is changed by the unit
     * dropdown or by a loaded order.
     */
    private String str_timeLevelSelect;
    /**
     * "-1" means no department picked; submit rejects an empty id but lets "-1" through, because
     * it also checks that the department name is not empty.
     */
    private String str_selectDepartmentId;
    private String str_selectDepartment;

    /**
     * Ids returned by the driver picker and handed back to it on the next open; null until that
     * picker has returned once.
     */
    private List<String> list_selectIds;

    private String str_servermodel;
    private String str_userId;
    /**
     * Organisation id from preferences, replaced by the intent's "organid"; only the car-type
     * pager picker receives it, as "orgId".
     */
    private String str_organId;
    /**
     * When non-empty, the car picker is the type pager, cars are sent as id|count pairs and the
     * summary can list type counts; when empty, the self picker is used and plain ids are sent.
     */
    private String str_centerOrgainId;
    /**
     * Loading view inside the common-address popup, handed to the address request so it shows
     * while that request runs.
     */
    private LinearLayout ll_upcarAddrLoading;

    private LinearLayout ll_findLocation;
    private Button btn_upcarAddr;
    // 常用上车地点
    private ListView lv_upcarAddr;
    /**
     * Cache of common addresses shared by the pickup and drop-off buttons; once it holds entries,
     * reopening the popup uses it without another request.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
    /**
     * One popup serves both address fields; isDownAddr decides which field a tapped entry fills.
     */
    private PopupWindow popupWindow_upcarAddr;
    private RelativeLayout rl_upcarAddr;
    private ProgressBar pb_haszhuanche;
    private View view_upcarAddr;

    /**
     * Created anew on each tap of the locate icon.
     */
    private BDLoacationsingle bdLoacationsingle;

    /**
     * Reason labels; one button is built for each.
     */
    private String[] strs_usecarreason;
    /**
     * Duration unit labels; setTimeLongTimeLevel reads indices 0 to 2, so the array needs at least
     * three entries.
     */
    private String[] strs_timeLevel;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private SelectTimeReceiver timeReceiver;

    private RelativeLayout rl_selectCarType;
    private RelativeLayout rl_selectDriver;

    /**
     * Full type list handed to the car picker and replaced by whatever the picker returns.
     */
    private List<CarTypeModel> list_carTypeModels;
    /**
     * Selected car types or cars; feeds the request string, the summary text, the zhuanche check
     * and the carids passed to the driver picker.
     */
    private List<CarTypeModel> list_selectModels;
    /**
     * Selected drivers from the picker or the loaded order; joined into the "selectdriver" ids and
     * the summary's driver names.
     */
    private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();
    /**
     * The "result" value from the has-zhuanche request, forwarded to the car-type pager picker;
     * null until that request returns.
     */
    private String str_haszhuanche;
    /**
     * Defaults to "1". It is replaced by the "flag" extra from the car picker and may then be
     * null, or by "0" when an edited order holds individual cars. It decides whether the summary lists type names with counts or plate numbers, and it
     * is sent unchanged as the "flag" request value.
     */
    private String zflag="1";
    /**
     * Dropdown for the use-car person only; the department and unit dropdowns each build their own
     * local popup.
     */
    SpinerPopWindow mSpinerPopWindow;

    // 下车地点常用地点按钮
    private Button btn_downcarAddr;
    /**
     * Set by onClick just before the address popup opens, and read when an entry is tapped, so the
     * same list fills either field.
     */
    private boolean isDownAddr = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init methods call findViewById. initData runs first
        // because initView copies str_phone into et_phone and initTitle reads str_titlename;
        // initView must precede initDepartmentSpinner, which passes context.
        setContentView(R.layout.car_easy_applycar_maanshan_servicecenter);
        // 初始化数据
        initData();
        // 初始化界面
        initView();
        // 初始化事件监听
        initEvent();
        // 初始化头部信息
        initTitle();



        // 注册广播
        registerReceiver();
        // This and updateOrder both finish asynchronously. If the department list arrives after
        // the order data, the department loaded from the order is kept.
        initDepartmentSpinner();
        // Needs strs_usecarreason from initData and the reason container from initView.
        initUseCarReasonView();

        // 上车地点
        initUpCarAddrPopupWindow();

        // Shows the default unit now; a loaded order that comes back later replaces it.
        setDateTimeLevelSpinner();
        // Queries with str_centerOrgainId, which may be "" when neither the preferences nor the
        // intent supply it.
        haszhuanche();

        // Runs last so every view and default exists before the order's values are written over
        // them.
        updateOrder();



    }


    /**
     * 初始化界面
     */
    private void initView(){
        // Debug log only.
        Log.e("gac", "initView");
        // Kept for the HTTP tasks created in callbacks, where this would refer to the listener.
        context = this;
        progreeedeptBar = (ProgressBar)findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar)findViewById(R.id.progreeeperson);

        progreeelocationBar = (ProgressBar)findViewById(R.id.progreeelocation);

        et_usecarreason = (EditText)findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout)findViewById(R.id.ll_user_car_reason);

        et_phone = (EditText)findViewById(R.id.txt_phone);



        tv_usecartime = (TextView) findViewById(R.id.txt_usecartime);

        tv_department = (TextView) findViewById(R.id.usepersondept);

        et_upcarAddr = (EditText) findViewById(R.id.up_location);
        btn_upcarAddr = (Button) findViewById(R.id.btn_common);

        // The picked time reaches tv_usecartime through SelectTimeReceiver; this view is only
        // shown from selectUseCarTime.
        dateSelectView = new DateSelectView(this);
        dateSelectView.delayMinutes=0;
        tv_timeLevel = (TextView)findViewById(R.id.danwei_time_value);

        ll_findLocation = (LinearLayout)findViewById(R.id.dingweilocationicon);
        rl_selectCarType = (RelativeLayout)findViewById(R.id.selectcartype);
        rl_selectDriver = (RelativeLayout)findViewById(R.id.selectdriver);
        gv_carType = (NoScrollGridView)findViewById(R.id.carTypegridView);
        gv_driver = (NoScrollGridView)findViewById(R.id.drivergridView);

        et_usecarpersonNum =  (EditText)findViewById(R.id.txt_personnum);
        et_usecarHowlong = (EditText)findViewById(R.id.txt_usecarlong);
        actv_downcarAddr = (AutoCompleteTextView)findViewById(R.id.down_location);
        et_usecarBeizhu = (EditText)findViewById(R.id.ed_beizhu);

        tv_usecarPerson =(TextView)findViewById(R.id.useperson);
        btn_submit = (Button)findViewById(R.id.submit);
        pb_haszhuanche =(ProgressBar)findViewById(R.id.viewrefresh);

        // Shows the stored phone at first; a loaded order or a picked person overwrites it later.
        et_phone.setText(str_phone);

        // 下车地点常用地点按钮
        btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
        // Gets no adapter here; initUseCarPersonByDepartId supplies one each time a department is
        // picked.
        mSpinerPopWindow = new SpinerPopWindow(this);

    }



    /**
     * 初始化事件监听
     */
    private void initEvent(){
        // Department and person text views get listeners only once their lists have loaded, so
        // they do nothing when tapped before that.
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // 下车地点常用地点按钮
        btn_downcarAddr.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Reason labels for the reason buttons.
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        // Stored user values serve as defaults that the intent extras may override.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this, "user_info_car");
        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id","");


        str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
        str_organId = sharedPreferences.getString("organid","");
        str_servermodel = sharedPreferences.getString("servermodel","");

        Intent intent = getIntent();
        // Bundle.getString returns null for a missing key, so when extras exist sn, organid,
        // userid and titlename become null if absent; only servermodel and centerOrganid fall back
        // to the stored values.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                str_sn = bundle.getString("sn");

                str_organId = bundle.getString("organid");
                str_userId = bundle.getString("userid");
                str_servermodel = bundle.getString("servermodel");

                str_centerOrgainId = bundle.getString("centerOrganid");
                str_titlename = bundle.getString("titlename");

                if(TextUtils.isEmpty(str_servermodel)){
                    str_servermodel = sharedPreferences.getString("servermodel","");
                }

                if(TextUtils.isEmpty(str_centerOrgainId)){
                    str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
                }


            }
        }



        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        // Both start empty rather than null, so the car picker always gets a serializable list.
        list_carTypeModels = new ArrayList<CarTypeModel>();
        list_selectModels = new ArrayList<CarTypeModel>();

    }

    /**
     * 初始化头部信息
     */
    private void initTitle(){
        // getActionBar is used without a null check, so the theme must provide an action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // The "titlename" extra wins; without it the default apply-car title is shown.
        if(TextUtils.isEmpty(str_titlename)){
            tv_title
                    .setText(getResources().getString(R.string.applycar));
        } else {
            tv_title.setText(str_titlename);
        }
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        Button bt_back = (Button) actionBar.getCustomView()
                .findViewById(R.id.btn_title_back);
        tv_title.setFocusable(true);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With only the custom-view flag set, the standard title and home areas are hidden and the
        // custom bar fills its place.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void updateOrder() {
        // New order: sn becomes "" so the submit request carries an empty sn rather than null.
        if (!TextUtils.isEmpty(str_sn)) {
            requestOrderData(str_sn);
        } else {
            str_sn = "";
        }

    }

    /**
     * Fetches the stored order by sn; the response's model JSON holds an "apply" object that is
     * parsed into UpdateOrderBean and copied into the form.
     */
    private void requestOrderData(String sn) {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("sn", sn);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCityMaanshanCompanyActivity.this, null);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // Any result other than "success" shows the server message; the code expects
                // "result" and "message" to be present in the map.
                if (!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(ApplyCarToCityMaanshanCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    // model text -> map -> "apply" entry -> Gson bean; the bean's field names must
                    // match the JSON keys.
                    String reqResultStr = resultMap.get("model").toString();
                    String apply = StringUtils.transJsonToMap(reqResultStr).get("apply").toString();
                    Log.e("gac", "applyMap:" + apply.toString());
                    Gson gson = new Gson();

                    UpdateOrderBean bean = gson.fromJson(apply.toString(), UpdateOrderBean.class);
                    if (bean!=null) {
                        Log.e("gac", "" + bean.getDownplace());
                        // Fills the form only when Gson returns a bean; on a null bean the form
                        // keeps its defaults.
                        setOrderData(bean);

                    }


                }
            }
        });
        commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
    }

    /**
     * Copies each non-empty order value into the matching field and view, so empty order values
     * leave the defaults in place.
     */
    private void setOrderData(UpdateOrderBean bean) {
        // Keeps the server's sn, so the later submit sends this order's sn.
        str_sn = bean.getSn();
        if (!TextUtils.isEmpty(bean.getLevel())) {
        }
        if (!TextUtils.isEmpty(bean.getScope())) {
        }
        // Filling both the name and the id lets submit's department check pass without the user
        // opening the department dropdown.
        if (bean.getDept()!=null) {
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
        String usecarperson = bean.getUseperson();
        // Taken even when the person's name is empty, so the id can be set while the name stays
        // unset.
        str_useCarPersionId = bean.getAddUserId();
        if (!TextUtils.isEmpty(usecarperson)) {
            str_usecarPersonName = usecarperson;
            tv_usecarPerson.setText(usecarperson);
        }
        String usepersonphone = bean.getUsepersonphone();
        // Updates the field and str_phone together; submit reads the field anyway.
        if (!TextUtils.isEmpty(usepersonphone)) {
            et_phone.setText(usepersonphone);
            str_phone = usepersonphone;
        }
        String startusetime = bean.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)) {
            str_timeSelected = startusetime;
            tv_usecartime.setText(startusetime);
        }
        String renshu = bean.getRenshu();
        if (!TextUtils.isEmpty(renshu)) {
            et_usecarpersonNum.setText(renshu);
        }
        // Splits the stored duration into the amount field and the unit label.
        setTimeLongTimeLevel(bean);
        String upplace = bean.getUpplace();
        if (!TextUtils.isEmpty(upplace)) {
            et_upcarAddr.setText(upplace);
        }
        String downplace = bean.getDownplace();
        if (!TextUtils.isEmpty(downplace)) {
            actv_downcarAddr.setText(downplace);
        }
        String reason = bean.getReason();
        if (!TextUtils.isEmpty(reason)) {
            et_usecarreason.setText(reason);
        }
        String beizhu = bean.getBeizu();
        if (!TextUtils.isEmpty(beizhu)) {
            et_usecarBeizhu.setText(beizhu);
        }
        // Drivers first, then cars; the car step may set zflag to "0", which later controls the
        // summary and the "flag" request value.
        setSelectDirver(bean);
        setSelecCarOrCarType(bean);

    }

    /**
     * Splits the stored duration into an amount and a unit. For example, days = "3" +
     * strs_timeLevel[2] shows unit index 2 and puts "3" in et_usecarHowlong. This reverses
     * submitDialog, which sends shichang + unit. When the unit text does not appear in days, the
     * whole value goes to et_usecarHowlong.
     */
    private void setTimeLongTimeLevel(UpdateOrderBean bean){
        String days = bean.getDays();
        if (!TextUtils.isEmpty(days)) {
            String timelevel = "";
            // Checks unit 0, then unit 2, and anything else counts as unit 1. For example, "5" +
            // strs_timeLevel[1] falls to the else branch, indexOf finds the unit and "5" is kept.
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
                // indexOf finds the first occurrence of the unit text; when it is absent (only
                // possible in the fallback case), the whole value is used as the amount.
                int index = days.indexOf(timelevel);
                howlongtime = index >= 0 ? days.substring(0, index) : days;
            }
            if (!TextUtils.isEmpty(howlongtime)) {
                et_usecarHowlong.setText(howlongtime);
            }
        }
    }

    /**
     * Rebuilds the selection from one of two comma-separated formats: type records
     * "id|typename|img|count", or, when there are none, car records "id|…|carno|img" whose second
     * part is skipped.
     */
    public void setSelecCarOrCarType(UpdateOrderBean bean) {
        List<CarTypeModel> carTypeModelList = new ArrayList<CarTypeModel>();
        String cartype = bean.getSelectcartype();
        if (!TextUtils.isEmpty(cartype)) {
            // Each record needs at least four parts, and the type count must parse as an integer.
            // For example, "7|Sedan|a.png|2" gives id 7 with two cars selected.
            String[] cartypeArray = cartype.split(",");
            for (int i =0;i<cartypeArray.length;i++) {
                // The bar is escaped because split takes a regular expression, in which a bare bar
                // would match the empty string.
                String[] cartypeParams = cartypeArray[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(cartypeParams[0]);
                model.setTypename(cartypeParams[1]);
                model.setImg(cartypeParams[2]);
                model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
                carTypeModelList.add(model);
            }
            list_selectModels = carTypeModelList;
            // false matches what onActivityResult uses for type selections when zflag is "1";
            // zflag is left unchanged here, so it keeps its default "1".
            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,list_selectModels,false);
            gv_carType.setAdapter(adater);

        } else {
            String cars = bean.getSelectcar();
            if (!TextUtils.isEmpty(cars)) {
                String[] cartypeArray = cars.split(",");
                for (int i =0;i<cartypeArray.length;i++) {
                    String[] cartypeParams = cartypeArray[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();

                    model.setId(cartypeParams[0]);

                    model.setCarno(cartypeParams[2]);
                    model.setImg(cartypeParams[3]);
                    carTypeModelList.add(model);
                }
                list_selectModels = carTypeModelList;
                // Individual cars: zflag "0" makes the summary list plate numbers and is sent as
                // the "flag" value.
                zflag = "0";
                // true is the adapter mode used for individual cars, as in onActivityResult.
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,list_selectModels,true);
                gv_carType.setAdapter(adater);

            }
        }

    }
    /**
     * Driver records are "id|name|img", separated by commas; each needs at least three parts.
     */
    public void setSelectDirver(UpdateOrderBean bean){
        String dirverstr = bean.getSelectdriver();
        if (!TextUtils.isEmpty(dirverstr)) {
            String[] driverarray = dirverstr.split(",");
            List<DriverModel> driverlist = new ArrayList<DriverModel>();
            for (int i=0; i<driverarray.length;i++) {
                String[] driverparams = driverarray[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(driverparams[0]);
                model.setName(driverparams[1]);
                model.setImg(driverparams[2]);
                driverlist.add(model);
            }
            // Replaces the driver list but leaves list_selectIds as it was, so the driver picker
            // still receives the previous ids or null.
            list_selectedDriver = driverlist;
            DriverShowAdapter showAdapter = new DriverShowAdapter(this, list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        }
    }

    private void initUseCarReasonView() {
        Log.e("gac", "initUserCarReasonView");
        // One button per reason label; all of them share tv_selected through their listeners, so
        // only one shows as chosen.
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            // The index is stored as text in the tag.
            tv.setTag("" + i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }




    private void setDateTimeLevelSpinner() {
        // Copies the unit labels into a list because the adapter and the click handler both index
        // into a list.
        final List<String> listType = new ArrayList<String>();

        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
        mAdapter.refreshData(listType, 0);
        // Default unit shown and selected before any order loads.
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        // A local popup kept apart from the mSpinerPopWindow field, so the person dropdown keeps
        // its own adapter and listener.
        SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);


        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {

            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // Stores the lowercased label while the view shows the original; submitDialog
                    // appends the stored value to the duration.
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });

        // Opens the dropdown under the label at the label's current width.
        tv_timeLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });

    }


    private void selectUseCarTime() {
        // The time picker opens at the bottom of the root view; its result comes back by
        // broadcast.
        dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);

    }

    /**
     * Asks whether the center organisation has zhuanche; the answer is only forwarded to the
     * car-type picker.
     */
    private void haszhuanche(){
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid", str_centerOrgainId);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCityMaanshanCompanyActivity.this, pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (resultMap!=null) {
                    // Stores the raw "result" value from any non-null response, whether it reports
                    // success or not.
                    str_haszhuanche = (String) resultMap.get("result");

                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);

    }

    /**
     * Loads the user's departments and, on success, turns the department label into a dropdown
     * that also triggers the person load.
     */
    private void initDepartmentSpinner() {
        // context was set in initView, which onCreate runs before this method.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);

        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // On a failed result the server message is shown and the label gets no listener,
                // so no department can be picked.
                if (!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(ApplyCarToCityMaanshanCompanyActivity.this, resultMap.get("message").toString());
                } else {

                    Log.e("gac", "gacgacresultMap:" + resultMap);
                    String reqResultStr = resultMap.get("model").toString();
                    // The department list sits under "list" in the model JSON, which is converted
                    // to SpinnerModel entries.
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                    TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                    };

                    final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    // With an empty list the label stays without a listener, and only a department
                    // loaded from an order can satisfy submit.
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        ActivityUtils.toast(ApplyCarToCityMaanshanCompanyActivity.this, getString(R.string.nodept));
                    } else {

                        // Display names come in the same order as taskPOJOList, so a dropdown
                        // position indexes both lists.
                        final List<String> mListType = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            mListType.add(taskPOJOList.get(i).getDeptname());
                        }
                        SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityMaanshanCompanyActivity.this, mListType);
                        mAdapter.refreshData(mListType, 0);



                        // "-1" is the "nothing picked" id. initUseCarPersonByDepartId refuses to
                        // query with it. A department already loaded from the order is kept.
                        if (TextUtils.isEmpty(str_selectDepartment)) {
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                        }


                        // A local popup, separate from the person dropdown field.
                        SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToCityMaanshanCompanyActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);


                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {

                            @Override
                            public void onItemClick(int pos) {
                                // A pick sets both the department name and id and then loads that
                                // department's people, which clears any person chosen before.
                                if (pos >= 0 && pos <= mListType.size()) {
                                    String value = mListType.get(pos);
                                    tv_department.setText(value.toString());

                                    str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                    str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                    initUseCarPersonByDepartId(str_selectDepartmentId);
                                }
                            }
                        });

                        // Opens the department dropdown under the label at the label's width.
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
        // The department request sends no form parameters.
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);

    }

    /**
     * Toggles the shared address popup: a second tap closes it. On opening, it shows the cached
     * list or starts a request when the cache is empty.
     */
    private void commonUpCarAddr() {
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
            return;
        } else {
            // Shows at the bottom of the main layout; the list fills in when the adapter is set
            // here or when the request returns.
            popupWindow_upcarAddr.showAtLocation((View) this.findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(this, list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }
        }
    }

    /**
     * Fetches common addresses into the popup's list, using the popup's own loading view.
     */
    private void excuteCommonUpCarAddr() {
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCityMaanshanCompanyActivity.this, ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // Any result other than "success" shows the server message; the popup stays open
                // with an empty list.
                if (!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(ApplyCarToCityMaanshanCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                    };

                    List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: "+(taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // With no addresses a toast appears and the popup closes; the cache stays
                    // empty, so the next open requests the list again.
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        showCustomToast(getString(R.string.nouplocation));
                        dismissCommonUpCarAddrPopWindow();
                    } else {
                        // Caches the list, so later opens of either address field reuse it.
                        list_upcarAddr = taskPOJOList;
                        CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToCityMaanshanCompanyActivity.this, list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    private void dismissCommonUpCarAddrPopWindow() {
        // Closes the popup only if it is open, so callers need no checks.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    /**
     * Builds the address popup once during onCreate; commonUpCarAddr only shows or hides it.
     */
    private void initUpCarAddrPopupWindow() {
        view_upcarAddr = LayoutInflater.from(this).inflate(
                R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that, with outside touch enabled, touches outside the
        // popup can dismiss it.
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        // Focusable so the popup takes touches and the back key while open.
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout) view_upcarAddr
                .findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr
                .findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr
                .findViewById(R.id.uplocationlistView);
        rl_upcarAddr.setOnClickListener(this);
        // Tapping the popup's outer layout closes it.
        rl_upcarAddr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow_upcarAddr != null
                        && popupWindow_upcarAddr.isShowing()) {
                    popupWindow_upcarAddr.dismiss();

                    return;
                }
            }
        });
        // The position indexes list_upcarAddr, the same list the current adapter was built from.
        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int which, long id) {
                UpLocationModel modle = list_upcarAddr.get(which);
                if (modle != null) {
                    // isDownAddr was set by the button that opened the popup; the tapped address
                    // fills that field and the popup closes.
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
     * Loads the people of one department into the person dropdown and resets the chosen person, so
     * a new pick is needed after each department change.
     */
    private void initUseCarPersonByDepartId(String id) {
        // An empty id or the "-1" placeholder means no department, so no request is made.
        if(TextUtils.isEmpty(id)||"-1".equals(id)){
            ActivityUtils.toast(this, getString(R.string.noperson));
        } else {
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("deptid", "" + id);

            HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);

            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac", "Use car person info resultMap:"+resultMap);
                    // Before the result is checked, the dropdown gets an empty adapter and the
                    // label is cleared, so after a failure nothing from the previous department
                    // can be picked.
                    String res = (String) resultMap.get("result");
                    final List<String> mListType = new ArrayList<String>();
                    SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityMaanshanCompanyActivity.this,mListType);
                    mSpinerPopWindow.setAdatper(mAdapter);
                    tv_usecarPerson.setText("");
                    if (!res.equals("success")) {
                        ActivityUtils.toast(ApplyCarToCityMaanshanCompanyActivity.this,resultMap.get("message").toString());
                    } else {
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();

                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };


                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: "+(taskPOJOList == null ? 0 : taskPOJOList.size()));
                        // An empty list leaves the dropdown empty and shows the no-person toast.
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            ActivityUtils.toast(ApplyCarToCityMaanshanCompanyActivity.this,getString(R.string.noperson));
                        } else {
                            for (int i=0;i<taskPOJOList.size();i++) {
                                mListType.add(taskPOJOList.get(i).getRealname());
                            }

                            mAdapter.refreshData(mListType,0);

                            // "-1" and empty strings mark that nobody is chosen; submit then stops
                            // at the person-name check until a pick is made.
                            str_useCarPersionId = "-1";
                            str_usecarPersonName = "";
                            // Only the variable is cleared; submit reads the phone again from
                            // et_phone, so the phone check depends on that field's text.
                            str_phone = "";

                            tv_usecarPerson.setText("");
                            tv_usecarPerson.setHint(R.string.selectusecarperson);
                            mSpinerPopWindow.setAdatper(mAdapter);


                            // A pick sets the name, id and phone from the same list position and
                            // shows the phone in the editable phone field.
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {

                                @Override
                                public void onItemClick(int pos) {
                                    if (pos >= 0 && pos <= mListType.size()) {
                                        String value = mListType.get(pos);
                                        tv_usecarPerson.setText(value.toString());
                                        str_usecarPersonName = ""+taskPOJOList.get(pos).getRealname();
                                        str_useCarPersionId = taskPOJOList.get(pos).getId();
                                        str_phone = taskPOJOList.get(pos).getPhone();

                                        et_phone.setText(str_phone);
                                    }
                                }
                            });

                            // Opens the person dropdown under the label at the label's width.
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
    }

    /**
     * The worker thread polls getCity, pausing between calls, until it returns non-null or the
     * activity is finishing. A literal "error" value is shown as a location failure, and any other
     * value becomes the pickup address text.
     */
    private void findLocatoin() {
        // A new instance is made on every locate tap.
        bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String location = null;
                // Polls every 500 ms until getCity returns a value, or until the activity is
                // finishing, which turns the wait into "error".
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
                // This field is written on the worker thread; submit replaces it with the pickup
                // field's text before using it.
                str_location = location;

                return str_location;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the polling starts, so the progress bar shows for
                // the whole wait.
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                progreeelocationBar.setVisibility(View.GONE);
                // A finishing activity gets no toast or text update.
                if (isFinishing()) {
                    return;
                }
                // "error" is also what a finishing activity produces, but that case has already
                // returned above.
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));

                } else {
                    et_upcarAddr.setText(s);
                }
            }
        };
        // Runs on the thread pool so the polling loop does not hold up AsyncTasks started with
        // execute(), which share the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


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
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        unregisterReceiver();
    }

    /**
     * Opens the driver picker with the center organisation, the earlier driver ids and the user
     * id; the result arrives under request code 1.
     */
    private void selectDriver() {
        Intent intent = new Intent(ApplyCarToCityMaanshanCompanyActivity.this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // rentorganid is sent only when a center organisation id exists.
        if(!TextUtils.isEmpty(str_centerOrgainId)) {
            Log.e("gac","rent organid is not null");
            bundle.putString("rentorganid", str_centerOrgainId);
        }
        String carids = "";
        // carids is filled only when exactly one model is selected and its iszhuanche is "1";
        // otherwise "" is sent.
        if (list_selectModels!=null &&list_selectModels.size()==1) {
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche)) {
                if("1".equals(iszhuanche)) {
                    carids = list_selectModels.get(0).getId();
                }
            }

        }
        // May put null when no driver pick has returned yet; the cast holds because
        // getStringArrayListExtra returns an ArrayList.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids", carids);

        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }


    private void selectCarType() {
        // With a center organisation the type pager picker is used and also gets the organisation
        // ids and the zhuanche answer; without one, the self picker gets only the lists and user
        // id.
        if(!TextUtils.isEmpty(str_centerOrgainId)) {
            Intent selectCarTypeIntent = new Intent(ApplyCarToCityMaanshanCompanyActivity.this, MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 1);
            selectCarTypeIntent.putExtra("orgId", str_organId);

            Bundle bundle = new Bundle();
            // The lists are ArrayLists, which are Serializable, so the cast succeeds.
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);
            bundle.putString("organid", str_centerOrgainId);
            bundle.putString("haszhuanche", str_haszhuanche);
            // carsignid is always sent as "".
            String applycartypenameid = "";
            bundle.putString("carsignid", applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);

            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        } else {
            Intent selectCarTypeIntent = new Intent(ApplyCarToCityMaanshanCompanyActivity.this, MySelectCarSelfActivity.class);
            selectCarTypeIntent.putExtra("carSelect", 0);

            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent,REQUEST_CAR_TYPE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent, as after backing out without a result, keeps the current selection;
        // resultCode is not checked.
        if (requestCode == 1 && data != null) {
            list_selectedDriver.clear();
            // The picker's list replaces the current one.
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(this,list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // zflag may become null here when the picker sends no "flag"; the summary then
                // lists plate numbers and the "flag" request value is null.
                zflag = bundle.getString("flag");
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");

                // The adapter's boolean is false only when there is a center organisation and
                // zflag is "1" (type counts); every other case uses the individual-car mode.
                if(!TextUtils.isEmpty(str_centerOrgainId)) {
                    if(!TextUtils.isEmpty(zflag) && "1".equals(zflag)) {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, false);
                        gv_carType.setAdapter(adater);
                    } else {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, true);
                        gv_carType.setAdapter(adater);
                    }
                }else {
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, true);
                    gv_carType.setAdapter(adater);
                }


            }
        }

    }

    @Override
    public void onClick(View v) {
        // Each case maps a view wired in initEvent to its action.
        switch (v.getId()) {
            case R.id.txt_usecartime:
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon:
                findLocatoin();
                break;
            case R.id.btn_common:
                // Must be set before commonUpCarAddr, because a later tap on an entry reads it.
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
     * Handles single choice among the reason buttons: the earlier choice is re-enabled, the tapped
     * one is disabled, and its text is copied into the reason field, which stays editable.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // On the first tap there is no earlier button to re-enable.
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

    /**
     * Listens for the date-select action; the two-argument call is the Context method, not this
     * no-argument helper.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        // The action string must match the one the date view broadcasts.
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();

        registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver(){
        unregisterReceiver(timeReceiver);
    }


    /**
     * Reads every value again from the views, so edits made after the order loaded or after a pick
     * are what gets checked and sent.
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

        // Driver ids joined by "|", for example "4|8"; "" when no drivers are selected.
        String driverstr = listToString(list_selectedDriver);

        String cartypestr;
        // With a center organisation types are sent as "id|count" records separated by commas, for
        // example "7|2,9|1"; otherwise as ids joined by "|", for example "7|9".
        if(!TextUtils.isEmpty(str_centerOrgainId)) {
            cartypestr = carTypeListToString2(list_selectModels);
        } else {
            cartypestr = carTypeListToString(list_selectModels);
        }
        // This local boolean hides the String field zflag inside submit only; submitDialog still
        // reads the field. It is true when any selected model has iszhuanche "1".
        boolean zflag = iszhuanche(list_selectModels);

        // Checks run in order, and the first failure shows its toast and stops; passenger count,
        // drop-off place and remark are optional.
        if (TextUtils.isEmpty(str_selectDepartmentId)
                ||TextUtils.isEmpty(str_selectDepartment)) {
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
        } else if (zflag){
            if (TextUtils.isEmpty(driverstr)) {
                showCustomToast(getString(R.string.selectzhuanchedriver));
            } else {
                submitDialog(str_selectDepartmentId, str_selectDepartment,
                        str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, renshu,
                        shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr);
            }
        }else {
            submitDialog(str_selectDepartmentId, str_selectDepartment,
                    str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, renshu,
                    shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr);
        }

    }

    private void submitDialog(final String deptidSelect, String deptnameSelect,
                              final String personidSelect, String personnameSelect,
                              final String phoneinputSelect, final String usecarDateSelect,
                              String renshu, String shichang, final String dateDanweiSelect,
                              final String uplocationInput, String downlocation, String reason,
                              final String beizhu, final String cartypestr, final String driverstr){
        // The current tab stored under "currentposition" is sent as "index", or "" when nothing is
        // stored.
        SharedPreferences currentsp = getSharedPreferences("currentposition",
                Context.MODE_PRIVATE);
        String mCurrentTab = currentsp.getString("mCurrentTab", "");
        Log.e("lyyo","mCurrentTab: "+mCurrentTab);
        final Dialog carDialog;
        View carSelectView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
        carDialog = ActivityUtils.showDialogByView(ApplyCarToCityMaanshanCompanyActivity.this,
                carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);
        LinearLayout showprovince_dialog = (LinearLayout)carSelectView.findViewById(R.id.showprovice);
        // The province row of the shared dialog layout is hidden here.
        showprovince_dialog.setVisibility(View.GONE);

        TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView)carSelectView.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView)carSelectView.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView)carSelectView.findViewById(R.id.usercartime_dialog);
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
        // The same amount-plus-unit text is sent as "days"; for example, "3" with the unit for
        // index 2 is the value setTimeLongTimeLevel splits apart again.
        usercarlong_dialog.setText(shichang+dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);

        // Car summary: with a center organisation and zflag "1" it reads "typename:count" entries
        // separated by commas, for example "Sedan:2,Van:1"; otherwise plate numbers separated by
        // commas.
        String cartypenamestr = "";
        if(!TextUtils.isEmpty(str_centerOrgainId)) {
            // "1".equals also copes with a null zflag, which falls to the plate-number branch.
            if("1".equals(zflag)) {
                if (list_selectModels!=null) {
                    for (int i=0;i<list_selectModels.size();i++) {
                        if (i==list_selectModels.size()-1) {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount();
                        } else {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount()+",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            } else {
                if (list_selectModels!=null) {
                    for (int i=0;i<list_selectModels.size();i++) {
                        if (i==list_selectModels.size()-1) {
                            cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno();
                        } else {
                            cartypenamestr = cartypenamestr+list_selectModels.get(i).getCarno()+",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }
        } else {
            if (list_selectModels!=null) {
                for (int i=0;i<list_selectModels.size();i++) {
                    if (i==list_selectModels.size()-1) {
                        cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno();
                    } else {
                        cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno()+",";
                    }
                }
            }
            userselectcar_dialog.setText(cartypenamestr);
        }

        userselectcar_dialog.setText(cartypenamestr);

        // Driver names separated by commas, in selection order; "" when the list is empty.
        String drivernamestr = "";
        if (list_selectedDriver!=null) {
            for (int i=0;i<list_selectedDriver.size();i++) {
                if (i== list_selectedDriver.size()-1) {
                    drivernamestr = drivernamestr+ list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr = drivernamestr+ list_selectedDriver.get(i).getName()+",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);




        // The request is built only on confirm, and the dialog is dismissed first so it cannot be
        // confirmed twice.
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                // sn is "" for a new order or the loaded order's sn. organid is the center
                // organisation id. flag is the zflag field. user is the picked or loaded
                // person's id.
                reqParmMap.put("sn",str_sn);
                reqParmMap.put("organid", str_centerOrgainId);
                reqParmMap.put("days", shichang+dateDanweiSelect);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason", reason);
                reqParmMap.put("selectcartype", cartypestr);
                reqParmMap.put("selectdriver", driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                // The String field zflag: "1" by default, "0" for individual cars from an order,
                // or the picker's value, which may be null.
                reqParmMap.put("flag", zflag);
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu", beizhu);
                // The tab value read when the dialog opened.
                reqParmMap.put("index", mCurrentTab);
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCityMaanshanCompanyActivity.this, null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // "success" shows the server message and closes the form; "fail" shows a
                        // generic failure; any other result or a null map does nothing.
                        if (resultMap!=null) {

                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarToCityMaanshanCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if("fail".equals(result)){
                                ActivityUtils.toast(ApplyCarToCityMaanshanCompanyActivity.this, getString(R.string.submitfailed));
                            }
                        }
                    }
                });
                // The same URL serves new orders with an empty sn and edits of a loaded order.
                commAsyncTask.execute(Constant.APPLY_IN_CAR_URL, reqParmMap);

            }
        });
        // Cancel only closes the summary; the form keeps all its values.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carDialog.dismiss();
            }
        });

    }

    private class SelectTimeReceiver extends BroadcastReceiver{


        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the date-select action is handled, although the filter admits no other.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                // The "date" extra becomes the shown time text, which submit reads and checks.
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac","str_timeSelected:"+str_timeSelected);
                Log.e("gac","flag:"+flag);
                tv_usecartime.setText(str_timeSelected);
            }
        }

    }

    /**
     * Joins driver ids with "|"; a null or empty list gives "", which submit treats as no driver.
     */
    private String listToString(List<DriverModel> selectIds) {
        String str = "";
        if(selectIds==null||selectIds.size()==0) {
        } else {
            for (int i=0;i<selectIds.size();i++) {
                if (i==selectIds.size()-1) {
                    str = str + selectIds.get(i).getId();
                } else {
                    str = str +selectIds.get(i).getId()+"|";
                }
            }

        }
        return str;
    }
    /**
     * Joins model ids with "|"; used when there is no center organisation. An empty result
     * triggers submit's no-car toast.
     */
    private String carTypeListToString(List<CarTypeModel> models){
        String str="";
        if(models==null || models.size()==0){

        }else{
            for(int i=0;i<models.size();i++){
                if(i==models.size()-1){
                    str+=models.get(i).getId();
                }else{
                    str+=models.get(i).getId()+"|";
                }
            }
        }
        return str;
    }

    /**
     * Builds "id|count" records joined by commas, for example "7|2,9|1"; used with a center
     * organisation. An empty result triggers the no-car toast.
     */
    private String carTypeListToString2(List<CarTypeModel> models){
        String str="";
        if(models==null || models.size()==0){

        }else{
            for(int i=0;i<models.size();i++){
                if(i==models.size()-1){
                    str+=models.get(i).getId()+"|"+models.get(i).getSelectedCount();
                }else{
                    str+=models.get(i).getId()+"|"+models.get(i).getSelectedCount()+",";
                }
            }
        }
        return str;
    }
    /**
     * True when at least one model's iszhuanche is exactly "1"; false for a null or empty list.
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        boolean flag = false;
        if (listItems == null || listItems.size() == 0) {

        } else {
            // Scans every model without stopping early; the result is the same as stopping at the
            // first match.
            for (CarTypeModel m : listItems) {
                String iszhuanche = m.getIszhuanche();
                if ("1".equals(iszhuanche)) {
                    flag = true;
                }
            }
        }
        return flag;
    }


}
