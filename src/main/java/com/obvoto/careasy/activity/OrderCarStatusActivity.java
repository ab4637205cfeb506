/*
 * Shows the details of an unfinished order from intent extras and loads its progress list.
 * onCreate looks up the views, binds the extras, then starts a load gated by the network flag read
 * at start. With the "flag" extra set, the start date shows the delivery-time extra and the place
 * views are filled by geocode tasks from the encoded points. Without it, the place views show the
 * driver name and phone, and the start date keeps the parcel's getCarOwner text. Clicks close the
 * page, reload the progress, open the fee page or dial a stored number.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.CallUtil;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.List;

/**
 * 此类为未完成订车的详细信息
 * 
 */
public class OrderCarStatusActivity extends Activity implements View.OnClickListener {
	/**
	 * Sampled once in initViews; the refresh button loads without checking it again.
	 */
	private boolean hasNetwork;//网络是否连接
	private ImageView backImageView;//返回图标
	private LinearLayout refreshLayout;//刷新按钮
	private ListView listView;//listview列表
	private OrderStatusProgressAdapter progressAdapter;
	private TextView applyNoView;// 申请单号
	private TextView startDateView;// 开始时间
	private TextView userPersonView;// 用车人
	private TextView userPersonPhoneView;// 申请人电话
	private TextView userPersonUnitView;// 用车人单位
	/**
	 * Raw list that is never assigned here; it is package-visible so code elsewhere in the package
	 * can set it before refreshProgressList reads it.
	 */
	List progressList;// 该集合为返回的进度信息列表
	TextView upLocationView;// 出发地
	TextView downLocationView;// 停止点
	private TextView reasonView;// 用车事由
	private TextView applyTimeView;// 申请时间
	private TextView moneyView;// 费用
	private LinearLayout feeDetailsLayout;// 费用明细
	private LinearLayout feeDetailLayout;// 费用明细区域
	private LinearLayout callApplyPhoneLayout;// 申请人的电话
	private LinearLayout callUsePhoneLayout;// 用车人电话
	private TextView userCarPersonView;// 用车人对应的View
	private TextView userPhoneView;
	private Intent intent;
	private Bundle extras;
	private String idenNo;// 申请单号
	private String applyId;// 申请单Id
	/**
	 * getBoolean defaults to false, so a missing key selects the driver-name path.
	 */
	private boolean flag;// 标识
	/**
	 * Compared with "5" to decide whether the fee area is shown; a null value throws at that
	 * comparison.
	 */
	private String carStatus;// 申请状态
	private String startPoint;// 出发点
	private String endPoint;// 停止点
	private String applyPhone;// 申请人的电话
	private String usePhone;// 用车人的电话
	private String feeMoney;// 订单费用
	/**
	 * Shown as the start date only when flag is true.
	 */
	private String jiaoCheTime;// 交车时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		setContentView(R.layout.car_easy_order_carstatus);
		AppManager.getInstance().addActivity(this);// 将当前的Activity进行管理
		ActivityRegistry.getInstance().addActivity(this);
		initViews();
		bindIntentData();// 绑定意图
		checkNetworkAndLoad();// 判断时候进行数据请求的加载
	}

	// 初始化控件
	private void initViews() {
		hasNetwork = NetworkUtils
				.isNetworkAvailable(this);
		backImageView = (ImageView) findViewById(R.id.btn_title_back);
		refreshLayout = (LinearLayout) findViewById(R.id.refresh);
		listView = (ListView) findViewById(R.id.listView);
		applyNoView = (TextView) findViewById(R.id.applyno);
		startDateView = (TextView) findViewById(R.id.startDate);
		userPersonView = (TextView) findViewById(R.id.userperson);
		userPersonPhoneView = (TextView) findViewById(R.id.userpersonphone);
		userPersonUnitView = (TextView) findViewById(R.id.userpersondanwei);
		upLocationView = (TextView) findViewById(R.id.uplocation);
		downLocationView = (TextView) findViewById(R.id.downlocation);
		reasonView = (TextView) findViewById(R.id.reason);
		// The label beside the start date; bindIntentData switches its text between two string
		// resources depending on flag.
		applyTimeView = (TextView) findViewById(R.id.applytimejiaoche);
		moneyView = (TextView) findViewById(R.id.money);
		feeDetailsLayout = (LinearLayout) findViewById(R.id.feedetailslayout);
		feeDetailLayout = (LinearLayout) findViewById(R.id.layoutfeedetail);
		userCarPersonView = (TextView) findViewById(R.id.usercarperson);
		userPhoneView = (TextView) findViewById(R.id.userphone);
		callApplyPhoneLayout = (LinearLayout) findViewById(R.id.callshenqingphone);
		callUsePhoneLayout = (LinearLayout) findViewById(R.id.callusephone);
		backImageView.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);
		feeDetailsLayout.setOnClickListener(this);
		callApplyPhoneLayout.setOnClickListener(this);
		callUsePhoneLayout.setOnClickListener(this);
	}

	/**
	 * 绑定意图
	 */
	private void bindIntentData() {
		intent = getIntent();
		// With no intent or no extras the views stay empty and applyId stays null, but
		// checkNetworkAndLoad still starts a load with it.
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				idenNo = extras.getString("idenNo");
				applyId = extras.getString("applyId");
				flag = extras.getBoolean("flag");
				startPoint = extras.getString("startpoint");// 出发点
				endPoint = extras.getString("endpoint");
				feeMoney = extras.getString("feemoney"); // 费用
				jiaoCheTime = extras.getString("jiaochetime");
				// 获取车辆对象
				CarInfor carInfor = (CarInfor) extras
						.getParcelable("carStatus");
				carStatus = carInfor.getCarId();
				this.applyNoView.setText(idenNo + "");// 申请单号
				// This stays the final start-date text unless flag is true.
				startDateView.setText(carInfor.getCarOwner() + "");
				userPersonView.setText(carInfor.getSeatCount() + "");
				reasonView.setText(carInfor.getCarYear() + "");
				// Driver name and phone are read in every case but shown, in the place views, only
				// when flag is false.
				String driverName = carInfor.getDriverName();
				String driverPhone = carInfor.getDriverPhone();
				String cancelReason = carInfor.getCancelReason();
				usePhone=carInfor.getRemark();
				// 用车人
				if (TextUtils.isEmpty(cancelReason)||"null".equals(cancelReason)) {
					userCarPersonView.setText(carInfor.getSeatCount());
				} else {
					userCarPersonView.setText(cancelReason);
				}
				
				if (TextUtils.isEmpty(usePhone)||"null".equals(usePhone)) {
					userPhoneView.setText(getResources().getString(R.string.nullstr));
				} else {
					userPhoneView.setText(carInfor.getRemark());
				}
				if (carStatus.equals("5")) {
					feeDetailLayout.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(feeMoney)||"null".equals(feeMoney)) {
						moneyView.setText("0");
					} else {
						moneyView.setText(feeMoney);
					}
				}
				if (flag == true) {
					// The label and the time change together, so the start date is always shown
					// under the matching caption.
					applyTimeView.setText(R.string.yujijiaochestrtime);
					if (TextUtils.isEmpty(jiaoCheTime)||"null".equals(jiaoCheTime)) {
						startDateView.setText("");
					} else {
						startDateView.setText(jiaoCheTime);
					}
					// An empty start point shows the empty-string resource; unlike the
					// completed-order page, there is no fallback extra here.
					if (TextUtils.isEmpty(startPoint)||"null".equals(startPoint)) {
						upLocationView.setText(getResources().getString(R.string.nullstr));
					} else {
						// The point must contain '|'. For example, "A|B" gives ["A","B"], and the
						// task receives "B" and then "A"; without a separator, index 1 is out of
						// bounds.
						String[] startarray = startPoint.split("\\|");
						StatusStartPointGeocodeTask statusStartPointGeocodeTask = new StatusStartPointGeocodeTask(
								OrderCarStatusActivity.this);
						statusStartPointGeocodeTask.execute(startarray[1],
								startarray[0]);
					}
					if (TextUtils.isEmpty(endPoint)||"null".equals(endPoint)) {
						downLocationView.setText(getResources().getString(R.string.nullstr));
					} else {
						// Uses the same encoding as the start point, with the second part passed
						// first.
						String[] endarray = endPoint.split("\\|");
						StatusEndPointGeocodeTask statusEndPointGeocodeTask = new StatusEndPointGeocodeTask(
								OrderCarStatusActivity.this);
						statusEndPointGeocodeTask.execute(endarray[1],
								endarray[0]);
					}
				} else {
					// The place views are reused for the driver name and phone on this path.
					applyTimeView.setText(R.string.applytime);
					if (TextUtils.isEmpty(driverName)||"null".equals(driverName)) {
						upLocationView.setText(getResources().getString(R.string.nullstr));
					} else {
						upLocationView.setText(driverName);
					}
					if (TextUtils.isEmpty(driverPhone)||"null".equals(driverPhone)) {
						downLocationView.setText(getResources().getString(R.string.nullstr));
					} else {
						downLocationView.setText(driverPhone);
					}
				}
				String fuelType = carInfor.getFuelType();
				// Stored for the applicant dial button as read, even when the view falls back to
				// the empty-string resource.
				applyPhone=carInfor.getTripPurpose();
				if (TextUtils.isEmpty(applyPhone)||"null".equals(applyPhone)) {
					userPersonPhoneView.setText(getResources().getString(R.string.nullstr));
				} else {
					userPersonPhoneView.setText(applyPhone);
				}
				if (TextUtils.isEmpty(fuelType)||"null".equals(fuelType)) {
					userPersonUnitView.setText(getResources().getString(R.string.nullstr));
				} else {
					userPersonUnitView.setText(fuelType);
				}				
			}
		}
	}

	// 判断是否加载数据
	private void checkNetworkAndLoad() {
		if (hasNetwork) {
			loadOrderProgress();// 加载订单进度
		} else {
			Toast.makeText(OrderCarStatusActivity.this,
					getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	// 加载订单的进度
	private void loadOrderProgress() {
		// Every call creates and executes a new task; earlier ones are not cancelled.
		StatusOrderLoadTask completeOrderLoadTask = new StatusOrderLoadTask(
				OrderCarStatusActivity.this);
		completeOrderLoadTask.execute(applyId, AppConstants.ORDER_PROGRESS_URL);
	}

	// 更新进度列表
	final void refreshProgressList() {
		progressAdapter = new OrderStatusProgressAdapter(
				OrderCarStatusActivity.this, OrderCarStatusActivity.this,
				progressList);
		listView.setAdapter(progressAdapter);
		listView.setSelection(progressList.size());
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
		case R.id.refresh:
			loadOrderProgress();
			break;
		case R.id.feedetailslayout:
			openFeeDetail();
			break;
		case R.id.callshenqingphone:
			// Dials the stored value as is, which may be null or "null".
			CallUtil.dial(0, applyPhone,OrderCarStatusActivity.this);
			break;
		case R.id.callusephone:
			CallUtil.dial(0, usePhone,OrderCarStatusActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends applyId and the raw feemoney extra, not the "0" that is displayed for an empty fee.
	 */
	private void openFeeDetail() {
		Intent intent = new Intent(OrderCarStatusActivity.this,
				FeeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("applyId", applyId);
		bundle.putString("fee", feeMoney);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
