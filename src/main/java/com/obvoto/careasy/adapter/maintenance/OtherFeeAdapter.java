/*
 * Cost list for other fees that reuses CostAdapter's rows with the rebate link turned off.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;

import com.obvoto.careasy.activity.maintenance.OtherFeeCallback;
import com.obvoto.careasy.bean.weibaobean.CostBean;

import java.util.List;

/**
 * 其他费用列表(无返利)
 */
public class OtherFeeAdapter extends CostAdapter {

    public OtherFeeAdapter(Context context, List<? extends CostBean> list, OtherFeeCallback callback) {
        super(context, list);
    }

    @Override
    boolean hasRebate() {
        // Returning false hides the rebate link on every row, so onRebate is never reached from a
        // click.
        return false;
    }

    @Override
    void onRebate(String title, String msg) {
    }
}
