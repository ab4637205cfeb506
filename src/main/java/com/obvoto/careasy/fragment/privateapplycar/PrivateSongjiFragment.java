/*
 * Runs a car booking form inside a fragment: it collects a passenger, a start time, pick-up and
 * drop-off places with coordinates, and one or more car types with counts, then posts them to
 * ApiConstants.PRIVATE_APPLY_CAR_URL. onCreateView binds the views, fills name and phone from the
 * user_info_car preferences, starts a city POI search that presets the drop-off place, and
 * registers a receiver that delivers the chosen start time. Clicks open other screens for a result
 * with request codes 0 (car types), 9 (place search) and 6 (common address), and onActivityResult
 * writes the returned values into the shared fields. isFlyTrip is set on each place click and
 * decides whether a place result fills the drop-off or the pick-up side. Submitting checks the
 * fields and sends the request; on success it records both places in comma-separated history
 * preferences, broadcasts an action and finishes the host activity.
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
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.NoScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateSongjiFragment extends BaseFragment {

    private View rootView;
    private DatePickerPopup datePickerPopup;
    private DateSelectReceiver dateReceiver;
    private LinearLayout chooseTimeLayout;
    private LinearLayout objectNoLayout;
    private LinearLayout carTypeLayout;
    private NoScrollGridView carTypeGrid;
    private TextView timeText;
    private EditText textNoEdit;
    private TextView upPlaceText;
    private TextView downPlaceText;
    private TextView commonUpLocation1;
    private TextView commonUpLocation2;
    private EditText usePersonEdit;
    private EditText usePhoneEdit;
    private TextView priceText;
    private RelativeLayout submitLayout;
    /**
     * Hold the drop-off (fly_history.xml) and pick-up (common_history.xml) histories written after
     * a successful request; both are opened in initData, so they are null before onCreateView
     * runs.
     */
    private SharedPreferences flyHistoryPrefs;
    private SharedPreferences commonHistoryPrefs;
    /**
     * Created with the fragment and released in onDestroy; initData uses it only when arguments
     * are present.
     */
    private PoiSearch poiSearch = PoiSearch.newInstance();
    /**
     * Both lists are sent to the car type screen and replaced by what it returns; the price and
     * the selectcartype parameter are built from selectedCarTypes alone.
     */
    private List<CarTypeModel> allCarTypes;
    private List<CarTypeModel> selectedCarTypes;
    private Calendar calendar;
    private String username;
    private String phone;
    /**
     * Set only by DateSelectReceiver; stays null until a date broadcast arrives, and submitForm
     * refuses to send while it is empty.
     */
    private String startUseTime;
    private String city;
    /**
     * Pick-up starts from ApiConstants defaults, so a request can go out without choosing a
     * pick-up place; drop-off coordinates have no default and stay null until the POI lookup or a
     * chosen place sets them.
     */
    private String upLongitude = String.valueOf(ApiConstants.DEFAULT_LONGITUDE);
    private String upLatitude = String.valueOf(ApiConstants.DEFAULT_LATITUDE);
    private String downLongitude;
    private String downLatitude;
    private String upLocation = ApiConstants.DEFAULT_LOCATION;
    private String downLocation;
    /**
     * True when the last place click was for the drop-off side; the open methods and
     * onActivityResult read it later to route the result, so it must be set before each of those
     * screens is opened.
     */
    private boolean isFlyTrip = false;
    private int spareInt1 = 0;
    private int spareInt2 = 0;
    private int spareInt3 = 0;
    private int spareInt4 = 0;
    private String spareText1 = "";
    private String spareText2 = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initData, because initData writes into the edit texts and the
        // drop-off text that initViews binds.
        rootView = inflater.inflate(R.layout.car_easy_rent_private_songji, container, false);
        initViews();
        initData();
        registerDateReceiver();
        return rootView;
    }

    /**
     * Gives each clickable view its own ButtonClickListener, which dispatches by view id;
     * upPlaceText starts out showing the default upLocation in colour c7.
     */
    protected void initViews(){
        chooseTimeLayout = (LinearLayout) rootView.findViewById(R.id.chooseTime);
        chooseTimeLayout.setOnClickListener(new ButtonClickListener());
        objectNoLayout = (LinearLayout) rootView.findViewById(R.id.objectNo);
        carTypeLayout = (LinearLayout) rootView.findViewById(R.id.chooseCarType);
        carTypeLayout.setOnClickListener(new ButtonClickListener());
        carTypeGrid = (NoScrollGridView) rootView.findViewById(R.id.noScrollGridView);
        timeText = (TextView) rootView.findViewById(R.id.timeText);

        textNoEdit = (EditText) rootView.findViewById(R.id.textNo);
        textNoEdit.setOnClickListener(new ButtonClickListener());

        upPlaceText = (TextView) rootView.findViewById(R.id.upPlaceText);
        upPlaceText.setOnClickListener(new ButtonClickListener());
        upPlaceText.setTextColor(getResources().getColor(R.color.c7));
        upPlaceText.setText(upLocation);

        downPlaceText = (TextView) rootView.findViewById(R.id.downPlaceText);
        downPlaceText.setOnClickListener(new ButtonClickListener());

        commonUpLocation1 = (TextView) rootView.findViewById(R.id.commonuplocation1);
        commonUpLocation1.setOnClickListener(new ButtonClickListener());
        commonUpLocation2 = (TextView) rootView.findViewById(R.id.commonuplocation2);
        commonUpLocation2.setOnClickListener(new ButtonClickListener());

        usePersonEdit = (EditText) rootView.findViewById(R.id.usePersonText);
        usePersonEdit.setOnClickListener(new ButtonClickListener());
        usePhoneEdit = (EditText) rootView.findViewById(R.id.usePhoneText);

        priceText = (TextView) rootView.findViewById(R.id.price);
        submitLayout = (RelativeLayout) rootView.findViewById(R.id.submit);
        submitLayout.setOnClickListener(new ButtonClickListener());
    }

    private void initData() {
        flyHistoryPrefs = getActivity().getSharedPreferences("fly_history.xml", Context.MODE_PRIVATE);
        commonHistoryPrefs = getActivity().getSharedPreferences("common_history.xml", Context.MODE_PRIVATE);
        datePickerPopup = new DatePickerPopup(getActivity());
        datePickerPopup.mode = 0;

        SharedPreferences prefs = DialogUtils.getPreferences(getActivity(), "user_info_car");
        username = prefs.getString("username", "");
        phone = prefs.getString("phone", "");
        String realName = prefs.getString("realname", "");
        usePersonEdit.setTextColor(getResources().getColor(R.color.c7));
        usePhoneEdit.setTextColor(getResources().getColor(R.color.c7));
        // An empty realname and the literal text "null" both fall back to username; e.g. realname
        // "null" with username "u1" shows "u1".
        if (TextUtils.isEmpty(realName) || "null".equals(realName)) {
            usePersonEdit.setText(username);
        } else {
            usePersonEdit.setText(realName);
        }
        usePhoneEdit.setText(phone);

        allCarTypes = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();
        calendar = Calendar.getInstance();
        Bundle bundle = getArguments();
        // Without arguments no city is known, so no lookup runs and the drop-off text and
        // coordinates stay empty until the user picks a place.
        if (bundle != null) {
            city = bundle.getString("city");
            // Searches the city for the R.string.flystat keyword, first page, up to 20 hits. Only
            // the first hit is used, its name as drop-off text and its position as drop-off point.
            poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(getString(R.string.flystat)).pageNum(0).pageCapacity(20));
            poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    // Any result other than NO_ERROR, including RESULT_NOT_FOUND, leaves the
                    // drop-off untouched; a first hit without a location sets only the text and
                    // keeps the coordinates as they were.
                    if (poiResult != null && poiResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                            List<PoiInfo> allPoi = poiResult.getAllPoi();
                            if (allPoi != null && allPoi.size() > 0) {
                                downPlaceText.setText(allPoi.get(0).name);
                                if (allPoi.get(0).location != null) {
                                    downLongitude = String.valueOf(allPoi.get(0).location.longitude);
                                    downLatitude = String.valueOf(allPoi.get(0).location.latitude);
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
     * Keeps three parallel lists, each entry followed by a comma, so entry i of each list
     * describes the same place. For example, history "A,B," with longitude "1,2," becomes "A,B,C,"
     * and "1,2,C-lng," when C is added. Nothing is written if the location is empty, or if
     * the location is already an entry of the stored history. A null coordinate is stored as
     * the text "null".
     */
    private void saveFlyHistory(String historyLocation, String longitude, String latitude) {
        String history = flyHistoryPrefs.getString("history", "");
        String historyLongitude = flyHistoryPrefs.getString("longitude", "");
        String historyLatitude = flyHistoryPrefs.getString("latitude", "");
        StringBuilder historyBuilder = new StringBuilder(history);
        StringBuilder historyLongitudeBuilder = new StringBuilder(historyLongitude);
        StringBuilder historyLatitudeBuilder = new StringBuilder(historyLatitude);
        if (!TextUtils.isEmpty(historyLocation)) {
            historyBuilder.append(historyLocation + ",");
            historyLongitudeBuilder.append(longitude + ",");
            historyLatitudeBuilder.append(latitude + ",");
            // The leading comma makes the check match whole entries only: with history "AB," and
            // location "B", the text ",AB," does not contain ",B,", so B is still added.
            if (!("," + history).contains("," + historyLocation + ",")) {
                SharedPreferences.Editor editor = flyHistoryPrefs.edit();
                editor.putString("history", historyBuilder.toString());
                editor.putString("longitude", historyLongitudeBuilder.toString());
                editor.putString("latitude", historyLatitudeBuilder.toString());
                // commit writes synchronously, and its boolean result is not checked.
                editor.commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the POI search and the receiver registered in onCreateView before the
        // superclass teardown.
        poiSearch.destroy();
        unregisterDateReceiver();
        super.onDestroy();
    }

    private void registerDateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        // onCreateView can run again for the same fragment instance, so a receiver still held in
        // dateReceiver is unregistered before a new one replaces it; otherwise two receivers would
        // both update the time.
        if (dateReceiver != null) {
            getActivity().unregisterReceiver(dateReceiver);
        }
        dateReceiver = new DateSelectReceiver();
        getActivity().registerReceiver(dateReceiver, filter);
    }

    private void unregisterDateReceiver() {
        // Unregisters the receiver last stored by registerDateReceiver, so onDestroy relies on
        // onCreateView having run.
        getActivity().unregisterReceiver(dateReceiver);
    }

    private void showDatePicker() {
        // Anchors the popup to the bottom of the host activity's R.id.root view with no offset;
        // the start time is not set by this call but only when DateSelectReceiver gets a date.
        datePickerPopup.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Uses the same three-list comma format and duplicate rule as saveFlyHistory, kept in
     * commonHistoryPrefs; postRequest passes the pick-up place here and the drop-off place to
     * saveFlyHistory.
     */
    private void saveCommonHistory(String historyLocation, String longitude, String latitude) {
        String history = commonHistoryPrefs.getString("history", "");
        String historyLongitude = commonHistoryPrefs.getString("longitude", "");
        String historyLatitude = commonHistoryPrefs.getString("latitude", "");
        StringBuilder historyBuilder = new StringBuilder(history);
        StringBuilder historyLongitudeBuilder = new StringBuilder(historyLongitude);
        StringBuilder historyLatitudeBuilder = new StringBuilder(historyLatitude);
        if (!TextUtils.isEmpty(historyLocation)) {
            historyBuilder.append(historyLocation + ",");
            historyLongitudeBuilder.append(longitude + ",");
            historyLatitudeBuilder.append(latitude + ",");
            if (!("," + history).contains("," + historyLocation + ",")) {
                SharedPreferences.Editor editor = commonHistoryPrefs.edit();
                editor.putString("history", historyBuilder.toString());
                editor.putString("longitude", historyLongitudeBuilder.toString());
                editor.putString("latitude", historyLatitudeBuilder.toString());
                editor.commit();
            }
        }
    }

    /**
     * Passes the current selection and the full list so the selector can start from them; request
     * code 0 routes its result to the first branch of onActivityResult. Both lists are cast to
     * Serializable, so they must stay serializable list types like the ArrayLists made in
     * initData.
     */
    private void openCarTypeSelect() {
        Intent intent = new Intent(getActivity(), NewSelectCarTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
        bundle.putSerializable("carTypeModels", (Serializable) allCarTypes);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Sends "fly" when isFlyTrip is set and "common" otherwise; the result returns under request
     * code 6 and is routed by the same flag.
     */
    private void openCommonAddress() {
        Intent intent = new Intent(getActivity(), CommonAddressActivity.class);
        if (isFlyTrip) {
            intent.putExtra("common", "fly");
        } else {
            intent.putExtra("common", "common");
        }
        startActivityForResult(intent, 6);
    }

    /**
     * For drop-off it sends upOrDown "down" plus location "downfly"; for pick-up it sends only
     * upOrDown "up". The result returns under request code 9.
     */
    private void openLocationSearch() {
        Intent intent = new Intent(getActivity(), NewSearchLocationActivity.class);
        if (isFlyTrip) {
            intent.putExtra("upOrDown", "down");
            intent.putExtra("location", "downfly");
        } else {
            intent.putExtra("upOrDown", "up");
        }
        startActivityForResult(intent, 9);
    }

    /**
     * Sums price times selected count over selectedCarTypes; e.g. 120 x 2 plus 80 x 1 gives 320.0,
     * shown as "320.0" because String.valueOf on a Double keeps the decimal part. An empty
     * selection shows "0.0".
     */
    private void updateTotalPrice() {
        Double totalPrice = 0d;
        for (CarTypeModel model : selectedCarTypes) {
            totalPrice += (Double.valueOf(model.getCartypeprice())) * (Double.valueOf(model.getSelectedCount()));
        }
        priceText.setText(String.valueOf(totalPrice));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned Intent with extras is applied.
        if (requestCode == 0) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    selectedCarTypes = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                    allCarTypes = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                    CarTypeGridAdapter adapter = new CarTypeGridAdapter(getActivity(), selectedCarTypes);
                    // Two columns when more than one type is selected, else one; e.g. three types
                    // fill two rows of the two-column grid.
                    if (selectedCarTypes.size() > 1) {
                        carTypeGrid.setNumColumns(2);
                    } else {
                        carTypeGrid.setNumColumns(1);
                    }
                    carTypeGrid.setAdapter(adapter);
                    // Once a selection exists the grid replaces the chooser row, and tapping any
                    // grid item reopens the selector with the current lists so the choice can be
                    // edited.
                    carTypeLayout.setVisibility(View.GONE);
                    carTypeGrid.setVisibility(View.VISIBLE);
                    carTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            openCarTypeSelect();
                        }
                    });
                    updateTotalPrice();
                }
            }
        } else if (requestCode == 9) {
            if (data != null) {
                String location = data.getStringExtra("location");
                // isFlyTrip still holds the side chosen at click time, so the result fills the
                // drop-off when true and the pick-up otherwise.
                if (isFlyTrip) {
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
        } else if (requestCode == 6) {//open commom
            if (data != null) {
                String commom = data.getStringExtra("commonaddress");
                if (isFlyTrip) {
                    downLongitude = data.getStringExtra("Lng");
                    downLatitude = data.getStringExtra("Lat");
                    downPlaceText.setText(commom);
                } else {
                    upLongitude = data.getStringExtra("Lng");
                    upLatitude = data.getStringExtra("Lat");
                    upPlaceText.setText(commom);
                }
            }
        }
    }

    /**
     * Joins each selected type as "id|count" with commas between entries; e.g. ids 3 and 5 with
     * counts 2 and 1 give "3|2,5|1". A null or empty list gives the empty string.
     */
    private String buildCarTypeIds(List<CarTypeModel> models) {
        String carTypeIds = "";
        if (models != null && models.size() != 0) {
            StringBuilder sb = new StringBuilder(carTypeIds);
            for (int i = 0; i < models.size(); i++) {
                if (i != models.size() - 1) {
                    sb.append(models.get(i).getCartypeid()).append("|").append(models.get(i).getSelectedCount()).append(",");
                } else {
                    sb.append(models.get(i).getCartypeid()).append("|").append(models.get(i).getSelectedCount());
                }
            }
            carTypeIds = sb.toString();
        }
        return carTypeIds;
    }

    /**
     * Joins type names with "|", e.g. "A|B"; a null or empty list gives the empty string.
     */
    private String buildCarTypeNames(List<CarTypeModel> models) {
        String carTypeNames = "";
        if (models != null && models.size() != 0) {
            StringBuilder sb = new StringBuilder(carTypeNames);
            for (int i = 0; i < models.size(); i++) {
                if (i != models.size() - 1) {
                    sb.append(models.get(i).getCartypename()).append("|");
                } else {
                    sb.append(models.get(i).getCartypename());
                }
            }
            carTypeNames = sb.toString();
        }
        return carTypeNames;
    }

    /**
     * Reads the current inputs back into the fields that postRequest sends, then checks them in
     * order and shows the message for the first missing item only. The car type check uses
     * buildCarTypeNames just to test that something is selected.
     */
    private void submitForm() {
        username = usePersonEdit.getText().toString().trim();
        phone = usePhoneEdit.getText().toString().trim();
        upLocation = upPlaceText.getText().toString().trim();
        downLocation = downPlaceText.getText().toString().trim();
        String carTypeIds = buildCarTypeNames(selectedCarTypes);
        if (TextUtils.isEmpty(username)) {
            showMessage(getString(R.string.usecarpersonname));
        } else if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.usercarpersonphone));
        } else if (TextUtils.isEmpty(startUseTime)) {
            showMessage(getString(R.string.selecttimes));
        } else if (TextUtils.isEmpty(upLocation)) {
            showMessage(getString(R.string.uplocationinput));
        } else if (TextUtils.isEmpty(downLocation)) {
            showMessage(getString(R.string.downlocationinput));
        } else if (TextUtils.isEmpty(carTypeIds)) {
            showMessage(getString(R.string.selectcartypes));
        } else {
            postRequest();
        }
    }

    /**
     * The drop-off coordinates come from the POI lookup or the chosen place. selectcartype uses
     * the "id|count" form, not the names.
     */
    private void postRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("isgongwu", "0");
        params.put("username", username);
        params.put("phone", phone);
        params.put("startusetime", startUseTime);
        params.put("uplocation", upLocation);
        params.put("downlocation", downLocation);
        params.put("uplongitude", upLongitude);
        params.put("uplatitude", upLatitude);
        params.put("downlongitude", downLongitude);
        params.put("downlatitude", downLatitude);
        params.put("usetype", ApiConstants.USE_TYPES[4]);
        params.put("selectcartype", buildCarTypeIds(selectedCarTypes));
        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        Log.e("PrivateSongji", "Request Message");
        task.setMode(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headers) {
                // The response map is read as strings under result, message and errorcode; only
                // the exact text "success" counts as success.
                String resultCode = (String) result.get("result");
                String resultMsg = (String) result.get("message");
                String errorCode = (String) result.get("errorcode");
                if (!TextUtils.isEmpty(resultCode) && "success".equals(resultCode)) {
                    // Both histories are saved before the activity check, since the preference
                    // objects are held in fields and still work if the fragment has lost its
                    // activity.
                    saveFlyHistory(downLocation, downLongitude, downLatitude);
                    saveCommonHistory(upLocation, upLongitude, upLatitude);
                    if (getActivity() == null) {
                        return;
                    }
                    // Sends the action so receivers registered for it are notified, then shows the
                    // server message and closes the host activity.
                    Intent i = new Intent();
                    i.setAction("com.obvoto.careasy.zhifuconnection.action");
                    getActivity().sendBroadcast(i);
                    showMessage(resultMsg);
                    getActivity().finish();
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    // errorcode "10122" goes to DialogUtils.handleLoginInvalid; any other failure
                    // shows the server message.
                    if ("10122".equals(errorCode)) {
                        DialogUtils.handleLoginInvalid(getActivity());
                    } else {
                        showMessage(resultMsg);
                    }
                }
            }
        });
        task.execute(ApiConstants.PRIVATE_APPLY_CAR_URL, params);
    }

    /**
     * One handler class used by all clickable views, dispatching on view id.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chooseTime:
                    showDatePicker();
                    break;
                case R.id.chooseCarType:
                    openCarTypeSelect();
                    break;
                case R.id.textNo:
                    // Tapping the field only switches its text to colour c7.
                    textNoEdit.setTextColor(getResources().getColor(R.color.c7));
                    break;

                case R.id.upPlaceText:
                    // Each place click sets isFlyTrip before opening the screen, because
                    // onActivityResult reads the flag to decide which side the result fills;
                    // commonuplocation2 sets it to true, so it picks a drop-off address.
                    isFlyTrip = false;
                    openLocationSearch();
                    break;
                case R.id.downPlaceText:
                    isFlyTrip = true;
                    openLocationSearch();
                    break;
                case R.id.commonuplocation1:
                    isFlyTrip = false;
                    openCommonAddress();
                    break;
                case R.id.commonuplocation2:
                    isFlyTrip = true;
                    openCommonAddress();
                    break;
                case R.id.submit:
                    submitForm();
                    break;
                default:
                    break;
            }
        }
    }

    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the registered action; the date extra is stored as given, with no
            // parsing, and later becomes the startusetime parameter.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                startUseTime = intent.getStringExtra("date");
                timeText.setTextColor(getResources().getColor(R.color.c7));
                timeText.setText(startUseTime);
            }
        }
    }
}
