/*
 * Base for the app's pages. Every toast helper funnels into showCustomToast, which shows a short
 * Toast, and the resource-id overloads resolve the string first. All openActivity overloads end in
 * the three-argument form, and returnToLogin brings LoginActivity forward and finishes the caller.
 */
package com.obvoto.careasy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 所有页面的基类: 提示与页面跳转
 */
public class BaseActivity extends FragmentActivity {

    /** 子页面在 onCreate 前置为 false 表示自定窗口样式/不要标题(本类不再据此处理) */
    protected boolean defaultWindowStyle = true, showTitle = true;

    public void showCustomToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        showCustomToast(text);
    }

    public void showMessage(String text) {
        showCustomToast(text);
    }

    public void showCustomToast(int resId) { showCustomToast(getString(resId)); }

    public void showToastRes(int resId) { showCustomToast(getString(resId)); }

    public void showMessageRes(int resId) { showCustomToast(getString(resId)); }

    public void showToast(int resId) { showCustomToast(getString(resId)); }

    public void showTip(String text) { showCustomToast(text); }

    public void showMessageText(String text) {
        showCustomToast(text);
    }

    /** 回到登录界面 (退出登录后), 关闭当前页面 */
    public static void returnToLogin(android.app.Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and closes every
        // page above it, rather than stacking a new login page.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    protected void openActivity(Class<?> cls) {
        openActivity(cls, null, 0);
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        openActivity(cls, bundle, 0);
    }

    /**
     * @param flags Intent 标志, 0 表示不设置
     */
    protected void openActivity(Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // setFlags replaces the intent's flags rather than adding to them; a value of 0 leaves the
        // intent as built.
        if (flags != 0) {
            intent.setFlags(flags);
        }
        startActivity(intent);
    }
}
