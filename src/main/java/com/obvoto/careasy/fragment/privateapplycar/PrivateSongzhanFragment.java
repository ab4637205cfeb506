/*
 * A fragment form for booking a car: it collects the passenger's name and phone, a start time,
 * pickup and drop-off places with coordinates, and one or more car types with counts, then posts
 * an order. Setup fills the passenger fields from stored user info and, when arguments carry a
 * city, runs a city POI search whose first hit becomes the suggested drop-off. Pickup and drop-off
 * are picked in two other activities that share one flag, isTrainMode, which tells
 * onActivityResult which side to fill. The time arrives by broadcast, and the car types come back
 * from a selection screen that also drives the price. Submitting validates the fields in a fixed
 * order, posts them, and on success appends both places to two history stores and closes the
 * activity.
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
import com.obvoto.careasy.activity.privateapplycar.NewSearchLocationActivity;
import com.obvoto.careasy.activity.privateapplycar.NewSelectCarTypeActivity;
import com.obvoto.careasy.adapter.cartype.CarTypeGridAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.DatePickerPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateSongzhanFragment extends BaseFragment {

    private View rootView;
    private LinearLayout chooseTimeLayout;
    private LinearLayout objectNoLayout;
    private LinearLayout chooseCarTypeLayout;
    private NoScrollGridView carTypeGrid;
    private TextView timeText;
    private EditText noEditText;
    private TextView upPlaceText;
    private TextView downPlaceText;
    private TextView commonUpLocationView1;
    private TextView commonUpLocationView2;
    private EditText usePersonText;
    private EditText usePhoneText;
    private TextView priceText;
    private RelativeLayout submitLayout;

    /**
     * Routes the next location result: true sends it to the drop-off fields, false to the pickup
     * fields. Each click handler sets it before it starts the search or address screen.
     */
    private boolean isTrainMode = false;
    private int pendingCountZ = 0;
    private int pendingCountA = 0;
    private int pendingCountB = 0;
    private int pendingCountC = 0;

    private String emptyTextD = "";
    private String emptyTextE = "";

    /**
     * Set only by DateSelectReceiver; it stays null until a date broadcast arrives, and
     * validateAndSubmit refuses to submit while it is empty.
     */
    private String useTime;
    /**
     * Coordinates are kept as strings because they go straight into the request parameters; the
     * drop-off pair stays null until a search, an address pick or the station lookup fills it.
     */
    private String userName,userPhone,downLocation,upLocation,downLongitude,downLatitude,upLongitude,upLatitude;
    private String city;
    private DatePickerPopup datePopup;
    private DateSelectReceiver dateReceiver;

    /**
     * The full car type list goes to the selection screen and comes back from it; the selected
     * sublist drives the grid, the price and the submitted ids.
     */
    private List<CarTypeModel> carTypeModels;
    private List<CarTypeModel> selectedCarTypeModels;

    private PoiSearch poiSearch;

    /**
     * Each store holds three parallel comma-terminated lists (names, longitudes, latitudes) under
     * the keys history, longitude and latitude.
     */
    private SharedPreferences trainHistoryPrefs;
    private SharedPreferences commonHistoryPrefs;
    private Calendar calendar;

    /**
     * Built with the default pickup from ApiConstants, so the pickup is valid even if the user
     * never picks one; initViews then shows that name in upPlaceText.
     */
    public PrivateSongzhanFragment() {
        poiSearch = PoiSearch.newInstance();
        upLongitude = String.valueOf(ApiConstants.DEFAULT_LONGITUDE);
        upLatitude = String.valueOf(ApiConstants.DEFAULT_LATITUDE);
        upLocation = ApiConstants.DEFAULT_LOCATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before initData writes the passenger fields and before the receiver can
        // write timeText, which is why the three calls run in this order.
        rootView = inflater.inflate(R.layout.car_easy_rent_private_songzhan, container, false);
        initViews();
        initData();
        registerDateReceiver();
        return rootView;
    }

    protected void initViews(){
        chooseTimeLayout = (LinearLayout) rootView.findViewById(R.id.chooseTime);
        chooseTimeLayout.setOnClickListener(new ViewClickHandler());
        objectNoLayout = (LinearLayout) rootView.findViewById(R.id.objectNo);
        chooseCarTypeLayout = (LinearLayout) rootView.findViewById(R.id.chooseCarType);
        chooseCarTypeLayout.setOnClickListener(new ViewClickHandler());
        carTypeGrid = (NoScrollGridView) rootView.findViewById(R.id.noScrollGridView);
        timeText = (TextView) rootView.findViewById(R.id.timeText);
        noEditText = (EditText) rootView.findViewById(R.id.textNo);
        noEditText.setOnClickListener(new ViewClickHandler());
        upPlaceText = (TextView) rootView.findViewById(R.id.upPlaceText);
        upPlaceText.setOnClickListener(new ViewClickHandler());
        // Colour c7 marks a field as filled; other fields switch to it when they get a value.
        upPlaceText.setTextColor(getResources().getColor(R.color.c7));
        upPlaceText.setText(upLocation);

        downPlaceText = (TextView) rootView.findViewById(R.id.downPlaceText);
        downPlaceText.setOnClickListener(new ViewClickHandler());
        commonUpLocationView1 = (TextView) rootView.findViewById(R.id.commonuplocation1);
        commonUpLocationView1.setOnClickListener(new ViewClickHandler());
        commonUpLocationView2 = (TextView) rootView.findViewById(R.id.commonuplocation2);
        commonUpLocationView2.setOnClickListener(new ViewClickHandler());
        usePersonText = (EditText) rootView.findViewById(R.id.usePersonText);
        usePersonText.setOnClickListener(new ViewClickHandler());
        usePhoneText = (EditText) rootView.findViewById(R.id.usePhoneText);
        priceText = (TextView) rootView.findViewById(R.id.price);
        submitLayout = (RelativeLayout) rootView.findViewById(R.id.submit);
        submitLayout.setOnClickListener(new ViewClickHandler());
    }

    private void initData() {
        // These two stores are written only by saveTrainHistory and saveCommonHistory after a
        // successful order.
        trainHistoryPrefs = getActivity().getSharedPreferences("train_history.xml", getActivity().MODE_PRIVATE);
        commonHistoryPrefs = getActivity().getSharedPreferences("common_history.xml",getActivity().MODE_PRIVATE);
        datePopup = new DatePickerPopup(getActivity());
        datePopup.mode = 0;
        SharedPreferences preferences = DialogUtils.getPreferences(getActivity(), "user_info_car");
        userName = preferences.getString("username","");
        userPhone = preferences.getString("phone","");
        String realName = preferences.getString("realname","");
        usePersonText.setTextColor(getResources().getColor(R.color.c7));
        usePhoneText.setTextColor(getResources().getColor(R.color.c7));
        // The stored real name may be empty or the literal text "null"; either way the login
        // username is shown instead.
        if(TextUtils.isEmpty(realName) || "null".equals(realName)){
            usePersonText.setText(userName);
        } else {
            usePersonText.setText(realName);
        }
        usePhoneText.setText(userPhone);
        carTypeModels = new ArrayList<CarTypeModel>();
        selectedCarTypeModels = new ArrayList<CarTypeModel>();
        calendar = Calendar.getInstance();

        Bundle bundle = getArguments();
        if(null != bundle) {
            city = bundle.getString("city");
            // Asks for the first page of up to 20 POIs in the given city that match a keyword from
            // the string resources. Without arguments no lookup runs and the drop-off stays empty
            // until the user picks one.
            PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption().city(city).keyword(getString(R.string.trainstat)).pageNum(0).pageCapacity(20);
            poiSearch.searchInCity(poiCitySearchOption);
            poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    // A result counts only when it is not RESULT_NOT_FOUND and also NO_ERROR. The
                    // first hit's name and position are used as the suggested drop-off.
                    if (poiResult != null && poiResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                            List<PoiInfo> infos = poiResult.getAllPoi();
                            if(null != infos && infos.size() > 0) {
                                PoiInfo info = infos.get(0);
                                downPlaceText.setText(info.name);
                                if(null != info.location) {
                                    downLongitude = String.valueOf(info.location.longitude);
                                    downLatitude = String.valueOf(info.location.latitude);
                                }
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
     * Appends a drop-off name and its coordinates to the train history. Example: with history
     * "A,B," saving "C" writes "A,B,C," and adds one entry to each coordinate list. Saving "B" is
     * skipped because ",A,B," contains ",B,". An empty name writes nothing.
     */
    private void saveTrainHistory(String training,String longitue,String latitude){
        String history = trainHistoryPrefs.getString("history", "");
        String longitudes = trainHistoryPrefs.getString("longitude", "");
        String latitudes = trainHistoryPrefs.getString("latitude", "");
        StringBuilder builder = new StringBuilder(history);
        StringBuilder longBuilder = new StringBuilder(longitudes);
        StringBuilder latBuilder = new StringBuilder(latitudes);
        // The builders are filled before the duplicate check but committed only after it passes,
        // so a duplicate leaves all three stored strings untouched.
        if(!TextUtils.isEmpty(training)){
            builder.append(training+",");
            longBuilder.append(longitue+",");
            latBuilder.append(latitude+",");
            // If the name is already an entry of the history, nothing is written at all, so the
            // three lists grow together and stay aligned.
            if(!(","+history).contains(","+training+",")) {
                SharedPreferences.Editor editor = trainHistoryPrefs.edit();
                editor.putString("history", builder.toString());
                editor.putString("longitude", longBuilder.toString());
                editor.putString("latitude", latBuilder.toString());
                editor.commit();
            }
        }
    }


    /**
     * Same scheme as saveTrainHistory, applied to pickup places in the common history. Example:
     * history "X," and name "X" gives ",X," containing ",X,", so nothing is written.
     */
    private void saveCommonHistory(String common,String longitue,String latitude){
        String history = commonHistoryPrefs.getString("history", "");
        String longitudes = commonHistoryPrefs.getString("longitude", "");
        String latitudes = commonHistoryPrefs.getString("latitude", "");
        StringBuilder builder = new StringBuilder(history);
        StringBuilder longBuilder = new StringBuilder(longitudes);
        StringBuilder latBuilder = new StringBuilder(latitudes);
        if(!TextUtils.isEmpty(common)){
            builder.append(common+",");
            longBuilder.append(longitue+",");
            latBuilder.append(latitude+",");
            if(!(","+history).contains(","+common+",")) {
                SharedPreferences.Editor editor = commonHistoryPrefs.edit();
                editor.putString("history", builder.toString());
                editor.putString("longitude", longBuilder.toString());
                editor.putString("latitude", latBuilder.toString());
                editor.commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the POI search created in the constructor and removes the date receiver.
        poiSearch.destroy();
        unregisterDateReceiver();
        super.onDestroy();
    }


    /**
     * If this instance already holds a receiver, for example because onCreateView ran again, that
     * receiver is unregistered first, so only one stays registered.
     */
    private void registerDateReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        if(null != dateReceiver) {
            getActivity().unregisterReceiver(dateReceiver);
        }
        dateReceiver = new DateSelectReceiver();
        getActivity().registerReceiver(dateReceiver, intentFilter);
    }

    private void unregisterDateReceiver(){
        getActivity().unregisterReceiver(dateReceiver);
    }

    /**
     * Anchors the picker to the activity's root view at the bottom of the screen; the chosen date
     * comes back through DateSelectReceiver.
     */
    private void showDatePopup(){
        View view = getActivity().findViewById(R.id.root);
        datePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends both the full list and the current selection so the selection screen can start from
     * the earlier choice; the reply is handled under request code 0.
     */
    private void openCarTypeSelect(){
        Intent intent = new Intent(getActivity(), NewSelectCarTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels",(Serializable)selectedCarTypeModels);
        bundle.putSerializable("carTypeModels",(Serializable)carTypeModels);
        intent.putExtras(bundle);
        startActivityForResult(intent,0);
    }

    /**
     * The common extra tells the address screen whether it is picking a drop-off (train) or a
     * pickup (common); the reply is handled under request code 6.
     */
    private void openCommonAddress(){
        Intent intent = new Intent(getActivity(), CommonAddressActivity.class);
        if(isTrainMode) {
            intent.putExtra("common", "train");
        } else {
            intent.putExtra("common","common");
        }
        startActivityForResult(intent,6);
    }

    /**
     * For a drop-off the screen is told down and downtrain, otherwise up; the reply is handled
     * under request code 9.
     */
    private void openLocationSearch(){
        Intent intent = new Intent(getActivity(), NewSearchLocationActivity.class);
        if(isTrainMode) {
            intent.putExtra("upOrDown","down");
            intent.putExtra("location","downtrain");
        } else {
            intent.putExtra("upOrDown","up");
        }
        startActivityForResult(intent,9);
    }

    /**
     * Sums unit price times count over the selected types. Example: prices 100 and 50 with counts
     * 2 and 1 give 100*2 + 50*1 = 250.0, shown as "250.0" because a Double is turned into text.
     */
    private void updatePrice(){
        Double price = 0.0d;
        for(CarTypeModel model : selectedCarTypeModels) {
            price += Double.valueOf(model.getCartypeprice()) * (Double.valueOf(model.getSelectedCount()));
        }
        priceText.setText(price + "");
    }

    /**
     * Results are applied whenever an intent comes back; resultCode is not consulted, so the
     * request code alone picks the branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 0 && null != intent) {
            Bundle bundle = intent.getExtras();
            if(null != bundle) {
                // Both lists are replaced by the returned copies, so later price and id building
                // use what the selection screen sent back.
                selectedCarTypeModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                CarTypeGridAdapter adapter = new CarTypeGridAdapter(getActivity(),selectedCarTypeModels);
                // One selected type fills a single column; two or more use two columns.
                if(selectedCarTypeModels.size() > 1) {
                    carTypeGrid.setNumColumns(2);
                } else {
                    carTypeGrid.setNumColumns(1);
                }
                carTypeGrid.setAdapter(adapter);
                // Once a selection exists the chooser row is hidden, and tapping any grid cell
                // reopens the selection screen with the current choice.
                chooseCarTypeLayout.setVisibility(View.GONE);
                carTypeGrid.setVisibility(View.VISIBLE);
                carTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        openCarTypeSelect();
                    }
                });
                updatePrice();
            }
        } else if(requestCode == 9) {
            //search location
            if(null != intent) {
                String location = intent.getStringExtra("location");
                // isTrainMode was set by the click that opened the search, so it decides whether
                // the drop-off or the pickup gets the name and coordinates.
                if(isTrainMode) {
                    downLongitude  = intent.getStringExtra("Lng");
                    downLatitude = intent.getStringExtra("Lat");
                    downPlaceText.setTextColor(getResources().getColor(R.color.c7));
                    downPlaceText.setText(location);
                } else {
                    upLongitude  = intent.getStringExtra("Lng");
                    upLatitude = intent.getStringExtra("Lat");
                    upPlaceText.setTextColor(getResources().getColor(R.color.c7));
                    upPlaceText.setText(location);
                }
            }
        } else if(requestCode ==6) {
            //commonaddress
            if(null != intent) {
                // Same routing as the search result, but the name comes from the commonaddress
                // extra and the text colour is left unchanged.
                String address = intent.getStringExtra("commonaddress");
                if(isTrainMode) {
                    downLongitude = intent.getStringExtra("Lng");
                    downLatitude = intent.getStringExtra("Lat");
                    downPlaceText.setText(address);
                } else {
                    upLongitude = intent.getStringExtra("Lng");
                    upLatitude = intent.getStringExtra("Lat");
                    upPlaceText.setText(address);
                }
            }
        }
    }

    /**
     * Joins the selected types as id|count pairs separated by commas with no trailing comma.
     * Example: ids 3 and 5 with counts 2 and 1 give "3|2,5|1". A null or empty list gives "".
     */
    private String buildCarTypeIds(List<CarTypeModel> list) {
        String seletedIds = "";
        if(null != list && list.size() != 0) {
            for(int i=0;i<list.size();i++) {
                if(i!=list.size() - 1) {
                    seletedIds = seletedIds + list.get(i).getCartypeid() + "|" + list.get(i).getSelectedCount() + ",";
                } else {
                    seletedIds = seletedIds + list.get(i).getCartypeid() + "|" + list.get(i).getSelectedCount();
                }
            }
        }
        return seletedIds;
    }

    /**
     * Joins the type names with "|" and no trailing separator, for example "A|B". A null or empty
     * list gives "", which validateAndSubmit reads as no car type chosen.
     */
    private String buildCarTypeNames(List<CarTypeModel> list) {
        String seletedNames = "";
        if(null != list && list.size() != 0) {
            for(int i=0;i<list.size();i++) {
                if(i!=list.size() - 1) {
                    seletedNames = seletedNames + list.get(i).getCartypename() + "|";
                } else {
                    seletedNames = seletedNames + list.get(i).getCartypename();
                }
            }
        }
        return seletedNames;
    }

    /**
     * Reads the fields back into the shared strings that submitOrder sends. The checks run in a
     * fixed order and only the first missing item is shown in a toast; the request goes out only
     * when all six are present.
     */
    private void validateAndSubmit(){
        userName = usePersonText.getText().toString().trim();
        userPhone = usePhoneText.getText().toString().trim();
        upLocation = upPlaceText.getText().toString().trim();
        downLocation = downPlaceText.getText().toString().trim();
        String carType = buildCarTypeNames(selectedCarTypeModels);
        if(TextUtils.isEmpty(userName)) {
            showToast(getString(R.string.usecarpersonname));
        } else if(TextUtils.isEmpty(userPhone)) {
            showToast(getString(R.string.usercarpersonphone));
        } else if(TextUtils.isEmpty(useTime)) {
            showToast(getString(R.string.selecttimes));
        } else if(TextUtils.isEmpty(upLocation)) {
            showToast(getString(R.string.uplocationinput));
        } else if(TextUtils.isEmpty(downLocation)) {
            showToast(getString(R.string.downlocationinput));
        } else if(TextUtils.isEmpty(carType)) {
            showToast(getString(R.string.selectcartypes));
        } else {
            submitOrder();
        }

    }

    private void submitOrder(){
        // Every value comes from the fields set by validateAndSubmit, the location results or the
        // constructor defaults, so this must run only after validation has refreshed them.
        Map<String,String> params = new HashMap<>();
        params.put("isgongwu","0");
        params.put("username",userName);
        params.put("phone",userPhone);
        params.put("startusetime",useTime);
        params.put("uplocation",upLocation);
        params.put("downlocation",downLocation);
        // Drop-off coordinates are set by the search or address screens, or by the station lookup
        // when it fills the drop-off text.
        params.put("uplongitude",upLongitude);
        params.put("uplatitude",upLatitude);
        params.put("downlongitude",downLongitude);
        params.put("downlatitude",downLatitude);
        // The use type is taken from the third entry of ApiConstants.USE_TYPES.
        params.put("usetype",ApiConstants.USE_TYPES[2]);
        params.put("selectcartype", buildCarTypeIds(selectedCarTypeModels));
        HttpRequestTask task = new HttpRequestTask(getActivity(),null);
        Log.e("ordertag","Request Message");
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> data, Map<String, String> file) {
                String result = (String)data.get("result");
                String message = (String)data.get("message");
                String errorCode = (String)data.get("errorcode");
                // On success both places go into history before the activity check, so they are
                // saved even if the fragment has been detached. Then a broadcast with this action
                // is sent, the server message is shown, and the host activity finishes.
                if(!TextUtils.isEmpty(result) && "success".equals(result)) {
                    saveTrainHistory(downLocation,downLongitude,downLatitude);
                    saveCommonHistory(upLocation,upLongitude,upLatitude);
                    if(null == getActivity()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.obvoto.careasy.zhifuconnection.action");
                    getActivity().sendBroadcast(intent);
                    showToast(message);
                    getActivity().finish();
                }else  if("10122".equals(errorCode)){
                    DialogUtils.handleErrorCode(getActivity());
                } else {
                    showToast(message);
                }
            }
        });
        task.execute(ApiConstants.REQUEST_ORDER_URL,params);
    }




    /**
     * One listener class serves every clickable view and branches on the view id; it holds no
     * state of its own, so a new instance per view behaves the same.
     */
    private class ViewClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit:
                    validateAndSubmit();
                    break;
                case R.id.chooseTime:
                    showDatePopup();
                    break;
                case R.id.textNo:
                    noEditText.setTextColor(getResources().getColor(R.color.c7));
                    break;
                case R.id.commonuplocation1:
                    // Each place click sets isTrainMode before opening a screen: the two pickup
                    // views clear it and the two drop-off views set it, so the later result lands
                    // in the right fields.
                    isTrainMode = false;
                    openCommonAddress();
                    break;
                case R.id.upPlaceText:
                    isTrainMode = false;
                    openLocationSearch();
                    break;
                case R.id.commonuplocation2:
                    isTrainMode = true;
                    openCommonAddress();
                    break;
                case R.id.downPlaceText:
                    isTrainMode = true;
                    openLocationSearch();
                    break;
                case R.id.chooseCarType:
                    openCarTypeSelect();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registered in registerDateReceiver; the action is checked again before the date is read.
     */
    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zkml.careasydriverapp.dateselectaction")) {
                // Storing the date in useTime is what lets validateAndSubmit pass its time check.
                useTime = intent.getStringExtra("date");
                timeText.setTextColor(getResources().getColor(R.color.c7));
                timeText.setText(useTime);
            }
        }

    }
}
