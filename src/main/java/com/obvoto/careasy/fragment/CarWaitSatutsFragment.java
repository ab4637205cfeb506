/*
 * Shows a pull-to-refresh list of cars in the "standby" state, taken from the car-status URL.
 * Unlike the cached-view fragments, the layout is inflated fresh in onCreateView, and
 * onViewCreated then binds the widgets, reads role type, area and major flag from the "rempsw.xml"
 * preferences, starts the first load and sets the item click listener. Each loadData call also
 * appends ten numbers to each of three private lists before it hands the offset, status and URL to
 * WaitStatusLoadTask. showTaskDialog builds a dialog listing a car's current tasks from a CarInfor
 * list, with cancel and submit handled by separate listener classes.
 */
package com.obvoto.careasy.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.CarInforAdapter;
import com.obvoto.careasy.adapter.CarWaitStatusAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.DialogUtil;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆待命状态
 * @description 用于显示车辆状态的界面
 *
 */
public class CarWaitSatutsFragment extends BaseFragment implements XListViewListener {

	XListView listView;
	CarWaitStatusAdapter adapter;
    ProgressBar progressBar;
    private boolean networkAvailable; // 网络是否可用
    TextView emptyText;
    String roleType, areaId, isMajor;
    private SharedPreferences prefs;
    /**
     * Raw list; nothing in the code here assigns it.
     */
    List tasks;
    /**
     * Each loadData call appends 0 to 9 here, 0 to 90 in steps of 10 to B and 0 to 900 in steps of
     * 100 to C; nothing here clears them, so after a load and a refresh each holds 20 entries.
     */
    private List waitingDataA = new ArrayList();
    private List waitingDataB = new ArrayList();
    private List waitingDataC = new ArrayList();
 // 刷新类型，0初始化，1上拉加载更多，2下拉刷新
    int refreshState = -1;
    private int pageOffset = 0; // 分页偏移量

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated against the container without attaching it, because the fragment manager
        // attaches the returned view itself.
        return inflater.inflate(R.layout.common_listview, container, false);
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, since it sets refreshState to 0 and binds listView before
        // loadData and setListener use them.
        initViews(view);
        loadPrefs();
        loadData();

        setListener();
    }

	/**
     * 初始化控件
     * @param view
     */
    private void initViews(View view) {
    	refreshState = 0;
		// Network state is read here and then again in each loadData call, so this value is
		// replaced before it is used.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        listView = (XListView)view.findViewById(R.id.lv_common);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		emptyText = (TextView) view.findViewById(R.id.textViewshow);

		setupListView();
	}

    private void loadPrefs() {
        prefs = getActivity().getSharedPreferences("rempsw.xml", Activity.MODE_PRIVATE);
        roleType = prefs.getString("role_type", "");
        areaId = prefs.getString("areaid", "");
        isMajor = prefs.getString("ismajor", "");
    }
    
	private void loadData() {
		// Runs on every load, initial or pull, so the three lists grow by 10 entries each time.
		for (int i = 0; i < 10; i++) {
			waitingDataA.add(i);
			waitingDataB.add(i * 10);
			waitingDataC.add(i * 100);
		}

		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkAvailable) {
			new WaitStatusLoadTask(this)
					.execute(pageOffset + "", "standby", AppConstants.CAR_STATUS_URL);
		} else {
			// Offline, only a toast appears; pageOffset is not rolled back here.
			Toast.makeText(getActivity(), R.string.netexceptione,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setListener() {
		// Set after the first load has started; clicks are handed to a listener object that holds
		// this fragment.
		listView.setOnItemClickListener(new WaitStatusItemClickListener(this));
	}
    
    /**
     * 显示车辆当前任务状态的dialog
     */
	private void showTaskDialog(List carinforList) {
		View layout = View.inflate(getActivity(),
                R.layout.car_easy_show_cartask_dialog, null);

        // The title uses the car number of the first entry, or nothing when the list is null or
        // empty, so an empty list gives a title with no car number in it.
        Dialog waitDialog = DialogUtil.createDialog(getActivity(), layout, "车辆" + (carinforList == null || carinforList.isEmpty() ? "" : ((CarInfor) carinforList.get(0)).getCarNo())
                        + "当前任务状态", 1f, 0.5f);
       
		EditText et_gongli = (EditText) layout.findViewById(R.id.et_gongli);
        LinearLayout lay = (LinearLayout) layout.findViewById(R.id.layout);
        ListView lv = (ListView) layout.findViewById(R.id.driverlistView);
        TextView emptyText = (TextView) layout.findViewById(R.id.drivertextViewshow);
        Button btnCancel = (Button) layout.findViewById(R.id.dialogCancel);
        Button btnSubmit = (Button) layout.findViewById(R.id.dialogSubmit);

		// The mileage field and the extra layout are hidden for every car; the field still
		// receives text below, and its length is used to place the cursor.
		et_gongli.setVisibility(View.GONE);
        lay.setVisibility(View.GONE);
		
		// Null and empty lists both show the no-task message instead of a list.
		if (carinforList == null || carinforList.size() == 0 ) {
			emptyText.setText(R.string.oncartaks);
			emptyText.setVisibility(View.VISIBLE);
		} else {

            // The first entry's passenger count goes into the hidden mileage field.
            et_gongli.setText(((CarInfor) carinforList.get(0)).getPassengerCount());

            CarInforAdapter mAdapter = new CarInforAdapter(getActivity(), carinforList);
            lv.setAdapter(mAdapter);
        }

		// The cursor goes to the length of the trimmed text, which is never longer than the text
		// itself, so the position stays in range; for example "12 " puts it at 2.
		et_gongli.setSelection(et_gongli.getText().toString().trim().length());

        // Each button listener gets both this fragment and the dialog.
        btnCancel.setOnClickListener(new TaskDialogCancelListener(this, waitDialog));

        btnSubmit.setOnClickListener(new TaskDialogSubmitListener(this, waitDialog));
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // No load is tied to visibility here.
        super.setUserVisibleHint(isVisibleToUser);
    }

	/**
     * 设置dataview属性
     */
    private void setupListView() {
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
	}
    @Override
    public void onPause() {
        super.onPause();
        // Paired with StatService.onResume so Baidu statistics time this page.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
	@Override
	public void onRefresh() {
		// Resets to the first page; loadData also appends to the three lists again.
		pageOffset = 0;
        refreshState = 2;
		loadData();
        // 刷新完成，结束刷新
        finishRefresh();
		
	}

	@Override
	public void onLoadMore() {
		// Asks for the next 10 records, for example offset 10 to 20.
		pageOffset += 10;
        refreshState = 1;
		loadData();
        // 加载完成，结束刷新
        finishRefresh();
		
	}

	/**
     * 结束刷新
     */
    private void finishRefresh() {
        // Called right after the request starts, so the pull header closes before the data
        // arrives.
        listView.stopRefresh();
        listView.stopLoadMore();
        // 设置刷新时间
        if (getActivity() != null) {
            listView.setRefreshTime(getActivity().getResources().getString(R.string.ganggangstr));
        }
    }
}
