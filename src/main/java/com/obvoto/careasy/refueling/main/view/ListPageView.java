/*
 * Generic page that pairs a list UI with a BaseListViewModel. The constructor inflates the layout,
 * registers this view with the view model as state listener and adapter consumer, and hands it the
 * refresh layout. The view model supplies the adapter through setAdapter and reports outcomes
 * through the set callbacks. Each callback stops the matching spinner and switches the empty and
 * error views. setAdapter must run before setEmpty, setHasContent or setNoMoreData, since they
 * call notifyDataSetChanged on the adapter.
 */
package com.obvoto.careasy.refueling.main.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.refueling.main.viewmodel.BaseListViewModel;
import com.obvoto.careasy.view.RefreshLayout;

/**
 * 分页列表页面：可选的页头，下拉刷新、上拉加载的列表，空数据与网络异常提示。
 * 数据与分页由 viewModel 负责，本类只按它报告的状态切换显示。
 */
public class ListPageView<VM extends BaseListViewModel, A extends BaseAdapter> extends LinearLayout
        implements BaseListViewModel.ListStateCallback, BaseListViewModel.AdapterConsumer {

    private VM viewModel;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private View emptyView;
    private View errorView;
    private FrameLayout headLayout;
    private BaseAdapter adapter;

    @SuppressWarnings("unchecked")
    public ListPageView(Context context, VM viewModel) {
        super(context);
        this.viewModel = viewModel;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.car_easy_refueling_list_page, this, true);
        headLayout = (FrameLayout) findViewById(R.id.list_head_fl);
        refreshLayout = (RefreshLayout) findViewById(R.id.list_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule3);
        listView = (ListView) findViewById(R.id.list_lv);
        emptyView = findViewById(R.id.list_empty_ll);
        errorView = findViewById(R.id.list_error_ll);
        findViewById(R.id.list_reload_bt).setOnClickListener(viewModel);
        viewModel.setStateListener(this);
        viewModel.setAdapterProvider(this);
        viewModel.bindRefreshLayout(refreshLayout);
    }

    /** 刷新第一页 */
    public void loadData() {
        viewModel.startRefresh();
    }

    /** 列表上方的固定页头（搜索、筛选） */
    public void setHead(View head) {
        headLayout.addView(head);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * refresh picks which indicator to stop: the pull-down refreshing one or the bottom loading
     * one.
     */
    private void finish(boolean refresh) {
        if (refresh) {
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void setNetworkError(boolean error) {
        // Both indicators stop because the failure may follow either a refresh or a load-more. The
        // adapter is not touched, so rows already shown stay.
        finish(true);
        finish(false);
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEmpty(boolean refresh) {
        finish(refresh);
        adapter.notifyDataSetChanged();
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHasContent(boolean refresh) {
        finish(refresh);
        adapter.notifyDataSetChanged();
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void setNoMoreData() {
        // Only the load-more indicator stops; the empty and error views are left as they are.
        finish(false);
        adapter.notifyDataSetChanged();
    }
}
