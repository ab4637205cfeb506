/*
 * Lets the user tick car types and saves the ticks to CarDao under the user id. onCreate first
 * loads the saved cars, then reads the intent extras. initViews then shows the saved count and
 * wires the buttons, and loadData starts LoadSelfCarTypesTask. setupCarTypeList builds
 * CarTypeSelfAdapter from carTypeModels and attaches the confirm listener. Add persists the
 * adapter's selection and closes the page, while back and cancel only close it.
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
import com.obvoto.careasy.adapter.CarTypeSelfAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.provider.CarDao;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class SelectCarTypeSelfActivity extends Activity implements View.OnClickListener{
	private ProgressBar progressBar;
	private ImageView backButton;
	private TextView titleView;
	private ListView carTypeList;
	private Button confirmButton;
	CarTypeSelfAdapter carTypeAdapter;
	boolean loaded = false;
	List carTypeModels;
	List selectModels;
	List selectedModels;
	private int carSelectMode;
	private CarDao selfStore;
	private List selectedList;
	Button addButton;
	private String userId;
	private LinearLayout countLayout;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏  
		setContentView(R.layout.car_easy_apply_in_car_select_car_type);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		selfStore = new CarDao(this);
		Bundle extras = getIntent().getExtras();
		// Only mode 0 starts a load. Mode 1 still reads its extras in onCreate, but loadData does
		// nothing for it, and nothing for the default -1 either.
		carSelectMode = getIntent().getIntExtra("carSelect", -1);
		userId = extras != null ? extras.getString("userid") : null;
		// Loaded here, before initViews, because initViews needs its size for the add button
		// label.
		selectedList = selfStore.loadCars(userId);
		if(extras != null){
			if(carSelectMode == 1){//车辆类型
				selectModels = (List)extras.getSerializable("selectModels");
				carTypeModels = (List)extras.getSerializable("carTypeModels");
				selectedModels = new ArrayList();
				// Flags each passed-in model as selected and keeps it in selectedModels, which
				// survives the clear of selectModels below.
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
		addButton = (Button)findViewById(R.id.btn_add);
		// Example: two saved cars for this user give 确定(2).
		addButton.setText("确定"+"("+selectedList.size()+")");
		backButton.setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.vboxcartitle);
		titleView.setText(R.string.addcar);
		cancelButton = (Button) this.findViewById(R.id.dialogCancel);
		cancelButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}
	//获取车辆类型
	private void loadData(){
		 if(carSelectMode == 0){
			countLayout.setVisibility(View.INVISIBLE);
			// Reset so the check below always fails and the car-types task is started.
			carTypeModels = null;
			if (carTypeModels != null && carTypeModels.size() > 0) {
				setupCarTypeList();
			} else {
				new LoadSelfCarTypesTask(this).execute(AppConstants.CAR_TYPES_URL);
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
					// Saves only when an adapter exists; if the list was never built, the page
					// closes without writing to CarDao.
					if(carTypeAdapter != null){
						List  selectModels = carTypeAdapter.getSelectedModels();
						if(selectModels != null){
							selfStore.saveCars(selectModels);	
						}
					}
					this.finish();
					break;
				// Cancel only closes the page and leaves CarDao unchanged.
				case R.id.dialogCancel:
					this.finish();
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume for StatService page tracking.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	protected static final String placeholderTag = null;
	// 车辆类型
	final void setupCarTypeList() {
		carTypeList = (ListView) findViewById(R.id.lv_car_type_select);
		// The adapter receives the cleared selectModels list, not selectedModels, plus userId.
		carTypeAdapter = new CarTypeSelfAdapter(this, carTypeModels,selectModels, userId);
		carTypeList.setAdapter(carTypeAdapter);
		confirmButton = (Button) findViewById(R.id.btn_confrim);
		confirmButton.setOnClickListener(new ConfirmSelfCarListener(this));
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new SelfCarTypeHandler(this);
}
