/*
 * Runs a car application form: it loads the user's saved profile, fetches departments, department
 * people and common pick-up places, and prefills an existing order when an order serial arrives in
 * the intent, then validates the input, shows a confirmation dialog and posts the application.
 * Selections live in activity fields that several flows share: department and use-person ids set
 * by dropdowns, car types and drivers returned by picker activities, and up to four attached
 * pictures kept in three index-aligned lists. Picker, location and photo results return through
 * onActivityResult keyed by request code. isDownLocation, set in onClick before a location flow
 * starts, decides whether the result fills the pick-up or the drop-off field. A non-empty orderSn
 * turns the submit into an edit of that order.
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
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.CarTypeAdapter;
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
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.DropDownPopup;
import com.obvoto.careasy.view.DatePickerPopup;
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
 * Acts as the click listener for the fixed form controls registered in setClickListeners. The
 * department, person, car-use-type and time-unit labels get their own anonymous listeners once
 * their option lists exist.
 */
public class ApplyCarToMaanshanQuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Department name and id sent with the form. For a new application loadDepts sets them to ""
     * and "-1" until the user picks a department. fillForm sets them when editing, and
     * loadUsePersons treats an id of "-1" as no department.
     */
    private String deptName;
    private String deptId;
    private String phone;
    /**
     * Start time shown in useTimeText. It is set by DateSelectReceiver or fillForm, and
     * submitApply re-reads it from the label anyway.
     */
    private String useTime;
    private String location;
    /**
     * Unit appended to the duration on submit. It starts as the first entry of the time-unit array
     * and is lowercased when picked from the dropdown. parseDays stores it exactly as matched in
     * an edited order.
     */
    private String timeUnit;
    private String userId;
    private String [] carUseTypeNames;
    /**
     * Chosen use-type position plus two, kept as a string and sent as vehicleRange. Position 0
     * gives "2" and position 1 gives "3".
     */
    private String carTypeSelect;
    private String organId;
    private String centerOrganId;

    private TextView useNameText;
    private TextView carTypeText;
    private TextView deptText;
    private TextView usePersonText;
    private TextView useTimeText;
    private EditText upLocationEdit;
    private AutoCompleteTextView downLocationEdit;
    private TextView timeUnitText;
    private EditText personNumEdit;
    private EditText useLengthEdit;
    private EditText reasonEdit;
    private EditText remarkEdit;
    private EditText phoneEdit;
    private TextView selectedReasonView;
    private LinearLayout reasonContainer;
    /**
     * Labels for the quick reason buttons. initReasonButtons creates one button per entry.
     */
    private String[] reasonOptions;

    private File photoFile;

    private RelativeLayout carTypeLayout;
    private RelativeLayout driverLayout;
    private LinearLayout downLocationLayout;
    private LinearLayout upLocationLayout;
    private GridView picGrid;

    private Button commonUpButton;
    private Button commonDownButton;
    private Button submitButton;

    private PopupWindow locationPopup;
    private View locationPopupView;

    private ListView upLocationList;
    private boolean dateFlag = false;
    private String[] timeUnits;
    private NoScrollGridView carTypeGrid;
    private NoScrollGridView driverGrid;
    /**
     * Cache of common addresses. toggleLocationPopup reuses it when it is non-empty, and the
     * list's item click indexes into it, so it must match the adapter currently shown.
     */
    private List<UpLocationModel> upLocations = new ArrayList<>();
    private DatePickerPopup dateDialog;
    private Context context;
    private ProgressBar deptProgress;
    private ProgressBar personProgress;
    private ProgressBar locationProgress;
    private String applyType = "1";
    private LinearLayout loadingLayout;
    private RelativeLayout popLayout;
   /**
    * Booking-window settings copied from the department-list response. Both stay "0" until that
    * response arrives, and applyTimeLimit turns them into the date popup's dayLimit.
    */
   private String dayRestrict = "0";
    private String timeLimit ="0";
    private Uri photoUri;
    private String titleName;
    /**
     * Serial of the order being edited. loadOrderIfSn turns a missing value into "", so later
     * checks only need TextUtils.isEmpty, and submitOrder picks create or edit mode from it.
     */
    private String orderSn;

    /**
     * Adapter over pics. Every method that changes pics, picPaths or picNames calls
     * notifyDataSetChanged on it.
     */
    private TroublePicAdapter picAdapter;
    /**
     * Server path of the most recent upload, read from the upload response's result field.
     */
    private String uploadedPath;
    /**
     * picPaths and picNames hold one entry per attached picture, in the same order as the picture
     * entries at the front of pics. The adapter reads picPaths by grid position, so all three
     * lists must be changed together.
     */
    private List<String> picPaths=new ArrayList<>();
    private List<String> picNames=new ArrayList<>();
    /**
     * Grid entries, capped at four. Picture entries have flag true. While fewer than four pictures
     * are attached, the last entry is the add tile with flag false.
     */
    private List<TroubleBean> pics=new ArrayList<>();
    /**
     * Car types currently chosen, shown in carTypeGrid and joined into the submitted id list.
     * allCarTypes is the full catalogue that is handed to and returned from the car picker.
     */
    private List<CarTypeModel> selectedCarTypes;
    private List<CarTypeModel> allCarTypes;
    private List<DriverModel> drivers = new ArrayList<>();
    /**
     * Driver ids returned by the driver picker. They stay null until the picker has answered once
     * and are passed back to it on the next open.
     */
    private List<String> selectedDriverIds;

    /**
     * Single person dropdown that loadUsePersons refills after each response. Because of this,
     * only the latest department's people stay selectable.
     */
    DropDownPopup personDropdown;
    private DateSelectReceiver dateReceiver;

    /**
     * true while the drop-off field is the target of the current location flow. onClick sets it
     * before opening either the map picker or the common-address popup.
     */
    private boolean isDownLocation = false;
    /**
     * People chosen through UserPersonPicker. They are serialised to JSON and sent as ycrJson on
     * submit.
     */
    private List<UseCarPersonBean> useCarPersons = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each step fills fields that later steps read, so the order matters. initViews binds the
        // views everything else touches. initData reads the arrays, the profile and the intent
        // extras that initActionBar, initCarTypeSelector, initReasonButtons, initTimeUnitSelector
        // and loadOrderIfSn rely on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_applycar_to_maanshanqu);

        initViews();
        initData();
        setClickListeners();
        initActionBar();
        registerDateReceiver();
        initCarTypeSelector();
        // Starts the department request. Its response also sets the date popup's day limit and,
        // for a new application, resets the department fields.
        loadDepts();
        initReasonButtons();
        initLocationPopup();
        initTimeUnitSelector();
        // Runs before initPicGrid creates picAdapter. loadPictures calls picAdapter from the order
        // request's callback, so that callback is relied on to arrive after onCreate has finished.
        loadOrderIfSn();
        initPicGrid();
        // Binds the shared UserPersonPicker to this activity and to the useCarPersons list.
        loadUserPersons();
    }

    /**
     * Looks up every form view and creates the date and person popups. It must run first, because
     * almost every other method dereferences these fields.
     */
    private void initViews(){
        Log.e("applyform", "initView");
        // context is kept for HttpRequestTask constructors inside callbacks. It is the activity
        // itself.
        context=this;
        deptProgress=(ProgressBar) findViewById(R.id.progreeedept);
        personProgress=(ProgressBar) findViewById(R.id.progreeeperson);
        locationProgress=(ProgressBar) findViewById(R.id.progreeelocation);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        reasonContainer = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        phoneEdit=(EditText) findViewById(R.id.txt_phone);
        useTimeText =(TextView) findViewById(R.id.txt_usecartime);
        deptText = (TextView) findViewById(R.id.usepersondept);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        commonUpButton = (Button) findViewById(R.id.btn_common);
        dateDialog =new DatePickerPopup(this);
        timeUnitText = (TextView) findViewById(R.id.danwei_time_value);
        upLocationLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
    downLocationLayout = (LinearLayout) findViewById(R.id.dingweilocationicon2);
    carTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
    driverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
    carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
    driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
    personNumEdit = (EditText) findViewById(R.id.txt_personnum);
    useLengthEdit = (EditText) findViewById(R.id.txt_usecarlong);
        CommonUtils.limitInput(useLengthEdit,10);
    downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
    remarkEdit = (EditText) findViewById(R.id.ed_beizhu);
    usePersonText = (TextView) findViewById(R.id.useperson);
    submitButton = (Button) findViewById(R.id.submit);
    commonDownButton = (Button) findViewById(R.id.btn_common_down);
    personDropdown =new DropDownPopup(this);
    carTypeText = (TextView) findViewById(R.id.usecarspan);
    picGrid = (GridView) findViewById(R.id.picgridview);
    useNameText = ((TextView) findViewById(R.id.usepersonName)) ;
}
/**
 * Binds the grid to the same pics list that other methods change, so they only need
 * notifyDataSetChanged to refresh it. readOnly false turns on the add, delete and preview
 * handlers. initData must already have seeded the add tile.
 */
private void initPicGrid(){
    picAdapter = new TroublePicAdapter(pics, this, false);
    picGrid.setAdapter(picAdapter);
}
    /**
     * Each of these views is handled by the id switch in onClick.
     */
    private void setClickListeners() {
        useTimeText.setOnClickListener(this);
        commonUpButton.setOnClickListener(this);
        upLocationLayout.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonDownButton.setOnClickListener(this);
        downLocationLayout.setOnClickListener(this);
    }

    /**
     * Sets how far ahead the date popup allows booking. When dayRestrict is "2" the constant
     * default is used. Otherwise a non-empty timeLimit is parsed, so "7" gives a dayLimit of 7,
     * and a non-numeric value throws NumberFormatException. When both tests fail, dayLimit is left
     * as it was.
     */
    private void applyTimeLimit(String dayRestrict, String timeLimit){
        if (!TextUtils.isEmpty(dayRestrict) && "2".equals(dayRestrict)) {
            dateDialog.dayLimit = ApiConstants.DEFAULT_DAY_LIMIT;
        } else if (!TextUtils.isEmpty(timeLimit)) {
            dateDialog.dayLimit=Integer.parseInt(timeLimit);
        }
    }



    /**
     * @fn initActionBar
     * @Description 初始化标题栏
     */
    private void initActionBar() {
        ActionBar bar;
        // titleName must already be read from the intent, which readIntentExtras does during
        // initData. Without it the default apply-car title is shown.
        bar = getActionBar();
        bar.setCustomView(R.layout.action_bar_back_title);
        TextView title_tv = (TextView) bar.getCustomView().findViewById(R.id.actionbar_title);
        if(TextUtils.isEmpty(titleName))
        title_tv.setText(getResources().getString(R.string.applycar));
        else
        title_tv.setText(titleName);
        title_tv.setEllipsize(TextUtils.TruncateAt.END);
        Button back_btn = (Button) bar.getCustomView().findViewById(R.id.btn_title_back);
        title_tv.setFocusable(true);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyCarToMaanshanQuActivity.this.finish();
            }
        });

        // setDisplayOptions replaces every display flag, so only the custom back-and-title view is
        // shown.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }


    /**
     * Loads static arrays and the saved profile, then prepares the selection lists and the picture
     * grid's first entry. readIntentExtras runs here, before any step that needs titleName or
     * orderSn.
     */
    private void initData() {
        //派车类型数组
        carUseTypeNames=  getResources().getStringArray(R.array.usecar_list);
        reasonOptions = getResources().getStringArray(R.array.user_car_reasons_provence);
        // Profile values saved under user_info_car. Missing keys become "", so the phone field
        // starts empty and loadDepts sends an empty organid.
        SharedPreferences infoPreferences =  DialogUtils.getPreferences(this, "user_info_car");
        phone =infoPreferences.getString("phone", "");
        userId =infoPreferences.getString("id", "");
        centerOrganId =infoPreferences.getString("centerOrganid", "");
        organId= infoPreferences.getString("organid", "");
        phoneEdit.setText(phone);
        timeUnits = getResources().getStringArray(R.array.datedanwei);
        allCarTypes = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();
        readIntentExtras();
        // Seeds pics with the add tile, flag false plus a bitmap. Every picture is later inserted
        // before this entry.
        pics.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }
    /**
     * titleName and orderSn stay null when the intent or its extras are absent.
     */
    private void readIntentExtras() {
        Intent intent =getIntent();
        if (intent != null) {
            Bundle bundle =intent.getExtras();
            if (bundle != null) {
                titleName = bundle.getString("titlename");
                orderSn = bundle.getString("sn");
            }
        }
    }

    private void loadUserPersons(){
        // The callback replaces useCarPersons with the picker's list and shows the joined name
        // text it supplies in useNameText.
        UserPersonPicker.getInstance().with(this ).setPersons(useCarPersons).setCallback(new UserPersonPicker.UsePersonCallback() {
            @Override
            public void onPersonsSelected(List<UseCarPersonBean> useCarPersons, String name) {
                ApplyCarToMaanshanQuActivity.this.useCarPersons = useCarPersons;
                useNameText.setText(name);
            }
        });
    }
    /**
     * Builds the use-type dropdown from the string array. The first label is preselected and
     * carTypeSelect starts at "2", matching position 0 plus two.
     */
    private void initCarTypeSelector() {
        List<String> carTypes =new ArrayList<>();
        for (int i =0; i <carUseTypeNames.length; i++) {
            carTypes.add(carUseTypeNames[i]);
        }

        final OptionListAdapter adapter =new OptionListAdapter(this, carTypes);
        adapter.setData(carTypes, 0);
        carTypeText.setText(carUseTypeNames[0]);
        carTypeSelect = "2";
        final DropDownPopup popup =new DropDownPopup(this);
        popup.setAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= carTypes.size()) {
                    String type =carTypes.get(position);
                    carTypeText.setText(type.toString());
                    // Example: choosing the second label, position 1, stores "3".
                    carTypeSelect = position + 2 + "";
                }
            }
        });
        carTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is sized to the label's current width each time it opens, so it lines
                // up with the field.
                popup.setWidth(carTypeText.getWidth());
                popup.showAsDropDown(carTypeText);
            }
        });
    }

    /**
     * Creates one reason button per configured option, inside reasonContainer and in array order.
     * All buttons share ReasonClickListener, which allows only one selection at a time through
     * selectedReasonView.
     */
    private void initReasonButtons() {
        Log.e("applyform", "initUserCarReasonView");
        for (int i=0; i < reasonOptions.length; i++) {
            View view= View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView reasonText = (TextView) view.findViewById(R.id.tv);
            reasonText.setText(reasonOptions[i]);
            reasonText.setTag("" + i);
            reasonText.setOnClickListener(new ReasonClickListener());
            reasonContainer.addView(view);
        }
    }

    /**
     * Builds the duration-unit dropdown. The first unit is preselected and also stored in
     * timeUnit, so a user who never opens the dropdown still submits a unit.
     */
    private void initTimeUnitSelector() {
        List<String> units = new ArrayList<String>();
        for (int i = 0; i < timeUnits.length; i++) {
            units.add(timeUnits[i]);
        }

        final OptionListAdapter adapter = new OptionListAdapter(this, units);
        adapter.setData(units, 0);
        timeUnitText.setText(timeUnits[0]);
        timeUnit = timeUnits[0];
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= units.size()) {
                    String type = units.get(position);
                    timeUnitText.setText(type.toString());
                    // The dropdown stores the lowercased label, while the label itself keeps its
                    // original case.
                    timeUnit = type.toLowerCase();
                }
            }
        });
        timeUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(timeUnitText.getWidth());
                popup.showAsDropDown(timeUnitText);
            }
        });
    }

    /**
     * Shows the date popup at the bottom of the root view, limited by the dayLimit from
     * applyTimeLimit. The chosen time reaches useTime through DateSelectReceiver.
     */
    private void showDatePicker() {
        dateDialog.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }
/**
 * Loads the order only when a serial was passed in. Otherwise orderSn becomes "", which loadDepts
 * and submitOrder read as a new application.
 */
private void loadOrderIfSn(){
    if(!TextUtils.isEmpty(orderSn)){
        loadOrder(orderSn);
    }else {
        orderSn = "";
    }
}

    /**
     * Fetches one order's detail with request type 0. On success the model JSON's apply object is
     * mapped to UpdateOrderBean by Gson and copied into the form. On failure the server message is
     * shown.
     */
    private void loadOrder(String sn) {
        Map<String,Object> paramsMap =new HashMap<String, Object>();
        paramsMap.put("sn", sn);
        HttpRequestTask requestTask = new HttpRequestTask(ApplyCarToMaanshanQuActivity.this, null);
        requestTask.setRequestType(0);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> responseMap) {
                String result = (String) resultMap.get("result");
                if (result.equals("success")) {
                    String model = resultMap.get("model").toString();
                    Map data = JsonUtils.toMap(model);
                   String order =data.get("apply").toString();
                    Gson gson = new Gson();
                    UpdateOrderBean orderBean = gson.fromJson(order.toString(),UpdateOrderBean.class);
                    if(orderBean!=null) {
                        Log.e("applyform", "" + orderBean.getDownplace());
                        fillForm(orderBean);
                    }
                } else {
                    DialogUtils.showMessage(ApplyCarToMaanshanQuActivity.this, resultMap.get("message").toString());
                }
            }
        });
        requestTask.execute(ApiConstants.URL_ORDER_DETAIL, paramsMap);
    }

    /**
     * Copies each non-empty field of the loaded order into its view and, where one exists, its
     * state field, so untouched values reach submitApply. Empty fields keep the defaults. orderSn
     * is taken from the bean, which makes the later submit an edit.
     */
    private void fillForm( UpdateOrderBean orderBean){
        orderSn = orderBean.getSn();

        String cs = orderBean.getLevel();
        if (!TextUtils.isEmpty(cs)){
        }
        String ys = orderBean.getScope();
        if (!TextUtils.isEmpty(ys)){
        }

        if (orderBean.getDept()!=null) {
            String da = orderBean.getDept().getDeptname();
            if (!TextUtils.isEmpty(da)) {
                deptName = da;
                deptText.setText(da);
            }
            // A department id triggers loadUsePersons, so the person dropdown is ready to use when
            // editing.
            String d = orderBean.getDept().getId();
            if (!TextUtils.isEmpty(d)) {
                deptId = d;
                loadUsePersons(deptId);
            }
        }

        String ua = orderBean.getUseperson();
        // usePersonId comes from the order's add-user id even when the use-person name is empty.
        usePersonId=orderBean.getAddUserId();
        if (!TextUtils.isEmpty(ua)){
            usePersonName=ua;
            usePersonText.setText(ua);
        }

        String up = orderBean.getUsepersonphone();
        if (!TextUtils.isEmpty(up)){
            phoneEdit.setText(up);
            phone = up;
        }

        String ut = orderBean.getStartusetime();
        if (!TextUtils.isEmpty(ut)){
            useTime=ut;
            useTimeText.setText(ut);
        }

        String pn = orderBean.getRenshu();
        if (!TextUtils.isEmpty(pn)){
            personNumEdit.setText(pn);
        }

        // Splits the stored duration into a number and a unit. See parseDays.
        parseDays(orderBean);

        String up_= orderBean.getUpplace();
        if (!TextUtils.isEmpty(up_)){
            upLocationEdit.setText(up_);
        }

        String dp = orderBean.getDownplace();
        if (!TextUtils.isEmpty(dp)){
            downLocationEdit.setText(dp);
        }

        String ur = orderBean.getReason();
        if (!TextUtils.isEmpty(ur)){
            reasonEdit.setText(ur);
        }

        String br = orderBean.getBeizu();
        if (!TextUtils.isEmpty(br)){
            remarkEdit.setText(br);
        }

        // Rebuilds the driver and car grids and the picture list from the order's pipe-delimited
        // strings.
        fillDrivers(orderBean);

        fillCarTypes(orderBean);
        loadPictures(orderBean);
    }

    /**
     * Restores attached pictures from two parallel "|"-separated strings. Pictures are restored
     * only when both strings are present, are not the text "null", and split into equally many
     * parts. Each usable URL is inserted just before the add tile, with a generic name.
     */
    private void loadPictures(UpdateOrderBean orderBean){

        String mfilename_str=orderBean.getMfilename_str();
        String mfileurl_str=orderBean.getMfileurl_str();

        if(!TextUtils.isEmpty(mfilename_str)&&!"null".equals(mfilename_str)&&!TextUtils.isEmpty(mfileurl_str)&&!"null".equals(mfileurl_str)){

            String[] names = mfilename_str.split("\\|");
            String[] urls = mfileurl_str.split("\\|");
            if(names!=null&&urls!=null&&urls.length==names.length){
                for (int i = 0; i < names.length; i++) {
                    if (!TextUtils.isEmpty(urls[i])&&!"null".equals(urls[i])) {
                        picNames.add(picNames.size(), getString(R.string.attach_picture));
                        picPaths.add(picPaths.size(), urls[i]);
                        // Inserting at size minus one keeps the add tile last.
                        pics.add(pics.size() - 1, new TroubleBean(true, urls[i]));
                    }
                }
                // Caps the grid at four entries. Example: five URLs give [u1..u5, add]. Removing
                // index 4 twice drops u5 and then the add tile, leaving four pictures and no add
                // tile. picPaths and picNames lose u5 as well. Three URLs give [u1, u2, u3, add]
                // and nothing is trimmed.
                if(pics!=null&&pics.size()>4){
                    while(pics.size()>4){
                        pics.remove(4);
                    }
                    while(picPaths.size()>4){
                        picPaths.remove(4);
                        picNames.remove(4);
                    }
                }
                picAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Works out the unit by suffix. The first unit is tested, then the third, and the second is
     * the fallback. The number is the text before the unit's first occurrence. Example: "3"
     * followed by the first unit gives the length "3". When no unit occurs at all, indexOf returns
     * -1 and the whole string becomes the length.
     */
    private void  parseDays( UpdateOrderBean orderBean){
        String days = orderBean.getDays();
        if (!TextUtils.isEmpty(days)){
            String danwei = null;
            String shichang = null;

                if (days.endsWith(timeUnits[0])) {
                    danwei = timeUnits[0];
                }else if (days.endsWith(timeUnits[2])) {
                    danwei = timeUnits[2];
                }else {
                    danwei = timeUnits[1];
                }

            if (!TextUtils.isEmpty(danwei)){
                timeUnit = danwei;
                timeUnitText.setText(danwei);
                int end = days.indexOf(danwei);
                shichang = end >= 0 ? days.substring(0, end) : days;
            }

            if (!TextUtils.isEmpty(shichang)){
                useLengthEdit.setText(shichang);
            }
        }
    }
    /**
     * Restores the chosen car types. When selectcartype is set, each comma-separated entry reads
     * id|typename|img|count, so an entry with count 2 sets selectedCount to 2. Otherwise selectcar
     * entries read id|?|carno|img, and the second part is ignored. Each of these is a single,
     * already selected car. The adapter's last argument differs between the two forms.
     */
    public void fillCarTypes(UpdateOrderBean orderBean) {
        List<CarTypeModel> list =new ArrayList<>();
        String result = orderBean.getSelectcartype();
        if (!TextUtils.isEmpty(result)) {
            String[] carsString = result.split(",");
            for (int i = 0; i < carsString.length; i++) {
                String[] model = carsString[i].split("\\|");
                CarTypeModel carTypeModel = new CarTypeModel();
                carTypeModel.setId(model[0]);
                carTypeModel.setTypename(model[1]);
                carTypeModel.setImg(model[2]);
                // A non-numeric count throws NumberFormatException, and an entry with fewer than
                // four parts throws ArrayIndexOutOfBoundsException.
                carTypeModel.setSelectedCount(Integer.parseInt(model[3]));
                list.add(carTypeModel);
            }
            selectedCarTypes = list;
            CarTypeAdapter carTypeAdapter =new CarTypeAdapter(this, selectedCarTypes,false);
            carTypeGrid.setAdapter(carTypeAdapter);

        } else {
            String  result_ = orderBean.getSelectcar();
            if (!TextUtils.isEmpty(result_)) {
                String[] carsString = result_.split(",");
                for (int i = 0; i < carsString.length; i++) {
                    String[] model = carsString[i].split("\\|");
                    CarTypeModel carTypeModel = new CarTypeModel();
                    carTypeModel.setId(model[0]);
                    carTypeModel.setCarno(model[2]);
                    carTypeModel.setImg(model[3]);
                    carTypeModel.setSelectedCount(1);
                    carTypeModel.setIsSelected(true);
                    list.add(carTypeModel);
                }
                selectedCarTypes = list;
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, selectedCarTypes,true);
                carTypeGrid.setAdapter(carTypeAdapter);
            }
        }

    }

    /**
     * Each comma-separated driver entry reads id|name|img. The parsed list replaces drivers and a
     * new adapter shows it. An empty string leaves the current drivers alone.
     */
    public void fillDrivers(UpdateOrderBean orderBean) {
        String result = orderBean.getSelectdriver();
        if (!TextUtils.isEmpty(result)) {
            String[] driverString = result.split(",");
            List<DriverModel> list = new ArrayList<>();
            for (int i = 0; i < driverString.length; i++) {
                String[] model = driverString[i].split("\\|");
                DriverModel driverModel = new DriverModel();
                driverModel.setId(model[0]);
                driverModel.setName(model[1]);
                driverModel.setImg(model[2]);
                list.add(driverModel);
            }
            drivers = list;
            DriverAdapter adapter = new DriverAdapter(this, drivers);
            driverGrid.setAdapter(adapter);
        }
    }
    /**
     * Requests the department list for the user's organisation with request type 1 and
     * deptProgress as the progress view. The response also carries the booking-window settings. On
     * success it builds the department dropdown and wires deptText to open it.
     */
    private void loadDepts() {

        HashMap<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(organId)) {
            organId = "";
        }
        params.put("organid", organId);
        HttpRequestTask httpRequestTask = new HttpRequestTask(context, deptProgress);
        httpRequestTask.setRequestType(1);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> responseMap) {
                String result = (String) resultMap.get("result");
                if (result.equals("success")) {
                    Log.e("applyform", "applyformapplyformresultMap:" + resultMap);
                    //请求成功的处理
                    String model = resultMap.get("model").toString();
                    Map data = JsonUtils.toMap(model);
                    String dataList = data.get("list").toString();
                    // These two values are read before the list is checked, so the date limit is
                    // applied even when no departments come back.
                    dayRestrict = data.get("dayrestrict").toString();
                    timeLimit = data.get("timeLimit").toString();
                    applyTimeLimit(dayRestrict,timeLimit);
                    final List<SpinnerModel> deptList = JsonUtils.fromJson(dataList, new TypeToken<List<SpinnerModel>>() {
                    });
                    // With no departments, the message is shown and deptText gets no dropdown at
                    // all.
                    if (deptList == null || deptList.size() == 0) {
                        DialogUtils.showMessage(ApplyCarToMaanshanQuActivity.this, getString(R.string.nodept));
                    } else {
                        final List<String> depts = new ArrayList<String>();
                        for (int i = 0; i < deptList.size(); i++) {
                            depts.add(deptList.get(i).getDeptname());
                        }
                        OptionListAdapter adapter = new OptionListAdapter(ApplyCarToMaanshanQuActivity.this, depts);
                        adapter.setData(depts, 0);
                        // Only a new application resets the department. In edit mode fillForm's
                        // values must survive this response.
                        if(TextUtils.isEmpty(orderSn)) {
                            deptId = "-1";
                            deptName = "";
                        }
                        final DropDownPopup popup = new DropDownPopup(ApplyCarToMaanshanQuActivity.this);
                        popup.setAdapter(adapter);
                        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                // Picking a department clears the current use person: id "-1",
                                // name and phone "". It then loads that department's people, so a
                                // person from another department cannot be submitted.
                                if (position >= 0 && position <= depts.size()) {
                                    String dept = depts.get(position);
                                    deptText.setText(dept.toString());
                                    deptName="" + deptList.get(position).getDeptname();
                                    deptId = deptList.get(position).getId();
                                    usePersonText.setText("");
                                    usePersonId="-1";
                                    usePersonName="";
                                    phone="";
                                    usePersonText.setHint(R.string.selectusecarperson);
                                    loadUsePersons(deptId);
                                }
                            }
                        });
                        deptText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.setWidth(deptText.getWidth());
                                popup.showAsDropDown(deptText);
                            }
                        });
                    }
                } else {
                    DialogUtils.showMessage(ApplyCarToMaanshanQuActivity.this, resultMap.get("message").toString());
                }
            }
        });
        httpRequestTask.execute(ApiConstants.URL_DEPT_LIST, params);
    }

    /**
     * Opens or closes the common-address popup. On opening, the cached list is shown if one
     * exists, otherwise it is fetched. The same list serves both fields, and isDownLocation
     * decides which field gets the chosen address.
     */
    private void toggleLocationPopup() {
        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        } else {
            locationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (upLocations != null && upLocations.size() > 0) {
                UpLocationAdapter adapter =new UpLocationAdapter(this, upLocations);
                upLocationList.setAdapter(adapter);
            } else {
                loadUpLocations();
            }
        }
    }

    /**
     * Fetches common addresses with request type 1 and no parameters, using the popup's
     * loadingLayout as its progress view. initLocationPopup must already have run so that
     * loadingLayout and upLocationList exist.
     */
    private void loadUpLocations() {

        HttpRequestTask requestTask = new HttpRequestTask(this, loadingLayout);
        requestTask.setRequestType(1);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> responseMap) {
                String result = (String) resultMap.get("result");
                if (result.equals("success")) {
                    String model = resultMap.get("model").toString();
                    Map data = JsonUtils.toMap(model);
                    String dataList = data.get("list").toString();
                    final List<UpLocationModel> taskPOJOList = JsonUtils.fromJson(dataList, new TypeToken<List<UpLocationModel>>() {
                    });
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // An empty result closes the popup that is already showing and explains why.
                    // Nothing is cached, so the next open asks again.
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        dismissLocationPopup();
                        showTip(getString(R.string.nouplocation));
                    } else {
                        upLocations = taskPOJOList;
                        UpLocationAdapter adapter =new UpLocationAdapter(ApplyCarToMaanshanQuActivity.this, upLocations);
                        upLocationList.setAdapter(adapter);
                    }
                } else {
                    DialogUtils.showMessage(ApplyCarToMaanshanQuActivity.this, resultMap.get("message").toString());
                }
            }
        });
        requestTask.execute(ApiConstants.URL_COMMON_LOCATIONS, null);
    }

    /**
     * Closes the popup only if it is showing, so it is harmless to call when the popup is already
     * hidden.
     */
    private void dismissLocationPopup() {
        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        }
    }

    /**
     * Builds the common-address popup once: full width, anchored at the bottom and animated with
     * AnimBottom. Its loading view and list are kept in fields for the fetch and the item click.
     */
    private void initLocationPopup() {
        locationPopupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        locationPopup = new PopupWindow(locationPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        // A background drawable is set because, on older Android versions, PopupWindow closes on
        // outside touches only when it has one.
        locationPopup.setBackgroundDrawable(dw);
        locationPopup.setOutsideTouchable(true);
        locationPopup.setFocusable(true);
        locationPopup.setAnimationStyle(R.style.AnimBottom);
        popLayout = (RelativeLayout) locationPopupView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
        upLocationList = (ListView) locationPopupView.findViewById(R.id.uplocationlistView);
        popLayout.setOnClickListener(this);
        // setOnClickListener keeps only the last listener, so a tap on the overlay layout just
        // closes the popup.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationPopup != null && locationPopup.isShowing()) {
                    locationPopup.dismiss();
                }
            }
        });
        // 选中的常用地址填入上车点或下车点
        upLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter was built from upLocations, so the clicked position indexes the same
                // list.
                UpLocationModel model =upLocations.get(position);
                if (model != null) {
                    if (isDownLocation) {
                        downLocationEdit.setText(model.getAddress());
                        locationPopup.dismiss();
                    } else {
                        upLocationEdit.setText(model.getAddress());
                        locationPopup.dismiss();
                    }
                }
            }
        });
    }

    private String usePersonName;
    private String usePersonId;
    /**
     * Fetches the people of one department with request type 1, showing personProgress. The
     * response rebuilds personDropdown and wires usePersonText to open it. A department id of
     * "-1", the placeholder before a department is chosen, skips the request and shows the
     * no-person message instead.
     */
    private void loadUsePersons(String deptid) {
        if (TextUtils.isEmpty("id") || "-1".equals(deptid)) {
            DialogUtils.showMessage(ApplyCarToMaanshanQuActivity.this, getString(R.string.noperson));
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("deptid", "" + deptid);
            HttpRequestTask task = new HttpRequestTask(context, personProgress);
            task.setRequestType(1);
            task.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> responseMap) {
                    Log.e("applyform", "Use car person info resultMap:" + resultMap);
                    // The dropdown gets an empty adapter before the result is checked, so a failed
                    // or empty response still removes the previous department's people.
                    final List<String> persons = new ArrayList<>();
                    OptionListAdapter adapter = new OptionListAdapter(ApplyCarToMaanshanQuActivity.this, persons);
                    personDropdown.setAdapter(adapter);
                    String result = (String) resultMap.get("result");
                    if (result.equals("success")) {
                        String model = resultMap.get("model").toString();
                        Map data = JsonUtils.toMap(model);
                        String dataList = data.get("list").toString();
                        final List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(dataList, new TypeToken<List<SpinnerModel>>() {
                        });
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            DialogUtils.showMessage(ApplyCarToMaanshanQuActivity.this, getString(R.string.noperson));
                        } else {
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                persons.add(taskPOJOList.get(i).getRealname());
                            }
                            adapter.setData(persons, 0);
                            personDropdown.setAdapter(adapter);
                            personDropdown.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    if (position >= 0 && position <= persons.size()) {
                                        String name = persons.get(position);
                                        usePersonText.setText(name.toString());
                                        // Choosing a person stores the name, id and phone, and
                                        // prefills the phone field, which the user may still edit
                                        // before submitting.
                                        usePersonName = "" + taskPOJOList.get(position).getRealname();
                                        usePersonId = taskPOJOList.get(position).getId();
                                        phone = taskPOJOList.get(position).getPhone();
                                        phoneEdit.setText(phone);
                                    }
                                }
                            });
                            usePersonText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    personDropdown.setWidth(usePersonText.getWidth());
                                    personDropdown.showAsDropDown(usePersonText);
                                }
                            });
                        }
                    } else {
                        DialogUtils.showMessage(ApplyCarToMaanshanQuActivity.this, resultMap.get("message").toString());
                    }
                }
            });
            task.execute(ApiConstants.URL_DEPT_PERSONS, map);
        }
    }

    /**
     * Opens the map location picker. The answer returns on request code 9 and fills the field
     * chosen by isDownLocation.
     */
    private void pickLocation() {
        Intent intent = new Intent(ApplyCarToMaanshanQuActivity.this, LocationSelectActivity.class);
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
    public void onDestroy(){
        super.onDestroy();
        // Pairs with registerDateReceiver in onCreate. The receiver is released when the activity
        // is destroyed.
        unregisterDateReceiver();
    }

    /**
     * Opens the car picker on request code 0. The current selection and the full catalogue are
     * passed in so the picker can restore them. Both lists come back in onActivityResult and
     * replace the fields.
     */
    private void selectCarTypes() {
        Intent cartypeIntent = new Intent(ApplyCarToMaanshanQuActivity.this, MySelectCarSelfActivity.class);
        cartypeIntent.putExtra("carSelect", 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
        bundle.putSerializable("carTypeModels", (Serializable) allCarTypes);
        bundle.putString("userid", userId);
        cartypeIntent.putExtras(bundle);
        startActivityForResult(cartypeIntent, 0);
    }

    /**
     * Opens the driver picker; its answer comes back on request code 1. The chosen car goes with
     * it only when it is the one car chosen and a zhuanche car.
     */
    private void selectDriver() {
        String carids = "";
        if (selectedCarTypes != null && selectedCarTypes.size() == 1
                && "1".equals(selectedCarTypes.get(0).getIszhuanche())) {
            carids = selectedCarTypes.get(0).getId();
        }
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // selectedDriverIds is null until the driver picker has answered at least once.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }
    /**
     * Handles each picker by request code. Codes 0, 1 and 9 act whenever data is present. Codes 11
     * and 12 are photo results and act only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            // The old list is emptied before drivers is pointed at the returned list, so an
            // adapter still holding the old list shows nothing from it.
            drivers.clear();
            drivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverAdapter adapter =new DriverAdapter(this,drivers);
            driverGrid.setAdapter(adapter);

        } else if (requestCode == 0 && data != null) {
            Bundle carBundle = data.getExtras();
            if (carBundle != null) {
                // Both lists travel as Serializable extras and replace the current selection and
                // catalogue. A new adapter with its third argument true shows the selection.
                selectedCarTypes = (List<CarTypeModel>) carBundle.getSerializable("selectModels");
                allCarTypes = (List<CarTypeModel>) carBundle.getSerializable("carTypeModels");
                CarTypeAdapter carTypeAdapter =new CarTypeAdapter(this, selectedCarTypes,true);
                carTypeGrid.setAdapter(carTypeAdapter);
            }
        } else if (requestCode == 9 && data != null) {
            location = data.getStringExtra("location");
            if(isDownLocation) {
                downLocationEdit.setText(location);
            }else {
                upLocationEdit.setText(location);
            }

        }else if (requestCode == 12&&resultCode==RESULT_OK) {
            // The gallery's content URI is kept in photoUri and resolved to a file, whose path is
            // then uploaded. Without data, the earlier photoUri is used.
            if (data != null && data.getData() != null) {
                photoUri=data.getData();
            }
            File file = FileUtils2.getFileFromUri(photoUri, this);
            new UploadPicTask().execute(new String[]{file.getAbsolutePath(), ApiConstants.URL_UPLOAD_PIC});
        } else if (requestCode == 11&&resultCode==RESULT_OK) {
            // The camera was told to write to head_photo.jpg in external storage, so that same
            // file is uploaded. Without external storage only a tip is shown.
            if (FileUtils2.hasSdcard()) {
                photoFile = new File(Environment.getExternalStorageDirectory(),"head_photo.jpg");
                new UploadPicTask().execute(new String[]{photoFile.getAbsolutePath(),ApiConstants.URL_UPLOAD_PIC});
            } else {
                showTip(getString(R.string.nosdcard));
            }
        }
    }


    @Override
    public void onClick(View view) {
        // The location cases set isDownLocation before starting their flow. onActivityResult and
        // the popup's item click read it later to choose the field.
        switch (view.getId()) {
            case R.id.submit:
                submitApply();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;
            case R.id.dingweilocationicon:
                isDownLocation = false;
                pickLocation();
                break;
            case R.id.btn_common:
                isDownLocation = false;
                toggleLocationPopup();
                break;
            case R.id.dingweilocationicon2:
                isDownLocation = true;
                pickLocation();
                break;
            case R.id.btn_common_down:
                isDownLocation = true;
                toggleLocationPopup();
                break;
            case R.id.selectcartype:
                selectCarTypes();
                break;
            case R.id.selectdriver:
                selectDriver();
                break;

        }
    }

    /**
     * Keeps one reason button selected at a time. The previously selected button is enabled again,
     * the tapped one is disabled as the selected marker, and its text is copied into the reason
     * field, which stays editable.
     */
    private class ReasonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if (selectedReasonView == null) {
                selectedReasonView = tv;
            } else {
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = tv;
            selectedReasonView.setEnabled(false);
            String reason = tv.getText().toString();
            reasonEdit.setText(reason);
        }
    }

    /**
     * Updates useTime and its label whenever a broadcast with the date-select action arrives. The
     * action string must match the one registered in registerDateReceiver.
     */
    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                //仅仅获取时间选择结果
                useTime = intent.getStringExtra("date");
                Log.e("applyform", "str_timeSelected:" + useTime);
                Log.e("applyform", "flag:" + dateFlag);
                useTimeText.setText(useTime);
            }
        }

    }
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled only while
     * this activity exists.
     */
    private  void registerDateReceiver() {
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver =new DateSelectReceiver();
        registerReceiver(dateReceiver, intentFilter);
    }

    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }
    /**
     * Joins the entries with "|". In list mode the last entry gets no separator. In name mode each
     * entry is followed by its 1-based position and ".jpg" and then a "|", the last one included.
     * Example: names A and B in name mode give "A1.jpg|B2.jpg|". Paths p and q in list mode give
     * "p|q". An empty list gives "".
     */
    private  String joinPaths(List<String> items, boolean isList){
        String paths="";
        for(int i=0;i<items.size();i++){
            if(i!=items.size()-1){
                if(isList){
                    paths+=items.get(i)+"|";
                }else
                    paths+=items.get(i)+(i+1)+".jpg"+"|";
            }else {
                if(isList)
                    paths+=items.get(i);
                else
                    paths+=items.get(i)+(i+1)+".jpg"+"|";
            }
        }
        return paths;
    }

    /**
     * Reads every field from its view, builds the joined ids and picture strings, then runs the
     * checks in a fixed order. Only the first missing item is reported, as a tip. The confirmation
     * dialog opens only when every check passes.
     */
    private void submitApply() {

        String carUseType = carTypeText.getText().toString().trim();

        // phone and location are overwritten from their fields here, so edits made directly in
        // those fields win over values set earlier by the dropdowns.
        phone = phoneEdit.getText().toString().trim();
        useTime = useTimeText.getText().toString().trim();
        String personNum = personNumEdit.getText().toString().trim();

       String useLength = useLengthEdit.getText().toString().trim();
        location = upLocationEdit.getText().toString().trim();
        String downLocation = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        String driverids= joinDriverIds(drivers);
        String picNameStr=joinPaths(picNames, false);
       String picUrlStr =joinPaths(picPaths,true);

        String carTypeIds = joinCarTypeIds(selectedCarTypes);
        // A driver becomes mandatory as soon as any chosen car type has iszhuanche "1".
        boolean isZhuanChe =hasTransferCar(selectedCarTypes);
                // Example: a department is chosen but no use person is, so the use-person tip
                // appears and nothing else is checked.
                if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
                    showTip( getString(R.string.deptapplynotnull));
                } else if (TextUtils.isEmpty(usePersonName)) {
                    showTip(getString(R.string.deptapplypersonnotnull));
                } else if (TextUtils.isEmpty(phone)) {
                    showTip(getString(R.string.useapplyphonenotnull));
                } else if (TextUtils.isEmpty(useTime)) {
                    showTip(getString(R.string.usecartimenotnull));
                } else if (TextUtils.isEmpty(personNum)) {
                    showTip(getString(R.string.renshunotnull));
                } else if (TextUtils.isEmpty(useLength)) {
                    showTip(getString(R.string.shichangnotnull));
                }  else if (TextUtils.isEmpty(location)) {
                    showTip(getString(R.string.uolocationnull));
                } else if (TextUtils.isEmpty(downLocation)) {
                    showTip(getString(R.string.downlocationnull));
                } else if (TextUtils.isEmpty(reason)) {
                    showTip(getString(R.string.reasonnull));
                }
                else if (TextUtils.isEmpty(carTypeIds)) {
                    showTip(getString(R.string.carnull));
                }  else if (isZhuanChe&&TextUtils.isEmpty(driverids)) {
                    showTip(getString(R.string.selectzhuanchedriver));
                }else {
                    // The use-type label goes into submitOrder's days parameter and carTypeSelect
                    // goes into vehicleRange, so the argument order must match the parameter list
                    // exactly.
                    submitOrder(picNameStr,picUrlStr,carTypeSelect,carUseType,deptId,deptName,usePersonId,usePersonName,phone,useTime,personNum,useLength,timeUnit,location,downLocation,reason,remark,carTypeIds,driverids);
                }

    }

    /**
     * Shows a summary dialog of the checked values. Only its submit button sends the application,
     * with request type 0. The days parameter holds the use-type label shown at the top of the
     * dialog. The duration sent to the server is uselong plus danwei.
     */
    private void submitOrder(String namesJoined,String urlJoined,String vehicleRange,
                             String days, String deptId ,String deptName ,String usePersonId
                             ,String usePerson,String phone,String startusetime,String renshu,String uselong,String danwei
                             ,String upplace,String downplace, String reason
                             ,String beizu,String selectCarId,String sectLselectDriver
    ) {
        // The current tab index saved under currentposition is sent as index, or "" when none was
        // saved.
        SharedPreferences idPreferences = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        String index =idPreferences.getString("mCurrentTab", "");
        Log.e("applytab", "mCurrentTab: " +index);

        View layout = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog dialog = DialogUtils.createDialog(this, layout, getString(R.string.orderdetails), 1f, 0.5f);
        TextView carspenTextview=(TextView) layout.findViewById(R.id.usercarspan_dialog);

        RelativeLayout selectdriver_divlog=(RelativeLayout) layout.findViewById(R.id.selectdriver_dialog);
        // The dialog's driver-selection row is always hidden, while the driver names still appear
        // in their own text view.
        selectdriver_divlog.setVisibility(View.GONE);

        LinearLayout pro = (LinearLayout) layout.findViewById(R.id.showprovice);

        TextView depte_dialog=(TextView) layout.findViewById(R.id.userdepte_dialog);

        TextView person_dialog=(TextView) layout.findViewById(R.id.userperson_dialog);
        TextView phone_dialog=(TextView) layout.findViewById(R.id.userpersonphone_dialog);
        TextView cartime_dialog=(TextView) layout.findViewById(R.id.usercartime_dialog);
        TextView renshu_dialog=(TextView) layout.findViewById(R.id.userpersonnum_dialog);
        TextView long_dialog=(TextView) layout.findViewById(R.id.usercarlong_dialog);
        TextView uplocation_dialog=(TextView) layout.findViewById(R.id.useruplocation_dialog);
        TextView downlocation_dialog=(TextView) layout.findViewById(R.id.userdowmlocation_dialog);
        TextView reason_dialog=(TextView) layout.findViewById(R.id.userreason_dialog);
        TextView beizhu_dialog=(TextView) layout.findViewById(R.id.userbeizhu_dialog);
        TextView selectcars_dialog=(TextView) layout.findViewById(R.id.userselectcar_dialog);
        TextView selectdrivers_dialog=(TextView) layout.findViewById(R.id.userselectdriver_dialog);
        final Button submit_dialog=(Button) layout.findViewById(R.id.submit_dialog);
        Button cancel_dialog = (Button) layout.findViewById(R.id.cancel_button);

        carspenTextview.setText(days);
        depte_dialog.setText(deptName);
        person_dialog.setText(usePerson);
        phone_dialog.setText(phone);
        cartime_dialog.setText(startusetime);
        renshu_dialog.setText(renshu);
        long_dialog.setText(uselong+danwei);
        uplocation_dialog.setText(upplace);
        downlocation_dialog.setText(downplace);
        reason_dialog.setText(reason);
        beizhu_dialog.setText(beizu);
        // Car numbers are joined with commas for display only. The server receives the "|"-joined
        // ids in selectCarId.
        String showcarnumber="";
        if(selectedCarTypes!=null){
            for(int i=0;i<selectedCarTypes.size();i++){
                if(i==selectedCarTypes.size()-1){
                    showcarnumber+=selectedCarTypes.get(i).getCarno();
                }else {
                    showcarnumber+=selectedCarTypes.get(i).getCarno()+",";
                }
            }
            selectcars_dialog.setText(showcarnumber);
        }
        selectcars_dialog.setText(showcarnumber);

        String showdrivers="";
        if(drivers!=null){
            for(int i=0;i<drivers.size();i++){
                if(i==drivers.size()-1){
                    showdrivers+=drivers.get(i).getName();
                }else {
                    showdrivers+=drivers.get(i).getName()+",";
                }

            }
        }
        selectdrivers_dialog.setText(showdrivers);

        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Map<String,Object> paramsMap =new HashMap<String, Object>();
                // An empty serial creates a new application in appCreateView mode. Otherwise the
                // loaded order is edited in appEditView mode.
                if(TextUtils.isEmpty(orderSn)) {
                    paramsMap.put("sn", "");
                    paramsMap.put("viewType", "appCreateView");
                }else {
                    paramsMap.put("sn", orderSn);
                    paramsMap.put("viewType", "appEditView");
                }
                // Example: a length of "3" and a unit U give "3U", the same form that parseDays
                // splits again when the order is loaded.
                paramsMap.put("days",uselong+danwei);
                paramsMap.put("renshu",renshu);
                paramsMap.put("startusetime",startusetime);
                paramsMap.put("upplace",upplace);
                paramsMap.put("downplace",downplace);
                paramsMap.put("reason",reason);
                paramsMap.put("selectcar",selectCarId);
                paramsMap.put("selectdriver",sectLselectDriver);
                paramsMap.put("usepersonphone",phone);
                paramsMap.put("useperson",usePerson);
                paramsMap.put("user",usePersonId);
                paramsMap.put("beizu",beizu);
                paramsMap.put("index",index);
                paramsMap.put("vehicleRange",vehicleRange);
                paramsMap.put("mfilename_str",namesJoined);
                paramsMap.put("mfileurl_str",urlJoined);
                // The people chosen through UserPersonPicker are sent as JSON, separately from the
                // single use person in the useperson and user fields.
                paramsMap.put("ycrJson", CommonUtils.toJson(useCarPersons));
                HttpRequestTask requestTask = new HttpRequestTask(ApplyCarToMaanshanQuActivity.this, null);
                requestTask.setRequestType(0);
                requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> responseMap) {
                        // On success the server message is toasted and the activity finishes. On
                        // "fail" the message is shown in a dialog. Any other result, or a null
                        // map, changes nothing.
                        if (resultMap!=null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarToMaanshanQuActivity.this, message, Toast.LENGTH_SHORT).show();
                                ApplyCarToMaanshanQuActivity.this.finish();
                            } else if ("fail".equals(result)) {
                            DialogUtils.showMessage(ApplyCarToMaanshanQuActivity.this, message);
                        }
                    }
                    }
                });
                requestTask.execute(ApiConstants.URL_SUBMIT_APPLY, paramsMap);
            }
        });
        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Joins driver ids with "|". Example: ids a and b give "a|b". A null or empty list gives "",
     * which submitApply reads as no driver chosen.
     */
    private String joinDriverIds(List<DriverModel> drivers) {
        String driveridsJoined = "";
        if (drivers !=null &&drivers.size() != 0) {
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    driveridsJoined += drivers.get(i).getId();
                } else {
                    driveridsJoined += drivers.get(i).getId() + "|";
                }
            }
        }
        return driveridsJoined;
    }

    /**
     * Joins the chosen car types' ids with "|", for example "5|8". An empty result makes
     * submitApply report that no car was chosen.
     */
    private String joinCarTypeIds(List<CarTypeModel> carTypes) {
        String carnoJoined = "";
        if ( carTypes!= null && carTypes.size() !=0) {
            for (int i = 0; i < carTypes.size(); i++) {
                if (i == carTypes.size() - 1) {
                    carnoJoined += carTypes.get(i).getId();
                } else {
                    carnoJoined += carTypes.get(i).getId() + "|";
                }
            }
        }
        return carnoJoined;
    }

    /**
     * Returns true as soon as one type's iszhuanche equals "1". A null or empty list returns
     * false.
     */
    private boolean hasTransferCar( List<CarTypeModel> types) {
        boolean isZhuanChe = false;
        if ( types == null || types.size() == 0) {
            isZhuanChe = false;
        } else {
            for (CarTypeModel carTypeModel : types) {
                if ("1".equals(carTypeModel.getIszhuanche())) {
                    isZhuanChe = true;
                    break;
                }
            }
        }
        return isZhuanChe;
    }

    /**
     * Offers the two photo sources. The first button opens the camera and the second opens the
     * album, and each closes the dialog after starting its intent.
     */
    private void showPicChooser(){
        String item1= DialogUtils.getStringRes(this,R.string.upload_pic2);
        String cancel= DialogUtils.getStringRes(this,R.string.cancel);
        DialogUtils.showChoiceDialog(this, item1, null, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dlg) {
                takePhoto();
                dlg.dismiss();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dlg) {
                pickPhoto();
                dlg.dismiss();
            }
        }, cancel, "", 5);
    }

    /**
     * 从相册里选相片
     */
    private void pickPhoto() {
        // The album result returns on request code 12 and is uploaded by onActivityResult.
        Intent getAlbum = new Intent(Intent.ACTION_PICK);
        getAlbum.setType("image/*");
        startActivityForResult(getAlbum, 12);
    }
    /**
     * 拍照
     */
    private void takePhoto() {
        // With external storage the camera writes to a fixed head_photo.jpg, which request code 11
        // then uploads. Each new photo overwrites the last one.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils2.hasSdcard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent, 11);
    }

    /**
     * Copies the list into an array for the gallery intent. A null or empty list gives null, not
     * an empty array.
     */
    private String[] toArray(List<String> items){
        String[] arr = null;
        if(items!=null&&items.size()!=0){
            arr = new String[items.size()];
            for(int i = 0;i<items.size();i++){
                arr[i]=items.get(i);
            }
        }
        return arr;
    }

    /**
     * Counts picture entries, the ones with flag true, skipping the add tile.
     */
    private int countPicFlags(List<TroubleBean> pics){
        int count=0;
        for(TroubleBean bean:pics){
            if(bean.isFlag())
                count++;
        }
        return count;
    }
    /**
     * Shows pics in the picture grid. In edit mode, picture entries load their URL from the outer
     * picPaths at the same position and show a delete button, and the add tile opens the photo
     * chooser. In read-only mode each entry's bitmap is shown and the delete button is hidden.
     */
    public class TroublePicAdapter extends BaseAdapter {

        private List<TroubleBean> pics;
        private Context context;
        private boolean readOnly = false;

        public TroublePicAdapter(List<TroubleBean> pics, Context context, boolean readOnly){
            this.pics = pics;
            this.context = context;
            this.readOnly = readOnly;
        }


        @Override
        public int getCount() {
            if (pics != null) {
                return pics.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (pics != null) {
                return pics.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
           final TroubleBean bean = pics.get(position);
            // A new view is inflated for every position, so no recycled view can carry listeners
            // from another entry.
            View view = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
             ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);
             final boolean flag = bean.isFlag();
            Log.d("applypic", "flag: " + flag);
            if(!readOnly) {
                if (flag) {//有图片
                    // picPaths is read by grid position. This holds because picture entries always
                    // sit at the front of pics, in the same order as picPaths.
                    Glide.with(ApplyCarToMaanshanQuActivity.this)
                            .load(picPaths.get((position)).replace("https", "http"))
                            .placeholder(R.mipmap.car_easy_add_loading_icon)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE).into(imageView);
                    delete.setVisibility(View.VISIBLE);
                } else {//无图片
                    imageView.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    delete.setVisibility(View.GONE);
                }

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting keeps at most four entries and restores the add tile when
                        // needed. Example: [p1, p2, p3, p4] minus p2 gives three pictures, so the
                        // add tile is appended. [p1, p2, p3, add] minus p2 gives [p1, p3, add],
                        // and nothing is added. With fewer than four entries the picture is just
                        // removed.
                        if (flag) {//当前位置是一个图片路径
                            if (pics.size() == 4) {
                                pics.remove(position);
                                picPaths.remove(position);
                                picNames.remove(position);
                                int count=countPicFlags(pics);
                                if ( count == 3) {
                                    pics.add(pics.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                            }
                            } else if (pics.size() < 4) {
                                pics.remove(position);
                                picPaths.remove(position);
                                picNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add tile opens the photo chooser. A picture opens the full-screen
                        // gallery at that position with the tile's screen bounds.
                        if (!flag) {//添加图片
                            showPicChooser();
                        } else {
                            int[] location = new int[2];
                            // From KitKat on, the status-bar height, the top of the visible
                            // display frame, is added to the y coordinate before it is passed to
                            // the gallery.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                Rect frame = new Rect();

                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

                                int statusBarHeight = frame.top;


                                v.getLocationOnScreen(location);
                                location[1] = location[1] + statusBarHeight;

                            }else {

                                v.getLocationOnScreen(location);
                            }
                        v.invalidate();
                        int width = v.getWidth();
                        int height = v.getHeight();
                        Intent intent = new Intent(context, GalleryActivity.class);
                        Bundle bundle = new Bundle();
                        // Every attached path goes to the gallery, and the tapped position selects
                        // which one it opens on.
                        bundle.putStringArray("PHOTO_SOURCE_ID", toArray(picPaths));
                        intent.putExtras(bundle);
                        intent.putExtra("PHOTO_SELECT_POSITION", position);
                        intent.putExtra("PHOTO_SELECT_X_TAG", location[0]);
                        intent.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
                        intent.putExtra("PHOTO_SELECT_W_TAG", width);
                        intent.putExtra("PHOTO_SELECT_H_TAG", height);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(0, 0);
                    }}
                });

            }else {
                // Read-only mode uses each entry's bitmap instead of loading a URL and offers no
                // delete or click action.
                imageView.setImageBitmap( pics.get(position).getBitmap());
                delete.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Uploads one image off the main thread. The single parameter is a String array of the local
     * file path and the upload URL. A loading dialog is shown before the upload and dismissed
     * after it.
     */
    private class UploadPicTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // execute receives that one String array as its parameter array, so the cast recovers
            // the path and the URL.
            String[] strArr = (String[]) params;
            return doUpload(strArr);
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = (String) o;
            onUploaded(result);
        }

        /**
         * Delegates to FileUtils2.uploadFile with the path and the URL. Its string result, or
         * null, is handed to onUploaded on the main thread.
         */
        protected String doUpload(String... paths) {
            String result = FileUtils2.uploadFile(paths[0], paths[1]);
          return result;
        }

        /**
         * Parses the response JSON's result field as the stored path. An empty value or
         * "sessionfail" counts as failure. So does a null response or unparseable JSON. Every
         * outcome ends with a tip.
         */
        protected void onUploaded(String result) {
            DialogUtils.dismissLoading();
            if (result!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    uploadedPath = jsonObject.getString("result");

                    if (!TextUtils.isEmpty(uploadedPath) && !"sessionfail".equals(uploadedPath)) {
                        picNames.add(ApplyCarToMaanshanQuActivity.this.getString(R.string.attach_picture));
                        picPaths.add(uploadedPath);
                        // Below four entries, the picture goes just before the add tile, which
                        // stays last.
                        if(pics.size()<4) {
                            pics.add(pics.size() - 1, new TroubleBean(true, uploadedPath));
                        }else if(pics.size()==4){
                            pics.add(pics.size() - 1, new TroubleBean(true, uploadedPath));
                            pics.remove(4);
                        }
                        picAdapter.notifyDataSetChanged();
                        showTip(getString(R.string.shangchuansuccess));
                    } else {
                        showTip(getString(R.string.shangchuanfail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showTip(getString(R.string.shangchuanfail));
                }
            } else {
                showTip(getString(R.string.shangchuanfail));
            }

        }

        @Override
        protected void onPreExecute() {

            // Shows the shared loading dialog, which onUploaded dismisses whatever the result.
            DialogUtils.showLoading(ApplyCarToMaanshanQuActivity.this, getString(R.string.loadingnow));
        }
    }

}
