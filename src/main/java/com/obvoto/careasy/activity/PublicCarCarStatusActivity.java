/*
 * Three-tab pager of vehicles by status: out at index 0, free at 1 and standby at 2. supplyTabs
 * returns 0, the index of the first tab.
 */
package com.obvoto.careasy.activity;

import com.obvoto.careasy.fragment.carstatus.CarOutSatutsFragment;
import com.obvoto.careasy.fragment.carstatus.CarFreeSatutsFragment;
import com.obvoto.careasy.fragment.carstatus.CarWaitSatutsFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.List;

/**
 * 车辆状态（调度管理九宫格进入）：出车、空闲、待命的车辆
 */
public class PublicCarCarStatusActivity extends IndicatorFragmentActivity {

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(0, "出车", CarOutSatutsFragment.class));
		tabs.add(new TabInfo(1, "空闲", CarFreeSatutsFragment.class));
		tabs.add(new TabInfo(2, "待命", CarWaitSatutsFragment.class));
		return 0;
	}
}
