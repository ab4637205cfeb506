package com.obvoto.careasy.refueling.main.adapter.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.refueling.main.bean.DetailsLogBean;

import java.util.List;

/**
 * 加油单处理进度：每条记录一步，按时间先后排列，序号从 1 开始
 */
public class LogAdapter extends BaseAdapter {

    private Context context;
    private List<DetailsLogBean> logs;

    public LogAdapter(Context context, List<DetailsLogBean> logs) {
        this.context = context;
        this.logs = logs;
    }

    @Override
    public int getCount() {
        return logs == null ? 0 : logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.car_easy_refueling_log_item, parent, false);
        DetailsLogBean log = logs.get(position);
        ((TextView) view.findViewById(R.id.log_step_tv)).setText(String.valueOf(position + 1));
        ((TextView) view.findViewById(R.id.log_content_tv)).setText(log.getContent());
        String operator = TextUtils.isEmpty(log.getOperatorName()) ? "" : log.getOperatorName();
        if (!TextUtils.isEmpty(log.getNote()) && !"null".equals(log.getNote())) {
            operator = operator + "  " + log.getNote();
        }
        ((TextView) view.findViewById(R.id.log_operator_tv)).setText(operator);
        ((TextView) view.findViewById(R.id.log_time_tv)).setText(log.getDateCreated());
        return view;
    }
}
