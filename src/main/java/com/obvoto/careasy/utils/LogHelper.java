package com.obvoto.careasy.utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.bean.WeiBaoHistoryBean;

import java.util.List;

/**
 * 详情页底部的流转记录(ll_log): 每条一行, 内容、操作人、意见与时间
 */
public class LogHelper {

    private Activity activity;
    private LinearLayout container;

    public void init(Activity activity) {
        this.activity = activity;
        container = (LinearLayout) activity.findViewById(R.id.ll_log);
    }

    public void showLogs(String json) {
        container.removeAllViews();
        List<WeiBaoHistoryBean> logs = JsonUtils.fromJson(json, new TypeToken<List<WeiBaoHistoryBean>>() {
        });
        container.setVisibility(logs == null || logs.isEmpty() ? View.GONE : View.VISIBLE);
        if (logs == null) {
            return;
        }
        for (WeiBaoHistoryBean log : logs) {
            View row = View.inflate(activity, R.layout.car_easy_order_record_item, null);
            ((TextView) row.findViewById(R.id.tv_content)).setText(log.getContent());
            ((TextView) row.findViewById(R.id.tv_user)).setText(log.getAddRealName());
            ((TextView) row.findViewById(R.id.tv_note)).setText(log.getNote());
            ((TextView) row.findViewById(R.id.tv_time)).setText(log.getDateCreated());
            container.addView(row);
        }
    }
}
