// Stand-in for the Baidu map SDK (not available here): old (2.x) shape of a Graphic.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
    GeoPoint[] polyLine;

    public void setPolyLine(GeoPoint[] points) {
        this.polyLine = points;
    }
}
