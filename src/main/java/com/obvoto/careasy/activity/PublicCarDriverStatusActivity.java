/*
 * Three-tab pager of drivers by status: free at index 0, on a task at 1 and standby at 2.
 * supplyTabs returns 0, the index of the first tab.
 */
package com.obvoto.careasy.activity;

import com.obvoto.careasy.fragment.driverstatus.DriverFreeSatutsFragment;
import com.obvoto.careasy.fragment.driverstatus.DriverWorkSatutsFragment;
import com.obvoto.careasy.fragment.driverstatus.DriverWaitSatutsFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.List;

/**
 * 司机状态（调度管理九宫格进入）：空闲、执行任务中、待命的司机
 */
public class PublicCarDriverStatusActivity extends IndicatorFragmentActivity {

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(0, "空闲", DriverFreeSatutsFragment.class));
		tabs.add(new TabInfo(1, "执行任务中", DriverWorkSatutsFragment.class));
		tabs.add(new TabInfo(2, "待命", DriverWaitSatutsFragment.class));
		return 0;
	}
}
