/*
 * Base for list adapters that use one row layout: it inflates a row only when none is recycled and
 * hands it, with the item at that position, to the subclass's bind.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表共用: 按布局生成行, 由 bind 填内容
 */
public abstract class RowAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final List<T> mList;
    private final int layout;

    protected RowAdapter(Context context, List<T> list, int layout) {
        mContext = context;
        mList = list;
        this.layout = layout;
    }

    /**
     * This is called for every shown row, new or recycled, so it must set every view it touches.
     */
    protected abstract void bind(View row, T item);

    @Override
    public int getCount() {
        // A null list shows as empty.
        return mList == null ? 0 : mList.size();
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
        if (convertView == null) {
            // The row is inflated against the parent without attaching, so the root's layout
            // params are kept.
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        bind(convertView, mList.get(position));
        return convertView;
    }
}
