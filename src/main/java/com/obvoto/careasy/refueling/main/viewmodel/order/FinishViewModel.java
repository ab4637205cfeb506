/*
 * Fetches "FINISH" orders from ApiConstants.ORDER_LIST with a search text, month and trade type
 * set through setQuery, and keeps them in the list behind a FinishAdapter. setQuery stores the
 * three filters and can start a refresh. loadData sends them along with the offset, and the reply
 * goes to handleRefreshResult to replace the rows or to handleLoadMoreResult to append them. Both
 * handlers pass the server's totalFee and whether filter is non-empty to the fee listener.
 * Refreshes also update the shared reason and status caches.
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
import com.obvoto.careasy.refueling.main.adapter.order.FinishAdapter;
import com.obvoto.careasy.refueling.main.bean.RefuelingMyOrderBean;
import com.obvoto.careasy.refueling.main.cache.OilReasonCache;
import com.obvoto.careasy.refueling.main.cache.OilStatusCache;
import com.obvoto.careasy.refueling.main.fragment.order.FinishOrderFragment;
import com.obvoto.careasy.refueling.main.viewmodel.BaseListViewModel;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已完成的加油卡
 */

public class FinishViewModel<T extends BaseAdapter> extends BaseListViewModel<T> {
    private FinishAdapter adapter;
    /**
     * Handed to the adapter once; refresh clears and refills it, and load-more appends.
     */
    private List<RefuelingMyOrderBean> orders = new ArrayList<>();
    private String totalFee;
    private Context context;
    private BaseListViewModel.ListStateCallback viewCallback;
    /**
     * The three query fields are null until setQuery runs, and loadData puts them into the request
     * map as they are.
     */
    private String oilNoOrCarNo;
    private String queryMonth;
    private String tradeType;
    /**
     * Used without a null check in both handlers, so it must be set before the first successful
     * reply.
     */
    private FinishOrderFragment.OnFeeUpdateListener totalFeeListener;
    /**
     * Starts as "", which makes the second argument of onFeeUpdated false. Any other value makes
     * it true.
     */
    private String filter = "";

    public FinishViewModel(Context context) {
        super(context);
        this.context = context;
        adapter = new FinishAdapter(context, orders);
    }

    /**
     * Only stored; its only effect is the boolean passed with each fee update.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setTotalFeeListener(FinishOrderFragment.OnFeeUpdateListener totalFeeListener) {
        this.totalFeeListener = totalFeeListener;
    }

    /**
     * The fields change even when refresh is false, so the next page load or refresh uses the new
     * values. For example, setQuery("A1", month, type, false) applies to the next request.
     */
    public void setQuery(String oilNoOrCarNo, String queryMonth, String tradeType, boolean refresh) {
        this.oilNoOrCarNo = oilNoOrCarNo;
        this.queryMonth = queryMonth;
        this.tradeType = tradeType;
        if (refresh) {
            startRefresh();
        }
    }

    @Override
    protected void handleRefreshResult(Map<String, Object> data, Map<String, String> params) {
        // A missing key gives null from data.get, and toString then throws. The catch logs the
        // error and shows data_exception.
        try {
            if ("success".equals(data.get("result").toString())) {
                String model = data.get("model").toString();
                // With an empty model, only the empty state is shown. Rows, fee and caches stay as
                // they were.
                if (TextUtils.isEmpty(model)) {
                    viewCallback.setEmpty(true);
                } else {
                    Map<String, Object> map = JsonUtils.toMap(model);
                    List<RefuelingMyOrderBean> list = JsonUtils.fromJson(map.get("manageOilDTOList").toString(), new TypeToken<List<RefuelingMyOrderBean>>() {
                    });
                    // Cleared after parsing, so a failed parse keeps the old rows. A null list
                    // still leaves orders empty.
                    orders.clear();
                    if (list == null) {
                        viewCallback.setEmpty(true);
                    } else {
                        orders.addAll(list);
                        if (orders.size() > 0) {
                            viewCallback.setHasContent(true);
                        } else {
                            viewCallback.setEmpty(true);
                        }
                    }
                    // Read after the rows were replaced. A missing totalFee therefore skips the
                    // fee update and both caches, but keeps the new rows.
                    totalFee = map.get("totalFee").toString();
                    // With filter "" the listener gets false, and with any other filter it gets
                    // true.
                    totalFeeListener.onFeeUpdated(totalFee, !"".equals(filter));
                    Map<String, Object> reason = JsonUtils.toMap(map.get("carOilReasonMap").toString());
                    OilReasonCache.getInstance().setReasons(reason);
                    Map<String, Object> statusMap = JsonUtils.toMap(map.get("carOilStatusMap").toString());
                    // Written into app-wide singletons, so the last order list to refresh decides
                    // their contents.
                    OilStatusCache.getInstance().setStatuses(statusMap);
                }
            } else {
                String message = data.get("message").toString();
                // The cast needs context to be an Activity.
                DialogUtils.showToast((Activity) context, message);
            }
        } catch (Exception e) {
            Log.e("FinishViewModel", "refreshFinishData: ", e);
            DialogUtils.showToast(context, R.string.data_exception);
        }
    }

    @Override
    protected void handleLoadMoreResult(Map<String, Object> data, Map<String, String> params) {
        try {
            if ("success".equals(data.get("result").toString())) {
                String model = data.get("model").toString();
                // An empty model ends paging without reporting a fee.
                if (TextUtils.isEmpty(model)) {
                    viewCallback.setNoMoreData();
                } else {
                    Map<String, Object> modelMap = JsonUtils.toMap(model);
                    totalFee = modelMap.get("totalFee").toString();
                    totalFeeListener.onFeeUpdated(totalFee, !"".equals(filter));
                    List<RefuelingMyOrderBean> list = JsonUtils.fromJson(modelMap.get("manageOilDTOList").toString(), new TypeToken<List<RefuelingMyOrderBean>>() {
                    });
                    if (list == null) {
                        viewCallback.setNoMoreData();
                    } else {
                        // A short page ends paging. For example, 9 rows call setNoMoreData, and
                        // the 9 are still added.
                        if (list.size() < 10) {
                            viewCallback.setNoMoreData();
                        }
                        orders.addAll(list);
                        // Counts all pages loaded so far, not just this one.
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
            Log.e("FinishViewModel", "refreshFinishData: ", e);
            DialogUtils.showToast(context, R.string.data_exception);
        }
    }

    @Override
    protected void loadData(int offset) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Map<String, String> param = new HashMap<>();
            param.put("status", "FINISH");
            param.put("offset", "" + offset);
            param.put("queryMonth", queryMonth);
            param.put("tradeType", tradeType);
            param.put("oilNoOrCarNo", oilNoOrCarNo);
            HttpRequestTask httpRequestTask = new HttpRequestTask(context, null);
            httpRequestTask.setType(2);
            httpRequestTask.setCallback(this);
            // Registering this object routes the reply into the two handlers.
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
