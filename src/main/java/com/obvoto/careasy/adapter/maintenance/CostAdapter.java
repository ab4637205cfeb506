/*
 * Base class for the repair, parts and other cost lists; each row shows numbered content, a
 * quantity prefixed with "x" and a cost with a yuan suffix. A rebate link appears when hasRebate
 * allows it and the bean's discount is neither empty nor "null". A click on that link passes the
 * discount and the ratio to the subclass's onRebate.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.weibaobean.CostBean;

import java.util.List;

/**
 * 费用明细列表(维修、配件、其他)共用的行: 内容、数量、金额; 有折扣的行显示"返利", 点击交给 onRebate
 */
abstract class CostAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Uses a wildcard type so subclasses can pass a list of any CostBean subtype; the adapter only
     * reads from it.
     */
    private final List<? extends CostBean> list;

    CostAdapter(Context context, List<? extends CostBean> list) {
        this.context = context;
        this.list = list;
    }

    /** 点击返利; 其他费用没有返利 */
    abstract void onRebate(String title, String msg);

    /**
     * Lets a subclass return false to hide the rebate link on every row, whatever the data holds.
     */
    boolean hasRebate() {
        return true;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_maint_cost_item, parent, false);
        }
        final CostBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText((position + 1) + "." + bean.getContent());
        ((TextView) convertView.findViewById(R.id.tv_number)).setText("x" + bean.getNumber());
        ((TextView) convertView.findViewById(R.id.tv_cost)).setText(bean.getCost() + context.getString(R.string.yuan));
        TextView rebate = (TextView) convertView.findViewById(R.id.tv_rebate);
        // For example, discount "5" shows the link, while null, "" or "null" hide it.
        boolean show = hasRebate() && !TextUtils.isEmpty(bean.getDiscount()) && !"null".equals(bean.getDiscount());
        rebate.setVisibility(show ? View.VISIBLE : View.GONE);
        // Sets the listener even when the link is hidden; it captures this row's bean, and
        // onRebate receives the discount as the title and the ratio as the message.
        rebate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRebate(bean.getDiscount(), bean.getRatio());
            }
        });
        return convertView;
    }
}
