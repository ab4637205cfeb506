/*
 * Draws the department breadcrumb with one cell per level from root to current. Earlier levels are
 * marked as links and the last is shown plain.
 */
package com.obvoto.careasy.adapter.applycar.applyer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.bean.DeptBaseBean;

import java.util.List;

/** 选申请人页面顶部的部门路径：从根部门到当前部门，点其中一级回到那一级。 */
public class DeptPathAdapter extends BaseAdapter {
    private List<DeptBaseBean> path;
    private Context context;

    public DeptPathAdapter(List<DeptBaseBean> path, Context context) {
        this.path = path;
        this.context = context;
    }

    @Override
    public int getCount() { return path.size(); }

    @Override
    public Object getItem(int position) { return path.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
        tv.setPadding(16, 16, 16, 16);
        // Only the final position is the current department: with three levels, positions 0 and 1
        // get " >" and the link colour, while position 2 gets neither and the dark colour.
        boolean last = position == path.size() - 1;
        tv.setText(path.get(position).getDeptName() + (last ? "" : " >"));
        tv.setTextColor(last ? 0xFF333333 : 0xFF1E88E5);
        return tv;
    }
}
