/*
 * Adds nothing to the shared order row; the parent picks actual fee and refuel time when the
 * status is FINISH.
 */
package com.obvoto.careasy.refueling.main.adapter.order;

import android.content.Context;

import com.obvoto.careasy.refueling.main.bean.RefuelingMyOrderBean;

import java.util.List;

/**
 * 已完成的加油单（显示实付金额与加油时间）
 */
public class FinishAdapter extends OrderListAdapter {

    public FinishAdapter(Context context, List<RefuelingMyOrderBean> orders) {
        super(context, orders);
    }
}
