/*
 * Shows the driver's points total and a paged list of point records, fetched ten at a time from
 * the server. onCreate starts the first load, pull-to-refresh restarts from offset 0, and
 * scrolling to the end asks for the next ten. Each of these paths sets operation_type and page,
 * then calls execute, which posts the offset. postFormComplete reads operation_type to decide
 * whether returned records replace mList or are appended, which indicator to stop, and whether an
 * empty reply shows the no-data view or a no-more-data toast. The retry button resends the last
 * request unchanged.
 */
package com.obvoto.careasy.activity;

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
import com.obvoto.careasy.adapter.JiFenAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.JiFenInfo;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的积分
 */
public class MyJifenActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        HttpPostAsyncTask.PostFormCompleteListener {
    private RefreshLayout swipeLayout; // 刷新
    /**
     * Offset of the first record requested. It stays a multiple of ten, for example 0, then 10 and
     * 20 after two load-more calls.
     */
    private int page = 0; // 起始页
    /**
     * Set before each request to LOAD, REFRESH or LOAD_MORE and read when the reply comes back; a
     * retry keeps whatever value it already had.
     */
    private int operation_type = -1;
    /**
     * The list handed to each new JiFenAdapter; load-more grows it in place instead of replacing
     * it.
     */
    private List<JiFenInfo> mList;
    private ExtendedListView lv_jifen;
    private JiFenAdapter mAdapter;
    private LinearLayout noDataView;
    private TextView tv_jifenTotal; // 总积分
    /**
     * Inflated once and added to the list only when the list has no header yet, so repeated
     * replies never stack copies.
     */
    private View header;
    private LinearLayout linear_jifenguze;
    private Button loadagainBtn; // 重新加载按钮
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_myjifen);

        initView();
        initTitle();
        initData();

    }

    @SuppressWarnings("unchecked")
    private void initView() {
        lv_jifen = (ExtendedListView) findViewById(R.id.elv_jifen);
        linear_jifenguze = (LinearLayout) findViewById(R.id.linear_jifenguize); // 积分规则
        linear_jifenguze.setOnClickListener(this);
        noDataView = (LinearLayout) findViewById(R.id.empty_jifen_view);
        tv_jifenTotal = (TextView) findViewById(R.id.jifen_total);
        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_jifen_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        
        loadagainBtn = (Button) findViewById(R.id.loadagain);
        loadagainBtn.setOnClickListener(this);
        
        header = getLayoutInflater().inflate(R.layout.header, null);
        
        setListener();

    }

    // 获取积分列表数据方法
    @SuppressWarnings("unchecked")
    private void execute() {
        // Hides the empty view before every request, so a retry or refresh does not keep showing
        // it while data loads.
        noDataView.setVisibility(View.GONE);

        Map<String, String> reqParmMap = new HashMap<String, String>();
        // The offset is sent as a string, so page 20 becomes "20".
        reqParmMap.put("offset", page + "");

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.DRIVER_JIFEN_URL, reqParmMap);
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);

        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(
                R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.myjifen));

        Button bt_back = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);

        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    // 初始化数据方法
    private void initData() {
        // 从网络获取列表
        requestFirstData();
    }

    // 首次加载方法
    private void requestFirstData() {
        operation_type = Constant.OPERATION_TYPE_LOAD;
        // Posting queues the spinner start on the layout's UI queue, so it runs once the view can
        // draw rather than inside onCreate. Only the wrapped Runnable's run is invoked; no thread
        // is started.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                // 开始执行刷新动画
                swipeLayout.setRefreshing(true);
            }
        }));
        execute();
    }

    private void setListener() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
    }

    
    /**
     * Resends with the current page and operation_type, so a failed load-more is retried as
     * load-more at the same offset.
     */
    private void loadAgain() {
        execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.loadagain: // 网络错误点击重新加载
            loadAgain();
            break;
        case R.id.linear_jifenguize: // 积分规则
            openActivity(JifenRoleActivity.class);
            break;
        default:
            break;
        }
    }

    @Override
    public void onLoad() {
        operation_type = Constant.OPERATION_TYPE_LOAD_MORE;
        // Advances by one page of ten before requesting, for example from 10 to 20.
        page = page + 10;
        execute();
    }

    @Override
    public void onRefresh() {
        operation_type = Constant.OPERATION_TYPE_REFRESH;
        page = 0;
        execute();

    }

    @SuppressWarnings("unchecked")
    @Override
    public void postFormComplete(Map<String, Object> resultMap,
            Map<String, String> reqMap) {

        // The reply's model value arrives as a JSON string. The literal {} means no data, which
        // skips parsing and leaves taskPOJOList null.
        String reqResultStr = resultMap.get("model").toString();
        List<JiFenInfo> taskPOJOList = null;

        if (!(reqResultStr.equals("{}"))) {

            Map<String, Object> modelMap = StringUtils
                    .transJsonToMap(reqResultStr);
            String listStr = modelMap.get("list").toString(); // 列表
            String totaljifen = modelMap.get("totaljifen").toString();//获取积分总数
            // The total is shown as soon as a non-empty model arrives, even if its list turns out
            // to be empty.
            tv_jifenTotal.setText(totaljifen);
            // 将listStr转为对象
            TypeToken<List<JiFenInfo>> typeToken = new TypeToken<List<JiFenInfo>>() {
            };
            taskPOJOList = StringUtils
                    .convertMapToList(listStr, typeToken);

        }

        if (taskPOJOList != null && taskPOJOList.size() != 0) {

            // First load and refresh replace the list, while load-more appends to the existing
            // one. A load-more batch shorter than ten, for example four records, also tells the
            // user there is nothing more.
            if (operation_type == Constant.OPERATION_TYPE_LOAD || operation_type == Constant.OPERATION_TYPE_REFRESH) {
                mList = taskPOJOList; // 首次或者刷新时为新值
            } else if (operation_type == Constant.OPERATION_TYPE_LOAD_MORE) { // 加载更多
                if (mList != null) {
                    mList.addAll(mList.size(), taskPOJOList);
                    if (taskPOJOList.size() < 10) {
                        showCustomToast(getString(R.string.notdatemore));
                    }
                }
            }

            if (mList != null && mList.size() != 0) {
                int count = lv_jifen.getHeaderViewsCount();
                if (count == 0) {
                    System.out.println("------------------");
                    lv_jifen.addHeaderView(header);
                }
                // A new adapter is built and set on every non-empty reply, after the header is
                // already in place.
                mAdapter = new JiFenAdapter(mList, this);
                lv_jifen.setAdapter(mAdapter);
            }

            // Each mode stops only its own indicator: the refresh spinner for first load and
            // refresh, and the loading footer for load-more.
            if (operation_type == Constant.OPERATION_TYPE_LOAD || operation_type == Constant.OPERATION_TYPE_REFRESH) { // 首次或者刷新动画
                mAdapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            } else if (operation_type == Constant.OPERATION_TYPE_LOAD_MORE) { // 加载更多方法
                swipeLayout.setLoading(false);
                mAdapter.notifyDataSetChanged();
                // Scrolls to where the appended rows start, e.g. 10 old rows plus 10 new selects
                // row 10 (list position 11, past the header).
                lv_jifen.setSelection(mList.size() - taskPOJOList.size() + lv_jifen.getHeaderViewsCount());
            }

        } else { // 如果为空
            // An empty first load shows the no-data view. An empty refresh or load-more keeps the
            // current rows and only shows the no-more-data toast.
            if (operation_type != Constant.OPERATION_TYPE_LOAD_MORE && operation_type != Constant.OPERATION_TYPE_REFRESH) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                showCustomToast(getString(R.string.notdatemore));
                swipeLayout.setLoading(false);
            }
            // 停止刷新动画
            swipeLayout.setRefreshing(false);
        }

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
