/*
 * Hosts the order-status tab pager. The tab setup and layout come from IndicatorFragmentActivity;
 * this class only registers itself with the two activity lists, reports pause and resume to
 * StatService, and supplies the tabs.
 */
package com.obvoto.careasy.activity;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.OrderStatusCompleteFragment;
import com.obvoto.careasy.fragment.OrderStatusWaitCheckFragment;
import com.obvoto.careasy.fragment.OrderStatusWaitJiaoCarFragment;
import com.obvoto.careasy.fragment.OrderStatusWaitSendCarFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity.TabInfo;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.util.List;

/**
 * 订单状态，点查看详情弹出来的选项卡
 * 
 */
public class OrderStatusActivity extends IndicatorFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().addActivity(this);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected int addTabs(List tabs) {
		tabs.add(new TabInfo(0, getString(R.string.waitcheck),
				OrderStatusWaitCheckFragment.class));
		tabs.add(new TabInfo(1, getString(R.string.waitsendcar),
				OrderStatusWaitSendCarFragment.class));
		tabs.add(new TabInfo(3, getString(R.string.waitjiaocar),
				OrderStatusWaitJiaoCarFragment.class));
		tabs.add(new TabInfo(4, getString(R.string.hascomplete),
				OrderStatusCompleteFragment.class));
		return 0;
	}

}
