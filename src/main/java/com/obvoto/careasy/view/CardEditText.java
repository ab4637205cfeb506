/*
 * Formats bank card input as the user types: the key listener admits only digits and spaces, and
 * afterTextChanged rebuilds the text as groups of four. The formatting flag stops the rewrite from
 * handling its own change.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 银行卡号输入框: 只收数字(和分组的空格), 每四位之间自动加一个空格, 如 "6222 0210 0112"
 */
public class CardEditText extends EditText {

    private boolean formatting;

    public CardEditText(Context context) {
        this(context, null);
    }

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                // Keeps digits only, so spaces typed or left behind by a deletion are dropped
                // before regrouping; "622202101" becomes "6222 0210 1".
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                // Replacing only when the text differs avoids a needless edit; the replace fires
                // afterTextChanged again, which the flag turns into a no-op.
                if (!grouped.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), grouped);
                    formatting = false;
                }
            }
        });
    }
}
