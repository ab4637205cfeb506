/*
 * Cost list for other fees that sends rebate taps to an OtherFeeRebateListener instead of the
 * parent's listener.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;

import com.obvoto.careasy.weibao.activity.OtherFeeRebateListener;
import com.obvoto.careasy.weibao.bean.WeiBaoCostBean;

import java.util.List;

/**
 * 报价明细的其他费用
 */
public class OtherFeeAdapter extends CostListAdapter {

    private final OtherFeeRebateListener listener;

    public OtherFeeAdapter(Context context, List<WeiBaoCostBean> list, OtherFeeRebateListener listener) {
        // The parent listener is passed as null; the onRebate override below keeps it from being
        // reached.
        super(context, list, null);
        this.listener = listener;
    }

    @Override
    void onRebate(WeiBaoCostBean item) {
        listener.onShowRebate(item.getRebate(), item.getRate());
    }
}
