/*
 * Shows the acceptance details of one maintenance application and lets the user approve it with a
 * note. onCreate inflates and binds the layout, then reads the application id, order number, date,
 * car number and status from the launching Intent. It then sets up the action bar and posts an
 * acceptance-detail request whose reply comes back through onResult. onResult parses the "model"
 * map into applicant data, three cost lists and attachment URLs, and fills text summaries, list
 * views and an image grid, hiding each section whose list is empty. The submit button opens a note
 * dialog; a "success" reply from the approve endpoint triggers a broadcast and closes the screen.
 */
package com.obvoto.careasy.activity.maintenance;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.ImageGridAdapter;
import com.obvoto.careasy.adapter.maintenance.OtherFeeAdapter;
import com.obvoto.careasy.adapter.maintenance.PartAdapter;
import com.obvoto.careasy.adapter.maintenance.RepairAdapter;
import com.obvoto.careasy.bean.weibaobean.ApplyBean;
import com.obvoto.careasy.bean.weibaobean.AttachmentsBean;
import com.obvoto.careasy.bean.weibaobean.CostBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.ToastUtils;
import com.obvoto.careasy.view.AlignTextView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class implements ResultCallback so that loadDetail can pass the activity itself as the
 * callback. The approval request uses its own anonymous callback, so onResult handles only detail
 * replies.
 */
public class YanShouActivity extends BaseActivity implements HttpRequestTask.ResultCallback{

    @Bind(R.id.tv_order_no)
    TextView tvOrderNo;
    @Bind(R.id.tv_order_state)
    TextView tvOrderState;
    @Bind(R.id.tv_phone1)
    TextView tvCarno;
    @Bind(R.id.tv_date)
    TextView tvDate;
    @Bind(R.id.aligntv1)
    AlignTextView aligntv1;
    @Bind(R.id.tv_applyer)
    TextView tvApplyer;
    @Bind(R.id.aligntv2)
    AlignTextView aligntv2;
    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.aligntv3)
    AlignTextView aligntv3;
    @Bind(R.id.tv_car_brand)
    TextView tvCarBrand;
    @Bind(R.id.aligntv4)
    AlignTextView aligntv4;
    @Bind(R.id.tv_feedetail)
    TextView tvFeedetail;
    @Bind(R.id.aligntv5)
    AlignTextView aligntv5;
    @Bind(R.id.tv_budan)
    TextView tvBudan;
    @Bind(R.id.aligntv6)
    AlignTextView aligntv6;
    @Bind(R.id.tv_feesum)
    TextView tvFeesum;
    @Bind(R.id.aligntv7)
    AlignTextView aligntv7;
    @Bind(R.id.submit)
    Button submit;
    @Bind(R.id.rl_submit)
    RelativeLayout rlSubmit;

    @Bind(R.id.rl_img)
    RelativeLayout rlImg;
    @Bind(R.id.ll_detail)
    LinearLayout llDetail;
    @Bind(R.id.divider)
    View divider;
    @Bind(R.id.picgridview)
    NoScrollGridView picgridview;

    /**
     * These two views live in the custom action bar view and are looked up in initActionBar rather
     * than bound by annotation.
     */
    private TextView titleView,chooseAllView;
    /**
     * Holds the "flag" extra, which defaults to true, so the submit bar shows unless the caller
     * passes false.
     */
    private boolean showSubmit;


    /**
     * Created only when a detail reply carries at least one attachment; otherwise it stays null.
     */
    ImageGridAdapter pictureAdapter;


    /**
     * Copied once from the Intent in initFromIntent. applyId keys both requests, and all five
     * values are forwarded when the status text is tapped.
     */
    private String applyId;
    private String orderNo;
    private String date;
    private String carNo;
    private String status;

    @Bind(R.id.rl_fee2)
    RelativeLayout rlFee2;

    @Bind(R.id.listview_weixiu)
    NoScrollListView listviewWeixiu;
    @Bind(R.id.ll_weixiu)
    LinearLayout llWeixiu;
    @Bind(R.id.listview_peijian)
    NoScrollListView listviewPeijian;
    @Bind(R.id.ll_peijian)
    LinearLayout llPeijian;
    @Bind(R.id.listview_other_fee)
    NoScrollListView listviewOtherFee;
    @Bind(R.id.ll_other_fee)
    LinearLayout llOtherFee;

    /**
     * Each list is assigned inside onResult only when its parsed list is non-empty, so each stays
     * null until such a reply arrives.
     */
    private List<CostBean> repairCosts;
    private List<CostBean> partCosts;
    private List<CostBean> otherCosts;
    private List<AttachmentsBean> attachments;

    /**
     * Handed to PartAdapter. It opens RebateActivity with the title and message it receives, in
     * the same way as repairListener does for RepairAdapter.
     */
    private PartRebateListener partListener = new PartRebateListener() {
        @Override
        public void onRebate(String title, String msg) {
            Intent intent = new Intent(YanShouActivity.this,RebateActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("msg",msg);
            startActivity(intent);
        }
    };


    private RepairCallback repairListener = new RepairCallback() {
        @Override
        public void onRebate(String title, String msg) {
            Intent intent = new Intent(YanShouActivity.this,RebateActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("msg",msg);
            startActivity(intent);

        }
    };


    /**
     * Overrides nothing here and is only passed to OtherFeeAdapter.
     */
    private OtherFeeCallback otherFeeListener = new OtherFeeCallback() {
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_easy_yanshou_item1);
        // Binding must follow setContentView, since the binder looks up each id in the inflated
        // layout.
        ButterKnife.bind(this);

        rlFee2.setVisibility(View.GONE);

        // This must run after binding, because it writes into tvOrderState and the other text
        // views. It must also run before loadDetail, which sends applyId.
        initFromIntent();

        initActionBar();

        loadDetail();

        bindListeners();
    }

    private void bindListeners() {

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApproveDialog();
            }
        });
        // Tapping the status label opens HistoryOrderActivity with the same five extras this
        // screen received, plus index 1.
        tvOrderState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YanShouActivity.this,HistoryOrderActivity.class);
                intent.putExtra("apply_id",applyId);
                intent.putExtra("order",orderNo);
                intent.putExtra("date",date);
                intent.putExtra("carno",carNo);
                intent.putExtra("status",status);
                intent.putExtra("index",1);
                startActivity(intent);
            }
        });
    }


    private void showApproveDialog() {
        View approveView =  View.inflate(YanShouActivity.this, R.layout.car_easy_signature_dialog1, null);
        final Dialog dialog = DialogUtils.createDialog(YanShouActivity.this, approveView, 1.0f, 0.5f);

        final EditText reasonInput = (EditText) approveView.findViewById(R.id.et_reason);
        Button confirm = (Button) approveView.findViewById(R.id.bt_pass);
        // The button with id bt_sendback is reused as a cancel button. Its text is replaced with
        // the cancel string and it only dismisses the dialog.
        Button cancel = (Button) approveView.findViewById(R.id.bt_sendback);


        cancel.setText(getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is read from reasonInput after dismiss; the EditText object is still
                // reachable through the captured final reference.
                dialog.dismiss();
                Map<String,String> map = new HashMap<>();
                map.put("apply_id",applyId);
                map.put("note",reasonInput.getText().toString());
                HttpRequestTask task = new HttpRequestTask(YanShouActivity.this, null);
                task.setRequestType(0);
                task.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> params) {
                        // Both values are cast to String. Only an exact "success" counts as
                        // approval: a reply such as result "fail" shows the yanshoufailedstr toast
                        // and leaves the activity open.
                        String success = (String) result.get("result");
                        String msg = (String) result.get("message");
                        if(!TextUtils.isEmpty(success) && "success".equals(success)) {
                            // Appending "" turns a missing message into the text "null" instead of
                            // passing null to the toast.
                            showToast(msg+"");
                            // Broadcasts this action so receivers elsewhere can react to the
                            // finished acceptance before this screen closes.
                            Intent intent = new Intent("com.zkml.careasyapp.yanshoufinish");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            showToast(getResources().getString(R.string.yanshoufailedstr));
                        }
                    }
                });
                task.execute(ApiConstants.BASE_URL + ApiConstants.APPROVE_ACCEPTANCE,  map);
            }
        });
    }

    @Override
    public void showToast(String msg){
        ToastUtils.getInstance().show(this,msg);
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        applyId = intent.getStringExtra("apply_id");
        orderNo = intent.getStringExtra("order");
        date = intent.getStringExtra("date");
        carNo = intent.getStringExtra("carno");
        status = intent.getStringExtra("status");

        // Maps status "0" to "6" to a label string. "0" uses the tv_c2_color colour and the other
        // six use tv_c3_color. Any other value leaves the label as the layout defines it.
        switch(status) {
            case "0":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c2_color));
                tvOrderState.setText(getString(R.string.statetype0));
                break;
            case "1":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype1));
                break;
            case "2":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype2));
                break;
            case "3":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype3));
                break;
            case "4":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype4));
                break;
            case "5":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype5));
                break;
            case "6":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype6));
                break;

        }

        showSubmit = intent.getBooleanExtra("flag",true);

        // Hides the whole submit row, so the approval dialog cannot be opened from this screen.
        if(!showSubmit){
            rlSubmit.setVisibility(View.GONE);
        }

        // Prefixes the order number with the "no" string resource. The date and car number are
        // shown as received.
        tvOrderNo.setText(getResources().getString(R.string.no)+orderNo);
        tvDate.setText(date);
        tvCarno.setText(carNo);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the bar shows just the custom view inflated on the
        // next line.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_weibao_title);

        View view = actionBar.getCustomView();
        Button back = (Button) view.findViewById(R.id.btn_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView)view.findViewById(R.id.titlebar);
        titleView.setText(R.string.maintancesyanshou);

        chooseAllView = (TextView)view.findViewById(R.id.tv_choose_all);
        chooseAllView.setVisibility(View.GONE);

    }

    /**
     * Requests the detail with apply_id and type "acceptance". The reply arrives in onResult
     * because the activity registers itself as the callback.
     */
    private void loadDetail() {
        Map<String,String> map = new HashMap<>();
        map.put("apply_id",applyId);
        map.put("type","acceptance");

        HttpRequestTask task = new HttpRequestTask(YanShouActivity.this, null);
        task.setRequestType(0);
        task.setResultCallback(YanShouActivity.this);
        task.execute(ApiConstants.BASE_URL + ApiConstants.ACCEPTANCE_DETAIL, map);
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, String> params) {

        // A null result or a missing "model" shows the server message, if it is non-blank, and
        // returns early. llDetail is then never made visible by this method.
        Object modelObj = result == null ? null : result.get("model");
        if (modelObj == null) {
            Object message = result == null ? null : result.get("message");
            if (message != null && !TextUtils.isEmpty(message.toString())) {
                showToast(message.toString());
            }
            return;
        }
        llDetail.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        // The model object is turned back into text and re-parsed into a map. Each of its entries
        // is then read through toString and parsed again as JSON below.
        Map<String,Object> model = JsonUtils.jsonToMap(modelObj.toString());
        //总费用
        String allCost = model.get("allCost").toString();
        // Three outcomes are possible. An empty value shows "0" plus the yuan string, the literal
        // text "null" shows the wu string, and any other value, such as "350", shows "350"
        // followed by the yuan string.
        if( TextUtils.isEmpty(allCost) || TextUtils.equals(allCost,null) ) {
            tvFeesum.setText("0"+getResources().getString(R.string.yuan));
        } else if("null".equals(allCost)) {
            tvFeesum.setText(getResources().getString(R.string.wu));
        } else {
            tvFeesum.setText("" + allCost+getResources().getString(R.string.yuan));
        }
        String otherCost = model.get("otherCost").toString();
        String categoryCost = model.get("categoryCost").toString();
        String autopartCost = model.get("autopartCost").toString();
        String apply = model.get("apply").toString();
        String attachmentsStr = model.get("attachments").toString();
        // These anonymous TypeToken subclasses keep the generic List element type, which is erased
        // at runtime, so the JSON parser can build CostBean and AttachmentsBean lists.
        TypeToken<List<CostBean>> tokenCost = new TypeToken<List<CostBean>>(){};
        TypeToken<List<AttachmentsBean>> tokenAttachments = new TypeToken<List<AttachmentsBean>>(){};

        ApplyBean applyBean = gson.fromJson(apply, ApplyBean.class);
        List<CostBean> totherCost = JsonUtils.fromJson(otherCost,tokenCost);
        List<CostBean> tcategoryCost = JsonUtils.fromJson(categoryCost,tokenCost);
        List<CostBean> tautopartCost = JsonUtils.fromJson(autopartCost,tokenCost);
        List<AttachmentsBean> attachmentsBean = JsonUtils.fromJson(attachmentsStr,tokenAttachments);

        //其他费用
        if(totherCost == null || totherCost.size() == 0) {
            tvBudan.setText(getResources().getString(R.string.wu));
        } else {
            String d1 = "";
            otherCosts = totherCost;
            for(int i=0;i<otherCosts.size();i++) {
                if(i == otherCosts.size() - 1) {
                    d1 = d1 + (i+1) + "."+ otherCosts.get(i).getContent() +":"+ otherCosts.get(i).getCost() + getResources().getString(R.string.yuan);
                } else {
                    d1 = d1 + (i+1) + "."+ otherCosts.get(i).getContent() +":"+ otherCosts.get(i).getCost() + getResources().getString(R.string.yuan)+"\n";
                }
            }
            tvBudan.setText(d1);
        }

        // Each of the three list sections is hidden when its parsed list is null or empty.
        // Otherwise it gets an adapter over that list together with the matching listener.
        if(tcategoryCost == null || tcategoryCost.size() == 0) {
            llWeixiu.setVisibility(View.GONE);
        } else {
            RepairAdapter mRepairAdapter = new RepairAdapter(YanShouActivity.this,tcategoryCost,repairListener);
            listviewWeixiu.setAdapter(mRepairAdapter);
        }

        if(tautopartCost == null || tautopartCost.size() == 0) {
            llPeijian.setVisibility(View.GONE);
        } else {
            PartAdapter mPartAdapter = new PartAdapter(YanShouActivity.this,tautopartCost,partListener);
            listviewPeijian.setAdapter(mPartAdapter);
        }

        if(totherCost == null || totherCost.size() == 0) {
            llOtherFee.setVisibility(View.GONE);
        } else {
            OtherFeeAdapter otherFeeAdapter = new OtherFeeAdapter(YanShouActivity.this,totherCost,otherFeeListener);
            listviewOtherFee.setAdapter(otherFeeAdapter);
        }

        //维修和配件费用
        if(tcategoryCost == null || tcategoryCost.size() == 0) {
            if(tautopartCost == null || tautopartCost.size() == 0) {
                tvFeedetail.setText(getResources().getString(R.string.wu));
            } else {
                String d2 = getResources().getString(R.string.peijianfee) + "\n";
                partCosts = tautopartCost;
                for(int i=0;i<partCosts.size();i++) {
                    if(i == partCosts.size() - 1) {
                        d2 = d2 + (i+1) + "."+ partCosts.get(i).getContent() +":"+ partCosts.get(i).getCost() + getResources().getString(R.string.yuan);
                    } else {
                        d2 = d2 + (i+1) + "."+ partCosts.get(i).getContent() +":"+ partCosts.get(i).getCost() + getResources().getString(R.string.yuan)+"\n";
                    }
                }
                tvFeedetail.setText(d2);
            }
        } else {
            String d2 = getResources().getString(R.string.weibaofee) + "\n";
            repairCosts = tcategoryCost;
            for (int i = 0; i < repairCosts.size(); i++) {
                if (i == repairCosts.size() - 1) {
                    d2 = d2 + (i + 1) + "." + repairCosts.get(i).getContent() + ":" + repairCosts.get(i).getCost() + getResources().getString(R.string.yuan);
                } else {
                    d2 = d2 + (i + 1) + "." + repairCosts.get(i).getContent() + ":" + repairCosts.get(i).getCost() + getResources().getString(R.string.yuan) + "\n";
                }
            }
            if (tautopartCost != null && tautopartCost.size() != 0) {
                partCosts = tautopartCost;
                d2 = d2 + "\n" + getResources().getString(R.string.peijianfee) + "\n";
                for (int i = 0; i < partCosts.size(); i++) {
                    if (i == partCosts.size() - 1) {
                        d2 = d2 + (i + 1) + "." + partCosts.get(i).getContent() + ":" + partCosts.get(i).getCost() + getResources().getString(R.string.yuan);
                    } else {
                        d2 = d2 + (i + 1) + "." + partCosts.get(i).getContent() + ":" + partCosts.get(i).getCost() + getResources().getString(R.string.yuan) + "\n";
                    }
                }
            }
            tvFeedetail.setText(d2);
        }
        //申请人实体
        if( applyBean != null) {
            tvApplyer.setText(applyBean.getUsername());
            tvPhone.setText(applyBean.getUserphone());
            tvCarBrand.setText(applyBean.getBrand());
        }


        //附件图片
        if(attachmentsBean == null || attachmentsBean.size() == 0) {
            divider.setVisibility(View.GONE);
            rlImg.setVisibility(View.GONE);
        } else {
            attachments = attachmentsBean;
            List<String> urls = new ArrayList<String>();
            for(int i=0;i<attachments.size();i++) {
                urls.add(attachments.get(i).getUrl());
            }
            pictureAdapter = new ImageGridAdapter(YanShouActivity.this, urls);
            picgridview.setAdapter(pictureAdapter);
        }


    }
}
