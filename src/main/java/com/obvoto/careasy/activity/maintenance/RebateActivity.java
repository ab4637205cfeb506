/*
 * Shows a full-width, bottom-docked, dialog-style screen whose title and message come from the
 * launching intent and which closes when its confirm button is pressed. onCreate sets the layout,
 * binds the views, queues a scroll to the top and fills in the texts. The views must be bound
 * before loadTitleAndMessage runs, because it writes to them. onAttachedToWindow then resizes and
 * repositions the window itself.
 */
package com.obvoto.careasy.activity.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;

public class RebateActivity extends BaseActivity {

    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_msg)
    TextView tvMsg;
    @Bind(R.id.sure)
    Button sure;
    private String title = "";
    private String msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; requesting it afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_bid_bottom_rebate);
        // Binding needs the content view to be set, since the ids are looked up in it.
        ButterKnife.bind(this);
        // Posting defers the scroll until after layout, so fullScroll can move to the top of the
        // measured content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
        loadTitleAndMessage();
    }

    /**
     * 过滤加载标题和内容
     */
    private void loadTitleAndMessage() {
        Intent intent = this.getIntent();
        // getStringExtra returns null when an extra is absent, which overwrites the empty-string
        // defaults of these fields.
        title = intent.getStringExtra("title");
        msg = intent.getStringExtra("msg");

        // A null, empty or literal "null" value is skipped and the layout's own text stays. For
        // example, passing "null" as the title leaves the default title showing.
        if (!TextUtils.isEmpty(title) && !TextUtils.equals("null", title)) {
         tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(msg) && !TextUtils.equals("null", msg)) {
            tvMsg.setText(msg);
        }
    }

    // 对话框宽度铺满屏幕，高度自适应，停靠在底部
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window dialogWindow = this.getWindow();
        View decorView = dialogWindow.getDecorView();
        // The decor padding is zeroed so that a MATCH_PARENT width really reaches both screen
        // edges.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = LinearLayout.LayoutParams.MATCH_PARENT;
        p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(p);
    }

    @OnClick({R.id.sure})
    public void onClick() {
        this.finish();
    }
}
