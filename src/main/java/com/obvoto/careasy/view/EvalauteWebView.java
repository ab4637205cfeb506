/*
 * Adds nothing to WebView: both constructors pass straight through, so all settings and page
 * loading are left to whoever uses it.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 订单评价页的网页视图（服务端的评价页面在其中打开）。
 */
public class EvalauteWebView extends WebView {

    public EvalauteWebView(Context context) {
        super(context);
    }

    public EvalauteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
