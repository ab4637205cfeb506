/*
 * Collects, checks and submits a car-rental application and, when launched with an "sn" extra,
 * first loads an existing application to prefill the form. onCreate wires the views, reads user
 * defaults from preferences and the intent, and then starts the network requests. Dropdowns for
 * task level, scope, duration unit, department and use-person write into fields that submitApply
 * later reads. Cars and drivers come back from two selection screens through onActivityResult, and
 * are kept both as model lists and as delimited strings. A confirmation dialog posts the form and,
 * on success, caches it in preferences. A floating overlay button added in onResume restores that
 * cache; date picks arrive by broadcast to a receiver registered for the activity's lifetime.
 */
package com.obvoto.careasy.activity.applycar;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ImageButton;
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
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UpdateOrderBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.location.LocationHelper;
import com.obvoto.careasy.view.AlawaysMarqueeTextView;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.DropDownPopup;
import com.obvoto.careasy.view.NoScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 租车申请页
 */
public class ApplyTonglingRentActivity extends BaseActivity implements View.OnClickListener {
    private boolean dateSelectFlag = false;
    private List<UpLocationModel> upLocations = new ArrayList<>();//常用上车地点列表
    private RelativeLayout popupLayout;//pop根视图
    private LinearLayout popupLoadingLayout;//pop loading frame
    private ListView commonLocationList;//常用地点列表视图
    private NoScrollGridView carTypeGrid;
    private NoScrollGridView driverGrid;
    private String useCarTime;//用车时间
    private List<CarTypeModel> selectedCarTypes;//已经选定的车型列表
    /**
     * Car selection mode: "1" means cars are chosen by type with a count (adapter flag false,
     * dialog shows "type:count"), and "0" means individual cars (adapter flag true, dialog shows
     * car numbers). It is set by fillCarTypes, by the "flag" extra in onActivityResult, and by
     * restoreApplyCache.
     */
    private String carSelectMode = "1";//车辆选择方式
    private ProgressBar locationProgress;//获取上车地点进度条
    private LinearLayout floatView;
    private WindowManager.LayoutParams floatParams = null;
    private WindowManager windowManager;
    private ImageButton floatButton;
    /**
     * Serial number sent as "sn" on submit. It stays empty for a new application and is set by
     * fillOrder from the loaded order.
     */
    private String orderSnValue = "";
    /**
     * The "sn" extra from the launching intent. When it is non-empty, loadOrder runs, and
     * loadDepts skips resetting the department so it does not wipe the loaded values.
     */
    private String orderSn;
    private TextView taskLevelView;//任务等级Text View
    private TextView scopeView;//用车范围Text View
    private DatePickerPopup bottomDialog;//自定义时间弹窗
    private TextView deptView;//用车部门Text View
    private TextView durationUnitView;//时长单位Text View
    private TextView useCarTimeView;//用车时间Text View
    private TextView usePersonView;//用车人Text View
    private EditText useLengthEdit;//用车时长Edit
    private EditText upLocationEdit;//上车地点Edit
    private EditText personNumEdit;//乘车人数Edit
    private EditText phoneEdit;//电话Edit
    private AutoCompleteTextView downLocationEdit;//下车地点Edit
    private String phone;
    private String[] taskTypes;
    private ProgressBar refreshProgress;
    private String[] useCarScopes;
    private ProgressBar deptProgress;//获取部门进度条
    private ContainsEmojiEditText remarkEdit;//备注Edit
    private LinearLayout locationIconLayout;//获取定位LL
    private DateSelectReceiver dateReceiver;
    private String centerOrganId;
    private String organId;
    private LinearLayout reasonContainer;//用车原因容器
    private EditText reasonEdit;//用车原因Edit
    private TextView selectedReasonView;
    /**
     * Used as a log tag in initActionBar.
     */
    public static String className = ApplyTonglingRentActivity.class.getName();
    private RelativeLayout selectCarTypeLayout;//选择车型
    private RelativeLayout selectDriverLayout;//选择司机
    private Button submitButton;//提交编辑
    private String deptId;
    private String deptName;
    private String usePersonId;
    private String usePersonName;
    private ProgressBar personProgress;//获取用车人进度条
    private DropDownPopup driverPopup;
    private PopupWindow commonLocationPopup;//常用地址
    private View popupView;//常用地址pop View
    private String[] reasons;//用车原因备选
    private String userId;
    private String organName;
    private String rentOrganId;
    private String[] durationUnits;//时长单位
    /**
     * Unit text appended to the length for the "days" parameter. It is the first unit by default,
     * lower-cased when picked from the dropdown, and taken verbatim when parsed by fillDuration or
     * restored from the cache.
     */
    private String durationUnit;
    private String centerOrganResult;
    private Button commonLocationButton;
    private Button commonDownButton;//常用下车地点
    /**
     * Six-field id|typename|carno|img|iszhuanche|law entries joined by commas. Only
     * onActivityResult and restoreApplyCache assign it; it is cached on submit.
     */
    private String carTypeStr;//车型拼接字符串
    private LocationHelper locationHelper;
    private String currentLocation;
    private String scope;
    private String taskLevel;
    /**
     * Driver ids handed to the driver selection screen as its preselection. They come from the
     * loaded order, from the selection result, or from the cache.
     */
    private List<String> selectedDriverIds;
    /**
     * Three-field id|name|img entries joined by commas, in the layout parseDrivers reads back.
     */
    private String driverIdsStr;//司机拼接字符串
    /**
     * Full car list returned by the car selection screen, passed back to it on the next open
     * together with the current selection.
     */
    private List<CarTypeModel> carTypeModels;
    /**
     * Starts as an empty list so the clear in onActivityResult and the joins in submitApply work
     * before any driver is chosen.
     */
    private List<DriverModel> drivers = new ArrayList<>();
    /**
     * Decides which edit receives a picked common location: true fills the drop-off edit, false
     * the pick-up edit. Each of the two buttons sets it before toggling the popup.
     */
    private boolean isDownLocation = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The call order matters. initViews must run before initData, which writes phoneEdit, and
        // initData must run before initActionBar, whose title uses organName. It must also run
        // before the init methods that read the string arrays. initLocationPopup must run before
        // any button can toggle the popup. loadOrderIfSn runs last, so order values overwrite the
        // defaults that initScope and initDuration set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_applycar_rent_province);
        initViews();
        initData();
        initActionBar();
        setClickListeners();
        registerDateReceiver();
        loadDepts();
        initReasons();
        initLocationPopup();
        initDuration();
        initTaskLevel();
        initScope();
        loadCenterOrgan();
        loadOrderIfSn();
    }
    private void initActionBar(){
        // Replaces the action bar content with a custom layout holding the title and a back button
        // that finishes the activity.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_test);
       TextView textView= ((AlawaysMarqueeTextView)actionBar.getCustomView().findViewById(R.id.actionbar_title));
        // The title is the apply-car string plus organName between two bracket strings. A missing
        // "organname" extra leaves organName null, which string concatenation renders as the text
        // "null".
        textView.setText(getResources().getString(R.string.applycar)+getString(R.string.zuozhongkuo)+organName+getString(R.string.youzhongkuo));
        Log.e(className, "ApplyTonglingRentActivity");
        Button btnBack = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows only the custom view, not the default title or home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    private void initViews() {
        // Only looks up views and creates the two popup helpers. No listeners are attached here;
        // setClickListeners does that.
        Log.e("gac", "initView");
        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        reasonContainer = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        useCarTimeView = (TextView) findViewById(R.id.txt_usecartime);
        deptView = (TextView) findViewById(R.id.usepersondept);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        commonLocationButton = (Button) findViewById(R.id.btn_common);
        // Date picker popup shown from the use-time view. The chosen date comes back as a
        // broadcast handled by DateSelectReceiver, not as a return value.
        bottomDialog = new DatePickerPopup(ApplyTonglingRentActivity.this);
        bottomDialog.timeMode = 0;
        durationUnitView = (TextView) findViewById(R.id.danwei_time_value);
        locationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useLengthEdit = (EditText) findViewById(R.id.txt_usecarlong);
        downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
        remarkEdit = (ContainsEmojiEditText) findViewById(R.id.ed_beizhu);
        usePersonView = (TextView) findViewById(R.id.useperson);
        submitButton = (Button) findViewById(R.id.submit);
        taskLevelView = (TextView) findViewById(R.id.tasklevel_value);
        scopeView = (TextView) findViewById(R.id.usecarspan);
        refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);
        commonDownButton = (Button) findViewById(R.id.btn_common_down);
        // This shared popup is the one loadUsePersons fills with the use-person names each time
        // persons are loaded.
        driverPopup = new DropDownPopup(ApplyTonglingRentActivity.this);
    }
    private void setClickListeners(){
        // Every view registered here routes to onClick(View), which dispatches by view id.
        useCarTimeView.setOnClickListener(this);
        commonLocationButton.setOnClickListener(this);
        locationIconLayout.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonDownButton.setOnClickListener(this);
    }
    private void initData(){
        reasons = getResources().getStringArray(R.array.user_car_reasons_zulin);
        taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
        // Preference defaults for the logged-in user. The phone number is used to prefill the
        // phone edit when it is non-empty.
        SharedPreferences sp = DialogUtils.getPreferences(this, "user_info_car");
        phone = sp.getString("phone", "");
        userId = sp.getString("id", "");
        centerOrganId = sp.getString("centerOrganid", "");
        organId = sp.getString("organid", "");
        useCarScopes = getResources().getStringArray(R.array.usecar_list);
        Intent intent = getIntent();
        // When the intent carries extras, userId is replaced by the "userid" extra even if that
        // key is absent, in which case it becomes null. rentOrganId, organName and orderSn are
        // only ever set here.
        if (intent != null) {
            Bundle from = intent.getExtras();
            if (from != null) {
                userId = from.getString("userid");
                rentOrganId = from.getString("rentorganid");
                organName = from.getString("organname");
                orderSn=from.getString("sn");
                Log.e("gac", "organName:" + organName + " " + "userId:" + userId + " organid:" + rentOrganId + " organsn:"+orderSn);
            }
        }
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        durationUnits = getResources().getStringArray(R.array.datedanwei);
        // Starting with empty lists lets openCarSelect pass them to the selection screen before
        // any car has been chosen.
        carTypeModels = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();
    }
    private void loadOrderIfSn(){
        // A new application has no "sn" and skips the load. An edit fetches the stored
        // application.
        if(!TextUtils.isEmpty(orderSn)) {
            loadOrder(orderSn);
        }
    }
    private void loadOrder(String sn) {
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        // No progress view is passed, so nothing on screen shows the load.
        HttpRequestTask orderRequestTask = new HttpRequestTask(ApplyTonglingRentActivity.this, null);
        orderRequestTask.setRequestType(0);
        orderRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> head) {
                // A failed result shows the server message. On success the "model" JSON is parsed,
                // its "apply" entry is converted by Gson into UpdateOrderBean, and a non-null bean
                // is copied into the form by fillOrder.
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showAlert(ApplyTonglingRentActivity.this, resultMap.get("message").toString());
                }else{
                    Map extra = JsonUtils.toMap(resultMap.get("model").toString());
                    String orderStr = extra.get("apply").toString();
                    Gson gson = new Gson();
                    UpdateOrderBean orderBean = gson.fromJson(orderStr.toString(), UpdateOrderBean.class);
                    if(orderBean != null){
                        fillOrder(orderBean);
                    }
                }
            }
        });
        orderRequestTask.execute(ApiConstants.APPLY_DETAIL, params);
    }
    private void fillOrder(UpdateOrderBean bean) {
        // Keeping the serial number makes the later submit send it as "sn", as an update of this
        // application.
        orderSnValue=bean.getSn();
        // Each block below copies a non-empty field into both its backing field and its view.
        // Empty fields leave the defaults from initScope, initDuration and initData in place.
        if(!TextUtils.isEmpty(bean.getLevel())){
            taskLevel=bean.getLevel();
            taskLevelView.setText(bean.getLevel());
        }
        Log.e("gac","scope:"+bean.getScope());
        if (!TextUtils.isEmpty(bean.getScope())) {
            scope=bean.getScope();
            // The stored scope is an index into useCarScopes, the same form initScope writes. For
            // example, "2" shows useCarScopes[2]. A non-numeric value throws
            // NumberFormatException, and an index outside the array throws
            // ArrayIndexOutOfBoundsException.
            int scope=Integer.parseInt(this.scope);
            scopeView.setText(useCarScopes[scope]);
        }
        if(bean.getDept() != null) {
            String deptEdit = bean.getDept().getDeptname();
            if(!TextUtils.isEmpty(deptEdit)) {
                deptName=deptEdit;
                deptView.setText(deptEdit);
            }
            String id=bean.getDept().getId();
            if(!TextUtils.isEmpty(id)) {
                deptId=id;
                // Loading persons for the order's department prepares the use-person dropdown. Its
                // callback shows usePersonName, which is set a few lines below; the request is
                // asynchronous, so the name is in place by then.
                loadUsePersons(deptId);
            }

        }
        String person=bean.getUseperson();
        // The id is taken even when empty, unlike the name and phone below, which are only copied
        // when non-empty.
        usePersonId=bean.getAddUserId();
        if(!TextUtils.isEmpty(person)) {
            usePersonName=person;
            usePersonView.setText(person);
        }
        String usePhone=bean.getUsepersonphone();
        if(!TextUtils.isEmpty(usePhone)) {
            phoneEdit.setText(usePhone);
            phone=usePhone;
        }
        String time=bean.getStartusetime();
        if(!TextUtils.isEmpty(time)) {
            useCarTime=time;
            useCarTimeView.setText(time);
        }
        String num=bean.getRenshu();
        if(!TextUtils.isEmpty(num)) {
            personNumEdit.setText(num);
        }
        // Splits the stored duration text into its number and unit.
        fillDuration(bean);

        String upPlace=bean.getUpplace();
        if(!TextUtils.isEmpty(upPlace)) {
            upLocationEdit.setText(upPlace);
        }
        String downPlace=bean.getDownplace();
        if(!TextUtils.isEmpty(downPlace)) {
            downLocationEdit.setText(downPlace);
        }
        String reason=bean.getReason();
        if(!TextUtils.isEmpty(reason)) {
            reasonEdit.setText(reason);
        }
        String beizu=bean.getBeizu();
        if(!TextUtils.isEmpty(beizu)) {
            remarkEdit.setText(beizu);
        }
        // fillDrivers, parseIds and fillCarTypes all read the delimited strings stored in the
        // order. Drivers and their ids both come from the same "selectdriver" value.
        fillDrivers(bean);
        String driverIdStr=bean.getSelectdriver();
        selectedDriverIds=parseIds(driverIdStr);
        fillCarTypes(bean);

    }
    private void fillDuration(UpdateOrderBean bean){
        // The stored "days" value is length plus unit text, the same form the submit builds from
        // the edit and durationUnit.
        String length=bean.getDays();
        String unit=null;
        String lengthStr=null;
        if(!TextUtils.isEmpty(length)){
            // The first and third units are matched by suffix. Anything else, including text with
            // no matching suffix, falls back to the second unit. For example, with units U0, U1
            // and U2, "3U0" gives unit U0 and length "3", while a bare "5" gives unit U1 and
            // length "5". At least three units are required.
            if(length.endsWith(durationUnits[0])){
                unit=durationUnits[0];
            }else if(length.endsWith(durationUnits[2])){
                unit=durationUnits[2];
            }else{
                unit=durationUnits[1];
            }
            if(!TextUtils.isEmpty(unit)) {
                durationUnit=unit;
                durationUnitView.setText(unit);
                // The suffix is only stripped when it is actually present, so the fallback case
                // keeps the whole text as the length.
                lengthStr=length.endsWith(unit)?length.substring(0,length.length()-unit.length()):length;
            }

            if(!TextUtils.isEmpty(lengthStr)){
                useLengthEdit.setText(lengthStr);
            }
        }
    }
    public void fillCarTypes(UpdateOrderBean bean){

        // Two stored formats are handled. "selectcartype" lists types with counts, and is used
        // when present. Otherwise "selectcar" lists individual cars. The literal text "null"
        // counts as absent for both.
        String cartypeStr=null;
        String carStr=null;
        List<CarTypeModel> carTypeModelList=new ArrayList<>();
        cartypeStr=bean.getSelectcartype();
        Log.e("gac","cartype:"+cartypeStr);
        if(!TextUtils.isEmpty(cartypeStr)&&!"null".equals(cartypeStr)) {
            String[] cartypeStrings=cartypeStr.split(",");
            // Each comma entry must have at least four pipe fields, and the fourth must be an
            // integer. For example, "7|Sedan|a.png|2" gives id 7, type Sedan, image a.png and
            // count 2. Shorter entries throw ArrayIndexOutOfBoundsException.
            for(int i=0;i<cartypeStrings.length;i++){

                String[] item=cartypeStrings[i].split("\\|");
                CarTypeModel carTypeModel=new CarTypeModel();
                //id + "|" + typename + "|" + img + "|" + selectcount
                carTypeModel.setId(item[0]);
                carTypeModel.setTypename(item[1]);
                carTypeModel.setImg(item[2]);
                carTypeModel.setSelectedCount(Integer.parseInt(item[3]));
                carTypeModelList.add(carTypeModel);
            }
            // Type mode leaves carSelectMode at its default "1" and builds the adapter with flag
            // false, matching onActivityResult's handling of mode "1".
            selectedCarTypes=carTypeModelList;
            CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyTonglingRentActivity.this, selectedCarTypes, false);
            carTypeGrid.setAdapter(carTypeAdapter);
        }else{
            carStr=bean.getSelectcar();
            Log.e("gac","cars:"+carStr);
            if(!TextUtils.isEmpty(carStr)&&!"null".equals(carStr)) {
                String[] carStrings=carStr.split(",");
                for(int i=0;i<carStrings.length;i++){
                    // Per-car entries are read as id, an unused second field, car number and
                    // image. Each car counts once and is marked selected.
                    String[] item=carStrings[i].split("\\|");
                    CarTypeModel carTypeModel=new CarTypeModel();
                    carTypeModel.setId(item[0]);
                    carTypeModel.setCarno(item[2]);
                    carTypeModel.setImg(item[3]);
                    carTypeModel.setSelectedCount(1);
                    carTypeModel.setIsSelected(true);
                    carTypeModelList.add(carTypeModel);
                }
                selectedCarTypes=carTypeModelList;
                // Switches to per-car mode so the confirm dialog lists car numbers and
                // openDriverSelect can detect a single car whose iszhuanche is "1".
                carSelectMode="0";
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyTonglingRentActivity.this, selectedCarTypes, true);
                carTypeGrid.setAdapter(carTypeAdapter);
            }
        }

    }
    public void fillDrivers(UpdateOrderBean bean) {
        String driverStr = null;
        List<DriverModel> driverModels = null;

        // selectdriver
        driverStr = bean.getSelectdriver();
        // With an empty "selectdriver" value, drivers keeps its previous list and the grid keeps
        // its previous adapter.
        if (!TextUtils.isEmpty(driverStr)) {
            String[] driverStrings = driverStr.split(",");
            driverModels = new ArrayList<>();
            for (int i = 0; i < driverStrings.length; i++) {
                // Each entry needs at least three pipe fields, id|name|img; fewer throw
                // ArrayIndexOutOfBoundsException.
                String[] item = driverStrings[i].split("\\|");
                DriverModel driverModel = new DriverModel();
                //id + "|" + name + "|" + img
                driverModel.setId(item[0]);
                driverModel.setName(item[1]);
                driverModel.setImg(item[2]);
                driverModels.add(driverModel);
            }
            drivers = driverModels;
            DriverAdapter driverAdapter = new DriverAdapter(ApplyTonglingRentActivity.this, drivers);
            driverGrid.setAdapter(driverAdapter);
        }

    }
    /**
     * Keeps only the first pipe field of each comma entry. For example, "12|A|a.png,15|B|b.png"
     * gives ["12", "15"]. Null or empty input returns an empty list, never null.
     */
    private List<String> parseIds(String idsStr){
        List<String> ids=new ArrayList<>();
        if(!TextUtils.isEmpty(idsStr)) {
            String[] idsArray = idsStr.split(",");
            for (int i = 0; i < idsArray.length; i++) {
                String[] item = idsArray[i].split("\\|");
                if(item != null){
                    ids.add(item[0]);
                }
            }
        }
        return ids;

    }
    private void initTaskLevel(){
        // The popup shows the task types from resources. A pick shows the text and stores it
        // lower-cased in taskLevel, though submitApply later re-reads taskLevel from the view
        // text.
        final List<String> datas = new ArrayList<String>();

        for (int i = 0; i < taskTypes.length; i++) {
            datas.add(taskTypes[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(ApplyTonglingRentActivity.this, datas);
        adapter.setItems(datas, 0);
        final DropDownPopup popup = new DropDownPopup(ApplyTonglingRentActivity.this);
        popup.setOptionAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int index) {
                if (index >= 0 && index <= datas.size()) {
                    String typeStr = datas.get(index);
                    taskLevelView.setText(typeStr.toString());
                    taskLevel = typeStr.toLowerCase();
                }
            }
        });
        taskLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching the popup width to the anchor on each open keeps it aligned with the
                // view's current size.
                popup.setWidth(taskLevelView.getWidth());
                popup.showAsDropDown(taskLevelView);
            }
        });
    }
    private void initScope(){
        // Scope is stored as the picked index in string form. For example, picking the third entry
        // stores "2", which is sent as "scope" and read back as an index by fillOrder.
        final String[] typeNames = useCarScopes;
        final List<String> datas = new ArrayList<String>();

        for (int i = 0; i < typeNames.length; i++) {
            datas.add(typeNames[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(ApplyTonglingRentActivity.this, datas);
        adapter.setItems(datas, 0);
        // Defaults to the first scope, so a new form always has a scope value.
        scopeView.setText(useCarScopes[0]);
        scope = "0";
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setOptionAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int index) {
                if (index >= 0 && index <= datas.size()) {
                    String typeStr = datas.get(index);
                    scopeView.setText(typeStr.toString());
                    scope = index + "";
                }
            }
        });
        scopeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(scopeView.getWidth());
                popup.showAsDropDown(scopeView);
            }
        });
    }
    private void initReasons(){
        Log.e("gac","initUserCarReasonView");
        // One button is inflated per reason, in array order, each tagged with its index. Tapping
        // one copies its text into reasonEdit through ReasonClickListener.
        for(int i = 0; i< reasons.length; i++){
            View view = View.inflate(this,R.layout.car_easy_applycar_reason_button,null);
            TextView reasonView = (TextView) view.findViewById(R.id.tv);
            reasonView.setText(reasons[i]);

            reasonView.setTag(i+"");
            reasonView.setOnClickListener(new ReasonClickListener());
            reasonContainer.addView(view);
        }
    }
    private void initDuration(){

        final List<String> datas = new ArrayList<String>();

        for (int i = 0; i < durationUnits.length; i++) {
            datas.add(durationUnits[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(ApplyTonglingRentActivity.this, datas);
        adapter.setItems(datas, 0);
        // Defaults the unit to the first entry. fillDuration or a dropdown pick may replace it.
        durationUnitView.setText(durationUnits[0]);

        durationUnit = durationUnits[0];
        final DropDownPopup popup = new DropDownPopup(ApplyTonglingRentActivity.this);
        popup.setOptionAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int index) {
                if (index >= 0 && index <= datas.size()) {
                    String typeStr = datas.get(index);

                    durationUnitView.setText(typeStr.toString());

                    durationUnit = typeStr.toLowerCase();

                }
            }
        });
        durationUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(durationUnitView.getWidth());
                popup.showAsDropDown(durationUnitView);
            }
        });
    }
    private void showDatePicker(){
        // The popup is anchored at the bottom of the root view. The picked date reaches useCarTime
        // only through DateSelectReceiver.
        bottomDialog.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);

    }
    private void loadCenterOrgan(){
        Map<String, String> centerParameter = new HashMap<>();
        // Sends the center organ id read from preferences in initData. The callback only stores
        // the result string, and ignores a null result map.
        centerParameter.put("organid", centerOrganId);
        HttpRequestTask centerOrganRequestTask = new HttpRequestTask(this, refreshProgress);
        centerOrganRequestTask.setRequestType(1);
        centerOrganRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> head) {
                if (null != resultMap) {
                    String result = (String) resultMap.get("result");
                    centerOrganResult = result;
                }

            }
        });
        centerOrganRequestTask.execute(ApiConstants.CENTER_ORGAN_CHECK, centerParameter);
    }
    private void loadDepts() {
        Log.e("gac", "初始化部门信息");
        HttpRequestTask deptsRequestTask;
        // The department progress bar is passed to the task, which shows it during the request. No
        // parameters are sent.
        deptsRequestTask = new HttpRequestTask(this, deptProgress);
        deptsRequestTask.setRequestType(1);
        deptsRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> head) {
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showAlert(ApplyTonglingRentActivity.this, resultMap.get("message").toString());
                }else{
                    Log.e("gac","gacgacresultMap:"+resultMap);
                    Map extra = JsonUtils.toMap(resultMap.get("model").toString());
                    String extraStr = extra.get("list").toString();
                    // The department list is parsed from the "list" entry of the "model" JSON. An
                    // empty list shows an alert and attaches no click listener to deptView, so no
                    // department can be picked in that case.
                    final List<SpinnerModel> datas = JsonUtils.fromJson(extraStr, new TypeToken<List<SpinnerModel>>() {});
                    if (datas == null || datas.size() == 0) {
                        DialogUtils.showAlert(ApplyTonglingRentActivity.this, getString(R.string.nodept));
                    } else {
                        List<String> mStringList = new ArrayList<>();
                        for(int i=0;i<datas.size();i++){
                            mStringList.add(datas.get(i).getDeptname());

                        }
                        final OptionListAdapter adapter = new OptionListAdapter(ApplyTonglingRentActivity.this, mStringList);
                        adapter.setItems(mStringList, 0);
                        // Only a new application resets the department. Id "-1" is the marker that
                        // loadUsePersons refuses, and the empty name makes submitApply's
                        // department check fail until one is picked. For an edit, the values from
                        // fillOrder are kept.
                        if(TextUtils.isEmpty(orderSn)) {
                            deptId = "-1";
                            deptName = "";
                        }
                        final DropDownPopup popup = new DropDownPopup(ApplyTonglingRentActivity.this);
                        popup.setOptionAdapter(adapter);
                        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int index) {
                                if (index >= 0 && index <= datas.size()) {
                                    // Picking a department resets the person selection (id "-1",
                                    // empty name, empty phone field) and reloads persons for the
                                    // new department. phoneEdit keeps its text, and submitApply
                                    // reads phone back from it.
                                    String typeStr = datas.get(index).getDeptname();
                                    deptView.setText(typeStr.toString());
                                    deptName = typeStr + "";
                                    deptId = datas.get(index).getId();
                                    usePersonView.setText("");
                                    usePersonId = "-1";
                                    usePersonName = "";
                                    phone = "";
                                    usePersonView.setHint(R.string.selectusecarperson);
                                    loadUsePersons(deptId);
                                }
                            }
                        });
                        deptView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.setWidth(deptView.getWidth());
                                popup.showAsDropDown(deptView);
                            }
                        });
                    }
                }

            }
        });
        deptsRequestTask.execute(ApiConstants.DEPT_LIST, null);
    }
    private void toggleCommonLocation(){
        // commonLocationPopup must already exist, which initLocationPopup ensures in onCreate;
        // otherwise the show call below throws.
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else
        {
            commonLocationPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            // Locations fetched once are cached in upLocations, so later opens reuse them without
            // a request.
            if(upLocations!=null&&upLocations.size()>0){
                UpLocationAdapter upLocationAdapter = new UpLocationAdapter(ApplyTonglingRentActivity.this,upLocations);
                commonLocationList.setAdapter(upLocationAdapter);
            }else {
                loadUpLocations();
            }
        }
    }
    private void loadUpLocations(){
        // The popup's own loading layout serves as the progress view while the list loads.
        HttpRequestTask userCarRequestTask = new HttpRequestTask(ApplyTonglingRentActivity.this, popupLoadingLayout);
        userCarRequestTask.setRequestType(1);
        userCarRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> head) {
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showAlert(ApplyTonglingRentActivity.this, resultMap.get("message").toString());
                } else {
                    Map extra = JsonUtils.toMap(resultMap.get("model").toString());
                    String extraStr = extra.get("list").toString();
                    List<UpLocationModel> taskPOJOList = JsonUtils.fromJson(extraStr, new TypeToken<List<UpLocationModel>>() {});
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // An empty or missing list closes the popup and shows a message, leaving
                    // upLocations unchanged.
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        dismissLocationPopup();
                        showMessage(getString(R.string.nouplocation));

                    } else {
                        // Storing the list keeps the item click handler, which indexes
                        // upLocations, in line with the adapter built from the same list.
                        upLocations = taskPOJOList;
                        UpLocationAdapter upLocationAdapter = new UpLocationAdapter(ApplyTonglingRentActivity.this,upLocations);
                        commonLocationList.setAdapter(upLocationAdapter);
                    }
                }

            }
        });
        userCarRequestTask.execute(ApiConstants.UP_LOCATION_LIST, null);
    }
    private void dismissLocationPopup(){
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        }
    }
    private void initLocationPopup(){
        popupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        // The popup spans the width and wraps its height. Its background is half-transparent
        // black, and it is focusable and closes on outside touches.
        commonLocationPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        commonLocationPopup.setBackgroundDrawable(dw);
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popupLayout = (RelativeLayout) popupView.findViewById(R.id.pop_layout);
        popupLoadingLayout= (LinearLayout) popupView.findViewById(R.id.loadingpar);
        commonLocationList = (ListView) popupView.findViewById(R.id.uplocationlistView);
        popupLayout.setOnClickListener(this);
        // This listener replaces the one set on the line above, so tapping the popup root only
        // dismisses the popup.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
                    commonLocationPopup.dismiss();
                }
            }
        });
        commonLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes upLocations directly, which holds because the adapter was
                // built from that same list.
                UpLocationModel upLocationModel = upLocations.get(position);
                if (upLocationModel != null) {
                    if(isDownLocation) {
                        downLocationEdit.setText(upLocationModel.getAddress());
                        commonLocationPopup.dismiss();
                    }else{
                        upLocationEdit.setText(upLocationModel.getAddress());
                        commonLocationPopup.dismiss();
                    }
                }
            }
        });

    }
    private void loadUsePersons(final String deptId){
        // Department id "-1", the unselected marker from loadDepts, shows the no-person alert and
        // sends no request.
        if(TextUtils.isEmpty("id")||"-1".equals(deptId)){
            DialogUtils.showAlert(ApplyTonglingRentActivity.this, getString(R.string.noperson));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("deptid", ""+deptId);
        HttpRequestTask personsRequestTask = new HttpRequestTask(ApplyTonglingRentActivity.this, personProgress);
        personsRequestTask.setRequestType(1);
        personsRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> head) {
                Log.e("gac", "Use car person info resultMap:" + resultMap);
                String   result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showAlert(ApplyTonglingRentActivity.this, resultMap.get("message").toString());
                } else {
                    final List<String> stringDatas = new ArrayList<>();

                    // A fresh adapter is built on every load, so the person list always matches
                    // the latest department.
                    final OptionListAdapter adapter = new OptionListAdapter(ApplyTonglingRentActivity.this, stringDatas);
                    Map extra = JsonUtils.toMap(resultMap.get("model").toString());
                    String extraStr = extra.get("list").toString();
                    final List<SpinnerModel> persons = JsonUtils.fromJson(extraStr, new TypeToken<List<SpinnerModel>>() {
                    });
                    System.out.println("taskPOJOList: " + (persons == null ? 0 : persons.size()));

                    // With no persons, the shared popup gets an empty adapter and the shown name
                    // is cleared. A click listener attached by an earlier load stays on
                    // usePersonView.
                    if (persons == null || persons.size() == 0) {
                        driverPopup.setOptionAdapter(adapter);
                        usePersonView.setText("");
                        DialogUtils.showAlert(ApplyTonglingRentActivity.this, getString(R.string.noperson));
                    } else {
                        for (int i = 0; i < persons.size(); i++) {
                            stringDatas.add(persons.get(i).getRealname());
                        }
                        adapter.setItems(stringDatas, 0);
                        // Shows usePersonName, which fillOrder or restoreApplyCache may already
                        // have set, so the chosen person survives the reload.
                        usePersonView.setText(usePersonName);
                        usePersonView.setHint(R.string.selectusecarperson);
                        driverPopup.setOptionAdapter(adapter);
                        driverPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int index) {
                                if (index >= 0 && index <= stringDatas.size()) {
                                    String typeStr = stringDatas.get(index);
                                    usePersonView.setText(typeStr.toString());
                                    usePersonName = typeStr+"";
                                    // The picked position indexes persons and stringDatas alike,
                                    // since the names were added in the same order. The pick also
                                    // copies that person's phone into the phone field and edit.
                                    usePersonId = persons.get(index).getId();
                                    Log.e("gac", "usecarPersonId" + usePersonId);
                                    phone = persons.get(index).getPhone();
                                    phoneEdit.setText(phone);
                                }
                            }
                        });
                        usePersonView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                driverPopup.setWidth(usePersonView.getWidth());
                                driverPopup.showAsDropDown(usePersonView);
                            }
                        });
                    }

                }

            }
        });
        personsRequestTask.execute(ApiConstants.DEPT_PERSON_LIST, params);
    }
    private void locateCurrent(){
        // A new helper is created on each tap of the location icon.
        locationHelper = new LocationHelper(getApplicationContext());
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return fetchLocation((String[]) params);
            }
            @Override
            protected void onPostExecute(Object o) {
                showLocation((String) o);
            }
            @Override
            protected void onPreExecute() {
                locationProgress.setVisibility(View.VISIBLE);
            }
            protected String fetchLocation(String... objects) {
                String address = null;
                // Repeats getAddress until it returns a non-null value, so the task finishes only
                // once an address or the text "error" comes back.
                while (address == null) {
                    address = locationHelper.getAddress();
                }
                // currentLocation is written here on the background thread. submitApply later
                // overwrites it with the pick-up edit's text.
                currentLocation = address;
                return currentLocation;
            }
            protected void showLocation(String currentLoaction) {
                locationProgress.setVisibility(View.GONE);
                // The text "error" from getAddress means the lookup failed. Any other text becomes
                // the pick-up location.
                if (currentLoaction.equals("error")) {
                    showMessage(getString(R.string.currentloactionfailed));
                } else {
                    upLocationEdit.setText(currentLoaction);
                }

            }
        }.execute(new String[0]);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The overlay is removed on pause and re-added by onResume, so at most one overlay window
        // exists at a time. A null floatView means adding it failed or it was already removed.
        if(floatView != null){
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        showFloatButton();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with registerDateReceiver in onCreate.
        unregisterDateReceiver();
        if(floatView != null){
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
    private  void openDriverSelect(){
        String markedCarId="";
        // A car id is passed only in per-car mode with exactly one selected car whose iszhuanche
        // is "1". Every other case sends an empty "carids".
        if(!TextUtils.isEmpty(carSelectMode)&&"0".equals(carSelectMode)&&selectedCarTypes!=null&&selectedCarTypes.size()==1){
            String isZhuanche=selectedCarTypes.get(0).getIszhuanche();
            if(!TextUtils.isEmpty(isZhuanche)&&"1".equals(isZhuanche)){
                markedCarId=selectedCarTypes.get(0).getId();
            }

        }
        Intent intent=new Intent(ApplyTonglingRentActivity.this,MySelectDriverActivity.class);
        Bundle bundle=new Bundle();
        // The cast holds for lists from parseIds and getStringArrayListExtra, both ArrayLists. A
        // null list, as before any order or selection, is passed as null.
        bundle.putStringArrayList("selectIds",(ArrayList<String>)selectedDriverIds);
        bundle.putString("userid",userId);
        bundle.putString("carids",markedCarId);
        // Defaulting the field itself means that after the first driver selection, rentOrganId
        // counts as non-empty in onActivityResult and showConfirmDialog.
        if(TextUtils.isEmpty(rentOrganId)){
            rentOrganId="-1";
        }
        Log.e("gac","rentcompany:"+rentOrganId);
        bundle.putString("rentorganid",rentOrganId);
        intent.putExtras(bundle);
        // Request code 1 routes the result to the driver branch of onActivityResult.
        startActivityForResult(intent, 1);
    }
    private void openCarSelect(){
        Intent intent=new Intent(ApplyTonglingRentActivity.this,MySelectCarSelfActivity.class);
        intent.putExtra("carSelect",0);
        Bundle bundle=new Bundle();
        bundle.putSerializable("selectModels",(Serializable) selectedCarTypes);
        bundle.putSerializable("carTypeModels",(Serializable) carTypeModels);
        bundle.putString("userid",userId);
        bundle.putString("rentorganid",rentOrganId);
        intent.putExtras(bundle);
        // Request code 0 routes the result to the car branch of onActivityResult.
        startActivityForResult(intent, 0);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Either branch applies whenever data is non-null, whatever the resultCode.
        if(requestCode==1&&data!=null){
            // The old list is cleared before the field is pointed at the returned list. If the
            // extra is missing, drivers becomes null, which joinDriverIds and showConfirmDialog
            // both tolerate.
            drivers.clear();
            drivers= data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds=data.getStringArrayListExtra("selectIds");
            //自组拼接字符串id|name|img
            driverIdsStr = serializeDrivers(drivers);
            DriverAdapter driverAdapter=new DriverAdapter(ApplyTonglingRentActivity.this,drivers);
            driverGrid.setAdapter(driverAdapter);
        }else if(requestCode==0&&data!=null){
            Bundle bundle =data.getExtras();
            if(bundle!=null){
                // The returned "flag" becomes carSelectMode, and the returned lists replace both
                // the selection and the full car list.
                carSelectMode=bundle.getString("flag");
                selectedCarTypes=(List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels=(List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                //自组拼接字符串
                carTypeStr = serializeCarTypes(selectedCarTypes);
                // With a rental organ id, mode "1" shows types with counts (flag false) and any
                // other mode shows individual cars (flag true). Without one, cars are always shown
                // individually.
                if(!TextUtils.isEmpty(rentOrganId)) {
                    if (!TextUtils.isEmpty(carSelectMode)&&"1".equals(carSelectMode)) {
                        CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyTonglingRentActivity.this, selectedCarTypes, false);
                        carTypeGrid.setAdapter(carTypeAdapter);
                    } else {
                        CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyTonglingRentActivity.this, selectedCarTypes, true);
                        carTypeGrid.setAdapter(carTypeAdapter);
                    }
                }else{
                    CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyTonglingRentActivity.this, selectedCarTypes, true);
                    carTypeGrid.setAdapter(carTypeAdapter);
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        // popupLayout was registered with this listener too, but initLocationPopup replaced that,
        // so only the ids below reach here.
        switch (v.getId()){
            case R.id.submit:
                submitApply();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;
            case R.id.dingweilocationicon:
                locateCurrent();
                break;
            case R.id.btn_common:
                isDownLocation=false;
                toggleCommonLocation();
                break;
            case R.id.btn_common_down:
                isDownLocation=true;
                toggleCommonLocation();
                break;
            case R.id.selectcartype:
                openCarSelect();
                break;
            case R.id.selectdriver:
                openDriverSelect();
                break;
            default:
                break;
        }
    }
    private void registerDateReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action checked in DateSelectReceiver.onReceive. The receiver stays
        // registered until onDestroy.
        intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver,intentFilter);
    }
    private void unregisterDateReceiver(){
        unregisterReceiver(dateReceiver);
    }
    private void submitApply(){
        // Field values are re-read from the views, so text typed directly into the edits overrides
        // what the dropdowns stored.
        taskLevel=taskLevelView.getText().toString().trim();
        phone=phoneEdit.getText().toString().trim();
        useCarTime=useCarTimeView.getText().toString().trim();
        String personCount=personNumEdit.getText().toString().trim();
        String scopeStr=scopeView.getText().toString().trim();
        String timelength=useLengthEdit.getText().toString().trim();
        currentLocation=upLocationEdit.getText().toString().trim();
        String downLocation=downLocationEdit.getText().toString().trim();
        String reason=reasonEdit.getText().toString().trim();
        String remark=remarkEdit.getText().toString().trim();
        // Ids are joined with "|". For example, drivers 3 and 8 give "3|8", and no drivers give
        // "".
        String driverIds=joinDriverIds(drivers);
        String carTypeIds=joinCarTypeIds(selectedCarTypes);
        // A driver is required only when some selected car has iszhuanche "1"; see hasZhuanche.
        boolean isZhuanche=hasZhuanche(selectedCarTypes);
        if(TextUtils.isEmpty(scope)||TextUtils.isEmpty(scopeStr)){
            showMessage(getString(R.string.fanweiusenull));
        }
        // From here on the checks form one chain, and the first empty field shows its message.
        // Person count, drop-off location and remark are not checked. Only when every check passes
        // does the confirmation dialog open.
        if(TextUtils.isEmpty(deptId)||TextUtils.isEmpty(deptName)){
            showMessage(getString(R.string.deptnotnull));
        }
        else if(TextUtils.isEmpty(usePersonName)){
            showMessage(getString(R.string.deptpersonnotnull));
        }
        else if(TextUtils.isEmpty(phone)){
            showMessage(getString(R.string.usephonenotnull));
        } else if(TextUtils.isEmpty(useCarTime)){
            showMessage(getString(R.string.usecartimenotnull));
        } else if(TextUtils.isEmpty(timelength)){
            showMessage(getString(R.string.shichangnotnull));

        } else if(TextUtils.isEmpty(currentLocation)){
            showMessage(getString(R.string.uolocationnull));

        } else if(TextUtils.isEmpty(reason)){
            showMessage(getString(R.string.reasonnull));

        } else if(TextUtils.isEmpty(carTypeIds)){
            showMessage(getString(R.string.carnull));
        } else if(isZhuanche&&TextUtils.isEmpty(driverIds)){
            showMessage(getString(R.string.selectzhuanchedriver));
        } else{
            showConfirmDialog(deptId, deptName, usePersonId, usePersonName, phone, useCarTime, personCount, timelength, durationUnit, currentLocation, downLocation, reason, remark, carTypeIds, driverIds);
        }


    }
    private void showConfirmDialog(String deptId, String deptName, String personId, String personName, String phone, String useCarTime, String personNum, String longtime, String longtimeUnit, String upLocation, String downLocation, String reason, String remark, String cars, String driverIds) {
        // Copies the arguments into final locals so the submit listener below can read them.
        final String useCarPersonId=personId;
        final String useCarPersonName=personName;
        final String usePhone=phone;
        final String usecarTime=useCarTime;
        final String personNumCar=personNum;
        final String timeDuration=longtime;
        final String danweiTime=longtimeUnit;
        final String upLoca=upLocation;
        final String downLoca=downLocation;
        final String useReason=reason;
        final String beizu=remark;
        final String carId=cars;
        final String driverId=driverIds;
        final SharedPreferences sp = getSharedPreferences("currentposition", MODE_PRIVATE);
        // The saved tab from the "currentposition" preferences is sent as "index".
        final String mCurrentTab = sp.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: "+mCurrentTab);
        // Inflates the summary layout inside a dialog built by DialogUtils and fills each line
        // from the checked values.
        View view = View.inflate(ApplyTonglingRentActivity.this, R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog dialog = DialogUtils.createDialog(this, view,getString(R.string.orderdetails), 1.0f, 0.5f);
        TextView leveltaskDialog = (TextView) view.findViewById(R.id.leveltask_dialog);
        TextView useScopeDialog = (TextView) view.findViewById(R.id.usercarspan_dialog);
        TextView useDeptDialog = (TextView) view.findViewById(R.id.userdepte_dialog);
        TextView usePersonDialog = (TextView) view.findViewById(R.id.userperson_dialog);
        TextView usePersonPhoneDialog = (TextView) view.findViewById(R.id.userpersonphone_dialog);
        TextView useCarTimeDaialog = (TextView) view.findViewById(R.id.usercartime_dialog);
        TextView usePersonNumDialog = (TextView) view.findViewById(R.id.userpersonnum_dialog);
        TextView useCarTimeLongDialog = (TextView) view.findViewById(R.id.usercarlong_dialog);
        TextView useUpLocationDialog = (TextView) view.findViewById(R.id.useruplocation_dialog);
        TextView useDownLocationDialog = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
        TextView useReasonDialog = (TextView) view.findViewById(R.id.userreason_dialog);
        TextView useBeizhu = (TextView) view.findViewById(R.id.userbeizhu_dialog);
        TextView selectCarDialog = (TextView) view.findViewById(R.id.userselectcar_dialog);
        TextView selectedDrivers = (TextView) view.findViewById(R.id.userselectdriver_dialog);
        Button dialogSubmit = (Button) view.findViewById(R.id.submit_dialog);
        Button dialogCancel = (Button) view.findViewById(R.id.cancel_button);

        leveltaskDialog.setText(taskLevel);
        useScopeDialog.setText(scopeView.getText().toString());
        useDeptDialog.setText(deptName);
        usePersonDialog.setText(useCarPersonName);
        usePersonPhoneDialog.setText(usePhone);
        useCarTimeDaialog.setText(usecarTime);
        usePersonNumDialog.setText(personNumCar);
        // Shows length and unit together, the same text later sent as "days".
        useCarTimeLongDialog.setText(timeDuration+danweiTime);
        useUpLocationDialog.setText(upLoca);
        useDownLocationDialog.setText(downLoca);
        useReasonDialog.setText(useReason);
        useBeizhu.setText(beizu);
        String cartypeSTr="";
        // The car summary follows the same rule as the grid. With a rental organ id and mode "1"
        // it lists "type:count", for example "Sedan:2,Van:1". Otherwise it lists car numbers
        // separated by commas.
        if(!TextUtils.isEmpty(rentOrganId)){
            if("1".equals(carSelectMode)){
                if(selectedCarTypes!=null){
                    for(int i=0;i<selectedCarTypes.size();i++){
                        if(i==selectedCarTypes.size()-1){
                            cartypeSTr+=selectedCarTypes.get(i).getTypename()+":"+selectedCarTypes.get(i).getSelectedCount();
                        }else{
                            cartypeSTr+=selectedCarTypes.get(i).getTypename()+":"+selectedCarTypes.get(i).getSelectedCount()+",";
                        }

                    }
                }
                selectCarDialog.setText(cartypeSTr);
            }else{
                if(selectedCarTypes!=null){
                    for(int i=0;i<selectedCarTypes.size();i++){
                        if(i==selectedCarTypes.size()-1){
                            cartypeSTr+=selectedCarTypes.get(i).getCarno();
                        }else{
                            cartypeSTr+=selectedCarTypes.get(i).getCarno()+",";
                        }


                    }
                }
                selectCarDialog.setText(cartypeSTr);
            }
        }else{
            if(selectedCarTypes!=null){
                for(int i=0;i<selectedCarTypes.size();i++){
                    if(i==selectedCarTypes.size()-1){
                        cartypeSTr+=selectedCarTypes.get(i).getCarno();
                    }else{
                        cartypeSTr+=selectedCarTypes.get(i).getCarno()+",";
                    }


                }
            }
            selectCarDialog.setText(cartypeSTr);
        }
        selectCarDialog.setText(cartypeSTr);
        String driverSTr="";
        // Driver names are joined with commas. A null list gives an empty line.
        if(drivers!=null){
            for(int i=0;i<drivers.size();i++){
                if(i==drivers.size()-1){
                    driverSTr+=drivers.get(i).getName();
                }else{
                    driverSTr+=drivers.get(i).getName()+",";
                }
            }
        }
        selectedDrivers.setText(driverSTr);
        dialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, String> params = new HashMap<String, String>();
                // An empty "sn" creates a new application; the loaded serial number updates the
                // existing one.
                if(TextUtils.isEmpty(orderSnValue)) {
                    params.put("sn", "");
                }else{
                    params.put("sn",orderSnValue);
                }
                params.put("organid", rentOrganId);
                params.put("startusetime", usecarTime);
                params.put("upplace", upLoca);
                params.put("downplace", downLoca);
                params.put("reason", useReason);
                params.put("selectcartype", carId);
                params.put("selectdriver", driverId);
                params.put("usepersonphone", usePhone);
                params.put("useperson", useCarPersonName);
                params.put("flag", "3");
                params.put("level", taskLevel);
                // Sends the scope index held in the field, not the text shown in the dialog.
                params.put("scope", scope);
                params.put("user", useCarPersonId);
                // Length and unit are concatenated, for example "3" plus the unit text, which
                // fillDuration splits back apart by suffix.
                params.put("days", timeDuration+danweiTime);
                params.put("renshu", personNumCar);
                params.put("beizu", beizu);
                params.put("index", mCurrentTab);
                params.put("shenzhimodel", "");
                HttpRequestTask applyRequestTask = new HttpRequestTask(ApplyTonglingRentActivity.this, null);
                applyRequestTask.setRequestType(0);
                applyRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> head) {
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                // Runs before finish, while the views still hold the submitted
                                // values, since saveApplyCache reads them from the views.
                                saveApplyCache();//成功提交后才缓存
                                Toast.makeText(ApplyTonglingRentActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("fail".equals(result)) {
                                DialogUtils.showAlert(ApplyTonglingRentActivity.this, message);
                            }
                        }

                    }
                });
                applyRequestTask.execute(ApiConstants.SUBMIT_APPLY, params);

            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the driver ids joined by "|", with no separator after the last. Null or empty input
     * gives "".
     */
    private  String joinDriverIds(List<DriverModel> models){
        String ids="";
        if(models==null||models.size()==0){
            ids="";
        }else{
            for(int i=0;i<models.size();i++){
                if(i==models.size()-1){
                    ids+=models.get(i).getId();
                }else{
                    ids+=models.get(i).getId()+"|";
                }
            }
        }
        return  ids;

    }

    /**
     * Returns the car ids joined by "|" the same way. An empty result fails submitApply's car
     * check.
     */
    private  String joinCarTypeIds(List<CarTypeModel> models){
        String ids="";
        if(models==null||models.size()==0){
            ids="";
        }else{
            for(int i=0;i<models.size();i++){
                if(i==models.size()-1){
                    ids+=models.get(i).getId();
                }else{
                    ids+=models.get(i).getId()+"|";
                }
            }
        }
        return  ids;

    }

    private boolean hasZhuanche(List<CarTypeModel> models){
        // Starts true and breaks out at the first "1". Only reaching the last index without a
        // break sets false. For example, flags [0, 1] give true at index 1, [0, 0] give false at
        // index 1, and null or empty input gives false.
        boolean hasZhuanche=true;
        if(models==null||models.size()==0){
            hasZhuanche=false;
        }else{
            for(int i=0;i<models.size();i++){
                if("1".equals(models.get(i).getIszhuanche())){
                    break;
                }
                if(i==models.size()-1){
                    hasZhuanche=false;
                }
            }
        }
        return  hasZhuanche;

    }
    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the matching action, the "date" extra becomes both useCarTime and the text of the
            // use-time view.
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                useCarTime = intent.getStringExtra("date");
                Log.e("gac","str_timeSelected:"+useCarTime);
                Log.e("gac","flag:"+dateSelectFlag);
                useCarTimeView.setText(useCarTime);

            }

        }
    }
    private class ReasonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView)v;
            //重新启用上一次选择的原因，禁用本次选择的原因
            if(selectedReasonView == null){
                selectedReasonView = tv;
            }else{
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = tv;
            // Disabling the tapped button marks it as the current pick until another reason button
            // is tapped.
            selectedReasonView.setEnabled(false);
            String reason = tv.getText().toString();
            reasonEdit.setText(reason);
        }
    }
    private void  saveApplyCache(){
        String personNumber=personNumEdit.getText().toString().trim();;
        String longtime=useLengthEdit.getText().toString().trim();
        String downLocation=downLocationEdit.getText().toString().trim();
        String reason=reasonEdit.getText().toString().trim();
        String remark=remarkEdit.getText().toString().trim();
        Map<String, String> paramsCache = new HashMap<>();
        // The "true" flag and userid are what restoreApplyCache checks before restoring anything.
        // Task level and scope are not cached.
        paramsCache.put("flag", "true");
        paramsCache.put("userid", userId);
        paramsCache.put("deptnameSelect", deptName);
        paramsCache.put("deptidSelect", deptId);
        paramsCache.put("personnameSelect", usePersonName);
        paramsCache.put("personidSelect", usePersonId);
        paramsCache.put("phoneinputSelect", phone);
        paramsCache.put("usecarDateSelect", useCarTime);
        paramsCache.put("days", longtime);
        paramsCache.put("dateDanweiSelect", durationUnit);
        paramsCache.put("renshu", personNumber);
        paramsCache.put("upplace", currentLocation);
        paramsCache.put("downplace",downLocation );
        paramsCache.put("reason", reason);
        paramsCache.put("beizu", remark);
        // Drivers and cars are cached from driverIdsStr and carTypeStr, which only
        // onActivityResult and restoreApplyCache assign.
        paramsCache.put("driverstrsv",driverIdsStr);
        paramsCache.put("cartypestrsv", carTypeStr);
        // Everything is written under one preference file, so each successful submit replaces the
        // previous cache.
        DialogUtils.savePreferences(ApplyTonglingRentActivity.this, paramsCache, "tongling_rent_apply_car_infor");
    }
    private void restoreApplyCache(){
        SharedPreferences sp = DialogUtils.getPreferences(this,"tongling_rent_apply_car_infor");
        String savedUserId=sp.getString("userid","");
        // Restores only when a cache exists and belongs to the current userId. Otherwise it shows
        // the apply-first message.
        if(sp.getString("flag","false").equals("true")&&savedUserId.equals(userId)){

            deptName=sp.getString("deptnameSelect","");
            deptId=sp.getString("deptidSelect","");
            usePersonName=sp.getString("personnameSelect","");;
            usePersonId=sp.getString("personidSelect","");
            phone=sp.getString("phoneinputSelect","");
            useCarTime=sp.getString("usecarDateSelect","");
            String days=sp.getString("days", "");
            durationUnit=sp.getString("dateDanweiSelect","");
            String renshu=sp.getString("renshu","");
            currentLocation=sp.getString("upplace","");
            String downplace=sp.getString("downplace","" );
            String reason=sp.getString("reason", "");
            String beizu=sp.getString("beizu", "");
            driverIdsStr=sp.getString("driverstrsv","");
            carTypeStr=sp.getString("cartypestrsv","" );
            // Reloads persons for the cached department. The callback shows the cached
            // usePersonName, which was set just above.
            loadUsePersons(deptId);
            deptView.setText(deptName);
            personNumEdit.setText(usePersonName);

            phoneEdit.setText(phone);
            useCarTimeView.setText(useCarTime);
            personNumEdit.setText(renshu);
            useLengthEdit.setText(days);
            durationUnitView.setText(durationUnit);

            upLocationEdit.setText(currentLocation);
            downLocationEdit.setText(downplace);
            reasonEdit.setText(reason);
            remarkEdit.setText(beizu);
            // Restored cars always use the per-car mode (adapter flag true, carSelectMode "0") and
            // the six-field layout written by serializeCarTypes.
            selectedCarTypes=parseCarTypes(carTypeStr);
            carSelectMode="0";
            CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyTonglingRentActivity.this, selectedCarTypes, true);
            carTypeGrid.setAdapter(carTypeAdapter);
            // Drivers use the three-field layout written by serializeDrivers, and their ids are
            // re-derived from the same string for the next driver selection.
            drivers=parseDrivers(driverIdsStr);
            selectedDriverIds=parseIds(driverIdsStr);
            DriverAdapter driverAdapter=new DriverAdapter(ApplyTonglingRentActivity.this,drivers);
            driverGrid.setAdapter(driverAdapter);

        }else{
            // Shown when nothing has been cached yet, or when the cache belongs to another user.
            showMessage(getString(R.string.applyfirst));
        }
    }
    private void showFloatButton(){//浮动图标区
        floatParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        // An overlay window that is not focusable, so key input still goes to the activity. It is
        // anchored at the top right and sized to its content.
        floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        floatParams.format = PixelFormat.RGBA_8888;
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatParams.gravity = Gravity.RIGHT | Gravity.TOP;
        floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.alert_window_menu, null);
        try {
            // When the platform refuses the overlay, floatView is cleared and the method returns
            // early. onPause and onDestroy then skip removal.
            windowManager.addView(floatView, floatParams);
        } catch (WindowManager.BadTokenException | SecurityException e) {
            floatView = null;
            return;
        }
        floatButton = (ImageButton) floatView.findViewById(R.id.alert_window_imagebtn);
        floatView.measure(View
                .MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        // Both the button and its container restore the cached form, so a tap anywhere on the
        // overlay does the same thing.
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreApplyCache();
            }
        });
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreApplyCache();
            }
        });

    }
    private List<DriverModel> parseDrivers(String str){
        List<DriverModel> driverModels=new ArrayList<>();
        if(!TextUtils.isEmpty(str)) {
            String[] strings = str.split(",");
            for (int i = 0; i < strings.length; i++) {
                String[] item = strings[i].split("\\|");
                // Entries without exactly three fields are skipped. Because split drops trailing
                // empty strings, "5|A|" gives two fields and is skipped.
                if(item!=null&&item.length==3){
                    DriverModel driverModel = new DriverModel();
                    //id + "|" + name + "|" + img;
                    driverModel.setId(item[0]);
                    driverModel.setName(item[1]);
                    driverModel.setImg(item[2]);
                    driverModels.add(driverModel);
                }

            }
        }
        return driverModels;
    }
    private List<CarTypeModel> parseCarTypes(String str){
        List<CarTypeModel> carTypeModels=new ArrayList<>();
        if(!TextUtils.isEmpty(str)) {
            String[] strings = str.split(",");
            for (int i = 0; i < strings.length; i++) {
                String[] item = strings[i].split("\\|");
                // Entries need exactly six fields, and the last must parse as an integer,
                // otherwise Integer.valueOf throws. For example, "7|Sedan|AB123|a.png|1|0" gives
                // id 7, type Sedan, car AB123, image a.png, iszhuanche "1" and law 0.
                if(item!=null&&item.length==6){
                    CarTypeModel carTypeModel = new CarTypeModel();
                    //id + "|" + typename+"|" + carno + "|" + img+"|"+iszhuanche+"|"+law
                    carTypeModel.setId(item[0]);
                    carTypeModel.setTypename(item[1]);
                    carTypeModel.setCarno(item[2]);
                    carTypeModel.setImg(item[3]);
                    carTypeModel.setIszhuanche(item[4]);
                    carTypeModel.setLaw(Integer.valueOf(item[5]));
                    carTypeModel.setSelectedCount(1);
                    carTypeModel.setIsSelected(true);
                    carTypeModels.add(carTypeModel);
                }

            }
        }
        return carTypeModels;
    }
    private String serializeDrivers(List<DriverModel> models){
        // Writes id|name|img per driver, joined by commas, for example "1|A|a.png,2|B|b.png". A
        // null field is written as the text "null".
        String modelStr="";
        if(models==null||models.size()==0){
            modelStr="";
        }else{
            for(int i=0;i<models.size();i++){
                if(i==models.size()-1){
                    modelStr+=models.get(i).getId()+"|";
                    modelStr+=models.get(i).getName()+"|";
                    modelStr+=models.get(i).getImg();

                }else{
                    modelStr+=models.get(i).getId()+"|";
                    modelStr+=models.get(i).getName()+"|";
                    modelStr+=models.get(i).getImg()+",";
                }
            }
        }
        return  modelStr;
    }
    private String serializeCarTypes(List<CarTypeModel> models){
        // Writes the six fields parseCarTypes expects, joined by commas. A null field is written
        // as the text "null" and read back as that text.
        String modelStr="";
        if(models==null||models.size()==0){
            modelStr="";
        }else{
            for(int i=0;i<models.size();i++){
                if(i==models.size()-1){
                    modelStr+=models.get(i).getId()+"|";
                    modelStr+=models.get(i).getTypename()+"|";
                    modelStr+=models.get(i).getCarno()+"|";
                    modelStr+=models.get(i).getImg()+"|";
                    modelStr+=models.get(i).getIszhuanche()+"|";
                    modelStr+=models.get(i).getLaw();

                }else{
                    modelStr+=models.get(i).getId()+"|";
                    modelStr+=models.get(i).getTypename()+"|";
                    modelStr+=models.get(i).getCarno()+"|";
                    modelStr+=models.get(i).getImg()+"|";
                    modelStr+=models.get(i).getIszhuanche()+"|";
                    modelStr+=models.get(i).getLaw()+",";
                }
            }
        }
        return  modelStr;
    }
}
