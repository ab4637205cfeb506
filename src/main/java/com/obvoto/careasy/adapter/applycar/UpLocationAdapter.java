/*
 * Shows each pick-up location model as a padded TextView row with its address. The list is held by
 * reference, so edits by the caller appear once notifyDataSetChanged runs.
 */
package com.obvoto.careasy.adapter.applycar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.bean.UpLocationModel;
import java.util.ArrayList;
import java.util.List;

/** 常用上车地点列表。 */
public class UpLocationAdapter extends BaseAdapter {
    private final Context context;
    private final List<UpLocationModel> list;

    public UpLocationAdapter(Context context, List<UpLocationModel> list) {
        this.context = context;
        // Null is replaced by an empty list, giving zero rows instead of a failure on size().
        this.list = list != null ? list : new ArrayList<UpLocationModel>();
    }

    public int getCount() { return list.size(); }
    public Object getItem(int i) { return list.get(i); }
    public long getItemId(int i) { return i; }

    public View getView(int position, View convertView, ViewGroup parent) {
        UpLocationModel item = list.get(position);
        // Only a TextView is recycled; any other view is discarded for a fresh one.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        tv.setText(item.getAddress());
        return tv;
    }
}
