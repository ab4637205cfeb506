/*
 * Shows the details of one car-use order and its processing log. onCreate binds the views, sets up
 * a custom action bar, and fills the header fields from the intent's extras, mostly from a
 * serialized CheckOrderBean. It then posts the order id to the log service. When the reply
 * arrives, log entries that have text are numbered and handed to an inner BaseAdapter that renders
 * them in the ListView. The flag extra chooses between showing the stored pickup and drop-off text
 * and turning coordinate strings into addresses in background tasks. Tapping one row opens the fee
 * detail screen, and tapping the other opens the dialer.
 */
package com.obvoto.careasy.activity.myorder;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CheckOrderBean;
import com.obvoto.careasy.bean.OrderLogBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarStatusActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private TextView downlocationView;
    private TextView reasonView;
    private TextView startDateView;
    private TextView userpersonView;
    private TextView moneyView;
    private TextView applynoView;
    private TextView applytimejiaocheView;
    private TextView usercarpersonView;
    private TextView userphoneView;
    private TextView userpersonphoneView;
    private TextView beizuView;
    private TextView userpersondanweiView;
    private LinearLayout detailView;
    private LinearLayout feedetailLayout;
    private LinearLayout callphoneBtn;
    private ImageView backBtn;
    /**
     * Set from the "flag" extra. When true, the time row shows the expected handover time and the
     * places are resolved by setupDownPlace. Otherwise it shows the application time and the
     * stored place text.
     */
    private boolean flag;
    private String jiaochetime;
    private TextView uplocationView;
    /**
     * Log entries with non-empty content, numbered from 1, which the adapter shows; rebuilt on
     * each successful reply.
     */
    private List<OrderLogBean> messageInforList;
    /**
     * Coordinate strings read by setupDownPlace in the form longitude|latitude; an empty value or
     * the text "null" makes it fall back to the place names in carStatus.
     */
    private String startpoint;
    private String endpoint;

    private MessageLogAdapter adapter;
   private Intent intent;
    private Bundle bundle;
    private String idenNo;
    private String applyId;
    /**
     * Order read from the "carStatus" extra; initIntent calls getStatus on it as soon as the
     * bundle exists, so any bundle passed to this screen has to carry it.
     */
    CheckOrderBean carStatus;
    private String status;
    /**
     * Number the call row dials: carStatus.phone, not the user-person phone shown in its own row.
     */
    private String userphone;
    private String fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_car_status);
        // initView must run before initIntent, which writes into the views it finds. initIntent
        // must run before execute, which posts the applyId that initIntent reads.
        initView();
        initTitle();
        initIntent();
        execute();
    }

    /**
     * Replaces the action bar content with a layout holding a title and a back button that
     * finishes the activity. Setting DISPLAY_SHOW_CUSTOM as the only option hides the default
     * title and home icon, so only the custom view shows.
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
     * Looks up the widgets once and makes this activity the click handler for the fee row and the
     * call row; onClick tells them apart by view id.
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        applynoView= (TextView) findViewById(R.id.applyno);
        startDateView= (TextView) findViewById(R.id.startDate);
        userpersonView= (TextView) findViewById(R.id.userperson);
        userpersonphoneView= (TextView) findViewById(R.id.userpersonphone);
        userpersondanweiView= (TextView) findViewById(R.id.userpersondanwei);
        uplocationView= (TextView) findViewById(R.id.uplocation);
        downlocationView= (TextView) findViewById(R.id.downlocation);
        reasonView= (TextView) findViewById(R.id.reason);
        applytimejiaocheView= (TextView) findViewById(R.id.applytimejiaoche);
        moneyView= (TextView) findViewById(R.id.money);
        detailView= (LinearLayout) findViewById(R.id.feedetailslayout);
        feedetailLayout= (LinearLayout) findViewById(R.id.layoutfeedetail);
        usercarpersonView= (TextView) findViewById(R.id.usercarperson);
        userphoneView= (TextView) findViewById(R.id.userphone);
        callphoneBtn= (LinearLayout) findViewById(R.id.callphone);
        beizuView= (TextView) findViewById(R.id.beizu);

        feedetailLayout.setOnClickListener(this);
        callphoneBtn.setOnClickListener(this);
    }

    /**
     * Fills the pickup and drop-off rows. Each point string is split on the pipe, which is escaped
     * because split takes a regex. The second part becomes the latitude and the first the
     * longitude, so "116.40|39.91" gives LatLng(39.91, 116.40). The address lookup runs off the
     * main thread. Without a usable point, the place name from carStatus is shown, or the nullstr
     * resource when that name is empty.
     */
    private void setupDownPlace(){
        if (!TextUtils.isEmpty(startpoint) && !"null".equals(startpoint)){//地址不为空

            final String[] str = startpoint.split("\\|");
            double lan = Double.parseDouble(str[1]);
            double log = Double.parseDouble(str[0]);
            Log.e("gac","lan:"+lan);
            Log.e("gac","log"+log);
            LatLng ll = new LatLng(lan, log);
            final BaiduAddress bdadr = new BaiduAddress(ll);
            // The strings passed to execute are not read by doInBackground; the lookup uses the
            // bdadr captured from the enclosing method.
            new AsyncTask<String, Object, String>() {

                @Override
                protected String doInBackground(String... arg0) {
                    // Poll until the reverse geocoding result is available
                    String addr = bdadr.getAddress();
                    // Calls getAddress again with no wait between calls and returns the first
                    // non-null result.
                    while (addr == null) {
                        addr = bdadr.getAddress();

                    }
                    return addr;

                }

                @Override
                protected void onPostExecute(String result) {
                    // onPostExecute runs on the UI thread, so the view can be written here.
                    uplocationView.setText(result);
                }

            }.execute(str[1], str[0]);
        }else {
            if (!TextUtils.isEmpty(carStatus.getUpplace())) {
                uplocationView.setText(carStatus.getUpplace());
            }else{
                uplocationView.setText(getResources().getString(R.string.nullstr));
            }
        }
        // Same steps for the drop-off point, with the result written to downlocationView.
        if (!TextUtils.isEmpty(endpoint) && !"null".equals(endpoint)){//地址不为空

            final String[] str = endpoint.split("\\|");
            double lan = Double.parseDouble(str[1]);
            double log = Double.parseDouble(str[0]);
            LatLng ll = new LatLng(lan, log);
            final BaiduAddress bdadr = new BaiduAddress(ll);
            new AsyncTask<String, Object, String>() {

                @Override
                protected String doInBackground(String... arg0) {
                    String addr = bdadr.getAddress();
                    while (addr == null) {
                        addr = bdadr.getAddress();
                        Log.e("gac","addr:"+addr);
                    }

                    return addr;

                }

                @Override
                protected void onPostExecute(String result) {
                    downlocationView.setText(result);
                }

            }.execute(str[1], str[0]);
        }else {
            if (!TextUtils.isEmpty(carStatus.getDownplace()) ) {
                downlocationView.setText(carStatus.getDownplace());
            }else{
                downlocationView.setText(getResources().getString(R.string.nullstr));
            }
        }
    }
    /**
     * Copies the extras into fields and fills the header views. A string that is empty or the
     * literal text "null" counts as missing and gets a fallback: the plain remark, the applicant
     * name, an empty time, "0" as the fee, or the nullstr resource. With no extras, the views keep
     * their layout contents and applyId stays null.
     */
    private void initIntent() {
        intent = getIntent();
        if(intent!=null){
            bundle = intent.getExtras();
            if(bundle!=null){
                idenNo = bundle.getString("idenNo");
                applyId = bundle.getString("applyId");
                flag = bundle.getBoolean("flag");
                fee = bundle.getString("feemoney") ;
                jiaochetime = bundle.getString("jiaochetime");
                carStatus = (CheckOrderBean) bundle.getSerializable("carStatus");
                status = carStatus.getStatus();

                String zw = carStatus.getZw();
                if(!TextUtils.isEmpty(zw) && !"null".equals(zw)){
                    // Appends the job title in parentheses after the remark. For example, remark
                    // "Meeting" and title "Manager" give "Meeting(<kerenzhiwu label>:Manager)".
                    beizuView.setText(carStatus.getBeizu() + "("+ getString(R.string.kerenzhiwu) +":"+zw+")");
                }else{
                    beizuView.setText(carStatus.getBeizu());
                }
                applynoView.setText(""+idenNo);
                String longdate = carStatus.getStartusetime();//长格式时间
                String startdate = null;
                if (!TextUtils.isEmpty(longdate) && !"null".equals(longdate)){
                    // DateUtils converts the value only when one is present; otherwise startdate
                    // stays null when it is concatenated into the view text.
                    startdate = DateUtils.getFormatFromLong(longdate);
                }
                startDateView.setText(""+startdate);
                userpersonView.setText("" + carStatus.getUsername());

                reasonView.setText(""+carStatus.getReason());

                String uplocation = carStatus.getUpplace();
                String downlocation = carStatus.getDownplace();
                String usercarperson = carStatus.getUseperson();
                // Falls back to the applicant's name when no separate car user is given.
                if(!TextUtils.isEmpty(usercarperson) && !"null".equals(usercarperson)){
                    usercarpersonView.setText(usercarperson);
                }else{
                    usercarpersonView.setText(carStatus.getUsername());
                }
                userphone = carStatus.phone;
                userphoneView.setText(userphone);
                // Status "5" is the only status checked here. It makes the fee row visible,
                // showing the fee extra, or "0" when that extra is missing.
                if(status.equals("5")){
                    feedetailLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(fee) && !"null".equals(fee)){
                        moneyView.setText(fee);
                    }else{
                        moneyView.setText("0");
                    }
                }
                // In the flag case the label switches to the expected handover time and
                // jiaochetime replaces the start date set above; an empty value clears the row.
                if(flag){
                    applytimejiaocheView.setText(R.string.yujijiaochestrtime);
                    if (!TextUtils.isEmpty(jiaochetime) && !"null".equals(jiaochetime)){
                        startDateView.setText(jiaochetime);
                    }else{
                        startDateView.setText("");
                    }

                    // setupDownPlace reads carStatus, so it has to run after carStatus is assigned
                    // above.
                    setupDownPlace();
                }else{
                    applytimejiaocheView.setText(R.string.applytime);
                    if (!TextUtils.isEmpty(uplocation)  && !"null".equals(uplocation)) {
                        uplocationView.setText(uplocation);
                    }else{
                        uplocationView.setText(getResources().getString(R.string.nullstr));
                    }
                    if (!TextUtils.isEmpty(downlocation)  && !"null".equals(downlocation)) {
                        downlocationView.setText(downlocation);
                    }else{
                        downlocationView.setText(getResources().getString(R.string.nullstr));
                    }
                }
                // This local userphone shadows the field. The field therefore keeps
                // carStatus.phone for the call button, while this row shows the user-person phone.
                String userphone = carStatus.getUsepersonphone();
                if(!TextUtils.isEmpty(userphone)  && !"null".equals(userphone)){
                    userpersonphoneView.setText(userphone);
                }else{
                    userpersonphoneView.setText(getResources().getString(R.string.nullstr));
                }


            }
        }
    }

    /**
     * Posts applyid to MESSAGE_LOG_URL and handles the reply in the listener. On a non-success
     * result, the server's message is shown as a toast. Otherwise the model JSON is parsed and its
     * applyloglist is converted to OrderLogBean objects. Entries with empty content are dropped
     * and the rest are numbered in order. For example, contents "Submitted", "", "Approved" keep
     * two entries, numbered "1" and "2". A null or empty list leaves the ListView as it was.
     */
    private void execute() {
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Map<String,String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("applyid", applyId);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!resultMap.get("result").equals("success")) {
                    showCustomToast(resultMap.get("message").toString());
                    return;
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                       String listStr = StringUtils.transJsonToMap(reqResultStr).get("applyloglist").toString();
                        TypeToken<List<OrderLogBean>> type1 = new TypeToken<List<OrderLogBean>>() {};
                        List<OrderLogBean> taskPOJOList = StringUtils.convertMapToList(listStr, type1);
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {

                    }else{
                        messageInforList = new ArrayList<OrderLogBean>();
                        int count = 0;
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            if(TextUtils.isEmpty(taskPOJOList.get(i).content)){
                               continue;
                            }else {
                                count ++;
                                // num counts kept entries only, so the numbering has no gaps where
                                // blank entries were skipped.
                                taskPOJOList.get(i).num = count+"";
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
     * Builds a new adapter over messageInforList on each call. It then selects the index equal to
     * the list size, one past the last row, to take the list to its end.
     */
    private void setAdapter(){
        adapter =	new MessageLogAdapter(this,messageInforList);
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
     * Both rows registered in initView share this handler; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId){
            case R.id.layoutfeedetail://费用详情
                detail();
                break;
            case R.id.callphone:
                calluserphone(userphone);
                break;
        }
    }
    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call. An empty number does nothing.
     */
    private void calluserphone(String phone){
        if (!TextUtils.isEmpty(phone)){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    /**
     * Opens FeeDetailActivity with the order id and the fee extra under the keys applyId and fee.
     */
    private void detail(){
        Intent intent = new Intent(this,FeeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("applyId", applyId);
        bundle.putString("fee", fee);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Reads straight from the list it was built with; getItemId returns 0 for every row.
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
            // A row is inflated only when the ListView has none to recycle. The ViewHolder stored
            // as its tag spares reused rows from repeating findViewById.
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
            String reason = listData.get(position).getReason();
            String status = listData.get(position).getStatus();
            // For status "10", a reason that is present and not "null" is appended in parentheses
            // after the refailed label. For example, content "Rejected" and reason "No car" give
            // "Rejected(<refailed label>No car)". Every other row shows the content alone.
            if(!TextUtils.isEmpty(status) && "10".equals(status)){
                if (!TextUtils.isEmpty(reason) && !"null".equals(reason)){
                    holder.applyStatusView.setText(listData.get(position).getContent() + "("+ getString(R.string.refailed) +reason+")");
                }else{
                    holder.applyStatusView.setText(listData.get(position).getContent());
                }
            }else{
                holder.applyStatusView.setText(listData.get(position).getContent());
            }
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
