/*
 * Mutable holder of a single job-number String, with a getter and setter.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 人员的扩展信息（工号）。 */
public class UserExtendDTO implements Serializable {
    private String jobNo;

    public String getJobNo() { return jobNo; }
    public void setJobNo(String jobNo) { this.jobNo = jobNo; }
}
