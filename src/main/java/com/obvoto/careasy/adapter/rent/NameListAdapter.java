/*
 * Base adapter for lists that show one text row per item. Subclasses supply each row's label
 * through nameOf and may override isSelected, and getView uses both to fill and color the row. A
 * recycled row is reused when the list view passes one in.
 */
package com.obvoto.careasy.adapter.rent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;

import java.util.List;

/**
 * 一行一个名称的列表(区县名、热门城市名)
 */
abstract class NameListAdapter<T> extends BaseAdapter {

    private final Context context;
    protected final List<T> list;

    NameListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    abstract String nameOf(T item);

    boolean isSelected(T item) {
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_bank_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.bankname);
        name.setText(nameOf(list.get(position)));
        // Both colors are set on every call, blue for selected items and dark gray for others,
        // because a recycled row may still carry the previous item's color.
        name.setTextColor(isSelected(list.get(position)) ? 0xFF3FA9D8 : 0xFF333333);
        return convertView;
    }
}
