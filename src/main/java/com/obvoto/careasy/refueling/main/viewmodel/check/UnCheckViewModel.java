/*
 * Loads the refuelings whose status is NEWAPPLY, in pages 10 apart, into a list shared with
 * UnCheckedAdapter. The adapter can remove entries one at a time through a RemoveCallback built in
 * the constructor. Replies come back from the base class's onResult: a refresh replaces the list
 * and rewrites the card cache and the oil status cache, while a load-more appends and may end
 * paging. List state goes to the ListStateCallback set by setStateListener, and errors go to
 * dialogs.
 */
package com.obvoto.careasy.refueling.main.viewmodel.check;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.refueling.main.adapter.check.UnCheckedAdapter;
import com.obvoto.careasy.refueling.main.bean.CardBean;
import com.obvoto.careasy.refueling.main.bean.RefuelingCheckBean;
import com.obvoto.careasy.refueling.main.cache.CardCache;
import com.obvoto.careasy.refueling.main.cache.OilStatusCache;
import com.obvoto.careasy.refueling.main.viewmodel.BaseListViewModel;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnCheckViewModel<T extends UnCheckedAdapter> extends BaseListViewModel<T> {

    /**
     * Handed to the adapter by reference. Refresh clears it, and load-more and removal change it
     * in place.
     */
    private List<RefuelingCheckBean> refuelingList;

    private UnCheckedAdapter adapter;

    private Context context;

    private ListStateCallback stateListener;

    public UnCheckViewModel(Context context) {
        super(context);
        refuelingList = new ArrayList<>();
        this.context = context;
        // The callback reads the adapter field, which holds this adapter only after the
        // constructor call returns.
        adapter = new UnCheckedAdapter(context, refuelingList, new RemoveCallback() {
            @Override
            public void removeByOilId(String id) {
                // Removes the first entry whose oil id equals id, skipping null entries and null
                // ids. The loop is bounded by the size taken before removal, and the break after
                // removal keeps it from reading past the shortened list. Example: with ids a, b, c
                // and id b, index 1 goes, two entries remain and the adapter redraws.
                int count = refuelingList.size();

                for (int i=0; i < count; i++) {
                    if (refuelingList != null && refuelingList.get(i) != null && refuelingList.get(i).getOilId() != null && refuelingList.get(i).getOilId().equals(id)) {
                        refuelingList.remove(i);
                        //通知adapter数据发生了改变，请重新绘制界面
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

                // Runs whether or not a match was found, so removing from an already empty list
                // reports empty again.
                if (refuelingList.size() == 0 && stateListener != null) {
                    stateListener.setEmpty(true);
                }
            }
        });
    }


    /**
     * Parses the list, then the cards, then the status map, each in its own try so one failure
     * does not stop the next. Any failure shows one data_exception dialog at the end. A server
     * failure or an empty model returns before the caches are touched.
     */
    @Override
    protected void handleRefreshResult(Map<String, Object> resultMap, Map<String, String> errorMap) {
        Map<String, Object> result = null;
        boolean success = true;

        try {
            String modelResult = resultMap.get("result").toString();
            if (!"success".equals(modelResult)) {
                String message = resultMap.get("message").toString();
                DialogUtils.showMessage((Activity) context, message);
                return;
            }

            String model = resultMap.get("model").toString();
            if (TextUtils.isEmpty(model)) {
                stateListener.setEmpty(true);
                return;
            }

            result = JsonUtils.jsonToMap(model);
            String refuelings = result.get("manageOilDTOList").toString();
            List<RefuelingCheckBean> reList = JsonUtils.fromJson(refuelings, new TypeToken<List<RefuelingCheckBean>>() {
            });

            // Clearing first makes a null or empty list show the empty state rather than stale
            // rows.
            refuelingList.clear();
            if (reList != null) {
                refuelingList.addAll(reList);
                if (refuelingList.size() > 0) {
                    stateListener.setHasContent(true);
                } else {
                    stateListener.setEmpty(true);
                }
            } else {
                stateListener.setEmpty(true);
            }

        } catch (Exception ex) {
            success = false;
            Log.e("UnCheckViewModel", "refreshFinishData: ", ex);
        }


        if (result != null) {
            try {
                String cards = result.get("manageOilCardDTOList").toString();
                List<CardBean> cardBeans = JsonUtils.fromJson(cards, new TypeToken<List<CardBean>>() {
                });

                CardCache.getInstance().setCardList(cardBeans);//加入缓存
            } catch (Exception ex) {
                success = false;
                Log.e("UnCheckViewModel", "refreshFinishData: ", ex);
            }
        }

        // result is set once the model parses, so this still runs if the list stage threw.
        if (result != null) {
            try {

                String statusStr = result.get("carOilStatusMap").toString();
                Map<String, Object> status = JsonUtils.jsonToMap(statusStr);

                OilStatusCache.getInstance().setStatusMap(status);
            } catch (Exception ex) {
                success = false;
                Log.e("UnCheckViewModel", "refreshFinishData: ", ex);
            }
        }

        if (!success) {
            DialogUtils.showResMessage(context, R.string.data_exception);
        }
    }

    /**
     * Appends a page without clearing. Any exception, including one from a missing result or
     * message key, is logged and shown as data_exception.
     */
    @Override
    protected void handleLoadMoreResult(Map<String, Object> resultMap, Map<String, String> errorMap) {
        try {
            String modelResult = resultMap.get("result").toString();
            if (!"success".equals(modelResult)) {
                String message = resultMap.get("message").toString();
                DialogUtils.showMessage((Activity) context, message);
                return;
            }

            String model = resultMap.get("model").toString();
            if (TextUtils.isEmpty(model)) {
                stateListener.setNoMoreData();
                return;
            }

            Map<String, Object> result = JsonUtils.jsonToMap(model);
            String refuelings = result.get("manageOilDTOList").toString();
            List<RefuelingCheckBean> reList = JsonUtils.fromJson(refuelings, new TypeToken<List<RefuelingCheckBean>>() {
            });

            if (reList != null) {
                refuelingList.addAll(reList);

                if (refuelingList.size() == 0) {
                    stateListener.setEmpty(false);
                } else {
                    stateListener.setHasContent(false);
                }

                // A page of fewer than 10 is the last one. A full page of 10 leaves paging open
                // until a later page comes back short or empty.
                if (reList.size() < 10) {
                    stateListener.setNoMoreData();
                }
            } else {
                stateListener.setNoMoreData();
            }

        } catch (Exception ex) {
            Log.e("UnCheckViewModel", "refreshFinishData: ", ex);
            DialogUtils.showResMessage(context, R.string.data_exception);
        }
    }

    @Override
    protected void loadData(int offset) {
        // With no network, no request goes out and no reply follows. setNetworkError gets true
        // only when offset is 0, that is, for a refresh.
        if (NetworkUtils.isNetworkAvailable(context)) {
            Map<String , Object> params = new HashMap<String, Object>();
            params.put("offset", offset + "");
            params.put("status", "NEWAPPLY");
            HttpRequestTask getDataTask = new HttpRequestTask(context, null);
            getDataTask.setRequestType(2);
            getDataTask.setResultCallback(this);
            getDataTask.execute(ApiConstants.REFUELING_LIST_URL, params);
        } else {
            stateListener.setNetworkError(offset == 0);
        }
    }

    /**
     * Hands over the one adapter created in the constructor, so each call passes the same
     * instance.
     */
    @Override
    public void setAdapterProvider(AdapterConsumer callback) {
        callback.setAdapter(adapter);
    }


    @Override
    public void setStateListener(ListStateCallback callback) {
        stateListener = callback;
    }


}
