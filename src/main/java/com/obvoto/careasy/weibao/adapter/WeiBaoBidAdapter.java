/*
 * Renders two kinds of row in one layout, told apart by runtime type: a quote row for a
 * WeiBaoBidBean and an order row for anything else. Tapping an order row builds quote beans from
 * the order's priced sub-orders and hands them to the quote list screen. The finished flag hides
 * the checkboxes and is forwarded to both the quote list and the quote detail screen.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.activity.WeiBaoBidActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoBidDetailActivity;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoBidBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价列表两种行: 维保单(WeiBaoApplyOrderBean, 点击看各厂报价)与一家厂的报价(WeiBaoBidBean, 勾选跟随 choosed,
 * "报价明细"看明细); finished 为已选定(只看不选)
 */
public class WeiBaoBidAdapter extends SimpleListAdapter<Object> {

    private final boolean finished;

    /**
     * The unchecked cast lets callers pass a list of either bean type; the element type is checked
     * per row in bind instead.
     */
    @SuppressWarnings("unchecked")
    public WeiBaoBidAdapter(Context context, List<?> list, boolean finished) {
        super(context, (List<Object>) list, R.layout.car_easy_bid_item);
        this.finished = finished;
    }

    @Override
    void bind(View row, Object item, int position) {
        CheckBox cb = (CheckBox) row.findViewById(R.id.cb);
        // On a quote row the checkbox mirrors choosed, and the name gets the win suffix only when
        // win is YES. A null cost or day count shows empty text instead of the word null plus a
        // unit.
        if (item instanceof WeiBaoBidBean) {
            final WeiBaoBidBean bid = (WeiBaoBidBean) item;
            cb.setVisibility(finished ? View.GONE : View.VISIBLE);
            cb.setChecked(bid.isChoosed());
            text(row, R.id.tv_factory, bid.getRepairOrganName() + ("YES".equals(bid.getWin()) ? context.getString(R.string.maint_win) : ""));
            text(row, R.id.tv_price, bid.getCost() == null ? "" : bid.getCost() + context.getString(R.string.yuan));
            text(row, R.id.tv_days, bid.getCompleteDays() == null ? "" : context.getString(R.string.finishdaymsg1) + bid.getCompleteDays() + context.getString(R.string.finishdaymsg2));
            row.findViewById(R.id.tv_detail).setVisibility(View.VISIBLE);
            row.findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeiBaoBidDetailActivity.start(context, bid.getApplyOrderId(), finished);
                }
            });
            // Return here because rows are recycled: the order branch below resets the checkbox
            // and detail-link visibility that an earlier quote row may have left visible.
            return;
        }
        // Any item that is not a WeiBaoBidBean is taken to be an order; any other type would throw
        // ClassCastException here.
        final WeiBaoApplyOrderBean order = (WeiBaoApplyOrderBean) item;
        cb.setVisibility(View.GONE);
        text(row, R.id.tv_factory, context.getString(R.string.no) + order.getApplySn());
        text(row, R.id.tv_price, order.getApplyCarDTO() == null ? "" : order.getApplyCarDTO().getCarNo());
        text(row, R.id.tv_days, order.getDateCreated());
        row.findViewById(R.id.tv_detail).setVisibility(View.GONE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<WeiBaoBidBean> bids = new ArrayList<>();
                if (order.getApplyOrderList() != null) {
                    for (WeiBaoApplyOrderBean.ApplyOrderListBean o : order.getApplyOrderList()) {
                        // Only sub-orders with priceStatus YES become quotes. Cost and
                        // completeDays stay unset, so these beans carry ids, name and win only,
                        // and a null sub-list sends an empty list.
                        if ("YES".equals(o.getPriceStatus())) {
                            WeiBaoBidBean bid = new WeiBaoBidBean();
                            bid.setApplyId(o.getApplyId());
                            bid.setApplyOrderId(o.getApplyOrderId());
                            bid.setRepairOrganName(o.getRepairOrganName());
                            bid.setWin(o.getWin());
                            bids.add(bid);
                        }
                    }
                }
                WeiBaoBidActivity.start(context, order.getApplySn(), finished, bids);
            }
        });
    }
}
