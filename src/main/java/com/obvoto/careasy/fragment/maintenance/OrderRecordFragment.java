/*
 * Shows the log records of one application in a pull-to-refresh list with a header row. Once
 * lazyLoad has found the views, initData builds an empty list and adapter and starts a refresh.
 * requestData then posts the application id to the log endpoint, and onResult parses
 * model.applyLogList into the shared dataList. The requestType field is set before each request
 * and read again when the response arrives. It picks between replacing the list (2) and appending
 * to it (1), and it decides whether the refresh spinner or the load-more footer is stopped. An
 * empty list or a failed response swaps the list for the empty view, whose reload button starts
 * over.
 */
package com.obvoto.careasy.fragment.maintenance;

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
import com.obvoto.careasy.adapter.maintenance.OrderRecordAdapter;
import com.obvoto.careasy.bean.weibaobean.OrderRecordBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.ToastUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener
{

    /**
     * Holds the same text, apply_id, as the argument key read in onCreateView, so the id read from
     * the arguments goes out under the same name.
     */
    private static final String KEY_APPLYID = "apply_id";
    private View rootView;
    /**
     * requestType is -1 before lazyLoad, 0 while it runs, 2 for a full refresh and 1 for load
     * more; offset returns to 0 on each refresh and grows by 10 on each load-more.
     */
    private int requestType = -1, offset;
    private RefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private LinearLayout noNetworkView;
    private ExtendedListView listView;
    private boolean networkAvailable;
    private View headerView;
    /**
     * Cleared and refilled in place rather than replaced, then adapter.notifyDataSetChanged is
     * called.
     */
    private List<OrderRecordBean> dataList;
    private OrderRecordAdapter adapter;
    private Button reloadButton, reloadNetButton;
    private String applyId;
    /**
     * Set true when loading starts and set false again when a successful response leaves the list
     * empty.
     */
    private boolean dataLoaded = false;
    public OrderRecordFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.car_easy_maintenanceyanshou, null);
        // getArguments has no null check here, so a bundle must be set before the view is made.
        applyId = getArguments().getString("apply_id");
        return rootView;
    }

    /**
     * Sets no arguments, so the caller has to call setArguments with an apply_id entry before the
     * fragment builds its view.
     */
    public static OrderRecordFragment newInstance()
    {
        return new OrderRecordFragment();
    }

    @Override
    protected void lazyLoad() {
        dataLoaded = true;
        refreshLayout = (RefreshLayout)rootView.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
        listView = (ExtendedListView)rootView.findViewById(R.id.elv_check);
        emptyView = (LinearLayout)rootView.findViewById(R.id.empty_view);
        noNetworkView = (LinearLayout)rootView.findViewById(R.id.linearLayout3);
        reloadNetButton = (Button)rootView.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        reloadButton = (Button)rootView.findViewById(R.id.loadagain);
        // This 0 lasts only until initData sets 2 before the first request.
        requestType = 0;
        bindListeners();
        initData();
        System.out.println("hbhbhbhbhbhbhbhb00000000000");
    }

    private void initData()
    {
        dataLoaded = true;
        dataList = new ArrayList<OrderRecordBean>();

        // The guard stops a second run from adding the same header again.
        if (listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }

        adapter = new OrderRecordAdapter(getActivity(), dataList);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        requestType = 2;
        // onRefresh does not request at once: it posts to refreshLayout, so the request starts on
        // a later pass of the UI message queue.
        onRefresh();
    }

    private void bindListeners()
    {
        refreshLayout.setOnRefreshListener(this);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                reloadData();
            }
        });
        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                reloadData();
            }
        });
    }

    /**
     * Unlike onRefresh, this starts the request at once and posts only the spinner. In the
     * no-network case stopRefreshing is posted after it, so the spinner is turned on and then off
     * in that order.
     */
    private void reloadData()
    {
        requestType = 2;
        offset = 0;
        // The Thread serves only as a Runnable: post runs its run method on the UI thread, and
        // this code never starts the thread.
        refreshLayout.post(new Thread(new Runnable() {
            public void run()
            {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestData();
    }

    /**
     * 请求网络数据
     */
    private void requestData()
    {
        // Without a network only the no-network view is made visible and the spinner is stopped.
        // The empty view is left as it was.
        networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (networkAvailable)
        {
            // Shows the list and refreshLayout again and hides both placeholder views before the
            // request goes out.
            setEmptyState(false);
            emptyView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<String, String>();
            params.put(KEY_APPLYID, applyId);
            HttpRequestTask task = new HttpRequestTask(getActivity(), null);
            task.setRequestMode(2);
            Log.e("gac", "Request Message");
            // The response comes back through onResult on this fragment; apply_id is the only
            // parameter sent.
            task.setResultCallback(this);
            task.execute(ApiConstants.SERVER_URL + ApiConstants.APPLY_LOG_URL , params);
        }
        else
        {
            noNetworkView.setVisibility(View.VISIBLE);
            // Posted rather than called, so it runs after any setRefreshing(true) already queued
            // and the spinner ends off.
            refreshLayout.post(new Runnable() {
                public void run()
                {
                    stopRefreshing();
                }
            });
        }
    }

    @Override
    public void onLoadMore()
    {
        // After a refresh offset is 0, and each load-more raises it to 10, 20 and so on;
        // requestType 1 makes onResult append instead of replace.
        requestType = 1;
        //加载更多
        offset += 10;
        requestData();

    }

    @Override
    public void onRefresh() {
        //刷新数据
        requestType = 2;
        offset = 0;
        // The spinner and requestData both run inside the posted runnable, so the network check
        // happens on the UI thread after the current pass.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, String> errorMsg)
    {
        // Drops responses that arrive once the fragment is no longer attached, since getActivity
        // and getString would not work then.
        if(isAdded()){
            // Success means the result entry equals success; model is parsed again as a JSON
            // object and its applyLogList entry becomes the rows.
            if (((String)result.get("result")).equals("success"))
            {
                List<OrderRecordBean> tempList = JsonUtils.fromJson(
                        JsonUtils.parseObject(result.get("model").toString()).get("applyLogList").toString(),
                        new TypeToken<List<OrderRecordBean>>(){});
                refreshLayout.setRefreshing(false);
                // Empty page: a refresh clears the list, while any other type keeps what is shown
                // and reports no_data in a toast.
                if ((null == tempList) || (tempList.size() == 0))
                {
                    if (requestType == 2)
                    {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        showToast(getString(R.string.no_data));
                    }
                }
                else
                {
                    // A refresh replaces the rows and a load-more appends them; any other
                    // requestType leaves dataList unchanged but still notifies the adapter.
                    if (requestType == 2)
                    {
                        dataList.clear();
                        dataList.addAll(tempList);
                    }
                    else if (requestType == 1)
                    {
                        dataList.addAll(tempList);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Checked after the update, so an empty refresh ends on the empty view with its
                // reload button.
                if ((null == dataList) || (dataList.size() == 0))
                {
                    setEmptyState(true);
                    dataLoaded = false;
                }
                stopRefreshing();
            }
            else
            {
                // JSON请求数据失败
                DialogUtils.showMessage(getActivity(), result.get("message").toString());
                // On failure the empty view replaces the list even when rows are already loaded.
                stopRefreshing();
                setEmptyState(true);
            }
        }

    }

    private void setEmptyState(boolean isEmpty)
    {
        // true shows only the empty view. refreshLayout is hidden as well, so pull-to-refresh is
        // gone until a reload button leads to a call with false.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void stopRefreshing()
    {
        // Each mode stops only its own indicator: 2 the pull spinner, 1 the load-more footer; any
        // other value stops nothing.
        if (requestType == 2)
        {
            refreshLayout.setRefreshing(false);
        }
        if (requestType == 1)
        {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void showToast(String toast)
    {
        // Needs an attached activity; onResult checks isAdded before any path that calls this.
        ToastUtils.getInstance().show(getActivity(), toast);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
