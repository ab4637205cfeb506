/*
 * Shows the chat members for one car application in a pull-to-refresh list, using the application
 * id from the intent as the request parameter. Every load goes through onRefresh, which checks the
 * network again and marks the request as a refresh. onResult then replaces members with the parsed
 * list and rebuilds the adapter, or shows the empty view.
 */
package com.obvoto.careasy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.adapter.ChatMemberAdapter;
import com.obvoto.careasy.bean.ChatMemberBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天页面成员聊天
 *
 */
public class ChatMemberShishiActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,HttpRequestTask.ResultCallback {

	private Button backButton;  //标题头 返回
	private TextView titleView; //标题头 名称
	private RefreshLayout refreshLayout; //下拉刷新
	private ExtendedListView listView;  //成员列表
	private TextView emptyView; //显示为空布局
	private TextView orderView; //显示运送计划

	private String userId;
	private String applyCarId;
	private ChatMemberAdapter memberAdapter; //成员的适配器
	//网络监听
	private boolean networkOk;
	//成员数据存储
	private List<ChatMemberBean> members = new ArrayList<ChatMemberBean>();
	//请求类型
	private int requestMode = -1;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_chatmember_llist);
		
		
		// The views must exist before onRefresh, because loadMembers touches emptyView and
		// refreshLayout.
		initViews();
        readIntentExtras();
        // The first load goes through onRefresh, which sets requestMode to 2. That overrides the 0
        // set in readIntentExtras, so even the first result replaces the list.
        onRefresh();
        
    }
	
	//获取页面的布局空间
	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_title_back);
		titleView = (TextView) findViewById(R.id.titlsname);
		backButton.setOnClickListener(this);
		titleView.setText(R.string.chatmember);
		
		refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
		refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
				R.color.color_bule2, R.color.color_bule3);

		listView = (ExtendedListView) findViewById(R.id.listView);
		emptyView = (TextView) findViewById(R.id.textViewshow);
		orderView = (TextView) findViewById(R.id.tv_chatmember_order);
		// Unlike the task member screen, this one has no order number to show, so the line is
		// hidden.
		orderView.setVisibility(View.GONE);		
		//下拉刷新
		bindRefreshListener();		
		
	}

	/**
     * 读取前一页面传递的参数
     */
    private void readIntentExtras() {

        Intent intent = getIntent();
     // 是否连接网络
        networkOk = NetworkUtils
                .isNetworkAvailable(this);
        requestMode = 0;
		if (intent != null) {
			userId = intent.getStringExtra("userId");
			// The extra key uses the spelling "applyCarid". The value read here becomes the "id"
			// parameter of every load.
			applyCarId = intent.getStringExtra("applyCarid");
			System.out.println("groupid: " + userId);
		}
    }
  //给布局绑定刷新事件
  	private void bindRefreshListener() {
  		refreshLayout.setOnRefreshListener(this);
  	}
  	
	@Override
	public void onRefresh() {
		requestMode = 2;
		networkOk = NetworkUtils.isNetworkAvailable(this);
		loadMembers();
	}
	/**
	 * The stored networkOk is used here. Only onRefresh refreshes it, and onRefresh is the sole
	 * caller.
	 */
	private void loadMembers(){
		if (networkOk) {

			emptyView.setVisibility(View.GONE);
			HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
			//回调
			httpRequestTask.setCallback(this);
			if (requestMode == 2) {
				httpRequestTask.setRequestType(2);
			} else {
				httpRequestTask.setRequestType(0);
			}
			Map<String, String> param = new HashMap<>();
			param.put("id", applyCarId);
			httpRequestTask.execute(ApiConstants.CHAT_MEMBER_LIST_URL, param);
		}else{
			emptyView.setVisibility(View.VISIBLE);
			refreshLayout.setRefreshing(false);
		}
		
	}
	

		@Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }
		
	    @Override
	    protected void onPause() {
	        super.onPause();
	        // 百度统计(onPause中调用)
	        StatService.onPause(this);
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        // 百度统计(onResume中调用)
	        StatService.onResume(this);
	    }
	    
	    /**    * 点击事件处理     */   
	    @Override    
	    public void onClick(View v) {        
	    	switch (v.getId()) {         
	    		case R.id.btn_title_back:  finish(); break;  
	    	}    
	    }
	@Override
	public void onResult(Map<String, Object> map, Map<String, String> errMap) {
		//获取回调数据
		String result = map.get("result").toString();
		String model = map.get("model").toString();
		//判断请求数据
		List<ChatMemberBean> list = new ArrayList<>();
		TypeToken<List<ChatMemberBean>> typeToken = new TypeToken<List<ChatMemberBean>>() {
		};
		// A result other than "success", or an empty model, leaves list empty. The refresh branch
		// then clears members and the empty view is shown.
		if(!TextUtils.isEmpty(result) && "success".equals(result)) {
			if(!TextUtils.isEmpty(model) && !"{}".equals(model)) {
				list = JsonUtils.fromJson(
						JsonUtils.toJsonObject(model).get("list").toString(), typeToken);
			}

		}

		emptyView.setVisibility(View.GONE);
		//添加数据
		if (requestMode == 0) {
			members.addAll(list);
		} else if (requestMode == 2) {
			members.clear();
			members.addAll(list);
			refreshLayout.setRefreshing(false);
		}
		if(members != null && members.size()!= 0) {

			memberAdapter = new ChatMemberAdapter(this, members);
			listView.setAdapter(memberAdapter);
			// Right after the refresh branch, members holds only the new rows, so this index is 0
			// and the list shows from the top.
			listView.setSelection(members.size() - list.size());

		}else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
}
