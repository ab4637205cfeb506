/*
 * Reuses the factory row layout for repair or maintenance items: item text plus a checkbox
 * mirroring choosed.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.bean.WeiBaoWXAndBYBean;

import java.util.List;

/**
 * 可选的维修/保养项目, 勾选跟随 choosed(点击由页面处理)
 */
public class WeiBaoWXAndBYAdapter extends SimpleListAdapter<WeiBaoWXAndBYBean> {

    public WeiBaoWXAndBYAdapter(Context context, List<WeiBaoWXAndBYBean> list) {
        super(context, list, R.layout.car_easy_maint_factory_item);
    }

    @Override
    void bind(View row, WeiBaoWXAndBYBean item, int position) {
        ((CheckBox) row.findViewById(R.id.cb)).setChecked(item.isChoosed());
        text(row, R.id.tv_name, item.getText());
        // The address and phone fields of the factory layout have no item data here, so both are
        // set GONE on every bind and never made visible by this adapter.
        row.findViewById(R.id.tv_address).setVisibility(View.GONE);
        row.findViewById(R.id.tv_phone).setVisibility(View.GONE);
    }
}
