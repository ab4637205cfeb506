package com.obvoto.careasy.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/** 数字输入框的过滤：整数部分最多 intDigits 位，小数最多 decimals 位。 */
public class InputFilterUtils {
    public static InputFilter[] createDecimalFilters(EditText edit, final int intDigits, final int decimals) {
        return new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                if (result.isEmpty()) return null;
                String regex = decimals > 0 ? "\\d{0," + intDigits + "}(\\.\\d{0," + decimals + "})?" : "\\d{0," + intDigits + "}";
                return result.matches(regex) ? null : "";
            }
        }};
    }

    public static InputFilter[] createNumberFilters(EditText edit, int intDigits, int decimals) {
        return createDecimalFilters(edit, intDigits, decimals);
    }
}
