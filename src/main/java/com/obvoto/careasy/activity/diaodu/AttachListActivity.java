/*
 * Shows a list of attachment records handed over by another screen. start() packs the list into
 * the launch intent as a serializable extra under "taskPOJOList". onCreate inflates the layout,
 * installs a custom action bar with a title and a back button, looks up the sticky-header list,
 * and then reads the extra back into an AttachAdapter. initViews must run before readIntent,
 * because setupAdapter writes to the listView field.
 */
package com.obvoto.careasy.activity.diaodu;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.AttachAdapter;
import com.obvoto.careasy.bean.GWApplyFileBean;
import com.obvoto.careasy.view.stickylistview.StickyListHeadersListView;

import java.io.Serializable;
import java.util.List;

/**
 * 附件查看
 */

public class AttachListActivity extends BaseActivity {

    private StickyListHeadersListView listView;

    /**
     * The cast to Serializable requires the caller's List implementation to be serializable, such
     * as an ArrayList; any other list makes the cast throw ClassCastException.
     */
    public static void start(Context context, List<GWApplyFileBean> taskPOJOList) {
        Intent intent = new Intent(context, AttachListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("taskPOJOList", (Serializable) taskPOJOList);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_attch_list);
        setupActionBar();
        initViews();
        readIntent();
    }

    private void setupActionBar() {
        //actionbar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.action_bar_back_title);
            TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            title.setText(getResources().getString(R.string.accessory));
            Button back_btn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            back_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // With DISPLAY_SHOW_CUSTOM as the only option, the default title and home views are
            // hidden, so only the inflated custom view shows.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private void initViews() {
        listView = (StickyListHeadersListView) findViewById(R.id.list);
    }

    /**
     * If the intent or its extras are missing, no adapter is set and the list stays empty.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The key must match the one written in start(); a missing key yields null, which
                // is passed to the adapter as is.
                List<GWApplyFileBean> taskPOJOList = (List<GWApplyFileBean>) bundle.getSerializable("taskPOJOList");
                setupAdapter(taskPOJOList);
            }
        }
    }

    private void setupAdapter(List<GWApplyFileBean> list) {
        AttachAdapter adapter = new AttachAdapter(this,list);
        listView.setAdapter(adapter);
    }
}
