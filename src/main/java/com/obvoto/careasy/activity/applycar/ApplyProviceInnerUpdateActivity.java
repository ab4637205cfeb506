/*
 * Collects and submits a car-use application form, either new or, when the launching intent
 * carries an order number, pre-filled from the server for editing. onCreate builds the views and
 * then the pickers for level, scope, department and duration unit. It then starts the network
 * loads for departments, the order detail and the people of the chosen department, whose callbacks
 * fill shared fields such as deptId, addUserId, phone and the limit values. Car, driver, location
 * and photo choices come back through onActivityResult under request codes 0, 1, 9, 11 and 12.
 * Uploaded photos are tracked in three parallel lists that PicAdapter renders. submit() validates
 * the fields in a fixed order, shows a confirmation dialog, and only that dialog's confirm button
 * sends the request.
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
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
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
 * Implements OnClickListener so that one onClick switch handles the submit button, the time field,
 * the car and driver selectors and the four pickup/drop-off location controls registered in
 * initViews.
 */
public class ApplyProviceInnerUpdateActivity extends BaseActivity implements View.OnClickListener {

    private TextView levelView;
    private TextView scopeView;
    private TextView deptView;
    private TextView usePersonView;
    private TextView useTimeView;
    private TextView dateUnitView;

    private HorizontalScrollView reasonScrollView;
    private LinearLayout reasonContainer;

    private LinearLayout columnLayout;

    private ProgressBar deptProgress;
    private ProgressBar personProgress;
    private ProgressBar locationProgress;

    private EditText phoneEdit;

    private EditText personNumEdit;
    private EditText useLengthEdit;
    private EditText upLocationEdit;
    private AutoCompleteTextView downLocationEdit;
    private EditText reasonEdit;
    private EditText remarkEdit;

    private Button upLocationButton;
    private Button downLocationButton;
    private Button submitButton;

    private RelativeLayout selectCarTypeLayout;
    private RelativeLayout selectDriverLayout;

    private RelativeLayout popLayout;

    private LinearLayout locationIconLayout;
    private LinearLayout locationIcon2Layout;

    private NoScrollGridView carTypeGridView;
    private NoScrollGridView driverGridView;

    private ListView upLocationListView;

    private DatePickerPopup dateSelectPopup;

    private PopupWindow commonLocationPopup;
    private View commonLocationView;

    private TextView selectedReasonView;

    private LinearLayout loadingBar;

    /**
     * Cache of common pickup locations; toggleLocationPopup only hits the network while this list
     * is empty, and the popup's item click indexes into it by list position.
     */
    private List<UpLocationModel> upLocations = new ArrayList<UpLocationModel>();

    /**
     * Full car list handed to and returned from the car selection screen (request code 0), so that
     * screen can restore its own state.
     */
    private List<CarTypeModel> carTypeList; //租车所有车辆
    /**
     * Replaced wholesale by the car selection result or by fillCarTypes; submit() joins its ids,
     * and a single "iszhuanche" entry also narrows the driver selection in openDriverSelect.
     */
    private List<CarTypeModel> selectedCarTypes;//已选车辆集合

    /**
     * Replaced by the driver selection result or by fillDrivers, so code must not keep an old
     * reference to it; joinDriverIds and the confirmation dialog read it at submit time.
     */
    private List<DriverModel> drivers = new ArrayList<DriverModel>();//已选的司机集合
    /**
     * Only assigned from the driver selection result; before any selection it is null and is
     * passed to the driver screen as such.
     */
    private List<String> selectedDriverIds; //已选司机的id集合

    /**
     * String arrays loaded from resources in initData; the scope array's index maps to the server
     * scope code as index + 2 (see initScopePicker and fillOrderForm).
     */
    private String[] carReasons;
    private String[] taskTypes;
    private String[] useCarScopes;
    private String[] dateUnits;

    private DateSelectReceiver dateReceiver;

    private String phone;
    private String userId;
    private String organId;

    private String startUseTime;
    /**
     * Only written by its initializer and read in a log line inside DateSelectReceiver.
     */
    private boolean dateChanged = false;
    /**
     * Id of the user-car person sent as "user"; set from a loaded order, from the person picker,
     * or reset to "-1" when the department changes.
     */
    private String addUserId;

    private String level;
    private String scope;
    /**
     * "-1" marks a new application with no department chosen yet; loadPersonsByDept ignores that
     * value and an empty one.
     */
    private String deptId;
    private String deptName;
    private String usePersonName;
    private String upPlace;
    private String dateUnit;

    /**
     * Filled from the department response and fed to applyScopeLimits; the "0" defaults only hold
     * until that response arrives.
     */
    private String dayLimitValue = "0";
    private String timeLimitValue = "0";

    private PicAdapter photoAdapter;

    private GridView picGridView;//车辆图片GrideView控件
    /**
     * picUrls and picNames run in parallel with the flagged entries at the front of picItems, so
     * index i in each list describes the same uploaded photo; picItems may also end with one
     * unflagged "add" tile.
     */
    private List<String> picUrls = new ArrayList<String>();
    private List<String> picNames = new ArrayList<String>();
    private List<TroubleBean> picItems = new ArrayList<TroubleBean>();

    /**
     * Camera output file; takePhoto and the request-code 11 result both point at the same fixed
     * file name on external storage.
     */
    private File photoFile;
    private String uploadedPicUrl;
    /**
     * Last URI returned by the gallery; kept in a field so a gallery result without data falls
     * back to the previous pick.
     */
    private Uri photoUri;
    /**
     * 标题
     */
    private String titleName;

    /**
     * 如果是编辑订单，那么会有订单编号
     */
    private String orderSn;

    /**
     * Persons chosen through UserPersonPicker; serialized to JSON as "ycrJson" when the
     * application is submitted.
     */
    private List<UseCarPersonBean> usePersons = new ArrayList<>();

    private TextView usePersonNameView;

    /**
     * 是否选择下车点
     */
    private boolean isDownLocationSelectFlag = false;
    /**
     * Uploads one image off the UI thread: params[0] is the local file path and params[1] the
     * upload URL, and the server's JSON reply is applied back to the photo lists on the UI thread.
     */
    private class UploadPhotoTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            return upload(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleUploadResult(s);
        }

        /**
         * Delegates the whole upload to FileUtils2.uploadFile and returns its raw reply string,
         * which may be null.
         */
        protected String upload(String... params) {
            String photoCode = FileUtils2.uploadFile(params[0], params[1]);
            return photoCode;
        }

        /**
         * Accepts the upload only when the reply's "result" is non-empty and not "sessionfail"; a
         * null reply, a JSON parse error or either rejected value all end in the same failure
         * toast.
         */
        protected void handleUploadResult(String data) {
            DialogUtils.dismissLoading();
            if(data != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    uploadedPicUrl = jsonObject.getString("result");
                    if(TextUtils.isEmpty(uploadedPicUrl) || "sessionfail".equals(uploadedPicUrl)){
                        showToast(getString(R.string.shangchuanfail));
                    }else {

                        // Names and URLs are appended together so their indexes stay aligned with
                        // the flagged entries in picItems.
                        picNames.add(getString(R.string.attach_picture));
                        picUrls.add(uploadedPicUrl);

                        // The new photo goes in just before the trailing add tile. Below four
                        // items the tile stays; at exactly four, [p1,p2,p3,add] becomes
                        // [p1,p2,p3,p4,add] and remove(4) drops the tile, capping the grid at four
                        // photos.
                        if(picItems.size() < 4){
                            picItems.add(picItems.size() - 1, new TroubleBean(true, uploadedPicUrl));
                        }else if(picItems.size() == 4){
                            picItems.add(picItems.size() - 1, new TroubleBean(true, uploadedPicUrl));
                            picItems.remove(4);
                        }
                        photoAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.shangchuansuccess));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.shangchuanfail));
                }
            }else{
                showToast(getString(R.string.shangchuanfail));
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts and dismissed first thing in
            // handleUploadResult, so every upload outcome clears it.
            DialogUtils.showLoading(ApplyProviceInnerUpdateActivity.this, getString(R.string.loadingnow));
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.car_easy_driver_applycar_province);
        initViews();
        initData();
        initReasonButtons();
        initLevelPicker();

        initScopePicker();
        // Asynchronous; its callback sets the date popup's time limit and, for new applications
        // only, resets deptId to "-1".
        loadDepts();

        // Paired with unregisterDateReceiver in onDestroy.
        registerDateReceiver();

        initDateUnitPicker();

        initActionBar();

        initLocationPopup();

        // The order detail arrives asynchronously and then overrides the defaults set by the
        // pickers above, including level, scope and the duration unit.
        loadOrderIfNeeded();

        initPicAdapter();

        loadUsePersons();
    }

    private void initViews() {
        levelView = (TextView) findViewById(R.id.tasklevel_value);

        scopeView = (TextView) findViewById(R.id.usecarspan);
        deptView = (TextView) findViewById(R.id.usepersondept);
        usePersonView = (TextView) findViewById(R.id.useperson);
        useTimeView = (TextView) findViewById(R.id.txt_usecartime);

        dateUnitView = (TextView) findViewById(R.id.danwei_time_value);

        columnLayout = (LinearLayout) findViewById(R.id.mColumnHorizontalScrollView);

        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);

        phoneEdit = (EditText) findViewById(R.id.txt_phone);

        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useLengthEdit = (EditText) findViewById(R.id.txt_usecarlong);
        // Caps the duration field at ten characters through the shared helper.
        CommonUtils.limitInputLength(useLengthEdit, 10);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        remarkEdit = (EditText) findViewById(R.id.ed_beizhu);

        upLocationButton = (Button) findViewById(R.id.btn_common);
        submitButton = (Button) findViewById(R.id.submit);

        downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);

        reasonScrollView = (HorizontalScrollView) findViewById(R.id.hs_user_car_reason);
        reasonContainer = (LinearLayout) findViewById(R.id.ll_user_car_reason);

        locationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
        locationIcon2Layout = (LinearLayout) findViewById(R.id.dingweilocationicon2);

        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        carTypeGridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGridView = (NoScrollGridView) findViewById(R.id.drivergridView);

        downLocationButton = (Button) findViewById(R.id.btn_common_down);

        // Created here so that applyScopeLimits can set its timeLimit whenever the department
        // response arrives.
        dateSelectPopup = new DatePickerPopup(this);

        //设置所有的监听器
        downLocationButton.setOnClickListener(this);
        useTimeView.setOnClickListener(this);
        locationIconLayout.setOnClickListener(this);
        upLocationButton.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        locationIcon2Layout.setOnClickListener(this);

        // A single person popup is kept for the activity; loadPersonsByDept swaps its adapter and
        // listener on each department load instead of building a new popup.
        personPopup = new DropDownPopup(this);

        picGridView = (GridView) findViewById(R.id.picgridview);

        usePersonNameView = (TextView) findViewById(R.id.usepersonName);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);

        // Falls back to the generic apply-car title when the launching intent supplied no
        // "titlename" extra.
        if (TextUtils.isEmpty(titleName)) {
            textView.setText(getResources().getString(R.string.applycar));
        } else {
            textView.setText(titleName);
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);

        Button backButton = ((Button) actionBar.getCustomView().findViewById(R.id.btn_title_back));
        textView.setFocusable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * 初始化用车人选择
     */
    private void loadUsePersons() {
        // Configures the shared picker instance with the current list; the callback replaces
        // usePersons with the picker's list and shows the joined names it supplies.
        UserPersonPicker.getInstance().with(this).setPersons(usePersons).setCallback(new UserPersonPicker.UsePersonCallback() {
            @Override
            public void onChoose(List<UseCarPersonBean> usePersonList, String usePersonStr) {
                usePersons = usePersonList;
                usePersonNameView.setText(usePersonStr);
            }
        });
    }

    private void initPicAdapter(){
        // Not read-only, so tiles show delete buttons and open the camera, gallery or viewer; it
        // shares the picItems list itself, which is why later code only mutates that list and
        // calls notifyDataSetChanged.
        photoAdapter = new PicAdapter(picItems, this, false);
        picGridView.setAdapter(photoAdapter);
    }

    private void initData() {
        carReasons = getResources().getStringArray(
                R.array.user_car_reasons_provence);
        taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
        useCarScopes = getResources().getStringArray(R.array.usecar_list);
        dateUnits = getResources().getStringArray(R.array.datedanwei);

        // Phone, user id and organ id come from the "user_info_car" preferences, defaulting to
        // empty strings when absent.
        SharedPreferences preferences = DialogUtils.getPreferences(this, "user_info_car");
        phone = preferences.getString("phone", "");
        userId = preferences.getString("id", "");
        organId = preferences.getString("organid", "");
        phoneEdit.setText(phone);

        carTypeList = new ArrayList<CarTypeModel>();//租车所有车辆
        selectedCarTypes = new ArrayList<CarTypeModel>();//已选车辆集合
        readIntentExtras();

        //图片
        picItems.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both the intent and its extras may be absent; the fields then stay null and
        // loadOrderIfNeeded turns a null orderSn into "".
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                titleName = bundle.getString("titlename");
                orderSn = bundle.getString("sn");
            }
        }
    }

    private void loadOrderIfNeeded() {
        // A non-empty "sn" extra switches the screen into edit mode; otherwise orderSn becomes ""
        // so the submit dialog sends an empty sn with the create view type.
        if (!TextUtils.isEmpty(orderSn)) {
            loadOrderDetail(orderSn);
        } else {
            orderSn = "";
        }
    }

    private void applyScopeLimits(String dayRestrict, String timelimit) {
        // A dayrestrict of "2" forces the fixed constant; otherwise a non-empty timeLimit is
        // parsed as an int. Both empty leaves the popup's limit unchanged.
        if (!TextUtils.isEmpty(dayRestrict) && "2".equals(dayRestrict)) {
            dateSelectPopup.timeLimit = ApiConstants.DAY_RESTRICT_TIME_LIMIT;
        } else if (!TextUtils.isEmpty(timelimit)) {
            dateSelectPopup.timeLimit = Integer.parseInt(timelimit);
        }
    }


    /**
     * Fetches the order by its sn, takes the response "model" JSON, pulls its "apply" object and
     * maps that with Gson to UpdateOrderBean before filling the form.
     */
    private void loadOrderDetail(String orderId) {
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("sn", orderId);
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
        httpRequestTask.setRequestType(0);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> object, Map<String, String> headers) {
                // A non-"success" result only shows the server message; the form keeps its default
                // values.
                if (!((String) object.get("result")).equals("success")) {
                    DialogUtils.showMessage(ApplyProviceInnerUpdateActivity.this, object.get("message").toString());

                } else {
                    Map<String, Object> hashMap = JsonUtils.toMap(object.get("model").toString());
                    Object applyMapObj = hashMap.get("apply");
                    String applyMap = applyMapObj.toString();
                    Log.e("orderlog", "applyMap:" + applyMap.toString());
                    Gson apply = new Gson();
                    UpdateOrderBean applyBean = apply.fromJson(applyMap.toString(), UpdateOrderBean.class);
                    if (null != applyBean) {
                        Log.e("orderlog", "" + applyBean.getDownplace());
                        fillOrderForm(applyBean);
                    }

                }

            }
        });
        httpRequestTask.execute(ApiConstants.ORDER_DETAIL_URL, requestMap);
    }

    /**
     * Copies each non-empty field of the loaded order into both the views and the backing fields
     * that submit() later reads; empty values leave the picker defaults in place.
     */
    private void fillOrderForm(UpdateOrderBean applyBean) {
        orderSn = applyBean.getSn();

        String level = applyBean.getLevel();
        if (!TextUtils.isEmpty(level)) {
            this.level = applyBean.getLevel();
            levelView.setText(applyBean.getLevel());
        }

        Log.e("orderlog", "scope:" + applyBean.getScope());
        String scope = applyBean.getScope();
        if (!TextUtils.isEmpty(scope)) {
            this.scope = applyBean.getScope();
            // Reverses the mapping in initScopePicker: scope code "2" maps to useCarScopes[0], "3"
            // to [1], and so on.
            int position = Integer.parseInt(this.scope) - 2;
            scopeView.setText(useCarScopes[position]);
        }

        if (null != applyBean.getDept()) {
            String dept = applyBean.getDept().getDeptname();
            if (!TextUtils.isEmpty(dept)) {
                deptName = dept;
                deptView.setText(deptName);
            }
            String did = applyBean.getDept().getId();
            if (!TextUtils.isEmpty(did)) {
                deptId = did;
                // Loads this department's people so the person popup is ready, without clearing
                // the loaded use person the way a manual department change does.
                loadPersonsByDept(deptId);
            }
        }

        String usePerson = applyBean.getUseperson();
        addUserId = applyBean.getAddUserId();
        if (!TextUtils.isEmpty(usePerson)) {
            usePersonName = usePerson;
            usePersonView.setText(usePersonName);
        }

        String usepersonphone = applyBean.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)) {
            phoneEdit.setText(usepersonphone);
            phone = usepersonphone;
        }

        String startusetime = applyBean.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)) {
            startUseTime = startusetime;
            useTimeView.setText(startusetime);
        }
        String renshu = applyBean.getRenshu();
        if (!TextUtils.isEmpty(renshu)) {
            personNumEdit.setText(renshu);
        }

        fillDuration(applyBean);

        String uplocation = applyBean.getUpplace();
        if (!TextUtils.isEmpty(uplocation)) {
            upLocationEdit.setText(uplocation);
        }
        String downlocation = applyBean.getDownplace();
        if (!TextUtils.isEmpty(downlocation)) {
            downLocationEdit.setText(downlocation);
        }
        String reason = applyBean.getReason();
        if (!TextUtils.isEmpty(reason)) {
            reasonEdit.setText(reason);
        }
        String beizhu = applyBean.getBeizu();
        if (!TextUtils.isEmpty(beizhu)) {
            remarkEdit.setText(beizhu);
        }
        // Drivers and cars arrive as delimited strings in the bean and are parsed into fresh lists
        // that replace drivers and selectedCarTypes.
        fillDrivers(applyBean);

        fillCarTypes(applyBean);

        //图片
        fillPictures(applyBean);
    }

    /**
     * Rebuilds the photo lists from two "|" separated strings, one of names and one of URLs, that
     * must have the same count; either being empty or the literal "null" skips photos entirely.
     */
    private void fillPictures(UpdateOrderBean applyBean){
        String picNames = applyBean.getMfilename_str();
        String picUrls = applyBean.getMfileurl_str();

        if(TextUtils.isEmpty(picNames) || "null".equals(picNames)
                || TextUtils.isEmpty(picUrls) || "null".equals(picUrls)){
            return;
        }

        // The local names shadow the fields, so the field lists are addressed through this below.
        String[] picNameArr = picNames.split("\\|");
        String[] picUrlArr = picUrls.split("\\|");

        if(picNameArr == null || picUrlArr == null || picUrlArr.length != picNameArr.length){
            return;
        }

        for(int i=0; i<picNameArr.length; i++){
            // Entries with an empty or "null" URL are skipped for all three lists together,
            // keeping the indexes aligned.
            if(TextUtils.isEmpty(picUrlArr[i]) || "null".equals(picUrlArr[i])){
                continue;
            }
            this.picNames.add(this.picNames.size(), getString(R.string.attach_picture));
            this.picUrls.add(this.picUrls.size(), picUrlArr[i]);
            // Each photo goes just before the last item, which on entry is the add tile seeded in
            // initData.
            picItems.add(this.picItems.size() - 1, new TroubleBean(true, picUrlArr[i]));
        }

        // Trims to at most four. With five stored photos, picItems becomes [p1..p5,add], six
        // items, and drops the last two to leave [p1..p4]; picUrls and picNames drop from five to
        // four in step.
        if(picItems != null && picItems.size() > 4){
            while(picItems.size() > 4){
                picItems.remove(picItems.size() - 1);
            }
            while(this.picUrls.size() > 4){
                this.picUrls.remove(this.picUrls.size() - 1);
                this.picNames.remove(this.picNames.size() - 1);
            }
        }

        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the stored duration, such as a number followed by a unit, back into the number field
     * and the unit picker.
     */
    private void fillDuration(UpdateOrderBean applyBean){
        String durationName = applyBean.getDays();
        if (!TextUtils.isEmpty(durationName)) {
            String unit = null;

            String number = null;
            // Tests dateUnits[0] and then dateUnits[2]; any other suffix falls back to
            // dateUnits[1], so unit is never null once this branch runs.
            if (durationName.endsWith(dateUnits[0])) {
                unit = dateUnits[0];
            } else if (durationName.endsWith(dateUnits[2])) {
                unit = dateUnits[2];
            } else {
                unit = dateUnits[1];
            }

            if (!TextUtils.isEmpty(unit)) {
                dateUnit = unit;
                dateUnitView.setText(unit);
                // The number is the text before the first occurrence of the unit, or the whole
                // value without it. "3" plus dateUnits[0] gives "3".
                int end = durationName.indexOf(unit);
                number = end >= 0 ? durationName.substring(0, end) : durationName;
            }

            if (!TextUtils.isEmpty(number)) {
                useLengthEdit.setText(number);
            }
        }
    }

    /**
     * 根据回显的数据显示已选车辆
     */
    public void fillCarTypes(UpdateOrderBean applyBean) {
        // Prefers "selectcartype", whose comma-separated entries are "id|typename|img|count", and
        // only then "selectcar", whose entries use field 0 as id, field 2 as car number and field
        // 3 as image.
        List<CarTypeModel> list = new ArrayList<>();
        String selectcartype = applyBean.getSelectcartype();
        if (!TextUtils.isEmpty(selectcartype)) {
            String[] cars  = selectcartype.split(",");
            for (int i=0; i<cars.length; i++) {
                String[] carsinfo = cars[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(carsinfo[0]);
                model.setTypename(carsinfo[1]);
                model.setImg(carsinfo[2]);
                model.setSelectedCount(Integer.parseInt(carsinfo[3]));
                list.add(model);
            }
            selectedCarTypes = list;
            // Car types are shown with the adapter's third argument false, while the individual
            // cars below, like those returned from the selection screen, use true.
            CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarTypes, false);
            carTypeGridView.setAdapter(adapter);
        }else {
            String selectcar = applyBean.getSelectcar();
            if (!TextUtils.isEmpty(selectcar)) {
                String[] cars  = selectcar.split(",");
                for (int i=0; i<cars.length; i++) {
                    String[] carsinfo = cars[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(carsinfo[0]);
                    model.setCarno(carsinfo[2]);
                    model.setImg(carsinfo[3]);
                    // Individual cars always count as one each and are marked selected.
                    model.setSelectedCount(1);
                    model.setIsSelected(true);
                    list.add(model);
                }
                selectedCarTypes = list;
                CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarTypes, true);
                carTypeGridView.setAdapter(adapter);
            }
        }
    }
    /**
     * 根据回显的数据显示已选司机
     */
    public void fillDrivers(UpdateOrderBean applyBean) {
        // Each comma-separated entry is "id|name|img"; an empty string leaves the current drivers
        // and their grid untouched.
        String selectdriver = applyBean.getSelectdriver();
        if (!TextUtils.isEmpty(selectdriver)) {
            String[] results  = selectdriver.split(",");
            List<DriverModel> list = new ArrayList<>();
            for (int i=0; i<results.length; i++) {
                String[] driverinfo = results[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(driverinfo[0]);
                model.setName(driverinfo[1]);
                model.setImg(driverinfo[2]);
                list.add(model);
            }
            drivers = list;
            DriverAdapter adapter = new DriverAdapter(this, drivers);
            driverGridView.setAdapter(adapter);
        }
    }

    private void initReasonButtons() {
        // Only the column layout's visibility depends on the organ id; the reason buttons are
        // still built for every organ.
        if("4262".equals(organId)){
            columnLayout.setVisibility(View.GONE);
        }else {
            columnLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < carReasons.length; i++) {
            View view = View.inflate(this,
                    R.layout.car_easy_applycar_reason_button, null);
            TextView button = (TextView) view.findViewById(R.id.tv);
            button.setText(carReasons[i]);
            // Each button is created with its own ReasonClickListener instance; they coordinate
            // through the shared selectedReasonView field.
            button.setTag("" + i);
            button.setOnClickListener(new ReasonClickListener());
            reasonContainer.addView(view);
        }
    }

    private void initLevelPicker() {
        //初始化select控件
        //自定义的spinner用法
        //创建数据
        final List<String> types = new ArrayList<String>();

        //封装数据到集合
        for(int i=0; i<taskTypes.length; i++) {
            types.add(taskTypes[i]);
        }

        OptionListAdapter taskTypeAdapter = new OptionListAdapter(this, types);
        taskTypeAdapter.setData(types, 0);
        // Defaults to the last task type in the array until the user picks one or a loaded order
        // overrides it.
        levelView.setText(taskTypes[(taskTypes.length - 1)]);
        this.level = taskTypes[(taskTypes.length - 1)];

        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(taskTypeAdapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if(position >= 0 && position <= types.size()) {
                    String s = types.get(position);
                    levelView.setText(s.toString());
                    // The picker stores the lower-cased text, but submit() re-reads level from
                    // levelView, so the view text is what gets sent.
                    level = s.toLowerCase();
                }
            }
        });
        levelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(levelView.getWidth());
                popup.showAsDropDown(levelView);
            }
        });
    }

    private void initScopePicker() {
        final List<String> types = new ArrayList<String>();

        for(int i=0; i<useCarScopes.length; i++) {
            types.add(useCarScopes[i]);
        }

        OptionListAdapter taskTypeAdapter = new OptionListAdapter(this, types);
        taskTypeAdapter.setData(types, 0);
        scopeView.setText(useCarScopes[0]);
        // Scope code "2" matches the first array entry; every selection keeps the code at position
        // + 2.
        scope = "2";
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(taskTypeAdapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if(position >= 0 && position <= types.size()) {
                    String s = types.get(position);
                    scopeView.setText(s.toString());
                    scope = ""+(position + 2);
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

    /**
     * Loads the departments for organId, with null replaced by "", and also delivers the date
     * limits that applyScopeLimits applies to the date popup.
     */
    private void loadDepts() {
        Log.d("---devlog---", "test demo");
        Map<String, String> map = new HashMap<>();
        if(TextUtils.isEmpty(organId)) {
            organId = "";
        }
        map.put("organid", organId);

        HttpRequestTask httpRequestTask = new HttpRequestTask(this, deptProgress);
        httpRequestTask.setRequestType(1);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> object, Map<String, String> headers) {
                if(!((String) object.get("result")).equals("success")){
                    DialogUtils.showMessage(ApplyProviceInnerUpdateActivity.this, object.get("message").toString());
                    return;
                }else {
                    Map<String, Object> model = JsonUtils.toMap(object.get("model").toString());
                    String list = model.get("list").toString();
                    // These keys are read straight from the model and converted with toString, so
                    // the response is expected to contain both.
                    dayLimitValue = model.get("dayrestrict").toString();
                    timeLimitValue = model.get("timeLimit").toString();

                    applyScopeLimits(dayLimitValue, timeLimitValue);

                    //在这里，直接使用JSONUtils这个类进行解析，其中参数一代表json值，参数二代表一个TypeToken集合
                    final List<SpinnerModel> depts = JsonUtils.fromJson(list, new TypeToken<List<SpinnerModel>>(){});
                    System.out.println("taskPOJOList: "+(depts == null ? 0 : depts.size()));

                    // No departments means no department popup is ever wired, so deptView stays
                    // unclickable.
                    if(depts == null || depts.size() == 0) {
                        DialogUtils.showMessage(ApplyProviceInnerUpdateActivity.this, getString(R.string.nodept));
                        return;
                    }

                    final List<String> names = new ArrayList<String>();

                    for(int i=0; i<depts.size(); i++) {
                        names.add(depts.get(i).getDeptname());
                    }

                    OptionListAdapter taskTypeAdapter = new OptionListAdapter(ApplyProviceInnerUpdateActivity.this, names);
                    taskTypeAdapter.setData(names, 0);

                    // Only a new application resets the department; in edit mode the values set by
                    // fillOrderForm are kept whichever callback finishes first.
                    if(TextUtils.isEmpty(orderSn)) {
                        deptId = "-1";
                        deptName = "";
                    }

                    final DropDownPopup popup = new DropDownPopup(ApplyProviceInnerUpdateActivity.this);
                    popup.setAdapter(taskTypeAdapter);
                    popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                        @Override
                        public void onSelect(int position) {
                            if(position >= 0 && position <= names.size()) {
                                String s = names.get(position);
                                deptView.setText(s.toString());
                                // A department change clears the chosen person, the addUserId and
                                // the phone field value, so a person from the previous department
                                // can never be submitted with the new one.
                                deptName = ""+depts.get(position).getDeptname();
                                deptId = depts.get(position).getId();
                                usePersonView.setText("");
                                addUserId = "-1";
                                usePersonName = "";
                                phone = "";
                                usePersonView.setHint(R.string.selectusecarperson);
                                loadPersonsByDept(deptId);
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
        });
        httpRequestTask.execute(ApiConstants.DEPT_LIST_URL, map);
    }

    DropDownPopup personPopup;
    /**
     * Called from both a department selection and fillOrderForm; an empty or "-1" id returns
     * before any request is made.
     */
    private void loadPersonsByDept(String deptId) {
        if(TextUtils.isEmpty(deptId) || "-1".equals(deptId)) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("deptid", ""+deptId);

        HttpRequestTask httpRequestTask = new HttpRequestTask(this, personProgress);
        httpRequestTask.setRequestType(1);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> object, Map<String, String> headers) {
                final List<String> names = new ArrayList<String>();
                // Unlike the department call, this callback does not check the response's "result"
                // before reading "model".
                Map<String, Object> model = JsonUtils.toMap(object.get("model").toString());
                String list = model.get("list").toString();

                //在这里，直接使用JSONUtils这个类进行解析，其中参数一代表json值，参数二代表一个TypeToken集合
                final List<SpinnerModel> persons = JsonUtils.fromJson(list, new TypeToken<List<SpinnerModel>>(){});
                System.out.println("taskPOJOList: " + (persons == null ? 0 : persons.size()));

                if (persons == null || persons.size() == 0) {
                    DialogUtils.showMessage(ApplyProviceInnerUpdateActivity.this, getString(R.string.noperson));
                    return;
                }

                for (int i = 0; i < persons.size(); i++) {
                    names.add(persons.get(i).getRealname());
                }

                OptionListAdapter taskTypeAdapter = new OptionListAdapter(ApplyProviceInnerUpdateActivity.this, names);
                taskTypeAdapter.setData(names, 0);

                personPopup.setAdapter(taskTypeAdapter);
                personPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        if (position >= 0 && position <= names.size()) {
                            String s = names.get(position);
                            usePersonView.setText(s.toString());
                            usePersonName = ""+persons.get(position).getRealname();
                            addUserId = persons.get(position).getId();
                            // Picking a person also copies their phone into phoneEdit, replacing
                            // whatever was typed there.
                            phone = persons.get(position).getPhone();
                            phoneEdit.setText(phone);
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
            }
        });
        httpRequestTask.execute(ApiConstants.DEPT_PERSON_URL, map);
    }

    public void initDateUnitPicker() {
        final List<String> types = new ArrayList<String>();

        for(int i=0; i<dateUnits.length; i++) {
            types.add(dateUnits[i]);
        }

        OptionListAdapter taskTypeAdapter = new OptionListAdapter(this, types);
        taskTypeAdapter.setData(types, 0);
        dateUnitView.setText(dateUnits[0]);
        // Defaults to the first unit; fillDuration overwrites it with the unit found in a loaded
        // order's duration.
        dateUnit = dateUnits[0];
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(taskTypeAdapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if(position >= 0 && position <= types.size()) {
                    String s = types.get(position);
                    dateUnitView.setText(s.toString());
                    dateUnit = s.toLowerCase();
                }
            }
        });
        dateUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(dateUnitView.getWidth());
                popup.showAsDropDown(dateUnitView);
            }
        });
    }

    private void showDatePicker() {
        // The popup reports the chosen time through a broadcast that DateSelectReceiver turns into
        // startUseTime.
        dateSelectPopup.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    private void registerDateReceiver() {
        IntentFilter filter = new IntentFilter();
        // The action must match the one DateSelectReceiver checks before it accepts a date.
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, filter);
    }

    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }

    private void openLocationSelect() {
        Intent intent = new Intent(this, LocationSelectActivity.class);
        // Request code 9; onActivityResult writes the returned "location" into the pickup or
        // drop-off field according to isDownLocationSelectFlag.
        startActivityForResult(intent, 9);
    }

    private void dismissLocationPopup() {
        if (null != commonLocationPopup && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        }
    }

    /**
     * Builds the common-location popup once; the list is filled lazily by toggleLocationPopup, and
     * an item tap writes its address into whichever field the last button chose.
     */
    private void initLocationPopup() {
        commonLocationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);

        commonLocationPopup = new PopupWindow(commonLocationView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable cd = new ColorDrawable(0x7f000000);

        commonLocationPopup.setBackgroundDrawable(cd);
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);

        popLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
        loadingBar = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);

        upLocationListView = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);
        popLayout.setOnClickListener(this);
        // A view keeps a single click listener, so this one replaces the activity listener set
        // just above; tapping the popup's backdrop layout only dismisses the popup.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != commonLocationPopup && commonLocationPopup.isShowing()) {
                    commonLocationPopup.dismiss();
                }
            }
        });

        upLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UpLocationModel model = upLocations.get(position);
                if(null != model) {
                    // The same list of common pickup locations serves the drop-off field as well;
                    // the flag set by the button that opened the popup picks the target.
                    if(isDownLocationSelectFlag) { // 点击下车点的常用上车点
                        downLocationEdit.setText(model.getAddress());
                        commonLocationPopup.dismiss();
                    } else {
                        upLocationEdit.setText(model.getAddress());
                        commonLocationPopup.dismiss();
                    }

                }
            }
        });
    }

    /**
     * Acts as a toggle: a second tap while showing closes the popup. On opening it reuses cached
     * locations or requests them, showing loadingBar as the request's progress view.
     */
    private void toggleLocationPopup() {
        if(commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        }else {
            commonLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            if((upLocations == null) || (upLocations.size() == 0)) {
                HttpRequestTask httpRequestTask = new HttpRequestTask(this, loadingBar);
                httpRequestTask.setRequestType(1);
                httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> object, Map<String, String> headers) {
                        Map<String, Object> model = JsonUtils.toMap(object.get("model").toString());
                        String list = model.get("list").toString();

                        List<UpLocationModel> upLocationModels = JsonUtils.fromJson(list, new TypeToken<List<UpLocationModel>>() {
                        });
                        System.out.println("taskPOJOList: " + (upLocationModels == null ? 0 : upLocationModels.size()));

                        // An empty response closes the just-opened popup and leaves upLocations
                        // empty, so the next tap requests again.
                        if (null == upLocationModels || upLocationModels.size() == 0) {
                            dismissLocationPopup();
                            showToast(getString(R.string.nouplocation));
                            return;
                        }

                        upLocations = upLocationModels;

                        UpLocationAdapter adapter = new UpLocationAdapter(ApplyProviceInnerUpdateActivity.this, upLocations);
                        upLocationListView.setAdapter(adapter);

                    }
                });
                httpRequestTask.execute(ApiConstants.COMMON_LOCATION_URL, null);
            } else {
                UpLocationAdapter adapter = new UpLocationAdapter(this, upLocations);
                upLocationListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Request code 0; both the chosen cars and the full list travel as Serializable extras and
     * return the same way, with userid passed along.
     */
    private void openCarSelect() {
        Intent intent = new Intent(this, MySelectCarSelfActivity.class);
        intent.putExtra("carSelect", 0);
        Bundle bundle = new Bundle();

        bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeList);
        bundle.putString("userid", userId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * The driver screen gets carids only when exactly one car is selected and its "iszhuanche"
     * flag is "1"; in every other case an empty string is sent.
     */
    private void openDriverSelect() {
        String carids = "";
        if (null != selectedCarTypes && selectedCarTypes.size() == 1) {
            String isZhuanche = selectedCarTypes.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(isZhuanche) && "1".equals(isZhuanche)) {
                carids = selectedCarTypes.get(0).getId();
            }
        }
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // Passes the ids returned by the previous driver selection so that screen can show them as
        // already chosen.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);

    }

    //接受自定义控件提供的日期
    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Accepts only the date-select action registered in registerDateReceiver and shows the
            // "date" extra as the start time.
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                startUseTime = intent.getStringExtra("date");
                Log.e("devlog", "flag: "+dateChanged);
                useTimeView.setText(startUseTime);
            }
        }
    }

    /**
     * 选择理由
     */
    private class ReasonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Keeps one reason chosen at a time: the previously disabled button is re-enabled, the
            // tapped one is disabled as the selected marker, and its text is copied into the
            // editable reason field.
            TextView textView = (TextView) v;
            if (null == selectedReasonView) {
                selectedReasonView = textView;
            } else {
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = textView;
            selectedReasonView.setEnabled(false);
            String reason = textView.getText().toString();
            reasonEdit.setText(reason);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 driver selection, 0 car selection, 9 location, 12 gallery pick and 11
        // camera capture; the first three ignore resultCode and only check for data.
        if (requestCode == 1) {
            if (data != null) {
                // The old list is cleared before being replaced by the returned parcelable list of
                // drivers.
                drivers.clear();
                drivers = data.getParcelableArrayListExtra("listDrivers");
                selectedDriverIds = data.getStringArrayListExtra("selectIds");
                DriverAdapter adapter = new DriverAdapter(this, drivers);
                driverGridView.setAdapter(adapter);
            }
        } else if (requestCode == 0) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    selectedCarTypes = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                    carTypeList = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                    CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarTypes, true);
                    carTypeGridView.setAdapter(adapter);
                }
            }
        } else if (requestCode == 9) {
            if(data != null) {
                String loc = data.getStringExtra("location");
                if(isDownLocationSelectFlag){
                    downLocationEdit.setText(loc);
                }else{
                    upLocationEdit.setText(loc);
                }
            }
        } else if(requestCode == 12 && resultCode == RESULT_OK){

            // A gallery result without data reuses the previous photoUri, so the earlier pick
            // would be uploaded again.
            if(data != null && data.getData() != null){
                photoUri = data.getData();
            }

            File photoFile = FileUtils2.getFileFromUri(photoUri, this);

            new UploadPhotoTask().execute(new String[]{photoFile.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL});
        }else if(requestCode == 11 && resultCode == RESULT_OK){
            if(FileUtils2.hasSdcard()){
                // The camera was told in takePhoto to write to this fixed file name, so the upload
                // reads it from there; without external storage the camera had no output target
                // and only a toast is shown.
                photoFile = new File(Environment.getExternalStorageDirectory(),
                        "head_photo.jpg");

                new UploadPhotoTask().execute(new String[]{photoFile.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL});
            }else {
                showToast(getString(R.string.nosdcard));
            }
        }
    }

    /**
     * Joins driver ids with "|" and no trailing separator: ids a, b, c give "a|b|c"; a null or
     * empty list gives "".
     */
    private String joinDriverIds(List<DriverModel> drivers) {
        String ids = "";
        if (null == drivers || drivers.size() == 0) {
            return ids;
        }
        for (int i = 0; i < drivers.size(); i++) {
            if (i == drivers.size() - 1) {
                ids += drivers.get(i).getId();
            } else {
                ids += drivers.get(i).getId() + "|";
            }
        }
        return ids;
    }

    /**
     * Same joining rule as joinDriverIds, applied to car ids; an empty result is what stops
     * submit() with the missing-car message.
     */
    private String joinCarTypeIds(List<CarTypeModel> models) {
        String carTypeId = "";
        if (models == null || models.size() == 0) {
            return carTypeId;
        }
        for (int i = 0; i < models.size(); i++) {
            if (i == models.size() - 1) {
                carTypeId += models.get(i).getId();
            } else {
                carTypeId += models.get(i).getId() + "|";
            }

        }
        return carTypeId;
    }

    /**
     * True as soon as any selected car has "iszhuanche" equal to "1"; submit() then requires at
     * least one driver.
     */
    private boolean hasTransferCar(List<CarTypeModel> models) {
        if (null == models || models.size() == 0) {
            return false;
        }
        boolean hasZhuanche = false;
        for (CarTypeModel model : models) {
            String isZhuanche = model.getIszhuanche();
            if ("1".equals(isZhuanche)) {
                hasZhuanche = true;
                break;
            }
        }
        return hasZhuanche;
    }

    private void submit() {
        // Level and the other text values are re-read from the views, so edits made after a picker
        // or a loaded order are what get sent.
        level = levelView.getText().toString().trim();
        String scopeText = scopeView.getText().toString().trim();

        phone = phoneEdit.getText().toString().trim();
        startUseTime = useTimeView.getText().toString().trim();
        String personNum = personNumEdit.getText().toString().trim();
        String useLength = useLengthEdit.getText().toString().trim();
        upPlace = upLocationEdit.getText().toString().trim();
        String downPlace = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String beizhu = remarkEdit.getText().toString().trim();

        String selectDriverIds = joinDriverIds(drivers);
        String selectCarIds = joinCarTypeIds(selectedCarTypes);

        //图片
        String picUrlArr = joinPicNames(picUrls, true);
        String picNameArr = joinPicNames(picNames, false);

        boolean hasZhuanChe = hasTransferCar(selectedCarTypes);

        // Checks run in this fixed order and only the first failure is shown. Department requires
        // both id and name, so the "-1" id with an empty name set for new applications fails here.
        if (TextUtils.isEmpty(scope) || TextUtils.isEmpty(scopeText)) {
            showToast(getString(R.string.fanweiusenull));
        } else if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(usePersonName)) {
            showToast(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(startUseTime)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(personNum)) {
            showToast(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(useLength)) {
            showToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(upPlace)) {
            showToast(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downPlace)) {
            showToast(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(selectCarIds)) {
            showToast(getString(R.string.carnull));
        } else if (hasZhuanChe && TextUtils.isEmpty(selectDriverIds)) {
            showToast(getString(R.string.selectzhuanchedriver));
        } else {
            // Nothing is sent yet; the confirmation dialog's button performs the request.
            showConfirmDialog(picNameArr, picUrlArr, level, scope, scopeText, deptId, deptName, addUserId, usePersonName, phone, startUseTime, personNum, useLength, dateUnit,  upPlace, downPlace, reason, beizhu, selectCarIds, selectDriverIds);
        }
    }

    /**
     * With isJoin true the entries are joined by "|" with no trailing separator. With false each
     * entry gets its 1-based index plus ".jpg" and a "|", the last one included: two names "A"
     * give "A1.jpg|A2.jpg|".
     */
    private String joinPicNames(List<String> lists, boolean isJoin){

        String nameArr = "";
        for(int i=0; i < lists.size(); i++){
            if(i != lists.size()-1){
                if(isJoin){
                    nameArr += lists.get(i) +"|";
                }else{
                    nameArr += lists.get(i) + (i+1) +".jpg|";
                }
            }else{
                if(isJoin){
                    nameArr += lists.get(i);
                }else{
                    nameArr += lists.get(i) + (i+1) +".jpg|";
                }
            }
        }
        return nameArr;
    }

    /**
     * 展示确认对话框信息
     */
    private void showConfirmDialog(final String picNameArr, final String picUrlArr, final String level, final String scope, final String scopeText, final String deptId,
                                   final String deptName, final String addUserId, final String usePersonName,
                                   final String phone, final String startUseTime, final String personNum,
                                   final String useLength, final String dateUnit, final String upPlace, final String downPlace,
                                   final String reason, final String beizhu,
                                   final String carTypes, final String drivers) {
        // The "mCurrentTab" value from the "currentposition" preferences is sent as "index", or ""
        // when it is absent.
        SharedPreferences preferences = getSharedPreferences("currentposition", MODE_PRIVATE);
        final String index = preferences.getString("mCurrentTab", "");
        Log.e("devlog", "mCurrentTab: "+index);
        View view = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show,
                null);
        final Dialog dialog = DialogUtils.createDialog(this, view,
                getString( R.string.orderdetails), 1.0f, 0.5f);

        TextView levelTask = (TextView) view.findViewById(R.id.leveltask_dialog);
        TextView usecarSpan = (TextView) view.findViewById(R.id.usercarspan_dialog);
        TextView usepersonDept = (TextView) view.findViewById(R.id.userdepte_dialog);
        TextView usePerson = (TextView) view.findViewById(R.id.userperson_dialog);
        TextView usePersonPhone = (TextView) view.findViewById(R.id.userpersonphone_dialog);
        TextView usecarTime = (TextView) view.findViewById(R.id.usercartime_dialog);
        TextView personNumDialog = (TextView) view.findViewById(R.id.userpersonnum_dialog);
        TextView usecarLong = (TextView) view.findViewById(R.id.usercarlong_dialog);
        TextView userupLocation = (TextView) view.findViewById(R.id.useruplocation_dialog);
        TextView userDownLocation = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
        TextView userReason = (TextView) view.findViewById(R.id.userreason_dialog);
        TextView userbeizhu = (TextView) view.findViewById(R.id.userbeizhu_dialog);
        TextView userSelectCar = (TextView) view.findViewById(R.id.userselectcar_dialog);
        TextView userSelectDiver = (TextView) view.findViewById(R.id.userselectdriver_dialog);

        Button submit_dialog_button = (Button) view.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) view.findViewById(R.id.cancel_button);

        levelTask.setText(level);
        usecarSpan.setText(scopeText);
        usepersonDept.setText(deptName);
        usePerson.setText(usePersonName);
        usePersonPhone.setText(phone);
        usecarTime.setText(startUseTime);
        personNumDialog.setText(personNum);
        // The duration is shown, and later sent, as the number followed directly by the unit text,
        // the same form fillDuration parses back.
        usecarLong.setText(useLength + dateUnit);
        userupLocation.setText(upPlace);
        userDownLocation.setText(downPlace);
        userReason.setText(reason);
        userbeizhu.setText(beizhu);
        String result="";

        // The dialog lists car numbers and driver names read from the fields, while the request
        // sends the joined ids passed in as parameters.
        if (null != selectedCarTypes) {
            for (int i = 0; i < selectedCarTypes.size(); i++) {
                if (i == selectedCarTypes.size() - 1) {
                    result += selectedCarTypes.get(i).getCarno();
                } else {
                    result += selectedCarTypes.get(i).getCarno() + ",";
                }
            }
        }

        userSelectCar.setText(result);

        String driverResult = "";
        if (null != this.drivers) {
            for (int i = 0; i < this.drivers.size(); i++) {
                if (i == this.drivers.size() - 1) {
                    driverResult += this.drivers.get(i).getName();
                } else {
                    driverResult += this.drivers.get(i).getName() + ",";
                }
            }
        }
        Log.e("orderlog", "fanweiselect:" + scope);
        userSelectDiver.setText(driverResult);
        submit_dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, String> map = new HashMap<String, String>();
                // An empty orderSn sends a create request with an empty sn; otherwise the loaded
                // order's sn is sent with the edit view type.
                if(TextUtils.isEmpty(orderSn)) {
                    map.put("sn", "");
                    map.put("viewType", "appCreateView");
                }else {
                    map.put("sn", orderSn);
                    map.put("viewType", "appEditView");
                }
                map.put("days", useLength + dateUnit);
                map.put("renshu", personNum);
                map.put("startusetime", startUseTime);
                map.put("upplace", upPlace);
                map.put("downplace", downPlace);
                map.put("reason", reason);
                map.put("selectcar", carTypes);
                map.put("selectdriver", drivers);
                map.put("usepersonphone", phone);
                map.put("useperson", usePersonName);
                map.put("level", level);
                map.put("scope", scope);
                map.put("user", addUserId);
                map.put("beizu", beizhu);
                map.put("index", index);
                // The scope code is sent twice, as "scope" and as "vehicleRange".
                map.put("vehicleRange", scope);

                //车辆使用图片
                map.put("mfilename_str", picNameArr);//附件名称，和顺序要为一个对应
                map.put("mfileurl_str", picUrlArr);//附件图片地址


                map.put("ycrJson", CommonUtils.toJson(usePersons));//车辆使用人

                HttpRequestTask httpRequestTask = new HttpRequestTask(ApplyProviceInnerUpdateActivity.this, null);
                httpRequestTask.setRequestType(0);
                httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> object, Map<String, String> headers) {
                        if(null != object) {
                            String result = (String) object.get("result");
                            String message = (String) object.get("message");
                            // Success shows the server message and closes the screen; "fail" shows
                            // it in a dialog. Any other result, or a null response, leaves the
                            // screen open with no feedback.
                            if("success".equals(result)) {
                                Toast.makeText(ApplyProviceInnerUpdateActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            }else if("fail".equals(result)) {
                                DialogUtils.showMessage(ApplyProviceInnerUpdateActivity.this, message);
                            }
                        }
                    }
                });
                httpRequestTask.execute(ApiConstants.SUBMIT_APPLY_URL, map);
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;
            case R.id.dingweilocationicon:
                //定位上车点
                isDownLocationSelectFlag = false;
                openLocationSelect();
                break;
            case R.id.btn_common:
                // The location buttons first record whether the drop-off field is the target,
                // because both the location screen result and the popup item click read that flag
                // afterwards.
                isDownLocationSelectFlag = false;
                toggleLocationPopup();
                break;
            case R.id.dingweilocationicon2: //定位下车点
                isDownLocationSelectFlag = true;
                openLocationSelect();
                break;
            case R.id.btn_common_down:
                isDownLocationSelectFlag = true;
                toggleLocationPopup();
                break;
            case R.id.selectcartype:
                openCarSelect();
                break;
            case R.id.selectdriver:
                openDriverSelect();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterDateReceiver();
    }

    /**
     * Counts photo tiles as opposed to the add tile; the delete handler uses it to decide whether
     * to restore the add tile.
     */
    private int countAddedPictures(List<TroubleBean> troubleBeens){
        int i = 0;
        for(TroubleBean bean:troubleBeens){
            if(bean.isFlag()) i++;
        }
        return i;
    }

    /**
     * 附件图片列表适配器
     */
    public class PicAdapter extends BaseAdapter {

        private List<TroubleBean> items;
        private Context context;

        public PicAdapter(List<TroubleBean> list, Context context, boolean isReadOnly){
            items = list;
            this.context = context;
            readOnly = isReadOnly;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return (items != null)? items.size():0;
        }

        @Override
        public Object getItem(int position) {
            return (items != null)? items.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private boolean readOnly = false;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TroubleBean curData = items.get(position);

            // A new row is inflated on every call and convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);

            final boolean flag = curData.isFlag();

            Log.d("picadapter", "flag: "+flag);
            if(!readOnly){

                if(flag){
                    // Flagged tiles load the remote image with Glide, caching the source data on
                    // disk, and show the delete control; the add tile shows the local add icon
                    // instead.
                    Glide.with(ApplyProviceInnerUpdateActivity.this).load(picUrls.get(position))
                            .placeholder(R.mipmap.car_easy_add_loading_icon)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .priority(Priority.IMMEDIATE)
                            .into(imageView);
                    delete.setVisibility(View.VISIBLE);
                }else{
                    imageView.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    delete.setVisibility(View.GONE);
                }

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(flag){
                            // Deleting from a full grid of four photos leaves three and appends a
                            // fresh add tile. When the grid already holds an add tile, the photo
                            // is simply removed and the existing tile slides up.
                            if(picItems.size() == 4){
                                picItems.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                                // With [p1,p2,p3,add] removing p2 leaves two photos, so nothing is
                                // appended; with [p1..p4] removing one leaves three, so the tile
                                // comes back.
                                if(countAddedPictures(picItems) == 3){
                                    picItems.add(picItems.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }
                            }else if(picItems.size() < 4){
                                picItems.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the add tile offers camera or gallery; tapping a photo opens
                        // GalleryActivity at that position with the tile's on-screen bounds.
                        if(!flag){
                            showPhotoDialog();
                        }else {
                            int[] location = new int[2];
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                Rect rect = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                int screenHeight = rect.top; // statusBarHeight
                                v.getLocationOnScreen(location);
                                // On KitKat and later the visible frame's top offset is added to
                                // the tile's y position.
                                location[1] = screenHeight + location[1];
                            }else {
                                v.getLocationOnScreen(location);
                            }
                            v.invalidate();
                            int viewWidth = v.getWidth();
                            int viewHeight = v.getHeight();
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            String[] array = toStringArray(picUrls);
                            bundle.putStringArray("PHOTO_SOURCE_ID", array);
                            intent.putExtras(bundle);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", location[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", viewWidth);
                            intent.putExtra("PHOTO_SELECT_H_TAG", viewHeight);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    }
                });
            }else {
                // Read-only mode shows each item's stored bitmap and never shows delete or wires
                // any taps.
                imageView.setImageBitmap(items.get(position).getBitmap());
                delete.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * The first button starts the camera (request code 11) and the second the gallery (request
     * code 12); each also dismisses the dialog.
     */
    private void showPhotoDialog(){
        String content = DialogUtils.getResString(this, R.string.upload_pic2);
        String negative = DialogUtils.getResString(this, R.string.cancel);
        DialogUtils.showAlertDialog(this, content, null,
                new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onButtonClick(final ConfirmDialog dialog) { //第一个按钮
                        takePhoto();
                        dialog.dismiss();
                    }
                },
                new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog dialog) { //第二个按钮
                        pickPhoto();
                        dialog.dismiss();
                    }
                }, negative, "", 5);
    }

    private void pickPhoto(){
        // A picked image comes back as a content URI that the request-code 12 branch converts to a
        // file before uploading.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 12);
    }

    private void takePhoto(){
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The output file is only set when external storage is present; the matching result branch
        // checks the same condition.
        if (FileUtils2.hasSdcard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent, 11);
    }

    /**
     * Returns null, not an empty array, for a null or empty list; the gallery is only opened from
     * a photo tile, so picUrls is then non-empty.
     */
    private String[] toStringArray(List<String> list) {
        String[] result = null;
        if (list == null || list.size() == 0) {
            return result;
        }
        result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
