/*
 * Lists the user's bank cards with the bank name and a masked number that keeps only the last four
 * characters.
 */
package com.obvoto.careasy.adapter.bankcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.BankCardBean;

import java.util.List;

/**
 * 我的银行卡: 银行名称和卡号(只显示末四位)
 */
public class BankCardAdapter extends BaseAdapter {

    private Context context;
    private List<BankCardBean> list;

    public BankCardAdapter(Context context, List<BankCardBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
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
            // Inflated without attaching to the parent; recycled rows keep this layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_bank_card_item, parent, false);
        }
        BankCardBean card = list.get(position);
        // A null card number is treated as empty. Only numbers longer than four characters are
        // cut: "123456789" shows "**** **** **** 6789", while "123" or "" is shown whole after the
        // stars.
        String no = card.getCardno() == null ? "" : card.getCardno();
        ((TextView) convertView.findViewById(R.id.bankname)).setText(card.getBankname());
        ((TextView) convertView.findViewById(R.id.cardno)).setText("**** **** **** " + (no.length() > 4 ? no.substring(no.length() - 4) : no));
        return convertView;
    }
}
