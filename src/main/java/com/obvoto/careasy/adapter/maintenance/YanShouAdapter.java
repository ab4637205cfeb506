/*
 * Acceptance list of maintenance orders. Rows show the same six fields as the other order lists,
 * and a tap opens YanShouActivity.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.content.Intent;

import com.obvoto.careasy.activity.maintenance.YanShouActivity;
import com.obvoto.careasy.bean.weibaobean.YanShouBean;

import java.util.List;

/**
 * 待验收/已验收的维保单; flag 为能否验收
 */
public class YanShouAdapter extends OrderRowAdapter<YanShouBean> {

    private final boolean flag;

    public YanShouAdapter(Context context, List<YanShouBean> list, boolean flag) {
        super(context, list);
        this.flag = flag;
    }

    @Override
    String[] row(YanShouBean b) {
        return new String[]{b.getSn(), b.getStatus(), b.getCarno(), b.getContent(), b.getDate_created(), b.getApply_id()};
    }

    @Override
    void open(YanShouBean item, Intent intent) {
        intent.setClass(context, YanShouActivity.class);
        // flag is fixed per adapter, so every row in one list opens with the same accept
        // permission.
        intent.putExtra("flag", flag);
    }
}
