/*
 * Lists records fetched from AppConstants.FAILED_CAR_URL with status "6" in a pull-to-refresh list
 * shown through FailedAdapter. The layout is built once in onCreate and handed back by
 * onCreateView. Loading starts from onCreate or setUserVisibleHint, and refresh and load-more
 * reuse loadData with pageOffset and refreshMode as shared state. FailedCarLoadTask sends the
 * request off the main thread; on return it replaces or extends carList, and a failed load-more
 * rolls pageOffset back by 10 so the same page is asked for again.
 */
package com.obvoto.careasy.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.FailedAdapter;
import com.obvoto.careasy.bean.JiaoCheCarBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调派的车辆管理 审核的失败的
 */

public class JiaoCarFailedFragment extends Fragment implements
		XListViewListener {

	/** 界面 * */
	private View layoutView;
	/** ListView **/
	XListView listView;
	/** 列表 **/
	List carList;
	/** ListView的适配器 **/
	FailedAdapter adapter;
	/**
	 * 是否有网络
	 */
	private boolean networkAvailable;
	/** 刷新模式 **/
	int refreshMode = -1;
	/** 分页* */
	private int pageOffset = 0;
	/** 友情提示 **/
	TextView messageView;

	/**
	 * Made visible in onPreExecute and hidden in onPostExecute.
	 */
	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Inflated once and reused by onCreateView; data is loaded here only if the page is
		// already visible, otherwise when it becomes visible.
		layoutView = getActivity().getLayoutInflater().inflate(
				R.layout.car_easy_jiaoche_fragment_failedshenhe, null);
		AppManager.getInstance().addActivity(getActivity());
		initViews(layoutView);
		if (getUserVisibleHint()) {
			loadData();
		}
	}

	/**
	 * 
	 * 初始化 一些界面
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		listView = (XListView) view.findViewById(R.id.faliedlistView);
		messageView = (TextView) view.findViewById(R.id.faliedtextViewshow);
		progressBar = (ProgressBar) view.findViewById(R.id.failedprogress);
		// 0 marks the first load; loads in any mode other than 1 replace carList rather than
		// append.
		refreshMode = 0;
		configureListView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// layoutView is reused across view re-creations; a view that still has a parent cannot be
		// added again, so it is removed from its old container first.
		ViewGroup parent = (ViewGroup) layoutView.getParent();
		if (parent != null) {
			parent.removeView(layoutView);
		}
		return layoutView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Loads on every switch to visible, starting again from the first page.
		if (isVisibleToUser) {
			pageOffset = 0;
			// Mode 0 makes the task replace carList instead of appending to it.
			refreshMode = 0;
			loadData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void loadData() {
		// A visibility call can arrive before onCreate has inflated layoutView or while no
		// activity is attached; the load then happens later from onCreate, which checks
		// getUserVisibleHint.
		if (layoutView == null || getActivity() == null) {
			return;
		}
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkAvailable) {

			// The order status, offset, URL matches params[0] to params[2] in doInBackground.
			new FailedCarLoadTask(this).execute("6", pageOffset + "",
					AppConstants.FAILED_CAR_URL);
		} else {
			// onLoadMore has already added 10, so the offset goes back: 20 returns to 10 and the
			// next load-more asks for 20 again.
			if (refreshMode == 1) {
				pageOffset = pageOffset - 10;
			}
			finishLoad();
			Toast.makeText(getActivity(), R.string.netexceptione,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设定上拉刷新 下拉刷新
	 */
	private void configureListView() {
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
		// A refresh requests the first page in mode 2, which replaces the list.
		pageOffset = 0;
		refreshMode = 2;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The offset advances before the request; a failure undoes this step.
		pageOffset = pageOffset + 10;
		refreshMode = 1;
		loadData();
	}

	private void finishLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Resources are read only while an activity is attached.
		if (getActivity() != null) {
			listView.setRefreshTime(getActivity().getResources().getString(
					R.string.ganggangstr));
		}
	}


	/**
	 * 请求被退回的交车单：参数 status、offset、请求地址；
	 * 刷新时替换列表、加载更多时追加，没有数据时显示提示
	 */
	static class FailedCarLoadTask extends AsyncTask<String, Void, Map<String, Object>> {

		private JiaoCarFailedFragment fragment;

		FailedCarLoadTask(JiaoCarFailedFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			// No in-progress flag is kept here, so each pull starts its own task.
			fragment.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("status", params[0]);
			reqParmMap.put("offset", params[1]);
			// The returned map is read in onPostExecute for its "result" and "model" entries.
			return HttpClientUtils.commPostReqToServer(params[2], reqParmMap, fragment.getActivity());
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {
			// The loading state ends before any check, so every outcome stops the progress bar and
			// the list indicators.
			fragment.progressBar.setVisibility(View.GONE);
			fragment.finishLoad();
			if (!fragment.isAdded() || resultMap == null || !"success".equals(resultMap.get("result"))) {
				// Same rollback as the offline path, so a failed page is requested again on the
				// next load-more.
				if (fragment.refreshMode == 1) {
					fragment.pageOffset = fragment.pageOffset - 10;
				}
				return;
			}
			// The model arrives as JSON text; a missing list leaves items null.
			Map<String, Object> modelMap = StringUtils.transJsonToMap(resultMap.get("model").toString());
			List<JiaoCheCarBean> items = null;
			if (modelMap.get("list") != null) {
				items = StringUtils.convertMapToList(modelMap.get("list").toString(), new TypeToken<List<JiaoCheCarBean>>() {
				});
			}
			// Appends only in load-more mode with an existing list; otherwise the response
			// replaces carList. For example, 10 rows plus a load-more returning 10 gives 20 rows.
			if (fragment.refreshMode == 1 && fragment.carList != null) {
				if (items != null) {
					fragment.carList.addAll(items);
				}
			} else {
				fragment.carList = items;
			}
			// When nothing is left to show, the message is shown and the adapter is removed.
			if (fragment.carList == null || fragment.carList.size() == 0) {
				fragment.messageView.setVisibility(View.VISIBLE);
				fragment.listView.setAdapter(null);
				return;
			}
			fragment.messageView.setVisibility(View.GONE);
			// A new adapter is built unless rows are appended to an existing one, which is only
			// notified.
			if (fragment.adapter == null || fragment.refreshMode != 1) {
				fragment.adapter = new FailedAdapter(fragment.getActivity(), fragment.carList);
				fragment.listView.setAdapter(fragment.adapter);
			} else {
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}
}
