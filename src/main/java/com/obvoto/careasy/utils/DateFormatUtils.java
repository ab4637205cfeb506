/*
 * Treats a string of ten or more digits as epoch milliseconds and formats it in the device time
 * zone as yyyy-MM-dd HH:mm. null and any other text pass through unchanged.
 */
package com.obvoto.careasy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间显示: 毫秒数写成 yyyy-MM-dd HH:mm, 其它文字原样返回
 */
public class DateFormatUtils {

    public static String formatDate(String time) {
        if (time == null || !time.matches("\\d{10,}")) {
            return time;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
    }
}
