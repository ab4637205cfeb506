/*
 * Completed private orders. completed() returns true so the details page receives completed=true,
 * and bindButtons adds trace, pay or evaluate buttons on top of the base row. The base getView
 * hides every optional button before calling bindButtons, so this method only turns buttons on.
 * Pay and evaluate never both show: an unpaid order gets pay, and only a paid, unevaluated order
 * whose use type is not USE_TYPES[10] gets evaluate.
 */
package com.obvoto.careasy.adapter.orderstatus;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvoto.careasy.activity.privateapplycar.PayFeeDetailsActivity;
import com.obvoto.careasy.activity.privateapplycar.ServiceEvaluatePrivateActivity;
import com.obvoto.careasy.activity.privateapplycar.TracePrivateActivity;
import com.obvoto.careasy.bean.OrderBean;
import com.obvoto.careasy.constant.ApiConstants;

import java.util.List;

/**
 * 私务订单: 已完成列表。行里可看详情、行驶轨迹; 未支付(ispay 不为 "1")的订单可去支付,
 * 已支付且未评价(pjstatus 不为 "1")的订单可评价司机。自驾订单没有司机, 不评价。
 */
public class CompleteOrderAdapter extends PrivateOrderRows {

    public CompleteOrderAdapter(Context context, List<OrderBean> list) {
        super(context, list);
    }

    @Override
    protected boolean completed() {
        return true;
    }

    @Override
    protected void bindButtons(ViewHolder holder, final OrderBean order) {
        // Holds "true" or "false" as a string, true when the use type equals USE_TYPES[10]. Both
        // activities receive it as a string extra, and the evaluate check compares it against
        // "true".
        final String zijia = String.valueOf(ApiConstants.USE_TYPES[10].equals(order.getUsetype()));
        // Trace is shown for every completed order.
        holder.traceButton.setVisibility(View.VISIBLE);
        holder.traceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TracePrivateActivity.class);
                intent.putExtra("applyid", order.getId());
                intent.putExtra("carnos", order.getCarnos());
                intent.putExtra("zijiastatus", zijia);
                context.startActivity(intent);
            }
        });
        // Any ispay other than "1", including null, counts as unpaid.
        if (!"1".equals(order.getIspay())) {
            holder.payButton.setVisibility(View.VISIBLE);
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PayFeeDetailsActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("sn", order.getSn());
                    intent.putExtra("id", order.getId());
                    intent.putExtra("zijiastatus", zijia);
                    context.startActivity(intent);
                }
            });
        } else if (!"1".equals(order.getPjstatus()) && !"true".equals(zijia)) {
            holder.evaluateButton.setVisibility(View.VISIBLE);
            holder.evaluateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ServiceEvaluatePrivateActivity.class);
                    intent.putExtra("sn", order.getSn());
                    intent.putExtra("driverinfo", order.getDriverinfo());
                    context.startActivity(intent);
                }
            });
        }
    }
}
