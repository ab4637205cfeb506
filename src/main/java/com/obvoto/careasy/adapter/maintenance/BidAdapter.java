/*
 * Shows the factories that bid on a maintenance order, each with its name, its price in yuan, its
 * completion days and a checkbox drawn from the bean's flag. Nothing in this adapter changes that
 * flag; the checkbox only mirrors it on each bind. The detail link packs the bid's three cost
 * lists, days, discount, price and row position into a Bundle and starts BidingDetailActivity for
 * a result on the hosting Activity.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.maintenance.BidingDetailActivity;
import com.obvoto.careasy.bean.weibaobean.BidDetailBean;

import java.io.Serializable;
import java.util.List;

/**
 * 投标工厂列表: 厂名、报价、完工天数, 勾选状态跟随 flag; "报价明细"打开 BidingDetailActivity(requestCode 0, 带回 position)
 */
public class BidAdapter extends BaseAdapter {

    /**
     * Needs an Activity rather than a plain Context because the detail page is started with
     * startActivityForResult; the same Activity also resolves the string resources.
     */
    private final Activity activity;
    private final List<BidDetailBean> list;

    public BidAdapter(Activity activity, List<BidDetailBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the list's size directly, so the list must not be null.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.car_easy_bid_item, parent, false);
        }
        final BidDetailBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_factory)).setText(bean.getCompany_name());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(bean.getPrice() + activity.getString(R.string.yuan));
        ((TextView) convertView.findViewById(R.id.tv_days)).setText(activity.getString(R.string.finishdaymsg1)
                + bean.getComplete_days() + activity.getString(R.string.finishdaymsg2));
        ((CheckBox) convertView.findViewById(R.id.cb)).setChecked(bean.isFlag());
        // Replaces the listener on every bind, so a recycled row opens the detail for the bean and
        // position it currently shows.
        convertView.findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Casts each list to Serializable so it can go into the Bundle, which means the
                // bean's list objects must be serializable.
                bundle.putSerializable("categoryList", (Serializable) bean.getCategoryList());
                bundle.putSerializable("autopartList", (Serializable) bean.getAutopartList());
                bundle.putSerializable("otherList", (Serializable) bean.getOtherList());
                bundle.putString("complete_days", bean.getComplete_days());
                bundle.putString("allDiscount", bean.getAllDiscount());
                bundle.putString("price", bean.getPrice());
                bundle.putInt("position", position);
                Intent intent = new Intent(activity, BidingDetailActivity.class);
                intent.putExtras(bundle);
                // Uses request code 0, the value the hosting Activity receives in onActivityResult
                // for this launch.
                activity.startActivityForResult(intent, 0);
            }
        });
        return convertView;
    }
}
