/*
 * Order rows for the to-refuel list. Removal edits the same list object passed to the constructor,
 * which the parent also binds rows from. notifyDataSetChanged is called right after, so the
 * ListView never sees a stale count.
 */
package com.obvoto.careasy.refueling.main.adapter.order;

import android.content.Context;

import com.obvoto.careasy.refueling.main.activity.RefuelingOrderDetailActivity;
import com.obvoto.careasy.refueling.main.bean.RefuelingMyOrderBean;
import com.obvoto.careasy.refueling.main.viewmodel.BaseListViewModel;
import com.obvoto.careasy.refueling.main.viewmodel.order.RefuelingViewModel;

import java.util.List;

/**
 * 待加油的加油单；详情里单据被处理后从本列表移除，移空时通知 reloadListener
 * （notExecuteAddOilTask 为上级页面传入的标志；这里的行没有执行加油的操作，不用它）
 */
public class RefuelingAdapter extends OrderListAdapter {

    private RefuelingViewModel.ReloadListener reloadListener;

    public RefuelingAdapter(Context context, String notExecuteAddOilTask, List<RefuelingMyOrderBean> orders,
                            RefuelingViewModel.ReloadListener reloadListener) {
        super(context, orders);
        this.reloadListener = reloadListener;
    }

    @Override
    protected void openDetail(RefuelingMyOrderBean order) {
        RefuelingOrderDetailActivity.start(context, order.getOilId(), true, detailStatus(order.getStatus()),
                new BaseListViewModel.RemoveCallback() {
                    @Override
                    public void removeByOilId(String id) {
                        // Linear search by oilId that removes only the first match. The break
                        // stops the loop before the shifted indices are read. A null id matches
                        // nothing.
                        for (int i = 0; i < orders.size(); i++) {
                            if (id != null && id.equals(orders.get(i).getOilId())) {
                                orders.remove(i);
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        // Checked even when no row matched, so an already-empty list also asks for
                        // a reload.
                        if (orders.isEmpty()) {
                            reloadListener.onReload();
                        }
                    }
                });
    }
}
