/*
 * Shows the vehicle rows that belong to one request, which arrives as a JiaoCheCarBean in the
 * launching Intent. The bean's id is posted to the server, and the returned list is parsed into
 * JiaoCheVerBean objects. Those beans go to an inner adapter that holds the same list object. Each
 * row's button and trace icon take their state from the bean's status and from role and area
 * values read from shared preferences at startup. Tapping an active button opens a mileage screen
 * for result and stores the row index first, so onActivityResult can update that bean and redraw
 * the list.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.JiaoCheCarBean;
import com.obvoto.careasy.bean.JiaoCheVerBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiaocheVerActivity extends BaseActivity implements OnClickListener {

    private Bundle bundle;
    private Intent intent;

    private TextView shenqingpersonView;
    private TextView snoView;

    private ListView listView;

    private CarStatusForVerfiyAdapter adapter;

    /**
     * Role and area values are read once in initValues from the user_info_car preferences, and an
     * absent key becomes an empty string. getView reads them on every row bind to decide whether
     * the trace icon is shown.
     */
    private String role_type;
    private String areaid;
    private String isdiaodu;
    private String ismajor;
    /**
     * Request id taken from the incoming bean. It stays null if the Intent carries no carInfor
     * bean.
     */
    private String id;
    /**
     * Index of the row whose confirm button was tapped last. onActivityResult uses it to pick the
     * bean that receives the returned status and time.
     */
    private int querenposition = 0;

    /**
     * Starts empty and is replaced as a whole only by a successful, non-empty response. The
     * adapter is built on this same list object, so in-place edits here appear after a notify
     * call.
     */
    private List<JiaoCheVerBean> listItemsCar = new ArrayList<JiaoCheVerBean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_jiaoche_verfiy);
        // Order matters. initView must run before initIntent, which writes the request number and
        // applicant into those views. initIntent must run before requestData, which sends the id
        // it sets.
        initValues();
        initView();
        initIntent();
        initTitle();
        requestData();
    }

    private void initView() {
        snoView = (TextView) findViewById(R.id.sno);
        shenqingpersonView = (TextView) findViewById(R.id.shenqingperson);
        listView = (ListView) findViewById(R.id.driverlistView);
    }


    private void initTitle() {
        // 设置上一页button
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(
                R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.confirmjiaocar));
        Button bt_back = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        bt_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Showing only the custom view drops the default title and home icon, leaving the inflated
        // back-title layout.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }


    private void initValues() {
        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(
                JiaocheVerActivity.this, "user_info_car");
        role_type = sp.getString("role_type", "");
        areaid = sp.getString("areaid", "");
        isdiaodu = sp.getString("isdiaodu", "");
        ismajor = sp.getString("ismajor", "");
    }


    private void initIntent() {
        intent = getIntent();
        if (null != intent) {
            bundle = intent.getExtras();
            if (null != bundle) {
                // Each null check just skips the rest, so a missing Intent, bundle or bean leaves
                // id null and both header views blank.
                JiaoCheCarBean carInfor = (JiaoCheCarBean) bundle.getSerializable("carInfor");
                if (null != carInfor) {
                    id = carInfor.getId();
                    snoView.setText(carInfor.getSn());
                    shenqingpersonView.setText(carInfor.getUsername());
                }
            }
        }
    }


    private void requestData() {
        boolean net_flag = NetworkDetector
                .isNetworkConnected(JiaocheVerActivity.this);
        // Without a connection no request is made and nothing is shown, so the list stays empty.
        if (net_flag) {
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("id", id);

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,
                    null);
            commAsyncTask.setShowDialog(2);
            commAsyncTask
                    .setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                            String result = (String) resultMap.get("result");
                            if (result.equals("success")) {
                                // The response's model field is JSON text holding a list field. It
                                // is turned into a map, the list is taken out as a string, and
                                // Gson rebuilds it as beans from the TypeToken's generic type.
                                String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
                                TypeToken<List<JiaoCheVerBean>> typeToken = new TypeToken<List<JiaoCheVerBean>>() {
                                };
                                List<JiaoCheVerBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                                // A null or empty list keeps the previous contents and does not
                                // create an adapter.
                                if (taskPOJOList != null && taskPOJOList.size() != 0) {
                                    listItemsCar = taskPOJOList;
                                    setAdapter();
                                }
                            } else {
                                // Any result other than success shows the server's message field
                                // as a toast.
                                ActivityUtils.toast(JiaocheVerActivity.this, resultMap.get("message").toString());
                            }
                        }
                    });
            // The listener above runs with the parsed reply once this post to the car-status URL
            // completes.
            commAsyncTask.execute(Constant.CAR_STATUS_FORDIAODU_URL, reqParmMap);
        }
    }

    private void setAdapter() {
        // A new adapter is created on every successful load instead of refreshing the old one.
        adapter = new CarStatusForVerfiyAdapter(JiaocheVerActivity.this, listItemsCar);
        listView.setAdapter(adapter);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one the row confirm button uses. A return with null data is
        // ignored.
        if (requestCode == 2 && data != null) {
            String status = data.getStringExtra("status");
            String time = data.getStringExtra("time");
            // The bean is changed in place, and because the adapter holds the same list, notifying
            // it redraws the row. For example, tapping row 3 sets querenposition to 3, so only
            // bean 3 receives the new status and time.
            JiaoCheVerBean carInfor = listItemsCar.get(querenposition);
            carInfor.setStatus(status);
            carInfor.setJiaochetime(time);
            listItemsCar.set(querenposition, carInfor);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            default:
                break;
        }
    }

    private class CarStatusForVerfiyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * The same list instance the activity holds, so updates made by the activity are seen
         * here.
         */
        private List<JiaoCheVerBean> data;

        public CarStatusForVerfiyAdapter(Context context, List<JiaoCheVerBean> data) {
            this.inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            // Row views are recycled. A fresh row is inflated and its child views cached in a
            // ViewHolder tag, while a reused row takes them from the tag, so every text, state and
            // listener below is set again on each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.car_easy_jiaoche_verfiy_item, null);
                holder.carnoView = (TextView) convertView.findViewById(R.id.carnos);
                holder.driverView = (TextView) convertView.findViewById(R.id.driver);
                holder.jiaochetimeView = (TextView) convertView.findViewById(R.id.timestr);
                holder.btnBtn = (Button) convertView.findViewById(R.id.btn);
                holder.guijicarView = (ImageView) convertView.findViewById(R.id.guijicar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.carnoView.setText(data.get(position).getCarno());
            holder.driverView.setText(data.get(position).getDriver());
            holder.jiaochetimeView.setText(data.get(position).getJiaochetime());
            // The trace icon is hidden for three combinations of role_type, areaid prefix, ismajor
            // and isdiaodu, and shown otherwise. For example, role_type "2" with an areaid
            // starting with the first prefix hides it whatever ismajor is, while role_type "1"
            // also needs ismajor "false". The status branches below can still hide it afterwards.
            if ((!TextUtils.isEmpty(role_type) && "2".equals(role_type) && !TextUtils.isEmpty(areaid) && areaid.startsWith("0100102106"))
                    || (!TextUtils.isEmpty(role_type) && "1".equals(role_type) && !TextUtils.isEmpty(areaid) && areaid.startsWith("0100102106") && (!TextUtils.isEmpty(ismajor) && "false".equals(ismajor)))
                    || (!TextUtils.isEmpty(areaid) && areaid.startsWith("0100102114") && (!TextUtils.isEmpty(ismajor) && "false".equals(ismajor)) && (!TextUtils.isEmpty(isdiaodu) && "0".equals(isdiaodu)))
                    ) {
                holder.guijicarView.setVisibility(View.GONE);
            } else {
                holder.guijicarView.setVisibility(View.VISIBLE);
            }
            // Three button states follow. "end" gives an active confirm button, and "jiaoche" a
            // grey, unclickable one. Any other status, including null, is grey and unclickable and
            // also hides the trace icon.
            String status = data.get(position).getStatus();
            if (!TextUtils.isEmpty(status) && "end".equals(status)) {
                holder.btnBtn.setBackgroundResource(R.drawable.verfiy_button_select);
                holder.btnBtn.setClickable(true);
                holder.btnBtn.setText(R.string.carstatusfordiaodu1);
                holder.btnBtn.setTextColor(Color.WHITE);
                holder.btnBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is recorded before launching, because the result returns later
                        // through onActivityResult, which reads this index.
                        querenposition = position;
                        JiaoCheVerBean carInfor = data.get(position);
                        Intent intent = new Intent(JiaocheVerActivity.this, JiaocheLiChengActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("carid", carInfor.getId());
                        bundle.putString("startwatch", carInfor.getStartwatch());
                        bundle.putString("carno", carInfor.getCarno());
                        bundle.putString("totalmile", carInfor.getTotalmile());
                        intent.putExtras(bundle);
                        // 2 is the request code onActivityResult checks before applying the
                        // returned extras.
                        startActivityForResult(intent, 2);
                    }
                });
                // Opens the trace screen with the row's car number and id. The jiaoche branch sets
                // the same listener.
                holder.guijicarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JiaoCheVerBean carInfor = data.get(position);
                        Intent intent = new Intent(JiaocheVerActivity.this, TraceCarActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("carno", carInfor.getCarno());
                        bundle.putString("id", carInfor.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            } else if ("jiaoche".equals(status)) {
                holder.btnBtn.setBackgroundResource(R.drawable.verfiy_pressed_button_select);
                holder.btnBtn.setClickable(false);
                holder.btnBtn.setText(R.string.carstatusfordiaodu2);
                holder.btnBtn.setTextColor(Color.GRAY);
                holder.guijicarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JiaoCheVerBean carInfor = data.get(position);
                        Intent intent = new Intent(JiaocheVerActivity.this, TraceCarActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("carno", carInfor.getCarno());
                        bundle.putString("id", carInfor.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            } else {
                holder.btnBtn.setBackgroundResource(R.drawable.verfiy_pressed_button_select);
                holder.btnBtn.setClickable(false);
                // Forcing GONE here overrides the role-based visibility chosen above for this
                // status.
                holder.guijicarView.setVisibility(View.GONE);
                holder.btnBtn.setText(R.string.carstatusfordiaodu3);
                holder.btnBtn.setTextColor(Color.GRAY);
            }
            return convertView;
        }

        /**
         * Caches the child views of one row, so findViewById runs only when a row is first
         * inflated.
         */
        public final class ViewHolder {
            public TextView carnoView;
            public TextView driverView;
            public TextView jiaochetimeView;
            public Button btnBtn;
            public ImageView guijicarView;
        }

    }

}
