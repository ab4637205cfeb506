/*
 * Shows a searchable list of train stations with a side IndexView and returns the tapped station
 * to the caller. onCreate reads the "status" extra; bindStations then finds the list empty and
 * calls loadStations. loadStations binds a cached JSON copy from trainstation.xml when one exists
 * and otherwise downloads the list. The download reaches onResult, which sorts the stations by
 * name off the UI thread, caches them and binds them to the adapter and index. Tapping a row
 * finishes with the station name and the caller's status echoed back.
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
import com.obvoto.careasy.adapter.TrainStationAdapter;
import com.obvoto.careasy.bean.TrainStationBean;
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

public class TrainStationActivity extends BaseActivity implements
        HttpRequestTask.ResultCallback {
    private ExtendedListView listView;
    private IndexView indexView;
    private EditText searchEdit;

    private TrainStationAdapter adapter;
    /**
     * Starts empty so that the first bindStations call triggers loading. Each parse replaces the
     * list instead of adding to it.
     */
    private List<TrainStationBean> stations = new ArrayList<TrainStationBean>();

    private Intent intent;
    private Bundle extras;

    //接收从上个界面传值过来的
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_trainstation);

        initActionBar();

        // readIntent runs first so status is set before any row can be tapped. initViews must
        // precede refresh because binding needs listView and indexView.
        readIntent();
        initViews();
        refresh();
    }

    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setCustomView(R.layout.action_bar_back_title);
        TextView mTitleTextView = (TextView) mActionBar.getCustomView()
                .findViewById(R.id.actionbar_title);
        mTitleTextView.setText(getResources().getString(R.string.trainstation));
        Button backBtn = (Button) mActionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews() {
        listView = (ExtendedListView) findViewById(R.id.listview);
        indexView = (IndexView) findViewById(R.id.indexView);
        searchEdit = (EditText) findViewById(R.id.searchcontent);
        searchEdit.addTextChangedListener(new StationSearchWatcher());
        //设置列表项点击，返回选中的站点
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes the stations field. Result code 0 is accepted by the caller,
                // which checks only the request code and that data is non-null.
                Intent intent = new Intent();
                intent.putExtra("station", stations.get(position).getSta_name());
                intent.putExtra("status", status);
                setResult(0, intent);
                finish();
            }
        });
    }

    /**
     * 读取上一个活动传来的数据
     */
    private void readIntent() {
        intent = getIntent();
        // A missing intent or missing extras leave status null, and that null is what goes back
        // with the chosen station.
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                status = extras.getString("status");
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadStations() {
        // The file holds the JSON array that toJsonString builds after sorting in onPostExecute,
        // so a cached list is bound as-is without sorting again.
        String content = FileUtils.readFile(this, "trainstation.xml");
        Log.d("lyyo", "content22: " + content);
        if (! TextUtils.isEmpty(content)) {
            stations = JsonUtils.fromJson(content,
                    new TypeToken<List<TrainStationBean>>() {});
            //设置数据适配
            adapter = new TrainStationAdapter(this, stations);
            listView.setAdapter(adapter);
            // getItemText reads from the list's current adapter, not from stations, and returns
            // the station name, or null when the adapter or item is missing.
            new IndexSectionBinder(listView, indexView) {
                @Override
                public String getItemText(int postion) {
                    String result = null;
                    ListAdapter adapter = listView.getAdapter();
                    if (adapter != null) {
                        TrainStationBean city = (TrainStationBean) adapter
                                .getItem(postion);
                        result = city != null ? city.getSta_name() : null;
                    }
                    return result;
                }
            }.bind();
        } else {
            // With no cached data, the list is fetched with an empty parameter map while a
            // progress dialog shows; the response comes to onResult through the callback set here,
            // and onPostExecute dismisses the dialog.
            HttpRequestTask task = new HttpRequestTask(this, null);
            task.setCallback(this);
            DialogUtils.showProgress(this, getString(R.string.loadingnow));
            task.setRequestType(2);
            task.execute(Ipconfig.local("http://203.0.113.10:22388/area/hczlb"),
                    new HashMap<String, String>());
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

    @Override
    public void onResult(Map<String, Object> map, Map<String, String> headerMap) {
        // The current list is cleared first, so a failed or empty response leaves stations empty:
        // sorting does nothing, nothing is cached and an empty adapter is bound.
        stations.clear();
        String result = map.get("result").toString();
        String model = map.get("model").toString();
        List<TrainStationBean> invoiceList = new ArrayList<TrainStationBean>();
        TypeToken<List<TrainStationBean>> type = new TypeToken<List<TrainStationBean>>() {
        };
        if (!TextUtils.isEmpty(result) && "success".equals(result)) {
            // A model of "{}" counts as no data; otherwise its "list" entry is parsed into beans
            // the same way as the cached file.
            if (!TextUtils.isEmpty(model) && !"{}".equals(model)) {
                Map<String, Object> listContent = JsonUtils.toMap(model);
                String temp = listContent.get("list").toString();
                stations = JsonUtils.fromJson(temp, type);
            }
        }
        //开启线程进行排序
        new AsyncTask<String, Object, Object>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(String... params) {
                //按照站点名称进行排序
                Collections.sort(stations, new CityNameComparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return super.compareNames(((TrainStationBean) lhs).getSta_name(),
                                ((TrainStationBean) rhs).getSta_name());
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                DialogUtils.dismissProgress();
                // Only a non-empty list is written, so an empty reply leaves no cache and the next
                // opening downloads again.
                String content = toJsonString(stations);
                if (!stations.isEmpty()) {
                    FileUtils.writeFile(TrainStationActivity.this, "trainstation.xml", content);
                }
                //设置数据适配
                adapter = new TrainStationAdapter(TrainStationActivity.this,
                        stations);
                listView.setAdapter(adapter);
                // Same index binding as in loadStations, over the freshly sorted list.
                new IndexSectionBinder(listView, indexView) {
                    @Override
                    public String getItemText(int postion) {

                        String result = null;
                        ListAdapter adapter = listView.getAdapter();
                        if (adapter != null) {
                            TrainStationBean city = (TrainStationBean) adapter
                                    .getItem(postion);
                            result = city != null ? city.getSta_name() : null;
                        }
                        return result;
                    }
                }.bind();
            }
        }.execute();
    }

    /**
     * 组装json
     */
    private String toJsonString(List<TrainStationBean> list){
        // Only sta_name, sta_ename and sta_code are written for each station, so no other bean
        // field survives the cache. On JSONException the result is an empty string; if that is
        // written, loadStations later sees empty content and downloads again.
        String content = "";
        try {
            JSONArray array = new JSONArray();
            for(TrainStationBean vs : list){
                JSONObject object = new JSONObject();
                object.put("sta_name", vs.getSta_name());
                object.put("sta_ename", vs.getSta_ename());
                object.put("sta_code", vs.getSta_code());
                array.put(object);
            }
            content = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    /**
     * 绑定数据
     */
    private void bindStations() {
        // A null or empty list means nothing is loaded yet, so loading is handed to loadStations;
        // otherwise the current list is bound again directly.
        if (stations == null || stations.size() == 0) {
            loadStations();
            return;
        }
        //设置数据适配
        adapter = new TrainStationAdapter(this, stations);
        listView.setAdapter(adapter);
        new IndexSectionBinder(listView, indexView) {
            @Override
            public String getItemText(int postion) {
                String result = null;
                ListAdapter adapter = listView.getAdapter();
                if (adapter != null) {
                    TrainStationBean city = (TrainStationBean) adapter
                            .getItem(postion);
                    result = city != null ? city.getSta_name() : null;
                }
                return result;
            }
        }.bind();
    }

    /**
     * Called from onCreate; calling it again once stations are loaded only binds them again.
     */
    public void refresh() {
        bindStations();
    }

    /**
     * 实现搜索功能
     */
    private class StationSearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                       int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                   int count) {
            // The adapter stays null until stations are bound, so typing before the list loads is
            // ignored. Each edit is filtered twice, here and again in afterTextChanged.
            if(adapter!=null){
                if(adapter.getSearchFilter()!=null){
                    adapter.getSearchFilter().filter(s);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(adapter!=null){
                if(adapter.getSearchFilter()!=null){
                    adapter.getSearchFilter().filter(s.toString());
                }
            }
        }
    }
}
