/*
 * Lays out one inflated child view per FragmentTabInfo entry in a horizontal row and paints a
 * filled bar under the selected tab, keeping the selection in step with a ViewPager. setTabs must
 * run first: it stores the pager and entries, builds the tab views and selects the starting tab,
 * and setCurrentTab, onDraw and onLayout all read that stored pager. Taps, focus changes and
 * selectTab all go through setCurrentTab, which restyles the old and new tab and moves the pager.
 * setScrollOffset supplies a scroll position so onDraw can slide the bar between tabs.
 */
package com.obvoto.careasy.fragment.viewpager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;

import java.util.List;

/**
 * Draws a row of tabs with a highlighted indicator for the currently
 * selected tab.
 */
public class TitleInIndicatorView extends LinearLayout implements View.OnClickListener, OnFocusChangeListener {

    /**
     * Tab view ids are this base plus the tab's index, so onClick recovers the index by
     * subtracting it.
     */
    private final int tabIdBase = 0x00FFFF00;
    private Paint strokePaint;
    private Paint indicatorPaint;
    private Paint dividerPaint;
    private LayoutInflater inflater;

    private ColorStateList textColors;
    private boolean highlighted = false;
    private float textSize;
    private float selectedTextSize;
    private float indicatorHeight;

    /**
     * onDraw compares this with currentTab times (width + page margin), so it is expected in those
     * pixel units.
     */
    private int scrollOffset = 0;
    private Path indicatorPath = new Path();
    private int currentTab = 0;
    private int tabIdCounter = 0;
    private Context context;

    private ViewPager viewPager;// 和viewpager绑定
    private int tabWidth = 0;
    private int tabCount = 0;
    private List<FragmentTabInfo> tabInfos;// tab需要显示的信息

    public TitleInIndicatorView(Context context) {
        super(context);
        this.context = context;
        // Without attributes the colour list stays null and both text sizes stay 0, so addTabView
        // and updateTabTextSize keep the inflated text styling.
        indicatorHeight = 4.0f;
        initPaints(indicatorHeight, 0xFFFFC445);
    }

    public TitleInIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setFocusable(true);
        this.setOnFocusChangeListener(this);

        this.context = context;

        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.TitleIndicator, 0, 0);

        int footerColour = styleAttrs.getColor(R.styleable.TitleIndicator_footerColor, 0xFFFFC445);
        textColors = styleAttrs.getColorStateList(R.styleable.TitleIndicator_indicatorTextColor);
        textSize = styleAttrs.getDimension(R.styleable.TitleIndicator_indicatorTextSize, 0f);
        // The selected size falls back to the normal size, so tabs keep one size unless this
        // attribute is given.
        selectedTextSize = styleAttrs.getDimension(R.styleable.TitleIndicator_indicatorTextSizeSelected, textSize);
        indicatorHeight = styleAttrs.getDimension(R.styleable.TitleIndicator_footerLineHeight, 4.0f);
        initPaints(indicatorHeight, footerColour);

        // Recycled only after every value has been read from it.
        styleAttrs.recycle();
    }

    // 初始化画笔和xml
    private void initPaints(float lineHeight, int footerColour) {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(lineHeight);
        strokePaint.setColor(footerColour);

        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        indicatorPaint.setColor(footerColour);

        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dividerPaint.setColor(0xFFF5F3F0);

        // Reads the context field, so each constructor must assign it before calling this method.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // offset if tab is partially selected.
        float offset;
        if (tabCount != 0) {
            // Each tab gets an equal share of the width; integer division drops any remainder
            // pixels at the right edge.
            tabWidth = this.getWidth() / tabCount;
            // Pager movement past the selected page is scaled down by the tab count. Example:
            // width 900, margin 0, three tabs, currentTab 1, scrollOffset 1350: offset = (1350 -
            // 900) / 3 = 150, so the bar spans 450 to 750, halfway between tabs 1 and 2.
            offset = (scrollOffset - currentTab * (this.getWidth() + viewPager.getPageMargin())) / tabCount;
        } else {
            // With no tabs the bar spans the whole width and shifts by the raw scroll offset.
            tabWidth = this.getWidth();
            offset = scrollOffset;
        }
        int currentPage = currentTab;

        // draw indicator line
        Path path = this.indicatorPath;
        // The Path is reused between frames, so it is cleared before the rectangle is rebuilt.
        path.rewind();

        float left = (currentPage * tabWidth + 0 + offset);
        float right = offset + ((currentPage + 1) * tabWidth - 0);
        float top = this.getHeight() - this.indicatorHeight;
        float bottom = this.getHeight();
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.close();
        // 底部指示线的颜色
        canvas.drawPath(path, indicatorPaint);
    }

    private String getTabTitle(int ndx) {
        String text = "title " + ndx;
        // Falls back to a generated label when the list has no entry at this index.
        if (null != tabInfos && tabInfos.size() > ndx) {
            text = tabInfos.get(ndx).getTag();
        }
        return text;
    }

    private int getTabIcon(int ndx) {
        int iconRes = 0;
        if (null != tabInfos && tabInfos.size() > ndx) {
            // The entry's getPosition() value is used as a drawable resource id; 0 means no icon,
            // which addTabView skips.
            iconRes = tabInfos.get(ndx).getPosition();
        }
        return iconRes;
    }

    private boolean getTipVisible(int ndx) {
        boolean isVisible = false;
        if (null != tabInfos && tabInfos.size() > ndx) {
            isVisible = tabInfos.get(ndx).selected;
        }
        return isVisible;
    }

    /**
     * 重新绘制底部的指示线
     */
    public void setScrollOffset(int scrollPosition) {
        this.scrollOffset = scrollPosition;
        invalidate();
    }

    public synchronized void selectTab(int ndx) {
        // Does nothing when the index is already selected; setCurrentTab itself would restyle and
        // move the pager again.
        if (currentTab != ndx) {
            setCurrentTab(ndx);
            invalidate();
        }
    }

    public void setTabs(int position, List<FragmentTabInfo> tabInfos, ViewPager viewPager) {
        // currentTab is reset to 0 so that setCurrentTab deselects a child that exists in the new
        // set, and the id counter restarts at the base.
        this.removeAllViews();
        this.tabIdCounter = 0;
        this.currentTab = 0;
        this.viewPager = viewPager;
        this.tabInfos = tabInfos;
        this.tabCount = tabInfos.size();
        for (int tabNdx = 0; tabNdx < tabCount; tabNdx++) {
            addTabView(tabNdx, getTabTitle(tabNdx), getTabIcon(tabNdx), getTipVisible(tabNdx));
        }

        // An out-of-range position is ignored by setCurrentTab, leaving no tab marked selected and
        // the pager unmoved.
        this.setCurrentTab(position);
        invalidate();
    }

    protected void addTabView(int position, String text, int iconRes, boolean needShow) {
        View tabView = null;
        // The first two tabs inflate one layout and later tabs another; both layouts must contain
        // tab_title and tab_title_tips.
        if (position < 2) {
            tabView = this.inflater.inflate(R.layout.title_flow_indicator, this, false);
        } else {
            tabView = this.inflater.inflate(R.layout.title_flow_indicator_v2, this, false);
        }

        TextView textView = (TextView) tabView.findViewById(R.id.tab_title);
        ImageView shouldShowTv = (ImageView) tabView.findViewById(R.id.tab_title_tips);
        if (textColors != null)
            textView.setTextColor(textColors);

        if (textSize > 0)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        textView.setText(text);

        if (iconRes > 0)
            textView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);

        if (needShow) {
            shouldShowTv.setVisibility(View.VISIBLE);
        } else {
            shouldShowTv.setVisibility(View.GONE);
        }
        // Post-increment gives ids base+0, base+1 and so on in the order tabs are added, matching
        // each tab's child index.
        tabView.setId(tabIdBase + tabIdCounter++);
        tabView.setOnClickListener(this);
        ((LinearLayout.LayoutParams) tabView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

        // The LayoutParams cast above works because inflate with this as parent builds
        // LinearLayout params, which addView keeps.
        this.addView(tabView);
    }

    @Override
    public void onClick(View v) {
        // Only tab views register this listener, so the id minus the base is the tab's child
        // index.
        int tappedTab = v.getId() - tabIdBase;
        this.setCurrentTab(tappedTab);
    }

    public int getTabCount() {
        return this.getChildCount();
    }

    public synchronized void setCurrentTab(int tapedTab) {
        if (tapedTab >= 0 && tapedTab < this.getTabCount()) {
            View child;

            // currentTab still names the previous tab here, so that tab is unstyled before the
            // field changes.
            child = this.getChildAt(currentTab);
            child.setSelected(false);
            updateTabTextSize(child, false);
            updateTabTextColor(child, false);

            currentTab = tapedTab;

            child = this.getChildAt(currentTab);
            child.setSelected(true);
            updateTabTextSize(child, true);
            updateTabTextColor(child, true);
            // Selecting a tab hides its tip marker; only setTabs, by rebuilding the views, can
            // show it again.
            child.findViewById(R.id.tab_title_tips).setVisibility(View.GONE);
            // Keeps the pager page equal to the selected tab; needs the pager stored by setTabs.
            viewPager.setCurrentItem(currentTab);
            invalidate();
        }
    }

    // 更新tab的文字颜色
    private void updateTabTextColor(View child, boolean selected) {
        TextView textView = (TextView) child.findViewById(R.id.tab_title);
        if (selected) {
            // These fixed colours replace any indicatorTextColor list applied in addTabView once a
            // tab's selection changes.
            textView.setTextColor(getResources().getColor(R.color.waitshenhe));
        } else {
            textView.setTextColor(getResources().getColor(R.color.tv_c8_color));
        }
    }

    // 更新tab的文字大小
    private void updateTabTextSize(View child, boolean selected) {
        TextView textView = (TextView) child.findViewById(R.id.tab_title);
        // A size of 0 means no attribute was given, so the inflated size is left as is.
        float size = selected ? selectedTextSize : textSize;
        if (size > 0)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    // 监听到所有上的焦点变化
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the container is handed to the selected tab's view.
        if (v == this && hasFocus && this.getTabCount() > 0) {
            this.getChildAt(currentTab).requestFocus();
            return;

        } else if (hasFocus) {
            // one of our children has received focus
            int tabCount = this.getTabCount();
            // Finds which tab view took focus and selects it; a view not in the row changes
            // nothing.
            for (int tabNdx = 0; tabNdx < tabCount; ++tabNdx) {
                if (this.getChildAt(tabNdx) == v) {
                    this.setCurrentTab(tabNdx);
                    break;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // If a later tab was selected before any scroll was reported, scrollOffset is set to that
        // page's position so onDraw gets a zero offset. Example: width 900, margin 10, currentTab
        // 2 gives 1820, and (1820 - 2 * 910) / 3 = 0.
        if (scrollOffset == 0 && currentTab != 0) {
            scrollOffset = (this.getWidth() + viewPager.getPageMargin()) * currentTab;
        }
    }

}
