/*
 * Binds acceptance orders to the shared order-row header and opens the acceptance detail screen on
 * tap, passing the apply id, the order id and four flags derived from isHistory.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.View;

import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.activity.WeiBaoYanShouDetailActivity;
import com.obvoto.careasy.weibao.bean.WeiBaoOrderBean;

import java.util.List;

/**
 * 待验收/已验收的维保单; 已验收(isHistory)的可评价或查看评价
 */
public class WeiBaoOrderAdapter extends SimpleListAdapter<WeiBaoOrderBean> {

    private final boolean isHistory;

    public WeiBaoOrderAdapter(Context context, List<WeiBaoOrderBean> list, boolean isHistory) {
        super(context, list, R.layout.car_easy_maint_order_item);
        this.isHistory = isHistory;
    }

    @Override
    void bind(View row, final WeiBaoOrderBean item, int position) {
        order(row, context, item.getApplySn(), item.getStatus(), item.getApplyCarDTO(), item.getApplyRealName(), item.getDateCreated());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing order DTO gives an empty order id rather than a null dereference.
                String orderId = item.getApplyOrderDTO() == null ? "" : item.getApplyOrderDTO().getApplyOrderId();
                // For a pending list (isHistory false) the last four flags are true, true, false,
                // false; for history they are false, true, true, true.
                WeiBaoYanShouDetailActivity.start(context, item.getApplyId(), orderId, !isHistory, true, isHistory, isHistory);
            }
        });
    }
}
