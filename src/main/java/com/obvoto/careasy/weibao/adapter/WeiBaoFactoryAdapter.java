/*
 * Fills each factory row with name, address and phone, with the checkbox reflecting the bean's
 * choosed flag.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.bean.WeiBaoFactoryBean;

import java.util.List;

/**
 * 可选维修厂: 名称、地址、电话, 勾选跟随 choosed(点击由页面处理)
 */
public class WeiBaoFactoryAdapter extends SimpleListAdapter<WeiBaoFactoryBean> {

    public WeiBaoFactoryAdapter(Context context, List<WeiBaoFactoryBean> list) {
        super(context, list, R.layout.car_easy_maint_factory_item);
    }

    /**
     * The checked state is set on every bind, not only when true, so a recycled row never keeps
     * another factory's tick; a toggle shows only after choosed changes and the list is redrawn.
     */
    @Override
    void bind(View row, WeiBaoFactoryBean item, int position) {
        ((CheckBox) row.findViewById(R.id.cb)).setChecked(item.isChoosed());
        text(row, R.id.tv_name, item.getOrganName());
        text(row, R.id.tv_address, item.getAddress());
        text(row, R.id.tv_phone, item.getPhone());
    }
}
