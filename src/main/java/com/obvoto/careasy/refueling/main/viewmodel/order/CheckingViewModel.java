/*
 * Fetches the orders whose status is "CHECKING" from ApiConstants.ORDER_LIST, a page at a time,
 * into the orders list backing a CheckingAdapter. loadData sends the request with this object as
 * callback. The reply is handled either by handleRefreshResult, which replaces the list, or by
 * handleLoadMoreResult, which appends a page. Each outcome is signalled through the
 * ListStateCallback given in setStateListener, which has to be set first. Refreshes also update
 * the shared OilReasonCache and OilStatusCache singletons.
 */
package com.obvoto.careasy.refueling.main.viewmodel.order;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.refueling.main.adapter.order.CheckingAdapter;
import com.obvoto.careasy.refueling.main.bean.RefuelingMyOrderBean;
import com.obvoto.careasy.refueling.main.cache.OilReasonCache;
import com.obvoto.careasy.refueling.main.cache.OilStatusCache;
import com.obvoto.careasy.refueling.main.viewmodel.BaseListViewModel;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批中的加油卡
 */

public class CheckingViewModel<T extends BaseAdapter> extends BaseListViewModel<T> {
    private CheckingAdapter adapter;
    /**
     * Passed to the adapter at construction and changed in place by both result handlers.
     */
    private List<RefuelingMyOrderBean> orders = new ArrayList<>();
    private String totalFee;
    private Context context;
    private BaseListViewModel.ListStateCallback viewCallback;
    /**
     * Holds the status map from the latest successful refresh; the same map is pushed into
     * OilStatusCache.
     */
    private Map<String, Object> statusMap;

    public CheckingViewModel(Context context) {
        super(context);
        this.context = context;
        // Unlike the adapters for other order lists, this one gets no reload callback, so nothing
        // in this class re-requests data on its own.
        adapter = new CheckingAdapter(context, orders);
    }

    @Override
    protected void handleRefreshResult(Map<String, Object> data, Map<String, String> params) {
        // Any exception, including a null from data.get on a missing key, lands in the catch. It
        // logs the error and shows the generic data_exception toast.
        try {
            if ("success".equals(data.get("result").toString())) {
                String model = data.get("model").toString();
                // An empty model shows the empty state without clearing orders or touching the
                // caches.
                if (TextUtils.isEmpty(model)) {
                    viewCallback.setEmpty(true);
                } else {
                    Map<String, Object> map = JsonUtils.toMap(model);
                    List<RefuelingMyOrderBean> list = JsonUtils.fromJson(map.get("manageOilDTOList").toString(), new TypeToken<List<RefuelingMyOrderBean>>() {
                    });
                    // Clearing only after a successful parse keeps the previous rows when fromJson
                    // throws.
                    orders.clear();
                    if (list == null) {
                        viewCallback.setEmpty(true);
                    } else {
                        orders.addAll(list);
                        // Zero parsed rows and a null list both end in setEmpty(true); only a
                        // non-empty list shows content.
                        if (orders.size() > 0) {
                            viewCallback.setHasContent(true);
                        } else {
                            viewCallback.setEmpty(true);
                        }
                    }
                    // If totalFee is missing, the throw happens after orders was refilled. The
                    // rows remain, but the reason and status caches keep their old values.
                    totalFee = map.get("totalFee").toString();
                    Map<String, Object> reason = JsonUtils.toMap(map.get("carOilReasonMap").toString());
                    OilReasonCache.getInstance().setReasons(reason);
                    // The status map is kept both here and in the process-wide cache, which every
                    // order list overwrites on refresh.
                    statusMap = JsonUtils.toMap(map.get("carOilStatusMap").toString());
                    OilStatusCache.getInstance().setStatuses(statusMap);
                }
            } else {
                String message = data.get("message").toString();
                // Requires context to be an Activity for the cast; the server message is shown as
                // sent.
                DialogUtils.showToast((Activity) context, message);
            }
        } catch (Exception e) {
            Log.e("CheckingViewModel", "refreshFinishData: ", e);
            DialogUtils.showToast(context, R.string.data_exception);
        }
    }

    @Override
    protected void handleLoadMoreResult(Map<String, Object> data, Map<String, String> params) {
        try {
            if ("success".equals(data.get("result").toString())) {
                String model = data.get("model").toString();
                if (TextUtils.isEmpty(model)) {
                    viewCallback.setNoMoreData();
                } else {
                    Map<String, Object> modelMap = JsonUtils.toMap(model);
                    List<RefuelingMyOrderBean> list = JsonUtils.fromJson(modelMap.get("manageOilDTOList").toString(), new TypeToken<List<RefuelingMyOrderBean>>() {
                    });
                    if (list == null) {
                        viewCallback.setNoMoreData();
                    } else {
                        // Fewer than 10 rows is read as the final page. For example, 3 rows
                        // trigger setNoMoreData and are still appended.
                        if (list.size() < 10) {
                            viewCallback.setNoMoreData();
                        }
                        orders.addAll(list);
                        // Counts every page so far, so zero means both this page and all earlier
                        // ones were empty.
                        if (orders.size() == 0) {
                            viewCallback.setEmpty(false);
                        } else {
                            viewCallback.setHasContent(false);
                        }
                    }
                }
            } else {
                String message = data.get("message").toString();
                DialogUtils.showToast((Activity) context, message);
            }
        } catch (Exception e) {
            Log.e("CheckingViewModel", "refreshFinishData: ", e);
            DialogUtils.showToast(context, R.string.data_exception);
        }
    }

    @Override
    protected void loadData(int offset) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Map<String, String> param = new HashMap<>();
            param.put("status", "CHECKING");
            param.put("offset", "" + offset);
            param.put("queryMonth", "");
            param.put("tradeType", "");
            param.put("oilNoOrCarNo", "");
            HttpRequestTask httpRequestTask = new HttpRequestTask(context, null);
            httpRequestTask.setType(2);
            httpRequestTask.setCallback(this);
            // The request carries this object as its callback, which is how replies reach the two
            // handlers.
            httpRequestTask.execute(ApiConstants.ORDER_LIST, param);
        } else {
            viewCallback.setNetworkError(offset == 0);
        }
    }

    @Override
    public void setAdapterProvider(AdapterConsumer consumer) {
        consumer.setAdapter(adapter);
    }

    @Override
    public void setStateListener(BaseListViewModel.ListStateCallback viewcallback) {
        viewCallback = viewcallback;
    }
}
