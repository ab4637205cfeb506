/*
 * Requests one organisation's cars from the server and shows them in a list. onCreate binds the
 * views, reads organid from the launching intent, and then posts organid with an empty carsignid
 * to GET_LEA_COMPANY_CARINFO_URL through HttpPostAsyncTask. The task reports back through
 * postFormComplete. That callback shows the server's message on failure, or turns the "list" entry
 * of the response's "model" JSON into CarTypeModel objects and binds them to lv_common through
 * LeaCompanyCarInforAdapter.
 */
package com.obvoto.careasy.activity.applycar;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.applycar.LeaCompanyCarInforAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单位车辆信息界面
 * 请求并显示该单位的车辆列表
 *
 */
public class LeaCompanyCarInforActivity extends BaseActivity implements View.OnClickListener,HttpPostAsyncTask.PostFormCompleteListener {
	private Intent intent;
	private Bundle bundle;
	private ListView lv_common;
	private TextView showView;
	private String organid;
	private List<CarTypeModel> list_carTypeMode;
	private int dataIndex =  0;	
	 private LeaCompanyCarInforAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_leacompany_carinfor);
		initView();
		// initIntent must run before execute so organid is set when the request map is built;
		// without extras organid stays null and is put into the map as null.
		initIntent();
		execute();
	}


	private void initView() {
		lv_common=(ListView) findViewById(R.id.listView);	
		showView= (TextView) findViewById(R.id.textViewshow);
		initTitle();
	}

	// 自定义的actionbar
	private void initTitle() {
		ActionBar actionBar = getActionBar();
		// 设置ActionBar样式
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView view = (TextView) actionBar.getCustomView()
				.findViewById(R.id.actionbar_title);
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

	private void initIntent() {
		intent = getIntent();
		if(intent!=null){
			bundle = intent.getExtras();
			if(bundle!=null){
				organid = bundle.getString("organid");			
			}
		}
		
	}
	


	private void execute() {
        Map<String, String> reqParmMap  = new HashMap<String, String>();
        reqParmMap.put("organid", organid);
        reqParmMap.put("carsignid","");

        HttpPostAsyncTask commAsyncTask  =new HttpPostAsyncTask(LeaCompanyCarInforActivity.this, null);  //无弹出对话框
        commAsyncTask.setShowDialog(0);
        // The listener is registered before execute starts the task, so the completion callback
        // has a target.
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.GET_LEA_COMPANY_CARINFO_URL, reqParmMap);
	}
	@Override
	public void onClick(View arg0) {
		
	}
	
	/**
	 *   回调方法
	 */
	@Override
	public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
		Log.e("gac", "LeaCompanyCarInforActivity:" + resultMap);
        // The "result" entry must be a String; any value other than "success", such as "fail",
        // counts as failure, and the "message" entry is shown as a toast.
        if(!((String)resultMap.get("result")).equals("success")){
            showCustomToast(resultMap.get("message").toString());
        }else{
            // The "model" entry is a JSON string; it is converted to a map and only its "list" key
            // is used.
            Object list = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list");
            String listStr = list == null ? null : list.toString();
            // When "list" is absent, a getcarsfailed toast appears and the list view keeps its
            // current adapter.
            if(listStr == null){
                showCustomToast(getString(R.string.getcarsfailed));
            }else{
                List<CarTypeModel> taskPOJOList = StringUtils.getCarTypeList(listStr);
                // Each successful response builds a new adapter over the freshly parsed list
                // instead of updating the old one.
                list_carTypeMode = taskPOJOList;
                adapter = new LeaCompanyCarInforAdapter(this, list_carTypeMode);
                lv_common.setAdapter(adapter);
            }
        }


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



}
