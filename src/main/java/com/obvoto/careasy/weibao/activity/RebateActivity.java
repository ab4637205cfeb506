/*
 * Shows a full-width panel pinned to the bottom of the screen, with a title and message taken from
 * the launching intent, and closes when the sure button is tapped. onCreate prepares the window,
 * inflates the layout, binds views with ButterKnife and fills the texts. onAttachedToWindow then
 * resizes the window once it exists.
 */
package com.obvoto.careasy.weibao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.view.btn.BigButton;

public class RebateActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_msg)
    TextView tvMsg;
    @Bind(R.id.sure)
    BigButton sure;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    private String title = "";
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyBaseStyle = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_bid_bottom_rebate_weibao);
        ButterKnife.bind(this);
        // Posting defers the scroll until after layout, so the panel opens scrolled to its top.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        fillTexts();
    }

    private void fillTexts() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        message = intent.getStringExtra("msg");
        // Missing extras give null, which isEmpty treats as empty; the literal text "null" is also
        // skipped, and in both cases the layout's default text stays.
        if(!TextUtils.isEmpty(title) && !TextUtils.equals("null",title)){
            tvTitle.setText(title);
        }
        if(!TextUtils.isEmpty(message) && !TextUtils.equals("null",message)){
            tvMsg.setText(message);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window win = this.getWindow();
        // Clearing the decor padding lets the panel touch both screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度占满屏幕
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度自适应
        lp.gravity = Gravity.BOTTOM;//座位底部
        win.setAttributes(lp);
    }

    @OnClick(R.id.sure)
    public void onClick() {
        finish();
    }
}
