/*
 * Read-only pair linking an apply id to a task id; neither field has a setter.
 */
package com.obvoto.careasy.bean.weibaobean;

/**
 * 待办任务: 哪张维保单的哪个审核/审批任务
 */
public class TaskMapBean {

    private String apply_id;
    private String task_id;

    public String getApply_id() {
        return apply_id;
    }

    public String getTask_id() {
        return task_id;
    }
}
