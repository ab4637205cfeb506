/*
 * Collects a car booking, in which the user picks a time, pick-up and drop-off places and car
 * types, then posts them to ApiConstants.APPLY_CAR_URL. onCreateView builds the views and prefills
 * the person and phone fields from the "user_info_car" preferences. When a city argument is given,
 * it runs a Baidu POI search whose first hit replaces the default pick-up place. Places and car
 * types come back from other activities through onActivityResult, where downSelected tells which
 * end of the trip a place belongs to; the time arrives by broadcast in DateSelectReceiver. submit
 * checks the fields in order and postRequest sends them; on success both places are appended to
 * their SharedPreferences histories and the host activity finishes.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrivateJiejiFragment extends BaseFragment {
    private View rootView;
    private LinearLayout chooseTimeLayout;
    private LinearLayout objectNoLayout;
    private EditText carNumberEdit;
    private TextView upPlaceText;
    private TextView downPlaceText;
    private TextView commonUpLocation1;
    private TextView commonUpLocation2;
    private EditText usePersonText;//用车人姓名
    private EditText usePhoneText;//用车人电话
    private TextView timeText;
    private LinearLayout carTypeLayout;//选择车辆
    private NoScrollGridView gridView;//车辆类型内容
    private TextView price;//价格
    private RelativeLayout submitLayout;

    private DatePickerPopup datePickerPopup;
    /**
     * True when the last place control tapped was a drop-off one. ButtonClickListener sets it
     * before launching an activity, and onActivityResult reads it again to decide whether the
     * returned place fills the pick-up or the drop-off fields.
     */
    private boolean downSelected = false;

    private SharedPreferences flyHistoryPrefs;
    private SharedPreferences commonHistoryPrefs;
    /**
     * Pick-up coordinates start as strings of the ApiConstants defaults. The POI search hit or a
     * place returned from another activity replaces them, and postRequest sends them as they
     * stand.
     */
    private String upLng = String.valueOf(ApiConstants.DEFAULT_UP_LONGITUDE);
    private String upLat = String.valueOf(ApiConstants.DEFAULT_UP_LATITUDE);
    /**
     * Drop-off coordinates have no default; they stay null until a drop-off place comes back in
     * onActivityResult.
     */
    private String downLng;
    private String downLat;
    private String upAddress = ApiConstants.DEFAULT_UP_ADDRESS;
    private String downAddress;
    /**
     * Holds the date string delivered by DateSelectReceiver, not a person's name; submit requires
     * it and postRequest sends it as startusetime.
     */
    private String realname;
    private String city;
    private DateSelectReceiver receiver;

    private int spareInt1 = 0;
    private int spareInt2 = 0;
    private int spareInt3 = 0;
    private int spareInt4 = 0;
    private String spareText1 = "";
    private String spareText2 = "";

    /**
     * Both lists are handed to the car-type activity and replaced wholesale by the lists it
     * returns; selectedModels drives the grid, the price and the submitted car types.
     */
    private List<CarTypeModel> carTypeModels;
    private List<CarTypeModel> selectedModels;
    private Calendar calendar;

    /**
     * Created with the fragment and released in onDestroy.
     */
    private PoiSearch poiSearch = PoiSearch.newInstance();
    private String username, phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_rent_private_jieji,container,false);
        // initViews must run before initData, which writes into the text views it finds. The
        // receiver is registered last, once timeText exists for it to update.
        initViews();
        initData();
        registerReceiver();
        return rootView;
    }

    protected void initViews(){
        chooseTimeLayout = (LinearLayout)rootView.findViewById(R.id.chooseTime);
        // Each view gets its own ButtonClickListener instance, and each instance dispatches on the
        // clicked view's id.
        chooseTimeLayout.setOnClickListener(new ButtonClickListener());

        objectNoLayout = (LinearLayout)rootView.findViewById(R.id.objectNo);
        carTypeLayout = (LinearLayout)rootView.findViewById(R.id.chooseCarType);
        carTypeLayout.setOnClickListener(new ButtonClickListener());
        gridView = (NoScrollGridView)rootView.findViewById(R.id.noScrollGridView);
        timeText = (TextView)rootView.findViewById(R.id.timeText);
        carNumberEdit = (EditText)rootView.findViewById(R.id.textNo);
        carNumberEdit.setOnClickListener(new ButtonClickListener());
        upPlaceText = (TextView)rootView.findViewById(R.id.upPlaceText);
        upPlaceText.setOnClickListener(new ButtonClickListener());
        upPlaceText.setTextColor(getResources().getColor(R.color.c7));
        // The pick-up text starts as ApiConstants.DEFAULT_UP_ADDRESS, matching the default upLng
        // and upLat.
        upPlaceText.setText(upAddress);
        downPlaceText = (TextView)rootView.findViewById(R.id.downPlaceText);
        downPlaceText.setOnClickListener(new ButtonClickListener());
        commonUpLocation1 = (TextView)rootView.findViewById(R.id.commonuplocation1);
        commonUpLocation1.setOnClickListener(new ButtonClickListener());
        commonUpLocation2 = (TextView)rootView.findViewById(R.id.commonuplocation2);
        commonUpLocation2.setOnClickListener(new ButtonClickListener());
        usePersonText = (EditText)rootView.findViewById(R.id.usePersonText);
        usePersonText.setOnClickListener(new ButtonClickListener());
        usePhoneText = (EditText)rootView.findViewById(R.id.usePhoneText);
        price = (TextView) rootView.findViewById(R.id.price);

        submitLayout = (RelativeLayout)rootView.findViewById(R.id.submit);
        submitLayout.setOnClickListener(new ButtonClickListener());

    }


    private void initData(){
        // The two history files receive the pick-up and drop-off places after a successful
        // booking; see saveFlyHistory and saveCommonHistory.
        flyHistoryPrefs = getActivity().getSharedPreferences("fly_history.xml", Context.MODE_PRIVATE);
        commonHistoryPrefs = getActivity().getSharedPreferences("common_history.xml", Context.MODE_PRIVATE);
        datePickerPopup = new DatePickerPopup(getActivity());
        datePickerPopup.mode = 0;
        SharedPreferences userInfoSharedPreferences = DialogUtils.getPreferences(getActivity(),"user_info_car");
        username = userInfoSharedPreferences.getString("username","");
        phone = userInfoSharedPreferences.getString("phone","");
        // This local shadows the realname field, which holds the chosen time. Here it is the
        // stored real name, used only to prefill the person field.
        String realname = userInfoSharedPreferences.getString("realname","");

        usePersonText.setTextColor(getResources().getColor(R.color.c7));
        usePhoneText.setTextColor(getResources().getColor(R.color.c7));

        // A missing real name, or the literal text "null", falls back to the username; e.g.
        // realname "null" with username "u1" shows "u1".
        if(!TextUtils.isEmpty(realname) && !"null".equals(realname)){
            usePersonText.setText(realname);
        }else{
            usePersonText.setText(username);
        }
        usePhoneText.setText(phone);

        carTypeModels = new ArrayList<>();
        selectedModels = new ArrayList<>();
        calendar = Calendar.getInstance();

        Bundle bundle = getArguments();
        // Without arguments no city is known, so no search runs and the default pick-up address
        // and coordinates stay.
        if(bundle != null){
            city = bundle.getString("city");

            // Searches the given city for the flystat string, asking for page 0 with at most 20
            // results; only the first result is used below.
            poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(getString(R.string.flystat)).pageNum(0).pageCapacity(20));

            poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    // A null or not-found result returns early, and any other error fails the
                    // NO_ERROR test, so on failure the default pick-up stays.
                    if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                        return;
                    }
                    if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        List<PoiInfo> poiInfos = poiResult.getAllPoi();
                        if(poiInfos != null && poiInfos.size() > 0){
                            // The displayed name and the pick-up coordinates are both taken from
                            // the first POI. submit then reads this text as upAddress.
                            upPlaceText.setText(poiInfos.get(0).name);
                            // A POI without a location changes only the shown name and leaves the
                            // previous coordinates.
                            if(poiInfos.get(0).location != null){
                                upLng = String.valueOf(poiInfos.get(0).location.longitude);
                                upLat = String.valueOf(poiInfos.get(0).location.latitude);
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

    @Override
    public void onDestroy() {
        // Releases the search object and drops the broadcast receiver registered in onCreateView
        // before the fragment goes away.
        poiSearch.destroy();
        unregisterReceiver();
        super.onDestroy();
    }

    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        // Unregistering any earlier receiver first keeps a single DateSelectReceiver registered if
        // the view is created again.
        if(receiver != null){
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new DateSelectReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver(){
        // Pairs with registerReceiver and uses the same activity context that registered the
        // receiver.
        getActivity().unregisterReceiver(receiver);
    }

    private void showDatePicker(){
        // The popup is anchored to the bottom of the activity's R.id.root view; realname is filled
        // only by DateSelectReceiver, never by this call.
        datePickerPopup.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    private void openCarTypeSelect(){
        Intent intent = new Intent(getActivity(),NewSelectCarTypeActivity.class);
        Bundle bundle = new Bundle();
        // Casting to Serializable lets both lists travel in the Bundle; onActivityResult reads
        // them back under the same keys for request code 0.
        bundle.putSerializable("selectModels", (Serializable) selectedModels);
        bundle.putSerializable("carTypeModels",(Serializable)carTypeModels);
        intent.putExtras(bundle);
        startActivityForResult(intent,0);
    }

    private void openCommonAddress(){

        Intent intent = new Intent(getActivity(), CommonAddressActivity.class);
        // The extra is "common" for a drop-off place and "fly" for a pick-up; the result arrives
        // with request code 6.
        if (downSelected) {
            intent.putExtra("common","common");
        } else {
            intent.putExtra("common","fly");
        }
        startActivityForResult(intent, 6);

    }

    private void openLocationSearch(){
        Intent intent = new Intent(getActivity(),NewSearchLocationActivity.class);
        // A drop-off search sends only upOrDown, while a pick-up search also sends location
        // "upfly"; results come back with request code 9.
        if (downSelected) {
            intent.putExtra("upOrDown", "down");
        } else {
            intent.putExtra("upOrDown", "up");
            intent.putExtra("location", "upfly");
        }
        startActivityForResult(intent, 9);
    }

    /**
     * Sums unit price times selected count over selectedModels. E.g. one type at 100 with count 2
     * and another at 150 with count 1 gives 350.0, shown through String.valueOf; an empty
     * selection shows 0.0.
     */
    private void updatePrice(){
        Double price = 0.0;
        Iterator<CarTypeModel> carTypeModelIterator = selectedModels.iterator();
        while (carTypeModelIterator.hasNext()){
            CarTypeModel carTypeModel = carTypeModelIterator.next();
            price += Double.valueOf(carTypeModel.getCartypeprice()) * Double.valueOf(carTypeModel.getSelectedCount());
        }
        this.price.setText(String.valueOf(price));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // resultCode isn't checked; only a missing Intent or Bundle skips the update, so any
        // returned data is applied.
        if(requestCode == 0){
            if(data != null){
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    selectedModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                    carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                    // The adapter is rebuilt around the new selection each time a result arrives.
                    CarTypeGridAdapter carTypeGridAdapter = new CarTypeGridAdapter(getActivity(),selectedModels);
                    // Two or more selected types are laid out in two columns, and a single type in
                    // one column.
                    if(selectedModels.size() > 1){
                        gridView.setNumColumns(2);
                    }else{
                        gridView.setNumColumns(1);
                    }
                    gridView.setAdapter(carTypeGridAdapter);
                    // Once types are chosen the picker row is hidden, and tapping any grid item
                    // reopens the selection with the current lists.
                    carTypeLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            openCarTypeSelect();
                        }
                    });
                    updatePrice();
                }
            }
        }else if(requestCode == 9){//机场上下车选择地址
            if(data != null){
                // Request codes 9 and 6 fill the same fields and differ only in the address key.
                // downSelected, set by the click that launched the activity, picks the side; Lng
                // and Lat replace the coordinates even when the extras are absent.
                String address = data.getStringExtra("location");
                if(downSelected){//下车地点
                    downLng = data.getStringExtra("Lng");
                    downLat = data.getStringExtra("Lat");
                    downPlaceText.setTextColor(getResources().getColor(R.color.c7));
                    downPlaceText.setText(address);
                }else{//上车地点
                    upLng = data.getStringExtra("Lng");
                    upLat = data.getStringExtra("Lat");
                    upPlaceText.setTextColor(getResources().getColor(R.color.c7));
                    upPlaceText.setText(address);
                }
            }
        }else if(requestCode == 6){
            if(data != null){
                // Same handling as request code 9, with the address read from commonaddress.
                String address = data.getStringExtra("commonaddress");

                if(downSelected){//下车地点
                    downLng = data.getStringExtra("Lng");
                    downLat = data.getStringExtra("Lat");
                    downPlaceText.setTextColor(getResources().getColor(R.color.c7));
                    downPlaceText.setText(address);
                }else{//上车地点
                    upLng = data.getStringExtra("Lng");
                    upLat = data.getStringExtra("Lat");
                    upPlaceText.setTextColor(getResources().getColor(R.color.c7));
                    upPlaceText.setText(address);
                }
            }
        }
    }

    /**
     * Encodes each selected type as id|count, comma-separated with no trailing comma; e.g. ids 3
     * (count 2) and 5 (count 1) give "3|2,5|1". Null or empty input gives an empty string.
     */
    private String buildCarTypeIds(List<CarTypeModel> carTypeModels){
        String carTypeIds = "";
        if(carTypeModels == null || carTypeModels.size() == 0) return carTypeIds;
        for(int i = 0;i<carTypeModels.size();i++){
            if(i != carTypeModels.size()-1){
                carTypeIds += carTypeModels.get(i).getCartypeid() + "|" + carTypeModels.get(i).getSelectedCount() + ",";
            }else{
                carTypeIds += carTypeModels.get(i).getCartypeid() + "|" + carTypeModels.get(i).getSelectedCount();
            }
        }
        return carTypeIds;
    }

    /**
     * Joins type names with "|", e.g. "A|B"; null or empty input gives "". submit uses the result
     * only to check that a type is selected.
     */
    private String buildCarTypeNames(List<CarTypeModel> carTypeModels){
        String carTypeNames = "";
        if(carTypeModels == null || carTypeModels.size() == 0) return carTypeNames;
        for(int i = 0;i < carTypeModels.size();i++){
            if(i != carTypeModels.size() - 1){
                carTypeNames += carTypeModels.get(i).getCartypename() + "|";
            }else{
                carTypeNames += carTypeModels.get(i).getCartypename();
            }
        }
        return carTypeNames;
    }

    private void submit(){
        // Copies the current texts into the fields that postRequest sends, so edits made after
        // prefilling win over the loaded values.
        username = usePersonText.getText().toString().trim();
        phone = usePhoneText.getText().toString().trim();
        upAddress = upPlaceText.getText().toString().trim();
        downAddress = downPlaceText.getText().toString().trim();
        String carTypeNames = buildCarTypeNames(selectedModels);
        // Checks run in this order and only the first failure is shown; since realname is the
        // chosen time, a missing time shows selecttimes.
        if (TextUtils.isEmpty(username)) {
            showMessage(getString(R.string.usecarpersonname));
        }  else if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.usercarpersonphone));
        } else if (TextUtils.isEmpty(realname)) {
            showMessage(getString(R.string.selecttimes));
        } else if (TextUtils.isEmpty(upAddress)) {
            showMessage(getString(R.string.uplocationinput));
        } else if (TextUtils.isEmpty(downAddress)) {
            showMessage(getString(R.string.downlocationinput));
        } else if (TextUtils.isEmpty(carTypeNames)) {
            showMessage(getString(R.string.selectcartypes));
        } else {
            postRequest();
        }
    }

    private void postRequest() {
        Map<String , String> params = new HashMap<String, String>();
        // Every value goes as a string. downLng and downLat are put as they stand, which is null
        // if no drop-off place came back from an activity.
        params.put("isgongwu", "0");//是否有公务
        params.put("username", username);
        params.put("phone", phone);
        params.put("startusetime", realname);
        params.put("uplocation", upAddress);
        params.put("downlocation", downAddress);
        params.put("uplongitude", upLng);
        params.put("uplatitude", upLat);
        params.put("downlongitude", downLng);
        params.put("downlatitude", downLat);
        // usetype is the fourth entry of ApiConstants.USE_TYPES.
        params.put("usetype", ApiConstants.USE_TYPES[3]);
        // The server gets the id|count encoding; the names built in submit served only for
        // validation.
        params.put("selectcartype", buildCarTypeIds(selectedModels));
        HttpRequestTask mTask = new HttpRequestTask(getActivity(), null);
        Log.e("lyyo", "Request Message");
        mTask.setRequestMode(0);
        mTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> error) {
                // Reads result, message and errorcode from the result map; the error map isn't
                // consulted.
                String status = (String) result.get("result");
                String message = (String) result.get("message");
                String errorcode = (String) result.get("errorcode");
                // On success both places are saved to history before the activity check, so
                // history is written even if the fragment has been detached. The broadcast, the
                // message and finish need the activity.
                if (!TextUtils.isEmpty(status) && "success".equals(status)) {
                    saveFlyHistory(upAddress,upLng,upLat);
                    saveCommonHistory(downAddress,downLng,downLat);
                    if (getActivity() == null) {
                        return;
                    }
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.obvoto.careasy.zhifuconnection.action");
                    getActivity().sendBroadcast(broadcastIntent);
                    showMessage(message);
                    getActivity().finish();
                } else if ("10122".equals(errorcode)) {
                    DialogUtils.showErrorDialog(getActivity());
                } else {
                    showMessage(message);
                }
            }
        });

        mTask.execute(ApiConstants.APPLY_CAR_URL, params);
    }

    private class DateSelectReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the date-select action is handled; its date extra becomes realname, which
            // submit requires.
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                realname = intent.getStringExtra("date");
                timeText.setTextColor(getResources().getColor(R.color.c7));
                timeText.setText(realname);
            }
        }
    }

    private void saveFlyHistory(String upplace,String uplng,String uplat) {
        // Three parallel comma-terminated lists share an index: place names, longitudes and
        // latitudes. E.g. saving "T1" at 116.3, 39.9 into empty prefs gives history "T1,",
        // longitude "116.3," and latitude "39.9,".
        String history = flyHistoryPrefs.getString("history", "");
        String longitude = flyHistoryPrefs.getString("longitude", "");
        String latitude = flyHistoryPrefs.getString("latitude", "");
        StringBuilder stringBuilderHistory = new StringBuilder(history);
        StringBuilder stringBuilderLongitude = new StringBuilder(longitude);
        StringBuilder stringBuilderLatitude = new StringBuilder(latitude);
        // An empty place saves nothing.
        if(!TextUtils.isEmpty(upplace)){
            stringBuilderHistory = stringBuilderHistory.append(upplace+",");
            stringBuilderLongitude = stringBuilderLongitude.append(uplng + ",");
            stringBuilderLatitude = stringBuilderLatitude.append(uplat + ",");
            // Entries are written only when the stored history does not already hold upplace as an
            // entry. The three builders were appended first, so a skipped write leaves
            // every stored list unchanged. Example: history "T1,T2," and upplace "T2" means
            // nothing is saved.
            if(!(","+history).contains(","+upplace+",")){
                SharedPreferences.Editor editorHistory = flyHistoryPrefs.edit();
                editorHistory.putString("history", stringBuilderHistory.toString());
                editorHistory.putString("longitude", stringBuilderLongitude.toString());
                editorHistory.putString("latitude", stringBuilderLatitude.toString());
                // commit writes synchronously before returning.
                editorHistory.commit();
            }
        }
    }

    /**
     * 保存历史记录
     */
    private void saveCommonHistory(String downplace,String downlng,String downlat) {
        // Reads the drop-off history in the same three-list form as saveFlyHistory.
        String history = commonHistoryPrefs.getString("history", "");
        String longitude = commonHistoryPrefs.getString("longitude", "");
        String latitude = commonHistoryPrefs.getString("latitude", "");

        StringBuilder stringBuilderHistory = new StringBuilder(history);
        StringBuilder stringBuilderLongitude = new StringBuilder(longitude);
        StringBuilder stringBuilderLatitude = new StringBuilder(latitude);
        if(!TextUtils.isEmpty(downplace)){
            stringBuilderHistory = stringBuilderHistory.append(downplace+",");
            stringBuilderLongitude = stringBuilderLongitude.append(downlng + ",");
            stringBuilderLatitude = stringBuilderLatitude.append(downlat + ",");
            // Same rule as saveFlyHistory: the place is added, with its coordinates, only if the
            // stored text lacks it as an entry, and the three lists stay aligned by index.
            if(!(","+history).contains(","+downplace+",")){
                SharedPreferences.Editor editorCommonHistory = commonHistoryPrefs.edit();
                editorCommonHistory.putString("history", stringBuilderHistory.toString());
                editorCommonHistory.putString("longitude", stringBuilderLongitude.toString());
                editorCommonHistory.putString("latitude", stringBuilderLatitude.toString());
                editorCommonHistory.commit();
            }
        }
    }

    private class ButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The four place controls set downSelected before launching, so onActivityResult knows
            // which end to fill. commonuplocation1 and upPlaceText mean pick-up; commonuplocation2
            // and downPlaceText mean drop-off.
            switch (v.getId()){
                case R.id.chooseTime:
                    showDatePicker();
                    break;

                case R.id.chooseCarType:
                    openCarTypeSelect();
                    break;

                case R.id.commonuplocation1:
                    downSelected = false;
                    openCommonAddress();
                    break;

                case R.id.upPlaceText:
                    downSelected = false;
                    openLocationSearch();
                    break;

                case R.id.commonuplocation2:
                    downSelected = true;
                    openCommonAddress();
                    break;

                case R.id.downPlaceText:
                    downSelected = true;
                    openLocationSearch();
                    break;

                case R.id.submit:
                    submit();
                    break;

                case R.id.textNo:
                    // Tapping the number field only switches its text colour to c7.
                    carNumberEdit.setTextColor(getResources().getColor(R.color.c7));
                    break;

            }
        }
    }
}
