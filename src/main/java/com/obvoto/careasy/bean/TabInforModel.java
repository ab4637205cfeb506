/*
 * Sortable holder of four String fields whose natural order comes from the index field read as a
 * decimal integer.
 */
package com.obvoto.careasy.bean;

/**
 * 获取后台分类菜单
 */
public class TabInforModel implements Comparable<TabInforModel>{
    private String tabname;
    private String index;
    private String type;
    private String specialOrganNo;
    /**
     * Orders ascending by parsed index: "2" against "5" gives 2 - 5 = -3, so the first sorts
     * earlier; equal indexes give 0.
     */
    @Override
    public int compareTo(TabInforModel tabInforModel) {
        // Both values are parsed on every comparison, so a null or non-integer index makes the
        // sort throw NumberFormatException.
        int index1 = Integer.parseInt(this.getIndex());
        int index2 = Integer.parseInt(tabInforModel.getIndex());
        return index1 - index2;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getTabname() {
        return tabname;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSpecialOrganNo() {
        return specialOrganNo;
    }

    public void setSpecialOrganNo(String specialOrganNo) {
        this.specialOrganNo = specialOrganNo;
    }
}
