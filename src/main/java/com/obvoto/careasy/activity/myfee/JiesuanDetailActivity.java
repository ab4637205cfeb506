/*
 * Shows paged settlement fee detail rows for one order. The order id, order number, company name,
 * total cost and a budan flag come from the extras. Role, area and major flag are read from shared
 * preferences and handed to the adapter. Rows are requested by offset in steps of 10:
 * pull-to-refresh and retry reset the offset to 0 and replace the list, while load-more advances
 * it and appends. operation_type records the kind of request in flight, so the shared completion
 * callback knows whether to replace or append rows, which spinner to stop, and whether to roll
 * back the offset. An empty-state panel takes the list's place when offline, when the first
 * request fails, or when no rows remain.
 */
package com.obvoto.careasy.activity.myfee;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.myfee.JiesuanDetailAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.FeeDetailBean;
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

public class JiesuanDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
        , RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener {
    private TextView tv_orderSN;//订单号
    private String str_orderId,str_sn,str_comapnName,str_budan;//id
    private Intent intent;
    private String str_totalCost;
    private Bundle bundle;
    private LinearLayout titlelayoutView1;
    private TextView tv_totalMoney;
    private RefreshLayout swipeLayout;//下拉刷新控件
    /**
     * An offset, not a page number: 0, 10, 20 and so on.
     */
    private int page;
    //1是上拉 2是下拉
    private  int operation_type = -1;
    /**
     * True only until the first response. It selects dialog mode 0 instead of 2, and it decides
     * whether a failure replaces the list with the no-data panel.
     */
    private boolean isFirst = false;
    private ExtendedListView lv_common;
    private LinearLayout ll_emptyView;
    private TextView tv_emptyview;
    private JiesuanDetailAdapter adapter;
    private List<FeeDetailBean> list_fee;
    private Button btn_loadagain;
    private View header;
    private ImageView iv_budan;
    private boolean net_flag;
    private String role_type,areaid,ismajor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_jiesuan_details);
        // initValues and initIntent must come first, because initView, initTitle and initData read
        // the preference values and the extras they store.
        initValues();
        initIntent();
        initView();
        initTitle();
        initEvent();
        initData();
    }

    private void initIntent() {
        intent=getIntent();
        if(intent!=null){
            bundle=intent.getExtras();
            if(bundle!=null){
                str_orderId=bundle.getString("id");
                str_sn=bundle.getString("idenNo");
                str_comapnName=bundle.getString("companyname");
                str_totalCost=bundle.getString("totalcost");
                str_budan = bundle.getString("budan");
            }
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only refreshes the cached flag; requestData and the retry button check the network again
        // themselves.
        net_flag = NetworkDetector.isNetworkConnected(JiesuanDetailActivity.this);
    }
    private void initTitle() {
        String comp = getString(R.string.feijiesuan) + "(" + str_comapnName + ")";
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.clwzxx));
        // This overwrites the text set on the line above. After the following calls the title is
        // single-line and cut with an ellipsis at the end.
        tv_title.setText(comp);
        //标题过长就用省略号代替
        tv_title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        tv_title.setSingleLine(true);
        tv_title.setEllipsize(null);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setSingleLine(true);
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }



    private void initValues() {
        final SharedPreferences share_preference = ActivityUtils.selSharedPreferencesData(this, "user_info_car");
        role_type = share_preference.getString("role_type","");
        areaid = share_preference.getString("areaid","");
        ismajor = share_preference.getString("ismajor","");
    }

    private void initView() {
        lv_common = (ExtendedListView) findViewById(R.id.elv_jiesuandetail);
        tv_totalMoney = (TextView) findViewById(R.id.totalmoney);
        tv_orderSN = (TextView) findViewById(R.id.applyno);
        iv_budan = (ImageView) findViewById(R.id.budan);
        titlelayoutView1 = (LinearLayout) findViewById(R.id.layout1);
        tv_emptyview = (TextView) findViewById(R.id.textViewshow);
        titlelayoutView1.setVisibility(View.VISIBLE);
        tv_totalMoney.setText(str_totalCost+ getResources().getString(R.string.yuanstring));
        tv_orderSN.setText(str_sn);

        swipeLayout = (RefreshLayout)findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
        // Inflated once here but added to the list only when the first non-empty page arrives.
        header= getLayoutInflater().inflate(R.layout.header, null);
        ll_emptyView = (LinearLayout) findViewById(R.id.empty_view);
        btn_loadagain = (Button) findViewById(R.id.loadagain);
        // The badge is shown only when the extra is exactly "1"; a missing extra hides it.
        if(!TextUtils.isEmpty(str_budan)&&"1".equals(str_budan)){
            iv_budan.setVisibility(View.VISIBLE);
        }else{
            iv_budan.setVisibility(View.GONE);
        }
    }

    private void initData() {
        list_fee = new ArrayList<FeeDetailBean>();
        isFirst = true;
        page = 0;
        // The adapter keeps this same list object. Later clear and addAll calls followed by
        // notifyDataSetChanged update the screen, so list_fee must not be reassigned.
        adapter = new JiesuanDetailAdapter(JiesuanDetailActivity.this,list_fee,str_totalCost,role_type,areaid,ismajor);
        lv_common.setAdapter(adapter);
        operation_type = 2;
        requestData();
    }

    private void requestData() {
        // Hides any previous empty panel, so the list is visible while the request runs.
        isShowNoDataView(false);
        net_flag = NetworkDetector.isNetworkConnected(JiesuanDetailActivity.this);
        Log.e("gac","net_flag:"+net_flag);
        if(net_flag) {
            Map<String, String> reqParmMap = new HashMap<String, String>();
            // Sent as a decimal string, e.g. "20" for the third chunk.
            reqParmMap.put("offset", ""+page);
            reqParmMap.put("id",str_orderId);
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
            Log.e("gac","Request Message");
            if (isFirst) {
                commAsyncTask.setShowDialog(0);
            } else {
                commAsyncTask.setShowDialog(2);
            }
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.FEE_JIESUAN_DETAIL_URL, reqParmMap);
        }else{
            isShowNoDataView(true);
            tv_emptyview.setText(getString(R.string.netfailed));
            hideRefreshAndLoad();
            // Undoes the advance made in onLoad, so the next load-more asks for the same offset
            // again, e.g. 20 goes back to 10.
            if (operation_type == 1) {
                page -= 10;
            }
        }
    }

    private void initEvent() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        btn_loadagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // net_flag is checked again here, so it holds the current state.
                net_flag = NetworkDetector.isNetworkConnected(JiesuanDetailActivity.this);
                if(net_flag){
                    loadAgain();
                }else{
                    loadAgainNet();
                }

            }
        });

    }

    private void loadAgainNet() {
        // Opens the system Settings screen, because the retry button only lands here when there is
        // no network.
        Intent intent=new Intent("android.settings.SETTINGS");
        JiesuanDetailActivity.this.startActivity(intent);
    }

    private void loadAgain() {
        operation_type = 2;
        page = 0;
        // post only calls run() on the UI thread; no separate thread is started. Retry thus shows
        // the refresh spinner that the completion callback later clears.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        requestData();
    }
    //展示无数据界面
    private void isShowNoDataView(boolean flag){
        // Exactly one of the two is visible: the empty panel, or the swipe layout with its list.
        ll_emptyView.setVisibility(flag?View.VISIBLE:View.GONE);
        swipeLayout.setVisibility(flag?View.GONE:View.VISIBLE);
        lv_common.setVisibility(flag?View.GONE:View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onLoad() {
        operation_type = 1;
        // For example, the third load-more requests offset 20. The value is rolled back if that
        // page fails or the device is offline, but not if it comes back empty.
        page += 10;
        requestData();
    }

    @Override
    public void onRefresh() {
        operation_type = 2;
        page = 0;
        requestData();
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqParmMap) {
        // Any result other than "success" counts as a failure, and the server's "message" is shown
        // as a toast.
        String res = (String)resultMap.get("result");
        Log.e("gac","resultMap:"+resultMap);
        if(!res.equals("success")){
            // Only a failed first request replaces the screen with the no-data panel; later
            // failures keep the rows already shown.
            if(isFirst){
                tv_emptyview.setText(getString(R.string.no_data));
                isShowNoDataView(true);
            }
            hideRefreshAndLoad();
            if (operation_type == 1) {
                page -= 10;
            }
            isFirst = false;
            ActivityUtils.toast(JiesuanDetailActivity.this,resultMap.get("message").toString());
        }else {
            // Uses the same path as the request: a JSON string under "model" whose "list" field
            // holds the rows.
            String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
            TypeToken<List<FeeDetailBean>> typeToken = new TypeToken<List<FeeDetailBean>>() {};
            List<FeeDetailBean> taskPOJOList=StringUtils.convertMapToList(listStr, typeToken);
            // An empty load-more page leaves list_fee untouched, so a load-more past the end keeps
            // the existing rows.
            if (taskPOJOList == null || taskPOJOList.size() == 0) {
                // An empty refresh clears the old rows, so the check below then shows the no-data
                // panel.
                if (operation_type == 2) {
                    list_fee.clear();
                    adapter.notifyDataSetChanged();
                }
                ActivityUtils.toast(JiesuanDetailActivity.this,getString(R.string.no_data));
            } else {
                if (operation_type == 2) {
                    list_fee.clear();
                    list_fee.addAll(taskPOJOList);
                } else if (operation_type == 1) {//上拉
                    list_fee.addAll(taskPOJOList);
                }
                int count = lv_common.getHeaderViewsCount();
                // The header count check keeps repeated refreshes from adding the header a second
                // time.
                if(count==0){
                    System.out.println("------------------");
                    lv_common.addHeaderView(header);
                }
                Log.e("gac","isFirst:"+isFirst);
                adapter.notifyDataSetChanged();
            }
            Log.e("gac","size:"+list_fee.size());
            // After an empty load-more the earlier rows remain, so the panel stays hidden unless
            // the list was already empty.
            if(list_fee == null||list_fee.size()==0){
                tv_emptyview.setText(getString(R.string.no_data));
                isShowNoDataView(true);
            }
            // From here on requests use dialog mode 2, and failures no longer switch to the empty
            // panel.
            isFirst = false;
            hideRefreshAndLoad();
        }
    }
    private void hideRefreshAndLoad() {
        Log.e("gac","opertaiontype:"+operation_type);
        // operation_type is still set from the request that just ended, so only that request's
        // spinner is stopped. The offline branch of requestData depends on this as well.
        if (operation_type == 2) {
            swipeLayout.setRefreshing(false);
        }
        if (operation_type == 1) {
            swipeLayout.setLoading(false);
        }
    }

}
