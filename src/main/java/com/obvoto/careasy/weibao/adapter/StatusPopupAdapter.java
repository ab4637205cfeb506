/*
 * Shows each status string as the whole text of a platform one-line list row.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 订单状态筛选弹窗的选项
 */
public class StatusPopupAdapter extends SimpleListAdapter<String> {

    public StatusPopupAdapter(Context context, List<String> list) {
        super(context, list, android.R.layout.simple_list_item_1);
    }

    /**
     * The root view of simple_list_item_1 is itself a TextView, so the row is cast directly
     * instead of looked up by id.
     */
    @Override
    void bind(View row, String item, int position) {
        ((TextView) row).setText(item);
    }
}
