/*
 * Shared row binding for the private order lists. getView inflates
 * car_easy_rent_private_order_item with a ViewHolder, fills the common fields and the details
 * button, then hands the row to the subclass's bindButtons. Subclasses choose extra buttons there,
 * may call showLocation, and may override completed to change the flag the details page gets. All
 * four optional buttons are hidden before bindButtons runs, so a subclass only makes visible what
 * a given order needs.
 */
package com.obvoto.careasy.adapter.orderstatus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.privateapplycar.LocationActivity;
import com.obvoto.careasy.activity.privateapplycar.OrderDetailsActivity;
import com.obvoto.careasy.bean.OrderBean;

import java.util.List;

/**
 * 私务订单列表的公共行: 订单号、用车类型、时间、上下车地点、车辆, 以及"详情"按钮。
 * 各状态的列表(已派车、服务中、已完成)在 bindButtons 中决定显示哪些操作按钮。
 */
abstract class PrivateOrderRows extends BaseAdapter {

    protected final Context context;
    /**
     * Held by reference, not copied, so callers change it and then call notifyDataSetChanged. A
     * null list gives a count of zero.
     */
    protected final List<OrderBean> list;

    PrivateOrderRows(Context context, List<OrderBean> list) {
        this.context = context;
        this.list = list;
    }

    /** 已完成订单的详情显示费用和里程 */
    protected boolean completed() {
        return false;
    }

    protected abstract void bindButtons(ViewHolder holder, OrderBean order);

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
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent with attachToRoot false, so the row gets the list's layout
            // parameters without being added to it here.
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_private_order_item, parent, false);
            holder = new ViewHolder();
            holder.snView = (TextView) convertView.findViewById(R.id.sn);
            holder.useTypeView = (TextView) convertView.findViewById(R.id.usetype);
            holder.timeView = (TextView) convertView.findViewById(R.id.starttime);
            holder.upView = (TextView) convertView.findViewById(R.id.uplocation);
            holder.downView = (TextView) convertView.findViewById(R.id.downlocation);
            holder.carView = (TextView) convertView.findViewById(R.id.carinfo);
            holder.detailButton = (Button) convertView.findViewById(R.id.btn_detail);
            holder.locationButton = (Button) convertView.findViewById(R.id.btn_location);
            holder.traceButton = (Button) convertView.findViewById(R.id.btn_trace);
            holder.payButton = (Button) convertView.findViewById(R.id.btn_pay);
            holder.evaluateButton = (Button) convertView.findViewById(R.id.btn_evaluate);
            convertView.setTag(holder);
        } else {
            // Every row of this adapter is created in the branch above, so a recycled view always
            // carries a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderBean order = list.get(position);
        holder.snView.setText(order.getSn());
        holder.useTypeView.setText(order.getUsetype());
        holder.timeView.setText(order.getStartusetime());
        holder.upView.setText(order.getUplocation());
        holder.downView.setText(order.getDownlocation());
        // The car column uses carnos first. When carnos is null or empty it falls back to
        // paicarmsg, and if that is also null the column is blank.
        String car = TextUtils.isEmpty(order.getCarnos()) ? order.getPaicarmsg() : order.getCarnos();
        holder.carView.setText(car == null ? "" : car);
        // A new listener is set on every bind so it captures this row's order, not the order a
        // recycled view last showed.
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("OrderBean", order);
                // completed() is read at click time from the subclass. Among the shown subclasses,
                // only CompleteOrderAdapter returns true.
                bundle.putBoolean("completed", completed());
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                // The bundle is nested under the key "bundle" rather than merged into the
                // top-level extras.
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }
        });
        // Reset here, before bindButtons, because a recycled row can still show buttons that were
        // turned on for the order it displayed before.
        holder.locationButton.setVisibility(View.GONE);
        holder.traceButton.setVisibility(View.GONE);
        holder.payButton.setVisibility(View.GONE);
        holder.evaluateButton.setVisibility(View.GONE);
        bindButtons(holder, order);
        return convertView;
    }

    /** 打开车辆位置页 */
    protected void showLocation(ViewHolder holder, final OrderBean order) {
        holder.locationButton.setVisibility(View.VISIBLE);
        holder.locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LocationActivity.class);
                intent.putExtra("applyid", order.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView snView;
        TextView useTypeView;
        TextView timeView;
        TextView upView;
        TextView downView;
        TextView carView;
        Button detailButton;
        Button locationButton;
        Button traceButton;
        Button payButton;
        Button evaluateButton;
    }
}
