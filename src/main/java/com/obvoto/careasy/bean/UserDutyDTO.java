package com.obvoto.careasy.bean;

/**
 * Duty record kept as plain strings. hurryApplyTimes is text, not a number, so any count or limit
 * check must parse it and cope with null or non-numeric values.
 */
public class UserDutyDTO {

    private String userDutyId;
    private String organId;
    private String duty;
    private String hurryApplyTimes;
    private String dateCreated;
    private String lastUpdated;

    public String getUserDutyId() {
        return userDutyId;
    }

    public void setUserDutyId(String userDutyId) {
        this.userDutyId = userDutyId;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getHurryApplyTimes() {
        return hurryApplyTimes;
    }

    public void setHurryApplyTimes(String hurryApplyTimes) {
        this.hurryApplyTimes = hurryApplyTimes;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
