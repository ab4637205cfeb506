/*
 * Requests the orders with status "WAITINGFUEL" from ApiConstants.ORDER_LIST and keeps them in a
 * list shared at construction with a RefuelingAdapter. loadData posts the request with this object
 * as callback. handleRefreshResult swaps in the new rows and refreshes the shared reason and
 * status caches, while handleLoadMoreResult appends a page and decides when paging ends. The state
 * of the list is reported through the ListStateCallback set by setStateListener. The adapter's
 * reload request is answered by switching that callback to the empty state.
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
import com.obvoto.careasy.refueling.main.adapter.order.RefuelingAdapter;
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
 * 待加油的加油卡
 */

public class RefuelingViewModel<T extends BaseAdapter> extends BaseListViewModel<T> {
    private RefuelingAdapter adapter;
    /**
     * The only row list here. It is given to the adapter, cleared on refresh and extended on
     * load-more.
     */
    private List<RefuelingMyOrderBean> orders = new ArrayList<>();
    private Context context;
    private String totalFee;
    private ListStateCallback viewCallback;


    public RefuelingViewModel(Context context, String facs) {
        super(context);
        this.context = context;
        // The adapter calls this through the nested ReloadListener. It shows the empty state and
        // does not fetch again.
        adapter = new RefuelingAdapter(context, facs, orders, new ReloadListener() {
            @Override
            public void onReload() {
                // Guarded because the adapter may call this before setStateListener has supplied a
                // callback.
                if (viewCallback != null) {
                    viewCallback.setEmpty(true);
                }
            }
        });
    }

    @Override
    protected void handleRefreshResult(Map<String, Object> data, Map<String, String> params) {
        try {
            // Missing keys make data.get return null, so the following toString throws. The catch
            // below logs the error and shows data_exception.
            if ("success".equals(data.get("result").toString())) {
                String model = data.get("model").toString();
                // An empty model leaves the current rows and both caches as they were, showing
                // only the empty state.
                if (TextUtils.isEmpty(model)) {
                    viewCallback.setEmpty(true);
                } else {
                    Map<String, Object> map = JsonUtils.toMap(model);
                    List<RefuelingMyOrderBean> list = JsonUtils.fromJson(map.get("manageOilDTOList").toString(), new TypeToken<List<RefuelingMyOrderBean>>() {
                    });
                    // Runs after fromJson succeeded, so rows are kept if parsing throws. A null
                    // list still clears them.
                    orders.clear();
                    if (list == null) {
                        viewCallback.setEmpty(true);
                    } else {
                        orders.addAll(list);
                        // Both a null and an empty array end with setEmpty(true).
                        if (orders.size() > 0) {
                            viewCallback.setHasContent(true);
                        } else {
                            viewCallback.setEmpty(true);
                        }
                    }
                    // If totalFee or a map is missing, the rows are already replaced but the
                    // caches are not updated.
                    totalFee = map.get("totalFee").toString();
                    Map<String, Object> reason = JsonUtils.toMap(map.get("carOilReasonMap").toString());
                    OilReasonCache.getInstance().setReasons(reason);
                    Map<String, Object> statusMap = JsonUtils.toMap(map.get("carOilStatusMap").toString());
                    // These caches are singletons shared with the other order lists, so the latest
                    // refresh of any of them wins.
                    OilStatusCache.getInstance().setStatuses(statusMap);
                }
            } else {
                String message = data.get("message").toString();
                // The cast requires context to be an Activity.
                DialogUtils.showToast((Activity) context, message);
            }
        } catch (Exception e) {
            Log.e("RefuelingViewModel", "refreshFinishData: ", e);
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
                        // A page under 10 rows is taken as the end. For example, 4 rows call
                        // setNoMoreData, then all 4 are added and content is reported.
                        if (list.size() < 10) {
                            viewCallback.setNoMoreData();
                        }
                        orders.addAll(list);
                        // The size covers all pages so far, so it is zero only if nothing has been
                        // loaded yet.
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
            Log.e("RefuelingViewModel", "refreshFinishData: ", e);
            DialogUtils.showToast(context, R.string.data_exception);
        }
    }

    @Override
    protected void loadData(int offset) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Map<String, String> param = new HashMap<>();
            param.put("status", "WAITINGFUEL");
            param.put("offset", "" + offset);
            param.put("queryMonth", "");
            param.put("tradeType", "");
            param.put("oilNoOrCarNo", "");
            HttpRequestTask httpRequestTask = new HttpRequestTask(context, null);
            httpRequestTask.setType(2);
            httpRequestTask.setCallback(this);
            // With this object as callback, the reply is delivered to the two handlers above.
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


    /**
     * Implemented in the constructor and passed to RefuelingAdapter, which uses it to ask this
     * view model to reload.
     */
    public interface ReloadListener {
        void onReload();
    }
}
