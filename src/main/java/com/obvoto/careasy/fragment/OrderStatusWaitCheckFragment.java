/*
 * Shows the orders waiting for review (status "waitconfirm") in a pull-to-refresh list, fetched
 * from the order list endpoint a page at a time. onCreate builds the view once, wires the list's
 * pull listener to this fragment and starts the first fetch, and onCreateView returns that same
 * view each time. Refresh and load-more both change the shared pageOffset and loadState, call
 * loadOrders to start the background task, and then call finishLoading at once, so the pull
 * indicators stop as soon as the request is launched rather than when it returns.
 */
package com.obvoto.careasy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.CheckOrderAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

/**
 * 待审核
 */
public class OrderStatusWaitCheckFragment extends Fragment implements XListViewListener {

    private View rootView;
    XListView listView;
    CheckOrderAdapter adapter;
    List orders;
    TextView emptyText;
    ProgressBar progressBar;
    private boolean hasNetwork;
    /**
     * Load mode: -1 before views are bound, 0 after bindViews, 1 while loading more, 2 while
     * refreshing; loadOrders checks for 1 to undo a failed page step.
     */
    int loadState = -1;

    /**
     * Row offset of the page to request; the pull handlers move it in steps of 10, and it is sent
     * to the task as a string.
     */
    private int pageOffset = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once with no parent, so the same view survives later onCreateView calls.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_userecord_fragment, null);
        AppManager.getInstance().addActivity(getActivity());
        bindViews(rootView);
        loadOrders();
    }

    private void bindViews(View view) {
        // Network state is read here and again by later refreshes and load-mores.
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        listView = (XListView) view.findViewById(R.id.faliedlistView);
        emptyText = (TextView) view.findViewById(R.id.faliedtextViewshow);
        progressBar = (ProgressBar) view.findViewById(R.id.failedprogress);
        loadState = 0;
        setupListView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept view may still be attached to the container from an earlier view creation, and
        // a view that already has a parent cannot be added again, so it is detached first.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadOrders() {
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        if (hasNetwork) {
            // The task receives this fragment plus three string parameters: the offset, the status
            // code and the endpoint.
            new LoadCheckOrdersTask(OrderStatusWaitCheckFragment.this).execute(String.valueOf(pageOffset), "waitconfirm", AppConstants.ORDER_LIST_URL);
        } else {
            // Only a load-more has already moved the offset, so only it is rolled back: 20 becomes
            // 30 on the pull, then goes back to 20 when offline, so the next pull asks for 30
            // again. A refresh leaves the offset at 0.
            if (loadState == 1) {
                pageOffset -= 10;
            }
            // getActivity returns null once the fragment is detached, and the toast needs a live
            // context.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.netexceptione, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setupListView() {
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        pageOffset = 0;
        loadState = 2;
        loadOrders();
        finishLoading();
    }

    /**
     * 加载更多操作
     */
    @Override
    public void onLoadMore() {
        pageOffset += 10;
        loadState = 1;
        loadOrders();
        finishLoading();
    }

    /**
     * 停止刷新
     */
    private void finishLoading() {
        // Called straight after the task is launched, so the refresh header and load-more footer
        // stop before results arrive; the refresh time label then comes from a string resource.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (getActivity() != null) {
            listView.setRefreshTime(getActivity().getResources().getString(R.string.ganggangstr));
        }
    }
}
