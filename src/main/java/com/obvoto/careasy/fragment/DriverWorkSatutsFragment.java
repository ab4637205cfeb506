/*
 * Drives a pull-to-refresh, load-more list page and a driver task dialog. onViewCreated sets up
 * the views, starts the first request and binds item clicks to a LocateTask created with this
 * fragment. Every request executes a new FloatViewClickListener with the offset as a string, the
 * literal "1" and AppConstants.DRIVER_TASK_URL. The static openDriverDialog lets same-package
 * listeners open the private showDriverDialog, whose buttons get ConfirmCancelListener and
 * ConfirmSubmitListener. pageOffset and refreshMode form the paging state that refresh and
 * load-more change before each request.
 */
package com.obvoto.careasy.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.DriverFreeAdapter;
import com.obvoto.careasy.adapter.DriverListAdapter2;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.DialogUtil;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

/**
 * 司机管理 司机状态：工作状态
 */
public class DriverWorkSatutsFragment extends BaseFragment implements
		XListViewListener {

	/**
	 * Package-private fields so same-package helpers given this fragment can reach its views and
	 * list.
	 */
	XListView listView;
	DriverFreeAdapter adapter;
	List carList;
	ProgressBar progressBar;
	/** 友情提示 **/
	TextView messageView;
	/** 刷新模式 **/
	int refreshMode = -1;
	/**
	 * 是否有网络
	 */
	private boolean networkAvailable;

	/**
	 * Paging offset: 0 after onRefresh, plus 10 per onLoadMore, so two load-mores after the first
	 * page request "20".
	 */
	private int pageOffset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews expects this layout to contain lv_common, progress and textViewshow.
		return inflater.inflate(R.layout.common_listview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews runs first because loadData needs networkAvailable and bindItemClick needs
		// listView.
		initViews(view);
		loadData();
		bindItemClick();
	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		// 0 marks the first load; onLoadMore uses 1 and onRefresh uses 2.
		refreshMode = 0;
		// Cached once; only loadData consults it, and refresh and load-more start requests
		// regardless.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		listView = (XListView) view.findViewById(R.id.lv_common);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		messageView = (TextView) view.findViewById(R.id.textViewshow);
		configureListView();
	}

	/**
	 * 
	 * 加载数据
	 */
	private void loadData() {
		if (networkAvailable) {
			// Arguments are offset, "1", URL, the same order used by onRefresh and onLoadMore.
			new FloatViewClickListener(this).execute(pageOffset + "", "1",
					AppConstants.DRIVER_TASK_URL);
		} else {
			// When offline, the page shows only a toast and the progress bar stays visible.
			Toast.makeText(getActivity(), R.string.netexceptione,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 给listview的Item绑定事件
	 */
	private void bindItemClick() {
		// The click listener receives the fragment, which it needs for openDriverDialog.
		listView.setOnItemClickListener(new LocateTask(this));
	}

	/** 供同包的监听器显示司机任务对话框 */
	static void openDriverDialog(DriverWorkSatutsFragment fragment,
			List driverlist) {
		// Bridges same-package listeners to the private showDriverDialog.
		fragment.showDriverDialog(driverlist);
	}

	private void showDriverDialog(List driverlist) {
		View view = View.inflate(getActivity(),
				R.layout.car_easy_show_driver_task_dialog, null);
		// The title holds the first item's getSeatCount value between two fixed strings, or
		// nothing between them when the list is null or empty.
		Dialog dialog = DialogUtil.createDialog(
				getActivity(),
				view,
				"司机"
						+ (driverlist != null && driverlist.size() != 0
								? ((CarInfor) driverlist.get(0)).getSeatCount()
								: "")
						+ "当前任务状态");
		ListView driverlistView = (ListView) view
				.findViewById(R.id.driverlistView);
		TextView driverMessageView = (TextView) view
				.findViewById(R.id.drivertextViewshow);
		Button dialogCancel = (Button) view.findViewById(R.id.dialogCancel);
		Button dialogSubmit = (Button) view.findViewById(R.id.dialogSubmit);
		// Empty or null input shows the ondrivertaks text instead of setting an adapter.
		if (driverlist == null || driverlist.size() == 0) {
			driverMessageView.setText(R.string.ondrivertaks);
			driverMessageView.setVisibility(View.VISIBLE);
		} else {
			driverlistView.setAdapter(new DriverListAdapter2(getActivity(),
					driverlist));
		}

		// Each button listener receives the dialog so it can act on it.
		dialogCancel.setOnClickListener(new ConfirmCancelListener(this, dialog));
		dialogSubmit.setOnClickListener(new ConfirmSubmitListener(this, dialog));
	}

	/**
	 * 设定上拉刷新 下拉刷新
	 */
	private void configureListView() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Pull gestures come back to this fragment's onRefresh and onLoadMore.
		listView.setXListViewListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Baidu Mobile Stats page tracking, paired with onResume.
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
		refreshMode = 2;
		new FloatViewClickListener(this).execute(pageOffset + "", "1",
				AppConstants.DRIVER_TASK_URL);
		// The list indicators are stopped directly after the request is started, in the same call.
		finishLoad();
	}

	@Override
	public void onLoadMore() {
		pageOffset = pageOffset + 10;
		refreshMode = 1;
		new FloatViewClickListener(this).execute(pageOffset + "", "1",
				AppConstants.DRIVER_TASK_URL);
		finishLoad();
	}

	private void finishLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The resource lookup needs an attached activity, so it is skipped when getActivity is
		// null.
		if (getActivity() != null) {
			listView.setRefreshTime(getActivity().getResources().getString(
					R.string.ganggangstr));
		}
	}

}
