/*
 * Filled and posted by WeiBaoItemAdapter; position is the row index captured when that row was
 * bound.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 列表中删除了一项(type: WEIXIU/BAOYANG/FACTORY, position)
 */
public class WeiBaoDeleteItemBean {

    private String type;

    private int position;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
