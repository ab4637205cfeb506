/*
 * Lists order entries requested with status "6" in a pull-to-refresh list that loads further
 * pages, its offset stepping by 10. lazyLoad looks up the views and binds listeners, then initData
 * attaches the adapter to the orders list and triggers a refresh. Pull-to-refresh, load-more and
 * both retry buttons set loadMode and offset before requestOrders either sends the request or
 * shows the error view. onResult uses that loadMode to decide between replacing and appending
 * rows, and stopRefreshing uses it to end the matching indicator.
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
import com.obvoto.careasy.adapter.maintenance.StatusListAdapter;
import com.obvoto.careasy.bean.weibaobean.StatusBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述: 未成交列表页面
 */
public class MaintenanceMyOrderNoTradedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener{

    // 0: initialised, 1: loading more, 2: refreshing
    private int loadMode = -1;

    private boolean hasData = false;
    private View rootView;

    private RefreshLayout refreshLayout;

    private ExtendedListView listView;

    private LinearLayout emptyView;
    private LinearLayout errorView;

    private Button loadAgainButton;
    private Button loadAgainNetButton;

    /**
     * Offset of the requested page: 0 after refresh or retry, plus 10 per load-more, minus 10 when
     * that load-more fails; if pages at 0 and 10 load and the next fails, it is back at 10 and the
     * following load-more asks for 20 again.
     */
    private int offset;
    /**
     * Incremented for each request sent; only a reply whose captured number equals the current
     * value is handed to onResult.
     */
    private int requestSeq;
    /**
     * Shared with the adapter as its data; after initData it is only cleared or appended to in
     * place, so notifyDataSetChanged reflects the changes.
     */
    private List<StatusBean> orders;
    private StatusListAdapter adapter;
    private boolean netAvailable;

    private View headerView;

    /**
     * Stores rootView for lazyLoad, which does all view lookups later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle saveInstanceState){
        rootView = inflater.inflate(R.layout.car_easy_maintenanceyanshou,null);
        return rootView;
    }
    /**
     * Views and listeners are set up first because initData's refresh immediately uses
     * refreshLayout, the list and the state views.
     */
    @Override
    protected void lazyLoad() {
        hasData = true;
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2,R.color.color_bule,R.color.color_bule2,R.color.color_bule3);
        listView = (ExtendedListView) rootView.findViewById(R.id.elv_check);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        errorView = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
        loadAgainNetButton = (Button) rootView.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header,null);
        loadAgainButton = (Button) rootView.findViewById(R.id.loadagain);
        loadMode = 0;
        bindListeners();
        initData();
    }


    private void initData() {
        hasData = true;
        orders = new ArrayList<StatusBean>();
        // The header is attached only while the list has no headers, so a second run of initData
        // does not add another.
        if (listView.getHeaderViewsCount()==0){
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        adapter = new StatusListAdapter(getActivity(),orders);
        listView.setAdapter(adapter);
        Log.e("gac","initData");
        loadMode = 2;
        onRefresh();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        loadAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
        loadAgainNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
    }

    /**
     * Goes back to the first page. Only the spinner start is posted; requestOrders is called
     * directly, so the request goes out before the spinner is visible.
     */
    private void retryLoad() {
        loadMode=2;
        offset = 0;
        // post runs this Thread as a plain Runnable on the UI thread; no thread is started.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));

        requestOrders();
    }

    private void requestOrders() {
        // Evaluated for each request; with no network the request is skipped and the error view is
        // shown.
        netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (netAvailable){
            showEmptyState(false);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            Map<String,String> params = new HashMap<String, String>();
            params.put("offset",""+offset);
            params.put("status","6");
            HttpRequestTask requestTask = new HttpRequestTask(getActivity(),null);
            requestTask.setDialogMode(2);
            Log.e("gac","Request Message");
            // Example: a refresh takes 1 and a load-more takes 2 before reply 1 comes back; reply
            // 1 then does not match requestSeq and is dropped.
            final int seq = ++requestSeq;
            requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> response, Map<String, String> header) {
                    if (seq == requestSeq) {
                        MaintenanceMyOrderNoTradedFragment.this.onResult(response, header);
                    } else if (loadMode != 1) {
                        refreshLayout.setLoading(false);
                    }
                }
            });
            requestTask.execute(ApiConstants.SERVER_URL + ApiConstants.MY_ORDER_LIST_PATH,params);
        }else {
            errorView.setVisibility(View.VISIBLE);
            // Takes back the 10 added by onLoadMore, since nothing was fetched.
            if (loadMode == 1) {
                offset -= 10;
            }
            // Posted, so it follows any spinner start that retryLoad queued earlier.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing();
                }
            });
        }
    }

    /**
     * The offset is moved on before the request to target the next page; failure paths move it
     * back.
     */
    @Override
    public void onLoadMore() {
        loadMode = 1;
        offset +=10;
        requestOrders();
    }

    /**
     * Also the first load, via initData. The request is issued in the posted runnable once the
     * spinner is on.
     */
    @Override
    public void onRefresh() {
        loadMode = 2;
        offset=0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestOrders();
            }
        }));
    }

    @Override
    public void onResult(Map<String, Object> response, Map<String, String> header) {
        // Results that come in after the fragment is detached are dropped, as the dialog, toast
        // and string lookups need an attached fragment.
        if (isAdded()){
            // Any result other than "success" shows the server message and switches to the empty
            // state, but a failed load-more keeps the rows listed and steps its offset back.
            if (!((String) response.get("result")).equals("success")){
                DialogUtils.showMessage(getActivity(), response.get("message").toString());
                if (loadMode == 1) {
                    offset -= 10;
                }
                stopRefreshing();
                // On a failed refresh the list is hidden though orders still holds the previous
                // rows.
                if (loadMode != 1 || orders.isEmpty()) {
                    showEmptyState(true);
                }
            }else {
                // The model value is parsed as a map, and its historyOrderList value, taken as a
                // string, feeds the list conversion below.
                String responseModelStr = JsonUtils.parseToMap(response.get("model").toString()).get("historyOrderList").toString();
                List<StatusBean> lStatusBeans = JsonUtils.fromJson(responseModelStr,new TypeToken<List<StatusBean>>() {});
                refreshLayout.setRefreshing(false);
                // A page with rows replaces the list on refresh and extends it on load-more.
                if (lStatusBeans != null && lStatusBeans.size()!=0){
                    if (loadMode == 2){
                        orders.clear();
                        orders.addAll(lStatusBeans);
                    }else if (loadMode == 1){
                        orders.addAll(lStatusBeans);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    // An empty page clears the list on refresh; on load-more the existing rows
                    // remain and a no-data toast appears.
                    if (loadMode == 2){
                        orders.clear();
                        adapter.notifyDataSetChanged();
                    }else {
                        showToast(getString(R.string.no_data));
                    }
                }
                // Covers an empty first page as well as a refresh that has just emptied the list.
                if (orders == null || orders.size() == 0) {
                    showEmptyState(true);
                    hasData = false;
                }
                stopRefreshing();
            }
        }
    }
    /**
     * true swaps in the empty view and hides the list and refresh layout, which blocks pulling
     * until requestOrders passes false.
     */
    private void showEmptyState(boolean isVisible) {
        emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        listView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }
    /**
     * Ends the refresh spinner for loadMode 2 and the load-more state for 1; any other value
     * leaves both untouched.
     */
    private void stopRefreshing() {
        if (loadMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (loadMode == 1) {
            refreshLayout.setLoading(false);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
