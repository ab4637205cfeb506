/*
 * Adds nothing to its parent: the constructor forwards the context and JiaoCheCarBean list
 * unchanged, so rows bind identically.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;

import com.obvoto.careasy.bean.JiaoCheCarBean;

import java.util.List;

/**
 * 交车审核被退回的订单列表：行内容同已审核列表（JiaoCarHasVerifyAdapter）
 */
public class FailedAdapter extends JiaoCarHasVerifyAdapter {

	public FailedAdapter(Context context, List<JiaoCheCarBean> mData) {
		super(context, mData);
	}
}
