/*
 * Lists pending private-car tasks in the shared task-row layout. Each row has one button that
 * opens PrivateCarTaskExxecuteActivity for that task. The button text shows whether the task has
 * started, but both labels open the same page, which gets the whole task bean as a serializable
 * extra under "taskBean".
 */
package com.obvoto.careasy.adapter.applycar.privatecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.privatecar.PrivateCarTaskExxecuteActivity;
import com.obvoto.careasy.bean.DriverTaskBean;

import java.util.List;

/**
 * 私车公用的待执行任务: 单号、车牌、用车时间、上下车地点; "执行任务"打开任务执行页
 */
public class DriverTaskAdapter extends BaseAdapter {

    private Context context;
    private List<DriverTaskBean> list;

    public DriverTaskAdapter(Context context, List<DriverTaskBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the layout's own size rules
            // apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_private_task_item, parent, false);
        }
        final DriverTaskBean task = list.get(position);
        ((TextView) convertView.findViewById(R.id.sn)).setText(task.getSn());
        ((TextView) convertView.findViewById(R.id.carno)).setText(task.getCarno());
        ((TextView) convertView.findViewById(R.id.starttime)).setText(task.getStartusecartime());
        ((TextView) convertView.findViewById(R.id.uplocation)).setText(task.getUplocation());
        ((TextView) convertView.findViewById(R.id.downlocation)).setText(task.getDownlocation());
        Button run = (Button) convertView.findViewById(R.id.btn_run);
        // A status of "start" shows the end label, and any other value, including null, shows the
        // run label. Calling equals on the literal avoids failing on a null status.
        run.setText("start".equals(task.getStatus()) ? "结束任务" : "执行任务");
        // The listener is reset on every bind, so a recycled row opens its current task and not
        // the one it showed before.
        run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("taskBean", task);
                Intent intent = new Intent(context, PrivateCarTaskExxecuteActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
