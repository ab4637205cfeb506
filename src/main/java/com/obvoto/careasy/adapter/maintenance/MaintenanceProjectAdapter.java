/*
 * Shows common repair and service items in the platform's multiple-choice row, with each check
 * mark taken from the bean's flag.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obvoto.careasy.bean.weibaobean.WeiBaoProjectBean;

import java.util.List;

/**
 * 常用维修/保养项目列表, 勾选状态跟随 flag(点击由页面处理)
 */
public class MaintenanceProjectAdapter extends BaseAdapter {

    private final Context context;
    private final List<WeiBaoProjectBean> list;

    public MaintenanceProjectAdapter(Context context, List<WeiBaoProjectBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
        // Assumes any recycled view is the CheckedTextView created below; a null convertView leads
        // to inflation.
        CheckedTextView view = (CheckedTextView) convertView;
        if (view == null) {
            // Relies on the platform multiple-choice layout's root being a CheckedTextView, which
            // makes the cast valid.
            view = (CheckedTextView) View.inflate(context, android.R.layout.simple_list_item_multiple_choice, null);
        }
        view.setText(list.get(position).getName());
        // Takes the check state from the bean rather than the ListView's choice mode and sets it
        // again on every bind.
        view.setChecked(list.get(position).isFlag());
        return view;
    }
}
