/*
 * Lists airport cities for the flight search with an index bar and a search filter, and returns
 * the chosen city to its caller. Stations come from the local cache file "flystation.xml" when it
 * has content. Otherwise they are fetched from the server, sorted by city name on a background
 * thread, cached as JSON and then shown. Tapping an entry returns the city name, its code and the
 * "status" the caller passed, then closes the screen.
 */
package com.obvoto.careasy.activity.trainfly;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.Ipconfig;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.StationListAdapter;
import com.obvoto.careasy.bean.FlyStationBean;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.cache.FileUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.indexview.CityNameComparator;
import com.obvoto.careasy.view.indexview.IndexSectionBinder;
import com.obvoto.careasy.view.indexview.IndexView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlyStationActivity extends BaseActivity implements HttpRequestTask.ResultCallback {

	private ExtendedListView stationList;
	private StationListAdapter adapter;
	private IndexView indexView;
	private EditText searchcontent;
	/**
	 * Starts empty and is reassigned to each parsed list, from cache or server, so item clicks
	 * read whichever list was assigned last.
	 */
	private List<FlyStationBean> stations = new ArrayList<>();
    private Intent it;
    private Bundle bundle;
    /**
     * "start" or "end" as sent by the caller; it is echoed back unchanged so the caller knows
     * which field was picked.
     */
    private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_trainstation);
		setupActionBar();
		readBundle();
		initViews();
		// Must follow initViews, since showing stations needs the list and index views.
		refreshStations();
	}

	private void setupActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setCustomView(R.layout.action_bar_back_title);
		TextView text = (TextView) mActionBar.getCustomView().findViewById(R.id.actionbar_title);
		text.setText(getResources().getString(R.string.flystationstr));
		Button mBack = (Button) mActionBar.getCustomView().findViewById(R.id.btn_title_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlyStationActivity.this.finish();
			}
		});
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}


	private void initViews() {
		stationList = (ExtendedListView) findViewById(R.id.listview);
		indexView = (IndexView) findViewById(R.id.indexView);
		searchcontent = (EditText) findViewById(R.id.searchcontent);
		searchcontent.addTextChangedListener(new FilterTextWatcher());
		stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				String name = stations.get(position).getCity_name();
				String code = stations.get(position).getCity_3code();
				it.putExtra("city", name);
				it.putExtra("city_code", code);
				it.putExtra("status",status);
				// Result code 0; FlySearchActivity checks only the request code and whether data
				// is non-null.
				setResult(0, it);
				finish();

			}
		});
	}

    private void readBundle() {
        it = getIntent();
        if (it != null) {
            bundle = it.getExtras();
            if (bundle != null) {
                status = bundle.getString("status");
            }
        }
    }


	// 重新加载城市列表数据
	public void refreshStations() {
		displayStations();
	}

	// 显示城市列表
	private void displayStations() {
		// On first entry stations is empty, so this always goes to loadStations, which fills and
		// shows the list itself.
		if (stations == null || stations.size() == 0) {
			loadStations();
		} else {
			adapter = new StationListAdapter(FlyStationActivity.this, stations);
			stationList.setAdapter(adapter);
			new IndexSectionBinder(stationList, indexView) {
				@Override
				public String getSectionName(int position) {
					ListAdapter adapter = stationList.getAdapter();
					if (adapter != null) {
						Object object = adapter.getItem(position);
						if (object != null) {
							return ((FlyStationBean) object).getCity_name();
						}
					}
					return null;
				}
			}.bind();
		}
	}

	// 加载城市列表：优先读取本地缓存，否则从服务端获取
	private void loadStations() {
		// A non-empty file means an earlier fetch stored a sorted list, so the cached data is
		// shown without sorting again.
		String result = FileUtils.readFile(FlyStationActivity.this,"flystation.xml");
		Log.d("devuser","content33: "+result);
		if(!TextUtils.isEmpty(result)){
			TypeToken<List<FlyStationBean>> token = new TypeToken<List<FlyStationBean>>() {
			};
			stations = JsonUtils.fromJson(result, token);
			adapter = new StationListAdapter(FlyStationActivity.this, stations);
			stationList.setAdapter(adapter);
			new IndexSectionBinder(stationList, indexView) {
				@Override
				public String getSectionName(int position) {
					ListAdapter adapter = stationList.getAdapter();
					if (adapter != null) {
						Object object = adapter.getItem(position);
						if (object != null) {
							return ((FlyStationBean) object).getCity_name();
						}
					}
					return null;
				}
			}.bind();
		}else{
			// No cache, so a loading dialog is shown and the list is fetched with no parameters;
			// onResult and its onPostExecute take over, and the dialog is dismissed there.
			HttpRequestTask mtask = new HttpRequestTask(FlyStationActivity.this, null);
			mtask.setResultCallback(this);
			DialogUtils.showLoading(this, getString(R.string.loadingnow));
			mtask.setRequestMode(2);
			Map<String, String> mMap = new HashMap<>();
			mtask.execute(Ipconfig.local("http://203.0.113.10:22388/area/jc3m"), mMap);

		}

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 根据不同输入框内容的变化实时更新列表
	 */
	private class FilterTextWatcher implements TextWatcher {
		/**
		 * Filtering is left to the adapter's Filter; before an adapter exists, typing has no
		 * effect.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// 更新列表
			if(adapter!=null&&adapter.getFilter()!=null){
				adapter.getFilter().filter(s.toString());
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(adapter!=null&&adapter.getFilter()!=null){
				adapter.getFilter().filter(s);
			}	
		}
	}


	@Override
	public void onResult(Map<String, Object> response, Map<String, String> status) {
		// Cleared first, so a failed or empty reply leaves an empty list: nothing is cached and an
		// empty list is shown. A model of "{}" counts as no data.
		stations.clear();
		String result = response.get("result").toString();
		String model = response.get("model").toString();
		List<FlyStationBean> list = new ArrayList<>();
		TypeToken<List<FlyStationBean>> token = new TypeToken<List<FlyStationBean>>() {
		};
		if(!TextUtils.isEmpty(result)) {
			if ("success".equals(result)) {
				if (!TextUtils.isEmpty(model) && !"{}".equals(model)) {
					Map<String, Object> modelmap = JsonUtils.parseObject(model);
					String info = modelmap.get("list").toString();
					stations = JsonUtils.fromJson(info,token);
				}
			}
		}


		// The sort runs off the main thread, and onPostExecute, on the main thread, caches the
		// result and rebuilds the adapter and index.
		new AsyncTask<String, Object, Object>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(String... params) {
				// 按城市名排序
				Collections.sort(stations, new CityNameComparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						FlyStationBean lhsCity = (FlyStationBean) lhs;
						FlyStationBean rhsCity = (FlyStationBean) rhs;
						return super.compare(lhsCity.getCity_name(), rhsCity.getCity_name());
					}
				});
				return null;
			}
			@Override
			protected void onPostExecute(Object o) {
				DialogUtils.dismissLoading();

				// Only a non-empty list is cached, so after a failed fetch the next visit asks the
				// server again.
				if (!stations.isEmpty()) {
					String content = toJson(stations);
					FileUtils.writeFile(FlyStationActivity.this,"flystation.xml",content);
				}

				adapter = new StationListAdapter(FlyStationActivity.this, stations);
				stationList.setAdapter(adapter);
				new IndexSectionBinder(stationList, indexView) {
					@Override
					public String getSectionName(int position) {
						ListAdapter adapter = stationList.getAdapter();
						if (adapter != null) {
							Object object = adapter.getItem(position);
							if (object != null) {
								return ((FlyStationBean) object).getCity_name();
							}
						}
						return null;
					}
				}.bind();
			}
		}.execute();
	}

	/**
	 * Writes each station's port name, port code, city name and city code as one JSON object in an
	 * array, the text later read back from the cache file. A JSONException yields an empty string,
	 * which loadStations' isEmpty check would treat as no cache.
	 */
	private String toJson(List<FlyStationBean> stations){
		String result;
		JSONArray jsonArray = new JSONArray();
		try {
			for(FlyStationBean sb : stations){
				JSONObject object=new JSONObject();
				object.put("port_name",sb.getPort_name());
				object.put("port_3code",sb.getPort_3code());
				object.put("city_name",sb.getCity_name());
				object.put("city_3code",sb.getCity_3code());
				jsonArray.put(object);
			}
			result = jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}
}
