/*
 * Orders names first by the character FirstLetterUtils returns for each, then by Chinese-locale
 * collation when those characters tie. Subclasses pull the names out in compare(Object, Object)
 * and call compareNames.
 */
package com.obvoto.careasy.view.indexview;

import com.obvoto.careasy.utils.FirstLetterUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按名称排序: 先按拼音首字母, 同字母再按中文排序; 子类在 compare(Object, Object) 中取出名称后调用
 */
public abstract class CityNameComparator implements Comparator<Object> {

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public int compare(String lhs, String rhs) {
        int byLetter = Character.compare(FirstLetterUtils.getFirstLetter(lhs), FirstLetterUtils.getFirstLetter(rhs));
        // On the tie-break, null names collate as empty strings.
        return byLetter != 0 ? byLetter : collator.compare(lhs == null ? "" : lhs, rhs == null ? "" : rhs);
    }

    protected int compareNames(String lhs, String rhs) {
        return compare(lhs, rhs);
    }
}
