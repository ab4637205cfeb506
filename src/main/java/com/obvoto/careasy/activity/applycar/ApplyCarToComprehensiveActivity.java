/*
 * Runs a vehicle-application form. On creation it reads the user's stored profile and any launch
 * extras, then fires requests for the rental organization, dispatch restrictions, departments,
 * their staff and, for an existing order number, the saved order, which is copied into the form.
 * Picker screens for car types, drivers, locations, companies and photos report back through
 * onActivityResult, keyed by request code. Photos upload in the background into a grid capped at
 * four slots. Submitting checks the fields in a fixed order, shows a summary dialog, and posts
 * everything as a create or edit request. Many fields are written by network callbacks and picker
 * results and only read back at submit, so the order in which those arrive matters.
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
import com.obvoto.careasy.activity.ChooseCompanyActivity;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.bean.ChooseCompanyBean;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.RentListBean;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请用车
 */
public class ApplyCarToComprehensiveActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout upLocationIcon,downLocationIcon;
    private RelativeLayout selectCarTypeLayout,selectDriverLayout;
    private Button submitButton;
    private Button commonButton,downCommonButton;

    // 时间相关
    private TextView useTimeText,timeUnitText;

    // 申请人相关信息：单位、姓名
    private TextView deptText,usePersonText,carTypeText,positionText,usePersonNameText;
    /**
     * Prefilled with the stored phone, replaced whenever a staff member is picked or a saved order
     * is loaded, and read back as the contact number at submit; whatever text is here at submit
     * time wins over the phone field.
     */
    private EditText phoneEdit;
    // 上车地点
    private EditText upLocationEdit;
    /**
     * Filled from the common-location popup or from LocationSelectActivity; isDownLocation decides
     * whether a returned place lands here or in upLocationEdit.
     */
    private AutoCompleteTextView downLocationEdit;
    private EditText personNumEdit,useLengthEdit,remarkEdit,reasonEdit;

    /**
     * deptProgress, personProgress and refreshProgress are handed to the department, staff and
     * restriction requests; positionProgress is shown and hidden directly around the position-type
     * request.
     */
    private ProgressBar deptProgress,personProgress,locationProgress,positionProgress,refreshProgress;

    //选中的车型列表
    private List<CarTypeModel> carTypeModels,selectedCarTypes;
    private NoScrollGridView carTypeGridView;
    //选中的驾驶员列表
    private List<DriverModel> selectedDrivers = new ArrayList<>();
    /**
     * Driver ids passed to the driver picker so it can preselect them; filled from a saved order's
     * selectdriver string or from the picker's returned "selectIds".
     */
    private List<String> selectedDriverIds;
    private NoScrollGridView driverGridView;
    private LinearLayout reasonContainer;
    /**
     * Both arrays come from resources in initData and their order matters: a car type's dropdown
     * position becomes a numeric code, and fillDaysAndUnit matches stored durations against unit
     * indexes 0, 1 and 2.
     */
    private String[] useCarTypeNames,dateUnits;
    //用车原因数组
    private String[] reasonArray;

    /**
     * The reason button that is currently disabled to mark it as chosen; null until the first
     * reason tap.
     */
    private TextView lastReasonView;

    //常用地点选择
    private View popView;
    private ListView popListView;
    private PopupWindow popupWindow;
    private RelativeLayout popLayout;
    private LinearLayout loadingLayout;
    /**
     * Cache of common locations; once it is non-empty the popup reuses it instead of requesting
     * again.
     */
    private List<UpLocationModel> upLocations = new ArrayList<>();
    // 用车人员选择
    private DropDownPopup deptPopup;
    // 用车时间
    private DatePickerPopup datePicker;
    // 上下车地点的常用地点=> 标志位
    private boolean isDownLocation = false;

    /**
     * Photo grid items: uploaded images (flag true) first, in the same order as attachUrls, then
     * at most one add-photo placeholder (flag false). Because of this order a grid position can
     * index attachUrls directly.
     */
    private List<TroubleBean> troubleBeans = new ArrayList<>();
    private TroubleAdapter troubleAdapter;
    private GridView picGridView;

    /**
     * Result of the vehicle-restriction request. "success" shows the driver selector, keeps the
     * driver row in the confirm dialog, and is passed to the car type picker as "haszhuanche".
     */
    private String resultStatus;

    private Context context;

    // 用车人员信息
    private String phone,sn,usePerson,usePersonId,userId;

    // 申请信息
    private String deptId,deptName,useDate,timeUnit,location,areaId;
    /**
     * Range code: the car-type dropdown position plus two, kept as a string and sent as
     * "vehicleRange".
     */
    private String carTypeValue;
    //派车类型标示
    private String flag = "1";
    private String organId,rentId;
    /**
     * Stay "0" until the department response supplies real values and applyTimeLimit pushes them
     * into the date picker.
     */
    private String dayRestrict = "0",timeLimit = "0";
    private String serverModel;
    /**
     * Set only from the position dropdown. Both are cleared whenever a reason other than the one
     * that loads positions is chosen or restored.
     */
    private String positionType;
    private boolean positionChosen = false;

    // 申请单标题
    private String titleName;

    /**
     * The two lists are kept in step: every restored or uploaded file adds one entry to each, and
     * every delete or trim removes the same index from both.
     */
    private List<String> attachUrls = new ArrayList<>();
    private List<String> attachNames = new ArrayList<>();

    /**
     * Holds the "result" string of the latest upload response, which is taken as the new file's
     * URL unless it is "sessionfail".
     */
    private String uploadResultString;
    /**
     * Uri of the last gallery pick; if a gallery result arrives with no data, the previous Uri is
     * used again.
     */
    private Uri imageUri;
    /**
     * Photos from the camera are always read back from the same external-storage file that
     * takePhoto asks the camera to write.
     */
    private File cameraFile;
    // 是否有业务点
    private String showWantRentCompany = "NO";
    // 业务点
    private RelativeLayout selectBussinessLayout;
    private List<RentListBean> rentList = new ArrayList<>();
    private TextView bussinessNameBussinessText;
    private List<ChooseCompanyBean> selectedBussiness = new ArrayList<>();
    private List<UseCarPersonBean> useCarPersons=new ArrayList<>();
    /**
     * For companies A and B with ids 1 and 2, companyNames is "A,B" (for display), companyIds is
     * "|1|2|" and companyNamesPiped is "|A|B|"; the two piped forms are sent as "rentId" and
     * "rentName".
     */
    private String companyNames;
    private String companyIds;
    private String companyNamesPiped;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens exactly as long as the
     * activity lives.
     */
    private DateSelectReceiver dateReceiver;

    /**
     * The order of setup matters. initData must come first because initViews copies the stored
     * phone into its field, and the car-type and time-unit pickers read arrays that initData
     * loads. bindClickListeners needs the views from initViews. loadRentInfo's callback writes to
     * views, so those views must be bound before any response is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_applycar_other_rent_wuhu);

        initData();
        initViews();
        loadRentInfo();
        bindClickListeners();
        initActionBar();
        registerDateReceiver();
        initCarTypePicker();
        loadDepts();
        initReasonButtons();
        initLocationPopup();
        initTimeUnitPicker();
        initEditOrder();
        initPicAdapter();
        initUseCarPersons();
    }

    /**
     * Fetches the rental-organization info with no parameters. On success it stores rentId and the
     * company-selection switch, updates the company row, and only then starts the restriction
     * request, because that request is keyed by rentId.
     */
    private void loadRentInfo() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
        httpRequestTask.setMode(2);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> error) {
                // On failure the message is toasted and rentId stays unset. The car type picker
                // then refuses to open, and vehicle restrictions are never fetched.
                if (!((String)result.get("result")).equals("success")) {
                    DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, result.get("message").toString());
                    return;
                } else {
                    // 请求成功
                    String modelStr = result.get("model").toString();
                    Map model = JsonUtils.parseMap(modelStr);
                    rentId = model.get("rentId").toString();
                    // A missing key gives null here, which updateBussinessVisibility treats like
                    // any value other than "YES": the company row is hidden.
                    showWantRentCompany = (String) model.get("showWantRentCompany");
                    updateBussinessVisibility();
                    Log.d("hb rentId",rentId);
                    loadVehicleRestrict();
                }
            }

        });
        String url = ApiConstants.RENT_INFO_URL;
        httpRequestTask.execute(url,null);
    }

    /**
     * Shows the company selector and its name line together, and only for the exact string "YES";
     * empty, null or any other value hides both.
     */
    private void updateBussinessVisibility() {
        if(!TextUtils.isEmpty(showWantRentCompany)){
            if("YES".equals(showWantRentCompany)){
                selectBussinessLayout.setVisibility(View.VISIBLE);
                bussinessNameBussinessText.setVisibility(View.VISIBLE);
            }else {
                selectBussinessLayout.setVisibility(View.GONE);
                bussinessNameBussinessText.setVisibility(View.GONE);
            }
        }else {
            selectBussinessLayout.setVisibility(View.GONE);
            bussinessNameBussinessText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every form view and creates the shared date picker and the staff dropdown used later
     * by loadUsePersons. Must run after initData, since it writes the already-loaded phone into
     * phoneEdit.
     */
    private void initViews() {
        Log.e("gac","initView");
        context = ApplyCarToComprehensiveActivity.this;
        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        reasonContainer = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        useTimeText = (TextView) findViewById(R.id.txt_usecartime);
        deptText = (TextView) findViewById(R.id.usepersondept);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        commonButton = (Button) findViewById(R.id.btn_common);
        datePicker = new DatePickerPopup(this);
        timeUnitText = (TextView) findViewById(R.id.danwei_time_value);
        upLocationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon);
        downLocationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon2);
        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        carTypeGridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGridView = (NoScrollGridView) findViewById(R.id.drivergridView);
        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useLengthEdit = (EditText) findViewById(R.id.txt_usecarlong);

        CommonUtils.limitLength(useLengthEdit, 10);
        downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
        remarkEdit = (EditText) findViewById(R.id.ed_beizhu);
        usePersonText = (TextView) findViewById(R.id.useperson);
        submitButton = (Button) findViewById(R.id.submit);
        refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);
        phoneEdit.setText(phone);
        downCommonButton = (Button) findViewById(R.id.btn_common_down);
        deptPopup = new DropDownPopup(this);
        bussinessNameBussinessText = (TextView) findViewById(R.id.tv_company_name);
        selectBussinessLayout = (RelativeLayout) findViewById(R.id.selectcompany);
        positionProgress = (ProgressBar) findViewById(R.id.progreeezhiwu);
        positionText = (TextView) findViewById(R.id.postzhiwu);
        carTypeText = (TextView) findViewById(R.id.usecarspan);
        picGridView = (GridView) findViewById(R.id.picgridview);
        usePersonNameText = (TextView) findViewById(R.id.usepersonName);
    }

    /**
     * The adapter shares troubleBeans by reference, so later inserts and removals only need
     * notifyDataSetChanged. readOnly is false here, so the grid always allows adding and deleting.
     */
    private void initPicAdapter() {
        troubleAdapter = new TroubleAdapter(troubleBeans,ApplyCarToComprehensiveActivity.this,false);
        picGridView.setAdapter(troubleAdapter);
    }

    /**
     * The activity is the single click handler for these views; onClick dispatches on view id.
     */
    private void bindClickListeners() {
        useTimeText.setOnClickListener(this);
        commonButton.setOnClickListener(this);
        upLocationIcon.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        downCommonButton.setOnClickListener(this);
        downLocationIcon.setOnClickListener(this);
        selectBussinessLayout.setOnClickListener(this);
    }

    /**
     * A day restriction of "2" takes priority and switches the picker to
     * ApiConstants.DATE_PICKER_MODE. Otherwise a non-empty timeLimit is parsed straight into the
     * picker mode; a non-numeric value would throw NumberFormatException inside the department
     * callback.
     */
    private void applyTimeLimit(String dayRestrict, String timeLimit) {
        if(!TextUtils.isEmpty(dayRestrict) && "2".equals(dayRestrict)){
            datePicker.mode = ApiConstants.DATE_PICKER_MODE;
        } else if(!TextUtils.isEmpty(timeLimit)){
            int mode = Integer.parseInt(timeLimit);
            datePicker.mode = mode;
        }
    }

    /**
     * Loads resource arrays, the stored user fields and launch extras, with stored values as
     * fallbacks. It also seeds the photo grid with its single add-photo placeholder.
     */
    private void initData() {
        // 车型列表
        useCarTypeNames = getResources().getStringArray(R.array.usecar_list);
        reasonArray = getResources().getStringArray(R.array.user_car_reasons_wuhu);
        // 个人信息
        SharedPreferences sp = DialogUtils.getPreferences(this, "user_info_car");
        this.phone = sp.getString("phone", "");
        userId = sp.getString("id", "");
        this.serverModel = sp.getString("servermodel","");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A non-empty "sn" extra puts the screen into edit mode: initEditOrder loads that
                // order, and the confirm dialog later submits it as an edit.
                sn = bundle.getString("sn");
                titleName = bundle.getString("titlename");
                organId = bundle.getString("organid");
            }
        }

        if(TextUtils.isEmpty(serverModel)){
            serverModel = sp.getString("servermodel","");
        }
        // Uses the stored organization when the launch extras give none; loadDepts turns a
        // still-missing value into an empty string before sending it.
        if(TextUtils.isEmpty(organId)){
            organId = sp.getString("organid", "");
        }
        areaId = sp.getString("areaid", "");
        dateUnits = getResources().getStringArray(R.array.datedanwei);
        carTypeModels = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();

        // The starting placeholder has flag false, so the adapter draws it as the add-photo tile
        // with no delete button.
        troubleBeans.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(),R.mipmap.car_easy_add_parcar_icon)));
    }

    /**
     * Replaces the action bar with a custom title bar. It shows the passed title, or the default
     * application title when none was given, and its back button simply finishes the activity.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        if(TextUtils.isEmpty(titleName)){
            title.setText(getResources().getString(R.string.applycar));
        } else {
            title.setText(titleName);
        }
        title.setEllipsize(TextUtils.TruncateAt.END);
        Button back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);

        title.setFocusable(true);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Hooks the shared person picker to this screen, starting from the current selection. Each
     * callback replaces useCarPersons and shows the picker's summary text; the list is sent as
     * JSON under "ycrJson" at submit.
     */
    private void initUseCarPersons() {
        UserPersonPicker.getInstance().bind(this).setSelected(useCarPersons).setCallback(
                new UserPersonPicker.UsePersonCallback() {
                    @Override
                    public void onSelected(List<UseCarPersonBean> selected, String result) {
                        useCarPersons=selected;
                        usePersonNameText.setText(result);
                    }
                }
        );
    }

    /**
     * Builds the range dropdown from the car-type array. It preselects position 0 and sets
     * carTypeValue to the matching code "2", so the field is never empty even if the user never
     * opens it.
     */
    private void initCarTypePicker() {
        final List<String> carTypeList = new ArrayList<>();
        for (int i = 0; i < useCarTypeNames.length; i++) {
            carTypeList.add(useCarTypeNames[i]);
        }
        final OptionListAdapter optionAdapter = new OptionListAdapter(this,carTypeList);
        optionAdapter.setData(carTypeList, 0);
        carTypeText.setText(useCarTypeNames[0]);
        carTypeValue = "2";
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(optionAdapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelected(int position) {
                if (position >= 0 && position <= carTypeList.size()) {
                    String listCarSign = carTypeList.get(position);
                    carTypeText.setText(listCarSign.toString());
                    // Position maps to code by adding two: position 0 gives "2", position 1 gives
                    // "3", and so on.
                    carTypeValue = (position + 2) + "";
                }
            }
        });

        carTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is sized to the text view each time it opens, so it lines up with the
                // field's current width.
                popup.setWidth(carTypeText.getWidth());
                popup.showAsDropDown(carTypeText);
            }
        });
    }

    /**
     * With no order number, sn becomes "" instead of null. submit and the confirm dialog then
     * treat the form as a new application.
     */
    private void initEditOrder() {
        if(!TextUtils.isEmpty(sn)){
            loadOrderDetail(sn);
        }else {
            sn = "";
        }
    }

    /**
     * Requests the saved order by number. From the response's "apply" object it rebuilds the
     * company selection and its three joined strings, then maps the same JSON onto UpdateOrderBean
     * and lets fillOrder copy it into the form.
     */
    private void loadOrderDetail(String sn) {
        Map<String,String> params = new HashMap<>();
        Log.e("gac","sn:"+sn);
        params.put("sn",sn);
        HttpRequestTask task = new HttpRequestTask(this,null);
        task.setMode(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String , Object> result, Map<String, String> error) {
                if(!((String) result.get("result")).equals("success")) {
                    DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, result.get("message").toString());
                } else {
                    Map map = JsonUtils.parseMap(result.get("model").toString());
                    String apply = map.get("apply").toString();
                    Map applyMap = JsonUtils.parseMap(apply);
                    List<RentListBean> list = JsonUtils.parseList(applyMap.get("rentList").toString(),
                            new TypeToken<List<RentListBean>>() {});
                    // An empty or missing company list keeps the current rentList, which is empty
                    // on first load, so nothing is added to the selection.
                    if(list != null && list.size() != 0){
                        rentList = list;
                    }
                    StringBuilder sb1 = new StringBuilder();
                    StringBuilder sb2 = new StringBuilder();
                    StringBuilder sb3 = new StringBuilder();
                    // Company ids 1 and 2 named A and B become "A,B", "|1|2|" and "|A|B|". A
                    // single company gives "A", "|1|" and "|A|". Entries are appended to
                    // selectedBussiness without clearing it first.
                    for(int i = 0; i < rentList.size(); i++){
                        ChooseCompanyBean chooseCompanyBean = new ChooseCompanyBean();
                        chooseCompanyBean.setOrganname(rentList.get(i).getWantRentCompanyName());
                        chooseCompanyBean.setId(rentList.get(i).getWantRentCompanyId());
                        selectedBussiness.add(chooseCompanyBean);
                        if(i == rentList.size() - 1){
                            sb1.append(rentList.get(i).getWantRentCompanyName());
                            sb2.append("|"+rentList.get(i).getWantRentCompanyId()+"|");
                            sb3.append("|"+rentList.get(i).getWantRentCompanyName()+"|");
                        }else {
                            sb1.append(rentList.get(i).getWantRentCompanyName());
                            sb2.append("|"+rentList.get(i).getWantRentCompanyId());
                            sb3.append("|"+rentList.get(i).getWantRentCompanyName());
                            sb1.append(",");
                        }
                    }
                    companyNames = sb1.toString();
                    companyIds = sb2.toString();
                    companyNamesPiped = sb3.toString();
                    bussinessNameBussinessText.setText(companyNames);
                    Gson gson = new Gson();
                    // The same apply JSON used for the company list is parsed a second time into
                    // the typed bean that drives fillOrder.
                    UpdateOrderBean updateOrderBean = gson.fromJson(apply.toString(), UpdateOrderBean.class);
                    if(updateOrderBean !=null ){
                        Log.e("gac",updateOrderBean.getDownplace());
                        fillOrder(updateOrderBean);
                    }
                }
            }
        });
        String url = ApiConstants.ORDER_DETAIL_URL;
        task.execute(url, params);
    }

    /**
     * Copies each non-empty field of the saved order into both its view and its backing field, so
     * submit sees the restored values. The person id is set even when empty; a restored department
     * also reloads its staff list.
     */
    private void fillOrder(UpdateOrderBean updateOrderBean) {
        sn = updateOrderBean.getSn();
        if(!TextUtils.isEmpty(updateOrderBean.getLevel())){
        }
        if(!TextUtils.isEmpty(updateOrderBean.getScope())){
        }
        if(updateOrderBean.getDept() != null){
            String deptName = updateOrderBean.getDept().getDeptname();
            if(!TextUtils.isEmpty(deptName)){
                this.deptName = deptName;
                deptText.setText(deptName);
            }
            String deptId = updateOrderBean.getDept().getId();
            if(!TextUtils.isEmpty(deptId)){
                this.deptId = deptId;
                // Reloads the staff dropdown for the restored department so a different person can
                // be chosen; the restored name and phone stay until then.
                loadUsePersons(this.deptId);
            }
        }
        String usePerson = updateOrderBean.getUseperson();
        usePersonId = updateOrderBean.getAddUserId();
        if(!TextUtils.isEmpty(usePerson)){
            this.usePerson = usePerson;
            usePersonText.setText(usePerson);
        }
        String usepersonphone = updateOrderBean.getUsepersonphone();
        if(!TextUtils.isEmpty(usepersonphone)){
            this.phoneEdit.setText(usepersonphone);
            phone = usepersonphone;
        }
        String startusetime = updateOrderBean.getStartusetime();
        if(!TextUtils.isEmpty(startusetime)){
            useDate = startusetime;
            useTimeText.setText(startusetime);
        }
        String renshu = updateOrderBean.getRenshu();
        if(!TextUtils.isEmpty(renshu)){
            personNumEdit.setText(renshu);
        }
        fillDaysAndUnit(updateOrderBean);
        String upplace = updateOrderBean.getUpplace();
        if(!TextUtils.isEmpty(upplace)){
            upLocationEdit.setText(upplace);
        }
        String downplace = updateOrderBean.getDownplace();
        if(!TextUtils.isEmpty(downplace)){
            downLocationEdit.setText(downplace);
        }
        String reason = updateOrderBean.getReason();
        if(!TextUtils.isEmpty(reason)){
            reasonEdit.setText(reason);
            // Restoring the reason that loads position types fetches them again, but only for the
            // one listed area id; any other reason or area clears the position choice.
            if(getString(R.string.gongwusuzhou).equals(reason.trim())) {
                if ("0100102105".equals(areaId)) {
                    loadPositions();
                } else {
                    positionChosen = false;
                    positionType = "";
                }
            } else {
                positionChosen = false;
                positionType = "";
            }
        }
        String beizu = updateOrderBean.getBeizu();
        if(!TextUtils.isEmpty(beizu)){
            remarkEdit.setText(beizu);
        }
        // Driver ids are parsed before the drivers and car types are rebuilt, so the driver picker
        // can preselect them if it is opened next.
        selectedDriverIds = parseDriverIds(updateOrderBean.getSelectdriver());
        fillDrivers(updateOrderBean);
        fillCarTypes(updateOrderBean);
        loadAttachments(updateOrderBean);
    }

    /**
     * Restores saved attachments from two pipe-separated strings, names and URLs. Both must be
     * present, must not be the literal "null", and must split into the same number of parts;
     * otherwise nothing is restored.
     */
    private void loadAttachments(UpdateOrderBean updateOrderBean) {
        String mfilename_str = updateOrderBean.getMfilename_str();
        String mfileurl_str = updateOrderBean.getMfileurl_str();
        if(!TextUtils.isEmpty(mfilename_str) && !"null".equals(mfilename_str) &&
                !TextUtils.isEmpty(mfileurl_str) && !"null".equals(mfileurl_str)){
            String[] filenames = mfilename_str.split("\\|");
            String[] fileurls = mfileurl_str.split("\\|");
            if(filenames != null && fileurls != null && fileurls.length == filenames.length){
                for(int i = 0; i < filenames.length; i++){
                    if(!TextUtils.isEmpty(fileurls[i]) && !"null".equals(fileurls[i])){
                        // Every restored file gets the same display name, and each image is
                        // inserted just before the last grid item, which keeps the add-photo
                        // placeholder at the end.
                        this.attachNames.add(attachNames.size(),getString(R.string.attach_picture));
                        this.attachUrls.add(attachUrls.size(),fileurls[i]);
                        troubleBeans.add(troubleBeans.size() - 1,new TroubleBean(true, fileurls[i]));
                    }
                }
                // Caps the grid at four slots. With four saved URLs the grid has five items and
                // the placeholder at index 4 is removed. With five URLs, the fifth image and the
                // placeholder are dropped and both lists are cut to four.
                if(troubleBeans != null && troubleBeans.size() > 4){
                    while(troubleBeans.size() > 4){
                        troubleBeans.remove(4);
                    }
                    while(attachUrls.size() > 4){
                        attachUrls.remove(4);
                        attachNames.remove(4);
                    }
                }
                troubleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps the text before the first pipe of each comma-separated entry. For example
     * "7|Name|img,9|Other|img" gives ["7","9"], and an empty string gives an empty list.
     */
    private List<String> parseDriverIds(String selectdriver) {
        List<String> driverIds = new ArrayList<>();
        if(!TextUtils.isEmpty(selectdriver)){
            String[] splitDrivers = selectdriver.split(",");
            for(int i = 0; i < splitDrivers.length; i++){
                String[] driverKeyValue = splitDrivers[i].split("\\|");
                if(driverKeyValue != null){
                    driverIds.add(driverKeyValue[0]);
                }
            }
        }
        return driverIds;
    }

    /**
     * Splits a saved duration such as "3" followed by a unit back into number and unit. The ending
     * is compared case-insensitively with units 0 and then 2, and unit 1 is the fallback when
     * neither matches.
     */
    private void fillDaysAndUnit(UpdateOrderBean updateOrderBean) {
        String days = updateOrderBean.getDays();
        String days_unit = null;
        String days_value = null;
        if(!TextUtils.isEmpty(days)){
            if(days.toLowerCase().endsWith(dateUnits[0].toLowerCase())){
                days_unit = dateUnits[0];
            } else if (days.toLowerCase().endsWith(dateUnits[2].toLowerCase())){
                days_unit = dateUnits[2];
            } else {
                days_unit = dateUnits[1];
            }
            if(!TextUtils.isEmpty(days_unit)){
                timeUnit = days_unit;
                timeUnitText.setText(days_unit);
                // If the unit really is a suffix it is removed, leaving "3". If the fallback unit
                // is not a suffix, the whole string becomes the number and the unit field shows
                // unit 1.
                if(days.toLowerCase().endsWith(days_unit.toLowerCase())){
                    days_value = days.substring(0,days.length() - days_unit.length());
                } else {
                    days_value = days;
                }
            }
            if(!TextUtils.isEmpty(days_value)){
                useLengthEdit.setText(days_value);
            }
        }
    }

    /**
     * A saved "selectcartype" (type mode) takes priority over "selectcar" (vehicle mode). Only the
     * vehicle branch sets flag to "0" and builds the adapter in vehicle mode, and the adapter's
     * boolean always matches the mode shown.
     */
    public void fillCarTypes(UpdateOrderBean updateOrderBean) {

        List<CarTypeModel> carTypeModels1 = new ArrayList<>();
        String selectcartype = updateOrderBean.getSelectcartype();
        if(!TextUtils.isEmpty(selectcartype)){
            String[] carTypeModel = selectcartype.split(",");
            for(int i = 0; i < carTypeModel.length; i++){
                // Each entry must be "id|typename|img|count" with a numeric count; fewer parts, or
                // a count that is not a number, throws.
                String[] carTypeModelDetail = carTypeModel[i].split("\\|");
                CarTypeModel carTypeModel1 = new CarTypeModel();
                carTypeModel1.setId(carTypeModelDetail[0]);
                carTypeModel1.setTypename(carTypeModelDetail[1]);
                carTypeModel1.setImg(carTypeModelDetail[2]);
                carTypeModel1.setSelectedCount(Integer.parseInt(carTypeModelDetail[3]));
                carTypeModels1.add(carTypeModel1);
            }
            selectedCarTypes =  carTypeModels1;
            CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToComprehensiveActivity.this, selectedCarTypes,false);
            carTypeGridView.setAdapter(carTypeAdapter);
        } else {
            String selectcar = updateOrderBean.getSelectcar();
            if(!TextUtils.isEmpty(selectcar)){
                String[] carTypeModel = selectcar.split(",");
                for(int i = 0; i < carTypeModel.length; i++){
                    // Vehicle entries need at least four pipe-separated parts: field 0 is the id,
                    // 2 the plate, and 3 the image. Field 1 is not read, and each car counts as
                    // one selected item.
                    String[] carTypeModelDetail = carTypeModel[i].split("\\|");
                    CarTypeModel carTypeModel1 = new CarTypeModel();
                    carTypeModel1.setId(carTypeModelDetail[0]);
                    carTypeModel1.setCarno(carTypeModelDetail[2]);
                    carTypeModel1.setImg(carTypeModelDetail[3]);
                    carTypeModel1.setSelectedCount(1);
                    carTypeModel1.setIsSelected(true);
                    carTypeModels1.add(carTypeModel1);
                }
                selectedCarTypes =  carTypeModels1;
                flag = "0";
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToComprehensiveActivity.this, selectedCarTypes, true);
                carTypeGridView.setAdapter(carTypeAdapter);
            }
        }

    }

    /**
     * Rebuilds the chosen drivers from "id|name|img" entries separated by commas and shows them.
     * An empty string leaves the current selection and grid untouched.
     */
    public void fillDrivers(UpdateOrderBean updateOrderBean) {
        String selectdriver = updateOrderBean.getSelectdriver();
        if (!TextUtils.isEmpty(selectdriver)) {
            String[] driver = selectdriver.split(",");
            List<DriverModel> driverModels = new ArrayList<>();
            for (int i = 0; i < driver.length; i++) {
                String[] driverTem = driver[i].split("\\|");
                DriverModel driverModel = new DriverModel();
                driverModel.setId(driverTem[0]);
                driverModel.setName(driverTem[1]);
                driverModel.setImg(driverTem[2]);
                driverModels.add(driverModel);
            }
            selectedDrivers = driverModels;

            DriverAdapter driverAdapter = new DriverAdapter(ApplyCarToComprehensiveActivity.this, selectedDrivers);
            driverGridView.setAdapter(driverAdapter);
        }
    }

    /**
     * Adds one button per resource reason. Each button shares a new ReasonClickListener; the tag
     * holds its index as a string but is not read back here.
     */
    private void initReasonButtons() {
        Log.e("gac","initUserCarReasonView");
        for (int i = 0; i < reasonArray.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(reasonArray[i]);
            tv.setTag(i + "");
            tv.setOnClickListener(new ReasonClickListener());
            reasonContainer.addView(view);
        }
    }

    /**
     * Builds the duration-unit dropdown from dateUnits. Unit 0 is preselected in its original
     * case, so the form always has a unit even if the user never picks one.
     */
    private void initTimeUnitPicker() {
        final List<String> listPlate = new ArrayList<>();
        for (int i = 0; i < dateUnits.length; i++) {
            listPlate.add(dateUnits[i]);
        }
        final OptionListAdapter optionAdapter = new OptionListAdapter(this,listPlate);
        optionAdapter.setData(listPlate, 0);
        timeUnitText.setText(dateUnits[0]);
        timeUnit = dateUnits[0];
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(optionAdapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelected(int position) {
                if (position >= 0 && position <= listPlate.size()) {
                    String listCarSign = listPlate.get(position);
                    timeUnitText.setText(listCarSign.toString());
                    // A picked unit is stored in lower case while the label keeps the original.
                    // Either form still parses back, because fillDaysAndUnit compares both sides
                    // in lower case.
                    timeUnit = listCarSign.toLowerCase();
                }
            }
        });

        timeUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.setWidth(timeUnitText.getWidth());
                popup.showAsDropDown(timeUnitText);
            }
        });
    }

    /**
     * The picker reports the chosen date by broadcast, which DateSelectReceiver turns into useDate
     * and the time label.
     */
    private void showDatePicker() {
        datePicker.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Asks, per rental organization, whether drivers may be chosen, and shows or hides the driver
     * selector from the answer. It runs only after loadRentInfo succeeds, because it sends rentId
     * as "organid".
     */
    private void loadVehicleRestrict() {
        Map<String, String> params = new HashMap<>();
        params.put("organid", rentId);

        HttpRequestTask task = new HttpRequestTask(this, refreshProgress);
        task.setMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> result, Map<String, String> error) {
                // A null result leaves both resultStatus and the selector visibility unchanged.
                if (result != null) {
                    resultStatus = (String) result.get("result");
                    if(!TextUtils.isEmpty(resultStatus) && "success".equals(resultStatus)){
                        selectDriverLayout.setVisibility(View.VISIBLE);
                    }else {
                        selectDriverLayout.setVisibility(View.GONE);
                    }
                }
            }


        });
        String url = ApiConstants.VEHICLE_RESTRICT_URL;
        task.execute(url, params);
    }

    /**
     * The && chain binds tighter than ||. The answer is true when areaId matches none of the
     * listed prefixes or the exact value, or when the restriction request returned "success".
     * areaId defaults to "" in initData, so it is never null here.
     */
    private boolean needsDriverSelect() {
        return !areaId.startsWith("0100102112104") && !areaId.startsWith("0100102112100") &&
                !areaId.startsWith("0100102109103") && !areaId .startsWith("0100102105") && !areaId .equals("0100102103") || "success".equals(resultStatus);
    }

    // 获取申请人的职务类型列表
    private void loadPositions() {
        // Loads the position-type list. It only wires a dropdown onto positionText, so
        // positionChosen stays false until the user actually picks an entry.
        HttpRequestTask task = new HttpRequestTask(context, null);
        task.setMode(2);
        positionProgress.setVisibility(View.VISIBLE);
        task.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> result, Map<String, String> error) {
                positionProgress.setVisibility(View.GONE);
                String resultStatus = (String) result.get("result");
                String message = (String) result.get("message");
                if (!resultStatus.equals("success")) {
                    DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, message);
                } else {
                    Map model = JsonUtils.parseMap(result.get("model").toString());

                    List<SpinnerModel> listPos = JsonUtils.parseList(model.get("list").toString(),
                            new TypeToken<List<SpinnerModel>>() {}
                    );
                    if(listPos != null && listPos.size() != 0){
                        final List<String> pstionList = new ArrayList<>();
                        for (int i = 0; i < listPos.size(); i++) {
                            pstionList.add(listPos.get(i).getName());
                        }
                        final OptionListAdapter optionAdapter = new OptionListAdapter(ApplyCarToComprehensiveActivity.this, pstionList);
                        optionAdapter.setData(pstionList, 0);

                        final DropDownPopup popup = new DropDownPopup(ApplyCarToComprehensiveActivity.this);
                        popup.setAdapter(optionAdapter);
                        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                // A valid pick marks the position as chosen; positionType is then
                                // sent at submit and shown in the confirm dialog.
                                if(position >= 0 && position <= pstionList.size()) {
                                    positionChosen = true;
                                    String pos = pstionList.get(position);
                                    positionType = pos;
                                    positionText.setText(positionType);
                                } else {
                                    positionChosen = false;
                                }
                            }
                        });
                        positionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popup.setWidth(positionText.getWidth());
                                popup.showAsDropDown(positionText);
                            }
                        });

                    } else {
                        DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, message);
                    }
                }

            }

        });
        String url = ApiConstants.POSITIONS_URL;
        task.execute(url,null);
    }

    /**
     * Loads the departments for the organization. Besides the list, the response carries the day
     * and time limits, which are applied to the date picker before the dropdown is built.
     */
    private void loadDepts() {
        HashMap<String, String> params = new HashMap<>();
        if(TextUtils.isEmpty(organId)){
            organId = "";
        }
        params.put("organid",organId);

        HttpRequestTask task = new HttpRequestTask(context, deptProgress);
        task.setMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> result, Map<String, String> error) {
                if (!((String)result.get("result")).equals("success")) {
                    DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, result.get("message").toString());
                    return;
                } else {
                    // 请求成功
                    Log.e("gac","gacgacresultMap:"+result);
                    Map model = JsonUtils.parseMap(result.get("model").toString());
                    String string = model.get("list").toString();
                    // Both keys must be present in the model; a missing one would throw on
                    // toString before the department list is built.
                    dayRestrict = model.get("dayrestrict").toString();
                    timeLimit = model.get("timeLimit").toString();
                    applyTimeLimit(dayRestrict,timeLimit);
                    final List<SpinnerModel> resultList = JsonUtils.parseList(string,
                            new TypeToken<List<SpinnerModel>>() {}
                    );
                    if (resultList != null && resultList.size() != 0) {
                        final List<String> lunitList = new ArrayList<>();
                        for (int i = 0; i < resultList.size(); i++) {
                            lunitList.add(resultList.get(i).getDeptname());
                        }
                        final OptionListAdapter optionAdapter = new OptionListAdapter(ApplyCarToComprehensiveActivity.this, lunitList);
                        optionAdapter.setData(lunitList, 0);
                        // For a new application the department is reset to the id "-1" with an
                        // empty name. submit rejects an empty name, so the user must pick a
                        // department explicitly.
                        if (TextUtils.isEmpty(sn)) {
                            deptId = "-1";
                            deptName = "";
                        }
                        final DropDownPopup popup = new DropDownPopup(ApplyCarToComprehensiveActivity.this);
                        popup.setAdapter(optionAdapter);
                        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                // Choosing a department clears the person, person id and phone and
                                // then loads that department's staff, so a person from a different
                                // department cannot stay selected.
                                if (position >= 0 && position <= lunitList.size()) {
                                    String listCarSign = lunitList.get(position);
                                    deptText.setText(listCarSign.toString());
                                    deptName = "" + resultList.get(position).getDeptname();
                                    deptId = resultList.get(position).getId();
                                    usePersonText.setText("");
                                    usePersonId = "-1";
                                    usePerson = "";
                                    phone = "";
                                    usePersonText.setHint(R.string.selectusecarperson);
                                    loadUsePersons(deptId);
                                }
                            }
                        });
                        deptText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popup.setWidth(deptText.getWidth());
                                popup.showAsDropDown(deptText);
                            }
                        });
                    } else {
                        DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, getString(R.string.nodept));
                    }
                }

            }

        });
        String url = ApiConstants.DEPTS_URL;
        task.execute(url,params);
    }

    /**
     * Acts as a toggle: it closes the popup if it is showing. Otherwise it opens the popup and
     * fills it from the cached list, or fetches the list when the cache is empty.
     */
    private void showLocationPopup() {
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }else{
            popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if(upLocations != null && upLocations.size() > 0){
                UpLocationAdapter adapter = new UpLocationAdapter(this, upLocations);
                popListView.setAdapter(adapter);
            } else {
                loadUpLocations();
            }
        }
    }

    /**
     * Fetches the common locations into the popup's list, passing the popup's loading layout to
     * the request. An empty result closes the popup and shows a toast, and the cache stays empty
     * so the next open tries again.
     */
    private void loadUpLocations() {
        HttpRequestTask task = new HttpRequestTask(this, loadingLayout);
        task.setMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> result, Map<String, String> error) {
                if (!((String)result.get("result")).equals("success")) {
                    DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, result.get("message").toString());
                } else {
                    Map modelMap = JsonUtils.parseMap(result.get("model").toString());

                    List<UpLocationModel> taskPOJOList = JsonUtils.parseList(modelMap.get("list").toString(),
                            new TypeToken<List<UpLocationModel>>(){});
                    System.out.println("taskPOJOList: "+ (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        upLocations = taskPOJOList;
                        UpLocationAdapter adapter = new UpLocationAdapter(ApplyCarToComprehensiveActivity.this, upLocations);
                        popListView.setAdapter(adapter);
                    } else {
                        dismissLocationPopup();
                        showToast(getString(R.string.nouplocation));
                    }
                }

            }

        });
        String url = ApiConstants.UP_LOCATIONS_URL;
        task.execute(url,null);
    }

    private void dismissLocationPopup() {
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Builds the common-location popup once. It fills the width and wraps its content, and it is
     * focusable and closes on touches outside; the translucent background drawable is what gives
     * outside touches a surface to dismiss.
     */
    private void initLocationPopup() {
        popView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation,null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popLayout = (RelativeLayout) popView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) popView.findViewById(R.id.loadingpar);
        popListView = (ListView) popView.findViewById(R.id.uplocationlistView);
        popLayout.setOnClickListener(this);
        // Tapping the dimmed area around the list closes the popup.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });
        // The clicked address goes into the down or up field, depending on which button last
        // opened the popup, and the popup then closes.
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UpLocationModel model = upLocations.get(position);
                if (model != null) {
                    if (isDownLocation) {
                        downLocationEdit.setText(model.getAddress());
                        popupWindow.dismiss();
                    } else {
                        upLocationEdit.setText(model.getAddress());
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 获取申请用车单位用车人员
     */
    private void loadUsePersons(String deptid) {
        // A department id of "-1" (no department chosen yet) skips the request and shows the
        // no-staff toast instead.
        if(!TextUtils.isEmpty("id") && !"-1".equals(deptid)){
            Map<String, String> params = new HashMap<>();
            params.put("deptid", ""+deptid);
            HttpRequestTask task = new HttpRequestTask(context, personProgress);
            task.setMode(1);
            task.setCallback(new HttpRequestTask.ResultCallback() {

                @Override
                public void onResult(Map<String , Object> result, Map<String, String> error) {
                    Log.e("gac","Use car person info resultMap:"+result);
                    String resultStatus = (String) result.get("result");

                    // An empty adapter is installed before the status is checked, so after a
                    // failed or empty load the staff dropdown shows nothing rather than the
                    // previous department's people.
                    final List<String> listPlate = new ArrayList<>();
                    final OptionListAdapter optionAdapter = new OptionListAdapter(ApplyCarToComprehensiveActivity.this, listPlate);
                    deptPopup.setAdapter(optionAdapter);
                    if (!resultStatus.equals("success")) {
                        DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, result.get("message").toString());
                    } else {
                        Map model = JsonUtils.parseMap(result.get("model").toString());

                        final List<SpinnerModel> taskPOJOList = JsonUtils.parseList(model.get("list").toString(),
                                new TypeToken<List<SpinnerModel>>() {}
                        );
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                listPlate.add(taskPOJOList.get(i).getRealname());
                            }
                            optionAdapter.setData(listPlate, 0);

                            deptPopup.setAdapter(optionAdapter);
                            deptPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                                @Override
                                public void onSelected(int position) {
                                    // Picking a person sets the name, id and phone together and
                                    // copies the phone into the editable field.
                                    if (position >= 0 && position <= listPlate.size()) {
                                        String listCarSign = listPlate.get(position);
                                        usePersonText.setText(listCarSign.toString());
                                        usePerson = "" + taskPOJOList.get(position).getRealname();
                                        usePersonId = taskPOJOList.get(position).getId();
                                        phone = taskPOJOList.get(position).getPhone();
                                        phoneEdit.setText(phone);
                                    }
                                }
                            });
                            usePersonText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deptPopup.setWidth(usePersonText.getWidth());
                                    deptPopup.showAsDropDown(usePersonText);
                                }
                            });

                        } else {
                            DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, getString(R.string.noperson));
                        }
                    }

                }

            });
            String url = ApiConstants.USE_PERSONS_URL;
            task.execute(url, params);
        } else {
            DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, getString(R.string.noperson));
        }
    }

    /**
     * Request code 9 comes back into onActivityResult as "location", and isDownLocation routes it
     * to one of the two fields.
     */
    private void openLocationSelect() {
        Intent intent = new Intent(this,LocationSelectActivity.class);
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

    /**
     * Unregisters the date receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDateReceiver();
    }

    /**
     * Opens the driver picker under request code 1, passing the rental organization, the
     * preselected driver ids and the user id.
     */
    private void openDriverSelect() {
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(rentId)){
            bundle.putString("rentorganid", rentId);
        }
        String carids = "";
        if(selectedCarTypes != null ){
            // Car ids are passed only when exactly one car type is selected and its iszhuanche
            // value is "1"; otherwise "carids" is empty.
            if(selectedCarTypes.size() == 1){
                CarTypeModel carTypeModel = selectedCarTypes.get(0);
                String iszhuanche = carTypeModel.getIszhuanche();
                if(!TextUtils.isEmpty(iszhuanche)){
                    if("1".equals(iszhuanche)){
                        carids = selectedCarTypes.get(0).getId();
                    }
                }
            }
        }
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid",userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    // 去车型选择界面
    private void openCarTypeSelect() {
        // Without a rentId the picker is not opened and a toast asks for the company setting. With
        // one, both the current selection and the full list are sent so the picker can restore its
        // state; results return under request code 0.
        if(!TextUtils.isEmpty(rentId)){
            Intent intent = new Intent(this, MySelectCarTypePagerActivity.class);
            intent.putExtra("carSelect", 1);
            intent.putExtra("orgId",organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
            bundle.putString("userid", userId);
            bundle.putString("organid",rentId);
            bundle.putString("haszhuanche",resultStatus);
            bundle.putString("carsignid","");
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else {
            DialogUtils.showToast(this, getString(R.string.plssettingcompany));
        }
    }

    /**
     * Dispatches on request code: 1 drivers, 0 car types, 9 location, 15 companies, 12 gallery
     * photo and 11 camera photo. Only the photo branches check for RESULT_OK; the others rely on
     * data being present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && data != null){
            selectedDrivers.clear();
            // The picker's driver list and ids replace the current ones, and the grid is rebuilt
            // from the new list.
            selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverAdapter driverAdapter = new DriverAdapter(ApplyCarToComprehensiveActivity.this, selectedDrivers);
            driverGridView.setAdapter(driverAdapter);
        } else if(requestCode == 0 && data != null){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                // The picker decides the mode. Flag "1" with a rentId renders the types with
                // counts. Any other flag, or no rentId, renders specific vehicles.
                flag = bundle.getString("flag");
                selectedCarTypes = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(rentId)) {
                    if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                        CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToComprehensiveActivity.this, selectedCarTypes, false);
                        carTypeGridView.setAdapter(carTypeAdapter);
                    } else {
                        CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToComprehensiveActivity.this, selectedCarTypes, true);
                        carTypeGridView.setAdapter(carTypeAdapter);
                    }
                } else {
                    CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToComprehensiveActivity.this, selectedCarTypes, true);
                    carTypeGridView.setAdapter(carTypeAdapter);
                }
            }
        } else if(requestCode == 9 && data != null) {
            location = data.getStringExtra("location");
            if (isDownLocation) {
                downLocationEdit.setText(location);
            } else {
                upLocationEdit.setText(location);
            }
        } else if(requestCode == 15){
            if(data != null){
                if(selectedBussiness != null && selectedBussiness.size() != 0){
                    selectedBussiness.clear();
                }
                // The returned list replaces the selection. The three joined strings are rebuilt
                // in the same format as loadOrderDetail, for example "A,B", "|1|2|" and "|A|B|".
                selectedBussiness = (List<ChooseCompanyBean>) data.getSerializableExtra("list");
                StringBuilder sb1 = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                StringBuilder sb3 = new StringBuilder();
                for(int i = 0; i < selectedBussiness.size(); i++){
                    if(i == selectedBussiness.size() - 1){
                        sb1.append(selectedBussiness.get(i).getOrganname());
                        sb2.append("|"+selectedBussiness.get(i).getId()+"|");
                        sb3.append("|"+selectedBussiness.get(i).getOrganname()+"|");
                    }else {
                        sb1.append(selectedBussiness.get(i).getOrganname());
                        sb2.append("|"+selectedBussiness.get(i).getId());
                        sb3.append("|"+selectedBussiness.get(i).getOrganname());
                        sb1.append(",");
                    }
                }
                companyNames = sb1.toString();
                companyIds = sb2.toString();
                companyNamesPiped = sb3.toString();
                bussinessNameBussinessText.setText(companyNames);
            }
        } else if(requestCode == 12 && resultCode == RESULT_OK){
            // Prefers the freshly returned Uri and falls back to the previous one. The file path
            // is resolved and the upload starts in the background under the upload URL.
            if (data != null && data.getData() != null) {
                imageUri = data.getData();
            }
            File filePath = FileUtils2.getFilePath(imageUri, ApplyCarToComprehensiveActivity.this);
            new UploadPicTask().execute(new String[]{filePath.getAbsolutePath(), ApiConstants.UPLOAD_URL});
        } else if(requestCode == 11 && resultCode == RESULT_OK) {
            // The camera wrote to the fixed external-storage file that takePhoto named, so that
            // same file is uploaded. Without external storage the user gets a toast instead.
            if (FileUtils2.isSdCardAvailable()) {
                cameraFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
                new UploadPicTask().execute(new String[]{cameraFile.getAbsolutePath(), ApiConstants.UPLOAD_URL});
            } else {
                showToast(getString(R.string.nosdcard));
            }
        }
    }

    // 去业务点列表界面
    private void openCompanySelect() {
        // Opens the company picker under request code 15 with the rental id and the current
        // selection; the result replaces selectedBussiness.
        Intent intent = new Intent(this, ChooseCompanyActivity.class);
        intent.putExtra("rentId", rentId);
        intent.putExtra("list", (Serializable) selectedBussiness);
        startActivityForResult(intent, 15);
    }

    /**
     * The location buttons set isDownLocation before opening the shared popup or the location
     * screen, so the later result knows which field to fill.
     */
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
                isDownLocation = false;
                openLocationSelect();
                break;
            case R.id.btn_common:
                isDownLocation = false;
                showLocationPopup();
                break;
            case R.id.dingweilocationicon2:
                isDownLocation = true;
                openLocationSelect();
                break;
            case R.id.btn_common_down:
                isDownLocation = true;
                showLocationPopup();
                break;
            case R.id.selectcartype:
                openCarTypeSelect();
                break;
            case R.id.selectdriver:
                openDriverSelect();
                break;
            case R.id.selectcompany:
                openCompanySelect();
                break;
            default:
                break;
        }
    }

    /**
     * The action string must match the one checked in DateSelectReceiver.onReceive, or date picks
     * will not reach the form.
     */
    private void registerDateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, intentFilter);
    }

    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }

    /**
     * With isUrl true it joins with pipes and no trailing pipe: [u1,u2] gives "u1|u2". With isUrl
     * false each item gets its 1-based index, ".jpg" and a pipe, including the last one: [P,P]
     * gives "P1.jpg|P2.jpg|". An empty list gives "".
     */
    private String joinAttachments(List<String> attachUrls,boolean isUrl) {
        String out = "";
        for(int i = 0; i < attachUrls.size(); i++){
            if(i == attachUrls.size() - 1) {
                if(isUrl) {
                    out += attachUrls.get(i);
                } else {
                    out += attachUrls.get(i) + (i + 1) + ".jpg" + "|";
                }
            }else {
                if(isUrl) {
                    out += attachUrls.get(i) + "|";
                } else {
                    out += attachUrls.get(i) + (i + 1) + ".jpg" + "|";
                }
            }
        }
        return out;
    }

    // 验证
    private void submit() {

        // Every value is re-read from its view, so manual edits override what pickers and the
        // saved order put in the backing fields. Checks then stop at the first problem and show
        // its toast.
        String carTypeName = carTypeText.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        useDate = useTimeText.getText().toString().trim();
        String useDateValue = personNumEdit.getText().toString().trim();
        String useLengthValue = useLengthEdit.getText().toString().trim();
        Log.e("gac","shichang:"+useLengthValue);
        location = upLocationEdit.getText().toString().trim();
        String downLocationValue = downLocationEdit.getText().toString().trim();
        String reasonValue = reasonEdit.getText().toString().trim();
        String remarkValue = remarkEdit.getText().toString().trim();
        // Drivers are joined as "id1|id2". This local String hides the field of the same name.
        String selectedDriverIds = joinDriverIds(selectedDrivers);
        String attachments = joinAttachments(attachUrls,true);
        String attachNamesValue = joinAttachments(attachNames,false);
        String selectTypesValue = "";
        // With a rentId the types are sent as "id|count" pairs, for example "5|2,8|1". Without
        // one, only the ids are sent, as "5|8".
        if(!TextUtils.isEmpty(rentId)) {
            selectTypesValue = carTypeIdsAndCount(selectedCarTypes);
        } else {
            selectTypesValue = carTypeIds(selectedCarTypes);
        }
        // True when any selected car type has iszhuanche "1"; such a selection also requires at
        // least one driver.
        boolean ifSelectedZhuanche = ifSelectedZhuanche(selectedCarTypes);

        // Fails for a new application until a department is picked, because loadDepts reset
        // deptName to "".
        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(usePerson)) {
            showToast(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty((phone))) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(useDateValue)) {
            showToast(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(useDate)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(useDateValue)) {
            showToast(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(useLengthValue)) {
            showToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(location)) {
            showToast(getString(R.string.uolocationnull));
        } else if(TextUtils.isEmpty(downLocationValue)) {
            showToast(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reasonValue)) {
            showToast(getString(R.string.reasonnull));
        } else if(!(TextUtils.isEmpty(showWantRentCompany)) ){
            // With "YES", the selected companies must be non-empty before the car and driver
            // checks run; any other value goes straight to the car checks.
            if("YES".equals(showWantRentCompany)){
                if(TextUtils.isEmpty(companyIds) || TextUtils.isEmpty(companyNamesPiped)){
                    showToast(getString(R.string.selectcompanyplse1));
                }else if (TextUtils.isEmpty(selectTypesValue)) {
                    showToast(getString(R.string.carnull));
                } else if(ifSelectedZhuanche && TextUtils.isEmpty(selectedDriverIds)){
                    showToast(getString(R.string.selectzhuanchedriver));
                } else {
                    // 验证时间
                    try {
                        Log.d("zkml", "date1: "+ useDate);
                        // The date is parsed with the picker's own format. A parse failure is
                        // caught, logged and reported with a toast. The confirm dialog opens only
                        // when the picker accepts the date.
                        Date date1 = datePicker.dateFormat.parse(useDate);
                        if(datePicker.isValidDate(date1)) {
                            showConfirmDialog(attachNamesValue, attachments, carTypeName, carTypeValue, deptId, deptName, usePersonId,
                                    usePerson, phone, useDate, useDateValue, useLengthValue, timeUnit,
                                    location, downLocationValue, reasonValue, remarkValue, selectTypesValue, selectedDriverIds);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        showToast(getString(R.string.timehint));
                    }
                }
            }else {
                // This branch repeats the car, driver and date checks without requiring a company.
                if (TextUtils.isEmpty(selectTypesValue)) {
                    showToast(getString(R.string.carnull));
                } else if(ifSelectedZhuanche && TextUtils.isEmpty(selectedDriverIds)){
                    showToast(getString(R.string.selectzhuanchedriver));
                } else {
                    // 验证时间
                    try {
                        Log.d("zkml", "date1: "+ useDate);
                        Date date1 = datePicker.dateFormat.parse(useDate);
                        if(datePicker.isValidDate(date1)) {
                            showConfirmDialog(attachNamesValue, attachments, carTypeName, carTypeValue, deptId, deptName, usePersonId,
                                    usePerson, phone, useDate, useDateValue, useLengthValue, timeUnit,
                                    location, downLocationValue, reasonValue, remarkValue, selectTypesValue, selectedDriverIds);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        showToast(getString(R.string.timehint));
                    }
                }
            }
        }else {
            // Reached when the company switch is empty or null; the checks match the branch above.
            if (TextUtils.isEmpty(selectTypesValue)) {
                showToast(getString(R.string.carnull));
            } else if(ifSelectedZhuanche && TextUtils.isEmpty(selectedDriverIds)){
                showToast(getString(R.string.selectzhuanchedriver));
            } else {
                // 验证时间
                try {
                    Log.d("zkml", "date1: "+ useDate);
                    // A date the picker's format cannot parse is caught below and reported with
                    // the time hint.
                    Date date1 = datePicker.dateFormat.parse(useDate);
                    if(datePicker.isValidDate(date1)) {
                        showConfirmDialog(attachNamesValue, attachments, carTypeName, carTypeValue, deptId, deptName, usePersonId,
                                usePerson, phone, useDate, useDateValue, useLengthValue, timeUnit,
                                location, downLocationValue, reasonValue, remarkValue, selectTypesValue, selectedDriverIds);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    showToast(getString(R.string.timehint));
                }
            }
        }
    }
    // 创建确认dialog
    private void showConfirmDialog(final String finalAttachNames, final String finalAttachments, final String finalCarTypeValue, final String finalCarTypeValue2, final String finalDeptId,
                                   final String finalDeptName, final String finalUsePersonId, final String finalUsePerson, final String finalPhoneValue, final String useDate,
                                   final String finalUseDateValue, final String finalUseLengthValue, final String finalTimeUnit, final String finalLocationValue,
                                   final String finalDownLocationValue, final String finalReasonValue, final String finalRemarkValue, final String finalSelectTypesValue, final String finalSelectedDriverIds) {
        // Shows a summary of the form in a custom dialog and posts it on confirm. It reads the
        // current tab index from the "currentposition" preferences and sends it as "index". The
        // third argument carries the displayed car-type name; the fourth carries the numeric range
        // code.
        SharedPreferences positionCurrent = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String currentFlag = positionCurrent.getString("mCurrentTab","");
        Log.e("lyyo","mCurrentTab: " + currentFlag);
        View view = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show_wuhu, null);
        final Dialog dialog = DialogUtils.showCustomDialog(this, view, getString(R.string.orderdetails), 1.0f, 0.5f);
        LinearLayout showProvice = (LinearLayout) view.findViewById(R.id.showprovice);
        TextView confirmCarSpan = (TextView) view.findViewById(R.id.usercarspan_dialog);
        TextView confirmDepte = (TextView) view.findViewById(R.id.userdepte_dialog);
        TextView confirmPerson = (TextView) view.findViewById(R.id.userperson_dialog);
        TextView confirmPersonPhone = (TextView) view.findViewById(R.id.userpersonphone_dialog);
        TextView confirmUseCartime = (TextView) view.findViewById(R.id.usercartime_dialog);
        TextView confirmUseCarNum = (TextView) view.findViewById(R.id.userpersonnum_dialog);
        TextView confirmUseCarlong = (TextView) view.findViewById(R.id.usercarlong_dialog);
        TextView confirmUplocation = (TextView) view.findViewById(R.id.useruplocation_dialog);
        TextView comfirmDownLocation = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
        TextView confirmReason = (TextView) view.findViewById(R.id.userreason_dialog);
        TextView confirmBeizu = (TextView) view.findViewById(R.id.userbeizhu_dialog);
        TextView confirmselectCar = (TextView) view.findViewById(R.id.userselectcar_dialog);
        TextView confirmselectDriver = (TextView) view.findViewById(R.id.userselectdriver_dialog);
        Button confirmSubmit = (Button) view.findViewById(R.id.submit_dialog);
        Button cancellbutton = (Button) view.findViewById(R.id.cancel_button);
        LinearLayout dialog_show = (LinearLayout) view.findViewById(R.id.dialog_show);
        TextView confirmZhiwu = (TextView) view.findViewById(R.id.zhiwu_dialog);
        RelativeLayout selectDriver_dialog = (RelativeLayout) view.findViewById(R.id.selectdriver_dialog);
        RelativeLayout selectCompany_dialog = (RelativeLayout) view.findViewById(R.id.selectcompany_dialog);
        TextView tv_company_name_dialog = (TextView) view.findViewById(R.id.companyselectdriver_dialog);

            // The company rows follow the same "YES" rule as the form.
            if(!TextUtils.isEmpty(showWantRentCompany)){
                if("YES".equals(showWantRentCompany)){
                    selectCompany_dialog.setVisibility(View.VISIBLE);
                    tv_company_name_dialog.setVisibility(View.VISIBLE);
                    tv_company_name_dialog.setText(companyNames);
                }else {
                    selectCompany_dialog.setVisibility(View.GONE);
                    tv_company_name_dialog.setVisibility(View.GONE);
                }
            }else {
                selectCompany_dialog.setVisibility(View.GONE);
                tv_company_name_dialog.setVisibility(View.GONE);
            }
            confirmCarSpan.setText(finalCarTypeValue);
            confirmDepte.setText(finalDeptName);
            confirmPerson.setText(finalUsePerson);
            confirmPersonPhone.setText(finalPhoneValue);
            confirmUseCartime.setText(useDate);
            confirmUseCarNum.setText(finalUseDateValue);
            // The duration is shown and sent as number plus unit, for example "3" followed by the
            // chosen unit text.
            confirmUseCarlong.setText(finalUseLengthValue + finalTimeUnit);
            confirmUplocation.setText(finalLocationValue);
            comfirmDownLocation.setText(finalDownLocationValue);
            confirmReason.setText(finalReasonValue);
            confirmBeizu.setText(finalRemarkValue);
            // The driver row is hidden for the listed areas unless the restriction request
            // succeeded.
            boolean needsDriverSelect = needsDriverSelect();
            if(needsDriverSelect){
                selectDriver_dialog.setVisibility(View.VISIBLE);
                confirmselectDriver.setVisibility(View.VISIBLE);
            }else {
                selectDriver_dialog.setVisibility(View.GONE);
                confirmselectDriver.setVisibility(View.GONE);
            }
        // The position row appears only after a real pick from the position dropdown, and only
        // when that pick is not the "please select" entry.
        if (positionChosen && !TextUtils.isEmpty(positionType) && !positionType.equals(getString(R.string.pleaseselect))) {
            dialog_show.setVisibility(View.VISIBLE);
            confirmZhiwu.setText(positionType);
        } else {
            dialog_show.setVisibility(View.GONE);
        }

            // In type mode (rentId present and flag "1") cars are listed as "name:count" joined by
            // commas. Otherwise plate numbers are joined by commas.
            String carLicenses = "";
            if(!TextUtils.isEmpty(rentId)) {
                if ("1".equals(flag)) {
                    if (selectedCarTypes != null) {
                        for (int i = 0; i < selectedCarTypes.size(); i++) {
                            if (i == selectedCarTypes.size() - 1) {
                                carLicenses = carLicenses + selectedCarTypes.get(i).getTypename()+":"+selectedCarTypes.get(i).getSelectedCount();
                            } else {
                                carLicenses = carLicenses + selectedCarTypes.get(i).getTypename()+":"+selectedCarTypes.get(i).getSelectedCount()+ ",";
                            }
                        }
                    }
                    confirmselectCar.setText(carLicenses);
                } else {
                    if (selectedCarTypes != null) {
                        for (int i = 0; i < selectedCarTypes.size(); i++) {
                            if (i == selectedCarTypes.size() - 1) {
                                carLicenses = carLicenses + selectedCarTypes.get(i).getCarno();
                            } else {
                                carLicenses = carLicenses + selectedCarTypes.get(i).getCarno() + ",";
                            }
                        }
                    }
                    confirmselectCar.setText(carLicenses);
                }
            } else {
                if (selectedCarTypes != null) {
                    for (int i = 0; i < selectedCarTypes.size(); i++) {
                        if (i == selectedCarTypes.size() - 1) {
                            carLicenses = carLicenses + selectedCarTypes.get(i).getCarno();
                        } else {
                            carLicenses = carLicenses + selectedCarTypes.get(i).getCarno() + ",";
                        }
                    }
                }
                confirmselectCar.setText(carLicenses);
            }
            confirmselectCar.setText(carLicenses);
            // Driver names are joined by commas; an empty selection leaves the row blank.
            String driverLicenses = "";
            if (selectedDrivers != null) {
                for (int i = 0; i < selectedDrivers.size(); i++) {
                    if (i == selectedDrivers.size() - 1) {
                        driverLicenses = driverLicenses + selectedDrivers.get(i).getName();
                    } else {
                        driverLicenses = driverLicenses + selectedDrivers.get(i).getName() + ",";
                    }
                }
            }
            confirmselectDriver.setText(driverLicenses);

            confirmSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the request is sent, so a failed submit leaves the
                    // form open for corrections and a new attempt.
                    dialog.dismiss();
                    Map<String, String> params = new HashMap<>();
                    // An empty order number creates a new application; otherwise the same number
                    // is resubmitted as an edit.
                    if(TextUtils.isEmpty(sn)){
                        params.put("sn","");
                        params.put("viewType","appCreateView");
                    }else {
                        params.put("sn",sn);
                        params.put("viewType", "appEditView");
                    }
                    params.put("days", finalUseLengthValue + finalTimeUnit);
                    // "organid" carries the rental id, while "rentId" and "rentName" carry the
                    // piped company strings.
                    params.put("organid", rentId);
                    params.put("renshu", finalUseDateValue);
                    params.put("startusetime", useDate);
                    params.put("upplace", finalLocationValue);
                    params.put("downplace", finalDownLocationValue);
                    params.put("reason", finalReasonValue);
                    params.put("selectcartype", finalSelectTypesValue);
                    params.put("selectdriver", finalSelectedDriverIds);
                    params.put("usepersonphone", finalPhoneValue);
                    params.put("useperson", finalUsePerson);
                    params.put("flag", flag);
                    params.put("user", finalUsePersonId);
                    params.put("beizu", finalRemarkValue);
                    params.put("index", currentFlag);
                    params.put("positionType", positionType);
                    params.put("rentId", companyIds);
                    params.put("rentName",companyNamesPiped);
                    params.put("vehicleRange",finalCarTypeValue2);
                    params.put("mfilename_str",finalAttachNames);
                    params.put("mfileurl_str",finalAttachments);
                    // The person-picker selection is serialized to JSON alongside the flat fields.
                    params.put("ycrJson",  CommonUtils.toJson(useCarPersons));

                    HttpRequestTask task = new HttpRequestTask(ApplyCarToComprehensiveActivity.this, null);
                    task.setMode(0);
                    task.setCallback(new HttpRequestTask.ResultCallback() {

                        @Override
                        public void onResult(Map<String, Object> result, Map<String, String> error) {
                            // "success" shows the server message and closes the screen, and "fail"
                            // shows it in a toast. A null result or any other status does nothing
                            // visible.
                            if(result != null){
                                String resultStatus = (String) result.get("result");
                                String message = (String) result.get("message");
                                if(!TextUtils.isEmpty(resultStatus)){
                                    if("success".equals(resultStatus)){
                                        Toast.makeText(ApplyCarToComprehensiveActivity.this, message, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else if("fail".equals(resultStatus)){
                                        DialogUtils.showToast(ApplyCarToComprehensiveActivity.this, message);
                                    }
                                }
                            }
                        }


                    });
                    String url = ApiConstants.SUBMIT_URL;
                    task.execute(url, params);
                }
            });
            cancellbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
    }

    /**
     * Joins driver ids with pipes and no trailing pipe: ids 4 and 9 give "4|9". A null or empty
     * list gives "".
     */
    private String joinDriverIds(List<DriverModel> selectedDrivers) {
        String selectDrivers = "";
        if (selectedDrivers != null && selectedDrivers.size() != 0) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    selectDrivers += selectedDrivers.get(i).getId();
                } else {
                    selectDrivers = selectDrivers + selectedDrivers.get(i).getId() + "|";
                }
            }
        }
        return selectDrivers;
    }

    /**
     * Joins car ids with pipes: ids 5 and 8 give "5|8". A null or empty list gives "".
     */
    private String carTypeIds(List<CarTypeModel> selectedCarTypes) {
        String selectCarTypes = "";
        if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
            for (int i = 0; i < selectedCarTypes.size(); i++) {
                if (i == selectedCarTypes.size() - 1) {
                    selectCarTypes += selectedCarTypes.get(i).getId();
                } else {
                    selectCarTypes = selectCarTypes + selectedCarTypes.get(i).getId() + "|";
                }
            }
        }
        return selectCarTypes;
    }

    /**
     * Pairs each id with its count and separates pairs with commas: (5,2) and (8,1) give
     * "5|2,8|1". This is the format fillCarTypes expects to read back partly, as the first and
     * fourth fields of each entry.
     */
    private String carTypeIdsAndCount(List<CarTypeModel> selectedCarTypes) {
        String selectCarTypes = "";
        if (selectedCarTypes != null && selectedCarTypes.size() != 0) {
            for (int i = 0; i < selectedCarTypes.size(); i++) {
                if (i == selectedCarTypes.size() - 1) {
                    selectCarTypes += selectedCarTypes.get(i).getId()+"|"+selectedCarTypes.get(i).getSelectedCount();
                } else {
                    selectCarTypes = selectCarTypes + selectedCarTypes.get(i).getId() + "|"+selectedCarTypes.get(i).getSelectedCount()+",";
                }
            }
        }
        return selectCarTypes;
    }

    /**
     * Returns at the first selected type whose iszhuanche is "1"; null or empty lists give false.
     */
    private boolean ifSelectedZhuanche(List<CarTypeModel> list) {
        if(list != null && list.size() != 0){
            for(CarTypeModel carTypeModel : list){
                String iszhuanche = carTypeModel.getIszhuanche();
                if("1".equals(iszhuanche)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Renders the photo grid from the shared troubleBeans list. Uploaded images can be deleted or
     * opened full-screen, and the placeholder tile starts a new photo. Item deletions also edit
     * the activity's attachUrls and attachNames, so all three lists stay aligned by position.
     */
    public class TroubleAdapter extends BaseAdapter {
        private List<TroubleBean> troubleList;
        private Context context;
        private boolean readOnly = false;

        public TroubleAdapter(List<TroubleBean> troubleList, Context context,boolean readOnly) {
            this.troubleList = troubleList;
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return troubleList != null ? troubleList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return troubleList != null ? troubleList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable ids; the grid only uses positions.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh item view is inflated for every call, and convertView is not reused.
            final TroubleBean troubleBean = troubleList.get(position);
            View v = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item,null);
            final ImageView pic_item = (ImageView)v.findViewById(R.id.pic_item);
            final ImageView delete = (ImageView) v.findViewById(R.id.delete);
            final boolean flag = troubleBean.isFlag();
            Log.d("zkml","flag: "+ flag);
            if(!readOnly) {
                if (flag) {

                    // The image is loaded from attachUrls at the same position, which relies on
                    // images being ahead of the placeholder in troubleBeans. "https" is rewritten
                    // to "http" before loading.
                    Glide.with(ApplyCarToComprehensiveActivity.this).load(attachUrls.get(position).replace("https","http")).placeholder(R.mipmap.car_easy_add_loading_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE).into(pic_item);

                    delete.setVisibility(View.VISIBLE);
                } else {
                    pic_item.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    delete.setVisibility(View.GONE);
                }
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            // With four items and one deleted, the placeholder comes back only if
                            // exactly three images remain. For example, four images minus one is
                            // three, so the placeholder is appended; three images plus the
                            // placeholder minus one image is two, so it is not.
                            if (troubleBeans.size() == 4) {
                                troubleBeans.remove(position);
                                attachUrls.remove(position);
                                attachNames.remove(position);
                                if (countFlagged(troubleBeans) == 3) {
                                    troubleBeans.add(troubleBeans.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if (troubleBeans.size() < 4) {
                                // Below four items the placeholder is still present, so removing
                                // the image from all three lists is enough.
                                troubleBeans.remove(position);
                                attachUrls.remove(position);
                                attachNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                pic_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The placeholder opens the camera-or-gallery chooser. An image opens the
                        // gallery viewer at its position, with the tile's screen bounds.
                        if (!flag) {
                            takePhotoChooserFromAdapter();
                        } else {
                            int[] location = new int[2];
                            // 获取view相对于屏幕的位置
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // On KitKat and newer the status bar height, taken from the
                                // window's visible frame, is added to the tile's y position before
                                // it is passed to the viewer.
                                Rect rect = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                int statusBarHeight = rect.top;
                                v.getLocationOnScreen(location);
                                location[1] = statusBarHeight + location[1];
                            } else v.getLocationOnScreen(location);
                            v.invalidate();
                            int width = v.getWidth();
                            int hight = v.getHeight();
                            Intent detail = new Intent(context, GalleryActivity.class);
                            Bundle b = new Bundle();
                            // Every uploaded URL is passed, in grid order, so
                            // PHOTO_SELECT_POSITION points at the tapped image.
                            b.putStringArray("PHOTO_SOURCE_ID", toStringArray(attachUrls));
                            detail.putExtras(b);
                            detail.putExtra("PHOTO_SELECT_POSITION", position);
                            detail.putExtra("PHOTO_SELECT_X_TAG", location[0]);
                            detail.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
                            detail.putExtra("PHOTO_SELECT_W_TAG", width);
                            detail.putExtra("PHOTO_SELECT_H_TAG", hight);
                            context.startActivity(detail);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    }
                });
            }else{
                // Read-only mode shows stored bitmaps without a delete button and ignores taps.
                pic_item.setImageBitmap(this.troubleList.get(position).getBitmap());
                delete.setVisibility(View.GONE);
            }
            return v;
        }
    }

    /**
     * Offers two choices: the first listener takes a photo and the second picks one from the
     * gallery. Each closes the dialog after starting its screen.
     */
    private void takePhotoChooserFromAdapter() {
        String positive = DialogUtils.getString(ApplyCarToComprehensiveActivity.this, R.string.upload_pic2);
        String negative = DialogUtils.getString(ApplyCarToComprehensiveActivity.this, R.string.cancel);
        DialogUtils.showListDialog(ApplyCarToComprehensiveActivity.this, positive,null, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                takePhoto();
                dialog.dismiss();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                pickPhoto();
                dialog.dismiss();
            }
        }, negative,"", 5);
    }

    /**
     * Gallery picks come back under request code 12 with the image Uri in the result data.
     */
    private void pickPhoto(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 12);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Camera results come back under request code 11. The photo is read from the fixed output
        // file, not from the returned intent.
        Intent photo_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils2.isSdCardAvailable()) {
            // The output file is only requested when external storage is available;
            // onActivityResult checks availability again before reading it.
            photo_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(photo_intent, 11);
    }

    /**
     * Copies the list in order. It returns null, not an empty array, for a null or empty list.
     */
    private String[] toStringArray(List<String> list) {
        String[] array = null;
        if (list != null && list.size() != 0) {
            array = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                array[i] = list.get(i);
            }
        }
        return array;
    }
    /**
     * Counts the uploaded images in the grid, leaving out the add-photo placeholder.
     */
    private int countFlagged(List<TroubleBean> troubleBeans){
        int sum = 0;
        for (TroubleBean bean : troubleBeans){
            if(bean.isFlag()){
                sum ++;
            }
        }
        return sum;
    }

    /**
     * Receives date picks broadcast with the registered action and copies the "date" extra into
     * both useDate and the time label.
     */
    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                useDate = intent.getStringExtra("date");
                useTimeText.setText(useDate);
            }
        }
    }

    /**
     * Makes the reason buttons act as single choice. The last tapped button is disabled to show it
     * is selected, and the previous one is re-enabled. The reason text field is filled but stays
     * editable.
     */
    private class ReasonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if(lastReasonView == null){
                lastReasonView = tv;
            }else {
                lastReasonView.setEnabled(true);
            }
            lastReasonView = tv;
            lastReasonView.setEnabled(false);
            String reason_document = tv.getText().toString();
            // Only the reason matching this resource string, and only in the one listed area,
            // loads position types; every other case clears any earlier position choice.
            if (getString(R.string.gongwusuzhou).equals(reason_document)) {
                if ("0100102105".equals(areaId)) {
                    loadPositions();
                } else {
                    positionChosen = false;
                    positionType = "";
                }
            } else {
                positionChosen = false;
                positionType = "";
            }
            reasonEdit.setText(reason_document);
        }

    }

    /**
     * Runs the upload off the main thread. Its single argument array holds the local file path and
     * the upload URL, and the returned response string is handled back on the main thread.
     */
    private class UploadPicTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return compressImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleUploadResult((String) o);
        }

        /**
         * Passes the path and the URL to FileUtils2.compress and returns its response string, or
         * null, for handleUploadResult.
         */
        protected String compressImage(String... params) {
            return FileUtils2.compress(params[0], params[1]);
        }

        /**
         * Closes the loading dialog and parses the response as JSON. The "result" value is taken
         * as the new file's URL unless it is "sessionfail". Null, empty or unparseable responses
         * show the failure toast and change nothing.
         */
        protected void handleUploadResult(String uploadResult) {
            DialogUtils.dismissLoading();
            if (uploadResult != null) {
                try {
                    JSONObject json = new JSONObject(uploadResult);
                    uploadResultString = json.getString("result");
                    if (!TextUtils.isEmpty(uploadResultString)) {
                        if ("sessionfail".equals(uploadResultString)) {
                            showToast(getString(R.string.shangchuanfail));
                        } else {
                            attachNames.add(getString(R.string.attach_picture));
                            attachUrls.add(uploadResultString);
                            // With the placeholder at the end, the image is inserted just before
                            // it. At four items the insert makes five and the item at index 4, the
                            // placeholder, is dropped, leaving four images.
                            if(troubleBeans.size() < 4) {
                                troubleBeans.add(troubleBeans.size() - 1,new TroubleBean(true, uploadResultString));
                            } else if(troubleBeans.size() == 4){
                                troubleBeans.add(troubleBeans.size() - 1, new TroubleBean(true, uploadResultString));
                                troubleBeans.remove(4);
                            }
                            troubleAdapter.notifyDataSetChanged();
                            showToast(getString(R.string.shangchuansuccess));
                        }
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

        /**
         * Shows the loading dialog that handleUploadResult closes in every case.
         */
        @Override
        protected void onPreExecute() {
            DialogUtils.showLoading(ApplyCarToComprehensiveActivity.this,getString(R.string.loadingnow));
        }
    }

}
