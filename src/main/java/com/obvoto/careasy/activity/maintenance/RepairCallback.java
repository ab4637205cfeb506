/*
 * Has the same shape as PartRebateListener: one onRebate callback taking a title and a message.
 */
package com.obvoto.careasy.activity.maintenance;

/**
 * 费用列表中点击返利时的回调: 标题(折扣)与说明(比例)交给返利页显示
 */
public interface RepairCallback {
    void onRebate(String title, String msg);
}
