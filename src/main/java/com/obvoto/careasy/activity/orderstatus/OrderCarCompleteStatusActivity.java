/*
 * Shows the detail screen of a finished car order. Header fields come from intent extras and a
 * serialized OrderStatusBean. Then the application id is posted to the message-log endpoint, and
 * the returned entries are listed. onCreate must call initView before initIntent, because
 * initIntent writes into the views that initView looks up. When the "flag" extra is true and
 * "budan" is not "1", departure and destination come from coordinate extras, which BaiduAddress
 * resolves to addresses on background tasks. The phone and fee fields that initIntent stores are
 * read later by the click handler and detail().
 */
package com.obvoto.careasy.activity.orderstatus;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.obvoto.careasy.activity.myorder.FeeDetailActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.OrderLogBean;
import com.obvoto.careasy.bean.OrderStatusBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已完成
 */

public class OrderCarCompleteStatusActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private Bundle bundle;
    private ListView listView;
    /**
     * Read from the "applyId" extra. It is the id sent to the log endpoint and passed on to
     * FeeDetailActivity.
     */
    private String applyId;//申请单id
    private MessageLogAdapter adapter;
    private List<OrderLogBean> messageInforList;

    private TextView applynoView;//申请单号
    private TextView startDateView;//预计用车时间——实际用车时间
    private TextView usercarpersonView;//使用人
    private TextView userphoneView;//使用人手机号

    private String startpoint;
    private String endpoint;
    private TextView uplocationView;//出发地
    private TextView downlocationView;//目的地
    private TextView moneyView;//费用明细总金额
    private TextView userpersonView;//申请人
    private TextView userpersonphoneView;//申请人手机号
    private TextView userpersondanweiView;//申请人单位
    private TextView reasonView;//事由
    /**
     * Order status from carStatus. The value "5" is the only one that makes the fee row visible.
     */
    private String status;
    private String userphone;
    private boolean networkState;
    private TextView endDateView;//预计还车时间——实际还车时间
    /**
     * The "flag" extra. When true, the start time comes from extras and the addresses may be
     * resolved from coordinates. When false, only the text location extras are shown.
     */
    private boolean flag;
    private String uplocation;
    private String downlocation;
    private String starttime;
    private String myphone;
    private String endtime;
    private String idenNo;
    private String fee;
    /**
     * The "budan" extra. When it equals "1", coordinates are ignored and the plain text locations
     * are shown.
     */
    private String budan;

    //费用明细
    private LinearLayout detailView;
    private LinearLayout feedetailLayout;

    //联系申请人
    private LinearLayout callshenqingphoneLayout;
    //联系用车人
    private LinearLayout callusephoneLayout;


    /**
     * initView must run before initIntent, which fills the views. execute() then starts the log
     * request, which fills the list later in its callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_order_carcompletestatus);
        initView();
        initTitle();
        initIntent();
        execute();
    }
    /**
     * Replaces the action bar with a custom layout whose back button simply finishes the activity.
     */
    private void initTitle(){
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.orderdetails));
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Looks up every view that initIntent and the adapter write into. It also routes the
     * fee-detail row and both call rows to onClick.
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        //从申请单带过来的数据，不用转圈
        applynoView = (TextView) findViewById(R.id.applyno);
        startDateView = (TextView) findViewById(R.id.startDate);
        userpersonView = (TextView) findViewById(R.id.userperson);
        userpersonphoneView = (TextView) findViewById(R.id.userpersonphone);
        userpersondanweiView = (TextView) findViewById(R.id.userpersondanwei);
        uplocationView = (TextView) findViewById(R.id.uplocation);
        downlocationView = (TextView) findViewById(R.id.downlocation);
        reasonView = (TextView) findViewById(R.id.reason);
        moneyView = (TextView) findViewById(R.id.money);
        detailView = (LinearLayout) findViewById(R.id.feedetailslayout);
        feedetailLayout = (LinearLayout) findViewById(R.id.layoutfeedetail);
        usercarpersonView = (TextView) findViewById(R.id.usercarperson);
        userphoneView = (TextView) findViewById(R.id.userphone);
        endDateView = (TextView) findViewById(R.id.endDate);
        callshenqingphoneLayout = (LinearLayout) findViewById(R.id.callshenqingphone);
        callusephoneLayout = (LinearLayout) findViewById(R.id.callusephone);

        detailView.setOnClickListener(this);
        callshenqingphoneLayout.setOnClickListener(this);
        callusephoneLayout.setOnClickListener(this);

    }

    /**
     * Fills the header from extras. If the intent or its extras are absent, nothing is shown, and
     * applyId stays null for the request in execute().
     */
    private void initIntent(){
        intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                budan = bundle.getString("budan");
                uplocation = bundle.getString("uplocation");
                downlocation = bundle.getString("downlocation");
                starttime = bundle.getString("starttime");
                endtime = bundle.getString("endtime");
                idenNo = bundle.getString("idenNo");
                applyId = bundle.getString("applyId");
                flag = bundle.getBoolean("flag");
                startpoint = bundle.getString("startpoint");
                endpoint= bundle.getString("endpoint");
                fee = bundle.getString("feemoney");
                starttime = bundle.getString("starttime");
                // The order row serialized by the caller. Name, reason, user, phones, department
                // and status are read from it.
                OrderStatusBean carStatus = (OrderStatusBean) bundle.getSerializable("carStatus");

                status = carStatus.getStatus();
                // String concatenation turns a null extra into the visible text "null".
                applynoView.setText(""+idenNo);
                startDateView.setText(""+carStatus.getStarttime());
                userpersonView.setText(""+carStatus.getUsername());
                reasonView.setText(""+carStatus.getReason());

                String usercarperson = carStatus.getUseperson();
                userphone = carStatus.getUsepersonphone();

                // The server data can hold the literal string "null", so both empty and "null"
                // count as missing. A missing car user falls back to the applicant's name.
                if (TextUtils.isEmpty(usercarperson)||"null".equals(usercarperson)){
                    usercarpersonView.setText(carStatus.getUsername());
                }else {
                    usercarpersonView.setText(usercarperson);
                }
                if (TextUtils.isEmpty(userphone)||"null".equals(userphone)){
                    userphoneView.setText(getResources().getString(R.string.nullstr));
                }else{
                    userphoneView.setText(carStatus.getUsepersonphone());

                }
                // The fee total is shown only for status "5". An empty or "null" fee displays as
                // "0".
                if (status.equals("5")) {
                    feedetailLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(fee)||"null".equals(fee)){
                        moneyView.setText("0");
                    }else{
                        moneyView.setText(fee);
                    }
                }


                // Everything in this branch depends on flag. The startDateView text written here
                // is later overwritten by the final start-time line.
                if (flag) {
                    if (TextUtils.isEmpty(starttime)||"null".equals(starttime)){
                        startDateView.setText("");
                    }else{
                        startDateView.setText(starttime);
                    }
                    //出发地
                    if(TextUtils.isEmpty(budan)|| !"1".equals(budan)){
                        if (TextUtils.isEmpty(startpoint)||"null".equals(startpoint)){
                            if (TextUtils.isEmpty(uplocation)||"null".equals(uplocation)){
                                uplocationView.setText(getResources().getString(R.string.nullstr));
                            }else{
                                uplocationView.setText(uplocation);
                            }
                        }else{
                            // The pipe must be escaped because split takes a regex. The two parts
                            // are passed in swapped order. For example, "a|b" gives execute("b",
                            // "a"), so getJsonAddr receives "b" first.
                            String str[] = startpoint.split("\\|");
                            // The lookup runs in doInBackground, off the main thread.
                            // onPostExecute sets the view on the main thread once the address
                            // string arrives.
                            new AsyncTask<String, Object, String>() {
                                @Override
                                protected String doInBackground(String... params) {
                                    return BaiduAddress.getAddrFromJsonAddr(BaiduAddress.getJsonAddr(params[0], params[1]));
                                }
                                @Override
                                protected void onPostExecute(String result) {
                                    uplocationView.setText(result);
                                }
                            }.execute(str[1], str[0]);
                        }
                    }else{
                        if (TextUtils.isEmpty(uplocation)||"null".equals(uplocation)){
                            uplocationView.setText(getResources().getString(R.string.nullstr));
                        }else{
                            uplocationView.setText(uplocation);
                        }
                    }
                    //目的地
                    if(TextUtils.isEmpty(budan)|| !"1".equals(budan)){
                        if (TextUtils.isEmpty(endpoint)||"null".equals(endpoint)){
                            if (TextUtils.isEmpty(downlocation)||"null".equals(downlocation)){
                                downlocationView.setText(getResources().getString(R.string.nullstr));
                            }else{
                                downlocationView.setText(downlocation);
                            }
                        }else{
                            // Same handling as the departure point: split on the pipe, with the
                            // second part passed to getJsonAddr first.
                            String str[] = endpoint.split("\\|");
                            new AsyncTask<String, Object, String>() {
                                @Override
                                protected String doInBackground(String... params) {
                                    return BaiduAddress.getAddrFromJsonAddr(BaiduAddress.getJsonAddr(params[0], params[1]));
                                }
                                @Override
                                protected void onPostExecute(String result) {
                                    downlocationView.setText(result);
                                }
                            }.execute(str[1], str[0]);
                        }
                    }else{
                        if (TextUtils.isEmpty(downlocation)||"null".equals(downlocation)){
                            downlocationView.setText(getResources().getString(R.string.nullstr));
                        }else{
                            downlocationView.setText(downlocation);
                        }
                    }
                }else{
                    if (TextUtils.isEmpty(uplocation)||"null".equals(uplocation)){
                        uplocationView.setText(getResources().getString(R.string.nullstr));
                    }else{
                        uplocationView.setText(uplocation);
                    }
                    if (TextUtils.isEmpty(downlocation)||"null".equals(downlocation)){
                        downlocationView.setText(getResources().getString(R.string.nullstr));
                    }else{
                        downlocationView.setText(downlocation);
                    }

                }

                String userdept = carStatus.getOrganname();
                // Kept in a field so the "contact applicant" row can dial it. The raw value is
                // dialed, not the displayed placeholder.
                myphone = carStatus.getPhone();

                if (TextUtils.isEmpty(myphone)||"null".equals(myphone)){
                    userpersonphoneView.setText(getResources().getString(R.string.nullstr));
                }else{
                    userpersonphoneView.setText(myphone);
                }

                if (TextUtils.isEmpty(userdept)||"null".equals(userdept)){
                    userpersondanweiView.setText(getResources().getString(R.string.nullstr));
                }else{
                    userpersondanweiView.setText(userdept);
                }

                // This last write wins over every earlier text set on startDateView, including the
                // carStatus start time and the flag branch, so the view always ends up showing the
                // "starttime" extra, blank when it is null or "null".
                startDateView.setText(TextUtils.isEmpty(starttime)||"null".equals(starttime) ? "" : starttime);
                // The end time is shown exactly as passed, with no "null" filtering.
                endDateView.setText(endtime);
            }
        }
    }
    /**
     * 调用接口获取数据
     */
    private void execute() {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        // The request key is lowercase "applyid", unlike the "applyId" extra key.
        reqParmMap.put("applyid", applyId);
        // 初始化并执行加载服务器端列表数据的异步任务，在此类中定义了回调函数
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        commAsyncTask.setShowDialog(0);
        Log.e("gac","Request Message");
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                String result = (String) resultMap.get("result");
                // Any result other than "success" shows the server's "message" as a toast and
                // leaves the list untouched.
                if (!result.equals("success")) {
                    String message = resultMap.get("message").toString();
                    showCustomToast(message);
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    // The "model" JSON holds an "applyloglist" array, converted to OrderLogBean
                    // objects through the TypeToken.
                    Map<String, Object> rstMap = StringUtils.transJsonToMap(reqResultStr);
                    String listStr = rstMap.get("applyloglist").toString();
                    TypeToken<List<OrderLogBean>> typeToken = new TypeToken<List<OrderLogBean>>() {
                    };
                    List<OrderLogBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    // A null or empty list returns before setAdapter. The list view keeps whatever
                    // adapter it had, which is none on the first load.
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        return;
                    }
                    // A fresh list is built on each successful reply, so a repeated request
                    // replaces rather than appends.
                    messageInforList = new ArrayList<OrderLogBean>();
                    int count = 0;
                    // Entries with empty content are dropped, and the rest are numbered in order.
                    // For example, contents "A", "", "B" give num "1" for A and "2" for B. The num
                    // field is written into the beans themselves.
                    for (int i =0 ;i<taskPOJOList.size();i++){
                        if (!TextUtils.isEmpty(taskPOJOList.get(i).content)){
                            count++;
                            taskPOJOList.get(i).num = "" + count;
                            messageInforList.add(taskPOJOList.get(i));
                        }
                    }
                    setAdapter();
                }
            }
        });
        commAsyncTask.execute(Constant.MESSAGE_LOG_URL, reqParmMap);
    }
    /**
     * Builds a new adapter over messageInforList each time instead of updating the old one.
     */
    private void setAdapter() {
        adapter = new MessageLogAdapter(this, messageInforList);
        listView.setAdapter(adapter);
        // Passing the list size, one past the last index, aims the list at its end.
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
     * Shows each log entry's content, creation date and sequence number in a row. It reads the
     * list it was given directly, with no copy.
     */
    public class MessageLogAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<OrderLogBean> listData;

        public MessageLogAdapter(Context context, List<OrderLogBean> mData) {
            this.mInflater = LayoutInflater.from(context);
            listData = mData;

        }
        @Override
        public int getCount() {
            // The row count is the size of the list passed in. A null list would fail here, but
            // setAdapter is only reached after messageInforList is built.
            return listData.size();
        }
        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers cannot tell rows apart by id.
            return 0;
        }
        /**
         * Inflates a row only when no recycled view is supplied. Recycled rows reuse the
         * ViewHolder stored in their tag, which saves repeated findViewById calls.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.car_easy_car_status_item, null);
                holder.applyStatusView = (TextView) convertView.findViewById(R.id.poi_status);
                holder.dateView = (TextView) convertView.findViewById(R.id.poi_time);
                holder.numView = (TextView) convertView.findViewById(R.id.poi_num);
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
     * Caches the three text views of one log row, stored in the row's tag by getView.
     */
    public final class ViewHolder {
        public TextView applyStatusView;
        public TextView dateView;
        public TextView numView;
    }
    /**
     * Dispatches by view id. The dial cases use the phone fields stored in initIntent, which may
     * be null if the intent carried no extras.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_title_back://返回按钮
                finish();
                break;
            case R.id.feedetailslayout://点击查看费用明细
                detail();
                break;
            case R.id.callshenqingphone://联系申请人
                ActivityUtils.dial(myphone,OrderCarCompleteStatusActivity.this);
                break;
            case R.id.callusephone://联系用车人
                ActivityUtils.dial(userphone,OrderCarCompleteStatusActivity.this);
                break;
            // Re-running execute() rebuilds the log list from a fresh request.
            case R.id.refresh://刷新
                execute();
                break;
            default:
                break;
        }
    }
    /**
     * Opens FeeDetailActivity with the application id. It also passes the "feemoney" extra, raw
     * and unfiltered, under the key "fee".
     */
    private void detail() {
        Intent intent = new Intent(this, FeeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("applyId", applyId);
        bundle.putString("fee", fee);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
