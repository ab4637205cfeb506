/*
 * Collects a login name and phone number and posts them to the password-recovery address, then
 * shows the server's message as a toast. Pressing send checks the network flag read at start and
 * that both fields are non-blank. It then starts a 45-second countdown that keeps the button
 * disabled before launching the background request. The countdown timer holds a strong reference
 * to the activity and is cancelled in onDestroy; the request task holds only a weak reference and
 * drops its result if the activity is gone.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.HttpClientUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 该Activity为找回密码。输入用户名和绑定的手机号码后提交请求
 * 
 */
public class PasswordGetActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton;// 返回
	private EditText loginNameEdit;// 用户名
	private EditText phoneEdit;// 电话

	Button sendPswButton;// 发送短信按钮
	/**
	 * Read once in initViews, so a connection that appears later is not noticed until the page is
	 * reopened.
	 */
	private boolean hasNetwork ;//网络

	private String loginName;//用户名
	private String phoneNumber;//手机号码
	/**
	 * Created once in initViews and restarted on each valid send.
	 */
	private PasswordCountDownTimer countDownTimer;//重复点击时间处理
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置不显示title
		setContentView(R.layout.car_easy_forgetpsw);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		initViews();
	}

	// 初始化，绑定控件
	private void initViews() {
		hasNetwork = NetworkUtils
				.isNetworkAvailable(this);
		backButton = (ImageButton) findViewById(R.id.btn_title_back);
		loginNameEdit = (EditText) findViewById(R.id.et_loginName);
		phoneEdit = (EditText) findViewById(R.id.et_phoneNum);
		sendPswButton = (Button) findViewById(R.id.btn_sendPsw);
		// 45000 ms with 1000 ms ticks gives about 45 updates before onFinish re-enables the
		// button.
		countDownTimer = new PasswordCountDownTimer(
				PasswordGetActivity.this, 45000L, 1000L);
		backButton.setOnClickListener(this);
		sendPswButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls that would touch the button of a
		// destroyed activity.
		countDownTimer.cancel();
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
	
	/** 发送密码 */
	private void sendPassword() {
		// Both values are trimmed, so input made only of spaces counts as empty.
		loginName = loginNameEdit.getText().toString().trim();
		phoneNumber = phoneEdit.getText().toString().trim();
		if (hasNetwork ) {
			if((!TextUtils.isEmpty(loginName))&&(!TextUtils.isEmpty(phoneNumber))){
				// The timer starts before the request and runs its full length whatever the
				// request returns.
				countDownTimer.start();
				SendPasswordTask sendPasswordTask = new SendPasswordTask(
				PasswordGetActivity.this);
	    		sendPasswordTask.execute(loginName,phoneNumber, AppConstants.SEND_PASSWORD_URL);
			}else{
				Toast.makeText(PasswordGetActivity.this, R.string.notnullnamephone, Toast.LENGTH_SHORT).show();
			}
    	} else {
			Toast.makeText(PasswordGetActivity.this,
					getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}
	
	// 按钮的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_title_back:
			finish();
			break;
		// 发送密码
		case R.id.btn_sendPsw:
			sendPassword();
			break;
		}
		
	}

	/** 发送按钮的倒计时: 计时中按钮不可点并显示剩余秒数, 结束后恢复 */
	static class PasswordCountDownTimer extends CountDownTimer {
		/**
		 * A strong reference; the cancel in onDestroy keeps the timer from acting on a finished
		 * activity.
		 */
		private final PasswordGetActivity activity;

		PasswordCountDownTimer(PasswordGetActivity activity, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			activity.sendPswButton.setEnabled(false);
			// Integer division drops the fraction: with 30999 ms left, the button shows 30
			// followed by the mills string.
			activity.sendPswButton.setText(millisUntilFinished / 1000 + activity.getString(R.string.mills));
		}

		@Override
		public void onFinish() {
			activity.sendPswButton.setEnabled(true);
			activity.sendPswButton.setText(R.string.sendpsw);
		}
	}

	/** 找回密码: execute(用户名, 手机号, 地址), 服务器核对两者后把新密码以短信发到该手机 */
	static class SendPasswordTask extends AsyncTask<String, Void, Map<String, Object>> {
		/**
		 * A weak reference, so a pending request does not keep a closed activity in memory.
		 */
		private final WeakReference<PasswordGetActivity> activityRef;

		SendPasswordTask(PasswordGetActivity activity) {
			activityRef = new WeakReference<PasswordGetActivity>(activity);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, String> reqMap = new HashMap<String, String>();
			reqMap.put("username", params[0]);
			reqMap.put("phone", params[1]);
			// The parameters are username, phone and address, in the order sendPassword passes
			// them. The activity handed to the HTTP helper may already be null if it was
			// collected.
			return HttpClientUtils.commPostReqToServer(params[2], reqMap, activityRef.get());
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			PasswordGetActivity activity = activityRef.get();
			// The activity is gone, so there is nothing to show the toast on.
			if (activity == null) {
				return;
			}
			// A null map or a missing "result" entry is treated as a network failure. Any other
			// result, success or not, shows the server's "message", and String.valueOf turns a
			// missing message into the text "null".
			if (result == null || result.get("result") == null) {
				Toast.makeText(activity, R.string.netexception, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, String.valueOf(result.get("message")), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
