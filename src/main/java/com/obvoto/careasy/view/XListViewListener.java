/*
 * Callback pair in which onRefresh defaults to onPullRefresh, whose default does nothing.
 */
package com.obvoto.careasy.view;

/** XListView 的下拉刷新和上拉加载回调。 */
public interface XListViewListener {
    default void onRefresh() { onPullRefresh(); }
    default void onPullRefresh() { }
    void onLoadMore();
}
