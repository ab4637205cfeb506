/*
 * Builds and submits an in-province car-use application, either a new one or an edit of an
 * existing order identified by a serial number passed in the intent extras. onCreate reads user
 * data from preferences and the intent, wires the views, then starts several server requests: the
 * department list, which also sets time limits on the date picker; whether the organisation has
 * dedicated cars, which shows or hides the driver section; and, when a serial number is present,
 * the order detail that fillForm copies into the form. Picker activities for car types, drivers,
 * map locations, camera and gallery report back through onActivityResult, and a broadcast receiver
 * delivers the chosen use time. submitOrder validates the fields, showOrderConfirm shows a summary
 * dialog, and its confirm button posts all values and closes the activity when the server answers
 * success.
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

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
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

// 省内用车申请
public class ApplyCarProvinceInnerActivity extends BaseActivity implements View.OnClickListener {

    public static String logTag = ApplyCarProvinceInnerActivity.class.getName();
    private boolean selectDateFlag = false;
    private RelativeLayout driverLayout;
    private RelativeLayout carTypeLayout;
    /**
     * Full car type list handed to the car type picker and replaced by whatever that picker
     * returns, so the picker can reopen with its previous data instead of starting empty.
     */
    private List<CarTypeModel> allCarTypes;
    /**
     * Cars currently chosen; holds type entries with counts in the ordinary case or specific cars
     * with plate numbers in the dedicated case, and feeds both the confirmation text and the
     * submitted selectcartype value.
     */
    private List<CarTypeModel> selectedCarTypes;
    private NoScrollGridView carTypeGrid;
    private NoScrollGridView driverGrid;
    /**
     * Cache of common pick-up addresses; showUpLocationPopup reuses it when non-empty and only
     * asks the server when it is empty, and the popup item click reads from it by position for
     * both pick-up and drop-off.
     */
    private List<UpLocationModel> upLocationList = new ArrayList<>();
    // 常用上车地点
    private List<UpLocationModel> commonLocations = new ArrayList<>();
    //车辆选择后的状态标记，1表示非专车，其他为专车
    private String flag = "1";
    private TextView useTimeView;
    private LinearLayout upLocationIcon;
    private LinearLayout downLocationIcon;
    private ProgressBar upProgress;
    /**
     * Set by the date broadcast or by an edited order, but submitOrder re-reads the displayed
     * text, so the view is what is actually submitted.
     */
    private String useTime;
    private RelativeLayout popupLayout;
    private View popupView;
    private ListView popupList;
    private LinearLayout popupLoadingLayout;
    private PopupWindow commonLocationPopup;
    private Button commonButton;
    private Button downLocationButton;
    private String location;
    private EditText upLocationInput;
    private AutoCompleteTextView downLocationInput;
    /**
     * Comes only from the intent extras and is passed to the car type picker as its organisation
     * id; organId below is used for every server request instead.
     */
    private String rentOrganId;
    /**
     * Read from preferences; sent to the has-dedicated-car and department requests and with the
     * final submission, and its emptiness switches how showOrderConfirm prints the chosen cars.
     */
    private String organId;
    private String organName;
    private String serverModel;
    private String centerOrganId;
    private String areaId;
    private EditText phoneInput;
    private EditText personNumInput;
    private EditText durationInput;
    private EditText remarkInput;
    private String phone;
    private Button submitButton;
    private String userId;
    /**
     * Both default to "0" and are overwritten from the department response's dayrestrict and
     * timeLimit fields before applyReasonLimit uses them.
     */
    private String dayLimit = "0";
    private String timeLimit = "0";
    /**
     * Unit text appended to the duration on submit, e.g. duration "3" plus the unit label becomes
     * the days value; fillDays splits that text back apart when editing.
     */
    private String dateUnit;
    private String[] dateUnits;
    /**
     * Numeric code of the car-use type sent as vehicleRange; it is the picker position plus two,
     * so the first entry gives "2".
     */
    private String carUseTypeValue;
    private String[] carUseTypes;
    private ProgressBar refreshProgress;
    // 记录该单位是否有专车、转车:success:有,其他：无
    private String hasZhuanche;
    // 每次上传文件成功后返回的地址，这里只缓存最后一个文件路径
    private String uploadedPath;
    // 部门
    private TextView deptView;
    private String deptName;
    /**
     * Holds "-1" with an empty deptName after the department list loads for a new order, which
     * makes submitOrder reject the form until a department is chosen.
     */
    private String deptId;
    // 申请人
    private TextView usePersonView;
    private String usePersonName;
    /**
     * Set to "-1" when the department changes and to the chosen person's id from the person list;
     * an edited order sets it from addUserId even if the name is empty.
     */
    private String usePersonId;
    private TextView dateUnitView;
    private TextView carUseTypeView;
    // 上传的图片列表
    private GridView picGrid;
    private PictureAdapter picAdapter;
    /**
     * Last picked gallery image; if a gallery result carries no data the previous value is reused
     * for the upload.
     */
    private Uri photoUri;
    /**
     * Points at the same external-storage file that takePhoto asks the camera to write, so each
     * capture overwrites the previous one before it is uploaded.
     */
    private File headPhotoFile;
    private DropDownPopup personPopup;
    // 选择人员Loading
    private ProgressBar personProgress;
    // 用车原因按钮组
    private String[] reasonLabels;
    private LinearLayout reasonLayout;
    /**
     * Non-empty means the screen edits an existing order; loadOrderIfSn turns a missing value into
     * "", which the submit step treats as a new order.
     */
    private String orderSn;
    /**
     * Reason button currently shown as selected by being disabled; ReasonClickListener re-enables
     * it when another button is tapped.
     */
    private TextView selectedReasonView;
    private ProgressBar deptProgress;
    private LinearLayout reasonContainer;
    private EditText reasonInput;
    // 上传成功后返回的图片路径
    private List<String> picPaths = new ArrayList<>();
    // 上传的图片名称
    private List<String> picNames = new ArrayList<>();
    // 用于图片adapter加号的现实与消失
    private List<TroubleBean> pictureItems = new ArrayList<>();
    // 日期选择控件
    private DatePickerPopup datePopup;
    // 专车司机
    private List<String> selectedDriverIds;
    // 添加的乘车人
    private TextView usePersonNameView;
    // 乘车人数据
    private List<UseCarPersonBean> useCarPersons = new ArrayList<>();
    // 已选择的专车司机
    private List<DriverModel> selectedDrivers = new ArrayList<>();
    /**
     * Decides whether a map pick or a common address goes into the drop-off field (true) or the
     * pick-up field (false); onClick sets it before opening either chooser, because both choosers
     * are shared.
     */
    private boolean downLocationMode = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_applycar_other_rent);
        // Must run first: it fills the string arrays, the user and organisation ids, organName,
        // orderSn and the initial plus tile that the later steps read.
        loadIntentData();
        initViews();
        initActionBar();
        setListeners();
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or unregistering fails.
        registerDateReceiver();
        initCarUseTypePicker();
        // Runs after loadIntentData so orderSn is already known; the department callback only
        // clears deptId and deptName when orderSn is empty, which keeps an edited order's
        // department.
        loadDepts();
        initReasonButtons();
        initUpLocationPopup();
        initDateUnitPicker();
        loadZhuancheFlag();
        loadOrderIfSn();

        // Created after loadIntentData has put the plus tile into pictureItems, so the grid starts
        // with a single add button.
        initPicAdapter();
        // Registers the passenger picker; the chosen passengers are later serialised into ycrJson
        // on submit.
        loadUseCarPersons();

        Log.e(logTag, logTag);
    }

    private void initActionBar() {
        // Replaces the default bar with a custom view whose title joins the apply string with
        // organName between two bracket string resources, and whose back button just finishes the
        // activity.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleText = (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleText.setText(getResources().getString(R.string.applycar) + getString(R.string.zuozhongkuo) + organName + getString(R.string.youzhongkuo));
        Button backButton = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shows only the custom view, hiding the default title and home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews() {
        Log.e("ApplyLog", "initView");
        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);// 部门加载进度
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);// 人员加载进度
        upProgress = (ProgressBar) findViewById(R.id.progreeelocation);// 上车地点加载进度
        reasonInput = (EditText)findViewById(R.id.ed_reason);
        reasonContainer = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        phoneInput = (EditText) findViewById(R.id.txt_phone);
        useTimeView = (TextView) findViewById(R.id.txt_usecartime);
        deptView = (TextView) findViewById(R.id.usepersondept);
        upLocationInput = (EditText) findViewById(R.id.up_location);
        commonButton = (Button) findViewById(R.id.btn_common);
        downLocationButton = (Button) findViewById(R.id.btn_common_down);
        downLocationButton.setOnClickListener(this);
        datePopup = new DatePickerPopup(this);
        dateUnitView = (TextView) findViewById(R.id.danwei_time_value);
        upLocationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon);
        downLocationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon2);
        carTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        driverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        // Driver section starts hidden; loadZhuancheFlag makes it visible only when the
        // organisation reports dedicated cars.
        driverLayout.setVisibility(View.GONE);
        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
        driverGrid.setVisibility(View.GONE);
        personNumInput = (EditText) findViewById(R.id.txt_personnum);
        durationInput = (EditText) findViewById(R.id.txt_usecarlong);
        CommonUtils.limitInput(durationInput, 10);
        downLocationInput = (AutoCompleteTextView) findViewById(R.id.down_location);
        remarkInput = (EditText) findViewById(R.id.ed_beizhu);
        usePersonView = (TextView) findViewById(R.id.useperson);
        submitButton = (Button) findViewById(R.id.submit);
        refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);// 专车刷新的进度
        // Single person dropdown reused across department changes; loadUsePersons swaps its
        // adapter and listener each time a list arrives.
        personPopup = new DropDownPopup(this);
        carUseTypeView = (TextView) findViewById(R.id.usecarspan);
        picGrid = (GridView) findViewById(R.id.picgridview);
        reasonLayout = (LinearLayout) findViewById(R.id.mColumnHorizontalScrollView);
        usePersonNameView = (TextView) findViewById(R.id.usepersonName);
    }

    private void initPicAdapter() {
        // The adapter shares pictureItems, picPaths and picNames with the activity. pictureItems
        // holds the photo tiles in order followed by at most one plus tile, and never more than
        // four entries, while picPaths and picNames run parallel to the photo tiles so a photo's
        // grid position is also its index in picPaths.
        picAdapter = new PictureAdapter(pictureItems, ApplyCarProvinceInnerActivity.this, false);
        picGrid.setAdapter(picAdapter);
    }

    private void setListeners() {
        useTimeView.setOnClickListener(this);
        commonButton.setOnClickListener(this);
        upLocationIcon.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        downLocationIcon.setOnClickListener(this);
        // Only stores the preference phone as a tag on the phone field; the field text itself is
        // filled later from an edited order or a chosen person.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setTag(phone);
        }
    }

    private void loadIntentData() {
        // Loads the resource arrays first because initCarUseTypePicker, initReasonButtons and
        // initDateUnitPicker index into them.
        carUseTypes = getResources().getStringArray(R.array.usecar_list);
        reasonLabels = getResources().getStringArray(R.array.use_car_reason_provice_newinner);

        // 从偏好设置中获取当前用户数据
        SharedPreferences sp = DialogUtils.getPreferences(this, "user_info_car");
        // Preference values act as defaults; any bundle in the intent then overwrites userId,
        // centerOrganId and the rest, and Bundle.getString gives null for absent keys.
        phone = sp.getString("phone", "");
        userId = sp.getString("id", "");
        centerOrganId = sp.getString("centerOrganid", "");
        organId = sp.getString("organid", "");
        areaId = sp.getString("areaid", "");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                userId = bundle.getString("userid");
                rentOrganId = bundle.getString("rentorganid");
                organName = bundle.getString("organname");
                serverModel = bundle.getString("servermodel");
                centerOrganId = bundle.getString("centerOrganid");
                orderSn = bundle.getString("sn");

                // Only serverModel and centerOrganId fall back to preferences when the bundle
                // leaves them empty; userId keeps whatever the bundle held.
                if (TextUtils.isEmpty(serverModel)) {
                    serverModel = sp.getString("servermodel", "");
                }
                if (TextUtils.isEmpty(centerOrganId)) {
                    centerOrganId = sp.getString("centerOrganid", "");
                }
                Log.e("ApplyLog", "organName:" + organName + " userId:" + userId + " organid:" + rentOrganId);
            }
        }
        dateUnits = getResources().getStringArray(R.array.datedanwei);
        allCarTypes = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();

        // 把加号加入adpter
        pictureItems.add(new TroubleBean(false, BitmapFactory.decodeResource(this.getResources(), R.mipmap.car_easy_add_parcar_icon)));

    }

    private void loadUseCarPersons() {
        // Hands the current passenger list to the picker singleton and keeps a callback that
        // replaces that list and shows the joined names, so each later selection overwrites the
        // previous one.
        UserPersonPicker.getInstance().
                with(this)
                .setPersons(useCarPersons)
                .setCallback(new UserPersonPicker.UsePersonCallback() {
                    @Override
                    public void onSelected(List<UseCarPersonBean> persons, String personNames) {
                        //放入bean中用于参数
                        useCarPersons = persons;
                        usePersonNameView.setText(personNames);
                    }
                });
    }

    //初始化用车类型
    private void initCarUseTypePicker() {
        // Copies the resource array into a list so the dropdown adapter and the position lookup
        // share one source; the first entry is preselected both in the adapter and in the label.
        final List<String> carUseDateChoose = new ArrayList<>();
        for (int i = 0; i < carUseTypes.length; i++) {
            carUseDateChoose.add(carUseTypes[i]);
        }
        OptionListAdapter adapter2 = new OptionListAdapter(this, carUseDateChoose);
        adapter2.setData(carUseDateChoose, 0);
        carUseTypeView.setText(carUseTypes[0]);
        // Default matches the preselected first entry under the position-plus-two rule used in
        // onSelect.
        carUseTypeValue = 2 + "";
        final DropDownPopup carUseDropDown = new DropDownPopup(this);
        carUseDropDown.setAdapter(adapter2);
        carUseDropDown.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= carUseDateChoose.size()) {
                    String resultCarUse = carUseDateChoose.get(position);
                    carUseTypeView.setText(resultCarUse.toString());
                    // Position 1, the second entry, gives "3"; the mapping depends on the resource
                    // array order matching the server's codes.
                    carUseTypeValue = "" + (position + 2);
                }

            }
        });

        carUseTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carUseDropDown.setWidth(carUseTypeView.getWidth());
                carUseDropDown.showAsDropDown(carUseTypeView);
            }
        });
    }

    // 根据获取到的当日天数限制与时间限制设置
    private void applyReasonLimit(String dayLimit, String timeLimit) {
        // A dayLimit of "2" overrides any time limit with the app default; otherwise a non-empty
        // timeLimit is parsed as an integer, and a non-numeric value throws NumberFormatException.
        if (!TextUtils.isEmpty(dayLimit) && "2".equals(dayLimit)) {
            datePopup.timeLimit = ApiConstants.DEFAULT_TIME_LIMIT;
        } else if (!TextUtils.isEmpty(timeLimit)) {// 有时间限制
            datePopup.timeLimit = Integer.parseInt(timeLimit);
        }
    }

    // 判断是否是修改制定单号的订单
    private void loadOrderIfSn() {
        // With a serial number the order is fetched and fills the form; without one orderSn
        // becomes "", which later marks the submission as a new order.
        if (!TextUtils.isEmpty(orderSn)) {
            fetchOrder(orderSn);
        } else {
            orderSn = "";
        }
    }

    // 从服务器获取指定的订单的信息
    private void fetchOrder(String sn) {
        // Requests the order detail for the serial number; on success the response's model JSON is
        // turned into a map, its apply entry is parsed with Gson into an UpdateOrderBean, and
        // fillForm copies it into the views.
        Map<String, Object> params = new HashMap<>();
        params.put("sn", sn);
        HttpRequestTask synTask = new HttpRequestTask(this, null);
        synTask.setMode(0);
        synTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> responseHeaders) {
                String result = (String) resultMap.get("result");
                // Any result other than "success" shows the server message in an alert and leaves
                // the form untouched.
                if (!result.equals("success")) {// 加载不成功白话框提醒，提示信息
                    DialogUtils.showAlert(ApplyCarProvinceInnerActivity.this, resultMap.get("message").toString());
                } else {
                    String jsonData = resultMap.get("model").toString();
                    Map<String, Object> map = JsonUtils.toMap(jsonData);
                    String applyData = map.get("apply").toString();
                    Gson gson = new Gson();
                    UpdateOrderBean order = gson.fromJson(applyData.toString(), UpdateOrderBean.class);
                    if (order != null) {
                        Log.e("ApplyLog", "" + order.getDownplace());
                        fillForm(order);
                    }
                }
            }
        });
        synTask.execute(ApiConstants.ORDER_DETAIL_URL, params);
    }

    private void fillForm(UpdateOrderBean order) {
        // 订单唯一序列号，修改的时候用到
        orderSn = order.getSn();
        String slevel = order.getLevel();
        if (!TextUtils.isEmpty(slevel)) {//用车类型信息
        }

        String size = order.getScope();
        if (!TextUtils.isEmpty(size)) {//公车类型信息
        }

        // The department name and id are copied separately; a non-empty id also starts the person
        // list request for that department.
        if (order.getDept() != null) {//部门信息
            String spdeptName = order.getDept().getDeptname();
            if (!TextUtils.isEmpty(spdeptName)) {
                deptName = spdeptName;
                deptView.setText(spdeptName);
            }
            String spdeptId = order.getDept().getId();
            if (!TextUtils.isEmpty(spdeptId)) {
                deptId = spdeptId;
                loadUsePersons(deptId);
            }
        }
        String personName = order.getUseperson();
        // Copied before the name check, so an order without a person name still sets this id.
        usePersonId = order.getAddUserId();
        if (!TextUtils.isEmpty(personName)) {//申请人姓名
            usePersonName = personName;
            usePersonView.setText(personName);
        }
        String phoneNum = order.getUsepersonphone();
        if (!TextUtils.isEmpty(phoneNum)) {//申请人电话
            phoneInput.setText(phoneNum);
            // Also kept in the phone field so the later phone check in submitOrder passes on an
            // unchanged edit.
            phone = phoneNum;
        }
        String time = order.getStartusetime();
        if (!TextUtils.isEmpty(time)) {//用车时间
            useTime = time;
            useTimeView.setText(time);
        }

        String personNum = order.getRenshu();
        if (!TextUtils.isEmpty(personNum)) {//用车人数
            personNumInput.setText(personNum);
        }

        // 计算派车天数和单位
        fillDays(order);

        String upAddr = order.getUpplace();
        if (!TextUtils.isEmpty(upAddr)) {// 上车地点
            upLocationInput.setText(upAddr);
        }

        String downAddr = order.getDownplace();
        if (!TextUtils.isEmpty(downAddr)) {// 下车地点
            downLocationInput.setText(downAddr);
        }

        String reason = order.getReason();
        if (!TextUtils.isEmpty(reason)) {// 用车原因
            reasonInput.setText(reason);
        }

        String remark = order.getBeizu();
        if (!TextUtils.isEmpty(remark)) {// 备注
            remarkInput.setText(remark);
        }


        // 解析驾驶员
        selectedDriverIds = parseDriverIds(order.getSelectdriver());// 专车司机集合，专车申请的时候用到，需要提交

        // Both the id list above and the driver models here are parsed from the same selectdriver
        // text, keeping the driver picker preselection and the submitted driver ids in step.
        fillDrivers(order);// 填充派车司机信息

        fillCarTypes(order);//填充所选车型

        fillAttachments(order);// 填充附件
    }

    // 填充附件
    private void fillAttachments(UpdateOrderBean order) {
        // Expects two pipe-separated strings, names and URLs, of equal length; an empty or literal
        // "null" string, or a length mismatch, skips attachments entirely.
        String mfilename_str = order.getMfilename_str();
        String mfileurl_str = order.getMfileurl_str();
        if (TextUtils.isEmpty(mfilename_str) || "null".equals(mfilename_str)) {
            return;
        }
        if (TextUtils.isEmpty(mfileurl_str) || "null".equals(mfileurl_str)) {
            return;
        }
        String[] filenames = mfilename_str.split("\\|");
        String[] fileurls = mfileurl_str.split("\\|");
        if (filenames == null || fileurls == null) {
            return;
        }
        if (fileurls.length != filenames.length) {
            return;
        }
        for (int i = 0; i < filenames.length; i++) {
            if (TextUtils.isEmpty(fileurls[i]) || "null".equals(fileurls[i])) {
                continue;
            }
            // Each URL entry becomes a photo tile inserted before the trailing plus tile, with a
            // fixed attachment label appended to picNames; entries whose URL is empty or "null"
            // are skipped in all three lists.
            picNames.add(picNames.size(), getString(R.string.attach_picture));
            picPaths.add(picPaths.size(), fileurls[i]);
            pictureItems.add(pictureItems.size() - 1, new TroubleBean(true, fileurls[i]));
        }
        // 大于4项，则只保留前面4项
        if (pictureItems != null && pictureItems.size() > 4) {
            // Trim to four tiles from the end; e.g. five URLs give five photos plus the plus tile,
            // six entries, so indices 5 and 4 are removed, leaving four photos and no plus tile,
            // and picPaths and picNames are cut to four to stay parallel.
            for (int i = pictureItems.size() - 1; i >= 4; i--) {
                pictureItems.remove(i);
            }
            while (picPaths.size() > 4) {
                picPaths.remove(picPaths.size() - 1);
                picNames.remove(picNames.size() - 1);
            }
        }
        picAdapter.notifyDataSetChanged();
    }

    // 解析数据然后返回数据ID集合
    private List<String> parseDriverIds(String selectDriverIds) {
        // Each comma-separated entry is id|name|img and only the first field is kept, e.g.
        // "d1|A|x,d2|B|y" gives [d1, d2]; an empty input returns an empty list, never null.
        List<String> driverIds = new ArrayList<>();
        if (!TextUtils.isEmpty(selectDriverIds)) {
            String[] driverArray = selectDriverIds.split(",");
            for (int i = 0; i < driverArray.length; i++) {
                String[] infoArray = driverArray[i].split("\\|");
                if (infoArray != null) {
                    driverIds.add(infoArray[0]);
                }
            }
        }
        return driverIds;
    }

    //填充选择的车
    public void fillCarTypes(UpdateOrderBean order) {
        // Prefers selectcartype entries of the form id|typename|img|count, shown as ordinary type
        // selections; the count field goes through Integer.parseInt, so a non-numeric count
        // throws.
        List<CarTypeModel> carModels = new ArrayList<>();
        String carInfoStr = order.getSelectcartype();
        if (!TextUtils.isEmpty(carInfoStr)) {
            String[] carArray = carInfoStr.split(",");
            for (int i = 0; i < carArray.length; i++) {
                String[] infoArray = carArray[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(infoArray[0]);
                model.setTypename(infoArray[1]);
                model.setImg(infoArray[2]);
                model.setSelectedCount(Integer.parseInt(infoArray[3]));
                carModels.add(model);
            }

            selectedCarTypes = carModels;

            CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarTypes, false);
            carTypeGrid.setAdapter(adapter);
        } else {
            // Without type selections it falls back to selectcar entries of the form id|carno|img,
            // treating each as one dedicated car.
            carInfoStr = order.getSelectcar();
            if (!TextUtils.isEmpty(carInfoStr)) {
                String[] carArray = carInfoStr.split(",");
                for (int i = 0; i < carArray.length; i++) {
                    String[] infoArray = carArray[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(infoArray[0]);
                    model.setCarno(infoArray[1]);
                    model.setImg(infoArray[2]);
                    model.setSelectedCount(1);// 专车只有1台
                    model.setIsSelected(true);
                    carModels.add(model);
                }

                selectedCarTypes = carModels;
                // Marks the selection as dedicated so showOrderConfirm lists plate numbers and the
                // submission sends flag "0".
                flag = "0";

                CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarTypes, true);
                carTypeGrid.setAdapter(adapter);
            }
        }
    }

    // 用车天数
    private void fillDays(UpdateOrderBean order) {
        // Recovers duration and unit from one text such as "3" followed by a unit label; the first
        // and third unit labels are tested as suffixes and anything else is taken to use the
        // second.
        String dayStr = order.getDays();
        if (!TextUtils.isEmpty(dayStr)) {
            String unit;
            if (dayStr.endsWith(dateUnits[0])) {
                unit = dateUnits[0];
            } else if (dayStr.endsWith(dateUnits[2])) {
                unit = dateUnits[2];
            } else {
                unit = dateUnits[1];
            }
            String days = null;
            if (!TextUtils.isEmpty(unit)) {//单位信息
                dateUnit = unit;
                dateUnitView.setText(unit);
                // Takes the text before the first occurrence of the unit, or the whole text
                // without it.
                int end = dayStr.indexOf(unit);
                // indexOf finds the first occurrence of the unit, so with text "3" plus the first
                // label the duration becomes "3"; if the second label is assumed but absent, end
                // is -1 and the whole text is used.
                days = end >= 0 ? dayStr.substring(0, end) : dayStr;
            }
            if (!TextUtils.isEmpty(days)) {//用车时常
                durationInput.setText(days);
            }
        }
    }

    public void fillDrivers(UpdateOrderBean order) {
        // Each comma-separated entry must hold at least id|name|img; fewer fields throw
        // ArrayIndexOutOfBoundsException. A new adapter replaces the grid's previous one.
        String selectPerson = order.getSelectdriver();
        if (!TextUtils.isEmpty(selectPerson)) {
            String[] driverArray = selectPerson.split(",");
            List<DriverModel> drivers = new ArrayList<>();
            for (int i = 0; i < driverArray.length; i++) {
                String[] infoArray = driverArray[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(infoArray[0]);
                model.setName(infoArray[1]);
                model.setImg(infoArray[2]);
                drivers.add(model);
            }
            selectedDrivers = drivers;
            DriverAdapter adapter = new DriverAdapter(this, selectedDrivers);
            driverGrid.setAdapter(adapter);
        }
    }

    // 初始化用车原因按钮集合
    private void initReasonButtons() {

        // Areas whose id starts with the given prefix get no reason buttons; all others get one
        // inflated button per reason label, each sharing the same selection behaviour.
        if (!TextUtils.isEmpty(areaId) && areaId.startsWith("0100102105")) {
            reasonLayout.setVisibility(View.GONE);
        }else {
            reasonLayout.setVisibility(View.VISIBLE);
            Log.e("ApplyLog", "initUserCarReasonView");
            TextView reasonView;
            for (int i = 0; i < reasonLabels.length; i++) {
                View reasonItem = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
                reasonView = (TextView) reasonItem.findViewById(R.id.tv);
                reasonView.setText(reasonLabels[i]);
                reasonView.setTag("" + i);
                reasonView.setOnClickListener(new ReasonClickListener());
                reasonContainer.addView(reasonItem);
            }
        }
    }

    //用车天数单位
    private void initDateUnitPicker() {
        // 代表单位
        final List<String> unitChooses = new ArrayList<>();
        // Same dropdown pattern as the car-use type: the first unit is preselected both in the
        // adapter and in dateUnit.
        for (int i = 0; i < dateUnits.length; i++) {
            unitChooses.add(dateUnits[i]);
        }
        OptionListAdapter adapter2 = new OptionListAdapter(this, unitChooses);
        adapter2.setData(unitChooses, 0);
        dateUnitView.setText(dateUnits[0]);
        dateUnit = dateUnits[0];
        final DropDownPopup unitPopup = new DropDownPopup(this);
        unitPopup.setAdapter(adapter2);
        unitPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= unitChooses.size()) {
                    String resultType = unitChooses.get(position);
                    dateUnitView.setText(resultType.toString());
                    // A picked unit is stored lower-cased while the initial and edited units keep
                    // their original case; the stored value is what gets appended to the duration.
                    dateUnit = resultType.toLowerCase();
                }

            }
        });

        dateUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitPopup.setWidth(dateUnitView.getWidth());
                unitPopup.showAsDropDown(dateUnitView);
            }
        });
    }

    private void showDatePicker() {
        // Opens the date popup at the bottom of the root view; the chosen date comes back through
        // DateSelectReceiver, not through a return value.
        datePopup.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Asks whether organId has dedicated cars and stores the result text; a result of "success"
     * shows the driver section and grid, anything else hides both, and a null map leaves them
     * unchanged.
     */
    private void loadZhuancheFlag() {
        Map<String, Object> params = new HashMap<>();
        params.put("organid", organId);
        HttpRequestTask task = new HttpRequestTask(this, refreshProgress);
        task.setMode(2);
        refreshProgress.setVisibility(View.VISIBLE);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> responseHeaders) {
                refreshProgress.setVisibility(View.GONE);
                if (resultMap != null) {
                    hasZhuanche = (String) resultMap.get("result");
                    Log.e(logTag, "haszhuanche:" + hasZhuanche);
                    if (isZhuanche()) {
                        driverLayout.setVisibility(View.VISIBLE);
                        driverGrid.setVisibility(View.VISIBLE);
                    } else {
                        driverGrid.setVisibility(View.GONE);
                        driverLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        task.execute(ApiConstants.HAS_ZHUANCHE_URL, params);
    }

    // 是否有专车
    private boolean isZhuanche() {
        // Any value other than "success", including a not-yet-loaded null, counts as no dedicated
        // cars and also hides the driver layout as a side effect.
        if (!"success".equals(hasZhuanche)) {
            driverLayout.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    //加载部门
    private void loadDepts() {
        // Loads the departments for organId, sends "" when it is empty, and on success also
        // applies the day and time limits from the same response.
        Log.e("ApplyLog", "初始化部门信息");
        HashMap<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(organId)) {
            organId = "";
        }
        params.put("organid", organId);
        HttpRequestTask task = new HttpRequestTask(this, deptProgress);
        task.setMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> responseHeaders) {
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {// 加载不成功白话框提醒，提示信息
                    DialogUtils.showAlert(ApplyCarProvinceInnerActivity.this, resultMap.get("message").toString());
                } else {
                    Log.e("ApplyLog", "gacgacresultMap:" + resultMap);
                    // 如果request返回的数据存在
                    String jsonData = resultMap.get("model").toString();
                    Map<String, Object> map = JsonUtils.toMap(jsonData);

                    String deptStr = map.get("list").toString();

                    // These keys are read with toString without a null check, so a response
                    // lacking them throws NullPointerException.
                    dayLimit = map.get("dayrestrict").toString();
                    timeLimit = map.get("timeLimit").toString();
                    // 应用当日时间与天数限制
                    applyReasonLimit(dayLimit, timeLimit);
                    final List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(deptStr,
                            new TypeToken<List<SpinnerModel>>() {
                            });

                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        final List<String> deptNamesList = new ArrayList<String>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            deptNamesList.add(taskPOJOList.get(i).getDeptname());
                        }
                        OptionListAdapter adapter2 = new OptionListAdapter(ApplyCarProvinceInnerActivity.this,
                                deptNamesList);
                        adapter2.setData(deptNamesList, 0);
                        // For a new order the department is cleared to the "-1" sentinel; an
                        // edited order keeps what fillForm set.
                        if (TextUtils.isEmpty(orderSn)) {// 不是修改订单
                            deptId = "-1";
                            deptName = "";
                        }
                        final DropDownPopup deptPopup = new DropDownPopup(ApplyCarProvinceInnerActivity.this);
                        deptPopup.setAdapter(adapter2);
                        deptPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                if (position >= 0 && position <= deptNamesList.size()) {
                                    String resultName = deptNamesList.get(position);
                                    deptView.setText(resultName.toString());
                                    deptName = resultName + "";
                                    // 获取该部门ID
                                    deptId = taskPOJOList.get(position).getId();
                                    // 清除申请人
                                    usePersonView.setText("");
                                    // Changing the department clears the person id, name and phone
                                    // so a person from the old department cannot be submitted with
                                    // the new one.
                                    usePersonId = "-1";
                                    usePersonName = "";
                                    phone = "";
                                    usePersonView.setHint(R.string.selectusecarperson);
                                    // 刷新申请人
                                    loadUsePersons(deptId);
                                }
                            }
                        });
                        // The department field only becomes clickable once a non-empty list has
                        // arrived; an empty list shows an alert instead.
                        deptView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deptPopup.setWidth(deptView.getWidth());
                                deptPopup.showAsDropDown(deptView);
                            }
                        });
                    } else {
                        // 没有部门时提示
                        DialogUtils.showAlert(ApplyCarProvinceInnerActivity.this, getString(R.string.nodept));
                    }

                }

            }
        });
        task.execute(ApiConstants.DEPT_LIST_URL, params);
    }

    //上车地点
    // 获取常用地址
    private void showUpLocationPopup() {
        // Toggles the shared address popup: a second tap while it is showing closes it, otherwise
        // it opens and shows cached addresses or fetches them.
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else {
            commonLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (upLocationList != null && upLocationList.size() > 0) {
                UpLocationAdapter upLocationListAdapter = new UpLocationAdapter(this, upLocationList);
                popupList.setAdapter(upLocationListAdapter);
            } else {
                loadUpLocations();
            }
        }
    }

    private void loadUpLocations() {
        // Fetches common addresses with no parameters and with the popup's loading layout as
        // progress; a non-empty list becomes the cache and the popup's adapter, an empty one
        // closes the popup and shows a message.
        HttpRequestTask task = new HttpRequestTask(this, popupLoadingLayout);
        task.setMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> responseHeaders) {
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    // 显示错误信息
                    DialogUtils.showAlert(ApplyCarProvinceInnerActivity.this, resultMap.get("message").toString());
                } else {
                    // 如果request返回的数据存在
                    String jsonData = resultMap.get("model").toString();
                    Map<String, Object> map = JsonUtils.toMap(jsonData);

                    String list = map.get("list").toString();

                    final List<UpLocationModel> taskPOJOList = JsonUtils.fromJson(list,
                            new TypeToken<List<UpLocationModel>>() {
                            });
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        upLocationList = taskPOJOList;
                        UpLocationAdapter upLocationListAdapter = new UpLocationAdapter(ApplyCarProvinceInnerActivity.this,
                                upLocationList);
                        popupList.setAdapter(upLocationListAdapter);
                    } else {
                        // 没有地址，提示
                        dismissUpLocationPopup();
                        showMessage(getString(R.string.nouplocation));
                    }
                }
            }
        });

        task.execute(ApiConstants.COMMON_LOCATION_URL, null);
    }

    // 关闭常用地址弹出窗口
    private void dismissUpLocationPopup() {
        // Null and showing checks let this be called whether or not the popup is open.
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        }
    }

    // 初始化常用上车地点弹出窗口
    private void initUpLocationPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        // Created non-focusable and then made focusable and outside-touchable; together with the
        // background drawable this lets taps outside and the back key dismiss it.
        commonLocationPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // 需要设置一个背景
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        commonLocationPopup.setBackgroundDrawable(dw);
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popupLayout = (RelativeLayout) popupView.findViewById(R.id.pop_layout);
        popupLoadingLayout = (LinearLayout) popupView.findViewById(R.id.loadingpar);
        popupList = (ListView) popupView.findViewById(R.id.uplocationlistView);
        popupLayout.setOnClickListener(this);

        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
                    commonLocationPopup.dismiss();
                }
            }
        });

        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up in upLocationList by position, which matches the adapter
                // only because both were set from the same list.
                UpLocationModel info = upLocationList.get(position);
                if (info != null) {
                    // downLocationMode, set by the button that opened the popup, chooses which
                    // address field receives the text.
                    if (downLocationMode) {
                        downLocationInput.setText(info.getAddress());
                        commonLocationPopup.dismiss();
                    } else {
                        upLocationInput.setText(info.getAddress());
                        commonLocationPopup.dismiss();
                    }
                }

            }
        });
    }

    //申请人
    private void loadUsePersons(String deptId) {
        // 需要判断部门ID是不是有效
        if (TextUtils.isEmpty("id") || "-1".equals(deptId)) {
            // The "-1" sentinel set when no department is chosen stops the request and shows the
            // no-person alert instead.
            DialogUtils.showAlert(this, getString(R.string.noperson));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Requests the people of the department; on success their real names fill the shared
        // person dropdown and the person field becomes clickable.
        params.put("deptid", deptId + "");
        HttpRequestTask task = new HttpRequestTask(this, personProgress);
        task.setMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> responseHeaders) {
                Log.e("ApplyLog", "Use car person info resultMap:" + resultMap);
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    // 显示错误信息
                    DialogUtils.showAlert(ApplyCarProvinceInnerActivity.this, resultMap.get("message").toString());
                } else {
                    // 如果request返回的数据存在
                    final List<String> personNamesList = new ArrayList<String>();
                    String jsonData = resultMap.get("model").toString();
                    Map<String, Object> map = JsonUtils.toMap(jsonData);

                    String listStr = map.get("list").toString();

                    final List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(listStr,
                            new TypeToken<List<SpinnerModel>>() {
                            });

                    // The adapter is built before checking the list, so an empty result still
                    // replaces the dropdown's adapter with an empty one and no stale names remain.
                    OptionListAdapter adapter2 = new OptionListAdapter(ApplyCarProvinceInnerActivity.this,
                            personNamesList);
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            personNamesList.add(taskPOJOList.get(i).getRealname());
                        }
                        adapter2.setData(personNamesList, 0);
                        personPopup.setAdapter(adapter2);
                        personPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                // A chosen person sets the name, id and phone together, and the
                                // phone field is overwritten with that person's phone.
                                if (position >= 0 && position <= personNamesList.size()) {
                                    String resultName = personNamesList.get(position);
                                    usePersonView.setText(resultName.toString());
                                    usePersonName = resultName + "";
                                    // 获取申请人ID
                                    usePersonId = taskPOJOList.get(position).getId();
                                    // 获取电话号码
                                    phone = taskPOJOList.get(position).getPhone();
                                    phoneInput.setText(phone);
                                }
                            }
                        });
                        usePersonView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                personPopup.setWidth(usePersonView.getWidth());
                                personPopup.showAsDropDown(usePersonView);
                            }
                        });
                    } else {
                        // 没有申请人，提示。
                        personPopup.setAdapter(adapter2);
                        DialogUtils.showAlert(ApplyCarProvinceInnerActivity.this, getString(R.string.noperson));
                    }
                }
            }
        });
        task.execute(ApiConstants.DEPT_PERSON_URL, params);
    }

    private void startLocationSelect() {
        // Request code 9 routes the picked address back to onActivityResult, which writes it into
        // the field selected by downLocationMode.
        Intent intent = new Intent(this, LocationSelectActivity.class);
        startActivityForResult(intent, 9);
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
        // Pairs with the registration in onCreate.
        unregisterDateReceiver();
    }

    private void openDriverSelect() {
        // Passes the current driver id list as preselection; carIds is filled only when exactly
        // one car is chosen and that car's iszhuanche is "1", otherwise it stays "".
        Intent i = new Intent(this, MySelectDriverActivity.class);
        Bundle b = new Bundle();
        b.putString("rentorganid", "");
        String carIds = "";
        if (selectedCarTypes != null && selectedCarTypes.size() == 1) {
            String iszhuanche = selectedCarTypes.get(0).getIszhuanche();// 专车标记
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {// 为专车，提交车辆ID
                carIds = selectedCarTypes.get(0).getId();
            }
        }
        b.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        b.putString("userid", userId);
        b.putString("carids", carIds);
        i.putExtras(b);
        // Request code 1: the result replaces the driver models and ids and rebuilds the driver
        // grid.
        startActivityForResult(i, 1);
    }

    private void openCarTypeSelect() {
        // Sends both the selected and the full car type lists plus the dedicated-car flag so the
        // picker can restore its state; request code 0 brings back the updated lists and the flag.
        Log.e("ApplyLog", "centerOrgainId:" + centerOrganId + " organId:" + organId + " rentOrganId" + rentOrganId);
        Intent i = new Intent(this, MySelectCarTypePagerActivity.class);
        i.putExtra("carSelect", 1);
        i.putExtra("orgId", rentOrganId);
        Bundle b = new Bundle();
        b.putSerializable("selectModels", (Serializable) selectedCarTypes);
        b.putSerializable("carTypeModels", (Serializable) allCarTypes);
        b.putString("userid", userId);
        b.putString("organid", organId);
        b.putString("haszhuanche", hasZhuanche);
        b.putString("carsignid", "");
        i.putExtras(b);
        startActivityForResult(i, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0, 1 and 9 act whenever data is present, regardless of resultCode; 11 and
        // 12 require RESULT_OK.
        if (requestCode == 1 && data != null) {// 司机选择返回
            selectedDrivers.clear();
            selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverAdapter adapter = new DriverAdapter(this, selectedDrivers);
            driverGrid.setAdapter(adapter);
        } else if (requestCode == 0 && data != null) {// 车型选择返回
            Bundle b = data.getExtras();
            if (b != null) {
                // flag "1" shows the chosen cars as type selections, any other value, including
                // null, shows them as dedicated cars.
                flag = b.getString("flag");
                selectedCarTypes = (List<CarTypeModel>) b.getSerializable("selectModels");
                allCarTypes = (List<CarTypeModel>) b.getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {// 非专车
                    CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarTypes, false);
                    carTypeGrid.setAdapter(adapter);
                } else {// 专车
                    CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarTypes, true);
                    carTypeGrid.setAdapter(adapter);
                }
            }
        } else if (requestCode == 9 && data != null) {// 地图选点返回
            // Keeps the picked address in location as well, though submitOrder re-reads the
            // pick-up field.
            location = data.getStringExtra("location");
            if (downLocationMode) {
                downLocationInput.setText(location);
            } else {
                upLocationInput.setText(location);
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK) {// Gallery返回
            if (data != null && data.getData() != null) {
                photoUri = data.getData();
            }
            // Converts the content uri to a file and uploads its absolute path to the picture
            // upload URL; the upload task shows a loading dialog while it runs.
            File photoFile = FileUtils2.uriToFile(photoUri, this);
            new UploadPhotoTask().execute(photoFile.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL);
        } else if (requestCode == 11 && resultCode == RESULT_OK) {// 拍照返回
            // The camera wrote to the fixed external-storage file from takePhoto, so the same path
            // is uploaded here; without external storage a message is shown and nothing is
            // uploaded.
            if (FileUtils2.hasSdCard()) {
                headPhotoFile = new File(Environment.getExternalStorageDirectory(),
                        "head_photo.jpg");
                new UploadPhotoTask().execute(headPhotoFile.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL);
            } else {
                showMessage(getString(R.string.nosdcard));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the clicks of the views registered in setListeners and initViews; the pick-up
        // and drop-off buttons set downLocationMode before opening the shared chooser.
        switch (v.getId()) {
            case R.id.submit:
                submitOrder();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;
            case R.id.dingweilocationicon:
                downLocationMode = false;
                startLocationSelect();
                break;
            case R.id.btn_common:
                downLocationMode = false;
                showUpLocationPopup();
                break;
            case R.id.dingweilocationicon2:
                downLocationMode = true;
                startLocationSelect();
                break;
            case R.id.btn_common_down:
                downLocationMode = true;
                showUpLocationPopup();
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

    private void registerDateReceiver() {
        // Listens for the date-select action; its date extra becomes the use time.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, filter);
    }

    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }

    // 该接收器用于实现选择日期后的事件，此处选择的日期是用车时间
    private DateSelectReceiver dateReceiver;

    private class DateSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action again although the filter already limits it; the date extra is
            // written both to useTime and to the time field.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {// 接受发送的广播
                // 获取传回的String数据
                useTime = intent.getStringExtra("date");
                Log.e("ApplyLog", "str_timeSelected:" + useTime);
                Log.e("ApplyLog", "flag:" + selectDateFlag);
                useTimeView.setText(useTime);
            }
        }
    }

    // 连接图片路径或者名称，中间用｜分割
    // getPath为true时连接路径，为false时连接名称并追加序号与.jpg后缀
    private String joinPicPaths(List<String> pathList, boolean getPath) {
        // Joins with "|". With getPath true, [a, b] gives "a|b"; with false each name gets its
        // 1-based position and ".jpg", and the last item also gets a "|", so [A, B] gives
        // "A1.jpg|B2.jpg|". An empty list gives "".
        String picPaths = "";
        for (int i = 0; i < pathList.size(); i++) {
            if (i != pathList.size() - 1) {
                if (getPath)
                    picPaths += pathList.get(i) + "|";
                else
                    picPaths += pathList.get(i) + (i+1) + ".jpg" + "|";
            } else {
                if (getPath)
                    picPaths += pathList.get(i);
                else
                    picPaths += pathList.get(i) + (i+1) + ".jpg" + "|";
            }
        }
        return picPaths;
    }

    // 提交用车申请
    private void submitOrder() {
        // 用车类型
        String carUseType = carUseTypeView.getText().toString().trim();
        // 电话号码
        phone = phoneInput.getText().toString().trim();
        // 用车时间
        useTime = useTimeView.getText().toString().trim();
        // 出车人数
        String personNum = personNumInput.getText().toString().trim();
        // 用车时长
        String duration = durationInput.getText().toString().trim();
        // 上车地点
        location = upLocationInput.getText().toString().trim();
        // 下车地点
        String downLocation = downLocationInput.getText().toString().trim();
        // 用车原因
        String reason = reasonInput.getText().toString().trim();
        // 备注
        String remark = remarkInput.getText().toString().trim();

        // 专车提交的是司机ID
        String driverSelections = joinDriverIds(selectedDrivers);
        // 获取上传的图片path
        String filurlStr = joinPicPaths(picPaths, true);
        // 获取上传的图片name
        String filNameStr = joinPicPaths(picNames, false);
        // 非专车提交的是车辆类型ID
        String carTypeIds = joinCarTypeCounts(selectedCarTypes);
        // Decided from the iszhuanche markers of the chosen cars, not from the organisation's
        // dedicated-car field; it selects both the submitted car format and the driver
        // requirement.
        boolean hasZhuanche = hasZhuancheCar(selectedCarTypes);
        String carTypeSelections = "";
        // Dedicated cars are sent as ids joined by "|", e.g. "c1|c2"; type selections as id|count
        // pairs joined by ",", e.g. "t1|2,t2|1".
        if (hasZhuanche) {// 检查是否选择了专车
            // 如果是专车，提交的是车辆ID
            carTypeSelections = joinCarTypeIds(selectedCarTypes);
        } else {// 非专车提交的是车辆类型ID
            carTypeSelections = joinCarTypeCounts(selectedCarTypes);
        }
        // Checks run in this fixed order and only the first failing one shows its message, so the
        // user fixes one field per attempt; the remark and attachments are optional.
        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showMessage(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(usePersonName)) {
            showMessage(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(useTime)) {
            showMessage(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(personNum) ) {
            showMessage(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(duration) ) {
            showMessage(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(location)) {
            showMessage(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downLocation)) {
            showMessage(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showMessage(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(carTypeSelections)) {
            showMessage(getString(R.string.carnull));
        } else if (hasZhuanche && TextUtils.isEmpty(driverSelections)) {// 选择了专车但是没有选择司机
            showMessage(getString(R.string.selectzhuanchedriver));
        } else {
            // All values are passed as read here, so the dialog and the later request show and
            // send exactly what was validated.
            showOrderConfirm(filNameStr,filurlStr,carUseTypeValue,carUseType,deptId, deptName, usePersonId, usePersonName, phone, useTime, personNum, duration, dateUnit, location, downLocation, reason, remark, carTypeSelections, driverSelections);
        }
    }

    // 弹框确认申请信息,附加所选的车型与司机
    private void showOrderConfirm(final  String mfilename_str,
                                  final String mfileurl_str,
                                  final String vehicleRange,
                                  String useCarType,final String deptId, String deptName, final String usePersonId, final String usePersonName,
                                  final String phone, final String useTime, final String personNum, final String duration,
                                  final String dateUnit, final String upAddr, final String downAddr, final String reason,
                                  final String remark, final String carTypeSelections, final String driverSelections) {
        // 获取当前的请求类型
        SharedPreferences sp = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        // The tab index saved under the currentposition preferences is sent as the index
        // parameter; an absent value becomes "".
        final String mCurrentTab = sp.getString("mCurrentTab","");
        Log.e("TabLog","mCurrentTab: "+ mCurrentTab);

        View containView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
        // The dialog holds a read-only summary; only its confirm button sends the request, and
        // cancel just closes it so the form can still be changed.
        final Dialog dialog = DialogUtils.createDialog(this, containView, getString(R.string.orderdetails), 1.0f, 0.5f);
        TextView startUseCar = (TextView) containView.findViewById(R.id.usercarspan_dialog);
        LinearLayout showProvice = (LinearLayout) containView.findViewById(R.id.showprovice);
        RelativeLayout selectCarDriver0 = (RelativeLayout) containView.findViewById(R.id.selectdriver_dialog);
        TextView userDept = (TextView) containView.findViewById(R.id.userdepte_dialog);
        TextView userPerson = (TextView) containView.findViewById(R.id.userperson_dialog);
        TextView userPersonPhone = (TextView) containView.findViewById(R.id.userpersonphone_dialog);
        TextView useCarTime = (TextView) containView.findViewById(R.id.usercartime_dialog);
        TextView personNu = (TextView) containView.findViewById(R.id.userpersonnum_dialog);
        TextView tv_upLocation = (TextView) containView.findViewById(R.id.useruplocation_dialog);
        TextView useCarLong = (TextView) containView.findViewById(R.id.usercarlong_dialog);
        TextView trueReason = (TextView) containView.findViewById(R.id.userreason_dialog);
        TextView userRemark = (TextView) containView.findViewById(R.id.userbeizhu_dialog);
        TextView userDowmLocation = (TextView) containView.findViewById(R.id.userdowmlocation_dialog);
        TextView selectCar = (TextView) containView.findViewById(R.id.userselectcar_dialog);
        TextView selectDriver = (TextView) containView.findViewById(R.id.userselectdriver_dialog);
        Button submitButton = (Button) containView.findViewById(R.id.submit_dialog);
        Button cancelButton = (Button) containView.findViewById(R.id.cancel_button);

        startUseCar.setText(useCarType);
        userDept.setText(deptName);
        userPerson.setText(usePersonName);
        userPersonPhone.setText(phone);
        useCarTime.setText(useTime);
        personNu.setText(personNum);
        useCarLong.setText(duration + dateUnit);
        tv_upLocation.setText(upAddr);
        userDowmLocation.setText(downAddr);
        trueReason.setText(reason);
        userRemark.setText(remark);
        // 选择车型
        String carStr = "";
        // With an organisation id and flag "1" the cars read as typename:count pairs, e.g.
        // "Sedan:2,Van:1"; otherwise, including an empty organId, plate numbers are joined with
        // commas.
        if (!TextUtils.isEmpty(organId)) {
            if ("1".equals(flag)) {// 非专车，显示车型数量
                carStr = "";
                if (selectedCarTypes!= null) {
                    for (int i = 0; i < selectedCarTypes.size(); i++) {
                        if (i == selectedCarTypes.size() - 1) {
                            carStr += selectedCarTypes.get(i).getTypename() + ":" + selectedCarTypes.get(i).getSelectedCount();
                        } else {
                            carStr += selectedCarTypes.get(i).getTypename() + ":" + selectedCarTypes.get(i).getSelectedCount() + ",";
                        }
                    }
                }
                selectCar.setText(carStr);
            } else {
                carStr = "";
                if (selectedCarTypes!= null) {
                    for (int i = 0; i < selectedCarTypes.size(); i++) {
                        if (i == selectedCarTypes.size() - 1) {
                            carStr += selectedCarTypes.get(i).getCarno();
                        } else {
                            carStr += selectedCarTypes.get(i).getCarno() + ",";
                        }
                    }
                }
                selectCar.setText(carStr);
            }
        } else {
            carStr = "";
            if (selectedCarTypes!= null) {
                for (int i = 0; i < selectedCarTypes.size(); i++) {
                    if (i == selectedCarTypes.size() - 1) {
                        carStr += selectedCarTypes.get(i).getCarno();
                    } else {
                        carStr += selectedCarTypes.get(i).getCarno() + ",";
                    }
                }
            }
            selectCar.setText(carStr);
        }
        selectCar.setText(carStr);

        // 选择司机
        if (isZhuanche()) {
            // The driver row follows the organisation's dedicated-car result, not the chosen cars.
            selectCarDriver0.setVisibility(View.VISIBLE);
            selectDriver.setVisibility(View.VISIBLE);
        } else {
            selectCarDriver0.setVisibility(View.GONE);
            selectDriver.setVisibility(View.GONE);
        }
        // Driver names are comma-joined for display only; the ids were already joined for
        // submission.
        String driverStr = "";
        if (selectedDrivers!=null) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    driverStr += selectedDrivers.get(i).getName();
                } else {
                    driverStr += selectedDrivers.get(i).getName() + ",";
                }
            }
        }
        selectDriver.setText(driverStr);

        // 确认提交申请
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closed before the request so the dialog cannot send a second time while the
                // request runs.
                dialog.dismiss();
                Map<String, Object> params = new HashMap<String, Object>();
                // An empty serial number with appCreateView creates an order; a loaded one with
                // appEditView updates that order.
                if (TextUtils.isEmpty(orderSn)) {
                    params.put("sn", "");// 订单唯一序列号，修改的时候用到
                    params.put("viewType", "appCreateView");
                } else {
                    params.put("sn", orderSn);// 订单唯一序列号，修改的时候用到
                    params.put("viewType", "appEditView");
                }
                // Duration and unit are sent as one text, the same form fillDays splits when
                // editing.
                params.put("days", duration + dateUnit);
                params.put("renshu", personNum);
                params.put("organid", organId);// 机构id
                params.put("startusetime", useTime);
                params.put("upplace", upAddr);
                params.put("downplace", downAddr);
                params.put("reason", reason);
                params.put("selectcartype", carTypeSelections);
                params.put("selectdriver", driverSelections);
                params.put("usepersonphone", phone);
                params.put("useperson", usePersonName);//申请人名字
                // Sends the last flag set by the car picker or by an edited order, "1" by default.
                params.put("flag", flag);//1表示非专车
                params.put("user", usePersonId);

                params.put("beizu", remark);// 备注
                params.put("index", mCurrentTab);
                params.put("shenzhimodel", "shenzhi");
                params.put("vehicleRange", vehicleRange);
                params.put("mfilename_str", mfilename_str);
                params.put("mfileurl_str", mfileurl_str);

                // 乘坐人信息
                String ycrJson = CommonUtils.toJson(useCarPersons);
                // Passengers from the picker callback are sent as JSON alongside the form fields.
                params.put("ycrJson", ycrJson);

                HttpRequestTask task = new HttpRequestTask(ApplyCarProvinceInnerActivity.this, null);
                task.setMode(0);
                task.setCallback(new HttpRequestTask.ResultCallback() {

                    @Override
                    public void onResult(Map<String, Object> map, Map<String, String> headers) {
                        if (map != null) {
                            String result = (String) map.get("result");
                            String msg = (String) map.get("message");
                            // Only "success" shows the server message and closes the screen;
                            // "fail" shows it in an alert; any other result or a null map leaves
                            // the screen as is.
                            if ("success".equals(result)) {// 通过
                                Toast.makeText(ApplyCarProvinceInnerActivity.this, msg, Toast.LENGTH_SHORT).show();
                                ApplyCarProvinceInnerActivity.this.finish();
                            } else if ("fail".equals(result)) {// 失败，提示信息
                                DialogUtils.showAlert(ApplyCarProvinceInnerActivity.this, msg);
                            }
                        }
                    }
                });
                task.execute(ApiConstants.SUBMIT_APPLY_URL, params);
            }
        });

        // 取消申请，继续调整。
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 获取司机ID集
    private String joinDriverIds(List<DriverModel> selectedDrivers) {
        // Joins driver ids with "|", e.g. [d1, d2] gives "d1|d2"; null or empty gives "", which
        // submitOrder treats as no driver chosen.
        if (selectedDrivers == null || selectedDrivers.size() == 0) {
            return "";
        }
        String ids = "";
        for (int i = 0; i < selectedDrivers.size(); i++) {
            if (i == selectedDrivers.size() - 1) {
                ids += selectedDrivers.get(i).getId();
            } else {
                ids += selectedDrivers.get(i).getId() + "|";
            }
        }

        return ids;
    }

    // 获取车辆ID集合
    private String joinCarTypeIds(List<CarTypeModel> carTypes) {
        // Same join as the driver ids but over car ids; used when a dedicated car is chosen.
        if (carTypes == null || carTypes.size() == 0) {
            return "";
        }
        String ids = "";
        for (int i = 0; i < carTypes.size(); i++) {
            if (i == carTypes.size() - 1) {
                ids += carTypes.get(i).getId();
            } else {
                ids += carTypes.get(i).getId() + "|";
            }
        }

        return ids;
    }

    /**
     * Joins id|count pairs with commas, e.g. ids t1 and t2 with counts 2 and 1 give "t1|2,t2|1";
     * null or empty gives "".
     */
    private String joinCarTypeCounts(List<CarTypeModel> models) {
        if (models == null || models.size() == 0) {
            return "";
        }
        String ids = "";
        for (int i = 0; i < models.size(); i++) {
            if (i == models.size() - 1) {
                ids += models.get(i).getId() + "|" + models.get(i).getSelectedCount();
            } else {
                ids += models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
            }
        }
        return ids;
    }

    /**
     * True as soon as any chosen car has iszhuanche "1"; an empty or null list counts as none.
     */
    private boolean hasZhuancheCar(List<CarTypeModel> models) {
        if (models == null || models.size() == 0) {
            return false;
        }

        for (CarTypeModel model : models) {
            String iszhuanche = model.getIszhuanche();
            if ("1".equals(iszhuanche)) {
                return true;
            }
        }
        return false;
    }

    // 统计已上传的照片数
    private int countPicItems(List<TroubleBean> items) {
        // Counts only real photo tiles, ignoring the plus tile, e.g. three photos plus the plus
        // tile give 3.
        int count = 0;
        for (TroubleBean bean : items) {
            if (bean.isFlag()) {
                count++;
            }
        }

        return count;
    }

    private void showPhotoChooser() {
        String confirmStr = DialogUtils.getResString(this, R.string.upload_pic2);
        String cancelStr = DialogUtils.getResString(this, R.string.cancel);
        // The first button listener starts the camera and the second opens the gallery; each
        // closes the dialog after starting its activity.
        DialogUtils.showActionDialog(this, confirmStr, null, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                takePhoto();
                dialog.dismiss();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                pickFromGallery();
                dialog.dismiss();
            }
        }, cancelStr, "", 5);
    }

    // Gallery中选择相片
    private void pickFromGallery() {
        // Request code 12 returns the picked image uri to onActivityResult.
        Intent photoPickIntent = new Intent(Intent.ACTION_PICK);
        photoPickIntent.setType("image/*");
        startActivityForResult(photoPickIntent, 12);
    }

    // 拍照选择照片
    private void takePhoto() {
        // With external storage the photo is written to a fixed file, which onActivityResult reads
        // back under request code 11.
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils2.hasSdCard()) {
            takePhotoIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            "head_photo.jpg")));
        }
        startActivityForResult(takePhotoIntent, 11);
    }

    // 将照片路径列表转换成数组
    private String[] toStringArray(List<String> photoList) {
        // Returns null rather than an empty array for a null or empty list; the gallery only calls
        // it after a photo tile was tapped.
        String selects[] = null;
        if (photoList != null && photoList.size() != 0) {
            selects = new String[photoList.size()];
            for (int i = 0; i < photoList.size(); i++) {
                selects[i] = photoList.get(i);
            }
        }
        return selects;
    }

    /**
     * Shows the picture tiles: a photo tile loads its image from picPaths at the same position and
     * has a delete button, while the plus tile opens the photo chooser. In read-only mode it shows
     * each item's bitmap without any actions.
     */
    public class PictureAdapter extends BaseAdapter {
        private List<TroubleBean> items;
        private boolean readOnly = false;
        private Context context;
        public PictureAdapter(List<TroubleBean> items, Context context, boolean readOnly) {
            this.items = items;
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh view is inflated on every call, so the listeners always close over the
            // current position and tile.
            final TroubleBean bean = items.get(position);

            View carImgAdapterView = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item,
                    null);// 获取布局

            ImageView iv_pic_item = (ImageView) carImgAdapterView.findViewById(R.id.pic_item);// 获取图片
            ImageView iv_delete = (ImageView) carImgAdapterView.findViewById(R.id.delete);// 删除

            final boolean hasPhoto = bean.isFlag();
            Log.d("PicLog", "flag: " + hasPhoto);

            if (!readOnly) {
                if (hasPhoto) {// 显示图标及可以删除
                    // Loads from picPaths at the same position, which relies on photos preceding
                    // the plus tile; String.replace turns every "https" in the path into "http".
                    Glide.with(ApplyCarProvinceInnerActivity.this).load(picPaths.get(position).replace("https", "http")).placeholder(R.mipmap.car_easy_add_loading_icon).
                            diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE).into(iv_pic_item);
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    // 没有照片显示，隐藏删除按钮，使用加号填充显示
                    iv_pic_item.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    iv_delete.setVisibility(View.GONE);
                }

                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示图标为加号的不需要删除操作
                        if (!hasPhoto) {
                            return;
                        }
                        // With four tiles, deleting one leaves three; if all three are photos,
                        // meaning there was no plus tile, the plus tile is appended again. E.g.
                        // four photos minus one gives three photos plus the plus tile, while three
                        // photos and the plus tile minus one photo gives two photos and the plus
                        // tile.
                        if (pictureItems.size() == 4) {
                            pictureItems.remove(position);
                            picPaths.remove(position);
                            picNames.remove(position);
                            // 照片不足4张时补回加号
                            if (countPicItems(pictureItems) == 3) {
                                pictureItems.add(pictureItems.size(), new TroubleBean(false,
                                        BitmapFactory.decodeResource(ApplyCarProvinceInnerActivity.this.getResources(),
                                                R.mipmap.car_easy_add_parcar_icon)));
                            }
                        } else if (pictureItems.size() < 4) {
                            // With fewer than four tiles the plus tile is already present, so only
                            // the photo and its path and name are removed.
                            pictureItems.remove(position);
                            picPaths.remove(position);
                            picNames.remove(position);
                        }
                        notifyDataSetChanged();
                    }
                });

                iv_pic_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the plus tile starts the add-photo flow; tapping a photo opens
                        // the full-screen gallery at that photo.
                        if (!hasPhoto) {//当用户点击最后一张图片,显示图片点击框
                            showPhotoChooser();
                            return;
                        }
                        int locationY = 0 ;
                        int[] location = new int[2] ;
                        // On KITKAT and later the visible frame's top offset is added to the
                        // on-screen y position, so the gallery receives a start rectangle in the
                        // coordinates it expects for its opening animation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            //拿到根布局view
                            Rect frame = new Rect();
                            ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                            locationY = frame.top;
                            v.getLocationOnScreen(location);
                            location[1] += locationY;
                        } else {
                            v.getLocationOnScreen(location);
                        }

                        v.invalidate();
                        int width = v.getWidth();
                        int height = v.getHeight();
                        Intent i = new Intent(context, GalleryActivity.class);
                        Bundle b = new Bundle();
                        b.putStringArray("PHOTO_SOURCE_ID", toStringArray(picPaths));
                        i.putExtras(b);
                        i.putExtra("PHOTO_SELECT_POSITION", position);
                        i.putExtra("PHOTO_SELECT_X_TAG", location[0]);
                        i.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
                        i.putExtra("PHOTO_SELECT_W_TAG", width);
                        i.putExtra("PHOTO_SELECT_H_TAG", height);
                        // Uses startActivity, so the gallery returns nothing; deleting photos is
                        // only possible here through the delete button.
                        context.startActivity(i);
                        // 去掉默认的activity切换动画
                        ((Activity) context).overridePendingTransition(0, 0);
                    }
                });
            } else {
                // Read-only tiles draw the bitmap stored in each item instead of loading from
                // picPaths.
                iv_pic_item.setImageBitmap(items.get(position).getBitmap());
                iv_delete.setVisibility(View.GONE);
            }

            return carImgAdapterView;

        }
    }

    /**
     * Uploads one file off the UI thread: params are the local path and the upload URL, and the
     * JSON response's result field is the stored path that becomes a new photo tile.
     */
    private class UploadPhotoTask extends AsyncTask<String, Object, String> {

        private String uploadPhoto(String... params) {
            // Runs in doInBackground; a null return counts as failure in handleUploadResult.
            return FileUtils2.uploadFile(params[0], params[1]);
        }

        private void handleUploadResult(String result) {
            DialogUtils.dismissLoading();
            if (result != null) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // A missing result key throws JSONException, handled below as a failed upload;
                    // an empty value or "sessionfail" is also treated as failure before any list
                    // changes.
                    uploadedPath = json.getString("result");
                    // 上传不成功则提示上传失败
                    if (TextUtils.isEmpty(uploadedPath) || "sessionfail".equals(uploadedPath)) {
                        showMessage(getString(R.string.shangchuanfail));
                        return;
                    }

                    picNames.add(getString(R.string.attach_picture));
                    picPaths.add(uploadedPath);
                    // Inserts the new photo before the plus tile; e.g. one photo and the plus tile
                    // become two photos and the plus tile.
                    if (pictureItems.size()<4) {
                        pictureItems.add(pictureItems.size() - 1, new TroubleBean(true, uploadedPath));
                    } else if (pictureItems.size() == 4) {
                        // With three photos and the plus tile the insert makes five entries, and
                        // removing index 4 drops the plus tile, leaving four photos.
                        pictureItems.add(pictureItems.size() - 1, new TroubleBean(true, uploadedPath));
                        pictureItems.remove(4);
                    }
                    picAdapter.notifyDataSetChanged();

                    showMessage(getString(R.string.shangchuansuccess));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.shangchuanfail));
                }
            } else {
                showMessage(getString(R.string.shangchuanfail));
            }
        }

        @Override
        protected void onPreExecute() {
            // Paired with dismissLoading at the start of handleUploadResult, which runs for
            // success and failure alike.
            DialogUtils.showLoading(ApplyCarProvinceInnerActivity.this, getString(R.string.loadingnow));
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadPhoto(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUploadResult(result);
        }
    }

    /**
     * Marks the tapped reason button by disabling it, re-enables the previous one, and copies the
     * button's label into the reason field, where the user can still edit it.
     */
    private class ReasonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final TextView reasonView = (TextView) v;
            // On the first tap there is no previous button, so nothing is re-enabled; on a repeat
            // tap of the same button it is re-enabled and disabled again.
            if (selectedReasonView == null) {
                selectedReasonView = reasonView;
            } else {
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = reasonView;
            selectedReasonView.setEnabled(false);
            String label = reasonView.getText().toString();
            reasonInput.setText(label);
        }

    }

}
