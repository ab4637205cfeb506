/*
 * A three-column grid, measured at full height through NoScrollGridView, showing one CheckBox per
 * tag from a list the page passes in. Ticking a box flips that tag's own checked flag, so the page
 * reads the choice back from its list. setClickable enables or disables every box at once.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价标签网格; 可点时点标签切换选中
 */
public class EvaluateInfoGridView extends NoScrollGridView {

    /** 一个评价标签: 文字与是否选中 */
    public static class EvaluateInfo {
        private String text;
        private boolean checked;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Held by reference, not copied: taps change the caller's objects, and adding to that list
     * needs refresh() before it shows.
     */
    private List<EvaluateInfo> items = new ArrayList<>();
    private boolean tagsClickable;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EvaluateInfo info = items.get(position);
            // A new CheckBox is made on every call, so each redraw reads the checked state afresh
            // from the model.
            CheckBox box = new CheckBox(getContext());
            box.setText(info.getText());
            box.setChecked(info.isChecked());
            // Disabled boxes ignore taps, which is how setClickable(false) makes the grid
            // display-only.
            box.setEnabled(tagsClickable);
            box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the model instead of reading the box keeps the two in step, since
                    // the box toggles itself on the same click.
                    info.setChecked(!info.isChecked());
                }
            });
            return box;
        }
    };

    public EvaluateInfoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        super.setAdapter(adapter);
    }

    public void setAdapter(List<EvaluateInfo> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** 标签能否点选 */
    @Override
    public void setClickable(boolean clickable) {
        tagsClickable = clickable;
        // AbsListView's constructor calls this before the adapter field is set.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
