/*
 * Shows the rental companies the user has selected, read from a local store through
 * LeaCompanySelectDao using the organization and user ids saved in the "user_info_car"
 * preferences. Each onResume reloads the list, sorts it by city and binds a new adapter, or shows
 * the no-company text when the list is empty. The add button opens the city selection screen and
 * passes those ids. initValue must run before any DAO query, because the ids it reads are the
 * query keys.
 */
package com.obvoto.careasy.fragment.applycarfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.CityRentSelectActivity;
import com.obvoto.careasy.adapter.applycar.MyLeaCompanyAdapter;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.dao.LeaCompanySelectDao;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppCarRentCompanyFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = AppCarRentCompanyFragment.class.getName();
    private ListView lv_rentCompany;
    private MyLeaCompanyAdapter adapter;
    private TextView tv_noCompany;
    private LinearLayout ll_listview;
    private Button btn_addmore;

    private String city;
    private String companyid;
    private String companyname;
    private String str_serverModel;
    private String str_userId;
    private String str_organId;
    private LeaCompanySelectDao rentCompanyDao;
    private List<LeaCompanyModel> list_model;

    @SuppressLint("HandlerLeak")
    public Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (rentCompanyDao.getMySelectLeaCompanyList(str_organId, str_userId).size() <= 0) {
                tv_noCompany.setVisibility(View.VISIBLE);
            } else {
                tv_noCompany.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.car_easy_applycar_rentcompany, container, false);
        initValue();
        rentCompanyDao = new LeaCompanySelectDao(getActivity());

        // This first load is not displayed; execute reloads and binds the list in onResume.
        list_model = rentCompanyDao.getMySelectLeaCompanyList(str_organId, str_userId);

        Log.e(TAG, "AppCarRentCompanyFragment");
        initView(fragmentView);
        return fragmentView;
    }


    private void initValue() {

        getArguments();
        // Missing keys fall back to empty strings, which then become the DAO query keys.
        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_serverModel = sp.getString("servermodel", "");
        str_userId = sp.getString("id", "");
        str_organId = sp.getString("organid", "");
        Log.e("gac", "serverModel:" + str_serverModel);
        Log.e("gac", "id:" + str_userId);
        Log.e("gac", "organId:" + str_organId);
    }

    private void initView(View view) {
        ll_listview = (LinearLayout) view.findViewById(R.id.ll_list);
        lv_rentCompany = (ListView) view.findViewById(R.id.rentlistView);
        tv_noCompany = (TextView) view.findViewById(R.id.leatextViewshow);
        btn_addmore = (Button) view.findViewById(R.id.addmore);

        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        btn_addmore.setOnClickListener(this);
    }

    private void setAdapter(List<LeaCompanyModel> leacompanyList) {
        // A null or empty list leaves the current adapter in place.
        if (leacompanyList != null && leacompanyList.size() > 0) {
            // Sorts the list in place by ascending city, using String.compareTo, so the order
            // follows character codes and is case-sensitive. For example, "Beijing" sorts before
            // "beijing".
            Collections.sort(leacompanyList, new Comparator<LeaCompanyModel>() {
                @Override
                public int compare(LeaCompanyModel lhs, LeaCompanyModel rhs) {
                    return lhs.getCity().compareTo(rhs.getCity());
                }
            });
            adapter = new MyLeaCompanyAdapter(this, leacompanyList, str_userId, str_organId, str_serverModel);
            lv_rentCompany.setAdapter(adapter);
        }

    }

    private void showInfor() {
        // The message is only handled after this call returns. So execute binds the list first,
        // and the handler then sets the text visibility from a fresh query.
        mHander.sendEmptyMessage(0);
        execute();
    }


    /**获取租车公司完毕*/
    private void execute() {
        list_model = getLeaCompanyList();
        // If the list is empty, no new adapter is set and the previous adapter is detached from
        // the list.
        if (list_model != null && list_model.size() > 0) {
            setAdapter(list_model);
        } else {
            lv_rentCompany.setAdapter(null);
            tv_noCompany.setVisibility(View.VISIBLE);
        }
    }


    //租车公司
    private void saveMyScheduledList(List<LeaCompanyModel> models) {
        rentCompanyDao.saveLeaCompanyList(models);
    }

    private List<LeaCompanyModel> getLeaCompanyList() {
        return rentCompanyDao.getMySelectLeaCompanyList(str_organId, str_userId);
    }


    private void deleteMyScheduled(LeaCompanyModel model) {
        rentCompanyDao.deleteLeaCompany(model.getId());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment comes back into view, so companies chosen in
        // CityRentSelectActivity show up on return.
        showInfor();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.addmore:
                cityselect();
                break;
        }
    }

    private void cityselect() {
        Intent intent = new Intent(getActivity(), CityRentSelectActivity.class);
        Bundle bundle = new Bundle();
        // The ids go to the selection screen under "organid" and "userid".
        bundle.putString("organid", str_organId);
        bundle.putString("userid", str_userId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
