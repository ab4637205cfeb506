/*
 * Collects a private-car station pickup order and posts it to the server. The order holds the
 * user's name and phone, a use time, pickup and drop-off places with coordinates, and a car-type
 * selection. onCreateView binds the views, then fills defaults from stored user info and from a
 * Baidu POI station search in the city passed in the arguments, then listens for date broadcasts.
 * Clicks start sub-activities under request codes 0, 6 and 9. isDownPlace, set just before launch,
 * tells onActivityResult whether to write the returned place into the pickup or the drop-off
 * fields. attemptSubmit validates those fields before submitOrder sends them; on success it
 * records place history, broadcasts and closes the activity.
 */
package com.obvoto.careasy.fragment.privateapplycar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.privateapplycar.CommonAddressActivity;
import com.obvoto.careasy.activity.privateapplycar.NewSelectCarTypeActivity;
import com.obvoto.careasy.activity.privateapplycar.SelectTrainLocationActivity;
import com.obvoto.careasy.adapter.cartype.CarTypeGridAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.NoScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私车公用 接站
 */
public class PrivateJiezhanFragment extends BaseFragment {
    /**
     * Root of the inflated layout; every findViewById in initViews goes through it, so it must be
     * set before initViews runs.
     */
    private View contentView;
    private LinearLayout timeLayout;
    private LinearLayout objectLayout;
    private LinearLayout carTypeLayout;
    private TextView timeText;
    private EditText numberEdit;
    private TextView upPlaceText;
    private TextView downPlaceText;
    private TextView commonUpLocationText1;
    private TextView commonUpLocationText2;
    private EditText usePersonEdit;
    private EditText usePhoneEdit;
    private TextView priceText;
    private RelativeLayout submitLayout;
    private NoScrollGridView carTypeGridView;
    private String userName;
    private String userPhone;
    /**
     * Kept so registerDateReceiver can drop a previous instance and onDestroy can unregister the
     * current one.
     */
    private DateSelectReceiver dateReceiver;
    //搜索所在城市
    private String city;
    /**
     * Created with the fragment; its result listener is attached in initData and the search is
     * released in onDestroy.
     */
    private PoiSearch poiSearch = PoiSearch.newInstance();
    //判断是选择的出发地 还是目的地
    private boolean isDownPlace = false;

    /**
     * Full car-type list, handed to the selection activity and replaced by the list it returns, so
     * earlier choices survive a reselection.
     */
    private List<CarTypeModel> carTypeModels;//车型信息
    /**
     * Chosen car types with their counts; the price, the grid, the submit check and the submitted
     * id string are all derived from this list.
     */
    private List<CarTypeModel> selectedModels;//已选择的车型信息

    /**
     * 时间选择器
     */
    private Calendar calendar;
    /**
     * The time is not read back from this popup here; useTime is set only by DateSelectReceiver
     * from a broadcast.
     */
    private DatePickerPopup timePickerPopup;

    //起始地点位置经纬度，名称
    private String upLongitude = String.valueOf(ApiConstants.DEFAULT_LONGITUDE);
    /**
     * The pickup starts at the default coordinates and name. The first station POI found replaces
     * them, and a place chosen under request code 9 or 6 replaces them again.
     */
    private String upLatitude = String.valueOf(ApiConstants.DEFAULT_LATITUDE);
    private String upPlaceName = ApiConstants.DEFAULT_LOCATION_NAME;

    /**
     * These start null and are only filled by a request 9 or 6 result while isDownPlace is true;
     * attemptSubmit checks only the displayed drop-off name.
     */
    private String downLongitude;
    private String downLatitude;
    private String downPlaceName;

    /**
     * 使用时间
     */
    private String useTime;

    private int spareCounterZ = 0;
    private int spareCounterA = 0;
    private int spareCounterB = 0;
    private int spareCounterC = 0;
    private String spareTextD = "";
    private String spareTextE = "";


    //train 历史记录
    private SharedPreferences trainHistoryPrefs;
    //common 历史记录
    private SharedPreferences commonHistoryPrefs;

    /**
     * initViews must run before initData, because initData writes default values into the edit
     * texts it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.car_easy_rent_private_jiezhan, container, false);
        initViews();
        initData();
        registerDateReceiver();
        return contentView;
    }

    /**
     * Every clickable view gets a ButtonClickListener, which dispatches on the view id. The pickup
     * text starts showing the default place name so an order can be made without picking a pickup.
     */
    protected void initViews(){
        timeLayout = (LinearLayout) contentView.findViewById(R.id.chooseTime);
        timeLayout.setOnClickListener(new ButtonClickListener());
        objectLayout = (LinearLayout) contentView.findViewById(R.id.objectNo);
        carTypeLayout  = (LinearLayout) contentView.findViewById(R.id.chooseCarType); //选择车型布局
        carTypeLayout.setOnClickListener(new ButtonClickListener());
        carTypeGridView = (NoScrollGridView) contentView.findViewById(R.id.noScrollGridView);
        timeText = (TextView) contentView.findViewById(R.id.timeText);
        numberEdit = (EditText) contentView.findViewById(R.id.textNo);
        numberEdit.setOnClickListener(new ButtonClickListener());
        upPlaceText = (TextView) contentView.findViewById(R.id.upPlaceText);
        upPlaceText.setOnClickListener(new ButtonClickListener());
        upPlaceText.setTextColor(getResources().getColor(R.color.c7));
        upPlaceText.setText(upPlaceName);
        downPlaceText = (TextView) contentView.findViewById(R.id.downPlaceText);
        downPlaceText.setOnClickListener(new ButtonClickListener());
        commonUpLocationText1 = (TextView) contentView.findViewById(R.id.commonuplocation1);
        commonUpLocationText1.setOnClickListener(new ButtonClickListener());
        commonUpLocationText2 = (TextView) contentView.findViewById(R.id.commonuplocation2);
        commonUpLocationText2.setOnClickListener(new ButtonClickListener());
        usePersonEdit = (EditText) contentView.findViewById(R.id.usePersonText);
        usePersonEdit.setOnClickListener(new ButtonClickListener());
        usePhoneEdit = (EditText) contentView.findViewById(R.id.usePhoneText);
        priceText = (TextView) contentView.findViewById(R.id.price);
        submitLayout = (RelativeLayout) contentView.findViewById(R.id.submit);
        submitLayout.setOnClickListener(new ButtonClickListener());

    }

    private void initData() {
        // Pickup and drop-off histories live in separate private preference files; they are
        // written only after a successful order.
        trainHistoryPrefs = getActivity().getSharedPreferences("train_history.xml", Context.MODE_PRIVATE);
        commonHistoryPrefs = getActivity().getSharedPreferences("common_history.xml", Context.MODE_PRIVATE);
        timePickerPopup = new DatePickerPopup(getActivity());
        timePickerPopup.selectMode = 0;
        //用户名，手机号
        SharedPreferences sharedPreferences = DialogUtils.getPreferences(getActivity(), "user_info_car");
        userName = sharedPreferences.getString("username", "");
        userPhone = sharedPreferences.getString("phone", "");
        String realName = sharedPreferences.getString("realname", "");
        //赋初值
        usePersonEdit.setTextColor(getResources().getColor(R.color.c7));
        usePhoneEdit.setTextColor(getResources().getColor(R.color.c7));
        if (TextUtils.isEmpty(realName) || "null".equals(realName)) {
            usePersonEdit.setText(userName);
        } else {
            usePersonEdit.setText(realName);
        }
        usePhoneEdit.setText(userPhone);
        carTypeModels = new ArrayList<>();
        selectedModels = new ArrayList<>();
        calendar = Calendar.getInstance();

        //搜索定位
        Bundle bundle = getArguments();
        // Without fragment arguments no search runs, and the pickup keeps its default name and
        // coordinates.
        if (null != bundle) {
            city = bundle.getString("city");
            // Searches the city for the station keyword string, first page, at most 20 results;
            // the reply arrives asynchronously in the listener below.
            poiSearch.searchInCity((new PoiCitySearchOption())
                    .city(city)
                    .keyword(getString(R.string.trainstat))
                            .pageNum(0)
                            .pageCapacity(20));
            poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    // Only a result whose error is NO_ERROR is used; any other outcome leaves the
                    // current pickup unchanged.
                    if (poiResult != null && poiResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND
                            && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        List<PoiInfo> allAddr = poiResult.getAllPoi();
                        if (allAddr != null && allAddr.size() > 0) {
                            // The first POI becomes the default pickup. If it has no location,
                            // only the name changes and the earlier coordinates stay paired with
                            // the new name.
                            upPlaceText.setText(allAddr.get(0).name);
                            if (allAddr.get(0).location != null) {
                                upLongitude = String.valueOf(allAddr.get(0).location.longitude);
                                upLatitude = String.valueOf(allAddr.get(0).location.latitude);
                            }
                        }
                    }
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

                }
            });
        }
    }

    /**
     * 通过 标记保存 train
     */
    private void saveTrainHistory(String markStr, String markLongitude, String markLatitude) {
        // History is kept as three comma-terminated lists at matching positions. For example,
        // history "A,B," and longitude "1,2," become "A,B,C," and "1,2,3," after adding C at
        // longitude 3.
        String prefsHistory = trainHistoryPrefs.getString("history", "");
        String prefsLongitude = trainHistoryPrefs.getString("longitude", "");
        String prefsLatitude = trainHistoryPrefs.getString("latitude", "");

        StringBuilder prefsHistoryBuffer = new StringBuilder(prefsHistory);
        StringBuilder prefsLongitudeBuffer = new StringBuilder(prefsLongitude);
        StringBuilder prefsLatitudeBuffer = new StringBuilder(prefsLatitude);

        // An empty name records nothing, so positions in the three lists stay aligned.
        if (!TextUtils.isEmpty(markStr)) {
            prefsHistoryBuffer.append(markStr + ",");
            prefsLongitudeBuffer.append(markLongitude + ",");
            prefsLatitudeBuffer.append(markLatitude + ",");
            // The duplicate check runs against the string read before appending, so a name is
            // stored at most once. The test matches the name as a whole entry. When it is skipped,
            // none of the three lists is written, so position i in
            // history, longitude and latitude always refers to the same place.
            if (!("," + prefsHistory).contains("," + markStr + ",")) {
                SharedPreferences.Editor editor = trainHistoryPrefs.edit();
                editor.putString("history", prefsHistoryBuffer.toString());
                editor.putString("longitude", prefsLongitudeBuffer.toString());
                editor.putString("latitude", prefsLatitudeBuffer.toString());
                editor.commit();
            }
        }
    }

    /**
     * common 存储历史 (用于缓存地点的历史记录本地存储)
     */
    private void saveCommonHistory(String markStr, String markLongitude, String markLatitude) {
        // Same format and rule as the pickup history, but for drop-off places. For example, with
        // history "AB," adding "B" tests ",AB," for ",B,", finds no match and stores B; adding
        // "AB" again matches and writes nothing.
        String prefsHistory = commonHistoryPrefs.getString("history", "");
        String prefsLongitude = commonHistoryPrefs.getString("longitude", "");
        String prefsLatitude = commonHistoryPrefs.getString("latitude", "");

        StringBuilder prefsHistoryBuffer = new StringBuilder(prefsHistory);
        StringBuilder prefsLongitudeBuffer = new StringBuilder(prefsLongitude);
        StringBuilder prefsLatitudeBuffer = new StringBuilder(prefsLatitude);

        if (!TextUtils.isEmpty(markStr)) {
            prefsHistoryBuffer.append(markStr + ",");
            prefsLongitudeBuffer.append(markLongitude + ",");
            prefsLatitudeBuffer.append(markLatitude + ",");
            if (!("," + prefsHistory).contains("," + markStr + ",")) {
                SharedPreferences.Editor editor = commonHistoryPrefs.edit();
                editor.putString("history", prefsHistoryBuffer.toString());
                editor.putString("longitude", prefsLongitudeBuffer.toString());
                editor.putString("latitude", prefsLatitudeBuffer.toString());
                // commit writes the three strings synchronously, in one edit, on the calling
                // thread.
                editor.commit();
            }
        }
    }


    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, while getActivity still returns the
        // hosting activity.
        poiSearch.destroy();
        unregisterDateReceiver();
        super.onDestroy();
    }

    private void registerDateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        // Unregistering any earlier instance first keeps at most one receiver from this fragment
        // registered.
        if (dateReceiver != null) {
            getActivity().unregisterReceiver(dateReceiver);
        }
        dateReceiver = new DateSelectReceiver();
        getActivity().registerReceiver(dateReceiver, filter);
    }

    private void unregisterDateReceiver() {
        getActivity().unregisterReceiver(dateReceiver);
    }

    private void showTimePicker() {
        // The popup is anchored at the bottom of the hosting activity's view with id root, not
        // inside this fragment's layout.
        timePickerPopup.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    //选择车型
    private void openCarTypeSelect() {
        // Both lists go to the selection activity under request code 0; onActivityResult swaps in
        // the lists it returns.
        Intent intent = new Intent(getActivity(), NewSelectCarTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedModels);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    //查看常用地点
    private void openCommonAddress() {
        Intent intent = new Intent(getActivity(), CommonAddressActivity.class);
        // A drop-off asks for the "common" list and a pickup for the "train" list. The chosen
        // place comes back under request code 6.
        if(isDownPlace) {
            intent.putExtra("common", "common");
        } else {
            intent.putExtra("common", "train");
        }
        startActivityForResult(intent, 6);
    }

    //选择地点
    private void openTrainLocation() {
        Intent intent = new Intent(getActivity(), SelectTrainLocationActivity.class);
        // A pickup request is also tagged "uptrain"; the result returns under request code 9.
        if (isDownPlace) {
            intent.putExtra("upOrDown", "down");
        } else {
            intent.putExtra("upOrDown", "up");
            intent.putExtra("location", "uptrain");
        }
        startActivityForResult(intent, 9);
    }

    //计算价格
    private void updatePrice() {
        // Sums price times count over the selected types, parsing both from strings. Two at 150
        // and one at 200 give 500.0, shown as "500.0".
        Double number = 0.0;
        for (CarTypeModel carTypeModel : selectedModels) {
            number += Double.valueOf(carTypeModel.getCartypeprice())*Double.valueOf(carTypeModel.getSelectedCount());
        }
        priceText.setText(String.valueOf(number));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked in any branch; only a non-null Intent with extras counts as a
        // returned selection.
        if (requestCode == 0 && null != data) {
            //选择车型回调
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                selectedModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                CarTypeGridAdapter carTypeGridAdapter = new CarTypeGridAdapter(getActivity(), selectedModels);
                // More than one selected type gives a two-column grid; a single type gives one
                // column.
                if (selectedModels.size() > 1) {
                    carTypeGridView.setNumColumns(2);
                } else {
                    carTypeGridView.setNumColumns(1);
                }
                carTypeGridView.setAdapter(carTypeGridAdapter);
                // The grid replaces the choose button, so the only way back into the selection is
                // tapping a grid item, which reopens it with the current lists.
                carTypeLayout.setVisibility(View.GONE);
                carTypeGridView.setVisibility(View.VISIBLE);
                carTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        //重新选择车型
                        openCarTypeSelect();
                    }
                });
                updatePrice();
            }
        } else if (requestCode == 9) {
            //选择地点返回过来
            if (null != data) {
                // Request 9 returns the place name under "location" and the coordinates under
                // "Lng" and "Lat". isDownPlace, set by the click that started the activity, picks
                // which side is overwritten.
                String location = data.getStringExtra("location");
                if (isDownPlace) {
                    downLongitude = data.getStringExtra("Lng");
                    downLatitude = data.getStringExtra("Lat");
                    downPlaceText.setTextColor(getResources().getColor(R.color.c7));
                    downPlaceText.setText(location);
                } else {
                    upLongitude = data.getStringExtra("Lng");
                    upLatitude = data.getStringExtra("Lat");
                    upPlaceText.setTextColor(getResources().getColor(R.color.c7));
                    upPlaceText.setText(location);
                }
            }
        } else if (requestCode == 6) {
            //选择常用地点返回过来的地点
            if (null != data) {
                // Request 6 returns the name under "commonaddress". Unlike request 9, this branch
                // leaves the text color as it was.
                final String location = data.getStringExtra("commonaddress");
                if (isDownPlace) {
                    downLongitude = data.getStringExtra("Lng");
                    downLatitude = data.getStringExtra("Lat");
                    downPlaceText.setText(location);
                } else {
                    upLongitude = data.getStringExtra("Lng");
                    upLatitude = data.getStringExtra("Lat");
                    upPlaceText.setText(location);
                }
            }
        }
    }


    /**
     * 拼接carTypeId
     */
    private String joinCarTypeIds(List<CarTypeModel> list) {
        // Builds "id|count" entries joined by commas; ids 3 (count 2) and 5 (count 1) give
        // "3|2,5|1". A null or empty list gives "".
        String carTypeIdsString = "";
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i != list.size() - 1) {
                    carTypeIdsString += list.get(i).getCartypeid() + "|" + list.get(i).getSelectedCount() + ",";
                } else {
                    carTypeIdsString += list.get(i).getCartypeid() + "|" + list.get(i).getSelectedCount();
                }
            }
        }
        return carTypeIdsString;
    }

    /**
     * 拼接carTypeName
     */
    private String joinCarTypeNames(List<CarTypeModel> list) {
        // Joins names with "|", e.g. "A|B". attemptSubmit uses the result only to check that some
        // type is selected.
        String carTypeNamesString = "";
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i != list.size() - 1) {
                    carTypeNamesString += list.get(i).getCartypename() + "|";
                } else {
                    carTypeNamesString += list.get(i).getCartypename();
                }
            }
        }
        return carTypeNamesString;
    }


    /**
     * 开始进行提交
     */
    private void attemptSubmit() {
        // Copies the trimmed inputs into fields that submitOrder reads, so submitOrder must only
        // run after these reads. Checks go in order: name, phone, time, pickup, drop-off, car
        // type; the first failure shows its toast and stops.
        userName = usePersonEdit.getText().toString().trim();
        userPhone = usePhoneEdit.getText().toString().trim();
        upPlaceName = upPlaceText.getText().toString().trim();
        downPlaceName = downPlaceText.getText().toString().trim();
        String carType = joinCarTypeNames(selectedModels);
        if (TextUtils.isEmpty(userName)) {
            showToast(getString(R.string.usecarpersonname));
        } else if (TextUtils.isEmpty(userPhone)) {
            showToast(getString(R.string.usercarpersonphone));
        } else if (TextUtils.isEmpty(useTime)) {
            showToast(getString(R.string.selecttimes));
        } else if (TextUtils.isEmpty(upPlaceName)) {
            showToast(getString(R.string.uplocationinput));
        } else if (TextUtils.isEmpty(downPlaceName)) {
            showToast(getString(R.string.downlocationinput));
        } else if (TextUtils.isEmpty(carType)) {
            showToast(getString(R.string.selectcartypes));
        } else {
            submitOrder();
        }
    }

    /**
     * 开始提交
     */
    private void submitOrder() {
        // Every value is a string; the car selection is sent as the "id|count" string from
        // joinCarTypeIds.
        Map<String, String> request = new HashMap<>();
        request.put("isgongwu", "0");
        request.put("username", userName);
        request.put("phone", userPhone);
        request.put("startusetime", useTime);
        request.put("uplocation", upPlaceName);
        request.put("downlocation", downPlaceName);
        request.put("uplongitude", upLongitude);
        request.put("uplatitude", upLatitude);
        request.put("downlongitude", downLongitude);
        request.put("downlatitude", downLatitude);
        request.put("usetype", ApiConstants.USE_TYPES[1]);
        request.put("selectcartype", joinCarTypeIds(selectedModels));
        HttpRequestTask httpRequestTask = new HttpRequestTask(getActivity(), null);
        Log.e("lyyo", "Request Message");
        httpRequestTask.setRequestMode(0);
        httpRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> key_value) {

                // The result, message and error code are read as strings from the parsed response
                // map.
                String result = (String) resultMap.get("result");
                String message = (String) resultMap.get("message");
                String errorcode = (String) resultMap.get("errorcode");
                // On success both histories are saved before the getActivity check, so they are
                // stored even if the fragment has already left its activity.
                if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                    saveTrainHistory(upPlaceName, upLongitude, upLatitude);
                    saveCommonHistory(downPlaceName, downLongitude, downLatitude);
                    if (getActivity() == null) {
                        return;
                    }
                    //订单提交成功，发送广播并关闭当前页面
                    Intent showIntent1 = new Intent();
                    // Other screens registered for this action are told an order was placed; the
                    // hosting activity is then finished.
                    showIntent1.setAction("com.obvoto.careasy.zhifuconnection.action");
                    getActivity().sendBroadcast(showIntent1);
                    showToast(message);
                    getActivity().finish();
                } else {
                    // Error code "10122" goes to the shared invalid-session handling; any other
                    // failure only shows the server message.
                    if ("10122".equals(errorcode)) {
                        DialogUtils.handleInvalidSession(getActivity());
                    } else {
                        showToast(message);
                    }
                }
            }
        });
        String url = ApiConstants.PRIVATE_JIEZHAN_SUBMIT_URL;
        httpRequestTask.execute(url, request);
    }

    /**
     * The only place useTime is set; until a date broadcast arrives, attemptSubmit rejects the
     * order for a missing time.
     */
    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action against the same string the filter registers, then shows the
            // received date in the time field.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                useTime = intent.getStringExtra("date");
                timeText.setTextColor(getResources().getColor(R.color.c7));
                timeText.setText(useTime);
            }
        }
    }

    /**
     * 点击事件处理
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Pickup controls (upPlaceText, commonuplocation1) clear isDownPlace and drop-off
            // controls (downPlaceText, commonuplocation2) set it before launching, because the
            // result handler reads it to choose a side.
            switch (v.getId()) {
                case R.id.chooseCarType:
                    openCarTypeSelect();
                    break;
                case R.id.downPlaceText:
                    isDownPlace = true;
                    openTrainLocation();
                    break;
                case R.id.upPlaceText:
                    isDownPlace = false;
                    openTrainLocation();
                    break;
                case R.id.commonuplocation1:
                    isDownPlace = false;
                    openCommonAddress();
                    break;
                case R.id.commonuplocation2:
                    isDownPlace = true;
                    openCommonAddress();
                    break;
                case R.id.chooseTime:
                    showTimePicker();
                    break;
                case R.id.submit:
                    attemptSubmit();
                    break;
                // Tapping the number field only changes its text color; usePersonText has this
                // listener too but falls to the default case.
                case R.id.textNo:
                    numberEdit.setTextColor(getResources().getColor(R.color.c7));
                    break;
                default:
                    break;
            }
        }
    }

}
