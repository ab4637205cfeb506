/*
 * The AutoCompleteTextView counterpart of ContainsEmojiEditText, reusing its emoji filter and its
 * append-on-setFilters scheme.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** 不允许输入表情符号的 AutoCompleteTextView：输入里的表情被去掉并提示。页面另设的 filters 之外总带着这个过滤。 */
public class ContainsEmojiEditText1 extends AutoCompleteTextView {
    private final InputFilter emojiFilter = ContainsEmojiEditText.emojiFilter(this);

    public ContainsEmojiEditText1(Context context) { this(context, null); }
    public ContainsEmojiEditText1(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field is still null while the superclass constructor runs, so this call is what
        // first adds the emoji filter.
        setFilters(getFilters());
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        super.setFilters(emojiFilter == null ? filters : ContainsEmojiEditText.withEmojiFilter(filters, emojiFilter));
    }
}
