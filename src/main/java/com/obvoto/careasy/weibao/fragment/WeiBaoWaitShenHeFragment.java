/*
 * Shows a paged list of orders from the shenhe list endpoint, requested with isFinish set to NO,
 * with pull-to-refresh, load-more and an empty or offline view. onRefresh and reloadData reset
 * offset to 0 and replace the rows, while onLoadMore moves offset on by 10 and appends. The shared
 * loadMode field is set before each requestList call. It tells onResult whether to replace or
 * append, and tells finishRefresh which indicator to stop. Each successful response also posts a
 * WeiBaoShenHeCountEvent with the total count and hands auditor and approver lists to the adapter.
 * A posted WeiBaoShenHeEvent triggers a refresh.
 */
package com.obvoto.careasy.weibao.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.weibao.adapter.WeiBaoApplyOrderAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoSealBean;
import com.obvoto.careasy.weibao.bean.WeiBaoShenHeCountEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoShenHeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 未审核的订单
 */
public class WeiBaoWaitShenHeFragment extends BaseFragment  implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener{
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private View headerView;

    /**
     * Created once in initList and handed to the adapter. Rows change only in place, through clear
     * and addAll, and each change is followed by notifyDataSetChanged.
     */
    private List<WeiBaoApplyOrderBean> applyOrderList;
    private WeiBaoApplyOrderAdapter adapter;
    private LinearLayout emptyView;
    private LinearLayout reloadLayout;
    private Button reloadButton;

    /**
     * Row offset sent as the offset parameter, moved in steps of 10. Example: refresh sets 0, two
     * load-mores make it 20, and a failed third load-more goes from 30 back to 20.
     */
    private int offset;
    /**
     * Stays -1 until initList runs. onRefresh and reloadData set 2, onLoadMore sets 1, and
     * finishRefresh stops nothing for any other value.
     */
    private int loadMode = -1;//1.load more 2.refresh

    private boolean networkAvailable;

    /**
     * Inflated once in onCreate and returned by every onCreateView, so the list and its loaded
     * rows outlive the fragment's view.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_driver_myorder_check_weibao, null);
        // Unregistered in onDestroyView and registered again in onCreateView, so refresh events
        // are received only while a view exists.
        EventBus.getDefault().register(this);
        bindViews(rootView);
        // bindViews must run first because initList uses listView and refreshLayout. initList also
        // sends the first request through onRefresh before the listeners are set.
        initList();
        setListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoShenHeEvent event) {
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later onCreateView the reused root may still sit in the old container. It is
        // detached so the framework can add it again without the one-parent rule throwing.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void bindViews( View parent) {
        refreshLayout = (RefreshLayout) parent.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        listView = (ExtendedListView) parent.findViewById(R.id.elv_check);
        emptyView = (LinearLayout) parent.findViewById(R.id.empty_view);
        reloadLayout = (LinearLayout) parent.findViewById(R.id.linearLayout3);
        reloadButton = (Button) parent.findViewById(R.id.loadagainnet);

        // Added in initList as a header row above every order row.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_header_person, null);

    }

    private void initList() {
        applyOrderList = new ArrayList<>();
        listView.addHeaderView(headerView, null, false);
        adapter = new WeiBaoApplyOrderAdapter(getActivity(), applyOrderList, false);
        listView.setAdapter(adapter);
        loadMode = 2;
        onRefresh();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
    }

    /**
     * Same reset as onRefresh, but the spinner is switched on through post, so it appears after
     * the current UI pass while the request is sent at once.
     */
    private void reloadData() {
        loadMode = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestList();
    }

    private void requestList() {
        // When offline, only the reload row is shown, the indicator is stopped and no request is
        // sent. A load-more step of the offset is taken back.
        networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (networkAvailable) {
            showEmptyState(false);
            emptyView.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.GONE);

            // Each call asks for the page at the current offset. The reply reaches onResult
            // through this fragment as ResultCallback.
            Map<String, String> map = new HashMap<>();
            map.put("offset", offset + "");
            map.put("isFinish", "NO");

            HttpRequestTask task = new HttpRequestTask(getActivity(), null);
            task.setRequestMode(2);
            task.setResultCallback(this);
            task.execute(ApiConstants.URL_WEIBAO_SHENHE_LIST, map);
        } else {
            reloadLayout.setVisibility(View.VISIBLE);
            if (loadMode == 1) {
                offset = offset - 10;
            }
            // Posted, so it runs after the spinner that reloadData posts.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    finishRefresh();
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page of 10 before requesting, so an offset of 0 sends "10". An offline
        // or failed request takes the step back.
        loadMode = 1;
        offset = offset + 10;
        requestList();
    }

    @Override
    public void onRefresh() {
        // Also run by initList and by each WeiBaoShenHeEvent, and always starts from the first
        // page.
        loadMode = 2;
        offset = 0;
        refreshLayout.setRefreshing(true);
        requestList();
    }

    @Override
    public void onResult(Map<String, Object> map, Map<String, String> reqMap) {
        try {
            // The reply can arrive after the fragment is detached, when getActivity is null and
            // getString would throw, so such a reply is dropped.
            if (!isAdded()) {
                return;
            }
            String result = (String) map.get("result");
            String message = (String) map.get("message");
            // Any result other than "success" ends the indicator and shows the empty view; a failed
            // load-more keeps the rows shown and takes its offset step back. The message is shown
            // only when it is present and is not the text "null".
            if (!"success".equals(result)) {
                if (!TextUtils.isEmpty(message) && !TextUtils.equals("null", message)) {
                    DialogUtils.showMessage(getActivity(), message);
                }
                finishRefresh();
                if (loadMode == 1) {
                    offset = offset - 10;
                }
                if (loadMode != 1 || applyOrderList.isEmpty()) {
                    showEmptyState(true);
                }
            } else {
                Map<String, Object> model = JsonUtils.parseToMap((String) map.get("model"));

                WeiBaoShenHeCountEvent event = new WeiBaoShenHeCountEvent();
                String pageDTO = (String) model.get("pageDTO");
                // When pageDTO is empty this JSON is parsed instead. It gives an empty list and no
                // totleCount entry, so the posted count is null.
                String paga = "{\"list\":[]}";
                Map<String, Object> dto = JsonUtils.parseToMap(JsonUtils.isEmpty(pageDTO)?paga:pageDTO);
                String listGson = (String) dto.get("list");
                String totalCount = (String) dto.get("totleCount");
                // Posted on every successful page, load-more included, with the total read under
                // the key totleCount.
                event.setCheckCount(totalCount);
                EventBus.getDefault().post(event);

                List<WeiBaoApplyOrderBean> newList = JsonUtils.fromJson(listGson, new TypeToken<List<WeiBaoApplyOrderBean>>() {
                });

                //第一节点信息
                String auditorListGson = (String) model.get("auditorList");
                // The auditor and approver lists are replaced on each successful page, load-more
                // pages too.
                List<WeiBaoSealBean> sealList1 = JsonUtils.fromJson(auditorListGson, new TypeToken<List<WeiBaoSealBean>>() {
                });
                if (null != adapter) {
                    adapter.setAuditorList(sealList1);
                }

                //第二节点信息
                String approverListGson = (String) model.get("approverList");
                List<WeiBaoSealBean> sealList2 = JsonUtils.fromJson(approverListGson, new TypeToken<List<WeiBaoSealBean>>() {
                });
                if (null != adapter) {
                    adapter.setApproverList(sealList2);
                }

                // Stopped here in any mode. finishRefresh below also stops the load indicator when
                // loadMode is 1.
                refreshLayout.setRefreshing(false);
                // An empty refresh clears the rows. An empty load-more keeps them, shows a toast
                // and keeps the offset. Example: with 25 orders, pages at 0, 10 and 20 return 10,
                // 10 and 5 rows, then the page at 30 is empty and offset stays 30.
                if (null == newList || newList.size() == 0) {
                    if (loadMode == 2) {
                        applyOrderList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(getString(R.string.no_data));
                    }
                } else {
                    if (loadMode == 2) {
                        applyOrderList.clear();
                        applyOrderList.addAll(newList);
                    } else if (loadMode == 1) {
                        applyOrderList.addAll(newList);
                    }
                    adapter.notifyDataSetChanged();
                }

                // Only a refresh can leave the list empty here, and then the empty view replaces
                // it.
                if (null == applyOrderList || applyOrderList.size() == 0) {
                    showEmptyState(true);
                }
                finishRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.system_error));
            finishRefresh();
            showEmptyState(true);
        }
    }

    /**
     * With true, the refresh layout itself is hidden, so pull-to-refresh is gone. Only clicks on
     * the empty view, reload button or reload row, each calling reloadData, bring the list back.
     */
    private void showEmptyState(boolean b) {
        emptyView.setVisibility(b ? View.VISIBLE : View.GONE);
        reloadButton.setVisibility(b ? View.VISIBLE : View.GONE);
        listView.setVisibility(b ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops only the indicator that the current loadMode started.
     */
    private void finishRefresh() {
        if (loadMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (loadMode == 1) {
            refreshLayout.setLoading(false);
        }
    }
}
