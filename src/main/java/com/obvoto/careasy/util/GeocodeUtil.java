/*
 * Blocking HTTP GET that appends "latitude,longitude" to the geocoder URL, as returned by
 * Ipconfig.local, and returns the whole response body as one string. On the main thread Android
 * throws NetworkOnMainThreadException, which the catch turns into null, so call it from a
 * background thread.
 */
package com.obvoto.careasy.util;

import com.obvoto.careasy.constant.Ipconfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 逆地理编码: 由经纬度取地址 (百度地图 Web 服务, 应答为 JSON, 地址在 result.formatted_address)
 */
public class GeocodeUtil {

    private static final String GEOCODER_URL = "http://api.map.baidu.com/geocoder?output=json&location=";

    /** 返回应答文本, 取不到时为 null */
    public static String reverseGeocode(String latitude, String longitude) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Ipconfig.local(GEOCODER_URL) + latitude + "," + longitude).openConnection();
            // Connecting and reading each wait at most 5000 ms; a timeout ends in the catch and
            // returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which leaves a JSON body parseable.
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on success and failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
