package com.obvoto.careasy.adapter.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.BaseServiceBean;

import java.util.List;

/**
 * 私务出行首页的服务格子: 图标和名称
 */
public class ServiceItemAdapter extends BaseAdapter {

    private Context context;
    private List<BaseServiceBean> list;

    public ServiceItemAdapter(Context context, List<BaseServiceBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_service_item, parent, false);
        }
        BaseServiceBean service = list.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(service.getImgid());
        ((TextView) convertView.findViewById(R.id.name)).setText(service.getName());
        return convertView;
    }
}
