/*
 * Shows the user's maintenance orders using the shared order-row helper, and opens the detail
 * screen when a row is tapped.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.View;

import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.activity.WeiBaoShenHeDetailActivity;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;

import java.util.List;

/**
 * 我的维保订单; 点击看详情, 新申请的单可修改或撤销
 */
public class OrderListAdapter extends SimpleListAdapter<WeiBaoApplyOrderBean> {

    public OrderListAdapter(Context context, List<WeiBaoApplyOrderBean> list) {
        super(context, list, R.layout.car_easy_maint_order_item);
    }

    @Override
    void bind(View row, final WeiBaoApplyOrderBean item, int position) {
        order(row, context, item.getApplySn(), item.getStatus(), item.getApplyCarDTO(), item.getApplyRealName(), item.getDateCreated());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only orders in NEWAPPLY status pass true in the two isNew slots of start. The
                // other flags and the empty string are the same for every row.
                boolean isNew = "NEWAPPLY".equals(item.getStatus());
                WeiBaoShenHeDetailActivity.start(context, item.getApplyId(), item.getTaskId(), false, true, isNew, "", isNew);
            }
        });
    }
}
