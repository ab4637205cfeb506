/*
 * Drives the car-number autocomplete: textOf tells TextFilterAdapter to use each task's car number
 * as the item's text.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;

import com.obvoto.careasy.bean.TaskBean;

import java.util.List;

/**
 * 派车页面车牌号自动完成的下拉列表：按输入的文字筛选车牌号
 */
public class CarFilterAdapter extends TextFilterAdapter<TaskBean> {

	public CarFilterAdapter(List<TaskBean> mData, Context context) {
		super(mData, context);
	}

	@Override
	protected String textOf(TaskBean item) {
		return item.getCarno();
	}
}
