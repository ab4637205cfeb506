/*
 * Screen for filling in and submitting a vehicle-use application. It builds a new application, or
 * edits an existing order when an order serial arrives in the launch extras; that order is loaded
 * from the server and copied into the form. onCreate wires the views, reads the stored user
 * profile, and builds drop-downs for vehicle range, date unit, department and passenger. It also
 * starts the department and order requests, and choosing a department triggers the passenger
 * request. Cars, drivers and locations come back from other screens through onActivityResult, the
 * start time through a broadcast, and pictures through an upload task that keeps pictures,
 * attachUrls and attachNames aligned. submitApply validates the form and shows a confirmation
 * dialog, and only its confirm button sends the request and closes the screen on success.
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
import android.graphics.Bitmap;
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
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.network.HttpRequestTask;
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
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.CommonUtils;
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
 * Form state lives in fields shared by click handlers, drop-down listeners, request callbacks and
 * onActivityResult. submitApply re-reads most text inputs at submit time. The fields therefore
 * mostly carry selections with no text box of their own: department, passenger, cars, drivers and
 * attachments.
 */
public class ApplyCarToHuangshanZhifaActivity extends  BaseActivity implements View.OnClickListener{
    private LinearLayout locationLayout;
    private LinearLayout downLocationLayout;
    /**
     * Last location returned by the location screen; submitApply overwrites it with the trimmed
     * pickup text.
     */
    private String location;
    private ProgressBar locationProgress;
    private NoScrollGridView carTypeGrid;
    private EditText upLocationEdit;
    private Button commonUpButton;
    private AutoCompleteTextView downLocationEdit;
    private DatePickerPopup datePicker;
    /**
     * One drop-down reused for every passenger list; loadUsePersons gives it a new adapter each
     * time a department's people are requested.
     */
    DropDownPopup personPopup;
    private DateSelectReceiver dateReceiver;
    private String organId;
    private String userId;
    private TextView deptText;
    private String deptId;
    private String[] useCarOptions;
    private String[] dateUnits;
    private RelativeLayout carTypeLayout;
    /**
     * Day-restriction flag and time limit from the department response. A dayRestrict of "2"
     * switches the date picker to the restricted maximum; otherwise timeLimit is used.
     */
    private String dayRestrict = "0";
    private String timeLimit = "0";
    /**
     * Vehicle-range code sent as vehicleRange: the chosen option's index plus two, so "2" for the
     * first option.
     */
    private String carTypeCode;
    private List<CarTypeModel> carTypeModels;
    /**
     * Chosen cars or car types. Filled from the edited order or from the car selection screen,
     * joined into the selectcar parameter, and checked for transfer cars before submit.
     */
    private List<CarTypeModel> selectedCars;
    private NoScrollGridView driverGrid;
    private Button submitButton;
    private RelativeLayout driverLayout;
    /**
     * Driver ids handed to the driver selection screen so it can preselect them; set from the
     * edited order or from that screen's result.
     */
    private List<String> selectedDriverIds;
    private LinearLayout loadingLayout;
    private EditText personNumEdit;
    private EditText useLengthEdit;
    private Button commonDownButton;
    private EditText phoneEdit;
    private PopupWindow commonLocationPopup;
    private View popupView;
    private TextView carTypeText;
    private TextView usePersonText;
    private RelativeLayout popLayout;
    private ListView upLocationList;
    /**
     * Cached common-location list; once it is non-empty, toggleLocationPopup reuses it instead of
     * requesting again.
     */
    private List<UpLocationModel> upLocations = new ArrayList<UpLocationModel>();
    private GridView picGridView;
    private TroubleAdapter troubleAdapter;

    /**
     * Parallel to the uploaded entries of pictures: index i here matches pictures entry i, which
     * TroubleAdapter relies on when it loads attachUrls.get(position).
     */
    private List<String> attachUrls = new ArrayList<String>();
    private List<String> attachNames = new ArrayList<String>();

    private EditText reasonEdit;
    private File headPhotoFile;
    private Uri photoUri;
    private String uploadResult;
    /**
     * Thumbnail slots for the picture grid: uploaded pictures (flag true) first, then one
     * add-picture placeholder (flag false) while fewer than four are uploaded. The upload, load
     * and delete paths keep it at four entries or fewer.
     */
    private List<TroubleBean> pictures = new ArrayList<TroubleBean>();
    private TextView useTimeText;
    /**
     * Passenger list managed by UserPersonPicker; its callback replaces it, and submit sends it as
     * JSON in ycrJson.
     */
    private List<UseCarPersonBean> usePersons = new ArrayList<>();
    private TextView userPersonNameText;
    private String titleName;
    /**
     * Order serial: empty for a new application, otherwise the order being edited. It decides
     * between the create and edit view type on submit.
     */
    private String orderSn;
    private EditText remarkEdit;
    private List<DriverModel> drivers = new ArrayList<DriverModel>();
    private String useTime;
    /**
     * Tells the shared location handlers which field to fill: true for drop-off, false for pickup.
     * onClick sets it before the popup or the location screen opens.
     */
    private boolean isDownLocation = false;
    private ProgressBar deptProgress;
    private ProgressBar personProgress;
    private Context activityContext;
    /**
     * Preset reason button currently shown as chosen, which means disabled.
     */
    private TextView lastClickedView;
    private String[] userCarReasons;
    private LinearLayout reasonContainer;
    private String usePersonName;
    private String usePersonId;
    private TextView dateUnitText;
    /**
     * Date unit appended to the use length in the days parameter.
     */
    private String dateUnit;
    private String phone;
    private boolean timeFlag = false;
    private String deptName;




    /**
     * Sets the picker's maximum selectable time. A dayRestrict of "2" selects
     * ApiConstants.RESTRICTED_MAX_TIME; any other value uses timeLimit parsed as an integer. An
     * empty timeLimit leaves the current maximum, and a non-numeric one makes parseInt throw
     * NumberFormatException.
     */
    private void setDayLimit(String dayRestrict, String timeLimit) {
        if(!TextUtils.isEmpty(dayRestrict) && "2".equals(dayRestrict)){
            datePicker.maxSelectTime = ApiConstants.RESTRICTED_MAX_TIME;
        } else{
            if(!TextUtils.isEmpty(timeLimit)){
                datePicker.maxSelectTime = Integer.parseInt(timeLimit);
            }
        }
    }

    private void initAdapter() {
        // readOnly false makes each cell clickable for delete, add or full view. The adapter
        // shares the pictures list, so changes to that list appear after notifyDataSetChanged.
        troubleAdapter = new TroubleAdapter(pictures, this, false);
        picGridView.setAdapter(troubleAdapter);
    }

    /**
     * Splits the stored days value into number and unit. The unit is whichever of dateUnits[0] or
     * dateUnits[2] the text ends with, ignoring case, or else dateUnits[1]. For example, "3"
     * followed by dateUnits[2] gives unit dateUnits[2] and number "3".
     */
    private void fillUseDays(UpdateOrderBean model) {
        String days = model.getDays();
        if(!TextUtils.isEmpty(days)){
            String unit = null;
            String lower = days.toLowerCase();
            if(lower.endsWith(dateUnits[0].toLowerCase())){
                unit = dateUnits[0];
            } else if(lower.endsWith(dateUnits[2].toLowerCase())){
                unit = dateUnits[2];
            } else{
                // Fallback: a value ending in neither of the other units is treated as
                // dateUnits[1], even when that unit does not appear in the text.
                unit = dateUnits[1];
            }
            String number = null;
            if(!TextUtils.isEmpty(unit)){
                dateUnit = unit;
                dateUnitText.setText(unit);
                // The number is everything before the first occurrence of the unit text, or the
                // whole value when the unit is absent.
                int end = lower.indexOf(unit.toLowerCase());
                number = end >= 0 ? days.substring(0, end) : days;
            }
            if(!TextUtils.isEmpty(number)){
                useLengthEdit.setText(number);
            }
        }
    }


    /**
     * Routes these views to onClick; the reason buttons, drop-down labels and location popup use
     * their own listeners.
     */
    private void setClickListeners() {
        useTimeText.setOnClickListener(this);
        commonUpButton.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonDownButton.setOnClickListener(this);
        downLocationLayout.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_apply_to_xuanchengzhifa);
        // Order matters. Views must exist before initData writes the phone field, and initData
        // reads titleName before initActionBar shows it. initData also loads dateUnits before the
        // date-unit drop-down and any order filling use them.
        initViews();
        initData();
        setClickListeners();
        initActionBar();
        registerDateReceiver();

        initCarTypeSpinner();
        // Starts the department request; its result also sets the date picker's time limit.
        loadDepartments();
        initReasonButtons();
        initLocationPopup();
        // The date-unit drop-down starts on its first entry here, before loadEditOrder runs, so it
        // does not overwrite a unit later filled from an edited order.
        initDateUnitSpinner();
        loadEditOrder();
        // loadAttachments calls notifyDataSetChanged on troubleAdapter, which is created here.
        initAdapter();
        initUserPersonPicker();

    }

    private void initViews() {
        Log.e("applycar", "initView");
        activityContext = this;
        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        reasonContainer = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        useTimeText = (TextView) findViewById(R.id.txt_usecartime);
        deptText = (TextView) findViewById(R.id.usepersondept);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        commonUpButton = (Button) findViewById(R.id.btn_common);
        // The date picker and passenger drop-down are created here, before setDayLimit and
        // loadUsePersons use them.
        datePicker = new DatePickerPopup(this);
        dateUnitText = (TextView) findViewById(R.id.danwei_time_value);
        locationLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
        downLocationLayout = (LinearLayout) findViewById(R.id.dingweilocationicon2);
        carTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        driverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useLengthEdit = (EditText) findViewById(R.id.txt_usecarlong); // 用车天数,持续时间
        CommonUtils.limitLength(useLengthEdit, 10);
        downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
        remarkEdit = (EditText) findViewById(R.id.ed_beizhu);
        usePersonText = (TextView) findViewById(R.id.useperson);
        submitButton = (Button) findViewById(R.id.submit);
        commonDownButton = (Button) findViewById(R.id.btn_common_down);
        personPopup = new DropDownPopup(this);
        carTypeText = (TextView) findViewById(R.id.usecarspan);
        picGridView = (GridView) findViewById(R.id.picgridview);
        userPersonNameText = (TextView) findViewById(R.id.usepersonName);

    }

    private void initData() {
        useCarOptions = getResources().getStringArray(R.array.usecar_list);
        userCarReasons = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        // The stored user profile supplies three values: the default phone, the user id passed to
        // the car and driver screens, and the organisation id for the department request. Each
        // defaults to an empty string when absent.
        SharedPreferences preferences = DialogUtils.getPreferences(this, "user_info_car");
        phone = preferences.getString("phone","");
        userId = preferences.getString("id", "");
        organId = preferences.getString("organid","");
        phoneEdit.setText(phone);

        dateUnits = getResources().getStringArray(R.array.datedanwei);
        carTypeModels = new ArrayList<>();
        selectedCars = new ArrayList<>();

        // 获取传值, 有可能为编辑入口, 也有可能为新建入口
        readIntentExtras();
        // Seeds the grid with the add-picture placeholder. It must stay the last entry, because
        // uploads insert before it.
        pictures.add(new TroubleBean(false,
                BitmapFactory.decodeResource(getResources(),
                        R.mipmap.car_easy_add_parcar_icon)));
    }

    /**
     * Leaves titleName and orderSn null when there is no intent or no extras; loadEditOrder then
     * turns a null orderSn into an empty string.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null == intent){
            return;
        }
        Bundle extras = intent.getExtras();
        if (null == extras){
            return;
        }
        // sn值为空是新建界面
        titleName = extras.getString("titlename");
        orderSn = extras.getString("sn"); // 注意这里的key是sn

    }

    /**
     * 初始化头部
     */
    private void initActionBar() {
        // 自定义 ActionBar
        ActionBar abar = getActionBar();
        abar.setCustomView(R.layout.action_bar_back_title);
        TextView bartv = (TextView) abar.getCustomView().findViewById(R.id.actionbar_title);
        // Falls back to the generic apply-car title when no title was passed.
        if(TextUtils.isEmpty(titleName)){
            bartv.setText(getResources().getString(R.string.applycar));
        } else{
            bartv.setText(titleName);
        }

        bartv.setEllipsize(TextUtils.TruncateAt.END);
        Button left_btn = (Button) abar.getCustomView().findViewById(R.id.btn_title_back);
        bartv.setFocusable(true);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 直接返回
                finish();
            }
        });
        // Shows only the custom view, so the custom back button and title replace the default bar
        // content.
        abar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initUserPersonPicker() {
        // UserPersonPicker is a shared instance. It receives this activity and the current
        // passenger list, and its callback replaces usePersons and the shown names.
        UserPersonPicker.getInstance()
                .with(this)
                .setPersons(usePersons)
                .setCallback(new UserPersonPicker.UsePersonCallback() {
                    @Override
                    public void onSelected(List<UseCarPersonBean> models, String name) {
                        usePersons = models;
                        userPersonNameText.setText(name);
                    }
                });
    }

    private void initCarTypeSpinner() {
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < useCarOptions.length; i++) {
            items.add(useCarOptions[i]);
        }
        final OptionListAdapter optionAdapter = new OptionListAdapter(this, items);
        // Index 0 is preselected, matching the label and carTypeCode set just below.
        optionAdapter.setItems(items, 0);
        carTypeText.setText(useCarOptions[0]);
        carTypeCode = "2";

        final DropDownPopup dropDown = new DropDownPopup(this);
        dropDown.setAdapter(optionAdapter);
        dropDown.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if(position >= 0 && position <= items.size()){
                    String item = (String) items.get(position);
                    carTypeText.setText(item.toString());
                    // Worked value: tapping the third option (position 2) stores "4".
                    carTypeCode = "" + (position + 2);
                }
            }
        });
        carTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDown.setWidth(carTypeText.getWidth());
                dropDown.showAsDropDown(carTypeText);
            }
        });
    }

    private void initReasonButtons() {
        Log.e("applycar", "initUserCarReasonView");
        for(int i= 0; i < userCarReasons.length; i++){
            // Each preset reason becomes its own inflated button, appended to reasonContainer in
            // array order; the tag records its index.
            View buttonView = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView reasonText = (TextView) buttonView.findViewById(R.id.tv);
            reasonText.setText(userCarReasons[i]);
            reasonText.setTag("" + i);
            reasonText.setOnClickListener(new PresetReasonClickListener());
            reasonContainer.addView(buttonView);
        }

    }

    private void initDateUnitSpinner() {
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < dateUnits.length; i++) {
            items.add(dateUnits[i]);
        }
        final OptionListAdapter optionAdapter = new OptionListAdapter(this, items);
        optionAdapter.setItems(items, 0);
        dateUnitText.setText(dateUnits[0]);
        dateUnit = dateUnits[0];

        final DropDownPopup dropDown = new DropDownPopup(this);
        dropDown.setAdapter(optionAdapter);
        dropDown.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if(position >= 0 && position <= items.size()){
                    String item = (String) items.get(position);
                    dateUnitText.setText(item.toString());
                    // Stores the lowercase form of the chosen unit while the label keeps the
                    // original text. The initial value taken from dateUnits[0] is not lowercased.
                    dateUnit = item.toLowerCase();
                }
            }
        });
        dateUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDown.setWidth(dateUnitText.getWidth());
                dropDown.showAsDropDown(dateUnitText);
            }
        });
    }


    // 显示日期选择框
    private void showDatePicker(){
        // Shows the picker anchored to the bottom of the root view. useTime and its label change
        // only when DateSelectReceiver gets a date broadcast.
        datePicker.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    private void loadEditOrder() {
        // A non-empty serial starts the edit load. Otherwise orderSn becomes "", so later checks
        // treat the form as a new application.
        if (!TextUtils.isEmpty(orderSn)){
            // 有sn 是编辑的状况, 加载已有订单信息
            loadOrderBySn(orderSn);
        } else{
            orderSn = "";
        }

    }

    private void loadOrderBySn(String orderSn) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sn", orderSn);
        HttpRequestTask loadOrderTask = new HttpRequestTask(this, null);
        // Request type 0, as for submit; the department, location and passenger requests use type
        // 1.
        loadOrderTask.setRequestType(0);
        loadOrderTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> map, Map<String, String> map2) {
                // A non-success result shows the server message and leaves the form untouched.
                if(!((String)map.get("result")).equals("success")){
                    DialogUtils.showMessage(ApplyCarToHuangshanZhifaActivity.this, map.get("message").toString());
                } else{
                    // The order sits under model.apply in the response. Gson parses it into
                    // UpdateOrderBean, and fillOrderForm then pushes it into the form fields.
                    String orderJson = JsonUtils.toMap(map.get("model").toString()).get("apply").toString();
                    UpdateOrderBean model = new Gson().fromJson(orderJson.toString(), UpdateOrderBean.class);
                    if(model != null){
                        Log.e("applycar", "" + model.getDownplace());
                        fillOrderForm(model);
                    }

                }
            }
        });
        loadOrderTask.execute(ApiConstants.APPLY_DETAIL_URL, params);
    }

    private void fillOrderForm(UpdateOrderBean model) {
        // Takes the serial from the loaded order so the edit submit targets it.
        orderSn = model.getSn();
        if(!TextUtils.isEmpty(model.getLevel())){
        }

        if(!TextUtils.isEmpty(model.getScope())){
        }


        // use department info
        if(model.getDept() != null){
            String deptname = model.getDept().getDeptname();
            if(!TextUtils.isEmpty(deptname)){
                deptName = deptname;
                deptText.setText(deptname);
            }

            String deptid = model.getDept().getId();
            // A known department id also requests that department's passengers, so the passenger
            // drop-down works without picking the department again.
            if(!TextUtils.isEmpty(deptid)){
                deptId = deptid;
                loadUsePersons(deptId);
            }

        }

        // use car person info
        String useperson = model.getUseperson();
        // usePersonId comes from the order's adding-user id and is sent as the user parameter
        // unless a passenger is picked again.
        usePersonId = model.getAddUserId();
        if(!TextUtils.isEmpty(useperson)){
            usePersonName = useperson;
            usePersonText.setText(useperson);
        }

        String usepersonphone = model.getUsepersonphone();
        if(!TextUtils.isEmpty(usepersonphone)){
            // The order's phone replaces the profile phone that initData put in the field.
            phoneEdit.setText(usepersonphone);
            phone = usepersonphone;
        }

        // use car start time
        String time = model.getStartusetime();
        if(!TextUtils.isEmpty(time)){
            useTime = time;
            useTimeText.setText(time);
        }

        // use car person number
        String personnum = model.getRenshu();
        if(!TextUtils.isEmpty(personnum)){
            personNumEdit.setText(personnum);
        }

        // use car date limit
        fillUseDays(model);

        String upplace = model.getUpplace();
        if(!TextUtils.isEmpty(upplace)){
            upLocationEdit.setText(upplace);
        }

        String downplace = model.getDownplace();
        if(!TextUtils.isEmpty(downplace)){
            downLocationEdit.setText(downplace);
        }

        String reason = model.getReason();
        if(!TextUtils.isEmpty(reason)){
            reasonEdit.setText(reason);
        }

        String beizu = model.getBeizu();
        if(!TextUtils.isEmpty(beizu)){
            remarkEdit.setText(beizu);
        }

        // fill drivers and cars
        selectedDriverIds = splitDriverIds(model.getSelectdriver());

        // Drivers are filled before car types, and attachments come last because they notify
        // troubleAdapter.
        fillDrivers(model);
        fillCarTypes(model);
        loadAttachments(model);
    }

    private void loadAttachments(UpdateOrderBean model) {

        String attachNamesStr = model.getMfilename_str();
        String attachUrlsStr = model.getMfileurl_str();
        // Both strings must be present and must not be the literal "null". They are
        // pipe-separated, and nothing is loaded unless the two split to the same count.
        if(!TextUtils.isEmpty(attachNamesStr) && !"null".equals(attachNamesStr)
                && !TextUtils.isEmpty(attachUrlsStr) && !"null".equals(attachUrlsStr)){
            String[] names = attachNamesStr.split("\\|");
            String[] urls = attachUrlsStr.split("\\|");
            if(names != null && urls != null && urls.length == names.length){
                for(int i = 0; i < names.length; i++){
                    // Skips empty or "null" URLs. Every kept URL gets the generic attach-picture
                    // label rather than its server name.
                    if(!TextUtils.isEmpty(urls[i]) && !"null".equals(urls[i])){
                        attachNames.add(attachNames.size(), getString(R.string.attach_picture));
                        attachUrls.add(attachUrls.size(), urls[i]);
                        // Inserting at size()-1 places the picture before the placeholder, which
                        // stays last.
                        pictures.add(pictures.size()-1, new TroubleBean(true, urls[i]));
                    }
                }
                // Trims to four entries. Five URLs give six entries (five pictures plus the
                // placeholder), trimmed to the first four pictures with no placeholder. Four URLs
                // give five entries, trimmed to four. Three URLs give four entries, left alone
                // with the placeholder.
                if(pictures != null && pictures.size() > 4){
                    while (pictures.size() > 4){
                        pictures.remove(4);
                    }
                    // attachUrls and attachNames are trimmed to the same four, so they stay
                    // aligned with pictures.
                    while (attachUrls.size() > 4){
                        attachUrls.remove(4);
                        attachNames.remove(4);
                    }
                }
                troubleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps only the part before the first pipe of each comma-separated entry. For example,
     * "7|nameA|a.png,9|nameB|b.png" gives ["7","9"]; an empty or null string gives an empty list.
     */
    private List<String> splitDriverIds(String selectdriver) {
        List<String> ids = new ArrayList<>();
        if(!TextUtils.isEmpty(selectdriver)){
            String[] models = selectdriver.split(",");
            for (int i = 0; i < models.length; i++){
                String str = models[i];
                String[] array = str.split("\\|");
                if(array != null){
                    // 只取id
                    ids.add(array[0]);
                }
            }
        }
        return ids;
    }

    public void fillCarTypes(UpdateOrderBean model){
        List<CarTypeModel> carTypes = new ArrayList<>();

        String cartypeStr = model.getSelectcartype();
        Log.e("applycar", "cartype:" + cartypeStr);
        // Car types, when present, take precedence over individual cars. Each type entry needs
        // four pipe fields, id|typename|img|count. A shorter entry throws
        // ArrayIndexOutOfBoundsException, and a non-numeric count throws NumberFormatException.
        if(!TextUtils.isEmpty(cartypeStr)){
            String[] carTypeStrs = cartypeStr.split(",");
            for(int i = 0; i < carTypeStrs.length; i++){
                String[] strs = carTypeStrs[i].split("\\|");
                CarTypeModel carType = new CarTypeModel();
                // 数据格式 id|typename|img|selectedCount
                carType.setId(strs[0]);
                carType.setTypename(strs[1]);
                carType.setImg(strs[2]);
                carType.setSelectedCount(Integer.parseInt(strs[3]));
                carTypes.add(carType);
            }
            selectedCars = carTypes;
            // Type entries are shown with the adapter flag false; car entries below and results
            // from the car screen use true.
            CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCars, false);
            carTypeGrid.setAdapter(adapter);
        } else{
            // Car entries take the id from field 0, the plate number from field 2 and the image
            // from field 3; field 1 is not read.
            String carStr = model.getSelectcar();
            Log.e("applycar", "cars:" + carStr);
            if(!TextUtils.isEmpty(carStr)){
                String[] carStrs = carStr.split(",");
                for(int i = 0; i < carStrs.length; i++){
                    String[] strs = carStrs[i].split("\\|");
                    CarTypeModel carType = new CarTypeModel();
                    carType.setId(strs[0]);
                    carType.setCarno(strs[2]);
                    carType.setImg(strs[3]);
                    carTypes.add(carType);
                }
                selectedCars = carTypes;
                CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCars, true);
                carTypeGrid.setAdapter(adapter);
            }
        }
    }


    public void fillDrivers(UpdateOrderBean model) {
        // 获取的driver需要展示
        String driverStr = model.getSelectdriver();
        if (!TextUtils.isEmpty(driverStr)) {
            // Drivers are comma-separated, each id|name|img; for example, "7|nameA|a.png" becomes
            // a driver with id 7. An entry with fewer than three fields throws
            // ArrayIndexOutOfBoundsException.
            String[] driverStrs = driverStr.split(",");
            List<DriverModel> list = new ArrayList<DriverModel>();
            for (int i = 0; i < driverStrs.length; i++) {
                String[] strs = driverStrs[i].split("\\|");
                DriverModel driverModel = new DriverModel();
                driverModel.setId(strs[0]);
                driverModel.setName(strs[1]);
                driverModel.setImg(strs[2]);
                list.add(driverModel);
            }
            // Replaces the drivers list that submit joins into selectdriver and the confirmation
            // dialog lists by name.
            drivers = list;
            DriverAdapter adapter = new DriverAdapter(this, drivers);
            driverGrid.setAdapter(adapter);
        }
    }

    private void loadDepartments() {

        Map<String, Object> params = new HashMap<String, Object>();
        // A missing organisation id is sent as an empty string.
        if (TextUtils.isEmpty(organId)) {
            organId = "";
        }
        params.put("organid", organId);

        HttpRequestTask departmentTask = new HttpRequestTask(activityContext, deptProgress);
        departmentTask.setRequestType(1);
        departmentTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> map, Map<String, String> map2) {
                if (!((String) map.get("result")).equals("success")) {
                    DialogUtils.showMessage(ApplyCarToHuangshanZhifaActivity.this, map.get("message").toString());
                } else {
                    Log.e("applycar", "applycarapplycarresultMap:" + map);
                    Map<String, Object> modelMap = JsonUtils.toMap(map.get("model").toString());
                    String deplist = modelMap.get("list").toString();

                    // dayrestrict and timeLimit arrive with the department list. Calling toString
                    // on either throws NullPointerException if its key is absent.
                    dayRestrict = modelMap.get("dayrestrict").toString();
                    timeLimit = modelMap.get("timeLimit").toString();
                    setDayLimit(dayRestrict, timeLimit);

                    List<SpinnerModel> deptModels = JsonUtils.fromJson(deplist,
                            new TypeToken<List<SpinnerModel>>() {
                            });
                    if (null != deptModels && deptModels.size() != 0) { // 传输过来部门不为空
                        final List<SpinnerModel> depts = deptModels;
                        final List<Object> items = new ArrayList<>();
                        for (int i = 0; i < depts.size(); i++) {
                            items.add(deptModels.get(i).getDeptname());
                        }
                        final OptionListAdapter optionAdapter = new OptionListAdapter(ApplyCarToHuangshanZhifaActivity.this, items);
                        optionAdapter.setItems(items, 0);
                        // Only a new application clears the department; for an edited order, the
                        // department filled from the order is kept.
                        if (TextUtils.isEmpty(orderSn)) {
                            // "-1" marks that no department is chosen yet; loadUsePersons treats
                            // it as having no people.
                            deptId = "-1";
                            deptName = "";
                        }

                        final DropDownPopup dropDown = new DropDownPopup(ApplyCarToHuangshanZhifaActivity.this);
                        dropDown.setAdapter(optionAdapter);
                        dropDown.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                if (position >= 0 && position <= items.size()) {
                                    String item = (String) items.get(position);
                                    deptText.setText(item.toString());
                                    // Choosing a department stores its name and id, resets the
                                    // passenger choice, and requests that department's people.
                                    deptName = "" + depts.get(position).getDeptname();
                                    deptId = depts.get(position).getId();

                                    // 选择不同的部门, 用户信息重新加载
                                    usePersonText.setText("");
                                    usePersonId = "-1";
                                    usePersonName = "";
                                    phone = "";
                                    usePersonText.setHint(R.string.selectusecarperson);
                                    loadUsePersons(deptId);
                                }
                            }
                        });
                        deptText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dropDown.setWidth(deptText.getWidth());
                                dropDown.showAsDropDown(deptText);
                            }
                        });
                    } else {
                        DialogUtils.showMessage(ApplyCarToHuangshanZhifaActivity.this,
                                getString(R.string.nodept));
                    }

                }
            }
        });
        departmentTask.execute(ApiConstants.DEPT_LIST_URL, params);


    }


    private void loadCommonLocations() {
        HttpRequestTask commonLocaTask = new HttpRequestTask(this, loadingLayout);
        commonLocaTask.setRequestType(1);
        
        commonLocaTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headerMap) {
                if (!((String) resultMap.get("result")).equals("success")) {
                    DialogUtils.showMessage(ApplyCarToHuangshanZhifaActivity.this, resultMap.get("message").toString());
                } else {
                    Map<String, Object> modelMap = JsonUtils.toMap(resultMap.get("model").toString());
                    String list = modelMap.get("list").toString();
                    List<UpLocationModel> taskPOJOList = JsonUtils.fromJson(list,
                            new TypeToken<List<UpLocationModel>>() {
                            });
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // An empty or null list closes the popup and shows a toast. A non-empty one is
                    // cached in upLocations and reused on later openings.
                    if (taskPOJOList == null || taskPOJOList.size()==0){
                        dismissLocationPopup();
                        showToast(getString(R.string.nouplocation));
                    } else {
                        upLocations = taskPOJOList;
                        UpLocationAdapter modelAdapter = new UpLocationAdapter(
                        		ApplyCarToHuangshanZhifaActivity.this, upLocations);
                        upLocationList.setAdapter(modelAdapter);
                    }
                }
            }
        });

        // This request sends no parameters.
        commonLocaTask.execute(ApiConstants.COMMON_LOCATION_URL, null);
    }

    private void toggleLocationPopup() {
        // Acts as a toggle: a showing popup is dismissed. Otherwise the popup opens and is filled
        // from the cache, or from a new request when the cache is empty.
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else {
            // initLocationPopup creates commonLocationPopup in onCreate, before any button can
            // reach this line.
            commonLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (upLocations != null && upLocations.size() > 0) {
                UpLocationAdapter modelAdapter = new UpLocationAdapter(
                		ApplyCarToHuangshanZhifaActivity.this, upLocations);
                upLocationList.setAdapter(modelAdapter);
            } else {
                loadCommonLocations();
            }
        }
    }

    private void dismissLocationPopup(){
        // Used when the location request returns nothing; does nothing if the popup is already
        // closed.
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        }
    }

    private void initLocationPopup() {
        popupView =LayoutInflater.from(this).inflate(
                R.layout.car_easy_show_commonlocation,null);
        // Full width and content height; focus is enabled a few lines below.
        commonLocationPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,false);
        // A translucent black background together with setOutsideTouchable lets taps outside the
        // content close the popup.
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        commonLocationPopup.setBackgroundDrawable(dw);
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popLayout = (RelativeLayout)popupView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) popupView.findViewById(R.id.loadingpar);
        upLocationList = (ListView)popupView.findViewById(R.id.uplocationlistView);
        popLayout.setOnClickListener(this);
        //点击空白处时，隐藏掉pop窗口
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
                    commonLocationPopup.dismiss();
                }
            }
        });
        upLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // isDownLocation, set by onClick before opening, decides whether the address goes
                // to the drop-off or the pickup field.
                UpLocationModel upLocationModel = upLocations.get(position);
                if (upLocationModel != null){
                    if (isDownLocation){
                        downLocationEdit.setText(upLocationModel.getAddress());
                        commonLocationPopup.dismiss();
                    } else {
                        upLocationEdit.setText(upLocationModel.getAddress());
                        commonLocationPopup.dismiss();
                    }

                }
            }});

    }

    private void loadUsePersons(String deptId) {

        // A department id of "-1" shows the no-person message and sends no request.
        if(TextUtils.isEmpty("id") || "-1".equals(deptId)){
            DialogUtils.showMessage(this, getString(R.string.noperson));
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deptid", "" + deptId);
        HttpRequestTask personTask = new HttpRequestTask(activityContext, personProgress);
        personTask.setRequestType(1);

        personTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                Log.e("applycar", "Use car person info resultMap:" + resultMap);
                String result = (String)resultMap.get("result");
                final List<Object> items = new ArrayList<>();
                // An empty adapter is attached before the result is checked. A failed or empty
                // response therefore leaves the passenger drop-down empty rather than showing an
                // earlier department's people.
                OptionListAdapter optionAdapter = new OptionListAdapter(ApplyCarToHuangshanZhifaActivity.this, items);
                personPopup.setAdapter(optionAdapter);
                // 请求失败
                if (!result.equals("success")) {
                    DialogUtils.showMessage(ApplyCarToHuangshanZhifaActivity.this, resultMap.get("message").toString());
                } else {
                    // 获取用车人列表
                    String list = JsonUtils.toMap(resultMap.get("model").toString()).get("list").toString();
                    List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(list,
                                new TypeToken<List<SpinnerModel>>() {
                                });

                    // 打印提示
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));

                    // Only a non-empty list binds the select listener and the click handler that
                    // opens the drop-down.
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        final List<SpinnerModel> persons = taskPOJOList;
                        for(int i = 0; i < persons.size(); i++){
                            items.add(persons.get(i).getRealname());
                        }
                        // 添加到弹窗数据源
                        optionAdapter.setItems(items, 0);
                        personPopup.setAdapter(optionAdapter);

                        personPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                if(position >= 0 && position <= items.size()){
                                    String item = (String) items.get(position);
                                    usePersonText.setText(item.toString());
                                    usePersonName = "" + persons.get(position).getRealname();
                                    usePersonId = persons.get(position).getId();

                                    // Choosing a passenger also fills the phone field with that
                                    // person's number, replacing any typed value.
                                    phone = persons.get(position).getPhone();
                                    phoneEdit.setText(phone);
                                }
                            }
                        });
                        usePersonText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                personPopup.setWidth(usePersonText.getWidth());
                                personPopup.showAsDropDown(usePersonText);
                            }
                        });

                    } else {
                        // 提示没有用车人
                        DialogUtils.showMessage(ApplyCarToHuangshanZhifaActivity.this,
                                getString(R.string.noperson));
                    }
                }
            }
        });

        personTask.execute(ApiConstants.DEPT_PERSON_URL, params);
    }


    private void openLocationSelect() {
        Intent intent = new Intent(this, LocationSelectActivity.class);
        // Request code 9. onActivityResult writes the returned location into the field chosen by
        // isDownLocation.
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
        // Pairs with registerDateReceiver, which onCreate calls.
        unregisterDateReceiver();
    }


    private void openDriverSelect() {
        // 只选了一辆专车时传入其id

        String carIds = "";
        // A car id is passed only when exactly one car is chosen and it is a transfer car
        // (iszhuanche "1"). With zero cars, several cars or a non-transfer car, carids stays
        // empty.
        if (selectedCars != null && selectedCars.size() == 1) {
            String iszhuanche = selectedCars.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                carIds = selectedCars.get(0).getId();
            }
        }
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // selectedDriverIds comes from splitDriverIds or from the driver screen's result, and lets
        // that screen preselect drivers.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", carIds);
        intent.putExtras(bundle);
        // Request code 1 matches the driver branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void openCarSelect() {
        Intent intent = new Intent(this, MySelectCarSelfActivity.class);
        intent.putExtra("carSelect", 0);
        // pass the data by intent, array obj just only in bundle
        Bundle bundle = new Bundle();
        // Both lists travel in the Bundle as Serializable. The car screen returns the updated
        // lists under the same keys, which request code 0 reads in onActivityResult.
        bundle.putSerializable("selectModels", (Serializable) selectedCars);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("userid", userId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes: 1 driver screen, 0 car screen, 9 location screen, 12 gallery pick, 11
        // camera. Codes 0, 1 and 9 act on any returned intent without checking resultCode; codes
        // 11 and 12 need RESULT_OK.
        if(requestCode == 1 && intent != null){
            drivers.clear();
            // The returned parcelable driver list and id list replace drivers and
            // selectedDriverIds.
            drivers = intent.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = intent.getStringArrayListExtra("selectIds");
            DriverAdapter driverAdapter = new DriverAdapter(ApplyCarToHuangshanZhifaActivity.this, drivers);
            driverGrid.setAdapter(driverAdapter);
        } else if(requestCode ==0 && intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null){
                selectedCars = (List<CarTypeModel>) extras.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) extras.getSerializable("carTypeModels");
                // Returned selections are shown with the adapter flag true, the same as cars
                // loaded from an order.
                CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCars, true);
                carTypeGrid.setAdapter(adapter);
            }
        } else if(requestCode == 9  && intent != null){
            location = intent.getStringExtra("location");
            if(isDownLocation){
                downLocationEdit.setText(location);
            } else{
                upLocationEdit.setText(location);
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            //相册选择
            if (intent != null && intent.getData() != null) {
                // photoUri keeps its previous value when no data URI comes back.
                photoUri = intent.getData();
            }
            // The picked image is converted to a file, and its path is uploaded to
            // UPLOAD_FILE_URL.
            File file = FileUtils2.uriToFile(photoUri, this);
            new UploadTask().execute(new String[]{file.getAbsolutePath(), ApiConstants.UPLOAD_FILE_URL});

        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            //拍照
            if (FileUtils2.hasSdcard()) {
                // Reads the photo from the same head_photo.jpg path that takePhoto asked the
                // camera to write.
                headPhotoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
                new UploadTask().execute(new String[]{headPhotoFile.getAbsolutePath(), ApiConstants.UPLOAD_FILE_URL});

            } else {
                showToast(getString(R.string.nosdcard));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submitApply();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;
            // The location screen and the common-location popup both read isDownLocation, so each
            // case sets it before opening either.
            case R.id.dingweilocationicon:
                // 上车地点
                isDownLocation = false;
                openLocationSelect();
                break;
            case R.id.btn_common:
                // 上车地点选择面板
                isDownLocation = false;
                toggleLocationPopup();
                break;
            case R.id.dingweilocationicon2:
                // 下车地点
                isDownLocation = true;
                openLocationSelect();
                break;
            case R.id.btn_common_down:
                //  下车地点
                isDownLocation = true;
                toggleLocationPopup();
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

    /**
     * 注册广播
     */
    private void registerDateReceiver() {
        // Listens for the date-select action; the receiver stays registered from onCreate until
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, filter);
    }

    /**
     * 反注册广播
     */
    private void unregisterDateReceiver() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException; here
        // it is always registered in onCreate first.
        unregisterReceiver(dateReceiver);
    }


    // 广播接收器
    private class DateSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.zkml.careasydriverapp.dateselectaction")){
                // Stores the date extra and shows it. submitApply later re-reads the label text,
                // so the label is what actually gets sent.
                useTime = intent.getStringExtra("date");
                Log.e("applycar", "str_timeSelected:" + useTime);
                Log.e("applycar", "flag:" + timeFlag);
                useTimeText.setText(useTime);
            }

        }
    }

    private class PresetReasonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TextView reasonText = (TextView) view;
            // Disabling the tapped button marks it as chosen. The previously chosen one is
            // re-enabled first, so at most one preset button stays disabled.
            if (lastClickedView == null){
                lastClickedView = reasonText;
            } else {
                lastClickedView.setEnabled(true);
            }
            lastClickedView = reasonText;
            lastClickedView.setEnabled(false);
            String preReason = reasonText.getText().toString();
            // The preset text replaces whatever was typed, and the field stays editable
            // afterwards.
            reasonEdit.setText(preReason);
        }
    }

    /**
     * With isCollect true, entries are joined with pipes: [u1,u2] gives "u1|u2". With false, each
     * entry gets its 1-based index and ".jpg|": [P,P] gives "P1.jpg|P2.jpg|", the last entry
     * included. An empty list gives "".
     */
    private String joinAttachments(List<String> attachs, boolean isCollect){
        String str = "";
        for(int i = 0; i < attachs.size(); i++){
            if(i != attachs.size() - 1){
                if(isCollect){
                    //picurl|picurl|picurl|picurl
                    str += attachs.get(i) + "|";
                } else{
                    //名称1.jpg|名称2.jpg|名称3.jpg|名称4.jpg
                    str += attachs.get(i) + (i+1) + ".jpg|";
                }

            } else{
                if(isCollect){
                    str += attachs.get(i);
                } else{
                    str += attachs.get(i) + (i+1) + ".jpg|";
                }

            }
        }
        return str;
    }


    private void submitApply() {
        // 获取相应的值
        String vehicleRangeShow = carTypeText.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();// 获取用车人的电话号码
        useTime = this.useTimeText.getText().toString().trim();
        String renshu = personNumEdit.getText().toString().trim();
        String useLength = useLengthEdit.getText().toString().trim();
        location = upLocationEdit.getText().toString().trim();
        String downplace = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String beizu = remarkEdit.getText().toString().trim();
        final String selectdriver = joinDriverIds(drivers);
        final String selectcartype = joinCarTypeIds(selectedCars);
        final String mfileurl_str = joinAttachments(attachUrls, true);
        final String mfilename_str = joinAttachments(attachNames, false);
        final boolean containsTransfer = hasTransferCar(selectedCars);

        // Checks run in form order, and only the first missing value is reported. Cars are always
        // required; a driver is required only when a transfer car is chosen.
        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(usePersonName)) {
            showToast(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(useTime)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(renshu)) {
            showToast(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(useLength)) {
            showToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(location)) {
            showToast(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downplace)) {
            showToast(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(selectcartype)) {
            showToast(getString(R.string.carnull));
        } else if (containsTransfer && TextUtils.isEmpty(selectdriver)) {
            showToast(getString(R.string.selectzhuanchedriver));
        } else {
            // 提交订单到后台前,基本信息再次确认
            showConfirmDialog(mfilename_str, mfileurl_str,
                    carTypeCode, vehicleRangeShow,
                    deptId, deptName, usePersonId, usePersonName, phone,
                    useTime, renshu, useLength, dateUnit, location, downplace,
                    reason, beizu, selectcartype, selectdriver);
        }
    }

    private void showConfirmDialog(final String mfilename_str, final String mfileurl_str,
                                   final String vehicleRange, String vehicleRangeTxt,
                                   final String deptId, String deptName,
                                   final String usePersonId, final String usePersonName,
                                   final String usePersonPhone, final String useTime,
                                   final String renshu, final String useLength,
                                   final String dateUnit, final String location,
                                   final String downplace, final String reason,
                                   final String beizu, final String selectcartype, final String selectdriver) {

        // The current tab index is read from the currentposition preferences and sent as the index
        // parameter; it is empty if it was never stored.
        SharedPreferences sp = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String index = sp.getString("mCurrentTab", "");
        Log.e("applydialog", "mCurrentTab: " + index);

        View view = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog dialog = DialogUtils.createDialog(this, view, getString(R.string.orderdetails), 1.0f, 0.5f);
        TextView usercarspanTv = (TextView) view.findViewById(R.id.usercarspan_dialog);
        LinearLayout ll_showprovice = (LinearLayout) view.findViewById(R.id.showprovice);
        TextView userdepteTv = (TextView) view.findViewById(R.id.userdepte_dialog);
        TextView userpersonTv = (TextView) view.findViewById(R.id.userperson_dialog);
        TextView userpersonphoneTv = (TextView) view.findViewById(R.id.userpersonphone_dialog);
        TextView usercartimeTv = (TextView) view.findViewById(R.id.usercartime_dialog);
        TextView userpersonnumTv = (TextView) view.findViewById(R.id.userpersonnum_dialog);
        TextView uosercarlongTv = (TextView) view.findViewById(R.id.usercarlong_dialog);
        TextView useruplocationTx = (TextView) view.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocationTx = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
        TextView userreasonTx = (TextView) view.findViewById(R.id.userreason_dialog);
        TextView userbeizhuTx = (TextView) view.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcarTx = (TextView) view.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriverTx = (TextView) view.findViewById(R.id.userselectdriver_dialog);
        Button submitBtn = (Button) view.findViewById(R.id.submit_dialog);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);


        usercarspanTv.setText(vehicleRangeTxt);

        userdepteTv.setText(deptName);
        userpersonTv.setText(usePersonName);
        userpersonphoneTv.setText(usePersonPhone);
        usercartimeTv.setText(useTime);
        userpersonnumTv.setText(renshu);
        // Shows the length and unit joined without a space, the same string sent as days.
        uosercarlongTv.setText(useLength + dateUnit);
        useruplocationTx.setText(location);
        userdowmlocationTx.setText(downplace);
        userreasonTx.setText(reason);
        userbeizhuTx.setText(beizu);

        // set selected car types and names
        String cartypeStr = "";
        // Lists the plate numbers of the chosen cars, comma-separated with no trailing comma.
        if (selectedCars != null) {
            for (int i = 0; i < selectedCars.size(); i++) {
                if (i == selectedCars.size() - 1) {
                    cartypeStr += selectedCars.get(i).getCarno();
                } else {
                    cartypeStr += selectedCars.get(i).getCarno() + ",";
                }
            }
        }
        userselectcarTx.setText(cartypeStr);

        // set selected driver names
        String driversStr = "";
        // Driver names are joined the same way, comma-separated.
        if (drivers != null) {
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    driversStr += drivers.get(i).getName();
                } else {
                    driversStr += drivers.get(i).getName() + ",";
                }
            }
        }
        userselectdriverTx.setText(driversStr);

        // set confirm listener
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭对话框并提交
                dialog.dismiss();


                // Nothing is sent until confirm. The dialog closes first, then the request is
                // built from the values captured when submit was pressed.
                Map<String, Object> params = new HashMap<String, Object>();
                // An empty serial creates a new order (appCreateView); otherwise the loaded serial
                // is edited (appEditView).
                if(TextUtils.isEmpty(orderSn)){
                    params.put("sn", "");
                    params.put("viewType", "appCreateView");
                }else{
                    params.put("sn", orderSn);
                    params.put("viewType", "appEditView");
                }

                params.put("days", useLength + dateUnit);
                params.put("renshu", renshu);
                params.put("startusetime", useTime);
                params.put("upplace", location);
                params.put("downplace", downplace);
                params.put("reason", reason);
                // selectcar carries the pipe-joined ids from joinCarTypeIds, whether the list
                // holds cars or car types.
                params.put("selectcar", selectcartype);
                params.put("selectdriver", selectdriver);
                params.put("usepersonphone", usePersonPhone);
                params.put("useperson", usePersonName);
                params.put("user", usePersonId);
                params.put("beizu", beizu);
                params.put("index", index);
                params.put("vehicleRange", vehicleRange);
                params.put("mfilename_str", mfilename_str);
                params.put("mfileurl_str", mfileurl_str);
                // The passenger list from UserPersonPicker is sent as JSON alongside the single
                // useperson and user fields.
                params.put("ycrJson", CommonUtils.toJson(usePersons));

                final HttpRequestTask submitOrderTask = new HttpRequestTask(ApplyCarToHuangshanZhifaActivity.this, null);
                submitOrderTask.setRequestType(0);
                submitOrderTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> map, Map<String, String> map2) {
                        if (null != map) {
                            String result = (String) map.get("result");
                            String message = (String) map.get("message");
                            // Only "success" shows the message and closes the screen. "fail" shows
                            // the message in a dialog; any other result or a null map does
                            // nothing.
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarToHuangshanZhifaActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("fail".equals(result)){
                                DialogUtils.showMessage(ApplyCarToHuangshanZhifaActivity.this, message);
                            }
                        }
                    }
                });
                submitOrderTask.execute(ApiConstants.SUBMIT_APPLY_URL, params);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }



    /**
     * Pipe-joined driver ids: ids 7 and 9 give "7|9". A null or empty list gives "", which fails
     * the driver check when a transfer car is chosen.
     */
    private String joinDriverIds(List<DriverModel> drivers){
        String driverIds = "";
        if(drivers != null && drivers.size() != 0){
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    driverIds += drivers.get(i).getId();
                } else {
                    driverIds += drivers.get(i).getId() + "|";
                }
            }
        }
        return driverIds;
    }

    /**
     * Pipe-joined ids of the cars or types; "" here fails the car check in submitApply.
     */
    private String joinCarTypeIds(List<CarTypeModel> carTypes){
        String carTypeIds = "";
        if(carTypes != null && carTypes.size() != 0){
            for (int i = 0; i < carTypes.size(); i++) {
                if (i == carTypes.size() - 1) {
                    carTypeIds += carTypes.get(i).getId();
                } else {
                    carTypeIds += carTypes.get(i).getId() + "|";
                }
            }
        }

        return carTypeIds;
    }

    /**
     * True when any entry has iszhuanche "1"; this makes a driver mandatory on submit.
     */
    private boolean hasTransferCar(List<CarTypeModel> carTypes){
        if(carTypes != null && carTypes.size() != 0){
            for(CarTypeModel model : carTypes){
                if("1".equals(model.getIszhuanche())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts uploaded entries (flag true) and ignores the placeholder; the delete handler uses
     * this count to decide whether to restore the placeholder.
     */
    private int countRealPictures(List<TroubleBean> pictures){
        int count = 0;
        for(TroubleBean pic : pictures){
            if(pic.isFlag()){
                count++;
            }
        }
        return count;
    }

    /**
     * Grid adapter over the shared pictures list. Uploaded entries load their image from
     * attachUrls at the same position, so the two lists must stay index-aligned.
     */
    public class TroubleAdapter extends BaseAdapter {
        private boolean readOnly = false;
        private List<TroubleBean> pictures;
        private Context context;
        public TroubleAdapter(List<TroubleBean> pictures, Context context, boolean readOnly){
            this.pictures = pictures;
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return pictures != null?pictures.size():0;
        }

        @Override
        public Object getItem(int position) {
            return pictures != null?pictures.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; every item reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TroubleBean troubleBean = pictures.get(position);
            // A new cell is inflated on every call; convertView is not reused.
            convertView = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item,null);
            ImageView pictureImageView = (ImageView)convertView.findViewById( R.id.pic_item);
            ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.delete);

            final boolean flag = troubleBean.isFlag();
            Log.d("troubleadapter","flag: "+flag);

            if(!readOnly){
                if(flag){
                    // Glide loads the attachment URL at this position into the cell, caching the
                    // source on disk at immediate priority.
                    Glide.with(ApplyCarToHuangshanZhifaActivity.this).
                            load(attachUrls.get(position)).
                            a(R.mipmap.car_easy_add_loading_icon).
                            diskCacheStrategy(DiskCacheStrategy.SOURCE).
                            priority(Priority.IMMEDIATE).
                            into(pictureImageView);
                    deleteImageView.setVisibility(View.VISIBLE);
                }else{
                    pictureImageView.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    deleteImageView.setVisibility(View.GONE);

                }
                deleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(flag){
                            List<TroubleBean> allPictures = ApplyCarToHuangshanZhifaActivity.this.pictures;
                            // Four uploaded pictures with one deleted leave three, so the
                            // placeholder is appended again. Three pictures plus the placeholder
                            // (size four) become two plus the placeholder, which is kept. With
                            // fewer than four entries the picture is just removed. attachUrls and
                            // attachNames lose the same index each time.
                            if(allPictures.size() == 4)
                            {
                                allPictures.remove(position);
                                attachUrls.remove(position);
                                attachNames.remove(position);
                                // 只要图片不是4这个上限, 那么永远是有+号的
                                if(countRealPictures(allPictures) == 3){
                                    allPictures.add(allPictures.size(),
                                            new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if(allPictures.size() < 4){
                                allPictures.remove(position);
                                attachUrls.remove(position);
                                attachNames.remove(position);
                            }
                            TroubleAdapter.this.notifyDataSetChanged();
                        }
                    }
                });

                pictureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!flag){
                            showPhotoChooser();
                        } else{
                            // 点击查看原图信息
                            int[] mapLocation = new int[2];
                            // From KitKat on, the status bar height is added to the y position
                            // before it goes to the gallery.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect frame = new Rect();
                                ((Activity) context).getWindow().getDecorView()
                                        .getWindowVisibleDisplayFrame(frame);
                                int statusBarHeight = frame.top; // 状态栏的高度
                                v.getLocationOnScreen(mapLocation);
                                mapLocation[1] = statusBarHeight + mapLocation[1];
                            } else{
                                v.getLocationOnScreen(mapLocation);
                            }
                            v.invalidate();

                            int width = v.getWidth();
                            int height = v.getHeight();

                            // The gallery receives every attachment URL, the tapped index, and the
                            // cell's screen position and size.
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("PHOTO_SOURCE_ID", toStringArray(attachUrls));
                            intent.putExtras(bundle);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", mapLocation[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", mapLocation[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", width);
                            intent.putExtra("PHOTO_SELECT_H_TAG", height);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    }
                });
            } else{
                // Read-only cells show the entry's bitmap and never offer delete.
                Bitmap bitmap = pictures.get(position).getBitmap();
                pictureImageView.setImageBitmap(bitmap);
                deleteImageView.setVisibility(View.GONE);
            }


            return convertView;
        }

    }

    //显示底部图片选择
    private void showPhotoChooser() {
        String take = DialogUtils.getResString(this, R.string.upload_pic2);
        String cancel = DialogUtils.getResString(this, R.string.cancel);
        // The first listener starts the camera and the second opens the gallery; both then dismiss
        // the dialog.
        DialogUtils.showBottomDialog(this, take, null, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                takePhoto();
                dialog.dismiss();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                pickPhoto();
                dialog.dismiss();
            }
        }, cancel, "", 5);

    }

    private void pickPhoto() {
        // Request code 12 routes the result to the gallery branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        //这里使用startActivityForResult方法，是为了返回刚才选择的图片数据，在onActivityResult中进行判断。
        startActivityForResult(intent, 12);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without external storage no output file is set, and result code 11 then only shows the
        // no-SD-card message.
        if(FileUtils2.hasSdcard()){
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent, 11);

    }

    private String[] toStringArray(List<String> gallerySources){
        // Returns null for a null or empty list rather than an empty array.
        String[] array = null;
        if(null != gallerySources && gallerySources.size() != 0){
            array = new String[gallerySources.size()];
            for(int i = 0; i < gallerySources.size(); i++){
                array[i] = gallerySources.get(i);
            }
        }
        return array;
    }

    /**
     * Raw AsyncTask: execute passes {filePath, uploadUrl}. The upload runs in doInBackground, and
     * onPostExecute hands the server reply to handleUploadResult.
     */
    private class UploadTask extends AsyncTask {

        @Override
        protected String doInBackground(Object[] params) {
            String path = uploadFile((String[]) params);
            return path;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUploadResult((String) result);
        }

        protected String uploadFile(String... params) {
            // params[0] is the local file path and params[1] the upload URL.
            return FileUtils2.uploadFile(params[0], params[1]);

        }

        protected void handleUploadResult(String data) {
            DialogUtils.dismissLoading();
            if (null != data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    uploadResult = jsonObject.getString("result");

                    // The result field holds the uploaded file's URL. An empty value or
                    // "sessionfail" counts as failure, as do a null reply and unparsable JSON.
                    if (!TextUtils.isEmpty(uploadResult) && !"sessionfail".equals(uploadResult)) {
                        // Name and URL are appended at the end, lining up with the picture
                        // inserted at the end of the uploaded run.
                        attachNames.add(getString(R.string.attach_picture));
                        attachUrls.add(uploadResult);
                        // Inserting before the placeholder keeps it last. With three pictures plus
                        // the placeholder (size four), the new picture makes five entries, and
                        // removing index 4 drops the placeholder. That leaves four pictures and no
                        // add slot.
                        if (pictures.size() < 4) {
                            pictures.add(pictures.size()-1, new TroubleBean(true, uploadResult));
                        } else if(pictures.size() == 4){
                            pictures.add(pictures.size()-1, new TroubleBean(true, uploadResult));
                            pictures.remove(4);
                        }
                        troubleAdapter.notifyDataSetChanged();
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
            // Shows the loading dialog that handleUploadResult dismisses, on success and failure
            // alike.
            DialogUtils.showLoading(ApplyCarToHuangshanZhifaActivity.this, getString(R.string.loadingnow));
        }
    }

}
