/*
 * Edits an existing private-car request, or fills a blank one, and sends it to the update
 * endpoint. onCreate binds the views, reads the option arrays, the stored user data and the intent
 * extras, and builds the drop-down pickers with default selections. It then asks the server for
 * the date restriction and, last of all, loads the order named by the "sn" extra so that its
 * values overwrite those defaults. Chosen cars, drivers, addresses and dates come back through
 * onActivityResult, the common-address popup and a date broadcast, and are held in fields.
 * submitForm checks the required values, showOrderConfirmDialog shows a summary, and its confirm
 * button posts the whole form and closes the screen on success.
 */
package com.obvoto.careasy.activity.applycar.privatecar;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.PrivateCarBean;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UpdateOrderBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.DropDownPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:修改申请私车用车
 */
public class ApplyPrivateCarUpdateActivity extends BaseActivity implements
        OnClickListener {

    private TextView levelText; // 用途
    private TextView useSpanText; // 用车范围
    private TextView useDeptText; // 申请人部门
    private TextView usePersonText; // 用车人名称
    private TextView useTimeText; // 用车时间
    private TextView dateUnitText; // 时长
    private TextView selectedReasonView; // 常用用车事由button
    private TextView phoneText; // 电话

    private EditText personNumEdit; // 人数
    private EditText useLengthEdit; // 时长
    private EditText upLocationEdit; // 上车地点
    private EditText reasonEdit; // 用车事由
    private EditText remarkEdit; // 备注

    private Button commonButton; // 常用地址列表
    private Button submitButton; // 提交订单
    private Button downButton; // 常用目的地列表

    private AutoCompleteTextView downLocationEdit; // 下车地点

    private HorizontalScrollView reasonScroll; // 常用用车事由，包含有Linearlayout
    private LinearLayout reasonContainer; // 常用用车事由的容器
    private LinearLayout upLocationIconLayout; // 上车地址定位icon
    private LinearLayout downLocationIconLayout; // 下车地址定位icon
    private LinearLayout popupLoadingLayout; // popupWindow的progress根布局

    private RelativeLayout selectCarTypeLayout; // 选择车辆layout
    private RelativeLayout selectDriverLayout; // 选择驾驶员layout
    private RelativeLayout popRootLayout; // location popupwindow的root布局


    private ListView upLocationListView; // 常用上车位置列表

    private ProgressBar deptProgress;  //部门loadingbar
    private ProgressBar personProgress;  // 人员loadingbar
    private ProgressBar locationProgress;  //locationbar

    private NoScrollGridView carTypeGrid;  //车辆的grid
    private NoScrollGridView driverGrid;  //驾驶员的grid

    // 联系电话，用车人员id，用车人员authid，单位机构organId
    private String phone, userId, authId, organId;
    // 用车事由
    private String[] userCarReasons;
    // 私车用车任务类型提示
    private String[] taskTypeOptions;
    // 私车用车范围
    private String[] useCarOptions;
    // 用车时长单位提示
    private String[] dateUnitOptions;
    // 是否选择了日期标志
    private boolean dateSelectFlag = false;

    private String useTime; // 用车时间
    private String upPlace; // 上车地点
    /**
     * Holds the position of the chosen scope as a decimal string, such as "2" for the third
     * option. fillOrderForm parses it back into an index into useCarOptions, and the submit sends
     * it as "scope".
     */
    private String useScope; //用车范围
    /**
     * Set from the picker or from the loaded order, but submitForm overwrites it with the text
     * shown in levelText before sending.
     */
    private String taskLevel; // 用途
    /**
     * Appended directly to the duration on submit, so the server receives the number followed by
     * the unit text. fillDays splits that suffix off again when an order is loaded.
     */
    private String dateUnit; // 用车时长单位

    /**
     * Filled by the common-address request and then reused by showUpLocationPopup for both the
     * boarding and the destination field. While it is empty, every popup open fetches again.
     */
    private List<UpLocationModel> upLocations = new ArrayList<>(); //上车地点list
    /**
     * Sent to the car screen as its search parameters and replaced by what that screen returns.
     * Loading an order leaves it untouched.
     */
    private List<PrivateCarBean> carTypeModels; // 车辆类型select的model
    /**
     * Replaced as a whole by fillCarTypes or by the car screen's result. joinCarIds turns it into
     * the selectcar value, and an empty result blocks submission.
     */
    private List<PrivateCarBean> selectedCars; // 已经选中的车辆
    /**
     * Assigned only from the driver screen's result, so it is null until that screen has returned
     * once. It is passed back to that screen when the driver layout is tapped.
     */
    private List<String> selectedDriverIds;

    /**
     * Replaced by fillDrivers or by the driver screen's result. Drivers are optional, so an empty
     * list submits an empty selectdriver value.
     */
    private List<DriverModel> selectedDrivers = new ArrayList<>(); //已经选中的驾驶员

    private DateSelectReceiver dateSelectReceiver;
    /**
     * The date picker shown by showDatePicker, whose restrictDays applyDayRestrict writes.
     * initDateUnit declares a local DropDownPopup with the same name, which hides this field
     * inside that method only.
     */
    private DatePickerPopup datePopup;
    /**
     * Built once in initLocationPopup and reused for both address fields. isDownLocation tells its
     * item click which field to fill.
     */
    private PopupWindow locationPopup;
    private View locationPopupView;  //upplace的popwindow
    /**
     * Overwritten by the "dayrestrict" value from the init request. Only "1" and "2" change the
     * picker; see applyDayRestrict.
     */
    private String dayRestrict = "0";  //  不可选中时间前几天
    /**
     * Order number from the intent. loadOrderIfNeeded sets it to "" when it is absent,
     * fillOrderForm replaces it with the server's value, and the submit sends it as "sn".
     */
    private String sn;
    private String titleName;

    /**
     * Set by onClick just before the location screen or the common-address popup opens. The
     * popup's item click and the request-code-9 result both read it to choose between the
     * destination field and the boarding field.
     */
    private boolean isDownLocation = false;

    DropDownPopup dropDownPopup;

    /**
     * The call order matters. Views must be bound before getDataFromSaveForUser writes the phone
     * text. The option arrays must be read before the reason buttons and pickers are built.
     * getIntentBundle, called inside getDataFromSaveForUser, must set titleName and sn before the
     * action bar and the order load use them. datePopup must exist before the restriction reply
     * configures it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_apply_privatecar);

        initViews();
        getDataFromSaveForUser();
        initUserCarReasonButton();
        initTasklevel();
        initUseSpan();
        loadDayRestrict();

        registerDateReceiver();
        initDateUnit();
        setActionBarLayout();
        initLocationPopup();
        // Called last so that values from the loaded order replace the defaults chosen by
        // initTasklevel, initUseSpan and initDateUnit.
        loadOrderIfNeeded();
    }

    /**
     * Binds every form view and routes the clickable ones to this activity's onClick, which tells
     * them apart by view id. The level, scope and unit texts get their own listeners later, in
     * their init methods.
     */
    private void initViews() {
        levelText = (TextView) findViewById(R.id.tasklevel_value);
        useSpanText = (TextView) findViewById(R.id.usecarspan);
        useDeptText = (TextView) findViewById(R.id.usepersondept);
        usePersonText = (TextView) findViewById(R.id.useperson);
        useTimeText = (TextView) findViewById(R.id.txt_usecartime);
        dateUnitText = (TextView) findViewById(R.id.danwei_time_value);
        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        phoneText = (TextView) findViewById(R.id.txt_phone);

        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useLengthEdit = (EditText) findViewById(R.id.txt_usecarlong);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        remarkEdit = (EditText) findViewById(R.id.ed_beizhu);
        commonButton = (Button) findViewById(R.id.btn_common);
        submitButton = (Button) findViewById(R.id.submit);
        downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
        reasonScroll = (HorizontalScrollView) findViewById(R.id.hs_user_car_reason);
        reasonContainer = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        upLocationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
        downLocationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon2);
        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);
        downButton = (Button) findViewById(R.id.btn_common_down);
        // Created here, before loadDayRestrict runs, so the restriction callback always has a
        // picker to configure.
        datePopup = new DatePickerPopup(this);
        downButton.setOnClickListener(this);
        useTimeText.setOnClickListener(this);
        upLocationIconLayout.setOnClickListener(this);
        commonButton.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        downLocationIconLayout.setOnClickListener(this);
        dropDownPopup = new DropDownPopup(this);
    }


    /**
     * 设置actionbar样式
     */
    private void setActionBarLayout() {
        // The title comes from the "titlename" extra read by getIntentBundle and falls back to the
        // generic apply-car string when that extra is null or empty. The back button only finishes
        // the activity.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(
                R.id.actionbar_title);
        if (TextUtils.isEmpty(titleName)) {
            textView.setText(getResources().getString(R.string.applycar));// 设置Title
        } else {
            textView.setText(titleName);// 设置Title
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        Button btn = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        textView.setFocusable(true);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shows only the custom view set above, in place of the default title and icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Loads the four option arrays that the reason buttons and every picker index into, plus the
     * stored phone, id and auth_id of the user. Missing preference keys become empty strings, so
     * an empty phone fails validation unless a loaded order supplies one.
     */
    private void getDataFromSaveForUser() {
        userCarReasons = getResources().getStringArray(
                R.array.user_car_reasons_provence); //常用事由的value
        taskTypeOptions = getResources().getStringArray(
                R.array.tasktype_list_apply);
        useCarOptions = getResources().getStringArray(R.array.usecar_list);
        dateUnitOptions = getResources().getStringArray(R.array.datedanwei);
        SharedPreferences sp = DialogUtils.getSharedPreferences(this,
                "user_info_car");
        phone = sp.getString("phone", "");
        userId = sp.getString("id", "");
        authId = sp.getString("auth_id", "");
        phoneText.setText(phone); // 电话号码
        carTypeModels = new ArrayList<>(); // 选择车辆carTypeModel参数
        selectedCars = new ArrayList<>(); // 已经选中的车辆list
        // Must run here, before setActionBarLayout and loadOrderIfNeeded, since both read the
        // titleName and sn it sets.
        getIntentBundle();
    }

    /**
     * 有订单号时载入该订单，否则订单号置空
     */
    private void loadOrderIfNeeded() {
        // A null or empty sn skips the request and leaves a blank form with its defaults. The
        // empty string is then sent as "sn" on submit.
        if (!TextUtils.isEmpty(sn)) {
            fetchOrder(sn);
        } else {
            sn = "";
        }
    }

    /**
     * Maps the server's code to datePopup.restrictDays. "1" gives 30, "2" gives
     * ApiConstants.LONG_RESTRICT_DAYS, and anything else, including null or empty, gives 0. For
     * example, a reply with dayrestrict "2" sets the long restriction.
     */
    private void applyDayRestrict(String value) {

        if (!TextUtils.isEmpty(value) && "1".equals(value)) {
            datePopup.restrictDays = 30;
        } else if (!TextUtils.isEmpty(value) && "2".equals(value)) {
            datePopup.restrictDays = ApiConstants.LONG_RESTRICT_DAYS;
        } else {
            datePopup.restrictDays = 0;
        }
    }

    /**
     * Reads titleName and sn from the extras. Without extras, both stay null.
     */
    private void getIntentBundle() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                titleName = bundle.getString("titlename");
                sn = bundle.getString("sn");
            }
        }
    }

    /**
     * Requests the order detail for sn with no progress view. On "success", the response's model
     * is turned into a map, its "apply" entry is parsed by Gson into an UpdateOrderBean, and
     * fillOrderForm copies that into the form. Any other result shows the server's message.
     */
    private void fetchOrder(String sn) {
        //载入该订单的数据,重新设置显示
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sn", sn);
        HttpRequestTask bt = new HttpRequestTask(ApplyPrivateCarUpdateActivity.this, null);
        bt.setRequestType(0);
        bt.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> tokenMap) {
                String result = (String) resultMap.get("result");
                // 请求成功
                if (result.equals("success")) {
                    // The model is expected to hold an "apply" entry, whose text is then parsed a
                    // second time as the order JSON.
                    Map<String, Object> valueMap = JsonUtils.toMap(resultMap.get("model").toString());
                    String oder = valueMap.get("apply").toString();
                    Log.e("orderlog", "applyMap:" + oder.toString());
                    Gson gson = new Gson();
                    UpdateOrderBean updateOrderBean = gson.fromJson(oder.toString(), UpdateOrderBean.class);
                    if (updateOrderBean != null) {
                        Log.e("orderlog", updateOrderBean.getDownplace());
                        fillOrderForm(updateOrderBean);
                    }
                } else {
                    String errMsg = resultMap.get("message").toString();
                    DialogUtils.showMessage(ApplyPrivateCarUpdateActivity.this, errMsg);
                }
            }
        });
        bt.execute(ApiConstants.ORDER_DETAIL_URL, params);
    }

    /**
     * Copies the loaded order into the fields and views. Each value that is null or empty is
     * skipped, so the defaults set in onCreate remain for it. Drivers are filled before cars, and
     * each helper replaces its list and sets a fresh adapter.
     */
    private void fillOrderForm(UpdateOrderBean updateOrderBean) {
        sn = updateOrderBean.getSn();
        // organId comes from a loaded order. It is sent to the car screen as rentorganid and
        // included with the update.
        organId = updateOrderBean.getOrganId();
        //用途级别(等级)和用车范围
        if (!TextUtils.isEmpty(updateOrderBean.getLevel())) {
            taskLevel = updateOrderBean.getLevel();
            levelText.setText(updateOrderBean.getLevel());
        }
        Log.e("orderlog", "scope:" + updateOrderBean.getScope());
        if (!TextUtils.isEmpty(updateOrderBean.getScope())) {
            useScope = updateOrderBean.getScope();
            // scope must be a decimal index into useCarOptions, as written by initUseSpan. For
            // example, "1" shows useCarOptions[1]. Non-numeric text throws NumberFormatException,
            // and an index past the array throws ArrayIndexOutOfBoundsException.
            int index = Integer.parseInt(useScope);
            useSpanText.setText(useCarOptions[index]);
        }
        //联系电话、开始时间
        String phoneCall = updateOrderBean.getUsepersonphone();
        if (!TextUtils.isEmpty(phoneCall)) {
            phoneText.setText(phoneCall);
            // Kept in step with phoneText because openCarSelect sends this field, while submitForm
            // reads the text again.
            phone = phoneCall;
        }
        String startTime = updateOrderBean.getStartusetime();
        if (!TextUtils.isEmpty(startTime)) {
            useTime = startTime;
            useTimeText.setText(useTime);
        }
        // 人数
        String totalnum = updateOrderBean.getRenshu();
        if (!TextUtils.isEmpty(totalnum)) {
            personNumEdit.setText(totalnum);
        }
        fillDays(updateOrderBean);
        // 上车地点
        String upPlace = updateOrderBean.getUpplace();
        if (!TextUtils.isEmpty(upPlace)) {
            upLocationEdit.setText(upPlace);
        }
        // 下车地点
        String downlocation = updateOrderBean.getDownplace();
        if (!TextUtils.isEmpty(downlocation)) {
            downLocationEdit.setText(downlocation);
        }
        // 用车事由
        String reason = updateOrderBean.getReason();
        if (!TextUtils.isEmpty(reason)) {
            reasonEdit.setText(reason);
        }
        // 备注
        String beizhu = updateOrderBean.getBeizu();
        if (!TextUtils.isEmpty(beizhu)) {
            remarkEdit.setText(beizhu);
        }

        fillDrivers(updateOrderBean);
        fillCarTypes(updateOrderBean);
    }

    /**
     * Splits a stored duration, a number followed by a unit, back into the length field and the
     * unit picker. The unit is whichever of dateUnitOptions[0] or [2] ends the text, tested in
     * that order, and otherwise [1], so the array needs at least three entries. Example: days "3"
     * followed by dateUnitOptions[2] sets the unit to dateUnitOptions[2] and puts "3" in
     * useLengthEdit.
     */
    private void fillDays(UpdateOrderBean updateOrderBean) {
        //用车时长
        String days = updateOrderBean.getDays();
        if (!TextUtils.isEmpty(days)) {
            String d = null;
            if (days.endsWith(dateUnitOptions[0])) {
                d = dateUnitOptions[0];

            } else if (days.endsWith(dateUnitOptions[2])) {
                d = dateUnitOptions[2];

            } else {
                // Fallback when neither other unit matches, including a bare number such as "3".
                d = dateUnitOptions[1];
            }

            String tR = null;
            if (!TextUtils.isEmpty(d)) {
                dateUnit = d;
                dateUnitText.setText(dateUnit);
                // This keeps the text before the unit. A value that does not end with the unit
                // is taken whole.
                tR = days.endsWith(d) ? days.substring(0, days.length() - d.length()) : days;
            }
            // An empty remainder, as for a value that is only the unit, leaves the length field
            // unchanged.
            if (!TextUtils.isEmpty(tR)) {
                useLengthEdit.setText(tR);
            }
        }
    }

    /**
     * Rebuilds selectedCars from the order in one of two forms. If selectcartype is set, each
     * comma-separated entry gives a car type with a count, shown with the adapter flag false.
     * Otherwise each selectcar entry is read with fields 0, 2 and 3 as id, car number and image,
     * while field 1 is not read. Each such car gets count 1, is marked selected and is shown with
     * the flag true, as the car screen's result is. With neither value, the list and grid stay as
     * they were.
     */
    public void fillCarTypes(UpdateOrderBean updateOrderBean) {
        List<PrivateCarBean> carTypes = new ArrayList<>();
        String selectcartype = updateOrderBean.getSelectcartype();
        if (!TextUtils.isEmpty(selectcartype)) {
            String[] carTypeStrs = selectcartype.split(",");
            for (int i = 0; i < carTypeStrs.length; i++) {
                // split takes a regular expression, so the bar is escaped; unescaped, it would
                // split between characters. For example, "7|Sedan|a.png|2" gives id "7", type
                // "Sedan", image "a.png" and count 2. An entry with fewer than four fields throws
                // ArrayIndexOutOfBoundsException, and a non-numeric count throws
                // NumberFormatException.
                String[] result = carTypeStrs[i].split("\\|");
                //cartypeId+'|'+cartype+'|'+carimg+'|'+applycartotal
                PrivateCarBean carT = new PrivateCarBean();
                carT.setId(result[0]);
                carT.setTypeName(result[1]);
                carT.setCarImg(result[2]);
                carT.setSelectedCount(Integer.parseInt(result[3]));
                carTypes.add(carT);
            }
            selectedCars = carTypes;
            CarTypeAdapter adapter = new CarTypeAdapter(this,
                    selectedCars, false);
            carTypeGrid.setAdapter(adapter);
        } else {
            String selectcarStr = updateOrderBean.getSelectcar();
            if (!TextUtils.isEmpty(selectcarStr)) {
                String[] carTypeStrs = selectcarStr.split(",");
                for (int i = 0; i < carTypeStrs.length; i++) {
                    String[] result = carTypeStrs[i].split("\\|");
                    PrivateCarBean carT = new PrivateCarBean();
                    carT.setId(result[0]);
                    carT.setCarNumber(result[2]);
                    carT.setCarImg(result[3]);
                    carT.setSelectedCount(1);
                    carT.setSelected(true);
                    carTypes.add(carT);
                }
                selectedCars = carTypes;
                CarTypeAdapter adapter = new CarTypeAdapter(this,
                        selectedCars, true);
                carTypeGrid.setAdapter(adapter);
            }
        }
    }

    /**
     * Each comma-separated entry needs all three fields, or the lookup throws
     * ArrayIndexOutOfBoundsException. selectedDriverIds is not set here, so the driver screen
     * opens without preselected ids until it has returned once.
     */
    public void fillDrivers(UpdateOrderBean updateOrderBean) {
        // 每项格式: id|name|img，以逗号分隔
        String selectdriver = updateOrderBean.getSelectdriver();
        if (!TextUtils.isEmpty(selectdriver)) {
            String[] carTypeStrs = selectdriver.split(",");
            List<DriverModel> drivers = new ArrayList<>();
            for (int i = 0; i < carTypeStrs.length; i++) {
                String[] result = carTypeStrs[i].split("\\|");
                DriverModel carT = new DriverModel();
                carT.setId(result[0]);
                carT.setName(result[1]);
                carT.setImg(result[2]);
                drivers.add(carT);
            }
            selectedDrivers = drivers;
            DriverAdapter adapter = new DriverAdapter(this,
                    selectedDrivers);
            driverGrid.setAdapter(adapter);
        }
    }


    /**
     * @description: 初始化常用的原因引用button
     */
    private void initUserCarReasonButton() {
        // Adds one inflated button per entry of userCarReasons to the horizontal strip, in array
        // order. Each button gets its own ReasonButtonClickListener.
        for (int i = 0; i < userCarReasons.length; i++) {
            View result = View.inflate(this,
                    R.layout.car_easy_applycar_reason_button, null);
            TextView resultbtn = (TextView) result.findViewById(R.id.tv);
            resultbtn.setText(userCarReasons[i]);
            resultbtn.setTag("" + i);
            // 对该button进行监听
            resultbtn.setOnClickListener(new ReasonButtonClickListener());
            // 添加到LinearLayout里
            reasonContainer.addView(result);
        }
    }

    /**
     * @Description :点击该reasonbutton进行监听
     */
    private class ReasonButtonClickListener implements OnClickListener {

        /**
         * Keeps at most one reason button disabled. The previously pressed button is re-enabled
         * and the pressed one disabled. Its text replaces whatever the reason field held,
         * including typed text.
         */
        @Override
        public void onClick(View v) {
            TextView reasonText = (TextView) v;
            // 改变监听按钮的属性
            if (null == selectedReasonView) {
                selectedReasonView = reasonText;
            } else {
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = reasonText;
            selectedReasonView.setEnabled(false);
            String reason = reasonText.getText().toString();
            reasonEdit.setText(reason);
        }

    }

    /**
     * @description:用途初始化list
     */
    private void initTasklevel() {
        // Builds the purpose picker from taskTypeOptions and preselects the last option, for
        // example the third of three. A choice stores the lower-cased option text in taskLevel.
        // The popup takes levelText's width each time it opens, which reads the width after layout
        // rather than during setup.
        final List<String> taskLevels = new ArrayList<String>();
        for (int i = 0; i < taskTypeOptions.length; i++) {
            taskLevels.add(taskTypeOptions[i]);
        }
        final OptionListAdapter mAdapter = new OptionListAdapter(this,
                taskLevels);
        mAdapter.setData(taskLevels, 0);
        levelText.setText(taskTypeOptions[taskTypeOptions.length - 1]);
        taskLevel = taskTypeOptions[taskTypeOptions.length - 1];
        final DropDownPopup taskPopup = new DropDownPopup(this);
        taskPopup.setAdapter(mAdapter);
        taskPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int index) {
                if (index >= 0 && index <= taskLevels.size()) {
                    String taskTypeId = taskLevels.get(index);
                    levelText.setText(taskTypeId.toString());
                    taskLevel = taskTypeId.toLowerCase();
                }
            }
        });
        levelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                taskPopup.setWidth(levelText.getWidth());
                taskPopup.showAsDropDown(levelText);
            }
        });
    }

    /**
     * @description: 用车范围
     */
    private void initUseSpan() {
        // Same pattern for the scope picker, except that it preselects the first option and stores
        // the position, not the text. Choosing the third option sets useScope to "2", which is
        // what gets submitted and what fillOrderForm parses back.
        final List<String> taskLevels = new ArrayList<String>();
        for (int i = 0; i < useCarOptions.length; i++) {
            taskLevels.add(useCarOptions[i]);
        }
        final OptionListAdapter mAdapter = new OptionListAdapter(this,
                taskLevels);
        mAdapter.setData(taskLevels, 0);
        useSpanText.setText(useCarOptions[0]);
        useScope = "0";
        final DropDownPopup scopePopup = new DropDownPopup(this);
        scopePopup.setAdapter(mAdapter);
        scopePopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int index) {
                if (index >= 0 && index <= taskLevels.size()) {
                    String taskTypeId = taskLevels.get(index);
                    useSpanText.setText(taskTypeId.toString());
                    useScope = "" + index;
                }
            }
        });
        useSpanText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scopePopup.setWidth(useSpanText.getWidth());
                scopePopup.showAsDropDown(useSpanText);
            }
        });
    }

    /**
     * Fetches the apply-init data with deptProgress as the loading indicator and request type 1.
     * On success, it passes "dayrestrict" from the model to applyDayRestrict. On any other result,
     * it shows the message. applyDayRestrict is not called before the reply arrives.
     */
    private void loadDayRestrict() {
        Log.d("---devlog---", "test demo");
        HttpRequestTask bt = new HttpRequestTask(
                ApplyPrivateCarUpdateActivity.this, deptProgress);
        bt.setRequestType(1);
        bt.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap,
                          Map<String, String> tokenMap) {
                String result = (String) resultMap.get("result");
                if (result.equals("success")) {
                    Map<String, Object> valueMap = JsonUtils
                            .toMap(resultMap.get("model").toString());
                    String taskTypeListStr = valueMap.get("list").toString();
                    // Both "list" and "dayrestrict" are read with toString, so the model is
                    // expected to contain both keys.
                    dayRestrict = valueMap.get("dayrestrict").toString();
                    applyDayRestrict(dayRestrict);

                } else {
                    String errMsg = resultMap.get("message").toString();
                    DialogUtils.showMessage(ApplyPrivateCarUpdateActivity.this, errMsg);
                }
            }
        });
        // 里面会有loading进度条
        bt.execute(ApiConstants.APPLY_INIT_URL, null);
    }

    /**
     * @description: 用车时长单位
     */
    public void initDateUnit() {
        // Builds the duration-unit picker and preselects dateUnitOptions[0]. A choice stores the
        // lower-cased unit text in dateUnit, which submitForm appends to the duration.
        final List<String> dateUnits = new ArrayList<String>();
        for (int i = 0; i < dateUnitOptions.length; i++) {
            dateUnits.add(dateUnitOptions[i]);
        }
        final OptionListAdapter mAdapter = new OptionListAdapter(this, dateUnits);
        mAdapter.setData(dateUnits, 0);
        dateUnitText.setText(dateUnitOptions[0]);
        dateUnit = dateUnitOptions[0];
        // This local datePopup is a DropDownPopup and hides the DatePickerPopup field of the same
        // name within this method. The field itself is left untouched.
        final DropDownPopup datePopup = new DropDownPopup(this);
        datePopup.setAdapter(mAdapter);
        datePopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int index) {
                if (index >= 0 && index <= dateUnits.size()) {
                    String dateUnit = dateUnits.get(index);
                    dateUnitText.setText(dateUnit.toString());
                    // Qualified with the outer class because the local variable dateUnit hides the
                    // field of that name.
                    ApplyPrivateCarUpdateActivity.this.dateUnit = dateUnit.toLowerCase();
                }
            }
        });
        dateUnitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.setWidth(dateUnitText.getWidth());
                datePopup.showAsDropDown(dateUnitText);
            }
        });

    }

    /**
     * @description: 监听日期变化的广播接收器
     */
    private class DateSelectReceiver extends BroadcastReceiver {
        /**
         * Handles the date-picked broadcast. The "date" extra becomes useTime and is shown in
         * useTimeText, which is where submitForm reads it. Broadcasts with any other action are
         * ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.zkml.careasydriverapp.dateselectaction")) {
                // 将返回的日期赋予当前的用车时间
                useTime = intent.getStringExtra("date");
                Log.e("devlog", "flag: " + dateSelectFlag);
                useTimeText.setText(useTime);
            }
        }
    }

    /**
     * @description:显示时间选择对话框
     */
    private void showDatePicker() {
        // Shows the picker at the bottom of the root view. The chosen date arrives later through
        // DateSelectReceiver, not as a return value.
        datePopup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * @description:注册广播接收器
     */
    private void registerDateReceiver() {
        // Called once from onCreate and paired with unregisterDateReceiver in onDestroy, so the
        // receiver lives as long as the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateSelectReceiver = new DateSelectReceiver();
        registerReceiver(dateSelectReceiver, filter);
    }

    /**
     * @description:取消注册的广播接收器
     */
    private void unregisterDateReceiver() {
        // Needs a prior registerDateReceiver. unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        unregisterReceiver(dateSelectReceiver);
    }

    /**
     * Request code 9 routes the picked address back through onActivityResult, where
     * isDownLocation, set by the caller, chooses the field.
     */
    private void openLocationSelect() {
        Intent intent = new Intent(ApplyPrivateCarUpdateActivity.this, LocationSelectActivity.class);
        startActivityForResult(intent, 9);
    }

    /**
     * @Description:隐藏常用上车地点获取对话框
     */
    private void dismissLocationPopup() {
        // Does nothing when the popup is null or already hidden, so callbacks can call it without
        // checking first.
        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        }
    }

    /**
     * @Description:初始化常用地点弹窗
     */
    private void initLocationPopup() {
        // Builds the common-address popup once, at full width and wrapped height, allowing outside
        // touches and taking focus. Its list is filled later by showUpLocationPopup.
        locationPopupView = LayoutInflater.from(this).inflate(
                R.layout.car_easy_show_commonlocation, null);
        locationPopup = new PopupWindow(locationPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7F000000);
        locationPopup.setBackgroundDrawable(dw);
        locationPopup.setOutsideTouchable(true); //外面可以点击
        locationPopup.setFocusable(true);
        locationPopup.setAnimationStyle(R.style.AnimBottom);

        //初始化控件
        popRootLayout = (RelativeLayout) locationPopupView
                .findViewById(R.id.pop_layout);
        popupLoadingLayout = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
        upLocationListView = (ListView) locationPopupView.findViewById(R.id.uplocationlistView);
        // A view keeps a single click listener, so the anonymous listener set next replaces this
        // one. A tap on the popup root therefore only dismisses the popup.
        popRootLayout.setOnClickListener(this);
        popRootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationPopup != null && locationPopup.isShowing()) {
                    locationPopup.dismiss();
                }
            }
        });

        upLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes upLocations, the same list the current adapter was built from.
                // The address goes to the destination or the boarding field according to
                // isDownLocation, and then the popup closes.
                UpLocationModel upLocationModel = upLocations.get(position);
                if (null != upLocationModel) {
                    if (isDownLocation) {
                        downLocationEdit.setText(upLocationModel.getAddress()); //显示地址
                        locationPopup.dismiss();
                    } else {
                        upLocationEdit.setText(upLocationModel.getAddress()); //显示地址
                        locationPopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * @Description:弹出常用地点对话框（已有数据时直接显示，否则先获取数据）
     */
    private void showUpLocationPopup() {
        // Acts as a toggle. When opening, it shows a cached, non-empty upLocations at once.
        // Otherwise the popup opens with popupLoadingLayout while the addresses are fetched. A
        // failed or malformed reply closes the popup, and an empty list closes it and shows the
        // no-address tip.
        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        } else {
            locationPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (upLocations != null && upLocations.size() != 0) {
                UpLocationAdapter upLocationAdapter = new UpLocationAdapter(this, upLocations);
                upLocationListView.setAdapter(upLocationAdapter);
            } else {
                HttpRequestTask dt = new HttpRequestTask(ApplyPrivateCarUpdateActivity.this, popupLoadingLayout);
                dt.setRequestType(1);
                dt.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap,
                                  Map<String, String> tokenMap) {
                        // Catches a null map, a non-success result and a missing model before any
                        // parsing starts.
                        if (null == resultMap || !"success".equals(resultMap.get("result")) || null == resultMap.get("model")) {
                            dismissLocationPopup();
                            return;
                        }
                        Map<String, Object> modelMap = JsonUtils.toMap(resultMap.get("model").toString());
                        Object listObj = modelMap == null ? null : modelMap.get("list");
                        List<UpLocationModel> taskPOJOList = listObj == null ? null : JsonUtils.fromJson(listObj.toString(), new TypeToken<List<UpLocationModel>>() {
                        });
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            // Cached only when non-empty, so an empty reply is requested again on
                            // the next open.
                            upLocations = taskPOJOList;
                            UpLocationAdapter upLocationAdapter = new UpLocationAdapter(ApplyPrivateCarUpdateActivity.this, upLocations);
                            upLocationListView.setAdapter(upLocationAdapter);
                        } else {
                            dismissLocationPopup();
                            showTip(getString(R.string.nouplocation));
                        }
                    }
                });
                dt.execute(ApiConstants.COMMON_LOCATION_URL, null);
            }
        }
    }

    /**
     * 跳转到车辆列表 把选中的车传过来
     */
    private void openCarSelect() {
        // Opens the car screen with request code 0. It passes the current selection and the search
        // parameters as Serializable extras, together with the user's id, auth_id and phone and
        // the order's organId. onActivityResult replaces both lists with what that screen returns.
        Intent intent = new Intent(this, SelectCarNoActivity.class);
        intent.putExtra("carSelect", 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels",
                (Serializable) selectedCars); // 已经选中的车辆
        bundle.putSerializable("carTypeModels",
                (Serializable) carTypeModels); // 搜索参数
        bundle.putString("userid", userId);
        bundle.putString("rentorganid", organId);
        bundle.putString("auth_id", authId);
        bundle.putString("phone", phone);

        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }


    /**
     * Branches on the request code alone and needs a non-null data intent: 1 is the driver screen,
     * 0 the car screen and 9 the location screen. resultCode is not consulted, so any of these
     * screens that returns data updates the form.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && null != data) { // 跳转到驾乘人员
            // The old driver list is emptied before the returned list replaces it. The grid then
            // gets a new adapter over the new list.
            selectedDrivers.clear();
            selectedDrivers = data
                    .getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data
                    .getStringArrayListExtra("selectIds");
            DriverAdapter driverAdapter = new DriverAdapter(this,
                    selectedDrivers);
            driverGrid.setAdapter(driverAdapter);
        } else if (requestCode == 0 && null != data) { // 跳转到选择车辆列表
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                List<PrivateCarBean> listCars = (List<PrivateCarBean>) bundle
                        .getSerializable("selectModels");
                selectedCars = listCars;  // 已经选择的车
                carTypeModels = (List<PrivateCarBean>) bundle.getSerializable("carTypeModels");
                // Cars returned here are shown with the adapter flag true, like the individually
                // selected cars built in fillCarTypes.
                CarTypeAdapter adapter = new CarTypeAdapter(this,
                        listCars, true);
                carTypeGrid.setAdapter(adapter);
            }
        } else if (requestCode == 9 && null != data) { // 跳转到定位地址
            String address = data.getStringExtra("location");
            if (isDownLocation) {
                downLocationEdit.setText(address);
            } else {
                upLocationEdit.setText(address);
            }
        }
    }

    /**
     * 提交表单
     */
    private void submitForm() {
        // Reads every value back from the views, so what is on screen, not an earlier field value,
        // gets submitted. It validates in a fixed order: phone, use time, duration, boarding
        // place, reason, cars, and shows only the first failure. Person count, destination, remark
        // and drivers may be empty. On success, it opens the confirmation dialog and passes "" for
        // the reason id, the department and the user name.
        taskLevel = levelText.getText().toString().trim();
        String useCarSpan = useSpanText.getText().toString().trim();
        phone = phoneText.getText().toString().trim();
        useTime = useTimeText.getText().toString().trim();
        String persNum = personNumEdit.getText().toString().trim();
        String duration = useLengthEdit.getText().toString().trim();
        upPlace = upLocationEdit.getText().toString().trim();
        String downPlace = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        // Ids are joined with '|', so ids 4 and 9 give "4|9". No cars gives "", which fails the
        // last check below.
        String driverIds = joinDriverIds(selectedDrivers);
        String carIds = joinCarIds(selectedCars);

        if (TextUtils.isEmpty(phone)) {
            showTip(getString(R.string.usephonenotnull));
        } else if (TextUtils.isEmpty(useTime)) {
            showTip(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(duration)) {
            showTip(getString(R.string.shichangnotnull));

        } else if (TextUtils.isEmpty(upPlace)) {
            showTip(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showTip(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(carIds)) {
            showTip(getString(R.string.carnull));
        } else {
            showOrderConfirmDialog(taskLevel, useScope,
                    useCarSpan, "", "", userId,
                    "", phone, useTime, persNum, duration, dateUnit,
                    upPlace, downPlace, reason,
                    remark, carIds, driverIds);

        }
    }

    /**
     * @param taskLevel     用车等级
     * @param scope         用车范围序号
     * @param useCarSpan    用车范围
     * @param infoIdName    事由id
     * @param useDept       用车部门
     * @param userId        申请人id
     * @param useName       用车人名称
     * @param phone         用车人电话
     * @param useTime       用车时间
     * @param persNum       用车人数
     * @param duration      时长
     * @param dateUnit      时长单位
     * @param upPlace       上车地点
     * @param downPlace     下车地点
     * @param reason        用车事由
     * @param remark        用车备注
     * @param carIds        车辆ids
     * @param driverIds     驾驶员ids
     */
    private void showOrderConfirmDialog(final String taskLevel, final String scope,
                                        final String useCarSpan, String infoIdName,
                                        String useDept, final String userId, final String useName,
                                        final String phone, final String useTime,
                                        final String persNum, final String duration,
                                        final String dateUnit, final String upPlace,
                                        final String downPlace, final String reason,
                                        final String remark, final String carIds,
                                        final String driverIds) {
        // Shows a read-only summary and holds the request until the confirm button is pressed. The
        // parameters are final so the confirm listener can capture them; infoIdName and useDept
        // are only displayed. The summary lists car numbers and driver names, while the request
        // sends the joined ids.
        final View layout = View.inflate(this,
                R.layout.car_easy_apply_privatecar_dialog, null);
        // 显示的dialog
        final Dialog dialogView = DialogUtils.createDialog(this,
                layout, getString(R.string.orderdetails), (float) 1.0, (float) 0.5);
        TextView levelTask = (TextView) layout.findViewById(R.id.leveltask_dialog);
        TextView useCarSpanDialog = (TextView) layout.findViewById(R.id.usercarspan_dialog);
        TextView useCarDept = (TextView) layout.findViewById(R.id.userdepte_dialog);
        TextView useCarPerson = (TextView) layout.findViewById(R.id.userperson_dialog);
        TextView useCarPhone = (TextView) layout.findViewById(R.id.userpersonphone_dialog);
        TextView useCarTime = (TextView) layout.findViewById(R.id.usercartime_dialog);
        TextView useCarPersonNum = (TextView) layout.findViewById(R.id.userpersonnum_dialog);
        final TextView useCarLong = (TextView) layout.findViewById(R.id.usercarlong_dialog);
        TextView upLocation = (TextView) layout.findViewById(R.id.useruplocation_dialog);
        TextView uDownlocation = (TextView) layout.findViewById(R.id.userdowmlocation_dialog);
        TextView userReason = (TextView) layout.findViewById(R.id.userreason_dialog);
        TextView userBeizhu = (TextView) layout.findViewById(R.id.userbeizhu_dialog);
        TextView selectcar = (TextView) layout.findViewById(R.id.userselectcar_dialog);
        TextView selectdriver = (TextView) layout.findViewById(R.id.userselectdriver_dialog);
        final Button submitbtn = (Button) layout.findViewById(R.id.submit_dialog);
        final Button cancel_button = (Button) layout.findViewById(R.id.cancel_button);

        //初始化列表内容
        levelTask.setText(taskLevel);
        useCarSpanDialog.setText(useCarSpan);
        useCarDept.setText(useDept);
        useCarPerson.setText(useName);
        useCarPhone.setText(phone);
        useCarTime.setText(useTime);
        useCarPersonNum.setText(persNum);
        // Shown exactly as it will be sent as "days": the number followed by the unit text.
        useCarLong.setText(duration + dateUnit);
        upLocation.setText(upPlace);
        uDownlocation.setText(downPlace);
        userReason.setText(reason);
        userBeizhu.setText(remark);

        // Car numbers are joined with commas, so two cars show as "A,B". A null list leaves the
        // line empty.
        String selectStr = "";
        if (selectedCars != null) {
            for (int i = 0; i < selectedCars.size(); i++) {
                if (i == selectedCars.size() - 1) {
                    selectStr = selectStr + selectedCars.get(i).getCarNumber();
                } else {
                    selectStr = selectStr + selectedCars.get(i).getCarNumber() + ",";
                }
            }
        }
        selectcar.setText(selectStr);

        String selectStrDriver = "";
        if (selectedDrivers != null) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    selectStrDriver = selectStrDriver + selectedDrivers.get(i).getName();
                } else {
                    selectStrDriver = selectStrDriver + selectedDrivers.get(i).getName() + ",";
                }
            }
        }
        Log.e("orderlog", "fanweiselect:" + scope);
        selectdriver.setText(selectStrDriver);

        //监听确认按钮
        submitbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request starts, so the same dialog cannot send it twice.
                dialogView.dismiss();
                Map<String, Object> applyCarParameters = new HashMap<String, Object>();
                // sn is empty for a new form and holds the loaded order's value otherwise. scope
                // is the picker's position string, level is the displayed purpose text, and
                // is_official is "2" on every submit from this screen.
                applyCarParameters.put("sn", sn);
                applyCarParameters.put("days", duration + dateUnit);
                applyCarParameters.put("renshu", persNum);
                applyCarParameters.put("startusetime", useTime);
                applyCarParameters.put("upplace", upPlace);
                applyCarParameters.put("downplace", downPlace);
                applyCarParameters.put("reason", reason);
                applyCarParameters.put("selectcar", carIds);
                applyCarParameters.put("selectdriver", driverIds);
                applyCarParameters.put("usepersonphone", phone);
                applyCarParameters.put("useperson", useName);
                applyCarParameters.put("level", taskLevel);
                applyCarParameters.put("scope", scope);
                applyCarParameters.put("user", userId);
                applyCarParameters.put("beizu", remark);
                applyCarParameters.put("organid", organId);
                applyCarParameters.put("is_official", "2");
                HttpRequestTask bt = new HttpRequestTask(ApplyPrivateCarUpdateActivity.this, null);
                bt.setRequestType(0);
                bt.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap,
                                  Map<String, String> tokenMap) {
                        if (null != resultMap) {
                            String result = (String) resultMap.get("result");
                            String errMsg = (String) resultMap.get("message");
                            // Success shows the server's message and closes the screen, and "fail"
                            // shows the message in a dialog. Any other result, or a null map, does
                            // nothing and leaves the form open.
                            if ("success".equals(result)) { //如果申请车辆成功
                                Toast.makeText(ApplyPrivateCarUpdateActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("fail".equals(result)) { //如果申请车辆失败
                                DialogUtils.showMessage(ApplyPrivateCarUpdateActivity.this, errMsg);
                            }
                        }
                    }
                });
                bt.execute(ApiConstants.UPDATE_APPLY_URL, applyCarParameters);
            }
        });
        //监听取消按钮
        cancel_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
    }


    /**
     * 获取所有车辆的carid组成的string
     *
     * @param list
     * @return
     */
    private String joinCarIds(List<PrivateCarBean> list) {
        // Joins the ids with '|' and no trailing separator. Ids "3", "5" and "8" give "3|5|8", a
        // single id gives just that id, and a null or empty list gives "".
        String strIds = "";
        if (list != null && list.size() != 0) {
            strIds = "";
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    strIds = strIds + list.get(i).getId();
                } else {
                    strIds = strIds + list.get(i).getId() + "|";
                }
            }
        }
        return strIds;
    }

    /**
     * 获取所有司机ID的字符串
     *
     * @param list
     * @return
     */
    private String joinDriverIds(List<DriverModel> list) {
        // Joins driver ids the same way as joinCarIds. An empty result means no drivers were
        // chosen, which submitForm allows.
        String strIds = "";
        if (list != null && list.size() != 0) {
            strIds = "";
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    strIds = strIds + list.get(i).getId();
                } else {
                    strIds = strIds + list.get(i).getId() + "|";
                }
            }
        }
        return strIds;
    }


    /**
     * Dispatches clicks from the views wired in initViews. The four address buttons set
     * isDownLocation before calling the shared helpers, because the popup's item click and the
     * location result both read it later.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit: // 提交Form表单
                //判断各项数值的合法性
                submitForm();
                break;
            case R.id.txt_usecartime:  //选择用车时间
                showDatePicker();
                break;
            case R.id.dingweilocationicon:  //获取当前定位
                isDownLocation = false;
                openLocationSelect();
                break;
            case R.id.btn_common: //显示上车地址的常用地址
                isDownLocation = false;
                showUpLocationPopup();
                break;
            case R.id.dingweilocationicon2: // 选择下车地点
                isDownLocation = true;
                openLocationSelect();
                break;
            case R.id.btn_common_down: //显示下车地址的常用地址
                isDownLocation = true;
                showUpLocationPopup();
                break;
            case R.id.selectcartype: // 选择车
                openCarSelect();
                break;
            case R.id.selectdriver: // 选择驾驶员
                Intent intent = new Intent(this, MySelectDriverActivity.class);
                Bundle bundle = new Bundle();
                // selectedDriverIds is null until the driver screen has returned once, and the
                // cast accepts null. The screen's result comes back under request code 1.
                bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
                bundle.putString("userid", userId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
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
     * Unregisters the date receiver that onCreate registered, keeping the two calls paired once
     * per activity instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDateReceiver();
    }


}
