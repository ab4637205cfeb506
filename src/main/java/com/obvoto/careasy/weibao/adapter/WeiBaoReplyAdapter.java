/*
 * Shows each reply's content, author and time in a record-row layout.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.View;

import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.bean.WeiBaoReplyBean;

import java.util.List;

/**
 * 维修厂对评价的回复
 */
public class WeiBaoReplyAdapter extends SimpleListAdapter<WeiBaoReplyBean> {

    public WeiBaoReplyAdapter(Context context, List<WeiBaoReplyBean> list) {
        super(context, list, R.layout.car_easy_order_record_item);
    }

    @Override
    void bind(View row, WeiBaoReplyBean item, int position) {
        text(row, R.id.tv_content, item.getContent());
        text(row, R.id.tv_user, item.getReplyName());
        // The layout has a note field that replies have no value for, so it is hidden on every
        // bind.
        row.findViewById(R.id.tv_note).setVisibility(View.GONE);
        text(row, R.id.tv_time, item.getDateCreated());
    }
}
