/*
 * Adds load-more to SwipeRefreshLayout. After layout it finds its first ListView child and becomes
 * that list's scroll listener. It then fires the load callback when the list is scrolled to the
 * end while no refresh or earlier load is running. The loading flag blocks repeats until the page
 * calls setLoading(false).
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新（SwipeRefreshLayout）加上拉加载：内部 ListView 滚到底且不在加载中时回调 OnLoadListener；
 * 数据回来后页面调用 setLoading(false)。
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    /** 加载更多；页面实现 onLoad 或 onLoadMore 之一。 */
    public interface OnLoadListener {
        /**
         * The layout calls only onLoad; the default chain onLoad to onLoadMore ends in an empty
         * body.
         */
        default void onLoad() { onLoadMore(); }
        default void onLoadMore() { }
    }

    private ListView listView;
    private OnLoadListener loadListener;
    private boolean loading;

    public RefreshLayout(Context context) { this(context, null); }
    public RefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children inflated from XML arrive after construction, so the search is retried on each
        // layout until a ListView child is found.
        if (listView == null) findListView();
    }

    private void findListView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                listView = (ListView) child;
                // Only the first ListView child found is wired, and this replaces any scroll
                // listener already set on it.
                listView.setOnScrollListener(this);
                return;
            }
        }
    }

    public void setOnLoadListener(OnLoadListener l) { loadListener = l; }

    public boolean isLoading() { return loading; }

    public void setLoading(boolean loading) { this.loading = loading; }

    public void onScrollStateChanged(AbsListView view, int state) { }

    public void onScroll(AbsListView view, int first, int visible, int total) {
        // Fires only when the last item is in view (first + visible >= total) and its bottom edge
        // is inside the list. first > 0 keeps a list that has not scrolled from triggering. For
        // example, total 20, first 12 and visible 8 gives 20 >= 20.
        if (loadListener != null && !loading && !isRefreshing() && total > 0 && first + visible >= total
                && view.getChildCount() > 0 && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight()
                && first > 0) {
            // The flag is set before the callback, so scroll events arriving during the load
            // cannot fire it again.
            loading = true;
            loadListener.onLoad();
        }
    }
}
