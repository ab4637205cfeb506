// Stand-in for the Baidu navigation SDK, old navisdk (not available here): a start or end point of a route.
package com.baidu.navisdk;

public class BNaviPoint {
    public enum CoordinateType { GCJ02, WGS84, BD09_MC, BD09LL }

    private final double longitude;
    private final double latitude;
    private final String name;
    private final CoordinateType coordinateType;

    public BNaviPoint(double longitude, double latitude, String name, CoordinateType coType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.coordinateType = coType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }
}
