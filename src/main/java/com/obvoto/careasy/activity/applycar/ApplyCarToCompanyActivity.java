/*
 * Drives a vehicle application form. onCreate wires the widgets and reads the user's phone, ids
 * and organ ids from the "user_info_car" preferences and the launch extras. It then starts
 * background posts that load the department list, the has-zhuanche result and, when an "sn" extra
 * is present, an existing order whose values are written back into the form. Cars or car types and
 * drivers are chosen in separate activities started for result and land in list_selectModels and
 * list_selectedDriver, while the start time arrives through a registered broadcast. submit
 * re-reads the visible fields, checks them in a fixed order and shows a confirmation dialog; only
 * that dialog's confirm button posts the order, and a "success" result finishes the activity.
 * Whether str_rentcompany_organId is empty decides which car picker opens, how the car selection
 * is encoded and how it is summarised.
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
import android.view.View.OnClickListener;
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

import com.google.gson.Gson;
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
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UpdateOrderBean;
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
import java.util.List;
import java.util.Map;

/**
 * 租车
 */
public class ApplyCarToCompanyActivity extends BaseActivity implements OnClickListener
{

    /**
     * Request code shared by both car pickers in selectCarType. The driver picker uses the literal
     * 1, and onActivityResult tells the two apart only by these codes, so the values must stay
     * distinct.
     */
    private static final int REQUEST_CAR_TYPE = 0;

    /**
     * Replaced with a new helper on each location tap; the background task in findLocatoin polls
     * whichever instance was created for that tap.
     */
    private BDLoacationsingle bdLoacationsingle;

    /**
     * Starts as the stored "phone" and is replaced by a loaded order's phone or a picked person's
     * phone. It is cleared when a department's person list arrives and is overwritten by submit
     * from et_phone, so the text field's content is what gets sent.
     */
    private String str_phone;
    private NoScrollGridView gv_carType,gv_driver;
    /**
     * Passed unchanged to the car pickers and replaced by whatever they return under
     * "carTypeModels"; nothing else in this activity fills it.
     */
    private List<CarTypeModel> list_carTypeModels;
    /**
     * Current car selection. Entries carry typename and selectedCount when types were chosen and
     * carno when individual cars were chosen; submit and submitDialog read the matching fields, so
     * the shape has to agree with zflag and the rental-organ branch.
     */
    private List<CarTypeModel> list_selectModels;
    private DateSelectView dateSelectView;
    /**
     * Null until the driver picker returns. It is handed back to that picker as "selectIds" so
     * earlier choices can be shown; setSelectDirver does not fill it.
     */
    private List<String> list_selectIds;
    private LinearLayout ll_user_car_reasonLayout;
    /**
     * Sent as "organid" to the has-zhuanche request and otherwise only logged.
     */
    private String str_centerOrgainId;
    /**
     * Comes from the "organname" extra and is placed in the title between R.string.zuozhongkuo and
     * R.string.youzhongkuo; if the extra is missing, string concatenation puts the text "null" in
     * the title.
     */
    private String str_organName;
    /**
     * Read from preferences and only written to a log in this activity.
     */
    private String str_organId;
    public static String TAG = ApplyCarToCompanyActivity.class.getName();
    private TextView tv_department;

    private LinearLayout ll_findLocation;
    private TextView tv_usecartime;
    private PopupWindow popupWindow_upcarAddr;
    private Button btn_upcarAddr;
    private RelativeLayout rl_upcarAddr;
    private LinearLayout ll_upcarAddrLoading;
    private ListView lv_upcarAddr;
    private ProgressBar progreeedeptBar;
    private ProgressBar progreeepersonBar;
    private ProgressBar progreeelocationBar;
    private View view_upcarAddr;
    /**
     * Read from the "id" preference, but overwritten by the "userid" extra whenever the launch
     * intent has any extras, even when that key is absent, in which case it becomes null. It is
     * passed to every picker activity.
     */
    private String str_userId;
    private TextView tv_taskLevel;
    private String[] strs_taskLevel;
    /**
     * The spinner stores the task level lower-cased and a loaded order stores it as received.
     * submit replaces it with the trimmed text of tv_taskLevel before it is sent as "level".
     */
    private String str_selectTaskLevel;
    private String[] strs_timeLevel;
    private TextView tv_timeLevel;
    /**
     * The one pop-up kept as a field, created in initView and reused by
     * initUseCarPersonByDepartId, so each department load swaps its adapter and listener; the
     * other spinners build local pop-ups.
     */
    SpinerPopWindow mSpinerPopWindow;
    /**
     * Unit text appended to the entered amount to form "days". It defaults to the first unit, is
     * replaced (lower-cased) on a pick, or is set by setTimeLongTimeLevel from a loaded order.
     */
    private String str_timeLevelSelect;
    private ProgressBar pb_haszhuanche;
    /**
     * Raw "result" value of the has-zhuanche request, forwarded to the car-type picker. It stays
     * null until that response arrives, and also if the response map is null.
     */
    private String str_haszhuanche;
    private String[] strs_useCarFanwei;
    private TextView tv_useCarFanwei;
    /**
     * Name of the chosen department, set by a pick or by a loaded order and shown in the
     * confirmation dialog.
     */
    private String str_selectDepartment;
    private Button btn_downcarAddr;

    /**
     * The back button finishes the activity without setting a result. Setting DISPLAY_SHOW_CUSTOM
     * alone hides the default title and home views, so only the custom layout shows.
     */
    private void initTitle() {
        final ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_test);
        AlawaysMarqueeTextView tv_title = (AlawaysMarqueeTextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.applycar) + getString(R.string.zuozhongkuo) + str_organName + getString(R.string.youzhongkuo));
        Log.e(TAG, "ApplyCarToCompanyActivity");
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    /**
     * Runs first in onCreate because initData already writes into et_phone, and every later method
     * reads these fields.
     */
    private void initView() {
        Log.e("gac", "initView");
        progreeedeptBar = (ProgressBar)findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar)findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar)findViewById(R.id.progreeelocation);
        et_usecarreason = (EditText)findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout)findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText)findViewById(R.id.txt_phone);
        tv_usecartime = (TextView)findViewById(R.id.txt_usecartime);
        tv_department = (TextView)findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText) findViewById(R.id.up_location);
        btn_upcarAddr = (Button) findViewById(R.id.btn_common);
        dateSelectView = new DateSelectView(this);
        dateSelectView.delayMinutes = 0;
        tv_timeLevel = (TextView)findViewById(R.id.danwei_time_value);
        ll_findLocation = (LinearLayout)findViewById(R.id.dingweilocationicon);
        rl_selectCarType = (RelativeLayout)findViewById(R.id.selectcartype);
        rl_selectDriver = (RelativeLayout)findViewById(R.id.selectdriver);
        gv_carType = (NoScrollGridView)findViewById(R.id.carTypegridView);
        gv_driver = (NoScrollGridView)findViewById(R.id.drivergridView);
        et_usecarpersonNum = (EditText)findViewById(R.id.txt_personnum);
        et_usecarHowlong = (EditText)findViewById(R.id.txt_usecarlong);
        actv_downcarAddr = (AutoCompleteTextView)findViewById(R.id.down_location);
        et_usecarBeizhu = (EditText)findViewById(R.id.ed_beizhu);
        tv_usecarPerson = (TextView)findViewById(R.id.useperson);
        btn_submit = (Button)findViewById(R.id.submit);
        tv_taskLevel = (TextView)findViewById(R.id.tasklevel_value);
        tv_useCarFanwei = (TextView)findViewById(R.id.usecarspan);
        pb_haszhuanche = (ProgressBar)findViewById(R.id.viewrefresh);
        btn_downcarAddr = (Button)findViewById(R.id.btn_common_down);
        mSpinerPopWindow = new SpinerPopWindow(this);
    }
    /**
     * Every view here routes to the single onClick below, which dispatches by view id; a view
     * registered here without a matching case there does nothing when tapped.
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
     * Order matters: the preference values are read first, then the launch extras override
     * str_userId and supply the rental organ id, organ name and order sn. The car lists start
     * empty rather than null because they are put straight into the pickers' extras.
     */
    private void initData() {
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_zulin);
        strs_taskLevel = getResources().getStringArray(R.array.tasktype_list_apply);

        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(ApplyCarToCompanyActivity.this, "user_info_car");
        str_phone = sharedPreferences.getString("phone","");
        str_userId = sharedPreferences.getString("id","");
        str_centerOrgainId = sharedPreferences.getString("centerOrganid","");
        str_organId = sharedPreferences.getString("organid","");
        strs_useCarFanwei = getResources().getStringArray(R.array.usecar_list);

        Intent i = getIntent();
        if (null != i) {
            Bundle bundle = i.getExtras();
            if (null != bundle) {
                str_userId = bundle.getString("userid");
                str_rentcompany_organId = bundle.getString("rentorganid");
                str_organName = bundle.getString("organname");
                str_OrderSN = bundle.getString("sn");
                Log.e("gac","organName:"+str_organName + " userId:"+str_userId +" organid:"+str_rentcompany_organId + " organsn:"+str_OrderSN);
            }
        }
        // Prefilled only when the stored phone is non-empty, so the field's hint stays visible
        // otherwise.
        if(!TextUtils.isEmpty(str_phone)){
            et_phone.setText(str_phone);
        }
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        list_carTypeModels = new ArrayList<CarTypeModel>();
        list_selectModels = new ArrayList<CarTypeModel>();
    }

    /**
     * Edit mode only: a non-empty sn extra loads that order, otherwise the form keeps its
     * defaults.
     */
    private void updateOrder() {
        if(!TextUtils.isEmpty(str_OrderSN)){
            requestOrderData(str_OrderSN);
        }
    }

    /**
     * Posts the sn to UPDATE_SN_URL without a progress view. On success the "model" JSON's "apply"
     * object is parsed by Gson into an UpdateOrderBean, and setOrderData pushes it into the form.
     */
    private void requestOrderData(String sn) {
        Map<String, String> reqParmMap = new HashMap<String,String>();
        reqParmMap.put("sn",sn);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCompanyActivity.this,null);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // Any result other than "success" shows the server message and leaves the form
                // untouched.
                if(!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(ApplyCarToCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    String apply = StringUtils.transJsonToMap(reqResultStr).get("apply").toString();
                    Gson gson = new Gson();
                    UpdateOrderBean bean = gson.fromJson(apply.toString(),UpdateOrderBean.class);
                    if(null != bean) {
                        setOrderData(bean);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
    }

    // 设置编辑状态显示的数据
    private void setOrderData(UpdateOrderBean bean) {
        // Copying the sn makes the later confirm send it, so submitting updates this order instead
        // of creating one. Each value below replaces a default only when non-empty, so blanks in
        // the loaded order keep what the init methods set.
        str_sn = bean.getSn();

        if(!TextUtils.isEmpty(bean.getLevel())) {
            str_selectTaskLevel = bean.getLevel();
            tv_taskLevel.setText(bean.getLevel());
        }
        Log.e("gac","scope:"+bean.getScope());
        if(!TextUtils.isEmpty(bean.getScope())) {
            str_select_useCarFanwei = bean.getScope();
            // scope is the index that initUseCarfanwei stores. For example, scope "2" shows
            // strs_useCarFanwei[2] and is sent back unchanged as "scope". This response arrives
            // after initUseCarfanwei set "0", so the loaded value wins.
            int index = Integer.parseInt(str_select_useCarFanwei);
            tv_useCarFanwei.setText(strs_useCarFanwei[index]);
        }

        // The department is set directly, without loading its person list, so tv_usecarPerson gets
        // no pop-up until the user picks a department.
        if(null != bean.getDept()) {
            String deptName = bean.getDept().getDeptname();
            if(! TextUtils.isEmpty(deptName)) {
                str_selectDepartment = deptName;
                tv_department.setText(deptName);
            }
            String deptId = bean.getDept().getId();
            if(! TextUtils.isEmpty(deptId)) {
                str_selectDepartmentId = deptId;
            }
        }

        String usecarperson = bean.getUseperson();
        // The person id is taken from addUserId even when it is empty, while the name and phone
        // below keep their previous values if blank.
        str_useCarPersionId = bean.getAddUserId();
        if(! TextUtils.isEmpty(usecarperson)) {
            str_usecarPersonName = usecarperson;
            tv_usecarPerson.setText(usecarperson);
        }
        String usepersonphone = bean.getUsepersonphone();
        if(! TextUtils.isEmpty(usepersonphone)) {
            et_phone.setText(usepersonphone);
            str_phone = usepersonphone;
        }
        String startusetime = bean.getStartusetime();
        if(! TextUtils.isEmpty(startusetime)) {
            str_timeSelected = startusetime;
            tv_usecartime.setText(startusetime);
        }
        String renshu = bean.getRenshu();
        if(! TextUtils.isEmpty(renshu)) {
            et_usecarpersonNum.setText(renshu);
        }
        // Splits "days" back into amount and unit, the reverse of how the confirm button builds
        // it.
        setTimeLongTimeLevel(bean);
        String upplace = bean.getUpplace();
        if(! TextUtils.isEmpty(upplace)) {
            et_upcarAddr.setText(upplace);
        }
        String downplace = bean.getDownplace();
        if(! TextUtils.isEmpty(downplace)) {
            actv_downcarAddr.setText(downplace);
        }
        String reason = bean.getReason();
        if(! TextUtils.isEmpty(reason)) {
            et_usecarreason.setText(reason);
        }
        String beizhu = bean.getBeizu();
        if(! TextUtils.isEmpty(beizhu)) {
            et_usecarBeizhu.setText(beizhu);
        }

        // Drivers are set first, then cars or car types; setSelecCarOrCarType may also switch
        // zflag to "0".
        setSelectDirver(bean);
        setSelecCarOrCarType(bean);
    }

    /**
     * Days holds an amount followed by one of the datedanwei units, the same form submit sends as
     * amount plus unit. Units 0 and 2 are matched by suffix. Any other text is taken to use unit
     * 1; when it does not contain strs_timeLevel[1], the whole text is the amount.
     */
    private void setTimeLongTimeLevel(UpdateOrderBean bean) {
        String tiemlevel;
        String days = bean.getDays();
        if(!TextUtils.isEmpty(days)) {
            if(days.endsWith(strs_timeLevel[0])){
                tiemlevel = strs_timeLevel[0];
            } else if(days.endsWith(strs_timeLevel[2])) {
                tiemlevel = strs_timeLevel[2];
            } else {
                tiemlevel = strs_timeLevel[1];
            }
            String howlongtime = null;
            if(!TextUtils.isEmpty(tiemlevel)) {
                tv_timeLevel.setText(tiemlevel);
                str_timeLevelSelect = tiemlevel;
                // indexOf finds the first occurrence of the unit. For example, with days being "3"
                // followed by the unit, index is 1 and the amount becomes "3".
                int index = days.indexOf(tiemlevel);
                howlongtime = index >= 0 ? days.substring(0,index) : days;
            }
            if(!TextUtils.isEmpty(howlongtime)) {
                et_usecarHowlong.setText(howlongtime);
            }
        }
    }

    // 设置编辑状态的车或者车辆类型
    public void setSelecCarOrCarType(UpdateOrderBean bean) {
        // Two encodings are read. selectcartype entries are "id|typename|img|count" separated by
        // commas and win whenever non-empty; otherwise selectcar entries are "id|…|carno|img",
        // where the second field is skipped. Each entry needs all four fields and a numeric count,
        // or the split indexing or parseInt throws.
        List<CarTypeModel> carTypeModelList = new ArrayList<CarTypeModel>();
        String cartype = bean.getSelectcartype();
        Log.e("gac","cartype:"+cartype);
        if(!TextUtils.isEmpty(cartype)) {
            String[] cartypeArray = cartype.split(",");
            for(int i = 0; i < cartypeArray.length; i++) {
                String[] cartypeParams = cartypeArray[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(cartypeParams[0]);
                model.setTypename(cartypeParams[1]);
                model.setImg(cartypeParams[2]);
                // For example, the entry "7|T|a.png|2" gives id "7", typename "T", img "a.png" and
                // selectedCount 2.
                model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
                carTypeModelList.add(model);
            }
            // The car-type path leaves zflag as it was, "1" at first, and builds the adapter with
            // false, the same pairing onActivityResult uses for zflag "1".
            list_selectModels = carTypeModelList;

            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCompanyActivity.this,list_selectModels,false);
            gv_carType.setAdapter(adater);
        } else {
            String cars = bean.getSelectcar();
            Log.e("gac","cars:"+cars);
            if(! TextUtils.isEmpty(cars)) {
                String[] cartypeArray = cars.split(",");
                for(int i = 0; i < cartypeArray.length; i++) {
                    String[] cartypeParams = cartypeArray[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(cartypeParams[0]);
                    model.setCarno(cartypeParams[2]);
                    model.setImg(cartypeParams[3]);
                    carTypeModelList.add(model);
                }
                list_selectModels = carTypeModelList;
                // "0" marks individual cars; selectDriver, submitDialog and onActivityResult
                // branch on this value, and the adapter flag true matches that mode.
                zflag = "0";

                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCompanyActivity.this,list_selectModels,true);
                gv_carType.setAdapter(adater);
            }
        }
    }

    // 设置编辑状态的司机
    public void setSelectDirver(UpdateOrderBean bean) {
        // selectdriver entries are "id|name|img" separated by commas. The built list replaces
        // list_selectedDriver, which submit turns back into ids joined by "|"; list_selectIds is
        // left as it was.
        String dirverstr = bean.getSelectdriver();
        if(! TextUtils.isEmpty(dirverstr)) {
            String[] driverarray = dirverstr.split(",");

            List<DriverModel> driverlist = new ArrayList<DriverModel>();
            for(int i = 0; i < driverarray.length; i++) {
                String[] driverparams = driverarray[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(driverparams[0]);
                model.setName(driverparams[1]);
                model.setImg(driverparams[2]);
                driverlist.add(model);
            }
            list_selectedDriver = driverlist;
            DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToCompanyActivity.this,list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        }
    }

    //task级别
    private void initTaskLevelSpinner() {
        // Builds a local pop-up listing the task levels; tapping tv_taskLevel opens it at that
        // view's width. No default text is written here, so tv_taskLevel shows its layout text
        // until a pick or a loaded order changes it.
        final List<String> mListType = new ArrayList<String>();
        for(int i = 0; i < strs_taskLevel.length; i++){
            mListType.add(strs_taskLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(this,mListType);
        mAdapter.refreshData(mListType, 0);
        SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);

        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener(){
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= mListType.size()){
                    String value = mListType.get(pos);
                    tv_taskLevel.setText(value.toString());
                    str_selectTaskLevel = value.toLowerCase();
                }
            }
        });
        tv_taskLevel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(tv_taskLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_taskLevel);
            }
        });
    }

    // 用车范围
    private void initUseCarfanwei() {
        // Same pop-up pattern, but with a default: index 0 is shown and stored. The stored value
        // is the position as text, for example the third item gives "2", which setOrderData later
        // parses back as an index.
        final List<String> mListType = new ArrayList<String>();
        for(int i = 0; i < strs_useCarFanwei.length; i++){
            mListType.add(strs_useCarFanwei[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(this,mListType);
        mAdapter.refreshData(mListType, 0);
        tv_useCarFanwei.setText(strs_useCarFanwei[0]);
        str_select_useCarFanwei = "0";
        SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);

        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener(){
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= mListType.size()){
                    String value = mListType.get(pos);
                    tv_useCarFanwei.setText(value.toString());
                    str_select_useCarFanwei = ""+pos;
                }
            }
        });
        tv_useCarFanwei.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(tv_useCarFanwei.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_useCarFanwei);
            }
        });
    }

    //初始化用车原因按钮
    private void initUseCarReasonView() {
        Log.e("gac","initUserCarReasonView");

        // One inflated button per reason string. Each button gets its own listener instance, but
        // the listeners share tv_selected. The tag holds the index as text, while the listener
        // copies the button's text.
        for(int i = 0; i < strs_usecarreason.length; i++){
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            final TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag(i+"");
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }


    /**
     * Unit pop-up. Unit 0 is both shown and stored as the default, so a unit is appended to the
     * amount even if the user never opens this pop-up.
     */
    private void setDateTimeLevelSpinner() {
        final List<String> listType = new ArrayList<String>();
        for(int i = 0; i < strs_timeLevel.length; i++){
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(this,listType);
        mAdapter.refreshData(listType, 0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);

        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener(){
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()){
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });
        tv_timeLevel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    /**
     * Shows the date pop-up over the root view and returns at once. str_timeSelected is filled
     * later by SelectTimeReceiver when the date broadcast arrives, and again by submit from
     * tv_usecartime.
     */
    private void selectUseCarTime(){
        dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Posts the center organ id with pb_haszhuanche as the progress view. The result string is
     * stored without checking for "success", and only the car-type picker receives it.
     */
    private void haszhuanche() {
        Map<String, String> reqParmMap = new HashMap<String,String>();
        reqParmMap.put("organid",str_centerOrgainId);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCompanyActivity.this,pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if(resultMap != null) {
                    str_haszhuanche = (String)resultMap.get("result");
                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }
    /**
     * Loads the department list with no parameters. Each pick stores the name and id and at once
     * loads that department's persons, so the person choice follows the department choice.
     */
    private void initDepartmentSpinner() {
        Log.e("gac","初始化部门信息");
        HttpPostAsyncTask task = new HttpPostAsyncTask(ApplyCarToCompanyActivity.this,progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if(!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(ApplyCarToCompanyActivity.this,resultMap.get("message").toString());
                } else {
                    Log.e("gac","gacgacresultMap:"+resultMap);
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>(){};
                    final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    // A null or empty list leaves tv_department without a click listener and shows
                    // the no-department toast.
                    if(taskPOJOList != null && taskPOJOList.size() != 0){
                        final List<String> mListType = new ArrayList<String>();
                        for(int i = 0; i < taskPOJOList.size(); i++){
                            mListType.add(taskPOJOList.get(i).getDeptname());
                        }
                        final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCompanyActivity.this,mListType);
                        mAdapter.refreshData(mListType, 0);
                        // "-1" with an empty name means no department has been chosen yet.
                        // InitUseCarPersonByDepartId refuses "-1", and submit refuses the empty
                        // name. A department already filled in by the order-edit callback is
                        // kept.
                        if(TextUtils.isEmpty(str_selectDepartment)) {
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                        }
                        SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToCompanyActivity.this);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener(){
                            public void onItemClick(int pos) {
                                if (pos >= 0 && pos <= mListType.size()){
                                    String value = mListType.get(pos);
                                    tv_department.setText(value.toString());
                                    // pos indexes taskPOJOList directly, which works because
                                    // mListType was filled from it in the same order.
                                    str_selectDepartment = ""+ taskPOJOList.get(pos).getDeptname();
                                    str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                    initUseCarPersonByDepartId(str_selectDepartmentId);
                                }
                            }
                        });
                        tv_department.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                mSpinerPopWindow.setWidth(tv_department.getWidth());
                                mSpinerPopWindow.showAsDropDown(tv_department);
                            }
                        });
                    } else {
                        ActivityUtils.toast(ApplyCarToCompanyActivity.this,getString(R.string.nodept));
                    }
                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL,null);
    }

    /**
     * One pop-up serves both address fields, and onClick sets isDownAddr before calling this. A
     * second tap while it shows closes it. The list is fetched only while the cache is empty, so a
     * successful load is reused on every later opening.
     */
    private void commonUpCarAddr(){
        if(popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()){
            popupWindow_upcarAddr.dismiss();
        }else{
            // popupWindow_upcarAddr is created in onCreate, before any tap can reach this branch.
            popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToCompanyActivity.this, list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            }else{
                excuteCommonUpCarAddr();
            }
        }
    }

    /**
     * Uses the pop-up's loading layout as the progress view. A non-empty list becomes both the
     * cache and the adapter's data. An empty one closes the pop-up and shows a toast, leaving the
     * cache empty so the next opening asks again.
     */
    private void excuteCommonUpCarAddr() {
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCompanyActivity.this,ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if(!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(ApplyCarToCompanyActivity.this,resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>(){};
                    List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: "+(taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if(taskPOJOList != null && taskPOJOList.size() != 0){
                        list_upcarAddr = taskPOJOList;
                        CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToCompanyActivity.this, list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);
                    } else {
                        dismissCommonUpCarAddrPopWindow();
                        showCustomToast(getString(R.string.nouplocation));
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL,null);
    }

    /**
     * Checks for null and for showing, so the empty-list path can call it whether or not the
     * pop-up is still up.
     */
    private void dismissCommonUpCarAddrPopWindow() {
        if(popupWindow_upcarAddr!=null && popupWindow_upcarAddr.isShowing()){
            popupWindow_upcarAddr.dismiss();
        }
    }

    /**
     * Built once in onCreate and kept for the activity's life. The list view, loading layout and
     * outer layout are looked up inside the inflated view, not in the activity's layout.
     */
    private void initUpCarAddrPopupWindow() {
        view_upcarAddr = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, false);// view, width, height
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        // Outside touches together with focus let a tap outside or the back key close the pop-up.
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        rl_upcarAddr.setOnClickListener(this);
        // Tapping the pop-up's outer layout closes it as well.
        rl_upcarAddr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow_upcarAddr!=null && popupWindow_upcarAddr.isShowing()){
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });
        lv_upcarAddr.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // which is a position in list_upcarAddr, the same list the adapter was given, so
                // the positions line up.
                UpLocationModel modle = list_upcarAddr.get(which);
                if(modle != null){
                    // isDownAddr, set by whichever address button was pressed last, decides which
                    // field receives the address; the pop-up closes in both branches.
                    if(isDownAddr) {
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

    //http
    private void initUseCarPersonByDepartId(String id) {
        // An empty id also stops here. In both cases the previous person list stays bound and only
        // the no-person toast shows.
        if(!TextUtils.isEmpty(id) && !"-1".equals(id)) {
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("deptid", "" + id);
            HttpPostAsyncTask task = new HttpPostAsyncTask(ApplyCarToCompanyActivity.this, progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac", "Use car person info resultMap:" + resultMap);
                    if (!resultMap.get("result").equals("success")) {
                        ActivityUtils.toast(ApplyCarToCompanyActivity.this, resultMap.get("message").toString());
                    } else {
                        final List<String> mListType = new ArrayList<String>();
                        final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCompanyActivity.this, mListType);
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getRealname());
                            }
                            mAdapter.refreshData(mListType, 0);
                            // A fresh list clears the shown person and str_phone so a person from
                            // the previous department is not left on screen; the name and id
                            // fields are replaced only when a person is picked.
                            str_phone = "";
                            tv_usecarPerson.setText("");
                            tv_usecarPerson.setHint(R.string.selectusecarperson);
                            // The shared field pop-up gets this department's adapter and listener,
                            // replacing any earlier department's.
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                public void onItemClick(int pos) {
                                    if (pos >= 0 && pos <= mListType.size()) {
                                        String value = mListType.get(pos);
                                        tv_usecarPerson.setText(value.toString());
                                        str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                        str_useCarPersionId = taskPOJOList.get(pos).getId();
                                        Log.e("gac","usecarPersonId" +  str_useCarPersionId);
                                        // Picking a person copies their phone into et_phone, which
                                        // submit reads back.
                                        str_phone = taskPOJOList.get(pos).getPhone();
                                        et_phone.setText(str_phone);
                                    }
                                }
                            });
                            tv_usecarPerson.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                                    mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                                }
                            });
                        } else {
                            // An empty result still swaps in an empty adapter, so the pop-up no
                            // longer lists the previous department's people.
                            mSpinerPopWindow.setAdatper(mAdapter);
                            tv_usecarPerson.setText("");
                            ActivityUtils.toast(ApplyCarToCompanyActivity.this, getString(R.string.noperson));
                        }
                    }
                }
            });
            task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
        } else {
            ActivityUtils.toast(ApplyCarToCompanyActivity.this,getString(R.string.noperson));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views come first, then data (it writes et_phone), then the title (it needs the organ
        // name), the click wiring and the date receiver. The department, has-zhuanche and order
        // requests run in the background, so the synchronous defaults set in between are in place
        // before their callbacks run, and a loaded order overrides them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_applycar_rent_province);
        initView();
        initData();
        initTitle();
        initEvent();
        registerReceiver();
        //http
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();
        initTaskLevelSpinner();

        initUseCarfanwei();

        haszhuanche();
        updateOrder();
    }
    /**
     * A new location helper is created on every tap. The background task polls getCity,
     * pausing between calls, until it returns non-null or the activity is finishing, and the
     * returned string "error" is treated as a failed lookup.
     */
    private void findLocatoin(){
        bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
        // On the thread pool, this polling loop does not occupy AsyncTask's default serial
        // executor, which execute() would use.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String location = null;
                // Polls every 500 ms; for example, two null reads followed by a city take about
                // one second before the text is filled.
                while(location == null) {
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (isFinishing()) {
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }
                }
                // Written from the worker thread; submit overwrites it from et_upcarAddr anyway.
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
                // The bar is hidden first so it cannot stay visible, and nothing else is touched
                // once the activity is finishing.
                if (isFinishing()) {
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
        // Pairs with registerReceiver in onCreate, so the receiver does not stay registered for a
        // destroyed activity.
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * carids is non-empty only when individual cars were chosen (zflag "0"), exactly one is
     * selected and that car's iszhuanche is "1"; then its id is passed to the driver picker. For
     * example, one such car sends its id, and two selected cars send "".
     */
    private void selectDriver() {
        String carids = "";
        if(!TextUtils.isEmpty(zflag) && "0".equals(zflag) && list_selectModels != null && list_selectModels.size() == 1) {
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                carids = list_selectModels.get(0).getId();
            }
        }

        Intent intent = new Intent(ApplyCarToCompanyActivity.this,MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // list_selectIds is either null or the ArrayList returned by getStringArrayListExtra, so
        // the cast holds.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid",str_userId);
        bundle.putString("carids",carids);
        // An empty rental organ id is sent to the driver picker as "-1". The field itself keeps
        // its value.
        String rentorganid = str_rentcompany_organId;
        if(TextUtils.isEmpty(rentorganid)) {
            rentorganid = "-1";
        }
        Log.e("gac","rentcompany:"+rentorganid);
        bundle.putString("rentorganid",rentorganid);
        intent.putExtras(bundle);
        // Request code 1 is matched literally in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * With a rental organ id, the type picker opens with carSelect 1 and also receives the organ
     * id and the has-zhuanche result. Without one, the car picker opens with carSelect 0. Both
     * return under REQUEST_CAR_TYPE and get the current selection so it can be shown.
     */
    private void selectCarType() {
        if(! TextUtils.isEmpty(str_rentcompany_organId)) {
            Log.e("gac","centerOrgainId:"+str_centerOrgainId + " organId:"+str_organId+" rentOrganId"+str_rentcompany_organId);
            Intent selectCarTypeIntent = new Intent(ApplyCarToCompanyActivity.this, MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect",1);
            selectCarTypeIntent.putExtra("orgId",str_rentcompany_organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid",str_userId);
            bundle.putString("organid",str_rentcompany_organId);
            bundle.putString("haszhuanche",str_haszhuanche);

            String applycartypenameid="";

            bundle.putString("carsignid", applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }else{
            Intent selectCarTypeIntent = new Intent(ApplyCarToCompanyActivity.this, MySelectCarSelfActivity.class);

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
        // resultCode is not checked: any returned Intent is applied, while a null one, as when the
        // picker sets no result, leaves the selections as they were.
        if(requestCode == 1 && data != null){
            list_selectedDriver.clear();
            // Both the driver list and the selected ids are replaced from the picker's extras.
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToCompanyActivity.this,list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        }else if(requestCode == REQUEST_CAR_TYPE && data !=null){
            Bundle bundle = data.getExtras();
            if(null != bundle) {
                // The picker's "flag" becomes zflag. With a rental organ, "1" shows types (adapter
                // flag false) and anything else shows cars; without a rental organ, cars are shown
                // whatever the flag.
                zflag = bundle.getString("flag");
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(str_rentcompany_organId)) {
                    if (!TextUtils.isEmpty(zflag) && "1".equals(zflag)) {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCompanyActivity.this, list_selectModels, false);
                        gv_carType.setAdapter(adater);
                    } else {
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCompanyActivity.this, list_selectModels, true);
                        gv_carType.setAdapter(adater);
                    }
                } else {//公用车
                    CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCompanyActivity.this, list_selectModels, true);
                    gv_carType.setAdapter(adater);
                }
            }
        }

    }

    /**
     * Single dispatcher for the views wired in initEvent. The address buttons set isDownAddr
     * before opening the shared pop-up, so its item click writes into the matching field.
     */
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
     * Listens for the date action; SelectTimeReceiver copies its "date" extra into the form. It is
     * registered in onCreate and removed in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        registerReceiver(timeReceiver, filter);
    }

    /**
     * Unregistering a receiver that was never registered throws, so this relies on onCreate having
     * called registerReceiver.
     */
    private void unregisterReceiver() {
        unregisterReceiver(timeReceiver);
    }

    /**
     * A receiver registered without a handler runs onReceive on the main thread, so it can set
     * tv_usecartime directly.
     */
    private class SelectTimeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac","str_timeSelected:"+str_timeSelected);
                Log.e("gac","flag:"+flag);
                tv_usecartime.setText(str_timeSelected);
            }
        }
    }

    /**
     * Keeps one reason button disabled as the current choice: the previous button is re-enabled,
     * the tapped one is disabled, and its text is copied into et_usecarreason. The user can still
     * edit that field, and submit reads the field, not the button.
     */
    private class UseCarReasonButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if(tv_selected == null) {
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
     * Re-reads the visible fields so typed edits override values set by pickers or a loaded order;
     * down location, renshu and beizhu are sent but not required. The checks below run in order
     * and stop at the first failure with its toast. For example, an empty department and an empty
     * phone show only the department toast. Nothing is posted until the dialog's confirm button.
     */
    private void submit() {
        str_selectTaskLevel = tv_taskLevel.getText().toString().trim();
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu =  et_usecarpersonNum.getText().toString().trim();

        String fanweiname = tv_useCarFanwei.getText().toString().trim();

        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        String driverstr = listToString(list_selectedDriver);
        String cartypestr;
        // The encoding follows the rental-organ branch: with an organ, "id|count" items are joined
        // by commas; without one, ids are joined by "|".
        if(! TextUtils.isEmpty(str_rentcompany_organId)) {
            cartypestr = carTypeListToString2(list_selectModels);
        } else {
            cartypestr = carTypeListToString(list_selectModels);
        }

        // This local boolean zflag is separate from the String field zflag. It is true when any
        // selected model has iszhuanche "1", and only then is a driver required.
        boolean zflag = iszhuanche(list_selectModels);
        // 提交数据
        if(TextUtils.isEmpty(str_select_useCarFanwei) || TextUtils.isEmpty(fanweiname)) {
            showCustomToast(getString(R.string.fanweiusenull));
        } else if(TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)){
            showCustomToast(getString(R.string.deptnotnull));
        } else if(TextUtils.isEmpty(str_usecarPersonName)){
            showCustomToast(getString(R.string.deptpersonnotnull));
        } else if(TextUtils.isEmpty(str_phone)){
            showCustomToast(getString(R.string.usephonenotnull));
        } else if(TextUtils.isEmpty(str_timeSelected)){
            showCustomToast(getString(R.string.usecartimenotnull));
        } else if(TextUtils.isEmpty(shichang)){
            showCustomToast(getString(R.string.shichangnotnull));
        } else if(TextUtils.isEmpty(str_location)){
            showCustomToast(getString(R.string.uolocationnull));
        } else if(TextUtils.isEmpty(reason)){
            showCustomToast(getString(R.string.reasonnull));
        } else if(TextUtils.isEmpty(cartypestr)){
            showCustomToast(getString(R.string.carnull));
        } else if(zflag && TextUtils.isEmpty(driverstr)){
            showCustomToast(getString(R.string.selectzhuanchedriver));
        } else{
            submitDialog(str_selectDepartmentId,str_selectDepartment,str_useCarPersionId,str_usecarPersonName,str_phone,str_timeSelected,
                renshu,shichang,str_timeLevelSelect, str_location, downlocation,reason,beizhu,cartypestr,driverstr);
        }
    }

    /**
     * The parameters are captured when the dialog opens and reused by the confirm button, so edits
     * made after opening it are not sent.
     */
    private void submitDialog(String deptidSelect, String deptnameSelect,
                              String personidSelect,String personnameSelect,String phoneinputSelect,String usecarDateSelect,String renshu,
                              String shichang,String dateDanweiSelect,String uplocationInput,String downlocation,
                              String reason,String beizhu,String cartypestr,String driverstr) {
        // mCurrentTab from the "currentposition" preferences is sent as "index"; an absent value
        // sends "".
        final SharedPreferences currentsp = getSharedPreferences("currentposition",MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab","");
        Log.e("lyyo","mCurrentTab: "+ mCurrentTab);

        View carSelectView;
        carSelectView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
        // Builds the summary dialog from the checked values; only its confirm button posts.
        final Dialog carDialog = ActivityUtils.showDialogByView(this,carSelectView,getString(R.string.orderdetails),1.0f,0.5f);
        TextView leveltask_dialog = (TextView) carSelectView.findViewById(R.id.leveltask_dialog);
        TextView usercarspan_dialog = (TextView) carSelectView.findViewById(R.id.usercarspan_dialog);
        TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView) carSelectView.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView) carSelectView.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView) carSelectView.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView) carSelectView.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog = (TextView) carSelectView.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView) carSelectView.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocation_dialog = (TextView) carSelectView.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason_dialog = (TextView) carSelectView.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog  = (TextView) carSelectView.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcar_dialog  = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver_dialog  = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);

        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);

        leveltask_dialog.setText(str_selectTaskLevel);
        usercarspan_dialog.setText(tv_useCarFanwei.getText().toString());
        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        usercarlong_dialog.setText(shichang+dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);

        String cartypenamestr = "";
        // With a rental organ and zflag "1", types are summarised as "typename:count" joined by
        // commas; for example, types A with 2 and B with 1 give "A:2,B:1". Every other case lists
        // car numbers.
        if(! TextUtils.isEmpty(str_rentcompany_organId)) {//租车
            if("1".equals(zflag)){
                if(list_selectModels != null) {
                    for(int i=0;i<list_selectModels.size();i++){
                        if(i==list_selectModels.size()-1){
                            cartypenamestr += list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount();
                        }else{
                            cartypenamestr += list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount()+",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }else{
                if(list_selectModels != null) {
                    for(int i=0;i<list_selectModels.size();i++){
                        if(i==list_selectModels.size()-1){
                            cartypenamestr += list_selectModels.get(i).getCarno();
                        }else{
                            cartypenamestr += list_selectModels.get(i).getCarno()+",";
                        }
                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }
        } else {
            if(list_selectModels != null) {
                for(int i=0;i<list_selectModels.size();i++){
                    if(i==list_selectModels.size()-1){
                        cartypenamestr += list_selectModels.get(i).getCarno();
                    }else{
                        cartypenamestr += list_selectModels.get(i).getCarno()+",";
                    }
                }
            }
            userselectcar_dialog.setText(cartypenamestr);
        }

        userselectcar_dialog.setText(cartypenamestr);

        // Driver names joined by commas, or empty if none was chosen.
        String drivernamestr = "";
        if(list_selectedDriver != null)
        {
            for(int i=0;i<list_selectedDriver.size();i++){
                if(i==list_selectedDriver.size()-1){
                    drivernamestr += list_selectedDriver.get(i).getName();
                }else{
                    drivernamestr += list_selectedDriver.get(i).getName()+",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);

        submit_dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the post starts.
                carDialog.dismiss();

                Map<String, String> reqParmMap = new HashMap<String,String>();
                // An empty sn submits a new order; the sn copied by setOrderData submits against
                // the loaded one.
                if(TextUtils.isEmpty(str_sn)) {
                    reqParmMap.put("sn", "");
                } else {
                    reqParmMap.put("sn", str_sn);
                }
                reqParmMap.put("organid",str_rentcompany_organId);    //租车
                reqParmMap.put("startusetime",usecarDateSelect);
                reqParmMap.put("upplace",uplocationInput);
                reqParmMap.put("downplace",downlocation);
                reqParmMap.put("reason",reason);
                reqParmMap.put("selectcartype",cartypestr);
                reqParmMap.put("selectdriver",driverstr);
                reqParmMap.put("usepersonphone",phoneinputSelect);
                reqParmMap.put("useperson",personnameSelect);
                // The String field zflag, not the boolean computed in submit.
                reqParmMap.put("flag",zflag);
                reqParmMap.put("level",str_selectTaskLevel);
                // The index as text, from the scope spinner or the loaded order.
                reqParmMap.put("scope",str_select_useCarFanwei);
                reqParmMap.put("user",personidSelect);   //用车人id
                // Amount and unit concatenated, for example "3" plus unit 0; setTimeLongTimeLevel
                // splits the same form when an order is reopened.
                reqParmMap.put("days",shichang+dateDanweiSelect);
                reqParmMap.put("renshu",renshu);
                reqParmMap.put("beizu",beizhu);

                reqParmMap.put("index",mCurrentTab);

                reqParmMap.put("shenzhimodel","");


                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCompanyActivity.this,null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // Only "success" shows the server message and finishes. "fail" shows a
                        // fixed toast and keeps the form, and any other result or a null map shows
                        // nothing.
                        if(resultMap != null){
                            String result = (String)resultMap.get("result");
                            String message = (String)resultMap.get("message");
                            if("success".equals(result)){
                                Toast.makeText(ApplyCarToCompanyActivity.this,message,Toast.LENGTH_SHORT).show();
                                finish();
                            }else if("fail".equals(result)){
                                ActivityUtils.toast(ApplyCarToCompanyActivity.this,getString(R.string.submitfailed));
                            }
                        }
                    }
                });
                commAsyncTask.execute(Constant.APPLY_OUT_CAR_URL,reqParmMap);
            }
        });
        // Cancelling only closes the dialog; the form keeps its values.
        cancel_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                carDialog.dismiss();
            }
        });
    }

    /**
     * Joins driver ids with "|"; for example, ids 4 and 9 give "4|9". A null or empty list gives
     * "", which submit treats as no driver.
     */
    private String listToString(List<DriverModel> selectIds) {
        String str = "";
        if( selectIds != null && selectIds.size() != 0) {
            for(int i = 0; i < selectIds.size(); i++) {
                if(i == selectIds.size()-1) {
                    str += selectIds.get(i).getId();
                } else {
                    str += selectIds.get(i).getId() + "|";
                }
            }
        }
        return str;
    }

    /**
     * Same "|" join for car ids, used when there is no rental organ; for example, ids 7 and 8 give
     * "7|8".
     */
    private String carTypeListToString(List<CarTypeModel> models) {
        String str = "";
        if(models != null && models.size() !=0) {
            for(int i = 0; i < models.size(); i++) {
                if(i == models.size() - 1) {
                    str += models.get(i).getId();
                } else {
                    str += models.get(i).getId() + "|";
                }
            }
        }
        return str;
    }
    /**
     * Rental-organ form: each item is "id|count" and items are joined by commas; for example,
     * (7,2) and (8,1) give "7|2,8|1".
     */
    private String carTypeListToString2(List<CarTypeModel> models) {
        String str = "";
        if(models != null && models.size() !=0) {
            for(int i = 0; i < models.size(); i++) {
                if(i == models.size() - 1) {
                    str += models.get(i).getId() + "|" + models.get(i).getSelectedCount();
                } else {
                    str += models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
                }
            }
        }
        return str;
    }

    /**
     * Stops at the first model whose iszhuanche is "1"; a null or empty list, or no match, gives
     * false.
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        boolean flag = false;
        if(listItems != null && listItems.size() != 0) {
            for(CarTypeModel m:listItems) {
                String iszhuanche = m.getIszhuanche();
                if("1".equals(iszhuanche)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
    private TextView tv_usecarPerson;
    private Button btn_submit;
    private AutoCompleteTextView actv_downcarAddr;
    private EditText et_usecarBeizhu;
    private EditText et_usecarHowlong,et_usecarpersonNum;
    private RelativeLayout rl_selectDriver,rl_selectCarType;
    private EditText et_upcarAddr;
    private EditText et_usecarreason;
    private EditText et_phone;
    /**
     * The "sn" extra that triggers loading an order; str_sn holds the sn actually submitted.
     */
    private String str_OrderSN;
    private String str_location;
    /**
     * From the "rentorganid" extra. When empty or null, the car picker, the car encoding and the
     * summary all switch to their individual-car forms.
     */
    private String str_rentcompany_organId;
    private String str_selectDepartmentId;
    /**
     * Scope as an index string, "0" by default.
     */
    private String str_select_useCarFanwei;
    private String str_timeSelected;
    /**
     * The person id sent as "user", set by a person pick or from a loaded order's addUserId.
     */
    private String str_useCarPersionId;
    private String str_usecarPersonName;
    private String[] strs_usecarreason;
    private SelectTimeReceiver timeReceiver;
    /**
     * The reason button currently disabled as the chosen one; null until the first tap.
     */
    private TextView tv_selected;
    /**
     * Only written to a log by SelectTimeReceiver.
     */
    private boolean flag = false;
    //用车申请后的司机选择状态
    private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();

    /**
     * Which address field the shared pop-up fills: true for the down address.
     */
    private boolean isDownAddr = false;
    /**
     * Cache of common addresses; it starts empty, so the first opening fetches it.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
    /**
     * "1" means a car-type selection with counts until the car picker or an edited order sets its own flag.
     */
    private String zflag = "1";
    /**
     * Empty for a new order. setOrderData sets it from a loaded order, and the confirm button
     * sends it as "sn".
     */
    private String str_sn = "";
}
