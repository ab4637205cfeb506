/*
 * Loads the order list from ApiConstants.ORDER_LIST with every filter field left blank, and keeps
 * the rows in orders, which is handed to an AllOrderAdapter at construction. loadData builds the
 * request and registers this object as its callback. handleRefreshResult then replaces orders,
 * while handleLoadMoreResult appends to them. Both report the outcome through the
 * ListStateCallback from setStateListener, so that must be set before any response is handled. A
 * refresh also writes the reason and status maps into the app-wide OilReasonCache and
 * OilStatusCache singletons.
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
import com.obvoto.careasy.refueling.main.adapter.order.AllOrderAdapter;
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
 * all order
 */

public class AllOrderViewModel<T extends BaseAdapter> extends BaseListViewModel<T> {
    private AllOrderAdapter adapter;
    /**
     * The one list given to the adapter: a refresh clears and refills it, and load-more appends to
     * it.
     */
    private List<RefuelingMyOrderBean> orders = new ArrayList<>();
    private String totalFee;
    private Context context;
    /**
     * Null until setStateListener runs, yet every result and offline path below calls it.
     */
    private BaseListViewModel.ListStateCallback viewCallback;
    private Map<String, Object> statusMap;

    public AllOrderViewModel(Context context, String facs) {
        super(context);
        this.context = context;
        // The adapter's reload request does not touch orders here; it goes through the inherited
        // startRefresh.
        adapter = new AllOrderAdapter(context, facs, orders, new AllOrderAdapter.ReloadCallback() {
            @Override
            public void onReload() {
                startRefresh();
            }
        });
    }

    @Override
    protected void handleRefreshResult(Map<String, Object> data, Map<String, String> params) {
        // A missing key such as "model" or "manageOilDTOList" makes data.get return null, so
        // toString throws. The catch turns that into a log line and the generic data_exception
        // toast.
        try {
            if ("success".equals(data.get("result").toString())) {
                String model = data.get("model").toString();
                // An empty model string shows the empty state but leaves the old orders and both
                // caches unchanged.
                if (TextUtils.isEmpty(model)) {
                    viewCallback.setEmpty(true);
                } else {
                    Map<String, Object> map = JsonUtils.toMap(model);
                    List<RefuelingMyOrderBean> list = JsonUtils.fromJson(map.get("manageOilDTOList").toString(), new TypeToken<List<RefuelingMyOrderBean>>() {
                    });
                    // Clearing happens only after parsing succeeded, so a parse failure keeps the
                    // old rows. A null result still ends with an empty list.
                    orders.clear();
                    if (list == null) {
                        viewCallback.setEmpty(true);
                    } else {
                        orders.addAll(list);
                        // A zero-length array ends the same way as a null one: the empty state.
                        if (orders.size() > 0) {
                            viewCallback.setHasContent(true);
                        } else {
                            viewCallback.setEmpty(true);
                        }
                    }
                    // Read after orders was replaced. If totalFee or either map is missing, the
                    // new rows stay but the cache updates are skipped.
                    totalFee = map.get("totalFee").toString();
                    Map<String, Object> reason = JsonUtils.toMap(map.get("carOilReasonMap").toString());
                    // The singletons are shared, so whichever order list refreshed last decides
                    // the reasons and statuses held there.
                    OilReasonCache.getInstance().setReasons(reason);
                    statusMap = JsonUtils.toMap(map.get("carOilStatusMap").toString());
                    OilStatusCache.getInstance().setStatuses(statusMap);
                }
            } else {
                String message = data.get("message").toString();
                // The cast needs context to be an Activity; the server's message is shown
                // unchanged.
                DialogUtils.showToast((Activity) context, message);
            }
        } catch (Exception e) {
            Log.e("AllOrderViewModel", "refreshFinishData: ", e);
            DialogUtils.showToast(context, R.string.data_exception);
        }
    }

    /**
     * Appends one more page. It passes false to setEmpty and setHasContent where a refresh passes
     * true.
     */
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
                        // A page with fewer than 10 rows counts as the last one. For example, 7
                        // rows call setNoMoreData, and those 7 are still appended and reported
                        // below.
                        if (list.size() < 10) {
                            viewCallback.setNoMoreData();
                        }
                        orders.addAll(list);
                        // The size includes earlier pages, so it is zero only when nothing was
                        // loaded before and this page is empty too.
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
            Log.e("AllOrderViewModel", "refreshFinishData: ", e);
            DialogUtils.showToast(context, R.string.data_exception);
        }
    }

    @Override
    protected void loadData(int offset) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Map<String, String> param = new HashMap<>();
            param.put("status", "");
            param.put("offset", "" + offset);
            param.put("queryMonth", "");
            param.put("tradeType", "");
            param.put("oilNoOrCarNo", "");
            HttpRequestTask httpRequestTask = new HttpRequestTask(context, null);
            httpRequestTask.setType(2);
            // Registering this object is what routes the reply back to the result handlers above.
            httpRequestTask.setCallback(this);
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
