/*
 * Built entirely in code: a title TextView over a DatePicker whose min and max dates are fixed in
 * the constructor. The OK button dismisses first and then, if a listener is set, reports the
 * picked date.
 */
package com.obvoto.careasy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 日期选择对话框(年份范围 minYear..maxYear); 确定后回调选中的年、月(0 起)、日
 */
public class DateTimePickerDialog extends Dialog {

    /**
     * From this dialog index is always 0, time is always "" and isInit always false; month is
     * 0-based while the date string uses 1-based months.
     */
    public interface DateTimePickedListener {
        void onDateTimePicked(int index, int year, int month, int day, String date, String time, boolean isInit);
    }

    private final TextView title;
    private final DatePicker picker;
    private DateTimePickedListener listener;

    public DateTimePickerDialog(Context context, boolean is24Hour, int minYear, int maxYear, boolean dateOnly) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setPadding(20, 20, 20, 10);
        root.addView(title);
        picker = new DatePicker(context);
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Calendar months 0 and 11 are January and December, so the range runs from 1 January of
        // minYear to 31 December of maxYear, carrying the current time of day.
        c.set(minYear, 0, 1);
        picker.setMinDate(c.getTimeInMillis());
        c.set(maxYear, 11, 31);
        picker.setMaxDate(c.getTimeInMillis());
        root.addView(picker);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The string is not zero-padded: month index 2 and day 7 give "-3-7" after the
                    // year.
                    String date = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth();
                    listener.onDateTimePicked(0, picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), date, "", false);
                }
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    public void setDialogTitle(String text) {
        title.setText(text);
    }

    /** 打开时显示的日期(month 从 0 起) */
    public void setInitDate(int index, int year, int month, int day, int hour, int minute, boolean isInit) {
        picker.updateDate(year, month, day);
    }

    /** 1 为只选日期(本对话框只有日期) */
    public void setPickerMode(int mode) {
    }

    public void setOnDateTimePickedListener(DateTimePickedListener listener) {
        this.listener = listener;
    }
}
