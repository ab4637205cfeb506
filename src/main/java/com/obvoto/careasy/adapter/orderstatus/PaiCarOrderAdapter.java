/*
 * Dispatched private orders. Rows come from PrivateOrderRows with only the location button added.
 * Each notifyDataSetChanged tells an optional VisibilityListener whether the list is now empty.
 */
package com.obvoto.careasy.adapter.orderstatus;

import android.content.Context;

import com.obvoto.careasy.bean.OrderBean;

import java.util.List;

/**
 * 私务订单: 已派车列表。行里可看详情和车辆位置; 列表变空时通知页面显示空视图。
 */
public class PaiCarOrderAdapter extends PrivateOrderRows {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isGone);
    }

    private VisibilityListener visibilityListener;

    public PaiCarOrderAdapter(Context context, List<OrderBean> list) {
        super(context, list);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (visibilityListener != null) {
            // getCount treats a null list as empty. Nothing is reported before the first
            // notifyDataSetChanged, so the page must set its own initial state.
            visibilityListener.onVisibilityChanged(getCount() == 0);
        }
    }

    @Override
    protected void bindButtons(ViewHolder holder, OrderBean order) {
        showLocation(holder, order);
    }
}
