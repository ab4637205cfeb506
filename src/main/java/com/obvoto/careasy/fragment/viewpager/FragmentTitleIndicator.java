/*
 * A tab strip that inflates one title view per tab and switches the ViewPager page when a title is
 * tapped. It colours the selected title and draws a 4-pixel bar under the tabs. setTabs has to run
 * first, because it stores the pager that onClick and onDraw use. selectTab and setScrollOffset
 * update the highlight and the bar position from outside.
 */
package com.obvoto.careasy.fragment.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;

import java.util.List;

/**
 * IndicatorBaseFragment 的页签栏：每个页签一个标题，点选切换 ViewPager 的页面，
 * 选中的标题变色，底部横线随页面滑动移动。
 */
public class FragmentTitleIndicator extends LinearLayout implements View.OnClickListener {

    private final Paint linePaint = new Paint();
    private ViewPager viewPager;
    private int scrollOffset;

    public FragmentTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so without this call the bar never appears.
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.color_bule));
    }

    public void setTabs(int position, List<IndicatorBaseFragment.TabInfo> tabs, ViewPager pager) {
        removeAllViews();
        viewPager = pager;
        for (int i = 0; i < tabs.size(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.title_flow_indicator, this, false);
            ((TextView) tab.findViewById(R.id.tab_title)).setText(tabs.get(i).getTag());
            // The tab index is kept as the view tag so the one shared onClick knows which page to
            // open.
            tab.setTag(i);
            tab.setOnClickListener(this);
            addView(tab);
        }
        selectTab(position);
    }

    /** 页面滑动的像素偏移（页宽加页间距乘页号，再加页内偏移） */
    public void setScrollOffset(int offset) {
        scrollOffset = offset;
        invalidate();
    }

    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == index);
            ((TextView) tab.findViewById(R.id.tab_title)).setTextColor(getResources().getColor(i == index ? R.color.waitshenhe : R.color.tv_c8_color));
        }
    }

    @Override
    public void onClick(View v) {
        viewPager.setCurrentItem((Integer) v.getTag());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        // No bar is drawn until tabs exist and the pager has been laid out, which also avoids
        // dividing by zero.
        if (count > 0 && viewPager != null && viewPager.getWidth() > 0) {
            float tabWidth = getWidth() / (float) count;
            // Maps pager pixels to strip pixels: one page step (width plus margin) moves the bar
            // one tab width. Example: 3 tabs on a 300-wide strip give a tab width of 100. With the
            // pager 600 wide, no margin and an offset of 900, left = 900*100/600 = 150, halfway
            // between tabs 1 and 2.
            float left = scrollOffset * tabWidth / (viewPager.getWidth() + viewPager.getPageMargin());
            canvas.drawRect(left, getHeight() - 4, left + tabWidth, getHeight(), linePaint);
        }
    }
}
