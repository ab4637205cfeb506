/*
 * Binds apply orders to the shared order-row layout and turns a row tap into navigation. The
 * winning quote's order id is first taken from the order's sub-list, then the status picks either
 * the sign-off detail screen or the audit detail screen. The isHistory flag, fixed at
 * construction, is inverted into the editable flags of either screen, so history rows open without
 * those actions.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.View;

import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.activity.WeiBaoQianPiDetailActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoShenHeDetailActivity;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoSealBean;

import java.util.List;

/**
 * 待审核/待签批(或已处理, isHistory)的维保单; 已选厂(BIDED)的单去签批页, 其余去审核页
 */
public class WeiBaoApplyOrderAdapter extends SimpleListAdapter<WeiBaoApplyOrderBean> {

    private final boolean isHistory;
    private List<WeiBaoSealBean> auditorList;
    private List<WeiBaoSealBean> approverList;

    public WeiBaoApplyOrderAdapter(Context context, List<WeiBaoApplyOrderBean> list, boolean isHistory) {
        super(context, list, R.layout.car_easy_maint_order_item);
        this.isHistory = isHistory;
    }

    /** 审核人可用签章(列表应答带回, 行内不再单独请求) */
    public void setAuditorList(List<WeiBaoSealBean> auditorList) {
        this.auditorList = auditorList;
    }

    public void setApproverList(List<WeiBaoSealBean> approverList) {
        this.approverList = approverList;
    }

    @Override
    void bind(View row, final WeiBaoApplyOrderBean item, int position) {
        // The shared order helper fills the header with number, status, car, applicant and
        // creation time, the same call WeiBaoOrderAdapter makes.
        order(row, context, item.getApplySn(), item.getStatus(), item.getApplyCarDTO(), item.getApplyRealName(), item.getDateCreated());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays the empty string, not null, when the sub-list is null or no entry has win
                // YES; if several say YES the last one is used, because the loop never breaks.
                String orderId = "";
                if (item.getApplyOrderList() != null) {
                    for (WeiBaoApplyOrderBean.ApplyOrderListBean order : item.getApplyOrderList()) {
                        if ("YES".equals(order.getWin())) {
                            orderId = order.getApplyOrderId();
                        }
                    }
                }
                // Only the exact status BIDED opens the sign-off screen; any other status, null
                // included, opens the audit screen with the same order id.
                if ("BIDED".equals(item.getStatus())) {
                    WeiBaoQianPiDetailActivity.start(context, item.getApplyId(), orderId, item.getTaskId(), !isHistory, true, !isHistory, false);
                } else {
                    WeiBaoShenHeDetailActivity.start(context, item.getApplyId(), item.getTaskId(), !isHistory, true, false, orderId, false);
                }
            }
        });
    }
}
