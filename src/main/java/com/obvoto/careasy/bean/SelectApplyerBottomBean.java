/*
 * Holds one candidate applicant: flat ids and personal fields, plus three nested objects, all
 * exposed through getters only.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 选申请人时列出的一个人：所在部门、姓名、电话、工号、职务和身份证号。 */
public class SelectApplyerBottomBean implements Serializable {
    private String deptId;
    private String userId;
    private String realName;
    private String phone;
    private String jobNo;
    private String duty;
    private String idcard;
    /**
     * The department name lives in the nested DeptBaseDTOBean rather than in a flat field. Reading
     * it takes getDeptBaseDTO().getDeptName(), which throws a NullPointerException if the nested
     * object is absent.
     */
    private DeptBaseDTOBean deptBaseDTO;
    private UserExtendDTO userExtendDTO;
    private UserDutyDTO userDutyDTO;

    public String getDeptId() { return deptId; }
    public String getUserId() { return userId; }
    public String getRealName() { return realName; }
    public String getPhone() { return phone; }
    public String getJobNo() { return jobNo; }
    public String getDuty() { return duty; }
    public String getIdcard() { return idcard; }
    public DeptBaseDTOBean getDeptBaseDTO() { return deptBaseDTO; }
    public UserExtendDTO getUserExtendDTO() { return userExtendDTO; }
    public UserDutyDTO getUserDutyDTO() { return userDutyDTO; }

    /** 所在部门。 */
    public static class DeptBaseDTOBean implements Serializable {
        private String deptName;

        public String getDeptName() { return deptName; }
    }
}
