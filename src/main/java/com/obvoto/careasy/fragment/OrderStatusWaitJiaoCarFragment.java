/*
 * Lists orders waiting for car handover (status "waitjiaoche") in a pull-to-refresh list, paging
 * through the order list endpoint ten rows at a time. onCreate inflates the view once, reads the
 * role, area and major flag from preferences, binds the list and starts the first fetch. Pull
 * gestures land in onRefresh and onLoadMore, which set pageOffset and loadState before loadOrders
 * checks the network and starts the background task; finishLoading then stops the list indicators
 * immediately.
 */
package com.obvoto.careasy.fragment;

import android.content.SharedPreferences;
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
import com.obvoto.careasy.adapter.JiaoCarOrderAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

public class OrderStatusWaitJiaoCarFragment extends Fragment implements XListViewListener {

    private View rootView;
    XListView listView;
    JiaoCarOrderAdapter adapter;
    List orders;
    TextView emptyText;
    ProgressBar progressBar;
    private boolean hasNetwork;
    /**
     * -1 until bindViews sets 0; onLoadMore sets 1 and onRefresh sets 2. Only the value 1 is read,
     * to undo the offset step when offline.
     */
    int loadState = -1;

    private int pageOffset = 0;

    /**
     * Preferences read by loadPrefs; the three strings below are copied out only in onCreate.
     */
    private SharedPreferences prefs;
    String roleType;
    String areaId;
    String isMajor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_userecord_fragment, null);
        AppManager.getInstance().addActivity(getActivity());
        loadPrefs();
        bindViews(rootView);
        loadOrders();
    }

    private void bindViews(View view) {
        // Network state is read here and again by refresh and load-more.
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        listView = (XListView) view.findViewById(R.id.faliedlistView);
        emptyText = (TextView) view.findViewById(R.id.faliedtextViewshow);
        progressBar = (ProgressBar) view.findViewById(R.id.failedprogress);
        loadState = 0;
        setupListView();
    }

    private void loadPrefs() {
        // Private-mode preferences; each missing key falls back to an empty string, so these three
        // fields are not null after this runs.
        prefs = getActivity().getSharedPreferences("rempsw.xml", getActivity().MODE_PRIVATE);
        roleType = prefs.getString("role_type", "");
        areaId = prefs.getString("areaid", "");
        isMajor = prefs.getString("ismajor", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaching the single view inflated in onCreate from any previous container lets it be
        // returned again when the fragment's view is rebuilt.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadOrders() {
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        if (hasNetwork) {
            // Offset and status go to the task as strings along with the endpoint, and the task
            // gets this fragment as well.
            new LoadJiaoCarOrdersTask(OrderStatusWaitJiaoCarFragment.this).execute(String.valueOf(pageOffset), "waitjiaoche", AppConstants.ORDER_LIST_URL);
        } else {
            // Example: the offset is at 10 after a load-more; offline, it goes back to 0, so the
            // next pull asks for the failed page again.
            if (loadState == 1) {
                pageOffset -= 10;
            }
            // Skips the toast when no activity is attached.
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
    public void onRefresh() {
        // A refresh always restarts from the first page.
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
        // The offset advances before the network is checked; loadOrders undoes this step when
        // offline.
        pageOffset += 10;
        loadState = 1;
        loadOrders();
        finishLoading();
    }

    /**
     * 停止刷新
     */
    private void finishLoading() {
        // Stops both indicators right after the fetch is started, not when it completes. When an
        // activity is available, it also sets the refresh time from a string resource.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (getActivity() != null) {
            listView.setRefreshTime(getActivity().getResources().getString(R.string.ganggangstr));
        }
    }
}
