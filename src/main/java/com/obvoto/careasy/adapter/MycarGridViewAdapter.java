package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.MycarGridViewBean;

import java.util.List;

/**
 * 我的车辆宫格: 每项一个图标和名称
 */
public class MycarGridViewAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<MycarGridViewBean> listData;

    public MycarGridViewAdapter(Context context, List<MycarGridViewBean> listData) {
        this.inflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return listData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.car_easy_mycar_grid_item, parent, false);
        }
        MycarGridViewBean model = listData.get(position);
        ((ImageView) convertView.findViewById(R.id.itemimg)).setImageResource(model.getImgid());
        ((TextView) convertView.findViewById(R.id.itemname)).setText(model.getName());
        return convertView;
    }
}
