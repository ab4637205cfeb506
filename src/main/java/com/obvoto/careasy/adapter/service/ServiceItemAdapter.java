/*
 * Binds each service to a cell showing its icon and name, using RowAdapter with the service item
 * layout for row creation and reuse.
 */
package com.obvoto.careasy.adapter.service;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.RowAdapter;
import com.obvoto.careasy.bean.BaseServiceBean;

import java.util.List;

/**
 * 私务出行首页的服务格子: 图标和名称
 */
public class ServiceItemAdapter extends RowAdapter<BaseServiceBean> {

    public ServiceItemAdapter(Context context, List<BaseServiceBean> list) {
        super(context, list, R.layout.car_easy_rent_service_item);
    }

    @Override
    public long getItemId(int position) {
        // Uses the service's own id instead of the position, so a row's id stays with its service
        // when the list order changes.
        return mList.get(position).getId();
    }

    /**
     * The service's image id is a drawable resource id handed straight to setImageResource.
     */
    @Override
    protected void bind(View row, BaseServiceBean service) {
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(service.getImgid());
        ((TextView) row.findViewById(R.id.name)).setText(service.getName());
    }
}
