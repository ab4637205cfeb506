/*
 * Base for searchable drop-down lists. Subclasses supply each item's display text and may replace
 * the match rule. The shared Filter builds its matches from the allData snapshot on its worker
 * thread. publishResults then clears the caller's own list and refills it before redrawing, so the
 * caller finds the filtered items by position.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动完成的下拉列表：按输入的文字筛选各项显示的文字 (textOf)。
 * 筛选改写调用方传入的列表本身(调用方按位置从中取所点的项)，全部数据另存一份用于恢复
 */
public abstract class TextFilterAdapter<T> extends BaseAdapter implements Filterable {

	protected List<T> allData;
	private Filter filter;
	protected List<T> listData;
	protected LayoutInflater mInflater;

	/** 一项在列表中显示、按其筛选的文字 */
	protected abstract String textOf(T item);

	/** 一项是否符合输入的文字 */
	protected boolean matches(T item, CharSequence constraint) {
		String text = textOf(item);
		// A null constraint keeps every item; otherwise an item whose text is null never matches.
		return constraint == null || (text != null && text.contains(constraint));
	}

	public TextFilterAdapter(List<T> mData, Context context) {
		// The snapshot is taken once here, so later changes to the caller's list are not in it,
		// and each filter pass starts again from it.
		allData = mData == null ? null : new ArrayList<T>(mData);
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
		((TextView) convertView).setText(textOf(listData.get(position)));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// One Filter is created on first use and reused, so getFilter and any subclass wrappers
		// share the same instance.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> result = new ArrayList<T>();
					if (allData != null) {
						for (T bean : allData) {
							if (matches(bean, constraint)) {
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
					// With a null list nothing is cleared or added, and the adapter stays at zero
					// rows.
					if (listData != null) {
						listData.clear();
						listData.addAll((List<T>) results.values);
					}
					notifyDataSetChanged();
				}

				@SuppressWarnings("unchecked")
				@Override
				public CharSequence convertResultToString(Object resultValue) {
					// Gives the display text of a picked item, the same text its row shows.
					return textOf((T) resultValue);
				}
			};
		}
		return filter;
	}
}
