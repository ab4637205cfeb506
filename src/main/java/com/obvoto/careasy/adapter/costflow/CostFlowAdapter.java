/*
 * Turns a list of cost-flow records into ListView rows, each showing the record's type, order
 * number, time and amount as the strings held by the bean. Rows are inflated once and then reused
 * through convertView, and all four fields are set again on every call.
 */
package com.obvoto.careasy.adapter.costflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CostFlowBean;

import java.util.List;

/**
 * 费用流水列表: 类型、订单号、时间和金额
 */
public class CostFlowAdapter extends BaseAdapter {

    private List<CostFlowBean> list;
    private Context context;

    public CostFlowAdapter(List<CostFlowBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing; getItem and
        // getView read the list directly and rely on that count.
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
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params while leaving attachment to the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_feeflow_item, parent, false);
        }
        CostFlowBean flow = list.get(position);
        ((TextView) convertView.findViewById(R.id.type)).setText(flow.getType());
        ((TextView) convertView.findViewById(R.id.sn)).setText(flow.getSn());
        ((TextView) convertView.findViewById(R.id.time)).setText(flow.getTime());
        ((TextView) convertView.findViewById(R.id.money)).setText(flow.getMoney());
        return convertView;
    }
}
