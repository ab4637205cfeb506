/*
 * Reads a list of car types and a list of already chosen ones from the intent extras, shows the
 * locally saved count on the add button, then starts a background load task. The "carSelect" extra
 * picks the mode: 1 uses the organisation-types URL and CarTypeAdapter2, and 0 uses the general
 * URL and CarTypeSelfAdapter. setupCarTypeList or setupDriverList then attaches the list adapter
 * and the confirm listener. Pressing add writes the adapter's current selection to CarTypeDao and
 * closes the page, so that store is the state that carries over between visits.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.cartype.CarTypeAdapter2;
import com.obvoto.careasy.adapter.CarTypeSelfAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.provider.CarTypeDao;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class SelectCarTypeActivity extends Activity implements View.OnClickListener{
	private ProgressBar progressBar;
	private ImageView backButton;
	private TextView titleView;
	private ListView carTypeList;
	private Button confirmButton;
	CarTypeAdapter2 carTypeAdapter;
	boolean loaded = false;
	List carTypeModels;
	List selectModels;
	List selectedModels;
	/**
	 * Read from the "carSelect" extra with -1 as the default; only 1 and 0 lead to any loading in
	 * loadData, so any other value leaves the list empty.
	 */
	private int carSelectMode;
	private CarTypeDao selectedStore;
	private List selectedList;
	Button addButton;
	private String orgId;
	private String userId;
	private LinearLayout countLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏  
		setContentView(R.layout.car_easy_apply_car_select_car_type);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		// Created before initViews, which reads the saved selection through it.
		selectedStore = new CarTypeDao(this);
		Bundle extras = getIntent().getExtras();
		carSelectMode = getIntent().getIntExtra("carSelect", -1);
		orgId = getIntent().getStringExtra("orgId");
		userId = extras != null ? extras.getString("userid") : null;
		carSignId = extras != null ? extras.getString("carsignid") : null;
		if(extras != null){
			if(carSelectMode == 1){//车辆类型
				selectModels = (List)extras.getSerializable("selectModels");
				carTypeModels = (List)extras.getSerializable("carTypeModels");
				selectedModels = new ArrayList();
				// Each passed-in model is flagged selected and kept in the separate selectedModels
				// list, so clearing selectModels below leaves these references in place.
				for(int i=0; i < selectModels.size(); i++){
					CarTypeModel model = (CarTypeModel)selectModels.get(i);
					model.setSelected(true);
					selectedModels.add(model);
				}
			}else if(carSelectMode == 0){
				selectModels = (List)extras.getSerializable("selectModels");
				carTypeModels = (List)extras.getSerializable("carTypeModels");
				selectedModels = new ArrayList();
				for(int i=0; i < selectModels.size(); i++){
					CarTypeModel model = (CarTypeModel)selectModels.get(i);
					model.setSelected(true);
					selectedModels.add(model);
				}
			}
			// From here on selectModels is an empty list, or null if the extra was absent, and
			// that list, not selectedModels, is what the adapters receive.
			if(selectModels != null){
				selectModels.clear();
			}
		}
		initViews();
		loadData();
	}
	
	private void initViews(){
		countLayout = (LinearLayout) findViewById(R.id.ll_car_count);
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		backButton = (ImageView) this.findViewById(R.id.btn_title_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.vboxcartitle);
		// Example: three saved rows for this orgId and userId make the button read 确定(3).
		selectedList = selectedStore.loadSelected(orgId, userId);
		addButton = (Button)findViewById(R.id.btn_add);
		addButton.setText("确定"+"("+selectedList.size()+")");
		addButton.setOnClickListener(this);
	}
	//获取车辆类型
	private void loadData(){
		if(carSelectMode == 1){//车辆类型
			countLayout.setVisibility(View.VISIBLE);
			// Because carTypeModels is reset here, the size check below fails, and the task always
			// starts with the organisation-types URL, orgId and carSignId.
			carTypeModels = null;
			if (carTypeModels != null && carTypeModels.size() > 0) {
				setupCarTypeList();
			} else {
				new LoadSelectedCarTypesTask(this).execute(AppConstants.ORG_CAR_TYPES_URL, orgId,carSignId);
			}
		}else if(carSelectMode == 0){
			countLayout.setVisibility(View.INVISIBLE);
			// Same reset as in mode 1, so mode 0 always starts LoadCarTypesTask with only the
			// general car-types URL.
			carTypeModels = null;
			if (carTypeModels != null && carTypeModels.size() > 0) {
				setupDriverList();
			} else {
				new LoadCarTypesTask(this).execute(AppConstants.CAR_TYPES_URL);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_back:
				this.finish();
				break;
				case R.id.btn_add:
					// If the list was never built, the adapter is still null; nothing is saved,
					// but the page still closes.
					if(carTypeAdapter != null){
						List  selectModels = carTypeAdapter.getSelectedModels();
						if(selectModels != null){
							selectedStore.save(selectModels);	
						}
					}
					this.finish();
				break;
		default:
			break;
		}
	}
	private String carSignId;
	//车辆类型
	final void setupCarTypeList() {
		carTypeList = (ListView) findViewById(R.id.lv_car_type_select);
		// Built from whatever carTypeModels holds when this runs, together with the selectModels
		// list emptied in onCreate.
		carTypeAdapter = new CarTypeAdapter2(this, carTypeModels,selectModels, orgId, userId);
				carTypeList.setAdapter(carTypeAdapter);
		confirmButton = (Button) findViewById(R.id.btn_confrim);
		confirmButton.setOnClickListener(new ConfirmCarTypeListener(this));
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new CarTypeHandler2(this);
	
	@Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause and onResume are paired in each of these activities so that page
		// time is tracked.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	protected static final String placeholderTag = null;
	private CarTypeSelfAdapter driverAdapter;
	final void setupDriverList() {
		carTypeList = (ListView) findViewById(R.id.lv_car_type_select);
		// Unlike the organisation list, this adapter is built without orgId.
		driverAdapter = new CarTypeSelfAdapter(this, carTypeModels, selectModels, userId);
				carTypeList.setAdapter(driverAdapter);
		confirmButton = (Button) findViewById(R.id.btn_confrim);
		confirmButton.setOnClickListener(new ConfirmDriverListener(this));
	}
}
