/*
 * Lets the user pick a place and returns its longitude, latitude, name and city to the caller.
 * There are three ways to pick: pan the map and tap a nearby point of interest, type a keyword
 * searched within the current city, or choose another city first. The first device fix that
 * reaches the handler centres the map, sets the city and stops the location client. Whenever the
 * map settles, its centre is reverse-geocoded and the nearby list is refilled. Typed text fills a
 * separate search list instead, and tapping an entry in either list finishes with result code 9.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.poi.NearbyPoiAdapter;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.location.LocationWeights;
import com.obvoto.careasy.view.newton.NewtonCradleLoading;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewSearchLocationActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    /**
     * Request code for the city picker, matched in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_CITY = 6;
    /**
     * Result code given to setResult by both lists. The caller has to check for 9 rather than the
     * platform's RESULT_OK.
     */
    private static final int RESULT_SELECT_PLACE = 9;

    private NewtonCradleLoading loadingIndicator;
    private RelativeLayout loadView;
    private TextView cityView;
    private EditText searchEdit;
    private TextureMapView mapView;
    private ListView poiListView;
    private ListView searchListView;
    private LinearLayout nearbyLayout;
    private ImageView centerPin;
    private ImageView selfLocationButton;

    /**
     * Shared by typed searches and by the train or air keyword searches, so every one of their
     * results lands in searchPois.
     */
    private PoiSearch poiSearch = PoiSearch.newInstance();
    private NearbyPoiAdapter nearbyAdapter = null;
    private NearbyPoiAdapter searchAdapter = null;
    /**
     * The adapters are built over these two lists, so results are cleared and refilled in place,
     * followed by notifyDataSetChanged, and the list objects are never replaced.
     */
    private List<PoiInfo> nearbyPois = new ArrayList<>();
    private List<PoiInfo> searchPois = new ArrayList<>();
    /**
     * One option object is reused, and each reverseGeocode call overwrites its location before
     * sending it.
     */
    private ReverseGeoCodeOption reverseGeoOption = new ReverseGeoCodeOption();
    private GeoCoder geoCoder = GeoCoder.newInstance();
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private String cityName;
    private String upOrDown;
    private String locationType;
    /**
     * Set only from a device fix and read by the self-location button. It stays null until the
     * first fix is handled.
     */
    private LatLng currentLocation;
    /**
     * Latest settled map centre, or the device fix. Clearing the search box reloads the nearby
     * list for this point.
     */
    private LatLng targetLocation;
    /**
     * Recent fixes that filterLocation uses for its speed estimate.
     */
    private LinkedList<LocationRecord> locationHistory = new LinkedList<>();

    /**
     * The order matters: the extras are read first because the action bar and views branch on
     * upOrDown and locationType. Views exist before the map and lists use them, and location
     * starts last because its callbacks touch the map, the city view and the search box.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_new_search_location);
        readIntentExtras();
        initActionBar();
        initViews();
        initMap();
        initLists();
        setListeners();
        initLocation();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            upOrDown = intent.getStringExtra("upOrDown");
            locationType = intent.getStringExtra("location");
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        TextView homeTitle = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // Any value other than "up", "down" or "getLocation" leaves the layout's own title text.
        if ("up".equals(upOrDown)) {
            homeTitle.setText(getResources().getString(R.string.upPlace));
        } else if ("down".equals(upOrDown)) {
            homeTitle.setText(getResources().getString(R.string.downPlace));
        } else if ("getLocation".equals(upOrDown)) {
            homeTitle.setText(getResources().getString(R.string.select_place));
        }
        Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewSearchLocationActivity.this.finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews() {
        loadView = (RelativeLayout) findViewById(R.id.load_view);
        loadingIndicator = (NewtonCradleLoading) findViewById(R.id.newton_cradle_loading);
        // The loading overlay stays up until a reverse-geocode result with a POI list hides it.
        loadView.setVisibility(View.VISIBLE);
        loadingIndicator.start();

        cityView = (TextView) findViewById(R.id.city);
        searchEdit = (EditText) findViewById(R.id.editView);
        mapView = (TextureMapView) findViewById(R.id.mapView);
        poiListView = (ListView) findViewById(R.id.listView);
        searchListView = (ListView) findViewById(R.id.searchListView);
        nearbyLayout = (LinearLayout) findViewById(R.id.showNearBy);
        centerPin = (ImageView) findViewById(R.id.imageView);
        selfLocationButton = (ImageView) findViewById(R.id.selfLocation);
        selfLocationButton.setOnClickListener(this);

        if ("up".equals(upOrDown)) {
            centerPin.setBackgroundResource(R.mipmap.car_easy_rent_get_address_up_place);
        } else if ("down".equals(upOrDown)) {
            centerPin.setBackgroundResource(R.mipmap.car_easy_rent_get_address_down_place);
        }

        // Both "downfly" and "upfly" get the fly hint. Any other value, including null, gets the
        // default hint.
        if (!TextUtils.isEmpty(locationType) && "downfly".equals(locationType)) {
            searchEdit.setHint(R.string.searchKeyHintFly);
        } else if (!TextUtils.isEmpty(locationType) && "upfly".equals(locationType)) {
            searchEdit.setHint(R.string.searchKeyHintFly);
        } else {
            searchEdit.setHint(R.string.searchKeyHint);
        }
    }

    private void initMap() {
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        baiduMap = mapView.getMap();
        baiduMap.clear();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatus mapStatus = new MapStatus.Builder().zoom(17f).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Runs each time the map stops moving. The new centre becomes the target, and its
                // reverse-geocode result refills the nearby list.
                targetLocation = mapStatus.target;
                reverseGeocode(targetLocation);
            }
        });
        // The activity itself receives both forward and reverse geocode results.
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    private void initLists() {
        nearbyAdapter = new NearbyPoiAdapter(this, nearbyPois);
        poiListView.setAdapter(nearbyAdapter);
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes nearbyPois directly, which stays aligned because the
                // adapter is built over that same list.
                PoiInfo info = nearbyPois.get(position);
                Bundle bundle = new Bundle();
                // Coordinates go back as Java's default double-to-string form, so the caller must
                // parse "Lng" and "Lat" back into numbers.
                bundle.putString("Lng", info.location.longitude + "");
                bundle.putString("Lat", info.location.latitude + "");
                bundle.putString("location", info.name);
                bundle.putString("city", info.city);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_SELECT_PLACE, intent);
                NewSearchLocationActivity.this.finish();
            }
        });

        searchAdapter = new NearbyPoiAdapter(this, searchPois);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same result as the nearby list, but the entry comes from the keyword search
                // results.
                PoiInfo info = searchPois.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("Lng", info.location.longitude + "");
                bundle.putString("Lat", info.location.latitude + "");
                bundle.putString("location", info.name);
                bundle.putString("city", info.city);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_SELECT_PLACE, intent);
                NewSearchLocationActivity.this.finish();
            }
        });
    }

    private void setListeners() {
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen city comes back through onActivityResult under REQUEST_CHOOSE_CITY.
                Intent intent = new Intent(NewSearchLocationActivity.this, ZijiaChooseCityActivity.class);
                startActivityForResult(intent, REQUEST_CHOOSE_CITY);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text swaps the nearby panel for the search list. It starts a search in
                // cityName for the whole text, taking the first page of at most 10 results, on
                // every keystroke.
                if (s != null && s.length() > 0) {
                    nearbyLayout.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    Log.d("lyyo", "cityName: " + cityName);
                    poiSearch.searchInCity(new PoiCitySearchOption().city(cityName).keyword(s.toString()).pageNum(0).pageCapacity(10));
                } else {
                    // Empty text refreshes the nearby list for the last map centre and swaps the
                    // panels back.
                    reverseGeocode(targetLocation);
                    nearbyLayout.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    nearbyLayout.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                }
            }
        });
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A not-found result returns early, so the previous search results stay on screen.
                if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    return;
                }
                if (poiResult.error == SearchResult.ERRORNO.NO_ERROR && poiResult.getAllPoi() != null) {
                    List<PoiInfo> pois = poiResult.getAllPoi();
                    // The list is replaced only by a non-empty result, and an empty success keeps
                    // the old entries.
                    if (pois.size() > 0) {
                        searchPois.clear();
                        searchPois.addAll(0, pois);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning without data, for example backing out of the picker, changes nothing.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CHOOSE_CITY:
                    cityName = data.getStringExtra("data");
                    Log.d("lyyo", "city111: " + cityName);
                    cityView.setText(cityName);
                    // The city name serves as both city and address. The geocode result is handled
                    // in onGetGeoCodeResult, which recentres the map there.
                    geoCoder.geocode(new GeoCodeOption().city(cityName).address(cityName));
                    // For the train types, the train-station keyword is searched in the new city;
                    // for the fly types, the fly keyword. Other types only get the recentring.
                    if (!TextUtils.isEmpty(locationType) && "downtrain".equals(locationType) || !TextUtils.isEmpty(locationType) && "uptrain".equals(locationType)) {
                        poiSearch.searchInCity(new PoiCitySearchOption().city(cityName).keyword(getString(R.string.trainstat)).pageNum(0).pageCapacity(10));
                    } else if (!TextUtils.isEmpty(locationType) && "upfly".equals(locationType) || !TextUtils.isEmpty(locationType) && "downfly".equals(locationType)) {
                        poiSearch.searchInCity(new PoiCitySearchOption().city(cityName).keyword(getString(R.string.flystat)).pageNum(0).pageCapacity(10));
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, network and offline fixes are passed on. Every other location type is
            // dropped here and never reaches the handler.
            if (null != location && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation)) {
                // The message carries the fix under "loc" together with the "iscalculate" flag
                // from filterLocation. By this point the coordinates in the fix may already have
                // been averaged in place.
                Message locMsg = handler.obtainMessage();
                Bundle locData;
                locMsg.what = ApiConstants.MSG_LOCATION;
                locData = filterLocation(location);
                // filterLocation returns a Bundle on every path, so an accepted fix is always
                // sent.
                if (locData != null) {
                    locData.putParcelable("loc", location);
                    locMsg.setData(locData);
                    handler.sendMessage(locMsg);
                }
            }
        }
    };

    /**
     * Built on the activity's thread, so the fix is applied on the UI thread where views and the
     * map can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ApiConstants.MSG_LOCATION) {
                // Any exception in this block is logged. The map is centred and the client stopped
                // before the city search, so a failing search does not undo them.
                try {
                    BDLocation location = msg.getData().getParcelable("loc");
                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        // Saved as both the device position and the target, so the self-location
                        // button and clearing the search box both use it.
                        currentLocation = latLng;
                        reverseGeocode(latLng);
                        targetLocation = latLng;
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));

                        // The client is stopped and released after the first handled fix.
                        // Otherwise its one-second scan would keep recentring the map.
                        locationClient.stop();
                        locationClient.unRegisterLocationListener(locationListener);
                        locationClient = null;
                        // The city from the fix becomes the scope for every later keyword search.
                        cityName = location.getCity();
                        Log.d("lyyo", "cityName2: " + cityName);
                        cityView.setText(cityName);
                        // Setting the text fires the TextWatcher, which shows the search list and
                        // searches that keyword in this city.
                        if (!TextUtils.isEmpty(locationType) && "downtrain".equals(locationType) || !TextUtils.isEmpty(locationType) && "uptrain".equals(locationType)) {
                            searchEdit.setText(getString(R.string.trainstat));
                        } else if (!TextUtils.isEmpty(locationType) && "upfly".equals(locationType) || !TextUtils.isEmpty(locationType) && "downfly".equals(locationType)) {
                            searchEdit.setText(getString(R.string.flystat));
                        }
                    }
                } catch (Exception e) {
                    Log.e("NewSearchLocation", "Failed to handle location", e);
                }
            }
        }
    };

    private void initLocation() {
        // The application context is used, so the client does not hold onto the activity.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // The fix is requested in bd09ll coordinates, the system the map's LatLng values are read
        // in here.
        option.setCoorType("bd09ll");
        // A fix is requested every 1000 ms until the handler stops the client.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);

        locationClient.start();
    }

    /**
     * Holds a fix with the wall-clock time in milliseconds when filterLocation stored it.
     */
    class LocationRecord {
        BDLocation location;
        long timestamp;
    }

    /**
     * Asynchronous: the POI list arrives later in onGetReverseGeoCodeResult.
     */
    private void reverseGeocode(LatLng latLng) {
        reverseGeoOption.location(latLng);
        geoCoder.reverseGeoCode(reverseGeoOption);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the map view and the location client if no fix ever stopped it, then both
        // search objects.
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
            locationClient = null;
        }
        poiSearch.destroy();
        geoCoder.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // Zoom 14 gives a wider view than the starting zoom of 17 before the map animates to the
        // city's point. The loading overlay shows until that point's reverse-geocode result
        // arrives.
        LatLng latLng = geoCodeResult.getLocation();
        Log.d("lyyo", "latLng: " + latLng);
        if (latLng != null) {
            MapStatus mapStatus = new MapStatus.Builder().zoom(14f).build();
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            loadView.setVisibility(View.VISIBLE);
            loadingIndicator.start();
            reverseGeocode(latLng);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null result or missing POI list returns early, leaving the nearby list and the loading
        // overlay as they were.
        if (result == null || result.getPoiList() == null) {
            return;
        }
        List<PoiInfo> pois = result.getPoiList();
        nearbyPois.clear();
        nearbyPois.addAll(0, pois);
        nearbyAdapter.notifyDataSetChanged();
        loadView.setVisibility(View.GONE);
        loadingIndicator.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selfLocation:
                moveToSelfLocation();
                break;
        }
    }

    /**
     * Does nothing until the first fix sets currentLocation. Otherwise it restores zoom 17,
     * recentres on the fix and reloads the nearby list for it.
     */
    private void moveToSelfLocation() {
        if (currentLocation != null) {
            MapStatus mapStatus = new MapStatus.Builder().zoom(17f).build();
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLocation));
            reverseGeocode(currentLocation);
        }
    }


    /**
     * The first two fixes are stored unchanged with "iscalculate" 0. From the third on, a weighted
     * sum of speeds to at most five stored fixes is compared with a narrow range. Inside the
     * range, the new fix is moved to the midpoint with the newest stored fix, and "iscalculate" is
     * set to 1. The fix object is mutated, so the stored record and the handler both see the
     * averaged position.
     */
    private Bundle filterLocation(BDLocation loc) {
        Bundle locData = new Bundle();
        // Averages with the previous fix when the weighted speed over recent fixes is small
        if (locationHistory.isEmpty() || locationHistory.size() < 2) {
            LocationRecord record = new LocationRecord();
            record.location = loc;
            record.timestamp = System.currentTimeMillis();
            locData.putInt("iscalculate", 0);
            locationHistory.add(record);
        } else {
            // The history grows to six after the sixth call. Every later call drops one record
            // first, so at most five records enter the sum and the list settles at six afterwards.
            if (locationHistory.size() > 5) {
                locationHistory.removeFirst();
            }
            double avgSpeed = 0;
            for (int i = 0; i < locationHistory.size(); i++) {
                LocationRecord lastLocation = locationHistory.get(i);
                // Speed is metres divided by elapsed milliseconds, then by 1000. For example, 30 m
                // from a record 2000 ms old gives 30/2000/1000 = 0.000015. A zero elapsed time
                // gives infinity or NaN, and either one falls outside the range, so no averaging
                // happens.
                double speed = DistanceUtil.getDistance(new LatLng(lastLocation.location.getLatitude(),
                        lastLocation.location.getLongitude()), new LatLng(loc.getLatitude(), loc.getLongitude()))
                        / (System.currentTimeMillis() - lastLocation.timestamp) / 1000;
                // The weight index follows history order, so the oldest kept record uses
                // weights[0] and the table needs at least five entries.
                avgSpeed += speed * LocationWeights.weights[i];
            }
            if (avgSpeed > 0.00000999d && avgSpeed < 0.00005d) {
                // Example: a newest stored longitude of 116.0 and a new one of 116.2 give (116.0 +
                // 116.2) / 2 = 116.1.
                loc.setLongitude((locationHistory.get(locationHistory.size() - 1).location.getLongitude() + loc.getLongitude()) / 2);
                loc.setLatitude((locationHistory.get(locationHistory.size() - 1).location.getLatitude() + loc.getLatitude()) / 2);
                locData.putInt("iscalculate", 1);
            } else {
                locData.putInt("iscalculate", 0);
            }
            LocationRecord record = new LocationRecord();
            record.location = loc;
            record.timestamp = System.currentTimeMillis();
            locationHistory.add(record);
        }
        return locData;
    }
}
