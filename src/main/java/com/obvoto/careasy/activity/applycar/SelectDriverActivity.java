/*
 * Lets the user pick drivers for a car application from a server-supplied list and either save the
 * choice locally or hand it back to the calling screen. onCreate builds the action bar and views,
 * reads the caller's extras, picks a DAO by whether a rental organization id was passed, loads the
 * drivers already saved through that DAO, then posts a request whose callback builds the list
 * adapter. The action bar confirm button stores the adapter's current selection through the DAO,
 * while the submit button returns the selection with result code 1. mHander refreshes the count
 * shown on the confirm button.
 */
package com.obvoto.careasy.activity.applycar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.applycar.DriverDialogAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.dao.DriverDao;
import com.obvoto.careasy.dao.DriverSelectDao;
import com.obvoto.careasy.dao.DriverSelfSelectDao;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName SelectDriverActivity
 * @Description 选择司机页面
 */
public class SelectDriverActivity extends BaseActivity implements View.OnClickListener{

	private ListView driverListView;
	private DriverDialogAdapter adapter;
	private Button dialogCancel;
	private Button submitBtn;
	/**
	 * Driver ids preselected by the caller; passed to the adapter and rebuilt from the selection
	 * on submit.
	 */
	private List<String> selectIds;
	/**
	 * Selection taken from the adapter once the list has loaded; submit returns this list.
	 */
	private List<DriverModel> selectedDriver = new ArrayList<DriverModel>();
	private TextView showdriverView;
	private String organid;
	private String carids;
	private String userid;
	/**
	 * Drivers already saved through the DAO for this user; handed to the adapter, and their count
	 * is the first label on the confirm button.
	 */
	private List<DriverModel> selectListItems;
	private Button bt_back;
	private Button btn_add;
	/**
	 * Either a DriverSelfSelectDao or a DriverSelectDao, chosen in initIntent; the casts in the
	 * two loader methods depend on that choice, and it stays null when no extras arrive.
	 */
	private DriverDao dao;

	private Bundle bundle;
	private Intent intent;
	private boolean networkState;
	
	@SuppressLint("HandlerLeak")
	public Handler mHander = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored; the label is recomputed from the adapter's current
			// selection, so the adapter must already exist when a message arrives.
			btn_add.setText("确定("+adapter.selectResult(SelectDriverActivity.this).size()+")");
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_select_driver);
		
		// The action bar comes first because initIntent writes the saved count onto btn_add.
		initActionBar();
		initView();
		
		initIntent();

		
		// Runs last, since the request uses carids and organid from the extras and its callback
		// fills driverListView or showdriverView.
		execute();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_cartype_select);
		bt_back = (Button)(actionBar.getCustomView().findViewById(R.id.btn_title_back));
		btn_add = (Button)(actionBar.getCustomView().findViewById(R.id.btn_add));
		TextView titleText=(TextView)(actionBar.getCustomView().findViewById(R.id.vboxcartitle));
		titleText.setText(R.string.selectdriverplses);
		
		bt_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private void initIntent() {
		intent = this.getIntent();
		if(intent!=null){
			bundle = intent.getExtras();
			if(bundle!=null){
				selectIds = bundle.getStringArrayList("selectIds");
				// A null organid selects the personal DAO here, while execute tests for empty, so
				// an empty string gets DriverSelectDao but the personal request.
				organid = bundle.getString("rentorganid");
				userid = bundle.getString("userid");
				carids = bundle.getString("carids");

				// Without a rental organization the user's own drivers are used
				if (organid == null) {
					Log.e("gac", "SelectDriver selfdao");
					dao = new DriverSelfSelectDao(this);
					selectListItems = getMyDriverInSelectList();
				}else {
					Log.e("gac", "SelectDriver rentDao");
					dao = new DriverSelectDao(this);
					selectListItems = getRentDriverInSelectList();
				}
				System.out.println("myorganid----> "+organid);
				// With no extras this line is skipped and the button keeps its layout text.
				btn_add.setText("确定("+selectListItems.size()+")");
			}
		}
	}


	private List<DriverModel> getMyDriverInSelectList() {
		return ((DriverSelfSelectDao)dao).getMySelectDriverList(userid);
	}

	private List<DriverModel> getRentDriverInSelectList() {
		return ((DriverSelectDao)dao).getMySelectDriiverByOrganidList(organid,userid);
	}

	private void initView(){
		// Stored but not read anywhere in this class.
		networkState = NetworkDetector.detect(this);

		driverListView = (ListView) findViewById(R.id.driverlistView);
		dialogCancel = (Button) findViewById(R.id.dialogCancel);
		submitBtn = (Button) findViewById(R.id.dialogSubmit);
		showdriverView = (TextView) findViewById(R.id.drivertextViewshow);

		dialogCancel.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}
	
	private void execute(){
		// No organization sends only carids to the personal URL; otherwise organid is added and
		// the company URL is used.
		if(TextUtils.isEmpty(organid)){
			Map<String,String> reqParmMap = new HashMap<String,String>();
			reqParmMap.put("carids", carids);
			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(SelectDriverActivity.this, null);
			commAsyncTask.setShowDialog(0);
			commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
				
				@Override
				public void postFormComplete(Map<String, Object> resultMap,
						Map<String, String> postParamMap) {
					String reqResultStr = resultMap.get("model").toString();
					Object listObj = StringUtils.transJsonToMap(reqResultStr).get("list");
					// A missing "list" key is treated as failure and the server's "message" is
					// shown instead.
					String listStr = listObj == null ? null : listObj.toString();
					List<DriverModel> taskPOJOList;
					if (listStr == null) {
						showCustomToast(resultMap.get("message").toString());
					}else{
						TypeToken<List<DriverModel>> typeToken = new TypeToken<List<DriverModel>>() {
						};
						taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
						System.out.println("taskPOJOList: "+taskPOJOList.size());
						// An empty or null list reveals the "no drivers" text view instead of
						// building an adapter.
						if (taskPOJOList != null && taskPOJOList.size() != 0) {
							adapter = new DriverDialogAdapter(SelectDriverActivity.this,taskPOJOList,selectIds,selectListItems,userid);
							// The old selection list is emptied before the field is pointed at the
							// adapter's new result.
							selectedDriver.clear();
							selectedDriver = adapter.selectResult(SelectDriverActivity.this);
							driverListView.setAdapter(adapter);
						}else{
							showdriverView.setVisibility(View.VISIBLE);
						}
					}
					
				}
			});
			commAsyncTask.execute(Constant.GET_DRIVER_STATUS_URL, reqParmMap);
		}else {
			Map<String,String> reqParmMap = new HashMap<String,String>();
			reqParmMap.put("carids", carids);
			reqParmMap.put("organid", organid);
			Log.e("gac", "getOrganId driver");
			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(SelectDriverActivity.this, null);
			commAsyncTask.setShowDialog(0);
			commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

				@Override
				public void postFormComplete(Map<String, Object> resultMap,
						Map<String, String> postParamMap) {
					String reqResultStr = resultMap.get("model").toString();
					String result = (String)resultMap.get("result");
					// The company branch decides success from the "result" string rather than from
					// the presence of "list".
					if(!result.equals("success")){
						ActivityUtils.toast(SelectDriverActivity.this,resultMap.get("message").toString());
					}else{
						String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
						TypeToken<List<DriverModel>> typeToken = new TypeToken<List<DriverModel>>() {
						};
						List<DriverModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
						System.out.println("taskPOJOList: "+taskPOJOList.size());
						if (taskPOJOList != null && taskPOJOList.size() != 0) {
							for (int i = 0; i < taskPOJOList.size(); i++) {
								Log.e("gac","task organd:"+taskPOJOList.get(i).getOrganid());
								// Every returned driver is stamped with this screen's organid, so
								// saved and returned models carry it whatever the server sent.
								taskPOJOList.get(i).setOrganid(organid);
							}
							 adapter = new DriverDialogAdapter(SelectDriverActivity.this, taskPOJOList, selectIds,selectListItems,userid);
							selectedDriver.clear();
							selectedDriver = adapter.selectResult(SelectDriverActivity.this);
							driverListView.setAdapter(adapter);
						}else{
							showdriverView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			commAsyncTask.execute(Constant.GET_DRIVER_STATUS_URL_COMPANY, reqParmMap);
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



	private void selectDriver() {
		List<DriverModel> listDrivers = selectedDriver;
		// The ids are rebuilt from the current selection so they always match the drivers returned
		// beside them.
		selectIds = getSelectedDriverModel(selectedDriver);
			for(int i = 0;i<selectedDriver.size();i++){
				Log.e("gac", "selectDriver organId:"+selectedDriver.get(i).getOrganid());
			}
		Intent intent = new Intent();
		// The cast needs the selection to be an ArrayList of Parcelable DriverModel objects.
		intent.putParcelableArrayListExtra("listDrivers", (ArrayList<? extends Parcelable>)listDrivers);
		intent.putStringArrayListExtra("selectIds", (ArrayList<String>)selectIds);
		// Callers receive result code 1 with "listDrivers" and "selectIds"; back and cancel finish
		// without setting a result.
		setResult(1, intent);
		finish();
	}


	/**
	 * Maps each model to its id in list order; duplicates are kept and an empty list gives an
	 * empty list.
	 */
	private List<String> getSelectedDriverModel(List<DriverModel> items) {
		List<String> selectList = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			String id = items.get(i).getId();
			selectList.add(id);
		}
		return selectList;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_add:
			// Nothing is saved if the list never loaded, but the screen still closes; saving needs
			// dao to be set, which initIntent does whenever extras exist.
			if (adapter!=null) {
				List<DriverModel> models = adapter.selectResult(SelectDriverActivity.this);
				for(int i=0;i<models.size();i++){
					Log.e("gac", "organId::::"+models.get(i).getOrganid());
				}
				if (models!=null) {
					dao.saveMyDriverList(models);
				}
			}
			
			finish();
			break;
		case R.id.dialogCancel:
			finish();
			break;
		case R.id.dialogSubmit:
			selectDriver();
			break;

		default:
			break;
		}
	}
}
