/*
 * Shows the selected drivers' names as padded text rows over the caller's list, which
 * getSelectedDrivers hands back as is.
 */
package com.obvoto.careasy.adapter.applycar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.model.DriverModel;
import java.util.ArrayList;
import java.util.List;

/** 已选司机（显示姓名）。 */
public class DriverAdapter extends BaseAdapter {
    private final Context context;
    private final List<DriverModel> list;

    public DriverAdapter(Context context, List<DriverModel> list) {
        this.context = context;
        // A null list becomes an empty one, so the count is zero.
        this.list = list != null ? list : new ArrayList<DriverModel>();
    }

    /** 这里显示的就是已选的司机。 */
    public List<DriverModel> getSelectedDrivers(Context context) { return list; }

    public int getCount() { return list.size(); }
    public Object getItem(int i) { return list.get(i); }
    public long getItemId(int i) { return i; }

    public View getView(int position, View convertView, ViewGroup parent) {
        DriverModel item = list.get(position);
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        tv.setText(item.getDriverName());
        return tv;
    }
}
