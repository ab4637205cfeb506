/*
 * Lists the repair shops on an order as numbered single-line rows. When showState is set, each
 * name gets a suffix for a winning bid or a submitted quote.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;

import java.util.List;

/**
 * 维保单的维修厂; showState 为真时标出已报价与中标
 */
public class ApplyOrderAdapter extends SimpleListAdapter<WeiBaoApplyOrderBean.ApplyOrderListBean> {

    private final boolean showState;

    public ApplyOrderAdapter(Context context, List<WeiBaoApplyOrderBean.ApplyOrderListBean> list, boolean showState) {
        super(context, list, android.R.layout.simple_list_item_1);
        this.showState = showState;
    }

    @Override
    void bind(View row, WeiBaoApplyOrderBean.ApplyOrderListBean item, int position) {
        String name = (position + 1) + "." + item.getRepairOrganName();
        // The win is checked first, so a shop that both quoted and won shows only the win label.
        // Numbering starts at 1, so position 0 is prefixed with "1.".
        if (showState && "YES".equals(item.getWin())) {
            name += context.getString(R.string.maint_win);
        } else if (showState && "YES".equals(item.getPriceStatus())) {
            name += context.getString(R.string.weibao_quoted);
        }
        ((TextView) row).setText(name);
    }
}
