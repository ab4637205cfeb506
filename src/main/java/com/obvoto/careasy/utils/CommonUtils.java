/*
 * Small helpers shared by pages. They look up IDs in lists, compare codes, format text and money,
 * limit input length, serialise to JSON and open the dialer. Many methods are aliases that forward
 * to a single implementation.
 */
package com.obvoto.careasy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obvoto.careasy.bean.SpinnerModel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/** 各页面共用的小工具。 */
public class CommonUtils {

    /** 列表里有没有 id 为 id 的人。 */
    public static boolean containsId(String id, List<SpinnerModel> list) {
        // An empty ID or a null list always gives false.
        if (TextUtils.isEmpty(id) || list == null) return false;
        // Calls equals on the ID rather than on getId, so an entry whose ID is null simply does
        // not match.
        for (SpinnerModel m : list) if (id.equals(m.getId())) return true;
        return false;
    }
    public static boolean containsUser(String id, List<SpinnerModel> list) { return containsId(id, list); }
    public static boolean containsUserId(String id, List<SpinnerModel> list) { return containsId(id, list); }

    /** 两个机构编号相同（空不算）。 */
    public static boolean isSameOrgan(String a, String b) { return !TextUtils.isEmpty(a) && a.equals(b); }
    public static boolean isEqualOrgan(String a, String b) { return isSameOrgan(a, b); }
    public static boolean matchOrgan(String a, String b) { return isSameOrgan(a, b); }
    public static boolean isSameValue(String a, String b) { return isSameOrgan(a, b); }

    /** 空值和 "null" 显示为空。 */
    public static String format(String s) { return TextUtils.isEmpty(s) || "null".equals(s) ? "" : s; }
    /** 天数：有值时加 “天”。 */
    public static String format(Context context, String days) { String s = format(days); return s.isEmpty() ? s : s + "天"; }
    public static String formatDays(Context context, String days) { return format(context, days); }
    public static String formatUseTime(Context context, String days) { return format(context, days); }

    /** 金额保留两位小数；不是数字时原样返回。 */
    public static String formatAmount(String money) {
        // Rounds half up to two places. For example, "12.345" becomes "12.35" and " 7 " becomes
        // "7.00". Text that is not a number, including null, comes back unchanged from the catch.
        try { return new BigDecimal(money.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(); }
        catch (Exception e) { return money; }
    }
    public static String formatMoney(String money) { return formatAmount(money); }
    /**
     * Locale.CHINA keeps the decimal point as "." whatever the device locale is.
     */
    public static String formatDouble(double d) { return String.format(Locale.CHINA, "%.2f", d); }

    /** 限制输入长度。 */
    public static void limitLength(EditText edit, int max) { edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)}); }
    public static void limitInput(EditText edit, int max) { limitLength(edit, max); }
    public static void limitInputLength(EditText edit, int max) { limitLength(edit, max); }
    public static void setInputLimit(EditText edit, int max) { limitLength(edit, max); }
    public static void setMaxLength(EditText edit, int max) { limitLength(edit, max); }

    /** 用车人列表转 JSON 数组文本（字段名同 bean）。 */
    public static String toJson(List<?> list) { return new Gson().toJson(list); }
    public static String toJsonString(List<?> list) { return toJson(list); }
    public static String listToJson(List<?> list) { return toJson(list); }

    /** 打开拨号界面（不直接拨出）。 */
    public static void callPhone(int type, String phone, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK allows the call to work with a non-Activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
