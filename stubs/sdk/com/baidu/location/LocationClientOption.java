// Stand-in for the Baidu location SDK (not available here): the options are kept and otherwise ignored.
package com.baidu.location;

public class LocationClientOption {
    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    String coorType = "bd09ll";
    int scanSpan;
    boolean needAddress = true;

    /**
     * GPS, priority, mode and the other unstored options do nothing here; the Baidu SDK applies
     * them when locating.
     */
    public void setOpenGps(boolean open) { }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setPriority(int priority) { }
    public void setProdName(String name) { }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean need) { this.needAddress = need; }
    public void setLocationMode(LocationMode mode) { }
    public void setIsNeedLocationDescribe(boolean need) { }
    public void setIsNeedLocationPoiList(boolean need) { }
    public void setLocationNotify(boolean notify) { }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void SetIgnoreCacheException(boolean ignore) { }
    public void setEnableSimulateGps(boolean enable) { }
}
