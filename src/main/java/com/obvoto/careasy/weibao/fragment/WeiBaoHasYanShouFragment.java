/*
 * Pages accepted orders into one list by offset: refresh sets offset to 0, load-more adds 10, and
 * each reply either replaces the rows (offset 0) or appends the page. The adapter wraps that same
 * list object, so changing it and notifying redraws the rows. EventBus registration lasts from
 * onCreateView to onDestroyView, and any acceptance event forces a full refresh.
 */
package com.obvoto.careasy.weibao.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.weibao.adapter.WeiBaoOrderAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoYanShouEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已验收的维保单(isAccept=YES), 每页 10 条; 点击看验收详情、评价
 */
public class WeiBaoHasYanShouFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    private RefreshLayout refreshLayout;
    private View emptyView;
    private final List<WeiBaoOrderBean> orders = new ArrayList<>();
    private WeiBaoOrderAdapter adapter;
    /**
     * Start row of the page last requested; always a multiple of 10.
     */
    private int offset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.car_easy_driver_myorder_check_weibao, container, false);
        EventBus.getDefault().register(this);
        refreshLayout = (RefreshLayout) root.findViewById(R.id.swipe_check_container);
        emptyView = root.findViewById(R.id.empty_view);
        ExtendedListView listView = (ExtendedListView) root.findViewById(R.id.elv_check);
        adapter = new WeiBaoOrderAdapter(getActivity(), orders, true);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        onRefresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so a rebuilt view registers again without a
        // double registration.
        EventBus.getDefault().unregister(this);
    }

    /** 有单验收后刷新 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoYanShouEvent event) {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        offset = 0;
        request();
    }

    @Override
    public void onLoadMore() {
        // Example: three load-mores after a refresh request offsets 10, 20 and 30.
        offset += 10;
        request();
    }

    private void request() {
        Map<String, String> map = new HashMap<>();
        map.put("offset", offset + "");
        map.put("isAccept", "YES");
        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setRequestMode(2);
        task.setResultCallback(this);
        task.execute(ApiConstants.URL_WEIBAO_YANSHOU_LIST, map);
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, String> headers) {
        // A reply can arrive after the fragment is detached; it is dropped then, before any view
        // or toast is touched.
        if (!isAdded()) {
            return;
        }
        // Both spinners stop on every reply, success or failure.
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        if (!"success".equals(result.get("result"))) {
            // A failed load-more rolls offset back so the next try asks for the same page; a
            // failed refresh stays at 0 and keeps the old rows.
            if (offset > 0) {
                offset -= 10;
            }
            showToast(String.valueOf(result.get("message")));
            return;
        }
        // The model value is a JSON string whose list entry is itself a JSON string, hence the two
        // parse steps.
        Map<String, Object> model = JsonUtils.parseToMap((String) result.get("model"));
        List<WeiBaoOrderBean> page = JsonUtils.fromJson((String) model.get("list"), new TypeToken<List<WeiBaoOrderBean>>() {
        });
        // Old rows are cleared only once a refresh has succeeded, so a failing refresh never
        // blanks the list.
        if (offset == 0) {
            orders.clear();
        }
        // A null page adds nothing, but the adapter and empty view are still updated.
        if (page != null) {
            orders.addAll(page);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
