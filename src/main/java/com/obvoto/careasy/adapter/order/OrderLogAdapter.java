/*
 * Usage log rows for a private order's details. Each OrderLogBean's sequence number, content and
 * creation time are bound into car_easy_rent_order_log_item through RowAdapter.
 */
package com.obvoto.careasy.adapter.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.RowAdapter;
import com.obvoto.careasy.bean.OrderLogBean;

import java.util.List;

/**
 * 私务订单详情中的用车日志: 序号、内容、时间
 */
public class OrderLogAdapter extends RowAdapter<OrderLogBean> {

    public OrderLogAdapter(Context context, List<OrderLogBean> list) {
        super(context, list, R.layout.car_easy_rent_order_log_item);
    }

    /**
     * The sequence number is read from the public num field rather than a getter.
     */
    @Override
    protected void bind(View row, OrderLogBean log) {
        ((TextView) row.findViewById(R.id.num)).setText(log.num);
        ((TextView) row.findViewById(R.id.content)).setText(log.getContent());
        ((TextView) row.findViewById(R.id.time)).setText(log.getDateCreated());
    }
}
