/*
 * Marker layer for the Baidu map that adds no behaviour of its own. It only passes the default
 * marker drawable and the map view up to ItemizedOverlay.
 */
package com.obvoto.careasy.util;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * 地图上的标注覆盖物 (任务的起点、终点和司机当前位置)
 */
public class MarkerOverlay extends ItemizedOverlay<OverlayItem> {

    public MarkerOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker, mapView);
    }
}
