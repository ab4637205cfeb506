/*
 * Callback that receives a rebate's text and rate when a repair cost row's rebate is tapped.
 */
package com.obvoto.careasy.weibao.activity;

/**
 * 报价明细中点击返利: 返利说明与比例交给返利页显示
 */
public interface RepairRebateListener {
    void onShowRebate(String title, String msg);
}
