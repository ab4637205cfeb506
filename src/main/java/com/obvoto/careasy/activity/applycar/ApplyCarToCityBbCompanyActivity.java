/*
 * Collects a car application form, fills it from an existing order when an order number arrives in
 * the intent, and posts it to the order submit endpoint after a confirmation dialog. onCreate
 * reads preferences and intent extras, binds the views, then starts HttpRequestTask loads for
 * departments, shenhe and qianpi lists, the zhuanche flag and the order detail; their callbacks
 * install drop-down popups and write shared selection fields such as deptId, usePersonId,
 * shenheUserId and qianpiUserId. Car, driver, map-location and photo pickers are separate
 * activities whose results come back through onActivityResult, keyed by request codes 0, 1, 9, 11
 * and 12. Attachments live in troubleList for the grid and in picUrls and picNames for submission,
 * and the upload task, loadAttachments and the grid's delete button update all three together.
 * submit checks the fields in a fixed order and passes joined strings to showConfirmDialog, which
 * builds the request parameters.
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
import com.obvoto.careasy.activity.RegisterActivity;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.ShenheyuanBean;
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

public class ApplyCarToCityBbCompanyActivity extends BaseActivity implements View.OnClickListener {
    private TextView useTimeView, deptView, shenheSpan, qianpiSpan,useCarSpan;
    private EditText personNumEdit, useCarLongEdit, upLocationEdit, remarkEdit, phoneEdit;
    private AutoCompleteTextView downLocationEdit;
    private Button submitButton, commonUpButton, commonDownButton;
    /**
     * useCarType holds the code sent as vehicleRange: "2" for the first entry of the use-car
     * drop-down, "3" for the second, and so on. useCarTime, location and phone are overwritten
     * from their views each time submit runs.
     */
    private String useCarTime, location, deptId, deptName, usePersonName, phone, usePersonId, orderSn,useCarType;
    private String centerOrganId, userId, organId;
    private LinearLayout locationIconLayout,locationIconLayout2, reasonLayout, shenheLayout, qianpiLayout;
    private DatePickerPopup timePopup;
    private RelativeLayout selectCarTypeLayout, selectDriverLayout;
    private NoScrollGridView carTypeGrid, driverGrid;
    private List<DriverModel> drivers = new ArrayList<>();
    private List<UpLocationModel> upLocations = new ArrayList<>();
    private View upLocationView;
    private PopupWindow upLocationPopup;
    private RelativeLayout upLocationPopupLayout;
    private LinearLayout upLocationLoading;
    private ListView upLocationList;
    private Context appContext;
    private boolean isDownLocation = false;
    private String titleName;
    private GridView picGrid;
    private String serverModel;
    private ProgressBar locationProgress;
    /**
     * Defaults to "1"; fillCarTypes sets "0" when the order carried individual cars (selectcar)
     * instead of car types, and the car pickers return their own value under "flag". The confirm
     * dialog lists type names with counts for "1" and car numbers otherwise, and the value is sent
     * as the flag parameter.
     */
    private String carSelectFlag = "1";
    private String zhuancheFlag;
    private String shenheUserId, qianpiUserId;
    private List<String> shenheNames;
    private List<String> qianpiNames;
    /**
     * Both start as "0" and are replaced by the department load, which passes them to applyLevel
     * to set the date picker's day limit.
     */
    private String dayRestrict = "0";
    private String timeLimit = "0";
    private List<CarTypeModel> carTypeModels;
    private List<CarTypeModel> selectedCarTypes;
    private ProgressBar shenheProgress, qianpiProgress, deptProgress, personProgress, refreshProgress;
    /**
     * Filled from R.array.datedanwei; fillDays reads indexes 0, 1 and 2, so the array must have at
     * least three entries.
     */
    private String[] dayUnits;
    private TextView dayUnitView;
    private String dayUnit;

    /**
     * Ids of drivers already chosen, handed to the driver picker so it can preselect them; set
     * from an order's selectdriver string or from the picker's result.
     */
    private List<String> selectedDriverIds;
    private String[] reasons;
    private EditText reasonEdit;

    /**
     * 上一个被点击的用车事由按钮，用于恢复其可点击状态，使当前选中项不可重复点击。
     */
    private TextView lastReasonView;
    private boolean dateSelectFlag = false;
    private TroubleAdapter troubleAdapter;
    private TextView usePersonNameView;
    /**
     * Replaced by UserPersonPicker's callback and sent as JSON under ycrJson on submit; starts
     * empty, so a new order sends an empty list.
     */
    private List<UseCarPersonBean> useCarPersons = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_applycar_bengbu);
        // The order of these calls matters: loadPrefs reads carUseTypes, reasons and dayUnits and
        // the intent's title and order number, which initCarTypeSpinner, initReasons, initDayUnit
        // and initActionBar then use; initView sets appContext before loadDepts passes it to
        // HttpRequestTask. loadOrder runs before initAdapter, and its result reaches
        // loadAttachments, which calls troubleAdapter.notifyDataSetChanged, so that callback must
        // not run before initAdapter has set troubleAdapter.
        loadPrefs();
        initView();
        setListeners();
        initActionBar();
        registerDateReceiver();
        initCarTypeSpinner();
        loadDepts();
        initReasons();
        initUpLocationPopup();
        loadShenhe();
        loadQianpi();
        initDayUnit();
        loadZhuancheFlag();
        loadOrder();
        initAdapter();
        loadUsePersons();
    }




    private void initView() {
        Log.e("gac", "initView");
        // appContext must be set here because loadDepts and loadUsePersonsByDept build their
        // HttpRequestTask with it.
        appContext = this;
        deptProgress = (ProgressBar)findViewById(R.id.progreeedept);
        personProgress = (ProgressBar)findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar)findViewById(R.id.progreeelocation);
        shenheProgress = (ProgressBar)findViewById(R.id.pb_shenhe);
        reasonEdit = (EditText)findViewById(R.id.ed_reason);
        reasonLayout = (LinearLayout)findViewById(R.id.ll_user_car_reason);
        phoneEdit = (EditText)findViewById(R.id.txt_phone);
        useTimeView = (TextView)findViewById(R.id.txt_usecartime);
        deptView = (TextView)findViewById(R.id.usepersondept);
        upLocationEdit = (EditText)findViewById(R.id.up_location);
        commonUpButton = (Button)findViewById(R.id.btn_common);
        timePopup = new DatePickerPopup(this);
        dayUnitView = (TextView)findViewById(R.id.danwei_time_value);
        locationIconLayout = (LinearLayout)findViewById(R.id.dingweilocationicon);
        locationIconLayout2 = (LinearLayout)findViewById(R.id.dingweilocationicon2);
        selectCarTypeLayout = (RelativeLayout)findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout)findViewById(R.id.selectdriver);
        carTypeGrid = (NoScrollGridView)findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView)findViewById(R.id.drivergridView);
        personNumEdit = (EditText)findViewById(R.id.txt_personnum);
        useCarLongEdit = (EditText)findViewById(R.id.txt_usecarlong);
        // Limits the duration field to 10 characters.
        CommonUtils.setMaxLength(useCarLongEdit, 10);
        downLocationEdit = (AutoCompleteTextView)findViewById(R.id.down_location);
        remarkEdit = (EditText)findViewById(R.id.ed_beizhu);
        usePersonView = (TextView)findViewById(R.id.useperson);
        submitButton = (Button)findViewById(R.id.submit);
        shenheSpan = (TextView)findViewById(R.id.shenhespan);
        refreshProgress = (ProgressBar)findViewById(R.id.viewrefresh);
        qianpiProgress = (ProgressBar)findViewById(R.id.pb_qianpi);
        qianpiSpan = (TextView)findViewById(R.id.qianpispan);
        qianpiLayout = (LinearLayout)findViewById(R.id.ll_qianpirenyuan);
        // phone was already read from preferences by loadPrefs, so the field opens with the stored
        // number; choosing a person or loading an order replaces it.
        phoneEdit.setText(phone);
        shenheLayout = (LinearLayout)findViewById(R.id.ll_shenherenyuan);
        commonDownButton = (Button)findViewById(R.id.btn_common_down);
        // One popup is created here and reused: each loadUsePersonsByDept result swaps its adapter
        // and listener instead of building a new popup.
        usePersonPopup = new DropDownPopup(this);
        useCarSpan = (TextView)findViewById(R.id.usecarspan);
        picGrid = (GridView)findViewById(R.id.picgridview);
        usePersonNameView = (TextView)findViewById(R.id.usepersonName);
    }

    private void initAdapter() {
        // The adapter keeps a reference to troubleList, so later changes to that list appear once
        // notifyDataSetChanged is called; false selects the editable mode that loads pictures by
        // URL and shows delete buttons.
        troubleAdapter = new TroubleAdapter(troubleList, this,false);
        picGrid.setAdapter(troubleAdapter);
    }

    private void setListeners() {
        // These views all route to the onClick switch below; the department, person, shenhe and
        // qianpi views get their own listeners only after their lists have loaded.
        useTimeView.setOnClickListener(this);
        commonUpButton.setOnClickListener(this);
        locationIconLayout.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonDownButton.setOnClickListener(this);
        locationIconLayout2.setOnClickListener(this);
    }

    private void loadPrefs() {
        // Read first because initCarTypeSpinner builds its options from this array.
        carUseTypes = getResources().getStringArray(R.array.usecar_list);
        SharedPreferences prefs = DialogUtils.getPrefs(this, "user_info_car");
        phone = prefs.getString("phone", "");
        userId = prefs.getString("id", "");
        centerOrganId = prefs.getString("centerOrganid", "");
        organId = prefs.getString("organid", "");

        serverModel = prefs.getString("servermodel", "");
        if(TextUtils.isEmpty(serverModel)) {
            serverModel = prefs.getString("servermodel", "");
        }

        if(TextUtils.isEmpty(centerOrganId)) {
            centerOrganId = prefs.getString("centerOrganid", "");
        }

        // The reason set depends on CommonUtils.isEqualOrgan(centerOrganId, orgnano): a match
        // selects the shengzhi reasons and clears the application-wide useBengbuReasons flag;
        // otherwise the bengbu reasons are used and the flag is set.
        String orgNo = prefs.getString("orgnano", "");
        if(CommonUtils.isEqualOrgan(centerOrganId, orgNo)) {
            reasons = getResources().getStringArray(R.array.user_car_reasons_shengzhi);
            CarEasyApplication.useBengbuReasons = false;
        } else {
            reasons = getResources().getStringArray(R.array.user_car_reasons_bengbu);
            CarEasyApplication.useBengbuReasons = true;
        }

        dayUnits = getResources().getStringArray(R.array.datedanwei);

        carTypeModels = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();

        readIntent();
        // troubleList starts with one placeholder (flag false) that acts as the add-picture tile;
        // uploaded pictures are inserted before it so it stays last.
        troubleList.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Missing extras leave titleName and orderSn null; initActionBar then falls back to the
        // default title and loadOrder treats the form as a new order.
        if(intent != null) {
            Bundle b = intent.getExtras();
            if(b!=null) {
                titleName = b.getString("titlename");
                orderSn = b.getString("sn");
            }
        }
    }

    /**
     * 绑定用车人选择
     */
    private void loadUsePersons() {
        // Binds the shared UserPersonPicker to this activity with the current selection; its
        // callback replaces useCarPersons and shows the joined names string it is given.
        UserPersonPicker.getInstance().bind(this).setSelected(useCarPersons).setCallback(new UserPersonPicker.UsePersonCallback() {
            @Override
            public void onSelected(List<UseCarPersonBean> useCarPersonBeen, String users) {
                useCarPersons = useCarPersonBeen;
                usePersonNameView.setText(users);
            }
        });
    }

    private void initCarTypeSpinner() {
        final List<String> names = new ArrayList<>();
        for(int i=0; i<carUseTypes.length; i++) {
            names.add(carUseTypes[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(this, names);
        adapter.setData(names, 0);
        // The first option is shown and its code "2" set up front, so a user who never opens the
        // drop-down still submits a vehicle range.
        useCarSpan.setText(carUseTypes[0]);
        useCarType = "2";
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(adapter);
        popup.setOnOptionSelectedListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int position) {
                if(position>=0 && position<=names.size()) {
                    String pos = names.get(position);
                    useCarSpan.setText(pos.toString());
                    // The code is the position offset by two: position 0 gives "2", position 1
                    // gives "3".
                    useCarType = ""+(position+2);
                }
            }
        });
        useCarSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's width is matched to the anchor at each click, so it lines up even if
                // the span's width has changed since layout.
                popup.setWidth(useCarSpan.getWidth());
                popup.showAsDropDown(useCarSpan);
            }
        });
    }

    private void applyLevel(String dayRestrict, String timeLimit) {
        // A dayRestrict of "2" sets the picker's limit to ApiConstants.TIME_LIMIT_SELECTED;
        // otherwise a non-empty timeLimit is parsed as an int, for example dayRestrict "1" and
        // timeLimit "3" give dayLimit 3. A non-numeric timeLimit makes parseInt throw
        // NumberFormatException.
        if(!TextUtils.isEmpty(dayRestrict) && "2".equals(dayRestrict)) {
            timePopup.dayLimit = ApiConstants.TIME_LIMIT_SELECTED;
        } else if(!TextUtils.isEmpty(timeLimit)) {
            timePopup.dayLimit = Integer.parseInt(timeLimit);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);

        TextView view = (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // titleName comes from the intent's titlename extra; without it the default applycar
        // string is shown.
        if(TextUtils.isEmpty(titleName)) {
            view.setText(getResources().getString(R.string.applycar));
        } else {
            view.setText(titleName);
        }
        view.setEllipsize(TextUtils.TruncateAt.END);
        Button btn = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        view.setFocusable(true);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initReasons() {
        Log.e("gac", "initUserCarReasonView");
        // One button is inflated per reason; each gets its own ReasonClickListener, but all of
        // them share the lastReasonView field, so only one button is disabled at a time.
        for(int i=0; i<reasons.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView)view.findViewById(R.id.tv);
            tv.setText(reasons[i]);
            // The tag holds the reason's index as a string; the click handler reads the button
            // text, not this tag.
            tv.setTag(""+i);
            tv.setOnClickListener(new ReasonClickListener());
            reasonLayout.addView(view);
        }
    }


    /**
     * 加载需要填充的订单
     */
    private void loadOrder() {
        if(!TextUtils.isEmpty(orderSn)) {
            loadOrderBySn(orderSn);
        } else {
            // An empty string rather than null keeps later TextUtils.isEmpty checks treating the
            // form as new, and submit then sends an empty sn with the appCreateView view type.
            orderSn = "";
        }
    }

    /**
     * 根据编号获取需要填充的订单
     * @param sn
     */
    private void loadOrderBySn(String sn) {
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setLoadMode(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                // Any result other than "success" shows the server message and leaves the form
                // empty.
                String resultCode = (String)resultMap.get("result");
                if(!resultCode.equals("success")) {
                    DialogUtils.showMessage(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    // The order JSON is read in two stages: model is parsed into a map, then its
                    // apply entry is handed to Gson to build the UpdateOrderBean.
                    String orderResult = resultMap.get("model").toString();
                    Map<String, Object> orderMap = JsonUtils.parseMap(orderResult);
                    Object applyObj = orderMap.get("apply");

                    String applyResult = applyObj.toString();
                    Log.e("gac", "applyMap:"+applyResult.toString());
                    Gson gson = new Gson();
                    UpdateOrderBean updateOrderBean = gson.fromJson(applyResult.toString(), UpdateOrderBean.class);
                    if(updateOrderBean!=null) {
                        Log.e("gac", updateOrderBean.getDownplace());
                        fillOrder(updateOrderBean);
                    }
                }
            }
        });
        task.execute(ApiConstants.ORDER_DETAIL_URL, params);
    }

    private void fillOrder(UpdateOrderBean updateOrderBean) {
        //订单号
        orderSn = updateOrderBean.getSn();

        if(!TextUtils.isEmpty(updateOrderBean.getLevel())) {

        }

        if(!TextUtils.isEmpty(updateOrderBean.getScope())) {

        }

        // The department's id also triggers loadUsePersonsByDept, so the person drop-down holds
        // that department's people even when the user never reselects the department.
        if(updateOrderBean.getDept() != null) {
            String name = updateOrderBean.getDept().getDeptname();
            if(!TextUtils.isEmpty(name)) {
                deptName = name;//部门名称
                deptView.setText(name);
            }

            String id = updateOrderBean.getDept().getId();
            if(!TextUtils.isEmpty(id)) {
                deptId = id;//部门ID

                loadUsePersonsByDept(deptId);
            }
        }

        String usepersonname = updateOrderBean.getUseperson();
        // usePersonId comes from addUserId whether or not a person name is present.
        usePersonId = updateOrderBean.getAddUserId();
        if(!TextUtils.isEmpty(usepersonname)) {
            usePersonName = usepersonname;
            usePersonView.setText(usepersonname);
        }

        //手机号
        String phone = updateOrderBean.getUsepersonphone();
        if(!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            // The field is updated as well as the view because the field, not the view, is sent to
            // the confirm dialog; submit reads phoneEdit back into it before that.
            this.phone = phone;
        }

        String usecartime = updateOrderBean.getStartusetime();
        if(!TextUtils.isEmpty(usecartime)) {
            useCarTime = usecartime;//用车时间
            useTimeView.setText(usecartime);
        }

        String num = updateOrderBean.getRenshu();
        if(!TextUtils.isEmpty(num)) {
            personNumEdit.setText(num);
        }

        fillDays(updateOrderBean);//用车时长

        String uplocation = updateOrderBean.getUpplace();
        if(!TextUtils.isEmpty(uplocation)) {
            upLocationEdit.setText(uplocation);
        }

        String downlocation = updateOrderBean.getDownplace();
        if(!TextUtils.isEmpty(downlocation)) {
            downLocationEdit.setText(downlocation);
        }

        String reason = updateOrderBean.getReason();
        if(!TextUtils.isEmpty(reason)) {
            reasonEdit.setText(reason);
        }

        String beizu = updateOrderBean.getBeizu();
        if(!TextUtils.isEmpty(beizu)) {
            remarkEdit.setText(beizu);
        }

        // selectdriver is a comma-separated list of id|name|img items; splitIds keeps the first
        // part of each, so "7|A|a.png,9|B|b.png" becomes ["7", "9"].
        selectedDriverIds = splitIds(updateOrderBean.getSelectdriver());

        fillDrivers(updateOrderBean);

        fillCarTypes(updateOrderBean);
        loadAttachments(updateOrderBean);
    }

    //加载附件
    private void loadAttachments(UpdateOrderBean updatePOJO) {
        String names = updatePOJO.getMfilename_str();
        String urls = updatePOJO.getMfileurl_str();
        // Names and URLs arrive as |-separated strings; empty values and the literal text "null"
        // are both treated as no attachments.
        if(!TextUtils.isEmpty(names) && !"null".equals(names) && !TextUtils.isEmpty(urls) && !"null".equals(urls)) {
            String[] titles = names.split("\\|");
            String[] pics = urls.split("\\|");
            // When the two lists have different lengths the names cannot be paired with URLs, so
            // nothing is added.
            if(titles==null || pics==null || pics.length != titles.length) {
                return;
            }

            for(int i=0; i<titles.length; i++) {
                if(!TextUtils.isEmpty(pics[i]) && !"null".equals(pics[i])) {
                    // The three lists get an entry for each usable URL; entries whose URL is empty
                    // or "null" are skipped in all three.
                    picNames.add(picNames.size(), getString(R.string.attach_picture));
                    picUrls.add(picUrls.size(), pics[i]);
                    // Inserting at size-1 keeps the add tile last: starting from [placeholder],
                    // two URLs give [u1, u2, placeholder].
                    troubleList.add(troubleList.size()-1, new TroubleBean(true, pics[i]));
                }
            }

            //最多保留4项
            if(troubleList!=null && troubleList.size()>4) {
                while(troubleList.size()>4) {
                    troubleList.remove(4);
                }
            }
            troubleAdapter.notifyDataSetChanged();
        }
    }

    //填充用车时长
    private void fillDays(UpdateOrderBean updateOrderBean) {
        // days holds a number followed by one of the unit strings; the unit is matched against
        // entries 0 and 2 by suffix, and anything else is taken to end with entry 1.
        String days = updateOrderBean.getDays();
        if(!TextUtils.isEmpty(days)) {
            String dateDanwei = null;
            if(days.endsWith(dayUnits[0])) {
                dateDanwei = dayUnits[0];
            } else if(days.endsWith(dayUnits[2])) {
                dateDanwei = dayUnits[2];
            } else {
                dateDanwei = dayUnits[1];
            }

            String day_ = null;

            if(!TextUtils.isEmpty(dateDanwei)) {
                dayUnit = dateDanwei;
                dayUnitView.setText(dateDanwei);
                // Everything before the unit is the number, so days = "3" followed by dayUnits[0]
                // sets the unit to dayUnits[0] and shows "3" in the duration field.
                int idx = days.indexOf(dateDanwei);
                day_ = days.substring(0, idx);
            }

            if(!TextUtils.isEmpty(day_)) {
                useCarLongEdit.setText(day_);
            }
        }
    }

    public void fillCarTypes(UpdateOrderBean updateOrderBean) {
        List<CarTypeModel> selectedList = new ArrayList<>();
        String selectCartype = updateOrderBean.getSelectcartype();
        if(!TextUtils.isEmpty(selectCartype)) {
            // selectcartype is a comma-separated list of id|typename|img|count items, for example
            // "5|T|x.png|2" gives type 5 with a count of 2; a count that is not an integer makes
            // parseInt throw.
            String[] items = selectCartype.split(",");
            for(int i=0; i<items.length; i++) {
                String[] item = items[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(item[0]);
                model.setTypename(item[1]);
                model.setImg(item[2]);
                int count = Integer.parseInt(item[3]);
                model.setSelectedCount(count);
                selectedList.add(model);
            }
            selectedCarTypes = selectedList;
            // false puts the adapter in the type-and-count mode that matches carSelectFlag "1";
            // onActivityResult picks the same mode for that flag.
            CarTypeAdapter adapter = new CarTypeAdapter(ApplyCarToCityBbCompanyActivity.this, selectedCarTypes, false);
            carTypeGrid.setAdapter(adapter);
        } else {
            // Without car types the order may carry individual cars as id|…|carno|img items; only
            // parts 0, 2 and 3 are read, each car counts as one, and the flag switches to "0" for
            // car-level display.
            String selectCar = updateOrderBean.getSelectcar();
            if(!TextUtils.isEmpty(selectCar)) {
                String[] items = selectCar.split(",");
                for(int i=0; i<items.length; i++) {
                    String[] item = items[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(item[0]);
                    model.setCarno(item[2]);
                    model.setImg(item[3]);
                    model.setSelectedCount(1);
                    model.setIsSelected(true);
                    selectedList.add(model);
                }
                selectedCarTypes = selectedList;
                carSelectFlag = "0";
                CarTypeAdapter adapter = new CarTypeAdapter(ApplyCarToCityBbCompanyActivity.this, selectedCarTypes, true);
                carTypeGrid.setAdapter(adapter);
            }
        }
    }

    public void fillDrivers(UpdateOrderBean updateOrderBean) {
        String selectDriver = updateOrderBean.getSelectdriver();
        if(!TextUtils.isEmpty(selectDriver)) {
            // Each id|name|img item becomes a DriverModel; the previous drivers list is replaced,
            // not merged.
            String[] items = selectDriver.split(",");
            List<DriverModel> selectDrivers = new ArrayList<>();

            for(int i=0; i<items.length; i++) {
                String[] item = items[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(item[0]);
                model.setName(item[1]);
                model.setImg(item[2]);
                selectDrivers.add(model);
            }
            drivers = selectDrivers;
            DriverAdapter adapter = new DriverAdapter(ApplyCarToCityBbCompanyActivity.this, drivers);
            driverGrid.setAdapter(adapter);
        }
    }


    private List<String> splitIds(String selectDriverIds) {
        List<String> ids = new ArrayList<>();
        if(!TextUtils.isEmpty(selectDriverIds)) {
            // Only the first |-separated part of each comma-separated item is kept; an empty input
            // gives an empty list.
            String[] items = selectDriverIds.split(",");
            for(int i=0; i<items.length; i++) {
                String[] item = items[i].split("\\|");
                if(item!=null) {
                    ids.add(item[0]);
                }
            }
        }
        return ids;
    }

    private void initDayUnit() {
        final List<String> names = new ArrayList<>();
        for(int i=0; i<dayUnits.length; i++) {
            names.add(dayUnits[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(this, names);
        adapter.setData(names, 0);
        // The first unit is shown and stored up front so a duration typed without opening the
        // drop-down still has a unit.
        dayUnitView.setText(dayUnits[0]);
        dayUnit = dayUnits[0];
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(adapter);
        popup.setOnOptionSelectedListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int position) {
                if(position>=0 && position<=names.size()) {
                    String pos = names.get(position);
                    dayUnitView.setText(pos.toString());
                    // A unit picked here is stored lowercased, while the initial unit and fillDays
                    // store the array value unchanged; the stored text is appended to the duration
                    // in the dialog and in the days parameter.
                    dayUnit = pos.toLowerCase();
                }
            }
        });
        dayUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(dayUnitView.getWidth());
                popup.showAsDropDown(dayUnitView);
            }
        });
    }

    private void showTimePicker() {
        // The popup is anchored at the bottom of R.id.root; the chosen time comes back through
        // DateSelectReceiver, not through a return value.
        timePopup.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    private void loadZhuancheFlag() {

        Map<String, String> params = new HashMap<>();
        params.put("organid", centerOrganId);

        HttpRequestTask task = new HttpRequestTask(this, refreshProgress);
        task.setLoadMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                if(resultMap!=null) {
                    // Whatever result string the server returns is stored and later passed to the
                    // car-type picker as haszhuanche.
                    zhuancheFlag = (String)resultMap.get("result");
                }
            }
        });
        task.execute(ApiConstants.ZHUANCHE_FLAG_URL, params);
    }

    /**
     * 加载审核人员列表
     */
    private void loadShenhe() {
        HttpRequestTask task = new HttpRequestTask(this, shenheProgress);
        task.setLoadMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                String result = (String)resultMap.get("result");
                if(!result.equals("success")) {
                    DialogUtils.showMessage(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String str = resultMap.get("model").toString();
                    Log.e("gac", "shenheyuan resultMap:"+resultMap);
                    Map<String, Object> map = JsonUtils.parseMap(str);
                    Object orderObj = map.get("list");
                    final List<ShenheyuanBean> taskPOJOList = JsonUtils.parseList(orderObj.toString(), new TypeToken<List<ShenheyuanBean>>() {
                    });
                    Log.e("gac", "taskPOJOList: " + taskPOJOList.size());
                    // Reset before the list is read, so the shenheuser parameter is an empty
                    // string unless a name is picked from the drop-down.
                    shenheUserId = "";
                    // With no entries the whole shenhe row is hidden, and showConfirmDialog hides
                    // its row too because the span stays empty.
                    if(taskPOJOList!=null && taskPOJOList.size()!=0) {
                        shenheNames = new ArrayList<>();
                        for(int i=0; i<taskPOJOList.size(); i++) {
                            shenheNames.add(taskPOJOList.get(i).getRealname());
                        }
                        final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityBbCompanyActivity.this, shenheNames);
                        adapter.setData(shenheNames, 0);
                        final DropDownPopup popup = new DropDownPopup(ApplyCarToCityBbCompanyActivity.this);
                        popup.setAdapter(adapter);
                        popup.setOnOptionSelectedListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int position) {
                                if(position>=0 && position<=shenheNames.size()) {
                                    String pos = shenheNames.get(position);
                                    shenheSpan.setText(pos.toString());
                                    // The id is taken from the same position as the name because
                                    // shenheNames was built from taskPOJOList in list order.
                                    shenheUserId = taskPOJOList.get(position).getId();//审核人ID

                                }
                            }
                        });
                        shenheSpan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.setWidth(shenheSpan.getWidth());
                                popup.showAsDropDown(shenheSpan);
                            }
                        });
                    } else {
                        shenheLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        task.execute(ApiConstants.SHENHE_LIST_URL, null);
    }

    /**
     * 加载签批人员列表
     */
    private void loadQianpi() {
        HttpRequestTask task = new HttpRequestTask(this, qianpiProgress);
        task.setLoadMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                String result = (String)resultMap.get("result");
                if(!result.equals("success")) {
                    DialogUtils.showMessage(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String str = resultMap.get("model").toString();
                    Log.e("gac", "qianpiyuan resultMap:"+resultMap);
                    Map<String, Object> map = JsonUtils.parseMap(str);
                    Object orderObj = map.get("list");
                    final List<ShenheyuanBean> taskPOJOList = JsonUtils.parseList(orderObj.toString(), new TypeToken<List<ShenheyuanBean>>() {
                    });
                    Log.e("gac", "taskPOJOList: " + taskPOJOList.size());
                    // As with shenhe, the id is cleared before the list is read so qianpiuser is
                    // empty unless a name is picked; an empty list hides the qianpi row.
                    qianpiUserId = "";
                    if(taskPOJOList!=null && taskPOJOList.size()!=0) {
                        qianpiNames = new ArrayList<>();
                        for(int i=0; i<taskPOJOList.size(); i++) {
                            qianpiNames.add(taskPOJOList.get(i).getRealname());
                        }
                        final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityBbCompanyActivity.this, shenheNames);
                        adapter.setData(qianpiNames, 0);
                        final DropDownPopup popup = new DropDownPopup(ApplyCarToCityBbCompanyActivity.this);
                        popup.setAdapter(adapter);
                        popup.setOnOptionSelectedListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int position) {
                                if(position>=0 && position<=qianpiNames.size()) {
                                    String pos = qianpiNames.get(position);
                                    qianpiSpan.setText(pos.toString());
                                    // Names and beans share positions, so the id comes from the
                                    // bean at the clicked position.
                                    qianpiUserId = taskPOJOList.get(position).getId();//签批人ID

                                }
                            }
                        });
                        qianpiSpan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.setWidth(qianpiSpan.getWidth());
                                popup.showAsDropDown(qianpiSpan);
                            }
                        });
                    } else {
                        qianpiLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        task.execute(ApiConstants.QIANPI_LIST_URL, null);
    }

    /**
     * 加载部门列表
     */
    private void loadDepts() {
        Map<String, String> params = new HashMap<>();
        // A missing centre organ id is sent as an empty string rather than null.
        if(TextUtils.isEmpty(centerOrganId)) {
            centerOrganId = "";
        }
        params.put("organid", centerOrganId);
        HttpRequestTask task = new HttpRequestTask(appContext, deptProgress);
        task.setLoadMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                String result = (String)resultMap.get("result");
                if(!result.equals("success")) {
                    DialogUtils.showMessage(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String str = resultMap.get("model").toString();
                    Map<String, Object> map = JsonUtils.parseMap(str);
                    Object orderObj = map.get("list");
                    // The day restriction and time limit come with the department list and
                    // configure the date picker before the list itself is processed.
                    dayRestrict = map.get("dayrestrict").toString();
                    timeLimit = map.get("timeLimit").toString();
                    applyLevel(dayRestrict, timeLimit);

                    List<SpinnerModel> taskPOJOList = JsonUtils.parseList(orderObj.toString(), new TypeToken<List<SpinnerModel>>() {
                    });
                    if(taskPOJOList!=null && taskPOJOList.size()!=0) {
                        final List<String> names = new ArrayList<>();
                        for(int i=0; i<taskPOJOList.size(); i++) {
                            names.add(taskPOJOList.get(i).getDeptname());
                        }
                        final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityBbCompanyActivity.this, names);
                        adapter.setData(names, 0);
                        // deptId "-1" with an empty deptName marks no department chosen; submit
                        // rejects that pair because deptName is empty. When an order number
                        // exists, the department filled by fillOrder is kept.
                        if(TextUtils.isEmpty(orderSn)) {
                            //如果没有订单号才重置，有订单号固定不变
                            deptId = "-1";
                            deptName = "";
                        }
                        final List<SpinnerModel> deptList = taskPOJOList;
                        //在部门选择时就加载该部门下的人员列表
                        final DropDownPopup popup = new DropDownPopup(ApplyCarToCityBbCompanyActivity.this);
                        popup.setAdapter(adapter);
                        popup.setOnOptionSelectedListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int position) {
                                if(position>=0 && position<=names.size()) {
                                    String pos = names.get(position);
                                    deptView.setText(pos.toString());

                                    deptName = ""+deptList.get(position).getDeptname();
                                    deptId = deptList.get(position).getId();
                                    //清空已选
                                    usePersonView.setText("");
                                    usePersonId = "-1";
                                    usePersonName = "";
                                    phone = "";
                                    usePersonView.setHint(R.string.selectusecarperson);

                                    // The department's people load now, so the person drop-down
                                    // always belongs to the department last picked.
                                    loadUsePersonsByDept(deptId);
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
                    } else {
                        // An empty department list leaves deptView without a click listener, so no
                        // department can be chosen.
                        DialogUtils.showMessage(ApplyCarToCityBbCompanyActivity.this, getString(R.string.nodept));
                    }
                }
            }
        });
        task.execute(ApiConstants.DEPT_LIST_URL, params);
    }

    private void showUpLocations() {
        // The button toggles the popup. Up and down locations share one popup and one cached list,
        // and isDownLocation, set in onClick, decides which field an item fills.
        if(upLocationPopup!=null && upLocationPopup.isShowing()) {
            upLocationPopup.dismiss();
        } else {
            upLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // A list loaded once is reused for later openings; only an empty cache triggers a
            // request.
            if(upLocations!=null && upLocations.size()>0) {
                UpLocationAdapter adapter = new UpLocationAdapter(ApplyCarToCityBbCompanyActivity.this, upLocations);
                upLocationList.setAdapter(adapter);
            } else {
                loadUpLocations();
            }
        }
    }

    /**
     * 加载常用上车地点列表
     */
    private void loadUpLocations() {
        HttpRequestTask task = new HttpRequestTask(this, upLocationLoading);
        task.setLoadMode(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                String result = (String)resultMap.get("result");
                if(!result.equals("success")) {
                    DialogUtils.showMessage(ApplyCarToCityBbCompanyActivity.this, resultMap.get("message").toString());
                } else {
                    String str = resultMap.get("model").toString();
                    Map<String, Object> map = JsonUtils.parseMap(str);
                    Object orderObj = map.get("list");
                    List<UpLocationModel> taskPOJOList = JsonUtils.parseList(orderObj.toString(), new TypeToken<List<UpLocationModel>>() {
                    });
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // A non-empty result replaces the cache; an empty one shows a toast and closes
                    // the popup that showUpLocations opened.
                    if(taskPOJOList!=null && taskPOJOList.size()!=0) {
                        upLocations = taskPOJOList;
                        UpLocationAdapter adapter = new UpLocationAdapter(ApplyCarToCityBbCompanyActivity.this, upLocations);
                        upLocationList.setAdapter(adapter);
                    } else {
                        showToast(getString(R.string.nouplocation));
                        dismissUpLocations();
                    }
                }
            }
        });
        task.execute(ApiConstants.UP_LOCATION_LIST_URL, null);
    }

    private void dismissUpLocations() {
        if(upLocationPopup!=null && upLocationPopup.isShowing()) {
            upLocationPopup.dismiss();
        }
    }

    private void initUpLocationPopup() {
        upLocationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        // The popup spans the full width and wraps its height; it is created once here and shown
        // and dismissed many times.
        upLocationPopup = new PopupWindow(upLocationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        ColorDrawable dw = new ColorDrawable(0x7f000000);
        // With a background drawable set and outside touches enabled, a touch outside the popup
        // dismisses it.
        upLocationPopup.setBackgroundDrawable(dw);
        upLocationPopup.setOutsideTouchable(true);
        upLocationPopup.setFocusable(true);
        upLocationPopup.setAnimationStyle(R.style.AnimBottom);

        upLocationPopupLayout = (RelativeLayout)upLocationView.findViewById(R.id.pop_layout);
        upLocationLoading = (LinearLayout)upLocationView.findViewById(R.id.loadingpar);
        upLocationList = (ListView)upLocationView.findViewById(R.id.uplocationlistView);

        upLocationPopupLayout.setOnClickListener(this);
        // This listener replaces the one set on the line above, so a click on the popup's layout
        // dismisses the popup instead of reaching the activity's onClick.
        upLocationPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(upLocationPopup!=null && upLocationPopup.isShowing()) {
                    upLocationPopup.dismiss();
                }
            }
        });
        upLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes upLocations, the same list the current adapter was built from,
                // so the clicked row and the chosen address match.
                UpLocationModel location = upLocations.get(position);
                if(location!=null) {
                    if(isDownLocation) {
                        downLocationEdit.setText(location.getAddress());
                        upLocationPopup.dismiss();
                    } else {
                        upLocationEdit.setText(location.getAddress());
                        upLocationPopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 加载部门下的用车人列表
     */
    private void loadUsePersonsByDept(String id) {
        // An empty id or the "-1" marker set by loadDepts means no department is chosen, so no
        // request is made and the no-person message is shown.
        if(!TextUtils.isEmpty(id) && !"-1".equals(id)) {
            Map<String, String> params = new HashMap<>();
            params.put("deptid", ""+id);
            HttpRequestTask task = new HttpRequestTask(appContext, personProgress);
            task.setLoadMode(1);
            task.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                    Log.e("gac", "Use car person info resultMap:"+resultMap);
                    String result = (String)resultMap.get("result");
                    if(!"success".equals(result)) {
                        DialogUtils.showMessage(ApplyCarToCityBbCompanyActivity.this, (String)resultMap.get("message"));
                        return;
                    }
                    final List<String> names = new ArrayList<>();
                    // The adapter exists before the result is read so that an empty result can
                    // still install it on the shared popup, clearing the previous department's
                    // names.
                    final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityBbCompanyActivity.this, names);
                    String str = resultMap.get("model").toString();
                    Map<String, Object> map = JsonUtils.parseMap(str);
                    Object orderObj = map.get("list");
                    final List<SpinnerModel> taskPOJOList = JsonUtils.parseList(orderObj.toString(), new TypeToken<List<SpinnerModel>>() {});
                    System.out.println("taskPOJOList: "+(taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if(taskPOJOList!=null && taskPOJOList.size()!=0) {
                        for(int i=0; i<taskPOJOList.size(); i++) {
                            names.add(taskPOJOList.get(i).getRealname());
                        }
                        adapter.setData(names, 0);
                        usePersonPopup.setAdapter(adapter);
                        usePersonPopup.setOnOptionSelectedListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int position) {
                                if(position>=0 && position<=names.size()) {
                                    String pos = names.get(position);
                                    usePersonView.setText(pos.toString());
                                    // Picking a person sets name, id and phone together and copies
                                    // the phone into phoneEdit, which submit reads back.
                                    usePersonName = ""+taskPOJOList.get(position).getRealname();
                                    usePersonId = taskPOJOList.get(position).getId();
                                    phone = taskPOJOList.get(position).getPhone();
                                    phoneEdit.setText(phone);
                                }
                            }
                        });

                        usePersonView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                usePersonPopup.setWidth(usePersonView.getWidth());
                                usePersonPopup.showAsDropDown(usePersonView);
                            }
                        });
                    } else {
                        usePersonPopup.setAdapter(adapter);
                        DialogUtils.showMessage(ApplyCarToCityBbCompanyActivity.this, getString(R.string.noperson));
                    }
                }
            });
            task.execute(ApiConstants.USE_PERSON_LIST_URL, params);
        } else {
            DialogUtils.showMessage(ApplyCarToCityBbCompanyActivity.this, getString(R.string.noperson));
        }
    }

    /**
     * 跳转到地图定位选点
     */
    private void openLocationSelect() {
        Intent intent = new Intent(this, LocationSelectActivity.class);
        // Request code 9; onActivityResult writes the returned location into the up or down field
        // according to isDownLocation.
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
        // Pairs with registerDateReceiver in onCreate so the receiver does not outlive the
        // activity.
        unregisterDateReceiver();
    }

    /**
     * 打开司机选择界面
     */
    private void openDriverSelect() {

        //只选了一辆专车时传入该车辆ID
        String carIds = "";
        // A car id is passed only when car-level selection is active (flag "0"), exactly one car
        // is chosen and that car's iszhuanche is "1"; otherwise carids is an empty string.
        if(!TextUtils.isEmpty(carSelectFlag) && "0".equals(carSelectFlag)
                && selectedCarTypes!=null && selectedCarTypes.size()==1) {
            String isZhuanche = selectedCarTypes.get(0).getIszhuanche();
            if(!TextUtils.isEmpty(isZhuanche) && "1".equals(isZhuanche)) {
                carIds = selectedCarTypes.get(0).getId();
            }
        }

        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // The cast holds because every value this class stores in selectedDriverIds is an
        // ArrayList from splitIds or getStringArrayListExtra, or null before either runs.
        bundle.putStringArrayList("selectIds", (ArrayList) selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", carIds);
        if(!TextUtils.isEmpty(centerOrganId)) {
            Log.e("gac", "rent organid is not null");
            bundle.putString("rentorganid", centerOrganId);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    private void openCarSelect() {
        // With a centre organ id the cooperation endpoint is asked first: "success" opens the
        // paged car-type picker, "fail" offers a call through a confirm dialog, and any other
        // result does nothing. Without one the self car picker opens directly; both pickers use
        // request code 0.
        if(!TextUtils.isEmpty(centerOrganId)) {
            Map<String, String> params = new HashMap<>();
            params.put("serviceOrganId", centerOrganId);
            HttpRequestTask task = new HttpRequestTask(RegisterActivity.instance, null);
            task.setLoadMode(0);
            task.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                    if(resultMap!=null) {
                        String flag = (String)resultMap.get("result");
                        if("success".equals(flag)) {
                            //表示有合作车辆，可以进入合作选车界面
                            Intent intent = new Intent(ApplyCarToCityBbCompanyActivity.this, MySelectCarTypePagerActivity.class);
                            intent.putExtra("carSelect", 1);
                            intent.putExtra("orgId", organId);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
                            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
                            bundle.putString("userid", userId);
                            bundle.putString("organid", centerOrganId);
                            bundle.putString("haszhuanche", zhuancheFlag);
                            bundle.putString("carsignid", "");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        } else if("fail".equals(flag)) {
                            String title = DialogUtils.getStringById(ApplyCarToCityBbCompanyActivity.this, R.string.app_name_tip);
                            String content = DialogUtils.getStringById(ApplyCarToCityBbCompanyActivity.this, R.string.alerthavecooper);
                            String objYes = DialogUtils.getStringById(ApplyCarToCityBbCompanyActivity.this, R.string.dialog_ok);
                            String objCancel = DialogUtils.getStringById(ApplyCarToCityBbCompanyActivity.this, R.string.cancel);
                            DialogUtils.showConfirm(ApplyCarToCityBbCompanyActivity.this, title, new ConfirmDialog.AlertButtonListener() {
                                @Override
                                public void onClick(ConfirmDialog dialog) {
                                    dialog.dismiss();
                                    DialogUtils.callPhone(getString(R.string.cooperphone), ApplyCarToCityBbCompanyActivity.this);
                                }
                            }, new ConfirmDialog.AlertButtonListener() {
                                @Override
                                public void onClick(ConfirmDialog dialog) {
                                    dialog.dismiss();
                                }
                            }, objYes, objCancel, content, 3);
                        }
                    }
                }
            });
            task.execute(ApiConstants.COOPERATION_URL, params);
        } else {
            Intent intent = new Intent(this, MySelectCarSelfActivity.class);
            intent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
            bundle.putString("userid", userId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 is the driver picker. Its result replaces both the driver list and the
        // selected ids, and a null intent leaves the current choice untouched.
        if(requestCode==1 && intent!=null) {
            drivers.clear();
            drivers = intent.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = intent.getStringArrayListExtra("selectIds");
            DriverAdapter adapter = new DriverAdapter(ApplyCarToCityBbCompanyActivity.this, drivers);
            driverGrid.setAdapter(adapter);
        } else if(requestCode==0 && intent!=null) {
            Bundle bundle = intent.getExtras();
            if(bundle!=null) {
                // The picker returns its flag, selection and the full type list; the flag and
                // centerOrganId then pick the adapter mode: type-and-count display (false) only
                // when an organ id exists and the flag is "1", car display (true) in every other
                // case.
                carSelectFlag = bundle.getString("flag");
                selectedCarTypes = (List<CarTypeModel>)bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>)bundle.getSerializable("carTypeModels");
                if(!TextUtils.isEmpty(centerOrganId)) {
                    if(!TextUtils.isEmpty(carSelectFlag) && "1".equals(carSelectFlag)) {
                        CarTypeAdapter adapter = new CarTypeAdapter(ApplyCarToCityBbCompanyActivity.this, selectedCarTypes, false);
                        carTypeGrid.setAdapter(adapter);
                    } else {
                        CarTypeAdapter adapter = new CarTypeAdapter(ApplyCarToCityBbCompanyActivity.this, selectedCarTypes, true);
                        carTypeGrid.setAdapter(adapter);
                    }
                } else {
                    CarTypeAdapter adapter = new CarTypeAdapter(ApplyCarToCityBbCompanyActivity.this, selectedCarTypes, true);
                    carTypeGrid.setAdapter(adapter);
                }
            }
        } else if(requestCode==9 && intent!=null) {
            location = intent.getStringExtra("location");
            if(isDownLocation) {
                downLocationEdit.setText(location);
            } else {
                upLocationEdit.setText(location);
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // 选择图片
            if (intent != null && intent.getData() != null) {
                photoUri = intent.getData();
            }
            File file = FileUtils2.getFileFromUri(photoUri, this);
            new UploadPhotoTask().execute(new String[]{file.getAbsolutePath(), ApiConstants.UPLOAD_PHOTO_URL});
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (FileUtils2.isSdCardMounted()) {
                photoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
                new UploadPhotoTask().execute(new String[]{photoFile.getAbsolutePath(), ApiConstants.UPLOAD_PHOTO_URL});
            } else {
                showToast(getString(R.string.nosdcard));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.txt_usecartime:
                showTimePicker();
                break;
            case R.id.dingweilocationicon:
                // isDownLocation is set before each picker or list opens so the returned address
                // goes into the right field.
                isDownLocation = false;
                openLocationSelect();
                break;
            case R.id.btn_common:
                isDownLocation = false;
                showUpLocations();
                break;
            case R.id.dingweilocationicon2:
                isDownLocation = true;
                openLocationSelect();
                break;
            case R.id.btn_common_down:
                isDownLocation = true;
                showUpLocations();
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

    private DateSelectReceiver dateReceiver;

    //注册广播接收器
    private void registerDateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        // The receiver is registered for the whole life of the activity and removed in onDestroy;
        // date selections reach the form through this action.
        registerReceiver(dateReceiver, filter);
    }

    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }

    //组装上传的图片id列表 || 图片名称列表
    private String joinPics(List<String> resourceStrs, boolean isUrl) {
        // URLs are joined with | and no trailing separator, for example ["a", "b"] gives "a|b".
        // Names get their 1-based position and .jpg appended and a | after every item including
        // the last, so ["P", "P"] gives "P1.jpg|P2.jpg|". An empty list gives "".
        String result = "";
        for(int i=0; i<resourceStrs.size(); i++) {
            if(i!=resourceStrs.size()-1) {
                if(isUrl){
                    result += resourceStrs.get(i)+"|";
                } else {
                    result += resourceStrs.get(i)+(i+1)+".jpg"+"|";
                }
            } else {
                if(isUrl) {
                    result += resourceStrs.get(i);
                } else {
                    result += resourceStrs.get(i)+(i+1)+".jpg"+"|";
                }
            }
        }
        return result;
    }

    private void submit() {

        // This local copy is the visible text of the use-car span and is only shown in the dialog;
        // the field this.useCarType holds the numeric code that is sent as vehicleRange.
        String useCarType = this.useCarSpan.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        useCarTime = useTimeView.getText().toString().trim();
        String personNum = personNumEdit.getText().toString().trim();
        String useCarLong = useCarLongEdit.getText().toString().trim();
        location = upLocationEdit.getText().toString().trim();
        String downLocation = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String beizu = remarkEdit.getText().toString().trim();

        String driverIds = joinDriverIds(drivers);
        String mfileUrls = joinPics(picUrls, true);
        String mfileNames = joinPics(picNames, false);

        String carIds;
        // With a centre organ id cars are sent as id|count pairs joined by commas, for example
        // "5|2,8|1"; without one only ids joined by |, for example "5|8".
        if(!TextUtils.isEmpty(centerOrganId)) {
            carIds = joinCarTypeCounts(selectedCarTypes);
        } else {
            carIds = joinCarTypeIds(selectedCarTypes);
        }

        // When any selected car is zhuanche, at least one driver becomes mandatory further down.
        boolean zhuanche = hasZhuanche(selectedCarTypes);

        // Checks run in this order and only the first missing field is reported; an empty carIds,
        // meaning no car selected, stops the submit as well.
        if(TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if(TextUtils.isEmpty(usePersonName)) {
            showToast(getString(R.string.deptapplypersonnotnull));
        }else if(TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if(TextUtils.isEmpty(useCarTime)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if(TextUtils.isEmpty(personNum)) {
            showToast(getString(R.string.renshunotnull));
        } else if(TextUtils.isEmpty(useCarLong)) {
            showToast(getString(R.string.shichangnotnull));
        } else if(TextUtils.isEmpty(location)) {
            showToast(getString(R.string.uolocationnull));
        } else if(TextUtils.isEmpty(downLocation)) {
            showToast(getString(R.string.downlocationnull));
        } else if(TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.reasonnull));
        } else if(TextUtils.isEmpty(carIds)) {
            showToast(getString(R.string.carnull));
        } else {

            if(TextUtils.isEmpty(personNum.trim().toString())) {
                personNum = "0";
            }

            if(zhuanche && TextUtils.isEmpty(driverIds)) {
                showToast(getString(R.string.selectzhuanchedriver));
            } else {
                // Both the use-car code and the display text are passed, along with the unit, so
                // the dialog can show the duration as number plus unit.
                showConfirmDialog(mfileNames, mfileUrls, this.useCarType, useCarType, deptId, deptName, usePersonId, usePersonName, phone, useCarTime, useCarLong, dayUnit,
                        location, downLocation, reason, beizu, carIds, driverIds, personNum);
            }
        }
    }

    private TextView usePersonView;
    private void showConfirmDialog(final String mfileNames, final String mfileUrls, final String vehicleRange,final String useCarType, final String deptId, final String deptName, final String usePersonId, final String usePersonName,final String usePersonPhone,
                                   final String useCarTime, final String useCarLong, final String dayUnit, final String location, final String downLocation,
                                   final String reason, final String beizu, final String carIds, final String driverIds, final String personNum) {
        // The tab index saved under mCurrentTab is sent as the index parameter with the order.
        SharedPreferences sharedPreferences = getSharedPreferences("currentposition", MODE_PRIVATE);
        final String currentTab = sharedPreferences.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: " + currentTab);
        View view = View.inflate(this, R.layout.car_easy_driver_applycar_hs_rent_dialog_show, null);
        final Dialog dialog = DialogUtils.showDialog(this, view, getString(R.string.orderdetails), 1f,
                0.5f);
        TextView usercarspan_dialog = (TextView)view.findViewById(R.id.usercarspan_dialog);
        TextView userDepte_dialog = (TextView)view.findViewById(R.id.userdepte_dialog);
        TextView userPerson_dialog = (TextView)view.findViewById(R.id.userperson_dialog);
        TextView userPersonphone_dialog = (TextView)view.findViewById(R.id.userpersonphone_dialog);
        TextView userCartime_dialog = (TextView)view.findViewById(R.id.usercartime_dialog);
        TextView userPersonnum_dialog = (TextView)view.findViewById(R.id.userpersonnum_dialog);
        TextView userCarlong_dialog = (TextView)view.findViewById(R.id.usercarlong_dialog);
        TextView userUplocation_dialog = (TextView)view.findViewById(R.id.useruplocation_dialog);
        TextView userDowmlocation_dialog = (TextView)view.findViewById(R.id.userdowmlocation_dialog);
        TextView userReason_dialog = (TextView)view.findViewById(R.id.userreason_dialog);
        TextView userBeizhu_dialog = (TextView)view.findViewById(R.id.userbeizhu_dialog);
        TextView userSelectCar_dialog = (TextView)view.findViewById(R.id.userselectcar_dialog);
        TextView userSelectDriver_dialog = (TextView)view.findViewById(R.id.userselectdriver_dialog);
        Button submit_dailog = (Button)view.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button)view.findViewById(R.id.cancel_button);
        TextView tv_shenhedialog = (TextView)view.findViewById(R.id.tv_shenhedialog);
        TextView tv_qianpidialog = (TextView)view.findViewById(R.id.tv_qianpidialog);
        LinearLayout ll_shenhedialog = (LinearLayout)view.findViewById(R.id.ll_shenhedialog);
        LinearLayout ll_qianpidialog = (LinearLayout)view.findViewById(R.id.ll_qianpidialog);
        usercarspan_dialog.setText(useCarType);
        // A qianpi or shenhe row is shown only when a name was picked; the span stays empty
        // otherwise and the row is hidden.
        if (TextUtils.isEmpty(qianpiSpan.getText().toString())){
            ll_qianpidialog.setVisibility(View.GONE);
        }else {
            tv_qianpidialog.setText(qianpiSpan.getText().toString());
        }

        if (TextUtils.isEmpty(shenheSpan.getText().toString())){
            ll_shenhedialog.setVisibility(View.GONE);
        }else {
            tv_shenhedialog.setText(shenheSpan.getText().toString());
        }

        if(TextUtils.isEmpty(shenheSpan.getText().toString())) {
            tv_shenhedialog.setText(getString(R.string.nosheheyuan));
        }else {
            tv_shenhedialog.setText(shenheSpan.getText().toString());
        }
        userDepte_dialog.setText(deptName);
        userPerson_dialog.setText(usePersonName);
        userPersonphone_dialog.setText(usePersonPhone);
        userCartime_dialog.setText(useCarTime);
        userPersonnum_dialog.setText(personNum);
        // The duration is shown as typed number plus unit, the same string later sent as days.
        userCarlong_dialog.setText(useCarLong+dayUnit);
        userUplocation_dialog.setText(location);
        userDowmlocation_dialog.setText(downLocation);
        userReason_dialog.setText(reason);
        userBeizhu_dialog.setText(beizu);

        String text = "";
        // With a centre organ id and flag "1" the car line lists type names with counts, for
        // example "T:2,U:1"; in every other case it lists car numbers separated by commas.
        if(!TextUtils.isEmpty(centerOrganId)) {
            if("1".equals(carSelectFlag)) {
                if(selectedCarTypes!=null) {
                    for(int i=0; i<selectedCarTypes.size(); i++) {
                        if(i==selectedCarTypes.size()-1) {
                            text += selectedCarTypes.get(i).getTypename()+":"+selectedCarTypes.get(i).getSelectedCount();
                        } else {
                            text += selectedCarTypes.get(i).getTypename()+":"+selectedCarTypes.get(i).getSelectedCount()+",";
                        }
                    }
                }
                userSelectCar_dialog.setText(text);
            } else {
                if(selectedCarTypes!=null) {
                    for(int i=0; i<selectedCarTypes.size(); i++) {
                        if(i==selectedCarTypes.size()-1) {
                            text += selectedCarTypes.get(i).getCarno();
                        } else {
                            text += selectedCarTypes.get(i).getCarno()+",";
                        }
                    }
                }
                userSelectCar_dialog.setText(text);
            }
        } else {
            if(selectedCarTypes!=null) {
                for(int i=0; i<selectedCarTypes.size(); i++) {
                    if(i==selectedCarTypes.size()-1) {
                        text += selectedCarTypes.get(i).getCarno();
                    } else {
                        text += selectedCarTypes.get(i).getCarno()+",";
                    }
                }
            }
            userSelectCar_dialog.setText(text);
        }

        userSelectCar_dialog.setText(text);

        String text_driver = "";
        // Driver names are joined with commas for display, while submission uses ids joined by |.
        if(drivers!=null) {
            for(int i=0; i<drivers.size(); i++) {
                if(i==drivers.size()-1) {
                    text_driver += drivers.get(i).getName();
                } else {
                    text_driver += drivers.get(i).getName()+",";
                }
            }
        }
        userSelectDriver_dialog.setText(text_driver);

        submit_dailog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request, so a failed submit returns the user to the
                // still-filled form.
                dialog.dismiss();
                Map<String, String> params = new HashMap<String, String>();


                // An empty order number creates a new order with appCreateView; a number from the
                // intent or a loaded order edits it with appEditView.
                if(TextUtils.isEmpty(orderSn)) {
                    //订单号为空则为新建
                    params.put("sn", "");
                    params.put("viewType", "appCreateView");
                } else {
                    params.put("sn", orderSn);
                    params.put("viewType", "appEditView");
                }

                params.put("organid", centerOrganId);


                params.put("startusetime", useCarTime);
                params.put("upplace", location);
                params.put("downplace", downLocation);
                params.put("days", useCarLong+dayUnit);
                params.put("reason", reason);

                params.put("renshu", personNum);
                params.put("shenheuser", shenheUserId);
                params.put("qianpiuser", qianpiUserId);
                params.put("selectcartype", carIds);
                params.put("selectdriver", driverIds);
                params.put("usepersonphone", usePersonPhone);


                params.put("useperson", usePersonName);
                params.put("flag", carSelectFlag);
                params.put("user", usePersonId);
                params.put("beizu", beizu);
                params.put("index", currentTab);
                params.put("vehicleRange", vehicleRange);
                params.put("mfilename_str", mfileNames);
                params.put("mfileurl_str", mfileUrls);
                params.put("ycrJson", CommonUtils.toJsonString(useCarPersons));

                HttpRequestTask task = new HttpRequestTask(ApplyCarToCityBbCompanyActivity.this, null);
                task.setLoadMode(0);
                task.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
                        if(resultMap!=null) {
                            String result = (String)resultMap.get("result");
                            String msg = (String)resultMap.get("message");
                            // On success the server message is shown and the activity closes; on
                            // "fail" the message appears in a dialog and the form stays open; any
                            // other result is ignored.
                            if("success".equals(result)) {
                                Toast.makeText(ApplyCarToCityBbCompanyActivity.this, msg, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if("fail".equals(result)) {
                                DialogUtils.showMessage(ApplyCarToCityBbCompanyActivity.this, msg);
                            }
                        }
                    }
                });
                task.execute(ApiConstants.SUBMIT_ORDER_URL, params);
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

    //组装已选中司机的ID
    private String joinDriverIds(List<DriverModel> drivers) {
        // Ids are joined with | and no trailing separator, for example drivers 7 and 9 give "7|9";
        // null or empty input gives "".
        String driverIds = "";
        if(drivers!=null && drivers.size()!=0) {
            for(int i=0; i<drivers.size(); i++) {
                if(i==drivers.size()-1) {
                    driverIds += drivers.get(i).getId();
                } else {
                    driverIds += drivers.get(i).getId()+"|";
                }
            }
        }
        return driverIds;
    }

    //组装已选中的车辆类型ID
    private String joinCarTypeIds(List<CarTypeModel> carTypes) {
        // Same joining as driver ids: types 5 and 8 give "5|8".
        String carTypeIds = "";
        if(carTypes!=null && carTypes.size()!=0) {
            for(int i=0; i<carTypes.size(); i++) {
                if(i==carTypes.size()-1) {
                    carTypeIds += carTypes.get(i).getId();
                } else {
                    carTypeIds += carTypes.get(i).getId()+"|";
                }
            }
        }
        return carTypeIds;
    }

    //组装已选中的车辆类型与对应数量
    private String joinCarTypeCounts(List<CarTypeModel> carTypes) {
        // Each item is id|count and items are comma-separated, so type 5 with 2 cars and type 8
        // with 1 give "5|2,8|1".
        String carTypeIds = "";
        if(carTypes!=null && carTypes.size()!=0) {
            for(int i=0; i<carTypes.size(); i++) {
                if(i==carTypes.size()-1) {
                    carTypeIds += carTypes.get(i).getId()+"|"+carTypes.get(i).getSelectedCount();
                } else {
                    carTypeIds += carTypes.get(i).getId()+"|"+carTypes.get(i).getSelectedCount()+",";
                }
            }
        }
        return carTypeIds;
    }

    private boolean hasZhuanche(List<CarTypeModel> carTypes) {
        // Returns true at the first entry whose iszhuanche is "1"; null or empty lists give false.
        if(carTypes!=null && carTypes.size()!=0) {
            for(CarTypeModel carType : carTypes) {
                String flag = carType.getIszhuanche();
                if("1".equals(flag)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int countPicFlags(List<TroubleBean> troubles) {
        // Counts only uploaded pictures (flag true), so the add-tile placeholder is not included.
        int count = 0;
        for(TroubleBean bean : troubles) {
            if(bean.isFlag()) {
                count++;
            }
        }
        return count;
    }

    private class DateSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with the date-select action update the form; the date string is
            // stored for submit and shown in the time view.
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                useCarTime = intent.getStringExtra("date");
                Log.e("gac", "str_timeSelected:" + useCarTime);
                Log.e("gac", "flag:"+dateSelectFlag);
                useTimeView.setText(useCarTime);
            }
        }
    }

    /**
     * 用车事由按钮的点击事件
     */
    private class ReasonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            // The previously chosen button is re-enabled and the clicked one disabled, so exactly
            // one reason button is disabled after any click.
            if (lastReasonView == null) {
                lastReasonView = textView;
            } else {
                lastReasonView.setEnabled(true);
            }
            lastReasonView = textView;
            lastReasonView.setEnabled(false);
            String reason = textView.getText().toString();
            // Clicking a reason overwrites whatever was typed in reasonEdit; the user can still
            // edit the text afterwards.
            reasonEdit.setText(reason);
        }
    }


    //上传附件----------------------------------------------------------------------
    private File photoFile;
    /**
     * Holds the server's result string from the last upload, which is used as the picture's URL.
     */
    private String uploadedPicName;
    /**
     * Kept between results, so a gallery result without data reuses the last picked URI.
     */
    private Uri photoUri;
    /**
     * Grid items in display order: uploaded pictures first and the add placeholder last while
     * fewer than four pictures exist. Entries with flag true line up by position with picUrls and
     * picNames.
     */
    private List<TroubleBean> troubleList = new ArrayList<>();
    private List<String> picUrls = new ArrayList<>();//图片id
    private List<String> picNames = new ArrayList<>();//图片名称
    /**
     * Options of the use-car drop-down, read in loadPrefs.
     */
    private String[] carUseTypes;
    /**
     * Shared by every person-list load; each load replaces its adapter and selection listener.
     */
    DropDownPopup usePersonPopup;//用车人列表

    /**
     * Runs the upload with two strings, the local file path and the upload URL; doInBackground
     * works off the main thread and onPostExecute handles the result on it.
     */
    private class UploadPhotoTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUploadResult((String) result);
        }

        protected String uploadFile(String... args) {
            return FileUtils2.uploadFile(args[0], args[1]);
        }

        protected void onUploadResult(String resultJson) {
            // The loading dialog opened in onPreExecute is closed before the result is inspected,
            // so it is gone on success, failure and parse error alike. A JSON error logs the
            // stack trace and shows the failure toast.
            DialogUtils.dismissLoading();
            if (resultJson != null) {
                JSONObject cur;
                try {
                    cur = new JSONObject(resultJson);
                    // The result field is the uploaded picture's id; an empty value or
                    // "sessionfail" counts as a failed upload.
                    uploadedPicName = cur.getString("result");
                    if (!TextUtils.isEmpty(uploadedPicName) && !"sessionfail".equals(uploadedPicName)) {
                        picNames.add(getString(R.string.attach_picture));
                        picUrls.add(uploadedPicName);

                        // Below four tiles the picture goes before the placeholder. At exactly
                        // four, for example [u1, u2, u3, placeholder], u4 is inserted at index 3
                        // and remove(4) then drops the placeholder, leaving four pictures and no
                        // add tile.
                        if(troubleList.size()<4) {
                            troubleList.add(troubleList.size()-1, new TroubleBean(true, uploadedPicName));
                        } else if(troubleList.size() == 4) {
                            troubleList.add(troubleList.size()-1, new TroubleBean(true, uploadedPicName));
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
            }  else {
                showToast(getString(R.string.shangchuanfail));
            }
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showLoading(ApplyCarToCityBbCompanyActivity.this, getString(R.string.loadingnow));
        }
    }

    public class TroubleAdapter extends BaseAdapter {

        private Context context;
        /**
         * When true, tiles show the bean's bitmap without delete or click handling; this activity
         * creates the adapter with false.
         */
        private boolean readOnly = false;
        private List<TroubleBean> troubles;

        public TroubleAdapter(List<TroubleBean> data, Context context, boolean readOnly) {
            troubles = data;
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return troubles != null ? troubles.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return troubles != null ? troubles.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TroubleBean bean = troubles.get(position);

            // A new view is inflated on every call and convertView is not reused, which keeps the
            // per-position listeners from carrying over between tiles.
            convertView = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
            final ImageView miniImg = (ImageView)convertView.findViewById(R.id.pic_item);
            final ImageView deleteImg = (ImageView)convertView.findViewById(R.id.delete);

            final boolean flag = bean.isFlag();
            Log.d("zkml", "flag: "+flag);


            if(!readOnly) {
                if(flag) {
                    // Uploaded tiles precede the placeholder, so a tile's position is also its
                    // index in picUrls.
                    String url = picUrls.get(position);
                    Glide.with(ApplyCarToCityBbCompanyActivity.this)
                            .load(url)
                            .placeholder(R.mipmap.car_easy_add_loading_icon)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .priority(Priority.IMMEDIATE)
                            .into(miniImg);
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
                    miniImg.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    deleteImg.setVisibility(View.GONE);
                }

                deleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only picture tiles can be deleted; the same position is removed from all
                        // three lists so they stay aligned.
                        if (flag) {
                            if (troubleList.size() == 4) {
                                troubleList.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);

                                // If the grid held four pictures with no add tile, removing one
                                // leaves three pictures, so the placeholder is appended again:
                                // [u1, u2, u3, u4] minus u2 becomes [u1, u3, u4, placeholder].
                                // Deleting from [u1, u2, u3, placeholder] leaves a count of 2 and
                                // adds nothing.
                                int count = countPicFlags(troubleList);
                                if(count==3){
                                    troubleList.add(troubleList.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if(troubleList.size() < 4) {
                                troubleList.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                            }
                            TroubleAdapter.this.notifyDataSetChanged();
                        }
                    }
                });

                miniImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The placeholder opens the photo source choice; a picture tile opens the
                        // gallery at that picture.
                        if (!flag) {
                            showPhotoChoice();
                        } else {
                            int[] location = new int[2];
                            // From KitKat on, the status bar height (the top of the visible frame)
                            // is added to the tile's y position before it is passed to the
                            // gallery.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect rect = new Rect();
                                ((Activity) context).getWindow().getDecorView()
                                        .getWindowVisibleDisplayFrame(rect);
                                int statusBarHeight = rect.top;
                                v.getLocationOnScreen(location);
                                location[1] += statusBarHeight;
                            } else {
                                v.getLocationOnScreen(location);
                            }
                            v.invalidate();
                            int width = v.getWidth();
                            int height = v.getHeight();
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle b = new Bundle();
                            // All uploaded URLs go to the gallery together with the tapped
                            // position and the tile's screen bounds; overridePendingTransition(0,
                            // 0) turns off the default transition.
                            b.putStringArray("PHOTO_SOURCE_ID", toArray(picUrls));
                            intent.putExtras(b);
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
                miniImg.setImageBitmap(troubles.get(position).getBitmap());
                deleteImg.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    //图片地址列表转为数组
    private String[] toArray(List<String> urlList) {
        String[] res = null;
        // Returns null for a null or empty list; the gallery is opened only from a picture tile,
        // when picUrls is not empty.
        if (urlList != null && urlList.size() != 0) {
            res = new String[urlList.size()];
            for (int i = 0; i < urlList.size(); i++) {
                res[i] = urlList.get(i);
            }
        }
        return res;
    }

    private void showPhotoChoice() {
        String takePic = DialogUtils.getStringById(this, R.string.upload_pic2);
        String cancel = DialogUtils.getStringById(this, R.string.cancel);
        // The first listener starts the camera and the second the gallery, and each closes the
        // dialog after starting its intent.
        DialogUtils.showChoiceDialog(this, takePic, null, new ConfirmDialog.AlertButtonListener() {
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

    /**
     * 选取相册图片
     */

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 12; onActivityResult uploads the picked image.
        startActivityForResult(intent, 12);
    }

    /**
     * 拍摄照片
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When storage is mounted the camera writes to a fixed head_photo.jpg, so each new photo
        // replaces the previous file; onActivityResult for request 11 uploads that path, or shows
        // the no-SD-card message when storage is not mounted.
        if (FileUtils2.isSdCardMounted()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent, 11);
    }

    //上传附件结束---------------------------------------------------------------------------
}
