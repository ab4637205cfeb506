// Stand-in for the Baidu navigation SDK, navisdk (not available here): a start or end point of a route.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {
    public enum CoordinateType { GCJ02, WGS84, BD09_MC, BD09LL }

    private final double longitude;
    private final double latitude;
    private final String name;
    private final String description;
    private final CoordinateType coordinateType;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
        this.coordinateType = coType;
    }

    @Override
    public String toString() {
        return name + " (" + latitude + ", " + longitude + ", " + coordinateType + ")";
    }
}
