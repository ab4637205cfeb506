/*
 * Lists chosen names with a delete link. A tap posts a WeiBaoDeleteItemBean on the default
 * EventBus carrying this adapter's type and the row position, and whichever subscriber holds the
 * list does the removal.
 */
package com.obvoto.careasy.weibao.adapter;

import android.content.Context;
import android.view.View;

import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.bean.WeiBaoDeleteItemBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 申请/修改页已选的维修项目、保养项目或维修厂(type: WEIXIU/BAOYANG/FACTORY); 点"删除"发出 WeiBaoDeleteItemBean
 */
public class WeiBaoItemAdapter extends SimpleListAdapter<String> {

    private final String type;

    public WeiBaoItemAdapter(Context context, List<String> names, String type) {
        super(context, names, R.layout.car_easy_weibao_item);
        this.type = type;
    }

    @Override
    void bind(View row, String name, final int position) {
        text(row, R.id.tv_name, name);
        // The position is captured at bind time, so the list must be redrawn after each removal or
        // a row would report a stale index.
        row.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiBaoDeleteItemBean bean = new WeiBaoDeleteItemBean();
                bean.setType(type);
                bean.setPosition(position);
                EventBus.getDefault().post(bean);
            }
        });
    }
}
