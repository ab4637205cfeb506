/*
 * Shows the factories bidding on one repair application and sends the user's choice of a single
 * bid. onCreate reads the order number, car number, date and apply id from the Intent, shows the
 * first three, and requests the bid list for that apply id. onResult then parses the response into
 * bidList and attaches a BidAdapter. A tap on a row, or a result for request code 0, picks at most
 * one flagged row and keeps selectedApplyOrderId and priceStatus in step with the row flags.
 * Submit posts those two values and, on a "success" result, sends a broadcast and closes.
 */
package com.obvoto.careasy.activity.maintenance;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.maintenance.BidAdapter;
import com.obvoto.careasy.bean.weibaobean.BidDetailBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.StatusBarTint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own ResultCallback only for the bid-list load; the submit request uses a separate
 * anonymous callback.
 */
public class BidingActivity extends BaseActivity implements HttpRequestTask.ResultCallback {
    @Bind(R.id.rl_top)
    RelativeLayout rlTop;
    /**
     * applyId keys the bid-list request; the other three are only displayed.
     */
    private String applyId,orderNo,date,carNo;
    @Bind(R.id.tv_sno)
    TextView tvSno;
    @Bind(R.id.tv_carno)
    TextView tvCarno;
    @Bind(R.id.tv_data)
    TextView tvData;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.btn_title_back)
    Button btnTitleBack;
    @Bind(R.id.bt_submit)
    Button bt_submit;
    /**
     * The adapter and both selection handlers share these same objects: the handlers change flags
     * in place and then call notifyDataSetChanged.
     */
    private List<BidDetailBean> bidList=new ArrayList<>();
    private BidAdapter bidAdapter;
    private String selectedApplyOrderId = "";//最终选择好的apply_order_id
    private String priceStatus = ""; //已报价时为apply_order_id，否则为空

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_biding);
        ButterKnife.bind(BidingActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the title bar down by the status bar height, because the translucent status bar
        // set in initStatusBar lets content draw under it; if the lookup fails, the margin is 0.
        layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        rlTop.setLayoutParams(layoutParams);

        initIntentData();
        // The request is asynchronous, so bidAdapter stays null and the list stays empty until
        // onResult runs.
        loadBidList();
        initStatusBar();
        initItemClickListener();
    }

    private void initItemClickListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Walks every row so the tapped one toggles and all others are cleared, which
                // leaves at most one row flagged. Example: if row 0 is flagged and row 2 is
                // tapped, row 2's flag turns true, selectedApplyOrderId becomes row 2's id, and
                // row 0 loses both flag and BaoJia.
                for (int i=0;i<bidList.size();i++){
                    if (i==position){
                        bidList.get(position).setFlag(!bidList.get(position).isFlag());
                        if (bidList.get(position).isFlag()){
                            selectedApplyOrderId=bidList.get(position).getApply_order_id();
                        }else {
                            selectedApplyOrderId="";
                            // Deselecting the tapped row also clears its quoted state, so
                            // priceStatus below becomes empty as well.
                            bidList.get(i).setBaoJia(false);
                        }

                        //报价状态
                        if (bidList.get(position).isBaoJia()){
                            priceStatus=bidList.get(position).getApply_order_id();
                        }else {
                            priceStatus="";
                        }

                    }else {
                        bidList.get(i).setFlag(false);
                        bidList.get(i).setBaoJia(false);
                    }
                }
                Log.d("zkml", "apply_order_id"+selectedApplyOrderId+"priceStatus"+priceStatus);
                bidAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置状态栏的颜色 适配4.4版本
     */
    private void initStatusBar() {
        // The translucent status bar and tint are applied only from KitKat on; the top margin set
        // in onCreate applies on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTint mTintManager = new StatusBarTint(this);
            mTintManager.setTintEnabled(true);
            mTintManager.setTintColor(R.color.c1);//设置状态栏的颜色
            getWindow().getDecorView().setFitsSystemWindows(true);
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Resources resources = getApplication().getResources();
            // getIdentifier returns 0 when the platform dimension is not found, in which case 0 is
            // returned.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId != 0) {
                Log.d("hb", resources.getDimensionPixelSize(resourceId) + "hb");
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     *
     * @About 获取Intent数据
     */
    private void initIntentData() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, and applyId is put into the request
        // params as it is.
        applyId=intent.getStringExtra("apply_id");
        orderNo=intent.getStringExtra("order");
        date=intent.getStringExtra("date");
        carNo=intent.getStringExtra("carno");
        tvSno.setText(orderNo);
        tvCarno.setText(carNo);
        tvData.setText(date);
    }

    /**
     *
     * @About 加载投标工厂列表数据
     */
    private void loadBidList(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("apply_id",applyId);
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
        httpRequestTask.setRequestType(0);
        httpRequestTask.setResultCallback(this);
        // The URL is baseUrl plus bidListUrl, with apply_id as the only parameter.
        httpRequestTask.execute(ApiConstants.baseUrl + ApiConstants.bidListUrl, params);
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, String> header) {
        // Requires the result to hold a "model" value whose JSON has an "objList" array; each
        // element of that array becomes one BidDetailBean.
        String s = result.get("model").toString();
        String s1 = JsonUtils.parseObject(s).get("objList").toString();
        List<BidDetailBean> bidDetailBeanList=JsonUtils.fromJson(s1,new TypeToken<List<BidDetailBean>>(){});
        // Appends to bidList, and the adapter is built over that same list, so flag changes made
        // later show after notifyDataSetChanged.
        bidList.addAll(bidDetailBeanList);
        bidAdapter = new BidAdapter(BidingActivity.this, bidList);
        listview.setAdapter(bidAdapter);
    }

    /**
     * Also reached through the debounced listeners that the view binder sets.
     */
    @OnClick({R.id.btn_title_back, R.id.bt_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.bt_submit:
                // The literal string "null" counts as no selection, just as an empty value does.
                if (TextUtils.isEmpty(selectedApplyOrderId)||TextUtils.equals("null",selectedApplyOrderId)) {
                    Toast.makeText(this,getString(R.string.pleasechoosefactory),Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("apply_order_id",selectedApplyOrderId);
                    // priceStatus is empty unless the chosen row was marked quoted, in which case
                    // it equals the chosen apply_order_id.
                    params.put("priceStatus",priceStatus);
                    HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
                    httpRequestTask.setRequestType(0);
                    httpRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> result, Map<String, String> header) {
                            // Only a non-null result is handled, and the server message is toasted
                            // whether or not the call succeeded.
                            if (result != null) {
                                String reslut = (String) result.get("result");
                                String message = (String) result.get("message");
                                Toast.makeText(BidingActivity.this, message, Toast.LENGTH_SHORT).show();
                                if ("success".equals(reslut)) {
                                    // Sends the bidfinish broadcast before finishing; for any
                                    // other result the screen stays open with the selection
                                    // intact.
                                    Intent intent=new Intent("com.zkml.careasyapp.bidfinish");
                                    sendBroadcast(intent);
                                    finish();
                                }
                            }
                        }
                    });
                    httpRequestTask.execute(ApiConstants.baseUrl + ApiConstants.bidSubmitUrl, params);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled, and a null data Intent is ignored.
        if (requestCode==0&&resultCode==RESULT_OK){
            if (data==null){
                return;
            }
            // Example: position 1 with three rows flags row 1, marks it quoted, copies its id into
            // both selectedApplyOrderId and priceStatus, and clears rows 0 and 2. A missing extra
            // gives -1, which matches no row, so all rows clear while the two ids keep their old
            // values.
            int position = data.getIntExtra("position",-1);
            for (int i=0;i<bidList.size();i++){
                if (i==position){
                    bidList.get(position).setFlag(true);
                    bidList.get(position).setBaoJia(true);
                    selectedApplyOrderId=bidList.get(position).getApply_order_id();
                    priceStatus=selectedApplyOrderId;
                }else {
                    bidList.get(i).setFlag(false);
                    bidList.get(i).setBaoJia(false);
                }
            }
            Log.d("zkml", "apply_order_id"+selectedApplyOrderId+"priceStatus"+priceStatus);
            bidAdapter.notifyDataSetChanged();
        }
    }
}
