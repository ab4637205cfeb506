package com.obvoto.careasy.adapter.payfee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.PayFeeBean;

import java.util.List;

/**
 * 费用明细: 每辆车一行, 车牌、车型、司机, 起步费、里程费、时长费、超出费用与合计
 */
public class PayFeeListAdapter extends BaseAdapter {

    private Context context;
    private List<PayFeeBean> list;

    public PayFeeListAdapter(Context context, List<PayFeeBean> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_payfee_item, parent, false);
        }
        PayFeeBean fee = list.get(position);
        ((TextView) convertView.findViewById(R.id.carno)).setText(text(fee.getCarno()) + " " + text(fee.getCartype()));
        ((TextView) convertView.findViewById(R.id.drivername)).setText(text(fee.getDrivername()) + " " + text(fee.getDriverphone()));
        ((TextView) convertView.findViewById(R.id.base_fee)).setText("起步费：" + text(fee.getBase_fee()) + "元");
        ((TextView) convertView.findViewById(R.id.mile_fee)).setText("里程费：" + text(fee.getMile_fee()) + "元（" + text(fee.getTotalmile()) + "公里）");
        ((TextView) convertView.findViewById(R.id.time_fee)).setText("时长费：" + text(fee.getTime_fee()) + "元");
        ((TextView) convertView.findViewById(R.id.outfee)).setText("超出费用：" + text(fee.getOutfee()) + "元");
        ((TextView) convertView.findViewById(R.id.totalfee)).setText("合计：" + text(fee.getTotalfee()) + "元");
        return convertView;
    }

    private static String text(String s) {
        return s == null ? "0" : s;
    }
}
