/*
 * Frame that stacks every page view added through addSlider and keeps one of them visible. While
 * the frame is attached to a window, it advances to the next page every 4 seconds. The next
 * Runnable reschedules itself; attaching posts it and detaching removes it. A SliderAnimation set
 * through setCustomAnimation runs on each newly shown page.
 */
package com.obvoto.careasy.view.viewimage.Animations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obvoto.careasy.view.viewimage.slider.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: 依次显示各页, 每 4 秒换下一页
 */
public class SliderLayout extends FrameLayout {

    public enum Transformer { Default, Accordion }

    public enum PresetIndicators { Center_Bottom, Right_Bottom }

    private final List<View> pages = new ArrayList<>();
    /**
     * Index into pages of the visible view. It starts at 0, which matches the first page addSlider
     * leaves visible.
     */
    private int current;
    private SliderAnimation animation;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With one page or none, nothing changes, but the timer keeps rescheduling itself.
            if (pages.size() > 1) {
                // Wraps around: with 3 pages, index 2 goes to (2 + 1) % 3 = 0.
                show((current + 1) % pages.size());
            }
            postDelayed(this, 4000);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSlider(BaseSliderView slider) {
        View page = slider.getView();
        // Only the first page added starts visible; later pages stay hidden until show reaches
        // them.
        page.setVisibility(pages.isEmpty() ? VISIBLE : GONE);
        pages.add(page);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void show(int index) {
        // The outgoing page is hidden before current changes, so only one page is visible at a
        // time.
        pages.get(current).setVisibility(GONE);
        current = index;
        pages.get(current).setVisibility(VISIBLE);
        if (animation != null) {
            animation.onNextItemAppear(pages.get(current));
        }
    }

    public void setPresetTransformer(Transformer transformer) {
    }

    public void setPresetIndicator(PresetIndicators indicator) {
    }

    public void setCustomAnimation(SliderAnimation animation) {
        this.animation = animation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach posts the timer once, and detaching removes it, so a reattach does not start
        // a second loop.
        postDelayed(next, 4000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
