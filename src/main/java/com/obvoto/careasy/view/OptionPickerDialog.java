/*
 * A title over a single-choice list of items of any type. show() turns the current items into
 * text, builds a fresh adapter, checks the selected row and applies bottom placement for showMode
 * 1. A tap stores the row, passes the matching item to the listener and dismisses.
 */
package com.obvoto.careasy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项对话框：标题加一列选项，点一项即选中并关闭。showMode 1 时从底部弹出。
 */
public class OptionPickerDialog<T> extends Dialog {

    public interface OptionTextProvider<T> {
        String getText(T item);
    }

    public interface OnOptionSelectListener<T> {
        void onSelected(T selectedItem);
    }

    private final TextView titleView;
    private final ListView listView;
    /**
     * Kept by reference and read only in show() and on a tap, so changes made after show() appear
     * on the next show().
     */
    private List<T> items = new ArrayList<T>();
    private OptionTextProvider<T> textProvider;
    private OnOptionSelectListener<T> listener;
    /**
     * Starts at 0, so the first row is checked unless set otherwise; a tap updates it for the next
     * show().
     */
    private int selectedIndex;
    private int showMode;

    public OptionPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        titleView = new TextView(context);
        titleView.setPadding(30, 30, 30, 30);
        titleView.setTextColor(context.getResources().getColor(R.color.c1));
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                if (listener != null) {
                    // The listener receives the item object itself, taken from the list at tap
                    // time.
                    listener.onSelected(items.get(position));
                }
                dismiss();
            }
        });
        root.addView(titleView);
        root.addView(listView);
        setContentView(root);
    }

    public void setPickerTitle(String title) {
        titleView.setText(title);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setTextProvider(OptionTextProvider<T> provider) {
        this.textProvider = provider;
    }

    public void setOnOptionSelectListener(OnOptionSelectListener<T> listener) {
        this.listener = listener;
    }

    public void setShowMode(int mode) {
        this.showMode = mode;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public void show() {
        List<String> texts = new ArrayList<String>();
        for (T item : items) {
            // With no provider, a null item shows as "null".
            texts.add(textProvider != null ? textProvider.getText(item) : String.valueOf(item));
        }
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, texts));
        // A negative or too large index checks nothing rather than failing.
        if (selectedIndex >= 0 && selectedIndex < texts.size()) {
            listView.setItemChecked(selectedIndex, true);
        }
        // Gravity and full width are set before super.show(); any other showMode keeps the
        // dialog's default placement.
        if (showMode == 1 && getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }
}
