package com.obvoto.careasy.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.OrderLogBean;

import java.util.List;

/**
 * 私务订单详情中的用车日志: 序号、内容、时间
 */
public class OrderLogAdapter extends BaseAdapter {

    private Context context;
    private List<OrderLogBean> list;

    public OrderLogAdapter(Context context, List<OrderLogBean> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_order_log_item, parent, false);
        }
        OrderLogBean log = list.get(position);
        ((TextView) convertView.findViewById(R.id.num)).setText(log.num);
        ((TextView) convertView.findViewById(R.id.content)).setText(log.getContent());
        ((TextView) convertView.findViewById(R.id.time)).setText(log.getDateCreated());
        return convertView;
    }
}
