/*
 * Backend replacement (stubs/): approval and dispatch (area E-dispatch). Applications ("applies") move
 * waitconfirm -> waitpaiche (a leader of the applicant's unit approves) -> waitjiaoche (the dispatcher of
 * the unit the application went to sends cars and drivers; one row per car in "paiches") -> success.
 * A refusal sets "refuse" with the reason.
 */
package com.obvoto.careasy.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DispatchHandler {

    static final int PAGE = 10;

    static void register(BackendServer server) {
        Store store = server.store;
        // ApiConstants.USECAR_CHECK_LIST_URL: applications waiting for the signed-in leader.
        server.route("/mobileOrder/usecarCheckList", r -> {
            List<Map<String, String>> rows = checkRows(store, r, true);
            Map<String, Object> model = BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size());
            model.put("waitCheckCount", String.valueOf(rows.size()));
            return BackendServer.ok(model);
        });
        // ApiConstants.USE_CAR_TASK_LIST_URL: the applications this leader has checked.
        server.route("/mobileOrder/useCarTaskList", r -> {
            List<Map<String, String>> rows = checkRows(store, r, false);
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
        });
        // Constant.PIFU_CAR_URL: approve.
        server.route("/mobileApply/agreeApply", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            if (a == null || !"waitconfirm".equals(a.get("status"))) {
                return BackendServer.fail("该申请已处理");
            }
            a.put("status", "waitpaiche");
            a.put("checkerid", meId(store, r));
            OrdersHandler.log(store, a, "审核通过", "waitpaiche", "");
            return done("审核通过");
        });
        // Constant.PIFU_FAILE_CAR_URL: refuse with a reason.
        server.route("/mobileApply/notagreeApply", r -> refuse(store, r, "waitconfirm", "审核未通过"));
        // Constant.PAICAR_JUJUE_URL: the dispatcher refuses to send a car.
        server.route("/mobileApply/refusePaiche", r -> refuse(store, r, "waitpaiche", "拒绝派车"));
        // Constant.DIAODU_CONFIRM_URL: the dispatcher has read the order.
        server.route("/mobileApply/ddConfirmApply", r -> {
            Map<String, String> a = store.find("applies", "sn", r.param("sn"));
            if (a == null) {
                return BackendServer.fail("没有该申请");
            }
            a.put("is_read", "1");
            return done("已确认");
        });
        // Constant.MESSAGE_ALERT_URL: counts on the dispatch grid.
        server.route("/mobileApply/waitApplyInfo", r -> {
            Map<String, String> counts = new LinkedHashMap<String, String>();
            counts.put("paiche", String.valueOf(unitApplies(store, r, "waitpaiche").size()));
            counts.put("jiaoche", String.valueOf(unitApplies(store, r, "waitjiaoche").size()));
            counts.put("confirm", String.valueOf(checkRows(store, r, true).size()));
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("list", counts);
            return BackendServer.ok(model);
        });
        // ApiConstants.TASK_LIST_URL / TASK_SEARCH_URL: status 1 waiting for a car, 4 dispatched.
        server.route("/mobileDeploy/taskList", r -> taskList(store, r));
        server.route("/mobileDeploy/taskSearch", r -> taskList(store, r));
        // Constant.GET_SERVICE_POINT_URL: the service points of the dispatcher's unit.
        server.route("/mobileApply/fuwustation", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> s : store.table("servicepoints")) {
                if (me == null || me.get("organid").equals(s.get("organid"))) {
                    rows.add(ApplyHandler.pick(s, "id", "stationname"));
                }
            }
            Map<String, Object> model = BackendServer.list(rows, rows.size());
            model.put("hzzl", "0");
            return BackendServer.ok(model);
        });
        // Constant.GET_DIAODU_CARTYPE_URL: the fee car types.
        server.route("/mobileApply/reqAddDiaodu", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> t : store.table("cartypes")) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("id", t.get("id"));
                row.put("typename", t.get("cartypename"));
                rows.add(row);
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.PRICETYPE_BY_FEECARTYPE_URL: the price types of a fee car type.
        server.route("/mobileApply/searchbilling", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : store.where("billtypes", "cartypeid", r.param("cartypeid"))) {
                rows.add(ApplyHandler.pick(b, "id", "name"));
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.GET_PRICE_FORMAT_URL: the prices of one price type.
        server.route("/mobileApply/searchBillingByCartypeAndBilltype", r -> {
            Map<String, String> b = store.find("billtypes", "id", r.param("billingtype"));
            if (b == null || !b.get("cartypeid").equals(r.param("cartypeid"))) {
                return BackendServer.fail("没有该计价类别");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("price", ApplyHandler.pick(b, "canmile", "dayfee", "outmilefee"));
            return BackendServer.ok(model);
        });
        // Constant.FEE_FORMAT_URL: whether dispatch is billed.
        server.route("/mobileApply/sendcarmodel", r -> {
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("isBilling", "1");
            return BackendServer.ok(model);
        });
        // Constant.CARNO_BY_CARTYPE_AND_FUWUWANGDAIN_URL: free cars of the unit (and service point) of a type.
        server.route("/mobileApply/searchCarByCartypeAndStation", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.where("cars", "cartypeid", r.param("cartypeid"))) {
                String station = r.param("stationid");
                if ("free".equals(car.get("status")) && (me == null || me.get("organid").equals(car.get("organid")))
                        && (station.isEmpty() || "0".equals(station) || station.equals(car.get("stationid")))) {
                    rows.add(ApplyHandler.pick(car, "id", "carno"));
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.DRIVER_BY_CARTYPE_AND_FUWUWANGDAIN_URL: free drivers of the unit.
        server.route("/mobileApply/searchDriverByCartypeAndStation", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : store.where("drivers", "status", "0")) {
                if (me == null || me.get("organid").equals(d.get("organid"))) {
                    rows.add(driverRow(d));
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.CURRENT_CAR_TASK_URL: a car's open tasks and its odometer ("watch").
        server.route("/mobileDriverStatus/searchCarTask", r -> {
            Map<String, String> car = store.find("cars", "id", r.param("carid"));
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> p : store.where("paiches", "carid", r.param("carid"))) {
                if (!"2".equals(p.get("isrun"))) {
                    rows.add(carTaskRow(store, p));
                }
            }
            Map<String, Object> model = BackendServer.list(rows, rows.size());
            model.put("watch", car == null ? "0" : car.getOrDefault("watch", "0"));
            return BackendServer.ok(model);
        });
        // Constant.CURRENT_TASK_FORDIAODU_URL: a driver's open tasks.
        server.route("/mobileDriverStatus/searchDriverTaskForDiaodu", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> p : store.where("paiches", "driverid", r.param("driverid"))) {
                if (!"2".equals(p.get("isrun"))) {
                    Map<String, String> row = carTaskRow(store, p);
                    row.put("username", row.remove("drivername"));
                    row.put("usepersonphone", row.remove("driverphone"));
                    rows.add(row);
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.GET_DRIVERINFOR_BY_CARID_URL: the driver bound to a car ("list" is one object).
        server.route("/mobileApply/obtainCarDriver", r -> {
            Map<String, String> car = store.find("cars", "id", r.param("id"));
            Map<String, String> d = car == null ? null : store.find("drivers", "id", car.get("driverid"));
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            Map<String, String> bound = new LinkedHashMap<String, String>();
            if (d != null) {
                bound.put("id", d.get("id"));
                bound.put("name", d.get("name"));
            }
            model.put("list", bound);
            return d == null ? BackendServer.fail("该车辆没有绑定司机") : BackendServer.ok(model);
        });
        // Constant.UPDATE_PAICHHE_URL: the cars already sent for an application.
        server.route("/mobileApply/updatepaiche", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> p : store.where("paiches", "applyid", r.param("id"))) {
                Map<String, String> row = new LinkedHashMap<String, String>(p);
                row.put("car_id", p.get("carid"));
                row.put("driver_id", p.get("driverid"));
                row.put("driver_name", p.get("drivername"));
                rows.add(row);
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.PARCAR_URL: send cars; the lists are "|"-joined and paired by position.
        server.route("/mobileApply/submitPaiche", r -> submitPaiche(store, r));
        // Constant.PAICHE_CAR_URL / SEARCH_PAICHE_CAR_URL: hand-over check lists; status 8 waits for the
        // check (every car back), 5 is checked (success).
        server.route("/mobileApply/waitcheckApplylist", r -> handOverList(store, r));
        server.route("/mobileApply/searchSentedApplylist", r -> handOverList(store, r));
        // AppConstants.FAILED_CAR_URL: the hand-overs sent back (status 6).
        server.route("/mobileApply/failedCar", r -> handOverList(store, r));
        // Constant.CAR_STATUS_FORDIAODU_URL: the cars sent for one application and how far each is.
        server.route("/mobileApply/jiaochecarList", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> p : store.where("paiches", "applyid", r.param("id"))) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("id", p.get("id"));
                row.put("sn", a == null ? "" : a.get("sn"));
                row.put("carno", p.get("carno"));
                row.put("driver", p.get("drivername"));
                row.put("status", "1".equals(p.get("jiaoche")) ? "jiaoche" : p.getOrDefault("runstatus", "waitstart"));
                row.put("jiaochetime", p.getOrDefault("jiaochetime", ""));
                row.put("startwatch", p.getOrDefault("startwatch", ""));
                row.put("totalmile", p.getOrDefault("totalmile", "0"));
                rows.add(row);
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.JIAOCHE_FAILED_URL: send a hand-over back with the reason.
        server.route("/mobileApply/jiaochefail", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            if (a == null || !"waitjiaoche".equals(a.get("status"))) {
                return BackendServer.fail("该订单不能退回");
            }
            a.put("jiaochestatus", "fail");
            a.put("jiaochereason", r.param("reason"));
            OrdersHandler.log(store, a, "交车审核退回", "waitjiaoche", r.param("reason"));
            return done("已退回");
        });
        // Constant.FEIDAN_URL: void an order; its cars and drivers are free again.
        server.route("/mobileApply/applycancel", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("applyid"));
            if (a == null || "success".equals(a.get("status")) || "cancel".equals(a.get("status"))) {
                return BackendServer.fail("该订单不能作废");
            }
            release(store, a);
            a.put("status", "cancel");
            OrdersHandler.log(store, a, "作废", "cancel", "");
            return done("订单已作废");
        });
        // Constant.PUBLIC_CAR_CAR_STATUS_URL: the unit's cars out (use), free, standby or in repair.
        server.route("/mobileCarStatus/searchCarInfo", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            String status = r.param("status");
            String key = r.param("searchContent").trim();
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.table("cars")) {
                String s = car.getOrDefault("status", "free");
                boolean match = "use".equals(status) ? ("out".equals(s) || "waitjiaoche".equals(s)) : status.equals(s);
                if (match && (me == null || me.get("organid").equals(car.get("organid"))) && (key.isEmpty() || car.get("carno").contains(key))) {
                    rows.add(carStatusRow(store, car));
                }
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
        });
        // Constant.PUBLIC_SERVICE_POINT_CAR_STATUS_URL: the same for one service point (0 free, 1 standby, 2 waiting for hand-over).
        server.route("/mobileCarStatus/searchFWDCarInfo", r -> {
            String want = new String[]{"free", "standby", "waitjiaoche"}[Math.max(0, Math.min(2, r.intParam("status", 0)))];
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.where("cars", "stationid", r.param("id"))) {
                if (want.equals(car.getOrDefault("status", "free"))) {
                    rows.add(carStatusRow(store, car));
                }
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
        });
        // Constant.PUBLIC_CAR_DRIVER_STATUS_URL: the unit's drivers free (0), working (1) or waiting (2).
        server.route("/mobileDriverStatus/searchDriverInfo", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : store.where("drivers", "status", r.param("status"))) {
                if (me == null || me.get("organid").equals(d.get("organid"))) {
                    rows.add(driverStatusRow(store, d));
                }
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
        });
        // Constant.PUBLIC_SERVICE_POINT_DRIVER_STATUS_URL: the drivers of one service point by status.
        server.route("/MobileDriverStatus/searchFWDDriver", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : store.where("drivers", "stationid", r.param("id"))) {
                if (r.param("status").equals(d.get("status"))) {
                    Map<String, String> row = driverStatusRow(store, d);
                    row.put("realname", d.get("name"));
                    rows.add(row);
                }
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
        });
        // Constant.CHEDAN_URL: withdraw a dispatch before the task runs; the order waits for a car again.
        server.route("/mobileApply/cancledanzi", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            if (a == null || !"waitjiaoche".equals(a.get("status"))) {
                return BackendServer.fail("该订单不能撤单");
            }
            for (Map<String, String> p : store.where("paiches", "applyid", a.get("id"))) {
                if (!"0".equals(p.get("isrun"))) {
                    return BackendServer.fail("任务已开始执行，不能撤单");
                }
            }
            release(store, a);
            a.put("status", "waitpaiche");
            OrdersHandler.log(store, a, "撤单", "waitpaiche", r.param("reason"));
            return done("撤单成功");
        });
    }

    static Map<String, Object> done(String message) {
        Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
        reply.put("message", message);
        return reply;
    }

    static String meId(Store store, BackendServer.Request r) {
        Map<String, String> me = ApplyHandler.me(store, r);
        return me == null ? "" : me.get("id");
    }

    static Object refuse(Store store, BackendServer.Request r, String from, String what) {
        Map<String, String> a = store.find("applies", "id", r.param("id"));
        if (a == null || !from.equals(a.get("status"))) {
            return BackendServer.fail("该申请已处理");
        }
        a.put("status", "refuse");
        a.put("refusereason", r.param("reason"));
        a.put("checkerid", "waitconfirm".equals(from) ? meId(store, r) : a.getOrDefault("checkerid", ""));
        OrdersHandler.log(store, a, what, "refuse", r.param("reason"));
        return done(what);
    }

    /** Waiting (or, when waiting is false, already checked by me) applications of the leader's unit. */
    static List<Map<String, String>> checkRows(Store store, BackendServer.Request r, boolean waiting) {
        Map<String, String> me = ApplyHandler.me(store, r);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : OrdersHandler.newestFirst(store)) {
            Map<String, String> user = store.find("users", "id", a.get("userid"));
            boolean unit = me == null || (user != null && me.get("organid").equals(user.get("organid")));
            boolean pick = waiting ? "waitconfirm".equals(a.get("status"))
                    : me != null && me.get("id").equals(a.get("checkerid"));
            if (unit && pick) {
                rows.add(taskRow(store, a));
            }
        }
        return rows;
    }

    /** Applications of a status sent to the dispatcher's unit. */
    static List<Map<String, String>> unitApplies(Store store, BackendServer.Request r, String status) {
        Map<String, String> me = ApplyHandler.me(store, r);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : OrdersHandler.newestFirst(store)) {
            if (status.equals(a.get("status")) && (me == null || me.get("organid").equals(a.get("organid")))) {
                rows.add(a);
            }
        }
        return rows;
    }

    static Object taskList(Store store, BackendServer.Request r) {
        String status = "4".equals(r.param("status")) ? "waitjiaoche" : "waitpaiche";
        String key = r.param("searchContent").trim();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : unitApplies(store, r, status)) {
            Map<String, String> row = taskRow(store, a);
            if (key.isEmpty() || OrdersHandler.matches(row, key)) {
                rows.add(row);
            }
        }
        if ("0".equals(r.param("sortbytime")) || "1".equals(r.param("sortbytime"))) {
            final int sign = "0".equals(r.param("sortbytime")) ? 1 : -1;
            rows.sort((x, y) -> sign * Long.compare(OrdersHandler.millis(x.get("startusetime")), OrdersHandler.millis(y.get("startusetime"))));
        }
        Map<String, Object> model = BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size());
        model.put("innerWaitSendCount", String.valueOf(unitApplies(store, r, "waitpaiche").size()));
        return BackendServer.ok(model);
    }

    /** An application as TaskBean reads it. */
    static Map<String, String> taskRow(Store store, Map<String, String> a) {
        Map<String, String> row = new LinkedHashMap<String, String>(a);
        Map<String, String> user = store.find("users", "id", a.get("userid"));
        row.put("username", user != null ? user.get("realname") : "");
        row.put("phone", user != null ? user.get("phone") : "");
        row.put("addOrganName", user != null ? user.get("organname") : "");
        row.put("addUserPhone", user != null ? user.get("phone") : "");
        row.put("is_read", a.getOrDefault("is_read", "0"));
        List<String> types = new ArrayList<String>();
        for (String id : a.getOrDefault("selectcartype", "").split("\\|")) {
            Map<String, String> t = store.find("cartypes", "id", id);
            if (t != null) {
                types.add(t.get("cartypename"));
            }
        }
        row.put("typename", String.join("、", types));
        row.put("selectcartype", String.join("、", types));
        List<String> drivers = new ArrayList<String>();
        for (String id : a.getOrDefault("selectdriver", "").split("\\|")) {
            Map<String, String> d = store.find("drivers", "id", id);
            if (d != null) {
                drivers.add(d.get("name"));
            }
        }
        row.put("driver", drivers.isEmpty() ? "不指定" : String.join("、", drivers));
        List<String> lines = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        String isrun = "0";
        for (Map<String, String> p : store.where("paiches", "applyid", a.get("id"))) {
            lines.add(p.get("carno") + " " + p.get("drivername"));
            names.add(p.get("drivername"));
            if (!"0".equals(p.get("isrun"))) {
                isrun = "1";
            }
        }
        row.put("paicarno", String.join("|", lines));
        row.put("sijiname", String.join("、", names));
        row.put("isrun", isrun);
        return row;
    }

    static Map<String, String> driverRow(Map<String, String> d) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", d.get("id"));
        row.put("drivername", d.get("name"));
        row.put("name", d.get("name"));
        row.put("phone", d.get("phone"));
        row.put("img", "");
        return row;
    }

    /** A dispatched car's task as the car / driver task dialogs read it. */
    static Map<String, String> carTaskRow(Store store, Map<String, String> p) {
        Map<String, String> a = store.find("applies", "id", p.get("applyid"));
        Map<String, String> d = store.find("drivers", "id", p.get("driverid"));
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("sn", a == null ? "" : a.get("sn"));
        row.put("startusetime", a == null ? "" : a.getOrDefault("startusetime", ""));
        row.put("days", a == null ? "" : a.getOrDefault("days", ""));
        row.put("carno", p.get("carno"));
        row.put("drivername", p.get("drivername"));
        row.put("driverphone", d == null ? "" : d.get("phone"));
        return row;
    }

    static Object submitPaiche(Store store, BackendServer.Request r) {
        Map<String, String> a = store.find("applies", "id", r.param("id"));
        if (a == null || !("waitpaiche".equals(a.get("status")) || "waitjiaoche".equals(a.get("status")))) {
            return BackendServer.fail("该申请不能派车");
        }
        String[] cars = r.param("carnos").split("\\|", -1);
        String[] drivers = r.param("drivernos").split("\\|", -1);
        if (r.param("carnos").isEmpty() || cars.length != drivers.length) {
            return BackendServer.fail("请选择车辆和司机");
        }
        String[] bills = r.param("bills").split("\\|", -1);
        String[] watches = r.param("startwatches").split("\\|", -1);
        String[] stations = r.param("stations").split("\\|", -1);
        String[] billtypes = r.param("billtypes").split("\\|", -1);
        String[] billnames = r.param("billtypesname").split("\\|", -1);
        String[] discounts = r.param("discount").split("\\|", -1);
        for (int i = 0; i < cars.length; i++) {
            Map<String, String> car = store.find("cars", "id", cars[i]);
            Map<String, String> d = store.find("drivers", "id", drivers[i]);
            if (car == null || d == null) {
                return BackendServer.fail("车辆或司机不存在");
            }
        }
        // A new dispatch replaces the cars sent before (the dispatcher edits the whole list).
        release(store, a);
        List<String> carnos = new ArrayList<String>();
        for (int i = 0; i < cars.length; i++) {
            Map<String, String> car = store.find("cars", "id", cars[i]);
            Map<String, String> d = store.find("drivers", "id", drivers[i]);
            String[] price = at(bills, i).split(":", -1);
            Map<String, String> p = new LinkedHashMap<String, String>();
            p.put("applyid", a.get("id"));
            p.put("carid", car.get("id"));
            p.put("carno", car.get("carno"));
            p.put("cartype", car.get("cartypename"));
            p.put("driverid", d.get("id"));
            p.put("drivername", d.get("name"));
            p.put("canmile", price.length > 0 ? price[0] : "0");
            p.put("dayfee", price.length > 1 ? price[1] : "0");
            p.put("outmilefee", price.length > 2 ? price[2] : "0");
            p.put("startwatch", at(watches, i));
            p.put("stationid", at(stations, i));
            p.put("billtype", at(billtypes, i));
            p.put("billtypename", at(billnames, i));
            p.put("discount", at(discounts, i));
            p.put("level", r.param("level"));
            p.put("beizu", r.param("beizu"));
            p.put("isrun", "0");
            store.insert("paiches", p);
            car.put("status", "out");
            d.put("status", "1");
            carnos.add(car.get("carno"));
        }
        a.put("status", "waitjiaoche");
        a.put("paichetime", OrdersHandler.now());
        a.put("carnos", String.join("|", carnos));
        a.put("level", r.param("level"));
        a.put("paicheuserid", meId(store, r));
        OrdersHandler.log(store, a, "派车：" + String.join("、", carnos), "waitjiaoche", "");
        return done("派车成功");
    }

    /** Frees the cars and drivers sent for an application and forgets them. */
    static void release(Store store, Map<String, String> a) {
        for (Map<String, String> p : store.where("paiches", "applyid", a.get("id"))) {
            Map<String, String> car = store.find("cars", "id", p.get("carid"));
            Map<String, String> d = store.find("drivers", "id", p.get("driverid"));
            if (car != null) {
                car.put("status", "free");
            }
            if (d != null) {
                d.put("status", "0");
            }
            store.table("paiches").remove(p);
        }
    }

    static String at(String[] values, int i) {
        return i < values.length ? values[i] : "";
    }

    /** Applications of the dispatcher's unit for the hand-over check tabs (8 waiting, 5 checked, 6 sent back). */
    static Object handOverList(Store store, BackendServer.Request r) {
        String status = r.param("status");
        String key = r.param("searchContent").trim();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : unitApplies(store, r, "5".equals(status) ? "success" : "waitjiaoche")) {
            List<Map<String, String>> cars = store.where("paiches", "applyid", a.get("id"));
            boolean back = !cars.isEmpty();
            for (Map<String, String> p : cars) {
                back &= "end".equals(p.get("runstatus"));
            }
            boolean failed = "fail".equals(a.get("jiaochestatus"));
            boolean pick = "5".equals(status) || ("6".equals(status) ? failed : back && !failed);
            Map<String, String> row = taskRow(store, a);
            if (pick && (key.isEmpty() || OrdersHandler.matches(row, key))) {
                row.put("carnos", a.getOrDefault("carnos", ""));
                row.put("paichetime", a.getOrDefault("paichetime", ""));
                row.put("dateCreated", a.getOrDefault("applytime", ""));
                rows.add(row);
            }
        }
        return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
    }

    /** A car as the car status lists read it (CarStatusBean): who drives it now. */
    static Map<String, String> carStatusRow(Store store, Map<String, String> car) {
        Map<String, String> row = ApplyHandler.pick(car, "id", "carno", "status");
        String driver = "";
        for (Map<String, String> p : store.where("paiches", "carid", car.get("id"))) {
            if (!"1".equals(p.get("jiaoche"))) {
                driver = p.get("drivername");
            }
        }
        row.put("drivername", driver);
        return row;
    }

    /** A driver as the driver status lists read it (PublicCarDriverInfo): the car he drives now. */
    static Map<String, String> driverStatusRow(Store store, Map<String, String> d) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", d.get("id"));
        row.put("drivername", d.get("name"));
        row.put("phone", d.get("phone"));
        String carno = "";
        for (Map<String, String> p : store.where("paiches", "driverid", d.get("id"))) {
            if (!"end".equals(p.get("runstatus"))) {
                carno = p.get("carno");
            }
        }
        row.put("carno", carno);
        return row;
    }
}
