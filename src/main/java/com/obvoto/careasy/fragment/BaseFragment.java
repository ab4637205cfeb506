/*
 * Base for the app's fragments: it shows short toasts, starts activities and calls lazyLoad once
 * per instance after the activity is created and the view exists. The lazyLoaded flag stops later
 * onActivityCreated calls from loading again.
 */
package com.obvoto.careasy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 所有Fragment的基类: 提示与页面跳转
 */
public class BaseFragment extends Fragment {

    private boolean lazyLoaded;

    /** 视图建好后调用一次(子页面在此找控件、取数据) */
    protected void lazyLoad() {
    }

    /** 子页面初始化视图的钩子 (HistoryTaskFragment 在 initData 之后调用) */
    protected void initView() {
    }

    /**
     * Runs lazyLoad at most once per instance. If there is no view yet, nothing happens until a
     * later onActivityCreated call.
     */
    private void tryLazyLoad() {
        if (!lazyLoaded && getView() != null) {
            lazyLoaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLazyLoad();
    }

    public void showCustomToast(String text) {
        // A detached fragment has no activity, so the toast is dropped instead of failing.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String text) {
        showCustomToast(text);
    }

    public void showTip(String text) {
        showCustomToast(text);
    }

    public void showMessage(String text) {
        showCustomToast(text);
    }

    protected void openActivity(Class<?> cls) {
        openActivity(cls, null, 0);
    }

    /**
     * @param flags Intent 标志, 0 表示不设置
     */
    protected void openActivity(Class<?> cls, Bundle bundle, int flags) {
        // A flags value of 0 keeps the intent's default flags. Any other value replaces the flags
        // through setFlags rather than adding to them.
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (flags != 0) {
            intent.setFlags(flags);
        }
        startActivity(intent);
    }
}
