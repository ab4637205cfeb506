/*
 * Bottom popup with a date picker and a time picker for the vehicle-use time. Opening seeds both
 * pickers with now plus earliestMinutes(); confirming builds a Date from them and validates it
 * against that same earliest time and the optional day limit. Only a time that passes dismisses
 * the popup and is broadcast as formatted text. Subclasses move the earliest time by overriding
 * earliestMinutes().
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 底部弹出的用车时间选择（日期 + 时间）。确定后以广播 ACTION 发出，extra "date" 为 dateFormat 格式的时间。
 * 页面可设置可选天数上限：dayLimit / limitDays / restrictDays / timeLimit / pickerType / limit / maxSelectTime
 * （不同页面用了不同的名字，取第一个大于 0 的值，单位天；0 表示不限）。mode 一类字段只记录页面设置的模式。
 */
public class DatePickerPopup extends PopupWindow {
    public static final String ACTION = "com.zkml.careasydriverapp.dateselectaction";

    /**
     * Public so a page can change the text format of the broadcast "date" extra; it is read only
     * in onConfirm.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public int dayLimit, limitDays, restrictDays, timeLimit, pickerType, limit, maxSelectTime;
    public int maxValue = Integer.MAX_VALUE, maxYear = 100;
    public int mode, dateMode, selectMode, selectType, timeMode;

    protected final Context context;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DatePickerPopup(Context context) {
        super(context);
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so they pass straight through;
                // seconds are zeroed here and milliseconds below so the result lands on a whole
                // minute.
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                c.set(Calendar.MILLISECOND, 0);
                onConfirm(c.getTime());
            }
        });
        root.addView(datePicker);
        root.addView(timePicker);
        root.addView(ok);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    /** 打开时从“现在 + earliestMinutes()”开始。 */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        Calendar c = Calendar.getInstance();
        // Seeding with the earliest allowed time means an untouched selection passes isValidDate,
        // provided it is confirmed before the minute turns over.
        c.add(Calendar.MINUTE, earliestMinutes());
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        super.showAtLocation(parent, gravity, x, y);
    }

    protected int earliestMinutes() { return 0; }

    /**
     * Returns the first positive value in field order, so dayLimit wins over limitDays and so on;
     * for example dayLimit 0 and limitDays 7 gives 7.
     */
    int limitDays() {
        for (int d : new int[]{dayLimit, limitDays, restrictDays, timeLimit, pickerType, limit, maxSelectTime})
            if (d > 0) return d;
        return 0;
    }

    /** 不早于现在（按分钟），且设置了上限时不晚于今天起第 N 天结束；否则提示并返回 false。 */
    public boolean isValidDate(Date date) {
        Calendar now = Calendar.getInstance();
        // Truncating now to the minute matches the whole-minute dates built on confirm, so picking
        // the current minute is not rejected.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.MINUTE, earliestMinutes());
        if (date.before(now.getTime())) {
            Toast.makeText(context, earliestMinutes() > 0 ? "请选择" + earliestMinutes() + "分钟以后的时间" : "用车时间不能早于当前时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        int days = limitDays();
        if (days > 0) {
            Calendar max = Calendar.getInstance();
            // The upper bound is 23:59 of the day N days after today, with seconds left as they
            // are, so 23:59 on that day still passes. Example: N 3 and today the 10th allows up to
            // the 13th at 23:59, while the 14th at 00:00 is refused; adding to DAY_OF_MONTH rolls
            // into the next month when needed.
            max.set(Calendar.HOUR_OF_DAY, 23);
            max.set(Calendar.MINUTE, 59);
            max.add(Calendar.DAY_OF_MONTH, days);
            if (date.after(max.getTime())) {
                Toast.makeText(context, "只能选择" + days + "天内的时间", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
    public boolean isDateValid(Date date) { return isValidDate(date); }
    public boolean isTimeValid(Date date) { return isValidDate(date); }
    public boolean checkDate(Date date) { return isValidDate(date); }

    protected void onConfirm(Date date) {
        // Validation comes first so a rejected time leaves the popup open, with its toast, for
        // another try.
        if (!isValidDate(date)) return;
        dismiss();
        context.sendBroadcast(new Intent(ACTION).putExtra("date", dateFormat.format(date)));
    }
}
