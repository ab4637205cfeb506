/*
 * Shows a paged list of settlement records for one company, fetched from
 * Constant.FEE_JIESUAN_LIST_URL with an offset and the company id taken from the launching intent.
 * Pull-to-refresh and the retry button reset the offset to 0 and replace the list, while loading
 * more adds 10 to the offset and appends. operation_type records which of the two is in flight, so
 * postFormComplete knows how to merge rows and hideRefreshAndLoad stops the matching indicator.
 * postFormComplete receives each response, parses its rows into MyFeeBean objects and switches
 * between the list and an empty view. Tapping a row opens JiesuanDetailActivity with that row's
 * fields.
 */
package com.obvoto.careasy.activity.myfee;

import android.app.ActionBar;
import android.app.Activity;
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

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.myfee.JiesuanAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.MyFeeBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
结算的activity
 */

/**
 * 车辆费用跟单位结算的activity
 */
public class Jisuanactivity extends Activity implements HttpPostAsyncTask.PostFormCompleteListener,SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{
    /**
     * Read from the launch extras in initIntent; companyid is sent as organid on every request and
     * totalcost is shown in the header amount.
     */
    private String companyname,companyid,totalcost,comp;
    /**
     * Chooses the period label in initView: "0" and "1" each pick their own string, and any other
     * value falls through to the third.
     */
    private String weekormonth_flag;
    private TextView tv_emptyview;
    private TextView showView;

    private Intent intent;
    private Bundle bundle;
    /**
     * 网络判定标记
     */
    private boolean net_flag;
    /**
     * 重新加载按钮
     */
    private Button btn_loadagain;

    /**
     * 上拉刷新列表view
     *
     */
    private RefreshLayout swipeLayout;

    /**
     * 操作类型，1:上拉加载更多 2:下拉刷新
     */
    private int operation_type = -1;

    /**
     * True until the first response arrives; while it holds, requestData passes 0 to
     * setShowDialog, and 2 afterwards.
     */
    private boolean isFirst = false;
    /**
     * 标题text
     */
    private TextView titlestrView,lastweekView;
    /**
     * title的布局
     */
    private LinearLayout titlelayoutView1,titlelayoutView2;

    /**
     * Offset sent to the server; it steps by 10 on each load-more and returns to 0 on refresh or
     * retry.
     */
    private int page = 0;

    /**
     * Added to the list only once, on the first non-empty result, which is why the click handler
     * shifts item positions by one.
     */
    private View header ;
    /**
     * 自定义listview
     */
    private ExtendedListView lv_common;
    /**
     * 结算的适配器
     */
    private JiesuanAdapter adapter;
    /**
     * 结算的list
     */
    private List<MyFeeBean> list_fee;
    /**
     * 空数据View
     */
    private LinearLayout ll_emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_jiesuan);

        // initIntent must run first because initView reads weekormonth_flag and totalcost, and
        // initEvent and initData in turn need the views that initView finds.
        initIntent();
        initView();
        initTitle();
        initEvent();
        initData();
    }

    private void initData() {
        // Created before the request because postFormComplete writes into this list and the
        // adapter shares the same instance, so notifyDataSetChanged is enough to redraw.
        list_fee = new ArrayList<MyFeeBean>();
        isFirst = true;
        // Type 2 makes the first response replace the list and stop the refresh indicator rather
        // than the load-more one.
        operation_type = 2;
        if (isFirst) {
            Log.e("gac","first reauest data");
            requestData();
        }
        adapter = new JiesuanAdapter(Jisuanactivity.this,list_fee);
        lv_common.setAdapter(adapter);
        lv_common.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 是列表头
                jumpJiesuanDetail(position - 1);
            }
        });
    }

    private void initView() {

        lv_common = (ExtendedListView) findViewById(R.id.elv_fee);
        btn_loadagain = (Button) findViewById(R.id.loadagain);
        header = this.getLayoutInflater().inflate(R.layout.header,null);
        ll_emptyView = (LinearLayout) findViewById(R.id.empty_view);

        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        tv_emptyview = (TextView) findViewById(R.id.textViewshow);
        titlestrView = (TextView) findViewById(R.id.titlestrmoney);
        lastweekView = (TextView) findViewById(R.id.lastweektv);
        titlelayoutView1 = (LinearLayout) findViewById(R.id.layout1);
        titlelayoutView2 = (LinearLayout) findViewById(R.id.layout2);

        if (weekormonth_flag.equals("0")){ //当前是上周的
            lastweekView.setText(getResources().getString(R.string.lastweekmoneystr));
        }else if (weekormonth_flag.equals("1")){
            lastweekView.setText(getResources().getString(R.string.lastmonthmoneystr));
        }else {
            lastweekView.setText(getResources().getString(R.string.lastthreemonthmoneystr));
        }

        // The amount passed in by the caller is shown unchanged, followed by the currency unit
        // string.
        titlestrView.setText(totalcost+getResources().getString(R.string.yuanstring));


    }

    private void initTitle() {
        String comp = this.getString(R.string.feijiesuan)+"("+companyname+")";

        ActionBar actionBar = this.getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView()
                .findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.clwzxx));
        tv_title.setText(comp);
        // Together these calls keep the title on one line, cut off at the end when the company
        // name is too long.
        tv_title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        tv_title.setSingleLine(true);
        tv_title.setEllipsize(null);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setSingleLine(true);

        Button bt_back = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows only the custom view in the action bar, hiding the default title and icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initIntent() {
        intent= this.getIntent();
        if (intent !=null){
            bundle= intent.getExtras();
            if (bundle!=null){
                companyname = bundle.getString("companyname");
                companyid = bundle.getString("companyid");
                totalcost = bundle.getString("totalcost");
                weekormonth_flag = bundle.getString("weekormonth_flag");
            }
        }
    }

    private void initEvent() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        btn_loadagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // net_flag is rechecked on each tap. When
                // offline, the button opens system settings instead of retrying.
                net_flag = NetworkDetector.isNetworkConnected(Jisuanactivity.this);
                if (net_flag) {
                    loadAgain();
                }else{
                    loadAgainNet();
                }
            }
        });
    }

    /**
     * 网络连接
     */
    private void loadAgainNet() {
        // Opens the system settings screen; the list is not reloaded when the user comes back, so
        // they have to tap retry again.
        Intent i = new Intent("android.settings.SETTINGS");
        startActivity(i);
    }

    /**
     * 重新加载按钮操作
     */
    private void loadAgain() {
        operation_type = 2;
        page = 0;

        // The Thread serves only as a Runnable: post queues its run() on the view's UI thread, so
        // the spinner starts there and no new thread is started.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        requestData();
    }

    private void requestData(){

        // Hides the empty view up front; it is shown again when there is no network or when the
        // response leaves the list empty.
        isShowNoDataView(false);
        net_flag = NetworkDetector.isNetworkConnected(this);

        if (net_flag){
            Map<String, String> reqParmMap = new HashMap<String, String>();
            // Offset goes as a decimal string, e.g. "20" for the third block after two load-mores.
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("organid",companyid);
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
            Log.e("gac","Request Message");
            if (isFirst) {
                commAsyncTask.setShowDialog(0);
            } else {
                commAsyncTask.setShowDialog(2);
            }

            commAsyncTask.setPostCompleteListener(this);
            // The response is delivered to postFormComplete on this activity.
            commAsyncTask.execute(Constant.FEE_JIESUAN_LIST_URL, reqParmMap);
        }else {
            isShowNoDataView(true);
            tv_emptyview.setText(this.getString(R.string.netfailed));
            hideRefreshAndLoad();
            // A failed load-more gives back its offset so the next attempt asks for the same
            // block: onLoad moved it from 10 to 20, and here it returns to 10. Refresh already set
            // it to 0, so it needs no rollback.
            if (operation_type == 1) {
                page -= 10;
            }
        }
    }

    /**
     * 跳转到结算详情
     * @param position
     */
    private void jumpJiesuanDetail(int position){
        // Ignores taps on the header (position -1) and any index past the end of the list.
        if (position < 0 || position >= list_fee.size()) {
            return;
        }
        MyFeeBean carInfor = list_fee.get(position);
        Intent intent = new Intent(Jisuanactivity.this,JiesuanDetailActivity.class);
        Bundle bundle = new Bundle();
        // The numeric id is sent as a string, like the other extras.
        bundle.putString("id",""+carInfor.getId());
        bundle.putString("idenNo",carInfor.getSn());
        bundle.putString("companyname",carInfor.getDanwei());
        bundle.putString("totalcost",carInfor.getTotalcost());  //总费用
        bundle.putString("budan",carInfor.getBudan()); //补单
        intent.putExtras(bundle);
        startActivity(intent);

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
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        Log.e("gac","jisuanactivity resmap:"+resultMap);
        // Any result other than "success" counts as a failure, and its text is read from
        // "message".
        String res = (String) resultMap.get("result");
        isFirst = false;
        if (!res.equals("success")) {
            ActivityUtils.toast(this, resultMap.get("message").toString());
            hideRefreshAndLoad();
            if (operation_type == 1) {
                page -= 10;
            }
            // Rows already loaded stay visible after a failed request; the empty view appears only
            // when there is nothing to show.
            if (list_fee.size() > 0){
                isShowNoDataView(false);
            }else {
                isShowNoDataView(true);
                tv_emptyview.setText(R.string.no_data);
            }
        } else {
            Log.e("gac","My Fee resultMap:"+resultMap);

            // The rows sit under model.list in the response; the model JSON is parsed to a map,
            // and its list is then converted to MyFeeBean objects through the TypeToken.
            String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
            TypeToken<List<MyFeeBean>> typeToken = new TypeToken<List<MyFeeBean>>() {
            };
            List<MyFeeBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

            if (taskPOJOList != null && taskPOJOList.size() != 0) {
                // Refresh replaces the rows and load-more appends them; for example, a refresh
                // followed by two loads of 10 rows each leaves 30 rows.
                if (operation_type == 2) {
                    list_fee.clear();
                    list_fee.addAll(taskPOJOList);
                } else if (operation_type == 1) {
                    list_fee.addAll(taskPOJOList);
                }

                // The header is added only the first time rows arrive, so repeated refreshes do
                // not stack headers.
                int count = lv_common.getHeaderViewsCount();
                if (count == 0) {
                    System.out.println("------------------");
                    lv_common.addHeaderView(header);
                }

                Log.e("gac", "isFirst:" + isFirst);
                adapter.notifyDataSetChanged();

            } else {
                // An empty page keeps the current rows; on load-more, the offset also stays
                // advanced.
                ActivityUtils.toast(this, this.getString(R.string.no_data));
            }

            Log.e("gac", "size:" + list_fee.size());
            // Shows the empty view when a successful response still leaves no rows, such as a
            // first request that returns an empty list.
            if (list_fee == null || list_fee.size() == 0) {
                isFirst = false;
                isShowNoDataView(true);
                tv_emptyview.setText(R.string.no_data);

            }

            hideRefreshAndLoad();
        }

    }

    /**
     * true shows only the empty view; false hides it and shows the list and its refresh container.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
        lv_common.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * 隐藏刷新和加载
     */
    private void hideRefreshAndLoad() {
        Log.e("gac", "opertaiontype:" + operation_type);
        // Only the indicator that matches the current operation is stopped; -1 stops neither.
        if (operation_type == 2) {
            swipeLayout.setRefreshing(false);
        }
        if (operation_type == 1) {
            swipeLayout.setLoading(false);
        }
    }

    @Override
    public void onLoad() {
        // Moves to the next block of 10 before requesting; requestData or postFormComplete undoes
        // the step if the request fails.
        operation_type = 1;
        page += 10;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Starts again from offset 0 so the response replaces the whole list.
        operation_type = 2;
        page = 0;
        requestData();
    }
}
