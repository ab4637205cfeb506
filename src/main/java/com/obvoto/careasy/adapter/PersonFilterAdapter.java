/*
 * Backs an autocomplete name list of UserBean with a filter created on first use. The filter
 * searches a copy taken at construction and writes matches back into the caller's list.
 * convertResultToString puts the chosen person's real name into the text field.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obvoto.careasy.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户姓名的联想输入适配器：按输入的文字过滤姓名。过滤结果写回传入的列表，
 * 所以调用方用同一个列表按位置取选中的人。
 */
public class PersonFilterAdapter extends BaseAdapter implements Filterable {

	private List<UserBean> mList;
	/**
	 * This copy is made once in the constructor, and every filter pass searches it.
	 */
	private final List<UserBean> mAll;
	private Context mContext;
	private Filter mFilter;

	public PersonFilterAdapter(List<UserBean> list, Context context) {
		mList = list;
		mAll = new ArrayList<UserBean>(list);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes recycled views came from this adapter.
		TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
		tv.setPadding(20, 20, 20, 20);
		UserBean bean = mList.get(position);
		tv.setText(bean.getRealname());
		return tv;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					List<UserBean> matched = new ArrayList<UserBean>();
					// Null or blank input matches every user.
					String key = prefix == null ? "" : prefix.toString().trim();
					for (UserBean bean : mAll) {
						// This is a case-sensitive substring match, and unnamed users appear only
						// when the key is empty.
						if (key.length() == 0 || (bean.getRealname() != null && bean.getRealname().contains(key))) {
							matched.add(bean);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matched;
					results.count = matched.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Refilling the caller's list in place keeps its positions aligned with the
					// dropdown.
					mList.clear();
					mList.addAll((List<UserBean>) results.values);
					notifyDataSetChanged();
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					// This text is written into the input field when a suggestion is chosen.
					return ((UserBean) resultValue).getRealname();
				}
			};
		}
		return mFilter;
	}
}
