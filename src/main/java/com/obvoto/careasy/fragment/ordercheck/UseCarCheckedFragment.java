/*
 * Shows a paged list of checked car-use tasks from USE_CAR_TASK_LIST_URL, sending offset, tabType,
 * specialOrganNo and isconfirm "1". The view is inflated and wired once in onCreate and returned
 * again by each onCreateView, so the list and its listeners outlive view recreation. A request
 * starts when the page becomes visible while needLoad is set, and also on pull-to-refresh,
 * load-more and the reload buttons. requestType (0 first load, 2 refresh, 1 load more) tells
 * onResult whether to replace taskList or append to it. Every result with rows builds a new
 * CheckedTaskAdapter and sets it on the list.
 */
package com.obvoto.careasy.fragment.ordercheck;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.CheckedTaskAdapter;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UseCarCheckedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        HttpRequestTask.ResultCallback,RefreshLayout.OnLoadListener {
    private View rootView;
    private View headerView;
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView;
    private LinearLayout netErrorView;
    private CheckedTaskAdapter taskAdapter;
    private List<TaskBean> taskList;

    /** 请求类型：0 首次加载，2 刷新，1 加载更多；请求返回后据此决定替换还是追加数据*/
    private int requestType = -1;
    /**
     * Moves in steps of 10. Refresh and reload reset it to 0, and each load-more adds 10.
     */
    private int offset = 0;
    private Button reloadButton;
    private Button reloadNetButton;
    /**
     * Set true in initViews and cleared by the first onResult. Until a response arrives, each
     * visible hint sends a request.
     */
    private boolean needLoad = false;

    private String orderType, specialOrganNo;
    /**
     * Inflated once with no parent in onCreate and returned from every onCreateView.
     */
    private View cachedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cachedView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_usecar_noverify, null);

        initViews(cachedView);
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //去掉有可能存在的parent view
        ViewGroup viewGroup = (ViewGroup) cachedView.getParent();
        // A view that still has a parent cannot be added to another. This detaches it from the old
        // container.
        if (viewGroup != null) {
            viewGroup.removeView(cachedView);
        }

        return cachedView;
    }

    private boolean networkAvailable;

    public static UseCarCheckedFragment newInstance() {
        UseCarCheckedFragment fragment = new UseCarCheckedFragment();

        return fragment;
    }

    private void initViews(View view) {
        // Arguments are required here because getArguments() is dereferenced directly. newInstance
        // sets none, so the caller must call setArguments before onCreate runs.
        orderType = getArguments().getString("ordertype");
        specialOrganNo = getArguments().getString("specialOrganNo");
        Log.d("zkml", "orderType2: " + orderType);
        needLoad = true;
        listView = (ExtendedListView) view.findViewById(R.id.elv_check);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        netErrorView = (LinearLayout) view.findViewById(R.id.linearLayout3);

        reloadNetButton = (Button) view.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        reloadButton = (Button) view.findViewById(R.id.loadagain);

        // Starts in first-load mode, so an empty first result shows the empty view rather than the
        // no-more message.
        this.requestType = 0;
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // 当无网络，或其他情况出现异常时，点击重新加载按钮重新请求
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadFromStart();
            }
        });

        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadFromStart();
            }
        });
    }

    /**
     * 网络连接失败或未连接，开启手动模式（手动点击按钮刷新数据）
     */
    private void reloadFromStart() {
        // Resetting to first-load mode means an empty result shows the empty view again and a
        // non-empty one replaces the list.
        requestType = 0;// 用于区分加载状态的标记，细节看onResult;
        offset = 0;
        // The spinner start is posted to the view's queue, while requestTasks runs at once on this
        // thread.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestTasks();
    }

    /**
     * 请求已审核的用车任务列表
     *
     */
    private void requestTasks() {
        // With no network only the error view is shown. onResult is not called, so the refresh
        // spinner and loading state are stopped here.
        networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (networkAvailable) {
            setLoadingState(false);
            emptyView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<String, String>();
            params.put("offset", "" + offset);
            // The tab type comes from the ordertype argument that the hosting fragment passed
            // down.
            params.put("tabType", orderType);
            params.put("specialOrganNo", specialOrganNo);
            params.put("isconfirm", "1");
            HttpRequestTask httpTask = new HttpRequestTask(getActivity(), null);
            httpTask.setRequestMode(2);
            httpTask.setResultCallback(this);
            httpTask.execute(ApiConstants.USE_CAR_TASK_LIST_URL, params);
        } else {
            netErrorView.setVisibility(View.VISIBLE);
            // requestType is not checked here, so both the refresh and the load-more indicators
            // are stopped.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        requestType = 1;
        // From offset 0, the first load-more asks for offset 10 and the next for 20.
        offset = offset + 10;
        requestTasks();
    }

    @Override
    public void onRefresh() {
        // Unlike reloadFromStart, the request here is sent inside the posted runnable, after the
        // spinner is shown.
        requestType = 2;// 用于区分加载状态的标记，细节看onResult;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestTasks();
            }
        }));
    }

    // 可见且需要加载时请求数据
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The request keeps whatever requestType is set, which is 0 after initViews, so the first
        // visible load counts as a first load.
        if (isVisibleToUser && needLoad) {
            refreshLayout.post(new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    requestTasks();
                }
            }));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResult(Map<String, Object> resultMap, Map<String, String> header) {
        // needLoad is cleared before the isAdded check, so even a result dropped after detachment
        // stops the automatic loading.
        needLoad = false;
        if (isAdded()) {
            String modelStr = (String) resultMap.get("model");
            Map<String, Object> modelMap = JsonUtils.parseMap(modelStr);
            Log.d("lyyo", "modelMap: " + modelMap);
            // A null parse result is replaced by a map whose "list" is an empty string, so the
            // lookup below has a map to read from.
            if (modelMap == null) {
                modelMap = new HashMap<String, Object>();
                modelMap.put("list", "");
            }
            String str = (String) modelMap.get("list");
            List<TaskBean> modelList = JsonUtils.parseList(str, new TypeToken<List<TaskBean>>() {
            });

            if (modelList == null || modelList.size() == 0) {
                // 请求的内容为空
                if (requestType != 1 && requestType != 2) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                    showMessage(getString(R.string.notdatemore));
                }
            } else {
                if (requestType == 0 || requestType == 2) {
                    // A first load or a refresh takes the returned list object itself as taskList.
                    taskList = modelList;
                } else if (requestType == 1) {
                    if (taskList != null) {
                        // New rows go after the old ones. A page shorter than 10 rows means the
                        // end was reached: at offset 20 with 4 rows returned, loading stops and
                        // the no-more message is shown.
                        taskList.addAll(taskList.size(), modelList);
                        if (modelList.size() < 10) {
                            refreshLayout.setLoading(false);
                            showMessage(getString(R.string.notdatemore));
                        }
                    }
                }

                if (taskList != null && taskList.size() != 0) {
                    if(listView.getHeaderViewsCount()==0){
                    	System.out.println("------------------");
                    	 listView.addHeaderView(headerView);
                     }
                    // A new adapter is built over taskList for every non-empty result, instead of
                    // the old adapter being notified.
                    taskAdapter = new CheckedTaskAdapter(getActivity(), taskList, orderType, specialOrganNo);
                    listView.setAdapter(taskAdapter);
                    // Scrolls to the first new row. With 10 rows already shown and 10 appended,
                    // the position is 20 - 10 = 10. After a first load or a refresh it is 0.
                    listView.setSelection(taskList.size() - modelList.size());
                }

                // 首次加载或刷新
                if (requestType == 0 || requestType == 2) {
                    taskAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    // 加载更多，追加到集合末位
                } else if (requestType == 1) {
                    refreshLayout.setLoading(false);
                    taskAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * With true, the refresh layout is hidden along with the list, so only a reload button can
     * bring them back.
     */
    private void setLoadingState(boolean isLoading) {
        // true时显示空视图，隐藏列表
        emptyView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        listView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }
}
