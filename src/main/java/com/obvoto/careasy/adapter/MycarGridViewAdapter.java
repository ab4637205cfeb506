/*
 * Binds each grid entry's icon and name to the grid item layout through RowAdapter.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.MycarGridViewBean;

import java.util.List;

/**
 * 我的车辆宫格: 每项一个图标和名称
 */
public class MycarGridViewAdapter extends RowAdapter<MycarGridViewBean> {

    public MycarGridViewAdapter(Context context, List<MycarGridViewBean> listData) {
        super(context, listData, R.layout.car_easy_mycar_grid_item);
    }

    @Override
    public long getItemId(int position) {
        // The bean's own id is returned instead of the position, so item-click callbacks receive
        // that id.
        return mList.get(position).getId();
    }

    @Override
    protected void bind(View row, MycarGridViewBean model) {
        ((ImageView) row.findViewById(R.id.itemimg)).setImageResource(model.getImgid());
        ((TextView) row.findViewById(R.id.itemname)).setText(model.getName());
    }
}
