/*
 * Carries one application record: its identifiers, applicant name and phone, creation time,
 * several status and flag values, a car object, and a list of per-organisation order entries.
 * Every scalar is held as a String, including the flags isBid and isHistory, so callers compare
 * text rather than booleans. Accessors store and return references directly, with no copying,
 * checks or defaults, so any field left unset reads back as null. Both the outer class and its
 * nested entry type implement Serializable, which Java serialization requires for the record and
 * for every entry in its list.
 */
package com.obvoto.careasy.weibao.bean;

import java.io.Serializable;
import java.util.List;

public class WeiBaoApplyOrderBean implements Serializable{

    /**
     * Stored and returned as the same reference. Java serialization of this bean also writes this
     * object, so it fails unless that object's class is serializable.
     */
    private ApplyCarDTOBean applyCarDTO;
    private String applyId;
    private String applyRealName;
    private String applySn;
    private String applyUserPhone;
    /**
     * checkStatus, signStatus and status are independent strings; setting one never changes
     * another.
     */
    private String checkStatus;
    private String dateCreated;
    private String signStatus;
    private String status;
    private String taskId;
    private String type;
    private String classify;
    /**
     * isBid and isHistory are text flags, so reading them means a string comparison, and null
     * means the value was never set.
     */
    private String isBid;
    private String isHistory;
    /**
     * The list is kept exactly as passed in, so changes a caller makes to it after
     * setApplyOrderList show up through getApplyOrderList. It may be null or empty, and code that
     * iterates it must handle both cases.
     */
    private List<ApplyOrderListBean> applyOrderList;

    public String getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(String isHistory) {
        this.isHistory = isHistory;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getIsBid() {
        return isBid;
    }

    public void setIsBid(String isBid) {
        this.isBid = isBid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public ApplyCarDTOBean getApplyCarDTO() {
        return applyCarDTO;
    }

    public void setApplyCarDTO(ApplyCarDTOBean applyCarDTO) {
        this.applyCarDTO = applyCarDTO;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getApplyRealName() {
        return applyRealName;
    }

    public void setApplyRealName(String applyRealName) {
        this.applyRealName = applyRealName;
    }

    public String getApplySn() {
        return applySn;
    }

    public void setApplySn(String applySn) {
        this.applySn = applySn;
    }

    public String getApplyUserPhone() {
        return applyUserPhone;
    }

    public void setApplyUserPhone(String applyUserPhone) {
        this.applyUserPhone = applyUserPhone;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that modify it change this record.
     */
    public List<ApplyOrderListBean> getApplyOrderList() {
        return applyOrderList;
    }

    public void setApplyOrderList(List<ApplyOrderListBean> applyOrderList) {
        this.applyOrderList = applyOrderList;
    }

    /**
     * Being a static nested class, an entry holds no reference to an enclosing record and can be
     * built, stored or serialized on its own. Its applyId is a separate field from the outer
     * applyId, and nothing here keeps the two equal.
     */
    public static class ApplyOrderListBean implements Serializable {

        private String applyId;
        private String applyOrderId;
        private String areaId;
        private String dateCreated;
        private String lastUpdated;
        /**
         * repairOrganId and repairOrganName are set separately; nothing here keeps the name
         * matching the id.
         */
        private String repairOrganId;
        private String repairOrganName;

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getPriceStatus() {
            return priceStatus;
        }

        public void setPriceStatus(String priceStatus) {
            this.priceStatus = priceStatus;
        }

        /**
         * score is text. Any numeric use needs the caller to parse it: for example,
         * Double.parseDouble("4.5") gives 4.5, but parsing null or "abc" throws.
         */
        private String score;
        private String priceStatus;

        /**
         * win and priceStatus are also strings, so checks on them are string comparisons, and null
         * means unset.
         */
        private String win;

        public String getWin() {
            return win;
        }

        public void setWin(String win) {
            this.win = win;
        }

        public String getApplyId() {
            return applyId;
        }

        public void setApplyId(String applyId) {
            this.applyId = applyId;
        }

        public String getApplyOrderId() {
            return applyOrderId;
        }

        public void setApplyOrderId(String applyOrderId) {
            this.applyOrderId = applyOrderId;
        }

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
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

        public String getRepairOrganId() {
            return repairOrganId;
        }

        public void setRepairOrganId(String repairOrganId) {
            this.repairOrganId = repairOrganId;
        }

        public String getRepairOrganName() {
            return repairOrganName;
        }

        public void setRepairOrganName(String repairOrganName) {
            this.repairOrganName = repairOrganName;
        }
    }
}
