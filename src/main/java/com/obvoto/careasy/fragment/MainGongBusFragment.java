/*
 * Home tab for car use that picks one of three layouts in onCreateView. The login layout is used
 * when offline or not logged in, the no-organization layout when logged in without an organ id,
 * and the service-manager layout with action rows otherwise. Login fields come from "rempsw.xml",
 * but only when the fragment has an arguments bundle. Every onCreateView registers a fresh
 * GongBusMessageReceiver for four actions and drops the previous one; onDestroy removes the last.
 * The "shenhe" preference is shared: the receiver sets it, updateAuditBadge reads it to show the
 * red tip, and openUserVerify clears it.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.orderstatus.ApplyCarInOutActivity;
import com.obvoto.careasy.activity.CarCostActivity;
import com.obvoto.careasy.activity.myorder.CarUseRecordActivity;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.ordecheck.UserCarVerifyActivity;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.CallUtil;
import com.obvoto.careasy.util.ImageLoader;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.CircleImageView;
import com.obvoto.careasy.view.RedTipTextView;

/**
 * 功能：主页车辆使用Page
 */
public class MainGongBusFragment extends Fragment implements OnClickListener {

	/**
	 * Read once in onCreate; a later onCreateView still uses this value rather than checking
	 * again.
	 */
	private boolean networkAvailable;
	private Bundle arguments;
	boolean isLogin = false;// 是否登录
	private String userId;
	String userName, realName, isMajor, isDispatcher, isDriver, isAuditing,
			displayName, organId, areaId, centerOrganId, serverModel, law;
	/**
	 * Set only by the head-image broadcast; when present, initViews shows this local file instead
	 * of downloading picUrl.
	 */
	String avatarPath;
	private String picUrl;// 头像地址

	private Button loginButton, addCompanyButton;

	private TextView userNameView;
	CircleImageView avatarView;
	private RelativeLayout carRecordLayout, carCostLayout, auditLayout,
			carApplyLayout;

	private SharedPreferences loginPrefs;
	/**
	 * Mirrors the "shenhe" preference; updateAuditBadge and the receiver write it.
	 */
	public boolean hasAuditNotice = false;

	RedTipTextView workRedTip;
	private ImageLoader imageLoader;
	private GongBusMessageReceiver messageReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		arguments = getArguments();
		// The keys read below are the login fields stored in this file.
		loginPrefs = this.getActivity()
				.getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		// Without an arguments bundle none of these fields are read, so isLogin stays false and
		// the login layout is used even when online.
		if (arguments != null) {
			isLogin = loginPrefs.getBoolean("isLogin", false);
			userName = loginPrefs.getString("userName", "");
			realName = loginPrefs.getString("realname", "");
			isMajor = loginPrefs.getString("ismajor", "");
			isDispatcher = loginPrefs.getString("isdiaodu", "");
			isDriver = loginPrefs.getString("isdriver", "");
			isAuditing = loginPrefs.getString("isshenhe", "");
			organId = loginPrefs.getString("organid", "");
			userId = loginPrefs.getString("userid", "");
			picUrl = loginPrefs.getString("pic", "");

			areaId = loginPrefs.getString("areaid", "");
			centerOrganId = loginPrefs.getString("centerOrganid", "");
			serverModel = loginPrefs.getString("servermodel", "");
			// "law" defaults to "0" and is forwarded only by openApplyCar.
			law = loginPrefs.getString("law", "0");

			Log.v("----sm----", userId+"");
			Log.v("----sm----", isMajor+"");
			Log.v("----sm----", isDispatcher+"");
			Log.v("----sm----", isDriver+"");
		}
		displayName = userName;
		imageLoader = new ImageLoader();
		// Offline always gets the login layout, whether or not the user is logged in, plus a
		// network-error toast.
		if (!networkAvailable) {
			// not use network
			view = inflater.inflate(R.layout.car_easy_tab_gongbus_nologin,
					null);
			loginButton = (Button) view.findViewById(R.id.login);
			loginButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);

				}
			});
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.netexception,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// use network
			if (!isLogin) {
				// not login
				view = inflater.inflate(R.layout.car_easy_tab_gongbus_nologin,
						null);
				loginButton = (Button) view.findViewById(R.id.login);
				loginButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				});
			} else {
				// logged in
				if (TextUtils.isEmpty(organId)) {
					view = inflater.inflate(
							R.layout.car_easy_tab_gongbus_noorgan, null);

					addCompanyButton = (Button) view
							.findViewById(R.id.addtocompamny);
					addCompanyButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
						}
					});
				} else {
					view = inflater.inflate(
							R.layout.car_easy_tab_gongbus_service_manager,
							null);
					// initViews must run before updateAuditBadge, because workRedTip is only
					// looked up in initViews.
					initViews(view);
					updateAuditBadge();
					System.out.println("realname: " + realName);
					// realName is shown unless it holds the literal text "null", then userName is
					// used; when realName is empty the layout's own text stays.
					if (!TextUtils.isEmpty(realName)) {
						isLogin = true;
						if (!realName.equals("null")) {
							userNameView.setText(realName + "");
						} else {
							userNameView.setText(userName + "");
						}
					}
				}
			}
		}

		// Reached on every layout branch, so the receiver is also registered when workRedTip and
		// avatarView were never looked up.
		registerMessageReceiver();
		return view;
	}

	private void updateAuditBadge() {
		// Only acts when the stored flag is true; this method never hides the tip.
		hasAuditNotice = loginPrefs.getBoolean("shenhe", false);
		if (hasAuditNotice) {
			// show the red tip
			workRedTip.setVisibility(1);
		}
		Log.d("---smsm---", "cpt_msgmyCarType = " + hasAuditNotice);
	}

	private void openCarCost() {
		Intent intent = new Intent(getActivity(), CarCostActivity.class);
		Bundle b = new Bundle();
		b.putString("titlename",
				getActivity().getResources().getString(R.string.feijiesuan));
		intent.putExtras(b);
		startActivity(intent);
	}

	private void registerMessageReceiver() {
		// Each onCreateView builds a new receiver, so the previous one is unregistered first;
		// otherwise old instances would keep receiving broadcasts and leak with the activity.
		if (messageReceiver != null) {
			getActivity().unregisterReceiver(messageReceiver);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvoto.careasy.SEND_MESSAGE_ACTION");
		filter.addAction("com.obvoto.careasy.SEND_HEAD_IMAGE_TO_GONGCAR_ACTION");
		filter.addAction("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION");
		filter.addAction("com.obvoto.careasy.MESSAGE_CANCEL_ACTION");
		messageReceiver = new GongBusMessageReceiver(this);
		getActivity().registerReceiver(messageReceiver, filter);
	}

	private void unregisterMessageReceiver() {
		// Unregisters whichever receiver registerMessageReceiver stored last.
		getActivity().unregisterReceiver(messageReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterMessageReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void openApplyCar() {
		Intent intent = new Intent(getActivity(), ApplyCarInOutActivity.class);
		Bundle b = new Bundle();
		b.putString("titlename",
				getActivity().getResources().getString(R.string.applycarstring));
		b.putString("organid", organId);
		b.putString("userid", userId);
		b.putString("areaid", areaId);
		b.putString("centerOrganid", centerOrganId);
		b.putString("servermodel", serverModel);
		// Of the screens opened here, only the apply screen receives "law".
		b.putString("law", law);
		intent.putExtras(b);
		startActivity(intent);
	}

	private void initViews(View view) {
		userNameView = (TextView) view.findViewById(R.id.username);
		avatarView = (CircleImageView) view.findViewById(R.id.headimg);
		carApplyLayout = (RelativeLayout) view
				.findViewById(R.id.carapplyrelayout);
		carRecordLayout = (RelativeLayout) view
				.findViewById(R.id.carrecordrelayout);
		carCostLayout = (RelativeLayout) view.findViewById(R.id.carcostrelayout);
		auditLayout = (RelativeLayout) view.findViewById(R.id.carcoshenhe);

		workRedTip = (RedTipTextView) view.findViewById(R.id.haswork);

		carApplyLayout.setOnClickListener(this);
		carRecordLayout.setOnClickListener(this);
		carCostLayout.setOnClickListener(this);
		auditLayout.setOnClickListener(this);

		// The audit row is shown when isAuditing is "1" or isMajor is "true", and hidden
		// otherwise.
		if ((!TextUtils.isEmpty(isAuditing) && "1".equals(isAuditing))
				|| (!TextUtils.isEmpty(isMajor) && "true".equals(isMajor))) {
			auditLayout.setVisibility(View.VISIBLE);
		} else {
			auditLayout.setVisibility(View.GONE);
		}

		// Nothing is loaded when there is no picture URL. A local path from a broadcast wins over
		// downloading the URL.
		if (!TextUtils.isEmpty(picUrl)) {
			if (!TextUtils.isEmpty(avatarPath)) {
				Bitmap bit = CallUtil.loadBitmap(avatarPath);
				if (bit != null && avatarView != null) {
					avatarView.setImageBitmap(bit);
				} else {
					// Reached when the bitmap could not be loaded or there is no view to show it
					// in.
					CallUtil.releaseBitmap(bit);
				}
			} else {
				// The download result is delivered through HeadImageCallback, which checks
				// avatarView before using it.
				imageLoader.loadImage(picUrl, new HeadImageCallback(this));
			}
		}

	}

	public void openCarUseRecord() {
		Intent intent = new Intent(getActivity(), CarUseRecordActivity.class);
		Bundle b = new Bundle();
		b.putString(
				"titlename",
				getActivity().getResources().getString(
						R.string.mydingdanstatus));
		b.putString("organid", organId);
		b.putString("userid", userId);
		b.putString("areaid", areaId);
		b.putString("centerOrganid", centerOrganId);
		b.putString("servermodel", serverModel);
		intent.putExtras(b);
		startActivity(intent);

	}

	private void openUserVerify() {
		Intent intent = new Intent(getActivity(), UserCarVerifyActivity.class);
		Bundle b = new Bundle();
		b.putString("titlename",
				getActivity().getResources().getString(R.string.userverfiery));
		b.putString("organid", organId);
		b.putString("userid", userId);
		// hide the red tip
		workRedTip.setVisibility(2);
		Editor edit = loginPrefs.edit();
		edit.putBoolean("shenhe", false);
		// commit writes synchronously, so the cleared flag is stored before the activity starts.
		edit.commit();
		intent.putExtras(b);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		// These ids get this listener only in initViews, so clicks arrive only from the
		// service-manager layout.
		switch (v.getId()) {
		case R.id.carapplyrelayout:
			openApplyCar();
			break;
		case R.id.carrecordrelayout:
			openCarUseRecord();
			break;
		case R.id.carcostrelayout:
			openCarCost();
			break;
		case R.id.carcoshenhe:
			openUserVerify();
			break;
		default:
			break;
		}

	}

	/** 头像下载完成后显示(下载失败时保留默认头像) */
	static class HeadImageCallback implements ImageLoader.ImageCallback {
		/**
		 * Holds the fragment directly to reach avatarView after the download finishes.
		 */
		private final MainGongBusFragment fragment;

		HeadImageCallback(MainGongBusFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String url) {
			if (bitmap != null && fragment.avatarView != null) {
				fragment.avatarView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 审核通知显示红点并记下, 推送消息显示红点, 取消消息隐藏红点, 新头像(headUristr)换上
	 */
	static class GongBusMessageReceiver extends android.content.BroadcastReceiver {
		/**
		 * Holds the fragment to reach its preferences, avatar view and red tip from onReceive.
		 */
		private final MainGongBusFragment fragment;

		GongBusMessageReceiver(MainGongBusFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.obvoto.careasy.SEND_MESSAGE_ACTION".equals(action)) {
				// The flag is written to preferences as well as the field so the tip returns
				// through updateAuditBadge after the view is rebuilt.
				fragment.loginPrefs.edit().putBoolean("shenhe", true).commit();
				fragment.hasAuditNotice = true;
				showTip(View.VISIBLE);
			} else if ("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION".equals(action)) {
				// Unlike SEND_MESSAGE_ACTION, this shows the tip without storing the flag, so it
				// is not restored on rebuild.
				showTip(View.VISIBLE);
			} else if ("com.obvoto.careasy.MESSAGE_CANCEL_ACTION".equals(action)) {
				showTip(View.GONE);
			} else if ("com.obvoto.careasy.SEND_HEAD_IMAGE_TO_GONGCAR_ACTION".equals(action)) {
				// Kept on the fragment so a later initViews loads this file instead of downloading
				// picUrl.
				fragment.avatarPath = intent.getStringExtra("headUristr");
				Bitmap bit = CallUtil.loadBitmap(fragment.avatarPath);
				if (bit != null && fragment.avatarView != null) {
					fragment.avatarView.setImageBitmap(bit);
				}
			}
		}

		private void showTip(int visibility) {
			// workRedTip exists only in the service-manager layout, but the receiver is registered
			// for every layout.
			if (fragment.workRedTip != null) {
				fragment.workRedTip.setVisibility(visibility);
			}
		}
	}
}
