/*
 * Shows a rating sheet pinned to the bottom of the screen, where the user picks a star count,
 * optional tags and text, then submits an evaluation for an application id. start passes applyId,
 * the company name and an existing score as extras. onCreate reads them, wires the views, hides
 * the text box and submit button, builds five StarBean keys and requests the tag lists for each
 * star into starContents. Each star change updates the label, starName and the tag grid. Submit
 * joins the text and checked tags with commas and posts them; on success it broadcasts a
 * WeiBaoEvaluateEvent and closes.
 */
package com.obvoto.careasy.weibao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.EvaluateInfoGridView;
import com.obvoto.careasy.view.StarRatingView;
import com.obvoto.careasy.view.btn.BigButton;
import com.obvoto.careasy.weibao.bean.StarBean;
import com.obvoto.careasy.weibao.bean.WeiBaoEvaluateEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class WeiBaoEvaluateActivity extends BaseActivity {

    private ScrollView scrollView;
    private StarRatingView starRating;
    private TextView correspondingStarText;
    private BigButton submitButton;
    private EvaluateInfoGridView tagGrid;
    private ContainsEmojiEditText contentEdit;
    /**
     * The star count as a string; it stays null until one or more stars are chosen.
     */
    private String levelStar;
    private String applyId;

    private List<EvaluateInfoGridView.EvaluateInfo> tagItems = new ArrayList<>();
    /**
     * Key of the chosen star's bean, so 3 stars gives "threeStarContent". It is empty when the
     * count is out of range, which blocks submit.
     */
    private String starName;
    /**
     * Indexed by star count minus one, so entry 0 labels one star and entry 4 labels five.
     */
    private int[] starLabelIds = new int[]{R.string.corresponding_info_star_1, R.string.corresponding_info_star_2, R.string.corresponding_info_star_3, R.string.corresponding_info_star_4, R.string.corresponding_info_star_5};
    /**
     * Keys into the server's star content map; initStars copies them into starBeans in this order.
     */
    private String[] starKeys = new String[]{"oneStarContent", "twoStarContent", "threeStarContent", "fourStarContent", "fiveStarContent"};
    /**
     * Maps each star key to a JSON array text of tags. It is null until loadStarContents returns,
     * so a star tap before then leaves the grid empty.
     */
    private Map<String, Object> starContents;
    private List<StarBean> starBeans = new ArrayList<>();
    private String companyName;
    private String starScore;

    public static void start(Context context, String applyId, String companyName, String evaluateStar) {
        Intent intent = new Intent(context, WeiBaoEvaluateActivity.class);
        intent.putExtra("applyId", applyId);
        intent.putExtra("companyName", companyName);
        intent.putExtra("evaluateStar", evaluateStar);
        context.startActivity(intent);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            applyId = intent.getStringExtra("applyId");
            companyName = intent.getStringExtra("companyName");
            starScore = intent.getStringExtra("evaluateStar");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because window features must be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        defaultWindowStyle = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_re_weibao_evaluate);
        readIntent();
        initViews();
        // Posted so the scroll runs after the pending layout pass and the scroll view starts at
        // its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        resetViews();

        initStars();


    }

    private void resetViews() {
        starRating.setVisibility(View.VISIBLE);
        contentEdit.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Removes decor padding, sets width to -1 (MATCH_PARENT) and wraps the height, and pins the
     * window to the bottom so the activity appears as a bottom sheet.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = -1;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//-2
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }


    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ImageView exit = (ImageView) findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                WeiBaoEvaluateActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_company)).setText(companyName);
        ((TextView) findViewById(R.id.tv_star_score)).setText(starScore);

        correspondingStarText = (TextView) findViewById(R.id.correspondingStar);
        starRating = (StarRatingView) findViewById(R.id.starRatingView);
        starRating.setStarNumberInterface(new StarRatingView.StarNumberListener() {
            @Override
            public void onStarNumberChanged(int num) {
                // Zero stars shows the prompt text in colour c9 and leaves the inputs as they are.
                // One to five stars sets levelStar and the matching label, and reveals the input
                // views.
                if (num - 1 < 0) {
                    correspondingStarText.setText(getString(R.string.corresponding_info_star_0_weibao));
                    correspondingStarText.setTextColor(getResources().getColor(R.color.c9));
                } else {
                    levelStar = String.valueOf(num);
                    correspondingStarText.setTextColor(getResources().getColor(R.color.c4));
                    correspondingStarText.setText(getString(starLabelIds[num - 1]));
                    showInputViews();
                }
                // Both calls run for every count, so zero stars clears starName and empties the
                // tags.
                updateStarName(num);
                loadTagsForStar(num);

            }
        });

        tagGrid = (EvaluateInfoGridView) findViewById(R.id.evaluateInfoGridView);

        tagGrid.setAdapter(tagItems);

        contentEdit = (ContainsEmojiEditText) findViewById(R.id.containsEmojiEditText);
        submitButton = (BigButton) findViewById(R.id.login_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvaluate();
            }
        });
    }

    /**
     * Rebuilds the tags for a star count: the star's key selects a JSON array in starContents, and
     * each string becomes an unchecked item. An out-of-range count or missing contents leave the
     * list empty, and a parse failure shows a data error toast.
     */
    private void loadTagsForStar(int num) {


        //切换星数后更新标签
        tagItems.clear();
        if (starContents != null && starBeans != null && num - 1 >= 0 && num - 1 < starBeans.size()) {
            String s = starBeans.get(num - 1).getName();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(starContents.get(s).toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    String o = (String) jsonArray.get(i);
                    EvaluateInfoGridView.EvaluateInfo evaluateInfo = new EvaluateInfoGridView.EvaluateInfo();
                    evaluateInfo.setText(o);
                    evaluateInfo.setChecked(false);
                    tagItems.add(evaluateInfo);
                }

            } catch (Exception e) {
                e.printStackTrace();
                showToastRes(R.string.dataerror1);
            }

        }
        // The refresh runs even when nothing was loaded, so the grid drops the previous tags.
        tagGrid.refresh();
        tagGrid.setClickable(true);

    }

    private void updateStarName(int num) {
        if (starBeans != null && num - 1 >= 0 && num - 1 < starBeans.size()) {
            starName = starBeans.get(num - 1).getName();
        } else {
            starName = "";
        }

    }

    private void showInputViews() {
        contentEdit.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        tagGrid.setVisibility(View.VISIBLE);
        tagGrid.setClickable(true);
        starRating.setStarClickable(true);
    }


    /**
     * Keys must be in star order, because star n reads starBeans at index n minus one.
     */
    private void initStars() {
        for (int i = 0; i < starKeys.length; i++) {
            StarBean starBean = new StarBean();
            starBean.setName(starKeys[i]);
            starBeans.add(starBean);

        }
        loadStarContents();


    }

    /**
     * Reads the response's model, then its evaluationStarContentDTO string, into starContents,
     * which loadTagsForStar uses later.
     */
    private void loadStarContents() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
        httpRequestTask.setRequestMode(0);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> others) {
                String model = (String) result.get("model");
                Map<String, Object> map = JsonUtils.jsonToMap(model);
                String mapData = (String) map.get("evaluationStarContentDTO");
                starContents = JsonUtils.jsonToMap(mapData);

            }
        });
        httpRequestTask.execute(ApiConstants.EVALUATE_STAR_CONTENT);
    }

    /**
     * Requires a chosen star. The typed text is trimmed and each checked tag is appended, with a
     * comma whenever the text so far is non-empty. For example, "good" with tags A and B gives
     * "good,A,B", and no text with A and B gives "A,B".
     */
    private void submitEvaluate() {
        if (TextUtils.isEmpty(starName) || "".equals(levelStar)) {
            showToastRes(R.string.had_not_evaluate_star);
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (tagItems != null && tagItems.size() != 0) {
            for (int i = 0; i < tagItems.size(); i++) {
                if (tagItems.get(i).isChecked()) {
                    if (!JsonUtils.isEmpty(content)) {
                        content += "," + tagItems.get(i).getText();
                    } else {
                        content += tagItems.get(i).getText();
                    }
                }
            }
        }


        Map<String, String> params = new HashMap<>();

        params.put("applyId", applyId);
        params.put("levelStar", levelStar);
        params.put("content", content);
        // Always sent with the fixed type FIRST.
        params.put("type", "FIRST");

        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
        httpRequestTask.setRequestMode(0);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> others) {
                String res = (String) result.get("result");
                String message = (String) result.get("message");
                // On success it posts the event for other subscribers, shows the server message as
                // a toast and closes. Any other result shows the message in a dialog.
                if (!TextUtils.isEmpty(res) && "success".equals(res)) {
                    EventBus.getDefault().post(new WeiBaoEvaluateEvent());
                    Toast.makeText(getApplicationContext(), message + "", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    DialogUtils.showDialog(WeiBaoEvaluateActivity.this, message + "");
                }

            }
        });
        httpRequestTask.execute(ApiConstants.SUBMIT_EVALUATE, params);

    }


}
