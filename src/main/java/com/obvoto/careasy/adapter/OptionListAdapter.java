/*
 * Renders option values as text rows and highlights the row at the selected index in blue.
 * setItems and its three aliases replace the data, set the highlight and refresh the list.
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

/** 下拉选项（DropDownPopup）的列表，选中项高亮。 */
public class OptionListAdapter extends BaseAdapter {

    /** 选中第 index 项；各页面实现其中一个方法即可。 */
    public interface OptionSelectListener {
        /**
         * The default methods chain down to onResult, so an implementer overrides any one of them
         * and calls to earlier ones still reach it. Example: onOptionSelected(2, "A") on a
         * listener that overrides only onSelect ends in onSelect(2).
         */
        default void onOptionSelected(int index, String option) { onOptionSelected(index); }
        default void onOptionSelected(int index) { onSelect(index); }
        default void onSelect(int index) { onSelected(index); }
        default void onSelected(int index) { onResult(index); }
        /**
         * This is the end of the chain and does nothing unless overridden.
         */
        default void onResult(int index) { }
    }

    private final Context context;
    private List<?> items = new ArrayList<Object>();
    /**
     * -1 means no row is highlighted, and any index outside the list also highlights nothing.
     */
    private int selected = -1;

    public OptionListAdapter(Context context, List<?> items) {
        this.context = context;
        // A null list keeps the initial empty list, so getCount never sees null.
        if (items != null) this.items = items;
    }

    /** 换数据并标出选中项。 */
    public void setItems(List<?> items, int selected) {
        // A null list becomes empty here for the same reason.
        this.items = items != null ? items : new ArrayList<Object>();
        this.selected = selected;
        notifyDataSetChanged();
    }
    public void setData(List<String> items, int selected) { setItems(items, selected); }
    public void setOptions(List<String> items, int selected) { setItems(items, selected); }
    public void setSelection(List<String> items, int selected) { setItems(items, selected); }

    public int getCount() { return items.size(); }
    public Object getItem(int i) { return items.get(i); }
    public long getItemId(int i) { return i; }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        tv.setTextColor(position == selected ? 0xFF1E88E5 : Color.BLACK);
        // String.valueOf shows null items as "null" and other objects through toString.
        tv.setText(String.valueOf(items.get(position)));
        return tv;
    }
}
