/*
 * Shows each DeptModel's name as a padded plain TextView row and reuses any recycled TextView.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.model.DeptModel;

import java.util.List;

/** 部门、人员下拉框：每项显示 DeptModel 的名称。 */
public class DeptListAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is a raw list, and every element must be a DeptModel or the cast in getView fails.
     */
    private List list;

    public DeptListAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() { return list.size(); }
    public Object getItem(int position) { return list.get(position); }
    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The instanceof check also covers a null convertView, and a new TextView is created then.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setPadding(16, 16, 16, 16);
        tv.setTextSize(15);
        tv.setText(((DeptModel) list.get(position)).getName());
        return tv;
    }
}
