// Stand-in for the Baidu map SDK (not available here): builds a Marker.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    public enum MarkerAnimateType { none, drop, grow, jump }

    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private boolean draggable;
    private String title;
    private Bundle extraInfo;
    private MarkerAnimateType animateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType type) {
        this.animateType = type;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null) {
            throw new IllegalStateException("when you add marker, you must set the position");
        }
        // The animate type is not passed to the Marker, so no drop, grow or jump animation
        // happens, unlike the Baidu SDK.
        Marker m = new Marker();
        m.position = position;
        m.icon = icon;
        m.zIndex = zIndex;
        m.draggable = draggable;
        m.title = title;
        m.extraInfo = extraInfo;
        return m;
    }
}
