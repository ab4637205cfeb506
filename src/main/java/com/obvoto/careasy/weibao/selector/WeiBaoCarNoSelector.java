/*
 * Ties a row click to a picker of plate strings built from the car list. The chosen index is kept
 * so the picker reopens on it, the plate text goes into the given view, and the matching car bean
 * goes to the listener.
 */
package com.obvoto.careasy.weibao.selector;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.OptionPickerDialog2;
import com.obvoto.careasy.weibao.bean.WeiBaoCarInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选车牌: 点车牌行弹出可选车辆, 选中后写入车牌文字并回调
 */
public class WeiBaoCarNoSelector {

    public interface CarSelectListener {
        void onCarSelected(WeiBaoCarInfoBean car);
    }

    private final Context context;
    private final TextView carNoView;
    private final List<WeiBaoCarInfoBean> cars;
    private CarSelectListener listener;
    /**
     * Starts at 0, so the first car is preselected before any choice is made.
     */
    private int selected;

    public WeiBaoCarNoSelector(Context context, View row, TextView carNoView, List<WeiBaoCarInfoBean> cars) {
        this.context = context;
        this.carNoView = carNoView;
        // A null list becomes empty, so the picker opens with no items instead of failing in the
        // loop.
        this.cars = cars == null ? new ArrayList<WeiBaoCarInfoBean>() : cars;
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    public void setOnCarSelectListener(CarSelectListener listener) {
        this.listener = listener;
    }

    public void showPicker() {
        List<String> names = new ArrayList<>();
        for (WeiBaoCarInfoBean car : cars) {
            names.add(car.getCarNo());
        }
        OptionPickerDialog2.with(context).setTitle(context.getString(R.string.selectcarno)).setItems(names).setSelectedPosition(selected)
                .setOnOptionSelectListener(new OptionPickerDialog2.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(int position, String result) {
                        selected = position;
                        carNoView.setText(result);
                        if (listener != null) {
                            // position indexes cars directly because names was built from cars in
                            // the same order; changing the list between opening and choosing would
                            // break that match.
                            listener.onCarSelected(cars.get(position));
                        }
                    }
                }).show();
    }
}
