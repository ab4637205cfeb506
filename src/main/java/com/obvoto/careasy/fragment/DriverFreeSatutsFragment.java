/*
 * Shows a pull-to-refresh list of drivers fetched with status "0" from the driver-status URL. The
 * layout is inflated in onCreateView, and onViewCreated binds the widgets, starts the first load
 * and registers the list listener. The first load goes through loadData, which also appends ten
 * numbers to each of three private lists and relies on the network flag read once in initViews.
 * Pull-down and pull-up start DriverFreeLoadTask directly, after changing pageOffset and
 * refreshState, without going through loadData.
 */
package com.obvoto.careasy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.DriverFreeAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机空闲状态
 * @description 用于显示司机状态的界面
 *
 */
public class DriverFreeSatutsFragment extends BaseFragment implements XListViewListener {

	XListView listView;
	DriverFreeAdapter adapter;
	List records;
    ProgressBar progressBar;
    private boolean networkAvailable; // 网络是否可用
    TextView emptyText;
    /**
     * Only the first load, through loadData, adds to these: 0 to 9 here, steps of 10 in B, steps
     * of 100 in C.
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
        // Not attached here, because the fragment manager adds the returned view.
        return inflater.inflate(R.layout.common_listview, container, false);
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first so listView, refreshState and the network flag are set before
        // loadData reads them.
        initViews(view);
        loadData();
        bindListener();
    }

	/**
     * 初始化控件
     * @param view
     */
    private void initViews(View view) {

    	refreshState = 0;
		// The only network check in this class; loadData uses this stored value.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        listView = (XListView)view.findViewById(R.id.lv_common);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		emptyText = (TextView) view.findViewById(R.id.textViewshow);
        
		setupListView();
	}
    
	private void loadData() {
		for (int i = 0; i < 10; i++) {
			waitingDataA.add(i);
			waitingDataB.add(i * 10);
			waitingDataC.add(i * 100);
		}

		// Uses the flag stored by initViews rather than checking the network again.
		if (networkAvailable) {
			new DriverFreeLoadTask(this)
					.execute(pageOffset + "", "0", AppConstants.DRIVER_STATUS_URL);
		} else {
			Toast.makeText(getActivity(), R.string.netexceptione,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void bindListener() {
		// Registers the same listener that setupListView already set.
		listView.setXListViewListener(this);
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
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
	public void onRefresh() {
		pageOffset = 0;
        refreshState = 2;
        // Skips loadData, so there is no network check and no offline toast on a pull-down.
        new DriverFreeLoadTask(this)
            .execute(pageOffset + "", "0", AppConstants.DRIVER_STATUS_URL);
        // 刷新完成，结束刷新
        finishRefresh();
		
	}

	@Override
	public void onLoadMore() {
		pageOffset += 10;
        refreshState = 1;
        // Starts the request for the next page directly; pageOffset stays advanced even if the
        // request fails.
        new DriverFreeLoadTask(this)
            .execute(pageOffset + "", "0", AppConstants.DRIVER_STATUS_URL);
        // 加载完成，结束刷新
        finishRefresh();
		
	}
	
	/**
     * 结束刷新
     */
    private void finishRefresh() {
        // Runs right after the request starts, before any result comes back.
        listView.stopRefresh();
        listView.stopLoadMore();
        // 设置刷新时间
        if (getActivity() != null) {
            listView.setRefreshTime(getActivity().getResources().getString(R.string.ganggangstr));
        }
    }

}
