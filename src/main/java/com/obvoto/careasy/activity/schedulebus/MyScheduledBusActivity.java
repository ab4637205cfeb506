/*
 * Lists the bus schedules stored through MyScheduledBusDao and lets the user open one or add
 * another. Each onResume reloads the list from the DAO, sorts it by organisation name and shows
 * it. It also rebuilds two "|"-joined strings of all bus names and car numbers. Tapping a row
 * opens the details screen with that row's data plus the joined strings. Both add buttons open
 * AddScheduledBusActivity with the organisation ids taken from this screen's intent.
 */
package com.obvoto.careasy.activity.schedulebus;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.MyScheduledBusAdapter;
import com.obvoto.careasy.bean.ScheduledBusModel;
import com.obvoto.careasy.dao.MyScheduledBusDao;
import com.obvoto.careasy.utils.NetworkDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyScheduledBusActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = null;
    private MyScheduledBusAdapter adapter;
    private Intent intent;
    private Bundle data;
    private Button bt_back, btn_add,addschbusbtn;
    private ListView lv_common;
    private MyScheduledBusDao dao;
    private LinearLayout showView;
    private boolean networkState;
    private String tips, organid, bancheorganid;
    /**
     * Rows in display order. execute assigns the DAO's list here and setAdapter sorts that same
     * list in place, so positions in onItemClick refer to the sorted order.
     */
    private List<ScheduledBusModel> scheduleBusList = new ArrayList<>();
    /**
     * Every bus name and every car number joined with "|". initItems rebuilds them on each
     * non-empty load; they stay "" if no load has found buses.
     */
    private String busnameItems = "", buscarnos = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_my_scheduled_bus);
        initTitle();
        // The DAO is created in onCreate, before onResume, which reads from it through showInfor
        // and mHander.
        dao = new MyScheduledBusDao(getApplicationContext());
        initView();
        initIntent();
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_car_easy_scheduled_bus);
        bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        btn_add = (Button) actionBar.getCustomView().findViewById(R.id.btn_add);
        bt_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }

    private void initView() {
        networkState = NetworkDetector.detect(this);
        lv_common = (ListView) findViewById(R.id.listView);
        showView = (LinearLayout) findViewById(R.id.empty_message_view);
        addschbusbtn = (Button)findViewById(R.id.addschbusbtn);
        lv_common.setOnItemClickListener(this);
        addschbusbtn.setOnClickListener(this);
        Log.v("---ly---", networkState + "");
    }

    private void setAdapter(List<ScheduledBusModel> busList) {
        Log.d(TAG, "busList = " + busList.size() + "busList content = " + busList.get(0).getOrganname());
        if (busList != null && 0 < busList.size()) {
            // Sorts in place by organisation name using String.compareTo, which is case-sensitive.
            // A null name on either side throws.
            Collections.sort(busList, new Comparator<ScheduledBusModel>() {
                @Override
                public int compare(ScheduledBusModel lhs, ScheduledBusModel rhs) {
                    return lhs.getOrganname().compareTo(rhs.getOrganname());
                }
            });
            adapter = new MyScheduledBusAdapter(this, busList);
            lv_common.setAdapter(adapter);
        }
    }

    private void initIntent() {
        intent = getIntent();
        if (intent != null) {
            data = intent.getExtras();
            if (data != null) {
                organid = data.getString("organid");
                bancheorganid = data.getString("bancheorganid");
                tips = data.getString("tips");
                Log.v("----lyyo----", organid + "");
                Log.v("----lyyo----", bancheorganid + "");
                Log.v("----lyyo----", tips + "");
            }
        }
    }

    /**
     * 当展示数据
     */
    private void showInfor() {
        // The message is handled only after this method returns. The handler's visibility choice,
        // made from a fresh DAO read, is therefore the last one applied.
        mHander.sendEmptyMessage(0);
        showView.setVisibility(View.GONE);
        execute();
    }

    /**
     * 执行数据
     */
    private void execute() {
        scheduleBusList = getMyScheduleList();
        if (scheduleBusList != null && 0 < scheduleBusList.size()) {
            setAdapter(scheduleBusList);
            initItems(scheduleBusList);
        } else {
            // Clearing the adapter removes rows left from an earlier load when the DAO now returns
            // nothing.
            lv_common.setAdapter(null);
            showView.setVisibility(View.VISIBLE);
        }
    }

    public Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reads the DAO again rather than using scheduleBusList.
            if (dao.getBusList().size() <= 0) {
                showView.setVisibility(View.VISIBLE);
            } else {
                showView.setVisibility(View.GONE);
            }
        };

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads from the DAO every time the screen comes to the front, for example on
        // returning from AddScheduledBusActivity.
        showInfor();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.btn_add:
                // Both add buttons forward the same two ids, bancheorganid and organid, from this
                // screen's extras.
                Intent intent = new Intent(this, AddScheduledBusActivity.class);
                Bundle data = new Bundle();
                data.putString("bancheorganid", bancheorganid);
                data.putString("organid", organid);
                intent.putExtras(data);
                startActivity(intent);
                break;
            case R.id.addschbusbtn:
                Intent intent1 = new Intent(this, AddScheduledBusActivity.class);
                Bundle data1 = new Bundle();
                data1.putString("bancheorganid", bancheorganid);
                data1.putString("organid", organid);
                intent1.putExtras(data1);
                startActivity(intent1);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes scheduleBusList, which is the same sorted list the adapter was built
        // from.
        ScheduledBusModel scheduleBusModel = scheduleBusList.get(position);
        if (scheduleBusModel != null) {
            Intent intent = new Intent(this, MyScheduledBusDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("organid", organid);
            bundle.putString("busnameItems", busnameItems);
            bundle.putString("buscarnos", buscarnos);
            bundle.putString("buscarno", scheduleBusModel.getCarno());
            bundle.putString("company", scheduleBusModel.getOrganname());
            bundle.putString("scheduledBusName", scheduleBusModel.getBusname());
            // The position goes as a string, for example "2" for the third row of the sorted list.
            bundle.putString("position",position+"");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * 保存我的调度班车信息
     *
     * @param models models
     */
    private void saveMyScheduledList(List<ScheduledBusModel> models) {
        dao.saveMyScheduledBusList(models);
    }

    /**
     * 获取我的调度班车信息
     *
     * @return List<ScheduledBusModel>
     */
    private List<ScheduledBusModel> getMyScheduleList() {
        return dao.getBusList();
    }

    /**
     * 删除我的调度班车信息
     *
     * @param model model
     */
    private void deleteMyScheduled(ScheduledBusModel model) {
        dao.deleteBus(model.getCarno());
    }

    /**
     * 收集item上的信息
     *
     * @param scheduleBusList 汇总list
     */
    private void initItems(List<ScheduledBusModel> scheduleBusList) {
        // Resets first, so a reload does not append to the previous strings. The last item gets no
        // trailing "|": buses A, B and C give "A|B|C".
        busnameItems = "";
        buscarnos = "";
        for (int i = 0; i < scheduleBusList.size(); i++) {
            if (i != scheduleBusList.size() - 1) {
                busnameItems += scheduleBusList.get(i).getBusname() + "|";
                buscarnos += scheduleBusList.get(i).getCarno() + "|";
            } else {
                busnameItems += scheduleBusList.get(i).getBusname();
                buscarnos += scheduleBusList.get(i).getCarno();
            }
            // Runs once per item, but the result is the same as one call: the empty view is hidden
            // whenever the list has rows.
            showView.setVisibility(View.GONE);
        }
    }

}
