/*
 * Tab host for one service point: the car-status tab is at index 0 and the driver-status tab at 1,
 * and supplyTabs returns FRAGMENT_CAR as the first tab. onCreate replaces the window title with
 * the titlename extra only when it is present.
 */
package com.obvoto.careasy.activity;

import android.os.Bundle;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.SPointCarSatutsFragment;
import com.obvoto.careasy.fragment.SPointDriverSatutsFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.List;

/**
 * 服务网点详情: 由服务网点列表打开(extras: id 服务点ID, titlename 网点名称),
 * 两页分别显示该网点的车辆状态与司机状态(两个页面从本页的 intent 读取 id)
 */
public class ServicePointDetailActivity extends IndicatorFragmentActivity {
    /**
     * These indexes also serve as each TabInfo id.
     */
    private static final int FRAGMENT_CAR = 0;
    private static final int FRAGMENT_DRIVER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("titlename") != null) {
            setTitle(bundle.getString("titlename"));
        }
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(FRAGMENT_CAR, getString(R.string.servicepoint_carstatus), SPointCarSatutsFragment.class));
        tabs.add(new TabInfo(FRAGMENT_DRIVER, getString(R.string.servicepoint_driverstatus), SPointDriverSatutsFragment.class));
        return FRAGMENT_CAR;
    }
}
