/*
 * Shows the details of one order taken from the caller's intent extras and loads its progress list
 * from the server. onCreate runs initViews, bindIntentData and checkNetworkAndLoad in that order:
 * the views must be looked up before the extras are written into them, and the network flag read
 * in initViews decides whether the first load runs. Place text comes either straight from the
 * extras or from geocode tasks started with the "startpoint"/"endpoint" values. Clicks close the
 * page, reload the progress, open the fee page or dial one of two stored phone numbers.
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
 * 该类为已完成的订车状态类，查看已完成的订车及费用信息
 * 
 */
public class OrderCarCompleteStatusActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Read once in initViews, so a connection change after start has no effect; only the first
	 * load checks it, and the refresh button does not.
	 */
	private boolean hasNetwork;//网络是否连接
	private ImageView backImageView;//返回按钮
	private LinearLayout refreshLayout;//刷新
	private ListView listView;//进度列表
	private OrderCompleteProgressAdapter progressAdapter;//进度适配器
	private TextView applyNoView;//申请单号	
	private TextView startDateView;//开始日期
	private TextView endDateView;//结束日期
	private TextView userPersonView;//用车人
	private TextView userPersonPhoneView;//申请人手机
	private TextView userPersonUnitView;//用车人单位
	/**
	 * Raw list that is never assigned in this class; it is package-visible, so other code in the
	 * package can set it before refreshProgressList runs.
	 */
	List progressList;//进度信息列表
	TextView upLocationView;//出发地地址
	TextView downLocationView;//目的地
	private TextView reasonView;//用车事由
	private TextView moneyView;//费用合计
	private LinearLayout feeDetailsLayout;//费用明细
	private LinearLayout feeDetailLayout;//费用明细区域
	private LinearLayout callApplyPhoneLayout;//申请人手机号
	private LinearLayout callUsePhoneLayout;//用车人联系电话
	private TextView userCarPersonView;
	private TextView userPhoneView;
	private Intent intent;
	private Bundle extras;
	private String idenNo;//订单号
	private String applyId;//申请单号
	/**
	 * Holds the parcel's getCarId value and is compared with "5" to decide whether the fee area is
	 * shown.
	 */
	private String carStatus;//车辆状态
	private String startPoint;//出发地地址
	private String endPoint;//目的地
	private String feeMoney;//费用
	private String startTime;//开始日期
	private String endTime;
	/**
	 * Only the value "1" makes the flag branch use the plain "uplocation"/"downlocation" extras
	 * instead of geocoding the encoded points.
	 */
	private String budanFlag;
	private String upLocation;//出发地
	private String downLocation;//目的地
	/**
	 * applyPhone and usePhone are dialled as stored, so they can still be null or "null" even when
	 * the view shows the empty-string resource.
	 */
	private String applyPhone;//申请人电话
	private String usePhone;//用车人电话
	/**
	 * getBoolean returns false when the "flag" key is missing, so the non-flag path is the
	 * default.
	 */
	private boolean flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_order_carcompletestatus);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		// Must run before bindIntentData, which writes into these views and would otherwise
		// dereference null fields.
		initViews();
		bindIntentData();
		checkNetworkAndLoad();
	}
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
		reasonView=(TextView) findViewById(R.id.reason);
		moneyView=(TextView) findViewById(R.id.money);
		feeDetailsLayout=(LinearLayout) findViewById(R.id.feedetailslayout);
		feeDetailLayout=(LinearLayout) findViewById(R.id.layoutfeedetail);
		userCarPersonView = (TextView) findViewById(R.id.usercarperson);
		userPhoneView = (TextView) findViewById(R.id.userphone);
		endDateView = (TextView) findViewById(R.id.endDate);
		callApplyPhoneLayout = (LinearLayout) findViewById(R.id.callshenqingphone);
		callUsePhoneLayout = (LinearLayout) findViewById(R.id.callusephone);
		backImageView.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);
		feeDetailsLayout.setOnClickListener(this);
		callApplyPhoneLayout.setOnClickListener(this);
		callUsePhoneLayout.setOnClickListener(this);
	}
//绑定意图所带的数据
	private void bindIntentData() {
		intent = getIntent();
		// With no intent or no extras nothing is filled in and applyId stays null, yet
		// checkNetworkAndLoad still starts the progress load with it.
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				budanFlag=extras.getString("budan");
				upLocation=extras.getString("uplocation");
				downLocation=extras.getString("downlocation");
				startTime=extras.getString("starttime");
				endTime=extras.getString("endtime");
				idenNo = extras.getString("idenNo");
				applyId = extras.getString("applyId");
				flag = extras.getBoolean("flag");
				startPoint = extras.getString("startpoint");//出发地址
				endPoint = extras.getString("endpoint");//目的地
				feeMoney = extras.getString("feemoney"); //费用
				startTime=extras.getString("starttime");
				// 获取车辆对象
				CarInfor carInfor = (CarInfor) extras
						.getParcelable("carStatus");
				carStatus = carInfor.getCarId();
				applyNoView.setText(idenNo + "");//申请单号
				// This is temporary text: the last setText of this method always replaces it with
				// the starttime extra.
				startDateView.setText(carInfor.getCarOwner() + "");
				userPersonView.setText(carInfor.getSeatCount() + "");
				reasonView.setText(carInfor.getCarYear() + "");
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
				// equals is called on carStatus, so a null car id throws here. The fee area keeps
				// its layout visibility unless the id is exactly "5", and an empty fee then shows
				// "0".
				if (carStatus.equals("5")) {
					feeDetailLayout.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(feeMoney)||"null".equals(feeMoney)) {
						moneyView.setText("0");
					} else {
						moneyView.setText(feeMoney);
					}
				}
				// With flag set, the places come from the encoded points or from the
				// uplocation/downlocation extras; without it they come only from those extras.
				if (flag==true) {
					if (TextUtils.isEmpty(startTime)||"null".equals(startTime)) {//开始时间
						startDateView.setText("");
					} else {
						startDateView.setText(startTime);
					}
					// Any budan value other than "1", including null, geocodes the start point
					// when one is present.
					if (TextUtils.isEmpty(budanFlag)||!"1".equals(budanFlag)) {//申请人是否为补单
						if (TextUtils.isEmpty(startPoint)||"null".equals(startPoint)) {//出发地地址
							if (TextUtils.isEmpty(upLocation)||"null".equals(upLocation)) {
								upLocationView.setText(getResources().getString(R.string.nullstr));
							} else {
								upLocationView.setText(upLocation);
							}
						} else {
							// The point must contain a '|'. For example, "A|B" splits into
							// ["A","B"] and the task receives "B" and then "A"; without a
							// separator, index 1 does not exist and the access throws.
							String[] startarray = startPoint.split("\\|");
							// upLocationView is not set on this path and keeps its layout text
							// until the task writes to it.
							CompleteStartPointGeocodeTask completeStartPointGeocodeTask = new CompleteStartPointGeocodeTask(
									OrderCarCompleteStatusActivity.this);
							completeStartPointGeocodeTask.execute(startarray[1],
									startarray[0]);
						}
						
					}else{
						if (TextUtils.isEmpty(upLocation)||"null".equals(upLocation)) {
							upLocationView.setText(getResources().getString(R.string.nullstr));
						} else {
							upLocationView.setText(upLocation);
						}
						
					}
					if (TextUtils.isEmpty(budanFlag)||!"1".equals(budanFlag)) {//申请人是否为补单	
						if (TextUtils.isEmpty(endPoint)||"null".equals(endPoint)) {
							if (TextUtils.isEmpty(downLocation)||"null".equals(downLocation)) {
								downLocationView.setText(getResources().getString(R.string.nullstr));
							} else {
								downLocationView.setText(downLocation);
							}
						} else {
							// Uses the same encoding as the start point: the second part is passed
							// first.
							String[] endarray = endPoint.split("\\|");
							CompleteEndPointGeocodeTask completeEndPointGeocodeTask = new CompleteEndPointGeocodeTask(
									OrderCarCompleteStatusActivity.this);
							completeEndPointGeocodeTask.execute(endarray[1],
									endarray[0]);
						}
						
					}else{
						if (TextUtils.isEmpty(downLocation)||"null".equals(downLocation)) {
							downLocationView.setText(getResources().getString(R.string.nullstr));
						} else {
							downLocationView.setText(downLocation);
						}
						
					}
					
				} else {
					// Without flag, the encoded points are ignored even when they are present.
					if (TextUtils.isEmpty(upLocation)||"null".equals(upLocation)) {//出发地信息为null
						upLocationView.setText(getResources().getString(R.string.nullstr));
					} else {
						upLocationView.setText(upLocation);
					}
					if (TextUtils.isEmpty(downLocation)||"null".equals(downLocation)) {//目的地为null
						downLocationView.setText(getResources().getString(R.string.nullstr));
					} else {
						downLocationView.setText(downLocation);
					}
				}
				//用车人单位
				String fuelType = carInfor.getFuelType();
				//申请人电话
				applyPhone=carInfor.getTripPurpose();
				if (TextUtils.isEmpty(applyPhone)||"null".equals(applyPhone)) {
					userPersonPhoneView.setText(getResources().getString(R.string.nullstr));
				} else {
					userPersonPhoneView.setText(applyPhone);
				}
				//设置用车人单位
				if (TextUtils.isEmpty(fuelType)||"null".equals(fuelType)) {
					userPersonUnitView.setText(getResources().getString(R.string.nullstr));
				} else {
					userPersonUnitView.setText(fuelType);
				}	
				// This runs last, so the start date always ends up as the starttime extra, blank
				// when starttime is null or "null". It replaces the earlier getCarOwner text and
				// the flag branch's text.
				startDateView.setText(TextUtils.isEmpty(startTime)||"null".equals(startTime) ? "" : startTime);//开始时间
				// endTime is set unchecked: a null extra shows as empty, while the text "null" is
				// shown literally.
				endDateView.setText(endTime);//结束时间
			}
		}
	}
	//判断有没有网络加载数据
	private void checkNetworkAndLoad() {
		// Without a network at start, only a toast is shown; the refresh button can still trigger
		// a load later.
		if (hasNetwork) {
			loadOrderProgress();
		} else {
			Toast.makeText(OrderCarCompleteStatusActivity.this,
					getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}
	//加载订单进度
	private void loadOrderProgress() {
		// Creates and executes a new task on every call; nothing cancels a task that is still
		// running, so repeated refresh clicks queue several loads.
		CompleteOrderLoadTask completeOrderLoadTask = new CompleteOrderLoadTask(
				OrderCarCompleteStatusActivity.this);
		completeOrderLoadTask.execute(applyId, AppConstants.ORDER_PROGRESS_URL);
	}
	//更新进度列表
	final void refreshProgressList() {
		progressAdapter = new OrderCompleteProgressAdapter(
				OrderCarCompleteStatusActivity.this,
				OrderCarCompleteStatusActivity.this, progressList);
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
			// Dials whatever applyPhone holds, including null or "null" when the parcel field was
			// empty.
			CallUtil.dial(0, applyPhone,OrderCarCompleteStatusActivity.this);
			break;
		case R.id.callusephone:
			CallUtil.dial(0, usePhone,OrderCarCompleteStatusActivity.this);
			break;
		}
	}

	/**
	 * Passes applyId and the raw feemoney extra; the "0" shown for an empty fee is not what is
	 * sent to the fee page.
	 */
	private void openFeeDetail() {
		Intent intent = new Intent(OrderCarCompleteStatusActivity.this,
				FeeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("applyId", applyId);
		bundle.putString("fee", feeMoney);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
