/*
 * Shows the scheduled-bus tab with three tappable rows: the user's trips, nearby buses on a map,
 * and the amusement-park ride. Only the trips row needs a login; the other two open their screens
 * directly. Login state and the two organization ids come from the "user_info_car" preferences.
 */
package com.obvoto.careasy.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.AmusementRideActivity;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.NearByBusByMapActivity;
import com.obvoto.careasy.activity.schedulebus.MyScheduledBusActivity;
import com.obvoto.careasy.utils.ActivityUtils;

public class MainScheduledbusFragment extends BaseFragment implements View.OnClickListener{
	private String islogin;
	/**
	 * 位置查询
	 */
	private RelativeLayout carlocationLayout;
	private RelativeLayout neabybusLayout;
    private RelativeLayout yuluLayout;
	private String organid;
	private String bancheorganid;
	@Override
	@Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout_ attributes in the XML are not applied
        // when inflating.
        View view = inflater.inflate(R.layout.car_easy_tab_scheduledbus, null);
        initView(view);
        initValues();
        return view;
    }
	private void initView(View view) {
		carlocationLayout = (RelativeLayout) view.findViewById(R.id.carlocation);
		neabybusLayout = (RelativeLayout) view.findViewById(R.id.neabybus);
        yuluLayout = (RelativeLayout) view.findViewById(R.id.yululayout);
		// All three rows share this fragment's onClick, which dispatches on the view id.
		carlocationLayout.setOnClickListener(this);
		neabybusLayout.setOnClickListener(this);
        yuluLayout.setOnClickListener(this);
	}

	private void initValues() {
		SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
		// Read when the view is created and again before opening trips, so a later login is seen.
		islogin = sharedPreferences.getString("islogin", "false");
		organid = sharedPreferences.getString("organid", "");
		bancheorganid = sharedPreferences.getString("bancheorganid", "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 我的行程
	 */
	private void carLocation() {
		initValues();
		// Only the exact string "true" counts as logged in; otherwise the login screen opens and a
		// toast asks the user to log in.
		if(!TextUtils.isEmpty(islogin) && "true".equals(islogin)) {
			Intent intent = new Intent(getActivity(),MyScheduledBusActivity.class);
			Bundle data = new Bundle();
			// Both organization ids go to the trips screen, each as an empty string when nothing
			// is stored.
			data.putString("bancheorganid", bancheorganid);
			data.putString("organid", organid);
			intent.putExtras(data);
			startActivity(intent);
		} else {
			openActivity(LoginActivity.class);
			Toast.makeText(getActivity(), R.string.loginfirst, Toast.LENGTH_SHORT).show();
		}
	}
    /**
     * 附近车辆
     */
    private void nearbyBus() {
        // Opens without any login check.
        Intent intent = new Intent(getActivity(), NearByBusByMapActivity.class);
        startActivity(intent);
    }
    /**
     * 游乐园专车
     */
    private void amusementRide() {
        Intent intent = new Intent(getActivity(), AmusementRideActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids other than the three rows are ignored.
        switch (id) {
            case R.id.carlocation:
                carLocation();
                break;
            case R.id.neabybus:
                nearbyBus();
                break;
            case R.id.yululayout:
                amusementRide();
                break;
            default:
                break;
        }
    }
}
