/*
 * Lets the user change their password. submitPassword trims the three fields and runs the checks
 * in a fixed order, showing one toast for the first failure. Once all checks pass it starts
 * ChangePasswordTask with the stored user name, the old password and the URL. The task takes the
 * new password from the activity when it is constructed. It posts all three values and then shows
 * the server's message, closing the page only when the result is "success".
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.utils.HttpClientUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ModifypassActivity extends Activity implements View.OnClickListener{
	private Button submitButton;
	EditText oldPassEdit;
	EditText newPassEdit;
	EditText repeatPassEdit;
	private ImageView backButton;
	private SharedPreferences prefs;
	String userName;
	String newPass;
	private String oldPass;
	private String repeatPass;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_modifypass);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		initViews();
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		submitButton=(Button)findViewById(R.id.submitmodifypass);
		oldPassEdit=(EditText)findViewById(R.id.oldpass);
		newPassEdit=(EditText)findViewById(R.id.newpass);
		repeatPassEdit=(EditText)findViewById(R.id.repeatnewpass);
		backButton=(ImageView)findViewById(R.id.btn_title_back);
		// At submit, userName is read from this file, falling back to ""
		// if it is missing.
		prefs=getSharedPreferences("rempsw.xml",MODE_PRIVATE);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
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
	 * 点击提交按钮后的输入框非空和合法性的设置，通过后再调用联网方法修改密码
	 */
	private void submitPassword(){
		// Trimming means a field of only spaces counts as empty, and leading or trailing spaces
		// are never part of a password.
		newPass = newPassEdit.getText().toString().trim();
		oldPass = oldPassEdit.getText().toString().trim();
		repeatPass = repeatPassEdit.getText().toString().trim();
		userName = prefs.getString("userName", "");
		
		// Checks run in order: new empty, repeat empty, new and repeat differ, old empty, new
		// equals old. For new "abc" and repeat "abd" the mismatch toast is shown even if the old
		// field is also blank.
		if (TextUtils.isEmpty(newPass)) {
			Toast.makeText(this, R.string.inputnewpass,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(repeatPass)) {
			Toast.makeText(this, R.string.inputrepeatnewpass,
					Toast.LENGTH_SHORT).show();
		} else if (!newPass.equals(repeatPass)) {
			Toast.makeText(this, R.string.notequalenewpass,
					Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(oldPass)) {
			Toast.makeText(this, R.string.inputoldpass,
					Toast.LENGTH_SHORT).show();
		} else if (newPass.equals(oldPass)) {
			Toast.makeText(this, R.string.oldequalnew,
					Toast.LENGTH_SHORT).show();
		}else {
			// The new password is not an execute argument; the task's constructor copies newPass,
			// which was assigned at the top of this method.
			new ChangePasswordTask(ModifypassActivity.this).execute(
					userName, oldPass, AppConstants.MODIFY_PASSWORD_URL);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;

		case R.id.submitmodifypass:
			submitPassword();
			break;
		default:
			break;
		}
	}
	

	/**
	 * 提交修改: execute(用户名, 原密码, 地址), 新密码取页面的 newPass; 原密码由服务器核对,
	 * 成功后关闭页面, 否则提示服务器的信息
	 */
	static class ChangePasswordTask extends AsyncTask<String, Void, Map<String, Object>> {
		/**
		 * A weak reference lets a closed page be collected while the request runs; onPostExecute
		 * then returns without touching it.
		 */
		private final WeakReference<ModifypassActivity> activityRef;
		private final String newPass;

		ChangePasswordTask(ModifypassActivity activity) {
			activityRef = new WeakReference<ModifypassActivity>(activity);
			// Read once at construction, so later edits to the field do not change what is sent.
			newPass = activity.newPass;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, String> reqMap = new HashMap<String, String>();
			// 服务器把用户名放在 phone 里
			reqMap.put("phone", params[0]);
			reqMap.put("oldpass", params[1]);
			reqMap.put("password", newPass);
			return HttpClientUtils.commPostReqToServer(params[2], reqMap, activityRef.get());
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			ModifypassActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// No response, or a response with no "result" key, is reported as a network error
			// without showing any server text.
			if (result == null || result.get("result") == null) {
				Toast.makeText(activity, R.string.netexception, Toast.LENGTH_SHORT).show();
				return;
			}
			// The server's message is shown for both success and failure.
			Toast.makeText(activity, String.valueOf(result.get("message")), Toast.LENGTH_SHORT).show();
			// Only the exact string "success" closes the page; any other result leaves the form
			// open for another try.
			if ("success".equals(result.get("result"))) {
				activity.finish();
			}
		}
	}
}
