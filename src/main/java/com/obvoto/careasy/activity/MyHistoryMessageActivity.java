/*
 * Shows a paged list of history messages, with pull-to-refresh, load-more and multi-select delete.
 * Every request goes through HttpRequestTask, and all replies come back to one onResult. onResult
 * uses the requestType field, set just before each request, to decide whether to replace the list,
 * append to it, or apply a delete. messageList is the same list object that the adapter displays,
 * so later loads change it in place. A delete first splits the items into checked ids and
 * unchecked remainingItems. The kept items become the list only when the server reports success.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.adapter.ItemActionListener;
import com.obvoto.careasy.adapter.MyHistoryAdapter;
import com.obvoto.careasy.bean.MyHistoryBean;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHistoryMessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequestTask.ResultCallback, MyHistoryAdapter.OnItemCheckListener, ItemActionListener.OnItemActionListener,RefreshLayout.OnLoadListener {
    /**
     * This list is handed to MyHistoryAdapter on the first non-empty reply. After that it is
     * cleared and refilled in place rather than replaced, so the adapter keeps seeing the current
     * data.
     */
    private List<MyHistoryBean.ListBean> messageList;
    /**
     * Added to the list once, on the first non-empty reply. It takes list position 0, which is why
     * item positions are shifted by one.
     */
    private View headerView;
    /**
     * Moves in steps of 10: raised by onLoadMore, reset to 0 by onRefresh, and lowered again when
     * a load-more finds no network.
     */
    private int offset = 0;
    private MyHistoryAdapter adapter;
    private SharedPreferences userPrefs;
    private String dispatchFlag;

    private LinearLayout noNetworkLayout;
    private LinearLayout emptyView;
    private ExtendedListView listView;
    private RelativeLayout bottomBar;
    private TextView countText;
    private Button cancelButton;
    private Button deleteButton;
    private Button reloadButton;
    private RefreshLayout refreshLayout;
    private boolean inDeleteMode = false;
    private boolean pendingDelete = false;
    /**
     * Holds the unchecked items from confirmDelete. It becomes the new messageList only after the
     * server confirms the delete.
     */
    private List<MyHistoryBean.ListBean> remainingItems;
    /**
     * Ids of the checked items, each followed by "|". For example, checked ids 5 and 9 give
     * "5|9|".
     */
    private StringBuilder selectedIds;
    private boolean hasNetwork;
    private int requestType = -1; // 0初始化数据、1上滑（加载更多）、2下拉刷新、3删除消息、-1重新加载（点击重新加载按钮）
    private Button reloadNetButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_message_list);

        userPrefs = DialogUtils.getPreferences(this, "user_info_car");
        dispatchFlag = userPrefs.getString("isdiaodu", "");
        // initViews must run first: initData starts a load that uses refreshLayout and the other
        // views found there.
        initViews();
        initActionBar();
        initData();
    }


    private void initViews() {
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_msg_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        emptyView = (LinearLayout) findViewById(R.id.empty_message_view);
        noNetworkLayout = (LinearLayout) findViewById(R.id.linearLayout3);
        listView = (ExtendedListView) findViewById(R.id.elv_mymessage);

        bottomBar = (RelativeLayout) findViewById(R.id.relative);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        deleteButton = (Button) findViewById(R.id.btn_delete);

        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        countText = (TextView) findViewById(R.id.txtcount);
        reloadButton = (Button) findViewById(R.id.loadagain);
        reloadNetButton = (Button) findViewById(R.id.loadagainnet);
        reloadButton.setOnClickListener(this);
        reloadNetButton.setOnClickListener(this);

        headerView = getLayoutInflater().inflate(R.layout.header, null);

        // The divider height is given in pixels.
        listView.setDividerHeight(15);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                @Override
                                                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                                               int position, long id) {
                                                    // Position 0 is the header view. Returning false
                                                    // leaves the long press unhandled, so the header
                                                    // never starts delete mode.
                                                    if (position == 0) {
                                                        return false;
                                                    }
                                                    inDeleteMode = true;
                                                    // 减去列表头部占用的位置
                                                    enterDeleteMode(position - 1);
                                                    return true;
                                                }
                                            }
        );

        bindRefreshListeners();
    }

    private void enterDeleteMode(int position) {
        bottomBar.setVisibility(View.VISIBLE);
        countText.setVisibility(View.INVISIBLE);
        // An item can only be long-pressed once onResult has created and attached the adapter, so
        // adapter is not null here.
        adapter.setDeleteMode(true);
        // The pressed item starts out checked, so pressing delete right away removes it.
        messageList.get(position).setIsChecked(true);
        adapter.notifyDataSetChanged();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_message_title);
        TextView title = (TextView) actionBar.getCustomView()
                .findViewById(R.id.vboxcar);
        title.setText(getString(R.string.history_msg));
        Button back = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_message_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void bindRefreshListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }

    private void initData() {
        refreshData();
        // Created after refreshData has already started the first request.
        remainingItems = new ArrayList<MyHistoryBean.ListBean>();
    }

    private void refreshData() {
        // 初始化数据
        requestType = Constant.OPERATION_TYPE_LOAD;
        // The Thread is used only as a Runnable: post runs its run method on the UI thread, and no
        // new thread is started. Posting lets the spinner start after the layout is ready.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        loadList();
    }

    private void cancelDelete() { //取消
        pendingDelete = false;
        inDeleteMode = false;
        adapter.setDeleteMode(inDeleteMode);
        bottomBar.setVisibility(View.INVISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete() { //删除
        pendingDelete = false;
        inDeleteMode = false;
        remainingItems.clear();
        selectedIds = new StringBuilder();
        // Splits the list into kept items and checked ids. messageList itself is not changed until
        // the server confirms the delete.
        for (int i = 0; i < messageList.size(); i++) {
            if (!messageList.get(i).getChecked()) {
                remainingItems.add(messageList.get(i));
            } else {
                selectedIds.append(messageList.get(i).getId() + "|");
            }
        }
        // With nothing checked, no request is sent. Delete mode is switched back on and a toast
        // asks the user to select an item.
        if (!TextUtils.isEmpty(selectedIds.toString())) {
            refreshLayout.post(new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            }));
            deleteMessages(selectedIds.toString());
        } else {
            inDeleteMode = true;
            showCustomToast(getString(R.string._selecitem));
        }
        adapter.notifyDataSetChanged();
    }

    private void reload() {
        // -1 marks a reload from a retry button. When the reply has items, onResult treats -1 the
        // same as a first load or a refresh.
        requestType = -1;
        loadList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loadagain:
                reload();
                break;
            case R.id.loadagainnet://重新加载
                reload();
                break;
            case R.id.btn_delete:
                confirmDelete();
                break;
            case R.id.btn_cancel:
                cancelDelete();

                break;
        }
    }


    private void deleteMessages(String itemIds) {
        // The delete reply is handled in onResult's branch for an empty or absent list, where the
        // "result" field is checked for "success".
        requestType = Constant.OPERATION_TYPE_DELMESSAGE;
        Map<String, String> data = new HashMap<String, String>();
        data.put("id", itemIds);
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setRequestType(2);
        task.setResultCallback(this);
        task.execute(ApiConstants.DELETE_HISTORY_MESSAGE_URL, data);
    }


    private void loadList() {
        // The list views are shown and the empty and no-network views are hidden before each
        // attempt, so the result callbacks decide what ends up visible.
        refreshLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);


        // Network availability is checked again on every load, unlike the single check in
        // MeetingDateActivity.
        hasNetwork = NetworkUtils.isNetworkAvailable(this);
        if (hasNetwork) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("offset", offset + "");
            HttpRequestTask task = new HttpRequestTask(this, null);
            task.setRequestType(2);
            task.setResultCallback(this);
            task.execute(ApiConstants.HISTORY_MESSAGE_LIST_URL, data);
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
            // Posted so that it runs after a pending setRefreshing(true) from refreshData.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
            // A failed load-more undoes the step taken in onLoadMore, so the next attempt asks for
            // the same page. For example, offset 20 goes to 30 and then back to 20.
            if (requestType == Constant.OPERATION_TYPE_LOAD_MORE) {
                refreshLayout.setLoading(false);
                offset -= 10;
            }
        }
    }

    @Override
    public void onLoadMore() {
        requestType = Constant.OPERATION_TYPE_LOAD_MORE;
        // Each page is 10 items, so successive load-mores ask for offsets 10, 20, 30 and so on.
        offset += 10;
        loadList();
    }

    @Override
    public void onRefresh() {
        requestType = Constant.OPERATION_TYPE_REFRESH;
        // A refresh starts again from the first page and drops any kept items left over from an
        // earlier delete.
        offset = 0;
        remainingItems.clear();
        loadList();
    }


    @Override
    public void onResult(Map<String, Object> response, Map<String, String> headeres) {
        List<MyHistoryBean.ListBean> messageResults = null;
        String msgInfo = response.get("model").toString();
        // A model of "{}" means the reply carries no list. messageResults then stays null and the
        // empty-reply branch below handles it.
        if (!msgInfo.equals("{}")) {
            String list = JsonUtils.toJsonObject(msgInfo).get("list").toString();
            /*
            使用Gson转换MyHistoryBean.ListBean
             */
            messageResults = JsonUtils.fromJson(list, new TypeToken<List<MyHistoryBean.ListBean>>() {
            });

        }
        if (messageResults != null && messageResults.size() != 0) {
            // The first non-empty load assigns the parsed list directly. Later loads clear and
            // refill that same object, which the adapter already holds.
            if (messageList == null && (requestType == Constant.OPERATION_TYPE_LOAD || requestType == Constant.OPERATION_TYPE_REFRESH || requestType == -1)) {//初始化数据、
                messageList = messageResults;
            } else if (requestType == Constant.OPERATION_TYPE_LOAD || requestType == Constant.OPERATION_TYPE_REFRESH || requestType == -1) {//下拉、
                messageList.clear();
                messageList.addAll(messageResults);
            } else if (requestType == Constant.OPERATION_TYPE_LOAD_MORE && messageList != null) {//上滑(加载更多)、
                // New pages are added to the end of the list.
                messageList.addAll(messageList.size(), messageResults);
                // A page with fewer than 10 items means the server has no more, so the user is
                // told there is nothing further to load.
                if (messageResults.size() < 10) {
                    showCustomToast(getString(R.string.notdatemore));
                }
            }
            if (messageList != null && messageList.size() != 0) {
                // The header view is added only while the list has no header, so repeated replies
                // do not stack copies of it.
                if (listView.getHeaderViewsCount() == 0) {
                    System.out.println("------------------");
                    listView.addHeaderView(headerView);
                }
                // The adapter is built once, with the current delete-mode flag. Later replies only
                // notify it, because it holds the same list object.
                if (adapter == null) {
                    adapter = new MyHistoryAdapter(messageList, this);
                    adapter.setOnItemActionListener(this);
                    adapter.setDeleteMode(inDeleteMode);
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
            // Stops the pull spinner for the load types. A load-more stops the footer loading
            // state instead.
            if (requestType == Constant.OPERATION_TYPE_LOAD || requestType == Constant.OPERATION_TYPE_REFRESH || requestType == -1) {
                refreshLayout.setRefreshing(false);
            } else if (requestType == Constant.OPERATION_TYPE_LOAD_MORE) {
                refreshLayout.setLoading(false);
                // Scrolls to the first newly added item, e.g. 30 items after adding 10 gives
                // item 20 (list position 21, past the header).
                listView.setSelection(messageList.size() - messageResults.size() + listView.getHeaderViewsCount());
            }
        } else {
            // A reload (-1) with no items does not match these types and falls through to the
            // final no-data toast.
            if (requestType == Constant.OPERATION_TYPE_LOAD || requestType == Constant.OPERATION_TYPE_REFRESH) {
                refreshLayout.setRefreshing(false);
            } else if (requestType == Constant.OPERATION_TYPE_LOAD_MORE) {
                refreshLayout.setLoading(false);
                showCustomToast(getString(R.string.notdatemore));
            } else if (requestType == Constant.OPERATION_TYPE_DELMESSAGE) {
                // On success the kept items become the list. If none are left, a fresh load runs
                // with requestType set to load, and delete mode and the bottom bar are cleared.
                if (response.get("result").toString().equals("success")) {
                    messageList.clear();
                    messageList.addAll(remainingItems);
                    remainingItems.clear();
                    if (messageList.size() == 0) {
                        refreshData();
                    }
                    inDeleteMode = false;
                    adapter.setDeleteMode(false);
                    adapter.notifyDataSetChanged();
                    bottomBar.setVisibility(View.INVISIBLE);
                    DialogUtils.showToast(this, DialogUtils.getMessage(this, R.string.delsuccess));
                } else {
                    DialogUtils.showToast(this, DialogUtils.getMessage(this, R.string.delfailed));
                }
                // Both loading indicators are stopped whatever the delete outcome, because
                // confirmDelete started the pull spinner.
                refreshLayout.setLoading(false);
                refreshLayout.setRefreshing(false);
            } else {
                DialogUtils.showToast(this, DialogUtils.getMessage(this, R.string.no_data));
            }
            // When there is no list or it is empty, the empty view replaces the refresh layout and
            // the list.
            if (messageList == null || messageList.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemAction(int position) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
