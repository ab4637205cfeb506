/*
 * Lists district names with the bank item layout, colouring the selected district blue and the
 * others dark grey. Selection is read from each bean, so callers change it on the beans and then
 * refresh the adapter.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.DistrictBean;

import java.util.List;

/**
 * 自驾选门店页的区县列表, 选中的区县高亮
 */
public class DistrictListAdapter extends BaseAdapter {

    private Context context;
    private List<DistrictBean> list;

    public DistrictListAdapter(Context context, List<DistrictBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem still needs a real list.
        return list == null ? 0 : list.size();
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
        if (convertView == null) {
            // The row is inflated against the parent without attaching, so the root's layout
            // params are kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_bank_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.bankname);
        name.setText(list.get(position).getDistrictName());
        // The colour is set on every bind, so a recycled row never keeps an old highlight.
        name.setTextColor(list.get(position).isSelected() ? 0xFF3FA9D8 : 0xFF333333);
        return convertView;
    }
}
