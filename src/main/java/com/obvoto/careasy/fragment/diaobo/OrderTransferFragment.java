/*
 * Shows a paged list of transfer orders fetched from ORDER_TRANSFER_URL, with pull-to-refresh,
 * load-more at the bottom, retry buttons and a search box. Refresh, load-more and retry each set
 * the shared loadMode and offset fields, then call requestOrders, which sends offset to the
 * server. onResult reads those same fields back to decide whether to replace or extend orderList
 * before notifying the adapter. finishLoading then stops whichever indicator loadMode names.
 * Clearing the search text or pressing search only empties the list and rewinds the paging state;
 * it sends no request.
 */
package com.obvoto.careasy.fragment.diaobo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.orderstatus.OrderStatusAdapter;
import com.obvoto.careasy.bean.OrderStatusBean;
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
 * 调拨管理
 */
public class OrderTransferFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    private View headerView;
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private Button retryButton;
    private Button retryNetButton;

    private LinearLayout emptyView;
    private LinearLayout networkErrorView;
    private List<OrderStatusBean> orderList;
    private OrderStatusAdapter adapter;

    /**
     * Index of the first record to request, moved in steps of 10 (one page) by load-more and
     * rolled back when that load fails.
     */
    private int offset;
    // 2 = refresh, 1 = load more
    private int loadMode = -1;
    /**
     * True from initData until the first result arrives, so becoming visible triggers an automatic
     * refresh only before any data has been received.
     */
    private boolean isShow = false;


    private AutoCompleteTextView searchInput;

    private ImageButton clearButton;
    private Button searchButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_ordertransfer, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_common);
        refreshLayout.setColorSchemeResources(
                R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        listView = (ExtendedListView) view.findViewById(R.id.lv_common);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        networkErrorView = (LinearLayout) view.findViewById(R.id.linearLayout3);
        retryNetButton = (Button) view.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        retryButton = (Button) view.findViewById(R.id.loadagain);

        searchInput  = (AutoCompleteTextView) view.findViewById(R.id.query);
        clearButton  = (ImageButton) view.findViewById(R.id.search_clear);
        searchButton = (Button) view.findViewById(R.id.search);

        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new SearchTextWatcher());
    }

    private void initData() {
        isShow = true;
        orderList = new ArrayList<OrderStatusBean>();
        // The guard keeps a single header when initData runs again on a list that already has one.
        if(listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        adapter = new OrderStatusAdapter(getActivity(), orderList);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        // Starting in refresh mode means a result or network failure that arrives before any
        // gesture is handled as a full replace.
        loadMode=2;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // setUserVisibleHint can arrive before onViewCreated, while isShow is still false, so no
        // refresh is attempted before the views exist.
        if (isVisibleToUser && isShow){
            onRefresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        retryNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
    }

    private void startRefresh() {
        loadMode = 2;
        offset = 0;
        // The spinner is started through post, but requestOrders below runs immediately. A
        // no-network failure also posts its finishLoading, and that runs after this runnable, so
        // the spinner is stopped after it starts rather than before.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);

            }
        }));
        requestOrders();
    }

    private void requestOrders() {
        // When offline no request is sent; the error view is shown and the paging step taken by
        // onLoad is undone.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            showEmptyState(false);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("offset", "" + offset);
            HttpRequestTask httpRequestTask = new HttpRequestTask(getActivity(),
                    null);
            httpRequestTask.setRequestType(2);
            httpRequestTask.setResultCallback(this);
            httpRequestTask.execute(ApiConstants.ORDER_TRANSFER_URL,
                    paramsMap);
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
            if (loadMode == 1) {
                // Example: offset 20, load-more raises it to 30, no network, so it drops back to
                // 20 and the next attempt asks for the same page.
                offset -= 10;
            }
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    finishLoading();
                }
            });
        }
    }

    @Override
    public void onLoad() {
        loadMode = 1;
        offset += 10;
        reload();
    }

    @Override
    public void onRefresh() {
        loadMode = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                reload();
            }

        }));
    }

    @Override
    public void onResult(Map<String, Object> data, Map<String, String> errorPair) {
        // Results can arrive after the fragment is detached, when getActivity and the views are no
        // longer usable.
        if (!isAdded()) {
            return;
        }
        isShow = false;
        // The response map carries "result" (expected "success"), "message" for errors, and
        // "model", a JSON object whose "list" field holds the orders.
        if (!((String) data.get("result")).equals("success")) {
            DialogUtils.showMessage(getActivity(), data.get("message").toString());
            finishLoading();
            if (loadMode == 1) {
                offset -= 10;
            }
            // A failed refresh always shows the empty view; a failed load-more does so only if
            // nothing has been loaded yet.
            if (loadMode != 1 || orderList.isEmpty()) {
                showEmptyState(true);
            }
        } else {
            List<OrderStatusBean> ubrList = (List<OrderStatusBean>) JsonUtils
                    .fromJson(JsonUtils.parseObject(data.get("model").toString()).get("list").toString(),
                            new TypeToken<List<OrderStatusBean>>() {
                            });

            refreshLayout.setRefreshing(false);

            // An empty page in refresh mode empties the visible list; in load-more mode the
            // current rows stay and a no-data toast appears.
            if (ubrList == null || ubrList.size() == 0) {
                if (loadMode==2){
                    orderList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(getString(R.string.no_data));
                }
            } else{
                if (loadMode == 2) {
                    orderList.clear();
                    orderList.addAll(ubrList);
                } else if (loadMode == 1) {
                    orderList.addAll(ubrList);
                }
                adapter.notifyDataSetChanged();
            }

            // This runs for both modes, so a refresh that returns nothing ends on the empty view
            // instead of a blank list.
            if (orderList == null || orderList.size() == 0){
                showEmptyState(true);
            }
            finishLoading();
        }
    }

    /**
     * The empty view and the list area are exclusive: showing one hides both the list and its
     * refresh container.
     */
    private void showEmptyState(boolean b) {
        emptyView.setVisibility(b ? View.VISIBLE : View.GONE);
        listView.setVisibility(b ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    private void finishLoading() {
        // Only the indicator matching the current mode is stopped; with any other loadMode value
        // neither is touched.
        if (loadMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (loadMode == 1) {
            refreshLayout.setLoading(false);
        }
    }

    private void reload() {
        requestOrders();
    }

    /**
     * Clears rows and rewinds to the first page without fetching; the next refresh or load starts
     * from offset 0.
     */
    private void resetList() {
        loadMode = 2;
        offset = 0;
        if ( orderList != null ) {
            orderList.clear();
        }
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_clear:
                searchInput.setText("");
                break;
            case R.id.search:
                resetList();
                break;
        }
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
        @Override
        public void afterTextChanged(Editable editable) {

            // Emptying the box hides the clear button and resets the list, so tapping clear (which
            // sets the text to "") also resets it.
            if (editable.length() == 0) {
                clearButton.setVisibility(View.GONE);
                resetList();
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }

        }
    }
}
