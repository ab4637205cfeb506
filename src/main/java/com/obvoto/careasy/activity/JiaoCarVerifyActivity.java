/*
 * Three-tab pager for vehicle handover review: waiting at index 0, reviewed at 1 and returned at
 * 2. supplyTabs returns 0, the index of the first tab.
 */
package com.obvoto.careasy.activity;

import com.obvoto.careasy.fragment.JiaocarWaitVerFragment;
import com.obvoto.careasy.fragment.JiaoCarHasVerifyFragment;
import com.obvoto.careasy.fragment.JiaoCarFailedFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.List;

/**
 * 交车审核（调度管理九宫格进入）：待审核、已审核、已退回的交车
 */
public class JiaoCarVerifyActivity extends IndicatorFragmentActivity {

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(0, "待审核", JiaocarWaitVerFragment.class));
		tabs.add(new TabInfo(1, "已审核", JiaoCarHasVerifyFragment.class));
		tabs.add(new TabInfo(2, "已退回", JiaoCarFailedFragment.class));
		return 0;
	}
}
