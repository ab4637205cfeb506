/*
 * Plain mutable holder for one record: three int values plus sn, dateCreated and type as strings,
 * each read and written only through its own getter and setter pair, with no checks or derived
 * values.
 */
package com.obvoto.careasy.bean;

/**
 *积分信息明细
 */
public class JiFenInfo {

    /**
     * Int fields such as this start at 0, so an unset value cannot be told apart from a real zero.
     */
    private int jifen;

    private String sn;

    private String dateCreated;

    private int totaljifen;

    private int currentjifen;

    private String type;

    public int getJifen() {
        return jifen;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dataCreated) {
        this.dateCreated = dataCreated;
    }

    public int getTotaljifen() {
        return totaljifen;
    }

    public void setTotaljifen(int totaljifen) {
        this.totaljifen = totaljifen;
    }

    public int getCurrentjifen() {
        return currentjifen;
    }

    public void setCurrentjifen(int currentjifen) {
        this.currentjifen = currentjifen;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
