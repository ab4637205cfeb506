/*
 * Binds each points record to the points item layout through RowAdapter, filling in type, serial,
 * creation time and the signed points value.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.JiFenInfo;

import java.util.List;

/**
 * 积分明细列表: 类型、单号、时间、积分变化
 */
public class JiFenAdapter extends RowAdapter<JiFenInfo> {

    public JiFenAdapter(List<JiFenInfo> list, Context context) {
        super(context, list, R.layout.car_easy_jifen_item);
    }

    /**
     * Zero and negative values show as plain numbers, e.g. 0 and -5.
     */
    @Override
    protected void bind(View row, JiFenInfo info) {
        ((TextView) row.findViewById(R.id.jifen_type)).setText(info.getType());
        ((TextView) row.findViewById(R.id.jifen_sn)).setText(info.getSn());
        ((TextView) row.findViewById(R.id.jifen_date)).setText(info.getDateCreated());
        // 正数显示为 +N
        int jifen = info.getJifen();
        ((TextView) row.findViewById(R.id.jifen_value)).setText(jifen > 0 ? "+" + jifen : "" + jifen);
    }
}
