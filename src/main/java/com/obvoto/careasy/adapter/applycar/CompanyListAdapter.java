package com.obvoto.careasy.adapter.applycar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.model.LeaCompanyModel;
import java.util.ArrayList;
import java.util.List;

/** 租赁公司列表（按城市排好序的列表本身，不复制）。 */
public class CompanyListAdapter extends BaseAdapter {
    private final Context context;
    private final List<LeaCompanyModel> list;

    public CompanyListAdapter(Context context, List<LeaCompanyModel> list, String userId, String organId, String serverModel) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<LeaCompanyModel>();
    }

    public int getCount() { return list.size(); }
    public Object getItem(int i) { return list.get(i); }
    public long getItemId(int i) { return i; }

    public View getView(int position, View convertView, ViewGroup parent) {
        LeaCompanyModel item = list.get(position);
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        tv.setText((item.getCity() != null ? item.getCity() + "  " : "") + item.getCompanyname());
        return tv;
    }
}
