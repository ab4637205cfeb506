/*
 * Shows one order's driver evaluation and lets the passenger rate a driver who has not yet been
 * rated. initData splits the driver list from the launching intent into three parallel lists.
 * loadEvaluation then asks the server for the first driver's evaluation, and again each time
 * another driver is picked from the drop-down. Its callback shows a read-only view when the
 * returned level is non-zero, or an editable form otherwise, made of seven toggle labels, the star
 * bar and a text field. submitEvaluation packs the selected labels into a digit string and sends
 * it with the star count and text. driverId, driverName and driverPhone hold the current driver
 * and are shared by loading, submitting and dialing.
 */
package com.obvoto.careasy.activity.myorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.DropDownPopup;
import com.obvoto.careasy.view.MyRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评价
 */
public class OrderEvaluateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Star input for the rating; submitEvaluation reads getStar() and refuses to send when it
     * returns 0.
     */
    private MyRatingBar ratingBar;
    /**
     * Seven toggle labels; label n is tied to the digit n inside praiseContent, both when reading
     * the server's value and when building the submitted one.
     */
    private TextView evaluateLabel1, evaluateLabel2, evaluateLabel3, evaluateLabel4, evaluateLabel5, evaluateLabel6, evaluateLabel7;
    /**
     * flagN is true while label N is selected in the editable form; onClick flips them,
     * resetLabels clears them, and submitEvaluation turns them into digits. applyLabelStyles only
     * restyles the labels and leaves these flags untouched.
     */
    private boolean flag1 = false, flag2 = false, flag3 = false, flag4 = false, flag5 = false, flag6 = false, flag7 = false;
    private LinearLayout serviceGradeLayout;
    private TextView driverNamesText, driverNameText, carNumberText, starDescText,contentText,carTypeText;
    private LinearLayout driverLayout,wholeLayout,replyLayout;
    private ImageView arrowImage,driverImage, contactDriverImage;
    private ContainsEmojiEditText contentEditText;
    /**
     * Flipped by each tap on the driver row; both values lead to the same drop-down being shown.
     */
    private boolean flag = true;
    /**
     * Parallel lists in driverinfo order: one index holds one driver's id, name and phone, and a
     * drop-down position indexes all three at once.
     */
    private List<String> driverNameList, driverPhoneList,driverIdList;
    /**
     * starLevel "0" marks a driver not yet rated and selects the editable form. praiseContent is a
     * string of label digits, such as "135" for labels 1, 3 and 5. driverId, driverName and
     * driverPhone describe the driver currently shown.
     */
    private String serialNumber, driverPhone, starLevel = "0" ,driverId,driverName,praiseContent = "",carType = "";
    private Button submitButton;
    /**
     * Values copied from the last successful loadEvaluation response for the current driver.
     */
    private String content = "",carNumber = "";
    private TextView chooseLabelText,replyContentText,contentTipText;
    private RelativeLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_orderevalute);
        // initViews must come before initData, since initData and the loadEvaluation it starts
        // write into the views looked up there.
        initViews();
        initData();
    }

    private void initViews() {
        // The back button closes the screen without submitting anything.
        Button button = (Button) findViewById(R.id.btn_title_back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 司机名、车牌号
        serviceGradeLayout = (LinearLayout) findViewById(R.id.car_easy_service_grade);

        driverNamesText = (TextView) findViewById(R.id.evaluate_driver_names);
        driverLayout = (LinearLayout) findViewById(R.id.linear_driver);
        arrowImage = (ImageView) findViewById(R.id.arrow);

        // 标签
        evaluateLabel2 = (TextView) findViewById(R.id.tv_evaluete2);
        evaluateLabel5 = (TextView) findViewById(R.id.tv_evaluete5);
        evaluateLabel3 = (TextView) findViewById(R.id.tv_evaluete3);
        evaluateLabel1 = (TextView) findViewById(R.id.tv_evaluete1);
        evaluateLabel4 = (TextView) findViewById(R.id.tv_evaluete4);
        evaluateLabel6 = (TextView) findViewById(R.id.tv_evaluete6);
        evaluateLabel7 = (TextView) findViewById(R.id.tv_evaluete7);
        // 已评论：司机名、车牌号、车型等
        driverNameText = (TextView) findViewById(R.id.evaluate_driver_name);
        carNumberText = (TextView) findViewById(R.id.evaluate_car_number);
        carTypeText = (TextView) findViewById(R.id.evaluate_car_type);
        // 提交
        submitButton = (Button) findViewById(R.id.submit);

        // The submit button and the contact icon both go to this activity's onClick, which
        // dispatches by view id. The seven labels are only attached later, in the editable branch
        // of loadEvaluation.
        submitButton.setOnClickListener(this);
        // 联系司机
        contactDriverImage = (ImageView) findViewById(R.id.evaluate_contact_driver);
        contactDriverImage.setOnClickListener(this);
        // 评论内容
        contentEditText = (ContainsEmojiEditText) findViewById(R.id.evaluate_contains_emoji_edit);
        //已评论内容
        contentText = (TextView) findViewById(R.id.evaluate_content_text);
        contentTipText = (TextView) findViewById(R.id.contentTip);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        wholeLayout = (LinearLayout) findViewById(R.id.ll_whole);
        chooseLabelText = (TextView) findViewById(R.id.tv_choose_label);
        driverImage = (ImageView) findViewById(R.id.driverImage);
        replyLayout = (LinearLayout) findViewById(R.id.ll_reply);
        replyContentText = (TextView) findViewById(R.id.replyContent);
        starDescText = (TextView) findViewById(R.id.tv_star_desc);
        ratingBar = (MyRatingBar) findViewById(R.id.mrb_star);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The lists are filled only from the driverinfo extra; with no intent they stay empty and
        // no request is sent.
        driverNameList = new ArrayList<String>();
        driverIdList = new ArrayList<String>();
        driverPhoneList = new ArrayList<String>();
        Intent intent = getIntent();
        if (intent != null) {
            serialNumber = intent.getStringExtra("sn");
            String mystringData = intent.getStringExtra("driverinfo");
            intent.getStringExtra("star");
            // The caller must supply "driverinfo" as comma-separated entries, each holding id,
            // name and phone (the phone may be left out) joined by '|' in that order. Two entries,
            // as in "11|A|100,12|B|200", take this branch and get a drop-down; a single entry
            // takes the else branch.
            String[] data = mystringData.split(",");// 以‘，’切割字符串
            // More than one comma-separated entry: the driver row becomes a drop-down selector.
            if (data.length > 1) {
                boolean isFirst = true;
                for (String aData : data) {
                    // 以‘|’切割字符串
                    String[] mData = aData.split("\\|");
                    // Entries with fewer than two '|' parts are skipped whole, so the three lists
                    // stay the same length. A missing phone is stored as "", which keeps the
                    // indexes aligned.
                    if (mData.length >= 2) {
                        driverIdList.add(mData[0]);
                        driverNameList.add(mData[1]);
                        driverPhoneList.add(mData.length > 2 ? mData[2] : "");
                        // Only the first valid entry becomes the current driver and triggers a
                        // load here; other drivers are loaded only when picked from the drop-down.
                        if (isFirst) {
                            driverId = mData[0];
                            driverName = mData[1];
                            driverPhone = mData.length > 2 ? mData[2] : "";
                            loadEvaluation();
                            isFirst = false;
                        }
                    }
                }
                // Needs at least one entry with two parts; otherwise the list is empty and get(0)
                // throws IndexOutOfBoundsException.
                driverNamesText.setText(driverNameList.get(0));
                OptionListAdapter optionListAdapter = new OptionListAdapter(
                        this, driverNameList);
                optionListAdapter.setData(driverNameList, 0);
                final DropDownPopup popup = new DropDownPopup(this);
                popup.setAdapter(optionListAdapter);
                popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        // Copies the id, name and phone stored at the chosen position into the
                        // current-driver fields, then reloads. The reload rebuilds the whole
                        // evaluation area for that driver, including read-only or editable mode.
                        if (position >= 0
                                && position <= driverNameList
                                .size()) {
                            driverNamesText.setText(driverNameList.get(position));
                            driverId = driverIdList.get(position);
                            driverName = driverNameList.get(position);
                            driverPhone = driverPhoneList.get(position);

                            arrowImage.setImageResource(R.mipmap.car_easy_rent_new_zhankai);
                            loadEvaluation();
                        }
                    }
                });
                // Each tap sizes the popup to the row's current width and shows it just below the
                // row.
                driverLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            arrowImage.setImageResource(R.mipmap.car_easy_rent_new_zhankai);
                            popup.setWidth(driverLayout.getWidth());
                            popup.showAsDropDown(driverLayout);
                            flag = false;
                        } else {
                            arrowImage.setImageResource(R.mipmap.car_easy_rent_new_zhankai);
                            popup.setWidth(driverLayout.getWidth());
                            popup.showAsDropDown(driverLayout);
                            flag = true;
                        }
                    }
                });
            } else {
                // A single entry goes through the same parsing but gets no drop-down: the arrow is
                // hidden and the row shows a fixed caption instead of the name. If that entry has
                // fewer than two parts, loadEvaluation is never called and no request is sent.
                boolean isFirst = true;
                for (String aData : data) {
                    // 以‘|’切割字符串
                    String[] mData = aData.split("\\|");
                    if (mData.length >= 2) {
                        driverIdList.add(mData[0]);
                        driverNameList.add(mData[1]);
                        driverPhoneList.add(mData.length > 2 ? mData[2] : "");
                        if (isFirst) {
                            driverId = mData[0];
                            driverName = mData[1];
                            driverPhone = mData.length > 2 ? mData[2] : "";
                            loadEvaluation();
                            isFirst = false;
                        }
                    }
                }
                driverNamesText.setText(getString(R.string.service_evaluate));
                arrowImage.setVisibility(View.GONE);
            }
        }
    }

    // 查询当前司机的评价信息
    private void loadEvaluation(){
        // The reply box is hidden first so that the previous driver's reply does not stay visible
        // while the new request runs. The callback shows it again only when the new response
        // carries a reply.
        replyLayout.setVisibility(View.GONE);
        System.out.println("id："+driverId + "姓名："+driverNamesText.getText().toString());
        // The request is keyed by the order serial number and the current driver id; both must be
        // set before this is called.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sn", serialNumber);
        params.put("driverid", driverId);
        HttpRequestTask requestTask = new HttpRequestTask(OrderEvaluateActivity.this,null);
        requestTask.setRequestType(0);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> data, Map<String, String> headers) {
                // The response map is expected to hold "result". On anything other than "success",
                // its "message" is shown as a toast and the evaluation fields are left unchanged.
                String result = data.get("result").toString();
                if(result.equals("success")){//请求成功
                    // "model" is JSON text parsed into a map. If parsing yields null, every field
                    // update is skipped, but the grade section and the whole layout are still made
                    // visible.
                    Map<String,Object> allData = JsonUtils.parseMap(data.get("model").toString());
                    if(allData != null){
                        praiseContent = allData.get("praiseContent").toString();
                        String star = allData.get("level").toString();
                        // An empty level, or the literal text "null", is stored as "0". For
                        // example, level "4" leads to the read-only view with four stars, while
                        // "null" leads to the editable form.
                        if(TextUtils.isEmpty(star)||"null".equals(star)){
                            starLevel = "0";
                        }else {
                            starLevel = allData.get("level").toString();
                        }
                        System.out.println("优点："+praiseContent + "星星："+starLevel);
                        content = allData.get("content").toString();
                        carNumber = allData.get("carno").toString();
                        carType = allData.get("cartype").toString();
                        driverNameText.setText(driverName);
                        carNumberText.setText(carNumber);
                        contactDriverImage.setImageResource(R.mipmap.car_easy_rent_evaluate_phone);
                        //显示司机的头像
                        String driverpic = allData.get("driverpic").toString();
                        String replyContent = allData.get("reply").toString();
                        if (TextUtils.isEmpty(driverpic)||"null".equals(driverpic)) {
                            //如果没有头像，显示默认
                            driverImage.setImageResource(R.mipmap.car_easy_rent_tophead);
                        } else {//有头像，显示
                            // "https" is rewritten to "http" before loading. The car icon is shown
                            // while loading and on error, and DiskCacheStrategy.RESULT caches the
                            // cropped result rather than the source image.
                            Glide.with(OrderEvaluateActivity.this).load(driverpic.replace("https","http"))
                                    .placeholder(R.mipmap.car_easy_driver_caricon).error(R.mipmap.car_easy_driver_caricon).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(driverImage);
                        }
                        if(TextUtils.isEmpty(replyContent)||"null".equals(replyContent)){//无回复
                            replyLayout.setVisibility(View.GONE);
                        }else {//有回复
                            replyLayout.setVisibility(View.VISIBLE);
                            replyContentText.setText(replyContent);
                        }
                        // The car type row is hidden when the value is empty or the literal text
                        // "null", and shown with the value otherwise.
                        if(TextUtils.isEmpty(carType)||"".equals(carType)||"null".equals(carType)){//没有车型数据
                            carTypeText.setVisibility(View.GONE);
                        }else {//有车型数据
                            carTypeText.setVisibility(View.VISIBLE);
                            carTypeText.setText(carType);
                        }
                        // Any level other than "0" means this driver was already rated, so the
                        // screen becomes read-only.
                        if (!starLevel.equals("0")) {//已经评论过
                            chooseLabelText.setVisibility(View.GONE);
                            contentTipText.setText(getString(R.string.evaluate_content));
                            // Saved text is shown as is; an empty value or the literal "null"
                            // shows as blank.
                            if(!TextUtils.isEmpty(content)&&!"null".equals(content)){
                                contentText.setText(content);
                            }else {
                                contentText.setText("");
                            }
                            contentText.setVisibility(View.VISIBLE);
                            contentEditText.setVisibility(View.GONE);
                            submitButton.setVisibility(View.GONE);
                            showToast(R.string.had_evaluated);
                            evaluateLabel1.setClickable(false);
                            evaluateLabel2.setClickable(false);
                            evaluateLabel3.setClickable(false);
                            evaluateLabel4.setClickable(false);
                            evaluateLabel5.setClickable(false);
                            evaluateLabel6.setClickable(false);
                            evaluateLabel7.setClickable(false);
                            // applyLabelStyles marks the labels whose digits appear in the
                            // server's praiseContent. applyStarLevel needs starLevel to be an
                            // integer string, which holds here because "0", empty and "null" were
                            // filtered out above.
                            applyLabelStyles();
                            ratingBar.setClickable(false);
                            applyStarLevel();
                        } else {//未评论过
                            // Editable form: the server's praiseContent is discarded and the state
                            // is reset, so selections made for a driver viewed earlier do not
                            // carry over to this one.
                            chooseLabelText.setVisibility(View.VISIBLE);
                            praiseContent = "";
                            starLevel = "0";
                            evaluateLabel1.setClickable(true);
                            evaluateLabel2.setClickable(true);
                            evaluateLabel3.setClickable(true);
                            evaluateLabel4.setClickable(true);
                            evaluateLabel5.setClickable(true);
                            evaluateLabel6.setClickable(true);
                            evaluateLabel7.setClickable(true);
                            // The reset runs before the listeners are attached, so the first tap
                            // on any label always starts from the unselected state.
                            resetLabels();
                            bindLabelClicks();
                            bindRatingListener();
                            ratingBar.setClickable(true);
                            contentText.setVisibility(View.GONE);
                            contentEditText.setVisibility(View.VISIBLE);
                            submitButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // The grade section is shown on any successful result. The whole layout is
                    // shown after every response, including failures.
                    serviceGradeLayout.setVisibility(View.VISIBLE);
                }else {
                    showToast(data.get("message").toString());
                }
                wholeLayout.setVisibility(View.VISIBLE);
            }
        });
        requestTask.execute(ApiConstants.loadEvaluationUrl,params);
    }

    /**
     * Returns the form to its empty state: zero stars, no description, empty praiseContent, all
     * seven flags false and every label in the unselected style.
     */
    private void resetLabels() {
        ratingBar.setStar(0);
        starDescText.setText("");
        praiseContent = "";
        flag1 = flag2 = flag3 = flag4 = flag5 = flag6 = flag7 = false;
        evaluateLabel1.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
        evaluateLabel1.setTextColor(getResources().getColor(R.color.c8));
        evaluateLabel2.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
        evaluateLabel2.setTextColor(getResources().getColor(R.color.c8));
        evaluateLabel3.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
        evaluateLabel3.setTextColor(getResources().getColor(R.color.c8));
        evaluateLabel4.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
        evaluateLabel4.setTextColor(getResources().getColor(R.color.c8));
        evaluateLabel5.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
        evaluateLabel5.setTextColor(getResources().getColor(R.color.c8));
        evaluateLabel6.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
        evaluateLabel6.setTextColor(getResources().getColor(R.color.c8));
        evaluateLabel7.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
        evaluateLabel7.setTextColor(getResources().getColor(R.color.c8));
    }

    private void bindLabelClicks() {
        evaluateLabel1.setOnClickListener(this);
        evaluateLabel2.setOnClickListener(this);
        evaluateLabel3.setOnClickListener(this);
        evaluateLabel4.setOnClickListener(this);
        evaluateLabel5.setOnClickListener(this);
        evaluateLabel6.setOnClickListener(this);
        evaluateLabel7.setOnClickListener(this);
    }

    /**
     * Keeps the description text in step with the stars the user taps: 0 clears it and 1 to 5 pick
     * the matching string. Any other value leaves the text unchanged.
     */
    private void bindRatingListener() {
        ratingBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(int val) {
                switch (val){
                    case 0:
                        starDescText.setText("");
                        break;
                    case 1:
                        starDescText.setText(getString(R.string.star_one));
                        break;
                    case 2:
                        starDescText.setText(getString(R.string.star_two));
                        break;
                    case 3:
                        starDescText.setText(getString(R.string.star_three));
                        break;
                    case 4:
                        starDescText.setText(getString(R.string.star_four));
                        break;
                    case 5:
                        starDescText.setText(getString(R.string.star_five));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows a stored rating. For example, "3" sets three stars and the star_three text. A
     * starLevel that is not an integer makes parseInt throw NumberFormatException.
     */
    private void applyStarLevel() {
        int val = Integer.parseInt(starLevel);
        ratingBar.setStar(val);
        switch (val) {
            case 0:
                starDescText.setText("");
                break;
            case 1:
                starDescText.setText(getString(R.string.star_one));
                break;
            case 2:
                starDescText.setText(getString(R.string.star_two));
                break;
            case 3:
                starDescText.setText(getString(R.string.star_three));
                break;
            case 4:
                starDescText.setText(getString(R.string.star_four));
                break;
            case 5:
                starDescText.setText(getString(R.string.star_five));
                break;
        }
    }

    /**
     * Each label is styled by whether its digit occurs anywhere in praiseContent. For example,
     * "135" selects labels 1, 3 and 5 and leaves the other four unselected. This only changes
     * appearance, not flag1 to flag7.
     */
    private void applyLabelStyles() {
        if (praiseContent.contains("1")){
            evaluateLabel1.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
            evaluateLabel1.setTextColor(getResources().getColor(R.color.white));
        }else {
            evaluateLabel1.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
            evaluateLabel1.setTextColor(getResources().getColor(R.color.c8));
        }
        if (praiseContent.contains("2")){
            evaluateLabel2.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
            evaluateLabel2.setTextColor(getResources().getColor(R.color.white));
        }else {
            evaluateLabel2.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
            evaluateLabel2.setTextColor(getResources().getColor(R.color.c8));
        }
        if (praiseContent.contains("3")){
            evaluateLabel3.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
            evaluateLabel3.setTextColor(getResources().getColor(R.color.white));
        }else {
            evaluateLabel3.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
            evaluateLabel3.setTextColor(getResources().getColor(R.color.c8));
        }
        if (praiseContent.contains("4")){
            evaluateLabel4.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
            evaluateLabel4.setTextColor(getResources().getColor(R.color.white));
        }else {
            evaluateLabel4.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
            evaluateLabel4.setTextColor(getResources().getColor(R.color.c8));
        }
        if (praiseContent.contains("5")){
            evaluateLabel5.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
            evaluateLabel5.setTextColor(getResources().getColor(R.color.white));
        }else {
            evaluateLabel5.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
            evaluateLabel5.setTextColor(getResources().getColor(R.color.c8));
        }
        if (praiseContent.contains("6")){
            evaluateLabel6.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
            evaluateLabel6.setTextColor(getResources().getColor(R.color.white));
        }else {
            evaluateLabel6.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
            evaluateLabel6.setTextColor(getResources().getColor(R.color.c8));
        }
        if (praiseContent.contains("7")){
            evaluateLabel7.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
            evaluateLabel7.setTextColor(getResources().getColor(R.color.white));
        }else {
            evaluateLabel7.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
            evaluateLabel7.setTextColor(getResources().getColor(R.color.c8));
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the submit button, the contact icon and, in the editable form, the seven labels;
        // ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.submit:
                submitEvaluation();
                break;
            case R.id.evaluate_contact_driver:
                callDriver();
                break;
            case R.id.tv_evaluete1:
                // Each label toggles: the first tap shows white text on the pressed background and
                // sets the flag, the next tap restores the grey style and clears it. Labels 2 to 7
                // below follow the same pattern.
                if (flag1) {
                    evaluateLabel1.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
                    evaluateLabel1.setTextColor(getResources().getColor(R.color.c8));
                    flag1 = false;
                } else {
                    evaluateLabel1.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
                    evaluateLabel1.setTextColor(getResources().getColor(R.color.white));
                    flag1 = true;
                }
                break;
            case R.id.tv_evaluete2:
                if (flag2) {
                    evaluateLabel2.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
                    evaluateLabel2.setTextColor(getResources().getColor(R.color.c8));
                    flag2 = false;
                } else {
                    evaluateLabel2.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
                    evaluateLabel2.setTextColor(getResources().getColor(R.color.white));
                    flag2 = true;
                }
                break;
            case R.id.tv_evaluete3:
                if (flag3) {
                    evaluateLabel3.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
                    evaluateLabel3.setTextColor(getResources().getColor(R.color.c8));
                    flag3 = false;
                } else {
                    evaluateLabel3.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
                    evaluateLabel3.setTextColor(getResources().getColor(R.color.white));
                    flag3 = true;
                }
                break;
            case R.id.tv_evaluete4:
                if (flag4) {
                    evaluateLabel4.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
                    evaluateLabel4.setTextColor(getResources().getColor(R.color.c8));
                    flag4 = false;
                } else {
                    evaluateLabel4.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
                    evaluateLabel4.setTextColor(getResources().getColor(R.color.white));
                    flag4 = true;
                }
                break;
            case R.id.tv_evaluete5:
                if (flag5) {
                    evaluateLabel5.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
                    evaluateLabel5.setTextColor(getResources().getColor(R.color.c8));
                    flag5 = false;
                } else {
                    evaluateLabel5.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
                    evaluateLabel5.setTextColor(getResources().getColor(R.color.white));
                    flag5 = true;
                }
                break;
            case R.id.tv_evaluete6:
                if (flag6) {
                    evaluateLabel6.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
                    evaluateLabel6.setTextColor(getResources().getColor(R.color.c8));
                    flag6 = false;
                } else {
                    evaluateLabel6.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
                    evaluateLabel6.setTextColor(getResources().getColor(R.color.white));
                    flag6 = true;
                }
                break;
            case R.id.tv_evaluete7:
                if (flag7) {
                    evaluateLabel7.setBackgroundResource(R.drawable.car_easy_rent_new_evaluate_label_bg);
                    evaluateLabel7.setTextColor(getResources().getColor(R.color.c8));
                    flag7 = false;
                } else {
                    evaluateLabel7.setBackgroundResource(R.drawable.car_easy_rent_evaluate_label_bg_pressed);
                    evaluateLabel7.setTextColor(getResources().getColor(R.color.white));
                    flag7 = true;
                }
                break;
        }
    }

    // 提交评论
    private void submitEvaluation() {
        // The text is read before validation; an empty field is still sent as "".
        String contentEd = contentEditText.getText().toString();
        int ratingNumber = ratingBar.getStar();
        // With zero stars no request is made; the chosen labels and the typed text stay as they
        // are.
        if (ratingNumber == 0) {
            showToast(R.string.driver_evaluate);
        } else {
            // praiseContent is rebuilt from the flags in ascending label order. For example, flags
            // 2 and 5 give "25", the same format that applyLabelStyles reads back.
            praiseContent = "";
            if (flag1) {
                praiseContent+="1";
            }
            if (flag2) {
                praiseContent+="2";
            }
            if (flag3) {
                praiseContent+="3";
            }
            if (flag4) {
                praiseContent+="4";
            }
            if (flag5) {
                praiseContent+="5";
            }
            if (flag6) {
                praiseContent+="6";
            }
            if (flag7) {
                praiseContent+="7";
            }

            // The level is sent as the star count in text form, next to the order serial, the
            // driver id, the label digits and the free text.
            Map<String, String> params = new HashMap<String, String>();
            params.put("sn", serialNumber);
            params.put("driverid", driverId);
            System.out.println("driver_id"+driverId);
            System.out.println("sn"+serialNumber);
            params.put("praiseContent",praiseContent);
            params.put("level",String.valueOf(ratingNumber));
            params.put("content",contentEd);

            HttpRequestTask httpRequestTask = new HttpRequestTask(
                    OrderEvaluateActivity.this,null);
            httpRequestTask.setRequestType(0);
            httpRequestTask
                    .setCallback(new HttpRequestTask.ResultCallback() {

                        @Override
                        public void onResult(Map<String, Object> data, Map<String, String> headers) {
                            String result = data.get("result").toString();
                            // On success the screen is closed. The server message is toasted in
                            // both cases, because showToast runs after finish() no matter what the
                            // result is.
                            if (TextUtils.equals("success", result)) {
                                finish();
                            }
                            showToast(data.get("message").toString());
                        }
                    });
            httpRequestTask
                    .execute(ApiConstants.submitEvaluationUrl, params);
        }
    }

    // 打电话给司机
    private void callDriver() {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user. When the driver entry had no phone part, driverPhone is "" and the dialer
        // opens with no number.
        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + driverPhone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
