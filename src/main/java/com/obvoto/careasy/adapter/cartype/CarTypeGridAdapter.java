package com.obvoto.careasy.adapter.cartype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CarTypeModel;

import java.util.List;

/**
 * 接送机/接送站页已选车型的格子: 车型名称 × 数量
 */
public class CarTypeGridAdapter extends BaseAdapter {

    private Context context;
    private List<CarTypeModel> list;

    public CarTypeGridAdapter(Context context, List<CarTypeModel> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_rent_cartype_grid_item, parent, false);
        }
        CarTypeModel type = list.get(position);
        ((TextView) convertView.findViewById(R.id.cartypename)).setText(type.getCartypename() + " × " + type.getSelectedCount());
        return convertView;
    }
}
