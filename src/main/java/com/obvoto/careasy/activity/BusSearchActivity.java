/*
 * Lists the scheduled bus lines of an organization and opens a detail screen for the one tapped.
 * onCreate binds views and reads organid, bancheorganid and tips from the intent. If the network
 * was up at startup it runs LoadBusListTask; otherwise it shows the tip and a toast. The task
 * posts both ids, parses the "list" reply into ScheduledBus objects and stores them in buses,
 * along with all names and car numbers joined by "|". onItemClick sends those joined strings and
 * the tapped position to BusDetailsActivity.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.adapter.BusListAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.ScheduledBus;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class BusSearchActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	private Intent intent;
	private Bundle extras;
	private String organId;
	private ImageView backButton;
	private ListView listView;
	TextView tipView;
	private boolean netOk;
	/**
	 * Replaced as a whole by the loaded list. onItemClick indexes it by row position, so it must
	 * stay the same list that was given to the adapter.
	 */
	List buses = new ArrayList();
	private BusListAdapter adapter;
	private String bancheOrganId;
	/**
	 * Names in list order joined by "|", for example "A|B|C"; busCarNos holds the car numbers in
	 * the same order.
	 */
	String busNameItems = "";
	String busCarNos = "";
	private String tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_bus_search);

		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);

		initViews();
		readExtras();
		// Runs last because it uses netOk from initViews and, through the task, the ids set by
		// readExtras.
		loadIfOnline();
	}

	private void initViews() {
		netOk = NetworkUtils.isNetworkAvailable(this);
		listView = (ListView) findViewById(R.id.listView);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		tipView = (TextView) findViewById(R.id.textViewshow);

		backButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);
	}

	/**
	 * 展示线路班次
	 */
	final void showBuses(List buses) {
		adapter = new BusListAdapter(this, buses);
		listView.setAdapter(adapter);
	}

	private void readExtras() {
		intent = getIntent();
		if (null != intent) {
			extras = intent.getExtras();
			if (null != extras) {
				organId = extras.getString("organid");
				bancheOrganId = extras.getString("bancheorganid");
				tips = extras.getString("tips");

				// Appending "" makes a missing extra log as the text "null".
				Log.v("----lyyo----", organId + "");
				Log.v("----lyyo----", bancheOrganId + "");
				Log.v("----lyyo----", tips + "");
			}
		}
	}

	private void loadIfOnline() {
		if (netOk) {
			tipView.setVisibility(View.GONE);
			loadBusList();
		} else {
			tipView.setVisibility(View.VISIBLE);
			Toast.makeText(this,
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loadBusList() {

		new LoadBusListTask(this).execute(AppConstants.BUS_LIST_URL);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter row position maps straight to the same index in buses.
		ScheduledBus bus = (ScheduledBus) buses.get(position);

		if (null == bus) {
			return;
		}

		Intent intent = new Intent(this, BusDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("organid", organId);
		bundle.putString("busnameItems", busNameItems);
		bundle.putString("buscarnos", busCarNos);
		// Sent as text, so the third row is "2", which is also that bus's index in the joined
		// lists.
		bundle.putString("position", position + "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 取单位的班车线路: execute(地址); 列出线路, 并记下全部名称和车牌("|"分隔)供详情页切换
	 */
	static class LoadBusListTask extends android.os.AsyncTask<String, Void, java.util.Map<String, Object>> {
		private final BusSearchActivity activity;

		LoadBusListTask(BusSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		protected java.util.Map<String, Object> doInBackground(String... params) {
			// params[0] is the endpoint URL; both ids are read from the activity when the task
			// runs.
			java.util.Map<String, String> req = new java.util.HashMap<String, String>();
			req.put("organid", activity.organId);
			req.put("bancheorganid", activity.bancheOrganId);
			return HttpClientUtils.commPostReqToServer(params[0], req, activity);
		}

		@Override
		protected void onPostExecute(java.util.Map<String, Object> result) {
			BusSearchActivity a = activity;
			// A null reply, or one without "list", shows the tip and leaves the previous buses and
			// list untouched.
			if (result == null || result.get("list") == null) {
				a.tipView.setVisibility(View.VISIBLE);
				return;
			}
			List<ScheduledBus> list = StringUtils.convertMapToList(result.get("list").toString(),
					new com.google.gson.reflect.TypeToken<List<ScheduledBus>>() {
					});
			a.buses = list;
			StringBuilder names = new StringBuilder();
			StringBuilder carnos = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				// A separator goes before every entry except the first: buses A, B, C give
				// "A|B|C", and an empty list gives "".
				names.append(i == 0 ? "" : "|").append(list.get(i).getBusname());
				carnos.append(i == 0 ? "" : "|").append(list.get(i).getCarno());
			}
			a.busNameItems = names.toString();
			a.busCarNos = carnos.toString();
			// An empty list still replaces the adapter, but the tip is shown.
			a.tipView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			a.showBuses(list);
		}
	}
}
