/*
 * Hosts a chat conversation. It reads a user id, a title and an application id from the launching
 * intent and shows the title. It embeds a ChatFragment in the container, passing the same extras
 * as the fragment's arguments, and opens ChatMemberShishiActivity with the two ids when the person
 * button is tapped. onCreate reads the extras before building the views because the title comes
 * from them. It also registers the screen in two activity registries and in the static instance
 * field, which onDestroy clears, and statistics pause and resume calls follow the activity
 * lifecycle.
 */
package com.obvoto.careasy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.chatfragment.ChatFragment;
import com.obvoto.careasy.utils.ActivityCollector;
import com.obvoto.careasy.utils.ActivityTracker;
import com.hyphenate.util.EasyUtils;

public class ChatMessageShishiActivity extends BaseActivity implements
        View.OnClickListener {
	/**
	 * Points at the live screen from onCreate until onDestroy sets it back to null; with several
	 * of these screens created it holds the most recent one.
	 */
	public static ChatMessageShishiActivity instance;
	private TextView titleView;
	private String titleName;
	private Button titleBackButton;
	private Button personButton;
	private ChatFragment chatFragment;
	private Intent intent;
	private Bundle extras;
	private String userId;
	private String applyCarId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_chat_message_shishi);
		ActivityTracker.getInstance().addActivity(this);
		com.obvoto.careasy.utils.ActivityCollector.getInstance().addActivity(this);
		readIntentExtras();
		registerInstance();
		initViews();
	}

	private void initViews() {
		titleBackButton = (Button) findViewById(R.id.btn_title_back);
		titleView = (TextView) findViewById(R.id.titlsname);
		titleView.setText(titleName);
		personButton = (Button) findViewById(R.id.acitionbar_person);
		titleBackButton.setOnClickListener(this);
		personButton.setOnClickListener(this);
		// A recreated screen keeps the chat fragment that the fragment manager restored.
		chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if (chatFragment == null) {
			chatFragment = new ChatFragment();
			// The fragment gets the whole extras bundle, not only the three parsed values; when
			// the intent has no extras its arguments are null.
			chatFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, chatFragment).commit();
		}
	}

	private void registerInstance() {
		instance = this;
	}

	private void readIntentExtras() {
		intent = getIntent();
		if (null != intent) {
			extras = intent.getExtras();
			if (null != extras) {
				userId = extras.getString("userId");
				titleName = extras.getString("titlename");
				applyCarId = extras.getString("applyCarid");
				Log.v("lyyo", userId + "");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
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

	@Override
	public void onBackPressed() {
		// super is not called, so back closes the screen only when it is the single activity in
		// its task; otherwise just the fragment's own back handling runs.
		chatFragment.onBackPressed();
		if (EasyUtils.isSingleActivity(this)) {
			finish();
		}
	}

	private void openMemberList(){
		Intent i = new Intent(this, ChatMemberShishiActivity.class);
		i.putExtra("userId",userId);
		i.putExtra("applyCarid",applyCarId);
		startActivity(i);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_title_back:// 返回
			finish();
			break;
		case R.id.acitionbar_person:// 乘客列表
			openMemberList();
			break;
		default:
			break;
		}

	}
}
