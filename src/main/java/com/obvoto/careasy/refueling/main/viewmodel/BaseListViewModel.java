/*
 * Drives a paged pull-to-refresh list on top of a RefreshLayout. A swipe, a click, startRefresh
 * and the layout's load callback each post a task onto the layout. The task records which kind of
 * load is running, turns on the layout's indicator and calls the subclass's loadData with a page
 * offset. The HTTP answer returns through onResult, which uses the recorded mode to pass it to
 * handleRefreshResult or handleLoadMoreResult. bindRefreshLayout has to run before any trigger,
 * because every task works through the bound layout.
 */
package com.obvoto.careasy.refueling.main.viewmodel;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.Map;

public abstract class BaseListViewModel<T extends BaseAdapter> implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    // 2 = refresh, 1 = load more
    private int loadMode = -1;

    /**
     * Offset of the last accepted page: reset to 0 as soon as a refresh starts, and raised by 10
     * only when a load-more answer reports success.
     */
    private int offset = 0;

    private Context context;

    private RefreshLayout refreshLayout;


    protected abstract void loadData(int offset);

    /**
     * Restarts the list from the first page. Refresh and load-more share loadMode, so whichever
     * task ran last decides how the next answer is routed.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadMode = 2;
            offset = 0;
            refreshLayout.setRefreshing(true);
            loadData(offset);
        }
    };

    private Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            Log.i("BaseListViewModel", "run: mLoadRunnable");
            loadMode = 1;
            // Pages are 10 apart: 0 on refresh, then 10, then 20. The offset moves on only when the
            // page arrives (see onResult), so a failed load-more asks for the same page again.
            refreshLayout.setLoading(true);
            loadData(offset + 10);
        }
    };


    private ListTarget listTarget;

    public BaseListViewModel(Context context) {
        this.context = context;
    }

    public void setListTarget(ListTarget target) {
        this.listTarget = target;
    }

    /**
     * Must be called before startRefresh, onRefresh, onClick or onLoad, since they all post
     * through refreshLayout.
     */
    public void bindRefreshLayout(RefreshLayout layout) {
        refreshLayout = layout;
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onResult(Map<String, Object> resultMap, Map<String, String> errorMap) {
        // Routes by the mode of the most recently started load. errorMap holds the request's
        // parameters: a load-more that answers after a newer refresh is dropped.
        switch (loadMode) {
            case 2:
                if (errorMap != null && !"0".equals(errorMap.get("offset"))) {
                    refreshLayout.setLoading(false);
                    break;
                }
                handleRefreshResult(resultMap, errorMap);
                break;
            case 1:
                // String.valueOf turns a missing result into "null", so a failed page leaves
                // offset unchanged instead of throwing here.
                if ("success".equals(String.valueOf(resultMap.get("result")))) {
                    offset = offset + 10;
                }
                handleLoadMoreResult(resultMap, errorMap);
                break;

        }
    }

    protected abstract void handleRefreshResult(Map<String, Object> resultMap, Map<String, String> errorMap);

    protected abstract void handleLoadMoreResult(Map<String, Object> resultMap, Map<String, String> errorMap);

    public void startRefresh(){
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // View.post queues the task on the layout's UI-thread message queue, so the indicator and
        // loadMode change after the current callback returns.
        refreshLayout.post(refreshTask);
    }

    @Override
    public void onClick(View v) {
        onRefresh();
    }

    @Override
    public void onLoad() {
        refreshLayout.post(loadMoreTask);
    }

    public abstract void setAdapterProvider(AdapterConsumer callback);

    public abstract void setStateListener(ListStateCallback callback);

    public interface ListTarget {

    }

    public interface ListStateCallback {

        void setNetworkError(boolean error);

        void setEmpty(boolean empty);

        void setHasContent(boolean has);

        void setNoMoreData();


    }

    public interface AdapterConsumer {

        void setAdapter(BaseAdapter adapter);

    }

    public interface RemoveCallback{
        void removeByOilId(String id);
    }


}
