package com.obvoto.careasy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** 城市/银行等按拼音首字母分组用：取首字母、读 assets 里的数据文件、收起键盘。 */
public class FirstLetterUtils {
    // GB2312 一级汉字按拼音排序，各字母起始区位码（I、U、V 没有汉字，与下一字母同值，从后往前找时取不到）
    private static final int[] STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCDDA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** 首字的大写拼音首字母；英文取其大写，取不到为 '#'。 */
    public static char getFirstLetter(String s) {
        if (s == null || s.trim().isEmpty()) return '#';
        char c = s.trim().charAt(0);
        if (c < 128) return Character.isLetter(c) ? Character.toUpperCase(c) : '#';
        try {
            byte[] b = String.valueOf(c).getBytes("GB2312");
            if (b.length < 2) return '#';
            int code = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
            if (code < STARTS[0] || code > 0xD7F9) return '#';
            for (int i = LETTERS.length() - 1; i >= 0; i--) {
                if (code >= STARTS[i]) return LETTERS.charAt(i);
            }
        } catch (Exception ignored) { }
        return '#';
    }

    /** 读 assets 下的文本文件（UTF-8），读不到为 ""。 */
    public static String readFile(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void hideSoftInput(Context context) {
        if (!(context instanceof Activity)) return;
        View focus = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
