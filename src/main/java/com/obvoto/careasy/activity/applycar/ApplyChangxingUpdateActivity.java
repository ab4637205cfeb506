/*
 * Collects a car-use application in an Android form and submits it, either as a new application or
 * as an edit of the order whose sn arrives in the launching intent. onCreate binds the views,
 * reads phone, user id and organ id from the user_info_car preferences, builds drop-down popups
 * for scope, duration unit and department, and, when an sn is present, fetches the order so
 * fillOrder can copy each non-empty field into the form. Cars, drivers and map locations come back
 * through onActivityResult, the start time arrives by broadcast, and pictures go through
 * PicUploadTask into three index-aligned lists drawn by TroublePicAdapter. checkAndSubmit
 * validates the fields in a fixed order, showOrderConfirm shows them in a dialog, and its submit
 * button posts everything with viewType appCreateView or appEditView depending on whether orderSn
 * is empty.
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
import android.widget.BaseAdapter;
import android.widget.Button;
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

import com.baidu.mobstat.StatService;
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

public class ApplyChangxingUpdateActivity extends BaseActivity implements View.OnClickListener{

    private TextView useCarSpanView;
    private TextView deptView;
    private TextView personView;
    private TextView levelView;
    private EditText phoneEdit;
    private TextView useTimeView;
    private ProgressBar locationProgress;
    private ProgressBar personProgress;
    private ProgressBar deptProgress;
    /**
     * Scope labels from R.array.usecar_list; the scope code sent to the server is a label's
     * position plus 2, so position 0 is sent as "2".
     */
    private String[] useCarScopes;
    private String[] taskTypes;
    private String[] carReasons;

    private RelativeLayout selectCarTypeLayout;
    private RelativeLayout selectDriverLayout;
    /**
     * levelValue is reread from levelView at submit; scopeValue holds the numeric scope code as a
     * string, defaulting to "2" in initUseCarScope.
     */
    private String levelValue;
    private String scopeValue;
    /**
     * Duration unit labels; index 0 is the default, and fillDays matches an order's days text
     * against these labels by suffix.
     */
    private String[] dateUnits;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives date broadcasts
     * while this screen exists.
     */
    private DateSelectReceiver dateReceiver;
    /**
     * Cached common locations: fetched from the server on the first open of the location list and
     * reused on every later open while the cache is non-empty.
     */
    private List<UpLocationModel> upLocations = new ArrayList<UpLocationModel>();
    /**
     * One popup serves three lists (pick-up place, drop-off place and reason); locationTarget
     * decides which list a tap reads and which field it fills.
     */
    private PopupWindow commonLocationPopup;
    private View popupView;
    private RelativeLayout popLayout;
    private LinearLayout loadingLayout;
    private ListView upLocationList;
    /**
     * Its limit is set by applyDayLimit once the department list response arrives.
     */
    private DatePickerPopup datePopup;

    /**
     * carTypeList is the full type list handed back and forth with the car picker;
     * selectedCarModels is the current choice, shown in carTypeGrid and sent as selectcar.
     */
    private List<CarTypeModel> carTypeList;
    private String userId;
    private List<CarTypeModel> selectedCarModels;
    /**
     * Created once in initViews and reused; loadDeptPersons swaps its adapter each time a
     * department's person list comes back.
     */
    DropDownPopup personPopup;
    /**
     * "-1" in deptId or personId marks nothing chosen yet; loadDeptPersons refuses to query with
     * "-1".
     */
    private String deptId;
    private String personId;
    private String deptName;
    private String personName;

    private String phone;
    private String startUseTime;
    private String dayUnitValue;
    private String upPlace;
    private boolean dateFlag = false;
    /**
     * Ids returned by the driver picker; passed back to it on the next open so it can restore the
     * selection.
     */
    private List<String> selectedDriverIds;
    private List<DriverModel> driverList = new ArrayList<>();
    private NoScrollGridView carTypeGrid;
    private NoScrollGridView driverGrid;
    /**
     * 0 targets the pick-up field, 1 the drop-off field, 2 the reason field; set in onClick before
     * a popup or the map screen opens.
     */
    private int locationTarget = 0;
    private Button downLocationButton2;
    private LinearLayout dingweilocationicon_down2;
    /**
     * Both replaced by the dayrestrict and timeLimit values of the department list response, then
     * fed to applyDayLimit.
     */
    private String dayRestrict = "0";
    private String timeLimit = "0";
    private LinearLayout dingweilocationicon_up2;

    private HorizontalScrollView hsUserCarReason;
    private LinearLayout ll_user_car_reason;
    /**
     * The reason tag currently disabled, which marks it as the selected one.
     */
    private TextView selectedReasonView;
    private String organId;
    private GridView picGrid;
    private TroublePicAdapter picAdapter;
    /**
     * attachUrls and attachNames run in step with the picture entries at the front of picItems:
     * index i in each list describes the same picture.
     */
    private List<String> attachUrls = new ArrayList<>();
    private List<String> attachNames = new ArrayList<>();
    private File photoFile;
    /**
     * photoUri keeps the last gallery result, so a gallery reply without a data Uri reuses it.
     */
    private Uri photoUri;
    private String uploadedPicUrl;
    /**
     * Picture entries come first; a trailing entry with flag false is the add button, present
     * whenever fewer than four pictures exist.
     */
    private List<TroubleBean> picItems = new ArrayList<>();
    /**
     * Rebuilt from a string array each time showReasonList opens.
     */
    private List<UpLocationModel> reasonLocations = new ArrayList<>();

    /**
     * Replaced by the person picker's callback and sent as JSON under ycrJson at submit.
     */
    private List<UseCarPersonBean> usePersons = new ArrayList<>();

    /**
     * Call order matters: views are bound before anything touches them, initData loads the string
     * arrays and the add placeholder before the reason tags, scope list, duration units and
     * picture grid are built, and the defaults set by initUseCarScope and initDayUnit can later be
     * overwritten when loadOrderIfNeeded's response reaches fillOrder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_easy_driver_applycar_changxing);
        initViews();
        initData();
        initReasonTags();
        initUseCarScope();
        loadDepts();
        registerDateReceiver();
        initDayUnit();
        initActionBar();
        initLocationPopup();
        loadOrderIfNeeded();
        initPicGrid();
        initUsePersonPicker();
    }

    private void initViews() {
        levelView = (TextView) findViewById(R.id.tasklevel_value);
        useCarSpanView = (TextView) findViewById(R.id.usecarspan);
        deptView = (TextView) findViewById(R.id.usepersondept);
        personView = (TextView) findViewById(R.id.useperson);
        useTimeView = (TextView) findViewById(R.id.txt_usecartime);
        dayUnitView = (TextView) findViewById(R.id.danwei_time_value);
        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);

        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useCarLongEdit = (EditText) findViewById(R.id.txt_usecarlong);
        CommonUtils.limitInput(useCarLongEdit, 10);
        upLocationEdit = (EditText) findViewById(R.id.up_location);

        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        remarkEdit = (ContainsEmojiEditText) findViewById(R.id.ed_beizhu);
        upLocationButton = (Button) findViewById(R.id.btn_common);

        submitButton = (Button) findViewById(R.id.submit);
        reasonButton = (Button) findViewById(R.id.btn_common_reason);

        downLocationEdit = (EditText) findViewById(R.id.down_location);
        dingweilocationicon_down2 = (LinearLayout) findViewById(R.id.dingweilocationicon_down);

        hsUserCarReason = (HorizontalScrollView) findViewById(R.id.hs_user_car_reason);
        ll_user_car_reason = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        dingweilocationicon_up2 = (LinearLayout) findViewById(R.id.dingweilocationicon);
        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        // Built here rather than in loadDeptPersons so the same popup instance survives repeated
        // person-list loads.
        personPopup = new DropDownPopup(ApplyChangxingUpdateActivity.this);
        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
        downLocationButton2 = (Button) findViewById(R.id.btn_common_down);

        datePopup = new DatePickerPopup(ApplyChangxingUpdateActivity.this);


        // These views all route through the activity's onClick switch, which tells them apart by
        // view id.
        downLocationButton2.setOnClickListener(this);
        useTimeView.setOnClickListener(this);
        dingweilocationicon_up2.setOnClickListener(this);
        upLocationButton.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        dingweilocationicon_down2.setOnClickListener(this);
        reasonButton.setOnClickListener(this);

        picGrid = (GridView) findViewById(R.id.picgridview);

        usePersonNameView = (TextView) findViewById(R.id.usepersonName);
    }

    private void initPicGrid() {
        // The adapter holds the picItems list itself, so later in-place edits to picItems show up
        // after notifyDataSetChanged; readOnly false selects the editable branch of getView.
        picAdapter = new TroublePicAdapter(picItems, this, false);
        picGrid.setAdapter(picAdapter);
    }

    private void initUsePersonPicker() {
        // The picker is configured with the current person list; its callback replaces usePersons
        // and shows the joined names it hands back.
        UserPersonPicker.getInstance().with(this)
                .setPersons(usePersons)
                .setCallback(new UserPersonPicker.UsePersonCallback() {
                    @Override
                    public void onSelected(List<UseCarPersonBean> usePersons, String usePersonNames) {
                        ApplyChangxingUpdateActivity.this.usePersons = usePersons;
                        usePersonNameView.setText(usePersonNames);
                    }
                });
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);

        TextView mTitleTv = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);

        // The titlename extra read in readIntentExtras wins; with none, the generic apply-car
        // title is shown.
        if (TextUtils.isEmpty(titleName)) {
            mTitleTv.setText(getResources().getString(R.string.applycar));
        } else {
            mTitleTv.setText(titleName);
        }
        mTitleTv.setEllipsize(TextUtils.TruncateAt.END);

        Button button = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);

        mTitleTv.setFocusable(true);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the custom title view is displayed, so the back button above is the way out of the
        // screen.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initData() {
        //选择用车理由
        carReasons  = getResources().getStringArray(R.array.user_car_reasons_provence);
        taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
        useCarScopes = getResources().getStringArray(R.array.usecar_list);
        dateUnits = getResources().getStringArray(R.array.datedanwei);

        // Missing keys fall back to empty strings; organId is later sent to the department list
        // request and userId to the car and driver pickers.
        SharedPreferences sharedPreferences = DialogUtils.getPreferences(this, "user_info_car");

        phone = sharedPreferences.getString("phone", "");
        userId = sharedPreferences.getString("id", "");
        organId = sharedPreferences.getString("organid", "");
        phoneEdit.setText(phone);

        carTypeList = new ArrayList<>();
        selectedCarModels = new ArrayList<>();

        // Runs before the placeholder is added and before onCreate reaches initActionBar and
        // loadOrderIfNeeded, which read titleName and orderSn.
        readIntentExtras();

        // The add placeholder (flag false, add icon) starts as the only entry, so new pictures are
        // inserted in front of it.
        picItems.add(new TroubleBean(false, BitmapFactory
                .decodeResource(this.getResources(),
                        R.mipmap.car_easy_add_parcar_icon)));

    }

    /**
     * 获取上个界面传递来的参数
     */
    private void readIntentExtras() {
        // Only the titlename and sn extras are read; absent extras leave both fields null.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                titleName = bundle.getString("titlename");
                orderSn = bundle.getString("sn");
            }
        }
    }


    /**
     * A dayrestrict of "2" selects the fixed DATE_SELECT_LIMIT; otherwise a non-empty timeLimit is
     * parsed as the limit. Example: ("0", "7") sets limit 7, ("2", "7") sets DATE_SELECT_LIMIT,
     * ("0", "") leaves the limit as it was. A non-numeric timeLimit throws NumberFormatException.
     */
    private void applyDayLimit(String string, String str) {
        if (!TextUtils.isEmpty(string) && "2".equals(string)) {
            datePopup.limit = ApiConstants.DATE_SELECT_LIMIT;
        } else {
            if (!TextUtils.isEmpty(str)) {
                datePopup.limit = Integer.parseInt(str);
            }
        }
    }
    private String titleName;
    private String orderSn;

    /**
     * An empty orderSn marks a new application: submit then sends viewType appCreateView, and
     * loadDeptPersons clears the chosen person when a list arrives.
     */
    private void loadOrderIfNeeded() {
        if (!TextUtils.isEmpty(orderSn)) {

            loadOrder(orderSn);
        } else {
            orderSn = "";
        }
    }

    /**
     * 从服务器获取订单数据并填充界面
     *
     * @param sn
     */

    private void loadOrder(String sn) {

        // Fetches the order detail: the response's model JSON is turned into a map, its apply
        // entry is turned back into text with toString and parsed by Gson into UpdateOrderBean. A
        // non-success result only shows the server message.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sn", sn);
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> paramMap) {
                String result = (String) resultMap.get("result");

                if (!result.equals("success")) {
                    DialogUtils.showMessageDialog(ApplyChangxingUpdateActivity.this, resultMap.get("message").toString());
                } else {
                    String model = resultMap.get("model").toString();
                    Map<String, Object> modelMap = JsonUtils.toMap(model);
                    String apply = modelMap.get("apply").toString();
                    Log.e("ApplyOrder", "applyMap:" + apply.toString());
                    Gson gson = new Gson();
                    UpdateOrderBean updateOrderBean = gson.fromJson(apply.toString() , UpdateOrderBean.class);
                    if (updateOrderBean != null) {
                        Log.e("ApplyOrder", updateOrderBean.getDownplace());
                        fillOrder(updateOrderBean);

                    }
                }

            }

        });
        task.execute(ApiConstants.APPLY_DETAIL_URL, params);
    }

    /**
     * Each form field is overwritten only when the order carries a non-empty value, so the
     * defaults from initUseCarScope and initDayUnit remain for missing ones.
     */
    private void fillOrder(UpdateOrderBean update) {
        // Taking the server's sn keeps the later submit in edit mode.
        orderSn = update.getSn();
        if (!TextUtils.isEmpty(update.getLevel())) {
            levelValue = update.getLevel();
            levelView.setText(update.getLevel());
        }
        Log.e("ApplyOrder", "scope:"+update.getScope());
        if (!TextUtils.isEmpty(update.getScope())) {
            scopeValue = update.getScope();
            // The server scope is the list position plus 2, so 2 is subtracted to index
            // useCarScopes. A non-numeric value throws NumberFormatException.
            int position = Integer.parseInt(scopeValue) - 2;
            useCarSpanView.setText(useCarScopes[position]);
        }


        if (update.getDept() != null) {
            String deptname = update.getDept().getDeptname();
            Log.e("ApplyOrder", "deptname:" +deptname);
            if (!TextUtils.isEmpty(deptname)) {
                deptName = deptname;
                deptView.setText(deptname);
            }

            String id = update.getDept().getId();
            if (!TextUtils.isEmpty(id)) {
                deptId = id;
            }
        }

        // personId is copied even when empty; the person list is then reloaded for the order's
        // department so the popup offers that department's people, and because orderSn is now set,
        // that reload keeps the filled person.
        String useperson = update.getUseperson();
        personId = update.getAddUserId();
        if (!TextUtils.isEmpty(useperson)) {
            personName = useperson;
            loadDeptPersons(deptId);
            personView.setText(personName);
        }

        String usepersonphone = update.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)) {
            phoneEdit.setText(usepersonphone);
            phone = usepersonphone;
        }

        String startusetime = update.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)) {
            startUseTime = startusetime;
            useTimeView.setText(startusetime);
        }
        String renshu = update.getRenshu();
        if (!TextUtils.isEmpty(renshu)) {
            personNumEdit.setText(renshu);
        }
        // Splits days into a number and a unit; see fillDays.
        fillDays(update);

        String upplace = update.getUpplace();
        if (!TextUtils.isEmpty(upplace)) {
            upLocationEdit.setText(upplace);
        }
        String downplace = update.getDownplace();
        if (!TextUtils.isEmpty(downplace)) {
            downLocationEdit.setText(downplace);
        }
        String reason = update.getReason();
        if (!TextUtils.isEmpty(reason)) {
            reasonEdit.setText(reason);
        }

        String beizu = update.getBeizu();
        if (!TextUtils.isEmpty(beizu)) {
            remarkEdit.setText(beizu);
        }
        // Drivers, cars and attachments each rebuild their own grid from the order's
        // separator-joined strings.
        fillDrivers(update);
        fillCars(update);
        fillAttachments(update);
    }

    /**
     * Names and urls are "|"-separated; both must be non-empty, not the literal "null", and have
     * the same count, otherwise nothing is added. Every non-empty url becomes a picture inserted
     * just before the placeholder with the generic attach_picture name, so the three lists stay
     * aligned. Example: urls "a|b" give picItems [a, b, add].
     */
    private void fillAttachments(UpdateOrderBean note) {
        String mfilename_str = note.getMfilename_str();
        String mfileurl_str = note.getMfileurl_str();
        if (TextUtils.isEmpty(mfilename_str) ||
                "null".equals(mfilename_str)) {
            return;
        }

        if (TextUtils.isEmpty(mfileurl_str) ||
                "null".equals(mfileurl_str)) {
            return;
        }

        String[] nameArr = mfilename_str.split("\\|");
        String[] urlArr = mfileurl_str.split("\\|");
        if (nameArr == null || urlArr == null || urlArr.length != nameArr.length) {
            return;
        }

        for (int j = 0; j < nameArr.length; j++) {
            if (!TextUtils.isEmpty(urlArr[j])
                    && !"null".equals(urlArr[j])) {
                attachNames.add(attachNames.size(), getString(R.string.attach_picture));
                attachUrls.add(attachUrls.size(), urlArr[j]);
                picItems.add(picItems.size() - 1, new TroubleBean(true, urlArr[j]));
            }
        }

        // Caps the grid at four entries. With four urls picItems is [u1..u4, add], and removing
        // index 4 drops the placeholder; with five urls indexes 5 and 4 go, keeping u1..u4, and
        // attachUrls and attachNames are cut to four to match.
        if (picItems != null && picItems.size() > 4) {
            for (int i = picItems.size() - 1; i >= 4; i--) {
                picItems.remove(i);
            }
            for (int i = attachUrls.size() - 1; i >= 4; i--) {
                attachUrls.remove(i);
                attachNames.remove(i);
            }
        }

        picAdapter.notifyDataSetChanged();
    }

    /**
     * days is the duration followed by a unit from R.array.datedanwei, the same form submit builds
     * from useCarLong + dayUnitValue. The suffix check tries unit 0, then unit 2, and otherwise
     * takes unit 1. The number is the text before that unit, e.g. "3" followed by unit 0 gives
     * "3"; a value that does not end with the unit is taken whole.
     */
    private void fillDays(UpdateOrderBean updateOrderBean) {
        // Example of the suffix split: if days is "3" followed by dateUnits[0], the unit view
        // shows dateUnits[0] and the duration field gets "3".
        String days = updateOrderBean.getDays();
        if (!TextUtils.isEmpty(days)) {
            String dayUnit = null;
            if (days.endsWith(dateUnits[0])) {
                dayUnit = dateUnits[0];
            } else if (days.endsWith(dateUnits[2])) {
                dayUnit = dateUnits[2];
            } else {
                dayUnit = dateUnits[1];
            }
            String useCarLong = null;
            if (!TextUtils.isEmpty(dayUnit)) {
                dayUnitValue = dayUnit;
                dayUnitView.setText(dayUnit);
                useCarLong = days.endsWith(dayUnit) ? days.substring(0, days.length() - dayUnit.length()) : days;
            }
            if (!TextUtils.isEmpty(useCarLong)) {
                useCarLongEdit.setText(useCarLong);
            }
        }
    }


    /**
     * selectcartype entries are comma-separated "id|typename|img|count", e.g. "5|A|x.png|2" gives
     * id 5, typename A, img x.png, count 2, shown with adapter flag false. Without it, selectcar
     * entries use id at index 0, carno at 2 and img at 3 (index 1 is skipped), shown with flag
     * true. Entries with too few fields throw ArrayIndexOutOfBoundsException; a non-numeric count
     * throws NumberFormatException.
     */
    public void fillCars(UpdateOrderBean updateOrderBean) {
        List<CarTypeModel> carTypeModels = new ArrayList<>();
        String selectcartype = updateOrderBean.getSelectcartype();

        if (!TextUtils.isEmpty(selectcartype)) {
            String[] carInfoArr = selectcartype.split(",");
            for (int i = 0; i < carInfoArr.length; i++) {
                String[] carInfo = carInfoArr[i].split("\\|");
                CarTypeModel carTypeModel = new CarTypeModel();
                carTypeModel.setId(carInfo[0]);
                carTypeModel.setTypename(carInfo[1]);
                carTypeModel.setImg(carInfo[2]);
                carTypeModel.setSelectedCount(Integer.parseInt(carInfo[3]));
                carTypeModels.add(carTypeModel);
            }
            selectedCarModels = carTypeModels;
            CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarModels,false);
            carTypeGrid.setAdapter(carTypeAdapter);
        } else {

            String selectcar = updateOrderBean.getSelectcar();
            if (!TextUtils.isEmpty(selectcar)) {
                String[] carInfoArr = selectcar.split(",");
                for (int i = 0; i < carInfoArr.length; i++) {
                    String[] carInfo = carInfoArr[i].split("\\|");
                    CarTypeModel carTypeModel = new CarTypeModel();
                    carTypeModel.setId(carInfo[0]);
                    carTypeModel.setCarno(carInfo[2]);
                    carTypeModel.setImg(carInfo[3]);
                    carTypeModels.add(carTypeModel);
                }
                selectedCarModels = carTypeModels;
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarModels, true);
                carTypeGrid.setAdapter(carTypeAdapter);
            }
        }
    }

    /**
     * selectdriver entries are comma-separated "id|name|img"; an empty value leaves driverList and
     * the driver grid as they were.
     */
    public void fillDrivers(UpdateOrderBean updateOrderBean) {
        String selectdriver = updateOrderBean.getSelectdriver();
        if (!TextUtils.isEmpty(selectdriver)) {
            String[] carInfoArr = selectdriver.split(",");
            List<DriverModel> driverModelList = new ArrayList<>();
            for (int i = 0; i < carInfoArr.length; i++) {
                String[] carInfo = carInfoArr[i].split("\\|");
                DriverModel driverModel = new DriverModel();
                driverModel.setId(carInfo[0]);
                driverModel.setName(carInfo[1]);
                driverModel.setImg(carInfo[2]);
                driverModelList.add(driverModel);
            }
            driverList = driverModelList;
            DriverAdapter driverAdapter = new DriverAdapter(this, driverList);

            driverGrid.setAdapter(driverAdapter);
        }

    }


    /**
     * 动态创建选择用车理由
     */
    private void initReasonTags() {
        // Each tag stores its index as a string tag; clicking one copies its text into the reason
        // field through ReasonTagClickListener.
        for (int i = 0; i < carReasons.length; i++) {
            View view = View.inflate(ApplyChangxingUpdateActivity.this, R.layout.car_easy_applycar_reason_button, null);
            TextView textView = (TextView) view.findViewById(R.id.tv);
            textView.setText(carReasons[i]);
            textView.setTag("" + i);
            textView.setOnClickListener(new ReasonTagClickListener());
            ll_user_car_reason.addView(view);
        }
    }

    /**
     * Shows the first scope label and sets scope code "2" by default; choosing position p sets the
     * code to p + 2, so the third label sends "4".
     */
    private void initUseCarScope() {
        final List<String> useCarScopList = new ArrayList<>();
        for(int i = 0; i < useCarScopes.length; i ++){
            useCarScopList.add(useCarScopes[i]);
        }

        final OptionListAdapter dateDanweiListAdapter = new OptionListAdapter(this, useCarScopList);
        dateDanweiListAdapter.setData(useCarScopList, 0);
        useCarSpanView.setText(useCarScopes[0]);
        scopeValue = 2 + "";
        final DropDownPopup danPopup = new DropDownPopup(ApplyChangxingUpdateActivity.this);
        danPopup.setAdapter(dateDanweiListAdapter);
        danPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelected(int position) {
                if (position >= 0 && position <= useCarScopList.size()) {
                    String dirve_raw = useCarScopList.get(position);
                    useCarSpanView.setText(dirve_raw.toString());
                    scopeValue = (position+2) + "";
                }
            }
        });
        useCarSpanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                danPopup.setWidth(useCarSpanView.getWidth());
                danPopup.showAsDropDown(useCarSpanView);
            }
        });
    }

    /**
     * The response carries the department list plus dayrestrict and timeLimit; the date limit is
     * applied before the department popup is built. A blank organId is sent as an empty string.
     */
    private void loadDepts() {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(organId)) {
            organId = "";
        }
        params.put("organid", organId);
        HttpRequestTask task = new HttpRequestTask(this, deptProgress);
        task.setRequestType(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> paramMap) {
                String result = (String) resultMap.get("result");

                if (!result.equals("success")) {
                    DialogUtils.showMessageDialog(ApplyChangxingUpdateActivity.this, resultMap.get("message").toString());
                } else {
                    String model = resultMap.get("model").toString();
                    Map<String, Object> modelMap = JsonUtils.toMap(model);

                    String listString = modelMap.get("list").toString();
                    dayRestrict = modelMap.get("dayrestrict").toString();
                    timeLimit = modelMap.get("timeLimit").toString();
                    applyDayLimit(dayRestrict, timeLimit);
                    List<SpinnerModel> spinnerList = JsonUtils.fromJson(listString, new TypeToken<List<SpinnerModel>>() {
                    });
                    System.out.println("taskPOJOList: " + spinnerList.size());
                    if (spinnerList != null && spinnerList.size() != 0) {
                        final List<String> taskTypeList = new ArrayList<>();
                        for (int i = 0; i < spinnerList.size(); i++) {
                            taskTypeList.add(spinnerList.get(i).getDeptname());
                        }
                        final List<SpinnerModel> spinnerListFinal = spinnerList;
                        final OptionListAdapter taskTypeAdapter = new OptionListAdapter(ApplyChangxingUpdateActivity.this, taskTypeList);
                        taskTypeAdapter.setData(taskTypeList, 0);
                        // When no department is filled yet, the department resets to "-1" with an
                        // empty name. The empty name makes submit refuse the form until a
                        // department is picked from this popup.
                        if (TextUtils.isEmpty(deptName)) {
                            deptId = "-1";
                            deptName = "";
                        }
                        final DropDownPopup oilPopup = new DropDownPopup(ApplyChangxingUpdateActivity.this);
                        oilPopup.setAdapter(taskTypeAdapter);
                        // Picking a department clears the person and phone fields and loads that
                        // department's people, since a person from the old department no longer
                        // fits.
                        oilPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                if (position >= 0 && position <= taskTypeList.size()) {
                                    String oil = taskTypeList.get(position);
                                    personView.setText("");
                                    phoneEdit.setText("");
                                    deptView.setText(oil.toString());
                                    deptName = "" + spinnerListFinal.get(position).getDeptname();
                                    deptId = spinnerListFinal.get(position).getId();
                                    loadDeptPersons(deptId);
                                }
                            }
                        });
                        deptView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                oilPopup.setWidth(deptView.getWidth());
                                oilPopup.showAsDropDown(deptView);
                            }
                        });
                    } else {
                        DialogUtils.showMessageDialog(ApplyChangxingUpdateActivity.this, getString(R.string.nodept));
                    }
                }

            }

        });
        task.execute(ApiConstants.DEPT_LIST_URL, params);
    }

    // 加载所选派车组织下的用车人
    private void loadDeptPersons(String str) {

        // Skipped for an empty id or the "-1" no-department marker.
        if (!TextUtils.isEmpty(str) && !"-1".equals(str)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deptid", "" + str);
            HttpRequestTask task = new HttpRequestTask(this, personProgress);
            task.setRequestType(1);
            task.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> paramMap) {
                    // An empty adapter is installed first, so names from a previous department
                    // disappear even when this request fails.
                    List<String> oilTypeList = new ArrayList<String>();
                    final OptionListAdapter taskTypeAdapter = new OptionListAdapter(ApplyChangxingUpdateActivity.this, oilTypeList);
                    personPopup.setAdapter(taskTypeAdapter);
                    if (!"success".equals(resultMap.get("result"))) {
                        Object message = resultMap.get("message");
                        DialogUtils.showMessageDialog(ApplyChangxingUpdateActivity.this,
                                message != null ? message.toString() : getString(R.string.noperson));
                        return;
                    }
                    Map<String, Object> modelMap = JsonUtils.toMap(resultMap.get("model").toString());
                    String listString = modelMap.get("list").toString();
                    final List<SpinnerModel> spinnerList = JsonUtils.fromJson(listString, new TypeToken<List<SpinnerModel>>() {
                    });
                    System.out.println("taskPOJOList: " + (spinnerList == null ? 0 : spinnerList.size()));
                    if (spinnerList != null && spinnerList.size() != 0) {
                        for (int i = 0; i < spinnerList.size(); i++) {
                            oilTypeList.add(spinnerList.get(i).getRealname());
                        }
                        final List<String> oilTypeList2 = oilTypeList;
                        taskTypeAdapter.setData(oilTypeList, 0);
                        // Only a new application clears the chosen person and phone here; while
                        // editing, the person filled from the order stays.
                        if (TextUtils.isEmpty(orderSn)) {
                            personId = "-1";
                            personName = "";
                            phone = "";
                            personView.setText("");
                            personView.setHint(R.string.selectusecarperson);
                        }
                        personPopup.setAdapter(taskTypeAdapter);
                        // Choosing a person fills personName, personId and phone together and
                        // copies the phone into the editable phone field.
                        personPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                if (position >= 0 && position <= oilTypeList2.size()) {
                                    String oil = oilTypeList2.get(position);
                                    personView.setText(oil.toString());
                                    personName = "" + spinnerList.get(position).getRealname();
                                    personId = spinnerList.get(position).getId();
                                    phone = spinnerList.get(position).getPhone();
                                    phoneEdit.setText(phone);
                                }
                            }
                        });
                        personView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                personPopup.setWidth(personView.getWidth());
                                personPopup.showAsDropDown(personView);
                            }
                        });
                    } else {
                        DialogUtils.showMessageDialog(ApplyChangxingUpdateActivity.this, getString(R.string.noperson));
                    }
                }

            });
            task.execute(ApiConstants.DEPT_PERSON_LIST_URL, params);
        }


    }

    private TextView dayUnitView;

    // 租车时长单位
    public void initDayUnit() {
        // Starts on dateUnits[0]. A choice shows the label as is but stores a lower-cased copy in
        // dayUnitValue, which is appended to the duration at submit, e.g. "3" plus the unit.
        final List<String> dateDanweiList = new ArrayList<>();
        for (int i = 0; i < dateUnits.length; i++) {
            dateDanweiList.add(dateUnits[i]);
        }

        final OptionListAdapter dateDanweiListAdapter = new OptionListAdapter(this, dateDanweiList);
        dateDanweiListAdapter.setData(dateDanweiList, 0);
        dayUnitView.setText(dateUnits[0]);
        dayUnitValue = dateUnits[0];
        final DropDownPopup danPopup = new DropDownPopup(ApplyChangxingUpdateActivity.this);
        danPopup.setAdapter(dateDanweiListAdapter);
        danPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelected(int position) {
                if (position >= 0 && position <= dateDanweiList.size()) {
                    String dirve_raw = dateDanweiList.get(position);
                    dayUnitView.setText(dirve_raw.toString());
                    dayUnitValue = dirve_raw.toLowerCase();
                }
            }
        });
        dayUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                danPopup.setWidth(dayUnitView.getWidth());
                danPopup.showAsDropDown(dayUnitView);
            }
        });
    }

    private void showDatePopup() {
        // The chosen date is not returned here; it comes back through the broadcast handled by
        // DateSelectReceiver.
        datePopup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    private void registerDateReceiver() {
        // The action string must match the one DateSelectReceiver checks in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, intentFilter);
    }

    private void unregisterDateReceiver() {
        // Paired with registerDateReceiver in onCreate.
        unregisterReceiver(dateReceiver);
    }

    private void openLocationSelect() {
        // Request code 9; the returned address goes to the field that locationTarget names when
        // the result arrives.
        Intent intent = new Intent(this, LocationSelectActivity.class);
        startActivityForResult(intent, 9);
    }

    private void dismissLocationPopup() {
        if (commonLocationPopup != null) {
            if (commonLocationPopup.isShowing()) {
                commonLocationPopup.dismiss();
            }
        }
    }

    // 位置选择
    private void initLocationPopup() {
        // The shared list popup spans the screen width, has a dimmed background, closes on outside
        // touch and slides in with the AnimBottom style.
        popupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        commonLocationPopup = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable cd = new ColorDrawable(0x7f000000);
        commonLocationPopup.setBackgroundDrawable(cd);
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popLayout = (RelativeLayout) popupView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) popupView.findViewById(R.id.loadingpar);
        upLocationList = (ListView) popupView.findViewById(R.id.uplocationlistView);
        popLayout.setOnClickListener(this);

        // This listener replaces the one set just above, so a tap on the dimmed layout only
        // dismisses the popup.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonLocationPopup != null) {
                    if (commonLocationPopup.isShowing()) {
                        commonLocationPopup.dismiss();
                    }
                }
            }
        });

        upLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Targets 0 and 1 read the cached common locations, target 2 reads the reason
                // list; the ListView shows whichever adapter was set last, so locationTarget must
                // match the list that was opened.
                if (locationTarget == 0 || locationTarget == 1) {
                    UpLocationModel upLocationModel = upLocations.get(position);
                    if (upLocationModel != null) {
                        if (locationTarget == 0) {
                            upLocationEdit.setText(upLocationModel.getAddress());
                            commonLocationPopup.dismiss();
                        } else if (locationTarget == 1) {
                            downLocationEdit.setText(upLocationModel.getAddress());
                            commonLocationPopup.dismiss();
                        }
                    }
                } else {
                    UpLocationModel upLocationModel = reasonLocations.get(position);
                    if (upLocationModel != null) {
                        reasonEdit.setText(upLocationModel.getAddress());
                        commonLocationPopup.dismiss();
                    }
                }
            }
        });

    }


    /**
     * Acts as a toggle. On the first open the locations are fetched with loadingLayout as the
     * progress view; an empty reply closes the popup with a message, and later opens reuse the
     * cache.
     */
    private void showCommonLocations() {
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else {
            commonLocationPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (upLocations == null || upLocations.size() == 0) {
                HttpRequestTask task = new HttpRequestTask(this, loadingLayout);
                task.setRequestType(1);
                task.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> paramMap) {


                        Map<String, Object> modelMap = JsonUtils.toMap(resultMap.get("model").toString());
                        String listString = modelMap.get("list").toString();
                        List<UpLocationModel> models = JsonUtils.fromJson(listString, new TypeToken<List<UpLocationModel>>() {
                        });
                        System.out.println("taskPOJOList: " + (models == null ? 0 : models.size()));

                        if (models != null && models.size() != 0) {
                            upLocations = models;
                            UpLocationAdapter adapter = new UpLocationAdapter(ApplyChangxingUpdateActivity.this, upLocations);
                            upLocationList.setAdapter(adapter);
                        } else {
                            dismissLocationPopup();
                            showMessage(getString(R.string.nouplocation));
                        }
                    }

                });
                task.execute(ApiConstants.COMMON_LOCATION_URL, null);
            } else {
                UpLocationAdapter adapter = new UpLocationAdapter(ApplyChangxingUpdateActivity.this, upLocations);
                upLocationList.setAdapter(adapter);

            }
        }
    }

    /**
     * Request code 0; the current choice and the full type list travel to the picker so it can
     * restore them, and the picker returns both.
     */
    private void openCarSelect() {
        Intent intent = new Intent(this, MySelectCarSelfActivity.class);
        intent.putExtra("carSelect", 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeList);
        bundle.putString("userid", userId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void openDriverSelect() {
        // A car id goes to the driver picker only when exactly one car is chosen and its
        // iszhuanche is "1"; otherwise carids is empty.
        String selectCarId = "";
        if (selectedCarModels != null && selectedCarModels.size() == 1) {
            String iszhuanche = selectedCarModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                selectCarId = selectedCarModels.get(0).getId();
            }
        }
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", selectCarId);
        intent.putExtras(bundle);
        // Request code 1; the reply is read in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 (drivers), 0 (cars) and 9 (map location) need only non-null data and ignore
        // resultCode; 12 (gallery) and 11 (camera) need RESULT_OK.
        if (requestCode == 1 && data != null) {
            // The old list is emptied, then the field is pointed at the list returned by the
            // picker.
            driverList.clear();
            driverList = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverAdapter driverAdapter = new DriverAdapter(ApplyChangxingUpdateActivity.this, driverList);
            driverGrid.setAdapter(driverAdapter);
        } else if (requestCode == 0 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                selectedCarModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeList = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyChangxingUpdateActivity.this, selectedCarModels,true);
                carTypeGrid.setAdapter(carTypeAdapter);
            }
        } else if (requestCode == 9) {
            if (data != null) {
                String typeid = data.getStringExtra("location");
                if (locationTarget == 1) {
                    downLocationEdit.setText(typeid);
                } else if (locationTarget == 0) {
                    upLocationEdit.setText(typeid);
                }
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            if(data!=null && data.getData() != null) {
                // 选择图片成功后的处理
                photoUri = data.getData();
            }

            // The Uri is turned into a file path and uploaded in the background.
            File file = FileUtils2.uriToFile(photoUri, this);

            new PicUploadTask().execute(file.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL);
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // 拍照成功后的处理
            if (FileUtils2.hasSdcard()) {
                // The camera wrote to this fixed file in takePhoto, so the same path is uploaded;
                // without external storage only a message is shown.
                photoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");

                new PicUploadTask().execute(photoFile.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL);

            } else {
                showMessage(getString(R.string.nosdcard));
            }

        }
    }


    /**
     * Takes (file path, upload url): the upload runs off the UI thread and the reply is handled on
     * it, with a loading dialog shown between onPreExecute and handleUploadResult.
     */
    private class PicUploadTask extends AsyncTask<String, Void,String> {

        protected void onPreExecute() {
            DialogUtils.showLoading(ApplyChangxingUpdateActivity.this, getString(R.string.loadingnow));
        }

        protected String doInBackground(String... strings) {
            return uploadFile(strings);
        }

        protected void onPostExecute(String jsonString) {
            handleUploadResult(jsonString);
        }

        protected String uploadFile(String... str) {

            String pathtfile = str[0];
            String targetUrl = str[1];

            return FileUtils2.uploadFile(pathtfile, targetUrl);
        }

        /**
         * The reply's result field holds the uploaded url; an empty value or "sessionfail" counts
         * as failure. With three pictures and the add entry, [p1, p2, p3, add] becomes [p1, p2,
         * p3, new, add] and removing index 4 leaves [p1, p2, p3, new]; with fewer, the new picture
         * goes just before the add entry.
         */
        protected void handleUploadResult(String result){
            DialogUtils.dismissLoading();
            if(result != null){
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    uploadedPicUrl = jsonObject.getString("result");
                    if (!TextUtils.isEmpty(uploadedPicUrl)
                            && !"sessionfail".equals(uploadedPicUrl)) {
                        attachNames.add(attachNames.size(), getString(R.string.attach_picture));
                        attachUrls.add(attachUrls.size(), uploadedPicUrl);
                        if (picItems.size() < 4) {
                            picItems.add(picItems.size() - 1, new TroubleBean(true, uploadedPicUrl));
                        } else if(picItems.size() == 4) {
                            picItems.add(picItems.size() - 1, new TroubleBean(true, uploadedPicUrl));
                            picItems.remove(4);
                        }
                        picAdapter.notifyDataSetChanged();
                        showMessage(getString(R.string.shangchuansuccess));
                    }else{
                        showMessage(getString(R.string.shangchuanfail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.shangchuanfail));
                }

            }else{
                showMessage(getString(R.string.shangchuanfail));
            }
        }
    }

    private TextView usePersonNameView;

    private EditText personNumEdit;
    private EditText useCarLongEdit;
    private EditText upLocationEdit;
    private EditText reasonEdit;
    private ContainsEmojiEditText remarkEdit;
    private Button upLocationButton;
    private Button submitButton;
    private Button reasonButton;
    private EditText downLocationEdit;

    /**
     * Joins ids with "|" and no trailing separator, e.g. [7, 9] gives "7|9"; a null or empty list
     * gives "".
     */
    private String joinDriverIds(List<DriverModel> driverList) {
        String ids = "";
        if (driverList != null && driverList.size() != 0) {
            for (int i = 0; i < driverList.size(); i++) {
                if (i == driverList.size() - 1) {
                    ids = ids + driverList.get(i).getId();
                } else {
                    ids = ids + driverList.get(i).getId() + "|";
                }
            }
        }
        return ids;
    }

    /**
     * Same "|" join for car ids, e.g. [3] gives "3"; this string is what submit checks to require
     * at least one car.
     */
    private String joinCarIds(List<CarTypeModel> carTypeModels) {
        String ids = "";
        if (carTypeModels != null && carTypeModels.size() != 0) {
            for (int i = 0; i < carTypeModels.size(); i++) {
                if (i == carTypeModels.size() - 1) {
                    ids = ids + carTypeModels.get(i).getId();
                } else {
                    ids = ids + carTypeModels.get(i).getId() + "|";
                }
            }
        }
        return ids;
    }

    /**
     * True when any chosen car has iszhuanche "1"; submit then requires at least one driver.
     */
    private boolean hasZhuancheCar(List<CarTypeModel> carTypeModels) {
        if (carTypeModels != null && carTypeModels.size() != 0) {
            for (int i = 0; i < carTypeModels.size(); i++) {
                String iszhuanche = carTypeModels.get(i).getIszhuanche();
                if ("1".equals(iszhuanche)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With isId true the items are "|"-joined with no trailing separator, e.g. [u, v] gives "u|v".
     * Otherwise each item gets its 1-based position, ".jpg" and "|", the last included, e.g. [N,
     * N] gives "N1.jpg|N2.jpg|". An empty list gives "".
     */
    private String joinAttachments(List<String> list, boolean isId){
        String result = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                if (isId) {
                    result = result + list.get(i);
                } else {
                    result = result + list.get(i) + (i + 1) + ".jpg|";
                }
            } else {
                if (isId) {
                    result = result + list.get(i) + "|";
                } else {
                    result = result + list.get(i) + (i + 1) + ".jpg|";
                }
            }
        }
        return result;
    }

    /**
     * Reads the current text back into the fields, then checks the requirements in order and shows
     * only the first failing one; attachments are optional, and a driver is required only when a
     * car with iszhuanche "1" is chosen.
     */
    private void checkAndSubmit() {
        levelValue = levelView.getText().toString().trim();
        String useCarSpan = useCarSpanView.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        startUseTime = useTimeView.getText().toString().trim();
        String personNum = personNumEdit.getText().toString().trim();
        String useCarLong = useCarLongEdit.getText().toString().trim();
        upPlace = upLocationEdit.getText().toString().trim();
        String downPlace2 = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();

        String useNum = joinDriverIds(driverList);
        String useCar = joinCarIds(selectedCarModels);
        String usePicPath = joinAttachments(attachUrls, true);
        String usePicNames = joinAttachments(attachNames, false);

        boolean isSelfCar = hasZhuancheCar(selectedCarModels);
        // An empty deptName also covers the "-1" reset from the department list, so no department
        // means no submit.
        if (TextUtils.isEmpty(deptId)
                || TextUtils.isEmpty(deptName)) {
            showMessage(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(personName)) {
            showMessage(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(startUseTime)) {
            showMessage(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(personNum)) {
            showMessage(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(useCarLong)) {
            showMessage(getString(R.string.shichangnotnull));
        } else if(TextUtils.isEmpty(upPlace)) {
            showMessage(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downPlace2)) {
            showMessage(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showMessage(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(remark)) {
            showMessage(getString(R.string.beizhunull));
        } else if (TextUtils.isEmpty(useCar)) {
            showMessage(getString(R.string.carnull));
        } else if (isSelfCar && TextUtils.isEmpty(useNum)) {
            showMessage(getString(R.string.selectzhuanchedriver));
        }
        else {
            showOrderConfirm(usePicNames, usePicPath, levelValue, scopeValue, useCarSpan, deptId, deptName, personId, personName, phone, startUseTime, personNum, useCarLong,
                    dayUnitValue, upPlace, downPlace2, reason, remark, useCar, useNum);
        }
    }

    private void showOrderConfirm(final String useCarPicNames, final String useCarPicPaths, final String levelValue, final String scopeValue, String useCarSpan, final String deptId, final String deptName, final String personId, final String personName,
                                  final String phone, final String startUseTime, final String personNum, final String useCarLong, final String dayUnitValue,
                                  final String upPlace, final String downPlace2, final String reason, final String remark, final String useCar, final String useNum) {

        // The index parameter comes from the mCurrentTab value in the currentposition preferences,
        // empty when absent.
        final String currentTab;
        String mCurrentTab = ApplyChangxingUpdateActivity.this.getSharedPreferences("currentposition",
                Context.MODE_PRIVATE).getString("mCurrentTab", "");
        currentTab = mCurrentTab;
        Log.e("ApplyState", "mCurrentTab: " + currentTab);
        View root1 = View.inflate(ApplyChangxingUpdateActivity.this, R.layout.car_easy_driver_applycar_dialog_show, null);

        final Dialog dialog = DialogUtils.createDialog(ApplyChangxingUpdateActivity.this, root1, getString(R.string.orderdetails), 1.0f, 0.5f);
        TextView leveltask = (TextView) root1.findViewById(R.id.leveltask_dialog);
        TextView usecarspan = (TextView) root1.findViewById(R.id.usercarspan_dialog);
        leveltask.setVisibility(View.GONE);
        TextView userdepte = (TextView) root1.findViewById(R.id.userdepte_dialog);
        TextView user_person = (TextView) root1.findViewById(R.id.userperson_dialog);
        TextView userpersonphone = (TextView) root1.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime = (TextView) root1.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum = (TextView) root1.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong = (TextView) root1.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation = (TextView) root1.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocation = (TextView) root1.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason = (TextView) root1.findViewById(R.id.userreason_dialog);
        TextView userbeizhu = (TextView) root1.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcar = (TextView) root1.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver = (TextView) root1.findViewById(R.id.userselectdriver_dialog);
        Button submit_button = (Button) root1
                .findViewById(R.id.submit_dialog);// 提交订单
        Button cancel_button = (Button) root1.findViewById(R.id.cancel_button);// 取消
        leveltask.setText(levelValue);
        usecarspan.setText(useCarSpan);
        userdepte.setText(deptName);
        user_person.setText(personName);
        userpersonphone.setText(phone);
        usercartime.setText(startUseTime);
        userpersonnum.setText(personNum);
        // Shows the same number-plus-unit text that is sent as days.
        usercarlong.setText(useCarLong + dayUnitValue);
        useruplocation.setText(upPlace);
        userdowmlocation.setText(downPlace2);
        userreason.setText(reason);
        userbeizhu.setText(remark);

        // Cars are listed as comma-joined getCarno values and drivers as comma-joined names.
        String carshow = "";
        if (selectedCarModels != null) {
            for (int i = 0; i < selectedCarModels.size(); i++) {
                if (i == selectedCarModels.size() - 1) {
                    carshow = carshow + selectedCarModels.get(i).getCarno();
                } else {
                    carshow = carshow + selectedCarModels.get(i).getCarno() + ",";
                }
            }
        }
        userselectcar.setText(carshow);

        String drivershow = "";
        if (driverList != null) {
            for (int i = 0; i < driverList.size(); i++) {
                if (i == driverList.size() - 1) {
                    drivershow = drivershow + driverList.get(i).getName();
                } else {
                    drivershow = drivershow + driverList.get(i).getName() + ",";
                }
            }
        }
        Log.e("ApplyOrder", "fanweiselect:" + scopeValue);
        userselectdriver.setText(drivershow);
        submit_button
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Map<String, String> params = new HashMap<String, String>();
                        // An empty orderSn creates a new application with an empty sn; otherwise
                        // the same sn is sent back for editing.
                        if (TextUtils.isEmpty(orderSn)) {
                            params.put("sn", "");
                            params.put("viewType", "appCreateView");
                        } else {
                            params.put("sn", orderSn);
                            params.put("viewType", "appEditView");
                        }


                        params.put("days", useCarLong + dayUnitValue);
                        params.put("renshu", personNum);
                        params.put("startusetime", startUseTime);
                        params.put("upplace", upPlace);
                        params.put("downplace", downPlace2);
                        params.put("reason", reason);
                        params.put("selectcar", useCar);
                        params.put("selectdriver", useNum);
                        params.put("usepersonphone", phone);
                        params.put("useperson", personName);
                        params.put("level", levelValue);
                        params.put("scope", scopeValue);
                        params.put("user", personId);
                        params.put("beizu", remark);
                        params.put("index", currentTab);
                        // The scope code goes out twice, as scope and as vehicleRange.
                        params.put("vehicleRange", scopeValue);
                        params.put("mfilename_str", useCarPicNames);
                        params.put("mfileurl_str", useCarPicPaths);

                        params.put("ycrJson", CommonUtils.toJson(usePersons));
                        HttpRequestTask task = new HttpRequestTask(ApplyChangxingUpdateActivity.this, null);
                        task.setRequestType(0);
                        task.setCallback(new HttpRequestTask.ResultCallback() {
                            @Override
                            public void onResult(Map<String, Object> resultMap, Map<String, String> paramMap) {
                                if (resultMap != null) {
                                    String result = (String) resultMap.get("result");
                                    String message = (String) resultMap.get("message");
                                    // Success shows the server message and closes the screen;
                                    // "fail" shows a dialog; any other result changes nothing.
                                    if ("success".equals(result)) {

                                        Toast.makeText(ApplyChangxingUpdateActivity.this, message, Toast.LENGTH_SHORT).show();

                                        finish();
                                    } else if ("fail".equals(result)) {
                                        DialogUtils.showMessageDialog(ApplyChangxingUpdateActivity.this, message);
                                    }
                                }
                            }

                        });
                        task.execute(ApiConstants.APPLY_SUBMIT_URL, params);
                    }
                });

        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

    }


    /**
     * Toggles the shared popup; each open rebuilds reasonLocations from
     * R.array.apply_carreason_list, wrapping every text as an address so UpLocationAdapter can
     * show it, and a tap writes it into the reason field because locationTarget is 2.
     */
    private void showReasonList() {
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else {
            commonLocationPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            String[] reasons = getResources().getStringArray(R.array.apply_carreason_list);
            reasonLocations.clear();
            for(String reason : reasons){
                UpLocationModel upLocationModel = new UpLocationModel();
                upLocationModel.setAddress(reason);
                reasonLocations.add(upLocationModel);
            }

            UpLocationAdapter adapter = new UpLocationAdapter(ApplyChangxingUpdateActivity.this, reasonLocations);
            upLocationList.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch that opens a location or reason list sets locationTarget first, because the
        // popup's item listener and onActivityResult both read it.
        switch (v.getId()) {
            case R.id.submit://提交订单
                checkAndSubmit();
                break;
            case R.id.txt_usecartime:
                showDatePopup();
                break;
            case R.id.dingweilocationicon:
                locationTarget = 0;
                openLocationSelect();
                break;
            case R.id.btn_common://常用地点
                locationTarget = 0;
                showCommonLocations();
                break;
            case R.id.btn_common_down:
                locationTarget = 1;
                showCommonLocations();
                break;
            case R.id.selectcartype:
                openCarSelect();
                break;
            case R.id.selectdriver:
                openDriverSelect();
                break;
            case R.id.dingweilocationicon_down:
                locationTarget = 1;
                openLocationSelect();
                break;
            case R.id.btn_common_reason:
                locationTarget = 2;
                showReasonList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume below so the statistics library sees each visible
        // period of this screen.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }


    /**
     * Draws picItems: flagged entries are pictures loaded from attachUrls at the same position,
     * which holds because pictures sit at the front of picItems in the same order; the unflagged
     * entry is the add button. A new row view is inflated on every call.
     */
    public class TroublePicAdapter extends BaseAdapter {
        private List<TroubleBean> items;
        private Context context;
        private boolean readOnly = false;

        public TroublePicAdapter(List<TroubleBean> items, Context context, boolean readOnly) {
            this.items = items;
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int location) {
            return items != null ? items.get(location) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TroubleBean item = items.get(position);
            View view = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);

            ImageView picItem = (ImageView) view.findViewById(R.id.pic_item);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);

            final boolean hasPic = item.isFlag();
            Log.d("ApplyPic", "flag: " + hasPic);

            if (!readOnly) {

                if (hasPic) {
                    // Glide loads the uploaded url with a placeholder, caching the source on disk
                    // at immediate priority.
                    Glide.with(ApplyChangxingUpdateActivity.this)
                            .load(attachUrls.get(position))
                            .placeholder(R.mipmap.car_easy_add_loading_icon)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE)
                            .into(picItem);
                    delete.setVisibility(View.VISIBLE);
                } else {
                    picItem.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    delete.setVisibility(View.GONE);
                }

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With four entries (four pictures, or three plus add) the picture is
                        // removed from all three lists, and the add entry is appended only when
                        // three pictures remain: [a, b, c, d] minus b gives [a, c, d, add], while
                        // [a, b, c, add] minus a gives [b, c, add]. With fewer entries the add
                        // entry is already present.
                        if (hasPic) {
                            if (picItems.size() == 4) {
                                picItems.remove(position);
                                attachUrls.remove(position);
                                attachNames.remove(position);
                                if (countPics(picItems) == 3) {
                                    picItems.add(picItems.size(), new TroubleBean(false, BitmapFactory
                                            .decodeResource(getResources(),
                                                    R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if (picItems.size() < 4) {
                                picItems.remove(position);
                                attachUrls.remove(position);
                                attachNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }

                    }
                });

                picItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add entry opens the camera-or-gallery choice; a picture opens
                        // GalleryActivity on it.
                        if (!hasPic) {
                            showPicSourceDialog();
                        } else {
                            int[] location = new int[2];
                            // 获取app内容项Y坐标
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // 仅 android 4.4 以上才考虑状态栏
                                Rect outRect1 = new Rect();
                                // 获取状态栏的高度
                                ((Activity) (context)).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
                                int mapY = outRect1.top;

                                v.getLocationOnScreen(location);
                                location[1] = (mapY + location[1]);
                            } else {
                                v.getLocationOnScreen(location);
                            }
                            v.invalidate();
                            int width = v.getWidth();
                            int height = v.getHeight();


                            // The viewer gets every url, the tapped position, and the tapped
                            // view's on-screen position and size; overridePendingTransition(0, 0)
                            // turns off the window animation.
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("PHOTO_SOURCE_ID", toStringArray(attachUrls));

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
            } else {
                // The read-only branch draws the bitmap held in the entry itself.
                picItem.setImageBitmap(items.get(position).getBitmap());
                delete.setVisibility(View.GONE);
            }


            return view;
        }
    }

    /**
     * Returns null for a null or empty list, otherwise a same-order array copy.
     */
    private String[] toStringArray(List<String> attactUrlList) {
        String[] urlArr = null;
        if (attactUrlList != null && attactUrlList.size() != 0) {
            urlArr = new String[attactUrlList.size()];
            for (int i = 0; i < attactUrlList.size(); i++) {
                urlArr[i] = attactUrlList.get(i);
            }
        }
        return urlArr;
    }

    /**
     * Counts only flagged entries, so the add placeholder is not counted as a picture.
     */
    private int countPics(List<TroubleBean> troubleBeans) {

        int count = 0;
        for (TroubleBean troubleBean : troubleBeans) {
            if (troubleBean.isFlag()) {
                count++;
            }
        }
        return count;
    }

    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The date extra becomes both startUseTime and the start-time text; broadcasts with
            // another action are ignored.
            String action = intent.getAction();
            if (action.equals("com.zkml.careasydriverapp.dateselectaction")) {

                startUseTime = intent.getStringExtra("date");
                Log.e("ApplyState", "flag: " + dateFlag);
                useTimeView.setText(startUseTime);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onCreate.
        super.onDestroy();
        unregisterDateReceiver();
    }

    private class ReasonTagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Single selection: the previously chosen tag is re-enabled and the clicked one
            // disabled. On the first click the clicked tag is both previous and current, so it
            // just ends up disabled. The tag text replaces whatever is in the reason field.
            TextView currentTextView = (TextView) v;
            if (selectedReasonView == null) {
                selectedReasonView = currentTextView;
            } else {
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = currentTextView;
            selectedReasonView.setEnabled(false);
            String userCarReason = currentTextView.getText().toString();
            reasonEdit.setText(userCarReason);
        }
    }

    private void showPicSourceDialog() {
        // The first button opens the camera and the second the gallery; each closes the dialog
        // after starting its screen.
        String title = DialogUtils.getResString(this, R.string.upload_pic2);
        String negative = DialogUtils.getResString(this, R.string.cancel);

        DialogUtils.showAlert(this, title, null, new ConfirmDialog.AlertButtonListener() {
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
        }, negative, "", 5);
    }

    private void pickFromGallery() {
        // Request code 12; onActivityResult uploads the chosen image.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 12);
    }

    /**
     * 从相机获取
     */
    private void takePhoto() {
        // With external storage the camera writes to head_photo.jpg there, the same path
        // onActivityResult uploads for request code 11.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils2.hasSdcard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent, 11);
    }
}
