/*
 * Lets the user choose scheduled buses to follow, starting from the buses that
 * ScheduledBusProvider has already saved. On creation it loads that saved selection, reads
 * organisation ids and a tip text from the launching intent, and, if the network is up, starts
 * LoadBusTask on the bus-list URL. showBusList puts a result list on screen through a
 * BusSelectAdapter, which is also given the saved selection. The confirm button writes the
 * adapter's selection back to the provider and closes the screen. Tapping a row opens
 * MyScheduledBusDetailsActivity for the bus at that position in busItems.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.BusSelectAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.ScheduledBus;
import com.obvoto.careasy.provider.ScheduledBusProvider;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索-添加班车
 *
 */
public class AddScheduledBusActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Intent intent;
	private Bundle extras;
	private ListView busListView;
	private ImageView backButton;
	private boolean netAvailable;
	private String organId;
	private String bancheOrganId;
	BusSelectAdapter adapter;
	private String tips;
	EditText searchEdit;
	ImageButton clearButton;
	Button confirmButton;
	private ScheduledBusProvider store;
	/**
	 * Buses saved earlier, loaded in onCreate; it is handed to every adapter built, and its size
	 * labels the confirm button.
	 */
	@SuppressWarnings("rawtypes")
	private List selectedItems;
	//没找到班车的提示
	TextView tipView;
	//底部确定按钮所在的布局
	LinearLayout bottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_add_scheduled_bus);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		//读取已保存的班车选项
		store = new ScheduledBusProvider(this);
		// Must run before initViews, which reads selectedItems.size() for the button label: three
		// saved buses give 确定(3).
		selectedItems = store.getSavedBuses();

		initViews();
		readIntent();
		// Relies on netAvailable having been set by initViews, so initViews has to come first.
		checkNetThenLoad();
		bindListeners();
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		// Network state is sampled once here; checkNetThenLoad uses this stored value and does not
		// check again.
		netAvailable = NetworkUtils.isNetworkAvailable(this);
		busListView = (ListView) this.findViewById(R.id.listView);
		confirmButton = (Button) this.findViewById(R.id.btn_confrim);
		backButton = (ImageView) this.findViewById(R.id.btn_title_back);
		clearButton = (ImageButton) this.findViewById(R.id.search_clear);
		searchEdit = (EditText) this.findViewById(R.id.query);
		tipView = (TextView) findViewById(R.id.textViewshow);
		//默认隐藏底部布局
		bottomLayout = (LinearLayout) this.findViewById(R.id.linearLayout3);
		bottomLayout.setVisibility(View.GONE);
		confirmButton.setText("确定("+selectedItems.size()+")");
        backButton.setOnClickListener(this);
        busListView.setOnItemClickListener(this);
    	confirmButton.setOnClickListener(this);
	}

	/**
	 * 搜索班车数据
	 * @param searchResponse
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	final void showBusList(List searchResponse){
		// Each call builds a fresh adapter over the given results and passes the same
		// selectedItems list every time.
		adapter = new BusSelectAdapter(this,searchResponse,selectedItems);
		busListView.setAdapter(adapter);
	}

	//读传进来的参数
	private void readIntent(){
		intent = getIntent();
		if(intent!=null){
			extras = intent.getExtras();
			if(extras!=null){
				organId = extras.getString("organid");
				bancheOrganId = extras.getString("bancheorganid");
				tips = extras.getString("tips");
				// Appending "" turns a null from a missing key into the text null, since the log
				// call needs a non-null message.
				Log.v("----lyyo----",organId+"");
				Log.v("----lyyo----",bancheOrganId+"");
				Log.v("----lyyo----",tips+"");
			}
		}
	}
	/**
	 * 绑定事件
	 */
	private void bindListeners(){

		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		clearButton.setOnClickListener(new ClearClickListener(this));
	}

	/**
	 * 检查网络,有网络则进行数据初始化
	 */
	private void checkNetThenLoad(){
		// Without network the list is never requested; the not-found tip and a toast are shown
		// instead.
		if(netAvailable){
			tipView.setVisibility(View.GONE);
			requestBusList();
		}
		else{
			tipView.setVisibility(View.VISIBLE);
			Toast.makeText(this,getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 请求班车信息
	 */
	private void requestBusList(){
		//1、得到可以定制的班车列表
		new LoadBusTask(this).execute(AppConstants.SCHEDULED_BUS_LIST_URL);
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_confrim:
			// Confirming before any list has loaded (adapter still null) saves nothing, but the
			// screen still closes.
			if(adapter!=null){
				List tmps = this.adapter.getSelectedBuses();
				if(tmps!=null){
					this.store.saveBuses(tmps);
				}
			}
			this.finish();
			break;
		default:
			break;
		}
	}

	public Handler handler = new ScheduledBusHandler(this);

	/**
	 * onItemClick uses the clicked position as an index into this list, so it must hold the buses
	 * in the same order as the list view's rows.
	 */
	List busItems = new ArrayList();
	/**
	 * Sent unchanged to the details screen as busnameItems and buscarnos.
	 */
	String busNames = "";
	String busCarNos = "";
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScheduledBus studen = (ScheduledBus)busItems.get(position);
		// A null entry at the clicked position opens nothing.
		if(studen!=null){
			//点击班车跳转到班车详情
			Intent intent = new Intent(this, MyScheduledBusDetailsActivity.class);
			Bundle data = new Bundle();
			//当前组织机构ID
			data.putString("organid",organId);
			//所有定制的班车名称集
			data.putString("busnameItems", busNames);
			//所有定制的班车车牌号集
			data.putString("buscarnos", busCarNos);
			//所选班车的车牌号
			data.putString("buscarno", studen.getCarNo());
			data.putString("company", studen.getCompany());
			data.putString("scheduledBusName", studen.getBusName());
			// The row position travels as a string; for example, the third row sends "2".
			data.putString("position", position+"");

			intent.putExtras(data);
			startActivity(intent);
		}

    }
}
