/*
 * Cost list for auto parts that sends rebate taps to an AutoPartRebateListener. A settings map can
 * hide every rebate link.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;

import com.obvoto.careasy.weibao.activity.AutoPartRebateListener;
import com.obvoto.careasy.weibao.bean.WeiBaoCostBean;

import java.util.List;
import java.util.Map;

/**
 * 报价明细的配件; hideRate 的 switchValue 为 YES 时不显示返利
 */
public class AutoPartAdapter extends CostListAdapter {

    private final AutoPartRebateListener listener;
    private final boolean hide;

    public AutoPartAdapter(Context context, List<WeiBaoCostBean> list, AutoPartRebateListener listener, Map<String, Object> hideRate) {
        // The parent's repair listener is passed as null; onRebate is overridden below, so the
        // parent's version is not reached.
        super(context, list, null);
        this.listener = listener;
        // Rebates are hidden only when switchValue is exactly the string YES. A null map or any
        // other value leaves them shown.
        this.hide = hideRate != null && "YES".equals(hideRate.get("switchValue"));
    }

    @Override
    boolean showRebate(WeiBaoCostBean item) {
        return !hide && super.showRebate(item);
    }

    @Override
    void onRebate(WeiBaoCostBean item) {
        listener.onShowRebate(item.getRebate(), item.getRate());
    }
}
