/*
 * Shows a paged list of apply entries requested with listType "checkList", plus a parallel task
 * list that arrives in the same reply. lazyLoad finds the views and binds listeners, then initData
 * gives both lists to one adapter and starts a refresh. requestList sends offset and listType, and
 * a sequence number lets only the newest reply into onResult. There both lists are replaced on
 * refresh or extended on load-more. A receiver registered in onCreateView and removed in onDestroy
 * refreshes the list whenever the matching broadcast arrives.
 */
package com.obvoto.careasy.fragment.maintenance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.adapter.maintenance.ShenHeListAdapter;
import com.obvoto.careasy.bean.weibaobean.HasShenPi;
import com.obvoto.careasy.bean.weibaobean.TaskMapBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintenanceNoShenHeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {
  private RefreshLayout refreshLayout;
  private ExtendedListView listView;
  private LinearLayout emptyView;
  private LinearLayout networkErrorView;
  private Button reloadButton, reloadNetButton;
  /**
   * Page offset in steps of 10. It is reset to 0 on refresh, raised on load-more, and lowered
   * again when that load-more cannot run or fails.
   */
  private int offset;
  /**
   * Raised per request. Callbacks compare their saved value against it so that only the latest
   * reply reaches onResult.
   */
  private int requestSeq;
  /**
   * Decides the empty view and the no-data tip; taskList never affects visibility.
   */
  private List<HasShenPi> applyList;
  /**
   * Filled from the reply's taskMap entry, in step with applyList, and shared with the adapter.
   */
  private List<TaskMapBean> taskList;
  private ShenHeListAdapter adapter;
  private View headerView;
  private View rootView;
  private boolean hasNetwork;
  /**
   * Kept so the same instance can be unregistered in onDestroy or before registering again.
   */
  private ShenHeFinishReceiver shenHeReceiver;
  // 2 = refresh, 1 = load more
  private int loadMode = -1;
  private boolean isLoading = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.car_easy_maintenanceyanshou, null);
    registerShenHeReceiver();
    return rootView;
  }

  private void registerShenHeReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.zkml.careasyapp.shenhefinish");
    // If onCreateView runs again on this fragment, the old receiver is removed first, so only one
    // stays registered.
    if (shenHeReceiver != null) {
      getActivity().unregisterReceiver(shenHeReceiver);
    }
    shenHeReceiver = new ShenHeFinishReceiver();
    getActivity().registerReceiver(shenHeReceiver, filter);
  }

  public static MaintenanceNoShenHeFragment newInstance() {
    MaintenanceNoShenHeFragment fragment = new MaintenanceNoShenHeFragment();
    return fragment;
  }


  @Override
  protected void lazyLoad() {
    refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_check_container);
    refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
        R.color.color_bule2, R.color.color_bule3);
    listView = (ExtendedListView) rootView.findViewById(R.id.elv_check);
    emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
    networkErrorView = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
    reloadNetButton = (Button) rootView.findViewById(R.id.loadagainnet);
    headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
    reloadButton = (Button) rootView.findViewById(R.id.loadagain);
    loadMode = 0;
    bindListeners();
    initData();
  }

  private void initData() {
    isLoading = true;
    applyList = new ArrayList<>();
    taskList = new ArrayList<>();
    // Adds the header only once, even if initData runs again on the same list view.
    if (listView.getHeaderViewsCount() == 0) {
      System.out.println("------------------");
      listView.addHeaderView(headerView);
    }
    // Both lists are handed to the adapter by reference, so later clear and addAll calls change
    // what it shows.
    adapter = new ShenHeListAdapter(getActivity(), applyList, false, taskList, true);
    listView.setAdapter(adapter);
    Log.e("gac", "initData");
    loadMode = 2;
    onRefresh();
  }

  private void bindListeners() {
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setOnLoadListener(this);
    reloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reloadData();
      }
    });
    reloadNetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reloadData();
      }
    });
  }

  /**
   * Sends the request right away and only posts the spinner start, unlike onRefresh, which sends
   * from inside its post.
   */
  private void reloadData() {
    loadMode = 2;
    offset = 0;
    // post calls this Thread's run() on the UI thread as an ordinary Runnable; no thread is
    // started.
    refreshLayout.post(new Thread(new Runnable() {
      @Override
      public void run() {
        refreshLayout.setRefreshing(true);
      }
    }));
    requestList();
  }

  private void requestList() {
    // With no network, only the error view is shown. No request is made, and the loading indicator
    // is stopped after any pending posts have run.
    hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
    if (hasNetwork) {
      showEmptyState(false);
      emptyView.setVisibility(View.GONE);
      networkErrorView.setVisibility(View.GONE);
      Map<String, String> params = new HashMap<String, String>();
      params.put("offset", "" + offset);
      params.put("listType", "checkList");
      HttpRequestTask requestTask = new HttpRequestTask(getActivity(), null);
      requestTask.setRequestMode(2);
      Log.e("gac", "Request Message");
      // Captured per request; a newer request makes this reply stale.
      final int seq = ++requestSeq;
      requestTask.setCallback(new HttpRequestTask.ResultCallback() {
        @Override
        public void onResult(Map<String, Object> response, Map<String, String> header) {
          if (seq == requestSeq) {
            MaintenanceNoShenHeFragment.this.onResult(response, header);
          } else if (loadMode != 1) {
            refreshLayout.setLoading(false);
          }
        }
      });
      requestTask.execute(ApiConstants.SERVER_URL + ApiConstants.MAINTENANCE_APPLY_LIST_URL, params);

    } else {
      networkErrorView.setVisibility(View.VISIBLE);
      // Here the offset is left as it is; onLoadMore reverts it after this call returns.
      refreshLayout.post(new Runnable() {
        @Override
        public void run() {
          finishLoading();
        }
      });
    }
  }

  @Override
  public void onLoadMore() {
    loadMode = 1;
    offset += 10;
    // requestList sets hasNetwork, so the check below must come after it; offline, offset 10 goes
    // back to 0.
    requestList();
    if (!hasNetwork) {
      offset -= 10;
    }
  }

  @Override
  public void onRefresh() {
    loadMode = 2;
    offset = 0;
    // Shows the spinner, then sends the request from the same posted runnable on the UI thread.
    refreshLayout.post(new Thread(new Runnable() {
      @Override
      public void run() {
        refreshLayout.setRefreshing(true);
        requestList();
      }
    }));
  }

  @Override
  public void onResult(Map<String, Object> response, Map<String, String> responseHeaders) {
    // Ignores replies after the fragment is detached, because getActivity and getString need an
    // attached fragment.
    if (isAdded()) {
      isLoading = false;
      // Any result other than success shows the server message and the empty view, unless a
      // load-more failed with rows shown. Both lists stay as they were.
      if (!((String) response.get("result")).equals("success")) {
        DialogUtils.show(getActivity(), response.get("message").toString());
        if (loadMode == 1) {
          // A failed load-more returns its page step so a retry asks for the same page.
          offset -= 10;
        }
        finishLoading();
        if (loadMode != 1 || applyList.isEmpty()) {
          showEmptyState(true);
        }
      } else {
        // The model string is parsed into a map; applyDTOList and taskMap are then each parsed
        // into typed lists.
        Map<String, Object> map = JsonUtils.parseMap(response.get("model").toString());
        String stringCheckList = map.get("applyDTOList").toString();
        String stringTaskList = map.get("taskMap").toString();
        // Anonymous TypeToken subclasses keep each list's element type for Gson at runtime.
        TypeToken<List<HasShenPi>> typeApply = new com.google.gson.reflect.TypeToken<List<HasShenPi>>() {
        };
        TypeToken<List<TaskMapBean>> typeTask = new com.google.gson.reflect.TypeToken<List<TaskMapBean>>() {
        };
        List<HasShenPi> applys = JsonUtils.fromJson(stringCheckList, typeApply);
        List<TaskMapBean> tasks = JsonUtils.fromJson(stringTaskList, typeTask);
        refreshLayout.setRefreshing(false);
        // Tasks follow the same replace or append rule as applies, except that an empty task page
        // on load-more adds nothing and shows no tip.
        if (tasks == null
            || tasks.size() == 0) {
          if (loadMode == 2) {
            taskList.clear();
          }
        } else {
          if (loadMode == 2) {
            taskList.clear();
            taskList.addAll(tasks);
          } else if (loadMode == 1) {
            taskList.addAll(tasks);
          }
        }
        if (applys == null
            || applys.size() == 0) {
          // An empty apply page clears the list on refresh. On load-more it keeps the rows and
          // shows a no-data tip.
          if (loadMode == 2) {
            applyList.clear();
            adapter.notifyDataSetChanged();
          } else {
            showTip(getString(R.string.no_data));
          }
        } else {
          // For example, a refresh with 10 applies replaces the list; a load-more with 3 then
          // makes 13.
          if (loadMode == 2) {
            applyList.clear();
            applyList.addAll(applys);
          } else if (loadMode == 1) {
            applyList.addAll(applys);
          }
          adapter.notifyDataSetChanged();
        }

        // Uses the whole apply list, so the empty view appears only when no apply rows remain.
        if (applyList == null || applyList.size() == 0) {
          showEmptyState(true);
        }
        finishLoading();
      }
    }
  }

  /**
   * Also hides the refresh layout; requestList passes false before each request to restore the
   * list.
   */
  private void showEmptyState(boolean show) {
    emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    listView.setVisibility(show ? View.GONE : View.VISIBLE);
    refreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);
  }

  /**
   * Stops only the indicator that matches loadMode; with 0 or -1, neither is stopped.
   */
  private void finishLoading() {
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
    // Pairs with the registration in onCreateView.
    getActivity().unregisterReceiver(shenHeReceiver);
  }

  private class ShenHeFinishReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The receiver is registered with this single action, and a match triggers a full refresh
      // from offset 0.
      if (intent.getAction().equals("com.zkml.careasyapp.shenhefinish")) {
        onRefresh();
      }
    }
  }
}
