/*
 * In-service private orders: the shared PrivateOrderRows row plus the location button. Unlike the
 * dispatched list, it has no empty-list callback.
 */
package com.obvoto.careasy.adapter.orderstatus;

import android.content.Context;

import com.obvoto.careasy.bean.OrderBean;

import java.util.List;

/**
 * 私务订单: 服务中列表。行里可看详情和车辆实时位置。
 */
public class ServiceOrderAdapter extends PrivateOrderRows {

    public ServiceOrderAdapter(Context context, List<OrderBean> list) {
        super(context, list);
    }

    @Override
    protected void bindButtons(ViewHolder holder, OrderBean order) {
        showLocation(holder, order);
    }
}
