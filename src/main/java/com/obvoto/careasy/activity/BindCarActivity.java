package com.obvoto.careasy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.config.AppConstants;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

/**
 * 绑定车辆
 * 
 */
public class BindCarActivity extends Activity implements View.OnClickListener {
	EditText terNoEdit;
	EditText carNoEdit;
	EditText carJiaoHaoEdit;
	Button sendButton;
	private ImageView backButton;
	private boolean netAvailable;
	private String terNo;
	String carNo;
	private String carJiaoHao;
	LinearLayout boundLayout;
	TextView carNoView;
	/**
	 * Starts false, so the button binds until something marks the car as bound.
	 */
	boolean hasBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_bindcar);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		initViews();
		loadBoundCar();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Network state is taken once at creation and is reused by both the query and the submit.
		netAvailable = NetworkUtils.isNetworkAvailable(this);
		terNoEdit = (EditText) findViewById(R.id.et_terno);
		carNoEdit = (EditText) findViewById(R.id.et_carno);
		carJiaoHaoEdit = (EditText) findViewById(R.id.et_carjiaohao);
		sendButton = (Button) findViewById(R.id.btn_sendbind);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		boundLayout = (LinearLayout) findViewById(R.id.hasbind);
		carNoView = (TextView) findViewById(R.id.carNo);
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * go to check whether it has been bound
	 * 
	 */
	private void loadBoundCar() {
		if (netAvailable) {
			/** 请求从网络获取绑定信息 **/
			new QueryBoundCarTask(this)
					.execute(new String[] { AppConstants.QUERY_BOUND_CAR_URL });
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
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

	/**
	 * 提交绑定
	 */
	private void submitBind() {
		// The terminal and plate numbers are trimmed, but the third field is sent as typed and may
		// be empty.
		terNo = terNoEdit.getText().toString().trim();
		carNo = carNoEdit.getText().toString().trim();
		carJiaoHao = carJiaoHaoEdit.getText().toString();
		// Both fields are required even when the button will unbind.
		if (TextUtils.isEmpty(terNo)) {
			Toast.makeText(this, R.string.inputterno, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(carNo)) {
			Toast.makeText(this, R.string.inputcarnopl, Toast.LENGTH_SHORT)
					.show();
		} else if (netAvailable) {
			/** 已经绑定了车辆，点击绑定进行解绑操作 **/
			if (hasBound) {
				new UnbindCarTask(this).execute(new String[] { AppConstants.UNBIND_CAR_URL });
			} else {
				// The argument order is plate, terminal, third field, and then the URL last.
				new BindCarTask(this).execute(new String[] { carNo, terNo,
						carJiaoHao, AppConstants.BIND_CAR_URL });
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_sendbind:
			submitBind();
			break;
		default:
			break;
		}
	}

}
