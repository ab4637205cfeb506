/*
 * Base for this package's list adapters. It inflates the given layout only when no recycled row is
 * available, then calls the subclass's bind to fill the row for the current item. Static helpers
 * are shared by the order lists: status turns an order status code into display text, order fills
 * a standard order row, and text sets a TextView with null shown as empty.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 本包各列表共用: 按布局生成行, 由 bind 填内容
 */
abstract class SimpleListAdapter<T> extends BaseAdapter {

    final Context context;
    final List<T> list;
    private final int layout;

    SimpleListAdapter(Context context, List<T> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    abstract void bind(View row, T item, int position);

    /**
     * Index 0 is a placeholder that status skips. Each code's index must match its position in the
     * weibaoorder_status_list array.
     */
    private static final String[] STATUS = {"", "NEWAPPLY", "CHECKED", "QUOTE", "BIDED", "DEAL", "REPAIR", "RETURNED", "ACCEPTED"};

    /** 维保单状态的显示文字(weibaoorder_doing_list 同序; 未知状态原样) */
    static String status(Context context, String code) {
        // Example: CHECKED sits at index 2, so it returns names[2]. An unknown or null code is
        // returned unchanged.
        String[] names = context.getResources().getStringArray(com.obvoto.careasy.R.array.weibaoorder_status_list);
        for (int i = 1; i < STATUS.length; i++) {
            if (STATUS[i].equals(code)) {
                return names[i];
            }
        }
        return code;
    }

    /** 维保单一行: 单号、状态、车牌与车型、申请人、时间 */
    static void order(View row, Context context, String sn, String status, com.obvoto.careasy.weibao.bean.ApplyCarDTOBean car, String applyer, String date) {
        // A null order number shows as the prefix label alone.
        text(row, com.obvoto.careasy.R.id.tv_sn, context.getString(com.obvoto.careasy.R.string.no) + (sn == null ? "" : sn));
        text(row, com.obvoto.careasy.R.id.tv_status, status(context, status));
        // Without a car the cell is blank. Otherwise it shows the plate number, two spaces, then
        // brand and model, each passed through TextFormatUtils.
        text(row, com.obvoto.careasy.R.id.tv_carno, car == null ? "" : car.getCarNo() + "  " + com.obvoto.careasy.utils.TextFormatUtils.format(car.getBrand()) + com.obvoto.careasy.utils.TextFormatUtils.format(car.getModel()));
        text(row, com.obvoto.careasy.R.id.tv_content, applyer);
        text(row, com.obvoto.careasy.R.id.tv_date, date);
    }

    static void text(View row, int id, CharSequence text) {
        ((android.widget.TextView) row.findViewById(id)).setText(text == null ? "" : text);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for new rows. Recycled rows go straight to bind, so bind must
        // reset everything it sets.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        bind(convertView, list.get(position), position);
        return convertView;
    }
}
