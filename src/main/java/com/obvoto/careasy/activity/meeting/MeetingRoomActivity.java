/*
 * Hosts a React Native meeting-room screen inside a plain Activity. onCreate builds a
 * ReactInstanceManager and then asks the server for the user's role. Only when that reply maps to
 * a known role does launchReactApp start the "App" component with user data from the
 * "user_info_car" preferences and set it as content. Pause, resume, destroy and back-button events
 * are forwarded to the React instance, so JavaScript follows the host lifecycle.
 */
package com.obvoto.careasy.activity.meeting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.constant.Ipconfig;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.ToastUtils;
import com.microsoft.codepush.react.CodePush;

import java.util.HashMap;
import java.util.Map;

public class MeetingRoomActivity extends Activity implements DefaultHardwareBackBtnHandler {

	private ReactRootView reactRootView;
	private ReactInstanceManager reactInstanceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Developer support is off, so JavaScript comes from the bundle file CodePush resolves for
		// this asset name rather than from a development server.
		reactInstanceManager = ReactInstanceManager.builder()
				.setApplication(getApplication())
				.setCurrentActivity(this)
				.setBundleAssetName("meeting_room.android.bundle")
				.setJSMainModulePath("index")
				.addPackage(new com.facebook.react.shell.MainReactPackage())
				.addPackage(new CarEasyReactPackage())
				.addPackage(new com.beefe.picker.PickerViewPackage())
				.addPackage(new CodePush(AppConstants.deploymentKey,
						getApplicationContext(), false, Ipconfig.local("http://203.0.113.10:55620")))
				.setJSBundleFile(CodePush.getJSBundleFile("meeting_room.android.bundle"))
				.setUseDeveloperSupport(false)
				.setInitialLifecycleState(LifecycleState.RESUMED)
				.build();

		// The root view is created here but only set as content in launchReactApp, so the screen
		// stays blank until the role request returns a mapped role.
		reactRootView = new ReactRootView(this);
		checkUserRole(DialogUtils.getPrefs(this,"user_info_car"));
	}

	/**
	 * "model" is a JSON string, and its "is_server" field is itself a JSON string that is parsed a
	 * second time for "name". LOGISTICS gives 3 for a manager, 2 for a checker and 1 otherwise.
	 * MANAGE gives 10 when is_server's name is YES. Otherwise it gives 13 for a manager whose
	 * resultMap is exactly "{}", 12 for other managers and 11 for checkers. Every other case only
	 * shows a toast.
	 */
	public void checkUserRole(final SharedPreferences sp) {
		String authId = sp.getString("auth_id","");
		Map<String,String> params = new HashMap<>();
		params.put("authId",authId);

		HttpRequestTask task = new HttpRequestTask(this,null);
		task.setRequestType(0);
		task.setResultCallback(new HttpRequestTask.ResultCallback() {

			@Override
			public void onResult(Map<String, Object> result, Map<String, String> error) {
				// A null result ends here with nothing shown and no React app started; the error
				// map is not read.
				if (result != null) {
					String status = (String) result.get("result");
					String message = (String) result.get("message");

					if ("success".equals(status)) {
						String resultMessage = (String) result.get("model");
						Map<String,Object> map = JsonUtils.parseJsonToMap(resultMessage);

						String platformType = (String)map.get("platformType");  //后台API返回角色判别字段
						String resultMap = (String)map.get("resultMap");
						String isManager = (String)map.get("isManager");
						String isChecker = (String)map.get("isChecker");
						String isServerValue = (String)map.get("is_server");

						Map<String,Object> serverMap = JsonUtils.parseJsonToMap(isServerValue);
						String isServer = (String) serverMap.get("name");

						// Example: platformType "MANAGE", is_server name "NO", isManager "true"
						// and resultMap "{}" lead to identifierNo "13".
						if ("LOGISTICS".equals(platformType)) {
							// 如果是 物流平台
							if ("true".equals(isManager)) {
								//物流管理员
								launchReactApp(sp,"3");
							} else if ("true".equals(isChecker)) {
								// 物流审批人
								launchReactApp(sp,"2");
							} else {
								launchReactApp(sp,"1");
							}
						} else if ("MANAGE".equals(platformType)) {
							// 如果是 运管平台
							if ("YES".equals(isServer)) {
								launchReactApp(sp,"10");
							} else {
								if ("true".equals(isManager)) {
									//运管管理员
									if ("{}".equals(resultMap)) {
										launchReactApp(sp,"13");
									} else {
										launchReactApp(sp,"12");
									}
								} else if ("true".equals(isChecker)){
									//运管审批人
									launchReactApp(sp,"11");
								} else {
									//其他角色
									showToast("请联系管理员配置角色");
								}
							}
						} else {
							showToast("请联系管理员配置角色");
						}

					} else if ("fail".equals(status)) {
						showToast(message);

					} else {
						showToast("网络请求失败，请稍后重试");
					}
				}

			}
		});
		task.execute(ApiConstants.userRoleUrl, params);
	}

	/**
	 * Missing preference keys become empty strings, so every prop is present even for an
	 * incomplete login record.
	 */
	public void launchReactApp(SharedPreferences sp,String identifierNo) {
		String authId = sp.getString("auth_id","");
		String token = sp.getString("token","");
		String organId = sp.getString("organid","");
		String realName = sp.getString("realname","");
		String userId = sp.getString("id","");
		String phone = sp.getString("phone","");

		Bundle bundle = new Bundle();
		Bundle bundleGroup = new Bundle();

		bundle.putString("name", "MeetingRoom");
		bundle.putString("authId", authId);
		bundle.putString("token", token);

		bundle.putString("terminalType", "ANDROID");
		bundle.putString("organId", organId);
		bundle.putString("gongWuUserId", userId);
		bundle.putString("userRealName", realName);
		bundle.putString("phone", phone);

		bundle.putString("identifierNo", identifierNo);
		bundle.putString("isGoThroughGatewayRequest", "0");

		// Wrapping the values under "controllerData" means the JavaScript reads them as
		// props.controllerData rather than as top-level initial props.
		bundleGroup.putBundle("controllerData", bundle);

		reactRootView.startReactApplication(
				reactInstanceManager,
				"App",
				bundleGroup
		);

		setContentView(reactRootView);
	}

	public void showToast(String message) {
		ToastUtils.getInstance().showToast(getApplicationContext(), message);
	}

	/**
	 * React Native calls this when JavaScript does not consume a back press, falling back to the
	 * normal Activity behaviour.
	 */
	@Override
	public void invokeDefaultOnBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (reactInstanceManager != null) {
			reactInstanceManager.onHostPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (reactInstanceManager != null) {
			reactInstanceManager.onHostResume(this, this);
		}
	}

	/**
	 * Unmounting the root view after the host is destroyed releases the React component tree
	 * attached to it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (reactInstanceManager != null) {
			reactInstanceManager.onHostDestroy(this);
		}

		if (reactRootView != null) {
			reactRootView.unmountReactApplication();
		}
	}

	/**
	 * Back presses go to React first; the super call runs only if the manager was never built.
	 */
	@Override
	public void onBackPressed() {
		if (reactInstanceManager != null) {
			reactInstanceManager.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
