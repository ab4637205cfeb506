/*
 * Shows the details of one dispatch request and lets the dispatcher either transfer it internally
 * or open an external rental application. readIntent takes the TaskBean under "carInfor" plus the
 * role, organ, user, transfer and all-dispatch strings. initViews looks up the views and wires the
 * two buttons, and bindData fills the fields and sets up the dial shortcuts. Confirming the
 * inner-user dialog posts the request id to the transfer endpoint. On success it opens
 * StartDiaoDuPaicarNewActivity with the returned id, broadcasts the old id, and finishes.
 */
package com.obvoto.careasy.activity.diaodu.provincediaodu;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.StartDiaoDuPaicarNewActivity;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class ProvinceDiaoduActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public static handle to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static ProvinceDiaoduActivity instance = null;
    private TextView snoText;
    private TextView applyIdText;
    private TextView applyUnitText;
    private TextView paidDriverText;
    private TextView userNumText;
    private TextView userDaysText;
    private TextView carTypeText;
    private TextView carSelectText;
    private TextView startDateText;
    private TextView reasonText;
    private TextView applicantPhoneText;
    private TextView userPhoneText;
    private TextView upLocationText;
    private TextView downLocationText;
    private TextView remarkText;
    private LinearLayout callApplicantLayout;
    private LinearLayout taskLevelLayout;
    private LinearLayout returnLayout;
    private LinearLayout rentLayout;
    private TextView alertText;
    private TextView expectRentText;
    private Button innerUserButton;
    private Button outUserButton;
    private Button backButton;
    /**
     * Holds the launch intent after readIntent, but the dial listeners overwrite it with the dial
     * intents they start.
     */
    private Intent intent;
    private Bundle extras;
    private TaskBean taskBean;
    public LinearLayout oldUserLayout;
    public LinearLayout newUserLayout;
    public TextView newPersonText;
    private String rentCarType;
    private String roleType;
    private String organId;
    private String userId;
    private String orderTransfer;
    private String isAllDiaodu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_province_diaodu_details);
        instance = this;
        setupActionBar();

        // Must precede bindData, which reads taskBean and rentCarType set here.
        readIntent();
        initViews();
        initViews();
        bindData();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_start_paiche);
        View customView = actionBar.getCustomView();
        TextView titleTextView = (TextView) customView.findViewById(R.id.titlsname);
        backButton = (Button) customView.findViewById(R.id.btn_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView.setText(R.string.startparcar);
    }

    private void initViews() {
        snoText = (TextView) findViewById(R.id.sno);
        applyIdText = (TextView) findViewById(R.id.applyid);
        applyUnitText = (TextView) findViewById(R.id.applydanwei);
        paidDriverText = (TextView) findViewById(R.id.ispaidriver);
        userNumText = (TextView) findViewById(R.id.usernum);
        userDaysText = (TextView) findViewById(R.id.userdays);
        carTypeText = (TextView) findViewById(R.id.cartype);
        carSelectText = (TextView) findViewById(R.id.carselect);
        startDateText = (TextView) findViewById(R.id.startDate);
        reasonText = (TextView) findViewById(R.id.reason);
        applicantPhoneText = (TextView) findViewById(R.id.mysonphone);
        userPhoneText = (TextView) findViewById(R.id.userpersonphoneuse);
        upLocationText = (TextView) findViewById(R.id.uplocation);
        downLocationText = (TextView) findViewById(R.id.downlocation);
        remarkText = (TextView) findViewById(R.id.beizu);
        callApplicantLayout = (LinearLayout) findViewById(R.id.callshenqingphone);
        taskLevelLayout = (LinearLayout) findViewById(R.id.tasklevledialog);
        returnLayout = (LinearLayout) findViewById(R.id.shouwshuihuizl);
        alertText = (TextView) findViewById(R.id.showalert);
        rentLayout = (LinearLayout) findViewById(R.id.showrent);
        expectRentText = (TextView) findViewById(R.id.yixiangrent);
        innerUserButton = (Button) findViewById(R.id.toinnseruser);
        outUserButton = (Button) findViewById(R.id.tooutusercar);
        oldUserLayout = (LinearLayout) findViewById(R.id.showOldUserPerson);
        newUserLayout = (LinearLayout) findViewById(R.id.showNewUserPerson);
        newPersonText = (TextView) findViewById(R.id.newPerson);

        innerUserButton.setOnClickListener(this);
        outUserButton.setOnClickListener(this);

    }

    /**
     * If extras are absent, taskBean and every forwarded string stay null.
     */
    private void readIntent() {
        intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                taskBean = extras.getParcelable("carInfor");
                // The rental flag is cached from the bean so bindData can choose the alert text
                // without going back to the bean.
                rentCarType = taskBean.getIsRentCar();
                roleType = extras.getString("role_type");
                organId = extras.getString("organid");
                userId = extras.getString("userid");
                orderTransfer = extras.getString("ordertransfer");
                isAllDiaodu = extras.getString("isalldiaodu");
            }
        }
    }

    private void bindData() {
        // The new-user panel is always shown and filled with the bean's person names; the old-user
        // panel starts hidden.
        oldUserLayout.setVisibility(View.GONE);
        newUserLayout.setVisibility(View.VISIBLE);
        newPersonText.setText(taskBean.getUseCarPersonNames());
        String wantRentCompanyName = taskBean.getWantRentCompanyName();

        // The literal text "null" is treated the same as an empty value, here and in the later
        // field checks.
        if (TextUtils.isEmpty(wantRentCompanyName) || "null".equals(wantRentCompanyName)) {
            rentLayout.setVisibility(View.GONE);
        } else {
            rentLayout.setVisibility(View.VISIBLE);
            expectRentText.setText(CommonUtils.format(wantRentCompanyName));
        }

        // "RENTCAR" and "NORENTCAR" each show the notice panel with a different alert string; any
        // other value, including null, hides it.
        if (!TextUtils.isEmpty(rentCarType) && "RENTCAR".equals(rentCarType)) {
            returnLayout.setVisibility(View.VISIBLE);
            alertText.setText(R.string.alertsheui1);
        } else if (!TextUtils.isEmpty(rentCarType) && "NORENTCAR".equals(rentCarType)) {
            returnLayout.setVisibility(View.VISIBLE);
            alertText.setText(R.string.alertshehu2);
        } else {
            returnLayout.setVisibility(View.GONE);
        }
        // The task-level row is hidden unconditionally on this screen.
        taskLevelLayout.setVisibility(View.GONE);
        if (taskBean != null) {
            snoText.setText(taskBean.getSn());
            applyIdText.setText(taskBean.getUsername());
            applyUnitText.setText(taskBean.getCompany());
            paidDriverText.setText(taskBean.getSijiname());
            userNumText.setText(taskBean.getRenshu());
            userDaysText.setText(CommonUtils.format(this, taskBean.getDays()));
            String beizu = taskBean.getBeizu();
            if (TextUtils.isEmpty(beizu) || "null".equals(beizu)) {
                remarkText.setText("");
            } else {
                remarkText.setText(beizu);
            }
            String typename = taskBean.getTypename();
            String selctcarnos = taskBean.getSelctcarnos();
            // When the type name is empty or "null", the car-type field falls back to the selected
            // car numbers instead.
            if (TextUtils.isEmpty(typename) || "null".equals(typename)) {
                carTypeText.setText(selctcarnos);
            } else {
                carTypeText.setText(typename);
            }
            startDateText.setText(taskBean.getStartusetime());
            reasonText.setText(taskBean.getReason());
            applicantPhoneText.setText(taskBean.getAddUserPhone());
            String usepersonphone = taskBean.getUsepersonphone();
            // When no user phone is present, the applicant's phone is shown in its place.
            if (TextUtils.isEmpty(usepersonphone) || "null".equals(usepersonphone)) {
                userPhoneText.setText(taskBean.getAddUserPhone());
            } else {
                userPhoneText.setText(usepersonphone);
            }
            String upplace = taskBean.getUpplace();
            String downplace = taskBean.getDownplace();
            // Empty or "null" boarding and drop-off places display the nullstr resource rather
            // than blank text.
            if (TextUtils.isEmpty(upplace) || "null".equals(upplace)) {
                upLocationText.setText(getString(R.string.nullstr));
            } else {
                upLocationText.setText(upplace);
            }
            if (TextUtils.isEmpty(downplace) || "null".equals(downplace)) {
                downLocationText.setText(getString(R.string.nullstr));
            } else {
                downLocationText.setText(downplace);
            }
        }
        callApplicantLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != taskBean) {
                    String addUserPhone = taskBean.getAddUserPhone();
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call. The number comes from the bean at click time.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + addUserPhone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // oldUserLayout is set to GONE at the top of bindData, so this listener fires only once
        // that layout is visible again.
        oldUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != taskBean) {
                    String usepersonphone = taskBean.getUsepersonphone();
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + usepersonphone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    private void showConfirmDialog() {
        String title = DialogUtils.getString(this, R.string.app_name_tip);
        String conformContent = DialogUtils.getString(this, R.string.surcetranerinorder);
        String btnContent = DialogUtils.getString(this, R.string.dialog_ok);
        String sencodeContent = DialogUtils.getString(this, R.string.cancel);
        DialogUtils.showConfirmDialog(ProvinceDiaoduActivity.this, title, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog b) {
                b.dismiss();
                // The transfer request sends the current request id and a fixed viewType of
                // "appEditView".
                Map<String, String> map = new HashMap<>();
                map.put("applyId", taskBean.getId());
                map.put("viewType", "appEditView");
                HttpRequestTask requestTask = new HttpRequestTask(ProvinceDiaoduActivity.this, null);
                requestTask.setRequestType(0);
                requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> map, Map<String, String> resultExtras) {
                        // Any exception, such as a missing "result" or "message" key, is caught
                        // and printed; the user sees no message in that case.
                        try {
                            String resultCode = map.get("result").toString();
                            String result = map.get("message").toString();
                            Map<String, String> model = JsonUtils.parseMap(map.get("model").toString());
                            // A missing model is replaced by a map holding an empty applyId, so a
                            // success without a model sets the bean's id to "" rather than
                            // throwing.
                            if (model == null) {
                                model = new HashMap<>();
                                model.put("applyId", "");
                            }
                            // Only "success" proceeds; for any other result code the callback does
                            // nothing visible and the screen stays open.
                            if ("success".equals(resultCode)) {
                                // 本地操作申请单id
                                String applyId = model.get("applyId").toString();
                                // 之前的id
                                String oldId = taskBean.getId();
                                // 之后的申请单id
                                taskBean.setId(applyId);
                                // 进入派车界面
                                Intent intent = new Intent(ProvinceDiaoduActivity.this, StartDiaoDuPaicarNewActivity.class);
                                // The bundle forwards the same keys that readIntent read, with the
                                // bean now carrying the new id and "flag" set to false.
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("carInfor", taskBean);
                                bundle.putBoolean("flag", false);
                                bundle.putString("role_type", roleType);
                                bundle.putString("organid", organId);
                                bundle.putString("userid", userId);
                                bundle.putString("ordertransfer", orderTransfer);
                                bundle.putString("isalldiaodu", isAllDiaodu);
                                intent.putExtras(bundle);
                                startActivity(intent);

                                // The broadcast carries the pre-transfer id under "shenqingid".
                                // That id was captured before setId replaced it.
                                Intent sintent = new Intent("com.obvoto.careasy.tranpaisuccess.action");
                                sintent.putExtra("flag", false);
                                sintent.putExtra("shenqingid", oldId);
                                ProvinceDiaoduActivity.this.sendBroadcast(sintent);
                                ProvinceDiaoduActivity.this.finish();
                                showToast(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                requestTask.execute(ApiConstants.TRANSFER_APPLY_URL, map);
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog b) {
                b.dismiss();
            }
        }, btnContent, sencodeContent, conformContent, 3);
    }

    /**
     * Only the bean is forwarded to the external application screen; the role, organ and user
     * strings are not passed on.
     */
    private void openOutterApply() {
        Intent intent = new Intent(ProvinceDiaoduActivity.this, ProvinceOutterApplyCarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("carInfor", taskBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toinnseruser:
                showConfirmDialog();
                break;
            case R.id.tooutusercar:
                openOutterApply();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points at this activity, so destroying an older
        // screen never wipes a newer one's reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
