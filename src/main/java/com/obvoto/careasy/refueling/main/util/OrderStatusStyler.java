/*
 * Stateless helpers that colour a status TextView from resources. The order variant and the check
 * variant differ only for WAITINGFUEL, which is highlighted for orders but grey for checks.
 */
package com.obvoto.careasy.refueling.main.util;

import android.content.Context;
import android.widget.TextView;

import com.obvoto.careasy.R;

/**
 * 状态文字的颜色：待处理为蓝，退回为红，其余为灰
 */
public class OrderStatusStyler {

    public static void styleOrderStatus(Context context, TextView view, String status) {
        int color = R.color.c8;
        if ("NEWAPPLY".equals(status) || "WAITINGFUEL".equals(status)) {
            color = R.color.selecttextcolor;
        } else if ("SENDBACK".equals(status)) {
            color = R.color.red;
        }
        // Resources.getColor resolves the colour id to its value. Null or unknown statuses keep
        // c8.
        view.setTextColor(context.getResources().getColor(color));
    }

    public static void styleCheckStatus(Context context, TextView view, String status) {
        int color = R.color.c8;
        if ("NEWAPPLY".equals(status)) {
            color = R.color.selecttextcolor;
        } else if ("SENDBACK".equals(status)) {
            color = R.color.red;
        }
        view.setTextColor(context.getResources().getColor(color));
    }
}
