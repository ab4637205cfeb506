/*
 * Backend replacement (stubs/): orders. Lists, reads, edits and cancels the
 * applications of the table "applies" (written by ApplyHandler) and stores evaluations.
 * Register it after ApplyHandler: it takes over the submit paths to save edited orders (a submit
 * whose "sn" names a stored application) and hands every new application on to ApplyHandler.
 */
package com.obvoto.careasy.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrdersHandler {

    static final int PAGE = 10;

    static void register(BackendServer server) {
        Store store = server.store;
        // Constant.CAR_RECORD_FORME_URL: the signed-in user's applications of one tab, by offset.
        server.route("/mobileApply/mylistforme", r -> myList(store, r));
        // ApiConstants.MY_ORDER_LIST_URL / ORDER_STATUS_LIST_URL: the same lists, every state ("all").
        server.route("/mobileOrder/myOrderList", r -> myList(store, r));
        server.route("/mobileOrder/orderStatusList", r -> unitList(store, r));
        // AppConstants.USE_RECORD_DEAL_URL / USE_RECORD_RUN_URL (fragment/CarUseRecordDeal|WaitRun): the
        // same lists, status "deal" (not yet dispatched) or a status code ("4": under way).
        server.route("/mobileOrder/useRecordDeal", r -> myList(store, r));
        server.route("/mobileOrder/useRecordRun", r -> myList(store, r));
        // AppConstants.CAR_STATUS_URL with "applyid" (CarCompleteStatusActivity): the order's progress
        // (model.list); without it the unit's cars as before.
        final BackendServer.Route carInfo = server.route("/mobileCarStatus/searchCarInfo");
        server.route("/mobileCarStatus/searchCarInfo", r -> {
            if (r.param("applyid").isEmpty()) {
                return carInfo.handle(r);
            }
            Map<String, String> a = store.find("applies", "id", r.param("applyid"));
            if (a == null) {
                return BackendServer.fail("申请单不存在");
            }
            List<Map<String, String>> rows = logRows(store, a);
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.CAR_RECORD_FORUSER_URL / SEARCH_CAR_RECORD_FORUSER_URL: the applications of the
        // manager's unit (applied from it or sent to it), one tab by offset, optionally searched.
        server.route("/mobileApply/mylistfordiaodu", r -> unitList(store, r));
        server.route("/mobileApply/searchlistfordiaodu", r -> unitList(store, r));
        // Constant.CANCELAPPLYURL / DELETEAPPLYURL: cancels an application not yet dispatched.
        server.route("/mobileApply/cancle", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            if (a == null) {
                return BackendServer.fail("申请单不存在");
            }
            String status = a.get("status");
            if ("cancel".equals(status)) {
                return BackendServer.fail("该申请已取消");
            }
            if (!"waitconfirm".equals(status) && !"waitpaiche".equals(status)) {
                return BackendServer.fail("车辆已派出，不能取消申请");
            }
            a.put("status", "cancel");
            log(store, a, "取消申请", "6", "");
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "申请已取消");
            return reply;
        });
        // Constant.UPDATE_SN_URL: one application by sn, under model.apply as UpdateOrderBean reads it;
        // the car types as the edit screens split them ("id|typename|img|count", joined by ",").
        server.route("/mobileApply/toUpdateApply", r -> {
            Map<String, String> a = store.find("applies", "sn", r.param("sn"));
            if (a == null) {
                return BackendServer.fail("申请单不存在");
            }
            Map<String, Object> apply = new LinkedHashMap<String, Object>(a);
            Map<String, String> user = store.find("users", "id", a.get("userid"));
            Map<String, String> dept = new LinkedHashMap<String, String>();
            String deptId = first(a.get("deptid"), a.get("dept"), user == null ? null : user.get("deptid"));
            Map<String, String> d = store.find("departments", "id", deptId);
            dept.put("id", deptId);
            dept.put("deptname", d != null ? d.get("deptname") : "");
            apply.put("dept", dept);
            apply.put("deptId", deptId);
            apply.put("addUserId", a.get("user")); // the person the form sent as "user"
            List<String> types = new ArrayList<String>();
            for (Map.Entry<String, Integer> t : typeCounts(a.get("selectcartype")).entrySet()) {
                Map<String, String> type = store.find("cartypes", "id", t.getKey());
                types.add(t.getKey() + "|" + (type == null ? "" : type.get("cartypename")) + "||" + t.getValue());
            }
            apply.put("selectcartype", String.join(",", types));
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("apply", apply);
            return BackendServer.ok(model);
        });
        // The apply forms' submit paths: an "sn" naming a stored application saves the edit.
        for (String path : ApplyHandler.SUBMIT_PATHS) {
            server.route(path, r -> {
                Map<String, String> a = r.param("sn").isEmpty() ? null : store.find("applies", "sn", r.param("sn"));
                if (a == null) {
                    return ApplyHandler.submit(store, r);
                }
                if (!"waitconfirm".equals(a.get("status"))) {
                    return BackendServer.fail("申请已审核，不能修改");
                }
                for (String name : r.params.keySet()) {
                    if (!name.equals("sn") && !name.equals("userid")) {
                        a.put(name, r.param(name));
                    }
                }
                log(store, a, "修改申请", "1", "");
                Map<String, String> model = new LinkedHashMap<String, String>();
                model.put("sn", a.get("sn"));
                Map<String, Object> reply = BackendServer.ok(model);
                reply.put("message", "申请已修改");
                return reply;
            });
        }
        // ApiConstants.SUBMIT_TRANSFER_ORDER: hands an order not yet dispatched to a service point
        // ("stationid") of the dispatcher's unit.
        server.route("/mobileApply/submitTransferOrder", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            Map<String, String> station = store.find("servicepoints", "id", r.param("stationid"));
            if (a == null || station == null) {
                return BackendServer.fail(a == null ? "申请单不存在" : "请选择服务网点");
            }
            if (!"waitconfirm".equals(a.get("status")) && !"waitpaiche".equals(a.get("status"))) {
                return BackendServer.fail("车辆已派出，不能转单");
            }
            a.put("stationid", station.get("id"));
            a.put("organid", station.get("organid"));
            log(store, a, "转单：" + station.get("stationname"), a.get("status"), "");
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "转单成功");
            return reply;
        });
        // Constant.MESSAGE_LOG_URL: the progress of an application (model.applyloglist).
        server.route("/mobileApply/applylog", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("applyid"));
            if (a == null) {
                return BackendServer.fail("申请单不存在");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("applyloglist", logRows(store, a));
            return BackendServer.ok(model);
        });
        // Constant.URL_GET_EVALUATION: the evaluations of an order (model.jifen, model.list). With
        // "applyCarid" (ApiConstants.EVALUATE_DETAIL, one car of a trip) model.list is that car's
        // evaluation: tag codes, stars and the comments, each followed by "|".
        // With "sn" and "driverid" (ApiConstants.loadEvaluationUrl / SERVICE_EVALUATE_DETAIL, the driver
        // screens) it is the evaluation of the car that driver drove, stored as that car's.
        server.route("/mobilePJ/obtainPJ", r -> {
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            Map<String, String> car = driverCar(store, r);
            if (car != null) {
                Map<String, String> e = store.find("carevaluations", "applycarid", car.get("id"));
                Map<String, String> d = store.find("drivers", "id", car.get("driverid"));
                Map<String, String> du = d == null ? null : store.find("users", "id", d.get("userid"));
                Map<String, String> c = store.find("cars", "id", car.get("carid"));
                model.put("praiseContent", e == null ? "" : e.get("praiseContent"));
                model.put("level", e == null ? "0" : e.get("level"));
                model.put("content", e == null ? "" : e.get("content").replaceAll("\\|$", ""));
                model.put("carno", car.get("carno"));
                model.put("cartype", car.getOrDefault("cartype", ""));
                model.put("color", c == null ? "" : c.getOrDefault("color", ""));
                model.put("driverpic", du == null ? "" : du.getOrDefault("pic", ""));
                model.put("reply", "");
                return BackendServer.ok(model);
            }
            if (!r.param("applyCarid").isEmpty()) {
                Map<String, String> e = store.find("carevaluations", "applycarid", r.param("applyCarid"));
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("praiseContent", e == null ? "" : e.get("praiseContent"));
                row.put("level", e == null ? "0" : e.get("level"));
                row.put("content", e == null ? "" : e.get("content"));
                model.put("list", row);
                return BackendServer.ok(model);
            }
            List<Map<String, String>> rows = store.where("evaluations", "applyid", r.param("applyid"));
            model.put("jifen", rows.isEmpty() ? "" : rows.get(0).get("jifen"));
            model.put("list", rows);
            return BackendServer.ok(model);
        });
        // Constant.URL_SERVICE_EVALUATION: stores an evaluation of a finished order.
        server.route("/mobilePJ/doYCPJ", r -> {
            if (!r.param("applyCarid").isEmpty()) {
                return evaluateCar(store, r.param("applyCarid"), r);
            }
            if (!r.param("driverid").isEmpty()) {
                Map<String, String> car = driverCar(store, r);
                if (car == null) {
                    return BackendServer.fail("该司机不在此订单中");
                }
                if (!"success".equals(store.find("applies", "id", car.get("applyid")).get("status"))) {
                    return BackendServer.fail("订单未完成，不能评价");
                }
                return evaluateCar(store, car.get("id"), r);
            }
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            if (a == null) {
                return BackendServer.fail("申请单不存在");
            }
            if (!"success".equals(a.get("status"))) {
                return BackendServer.fail("订单未完成，不能评价");
            }
            if (r.param("content").trim().isEmpty()) {
                return BackendServer.fail("评价内容不能为空");
            }
            Map<String, String> me = ApplyHandler.me(store, r);
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("applyid", a.get("id"));
            row.put("jifen", r.param("jifen"));
            row.put("content", r.param("content"));
            row.put("addUsername", me != null ? me.get("realname") : "");
            row.put("date", now());
            store.insert("evaluations", row);
            a.put("pjstatus", "1");
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "评价成功");
            return reply;
        });
        // Constant.CAR_COST_DETAIL_URL: the cost items of an order (FeeHandler.costs: one per car sent).
        // Every field of CarCostBean is sent; an item without one gives "0" (the list reads them all).
        server.route("/mobileRent/costDetails", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            Map<String, String> a = store.find("applies", "id", r.param("applyid"));
            for (Map<String, String> c : a == null ? rows : FeeHandler.costs(store, a)) {
                Map<String, String> row = new LinkedHashMap<String, String>(c);
                for (String f : new String[]{"totalcost", "totalmile", "dayfee", "days", "alldayfee", "canmile", "outmilefee", "outcost"}) {
                    if (row.getOrDefault(f, "").isEmpty()) {
                        row.put(f, "0");
                    }
                }
                row.putIfAbsent("carno", "");
                row.putIfAbsent("billingtype", "");
                rows.add(row);
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), 0), rows.size()));
        });
        // Constant.CAR_SEARCH_LOCATION_URL: the last position recorded for the order's car(s) (the
        // dispatched cars' tasks in "paiches", their points in "positions_trace").
        server.route("/mobileApply/searchCarPosition", r -> {
            Map<String, String> last = null;
            for (Map<String, String> p : positions(store, r.param("applyid"), r.param("carno"))) {
                last = p;
            }
            if (last == null) {
                return BackendServer.fail("暂无车辆位置信息");
            }
            Map<String, String> position = new LinkedHashMap<String, String>(last);
            position.put("location", "");
            position.put("direction", "0");
            position.put("status", "行驶中");
            position.put("speed", "0");
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("position", position);
            return BackendServer.ok(model);
        });
        // Constant.CAR_SEARCH_TRACE_URL: the track of the order's car(s), oldest first (model.gpslist).
        server.route("/mobilePosition/searchApplyCarLine", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> p : positions(store, r.param("applyid"), r.param("carno"))) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("lat", p.get("latitude"));
                row.put("lon", p.get("longitude"));
                row.put("time", p.get("time"));
                rows.add(row);
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("gpslist", rows);
            return BackendServer.ok(model);
        });
        registerEvaluatePage(server, store);
    }

    /**
     * ApiConstants.evaluateUrl (MyOrderEvaluateActivity's web page): the evaluation page of one dispatched car
     * ("id1", a row of "paiches") with its driver ("id2") and car ("id3"): the order, the driver and the car, then
     * the evaluation already given, or a form that sends one to /mobilePJ/doYCPJ.
     */
    static void registerEvaluatePage(BackendServer server, Store store) {
        server.route("/mobileOrder/evaluate", r -> {
            Map<String, String> p = store.find("paiches", "id", r.param("id1"));
            Map<String, String> a = p == null ? null : store.find("applies", "id", p.get("applyid"));
            if (a == null || !r.param("id2").equals(p.get("driverid")) || !r.param("id3").equals(p.get("carid"))) {
                return "<html><body><p>没有该用车记录</p></body></html>";
            }
            Map<String, String> d = store.find("drivers", "id", p.get("driverid"));
            Map<String, String> e = store.find("carevaluations", "applycarid", p.get("id"));
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>服务点评</title></head><body>");
            page.append("<p>订单：").append(html(a.get("sn"))).append("　").append(html(a.get("startusetime"))).append("</p>");
            page.append("<p>").append(html(a.get("upplace"))).append(" → ").append(html(a.get("downplace"))).append("</p>");
            page.append("<p>司机：").append(html(d == null ? "" : d.get("name"))).append("</p>");
            page.append("<p>车辆：").append(html(p.get("carno"))).append("</p>");
            if (e != null) {
                page.append("<p>评分：").append(html(e.get("level"))).append("星</p><p>")
                        .append(html(e.get("content").replace("|", " "))).append("</p>");
            } else if ("success".equals(a.get("status"))) {
                page.append("<form method=\"post\" action=\"/mobilePJ/doYCPJ\"><input type=\"hidden\" name=\"applyCarid\" value=\"")
                        .append(html(p.get("id"))).append("\">评分<input name=\"level\" value=\"5\">")
                        .append("<textarea name=\"content\"></textarea><input type=\"submit\" value=\"提交评价\"></form>");
            } else {
                page.append("<p>订单完成后可以评价</p>");
            }
            return page.append("</body></html>").toString();
        });
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The progress of an application, numbered: its submission, then its log. */
    static List<Map<String, String>> logRows(Store store, Map<String, String> a) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Map<String, String> first = new LinkedHashMap<String, String>();
        first.put("content", "提交申请");
        first.put("dateCreated", a.getOrDefault("applytime", ""));
        first.put("status", "1");
        first.put("reason", "");
        rows.add(first);
        for (Map<String, String> l : store.where("applylogs", "applyid", a.get("id"))) {
            rows.add(new LinkedHashMap<String, String>(l));
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("num", String.valueOf(i + 1));
        }
        return rows;
    }

    /** The evaluation of one car of a trip: the first sets stars and tags, later ones add comments (not empty). */
    static Object evaluateCar(Store store, String applyCarid, BackendServer.Request r) {
        Map<String, String> e = store.find("carevaluations", "applycarid", applyCarid);
        if (e == null) {
            e = new LinkedHashMap<String, String>();
            e.put("applycarid", applyCarid);
            e.put("praiseContent", r.param("praiseContent"));
            e.put("level", r.param("level"));
            e.put("content", "");
            store.insert("carevaluations", e);
        } else if (r.param("content").trim().isEmpty()) {
            return BackendServer.fail("追加评价内容不能为空");
        }
        e.put("content", e.get("content") + r.param("content") + "|");
        Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
        reply.put("message", "评价成功");
        return reply;
    }

    /** The dispatched car (row of "paiches") of the order named by "sn" that "driverid" drove, or null. */
    static Map<String, String> driverCar(Store store, BackendServer.Request r) {
        Map<String, String> a = store.find("applies", "sn", r.param("sn"));
        for (Map<String, String> p : a == null ? new ArrayList<Map<String, String>>() : store.where("paiches", "applyid", a.get("id"))) {
            if (p.get("driverid").equals(r.param("driverid"))) {
                return p;
            }
        }
        return null;
    }

    /** The recorded points of an order's dispatched cars, limited to the plates given ("|" or ","). */
    static List<Map<String, String>> positions(Store store, String applyid, String carnos) {
        List<String> plates = Arrays.asList(carnos.split("[,|]"));
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> task : store.where("paiches", "applyid", applyid)) {
            if (carnos.isEmpty() || plates.contains(task.get("carno"))) {
                for (Map<String, String> p : store.where("positions_trace", "taskid", task.get("id"))) {
                    Map<String, String> row = new LinkedHashMap<String, String>(p);
                    row.put("carno", task.get("carno"));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Tab filter: waitconfirm, waitpaiche, waitjiaoche, success (finished, refused and cancelled), all. */
    static boolean inTab(Map<String, String> a, String tab) {
        String s = a.get("status");
        if (tab.isEmpty() || "all".equals(tab)) {
            return true;
        }
        if ("success".equals(tab)) {
            return "success".equals(s) || "cancel".equals(s) || "refuse".equals(s);
        }
        if ("deal".equals(tab)) {
            return "waitconfirm".equals(s) || "waitpaiche".equals(s);
        }
        return tab.equals(s) || tab.equals(code(s));
    }

    static Object myList(Store store, BackendServer.Request r) {
        Map<String, String> me = ApplyHandler.me(store, r);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : newestFirst(store)) {
            if (me != null && me.get("id").equals(a.get("userid")) && inTab(a, r.param("status"))) {
                // my own orders show the passenger the form chose as 用车人 (username, phone)
                Map<String, String> row = orderRow(store, a);
                row.put("username", first(a.get("useperson"), row.get("username")));
                row.put("phone", first(a.get("usepersonphone"), row.get("phone")));
                rows.add(row);
            }
        }
        return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
    }

    static Object unitList(Store store, BackendServer.Request r) {
        Map<String, String> me = ApplyHandler.me(store, r);
        String key = r.param("searchContent").trim();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : newestFirst(store)) {
            Map<String, String> user = store.find("users", "id", a.get("userid"));
            boolean mine = me != null && (me.get("organid").equals(a.get("organid"))
                    || (user != null && me.get("organid").equals(user.get("organid"))));
            if (mine && inTab(a, r.param("status"))) {
                Map<String, String> row = orderRow(store, a);
                if (key.isEmpty() || matches(row, key)) {
                    rows.add(row);
                }
            }
        }
        return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
    }

    static boolean matches(Map<String, String> row, String key) {
        for (String f : Arrays.asList("sn", "username", "useperson", "upplace", "downplace", "reason", "carnos")) {
            if (row.getOrDefault(f, "").contains(key)) {
                return true;
            }
        }
        return false;
    }

    static List<Map<String, String>> newestFirst(Store store) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>(store.table("applies"));
        Collections.reverse(rows);
        return rows;
    }

    /** An application as the order lists read it (CheckOrderBean / OrderStatusBean). */
    static Map<String, String> orderRow(Store store, Map<String, String> a) {
        Map<String, String> row = new LinkedHashMap<String, String>(a);
        Map<String, String> user = store.find("users", "id", a.get("userid"));
        Map<String, String> center = store.find("units", "id", a.get("organid"));
        row.put("status", code(a.getOrDefault("status", "")));
        row.put("isconfirm", "1");
        row.put("organId", a.getOrDefault("organid", ""));
        row.put("paicheorganname", center != null ? center.get("organname") : "");
        row.put("organname", user != null ? user.get("organname") : "");
        row.put("username", user != null ? user.get("realname") : "");
        row.put("phone", user != null ? user.get("phone") : "");
        row.put("dept", user != null ? user.get("deptname") : "");
        row.put("areaid", user != null ? user.get("areaid") : "");
        long start = millis(a.get("startusetime"));
        row.put("startusetime", start > 0 ? String.valueOf(start) : "");
        row.put("starttime", a.getOrDefault("startusetime", ""));
        row.put("endtime", a.getOrDefault("endtime", ""));
        row.put("dateCreated", a.getOrDefault("applytime", ""));
        row.put("pjstatus", a.getOrDefault("pjstatus", "0"));
        row.put("totalcost", FeeHandler.total(store, a, "totalcost").toPlainString());
        row.put("totalmile", FeeHandler.total(store, a, "totalmile").toPlainString());
        return row;
    }

    /** The car types an order chose ("id|count" joined by ","; a bare id counts one), by type id. */
    static Map<String, Integer> typeCounts(String selectcartype) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (String part : (selectcartype == null ? "" : selectcartype).split(",")) {
            String[] tc = part.trim().split("\\|");
            if (!tc[0].isEmpty()) {
                counts.merge(tc[0], tc.length > 1 ? (int) DriverHandler.number(tc[1]) : 1, Integer::sum);
            }
        }
        return counts;
    }

    /** The status code the lists show: 1 waitconfirm, 2 refuse, 3 waitpaiche, 4 waitjiaoche, 5 success, 6 cancel. */
    static String code(String status) {
        switch (status == null ? "" : status) {
            case "waitconfirm": return "1";
            case "waitpaiche": return "3";
            case "waitjiaoche": return "4";
            case "success": return "5";
            case "refuse": return "2";
            default: return "6";
        }
    }

    static void log(Store store, Map<String, String> a, String content, String status, String reason) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("applyid", a.get("id"));
        row.put("content", content);
        row.put("status", status);
        row.put("reason", reason);
        row.put("dateCreated", now());
        store.insert("applylogs", row);
    }

    static long millis(String time) {
        if (time == null) {
            return 0;
        }
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(p).parse(time.trim()).getTime();
            } catch (Exception e) {
                // next pattern
            }
        }
        return 0;
    }

    static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
