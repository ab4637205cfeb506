/*
 * Shows the cost breakdown for one order. The total comes straight from the "fee" intent extra,
 * and the item list is fetched from the server. onCreate reads the extras, binds views, sets the
 * title and then posts the request, with the activity itself as the completion listener.
 * postFormComplete parses the reply into CarCostBean items and binds them to the ListView through
 * CarCostInforAdapter.
 */
package com.obvoto.careasy.activity.myorder;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.myorder.CarCostInforAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarCostBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PostFormCompleteListener so that excute can register this activity to receive the
 * server reply.
 */
public class FeeDetailActivity extends BaseActivity implements View.OnClickListener, HttpPostAsyncTask.PostFormCompleteListener{
    private Intent intent;
    private Bundle bundle;
    private String fee;
    private String applyId;
    public static String TAG = FeeDetailActivity.class.getName();
    private ListView listView;
    private CarCostInforAdapter mAdapter;
    private TextView moneyView;//总价
    public String str_totalcost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_fee_detail);
        // initIntent must come first: initView shows fee and excute sends applyId, both read from
        // the extras.
        initIntent();
        initView();
        initTitle();
        excute();
    }
    private void initTitle(){
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.feedetail));
        Button bt_back = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    /**
     * Posts applyid with a fixed offset of "0" to the cost detail URL. If the extras had no
     * applyId, a null value is put in the map.
     */
    private void excute(){
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,
                null);
        commAsyncTask.setPostCompleteListener(this);
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("applyid", applyId);
        reqParmMap.put("offset", "0");
        commAsyncTask.setShowDialog(0);
        commAsyncTask.execute(Constant.CAR_COST_DETAIL_URL, reqParmMap);
    }
    private void initIntent() {
        intent = this.getIntent();
        if(intent!=null){
            bundle = intent.getExtras();
            if(bundle!=null) {
                fee = bundle.getString("fee");
                applyId = bundle.getString("applyId");
                Log.e(TAG,"fee:"+fee+" id:"+applyId);
            }
        }

    }

    private void initView() {
        listView = (ListView)findViewById(R.id.listView);
        moneyView = (TextView)findViewById(R.id.totalcost);
        // The total is shown as passed in, not computed from the fetched items, so it can appear
        // before the list loads.
        moneyView.setText(fee);


    }
    @Override
    public void onClick(View v) {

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
        Log.e(TAG, "" + resultMap);
        if (!((String) resultMap.get("result"))
                .equals("success")) {
            showCustomToast(resultMap
                    .get("message").toString());
        } else {
            String reqResultStr = resultMap.get("model").toString();
            String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
            TypeToken<List<CarCostBean>> typeToken = new TypeToken<List<CarCostBean>>() {
            };
            List<CarCostBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
            if (taskPOJOList == null || taskPOJOList.size() == 0) {
                return;
            }
            mAdapter = new CarCostInforAdapter(this, taskPOJOList);
            listView.setAdapter(mAdapter);
        }
    }
}
