/*
 * Wraps a single platform ProgressBar whose visibility is toggled by start and stop, with the
 * started flag tracking those calls. The methods ending in Loading simply delegate to them.
 */
package com.obvoto.careasy.view.newton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 加载动画(牛顿摆): 一个转动的进度圈, start/startLoading 开始, stop/stopLoading 停止
 */
public class NewtonCradleLoading extends LinearLayout {

    private ProgressBar progressBar;
    private boolean started;

    public NewtonCradleLoading(Context context) {
        this(context, null);
    }

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar);
        // The view starts hidden. INVISIBLE rather than GONE keeps the spinner's space in the
        // layout, so showing it does not shift neighbouring views.
        stop();
    }

    public void start() {
        started = true;
        progressBar.setVisibility(VISIBLE);
    }

    public void stop() {
        started = false;
        progressBar.setVisibility(INVISIBLE);
    }

    public void startLoading() {
        start();
    }

    public void stopLoading() {
        stop();
    }

    /**
     * Reports the flag set by start and stop, not the bar's actual visibility.
     */
    public boolean isStart() {
        return started;
    }
}
