/*
 * Parses server times, given either as millisecond strings or as date text, and formats them with
 * fixed patterns in Locale.CHINA. It also adapts a TimePicker's minute column to a fixed set of
 * steps.
 */
package com.obvoto.careasy.utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.obvoto.careasy.constant.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 日期工具。服务端时间多为毫秒数字符串或 "yyyy-MM-dd HH:mm:ss" 文本。 */
public class DateUtils {
    private static final String MINUTE = "yyyy-MM-dd HH:mm";
    private static final String SECOND = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY = "yyyy-MM-dd";

    /**
     * Builds a new formatter on each call. SimpleDateFormat keeps mutable state and cannot be
     * shared across threads.
     */
    private static SimpleDateFormat f(String pattern) { return new SimpleDateFormat(pattern, Locale.CHINA); }

    /** 把毫秒数或日期文本读成 Date，读不出为 null。 */
    public static Date parse(String s) {
        if (TextUtils.isEmpty(s) || "null".equals(s)) return null;
        s = s.trim();
        // A run of nine or more digits is read as milliseconds since the epoch.
        if (s.matches("\\d{9,}")) return new Date(Long.parseLong(s));
        // Goes from the longest pattern to the shortest. SimpleDateFormat.parse accepts a matching
        // prefix, so trying DAY first would read "2020-01-02 10:30:00" as midnight and lose the
        // time.
        for (String p : new String[]{SECOND, MINUTE, DAY}) {
            try { return f(p).parse(s); } catch (ParseException ignored) { }
        }
        return null;
    }
    public static Date parseDate(String s) { return parse(s); }
    public static Date getDateFromString(String s) { return parse(s); }

    /**
     * A null date gives an empty string instead of throwing.
     */
    public static String format(String pattern, Date date) { return date == null ? "" : f(pattern).format(date); }
    public static String formatDate(String pattern, Date date) { return format(pattern, date); }

    /** 毫秒数（或日期文本）转 "yyyy-MM-dd HH:mm"；读不出时原样返回。 */
    public static String getFormatFromLong(String s) { Date d = parse(s); return d == null ? (s == null ? "" : s) : format(MINUTE, d); }
    /** 同上，精确到秒。 */
    public static String getFormatFromLong1(String s) { Date d = parse(s); return d == null ? (s == null ? "" : s) : format(SECOND, d); }
    public static String formatTime(String s) { return getFormatFromLong(s); }
    /** 只要日期部分。 */
    public static String formatDate(String s) { Date d = parse(s); return d == null ? (s == null ? "" : s) : format(DAY, d); }
    public static String formatTimestamp(Long ms) { return ms == null ? "" : format(SECOND, new Date(ms)); }
    /** 统一成 "yyyy-MM-dd"。 */
    public static String normalize(String s) { return formatDate(s); }

    public static String getCurrentTime() { return format(SECOND, new Date()); }
    public static String getCurrentTime(String pattern) { return format(pattern, new Date()); }
    public static String getCurrentDate() { return format(DAY, new Date()); }
    public static String currentDate() { return getCurrentDate(); }

    /** 日期文本转毫秒，读不出为 0。 */
    public static long fromDateStringToLong(String s) { Date d = parse(s); return d == null ? 0 : d.getTime(); }

    /** 当前时刻，精确到分钟（"yyyy-MM-dd HH:mm"）。 */
    public static String formatDate(Date date) { return format(MINUTE, date); }

    /** 时间选择器（spinner 样式）的分钟栏改为 AppConstants.MINUTE_VALUES 的档位；此后 getCurrentMinute() 是档位下标。 */
    public static void setupTimePicker(TimePicker picker) {
        // Finds the platform's internal minute NumberPicker by its system id name. If it is not
        // found, the picker is left unchanged.
        NumberPicker minute = (NumberPicker) picker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        if (minute != null) {
            // Clamps the current minute into the new index range before the range shrinks.
            int index = Math.min(minute.getValue(), AppConstants.MINUTE_VALUES.length - 1);
            // The old labels are removed first, because NumberPicker throws when the displayed
            // values array is shorter than the range being set.
            minute.setDisplayedValues(null);
            minute.setMinValue(0);
            minute.setMaxValue(AppConstants.MINUTE_VALUES.length - 1);
            minute.setDisplayedValues(AppConstants.MINUTE_VALUES);
            minute.setValue(index);
        }
    }
}
