/*
 * Backs plate-number autocomplete by keeping the full car list together with a filtered list.
 * getFilter matches the typed text as a case-insensitive substring of each plate on a worker
 * thread. publishResults then swaps in the filtered list and refreshes, so getCount, getItem and
 * getView all read the filtered list.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obvoto.careasy.bean.weibaobean.CarInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 车牌自动补全：按输入过滤车牌。过滤只改显示，页面按位置从自己的完整列表取车
 * （输入后点选时，位置对应过滤后的列表，取法同原页面）。
 */
public class CarInfoAdapter extends BaseAdapter implements Filterable {
    /**
     * all does not change after construction; shown starts as the same list and is replaced by
     * each filter result.
     */
    private final List<CarInfoBean> all;
    private List<CarInfoBean> shown;
    private final Context context;

    public CarInfoAdapter(List<CarInfoBean> list, Context context) {
        // Turns a null input into an empty list, so filtering and counting never see null.
        this.all = list != null ? list : new ArrayList<CarInfoBean>();
        this.shown = this.all;
        this.context = context;
    }

    public int getCount() { return shown.size(); }
    public Object getItem(int i) { return shown.get(i); }
    public long getItemId(int i) { return i; }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView; padding and text are set again on
        // every call.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setPadding(24, 20, 24, 20);
        tv.setText(shown.get(position).getCarno());
        return tv;
    }

    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence s) {
                List<CarInfoBean> out = new ArrayList<CarInfoBean>();
                // Trims and upper-cases the key, and upper-cases the plates as well, so "ab1"
                // matches "AB123"; an empty or null key matches every plate, and a null plate is
                // always skipped.
                String key = s == null ? "" : s.toString().trim().toUpperCase();
                for (CarInfoBean b : all) if (b.getCarno() != null && b.getCarno().toUpperCase().contains(key)) out.add(b);
                FilterResults r = new FilterResults();
                r.values = out;
                r.count = out.size();
                return r;
            }

            protected void publishResults(CharSequence s, FilterResults r) {
                // Runs on the UI thread, so the swapped list is what the next getView reads.
                shown = (List<CarInfoBean>) r.values;
                notifyDataSetChanged();
            }

            // Puts the plate into the input box when a suggestion is picked, rather than the
            // bean's toString.
            public CharSequence convertResultToString(Object o) { return ((CarInfoBean) o).getCarno(); }
        };
    }
}
