/*
 * Binds each RefuelingCheckBean to a row showing the order number, status, car with driver, apply
 * time and amount. A tap anywhere on the row opens the order detail page. The status text comes
 * from OilStatusCache and its styling from OrderStatusStyler, both keyed by the bean's status.
 */
package com.obvoto.careasy.refueling.main.adapter.check;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.RowAdapter;
import com.obvoto.careasy.refueling.main.activity.RefuelingOrderDetailActivity;
import com.obvoto.careasy.refueling.main.bean.RefuelingCheckBean;
import com.obvoto.careasy.refueling.main.cache.OilStatusCache;
import com.obvoto.careasy.refueling.main.util.OrderStatusStyler;

import java.util.List;

/**
 * 已审核的加油申请；点一行查看审核结果（状态 2）
 */
public class CheckedAdapter extends RowAdapter<RefuelingCheckBean> {

    // 子类 UnCheckedAdapter 用这两个名字
    protected Context context;
    /**
     * The same list instance that was passed to the parent, kept here for subclasses.
     */
    protected List<RefuelingCheckBean> list;

    public CheckedAdapter(Context context, List<RefuelingCheckBean> list) {
        super(context, list, R.layout.car_easy_refueling_order_item);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void bind(View view, final RefuelingCheckBean bean) {
        ((TextView) view.findViewById(R.id.item_sn)).setText(context.getString(R.string.car_easy_refueling_order_sn, bean.getOilNo()));
        TextView statusTv = (TextView) view.findViewById(R.id.item_status);
        // Text and style are both set from the same status value, so the label and its colour
        // always match.
        statusTv.setText(OilStatusCache.getInstance().getCheckStatusText(context, bean.getStatus()));
        OrderStatusStyler.styleCheckStatus(context, statusTv, bean.getStatus());
        ((TextView) view.findViewById(R.id.item_car)).setText(bean.getCarNo() + "  " + bean.getDriverName());
        ((TextView) view.findViewById(R.id.item_time)).setText(bean.getApplyOilTime());
        ((TextView) view.findViewById(R.id.item_money)).setText(context.getString(R.string.car_easy_refueling_order_money, bean.getApplyOilFee()));
        // Set on every bind, replacing any earlier listener on the same view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the oil id to identify the order, not the order number shown in the row.
                RefuelingOrderDetailActivity.start(context, bean.getOilId(), false, 2);
            }
        });
    }
}
