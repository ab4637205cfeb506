/*
 * Callback that delivers the list of repair shops the user picked.
 */
package com.obvoto.careasy.weibao.activity;

import com.obvoto.careasy.weibao.bean.WeiBaoFactoryBean;

import java.util.List;

/**
 * 维修厂选好后回调
 */
public interface WeiBaoFactoryCallback {
    void onFactoriesChosen(List<WeiBaoFactoryBean> factories);
}
