/*
 * Builds a personal car-use home screen: a banner slider, three grids of service entries that each
 * open a different activity, and a location client whose first fix reveals the content.
 * onCreateView reads the stored user record, then inflates and wires the views, then fills the
 * banner, and only then starts location, so every view the listener touches already exists when a
 * fix arrives. The inner listener writes coordinates, city and address into fragment fields and
 * into static ApiConstants fields. The grid handlers later pass the city or address on as intent
 * extras. Location repeats every five seconds until a fix with a non-empty city arrives; then the
 * client is stopped and dropped.
 */
package com.obvoto.careasy.fragment.privateapplycar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.AboutUsActivity;
import com.obvoto.careasy.activity.AmusementRideActivity;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.NearByBusByMapActivity;
import com.obvoto.careasy.activity.privateapplycar.JiesongFlightActivity;
import com.obvoto.careasy.activity.privateapplycar.JiesongTrainActivity;
import com.obvoto.careasy.activity.privateapplycar.ZhuancheReceptionActivity;
import com.obvoto.careasy.activity.schedulebus.MyScheduledBusActivity;
import com.obvoto.careasy.activity.trainfly.FlySearchActivity;
import com.obvoto.careasy.activity.trainfly.TrainFlySearchActivity;
import com.obvoto.careasy.adapter.service.ServiceGridAdapter;
import com.obvoto.careasy.adapter.service.ServiceItemAdapter;
import com.obvoto.careasy.bean.BaseServiceBean;
import com.obvoto.careasy.bean.DotBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.viewimage.Animations.SliderAnimation;
import com.obvoto.careasy.view.viewimage.Animations.SliderLayout;
import com.obvoto.careasy.view.viewimage.slider.BaseSliderView;
import com.obvoto.careasy.view.viewimage.slider.TextSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人用车主页
 */

public class MainPrivateTravelFragment extends BaseFragment {
    /**
     * Kept after inflation so initViews can look up child views through it.
     */
    private View rootView;
    private String userId;//用户登录id

    private ProgressBar loadingBar;

    private Double longitude;//用户当前经度
    private Double latitude;//用户当前维度
    private LatLng latLng;//百度地图经纬度对象
    private String address;//地址
    private String cityName;
    private String fullAddress;//精确到门牌号的详细地址

    /**
     * Stored as a string: only the exact value "true" counts as logged in, and a missing entry
     * reads as "false".
     */
    private String isLogin;//判断用户是否登录的标志

    private LinearLayout showDataLayout;//展示的页面布局

    private List<DotBean> bannerItems = new ArrayList<>();
    protected SliderLayout bannerSlider;

    /**
     * One listener instance is shared by every client that initLocation creates, so it can be
     * unregistered from an old client before a new one is built.
     */
    private LocationListener locationListener = new LocationListener();
    /**
     * Null until initLocation runs, and set back to null by the listener once a city is known;
     * onDestroy checks for null before stopping it.
     */
    private LocationClient locationClient = null;

    private ReverseGeoCodeOption reverseGeoOption = new ReverseGeoCodeOption();

    private String organId; //登录人userorganid
    private String bancheOrganId; //登录人userbancheorganid

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: initViews must run before initBanners, which adds slides to
        // bannerSlider. It must also run before initLocation, whose listener toggles loadingBar
        // and showDataLayout.
        rootView = inflater.inflate(R.layout.car_easy_rent_main_private_travel, container, false);
        loadUserInfo();
        initViews();
        initBanners();
        initLocation();
        return rootView;
    }

    private void loadUserInfo() {
        // Values are read once per view creation, so a login made while this view exists is not
        // seen until the view is built again.
        SharedPreferences sharedPreferences = DialogUtils.getSharedPreferences(getActivity(), "user_info_car");
        userId = sharedPreferences.getString("id", "");
        isLogin = sharedPreferences.getString("islogin", "false");
        organId = sharedPreferences.getString("organid", "");
        bancheOrganId = sharedPreferences.getString("bancheorganid", "");
    }

    private void initBanners() {
        // Clearing first leaves exactly one DotBean per entry of BANNER_IMAGE_URLS in the list;
        // only the image URL is set on each.
        bannerItems.clear();
        for (int i = 0; i < ApiConstants.BANNER_IMAGE_URLS.length; i++) {
            DotBean dotBean = new DotBean();
            dotBean.setImgUrl(ApiConstants.BANNER_IMAGE_URLS[i]);
            bannerItems.add(dotBean);
        }

        setupBanners(bannerItems);
    }

    private void initLocation() {
        // Stops and detaches any earlier client so two clients never feed the same listener.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开GPS
        option.setCoorType("bd09ll"); //设置坐标类型
        option.setPriority(LocationClientOption.GpsFirst);
        // A scan span of 5000 ms asks for a new fix every five seconds until the client is
        // stopped; requestLocation below asks for one at once instead of waiting for the first
        // interval.
        option.setScanSpan(5000);
        // Address data is required because the listener reads the city and street address from
        // each fix.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);

        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    private void setupBanners(List<DotBean> ads) {
        // The loop variable is final so each anonymous click listener captures its own banner
        // entry.
        for (final DotBean ad : ads) {
            TextSliderView sliderView = new TextSliderView(getActivity());
            sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    onBannerClick(ad);
                }
            });
            sliderView.description(ad.getAdName()).image(ad.getImgUrl());
            sliderView.getBundle().putString("extra", ad.getAdName());
            bannerSlider.addSlider(sliderView);
        }
        bannerSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        bannerSlider.setCustomAnimation(new SliderAnimation());
    }

    private void onBannerClick(DotBean ad) {
        openActivity(AboutUsActivity.class);
    }


    /**
     * 初始化各控件
     */
    public void initViews() {
        showDataLayout = (LinearLayout) rootView.findViewById(R.id.show_data);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.leaprogress);
        bannerSlider = (SliderLayout) rootView.findViewById(R.id.slider);

        // The grids stay hidden behind the progress bar until the first location callback swaps
        // these two visibilities.
        loadingBar.setVisibility(View.VISIBLE);
        showDataLayout.setVisibility(View.GONE);

        NoScrollGridView gridView1 = (NoScrollGridView) rootView.findViewById(R.id.grid_view1);
        NoScrollGridView gridView2 = (NoScrollGridView) rootView.findViewById(R.id.grid_view2);
        NoScrollGridView gridView3 = (NoScrollGridView) rootView.findViewById(R.id.grid_view3);

         /*-------------------接送机、预约接站--------------------*/
        List<BaseServiceBean> baseServiceBeanList1 = createFirstServiceList();
        ServiceGridAdapter serviceGridAdapter = new ServiceGridAdapter(getActivity(), baseServiceBeanList1);
        // One column per entry puts every service of this grid on a single row; with three entries
        // there are three columns.
        gridView1.setNumColumns(baseServiceBeanList1.size());
        gridView1.setAdapter(serviceGridAdapter);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of FIRST_SERVICE_NAMES, so reordering or adding
                // entries there needs matching cases here; any other position does nothing.
                switch (position) {
                    case 0://接机
                        openFlightActivity();
                        break;
                    case 1://接站
                        openTrainActivity();
                        break;
                    case 2://专车接待
                        openTransferActivity();
                        break;
                    default:
                        break;
                }
            }
        });

        /*-------------------我的班车、游乐班车--------------------*/
        List<BaseServiceBean> baseServiceBeanList2 = createSecondServiceList();
        ServiceItemAdapter serviceItemAdapter = new ServiceItemAdapter(getActivity(), baseServiceBeanList2);
        // Unlike the other two grids, no column count is set in code for this one.
        gridView2.setAdapter(serviceItemAdapter);
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow SECOND_SERVICE_NAMES order; only the first entry checks login
                // before opening.
                switch (position) {
                    case 0://my bus
                        openMyScheduledBus();
                        break;
                    case 1://wan bus
                        openAmusementRide();
                        break;
                    default:
                        break;
                }
            }
        });

         /*-------------------飞行查询、动车/高铁车次、附近公交--------------------*/
        List<BaseServiceBean> baseServiceBeanList3 = createThirdServiceList();
        ServiceItemAdapter serviceItemAdapter3 = new ServiceItemAdapter(getActivity(), baseServiceBeanList3);
        // As with the first grid, the column count equals the entry count, keeping all three
        // entries on one row.
        gridView3.setNumColumns(baseServiceBeanList3.size());
        gridView3.setAdapter(serviceItemAdapter3);
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://flight query
                        openFlySearch();
                        break;
                    case 1://train query
                        openTrainFlySearch();
                        break;
                    case 2://fujin bus
                        openNearByBus();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The listener nulls the client once a city is found, so this only stops a client that is
        // still scanning, for example when no fix ever carried a city.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        super.onDestroy();
    }

    /**
     * 接送机、接站、专车接待
     *
     * @return
     */
    private List<BaseServiceBean> createFirstServiceList() {
        // One bean per name, with its index as id. FIRST_SERVICE_ICONS must be at least as long as
        // FIRST_SERVICE_NAMES, or the icon lookup throws ArrayIndexOutOfBoundsException. The names
        // are string resource ids resolved through getString.
        List<BaseServiceBean> baseServiceBeanList = new ArrayList<>();
        for (int i = 0; i < ApiConstants.FIRST_SERVICE_NAMES.length; i++) {
            BaseServiceBean baseServiceBean = new BaseServiceBean();
            baseServiceBean.setId(i);
            baseServiceBean.setName(getString(ApiConstants.FIRST_SERVICE_NAMES[i]));
            baseServiceBean.setImgid(ApiConstants.FIRST_SERVICE_ICONS[i]);
            baseServiceBeanList.add(baseServiceBean);
        }
        return baseServiceBeanList;
    }

    /**
     * 我的班车 游乐班车
     *
     * @return
     */
    private List<BaseServiceBean> createSecondServiceList() {
        // Same construction as the first list; SECOND_SERVICE_ICONS must be at least as long as
        // SECOND_SERVICE_NAMES.
        List<BaseServiceBean> baseServiceBeanList = new ArrayList<>();
        for (int i = 0; i < ApiConstants.SECOND_SERVICE_NAMES.length; i++) {
            BaseServiceBean baseServiceBean = new BaseServiceBean();
            baseServiceBean.setId(i);
            baseServiceBean.setName(getString(ApiConstants.SECOND_SERVICE_NAMES[i]));
            baseServiceBean.setImgid(ApiConstants.SECOND_SERVICE_ICONS[i]);
            baseServiceBeanList.add(baseServiceBean);
        }
        return baseServiceBeanList;
    }

    /**
     * 飞行查询、动车/高铁车次、附近公交
     *
     * @return
     */
    private List<BaseServiceBean> createThirdServiceList() {
        // Same construction again; THIRD_SERVICE_ICONS must be at least as long as
        // THIRD_SERVICE_NAMES.
        List<BaseServiceBean> baseServiceBeanList = new ArrayList<>();
        for (int i = 0; i < ApiConstants.THIRD_SERVICE_NAMES.length; i++) {
            BaseServiceBean baseServiceBean = new BaseServiceBean();
            baseServiceBean.setId(i);
            baseServiceBean.setName(getString(ApiConstants.THIRD_SERVICE_NAMES[i]));
            baseServiceBean.setImgid(ApiConstants.THIRD_SERVICE_ICONS[i]);
            baseServiceBeanList.add(baseServiceBean);
        }
        return baseServiceBeanList;
    }


    /**
     * 接送机
     */
    private void openFlightActivity() {
        Intent intent = new Intent(getActivity(), JiesongFlightActivity.class);
        Bundle bundle = new Bundle();
        // cityName is null until the first location callback arrives, so a tap before that sends a
        // null city extra.
        bundle.putString("city", cityName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 接站
     */
    private void openTrainActivity() {
        Intent intent = new Intent(getActivity(), JiesongTrainActivity.class);
        Bundle bundle = new Bundle();
        // Same city extra as the flight screen, with the same null case before any fix.
        bundle.putString("city", cityName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 专车接待
     */
    private void openTransferActivity() {
        Intent intent = new Intent(getActivity(), ZhuancheReceptionActivity.class);
        Bundle bundle = new Bundle();
        // fullAddress holds the street address of the latest fix and is null before any fix.
        bundle.putString("address", fullAddress);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 班车
     */
    private void openMyScheduledBus() {
        // Only the exact string "true" opens the bus list with both organisation ids. Anything
        // else opens the login screen and shows a prompt.
        if (!TextUtils.isEmpty(isLogin) && "true".equals(isLogin)) {
            Intent intentUs = new Intent(getActivity(), MyScheduledBusActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("bancheorganid", bancheOrganId);
            bundle.putString("organid", organId);
            intentUs.putExtras(bundle);
            startActivity(intentUs);
        } else {
            openActivity(LoginActivity.class);
            Toast.makeText(getActivity(), R.string.loginfirst, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 游乐班车
     */
    private void openAmusementRide() {
        Intent intentUs2 = new Intent(getActivity(), AmusementRideActivity.class);
        startActivity(intentUs2);
    }

    /**
     * 附近公交
     */
    private void openNearByBus() {
        Intent intentUs8 = new Intent(getActivity(), NearByBusByMapActivity.class);
        startActivity(intentUs8);
    }

    /**
     * 动车/高铁车次
     */
    private void openTrainFlySearch() {
        Intent intentQue1 = new Intent(getActivity(), TrainFlySearchActivity.class);
        startActivity(intentQue1);
    }

    /**
     * 飞机车次查询
     */
    private void openFlySearch() {
        Intent intentQue = new Intent(getActivity(), FlySearchActivity.class);
        startActivity(intentQue);
    }

    /**
     * 实现定位接口，用户当前位置监听
     */
    public class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix overwrites the fragment's position fields; the city and address are what
            // the grid handlers later pass on.
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            latLng = new LatLng(latitude, longitude);
            address = location.getAddrStr();

            cityName = location.getCity();
            fullAddress = location.getAddrStr();
            // These static fields outlive this fragment and hold the most recent fix for any code
            // that reads ApiConstants.
            ApiConstants.currentAddress = location.getAddrStr();//接送机地址
            ApiConstants.currentLatitude = location.getLatitude();//接送机维度
            ApiConstants.currentLongitude = location.getLongitude();//接送机经度
            // Content is revealed on the first fix, even when that fix carries no city.
            loadingBar.setVisibility(View.GONE);
            showDataLayout.setVisibility(View.VISIBLE);
            Log.d("lyyo", "cityName: " + cityName + " address: " + fullAddress);

            // 已获取到城市后停止定位
            if (!TextUtils.isEmpty(cityName)) {
                // Stopping and nulling here ends the five-second updates. A fix without a city
                // leaves the client running, so a later fix can supply one.
                locationClient.stop();
                locationClient = null;
            }
        }
    }
}
