/*
 * Cost list for repair items. Rebate clicks arrive through onRebate and are passed unchanged to
 * the RepairCallback given at construction.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;

import com.obvoto.careasy.activity.maintenance.RepairCallback;
import com.obvoto.careasy.bean.weibaobean.CostBean;

import java.util.List;

/**
 * 维修项目费用列表, 点击返利交给 RepairCallback
 */
public class RepairAdapter extends CostAdapter {

    private final RepairCallback callback;

    public RepairAdapter(Context context, List<? extends CostBean> list, RepairCallback callback) {
        super(context, list);
        this.callback = callback;
    }

    @Override
    void onRebate(String title, String msg) {
        // The callback is called with no null check, so the constructor needs a non-null callback.
        callback.onRebate(title, msg);
    }
}
