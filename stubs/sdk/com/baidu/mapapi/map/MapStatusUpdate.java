// Stand-in for the Baidu map SDK (not available here): a change to the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng target;   // null: keep the centre
    private final Float zoom;      // null: keep the zoom

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus old) {
        return new MapStatus(target != null ? target : old.target, zoom != null ? zoom : old.zoom);
    }
}
