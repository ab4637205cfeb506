/*
 * Two-tab pager: own-unit vehicles at index 0 and leased outside vehicles at index 1. supplyTabs
 * returns 0, the index of the first tab.
 */
package com.obvoto.careasy.activity;

import com.obvoto.careasy.fragment.EmergencyPaiSelfCarFragment;
import com.obvoto.careasy.fragment.EmergencyPaiOutCarFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.List;

/**
 * 应急派车（调度管理九宫格进入）：用本单位车辆或外部租赁车辆，下单并派车一步完成
 */
public class EmergencyPaiCarActivity extends IndicatorFragmentActivity {

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(0, "本单位车辆", EmergencyPaiSelfCarFragment.class));
		tabs.add(new TabInfo(1, "外部租赁", EmergencyPaiOutCarFragment.class));
		return 0;
	}
}
