/*
 * Converts latitude and longitude text into a LatLng or a "lat,lng" string. It also gets an
 * address for a point through BaiduAddress reverse geocoding.
 */
package com.obvoto.careasy.utils;

import com.baidu.mapapi.model.LatLng;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;

/**
 * 车辆坐标转地址。定位与服务端给出的已是百度 bd09ll 坐标，这里只做文本与 LatLng 的转换；
 * 地址由反地理编码（BaiduAddress）得到，取不到时为 null。
 */
public class CoordinateUtils {
    /**
     * Both parts are trimmed first. Text that is not a number throws NumberFormatException.
     */
    public static LatLng toLatLng(String lat, String lng) { return new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())); }
    public static LatLng convertCoordinate(String lat, String lng) { return toLatLng(lat, lng); }
    /** "纬度,经度"。 */
    public static String convertLatLng(String lat, String lng) { LatLng l = toLatLng(lat, lng); return l.latitude + "," + l.longitude; }

    public static String getAddress(LatLng latLng) { return BaiduAddress.addressOf(latLng); }
    /**
     * Expects latitude first, then longitude, split on the comma. For example, "31.2,121.5" is
     * read as latitude 31.2 and longitude 121.5.
     */
    public static String getAddress(String latLng) {
        String[] p = latLng.split(",");
        return getAddress(toLatLng(p[0], p[1]));
    }
}
