/*
 * delayMinutes is read each time the popup opens and each time a pick is validated, so a change
 * applies from the next show or confirm.
 */
package com.obvoto.careasy.view;

import android.content.Context;

/** 用车时间选择弹窗；delayMinutes 为最早可选时间距现在的分钟数（页面设 0 或 30）。结果同 DatePickerPopup 以广播发出。 */
public class DateSelectView extends DatePickerPopup {
    public int delayMinutes;

    public DateSelectView(Context context) {
        super(context);
    }

    @Override
    protected int earliestMinutes() { return delayMinutes; }
}
