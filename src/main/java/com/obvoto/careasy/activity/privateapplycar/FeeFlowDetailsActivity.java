/*
 * Shows the user's cost-flow records as a paged list fetched from ApiConstants.COST_FLOW_URL, with
 * pull-to-refresh and load-more on a RefreshLayout. Every request goes through requestFlows, which
 * sends the current offset and the stored auth id. The answer comes back through onResult. The
 * fields mode and offset are shared between the triggers and onResult: onCreate starts with mode
 * 0, onRefresh sets mode 2 and resets offset, and onLoadMore sets mode 1 and advances offset.
 * onResult reads mode to decide whether to replace or append the list and which loading indicator
 * to stop.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.costflow.CostFlowAdapter;
import com.obvoto.careasy.bean.CostFlowBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeeFlowDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    private LinearLayout emptyView;
    private ExtendedListView listView;
    private List<CostFlowBean> costFlows;
    private CostFlowAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * 分页位移量
     */
    private int offset = 0;
    /**
     * 1：加载更多 0：首次加载 2:refresh
     */
    private int mode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_feeflow);
        initViews();
        initActionBar();
        // Must run after initViews, because it uses refreshLayout and relies on mode already being
        // 0.
        loadData();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_bar_back_title);
        TextView titleTextv = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleTextv.setText(getResources().getString(R.string.feedetailscost));
        Button btn_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews() {

        listView = (ExtendedListView) findViewById(R.id.elv_jifen);
        emptyView = (LinearLayout) findViewById(R.id.empty_jifen_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_jifen_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        // 首次加载
        mode = 0;
        Button loadAgain = (Button) findViewById(R.id.loadagain);
        loadAgain.setOnClickListener(this);
        // Listeners are attached only after the views exist, so a pull cannot fire onRefresh
        // against unset fields.
        bindListeners();
    }

    private void requestFlows() {

        // Hidden before every request, so the reload button disappears while a retry is in flight;
        // onResult shows it again only for an empty first load.
        emptyView.setVisibility(View.GONE);

        // The auth id falls back to an empty string when "user_info_car" holds no "auth_id".
        SharedPreferences sp = DialogUtils.getPreferences(FeeFlowDetailsActivity.this, "user_info_car");
        Map<String, String> params = new HashMap<String, String>();
        params.put("offset", offset + "");
        params.put("authId", sp.getString("auth_id", ""));
        HttpRequestTask httpRequestTask = new HttpRequestTask(FeeFlowDetailsActivity.this, null);
        Log.e("gac", "Request Message");
        httpRequestTask.setRequestMode(2);
        httpRequestTask.setResultCallback(this);
        httpRequestTask.execute(ApiConstants.COST_FLOW_URL, params);
    }

    private void loadData() {
        startRefresh();
    }

    private void startRefresh() {
        // The Thread is only passed as a Runnable: post runs its run() on the UI thread after the
        // layout pass, and no new thread is started.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));

        // The request is sent at once, without waiting for the posted spinner call to run.
        requestFlows();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }

    /**
     * Keeps both mode and offset, so after an empty first load it repeats the mode-0 request at
     * offset 0.
     */
    private void retryLoad() {
        requestFlows();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.loadagain:
                retryLoad();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public void onLoadMore() {
        // The offset advances by one page before the request, e.g. the third page is requested
        // with offset 20; an empty page steps it back in onResult.
        mode = 1;
        offset += 10;
        requestFlows();
    }

    @Override
    public void onRefresh() {
        mode = 2;
        offset = 0;
        requestFlows();
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, String> resultMap) {

        // The "model" value is parsed as a JSON object. If parsing gives null, a map with an empty
        // "list" entry stands in, so the lookup below still finds the key.
        String origin = result.get("model").toString();
        Map map = JsonUtils.toMap(origin);

        if (map == null) {
            map = new HashMap<>();
            map.put("list", "");
        }

        String str = map.get("list").toString();
        List<CostFlowBean> list = JsonUtils.fromJson(str, new TypeToken<List<CostFlowBean>>() {
        });

        // An empty page leaves costFlows untouched. On load-more or refresh, both indicators stop
        // and a toast is shown. On load-more the offset is also rolled back, e.g. from 20 to 10,
        // so the next pull asks for the same page again. On the first load the empty view with its
        // reload button appears instead.
        if (list == null || list.size() == 0) {
            if (mode == 1 || mode == 2) {
                refreshLayout.setLoading(false);
                refreshLayout.setRefreshing(false);
                showMessage(getString(R.string.notdatemore));
                if (mode == 1) {
                    offset -= 10;
                }
            } else {
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Refresh and first load replace the list. Load-more appends to the end; a page shorter
        // than 10 items (say 7) means the server has no more records.
        if (mode == 0 || mode == 2) {
            costFlows = list;
        } else if (mode == 1 && costFlows != null) {
            costFlows.addAll(costFlows.size(), list);
            if (list.size() < 10) {
                refreshLayout.setLoading(false);
                showMessage(getString(R.string.notdatemore));
            }
        }
        if (costFlows != null && costFlows.size() != 0) {
            // The header is added only once, because this block runs again after every successful
            // load.
            if (listView.getHeaderViewsCount() == 0) {
                System.out.println("------------------");
                View tv = getLayoutInflater().inflate(R.layout.header, listView, false);
                listView.addHeaderView(tv);
            }
            // A new adapter is built around costFlows on every result, so the list shows the
            // replaced or appended data.
            adapter = new CostFlowAdapter(costFlows, this);
            listView.setAdapter(adapter);
            // After a load-more, scrolls to the first item of the newest page, e.g. 20 items
            // after appending 10 select item 10 (list position 11, past the header).
            if (mode == 1) {
                listView.setSelection(costFlows.size() - list.size() + listView.getHeaderViewsCount());
            }
        }
        // Only the indicator that matches the trigger is stopped: the refresh spinner for modes 0
        // and 2, the load-more footer for mode 1.
        if (mode == 0 || mode == 2) {
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        } else if (mode == 1) {
            refreshLayout.setLoading(false);
            adapter.notifyDataSetChanged();
        }
    }
}
