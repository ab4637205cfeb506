/*
 * Reuses the pending-approval rows of UsercarWaitVerAdapter and adds a badge whose text tracks the
 * pending count. It also keeps the order type and unit number handed in at construction.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;

import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.view.BadgeView;

import java.util.List;

/**
 * 用车审核待审核列表：行内容与批复、拒绝同 UsercarWaitVerAdapter；
 * 另记下订单类别、专项单位编号，以及标签上的待审核数量。
 */
public class TaskListAdapter extends UsercarWaitVerAdapter {

	private String orderType;
	private String organNo;
	private BadgeView badgeView;
	private String waitCheckCount;

	public TaskListAdapter(Context context, List<TaskBean> mData, String orderType, String organNo, BadgeView badgeView) {
		super(context, mData);
		this.orderType = orderType;
		this.organNo = organNo;
		this.badgeView = badgeView;
	}

	/** 待审核数量，显示在标签的角标上 */
	public void setWaitCheckCount(String waitCheckCount) {
		this.waitCheckCount = waitCheckCount;
		// Without a badge the count is only stored.
		if (badgeView != null) {
			badgeView.setText(waitCheckCount);
		}
	}
}
