/*
 * Lets the user pick car types from a list fetched over HTTP, in one of two modes set by the
 * "carSelect" intent extra. Mode 1 loads an organisation's types into the public-car adapter, and
 * mode 0 loads the self-drive list into the self adapter. Models chosen earlier arrive in the
 * launching bundle, are marked selected and kept in tipModels. After the fetch they replace the
 * fetched entries with the same id, so their checked state survives. The action-bar button saves
 * the public-car adapter's selection through the DAO and closes, while the in-page confirm button
 * returns selectModels and carTypeModels to the caller as RESULT_OK.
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
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectListViewAdapter;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectSelfListViewAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.dao.CarTypeSelectDao;
import com.obvoto.careasy.utils.ActivityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择车型
 */
public class SelectCarTypeActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = null;
	private List<CarTypeModel> carTypeModels;
	/**
	 * Models selected earlier, taken from the incoming bundle and each flagged selected; the
	 * id-matching merge uses them once after the fetch and then empties the list. Null when there
	 * is no bundle or when carSelectType is neither 0 nor 1.
	 */
	private List<CarTypeModel> tipModels;
    /**
     * Mode from the "carSelect" extra: 1 is public car, 0 is self-drive, and -1 means the extra is
     * missing, in which case initData loads nothing.
     */
    private int carSelectType;
    /**
     * The list passed to both adapters and returned on confirm; onCreate empties it after copying
     * its entries to tipModels, so the adapter starts from an empty selection list.
     */
    private List<CarTypeModel> selectModels;
    private CarTypeSelectListViewAdapter carTypeSelectListViewAdapter;
	private CarTypeSelectSelfListViewAdapter carTypeSelectSelfListViewAdapter;
	private Button btn_confrim;
	private ListView lv_car_type_select;
	private LinearLayout ll_car_count;
	private Button btn_add;
	private Button bt_back;
	private boolean isConfrim = false;
	/**
	 * Saved selection for this organisation and user, read from the DAO; only its size is used,
	 * for the initial button label.
	 */
	private List<CarTypeModel> selectListItems;
	private CarTypeSelectDao dao;
	private String organid;
	private String carsignid;
	private String userid;

	/* 刷新确定按钮上的已选数量 */
	@SuppressLint("HandlerLeak")
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btn_add.setText("确定("+ carTypeSelectListViewAdapter.getSelectedModel().size()+")");
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_apply_car_select_car_type);
		dao = new CarTypeSelectDao(this);
		Bundle bundle = getIntent().getExtras();
		carSelectType = getIntent().getIntExtra("carSelect",-1);
		organid = getIntent().getStringExtra("orgId");
		// The null checks on bundle let the screen open without extras, leaving userid and
		// carsignid null.
		userid = bundle != null ? bundle.getString("userid") : null;
		carsignid = bundle != null ? bundle.getString("carsignid") : null;
		/*
		 * 选择车型之后再进入选择车型获得checkbox的状态保持
		 */
		if(bundle != null){
			if(carSelectType==1){
				// Both mode branches restore the same way; selectModels must be present in the
				// bundle here, since size() is called on it.
				selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
				carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				
				tipModels = new ArrayList<CarTypeModel>();
				for (int i = 0; i < selectModels.size(); i++) {
					CarTypeModel carTypeModel = selectModels.get(i);
					// Flagging the incoming objects selected before they are merged back lets the
					// adapter show them checked.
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
			// Clearing the list does not touch the objects themselves, which tipModels still
			// references.
			if (selectModels != null) {
				selectModels.clear();
			}
		}
		// Order matters: initView writes to btn_add, which initActionBar looks up.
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
		// These buttons live in the custom action-bar view, not the content layout, so they are
		// found through getCustomView().
		bt_back = (Button) action.getCustomView().findViewById(R.id.btn_title_back);
		btn_add = (Button) action.getCustomView().findViewById(R.id.btn_add);
		TextView textView = (TextView) action.getCustomView().findViewById(R.id.vboxcartitle);
		textView.setText(R.string.addcartype);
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
		selectListItems = dao.getMySelectCarList(organid,userid);
		btn_add.setText("确定(" + selectListItems.size() +")");
		// 设置确定按钮的点击事件监听
		btn_add.setOnClickListener(this);
	}
	
	/**
	 * http请求数据
	 */
	private void initData(){
		if(carSelectType == 1){
			//	公车
			ll_car_count.setVisibility(View.VISIBLE);
			carTypeModels = null;
			/*
			 * 获得加载数据
			 */
			if(carTypeModels!=null && carTypeModels.size() > 0){
				//	如果已经加载过则直接调用initSelectView()方法
				initSelectView();
			}else{
				// 需要从网络获取数据
				Map<String,String> reqParmMap = new HashMap<String, String>();
				// The company request sends the organisation id and carsignid; either is null when
				// its extra is absent.
				reqParmMap.put("organid", organid);
				reqParmMap.put("carsignid", carsignid);
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
						// On any result other than "success" the server message is toasted and no
						// list is built.
						if(!resultMap.get("result").equals("success")){
							ActivityUtils.toast(SelectCarTypeActivity.this, resultMap.get("message").toString());
						}else{
							String reqResultStr = resultMap.get("model").toString();
							// The "model" field holds JSON whose "list" entry is parsed into car
							// types.
							Map<String, Object> map = StringUtils.transJsonToMap(reqResultStr);
							String listStr = map.get("list").toString();
							List<CarTypeModel> taskPOJOList = StringUtils.getCarTypeList(listStr);
							System.out.println("taskPOJOList: " + taskPOJOList.size());
							// An empty result only shows the no-car-type toast; no adapter is
							// created, so the action-bar button then just closes the screen.
							if(taskPOJOList == null || taskPOJOList.size() == 0){
								ActivityUtils.toast(SelectCarTypeActivity.this, getString(R.string.nullcartype));
							}else{
								carTypeModels = taskPOJOList;
								// Example: tipModels holds a selected model with id "7" and the
								// fetched ids are "3","7","9"; position 1 is replaced by the
								// selected instance, the inner loop breaks, and carried-over ids
								// not in the fetch are dropped. Emptying tipModels afterwards
								// stops a repeat merge.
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
								initSelectView();
							}
						}
					}
				});
				// The request runs asynchronously; the listener above fires when it completes.
				commAsyncTask.execute(Constant.URL_CAR_TYPE_SELECT_COMPANY,reqParmMap);
			}
		}else if (carSelectType == 0) {
			// INVISIBLE hides the count row but keeps its space in the layout.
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
						Map<String, Object> map = StringUtils.transJsonToMap(reqResultStr);
						String listStr = map.get("list").toString();

						// Gson's TypeToken captures List<CarTypeModel> so the element type
						// survives parsing.
						TypeToken<List<CarTypeModel>> typeToken = new TypeToken<List<CarTypeModel>>(){};
						List<CarTypeModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
						System.out.println("taskPOJOList: " + taskPOJOList.size());
						if(taskPOJOList == null || taskPOJOList.size() == 0){
							ActivityUtils.toast(SelectCarTypeActivity.this, getString(R.string.nullcartype));
						}else{
							carTypeModels = taskPOJOList;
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
				});
				// No parameters are posted for the self-drive list.
				commAsyncTask.execute(Constant.URL_CAR_TYPE_ADD_CAR,null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		// Saves the public-car adapter's selection before closing; in mode 0, or before data
		// arrives, that adapter is null and the button only closes.
		case R .id.btn_add:
			if(carTypeSelectListViewAdapter != null){
				List<CarTypeModel> models = carTypeSelectListViewAdapter.getSelectedModel();
				if(models != null){
					dao.saveMyCarTypeList(models);
				}
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化公车部分
	 */
	private void initSelectView(){
		lv_car_type_select = (ListView) this.findViewById(R.id.lv_car_type_select);
		// The adapter receives the fetched list and selectModels, plus organid and userid.
		carTypeSelectListViewAdapter = new CarTypeSelectListViewAdapter(SelectCarTypeActivity.this,carTypeModels,selectModels,organid,userid);
		lv_car_type_select.setAdapter(carTypeSelectListViewAdapter);
		btn_confrim = (Button) this.findViewById(R.id.btn_confrim);
		btn_confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isConfrim = true;
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				// Returns the same list objects the adapter was given, so whatever the adapter
				// placed in selectModels reaches the caller.
				bundle.putSerializable("selectModels", (Serializable)selectModels);
				bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK,resultIntent);
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化自驾部分
	 */
	private void initSelectViewSelf(){
		lv_car_type_select = (ListView) this.findViewById(R.id.lv_car_type_select);
		// Same wiring as initSelectView but with the self-drive adapter, which takes no
		// organisation id.
		carTypeSelectSelfListViewAdapter = new CarTypeSelectSelfListViewAdapter(SelectCarTypeActivity.this,carTypeModels,selectModels,userid);
		lv_car_type_select.setAdapter(carTypeSelectSelfListViewAdapter);
		btn_confrim = (Button) this.findViewById(R.id.btn_confrim);
		btn_confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isConfrim = true;
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectModels", (Serializable)selectModels);
				bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK,resultIntent);
				finish();
			}
		});
	}
}
