/*
 * Lists the people of the current department, one padded TextView each with real name and phone.
 * The list is kept by reference and must be non-null, since getCount calls size() on it directly.
 */
package com.obvoto.careasy.adapter.applycar.applyer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.bean.SelectApplyerBottomBean;

import java.util.List;

/** 当前部门的人员：姓名和电话，点一个人即选定。 */
public class ApplyerUserAdapter extends BaseAdapter {
    private List<SelectApplyerBottomBean> users;
    private Context context;

    public ApplyerUserAdapter(List<SelectApplyerBottomBean> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getCount() { return users.size(); }

    @Override
    public Object getItem(int position) { return users.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to TextView without a check, because every row here is created
        // as one.
        TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
        tv.setPadding(24, 24, 24, 24);
        tv.setTextSize(15);
        SelectApplyerBottomBean user = users.get(position);
        // A null phone shows as nothing after the gap, not as "null".
        tv.setText(user.getRealName() + "    " + (user.getPhone() == null ? "" : user.getPhone()));
        return tv;
    }
}
