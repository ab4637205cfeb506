/*
 * Carries one order record: ids for the application and its user, applicant name and phone, three
 * status values, type, creation time, one order-detail object and one car object. Unlike
 * WeiBaoApplyOrderBean, which keeps a list of order entries, this holds a single order-detail
 * reference that may be null. Every value is a String or a nested object, stored and returned as
 * given with no validation, so unset fields read as null. Both the outer class and its nested
 * detail class implement Serializable.
 */
package com.obvoto.careasy.weibao.bean;

import java.io.Serializable;

public class WeiBaoOrderBean implements Serializable{

    private String applyId;
    private String applySn;
    /**
     * applyUserId is a separate field from applicant name and phone, and nothing here links it to
     * those values.
     */
    private String applyUserId;
    private String applyRealName;
    private String applyUserPhone;
    /**
     * status, checkStatus and signStatus are three independent strings; setting one never changes
     * the others.
     */
    private String status;
    private String checkStatus;
    private String signStatus;
    private String type;
    private String dateCreated;
    /**
     * Holds one reference that may be null. Callers reading nested values such as cost must check
     * it first or get a NullPointerException.
     */
    private ApplyOrderDTOBean applyOrderDTO;
    /**
     * Java serialization of this bean also writes this object, so it fails unless that object's
     * class is serializable.
     */
    private ApplyCarDTOBean applyCarDTO;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getApplySn() {
        return applySn;
    }

    public void setApplySn(String applySn) {
        this.applySn = applySn;
    }

    public String getApplyUserId() {
        return applyUserId;
    }

    public void setApplyUserId(String applyUserId) {
        this.applyUserId = applyUserId;
    }

    public String getApplyRealName() {
        return applyRealName;
    }

    public void setApplyRealName(String applyRealName) {
        this.applyRealName = applyRealName;
    }

    public String getApplyUserPhone() {
        return applyUserPhone;
    }

    public void setApplyUserPhone(String applyUserPhone) {
        this.applyUserPhone = applyUserPhone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public ApplyOrderDTOBean getApplyOrderDTO() {
        return applyOrderDTO;
    }

    public void setApplyOrderDTO(ApplyOrderDTOBean applyOrderDTO) {
        this.applyOrderDTO = applyOrderDTO;
    }

    public ApplyCarDTOBean getApplyCarDTO() {
        return applyCarDTO;
    }

    public void setApplyCarDTO(ApplyCarDTOBean applyCarDTO) {
        this.applyCarDTO = applyCarDTO;
    }

    /**
     * Being a static nested class, it can be created and serialized without an enclosing
     * WeiBaoOrderBean. Its applyId is independent of the outer applyId, and nothing here keeps
     * them equal.
     */
    public static class ApplyOrderDTOBean implements Serializable{

        private String applyOrderId;
        private String applyId;
        private String repairOrganId;
        private String repairOrganName;
        private String areaId;
        /**
         * cost is text, not a number. Arithmetic needs the caller to parse it: for example,
         * Double.parseDouble("12.50") gives 12.5, but null or "abc" throws.
         */
        private String cost;
        /**
         * orderStatus is separate from the outer status fields; updating one does not touch the
         * other.
         */
        private String orderStatus;
        /**
         * win and priceStatus are strings too, so checks on them are string comparisons, and null
         * means unset.
         */
        private String win;
        private String priceStatus;
        /**
         * dateCreated and lastUpdated are stored as given; no format or ordering between them is
         * parsed or enforced.
         */
        private String dateCreated;
        private String lastUpdated;

        public String getApplyOrderId() {
            return applyOrderId;
        }

        public void setApplyOrderId(String applyOrderId) {
            this.applyOrderId = applyOrderId;
        }

        public String getApplyId() {
            return applyId;
        }

        public void setApplyId(String applyId) {
            this.applyId = applyId;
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

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getWin() {
            return win;
        }

        public void setWin(String win) {
            this.win = win;
        }

        public String getPriceStatus() {
            return priceStatus;
        }

        public void setPriceStatus(String priceStatus) {
            this.priceStatus = priceStatus;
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

}
