/*
 * Plain order list that draws each OrderStatusBean as one three-line TextView built in code, with
 * no layout resource. A null list is replaced by an empty one, so getCount is zero.
 */
package com.obvoto.careasy.adapter.orderstatus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.bean.OrderStatusBean;
import java.util.ArrayList;
import java.util.List;

/** 订单列表：单号、状态、用车人、用车时间、起止地点。 */
public class OrderStatusAdapter extends BaseAdapter {
    private final Context context;
    private final List<OrderStatusBean> list;

    public OrderStatusAdapter(Context context, List<OrderStatusBean> list) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<OrderStatusBean>();
    }

    public OrderStatusAdapter(Context context, List<OrderStatusBean> list, String organId, String roleType, String areaId,
                              String isMajor, String isDispatch) {
        this(context, list);
    }

    public int getCount() { return list.size(); }
    public Object getItem(int i) { return list.get(i); }
    public long getItemId(int i) { return i; }

    public View getView(int position, View convertView, ViewGroup parent) {
        OrderStatusBean item = list.get(position);
        // convertView is reused only when it is a TextView, which every view returned here is.
        // Padding and text size are set again on each call.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        // Null fields are concatenated as the text null.
        tv.setText(item.getSn() + "  " + item.getStatus() + "\n" + item.getUseperson() + "  " + item.getStartusetime() + "\n" + item.getUpplace() + " → " + item.getDownplace());
        return tv;
    }
}
