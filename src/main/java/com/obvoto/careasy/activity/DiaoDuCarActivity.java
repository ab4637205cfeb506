/*
 * Supplies the indicator activity's two tabs: unscheduled cars at index 0 and scheduled cars at
 * index 1.
 */
package com.obvoto.careasy.activity;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.diaodu.ScheduledCarFragment;
import com.obvoto.careasy.fragment.diaodu.ScheduledNotCarFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.List;

/**
 * 调度车辆页面：未调度与已调度两个标签页  ViewPager+Fragment
 *
 */
public class DiaoDuCarActivity extends IndicatorFragmentActivity {
	private static final int FRAGMENT_ONE = 0;
	private static final int FRAGMENT_TWO = 1;

	
	
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.scheduled_not_car), ScheduledNotCarFragment.class));
		tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.scheduled_car), ScheduledCarFragment.class));
		// The returned index selects the tab shown first, here the unscheduled list.
		return FRAGMENT_ONE;
	}

}
