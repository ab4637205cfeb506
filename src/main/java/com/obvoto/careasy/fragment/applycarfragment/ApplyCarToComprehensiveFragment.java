/*
 * Builds and submits a vehicle-use application form inside a fragment. It loads the rental
 * configuration, departments, people and common addresses from the server, and collects car types,
 * drivers, companies, locations and up to four attached pictures from picker activities. It then
 * validates the inputs and, after a confirmation dialog, posts them. onCreateView fixes the setup
 * order, and most server replies arrive through HttpRequestTask callbacks that fill fields later
 * read by submit. Picker results come back through onActivityResult keyed by request codes 0, 1,
 * 9, 11, 12 and 15, and the chosen date arrives by broadcast. On success the entered values are
 * saved to preferences and the hosting apply activity is finished.
 */
package com.obvoto.careasy.fragment.applycarfragment;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.ChooseCompanyActivity;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.bean.ChooseCompanyBean;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UseCarPersonBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 用车申请其他级别综合性
 */
public class ApplyCarToComprehensiveFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Public static name used as the log tag in shouldShowDriver; it holds the class name of
     * ApplyCityOtherCityCarFragment, not of this class.
     */
    public static String fragmentName = ApplyCityOtherCityCarFragment.class.getName();
    private TextView useCarTimeView;
    private Button commonButton;
    private LinearLayout locationIcon, locationIcon2;
    private LinearLayout showZhiwuLayout;
    private RelativeLayout selectCompanyLayout, selectCarTypeLayout, selectDriverLayout;
    private NoScrollGridView carTypeGridView, driverGridView;
    private EditText personNumEdit;
    private EditText useCarLongEdit;
    private AutoCompleteTextView downLocationEdit;
    private EditText upLocationEdit;
    private ContainsEmojiEditText remarkEdit;
    private Button submitButton;
    /**
     * Set true only when an option is picked from the position-type popup, and reset to false
     * whenever a reason tap hides the position section; showConfirmDialog lists the position only
     * when this is true and zhiwuName holds a real choice.
     */
    private boolean zhiwuSelected = false;
    private String zhiwuName;
    private GridView picGridView;
    /**
     * Mode value returned by the car-type picker and sent as "flag" on submit. When a rental id
     * exists, "1" makes the car grid and the confirmation summary show type names with counts; any
     * other value shows plate numbers.
     */
    private String flag = "1";
    private Button commonDownButton;
    /**
     * 当前的模式是上车地址还是下车地址（true 为下车地址）
     */
    private boolean isUpLocationMode = false;
    private TextView selectedReasonView;
    private DatePickerPopup datePopup;
    /**
     * Unit appended to the duration on submit. It starts as the first unit option exactly as
     * written and becomes the lower-cased option after a pick from the popup.
     */
    private String dateDanwei;
    private TextView useCarSpan;
    private TroubleAdapter troubleAdapter;
    /**
     * Full car-type list returned by the picker, handed back on the next pick so the picker can
     * restore its state.
     */
    private List<CarTypeModel> carTypeModels;
    /**
     * Car types currently chosen; they drive the car grid, the submitted "selectcartype" string
     * and the check for whether a driver is mandatory.
     */
    private List<CarTypeModel> selectedCarTypes;
    /**
     * Summary built by joinCarInfo when cars are picked and saved to preferences after a
     * successful submit.
     */
    private String carTypeStr;
    /**
     * Driver ids chosen in the driver picker, handed back to it on the next visit as "selectIds";
     * null until the first driver pick.
     */
    private List<String> selectedDriverIds;
    private String driverIdsStr;
    /**
     * 用车人选择弹窗
     */
    DropDownPopup userPersonPopup;
    private ProgressBar progressDept;
    private ProgressBar progressPerson;
    private Context context;
    private EditText reasonEdit;
    private String[] reasonOptions;
    private LinearLayout reasonContainer;
    /*
    申请人姓名
     */
    private TextView usePersonView;//申请人
    private TextView usePersonDeptView;//申请人部门
    /**
     * Vehicle range code sent as "vehicleRange": the chosen spinner index plus 2, so the first
     * entry gives "2".
     */
    private String useCarTypeCode;
    private ProgressBar progressZhiwu;
    private TextView zhiwuView;
    private EditText phoneEdit;
    /**
     * 图片的上传结果
     */
    private String uploadResult;
    private ProgressBar progressLocation;
    private View rootView;
    private String organId;
    private String[] dateDanweiOptions;
    /**
     * 用车时间
     */
    private String useCarTime;
    private String serverModel;
    /**
     * Selected use-person id; "-1" together with an empty name means nobody is chosen, and submit
     * stops when the name or id is empty.
     */
    private String userIdSelected = "-1";
    private String userNameSelected = "";//使用人姓名
    /**
     * Logged-in user id read from preferences; sent to the pickers and saved with the form.
     */
    private String userIdPref;
    private String phoneNumber = "";
    private String upLocation;
    private String deptName;
    private String deptId;
    private File cameraFile;
    private Uri pickedUri;
    private WindowManager.LayoutParams windowParams = null;
    private LinearLayout floatingView;
    private WindowManager windowManager;
    private ImageButton closeButton;
    /**
     * Department id and name that the department reply gives as the default; copied into deptId
     * and deptName only when that reply also lists departments.
     */
    private String deptIdValue;
    private String deptNameValue;
    /**
     * 是否存在公司
     **/
    private String showWantRentCompany = "NO";
    private TextView companyNameView;
    private ProgressBar progressRefresh;
    /**
     * 指定租车参数
     */
    private String rentId;
    /**
     * 是否是转车
     */
    private String zhuancheResult;
    private TextView danweiTimeView;
    private String areaId;

    /**
     * Names from the usecar_list array; index i maps to the code i + 2.
     */
    private String useCarTypes[];
    private String applySn;
    /**
     * Both stay "0" until the department reply supplies server values, which are then passed to
     * applyTimeLimit.
     */
    private String timeLimit = "0";
    private String dayRestrict = "0";
    /**
     * Copies of the logged-in user's id, phone and name, used to preselect that user when the
     * chosen department's person list contains them.
     */
    private String userId;
    private String userPhone;
    private String userName;

    private View commonLocationView;
    private PopupWindow commonLocationPopup;
    private LinearLayout loadingLayout;
    private ListView upLocationListView;
    /**
     * Cache of common addresses; once it is filled, reopening the popup reuses it without another
     * request.
     */
    private List<UpLocationModel> upLocationList = new ArrayList<>();

    /**
     * picNamesList and picIdsList grow together on each upload and shrink together on each delete,
     * so index i in both matches the i-th uploaded picture and position i in troubleList.
     */
    private List<String> picNamesList = new ArrayList<>();
    private List<String> picIdsList = new ArrayList<>();
    /**
     * Grid items: uploaded pictures (flag true) come first, followed by one add button (flag
     * false) while fewer than four pictures exist. Example: one upload turns [add] into [p1, add];
     * a fourth upload turns [p1, p2, p3, add] into [p1, p2, p3, p4].
     */
    private List<TroubleBean> troubleList = new ArrayList<>();
    /**
     * Use persons picked in UserPersonPicker, serialised to JSON as "ycrJson" on submit.
     */
    private List<UseCarPersonBean> userPersonList = new ArrayList<>();
    private List<DriverModel> driverList = new ArrayList<>();
    private RelativeLayout pop_layout;
    /**
     * Companies returned by ChooseCompanyActivity, passed back to it so the previous choice can be
     * shown.
     */
    private List<ChooseCompanyBean> companies;
    /**
     * companyNames is comma-joined for display; rentIds and rentNames are pipe-wrapped, such as
     * "|1|2|" and "|A|B|", and are sent as "rentId" and "rentName".
     */
    private String companyNames;
    private String rentIds;
    private String rentNames;
    private TextView usePersonNameView;
    private DateSelectReceiver dateReceiver;
    /**
     * Mirrors setUserVisibleHint so the date receiver updates the time label only while this page
     * is shown.
     */
    private boolean isVisibleToUser = false;

    /**
     * Fetches the rental configuration with request mode 2 and no progress view. On success it
     * stores rentId and showWantRentCompany, applies the company row visibility, and only then
     * calls checkDriverSelectable, because that request sends rentId as its organid. A non-success
     * reply shows the server message in a dialog.
     */
    private void loadRentConfig() {

        HttpRequestTask requestTask = new HttpRequestTask(getActivity(), null);
        requestTask.setRequestMode(2);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                // Replies that arrive after the fragment has left its activity are dropped, since
                // the callback touches views and resources.
                if (isAdded()) {
                    String result = (String) resultMap.get("result");
                    if (result.equals("success")) {
                        Map<String, Object> map = JsonUtils.jsonToMap(resultMap.get("model").toString());
                        rentId = map.get("rentId").toString();
                        showWantRentCompany = (String) map.get("showWantRentCompany");
                        updateRentCompanyVisibility();

                        Log.d("hb rentId", rentId);

                        checkDriverSelectable();
                    } else {
                        DialogUtils.showMessage(getActivity(), resultMap.get("message").toString());
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.RENT_CONFIG_URL, null);
    }

    /**
     * Setup order matters. initData must run before initView, because initView writes phoneNumber
     * into the phone field, and the spinners and the picture grid use the arrays and the
     * add-button item made in initData. initView must come before every step that reads a view.
     * The common location popup must exist before any click can toggle it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_applycar_other_servicecenter_wuhu, container, false);
        initData();
        initView(rootView);
        loadRentConfig();
        initListeners();
        registerDateReceiver();
        initUseCarTypeSpinner();//显示用车类型spinner
        loadDepartments();
        initReasonViews();
        initCommonLocationPopup();
        initDateDanweiSpinner();
        initPicGrid();
        // Runs last so the picker binds to a fully built root view.
        initUsePersonPicker();//用车人模块
        return rootView;
    }

    /**
     * Looks up every form view and creates the date picker and use-person popups. It also limits
     * the duration field through CommonUtils.limitInput with 10 and pre-fills the phone field with
     * the stored phone.
     */
    private void initView(View rootView) {
        Log.e("gac", "initView");
        context = getActivity();
        progressDept = (ProgressBar) rootView.findViewById(R.id.progreeedept);//部门的加载
        progressPerson = (ProgressBar) rootView.findViewById(R.id.progreeeperson);//我的下级或自己的加载
        progressLocation = (ProgressBar) rootView.findViewById(R.id.progreeelocation);//公用地址的加载
        reasonEdit = (EditText) rootView.findViewById(R.id.ed_reason);
        reasonContainer = (LinearLayout) rootView.findViewById(R.id.ll_user_car_reason);//理由选择
        phoneEdit = (EditText) rootView.findViewById(R.id.txt_phone);
        useCarTimeView = (TextView) rootView.findViewById(R.id.txt_usecartime);
        usePersonDeptView = (TextView) rootView.findViewById(R.id.usepersondept);
        upLocationEdit = (EditText) rootView.findViewById(R.id.up_location);
        commonButton = (Button) rootView.findViewById(R.id.btn_common);
        datePopup = new DatePickerPopup(getActivity());
        showZhiwuLayout = (LinearLayout) rootView.findViewById(R.id.showuzhiwu);
        progressZhiwu = (ProgressBar) rootView.findViewById(R.id.progreeezhiwu);
        zhiwuView = (TextView) rootView.findViewById(R.id.postzhiwu);
        danweiTimeView = (TextView) rootView.findViewById(R.id.danwei_time_value);
        locationIcon = (LinearLayout) rootView.findViewById(R.id.dingweilocationicon);
        locationIcon2 = (LinearLayout) rootView.findViewById(R.id.dingweilocationicon2);
        selectCompanyLayout = (RelativeLayout) rootView.findViewById(R.id.selectcompany);
        selectCarTypeLayout = (RelativeLayout) rootView.findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) rootView.findViewById(R.id.selectdriver);
        carTypeGridView = (NoScrollGridView) rootView.findViewById(R.id.carTypegridView);
        driverGridView = (NoScrollGridView) rootView.findViewById(R.id.drivergridView);
        personNumEdit = (EditText) rootView.findViewById(R.id.txt_personnum);
        useCarLongEdit = (EditText) rootView.findViewById(R.id.txt_usecarlong);
        CommonUtils.limitInput(useCarLongEdit, 10);
        downLocationEdit = (AutoCompleteTextView) rootView.findViewById(R.id.down_location);
        remarkEdit = (ContainsEmojiEditText) rootView.findViewById(R.id.ed_beizhu);
        usePersonView = (TextView) rootView.findViewById(R.id.useperson);
        companyNameView = (TextView) rootView.findViewById(R.id.tv_company_name);

        submitButton = (Button) rootView.findViewById(R.id.submit);
        progressRefresh = (ProgressBar) rootView.findViewById(R.id.viewrefresh);
        phoneEdit.setText(phoneNumber);
        commonDownButton = (Button) rootView.findViewById(R.id.btn_common_down);
        userPersonPopup = new DropDownPopup(getActivity());
        useCarSpan = (TextView) rootView.findViewById(R.id.usecarspan);
        picGridView = (GridView) rootView.findViewById(R.id.picgridview);
        usePersonNameView = (TextView) rootView.findViewById(R.id.usepersonName);
    }

    /**
     * 隐藏我想租车的公司
     */
    private void updateRentCompanyVisibility() {
        // Only the exact string "YES" shows the company row and its label; "NO", "yes", null or ""
        // hides both. submit and showConfirmDialog apply the same rule to make a company mandatory
        // and to show it.
        if (TextUtils.isEmpty(showWantRentCompany) || !"YES".equals(showWantRentCompany)) {
            selectCompanyLayout.setVisibility(View.GONE);
            companyNameView.setVisibility(View.GONE);
        } else {
            selectCompanyLayout.setVisibility(View.VISIBLE);
            companyNameView.setVisibility(View.VISIBLE);
        }
    }

    //附件图片列表
    private void initPicGrid() {
        // false selects editable mode, in which pictures can be opened and deleted and the add
        // tile opens the source dialog.
        troubleAdapter = new TroubleAdapter(troubleList, getActivity(), false);
        picGridView.setAdapter(troubleAdapter);
    }

    /**
     * All these views share onClick, which dispatches by view id.
     */
    private void initListeners() {
        useCarTimeView.setOnClickListener(this);
        commonButton.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        selectCompanyLayout.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonDownButton.setOnClickListener(this);
        locationIcon2.setOnClickListener(this);
    }

    /**
     * Reads the string arrays and the stored user profile, then seeds troubleList with the single
     * add-button item so the grid starts with one tile.
     */
    private void initData() {
        useCarTypes = getResources().getStringArray(R.array.usecar_list);
        reasonOptions = getResources().getStringArray(R.array.user_car_reasons_wuhu);
        SharedPreferences mSharedPreferences = DialogUtils.getPreferences(getActivity(), "user_info_car");//获取存储在本地信息
        phoneNumber = mSharedPreferences.getString("phone", "");
        userIdPref = mSharedPreferences.getString("id", "");
        organId = mSharedPreferences.getString("organid", "");
        serverModel = mSharedPreferences.getString("servermodel", "");
        areaId = mSharedPreferences.getString("areaid", "");
        userName = mSharedPreferences.getString("realname", "");

        userId = userIdPref;
        userPhone = phoneNumber;

        dateDanweiOptions = getResources().getStringArray(R.array.datedanwei);
        carTypeModels = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();
        //显示初始添加图片的按钮
        troubleList.add(new TroubleBean(false,
                BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));

    }

    /**
     * 用车人选择
     */
    private void initUsePersonPicker() {
        // Binds the shared UserPersonPicker singleton to this fragment's root view with the
        // current list. Each selection replaces userPersonList and shows the joined display names.
        UserPersonPicker.getInstance().bind(this, rootView)
                .setPersons(userPersonList)
                .setCallback(new UserPersonPicker.UsePersonCallback() {
                    @Override
                    public void onSelected(List<UseCarPersonBean> pickedUserPersons, String displayUserNames) {
                        userPersonList = pickedUserPersons;
                        usePersonNameView.setText(displayUserNames);
                    }
                });
    }

    /**
     * Fills a drop-down with the use-car type names, shows the first one and sets its code "2".
     * Picking index which sets the label and the code which + 2, so the third entry gives "4". The
     * popup width follows the label's width at the moment it opens.
     */
    private void initUseCarTypeSpinner() {
        final List<String> a = new ArrayList<>();
        //把useCarTypes数组中的数据添加到a中，数据是用车类型名称
        for (int i = 0; i < useCarTypes.length; i++) {
            a.add(useCarTypes[i]);
        }
        final OptionListAdapter optionAdapter = new OptionListAdapter(getActivity(), a);
        optionAdapter.setData(a, 0);
        //默认显示第一项类型
        useCarSpan.setText(useCarTypes[0]);
        useCarTypeCode = "2";
        final DropDownPopup popup = new DropDownPopup(getActivity());
        popup.setAdapter(optionAdapter);
        //点击spinner中的数据
        popup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onResult(int which) {
                if (which >= 0 && which <= a.size()) {
                    String option = a.get(which);
                    useCarSpan.setText(option.toString());
                    useCarTypeCode = "" + (which + 2);
                }
            }
        });
        useCarSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(useCarSpan.getWidth());
                popup.showAsDropDown(useCarSpan);
            }
        });
    }


    /**
     * Sets the date picker's limit. A day-restrict value of "2" uses
     * ApiConstants.DAY_RESTRICT_TIME_LIMIT; otherwise a non-empty timeLimit is parsed as an
     * integer, and an empty one leaves the picker's limit unchanged.
     */
    private void applyTimeLimit(String checkValue, String timeLimit) {
        if (!TextUtils.isEmpty(checkValue) && "2".equals(checkValue)) {
            datePopup.timeLimit = ApiConstants.DAY_RESTRICT_TIME_LIMIT;
        } else {
            if (!TextUtils.isEmpty(timeLimit)) {
                datePopup.timeLimit = Integer.parseInt(timeLimit);
            }
        }
    }

    /**
     * Adds one button per reason option, tagged with its index as a string, each with its own
     * ReasonClickListener. The listeners share selectedReasonView, so only one button stays
     * disabled (chosen) at a time.
     */
    private void initReasonViews() {
        Log.e("gac", "initUserCarReasonView");
        for (int i = 0; i < reasonOptions.length; i++) {
            View child = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView child_text = (TextView) child.findViewById(R.id.tv);
            child_text.setText(reasonOptions[i]);
            child_text.setTag("" + i);
            child_text.setOnClickListener(new ReasonClickListener());
            reasonContainer.addView(child);
        }
    }

    /**
     * Same drop-down pattern as the use-car type. The initial dateDanwei keeps the option's case,
     * while later picks store the lower-cased text.
     */
    private void initDateDanweiSpinner() {
        final List<String> a = new ArrayList<>();

        for (int i = 0; i < dateDanweiOptions.length; i++) {
            a.add(dateDanweiOptions[i]);
        }

        final OptionListAdapter optionAdapter = new OptionListAdapter(getActivity(), a);
        optionAdapter.setData(a, 0);
        danweiTimeView.setText(dateDanweiOptions[0]);
        dateDanwei = dateDanweiOptions[0];

        final DropDownPopup popup = new DropDownPopup(getActivity());
        popup.setAdapter(optionAdapter);
        popup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onResult(int which) {
                if (which >= 0 && which <= a.size()) {
                    String option = a.get(which);
                    danweiTimeView.setText(option.toString());
                    dateDanwei = option.toLowerCase();
                }
            }
        });

        danweiTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(danweiTimeView.getWidth());
                popup.showAsDropDown(danweiTimeView);
            }
        });
    }

    /**
     * Shows the date picker at the bottom of the activity's R.id.root view; the chosen date comes
     * back through the broadcast handled by DateSelectReceiver.
     */
    private void showDatePopup() {
        datePopup.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 判断是否需要选司机
     */
    private void checkDriverSelectable() {
        // Asks the server, with rentId as organid, whether drivers can be chosen. "success" shows
        // the driver row and anything else hides it. The raw result is kept in zhuancheResult for
        // shouldShowDriver and for the car-type picker. A null result map leaves both untouched.
        Map<String, String> params = new HashMap<>();
        params.put("organid", rentId);
        HttpRequestTask requestTask = new HttpRequestTask(getActivity(), progressRefresh);
        requestTask.setRequestMode(1);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                if (resultMap != null) {
                    zhuancheResult = (String) resultMap.get("result");
                    if (!TextUtils.isEmpty(zhuancheResult) && "success".equals(zhuancheResult)) {
                        selectDriverLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectDriverLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.DRIVER_CHECK_URL, params);
    }

    /**
     * 是否显示司机选择
     */
    private boolean shouldShowDriver() {
        // For area ids that start with one of the listed prefixes, or equal the listed id, the
        // confirmation dialog shows the driver row only if the driver check returned "success".
        // For every other area id it shows the row. An empty areaId, the preference default,
        // matches no prefix and so shows it.
        Log.e(fragmentName, "huanningid:" + areaId);
        if (areaId.startsWith("0100102112104") || areaId.startsWith("0100102112100") || areaId.startsWith("0100102109103")
                || areaId.startsWith("0100102105") || areaId.equals("0100102103")) {
            if ("success".equals(zhuancheResult)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Loads position types with mode 2 and builds a drop-down on zhiwuView from their names, with
     * the progress bar visible until the reply. An empty list or a failure shows the server
     * message. Each call builds a new popup and listener, replacing the previous ones.
     */
    private void loadPositionTypes() {
        HttpRequestTask reqeustTask = new HttpRequestTask(context, null);
        reqeustTask.setRequestMode(2);
        progressZhiwu.setVisibility(View.VISIBLE);
        reqeustTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                progressZhiwu.setVisibility(View.GONE);
                if (isAdded()) {
                    String result = (String) resultMap.get("result");
                    String message = (String) resultMap.get("message");
                    if (result.equals("success")) {
                        Map<String, Object> model = JsonUtils.jsonToMap(resultMap.get("model").toString());
                        List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(model.get("list").toString(),
                                new TypeToken<List<SpinnerModel>>() {
                                });
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            final List<String> a = new ArrayList<>();
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                a.add(taskPOJOList.get(i).getName());
                            }
                            final OptionListAdapter optionAdapter = new OptionListAdapter(getActivity(), a);
                            optionAdapter.setData(a, 0);
                            final DropDownPopup popup = new DropDownPopup(getActivity());
                            popup.setAdapter(optionAdapter);
                            popup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                                @Override
                                public void onResult(int which) {
                                    if (which >= 0 && which <= a.size()) {
                                        // A pick marks the position as chosen and shows it;
                                        // showConfirmDialog then lists it and submit sends it as
                                        // "positionType".
                                        zhiwuSelected = true;
                                        String option = a.get(which);
                                        zhiwuName = option;
                                        zhiwuView.setText(zhiwuName);
                                    } else {
                                        zhiwuSelected = false;
                                    }
                                }
                            });
                            zhiwuView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popup.setWidth(zhiwuView.getWidth());
                                    popup.showAsDropDown(zhiwuView);
                                }
                            });
                        } else {
                            DialogUtils.showMessage(getActivity(), message);
                        }
                    } else {
                        DialogUtils.showMessage(getActivity(), message);
                    }
                }
            }
        });
        reqeustTask.execute(ApiConstants.POSITION_TYPE_URL, null);
    }

    /**
     * 根据机构id获取当前针对这个id的部门信息
     */
    private void loadDepartments() {
        // Requests the departments of the stored organisation. The reply also carries the day
        // restriction and time limit, which go to the date picker, and a default department that
        // is selected and whose people are loaded at once. The drop-down lists the returned names;
        // choosing one switches deptId and deptName and reloads the people. An empty list shows
        // the no-department message and leaves deptId unset, so submit stops at its first check.
        Map<String, String> params = new HashMap<>();
        // A null or empty organId is sent as "".
        if (TextUtils.isEmpty(organId)) {
            organId = "";
        }
        params.put("organid", organId);
        //查询部门信息是在网络请求时progressDept的提示显示为：加载中...
        HttpRequestTask requestTask = new HttpRequestTask(context, progressDept);
        requestTask.setRequestMode(1);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                if (isAdded()) {
                    String result = (String) resultMap.get("result");
                    if (result.equals("success")) {
                        Log.e("gac", "gacgacresultMap:" + resultMap);
                        Map<String, Object> model = JsonUtils.jsonToMap(resultMap.get("model").toString());
                        String list = model.get("list").toString();
                        dayRestrict = model.get("dayrestrict").toString();
                        timeLimit = model.get("timeLimit").toString();
                        deptIdValue = (String) model.get("deptId");
                        deptNameValue = (String) model.get("deptName");
                        // Applied before the list is checked, so the date limit is set even when
                        // no departments come back.
                        applyTimeLimit(dayRestrict, timeLimit);
                        final List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(list,
                                new TypeToken<List<SpinnerModel>>() {
                                });
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            final List<String> a = new ArrayList<>();
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                a.add(taskPOJOList.get(i).getDeptname());
                            }
                            final OptionListAdapter optionAdapter = new OptionListAdapter(getActivity(), a);
                            optionAdapter.setData(a, 0);

                            // The default comes from the reply's deptId and deptName fields, not
                            // from the first list entry.
                            deptId = deptIdValue;
                            deptName = deptNameValue;
                            usePersonDeptView.setText(deptName);
                            loadDeptPersons(deptId);//申请者部门选择相关

                            final DropDownPopup popup = new DropDownPopup(getActivity());
                            popup.setAdapter(optionAdapter);
                            popup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                                @Override
                                public void onResult(int which) {
                                    if (which >= 0 && which <= a.size()) {
                                        String option = a.get(which);
                                        usePersonDeptView.setText(option.toString());
                                        // which indexes both a and taskPOJOList, which are built
                                        // in the same order.
                                        deptName = "" + taskPOJOList.get(which).getDeptname();
                                        deptId = taskPOJOList.get(which).getId();
                                        loadDeptPersons(deptId);//申请者部门选择相关
                                    }
                                }
                            });
                            usePersonDeptView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popup.setWidth(usePersonDeptView.getWidth());
                                    popup.showAsDropDown(usePersonDeptView);
                                }
                            });
                        } else {
                            DialogUtils.showMessage(getActivity(), getString(R.string.nodept));
                        }
                    } else {
                        DialogUtils.showMessage(getActivity(), resultMap.get("message").toString());
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.DEPT_LIST_URL, params);
    }

    /**
     * Closes the popup if it is open. Otherwise it opens the popup at the bottom of R.id.main and
     * fills the list from the cache, or requests the addresses when the cache is empty.
     * isUpLocationMode, set by the caller beforehand, decides which field a tapped address fills.
     */
    private void toggleCommonLocationPopup() {
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        } else {
            commonLocationPopup.showAtLocation((View) getActivity().findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            if (upLocationList != null && upLocationList.size() > 0) {
                UpLocationAdapter upAdapter = new UpLocationAdapter(getActivity(), upLocationList);
                upLocationListView.setAdapter(upAdapter);
            } else {
                loadCommonLocations();
            }
        }
    }

    /**
     * Fetches common addresses with loadingLayout inside the popup as the progress view. A
     * non-empty list replaces the cache and fills the popup; an empty one closes the popup and
     * shows a toast; a failure shows the server message.
     */
    private void loadCommonLocations() {

        HttpRequestTask requestTask = new HttpRequestTask(getActivity(), loadingLayout);
        requestTask.setRequestMode(1);

        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {

                if (isAdded()) {
                    String result = (String) resultMap.get("result");
                    if (result.equals("success")) {
                        Map<String, Object> model = JsonUtils.jsonToMap(resultMap.get("model").toString());
                        String dataString = model.get("list").toString();
                        List<UpLocationModel> taskPOJOList = JsonUtils.fromJson(dataString,
                                new TypeToken<List<UpLocationModel>>() {
                                });
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {


                            upLocationList = taskPOJOList;
                            UpLocationAdapter upAdapter = new UpLocationAdapter(getActivity(), upLocationList);
                            upLocationListView.setAdapter(upAdapter);
                        } else {
                            dismissCommonLocationPopup();
                            showToast(getString(R.string.nouplocation));
                        }
                    } else {
                        DialogUtils.showMessage(getActivity(), resultMap.get("message").toString());
                    }
                }

            }
        });
        requestTask.execute(ApiConstants.COMMON_LOCATION_URL, null);
    }

    private void dismissCommonLocationPopup() {
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
        }
    }

    /**
     * Builds the full-width bottom popup once per onCreateView. It is focusable and closes on
     * outside touches; its loading view and list are kept in fields for loadCommonLocations and
     * the toggle.
     */
    private void initCommonLocationPopup() {

        commonLocationView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        commonLocationPopup = new PopupWindow(commonLocationView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Half-transparent black backdrop (alpha 0x7F).
        ColorDrawable cd = new ColorDrawable(0x7F000000);
        commonLocationPopup.setBackgroundDrawable(cd);
        //点击窗口之外的地方是否能隐藏popwindow窗口
        commonLocationPopup.setOutsideTouchable(true);
        commonLocationPopup.setFocusable(true);
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);

        pop_layout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
        upLocationListView = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);

        //取消按钮
        pop_layout.setOnClickListener(this);

        // This second setOnClickListener replaces the fragment listener set just above, so tapping
        // pop_layout only closes the popup.
        pop_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
                    commonLocationPopup.dismiss();
                }

            }
        });

        upLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes upLocationList, the same list given to the adapter now shown.
                UpLocationModel up = upLocationList.get(position);
                if (up != null) {

                    // true means drop-off mode, so the address fills the drop-off field; false
                    // fills the pick-up field.
                    if (isUpLocationMode) {
                        downLocationEdit.setText(up.getAddress());
                        commonLocationPopup.dismiss();
                    } else {
                        upLocationEdit.setText(up.getAddress());
                        commonLocationPopup.dismiss();
                    }
                }
            }
        });

    }

    /**
     * 申请者部门选择相关
     */
    private void loadDeptPersons(String deptid) {
        // Loads a department's people and rebuilds the use-person drop-down; a deptid of "-1"
        // skips the request and shows the no-person message. Before parsing, the callback clears
        // the name and installs an empty adapter, so a stale list never stays in the popup. If the
        // logged-in user is in the list, they are preselected with their stored phone. Otherwise,
        // and on failure or an empty list, the selection resets to "-1" with an empty name and
        // phone.
        if (!TextUtils.isEmpty("id") && !"-1".equals(deptid)) {
            Map<String, String> params = new HashMap<>();
            params.put("deptid", "" + deptid);
            HttpRequestTask requestTask = new HttpRequestTask(context, progressPerson);
            requestTask.setRequestMode(1);
            requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                    Log.e("gac", "Use car person info resultMap:" + resultMap);
                    if (isAdded()) {
                        final List<String> a = new ArrayList<>();
                        final OptionListAdapter optionAdapter = new OptionListAdapter(getActivity(), a);
                        userPersonPopup.setAdapter(optionAdapter);
                        usePersonView.setText("");

                        String result = (String) resultMap.get("result");
                        if (!result.equals("success")) {
                            DialogUtils.showMessage(getActivity(), resultMap.get("message").toString());
                            userIdSelected = "-1";
                            userNameSelected = "";
                            phoneNumber = "";
                            usePersonView.setText("");
                            usePersonView.setHint(R.string.selectusecarperson);
                            phoneEdit.setText("");
                        } else {
                            Map<String, Object> model = JsonUtils.jsonToMap(resultMap.get("model").toString());
                            String dataString = model.get("list").toString();
                            final List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(dataString,
                                    new TypeToken<List<SpinnerModel>>() {
                                    });
                            System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                            if (taskPOJOList != null && taskPOJOList.size() != 0) {
                                for (int i = 0; i < taskPOJOList.size(); i++) {
                                    a.add(taskPOJOList.get(i).getRealname());
                                }
                                optionAdapter.setData(a, 0);

                                // A department change can land on a list without the current user,
                                // which is why the selection is cleared in the else branch instead
                                // of keeping the old person.
                                if (CommonUtils.containsUser(userId, taskPOJOList)) {
                                    usePersonView.setHint(R.string.selectusecarperson);
                                    userIdSelected = userId;
                                    userNameSelected = userName;
                                    phoneNumber = userPhone;
                                    usePersonView.setText(userNameSelected);
                                    phoneEdit.setText(phoneNumber);
                                } else {
                                    userIdSelected = "-1";
                                    userNameSelected = "";
                                    phoneNumber = "";
                                    usePersonView.setText("");
                                    usePersonView.setHint(R.string.selectusecarperson);
                                    phoneEdit.setText("");
                                }

                                userPersonPopup.setAdapter(optionAdapter);
                                userPersonPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                                    @Override
                                    public void onResult(int which) {
                                        if (which >= 0 && which <= a.size()) {
                                            String option = a.get(which);
                                            usePersonView.setText(option.toString());
                                            // Choosing a person also replaces the phone field with
                                            // that person's phone from the reply.
                                            userNameSelected = "" + taskPOJOList.get(which).getRealname();
                                            userIdSelected = taskPOJOList.get(which).getId();
                                            phoneNumber = taskPOJOList.get(which).getPhone();
                                            phoneEdit.setText(phoneNumber);
                                        }
                                    }
                                });
                                usePersonView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        userPersonPopup.setWidth(usePersonView.getWidth());
                                        userPersonPopup.showAsDropDown(usePersonView);
                                    }
                                });
                            } else {
                                DialogUtils.showMessage(getActivity(), getString(R.string.noperson));
                                userIdSelected = "-1";
                                userNameSelected = "";
                                phoneNumber = "";
                                usePersonView.setText("");
                                usePersonView.setHint(R.string.selectusecarperson);
                                phoneEdit.setText("");
                            }
                        }
                    }
                }
            });
            requestTask.execute(ApiConstants.DEPT_PERSON_URL, params);
        } else {
            DialogUtils.showMessage(getActivity(), getString(R.string.noperson));
        }
    }

    /**
     * Opens LocationSelectActivity with request code 9; onActivityResult writes the returned
     * "location" into the field chosen by isUpLocationMode.
     */
    private void openLocationSelect() {
        Intent mIntent = new Intent(getActivity(), LocationSelectActivity.class);

        startActivityForResult(mIntent, 9);
    }


    /**
     * Records visibility for the date receiver and hides closeButton, if present, when the page
     * goes out of view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.e("fragstate", "isVisibleToUser： " + isVisibleToUser);
        if (isVisibleToUser) {
            this.isVisibleToUser = true;
        } else {
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
            this.isVisibleToUser = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Removes floatingView from the window manager when present and nulls it, so onDestroy does
     * not remove it a second time.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }

    /**
     * Unregisters the date receiver registered in onCreateView, then repeats the floating view
     * cleanup in case onPause did not run it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDateReceiver();
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }

    /**
     * Opens the driver picker with request code 1, passing the rental id when set, the previous
     * driver ids and the user id. "carids" carries a car id only when exactly one car type is
     * chosen and it is marked "1"; otherwise it is empty. Example: a single chosen type with id
     * "5" and mark "1" sends "5", while two chosen types send "".
     */
    private void selectDriver() {
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(rentId)) {
            Log.e("gac", "rent organid is not null");
            bundle.putString("rentorganid", rentId);
        }
        //可以为空
        String selectCars = "";
        if (selectedCarTypes != null) {
            if (selectedCarTypes.size() == 1) {
                String zhenCheStrCheck = selectedCarTypes.get(0).getIszhuanche();
                if (!TextUtils.isEmpty(zhenCheStrCheck) && "1".equals(zhenCheStrCheck)) {
                    selectCars = selectedCarTypes.get(0).getId();
                }
            }
        }
        bundle.putStringArrayList("selectIds", (ArrayList<String>)selectedDriverIds);


        bundle.putString("userid", userIdPref);
        bundle.putString("carids", selectCars);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Needs rentId from loadRentConfig; without it a message asks the user to set the company.
     * Otherwise it sends the organisation, rental id, driver-check result and current selections,
     * and opens the picker with request code 0.
     */
    private void selectCarType() {
        if (!TextUtils.isEmpty(rentId)) {
            Intent mIntent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
            mIntent.putExtra("carSelect", 1);
            mIntent.putExtra("orgId", organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
            bundle.putString("userid", userIdPref);
            bundle.putString("organid", rentId);
            bundle.putString("haszhuanche", zhuancheResult);
            bundle.putString("carsignid", "");
            mIntent.putExtras(bundle);
            startActivityForResult(mIntent, 0);
        } else {
            DialogUtils.showMessage(getActivity(), getString(R.string.plssettingcompany));
        }
    }

    /**
     * Opens the company chooser with request code 15, passing the current rental id and the
     * previously chosen companies.
     */
    private void selectCompany() {
        Intent mIntent = new Intent(getActivity(), ChooseCompanyActivity.class);
        mIntent.putExtra("rentId", rentId);
        mIntent.putExtra("list", (Serializable) companies);
        startActivityForResult(mIntent, 15);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches by request code: 1 drivers, 0 car types, 9 location, 15 companies, 12 album
        // picture, 11 camera picture. The first four need a non-null intent; the two picture codes
        // need RESULT_OK.
        if (requestCode == 1 && data != null) {//接收司机选择的结果，并显示
            driverList.clear();
            // The list is replaced by the returned one, and joinDriverInfo builds the summary that
            // is saved after submit.
            driverList = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            driverIdsStr = joinDriverInfo(driverList);
            DriverAdapter driverAdapter = new DriverAdapter(getActivity(), driverList);
            driverGridView.setAdapter(driverAdapter);
        } else if (requestCode == 0 && data != null) {//接收车选择的结果，并显示
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // flag, the selections and the full type list all come from the bundle. The
                // adapter's last argument is false only when a rental id exists and flag is "1".
                flag = bundle.getString("flag");
                selectedCarTypes = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                carTypeStr = joinCarInfo(selectedCarTypes);
                if (!TextUtils.isEmpty(rentId)) {
                    if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {

                        CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, false);
                        carTypeGridView.setAdapter(carTypeAdapter);
                    } else {

                        CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, true);
                        carTypeGridView.setAdapter(carTypeAdapter);
                    }
                } else {

                    CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, true);
                    carTypeGridView.setAdapter(carTypeAdapter);
                }
            }
        } else if (requestCode == 9) {
            if (data != null) {
                upLocation = data.getStringExtra("location");
                if (isUpLocationMode) {
                    downLocationEdit.setText(upLocation);
                } else {
                    upLocationEdit.setText(upLocation);
                }
            }
        } else if (requestCode == 15) {
            if (data != null) {
                if (companies != null && companies.size() != 0) {
                    companies.clear();
                }
                companies = (List<ChooseCompanyBean>) data.getSerializableExtra("list");
                // Builds three summaries in one pass. Example: A (id 1) then B (id 2) gives "A,B",
                // "|1|2|" and "|A|B|"; a single company C (id 3) gives "C", "|3|" and "|C|".
                StringBuilder sb = new StringBuilder();
                StringBuilder sb1 = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                for (int i = 0; i < companies.size(); i++) {
                    if (i == (companies.size() - 1)) {
                        sb.append(companies.get(i).getOrganname());
                        sb1.append("|" + companies.get(i).getId() + "|");
                        sb2.append("|" + companies.get(i).getOrganname() + "|");
                    } else {
                        sb.append(companies.get(i).getOrganname());
                        sb1.append("|" + companies.get(i).getId());
                        sb2.append("|" + companies.get(i).getOrganname());
                        sb.append(",");
                    }
                }
                companyNames = sb.toString();
                rentIds = sb1.toString();
                rentNames = sb2.toString();
                companyNameView.setText(companyNames);
                Log.d("applycar", "companyname: " + rentNames + " tvChooseCompanyId: " + rentIds);
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {//通过相册选择照片上传
            // When the intent carries no uri, the previous pickedUri is used. The resolved file's
            // path and the upload URL are handed to UploadTask.
            if (data != null && data.getData() != null) {
                pickedUri = data.getData();
            }
            File file = FileUtils2.uriToFile(pickedUri, getActivity());
            new UploadTask().execute(new String[]{file.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL});
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {//拍照上传
            // takePhoto asked the camera to write head_photo.jpg in external storage, so the same
            // path is uploaded; without an SD card only a toast appears.
            if (FileUtils2.hasSdCard()) {
                cameraFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
                new UploadTask().execute(new String[]{cameraFile.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL});
            } else {
                showToast(getString(R.string.nosdcard));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both location icons and both common-address buttons set isUpLocationMode before opening
        // the picker or popup, because the shared result handlers read it to choose the target
        // field.
        switch (v.getId()) {
            case R.id.submit:
                submit();//点击提交
                break;
            case R.id.txt_usecartime:
                showDatePopup();
                break;
            case R.id.dingweilocationicon://点击上车定位图标
                isUpLocationMode = false;
                openLocationSelect();
                break;
            case R.id.btn_common://点击公用上车地址
                isUpLocationMode = false;
                toggleCommonLocationPopup();
                break;
            case R.id.dingweilocationicon2://下车地址定位
                isUpLocationMode = true;
                openLocationSelect();
                break;
            case R.id.btn_common_down://公用下车地址
                isUpLocationMode = true;
                toggleCommonLocationPopup();
                break;
            case R.id.selectcartype:
                selectCarType();
                break;
            case R.id.selectdriver:
                selectDriver();
                break;
            case R.id.selectcompany:
                selectCompany();
                break;
            default:
                break;
        }
    }

    /**
     * Drops any earlier receiver before registering a new one, so a repeated onCreateView leaves
     * only one receiver for the date action.
     */
    private void registerDateReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        if (dateReceiver != null) {
            getActivity().unregisterReceiver(dateReceiver);
        }
        dateReceiver = new DateSelectReceiver();
        getActivity().registerReceiver(dateReceiver, mIntentFilter);
    }

    /**
     * Unregisters from the activity the receiver was registered with.
     */
    private void unregisterDateReceiver() {
        getActivity().unregisterReceiver(dateReceiver);
    }

    /**
     * Stores the "date" extra in useCarTime on each matching broadcast, but writes it to the time
     * label only while this page is visible. submit re-reads the label, so only a date shown on
     * this page is submitted.
     */
    private class DateSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                //str_timeSelected为选择的日期
                useCarTime = intent.getStringExtra("date");
                Log.e("gac", "str_timeSelected:" + useCarTime);
                Log.e("gac", "flag:" + isVisibleToUser);
                if (isVisibleToUser) {
                    useCarTimeView.setText(useCarTime);
                }
            }
        }
    }

    /**
     * 点击提交按钮
     */
    private void submit() {

        // Reads every input and builds the id strings, then checks fields in a fixed order and
        // toasts the first missing one: department, person, phone, time, passengers, duration,
        // pick-up, drop-off, reason, company (only under "YES"), car types, and a driver when a
        // chosen type is marked "1". When all pass, the time is parsed with the picker's format
        // and must pass isTimeValid before the confirmation dialog opens.
        String usercarspan = useCarSpan.getText().toString().trim();//请选择用车类别
        phoneNumber = phoneEdit.getText().toString().trim();//申请人电话号码
        useCarTime = useCarTimeView.getText().toString().trim();//用车时间
        String useperopernum = personNumEdit.getText().toString().trim();//乘车人数
        String shichang = useCarLongEdit.getText().toString().trim();//用车天数
        upLocation = upLocationEdit.getText().toString().trim();//上车地址
        String downlocation = downLocationEdit.getText().toString().trim();//下车地址
        String reason = reasonEdit.getText().toString().trim();//用车事由
        String ontheway = remarkEdit.getText().toString().trim();//备注

        // Example: drivers with ids 4 and 8 give "4|8"; no drivers give "".
        String selectDriverStr = joinDriverIds(driverList);
        String picIdsStr = joinPictures(picIdsList, true);
        String picNamesStr = joinPictures(picNamesList, false);

        String selecCarstTypeStr = "";

        //如果rentId不为空的话，即存在指定租车公司，则选中的公车信息需要把数量也拼接起来
        if (!TextUtils.isEmpty(rentId)) {
            // With a rental id each type carries its chosen count, e.g. ids 7 and 9 with counts 2
            // and 1 give "7|2,9|1"; without one only ids are joined, giving "7|9".
            selecCarstTypeStr = joinCarIdsWithCount(selectedCarTypes);
        } else {
            selecCarstTypeStr = joinCarIds(selectedCarTypes);
        }
        // A single chosen type marked "1" is enough to make a driver mandatory below.
        boolean isZhenChe = hasZhuanche(selectedCarTypes);

        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(userNameSelected) || TextUtils.isEmpty(userIdSelected)) {
            //没有申请人
            showToast(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(phoneNumber)) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(useCarTime)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(useperopernum)) {
            showToast(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(shichang)) {
            showToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(upLocation)) {
            showToast(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downlocation)) {
            showToast(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.reasonnull));
            //当有指定公司而公司id为空时
        } else if (!TextUtils.isEmpty(showWantRentCompany) && "YES".equals(showWantRentCompany)
                && (TextUtils.isEmpty(rentIds) || TextUtils.isEmpty(rentNames))) {
            showToast(getString(R.string.selectcompanyplse1));
        } else if (TextUtils.isEmpty(selecCarstTypeStr)) {
            showToast(getString(R.string.carnull));
        } else if (isZhenChe && TextUtils.isEmpty(selectDriverStr)) {
            showToast(getString(R.string.selectzhuanchedriver));
        } else {
            try {
                Log.d("applycar", "date1: " + useCarTime);
                // Text that does not fit dateFormat throws and lands in the catch, which only
                // prints the trace, so no dialog appears.
                Date datee = datePopup.dateFormat.parse(useCarTime);
                if (datePopup.isTimeValid(datee)) {
                    //提交请求
                    showConfirmDialog(picNamesStr, picIdsStr, useCarTypeCode, usercarspan, deptId, deptName,
                            userIdSelected, userNameSelected, phoneNumber, useCarTime, useperopernum, shichang,
                            dateDanwei, upLocation, downlocation, reason, ontheway, selecCarstTypeStr, selectDriverStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示申请单详情，确认后向服务器发请求，创建并提交申请单
     */
    private void showConfirmDialog(String picNamesStr, String picIdsStr, String usertype, String usercarspan, String deptId,
                   String deptName, String userIdSelected, String userNameSelected, String phoneNumber,
                   String useCarTime, String useperopernum, String shichang, String dateDanwei,
                   String upLocation, String downlocation, String reason, String ontheway,
                   String selecCarstTypeStr, String selectDriverStr) {

        // Shows the order summary and, on confirm, posts the form with request mode 0. The current
        // tab index saved under "currentposition" is read here and sent as "index". On "success"
        // the form is saved to preferences, the message is toasted and the shared
        // ApplyCarMainActivity instance is finished. On "fail" the message is shown in a dialog;
        // other results and a null map show nothing.
        String index = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE).getString("mCurrentTab", ""); //读取

        Log.e("fragstate", "mCurrentTab: " + index);

        final View dialog_view = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show_wuhu, null);
        final Dialog dialog = DialogUtils.createDialog(getActivity(), dialog_view, getString(R.string.orderdetails), 1.0f, 0.5f);
        LinearLayout showprovice = (LinearLayout) dialog_view.findViewById(R.id.showprovice);//显示省
        TextView usercarspan_dialog = (TextView) dialog_view.findViewById(R.id.usercarspan_dialog);//显示用车类别
        TextView userdepte_dialog = (TextView) dialog_view.findViewById(R.id.userdepte_dialog);//显示部门名称
        TextView userperson_dialog = (TextView) dialog_view.findViewById(R.id.userperson_dialog);//显示用车人姓名
        TextView userpersonphone_dialog = (TextView) dialog_view.findViewById(R.id.userpersonphone_dialog);//显示用车人联系电话
        TextView usercartime_dialog = (TextView) dialog_view.findViewById(R.id.usercartime_dialog);//显示用车时间
        TextView userpersonnum_dialog = (TextView) dialog_view.findViewById(R.id.userpersonnum_dialog);//显示乘车人数
        TextView usercarlong_dialog = (TextView) dialog_view.findViewById(R.id.usercarlong_dialog);//显示预计用车时长
        TextView useruplocation_dialog = (TextView) dialog_view.findViewById(R.id.useruplocation_dialog);//显示上车地址
        TextView userdowmlocation_dialog = (TextView) dialog_view.findViewById(R.id.userdowmlocation_dialog);//显示下车地址
        TextView userreason_dialog = (TextView) dialog_view.findViewById(R.id.userreason_dialog);//显示申请事由
        TextView userbeizhu_dialog = (TextView) dialog_view.findViewById(R.id.userbeizhu_dialog);//显示备注
        TextView userselectcar_dialog = (TextView) dialog_view.findViewById(R.id.userselectcar_dialog);//显示选择用车信息
        TextView userselectdriver_dialog = (TextView) dialog_view.findViewById(R.id.userselectdriver_dialog);//显示选择司机
        LinearLayout dialog_show = (LinearLayout) dialog_view.findViewById(R.id.dialog_show);//显示职务总布局
        TextView zhiwu_dialog = (TextView) dialog_view.findViewById(R.id.zhiwu_dialog);//显示职务
        Button submit_dialog = (Button) dialog_view.findViewById(R.id.submit_dialog);
        Button cancel_dialog = (Button) dialog_view.findViewById(R.id.cancel_button);
        RelativeLayout selectdriver_dialog = (RelativeLayout) dialog_view.findViewById(R.id.selectdriver_dialog);
        final RelativeLayout selectcompany_dialog = (RelativeLayout) dialog_view.findViewById(R.id.selectcompany_dialog);
        TextView companyselectdriver_dialog = (TextView) dialog_view.findViewById(R.id.companyselectdriver_dialog);
        // The company row follows the same "YES" rule as the form.
        if (!TextUtils.isEmpty(showWantRentCompany) && "YES".equals(showWantRentCompany)) {
            selectcompany_dialog.setVisibility(View.VISIBLE);
            companyselectdriver_dialog.setVisibility(View.VISIBLE);
            companyselectdriver_dialog.setText(companyNames);
        } else {
            selectcompany_dialog.setVisibility(View.GONE);
            companyselectdriver_dialog.setVisibility(View.GONE);
        }
        usercarspan_dialog.setText(usercarspan);
        userdepte_dialog.setText(deptName);
        userperson_dialog.setText(userNameSelected);
        userpersonphone_dialog.setText(phoneNumber);
        usercartime_dialog.setText(useCarTime);
        userpersonnum_dialog.setText(useperopernum);
        usercarlong_dialog.setText(shichang + dateDanwei);
        useruplocation_dialog.setText(upLocation);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(ontheway);

        if (shouldShowDriver())//转车
        {
            selectdriver_dialog.setVisibility(View.VISIBLE);
            userselectdriver_dialog.setVisibility(View.VISIBLE);
        } else {
            selectdriver_dialog.setVisibility(View.GONE);
            userselectdriver_dialog.setVisibility(View.GONE);
        }

        // The position row hides when no option was picked, no name is held, or the name equals
        // the "please select" text.
        if (!zhiwuSelected || TextUtils.isEmpty(zhiwuName) || zhiwuName.equals(getString(R.string.pleaseselect))) {
            dialog_show.setVisibility(View.GONE);
        } else {
            dialog_show.setVisibility(View.VISIBLE);
            zhiwu_dialog.setText(zhiwuName);
        }

        // Car summary: with a rental id and flag "1", entries are "typename:count" joined by
        // commas, e.g. "typeA:2,typeB:1". Every other case joins the plate numbers with commas.
        String carType = "";
        if (!TextUtils.isEmpty(rentId)) {//租车公司id不为空的
            if ("1".equals(flag)) {
                if (selectedCarTypes != null) {
                    for (int i = 0; i < selectedCarTypes.size(); i++) {
                        if (i == (selectedCarTypes.size() - 1)) {
                            carType += selectedCarTypes.get(i).getTypename() + ":" + selectedCarTypes.get(i).getSelectedCount();
                        } else {
                            carType += selectedCarTypes.get(i).getTypename() + ":" + selectedCarTypes.get(i).getSelectedCount() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(carType);
            } else {
                if (selectedCarTypes != null) {
                    for (int i = 0; i < selectedCarTypes.size(); i++) {
                        if (i == (selectedCarTypes.size() - 1)) {
                            carType += selectedCarTypes.get(i).getCarno();
                        } else {
                            carType += selectedCarTypes.get(i).getCarno() + ",";
                        }
                    }
                }
                userselectcar_dialog.setText(carType);
            }
        } else {
            if (selectedCarTypes != null) {
                for (int i = 0; i < selectedCarTypes.size(); i++) {
                    if (i == (selectedCarTypes.size() - 1)) {
                        carType += selectedCarTypes.get(i).getCarno();
                    } else {
                        carType += selectedCarTypes.get(i).getCarno() + ",";
                    }
                }
            }
            userselectcar_dialog.setText(carType);
        }
        userselectcar_dialog.setText(carType);
        String selectDriver = "";
        // Driver names are joined by commas with no trailing comma.
        if (driverList != null) {
            for (int i = 0; i < driverList.size(); i++) {
                if (i == (driverList.size() - 1)) {
                    selectDriver += driverList.get(i).getName();
                } else {
                    selectDriver += driverList.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(selectDriver);
        submit_dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent, so its button cannot trigger a
                // second send.
                dialog.dismiss();
                Map<String, String> params = new HashMap<>();
                params.put("sn", applySn);
                // The duration is sent as number and unit joined, e.g. "3" with "day" gives
                // "3day".
                params.put("days", shichang + dateDanwei);
                params.put("organid", rentId);
                params.put("renshu", useperopernum);
                params.put("startusetime", useCarTime);
                params.put("upplace", upLocation);
                params.put("downplace", downlocation);
                params.put("reason", reason);
                params.put("selectcartype", selecCarstTypeStr);
                params.put("selectdriver", selectDriverStr);

                params.put("usepersonphone", phoneNumber);
                params.put("useperson", userNameSelected);
                params.put("flag", flag);
                params.put("user", userIdSelected);
                params.put("beizu", ontheway);
                params.put("index", index);
                params.put("positionType", zhiwuName);
                params.put("rentId", rentIds);
                params.put("rentName", rentNames);
                params.put("vehicleRange", usertype);

                params.put("mfilename_str", picNamesStr);//图片名称
                params.put("mfileurl_str", picIdsStr);//图片地址
                // The use persons picked in UserPersonPicker go as JSON alongside the single
                // selected person.
                params.put("ycrJson", CommonUtils.toJson(userPersonList));
                params.put("viewType", "appCreateView");
                HttpRequestTask requestTask = new HttpRequestTask(getActivity(), null);
                requestTask.setRequestMode(0);
                requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                saveApplyInfo();
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                if (ApplyCarMainActivity.instance != null) {
                                    ApplyCarMainActivity.instance.finish();
                                }
                            } else if ("fail".equals(result)) {
                                DialogUtils.showMessage(getActivity(), message);
                            }
                        }
                    }
                });
                requestTask.execute(ApiConstants.SUBMIT_APPLY_URL, params);
            }
        });
        cancel_dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 拼接选中司机的id，用"|"分隔
     *
     * @param selectedDrivers 选择的司机集合
     */
    private String joinDriverIds(List<DriverModel> selectedDrivers) {
        // Joins driver ids with "|", with no trailing separator; null or empty input gives "".
        String selectDrivers = "";
        if (selectedDrivers != null && selectedDrivers.size() != 0) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == (selectedDrivers.size() - 1)) {
                    selectDrivers += selectedDrivers.get(i).getId();
                } else {
                    selectDrivers += selectedDrivers.get(i).getId() + "|";

                }
            }
        }

        return selectDrivers;
    }

    /**
     * 拼接选中车辆的id，用"|"分隔
     *
     * @param selectedCars 选择的车的集合
     */
    private String joinCarIds(List<CarTypeModel> selectedCars) {
        // Example: ids 7 and 9 give "7|9"; null or empty input gives "".
        String selectCars = "";
        if (selectedCars != null && selectedCars.size() != 0) {
            for (int i = 0; i < selectedCars.size(); i++) {
                if (i == (selectedCars.size() - 1)) {
                    selectCars += selectedCars.get(i).getId();
                } else {
                    selectCars += selectedCars.get(i).getId() + "|";
                }
            }
        }

        return selectCars;
    }

    /**
     * 当指定租车公司，在拼接选择车的列表时，要拼接选择的数量
     */
    private String joinCarIdsWithCount(List<CarTypeModel> selectedCars) {
        // Each entry is "id|count" and entries are separated by commas, with none after the last
        // one.
        String selectCars = "";
        if (selectedCars != null && selectedCars.size() != 0) {
            for (int i = 0; i < selectedCars.size(); i++) {
                if (i == (selectedCars.size() - 1)) {
                    selectCars += selectedCars.get(i).getId() + "|" + selectedCars.get(i).getSelectedCount();
                } else {
                    selectCars += selectedCars.get(i).getId() + "|" + selectedCars.get(i).getSelectedCount() + ",";
                }
            }
        }

        return selectCars;
    }

    /**
     * 判断是否选择的转车
     *
     * @param selectedCars 选择的车的集合
     */
    private boolean hasZhuanche(List<CarTypeModel> selectedCars) {
        // Returns true at the first type whose mark is "1"; null or empty input gives false.
        if (selectedCars != null && selectedCars.size() != 0) {
            for (CarTypeModel carTypeModel : selectedCars
                    ) {
                if ("1".equals(carTypeModel.getIszhuanche())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 拼接选中的准备关联的司机，用于保存在下次进入页面时，可以直接显示司机信息，而不用再手动选择
     *
     * @param selectedDrivers 选择的司机集合
     */
    private String joinDriverInfo(List<DriverModel> selectedDrivers) {
        // Each driver becomes "id|name|img", with entries separated by commas, e.g.
        // "4|N1|u1,8|N2|u2"; null or empty input gives "".
        String selectDrivers = "";
        if (selectedDrivers != null && selectedDrivers.size() != 0) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == (selectedDrivers.size() - 1)) {
                    selectDrivers += selectedDrivers.get(i).getId() + "|";
                    selectDrivers += selectedDrivers.get(i).getName() + "|";
                    selectDrivers += selectedDrivers.get(i).getImg();
                } else {
                    selectDrivers += selectedDrivers.get(i).getId() + "|";
                    selectDrivers += selectedDrivers.get(i).getName() + "|";
                    selectDrivers += selectedDrivers.get(i).getImg() + ",";
                }
            }
        }

        return selectDrivers;
    }

    /**
     * 拼接选中的准备关联的车辆，用于保存在下次进入页面时，可以直接显示车辆信息，而不用再手动选择
     *
     * @param selectedCars 选择的车集合
     */
    private String joinCarInfo(List<CarTypeModel> selectedCars) {
        // Each car becomes six "|"-separated fields (id, type name, plate, image, the "1" mark,
        // law), with entries separated by commas; null or empty input gives "".
        String selectCars = "";
        if (selectedCars != null && selectedCars.size() != 0) {
            for (int i = 0; i < selectedCars.size(); i++) {
                if (i == (selectedCars.size() - 1)) {
                    selectCars += selectedCars.get(i).getId() + "|";
                    selectCars += selectedCars.get(i).getTypename() + "|";
                    selectCars += selectedCars.get(i).getCarno() + "|";
                    selectCars += selectedCars.get(i).getImg() + "|";
                    selectCars += selectedCars.get(i).getIszhuanche() + "|";
                    selectCars += selectedCars.get(i).getLaw();
                } else {
                    selectCars += selectedCars.get(i).getId() + "|";
                    selectCars += selectedCars.get(i).getTypename() + "|";
                    selectCars += selectedCars.get(i).getCarno() + "|";
                    selectCars += selectedCars.get(i).getImg() + "|";
                    selectCars += selectedCars.get(i).getIszhuanche() + "|";
                    selectCars += selectedCars.get(i).getLaw() + ",";
                }
            }
        }

        return selectCars;
    }

    /**
     * 拼接图片地址或图片名称，用"|"分隔
     *
     * @param picNames 图片地址或名称
     * @param split    为 true 时直接拼接，否则在名称后追加序号和".jpg"
     */
    private String joinPictures(List<String> picNames, boolean split) {
        // Example: ids ["a","b"] with split true give "a|b"; names ["N","N"] with split false give
        // "N1.jpg|N2.jpg|", where the number is the 1-based position and every entry, the last
        // included, ends with "|". An empty list gives "".
        String pictureNames = "";
        for (int i = 0; i < picNames.size(); i++) {
            if (i == (picNames.size() - 1)) {
                if (split) {
                    pictureNames += picNames.get(i);
                } else {
                    pictureNames += picNames.get(i) + (i + 1) + ".jpg" + "|";
                }
            } else {
                if (split) {
                    pictureNames += picNames.get(i) + "|";
                } else {
                    pictureNames += picNames.get(i) + (i + 1) + ".jpg" + "|";
                }
            }
        }

        return pictureNames;
    }

    /**
     * 保存申请单信息，用于在用户返回到上一步时，显示之前填写的 申请单 信息
     */
    private void saveApplyInfo() {
        // Writes the form into the preference file "other_apply_car_infor" with flag "true".
        // Passenger count, duration, drop-off, reason and remark are re-read from the views, while
        // department, person, phone, time, unit and pick-up come from the fields submit filled.
        // The driver and car summaries are the ones joined when the pickers returned.
        String useperopernum = personNumEdit.getText().toString().trim();//乘车人数
        String shichang = useCarLongEdit.getText().toString().trim();//用车天数
        String downlocation = downLocationEdit.getText().toString().trim();//下车地址
        String reason = reasonEdit.getText().toString().trim();//用车事由
        String ontheway = remarkEdit.getText().toString().trim();//备注
        Map<String, String> params = new HashMap<>();
        params.put("flag", "true");
        params.put("userid", userIdPref);
        params.put("deptnameSelect", deptName);
        params.put("deptidSelect", deptId);
        params.put("personnameSelect", userNameSelected);
        params.put("personidSelect", userIdSelected);
        params.put("phoneinputSelect", phoneNumber);
        params.put("usecarDateSelect", useCarTime);
        params.put("days", shichang);
        params.put("dateDanweiSelect", dateDanwei);
        params.put("renshu", useperopernum);
        params.put("upplace", upLocation);
        params.put("downplace", downlocation);
        params.put("reason", reason);
        params.put("beizu", ontheway);

        params.put("driverstrsv", driverIdsStr);
        params.put("cartypestrsv", carTypeStr);

        DialogUtils.saveToPreferences(getActivity(), params, "other_apply_car_infor");
    }

    /**
     * The first listener opens the camera and the second the gallery; their labels come from the
     * upload_pic2 and cancel strings, and the remaining arguments are passed to
     * DialogUtils.showAlertDialog as given.
     */
    private void showPicSourceDialog() {
        String camera = DialogUtils.getResString(getActivity(), R.string.upload_pic2);
        String album = DialogUtils.getResString(getActivity(), R.string.cancel);
        DialogUtils.showAlertDialog(getActivity(),
                camera,
                null, new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog c) {
                        takePhoto();
                        c.dismiss();
                    }
                }, new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog c) {
                        pickFromAlbum();
                        c.dismiss();
                    }
                }, album, "", 5);
    }

    /**
     * Gallery pick for any image type; the result comes back with request code 12.
     */
    private void pickFromAlbum() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 12);
    }

    /**
     * With an SD card, asks the camera to write to the fixed file head_photo.jpg in external
     * storage, which the code-11 branch then uploads. Without one, no output is requested and the
     * code-11 branch shows the no-SD toast.
     */
    private void takePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils2.hasSdCard()) {
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            "head_photo.jpg")));
        }
        startActivityForResult(takePhotoIntent, 11);
    }

    /**
     * Counts uploaded pictures; the add button is the only item with flag false.
     */
    private int countFlagged(List<TroubleBean> troubles) {
        int flagCount = 0;
        for (TroubleBean troubleBean : troubles
                ) {
            if (troubleBean.isFlag()) {
                flagCount++;
            }
        }
        return flagCount;
    }

    /**
     * Returns null, not an empty array, for null or empty input.
     */
    private String[] toArray(List<String> photos) {
        String[] photoNames = null;
        if (photos != null && photos.size() != 0) {
            photoNames = new String[photos.size()];
            for (int i = 0; i < photos.size(); i++) {
                photoNames[i] = photos.get(i);
            }
        }
        return photoNames;
    }

    /**
     * Raw AsyncTask, so arguments arrive as Object and are cast. onPreExecute shows a loading
     * dialog on the main thread, doInBackground uploads the file path in params[0] to the URL in
     * params[1] off the main thread, and onPostExecute hands the reply string back to the main
     * thread.
     */
    private class UploadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return upload((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUploadResult((String) result);
        }

        protected String upload(String... params) {
            String fileName = params[0];
            String reqUrl = params[1];
            return FileUtils2.uploadFile(fileName, reqUrl);
        }

        protected void onUploadResult(String result) {
            // The reply is valid only as JSON whose "result" is non-empty and not "sessionfail";
            // that value becomes the picture reference. Null replies, unparsable JSON and rejected
            // results all show the same failure toast.
            DialogUtils.dismissLoadingDialog();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    uploadResult = jsonObj.getString("result");
                    if (!TextUtils.isEmpty(uploadResult) &&
                            !"sessionfail".equals(uploadResult)) {
                        picNamesList.add(getString(R.string.attach_picture));
                        picIdsList.add(uploadResult);
                        // The picture is inserted just before the add button at the last index.
                        // With three pictures (size 4) it takes index 3 and pushes the add button
                        // to index 4, which is removed, capping the grid at four pictures.
                        if (troubleList.size() < 4) {
                            troubleList.add(troubleList.size() - 1, new TroubleBean(true, uploadResult));
                        } else if (troubleList.size() == 4) {
                            troubleList.add(troubleList.size() - 1, new TroubleBean(true, uploadResult));
                            troubleList.remove(4);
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
            DialogUtils.showLoadingDialog(getActivity(), getString(R.string.loadingnow));
        }
    }

    /**
     * Re-enables the previously chosen reason button and disables the tapped one to mark it, then
     * copies its text into the reason field. The position section shows and loads only when the
     * text equals the gongwusuzhou string and areaId equals "0100102105". Every other case hides
     * the section and clears the position choice.
     */
    private class ReasonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            TextView thisView = (TextView) v;
            if (selectedReasonView == null) {
                selectedReasonView = thisView;
            } else {
                selectedReasonView.setEnabled(true);
            }

            selectedReasonView = thisView;
            selectedReasonView.setEnabled(false);
            String option = thisView.getText().toString();
            if (getString(R.string.gongwusuzhou).equals(option)) {
                if ("0100102105".equals(areaId)) {
                    showZhiwuLayout.setVisibility(View.VISIBLE);
                    loadPositionTypes();
                } else {
                    showZhiwuLayout.setVisibility(View.GONE);
                    zhiwuSelected = false;
                    zhiwuName = "";
                }
            } else {
                showZhiwuLayout.setVisibility(View.GONE);
                zhiwuSelected = false;
                zhiwuName = "";
            }
            reasonEdit.setText(option);
        }
    }

    /**
     * Grid adapter over troubleList. In editable mode each uploaded tile loads its picture from
     * picIdsList at the same position, so both lists must stay aligned as described on
     * picNamesList.
     */
    public class TroubleAdapter extends BaseAdapter {
        private List<TroubleBean> troubles;
        private Context context;
        private boolean isReadOnly = false;

        public TroubleAdapter(List<TroubleBean> car, Context ctx, boolean isReadOnly) {
            troubles = car;
            context = ctx;
            this.isReadOnly = isReadOnly;
        }

        @Override
        public int getCount() {
            return (troubles != null) ? troubles.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (troubles != null) ? troubles.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used, so every item reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TroubleBean troubleItem = troubles.get(position);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // A new view is inflated on every call and convertView is not reused.
            convertView = inflater.inflate(R.layout.car_easy_usecar_check_adapter_item, null);

            ImageView troubleImg = (ImageView) convertView.findViewById(R.id.pic_item);
            ImageView removeIconView = (ImageView) convertView.findViewById(R.id.delete);
            final boolean isFlagged = troubleItem.isFlag();
            Log.d("applycar", "flag: " + isFlagged);
            if (!isReadOnly) {
                if (isFlagged) {
                    // Every "https" in the stored reference is replaced with "http" before Glide
                    // loads it, with a loading placeholder until the image arrives.
                    Glide.with(getActivity())
                            .load(picIdsList.get(position).replace("https", "http"))
                            .placeholder(R.mipmap.car_easy_add_loading_icon)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .priority(Priority.IMMEDIATE)
                            .into(troubleImg);
                    removeIconView.setVisibility(View.VISIBLE);
                } else {
                    troubleImg.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    removeIconView.setVisibility(View.GONE);
                }
                removeIconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFlagged) {
                            // Delete example: from [p1,p2,p3,p4] (size 4, no add button) removing
                            // p2 leaves three flagged items, so an add button is appended. From
                            // [p1,p2,p3,add] removing p2 leaves two flagged items and the existing
                            // add button stays. Below four items the picture is simply removed.
                            if (troubleList.size() == 4) {
                                troubleList.remove(position);
                                picIdsList.remove(position);
                                picNamesList.remove(position);
                                int flagCount = countFlagged(troubleList);
                                if (flagCount == 3)
                                    troubleList.add(troubleList.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                            } else if (troubleList.size() < 4) {
                                troubleList.remove(position);
                                picIdsList.remove(position);
                                picNamesList.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                troubleImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFlagged) {
                            int[] screenLocation = new int[2];
                            // On KitKat and later the visible frame's top, the status bar height,
                            // is added to the tile's y position before it is sent to the gallery.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect rect = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                int statusBarHeight = rect.top;
                                v.getLocationOnScreen(screenLocation);
                                screenLocation[1] += statusBarHeight;
                            } else {
                                v.getLocationOnScreen(screenLocation);
                            }
                            v.invalidate();
                            int width = v.getWidth();
                            int height = v.getHeight();
                            // GalleryActivity receives every picture reference, the tapped index
                            // and the tile's screen bounds; overridePendingTransition(0, 0) turns
                            // off the default transition.
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("PHOTO_SOURCE_ID", toArray(picIdsList));
                            intent.putExtras(bundle);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", screenLocation[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", screenLocation[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", width);
                            intent.putExtra("PHOTO_SELECT_H_TAG", height);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        } else {
                            //点击添加按钮时选择图片来源
                            showPicSourceDialog();
                        }
                    }
                });
            } else {
                // Read-only mode shows each item's stored bitmap and never shows the delete icon.
                troubleImg.setImageBitmap(troubles.get(position).getBitmap());
                removeIconView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
