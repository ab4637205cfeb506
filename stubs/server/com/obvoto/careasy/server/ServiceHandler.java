/*
 * Backend replacement (stubs/): scheduled buses and service points. Table "buses":
 * carno, busname, organid, organname, station ("a|b|c"), worktime, hometime and the last reported
 * position (latitude, longitude, time). Table "servicepoints": id, stationname, organid, address, phone.
 */
package com.obvoto.careasy.server;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceHandler {

    static final int PAGE = 10;
    /** Buses within this many metres count as near. */
    static final double NEAR = 5000;
    /** The speed the expected time of a car's way to the user is reckoned at (km/h). */
    static final double CITY_KMH = 30;

    static void register(BackendServer server) {
        Store store = server.store;
        // Constant.TEMP_BUS_GETINFOR: the buses of the user's unit and service center, under a top-level "list".
        server.route("/mobileBus/searchBusList", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : store.table("buses")) {
                String organ = b.get("organid");
                if (me == null || organ.equals(me.get("organid")) || organ.equals(me.get("centerOrganid"))
                        || organ.equals(r.param("organid"))) {
                    rows.add(bus(b));
                }
            }
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("list", rows);
            return reply;
        });
        // Constant.GET_BUS_DETAILS_URL: one bus's line and last position, as top-level fields.
        server.route("/mobileBus/searchBusPosition", r -> {
            Map<String, String> b = store.find("buses", "carno", r.param("carno"));
            Map<String, Object> reply = b != null ? BackendServer.ok(new LinkedHashMap<String, String>())
                    : BackendServer.fail("没有该班车");
            for (String f : new String[]{"busname", "carno", "worktime", "hometime", "station", "time", "latitude", "longitude"}) {
                reply.put(f, b != null ? b.getOrDefault(f, "") : "");
            }
            return reply;
        });
        // ApiConstants.SCHEDULED_BUS_POSITION_URL: the buses within NEAR metres of a point, nearest first; asked
        // by ScheduledBusService for one bus ("carno"), that bus's last position and stations as top-level fields.
        server.route("/mobileBus/scheduledBusPosition", r -> {
            if (!r.param("carno").isEmpty()) {
                return busPosition(store, r.param("carno"));
            }
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(r.param("latitude"));
                lng = Double.parseDouble(r.param("longitude"));
            } catch (NumberFormatException e) {
                return BackendServer.fail("位置信息获取不到");
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : store.table("buses")) {
                double d = distance(lat, lng, Double.parseDouble(b.get("latitude")), Double.parseDouble(b.get("longitude")));
                if (d <= NEAR) {
                    Map<String, String> row = bus(b);
                    row.put("latitude", b.get("latitude"));
                    row.put("longitude", b.get("longitude"));
                    row.put("time", b.get("time"));
                    row.put("distance", String.valueOf(Math.round(d)));
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingLong(row -> Long.parseLong(row.get("distance"))));
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // ApiConstants.MILEAGE_URL (ActualTimeActivity): how far a car ("carno", at its last position) is from the
        // user ("lat", "lng") and about how long it takes at CITY_KMH.
        server.route("/mobileBus/mileage", r -> {
            Map<String, String> at = DriverHandler.lastPosition(store, r.param("carno"));
            if (at == null) {
                return BackendServer.fail("暂时没有车辆位置");
            }
            double km;
            try {
                km = distance(Double.parseDouble(r.param("lat")), Double.parseDouble(r.param("lng")),
                        Double.parseDouble(at.get("latitude")), Double.parseDouble(at.get("longitude"))) / 1000;
            } catch (NumberFormatException e) {
                return BackendServer.fail("位置信息获取不到");
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("mile", String.format("%.1f公里", km));
            row.put("time", "约" + Math.max(1, Math.round(km / CITY_KMH * 60)) + "分钟");
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            rows.add(row);
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // The plate-type list of the violation look-up service (api.jisuapi.com/illegal/lstype, pointed
        // here by the setting), in that service's shape: {"status":0,"msg":"ok","result":[{name, code}]}.
        server.route("/illegal/lstype", r -> {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("status", "0");
            reply.put("msg", "ok");
            reply.put("result", store.table("platetypes"));
            return reply;
        });
        // The reverse geocode of the map web service (api.map.baidu.com/geocoder, pointed here by the setting) that
        // GeocodeUtil calls with location=lat,lng: the address of the nearest place in the search stand-ins' table,
        // in that service's shape {"status":"OK","result":{"formatted_address":...}}.
        server.route("/geocoder", r -> {
            String[] at = r.param("location").split(",");
            PlaceTable.Place place = PlaceTable.nearest(new LatLng(Double.parseDouble(at[0]), Double.parseDouble(at[1])));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("status", "OK");
            reply.put("result", Collections.singletonMap("formatted_address", place.address));
            return reply;
        });
        // ApiConstants.userRoleUrl: the meeting-room role of the user with this authId; the model is JSON text
        // (platformType, isManager for leaders, isChecker for approvers, resultMap, is_server).
        server.route("/mobileMeeting/userRole", r -> {
            Map<String, String> user = r.param("authId").isEmpty() ? null : store.find("users", "auth_id", r.param("authId"));
            if (user == null) {
                return BackendServer.fail("请联系管理员配置角色");
            }
            JsonObject role = new JsonObject();
            role.addProperty("platformType", "LOGISTICS");
            role.addProperty("isManager", String.valueOf("1".equals(user.get("role_type"))));
            role.addProperty("isChecker", String.valueOf("true".equals(user.get("ismajor"))));
            role.add("resultMap", new JsonObject());
            JsonObject server1 = new JsonObject();
            server1.addProperty("name", "NO");
            role.add("is_server", server1);
            return BackendServer.ok(role.toString());
        });
        // The train and flight look-up pages and their station lists (a fixed address in the app, pointed
        // here by the setting): stations from table "trainstations", airports from "airports" (model.list).
        server.route("/area/hczlb", r -> BackendServer.ok(BackendServer.list(store.table("trainstations"), store.table("trainstations").size())));
        server.route("/area/jc3m", r -> BackendServer.ok(BackendServer.list(store.table("airports"), store.table("airports").size())));
        server.route("/train/hcpcx", r -> searchPage("火车票查询"));
        server.route("/air/fjpcx", r -> searchPage("机票查询"));
        // Constant.SEARCH_SERVICE_POINT_URL: the service points of the user's unit or service center whose name or address
        // holds searchContent, by offset (the plain list, Constant.GET_SERVICE_POINT_URL, is DispatchHandler's).
        server.route("/mobileDeploy/searchFuWuStation", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            String key = r.param("searchContent").trim();
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> p : store.table("servicepoints")) {
                if ((me == null || p.get("organid").equals(me.get("organid")) || p.get("organid").equals(me.get("centerOrganid")))
                        && (p.getOrDefault("stationname", "").contains(key) || p.getOrDefault("address", "").contains(key))) {
                    rows.add(p);
                }
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
        });
    }

    /** One bus's last position, stations and the points it reported ("gpslist"), as top-level fields. */
    static Object busPosition(Store store, String carno) {
        Map<String, String> b = store.find("buses", "carno", carno);
        if (b == null) {
            return BackendServer.fail("没有该班车");
        }
        Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
        for (String f : new String[]{"carno", "station", "time", "latitude", "longitude"}) {
            reply.put(f, b.getOrDefault(f, ""));
        }
        List<Map<String, String>> points = new ArrayList<Map<String, String>>();
        points.add(ApplyHandler.pick(b, "latitude", "longitude", "time"));
        reply.put("gpslist", points);
        return reply;
    }

    static Map<String, String> bus(Map<String, String> b) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (String f : new String[]{"carno", "busname", "organname", "station", "worktime", "hometime"}) {
            row.put(f, b.getOrDefault(f, ""));
        }
        return row;
    }

    /** A look-up page: start, end and date fields filled through toArea("start#合肥南"); taps ask the app to pick. */
    static String searchPage(String title) {
        return "<html><head><meta charset='utf-8'><title>" + title + "</title><script>"
                + "function toArea(v){var i=v.indexOf('#');document.getElementById(v.substring(0,i)).innerText=v.substring(i+1);}"
                + "function pick(k){AndroidWebView.showInfoFromJs(k);}</script></head><body><h3>" + title + "</h3>"
                + "<p onclick=\"pick('start')\">出发：<span id='start'>请选择</span></p>"
                + "<p onclick=\"pick('end')\">到达：<span id='end'>请选择</span></p>"
                + "<p onclick=\"pick('time')\">日期：<span id='time'>请选择</span></p></body></html>";
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
