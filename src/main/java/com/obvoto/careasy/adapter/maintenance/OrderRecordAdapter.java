/*
 * Renders an order's flow log, one row per record, with the action content, the operator's name,
 * an optional note and the creation time. Recycled rows are rebound field by field, and the note's
 * visibility is set each time as well.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.weibaobean.OrderRecordBean;

import java.util.List;

/**
 * 维保订单记录(流转日志): 操作内容、操作人、意见与时间
 */
public class OrderRecordAdapter extends BaseAdapter {

    private final Context context;
    private final List<OrderRecordBean> list;

    public OrderRecordAdapter(Context context, List<OrderRecordBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_order_record_item, parent, false);
        }
        OrderRecordBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(bean.getContent());
        ((TextView) convertView.findViewById(R.id.tv_user)).setText(bean.getAdd_realname());
        TextView note = (TextView) convertView.findViewById(R.id.tv_note);
        note.setText(bean.getNote());
        // Collapses the note when it is null or empty, so a record with no comment takes no space;
        // a note made only of spaces still shows.
        note.setVisibility(bean.getNote() == null || bean.getNote().length() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(bean.getDate_created());
        return convertView;
    }
}
