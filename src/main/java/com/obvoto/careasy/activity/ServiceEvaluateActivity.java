/*
 * Shows a rating page for one car request: driver details with a dial shortcut, five star buttons,
 * five tag buttons and a text box, and sends the rating to the server. onCreate reads the intent
 * extras, binds the views, then asks the server for any existing rating. If the returned content
 * holds a bar, the page switches to a read-only state: stars and tags are filled from the reply
 * and each bar-separated comment is listed. Stars and tags keep their own boolean flags beside the
 * radio buttons, and all their clicks go through the shared onClick. submitFn builds the request
 * from those flags, level and the edit text.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the click listener for the submit button, the dial row, all five stars and all
 * five tags, so each is routed by view id through onClick.
 */
public class ServiceEvaluateActivity extends BaseActivity implements View.OnClickListener {

    private TextView evaluateDriverName;
    private TextView evaluateCarNumber;
    private TextView evaluateCarType;
    private RadioButton evaluateStarone;
    private RadioButton evaluateStartwo;
    private RadioButton evaluateStarthree;
    private RadioButton evaluateStarfour;
    private RadioButton evaluateStarfive;
    private LinearLayout zhuipingLayout;
    private View moreEvaluateView;
    private LayoutInflater inflater;
    private TextView moreTextView;
    private TextView reEvaluateOne;
    private TextView evaluateTextOneView;
    private TextView reEvaluateTwo;
    private LinearLayout moreEvaluate;
    private Button submitButton;
    private ContainsEmojiEditText evaluateContentEdit;

    /**
     * Which stars starChange treats as lit. They follow the star buttons only for changes made by
     * starChange, since updateLevelStarsFn sets the buttons and level without touching these.
     */
    private boolean starOneSelected = false;
    private boolean starTwoSelected = false;
    private boolean starThreeSelected = false;
    private boolean starFourSelected = false;
    private boolean starFiveSelected = false;

    /**
     * Tag buttons; checkFn and onClick pair each with the flag of the same order below (on time,
     * friendly, neat, knows the map, skilled), and submitFn maps them to codes 1 to 5.
     */
    private RadioButton carEasyEvaluateOnTimeEntity;
    private RadioButton carEasyEvaluateFriendlyEntity;
    private RadioButton carEasyEvaluateNeatEntity;
    private RadioButton carEasyEvaluateKnowMapEntity;
    private RadioButton carEasyEvaluateSkilledEntity;

    private RelativeLayout contactDriver;

    /**
     * The tag flags, not the buttons, decide what submit sends; each tag click flips its flag and
     * forces the button to match.
     */
    private boolean onTimeChecked = false;
    private boolean friendlyChecked = false;
    private boolean neatChecked = false;
    private boolean knowMapChecked = false;
    private boolean skilledChecked = false;

    //尚未选择星级
    private boolean isEmptyEvaluate = true;

    //已有评价
    private boolean isEvaluated = false;

    /**
     * Tag codes as a string: read from the server, checked digit by digit in checkFn, then rebuilt
     * from the flags in submitFn.
     */
    private String praiseContent = "";
    /**
     * Star count as a decimal string from "0" to "5"; sent as-is on submit and parsed with
     * Integer.parseInt when a rating is loaded.
     */
    private String level = "0";

    /**
     * Filled from intent extras in getDataFromFront; any missing extra stays null.
     */
    private String driverName;
    private String carNo;
    private String carType;
    private String applyCarId;
    private String driverPhone;
    /**
     * Comment text from the server; a bar anywhere in it is what marks a rating as already made.
     */
    private String content = "";
    /**
     * Segments of content split on the bar; String.split drops trailing empty segments, so "a|b|"
     * gives two entries.
     */
    private String[] split;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initView, whose findViewById calls need this layout.
        setContentView(R.layout.car_easy_service_grade);
        // Extras are read before initView, which writes driverName, carNo and carType into the
        // text views.
        getDataFromFront();
        initActionBar();
        initView();
        // The load runs last because its callback touches the star, tag and comment views that
        // initView assigns.
        identifyDriver();
    }

    private void getDataFromFront() {
        /**
         * 接收前一个界面传递过来的申请单号、司机姓名、车牌号、车辆型号和电话
         */
        Intent intent = getIntent();
        // The extra key is "applycarid", while both requests send the id as "applyCarid".
        applyCarId = intent.getStringExtra("applycarid");

        driverName = intent.getStringExtra("driver");
        carNo = intent.getStringExtra("carno");
        carType = intent.getStringExtra("cartype");
        driverPhone = intent.getStringExtra("phone");
    }

    /**
     * 初始化actionbar的显示
     */
    private void initActionBar() {
        // getActionBar returns null when the theme has no framework action bar, and the next line
        // would then throw.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        title.setText(getResources().getString(R.string.service_evaluate));
        Button left = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        // The custom back button only closes this activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the custom view is shown, so the default title and home icon are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * 需要识别已评价还是未评价,未评价的去评价，已评价的直接显示评论内容
     */
    private void identifyDriver() {
        // Only the request id is sent; the reply carries the existing rating, if any.
        Map<String, String> params = new HashMap<String, String>();
        params.put("applyCarid", applyCarId);
        HttpRequestTask task = new HttpRequestTask(this, null);
        // Submit uses the same mode; what it means is decided inside HttpRequestTask.
        task.setMode(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headers) {
                // The reply nests JSON twice: model is parsed to a map, and its list entry is
                // parsed again into the single rating record.
                Map<String, Object> m = JsonUtils.jsonToMap(result.get("model").toString());
                Map<String, Object> carMapList = JsonUtils.jsonToMap(m.get("list").toString());
                // With no record the page stays editable and unrated.
                if (carMapList != null) {
                    // toString on each value throws if that key is missing from the record.
                    praiseContent = carMapList.get("praiseContent").toString();
                    level = carMapList.get("level").toString();
                    content = carMapList.get("content").toString();
                    //裁剪content内容
                    split = content.split("\\|");
                    // Content without a bar, including an empty one, leaves the page editable even
                    // though level and praiseContent were already overwritten above.
                    if (content.contains("|")) {
                        // Tags first, then stars; both only set buttons and fields and do not
                        // depend on each other.
                        checkFn();
                        //已评价状态改变星星数
                        updateLevelStarsFn();
                        // Debug output to standard output; nothing on screen depends on it.
                        for (int i = 0; i < split.length; i++) {
                            System.out.println(i + "：" + split[i]);
                        }
                        // Unclickable stars and tags keep onClick from reaching starChange or the
                        // tag toggles, so a loaded rating can't be changed; the text box and
                        // submit stay live for follow-up comments.
                        carEasyEvaluateOnTimeEntity.setClickable(false);
                        carEasyEvaluateFriendlyEntity.setClickable(false);
                        carEasyEvaluateNeatEntity.setClickable(false);
                        carEasyEvaluateKnowMapEntity.setClickable(false);
                        carEasyEvaluateSkilledEntity.setClickable(false);
                        evaluateStarone.setClickable(false);
                        evaluateStartwo.setClickable(false);
                        evaluateStarthree.setClickable(false);
                        evaluateStarfour.setClickable(false);
                        evaluateStarfive.setClickable(false);
                        // Makes submitFn require non-empty text from here on.
                        isEvaluated = true;

                        //评论的第一条数据
                        if (split.length == 0) {
                            // Content of only bars, such as "|", splits to a zero-length array, so
                            // this branch keeps split[0] from throwing.
                            evaluateTextOneView.setText("");
                        } else {
                            evaluateTextOneView.setText(split[0]);
                        }
                        // The first follow-up label and the block for the rest are shown whenever
                        // a rating exists, even with a single segment.
                        reEvaluateOne.setVisibility(View.VISIBLE);
                        moreEvaluate.setVisibility(View.VISIBLE);
                        // Segments after the first are appended from the last back to index 1: for
                        // "a|b|c" the first view shows a, then rows for c and b are added in that
                        // order.
                        if (split.length > 1) {
                            reEvaluateTwo.setVisibility(View.VISIBLE);
                            for (int i = split.length - 1; i >= 1; i--) {
                                // Each call inflates a new row and appends it to zhuipingLayout.
                                addTextView(split[i]);
                            }
                        }
                    }
                }
            }
        });
        // The callback receives the parsed reply; this request only reads the rating.
        task.execute(ApiConstants.EVALUATE_DETAIL, params);
    }

    /**
     * 根据level状态改变星星数量
     */
    private void updateLevelStarsFn() {
        // A non-numeric level throws NumberFormatException; a number outside 0 to 5 matches no
        // case and leaves the stars as they are.
        switch (Integer.parseInt(level)) {
            case 0:
                evaluateStarone.setChecked(false);
                evaluateStartwo.setChecked(false);
                evaluateStarthree.setChecked(false);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                level = "0";
                break;
            case 1:
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(false);
                evaluateStarthree.setChecked(false);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                level = "1";
                break;
            case 2:
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(false);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                level = "2";
                break;
            case 3:
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(true);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                level = "3";
                break;
            case 4:
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(true);
                evaluateStarfour.setChecked(true);
                evaluateStarfive.setChecked(false);
                level = "4";
                break;
            case 5:
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(true);
                evaluateStarfour.setChecked(true);
                evaluateStarfive.setChecked(true);
                level = "5";
                break;
        }
        // Set for every parsed level, including 0 or an unmatched number, so submit never asks for
        // stars after a load.
        isEmptyEvaluate = false;
    }

    /**
     * Every listener set here points to this activity's onClick.
     */
    private void initView() {
        //司机信息
        evaluateDriverName = (TextView) findViewById(R.id.evaluate_driver_name);
        evaluateDriverName.setText(driverName);
        evaluateCarNumber = (TextView) findViewById(R.id.evaluate_car_number);
        evaluateCarNumber.setText(carNo);
        evaluateCarType = (TextView) findViewById(R.id.evaluate_car_type);
        evaluateCarType.setText(carType);

        //给司机打电话
        contactDriver = (RelativeLayout) findViewById(R.id.evaluate_contact_driver);
        // The whole row opens the dialer through callDriverFn.
        contactDriver.setOnClickListener(this);

        //星星
        evaluateStarone = (RadioButton) findViewById(R.id.evaluate_star_one);
        // Stars are radio buttons, but each click goes to starChange, which then sets all five
        // check states itself.
        evaluateStarone.setOnClickListener(this);
        evaluateStartwo = (RadioButton) findViewById(R.id.evaluate_star_two);
        evaluateStartwo.setOnClickListener(this);
        evaluateStarthree = (RadioButton) findViewById(R.id.evaluate_star_three);
        evaluateStarthree.setOnClickListener(this);
        evaluateStarfour = (RadioButton) findViewById(R.id.evaluate_star_four);
        evaluateStarfour.setOnClickListener(this);
        evaluateStarfive = (RadioButton) findViewById(R.id.evaluate_star_five);
        evaluateStarfive.setOnClickListener(this);

        //追评列表
        zhuipingLayout = (LinearLayout) findViewById(R.id.zhuiping_layout);

        //追评（第一个）
        reEvaluateOne = (TextView) findViewById(R.id.re_evaluate_one);
        // Holds the first comment segment once a rating is loaded.
        evaluateTextOneView = (TextView) findViewById(R.id.evaluate_text_one);

        //评价输入框
        evaluateContentEdit = (ContainsEmojiEditText) findViewById(R.id.evaluate_contains_emoji_edit);

        //重新评价（第二个后）
        moreEvaluate = (LinearLayout) findViewById(R.id.more_evaluate);
        // Shown only when the loaded content has more than one segment.
        reEvaluateTwo = (TextView) findViewById(R.id.re_evaluate_two);

        //评论标签
        carEasyEvaluateOnTimeEntity = (RadioButton) findViewById(R.id.car_easy_evaluate_on_time_entity);
        // Tags are radio buttons too; onClick toggles them so a second click can uncheck, which a
        // plain radio button does not do.
        carEasyEvaluateOnTimeEntity.setOnClickListener(this);
        carEasyEvaluateFriendlyEntity = (RadioButton) findViewById(R.id.car_easy_evaluate_friendly_entity);
        carEasyEvaluateFriendlyEntity.setOnClickListener(this);
        carEasyEvaluateNeatEntity = (RadioButton) findViewById(R.id.car_easy_evaluate_neat_entity);
        carEasyEvaluateNeatEntity.setOnClickListener(this);
        carEasyEvaluateKnowMapEntity = (RadioButton) findViewById(R.id.car_easy_evaluate_know_map_entity);
        carEasyEvaluateKnowMapEntity.setOnClickListener(this);
        carEasyEvaluateSkilledEntity = (RadioButton) findViewById(R.id.car_easy_evaluate_skilled_entity);
        carEasyEvaluateSkilledEntity.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // Kept for addTextView, which inflates one row per extra comment segment.
        inflater = LayoutInflater.from(ServiceEvaluateActivity.this);
    }

    //动态addview
    private void addTextView(String split1) {
        // Inflated with a null parent, so the row's root layout_* attributes are not applied;
        // addView later gives it the container's default layout params.
        moreEvaluateView = inflater.inflate(R.layout.car_easy_evaluate_more, null);
        // These two fields only ever hold the newest row; earlier rows are reached through
        // zhuipingLayout.
        moreTextView = (TextView) moreEvaluateView.findViewById(R.id.evaluate_text_two);

        moreTextView.setText(split1);
        zhuipingLayout.addView(moreEvaluateView);
    }

    /**
     * Matches each digit anywhere in praiseContent: "1|3|" ticks on time and neat. Because
     * contains is used, a value such as "15" would tick both 1 and 5.
     */
    private void checkFn() {
        // Each flag is set together with its button so a later tag click or submit sees the loaded
        // choices.
        if (praiseContent.contains("1")) {
            carEasyEvaluateOnTimeEntity.setChecked(true);
            onTimeChecked = true;
        }

        if (praiseContent.contains("2")) {
            carEasyEvaluateFriendlyEntity.setChecked(true);
            friendlyChecked = true;
        }

        if (praiseContent.contains("3")) {
            carEasyEvaluateNeatEntity.setChecked(true);
            neatChecked = true;
        }

        if (praiseContent.contains("4")) {
            carEasyEvaluateKnowMapEntity.setChecked(true);
            knowMapChecked = true;
        }

        if (praiseContent.contains("5")) {
            carEasyEvaluateSkilledEntity.setChecked(true);
            skilledChecked = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Each listed view id maps to one action; any other id is ignored.
        switch (v.getId()) {
            case R.id.submit:
                submitFn();
                break;
            case R.id.evaluate_contact_driver:
                callDriverFn();
                break;
            // Star clicks pass their 1-based position to starChange.
            case R.id.evaluate_star_one:
                starChange(1);
                break;
            case R.id.evaluate_star_two:
                starChange(2);
                break;
            case R.id.evaluate_star_three:
                starChange(3);
                break;
            case R.id.evaluate_star_four:
                starChange(4);
                break;
            case R.id.evaluate_star_five:
                starChange(5);
                break;
            // The radio button has already checked itself from the click, so its state is forced
            // from the flag: a checked tag becomes unchecked and the reverse.
            case R.id.car_easy_evaluate_on_time_entity:
                if (onTimeChecked) {
                    carEasyEvaluateOnTimeEntity.setChecked(false);
                    onTimeChecked = false;
                } else {
                    carEasyEvaluateOnTimeEntity.setChecked(true);
                    onTimeChecked = true;
                }
                // Debug output only.
                System.out.println(onTimeChecked);
                break;
            case R.id.car_easy_evaluate_friendly_entity:
                if (friendlyChecked) {
                    carEasyEvaluateFriendlyEntity.setChecked(false);
                    friendlyChecked = false;
                } else {
                    carEasyEvaluateFriendlyEntity.setChecked(true);
                    friendlyChecked = true;
                }
                break;
            case R.id.car_easy_evaluate_neat_entity:
                if (neatChecked) {
                    carEasyEvaluateNeatEntity.setChecked(false);
                    neatChecked = false;
                } else {
                    carEasyEvaluateNeatEntity.setChecked(true);
                    neatChecked = true;
                }
                break;
            case R.id.car_easy_evaluate_know_map_entity:
                if (knowMapChecked) {
                    carEasyEvaluateKnowMapEntity.setChecked(false);
                    knowMapChecked = false;
                } else {
                    carEasyEvaluateKnowMapEntity.setChecked(true);
                    knowMapChecked = true;
                }
                break;
            case R.id.car_easy_evaluate_skilled_entity:
                if (skilledChecked) {
                    carEasyEvaluateSkilledEntity.setChecked(false);
                    skilledChecked = false;
                } else {
                    carEasyEvaluateSkilledEntity.setChecked(true);
                    skilledChecked = true;
                }
                break;
        }
    }

    /**
     * 评论星数
     *
     * @param star 点击的星星序号
     */
    private void starChange(int star) {
        // Set before any branch, so even a click that clears all stars back to level "0" counts as
        // a rating and lets submit through.
        isEmptyEvaluate = false;

        // Clicking a star whose own flag is set drops the rating to one below it; otherwise it
        // lights that star and every star before it. From three stars, tapping star three gives
        // level "2" and tapping star five gives "5".
        if (star == 1) {
            // From any rating of one or more, star one's flag is set, so tapping it clears every
            // star and level becomes "0".
            if (starOneSelected) {
                evaluateStarone.setChecked(false);
                evaluateStartwo.setChecked(false);
                evaluateStarthree.setChecked(false);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                starOneSelected = false;
                starTwoSelected = false;
                starThreeSelected = false;
                starFourSelected = false;
                starFiveSelected = false;
                level = "0";
            } else {
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(false);
                evaluateStarthree.setChecked(false);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                starOneSelected = true;
                starTwoSelected = false;
                starThreeSelected = false;
                starFourSelected = false;
                starFiveSelected = false;
                level = "1";
            }
        }

        if (star == 2) {
            // Only this star's own flag is tested, so from four stars tapping star two gives one
            // star, not two.
            if (starTwoSelected) {
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(false);
                evaluateStarthree.setChecked(false);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                starOneSelected = true;
                starTwoSelected = false;
                starThreeSelected = false;
                starFourSelected = false;
                starFiveSelected = false;
                level = "1";
            } else {
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(false);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                starOneSelected = true;
                starTwoSelected = true;
                starThreeSelected = false;
                starFourSelected = false;
                starFiveSelected = false;
                level = "2";
            }
        }
        // From three stars this gives two; from one or two stars it gives three.
        if (star == 3) {
            if (starThreeSelected) {
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(false);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                starOneSelected = true;
                starTwoSelected = true;
                starThreeSelected = false;
                starFourSelected = false;
                starFiveSelected = false;
                level = "2";
            } else {
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(true);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                starOneSelected = true;
                starTwoSelected = true;
                starThreeSelected = true;
                starFourSelected = false;
                starFiveSelected = false;
                level = "3";
            }
        }
        // From four stars this gives three; from five stars it also gives four, since
        // starFourSelected is set.
        if (star == 4) {
            if (starFourSelected) {
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(true);
                evaluateStarfour.setChecked(false);
                evaluateStarfive.setChecked(false);
                starOneSelected = true;
                starTwoSelected = true;
                starThreeSelected = true;
                starFourSelected = false;
                starFiveSelected = false;
                level = "3";
            } else {
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(true);
                evaluateStarfour.setChecked(true);
                evaluateStarfive.setChecked(false);
                starOneSelected = true;
                starTwoSelected = true;
                starThreeSelected = true;
                starFourSelected = true;
                starFiveSelected = false;
                level = "4";
            }
        }
        // At five stars tapping star five gives four; from any lower rating it gives five.
        if (star == 5) {
            if (starFiveSelected) {
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(true);
                evaluateStarfour.setChecked(true);
                evaluateStarfive.setChecked(false);
                starOneSelected = true;
                starTwoSelected = true;
                starThreeSelected = true;
                starFourSelected = true;
                starFiveSelected = false;
                level = "4";
            } else {
                evaluateStarone.setChecked(true);
                evaluateStartwo.setChecked(true);
                evaluateStarthree.setChecked(true);
                evaluateStarfour.setChecked(true);
                evaluateStarfive.setChecked(true);
                starOneSelected = true;
                starTwoSelected = true;
                starThreeSelected = true;
                starFourSelected = true;
                starFiveSelected = true;
                level = "5";
            }
        }
    }

    /**
     * Checks run in order: a star rating, then text when a rating already exists, then no bar in
     * the text. Only when all pass is the request sent.
     */
    private void submitFn() {
        // Read once for the checks; the request reads the edit text again.
        String s = evaluateContentEdit.getText().toString();
        // Only starChange and a loaded rating clear this, so tags or text alone cannot be
        // submitted.
        if (isEmptyEvaluate) {
            showMessage(getString(R.string.driver_evaluate));
        } else {
            // Empty text is allowed on a first rating but not when adding to an existing one.
            if (isEvaluated && TextUtils.isEmpty(s)) {
                showMessage(getString(R.string.evaluate_cannot_be_null));
            } else {
                // identifyDriver splits loaded content on bars, so a bar in new text would show up
                // as separate comments.
                if (s.contains("|")) {
                    showMessage(getString(R.string.contains));
                } else {
                    // Codes are rebuilt from the tag flags on each submit, each followed by a bar.
                    // On time plus neat gives "1|3|".
                    praiseContent = "";
                    // With no tag picked, praiseContent is sent as an empty string.
                    if (onTimeChecked) {
                        praiseContent = praiseContent + "1|";
                    }

                    if (friendlyChecked) {
                        praiseContent = praiseContent + "2|";
                    }

                    if (neatChecked) {
                        praiseContent = praiseContent + "3|";
                    }

                    if (knowMapChecked) {
                        praiseContent = praiseContent + "4|";
                    }

                    if (skilledChecked) {
                        praiseContent = praiseContent + "5|";
                    }
                    // Same applyCarid key as the load request; level is whatever string starChange
                    // or the loaded rating left.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("applyCarid", applyCarId);
                    params.put("praiseContent", praiseContent);
                    params.put("level", level);
                    params.put("content", evaluateContentEdit.getText().toString());
                    // Each tap that passes the checks creates and runs its own task, so repeated
                    // taps each send a request.
                    HttpRequestTask task = new HttpRequestTask(this, null);
                    task.setMode(0);
                    task.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> result, Map<String, String> headers) {
                            // Any reply carrying a message closes the page whatever it says; a
                            // missing message entry throws before finish runs.
                            showMessageText(result.get("message").toString());
                            finish();
                        }
                    });
                    task.execute(ApiConstants.EVALUATE_SUBMIT, params);
                }
            }
        }
    }

    private void callDriverFn() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; a
        // missing phone extra gives "tel:null".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driverPhone));
        // Starts the dialer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
