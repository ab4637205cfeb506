/*
 * Shows the signed-in user's messages with paging, pull-to-refresh and a multi-select delete mode.
 * Loading runs refresh or the pull gestures, then loadMessages, then MessageFetchTask, which posts
 * offset and user id. The fetched page is handed to MessageHandler, which replaces or appends to
 * items depending on refreshMode and rebinds a new adapter. Long-pressing a row turns on
 * selectMode. Row checkboxes and the select-all box then edit the static selectedIds set, which
 * the adapter, the listeners and the delete flow all share. Delete asks for confirmation, posts
 * the comma-joined ids, and on success drops those rows and leaves selection mode.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.MyMessage;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageListActivity extends Activity implements View.OnClickListener, XListViewListener {

	/**
	 * 网络是否可用
	 */
	private boolean networkAvailable;
	private ImageView backButton;
	XListView listView;
	TextView emptyView;

	/**
	 * xml布局中的开启或关闭选择模式时的mAdapter 服务器数据缓存的list
	 */
	MessageListAdapter messageAdapter;
	/**
	 * MyMessage rows: replaced by the handler on first load and refresh, appended on load-more,
	 * and trimmed by a successful delete.
	 */
	List items;

	private Intent intent;
	private Bundle extras;
	private String content;

	/***
	 * refreshMode为0代表第一次进入页面、为1代表上拉刷新、为2代表下拉刷新
	 */
	int refreshMode = -1;

	/**
	 * 是否处于选择模式
	 */
	boolean selectMode = false;

	/**
	 * 刷新
	 */
	ImageView refreshButton;

	/**
	 * 选择模式下的取消和删除按钮
	 */
	private Button cancelButton;
	private Button deleteButton;

	/**
	 * 显示消息条数
	 */
	TextView countView;

	/**
	 * 全选
	 */
	CheckBox selectAllBox;

	/**
	 * 偏移量：总数，用于分页
	 */
	private int pageOffset = 0;
	/**
	 * 存储选中的项Id的Set
	 */
	static Set selectedIds = new HashSet();

	/**
	 * 底部选择栏
	 */
	RelativeLayout bottomBar;

	public HashMap messageMap;

	/**
	 * Created during field initialization on the main thread, so messages the fetch task sends
	 * here are handled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new MessageHandler(MessageListActivity.this);

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_message_list);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		// selectedIds is static and outlives any one activity instance, so ids left from an
		// earlier visit are dropped before the list is built.
		selectedIds.clear();
		initViews();
		readIntent();
		// refreshMode is already 0 from initViews, so the first page replaces items.
		refresh();
	}

	private void initViews() {
		networkAvailable = NetworkUtils.isNetworkAvailable(MessageListActivity.this);

		backButton = (ImageView) findViewById(R.id.btn_title_back);
		listView = (XListView) findViewById(R.id.listView);
		refreshButton = (ImageView) findViewById(R.id.refresh);
		emptyView = (TextView) findViewById(R.id.textViewshow);
		bottomBar = (RelativeLayout) findViewById(R.id.relative);
		cancelButton = (Button) findViewById(R.id.cancle);
		deleteButton = (Button) findViewById(R.id.delete);
		countView = (TextView) findViewById(R.id.txtcount);
		selectAllBox = (CheckBox) findViewById(R.id.selectall);
		refreshMode = 0;
		setupListView();
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		selectAllBox.setOnCheckedChangeListener(new SelectAllListener(MessageListActivity.this));
	}

	/**
	 * 获取跳转过来的Intent数据
	 */
	private void readIntent() {
		intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				content = extras.getString("content");
				System.out.println("message: " + content);
			}
		}
	}

	/**
	 * 网络判断以及调用loadMessages()
	 */
	private void refresh() {
		networkAvailable = NetworkUtils.isNetworkAvailable(MessageListActivity.this);
		if (networkAvailable) {
            // Hidden while loading; the handler shows it again if the resulting list is empty.
            emptyView.setVisibility(View.GONE);
			loadMessages();
		} else {
            emptyView.setVisibility(View.VISIBLE);
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 此方法用来联网获取消息列表
	 */
	private void loadMessages() {
		// Without a user id no request is made; the user is sent to MainFragmentActivity and this
		// page closes.
		if(TextUtils.isEmpty(AppConstants.userId)){
	        startActivity(new Intent(this,MainFragmentActivity.class));
    		finish();
		}else{
			// The task adds the user id itself, so only the offset string and URL are passed.
			new MessageFetchTask(this).execute(pageOffset + "", AppConstants.MESSAGE_LIST_URL);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 设置listView的属性和监听
	 */
	private void setupListView() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	/**
	 * 停止刷新
	 */
	private void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getResources().getString(R.string.ganggangstr));
	}

	@Override
	public void onRefresh() {
		pageOffset = 0;
		refreshMode = 2;
		loadMessages();
		// The header is closed as soon as the request starts, not when the page arrives.
		stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Mode 1 makes the handler append. For example, a second load-more asks for offset 20 and
		// adds that page under the first 20 rows.
		pageOffset += 10;
		refreshMode = 1;
		loadMessages();
		stopRefresh();
	}

	/**
	 * 取消选择消息
	 */
	private void cancelSelection() {
		System.out.println("ids: " + selectedIds);
		// Unchecking runs SelectAllListener while selectMode is still true, so the set is cleared
		// and the adapter notified before the mode is switched off.
		selectAllBox.setChecked(false);
		refreshButton.setVisibility(View.VISIBLE);
		selectAllBox.setVisibility(View.GONE);
		selectMode = false;
		selectedIds.clear();
		countView.setText(R.string.allcount);

		// A fresh adapter is bound so every row is redrawn with selectMode false, which hides the
		// checkboxes.
		messageAdapter = new MessageListAdapter(MessageListActivity.this, MessageListActivity.this, items, countView);
		listView.setAdapter(messageAdapter);
		bottomBar.setVisibility(View.GONE);
	}

	/**
	 * 删除消息
	 */
	private void deleteSelected() {
		// Nothing selected means only a toast; no dialog is shown.
		if (selectedIds.size() == 0) {
			Toast.makeText(this, R.string.nomessageselect, Toast.LENGTH_SHORT).show();
		} else {

			AlertDialog dialog = new AlertDialog.Builder(MessageListActivity.this)
					.setTitle(R.string.deletemessage)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.querenshanchu)
					.setPositiveButton(R.string.submit, new DeleteConfirmListener(MessageListActivity.this))
					.setNegativeButton(R.string.cancel, new DeleteCancelListener(MessageListActivity.this)).create();
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.refresh:
			// Unlike the pull gestures, the refresh button goes through refresh(), so the network
			// is checked and the empty view updated first; mode 2 makes the handler replace the
			// list.
			pageOffset = 0;
			refreshMode = 2;
			refresh();
			break;
		case R.id.cancle:
			cancelSelection();
			break;
		case R.id.delete:
			deleteSelected();
			break;
		default:
			break;
		}
	}

	/**
	 * 消息列表适配器: 选择模式下显示勾选框, 选中的消息id存放在 selectedIds; 长按一行进入选择模式
	 */
	static class MessageListAdapter extends android.widget.BaseAdapter {
		private final android.content.Context context;
		private final MessageListActivity activity;
		private final List rows;
		private final TextView countView;

		MessageListAdapter(android.content.Context context, MessageListActivity activity, List rows, TextView countView) {
			this.context = context;
			this.activity = activity;
			this.rows = rows;
			this.countView = countView;
		}

		@Override
		public int getCount() {
			// A null row list is treated as empty, so the list shows no rows.
			return rows == null ? 0 : rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			// Rows are recycled, so the checkbox visibility, checked state, click listener and
			// text are all reset on every call, not only after inflation.
			if (convertView == null) {
				convertView = android.view.LayoutInflater.from(context).inflate(R.layout.car_easy_mymessage_item, null);
			}
			final MyMessage message = (MyMessage) rows.get(position);
			CheckBox box = (CheckBox) convertView.findViewById(R.id.cb_select);
			box.setVisibility(activity.selectMode ? View.VISIBLE : View.INVISIBLE);
			// Checked state comes from selectedIds, so a selection survives scrolling when the row
			// view is reused for another message.
			box.setChecked(selectedIds.contains(message.getId()));
			// A click listener is used rather than a checked-change listener, so the setChecked
			// call above does not add or remove ids while a row is being bound.
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						selectedIds.add(message.getId());
					} else {
						selectedIds.remove(message.getId());
					}
					showCount(context, countView);
				}
			});
			// A non-empty title is wrapped between two string resources and placed before the
			// content; otherwise only the content is shown.
			String title = message.getTitle();
			((TextView) convertView.findViewById(R.id.msg)).setText(TextUtils.isEmpty(title) ? message.getContent()
					: context.getString(R.string.zuozhongkuo) + title + context.getString(R.string.youzhongkuo) + message.getContent());
			((TextView) convertView.findViewById(R.id.date)).setText(message.getDateCreated());
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					activity.startSelection();
					// Returning true consumes the long press, so no normal click follows it.
					return true;
				}
			});
			return convertView;
		}
	}

	/** 已选择N条 */
	static void showCount(android.content.Context context, TextView countView) {
		// Text is the prefix resource, the current set size, then the suffix resource.
		countView.setText(context.getString(R.string.xuanze1) + selectedIds.size() + context.getString(R.string.xuanze2));
	}

	/** 进入选择模式: 显示全选框和底部的取消/删除栏 */
	void startSelection() {
		// Repeated long presses while already selecting do nothing.
		if (selectMode) {
			return;
		}
		selectMode = true;
		refreshButton.setVisibility(View.GONE);
		selectAllBox.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		showCount(this, countView);
		// messageAdapter exists by now, because rows can only be long-pressed after the handler
		// has bound an adapter; notifying redraws the rows with checkboxes visible.
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * 处理 MessageFetchTask 取回的一页消息(msg.obj, 失败时为 null): 首次和下拉刷新替换列表, 上拉加载追加
	 */
	static class MessageHandler extends Handler {
		private final MessageListActivity activity;

		MessageHandler(MessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			MessageListActivity a = activity;
			// msg.obj is the fetched page, or null when the request failed.
			List page = (List) msg.obj;
			if (page == null) {
				Toast.makeText(a, R.string.netexception, Toast.LENGTH_SHORT).show();
				// A failed load is treated as an empty page: the replace path empties the list and
				// the append path adds nothing.
				page = new ArrayList();
			}
			// Append only on load-more with an existing list; a load-more before any list exists
			// falls through to replace.
			if (a.refreshMode == 1 && a.items != null) {
				if (page.isEmpty()) {
					// An empty page on load-more means the server has no rows past this offset.
					Toast.makeText(a, R.string.notdatemore, Toast.LENGTH_SHORT).show();
				}
				a.items.addAll(page);
			} else {
				a.items = page;
			}
			// A new adapter is bound on every page instead of notifying the old one, so the
			// adapter always wraps the current items object.
			a.messageAdapter = new MessageListAdapter(a, a, a.items, a.countView);
			a.listView.setAdapter(a.messageAdapter);
			a.emptyView.setVisibility(a.items.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 取消息列表: execute(偏移量, 地址), 结果交给 messageHandler
	 */
	static class MessageFetchTask extends android.os.AsyncTask<String, Void, List> {
		private final MessageListActivity activity;

		MessageFetchTask(MessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected List doInBackground(String... params) {
			// Request body: "offset" from the first argument and "userid" from the signed-in user.
			HashMap<String, String> req = new HashMap<String, String>();
			req.put("offset", params[0]);
			req.put("userid", AppConstants.userId);
			java.util.Map<String, Object> result = HttpClientUtils.commPostReqToServer(params[1], req, activity);
			// A null response or any result other than "success" yields null, which the handler
			// reports as a network error.
			if (result == null || !"success".equals(result.get("result"))) {
				return null;
			}
			// The "model" value is parsed as JSON, its "list" entry taken back to a string, and
			// that string converted by Gson into a list of MyMessage.
			String list = StringUtils.transJsonToMap(result.get("model").toString()).get("list").toString();
			return StringUtils.convertMapToList(list, new com.google.gson.reflect.TypeToken<List<MyMessage>>() {
			});
		}

		@Override
		protected void onPostExecute(List page) {
			// The what value 0 is not read by MessageHandler; only obj carries data.
			activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(0, page));
		}
	}

	/** 全选/全不选(仅在选择模式下) */
	static class SelectAllListener implements android.widget.CompoundButton.OnCheckedChangeListener {
		private final MessageListActivity activity;

		SelectAllListener(MessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
			// Outside selection mode, changes to this box leave the set untouched.
			if (!activity.selectMode) {
				return;
			}
			// The set is rebuilt from scratch: checking selects the id of every loaded row, and
			// unchecking empties it.
			selectedIds.clear();
			if (checked && activity.items != null) {
				for (Object item : activity.items) {
					selectedIds.add(((MyMessage) item).getId());
				}
			}
			showCount(activity, activity.countView);
			activity.messageAdapter.notifyDataSetChanged();
		}
	}

	/** 确认删除: 删除选中的消息, 成功后从列表移除并退出选择模式 */
	static class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
		private final MessageListActivity activity;

		DeleteConfirmListener(MessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// The selection is copied when the user confirms, so removal uses exactly the ids that
			// were sent, even if selectedIds changes before the reply.
			final Set ids = new HashSet(selectedIds);
			HashMap<String, String> req = new HashMap<String, String>();
			// Ids are joined with commas in HashSet iteration order, which is unspecified.
			req.put("ids", TextUtils.join(",", ids));
			com.obvoto.careasy.asynctask.HttpPostAsyncTask task = new com.obvoto.careasy.asynctask.HttpPostAsyncTask(activity, null);
			task.setShowDialog(2);
			task.setPostCompleteListener(new com.obvoto.careasy.asynctask.HttpPostAsyncTask.PostFormCompleteListener() {
				@Override
				public void postFormComplete(java.util.Map<String, Object> resultMap, java.util.Map<String, String> reqMap) {
					if ("success".equals(resultMap.get("result"))) {
						// Removal goes through the iterator so rows can be dropped while the list
						// is being walked.
						for (java.util.Iterator it = activity.items.iterator(); it.hasNext(); ) {
							if (ids.contains(((MyMessage) it.next()).getId())) {
								it.remove();
							}
						}
						// cancelSelection clears selectedIds, unchecks select-all and rebinds an
						// adapter over the trimmed items.
						activity.cancelSelection();
						activity.emptyView.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
						Toast.makeText(activity, R.string.delsuccess, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, R.string.delfailed, Toast.LENGTH_SHORT).show();
					}
				}
			});
			task.execute(Constant.DELETEMESSAGEURL, req);
		}
	}

	/** 取消删除: 关闭对话框, 保留选择 */
	static class DeleteCancelListener implements android.content.DialogInterface.OnClickListener {
		DeleteCancelListener(MessageListActivity activity) {
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Only closes the dialog; selection mode and the chosen ids stay as they were.
			dialog.dismiss();
		}
	}

}
