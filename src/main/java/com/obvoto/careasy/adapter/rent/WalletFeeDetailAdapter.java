/*
 * Shows deposit detail entries as rows of type, time and amount, reusing a recycled row when one
 * is passed in. The list is read on every call, so changes to it appear once the adapter is told
 * to refresh.
 */
package com.obvoto.careasy.adapter.rent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.WalletFeeDetailBean;

import java.util.List;

/**
 * 押金明细列表: 类型、时间和金额
 */
public class WalletFeeDetailAdapter extends BaseAdapter {

    private Context context;
    private List<WalletFeeDetailBean> list;

    public WalletFeeDetailAdapter(Context context, List<WalletFeeDetailBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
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
        // Inflated only when no recycled row is given; otherwise every field below is overwritten
        // for the new item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_feeflow_item, parent, false);
        }
        // The sn field is set to empty text on every call, so a recycled row keeps no serial text
        // from the item it showed before.
        WalletFeeDetailBean detail = list.get(position);
        ((TextView) convertView.findViewById(R.id.type)).setText(detail.getType());
        ((TextView) convertView.findViewById(R.id.sn)).setText("");
        ((TextView) convertView.findViewById(R.id.time)).setText(detail.getTime());
        ((TextView) convertView.findViewById(R.id.money)).setText(detail.getMoney());
        return convertView;
    }
}
