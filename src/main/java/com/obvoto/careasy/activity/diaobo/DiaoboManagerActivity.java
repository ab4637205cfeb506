/*
 * Hosts three tabbed pages for the transfer manager (sent transfers, received transfers and
 * order-transfer records) by adding one TabInfo per page, with indexes 0 to 2, to the list passed
 * into supplyTabs.
 */
package com.obvoto.careasy.activity.diaobo;

import com.obvoto.careasy.fragment.diaobo.SendDiaoboMsgFragment;
import com.obvoto.careasy.fragment.diaobo.ReceiveDiaoboMsgFragment;
import com.obvoto.careasy.fragment.diaobo.OrderTransferFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.List;

/**
 * 调拨管理（调度管理九宫格进入，单位领导）：发出的调拨、收到的调拨、转单记录
 */
public class DiaoboManagerActivity extends IndicatorFragmentActivity {

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(0, "发出的调拨", SendDiaoboMsgFragment.class));
		tabs.add(new TabInfo(1, "收到的调拨", ReceiveDiaoboMsgFragment.class));
		tabs.add(new TabInfo(2, "转单记录", OrderTransferFragment.class));
		// Returns 0, the index given to the first tab.
		return 0;
	}
}
