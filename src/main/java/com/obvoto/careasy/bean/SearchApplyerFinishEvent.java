/*
 * Carries the applicant found by name search: department id and name, user id, real name, phone,
 * job number, duty and ID number. All are plain strings with a getter and setter each.
 */
package com.obvoto.careasy.bean;

/** 按姓名搜到并选中了申请人（EventBus 事件，选部门的页面收到后带着这个人返回）。 */
public class SearchApplyerFinishEvent {
    private String deptId;
    /**
     * Unlike SelectApplyerBottomBean, this class carries the department name as a flat field, so a
     * receiver needs no nested department object to read it.
     */
    private String deptName;
    private String userId;
    private String realName;
    private String phone;
    private String jobNo;
    private String duty;
    private String idcard;

    public String getDeptId() { return deptId; }
    public void setDeptId(String deptId) { this.deptId = deptId; }
    public String getDeptName() { return deptName; }
    public void setDeptName(String deptName) { this.deptName = deptName; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getJobNo() { return jobNo; }
    public void setJobNo(String jobNo) { this.jobNo = jobNo; }
    public String getDuty() { return duty; }
    public void setDuty(String duty) { this.duty = duty; }
    public String getIdcard() { return idcard; }
    public void setIdcard(String idcard) { this.idcard = idcard; }
}
