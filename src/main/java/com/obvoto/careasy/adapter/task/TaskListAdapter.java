/*
 * Keeps DiaoduCarAdapter's rows and actions as they are, and adds an order-transfer flag and an
 * all-province flag passed at construction. It also keeps the waiting-to-dispatch count and
 * mirrors it onto a badge.
 */
package com.obvoto.careasy.adapter.task;

import android.content.Context;

import com.obvoto.careasy.adapter.DiaoduCarAdapter;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.view.BadgeView;

import java.util.List;

/**
 * 待派车列表：行内容与派车、拒绝、确认接单同 DiaoduCarAdapter；
 * 另记下是否转单、是否全省调度，以及标签上的待派车数量。
 */
public class TaskListAdapter extends DiaoduCarAdapter {

	private String orderTransfer;
	private String isAllDiaodu;
	private BadgeView badgeView;
	/**
	 * Written only by setWaitSendCount.
	 */
	private String waitSendCount;

	public TaskListAdapter(Context context, List<TaskBean> mData, String role_type, String organid, String userid,
			boolean isShowPaiche, String orderTransfer, String isAllDiaodu, BadgeView badgeView) {
		super(context, mData, role_type, organid, userid, isShowPaiche);
		this.orderTransfer = orderTransfer;
		this.isAllDiaodu = isAllDiaodu;
		this.badgeView = badgeView;
	}

	/** 待派车数量，显示在标签的角标上 */
	public void setWaitSendCount(String waitSendCount) {
		this.waitSendCount = waitSendCount;
		// The badge is optional; without one the count is only stored.
		if (badgeView != null) {
			badgeView.setText(waitSendCount);
		}
	}
}
