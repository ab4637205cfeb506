/*
 * Lists the user's scheduled buses from a local table read through ScheduledBusProvider.queryAll;
 * no network request is made here. onResume runs refresh each time the page comes to the front, so
 * buses added in AddScheduledBusActivity appear on return. A non-empty result is sorted in place
 * by ScheduledBusComparator, bound to a ScheduledBusAdapter, and its names and car numbers are
 * joined with "|". A tapped row sends those joined strings, plus that bus's own fields and
 * position, to MyScheduledBusDetailsActivity.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.ScheduledBusAdapter;
import com.obvoto.careasy.model.ScheduledBus;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyScheduledBusActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private static final String TAG = null;
	
	/**
	 * 网络是否可用
	 */
	private boolean networkAvailable;
	private ListView listView;
	private ImageView backButton;
	TextView emptyView;
	
	
	/**
	 * xml布局中的开启或关闭选择模式时的mAdapter
	 * 服务器数据缓存的list
	 */
	private ScheduledBusAdapter  busAdapter;
	
	/**
	 * Replaced on every load and sorted in place by showBuses, so its indexes match the displayed
	 * rows that onItemClick receives.
	 */
	private List buses = new ArrayList();
	private Intent intent;
	private Bundle extras;
	private String organId;
	private String bancheOrganId;
	private String tips;
	/**
	 * "|"-joined names and car numbers of every bus, rebuilt whenever the table returns rows.
	 */
	private String busNames="";
	private String busCarNos="";
	private Button addButton;
	
	/**
	 * 消息
	 */
	public Handler handler = new ScheduledBusHandler2(MyScheduledBusActivity.this);
	com.obvoto.careasy.provider.ScheduledBusProvider busProvider;
	
	/** 
	    * Called when the activity is first created. 
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_my_scheduled_bus);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		// Built from the application context before any load, since every refresh reads through
		// it.
		busProvider = new com.obvoto.careasy.provider.ScheduledBusProvider(getApplicationContext());
		initViews();
		// No data is read here; onResume, which always follows onCreate, performs the first load.
		readIntent();
	}
	
	/**
	 * 初始化页面控件
	 */
	
	private void initViews() {
		networkAvailable = NetworkUtils.isNetworkAvailable(MyScheduledBusActivity.this);
		listView = (ListView) findViewById(R.id.listView);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		emptyView = (TextView)findViewById(R.id.textViewshow);
	    addButton = (Button)findViewById(R.id.btn_add);
		
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		addButton.setOnClickListener(this);
		
		Log.v("---ly---",""+networkAvailable);
	}

	private void showBuses(List busList) {
		Log.d(TAG, "busList = "+busList.size()+"busList content = "+((ScheduledBus)busList.get(0)).getCompany());
	      if(busList != null && busList.size() > 0){
	        	// Sorting changes the caller's list itself, and the adapter is given that same
	        	// list, so buses, the adapter and row positions stay in one order.
	        	Collections.sort(busList, new ScheduledBusComparator(MyScheduledBusActivity.this));
		    	busAdapter=new ScheduledBusAdapter(MyScheduledBusActivity.this,busList);
				listView.setAdapter(busAdapter);
		   }
	}
	
	/**
	 * 获取跳转过来的Intent数据
	 */
	private void readIntent() {
		intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				organId=extras.getString("organid");
				bancheOrganId=extras.getString("bancheorganid");
				tips=extras.getString("tips");
				Log.v("----lyyo----",organId+"");
				Log.v("----lyyo----",bancheOrganId+"");
				Log.v("----lyyo----",tips+"");
			}
		}
	}
	
	/**
	 * 通知刷新并从本地数据表加载班车列表
	 */
	private void refresh() {
		// The handler is sent an empty message with what 0 before the table is read.
		handler.sendEmptyMessage(0);
        // Hidden first; loadBuses shows it again when the table has no rows.
        emptyView.setVisibility(View.GONE);
        loadBuses();
	}
	
	private void loadBuses() {
	    
		buses = fetchBuses();
		// On null or empty results, the empty view is shown and the list is emptied.
		if(buses == null || buses.size() <= 0){
			   // Removing the adapter clears rows left from an earlier load once the table is
			   // empty.
			   listView.setAdapter(null);
			   emptyView.setVisibility(View.VISIBLE);
			   
		}else{
			// The name lists are joined after showBuses sorts the list, so their order is the
			// displayed order.
			showBuses(buses);
			buildNameLists(buses);
			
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
		// Reloading here rather than in onCreate picks up changes made on other screens each time
		// the user comes back.
		refresh();
		StatService.onResume(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_add:
			Intent intent = new Intent(MyScheduledBusActivity.this, AddScheduledBusActivity.class);
			Bundle bundle = new Bundle();
			// The add screen receives both organization ids read from this page's intent.
			bundle.putString("bancheorganid", bancheOrganId);
			bundle.putString("organid", organId);
			intent.putExtras(bundle);
			startActivity(intent);
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the sorted buses list, which is the list the adapter shows.
		ScheduledBus   bus = (ScheduledBus) buses.get(position);
		if(bus != null) {
				Intent intent = new Intent(MyScheduledBusActivity.this, MyScheduledBusDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("organid", organId);
				// The details screen gets the full joined lists plus this bus's car number,
				// company, name and its position as a string.
				bundle.putString("busnameItems", busNames);
				bundle.putString("buscarnos", busCarNos);
				bundle.putString("buscarno", bus.getCarNo());
				bundle.putString("company", bus.getCompany());
				bundle.putString("scheduledBusName", bus.getName());
				bundle.putString("position", position+"");
				intent.putExtras(bundle);
				startActivity(intent);
		}
	}
	/**
	 * 获取数据表中的所有值
	 * */
	private List fetchBuses() {
		// Reads every row of the local table; the result may be null or empty, and loadBuses
		// handles both.
		return busProvider.queryAll();
	}
	
	private void buildNameLists(List busList){
		busNames ="";
        busCarNos = "";
		for(int i=0; i<busList.size(); i++){
			
			// A "|" follows every item except the last; for names A, B, C the result is "A|B|C".
			if(i != (busList.size()-1)){
				busNames +=  ((ScheduledBus)busList.get(i)).getName()+"|";
				busCarNos += ((ScheduledBus)busList.get(i)).getCarNo()+"|";
			}else{
				busNames += ((ScheduledBus)busList.get(i)).getName();
				busCarNos += ((ScheduledBus)busList.get(i)).getCarNo();
			}
			emptyView.setVisibility(View.GONE);
		}
		
	}

}
