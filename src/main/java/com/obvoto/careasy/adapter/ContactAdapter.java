/*
 * Backs a name list of ConstantBean contacts with a name filter that is created on first use. The
 * constructor copies the caller's list into allContacts, and every filter pass searches that copy.
 * Publishing clears and refills the caller's own list before notifying the view, so the adapter
 * and the caller share one live list.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;

import com.obvoto.careasy.bean.ConstantBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表：显示姓名，flag 为 true 的人显示为选中。getContactFilter() 按姓名过滤，
 * 过滤结果写回传入的列表，调用方按位置取人时与显示一致。
 */
public class ContactAdapter extends BaseAdapter {

	private Context context;
	private List<ConstantBean> contacts;
	/**
	 * Copied once at construction, so contacts added to the caller's list later are never searched
	 * by the filter.
	 */
	private final List<ConstantBean> allContacts;
	private Filter contactFilter;

	public ContactAdapter(Context context, List<ConstantBean> contacts) {
		this.context = context;
		this.contacts = contacts;
		this.allContacts = new ArrayList<ConstantBean>(contacts);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused by casting, so convertView must be a CheckedTextView from this
		// adapter.
		CheckedTextView tv = convertView == null ? new CheckedTextView(context) : (CheckedTextView) convertView;
		tv.setPadding(24, 24, 24, 24);
		tv.setTextSize(15);
		ConstantBean bean = contacts.get(position);
		tv.setText(bean.getRealname());
		tv.setChecked(bean.isFlag());
		tv.setCheckMarkDrawable(bean.isFlag() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
		return tv;
	}

	public Filter getContactFilter() {
		if (contactFilter == null) {
			contactFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// A null or blank constraint becomes the empty key, which matches every
					// contact and restores the full list.
					String key = constraint == null ? "" : constraint.toString().trim();
					List<ConstantBean> matched = new ArrayList<ConstantBean>();
					for (ConstantBean bean : allContacts) {
						// This is a case-sensitive substring match, and contacts without a name
						// appear only when the key is empty. Example: key "an" keeps "Wang" and
						// "Jane" but not "ANNA".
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
					// Clearing and refilling the caller's list in place keeps the caller's
					// position lookups aligned with the rows shown.
					contacts.clear();
					contacts.addAll((List<ConstantBean>) results.values);
					notifyDataSetChanged();
				}
			};
		}
		return contactFilter;
	}
}
