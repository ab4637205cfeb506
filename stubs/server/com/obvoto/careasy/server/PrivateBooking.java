/*
 * Backend replacement (stubs/): booking a private trip (dedicated car, airport and station pick-up and
 * drop-off), self-drive stores, and the private car for official use (apply, edit, run the task).
 * Registered by PrivateHandler.
 */
package com.obvoto.careasy.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.obvoto.careasy.server.PrivateHandler.now;
import static com.obvoto.careasy.server.PrivateHandler.ok;
import static com.obvoto.careasy.server.PrivateHandler.row;

/**
 * Takes private-trip bookings and runs the private-car-for-official-use flow against the shared
 * Store tables. book() checks the form, then for each "cartypeid|count" item in selectcartype
 * picks free cars of that type, and for each car a driver with status "0" from the car's organid.
 * Cars go "out" and drivers "1" only after every car and driver is found, so a failed request
 * changes no rows. The order is then inserted with status "3", an "SW" serial and two log rows.
 * Private-car applications keep selectcar as "id|type|plate|img" entries joined by "," (from
 * carInfo), which task() reads back, taking the plate at field 2, and they move from waitpaiche to
 * out (startTask, storing start coordinates) to success (endTask, storing great-circle kilometres
 * to one decimal).
 */
class PrivateBooking {

    static void register(BackendServer server) {
        final Store store = server.store;
        // One booking form for every kind; usetype tells them apart.
        for (String path : new String[]{"zhuancheApply", "applyCar", "requestOrder", "privateJiezhanSubmit", "privateApplyCar"}) {
            server.route(PrivateHandler.P + path, r -> book(store, r));
        }
        server.route("/mobileApply/carTypeList", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> t : store.table("cartypes")) {
                Map<String, String> m = new LinkedHashMap<String, String>(t);
                m.put("cartypeid", t.get("id"));
                m.put("cartypeprice", t.get("price"));
                rows.add(m);
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Self-drive stores of a city (cityid) or of a district (areaId).
        server.route(PrivateHandler.P + "storeList", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> s : r.param("areaId").isEmpty() ? store.where("stores", "cityid", r.param("cityid"))
                    : store.where("stores", "areaId", r.param("areaId"))) {
                Map<String, String> m = new LinkedHashMap<String, String>(s);
                m.put("storeId", s.get("id"));
                m.put("storeName", s.get("storename"));
                m.put("districtname", s.get("district"));
                rows.add(m);
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });

        // ---- private car for official use: stored as an application (is_official 2) ----
        server.route(PrivateHandler.P + "dayRestrict", r -> BackendServer.ok(row("dayrestrict", PrivateHandler.rule(store, "dayrestrict"))));
        server.route(PrivateHandler.P + "applyInit", r -> {
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("list", store.table("tasklevels"));
            model.put("dayrestrict", PrivateHandler.rule(store, "dayrestrict"));
            return BackendServer.ok(model);
        });
        // the user's own cars that may be used for official trips
        server.route(PrivateHandler.P + "privateCarList", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : me == null ? rows : store.where("private_cars", "userid", me.get("id"))) {
                Map<String, String> m = new LinkedHashMap<String, String>(car);
                m.put("carNumber", car.get("carno"));
                m.put("typeName", car.get("cartypename"));
                m.put("carImg", car.get("carimg"));
                rows.add(m);
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        server.route(PrivateHandler.P + "applyPrivateCar", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            String error = checkPrivateCar(store, r, me);
            if (error != null) {
                return BackendServer.fail(error);
            }
            Map<String, String> a = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> p : r.params.entrySet()) {
                a.put(p.getKey(), p.getValue().get(0));
            }
            a.put("selectcar", carInfo(store, r.param("selectcar")));
            a.put("userid", me.get("id"));
            a.put("status", "waitconfirm");
            a.put("date_created", now());
            store.insert("applies", a);
            a.put("sn", "SC" + a.get("id"));
            OrdersHandler.log(store, a, "提交私车公用申请", "waitconfirm", "");
            return ok("申请已提交，等待审核");
        });
        server.route(PrivateHandler.P + "updateApply", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            Map<String, String> a = store.find("applies", "sn", r.param("sn"));
            if (a == null || !"2".equals(a.get("is_official"))) {
                return BackendServer.fail("申请单不存在");
            }
            if (!"waitconfirm".equals(a.get("status"))) {
                return BackendServer.fail("申请已审核，不能修改");
            }
            String error = checkPrivateCar(store, r, me);
            if (error != null) {
                return BackendServer.fail(error);
            }
            for (Map.Entry<String, List<String>> p : r.params.entrySet()) {
                a.put(p.getKey(), p.getValue().get(0));
            }
            a.put("selectcar", carInfo(store, r.param("selectcar")));
            OrdersHandler.log(store, a, "修改私车公用申请", "waitconfirm", "");
            return ok("修改成功");
        });
        // approved private-car trips that the user drives himself, not yet finished
        server.route(PrivateHandler.P + "privateCarTask", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> a : me == null ? new ArrayList<Map<String, String>>() : store.where("applies", "userid", me.get("id"))) {
                if ("2".equals(a.get("is_official")) && ("waitpaiche".equals(a.get("status")) || "out".equals(a.get("status")))) {
                    rows.add(task(store, a));
                }
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), 10), rows.size()));
        });
        // finished private-car trips in a time span, with the mileage summed
        server.route(PrivateHandler.P + "privateCarOrder", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            BigDecimal mile = BigDecimal.ZERO;
            for (Map<String, String> a : me == null ? new ArrayList<Map<String, String>>() : store.where("applies", "userid", me.get("id"))) {
                String end = a.getOrDefault("endtime", "");
                if ("2".equals(a.get("is_official")) && "success".equals(a.get("status"))
                        && (r.param("start_time").isEmpty() || end.compareTo(r.param("start_time")) >= 0)
                        && (r.param("end_time").isEmpty() || end.substring(0, Math.min(10, end.length())).compareTo(r.param("end_time")) <= 0)) {
                    rows.add(task(store, a));
                    mile = mile.add(new BigDecimal(a.getOrDefault("totalmile", "0")));
                }
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("list", BackendServer.page(rows, r.intParam("offset", 0), 10));
            model.put("allmile", mile.toPlainString());
            return BackendServer.ok(model);
        });
        server.route(PrivateHandler.P + "startTask", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            if (a == null || !"waitpaiche".equals(a.get("status"))) {
                return BackendServer.fail("任务不能开始");
            }
            a.put("status", "out");
            a.put("starttime", now());
            a.put("startlongitude", r.param("longitude"));
            a.put("startlatitude", r.param("latitude"));
            OrdersHandler.log(store, a, "开始任务", "out", "");
            return ok("任务已开始");
        });
        server.route(PrivateHandler.P + "endTask", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            if (a == null || !"out".equals(a.get("status"))) {
                return BackendServer.fail("任务未开始");
            }
            a.put("status", "success");
            a.put("endtime", now());
            a.put("totalmile", distanceKm(a.get("startlatitude"), a.get("startlongitude"), r.param("latitude"), r.param("longitude")));
            OrdersHandler.log(store, a, "结束任务", "success", "");
            return ok("任务已结束");
        });
    }

    private static String checkPrivateCar(Store store, BackendServer.Request r, Map<String, String> me) {
        if (me == null) {
            return "请先登录";
        }
        if (r.param("startusetime").isEmpty() || r.param("upplace").trim().isEmpty() || r.param("downplace").trim().isEmpty()) {
            return "请填写用车时间和上下车地点";
        }
        if (r.param("selectcar").isEmpty()) {
            return "请选择车辆";
        }
        for (String id : r.param("selectcar").split("[,|]")) {
            Map<String, String> car = store.find("private_cars", "id", id);
            if (car == null || !me.get("id").equals(car.get("userid"))) {
                return "只能选择本人登记的私车";
            }
        }
        return null;
    }

    /** The chosen cars (ids joined by "|") as the edit screen reads them: "id|type|plate|img" joined by ",". */
    private static String carInfo(Store store, String ids) {
        List<String> cars = new ArrayList<String>();
        for (String id : ids.split("[,|]")) {
            Map<String, String> car = store.find("private_cars", "id", id);
            if (car != null) {
                cars.add(car.get("id") + "|" + car.get("cartypename") + "|" + car.get("carno") + "|" + car.get("carimg"));
            }
        }
        return String.join(",", cars);
    }

    /** An application as DriverTaskBean / TaskBean read it. */
    private static Map<String, String> task(Store store, Map<String, String> a) {
        Map<String, String> t = new LinkedHashMap<String, String>();
        List<String> carnos = new ArrayList<String>();
        for (String car : a.getOrDefault("selectcar", "").split(",")) {
            String[] f = car.split("\\|");
            if (f.length > 2) {
                carnos.add(f[2]);
            }
        }
        t.put("id", a.get("id"));
        t.put("sn", a.get("sn"));
        t.put("carno", String.join(",", carnos));
        t.put("usercarname", a.get("useperson"));
        t.put("usephone", a.get("usepersonphone"));
        t.put("userpersonnum", a.get("renshu"));
        t.put("startusecartime", a.get("startusetime"));
        t.put("uplocation", a.get("upplace"));
        t.put("downlocation", a.get("downplace"));
        t.put("days", a.get("days"));
        t.put("beizu", a.get("beizu"));
        t.put("status", "waitpaiche".equals(a.get("status")) ? "waitstart" : "out".equals(a.get("status")) ? "start" : "end");
        t.put("taskFlag", "out".equals(a.get("status")) ? "1" : "0");
        t.put("useperson", a.get("useperson"));
        t.put("usepersonphone", a.get("usepersonphone"));
        t.put("upplace", a.get("upplace"));
        t.put("downplace", a.get("downplace"));
        t.put("startusetime", a.get("startusetime"));
        t.put("totalmile", a.getOrDefault("totalmile", ""));
        t.put("endtime", a.getOrDefault("endtime", ""));
        t.put("usetype", "私车公用");
        return t;
    }

    private static String distanceKm(String lat1, String lon1, String lat2, String lon2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double dLon = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
            double d = Math.acos(Math.min(1, Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dLon))) * 6371;
            return new BigDecimal(d).setScale(1, java.math.RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }

    /**
     * Stores a booked private trip and dispatches it: for each chosen car type (cartypeid|count) a free
     * car of that type, and a free driver of the car's unit; the order is then "3" (dispatched).
     */
    private static Object book(Store store, BackendServer.Request r) {
        Map<String, String> me = ApplyHandler.me(store, r);
        if (me == null) {
            return BackendServer.fail("请先登录");
        }
        String usetype = r.param("usetype");
        if (usetype.isEmpty() || r.param("startusetime").trim().isEmpty()) {
            return BackendServer.fail("请选择用车时间");
        }
        if (r.param("uplocation").trim().isEmpty()) {
            return BackendServer.fail("请填写上车地点");
        }
        if (r.param("username").trim().isEmpty() || !r.param("phone").trim().matches("1\\d{10}")) {
            return BackendServer.fail("请填写乘车人姓名和正确的手机号");
        }
        List<Map<String, String>> cars = new ArrayList<Map<String, String>>();
        List<String> types = new ArrayList<String>();
        for (String item : r.param("selectcartype").split(",")) {
            String[] p = item.split("\\|");
            Map<String, String> type = store.find("cartypes", "id", p[0]);
            if (type == null) {
                return BackendServer.fail("请选择车型");
            }
            int n = p.length > 1 ? Math.max(1, Integer.parseInt(p[1].trim())) : 1;
            for (Map<String, String> car : store.where("cars", "cartypeid", p[0])) {
                if (n > 0 && "free".equals(car.get("status")) && !cars.contains(car)) {
                    cars.add(car);
                    n--;
                }
            }
            if (n > 0) {
                return BackendServer.fail(type.get("cartypename") + "暂无空闲车辆");
            }
            types.add(type.get("cartypename"));
        }
        List<Map<String, String>> drivers = new ArrayList<Map<String, String>>();
        for (Map<String, String> car : cars) {
            Map<String, String> driver = null;
            for (Map<String, String> d : store.where("drivers", "organid", car.get("organid"))) {
                if (driver == null && "0".equals(d.get("status")) && !drivers.contains(d)) {
                    driver = d;
                }
            }
            if (driver == null) {
                return BackendServer.fail("暂无空闲司机");
            }
            drivers.add(driver);
        }
        List<String> carnos = new ArrayList<String>(), names = new ArrayList<String>(), infos = new ArrayList<String>();
        for (int i = 0; i < cars.size(); i++) {
            Map<String, String> d = drivers.get(i);
            cars.get(i).put("status", "out");
            d.put("status", "1");
            carnos.add(cars.get(i).get("carno"));
            names.add(d.get("name") + "（" + d.get("phone") + "）");
            infos.add(d.get("id") + "|" + d.get("name") + "|" + d.get("phone"));
        }
        Map<String, String> o = row("userid", me.get("id"), "usetype", usetype, "status", "3",
                "isgongwu", r.param("isgongwu").isEmpty() ? "0" : r.param("isgongwu"),
                "startusetime", r.param("startusetime"), "userpersonname", r.param("username").trim(),
                "userpersonphone", r.param("phone").trim(), "renshu", r.param("usecarnum"),
                "uplocation", r.param("uplocation"), "downlocation", r.param("downlocation"),
                "uplongitude", r.param("uplongitude"), "uplatitude", r.param("uplatitude"),
                "downlongitude", r.param("downlongitude"), "downlatitude", r.param("downlatitude"),
                "carnos", String.join(",", carnos), "cartypes", String.join(",", types),
                "paicarmsg", String.join(",", carnos), "paidrivers", String.join(",", names),
                "driverinfo", String.join(",", infos), "ispay", "0", "pjstatus", "0", "totalfee", "", "totalmile", "");
        store.insert("private_orders", o);
        o.put("sn", "SW" + o.get("id"));
        store.insert("private_logs", row("applyid", o.get("id"), "content", "提交" + usetype + "订单", "dateCreated", now(), "status", "1"));
        store.insert("private_logs", row("applyid", o.get("id"), "content", "已派车：" + o.get("paicarmsg") + "，司机：" + o.get("paidrivers"),
                "dateCreated", now(), "status", "3"));
        Map<String, Object> reply = ok("下单成功");
        reply.put("errorcode", "");
        return reply;
    }
}
