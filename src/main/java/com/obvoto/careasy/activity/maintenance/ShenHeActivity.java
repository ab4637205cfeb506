/*
 * Shows one maintenance application for review and lets the reviewer approve it through a signing
 * screen or send it back with a reason. onCreate binds the views, reads the order fields from the
 * launching intent, sets up the title bar and requests the detail from the server; onResult then
 * fills in the applicant, vehicle, attachments and repair company. The seal list from that reply
 * is kept for the signing screen, which reports back through onActivityResult. Either outcome,
 * approval or a successful send-back, broadcasts the same finish action and closes the screen.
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
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.ImageGridAdapter;
import com.obvoto.careasy.adapter.maintenance.CompanyNameAdapter;
import com.obvoto.careasy.bean.weibaobean.ApplyBean;
import com.obvoto.careasy.bean.weibaobean.ApplyOrderDTOListBean;
import com.obvoto.careasy.bean.weibaobean.AttachmentsBean;
import com.obvoto.careasy.bean.weibaobean.SealBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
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

public class ShenHeActivity extends BaseActivity implements HttpRequestTask.ResultCallback  {

    private TextView titleView;
    private TextView chooseAllView;
    /**
     * applyId identifies the application in every request and in the intents sent to the signing
     * and history screens.
     */
    private String applyId;
    private String order;
    private String date;
    private String carno;
    private String status;
    /**
     * taskId is read only when the intent's flag is true; otherwise it stays null.
     */
    private String taskId;
    @Bind(R.id.listview_company_name)
    NoScrollListView listviewCompanyName;
    /**
     * Holds the attachment list from the last detail reply; it is set only when that list is
     * non-empty.
     */
    private List<AttachmentsBean> attachments;
    ImageGridAdapter adapter;

    /**
     * Seal values from the detail reply, passed to the signing screen. It stays null if the reply
     * had no seals or the reply has not arrived yet.
     */
    private String[] sealArray;

    @Bind(R.id.ll_detail)
    LinearLayout llDetail;
    @Bind(R.id.picgridview)
    NoScrollGridView picgridview;
    @Bind(R.id.divider)
    View divider;
    @Bind(R.id.rl_company_more)
    RelativeLayout rlCompanyMore;
    @Bind(R.id.rl_company_only)
    RelativeLayout rlCompanyOnly;
    @Bind(R.id.rl_img)
    RelativeLayout rlImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_dingdan_detail_item);
        // Must run before initFromIntent, which writes into the bound text views.
        ButterKnife.bind(this);
        initFromIntent();
        initActionBar();
        // Runs after initFromIntent because the request needs applyId.
        loadDetail();
        // Runs after ButterKnife.bind, so the listener set here on submit replaces the binder's
        // debounced one.
        bindClickListeners();
    }

    private void bindClickListeners() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSign();
            }
        });
        tvOrderState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the history screen with the same order data this screen was given, plus
                // index 1.
                Intent intent = new Intent(ShenHeActivity.this,HistoryOrderActivity.class);
                intent.putExtra("apply_id",applyId);
                intent.putExtra("order",order);
                intent.putExtra("date",date);
                intent.putExtra("carno",carno);
                intent.putExtra("status",status);
                intent.putExtra("index",1);
                startActivity(intent);
            }
        });
    }

    /**
     * 跳转签字界面
     */
    private void startSign() {
        Intent intent = new Intent(ShenHeActivity.this,SignShenHeActivity.class);
        intent.putExtra("arr",sealArray);
        intent.putExtra("apply_id",applyId);
        intent.putExtra("taskid",taskId);
        // Request code 0 is the value onActivityResult checks to recognise the signing screen's
        // reply.
        startActivityForResult(intent,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reply is judged only by its extras. "pass" set to "pass" means approved; failing
        // that, "back" set to "back" opens the send-back dialog. Any other reply, or a null
        // intent, leaves the screen open.
        if(requestCode == 0){
            if(null != data){
                String pass = data.getStringExtra("pass");
                if(TextUtils.equals(pass,"pass")){
                    // The same action string is broadcast after a successful send-back, so
                    // listeners treat both outcomes alike.
                    sendBroadcast(new Intent("com.zkml.careasyapp.shenhefinish"));
                    finish();
                }else {
                    String back = data.getStringExtra("back");
                    if(TextUtils.equals(back,"back")){
                        showSendBackDialog();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //驳回弹出框
    private void showSendBackDialog() {
        View vBack = View.inflate(this, R.layout.car_easy_sendback_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(this, vBack, 1.0f, 0.5f);

        final EditText reason = (EditText) vBack.findViewById(R.id.et_reason);

        final TextView tvTitle = (TextView) vBack.findViewById(R.id.tv_title);
        Button cancle = (Button) vBack.findViewById(R.id.bt_cancle);
        Button send = (Button) vBack.findViewById(R.id.bt_sendback);

        tvTitle.setText(getResources().getString(R.string.sendback_shenhe));
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is trimmed first, so input made only of spaces counts as empty and
                // produces the prompt toast instead of a request.
                final String reasonStr = reason.getText().toString().trim();
                if (!TextUtils.isEmpty(reasonStr)) {
                    // The dialog closes before the request is sent, so a failed send-back leaves
                    // only a toast and the dialog must be reopened from the signing screen.
                    dialog.dismiss();
                    Map<String, String> params = new HashMap<>();
                    params.put("applyId", applyId);
                // Marks this send-back as coming from the review step, alongside the application,
                // task and the entered reason.
                params.put("backType","checkback");
                    params.put("taskId", taskId);
                    params.put("comment", reasonStr);

                    HttpRequestTask httpRequestTask = new HttpRequestTask(ShenHeActivity.this, null);
                    httpRequestTask.setRequestMode(0);
                    httpRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> data, Map<String, String> rawData) {
                            String result = (String) data.get("result");
                            String message = (String) data.get("message");
                            // Only a result of exactly "success" finishes the screen. Any other
                            // value, or a missing one, shows the failure toast and keeps the
                            // screen open.
                            if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                                // Prefixing an empty string turns a missing message into the text
                                // "null" instead of passing null to the toast.
                                showToast("" + message);
                                Intent intent = new Intent("com.zkml.careasyapp.shenhefinish");
                                sendBroadcast(intent);
                                finish();
                            }else {
                                showToast(getResources().getString(R.string.pifufailedstr));
                            }
                        }
                    });
                    httpRequestTask.execute(ApiConstants.baseUrl + ApiConstants.backUrl, params);
                }else {
                    showToastRes(R.string.pleasesubmitreason3);
                }

            }
        });
    }

    @Override
    public void showToast(String message) {
        ToastUtils.getInstance().showToast(this, message);
    }
    private void initActionBar() {

        // Replaces the standard title with a custom layout that has a back button, a title and a
        // select-all view. The select-all view is hidden because it has no use on this screen.
        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.action_bar_weibao_title);

        View customView = ab.getCustomView();

        Button backView = (Button) customView.findViewById(R.id.btn_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) customView.findViewById(R.id.titlebar);
        titleView.setText(R.string.maintanceshenhe);

        chooseAllView = (TextView) customView.findViewById(R.id.tv_choose_all);
        chooseAllView.setVisibility(View.GONE);
    }
    //加载数据
    private void loadDetail() {
        // Details stay hidden until onResult makes them visible, so half-filled fields are never
        // shown while the request runs.
        llDetail.setVisibility(View.GONE);
        Map<String,String> params = new HashMap<>();
        params.put("apply_id",applyId);
        HttpRequestTask httpRequestTask = new HttpRequestTask(this,null);
        httpRequestTask.setRequestMode(0);
        // The activity itself is the callback, so the reply is handled in onResult below.
        httpRequestTask.setResultCallback(this);
        httpRequestTask.execute( ApiConstants.baseUrl + ApiConstants.detailUrl,params);

    }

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
    @Bind(R.id.tv_buytime)
    TextView tvBuytime;
    @Bind(R.id.aligntv5)
    AlignTextView aligntv5;
    @Bind(R.id.tv_fuwu_type)
    TextView tvFuwuType;
    @Bind(R.id.aligntv6)
    AlignTextView aligntv6;
    @Bind(R.id.tv_weihu_danwei)
    TextView tvWeihuDanwei;
    @Bind(R.id.aligntv7)
    AlignTextView aligntv7;
    @Bind(R.id.tv_weihu_type)
    TextView tvWeihuType;
    @Bind(R.id.aligntv8)
    AlignTextView aligntv8;
    @Bind(R.id.tv_weixiu_project)
    TextView tvWeixiuProject;
    @Bind(R.id.aligntv9)
    AlignTextView aligntv9;
    @Bind(R.id.tv_watchmile)
    TextView tvWatchmile;
    @Bind(R.id.submit)
    Button submit;
    @Bind(R.id.rl_submit)
    RelativeLayout rlSubmit;
    @Bind(R.id.tv_baoyang)
    TextView tvBaoyang;
    /**
     * Taken from the intent and defaults to true. False hides the submit area and skips reading
     * taskId, giving a read-only view.
     */
    private boolean flag;

    private void initFromIntent() {
        Intent intent = getIntent();
        applyId = intent.getStringExtra("apply_id");
        order = intent.getStringExtra("order");
        date = intent.getStringExtra("date");
        carno = intent.getStringExtra("carno");
        flag = intent.getBooleanExtra("flag",true);

        // The order number is shown after a prefix string from the resources.
        tvOrderNo.setText(getResources().getString(R.string.no) + order);
        tvDate.setText(date);
        tvCarno.setText(carno);

        status = intent.getStringExtra("status");
        // The status extra must be present, because switching on a null String throws. Values "0"
        // to "6" each pick a label; "0" uses a different colour from the rest. Any other value
        // leaves the view's text and colour as the layout set them.
        switch (status){
            case "0":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c2_color));
                tvOrderState.setText(getString(R.string.statetype0));
                break;
            case "1":
                tvOrderState.setText(getString(R.string.statetype1));
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                break;
            case "2":
                tvOrderState.setText(getString(R.string.statetype2));
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                break;
            case "3":
                tvOrderState.setText(getString(R.string.statetype3));
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                break;
            case "4":
                tvOrderState.setText(getString(R.string.statetype4));
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                break;
            case "5":
                tvOrderState.setText(getString(R.string.statetype5));
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                break;
            case "6":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype6));
                break;
        }

        if(flag == false){
            rlSubmit.setVisibility(View.GONE);
        }else{
            taskId = intent.getStringExtra("taskid");
        }

    }




    /**
     * The generated binder attaches this method to submit, but bindClickListeners replaces that
     * listener afterwards, so taps on submit call startSign instead.
     */
    @OnClick(R.id.submit)
    public void onClick() {

    }

    @Override
    public void onResult(Map<String, Object> data, Map<String, String> rawData) {
        llDetail.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        // The reply's "model" entry is parsed as JSON again, and its "apply", "shenpi" and
        // "organSealDTOList" entries are read as JSON strings. "apply" becomes the application
        // bean and the other two become lists.
        Map map1= JsonUtils.jsonToMap(data.get("model").toString());
        String apply = map1.get("apply").toString();
        String attg = map1.get("shenpi").toString();
        String seals = map1.get("organSealDTOList").toString();


        ApplyBean applyBean = gson.fromJson(apply,ApplyBean.class);

        TypeToken<List<AttachmentsBean>> attToken = new TypeToken<List<AttachmentsBean>>(){};
        TypeToken<List<SealBean>> sealToken = new TypeToken<List<SealBean>>(){};
        List<AttachmentsBean> attArray = JsonUtils.fromJson(attg,attToken);
        List<SealBean> sealArrays = JsonUtils.fromJson(seals,sealToken);

        // A null or empty seal list leaves sealArray as it was. Otherwise each seal's value is
        // copied in the same order, so three seals give an array of length 3.
        if(sealArrays != null && sealArrays.size() != 0){
            sealArray = new String[sealArrays.size()];
            for (int j = 0; j < sealArrays.size(); j ++){
                sealArray [j] = sealArrays.get(j).getSeal();
                System.out.println("hb"+ sealArray[j]);
            }
        }

        // With attachments, their URLs fill the image grid in list order. With none, both the
        // divider and the image row are hidden.
        if(attArray != null && attArray.size() !=0){
            attachments =  attArray;

            //设置显示的图片
            List<String> datas = new ArrayList<>();
            for (int j = 0; j < attachments.size();j ++){
                datas.add(attachments.get(j).getUrl());
            }
            System.out.println("hbhb");
            adapter = new ImageGridAdapter(this,datas);
            picgridview.setAdapter(adapter);
        } else {
            divider.setVisibility(View.GONE);
            rlImg.setVisibility(View.GONE);
        }
        // Returning here leaves the text fields as the layout set them, although the image area
        // has already been handled.
        if ( applyBean == null){
            return;
        }

        //判断到达地点是否为空
        if(TextUtils.isEmpty(applyBean.getArrive())|| applyBean.getArrive() == null){
            tvFuwuType.setText(getResources().getString(R.string.no_data));
        }else {
            switch (applyBean.getArrive()){
                case "0":
                    tvFuwuType.setText(getResources().getString(R.string.arrive0));
                    break;
                case "1":
                    tvFuwuType.setText(getResources().getString(R.string.arrive1));
                    break;
                case "2":
                    tvFuwuType.setText(getResources().getString(R.string.arrive2));
                    break;
            }
        }

        tvApplyer.setText(applyBean.getUsername());
        tvPhone.setText(applyBean.getUserphone());
        tvCarBrand.setText(applyBean.getBrand());
        tvBuytime.setText(applyBean.getBuytime());
        tvWeihuDanwei.setText(applyBean.getOrganname());
        // Type "0" hides the baoyang row and type "1" hides the weihu-type row; any other type
        // keeps both.
        if(applyBean.getType().equals("0")){
            tvBaoyang.setVisibility(View.GONE);
        } else if(applyBean.getType().equals("1")){
            tvWeihuType.setVisibility(View.GONE);
        }

        tvWeixiuProject.setText(applyBean.getContent());
        // With no mileage, "0" is shown before the unit, so an empty value reads as zero with the
        // unit appended.
        if(TextUtils.isEmpty(applyBean.getMile())|| applyBean.getMile() == null){
            tvWatchmile.setText("0"+ getResources().getString(R.string.tv_km));
        }else {
            tvWatchmile.setText(applyBean.getMile() + getResources().getString(R.string.tv_km));
        }

        // Only a bid of exactly "1" selects the multi-company list. For example, "0", "", "null"
        // or a null bid all show the single-company row and hide the list.
        if(TextUtils.isEmpty(applyBean.getBid())||TextUtils.equals("null",applyBean.getBid())||!TextUtils.equals("1",applyBean.getBid())) {
            rlCompanyOnly.setVisibility(View.VISIBLE);
            rlCompanyMore.setVisibility(View.GONE);
        } else{
            rlCompanyOnly.setVisibility(View.GONE);
            rlCompanyMore.setVisibility(View.VISIBLE);
            //设置listview
            List<ApplyOrderDTOListBean> orderDTOList = applyBean.getApplyOrderDTOList();
            // The list adapter gets the order list from the application as it is, with its third
            // argument set to false.
            CompanyNameAdapter adapter = new CompanyNameAdapter(this,orderDTOList,false);
            listviewCompanyName.setAdapter(adapter);
        }

    }
}
