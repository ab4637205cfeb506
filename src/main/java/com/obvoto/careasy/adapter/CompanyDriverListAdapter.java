/*
 * Reuses the parent driver adapter unchanged: the constructor forwards the context, driver list,
 * selected ids and user id straight to it.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;

import com.obvoto.careasy.model.DriverModel;

import java.util.List;

/** 本机构已保存驾驶员的勾选列表（我的驾驶员页），行为同 CompanyDriverAdapter。 */
public class CompanyDriverListAdapter extends CompanyDriverAdapter {

	public CompanyDriverListAdapter(Context context, List<DriverModel> data, List<String> selectIds, String userId) {
		super(context, data, selectIds, userId);
	}
}
