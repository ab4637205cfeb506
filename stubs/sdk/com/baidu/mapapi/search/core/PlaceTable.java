// Stand-in for the Baidu search SDK (not available here): the small table of places in Hefei and Anhui that the
// GeoCoder, PoiSearch and MKSearch stand-ins answer from, and the main-looper delivery they share.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {

    public static final class Place {
        public final String name;
        public final String address;
        public final String province;
        public final String city;
        public final String district;
        public final String street;
        public final String streetNumber;
        public final LatLng location;

        Place(String name, String address, String city, String district, String street, String streetNumber,
                double lat, double lng) {
            this.name = name;
            this.address = address;
            this.province = "安徽省";
            this.city = city;
            this.district = district;
            this.street = street;
            this.streetNumber = streetNumber;
            this.location = new LatLng(lat, lng);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo p = new PoiInfo();
            p.name = name;
            p.address = address;
            p.city = city;
            p.location = location;
            return p;
        }
    }

    private static final List<Place> PLACES = new ArrayList<Place>();

    static {
        add("合肥南站", "安徽省合肥市包河区南二环路与京台高速交口", "合肥市", "包河区", "南二环路", "", 31.7995, 117.2946);
        add("合肥站", "安徽省合肥市瑶海区站前路1号", "合肥市", "瑶海区", "站前路", "1号", 31.8860, 117.3150);
        add("合肥新桥国际机场", "安徽省合肥市蜀山区新桥机场路", "合肥市", "蜀山区", "机场路", "", 31.9893, 116.9762);
        add("安徽省人民政府", "安徽省合肥市包河区中山路1号", "合肥市", "包河区", "中山路", "1号", 31.7885, 117.2380);
        add("合肥市人民政府", "安徽省合肥市蜀山区东流路100号", "合肥市", "蜀山区", "东流路", "100号", 31.8205, 117.2285);
        add("天鹅湖", "安徽省合肥市蜀山区天鹅湖路", "合肥市", "蜀山区", "天鹅湖路", "", 31.8170, 117.2340);
        add("安徽农业大学", "安徽省合肥市蜀山区长江西路130号", "合肥市", "蜀山区", "长江西路", "130号", 31.8600, 117.2480);
        add("三孝口", "安徽省合肥市庐阳区长江中路三孝口", "合肥市", "庐阳区", "长江中路", "", 31.8690, 117.2760);
        add("中国科学技术大学", "安徽省合肥市包河区金寨路96号", "合肥市", "包河区", "金寨路", "96号", 31.8420, 117.2690);
        add("大蜀山", "安徽省合肥市蜀山区长江西路大蜀山", "合肥市", "蜀山区", "长江西路", "", 31.8460, 117.1730);
        add("芜湖站", "安徽省芜湖市镜湖区站前路", "芜湖市", "镜湖区", "站前路", "", 31.3510, 118.3890);
        add("蚌埠南站", "安徽省蚌埠市龙子湖区东海大道", "蚌埠市", "龙子湖区", "东海大道", "", 32.9000, 117.4180);
        add("黄山北站", "安徽省黄山市屯溪区高铁大道", "黄山市", "屯溪区", "高铁大道", "", 29.7480, 118.3100);
        add("马鞍山东站", "安徽省马鞍山市雨山区湖东南路", "马鞍山市", "雨山区", "湖东南路", "", 31.6600, 118.5500);
        add("铜陵北站", "安徽省铜陵市铜官区北京西路", "铜陵市", "铜官区", "北京西路", "", 30.9670, 117.8300);
        add("滁州站", "安徽省滁州市南谯区站前路", "滁州市", "南谯区", "站前路", "", 32.3100, 118.3350);
        add("中石化加油站(长江西路站)", "安徽省合肥市蜀山区长江西路88号", "合肥市", "蜀山区", "长江西路", "88号", 31.8530, 117.2400);
        add("中石化加油站(金寨路站)", "安徽省合肥市包河区金寨路120号", "合肥市", "包河区", "金寨路", "120号", 31.8300, 117.2650);
        add("中石油加油站(南二环站)", "安徽省合肥市包河区南二环路300号", "合肥市", "包河区", "南二环路", "300号", 31.7980, 117.2500);
    }

    private static void add(String name, String address, String city, String district, String street,
            String number, double lat, double lng) {
        PLACES.add(new Place(name, address, city, district, street, number, lat, lng));
    }

    private PlaceTable() {
    }

    /** "合肥" and "合肥市" name the same city; an empty city matches every city. */
    static boolean sameCity(String wanted, String city) {
        if (wanted == null || wanted.trim().length() == 0) {
            return true;
        }
        String w = wanted.trim();
        if (w.endsWith("市")) {
            w = w.substring(0, w.length() - 1);
        }
        return city.startsWith(w);
    }

    /** Places of the city whose name or address holds the text, or whose name the text holds. */
    public static List<Place> find(String city, String text) {
        // Substring matching over this small table stands in for the online keyword search, and an
        // empty text matches every place of the city.
        List<Place> out = new ArrayList<Place>();
        String t = text == null ? "" : text.trim();
        for (Place p : PLACES) {
            if (!sameCity(city, p.city)) {
                continue;
            }
            if (t.length() == 0 || p.name.contains(t) || p.address.contains(t) || t.contains(p.name)) {
                out.add(p);
            }
        }
        return out;
    }

    /** Places within radius metres of the point (radius <= 0: all), nearest first. */
    public static List<Place> nearby(final LatLng point, int radius) {
        // Only the table's places are measured, so a point far from all of them finds nothing
        // within a radius, where the real search would list the places around it.
        List<Place> out = new ArrayList<Place>();
        for (Place p : PLACES) {
            if (radius <= 0 || DistanceUtil.getDistance(point, p.location) <= radius) {
                out.add(p);
            }
        }
        Collections.sort(out, new Comparator<Place>() {
            public int compare(Place a, Place b) {
                return Double.compare(DistanceUtil.getDistance(point, a.location),
                        DistanceUtil.getDistance(point, b.location));
            }
        });
        return out;
    }

    public static Place nearest(LatLng point) {
        return nearby(point, 0).get(0);
    }

    /** Runs r on the main looper, as the SDK delivers its answers. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
