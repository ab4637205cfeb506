/*
 * Shows one order passed in the intent bundle and loads its log entries from the server into a
 * list. onCreate runs a fixed order: loadArguments first, because bindViews writes the order
 * number and renderDetails reads both the order and the bound views. requestOrderLog runs last.
 * renderDetails chooses between two detail blocks by the order's usetype and hides any row whose
 * data is empty. The completed flag gates the fee-detail link, total fee and mileage. The activity
 * is its own request callback, so onResult filters, numbers and annotates the log entries before
 * handing them to the list adapter.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.order.OrderLogAdapter;
import com.obvoto.careasy.bean.OrderBean;
import com.obvoto.careasy.bean.OrderLogBean;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.constant.ApiConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 *
 */
public class OrderDetailsActivity extends BaseActivity implements HttpRequestTask.ResultCallback{

    private OrderBean order;
    private TextView totalFeeText;
    /**
     * Stays false unless the bundle's "completed" flag is true; Bundle.getBoolean gives false for
     * a missing key.
     */
    private boolean isCompleted = false;
    private TextView feeDetailView;
    private LinearLayout otherInfoLayout, changzuLayout;
    private TextView startTimeView, startDateView, endDateView, userPersonPhoneView,
            upLocationView, downLocationView, getCarDateView, returnCarDateView,
            changzuUserView, changzuUpLocationView, carDetailsView, driverDetailsView, totalMileView;
    private ImageView callButton, changzuCallButton;
    private ListView statusList;
    private LinearLayout carLayout, driverLayout, mileLayout, feeLayout;
    private LinearLayout endTimeLayout, returnTimeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_order_details);
        loadArguments();
        setupActionBar();
        bindViews();
        renderDetails();
        requestOrderLog();
    }

    private void loadArguments() {
        // The intent must carry a "bundle" extra; the order itself comes from its serializable
        // "OrderBean" entry.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        isCompleted = bundle.getBoolean("completed");
        order = (OrderBean) bundle.getSerializable("OrderBean");
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // The title and back button are looked up inside the custom view. Setting
        // DISPLAY_SHOW_CUSTOM last makes that view appear in place of the default title.
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        title.setText(R.string.orderdetails);
        Button leftBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void bindViews() {
        TextView orderNoView = (TextView) findViewById(R.id.idNo);//订单号
        // Relies on loadArguments having already set order.
        orderNoView.setText(order.getSn());

        feeDetailView = (TextView) findViewById(R.id.fee_detail);//费用明细
        otherInfoLayout = (LinearLayout) findViewById(R.id.show_other);
        startTimeView = (TextView) findViewById(R.id.start_time);//用车时刻
        startDateView = (TextView) findViewById(R.id.startDate);//出发日期
        endDateView = (TextView) findViewById(R.id.endDate);//预计结束日期
        endTimeLayout = (LinearLayout) findViewById(R.id.endUseTime_LinearLayout);
        userPersonPhoneView = (TextView) findViewById(R.id.userPersonAndPhone);//乘车人信息
        upLocationView = (TextView) findViewById(R.id.uplocation);//上车地点
        downLocationView = (TextView) findViewById(R.id.downlocation);//下车地点
        callButton = (ImageView) findViewById(R.id.tel);
        changzuLayout = (LinearLayout) findViewById(R.id.show_changzu);

        getCarDateView = (TextView) findViewById(R.id.getcarDate_changzu);
        returnCarDateView = (TextView) findViewById(R.id.returncarDate_changzu);
        returnTimeLayout = (LinearLayout) findViewById(R.id.returnTime_linearLayout);
        changzuUserView = (TextView) findViewById(R.id.userPersonAndPhone_changzu);
        changzuUpLocationView = (TextView) findViewById(R.id.uplocation_changzu);
        changzuCallButton = (ImageView) findViewById(R.id.tel_changzu);

        carLayout = (LinearLayout) findViewById(R.id.car_ll);
        carDetailsView = (TextView) findViewById(R.id.details_car);
        driverLayout = (LinearLayout) findViewById(R.id.driver_ll);
        driverDetailsView = (TextView) findViewById(R.id.details_driver);
        mileLayout = (LinearLayout) findViewById(R.id.mile_ll);
        totalMileView = (TextView) findViewById(R.id.totalmile);
        feeLayout = (LinearLayout) findViewById(R.id.fee_ll);
        totalFeeText = (TextView) findViewById(R.id.totalfee);
        statusList = (ListView) findViewById(R.id.status_details);
    }

    @SuppressWarnings("unchecked")
    private void renderDetails() {
        String usetype = order.getUsetype();

        // The fee-detail view is shown only for completed orders.
        if (isCompleted) {
            feeDetailView.setVisibility(View.VISIBLE);
            feeDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            feeDetailView.setVisibility(View.GONE);
        }
        // A usetype equal to USE_TYPES entry 5, 6 or 10 swaps the general block for the alternate
        // block. A null or empty usetype always takes the general block.
        if(!TextUtils.isEmpty(usetype) && (usetype.equals(ApiConstants.USE_TYPES[5]) || usetype.equals(ApiConstants.USE_TYPES[6]) || usetype.equals(ApiConstants.USE_TYPES[10]))) {
            otherInfoLayout.setVisibility(View.GONE);
            changzuLayout.setVisibility(View.VISIBLE);

            getCarDateView.setText(order.getGetcartime());
            // The return-time row is shown only when the order has a return time.
            if(TextUtils.isEmpty(order.getReturncartime())) {
                returnTimeLayout.setVisibility(View.GONE);
            } else {
                returnTimeLayout.setVisibility(View.VISIBLE);
                returnCarDateView.setText(order.getReturncartime());
            }
            // Joins name and phone with full-width parentheses; for example, name "A" and phone
            // "123" give "A（123）".
            changzuUserView.setText(order.getUserpersonname()+"（" + order.getUserpersonphone() +"）" );
            changzuUpLocationView.setText(order.getGetcarlocation());

            changzuCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打电话
                    Intent in=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+order.getUserpersonphone()));
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                }
            });
        } else {
            otherInfoLayout.setVisibility(View.VISIBLE);
            changzuLayout.setVisibility(View.GONE);

            // For completed orders the start-time label keeps its layout text.
            if(!isCompleted) {
                startTimeView.setText(R.string.usecartimes);//未完成订单显示"用车时间"
            }

            //预计结束时间
            if(TextUtils.isEmpty(order.getEndtime()) || "".equals(order.getEndtime())) {
                endTimeLayout.setVisibility(View.GONE);
            } else {
                endTimeLayout.setVisibility(View.VISIBLE);
                endDateView.setText(order.getEndtime());
            }

            startDateView.setText(order.getStartusetime());
            userPersonPhoneView.setText(order.getUserpersonname()+"（" + order.getUserpersonphone() +"）" );
            upLocationView.setText(order.getUplocation());
            downLocationView.setText(order.getDownlocation());
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打电话
                    Intent in=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+order.getUserpersonphone()));
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                }
            });
        }

        // The car row is shown only when the order has car text.
        if(TextUtils.isEmpty(order.getPaicarmsg()) || "".equals(order.getPaicarmsg())) {
            carLayout.setVisibility(View.GONE);
        } else {
            carLayout.setVisibility(View.VISIBLE);
            carDetailsView.setText(order.getPaicarmsg());
        }

        // For USE_TYPES entry 10 the driver row is always hidden. For other types it is shown only
        // when driver text is present.
        if(!TextUtils.isEmpty(usetype) && usetype.equals(ApiConstants.USE_TYPES[10])) {
            driverLayout.setVisibility(View.GONE);
        } else{
            if(TextUtils.isEmpty(order.getPaidrivers()) || "".equals(order.getPaidrivers())) {
                driverLayout.setVisibility(View.GONE);
            } else {
                driverLayout.setVisibility(View.VISIBLE);
                driverDetailsView.setText(order.getPaidrivers());
            }
        }

        if(isCompleted && !TextUtils.isEmpty(order.getTotalfee())) {//总费用，需要订单在已完成状态下 且 有返回数据才显示
            feeLayout.setVisibility(View.VISIBLE);
            // For example, a total fee of "56" shows as "¥56".
            String totalFee = "¥" +order.getTotalfee();
            totalFeeText.setText(totalFee);
        } else {
            feeLayout.setVisibility(View.GONE);
        }

        if(isCompleted && !TextUtils.isEmpty(order.getTotalmile())) {//总里程
            mileLayout.setVisibility(View.VISIBLE);
            // For example, a total mileage of "12.3" shows as "12.3km".
            String mile = order.getTotalmile() + "km";
            totalMileView.setText(mile);
        } else {
            mileLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    private void requestOrderLog() {//获取用车日志
        Map<String, String> params = new HashMap<>();
        params.put("applyid", order.getId());
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setRequestMode(0);
        task.setCallback(this);
        task.execute(ApiConstants.ORDER_LOG_URL, params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Map<String, Object> result, Map<String, String> params) {
        String restr = result.get("result").toString();
        String remsg = result.get("message").toString();

        // On failure the server message is shown and the list is left as it was.
        if(!"success".equals(restr)) {
            showMessage(remsg);
        } else {
            // The "model" string is parsed into a map. If parsing yields null, a map with an empty
            // "list" is substituted so the lookup below still finds its key.
            Map<String, Object> resultMap = JsonUtils.toMap(result.get("model").toString());
            if(resultMap == null) {
                resultMap = new HashMap<>();
                resultMap.put("list","");
            }
            TypeToken<List<OrderLogBean>> token = new TypeToken<List<OrderLogBean>>() {};
            List<OrderLogBean> orgList = JsonUtils.fromJson(resultMap.get("list").toString(), token);
            List<OrderLogBean> showList = new ArrayList<>();

            // A null or empty list leaves the ListView without a new adapter.
            if(orgList == null || orgList.size()==0) {

            } else {
                // Entries with empty content are dropped before numbering, so the numbers stay
                // consecutive. For example, entries A, B (empty) and C become A "1" and C "2".
                for(OrderLogBean log : orgList) {
                    if(TextUtils.isEmpty(log.getContent())) {

                    } else {
                        showList.add(log);
                    }
                }

                for(int i=0; i<showList.size(); i++) {
                    showList.get(i).setNum(""+(i+1));

                    // Status "10" entries get their reason appended; for example, content "X" with
                    // reason "Y" becomes "X拒绝理由：Y".
                    if("10".equals(showList.get(i).getStatus())) {
                        String s = showList.get(i).getContent();
                        s += "拒绝理由：" + showList.get(i).getReason();
                        showList.get(i).setContent(s);
                    }
                }

                // The adapter receives the filtered, numbered list, not the raw server list.
                OrderLogAdapter adapter = new OrderLogAdapter(this, showList);
                statusList.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
