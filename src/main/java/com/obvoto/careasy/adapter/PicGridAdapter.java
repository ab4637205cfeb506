/*
 * Shows each seal string as a checkbox and keeps the checked seals in a list ordered by when each
 * was last checked.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 签字页的印章选择: 每个印章一个勾选框, getSelectedList 按勾选先后返回所选印章
 */
public class PicGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] seals;
    /**
     * getSelectedList returns this same list, so callers see later changes.
     */
    private final List<String> selected = new ArrayList<>();

    public PicGridAdapter(Context context, String[] seals) {
        this.context = context;
        this.seals = seals;
    }

    public List<String> getSelectedList() {
        return selected;
    }

    @Override
    public int getCount() {
        return seals == null ? 0 : seals.length;
    }

    @Override
    public Object getItem(int position) {
        return seals[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new checkbox is built every call, and the listener is attached after setChecked, so
        // restoring state does not fire it.
        CheckBox box = new CheckBox(context);
        final String seal = seals[position];
        box.setText(seal);
        box.setChecked(selected.contains(seal));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Removing first prevents duplicates and moves a re-checked seal to the end.
                // Example: check A, check B, then uncheck and recheck A gives [B, A].
                selected.remove(seal);
                if (isChecked) {
                    selected.add(seal);
                }
            }
        });
        return box;
    }
}
