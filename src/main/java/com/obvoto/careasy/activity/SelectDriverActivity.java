/*
 * Fetches drivers over the network into a list, then either saves the ticked ones locally or
 * returns them to the caller. onCreate must run initViews before readIntent, since readIntent uses
 * driverStore and addButton, which initViews creates. readIntent must in turn run before
 * loadDrivers, which branches on the organId it sets. The load tasks and DriverHandler2 are given
 * the activity itself. Add writes the selection through DriverRepository, and submit returns it as
 * the activity result.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.provider.DriverRepository;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectDriverActivity extends Activity implements View.OnClickListener {
	private ImageView backButton;
	ListView driverList;
	DriverAdapter driverAdapter;
	List driverModels;
	List selectedDrivers = new ArrayList();
	private Button cancelButton;
	private Button submitButton;
	TextView hintView;
	/**
	 * Sampled once in initViews; a later change in connectivity does not trigger loading again.
	 */
	private boolean networkOk;
	private Bundle extras;
	private Intent intent;
	List selectIds;
	private String organId;
	private DriverRepository driverStore;
	Button addButton;
	String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.car_easy_select_driver);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		initViews();
		readIntent();
		loadDrivers();

	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new DriverHandler2(this);

	private void readIntent(){
		intent = this.getIntent();
		if(intent != null){
			extras = intent.getExtras();
			if(extras != null){
				selectIds = extras.getStringArrayList("selectIds");
				organId = extras.getString("organid");
				userId = extras.getString("userid");
				System.out.println("myorganid----> " +userId);
				// The locally saved selection for this user, used here for the count on the add
				// button.
				driverModels = driverStore.loadSelected(userId);
				addButton.setText("确定"+"("+driverModels.size()+")");
			}
		}
	}
	
	private void initViews() {
		networkOk = NetworkUtils.isNetworkAvailable(this);
		backButton = (ImageView) this.findViewById(R.id.btn_title_back);
		driverList = (ListView) findViewById(R.id.driverlistView);
		cancelButton = (Button) this.findViewById(R.id.dialogCancel);
		submitButton = (Button) this.findViewById(R.id.dialogSubmit);
		hintView = (TextView)this.findViewById(R.id.drivertextViewshow);
		addButton = (Button)findViewById(R.id.btn_add);
		driverStore = new DriverRepository(this);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	private void loadDrivers() {
		if (networkOk) {
			// An empty or missing organId (no extras, or no "organid" key) fetches every driver;
			// otherwise the organisation URL is called with organId as a second argument.
			if(TextUtils.isEmpty(organId)){
				new LoadAllDriversTask(this).execute(AppConstants.ALL_DRIVERS_URL);
			}else{
				//具体某一个机构下的驾驶员
				new LoadSelectedDriversTask(this).execute(AppConstants.ORGAN_DRIVERS_URL,organId);
			}
		} else {
			// With no network no task runs, so the list stays empty and the hint text is shown
			// instead.
			hintView.setVisibility(View.VISIBLE);
			Toast.makeText(SelectDriverActivity.this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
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
	
	private void submitSelection(){
		// Both extras come from selectedDrivers; the cast needs it to be an ArrayList, which its
		// initial value is.
		List adapterModels = selectedDrivers;
		selectIds = toNameIds(selectedDrivers);
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("listDrivers", (ArrayList<? extends Parcelable>) adapterModels);
		intent.putStringArrayListExtra("selectIds",(ArrayList<String>) selectIds);
		// Finishes with result code 1; back, cancel and add all finish without setting a result.
		this.setResult(1, intent);
		finish();
	}
	
	/**
	 * Maps each DriverModel to its driver id, keeping the order; an empty list gives an empty id
	 * list.
	 */
	private List toNameIds(List adapterModels){
		List selectIds = new ArrayList();
		for(int i=0; i< adapterModels.size() ;i++ ){
			DriverModel model = (DriverModel) adapterModels.get(i);
			selectIds.add(model.getDriverId());
		}
		return selectIds;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_back:
				finish();
				break;
				case R.id.btn_add:
					// Add saves the adapter's selection through DriverRepository and closes
					// without returning a result; nothing is saved if the list never loaded.
					if(driverAdapter != null){
						List  selectModels = driverAdapter.getSelectedDrivers(this);
						if(selectModels != null){
							driverStore.save(selectModels);	
						}
					}
					finish();
					break;
				case R.id.dialogCancel:
					finish();
					break;
				case R.id.dialogSubmit:
					submitSelection();
					break;
		default:
			break;
		}
	}
}
