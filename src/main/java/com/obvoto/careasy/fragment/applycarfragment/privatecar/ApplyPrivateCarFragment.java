/*
 * Drives the private-car application form: it reads the user's phone and ids from shared
 * preferences, fetches a day-restriction setting from the server to cap the date picker, and
 * collects the use time, locations, cars and drivers. Picks come back three ways: the time through
 * a broadcast, the locations through a map activity or a common-address popup, and the cars and
 * drivers through activities that return results. Submitting validates the fields, shows a
 * confirmation dialog, then posts the request and clears the form on success. The shared
 * isDownLocation flag decides which location field a returned address fills. onCreateView must run
 * its setup steps in their listed order.
 */
package com.obvoto.careasy.fragment.applycarfragment.privatecar;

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

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.activity.applycar.privatecar.SelectCarNoActivity;
import com.obvoto.careasy.activity.applycar.privatecar.UsePrivateCarActivity;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.PrivateCarBean;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.DropDownPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyPrivateCarFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starts as the first resource entry as written. Once the user picks from the popup, it holds
     * the picked entry lowercased. It is appended directly after the duration number in the dialog
     * and in the "days" parameter.
     */
    private String dateUnit;//时长单位
    private LinearLayout upLocationIcon;//上车定位图标
    private LinearLayout downLocationIcon;//下车定位图标
    private ListView upLocationList;
    /**
     * Loaded from a resource array in initData. addReasonButtons makes one tappable button per
     * entry.
     */
    private String[] reasons;
    /**
     * Created and registered once from onCreateView, and unregistered in onDestroy.
     */
    private DateSelectReceiver dateReceiver;

    private TextView levelText;//任务级别
    private TextView carSpanText;//用车范围
    private TextView deptText;//用车部门
    private TextView personText;//用车人
    private TextView phoneText;//电话号码
    private TextView useTimeText;//用车时间
    private EditText personNumEdit;//用车人数
    private EditText useDurationEdit;//用车时长
    private EditText upLocationEdit;//上车地点
    private AutoCompleteTextView downLocationEdit;//下车地点
    private EditText reasonEdit;//事由
    private ContainsEmojiEditText remarkEdit;//备注
    private Button commonUpButton;//上车常用地址
    private Button commonDownButton;//下车常用地址
    private Button submitButton;//提交按钮
    private TextView dateUnitText;//日期单位
    private String[] dateUnits;
    private HorizontalScrollView reasonScroll;//用于放常用事由的scrollView
    private LinearLayout reasonContainer;
    /**
     * The reason button currently disabled to mark it as chosen. It is null until the first tap.
     */
    private TextView selectedReasonView;
    private RelativeLayout carTypeLayout;
    private RelativeLayout driverLayout;
    private NoScrollGridView carTypeGrid;
    private NoScrollGridView driverGrid;

    private String[] taskTypes;//任务执行类型
    private String[] useCarTypes;//用车范围
    private String level;//任务级别
    private String scope;//任务执行类型
    /**
     * Set both by DateSelectReceiver and by submitForm. submitForm rereads it from useTimeText, so
     * only a date that was shown in the field is submitted.
     */
    private String useTime;//用车时间
    private String upLocation;//上车地点
    /**
     * userId, authId and organId come from the "user_info_car" preferences and are empty strings
     * when the keys are absent.
     */
    private String userId;//用车人ID
    private String authId;//认证id
    private String organId;//部门id
    private List<PrivateCarBean> carTypeModels;//车型
    /**
     * Replaced wholesale by the car-selection result and sent back to that activity on the next
     * open. It is joined into pipe-separated ids on submit and reset to an empty list after a
     * successful submission.
     */
    private List<PrivateCarBean> selectedCars;//已选车辆对应的车型
    private List<DriverModel> drivers = new ArrayList<>();//司机
    /**
     * Null until the first driver-selection result. It is passed back to the driver activity so
     * earlier picks can be restored.
     */
    private List<String> selectedDriverIds;//司机Id列表
    /**
     * Filled by the first successful common-address fetch. Later openings of the popup reuse it
     * without a request.
     */
    private List<UpLocationModel> upLocations = new ArrayList<>();//上车常用地址列表
    private String phone = "";

    private RelativeLayout popLayout;//pop总布局
    private LinearLayout loadingLayout;//pop加载布局
    private PopupWindow upLocationPopup;
    private View upLocationPopupView;

    DropDownPopup commonPopup;

    private DatePickerPopup dayPopup;
    /**
     * Holds the server's restriction code. applyDayLimit turns it into a day count for the date
     * picker.
     */
    private String dayRestrict = "0";

    /**
     * Pipe- and comma-separated summaries rebuilt each time a driver or car selection returns.
     */
    private String driverInfo, carInfo;
    /**
     * Mirrors setUserVisibleHint. DateSelectReceiver only writes into useTimeText while it is
     * true.
     */
    private boolean isVisibleToUser = false;
    
    private ProgressBar deptProgress; //部门进度条
    private ProgressBar personProgress;//用车人进度条
    private ProgressBar locationProgress;//加载进度条
    /**
     * Set by every location click before the map or popup opens, and read later when the address
     * arrives. A result therefore fills whichever field was requested last.
     */
    private boolean isDownLocation = false;//区分哪个常用定位点击

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_apply_privatecar, container, false);
        initViews(view);

        initData();//初始化数据
        addReasonButtons();//添加用车事由button
        loadDayRestrict();//加载前多少天限制
        registerDateReceiver();//注册selectdatereceiver
        initDatePicker();//初始化日期控件
        initUpLocationPopup();//初始化上车常用地址pop


        return view;
    }

    private void initViews(View view) {
        // levelText and carSpanText are hidden below but still read by submitForm. Their text is
        // sent as the "level" and "scope" parameters.
        levelText = (TextView) view.findViewById(R.id.tasklevel_value);
        carSpanText = (TextView) view.findViewById(R.id.usecarspan);
        /*隐藏用车范围和任务级别*/
        levelText.setVisibility(View.GONE);
        carSpanText.setVisibility(View.GONE);
        deptText = (TextView) view.findViewById(R.id.usepersondept);
        personText = (TextView) view.findViewById(R.id.useperson);
        useTimeText = (TextView) view.findViewById(R.id.txt_usecartime);
        dateUnitText = (TextView) view.findViewById(R.id.danwei_time_value);
        deptProgress = (ProgressBar) view.findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) view.findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) view.findViewById(R.id.progreeelocation);
        downLocationIcon = (LinearLayout) view.findViewById(R.id.dingweilocationicon2);
        phoneText = (TextView) view.findViewById(R.id.txt_phone);
        personNumEdit = (EditText) view.findViewById(R.id.txt_personnum);
        useDurationEdit = (EditText) view.findViewById(R.id.txt_usecarlong);
        upLocationEdit = (EditText) view.findViewById(R.id.up_location);
        reasonEdit = (EditText) view.findViewById(R.id.ed_reason);
        remarkEdit = (ContainsEmojiEditText) view.findViewById(R.id.ed_beizhu);
        commonUpButton = (Button) view.findViewById(R.id.btn_common);
        submitButton = (Button) view.findViewById(R.id.submit);
        downLocationEdit = (AutoCompleteTextView) view.findViewById(R.id.down_location);
        reasonScroll = (HorizontalScrollView) view.findViewById(R.id.hs_user_car_reason);
        reasonContainer = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
        upLocationIcon = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
        carTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
        driverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);
        carTypeGrid = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) view.findViewById(R.id.drivergridView);
        // Created here so that both showDayPopup and applyDayLimit, which runs from the network
        // callback, have a popup to act on.
        dayPopup = new DatePickerPopup(getActivity());

        //onClick
        useTimeText.setOnClickListener(this);
        upLocationIcon.setOnClickListener(this);
        commonUpButton.setOnClickListener(ApplyPrivateCarFragment.this);
        carTypeLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonDownButton = (Button) view.findViewById(R.id.btn_common_down);
        commonDownButton.setOnClickListener(this);
        downLocationIcon.setOnClickListener(this);
        commonPopup = new DropDownPopup(getActivity());


    }

    /**
     * Missing preference values default to "", so phoneText may start empty, and submitForm then
     * blocks submission until a phone is present.
     */
    private void initData() {
        reasons = getResources().getStringArray(R.array.user_car_reasons_provence);
        taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
        useCarTypes = getResources().getStringArray(R.array.usecar_list);
        dateUnits = getResources().getStringArray(R.array.datedanwei);
        SharedPreferences sharedPreferences = DialogUtils.getPreferences(getActivity(), "user_info_car");
        phone = sharedPreferences.getString("phone", "");
        userId = sharedPreferences.getString("id", "");
        authId = sharedPreferences.getString("auth_id", "");
        organId = sharedPreferences.getString("private_organid", "");
        phoneText.setText(phone);
        carTypeModels = new ArrayList<>();
        selectedCars = new ArrayList<>();
    }

    /**
     * Maps the server code to a day count. "1" gives 30, "2" gives
     * ApiConstants.RESTRICT_DAYS_LONG, and anything else, including null or empty, gives 0.
     */
    private void applyDayLimit(String limitNumber) {
        if (!TextUtils.isEmpty(limitNumber)) {
            if ("1".equals(limitNumber)) {
                dayPopup.limitDays = 30;
            } else if ("2".equals(limitNumber)) {
                dayPopup.limitDays = ApiConstants.RESTRICT_DAYS_LONG;
            } else {
                dayPopup.limitDays = 0;
            }
        } else {
            dayPopup.limitDays = 0;
        }
    }

    /**
     * Shows locationProgress while the request runs. The isAdded check drops a reply that arrives
     * after the fragment has left its activity, since getActivity and getString would fail then.
     * On "success" it parses the "model" JSON and applies its "dayrestrict" value; otherwise it
     * shows the server message.
     */
    private void loadDayRestrict() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(getActivity(), locationProgress);
        httpRequestTask.setRequestType(1);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> map, Map<String, String> headers) {
                if (isAdded()) {
                    String result = (String) map.get("result");
                    if (result.equals("success")) {
                        Map resultModel = JsonUtils.jsonToMap(map.get("model").toString());
                        dayRestrict = resultModel.get("dayrestrict").toString();
                        applyDayLimit(dayRestrict);
                    } else {
                        DialogUtils.showMessage(getActivity(), map.get("message").toString());
                    }
                }
            }
        });
        httpRequestTask.execute(ApiConstants.DAY_RESTRICT_URL, null);
    }

    /**
     * Each button is inflated from its own row layout and tagged with its index as a string. All
     * the buttons share one listener class.
     */
    private void addReasonButtons() {
        for (int i = 0; i < reasons.length; i++) {
            View linearlayout_button = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView button = (TextView) linearlayout_button.findViewById(R.id.tv);
            button.setText(reasons[i]);
            button.setTag("" + i);
            button.setOnClickListener(new ReasonButtonClickListener());
            reasonContainer.addView(linearlayout_button);
        }
    }

    /*点击常用事由的button监听类*/
    private class ReasonButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Re-enables the previously chosen button and disables the tapped one, so one reason
            // at a time looks selected. The button text overwrites whatever was typed in
            // reasonEdit, and the user can still edit it afterwards.
            TextView textView = (TextView) v;
            if (selectedReasonView == null) {
                selectedReasonView = textView;
            } else {
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = textView;
            selectedReasonView.setEnabled(false);
            String s = textView.getText().toString();
            reasonEdit.setText(s);
        }
    }

    public static ApplyPrivateCarFragment newInstance() {
        ApplyPrivateCarFragment fragment = new ApplyPrivateCarFragment();
        return fragment;
    }

    //初始化日期选择控件的数据以及事件监听
    public void initDatePicker() {
        // Copies the unit array into a list for the adapter. The first unit is preselected in the
        // adapter, shown in dateUnitText and stored in dateUnit.
        final List<String> units = new ArrayList<String>();
        for (int i = 0; i < dateUnits.length; i++) {
            units.add(dateUnits[i]);
        }
        OptionListAdapter timesAdapter = new OptionListAdapter(getActivity(), units);
        timesAdapter.setSelection(units, 0);
        dateUnitText.setText(dateUnits[0]);
        dateUnit = dateUnits[0];//默认为第一项
        // A separate popup from commonPopup. Its select listener and the click listener below both
        // capture it and units.
        final DropDownPopup popup = new DropDownPopup(getActivity());
        popup.setAdapter(timesAdapter);
        //选中单位后的事件监听
        popup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= units.size()) {
                    Object item = units.get(position);
                    dateUnitText.setText(item.toString());
                    dateUnit = item.toString().toLowerCase();
                }
            }
        });
        //点击单位弹窗
        dateUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The width is reapplied on each click so the dropdown matches the unit field's
                // current width.
                popup.setWidth(dateUnitText.getWidth());
                popup.showAsDropDown(dateUnitText);
            }
        });
    }

    //显示用车时间dialog
    private void showDayPopup() {
        // Anchored at the bottom of the activity's root view. The chosen date arrives through
        // DateSelectReceiver, not through a callback.
        dayPopup.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    //注册dateSelectReceiver
    private void registerDateReceiver() {
        // The null guard keeps the receiver from being registered twice on the activity.
        if (dateReceiver != null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        getActivity().registerReceiver(dateReceiver, filter);
    }

    //取消注册dateSelectReceiver
    private void unregisterDateReceiver() {
        getActivity().unregisterReceiver(dateReceiver);
    }

    //显示地图定位
    private void startLocationSelect() {
        // Request code 9 is matched in onActivityResult, which reads the "location" extra and
        // routes it by isDownLocation.
        Intent intent = new Intent(getActivity(), LocationSelectActivity.class);
        startActivityForResult(intent, 9);
    }

    /*初始化通用、常用pop*/
    private void initUpLocationPopup() {
        // One popup serves both the pick-up and drop-off common addresses; isDownLocation picks
        // the target field. The semi-transparent background drawable works with
        // setOutsideTouchable so that touches outside the popup dismiss it.
        upLocationPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        upLocationPopup = new PopupWindow(upLocationPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        upLocationPopup.setBackgroundDrawable(dw);
        //点击外部时popup消失
        upLocationPopup.setOutsideTouchable(true);
        upLocationPopup.setFocusable(true);
        upLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popLayout = (RelativeLayout) upLocationPopupView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) upLocationPopupView.findViewById(R.id.loadingpar);
        upLocationList = (ListView) upLocationPopupView.findViewById(R.id.uplocationlistView);
        //点击总布局时pop消失
        popLayout.setOnClickListener(this);
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upLocationPopup != null && upLocationPopup.isShowing()) {
                    upLocationPopup.dismiss();
                }
            }
        });
        //上车常用地址点
        upLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes upLocations, the same list handed to the adapter, so rows and
                // models stay aligned.
                UpLocationModel upLocationModel = upLocations.get(position);
                if (upLocationModel != null) {
                    if (isDownLocation) {
                        downLocationEdit.setText(upLocationModel.getAddress());
                        upLocationPopup.dismiss();
                    } else {
                        upLocationEdit.setText(upLocationModel.getAddress());
                        upLocationPopup.dismiss();
                    }
                }
            }
        });
    }

    private void dismissUpLocationPopup() {
        if (upLocationPopup != null && upLocationPopup.isShowing()) {
            upLocationPopup.dismiss();
        }
    }

    /*显示通用、常用pop*/
    private void showUpLocationPopup() {
        // Acts as a toggle: a second tap while the popup is showing closes it. The popup opens
        // before any data arrives, with loadingLayout passed to the request as its progress view.
        if (upLocationPopup != null && upLocationPopup.isShowing()) {
            upLocationPopup.dismiss();
        } else {
            //展示在屏幕的下方
            upLocationPopup.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (upLocations == null || upLocations.size() == 0) {
                HttpRequestTask httpRequestTask = new HttpRequestTask(getActivity(), loadingLayout);
                httpRequestTask.setRequestType(1);
                httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> map, Map<String, String> headers) {
                        if (isAdded()) {
                            // The reply is read as a "model" object holding a "list" array of
                            // addresses. This callback does not check the result field before
                            // parsing.
                            Map item = JsonUtils.jsonToMap(map.get("model").toString());
                            List<UpLocationModel> taskPOJOList = JsonUtils.fromJson(item.get("list").toString(), new TypeToken<List<UpLocationModel>>() {
                            });
                            System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                            // An empty or missing list closes the popup and shows a toast, leaving
                            // upLocations empty. The next opening therefore fetches again.
                            if (taskPOJOList != null && taskPOJOList.size() != 0) {
                                upLocations = taskPOJOList;
                                UpLocationAdapter upLocationAdapter = new UpLocationAdapter(getActivity(), upLocations);
                                upLocationList.setAdapter(upLocationAdapter);
                            } else {
                                dismissUpLocationPopup();
                                showToast(getString(R.string.nouplocation));
                            }
                        }
                    }
                });
                httpRequestTask.execute(ApiConstants.COMMON_LOCATION_URL, null);
            } else {
                // A cached list is reused without a request, though a new adapter is built each
                // time.
                UpLocationAdapter upLocationAdapter = new UpLocationAdapter(getActivity(), upLocations);
                upLocationList.setAdapter(upLocationAdapter);
            }
        }
    }

    //开始选择车辆
    private void startSelectCar() {
        // Sends the current selection, the known car types and the user's ids so the activity can
        // restore its state and query for this user. Request code 0 is matched in
        // onActivityResult.
        Intent intent = new Intent(getActivity(), SelectCarNoActivity.class);
        intent.putExtra("carSelect", 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedCars);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("userid", userId);
        bundle.putString("auth_id", authId);
        bundle.putString("rentorganid", organId);
        bundle.putString("phone", phone);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            // The old list is cleared before the reference is replaced by the returned list.
            drivers.clear();
            drivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            driverInfo = buildDriverInfo(drivers);
            Log.d("lyyo", drivers + "");
            DriverAdapter driverAdapter = new DriverAdapter(getActivity(), drivers);
            driverGrid.setAdapter(driverAdapter);
        } else if (requestCode == 0 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Both lists are replaced, so carTypeModels travels back and forth between this
                // fragment and SelectCarNoActivity.
                selectedCars = (List<PrivateCarBean>) bundle.getSerializable("selectModels");
                carTypeModels = (List<PrivateCarBean>) bundle.getSerializable("carTypeModels");
                carInfo = buildCarInfo(selectedCars);
                CarTypeAdapter carAdapter = new CarTypeAdapter(getActivity(), selectedCars, true);
                carTypeGrid.setAdapter(carAdapter);
            }
        } else if (requestCode == 9 && data != null) {
            String location = data.getStringExtra("location");
            if (isDownLocation) {
                downLocationEdit.setText(location);
            } else {
                upLocationEdit.setText(location);
            }
        }
    }

    //拼接司机id
    private String joinDriverIds(List<DriverModel> drivers) {
        String driverIds = "";
        if (drivers != null && drivers.size() != 0) {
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

    //拼接车辆id
    private String joinCarIds(List<PrivateCarBean> cars) {
        String carIds = "";
        if (cars != null && cars.size() != 0) {
            for (int i = 0; i < cars.size(); i++) {
                if (i == cars.size() - 1) {
                    carIds += cars.get(i).getId();
                } else {
                    carIds += cars.get(i).getId() + "|";
                }
            }
        }
        return carIds;
    }

    /**
     * Reads every field and checks the required ones in a fixed order: phone, time, duration,
     * pick-up location, reason, then cars. The first one missing shows its toast and stops. Person
     * count, drop-off location, remark and drivers may be empty.
     */
    private void submitForm() {
        level = levelText.getText().toString().trim();
        String carSpanId = carSpanText.getText().toString().trim();
        phone = phoneText.getText().toString().trim();
        useTime = useTimeText.getText().toString().trim();
        String personNum = personNumEdit.getText().toString().trim();
        String useDuration = useDurationEdit.getText().toString().trim();
        upLocation = upLocationEdit.getText().toString().trim();
        String downLocation = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        String selectDriverId = joinDriverIds(drivers);
        String selectCarId = joinCarIds(selectedCars);
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.usephonenotnull));
            return;
        } else if (TextUtils.isEmpty(useTime)) {
            showToast(getString(R.string.usecartimenotnull));
            return;
        } else if (TextUtils.isEmpty(useDuration)) {
            showToast(getString(R.string.shichangnotnull));
            return;
        } else if (TextUtils.isEmpty(upLocation)) {
            showToast(getString(R.string.uolocationnull));
            return;
        } else if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.reasonnull));
            return;
        } else if (TextUtils.isEmpty(selectCarId)) {
            showToast(getString(R.string.carnull));
            return;
        }
        //展示订单详情
        showConfirmDialog(level, scope, carSpanId, "", "",
                userId, "", phone, useTime, personNum, useDuration, dateUnit, upLocation, downLocation, reason, remark, selectCarId, selectDriverId);
    }

    /**
     * Fills a preview of the request. Department and user name arrive as "", so those rows show
     * blank. The duration row shows the number and unit joined with no space.
     */
    private void showConfirmDialog(final String taskLevel, String carScope, final String carSpanId,
                                   String departmentId, String department, final String userId, final String userName, final String userPhone,
                                   final String userTime, final String personNum, final String use_car_time,
                                   final String dateUnit, final String upLocation, final String downLocation, final String reason,
                                   final String remark, final String carIds, final String driverIds) {
        View dialogView = View.inflate(getActivity(), R.layout.car_easy_apply_privatecar_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(getActivity(), dialogView, getString(R.string.orderdetails), 1.0f, 0.5f);

        TextView levelView = (TextView) dialogView.findViewById(R.id.leveltask_dialog);
        TextView carSpanView = (TextView) dialogView.findViewById(R.id.usercarspan_dialog);
        /*隐藏任务级别和用车范围*/
        levelView.setVisibility(View.GONE);
        carSpanView.setVisibility(View.GONE);
        TextView departmentView = (TextView) dialogView.findViewById(R.id.userdepte_dialog);
        TextView userNameView = (TextView) dialogView.findViewById(R.id.userperson_dialog);
        TextView userPhoneView = (TextView) dialogView.findViewById(R.id.userpersonphone_dialog);
        TextView userTimeView = (TextView) dialogView.findViewById(R.id.usercartime_dialog);
        TextView userPersonNum = (TextView) dialogView.findViewById(R.id.userpersonnum_dialog);
        TextView useDuration = (TextView) dialogView.findViewById(R.id.usercarlong_dialog);
        TextView upLocationView = (TextView) dialogView.findViewById(R.id.useruplocation_dialog);
        TextView downLocationView = (TextView) dialogView.findViewById(R.id.userdowmlocation_dialog);
        TextView reasonView = (TextView) dialogView.findViewById(R.id.userreason_dialog);
        TextView remarkView = (TextView) dialogView.findViewById(R.id.userbeizhu_dialog);
        TextView selectCarView = (TextView) dialogView.findViewById(R.id.userselectcar_dialog);
        TextView selectDriverView = (TextView) dialogView.findViewById(R.id.userselectdriver_dialog);
        Button submitButton = (Button) dialogView.findViewById(R.id.submit_dialog);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);

        levelView.setText(taskLevel);
        carSpanView.setText(carSpanId);
        departmentView.setText(department);
        userNameView.setText(userName);
        userPhoneView.setText(userPhone);
        userTimeView.setText(userTime);
        userPersonNum.setText(personNum);
        useDuration.setText(use_car_time + dateUnit);
        upLocationView.setText(upLocation);
        downLocationView.setText(downLocation);
        reasonView.setText(reason);
        remarkView.setText(remark);

        // Car numbers are joined with commas for display here, while the request sends ids joined
        // with "|".
        String carsName = "";
        if (selectedCars != null) {
            for (int j = 0; j < selectedCars.size(); j++) {
                if (j == selectedCars.size() - 1) {
                    carsName += selectedCars.get(j).getCarNumber();
                } else {
                    carsName += selectedCars.get(j).getCarNumber() + ",";
                }
            }
        }
        selectCarView.setText(carsName);
        String driversName = "";

        if (drivers != null) {
            for (int h = 0; h < drivers.size(); h++) {
                if (h == drivers.size() - 1) {
                    driversName += drivers.get(h).getName();
                } else {
                    driversName += drivers.get(h).getName() + ",";
                }
            }
        }
        selectDriverView.setText(driversName);

        /*dialog提交按钮监听*/
        submitButton.setOnClickListener(new View.OnClickListener() {
            // The dialog closes before the request starts. Every value comes from the captured
            // arguments or fields, organid comes from preferences, and is_official is fixed to
            // "2".
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, String> params = new HashMap<String, String>();
                params.put("days", use_car_time + dateUnit);
                params.put("renshu", personNum);
                params.put("startusetime", userTime);
                params.put("upplace", upLocation);
                params.put("downplace", downLocation);
                params.put("reason", reason);
                params.put("selectcar", carIds);
                params.put("selectdriver", driverIds);
                params.put("usepersonphone", userPhone);
                params.put("useperson", userName);
                params.put("level", taskLevel);
                params.put("scope", carSpanId);
                params.put("user", userId);
                params.put("beizu", remark);
                params.put("organid", organId);
                params.put("is_official", "2");
                HttpRequestTask httpRequestTask = new HttpRequestTask(getActivity(), null);
                httpRequestTask.setRequestType(0);
                httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> map, Map<String, String> headers) {
                        // On "success" it toasts the message, clears the inputs and the car and
                        // driver selections, then finishes the running UsePrivateCarActivity if
                        // one is recorded. On "fail" it shows the message in a dialog, and other
                        // results do nothing. The phone, selectedDriverIds and carTypeModels are
                        // kept.
                        if (map != null) {
                            String result = (String) map.get("result");
                            String message = (String) map.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                upLocationEdit.setText("");
                                downLocationEdit.setText("");
                                reasonEdit.setText("");
                                useTimeText.setText("");
                                personNumEdit.setText("");
                                useDurationEdit.setText("");
                                remarkEdit.setText("");
                                // This clears the list that came from the driver activity, so the
                                // empty adapter built next reflects it.
                                drivers.clear();
                                DriverAdapter driverAdapter = new DriverAdapter(getActivity(), drivers);
                                driverGrid.setAdapter(driverAdapter);
                                selectedCars = new ArrayList<PrivateCarBean>();
                                CarTypeAdapter carAdapter = new CarTypeAdapter(getActivity(), selectedCars, true);
                                carTypeGrid.setAdapter(carAdapter);
                                // A static handle to the hosting activity; it is null-checked
                                // because no instance may be recorded.
                                if (UsePrivateCarActivity.currentInstance != null) {
                                    UsePrivateCarActivity.currentInstance.finish();
                                }
                            } else if ("fail".equals(result)) {
                                DialogUtils.showMessage(getActivity(), message);
                            }
                        }
                    }
                });
                //提交申请单
                httpRequestTask.execute(ApiConstants.APPLY_PRIVATE_CAR_URL, params);
            }
        });
        /*dialog取消按钮事件监听*/
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                //提交申请单
                submitForm();
                break;
            case R.id.txt_usecartime:
                //选择用车时间
                showDayPopup();
                break;
            case R.id.dingweilocationicon://上车定位点
                isDownLocation = false;
                startLocationSelect();
                break;
            case R.id.btn_common://上车常用地址
                isDownLocation = false;
                showUpLocationPopup();
                break;
            case R.id.dingweilocationicon2://下车定位图片
                isDownLocation = true;
                startLocationSelect();
                break;
            case R.id.btn_common_down://下车常用地址
                isDownLocation = true;
                showUpLocationPopup();
                break;
            case R.id.selectcartype://选择车辆
                startSelectCar();
                break;
            case R.id.selectdriver://选择驾驶员
                // Request code 1 is matched in onActivityResult. selectedDriverIds is null on the
                // first open; later it holds the ArrayList returned by getStringArrayListExtra, so
                // the cast holds.
                Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
                Bundle bundle = new Bundle();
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo", "isVisibleToUser： " + isVisibleToUser);
        if (isVisibleToUser) {
            this.isVisibleToUser = true;
        } else {
            this.isVisibleToUser = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDateReceiver();
    }

    /**
     * Writes id|name|img for each driver and separates drivers with commas. For example, drivers
     * (1, A, x) and (2, B, y) give "1|A|x,2|B|y". Null or empty input gives "".
     */
    private String buildDriverInfo(List<DriverModel> drivers) {
        String tran = "";
        if (drivers != null && drivers.size() != 0) {
            for (int h = 0; h < drivers.size(); h++) {
                if (h == drivers.size() - 1) {
                    tran += drivers.get(h).getId() + "|";
                    tran += drivers.get(h).getName() + "|";
                    tran += drivers.get(h).getImg();
                } else {
                    tran += drivers.get(h).getId() + "|";
                    tran += drivers.get(h).getName() + "|";
                    tran += drivers.get(h).getImg() + ",";
                }
            }
        }
        return tran;
    }


    /**
     * Writes id|type|number|image for each car and separates cars with commas. The last car also
     * ends with "|", so two cars give "c1|t1|n1|i1,c2|t2|n2|i2|".
     */
    private String buildCarInfo(List<PrivateCarBean> selectedCars) {
        String carInfoTemp = "";
        if (selectedCars != null && selectedCars.size() != 0) {
            for (int i = 0; i < selectedCars.size(); i++) {
                if (i == selectedCars.size() - 1) {
                    carInfoTemp += selectedCars.get(i).getId() + "|";
                    carInfoTemp += selectedCars.get(i).getTypeName() + "|";
                    carInfoTemp += selectedCars.get(i).getCarNumber() + "|";
                    carInfoTemp += selectedCars.get(i).getCarImg() + "|";
                } else {
                    carInfoTemp += selectedCars.get(i).getId() + "|";
                    carInfoTemp += selectedCars.get(i).getTypeName() + "|";
                    carInfoTemp += selectedCars.get(i).getCarNumber() + "|";
                    carInfoTemp += selectedCars.get(i).getCarImg() + ",";
                }
            }
        }
        return carInfoTemp;
    }

    /*显示日期选择时间的广播监听*/
    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                String use_car_time = intent.getStringExtra("date");
                useTime = use_car_time;
                Log.e("lyyo", "flag: " + isVisibleToUser);
                if (isVisibleToUser) {
                    //更新用车时间
                    useTimeText.setText(useTime);
                }
            }
        }
    }
}
