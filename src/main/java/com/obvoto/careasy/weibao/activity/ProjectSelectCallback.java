/*
 * Callback that delivers the chosen repair or maintenance items, with isWeixiu telling which of
 * the two kinds they are.
 */
package com.obvoto.careasy.weibao.activity;

import com.obvoto.careasy.weibao.bean.WeiBaoWXAndBYBean;

import java.util.List;

/**
 * 维修/保养项目选好后回调; isWeixiu 为真是维修项目, 否则是保养项目
 */
public interface ProjectSelectCallback {
    void onProjectSelected(List<WeiBaoWXAndBYBean> list, boolean isWeixiu);
}
