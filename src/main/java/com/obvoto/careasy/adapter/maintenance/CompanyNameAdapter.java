/*
 * Lists bidding factory names numbered from 1 in the platform's single-line list item and can mark
 * winners.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.weibaobean.ApplyOrderDTOListBean;

import java.util.List;

/**
 * 投标的维修厂名称列表; showWin 为真时在中标的厂后标出"中标"
 */
public class CompanyNameAdapter extends BaseAdapter {

    private final Context context;
    private final List<ApplyOrderDTOListBean> list;
    private final boolean showWin;

    public CompanyNameAdapter(Context context, List<ApplyOrderDTOListBean> list, boolean showWin) {
        this.context = context;
        this.list = list;
        this.showWin = showWin;
    }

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
            // Relies on the platform layout's root being a TextView, which the cast below needs.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ApplyOrderDTOListBean bean = list.get(position);
        // Numbers each row as position plus one, so the first row reads "1." followed by the name.
        String name = (position + 1) + "." + bean.getOrganname();
        // Adds the mark only when showWin is true and win is exactly "1"; null or any other value
        // shows no mark, and the mark text goes straight after the name.
        if (showWin && "1".equals(bean.getWin())) {
            name += context.getString(R.string.maint_win);
        }
        ((TextView) convertView).setText(name);
        return convertView;
    }
}
