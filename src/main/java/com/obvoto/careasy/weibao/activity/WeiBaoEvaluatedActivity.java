/*
 * Shows the evaluation recorded for one application and the replies made to it, in a window docked
 * to the bottom of the screen. `start` passes three strings as extras, and `onCreate` copies them
 * into fields before building the views. The company name and star text are drawn from those
 * fields, and the apply id is posted to the evaluation-detail endpoint. The response callback
 * fills the reply text, the star widget and the reply list. When no evaluation object comes back,
 * it locks the star widget instead.
 */
package com.obvoto.careasy.weibao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.TextFormatUtils;
import com.obvoto.careasy.view.EvaluateInfoGridView.EvaluateInfo;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.StarRatingView;
import com.obvoto.careasy.weibao.adapter.WeiBaoReplyAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoReplyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论页面
 */
public class WeiBaoEvaluatedActivity extends BaseActivity {

    /**
     * Row-per-reply list bound to a `WeiBaoReplyAdapter` once the detail response arrives; hidden
     * when the reply list is empty.
     */
    private NoScrollListView evaluationListView;
    private StarRatingView starRatingView;
    private TextView correspondingStarView;
    /**
     * Label resources for ratings 1 to 5, indexed by star count minus one; a count of 0 uses a
     * separate resource instead.
     */
    private int[] starLabelIds = {
            R.string.corresponding_info_star_1,
            R.string.corresponding_info_star_2,
            R.string.corresponding_info_star_3,
            R.string.corresponding_info_star_4,
            R.string.corresponding_info_star_5};

    private ScrollView scrollView;

    private TextView replyView;
    private String applyId;
    private String companyName;
    private String evaluateStar;

    /**
     * The extra keys written here must match those read back in `loadIntentExtras`; all three
     * values travel as strings, including the star score.
     */
    public static void start(Context context, String applyId, String companyName, String evaluateStar) {
        Intent intent = new Intent(context, WeiBaoEvaluatedActivity.class);
        intent.putExtra("applyId", applyId);
        intent.putExtra("companyName", companyName);
        intent.putExtra("evaluateStar", evaluateStar);
        context.startActivity(intent);
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        // With no intent the three fields stay null, so the views show no text and the request is
        // sent with a null apply id.
        if (intent != null) {
            applyId = intent.getStringExtra("applyId");
            companyName = intent.getStringExtra("companyName");
            evaluateStar = intent.getStringExtra("evaluateStar");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `requestWindowFeature` only takes effect before content is set, so it has to run ahead
        // of `setContentView`, and here ahead of `super.onCreate` too.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        showTitle = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_re_weibao_evaluated);
        // Must run before `initViews`, which copies `companyName` and `evaluateStar` into text
        // views.
        loadIntentExtras();
        initViews();
        // Posting defers the scroll until the view has been laid out, so the page opens at its top
        // rather than wherever focus placed it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        loadEvaluation();
    }

    private List<EvaluateInfo> evaluateInfoList = new ArrayList<EvaluateInfo>();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = WeiBaoEvaluatedActivity.this.getWindow();
        View decorView = window.getDecorView();
        // Clearing decor padding and setting full width, wrapped height and bottom gravity makes
        // the window span the screen edge to edge and sit at the bottom, sized to its content.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ImageView exit = (ImageView) findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView companyName = (TextView) findViewById(R.id.tv_company);
        TextView starScore = (TextView) findViewById(R.id.tv_star_score);
        companyName.setText(this.companyName);
        starScore.setText(this.evaluateStar);

        correspondingStarView = (TextView) findViewById(R.id.correspondingStar);
        starRatingView = (StarRatingView) findViewById(R.id.starRatingView);
        starRatingView.setStarNumberInterface(new StarRatingView.StarNumberListener() {
            @Override
            public void onStarNumberChanged(int starNumber) {
                // A count of 0 falls in this branch and gets the grey-style empty label; for 1 to
                // 5 the count is shifted to a zero-based index. For example, 3 stars reads
                // `starLabelIds[2]`, which is `corresponding_info_star_3`.
                if(starNumber -1 < 0){
                    correspondingStarView.setText(getString(R.string.corresponding_info_star_0_weibao));
                    correspondingStarView.setTextColor(getResources().getColor(R.color.c9));
                }else{
                    correspondingStarView.setTextColor(getResources().getColor(R.color.c4));
                    correspondingStarView.setText(getString(starLabelIds[starNumber - 1]));
                }
            }
        });

        replyView = (TextView) findViewById(R.id.tv_reply);

        evaluationListView = (NoScrollListView) findViewById(R.id.listview_eva);
    }

    private void loadEvaluation() {
        Map<String, String> param = new HashMap<>();
        param.put("applyId", applyId);

        HttpRequestTask task = new HttpRequestTask(WeiBaoEvaluatedActivity.this, null);
        task.setMode(0);
        task.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> mapResult, Map<String, String> headers) {
                try {
                    // `toString()` on a missing key throws a NullPointerException, which lands in
                    // the catch below and shows the data-exception message.
                    String result = mapResult.get("result").toString();
                    if ("success".equals(result)) {
                        Map<String, Object> model = JsonUtils.toMap(mapResult.get("model").toString());
                        // The nested DTO arrives as a JSON string that needs a second parse; a
                        // non-string value here throws ClassCastException, also caught below.
                        Map<String, Object> evaluationMap = JsonUtils.toMap((String) model.get("applyEvaluationDTO"));
                        if (evaluationMap != null) {
                            String content = (String) evaluationMap.get("content");
                            if (!JsonUtils.isEmpty(content)) {
                                // Visibility follows whether the text is empty, but the text is
                                // still set either way through `TextFormatUtils.format`.
                                replyView.setVisibility(View.VISIBLE);
                            } else {
                                replyView.setVisibility(View.GONE);
                            }
                            replyView.setText(TextFormatUtils.format(content));
                            String levelStar = (String) evaluationMap.get("levelStar");
                            // The server's star level is passed one lower, so a `levelStar` of "4"
                            // becomes `setStarNum(3)`; a non-numeric or missing value throws and
                            // reaches the catch.
                            starRatingView.setStarNum(Integer.valueOf(levelStar) - 1);
                            TypeToken<List<WeiBaoReplyBean>> token = new TypeToken<List<WeiBaoReplyBean>>() {
                            };
                            String evaluationData = (String) evaluationMap.get("applyEvaluationList");
                            List<WeiBaoReplyBean> replyBeanList = JsonUtils.fromJson(evaluationData, token);
                            // A null or empty reply list hides the list view and leaves the
                            // callback early.
                            if (replyBeanList == null || replyBeanList.size() == 0) {
                                evaluationListView.setVisibility(View.GONE);
                                return;
                            } else {
                                evaluationListView.setVisibility(View.VISIBLE);
                                WeiBaoReplyAdapter adapter = new WeiBaoReplyAdapter(WeiBaoEvaluatedActivity.this, replyBeanList);
                                evaluationListView.setAdapter(adapter);
                            }
                        } else {
                            // Reached when the response has no evaluation; only the star widget is
                            // made non-clickable, and the reply view and list keep their layout
                            // state.
                            starRatingView.setStarClickable(false);
                        }
                    } else {
                        String message = mapResult.get("message").toString();
                        showMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessageRes(R.string.data_exception);
                }
            }
        });
        task.execute(ApiConstants.APPLY_EVALUATION_DETAIL, param);
    }

}
