/*
 * A generic list adapter in which each row's text comes from the DescriptionProvider applied to
 * the item at that position. The row layout is the platform single-choice row when selectable,
 * otherwise the plain one-line row.
 */
package com.obvoto.careasy.refueling.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉选择列表（油卡、筛选项）：每行显示 DescriptionProvider 给出的文字；
 * selectable 时为单选行，列表可标出选中项
 */
public class CardSelectAdapter<T> extends BaseAdapter {

    public interface DescriptionProvider<T> {
        String getDescription(T content);
    }

    private Context context;
    private List<T> items;
    private DescriptionProvider<T> provider;
    private boolean selectable;

    public CardSelectAdapter(Context context, List<T> items, DescriptionProvider<T> provider) {
        this.context = context;
        this.items = items;
        this.provider = provider;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so call setSelectable before the list is first
        // shown; changing it later can leave old rows in the other layout. Both platform layouts
        // contain android.R.id.text1.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(selectable
                ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(provider.getDescription(items.get(position)));
        return view;
    }
}
