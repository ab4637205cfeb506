/*
 * Cost list for parts. Rebate clicks arrive through onRebate and are passed unchanged to the
 * PartRebateListener given at construction.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;

import com.obvoto.careasy.activity.maintenance.PartRebateListener;
import com.obvoto.careasy.bean.weibaobean.CostBean;

import java.util.List;

/**
 * 配件费用列表, 点击返利交给 PartRebateListener
 */
public class PartAdapter extends CostAdapter {

    private final PartRebateListener callback;

    public PartAdapter(Context context, List<? extends CostBean> list, PartRebateListener callback) {
        super(context, list);
        this.callback = callback;
    }

    @Override
    void onRebate(String title, String msg) {
        // The callback is called with no null check, so the constructor needs a non-null listener.
        callback.onRebate(title, msg);
    }
}
