/*
 * Lists up to ten saved addresses of one kind and returns the tapped one to the caller. The kind
 * is common, train or flight history, chosen by the intent's "common" extra. Each kind lives in
 * its own SharedPreferences file as three comma-joined strings, history, longitude and latitude,
 * whose parts line up by index. The matching load method splits the strings, keeps the last ten
 * entries, wraps each triple in a CommonAddressBean and shows them through CommonAddressAdapter. A
 * tap sends the address and coordinates back with result code 6 and closes the screen.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.rent.CommonAddressAdapter;
import com.obvoto.careasy.bean.CommonAddressBean;
import com.obvoto.careasy.view.newton.NewtonCradleLoading;

import java.util.ArrayList;
import java.util.List;

public class CommonAddressActivity extends BaseActivity {
    private ListView listView;

    private RelativeLayout loadView;
    private NewtonCradleLoading loadingView;
    private LinearLayout emptyView;
    private Button reloadButton;

    private SharedPreferences prefs;

    private CommonAddressAdapter adapter;

    /**
     * Records which history kind was requested; it is set once in loadHistoryByType.
     */
    private String historyType;

    /**
     * Filled by whichever load method runs. Item clicks index straight into this list, so its
     * order must match what the adapter shows.
     */
    private List<CommonAddressBean> addressList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_commonaddress_list);
        setupActionBar();
        findViews();
        // Views must be looked up first, because every load method sets the empty view or the list
        // adapter.
        loadHistoryByType();
    }

    private void loadHistoryByType() {
        // The extra named "common" selects the history kind. A missing extra, or any value other
        // than common, train or fly, loads nothing.
        historyType = getIntent().getStringExtra("common");
        if (!TextUtils.isEmpty(historyType) && "common".equals(historyType)) {
            loadCommonHistory();
        } else if (!TextUtils.isEmpty(historyType) && "train".equals(historyType)) {
            loadTrainHistory();
        } else if (!TextUtils.isEmpty(historyType) && "fly".equals(historyType)) {
            loadFlyHistory();
        }
    }

    private void loadCommonHistory() {

        // Each kind reads the same three keys from its own preferences file, and a missing key
        // falls back to the empty-string default.
        prefs = getSharedPreferences("common_history.xml", MODE_PRIVATE);
        String addressHistory = prefs.getString("history", "");
        String longitude = prefs.getString("longitude", "");
        String latitude = prefs.getString("latitude", "");

        // Entry i of each split array belongs to the same saved place. The three stored strings
        // must therefore split into the same number of parts, or the lookups below go misaligned
        // or out of bounds.
        String[] addressArr = addressHistory.split(",");
        String[] longitudeArr = longitude.split(",");
        String[] latitudeArr = latitude.split(",");

        // When no history string is stored, the empty view is shown and no beans are built.
        if (!TextUtils.isEmpty(addressHistory)) {
            // Only the last ten entries are shown; with 14 stored, entries 1 to 4 are dropped.
            if (addressArr.length > 10) {
                String[] address = new String[10];
                String[] longitude1 = new String[10];
                String[] latitude1 = new String[10];

                // Each array is trimmed from its own end, so the triples stay aligned only while
                // all three counts match.
                System.arraycopy(addressArr, addressArr.length - 10, address, 0, 10);
                System.arraycopy(longitudeArr, longitudeArr.length - 10, longitude1, 0, 10);
                System.arraycopy(latitudeArr, latitudeArr.length - 10, latitude1, 0, 10);
                for (int i = 0; i < address.length; i++) {
                    CommonAddressBean bean = new CommonAddressBean(address[i], longitude1[i], latitude1[i]);
                    addressList.add(bean);
                }
                // Once beans exist, the empty view is hidden and a new adapter is attached over
                // addressList.
                if (addressList != null && addressList.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    adapter = new CommonAddressAdapter(this, addressList);
                    listView.setAdapter(adapter);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // With ten or fewer entries, all of them are kept in their stored order.
                for (int i = 0; i < addressArr.length; i++) {
                    CommonAddressBean bean = new CommonAddressBean(addressArr[i], longitudeArr[i], latitudeArr[i]);
                    addressList.add(bean);
                }
                if (addressList != null && addressList.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    adapter = new CommonAddressAdapter(this, addressList);
                    listView.setAdapter(adapter);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as loadCommonHistory, but it reads the train history file.
     */
    private void loadTrainHistory() {

        prefs = getSharedPreferences("train_history.xml", MODE_PRIVATE);
        String addressHistory = prefs.getString("history", "");
        String longitude = prefs.getString("longitude", "");
        String latitude = prefs.getString("latitude", "");

        String[] addressArr = addressHistory.split(",");
        String[] longitudeArr = longitude.split(",");
        String[] latitudeArr = latitude.split(",");

        if (!TextUtils.isEmpty(addressHistory)) {
            if (addressArr.length > 10) {
                String[] address = new String[10];
                String[] longitude1 = new String[10];
                String[] latitude1 = new String[10];

                System.arraycopy(addressArr, addressArr.length - 10, address, 0, 10);
                System.arraycopy(longitudeArr, longitudeArr.length - 10, longitude1, 0, 10);
                System.arraycopy(latitudeArr, latitudeArr.length - 10, latitude1, 0, 10);
                for (int i = 0; i < address.length; i++) {
                    CommonAddressBean bean = new CommonAddressBean(address[i], longitude1[i], latitude1[i]);
                    addressList.add(bean);
                }
                if (addressList != null && addressList.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    adapter = new CommonAddressAdapter(this, addressList);
                    listView.setAdapter(adapter);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                for (int i = 0; i < addressArr.length; i++) {
                    CommonAddressBean bean = new CommonAddressBean(addressArr[i], longitudeArr[i], latitudeArr[i]);
                    addressList.add(bean);
                }
                if (addressList != null && addressList.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    adapter = new CommonAddressAdapter(this, addressList);
                    listView.setAdapter(adapter);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps again for flight history, read from the fly history file.
     */
    private void loadFlyHistory() {
        prefs = getSharedPreferences("fly_history.xml", MODE_PRIVATE);
        String addressHistory = prefs.getString("history", "");
        String longitude = prefs.getString("longitude", "");
        String latitude = prefs.getString("latitude", "");

        String[] addressArr = addressHistory.split(",");
        String[] longitudeArr = longitude.split(",");
        String[] latitudeArr = latitude.split(",");

        if (!TextUtils.isEmpty(addressHistory)) {
            if (addressArr.length > 10) {
                String[] address = new String[10];
                String[] longitude1 = new String[10];
                String[] latitude1 = new String[10];

                System.arraycopy(addressArr, addressArr.length - 10, address, 0, 10);
                System.arraycopy(longitudeArr, longitudeArr.length - 10, longitude1, 0, 10);
                System.arraycopy(latitudeArr, latitudeArr.length - 10, latitude1, 0, 10);
                for (int i = 0; i < address.length; i++) {
                    CommonAddressBean bean = new CommonAddressBean(address[i], longitude1[i], latitude1[i]);
                    addressList.add(bean);
                }
                if (addressList != null && addressList.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    adapter = new CommonAddressAdapter(this, addressList);
                    listView.setAdapter(adapter);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                for (int i = 0; i < addressArr.length; i++) {
                    CommonAddressBean bean = new CommonAddressBean(addressArr[i], longitudeArr[i], latitudeArr[i]);
                    addressList.add(bean);
                }
                if (addressList != null && addressList.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    adapter = new CommonAddressAdapter(this, addressList);
                    listView.setAdapter(adapter);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // There is no null check here, so the activity's theme must supply an action bar.
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        ((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.commonaddress));
        ((Button) actionBar.getCustomView().findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.lv_select);
        loadView = (RelativeLayout) findViewById(R.id.load_view);
        loadingView = (NewtonCradleLoading) findViewById(R.id.newton_cradle_loading);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        reloadButton = (Button) findViewById(R.id.loadagain);
        // The click position maps directly onto addressList because this list has no header rows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonAddressBean bean = addressList.get(position);
                Intent intent = new Intent();
                intent.putExtra("commonaddress", bean.getAddress());
                intent.putExtra("Lng", bean.getLongitude());
                intent.putExtra("Lat", bean.getLatitude());
                // Result code 6 carries the address under "commonaddress" and the coordinates
                // under "Lng" and "Lat" for the calling activity.
                setResult(6, intent);
                finish();
            }

        });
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
    protected void onDestroy() {
        super.onDestroy();
    }
}
