/*
 * Lists bid items passed in the intent, lets the user choose at most one, and submits that item's
 * applyId and applyOrderId to the bid submit URL. start packs the serial number, finished flag and
 * item list into a Bundle. onCreate binds the views, then readIntent unpacks the extras and builds
 * the action bar and adapter. A successful submit posts a WeiBaoBidFinishEvent and finishes; any
 * instance subscribed to that event finishes when it arrives.
 */
package com.obvoto.careasy.weibao.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.TextFormatUtils;
import com.obvoto.careasy.utils.ToastUtils;
import com.obvoto.careasy.view.btn.BigButton;
import com.obvoto.careasy.weibao.adapter.WeiBaoBidAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoBidBean;
import com.obvoto.careasy.weibao.bean.WeiBaoBidFinishEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeiBaoBidActivity extends BaseActivity {

    @Bind(R.id.ll_sn)
    LinearLayout llSn;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.submit)
    BigButton submit;
    @Bind(R.id.tv_sn)
    TextView tvSn;
    /**
     * The adapter holds this same list, so flipping choosed flags and calling notifyDataSetChanged
     * redraws the selection.
     */
    private List<WeiBaoBidBean> bidItems = new ArrayList<>();
    private WeiBaoBidAdapter adapter;
    /**
     * When true, the title reads bid_finished and the submit button is hidden.
     */
    private boolean finished;
    private String applyId;
    private String applyOrderId;
    private String applySn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_re_weibao_bid);
        ButterKnife.bind(this);
        readIntent();
        setListClickListener();
        // onDestroy unregisters, so events stop reaching a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because the subscription is sticky, an event sent with postSticky before registration also
     * closes the activity as soon as it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveEvent(WeiBaoBidFinishEvent event) {
        finish();
    }

    private void setListClickListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bidItems == null || bidItems.size() == 0) {
                    return;
                }
                // Single choice: with items A, B, C and B chosen, tapping C clears A and B and
                // sets C, taking C's ids; tapping C again clears it and empties applyId, so submit
                // then shows the choose-a-factory toast.
                for (int i = 0; i < bidItems.size(); i++) {
                    if (i == position) {
                        bidItems.get(i).setChoosed(!bidItems.get(i).isChoosed());
                        if (bidItems.get(i).isChoosed()) {
                            applyId = bidItems.get(i).getApplyId();
                            applyOrderId = bidItems.get(i).getApplyOrderId();
                        }else {
                            applyId="";
                            applyOrderId = "";
                        }
                    } else {
                        bidItems.get(i).setChoosed(false);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void readIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            applySn = extras.getString("applySn");
            if(JsonUtils.isEmpty(applySn)){
                tvSn.setText("");
            }else {
                tvSn.setText(getString(R.string.snno) + TextFormatUtils.format(applySn));
            }

            finished = extras.getBoolean("isFinish");
            // The items are added to bidItems, the list later given to the adapter.
            bidItems.addAll((List<WeiBaoBidBean>) extras.getSerializable("bidItems"));
        }
        // Both setup calls run even without extras; finished then stays false and submit stays
        // visible.
        setupActionBar();
        setupAdapter();
    }

    private void setupAdapter() {
        // With no items the adapter stays null, which is why the click listener checks it first.
        if (bidItems != null && bidItems.size() != 0) {
            adapter = new WeiBaoBidAdapter(this, bidItems, finished);
            lv.setAdapter(adapter);
        }
    }

    public static void start(Context context, String applySn, boolean isFinish, List<WeiBaoBidBean> bidItems) {
        Intent intent = new Intent(context, WeiBaoBidActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("applySn", applySn);
        bundle.putBoolean("isFinish", isFinish);
        // The list is stored as a Serializable, so its runtime type and its elements must be
        // serializable.
        bundle.putSerializable("bidItems", (Serializable) bidItems);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 创建ActionBar
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            /*** 创建ActionBar */
            actionBar.setCustomView(R.layout.action_bar_back_title);
            // The title, divider and back button are looked up inside the custom bar view set just
            // above.
            TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            if (finished) {
                title.setText(getResources().getString(R.string.bid_finished));
                submit.setVisibility(View.GONE);
            }else {
                title.setText(getResources().getString(R.string.bid_ing));
                submit.setVisibility(View.VISIBLE);
            }
            View dividerView = actionBar.getCustomView().findViewById(R.id.divider);
            dividerView.setVisibility(View.GONE);
            Button back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            /*** 将ActionBar显示出来 */
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    @OnClick(R.id.submit)
    public void onClick() {
        // applyId is empty until an item is chosen and again after it is deselected.
        if (!JsonUtils.isEmpty(applyId)){
            HttpRequestTask requestTask = new HttpRequestTask(this, null);
            Map<String, String> parmas = new HashMap<>();
            parmas.put("applyId", applyId);
            parmas.put("applyOrderId", applyOrderId);
            // onceAgainQuote is always sent as NO from this screen.
            parmas.put("onceAgainQuote","NO");
            requestTask.setMode(0);
            requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> response, Map<String, String> headers) {
                    try {
                        String result = (String) response.get("result");
                        String message = (String) response.get("message");
                        ToastUtils.getInstance().show(WeiBaoBidActivity.this, message);
                        // The server message is shown whatever the result; a missing result
                        // throws, is caught below and shows the system error toast instead.
                        if (result.equals("success")){
                            WeiBaoBidFinishEvent event = new WeiBaoBidFinishEvent();
                            event.setPosition(1);
                            // This instance also receives the event through onReceiveEvent, since
                            // it is registered.
                            EventBus.getDefault().post(event);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.getInstance().show(WeiBaoBidActivity.this, getString(R.string.system_error));
                    }
                }
            });
            requestTask.execute(ApiConstants.BID_SUBMIT_URL, parmas);
        }else {
            showToast(R.string.pleasechoosefactory);
        }
    }
}
