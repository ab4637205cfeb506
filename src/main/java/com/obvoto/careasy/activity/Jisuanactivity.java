/*
 * Shows one company's cost list for a chosen period. onCreate first reads the company name,
 * company id, total cost and period flag from the launching intent. It then fills the header and
 * starts CostListTask with the page offset, company id and list URL. Pull-to-refresh resets the
 * offset to 0 and load-more advances it by 10; both re-run loadData, and refreshMode records which
 * gesture caused the load. openDetail copies a row's fields into a bundle for
 * JiesuanDetailActivity.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

public class Jisuanactivity extends Activity implements View.OnClickListener,
		XListViewListener {
	
	private ImageView backButton;
	XListView listView;
	TextView showText;
	List items;
	com.obvoto.careasy.adapter.maintenance.CarInfoAdapter carAdapter;
	private Intent intent;
	private Bundle extras;
	private boolean networkAvailable;
	/**
	 * Load cause: -1 before setup, 0 once initViews has run (first load), 2 after a
	 * pull-to-refresh, 1 after a load-more.
	 */
	int refreshMode = -1;
	/**
	 * Offset sent as the first task argument: 0 on the first load and on refresh, plus 10 per
	 * load-more, so the third page asks for offset 20.
	 */
	private int pageOffset = 0;
	LinearLayout layout1;
	LinearLayout layout2;
	private String companyId;
	String companyName;
	private String titleText;
	private TextView titleView;
	private String weekOrMonthFlag;
	private TextView lastPeriodView;
	private TextView totalMoneyView;
	String totalCost;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_jiesuan);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		// readIntent must run before initViews, because initViews calls equals on weekOrMonthFlag
		// and also reads totalCost and companyName. The launching intent must therefore carry
		// weekormonth_flag.
		readIntent();
		initViews();
		loadData();
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		networkAvailable = NetworkUtils.isNetworkAvailable(Jisuanactivity.this);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		listView = (XListView) findViewById(R.id.listView);
		showText = (TextView) findViewById(R.id.textViewshow);
		titleView = (TextView) findViewById(R.id.titlsnames);
		totalMoneyView=(TextView)findViewById(R.id.titlestrmoney);
		lastPeriodView=(TextView)findViewById(R.id.lastweektv);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		// "0" selects the last-week label and "1" the last-month label; any other value falls
		// through to the last-three-months label.
		if (weekOrMonthFlag.equals("0")) {
			lastPeriodView.setText(getResources().getString(R.string.lastweekmoneystr));
		} else if (weekOrMonthFlag.equals("1")) {
			lastPeriodView.setText(getResources().getString(R.string.lastmonthmoneystr));
		} else{
			lastPeriodView.setText(getResources().getString(R.string.lastthreemonthmoneystr));
		}
		// The total arrives as a string extra and is shown with a currency suffix string appended;
		// if the extra is absent, Java concatenation renders it as "null".
		totalMoneyView.setText(totalCost+getResources().getString(R.string.yuanstring));
		titleText = getString(R.string.feiyonglist) + "(" + companyName + ")";
		titleView.setText(titleText);
		titleView.setSingleLine(true);
		// For a marquee the view must be single-line with MARQUEE ellipsizing, and it only scrolls
		// while selected, hence setSelected(true) below.
		titleView.setEllipsize(null);
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setSingleLine(true);
		titleView.setSelected(true);
		// Marks the coming onCreate load as the first one, before any pull gesture can change the
		// mode.
		refreshMode = 0;
		setupListView();
		backButton.setOnClickListener(this);
	}

	/**
	 * 读取前一页跳转过来的数据
	 */
	private void readIntent() {
		intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				companyName = extras.getString("companyname");
				companyId = extras.getString("companyid");
				totalCost= extras.getString("totalcost");
				weekOrMonthFlag = extras.getString("weekormonth_flag");
			}
		}
	}

	/**
	 * 联网获取各个部门费用列表
	 */
	private void loadData() {
		// Network state is re-read on every load, so a connection that has dropped since initViews
		// is caught here.
		networkAvailable = NetworkUtils.isNetworkAvailable(Jisuanactivity.this);
		if (networkAvailable) {
			// Argument order matters to the task: offset as a string, then company id, then URL.
			new CostListTask(Jisuanactivity.this).execute(pageOffset + "",
					companyId, AppConstants.COST_LIST_URL);
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 跳转到结算单详情页面
	 * 
	 * @param position 点击位置
	 */
	final void openDetail(int position) {
		CarInfor carInfor = (CarInfor) carAdapter.getItem(position);
		Intent intent = new Intent(Jisuanactivity.this,
				JiesuanDetailActivity.class);
		Bundle bundle = new Bundle();
		// The getter feeding each key is used as it stands: car name text to "id", car plate to
		// "idenNo", plate number to "totalcost" and return address to "budan".
		bundle.putString("id", carInfor.getCarNameText());
		bundle.putString("idenNo", carInfor.getCarPlate());
		bundle.putString("companyname", companyName);
		bundle.putString("totalcost", carInfor.getPlateNumber());
		bundle.putString("budan", carInfor.getReturnAddress());
		intent.putExtras(bundle);
		startActivity(intent);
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
		default:
			break;
		}

	}
	
	/**
	 * 设置listView的属性和监听
	 */
	private void setupListView() {
		listView.setPullLoadEnable(true);
    	listView.setPullRefreshEnable(true);
    	listView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		pageOffset = 0;
		refreshMode = 2;
		loadData();
		// execute returns at once, so the pull header is closed right after the request starts,
		// not when data arrives.
		stopRefresh();
		
	}

	@Override
	public void onLoadMore() {
		// Moves to the next block of 10 rows; refreshMode 1 marks the load as an append.
		pageOffset += 10;
		refreshMode = 1;
		loadData();
		stopRefresh();
	}
	
	/**
	 * 停止刷新
	 */
	private void stopRefresh(){
		// Both the header and the footer are reset whichever gesture ran, and the "last refreshed"
		// text is set from a string resource.
		listView.stopRefresh();
    	listView.stopLoadMore();
    	listView.setRefreshTime(getResources().getString(R.string.ganggangstr));
	}
}
