/*
 * Runs a car-application form: it reads the stored user profile and launch extras, builds menus
 * from resource arrays and from several HTTP requests, and, when an order serial arrives, fetches
 * that order and copies its fields into the form. Picker screens for cars, drivers and locations
 * report back through onActivityResult by request code, and a broadcast receiver delivers the
 * chosen start time. Photos are picked or shot, uploaded in an AsyncTask, and kept in three
 * parallel lists that the inner grid adapter reads by position. submit checks the fields in a
 * fixed order and opens a confirmation dialog, and only that dialog's submit button posts the
 * request.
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
import android.view.View.OnClickListener;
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

public class ApplyCarToCityWuhuCompanyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order serial from the launch extras. initApplyFromSn turns a null value into an empty
     * string. A non-empty value makes loadDeptList keep the department taken from the order, and
     * makes the final request use the edit view type instead of the create one.
     */
    private String sn;
    private String titleName;
    /**
     * Holds the first id part of each driver entry from a loaded order, and is later replaced by
     * the ids the driver picker returns. openDriverSelect passes it back to that picker as the
     * preselection.
     */
    private List<String> selectedDriverIds;
    private ProgressBar viewRefreshProgress;

    /**
     * 选择公司节点ID
     */
    private String centerOrganId;
    /**
     * 个人组织机构ID
     */
    private String organId;

    /**
     * Read from the extras in initData and then overwritten there by the stored preference value.
     */
    private String serverModel;

    /**
     * 是否支持专车
     */
    private String zhuanche;
    /**
     * 已选择乘车人列表数据
     */
    private List<UseCarPersonBean> useCarPersons = new ArrayList<UseCarPersonBean>();
    private LinearLayout columnLayout;
    /**
     * 已选择用车车型列表数据
     */
    private List<CarTypeModel> selectedCarModels;
    /**
     * Car-type list handed to the car picker and replaced by the list it returns under request
     * code 0.
     */
    private List<CarTypeModel> carTypeModels;
    /**
     * 已选择驾驶员列表数据
     */
    private List<DriverModel> drivers = new ArrayList<DriverModel>();
    /**
     * Cache of common locations for both the pick-up and the drop-off choice. Once it holds
     * entries, toggleUpLocationPopup shows them again without a new request.
     */
    private List<UpLocationModel> upLocations = new ArrayList<UpLocationModel>();

    private RelativeLayout selectCarTypeLayout;
    private RelativeLayout selectDriverLayout;

    private NoScrollGridView carTypeGrid;
    private NoScrollGridView driverGrid;

    private String userId;
    private Button submitButton;
    private Button commonButton;
    private Button commonButtonDown;
    private String location;
    private PopupWindow commonLocationPopup;
    private View commonLocationView;
    private RelativeLayout popLayout;
    private LinearLayout loadingPar;
    private ListView upLocationList;
    private EditText upLocationEdit;
    private AutoCompleteTextView downLocationEdit;
    DropDownPopup personPopup;

    private LinearLayout locationIcon;
    private LinearLayout locationIcon2;
    private EditText useCarLongEdit;
    private EditText remarkEdit;
    private EditText phoneEdit;
    private String phone;
    /**
     * Value sent as vehicleRange. It starts at "2" to match the first menu entry, and a later
     * choice sets it to 2 plus the chosen position.
     */
    private String applyType;

    private String areaId;

    private String deptId;

    private String deptName;

    private String usePerson;

    private String usePersonId;

    private String useTime;

    private TextView deptText;
    private TextView usePersonText;
    private TextView useTimeText;
    private TextView usePersonNameText;

    private TextView danweiTimeText;
    private String[] danweiList;
    /**
     * Duration unit appended to the days value on submit. It starts as the first unit entry; a
     * menu choice stores it lowercased, while fillDays stores it as found.
     */
    private String danwei;
    private String law;

    private EditText personNumEdit;

    private ProgressBar deptProgress;
    private ProgressBar personProgress;
    private ProgressBar locationProgress;
    private Context context;
    /**
     * 用车事由控件
     */
    private EditText reasonEdit;
    private LinearLayout reasonLayout;
    private String[] reasons;
    private TextView selectedReasonView;
    private String[] carTypeNames;
    private String[] carTypeIds;
    private String[] useCarTypes;
    private TextView usecarSpan;

    private GridView picGridView;
    private PhotoAdapter photoAdapter;
    private DateReceiver dateReceiver;


    /**
     * Set only by showDatePicker. Until then DateReceiver still stores received dates but does not
     * write them into the time field.
     */
    private boolean timeSelectEnabled = false;

    private DatePickerPopup datePicker;

    /**
     * Car selection mode, sent as flag. It starts as "1", becomes "0" when a loaded order lists
     * specific cars, and is replaced by the car picker's result. With a service organ id, "1"
     * makes the confirmation dialog list type names with counts; any other value lists plate
     * numbers.
     */
    private String flag = "1";
    /**
     * Day-limit settings taken from the department response and passed to applyDayLimits.
     */
    private String dayRestrict = "0";
    private String timeLimit = "0";
    private Uri photoUri;
    /**
     * Path string returned by the most recent successful upload.
     */
    private String uploadedPath;


    /**
     * Camera output file on external storage. takePhoto and the request code 11 result both build
     * it from the same file name.
     */
    private File headPhotoFile;

    /**
     * Uploaded photo URLs. Index i matches the i-th photo tile in photoItems, because photo tiles
     * are kept ahead of the add tile.
     */
    private List<String> photoUrls = new ArrayList<String>();
    /**
     * One label per photo, kept in step with photoUrls. joinPhotos numbers these labels into file
     * names.
     */
    private List<String> photoNames = new ArrayList<String>();
    /**
     * Grid entries, at most four. Flagged entries are uploaded photos, and the one unflagged entry
     * is the add tile with a bitmap. initData seeds the list with that tile.
     */
    private List<TroubleBean> photoItems = new ArrayList<TroubleBean>();

    /**
     * true 表示当前选择的是下车地点
     */
    private boolean isDownLocation = false;

    /**
     * The call order matters. initData must run first: initView writes the stored phone into its
     * field, and the menus and reason buttons read the resource arrays that initData loads. The
     * views must exist before initClick and before the network requests whose callbacks update
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_applycar_wuhu_servicecenter);

        initData();

        initView();

        initClick();

        initActionBar();

        registerDateReceiver();
        initUseCarTypeMenu();
        loadDeptList();
        initUserCarReasonView();
        initUpLocationPopup();

        initDanweiMenu();
        loadZhuancheStatus();
        // Runs after the department request has started, but initData has already set sn, so the
        // department callback can tell a new form from an edit.
        initApplyFromSn();
        initPhotoGridView();
        initUserPicker();


    }

    private void initView() {
        Log.e("applycar", "initView");
        context = ApplyCarToCityWuhuCompanyActivity.this;
        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);

        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);

        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        useTimeText = (TextView) findViewById(R.id.txt_usecartime);
        deptText = (TextView) findViewById(R.id.usepersondept);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        commonButton = (Button) findViewById(R.id.btn_common);
        // Date popup opened by showDatePicker. applyDayLimits later sets its dayLimit from the
        // department response.
        datePicker = new DatePickerPopup(this);

        danweiTimeText = (TextView) findViewById(R.id.danwei_time_value);


        locationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon);
        locationIcon2 = (LinearLayout) findViewById(R.id.dingweilocationicon2);
        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);


        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);

        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useCarLongEdit = (EditText) findViewById(R.id.txt_usecarlong);
        CommonUtils.limitInput(useCarLongEdit, 10);
        downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
        remarkEdit = (EditText) findViewById(R.id.ed_beizhu);
        usePersonText = (TextView) findViewById(R.id.useperson);
        submitButton = (Button) findViewById(R.id.submit);
        viewRefreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);

        columnLayout = (LinearLayout) findViewById(R.id.mColumnHorizontalScrollView);

        // phone was read from preferences in initData, so the field starts with the stored number.
        phoneEdit.setText(phone);

        commonButtonDown = (Button) findViewById(R.id.btn_common_down);
        // One person popup shared by all department loads. loadUsePersons swaps its adapter on
        // each load.
        personPopup = new DropDownPopup(this);
        usecarSpan = (TextView) findViewById(R.id.usecarspan);
        picGridView = (GridView) findViewById(R.id.picgridview);
        usePersonNameText = (TextView) findViewById(R.id.usepersonName);
    }


    private void initPhotoGridView() {
        // Uses URL mode, not bitmap mode, so flagged tiles load by URL and can be deleted.
        photoAdapter = new PhotoAdapter(photoItems, this, false);
        picGridView.setAdapter(photoAdapter);
    }


    /**
     * The location icons and common-location buttons all go through this activity's onClick. That
     * method sets isDownLocation before opening the selector or the popup.
     */
    private void initClick() {
        //出车时间
        useTimeText.setOnClickListener(this);
        commonButton.setOnClickListener(this);
        //上车地点定位
        locationIcon.setOnClickListener(this);
        //用车车型
        selectCarTypeLayout.setOnClickListener(this);
        //驾驶员
        selectDriverLayout.setOnClickListener(this);
        //提交数据
        submitButton.setOnClickListener(this);
        //下车地点
        commonButtonDown.setOnClickListener(this);
        locationIcon2.setOnClickListener(this);
    }

    /**
     * Reads the stored profile first and the launch extras second. serverModel, centerOrganId, law
     * and organId are then read again from preferences, so for these four fields the preference
     * value wins, and only sn, titlename and userid from the extras remain. When extras exist but
     * lack userid, userId becomes null.
     */
    private void initData() {
        useCarTypes = getResources().getStringArray(R.array.usecar_list);
        SharedPreferences preferences = DialogUtils.getPreferences(this, "user_info_car");

        phone = preferences.getString("phone", "");
        userId = preferences.getString("id", "");
        // 初始化数据
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                sn = data.getString("sn");
                titleName = data.getString("titlename");
                organId = data.getString("organid");
                userId = data.getString("userid");
                System.out.println("userid: " + userId);
                serverModel = data.getString("servermodel");
                centerOrganId = data.getString("centerOrganid");
                law = data.getString("law");
                System.out.println("servermodel: " + serverModel);
            }
        }
        serverModel = preferences.getString("servermodel", "");
        centerOrganId = preferences.getString("centerOrganid", "");
        law = preferences.getString("law", "1");
        organId = preferences.getString("organid", "");

        areaId = preferences.getString("areaid", "");
        String orgNano = preferences.getString("orgnano", "");
        // Chooses the reason list by comparing the service organ id with the stored organ value,
        // and records the choice in a static flag on the application class.
        if (CommonUtils.isSameOrgan(centerOrganId, orgNano)) {
            reasons = getResources().getStringArray(R.array.user_car_reasons_shengzhi);
            CarEasyApplication.useXuanchengReasons = false;
        } else {
            reasons = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
            CarEasyApplication.useXuanchengReasons = true;
        }

        // law "0" or "2" selects the second pair of car type arrays. Any other value, including
        // the default "1", selects the other pair.
        if ("0".equals(law) || "2".equals(law)) {
            carTypeNames = getResources().getStringArray(R.array.apply_car_type_list02);
            carTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list02);
        } else {
            carTypeNames = getResources().getStringArray(R.array.apply_car_type_list1);
            carTypeIds = getResources().getStringArray(R.array.apply_car_type_id_list1);
        }
        danweiList = getResources().getStringArray(R.array.datedanwei);
        carTypeModels = new ArrayList<CarTypeModel>();
        selectedCarModels = new ArrayList<CarTypeModel>();
        // Seeds the grid with the unflagged add tile. Photo insertion depends on it, because new
        // photos go in at index size minus one.
        photoItems.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // Falls back to the generic apply title when no title extra arrived.
        if (TextUtils.isEmpty(titleName)) {
            title.setText(getResources().getString(R.string.applycar));
        } else {
            title.setText(titleName);
        }
        title.setEllipsize(TextUtils.TruncateAt.END);
        Button leftButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        title.setFocusable(true);
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initUserPicker() {
        // Binds the shared person picker to this activity with the current selection. The callback
        // replaces useCarPersons with the picked list, which submit serializes as ycrJson.
        UserPersonPicker.getInstance().bind(this)
                .setSelectedPersons(useCarPersons)
                .setCallback(new UserPersonPicker.UsePersonCallback() {
                    @Override
                    public void onSelected(List<UseCarPersonBean> selectCarPersonList, String usePersonNames) {
                        useCarPersons = selectCarPersonList;
                        usePersonNameText.setText(usePersonNames);
                    }
                });
    }

    /**
     * 初始化用车类别
     */
    private void initUseCarTypeMenu() {
        // Builds the menu from the usecar_list array. It preselects index 0 and sets applyType to
        // match before the user makes any choice.
        final List<String> typeList = new ArrayList<>();
        for (int i = 0; i < useCarTypes.length; i++) {
            typeList.add(useCarTypes[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(this, typeList);
        adapter.setItems(typeList, 0);
        usecarSpan.setText(useCarTypes[0]);
        applyType = "2";
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {

            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= typeList.size()) {
                    Object obj = typeList.get(position);
                    usecarSpan.setText(obj.toString());
                    // Turns the menu position into the request value by adding 2. Position 0 gives
                    // "2" and position 3 gives "5".
                    applyType = "" + (1 + 1 + position);
                }
            }
        });
        usecarSpan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //下拉框宽度与控件一致
                popup.setWidth(usecarSpan.getWidth());
                popup.showAsDropDown(usecarSpan);
            }
        });
    }

    /**
     * 生成用车事由菜单
     */
    private void initUserCarReasonView() {
        Log.e("applycar", "initUserCarReasonView");
        // Hides the column layout when organId equals that fixed id. The reason buttons below are
        // built either way.
        if ("4262".equals(organId)) {
            columnLayout.setVisibility(View.GONE);
        } else {
            columnLayout.setVisibility(View.VISIBLE);
        }
        // Inflates one button per reason. Each button carries its index as a string tag and uses a
        // ReasonClickListener, which keeps only one reason selected at a time.
        for (int i = 0; i < reasons.length; i++) {
            View v = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) v.findViewById(R.id.tv);
            tv.setText(reasons[i]);
            //设置view的Tag为下标
            tv.setTag("" + i);
            //添加选择事件
            tv.setOnClickListener(new ReasonClickListener());
            reasonLayout.addView(v);
        }
    }

    /**
     * When dayRestrict is "2", the maximum limit from ApiConstants is used and timeLimit is
     * ignored. Otherwise a non-empty timeLimit must be a decimal integer string, and it is parsed
     * into the picker's dayLimit. For example, dayRestrict "1" with timeLimit "7" sets the limit
     * to 7.
     */
    private void applyDayLimits(String dayRestrict, String timeLimit) {
        if (!TextUtils.isEmpty(dayRestrict) && "2".equals(dayRestrict)) {
            datePicker.dayLimit = ApiConstants.MAX_DAY_LIMIT;
        } else if (!TextUtils.isEmpty(timeLimit)) {
            datePicker.dayLimit = Integer.parseInt(timeLimit);
        }
    }

    /**
     * 如果是来自更新的话，填充单子信息
     */
    private void initApplyFromSn() {
        // A non-empty sn means an existing order is being edited, so it is fetched and copied into
        // the form. Otherwise sn becomes empty, and submit pairs it with the create view type.
        if (!TextUtils.isEmpty(sn)) {
            loadOrderBySn(sn);
        } else {
            sn = "";
        }
    }

    /**
     * Posts the serial to the detail endpoint. On success, the model's apply object is parsed with
     * Gson into UpdateOrderBean and passed to fillOrder; on failure, the server message is shown.
     */
    private void loadOrderBySn(String sn) {
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
        httpRequestTask.setRequestType(0);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> errMap) {
                if (!resultMap.get("result").equals("success")) {
                    DialogUtils.showMessage(ApplyCarToCityWuhuCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    Map<String, Object> resultModel = JsonUtils.toMap(resultMap.get("model").toString());
                    String resultList = resultModel.get("apply").toString();
                    Gson gson = new Gson();
                    UpdateOrderBean model = gson.fromJson(resultList.toString(), UpdateOrderBean.class);
                    if (null != model) {
                        Log.e("applycar", model.getDownplace());
                        fillOrder(model);
                    }
                }
            }
        });
        httpRequestTask.execute(ApiConstants.APPLY_DETAIL_URL, params);
    }

    /**
     * 填充单子信息
     */
    private void fillOrder(UpdateOrderBean model) {
        // Copies each non-empty order field into both its view and its backing field. This lets
        // the checks in submit see the loaded values even if the user never touches them.
        sn = model.getSn();
        String level = model.getLevel();
        if (!TextUtils.isEmpty(level)) {
        }
        String scope = model.getScope();
        if (!TextUtils.isEmpty(scope)) {
        }
        if (null != model.getDept()) {
            String usepsersondept = model.getDept().getDeptname();
            if (!TextUtils.isEmpty(usepsersondept)) {
                deptName = usepsersondept;
                deptText.setText(usepsersondept);
            }
            String index = model.getDept().getId();
            if (!TextUtils.isEmpty(index)) {
                // Loading persons here fills the person popup for the order's department. The
                // person name and id set below come straight from the order, and that load does
                // not clear them.
                deptId = index;
                //加载用车人
                loadUsePersons(deptId);
            }
        }
        String useperson = model.getUseperson();
        // The order's adding-user id becomes usePersonId, which submit sends under the user key.
        // It is taken even when the person name is empty.
        usePersonId = model.getAddUserId();
        if (!TextUtils.isEmpty(useperson)) {
            usePerson = useperson;
            usePersonText.setText(useperson);
        }
        String usepersonphone = model.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)) {
            phoneEdit.setText(usepersonphone);
            phone = usepersonphone;
        }
        String startusetime = model.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)) {
            useTime = startusetime;
            useTimeText.setText(startusetime);
        }

        String usepersonNum = model.getRenshu();
        if (!TextUtils.isEmpty(usepersonNum)) {
            personNumEdit.setText(usepersonNum);
        }


        // Splits the stored duration into a number and a unit.
        fillDays(model);

        String upplace = model.getUpplace();
        if (!TextUtils.isEmpty(upplace)) {
            upLocationEdit.setText(upplace);
        }
        String downplace = model.getDownplace();
        if (!TextUtils.isEmpty(downplace)) {
            downLocationEdit.setText(downplace);
        }
        // The order's reason goes only into the text field; no reason button is marked as
        // selected.
        String cartype = model.getReason();
        if (!TextUtils.isEmpty(cartype)) {
            reasonEdit.setText(cartype);
        }

        String beizu = model.getBeizu();
        if (!TextUtils.isEmpty(beizu)) {
            remarkEdit.setText(beizu);
        }


        // Keeps only the id part of each driver entry, so the driver picker can preselect those
        // drivers.
        selectedDriverIds = parseIds(model.getSelectdriver());


        fillDrivers(model);
        fillCarTypes(model);
        loadPhotos(model);
    }

    /**
     * 显示图片
     */
    private void loadPhotos(UpdateOrderBean model) {
        // Photos load only when both strings are non-empty, are not the literal text "null", and
        // split on "|" into the same number of parts.
        String fileNames = model.getMfilename_str();
        String fileUrls = model.getMfileurl_str();
        if (!TextUtils.isEmpty(fileNames) && !"null".equals(fileNames)
                && !TextUtils.isEmpty(fileUrls) && !"null".equals(fileUrls)) {
            String[] names = fileNames.split("\\|");
            String[] urls = fileUrls.split("\\|");
            if (null != names && null != urls && urls.length == names.length) {
                for (int i = 0; i < names.length; i++) {


                    if (!TextUtils.isEmpty(urls[i]) && !"null".equals(urls[i])) {
                        // Each usable URL appends a label and the URL, and inserts a flagged tile
                        // just before the last tile, so photos stay ahead of the add tile. URL
                        // parts that are empty or the literal "null" are skipped.
                        photoNames.add(photoNames.size(), getString(R.string.attach_picture));
                        photoUrls.add(photoUrls.size(), urls[i]);
                        photoItems.add(photoItems.size() - 1, new TroubleBean(true, urls[i]));
                    }
                }
                // Trims tiles from the end down to four. With four URLs the list grows to five
                // tiles, so the add tile is dropped. With five URLs the fifth photo is dropped as
                // well, and the URL and label lists are cut to four to stay aligned.
                if (null != photoItems && photoItems.size() > 4) {
                    while (photoItems.size() > 4) {
                        photoItems.remove(photoItems.size() - 1);
                    }
                    while (photoUrls.size() > 4) {
                        photoUrls.remove(photoUrls.size() - 1);
                        photoNames.remove(photoNames.size() - 1);
                    }
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Splits on commas, then keeps the text before the first "|" of each entry. For example,
     * "d1|x|p,d2|y|q" gives [d1, d2]. A null or empty string gives an empty list.
     */
    private List<String> parseIds(String str) {
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            String[] strArray = str.split(",");
            for (int i = 0; i < strArray.length; i++) {
                String[] driver = strArray[i].split("\\|");
                if (null != driver) {
                    ids.add(driver[0]);
                }
            }
        }
        return ids;
    }

    /**
     * 填充用车时长及单位信息
     */
    private void fillDays(UpdateOrderBean model) {
        // The stored value is a number followed by a unit. Units 0 and 2 are matched as suffixes,
        // and any other value is taken as unit 1. The number is the text before the unit's first
        // occurrence, or the whole string if the unit is absent. With units [U0, U1, U2], "3U2"
        // gives unit U2 and the field gets "3". An empty number part leaves the field unchanged.
        String dayrestrict = model.getDays();
        if (!TextUtils.isEmpty(dayrestrict)) {
            String danweiStr = null;
            if (dayrestrict.endsWith(danweiList[0])) {
                danweiStr = danweiList[0];
            } else if (dayrestrict.endsWith(danweiList[2])) {
                danweiStr = danweiList[2];
            } else {
                danweiStr = danweiList[1];
            }
            String day = null;
            if (!TextUtils.isEmpty(danweiStr)) {
                danwei = danweiStr;
                danweiTimeText.setText(danweiStr);
                day = dayrestrict.indexOf(danweiStr) >= 0 ? dayrestrict.substring(0, dayrestrict.indexOf(danweiStr)) : dayrestrict;
            }
            if (!TextUtils.isEmpty(day)) {
                useCarLongEdit.setText(day);
            }
        }
    }

    /**
     * 填充车辆信息
     */
    public void fillCarTypes(UpdateOrderBean model) {
        // Type orders arrive as comma-separated "id|typename|img|count" entries. Each entry needs
        // four parts, and the count must be an integer. For example, "t|n|i|2" gives one model
        // with a selected count of 2, shown in type mode with the adapter flag false.
        List<CarTypeModel> list = new ArrayList<>();
        String carsstr = model.getSelectcartype();
        if (!TextUtils.isEmpty(carsstr)) {
            String[] carArray = carsstr.split(",");
            for (int i = 0; i < carArray.length; i++) {
                String[] car = carArray[i].split("\\|");
                CarTypeModel carTypeModel = new CarTypeModel();
                carTypeModel.setId(car[0]);
                carTypeModel.setTypename(car[1]);
                carTypeModel.setImg(car[2]);
                carTypeModel.setSelectedCount(Integer.parseInt(car[3]));
                list.add(carTypeModel);
            }
            selectedCarModels = list;
            CarTypeAdapter mAdapter = new CarTypeAdapter(ApplyCarToCityWuhuCompanyActivity.this, selectedCarModels, false);
            carTypeGrid.setAdapter(mAdapter);
        } else {
            // When there are no type entries, specific cars arrive as "id|x|carno|img". The second
            // part is not read. Each car counts once and is marked selected. flag becomes "0", so
            // openDriverSelect and the confirmation dialog take their plate-number paths.
            String carstr = model.getSelectcar();
            if (!TextUtils.isEmpty(carstr)) {
                String[] carArray = carstr.split(",");
                for (int i = 0; i < carArray.length; i++) {
                    String[] car = carArray[i].split("\\|");
                    CarTypeModel carTypeModel = new CarTypeModel();
                    carTypeModel.setId(car[0]);
                    carTypeModel.setCarno(car[2]);
                    carTypeModel.setImg(car[3]);
                    carTypeModel.setSelectedCount(1);
                    carTypeModel.setIsSelected(true);
                    list.add(carTypeModel);
                }
                selectedCarModels = list;
                flag = "0";
                CarTypeAdapter mAdapter = new CarTypeAdapter(ApplyCarToCityWuhuCompanyActivity.this, selectedCarModels, true);
                carTypeGrid.setAdapter(mAdapter);
            }
        }
    }

    /**
     * 填充驾驶员信息
     */
    public void fillDrivers(UpdateOrderBean model) {
        // Each comma-separated driver entry needs at least three "|" parts: id, name and image.
        // The built list replaces drivers and is shown in the driver grid.
        String driversstr = model.getSelectdriver();
        if (!TextUtils.isEmpty(driversstr)) {
            String[] driversArray = driversstr.split(",");
            List<DriverModel> list = new ArrayList<>();
            for (int i = 0; i < driversArray.length; i++) {
                String[] driverArray = driversArray[i].split("\\|");
                DriverModel driver = new DriverModel();
                driver.setId(driverArray[0]);
                driver.setName(driverArray[1]);
                driver.setImg(driverArray[2]);
                list.add(driver);
            }
            drivers = list;
            DriverAdapter mAdapter = new DriverAdapter(ApplyCarToCityWuhuCompanyActivity.this, drivers);
            driverGrid.setAdapter(mAdapter);
        }
    }

    private void initDanweiMenu() {
        final List<String> danweiNames = new ArrayList<>();
        for (int i = 0; i < danweiList.length; i++) {
            danweiNames.add(danweiList[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(this, danweiNames);
        adapter.setItems(danweiNames, 0);
        // Preselects the first unit. For an edited order, fillDays may later overwrite it, because
        // the order request finishes after this method has run.
        danweiTimeText.setText(danweiList[0]);
        danwei = danweiList[0];
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {

            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= danweiNames.size()) {
                    Object obj = danweiNames.get(position);
                    danweiTimeText.setText(obj.toString());
                    // A picked unit is stored lowercased, while the label keeps the original text.
                    danwei = obj.toString().toLowerCase();
                }
            }
        });
        danweiTimeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //下拉框宽度与控件一致
                popup.setWidth(danweiTimeText.getWidth());
                popup.showAsDropDown(danweiTimeText);
            }
        });
    }

    /**
     * 显示时间选择框
     */
    private void showDatePicker() {
        // Lets DateReceiver show the dates it receives. The popup is anchored to the bottom of the
        // root view.
        timeSelectEnabled = true;
        datePicker.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);//显示
    }

    /**
     * 判断公司是否存在可用专车
     */
    private void loadZhuancheStatus() {
        // Asks whether the service organ has special cars and keeps the raw result string in
        // zhuanche. Only "success" shows the driver picker row, both here and in the confirmation
        // dialog. A null result map leaves both unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("organid", centerOrganId);
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, viewRefreshProgress);
        httpRequestTask.setRequestType(1);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> errMap) {
                if (null != resultMap) {
                    zhuanche = (String) resultMap.get("result");
                    if (isZhuancheSuccess()) {
                        selectDriverLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectDriverLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        httpRequestTask.execute(ApiConstants.ZHUANCHE_CHECK_URL, params);
    }

    /**
     * 判断公司是否存在可用专车
     */
    private boolean isZhuancheSuccess() {
        return "success".equals(zhuanche);
    }

    /**
     * 加载用车部门列表
     */
    private void loadDeptList() {
        HashMap<String, String> params = new HashMap<>();
        // A missing service organ id is sent as an empty string.
        if (TextUtils.isEmpty(centerOrganId)) {
            centerOrganId = "";
        }
        params.put("organid", centerOrganId);

        HttpRequestTask httpRequestTask = new HttpRequestTask(context, deptProgress);
        httpRequestTask.setRequestType(1);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(final Map<String, Object> resultMap, final Map<String, String> errMap) {
                if (!resultMap.get("result").equals("success")) {
                    DialogUtils.showMessage(ApplyCarToCityWuhuCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    Log.e("applycar", "gacgacresultMap:" + resultMap);
                    Map<String, Object> resultModel = JsonUtils.toMap(resultMap.get("model").toString());
                    String resultList = resultModel.get("list").toString();
                    // The same response carries the date limits, which are applied to the picker
                    // before the department list is parsed.
                    dayRestrict = resultModel.get("dayrestrict").toString();
                    timeLimit = resultModel.get("timeLimit").toString();
                    applyDayLimits(dayRestrict, timeLimit);
                    final List<SpinnerModel> spinnerModels = JsonUtils.fromJson(resultList, new TypeToken<List<SpinnerModel>>() {
                    });
                    if (spinnerModels != null && spinnerModels.size() != 0) {
                        final List<String> titles = new ArrayList<>();
                        for (int i = 0; i < spinnerModels.size(); i++) {
                            titles.add(spinnerModels.get(i).getDeptname());
                        }
                        final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityWuhuCompanyActivity.this, titles);

                        adapter.setItems(titles, 0);
                        // For a new form the department starts as "-1" with an empty name, and
                        // submit rejects that until one is chosen. In edit mode the values from
                        // the order are kept.
                        if (TextUtils.isEmpty(sn)) {
                            deptId = "-1";
                            deptName = "";
                        }
                        final DropDownPopup popup = new DropDownPopup(ApplyCarToCityWuhuCompanyActivity.this);
                        popup.setAdapter(adapter);
                        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {

                            @Override
                            public void onSelect(int position) {
                                if (position >= 0 && position <= titles.size()) {
                                    Object obj = titles.get(position);
                                    deptText.setText(obj.toString());
                                    // Choosing a department clears the chosen person's text, id,
                                    // name and phone variable, then reloads persons for the new
                                    // department, so no person from the previous department stays
                                    // selected.
                                    deptName = "" + spinnerModels.get(position).getDeptname();
                                    deptId = spinnerModels.get(position).getId();
                                    //清除已选择的乘车人
                                    usePersonText.setText("");
                                    usePersonId = "-1";
                                    usePerson = "";
                                    phone = "";
                                    usePersonText.setHint(R.string.selectusecarperson);
                                    loadUsePersons(deptId);
                                }
                            }
                        });
                        // The department field opens a menu only after a non-empty list has
                        // loaded.
                        deptText.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //下拉框宽度与控件一致
                                popup.setWidth(deptText.getWidth());
                                popup.showAsDropDown(deptText);
                            }
                        });
                    } else {
                        //如果dept列表返回空值，就弹出警告，并停止加载用车人信息
                        DialogUtils.showMessage(ApplyCarToCityWuhuCompanyActivity.this, getString(R.string.nodept));
                    }

                }
            }

        });
        httpRequestTask.execute(ApiConstants.DEPT_LIST_URL, params);
    }

    /**
     * 切换常用地点的显示、隐藏状态
     */
    private void toggleUpLocationPopup() {
        // Opens or closes the common-location popup. When opening, it shows the cached list, or
        // requests the list if the cache is empty.
        if (null != commonLocationPopup && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else {
            commonLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (null != upLocations && upLocations.size() > 0) {
                UpLocationAdapter adapter = new UpLocationAdapter(ApplyCarToCityWuhuCompanyActivity.this, upLocations);
                upLocationList.setAdapter(adapter);
            } else {
                loadUpLocations();
            }
        }
    }

    /**
     * 加载常用上车地点
     */
    private void loadUpLocations() {
        // Passes the popup's loading bar as the progress view. An empty list closes the popup and
        // shows a toast; the cache stays empty, so the next open requests the list again.
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, loadingPar);
        httpRequestTask.setRequestType(1);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> errMap) {
                if (!resultMap.get("result").equals("success")) {
                    DialogUtils.showMessage(ApplyCarToCityWuhuCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String model = resultMap.get("model").toString();
                    Map<String, Object> modelMap = JsonUtils.toMap(model);
                    String list = modelMap.get("list").toString();
                    List<UpLocationModel> taskPOJOList = JsonUtils.fromJson(list, new TypeToken<List<UpLocationModel>>() {
                    });
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        dismissUpLocationPopup();
                        showToast(getString(R.string.nouplocation));
                    } else {
                        upLocations = taskPOJOList;
                        UpLocationAdapter adapter = new UpLocationAdapter(ApplyCarToCityWuhuCompanyActivity.this, upLocations);
                        upLocationList.setAdapter(adapter);
                    }
                }
            }
        });
        // This request sends no parameters.
        httpRequestTask.execute(ApiConstants.COMMON_LOCATION_URL, null);
    }

    /**
     * 关闭常用地点的popup
     */
    private void dismissUpLocationPopup() {
        if (null != commonLocationPopup && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        }
    }

    private void initUpLocationPopup() {
        //初始化popwindow
        commonLocationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        // Not focusable at creation, then made focusable and outside-touchable below. With a
        // background drawable set, a tap outside the popup closes it.
        commonLocationPopup = new PopupWindow(commonLocationView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw2 = new ColorDrawable(0x7f000000);
        commonLocationPopup.setBackgroundDrawable(dw2);
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
        loadingPar = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
        upLocationList = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);

        popLayout.setOnClickListener(this);

        // A view keeps one click listener, so this replaces the activity listener set just above.
        // Tapping the pop layout only dismisses the popup.
        popLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != commonLocationPopup && commonLocationPopup.isShowing()) {
                    commonLocationPopup.dismiss();
                }
            }
        });

        //点击事件
        upLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isDownLocation, set by whichever button opened the popup, decides which field
                // receives the address.
                UpLocationModel model = upLocations.get(position);
                if (null != model) {
                    if (isDownLocation) {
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
     * 加载部门下的用车人
     */
    private void loadUsePersons(String deptId) {
        // A department of "-1" shows the no-person message without sending any request.
        if (TextUtils.isEmpty("id") || "-1".equals(deptId)) {
            DialogUtils.showMessage(this, getString(R.string.noperson));
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("deptid", deptId + "");
            HttpRequestTask httpRequestTask = new HttpRequestTask(context, personProgress);
            httpRequestTask.setRequestType(1);
            httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> errMap) {
                    Log.e("applycar", "Use car person info resultMap:" + resultMap);
                    // A fresh empty adapter is put on the shared popup before the result is
                    // checked. A failed or empty load therefore leaves an empty person menu
                    // instead of the previous department's people.
                    final List<String> titles = new ArrayList<>();
                    final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityWuhuCompanyActivity.this, titles);
                    personPopup.setAdapter(adapter);
                    if (!resultMap.get("result").equals("success")) {
                        DialogUtils.showMessage(ApplyCarToCityWuhuCompanyActivity.this, resultMap.get("message").toString());
                    } else {
                        String model = resultMap.get("model").toString();
                        Map<String, Object> modelMap = JsonUtils.toMap(model);
                        String list = modelMap.get("list").toString();
                        final List<SpinnerModel> spinnerModels = JsonUtils.fromJson(list, new TypeToken<List<SpinnerModel>>() {
                        });
                        System.out.println("taskPOJOList: " + (spinnerModels == null ? 0 : spinnerModels.size()));
                        if (null == spinnerModels || spinnerModels.size() == 0) {
                            DialogUtils.showMessage(ApplyCarToCityWuhuCompanyActivity.this, getString(R.string.noperson));
                        } else {
                            for (int i = 0; i < spinnerModels.size(); i++) {
                                titles.add(spinnerModels.get(i).getRealname());
                            }
                            adapter.setItems(titles, 0);
                            personPopup.setAdapter(adapter);
                            personPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {

                                @Override
                                public void onSelect(int position) {
                                    if (position >= 0 && position <= titles.size()) {
                                        Object obj = titles.get(position);

                                        usePersonText.setText(obj.toString());
                                        usePerson = "" + spinnerModels.get(position).getRealname();
                                        usePersonId = spinnerModels.get(position).getId();
                                        // Picking a person also copies their phone into the phone
                                        // field, which submit reads back.
                                        phone = spinnerModels.get(position).getPhone();
                                        phoneEdit.setText(phone);
                                    }
                                }
                            });
                            // The person field opens the popup only after a non-empty list has
                            // loaded.
                            usePersonText.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    //下拉框宽度与控件一致
                                    personPopup.setWidth(usePersonText.getWidth());
                                    personPopup.showAsDropDown(usePersonText);
                                }
                            });
                        }
                    }
                }
            });
            httpRequestTask.execute(ApiConstants.DEPT_PERSON_URL, param);
        }
    }

    /**
     * 开启定位、定点选择界面
     */
    private void openLocationSelect() {
        // Uses request code 9; the returned location goes to the field chosen by isDownLocation.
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
        // Pairs with registerDateReceiver in onCreate.
        unregisterDateReceiver();
    }

    /**
     * 开启驾驶员选择界面
     */
    private void openDriverSelect() {
        // A car id is passed only when flag is "0" and exactly one selected car has iszhuanche
        // "1". In every other case, carids is sent empty.
        String singleCarId = "";
        if (!TextUtils.isEmpty(flag) && "0".equals(flag)) {
            if (null != selectedCarModels && selectedCarModels.size() == 1) {
                String iszhuanche = selectedCarModels.get(0).getIszhuanche();
                if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                    singleCarId = selectedCarModels.get(0).getId();
                }
            }
        }
        Intent intent = new Intent(this, MySelectDriverActivity.class);

        Bundle data = new Bundle();
        // Passes the current driver ids as the preselection; the picker's ids come back under
        // request code 1.
        data.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        data.putString("userid", userId);
        data.putString("carids", singleCarId);
        if (!TextUtils.isEmpty(centerOrganId)) {
            Log.e("applycar", "rent organid is not null");
            data.putString("rentorganid", centerOrganId);
        }
        intent.putExtras(data);
        startActivityForResult(intent, 1);
    }

    /**
     * 开启车辆选择界面
     */
    private void openCarSelect() {

            // With a service organ id, a cooperation check runs first. A "success" result opens
            // the paged type picker with carSelect 1 and both organ ids. A "fail" result offers a
            // dialog whose confirm button calls the cooperation phone number. Any other result
            // does nothing. Without the id, the self picker opens directly with carSelect 0.
            if (!TextUtils.isEmpty(centerOrganId)) {
                Map<String, String> params = new HashMap<>();
                params.put("serviceOrganId", centerOrganId);
                HttpRequestTask httpRequestTask = new HttpRequestTask(ApplyCarToCityWuhuCompanyActivity.this, null);
                httpRequestTask.setRequestType(0);
                httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> errMap) {
                        if (null != resultMap) {
                            String result = (String) resultMap.get("result");
                            if ("success".equals(result)) {
                                Intent intent2 = new Intent(ApplyCarToCityWuhuCompanyActivity.this, MySelectCarTypePagerActivity.class);
                                intent2.putExtra("carSelect", 1);
                                intent2.putExtra("orgId", organId);
                                Bundle data = new Bundle();
                                data.putSerializable("selectModels", (Serializable) selectedCarModels);
                                data.putSerializable("carTypeModels", (Serializable) carTypeModels);
                                data.putString("userid", userId);
                                data.putString("organid", centerOrganId);
                                data.putString("haszhuanche", zhuanche);
                                data.putString("carsignid", "");
                                intent2.putExtras(data);
                                // Both car pickers use request code 0, so onActivityResult handles
                                // them in one branch.
                                startActivityForResult(intent2, 0);
                            } else if ("fail".equals(result)) {
                                String title = DialogUtils.getResString(ApplyCarToCityWuhuCompanyActivity.this, R.string.app_name_tip);
                                String content = DialogUtils.getResString(ApplyCarToCityWuhuCompanyActivity.this, R.string.alerthavecooper);

                                String tip1 = DialogUtils.getResString(ApplyCarToCityWuhuCompanyActivity.this, R.string.dialog_ok);
                                String tip2 = DialogUtils.getResString(ApplyCarToCityWuhuCompanyActivity.this, R.string.cancel);

                                DialogUtils.showAlertDialog(ApplyCarToCityWuhuCompanyActivity.this, title, new ConfirmDialog.AlertButtonListener() {
                                    @Override
                                    public void onClick(ConfirmDialog dialog) {
                                        dialog.dismiss();
                                        DialogUtils.callPhone(getString(R.string.cooperphone), ApplyCarToCityWuhuCompanyActivity.this);
                                    }
                                }, new ConfirmDialog.AlertButtonListener() {
                                    @Override
                                    public void onClick(ConfirmDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }, tip1, tip2, content, 3);
                            }
                        }
                    }
                });
                httpRequestTask.execute(ApiConstants.COOPERATION_CHECK_URL, params);
            } else {

                    Intent intent2 = new Intent(this, MySelectCarSelfActivity.class);
                    intent2.putExtra("carSelect", 0);
                    Bundle data = new Bundle();
                    data.putSerializable("selectModels", (Serializable) selectedCarModels);
                    data.putSerializable("carTypeModels", (Serializable) carTypeModels);
                    data.putString("userid", userId);

                    intent2.putExtras(data);
                    this.startActivityForResult(intent2, 0);

            }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the driver picker. The returned driver list and ids replace
        // the current ones, and the grid is rebuilt.
        if (requestCode == 1 && data != null) {
            drivers.clear();

            drivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverAdapter mAdapter = new DriverAdapter(this, drivers);
            driverGrid.setAdapter(mAdapter);
        } else if (requestCode == 0 && data != null) {
            // Request code 0 comes from the car picker; flag, the selected list and the type list
            // are all replaced. The adapter's last argument is false only when there is a service
            // organ id and flag is "1"; every other case passes true.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                flag = bundle.getString("flag");
                selectedCarModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");

                if (!TextUtils.isEmpty(centerOrganId)) {
                    if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {

                        CarTypeAdapter mAdapter = new CarTypeAdapter(ApplyCarToCityWuhuCompanyActivity.this, selectedCarModels, false);
                        carTypeGrid.setAdapter(mAdapter);
                    } else {
                        CarTypeAdapter mAdapter = new CarTypeAdapter(ApplyCarToCityWuhuCompanyActivity.this, selectedCarModels, true);
                        carTypeGrid.setAdapter(mAdapter);
                    }
                } else {
                    CarTypeAdapter mAdapter = new CarTypeAdapter(ApplyCarToCityWuhuCompanyActivity.this, selectedCarModels, true);
                    carTypeGrid.setAdapter(mAdapter);
                }
            }
        } else if (requestCode == 9 && data != null) {
            // Request code 9 writes the picked location into the drop-off or pick-up field, as
            // chosen by isDownLocation.
            location = data.getStringExtra("location");
            if (isDownLocation) {
                downLocationEdit.setText(location);
            } else {
                upLocationEdit.setText(location);
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            // If the result carries no data Uri, nothing is uploaded.
            if (data != null && data.getData() != null) {
                // The chosen image URI is converted to a local file, and its path is uploaded.
                photoUri = data.getData();
                File file = FileUtils2.uriToFile(photoUri, this);
                String imgUrl = file.getAbsolutePath();
                UploadPhotoTask uploadTask = new UploadPhotoTask();
                uploadTask.execute(imgUrl, ApiConstants.UPLOAD_PICTURE_URL);
            }
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // Request code 11 uploads the file that takePhoto asked the camera to write. Without
            // external storage, only a toast is shown.
            if (FileUtils2.hasSdCard()) {
                headPhotoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
                UploadPhotoTask uploadTask = new UploadPhotoTask();
                uploadTask.execute(headPhotoFile.getAbsolutePath(), ApiConstants.UPLOAD_PICTURE_URL);
            } else {
                showToast(getString(R.string.nosdcard));
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The location cases set isDownLocation before opening anything, because the selector
        // result and the popup item handler read it later.
        switch (v.getId()) {
            case R.id.submit: {//提交
                submit();
            }
            break;
            case R.id.txt_usecartime: {
                showDatePicker();
            }
            break;
            case R.id.dingweilocationicon: {
                isDownLocation = false;
                openLocationSelect();
            }
            break;
            case R.id.btn_common: {
                isDownLocation = false;
                toggleUpLocationPopup();
            }
            break;
            case R.id.dingweilocationicon2: {
                isDownLocation = true;
                openLocationSelect();
            }
            break;
            case R.id.btn_common_down: {
                isDownLocation = true;
                toggleUpLocationPopup();
            }
            break;
            case R.id.selectcartype: {//车型选择
                openCarSelect();
            }
            break;
            case R.id.selectdriver: {//驾驶员选择
                openDriverSelect();
            }
            break;

            default:

                break;
        }
    }

    /**
     * Listens for one action string that carries a date extra. The receiver is registered once in
     * onCreate and removed in onDestroy.
     */
    private void registerDateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateReceiver();
        registerReceiver(dateReceiver, filter);
    }

    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }

    //接收选择的用车时间
    private class DateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                // The received date is stored even when it is not shown. submit reads the shown
                // text instead, so a date that arrives before showDatePicker does not reach the
                // request.
                useTime = intent.getStringExtra("date");
                Log.e("applycar", "str_timeSelected:" + useTime);

                Log.e("applycar", "flag:" + timeSelectEnabled);
                if (timeSelectEnabled) {
                    useTimeText.setText(useTime);
                }
            }
        }
    }

    /**
     * URLs are joined with "|" and no trailing separator. Labels each get a 1-based index and
     * ".jpg", with "|" after every one, including the last. For example, labels [L, L] give
     * "L1.jpg|L2.jpg|" and URLs [a, b] give "a|b". An empty list gives an empty string.
     */
    private String joinPhotos(List<String> urls, boolean isJoinUrls) {
        String urlStr = "";
        for (int i = 0; i < urls.size(); i++) {
            if (i != urls.size() - 1) {
                if (isJoinUrls) {
                    urlStr += urls.get(i) + "|";
                } else {
                    urlStr += urls.get(i) + (i + 1) + ".jpg|";
                }
            } else {
                if (isJoinUrls) {
                    urlStr += urls.get(i);
                } else {
                    urlStr += urls.get(i) + (i + 1) + ".jpg|";
                }
            }
        }
        return urlStr;
    }

    /**
     * 提交数据
     */
    private void submit() {
        // Phone, time, count, duration and both locations are reread from their views, so edits
        // made after picking are the ones sent.
        String usecarType = usecarSpan.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        useTime = useTimeText.getText().toString().trim();
        String renshu = personNumEdit.getText().toString().trim();
        String days = useCarLongEdit.getText().toString().trim();

        location = upLocationEdit.getText().toString().trim();
        String downplace = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String beizu = remarkEdit.getText().toString().trim();
        // Drivers are joined as "id|id". Cars are joined as "id|count,id|count" when there is a
        // service organ id, and as "id|id" otherwise.
        String selectdriver = joinDriverIds(drivers);
        String fileurls = joinPhotos(photoUrls, true);
        String filenames = joinPhotos(photoNames, false);
        String cars = "";
        if (!TextUtils.isEmpty(centerOrganId)) {
            cars = joinCarIdsWithCount(selectedCarModels);
        } else {
            cars = joinCarIds(selectedCarModels);
        }

        // If any selected car has iszhuanche "1", at least one driver is required.
        boolean zhuancheSuccess = hasZhuancheCar(selectedCarModels);

        // The checks stop at the first empty value and show its toast, and the dialog opens only
        // when every check passes. Department id and name, person name, phone, time, passenger
        // count, duration, both locations, reason and the car string are all required; the remark
        // and photos are optional.
        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(usePerson)) {
            showToast(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(useTime)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(renshu)) {
            showToast(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(days)) {
            showToast(getString(R.string.shichangnotnull));

        } else if (TextUtils.isEmpty(location)) {
            showToast(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downplace)) {
            showToast(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(cars)) {
            showToast(getString(R.string.carnull));
        } else if (zhuancheSuccess && TextUtils.isEmpty(selectdriver)) {
            showToast(getString(R.string.selectzhuanchedriver));
        } else {
            showConfirmDialog(filenames, fileurls, applyType, usecarType, deptId, deptName, usePersonId, usePerson, phone, useTime, renshu, days, danwei, location, downplace, reason, beizu, cars, selectdriver);
        }


    }


    /**
     * 展示确认对话框
     */
    private void showConfirmDialog(final String filenames, final String fileurls, final String applyType, String usecarType, final String index, final String dept, final String useperson, final String username, final String userpersonphone, final String startusetime, final String renshu, final String days, final String danwei, final String upplace, final String downplace, final String reason, final String beizu, final String cars, final String selectdriver) {
        // A tab value stored in the currentposition preferences is read here and sent under the
        // index key.
        final String selectDateReason = getSharedPreferences("currentposition", Context.MODE_PRIVATE).getString("mCurrentTab", "");
        Log.e("applydialog", "mCurrentTab: " + selectDateReason);

        View view = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);

        // Builds the dialog through the shared helper, titled with the order details string.
        final Dialog dialog = DialogUtils.createDialog(this, view, getString(R.string.orderdetails), 1f, 0.5f);

        TextView txt_usercarspan_dialog = (TextView) view.findViewById(R.id.usercarspan_dialog);
        TextView usepersondept_dialog = (TextView) view.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView) view.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView) view.findViewById(R.id.userpersonphone_dialog);
        TextView usecartime_dialog = (TextView) view.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView) view.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog = (TextView) view.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView) view.findViewById(R.id.useruplocation_dialog);
        TextView userdownplocation_dialog = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason_dialog = (TextView) view.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog = (TextView) view.findViewById(R.id.userbeizhu_dialog);

        TextView comfirmSelectCar = (TextView) view.findViewById(R.id.userselectcar_dialog);

        TextView comfirmSelectDriver = (TextView) view.findViewById(R.id.userselectdriver_dialog);
        Button submitBtn = (Button) view.findViewById(R.id.submit_dialog);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_button);


        // The driver row and its text appear only when the special-car check returned success.
        RelativeLayout selectdriver_dialog = (RelativeLayout) view.findViewById(R.id.selectdriver_dialog);
        //无专车和驾驶员则不显示该选项
        if ("success".equals(zhuanche)) {
            selectdriver_dialog.setVisibility(View.VISIBLE);
            comfirmSelectDriver.setVisibility(View.VISIBLE);
        } else {
            selectdriver_dialog.setVisibility(View.GONE);
            comfirmSelectDriver.setVisibility(View.GONE);
        }

        LinearLayout showProvice = (LinearLayout) view.findViewById(R.id.showprovice);


        txt_usercarspan_dialog.setText(usecarType);
        usepersondept_dialog.setText(dept);
        userperson_dialog.setText(username);
        userpersonphone_dialog.setText(userpersonphone);
        usecartime_dialog.setText(startusetime);
        userpersonnum_dialog.setText(renshu);
        usercarlong_dialog.setText(days + danwei);
        useruplocation_dialog.setText(upplace);
        userdownplocation_dialog.setText(downplace);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizu);

        String carString = "";

        // With a service organ id and flag "1", cars are listed as typename:count joined by
        // commas; every other case lists plate numbers. For example, types A and B with counts 2
        // and 1 give "A:2,B:1".
        if (!TextUtils.isEmpty(centerOrganId)) {
            if ("1".equals(flag)) {
                if (null != selectedCarModels) {
                    for (int i = 0; i < selectedCarModels.size(); i++) {
                        if (i == selectedCarModels.size() - 1) {
                            carString += selectedCarModels.get(i).getTypename() + ":" + selectedCarModels.get(i).getSelectedCount();
                        } else {
                            carString += selectedCarModels.get(i).getTypename() + ":" + selectedCarModels.get(i).getSelectedCount() + ",";
                        }
                    }
                }

                comfirmSelectCar.setText(carString);
            } else {
                if (null != selectedCarModels) {
                    for (int i = 0; i < selectedCarModels.size(); i++) {
                        if (i == selectedCarModels.size() - 1) {
                            carString += selectedCarModels.get(i).getCarno();
                        } else {
                            carString += selectedCarModels.get(i).getCarno() + ",";
                        }
                    }
                }
                comfirmSelectCar.setText(carString);
            }

        } else {
            if (null != selectedCarModels) {
                for (int i = 0; i < selectedCarModels.size(); i++) {
                    if (i == selectedCarModels.size() - 1) {
                        carString += selectedCarModels.get(i).getCarno();
                    } else {
                        carString += selectedCarModels.get(i).getCarno() + ",";
                    }
                }
            }
            comfirmSelectCar.setText(carString);
        }


        comfirmSelectCar.setText(carString);

        // Driver names are joined with commas for display.
        String driverString = "";
        if (null != drivers) {
            for (int i = 0; i < drivers.size(); i++) {
                if (i == (drivers.size() - 1)) {
                    driverString += drivers.get(i).getName();
                } else {
                    driverString += drivers.get(i).getName() + ",";
                }
            }
        }
        comfirmSelectDriver.setText(driverString);
        //提交数据
        submitBtn.setOnClickListener((new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, String> map = new HashMap<String, String>();
                // A non-empty sn edits that order; otherwise an empty sn is sent with the create
                // view type.
                if (!TextUtils.isEmpty(sn)) {
                    map.put("sn", sn);
                    map.put("viewType", "appEditView");
                } else {
                    map.put("sn", "");
                    map.put("viewType", "appCreateView");
                }

                // days is sent with the unit appended, so "3" with unit U is sent as "3U".
                map.put("days", days + danwei);
                map.put("organid", centerOrganId);
                map.put("renshu", renshu);
                map.put("startusetime", startusetime);
                map.put("upplace", upplace);
                map.put("downplace", downplace);
                map.put("reason", reason);
                map.put("selectcartype", cars);
                map.put("selectdriver", selectdriver);
                map.put("usepersonphone", userpersonphone);
                // The key names cross over: useperson carries the person's name, and user carries
                // the person id.
                map.put("useperson", username);
                map.put("flag", flag);
                map.put("user", useperson);
                map.put("beizu", beizu);

                map.put("index", selectDateReason);
                map.put("vehicleRange", applyType);

                map.put("mfilename_str", filenames);
                map.put("mfileurl_str", fileurls);
                map.put("ycrJson", CommonUtils.toJson(useCarPersons));

                HttpRequestTask httpRequestTask = new HttpRequestTask(ApplyCarToCityWuhuCompanyActivity.this, null);
                httpRequestTask.setRequestType(0);
                httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> errMap) {
                        if (null != resultMap) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            // On success, the server message is shown as a toast and the screen
                            // closes. On fail, the message is shown in a dialog. Any other result,
                            // or a null map, shows nothing.
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarToCityWuhuCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("fail".equals(result)) {
                                DialogUtils.showMessage(ApplyCarToCityWuhuCompanyActivity.this, message);
                            }
                        }
                    }
                });
                httpRequestTask.execute(ApiConstants.SUBMIT_APPLY_URL, map);
            }
        }));


        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A null or empty list gives an empty string. Ids are joined with "|" and no trailing
     * separator, so [d1, d2] gives "d1|d2".
     */
    private String joinDriverIds(List<DriverModel> drivers) {
        String ids = "";
        if (drivers == null || drivers.size() == 0) {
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
     * Used when there is no service organ id. A null or empty list gives an empty string. Ids are
     * joined with "|", so cars 5 and 8 give "5|8".
     */
    private String joinCarIds(List<CarTypeModel> selectedCarModels) {
        String ids = "";
        if (selectedCarModels == null || selectedCarModels.size() == 0) {
            return ids;
        }
        for (int i = 0; i < selectedCarModels.size(); i++) {
            if (i == selectedCarModels.size() - 1) {
                ids += selectedCarModels.get(i).getId();
            } else {
                ids += selectedCarModels.get(i).getId() + "|";
            }
        }
        return ids;
    }

    /**
     * Used when there is a service organ id. Each car becomes id|count, and cars are separated by
     * commas; ids 5 and 8 with counts 2 and 1 give "5|2,8|1". A null or empty list gives an empty
     * string.
     */
    private String joinCarIdsWithCount(List<CarTypeModel> selectedCarModels) {
        String ids = "";
        if (selectedCarModels == null || selectedCarModels.size() == 0) {
            return ids;
        }
        for (int i = 0; i < selectedCarModels.size(); i++) {
            if (i == selectedCarModels.size() - 1) {
                ids += selectedCarModels.get(i).getId() + "|" + selectedCarModels.get(i).getSelectedCount();
            } else {
                ids += selectedCarModels.get(i).getId() + "|" + selectedCarModels.get(i).getSelectedCount() + ",";
            }
        }
        return ids;
    }

    /**
     * Returns true as soon as one model has iszhuanche "1". A null or empty list gives false.
     */
    private boolean hasZhuancheCar(List<CarTypeModel> selectedCarModels) {
        if (selectedCarModels == null || selectedCarModels.size() == 0) {
            return false;
        }
        for (CarTypeModel model : selectedCarModels) {
            if ("1".equals(model.getIszhuanche())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 内部类，主要用来处理用车事由单击事件
     */
    private class ReasonClickListener implements OnClickListener {

        /**
         * Keeps one reason button disabled at a time: the previous choice is re-enabled and the
         * tapped one is disabled. Its text is then copied into the reason field, where the user
         * can still edit it.
         */
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if (null == selectedReasonView) {
                //如果已选中控件为空，就认为是首次选择
                selectedReasonView = tv;
            } else {
                //还原之前所选view的可点击状态
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = tv;
            selectedReasonView.setEnabled(false);
            String cartype = tv.getText().toString();
            reasonEdit.setText(cartype);
        }
    }

    /**
     * Grid adapter over photoItems. In URL mode, a flagged tile is loaded with Glide from
     * photoUrls at the same position, so the two lists must stay aligned.
     */
    public class PhotoAdapter extends BaseAdapter {
        private Context context;
        private boolean showBitmaps = false;
        private List<TroubleBean> items;

        public PhotoAdapter(List<TroubleBean> items, Context context, boolean showBitmaps) {
            this.items = items;
            this.context = context;
            this.showBitmaps = showBitmaps;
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
            TroubleBean troubleBean = this.items.get(position);
            // A new row is inflated on every call; the passed-in convertView is not reused.
            convertView = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
            final ImageView iv = (ImageView) convertView.findViewById(R.id.pic_item);
            ImageView delBtn = (ImageView) convertView.findViewById(R.id.delete);
            final boolean flag = troubleBean.isFlag();
            Log.d("photoadapter", "flag: " + flag);
            if (!showBitmaps) {
                if (flag) {
                    // A flagged tile reads its URL by position from photoUrls, not from the item
                    // itself.
                    String url = photoUrls.get(position);

                    Glide.with(ApplyCarToCityWuhuCompanyActivity.this).load(url).placeholder(R.mipmap.car_easy_add_loading_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE).into(iv);
                    delBtn.setVisibility(View.VISIBLE);
                } else {
                    iv.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    delBtn.setVisibility(View.GONE);
                }

                //删除按钮添加事件
                delBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            // With four tiles, the grid can hold four photos and no add tile. If
                            // three photos remain after the removal, the add tile was absent, so
                            // it is appended again. Three photos plus the add tile instead leave
                            // two photos and the tile unchanged.
                            if (photoItems.size() == 4) {
                                photoItems.remove(position);
                                photoUrls.remove(position);
                                photoNames.remove(position);
                                if (countFlagged(photoItems) == 3) {
                                    photoItems.add(photoItems.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if (photoItems.size() < 4) {
                                // With fewer than four tiles the add tile is already present, so
                                // only the photo, its URL and its label are removed.
                                photoItems.remove(position);
                                photoUrls.remove(position);
                                photoNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                //点击添加图片或查看大图
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add tile opens the camera-or-gallery choice, and a photo opens the
                        // gallery viewer at its position.
                        if (!flag) {
                            showPhotoPicker();
                        } else {
                            int[] screenLocation = new int[2];
                            // On KitKat and later, the window's visible top is added to the view's
                            // screen y position.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect rect = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                int top = rect.top;
                                v.getLocationOnScreen(screenLocation);
                                screenLocation[1] = top + screenLocation[1];
                            } else {
                                v.getLocationOnScreen(screenLocation);
                            }
                            int x = screenLocation[0];
                            int y = screenLocation[1];
                            v.invalidate();
                            int w = v.getWidth();
                            int h = v.getHeight();
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            // Every URL is passed to the viewer, together with the tapped position
                            // and the tile's screen bounds.
                            bundle.putStringArray("PHOTO_SOURCE_ID", toStringArray(photoUrls));
                            intent.putExtras(bundle);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", x);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", y);
                            intent.putExtra("PHOTO_SELECT_W_TAG", w);
                            intent.putExtra("PHOTO_SELECT_H_TAG", h);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    }
                });
            } else {
                // Bitmap mode shows each item's own bitmap, with no delete button and no click
                // handling.
                iv.setImageBitmap(this.items.get(position).getBitmap());
                delBtn.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Opens a two-choice dialog: the first listener takes a photo and the second picks one from
     * the gallery.
     */
    private void showPhotoPicker() {
        String msg = DialogUtils.getResString(this, R.string.upload_pic2);
        String tip2 = DialogUtils.getResString(this, R.string.cancel);
        ConfirmDialog.AlertButtonListener alertListener = new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                takePhoto();
                dialog.dismiss();
            }
        };
        ConfirmDialog.AlertButtonListener alertListener2 = new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                pickPhoto();
                dialog.dismiss();
            }
        };
        DialogUtils.showChoiceDialog(this, msg, null, alertListener, alertListener2, tip2, "", 5);
    }

    private void pickPhoto() {
        // Uses request code 12; onActivityResult uploads the picked image URI.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 12);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without external storage, no output path is set. The code 11 handler checks storage
        // again and only shows a toast in that case.
        if (FileUtils2.hasSdCard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent, 11);
    }

    /**
     * Returns null for a null or empty list; otherwise returns an array with the same order.
     */
    private String[] toStringArray(List<String> photoUrls) {
        String[] urlArray = null;
        if (null != photoUrls && photoUrls.size() != 0) {
            urlArray = new String[photoUrls.size()];
            for (int i = 0; i < photoUrls.size(); i++) {
                urlArray[i] = photoUrls.get(i);
            }
        }
        return urlArray;
    }

    /**
     * Counts the uploaded photo tiles, leaving out the add tile.
     */
    private int countFlagged(List<TroubleBean> photoItemsList) {
        int count = 0;
        for (TroubleBean bean : photoItemsList) {
            if (bean.isFlag()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The parameters are the local file path, then the upload URL. A loading dialog is shown
     * before the upload and dismissed in handleResult.
     */
    private class UploadPhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return uploadFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String uploadFile(String... params) {
            String result = FileUtils2.uploadFile(params[0], params[1]);
            return result;
        }

        protected void handleResult(String result) {
            DialogUtils.dismissLoading();
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The response's result field holds the stored path. An empty value or
                    // "sessionfail" counts as a failed upload.
                    uploadedPath = json.getString("result");
                    if (!TextUtils.isEmpty(uploadedPath) && !"sessionfail".equals(uploadedPath)) {
                        photoNames.add(getString(R.string.attach_picture));
                        photoUrls.add(uploadedPath);
                        // The new photo goes just before the last tile. Below four tiles the add
                        // tile stays. At four tiles the list grows to five, and the add tile at
                        // index 4 is removed, leaving four photos.
                        if (photoItems.size() < 4) {
                            photoItems.add(photoItems.size() - 1, new TroubleBean(true, uploadedPath));
                        } else if (photoItems.size() == 4) {
                            photoItems.add(photoItems.size() - 1, new TroubleBean(true, uploadedPath));
                            photoItems.remove(4);
                        }
                        photoAdapter.notifyDataSetChanged();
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
            DialogUtils.showLoading(ApplyCarToCityWuhuCompanyActivity.this, getString(R.string.loadingnow));
        }
    }

}
