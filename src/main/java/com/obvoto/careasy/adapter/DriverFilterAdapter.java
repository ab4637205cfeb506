package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obvoto.careasy.model.DriverModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 派车页面司机自动完成的下拉列表：按输入的文字筛选司机姓名
 */
public class DriverFilterAdapter extends BaseAdapter implements Filterable {

	private List<DriverModel> allData;
	private List<DriverModel> listData;
	private LayoutInflater mInflater;

	public DriverFilterAdapter(List<DriverModel> mData, Context context) {
		allData = mData;
		listData = mData;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(listData.get(position).getDrivername());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<DriverModel> result = new ArrayList<DriverModel>();
				if (allData != null) {
					for (DriverModel bean : allData) {
						String name = bean.getDrivername();
						if (constraint == null || (name != null && name.contains(constraint))) {
							result.add(bean);
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = result;
				results.count = result.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				listData = (List<DriverModel>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((DriverModel) resultValue).getDrivername();
			}
		};
	}
}
