/*
 * Removes emoji and other symbol characters from input and shows a toast when it does. The filter
 * built here is shared with ContainsEmojiEditText1, and setFilters is overridden so the filter is
 * appended after the page's own filters.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/** 不允许输入表情符号的 EditText：输入里的表情被去掉并提示。页面另设的 filters 之外总带着这个过滤。 */
public class ContainsEmojiEditText extends EditText {
    /** 去掉输入里的表情并提示 (ContainsEmojiEditText1 也用) */
    static InputFilter emojiFilter(final View view) {
        return new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Stays null until the first rejected character, so clean input needs no copy and
                // the filter can return null, which keeps the input as typed.
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    int type = Character.getType(c);
                    // Emoji outside the basic plane arrive as surrogate pairs and both halves are
                    // dropped; symbols such as ★ are OTHER_SYMBOL and go too. Example: "a😀b"
                    // becomes "ab".
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        if (sb == null) sb = new StringBuilder(source.subSequence(start, i));
                    } else if (sb != null) {
                        sb.append(c);
                    }
                }
                if (sb == null) return null;
                Toast.makeText(view.getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
                return sb;
            }
        };
    }

    /** 页面另设的 filters 之后加上表情过滤 */
    static InputFilter[] withEmojiFilter(InputFilter[] filters, InputFilter emojiFilter) {
        InputFilter[] all = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, all, 0, filters.length);
        all[filters.length] = emojiFilter;
        return all;
    }

    private final InputFilter emojiFilter = emojiFilter(this);

    public ContainsEmojiEditText(Context context) { this(context, null); }
    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initialisers run after the superclass constructor, so filters set during it
        // skipped the emoji filter; this call appends it once.
        setFilters(getFilters());
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Each call appends the emoji filter to the array given, so pass only the page's own
        // filters.
        super.setFilters(emojiFilter == null ? filters : withEmojiFilter(filters, emojiFilter));
    }
}
