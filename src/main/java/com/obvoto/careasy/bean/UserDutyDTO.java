/*
 * Serializable holder for a single duty string with a plain getter and setter.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 人员的职务。 */
public class UserDutyDTO implements Serializable {
    private String duty;

    public String getDuty() { return duty; }
    public void setDuty(String duty) { this.duty = duty; }
}
