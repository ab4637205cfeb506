/*
 * Builds its layout in code: a centred text showing the route-plan start node passed under
 * Constant.ROUTE_PLAN_NODE, and a button that finishes the page.
 */
package com.obvoto.careasy.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.obvoto.careasy.constant.Constant;

/**
 * 百度导航诱导页面：任务执行页面算路成功后进入，显示导航的起点，点“结束导航”返回
 */
public class BNGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView routeView = new TextView(this);
		routeView.setGravity(Gravity.CENTER);
		BNRoutePlanNode node = null;
		// Without extras, or with no node under the key, the text falls back to the plain label; a
		// node is shown through its toString.
		if (getIntent().getExtras() != null) {
			node = (BNRoutePlanNode) getIntent().getExtras().getSerializable(Constant.ROUTE_PLAN_NODE);
		}
		routeView.setText(node != null ? "正在导航，起点：" + node : "正在导航");
		root.addView(routeView);
		Button endButton = new Button(this);
		endButton.setText("结束导航");
		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(endButton);
		setContentView(root);
	}
}
