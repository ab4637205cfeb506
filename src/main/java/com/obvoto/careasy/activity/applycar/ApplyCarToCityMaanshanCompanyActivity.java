/*
 * Runs the car-use application form: it gathers department, car user, phone, start time, duration,
 * pick-up and drop-off places, reason, vehicles, drivers and photo attachments, checks them, shows
 * a summary dialog and posts the order to the server. Preferences and intent extras seed the
 * organisation and user ids, and a non-empty "sn" extra switches the screen to editing, where the
 * saved order is fetched and copied into the fields. Field values are written by drop-down popups,
 * a date broadcast, server callbacks and activity results (request codes 0, 1, 9, 11 and 12), and
 * submitForm reads them all back. Photos live in three lists that must stay aligned: troubles
 * holds the grid tiles with an add tile at the end, while attachUrls and attachNames hold one
 * entry per uploaded tile in the same order.
 */
package com.obvoto.careasy.activity.applycar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UpdateOrderBean;
import com.obvoto.careasy.bean.UseCarPersonBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.DropDownPopup;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用车申请页面
 */

public class ApplyCarToCityMaanshanCompanyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Vehicle-range code, sent as "vehicleRange" on submit; it starts at "2" and becomes the
     * chosen option's position plus two, so the third option (position 2) gives "4".
     */
    private String applyType;

    /**
     * Both values are taken from the department-list response; a dayRestrict of "2" selects the
     * fixed day limit, otherwise timeLimit is read as a number of days.
     */
    private String dayRestrict = "0", timeLimit = "0";

    // 常用目的地 list
    private List<UpLocationModel> upLocations = new ArrayList<>();
    // 常用目的地Popup WIndow
    private  PopupWindow locationPopup;
    // 常用目的地listview
    private ListView upLocationListView;
    /**
     * Content view of the common-places popup; the three views below are looked up inside it by
     * initLocationPopup.
     */
    private View popupContentView;
    private RelativeLayout popupLayout;
    /**
     * locationProgress is looked up in initViews, but the places request shows popupLoadingLayout
     * as its loading view.
     */
    private ProgressBar locationProgress;
    private LinearLayout popupLoadingLayout;

    /**
     * Driver ids to preselect in the driver picker; they come from the loaded order's selectdriver
     * text or from the picker's result, and stay null for a new order until the picker returns.
     */
    private List<String> selectedDriverIds;
    /**
     * carTypeModels is passed to the car selector and taken back from it, while selectedCarTypes
     * holds the chosen types or cars that submitForm and the summary dialog read.
     */
    private List<CarTypeModel> carTypeModels, selectedCarTypes;
    private List<DriverModel> drivers = new ArrayList<>();
    /**
     * Replaced by the UserPersonPicker callback and sent as JSON under "ycrJson" when the order is
     * submitted.
     */
    private List<UseCarPersonBean> useCarPersons = new ArrayList<>();

    /**
     * flagMode starts as "1" (vehicle types with counts) and becomes "0" when a loaded order lists
     * single cars; the car selector's result can set either value. deptId and usePersonId use "-1"
     * for "nothing chosen".
     */
    private String selectedLocation, usePersonName, usePersonId, userPhone, organId,userId,serverModel,centerOrganId,hasZhuanche,flagMode="1",
    orderSn,titleName,deptName,deptId,useCarTime,durationUnit;
    /**
     * Label arrays read from resources in initData; the duration units are also matched against
     * the saved duration text when an order is loaded.
     */
    private String[] reasonArray,carUseTypes,durationUnits;

    // 下单地点Item
    private LinearLayout upLocationLayout, downLocationLayout;
    /**
     * These edits are read and trimmed again in submitForm, so text typed here by hand is what
     * gets submitted.
     */
    private EditText upLocationEdit, remarkEdit, reasonEdit, personNumEdit, useCarLengthEdit, phoneEdit;
    private AutoCompleteTextView downLocationEdit;
    // 选择驾驶员
    private RelativeLayout selectDriverLayout;
    // 选择车型item
    private RelativeLayout selectCarTypeLayout;

    // 非公车类型
    private TextView carTypeText;

    /**
     * Progress bars handed to the department, person and has-special-car requests so each shows
     * while its request runs.
     */
    private ProgressBar personProgress, deptProgress,viewRefreshProgress;
    // 用车开始时间
    private TextView useTimeText;
    private TextView durationText;
    private TextView usePersonText;
    private TextView deptText;

    private Button commonUpButton,commonDownButton,submitButton;


    // 展示驾驶员的Grid
    private NoScrollGridView driverGrid;
    private NoScrollGridView carTypeGrid;


    private Context context;
    /**
     * Date picker popup whose limitDays is set by applyTimeLimit; the chosen date arrives through
     * DateReceiver and not through a callback.
     */
    private DatePickerPopup dateDialog;

    // 车辆使用原因列表
    private LinearLayout reasonLayout;
    /**
     * Reason button selected last; it stays disabled to mark the current choice until another
     * reason button is tapped.
     */
    private TextView lastReasonView;
    DropDownPopup personPopup;
    /**
     * True while picking the drop-off place, false for the pick-up place; the map result and the
     * common-places list both use it to choose which edit to fill.
     */
    private boolean downLocationMode = false;

    /**
     * Photo grid views and state; uploadedPicUrl holds the URL from the last successful upload
     * response.
     */
    private GridView picGridView;
    private File photoFile;
    private Uri photoUri;
    private String uploadedPicUrl;
    /**
     * attachUrls and attachNames have one entry per uploaded tile in troubles, in the same order,
     * because the adapter and the delete button index all three by the same position.
     */
    private List<String> attachUrls = new ArrayList<>();
    private List<String> attachNames = new ArrayList<>();
    /**
     * Grid tiles: uploaded photos first, then at most one add tile (flag false) at the end, with
     * never more than four tiles in all.
     */
    private List<TroubleBean> troubles = new ArrayList<>();
    private TroubleAdapter troubleAdapter;

    // 选择用车人
    private TextView usePersonNameText;
    /**
     * The order of these calls matters: initData must run first because initViews writes userPhone
     * into the phone edit and the spinners and reason buttons read the arrays it loads, and
     * initPhotoGrid must run after initData has added the add tile. Department, order,
     * has-special-car and place data arrive later through asynchronous callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_applycar_maanshan_servicecenter);
        initData();
        initViews();
        bindClicks();
        initActionBar();
        registerDateReceiver();
        initCarUseType();
        loadDepts();
        initReasonButtons();
        initLocationPopup();
        initDurationSpinner();
        loadHasZhuanche();
        loadOrderIfSn();
        initPhotoGrid();
        loadUseCarPersonList();
    }

    /**
     * Binds every view field; the form listeners are attached afterwards by bindClicks and the
     * init methods that follow it.
     */
    private void initViews() {
        Log.e("gac","initView");
        context = this;

        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);

        reasonEdit = (EditText) findViewById(R.id.ed_reason) ;
        reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);

        phoneEdit = (EditText) findViewById(R.id.txt_phone);

        useTimeText = (TextView) findViewById(R.id.txt_usecartime);
        deptText = (TextView) findViewById(R.id.usepersondept);

        upLocationEdit = (EditText) findViewById(R.id.up_location);


        commonUpButton = (Button) findViewById(R.id.btn_common);

        dateDialog = new DatePickerPopup(this);

        durationText = (TextView) findViewById(R.id.danwei_time_value);

        upLocationLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
        downLocationLayout = (LinearLayout) findViewById(R.id.dingweilocationicon2);

        // 选择车型
        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        // 选择驾驶员
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        // 选择车型相关
        carTypeGrid = (NoScrollGridView)findViewById(R.id.carTypegridView);
        // 驾驶员
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);

        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useCarLengthEdit = (EditText) findViewById(R.id.txt_usecarlong);
        CommonUtils.limitInput(useCarLengthEdit,10);


        downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);

        remarkEdit = (EditText) findViewById(R.id.ed_beizhu);

        usePersonText = (TextView) findViewById(R.id.useperson);

        submitButton = (Button) findViewById(R.id.submit);

        viewRefreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);

        // userPhone here comes from the preferences loaded in initData; choosing a person or
        // loading an order overwrites it later.
        phoneEdit.setText(userPhone);

        commonDownButton = (Button) findViewById(R.id.btn_common_down);

        personPopup = new DropDownPopup(this);

        carTypeText = (TextView) findViewById(R.id.usecarspan);

        picGridView = (GridView) findViewById(R.id.picgridview);

        usePersonNameText = (TextView) findViewById(R.id.usepersonName);
    }

    /**
     * 初始化Photo GRid
     */
    private void initPhotoGrid() {
        troubleAdapter = new TroubleAdapter(troubles, this, false);
        picGridView.setAdapter(troubleAdapter);
    }


    /**
     * Routes the form's buttons and layouts to onClick; the department, person, car-use type and
     * duration labels get their own listeners elsewhere.
     */
    private void bindClicks() {
        useTimeText.setOnClickListener(this);
        commonUpButton.setOnClickListener(this);
        upLocationLayout.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonDownButton.setOnClickListener(this);
        downLocationLayout.setOnClickListener(this);
    }

    /**
     * Loads resource arrays and the signed-in user's ids from the "user_info_car" preferences,
     * then lets intent extras override them. organId and userId take the bundle value even when
     * that key is absent, while serverModel and centerOrganId fall back to the preference value
     * when the extra is empty.
     */
    private void initData() {
        // 用车类型
        carUseTypes = getResources().getStringArray(R.array.usecar_list);

        SharedPreferences userInfo = DialogUtils.getPreferences(this, "user_info_car");
        userPhone = userInfo.getString("phone", "");
        userId = userInfo.getString("id", "");
        centerOrganId = userInfo.getString("centerOrganid", "");
        organId = userInfo.getString("organid","");
        String organNO = userInfo.getString("orgnano","");
        serverModel = userInfo.getString("servermodel","");

        // matchOrgan picks one of two reason lists and records the choice in the application-wide
        // useXuanchengReasons flag for other screens.
        if(CommonUtils.matchOrgan(centerOrganId,organNO)){
            reasonArray = getResources().getStringArray(R.array.user_car_reasons_shengzhi);
            CarEasyApplication.useXuanchengReasons = false;
        }else {
            reasonArray = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
            CarEasyApplication.useXuanchengReasons = true;
        }


        // Any non-null extras bundle marks an opening from another screen, and its "sn" decides
        // between editing and creating in loadOrderIfSn.
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                orderSn = bundle.getString("sn");
                organId = bundle.getString("organid");
                userId = bundle.getString("userid");
                serverModel = bundle.getString("servermodel");
                centerOrganId = bundle.getString("centerOrganid");
                titleName = bundle.getString("titlename");
                if(TextUtils.isEmpty(serverModel)){
                    serverModel = userInfo.getString("servermodel","");
                }
                if(TextUtils.isEmpty(centerOrganId)){
                    centerOrganId = userInfo.getString("centerOrganid","");
                }
            }
        }

        durationUnits = getResources().getStringArray(R.array.datedanwei);
        carTypeModels = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();

        // The add tile starts the photo grid; every upload is inserted in front of it so it stays
        // last.
        troubles.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }


    /**
     * 加载用车人
     */
    private void loadUseCarPersonList() {
        // The picker is attached to this screen with the current list; each selection replaces
        // useCarPersons and shows the picker's joined text under the person label.
        UserPersonPicker.getInstance().attach(this).setPersons(useCarPersons).setCallback(new UserPersonPicker.UsePersonCallback() {
            @Override
            public void onPersonsSelected(List<UseCarPersonBean> values, String valueString) {
                useCarPersons = values;
                usePersonNameText.setText(valueString);
            }
        });
    }

    /**
     *车辆类型
     */
    private void initCarUseType() {
        // Fills a drop-down with the car-use type labels, shows the first one and sets applyType
        // to match it.
        final List<String> items = new ArrayList<>();
        for(int i = 0 ; i < carUseTypes.length; i++){
            items.add(carUseTypes[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(this, items);
        adapter.setItems(items, 0);

        carTypeText.setText(carUseTypes[0]);
        applyType = "2";
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position < 0 || position > items.size()) return;
                String item = items.get(position);
                carTypeText.setText(item.toString());
                // The code is the position plus two, so the first option gives "2", the same value
                // set as the default above.
                applyType = "" + (position + 2);
            }
        });
        carTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(carTypeText.getWidth());
                popup.showAsDropDown(carTypeText);
            }
        });

    }

    /**
     * 设置可选择日期
     * @param dayRestrictLimit
     */
    private void applyTimeLimit(String dayRestrictLimit, String timeLimitStr){
        // A dayRestrict of "2" uses the fixed ApiConstants.DAY_RESTRICT_DAYS; otherwise a
        // non-empty timeLimit such as "7" gives a seven-day limit, and Integer.parseInt throws
        // NumberFormatException when the text is not a whole number.
        if(!TextUtils.isEmpty(dayRestrictLimit) && "2".equals(dayRestrictLimit))   //判断限制时间设置是否为按天限制
        {
            dateDialog.limitDays = ApiConstants.DAY_RESTRICT_DAYS;
        }else if(!TextUtils.isEmpty(timeLimitStr)){
            dateDialog.limitDays = Integer.parseInt(timeLimitStr);
        }
    }

    /**
     * Installs the custom back-and-title bar; the title comes from the "titlename" extra when
     * present, else the default apply-car string.
     */
    private void initActionBar() {
        final ActionBar bar = getActionBar();
        bar.setCustomView(R.layout.action_bar_back_title);
        TextView title = (TextView) bar.getCustomView().findViewById(R.id.actionbar_title);
        if(TextUtils.isEmpty(titleName)){
            title.setText(getResources().getString(R.string.applycar));
        }else {
            title.setText(titleName);
        }
        title.setEllipsize(TextUtils.TruncateAt.END);

        Button backButton = (Button) bar.getCustomView().findViewById(R.id.btn_title_back);
        title.setFocusable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only DISPLAY_SHOW_CUSTOM is set, so the bar shows the custom view and none of the
        // standard title or home parts.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }


    /**
     * With a non-empty sn the saved order is fetched; otherwise orderSn is set to "" so later
     * checks can rely on TextUtils.isEmpty alone.
     */
    private void loadOrderIfSn() {
        if(!TextUtils.isEmpty(orderSn)){
            loadOrder(orderSn);
        }else{
            orderSn = "";
        }
    }

    /**
     * 加载信息
     * @param sn
     */
    private void loadOrder(String sn) {
        // Posts the order sn to the detail endpoint; on "success" the "model" JSON is turned into
        // a map, its "apply" part is parsed with Gson into an UpdateOrderBean and copied into the
        // form, and any other result shows the server message.
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        HttpRequestTask requestTask = new HttpRequestTask(this, null);
        requestTask.setRequestType(0);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> vars) {
                // The callback reads "result" straight from the map, so the response must carry
                // it.
                String result = (String) resultMap.get("result");
                if(!result.equals("success")){
                    DialogUtils.showMessage(ApplyCarToCityMaanshanCompanyActivity.this, resultMap.get("message").toString());
                }else{
                    String jsonStr = resultMap.get("model").toString();
                    Map<String, Object> jsonMap = JsonUtils.toMap(jsonStr);
                    String applyStr = jsonMap.get("apply").toString();
                    Log.e("gac","applyMap:" + applyStr.toString());
                    Gson gson = new Gson();
                    UpdateOrderBean order = gson.fromJson(applyStr.toString(), UpdateOrderBean.class);
                    if(order != null){
                        Log.e("gac", "" + order.getDownplace());
                        fillForm(order);
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.APPLY_DETAIL_URL, params);
    }

    /**
     * 填充信息
     * @param order
     */
    private void fillForm(UpdateOrderBean order) {
        // Copies the saved order into both the views and the matching state fields so that
        // submitting again sends the same values; empty values leave the defaults in place, and
        // orderSn is taken from the order so the submit goes out as an edit.
        orderSn = order.getSn();
        String usercarspan = order.getLevel();   //紧急程度
        if (!TextUtils.isEmpty(usercarspan)) {

        }
        String vehilcescope = order.getScope(); //用车范围
        if (!TextUtils.isEmpty(vehilcescope)) {

        }

        // 下单部门
        if(order.getDept() != null){
            String usersdepter = order.getDept().getDeptname();
            if (!TextUtils.isEmpty(usersdepter)) {
                deptName = usersdepter;
                deptText.setText(usersdepter);
            }

            String usersdeptId = order.getDept().getId();
            if (!TextUtils.isEmpty(usersdeptId)) {
                deptId = usersdeptId;
                loadUsePersons(deptId);
            }
        }

        // 用车申请人
        String useperson = order.getUseperson();
        // usePersonId is taken from the order's adding user even when the name is empty.
        usePersonId = order.getAddUserId();
        if (!TextUtils.isEmpty(useperson)) {
            usePersonName = useperson;
            usePersonText.setText(useperson);
        }
        // 电话号码
        String usepersonphone = order.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)) {
            phoneEdit.setText(usepersonphone);
            userPhone = usepersonphone;
        }
        // 用车开始时间
        String startudetime = order.getStartusetime();
        if (!TextUtils.isEmpty(startudetime)) {
            useCarTime = startudetime;
            useTimeText.setText(startudetime);
        }

        // 人数
        String renshu = order.getRenshu();
        if (!TextUtils.isEmpty(renshu)) {
            personNumEdit.setText(renshu);
        }

        //用车时长
        fillDuration(order);

        // 上车地点
        String upplace = order.getUpplace();
        if (!TextUtils.isEmpty(upplace)) {
            upLocationEdit.setText(upplace);
        }

        // 目的地
        String downplace = order.getDownplace();
        if (!TextUtils.isEmpty(downplace)) {
           downLocationEdit.setText(downplace);
        }

        // 用车原因
        String reason = order.getReason();
        if (!TextUtils.isEmpty(reason)) {
            reasonEdit.setText(reason);
        }
        // 备注
        String beizhu = order.getBeizu();
        if (!TextUtils.isEmpty(beizhu)) {
            remarkEdit.setText(beizhu);
        }
        // 驾驶员ID
        String selectdriver = order.getSelectdriver();
        // The ids are kept so the driver picker can preselect them; fillDrivers reads the same
        // text again for names and images.
        selectedDriverIds = splitIds(selectdriver);
        // 驾驶员列表
        fillDrivers(order);
        // 车辆列表
        fillCarTypes(order);
        // 已经上传了的图片
        fillAttachments(order);

    }

    /**
     * 把已经上传了的图片加载显示
     * @param order
     */
    private void fillAttachments(UpdateOrderBean order) {
        // Names and URLs come as two "|"-separated lists that must have the same length; empty or
        // literal "null" entries are skipped, and the shared attach_picture label stands in for
        // every name. Each URL goes in front of the add tile, and the list is then cut back to
        // four tiles. Example: four URLs give four photos plus the add tile, five tiles, so the
        // last tile (the add tile) is removed and four photos remain.
        String attachnamesStr = order.getMfilename_str();
        String attachurlsStr = order.getMfileurl_str();
        if(!TextUtils.isEmpty(attachnamesStr) && !"null".equals(attachnamesStr) && !TextUtils.isEmpty(attachurlsStr) && !"null".equals(attachurlsStr)){
            String[] attachnames = attachnamesStr.split("\\|");
            String[] attachurls = attachurlsStr.split("\\|");

            if(attachnames != null && attachurls != null && attachurls.length == attachnames.length){
                for(int i = 0 ; i < attachnames.length; i++){
                    if(TextUtils.isEmpty(attachurls[i]) || "null".equals(attachurls[i])){
                        continue;
                    }
                    attachNames.add(attachNames.size(), getString(R.string.attach_picture));
                    attachUrls.add(attachUrls.size(), attachurls[i]);
                    troubles.add(troubles.size() - 1, new TroubleBean(true, attachurls[i]));
                }

                if(troubles != null &&troubles.size() > 4) {
                    while(troubles.size() > 4){
                        troubles.remove(troubles.size() - 1);
                    }
                }
                troubleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Entries are separated by commas, and the id is the part before the first "|", so
     * "7|A|a.png,9|B|b.png" gives [7, 9]; empty text gives an empty list.
     */
    private List<String> splitIds(String selectdriver) {
        List<String> ids = new ArrayList<>();
        if(!TextUtils.isEmpty(selectdriver)){
            String[] array = selectdriver.split(",");
            for(int i = 0; i < array.length; i++){
                String[] item = array[i].split("\\|");
                if(item != null){
                    ids.add(item[0]);
                }
            }
        }
        return ids;
    }

    /**
     * Works out the unit from the saved duration's ending: unit 0 is tested first, then unit 2,
     * and anything else counts as unit 1. The number is the text before the unit, so "3" followed
     * by unit 0 shows "3" with that unit.
     */
    private void fillDuration(UpdateOrderBean order) {
        String duration = order.getDays();
        if(!TextUtils.isEmpty(duration)){
            String dwStr = null, timeLength= null;
            if(duration.endsWith(durationUnits[0])){
                dwStr = durationUnits[0];
            }else if(duration.endsWith(durationUnits[2])){
                dwStr = durationUnits[2];
            }else{
                dwStr = durationUnits[1];
            }

            if(!TextUtils.isEmpty(dwStr)){
                durationUnit = dwStr;
                durationText.setText(dwStr);
                // The length is the text in front of the first occurrence of the unit, or the whole
                // value when the unit does not occur.
                timeLength = duration.indexOf(dwStr) >= 0 ? duration.substring(0, duration.indexOf(dwStr)) : duration;
            }

            if(!TextUtils.isEmpty(timeLength)){
                useCarLengthEdit.setText(timeLength);
            }

        }

    }

    /**
     * Saved vehicle types come as "id|typename|img|count" entries and are shown in type mode; if
     * there are none, single cars come as "id|?|carno|img" entries and are shown in car mode with
     * flagMode "0". The count is parsed with Integer.parseInt, and every entry needs all its parts
     * or the indexing throws.
     */
    public void fillCarTypes(UpdateOrderBean order) {
        List<CarTypeModel> selectedCarTypesTmp = new ArrayList<CarTypeModel>();
        String selectcartpye = order.getSelectcartype();   //选择的车辆类型
        if(!TextUtils.isEmpty(selectcartpye)) {  //选择车辆类型
            String[] array = selectcartpye.split(",");
            for(int i = 0 ; i < array.length; i++){
                String[] item = array[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(item[0]);
                model.setTypename(item[1]);
                model.setImg(item[2]);
                model.setSelectedCount(Integer.parseInt(item[3]));
                selectedCarTypesTmp.add(model);
            }
            selectedCarTypes = selectedCarTypesTmp;
            CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarTypes, false);
            carTypeGrid.setAdapter(adapter);
        }else{
            String selectcartpyeTmp = order.getSelectcar();  //选择的车
            if(!TextUtils.isEmpty(selectcartpyeTmp)) {  //选择车
                String[] array = selectcartpyeTmp.split(",");
                for(int i = 0 ; i < array.length; i++){
                    String[] item = array[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(item[0]);
                    model.setCarno(item[2]);
                    model.setImg(item[3]);
                    model.setSelectedCount(1);
                    model.setIsSelected(true);
                    selectedCarTypesTmp.add(model);
                }
                selectedCarTypes = selectedCarTypesTmp;
                // The "0" tells the server on resubmit and the summary dialog that
                // selectedCarTypes holds individual cars and not type counts.
                flagMode = "0";
                CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarTypes, true);
                carTypeGrid.setAdapter(adapter);
            }
        }
    }

    /**
     * Rebuilds the driver list from "id|name|img" entries separated by commas and shows it; empty
     * text leaves the current list as it is.
     */
    public void fillDrivers(UpdateOrderBean order) {
        String selectDriver = order.getSelectdriver();  //选择驾驶员
        if(!TextUtils.isEmpty(selectDriver)) {

            String[] drivers = selectDriver.split(",");
            List<DriverModel> tmps = new ArrayList<>();
            for(int i = 0; i < drivers.length; i++){
                String[] item = drivers[i].split("\\|");
                DriverModel dr = new DriverModel();
                dr.setId(item[0]);
                dr.setName(item[1]);
                dr.setImg(item[2]);
                tmps.add(dr);
            }
            this.drivers = tmps;

            DriverAdapter adapter = new DriverAdapter(this, this.drivers);
            driverGrid.setAdapter(adapter);
        }

    }



    /**
     * 设置原因选择按钮
     */
    private void initReasonButtons(){
        // Adds one button per reason, tagged with its index; all of them share ReasonClickListener
        // behaviour, so only one is disabled at a time.
        Log.e("gac","initUserCarReasonView");
        for(int i = 0; i < reasonArray.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView button = (TextView) view.findViewById(R.id.tv);
            button.setText(reasonArray[i]);
            button.setTag("" + i);
            button.setOnClickListener(new ReasonClickListener());
            reasonLayout.addView(view);
        }

    }

    /**
     *初始化用车时长单位
     */
    private void initDurationSpinner() {

        // Shows unit 0 by default; durationUnit is appended to the typed length when the order is
        // submitted.
        final List<String> items = new ArrayList<>();
        for(int i = 0 ; i < durationUnits.length; i++){
            items.add(durationUnits[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(this, items);
        adapter.setItems(items, 0);

        durationText.setText(durationUnits[0]);
        durationUnit = durationUnits[0];
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position < 0 || position > items.size()) return;
                // 用车时长
                String item = items.get(position);
                durationText.setText(item.toString());
                // The chosen unit is stored in lower case, while fillDuration stores the resource
                // text unchanged.
                durationUnit = item.toLowerCase();
            }
        });
        durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(durationText.getWidth());
                popup.showAsDropDown(durationText);
            }
        });
    }



    /**
     * 显示日期选择
     */
    private void showDatePicker(){
        // Shows the picker at the bottom of the root view; the chosen date comes back through
        // DateReceiver.
        dateDialog.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }


    /**
     * 是否有隶属于的中心
     */
    private void loadHasZhuanche(){
        // Stores the raw result string for the service-centre organisation; openCarTypeSelect
        // passes it on as "haszhuanche".
        Map<String, String> params = new HashMap<>();
        params.put("organid", centerOrganId);
        HttpRequestTask requestTask = new HttpRequestTask(this, viewRefreshProgress);
        requestTask.setRequestType(1);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> vars) {
                if(resultMap != null) {
                    hasZhuanche = (String) resultMap.get("result");
                }
            }
        });
        requestTask.execute(ApiConstants.HAS_ZHUANCHE_URL, params);
    }

    /**
     * 加载单位列表
     */
    private void loadDepts(){
        // Loads the centre's departments together with the date-limit settings, which go to
        // applyTimeLimit before the drop-down is built. A null centre id is sent as "".
        HashMap<String, String> params = new HashMap<>();
        if(TextUtils.isEmpty(centerOrganId)){
            centerOrganId = "";
        }
        params.put("organid", centerOrganId);
        HttpRequestTask requestTask = new HttpRequestTask(context, deptProgress);
        requestTask.setRequestType(1);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> vars) {
                String result = (String) resultMap.get("result");
                if(!result.equals("success")){
                    DialogUtils.showMessage(ApplyCarToCityMaanshanCompanyActivity.this, resultMap.get("message").toString());
                }else{
                    Log.e("gac", "gacgacresultMap:" + resultMap.toString());
                    String jsonStr = resultMap.get("model").toString();
                    Map<String, Object> jsonMap = JsonUtils.toMap(jsonStr);
                    String listStr = jsonMap.get("list").toString();
                    dayRestrict = jsonMap.get("dayrestrict").toString();
                    timeLimit = jsonMap.get("timeLimit").toString();
                    applyTimeLimit(dayRestrict, timeLimit);
                    final List<SpinnerModel> modelList = JsonUtils.fromJson(listStr, new TypeToken<List<SpinnerModel>>() {
                    });
                    //设置并显示条目
                    if (modelList != null && modelList.size() != 0) {

                        final List<String> items = new ArrayList<>();
                        for (int i = 0; i < modelList.size(); i++) {
                            items.add(modelList.get(i).getDeptname());
                        }
                        final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityMaanshanCompanyActivity.this, items);
                        adapter.setItems(items, 0);
                        // For a new order the department starts as "-1" with an empty name, so
                        // submitForm rejects the form until one is chosen; an order being edited
                        // keeps the department set by fillForm.
                        if(TextUtils.isEmpty(orderSn)) {
                            deptId = "-1";
                            deptName = "";
                        }
                        final DropDownPopup popup = new DropDownPopup(ApplyCarToCityMaanshanCompanyActivity.this);
                        popup.setAdapter(adapter);
                        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                if (position < 0 || position > items.size()) return;
                                String item = items.get(position);
                                deptText.setText(item.toString());
                                deptName = "" + modelList.get(position).getDeptname();
                                deptId = modelList.get(position).getId();
                                // A new department resets the chosen person and phone, because the
                                // person list is reloaded for that department.
                                usePersonText.setText("");
                                usePersonId = "-1";
                                usePersonName = "";
                                userPhone = "";
                                usePersonText.setHint(R.string.selectusecarperson);
                                loadUsePersons(deptId);
                            }
                        });
                        deptText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.setWidth(deptText.getWidth());
                                popup.showAsDropDown(deptText);
                            }
                        });


                    } else {
                        DialogUtils.showMessage(ApplyCarToCityMaanshanCompanyActivity.this, getString(R.string.nodept));
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.DEPT_LIST_URL, params);
    }

    /**
     * 显示或隐藏常用目的地选择
     */
    private void toggleLocationPopup(){
        // Shows the places popup and reuses a list loaded earlier; only the first opening, or one
        // after an empty result, asks the server.
        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        } else {
            locationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (upLocations != null && upLocations.size() > 0) {
                UpLocationAdapter adapter = new UpLocationAdapter(ApplyCarToCityMaanshanCompanyActivity.this, upLocations);
                upLocationListView.setAdapter(adapter);
            } else {
                loadUpLocations();
            }
        }

    }

    /**
     * 加载常用目的地
     */
    private void loadUpLocations(){
        // Requests the common places with no parameters, showing the popup's loading layout
        // meanwhile; an empty list shows a toast and closes the popup.
        HttpRequestTask requestTask = new HttpRequestTask(this, popupLoadingLayout);
        requestTask.setRequestType(1);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> vars) {
                String result = (String) resultMap.get("result");
                if(!result.equals("success")){
                    DialogUtils.showMessage(ApplyCarToCityMaanshanCompanyActivity.this, resultMap.get("message").toString());
                }else{
                    String jsonStr = resultMap.get("model").toString();
                    Map<String, Object> jsonMap = JsonUtils.toMap(jsonStr);
                    String listStr = jsonMap.get("list").toString();
                    final List<UpLocationModel> locationList = JsonUtils.fromJson(listStr, new TypeToken<List<UpLocationModel>>() {});
                    System.out.println("taskPOJOList: " + (locationList == null ? 0 : locationList.size()));
                    if(locationList != null && locationList.size() != 0) {
                        upLocations = locationList;
                        UpLocationAdapter adapter = new UpLocationAdapter(ApplyCarToCityMaanshanCompanyActivity.this, upLocations);
                        upLocationListView.setAdapter(adapter);
                    }else{
                        showToast(getString(R.string.nouplocation));
                        dismissLocationPopup();
                    }


                }
            }
        });
        requestTask.execute(ApiConstants.COMMON_LOCATION_URL, null);
    }

    /**
     * 隐藏目的地列表
     */
    private void dismissLocationPopup(){
        // Safe to call whether or not the popup is showing.
        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        }
    }

    /**
     * 初始化目的地选择列表
     */
    private void initLocationPopup(){


        // Builds the full-width bottom popup once; setting a background drawable lets outside
        // touches close it, and focusable lets it take key events.
        popupContentView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        locationPopup = new PopupWindow(popupContentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // Half-transparent black: alpha 0x7F over black.
        ColorDrawable dw = new ColorDrawable(0x7F000000);

// 设置弹出窗体各自属性
        locationPopup.setBackgroundDrawable(dw);
        locationPopup.setOutsideTouchable(true);
        locationPopup.setFocusable(true);

        locationPopup.setAnimationStyle(R.style.AnimBottom);
        popupLayout = (RelativeLayout) popupContentView.findViewById(R.id.pop_layout);
        popupLoadingLayout = (LinearLayout) popupContentView.findViewById(R.id.loadingpar);
        upLocationListView = (ListView) popupContentView.findViewById(R.id.uplocationlistView);

        popupLayout.setOnClickListener(this);

        // Tapping the dimmed area outside the list closes the popup.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击褐色板面，就关闭打开模式对话框
                if (locationPopup != null && locationPopup.isShowing()) {

                    locationPopup.dismiss();

                }
            }
        });

        // The chosen address goes into the drop-off or the pick-up edit according to
        // downLocationMode, set by the button that opened the popup.
        upLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UpLocationModel model = upLocations.get(position);
                if(model != null)
                    if(downLocationMode)
                    {
                        downLocationEdit.setText(model.getAddress());
                        locationPopup.dismiss();
                    }else {
                        upLocationEdit.setText(model.getAddress());
                        locationPopup.dismiss();
                    }
            }


        });

    }

    /**
     * 加载用车人
     * @param dept
     */
    private void loadUsePersons(String dept){
        // Does nothing but show the "no person" message when the department is "-1". Otherwise it
        // fetches the department's people, and choosing one fills the name, id and phone fields
        // and the phone edit.
        if(!TextUtils.isEmpty("id") && !"-1".equals(dept)){
            Map<String, String> params = new HashMap<>();
            params.put("deptid", "" + dept);
            HttpRequestTask requestTask = new HttpRequestTask(context, personProgress);
            requestTask.setRequestType(1);
            requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> vars) {
                    Log.e("gac", "Use car person info resultMap:" + resultMap);
                    final String result = (String) resultMap.get("result");
                    List<String> items = new ArrayList<>();
                    final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityMaanshanCompanyActivity.this, items);
                    // An empty adapter is installed before the result is checked, so a failed or
                    // empty load does not leave the previous department's people in the drop-down.
                    personPopup.setAdapter(adapter);
                    if(!result.equals("success")){
                        DialogUtils.showMessage(ApplyCarToCityMaanshanCompanyActivity.this, resultMap.get("message").toString());
                    }else{
                        String jsonStr = resultMap.get("model").toString();
                        Map<String, Object> jsonMap = JsonUtils.toMap(jsonStr);
                        String listStr = jsonMap.get("list").toString();
                        final List<SpinnerModel> modelList = JsonUtils.fromJson(listStr, new TypeToken<List<SpinnerModel>>() {});
                        System.out.println("taskPOJOList: " + (modelList == null ? 0 : modelList.size()));
                        if(modelList != null && modelList.size() != 0){

                            for(int i = 0; i < modelList.size(); i++){
                                items.add(modelList.get(i).getRealname());
                            }
                            adapter.setItems(items, 0);
                            personPopup.setAdapter(adapter);
                            personPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    if(position < 0 || position > items.size()) return;
                                    String item = items.get(position);
                                    usePersonText.setText(item.toString());
                                    usePersonName = "" + modelList.get(position).getRealname();
                                    usePersonId = modelList.get(position).getId();
                                    userPhone = modelList.get(position).getPhone();
                                    phoneEdit.setText(userPhone);
                                }
                            });
                            usePersonText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    personPopup.setWidth(usePersonText.getWidth());
                                    personPopup.showAsDropDown(usePersonText);
                                }
                            });

                        }else{
                            DialogUtils.showMessage(ApplyCarToCityMaanshanCompanyActivity.this, ApplyCarToCityMaanshanCompanyActivity.this.getString(R.string.noperson));
                        }


                    }
                }
            });
            requestTask.execute(ApiConstants.DEPT_PERSON_URL, params);

        }else{
            DialogUtils.showMessage(ApplyCarToCityMaanshanCompanyActivity.this, getString(R.string.noperson));
        }
    }

    /**
     * 开启定位
     */
    private void startLocationSelect(){

        // Request code 9; onActivityResult puts the returned "location" into the field chosen by
        // downLocationMode.
        startActivityForResult(new Intent(ApplyCarToCityMaanshanCompanyActivity.this, LocationSelectActivity.class), 9);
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
        // Pairs with registerDateReceiver in onCreate, so the receiver is removed once the
        // activity is destroyed.
        unregisterDateReceiver();
    }

    /**
     * 打开驾驶员选择器
     */
    private void openDriverSelect(){
        // Opens the driver picker with request code 1, passing the centre id as "rentorganid", the
        // preselected ids and the user id. A car id is sent only when exactly one vehicle is
        // chosen and it is marked as a special car ("1"); otherwise "carids" is "".
        Intent intent = new Intent(ApplyCarToCityMaanshanCompanyActivity.this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(centerOrganId)){
            Log.e("gac","rent organid is not null");
            bundle.putString("rentorganid", centerOrganId);
        }
        String selectedCarId = "";
        if(selectedCarTypes != null && selectedCarTypes.size() == 1){
            String isZhuanche  = selectedCarTypes.get(0).getIszhuanche();
            if(!TextUtils.isEmpty(isZhuanche) && "1".equals(isZhuanche)) {
                selectedCarId = selectedCarTypes.get(0).getId();
            }
        }
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", selectedCarId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }


    /**
     * 打开车辆类型选择器
     */
    private void openCarTypeSelect(){
        // With a service centre, the centre's cooperation status is checked first: "success" opens
        // the paged type selector, and "fail" offers a dialog whose OK button calls the
        // cooperation phone number. Without a centre the own-car selector opens directly. Both use
        // request code 0.
        if(!TextUtils.isEmpty(centerOrganId)){
            Map<String, String> params = new HashMap<>();
            params.put("serviceOrganId", centerOrganId);
            HttpRequestTask requestTask = new HttpRequestTask(this, null);
            requestTask.setRequestType(0);
            requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> vars) {
                    if(resultMap != null){
                        String result = (String) resultMap.get("result");
                        if("success".equals(result)){
                            Intent intent = new Intent(ApplyCarToCityMaanshanCompanyActivity.this, MySelectCarTypePagerActivity.class);
                            intent.putExtra("carSelect", 1);
                            intent.putExtra("orgId", organId);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
                            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
                            bundle.putString("userid", userId);
                            bundle.putString("organid", centerOrganId);
                            bundle.putString("haszhuanche", hasZhuanche);
                            bundle.putString("carsignid", "");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }else if("fail".equals(result)){
                            String title = DialogUtils.getResString(ApplyCarToCityMaanshanCompanyActivity.this, R.string.app_name_tip);
                            String content = DialogUtils.getResString(ApplyCarToCityMaanshanCompanyActivity.this, R.string.alerthavecooper);
                            String okText = DialogUtils.getResString(ApplyCarToCityMaanshanCompanyActivity.this, R.string.dialog_ok);
                            String cancelText = DialogUtils.getResString(ApplyCarToCityMaanshanCompanyActivity.this, R.string.cancel);
                            DialogUtils.showAlertDialog(ApplyCarToCityMaanshanCompanyActivity.this, title, new ConfirmDialog.AlertButtonListener() {
                                @Override
                                public void onClick(ConfirmDialog dg) {
                                    dg.dismiss();
                                    DialogUtils.callPhone(getString(R.string.cooperphone), ApplyCarToCityMaanshanCompanyActivity.this);
                                }
                            }, new ConfirmDialog.AlertButtonListener() {
                                @Override
                                public void onClick(ConfirmDialog dg) {
                                    dg.dismiss();
                                }
                            }, okText, cancelText, content, 3);

                        }

                    }
                }
            });
            requestTask.execute(ApiConstants.CHECK_COOPERATION_URL, params);

        }else{
            Intent intent = new Intent(ApplyCarToCityMaanshanCompanyActivity.this, MySelectCarSelfActivity.class);
            intent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
            bundle.putString("userid", userId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }



    }

    /**
     * Handles the results: 1 drivers, 0 vehicles, 9 map location, 12 gallery photo and 11 camera
     * photo. Only the photo codes also require RESULT_OK; the others act whenever data is
     * returned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && data != null){  //选择驾驶员回调

            // The driver list and the ids are replaced wholesale with what the picker returned.
            drivers.clear();
            drivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverAdapter adapter = new DriverAdapter(ApplyCarToCityMaanshanCompanyActivity.this, this.drivers);
            driverGrid.setAdapter(adapter);
        }else if(requestCode == 0 && data != null){  //选择车辆类型回调
            Bundle bundle = data.getExtras();
            if(bundle != null) {
                // In rental mode the returned flag decides the display: "1" shows vehicle types
                // with counts, and anything else shows individual cars; without a centre, cars are
                // always shown.
                flagMode = bundle.getString("flag");
                selectedCarTypes = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>)bundle.getSerializable("carTypeModels");
                if(!TextUtils.isEmpty(centerOrganId))  //租车模式
                {
                    if(!TextUtils.isEmpty(flagMode) && "1".equals(flagMode)) //返回账户关联出租车辆
                    {
                        CarTypeAdapter adapter = new CarTypeAdapter(ApplyCarToCityMaanshanCompanyActivity.this, selectedCarTypes, false);
                        carTypeGrid.setAdapter(adapter);
                    }else{   // 返回指定车
                        CarTypeAdapter adapter = new CarTypeAdapter(ApplyCarToCityMaanshanCompanyActivity.this, selectedCarTypes,true);
                        carTypeGrid.setAdapter(adapter);
                    }
                }else{    //非租车模式
                    CarTypeAdapter adapter = new CarTypeAdapter(ApplyCarToCityMaanshanCompanyActivity.this, selectedCarTypes,true);
                    carTypeGrid.setAdapter(adapter);
                }
            }


        }else if(requestCode == 9 && data != null){ // 选择地点回调
            selectedLocation = data.getStringExtra("location");
            if(downLocationMode) {
                downLocationEdit.setText(selectedLocation);
            }else{
                upLocationEdit.setText(selectedLocation);
            }
        }else if(requestCode == 12 && resultCode == RESULT_OK){
            // The gallery URI is taken when present; otherwise the last photoUri is reused before
            // being turned into a file and uploaded.
            if(data != null && data.getData() != null){
                photoUri = data.getData();
            }
            File photo = FileUtils2.uriToFile(photoUri, this);
            new UploadTask().execute(new String[]{photo.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL});
        }else if(requestCode == 11 && resultCode == RESULT_OK){
            // The camera writes to the fixed head_photo.jpg that openCamera named, so that path is
            // uploaded.
            if(FileUtils2.hasSdcard()){
                photoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
                new UploadTask().execute(new String[]{photoFile.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL});
            }else{
                showToast(getString(R.string.nosdcard));
            }
        }

    }



    @Override
    public void onClick(View v) {
        // Each location control sets downLocationMode before opening a picker, so the shared
        // result handlers fill the right field.
        switch (v.getId()) {
            case R.id.submit: // 提交信息
                submitForm();
                break;
            case R.id.txt_usecartime:  // 用车时间
                showDatePicker();
                break;
            case R.id.dingweilocationicon:  //地图定位
                downLocationMode = false;
                startLocationSelect();
                break;
            case R.id.btn_common:  //常用目的地
                downLocationMode = false;
                toggleLocationPopup();
                break;
            case R.id.dingweilocationicon2:  //地图定位
                downLocationMode = true;
                startLocationSelect();
                break;
            case R.id.btn_common_down:  //常用目的地
                downLocationMode = true;
                toggleLocationPopup();
                break;
            case R.id.selectcartype:
                openCarTypeSelect();
                break;
            case R.id.selectdriver:
                openDriverSelect();
                break;
            default:
                break;
        }
    }

    /**
     * dateChanged is only logged by the receiver; nothing in this class sets it to true.
     */
    private DateReceiver dateReceiver;
    private boolean dateChanged = false;
    /**
     * Listens for the date-selection broadcast so the picker popup can hand back the chosen start
     * time.
     */
    private void registerDateReceiver(){
        //注册日期选择的广播，用于接收日期选择完毕的广播
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateReceiver();
        registerReceiver(dateReceiver, intent);
    }

    private void unregisterDateReceiver(){
        unregisterReceiver(dateReceiver);
    }

    /**
     * 日期选择信息的广播接收者
     */
    private class DateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the "date" extra in useCarTime and shows it; submitForm reads the label text
            // again, so the label is what counts.
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                useCarTime = intent.getStringExtra("date");
                Log.e("gac","str_timeSelected:" + useCarTime);
                Log.e("gac","flag:" + dateChanged);

                useTimeText.setText(useCarTime);
            }
        }
    }

    /**
     * Disables the tapped reason button and re-enables the one before it, then copies its text
     * into the reason edit, which stays editable.
     */
    private class ReasonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            final TextView view = (TextView) v;
            if(lastReasonView == null){
                lastReasonView = view;
            }else{
                lastReasonView.setEnabled(true);
            }
            lastReasonView = view;
            lastReasonView.setEnabled(false);
            String reason = view.getText().toString();
            reasonEdit.setText(reason);
        }
    }

    /**
     * 拼接服务器返回的附件名
     */
    private String joinAttachUrls(List<String> datas, boolean flag){
        // Joins the list with "|". With flag true the entries are kept as they are, e.g.
        // ["u1","u2"] gives "u1|u2". With flag false each entry gets its 1-based position and
        // ".jpg" plus a "|", e.g. ["p","p"] gives "p1.jpg|p2.jpg|". An empty list gives "".
        String attachUrlsStr = "";
        for(int i = 0 ; i < datas.size(); i++){
            if(i != datas.size() - 1) {
                if(flag) {
                    attachUrlsStr += (datas.get(i) + "|");
                } else {
                    attachUrlsStr += (datas.get(i) + (i + 1) + ".jpg" + "|");
                }
            }else{
                if(flag) {
                    attachUrlsStr += datas.get(i);
                } else {
                    attachUrlsStr += (datas.get(i) + (i + 1) + ".jpg" + "|");
                }

            }

        }
        return attachUrlsStr;
    }

    /**
     * 提交表单
     */
    private void submitForm() {


        // Reads every field again from the views, builds the vehicle, driver and attachment
        // strings, then checks the fields in a fixed order; the first missing one shows its toast,
        // and only a complete form reaches the confirmation dialog.
        String usercarspan = carTypeText.getText().toString().trim();

        userPhone = phoneEdit.getText().toString().trim();
        useCarTime = useTimeText.getText().toString().trim();
        String renshu = personNumEdit.getText().toString().trim();
        String usecarlong = useCarLengthEdit.getText().toString().trim();
        selectedLocation = upLocationEdit.getText().toString().trim();
        String downLocation = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String beizhu = remarkEdit.getText().toString().trim();

        String selectdriver = joinDriverIds(drivers); //选择驾驶员

        String attachUrlsStr = joinAttachUrls(attachUrls, true);
        String attachNamesStr = joinAttachUrls(attachNames, false);
        String selectcartype = "";
        // With a service centre the vehicles are sent as "id|count" pairs separated by commas;
        // otherwise as ids joined by "|".
        if(!TextUtils.isEmpty(centerOrganId)){  //租车
            selectcartype = joinCarTypeCounts(selectedCarTypes);  //选择的车辆类型
        }else{
            selectcartype = joinCarTypeIds(selectedCarTypes);  //选择的车辆类型
        }
        boolean hasZhuanche = hasZhuanche(selectedCarTypes);

        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(usePersonName)) {
            showToast(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(userPhone)) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(useCarTime)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(renshu)) {
            showToast(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(usecarlong)) {
            showToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(selectedLocation)) {
            showToast(getString(R.string.uolocationnull));
        } else if(TextUtils.isEmpty(downLocation)){
            showToast(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.reasonnull));
        } else if(TextUtils.isEmpty(selectcartype)){
            showToast(getString(R.string.carnull));
        }else if(hasZhuanche && TextUtils.isEmpty(selectdriver)){
            showToast(getString(R.string.selectzhuanchedriver));
        } else {
            showConfirmDialog(attachNamesStr, attachUrlsStr,applyType,usercarspan,deptId,deptName,usePersonId,usePersonName,userPhone,useCarTime,renshu,usecarlong,
                    durationUnit,selectedLocation,downLocation,reason, beizhu,selectcartype,selectdriver);
        }

    }

    /**
     * 显示确认对话框
     * @param usercarspan 用车类型
     * @param zdeptid 单位编号
     * @param zdeptname 单位名称
     * @param userperpson 用车人ID
     * @param userpersonname 用车人
     * @param userphonenum 用车人电话
     * @param startusetime 用车时间
     * @param renshu 用车人数
     * @param days 用车时长
     * @param timedw 时长单位
     * @param upplace 上车地点
     * @param downplace 下车地点
     * @param reason 原因
     */
    private void showConfirmDialog(final String mfilename_str,final String mfileurl_str,final String applyType , final String usercarspan, final String zdeptid, final String zdeptname, final String userperpson, final String userpersonname,
                                   final String userphonenum, final String startusetime, final String renshu, final String days, final String timedw
            , final String upplace, final String downplace, final String reason, final String beizhu, final String selectcartype, final String selectdriver){

        // The "mCurrentTab" preference is sent as "index" with the order.
        SharedPreferences prefsPrivate = getSharedPreferences("currentposition",MODE_PRIVATE);
        final String index = prefsPrivate.getString("mCurrentTab", "");
        Log.e("lyyo","mCurrentTab: "+index);

        View view = View.inflate(ApplyCarToCityMaanshanCompanyActivity.this, R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog dialog = DialogUtils.createDialog(ApplyCarToCityMaanshanCompanyActivity.this, view, getString(R.string.orderdetails), 1.0f, 0.5f);
        LinearLayout showprovice = (LinearLayout) view.findViewById(R.id.showprovice);
        TextView usercarspan_dialog = (TextView) view.findViewById(R.id.usercarspan_dialog);
        TextView userdepte_dialog = (TextView) view.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView) view.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView) view.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView) view.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView) view.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog = (TextView) view.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView) view.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocation_dialog = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason_dialog = (TextView) view.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog = (TextView) view.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcar_dialog = (TextView) view.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver_dialog = (TextView) view.findViewById(R.id.userselectdriver_dialog);
        Button submit_dialog = (Button) view.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) view.findViewById(R.id.cancel_button);

        usercarspan_dialog.setText(usercarspan);
        userdepte_dialog.setText(zdeptname);
        userperson_dialog.setText(userpersonname);
        userpersonphone_dialog.setText(userphonenum);
        usercartime_dialog.setText(startusetime);
        userpersonnum_dialog.setText(renshu );
        usercarlong_dialog.setText(days + timedw);
        useruplocation_dialog.setText(upplace);
        userdowmlocation_dialog.setText(downplace);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);
        String cartype;
        // The vehicle summary lists "typename:count" pairs in type mode and plate numbers
        // otherwise, separated by commas.
        if(!TextUtils.isEmpty(centerOrganId)) {  //租车模式
            if("1".equals(flagMode)) {  //租车按钮返回的是车辆map
                cartype = "";
                if(selectedCarTypes != null) {
                    for(int i = 0 ; i < selectedCarTypes.size(); i++) {
                        if(i == selectedCarTypes.size() - 1){
                            cartype += (selectedCarTypes.get(i).getTypename() + ":" + selectedCarTypes.get(i).getSelectedCount());
                        }else{
                            cartype += (selectedCarTypes.get(i).getTypename() + ":" + selectedCarTypes.get(i).getSelectedCount() + ",");
                        }

                    }
                }
                userselectcar_dialog.setText(cartype);
            }else{
                cartype = "";
                if(selectedCarTypes != null) {
                    for(int i = 0 ; i < selectedCarTypes.size(); i++) {
                        if(i == selectedCarTypes.size() - 1){
                            cartype += (selectedCarTypes.get(i).getCarno());
                        }else{
                            cartype += (selectedCarTypes.get(i).getCarno() + ",");
                        }

                    }
                }
                userselectcar_dialog.setText(cartype);
            }
        } else {  // 非租车模式
            cartype = "";
            if(selectedCarTypes != null) {
                for(int i = 0 ; i < selectedCarTypes.size(); i++) {
                    if(i == selectedCarTypes.size() - 1){
                        cartype += (selectedCarTypes.get(i).getCarno());
                    }else{
                        cartype += (selectedCarTypes.get(i).getCarno() + ",");
                    }

                }
            }
            userselectcar_dialog.setText(cartype);
        }
        userselectcar_dialog.setText(cartype);
        String drivename = "";
        if(drivers != null) {
            for(int i = 0 ; i < drivers.size(); i++) {
                if(i != drivers.size() - 1){
                    drivename += (drivers.get(i).getName() + ",");
                }else{
                    drivename += drivers.get(i).getName();
                }
            }
        }
        userselectdriver_dialog.setText(drivename);


        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting closes the dialog and builds the request from the values captured at
                // validation time, plus flagMode and useCarPersons as they are when the button is
                // tapped.
                dialog.dismiss();
                Map<String, String> params = new HashMap<>();
                // An empty sn creates a new order ("appCreateView"), and a loaded sn edits that
                // order ("appEditView").
                if(TextUtils.isEmpty(orderSn)){
                    params.put("sn", "");
                    params.put("viewType", "appCreateView");
                }else{
                    params.put("sn",orderSn);
                    params.put("viewType", "appEditView");
                }
                params.put("organid",centerOrganId);
                // Length and unit are joined, e.g. "3" and the first unit give "3" followed by
                // that unit, the same form fillDuration splits when an order is loaded.
                params.put("days",days +timedw);
                params.put("renshu", renshu);
                params.put("startusetime", startusetime);  //用车时间
                params.put("upplace", upplace);
                params.put("downplace", downplace);
                params.put("reason", reason);
                params.put("selectcartype", selectcartype);  //车辆Id
                params.put("selectdriver", selectdriver);  //驾驶员Id
                params.put("usepersonphone", userphonenum);  //用车人电话
                params.put("useperson", userpersonname);  //用车人
                // flagMode starts as "1"; a loaded order of single cars or the car selector's flag changes it.
                params.put("flag",flagMode); //返回来车的类型
                //下单人信息
                params.put("user", userperpson);   //用车人id
                params.put("beizu", beizhu);    // 备注
                params.put("index", index);// 返回页面跳转参数
                params.put("vehicleRange", applyType);//用车类型

                params.put("mfilename_str", mfilename_str);// 附件名字
                params.put("mfileurl_str", mfileurl_str);// 附件URL

                // 用车人信息
                params.put("ycrJson", CommonUtils.toJson(useCarPersons));

                HttpRequestTask requestTask = new HttpRequestTask(ApplyCarToCityMaanshanCompanyActivity.this, null);
                requestTask.setRequestType(0);
                requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> vars) {
                        // "success" shows the server message and closes the screen; "fail" shows
                        // it in a dialog, and any other result is ignored.
                        if(resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarToCityMaanshanCompanyActivity.this, message, Toast.LENGTH_SHORT).show();

                                finish();
                            }else if("fail".equals(result)){
                                DialogUtils.showMessage(ApplyCarToCityMaanshanCompanyActivity.this, message);
                            }
                        }
                    }
                });
                requestTask.execute(ApiConstants.SUBMIT_APPLY_URL, params);
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * 拼接驾驶员ID
     */
    private String joinDriverIds(List<DriverModel> datas){
        // Joins the driver ids with "|", e.g. ids 4 and 8 give "4|8"; null or empty gives "".
        String driverIds = "";
        if(datas != null && datas.size() != 0) {
            for(int i = 0 ; i < datas.size(); i++){
                if(i == datas.size() - 1){
                    driverIds += datas.get(i).getId();
                }else{
                    driverIds += (datas.get(i).getId() + "|");
                }
            }
        }
        return driverIds;
    }

    /**
     *拼接车辆类型ID
     */
    private String joinCarTypeIds(List<CarTypeModel> datas){
        // Joins the vehicle ids with "|", e.g. ids 2 and 5 give "2|5"; null or empty gives "".
        String carIds = "";
        if(datas != null && datas.size() != 0){
            for(int i = 0 ; i < datas.size(); i++){
                if(i == datas.size() - 1){
                    carIds += datas.get(i).getId();
                }else{
                    carIds += (datas.get(i).getId() + "|");
                }
            }
        }
        return carIds;
    }

    /**
     * 拼接ID和num
     */
    private String joinCarTypeCounts(List<CarTypeModel> datas){
        // Joins "id|count" pairs with commas, e.g. type 3 with count 2 and type 5 with count 1
        // give "3|2,5|1".
        String carCounts = "";
        if(datas != null && datas.size() != 0) {
            for(int i = 0; i < datas.size(); i++){
                if(i == datas.size() - 1){
                    carCounts += (datas.get(i).getId() + "|" +datas.get(i).getSelectedCount());
                }else{
                    carCounts += (datas.get(i).getId() + "|" +datas.get(i).getSelectedCount() + ",");
                }
            }
        }
        return carCounts;
    }

    /**
     * 判断是否有专车
     */
    private boolean hasZhuanche(List<CarTypeModel> datas){
        // True as soon as any selected vehicle's iszhuanche is "1"; false for null or empty lists.
        if(datas != null && datas.size() != 0){
            for(CarTypeModel item : datas){
                if("1".equals(item.getIszhuanche())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts tiles with flag true, meaning uploaded photos, so the add tile is not counted.
     */
    private int countPhotos(List<TroubleBean> datas){
        int count = 0;

        for(TroubleBean item : datas){
            if(item.isFlag()){
                count ++;
            }
        }

        return count;
    }

    /**
     *显示照片选择器
     */
    private void showPhotoChooser(){
        // The first action opens the camera and the second the gallery; each closes the dialog
        // after starting its intent.
        String title = DialogUtils.getResString(this, R.string.upload_pic2);
        String cancel = DialogUtils.getResString(this, R.string.cancel);
        DialogUtils.showSelectDialog(ApplyCarToCityMaanshanCompanyActivity.this, title
                , null
                , new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onClick(ConfirmDialog dg) {
                        openCamera();
                        dg.dismiss();
                    }
                }, new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onClick(ConfirmDialog dg) {
                        openGallery();
                        dg.dismiss();
                    }
                }, cancel, "", 5);
    }
    /**
     * 异步图片上传任务
     */
    private class UploadTask extends AsyncTask<String, Void, String>{

        /**
         * Takes [local file path, upload URL]; a progress dialog is shown before the upload and
         * dismissed in onUploaded.
         */
        @Override
        protected String doInBackground(String... params) {
            return uploadFile(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onUploaded(s);
        }

        protected String uploadFile(String... params){
            return FileUtils2.uploadFile(params[0],params[1]);
        }
        /**
         * The response is JSON whose "result" is the stored picture URL; an empty value or
         * "sessionfail" counts as failure. On success the URL and label are added and a tile goes
         * in front of the add tile. With four tiles (three photos plus the add tile) the add tile
         * at index 4 is then removed, leaving four photos.
         */
        protected void onUploaded(String uploadedPicUrl){
            DialogUtils.dismissProgress();
            if(uploadedPicUrl != null){
                try {
                    JSONObject object = new JSONObject(uploadedPicUrl);
                    ApplyCarToCityMaanshanCompanyActivity.this.uploadedPicUrl = object.getString("result");
                    if(!TextUtils.isEmpty(ApplyCarToCityMaanshanCompanyActivity.this.uploadedPicUrl) && !"sessionfail".equals(ApplyCarToCityMaanshanCompanyActivity.this.uploadedPicUrl)) {
                        attachNames.add(getString(R.string.attach_picture));
                        attachUrls.add(ApplyCarToCityMaanshanCompanyActivity.this.uploadedPicUrl);


                        if (troubles.size() < 4){
                            troubles.add(troubles.size() - 1, new TroubleBean(true, ApplyCarToCityMaanshanCompanyActivity.this.uploadedPicUrl));
                        }else if(troubles.size() == 4){
                            troubles.add(troubles.size() - 1, new TroubleBean(true, ApplyCarToCityMaanshanCompanyActivity.this.uploadedPicUrl));
                            troubles.remove(4);
                        }


                        troubleAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.shangchuansuccess));
                    } else {
                        showToast(getString(R.string.shangchuanfail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(getString(R.string.shangchuanfail));
            }

        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showProgress(ApplyCarToCityMaanshanCompanyActivity.this, getString(R.string.loadingnow));
        }
    }

    /**
     * Grid adapter over the shared troubles list. An uploaded tile loads attachUrls at its own
     * position, which works because photos always come before the add tile and the two lists are
     * kept aligned.
     */
    public class TroubleAdapter extends BaseAdapter {

        private List<TroubleBean> troubles;
        private Context context;
        private boolean readOnly = false;

        public TroubleAdapter(List<TroubleBean> troubles, Context context, boolean readOnly){
            this.troubles = troubles;
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return troubles != null?troubles.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return troubles != null?troubles.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TroubleBean trouble = troubles.get(position);
            View view = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
            final ImageView pic = (ImageView) view.findViewById(R.id.pic_item);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);
            final boolean flag = trouble.isFlag();
            Log.d("zkml", "flag: " + flag);
            if(!readOnly) {
                if (flag) {
                    // Every "https" in the URL is replaced with "http" before Glide loads it, with
                    // a loading placeholder and immediate priority.
                    Glide.with(ApplyCarToCityMaanshanCompanyActivity.this).load(attachUrls.get(position).replace("https", "http"))
                            .placeholder(R.mipmap.car_easy_add_loading_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE)
                            .into(pic);
                    delete.setVisibility(View.VISIBLE);
                } else {
                    pic.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    delete.setVisibility(View.GONE);
                }

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only uploaded tiles can be deleted, and the tile and its URL and name
                        // are removed together. When the grid was full with four photos, three
                        // remain afterwards, so a new add tile is added at the end; with three
                        // photos plus the add tile, one photo is removed and the add tile stays.
                        if ((flag)) {
                            if (troubles.size() == 4) {
                                troubles.remove(position);
                                attachUrls.remove(position);
                                attachNames.remove(position);

                                if (countPhotos(troubles) == 3) {
                                    troubles.add(troubles.size(),
                                            new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if (troubles.size() < 4) {
                                troubles.remove(position);
                                attachUrls.remove(position);
                                attachNames.remove(position);
                            }

                            notifyDataSetChanged();
                        }
                    }
                });

                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add tile opens the photo chooser; a photo opens the gallery with all
                        // URLs, the tapped position and its screen bounds.
                        if (!flag) {
                            showPhotoChooser();
                        } else {
                            int location[] = new int[2];

                            // 获取被点击图片相当于当前屏幕的坐标
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect frame = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                                int statusBarHeight = frame.top;
                                v.getLocationOnScreen(location);
                                location[1] += statusBarHeight;
                            } else {
                                v.getLocationOnScreen(location);
                            }
                            v.invalidate();
                            int width = v.getWidth();
                            int height = v.getHeight();
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("PHOTO_SOURCE_ID", toArray(attachUrls));

                            intent.putExtras(bundle);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", location[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", width);
                            intent.putExtra("PHOTO_SELECT_H_TAG", height);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    }
                });
            }else{
                // Read-only tiles show the bean's bitmap and never offer deletion.
                pic.setImageBitmap(troubles.get(position).getBitmap());
                delete.setVisibility(View.GONE);
            }
            return view;

        }
    }

    private void openGallery(){
        // Request code 12; the picked image's URI is handled in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, 12);
    }

    private void openCamera(){
        // When a card is present the camera is told to write head_photo.jpg on external storage,
        // the file that the request-code-11 result uploads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils2.hasSdcard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent, 11);
    }

    /**
     * Copies the list into an array, and returns null for a null or empty list rather than an
     * empty array.
     */
    private String[] toArray(List<String> strings){
        String[] result = null;

        if(strings != null && strings.size() != 0){
            result = new String[strings.size()];
            for(int i = 0; i < strings.size(); i++){
                result[i] = strings.get(i);
            }
        }
        return result;
    }
}
