/*
 * Lists selectable repair factories with name, address and phone, and draws each checkbox from the
 * bean's flag. The adapter never changes flag itself, so a new selection only appears after the
 * flag is changed elsewhere and the list is refreshed.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.weibaobean.WeiBaoCompanyBean;

import java.util.List;

/**
 * 可选维修厂: 名称、地址、电话, 勾选状态跟随 flag(点击由页面处理)
 */
public class FactoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<WeiBaoCompanyBean> list;

    public FactoryAdapter(Context context, List<WeiBaoCompanyBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_maint_factory_item, parent, false);
        }
        WeiBaoCompanyBean bean = list.get(position);
        ((CheckBox) convertView.findViewById(R.id.cb)).setChecked(bean.isFlag());
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getOrganname());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(bean.getAddress());
        ((TextView) convertView.findViewById(R.id.tv_phone)).setText(bean.getPhone());
        return convertView;
    }
}
