/*
 * Supplies grid cells for the car types chosen on the airport or station pickup page, each cell
 * showing one line of text built from the type name and its selected count.
 */
package com.obvoto.careasy.adapter.cartype;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.RowAdapter;
import com.obvoto.careasy.bean.CarTypeModel;

import java.util.List;

/**
 * 接送机/接送站页已选车型的格子: 车型名称 × 数量
 */
public class CarTypeGridAdapter extends RowAdapter<CarTypeModel> {

    public CarTypeGridAdapter(Context context, List<CarTypeModel> list) {
        super(context, list, R.layout.car_easy_rent_cartype_grid_item);
    }

    /**
     * Builds the cell text as name, " × ", then count; for example name "A" with count 2 shows "A
     * × 2".
     */
    @Override
    protected void bind(View row, CarTypeModel type) {
        ((TextView) row.findViewById(R.id.cartypename)).setText(type.getCartypename() + " × " + type.getSelectedCount());
    }
}
