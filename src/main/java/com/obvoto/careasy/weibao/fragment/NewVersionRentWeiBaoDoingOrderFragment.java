/*
 * A fragment that shows a paged list of orders fetched from the server with isAccept set to YES,
 * plus a popup that filters the list by status. Pull-to-refresh (onRefresh), scroll-to-load
 * (onLoad) and the reload views all set loadMode and offset and then call loadData, which checks
 * the network and sends one request. Only the reply to the newest request reaches onResult, which
 * replaces or appends rows depending on loadMode. The fields loadMode, offset and requestSeq are
 * shared by these calls, and finishRefresh stops whichever indicator loadMode names. The view tree
 * is built once in onCreate and reused by onCreateView, and a WeiBaoModifyEvent on the EventBus
 * triggers a refresh.
 */
package com.obvoto.careasy.weibao.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DensityUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.DrawableUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.view.ShadowLinearLayout;
import com.obvoto.careasy.weibao.adapter.OrderListAdapter;
import com.obvoto.careasy.weibao.adapter.StatusPopupAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoModifyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新版维保未完成订单列表
 */
public class NewVersionRentWeiBaoDoingOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    /**
     * Inflated once in onCreate and returned by every onCreateView, so the list, filter and popup
     * survive view recreation.
     */
    private View rootView;

    /**
     * Also read by onResult and finishRefresh to choose between replacing and appending rows and
     * between the two indicators; the initial -1 matches neither branch.
     */
    private int loadMode = -1; // 1 加载更多，2 刷新
    /**
     * Start index of the page sent to the server: 0 on refresh, plus 10 on each onLoad, and minus
     * 10 again when a load-more fails or finds no network.
     */
    private int offset;

    /**
     * Incremented for each request sent; a reply is applied only if its captured number still
     * equals this field. For example, a refresh sends 3 and a filter change then sends 4, so when
     * reply 3 arrives, 3 != 4 and it is dropped.
     */
    private int requestSeq;

    private ExtendedListView listView;
    private RefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private LinearLayout networkErrorView;
    private Button reloadButton;
    private boolean hasNetwork;

    private View headerView;

    /**
     * The adapter holds this same list object, so clear/addAll followed by notifyDataSetChanged is
     * how the rows on screen change.
     */
    private List<WeiBaoApplyOrderBean> orderList;

    private OrderListAdapter adapter;

    private TextView statusText;

    /**
     * Empty means no status parameter is sent, so the server is not asked to filter.
     */
    private String statusFilter = "";

    private PopupWindow statusPopup;

    /**
     * Index i here is the position in the popup list, which onItemClick maps to a status code.
     */
    private String[] statusOptions;
    private RelativeLayout statusSelector;
    private LinearLayout statusContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so onCreateView can attach it to whatever container it is given
        // later.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_main_gongwu_order_doing, null);
        // Registered in onCreate and again in onCreateView after each onDestroyView.
        EventBus.getDefault().register(this);
        // initView must run first because the steps after it use the views it looks up; initData
        // already sends the first request before the listeners are attached.
        initView(rootView);
        initStatusPopup();
        initData();
        initListeners();
    }

    private void initStatusPopup() {
        // Rounded background for the status selector, with radius and stroke converted from dp to
        // pixels.
        GradientDrawable backgroundSelector = DrawableUtils.createShapeDrawable(0, getResources().getColor(R.color.bg), DensityUtils.dp2px(getActivity(), 2.0F), DensityUtils.dp2px(getActivity(), 1.0F), getResources().getColor(R.color.bg));
        statusSelector.setBackgroundDrawable(backgroundSelector);

        statusSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != statusPopup) {
                    if (statusPopup.isShowing()) {
                        //显示就隐藏
                        statusPopup.dismiss();
                    } else {
                        // Match the popup width to the status bar's measured width so it lines up
                        // under the selector.
                        statusPopup.setWidth(statusContainer.getMeasuredWidth());
                        // 7.0 及以上手动设置弹窗高度
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Rect visibleFrame = new Rect();
                            statusContainer.getGlobalVisibleRect(visibleFrame);
                            // Height from the bottom of the container's visible area to the bottom
                            // of the screen; for example, a 1920 px screen with the container
                            // ending at 400 px gives 1520.
                            int height = statusContainer.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
                            statusPopup.setHeight(height);
                            statusPopup.showAsDropDown(statusSelector);
                        } else {
                            statusPopup.showAsDropDown(statusSelector);
                        }
                    }
                }
            }
        });
        // The first entry is the "all" choice and becomes the starting label, so the array needs
        // at least one element.
        statusOptions = getResources().getStringArray(R.array.weibaoorder_doing_list);
        List<String> listData = new ArrayList<>();
        for (String str : statusOptions) {
            listData.add(str);
        }
        statusText.setText(statusOptions[0]);
        View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_easy_rent_pop_title, null);

        // Focusable popup; together with the non-null background and outside-touchable flag, a
        // touch outside it closes it.
        statusPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        statusPopup.setBackgroundDrawable(new ColorDrawable());
        statusPopup.setOutsideTouchable(true);
        statusPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        ListView lv_selector = (ListView) v.findViewById(R.id.lv_selector);
        ShadowLinearLayout ll_main = (ShadowLinearLayout) v.findViewById(R.id.ll_main);
        // Removes the layout's padding so the list sits flush against the popup edges.
        ll_main.setPadding(0, 0, 0, 0);
        StatusPopupAdapter statusPopupAdapter = new StatusPopupAdapter(getActivity(), listData);
        lv_selector.setAdapter(statusPopupAdapter);
        lv_selector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears the filter and positions 1 to 7 select fixed status codes.
                // Each branch empties the list and notifies the adapter before onRefresh, so rows
                // from the old filter vanish at once. A position above 7 only changes the label.
                String text = statusOptions[position];
                statusText.setText(text);
                if (position == 0) {
                    statusFilter = "";
                    if (null != orderList) orderList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onRefresh();
                } else if (position == 1) {
                    statusFilter = "NEWAPPLY";
                    if (null != orderList) orderList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onRefresh();
                } else if (position == 2) {
                    statusFilter = "CHECKED";
                    if (null != orderList) orderList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onRefresh();
                } else if (position == 3) {
                    statusFilter = "QUOTE";
                    if (null != orderList) orderList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onRefresh();
                } else if (position == 4) {
                    statusFilter = "BIDED";
                    if (null != orderList) orderList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onRefresh();
                } else if (position == 5) {
                    statusFilter = "DEAL";
                    if (null != orderList) orderList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onRefresh();
                } else if (position == 6) {
                    statusFilter = "REPAIR";
                    if (null != orderList) orderList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onRefresh();
                } else if (position == 7) {
                    statusFilter = "RETURNED";
                    if (null != orderList) orderList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onRefresh();
                }
                // Closes the popup after any choice, including positions with no matching branch.
                statusPopup.dismiss();
            }
        });
        // Tapping the popup's root area outside the list closes it.
        ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusPopup.dismiss();
            }
        });
    }

    /**
     * Delivered on the main thread; reloads from the first page with the current filter so edited
     * orders show their new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoModifyEvent weiBaoModifyEvent) {
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the re-registration in onCreateView, so events are only received while a
        // view exists.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reused rootView still belongs to the old container after a view recreation; Android
        // rejects adding a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent!= null){
            parent.removeView(rootView);
        }
        // The first onCreateView follows the registration in onCreate; EventBus throws if the same
        // subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void initView(View rootView){
        statusContainer = (LinearLayout) rootView.findViewById(R.id.ll_order_status);
        statusSelector = (RelativeLayout) rootView.findViewById(R.id.rl_choose_order_status);
        statusText = (TextView)rootView.findViewById(R.id.tv_choose_order_status);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        listView = (ExtendedListView) rootView.findViewById(R.id.elv_check);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        networkErrorView = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
        reloadButton=(Button) rootView.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_header_person, null);
    }

    private void initData() {
        orderList = new ArrayList<>();
        // The header is added before setAdapter, as older platform versions require, and is marked
        // not selectable.
        listView.addHeaderView(headerView, null, false);
        adapter = new OrderListAdapter(getActivity(),orderList);
        listView.setAdapter(adapter);

        loadMode = 2;
        onRefresh();
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // The network-error view, the empty view and the reload button all share the same reload
        // path.
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    /**
     * Like onRefresh, but the spinner start is posted to the layout's queue rather than set
     * directly; the Thread is used only as a Runnable and is never started.
     */
    private void reload() {
        loadMode = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        loadData();
    }

    private void loadData() {
        // Checked before every request; without a connection no request is sent and only the error
        // view is shown.
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        if (hasNetwork) {
            // Clears any earlier empty or error state so the list is visible while the request
            // runs.
            setEmptyState(false);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<>();
            params.put("offset", offset + "");
            if (!JsonUtils.isEmpty(statusFilter)) {
                params.put("status", statusFilter);
            }
            params.put("isAccept", "YES");
            HttpRequestTask httpRequestTask = new HttpRequestTask(getActivity(), null);
            httpRequestTask.setRequestType(2);
            // Capture this request's number and mode so the callback can tell whether it is still
            // the newest request.
            final int seq = ++requestSeq;
            final int mode = loadMode;
            httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> map, Map<String, String> reqMap) {
                    if (seq == requestSeq) {
                        NewVersionRentWeiBaoDoingOrderFragment.this.onResult(map, reqMap);
                    } else if (mode == 1 && loadMode != 1) {
                        refreshLayout.setLoading(false);
                    }
                }
            });
            httpRequestTask.execute(ApiConstants.RENT_WEIBAO_ORDER_LIST,
                    params);
        } else {
            // Shows the error view; a load-more undoes its offset step so the next onLoad asks for
            // the same page again, e.g. 20 goes to 30 and back to 20.
            networkErrorView.setVisibility(View.VISIBLE);
            if (loadMode == 1) {
                offset -= 10;
            }
            // Posted, so it runs after the spinner that reload posts.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    finishRefresh();
                }
            });
        }
    }

    @Override
    public void onLoad() {
        loadMode = 1;
        offset += 10;
        loadData();
    }

    @Override
    public void onRefresh() {
        loadMode = 2;
        offset = 0;
        refreshLayout.setRefreshing(true);
        loadData();
    }

    @Override
    public void onResult(Map<String, Object> map, Map<String, String> reqMap) {
        try {
            // A reply can arrive after the fragment is detached, when calls such as getString
            // would fail, so it is ignored then.
            if (isAdded()) {
                String result = (String) map.get("result");
                String message = (String) map.get("message");
                if ("success".equals(result)) {
                    String model = (String) map.get("model");
                    // 获取订单列表
                    Map<String, String> pageModel = JsonUtils.jsonToMap(model);
                    String list = pageModel.get("pageDTO");
                    Map<String, String> listModel = JsonUtils.jsonToMap(list);
                    List<WeiBaoApplyOrderBean> orderInfo = JsonUtils.fromJson(listModel.get("list"), new TypeToken<List<WeiBaoApplyOrderBean>>() {});
                    // The refresh spinner stops on any successful reply, whatever the mode.
                    refreshLayout.setRefreshing(false);
                    // With rows, a refresh replaces the list and a load-more appends to it.
                    if (null != orderInfo && 0 != orderInfo.size()) {
                        if (loadMode == 2) {
                            orderList.clear();
                            orderList.addAll(orderInfo);
                        } else if (loadMode == 1) {
                            orderList.addAll(orderInfo);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // With no rows, a refresh empties the list, while a load-more keeps the
                        // rows shown and reports that there is no more data.
                        if (loadMode == 2) {
                            orderList.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.no_data));
                        }
                    }
                    // Shows the empty state whenever the list ends up with no rows, whichever mode
                    // ran.
                    if (null == orderList || orderList.size() == 0) {
                        setEmptyState(true);
                    }
                    finishRefresh();

                } else {
                    // The server message is shown unless it is empty or the literal text "null".
                    if (!TextUtils.isEmpty(message) && !TextUtils.equals("null", message)) {
                        DialogUtils.showMessage(getActivity(), message);
                    }
                    finishRefresh();
                    // A failed load-more undoes its offset step and keeps the rows; a failed
                    // refresh switches to the empty state with its reload button.
                    if (loadMode == 1) {
                        offset -= 10;
                    } else {
                        setEmptyState(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.system_error));
            finishRefresh();
            setEmptyState(true);
        }
    }

    /**
     * Shows either the empty view with its reload button or the list with its refresh layout,
     * never both.
     */
    private void setEmptyState(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        reloadButton.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops only the indicator that matches loadMode; while loadMode is still -1 it does nothing.
     */
    private void finishRefresh() {
        if (loadMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (loadMode == 1) {
            refreshLayout.setLoading(false);
        }
    }
}
