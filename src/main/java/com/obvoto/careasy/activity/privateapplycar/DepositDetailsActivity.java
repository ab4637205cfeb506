/*
 * Shows the user's deposit detail records in a paged list with pull-to-refresh and load-more. Each
 * request sends the current offset. onLoadMore moves the offset forward by ten and onRefresh
 * resets it to zero. loadMode tells onResult whether to replace the held list, append to it, or
 * show the empty view. Every usable page rebuilds the list with a new WalletFeeDetailAdapter, and
 * the header row is added only once.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.rent.WalletFeeDetailAdapter;
import com.obvoto.careasy.bean.WalletFeeDetailBean;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepositDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {
    private ExtendedListView listView;

    private RefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private List<WalletFeeDetailBean> depositList;
    private WalletFeeDetailAdapter adapter;
    // 0: initial load, 1: load more, 2: pull to refresh
    private int loadMode = -1;
    /**
     * Row offset sent to the server; it moves in steps of ten, one page at a time.
     */
    private int offset = 0;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_deposit_details);
        findViews();
        setupActionBar();
        loadData();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        ((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.depositDetails));
        ((Button) actionBar.getCustomView().findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void findViews() {
        listView = (ExtendedListView) findViewById(R.id.elv_jifen);
        emptyView = (LinearLayout) findViewById(R.id.empty_jifen_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_jifen_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        ((Button) findViewById(R.id.loadagain)).setOnClickListener(this);

        // Inflated without a parent and added to the list only when the first non-empty page
        // arrives.
        headerView = getLayoutInflater().inflate(R.layout.header, null);
        setupListeners();
    }

    private void requestDeposits() {
        // The empty view is hidden before every request; onResult shows it again only when an
        // initial load comes back empty.
        emptyView.setVisibility(View.GONE);
        Map<String, String> data = new HashMap<>();
        // The offset is sent as a decimal string, for example "20" for the third page.
        data.put("offset", offset + "");
        HttpRequestTask request = new HttpRequestTask(this, null);
        Log.e("gac", "Request Message");
        request.setRequestType(2);
        request.setResultCallback(this);
        request.execute(ApiConstants.DEPOSIT_DETAILS_URL, data);
    }

    private void loadData() {
        startInitialLoad();
    }

    private void startInitialLoad() {
        loadMode = 0;
        // setRefreshing is posted rather than called directly, so it runs from the view's message
        // queue. The Thread serves only as a Runnable here and is never started.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestDeposits();
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }

    /**
     * A retry reuses the current loadMode and offset, so it repeats whichever kind of request last
     * ran.
     */
    private void retryLoad() {
        requestDeposits();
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
    public void onLoadMore() {
        loadMode = 1;
        // Advanced before the request; an empty page steps it back in onResult.
        offset += 10;
        requestDeposits();
    }

    @Override
    public void onRefresh() {
        loadMode = 2;
        offset = 0;
        requestDeposits();
    }

    @Override
    public void onResult(Map<String, Object> data, Map<String, String> msgData) {
        String json = data.get("model").toString();
        List<WalletFeeDetailBean> list = null;
        // A model of exactly "{}" means no records; list stays null and is then handled as an
        // empty page.
        if (!json.equals("{}")) {
            Map<String, Object> map = JsonUtils.jsonToMap(json);
            String s = map.get("list").toString();
            list = JsonUtils.fromJson(s, new TypeToken<List<WalletFeeDetailBean>>() {
            });
        }
        if (list == null || list.size() == 0) {
            // Load-more and refresh keep the rows already shown and only stop the spinners. Only
            // the initial load shows the empty view.
            if (loadMode == 1 || loadMode == 2) {
                showMessage(getString(R.string.notdatemore));
                refreshLayout.setLoading(false);
                refreshLayout.setRefreshing(false);
                if (loadMode == 1) {
                    offset -= 10;
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        } else {
            if (loadMode == 0 || loadMode == 2) {
                depositList = list;
            } else if (loadMode == 1) {
                // Appending needs a list from an earlier page; if none is held, the new page is
                // not kept.
                if (depositList != null) {
                    depositList.addAll(depositList.size(), list);
                    // A page with fewer than ten rows means the end of the records has been
                    // reached.
                    if (list.size() < 10) {
                        showMessage(getString(R.string.notdatemore));
                    }
                }
            }
            if (depositList != null && depositList.size() != 0) {
                // The header is added only while the list has no header views, so repeated pages
                // never stack headers.
                if (listView.getHeaderViewsCount() == 0) {
                    System.out.println("------------------");
                    listView.addHeaderView(headerView);
                }
                adapter = new WalletFeeDetailAdapter(this, depositList);
                listView.setAdapter(adapter);
            }
            if (loadMode == 0 || loadMode == 2) {
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            } else if (loadMode == 1) {
                refreshLayout.setLoading(false);
                adapter.notifyDataSetChanged();
                // Jumps to the first appended row: with 20 rows after appending 10, row 10 (list
                // position 11, past the header) is selected.
                listView.setSelection(depositList.size() - list.size() + listView.getHeaderViewsCount());
            }
        }
    }
}
