/*
 * Lets the user pick one service point for an application and submit the transfer. onCreate reads
 * the application id, sets up the views and starts a first refresh. Each refresh goes through
 * requestData, which sends an HTTP request whose response comes back to onRequestResult on this
 * object. There the list is replaced or extended according to requestMode, which is set before
 * each request and read when its response arrives. Tapping a row makes it the only selected point
 * and keeps its id in selectedStationId. Submit sends that id with the application id and, on
 * success, returns a result and finishes.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.ServicePointAdapter;
import com.obvoto.careasy.bean.ServicePointBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.ToastUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe 转订单
 */

public class TransferOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback {
    private Intent intent;
    private Bundle extras;
    /**
     * 申请单的id
     */
    private String applyId;

    /**
     * 加载成功,但返回空数据,或者返回错误码
     */
    private boolean hasData;

    /**
     * requestMode value for loading more: results are appended and the loading indicator is
     * cleared. REFRESH (2) instead replaces the list and clears the spinner.
     */
    private static final int STOP_REFRESH = 1;
    /**
     * 请求方式.0 为默认加载
     */
    private int requestMode = -1;
    /**
     * 刷新
     */
    private static final int REFRESH = 2;


    /**
     * Wraps servicePoints itself, so changing that list and calling notifyDataSetChanged updates
     * the rows.
     */
    private ServicePointAdapter adapter;
    private List<ServicePointBean> servicePoints;
    private boolean hasNetwork;
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private View headerView;
    private LinearLayout emptyView;
    private LinearLayout loadFailedView;
    private Button reloadButton;
    private Button reloadNetButton;

    /**
     * The empty string means nothing is selected, and onClick refuses to submit in that state.
     */
    private String selectedStationId = "";
    /**
     * Filled by ButterKnife.bind in onCreate; the same binding routes its clicks to onClick.
     */
    @Bind(R.id.submit)
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_transfer_order);
        ButterKnife.bind(this);
        initActionBar();
        readIntent();
        // initViews must run before bindListeners and initData, because both use the views it
        // looks up.
        initViews();
        bindListeners();
        initData();
    }

    private void initData() {
        hasData = true;
        servicePoints = new ArrayList<>();
        // Stops the header from being added twice if initData runs again. The header shifts every
        // list position by one, and the item click handler allows for that.
        if (listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        adapter = new ServicePointAdapter(TransferOrderActivity.this, servicePoints);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        // The first load counts as a refresh, so its results replace the empty list.
        requestMode = REFRESH;
        onRefresh();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 头部视图不对应任何服务点
                if (position < 1) {
                    // Position 0 is the header view and stands for no service point.
                    return;
                }
                // Flips the tapped item and clears every other flag, so at most one item is
                // selected and a second tap deselects it. Example: a tap at position 3 flips index
                // 2 and sets indices 0, 1 and 3 onward to false.
                for (int i = 0; i < servicePoints.size(); i++) {
                    if (i == (position - 1)) {
                        servicePoints
                                .get(position - 1)
                                .setFlag(
                                        !servicePoints
                                                .get(position - 1)
                                                .isFlag());
                    } else {
                        servicePoints.get(i).setFlag(false);
                    }

                }
                // The id follows the toggled flag, so deselecting resets it to empty.
                if (servicePoints.get(position - 1).isFlag()) {
                    selectedStationId = servicePoints
                            .get(position - 1).getId();
                } else selectedStationId = "";
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 加载失败反馈
     */
    private void reload() {
        requestMode = REFRESH;
        // The Thread serves only as a Runnable: post runs its run() on the UI thread to show the
        // spinner, while requestData below is called straight away.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        //请求数据
        requestData();
    }

    //获取网络数据
    private void requestData() {
        // Without a connection no request is sent. The failure view is shown and the spinner
        // stopped, and onRequestResult is not reached.
        hasNetwork = NetworkUtils.isNetworkAvailable(this);
        if (hasNetwork) {
            // Shows the list and refresh layout and hides the empty and failure views before
            // sending, undoing any earlier empty state.
            setContentVisible(false);
            emptyView.setVisibility(View.GONE);
            loadFailedView.setVisibility(View.GONE);
            Map<String, String> urlParamsMap = new HashMap<>();
            HttpRequestTask servicePointListtask = new HttpRequestTask(this, null);
            // Request type 2 with an empty parameter map. Because this activity is the callback,
            // the response arrives in onRequestResult.
            servicePointListtask.setRequestType(2);
            servicePointListtask.setCallback(this);
            servicePointListtask.execute(ApiConstants.SERVICE_POINT_LIST, urlParamsMap);
        } else {
            loadFailedView.setVisibility(View.VISIBLE);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * true shows only the empty view; false shows the list and its refresh layout instead.
     */
    private void setContentVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        listView.setVisibility(visible ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }


    private void initViews() {
        hasData = true;
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        //数据列表

        listView = (ExtendedListView) findViewById(R.id.elv_check);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        loadFailedView = (LinearLayout) findViewById(R.id.linearLayout3);
        reloadNetButton = (Button) findViewById(R.id.loadagainnet);
        // Inflated once here and added to the list in initData.
        headerView = getLayoutInflater().inflate(R.layout.header, null);
        reloadButton = (Button) findViewById(R.id.loadagain);
        // initData overwrites this with REFRESH right away.
        requestMode = 0;
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleTextView.setText(getResources().getString(R.string.zhuanorder));
        Button btnBack = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void readIntent() {
        intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                // applyId stays null when the intent has no extras or no shenqingid key.
                applyId = extras.getString("shenqingid");
            }
        }
    }

    /**
     * 结束刷新头
     */
    private void finishRefresh() {
        // Only the indicator for the current mode is cleared; any other mode leaves both
        // indicators as they are.
        if (requestMode == REFRESH) {
            refreshLayout.setRefreshing(false);
        }
        if (requestMode == STOP_REFRESH) {
            refreshLayout.setLoading(false);
        }
    }

    /**
     * Used for the no-data notice in onRequestResult.
     */
    @Override
    public void showMessage(String message) {
        ToastUtils.getInstance().showToast(this, message);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.submit)
    public void onClick() {
        // An empty id means no selection, so a toast asks the user to choose a company and nothing
        // is sent.
        if (TextUtils.equals(selectedStationId, "")) {
            Toast.makeText(this, getResources().getString(R.string.pleasechoosecooperationcompany), Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("stationid", selectedStationId);
            map.put("id", applyId);

            HttpRequestTask submitTransferOrder = new HttpRequestTask(this, null);
            // Request type 0, with the response handled inline. A null response does nothing.
            submitTransferOrder.setRequestType(0);
            submitTransferOrder.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onRequestResult(Map<String, Object> resp, Map<String, String> respheaders) {
                    if (resp != null) {
                        String result = (String) resp.get("result");
                        String failedType = (String) resp.get("message");

                        // On success the server's message is shown as a toast, and result code 0
                        // with extra success=success goes back to the caller before the activity
                        // finishes. Otherwise the same message field is shown in a dialog.
                        if ("success".equals(result)) {
                            Toast.makeText(TransferOrderActivity.this, failedType, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("success", "success");
                            setResult(0, intent);
                            finish();
                        } else {
                            DialogUtils.showMessageDialog(
                                    TransferOrderActivity.this,
                                    failedType);
                        }
                    }
                }
            });
            submitTransferOrder.execute(ApiConstants.SUBMIT_TRANSFER_ORDER, map);

        }

    }


    @Override
    public void onRequestResult(Map<String, Object> resp, Map<String, String> respheaders) {
        Map<String, Object> modelMap = (resp == null || resp.get("model") == null)
                ? null : JsonUtils.toMap(resp.get("model").toString());
        Log.d("lyyo", "modelMap: " + modelMap);
        // A null response or missing model is replaced by a map whose list entry is an empty
        // string, so the list lookup below still finds a value. The parse result is then checked
        // for null or empty.
        if (modelMap == null) {
            modelMap = new HashMap<>();
            modelMap.put("list", "");

        }
        // The model's list entry is turned back into text and parsed as a JSON array of
        // ServicePointBean.
        String listStr = modelMap.get("list").toString();
        List<ServicePointBean> servicePointsList = JsonUtils.fromJson(
                listStr, new TypeToken<List<ServicePointBean>>() {
                }
        );

        // Stops the pull-to-refresh spinner in every mode; finishRefresh below also clears the
        // load-more indicator when that mode is set.
        refreshLayout.setRefreshing(false);
        // 验证数据是否为空
        if (servicePointsList == null || servicePointsList.size() == 0) {
            /**
             * 判断是否为刷新请求
             */
            if (requestMode == REFRESH) {
                // An empty refresh clears both the list and the selection, so the old id can't be
                // submitted afterwards.
                servicePoints.clear();
                selectedStationId = "";
                adapter.notifyDataSetChanged();
            } else {
                // In any mode other than REFRESH, an empty result only shows a no-data toast and
                // leaves the list unchanged.
                showMessage(getString(R.string.no_data));
            }
        } else {
            if (requestMode == REFRESH) {
                servicePoints.clear();
                servicePoints.addAll(servicePointsList);
            } else {
                // Items are appended only in STOP_REFRESH mode; in any other non-REFRESH mode the
                // fetched items are not added.
                if (requestMode == STOP_REFRESH) {
                    servicePoints.addAll(servicePointsList);
                }
            }
            adapter.notifyDataSetChanged();
        }

        // When no items remain, the empty view replaces the list. The next requestData with a
        // connection switches the views back.
        if (servicePoints == null || servicePoints.size() == 0) {
            //代表本地没有数据
            setContentVisible(true);
            hasData = false;
        }
        finishRefresh();

    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // Each refresh resets the mode, so its response always replaces the list.
        requestMode = REFRESH;

        // post runs both the spinner and the request on the UI thread through the layout's queue.
        // When called from initData, that happens after onCreate has returned.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

}
