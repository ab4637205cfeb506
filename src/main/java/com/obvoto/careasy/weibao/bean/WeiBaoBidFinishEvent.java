/*
 * Event whose only payload is a tab index; an event never set carries 0.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 选定报价后, 报价列表刷新; position 为报价页要切到的标签(1 已报价)
 */
public class WeiBaoBidFinishEvent {

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
