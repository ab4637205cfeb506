/*
 * Defines the order status screen by supplying four tabs to IndicatorFragmentActivity, each
 * pairing an index, a title string and a fragment class. The lifecycle overrides only defer to the
 * superclass, so tab setup happens entirely through supplyTabs.
 */
package com.obvoto.careasy.activity.orderstatus;

import android.os.Bundle;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.orderstatus.OrderStatusCompleteFragment;
import com.obvoto.careasy.fragment.orderstatus.OrderStatusWaitCheckFragment;
import com.obvoto.careasy.fragment.orderstatus.OrderStatusWaitJiaoCarFragment;
import com.obvoto.careasy.fragment.orderstatus.OrderStatusWaitSendCarFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.List;

public class OrderStatusActivity extends IndicatorFragmentActivity {
	
	// 一堆的Tab 的 index
	public static final int FRAGMENT_THREE = 2;
	private static final int FRAGMENT_ONE = 0,FRAGMENT_TWO = 1;
	public static final int FRAGMENT_FOUR = 3, FRAGMENT_FIVE = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Tabs are added in display order with the indices 0, 1, 3 and 4.
		tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.waitcheck),OrderStatusWaitCheckFragment.class));
		tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.waitsendcar),OrderStatusWaitSendCarFragment.class));
		tabs.add(new TabInfo(FRAGMENT_FOUR, getString(R.string.waitjiaocar),OrderStatusWaitJiaoCarFragment.class));
		tabs.add(new TabInfo(FRAGMENT_FIVE, getString(R.string.hascomplete),OrderStatusCompleteFragment.class));
		// The meaning of the returned value is defined by IndicatorFragmentActivity.
		return 0;
	}
	
}
