/*
 * Uses the shared order row and the default detail opening unchanged, with no removal or reload
 * callback.
 */
package com.obvoto.careasy.refueling.main.adapter.order;

import android.content.Context;

import com.obvoto.careasy.refueling.main.bean.RefuelingMyOrderBean;

import java.util.List;

/**
 * 待审核的加油单
 */
public class CheckingAdapter extends OrderListAdapter {

    public CheckingAdapter(Context context, List<RefuelingMyOrderBean> orders) {
        super(context, orders);
    }
}
