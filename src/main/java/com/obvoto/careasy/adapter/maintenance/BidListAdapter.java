/*
 * Fills the shared maintenance order row with bids in progress and makes a tap open
 * BidingActivity.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.content.Intent;

import com.obvoto.careasy.activity.maintenance.BidingActivity;
import com.obvoto.careasy.bean.weibaobean.BidBean;

import java.util.List;

/**
 * 竞价中的维保单, 点击查看各维修厂的报价并选择
 */
public class BidListAdapter extends OrderRowAdapter<BidBean> {

    public BidListAdapter(Context context, List<BidBean> list) {
        super(context, list);
    }

    @Override
    String[] row(BidBean b) {
        // Keeps the order OrderRowAdapter reads: index 0 is the order number, then status, plate,
        // content, date and apply id.
        return new String[]{b.getSn(), b.getStatus(), b.getCarno(), b.getContent(), b.getDate_created(), b.getApply_id()};
    }

    @Override
    void open(BidBean item, Intent intent) {
        // Sets only the target class, because OrderRowAdapter has already put the extras on the
        // intent.
        intent.setClass(context, BidingActivity.class);
    }
}
