// Stand-in for the Baidu map SDK (not available here): the old (2.x) controller; moves the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final BaiduMap map;

    MapController(BaiduMap map) {
        this.map = map;
    }

    public void enableClick(boolean enable) {
    }

    public void setZoom(float zoom) {
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
    }

    public void setCenter(GeoPoint point) {
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(toLatLng(point)));
    }

    public void animateTo(GeoPoint point) {
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(toLatLng(point)));
    }

    private static LatLng toLatLng(GeoPoint p) {
        return new LatLng(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6);
    }
}
