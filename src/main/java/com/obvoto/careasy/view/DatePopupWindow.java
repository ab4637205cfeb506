/*
 * Inflates its content from a layout and wires a confirm and a cancel button; only today and later
 * days can be picked.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.obvoto.careasy.R;

import java.util.Locale;

/**
 * 底部弹出的日期选择: 点确定后以广播 com.zkml.careasydriverapp.dateselectaction 发出 date (yyyy-MM-dd)
 */
public class DatePopupWindow extends PopupWindow {

    public static final String ACTION = "com.zkml.careasydriverapp.dateselectaction";

    /** 选择方式(两种叫法): 0 选日期 */
    public int mode;
    public int dateType;

    public DatePopupWindow(final Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.car_easy_date_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        View view = getContentView();
        final DatePicker picker = (DatePicker) view.findViewById(R.id.date_picker);
        // The minimum is just before now, so earlier days are blocked while today stays
        // selectable.
        picker.setMinDate(System.currentTimeMillis() - 1000);
        view.findViewById(R.id.date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMonth is 0-based, hence the +1, and each field is zero-padded: month index 2
                // and day 7 give "-03-07".
                String date = String.format(Locale.CHINA, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
                // The broadcast goes out through the Context passed to the constructor, before the
                // popup closes.
                context.sendBroadcast(new Intent(ACTION).putExtra("date", date));
                dismiss();
            }
        });
        // Cancel closes without sending anything.
        view.findViewById(R.id.date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
