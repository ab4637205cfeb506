/*
 * Builds each slide as a centred white TextView on a blue background that shows the slide's
 * description.
 */
package com.obvoto.careasy.view.viewimage.slider;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 带说明文字的轮播页(图片未载入时显示色块和文字)
 */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF3FA9D8);
        view.setTextColor(0xFFFFFFFF);
        // A null description falls back to a fixed caption. The image address is not read when
        // building this view.
        view.setText(getDescription() == null ? "私务出行" : getDescription());
        return view;
    }
}
