/*
 * Lists nearby places found by a Baidu nearby search around the device's latest location fix,
 * using a keyword taken from a string resource. onCreateView binds the views, creates the
 * PoiSearch with PoiResultListener and starts a LocationClient that keeps reporting fixes.
 * LocationReceiver stores each fix and, while needSearch is set, sends message 273 so the handler
 * clears the flag and runs searchNearby. Refresh and load-more only reset or advance pageIndex and
 * raise needSearch, so their search waits for the next fix, while the reload buttons search at
 * once. PoiResultListener merges each result page into poiList, the list the adapter shows,
 * according to requestMode.
 */
package com.obvoto.careasy.fragment.oil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.poi.NearbyPoiAdapter;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class NearByOilFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private View rootView;

    private RefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private LinearLayout errorLayout;
    private Button reloadButton;
    private Button reloadNetButton;
    private ExtendedListView listView;
    private NearbyPoiAdapter adapter;

    private PoiSearch poiSearch;

    private View headerView;

    /**
     * Latest fix, replaced on every location callback. It is null until the first one arrives, and
     * searchNearby sends nothing while it is null.
     */
    private LatLng location;
    // 2: refresh, 1: load more
    private int requestMode = -1;

    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new LocationReceiver();

    /**
     * Passed unchanged as the radius of every nearby search.
     */
    private int searchRadius = 10000;

    private OnGetPoiSearchResultListener searchListener;
    private String keyword = "";
    /**
     * Starts true, so the first location fix already triggers a search. The handler clears it, and
     * onRefresh or onLoadMore set it again to ask for the next search.
     */
    private boolean needSearch = true;
    /**
     * True until the first result arrives; that result creates the adapter instead of updating it.
     */
    private boolean firstLoad = true;
    /**
     * Lets only the first non-null result page be copied into poiList before the adapter exists.
     */
    private boolean initialPage = true;

    /**
     * The same instance is handed to the adapter, so clear/addAll followed by notifyDataSetChanged
     * updates the screen.
     */
    private List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    /**
     * Page number sent with each search: 0 after a refresh, one higher after each load-more.
     */
    private int pageIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_oilnearby, null);
        Log.d("加油站","onCreateView开始");
        bindViews(rootView);

        // Created before startLocation, so poiSearch and its listener exist by the time a fix
        // makes the handler call searchNearby.
        poiSearch = PoiSearch.newInstance();
        searchListener = new PoiResultListener();
        poiSearch.setOnGetPoiSearchResultListener(searchListener);
        startLocation();

        initData();

        return rootView;
    }

    private void bindViews(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.oil_swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        emptyView = (LinearLayout) view.findViewById(R.id.oil_empty_view);
        reloadButton = (Button) view.findViewById(R.id.oil_loadagain);
        errorLayout = (LinearLayout) view.findViewById(R.id.oil_linearLayout3);
        reloadNetButton = (Button) view.findViewById(R.id.oil_loadagainnet);

        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        listView = (ExtendedListView) view.findViewById(R.id.oil_list);

        bindListeners();
    }

    private void initData() {
        // Adds the header only when the list has none, so a repeated call does not stack headers.
        if (listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }

        Log.e("gac", "initData");
        // Mode 2 makes the first result be treated as a refresh; onRefresh shows the indicator and
        // re-arms the search for the next fix.
        requestMode = 2;
        onRefresh();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                refreshData();
            }
        });

        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    private void refreshData() {
        requestMode = 2;
        // The Thread is only used as a Runnable: post runs its run() on the UI thread and no
        // thread is started. Only the indicator waits for the posted task; the search below starts
        // straight away.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        // Calling searchNearby directly bypasses needSearch, so a reload does not wait for a new
        // fix; with no fix yet it only logs.
        pageIndex = 0;
        searchNearby();
    }

    @Override
    public void onLoadMore() {
        // Only prepares the next page; the search runs when the next fix reaches LocationReceiver.
        // Example: pageIndex 0 becomes 1, the next fix sends 273, searchNearby asks for page 1 and
        // the results are appended.
        requestMode = 1;
        pageIndex++;
        needSearch = true;
    }

    @Override
    public void onRefresh() {
        requestMode = 2;
        // pageIndex and needSearch change only when the UI thread runs this posted task; the
        // search itself follows the next location fix.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                pageIndex = 0;
                needSearch = true;
            }
        }));
    }

    private void startLocation() {
        locationClient = new LocationClient(getActivity().getApplicationContext());
        setLocationOption();
        locationClient.registerLocationListener(locationListener);
        locationClient.start();

        keyword = getString(R.string.oil_location);
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS on and a scan span of 1000 makes the client report fixes
        // repeatedly, and any of them can start a search while needSearch is set.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd0911");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        Log.d("加油站","定位参数设置");

        locationClient.setLocOption(option);
    }

    private void searchNearby() {
        Log.d("加油站","执行查询操作");
        PoiNearbySearchOption options = new PoiNearbySearchOption();
        // A fix and a keyword are both needed; without either the call only logs, and no request
        // or result callback follows.
        if(location!=null){
            if(keyword!=null){
                options.location(location);
                options.radius(searchRadius);
                options.keyword(keyword);
                options.pageNum(pageIndex);
                Log.d("加油站","开始搜索poi");
                poiSearch.searchNearby(options);
            }else{
                Log.d("加油站","keyword为空,查询失败");
            }
        }else{
            Log.d("加油站","location为空，查询失败");
        }
    }

    private void setLoadingState(boolean isLoading) {
        // true shows the empty view and hides the list and the refresh layout; false does the
        // reverse.
        emptyView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        listView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
    }

    private void finishRefreshing() {
        // Clears only the indicator of the mode that started the request; while requestMode is
        // still -1 neither is touched.
        if (requestMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (requestMode == 1) {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the search, detaches and drops the listener, then stops and drops the client,
        // all before the base class teardown.
        poiSearch.destroy();
        locationClient.unRegisterLocationListener(locationListener);
        locationListener = null;
        locationClient.stop();
        locationClient = null;
        super.onDestroy();

    }

    private class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Overwrites the stored fix on every callback, even with no search pending, so each
            // search uses the newest position.
            NearByOilFragment.this.location = new LatLng(location.getLatitude(), location.getLongitude());
            Log.d("加油站","经纬度："+location.getLatitude()+"---"+location.getLongitude());
            Log.d("加油站","城市："+location.getCity());
            System.out.println("经纬度："+location.getLatitude()+"---"+location.getLongitude());
            // Hands the search to the handler; fixes arriving after the handler has cleared
            // needSearch only update location.
            if (needSearch) {
                Message msg = new Message();
                // The handler's switch matches this code to run searchNearby.
                msg.what = 273;
                handler.sendMessage(msg);
            }
        }
    }

    private class PoiResultListener implements OnGetPoiSearchResultListener {

        @Override
        public void onGetPoiResult(PoiResult result) {
            Log.d("加油站","获取到搜索结果");
            System.out.println("获取到搜索结果");
            List<PoiInfo> list = result.getAllPoi();
            // On the first result this is the only copy into poiList, since the firstLoad branch
            // below does not add to it; later pages are merged by requestMode.
            if (list != null && initialPage) {
                poiList.addAll(list);
                initialPage = false;
            }

            if (poiList != null) {
                // The first result ignores requestMode: it shows the list and builds the adapter
                // over poiList with the current fix.
                if (firstLoad) {
                    setLoadingState(false);
                    adapter = new NearbyPoiAdapter(getActivity(), location, poiList);
                    listView.setAdapter(adapter);
                    firstLoad = false;
                } else {
                    refreshLayout.setRefreshing(false);
                    if (list != null) {
                        // Refresh replaces the rows with the new page, load-more appends it.
                        // Example: 10 rows shown, load-more returns 10 more, giving 20 rows.
                        if (requestMode == 2) {
                            poiList.clear();
                            poiList.addAll(list);
                        } else if (requestMode == 1) {
                            poiList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A null page empties the list on refresh; on load-more it leaves the rows
                        // as they are and shows the no_data toast.
                        if (requestMode == 2) {
                            poiList.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.no_data));
                        }
                    }
                }
            } else {
                setLoadingState(true);
            }
            finishRefreshing();
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }
    }

    // Starts the nearby search once a location has been received
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 273:
                    Log.d("加油站","开始查询加油站");
                    // Cleared before searching, so fixes that come later send no further message
                    // for this request.
                    needSearch = false;
                    searchNearby();
                    break;
                default:
                    break;
            }
        }
    };

}
