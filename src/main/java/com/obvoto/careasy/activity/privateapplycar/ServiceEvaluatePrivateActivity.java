/*
 * Shows and collects a passenger's evaluation of the drivers on one order. The order key "sn" and
 * a "driverinfo" list arrive in the launching intent, and each driver's stored evaluation is
 * fetched from the server. onCreate binds views, then initData parses the drivers into three
 * parallel lists and loads the first one; with several entries a dropdown switches the current
 * driver and reloads. A loaded level other than "0" shows the evaluation read-only. Otherwise the
 * tag toggles and the star state machine edit the shared level and five tag flags, which
 * submitEvaluation sends before closing the screen.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.DropDownPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceEvaluatePrivateActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout serviceGradeLayout;
    private LinearLayout driverLayout;
    private TextView driverNamesView;
    private ImageView arrowImage;
    private RadioButton onTimeEntity, friendlyEntity, neatEntity, knowMapEntity, skilledEntity, starOne, starTwo, starThree, starFour, starFive;
    private TextView driverNameView, carNumberView, carTypeView, contentTipView, contentTextView;
    private ContainsEmojiEditText contentEdit;
    /**
     * Parallel lists filled in the same order by initData, so one index gives the id, name and
     * phone of the same driver; the dropdown position is used directly as that index.
     */
    private List<String> driverNameList, driverIdList, driverPhoneList;
    private Button submitButton;
    /**
     * driverId, driverName and driverPhone describe the currently shown driver and are read by
     * loadEvaluation, submitEvaluation and callDriver. level holds the star count as text "0" to
     * "5", where "0" means no stars picked, and it is what submitEvaluation sends.
     */
    private String sn, driverId, driverName, driverPhone, carNumber = "", carType = "", praiseContent = "", level = "0", content = "";
    /**
     * Selection flags for the five praise tags. These flags, not the RadioButton checked state,
     * decide which codes submitEvaluation puts into praiseContent.
     */
    private boolean onTimeSelected = false, friendlySelected = false, neatSelected = false,
            knowMapSelected = false, skilledSelected = false;
    /**
     * Star state machine flags. After picking N stars from a fresh state, flags One through N+1
     * are true for N of 2 or more (level 3 leaves One to Four true), and only One is true for N of
     * 1. The selectXStars methods read these flags to tell whether the tapped star is the current
     * top star.
     */
    private boolean starStateOne = false, starStateTwo = false, starStateThree = false,
            starStateFour = false, starStateFive = false, starStateSix = false;
    /**
     * Tracks whether the arrow shows the collapsed icon, so the next tap on the driver name knows
     * whether to open the popup.
     */
    private boolean dropDownCollapsed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the platform rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_rent_private_service_grade);
        // initViews has to run first because initData and the load callbacks write into the views
        // it binds.
        initViews();
        initData();
    }

    private void initViews() {
        // Title back button just closes the screen without submitting anything.
        findViewById(R.id.btn_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        serviceGradeLayout = (LinearLayout) findViewById(R.id.car_easy_service_grade);
        driverNamesView = (TextView) findViewById(R.id.evaluate_driver_names);
        driverLayout = (LinearLayout) findViewById(R.id.linear_driver);
        arrowImage = (ImageView) findViewById(R.id.arrow);

        // 准时
        onTimeEntity = (RadioButton) findViewById(R.id.car_easy_evaluate_on_time_entity);
        // Each of the five tag buttons is routed to onClick, which toggles it by hand through its
        // selection flag.
        onTimeEntity.setOnClickListener(this);
        // 服务热情
        friendlyEntity = (RadioButton) findViewById(R.id.car_easy_evaluate_friendly_entity);
        friendlyEntity.setOnClickListener(this);
        // 穿着整洁
        neatEntity = (RadioButton) findViewById(R.id.car_easy_evaluate_neat_entity);
        neatEntity.setOnClickListener(this);
        // 熟悉地图
        knowMapEntity = (RadioButton) findViewById(R.id.car_easy_evaluate_know_map_entity);
        knowMapEntity.setOnClickListener(this);
        // 技术精湛
        skilledEntity = (RadioButton) findViewById(R.id.car_easy_evaluate_skilled_entity);
        skilledEntity.setOnClickListener(this);

        driverNameView = (TextView) findViewById(R.id.evaluate_driver_name);
        carNumberView = (TextView) findViewById(R.id.evaluate_car_number);
        carTypeView = (TextView) findViewById(R.id.evaluate_car_type);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        ((ImageView) findViewById(R.id.evaluate_contact_driver)).setOnClickListener(this);
        // Star buttons also go through onClick into selectStar, which rewrites the checked state
        // of all five stars on every tap.
        starOne = (RadioButton) findViewById(R.id.evaluate_star_one);
        starOne.setOnClickListener(this);
        starTwo = (RadioButton) findViewById(R.id.evaluate_star_two);
        starTwo.setOnClickListener(this);
        starThree = (RadioButton) findViewById(R.id.evaluate_star_three);
        starThree.setOnClickListener(this);
        starFour = (RadioButton) findViewById(R.id.evaluate_star_four);
        starFour.setOnClickListener(this);
        starFive = (RadioButton) findViewById(R.id.evaluate_star_five);
        starFive.setOnClickListener(this);
        contentEdit = (ContainsEmojiEditText) findViewById(R.id.evaluate_contains_emoji_edit);
        contentTextView = (TextView) findViewById(R.id.evaluate_content_text);
        contentTipView = (TextView) findViewById(R.id.contentTip);
    }

    /**
     * Parses the intent into the driver lists and starts the first evaluation load. The count of
     * comma-separated entries, not the count of valid ones, decides between the dropdown and the
     * single-driver title.
     */
    private void initData() {
        driverNameList = new ArrayList<String>();
        driverIdList = new ArrayList<String>();
        // Lists are created before the intent check, so they exist, though empty, even when
        // initData returns early.
        driverPhoneList = new ArrayList<String>();

        Intent intent = getIntent();
        // With no intent nothing is parsed or loaded, and the evaluation layout is not revealed by
        // loadEvaluation.
        if (intent == null) {
            return;
        }
        sn = intent.getStringExtra("sn");
        String driverInfo = intent.getStringExtra("driverinfo");
        // Entries are comma-separated and each entry is id|name|phone; for example
        // "d1|N1|p1,d2|N2|p2" gives two entries and takes the dropdown branch.
        String[] drivers = driverInfo.split(",");
        Log.d("lyyo", "drivers: " + drivers + " driverinfo: " + driverInfo);
        // 初始化driver列表
        if (drivers.length > 1) {
            boolean isFirst = true;
            for (String driver : drivers) {
                // split takes a regular expression, so the pipe is escaped; unescaped it would act
                // as alternation and split between every character.
                String[] info = driver.split("\\|");
                // Entries with fewer than three fields are skipped, so the lists may end up
                // shorter than drivers.
                if (info.length >= 3) {
                    driverIdList.add(info[0]);
                    driverNameList.add(info[1]);
                    driverPhoneList.add(info[2]);
                    // Only the first valid entry becomes the current driver and triggers a load;
                    // the rest wait for a dropdown selection.
                    if (isFirst) {
                        driverId = info[0];
                        driverName = info[1];
                        driverPhone = info[2];
                        // loadEvaluation is asynchronous, so the loop and the dropdown setup go on
                        // while the request is pending.
                        loadEvaluation();
                        isFirst = false;
                    }
                }
            }
            // Shows the first driver's name to match the default selection passed to the adapter
            // just below.
            driverNamesView.setText(driverNameList.get(0));
            final OptionListAdapter optionAdapter = new OptionListAdapter(this, driverNameList);
            // 默认选择第一个司机
            optionAdapter.setData(driverNameList, 0);
            final DropDownPopup dropDownPopup = new DropDownPopup(this);
            dropDownPopup.setAdapter(optionAdapter);
            dropDownPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                @Override
                public void onSelected(int position) {
                    // Selection copies the id, name and phone at the chosen index, resets the
                    // arrow to collapsed and reloads that driver's evaluation, which clears or
                    // fills the form.
                    if (position >= 0 && position <= driverNameList.size()) {
                        driverNamesView.setText(driverNameList.get(position));
                        driverId = driverIdList.get(position);
                        driverName = driverNameList.get(position);
                        driverPhone = driverPhoneList.get(position);
                        arrowImage.setImageResource(R.mipmap.car_easy_rent_new_zhankai);
                        dropDownCollapsed = true;
                        // 根据司机id查找评价详情
                        loadEvaluation();
                    }
                }
            });

            // 下拉展示框
            driverNamesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First tap opens the popup under driverLayout with the same width; the next
                    // tap only puts the arrow and flag back to collapsed.
                    if (dropDownCollapsed) {
                        arrowImage.setImageResource(R.mipmap.car_easy_rent_new_shouqi);
                        dropDownPopup.setWidth(driverLayout.getWidth());
                        dropDownPopup.showAsDropDown(driverLayout);
                        dropDownCollapsed = false;
                    } else {
                        arrowImage.setImageResource(R.mipmap.car_easy_rent_new_zhankai);
                        dropDownCollapsed = true;
                    }
                }
            });
        } else {
            // Single-entry path parses the same way but attaches no dropdown; the title shows a
            // fixed string and the arrow is hidden.
            boolean isFirst = true;
            for (String driver : drivers) {
                String[] info = driver.split("\\|");
                if (info.length >= 3) {
                    driverIdList.add(info[0]);
                    driverNameList.add(info[1]);
                    driverPhoneList.add(info[2]);
                    if (isFirst) {
                        driverId = info[0];
                        driverName = info[1];
                        driverPhone = info[2];
                        loadEvaluation();
                        isFirst = false;
                    }
                }
            }
            driverNamesView.setText(getString(R.string.service_evaluate));
            arrowImage.setVisibility(View.GONE);
        }

    }

    /**
     * 根据司机id查找评价详情
     */
    private void loadEvaluation() {
        // Fetches the stored evaluation for sn and driverId and fills the driver card. A nonzero
        // level locks the form as already evaluated; a zero level clears every tag and star so
        // choices made for a previously viewed driver do not carry over.
        System.out.println("id：" + driverId + "姓名：" + driverNamesView.getText().toString());
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sn", sn);
        paramMap.put("driverid", driverId);
        HttpRequestTask task = new HttpRequestTask(this, null);
        // Both requests in this screen use mode 0 with a null second constructor argument.
        task.setMode(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> header) {
                // Only a "success" result parses the "model" JSON; any other result just shows the
                // server's message and leaves the layout as it was.
                if (resultMap.get("result").toString().equals("success")) {
                    Map<String, Object> responseMap = JsonUtils.jsonToMap(resultMap.get("model").toString());
                    if (responseMap != null) {
                        // Each field is read with toString, so the model is expected to carry
                        // praiseContent, level, content, carno and cartype.
                        praiseContent = responseMap.get("praiseContent").toString();
                        level = responseMap.get("level").toString();
                        System.out.println("优点：" + praiseContent + "星星：" + level);
                        content = responseMap.get("content").toString();
                        carNumber = responseMap.get("carno").toString();
                        carType = responseMap.get("cartype").toString();
                        // 填充页面
                        driverNameView.setText(driverName);
                        carNumberView.setText(carNumber);
                        // TextUtils.isEmpty already covers null and the empty string; the extra
                        // check also hides the row when the text is the literal "null".
                        if (TextUtils.isEmpty(carType) || "".equals(carType) || "null".equals(carType)) {
                            carTypeView.setVisibility(View.GONE);
                        } else {
                            carTypeView.setText(carType);
                            carTypeView.setVisibility(View.VISIBLE);
                        }
                        // A level other than "0" is taken to mean the driver was already
                        // evaluated, so the saved text replaces the editor and the submit button
                        // is hidden.
                        if (!level.equals("0")) {
                            // 显示评价内容
                            contentTipView.setText(getString(R.string.evaluate_content));
                            contentTextView.setText(content);
                            contentTextView.setVisibility(View.VISIBLE);
                            contentEdit.setVisibility(View.GONE);
                            // 隐藏提交按钮
                            submitButton.setVisibility(View.GONE);
                            // 提示已评价
                            showToast(R.string.had_evaluated);
                            // 应用优点
                            applyPraiseTags();
                            // 应用星级
                            applyStarLevel();
                            // 禁用选项点击
                            onTimeEntity.setClickable(false);
                            // All tags and stars are made unclickable so the read-only evaluation
                            // cannot be edited; the else branch restores clickability.
                            friendlyEntity.setClickable(false);
                            neatEntity.setClickable(false);
                            knowMapEntity.setClickable(false);
                            skilledEntity.setClickable(false);
                            starOne.setClickable(false);
                            starTwo.setClickable(false);
                            starThree.setClickable(false);
                            starFour.setClickable(false);
                            starFive.setClickable(false);
                        } else {
                            // Not yet evaluated: the editor and submit button come back for this
                            // driver.
                            contentTextView.setVisibility(View.GONE);
                            contentEdit.setVisibility(View.VISIBLE);
                            submitButton.setVisibility(View.VISIBLE);
                            // 清除上一位司机的选项
                            for (RadioButton option : new RadioButton[]{onTimeEntity, friendlyEntity, neatEntity, knowMapEntity, skilledEntity, starOne, starTwo, starThree, starFour, starFive}) {
                                option.setChecked(false);
                                option.setClickable(true);
                            }
                            onTimeSelected = friendlySelected = neatSelected = knowMapSelected = skilledSelected = false;
                            starStateOne = starStateTwo = starStateThree = starStateFour = starStateFive = starStateSix = false;
                        }
                    }
                    // Revealed after any success response, including one whose model fails to
                    // parse into a map.
                    serviceGradeLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast(resultMap.get("message").toString());
                }
            }
        });
        task.execute(ApiConstants.SERVICE_EVALUATE_DETAIL, paramMap);
    }

    /**
     * 应用星级
     */
    private void applyStarLevel() {
        // Checks the first N stars for level N. parseInt also normalises the text, so "03" becomes
        // level "3". A value outside 0 to 5 matches no case and changes nothing, and non-numeric
        // text throws NumberFormatException. The starState flags are not touched here.
        switch (Integer.parseInt(level)) {
            case 0:
                starOne.setChecked(false);
                starTwo.setChecked(false);
                starThree.setChecked(false);
                starFour.setChecked(false);
                starFive.setChecked(false);
                level = "0";
                break;
            case 1:
                starOne.setChecked(true);
                starTwo.setChecked(false);
                starThree.setChecked(false);
                starFour.setChecked(false);
                starFive.setChecked(false);
                level = "1";
                break;
            case 2:
                starOne.setChecked(true);
                starTwo.setChecked(true);
                starThree.setChecked(false);
                starFour.setChecked(false);
                starFive.setChecked(false);
                level = "2";
                break;
            case 3:
                starOne.setChecked(true);
                starTwo.setChecked(true);
                starThree.setChecked(true);
                starFour.setChecked(false);
                starFive.setChecked(false);
                level = "3";
                break;
            case 4:
                starOne.setChecked(true);
                starTwo.setChecked(true);
                starThree.setChecked(true);
                starFour.setChecked(true);
                starFive.setChecked(false);
                level = "4";
                break;
            case 5:
                starOne.setChecked(true);
                starTwo.setChecked(true);
                starThree.setChecked(true);
                starFour.setChecked(true);
                starFive.setChecked(true);
                level = "5";
                break;
        }
    }

    /**
     * 应用优点标签
     */
    private void applyPraiseTags() {
        // Codes 1 to 5 map to on time, friendly, neat, knows map and skilled, the same order
        // submitEvaluation uses. Presence is tested per digit, so "135" checks on time, neat and
        // skilled. Tags whose digit is absent are left as they were.
        if (praiseContent.contains("1")) {
            onTimeEntity.setChecked(true);
            onTimeSelected = true;
        }
        if (praiseContent.contains("2")) {
            friendlyEntity.setChecked(true);
            friendlySelected = true;
        }
        if (praiseContent.contains("3")) {
            neatEntity.setChecked(true);
            neatSelected = true;
        }
        if (praiseContent.contains("4")) {
            knowMapEntity.setChecked(true);
            knowMapSelected = true;
        }
        if (praiseContent.contains("5")) {
            skilledEntity.setChecked(true);
            skilledSelected = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Tag cases toggle by hand from their own flag because a RadioButton click only ever
        // checks it and never unchecks it. Each toggle sets the checked state, switches the text
        // colour between c8 (off) and white (on), and flips the flag that submit reads.
        switch (v.getId()) {
            case R.id.submit:
                submitEvaluation();
                break;
            case R.id.evaluate_contact_driver:
                callDriver();
                break;
            case R.id.evaluate_star_one:
                selectStar(1);
                break;
            case R.id.evaluate_star_two:
                selectStar(2);
                break;
            case R.id.evaluate_star_three:
                selectStar(3);
                break;
            case R.id.evaluate_star_four:
                selectStar(4);
                break;
            case R.id.evaluate_star_five:
                selectStar(5);
                break;
            case R.id.car_easy_evaluate_know_map_entity:
                if (knowMapSelected) {
                    knowMapEntity.setChecked(false);
                    knowMapEntity.setTextColor(getResources().getColor(R.color.c8));
                    knowMapSelected = false;
                } else {
                    knowMapEntity.setChecked(true);
                    knowMapEntity.setTextColor(getResources().getColor(R.color.white));
                    knowMapSelected = true;
                }
                break;
            case R.id.car_easy_evaluate_on_time_entity:
                if (onTimeSelected) {
                    onTimeEntity.setChecked(false);
                    onTimeEntity.setTextColor(getResources().getColor(R.color.c8));
                    onTimeSelected = false;
                } else {
                    onTimeEntity.setChecked(true);
                    onTimeEntity.setTextColor(getResources().getColor(R.color.white));
                    onTimeSelected =true;
                }
                break;
            case R.id.car_easy_evaluate_neat_entity:
                if (neatSelected) {
                    neatEntity.setChecked(false);
                    neatEntity.setTextColor(getResources().getColor(R.color.c8));
                    neatSelected = false;
                } else {
                    neatEntity.setChecked(true);
                    neatEntity.setTextColor(getResources().getColor(R.color.white));
                    neatSelected = true;
                }
                break;
            case R.id.car_easy_evaluate_skilled_entity:
                if (skilledSelected) {
                    skilledEntity.setChecked(false);
                    skilledEntity.setTextColor(getResources().getColor(R.color.c8));
                    skilledSelected = false;
                } else {
                    skilledEntity.setChecked(true);
                    skilledEntity.setTextColor(getResources().getColor(R.color.white));
                    skilledSelected = true;
                }
                break;
            case R.id.car_easy_evaluate_friendly_entity:
                if (friendlySelected) {
                    friendlyEntity.setChecked(false);
                    friendlyEntity.setTextColor(getResources().getColor(R.color.c8));
                    friendlySelected = false;
                } else {
                    friendlyEntity.setChecked(true);
                    friendlyEntity.setTextColor(getResources().getColor(R.color.white));
                    friendlySelected = true;
                }
                break;
        }
    }

    /**
     * Dispatches star taps by position; positions outside 1 to 5 do nothing.
     */
    private void selectStar(int position) {
        switch (position) {
            case 1:
                selectOneStar();
                break;
            case 2:
                selectTwoStars();
                break;
            case 3:
                selectThreeStars();
                break;
            case 4:
                selectFourStars();
                break;
            case 5:
                selectFiveStars();
                break;
        }
    }

    /**
     * Tapping star one gives level 1 if two or more stars were lit, because starStateTwo is true;
     * from level 0 it also gives level 1. If it was already the only lit star, everything clears
     * to level 0. Example: from level 3, a tap gives level 1; a second tap gives level 0.
     */
    private void selectOneStar() {
        if (starStateTwo) {
            starOne.setChecked(true);
            starTwo.setChecked(false);
            starThree.setChecked(false);
            starFour.setChecked(false);
            starFive.setChecked(false);
            starStateOne = true;
            starStateTwo = false;
            starStateThree = false;
            starStateFour = false;
            starStateFive = false;
            starStateSix = false;
            level = "1";
        } else {
            // Reached with starStateTwo false, so either nothing is lit or only star one is. The
            // inner starStateThree test is false in both states the fresh paths produce.
            if (starStateOne) {
                if (starStateThree) {
                    starOne.setChecked(true);
                    starTwo.setChecked(false);
                    starThree.setChecked(false);
                    starFour.setChecked(false);
                    starFive.setChecked(false);
                    starStateOne = false;
                    starStateThree = false;
                    starStateFour = false;
                    starStateFive = false;
                    starStateSix = false;
                    level = "1";
                } else {
                    starOne.setChecked(false);
                    starTwo.setChecked(false);
                    starThree.setChecked(false);
                    starFour.setChecked(false);
                    starFive.setChecked(false);
                    starStateOne = false;
                    starStateThree = false;
                    starStateFour = false;
                    starStateFive = false;
                    starStateSix = false;
                    level = "0";
                }
            } else {
                starOne.setChecked(true);
                starTwo.setChecked(false);
                starThree.setChecked(false);
                starFour.setChecked(false);
                starFive.setChecked(false);
                starStateOne = true;
                starStateThree = false;
                starStateFour = false;
                starStateFive = false;
                starStateSix = false;
                level = "1";
            }
        }
    }

    /**
     * starStateThree means at least two stars are lit. starStateFour then means three or more, so
     * the result is level 2. Otherwise the level was exactly 2, and tapping star two again drops
     * it to level 1. From level 0 or 1 the tap sets level 2.
     */
    private void selectTwoStars() {
        if (starStateThree) {
            if (starStateFour) {
                starOne.setChecked(true);
                starTwo.setChecked(true);
                starThree.setChecked(false);
                starFour.setChecked(false);
                starFive.setChecked(false);
                starStateOne = true;
                starStateTwo = true;
                starStateThree = true;
                starStateFour = false;
                starStateFive = false;
                starStateSix = false;
                level = "2";
            } else {
                starOne.setChecked(true);
                starTwo.setChecked(false);
                starThree.setChecked(false);
                starFour.setChecked(false);
                starFive.setChecked(false);
                starStateOne = true;
                starStateTwo = true;
                starStateThree = false;
                starStateFour = false;
                starStateFive = false;
                starStateSix = false;
                level = "1";
            }
        } else {
            starOne.setChecked(true);
            starTwo.setChecked(true);
            starThree.setChecked(false);
            starFour.setChecked(false);
            starFive.setChecked(false);
            starStateOne = true;
            starStateTwo = true;
            starStateThree = true;
            starStateFour = false;
            starStateFive = false;
            starStateSix = false;
            level = "2";
        }
    }

    /**
     * starStateFour means at least three stars are lit. If starStateFive is also set, the level
     * was four or more and becomes 3; otherwise it was exactly 3 and drops to 2. Below three lit
     * stars the tap sets level 3 with flags One to Four.
     */
    private void selectThreeStars() {
        if (starStateFour) {
            if (starStateFive) {
                starOne.setChecked(true);
                starTwo.setChecked(true);
                starThree.setChecked(true);
                starFour.setChecked(false);
                starFive.setChecked(false);
                starStateOne = true;
                starStateTwo = true;
                starStateThree = true;
                starStateFour = true;
                starStateFive = false;
                starStateSix = false;
                level = "3";
            } else {
                starOne.setChecked(true);
                starTwo.setChecked(true);
                starThree.setChecked(false);
                starFour.setChecked(false);
                starFive.setChecked(false);
                starStateOne = true;
                starStateTwo = true;
                starStateThree = true;
                starStateFour = false;
                starStateFive = false;
                starStateSix = false;
                level = "2";
            }
        } else {
            starOne.setChecked(true);
            starTwo.setChecked(true);
            starThree.setChecked(true);
            starFour.setChecked(false);
            starFive.setChecked(false);
            starStateOne = true;
            starStateTwo = true;
            starStateThree = true;
            starStateFour = true;
            starStateFive = false;
            starStateSix = false;
            level = "3";
        }
    }

    /**
     * starStateFive means at least four stars are lit. With starStateSix the level was 5 and
     * becomes 4; without it the level was exactly 4 and drops to 3. Otherwise the tap sets level 4
     * with flags One to Five.
     */
    private void selectFourStars() {
        if (starStateFive) {
            if (starStateSix) {
                starOne.setChecked(true);
                starTwo.setChecked(true);
                starThree.setChecked(true);
                starFour.setChecked(true);
                starFive.setChecked(false);
                starStateOne = true;
                starStateTwo = true;
                starStateThree = true;
                starStateFour = true;
                starStateFive = true;
                starStateSix = false;
                level = "4";
            } else {
                starOne.setChecked(true);
                starTwo.setChecked(true);
                starThree.setChecked(true);
                starFour.setChecked(false);
                starFive.setChecked(false);
                starStateOne = true;
                starStateTwo = true;
                starStateThree = true;
                starStateFour = true;
                starStateFive = false;
                starStateSix = false;
                level = "3";
            }
        } else {
            starOne.setChecked(true);
            starTwo.setChecked(true);
            starThree.setChecked(true);
            starFour.setChecked(true);
            starFive.setChecked(false);
            starStateOne = true;
            starStateTwo = true;
            starStateThree = true;
            starStateFour = true;
            starStateFive = true;
            starStateSix = false;
            level = "4";
        }
    }

    /**
     * starStateSix is set only at level 5, so tapping the fifth star at level 5 drops to 4 with
     * flags One to Five, and from any lower level it sets all five stars and all six flags.
     */
    private void selectFiveStars() {
        if (starStateSix) {
            starOne.setChecked(true);
            starTwo.setChecked(true);
            starThree.setChecked(true);
            starFour.setChecked(true);
            starFive.setChecked(false);
            starStateOne = true;
            starStateTwo = true;
            starStateThree = true;
            starStateFour = true;
            starStateFive = true;
            starStateSix = false;
            level = "4";
        } else {
            starOne.setChecked(true);
            starTwo.setChecked(true);
            starThree.setChecked(true);
            starFour.setChecked(true);
            starFive.setChecked(true);
            starStateOne = true;
            starStateTwo = true;
            starStateThree = true;
            starStateFour = true;
            starStateFive = true;
            starStateSix = true;
            level = "5";
        }
    }

    private void submitEvaluation() {
        // This local content is the text typed in the editor and hides the content field, which
        // holds the text loaded from the server.
        String content = contentEdit.getText().toString();
        // A star level is required; with level "0" only a prompt toast is shown and nothing is
        // sent.
        if (level.equals("0")) {
            showToast(R.string.driver_evaluate);
        } else {
            // Codes are rebuilt in fixed order 1 to 5 from the selected tags on each submit.
            // With onTime and neat selected, "13" is sent.
            praiseContent = "";
            if (onTimeSelected) {
                praiseContent = praiseContent + "1";
            }
            if (friendlySelected) {
                praiseContent = praiseContent + "2";
            }
            if (neatSelected) {
                praiseContent = praiseContent + "3";
            }
            if (knowMapSelected) {
                praiseContent = praiseContent + "4";
            }
            if (skilledSelected) {
                praiseContent = praiseContent + "5";
            }
            // The request carries the order key, the current driver's id, the tag codes, the star
            // level and the typed text.
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("sn", sn);
            paramMap.put("driverid", driverId);
            System.out.println("driver_id" + driverId);
            System.out.println("sn" + sn);
            paramMap.put("praiseContent", praiseContent);
            paramMap.put("level", level);
            paramMap.put("content", content);
            HttpRequestTask task = new HttpRequestTask(this, null);
            task.setMode(0);
            task.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> header) {
                    // The server's message is shown and the screen closes on any response,
                    // whatever its result field says.
                    showToast(resultMap.get("message").toString());
                    finish();
                }
            });
            task.execute(ApiConstants.SUBMIT_SERVICE_EVALUATE, paramMap);
        }
    }

    private void callDriver() {
        // ACTION_DIAL only opens the dialer with the current driver's number filled in; it does
        // not place the call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driverPhone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
