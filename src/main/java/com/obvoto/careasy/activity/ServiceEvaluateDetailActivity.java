/*
 * Shows and submits a passenger's rating of the drivers on one service order. initData splits the
 * "driverinfo" extra into parallel id, name and phone lists, selects the first valid entry and
 * fetches that driver's existing evaluation; picking another name in the drop-down fetches again
 * for that driver. The fetch callback fills in the car details. When the returned level is not "0"
 * it shows the saved rating read-only, otherwise it resets the form for input. Star and praise
 * buttons keep boolean flags alongside their RadioButton state, and submitEvaluate builds its
 * request from those flags and the rating string, then broadcasts and closes on success.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.DropDownPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 司机服务评价
 */

public class ServiceEvaluateDetailActivity extends BaseActivity implements View.OnClickListener {
    private Button submitButton;
    private RadioButton starOneButton;
    private RadioButton starTwoButton;
    private RadioButton starThreeButton;
    private RadioButton starFourButton;
    private RadioButton starFiveButton;
    /**
     * The five praise buttons map to codes 1 to 5 in praiseContent: on time 1, friendly 2, neat 3,
     * knows the map 4, skilled 5.
     */
    private RadioButton onTimeButton;
    private RadioButton friendlyButton;
    private RadioButton neatButton;
    private RadioButton knowMapButton;
    private RadioButton skilledButton;
    private LinearLayout evaluateContainer;
    private LinearLayout driverLayout;
    private ContainsEmojiEditText contentEditText;
    private TextView carColorText, carColorDotText;
    private TextView carTypeText;
    private TextView driverNameText, carNumberText, contentText;

    private TextView driverNamesText;
    /**
     * Parallel lists filled together in initData; the same index in each gives one driver's id,
     * name and phone, and that index matches the drop-down position.
     */
    private List<String> driverNames;
    private List<String> driverIds;
    private List<String> driverPhones;
    /**
     * Copied from the parallel lists at one index; the id keys both requests, the name labels the
     * fetched details and the phone is dialled by callDriver.
     */
    private String selectedDriverId;   //选中的司机
    private String selectedDriverName;
    private String selectedDriverPhone;
    /**
     * Star count held as a string from "0" to "5"; "0" means not rated, which both switches the
     * fetched view to the input form and blocks submission, and showRating parses it with
     * Integer.parseInt.
     */
    private String rating = "0";      //星级
    /**
     * Mirror the checked state of each praise button; onClick toggles from these flags because
     * clicking an already checked RadioButton leaves it checked, so the button's own state cannot
     * express a second click.
     */
    private boolean onTimeChecked = false;
    private boolean friendlyChecked = false;
    private boolean neatChecked = false;
    private boolean knowMapChecked = false;
    private boolean skilledChecked = false;
    /**
     * Mirror which star buttons are lit; selectStar reads the flag of the clicked star to decide
     * whether the click lowers or raises the rating.
     */
    private boolean starOneChecked = false;
    private boolean starTwoChecked = false;
    private boolean starThreeChecked = false;
    private boolean starFourChecked = false;
    private boolean starFiveChecked = false;
    private String serviceSn;
    /**
     * Digits naming the chosen praises, e.g. "135" for on time, neat and skilled; read by
     * showPraise after a fetch and rebuilt by submitEvaluate before sending.
     */
    private String praiseContent = "";
    private String evaluateContent = "";
    /**
     * Car details from the last fetch; an empty value or the text "null" hides the matching label.
     */
    private String carNo = "";
    private String carColor = "";
    private String carType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_service_grade);
        // initView must run before initData, because initData writes to driverNamesText and may
        // start the fetch whose callback fills the other views.
        initActionBar();
        initView();
        initData();
    }

    /**
     * Looks up every view and registers this activity as click listener for the ten rating
     * buttons, the submit button and the contact-driver row, all dispatched by view id in onClick.
     */
    private void initView() {
        evaluateContainer = (LinearLayout) findViewById(R.id.car_easy_service_grade);
        driverNamesText= (TextView) findViewById(R.id.evaluate_driver_names);
        driverLayout= (LinearLayout) findViewById(R.id.linear_driver);
        onTimeButton = (RadioButton) findViewById(R.id.car_easy_evaluate_on_time_entity);
        onTimeButton.setOnClickListener(this);
        friendlyButton = (RadioButton) findViewById(R.id.car_easy_evaluate_friendly_entity);
        friendlyButton.setOnClickListener(this);
        neatButton = (RadioButton) findViewById(R.id.car_easy_evaluate_neat_entity);
        neatButton.setOnClickListener(this);
        knowMapButton = (RadioButton) findViewById(R.id.car_easy_evaluate_know_map_entity);
        knowMapButton.setOnClickListener(this);
        skilledButton = (RadioButton) findViewById(R.id.car_easy_evaluate_skilled_entity);
        skilledButton.setOnClickListener(this);
        driverNameText = (TextView) findViewById(R.id.evaluate_driver_name);
        carNumberText = (TextView) findViewById(R.id.evaluate_car_number);
        carColorText = (TextView) findViewById(R.id.evaluate_car_color);
        carColorDotText = (TextView) findViewById(R.id.evaluate_car_color_dot);
        carTypeText = (TextView) findViewById(R.id.evaluate_car_type);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.evaluate_contact_driver)).setOnClickListener(this);
        starOneButton = (RadioButton) findViewById(R.id.evaluate_star_one);
        starOneButton.setOnClickListener(this);
        starTwoButton = (RadioButton) findViewById(R.id.evaluate_star_two);
        starTwoButton.setOnClickListener(this);
        starThreeButton = (RadioButton) findViewById(R.id.evaluate_star_three);
        starThreeButton.setOnClickListener(this);
        starFourButton = (RadioButton) findViewById(R.id.evaluate_star_four);
        starFourButton.setOnClickListener(this);
        starFiveButton = (RadioButton) findViewById(R.id.evaluate_star_five);
        starFiveButton.setOnClickListener(this);
        contentEditText = (ContainsEmojiEditText) findViewById(R.id.evaluate_contains_emoji_edit);
        contentText = (TextView) findViewById(R.id.evaluate_content_text);
    }

    private void initData() {
        driverNames=new ArrayList<String>();
        driverIds=new ArrayList<String>();
        driverPhones=new ArrayList<>();
        // The lists are created before the intent check, so they exist even when no intent is
        // present.
        Intent intent = getIntent();
        if (intent != null) {
            serviceSn = intent.getStringExtra("sn");
            boolean isFirstIn=true;
            String carDriverInfos=intent.getStringExtra("driverinfo");
            // Entries are separated by commas; each entry is then split on "|" into its fields.
            String [] carDriverInfo=carDriverInfos.split(",");
            // 每条司机信息格式：id|姓名|电话
            for (String driverInfo:carDriverInfo){
               // split takes a regular expression, so the pipe is escaped; e.g. "12|A" yields two
               // fields and an empty phone, while an entry without "|" yields one field and is
               // skipped.
               String[] infos=driverInfo.split("\\|");
               if (infos.length>=2){
                   String phone=infos.length>2?infos[2]:"";
                   driverIds.add(infos[0]);
                   driverNames.add(infos[1]);
                   driverPhones.add(phone);
                   // Only the first valid entry becomes the initial selection and triggers the
                   // single fetch on entry; later entries are only added to the lists.
                   if (isFirstIn){
                       selectedDriverId=infos[0];
                       selectedDriverName=infos[1];
                       selectedDriverPhone=phone;
                       requestEvaluateDetail();
                       isFirstIn=false;
                   }
               }
            }

            // The label starts on the first name, matching the initial selection and the index 0
            // given to the adapter.
            driverNamesText.setText(driverNames.get(0));
            final OptionListAdapter optionListAdapter=new OptionListAdapter(this,driverNames);
            optionListAdapter.setData(driverNames,0);
            final DropDownPopup dropDownPopup=new DropDownPopup(this);
            dropDownPopup.setAdapter(optionListAdapter);
            // Selecting an option updates the label and all three selected-driver fields from the
            // same index of the parallel lists, then fetches again so the form reflects that
            // driver's evaluation.
            dropDownPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                @Override
                public void onOptionSelected(int index) {
                    if (index>=0&&index<=driverNames.size()) {
                        driverNamesText.setText(driverNames.get(index));
                        selectedDriverId=driverIds.get(index);
                        selectedDriverName=driverNames.get(index);
                        selectedDriverPhone=driverPhones.get(index);
                        requestEvaluateDetail();
                    }
                }
            });

            driverNamesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Width is read at click time, after layout has measured the driver row, so
                    // the popup matches the row and opens below it.
                    dropDownPopup.setWidth(driverLayout.getWidth());
                    dropDownPopup.showAsDropDown(driverLayout);
                }
            });
        }
    }

    /**
     * 初始化顶部ActionBar
     */
    private void initActionBar() {
        // Replaces the action bar content with a custom layout holding a title and a back button
        // that finishes the activity; DISPLAY_SHOW_CUSTOM alone shows only that custom view.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_scheduled_bus);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        title.setText(getResources().getString(R.string.service_evaluate));
        Button returnButton = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * 请求服务评价详情
     */
    private void requestEvaluateDetail() {
        System.out.println("id："+selectedDriverId+"姓名："+driverNamesText.getText().toString());
        // The detail request is keyed by the order number and the selected driver id, so
        // selectedDriverId must be set before this is called.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sn", serviceSn);
        map.put("driverid", selectedDriverId);
        HttpRequestTask httpRequestTask = new HttpRequestTask(ServiceEvaluateDetailActivity.this, null);
        httpRequestTask.setRequestMode(0);
        httpRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> map, Map<String, String> header) {
                // Only a "success" result reads the model; any other result shows the server's
                // message instead.
                String result = map.get("result").toString();
                if (result.equals("success")) {


                    // The model JSON is converted to a map; when conversion gives null the views
                    // keep their previous content.
                    Map<String, Object> hashMap = JsonUtils.jsonToMap(map.get("model").toString());

                    if (hashMap != null){

                        // Each field is read with toString, so the model must contain
                        // praiseContent, level, content, carno, color and cartype.
                        praiseContent = hashMap.get("praiseContent").toString();
                        rating = hashMap.get("level").toString();
                        System.out.println("优点："+praiseContent+"星星："+rating);
                        evaluateContent = hashMap.get("content").toString();
                        carNo = hashMap.get("carno").toString();
                        carColor = hashMap.get("color").toString();
                        carType = hashMap.get("cartype").toString();
                        driverNameText.setText(selectedDriverName);
                        carNumberText.setText(carNo);
                        // An empty color or the literal text "null" hides both the color text and
                        // the separator dot.
                        if (!TextUtils.isEmpty(carColor) && !"".equals(carColor) && !"null".equals(carColor)) {
                            carColorText.setText(carColor);
                            carColorText.setVisibility(View.VISIBLE);
                            carColorDotText.setVisibility(View.VISIBLE);
                        } else {
                            carColorText.setVisibility(View.GONE);
                            carColorDotText.setVisibility(View.GONE);
                        }
                        // A missing car type also hides the dot, so the dot shows only when both
                        // color and type show.
                        if (!TextUtils.isEmpty(carType) && !"".equals(carType) && !"null".equals(carType)) {
                            carTypeText.setText(carType);
                            carTypeText.setVisibility(View.VISIBLE);
                        } else {
                            carTypeText.setVisibility(View.GONE);
                            carColorDotText.setVisibility(View.GONE);
                        }
                        //如果没有返回星星数，就显示评价表单，否则显示评价内容
                        if (!rating.equals("0")) {
                            // A nonzero level means this driver was already rated: the saved
                            // praises, stars and text are shown and every rating button is made
                            // unclickable so the result cannot be changed here.
                            contentText.setVisibility(View.VISIBLE);
                            contentEditText.setVisibility(View.GONE);
                            submitButton.setVisibility(View.GONE);
                            showToast(getResources().getString(R.string.had_evaluated));
                            // showPraise only checks buttons, so praises left from another driver
                            // are not cleared on this path; showRating then checks the first N
                            // stars for level N.
                            showPraise();
                            showRating();
                            onTimeButton.setClickable(false);
                            friendlyButton.setClickable(false);
                            neatButton.setClickable(false);
                            knowMapButton.setClickable(false);
                            skilledButton.setClickable(false);
                            starOneButton.setClickable(false);
                            starTwoButton.setClickable(false);
                            starThreeButton.setClickable(false);
                            starFourButton.setClickable(false);
                            starFiveButton.setClickable(false);
                            contentText.setText(evaluateContent);
                        } else {
                            // For an unrated driver the form is reset, because a previous
                            // selection in the drop-down may have left another driver's checks and
                            // flags in place.
                            contentText.setVisibility(View.GONE);
                            contentEditText.setVisibility(View.VISIBLE);
                            submitButton.setVisibility(View.VISIBLE);
                            onTimeButton.setClickable(true);
                            friendlyButton.setClickable(true);
                            neatButton.setClickable(true);
                            knowMapButton.setClickable(true);
                            skilledButton.setClickable(true);
                            starOneButton.setClickable(true);
                            starTwoButton.setClickable(true);
                            starThreeButton.setClickable(true);
                            starFourButton.setClickable(true);
                            starFiveButton.setClickable(true);
                            onTimeButton.setChecked(false);
                            friendlyButton.setChecked(false);
                            neatButton.setChecked(false);
                            knowMapButton.setChecked(false);
                            skilledButton.setChecked(false);
                            onTimeChecked = false;
                            friendlyChecked = false;
                            neatChecked = false;
                            knowMapChecked = false;
                            skilledChecked = false;
                            // rating is "0" on this path, so showRating unchecks all five stars
                            // before the star flags are cleared.
                            showRating();
                            starOneChecked = false;
                            starTwoChecked = false;
                            starThreeChecked = false;
                            starFourChecked = false;
                            starFiveChecked = false;
                        }
                    }

                } else {
                    showToast(map.get("message").toString());
                }
                // The container is made visible once any response arrives, whether or not it
                // succeeded.
                evaluateContainer.setVisibility(View.VISIBLE);
            }
        });
        httpRequestTask.execute(ApiConstants.SERVICE_EVALUATE_DETAIL, map);
    }

    /**
     * 确定星级
     */
    private void showRating() {
        // Checks the first N star buttons for a rating of N, unchecks the rest and writes N back
        // to rating; a number outside 0 to 5 matches no case and changes nothing, and non-numeric
        // text makes parseInt throw NumberFormatException. The star flags are left as they are.
        switch (Integer.parseInt(rating)) {
            case 0:
                starOneButton.setChecked(false);
                starTwoButton.setChecked(false);
                starThreeButton.setChecked(false);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                rating = "0";
                break;
            case 1:
                starOneButton.setChecked(true);
                starTwoButton.setChecked(false);
                starThreeButton.setChecked(false);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                rating = "1";
                break;
            case 2:
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(false);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                rating = "2";
                break;
            case 3:
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                rating = "3";
                break;
            case 4:
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(true);
                starFiveButton.setChecked(false);
                rating = "4";
                break;
            case 5:
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(true);
                starFiveButton.setChecked(true);
                rating = "5";
                break;

        }
    }

    /**
     * 确定优点
     */
    private void showPraise() {
        // Each code digit found anywhere in praiseContent checks its button and flag, so order
        // does not matter: "31" and "13" both mark on time and neat. Nothing is unchecked here, so
        // any reset is up to the caller.
        if (praiseContent.contains("1")) {
            onTimeButton.setChecked(true);
            onTimeChecked = true;
        }
        if (praiseContent.contains("2")) {
            friendlyButton.setChecked(true);
            friendlyChecked = true;
        }
        if (praiseContent.contains("3")) {
            neatButton.setChecked(true);
            neatChecked = true;
        }
        if (praiseContent.contains("4")) {
            knowMapButton.setChecked(true);
            knowMapChecked = true;
        }
        if (praiseContent.contains("5")) {
            skilledButton.setChecked(true);
            skilledChecked = true;
        }

    }


    @Override
    public void onClick(View v) {
        // Stars pass their position 1 to 5 to selectStar; each praise case flips its own flag and
        // button together.
        switch (v.getId()) {
            //提交评价
            case R.id.submit:
                submitEvaluate();
                break;
            //联系司机
            case R.id.evaluate_contact_driver:
                callDriver();
                break;
            //评价星级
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
            //选择优点
            case R.id.car_easy_evaluate_know_map_entity:
                // When the flag is set, the button is unchecked explicitly, since the click itself
                // left the checked RadioButton checked.
                if (knowMapChecked) {
                    knowMapButton.setChecked(false);
                    knowMapChecked = false;
                } else {
                    knowMapButton.setChecked(true);
                    knowMapChecked = true;
                }
                break;
            case R.id.car_easy_evaluate_on_time_entity:
                if (onTimeChecked) {
                    onTimeButton.setChecked(false);
                    onTimeChecked = false;
                } else {
                    onTimeButton.setChecked(true);
                    onTimeChecked = true;
                }
                System.out.println(onTimeChecked);
                break;
            case R.id.car_easy_evaluate_neat_entity:
                if (neatChecked) {
                    neatButton.setChecked(false);
                    neatChecked = false;
                } else {
                    neatButton.setChecked(true);
                    neatChecked = true;
                }
                break;
            case R.id.car_easy_evaluate_skilled_entity:
                if (skilledChecked) {
                    skilledButton.setChecked(false);
                    skilledChecked = false;
                } else {
                    skilledButton.setChecked(true);
                    skilledChecked = true;
                }
                break;
            case R.id.car_easy_evaluate_friendly_entity:
                if (friendlyChecked) {
                    friendlyButton.setChecked(false);
                    friendlyChecked = false;
                } else {
                    friendlyButton.setChecked(true);
                    friendlyChecked = true;
                }
                break;
        }
    }

    /**
     * 选择星级
     */
    private void selectStar(int index) {
        // Clicking an unlit star lights it and every star before it, giving a rating equal to its
        // position; clicking a lit star drops the rating to one below it. E.g. with four stars
        // lit, clicking star 2 sets the rating to 1 and clicking star 5 sets it to 5.
        if (index == 1) {
            if (starOneChecked) {
                starOneButton.setChecked(false);
                starTwoButton.setChecked(false);
                starThreeButton.setChecked(false);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                starOneChecked = false;
                starTwoChecked = false;
                starThreeChecked = false;
                starFourChecked = false;
                starFiveChecked = false;
                rating = "0";
            } else {
                starOneButton.setChecked(true);
                starTwoButton.setChecked(false);
                starThreeButton.setChecked(false);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                starOneChecked = true;
                starTwoChecked = false;
                starThreeChecked = false;
                starFourChecked = false;
                starFiveChecked = false;
                rating = "1";
            }
        }
        // The index is tested with separate ifs, so exactly one block runs for 1 to 5 and none
        // runs for any other value.
        if (index == 2) {
            if (starTwoChecked) {
                starOneButton.setChecked(true);
                starTwoButton.setChecked(false);
                starThreeButton.setChecked(false);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                starOneChecked = true;
                starTwoChecked = false;
                starThreeChecked = false;
                starFourChecked = false;
                starFiveChecked = false;
                rating = "1";
            } else {
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(false);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                starOneChecked = true;
                starTwoChecked = true;
                starThreeChecked = false;
                starFourChecked = false;
                starFiveChecked = false;
                rating = "2";
            }
        }
        if (index == 3) {
            if (starThreeChecked) {
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(false);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                starOneChecked = true;
                starTwoChecked = true;
                starThreeChecked = false;
                starFourChecked = false;
                starFiveChecked = false;
                rating = "2";
            } else {
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                starOneChecked = true;
                starTwoChecked = true;
                starThreeChecked = true;
                starFourChecked = false;
                starFiveChecked = false;
                rating = "3";
            }
        }
        if (index == 4) {
            if (starFourChecked) {
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                starOneChecked = true;
                starTwoChecked = true;
                starThreeChecked = true;
                starFourChecked = false;
                starFiveChecked = false;
                rating = "3";
            } else {
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(true);
                starFiveButton.setChecked(false);
                starOneChecked = true;
                starTwoChecked = true;
                starThreeChecked = true;
                starFourChecked = true;
                starFiveChecked = false;
                rating = "4";
            }
        }
        if (index == 5) {
            if (starFiveChecked) {
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(true);
                starFiveButton.setChecked(false);
                starOneChecked = true;
                starTwoChecked = true;
                starThreeChecked = true;
                starFourChecked = true;
                starFiveChecked = false;
                rating = "4";
            } else {
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(true);
                starFiveButton.setChecked(true);
                starOneChecked = true;
                starTwoChecked = true;
                starThreeChecked = true;
                starFourChecked = true;
                starFiveChecked = true;
                rating = "5";
            }
        }
    }

    /**
     * 提交评价
     */
    private void submitEvaluate() {
        // The typed text is sent as it is, including when it is empty.
        final String contentEdit = contentEditText.getText().toString();
        // A rating of "0" blocks submission with a prompt; praises and text are optional.
        if (rating.equals("0")) {
            showToast(getResources().getString(R.string.driver_evaluate));
        } else {
            // praiseContent is rebuilt from the flags, in order from 1 to 5.
            praiseContent = "";
            // E.g. with on time and skilled checked the rebuilt value is "15".
            if (onTimeChecked) {
                praiseContent += "1";
            }
            if (friendlyChecked) {
                praiseContent += "2";
            }
            if (neatChecked) {
                praiseContent += "3";
            }
            if (knowMapChecked) {
                praiseContent += "4";
            }
            if (skilledChecked) {
                praiseContent += "5";
            }

            // The submit request repeats the order number and driver id used by the detail fetch,
            // and adds praise codes, star level and text.
            Map<String, String> map = new HashMap<String, String>();
            map.put("sn", serviceSn);
            map.put("driverid", selectedDriverId);
            System.out.println("driver_id" + selectedDriverId);
            System.out.println("sn" + serviceSn);
            map.put("praiseContent", praiseContent);
            map.put("level", rating);
            map.put("content", contentEdit);
            HttpRequestTask httpRequestTask = new HttpRequestTask(ServiceEvaluateDetailActivity.this, null);
            httpRequestTask.setRequestMode(0);
            httpRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> map, Map<String, String> header) {
                    // The server message is shown whatever the result; only on success is the
                    // broadcast sent and the page closed, so a failure leaves the form in place
                    // for another try.
                    showToast(map.get("message").toString());

                    if (map.get("result").toString().equals("success")) {
                        // Announces the finished evaluation to any receiver registered for this
                        // fixed action.
                        Intent intent = new Intent("com.zkml.careasyapp.pingjiafinish");
                        sendBroadcast(intent);

                        finish();
                    }
                }
            });
            httpRequestTask.execute(ApiConstants.SERVICE_EVALUATE_SUBMIT, map);
        }
    }

    private void callDriver() {
        // ACTION_DIAL opens the dialer with the selected driver's number filled in but does not
        // place the call; an empty phone gives a bare "tel:" URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectedDriverPhone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
