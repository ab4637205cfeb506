/*
 * Lists leasing companies with checkboxes and pre-selects those whose name is in the saved names.
 * The checked companies are kept in a list the page reads through getSelectedList, and each click
 * sends message 0 to the activity's handler.
 */
package com.obvoto.careasy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.CityLeaCompanyActivity;
import com.obvoto.careasy.model.LeaCompanyModel;

import java.util.ArrayList;
import java.util.List;

/** 城市租赁公司的勾选列表：已保存的名称预先勾选，勾选变化时通知页面刷新提交按钮上的数量。 */
public class SelectedCompanyAdapter extends BaseAdapter {

	private CityLeaCompanyActivity activity;
	private List<LeaCompanyModel> companies;
	/**
	 * Holds the model objects themselves, and contains and remove compare them with
	 * LeaCompanyModel's equals.
	 */
	private List<LeaCompanyModel> selected = new ArrayList<LeaCompanyModel>();

	public SelectedCompanyAdapter(CityLeaCompanyActivity activity, List<LeaCompanyModel> companies, List<String> savedNames) {
		this.activity = activity;
		this.companies = companies;
		for (LeaCompanyModel model : companies) {
			// A null saved list selects nothing, and matching is by exact company name.
			if (savedNames != null && savedNames.contains(model.getCompanyname())) {
				selected.add(model);
			}
		}
	}

	@Override
	public int getCount() {
		return companies.size();
	}

	@Override
	public Object getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LeaCompanyModel model = companies.get(position);
		// A fresh row is inflated every call, and convertView is not reused.
		View row = View.inflate(activity, R.layout.car_easy_apply_in_car_leacompany_item, null);
		((TextView) row.findViewById(R.id.tv_leacompany_name)).setText(model.getCompanyname());
		final CheckBox check = (CheckBox) row.findViewById(R.id.cb_select);
		// The check state comes from the selected list, so redrawn rows match the current
		// selection.
		check.setChecked(selected.contains(model));
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check.isChecked()) {
					// This guard keeps a company from being added twice.
					if (!selected.contains(model)) {
						selected.add(model);
					}
				} else {
					selected.remove(model);
				}
				// The message is sent after the list changes, so the handler sees the updated
				// selection.
				activity.handler.sendEmptyMessage(0);
			}
		});
		return row;
	}

	public List<LeaCompanyModel> getSelectedList() {
		return selected;
	}
}
