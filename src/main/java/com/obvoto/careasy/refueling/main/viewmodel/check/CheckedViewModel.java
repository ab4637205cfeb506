/*
 * Loads the refuelings whose status is CHECKED, in pages 10 apart, into a list shared with
 * CheckedAdapter. The base class calls loadData and then routes the reply to one of the two
 * handlers. A refresh replaces the list and also refreshes the card cache and the oil status cache
 * from the same reply, while a load-more only appends. Outcomes go to the ListStateCallback given
 * to setStateListener, and server messages or parse failures go to dialogs.
 */
package com.obvoto.careasy.refueling.main.viewmodel.check;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.refueling.main.adapter.check.CheckedAdapter;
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

public class CheckedViewModel<T extends BaseAdapter> extends BaseListViewModel<T> {

    /**
     * The same list instance is given to the adapter, so it is only cleared and appended to, never
     * reassigned.
     */
    private List<RefuelingCheckBean> refuelingList;

    private CheckedAdapter adapter;

    /**
     * Cast to Activity for message dialogs, so the context passed in has to be an Activity.
     */
    private Context context;

    /**
     * Must be set before the first reply or an offline loadData, since both call it without a null
     * check.
     */
    private ListStateCallback stateListener;

    public CheckedViewModel(Context context) {
        super(context);
        refuelingList = new ArrayList<>();
        this.context = context;
        adapter = new CheckedAdapter(context, refuelingList);
    }

    /**
     * Three stages run one after another: the list, then the cards, then the status map. A failure
     * in any stage sets success to false but does not stop the later stages, and one
     * data_exception dialog is shown at the end. An unsuccessful reply or an empty model returns
     * early, which skips the caches and that dialog.
     */
    @Override
    protected void handleRefreshResult(Map<String, Object> resultMap, Map<String, String> errorMap) {
        Map<String,Object> result = null;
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
            List<RefuelingCheckBean> reList = JsonUtils.fromJson(refuelings, new TypeToken<List<RefuelingCheckBean>>(){} );

            // Cleared before the null check, so a reply with no list still empties what was shown.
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
            Log.e("CheckedViewModel", "refreshFinishData: ", ex);
        }

        // result is set as soon as the model parses, so the caches are still updated when only
        // manageOilDTOList failed.
        if (result != null) {
            try {
                String cards = result.get("manageOilCardDTOList").toString();
                List<CardBean> cardBeans = JsonUtils.fromJson(cards, new TypeToken<List<CardBean>>() {});
                CardCache.getInstance().setCardList(cardBeans);//加入缓存
            } catch (Exception ex) {
                success = false;
                Log.e("CheckedViewModel", "refreshFinishData: ", ex);
            }
        }


        if (result != null) {
            try {
                String statusStr = result.get("carOilStatusMap").toString();
                Map<String, Object> status = JsonUtils.jsonToMap(statusStr);
                OilStatusCache.getInstance().setStatusMap(status);
            } catch (Exception ex) {
                success = false;
                Log.e("CheckedViewModel", "refreshFinishData: ", ex);
            }
        }

        if (!success) {
            DialogUtils.showResMessage(context, R.string.data_exception);
        }

    }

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
            List<RefuelingCheckBean> reList = JsonUtils.fromJson(refuelings, new TypeToken<List<RefuelingCheckBean>>(){} );

            if (reList != null) {
                refuelingList.addAll(reList);
                // Reaching size 0 here needs both the earlier pages and this page to be empty.
                if (refuelingList.size() == 0) {
                    stateListener.setEmpty(false);
                } else {
                    stateListener.setHasContent(false);
                }

                // A short page is taken as the last one. A page of 7 items ends paging, while
                // exactly 10 allows another request, whose empty model or shorter list then ends
                // it.
                if (reList.size() < 10) {
                    stateListener.setNoMoreData();
                }
            } else {
                stateListener.setNoMoreData();
            }

        } catch (Exception ex) {
            Log.e("CheckedViewModel", "refreshFinishData: ", ex);
            DialogUtils.showResMessage(context, R.string.data_exception);
        }
    }

    @Override
    protected void loadData(int offset) {
        // Offline, no request is made and onResult is never called. The error flag is true only
        // for a refresh, since load-more offsets are 10 or more.
        if (NetworkUtils.isNetworkAvailable(context)) {
            Map<String , Object> params = new HashMap<String, Object>();
            params.put("offset", offset + "");
            params.put("status", "CHECKED");
            HttpRequestTask getDataTask = new HttpRequestTask(context, null);
            getDataTask.setRequestType(2);
            getDataTask.setResultCallback(this);
            getDataTask.execute(ApiConstants.REFUELING_LIST_URL, params);
        } else {
            stateListener.setNetworkError(offset == 0);
        }
    }

    @Override
    public void setAdapterProvider(AdapterConsumer callback) {
        callback.setAdapter(adapter);
    }


    @Override
    public void setStateListener(ListStateCallback callback) {
        stateListener = callback;
    }
}
