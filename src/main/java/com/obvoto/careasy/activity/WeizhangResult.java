/*
 * Runs WeizhangClient.getWeizhang for the car object passed in the "carInfo" extra and shows the
 * outcome. onCreate shows the loading view, starts QueryThread, then fills the plate and city
 * labels. QueryThread makes the call off the main thread, stores the answer in result and posts
 * uiUpdater to handler. QueryRunnable then runs showResult on the main thread, which either lists
 * the entries or shows a single message chosen by result.a().
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cheshouye.api.client.WeizhangClient;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.ViolationAdapter;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章查询结果列表
 */

public class WeizhangResult extends Activity{
    /**
     * Created on the main thread while the activity is constructed, so runnables posted to it from
     * QueryThread run on the UI thread.
     */
    final Handler handler = new Handler();
    /**
     * Null until QueryThread stores the answer; showResult reads it and so must run only after
     * that.
     */
    com.cheshouye.api.client.d.i result = null;
    private View loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.csy_activity_result);
        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().register(this);
        TextView txt = (TextView)this.findViewById(R.id.txtTitle);
        txt.setText(getResources().getString(R.string.weizhangsearchresult));
        Button btnBack = (Button)this.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new BackClickListener(this));
        loadingView = findViewById(R.id.popLoader);
        // Assigned and made visible before the thread starts, because showResult hides it and
        // needs it non-null.
        loadingView.setVisibility(View.VISIBLE);
        // The same object is passed to the query and then used for the two labels below.
        com.cheshouye.api.client.d.d carInfo = (com.cheshouye.api.client.d.d)getIntent().getSerializableExtra("carInfo");
        queryViolations(carInfo);
        TextView carPlates = (TextView)findViewById(R.id.query_chepai);
        TextView provinceCity = (TextView)findViewById(R.id.query_city);
        carPlates.setText(carInfo.a());
        // The city label comes from WeizhangClient.getCity called with carInfo.d(), and this
        // lookup runs on the main thread.
        provinceCity.setText(WeizhangClient.getCity(carInfo.d()).c());
    }

    private void queryViolations(com.cheshouye.api.client.d.d carInfo) {
        new QueryThread(WeizhangResult.this, carInfo).start();
    }

    /**
     * Initialised with the activity during construction, before QueryThread can post it.
     */
    final Runnable uiUpdater = new QueryRunnable(this);

    final void showResult() {
        TextView result_null = (TextView)findViewById(R.id.result_null);
        TextView result_title = (TextView)findViewById(R.id.result_title);
        ListView result_list = (ListView)findViewById(R.id.result_list);
        loadingView.setVisibility(View.GONE);
        Log.d("返回数据", result.h());
        // Any code other than 2001 hides the title and list and shows a single text in result_null
        // instead.
        if (result.a() == 2001) {  // 当查询正常并返回结果时
            result_null.setVisibility(View.GONE);
            result_title.setVisibility(View.VISIBLE);
            result_list.setVisibility(View.VISIBLE);
            // The summary line joins four resource strings with result.d(), result.b() and
            // result.c(), in that order.
            result_title.setText(getResources().getString(R.string.gongweizhang) + result.d() + getResources().getString(R.string.cijistr)
            		+ result.b() + getResources().getString(R.string.fenfakuan) + result.c() + getResources().getString(R.string.yuanstring));
            result_list.setAdapter(new ViolationAdapter(WeizhangResult.this,buildViolationList()));
        } else {  // 查询不正常或没结果
            // Codes 5000 to 5006 and 5008 each get their own string; 5007 and any unlisted code
            // fall through to alertstrnine.
            if (result.a() ==5000){
                result_null.setText(getResources().getString(R.string.alertstringone));
            } else if (result.a()==5001) {
            	result_null.setText(getResources().getString(R.string.alertstrtwo));
            } else if (result.a()==5002) {
            	result_null.setText(getResources().getString(R.string.alertstrthree));
            } else if (result.a()==5003) {
            	result_null.setText(getResources().getString(R.string.alertstrfour));
            } else if (result.a()==5004) {
            	result_null.setText(getResources().getString(R.string.alertstrfive));
            } else if (result.a()==5005) {
            	result_null.setText(getResources().getString(R.string.alertstrsic));
            } else if (result.a()==5006) {
            	result_null.setText(getResources().getString(R.string.alertstrserven));
            } else if (result.a()==5008) {
            	result_null.setText(getResources().getString(R.string.alertstreight));
            } else {
            	result_null.setText(getResources().getString(R.string.alertstrnine));
            }
            result_title.setVisibility(View.GONE);
            result_list.setVisibility(View.GONE);
            result_null.setVisibility(View.VISIBLE);
        }
    }
    //把查询结果转为 列表数据 就像 Intent  转为bundle 数据一样
    private List buildViolationList(){
    	List corelist = new ArrayList();
        // Builds one new d.h per entry of result.e(), in order, filled from that entry's getters
        // as written below; the adapter receives these new objects, not the entries themselves.
        for( com.cheshouye.api.client.d.h item:(List<com.cheshouye.api.client.d.h>) result.e()){
        	com.cheshouye.api.client.d.h newItem = new com.cheshouye.api.client.d.h();

        	newItem.b(item.a());
        	newItem.d(item.e());
        	newItem.c(item.b());
        	newItem.d(item.c());
        	newItem.f(item.d());

            corelist.add(newItem);
        }
        return corelist;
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

    /** 返回: 关闭本页 */
    static class BackClickListener implements View.OnClickListener {
        private final WeizhangResult activity;

        BackClickListener(WeizhangResult activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closes the page without setting a result.
            activity.finish();
        }
    }

    /** 后台查询违章, 查完在主线程显示结果 */
    static class QueryThread extends Thread {
        private final WeizhangResult activity;
        private final com.cheshouye.api.client.d.d carInfo;

        QueryThread(WeizhangResult activity, com.cheshouye.api.client.d.d carInfo) {
            this.activity = activity;
            this.carInfo = carInfo;
        }

        @Override
        public void run() {
            // A blocking call, made on this thread so the main thread stays free; the answer is
            // handed over through the activity field.
            activity.result = WeizhangClient.getWeizhang(carInfo);
            // Posting to the activity's handler moves showResult onto the main thread, where views
            // may be touched.
            activity.handler.post(activity.uiUpdater);
        }
    }

    /** 显示查询结果 */
    static class QueryRunnable implements Runnable {
        private final WeizhangResult activity;

        QueryRunnable(WeizhangResult activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showResult();
        }
    }
}
