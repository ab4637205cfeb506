/*
 * Shows one maintenance application awaiting approval and lets the user approve it or send it
 * back. onCreate binds the views, reads the application and task data from the launching Intent,
 * then posts a detail request. The reply arrives in onResult, which parses costs, attachments,
 * seals and applicant data into the screen. The submit button opens SignShenPiActivity with the
 * collected seal names. Its reply in onActivityResult either broadcasts a finish action and
 * closes, or opens a dialog that posts a send-back request with a typed reason. applyId and
 * taskId, read once from the Intent, feed the detail, sign and send-back steps.
 */
package com.obvoto.careasy.activity.maintenance;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.ImageGridAdapter;
import com.obvoto.careasy.adapter.maintenance.OtherFeeAdapter;
import com.obvoto.careasy.adapter.maintenance.PartAdapter;
import com.obvoto.careasy.adapter.maintenance.RepairAdapter;
import com.obvoto.careasy.bean.weibaobean.ApplyBean;
import com.obvoto.careasy.bean.weibaobean.AttachmentsBean;
import com.obvoto.careasy.bean.weibaobean.CostBean;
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

/**
 * Acts as its own ResultCallback, so the detail reply from requestDetail lands in onResult. The
 * send-back request uses a separate anonymous callback instead.
 */
public class ShenPiActivity extends BaseActivity implements HttpRequestTask.ResultCallback {


    @Bind(R.id.tv_order_no)
    TextView tvOrderNo;
    @Bind(R.id.tv_order_state)
    TextView tvOrderState;
    /**
     * Bound to the tv_phone1 id, but it shows the car number from the Intent, not a phone.
     */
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
     * Not bound from the layout; it is created in onResult only when the reply carries
     * attachments.
     */
    ImageGridAdapter picAdapter;
    @Bind(R.id.rl_fee1)
    RelativeLayout rlFee1;
    @Bind(R.id.tv_feesum1)
    TextView tvFeesum1;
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
    @Bind(R.id.tv_dept)
    TextView tvDept;
    @Bind(R.id.iv_user_phone)
    ImageView ivUserPhone;
    /**
     * Set in readIntentData from the apply_id extra. It is sent with the detail request, to the
     * sign screen and with a send-back.
     */
    private String applyId;
    private String order;
    private String date;
    private String carno;
    private String status;
    /**
     * Comes from the flag extra and is true when that extra is missing. When false, the submit bar
     * is hidden and taskId is never read from the Intent.
     */
    private boolean showSubmit;
    private TextView titleView;
    private TextView chooseAllView;
    private List<CostBean> weixiuCosts;
    private List<CostBean> peijianCosts;
    private List<CostBean> otherCosts;
    private List<AttachmentsBean> attachments;
    /**
     * Starts as an empty string, so a tap on the applicant phone icon before the reply, or when
     * the reply has no applicant, shows the no_data message instead of dialing.
     */
    private String userPhone = "";
    /**
     * Filled in onResult from organSealDTOList, one entry per seal in reply order. It stays null
     * when no reply has carried seals, and it is passed as is to the sign screen under arr.
     */
    private String[] sealNames;
    /**
     * Only set when showSubmit is true. It goes to the sign screen as taskid and with a send-back
     * as taskId.
     */
    private String taskId;
    @Bind(R.id.tv_factory)
    TextView tvFactory;
    @Bind(R.id.tv_factory_phone)
    TextView tvFactoryPhone;
    @Bind(R.id.iv_factory_phone)
    ImageView ivFactoryPhone;
    /**
     * Reset in onResult from the model's phone value, which can be null. TextUtils.isEmpty treats
     * null and empty alike, so the dial icon then shows no_data.
     */
    private String factoryPhone = "";

    //点击配件项目时候的回调listener
    private PartRebateListener partsCallback = new PartRebateListener() {
        // Passed to PartAdapter in onResult. On onRebate it opens RebateActivity with the given
        // title and message as extras.
        @Override
        public void onRebate(String title, String msg) {
            Intent rebateIntent = new Intent(ShenPiActivity.this, RebateActivity.class);
            rebateIntent.putExtra("title", title);
            rebateIntent.putExtra("msg", msg);
            startActivity(rebateIntent);
        }
    };

    //点击维修项目时候的回调
    private RepairCallback repairCallback = new RepairCallback() {
        // Passed to RepairAdapter in onResult and behaves the same as partsCallback.
        @Override
        public void onRebate(String title, String msg) {
            Intent rebateIntent = new Intent(ShenPiActivity.this, RebateActivity.class);
            rebateIntent.putExtra("title", title);
            rebateIntent.putExtra("msg", msg);
            startActivity(rebateIntent);
        }
    };

    //点击其他项目时候的回调listener
    private OtherFeeCallback otherFeeCallback = new OtherFeeCallback() {


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_yanshou_item);
        // Must run right after setContentView, because every later step writes to bound views.
        ButterKnife.bind(this);
        // The rl_fee1 row stays hidden whatever the reply holds, since nothing in this class shows
        // it again; tvFeesum1 is still filled in onResult.
        rlFee1.setVisibility(View.GONE);
        // readIntentData must run before requestDetail, because the request sends applyId, which
        // is only set there.
        readIntentData();
        initActionBar();
        requestDetail();
        initListeners();
    }


    private void initListeners() {
        // The submit button's label is replaced by the shenpi string. A click opens the sign
        // screen rather than sending a request directly.
        submit.setText(getResources().getString(R.string.shenpi));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignActivity();
            }
        });
        // Tapping the status opens HistoryOrderActivity with the same extras this screen received,
        // plus index 1.
        tvOrderState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShenPiActivity.this, HistoryOrderActivity.class);
                intent.putExtra("apply_id", applyId);
                intent.putExtra("order", order);
                intent.putExtra("date", date);
                intent.putExtra("carno", carno);
                intent.putExtra("status", status);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        });
        ivUserPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null userPhone shows no_data. Otherwise ACTION_DIAL opens the dialer
                // with the number filled in, without placing the call.
                if (TextUtils.isEmpty(userPhone)) {
                    showMessage(getString(R.string.no_data));
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                            "tel:" + userPhone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        ivFactoryPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the applicant phone, applied to factoryPhone taken from the reply.
                if (TextUtils.isEmpty(factoryPhone)) {
                    showMessage(getString(R.string.no_data));
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                            "tel:" + factoryPhone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the one used in openSignActivity. The decision rests only on the
        // pass and back extras, so a null Intent does nothing.
        if (requestCode == 0 && data != null) {
            // pass takes precedence over back: when both extras are set, the screen broadcasts and
            // finishes without showing the dialog.
            if (TextUtils.equals(data.getStringExtra("pass"), "pass")) {  //通过
                sendBroadcast(new Intent("com.zkml.careasyapp.shenpifinish"));
                finish();
            } else {  //回退
                // Only a back extra of exactly back opens the send-back dialog; any other reply
                // leaves the screen as it is.
                if (TextUtils.equals(data.getStringExtra("back"), "back")) {
                    showSendBackDialog();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sends the seal names, application id and task id to the sign screen. Request code 0 ties its
     * reply to onActivityResult.
     */
    private void openSignActivity() {
        Intent signIntent = new Intent(this, SignShenPiActivity.class);
        signIntent.putExtra("arr",sealNames);
        signIntent.putExtra("apply_id",applyId);
        signIntent.putExtra("taskid",taskId);
        startActivityForResult(signIntent, 0);
    }

    /**
     * Builds the send-back dialog from its layout. The reason box must be non-empty after trimming
     * before anything is sent.
     */
    private void showSendBackDialog() {
        View diaView = View.inflate(this, R.layout.car_easy_sendback_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(this, diaView, 1.0f, 0.5f);
        final EditText reasonInput = (EditText) diaView.findViewById(R.id.et_reason);
        TextView titleTv = (TextView) diaView.findViewById(R.id.tv_title);
        Button cancle = (Button) diaView.findViewById(R.id.bt_cancle);
        Button sendbackBtn = (Button) diaView.findViewById(R.id.bt_sendback);
        titleTv.setText(getResources().getString(R.string.sendback_qianpi));
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sendbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Because of the trim, a reason made only of spaces counts as empty and triggers
                // the pleasesubmitreason3 prompt, with the dialog left open.
                String reason = reasonInput.getText().toString().trim();
                if (!TextUtils.isEmpty(reason)) {
                    dialog.dismiss();
                    // backType is fixed to signback, and the comment field carries the typed
                    // reason.
                    Map<String, String> params = new HashMap<>();
                    params.put("applyId", applyId);
                    params.put("backType", "signback");
                    params.put("taskId", taskId);
                    params.put("comment", reason);
                    HttpRequestTask task = new HttpRequestTask(ShenPiActivity.this, null);
                    task.setRequestType(0);
                    // Uses its own callback so the reply does not go through onResult, which
                    // expects a model in the detail format.
                    task.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> stringObjectMap, Map<String, String> stringStringMap) {
                            String result = (String) stringObjectMap.get("result");
                            String message = (String) stringObjectMap.get("message");
                            // Only a result of exactly success counts. The server message is then
                            // shown, and the same finish broadcast as an approval is sent before
                            // closing. Any other result, including a missing one, shows
                            // pifufailedstr and keeps the screen open.
                            if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                                // Prefixing with an empty string turns a null message into the
                                // text null, so the toast never receives null.
                                showMessage("" + message);
                                Intent intent = new Intent("com.zkml.careasyapp.shenpifinish");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                showMessage(getResources().getString(R.string.pifufailedstr));
                            }

                        }
                    });
                    // The send-back URL is built from SERVER_URL plus SEND_BACK_URL, while the
                    // detail request uses applyDetailUrl alone.
                    task.execute(ApiConstants.SERVER_URL+ApiConstants.SEND_BACK_URL, params);

                } else {
                    showMessageRes(R.string.pleasesubmitreason3);
                }
            }
        });
    }

    @Override
    public void showMessage(String message) {
        // Every toast from this screen goes through the shared ToastUtils instance.
        ToastUtils.getInstance().showToast(this, message);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Replaces the default bar with the custom title layout. Its back button finishes the
        // screen, and its choose-all text is hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_weibao_title);
        View v = actionBar.getCustomView();
        Button backView = (Button) v.findViewById(R.id.btn_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) v.findViewById(R.id.titlebar);
        titleView.setText(R.string.shenpi);
        chooseAllView = (TextView) v.findViewById(R.id.tv_choose_all);
        chooseAllView.setVisibility(View.GONE);
    }

    private void requestDetail() {
        Map<String, String> params = new HashMap<String, String>();
        // Sends apply_id with type check. The reply is delivered to onResult because this activity
        // is the callback.
        params.put("apply_id", applyId);
        params.put("type", "check");
        HttpRequestTask request = new HttpRequestTask(this, null);
        request.setRequestType(0);
        request.setCallback(this);
        request.execute(ApiConstants.applyDetailUrl, params);
    }

    private void readIntentData() {
        Intent intent = getIntent();
        // All extras are read before any view is filled. status selects both the colour and the
        // label of tvOrderState.
        applyId = intent.getStringExtra("apply_id");
        order = intent.getStringExtra("order");
        date = intent.getStringExtra("date");
        carno = intent.getStringExtra("carno");
        showSubmit = intent.getBooleanExtra("flag", true);
        status = intent.getStringExtra("status");
        switch (status) {
            // Only status 0 uses tv_c2_color. Statuses 1 to 6 share tv_c3_color, each with its own
            // label, and any other value leaves tvOrderState as the layout defines it.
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
        // The order number follows the no string as a prefix; for example, an order extra of 123
        // becomes that prefix followed by 123.
        tvOrderNo.setText(getResources().getString(R.string.no) + order);
        tvDate.setText(date);
        tvCarno.setText(carno);
        // When the submit bar is hidden, no approval can start from it, so taskId is left null.
        if (!showSubmit) {
            rlSubmit.setVisibility(View.GONE);
        } else {
            taskId = intent.getStringExtra("taskid");
        }

    }


    @Override
    public void onResult(Map<String, Object> stringObjectMap, Map<String, String> stringStringMap) {
        // The detail block is made visible as soon as any reply arrives, before any parsing.
        llDetail.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        // The model entry is turned into text and parsed into a map. Each part below is then taken
        // as text through toString and parsed again with its own TypeToken.
        String modelStr = stringObjectMap.get("model").toString();
        System.out.println(modelStr + "hb");
        Map<String, Object> model = JsonUtils.jsonToMap(modelStr);

        // The four cost keys default to an empty string so the toString calls below cannot fail on
        // a missing key. apply, attachments and organSealDTOList get the same default inline.
        if (model.get("allCost") == null) {
            model.put("allCost", "");
        }
        if (model.get("otherCost") == null) {
            model.put("otherCost", "");
        }
        if (model.get("categoryCost") == null) {
            model.put("categoryCost", "");
        }
        if (model.get("autopartCost") == null) {
            model.put("autopartCost", "");
        }
        String allCost = model.get("allCost").toString();
        // The total has three cases. Empty gives 0 plus yuan, and the literal text null gives wu.
        // Anything else is shown with yuan appended, so 350 becomes 350 followed by the yuan
        // string. Both total views always get the same text.
        if (!TextUtils.isEmpty(allCost) && !TextUtils.equals(allCost, null)) {
            if ("null".equals(allCost)) {
                tvFeesum.setText(getResources().getString(R.string.wu));
                tvFeesum1.setText(getResources().getString(R.string.wu));
            } else {
                tvFeesum.setText(allCost + getResources().getString(R.string.yuan));
                tvFeesum1.setText(allCost + getResources().getString(R.string.yuan));
            }
        } else {
            tvFeesum.setText("0" + getResources().getString(R.string.yuan));
            tvFeesum1.setText("0" + getResources().getString(R.string.yuan));
        }

        String otherCostStr = model.get("otherCost").toString();
        String categoryCostStr = model.get("categoryCost").toString();
        String autopartCostStr = model.get("autopartCost").toString();
        String applyStr = model.get("apply") == null ? "" : model.get("apply").toString();
        String attachmentsStr = model.get("attachments") == null ? "" : model.get("attachments").toString();
        String sealsstr = model.get("organSealDTOList") == null ? "" : model.get("organSealDTOList").toString();
        TypeToken<List<SealBean>> sealtoken = new TypeToken<List<SealBean>>() {
        };
        TypeToken<List<CostBean>> token = new TypeToken<List<CostBean>>() {
        };
        TypeToken<List<AttachmentsBean>> atoken = new TypeToken<List<AttachmentsBean>>() {
        };
        // Every list parsed below is checked for null as well as for size 0 before use.
        ApplyBean apply = gson.fromJson(applyStr, ApplyBean.class);
        List<CostBean> otherCost = JsonUtils.jsonToObject(otherCostStr, token);
        List<CostBean> categoryCost = JsonUtils.jsonToObject(categoryCostStr, token);
        List<CostBean> autopartCost = JsonUtils.jsonToObject(autopartCostStr, token);
        List<AttachmentsBean> atta = JsonUtils.jsonToObject(attachmentsStr, atoken);
        List<SealBean> seals = JsonUtils.jsonToObject(sealsstr, sealtoken);


        // Seal names keep reply order. With no seals, sealNames keeps its earlier value.
        if (seals != null && seals.size() != 0) {
            sealNames = new String[seals.size()];
            for (int i = 0; i < seals.size(); i++) {
                sealNames[i] = seals.get(i).getSeal();
                System.out.println("hb" + sealNames[i]);
            }

        }


        //显示补单
        if (otherCost != null && otherCost.size() != 0) {
            // otherCost feeds both the tvBudan text and the other-fee list below. Each entry
            // becomes its number, content, shuliang, quantity, shuliang1, cost and yuan. A newline
            // follows every entry except the last, so two entries give 1.… then a line break then
            // 2.… with no trailing break.
            otherCosts = otherCost;
            String str = "";
            for (int i = 0; i < otherCosts.size(); i++) {
                if (i == otherCosts.size() - 1) {
                    str += (i + 1) + "." + otherCosts.get(i).getContent() + getResources().getString(R.string.shuliang)
                            + otherCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + otherCosts.get(i).getCost() + getResources().getString(R.string.yuan);
                } else {
                    str += (i + 1) + "." + otherCosts.get(i).getContent() + getResources().getString(R.string.shuliang)
                            + otherCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + otherCosts.get(i).getCost() + getResources().getString(R.string.yuan) + "\n";
                }
            }
            tvBudan.setText(str);

        } else {
            tvBudan.setText(getResources().getString(R.string.wu));
        }

        //显示维修项目
        if (categoryCost == null || categoryCost.size() == 0) {
            // Each list section is hidden when its data is null or empty; otherwise an adapter is
            // built over the parsed list.
            llWeixiu.setVisibility(View.GONE);
        } else {
            RepairAdapter adapter1 = new RepairAdapter(this, categoryCost, repairCallback);
            listviewWeixiu.setAdapter(adapter1);
        }
        //显示配件项目

        if (autopartCost == null || autopartCost.size() == 0) {
            llPeijian.setVisibility(View.GONE);
        } else {
            PartAdapter adapter2 = new PartAdapter(this, autopartCost, partsCallback);
            listviewPeijian.setAdapter(adapter2);
        }

        //显示其他项目
        if (otherCost == null || otherCost.size() == 0) {
            llOtherFee.setVisibility(View.GONE);
        } else {
            OtherFeeAdapter adapter3 = new OtherFeeAdapter(this, otherCost, otherFeeCallback);
            listviewOtherFee.setAdapter(adapter3);
        }


        // tvFeedetail combines repair and parts costs in four cases. Neither gives wu, and parts
        // only gives the peijianfee header and its list. Repair only gives the weibaofee header
        // and its list, and both give the repair block followed, on the next line, by the parts
        // header and list.
        if (categoryCost == null || categoryCost.size() == 0) {

            if (autopartCost == null || autopartCost.size() == 0) {
                tvFeedetail.setText(getResources().getString(R.string.wu));
            } else {
                String str2 = getResources().getString(R.string.peijianfee) + "\n";
                peijianCosts = autopartCost;
                for (int j = 0; j < peijianCosts.size(); j++) {
                    if (j == peijianCosts.size() - 1) {
                        str2 += (j + 1) + "." + peijianCosts.get(j).getContent() + getResources().getString(R.string.shuliang)
                                + peijianCosts.get(j).getNumber() + getResources().getString(R.string.shuliang1) + peijianCosts.get(j).getCost() + getResources().getString(R.string.yuan);
                    } else {
                        str2 += (j + 1) + "." + peijianCosts.get(j).getContent() + getResources().getString(R.string.shuliang)
                                + peijianCosts.get(j).getNumber() + getResources().getString(R.string.shuliang1) + peijianCosts.get(j).getCost() + getResources().getString(R.string.yuan) + "\n";
                    }
                }
                tvFeedetail.setText(str2);
            }
        } else {
            String str1 = getResources().getString(R.string.weibaofee) + "\n";
            weixiuCosts = categoryCost;
            for (int i = 0; i < weixiuCosts.size(); i++) {

                if (i == weixiuCosts.size() - 1) {
                    str1 += (i + 1) + "." + weixiuCosts.get(i).getContent() + getResources().getString(R.string.shuliang) + weixiuCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + weixiuCosts.get(i).getCost() + getResources().getString(R.string.yuan);
                } else {
                    str1 += (i + 1) + "." + weixiuCosts.get(i).getContent() + getResources().getString(R.string.shuliang) + weixiuCosts.get(i).getNumber() + getResources().getString(R.string.shuliang1) + weixiuCosts.get(i).getCost() + getResources().getString(R.string.yuan) + "\n";
                }
            }
            if (autopartCost == null || autopartCost.size() == 0) {
                tvFeedetail.setText(str1);
            } else {
                // The last repair entry has no trailing newline, so this one only starts a new
                // line for the parts header; no blank line appears.
                str1 += "\n" + getResources().getString(R.string.peijianfee) + "\n";
                peijianCosts = autopartCost;
                for (int j = 0; j < peijianCosts.size(); j++) {
                    if (j == peijianCosts.size() - 1) {
                        str1 += (j + 1) + "." + peijianCosts.get(j).getContent() + getResources().getString(R.string.shuliang)
                                + peijianCosts.get(j).getNumber() + getResources().getString(R.string.shuliang1) + peijianCosts.get(j).getCost() + getResources().getString(R.string.yuan);
                    } else {
                        str1 += (j + 1) + "." + peijianCosts.get(j).getContent() + getResources().getString(R.string.shuliang)
                                + peijianCosts.get(j).getNumber() + getResources().getString(R.string.shuliang1) + peijianCosts.get(j).getCost() + getResources().getString(R.string.yuan) + "\n";
                    }
                }
                tvFeedetail.setText(str1);
            }
        }

        //显示维修厂电话等数据

        factoryPhone = (String) model.get("phone");
        // factoryPhone and organName are cast straight to String from the model. A missing key
        // gives null, which setText shows as empty text.
        tvFactoryPhone.setText(factoryPhone);
        String org = (String) model.get("organName");
        tvFactory.setText(org);

        // Applicant name, phone, car brand and department are only set when apply parsed.
        // Otherwise the views keep their layout text and userPhone stays empty.
        if (apply != null) {
            tvApplyer.setText(apply.getUsername());
            userPhone = apply.getUserphone();
            tvPhone.setText(userPhone);
            tvCarBrand.setText(apply.getBrand());
            tvDept.setText(apply.getFromorganname());
        }

        //显示图片
        if (atta == null || atta.size() == 0) {
            // With no attachments, both the divider and the image row are hidden. Otherwise the
            // image URLs are taken in attachment order and shown through a new ImageGridAdapter.
            divider.setVisibility(View.GONE);
            rlImg.setVisibility(View.GONE);
        } else {
            attachments = atta;
            List<String> imgUrls = new ArrayList<>();
            for (int i = 0; i < attachments.size(); i++) {
                imgUrls.add(attachments.get(i).getUrl());
            }
            picAdapter = new ImageGridAdapter(this, imgUrls);
            picgridview.setAdapter(picAdapter);
        }
    }


}
