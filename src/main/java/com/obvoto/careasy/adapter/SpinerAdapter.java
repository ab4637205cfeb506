/*
 * Backs a drop-down text list in which each string becomes a padded TextView. The row at
 * selectIndex is drawn in a highlight colour and the rest in black. refreshData swaps the data and
 * the selection together, then redraws.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** 下拉框（SpinerPopWindow）的文字列表。 */
public class SpinerAdapter extends BaseAdapter {

    /** 选中第 pos 项。 */
    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    private final Context context;
    private List<String> items = new ArrayList<String>();
    /**
     * -1 matches no position, so no row is highlighted until refreshData sets an index.
     */
    private int selectIndex = -1;

    public SpinerAdapter(Context context, List<String> items) {
        this.context = context;
        if (items != null) this.items = items;
    }

    public void refreshData(List<String> items, int selectIndex) {
        // The passed list is used directly, not copied; null becomes an empty list.
        this.items = items != null ? items : new ArrayList<String>();
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    public int getCount() { return items.size(); }
    public Object getItem(int i) { return items.get(i); }
    public long getItemId(int i) { return i; }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        tv.setTextColor(position == selectIndex ? 0xFF1E88E5 : Color.BLACK);
        // String.valueOf turns a null element into the text "null" instead of throwing.
        tv.setText(String.valueOf(items.get(position)));
        return tv;
    }
}
