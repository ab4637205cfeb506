/*
 * Dialog with a DatePicker over a TimePicker and an OK button. setDateTime loads the starting
 * values and the mode value to echo back, setPickMode shows or hides the time part, and show()
 * applies minYear just before display. OK reports the picks to the listener and then dismisses.
 */
package com.obvoto.careasy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.obvoto.careasy.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框。setDateTime 给出初值（月份从 1 起）；确定后回调选中的年月日，时与分为两位文字。
 * minYear 大于 0 时日期不早于该年；pickMode 0 只选日期，1 选日期和时间。
 */
public class DateTimePickerDialog2 extends Dialog {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int selectMode, int year, int month, int day, String hour, String minute);
    }

    /**
     * Applied only in show(), so it must be set before showing; the minimum becomes 1 January of
     * that year.
     */
    public int minYear;
    /**
     * Not interpreted here; whatever setDateTime received is handed back unchanged in
     * onDateTimeSet.
     */
    private int selectMode;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnDateTimeSetListener listener;

    public DateTimePickerDialog2(Context context, boolean is24Hour) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        // Affects display only: getCurrentHour reports 0-23 either way, so a 3 pm pick reaches the
        // listener as "15".
        timePicker.setIs24HourView(is24Hour);
        Button ok = new Button(context);
        ok.setId(R.id.date_time_ok);
        ok.setText(R.string.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The +1 undoes the -1 in setDateTime, so the month goes in and comes out
                    // 1-based; hour and minute are padded, so 9:05 gives "09" and "05".
                    listener.onDateTimeSet(selectMode, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                            String.format(Locale.CHINA, "%02d", timePicker.getCurrentHour()),
                            String.format(Locale.CHINA, "%02d", timePicker.getCurrentMinute()));
                }
                dismiss();
            }
        });
        root.addView(datePicker);
        root.addView(timePicker);
        root.addView(ok);
        setContentView(root);
    }

    public void setDateTime(int mode, int year, int month, int day, int hour, int minute) {
        selectMode = mode;
        datePicker.updateDate(year, month - 1, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    public void setPickMode(int pickMode) {
        // A hidden time picker still holds its values, so with pickMode 0 the callback still
        // carries the hour and minute set earlier.
        timePicker.setVisibility(pickMode == 1 ? View.VISIBLE : View.GONE);
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (minYear > 0) {
            Calendar c = Calendar.getInstance();
            c.set(minYear, 0, 1);
            datePicker.setMinDate(c.getTimeInMillis());
        }
        super.show();
    }
}
