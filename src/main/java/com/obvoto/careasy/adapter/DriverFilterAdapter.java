/*
 * Supplies TextFilterAdapter with each driver's name through textOf, and the constructor passes
 * the driver list and context straight through.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;

import com.obvoto.careasy.model.DriverModel;

import java.util.List;

/**
 * 派车页面司机自动完成的下拉列表：按输入的文字筛选司机姓名
 */
public class DriverFilterAdapter extends TextFilterAdapter<DriverModel> {

	public DriverFilterAdapter(List<DriverModel> mData, Context context) {
		super(mData, context);
	}

	@Override
	protected String textOf(DriverModel item) {
		return item.getDrivername();
	}
}
