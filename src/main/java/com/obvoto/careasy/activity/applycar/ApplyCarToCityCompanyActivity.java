/*
 * Runs a vehicle application form that creates a new request or edits an existing one. On start it
 * reads the logged-in user's values from preferences and an optional order number from the intent.
 * It sets default values in the pickers, fetches departments, the social-rent permission and a
 * flag for the car screen, and, when editing, loads the order and copies it over those defaults.
 * Pickers, network callbacks, the date broadcast receiver and the results of the car, driver,
 * location and photo screens all write into the activity's fields. Submitting reads the visible
 * inputs back, checks them in a fixed order, shows a summary dialog and posts everything to the
 * submit endpoint. Photo attachments are kept in three parallel lists that the grid adapter edits
 * in place.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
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
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.adapter.OptionListAdapter;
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
import com.obvoto.careasy.view.SqqSwitchButton;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so each view registered with "this" in initViews goes through
 * the single switch in onClick.
 */
public class ApplyCarToCityCompanyActivity extends BaseActivity implements View.OnClickListener {
    private TextView taskLevelView;
    private TextView useCarSpanView;
    private TextView deptView;
    private TextView usePersonView;
    private TextView useCarTimeView;
    private TextView dateUnitView;
    private TextView selectedReasonView;

    private TextView pincheView;

    private ProgressBar refreshBar;
    private ProgressBar deptProgress;
    private ProgressBar personProgress;
    private ProgressBar locationProgress;

    private EditText phoneEdit;
    private EditText personNumEdit;
    private EditText useCarLongEdit;
    private EditText upLocationEdit;

    private EditText reasonEdit;
    private EditText remarkEdit;

    private Button upLocationButton;
    private Button submitButton;

    private AutoCompleteTextView downLocationEdit;

    private HorizontalScrollView reasonScroll;
    private LinearLayout reasonLayout;
    private LinearLayout socialLayout;
    private SqqSwitchButton agreeSwitch;

    private ProgressBar socialProgress;
    private TextView agreeText;

    /**
     * Adapter over photoBeans; created in initPhotoGrid and refreshed after every upload, delete
     * or attachment load.
     */
    private PhotoGridAdapter photoAdapter;

    //相片墙
    private GridView photoGrid;

    private LinearLayout upLocationIcon;
    private LinearLayout downLocationIcon;

    private RelativeLayout carTypeLayout;
    private RelativeLayout driverLayout;
    private RelativeLayout popLayout;

    private NoScrollGridView carTypeGrid;
    private NoScrollGridView driverGrid;
    private ListView upLocationList;

    private Button downLocationButton;

    //常用地点列表
    private PopupWindow locationPopup;
    /**
     * Cache of common addresses; an empty list makes toggleUpLocationPopup fetch from the server,
     * and a non-empty one is reused. Popup item positions index into this list.
     */
    private List<UpLocationModel> upLocations = new ArrayList<UpLocationModel>();
    private View locationPopupView;
    private LinearLayout popupLoading;

    /**
     * Set by onClick just before the location picker or the common-location popup opens. Both the
     * popup's item click and the request-code-9 result read it to choose the drop-off field (true)
     * or the pickup field (false).
     */
    private boolean isDownLocation = false;

    /**
     * Defaults to the last task type in initTaskLevelPicker. submitApply overwrites it with the
     * visible text, so the lowercase value the picker stores is not what gets sent.
     */
    private String taskLevel;

    /**
     * Scope code sent as vehicleRange; it is the picker position plus 2, so the first scope gives
     * "2" and the third gives "4".
     */
    private String useCarSpanValue;
    private String deptName;
    private String deptId;
    private String usePersonName;
    private String usePersonId;
    private String usePersonPhone;
    private String useCarTime;
    private String dateUnit;
    private String upPlace;

    /**
     * Position in pincheNames as a string, sent as is_pinche. fillOrder reverses this by parsing
     * the server value and using it as an array index.
     */
    private String pincheIndex;
    private String pincheName;
    /**
     * "0" while the agree switch is on and "1" when it is off. checkRentPermission sets it to ""
     * when the service area offers no social rent or the check fails. It is sent as rentcar.
     */
    private String rentCar = "0";
    /**
     * Both come from the department-list response and are passed to setSelectMode to limit the
     * date picker.
     */
    private String dayRestrict = "0";
    private String timeLimit = "0";


    /**
     * Server-side name returned by the last successful upload; also appended to photoUrls.
     */
    private String uploadedPhotoName;
    private File photoFile;
    private Uri photoUri;

    /**
     * photoNames and photoUrls grow together, one entry per attached photo, so index i in each
     * refers to the same picture.
     */
    private List<String> photoNames = new ArrayList<String>();
    /**
     * Created in onCreate before any view work, because fillAttachments and the upload handler
     * append to it.
     */
    private List<String> photoUrls;

    /**
     * Grid items; at most four. While fewer than four photos exist, the last item is the add
     * placeholder (flag false), and photos are inserted before it so that bean i matches
     * photoUrls[i].
     */
    private List<TroubleBean> photoBeans = new ArrayList<TroubleBean>();

    /**
     * Passed to the car selection screen and replaced by the copy it returns on request code 0.
     */
    private List<CarTypeModel> carTypeModels;

    private List<DriverModel> drivers = new ArrayList<DriverModel>();

    /**
     * Ids chosen on the driver screen, given back to it on the next visit; null until that screen
     * has returned once.
     */
    private List<String> selectedDriverIds;

    private List<CarTypeModel> selectedCarModels;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private DateSelectReceiver dateReceiver;

    /**
     * Only logged by the receiver; nothing else reads or sets it.
     */
    private boolean dateFlag = false;

    private DatePickerPopup selectPopup;

    /**
     * "1" shows and sends the selection as car types with counts. Any other value shows plate
     * numbers. fillOrder sets "0" for an order with concrete cars, and the car screen's "flag"
     * result replaces it.
     */
    private String rentFlag = "1";
    private String userId;
    /**
     * Service organisation id from preferences. A non-empty value sends car selection through the
     * cooperation check and the type-pager screen; an empty value uses the self-select screen.
     */
    private String centerOrganId;
    private String organId;

    /**
     * Raw "result" string from HAS_ZHUANCHE_URL, forwarded unchanged to the car type screen as
     * "haszhuanche".
     */
    private String hasZhuanche;

    private String titleName;
    /**
     * Order number from the intent; loadInitialOrder turns null into "". Empty means a new order,
     * anything else means editing that order.
     */
    private String orderSn;


    /**
     * Loaded from string resources in initData; the pickers and fillOrder index into them, so
     * initData must run first.
     */
    private String[] carReasons;
    private String[] taskTypes;
    private String[] useCarTypes;
    private String[] dateUnits;
    private String[] pincheNames;


    private TextView usePersonNameView;
    /**
     * Persons chosen in UserPersonPicker, serialised as ycrJson on submit.
     */
    private List<UseCarPersonBean> usePersons;
    /**
     * One popup shared by every loadUsePersons call, so loading another department replaces its
     * adapter and listener and leaves no stale list.
     */
    private DropDownPopup usePersonPopup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on their order: views first, then data, then pickers that read
        // the loaded arrays, then the network loads.
        super.onCreate(savedInstanceState);
        // Must come before initViews, because every findViewById there looks in this layout.
        setContentView(R.layout.car_easy_driver_applycar_xuancheng);
        photoUrls = new ArrayList<String>();
        usePersons = new ArrayList<UseCarPersonBean>();
        // initViews runs before initData because initData writes the saved phone number into
        // phoneEdit.
        initViews();
        // Reads preferences, resource arrays and the intent extras. initActionBar needs titleName
        // from here, and every picker needs the arrays.
        initData();
        initActionBar();
        initReasonButtons();
        initTaskLevelPicker();
        initUseCarSpanPicker();
        // Uses centerOrganId, which initData has just read from preferences.
        loadDeptList();
        registerDateReceiver();
        initDateUnitPicker();
        initLocationPopup();
        initPincheSpinner();
        loadRentFlag();

        // Runs after the pickers have set their defaults, so a loaded order's values replace them
        // when its callback arrives.
        loadInitialOrder();

        // Can reset rentCar to "" after the switch set it; the server's answer decides the final
        // value.
        checkRentPermission();
        // Must exist before any order-load or upload callback calls
        // photoAdapter.notifyDataSetChanged. initData has already added the placeholder bean the
        // grid shows first.
        initPhotoGrid();

        // Hands the still empty usePersons list to the shared picker instance.
        loadUsePersonPicker();
    }

    /**
     * Finds every form view, registers the click targets handled in onClick, and wires the
     * social-rent switch.
     */
    private void initViews() {
        taskLevelView = (TextView) findViewById(R.id.tasklevel_value);

        useCarSpanView = (TextView) findViewById(R.id.usecarspan);
        deptView = (TextView) findViewById(R.id.usepersondept);
        usePersonView = (TextView) findViewById(R.id.useperson);
        useCarTimeView = (TextView) findViewById(R.id.txt_usecartime);
        dateUnitView = (TextView) findViewById(R.id.danwei_time_value);

        pincheView = (TextView) findViewById(R.id.pinchecarspan);

        refreshBar = (ProgressBar) findViewById(R.id.viewrefresh);
        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);

        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useCarLongEdit = (EditText) findViewById(R.id.txt_usecarlong);
        CommonUtils.setInputLimit(useCarLongEdit, 10);

        upLocationEdit = (EditText) findViewById(R.id.up_location);

        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        remarkEdit = (EditText) findViewById(R.id.ed_beizhu);

        upLocationButton = (Button) findViewById(R.id.btn_common);
        submitButton = (Button) findViewById(R.id.submit);

        downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);

        reasonScroll = (HorizontalScrollView) findViewById(R.id.hs_user_car_reason);
        reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);

        upLocationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon);
        downLocationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon2);

        carTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        driverLayout = (RelativeLayout) findViewById(R.id.selectdriver);

        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);

        downLocationButton = (Button) findViewById(R.id.btn_common_down);
        // Created here so setSelectMode can later set its timeLimit from the department response.
        selectPopup = new DatePickerPopup(this);
        useCarTimeView.setOnClickListener(this);
        upLocationIcon.setOnClickListener(this);
        upLocationButton.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        downLocationButton.setOnClickListener(this);
        downLocationIcon.setOnClickListener(this);

        // Created once here; each call to loadUsePersons only swaps its adapter and listener.
        usePersonPopup = new DropDownPopup(this);


        socialLayout = (LinearLayout) findViewById(R.id.showshehuizl);
        agreeSwitch = (SqqSwitchButton) findViewById(R.id.sdf);
        socialProgress = (ProgressBar) findViewById(R.id.shehuiviewrefresh);
        agreeText = (TextView) findViewById(R.id.showagree);
        // Checked before the listener is attached, so the listener does not fire for this default;
        // rentCar keeps its initial "0", which matches the checked state.
        agreeSwitch.setChecked(true);
        // Keeps rentCar in step with the switch: checked means agree ("0"), unchecked means "1".
        agreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    rentCar = "0";
                    agreeText.setText(R.string.agreerentcar);
                } else {
                    rentCar = "1";
                    agreeText.setText(R.string.noagreerentcar);
                }
            }
        });
        photoGrid = (GridView) findViewById(R.id.picgridview);

        usePersonNameView = (TextView) findViewById(R.id.usepersonName);
    }

    /**
     * Uses a custom title bar whose text and back button are set here.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // titleName comes from the "titlename" extra; when it is missing or empty the default
        // application title is used.
        if (TextUtils.isEmpty(titleName)) {
            textView.setText(getResources().getString(R.string.applycar));
        } else {
            textView.setText(titleName);
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        textView.setFocusable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplyCarToCityCompanyActivity.this.finish();
            }
        });
        // Only the custom view is shown, which hides the standard title and home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * readOnly is false, so cells load photo URLs with Glide, show delete buttons and react to
     * taps.
     */
    private void initPhotoGrid() {
        photoAdapter = new PhotoGridAdapter(photoBeans, this, false);
        photoGrid.setAdapter(photoAdapter);
    }

    /**
     * Configures the singleton picker with this activity; its callback replaces usePersons and
     * shows the joined names.
     */
    private void loadUsePersonPicker(){
        UserPersonPicker.getInstance()
                .setContext(this).setPersons(usePersons).setCallback(new UserPersonPicker.UsePersonCallback() {
                    @Override
                    public void onSelected(List<UseCarPersonBean> useCarPersonBeen, String names) {
                        usePersons = useCarPersonBeen;
                        usePersonNameView.setText(names);
                    }
                });
    }

    /**
     * 检查服务地是否开通社会租车
     */
    private void checkRentPermission() {
        // Sends the service organisation id and, on success, reads model.user to decide whether
        // the social-rent section is shown.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("toorganid", centerOrganId);

        // socialProgress is handed to the task, which presumably shows it while the request runs.
        HttpRequestTask requestTask = new HttpRequestTask(this, socialProgress);
        requestTask.setRequestType(1);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> result,
                                 Map<String, String> errorMessage) {
                try {
                    String r = (String) result.get("result");
                    // Only a "success" result is read. Any other result clears rentCar, so the
                    // server receives an empty value instead of a choice.
                    if (!TextUtils.isEmpty(r) && "success".equals(r)) {
                        Map model = JsonUtils
                                .jsonToMap(result.get("model").toString());

                        String user = (String) model.get("user");
                        // user "0" shows the switch section and resets rentCar to the agreed
                        // default "0"; any other value hides it and sends "".
                        if (!TextUtils.isEmpty(user) && "0".equals(user)) {
                            socialLayout.setVisibility(View.VISIBLE);
                            rentCar = "0";
                        } else {
                            socialLayout.setVisibility(View.GONE);
                            rentCar = "";
                        }
                    } else {
                        rentCar = "";
                    }
                } catch (Exception e) {
                    rentCar = "";
                }
            }
        });
        requestTask.execute(ApiConstants.SOCIAL_RENT_URL, params);
    }

    /**
     * Decides between edit and create mode from orderSn.
     */
    private void loadInitialOrder() {
        // A non-empty number loads the order asynchronously; fillOrder then runs in the callback.
        if (!TextUtils.isEmpty(orderSn)) {
            loadOrder(orderSn);
        } else {
            //不加载具体订单，则是新建订单
            orderSn = "";
        }
    }

    /**
     * Sets how far ahead the date picker may go. dayRestrict "2" uses the fixed
     * RESTRICT_TIME_LIMIT constant; otherwise a non-empty timeLimit is parsed, so "3" sets 3. When
     * both are empty the popup keeps its own value.
     */
    private void setSelectMode(String dayRestrict, String timeLimit) {

        if (!TextUtils.isEmpty(dayRestrict) && "2".equals(dayRestrict)) {

            selectPopup.timeLimit = ApiConstants.RESTRICT_TIME_LIMIT;
        } else if (!TextUtils.isEmpty(timeLimit)) {
            // parseInt throws NumberFormatException on text that is not a number, such as "3.5".
            selectPopup.timeLimit = Integer.parseInt(timeLimit);
        }
    }

    /**
     * Fetches the order detail by its number and fills the form from the model's "apply" object.
     */
    private void loadOrder(final String orderSn) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sn", orderSn);

        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setRequestType(0);
        task.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> errorMessage) {
                // A null map or any result other than "success" only shows the server message, and
                // only when one exists.
                String resultFlag = resultMap == null ? null : (String) resultMap.get("result");
                if (!"success".equals(resultFlag)) {
                    Object message = resultMap == null ? null : resultMap.get("message");
                    if (message != null) {
                        DialogUtils.showMessage(ApplyCarToCityCompanyActivity.this, message.toString());
                    }
                } else {
                    // The "apply" entry is converted back to a JSON string and parsed by Gson into
                    // UpdateOrderBean.
                    Map model = JsonUtils.jsonToMap(resultMap.get("model").toString());
                    String applyMap = model.get("apply").toString();
                    Log.e("orderedit", "applyMap:" + applyMap.toString());
                    // The Gson mapping follows UpdateOrderBean's field names, so the server keys
                    // must match them.
                    UpdateOrderBean bean = new Gson().fromJson(applyMap.toString(), UpdateOrderBean.class);
                    if (bean != null) {
                        Log.e("orderedit", bean.getDownplace());
                        fillOrder(bean);
                    }
                }
            }
        });
        task.execute(ApiConstants.ORDER_DETAIL_URL, params);
    }

    //填充变更订单所需字段
    private void fillOrder(UpdateOrderBean bean) {

        // Fields from the server replace defaults only when they are non-empty, so a missing value
        // keeps what the pickers set.
        orderSn = bean.getSn();
        String level = bean.getLevel();
        // The level text is stored exactly as received and shown as is.
        if (!TextUtils.isEmpty(level)) {
            taskLevel = level;
            taskLevelView.setText(level);
        }
        String carView = bean.getScope();
        if (!TextUtils.isEmpty(carView)) {
            useCarSpanView.setText(carView);
            // Recovers the scope code by matching the display text. A match at index 1 gives "3";
            // with no match the default "2" stays while the view shows the server text.
            for (int i = 0; i < useCarTypes.length; i++) {
                if (carView.equals(useCarTypes[i])) {
                    useCarSpanValue = (i + 2) + "";
                }
            }
        }

        if (bean.getDept() != null) {
            String dept = bean.getDept().getDeptname();
            if (!TextUtils.isEmpty(dept)) {
                deptName = dept;
                deptView.setText(deptName);
            }

            // This local variable hides the field of the same name; the field is assigned through
            // this.deptId and then used to load that department's persons.
            String deptId = bean.getDept().getId();
            if (!TextUtils.isEmpty(deptId)) {
                this.deptId = deptId;
                //加载用车人
                loadUsePersons(this.deptId);
            }
        }

        // is_pinche must be a digit string within pincheNames' range, otherwise parseInt or the
        // array lookup throws inside this callback.
        String pinche = bean.getIs_pinche();

        Log.e("orderedit", "pinche:" + pinche);
        if (!TextUtils.isEmpty(pinche)) {

            pincheIndex = pinche;
            // The shown name comes from the index, but pincheName keeps its default until the
            // picker is used.
            pincheView.setText(pincheNames[Integer.parseInt(pinche)]);
        }

        String upPerson = bean.getUseperson();
        // Assigned even when the bean's value is null, so an order without it clears any earlier
        // id.
        usePersonId = bean.getAddUserId();
        if (!TextUtils.isEmpty(upPerson)) {
            usePersonName = upPerson;
            usePersonView.setText(usePersonName);
        }

        String upPhone = bean.getUsepersonphone();
        if (!TextUtils.isEmpty(upPhone)) {
            phoneEdit.setText(upPhone);
            usePersonPhone = upPhone;
        }

        String upTime = bean.getStartusetime();
        if (!TextUtils.isEmpty(upTime)) {
            useCarTime = upTime;
            useCarTimeView.setText(useCarTime);
        }

        String renShu = bean.getRenshu();
        if (!TextUtils.isEmpty(renShu)) {
            personNumEdit.setText(renShu);
        }

        // Splits "days" into a number and a unit; the unit array is needed, so initData must have
        // run.
        fillDays(bean);

        String upLocation = bean.getUpplace();
        if (!TextUtils.isEmpty(upLocation)) {
            upLocationEdit.setText(upLocation);
        }

        String downLocation = bean.getDownplace();
        if (!TextUtils.isEmpty(downLocation)) {
            downLocationEdit.setText(downLocation);
        }

        String reason = bean.getReason();
        if (!TextUtils.isEmpty(reason)) {
            reasonEdit.setText(reason);
        }

        String beizu = bean.getBeizu();
        if (!TextUtils.isEmpty(beizu)) {
            remarkEdit.setText(beizu);
        }
        // Replaces the driver list and grid from the "id|name|img" entries; selectedDriverIds is
        // left as it was.
        fillDrivers(bean);


        fillCarTypes(bean);


        fillAttachments(bean);
    }

    /**
     * Rebuilds the attachment lists from two pipe-separated strings of names and URLs.
     */
    private void fillAttachments(UpdateOrderBean bean){
        String filesUrl = bean.getMfileurl_str();
        String filenames = bean.getMfilename_str();
        // Either string being empty or the literal text "null" means the order has no attachments,
        // and nothing changes.
        if(TextUtils.isEmpty(filenames) || "null".equals(filenames) || TextUtils.isEmpty(filesUrl) || "null".equals(filesUrl)){
            return;
        }else{
            // The pipe is escaped because split takes a regular expression.
            String[] names = filenames.split("\\|");
            String[] urls = filesUrl.split("\\|");
            // Counts must match so that names[i] and urls[i] describe the same file; when they
            // differ no attachment is loaded.
            if(names == null || urls == null || urls.length != names.length){
                return;
            }else{
                // Entries whose URL is empty or "null" are skipped. Each stored name is the
                // generic attach_picture label, not the server's file name.
                for(int i = 0; i < names.length; i++){
                    if(TextUtils.isEmpty(urls[i]) || "null".equals(urls[i]))
                        continue;
                    photoNames.add(photoNames.size(),getString(R.string.attach_picture));
                    photoUrls.add(photoUrls.size(), urls[i]);
                    // Inserts just before the last bean, the placeholder. With "a|b" and only the
                    // placeholder present, the beans become [a, b, placeholder].
                    photoBeans.add(photoBeans.size() - 1, new TroubleBean(true, urls[i]));
                }

                // 最多保留 4 项
                if(photoBeans != null && photoBeans.size() > 4){
                    // Removes index 4 until four beans remain. With four photos the beans are
                    // [p1..p4, placeholder], and one removal drops the placeholder, so the add
                    // cell disappears once the grid is full.
                    while(photoBeans.size() > 4){
                        photoBeans.remove(4);
                    }
                }
            }
            // Needed because the adapter holds the same list and is not told about direct changes.
            photoAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Finds the unit the string ends with, then takes the text before it as the duration.
     */
    private void fillDays(UpdateOrderBean bean) {
        String days = bean.getDays();
        if (!TextUtils.isEmpty(days)) {
            String matchDateUnit;
            String matchUseCarLong = null;
            // Tries unit 0, then unit 2, and otherwise assumes unit 1. dateUnits needs at least
            // three entries.
            if (days.endsWith(dateUnits[0])) {
                matchDateUnit = dateUnits[0];
            } else if (days.endsWith(dateUnits[2])) {
                matchDateUnit = dateUnits[2];
            } else {
                matchDateUnit = dateUnits[1];
            }

            // Only an empty resource entry skips this, because one of the three units is always
            // assigned above.
            if (!TextUtils.isEmpty(matchDateUnit)) {
                dateUnit = matchDateUnit;
                dateUnitView.setText(matchDateUnit);

                // Takes the text before the first occurrence of the unit. For "5" followed by
                // dateUnits[2] the result is "5". If the fallback unit does not appear, the whole
                // string is used.
                matchUseCarLong = days.indexOf(matchDateUnit) >= 0 ? days.substring(0, days.indexOf(matchDateUnit)) : days;
            }

            if (!TextUtils.isEmpty(matchUseCarLong)) {
                useCarLongEdit.setText(matchUseCarLong);
            }
        }
    }

    /**
     * Restores the car selection from one of two formats and picks the grid mode to match.
     */
    public void fillCarTypes(UpdateOrderBean bean) {
        List<CarTypeModel> carTypes = new ArrayList<CarTypeModel>();

        String mycartype = bean.getSelectcartype();

        Log.e("orderedit", "cartype:" + mycartype);
        if (!TextUtils.isEmpty(mycartype)) {

            // selectcartype entries are comma-separated "id|typename|img|count"; for example
            // "7|A|a.png|2" becomes type 7 with a count of 2. An entry with fewer than four parts
            // or a count that is not a number throws.
            String[] carInfos = mycartype.split(",");
            for (int i = 0; i < carInfos.length; i++) {
                String[] carInfo = carInfos[i].split("\\|");
                CarTypeModel carType = new CarTypeModel();
                carType.setId(carInfo[0]);
                carType.setTypename(carInfo[1]);
                carType.setImg(carInfo[2]);
                // The count comes from the fourth part, so "…|2" means two vehicles of this type.
                carType.setSelectedCount(Integer.parseInt(carInfo[3]));
                carTypes.add(carType);
            }
            selectedCarModels = carTypes;
            CarTypeAdapter selectCarTypeAdapter = new CarTypeAdapter(this, selectedCarModels, false);
            carTypeGrid.setAdapter(selectCarTypeAdapter);
        } else {
            // Used only when no car types exist. Each selectcar entry is "id|?|carno|img"; its
            // second part is ignored.
            String mycars = bean.getSelectcar();

            Log.e("orderedit", "cars:" + mycars);

            if (!TextUtils.isEmpty(mycars)) {
                String[] carInfos = mycars.split(",");
                for (int i = 0; i < carInfos.length; i++) {
                    // Needs at least four parts, otherwise the index access throws.
                    String[] carInfo = carInfos[i].split("\\|");
                    CarTypeModel carType = new CarTypeModel();
                    carType.setId(carInfo[0]);
                    carType.setCarno(carInfo[2]);
                    carType.setImg(carInfo[3]);
                    carType.setSelectedCount(1);
                    carType.setIsSelected(true);
                    carTypes.add(carType);
                }
                selectedCarModels = carTypes;
                // Concrete cars mean the cars were chosen directly, so rentFlag "0" makes the
                // confirm dialog show plate numbers and allows the specific-car check in
                // openDriverSelect.
                rentFlag = "0";
                CarTypeAdapter selectCarTypeAdapter = new CarTypeAdapter(this, selectedCarModels, true);
                carTypeGrid.setAdapter(selectCarTypeAdapter);
            }
        }

    }

    /**
     * Each comma-separated entry must hold at least "id|name|img"; a shorter entry throws.
     */
    public void fillDrivers(UpdateOrderBean bean) {

        String mydrivers = bean.getSelectdriver();


        if (!TextUtils.isEmpty(mydrivers)) {
            String[] driverInfos = mydrivers.split(",");

            List<DriverModel> ds = new ArrayList<DriverModel>();

            for (int i = 0; i < driverInfos.length; i++) {
                // Escaped pipe, because split reads a regular expression.
                String[] driverInfo = driverInfos[i].split("\\|");
                DriverModel driverModel = new DriverModel();


                driverModel.setId(driverInfo[0]);
                driverModel.setName(driverInfo[1]);
                driverModel.setImg(driverInfo[2]);
                ds.add(driverModel);

            }

            // Replaces the reference, so a new adapter is built around the new list.
            drivers = ds;
            DriverAdapter driverAdapter = new DriverAdapter(this, drivers);
            driverGrid.setAdapter(driverAdapter);


        }

    }


    /**
     * Loads the resource arrays and the user's saved profile, then the intent extras, and seeds
     * the photo grid with the add placeholder.
     */
    private void initData() {
        taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
        useCarTypes = getResources().getStringArray(R.array.usecar_list);
        dateUnits = getResources()
                .getStringArray(R.array.datedanwei);

        dateUnits = getResources().getStringArray(R.array.datedanwei);
        pincheNames = getResources().getStringArray(R.array.pincar_list_name);


        // Reads the shared preferences file named user_info_car, which holds the logged-in user's
        // profile.
        SharedPreferences sharedPreferences = DialogUtils.getPreferences(
                this, "user_info_car");

        String organid = sharedPreferences.getString("orgnano", "");
        centerOrganId = sharedPreferences.getString("centerOrganid", "");

        // When the service organisation equals the user's own organisation, the first reason set
        // is used. The choice is also stored in the static CarEasyApplication.useXuanchengReasons
        // flag, which the whole process sees.
        if (CommonUtils.isSameValue(centerOrganId, organid)) {
            carReasons = getResources().getStringArray(R.array.user_car_reasons_shengzhi);
            CarEasyApplication.useXuanchengReasons = false;
        } else {
            carReasons = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
            CarEasyApplication.useXuanchengReasons = true;
        }

        // The user's own phone is the default contact until a use person is picked.
        usePersonPhone = sharedPreferences.getString("phone", "");
        userId = sharedPreferences.getString("id", "");

        organId = sharedPreferences.getString("organid", "");


        phoneEdit.setText(usePersonPhone);

        carTypeModels = new ArrayList<CarTypeModel>();


        selectedCarModels = new ArrayList<CarTypeModel>();

        // Must finish before initActionBar reads titleName and loadInitialOrder reads orderSn.
        readIntentExtras();
        // The placeholder has flag false, which the adapter draws as the add button; uploads are
        // inserted before it.
        photoBeans.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }

    /**
     * Leaves titleName and orderSn null when there is no intent or it has no extras.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // "titlename" sets the title bar; "sn" switches the form into edit mode.
        titleName = bundle.getString("titlename");
        orderSn = bundle.getString("sn");
    }

    /**
     * Adds one button per reason from carReasons into the horizontal strip.
     */
    private void initReasonButtons() {
        for (int i = 0; i < carReasons.length; i++) {
            View itemView = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView button = (TextView) itemView.findViewById(R.id.tv);
            button.setText(carReasons[i]);
            // The tag holds the index as a string; ReasonClickListener uses the text, not this
            // tag.
            button.setTag(i + "");
            // Each button gets its own listener instance, but all of them share the
            // selectedReasonView field, so only one reason stays marked.
            button.setOnClickListener(new ReasonClickListener());
            reasonLayout.addView(itemView);
        }
    }

    /**
     * Builds the task-level drop-down and sets its default.
     */
    private void initTaskLevelPicker() {
        final List<String> items = new ArrayList<String>();

        for (int i = 0; i < taskTypes.length; i++) {
            items.add(taskTypes[i]);
        }

        final OptionListAdapter adapter = new OptionListAdapter(this, items);
        adapter.setData(items, 0);
        // The default is the last entry in the task type array.
        taskLevelView.setText(taskTypes[taskTypes.length - 1]);
        taskLevel = taskTypes[taskTypes.length - 1];
        final DropDownPopup dropDown = new DropDownPopup(this);
        dropDown.setAdapter(adapter);
        dropDown.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= items.size()) {
                    String carType = items.get(position);
                    taskLevelView.setText(carType.toString());
                    // The stored value is lowercased, but submitApply reads the view text again,
                    // so the displayed case is what gets sent.
                    taskLevel = carType.toLowerCase();
                }
            }
        });

        // The popup width is set from the view on each click, because the width is unknown until
        // layout.
        taskLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDown.setWidth(taskLevelView.getWidth());
                dropDown.showAsDropDown(taskLevelView);
            }
        });
    }

    /**
     * Builds the carpool drop-down; the first entry with index "0" is the default.
     */
    private void initPincheSpinner() {
        final List<String> items = new ArrayList<String>();

        for (int i = 0; i < pincheNames.length; i++) {
            items.add(pincheNames[i]);
        }

        final OptionListAdapter adapter = new OptionListAdapter(this, items);
        adapter.setData(items, 0);
        pincheView.setText(pincheNames[0]);
        pincheName = pincheNames[0];
        // The index is sent to the server and the name is shown in the confirm dialog.
        pincheIndex = "0";
        final DropDownPopup dropDown = new DropDownPopup(this);
        dropDown.setAdapter(adapter);
        dropDown.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= items.size()) {
                    String carType = items.get(position);
                    pincheView.setText(carType.toString());
                    pincheName = carType.toLowerCase();
                    // Stores the position as text, so the third option sends "2".
                    pincheIndex = position + "";
                }
            }
        });

        pincheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDown.setWidth(pincheView.getWidth());
                dropDown.showAsDropDown(pincheView);
            }
        });
    }

    /**
     * Builds the scope drop-down; the first entry with code "2" is the default.
     */
    private void initUseCarSpanPicker() {
        final List<String> items = new ArrayList<String>();

        for (int i = 0; i < useCarTypes.length; i++) {
            items.add(useCarTypes[i]);
        }

        final OptionListAdapter adapter = new OptionListAdapter(this, items);
        adapter.setData(items, 0);
        useCarSpanView.setText(useCarTypes[0]);
        // Matches position 0 plus the offset of 2 used in the listener.
        useCarSpanValue = "2";
        final DropDownPopup dropDown = new DropDownPopup(this);
        dropDown.setAdapter(adapter);
        dropDown.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= items.size()) {
                    String carType = items.get(position);
                    useCarSpanView.setText(carType.toString());
                    // Position plus 2; for example position 1 gives "3".
                    useCarSpanValue = (position + 2) + "";
                }
            }
        });

        useCarSpanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDown.setWidth(useCarSpanView.getWidth());
                dropDown.showAsDropDown(useCarSpanView);
            }
        });
    }

    /**
     * 加载部门信息
     */
    private void loadDeptList() {
        // Fetches the departments of the service organisation together with its date restriction
        // settings, then builds the department drop-down.
        HashMap<String, String> params = new HashMap<String, String>();
        // Turns a null id into "" so the request map holds no null value.
        if (TextUtils.isEmpty(centerOrganId)) {
            centerOrganId = "";
        }
        params.put("organid", centerOrganId);
        HttpRequestTask requestTask = new HttpRequestTask(this, deptProgress);
        requestTask.setRequestType(1);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> errorMessage) {

                String resultFlag = resultMap == null ? null : (String) resultMap.get("result");
                if (!"success".equals(resultFlag)) {
                    Object message = resultMap == null ? null : resultMap.get("message");
                    DialogUtils.showMessage(ApplyCarToCityCompanyActivity.this, message != null ? message.toString() : getString(R.string.nodept));
                } else {
                    // The model must contain list, dayrestrict and timeLimit; the last two update
                    // the date limits before the list is shown.
                    Map model = JsonUtils.jsonToMap(resultMap.get("model").toString());
                    String deptList = model.get("list").toString();
                    // Stored in fields as well as passed on, so the raw values stay available
                    // after this callback.
                    dayRestrict = model.get("dayrestrict").toString();
                    timeLimit = model.get("timeLimit").toString();
                    // Updates the date popup's limit at the time the departments arrive.
                    setSelectMode(dayRestrict, timeLimit);
                    // The anonymous TypeToken subclass keeps the generic List type for Gson.
                    final List<SpinnerModel> depts = JsonUtils.fromJson(deptList, new TypeToken<List<SpinnerModel>>() {
                    });
                    System.out.println("taskPOJOList: " + (depts == null ? "null" : depts.size()));

                    if (depts != null && depts.size() != 0) {
                        final List<String> items = new ArrayList<String>();
                        for (int i = 0; i < depts.size(); i++) {
                            items.add(depts.get(i).getDeptname());
                        }
                        final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityCompanyActivity.this, items);
                        adapter.setData(items, 0);

                        // Only a new order resets the department to the "-1" sentinel with an
                        // empty name. An empty deptName then fails submit validation until a
                        // department is picked, while edit mode keeps what fillOrder set.
                        if (TextUtils.isEmpty(orderSn)) {
                            //不是变更订单，才执行下面的初始化部门默认选项
                            deptId = "-1";
                            deptName = "";
                        }
                        // Built per response and captured by the click listener below, so a later
                        // load replaces it.
                        final DropDownPopup dropDown = new DropDownPopup(ApplyCarToCityCompanyActivity.this);

                        dropDown.setAdapter(adapter);
                        dropDown.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                if (position >= 0 && position <= items.size()) {
                                    String carType = items.get(position);
                                    deptView.setText(carType.toString());
                                    deptName = depts.get(position).getDeptname() + "";
                                    deptId = depts.get(position).getId();

                                    // Changing department clears the chosen person and sets
                                    // usePersonId to "-1", so a person from the old department
                                    // cannot be submitted by mistake.
                                    usePersonView.setText("");
                                    usePersonId = "-1";
                                    usePersonName = "";
                                    usePersonPhone = "";
                                    usePersonView.setHint(R.string.selectusecarperson);

                                    // Loads the persons of the newly chosen department into the
                                    // shared popup.
                                    loadUsePersons(deptId);
                                }
                            }
                        });

                        // The department view becomes clickable only after a non-empty list has
                        // arrived.
                        deptView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dropDown.setWidth(deptView.getWidth());
                                dropDown.showAsDropDown(deptView);

                            }
                        });
                    } else {
                        DialogUtils.showMessage(ApplyCarToCityCompanyActivity.this, getString(R.string.nodept));
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.DEPT_LIST_URL, params);

    }


    /**
     * 加载部门下用车人
     */
    private void loadUsePersons(String deptId) {
        // Skips empty ids and the "-1" "no department yet" sentinel, so no request is sent without
        // a department.
        if (TextUtils.isEmpty(deptId) || "-1".equals(deptId)) {
            return;
        }
        Map<String, String> parems = new HashMap<String, String>();
        parems.put("deptid", deptId + "");
        HttpRequestTask requestTask = new HttpRequestTask(this, personProgress);
        requestTask.setRequestType(1);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> errorMessage) {
                // Reads model.list from the response and maps it to SpinnerModel items.
                String personModel = resultMap.get("model").toString();
                final List<String> items = new ArrayList<String>();
                final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityCompanyActivity.this, items);
                Map model = JsonUtils.jsonToMap(personModel);
                String list = model.get("list").toString();

                final List<SpinnerModel> persons = JsonUtils.fromJson(list, new TypeToken<List<SpinnerModel>>() {
                });
                System.out.println("taskPOJOList: " + (persons == null ? "null" : persons.size()));


                // An empty list still sets an empty adapter, so names from the previously chosen
                // department disappear, and then a notice is shown.
                if (persons == null || persons.size() == 0) {
                    // The adapter wraps the items list, which is still empty on this path.
                    usePersonPopup.setAdapter(adapter);
                    DialogUtils.showMessage(ApplyCarToCityCompanyActivity.this, getString(R.string.noperson));
                } else {
                    for (int i = 0; i < persons.size(); i++) {
                        items.add(persons.get(i).getRealname());
                    }

                    // Fills the adapter from each person's real name, in list order, so positions
                    // match persons.
                    adapter.setData(items, 0);
                    usePersonPopup.setAdapter(adapter);
                    // A pick copies name, id and phone, and puts the phone into phoneEdit, where
                    // submitApply reads it.
                    usePersonPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                        @Override
                        public void onSelect(int position) {
                            if (position >= 0 && position <= items.size()) {
                                String carType = items.get(position);
                                usePersonView.setText(carType.toString());
                                usePersonName = persons.get(position).getRealname() + "";
                                usePersonId = persons.get(position).getId();
                                usePersonPhone = persons.get(position).getPhone();
                                phoneEdit.setText(usePersonPhone);
                            }
                        }
                    });

                    // Set only after a non-empty load, so the view does nothing when clicked
                    // before then.
                    usePersonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            usePersonPopup.setWidth(usePersonView.getWidth());
                            usePersonPopup.showAsDropDown(usePersonView);
                        }
                    });
                }
            }
        });

        requestTask.execute(ApiConstants.DEPT_PERSON_URL, parems);
    }

    /**
     * Builds the duration unit drop-down; the first unit is the default.
     */
    public void initDateUnitPicker() {
        final List<String> items = new ArrayList<String>();

        for (int i = 0; i < dateUnits.length; i++) {
            items.add(dateUnits[i]);
        }

        final OptionListAdapter adapter = new OptionListAdapter(this, items);
        adapter.setData(items, 0);
        dateUnitView.setText(dateUnits[0]);
        // Appended to the duration on submit, so "3" with this unit is sent as "3" followed by the
        // unit text.
        dateUnit = dateUnits[0];
        final DropDownPopup dropDown = new DropDownPopup(this);
        dropDown.setAdapter(adapter);
        dropDown.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= items.size()) {
                    String carType = items.get(position);
                    dateUnitView.setText(carType.toString());
                    // Lowercased before storing; the lowercase text is what goes into the days
                    // parameter.
                    dateUnit = carType.toLowerCase();
                }
            }
        });

        dateUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDown.setWidth(dateUnitView.getWidth());
                dropDown.showAsDropDown(dateUnitView);
            }
        });
    }

    private void showDatePicker() {

        // Opens the picker at the bottom of the root view. The chosen date reaches the form
        // through DateSelectReceiver, not through a return value.
        selectPopup.showAtLocation(findViewById(R.id.root),
                Gravity.BOTTOM, 0, 0);

    }

    /**
     * Listens for the date-select broadcast action and writes the chosen time into the form.
     */
    private void registerDateReceiver() {
        IntentFilter dateFilter = new IntentFilter();
        // Must match the action string DateSelectReceiver checks before it reads the date.
        dateFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, dateFilter);
    }

    /**
     * Must run only once after registerDateReceiver; Android throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }


    /**
     * 查询专车标志，选车时传递
     */
    private void loadRentFlag() {
        // Asks whether the service organisation offers special cars; the answer is passed on only
        // when the car type screen opens.
        Map<String, String> params = new HashMap<String, String>();
        params.put("organid", centerOrganId);
        HttpRequestTask requestTask = new HttpRequestTask(this, refreshBar);
        requestTask.setRequestType(1);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> errorMessage) {

                if (resultMap != null) {
                    // Assigned only for a non-null map, so a failed call leaves hasZhuanche null.
                    hasZhuanche = (String) resultMap.get("result");
                }
            }
        });
        requestTask.execute(ApiConstants.HAS_ZHUANCHE_URL, params);
    }

    /**
     * Opens the location search screen for a single address.
     */
    private void openLocationSelect() {
        Intent locationIntent = new Intent(this,
                LocationSelectActivity.class);
        // Request code 9: onActivityResult reads the "location" extra and sends it to the field
        // chosen by isDownLocation.
        startActivityForResult(locationIntent, 9);
    }

    /**
     * Safe to call when the popup was never shown.
     */
    private void dismissLocationPopup() {

        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        }
    }


    /**
     * Builds the bottom popup that lists common addresses; its content is filled later by
     * toggleUpLocationPopup.
     */
    private void initLocationPopup() {
        locationPopupView = LayoutInflater.from(this).inflate(
                R.layout.car_easy_show_commonlocation, null);

        locationPopup = new PopupWindow(
                locationPopupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);

        // Semi-transparent black background; a background is also needed for outside touches to
        // dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        locationPopup.setBackgroundDrawable(dw);
        // Outside touches and focus let taps outside the popup or the back key close it.
        locationPopup.setOutsideTouchable(true);
        locationPopup.setFocusable(true);
        locationPopup.setAnimationStyle(R.style.AnimBottom);

        popLayout = (RelativeLayout) locationPopupView.findViewById(R.id.pop_layout);
        popupLoading = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
        upLocationList = (ListView) locationPopupView
                .findViewById(R.id.uplocationlistView);
        // The listener set on the next statement replaces this one, so taps on this layout close
        // the popup instead of reaching onClick.
        popLayout.setOnClickListener(this);

        // Tapping the popup's surrounding layout closes it.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locationPopup != null && locationPopup.isShowing()) {
                    locationPopup.dismiss();
                }
            }
        });
        upLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes upLocations, which is the same list the current adapter was
                // built from.
                UpLocationModel locationModel = upLocations.get(i);
                if (locationModel != null) {
                    if (isDownLocation) {
                        downLocationEdit.setText(locationModel.getAddress());
                        locationPopup.dismiss();
                    } else {
                        upLocationEdit.setText(locationModel.getAddress());
                        locationPopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 显示或隐藏常用地点
     */
    private void toggleUpLocationPopup() {
        // Shared by the pickup and drop-off buttons; isDownLocation decides which field a picked
        // address fills.
        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        } else {
            locationPopup.showAtLocation(
                    findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            // Fetches the list only while the cache is empty, so later openings reuse it.
            if (upLocations == null || upLocations.size() == 0) {
                // popupLoading is the loading view inside the popup, handed to the task.
                HttpRequestTask requestTask = new HttpRequestTask(this, popupLoading);
                requestTask.setRequestType(1);
                requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> errorMessage) {

                        Map model = JsonUtils.jsonToMap(resultMap.get("model").toString());
                        String list = model.get("list").toString();

                        final List<UpLocationModel> locations = JsonUtils.fromJson(list, new TypeToken<List<UpLocationModel>>() {
                        });
                        System.out.println("taskPOJOList: " + (locations == null ? "null" : locations.size()));

                        // No addresses closes the popup just opened and shows a notice; the cache
                        // stays empty, so the next opening fetches again.
                        if (locations == null || locations.size() == 0) {
                            dismissLocationPopup();
                            showToast(getString(R.string.nouplocation));
                        } else {
                            // Caches the list so that item clicks and later openings use the same
                            // data.
                            upLocations = locations;
                            UpLocationAdapter upLocationAdapter = new UpLocationAdapter(ApplyCarToCityCompanyActivity.this, upLocations);
                            upLocationList.setAdapter(upLocationAdapter);
                        }
                    }
                });
                requestTask.execute(ApiConstants.COMMON_LOCATION_URL, null);
            } else {
                // Rebuilds the adapter from the cache on each opening.
                UpLocationAdapter upLocationAdapter = new UpLocationAdapter(this, upLocations);
                upLocationList.setAdapter(upLocationAdapter);
            }
        }
    }

    /**
     * Chooses the car screen. With a service organisation, a cooperation check runs first and must
     * succeed; without one the self-select screen opens at once.
     */
    private void openCarSelect() {
        // A non-empty centerOrganId means cars are rented from the service organisation.
        if (!TextUtils.isEmpty(centerOrganId)) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("serviceOrganId", centerOrganId);

            // The task has no progress view here, so nothing is shown while the check runs.
            HttpRequestTask requestTask = new HttpRequestTask(this, null);
            requestTask.setRequestType(0);
            requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> errorMessage) {

                    if (resultMap != null) {
                        String resultFlag = (String) resultMap.get("result");
                        // "success" opens the type pager; "fail" offers a call; any other result,
                        // or a null map, does nothing.
                        if ("success".equals(resultFlag)) {
                            Intent intent = new Intent(ApplyCarToCityCompanyActivity.this, MySelectCarTypePagerActivity.class);
                            // carSelect 1 marks the rented-car mode, while the self-select path
                            // sends 0.
                            intent.putExtra("carSelect", 1);
                            intent.putExtra("orgId", organId);

                            Bundle bundle1 = new Bundle();
                            bundle1.putSerializable("selectModels",
                                    (Serializable) selectedCarModels);
                            bundle1.putSerializable("carTypeModels",
                                    (Serializable) carTypeModels);
                            bundle1.putString("userid", userId);
                            bundle1.putString("organid", centerOrganId);
                            // Forwards the raw answer from loadRentFlag, which may still be null
                            // if that request has not finished.
                            bundle1.putString("haszhuanche", hasZhuanche);
                            bundle1.putString("carsignid", "");
                            intent.putExtras(bundle1);
                            startActivityForResult(intent, 0);
                        } else if ("fail".equals(resultFlag)) {

                            // Builds a confirm dialog whose OK button dials the phone number in
                            // the cooperphone string resource.
                            String title = DialogUtils
                                    .getResString(ApplyCarToCityCompanyActivity.this,
                                            R.string.app_name_tip);
                            String content = DialogUtils
                                    .getResString(ApplyCarToCityCompanyActivity.this,
                                            R.string.alerthavecooper);
                            String confirm = DialogUtils.getResString(
                                    ApplyCarToCityCompanyActivity.this,
                                    R.string.dialog_ok);
                            String cancel = DialogUtils.getResString(
                                    ApplyCarToCityCompanyActivity.this,
                                    R.string.cancel);

                            DialogUtils.showConfirmDialog(ApplyCarToCityCompanyActivity.this, title,
                                    new ConfirmDialog.AlertButtonListener() {
                                        @Override
                                        public void onClick(ConfirmDialog dialog) {
                                            dialog.dismiss();

                                            // Dismisses first, then starts the call through
                                            // DialogUtils.
                                            DialogUtils.callPhone(getString(R.string.cooperphone), ApplyCarToCityCompanyActivity.this);

                                        }
                                    },
                                    new ConfirmDialog.AlertButtonListener() {
                                        @Override
                                        public void onClick(ConfirmDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }, confirm, cancel, content,
                                    3);
                        }
                    }

                }
            });
            requestTask.execute(ApiConstants.CHECK_COOPERATION_URL, params);

        } else {
            // Both screens use request code 0, so one result branch handles either of them.
            Intent intent = new Intent(this, MySelectCarSelfActivity.class);
            intent.putExtra("carSelect", 0);

            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("selectModels",
                    (Serializable) selectedCarModels);
            bundle1.putSerializable("carTypeModels",
                    (Serializable) carTypeModels);
            bundle1.putString("userid", userId);
            intent.putExtras(bundle1);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Opens the driver picker with the previous selection. carids is filled only in the
     * single-special-car case.
     */
    private void openDriverSelect() {
        String cars = "";
        // Only applies when cars were chosen directly (rentFlag "0"). Exactly one selected car
        // with iszhuanche "1" sends that car's id, so [car 12, special] gives "12". Two cars or an
        // ordinary car give "".
        if (!TextUtils.isEmpty(rentFlag) && "0".equals(rentFlag)) {

            if (selectedCarModels != null && selectedCarModels.size() == 1) {

                String isZhuanche = selectedCarModels.get(0).getIszhuanche();

                if (!TextUtils.isEmpty(isZhuanche) && "1".equals(isZhuanche)) {
                    cars = selectedCarModels.get(0).getId();
                }
            }
        }
        // Request code 1; the result carries listDrivers and selectIds.
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid", userId);
        // Always sent, as "" when no single special car is selected.
        bundle.putString("carids", cars);

        // The rent organisation is added only when one is configured.
        if (!TextUtils.isEmpty(centerOrganId)) {
            Log.e("orderedit", "rent organid is not null");
            bundle.putString("rentorganid", centerOrganId);
        }

        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 drivers, 0 cars, 9 location, 12 gallery photo, 11 camera photo. Codes
        // 0, 1 and 9 are handled whenever data is present, whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);
        // Driver results replace both the driver list and the ids that are handed back on the next
        // visit.
        if (requestCode == 1 && data != null) {
            drivers.clear();
            // Replaces the list reference with the returned list.
            drivers = data.getParcelableArrayListExtra("listDrivers");
            // Kept so that openDriverSelect can show these drivers as selected next time.
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverAdapter driverAdapter = new DriverAdapter(ApplyCarToCityCompanyActivity.this, drivers);
            driverGrid.setAdapter(driverAdapter);
        } else if (requestCode == 0 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                rentFlag = bundle
                        .getString("flag");
                selectedCarModels = (List<CarTypeModel>) bundle
                        .getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle
                        .getSerializable("carTypeModels");

                // With a service organisation, rentFlag "1" shows car types (adapter flag false)
                // and any other value shows concrete cars (true). Without one, concrete cars are
                // always shown.
                if (!TextUtils.isEmpty(centerOrganId)) {
                    if (!TextUtils.isEmpty(rentFlag) && "1".equals(rentFlag)) {
                        CarTypeAdapter carAdapter = new CarTypeAdapter(
                                ApplyCarToCityCompanyActivity.this, selectedCarModels, false);
                        carTypeGrid.setAdapter(carAdapter);
                    } else {
                        CarTypeAdapter carAdapter = new CarTypeAdapter(
                                ApplyCarToCityCompanyActivity.this, selectedCarModels, true);
                        carTypeGrid.setAdapter(carAdapter);
                    }
                } else {
                    CarTypeAdapter carAdapter = new CarTypeAdapter(
                            ApplyCarToCityCompanyActivity.this, selectedCarModels, true);
                    carTypeGrid.setAdapter(carAdapter);
                }
            }
        } else if (requestCode == 9 && data != null) {
            // Goes into the drop-off or pickup field according to isDownLocation, which onClick
            // set before opening the screen.
            String location = data.getStringExtra("location");
            if (isDownLocation) {
                downLocationEdit.setText(location);
            } else {
                upLocationEdit.setText(location);
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK) {

            // When the result has no URI, the last photoUri is used again.
            if (data != null && data.getData() != null) {
                photoUri = data.getData();
            }
            // Converts the gallery URI to a file path and uploads it in the background with the
            // upload URL as the second parameter.
            File phoneFile = FileUtils2.uriToFile(photoUri, this);

            new ApplyCarToCityCompanyActivity.UploadPhotoTask()
                    .execute(new String[]{phoneFile.getAbsolutePath(),
                            ApiConstants.UPLOAD_IMAGE_URL});
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // The camera wrote to a fixed file on external storage, the same path takePhoto passed
            // as EXTRA_OUTPUT; each shot replaces the previous file.
            if (FileUtils2.hasSdcard()) {
                // The path must match takePhoto exactly, otherwise a missing file is uploaded.
                photoFile = new File(
                        Environment.getExternalStorageDirectory(),
                        "head_photo.jpg");
                new ApplyCarToCityCompanyActivity.UploadPhotoTask()
                        .execute(new String[]{photoFile.getAbsolutePath(),
                                ApiConstants.UPLOAD_IMAGE_URL});
            } else {
                this.showToast(getString(R.string.nosdcard));
            }
        }
    }

    /**
     * Joins driver ids with "|": [a, b, c] gives "a|b|c". A null or empty list gives "", which
     * submitApply treats as no driver.
     */
    private String joinDriverIds(List<DriverModel> drivers) {
        String driversString = "";
        if (drivers != null && drivers.size() != 0) {
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    driversString += drivers.get(i).getId();
                } else {
                    driversString += drivers.get(i).getId() + "|";
                }
            }
        }
        return driversString;
    }

    /**
     * Joins car ids with "|", like joinDriverIds. It is used when no service organisation is set.
     */
    private String joinCarTypeIds(List<CarTypeModel> carTypes) {
        String carsString = "";
        if (carTypes != null && carTypes.size() != 0) {
            for (int i = 0; i < carTypes.size(); i++) {
                if (i == carTypes.size() - 1) {
                    carsString += carTypes.get(i).getId();
                } else {
                    carsString += carTypes.get(i).getId() + "|";
                }
            }
        }
        return carsString;
    }

    /**
     * Writes "id|count" for each type, joined by commas: types 5×2 and 9×1 give "5|2,9|1". It is
     * used for rented car types.
     */
    private String joinCarTypeIdsWithCount(List<CarTypeModel> carTypes) {
        String carsString = "";
        if (carTypes != null && carTypes.size() != 0) {
            for (int i = 0; i < carTypes.size(); i++) {
                if (i == carTypes.size() - 1) {

                    carsString += carTypes.get(i).getId() + "|" + carTypes.get(i).getSelectedCount();
                } else {
                    carsString += carTypes.get(i).getId() + "|" + carTypes.get(i).getSelectedCount() + ",";
                }
            }
        }
        return carsString;
    }


    /**
     * 判断车辆是否包含专车
     */
    private boolean hasZhuancheCar(List<CarTypeModel> carTypes) {
        // True as soon as one car has iszhuanche "1"; null or empty input gives false.
        if (carTypes == null || carTypes.size() == 0) {
            return false;
        } else {
            for (CarTypeModel carType : carTypes) {
                if ("1".equals(carType.getIszhuanche())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 拼接图片
     */
    private String joinPhotoNames(List<String> lists, boolean flag) {
        String name = "";
        // The caller passes photoUrls or photoNames, which are created in onCreate and never null.
        for (int i = 0; i < lists.size(); i++) {
            if (i != lists.size() - 1) {
                if (flag) {
                    name = name + lists.get(i) + "|";
                } else
                    name = name + lists.get(i) + (i + 1) + ".jpg" + "|";
            } else {
                if (flag) {
                    name = name + lists.get(i);
                } else {
                    name = name + lists.get(i) + (i + 1) + ".jpg" + "|";
                }
            }
        }
        return name;
    }


    /**
     * 提交用车申请
     */
    private void submitApply() {

        Log.d("applycar", "rentcar: " + rentCar);


        // Values are read again from the views, so the text on screen is what gets validated and
        // sent; these assignments also update the fields.
        taskLevel = taskLevelView.getText().toString().trim();

        String useCarSpan = useCarSpanView.getText().toString().trim();
        usePersonPhone = phoneEdit.getText().toString().trim();
        useCarTime = useCarTimeView.getText().toString().trim();

        String personNum = personNumEdit.getText().toString().trim();
        String useCarLong = useCarLongEdit.getText().toString().trim();
        // Reads the pickup field's current text, whether it was typed, picked from the popup or
        // returned by the location screen.
        upPlace =this.upLocationEdit.getText().toString().trim();

        String downPlace = downLocationEdit.getText().toString().trim();

        String reasonStr = reasonEdit.getText().toString().trim();
        String remarkStr = remarkEdit.getText().toString().trim();


        // Builds the driver, photo and car strings first, because validation checks the driver and
        // car strings.
        String driversString = joinDriverIds(drivers);

        // URLs are joined plainly, while names get an index and ".jpg" added (see joinPhotoNames).
        String photoUrlStr = joinPhotoNames(photoUrls, true);
        String photoNameStr = joinPhotoNames(photoNames, false);


        String carsString;
        boolean hasZhuanche = false;
        // The car string format follows the mode: "id|count" entries with a service organisation,
        // and plain ids without one.
        if (!TextUtils.isEmpty(centerOrganId)) {
            carsString = joinCarTypeIdsWithCount(selectedCarModels);
        } else {
            carsString = joinCarTypeIds(selectedCarModels);
        }

        Log.d("applysubmit", "cartypestr: " + carsString);

        // A special car in the selection makes a driver required, which the last check enforces.
        hasZhuanche = hasZhuancheCar(selectedCarModels);

        // Checks run in this order and the first failure shows its toast and stops. A department
        // still at "-1" passes the id check but fails on its empty name; usePersonId is not
        // checked.
        if (TextUtils.isEmpty(useCarSpanValue) || TextUtils.isEmpty(useCarSpan)) {
            showToast(getString(R.string.fanweiusenull));
        } else if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(usePersonName)) {
            showToast(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(usePersonPhone)) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(useCarTime)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(personNum)) {
            showToast(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(useCarLong)) {
            showToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(upPlace)) {
            showToast(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downPlace)) {
            showToast(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reasonStr)) {
            showToast(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(carsString)) {
            showToast(getString(R.string.carnull));
        } else if (hasZhuanche && TextUtils.isEmpty(driversString)) {
            showToast(getString(R.string.selectzhuanchedriver));
        } else {
            // All values pass through unchanged; the dialog shows them and sends them on confirm.
            showOrderConfirm(photoNameStr, photoUrlStr, taskLevel, useCarSpanValue, useCarSpan, deptId, deptName, usePersonId, usePersonName, usePersonPhone, useCarTime, personNum, useCarLong, dateUnit, upPlace, downPlace, reasonStr, remarkStr, carsString, driversString, pincheName, pincheIndex);
        }

    }

    /**
     * Shows a summary of the application and posts it when confirmed. rentFlag, rentCar,
     * centerOrganId and usePersons are read from fields when the button is tapped, not from the
     * parameters.
     */
    private void showOrderConfirm(final String photoNameStr, final String photoUrlStr, final String taskLevel, final String useCarSpanValue, final String useCarSpan,
                                  final String deptId, final String deptName, final String usePersonId, final String usePersonName,
                                  final String usePersonPhone, final String useCarTime, final String personNum, final String useCarLong,
                                  final String dateUnit, final String upPlace, final String downPlace,
                                  final String reasonStr, final String remarkStr, final String carsString, final String driversString, final String pincheName, final String pincheIndex) {

        // Reads the current tab saved in the "currentposition" preferences; it is sent as the
        // index parameter.
        SharedPreferences sharedPreferences = getSharedPreferences("currentposition", Activity.MODE_PRIVATE);
        final String mCurrentTab = sharedPreferences.getString("mCurrentTab", "");
        Log.e("applysubmit", "mCurrentTab: " + mCurrentTab);
        View dialogView = View.inflate(this, R.layout.car_easy_driver_apply_xuancheng_service_dialog_show, null);
        // Created with DialogUtils using the layout inflated above, so the views below belong to
        // this dialog.
        final Dialog dialog = DialogUtils.createDialog(this, dialogView, getString(R.string.orderdetails), 1, 0.5f);

        TextView dialogTaskLevel = (TextView) dialogView.findViewById(R.id.leveltask_dialog);
        LinearLayout proviceLayout = (LinearLayout) dialogView.findViewById(R.id.showprovice);
        TextView dialogUseCarSpan = (TextView) dialogView.findViewById(R.id.usercarspan_dialog);
        TextView depteDept = (TextView) dialogView.findViewById(R.id.userdepte_dialog);
        TextView dialogUsePerson = (TextView) dialogView.findViewById(R.id.userperson_dialog);
        TextView dialogUsePhone = (TextView) dialogView.findViewById(R.id.userpersonphone_dialog);
        TextView dialogUseCarTime = (TextView) dialogView.findViewById(R.id.usercartime_dialog);
        TextView dialogPersonNum = (TextView) dialogView.findViewById(R.id.userpersonnum_dialog);
        TextView dialogUseCarLong = (TextView) dialogView.findViewById(R.id.usercarlong_dialog);
        TextView dialogUpLocation = (TextView) dialogView.findViewById(R.id.useruplocation_dialog);
        TextView dialogDownLocation = (TextView) dialogView.findViewById(R.id.userdowmlocation_dialog);

        TextView dialogPinche = (TextView) dialogView.findViewById(R.id.userpinche_dialog);


        TextView dialogReason = (TextView) dialogView.findViewById(R.id.userreason_dialog);
        TextView dialogRemark = (TextView) dialogView.findViewById(R.id.userbeizhu_dialog);
        TextView dialogSelectCar = (TextView) dialogView.findViewById(R.id.userselectcar_dialog);
        TextView dialogSelectDriver = (TextView) dialogView.findViewById(R.id.userselectdriver_dialog);

        Button enterButton = (Button) dialogView.findViewById(R.id.submit_dialog);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);

        //数值赋予
        dialogTaskLevel.setText(taskLevel);

        dialogUseCarSpan.setText(useCarSpan);
        depteDept.setText(deptName);
        dialogUsePerson.setText(usePersonName);
        dialogUsePhone.setText(usePersonPhone);
        dialogUseCarTime.setText(useCarTime);
        dialogPersonNum.setText(personNum);
        dialogUseCarLong.setText(useCarLong + dateUnit);
        dialogUpLocation.setText(upPlace);
        dialogDownLocation.setText(downPlace);
        dialogPinche.setText(pincheName);
        dialogReason.setText(reasonStr);
        dialogRemark.setText(remarkStr);


        // Builds the car text: with a service organisation and rentFlag "1" it is "typename:count"
        // pairs such as "A:2,B:1"; otherwise it is plate numbers separated by commas.
        String displayCars = "";
        // Follows the same mode choice as onActivityResult's car adapter, so the dialog matches
        // the grid.
        if (!TextUtils.isEmpty(centerOrganId)) {
            if ("1".equals(rentFlag)) {
                if (selectedCarModels != null) {
                    for (int i = 0; i < selectedCarModels.size(); i++) {
                        if (i == selectedCarModels.size() - 1) {
                            displayCars += selectedCarModels.get(i).getTypename() + ":"
                                    + selectedCarModels.get(i).getSelectedCount();
                        } else {
                            displayCars += selectedCarModels.get(i).getTypename() + ":"
                                    + selectedCarModels.get(i).getSelectedCount() + ",";
                        }
                    }
                }
                dialogSelectCar.setText(displayCars);
            } else {

                if (selectedCarModels != null) {
                    for (int i = 0; i < selectedCarModels.size(); i++) {
                        if (i == selectedCarModels.size() - 1) {
                            displayCars += selectedCarModels.get(i).getCarno();
                        } else {
                            displayCars += selectedCarModels.get(i).getCarno() + ",";
                        }
                    }
                }
                dialogSelectCar.setText(displayCars);
            }
        } else {
            if (selectedCarModels != null) {
                for (int i = 0; i < selectedCarModels.size(); i++) {
                    if (i == selectedCarModels.size() - 1) {
                        displayCars += selectedCarModels.get(i).getCarno();
                    } else {
                        displayCars += selectedCarModels.get(i).getCarno() + ",";
                    }
                }
            }
            dialogSelectCar.setText(displayCars);
        }

        dialogSelectCar.setText(displayCars);

        // Driver names joined by commas, in the order of the drivers list.
        String displayDriver = "";
        if (drivers != null) {
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    displayDriver += drivers.get(i).getName();
                } else {
                    displayDriver += drivers.get(i).getName() + ",";
                }
            }
        }
        dialogSelectDriver.setText(displayDriver);

        // Closes the dialog before posting; the activity closes itself only on success.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                final Map<String, String> params = new HashMap<String, String>();
                // No order number means create mode with sn ""; otherwise the same number is sent
                // with the edit view type.
                if (TextUtils.isEmpty(orderSn)) {
                    params.put("sn", "");
                    //填充新建所需字段
                    params.put("viewType", "appCreateView");
                } else {
                    params.put("sn", orderSn);
                    params.put("viewType", "appEditView");
                }
                // Duration and unit are joined with no separator, the format fillDays splits again
                // when the order is edited.
                params.put("days", useCarLong + dateUnit);
                params.put("renshu", personNum);
                params.put("startusetime", useCarTime);
                params.put("upplace", upPlace);
                params.put("downplace", downPlace);
                params.put("is_pinche", pincheIndex);
                params.put("reason", reasonStr);
                params.put("selectcartype", carsString);
                params.put("selectdriver", driversString);
                params.put("usepersonphone", usePersonPhone);
                params.put("useperson", usePersonName);
                params.put("level", taskLevel);
                params.put("scope", useCarSpan);
                params.put("user", usePersonId);
                params.put("beizu", remarkStr);
                params.put("index", mCurrentTab);
                // rentFlag and rentCar are read from the fields now, so changes made while the
                // dialog was open are included.
                params.put("flag", rentFlag);
                params.put("organid", centerOrganId);
                params.put("rentcar", rentCar);
                params.put("vehicleRange", useCarSpanValue);

                params.put("mfilename_str", photoNameStr);
                params.put("mfileurl_str", photoUrlStr);
                // Serialises the persons chosen in UserPersonPicker.
                params.put("ycrJson", CommonUtils.toJson(usePersons));
                HttpRequestTask requestTask = new HttpRequestTask(ApplyCarToCityCompanyActivity.this, null);
                requestTask.setRequestType(0);
                requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> errorMessage) {

                        // Success shows the server message and closes the form; "fail" shows it in
                        // a dialog; a null map or other result gives no feedback.
                        if (resultMap != null) {
                            String resultFlag = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(resultFlag)) {
                                Toast.makeText(ApplyCarToCityCompanyActivity.this,
                                        message, Toast.LENGTH_SHORT).show();
                                ApplyCarToCityCompanyActivity.this.finish();
                            } else if ("fail".equals(resultFlag)) {
                                DialogUtils.showMessage(ApplyCarToCityCompanyActivity.this, message);
                            }
                        }
                    }
                });
                requestTask.execute(ApiConstants.SUBMIT_APPLY_URL, params);

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends each click registered in initViews to its action.
     */
    @Override
    public void onClick(View view) {
        // The location cases set isDownLocation before opening, because both the popup and the
        // location screen read it when the result comes back.
        switch (view.getId()) {


            case R.id.submit:
                submitApply();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;

            case R.id.dingweilocationicon:
                // Pickup target, for the address the location screen returns.
                isDownLocation = false;
                openLocationSelect();
                break;
            case R.id.btn_common:
                isDownLocation = false;
                toggleUpLocationPopup();
                break;

            case R.id.dingweilocationicon2:
                isDownLocation = true;
                openLocationSelect();
                break;
            case R.id.btn_common_down:
                isDownLocation = true;
                toggleUpLocationPopup();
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

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the date receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy; without it the registration would outlive the
        // activity.
        unregisterDateReceiver();
    }

    /**
     * Offers the camera and the gallery; both results come back through onActivityResult and are
     * uploaded.
     */
    private void showPhotoChoiceDialog() {

        String bt_1 = DialogUtils.getResString(this, R.string.upload_pic2);
        String bt_cancel = DialogUtils.getResString(this, R.string.cancel);
        // The first listener takes a photo and the second picks one from the gallery; each closes
        // the dialog after starting its screen.
        DialogUtils.showChoiceDialog(ApplyCarToCityCompanyActivity.this, bt_1,
                null, new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        //拍摄一张照片
                        takePhoto();
                        dialog.dismiss();
                    }
                }, new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        //从图片库获取一张图片
                        pickPhotoFromGallery();
                        dialog.dismiss();
                    }
                }, bt_cancel,
                "", 5);

    }

    /**
     * Request code 12; the result's data URI is turned into a file and uploaded.
     */
    private void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, 12);
    }

    /**
     * Request code 11; the full image is written to a fixed file rather than returned in the
     * result.
     */
    private void takePhoto() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an SD card no output file is set, and the result branch for code 11 then only
        // shows the no-SD-card notice.
        if (FileUtils2.hasSdcard()) {
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(),
                            "head_photo.jpg")));
        }

        // Started even without an SD card.
        startActivityForResult(intent, 11);
    }

    /**
     * Makes the tapped reason the only disabled button in the strip and copies its text into the
     * reason field.
     */
    private class ReasonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TextView v = (TextView) view;
            // The first tap only records the view; later taps re-enable the previously marked
            // button.
            if (selectedReasonView == null) {
                selectedReasonView = v;
            } else {
                selectedReasonView.setEnabled(true);
            }
            // The tapped view becomes the marked one in both cases.
            selectedReasonView = v;
            // The disabled state marks the selection and stops the same button from being tapped
            // again.
            selectedReasonView.setEnabled(false);
            String reason = v.getText().toString();
            // Replaces any text typed into the reason field; the field stays editable.
            reasonEdit.setText(reason);
        }
    }

    /**
     * Receives the chosen date broadcast and copies it into the time field, where submitApply
     * reads it.
     */
    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action must equal the string registered in registerDateReceiver.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                useCarTime = intent.getStringExtra("date");
                Log.e("applysubmit", "flag: " + dateFlag);
                useCarTimeView.setText(useCarTime);
            }
        }
    }

    /**
     * Copies the list into an array for the gallery extra; a null or empty list gives null instead
     * of an empty array.
     */
    private String[] toStringArray(List<String> list) {
        String[] data;
        // null is returned rather than an empty array for a missing or empty list.
        if (list == null || list.size() == 0) {
            data = null;
        } else {
            data = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                data[i] = list.get(i);
            }
        }
        return data;
    }

    /**
     * 上传图片
     */
    private class UploadPhotoTask extends AsyncTask {

        /**
         * Runs on the main thread before the upload starts and shows a blocking progress dialog.
         */
        @Override
        protected void onPreExecute() {
            DialogUtils.showProgress(ApplyCarToCityCompanyActivity.this, getString(R.string.loadingnow));
        }

        /**
         * Runs off the main thread; params holds the file path and then the upload URL.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            String result = uploadFile((String[]) params);
            return result;
        }

        /**
         * Runs on the main thread, so the lists and the grid can be changed here.
         */
        @Override
        protected void onPostExecute(Object o) {
            handleUploadResult((String) o);
        }

        /**
         * Delegates to FileUtils2.uploadImage and returns the raw response text, or whatever it
         * returns on failure.
         */
        protected String uploadFile(String... params) {
            String path = params[0];
            String url = params[1];

            String result = FileUtils2.uploadImage(path, url);
            return result;
        }

        /**
         * Closes the progress dialog first, then records the uploaded name or shows a failure
         * notice.
         */
        protected void handleUploadResult(String result) {
            DialogUtils.dismissProgress();
            // A null response is shown as a failed upload.
            if (result != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // The JSON "result" field holds the stored name; a missing field throws
                    // JSONException, which is only logged.
                    uploadedPhotoName = jsonObject.getString("result");

                    // An empty name or "sessionfail" counts as failure and changes no list.
                    if (TextUtils.isEmpty(uploadedPhotoName) || "sessionfail".equals(uploadedPhotoName)) {
                        showToast(getString(R.string.shangchuanfail));
                    } else {
                        // Appends to both parallel lists, so the new photo's index equals its
                        // position in photoBeans after the insert below.
                        photoNames.add(getString(R.string.attach_picture));
                        photoUrls.add(uploadedPhotoName);

                        // Below four beans, the photo goes before the placeholder: [p1, add]
                        // becomes [p1, p2, add].
                        if (photoBeans.size() < 4) {
                            photoBeans.add(photoBeans.size() - 1, new TroubleBean(true, uploadedPhotoName));
                        } else if (photoBeans.size() == 4) {
                            // With four beans ([p1, p2, p3, add]) the insert gives five, and
                            // removing index 4 drops the placeholder, leaving four photos and no
                            // add button.
                            photoBeans.add(photoBeans.size() - 1, new TroubleBean(true, uploadedPhotoName));
                            photoBeans.remove(4);
                        }

                        photoAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.shangchuansuccess));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(getString(R.string.shangchuanfail));
            }
        }
    }

    /**
     * Counts real photos, i.e. beans with flag true: [p1, p2, add] gives 2.
     */
    private int countPhotos(List<TroubleBean> bitmaps) {
        int total = 0;

        for (TroubleBean bitmap : bitmaps) {
            if (bitmap.isFlag()) {
                total += 1;
            }
        }
        return total;
    }

    /**
     * Grid adapter over the activity's own photoBeans list; it reads photoUrls by the same
     * position and edits all three parallel lists on delete.
     */
    public class PhotoGridAdapter extends BaseAdapter {
        /**
         * The same list object as photoBeans, so changes made by the activity appear after
         * notifyDataSetChanged.
         */
        private List<TroubleBean> photos;
        private Context context;
        private boolean readOnly = false;

        /**
         * readOnly true shows each bean's bitmap with no delete or tap handling.
         */
        public PhotoGridAdapter(List<TroubleBean> photos, Context context, boolean readOnly) {
            this.photos = photos;
            this.context = context;
            this.readOnly = readOnly;
        }

        /**
         * A null list shows an empty grid.
         */
        @Override
        public int getCount() {
            return photos != null ? photos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return photos != null ? photos.get(position) : null;
        }

        /**
         * Ids are not used by this grid, so every item reports 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new cell for each call and binds the item by position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // photos must not be null here; getCount already returned 0 in that case.
            final TroubleBean troubleBean = photos.get(position);
            // Cells are inflated with no parent, so the item layout's own sizes decide the cell.
            View view = ApplyCarToCityCompanyActivity.this.getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
            ImageView deleteImageView = (ImageView) view.findViewById(R.id.delete);
            final boolean flag = troubleBean.isFlag();

            Log.d("applycar", "flag: " + flag);
            // Editable mode: photos load from photoUrls and show delete; the placeholder shows the
            // add icon.
            if (!readOnly) {
                if (flag) {
                    // Uses photoUrls at the same position, which relies on photos always sitting
                    // before the placeholder. The URL's "https" is replaced with "http" before
                    // loading.
                    Glide.with(ApplyCarToCityCompanyActivity.this)
                            .load(photoUrls.get(position).replace("https", "http"))
                            .placeholder(R.mipmap.car_easy_add_loading_icon)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).
                            priority(Priority.IMMEDIATE).into(imageView);
                    deleteImageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    deleteImageView.setVisibility(View.GONE);
                }


                // Delete applies only to photos; position is the cell's index in all three lists.
                deleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (flag) {
                            // With four beans, either three photos plus the add cell or four
                            // photos, the item is removed from every list. If three photos remain,
                            // the grid was full, so the placeholder is added again at the end:
                            // [p1..p4] minus p2 becomes [p1, p3, p4, add].
                            if (photoBeans.size() == 4) {
                                photoBeans.remove(position);
                                photoUrls.remove(position);
                                photoNames.remove(position);
                                // [p1, p2, p3, add] minus p1 leaves two photos and the existing
                                // placeholder, so nothing is added.
                                if (countPhotos(photoBeans) == 3) {
                                    photoBeans.add(photoBeans.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }

                            } else if (photoBeans.size() < 4) {
                                // Fewer than four beans means the placeholder is already last, so
                                // only the photo is removed.
                                photoBeans.remove(position);
                                photoUrls.remove(position);
                                photoNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                // Tapping the placeholder offers camera or gallery; tapping a photo opens the
                // full-screen gallery at that photo.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        // flag false marks the add placeholder.
                        if (!flag) {
                            showPhotoChoiceDialog();
                        } else {
                            int[] location = new int[2];
                            // On KitKat and later the visible frame's top, taken as the status bar
                            // height, is added to the on-screen y position.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect outRect = new Rect();
                                ((Activity) context).getWindow().getDecorView()
                                        .getWindowVisibleDisplayFrame(outRect);
                                int statusBarHeight = outRect.top;
                                view2.getLocationOnScreen(location);
                                // The adjusted y goes to the gallery as PHOTO_SELECT_Y_TAG
                                // together with x, width and height, the rectangle the gallery can
                                // use to place its opening view.
                                location[1] = statusBarHeight + location[1];
                            } else {
                                view2.getLocationOnScreen(location);
                            }

                            view2.invalidate();
                            int width = view2.getWidth();
                            int height = view2.getHeight();
                            Intent intent = new Intent(context,
                                    GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            // The gallery receives every photo URL and the tapped position, which
                            // is valid because photos come before the placeholder.
                            bundle.putStringArray("PHOTO_SOURCE_ID",
                                    toStringArray(photoUrls));
                            intent.putExtras(bundle);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", location[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", width);
                            intent.putExtra("PHOTO_SELECT_H_TAG", height);

                            // Passing 0, 0 to overridePendingTransition turns off the default
                            // activity animation.
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    }
                });
            } else {
                // Read-only cells show the bean's stored bitmap and hide delete.
                imageView.setImageBitmap(photos.get(position).getBitmap());
                deleteImageView.setVisibility(View.GONE);
            }


            return view;
        }
    }

}
