/*
 * Wraps a ListView in a focusable popup that closes on an outside touch. The page supplies an
 * OptionListAdapter and a listener, and a tap closes the popup before reporting the row index and
 * that item's text.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvoto.careasy.adapter.OptionListAdapter;

/** 下拉选项弹窗：显示 OptionListAdapter，点中一项后回调并关闭。 */
public class DropDownPopup extends PopupWindow implements AdapterView.OnItemClickListener {
    private final ListView listView;
    private OptionListAdapter adapter;
    private OptionListAdapter.OptionSelectListener listener;

    public DropDownPopup(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    /**
     * The adapter is kept as well as handed to the list, because onItemClick reads the item text
     * from it.
     */
    public void setAdapter(OptionListAdapter adapter) { this.adapter = adapter; listView.setAdapter(adapter); }
    public void setOptionAdapter(OptionListAdapter adapter) { setAdapter(adapter); }

    /**
     * These five setters all write the same field, so whichever is called last sets the listener
     * that fires.
     */
    public void setOnSelectListener(OptionListAdapter.OptionSelectListener l) { listener = l; }
    public void setOnOptionSelectListener(OptionListAdapter.OptionSelectListener l) { listener = l; }
    public void setOptionSelectListener(OptionListAdapter.OptionSelectListener l) { listener = l; }
    public void setOnOptionSelectedListener(OptionListAdapter.OptionSelectListener l) { listener = l; }
    public void setOnItemSelectListener(OptionListAdapter.OptionSelectListener l) { listener = l; }

    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        dismiss();
        // The text is String.valueOf of the adapter item, so a null item arrives as "null"; with
        // no adapter set the text is null.
        if (listener != null) listener.onOptionSelected(pos, adapter != null ? String.valueOf(adapter.getItem(pos)) : null);
    }
}
