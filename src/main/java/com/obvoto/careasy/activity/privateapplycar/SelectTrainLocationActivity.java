/*
 * Lets the user pick a place on a Baidu map and returns its longitude, latitude, name and city to
 * the caller with result code 9. On creation it reads the mode extras, builds the views and starts
 * a location client. The first usable fix passes through filterLocation and the handler, which
 * centres the map, stops the client, sets the city and, in train or flight modes, fills the search
 * box with a station keyword. Map pans, the city picker and the text watcher feed reverse
 * geocoding (nearby list) and city POI search (search list). These paths share cityName,
 * targetLatLng and the two PoiInfo lists behind the adapters.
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

/**
 * 私车租用 地址以及铁路信息搜索的界面（百度地图显示和搜索）
 */
public class SelectTrainLocationActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    //标题
    private String upOrDown;
    /**
     * Mode from the "location" extra. The values downtrain, uptrain, upfly and downfly pick the
     * train or flight station keyword used for the hint, the automatic search text and the search
     * after a city is chosen.
     */
    private String locationType;

    private TextView cityText;
    private EditText searchInput;
    private TextureMapView mapView;
    private ListView poiListView;
    private LinearLayout nearbyLayout;
    private ListView searchResultListView;
    private ImageView centerMarker;
    private RelativeLayout loadingLayout;
    private NewtonCradleLoading loadingView;
    private ImageView selfLocationButton;
    /**
     * City that every POI search is limited to. It is set from the location fix or the city
     * picker, so a search typed before either has run uses whatever value is held then.
     */
    private String cityName;
    private BaiduMap baiduMap;
    /**
     * Last settled map centre. Clearing the search box reverse geocodes this point again to
     * refresh the nearby list.
     */
    private LatLng targetLatLng;
    /**
     * Device position from the handled fix, used only by the self-location button. It stays null
     * until a fix arrives.
     */
    private LatLng currentLatLng;
    private LocationClient locationClient;
    private PoiSearch poiSearch = PoiSearch.newInstance();
    private NearbyPoiAdapter nearbyAdapter = null;
    private NearbyPoiAdapter searchAdapter = null;
    /**
     * Backing list of nearbyAdapter. It is cleared and refilled in place so the adapter keeps the
     * same reference and notifyDataSetChanged is enough.
     */
    private List<PoiInfo> nearbyPois = new ArrayList<PoiInfo>();
    /**
     * Backing list of searchAdapter, refilled in place the same way from POI search results.
     */
    private List<PoiInfo> searchPois = new ArrayList<PoiInfo>();
    /**
     * One option object reused by every reverse geocode; only its location is changed before each
     * request.
     */
    private ReverseGeoCodeOption reverseGeoOption = new ReverseGeoCodeOption();
    private GeoCoder geoCoder = GeoCoder.newInstance();
    /**
     * Recent fixes with their arrival times, read by filterLocation to estimate speed.
     */
    private LinkedList<LocationRecord> locationHistory = new LinkedList<LocationRecord>();
    
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_rent_search_train_location);
		
		readIntentExtras();
        setupActionBar();
		initViews();
        initMap();
        initListViews();
        initListeners();
        initLocationClient();
		
	}
	
	/**
	 * Copies the mode extras. With no intent both stay null, and every later string comparison
	 * then falls to its default branch.
	 */
	private void readIntentExtras(){
        Intent intent = getIntent();
        if (intent != null) {
            upOrDown = intent.getStringExtra("upOrDown");
            locationType = intent.getStringExtra("location");
        }
    }

    /**
     * Puts a custom title view in the action bar. Its text comes from upOrDown, and a value other
     * than up, down or getLocation leaves the layout's own text.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        TextView actionbarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        if ("up".equals(upOrDown)) {
            actionbarTitle.setText(getResources().getString(R.string.upPlace));
        } else if ("down".equals(upOrDown)) {
            actionbarTitle.setText(getResources().getString(R.string.downPlace));
        }else if("getLocation".equals(upOrDown)){
            actionbarTitle.setText(getResources().getString(R.string.select_place));
        }

        // The back button finishes without calling setResult, so the caller gets no place data.
        Button backView = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Binds views and shows the loading animation. The animation is hidden only when a reverse
     * geocode result with a POI list arrives.
     */
    private void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.load_view);
        loadingView = (NewtonCradleLoading) findViewById(R.id.newton_cradle_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.startLoading();

        cityText = (TextView) findViewById(R.id.city);
        searchInput = (EditText) findViewById(R.id.editView);
        mapView = (TextureMapView) findViewById(R.id.mapView);
        poiListView = (ListView) findViewById(R.id.listView);
        searchResultListView = (ListView) findViewById(R.id.searchListView);
        nearbyLayout = (LinearLayout) findViewById(R.id.showNearBy);
        centerMarker = (ImageView) findViewById(R.id.imageView);
        selfLocationButton = (ImageView) findViewById(R.id.selfLocation);
        selfLocationButton.setOnClickListener(this);

        // The centre marker icon shows whether a pickup or drop-off place is being chosen; other
        // modes keep the layout's image.
        if ("up".equals(upOrDown)) {
            centerMarker.setBackgroundResource(R.mipmap.car_easy_rent_get_address_up_place);
        } else if ("down".equals(upOrDown)) {
            centerMarker.setBackgroundResource(R.mipmap.car_easy_rent_get_address_down_place);
        }
        if (!TextUtils.isEmpty(locationType) && "downtrain".equals(locationType)){
        	searchInput.setHint(R.string.searchKeyHintTrian);
        }else if (!TextUtils.isEmpty(locationType) && "uptrain".equals(locationType)){
        	searchInput.setHint(R.string.searchKeyHintTrian);
        }else{
        	searchInput.setHint(R.string.searchKeyHint);
        }
    }

    /**
     * Hides the map controls, starts at zoom 17 and registers this activity for both forward and
     * reverse geocode results.
     */
    private void initMap() {
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        baiduMap = mapView.getMap();
        baiduMap.clear();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17f).build()));
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Only the end of a pan or zoom is handled. This sends one reverse geocode per gesture
            // instead of one per animation frame.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                targetLatLng = mapStatus.target;
                reverseGeocode(targetLatLng);
            }
        });

        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    /**
     * Both lists end by returning the same extras with result code 9 and finishing. Coordinates
     * are sent as strings built by concatenating the doubles. For example, latitude 39.9 becomes
     * "39.9" under key "Lat".
     */
    private void initListViews() {
        //默认
        nearbyAdapter = new NearbyPoiAdapter(this, nearbyPois);
        poiListView.setAdapter(nearbyAdapter);
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                PoiInfo poiInfo = nearbyPois.get(position);
                Bundle bundle=new Bundle();
                bundle.putString("Lng",""+poiInfo.location.longitude);
                bundle.putString("Lat",""+poiInfo.location.latitude);
                bundle.putString("location",poiInfo.name);
                bundle.putString("city",poiInfo.city);
                Intent intent=new Intent();
                intent.putExtras(bundle);
                setResult(9,intent);
                finish();
            }
        });
        //搜索
        searchAdapter = new NearbyPoiAdapter(this, searchPois);
        searchResultListView.setAdapter(searchAdapter);
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            	PoiInfo poiInfo = searchPois.get(position);
                Bundle bundle=new Bundle();
                bundle.putString("Lng",""+poiInfo.location.longitude);
                bundle.putString("Lat",""+poiInfo.location.latitude);
                bundle.putString("location",poiInfo.name);
                bundle.putString("city",poiInfo.city);
                Intent intent=new Intent();
                intent.putExtras(bundle);
                setResult(9,intent);
                finish();
            }
        });
    }

    /**
     * Wires the city picker (request code 8), the search box and the POI search callback.
     */
    private void initListeners() {
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectTrainLocationActivity.this, ZijiaChooseCityActivity.class);
                startActivityForResult(intent, 8);
            }
        });
        
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text shows the search list and requests the first page of up to 10
                // POIs in cityName. Each keystroke sends a new request, and results are shown in
                // whatever order they arrive.
                if (charSequence != null && charSequence.length() > 0) {
                    nearbyLayout.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.VISIBLE);

                    Log.d("lyyo","cityName: "+cityName);
                    poiSearch.searchInCity((new PoiCitySearchOption())
                            .city(cityName)
                            .keyword(charSequence.toString())
                            .pageNum(0)
                            .pageCapacity(10));
                } else {
                    // When the text is emptied, the nearby list for the current map centre is
                    // requested again and shown.
                    reverseGeocode(targetLatLng);
                    nearbyLayout.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Sets the same visibility again once the edit has been applied, for the empty
                // case.
                if (TextUtils.isEmpty(editable)) {
                    nearbyLayout.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                }
            }
        });

        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null result or not-found leaves the previous search results on screen. Any
                // other error code also leaves the list unchanged, because only NO_ERROR with a
                // non-empty list replaces it.
                if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    return;
                }
                if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> list = poiResult.getAllPoi();
                    if (list != null && list.size() > 0) {
                        searchPois.clear();
                        searchPois.addAll(0, list);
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
        if (data != null) {
            switch (requestCode) {
            // 选择城市后定位到该城市并做百度poi 搜索
                case 8:
                    cityName = data.getStringExtra("data");
                    Log.d("lyyo","city111: "+cityName);
                    cityText.setText(cityName);
                    geoCoder.geocode(new GeoCodeOption().city(cityName).address(cityName));
                    if (!TextUtils.isEmpty(locationType) && "downtrain".equals(locationType)){
                    	poiSearch.searchInCity((new PoiCitySearchOption())
                                .city(cityName)
                                .keyword(getString(R.string.trainstat))
                                .pageNum(0)
                                .pageCapacity(10));
                    }else if (!TextUtils.isEmpty(locationType) && "uptrain".equals(locationType)){
                        poiSearch.searchInCity((new PoiCitySearchOption())
                                .city(cityName)
                                .keyword(getString(R.string.trainstat))
                                .pageNum(0)
                                .pageCapacity(10));
                    }else if (!TextUtils.isEmpty(locationType) && "upfly".equals(locationType)){
                        poiSearch.searchInCity((new PoiCitySearchOption())
                                .city(cityName)
                                .keyword(getString(R.string.flystat))
                                .pageNum(0)
                                .pageCapacity(10));
                     }else if (!TextUtils.isEmpty(locationType) && "downfly".equals(locationType)){
                         poiSearch.searchInCity((new PoiCitySearchOption())
                                 .city(cityName)
                                 .keyword(getString(R.string.flystat))
                                 .pageNum(0)
                                 .pageCapacity(10));
                      }
                    break;
                default:break;
            }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Asks for high-accuracy fixes in bd09ll coordinates, which match the map, repeating every
     * 1000 ms. The handler stops the client once a fix is processed.
     */
    private void initLocationClient() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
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
     * Filtering runs on the callback's side. Only the Message is sent to the handler, so map and
     * view work happens on the handler's thread.
     */
    BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // Only GPS, network and offline fix types are forwarded to the map; every other type is
            // dropped here.
            if (bdLocation != null && (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                    || bdLocation.getLocType() == BDLocation.TypeGpsLocation
                    || bdLocation.getLocType() == BDLocation.TypeOffLineLocation)) {
                Message message = handler.obtainMessage();
                message.what = ApiConstants.MSG_LOCATION;
                Bundle data = filterLocation(bdLocation);
                if (data != null) {
                    data.putParcelable("loc", bdLocation);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Created without an explicit Looper during construction of the activity, so it is bound to
     * the activity's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == ApiConstants.MSG_LOCATION) {
                    BDLocation loc = msg.getData().getParcelable("loc");
                    if (loc != null) {
                        // The fix becomes both the device position and the map target. It is then
                        // reverse geocoded so the nearby list shows places around it.
                        LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                        currentLatLng = latLng;
                        reverseGeocode(latLng);
                        targetLatLng = latLng;
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                        // After the first handled fix the client is stopped and released, so later
                        // map moves come only from the user. A second message already queued
                        // before the stop is still processed here.
                        if (locationClient != null) {
                            locationClient.stop();
                            locationClient.unRegisterLocationListener(locationListener);
                            locationClient = null;
                        }

                        // cityName is assigned before any search text is set. The text watcher
                        // fires on setText and its search reads cityName, so reversing these steps
                        // would search the previous city.
                        cityName = loc.getCity();
                        Log.d("lyyo","cityName2: "+cityName);
                        cityText.setText(cityName);
                        if (!TextUtils.isEmpty(locationType) && "downtrain".equals(locationType)){
                        	searchInput.setText(getString(R.string.trainstat));
                        }else if (!TextUtils.isEmpty(locationType) && "uptrain".equals(locationType)){
                        	searchInput.setText(getString(R.string.trainstat));
                        }else if (!TextUtils.isEmpty(locationType) && "upfly".equals(locationType)){
                            searchInput.setText(getString(R.string.flystat));
                            }else if (!TextUtils.isEmpty(locationType) && "downfly".equals(locationType)){
                            	searchInput.setText(getString(R.string.flystat));
                         }
                    }
                }
            } catch (Exception e) {
                // Any exception while handling a fix is logged and dropped, so a failed update
                // leaves the screen as it was.
                Log.e("SelectTrainLocation", "Failed to handle location", e);
            }
        }
    };

	@Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Releases the map, search and geocoder and stops the client if no fix ever arrived. Removing
     * all handler messages prevents a queued fix from updating views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        poiSearch.destroy();
        geoCoder.destroy();
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
            locationClient = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        LatLng latLng = result.getLocation();
       Log.d("lyyo","latLng: "+latLng);
        if (latLng != null) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(14f).build()));
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));

            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.startLoading();
            reverseGeocode(latLng);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.getPoiList() != null) {
            List<PoiInfo> pois = reverseGeoCodeResult.getPoiList();
            nearbyPois.clear();
            nearbyPois.addAll(0, pois);
            nearbyAdapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.GONE);
            loadingView.stopLoading();
        }
    }
    
    /**
     * Results of this request arrive in onGetReverseGeoCodeResult.
     */
    private void reverseGeocode(LatLng latLng) {
        reverseGeoOption.location(latLng);
        geoCoder.reverseGeoCode(reverseGeoOption);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selfLocation:
                moveToSelfLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before the first fix. Otherwise it restores zoom 17, moves back to the device
     * position and refreshes the nearby list.
     */
    private void moveToSelfLocation() {
        if (currentLatLng != null) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17f).build()));
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
            reverseGeocode(currentLatLng);
        }
    }

    // 根据最近几次定位的加权速度判断是否对当前定位点做平滑处理
    private Bundle filterLocation(BDLocation bdLocation) {
        // Always returns a bundle, so the caller always sends the fix. Its "iscalculate" entry is
        // 1 only when the coordinates were smoothed. The first two fixes are stored as they are.
        Bundle bundle = new Bundle();
        if (locationHistory.isEmpty() || locationHistory.size() < 2) {
            LocationRecord record = new LocationRecord();
            record.location = bdLocation;
            record.timestamp = System.currentTimeMillis();
            bundle.putInt("iscalculate", 0);
            locationHistory.add(record);
        } else {
            // Once six records are held, the oldest is dropped first. The loop then uses at most
            // five records, reading weight indexes 0 to 4, and the new fix brings the list back to
            // six.
            if (locationHistory.size() > 5) {
                locationHistory.removeFirst();
            }
            double speed = 0;
            for (int i = 0; i < locationHistory.size(); i++) {
                LocationRecord record = locationHistory.get(i);
                LatLng startPoint = new LatLng(record.location.getLatitude(), record.location.getLongitude());
                LatLng endPoint = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

                double distance = DistanceUtil.getDistance(startPoint, endPoint);
                // Each record's speed is its distance in metres to the new fix, divided by the
                // elapsed milliseconds and then by 1000. For example, 10 m over 2000 ms gives 10 /
                // 2000 / 1000 = 5e-6. An elapsed time of zero makes the double division give
                // infinity or NaN, and both fail the range test below.
                double time = System.currentTimeMillis() - record.timestamp;
                double curSpeed = distance / time / 1000.0;
                speed += curSpeed * LocationWeights.WEIGHTS[i];
            }
            // Inside the range the new fix is moved to the midpoint between itself and the latest
            // record. The moved coordinates are what is stored and what is sent on. Weighted
            // speeds outside the range leave the fix unchanged.
            if (speed > 9.99e-06 && speed < 5e-05) {
            	bdLocation.setLongitude((locationHistory.get(locationHistory.size() - 1).location.getLongitude() + bdLocation
                        .getLongitude()) / 2);
                bdLocation.setLatitude((locationHistory.get(locationHistory.size() - 1).location.getLatitude() + bdLocation
                        .getLatitude()) / 2);
                bundle.putInt("iscalculate", 1);
            } else {
                bundle.putInt("iscalculate", 0);
            }
            LocationRecord record = new LocationRecord();
            record.location = bdLocation;
            record.timestamp = System.currentTimeMillis();
            locationHistory.add(record);
        }
        return bundle;

    }

    /**
     * One fix paired with the wall-clock time it was recorded, in milliseconds.
     */
    class LocationRecord {
        BDLocation location;
        long timestamp;
    }

}
