/*
 * Review and approval list of maintenance orders. row hands the six display fields to
 * OrderRowAdapter. open fills the intent for a tapped order: it picks the approval or review
 * screen, passes the can-handle flag and, when a task list was given, adds the matching task id.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.content.Intent;

import com.obvoto.careasy.activity.maintenance.ShenHeActivity;
import com.obvoto.careasy.activity.maintenance.ShenPiActivity;
import com.obvoto.careasy.bean.weibaobean.HasShenPi;
import com.obvoto.careasy.bean.weibaobean.TaskMapBean;

import java.util.List;

/**
 * 待审核/待审批(及已办)的维保单; isShenPi 决定打开审批页还是审核页, flag 为能否办理(带上该单的任务 id)
 */
public class ShenHeListAdapter extends OrderRowAdapter<HasShenPi> {

    private final boolean isShenPi;
    private final List<TaskMapBean> tasks;
    private final boolean flag;

    public ShenHeListAdapter(Context context, List<HasShenPi> list, boolean isShenPi, List<TaskMapBean> tasks, boolean flag) {
        super(context, list);
        this.isShenPi = isShenPi;
        this.tasks = tasks;
        this.flag = flag;
    }

    public ShenHeListAdapter(Context context, List<HasShenPi> list, boolean isShenPi, boolean flag) {
        this(context, list, isShenPi, null, flag);
    }

    @Override
    String[] row(HasShenPi b) {
        // The field order matches the other OrderRowAdapter subclasses here: sn, status, car
        // number, content, creation date, apply id.
        return new String[]{b.getSn(), b.getStatus(), b.getCarno(), b.getContent(), b.getDate_created(), b.getApply_id()};
    }

    @Override
    void open(HasShenPi item, Intent intent) {
        intent.setClass(context, isShenPi ? ShenPiActivity.class : ShenHeActivity.class);
        intent.putExtra("flag", flag);
        if (tasks != null) {
            for (TaskMapBean task : tasks) {
                // The loop has no break, so when several tasks share the apply id the last one's
                // task id wins. A null apply id or no match adds no taskid extra.
                if (item.getApply_id() != null && item.getApply_id().equals(task.getApply_id())) {
                    intent.putExtra("taskid", task.getTask_id());
                }
            }
        }
    }
}
