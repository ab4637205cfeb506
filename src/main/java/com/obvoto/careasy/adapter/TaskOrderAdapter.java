/*
 * Fills each row of the shared private-car task layout from a finished task through RowAdapter's
 * bind step. The constructor passes only the context, list and layout on to the base class.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.TaskBean;

import java.util.List;

/**
 * 私车公用的历史任务(已完成): 单号、车牌、用车时间、上下车地点和行驶里程
 */
public class TaskOrderAdapter extends RowAdapter<TaskBean> {

    public TaskOrderAdapter(Context context, List<TaskBean> list, String organId, String serverModel,
                            String areaId, String roleType, String majorFlag) {
        super(context, list, R.layout.car_easy_private_task_item);
    }

    @Override
    protected void bind(View row, TaskBean task) {
        ((TextView) row.findViewById(R.id.sn)).setText(task.getSn());
        ((TextView) row.findViewById(R.id.carno)).setText(task.getCarno());
        ((TextView) row.findViewById(R.id.starttime)).setText(task.getStartusetime() + " 至 " + task.getEndtime());
        ((TextView) row.findViewById(R.id.uplocation)).setText(task.getUpplace());
        ((TextView) row.findViewById(R.id.downlocation)).setText(task.getDownplace() + "  " + task.getTotalmile() + "公里");
        // The same layout carries the run button that DriverTaskAdapter uses for pending tasks;
        // here it is set to GONE so it takes no space.
        row.findViewById(R.id.btn_run).setVisibility(View.GONE);
    }
}
