/*
 * Builds a single-choice list dialog through chained setters that only store values. show() copies
 * the items into an array and opens a platform AlertDialog with the stored position pre-checked. A
 * tap dismisses the dialog, then passes the tapped index and its text to the listener. All setters
 * must run before show(), because the dialog is built only there.
 */
package com.obvoto.careasy.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * 单选列表对话框: 标题、选项与当前选中项, 选中后回调位置与文字
 */
public class OptionPickerDialog2 {

    public interface OnOptionSelectListener {
        void onOptionSelected(int position, String result);
    }

    private final Context context;
    private String title;
    private List<String> items;
    /**
     * Initial checked index passed to the dialog: the default 0 checks the first item, and -1
     * checks none.
     */
    private int selected;
    private OnOptionSelectListener listener;

    private OptionPickerDialog2(Context context) {
        this.context = context;
    }

    public static OptionPickerDialog2 with(Context context) {
        return new OptionPickerDialog2(context);
    }

    public OptionPickerDialog2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public OptionPickerDialog2 setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public OptionPickerDialog2 setSelectedPosition(int selected) {
        this.selected = selected;
        return this;
    }

    public OptionPickerDialog2 setOnOptionSelectListener(OnOptionSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /** 显示方式(此处均为居中列表) */
    public OptionPickerDialog2 setShowType(int type) {
        return this;
    }

    public void show() {
        // items must be set before show(). The array is final so the click handler reads the text
        // at the same index that was displayed.
        final String[] names = items.toArray(new String[0]);
        new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes on the first tap, because there is no separate confirm button.
                dialog.dismiss();
                if (listener != null) {
                    listener.onOptionSelected(which, names[which]);
                }
            }
        }).show();
    }
}
