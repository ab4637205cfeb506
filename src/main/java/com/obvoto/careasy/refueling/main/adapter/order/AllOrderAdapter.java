/*
 * Order rows for the all-orders list; only the step that opens the detail screen differs from the
 * shared parent. Instead of removing the handled row, each removal the detail screen reports calls
 * the caller's ReloadCallback.
 */
package com.obvoto.careasy.refueling.main.adapter.order;

import android.content.Context;

import com.obvoto.careasy.refueling.main.activity.RefuelingOrderDetailActivity;
import com.obvoto.careasy.refueling.main.bean.RefuelingMyOrderBean;
import com.obvoto.careasy.refueling.main.viewmodel.BaseListViewModel;

import java.util.List;

/**
 * 全部加油单；详情里单据被处理后（removeByOilId）整表重新加载，因为它的状态变了
 * （notExecuteAddOilTask 为上级页面传入的标志；这里的行没有执行加油的操作，不用它）
 */
public class AllOrderAdapter extends OrderListAdapter {

    /**
     * Implemented by the page that owns the list; onReload runs once per removal the detail screen
     * reports.
     */
    public interface ReloadCallback {
        void onReload();
    }

    private ReloadCallback reloadCallback;

    public AllOrderAdapter(Context context, String notExecuteAddOilTask, List<RefuelingMyOrderBean> orders, ReloadCallback reloadCallback) {
        super(context, orders);
        this.reloadCallback = reloadCallback;
    }

    @Override
    protected void openDetail(RefuelingMyOrderBean order) {
        RefuelingOrderDetailActivity.start(context, order.getOilId(), true, detailStatus(order.getStatus()),
                new BaseListViewModel.RemoveCallback() {
                    @Override
                    public void removeByOilId(String id) {
                        // The id passed in is ignored; the whole list is reloaded whichever order
                        // was handled.
                        reloadCallback.onReload();
                    }
                });
    }
}
