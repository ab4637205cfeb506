/*
 * Base class for the maintenance order lists: a subclass turns each item into six strings through
 * row, and this class lays them out and handles taps. A numeric status indexes STATES to show a
 * label. A tap builds an Intent with apply_id, order, date, carno and status, lets open set the
 * target, then starts it from the adapter's context.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;

import java.util.List;

/**
 * 维保单列表共用的行: 单号、状态、车牌、内容、申请时间; 点击打开 open 给出的详情页
 */
abstract class OrderRowAdapter<T> extends BaseAdapter {

    /**
     * Maps status codes 0 to 6 by index to these string resources.
     */
    private static final int[] STATES = {R.string.statetype0, R.string.statetype1, R.string.statetype2,
            R.string.statetype3, R.string.statetype4, R.string.statetype5, R.string.statetype6};

    /**
     * Package-visible so subclasses can use it to set the intent's target class.
     */
    final Context context;
    private final List<T> list;

    OrderRowAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /** 单号、状态、车牌、内容、申请时间、apply_id */
    abstract String[] row(T item);

    /** 点击行时打开的页面, 已带好 apply_id/order/date/carno/status */
    abstract void open(T item, Intent intent);

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_maint_order_item, parent, false);
        }
        final T item = list.get(position);
        // Calls row once per bind; the click listener captures r, so a tap sends the same strings
        // the row shows.
        final String[] r = row(item);
        ((TextView) convertView.findViewById(R.id.tv_sn)).setText(context.getString(R.string.no) + r[0]);
        String state = r[1];
        try {
            // For example, "3" shows statetype3; "7" falls outside the array, and "abc" or null
            // fails parsing, so both throw a RuntimeException that is caught below and the raw
            // text stays.
            state = context.getString(STATES[Integer.parseInt(r[1])]);
        } catch (RuntimeException e) {
            // 未知状态原样显示
        }
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(state);
        ((TextView) convertView.findViewById(R.id.tv_carno)).setText(r[2]);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(r[3]);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(r[4]);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("apply_id", r[5]);
                intent.putExtra("order", r[0]);
                intent.putExtra("date", r[4]);
                intent.putExtra("carno", r[2]);
                // Passes status as the raw code, not the label shown in the row.
                intent.putExtra("status", r[1]);
                // Requires open to set the component, for example with setClass, because the
                // intent is started right after it returns.
                open(item, intent);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
