/*
 * Shows companies as CheckedTextViews whose check state and checkbox icon follow each bean's flag;
 * the adapter never changes a flag itself.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obvoto.careasy.bean.ChooseCompanyBean;

import java.util.List;

/**
 * 选择单位的列表：每行显示单位名称，flag 为 true 的一行显示为选中。
 */
public class ChooseCompanyAdapter extends BaseAdapter {

	private Context context;
	private List<ChooseCompanyBean> companies;

	public ChooseCompanyAdapter(Context context, List<ChooseCompanyBean> companies) {
		this.context = context;
		this.companies = companies;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return companies == null ? 0 : companies.size();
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
		CheckedTextView tv = convertView == null ? new CheckedTextView(context) : (CheckedTextView) convertView;
		// Sets a default check mark on both new and recycled views; it is replaced below to match
		// the flag.
		tv.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
		tv.setPadding(24, 24, 24, 24);
		tv.setTextSize(15);
		ChooseCompanyBean bean = companies.get(position);
		tv.setText(bean.getOrganname());
		// The checked state and the drawable both follow the flag, so a recycled row always shows
		// the icon for its current bean.
		tv.setChecked(bean.isFlag());
		tv.setCheckMarkDrawable(bean.isFlag() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
		return tv;
	}
}
