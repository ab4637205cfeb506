/*
 * Exposes to React Native JavaScript, under the module name "YFRNViewController", a single method
 * that finishes whichever Android activity is currently hosting the React screen.
 */
package com.obvoto.careasy.activity.meeting;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class CarEasyReactNativeModule extends ReactContextBaseJavaModule{

	public CarEasyReactNativeModule(ReactApplicationContext reactContext) {
		// 构造函数带1个参数
		super(reactContext);
	}

	@Override
	public String getName() {
		// 获取Module名称
		return "YFRNViewController";
	}

	@ReactMethod // 一定要加上才可以导出到js
	public void backToNativeController() {
		getCurrentActivity().finish();
	}

}
