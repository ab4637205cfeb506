package com.obvoto.careasy.fragment.viewpager;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

/**
 * Tab entry for IndicatorAdapter. Only index, tag, position and enabled go through a Parcel. A
 * restored instance has a null fragment and selected set to false.
 */
public class FragmentTabInfo implements Parcelable {
    private String tag = null;
    private int index;
    private int position;

    public FragmentTabInfo(final int index, final String tag, final int position, Fragment fragment) {
        super();
        this.tag = tag;
        this.index = index;
        this.position = position;
        this.fragment = fragment;
    }

    public FragmentTabInfo(final int index, final String tag, Fragment fragment) {
        this(index, tag, 0,fragment);
    }

    public String getTag() {
        return tag;
    }

    public int getPosition() {
        return position;
    }

    public boolean selected = false;
    public Fragment fragment = null;
    private boolean enabled = false;

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: index, tag, position, then enabled
     * stored as the int 1 or 0.
     */
    public FragmentTabInfo(Parcel paramParcel) {
        this.index = paramParcel.readInt();
        this.tag = paramParcel.readString();
        this.position = paramParcel.readInt();
        this.enabled = paramParcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        // The order must match the Parcel constructor, or the fields are read shifted.
        paramParcel.writeInt(this.index);
        paramParcel.writeString(this.tag);
        paramParcel.writeInt(this.position);
        paramParcel.writeInt(this.enabled ? 1 : 0);
    }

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
