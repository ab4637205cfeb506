/*
 * Binds each log record to one timeline row. getView sets the step number from the list position
 * on top of whatever the parent's getView produced, and bind fills content, operator with an
 * optional note, and creation time.
 */
package com.obvoto.careasy.refueling.main.adapter.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.RowAdapter;
import com.obvoto.careasy.refueling.main.bean.DetailsLogBean;

import java.util.List;

/**
 * 加油单处理进度：每条记录一步，按时间先后排列，序号从 1 开始
 */
public class LogAdapter extends RowAdapter<DetailsLogBean> {

    public LogAdapter(Context context, List<DetailsLogBean> logs) {
        super(context, logs, R.layout.car_easy_refueling_log_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The step number is position + 1, so the first record shows 1; it follows list order, not
        // any field of the record.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.log_step_tv)).setText(String.valueOf(position + 1));
        return view;
    }

    @Override
    protected void bind(View view, DetailsLogBean log) {
        ((TextView) view.findViewById(R.id.log_content_tv)).setText(log.getContent());
        // A missing operator name becomes an empty string, so a note can be appended without a
        // leading null.
        String operator = TextUtils.isEmpty(log.getOperatorName()) ? "" : log.getOperatorName();
        // A note that is empty or the literal text "null" is skipped. Otherwise it follows the
        // operator after two spaces, e.g. operator "Admin" with note "ok" gives "Admin  ok".
        if (!TextUtils.isEmpty(log.getNote()) && !"null".equals(log.getNote())) {
            operator = operator + "  " + log.getNote();
        }
        ((TextView) view.findViewById(R.id.log_operator_tv)).setText(operator);
        ((TextView) view.findViewById(R.id.log_time_tv)).setText(log.getDateCreated());
    }
}
