/*
 * Shows a finished car-use order and its processing log. Each header value arrives as its own
 * string extra, with "--" as the default, "0" for the fee and "" for the order id. onCreate binds
 * the views, sets the custom action bar, reads the extras and writes them to the views. It then
 * posts the order id to the log service, whose numbered entries fill the ListView through an inner
 * adapter. Tapping the fee row opens the fee detail screen, and tapping the call row opens the
 * dialer.
 */
package com.obvoto.careasy.activity.myorder;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.OrderLogBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarStatusCompleteActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;

    private TextView tv_downplace;
    private TextView tv_reason;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private TextView tv_cost;
    private TextView tv_orderSN;
    private LinearLayout feedetailLayout;
    private LinearLayout callphoneBtn;
    private List<OrderLogBean> messageInforList;

    private MessageLogAdapter adapter;
    private TextView tv_usecarpersonphone;
    private TextView tv_usecarperson;
    private TextView tv_upplace;
    private String str_starttime;
    private String str_endtime;
    private String str_usecarperson;
    private String str_usecarpersonphone;
    private String str_upplace;
    private String str_downplace;
    private String str_reason;
    private String str_orderId;
    private String str_cost;
    private String str_orderSN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_car_status_complete);
        // initView comes first so that setViewData has views to write into. initIntent must run
        // before setViewData and execute, which both use the fields it sets.
        initView();
        initTitle();
        initIntent();
        setViewData();
        execute();
    }

    /**
     * Sets a custom action bar with a title and a back button that finishes the activity. Using
     * DISPLAY_SHOW_CUSTOM as the only display option hides the default title and icon.
     */
    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.orderdetails));
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    }

    /**
     * Finds the views and makes this activity the click handler for the fee and call rows; onClick
     * tells them apart by id.
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        tv_orderSN = (TextView) findViewById(R.id.applyno);
        tv_starttime = (TextView) findViewById(R.id.startDate);
        tv_endtime = (TextView) findViewById(R.id.endDate);
        tv_usecarperson = (TextView) findViewById(R.id.usercarperson);
        tv_usecarpersonphone = (TextView) findViewById(R.id.userphone);
        tv_upplace = (TextView) findViewById(R.id.uplocation);
        tv_downplace = (TextView) findViewById(R.id.downlocation);
        tv_reason = (TextView) findViewById(R.id.reason);
        tv_cost = (TextView) findViewById(R.id.money);
        feedetailLayout = (LinearLayout) findViewById(R.id.layoutfeedetail);
        callphoneBtn = (LinearLayout) findViewById(R.id.callphone);
        feedetailLayout.setOnClickListener(this);
        callphoneBtn.setOnClickListener(this);

    }

    /**
     * Writes the fields set by initIntent straight into the views; when the intent carried no
     * extras, those fields are null.
     */
    private void setViewData() {
        tv_orderSN.setText(str_orderSN);
        tv_cost.setText(str_cost);
        tv_starttime.setText(str_starttime);
        tv_endtime.setText(str_endtime);
        tv_usecarperson.setText(str_usecarperson);
        tv_usecarpersonphone.setText(str_usecarpersonphone);
        tv_upplace.setText(str_upplace);
        tv_downplace.setText(str_downplace);
        tv_reason.setText(str_reason);

    }

    /**
     * The two-argument Bundle.getString used here was added in API level 12, which is the level
     * the TargetApi annotation declares. Each default applies only when the key is absent or maps
     * to null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                str_orderSN = bundle.getString("idenNo", "--");
                str_cost = bundle.getString("feemoney", "0");
                str_starttime = bundle.getString("starttime", "--");
                str_endtime = bundle.getString("endtime", "--");
                str_usecarperson = bundle.getString("person", "--");
                str_usecarpersonphone = bundle.getString("phone", "--");
                str_upplace = bundle.getString("upplace", "--");
                str_downplace = bundle.getString("downplace", "--");
                str_reason = bundle.getString("reason", "--");
                str_orderId = bundle.getString("applyId", "");
            }
        }
    }

    /**
     * Posts applyid to MESSAGE_LOG_URL and shows the server's message as a toast on failure.
     * Otherwise it keeps the log entries that have content and numbers them from 1; three entries
     * with a blank middle one become "1" and "2".
     */
    private void execute() {
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(CarStatusCompleteActivity.this, null);
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("applyid", str_orderId);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!resultMap.get("result").equals("success")) {
                    showCustomToast(resultMap.get("message").toString());
                    return;
                } else {
                    // Logs the whole reply map at error level before it is parsed.
                    Log.e("gac", "gacgacresultMap:" + resultMap);
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("applyloglist").toString();
                    TypeToken<List<OrderLogBean>> type1 = new TypeToken<List<OrderLogBean>>() {
                    };
                    List<OrderLogBean> taskPOJOList = StringUtils.convertMapToList(listStr, type1);
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {

                    } else {
                        messageInforList = new ArrayList<OrderLogBean>();
                        int count = 0;
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            // Blank entries are skipped before count is raised, so the numbers
                            // stay consecutive.
                            if (TextUtils.isEmpty(taskPOJOList.get(i).content)) {
                                continue;
                            } else {
                                count++;
                                taskPOJOList.get(i).num = count + "";
                                messageInforList.add(taskPOJOList.get(i));
                            }
                        }
                        setAdapter();
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.MESSAGE_LOG_URL, reqParmMap);
    }

    /**
     * Replaces the adapter on each call and selects the index equal to the size, one past the last
     * row, to take the list to its end.
     */
    private void setAdapter() {
        adapter = new MessageLogAdapter(this, messageInforList);
        listView.setAdapter(adapter);
        listView.setSelection(messageInforList.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shared by the fee row and the call row; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.layoutfeedetail://费用详情
                detail();
                break;

            case R.id.callphone:
                // Dials the same string that setViewData put in the phone row.
                calluserphone(str_usecarpersonphone);
                break;
        }
    }

    /**
     * Opens the dialer with the number filled in and leaves placing the call to the user; an empty
     * number does nothing.
     */
    private void calluserphone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Passes the order id and the fee text, "0" by default, to FeeDetailActivity under the keys
     * applyId and fee.
     */
    private void detail() {
        Intent intent = new Intent(this, FeeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("applyId", str_orderId);
        bundle.putString("fee", str_cost);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Rows show only the entry content, date and number, with no rejection reason; getItemId
     * returns 0 for every row.
     */
    private class MessageLogAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<OrderLogBean> listData;

        public MessageLogAdapter(Context context, List<OrderLogBean> mData) {
            mInflater = LayoutInflater.from(context);
            listData = mData;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int arg0) {
            return listData.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when none is offered for reuse, and keeps the ViewHolder as its
            // tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(
                        R.layout.car_easy_car_status_item, null);
                holder.applyStatusView = (TextView) convertView
                        .findViewById(R.id.poi_status);
                holder.dateView = (TextView) convertView
                        .findViewById(R.id.poi_time);
                holder.numView = (TextView) convertView
                        .findViewById(R.id.poi_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.applyStatusView.setText(listData.get(position).getContent());
            holder.dateView.setText(listData.get(position).getDateCreated());
            holder.numView.setText(listData.get(position).num);
            return convertView;
        }

    }

    /**
     * Holds the three text views of one log row and is stored as that row's tag.
     */
    public final class ViewHolder {
        public TextView applyStatusView;
        public TextView dateView;
        public TextView numView;

    }
}
