/*
 * Lists my maintenance orders by status with the same six fields as the review lists, and a tap
 * opens HistoryOrderActivity with no extra data added here.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.content.Intent;

import com.obvoto.careasy.activity.maintenance.HistoryOrderActivity;
import com.obvoto.careasy.bean.weibaobean.StatusBean;

import java.util.List;

/**
 * 我的维保订单(按状态), 点击查看订单详情
 */
public class StatusListAdapter extends OrderRowAdapter<StatusBean> {

    public StatusListAdapter(Context context, List<StatusBean> list) {
        super(context, list);
    }

    @Override
    String[] row(StatusBean b) {
        return new String[]{b.getSn(), b.getStatus(), b.getCarno(), b.getContent(), b.getDate_created(), b.getApply_id()};
    }

    @Override
    void open(StatusBean item, Intent intent) {
        intent.setClass(context, HistoryOrderActivity.class);
    }
}
