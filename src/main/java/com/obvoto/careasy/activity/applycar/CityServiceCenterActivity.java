/*
 * Shows a city list and, each time a city is picked through the CitySelectListFragment callback,
 * fills the city_details_content container with a ServiceCenterOtherFragment for that city. Each
 * pick re-reads the launching intent's extras and forwards them, with the chosen CityModel, as the
 * new fragment's arguments. The static instance reference is kept from onCreate until this
 * activity's own onDestroy.
 */
package com.obvoto.careasy.activity.applycar;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.bean.CityModel;
import com.obvoto.careasy.fragment.CitySelectListFragment;
import com.obvoto.careasy.fragment.applycarfragment.ServiceCenterOtherFragment;

/**
 * 城市级服务列表
 */
public class CityServiceCenterActivity extends BaseActivity implements CitySelectListFragment.Callbacks {
    /**
     * Points at the most recently created instance, set in onCreate and cleared in onDestroy, so
     * other screens can reach the running activity.
     */
    public static CityServiceCenterActivity instance = null;
    private String userId;
    private String organId;
    private Intent intent;
    private Bundle extras;
    private Boolean flag;
    private String serverModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_cityrent_select);
        instance = this;
        init();
    }

    private void init(){
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.myservicecenter));
        Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CityServiceCenterActivity.this.finish();
            }
        });
        // Passing only DISPLAY_SHOW_CUSTOM turns off the default title and home display, so just
        // the inflated title-and-back view appears.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /******************************接收外界传过来的值********************************/
    private void readIntentExtras(){
        // Runs on every selection rather than in onCreate. If the intent or its extras are null,
        // the fields keep their earlier values, which are null before the first successful read.
        intent = getIntent();
        if (null != intent) {
            extras = intent.getExtras();
            if (null != extras) {
                userId = extras.getString("userid");
                organId = extras.getString("organid");
                // A missing flag key reads as true, so flag stays null only when there are no
                // extras at all.
                flag = extras.getBoolean("flag", true);
                serverModel = extras.getString("servermodel");

            }
        }
    }


    @Override
    protected void onDestroy() {
        // The identity check stops an older instance that is destroyed late from clearing the
        // reference to a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void OnItemSelected(CityModel cityModel) {
        this.readIntentExtras();
        Bundle b = new Bundle();
        b.putSerializable("model", cityModel);
        b.putString("userid", userId);
        b.putString("organid", organId);
        b.putString("servermodel", serverModel);

        // Boolean.FALSE.equals accepts a null flag. Only an explicit false from the caller adds a
        // flag entry, and that entry is true; in every other case the fragment gets no flag key.
        if (Boolean.FALSE.equals(flag)){
            b.putBoolean("flag", true);
        }
        ServiceCenterOtherFragment fragment = new ServiceCenterOtherFragment();
        fragment.setArguments(b);
        // replace removes whatever fragment the container held, so repeated picks show only the
        // latest city.
        getFragmentManager().beginTransaction().replace(R.id.city_details_content, fragment).commit();
    }
}
