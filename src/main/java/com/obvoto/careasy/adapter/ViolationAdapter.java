/*
 * Fills each row of the violation layout from a record through RowAdapter's bind step; the raw
 * list is passed on unchanged.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cheshouye.api.client.d.h;
import com.obvoto.careasy.R;

import java.util.List;

/**
 * 违章记录列表: 时间、地点、违章行为、扣分与罚款
 */
public class ViolationAdapter extends RowAdapter<h> {

    public ViolationAdapter(Context context, List list) {
        super(context, list, R.layout.csy_listitem_result);
    }

    @Override
    protected void bind(View row, h record) {
        ((TextView) row.findViewById(R.id.wz_time)).setText(record.a());
        ((TextView) row.findViewById(R.id.wz_addr)).setText(record.b());
        ((TextView) row.findViewById(R.id.wz_info)).setText(record.c());
        ((TextView) row.findViewById(R.id.wz_score)).setText(mContext.getString(R.string.koufen) + record.d());
        ((TextView) row.findViewById(R.id.wz_money)).setText(mContext.getString(R.string.fakuan) + record.e()
                + mContext.getString(R.string.yuanstring));
    }
}
