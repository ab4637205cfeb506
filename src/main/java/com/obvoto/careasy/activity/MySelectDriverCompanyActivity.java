/*
 * Lists the drivers stored for an organid and userid and returns the chosen ones to the caller.
 * onCreate finds the views, then reads selectIds, organid and userid from the extras. Each
 * onResume queues message 0 to CompanyDriverHandler and hides the hint. If the network is up and
 * organid is non-empty, it then loads drivers from CompanyDriverRepository and rebuilds the list.
 * The handler later sets the hint from driverList. Submit returns the adapter's selected drivers
 * and their ids with result code 1, and the add button opens SelectDriverCompanyActivity with the
 * ids of all stored drivers.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.CompanyDriverListAdapter;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.provider.CompanyDriverRepository;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MySelectDriverCompanyActivity extends Activity implements OnClickListener {
	private Button cancelButton;
	private Button submitButton;
	private Button addButton;
	private ImageView backButton;
	private ListView driverListView;
	/**
	 * Starts empty and is replaced by each load. CompanyDriverHandler calls isEmpty on it, so it
	 * must never become null.
	 */
	private List<DriverModel> driverList = new ArrayList<DriverModel>();
	private List<DriverModel> selectedDrivers = new ArrayList<DriverModel>();
	/**
	 * Holds driver id strings from the caller; submit replaces them with the ids of
	 * selectedDrivers.
	 */
	private List selectedIds;
	private Intent intent; 
	private Bundle extras;
	
	String organId;
	String userId;
	private boolean networkAvailable;
	CompanyDriverRepository companyDriverRepository;
    TextView emptyText;
    
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread. Its messages therefore run after the current lifecycle callback returns.
	 */
	public Handler handler = new CompanyDriverHandler(this);

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_select_driver_tocompaney_myselect);
        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().register(this);
        // initViews reads no extras, so it may run before readIntent; both finish before onResume.
        initViews();
        readIntent();
        
    }

	private void readIntent() {
		intent = getIntent();
        if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				selectedIds = extras.getStringArrayList("selectIds");
				organId = extras.getString("organid");
				userId = extras.getString("userid");
			}
		}
	}

	private void initViews() {
		// Read here and again on each resume, so a later change in connectivity is seen.
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		driverListView = (ListView) findViewById(R.id.driverlistView);
		cancelButton = (Button) findViewById(R.id.dialogCancel);
		submitButton = (Button) findViewById(R.id.dialogSubmit);
		emptyText = (TextView) findViewById(R.id.drivertextViewshow);
		addButton = (Button) findViewById(R.id.btn_add);
		companyDriverRepository = new CompanyDriverRepository(this);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}
    
    private void refreshOnResume() {
    	// The message is handled only after onResume returns, so the handler sees the driverList
    	// loaded by setupAdapter below.
    	handler.sendEmptyMessage(0);
    	// When the message is handled later, the hint is set again from driverList, overriding
    	// setupAdapter. Example: no network with a non-empty earlier list ends with the hint
    	// hidden.
    	emptyText.setVisibility(View.GONE);
		setupAdapter();

	}
    
    private void setupAdapter() {
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		if (networkAvailable) {
			// Loads only with a non-empty organid; otherwise driverList keeps its earlier value.
			if (!TextUtils.isEmpty(organId)) {
				driverList = loadDrivers();
				CompanyDriverListAdapter driverAdapter =  new CompanyDriverListAdapter(MySelectDriverCompanyActivity.this,driverList,selectedIds,userId);
				selectedDrivers.clear();
				// The adapter's own selection list replaces selectedDrivers, so submit returns
				// whatever that list holds at click time.
				selectedDrivers  =  driverAdapter.getSelectedDrivers(MySelectDriverCompanyActivity.this);

				driverListView.setAdapter(driverAdapter);
			}
		} else {
			emptyText.setVisibility(View.VISIBLE);
			Toast.makeText(MySelectDriverCompanyActivity.this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	private List<DriverModel> loadDrivers() {
		// The query uses both organid and userid.
		return companyDriverRepository.getDrivers(organId,userId);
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
        refreshOnResume();
		StatService.onResume(this);
	}
	
	private void submitResult() {
		// selectedList and selectedDrivers refer to the same object.
		final List<DriverModel> selectedList = selectedDrivers;
		selectedIds = extractDriverIds(selectedDrivers);
        final Intent intent = new Intent();
        intent.putParcelableArrayListExtra("listDrivers", (ArrayList<? extends Parcelable>)selectedList);
        intent.putStringArrayListExtra("selectIds", (ArrayList<String>)selectedIds);
        // The result code is 1, not RESULT_OK (-1), so the caller has to test for 1.
        setResult(1, intent);
		finish();
	}
    
    
    /**
     * Maps each driver to its id in list order; a null list throws a NullPointerException at
     * size().
     */
    private List extractDriverIds(List<DriverModel> selectedDrivers2) {
    	final List<String> selectedList = new ArrayList<String>();
        
    	for (int i = 0; i < selectedDrivers2.size(); i++) {
    	
           	    final String userid = selectedDrivers2.get(i).getDriverId();
                 selectedList.add(userid);
			}
		return selectedList;
	}
    
    

    private void openDriverSelector() {
		Intent intent = new Intent(MySelectDriverCompanyActivity.this, SelectDriverCompanyActivity.class);
		Bundle bundle = new Bundle();
        // Sends the ids of every driver stored for this organid and userid, re-queried at click
        // time, not the current selection.
        bundle.putStringArrayList("selectIds", (ArrayList<String>)toDriverIds(companyDriverRepository.getDrivers(organId,userId)));
        // organid is forwarded along with userid.
        bundle.putString("organid", organId);
        bundle.putString("userid", userId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

    /**
     * Null or empty input gives an empty list, never null.
     */
    private List toDriverIds(List<DriverModel> drivers) {
		List<String> list = new ArrayList<String>();
		if (drivers != null && drivers.size() !=0) {
			for (DriverModel driverModel : drivers) {
				list.add(driverModel.getDriverId());
			}
		}
		return list;
	}
	
	@Override  
	public void onClick(View v) {  
		switch(v.getId()){
		
		// Back and cancel finish without setResult, so the caller receives RESULT_CANCELED.
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_add:
			openDriverSelector();
			break;
		case R.id.dialogCancel:
			finish();
			break;
		case R.id.dialogSubmit:
			submitResult();
			break;
		default:
			break;
		}
	}  

	/** 列表建好后：没有保存的驾驶员时显示提示 */
	static class CompanyDriverHandler extends Handler {
		/**
		 * A strong reference to the activity, set once in the constructor.
		 */
		private MySelectDriverCompanyActivity activity;

		CompanyDriverHandler(MySelectDriverCompanyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what value, sets the hint: visible when driverList is
			// empty, gone otherwise.
			activity.emptyText.setVisibility(activity.driverList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

}
