/*
 * Turns raw strings into display text, treating null, the empty string and the literal text "null"
 * as missing and showing them as "" or "-".
 */
package com.obvoto.careasy.utils;

import android.text.TextUtils;

/** 显示用的文字整理：空值和 "null" 变成空串或 "-"。 */
public class TextFormatUtils {
    private static boolean blank(String s) { return TextUtils.isEmpty(s) || "null".equals(s); }

    public static String format(String s) { return blank(s) ? "" : s; }
    public static String formatText(String s) { return format(s); }
    public static String formatOrDash(String s) { return blank(s) ? "-" : s; }

    /** 编号去掉空白，空时为 "-"。 */
    public static String formatSn(String s) { return blank(s) ? "-" : s.replaceAll("\\s", ""); }
}
