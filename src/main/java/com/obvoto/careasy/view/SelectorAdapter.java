/*
 * String adapter using the platform one-line list row, recolouring each row's text with the app
 * colour c1.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;

import java.util.List;

/**
 * 下拉选择框的文字列表
 */
public class SelectorAdapter extends ArrayAdapter<String> {

    public SelectorAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1's root view is a TextView; recycled rows are
        // recoloured too.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(getContext().getResources().getColor(R.color.c1));
        return view;
    }
}
