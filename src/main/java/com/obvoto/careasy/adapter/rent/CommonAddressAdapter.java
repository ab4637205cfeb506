/*
 * Common address list for private car use, shown in the bank item layout. Each row reuses that
 * layout's bankname TextView for the address.
 */
package com.obvoto.careasy.adapter.rent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CommonAddressBean;

import java.util.List;

/**
 * 私务用车的常用地址列表
 */
public class CommonAddressAdapter extends BaseAdapter {

    private Context context;
    private List<CommonAddressBean> list;

    public CommonAddressAdapter(Context context, List<CommonAddressBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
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
            // Inflated only when there is no recycled view. The text is rebound on every call, so
            // a reused row shows its new address.
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_bank_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.bankname)).setText(list.get(position).getAddress());
        return convertView;
    }
}
