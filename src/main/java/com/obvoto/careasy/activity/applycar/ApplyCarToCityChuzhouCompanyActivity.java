/*
 * Runs a form screen that creates or edits a vehicle-use application and posts it to the server.
 * onCreate reads preferences and intent extras first. It then wires the views and starts requests
 * for departments and the has-zhuanche value, plus the stored application when an sn extra is
 * present. Persons, pickup locations, cars, drivers, the start time and photos arrive later
 * through server callbacks, onActivityResult and a date broadcast, and each writes shared fields
 * such as deptId, personId, models, listDrivers and the three photo lists. submit reads these
 * fields and the views, checks them in a fixed order, and submitOrder sends the order only after
 * its summary dialog is confirmed.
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

/**
 * Implements View.OnClickListener so that onClick below can dispatch, by view id, the fixed form
 * buttons registered in initGlobalClick. The span, unit, department, person and photo controls
 * attach their own listeners instead.
 */
public class ApplyCarToCityChuzhouCompanyActivity extends BaseActivity implements View.OnClickListener {

    private TextView userperson;
    private RelativeLayout selectdriver;
    private LinearLayout dingweilocationicon,dingweilocationicon2;
    private RelativeLayout selectcartype;
    private NoScrollGridView carTypegridView,drivergridView;
    private EditText txt_personnum,txt_usecarlong,ed_beizhu,ed_reason;
    private AutoCompleteTextView down_location;
    /**
     * Drivers shown in drivergridView. fillDrivers and the request-code-1 result each replace the
     * whole list, and at submit it becomes both the bar-joined selectdriver id string and the
     * driver names in the summary dialog.
     */
    private List<DriverModel> listDrivers = new ArrayList<>();
    private TextView txt_usecartime,danwei_time_value;
    private String[] usecarTypes, danweiTimes;
    private LinearLayout ll_user_car_reason;
    /**
     * Current car choice. It holds car types with a selectedCount while carSelectFlag is "1", or
     * specific cars with a carno while it is "0". fillCarTypes or the request-code-0 result fills
     * it, and submit turns it into the selectcartype string.
     */
    private List<CarTypeModel> models;
    /**
     * Handed to the car selection screens and read back from their result together with models;
     * this activity only carries it between those screens.
     */
    private List<CarTypeModel> carTypemodels;
    /**
     * Ids of the drivers already chosen, passed to MySelectDriverActivity as selectIds. It stays
     * null until fillAllApplyData or a driver result sets it.
     */
    private List<String> selectdrivers;
    private DateSelectReceiver dateSelectReceiver;
    private EditText txt_phone;
    private String[] reasons;
    /**
     * Reason chip currently marked as chosen by being disabled; ReasonClickListener enables it
     * again when another chip is tapped.
     */
    private TextView lastTextView;
    /**
     * Sent as vehicleRange. It is the chosen span position plus two, so the first entry gives "2"
     * and the third gives "4".
     */
    private String USECARTYPE;

    private View popView;

    private Button submit;

    private RelativeLayout pop_layout;
    private ListView uplocationlistView;

    private LinearLayout loadingpar;

    /**
     * Time unit that is joined to the duration text, both for the days parameter and for the
     * summary dialog.
     */
    private String danweitime;

    private Context context;
    private ProgressBar progreeeperson;
    private ProgressBar progreeedept;

    private ProgressBar progreeelocation;
    /**
     * Pickup text that submit reads. A location returned from LocationSelectActivity also passes
     * through here, whichever field it ends up in.
     */
    private String upplace;

    private TextView usepersondept;
    /**
     * One popup is reused for every department's person list; each successful person request swaps
     * in a new adapter and a new selection listener.
     */
    DropDownPopup personpopup;

    private ProgressBar viewrefresh;

    private EditText up_location;
    private Button down_location_button;

    /**
     * "1" means models holds car types with counts, and "0" means it holds specific cars. The flag
     * picks the CarTypeAdapter mode and the summary format, and it is sent to the server as flag.
     */
    private String carSelectFlag = "1";
    /**
     * Raw result string of the HAS_ZHUANCHE_URL request, passed on unchanged to the car type
     * screen as haszhuanche.
     */
    private String hasZhuanche;

    /**
     * Center organ id taken from extras or preferences. Whether it is empty decides between the
     * server-checked car type screen and MySelectCarSelfActivity, and also between the two
     * selectcartype string formats.
     */
    private String centeroda;
    private String serverModel;
    private String law;
    private String titleName;

    private PopupWindow popupWindow;
    /**
     * Cache of pickup locations. Once it is non-empty, showPopupWindow reuses it instead of asking
     * the server again. Item clicks index into it, so it must be the same list the adapter was
     * built from.
     */
    private List<UpLocationModel> taskPOJOList = new ArrayList<>();

    private Button common;

    private String deptId;
    private String deptName;
    private String phone;
    private String personId;
    private String userName;

    /**
     * The department response replaces both values and passes them to _setPicker; the "0" defaults
     * only hold until that response arrives.
     */
    private String dayrestrict = "0";
    private String timeLimit = "0";

    private GridView picgrid;

    /**
     * The three photo lists move together. list holds the grid entries: one flagged TroubleBean
     * per photo, plus an unflagged add tile kept last while there are fewer than four photos.
     * picIdList holds each photo's server URL and picurllist a label for it, at the same index as
     * its grid entry.
     */
    private List<String> picurllist = new ArrayList<String>();
    private List<TroubleBean> list = new ArrayList<TroubleBean>();
    private List<String> picIdList = new ArrayList<String>();

    private PicAdapter picAdapter;

    /**
     * Camera output file, rebuilt in the request-code-11 branch at the same path that takePhoto
     * hands to the camera.
     */
    private File mPhotoFile;
    private Uri mUri;
    private String imageurl;
    private boolean pickupDown = false;// 是选择上车地点还是下车地点true为下车

    /**
     * Application number. A non-empty value means a stored application was loaded for editing,
     * which switches the submit request to appEditView.
     */
    private String sn;
    private String organid;
    private String userid_m;
    private String useTime;

    private DatePickerPopup picker;
    /**
     * Set once the date picker has been opened; DateSelectReceiver writes into txt_usecartime only
     * after that.
     */
    private boolean flag = false;

    private TextView usepersonName;
    private TextView selectspan;

    /**
     * Use-car persons picked through UserPersonPicker; the list is serialized to ycrJson when the
     * order is sent.
     */
    private List<UseCarPersonBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_applycar_chuzhou_servicecenter);

        // The order matters here. initPreferences fills phone, reasons, usecarTypes and
        // danweiTimes before initView and the builders below read them. initView must find the
        // views before any listener or adapter is attached to them.
        initPreferences();
        initView();
        initGlobalClick();
        initDateReceiver();
        initUserCarSpanView();
        getdept();
        initUserCarReasonView();
        initPopView();
        initDaYuPopView();
        initActionBar();
        getHasZhuancheFromServer();
        // Loading a stored application ends in fillAllApplyData, which reaches picAdapter through
        // initLisAndUrl; initGridViewPic is what creates that adapter.
        getOrderInfo();
        initGridViewPic();
        initUsePersonPicker();

    }

    /**
     * Binds the form views and creates the date picker and the person popup. It copies the
     * preference phone into txt_phone, so initPreferences has to run before it. The driver row and
     * driver grid are hidden here.
     */
    private void initView() {
        Log.e("ApplyCar","initView");
        context = this;
        progreeelocation = (ProgressBar) findViewById(R.id.progreeelocation);
        progreeedept = (ProgressBar) findViewById(R.id.progreeedept);
        progreeeperson = (ProgressBar) findViewById(R.id.progreeeperson);
        ed_reason = (EditText) findViewById(R.id.ed_reason);
        ll_user_car_reason = (LinearLayout) findViewById(R.id.ll_user_car_reason);

        txt_phone = (EditText) findViewById(R.id.txt_phone);
        txt_usecartime = (TextView) findViewById(R.id.txt_usecartime);
        usepersondept = (TextView) findViewById(R.id.usepersondept);
        up_location = (EditText) findViewById(R.id.up_location);
        common = (Button) findViewById(R.id.btn_common);
        // Created here so that _setPicker, which runs from the department response, can set its
        // timeLimit.
        picker = new DatePickerPopup(this);
        danwei_time_value = (TextView) findViewById(R.id.danwei_time_value);
        dingweilocationicon = (LinearLayout) findViewById(R.id.dingweilocationicon);
        dingweilocationicon2 = (LinearLayout) findViewById(R.id.dingweilocationicon2);
        selectcartype = (RelativeLayout) findViewById(R.id.selectcartype);
        selectdriver = (RelativeLayout) findViewById(R.id.selectdriver);
        carTypegridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
        drivergridView = (NoScrollGridView) findViewById(R.id.drivergridView);

        selectdriver.setVisibility(View.GONE);
        drivergridView.setVisibility(View.GONE);

        txt_personnum = (EditText) findViewById(R.id.txt_personnum);
        txt_usecarlong = (EditText) findViewById(R.id.txt_usecarlong);
        CommonUtils.limitInput(txt_usecarlong,10);
        down_location = (AutoCompleteTextView) findViewById(R.id.down_location);
        ed_beizhu = (EditText) findViewById(R.id.ed_beizhu);
        userperson = (TextView) findViewById(R.id.useperson);
        submit = (Button) findViewById(R.id.submit);
        viewrefresh = (ProgressBar) findViewById(R.id.viewrefresh);
        txt_phone.setText(phone);
        down_location_button = (Button) findViewById(R.id.btn_common_down);
        personpopup = new DropDownPopup(this);
        selectspan = (TextView) findViewById(R.id.usecarspan);


        picgrid = (GridView) findViewById(R.id.picgridview);
        usepersonName = (TextView) findViewById(R.id.usepersonName);
    }

    /**
     * Shows the shared list through a PicAdapter in edit mode. The adapter keeps the same list
     * object, so later inserts and removals only need notifyDataSetChanged.
     */
    private void initGridViewPic(){
        picAdapter = new PicAdapter(list, this, false);
        picgrid.setAdapter(picAdapter);
    }

    /**
     * Routes these views to onClick below; the span, unit, department and person fields get their
     * own listeners elsewhere.
     */
    private void initGlobalClick() {
        txt_usecartime.setOnClickListener(this);
        common.setOnClickListener(this);
        dingweilocationicon.setOnClickListener(this);
        selectcartype.setOnClickListener(this);
        selectdriver.setOnClickListener(this);
        submit.setOnClickListener(this);
        down_location_button.setOnClickListener(this);
        dingweilocationicon2.setOnClickListener(this);
    }
    /**
     * Loads the string arrays and the stored user values, with law defaulting to "1". It then lets
     * the intent extras override them and adds the first photo grid entry.
     */
    private void initPreferences() {
        usecarTypes = getResources().getStringArray(R.array.usecar_list);
        SharedPreferences sClient = DialogUtils.getPreferences(this,
                "user_info_car");
        phone = sClient.getString("phone", "");
        userid_m = sClient.getString("id", "");
        centeroda = sClient.getString("centerOrganid", "");
        organid = sClient.getString("organid", "");
        serverModel = sClient.getString("servermodel", "");
        law = sClient.getString("law", "1");
        danweiTimes = getResources().getStringArray(R.array.datedanwei);
        carTypemodels = new ArrayList<>();
        String orgnano =  sClient.getString("orgnano", "");
        // The comparison of the center organ with orgnano picks which reason list to show. It also
        // sets the static CarEasyApplication.isChuzhou flag, which is shared across the process.
        if(CommonUtils.isSameOrgan(centeroda,orgnano)){
            reasons = getResources().getStringArray(R.array.user_car_reasons_shengzhi);
            CarEasyApplication.isChuzhou = false;
        }else {
            reasons = getResources().getStringArray(R.array.user_car_reasons_chuzhou);
            CarEasyApplication.isChuzhou = true;
        }
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Extras override the preference values. Only serverModel, centeroda and law fall
                // back to preferences when the extra is empty; the other keys take the extra's
                // value as given, including null.
                sn = bundle.getString("sn");
                organid = bundle.getString("organid");
                userid_m = bundle.getString("userid");
                serverModel = bundle.getString("servermodel");
                centeroda = bundle.getString("centerOrganid");
                law = bundle.getString("law");
                titleName = bundle.getString("titlename");

                if(TextUtils.isEmpty(serverModel)){
                    serverModel = sClient.getString("servermodel", "");
                }
                if(TextUtils.isEmpty(centeroda)){
                    centeroda = sClient.getString("centerOrganid", "");
                }
                if(TextUtils.isEmpty(law)){
                    law = sClient.getString("law", "1");
                }

            }
        }
        // Seeds the photo grid with its single add tile. The list therefore starts with one
        // unflagged entry, and the first upload is inserted before it.
        list.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(),
                R.mipmap.car_easy_add_parcar_icon)));
    }

    /**
     * Registers this activity with the shared picker and hands it the current selection. The
     * callback replaces mList with the picked list and shows the summary text the picker supplies.
     */
    private void initUsePersonPicker() {
        UserPersonPicker.getInstance()
                .bind(this)
                .setSelectedList(mList)
                .setCallback(new UserPersonPicker.UsePersonCallback() {

                    @Override
                    public void onPicked(List<UseCarPersonBean> list, String str) {
                        mList = list;
                        usepersonName.setText(str);
                    }
                });
    }
    /**
     * Builds the span dropdown from usecarTypes and preselects the first entry, whose code is "2".
     * Choosing position p shows that entry's text and sets USECARTYPE to p plus two.
     */
    private void initUserCarSpanView() {

        final List<String> spanDetail = new ArrayList<>();

        for (int i = 0; i < usecarTypes.length; i++) {
            String s = usecarTypes[i];
            spanDetail.add(s);
        }

        final OptionListAdapter adapter = new OptionListAdapter(this, spanDetail);

        adapter.setData(spanDetail, 0);
        selectspan.setText(usecarTypes[0]);
        USECARTYPE = "2";

        final DropDownPopup spanpopup = new DropDownPopup(this);
        spanpopup.setAdapter(adapter);
        spanpopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= spanDetail.size()) {
                    final String spane = spanDetail.get(position);
                    selectspan.setText(spane.toString());
                    USECARTYPE = "" + (position + 2);
                }
            }
        });
        selectspan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spanpopup.setWidth(selectspan
                        .getWidth());
                spanpopup.showAsDropDown(selectspan);
            }
        });

    }

    /**
     * A dayrestrict of "2" forces ApiConstants.RESTRICT_TIME_LIMIT onto the picker. Otherwise a
     * non-empty timeLimit is parsed, and a non-numeric value throws NumberFormatException. When
     * both are empty, the picker keeps its own timeLimit.
     */
    private void _setPicker(String limit, String timelimit) {
        if(!TextUtils.isEmpty(limit) && "2".equals(limit)){
            picker.timeLimit = ApiConstants.RESTRICT_TIME_LIMIT;
        }else if(!TextUtils.isEmpty(timelimit)){
            picker.timeLimit = Integer.parseInt(timelimit);
        }
    }

    /**
     * Uses the titlename extra as the title when it is given, otherwise the applycar string, and
     * cuts long titles at the end. The back button finishes the activity.
     */
    private void initActionBar() {
        getActionBar().setCustomView(R.layout.action_bar_back_title);
        TextView titleText = (TextView) getActionBar().getCustomView().findViewById(R.id.actionbar_title);
        if(TextUtils.isEmpty(titleName)){
            titleText.setText(getResources().getString(R.string.applycar));
        }else {
            titleText.setText(titleName);
        }

        titleText.setEllipsize(TextUtils.TruncateAt.END);
        Button leftbutton = (Button) getActionBar().getCustomView().findViewById(R.id.btn_title_back);
        titleText.setFocusable(true);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    }
    /**
     * Inflates one tappable chip per reason string and tags it with its index. Every chip uses a
     * ReasonClickListener, which copies the tapped text into ed_reason.
     */
    private void initUserCarReasonView() {
        Log.e("ApplyCar","initUserCarReasonView");
        for (int i = 0; i < reasons.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            String tag = "" + i;
            tv.setText(reasons[i]);
            tv.setTag(tag);
            tv.setOnClickListener(new ReasonClickListener());
            ll_user_car_reason.addView(view);
        }
    }
    /**
     * Builds the time unit dropdown and shows the first unit, storing it in danweitime at start. A
     * later selection stores the lower-cased text, while fillDateInfo stores the unit exactly as
     * it appears in the array.
     */
    private void initDaYuPopView() {
        final List<String> danwei = new ArrayList<>();
        for (int i = 0; i < danweiTimes.length; i++) {
            String s = danweiTimes[i];
            danwei.add(s);
        }
        final OptionListAdapter danweiadapter = new OptionListAdapter(this, danwei);
        danweiadapter.setData(danwei, 0);
        danwei_time_value.setText(danweiTimes[0]);
        danweitime = danweiTimes[0];
        final DropDownPopup downPopup = new DropDownPopup(this);
        downPopup.setAdapter(danweiadapter);
        downPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= danwei.size()) {
                    final String spane = danwei.get(position);
                    danwei_time_value.setText(spane.toString());
                    danweitime = spane.toLowerCase();
                }
            }
        });
        danwei_time_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downPopup.setWidth(danwei_time_value
                        .getWidth());
                downPopup.showAsDropDown(danwei_time_value);
            }
        });
    }
    /**
     * Records that the picker was opened, which DateSelectReceiver checks before writing the
     * chosen date, and shows the picker at the bottom of the root view.
     */
    private void pickerShow() {
        flag = true;
        picker.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM,
                0, 0);
    }

    /**
     * Asks for the has-zhuanche value of the center organ. A null result map leaves hasZhuanche
     * unchanged.
     */
    private void getHasZhuancheFromServer() {
        Map<String, String> params = new HashMap<>();
        params.put("organid", centeroda);
        HttpRequestTask spinnerTask = new HttpRequestTask(this, viewrefresh);
        spinnerTask.setMode(1);
        spinnerTask.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                if (resultMap != null) {
                    final String str = (String) resultMap.get("result");
                    hasZhuanche = str;
                }
            }
        });
        spinnerTask.execute(ApiConstants.HAS_ZHUANCHE_URL, params);
    }

    /**
     * With an sn extra, loads that application for editing. Otherwise it sets sn to the empty
     * string, which submitOrder treats as a new application.
     */
    private void getOrderInfo() {
        if (!TextUtils.isEmpty(sn)) {
            getApplyInfo(sn);
        }else {
            sn = "";
        }
    }
    /**
     * Requests the department list for the center organ, sending an empty id when none is known.
     * The success response also carries dayrestrict and timeLimit, which configure the date picker
     * before the dropdown is built.
     */
    private void getdept() {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(centeroda)) {
            centeroda = "";
        }
        map.put("organid", centeroda);
        HttpRequestTask spinnerTask = new HttpRequestTask(context, progreeedept);
        spinnerTask.setMode(1);
        spinnerTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(final Map<String, Object> resultMap, Map<String, String> h) {
                final String str = (String) resultMap.get("result");
                if (str.equals("success")) {
                    Log.e("ApplyCar", "gacgacresultMap:" + resultMap);
                    // The model must hold list, dayrestrict and timeLimit; a missing key makes
                    // toString throw NullPointerException.
                    final String model = resultMap.get("model").toString();
                    Map<String, Object> datamap = JsonUtils.toMap(model);
                    String deptList = datamap.get("list").toString();
                    dayrestrict = datamap.get("dayrestrict").toString();
                    timeLimit = datamap.get("timeLimit").toString();

                    _setPicker(dayrestrict,timeLimit);
                    List<SpinnerModel> taskPOJOList2 = JsonUtils.fromJson(deptList, new TypeToken<List<SpinnerModel>>() {
                    });

                    if (taskPOJOList2 != null && taskPOJOList2.size() != 0) {

                        final List<String> detail = new ArrayList<>();

                        for (int i = 0; i < taskPOJOList2.size(); i++) {
                            SpinnerModel organsList = taskPOJOList2.get(i);
                            String s = organsList.getDeptname();
                            detail.add(s);
                        }
                        final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityChuzhouCompanyActivity.this, detail);
                        adapter.setData(detail, 0);
                        // For a new application, the department starts as id "-1" with an empty
                        // name, and the empty name stops submit until the user picks one. When
                        // editing, the values set by fillAllApplyData are kept.
                        if(TextUtils.isEmpty(sn)){
                            deptId = "-1";
                            deptName = "";
                        }
                        final List<SpinnerModel> spinnerModels = taskPOJOList2;
                        final DropDownPopup pop = new DropDownPopup(ApplyCarToCityChuzhouCompanyActivity.this);
                        pop.setAdapter(adapter);
                        pop.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                if (position >= 0 && position <= detail.size()) {
                                    final String spane = detail.get(position);
                                    usepersondept.setText(spane.toString());
                                    // Picking a department clears the chosen person, the person id
                                    // and the phone, then loads that department's persons, so a
                                    // person from another department cannot stay selected.
                                    deptName = "" + spinnerModels.get(position).getDeptname();
                                    deptId = spinnerModels.get(position).getId();
                                    userperson.setText("");
                                    personId = "-1";
                                    userName = "";
                                    phone = "";
                                    userperson.setHint(R.string.selectusecarperson);
                                    getPesonbyDeptid(deptId);
                                }
                            }
                        });
                        usepersondept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pop.setWidth(usepersondept
                                        .getWidth());
                                pop.showAsDropDown(usepersondept);
                            }
                        });
                    }else {
                        DialogUtils.showTip(ApplyCarToCityChuzhouCompanyActivity.this, getString(R.string.nodept));
                    }
                } else {
                    DialogUtils.showTip(ApplyCarToCityChuzhouCompanyActivity.this, resultMap.get("message").toString());
                }
            }
        });
        spinnerTask.execute(ApiConstants.DEPT_LIST_URL, map);
    }


    /**
     * Loads one stored application by sn. The model's apply entry is parsed with Gson into an
     * UpdateOrderBean and copied into the form; a failed result shows the server message instead.
     */
    private void getApplyInfo(String sn) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sn", sn);
        HttpRequestTask spinnerTask = new HttpRequestTask(this, null);
        spinnerTask.setMode(0);
        spinnerTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> h) {
                String str = (String) resultMap.get("result");
                if ( str.equals("success")) {
                    final String model = resultMap.get("model").toString();
                    Map<String, Object> datamap = JsonUtils.toMap(model);
                    String applyMap = datamap.get("apply").toString();
                    Log.e("ApplyCar","applyMap:" + applyMap.toString());
                    Gson gson = new Gson();
                    UpdateOrderBean updateOrderBean = gson.fromJson(applyMap.toString(), UpdateOrderBean.class);
                    if(updateOrderBean != null){
                        Log.e("ApplyCar",updateOrderBean.getDownplace());
                        fillAllApplyData(updateOrderBean);
                    }
                } else {
                    DialogUtils.showTip(ApplyCarToCityChuzhouCompanyActivity.this, resultMap.get("message").toString());
                }
            }
        });
        spinnerTask.execute(ApiConstants.APPLY_INFO_URL, map);
    }

    /**
     * Copies a stored application into the views and shared fields, and empty values leave the
     * current view text alone. A department id also starts the person request for that department.
     * The driver, car and photo helpers each parse their own comma- and bar-separated strings.
     */
    private void fillAllApplyData(UpdateOrderBean updateOrderBean){
        sn = updateOrderBean.getSn();
        String usecarspan = updateOrderBean.getLevel();
        if(!TextUtils.isEmpty(usecarspan)){
        }
        String usecarSpanId = updateOrderBean.getScope();
        if(!TextUtils.isEmpty(usecarSpanId)){
        }
        if(updateOrderBean.getDept() != null){
            String deptstr = updateOrderBean.getDept().getDeptname();
            if(!TextUtils.isEmpty(deptstr)){
                deptName = deptstr;
                usepersondept.setText(deptstr);
            }
            String deptid = updateOrderBean.getDept().getId();
            if(!TextUtils.isEmpty(deptid)){
                deptId = deptid;
                getPesonbyDeptid(deptId);
            }
        }
        String useperson = updateOrderBean.getUseperson();
        // personId takes addUserId even when it is empty, while userName changes only for a
        // non-empty useperson.
        personId = updateOrderBean.getAddUserId();
        if(!TextUtils.isEmpty(useperson)){
            userName = useperson;
            userperson.setText(useperson);
        }
        String usepersonphone = updateOrderBean.getUsepersonphone();
        if(!TextUtils.isEmpty(usepersonphone)){
            txt_phone.setText(usepersonphone);
            phone = usepersonphone;
        }
        String usetime = updateOrderBean.getStartusetime();
        if(!TextUtils.isEmpty(usetime)){
            useTime = usetime;
            txt_usecartime.setText(usetime);
        }
        String renshu = updateOrderBean.getRenshu();
        if(!TextUtils.isEmpty(renshu)){
            txt_personnum.setText(renshu);
        }
        // Splits the stored duration into its number and its unit before the location and reason
        // fields are filled.
        fillDateInfo(updateOrderBean);

        String upplace = updateOrderBean.getUpplace();
        if(!TextUtils.isEmpty(upplace)){
            up_location.setText(upplace);
        }

        String downplace = updateOrderBean.getDownplace();
        if(!TextUtils.isEmpty(downplace)){
            down_location.setText(downplace);
        }

        String userCarReason = updateOrderBean.getReason();
        if(!TextUtils.isEmpty(userCarReason)){
            ed_reason.setText(userCarReason);
        }
        String beizhu = updateOrderBean.getBeizu();
        if(!TextUtils.isEmpty(beizhu)){
            ed_beizhu.setText(beizhu);
        }

        String driverIds = updateOrderBean.getSelectdriver();
        selectdrivers = splitIds(driverIds);
        fillDrivers(updateOrderBean);
        fillCarTypes(updateOrderBean);
        initLisAndUrl(updateOrderBean);

    }

    /**
     * Restores saved photos from two bar-separated strings, one of names and one of URLs. It runs
     * only when both are present, neither is the text "null", and both split to the same count.
     * Each non-empty URL is inserted before the add tile with a matching label and id, and the
     * grid is then cut to four entries. With four photos, for example, [p1,p2,p3,p4,add] loses its
     * add tile.
     */
    private void initLisAndUrl(UpdateOrderBean updateOrderBean) {
        String names = updateOrderBean.getMfilename_str();
        String imageUrl = updateOrderBean.getMfileurl_str();

        if(!TextUtils.isEmpty(names) && !"null".equals(names)
                && !TextUtils.isEmpty(imageUrl) && !"null".equals(imageUrl)){

            String[] imageNames = names.split("\\|");
            String[] imageUrls = imageUrl.split("\\|");
            if(imageNames != null && imageUrls != null && imageUrls.length == imageNames.length){
                for(int i = 0; i < imageNames.length; i++){
                    if(!TextUtils.isEmpty(imageUrls[i]) && !"null".equals(imageUrls[i])){
                        picurllist.add(picurllist.size(),getResources().getString(R.string.attach_picture));
                        picIdList.add(picIdList.size(),imageUrls[i]);
                        list.add(list.size()-1, new TroubleBean(true, imageUrls[i]));
                    }
                }
                if(list !=null && list.size() > 4){
                    for(int i = list.size() - 1; i >= 4; i--){
                        list.remove(i);
                    }
                }
                picAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps the first bar field of each comma-separated driver entry, so "12|A|x,34|B|y" gives
     * ["12","34"]. Null or empty input gives an empty list.
     */
    private List<String> splitIds(String driverIds) {
        List<String> ids = new ArrayList<>();
        if(!TextUtils.isEmpty(driverIds)){
            String[] drivers = driverIds.split(",");
            for(int i = 0; i < drivers.length;i++){
                String[] driver = drivers[i].split("\\|");
                if(driver != null){
                    ids.add(driver[0]);
                }
            }
        }
        return ids;
    }

    /**
     * Splits the stored days text into a number and its unit. The unit is the first or third array
     * entry when the text ends with it, otherwise the second, and the number is the text before
     * the unit. Text with no unit, such as "5", keeps "5" as the number and selects the second
     * unit.
     */
    private void fillDateInfo(UpdateOrderBean updateOrderBean) {
        String times = updateOrderBean.getDays();
        if(!TextUtils.isEmpty(times)){
            String unit;
            String time;
            if(times.endsWith(danweiTimes[0])){
                unit = danweiTimes[0];
            }else if(times.endsWith(danweiTimes[2])){
                unit = danweiTimes[2];
            }else {
                unit = danweiTimes[1];
            }
            if(!TextUtils.isEmpty(unit)){
                danweitime = unit;
                danwei_time_value.setText(unit);
                time = times.indexOf(unit) >= 0 ? times.substring(0, times.indexOf(unit)) : times;
            }else {
                time = null;
            }
            if(!TextUtils.isEmpty(time)){
                txt_usecarlong.setText(time);
            }
        }
    }

    /**
     * Rebuilds models from the stored application. A selectcartype entry must have four bar
     * fields, id|typename|img|count, so "7|T|u|2" gives type T with count 2; a shorter entry
     * throws, as does a count that is not a number. Without car types, each selectcar entry is
     * read as id, an unused field, carno and img, is marked selected with count one, and
     * carSelectFlag becomes "0".
     */
    public void fillCarTypes(UpdateOrderBean updateOrderBean) {
        List<CarTypeModel> carTypeModels = new ArrayList<>();
        String carTypes = updateOrderBean.getSelectcartype();
        if(!TextUtils.isEmpty(carTypes)){
            String[] selectedCars = carTypes.split(",");
            for(int i = 0; i < selectedCars.length; i++){
                String[] types = selectedCars[i].split("\\|");
                CarTypeModel carTypeModel = new CarTypeModel();
                carTypeModel.setId(types[0]);
                carTypeModel.setTypename(types[1]);
                carTypeModel.setImg(types[2]);
                carTypeModel.setSelectedCount(Integer.parseInt(types[3]));
                carTypeModels.add(carTypeModel);
            }
            models = carTypeModels;
            // The adapter flag is false for this type list and true for the car list below, the
            // same pairing onActivityResult uses for carSelectFlag "1" and "0".
            CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, models,false);
            carTypegridView.setAdapter(carTypeAdapter);
        }else {
            String carNos = updateOrderBean.getSelectcar();
            if(!TextUtils.isEmpty(carNos)){
                String[] selectedCars = carNos.split(",");
                for(int i = 0; i < selectedCars.length; i++){
                    String[] types = selectedCars[i].split("\\|");
                    CarTypeModel carTypeModel = new CarTypeModel();
                    carTypeModel.setId(types[0]);
                    carTypeModel.setCarno(types[2]);
                    carTypeModel.setImg(types[3]);
                    carTypeModel.setIsSelected(true);
                    carTypeModel.setSelectedCount(1);
                    carTypeModels.add(carTypeModel);
                }
                models = carTypeModels;
                carSelectFlag = "0";
                CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, models,true);
                carTypegridView.setAdapter(carTypeAdapter);
            }
        }
    }

    /**
     * Each comma-separated driver entry is read as id|name|img, and an entry with fewer fields
     * throws. The new list replaces listDrivers and gets a fresh adapter.
     */
    public void fillDrivers(UpdateOrderBean updateOrderBean) {
        String driverStr = updateOrderBean.getSelectdriver();
        if(!TextUtils.isEmpty(driverStr)){
            String[] selectedDrivers = driverStr.split(",");

            List<DriverModel> drivers = new ArrayList<>();

            for(int i = 0; i < selectedDrivers.length; i++){
                String[] types = selectedDrivers[i].split("\\|");
                DriverModel driverModel = new DriverModel();
                driverModel.setId(types[0]);
                driverModel.setName(types[1]);
                driverModel.setImg(types[2]);
                drivers.add(driverModel);
            }
            listDrivers = drivers;
            DriverAdapter adapter = new DriverAdapter(this, listDrivers);
            drivergridView.setAdapter(adapter);
        }

    }

    /**
     * Works as a toggle. On show it uses the cached locations if there are any and requests them
     * otherwise. pickupDown, set by onClick before this call, decides which field a chosen item
     * fills.
     */
    private void showPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (taskPOJOList != null && taskPOJOList.size() > 0) {
                UpLocationAdapter locationAdapter = new UpLocationAdapter(this, taskPOJOList);
                uplocationlistView.setAdapter(locationAdapter);
            } else {
                getUpLocationList();
            }
        }
    }
    /**
     * Sends no parameters. A non-empty list replaces the cache and the popup's adapter; an empty
     * one shows a notice and closes the popup.
     */
    private void getUpLocationList() {
        HttpRequestTask spinnerTask = new HttpRequestTask(this, loadingpar);
        spinnerTask.setMode(1);
        spinnerTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> h) {
                String str = (String) resultMap.get("result");
                if (str.equals("success")) {
                    String model = resultMap.get("model").toString();
                    Map<String,Object> datamap = JsonUtils.toMap(model);
                    String list = datamap.get("list").toString();
                    List<UpLocationModel> taskPOJOList2 = JsonUtils.fromJson(list, new TypeToken<List<UpLocationModel>>() {
                    });

                    System.out.println("taskPOJOList: " + (taskPOJOList2 == null ? 0 : taskPOJOList2.size()));
                    if (taskPOJOList2 != null && taskPOJOList2.size() != 0) {
                        taskPOJOList = taskPOJOList2;
                        UpLocationAdapter locationAdapter = new UpLocationAdapter(ApplyCarToCityChuzhouCompanyActivity.this, taskPOJOList);
                        uplocationlistView.setAdapter(locationAdapter);
                    } else {
                        showMessage(getString(R.string.nouplocation));
                        dismissPopup();
                    }
                } else {
                    DialogUtils.showTip(ApplyCarToCityChuzhouCompanyActivity.this, resultMap.get("message").toString());
                }
            }
        });
        spinnerTask.execute(ApiConstants.UP_LOCATION_LIST_URL, null);
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 初始化PopupWindowView
     */
    private void initPopView() {

        // The popup is built once here and afterwards only shown or dismissed, so the list view
        // and loading bar fields stay valid for getUpLocationList.
        LayoutInflater mInflater = LayoutInflater.from(this);
        popView = mInflater.inflate(R.layout.car_easy_show_commonlocation, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // Half-transparent black background that dims the area around the list.
        ColorDrawable dw = new ColorDrawable(0x7F000000);
        popupWindow.setBackgroundDrawable(dw);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        pop_layout = (RelativeLayout) popView.findViewById(R.id.pop_layout);
        loadingpar = (LinearLayout) popView.findViewById(R.id.loadingpar);
        uplocationlistView = (ListView) popView.findViewById(R.id.uplocationlistView);
        pop_layout.setOnClickListener(this);
        // A view keeps only one click listener, so this dismissing listener replaces the activity
        // that was set on the line above.
        pop_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        uplocationlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes taskPOJOList, which only lines up because the adapter was
                // built from that same list.
                UpLocationModel upLocationModel = taskPOJOList.get(position);
                if(upLocationModel != null){
                    if(pickupDown){
                        down_location.setText(upLocationModel.getAddress());
                        popupWindow. dismiss();
                    }else {
                        up_location.setText(upLocationModel.getAddress());
                        popupWindow. dismiss();
                    }
                }
            }
        });
    }

    /**
     * Requests the persons of one department, and an id of "-1" skips the request and shows the
     * noperson tip. On success the shared personpopup gets a new list and listener, and userperson
     * becomes clickable to open it.
     */
    private void getPesonbyDeptid(String string) {
        if (!TextUtils.isEmpty("id") && !"-1".equals(string)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deptid", "" + string);
            HttpRequestTask task = new HttpRequestTask(context, progreeeperson);
            task.setMode(1);
            task.setCallback(new HttpRequestTask.ResultCallback() {

                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> h) {
                    Log.e("ApplyCar", "Use car person info resultMap:" + resultMap);
                    String str = (String) resultMap.get("result");
                    if (str.equals("success")) {
                        final List<String> detail = new ArrayList<>();
                        final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityChuzhouCompanyActivity.this, detail);
                        personpopup.setAdapter(adapter);
                        String model = resultMap.get("model").toString();
                        Map<String, Object> datamap = JsonUtils.toMap(model);
                        String list = datamap.get("list").toString();
                        final List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(list, new TypeToken<List<SpinnerModel>>() {
                        });

                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                SpinnerModel organsList = taskPOJOList.get(i);
                                String s = organsList.getRealname();
                                detail.add(s);
                            }
                            adapter.setData(detail, 0);
                            personpopup.setAdapter(adapter);
                            personpopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    if (position >= 0 && position <= detail.size()) {
                                        final String spane = detail.get(position);
                                        userperson.setText(spane.toString());
                                        // A pick fills userName, personId and phone from the
                                        // matching SpinnerModel and writes the phone into
                                        // txt_phone, where submit reads it back.
                                        userName = "" + taskPOJOList.get(position).getRealname();
                                        personId = taskPOJOList.get(position).getId();
                                        phone = taskPOJOList.get(position).getPhone();
                                        txt_phone.setText(phone);
                                    }
                                }
                            });
                            userperson.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    personpopup.setWidth(userperson
                                            .getWidth());
                                    personpopup.showAsDropDown(userperson);
                                }
                            });

                        } else {
                            DialogUtils.showTip(ApplyCarToCityChuzhouCompanyActivity.this, getString(R.string.noperson));
                        }


                    } else {
                        DialogUtils.showTip(ApplyCarToCityChuzhouCompanyActivity.this, resultMap.get("message").toString());
                    }
                }

            });
            task.execute(ApiConstants.DEPT_PERSON_LIST_URL, params);
        }else {
            DialogUtils.showTip(ApplyCarToCityChuzhouCompanyActivity.this, getString(R.string.noperson));
        }
    }


    /**
     * Uses request code 9; onActivityResult reads the location extra and writes it into the field
     * that pickupDown names.
     */
    private void openDetaiSelectPage() {
        Intent intent = new Intent(this,
                LocationSelectActivity.class);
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
     * Pairs with the registration made by initDateReceiver in onCreate; Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDateReceiver();
    }

    /**
     * A car id is passed only when specific cars were chosen (carSelectFlag "0") and exactly one
     * car is chosen with iszhuanche "1"; otherwise carids stays empty. The center organ goes along
     * as rentorganid when present, and the result returns with request code 1.
     */
    private void openDriverSelect() {
        String carids = "";
        if(!TextUtils.isEmpty(carSelectFlag) && "0".equals(carSelectFlag)){
            if(models != null && models.size() == 1){
                String zhuanche = models.get(0).getIszhuanche();
                if(!TextUtils.isEmpty(zhuanche) && "1".equals(zhuanche)){
                    carids = models.get(0).getId();
                }
            }
        }
        Intent intent = new Intent(
                this,
                MySelectDriverActivity.class);
        Bundle bundleObject = new Bundle();
        // The cast needs selectdrivers to be an ArrayList or null; both splitIds and
        // getStringArrayListExtra produce ArrayLists.
        bundleObject.putStringArrayList("selectIds",(ArrayList<String>) selectdrivers);
        bundleObject.putString("userid", userid_m);
        bundleObject.putString("carids", carids);
        if(!TextUtils.isEmpty(centeroda)){
            Log.e("ApplyCar","rent organid is not null");
            bundleObject.putString("rentorganid", centeroda);
        }
        intent.putExtras(bundleObject);
        startActivityForResult(intent, 1);
    }

    /**
     * With a center organ, the server first checks that organ, and only a success result opens the
     * car type screen. Without a center organ, MySelectCarSelfActivity opens directly with
     * carSelect 0. Both return their choice under request code 0.
     */
    private void openCarTypeSelect() {
        if (!TextUtils.isEmpty(centeroda)) {
            Map<String, Object> params = new HashMap<>();
            params.put("serviceOrganId", centeroda);
            HttpRequestTask spinnerTask = new HttpRequestTask(context, null);
            spinnerTask.setMode(0);
            spinnerTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> h) {
                    if (resultMap != null) {
                        String result = (String) resultMap.get("result");
                        if ("success".equals(result)) {
                            Intent intent = new Intent(
                                    ApplyCarToCityChuzhouCompanyActivity.this,
                                    MySelectCarTypePagerActivity.class);
                            // carSelect 1 and the user's organid go as plain extras; the current
                            // selections, the user, the center organ and hasZhuanche go in the
                            // bundle.
                            intent.putExtra("carSelect",1);
                            intent.putExtra("orgId",organid);
                            Bundle bundleObject = new Bundle();
                            bundleObject.putSerializable("selectModels", (Serializable) models);
                            bundleObject.putSerializable("carTypeModels", (Serializable) carTypemodels);
                            bundleObject.putString("userid",userid_m);
                            bundleObject.putString("organid",centeroda);
                            bundleObject.putString("haszhuanche", hasZhuanche);
                            bundleObject.putString("carsignid", "");
                            intent.putExtras(bundleObject);
                            startActivityForResult(intent, 0);
                        }else if("fail".equals(result)){
                            // A fail result offers a confirm dialog whose OK button dials the
                            // number in R.string.cooperphone; any other result does nothing.
                            String authen_name_string = DialogUtils.getResString(ApplyCarToCityChuzhouCompanyActivity.this, R.string.app_name_tip);
                            String gps_string = DialogUtils.getResString(ApplyCarToCityChuzhouCompanyActivity.this, R.string.alerthavecooper);
                            String ok_string = DialogUtils.getResString(ApplyCarToCityChuzhouCompanyActivity.this, R.string.dialog_ok);
                            String cancel_string = DialogUtils.getResString(ApplyCarToCityChuzhouCompanyActivity.this, R.string.cancel);
                            ConfirmDialog.AlertButtonListener submitListener = new ConfirmDialog.AlertButtonListener() {
                                @Override
                                public void onClick(ConfirmDialog dialog) {
                                    dialog.dismiss();
                                    DialogUtils.callPhone(getString(R.string.cooperphone), ApplyCarToCityChuzhouCompanyActivity.this);
                                }
                            };
                            ConfirmDialog.AlertButtonListener cancelListener = new ConfirmDialog.AlertButtonListener() {
                                @Override
                                public void onClick(ConfirmDialog dialog) {
                                    dialog.dismiss();
                                }
                            };
                            DialogUtils.showConfirmDialog(ApplyCarToCityChuzhouCompanyActivity.this, authen_name_string, submitListener, cancelListener, ok_string, cancel_string, gps_string, 3);
                        }
                    }
                }
            });
            spinnerTask.execute(ApiConstants.CHECK_SERVICE_ORGAN_URL, params);
        } else {
            Intent intent = new Intent(this, MySelectCarSelfActivity.class);
            intent.putExtra("carSelect",0);
            Bundle bundleObject = new Bundle();
            bundleObject.putSerializable("selectModels", (Serializable) models);
            bundleObject.putSerializable("carTypeModels", (Serializable) carTypemodels);
            bundleObject.putString("userid",userid_m);
            intent.putExtras(bundleObject);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Request codes are 0 for cars, 1 for drivers, 9 for a location, 11 for the camera and 12 for
     * the gallery. The first three act on any non-null data whatever the resultCode is; the photo
     * codes require RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            listDrivers.clear();
            listDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectdrivers = data.getStringArrayListExtra("selectIds");
            DriverAdapter adapter = new DriverAdapter(this, listDrivers);
            drivergridView.setAdapter(adapter);
        } else if (requestCode == 0 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The returned flag and lists replace the current car state. The adapter mode
                // follows the flag only when a center organ is set; without one it always uses the
                // car mode.
                carSelectFlag = bundle.getString("flag");
                models = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypemodels = (List<CarTypeModel>) bundle
                        .getSerializable("carTypeModels");
                if (!TextUtils.isEmpty(centeroda)) {
                    if (!TextUtils.isEmpty(carSelectFlag) && "1".equals(carSelectFlag)) {
                        CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, models,false);
                        carTypegridView.setAdapter(carTypeAdapter);
                    } else {
                        CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, models,true);
                        carTypegridView.setAdapter(carTypeAdapter);
                    }
                } else {
                    CarTypeAdapter carTypeAdapter = new CarTypeAdapter(this, models,true);
                    carTypegridView.setAdapter(carTypeAdapter);
                }
            }
        } else if (requestCode == 9 && data != null) {
            // Writes the returned location into the drop-off field when pickupDown is true,
            // otherwise into the pickup field.
            upplace = data.getStringExtra("location");
            if(pickupDown){
                down_location.setText(upplace);
            }else {
                up_location.setText(upplace);
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getData() != null) {
                    // When the result has no data Uri, the mUri stored from an earlier pick is the
                    // one converted and uploaded.
                    mUri = data.getData();
                }
            }
            File file = FileUtils2.uriToFile(mUri, this);
            new UploadPicTask().execute(new String[]{file.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL});

        } else if (requestCode == 11
                && resultCode == Activity.RESULT_OK) {
            // The camera wrote to the fixed head_photo.jpg path that takePhoto set, so the same
            // path is rebuilt here and uploaded.
            if (FileUtils2.hasSdCard()) {
                mPhotoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
                new UploadPicTask().execute(new String[]{mPhotoFile.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL});
            } else {
                showMessage(getString(R.string.nosdcard));
            }
        }
    }

    /**
     * The location buttons set pickupDown before opening either the map page or the
     * common-location popup: false targets the pickup field and true the drop-off field.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.txt_usecartime:
                pickerShow();
                break;
            case R.id.dingweilocationicon:
                pickupDown = false;
                openDetaiSelectPage();
                break;
            case R.id.btn_common:
                pickupDown = false;
                showPopupWindow();
                break;
            case R.id.dingweilocationicon2:
                pickupDown = true;
                openDetaiSelectPage();
                break;
            case R.id.btn_common_down:
                pickupDown = true;
                showPopupWindow();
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


    /**
     * 初始化时间选择器相关数据
     */
    private void initDateReceiver() {
        // Registered in onCreate and released in onDestroy; the chosen time arrives in the
        // broadcast's date extra.
        IntentFilter dateSelectFilter = new IntentFilter();
        dateSelectFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateSelectReceiver = new DateSelectReceiver();
        registerReceiver(dateSelectReceiver, dateSelectFilter);
    }

    private void unregisterDateReceiver() {
        unregisterReceiver(dateSelectReceiver);
    }

    /**
     * 创建广播接收器
     * <p/>
     * 广播接收时间选择器选中的时间
     */
    private class DateSelectReceiver extends BroadcastReceiver {

        /**
         * useTime always takes the broadcast date, but the label shows it only after pickerShow
         * has set flag. submit later reads the label, not useTime.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.zkml.careasydriverapp.dateselectaction")) {
                useTime = intent.getStringExtra("date");
                Log.e("ApplyCar","str_timeSelected:" + useTime);
                Log.e("ApplyCar", "flag:" + flag);
                if (flag) {
                    txt_usecartime.setText(useTime);
                }
            }
        }
    }

    /**
     * With isId true, the entries are joined with bars, so ["a","b"] gives "a|b". With isId false,
     * each label gets its one-based index and .jpg to form a file name. An empty list gives the
     * empty string.
     */
    private String getPicName(List<String> urllist,boolean isId){
        String picname = "";
        for(int i = 0; i < urllist.size(); i++){
            if(i != urllist.size() -1){
                if(isId){
                    picname += urllist.get(i) + "|";
                }else {
                    picname += urllist.get(i) + (i + 1) + ".jpg" +"|";
                }
            }else {
                if(isId){
                    picname +=urllist.get(i);
                }else {
                    picname += urllist.get(i) + (i + 1) + ".jpg" +"|";
                }
            }
        }
        return picname;
    }
    /**
     * Reads the views and shared fields, then builds the driver, photo and car strings. It checks
     * the required values in a fixed order and shows the message for the first one missing.
     * Remark, drivers and photos are optional. Car types use the id|count form when a center organ
     * is set and the bar-joined id form otherwise.
     */
    private void submit() {
        String usecarspan = selectspan.getText().toString().trim();
        phone = txt_phone.getText().toString().trim();
        useTime = txt_usecartime.getText().toString().trim();
        final String personnum = txt_personnum.getText().toString().trim();
        final String usetime = txt_usecarlong.getText().toString().trim();
        upplace = up_location.getText().toString().trim();
        String downplace = down_location.getText().toString().trim();
        String reason = ed_reason.getText().toString().trim();
        final String beizu = ed_beizhu.getText().toString().trim();
        String selectdriver = joinDriverIds(listDrivers);
        final String mfileurl_str = getPicName(picIdList,true);
        final String mfilename_str = getPicName(picurllist,false);
        //车辆以id的方式传递过去
        String selectcartype;
        if(!TextUtils.isEmpty(centeroda)){
            selectcartype = getSelectcartypesRent(models);
        }else {
            selectcartype = getSelectcartypes(models);
        }
        isZhuancheOnly(models);
        // A new form has deptId "-1", which is not empty, so it is the empty deptName that
        // triggers the department message.
        if (TextUtils.isEmpty(deptId)||TextUtils.isEmpty(deptName)) {
            showMessage(getString(R.string.deptapplynotnull));
        }else if(TextUtils.isEmpty(userName)){
            showMessage(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(useTime)) {
            showMessage(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(personnum)) {
            showMessage(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(usetime)) {
            showMessage(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(upplace)) {
            showMessage(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downplace)) {
            showMessage(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showMessage(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(selectcartype)) {
            showMessage(getString(R.string.carnull));
        }else {
            submitOrder(mfilename_str,mfileurl_str,USECARTYPE,usecarspan,deptId,deptName,personId,userName,phone,useTime,personnum,usetime,danweitime,upplace,downplace,reason,beizu,selectcartype,selectdriver);
        }
    }

    /**
     * Shows the summary dialog and sends the order only when its confirm button is pressed. The
     * parameters follow submit's argument order: request is USECARTYPE, leavel the span text,
     * driverno the remark, carnos the car string and selectdrivers the driver ids.
     */
    private void submitOrder(final String mfilename_str,final String mfileurl_str,final String request, final String leavel, final String off_dept, final String off_deptname, final String off_user, final String off_username, final String off_contact_phone,
                             final String useTime,final String usepersonnum,final String usedate, final String danwei,final String upPlace,final String downPlace,
                             final String reason,final String driverno,final String carnos,final String selectdrivers) {
        // mCurrentTab is read from the currentposition preferences and sent to the server as
        // index.
        SharedPreferences sp = getSharedPreferences("currentposition", MODE_PRIVATE);
        final String mCurrentTab = sp.getString(
                "mCurrentTab", "");
        Log.e("ApplyCarTab","mCurrentTab: " + mCurrentTab);
        final View view = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog dialog = DialogUtils.createDialog(this, view, getString(R.string.orderdetails), 1.0f, 0.5f);
        LinearLayout showprovice = (LinearLayout)view.findViewById(R.id.showprovice);
        TextView usercarspan_dialog = (TextView)view.findViewById(R.id.usercarspan_dialog);
        TextView userdepte_dialog = (TextView)view.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView)view.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView)view.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView)view.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView)view.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog = (TextView)view.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView)view.findViewById(R.id.useruplocation_dialog);

        TextView userdowmlocation_dialog = (TextView)view.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason_dialog = (TextView)view.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog = (TextView)view.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcar_dialog = (TextView)view.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver_dialog = (TextView)view.findViewById(R.id.userselectdriver_dialog);
        RelativeLayout selectdriver_dialog = (RelativeLayout)view.findViewById(R.id.selectdriver_dialog);
        // The driver row of the dialog is hidden, so the driver names set further down land on a
        // hidden view.
        selectdriver_dialog.setVisibility(View.GONE);
        userselectdriver_dialog.setVisibility(View.GONE);
        final Button submit_dialog = (Button) view.findViewById(R.id.submit_dialog);
        final Button cancel_button =(Button) view.findViewById(R.id.cancel_button);
        usercarspan_dialog.setText(leavel);
        userdepte_dialog.setText(off_deptname);
        userperson_dialog.setText(off_username);
        userpersonphone_dialog.setText(off_contact_phone);
        usercartime_dialog.setText(useTime);
        userpersonnum_dialog.setText(usepersonnum);
        usercarlong_dialog.setText(usedate + danwei);
        useruplocation_dialog.setText(upPlace);
        userdowmlocation_dialog.setText(downPlace);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(driverno);

        String carTypeName = "";
        String driverName = "";

        // The car line shows typename:count pairs for a type choice with a center organ, such as
        // "T:2,U:1", and comma-joined car numbers in every other case.
        if(!TextUtils.isEmpty(centeroda)){
            if("1".equals(carSelectFlag)){
                if(models != null){
                    for(int i = 0; i < models.size();i++){
                        if(i == models.size() -1){
                            carTypeName += models.get(i).getTypename() +":" + models.get(i).getSelectedCount() ;
                        }else {
                            carTypeName += models.get(i).getTypename() + ":"+models.get(i).getSelectedCount() + "," ;
                        }
                    }
                }
                userselectcar_dialog.setText(carTypeName);
            }else {
                if(models != null){
                    for(int i = 0; i < models.size();i++){
                        if(i == models.size() -1){
                            carTypeName += models.get(i).getCarno() ;
                        }else {
                            carTypeName += models.get(i).getCarno() + "," ;
                        }
                    }
                }
                userselectcar_dialog.setText(carTypeName);
            }
        }else {
            if(models != null){
                for(int i = 0; i < models.size();i++){
                    if(i == models.size() -1){
                        carTypeName += models.get(i).getCarno() ;
                    }else {
                        carTypeName += models.get(i).getCarno() + "," ;
                    }
                }
            }
            userselectcar_dialog.setText(carTypeName);
        }

        if(listDrivers != null){
            for(int i = 0; i < listDrivers.size();i++){
                if(i == listDrivers.size() -1){
                    driverName += listDrivers.get(i).getName() ;
                }else {
                    driverName += listDrivers.get(i).getName() + "," ;
                }
            }
        }
        userselectdriver_dialog.setText(driverName);
        submit_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, Object> params = new HashMap<>();
                // An empty sn marks a new application (appCreateView); a loaded sn is sent back
                // with appEditView.
                if(TextUtils.isEmpty(sn)){
                    params.put("sn", "");
                    params.put("viewType", "appCreateView");
                }else {
                    params.put("sn", sn);
                    params.put("viewType", "appEditView");
                }
                // days is the duration text joined directly to the unit, the same form that
                // fillDateInfo splits when an application is reloaded.
                params.put("days", usedate + danwei);
                params.put("organid", centeroda);
                params.put("renshu",usepersonnum);
                params.put("startusetime",useTime);
                params.put("upplace",upPlace);
                params.put("downplace",downPlace);
                params.put("reason",reason);
                params.put("selectcartype",carnos);
                params.put("selectdriver",selectdrivers);
                params.put("usepersonphone",off_contact_phone);
                params.put("useperson",off_username);

                params.put("flag",carSelectFlag);
                params.put("user",off_user);
                params.put("beizu",driverno);
                params.put("index",mCurrentTab);
                params.put("vehicleRange",request);
                params.put("mfilename_str",mfilename_str);
                params.put("mfileurl_str",mfileurl_str);
                // The persons picked through UserPersonPicker travel as JSON alongside the single
                // contact person fields.
                params.put("ycrJson",CommonUtils.toJson(mList));

                HttpRequestTask task = new HttpRequestTask(ApplyCarToCityChuzhouCompanyActivity.this, null);
                task.setMode(0);
                task.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> h) {
                        // On success the server message shows as a toast and the screen closes. On
                        // fail the message shows as a tip. A null map or any other result leaves
                        // the screen as it is.
                        if (resultMap != null) {
                            String str = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(str)) {
                                Toast.makeText(ApplyCarToCityChuzhouCompanyActivity.this, message,
                                               Toast.LENGTH_SHORT).show();
                                ApplyCarToCityChuzhouCompanyActivity.this.finish();
                            } else if ("fail".equals(str)) {
                                DialogUtils.showTip(ApplyCarToCityChuzhouCompanyActivity.this, message);
                            }
                        }
                    }
                });
                task.execute(ApiConstants.SUBMIT_APPLY_URL, params);
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Joins driver ids with bars, so drivers d1 and d2 give "d1|d2"; null or empty input gives "".
     */
    private String joinDriverIds(List<DriverModel> listDrivers) {
        String car = "";
        if (listDrivers != null && listDrivers.size() != 0) {
            for (int i = 0; i < listDrivers.size(); i++) {
                if (i == listDrivers.size() - 1) {
                    car += listDrivers.get(i).getId();
                } else {
                    car += listDrivers.get(i).getId() + "|";
                }
            }
        }
        return car;
    }

    /**
     * Builds id|count entries joined by commas. Types 7 with count 2 and 9 with count 1 give
     * "7|2,9|1"; null or empty input gives "".
     */
    private String getSelectcartypesRent(List<CarTypeModel> models) {
        String car = "";
        if(models != null && models.size() != 0){
            for(int i = 0; i < models.size(); i++){
                if(i == models.size()-1){
                    car += models.get(i).getId() + "|"+models.get(i).getSelectedCount();
                }else {
                    car += models.get(i).getId() + "|"+models.get(i).getSelectedCount() + ",";
                }
            }
        }
        return car;
    }

    /**
     * Joins the ids with bars, so cars 7 and 9 give "7|9"; null or empty input gives "".
     */
    private String getSelectcartypes(List<CarTypeModel> models) {
        String car = "";
        if(models != null && models.size() != 0){
            for(int i = 0; i < models.size(); i++){
                if(i == models.size()-1){
                    car += models.get(i).getId();
                }else {
                    car += models.get(i).getId() + "|";
                }
            }
        }
        return car;
    }
    /**
     * Returns true at the first model whose iszhuanche is "1"; null or empty input gives false.
     */
    private boolean isZhuancheOnly(List<CarTypeModel> models) {
        boolean ifZhuanche = false;
        if(models != null && models.size() != 0){
            for(CarTypeModel car : models){
                String iszhuan = car.getIszhuanche();
                if("1".equals(iszhuan)){
                    ifZhuanche = true;
                    break;
                }
            }
        }
        return ifZhuanche;
    }


    /**
     * Makes the chips act as a single choice. The previously chosen chip is enabled again, the
     * tapped one is disabled to mark the choice, and its text is copied into ed_reason.
     */
    private class ReasonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if(lastTextView == null){
                lastTextView = tv;
            }else{
                lastTextView.setEnabled(true);
            }
            lastTextView = tv;
            lastTextView.setEnabled(false);
            String str = tv.getText().toString();
            ed_reason.setText(str);
        }
    }
    /**
     * Uploads one file off the main thread, with params holding the local path and the upload URL.
     * A loading dialog opens before the upload and closes when it finishes.
     */
    @SuppressWarnings("rawtypes")
    private class UploadPicTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] params) {
            return uploadFile((String[])params);
        }

        @Override
        protected void onPostExecute(Object str) {
            onUploadResult((String)str);
        }

        protected String uploadFile(String... params) {
            return FileUtils2.uploadFile(params[0], params[1]);
        }

        protected void onUploadResult(String response) {
            DialogUtils.dismissLoading();
            if(response != null){
                try {
                    JSONObject json = new JSONObject(response);
                    // The result field holds the stored image URL; an empty value or "sessionfail"
                    // counts as a failed upload.
                    imageurl = json.getString("result");
                    if(!TextUtils.isEmpty(imageurl) && !"sessionfail".equals(imageurl)){
                        picurllist.add(picurllist.size(),getResources().getString(R.string.attach_picture));
                        picIdList.add(picIdList.size(),imageurl);
                        // With fewer than four entries, the photo goes in before the add tile. At
                        // exactly four, [p1,p2,p3,add] becomes [p1,p2,p3,p4,add], and removing
                        // index 4 drops the add tile, leaving four photos and nothing to tap to
                        // add more.
                        if(list.size() < 4){
                            list.add(list.size()-1, new TroubleBean(true, imageurl));
                        }else if(list.size() == 4){
                            list.add(list.size()-1, new TroubleBean(true, imageurl));
                            list.remove(4);
                        }
                        picAdapter.notifyDataSetChanged();
                        showMessage(getString(R.string.shangchuansuccess));
                    }else {
                        showMessage(getString(R.string.shangchuanfail));
                    }
                } catch (JSONException e) {
                    // A response that is not JSON, or that lacks result, only prints the stack
                    // trace; no message is shown.
                    e.printStackTrace();
                }
            }else {
                showMessage(getString(R.string.shangchuanfail));
            }
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showLoading(ApplyCarToCityChuzhouCompanyActivity.this, getString(R.string.loadingnow));
        }
    }
    /**
     * Grid adapter over the shared photo list. Photo entries load their image from picIdList at
     * the same position and show a delete icon, and the unflagged entry shows the add icon. This
     * activity builds it with isReadOnly false; the read-only branch shows each entry's bitmap.
     */
    public class PicAdapter extends BaseAdapter{
        private List<TroubleBean> list;
        private Context context;
        /**
         * 只读
         */
        private boolean isReadOnly = false;

        public PicAdapter(List<TroubleBean> list, Context context, boolean isReadOnly) {
            this.list = list;
            this.context = context;
            this.isReadOnly = isReadOnly;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return list != null ? list.get(arg0) : null ;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {
            final TroubleBean bean = list.get(arg0);
            // A new row is inflated on every call instead of reusing the passed view, so each row
            // gets fresh listeners bound to its own position.
            arg1 = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
            ImageView iv = (ImageView) arg1.findViewById(R.id.pic_item);
            ImageView ivdelete = (ImageView) arg1.findViewById(R.id.delete);
            final boolean flag = bean.isFlag();
            Log.d("PicAdapter", "flag: " + flag);
            if (!isReadOnly) {
                if(flag){
                    // Glide loads the URL with a loading placeholder, caches the source data on
                    // disk and requests immediate priority.
                    Glide.with(ApplyCarToCityChuzhouCompanyActivity.this).load(picIdList.get(arg0)).placeholder(R.mipmap.car_easy_add_loading_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE).into(iv);
                    ivdelete.setVisibility(View.VISIBLE);
                }else {
                    iv.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    ivdelete.setVisibility(View.GONE);
                }
                ivdelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(flag){
                            // Deleting from a full grid of four photos leaves three, so the add
                            // tile is appended again. From [p1,p2,p3,add] a delete only removes
                            // the photo, because the add tile is still there. All three lists drop
                            // the same index so that they stay aligned.
                            if(list.size() == 4){
                                list.remove(arg0);
                                picIdList.remove(arg0);
                                picurllist.remove(arg0);
                                int picNum = countFlag(list);
                                if(picNum == 3){
                                    list.add(list.size(),new TroubleBean(false, BitmapFactory.decodeResource(getResources(),
                                            R.mipmap.car_easy_add_parcar_icon)));
                                }
                            }else if(list.size() < 4){
                                list.remove(arg0);
                                picIdList.remove(arg0);
                                picurllist.remove(arg0);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the add tile asks for a photo source. Tapping a photo opens
                        // GalleryActivity with all URLs, the tapped position and the view's bounds
                        // on screen.
                        if (!flag) {
                            showPicSourceDialog();
                        } else {
                            int[] pos = new int[2];
                            // From KITKAT on, the status bar height taken from the visible frame
                            // is added to the view's y position before it is passed on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect frame = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                                int statusBarHeight = frame.top;
                                v.getLocationOnScreen(pos);
                                pos[1] += statusBarHeight;
                            } else {
                                v.getLocationOnScreen(pos);
                            }
                            v.invalidate();
                            int width = v.getWidth();
                            int height = v.getHeight();
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("PHOTO_SOURCE_ID", toStringArray(picIdList));
                            intent.putExtras(bundle);
                            intent.putExtra("PHOTO_SELECT_POSITION", arg0);
                            intent.putExtra("PHOTO_SELECT_X_TAG", pos[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", pos[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", width);
                            intent.putExtra("PHOTO_SELECT_H_TAG", height);
                            // The transition animation is switched off right after the start, so
                            // the gallery can animate from the bounds it was given.
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    }
                });
            }else {
                iv.setImageBitmap(list.get(arg0).getBitmap());
                ivdelete.setVisibility(View.GONE);
            }
            return arg1;
        }
    }

    /**
     * The first listener starts the camera and the second the gallery picker; each also dismisses
     * the dialog.
     */
    private void showPicSourceDialog() {
        String keyword2 = DialogUtils.getResString(ApplyCarToCityChuzhouCompanyActivity.this, R.string.upload_pic2);
        String takephoto_string = DialogUtils.getResString(ApplyCarToCityChuzhouCompanyActivity.this, R.string.cancel);
        DialogUtils.showChoiceDialog(ApplyCarToCityChuzhouCompanyActivity.this, keyword2, null, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                takePhoto();
                dialog.dismiss();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                pickImageFromGallery();
                dialog.dismiss();
            }
        }, takephoto_string, "", 5);
    }
    /**
     * 从相册选择图片
     */
    private void pickImageFromGallery() {
        // Request code 12 brings the picked image's Uri back to onActivityResult, which uploads
        // it.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,
                12);
    }
    /**
     * 打开摄像头拍照
     */
    private  void takePhoto() {
        // With external storage present, the camera is told to write head_photo.jpg there, and
        // request code 11 then uploads that same file. Without storage no output is set, and the
        // result branch shows the nosdcard message.
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils2.hasSdCard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent,
                11);
    }
    /**
     * Copies the URLs into an array for the gallery extra; a null or empty list gives null rather
     * than an empty array.
     */
    private String[] toStringArray(List<String> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        String[] ids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }
    /**
     * Counts the photo entries and skips the add tile; the delete handler uses the count to decide
     * whether the add tile must come back.
     */
    private int countFlag(List<TroubleBean> onceList) {
        int i = 0;
        for (TroubleBean troubleBean : onceList) {
            if (troubleBean.isFlag()) {
                i++;
            }
        }
        return i;
    }
}
