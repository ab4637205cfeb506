/*
 * Lets the user pick self-drive vehicles from a list fetched over HTTP; data loads only when the
 * "carSelect" extra is 0, and a value of 1 restores state in onCreate but fetches nothing. The
 * user's saved selection is read from CarSelectDao first, so its size can label the action-bar
 * button. Models chosen earlier come from the bundle flagged selected and, after the fetch,
 * replace fetched entries with the same id. The action-bar button saves the adapter's selection
 * with saveMyScheduledBusList and closes, the confirm button returns selectModels and
 * carTypeModels as RESULT_OK, and the cancel button just closes.
 */
package com.obvoto.careasy.activity.applycar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectSelfListViewAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.dao.CarSelectDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择车辆
 */
public class SelectCarTypeSelfActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = null;
	private List<CarTypeModel> carTypeModels;
	private List<CarTypeModel> tipModels;
    private int carSelectType;
    private List<CarTypeModel> selectModels;
    private CarTypeSelectSelfListViewAdapter carTypeSelectSelfListViewAdapter;
	private Button btn_confrim;
	private ListView lv_car_type_select;
	private LinearLayout ll_car_count;
	private Button btn_add;
	private Button bt_back;
	private boolean isConfrim = false;
	private List<CarTypeModel> selectListItems;
	private CarSelectDao dao;
	private String userid;
	private Button dialogCancel;
	private ProgressBar pbProgress;
	private TextView vboxcartitle;

	/* 刷新确定按钮上的已选数量 */
	@SuppressLint("HandlerLeak")
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message refreshes the label with the self adapter's selected count; it relies on
			// carTypeSelectSelfListViewAdapter, which initSelectViewSelf creates only after a
			// successful fetch.
			btn_add.setText("确定("
					+ carTypeSelectSelfListViewAdapter.getSelectedModel()
							.size() + ")");
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_apply_in_car_select_car_type);
		dao = new CarSelectDao(this);
		Bundle bundle = getIntent().getExtras();
		carSelectType = getIntent().getIntExtra("carSelect",-1);
		userid = bundle != null ? bundle.getString("userid") : null;
		// Read here, before initActionBar, because that method writes this list's size onto the
		// button.
		selectListItems = dao.getMySelectCarList(userid);
		/*
		 * 选择车型之后再进入选择车型获得checkbox的状态保持
		 */
		if(bundle != null){
			if(carSelectType==1){
				// Both mode branches restore the same way; tipModels keeps the objects after
				// selectModels is cleared below.
				selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
				carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				
				tipModels = new ArrayList<CarTypeModel>();
				for (int i = 0; i < selectModels.size(); i++) {
					CarTypeModel carTypeModel = selectModels.get(i);
					carTypeModel.setIsSelected(true);
					tipModels.add(carTypeModel);
				}
			}else if(carSelectType == 0){
				selectModels =(List<CarTypeModel>) bundle.getSerializable("selectModels");
				carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				
				tipModels = new ArrayList<CarTypeModel>();
				for (int i = 0; i < selectModels.size(); i++) {
					CarTypeModel carTypeModel = selectModels.get(i);
					carTypeModel.setIsSelected(true);
					tipModels.add(carTypeModel);
				}
			}
			if (selectModels != null) {
				selectModels.clear();
			}
		}
		initActionBar();
		initView();
		initData();
	}
	
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar(){
		// 加载ActionBar这一块
		ActionBar action = getActionBar();
		// 定义ActionBar现实效果
		action.setCustomView(R.layout.action_bar_cartype_select);
		bt_back = (Button) action.getCustomView().findViewById(R.id.btn_title_back);
		btn_add = (Button) action.getCustomView().findViewById(R.id.btn_add);
		vboxcartitle = (TextView) action.getCustomView().findViewById(R.id.vboxcartitle);
		vboxcartitle.setText(R.string.addcar);
		// Initial label comes from the stored selection, e.g. two saved vehicles give "确定(2)".
		btn_add.setText("确定(" + selectListItems.size() +")");
		// 设置返回键的点击事件
		bt_back.setOnClickListener(this);
		// 设置确认按钮的点击事件监听
		btn_add.setOnClickListener(this);
		action.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * 初始化view
	 */
	private void initView(){
		ll_car_count = (LinearLayout) this.findViewById(R.id.ll_car_count);
		// The cancel button is in the content layout, not the action bar; clicking it only closes
		// the screen.
		dialogCancel = (Button) findViewById(R.id.dialogCancel);
		dialogCancel.setOnClickListener(this);
		// 设置确定按钮的点击事件监听
		btn_add.setOnClickListener(this);
	}

	/**
	 * http请求数据
	 */
	private void initData(){
		if(carSelectType == 0){
			ll_car_count.setVisibility(View.INVISIBLE);
			carTypeModels = null;
			if(carTypeModels!=null && carTypeModels.size() > 0){
				initSelectViewSelf();
			}else{
				// 需要从网络获取数据
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {

						String reqResultStr = resultMap.get("model").toString();
						// A result other than "success" shows the server message through
						// showCustomToast and builds no list.
						if(!resultMap.get("result").equals("success")){
							showCustomToast(resultMap.get("message").toString());
						}else{
							Map<String, Object> map = StringUtils.transJsonToMap(reqResultStr);
							String listStr = map.get("list").toString();
							// TypeToken keeps the List<CarTypeModel> element type for Gson.
							TypeToken<List<CarTypeModel>> typeToken = new TypeToken<List<CarTypeModel>>(){};
							List<CarTypeModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
							System.out.println("taskPOJOList: " + taskPOJOList.size());
							if(taskPOJOList == null || taskPOJOList.size() == 0){
								showCustomToast(getString(R.string.nullcartype));
							}else{
								carTypeModels = taskPOJOList;
								// Each carried-over model replaces the first fetched entry with
								// its id, so its selected flag shows; e.g. a carried id "5"
								// against fetched "2","5" replaces position 1. Emptying tipModels
								// afterwards stops a second merge.
								if (tipModels != null) {
									for (int i = 0; i < tipModels.size(); i++) {
										String id = tipModels.get(i).getId();
										for (int j = 0; j < carTypeModels.size(); j++) {
											String carid = carTypeModels.get(j).getId();
											if (id.equals(carid)) {
												carTypeModels.set(j, tipModels.get(i));
												break;
											}
										}
									}
									tipModels.clear();
								}
								initSelectViewSelf();
							}
						}
					}
				});
				// Posts with no parameters; the callback above runs when the asynchronous request
				// completes.
				commAsyncTask.execute(Constant.URL_CAR_TYPE_ADD_CAR,null);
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
	
	private void initSelectViewSelf(){
		lv_car_type_select = (ListView) this.findViewById(R.id.lv_car_type_select);
		// The adapter gets the fetched list and selectModels, the list that confirm returns.
		carTypeSelectSelfListViewAdapter = new CarTypeSelectSelfListViewAdapter(SelectCarTypeSelfActivity.this,carTypeModels,selectModels,userid);
		lv_car_type_select.setAdapter(carTypeSelectSelfListViewAdapter);
		btn_confrim = (Button) this.findViewById(R.id.btn_confrim);
		btn_confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isConfrim = true;
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				// Sends back the same lists the adapter works on.
				bundle.putSerializable("selectModels", (Serializable)selectModels);
				bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK,resultIntent); 
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_add:
			// The adapter is null until a fetch succeeds; until then the button closes without
			// saving.
			if(carTypeSelectSelfListViewAdapter != null){
				List<CarTypeModel> models = carTypeSelectSelfListViewAdapter.getSelectedModel();
				if(models != null){
					dao.saveMyScheduledBusList(models);
				}
			}
			finish();
			break;
		case R.id.dialogCancel:
			finish();
			break;

		default:
			break;
		}
	}
}
