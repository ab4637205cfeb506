/*
 * Keeps a GridView to one row by setting the column count to the adapter's item count, both when
 * an adapter is set and whenever that adapter reports a change.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/** 横排的列表（如部门路径）：所有条目排在一行，条目变化时列数随之改变。 */
public class HorizontalListView extends GridView {

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fitColumns();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is taken off the old adapter first, so that adapter's changes no longer
        // resize this view.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fitColumns();
    }

    private void fitColumns() {
        // At least one column even when empty or without an adapter; for example 4 items give 4
        // columns in a single row.
        setNumColumns(getAdapter() == null ? 1 : Math.max(1, getAdapter().getCount()));
    }
}
