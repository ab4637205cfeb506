package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obvoto.careasy.bean.TaskBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 派车页面车牌号自动完成的下拉列表：按输入的文字筛选车牌号
 */
public class CarFilterAdapter extends BaseAdapter implements Filterable {

	private List<TaskBean> allData;
	private List<TaskBean> listData;
	private LayoutInflater mInflater;

	public CarFilterAdapter(List<TaskBean> mData, Context context) {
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
		((TextView) convertView).setText(listData.get(position).getCarno());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<TaskBean> result = new ArrayList<TaskBean>();
				if (allData != null) {
					for (TaskBean bean : allData) {
						String carno = bean.getCarno();
						if (constraint == null || (carno != null && carno.contains(constraint))) {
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
				listData = (List<TaskBean>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((TaskBean) resultValue).getCarno();
			}
		};
	}
}
