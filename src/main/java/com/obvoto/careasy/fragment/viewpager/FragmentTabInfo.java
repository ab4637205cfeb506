/*
 * Describes one pager tab by an index, a tag, a position and the fragment shown for it. It writes
 * the index, tag, position and enabled flag to a Parcel and reads them back in the same order. The
 * fragment reference and the selected flag are not parcelled, so a restored instance starts with a
 * null fragment.
 */
package com.obvoto.careasy.fragment.viewpager;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class FragmentTabInfo implements Parcelable {
    private String tag = null;
    private int index;
    private int position;

    /**
     * The fragment passed here is the one IndicatorAdapter.getItem hands to the pager the first
     * time the page is built.
     */
    public FragmentTabInfo(final int index, final String tag, final int position, Fragment fragment) {
        super();
        this.tag = tag;
        this.index = index;
        this.position = position;
        this.fragment = fragment;
    }

    public FragmentTabInfo(final int index, final String tag, Fragment fragment) {
        // Position defaults to 0 when only an index and tag are given.
        this(index, tag, 0,fragment);
    }

    public String getTag() {
        return tag;
    }

    public int getPosition() {
        return position;
    }

    public boolean selected = false;
    /**
     * This is public so IndicatorAdapter.instantiateItem can replace it with the instance the
     * FragmentManager actually attached.
     */
    public Fragment fragment = null;
    private boolean enabled = false;

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Must read in exactly the order writeToParcel writes: index, tag, position, enabled.
     */
    public FragmentTabInfo(Parcel in) {
        this.index = in.readInt();
        this.tag = in.readString();
        this.position = in.readInt();
        this.enabled = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.tag);
        dest.writeInt(this.position);
        // The boolean is stored as 1 or 0 and read back as true only for 1.
        dest.writeInt(this.enabled ? 1 : 0);
    }

    /**
     * Parcelable needs this static creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<FragmentTabInfo> CREATOR = new Parcelable.Creator<FragmentTabInfo>() {
        @Override
        public FragmentTabInfo createFromParcel(Parcel source) {
            return new FragmentTabInfo(source);
        }

        @Override
        public FragmentTabInfo[] newArray(int size) {
            return new FragmentTabInfo[size];
        }
    };
}
