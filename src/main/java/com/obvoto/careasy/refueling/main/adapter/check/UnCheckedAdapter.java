/*
 * Reuses the parent's row binding for check rows and adds one behaviour. Tapping a row opens the
 * order detail for that row's oilId and passes on the removal callback, so the detail screen can
 * drop the row once it is handled.
 */
package com.obvoto.careasy.refueling.main.adapter.check;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvoto.careasy.refueling.main.activity.RefuelingOrderDetailActivity;
import com.obvoto.careasy.refueling.main.bean.RefuelingCheckBean;
import com.obvoto.careasy.refueling.main.viewmodel.BaseListViewModel;

import java.util.List;

/**
 * 待审核的加油申请；点一行进入详情审核（状态 1），同意或退回后由 removeCallback 从列表移除
 */
public class UnCheckedAdapter extends CheckedAdapter {

    private BaseListViewModel.RemoveCallback removeCallback;

    public UnCheckedAdapter(Context context, List<RefuelingCheckBean> list, BaseListViewModel.RemoveCallback removeCallback) {
        super(context, list);
        this.removeCallback = removeCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The id is read per getView call and the listener is replaced on every call, so a
        // recycled row view always opens the order it currently shows.
        final String oilId = list.get(position).getOilId();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefuelingOrderDetailActivity.start(context, oilId, false, 1, removeCallback);
            }
        });
        return view;
    }
}
