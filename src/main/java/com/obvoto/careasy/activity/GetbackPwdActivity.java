/*
 * Runs the password-recovery screen. The user enters a real name and phone number, requests an SMS
 * code, then submits name, phone and code. The code button checks the inputs, posts the phone and
 * name, and starts a one-minute countdown that keeps the button locked. The finish button checks
 * all three fields and asks for confirmation before posting. Both requests report back through
 * postFormComplete, and the countdown timer is the only state shared between calls.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码
 */
public class GetbackPwdActivity extends BaseActivity implements
		View.OnClickListener, HttpPostAsyncTask.PostFormCompleteListener {

	private EditText et_phone;
	private EditText et_realname;
	private EditText et_validate;
	private Button bt_getbackpwd;
	private Button bt_getValidate;
	/**
	 * Countdown started by setTimer; null when none is running, and kept so it can be cancelled on
	 * restart or destroy.
	 */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_driver_getbackpwd);
		initView();
		initTitle();
		initData();
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_realname = (EditText) findViewById(R.id.et_realname);
		bt_getbackpwd = (Button) findViewById(R.id.btn_getbackpwd);
		bt_getbackpwd.setOnClickListener(this);
		bt_getValidate = (Button) findViewById(R.id.btn_getvalidate);
		bt_getValidate.setOnClickListener(this);
		et_validate = (EditText) findViewById(R.id.et_validate);
	}

	private void initTitle() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.actionbar_title);
		tv_title.setText(getResources().getString(R.string.getbackpwd));
		Button bt_back = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_title_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private void initData() {

	}

	private void setTimer() {
		// Cancels any earlier countdown before starting a new one, so two timers never write to
		// the button at once.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// The code request is sent before the countdown starts, and the countdown does not wait
		// for the server reply.
		sendPhone();
		// 60000 ms in total with a tick every 1000 ms, so the label counts down in whole seconds
		// from about 60.
		timer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				bt_getValidate.setText(millisUntilFinished / 1000
						+ getString(R.string.mills));
				// Disabling on every tick keeps the button locked for the whole minute, so a new
				// code cannot be requested until onFinish.
				bt_getValidate.setEnabled(false);
				bt_getValidate.setBackgroundColor(getResources().getColor(
						R.color.gray_btn_bg_color));
			}

			@Override
			public void onFinish() {
				// Restores the button's enabled state, label and drawable once the minute is over.
				bt_getValidate.setEnabled(true);
				bt_getValidate.setText(getString(R.string.getvaldate));
				bt_getValidate.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.login_button_select));
			}
		};
		timer.start();

	}

	/**
	 * Checks run in order: name and phone present, code present, phone format. Each tap shows at
	 * most one toast, and the confirmation dialog appears only when all checks pass.
	 */
	private void validate() {
		if (ActivityUtils.isEditTextEmpty(et_realname) || ActivityUtils.isEditTextEmpty(et_phone)) {
			showCustomToast(ActivityUtils.getString(this,
					R.string.getpwdvalidate));
		} else if (ActivityUtils.isEditTextEmpty(et_validate)) {
			showCustomToast(getString(R.string.emptyvalidate));
		} else if (!isMobileNO(et_phone.getText().toString())) {
			showCustomToast(getString(R.string.phonepattern));
		} else {
			findbackPwdtDialog();
		}
	}

	private void findbackPwdtDialog() {

		ActivityUtils.getBuilderSubmit(this, getString(R.string.getbackpwd), new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// The reset request is posted only on confirm; the cancel button just closes the
				// dialog.
				execute(et_realname.getText().toString(), et_phone.getText()
						.toString(), et_validate.getText().toString());
				sweetAlertDialog.dismiss();

			}
		}, new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();

			}
		}, getString(R.string.ok), getString(R.string.cancel),
		getString(R.string.getbackpwdhint1), 3);
	}

	/**
	 * Accepts exactly 11 digits starting with 1, so "13800000000" matches, while "1380000000" (10
	 * digits) and "23800000000" do not.
	 */
	private static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((1[0-9]))\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Uses the same checks as validate except the code field. A passing tap both sends the code
	 * request and starts the countdown through setTimer.
	 */
	private void getValidate() {
		if (ActivityUtils.isEditTextEmpty(et_realname)) {
			showCustomToast(getString(R.string.emptyname));
		} else if (ActivityUtils.isEditTextEmpty(et_phone)) {
			showCustomToast(getString(R.string.emptyphne));
		} else if (!isMobileNO(et_phone.getText().toString())) {
			showCustomToast(getString(R.string.phonepattern));
		}else{
			setTimer();

		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getvalidate:// 获取验证码
			getValidate();

			break;
		case R.id.btn_getbackpwd:// 完成
			validate();
			break;
		default:
			break;
		}
	}

	private void sendPhone() {

		Map<String, String> reqParmMap = new HashMap<String, String>();
		// The code request sends the phone and name under the keys sendphone and username. The
		// reset request uses realname, phone and code instead.
		reqParmMap.put("sendphone", et_phone.getText().toString());
		reqParmMap.put("username", et_realname.getText().toString());
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		Log.e("gac", "Request Message");
		commAsyncTask.setShowDialog(0);
		commAsyncTask.setPostCompleteListener(this);
		commAsyncTask
				.execute(Constant.SEND_MSG_CODE_URL, reqParmMap);
	}

	private void execute(String realname, String phone, String validate) {
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("realname", realname);
		reqParmMap.put("phone", phone);
		reqParmMap.put("code", validate);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		Log.e("gac", "Request Message");
		commAsyncTask.setShowDialog(0);
		commAsyncTask.setPostCompleteListener(this);
		commAsyncTask.execute(Constant.FORGET_PASSWORD_URL, reqParmMap);
	}

	@Override
	public void postFormComplete(Map<String, Object> resultMap,
			Map<String, String> reqParmMap) {
		// The result map must hold message and result entries, and the message text is shown
		// whatever the result is.
		String message = resultMap.get("message").toString();
		if (resultMap.get("result").equals("success")) {
			showCustomToast(message);
		} else {
			showCustomToast(message);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer here keeps onTick and onFinish from touching the button after the
		// activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

}
