/*
 * ListView with a text header and footer acting as refresh and load-more triggers. Tapping the
 * header or pulling past the top starts a refresh; tapping the footer or stopping the scroll on
 * the last row starts loading. The refreshing and loading flags block repeat calls until the page
 * calls stopRefresh or stopLoadMore. Both triggers do nothing while disabled or with no listener
 * set.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的 ListView。到顶时点头部或下拉越界触发刷新，滚到底自动加载更多；
 * 页面在数据回来后调用 stopRefresh / stopLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private XListViewListener listener;
    private boolean pullRefresh = true, pullLoad = true, refreshing, loading;
    private final TextView header, footer;

    public XListView(Context context) { this(context, null); }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = label(context, "下拉刷新");
        footer = label(context, "查看更多");
        // Header and footer are non-selectable rows counted by getCount(), so an empty data set
        // gives a count of 2.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        header.setOnClickListener(new OnClickListener() { public void onClick(View v) { startRefresh(); } });
        footer.setOnClickListener(new OnClickListener() { public void onClick(View v) { startLoadMore(); } });
        setOnScrollListener(this);
    }

    private static TextView label(Context c, String s) {
        TextView tv = new TextView(c);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 16, 0, 16);
        return tv;
    }

    public void setXListViewListener(XListViewListener l) { listener = l; }
    public void setPullRefreshEnable(boolean enable) { pullRefresh = enable; header.setVisibility(enable ? VISIBLE : GONE); }
    public void setPullLoadEnable(boolean enable) { pullLoad = enable; footer.setVisibility(enable ? VISIBLE : GONE); }
    /**
     * Replaces the whole header text, so the refresh hint and the time appear together.
     */
    public void setRefreshTime(String time) { header.setText("下拉刷新  最后更新：" + time); }

    public void stopRefresh() { refreshing = false; }
    public void stopLoadMore() { loading = false; footer.setText("查看更多"); }

    private void startRefresh() {
        if (!pullRefresh || refreshing || listener == null) return;
        refreshing = true;
        listener.onRefresh();
    }

    private void startLoadMore() {
        if (!pullLoad || loading || listener == null) return;
        loading = true;
        // The footer keeps the busy text until stopLoadMore restores the default label.
        footer.setText("正在加载…");
        listener.onLoadMore();
    }

    @Override
    protected boolean overScrollBy(int dx, int dy, int sx, int sy, int rx, int ry, int mx, int my, boolean touch) {
        // A negative dy during a touch, with the first row showing, means the user is dragging
        // down past the top.
        if (touch && dy < 0 && getFirstVisiblePosition() == 0) startRefresh();
        return super.overScrollBy(dx, dy, sx, sy, rx, ry, mx, my, touch);
    }

    public void onScrollStateChanged(AbsListView view, int state) {
        // getCount() - 1 is the footer's position, so the footer must be in view when scrolling
        // stops. getCount() > 2 skips a list holding only the header and footer.
        if (state == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && getCount() > 2) startLoadMore();
    }

    public void onScroll(AbsListView view, int first, int visible, int total) { }
}
