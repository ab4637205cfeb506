/*
 * PopupWindow holding a single ListView; the adapter and the item listener are supplied
 * separately. A tap on a row closes the popup, then reports the row position to the listener.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvoto.careasy.adapter.SpinerAdapter;

/** 在文本框下方弹出的单选列表；点中一项后回调并关闭。 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private final ListView listView;
    private SpinerAdapter.IOnItemSelectListener itemListener;

    public SpinerPopWindow(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set because the platform honours outside-touch dismissal only
        // when the popup has one.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void setItemListener(SpinerAdapter.IOnItemSelectListener listener) { itemListener = listener; }

    /** 名字沿用调用处的拼写。 */
    public void setAdatper(SpinerAdapter adapter) { listView.setAdapter(adapter); }

    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        dismiss();
        if (itemListener != null) itemListener.onItemClick(pos);
    }
}
