/*
 * Lists the status log of one application, fetched by its apply id. `onCreate` reads the id from
 * the intent and then requests the log list. The response carries the log entries and a table of
 * value/text pairs. The table replaces the `arriveTypeList` field before the inner adapter is
 * created. That adapter turns each entry's content code into display text, splits its timestamp
 * into date and time, and shows the note and author name when present.
 */
package com.obvoto.careasy.weibao.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.TextFormatUtils;
import com.obvoto.careasy.weibao.bean.WeiBaoArriveTypeBean;
import com.obvoto.careasy.weibao.bean.WeiBaoHistoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiBaoHistoryActivity extends BaseActivity {

    private ListView listView;
    private String applyId;//根据该ID来查询记录

    /**
     * Shared between the response callback, which replaces it, and the adapter, which reads it on
     * every row bind; it starts empty so `getView` never meets null unless parsing returns null.
     */
    private List<WeiBaoArriveTypeBean> arriveTypeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.car_easy_czjl);
        initViews();
        // Must precede `loadHistory`, which puts `applyId` into the request parameters.
        loadExtras();
        setupActionBar();
        loadHistory();
    }

    private void loadHistory() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(WeiBaoHistoryActivity.this, null);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("applyId", applyId);
        httpRequestTask.setMode(0);
        httpRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> mapResult, Map<String, String> headers) {
                try {
                    // `equals` is called on the raw value, so a missing "result" key throws a
                    // NullPointerException, which is caught and shown as a system error.
                    if (mapResult.get("result").equals("success")) {
                        Map<String, Object> modelMap = JsonUtils.toMap((String) mapResult.get("model"));
                        TypeToken<List<WeiBaoHistoryBean>> token = new TypeToken<List<WeiBaoHistoryBean>>() {};
                        List<WeiBaoHistoryBean> historyBeanList = JsonUtils.fromJson((String) modelMap.get("logDTOList"), token);

                        String json = (String) modelMap.get("contentEnumSetList");
                        TypeToken<List<WeiBaoArriveTypeBean>> arriveTypeBeanList = new TypeToken<List<WeiBaoArriveTypeBean>>() {};
                        // Assigned before `showHistory` builds the adapter, so every row bind sees
                        // this response's lookup table.
                        arriveTypeList = JsonUtils.fromJson(json, arriveTypeBeanList);

                        // An empty or null log list sets no adapter, leaving the list view empty
                        // with no message.
                        if (historyBeanList != null && historyBeanList.size() != 0) {
                            showHistory(historyBeanList);
                        }
                    } else {
                        showMessage(mapResult.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.system_error));
                }
            }
        });
        httpRequestTask.execute(ApiConstants.APPLY_LOG_LIST, paramsMap);
    }

    public static void start(Context context, String applyId) {
        Intent intent = new Intent(context, WeiBaoHistoryActivity.class);
        intent.putExtra("applyId", applyId);
        context.startActivity(intent);
    }

    private void loadExtras() {
        // Reads through the extras Bundle; when there are none, `applyId` stays null and is still
        // sent as the parameter.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            applyId = bundle.getString("applyId");
        }
    }

    private void showHistory(List<WeiBaoHistoryBean> historyBeanList) {
        HistoryAdapter adapter = new HistoryAdapter(this, historyBeanList);
        listView.setAdapter(adapter);
    }

    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The custom bar layout supplies its own title and back button; `DISPLAY_SHOW_CUSTOM`
            // replaces every other display flag, so only that custom view is shown.
            actionBar.setCustomView(R.layout.action_bar_back_title);
            TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            tv.setText(getResources().getString(R.string.history));
            Button back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeiBaoHistoryActivity.this.finish();
                }
            });
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv);
    }

    /**
     * Caches one row's text views on the row through `setTag`, so recycled rows skip the
     * `findViewById` lookups.
     */
    private final class ViewHolder {
        private TextView stateView, dateView, hourView, noteView, nameView;
    }

    private class HistoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<WeiBaoHistoryBean> historyList;

        private HistoryAdapter(Context context, List<WeiBaoHistoryBean> historyList) {
            this.inflater = LayoutInflater.from(context);
            this.historyList = historyList;
        }

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null `convertView` means a new row must be inflated and its holder attached;
            // otherwise the holder stored on the recycled row is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.car_easy_car_status_item_new_weibao, parent, false);
                holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
                holder.noteView = (TextView) convertView.findViewById(R.id.tv_note);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_data);
                holder.hourView = (TextView) convertView.findViewById(R.id.tv_hour);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String note = historyList.get(position).getNote();
            // Besides empty notes, the literal string "null" is treated as missing and hides the
            // note row.
            if (!TextUtils.isEmpty(note) && !TextUtils.equals("null",note)) {
                holder.noteView.setText(note);
                holder.noteView.setVisibility(View.VISIBLE);
            } else {
                holder.noteView.setVisibility(View.GONE);
            }

            String content = historyList.get(position).getContent();

            // Replaces the content code with the text of the first table entry whose value equals
            // it. For example, content "B" with entries (A, x) and (B, y) displays "y". Codes with
            // no match are shown as they are.
            if( arriveTypeList!=null && arriveTypeList.size()!=0) {
                for (int i = 0; i < arriveTypeList.size(); i++) {
                    if (!JsonUtils.isEmpty(content) && TextUtils.equals(content, arriveTypeList.get(i).getValue())) {
                        content = arriveTypeList.get(i).getText();
                        break;
                    }
                }
            }

            holder.stateView.setText(TextFormatUtils.format(content));

            String dateCreated = historyList.get(position).getDateCreated();
            // Splits on single spaces: "D T" puts D in the date view and T in the hour view. With
            // no space the whole string becomes the date and the hour is blank. Parts after the
            // second are dropped.
            String[] split = dateCreated.split(" ");
            String data = "";
            String hour = "";
            if (split.length > 1) {
                data = split[0];
                hour = split[1];
            } else {
                data = split[0];
            }
            holder.dateView.setText(data);
            holder.hourView.setText(hour);

            String addRealName = historyList.get(position).getAddRealName();
            if (!JsonUtils.isEmpty(addRealName)) {
                // The author name is wrapped in the bracket string resources; an empty name clears
                // the text so a recycled row does not keep a previous name.
                holder.nameView.setText(getString(R.string.leftbracket) + addRealName + getString(R.string.rightbracket));
            } else {
                holder.nameView.setText("");
            }

            holder.nameView.setVisibility(View.VISIBLE);
            return convertView;
        }
    }

}
