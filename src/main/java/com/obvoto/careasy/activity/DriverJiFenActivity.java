/*
 * Shows a driver's score history in a pull-to-refresh XListView, with the total score above it.
 * loadData posts the current offset to the driver score address through DriverJiFenTask. The task
 * captures loadMode and page when it is created: mode 1 appends the returned records to items, any
 * other mode replaces them, and every success rebuilds the JiFenAdapter. onRefresh resets the
 * offset to 0 and onLoadMore moves it up by 10; a load-more that fails rolls the offset back.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.JiFenAdapter;
import com.obvoto.careasy.bean.JiFenInfo;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

public class DriverJiFenActivity extends Activity implements View.OnClickListener, XListViewListener {
	
	private boolean networkOk;

	private ImageView backButton;

	TextView titleView;
	TextView jifenView;
	
	private LinearLayout ruleLayout;
	
	JiFenAdapter adapter;
	
    XListView listView;
	
	/**
	 * Null until the first successful load; the task appends to it only when it is non-null.
	 */
	List items;
	
	/**
	 * 0 for the first load, 1 for load more, 2 for refresh; the task reads it when constructed.
	 */
	int loadMode=-1;		
	
	/**
	 * A record offset rather than a page number: 0, 10, 20 and so on.
	 */
	private int page=0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_driver_jifen);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		
		initViews();
		
		loadData();
		
	}
	
	
	private void initViews(){				
		
		networkOk = NetworkUtils.isNetworkAvailable(this);
		
		backButton = (ImageView)findViewById(R.id.btn_title_back);
		
		listView = (XListView)findViewById(R.id.listView);
		
		titleView = (TextView)findViewById(R.id.textViewshow); 	
		
		jifenView = (TextView)findViewById(R.id.jifen);
				
		ruleLayout = (LinearLayout)findViewById(R.id.jifenguize);		
		
		loadMode=0;
		
		setupListView();
		
		backButton.setOnClickListener(this);		
		ruleLayout.setOnClickListener(this);
	}
	
	private void loadData() {
		
		networkOk = NetworkUtils.isNetworkAvailable(this);
		if (networkOk) {
			// The task is constructed before execute, so it captures loadMode and page as they are
			// at this moment.
			new DriverJiFenTask(this).execute(new String[]{page+"", AppConstants.DRIVER_SCORE_LIST});
		} else {
			// A load more that cannot start undoes its +10, so an offset of 20 goes back to 10.
			if (loadMode == 1) {
				page = page - 10;
			}
			Toast.makeText(DriverJiFenActivity.this, R.string.netexception,
						Toast.LENGTH_SHORT).show();
		}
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
	public void onClick(View view) {
		switch(view.getId()) {

		case R.id.btn_title_back:
			this.finish();
			break;					
		case R.id.jifenguize:
			openRuleActivity();
			break;			
		}
	}
	
	private void openRuleActivity() {
		Intent intent = new Intent(this, JifenRoleActivity.class);
		startActivity(intent);
	}
	
	
	 @Override
	 public void onRefresh() {									   
		// Refresh restarts at offset 0, and its result replaces the list.
		page=0;
		loadMode=2;
		loadData();	
		// Stops the header and footer right after the request is started, not when the data
		// arrives.
		stopLoading();
	 }
	 @Override
	 public void onLoadMore() {					   		 
		 // The offset advances 0, 10, 20, and so on. It is rolled back if the load fails.
		 page=page+10;
		 loadMode=1;
		 loadData();
		 stopLoading();
	 }
	 
	 private void setupListView() {
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(this);					
	 }
	 
	 private void stopLoading() {
		 listView.stopRefresh();
		 listView.stopLoadMore();
		 listView.setRefreshTime(getResources().getString(R.string.ganggangstr));					
	 }

	/**
	 * 取积分记录: execute(偏移量, 地址); 首次和刷新替换列表, 加载更多追加, 并显示总积分
	 */
	static class DriverJiFenTask extends android.os.AsyncTask<String, Void, java.util.Map<String, Object>> {
		private final DriverJiFenActivity activity;
		private final int mode;
		private final int offset;

		DriverJiFenTask(DriverJiFenActivity activity) {
			this.activity = activity;
			// Captured here so a later refresh or load more cannot change how this result is
			// applied.
			this.mode = activity.loadMode;
			this.offset = activity.page;
		}

		@Override
		protected java.util.Map<String, Object> doInBackground(String... params) {
			java.util.Map<String, String> req = new java.util.HashMap<String, String>();
			req.put("offset", params[0]);
			return HttpClientUtils.commPostReqToServer(params[1], req, activity);
		}

		@Override
		protected void onPostExecute(java.util.Map<String, Object> result) {
			DriverJiFenActivity a = activity;
			if (result == null || !"success".equals(result.get("result"))) {
				// Rolls back only if page still equals the offset this task asked for. Example:
				// asked for 20 and page is still 20, so page becomes 10; if another load more
				// already moved page to 30, it is left alone.
				if (mode == 1 && a.page == offset) {
					a.page = offset - 10;
				}
				Toast.makeText(a, R.string.netexception, Toast.LENGTH_SHORT).show();
				return;
			}
			java.util.Map<String, Object> model = StringUtils.transJsonToMap(result.get("model").toString());
			// The total score is rewritten on every success, including load more.
			a.jifenView.setText(model.get("totaljifen").toString());
			List<JiFenInfo> page = StringUtils.convertMapToList(model.get("list").toString(),
					new com.google.gson.reflect.TypeToken<List<JiFenInfo>>() {
					});
			// If the first load failed, items is still null, and a load-more result replaces the
			// list instead of appending.
			if (mode == 1 && a.items != null) {
				// An empty page brings a toast, and the list stays as it was.
				if (page.isEmpty()) {
					Toast.makeText(a, R.string.notdatemore, Toast.LENGTH_SHORT).show();
				}
				a.items.addAll(page);
			} else {
				a.items = page;
			}
			a.adapter = new JiFenAdapter(a.items, a);
			a.listView.setAdapter(a.adapter);
			// textViewshow works as the empty-state text here: it is shown when there are no
			// records and hidden otherwise.
			a.titleView.setVisibility(a.items.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
