/*
 * Lists people found by a name search as TextView rows built in code, each showing the real name,
 * department and phone separated by spaces.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.bean.SelectApplyerBottomBean;

import java.util.List;

/** 按姓名搜到的人员：姓名、部门和电话。 */
public class ApplyerSearchAdapter extends BaseAdapter {
    private List<SelectApplyerBottomBean> applyers;
    private Context context;

    public ApplyerSearchAdapter(List<SelectApplyerBottomBean> applyers, Context context) {
        this.applyers = applyers;
        this.context = context;
    }

    @Override
    public int getCount() { return applyers.size(); }

    @Override
    public Object getItem(int position) { return applyers.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView because this adapter only ever creates
        // TextViews.
        TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
        tv.setPadding(24, 24, 24, 24);
        tv.setTextSize(15);
        SelectApplyerBottomBean a = applyers.get(position);
        // A missing department object, a missing department name or a null phone each show as
        // empty text. The real name is concatenated as it is, so a null name prints "null".
        String dept = a.getDeptBaseDTO() == null || a.getDeptBaseDTO().getDeptName() == null ? "" : a.getDeptBaseDTO().getDeptName();
        tv.setText(a.getRealName() + "    " + dept + "    " + (a.getPhone() == null ? "" : a.getPhone()));
        return tv;
    }
}
