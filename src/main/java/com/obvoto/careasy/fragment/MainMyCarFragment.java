/*
 * Shows the "my car" tab: a grid of service entries built from parallel constant arrays and, for
 * drivers only, a task panel with a badge showing a pending-task count fetched from the server.
 * onCreateView registers a broadcast receiver, binds the views, then reads the login, driver and
 * organization values from the "user_info_car" preferences into fields. Those fields gate every
 * later step: grid actions and the task list need islogin to be "true", and the count request runs
 * only when isdriver is "1". The count is requested on each onResume and whenever a broadcast with
 * msgType 2 or 4 arrives. The receiver is unregistered in onDestroy.
 */
package com.obvoto.careasy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.MyTaskActivity;
import com.obvoto.careasy.activity.TroubleUploadActivity;
import com.obvoto.careasy.activity.weizhang.WeizhangSearchActivity;
import com.obvoto.careasy.adapter.MycarGridViewAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.MycarGridViewBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.view.BadgeView;
import com.obvoto.careasy.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMyCarFragment extends BaseFragment implements View.OnClickListener{
	public static final String TAG = "MainMyCarFragment";
	private NoScrollGridView gridview;
	/**
	 * 待办任务的徽标显示，如果徽章显示了，则表示我的任务是没完成，否则表示任务完成了
	 */
	private BadgeView tasknumView;
	/**
	 * 刷新获取待办任务数量是的进度显示VIEW
	 */
	private ProgressBar viewrefreshView;

	private ImageView driverbtn;
	private LinearLayout drivertaskLayout;
	
	private Bundle bundle;
	/**
	 * Starts as "false" so every login check fails until initValues has read the stored value;
	 * only the exact string "true" counts as logged in.
	 */
	private String islogin = "false";
	private String userid;
    private String isdriver;
	private String organid, orgnano;

    public boolean isHasCurrentTask = false;

	private RelativeLayout taskbg;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root element's layout_ attributes in the XML are not applied
		// when inflating.
		View view = inflater.inflate(R.layout.car_easy_tab_mycar, null);
        //注册广播
        registerReceiver();
		initView(view);
		// Must run after initView, because it changes the visibility and background of views that
		// initView looks up.
		initValues();
		return view;
	}
	
	private void initValues() {
		SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
		islogin = sharedPreferences.getString("islogin", "false");
		userid = sharedPreferences.getString("id", "");
        isdriver = sharedPreferences.getString("isdriver", "");
        organid = sharedPreferences.getString("organid", "");
		orgnano = sharedPreferences.getString("orgnano", "");
        // Only the value "1" shows the driver task panel and its background; any other value,
        // including an empty or missing one, hides the panel and uses the other background.
        if(!TextUtils.isEmpty(isdriver) && "1".equals(isdriver)) {
            drivertaskLayout.setVisibility(View.VISIBLE);
            taskbg.setBackgroundResource(R.mipmap.car_easy_tab_gongbus_bg);
        } else {
            drivertaskLayout.setVisibility(View.GONE);
            taskbg.setBackgroundResource(R.mipmap.car_easy_alert_e);
        }
		
	}
	
	/**
	 * 界面显示初始化
	 * @param view
	 */
	public void initView(View view) {
        gridview = (NoScrollGridView)view.findViewById(R.id.GridView1);
        taskbg = (RelativeLayout) view.findViewById(R.id.taskbg2);
		//我的任务单
        drivertaskLayout = (LinearLayout)view.findViewById(R.id.drivertask);
		//待办任务徽章，在进入界面的时候需要先隐藏
		tasknumView = (BadgeView) view.findViewById(R.id.tasknum);
		// The badge stays hidden until a count response holds a value other than "0".
		tasknumView.hide();

		viewrefreshView = (ProgressBar)view.findViewById(R.id.viewrefresh);
		driverbtn = (ImageView) view.findViewById(R.id.driverbtn);
		driverbtn.setOnClickListener(this);
		drivertaskLayout.setOnClickListener(this);
        //初始化GRIDVIEW布局
        List<MycarGridViewBean> listItems = getListItems();
        adapter = new MycarGridViewAdapter(getActivity(), listItems);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int which,
                                    long arg3) {
				/**
				 * 进入违章查询
				 */
				if (which == 0) {
					weizhangSearch();
				} else if(which == 1) {
					yijianNav();
				} else if(which == 2) {
					troubleUpload();
				} else if(which == 3) {
					showCustomToast(getString(R.string.developing));
				} else if(which == 4) {
					showCustomToast(getString(R.string.developing));
				} else if(which == 5) {
					showCustomToast(getString(R.string.developing));
				}
			}
		});
	}
	private MycarGridViewAdapter adapter;


	private void troubleUpload() {
		// Without a login, the login screen opens and a toast asks the user to log in, instead of
		// opening the upload screen.
		if(!TextUtils.isEmpty(islogin) && "true".equals(islogin)) {
			Intent intent = new Intent(getActivity(), TroubleUploadActivity.class);
			startActivity(intent);
		} else {
			openActivity(LoginActivity.class);
			Toast.makeText(getActivity(), R.string.loginfirst, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 违章查询
	 */
	private void weizhangSearch() {
		if(!TextUtils.isEmpty(islogin) && "true".equals(islogin)) {
			Intent intent = new Intent(getActivity(), WeizhangSearchActivity.class);
			startActivity(intent);
		} else {
			openActivity(LoginActivity.class);
			Toast.makeText(getActivity(), R.string.loginfirst, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 一键到达
	 */
	public void yijianNav() {
		
		try {
			// A "geo:0,0" VIEW intent lets any installed map app handle it; if no app can,
			// startActivity throws ActivityNotFoundException, and the catch below shows a dialog
			// with the "no map" text.
			Uri uri = Uri.parse("geo:0,0");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			
		} catch (Exception e) {
			String app_name_tip = ActivityUtils.getStringXmlValue(getActivity(), R.string.app_name_tip);
			String net_exception_tip =ActivityUtils.getStringXmlValue(getActivity(), R.string.nomap);
			String sure = ActivityUtils.getStringXmlValue(getActivity(), R.string.dialog_ok);
			ActivityUtils.getBuilder(getActivity(), app_name_tip, null,
					sure, net_exception_tip, 3);
		}
	}


    private List<MycarGridViewBean> getListItems() {
        ArrayList<MycarGridViewBean> items = new ArrayList<MycarGridViewBean>();
        // Loops over the image array, so the name array must have at least as many entries or it
        // throws ArrayIndexOutOfBoundsException; each item's id equals its index.
        for (int i = 0; i < Constant.CAR_IMG_SEARVICE.length ; i++) {
            MycarGridViewBean model = new MycarGridViewBean();
            model.setId(i);
            model.setImgid(Constant.CAR_IMG_SEARVICE[i]);
            model.setName(Constant.CAR_NAME_SEARVICE[i]);
            items.add(model);
        }
        return items;

    }

	private MyBroadcastReciver myBroadCastReceiver;
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION");
		// Unregistering first keeps a recreated view from leaving two receivers registered for the
		// same action.
		if (myBroadCastReceiver != null) {
			unregisterReceiver();
		}
		myBroadCastReceiver = new MyBroadcastReciver();
		getActivity().registerReceiver(myBroadCastReceiver, filter);

    }

	private void unregisterReceiver() {
		getActivity().unregisterReceiver(myBroadCastReceiver);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION")) {
                int msgType = intent.getIntExtra("msgType", -1);
                // Types 2 and 4 both refresh the task count; every other type, including the -1
                // used when the extra is missing, is ignored.
                if(msgType == 2) {
					executeDriverTask();
                }else if(msgType == 4) {
					executeDriverTask();
                }
			}
		}
	}

	/**
	 * 执行司机待办任务
	 */
	private void executeDriverTask() {

		// Does nothing for non-drivers or while the views are still unbound, since isdriver and
		// the layouts are null until onCreateView has finished.
		if(!TextUtils.isEmpty(isdriver) && "1".equals(isdriver) && drivertaskLayout != null
				&& taskbg != null) {
			drivertaskLayout.setVisibility(View.VISIBLE);
			// The button is swapped for the spinner while the request runs; the completion
			// callback swaps them back.
			driverbtn.setVisibility(View.GONE);
			viewrefreshView.setVisibility(View.VISIBLE);
			// The request is sent with an empty parameter map.
			Map<String, String> reqParmMap = new HashMap<>();
			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
			commAsyncTask.setShowDialog(2);
			commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
				@Override
				public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
					driverbtn.setVisibility(View.VISIBLE);
					viewrefreshView.setVisibility(View.GONE);
					//在任务列表刷新  且需要更新徽标显示数量
					String reqResultStr = (String)resultMap.get("model");
					Map<String, Object> modelMap = reqResultStr == null ? null : StringUtils.transJsonToMap(reqResultStr);
					if(modelMap != null) {
						Object countObj = modelMap.get("count");
						String count = countObj == null ? "" : countObj.toString();
						if(!TextUtils.isEmpty(count)  && !"0".equals(count)) {
							tasknumView.setVisibility(View.VISIBLE);
							tasknumView.setText(count);
						} else {
							tasknumView.hide();
						}
					} else {
						tasknumView.hide();
					}

				}
			});
			commAsyncTask.execute(Constant.GET_DRIVER_STATUS_COUNT_URL, reqParmMap);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreateView.
		unregisterReceiver();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge each time the tab becomes visible again.
        executeDriverTask();
    }

    /**
	 * 我的任务单
	 */
	private void mycar(){
		// Passes the title and both organization values read in initValues to the task list
		// screen.
		if(!TextUtils.isEmpty(islogin) && "true".equals(islogin)) {
			Intent intent = new Intent(getActivity(),MyTaskActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("titlename", getActivity().getResources().getString(R.string.mytask));
			bundle.putString("organid", organid);
			bundle.putString("orgnano", orgnano);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			openActivity(LoginActivity.class);
			Toast.makeText(getActivity(), R.string.loginfirst, Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The panel and the button both open the same task list.
            case R.id.drivertask:
                mycar();
                break;
            case R.id.driverbtn:
                mycar();
                break;
            default:
                break;
        }
    }
}
