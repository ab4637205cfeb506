/*
 * Lists the sub-departments of the current department, one padded row each with the name and a
 * trailing "  >" marker. The list must be non-null and is read by reference.
 */
package com.obvoto.careasy.adapter.applycar.applyer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.bean.DeptBaseBean;

import java.util.List;

/** 当前部门的下级部门，点一个进入该部门。 */
public class DeptListAdapter extends BaseAdapter {
    private List<DeptBaseBean> depts;
    private Context context;

    public DeptListAdapter(List<DeptBaseBean> depts, Context context) {
        this.depts = depts;
        this.context = context;
    }

    @Override
    public int getCount() { return depts.size(); }

    @Override
    public Object getItem(int position) { return depts.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast straight to TextView, since every row is built as one.
        TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
        tv.setPadding(24, 24, 24, 24);
        tv.setTextSize(15);
        tv.setText(depts.get(position).getDeptName() + "  >");
        return tv;
    }
}
