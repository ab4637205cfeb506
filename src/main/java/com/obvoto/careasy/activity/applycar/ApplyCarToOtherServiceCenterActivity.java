/*
 * Collects a car-rental application (department, passenger, phone, start time, duration with unit,
 * pick-up and drop-off places, reason, remark, car types or specific cars, drivers and up to four
 * photos), confirms it in a dialog and posts it to the server. onCreate reads preferences and
 * intent extras first, then builds views and fires several HttpRequestTask requests whose
 * callbacks fill fields and wire the drop-downs. When a request sn is passed, the stored order is
 * loaded and the form becomes an edit. Pickers for location, car type, driver, camera and gallery
 * answer through onActivityResult by request code, and a broadcast receiver delivers the chosen
 * date. All of these write shared fields such as deptId, usePersonId, selectedCarTypes, drivers,
 * picUrls, picNames and trouble, which submitForm reads when building the request.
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
import android.view.WindowManager;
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
import com.obvoto.careasy.view.AlawaysMarqueeTextView;
import com.obvoto.careasy.view.ContainsEmojiEditText;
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
 * 用车租赁（跟其他运营商合作）
 * 用车申请页 提交表单
 */
public class ApplyCarToOtherServiceCenterActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = ApplyCarToOtherCityCompanyActivity.class.getName();
    /**
     * Read from preferences with an empty default, so it is never null. isZhuancheAllowed compares
     * it against fixed codes and a prefix.
     */
    public String areaId;
    /**
     * rentOrganId comes only from the intent and is sent as "organid" in every request.
     * centerOrganId is sent to the cooperation check. serverModel feeds isZhuancheAllowed.
     * useCarType is "2" plus the drop-down position.
     */
    private String centerOrganId, rentOrganId, serverModel, organName, useCarType;
    private String organId;
    /**
     * Empty means a new application and non-empty means an edit. This choice picks the submit
     * viewType and decides whether the default department and passenger are preselected.
     */
    private String orderSn;//编辑时的申请单号
    private String userId;
    /**
     * Snapshot of the logged-in user's id, name and phone, taken before the intent may overwrite
     * userId. It is used to preselect the passenger on a new application.
     */
    private String userIdDefault, realNameDefault, phoneDefault;
    /**
     * Read from resources. fillDays indexes entries 0 to 2, so the array must hold at least three
     * units.
     */
    private String[] dateUnits;//用车时长的单位
    private ProgressBar refreshProgress, deptProgress, personProgress, locationLoadingBar;//刷新旋变，部门，用车人,上车地点
    private TextView dateUnitView, useCarTimeView, usePersonView, deptView;
    private String dateUnit;
    private LinearLayout upLocationLayout, downLocationLayout;
    private RelativeLayout selectCarTypeLayout, selectDriverLayout;
    private NoScrollGridView carTypeGridView, driverGridView;//选中的车型列表，选择的专车司机列表
    /**
     * The full list returned by the car-type page. It is passed back to that page on the next
     * visit so it can restore its state.
     */
    private List<CarTypeModel> carTypeModels;//传到下一个界面的所有车型列表
    /**
     * Holds either car types with counts or specific cars, depending on flag. It is cleared only
     * by reassignment.
     */
    private List<CarTypeModel> selectedCarTypes;//选择的车型列表
    private List<DriverModel> drivers = new ArrayList<>();//选择的司机列表

    private LinearLayout loadingLayout;
    private RelativeLayout popLayout;
    private View commonLocationView;//选择上车或者下车点
    private PopupWindow commonLocationPopup;
    private ListView commonLocationList;//选择上车或者下车点
    private Button commonButton, commonDownButton;//选择上车点或者下车点
    private EditText upLocationEdit, useLengthEdit, personNumEdit;//上车地点、用车期限、人数
    private AutoCompleteTextView downLocationEdit;//下车点
    private ContainsEmojiEditText remarkEdit;//备注
    /**
     * Raw "result" of the driver-availability check. "success" shows the driver picker, is
     * forwarded to the car-type page and is read by isZhuancheAllowed.
     */
    private String zhuancheResult;//专车检查的请求结果
    //填表单所需
    private String usePersonName2, usePersonId;
    private String phone, useTime;
    private String location;//上车地点
    //提交按钮
    private Button submitButton;
    /**
     * Both stay "0" until the department-list response replaces them. They are then handed to
     * applyPersonType to restrict the date picker.
     */
    private String dayRestrict = "0";//日期限制类型
    private String timeLimit = "0";//时间限制类型
    private String[] useCarTypes;//用车类型
    private TextView useCarSpan;//用车类型下拉框
    //车辆故障图片
    private GridView picGridView;//车辆情况图片列表
    private PicGridAdapter picAdapter;//车辆情况图片列表Adapter
    /**
     * Written after a camera capture and re-created from the same fixed external path.
     */
    private File photoFile;//调用系统相机，拍照后返回的图片文件
    /**
     * Kept across gallery picks. If a pick returns no data Uri, the previous value is uploaded
     * again.
     */
    private Uri photoUri;//调用相册选择图片，返回图片的路径
    /**
     * Index-aligned with picNames and with the photo entries at the front of trouble. The adapter
     * reads picUrls by grid position, so all three must be added to and removed from together.
     */
    private List<String> picUrls = new ArrayList<>();//已经上传成功的图片的地址，提交的时候传
    private List<String> picNames = new ArrayList<>();//用来保存图片的名称
    private String uploadedPicUrl;//上传一张成功后，这个就是图片的地址
    /**
     * The *FromServer pair is the server's default department. deptId and deptName are the current
     * choice that submitForm requires.
     */
    private String deptName, deptId, deptIdFromServer, deptNameFromServer;//包括从服务器拉下来的默认部门和编号
    private WindowManager windowManager;
    private LinearLayout dialogContainer;
    //选择的用车人
    private TextView usePersonName;
    /**
     * Set only when a car-type or driver result comes back, and read only by saveFormToCache, so
     * either can still be null there.
     */
    private String carTypeIdsStr, driverIdsStr;
    private EditText reasonEdit;//事由
    private String[] reasons;//用车事由
    private TextView lastReasonView;//上一次选择的用车事由
    private LinearLayout reasonLayout;//存储用车申请事由列表
    private EditText phoneEdit;
    /**
     * 选择车型返回的标志，"1"表示按车型选择
     */
    private String flag = "1";
    /**
     * Driver ids passed to the driver page so it can show the current choice. They come from the
     * stored order or from the last driver result.
     */
    private List<String> selectedDriverIds;//暂存选择的司机
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Model of the photo grid: photo entries (flag true) in upload order, followed by one add tile
     * (flag false) while there are fewer than four photos. The list is capped at four entries, and
     * the adapter holds this same list instance.
     */
    private List<TroubleBean> trouble = new ArrayList<>();
    /**
     * Passenger set chosen through UserPersonPicker. It is serialized as "ycrJson" on submit.
     */
    private List<UseCarPersonBean> usePersons = new ArrayList<>();//所有联系人选择
    DropDownPopup usePersonDropDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. loadIntentData must run before initActionBar (organName), bindClicks
        // (phone), initCarTypeSpinner, initReasons and initTimeUnit (resource arrays) and
        // initPicAdapter (the seeded add tile). initView creates datePicker, which the department
        // callback later needs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_applycar_other_rent);
        loadIntentData();   // 获取intent内容
        initView();
        initActionBar();
        bindClicks();
        registerDateReceiver();
        Log.e(TAG, "其它租赁");
        initCarTypeSpinner();
        // Runs before loadDeptList and turns a null rentOrganId into "", so the driver check also
        // sends an empty organid in that case.
        loadDeptInfo();
        initReasons();
        initCommonLocationPopup();
        initTimeUnit();
        loadDeptList();
        // Loads the stored order only when an sn was passed. Otherwise it normalises orderSn to ""
        // so later isEmpty checks treat the form as new.
        loadOrderIfSn();
        initPicAdapter();
        loadUsePersons();
    }

    //选择联系人
    private void loadUsePersons() {
        // Configures the shared picker with this activity, the current selection and a callback.
        // The callback replaces usePersons and shows the joined names; this method does not open
        // the picker.
        UserPersonPicker.getInstance()
                .withContext(this)
                .withSelected(usePersons)
                .setCallback(new UserPersonPicker.UsePersonCallback() {
                    @Override
                    public void onSelected(List<UseCarPersonBean> list, String persons) {
                        usePersons = list;
                        usePersonName.setText(persons);
                    }
                });
    }


    /**
     * Title is the apply-car string followed by organName in bracket strings. organName is null
     * when the intent carried no extras.
     */
    private void initActionBar() {
        //设置左上标题
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_test);
        AlawaysMarqueeTextView textView = (AlawaysMarqueeTextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // String concatenation turns a null organName into the text "null" inside the brackets.
        textView.setText(getResources().getString(R.string.applycar) + getString(R.string.zuozhongkuo) + organName + getString(R.string.youzhongkuo));
        //设置返回键
        Button backButton = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyCarToOtherServiceCenterActivity.this.finish();
            }
        });
        // Only the custom view is shown, so the back button inflated here is the sole way back
        // from the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initView() {
        Log.e("apply", "initView");
        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
        locationLoadingBar = (ProgressBar) findViewById(R.id.progreeelocation);
        reasonEdit = (EditText)findViewById(R.id.ed_reason);
        reasonLayout = (LinearLayout)findViewById(R.id.ll_user_car_reason);
        phoneEdit = (EditText)findViewById(R.id.txt_phone);
        useCarTimeView = (TextView)findViewById(R.id.txt_usecartime);
        deptView = (TextView)findViewById(R.id.usepersondept);
        upLocationEdit = (EditText)findViewById(R.id.up_location);
        commonButton = (Button)findViewById(R.id.btn_common);

        // Created here because applyPersonType, showDatePicker and submitForm all dereference
        // datePicker.
        datePicker = new DatePickerPopup(this);
        dateUnitView = (TextView)findViewById(R.id.danwei_time_value);
        upLocationLayout = (LinearLayout)findViewById(R.id.dingweilocationicon);
        downLocationLayout = (LinearLayout)findViewById(R.id.dingweilocationicon2);
        selectCarTypeLayout = (RelativeLayout)findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout)findViewById(R.id.selectdriver);
        carTypeGridView = (NoScrollGridView)findViewById(R.id.carTypegridView);
        driverGridView = (NoScrollGridView)findViewById(R.id.drivergridView);
        personNumEdit = (EditText)findViewById(R.id.txt_personnum);
        useLengthEdit = (EditText)findViewById(R.id.txt_usecarlong);
        // Caps the duration field at 10 characters.
        CommonUtils.limitLength(useLengthEdit, 10);
        downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
        remarkEdit = (ContainsEmojiEditText)findViewById(R.id.ed_beizhu);
        usePersonView = (TextView)findViewById(R.id.useperson);
        submitButton = (Button)findViewById(R.id.submit);
        refreshProgress = (ProgressBar)findViewById(R.id.viewrefresh);
        commonDownButton = (Button)findViewById(R.id.btn_common_down);
        // A single instance that is reused. Each passenger load installs a new adapter on it, so
        // the list always reflects the last department loaded.
        usePersonDropDown = new DropDownPopup(this);
        useCarSpan = (TextView)findViewById(R.id.usecarspan);
        picGridView = (GridView)findViewById(R.id.picgridview);
        usePersonName = (TextView)findViewById(R.id.usepersonName);

    }

    /**
     * 初始化车辆情况GridView
     */
    private void initPicAdapter() {
        // readOnly false enables the add and delete behaviour. The adapter keeps a reference to
        // trouble, so later edits to that list appear after notifyDataSetChanged.
        picAdapter = new PicGridAdapter(trouble, this, false);
        picGridView.setAdapter(picAdapter);
    }

    /**
     * 绑定点击事件
     */
    private void bindClicks() {
        // Every listener here is this activity, so onClick dispatches them by view id.
        useCarTimeView.setOnClickListener(this);//选择用车时间
        commonButton.setOnClickListener(this);//常用的上车地点
        upLocationLayout.setOnClickListener(this);//跳转到选择上车地点的界面
        selectCarTypeLayout.setOnClickListener(this);//跳转到选择车型界面
        selectDriverLayout.setOnClickListener(this);//跳转到选择司机界面
        submitButton.setOnClickListener(this);//提交表单
        downLocationLayout.setOnClickListener(this);//跳转到选择下车点界面
        commonDownButton.setOnClickListener(this);//常用的下车点
        // Tags the phone field with the phone number from preferences whenever one exists.
        if(!TextUtils.isEmpty(phone)) {
            phoneEdit.setTag(phone);
        }
    }

    private void loadIntentData() {
        useCarTypes = getResources().getStringArray(R.array.usecar_list);
        reasons = getResources().getStringArray(R.array.user_car_reasons_zulin);
        // Preference values come first; a non-null Bundle then overrides them.
        SharedPreferences sp = DialogUtils.getPreferences(this, "user_info_car");
        phone = sp.getString("phone", "");
        userId = sp.getString("id", "");
        centerOrganId = sp.getString("centerOrganid", "");
        organId = sp.getString("organid", "");
        areaId = sp.getString("areaid", "");
        realNameDefault = sp.getString("realname", "");
        // Captured before the Bundle can reassign userId, so the defaults always describe the
        // logged-in user.
        userIdDefault = userId;
        phoneDefault = phone;
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // These read straight from the Bundle, so any missing key leaves the field null.
                // Only serverModel and centerOrganId fall back to preferences below.
                userId = bundle.getString("userid");
                rentOrganId = bundle.getString("rentorganid");
                organName = bundle.getString("organname");
                serverModel = bundle.getString("servermodel");
                centerOrganId = bundle.getString("centerOrganid");
                orderSn = bundle.getString("sn");
                if(TextUtils.isEmpty(serverModel))
                    serverModel = sp.getString("servermodel", "");
                if(TextUtils.isEmpty(centerOrganId)) {
                    centerOrganId = sp.getString("centerOrganid", "");
                }
                Log.e("apply", "organName:" + organName + " userId:" + userId + " organid:" + rentOrganId);
            }
        }
        dateUnits = getResources().getStringArray(R.array.datedanwei);
        carTypeModels = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();
        // Seeds the grid with its add tile, so the picture grid starts with exactly one entry.
        trouble.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }

    //设置日期选择的限制类型
    private void applyPersonType(String dayRestrict, String timeLimit) {
        // dayRestrict "2" selects the per-person picker type. Otherwise a non-empty timeLimit is
        // parsed as the type, for example "1" gives pickerType 1. A non-numeric timeLimit throws
        // NumberFormatException inside the response callback.
        if(!TextUtils.isEmpty(dayRestrict) && "2".equals(dayRestrict)) {
           datePicker.pickerType = ApiConstants.PERSON_TYPE;
        } else if(!TextUtils.isEmpty(timeLimit)){
           datePicker.pickerType = Integer.parseInt(timeLimit);
        }
    }

    //用车类型下拉选择
    private void initCarTypeSpinner() {
        // Mirrors the resource array. The first entry is shown and useCarType starts at "2", which
        // matches position 0.
        final List items = new ArrayList();
        for(int i = 0; i < useCarTypes.length; i++) {
            items.add(useCarTypes[i]);
        }
        OptionListAdapter adapter = new OptionListAdapter(this, items);
        adapter.setItems(items, 0);
        useCarSpan.setText(useCarTypes[0]);
        useCarType = "2";
        final DropDownPopup dropDown = new DropDownPopup(this);
        dropDown.setAdapter(adapter);
        dropDown.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int posi) {
                if (posi >= 0 && posi <= items.size()) {
                    String typeName = (String) items.get(posi);
                    useCarSpan.setText(typeName.toString());
                    // Position is offset by 2: position 0 gives "2" and position 1 gives "3". The
                    // value is submitted as vehicleRange.
                    useCarType = "" + (posi + 2);
                }
            }
        });

        useCarSpan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is sized to the field's width on each open, so it matches the field
                // after a layout change.
                dropDown.setWidth(useCarSpan.getWidth());
                dropDown.showAsDropDown(useCarSpan);
            }
        });
    }

    //有申请单号时加载已提交的申请
    private void loadOrderIfSn() {
        if (!TextUtils.isEmpty(orderSn)) {
            loadOrder(orderSn);
        } else {
            orderSn = "";
        }
    }

    //编辑时加载已经提交的表单
    private void loadOrder(String sn) {
        // Fetches a stored order by sn with no progress view.
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> resultMap,Map<String, String> currentPageParams) {
                // The callback expects "result" and, on failure, "message" to be present in the
                // map.
                if (!resultMap.get("result").equals("success")) {
                    //出错
                    DialogUtils.showMessage(ApplyCarToOtherServiceCenterActivity.this, resultMap.get("message").toString());
                } else {
                    // The response's "model" is a JSON object whose "apply" member is parsed into
                    // UpdateOrderBean.
                    String apply = resultMap.get("model").toString();
                    String model = JsonUtils.parseMap(apply).get("apply").toString();
                    Gson gson = new Gson();
                    UpdateOrderBean updateOrderBean2 = gson.fromJson(model.toString(),
                            UpdateOrderBean.class);
                    if (updateOrderBean2 != null) {
                        Log.e("apply", updateOrderBean2.getDownplace());
                        fillOrder(updateOrderBean2);
                    }
                }
            }
        });

        task.execute(ApiConstants.ORDER_DETAIL_URL, params);
    }

    private void fillOrder(UpdateOrderBean updateOrderBean2) {
        // Replaces orderSn with the server's sn. On submit, the non-empty value selects the edit
        // viewType.
        orderSn = updateOrderBean2.getSn();
        String level = updateOrderBean2.getLevel();
        if (!TextUtils.isEmpty(level)) {
        }
        String scope = updateOrderBean2.getScope();
        if (!TextUtils.isEmpty(scope)) {
        }
        // The stored department wins over the server default because loadDeptInfo only applies the
        // default when orderSn is empty. The passenger list is then loaded for that department.
        if(updateOrderBean2.getDept() != null) {
            String str_deptName = updateOrderBean2.getDept().getDeptname();
            if(!TextUtils.isEmpty(str_deptName)) {
                this.deptName = str_deptName;
                deptView.setText(str_deptName);
            }
            String deptId = updateOrderBean2.getDept().getId();
            if(!TextUtils.isEmpty(deptId)) {
                this.deptId = deptId;
                loadUsePersonsByDept(this.deptId);
            }
        }
        String useperson = updateOrderBean2.getUseperson();
        // The passenger id is taken from addUserId and submitted later as "user".
        this.usePersonId = updateOrderBean2.getAddUserId();
        if (!TextUtils.isEmpty(useperson)) {
            this.usePersonName2 = useperson;
            usePersonView.setText(useperson);
        }
        String usepersonphone = updateOrderBean2.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)) {//用车人的电话
            phoneEdit.setText(usepersonphone);
            // Keeps the field in step with the view; submitForm re-reads phoneEdit anyway.
            this.phone = usepersonphone;
        }
        String startusetime = updateOrderBean2.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)) {//用车时间
            // Sets useTime directly, because the date normally arrives only through the broadcast
            // receiver.
            useTime = startusetime;
            useCarTimeView.setText(startusetime);
        }
        String renshu = updateOrderBean2.getRenshu();
        if (!TextUtils.isEmpty(renshu)) {// 人数
            personNumEdit.setText(renshu);
        }
        //填充用车时长和单位
        fillDays(updateOrderBean2);
        String upplace = updateOrderBean2.getUpplace();
        if (!TextUtils.isEmpty(upplace)) {//上车点
            upLocationEdit.setText(upplace);
        }
        String downplace = updateOrderBean2.getDownplace();
        if (!TextUtils.isEmpty(downplace)) {//下车点
            downLocationEdit.setText(downplace);
        }
        String reason = updateOrderBean2.getReason();
        if (!TextUtils.isEmpty(reason)) {
            reasonEdit.setText(reason);
        }
        String beizu = updateOrderBean2.getBeizu();
        if (!TextUtils.isEmpty(beizu)) {
            remarkEdit.setText(beizu);
        }
        //选择的专车司机id
        selectedDriverIds = splitToList(updateOrderBean2.getSelectdriver());
        //填充选择的司机
        fillDrivers(updateOrderBean2);
        //填充选择的车型
        fillCarTypes(updateOrderBean2);
        //填充图片
        loadPictures(updateOrderBean2);

    }
    /**
     * 用车申请编辑时显示图片
     */
    private void loadPictures(UpdateOrderBean updateOrderBean2) {
        // Both strings are "|"-separated and parallel, and the literal "null" is treated as
        // absent. Nothing is shown unless both name and url lists have the same count.
        String mfilename_str = updateOrderBean2.getMfilename_str();
        String mfileurl_str = updateOrderBean2.getMfileurl_str();
        if (!TextUtils.isEmpty(mfilename_str) && !"null".equals(mfilename_str)) {
            if (!TextUtils.isEmpty(mfileurl_str) && !"null".equals(mfileurl_str)) {
                String[] picNamesArray = mfilename_str.split("\\|");
                String[] picUrlsArray = mfileurl_str.split("\\|");
                if (picNamesArray != null && picUrlsArray != null) {
                    if (picUrlsArray.length == picNamesArray.length) {//名称和地址数量一致时才处理
                        for (int i = 0; i < picNamesArray.length; i++) {
                            // Entries with an empty or "null" url are skipped. Each kept url adds
                            // a fixed caption name, the url, and a photo entry inserted before the
                            // last trouble entry, which keeps the add tile at the end.
                            if(!TextUtils.isEmpty(picUrlsArray[i]) && !"null".equals(picUrlsArray[i])) {
                                picNames.add(picNames.size(), getString(R.string.attach_picture));
                                picUrls.add(picUrls.size(), picUrlsArray[i]);
                                trouble.add(trouble.size()-1, new TroubleBean(true,picUrlsArray[i]));
                            }
                        }
                        // Caps trouble at four entries by removing from index 4 upward. With 4
                        // urls there are 5 entries, and removing index 4 drops the add tile. With
                        // 5 urls there are 6 entries, and indexes 5 and 4 go, leaving 4 photos and
                        // no add tile.
                        if (trouble != null && trouble.size() > 4) {
                            for (int i = trouble.size() - 1; i >= 4; i--) {
                                trouble.remove(i);
                            }
                            // Trims the url and name lists back to the number of photo entries
                            // kept, so adapter positions still match picUrls. With 5 urls the
                            // fifth url and name are removed.
                            while (picUrls.size() > countPicItems(trouble)) {
                                picUrls.remove(picUrls.size() - 1);
                                picNames.remove(picNames.size() - 1);
                            }
                        }
                        picAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 按","分割，取每段"|"前的第一项
     *
     * @param str
     * @return 返回string集合
     */
    private List<String> splitToList(String str) {
        // For "7|A|a.png,9|B|b.png" this returns ["7","9"]. Splitting never returns null, so each
        // comma segment adds its first part, and an empty input gives an empty list.
        List<String> strings = new ArrayList<String>();
        if (!TextUtils.isEmpty(str)) {
            String[] items = str.split(",");
            for (int i = 0; i < items.length; ++i) {
                String[] subItems = items[i].split("\\|");
                if (subItems != null) {
                    strings.add(subItems[0]);
                }
            }
        }
        return strings;
    }

    /**
     * 用车申请编辑时显示的车型
     */
    public void fillCarTypes(UpdateOrderBean updateOrderBean2) {
        // Stored car types use "id|typename|img|count" per comma-separated entry. Each entry needs
        // four parts and a numeric fourth part, or an exception is thrown.
        List<CarTypeModel> carTypePojos = new ArrayList<CarTypeModel>();
        String cartype = updateOrderBean2.getSelectcartype();
        if (!TextUtils.isEmpty(cartype)) {
            String[] strs = cartype.split(",");
            for (int i = 0; i < strs.length; i++) {
                String[] strs2 = strs[i].split("\\|");
                CarTypeModel carTypePojo = new CarTypeModel();
                carTypePojo.setId(strs2[0]);
                carTypePojo.setTypename(strs2[1]);
                carTypePojo.setImg(strs2[2]);
                carTypePojo.setSelectedCount(Integer.parseInt(strs2[3]));
                carTypePojos.add(carTypePojo);
            }
            // Type mode leaves flag at its current value, "1" by default, and builds the adapter
            // with its last argument false.
            selectedCarTypes = carTypePojos;
            CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes, false);
            carTypeGridView.setAdapter(carTypeAdapter);
        } else {
            // With no car types, specific cars are read as "id|carno|img", each counted once and
            // marked selected. flag becomes "0" so the confirm dialog lists car numbers and the
            // submit sends flag "0".
            String carStr = updateOrderBean2.getSelectcar();
            if (!TextUtils.isEmpty(carStr)) {
                String[] strs = carStr.split(",");
                for (int i = 0; i < strs.length; i++) {
                    String[] strs2 = strs[i].split("\\|");
                    CarTypeModel carTypePojo = new CarTypeModel();
                    carTypePojo.setId(strs2[0]);
                    carTypePojo.setCarno(strs2[1]);
                    carTypePojo.setImg(strs2[2]);
                    carTypePojo.setSelectedCount(1);
                    carTypePojo.setIsSelected(true);
                    carTypePojos.add(carTypePojo);
                }
                selectedCarTypes = carTypePojos;
                flag = "0";
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes, true);
                carTypeGridView.setAdapter(carTypeAdapter);

            }
        }
    }
    /**
     * 填充用车时长和单位
     */
    private void fillDays(UpdateOrderBean updateOrderBean2) {
        // days is the length with its unit appended, as the submit builds it. The unit is found by
        // suffix: dateUnits[0] first, then dateUnits[2], otherwise dateUnits[1]. For example, "3"
        // followed by dateUnits[0] gives unit dateUnits[0] and length "3".
        String days = updateOrderBean2.getDays();
        String temp = null;
        if (!TextUtils.isEmpty(days)) {//用车时长
            // A value ending in none of the units still gets dateUnits[1] as its unit.
            if (days.endsWith(dateUnits[0])) {
                temp = dateUnits[0];
            } else if (days.endsWith(dateUnits[2])) {
                temp = dateUnits[2];
            } else {
                temp = dateUnits[1];
            }

            String length = null;
            if (!TextUtils.isEmpty(temp)) {//记录单位，并去掉单位得到时长
                dateUnit = temp;
                dateUnitView.setText(temp);
                // The length is the text before the unit; a value without it is taken whole.
                length = days.endsWith(temp) ? days.substring(0, days.length() - temp.length()) : days;
            }

            if (!TextUtils.isEmpty(length)) {//用车时长
                useLengthEdit.setText(length);
            }
        }
    }


    /**
     * 填充选择的司机
     * @param updateOrderBean2
     */
    public void fillDrivers(UpdateOrderBean updateOrderBean2) {
        // Each comma-separated entry must have at least three "|" parts: id, name and image. The
        // result replaces drivers but does not set driverIdsStr.
        String driverstr = updateOrderBean2.getSelectdriver();
        if (!TextUtils.isEmpty(driverstr)) {
            String[] strs = driverstr.split(",");
            List<DriverModel> driverPojos = new ArrayList<DriverModel>();
            for (int i = 0; i < strs.length; i++) {
                String[] strs2 = strs[i].split("\\|");
                DriverModel driverPojo = new DriverModel();
                driverPojo.setId(strs2[0]);
                driverPojo.setName(strs2[1]);
                driverPojo.setImg(strs2[2]);
                driverPojos.add(driverPojo);
            }
            drivers = driverPojos;
            DriverAdapter driverAdapter = new DriverAdapter(this, drivers);
            driverGridView.setAdapter(driverAdapter);
        }
    }


    //初始化用车事由
    private void initReasons() {
        Log.e("apply", "initUserCarReasonView");
        // Adds one button per reason from resources. Each button's tag holds its index as a
        // string.
        for(int i = 0; i < reasons.length; i++) {
            View layout = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView textView = (TextView)layout.findViewById(R.id.tv);
            textView.setText(reasons[i]);
            textView.setTag("" + i);
            textView.setOnClickListener(new ReasonClickListener());
            reasonLayout.addView(layout);
        }
    }

    //选择用车事由
    private class ReasonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Keeps one reason highlighted: the previous button is re-enabled and the new one
            // disabled. Its text is copied into reasonEdit, where the user may still edit it.
            TextView textView = (TextView)view;
            if(lastReasonView == null) {
                lastReasonView = textView;
            } else {
                lastReasonView.setEnabled(true);
            }
            lastReasonView = textView;
            lastReasonView.setEnabled(false);
            String reason = textView.getText().toString();
            reasonEdit.setText(reason);
        }
    }

    //选择时间单位
    private void initTimeUnit() {
        // Starts on the first unit, which matches the default dateUnit.
        final List items = new ArrayList();
        int size = dateUnits.length;
        for(int i = 0; i < size; i++) {
            items.add(dateUnits[i]);
        }
        OptionListAdapter adapter = new OptionListAdapter(this, items);
        adapter.setItems(items, 0);
        dateUnitView.setText(dateUnits[0]);
        dateUnit = dateUnits[0];
        final DropDownPopup dropDown = new DropDownPopup(this);
        dropDown.setAdapter(adapter);
        dropDown.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int posi) {
                if (posi >= 0 && posi <= items.size()) {
                    String typeNameArr =(String) items.get(posi);
                    dateUnitView.setText(typeNameArr.toString());
                    // dateUnit is stored lower-cased while the view keeps the original text. The
                    // submit appends dateUnit to the length.
                    dateUnit = typeNameArr.toLowerCase();
                }
            }
        });

        dateUnitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dropDown.setWidth(dateUnitView.getWidth());
                dropDown.showAsDropDown(dateUnitView);
            }
        });

    }

    /**
     * 显示datepicker弹出框
     */
    private void showDatePicker() {
        // Shown at the bottom of the root view. The picked date comes back through
        // DateSelectReceiver, not through a return value.
        datePicker.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }


    /**
     * 请求是否可选专车司机，决定是否显示选择司机
     */
    private void loadDeptList() {
        // Asks the server whether drivers can be chosen for rentOrganId. The result sets the
        // visibility of the driver picker and is kept in zhuancheResult.
        Map<String, String> params = new HashMap<String, String>();
        params.put("organid", rentOrganId);
        HttpRequestTask task = new HttpRequestTask(this, refreshProgress);
        task.setRequestType(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> currentPageParams) {
                // A null result leaves zhuancheResult and the layout's visibility unchanged.
                if (resultMap == null) {
                    return;
                }
                zhuancheResult = (String)resultMap.get("result");
                if(!TextUtils.isEmpty(zhuancheResult) && "success".equals(zhuancheResult)) {
                    selectDriverLayout.setVisibility(View.VISIBLE);
                } else {
                    selectDriverLayout.setVisibility(View.GONE);
                }
            }
        });

        task.execute(ApiConstants.ZHUANCHE_CHECK_URL, params);
    }

    /**
     * 为true时确认框中不显示所选司机
     * @return
     */
    private boolean isZhuancheAllowed() {
        // Returns false for serverModel 4, 5, 8, 9 or 11. Otherwise it returns true, except that
        // for the four listed areaIds or any areaId starting with area4 it returns true only after
        // a successful driver check. A true result hides the driver rows in the confirm dialog.
        // For example, serverModel "5" shows the rows.
        String area1 = "0100102112104";
        String area2 = "0100102112100";
        String area3 = "0100102109103";
        String area5 = "0100102103";
        String area4 = "0100102114";
        if(!TextUtils.isEmpty(serverModel) && ("4".equals(serverModel) || "5".equals(serverModel) || "9".equals(serverModel) || "8".equals(serverModel) || "11".equals(serverModel))) {
            return false;
        } else {
            if(area1.equals(areaId) || area2.equals(areaId) || area3.equals(areaId) || area5.equals(areaId) || areaId.startsWith(area4)) {
                if("success".equals(zhuancheResult))
                    return true;
                else
                    return false;
            } else
                return true;
        }

    }

    /**
     * 请求获取部门信息列表
     */
    private void loadDeptInfo() {
        Log.e("apply", "初始化部门信息");
        HashMap<String, String> params = new HashMap<String, String>();
        // Turns a null into "" so the request map never holds a null organid. This also changes
        // the value that later requests read.
        if(TextUtils.isEmpty(rentOrganId))
            rentOrganId = "";
        params.put("organid", rentOrganId);
        HttpRequestTask task = new HttpRequestTask(this, deptProgress);
        task.setRequestType(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> currentPageParams) {
                // The callback expects "result" and "message". It also expects "list",
                // "dayrestrict" and "timeLimit" inside the model; if dayrestrict or timeLimit is
                // missing, toString throws.
                if (!resultMap.get("result").equals("success")) {
                    //出错
                    DialogUtils.showMessage(ApplyCarToOtherServiceCenterActivity.this, resultMap.get("message").toString());
                } else {
                    Log.e("apply", "gacgacresultMap:" + resultMap);
                    String depts = resultMap.get("model").toString();
                    Map<String, Object> model = JsonUtils.parseMap(depts);
                    String json = model.get("list").toString();
                    //日期限制类型
                    dayRestrict = model.get("dayrestrict").toString();
                    //时间限制类型
                    timeLimit = model.get("timeLimit").toString();
                    //从服务器获取部门信息
                    deptIdFromServer = (String) model.get("deptId");
                    deptNameFromServer = (String) model.get("deptName");

                    // Applied before the list is checked, so the date restriction holds even when
                    // no department is returned.
                    applyPersonType(dayRestrict, timeLimit);

                    List<SpinnerModel> homeObjectModels = JsonUtils.fromJson(json, new TypeToken<List<SpinnerModel>>() {
                    });
                    // With no departments, only a message is shown and the department view gets no
                    // drop-down.
                    if (homeObjectModels == null || homeObjectModels.size() == 0) {
                       DialogUtils.showMessage(ApplyCarToOtherServiceCenterActivity.this, getString(R.string.nodept));
                    } else {
                        final List items = new ArrayList();
                        for(int i = 0; i < homeObjectModels.size(); i++) {
                            items.add(homeObjectModels.get(i).getDeptname());
                        }
                        OptionListAdapter adapter = new OptionListAdapter(ApplyCarToOtherServiceCenterActivity.this, items);
                        adapter.setItems(items, 0);
                        //初始化部门信息
                        if(TextUtils.isEmpty(orderSn)) {
                            deptId = deptIdFromServer;
                            deptName = deptNameFromServer;
                            deptView.setText(deptName);
                            loadUsePersonsByDept(deptId);
                        }
                        //下拉选择部门
                        final DropDownPopup dropDown = new DropDownPopup(ApplyCarToOtherServiceCenterActivity.this);
                        dropDown.setAdapter(adapter);
                        // Drop-down positions index both items and spinnerModels, which are built
                        // in the same order.
                        final List<SpinnerModel> spinnerModels = homeObjectModels;
                        dropDown.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int posi) {
                                if (posi >= 0 && posi <= items.size()) {
                                    String typeNameArr =(String) items.get(posi);
                                    deptView.setText(typeNameArr.toString());
                                    deptName = "" + spinnerModels.get(posi).getDeptname();
                                    deptId = spinnerModels.get(posi).getId();
                                    // Changing department clears the chosen passenger (id "-1",
                                    // empty name and phone), so a passenger from the old
                                    // department cannot be submitted. usePersons is left as it is.
                                    usePersonView.setText("");
                                    usePersonId = "-1";//没有就是-1
                                    usePersonName2 = "";
                                    phone = "";
                                    usePersonView.setHint(R.string.selectusecarperson);
                                    loadUsePersonsByDept(deptId);
                                }
                            }
                        });

                        deptView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dropDown.setWidth(deptView.getWidth());
                                dropDown.showAsDropDown(deptView);
                            }
                        });
                    }
                }
            }
        });

        task.execute(ApiConstants.DEPT_LIST_URL, params);
    }

    /**
     * 显示常用的上车地点
     */
    private void showUpLocationPopup() {
         // Toggles the popup. On open it reuses cached addresses, or loads them when none are
         // cached. The same list serves pick-up and drop-off, with isDownLocationMode deciding
         // which field is filled.
         if(commonLocationPopup != null && commonLocationPopup.isShowing()) {
             commonLocationPopup.dismiss();
         } else {
             commonLocationPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
             if(upLocationModels != null && upLocationModels.size() > 0) {
                 UpLocationAdapter adapter = new UpLocationAdapter(this, upLocationModels);
                 commonLocationList.setAdapter(adapter);
             } else {
                 loadUpLocations();
             }
         }

    }


    private List<UpLocationModel> upLocationModels = new ArrayList<>();
    private void loadUpLocations() {
        // The popup's own loading layout serves as the progress view, and no parameters are sent.
        HttpRequestTask task = new HttpRequestTask(this, loadingLayout);
        task.setRequestType(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> currentPageParams) {
                // The callback expects "result" and "message", and "list" inside the model.
                if (!resultMap.get("result").equals("success")) {
                    //出错
                    DialogUtils.showMessage(ApplyCarToOtherServiceCenterActivity.this, resultMap.get("message").toString());
                } else {
                    String taskList = resultMap.get("model").toString();
                    Map<String, Object> maps = JsonUtils.parseMap(taskList);
                    String json = maps.get("list").toString();
                    List<UpLocationModel> upLocationModels = JsonUtils.fromJson(json, new TypeToken<List<UpLocationModel>>() {
                    });
                    System.out.println("taskPOJOList: " + (upLocationModels == null ? 0 : upLocationModels.size()));
                    // An empty list closes the popup and shows a toast. The cache stays empty, so
                    // the next open requests the list again.
                    if (upLocationModels == null || upLocationModels.size() == 0) {
                        dismissUpLocationPopup();
                        showToast(getString(R.string.nouplocation));
                    } else {
                        // Caches the list in the field, which the item-click handler indexes by
                        // position.
                        ApplyCarToOtherServiceCenterActivity.this.upLocationModels = upLocationModels;
                        UpLocationAdapter adapter = new UpLocationAdapter(ApplyCarToOtherServiceCenterActivity.this, ApplyCarToOtherServiceCenterActivity.this.upLocationModels);
                        commonLocationList.setAdapter(adapter);
                    }
                }
            }
        });
        task.execute(ApiConstants.UP_LOCATION_URL, null);
    }

    private void dismissUpLocationPopup() {
        if(commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        }
    }
    //初始化常用上车地址弹出框
    private void initCommonLocationPopup() {
        commonLocationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        // The popup fills the screen width and wraps its content height, and is created without
        // focus.
        commonLocationPopup = new PopupWindow(commonLocationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Half-transparent black background behind the address list.
        ColorDrawable dw = new ColorDrawable(0x7F000000);
        commonLocationPopup.setBackgroundDrawable(dw);
        commonLocationPopup.setOutsideTouchable(true);
        // Focus is enabled after construction, and outside touches are enabled above.
        commonLocationPopup.setFocusable(true);
        // Slide animation style used when the popup opens and closes.
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popLayout = (RelativeLayout)commonLocationView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout)commonLocationView.findViewById(R.id.loadingpar);//加载圈儿
        commonLocationList = (ListView)commonLocationView.findViewById(R.id.uplocationlistView);
        popLayout.setOnClickListener(this);
        // This listener replaces the one set just above, so a tap on the outer layout only
        // dismisses the popup.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(commonLocationPopup != null && commonLocationPopup.isShowing()) {
                commonLocationPopup.dismiss();
            }
            }
        });
        commonLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the cached upLocationModels, the same list the adapter was
                // built from.
                UpLocationModel upLocationModel = upLocationModels.get(position);
                if(upLocationModel != null) {
                    if(isDownLocationMode) {
                        downLocationEdit.setText(upLocationModel.getAddress());
                        commonLocationPopup.dismiss();
                    }
                    else {
                        upLocationEdit.setText(upLocationModel.getAddress());
                        commonLocationPopup.dismiss();
                    }
                }
            }
        });
    }
    private DatePickerPopup datePicker;
    /**
     * 请求获取部门下的用车人列表
     * @param deptId
     */
    private void loadUsePersonsByDept(String deptId) {
        // An empty or "-1" department sends no request and only shows the no-person message.
        if (TextUtils.isEmpty(deptId) || "-1".equals(deptId)) {
            DialogUtils.showMessage(this, getString(R.string.noperson));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("deptid", "" + deptId);
            HttpRequestTask task = new HttpRequestTask(ApplyCarToOtherServiceCenterActivity.this, personProgress);
            task.setRequestType(1);
            task.setCallback(new HttpRequestTask.ResultCallback() {

                @Override
                public void onResult(Map<String, Object> resultMap,Map<String, String> currentPageParams) {
                    Log.e("apply", "Use car person info resultMap:" + resultMap);
                    if (!resultMap.get("result").equals("success")) {
                        DialogUtils.showMessage(ApplyCarToOtherServiceCenterActivity.this, resultMap.get("message").toString());
                    } else {
                        // The adapter is created before parsing, so an empty result still installs
                        // an empty adapter and clears the previous department's passengers.
                        final List items = new ArrayList();
                        OptionListAdapter adapter = new OptionListAdapter(ApplyCarToOtherServiceCenterActivity.this, items);
                        String taskList = resultMap.get("model").toString();
                        Map<String, Object> maps = JsonUtils.parseMap(taskList);
                        String json = maps.get("list").toString();
                        // The callback expects "result" and "message", and "list" inside the
                        // model.
                        final List<SpinnerModel> spinnerModels = JsonUtils.fromJson(json, new TypeToken<List<SpinnerModel>>() {});
                            System.out.println("taskPOJOList: " + (spinnerModels == null ? 0 : spinnerModels.size()));
                            if (spinnerModels == null || spinnerModels.size() == 0) {
                                DialogUtils.showMessage(ApplyCarToOtherServiceCenterActivity.this, getString(R.string.noperson));
                                usePersonDropDown.setAdapter(adapter);
                                usePersonView.setText("");
                            } else {
                                for(int i = 0; i < spinnerModels.size(); i++) {
                                    items.add(spinnerModels.get(i).getRealname());
                                }
                                adapter.setItems(items, 0);
                                //新建申请时默认选中当前用户
                                if(TextUtils.isEmpty(orderSn)) {
                                    if(CommonUtils.containsId(userIdDefault, spinnerModels)) {
                                        usePersonView.setHint(R.string.selectusecarperson);
                                        usePersonId = userIdDefault;
                                        usePersonName2 = realNameDefault;
                                        phone = phoneDefault;
                                        usePersonView.setText(usePersonName2);
                                        phoneEdit.setText(phone);
                                    } else {
                                        usePersonId = "-1";//没有就是-1
                                        usePersonName2 = "";
                                        phone = "";
                                        usePersonView.setText("");
                                        usePersonView.setHint(R.string.selectusecarperson);
                                        phoneEdit.setText("");
                                    }
                                }
                                usePersonDropDown.setAdapter(adapter);
                                usePersonDropDown.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                                    @Override
                                    public void onOptionSelected(int posi) {
                                        // Choosing a passenger sets name, id and phone and fills
                                        // phoneEdit. submitForm reads the phone from phoneEdit, so
                                        // a later manual edit wins.
                                        if (posi >= 0 && posi <= items.size()) {
                                            String typeNameArr = (String)items.get(posi);
                                            usePersonView.setText(typeNameArr.toString());
                                            usePersonName2 = "" + spinnerModels.get(posi).getRealname();
                                            usePersonId = spinnerModels.get(posi).getId();
                                            phone = spinnerModels.get(posi).getPhone();
                                            phoneEdit.setText(phone);
                                        }
                                    }
                                });
                                usePersonView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        usePersonDropDown.setWidth(usePersonView.getWidth());
                                        usePersonDropDown.showAsDropDown(usePersonView);
                                    }
                                });

                            }

                    }
                }
            });
            task.execute(ApiConstants.USE_PERSON_LIST_URL, params);
        }

    }

    /**
     * 进入选择位置界面
     */
    private void goSelectLocation() {
        // Request code 9. The result goes to pick-up or drop-off depending on isDownLocationMode,
        // which onClick sets before calling here.
        Intent intent = new Intent(this, LocationSelectActivity.class);
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check and reset mean removeView runs at most once, whether onPause or onDestroy
        // gets there first.
        if(dialogContainer != null) {
            windowManager.removeView(dialogContainer);
            dialogContainer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerDateReceiver in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterDateReceiver();
        if(dialogContainer != null) {
            windowManager.removeView(dialogContainer);
            dialogContainer = null;
        }
    }

    /**
     * 进入选择司机界面
     */
    private void goSelectDriver() {
        // Request code 1.
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        String str_carids = "";
        // carids is sent only when exactly one car type is selected and it has iszhuanche "1".
        // With two types, or a non-driver type, it is "".
        if(selectedCarTypes != null) {
            if(selectedCarTypes.size() == 1) {
                String iszhuanche = selectedCarTypes.get(0).getIszhuanche();
                if(!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche))
                    str_carids = selectedCarTypes.get(0).getId();
            }
        }
        bundle.putString("rentorganid", this.rentOrganId);
        // selectedDriverIds is null until an order is loaded or a driver result returns.
        bundle.putStringArrayList("selectIds", (ArrayList)selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", str_carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * 检查是否与服务中心合作，合作则进入选择车型界面
     */
    private void checkCarTypeAndGoNext() {
        // Checks cooperation with the service organisation before the car-type page opens.
        Map<String, String> params = new HashMap<>();
        params.put("serviceOrganId", centerOrganId);
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> resultMap,Map<String, String> currentPageParams) {
                // A null result does nothing, and any result other than "success" or "fail" is
                // ignored.
                if(resultMap == null)
                    return;
                String result = (String)resultMap.get("result");
                if("success".equals(result)) {
                        Log.e("apply", "centerOrgainId:" + centerOrganId + " organId:" + organId + " rentOrganId" + rentOrganId);
                        Intent intent = new Intent(ApplyCarToOtherServiceCenterActivity.this, MySelectCarTypePagerActivity.class);
                        intent.putExtra("carSelect", 1);
                        intent.putExtra("orgId", rentOrganId);
                        Bundle bundle = new Bundle();
                        // The current selection and full list go to the car-type page so it can
                        // restore them. Request code 0 brings them back.
                        bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
                        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
                        bundle.putString("userid", userId);
                        bundle.putString("organid", rentOrganId);
                        bundle.putString("haszhuanche", zhuancheResult);
                        bundle.putString("carsignid", "");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    } else if ("fail".equals(result)) {
                        // "fail" opens a confirm dialog whose OK button dismisses it and dials the
                        // cooperation phone number.
                        String title = DialogUtils.getStringRes(ApplyCarToOtherServiceCenterActivity.this, R.string.app_name_tip);
                        String content = DialogUtils.getStringRes(ApplyCarToOtherServiceCenterActivity.this, R.string.alerthavecooper);
                        String ensure = DialogUtils.getStringRes(ApplyCarToOtherServiceCenterActivity.this, R.string.dialog_ok);
                        String cancel = DialogUtils.getStringRes(ApplyCarToOtherServiceCenterActivity.this, R.string.cancel);
                        DialogUtils.showConfirmDialog(ApplyCarToOtherServiceCenterActivity.this, title, new ConfirmDialog.AlertButtonListener() {
                            @Override
                            public void onClick(ConfirmDialog dialog) {
                                dialog.dismiss();
                                DialogUtils.callPhone(getString(R.string.cooperphone), ApplyCarToOtherServiceCenterActivity.this);
                            }
                        }, new ConfirmDialog.AlertButtonListener() {

                            @Override
                            public void onClick(ConfirmDialog dialog) {
                                dialog.dismiss();
                            }
                        }, ensure, cancel, content, 3);

                    }
                }
        });
        task.execute(ApiConstants.COOPERATION_CHECK_URL, params);

    }

    /**
     * 返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Driver result: the old list is cleared and replaced by the returned list. driverIdsStr
        // is rebuilt for the cache, and the grid gets a new adapter. A missing extra leaves
        // drivers null.
        if(requestCode == 1 && data != null) {
            if(drivers != null) drivers.clear();
            drivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            driverIdsStr = driverInfoString(drivers);
            DriverAdapter driverAdapter = new DriverAdapter(this, drivers);
            driverGridView.setAdapter(driverAdapter);
        } else if(requestCode == 0 && data != null) { //选择车型返回
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The returned flag picks the grid mode and the confirm-dialog summary: "1" shows
                // types with counts, anything else shows specific cars.
                flag = bundle.getString("flag");
                selectedCarTypes = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                carTypeIdsStr = carInfoString(selectedCarTypes);
                if(!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                    CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes, false);
                    carTypeGridView.setAdapter(carTypeAdapter);
                } else {
                    CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes, true);
                    carTypeGridView.setAdapter(carTypeAdapter);
                }
            }
        } else if (requestCode == 9 && data != null) {
            // The returned address fills drop-off or pick-up according to isDownLocationMode,
            // which the click handler set.
            location = data.getStringExtra("location");
            if (isDownLocationMode){
                downLocationEdit.setText(location);
            } else {
                upLocationEdit.setText(location);
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            if(data != null) {
                if(data.getData() != null)
                    photoUri = data.getData();
            }
            // The Uri is turned into a file whose absolute path goes to PhotoUploadTask together
            // with the upload URL.
            File file = FileUtils2.getFileFromUri(photoUri, ApplyCarToOtherServiceCenterActivity.this);
            new PhotoUploadTask().execute(file.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL);
        } else if(requestCode == 11 && resultCode == RESULT_OK) {
            if(FileUtils2.isSdCardAvailable()) {
                photoFile = new File(Environment.getExternalStorageDirectory(),
                        "head_photo.jpg");
                new PhotoUploadTask().execute(photoFile.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL);
            } else {
                showToast(getString(R.string.nosdcard));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each location entry point sets isDownLocationMode before opening, so the shared popup
        // and location page fill the right field.
        switch (v.getId()) {
            case R.id.submit:
                submitForm();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;
            case R.id.dingweilocationicon:
                isDownLocationMode = false;
                goSelectLocation();
                break;
            case R.id.btn_common:
                isDownLocationMode = false;
                showUpLocationPopup();
                break;
            case R.id.dingweilocationicon2:
                isDownLocationMode = true;
                goSelectLocation();
                break;
            case R.id.btn_common_down:
                isDownLocationMode = true;
                showUpLocationPopup();
                break;
            case R.id.selectcartype:
                checkCarTypeAndGoNext();
                break;
            case R.id.selectdriver:
                goSelectDriver();
                break;
            default:
                break;
        }

    }

    /**
     * 动态注册广播接收器，监听日期选择事件
     */
    private DateSelectReceiver dateReceiver;
    /**
     * Registered dynamically for the date-select action only. onDestroy unregisters it.
     */
    private void registerDateReceiver() {
        IntentFilter dateFilter = new IntentFilter();
        dateFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, dateFilter);
    }

    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }

    /**
     * 用"|"拼接图片地址或图片名称
     * @param picItems
     * @param justUrl true时只拼接原值，false时每项后加序号和".jpg"
     * @return
     */
    private String joinPicNames(List<String> picItems, boolean justUrl) {
        // With justUrl true, ["u1","u2"] gives "u1|u2". With justUrl false, ["N","N"] gives
        // "N1.jpg|N2.jpg|", so the last item also ends with "|". An empty list gives "".
        String picNames = "";
        for(int i = 0; i < picItems.size(); i++) {
            if(i != picItems.size() - 1) {
                if(justUrl)
                    picNames = picNames + picItems.get(i) + "|";
                else
                    picNames = picNames + picItems.get(i) + (i + 1) + ".jpg" + "|";
            } else {
                if(justUrl)
                    picNames = picNames + picItems.get(i);
                else
                    picNames = picNames + picItems.get(i) + (i + 1) + ".jpg" + "|";
            }
        }
        return picNames;
    }

    /**
     * 检查提交的数据并显示确认框
     */
    private void submitForm() {
       // Re-reads every field from the views, overwriting phone, useTime and location. It then
       // joins drivers, picture urls and names, and car types into the strings the server expects.
       String str_useCarSpan = useCarSpan.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        useTime = useCarTimeView.getText().toString().trim();
        String str_personNum = personNumEdit.getText().toString().trim();
        String str_useLength = useLengthEdit.getText().toString().trim();
        location = upLocationEdit.getText().toString().trim();
        String dowmLocation = downLocationEdit.getText().toString().trim();
        String str_reason = reasonEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        String drivers = joinDriverIds(this.drivers);
        String picUrlStr = joinPicNames(picUrls, true);
        String myNames = joinPicNames(picNames, false);
        String chooseCarTypes = joinCarTypeIds(selectedCarTypes);
        // True when any selected type has iszhuanche "1". In that case at least one driver is
        // required.
        boolean isShanwan = hasZhuancheType(selectedCarTypes);

        // Checks run in order and the first failure shows its toast and stops. Department and
        // passenger come from fields set by drop-downs or fillOrder, and the rest come from the
        // views.
        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(usePersonName2)) {
            showToast(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if(TextUtils.isEmpty(useTime)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if(TextUtils.isEmpty(str_personNum)) {
            showToast(getString(R.string.renshunotnull));
        } else if(TextUtils.isEmpty(str_useLength)) {
            showToast(getString(R.string.shichangnotnull));
        } else if(TextUtils.isEmpty(location)) {
            showToast(getString(R.string.uolocationnull));
        } else if(TextUtils.isEmpty(dowmLocation)) {
            showToast(getString(R.string.downlocationnull));
        } else if(TextUtils.isEmpty(str_reason)) {
            showToast(getString(R.string.reasonnull));
        } else if(TextUtils.isEmpty(chooseCarTypes)) {
            showToast(getString(R.string.carnull));
        } else if(isShanwan && TextUtils.isEmpty(drivers)) {
            showToast(getString(R.string.selectzhuanchedriver));
        } else {
            try {
                Log.d("debug", "date1: " + useTime);
                // The confirm dialog appears only if the time parses with the picker's format and
                // checkDate accepts it. A parse error is printed and reported with a toast.
                if(datePicker.checkDate(datePicker.dateFormat.parse(useTime))) {
                    // usePersonId is passed in the userId slot, so the request's "user" is the
                    // passenger, not the logged-in user.
                    showOrderConfirmDialog(myNames, picUrlStr, useCarType, str_useCarSpan, deptId, deptName, usePersonId, usePersonName2, phone, useTime, str_personNum, str_useLength, dateUnit, location, dowmLocation, str_reason, remark, chooseCarTypes, drivers);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getString(R.string.timehint));
            }
        }
    }


    /**
     * 显示用车申请确认框，确认后提交到服务器
     */
    private void showOrderConfirmDialog(final String myNames, final String picUrlStr, final String vehicleRange, String useCarSpan, String deptId, String deptName,
                                        final String userId, final String usePerson, final String usePersonPhone, final String useCarTime,
                                        final String usePersonNum, final String useCarLength, final String useCarLengthDanwei, final String upLocation,
                                        final String dowmLocation, final String reason, final String remark, final String carTypes, final String driverIds) {
        // The index value is the current tab saved in the "currentposition" preferences, or ""
        // when absent. It is sent with the request.
        String index = "";
        SharedPreferences spP = getSharedPreferences("currentposition", MODE_PRIVATE);
        index = spP.getString("mCurrentTab", "");
        Log.e("tab", "mCurrentTab: " + index);
        View view = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);

        final Dialog dialog = DialogUtils.showDialogView(this, view, getString(R.string.orderdetails), 1.0f, 0.5f);

        TextView useCarSpanTextView = (TextView) view.findViewById(R.id.usercarspan_dialog);
        LinearLayout canTypeview = (LinearLayout)view.findViewById(R.id.showprovice);
        RelativeLayout selectDriverTextView = (RelativeLayout)view.findViewById(R.id.selectdriver_dialog);
        TextView deptNameTextView = (TextView) view.findViewById(R.id.userdepte_dialog);
        TextView userPersonTextView = (TextView) view.findViewById(R.id.userperson_dialog);
        TextView usePersonPhoneTextView = (TextView) view.findViewById(R.id.userpersonphone_dialog);
        TextView useCarTimeTextView = (TextView) view.findViewById(R.id.usercartime_dialog);
        TextView usePersonNumTextView = (TextView) view.findViewById(R.id.userpersonnum_dialog);
        TextView useCarLengthTextView = (TextView) view.findViewById(R.id.usercarlong_dialog);
        TextView upLocationTextView = (TextView) view.findViewById(R.id.useruplocation_dialog);
        TextView dowmLocationTextView = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
        TextView useReasonTextView = (TextView) view.findViewById(R.id.userreason_dialog);
        TextView remarkTextView = (TextView) view.findViewById(R.id.userbeizhu_dialog);
        TextView selectCarTextView = (TextView) view.findViewById(R.id.userselectcar_dialog);
        TextView selectDriverTextView2 = (TextView) view.findViewById(R.id.userselectdriver_dialog);
        Button submitButton = (Button) view.findViewById(R.id.submit_dialog);
        Button cancel = (Button)view.findViewById(R.id.cancel_button);
        useCarSpanTextView.setText(useCarSpan);
        deptNameTextView.setText(deptName);
        userPersonTextView.setText(usePerson);
        usePersonPhoneTextView.setText(usePersonPhone);
        useCarTimeTextView.setText(useCarTime);
        usePersonNumTextView.setText(usePersonNum);
        useCarLengthTextView.setText(useCarLength + useCarLengthDanwei);
        upLocationTextView.setText(upLocation);
        dowmLocationTextView.setText(dowmLocation);
        useReasonTextView.setText(reason);
        remarkTextView.setText(remark);
        String carDatial = "";

        // With a rental organisation and flag "1", the summary is "typename:count" joined by
        // commas, for example "A:2,B:1". In every other case it is the car numbers joined by
        // commas.
        if(!TextUtils.isEmpty(rentOrganId)) {
            if("1".equals(flag)) {
                if(selectedCarTypes != null) {
                    for(int i = 0; i < selectedCarTypes.size(); i++) {
                        if(i == selectedCarTypes.size() - 1) {
                            carDatial = carDatial + selectedCarTypes.get(i).getTypename() + ":" + selectedCarTypes.get(i).getSelectedCount();
                        } else {
                            carDatial = carDatial + selectedCarTypes.get(i).getTypename() + ":" + selectedCarTypes.get(i).getSelectedCount() + ",";
                        }
                    }
                }
                selectCarTextView.setText(carDatial);
            } else {
                if(selectedCarTypes != null) {
                    for(int i = 0; i < selectedCarTypes.size(); i++) {
                        if(i == selectedCarTypes.size() - 1) {
                            carDatial = carDatial + selectedCarTypes.get(i).getCarno();
                        } else {
                            carDatial = carDatial + selectedCarTypes.get(i).getCarno() + ",";
                        }
                    }
                }
                selectCarTextView.setText(carDatial);
            }

        } else {
            if(selectedCarTypes != null) {
                for(int i = 0; i < selectedCarTypes.size(); i++) {
                    if(i == selectedCarTypes.size() - 1) {
                        carDatial = carDatial + selectedCarTypes.get(i).getCarno();
                    } else {
                        carDatial = carDatial + selectedCarTypes.get(i).getCarno() + ",";
                    }
                }
            }
            selectCarTextView.setText(carDatial);
        }
        selectCarTextView.setText(carDatial);
        // A true result hides both driver rows, so the chosen drivers are listed only when it is
        // false.
        if(isZhuancheAllowed()) {
            selectDriverTextView.setVisibility(View.GONE);
            selectDriverTextView2.setVisibility(View.GONE);
        } else {
            selectDriverTextView.setVisibility(View.VISIBLE);
            selectDriverTextView2.setVisibility(View.VISIBLE);
        }
        String driverstr = "";
        // Lists the drivers field by name, while the request sends the driverIds string built by
        // joinDriverIds.
        if(drivers != null) {
            for(int i = 0; i < drivers.size(); i++) {
                if(i == drivers.size() - 1) {
                    driverstr = driverstr + drivers.get(i).getName();
                } else {
                    driverstr = driverstr + drivers.get(i).getName() + ",";
                }
            }
        }
        selectDriverTextView2.setText(driverstr);
        final String finalIndex = index;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before the request, so a failure message appears over the
                // form.
                dialog.dismiss();
                Map<String, String> params = new HashMap<>();
                // An empty orderSn creates a new application and a non-empty one edits that sn.
                if(TextUtils.isEmpty(orderSn)) {
                    params.put("sn", "");
                    params.put("viewType", "appCreateView");
                } else {
                    params.put("sn", orderSn);
                    params.put("viewType", "appEditView");
                }
                // Length and unit are joined, for example "3" plus the unit; fillDays splits them
                // again when the order is edited.
                params.put("days", useCarLength + useCarLengthDanwei);
                params.put("renshu", usePersonNum);//人数
                params.put("organid", rentOrganId);
                params.put("startusetime", useCarTime);//用车时间
                params.put("upplace", upLocation);//上车点
                params.put("downplace", dowmLocation);//下车点
                params.put("reason", reason);//用车事由
                // Sent as "id|count" pairs joined by ",", as built by joinCarTypeIds.
                params.put("selectcartype", carTypes);
                params.put("selectdriver", driverIds);
                params.put("usepersonphone", usePersonPhone);//用车人手机
                params.put("useperson", usePerson);//用车人
                // Tells the server whether the selection is by type ("1") or by car.
                params.put("flag", flag);
                params.put("user", userId);//用车人id
                params.put("beizu", remark);
                params.put("index", finalIndex);
                params.put("shenzhimodel", "");
                params.put("vehicleRange", vehicleRange);
                params.put("mfilename_str", myNames);//图片名称
                params.put("mfileurl_str", picUrlStr);//图片地址
                // The passenger set from UserPersonPicker is sent as JSON next to the single
                // passenger fields.
                params.put("ycrJson", CommonUtils.toJson(usePersons));
                HttpRequestTask task = new HttpRequestTask(ApplyCarToOtherServiceCenterActivity.this, null);
                task.setRequestType(0);
                task.setCallback(new HttpRequestTask.ResultCallback() {

                    @Override
                    public void onResult(Map<String, Object> resultMap,Map<String, String> currentPageParams) {
                        if(resultMap != null) {
                            String result = (String)resultMap.get("result");
                            String message = (String )resultMap.get("message");
                            // On success the form is cached, the server message is toasted and the
                            // activity finishes. "fail" shows the message, and other or null
                            // results do nothing.
                            if("success".equals(result)) {
                                saveFormToCache();
                                Toast.makeText(ApplyCarToOtherServiceCenterActivity.this, message, Toast.LENGTH_SHORT).show();
                                ApplyCarToOtherServiceCenterActivity.this.finish();
                            } else if("fail".equals(result)) {
                                DialogUtils.showMessage(ApplyCarToOtherServiceCenterActivity.this, message);
                            }
                        }
                    }
                });

                task.execute(ApiConstants.SUBMIT_ORDER_URL, params);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Ids are joined by "|", for example "7|9". An empty or null list gives "", which submitForm
     * treats as no drivers chosen.
     */
    private String joinDriverIds(List<DriverModel> drivers2) {
        String str = "";
        if (drivers2 != null && drivers2.size() != 0) {
            for (int i = 0; i < drivers2.size(); i++) {
                if (i == drivers2.size() - 1) {
                    str = str + drivers2.get(i).getId();
                } else {
                    str = str + drivers2.get(i).getId() + "|";
                }
            }
        }
        return str;
    }

    /**
     * Each entry is "id|count" and entries are joined by ",". Types 3 with count 2 and 5 with
     * count 1 give "3|2,5|1".
     */
    private String joinCarTypeIds(List<CarTypeModel> cars) {
        String ids = "";
        if (cars != null && cars.size() != 0) {
            for (int i = 0; i < cars.size(); i++) {
                if (i == cars.size() - 1) {
                    ids = ids + cars.get(i).getId() + "|" + cars.get(i).getSelectedCount();
                } else {
                    ids = ids + cars.get(i).getId() + "|" + cars.get(i).getSelectedCount() + ",";
                }
            }
        }
        return ids;
    }

    /**
     * Null or empty gives false. Otherwise it returns true as soon as one entry has iszhuanche
     * "1".
     */
    private boolean hasZhuancheType(List<CarTypeModel> cars) {
        if (cars == null || cars.size() == 0) {
            return false;
        }

        for (CarTypeModel car : cars) {
            if ("1".equals(car.getIszhuanche())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 拼接选择的司机信息：id|name|img，多个用","分隔
     *
     * @param spinnerItemss
     * @return
     */
    private String driverInfoString(List<DriverModel> spinnerItemss) {
        // Builds the same "id|name|img" comma-separated format that fillDrivers parses. Null
        // fields appear as the text "null".
        String driverStr = "";
        if (spinnerItemss != null && spinnerItemss.size() != 0) {
            for (int i = 0; i < spinnerItemss.size(); i++) {
                if (i == spinnerItemss.size() - 1) {
                    driverStr = driverStr + spinnerItemss.get(i).getId() + "|";
                    driverStr = driverStr + spinnerItemss.get(i).getName() + "|";
                    driverStr = driverStr + spinnerItemss.get(i).getImg();
                } else {
                    driverStr = driverStr + spinnerItemss.get(i).getId() + "|";
                    driverStr = driverStr + spinnerItemss.get(i).getName() + "|";
                    driverStr = driverStr + spinnerItemss.get(i).getImg() + ",";
                }
            }
        }
        return driverStr;
    }

    /**
     * 选择车型返回后，对已选的车型进行拼接
     * @param listCarModels
     * @return
     */
    private String carInfoString(List<CarTypeModel> listCarModels) {
        // Six "|"-separated fields per car (id, typename, carno, img, iszhuanche, law), joined by
        // ",". Null fields become "null".
        String carStr = "";
        if (listCarModels != null && listCarModels.size() != 0) {
            for (int i = 0; i < listCarModels.size(); i++) {
                if (i == listCarModels.size() - 1) {
                    carStr = carStr + listCarModels.get(i).getId() + "|";
                    carStr = carStr + listCarModels.get(i).getTypename() + "|";
                    carStr = carStr + listCarModels.get(i).getCarno() + "|";
                    carStr = carStr + listCarModels.get(i).getImg() + "|";
                    carStr = carStr + listCarModels.get(i).getIszhuanche() + "|";
                    carStr = carStr + listCarModels.get(i).getLaw();
                } else {
                    carStr = carStr + listCarModels.get(i).getId() + "|";
                    carStr = carStr + listCarModels.get(i).getTypename() + "|";
                    carStr = carStr + listCarModels.get(i).getCarno() + "|";
                    carStr = carStr + listCarModels.get(i).getImg() + "|";
                    carStr = carStr + listCarModels.get(i).getIszhuanche() + "|";
                    carStr = carStr + listCarModels.get(i).getLaw() + ",";
                }
            }
        }
        return carStr;
    }

    /**
     * Saves the submitted form under the "other_rent_apply_car_infor" preferences with flag
     * "true". The text fields are read again from the views.
     */
    private void saveFormToCache() {
        String personNum = personNumEdit.getText().toString().trim();
        String str_usecarlong = useLengthEdit.getText().toString().trim();
        String dowmLocation = downLocationEdit.getText().toString().trim();
        String str_reason = reasonEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        Map<String, String> params = new HashMap<String, String>();
        params.put("flag", "true");
        params.put("userid", userId);
        params.put("deptnameSelect", deptName);
        params.put("deptidSelect", deptId);
        params.put("personnameSelect", usePersonName2);
        params.put("personidSelect", usePersonId);
        params.put("phoneinputSelect", phone);
        params.put("usecarDateSelect", useTime);
        params.put("days", str_usecarlong);
        params.put("dateDanweiSelect", dateUnit);
        params.put("renshu", personNum);//人数
        params.put("upplace", location);//上车点
        params.put("downplace", dowmLocation);//下车点
        params.put("reason", str_reason);//用车事由
        params.put("beizu", remark);
        // Either value is null when the driver or car-type picker never returned.
        params.put("driverstrsv", driverIdsStr);
        params.put("cartypestrsv", carTypeIdsStr);
        DialogUtils.saveMap(this, params, "other_rent_apply_car_infor");
    }

    /**
     * 车辆故障拍照界面GridView的Adapter
     */
    public class PicGridAdapter extends BaseAdapter {

        /**
         * readOnly switches between the interactive grid and a plain bitmap display. troubleItems
         * is the activity's trouble list itself.
         */
        private boolean readOnly = false;
        private List<TroubleBean> troubleItems;
        private Context context;


        public PicGridAdapter(List<TroubleBean> trouble, Context context, boolean readOnly) {
            this.troubleItems = trouble;
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return troubleItems != null ? troubleItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return troubleItems != null ? troubleItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TroubleBean troubleBean = troubleItems.get(position);
            // A new row is inflated for every call and convertView is ignored.
            convertView = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
            final ImageView picItem = (ImageView) convertView.findViewById(R.id.pic_item);
            final ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
            // true marks an uploaded photo and false marks the add tile.
            final boolean flag = troubleBean.isFlag();
            Log.d("debug", "flag: " + flag);
            if (!readOnly) {
                if (flag) {
                    // The url is read from picUrls at the same position, which relies on photo
                    // entries coming first in trouble and matching picUrls index by index.
                    Glide.with(ApplyCarToOtherServiceCenterActivity.this)
                            .load(picUrls.get(position))
                            .placeholder(R.mipmap.car_easy_add_loading_icon)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .priority(Priority.IMMEDIATE)
                            .into(picItem);
                    delete.setVisibility(View.VISIBLE);
                } else {
                    picItem.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    delete.setVisibility(View.GONE);
                }
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            // Only photo entries can be deleted. With four entries, the item is
                            // removed from all three lists; if three photos are then left (there
                            // were four photos), the add tile is appended again. With three photos
                            // plus the add tile, deleting leaves two photos and the existing tile.
                            if (trouble.size() == 4) {
                                trouble.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                                int count = countPicItems(trouble);
                                if (count == 3) {
                                    trouble.add(trouble.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if (trouble.size() < 4) {
                                trouble.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                //点击添加或查看图片
                picItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The add tile asks for a photo source, and a photo opens the gallery at
                        // this position.
                        if (!flag) {
                            showPicSourceDialog();
                        } else {
                            int[] path = new int[2];
                            // On KITKAT and later, the status-bar height (the visible frame's top)
                            // is added to the on-screen y.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect frame = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                                int statusBarHeight = frame.top;
                                v.getLocationOnScreen(path);
                                path[1] = statusBarHeight + path[1];
                            } else {
                                v.getLocationOnScreen(path);
                            }
                            v.invalidate();
                            int width = v.getWidth();
                            int height = v.getHeight();
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            // All uploaded urls and the tapped position go to the gallery, along
                            // with the tile's position and size. The pending transition is cleared
                            // so no default animation plays.
                            bundle.putStringArray("PHOTO_SOURCE_ID", toStringArray(picUrls));
                            intent.putExtras(bundle);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", path[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", path[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", width);
                            intent.putExtra("PHOTO_SELECT_H_TAG", height);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    }
                });
            } else {
                // Read-only rows show the bitmap stored in the TroubleBean, as the add tile seeded
                // in loadIntentData has.
                picItem.setImageBitmap(troubleItems.get(position).getBitmap());
                delete.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Counts photo entries, skipping the add tile.
     */
    private int countPicItems(List<TroubleBean> trouble) {
        int count = 0;
        for (TroubleBean bean : trouble) {
            if (bean.isFlag()) {
                count++;
            }
        }
        return count;
    }
    /**
     * 显示选择照片来源的对话框
     */
    private void showPicSourceDialog() {
        String title = DialogUtils.getStringRes(this, R.string.upload_pic2);
        String cancel = DialogUtils.getStringRes(this, R.string.cancel);
        // The first button takes a photo with the camera and the second picks from the gallery.
        // Each dismisses the dialog after starting its request.
        DialogUtils.showSelectDialog(this, title, null, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                takePhotoWithCamera();
                dialog.dismiss();

            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                pickPhotoFromGallery();
                dialog.dismiss();
            }
        }, cancel, "", 5);
    }
    /**
     * 从相册中挑选图片
     */
    private void pickPhotoFromGallery() {
        // Request code 12, any image type.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 12);
    }
    /**
     * 使用照相机拍照
     */
    private void takePhotoWithCamera() {
        // 指定调用相机拍照后的照片存储的路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is set only when external storage is available. The result branch for
        // code 11 checks the same condition before reading the file.
        if (FileUtils2.isSdCardAvailable()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                    .fromFile(new File(Environment
                            .getExternalStorageDirectory(),
                            "head_photo.jpg")));
        }
        startActivityForResult(intent, 11);
    }
    /**
     * Returns null, not an empty array, for a null or empty list.
     */
    private String[] toStringArray(List<String> picItems) {
        String[] sources = null;
        if (picItems != null && picItems.size() != 0) {
            sources = new String[picItems.size()];
            for (int i = 0; i < picItems.size(); ++i) {
                sources[i] = picItems.get(i);
            }
        }
        return sources;
    }

    /**
     * 上传照片任务， 上传成功后显示在界面上
     */
    private class PhotoUploadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. params[0] is the local file path and params[1] the upload
            // URL.
            return uploadPhoto(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so onUploadResult can touch the lists and the adapter.
            onUploadResult(result);
        }

        /**
         * 调用通用上传文件任务
         */
        protected String uploadPhoto(String... params) {
            return FileUtils2.uploadFile(params[0], params[1]);
        }

        /**
         * 上传完成回调
         */
        protected void onUploadResult (String json) {
            // The loading dialog opened in onPreExecute is closed first, whatever the outcome. A
            // JSONException is printed and reported as a failed upload.
            DialogUtils.dismissLoading();
            if(json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    //上传成功后显示在界面上
                    uploadedPicUrl = jsonObject.getString("result");
                    if(!TextUtils.isEmpty(uploadedPicUrl) && !"sessionfail".equals(uploadedPicUrl)) {
                        // Name and url go to the end of their lists, matching the photo entry
                        // inserted below.
                        picNames.add(picNames.size(), getString(R.string.attach_picture));
                        picUrls.add(picUrls.size(), uploadedPicUrl);
                        // Fewer than four entries means at most two photos plus the add tile, so
                        // the photo goes just before the tile. With three photos plus the tile,
                        // the new photo is inserted before it and the tile, now at index 4, is
                        // removed, leaving four photos.
                        if(trouble.size() < 4) {
                            trouble.add(trouble.size() - 1, new TroubleBean(true, uploadedPicUrl));
                        } else if (trouble.size() == 4) {
                            trouble.add(trouble.size()-1, new TroubleBean(true, uploadedPicUrl));
                            trouble.remove(4);
                        }
                        picAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.shangchuansuccess));
                    } else {
                        showToast(getString(R.string.shangchuanfail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.shangchuanfail));
                }

            } else {
                showToast(getString(R.string.shangchuanfail));
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows a loading dialog, which onUploadResult dismisses first whatever the outcome.
            DialogUtils.showLoading(ApplyCarToOtherServiceCenterActivity.this, getString(R.string.loadingnow));
        }
    }

    /**
     * Set by onClick before the location popup or page opens. Both the popup click and the
     * location result read it.
     */
    private boolean isDownLocationMode = false;//上车点false，下车点true

    private boolean isPicking = false;

    /**
     * 接收日期选择广播的广播接收器
     */
    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the date-select action is handled. Its "date" extra becomes useTime and the
            // time view text, and submitForm re-reads that text.
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                useTime = intent.getStringExtra("date");
                Log.e("apply", "str_timeSelected:" + useTime);
                Log.e("apply", "flag:" + isPicking);
                useCarTimeView.setText(useTime);
            }
        }
    }
}
