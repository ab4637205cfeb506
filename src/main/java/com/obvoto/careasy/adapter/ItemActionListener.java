/*
 * Wraps a fixed row position and a callback into a click listener, so clicking a control inside a
 * row reports that row's position.
 */
package com.obvoto.careasy.adapter;

import android.view.View;

/**
 * 列表行内控件的点击监听: 把行号交给 OnItemActionListener
 */
public class ItemActionListener implements View.OnClickListener {

    public interface OnItemActionListener {
        void onItemAction(int position);
    }

    private final int position;
    private final OnItemActionListener listener;

    public ItemActionListener(int position, OnItemActionListener listener) {
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no callback set, the click does nothing.
        if (listener != null) {
            listener.onItemAction(position);
        }
    }
}
