/*
 * Shared base for the order lists. bind fills one row from a RefuelingMyOrderBean and wires its
 * click to openDetail, which subclasses override to pass a removal or reload callback. Status text
 * comes from OilStatusCache and its colour from OrderStatusStyler, so status names appear only
 * once that cache holds the map; until then rows show "--". detailStatus turns the order status
 * into the code the detail screen receives.
 */
package com.obvoto.careasy.refueling.main.adapter.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.RowAdapter;
import com.obvoto.careasy.refueling.main.activity.RefuelingOrderDetailActivity;
import com.obvoto.careasy.refueling.main.bean.RefuelingMyOrderBean;
import com.obvoto.careasy.refueling.main.cache.OilStatusCache;
import com.obvoto.careasy.refueling.main.util.OrderStatusStyler;

import java.util.List;

/**
 * 我的加油单各列表共用的行：单号、状态、车牌与事由、时间、金额（已完成为实付，其余为申请金额）；
 * 点一行进入详情，详情的状态码由单据状态决定
 */
class OrderListAdapter extends RowAdapter<RefuelingMyOrderBean> {

    // 子类 AllOrderAdapter、RefuelingAdapter 用这两个名字
    protected Context context;
    protected List<RefuelingMyOrderBean> orders;

    OrderListAdapter(Context context, List<RefuelingMyOrderBean> orders) {
        super(context, orders, R.layout.car_easy_refueling_order_item);
        this.context = context;
        this.orders = orders;
    }

    /** 详情页状态码：待审核 3，待加油与退回 4，已完成 5 */
    static int detailStatus(String status) {
        // Any status other than NEWAPPLY and FINISH maps to 4, including null or unknown codes;
        // e.g. "SENDBACK" gives 4 and "FINISH" gives 5.
        if ("NEWAPPLY".equals(status)) {
            return 3;
        }
        return "FINISH".equals(status) ? 5 : 4;
    }

    /** 打开详情；可移除的列表传入 removeCallback */
    protected void openDetail(RefuelingMyOrderBean order) {
        RefuelingOrderDetailActivity.start(context, order.getOilId(), true, detailStatus(order.getStatus()));
    }

    @Override
    protected void bind(View view, final RefuelingMyOrderBean order) {
        // finished decides which pair of fields the row shows: oilTime and oilFee for FINISH, the
        // apply time and apply fee otherwise.
        boolean finished = "FINISH".equals(order.getStatus());
        ((TextView) view.findViewById(R.id.item_sn)).setText(context.getString(R.string.car_easy_refueling_order_sn, order.getOilNo()));
        TextView statusTv = (TextView) view.findViewById(R.id.item_status);
        statusTv.setText(OilStatusCache.getInstance().getOrderStatusText(context, order.getStatus()));
        OrderStatusStyler.styleOrderStatus(context, statusTv, order.getStatus());
        ((TextView) view.findViewById(R.id.item_car)).setText(order.getCarNo());
        ((TextView) view.findViewById(R.id.item_time)).setText(finished ? order.getOilTime() : order.getApplyOilTime());
        String fee = finished ? order.getOilFee() : order.getApplyOilFee();
        // A fee of exactly "0" shows the full-tank text instead of an amount. An empty or null fee
        // shows "--" inside the amount format, and e.g. "200" is shown through
        // car_easy_refueling_order_money.
        if ("0".equals(fee)) {
            ((TextView) view.findViewById(R.id.item_money)).setText(R.string.oil_money_full);
        } else {
            ((TextView) view.findViewById(R.id.item_money)).setText(context.getString(R.string.car_easy_refueling_order_money,
                    TextUtils.isEmpty(fee) ? "--" : fee));
        }
        // The listener is set on every bind, so a recycled row opens the order it now shows.
        // openDetail is called virtually, so the subclass overrides take effect.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(order);
            }
        });
    }
}
