package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.fragment.MainGongBusFragment;
import com.obvoto.careasy.fragment.MainMyCarFragment;
import com.obvoto.careasy.fragment.MainScheduledbusFragment;
import com.obvoto.careasy.bean.UpdataInfo;
import com.obvoto.careasy.model.UserInfor;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.CallUtil;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.util.ImageLoader;
import com.obvoto.careasy.utils.BitmapUtils;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.utils.JpushUtils;
import com.obvoto.careasy.utils.UpdateVersionUtil;
import com.obvoto.careasy.view.CircleImageView;
import com.obvoto.careasy.view.RedTipTextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 打开时启动的Activity
 *
 */
public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener {
	public static MainFragmentActivity instance = null;
	ImageLoader imageLoader;
	FragmentTabHost tabHost;
	CircleImageView headImage;
	RedTipTextView msgBadge, titleMsgBadge;
	TextView nameText, titleText;
	Button logoutButton;
	private DrawerLayout drawerLayout;
	private LinearLayout drawerContentLayout;
	private LinearLayout backButtonLayout, loginLayout, bindCarLayout,
			modifyLayout, myMsgLayout, updateLayout, feedbackLayout,myJifenLayout;
	private TextView versionText;
	private long lastBackPressTime = 0;
	boolean isLoggedIn = false, isUpdating = false;
	ProgressBar progressBarLeft, progressBar;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	UpdataInfo versionInfo;
	static AlertDialog updateDialog;
	private LayoutInflater inflater;
	private List<RedTipTextView> tabBadges = new ArrayList<RedTipTextView>();
	int[] tabIcons;
	int versionCode;
	String versionName;
	String[] tabTitles;
	Class[] tabClasses;// 需要切换的Fragment数组
	LinearLayout titleBarLayout;
	// 存储从上一界面传过来的值的字段
	String userName, phone, realName, organId, isMajor, userId, haveCar,isDiaodu,isDriver,isShenhe,banCheOrganId,
			spareText, pic,orgNano,roleType,areaId,centerOrganId,serverModel,law,dingxiang,dxOrganNo,dxOrganId;
	private Intent intent;
	private Bundle extras;
	private Bitmap avatarBitmap;// 选择的头像
	private File tempPhotoFile;
	File avatarFile;
	int lastTabIndex;//上次切换到tabhost
	private MessageReceiver messageReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_main_tabhost);// 提供内容给Fragment
		AppManager.getInstance().addActivity(this);//应用管理
		ActivityRegistry.getInstance().addActivity(this);//注册退出App
		instance = this;
		initPrefs();
		bindViews();//绑定控件，监听事件
		autoLogin();//自动登陆
		readIntentExtras();//从意图中带的登陆信息
		initTabs();
		checkUpdate();
		registerMessageReceiver();
	}

	/**
	 * 绑定控件 设置监听
	 */
	private void bindViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerlayout2);
		drawerContentLayout = (LinearLayout) findViewById(R.id.id_linearlayout2);
		drawerLayout.addDrawerListener(new DrawerOpenListener(this));
		drawerLayout.addDrawerListener(new DrawerCloseListener(this));
		loginLayout = (LinearLayout) findViewById(R.id.login);
		logoutButton = (Button) findViewById(R.id.logout);
		nameText = (TextView) findViewById(R.id.name);
		progressBarLeft = (ProgressBar) findViewById(R.id.progressbarleft);
		feedbackLayout = (LinearLayout) findViewById(R.id.feedback);
		bindCarLayout = (LinearLayout) findViewById(R.id.bindcar);
		modifyLayout = (LinearLayout) findViewById(R.id.modify);
		myMsgLayout = (LinearLayout) findViewById(R.id.mymsg);
		updateLayout = (LinearLayout) findViewById(R.id.update);
		myJifenLayout = (LinearLayout) findViewById(R.id.myjifen);
		msgBadge = (RedTipTextView) findViewById(R.id.showmsg);
		headImage = (CircleImageView) findViewById(R.id.headimg);
		progressBar = (ProgressBar) findViewById(R.id.bar);
		versionText = (TextView) findViewById(R.id.versioncode);
		loginLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		bindCarLayout.setOnClickListener(this);
		modifyLayout.setOnClickListener(this);
		myMsgLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		myJifenLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
		versionText.setText("(" + getString(R.string.versionnamecode)
				+ versionName + ")");
	}

	/**
	 * 初始化数据
	 */
	private void initPrefs() {
		prefs = getSharedPreferences("rempsw.xml", MODE_PRIVATE);// 读取用户数据
		prefsEditor = prefs.edit();
		imageLoader = new ImageLoader();
		versionName = getVersionName();
		Log.v("---ly---", versionName);
		versionCode = getVersionCode(MainFragmentActivity.this);
		//指定切换的Fragment数组
		tabClasses = new Class[] { MainGongBusFragment.class,
				MainScheduledbusFragment.class, MainMyCarFragment.class };
		//Tab的标题
		tabTitles = getResources().getStringArray(R.array.fragment_list);
		//Tab的图标
		tabIcons = new int[] { R.drawable.tab_gongbus_btn,
				R.drawable.tab_schbus_btn, R.drawable.tab_mycar_btn };
	}

	/**
	 * 初始化Tab切换
	 */
	private void initTabs() {
		backButtonLayout = (LinearLayout) findViewById(R.id.btn_title_back);
		titleText = (TextView) findViewById(R.id.titlsname);
		titleBarLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		titleMsgBadge = (RedTipTextView) findViewById(R.id.titleshowmsg);
		titleText.setText(tabTitles[0]);
		inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int length = tabClasses.length;
		Bundle bundle = new Bundle();//向Fragment传数据
		bundle.putString("userName", userName);
		bundle.putString("phone", phone);
		bundle.putString("ismajor", isMajor);
		bundle.putString("realname", realName);
		bundle.putString("userid", userId);
		bundle.putString("havecar", haveCar);
		bundle.putBoolean("islogin", isLoggedIn);
		bundle.putString("organid", organId);
		bundle.putString("orgnano", orgNano);
		bundle.putString("isdiaodu", isDiaodu);
		bundle.putString("isdriver", isDriver);
		bundle.putString("isshenhe", isShenhe);
		bundle.putString("bancheorganid", banCheOrganId);
		bundle.putString("pic", pic);
		bundle.putString("role_type", roleType);
		bundle.putString("areaid", areaId);
		bundle.putString("centerOrganid", centerOrganId);
		bundle.putString("servermodel", serverModel);
		bundle.putString("law", law);
		bundle.putString("dingxiang", dingxiang);
		bundle.putString("dxorganno", dxOrganNo);
		bundle.putString("dxorganid", dxOrganId);
		for (int i = 0; i < length; i++) {
			TabHost.TabSpec spec = tabHost.newTabSpec(tabTitles[i]).setIndicator(
					createTabView(i));
			tabHost.addTab(spec, tabClasses[i], bundle);
		}
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
		backButtonLayout.setOnClickListener(this);
	}

	/**
	 * 读取意图中附带的信息
	 */
	private void readIntentExtras() {
		intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				userName = extras.getString("userName");
				phone = extras.getString("phone");
				isMajor = extras.getString("ismajor");
				realName = extras.getString("realname");
				organId = extras.getString("organid");
				userId = AppConstants.userId = extras.getString("userid");
				haveCar = extras.getString("havecar");
				isDiaodu = extras.getString("isdiaodu");
				isDriver = extras.getString("isdriver");
				isShenhe = extras.getString("isshenhe");
				banCheOrganId = extras.getString("bancheorganid");
				pic = extras.getString("pic");
				orgNano = extras.getString("orgnano");
				roleType = extras.getString("role_type");
				areaId = extras.getString("areaid");
				centerOrganId = extras.getString("centerOrganid");
				serverModel = extras.getString("servermodel");
				law = extras.getString("law");
				dingxiang = extras.getString("dingxiang");
				dxOrganNo = extras.getString("dxorganno");
				dxOrganId = extras.getString("dxorganid");
				Log.v("----ly----", userName + "");
				Log.v("----ly----", phone + "");
				Log.v("----ly----", isMajor + "");
				Log.v("----ly----", organId + "");
				Log.v("----ly----", orgNano + "");
				if (!TextUtils.isEmpty(realName)) {
					this.isLoggedIn = true;

					if (realName.equals("null")) {
						nameText.setText(userName);
						this.logoutButton.setVisibility(View.VISIBLE);
					} else {
						nameText.setText(realName);
						this.logoutButton.setVisibility(View.VISIBLE);
					}
				} 
				else {
					this.isLoggedIn = true;
					nameText.setText(userName);
					this.logoutButton.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(pic)) {
					imageLoader.loadImage(pic, new AvatarLoadListener(this));
				}
				if (!"true".equals(isMajor)) {
					if ("1".equals(isDiaodu)) {
						tabClasses = AppConstants.DIAODU_TAB_CLASSES;
						tabTitles = getResources().getStringArray(R.array.fragment_list_diaodu);
						tabIcons = AppConstants.DIAODU_TAB_ICONS;
					} else {
						if (!TextUtils.isEmpty(areaId)
								&& areaId.startsWith("0100102116")
								&& "1".equals(isDriver)) {
							tabClasses = AppConstants.LUAN_DRIVER_TAB_CLASSES;
							tabTitles = getResources().getStringArray(R.array.fragment_list_luan_driver);
							tabIcons = AppConstants.LUAN_DRIVER_TAB_ICONS;
						} else {
							tabClasses = new Class[] { 
									MainGongBusFragment.class,
									MainScheduledbusFragment.class,
									MainMyCarFragment.class };
							tabTitles = getResources().getStringArray(
									R.array.fragment_list);
							tabIcons = new int[] {
									R.drawable.tab_gongbus_btn,
									R.drawable.tab_schbus_btn,
									R.drawable.tab_mycar_btn };
						}
					}
				} else {
					tabClasses = AppConstants.DIAODU_TAB_CLASSES;
					tabTitles = getResources().getStringArray(
							R.array.fragment_list_diaodu);
					tabIcons = AppConstants.DIAODU_TAB_ICONS;
				}
			}
		}
	}

	/**
	 * 自动登陆
	 */
	private void autoLogin() {
		String remUserName = prefs.getString("phone", "");
		String remPassword = prefs.getString("password", "");
		boolean isRemindPw = prefs.getBoolean("isLogin", false);
		if (!this.isLoggedIn && isRemindPw) {
			login(remUserName, remPassword);// 登陆
		}
	}

	/**
	 * 消息广播接收者
	 */
	private void registerMessageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION");
		filter.addAction("com.obvoto.careasy.MESSAGE_CANCEL_ACTION");
		filter.addAction("com.obvoto.careasy.SEND_HEADIMAGE_ACTION");
		messageReceiver = new MessageReceiver(this);
		registerReceiver(messageReceiver, filter);
	}

	private void unregisterMessageReceiver() {
		unregisterReceiver(messageReceiver);
	}

	/**
	 * 登陆
	 */
	private void login(String userName, String password) {
		System.out.println("ip: " + AppConstants.SERVER_IP);
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			new LoginTask(MainFragmentActivity.this).execute(userName, password,
					AppConstants.LOGIN_URL);
		}
	}

	/**
	 * 保存用户信息到Pref
	 */
	private void saveUserInfo(UserInfor info) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("userName", info.getUserName());
		editor.putString("phone", info.getUserPhone());
		editor.putString("ismajor", info.getUserDept());
		editor.putString("realname", info.getUserPost());
		editor.putString("organid", info.getUserGender());
		editor.putString("userid", info.getUserBirthday());
		editor.putString("havecar", info.getUserAddress());
		editor.putString("isdiaodu", info.getUserCompany());
		editor.putString("isdriver", info.getUserCardNo());
		editor.putString("isshenhe", info.getUserRemark());
		editor.putString("bancheorganid", info.getUserStatus());
		editor.putString("pic", info.getUserLevel());
		editor.putString("orgnano", info.getUserType());
		editor.putString("areaid", info.getUserAvatar());
		editor.putString("centerOrganid", info.getUserNickname());
		editor.putString("role_type", info.getUserToken());
		editor.putString("servermodel", info.getUserRegion());
		editor.putString("law", info.getUserCode());
		editor.putString("dingxiang", info.getUserUpdateTime());
		editor.putString("dxorganno", info.getUserCreateTime());
		editor.putString("dxorganid", info.getUserLoginName());
		editor.putString("phonemap", info.getUserPassword());
		editor.commit();
	}

	private void pushAliases(String phone) {

		System.out.println("phone----> " + phone);
		if (!TextUtils.isEmpty(phone)) {
			String[] strs = phone.split(",");
			Set<String> alias = new LinkedHashSet<String>();
			for (String str : strs) {
				if (JpushUtils.isValidTagAndAlias(str)) {
					alias.add(str);
				}else{
					return;
				}
			}

			handler.sendMessage(handler.obtainMessage(
					Constant.MSG_SET_TAGS, alias));
		}
	}

	/**
	 * 检测更新
	 */
	private void checkUpdate() {
		DialogUtils.showProgress(this, getResources().getString(R.string.dealnow));
		SyncTask task = new SyncTask(MainFragmentActivity.this);
		new Thread(task).start();
	}


	/**
	 * 获取版本名称
	 *
	 * @return 当前应用的版本名称
	 */
	private String getVersionName() {
		String versionName = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取当前应用的版本比较号
	 */
	private static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					"com.obvoto.careasy", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("msg", e.getMessage());
		}
		return versionCode;
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new MainHandler(this);

	final TagAliasCallback tagAliasCallback = new TagAliasListener(
			this);

	@SuppressLint("HandlerLeak")
	Handler uiHandler = new UiHandler(this);

	/**
	 * 显示升级对话框
	 */
	@SuppressLint("InflateParams")
	final void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 获取列表项视图
		View view = this.getLayoutInflater().inflate(
				R.layout.car_easy_update_dialog, null);
		TextView updaterizhi;
		updaterizhi = (TextView) view.findViewById(R.id.updaterizhi);
		if(versionInfo!=null){
			updaterizhi.setText(versionInfo.getUpdatelog().replace("$","\n"));
		}
		Button cancelbutton = (Button) view.findViewById(R.id.canceldialog);
		Button submitbutton = (Button) view.findViewById(R.id.subimtdialog);
		cancelbutton.setOnClickListener(new CancelUpdateListener(this));
		submitbutton.setOnClickListener(new ConfirmUpdateListener(this));
		builder.setTitle(getResources().getString(R.string.versionshengji));
		builder.setView(view);
		updateDialog = builder.create();
		updateDialog.show();
	}

	/**
	 * 下载版本文件
	 */
	final void downloadApk() {
		ProgressDialog progressDialog = new ProgressDialog(MainFragmentActivity.this);// 进度条，在下载的时候实时更新进度，提高用户友好度
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getResources().getString(R.string.nowdowload));
		progressDialog.show();
		new DownloadThread(MainFragmentActivity.this, progressDialog).start();// 开启一个线程下载版本文件
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 创建底部的TabView
	 */
	@SuppressLint("InflateParams")
	private View createTabView(int index) {
		View view = inflater.inflate(R.layout.car_easy_tab_item_view, null);
		RedTipTextView numShowView = (RedTipTextView) view.findViewById(R.id.numshowview);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(tabIcons[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(tabTitles[index]);
		tabBadges.add(numShowView);
		return view;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		unregisterMessageReceiver();
		super.onDestroy();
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
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.exit),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				if (avatarFile != null) {
					avatarFile.delete();
				}
				prefsEditor.commit();
				ActivityRegistry.getInstance().exitAll();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void logout() {
		prefsEditor.putBoolean("status", false);
		prefsEditor.putBoolean("isLogin", false);
		prefsEditor.commit();
		ActivityRegistry.getInstance().exitAll();
		System.exit(0);
	}

	private void goLogin() {
		if (!this.isLoggedIn) {
			this.startActivity(new Intent(this, LoginActivity.class));
		}
	}

	private void showAvatarChooser() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.shangchuanhead)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setItems(new String[] { "手机相册", "相机拍照" },
						new AvatarSourceListener(this)).create().show();
	}

	final void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, Constant.PHOTO_REQUEST_GALLERY);
	}

	final void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Environment.getExternalStorageDirectory()：获取外存目录
		// fromFile() ： 把文件地址转换成Uri
		if (isSdCardMounted())
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), "temp_photo.jpg")));
		startActivityForResult(intent, Constant.PHOTO_REQUEST_CAMERA);
	}

	private boolean isSdCardMounted() {
		// Environment.getExternalStorageState()：获取外存状态
		// Environment.MEDIA_MOUNTED：外存已安装并可进行读/写的挂载状态
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constant.PHOTO_REQUEST_GALLERY) {// image present from gallery
			if (data != null)
				cropImage(data.getData());
		} else if (requestCode == Constant.PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {// crop taken photo
			if (isSdCardMounted()) {
				tempPhotoFile = new File(Environment
						.getExternalStorageDirectory(), "temp_photo.jpg");
				cropImage(Uri.fromFile(tempPhotoFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == Constant.PHOTO_REQUEST_CUT) {// get cropped image
			try {
				Bitmap oldBitmap = avatarBitmap;
				avatarBitmap = data.getParcelableExtra("data");
				headImage.setImageBitmap(avatarBitmap);
				avatarFile = CallUtil.saveBitmap(avatarBitmap);
				// save image to local storage
				// and upload the image file to server
				new UploadAvatarTask(MainFragmentActivity.this)
						.execute(userId,
								avatarFile.getAbsolutePath(),
								AppConstants.UPLOAD_HEAD_IMAGE_URL);
				if (oldBitmap != null && oldBitmap != avatarBitmap) {
					CallUtil.releaseBitmap(oldBitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// width     宽
		intent.putExtra("aspectY", 1);// height    高
		intent.putExtra("outputX", 250);// 剪裁图片的宽 转换公式 outputX/outputY=aspectX/aspectY
		intent.putExtra("outputY", 250);// 剪裁图片的高
		intent.putExtra("outputFormat", "JPEG");// 图像格式
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);// ture：返回数据，剪裁的缩略图
		startActivityForResult(intent, Constant.PHOTO_REQUEST_CUT);
	}
	
	private void openJiFen() {
	      if (isLoggedIn) {
		         Intent intent = new Intent(this,DriverJiFenActivity.class);
		         startActivity(intent);
		      } else {
		         Intent intent = new Intent(this,LoginActivity.class);
		         startActivity(intent);
		         Toast.makeText(MainFragmentActivity.this,
		               R.string.loginfirst,
		               Toast.LENGTH_SHORT).show();
		      }
	  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			titleMsgBadge.setVisibility(2);
			if (drawerLayout.isDrawerOpen(drawerContentLayout)) {
				drawerLayout.closeDrawers();
			} else {
				drawerLayout.openDrawer(drawerContentLayout);
			}
			break;
		case R.id.update:
			this.isUpdating = true;
			checkUpdate();
			break;
		case R.id.feedback:
			if (isLoggedIn) {
				Intent intent = new Intent(MainFragmentActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MainFragmentActivity.this,
						LoginActivity.class);
				startActivity(intent);
				Toast.makeText(MainFragmentActivity.this, R.string.loginfirst,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bindcar:
			if (isLoggedIn) {

				Intent intent = new Intent(MainFragmentActivity.this,
						BindCarActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MainFragmentActivity.this,
						LoginActivity.class);
				startActivity(intent);
				Toast.makeText(MainFragmentActivity.this, R.string.loginfirst,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.modify:
			if (isLoggedIn) {
				Intent intent = new Intent(MainFragmentActivity.this,
						ModifypassActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MainFragmentActivity.this,
						LoginActivity.class);
				startActivity(intent);
				Toast.makeText(MainFragmentActivity.this, R.string.loginfirst,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mymsg:
			if (isLoggedIn) {
				msgBadge.setVisibility(2);
				titleMsgBadge.setVisibility(2);
				Intent intent = new Intent(MainFragmentActivity.this,
						MessageListActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MainFragmentActivity.this,
						LoginActivity.class);
				startActivity(intent);
				Toast.makeText(MainFragmentActivity.this, R.string.loginfirst,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.myjifen:
			openJiFen();
			break;
		case R.id.login:
			if (!drawerLayout.isShown()) {
				drawerLayout.closeDrawers();
			} else {
				drawerLayout.openDrawer(drawerContentLayout);
			}
			goLogin();
			break;
		case R.id.headimg:
			if (isLoggedIn) {
				showAvatarChooser();
			} else {
				Intent intent = new Intent(MainFragmentActivity.this,
						LoginActivity.class);
				startActivity(intent);
				Toast.makeText(MainFragmentActivity.this, R.string.loginfirst,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.logout:
			logout();
		}
	}

	/**
	 * 更新TabBage显示
	 */
	private void updateTabBadge(FragmentTabHost fragmentTabHost, int lastIndex) {
		TabWidget tabWidget = fragmentTabHost.getTabWidget();
		View tabItem = tabWidget.getChildAt(lastIndex);
		if (!TextUtils.isEmpty(areaId)
				&& areaId.startsWith("0100102116")
				&& !TextUtils.isEmpty(isDriver)
				&& "1".equals(isDriver)) {
			tabItem = tabWidget.getChildAt(1);
		}
		if (tabItem != null) {
			RedTipTextView tabBadge = (RedTipTextView) tabItem
					.findViewById(R.id.numshowview);
			if(lastIndex==0||lastIndex==2||lastIndex==3){
				tabBadge.setVisibility(1);
			}
		}
	}

	@SuppressLint("CutPasteId")
	final void onTabBadgeChanged(FragmentTabHost fragmentTabHost, int index) {
		TabWidget tabWidget = fragmentTabHost.getTabWidget();
		View lastTabItem = tabWidget.getChildAt(lastTabIndex);
		int lastBadgeVisibility = -1;
		if(lastTabItem!=null){
			RedTipTextView lastTabBadge = (RedTipTextView) lastTabItem
					.findViewById(R.id.numshowview);
			Log.d("----ly----", "cpt_visibilty" + lastTabBadge.getVisibility());
			lastBadgeVisibility = lastTabBadge.getVisibility();
				if (index != lastTabIndex) { 
					lastTabBadge.setVisibility(2);
				}
			Log.d("----ly----", "cpt_visibilty" + lastTabBadge.getVisibility());
		}
		if (index == 2 || index == 0) {
			View currentTab = tabWidget.getChildAt(index);
			if(lastTabItem!=null){
				RedTipTextView lastTabBadge = (RedTipTextView) lastTabItem
						.findViewById(R.id.numshowview);
				Log.d("----ly----", "cpt_sendBroadcast1" + lastTabBadge.getVisibility());
				if (lastBadgeVisibility == View.VISIBLE) {
					sendMessageBroadcast();
					Log.d("----ly----", "cpt_sendBroadcast2");
				}
			}
		}
	}

	/**
	 * 消息广播
	 */
	private void sendMessageBroadcast() {
		Intent intent = new Intent("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION");
		intent.putExtra("msgType", 4);
		sendBroadcast(intent);
	}

	/**
	 * 版本检查和下载的结果 (SyncTask、DownloadThread 发来): 0 有新版本, 1 读不到版本文件, 2 下载失败, 3 已是最新版本
	 */
	static class UiHandler extends Handler {
		private final MainFragmentActivity activity;

		UiHandler(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			DialogUtils.dismissProgress();
			switch (msg.what) {
			case Constant.UPDATA_CLIENT:
				activity.showUpdateDialog();
				break;
			case Constant.GET_UNDATAINFO_ERROR:
				Toast.makeText(activity, R.string.errorservice, Toast.LENGTH_SHORT).show();
				break;
			case Constant.DOWN_ERROR:
				Toast.makeText(activity, R.string.dowloadfailed, Toast.LENGTH_SHORT).show();
				break;
			case Constant.NEW_VERSION:
				// 用户点"检查更新"时才提示已是最新版本
				if (activity.isUpdating) {
					Toast.makeText(activity, R.string.newversionnow, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			activity.isUpdating = false;
		}
	}

	/** 1002: 把手机号设为极光推送的标签 */
	static class MainHandler extends Handler {
		private final MainFragmentActivity activity;

		MainHandler(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == Constant.MSG_SET_TAGS) {
				JPushInterface.setAliasAndTags(activity.getApplicationContext(), null,
						(Set<String>) msg.obj, activity.tagAliasCallback);
			}
		}
	}

	/** 设置标签的结果: 超时(6002)时 60 秒后再设一次 */
	static class TagAliasListener implements TagAliasCallback {
		private final MainFragmentActivity activity;

		TagAliasListener(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			if (code == 0) {
				Log.i("----ly----", "Set tag and alias success");
			} else if (code == 6002 && JpushUtils.isConnected(activity.getApplicationContext())) {
				activity.handler.sendMessageDelayed(activity.handler.obtainMessage(Constant.MSG_SET_TAGS, tags), 1000 * 60);
			} else {
				Log.e("----ly----", "Failed with errorCode = " + code);
			}
		}
	}

	/**
	 * 新消息: 向服务器取未读条数显示在角标上; 取消: 隐藏角标; 头像: 显示新头像文件
	 */
	static class MessageReceiver extends android.content.BroadcastReceiver {
		private final MainFragmentActivity activity;

		MessageReceiver(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION".equals(action)) {
				showUnreadCount(activity);
			} else if ("com.obvoto.careasy.MESSAGE_CANCEL_ACTION".equals(action)) {
				activity.msgBadge.setVisibility(2);
				activity.titleMsgBadge.setVisibility(2);
			} else if ("com.obvoto.careasy.SEND_HEADIMAGE_ACTION".equals(action)) {
				Bitmap bitmap = CallUtil.loadBitmap(intent.getStringExtra("headUristr"));
				if (bitmap != null) {
					activity.headImage.setImageBitmap(bitmap);
				}
			}
		}

		/** 未读消息条数: 大于 0 时显示在抽屉"我的消息"和标题栏的角标上 */
		static void showUnreadCount(final MainFragmentActivity activity) {
			if (!activity.isLoggedIn || TextUtils.isEmpty(activity.userId)) {
				return;
			}
			Map<String, String> req = new HashMap<String, String>();
			req.put("userid", activity.userId);
			HttpPostAsyncTask task = new HttpPostAsyncTask(activity, null);
			task.setShowDialog(2);
			task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
				@Override
				public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
					if (resultMap == null || !"success".equals(resultMap.get("result"))) {
						return;
					}
					String count = String.valueOf(StringUtils.transJsonToMap(resultMap.get("model").toString()).get("count"));
					boolean unread = !TextUtils.isEmpty(count) && !"0".equals(count);
					for (RedTipTextView badge : new RedTipTextView[] { activity.msgBadge, activity.titleMsgBadge }) {
						badge.setText(count);
						badge.setVisibility(unread ? 1 : 2);
					}
				}
			});
			task.execute(AppConstants.MESSAGE_COUNT_URL, req);
		}
	}

	/** 选头像来源: 0 相册, 1 拍照 */
	static class AvatarSourceListener implements android.content.DialogInterface.OnClickListener {
		private final MainFragmentActivity activity;

		AvatarSourceListener(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			if (which == 0) {
				activity.pickImageFromGallery();
			} else {
				activity.takePhoto();
			}
		}
	}

	/** 网络头像下载完成后显示 */
	static class AvatarLoadListener implements ImageLoader.ImageCallback {
		private final MainFragmentActivity activity;

		AvatarLoadListener(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String url) {
			if (bitmap != null) {
				activity.headImage.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 上传头像: execute(用户id, 图片文件, 地址); 成功后记下头像地址并通知公车服务页显示新头像
	 */
	static class UploadAvatarTask extends android.os.AsyncTask<String, Void, String> {
		private final MainFragmentActivity activity;

		UploadAvatarTask(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			return BitmapUtils.uploadFile(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(String reply) {
			activity.progressBar.setVisibility(View.GONE);
			String path = null;
			try {
				path = reply == null ? null : new org.json.JSONObject(reply).getString("result");
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(path) || "sessionfail".equals(path)) {
				Toast.makeText(activity, R.string.shangchuanfail, Toast.LENGTH_SHORT).show();
				return;
			}
			activity.pic = path;
			activity.prefsEditor.putString("pic", path).commit();
			Intent intent = new Intent("com.obvoto.careasy.SEND_HEAD_IMAGE_TO_GONGCAR_ACTION");
			intent.putExtra("headUristr", activity.avatarFile.getAbsolutePath());
			activity.sendBroadcast(intent);
			Toast.makeText(activity, R.string.shangchuansuccess, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 自动登录: execute(用户名, 密码, 地址); 成功后保存用户信息, 显示姓名和头像, 设置推送标签, 取未读消息条数
	 */
	static class LoginTask extends android.os.AsyncTask<String, Void, Map<String, Object>> {
		private final MainFragmentActivity activity;

		LoginTask(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.progressBarLeft.setVisibility(View.VISIBLE);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, String> req = new HashMap<String, String>();
			req.put("username", params[0]);
			req.put("password", params[1]);
			return HttpClientUtils.commPostReqToServer(params[2], req, activity);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			MainFragmentActivity a = activity;
			a.progressBarLeft.setVisibility(View.GONE);
			if (result == null || !"success".equals(result.get("result"))) {
				Toast.makeText(a, result == null ? a.getString(R.string.netexception)
						: String.valueOf(result.get("message")), Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> u = StringUtils.getLoginUser(result);
			UserInfor info = new UserInfor();
			info.setUserName(u.get("username"));
			info.setUserPhone(u.get("phone"));
			info.setUserDept(u.get("ismajor"));
			info.setUserPost(u.get("realname"));
			info.setUserGender(u.get("organid"));
			info.setUserBirthday(u.get("id"));
			info.setUserAddress(u.get("havecar"));
			info.setUserCompany(u.get("isdiaodu"));
			info.setUserCardNo(u.get("isdriver"));
			info.setUserRemark(u.get("isshenhe"));
			info.setUserStatus(u.get("bancheorganid"));
			info.setUserLevel(u.get("pic"));
			info.setUserType(u.get("orgnano"));
			info.setUserAvatar(u.get("areaid"));
			info.setUserNickname(u.get("centerOrganid"));
			info.setUserToken(u.get("role_type"));
			info.setUserRegion(u.get("servermodel"));
			info.setUserCode(u.get("law"));
			info.setUserUpdateTime(u.get("dingxiang"));
			info.setUserCreateTime(u.get("dxorganno"));
			info.setUserLoginName(u.get("dxorganid"));
			info.setUserPassword(u.get("phoneMap"));
			a.saveUserInfo(info);
			a.isLoggedIn = true;
			a.userName = u.get("username");
			a.phone = u.get("phone");
			a.realName = u.get("realname");
			a.userId = AppConstants.userId = u.get("id");
			a.pic = u.get("pic");
			a.nameText.setText(TextUtils.isEmpty(a.realName) ? a.userName : a.realName);
			a.logoutButton.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(a.pic)) {
				a.imageLoader.loadImage(a.pic, new AvatarLoadListener(a));
			}
			a.pushAliases(a.phone);
			MessageReceiver.showUnreadCount(a);
		}
	}

	/** 读服务器的版本文件, 与本机版本比较, 结果交给 uiHandler */
	static class SyncTask implements Runnable {
		private final MainFragmentActivity activity;

		SyncTask(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			int what;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				conn = (HttpURLConnection) new URL(Constant.XMLURL).openConnection();
				conn.setConnectTimeout(5000);
				is = conn.getInputStream();
				activity.versionInfo = UpdateVersionUtil.getUpdataInfo(is);
				what = Integer.parseInt(activity.versionInfo.getVersion()) > activity.versionCode ? Constant.UPDATA_CLIENT : Constant.NEW_VERSION;
			} catch (Exception e) {
				e.printStackTrace();
				what = Constant.GET_UNDATAINFO_ERROR;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			activity.uiHandler.sendEmptyMessage(what);
		}
	}

	/** 下载新版本文件 (进度显示在对话框中), 完成后安装 */
	static class DownloadThread extends Thread {
		private final MainFragmentActivity activity;
		private final ProgressDialog progressDialog;

		DownloadThread(MainFragmentActivity activity, ProgressDialog progressDialog) {
			this.activity = activity;
			this.progressDialog = progressDialog;
		}

		@Override
		public void run() {
			try {
				File file = UpdateVersionUtil.getFileFromServer(activity.versionInfo.getUrl(), progressDialog);
				progressDialog.dismiss();
				activity.installApk(file);
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				activity.uiHandler.sendEmptyMessage(Constant.DOWN_ERROR);
			}
		}
	}

	/** 抽屉打开: 未读提示已在抽屉里显示, 收起标题栏的角标 */
	static class DrawerOpenListener extends DrawerLayout.SimpleDrawerListener {
		private final MainFragmentActivity activity;

		DrawerOpenListener(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			activity.titleMsgBadge.setVisibility(2);
		}
	}

	/** 抽屉关闭: 还有未读消息时标题栏重新显示角标 */
	static class DrawerCloseListener extends DrawerLayout.SimpleDrawerListener {
		private final MainFragmentActivity activity;

		DrawerCloseListener(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			if (activity.msgBadge.getVisibility() == View.VISIBLE) {
				activity.titleMsgBadge.setVisibility(1);
			}
		}
	}

	/** 切换页签: 标题换成页签名, 处理页签角标 */
	static class TabChangeListener implements TabHost.OnTabChangeListener {
		private final MainFragmentActivity activity;

		TabChangeListener(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTabChanged(String tabId) {
			int index = activity.tabHost.getCurrentTab();
			activity.titleText.setText(activity.tabTitles[index]);
			activity.onTabBadgeChanged(activity.tabHost, index);
			activity.lastTabIndex = index;
		}
	}

	/** 更新对话框的"升级": 关闭对话框并下载 */
	static class ConfirmUpdateListener implements View.OnClickListener {
		private final MainFragmentActivity activity;

		ConfirmUpdateListener(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			updateDialog.dismiss();
			activity.downloadApk();
		}
	}

	/** 更新对话框的"取消" */
	static class CancelUpdateListener implements View.OnClickListener {
		CancelUpdateListener(MainFragmentActivity activity) {
		}

		@Override
		public void onClick(View v) {
			updateDialog.dismiss();
		}
	}

}
