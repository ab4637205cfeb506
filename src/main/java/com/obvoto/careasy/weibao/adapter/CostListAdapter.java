/*
 * Fills each cost row with numbered content, a quantity and a price, and shows a rebate link only
 * for items that have rebate text. showRebate and onRebate are package-level hooks that subclasses
 * override to hide the link or send its taps elsewhere.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.activity.RepairRebateListener;
import com.obvoto.careasy.weibao.bean.WeiBaoCostBean;

import java.util.List;

/**
 * 报价明细的维修项目; 有返利的行显示"返利", 点击交给 RepairRebateListener
 */
public class CostListAdapter extends SimpleListAdapter<WeiBaoCostBean> {

    private final RepairRebateListener listener;

    public CostListAdapter(Context context, List<WeiBaoCostBean> list, RepairRebateListener listener) {
        super(context, list, R.layout.car_easy_maint_cost_item);
        this.listener = listener;
    }

    /** 返利是否显示(配件可按设置隐藏) */
    boolean showRebate(WeiBaoCostBean item) {
        // Null or empty rebate text hides the link.
        return !TextUtils.isEmpty(item.getRebate());
    }

    void onRebate(WeiBaoCostBean item) {
        listener.onShowRebate(item.getRebate(), item.getRate());
    }

    @Override
    void bind(View row, final WeiBaoCostBean item, int position) {
        text(row, R.id.tv_content, (position + 1) + "." + item.getContent());
        text(row, R.id.tv_number, "x" + item.getNumber());
        // The price is followed by the yuan label string, so 120 shows as 120 with that label
        // appended.
        text(row, R.id.tv_cost, item.getCost() + context.getString(R.string.yuan));
        View rebate = row.findViewById(R.id.tv_rebate);
        rebate.setVisibility(showRebate(item) ? View.VISIBLE : View.GONE);
        // The click listener is set again on every bind. Rows are recycled by SimpleListAdapter,
        // and an old listener would otherwise report the previous item.
        rebate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRebate(item);
            }
        });
    }
}
