// Stand-in for the Baidu map SDK (not available here): old (2.x) map view events; the empty map sends none.
package com.baidu.mapapi.map;

public interface MKMapViewListener {
    void onMapMoveFinish();

    void onClickMapPoi(MapPoi poi);
}
