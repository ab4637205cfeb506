/*
 * Reuses UsercarHasVerAdapter's rows unchanged, adding only fields for the order type and special
 * organ number passed to the constructor.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;

import com.obvoto.careasy.bean.TaskBean;

import java.util.List;

/**
 * 用车审核已审核列表：行内容同 UsercarHasVerAdapter，另记下订单类别与专项单位编号。
 */
public class CheckedTaskAdapter extends UsercarHasVerAdapter {

	private String orderType;
	private String specialOrganNo;

	public CheckedTaskAdapter(Context context, List<TaskBean> mData, String orderType, String specialOrganNo) {
		super(context, mData);
		this.orderType = orderType;
		this.specialOrganNo = specialOrganNo;
	}
}
