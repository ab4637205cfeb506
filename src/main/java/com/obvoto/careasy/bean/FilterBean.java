/*
 * Keeps one shared set of list-filter selections: instance() lazily creates it with double-checked
 * locking on a volatile field, callers write the public fields directly, and clear() drops the
 * shared reference.
 */
package com.obvoto.careasy.bean;

import android.text.TextUtils;

public class FilterBean {

    public int position;
    public String singleModelListPosition;
    public String singleLatestInstallListPosition;
    public String positionTitle;

    private FilterBean(){}

    private static volatile FilterBean filterBean = null;

    public static FilterBean instance(){
        if(filterBean == null){
            synchronized (FilterBean.class) {
                if(filterBean == null){
                    filterBean = new FilterBean();
                }
            }
        }

        return filterBean;
    }

    @Override
    public String toString() {
        // Only the two list-position strings appear, one per line, each skipped when null or
        // empty; an untouched object yields an empty string.
        StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(singleModelListPosition)){
            builder.append("singleListPosition=");
            builder.append(singleModelListPosition);
            builder.append("\n");
        }
        if(!TextUtils.isEmpty(singleLatestInstallListPosition)){
            builder.append("singleLatestInstallListPosition=");
            builder.append(singleLatestInstallListPosition);
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * Holders of the old object keep its values; the next instance() call builds a fresh, empty
     * one.
     */
    public void clear(){
        filterBean = null;
    }
}
