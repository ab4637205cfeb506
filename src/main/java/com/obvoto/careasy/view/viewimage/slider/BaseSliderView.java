/*
 * Holds one slide's caption, image address, a Bundle of extra data and a click listener, set
 * through chaining methods that return this. getView asks the subclass for a new view through
 * createView and wires its click to the listener.
 */
package com.obvoto.careasy.view.viewimage.slider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 轮播图中的一页: 说明文字、图片地址、附带数据, 点击时通知监听者
 */
public abstract class BaseSliderView {

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context context;
    /**
     * One Bundle per slide, returned directly by getBundle so callers can put their data into it.
     */
    private final Bundle bundle = new Bundle();
    private String description;
    private String url;
    private OnSliderClickListener listener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** 这一页的视图, 点击时回调监听者 */
    public View getView() {
        // A new view is built on every call, so callers should keep the one they add to a layout.
        View view = createView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after getView still takes
                // effect. With no listener set, the click does nothing.
                if (listener != null) {
                    listener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        return view;
    }

    protected abstract View createView();
}
