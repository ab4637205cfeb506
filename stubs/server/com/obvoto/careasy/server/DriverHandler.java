/*
 * Backend replacement (stubs/): the driver's tasks. A task is one dispatched car of an
 * application (a row of "paiches" written by DispatchHandler): waitstart -> start (the driver sets out)
 * -> end (the car is back; the mileage comes from the positions recorded meanwhile) -> the hand-over
 * mileage is saved ("jiaoche"), which the dispatcher then checks.
 */
package com.obvoto.careasy.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DriverHandler {

    static void register(BackendServer server) {
        Store store = server.store;
        registerBinding(server);
        registerPositions(server);
        registerRoutes(server);
        // Constant.CURRENT_TASK_URL: the signed-in driver's tasks not yet ended.
        server.route("/mobileDriverStatus/searchDriverTask", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> p : myTasks(store, r)) {
                if (!"end".equals(p.get("runstatus"))) {
                    rows.add(taskRow(store, p));
                }
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), DispatchHandler.PAGE), rows.size()));
        });
        // Constant.HOSTORY_TASK_URL: ended tasks whose use date lies in [start_time, end_time], with the total mileage.
        server.route("/mobileDriverStatus/searchDriverHistoryTask", r -> {
            long from = OrdersHandler.millis(r.param("start_time"));
            long to = OrdersHandler.millis(r.param("end_time"));
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            double all = 0;
            for (Map<String, String> p : myTasks(store, r)) {
                long day = OrdersHandler.millis(p.getOrDefault("endtime", "").split(" ")[0]);
                if ("end".equals(p.get("runstatus")) && (from == 0 || day >= from) && (to == 0 || day <= to)) {
                    rows.add(taskRow(store, p));
                    all += number(p.get("totalmile"));
                }
            }
            Map<String, Object> model = BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), DispatchHandler.PAGE), rows.size());
            model.put("allmile", String.format("%.1f", all));
            return BackendServer.ok(model);
        });
        // Constant.DRIVER_CONFIRM_URL: the driver has read the task.
        server.route("/mobileApply/drConfirmApplyCar", r -> {
            Map<String, String> p = store.find("paiches", "id", r.param("id"));
            if (p == null) {
                return BackendServer.fail("没有该任务");
            }
            p.put("is_read", "1");
            return DispatchHandler.done("已确认接收任务");
        });
        // Constant.START_CAR_URL: the driver sets out from where he is.
        server.route("/mobileMyCarUse/startUseCar", r -> {
            Map<String, String> p = store.find("paiches", "id", r.param("id"));
            if (p == null || "start".equals(p.get("runstatus")) || "end".equals(p.get("runstatus"))) {
                return BackendServer.fail("该任务不能出车");
            }
            for (Map<String, String> other : myTasks(store, r)) {
                if ("start".equals(other.get("runstatus"))) {
                    return BackendServer.fail("有其他任务正在执行");
                }
            }
            p.put("runstatus", "start");
            p.put("isrun", "1");
            p.put("starttime", OrdersHandler.now());
            p.put("startpoint", r.param("latitude") + "|" + r.param("longitude"));
            if (!r.param("newstartwatch").isEmpty()) {
                p.put("startwatch", r.param("newstartwatch"));
            }
            point(store, p, r.param("latitude"), r.param("longitude"));
            return DispatchHandler.done("出车成功");
        });
        // Constant.END_CAR_URL: the car is back; the mileage is the length of the recorded trace.
        server.route("/mobileMyCarUse/endUseCar", r -> {
            Map<String, String> p = store.find("paiches", "id", r.param("id"));
            if (p == null || !"start".equals(p.get("runstatus"))) {
                return BackendServer.fail("该任务尚未出车");
            }
            point(store, p, r.param("latitude"), r.param("longitude"));
            p.put("runstatus", "end");
            p.put("isrun", "2");
            p.put("endtime", OrdersHandler.now());
            p.put("endpoint", r.param("latitude") + "|" + r.param("longitude"));
            // yichun/TaskExecuteYiChunActivity sends the end reading and the hotel fee with the end
            if (!r.param("newendwatch").isEmpty()) {
                p.put("endwatch", r.param("newendwatch"));
            }
            p.put("hotelfee", r.param("appHotelFee"));
            p.put("totalmile", String.format("%.2f", traceKm(store, p.get("id"))));
            Map<String, String> car = store.find("cars", "id", p.get("carid"));
            Map<String, String> d = store.find("drivers", "id", p.get("driverid"));
            if (d != null) {
                d.put("status", "0");
            }
            if (car != null) {
                car.put("status", "waitjiaoche");
            }
            return DispatchHandler.done("收车成功");
        });
        // ApiConstants.URL_SCHEDULE_TASK_START / URL_SCHEDULE_TASK_END (yichun/TaskExecuteYiChunActivity with taskFlag
        // "2", a scheduled task): the same steps of the task by its id.
        server.route("/mobileMyCarUse/scheduleTaskStart", r -> server.route("/mobileMyCarUse/startUseCar").handle(r));
        server.route("/mobileMyCarUse/scheduleTaskEnd", r -> server.route("/mobileMyCarUse/endUseCar").handle(r));
        // ApiConstants.URL_TASK_GAIPAI (yichun/TaskExecuteYiChunActivity, 改派): the running task stops where the car
        // is, with the reading, the place and the reason, and waits for hand-over; the driver is free and the order
        // records it.
        server.route("/mobileMyCarUse/taskGaipai", r -> {
            Map<String, String> p = store.find("paiches", "id", r.param("id"));
            if (p == null || !"start".equals(p.get("runstatus"))) {
                return BackendServer.fail("该任务不在执行中，不能改派");
            }
            point(store, p, r.param("latitude"), r.param("longitude"));
            p.put("runstatus", "end");
            p.put("isrun", "2");
            p.put("endtime", OrdersHandler.now());
            p.put("endwatch", r.param("endwatch"));
            p.put("totalmile", String.format("%.2f", traceKm(store, p.get("id"))));
            for (String f : new String[]{"location", "gaipaireason", "gaipaibeizhu"}) {
                p.put(f, r.param(f));
            }
            Map<String, String> d = store.find("drivers", "id", p.get("driverid"));
            if (d != null) {
                d.put("status", "0");
            }
            Map<String, String> car = store.find("cars", "id", p.get("carid"));
            if (car != null) {
                car.put("status", "waitjiaoche");
            }
            Map<String, String> a = store.find("applies", "id", p.get("applyid"));
            if (a != null) {
                OrdersHandler.log(store, a, "改派：" + p.get("carno"), a.get("status"), r.param("gaipaireason"));
            }
            return DispatchHandler.done("改派已提交");
        });
        // Constant.JIAOCHE_FORDIAODU_URL: the hand-over odometer reading; below the start reading is refused.
        server.route("/mobileApply/doSaveJiaoche", r -> {
            Map<String, String> p = store.find("paiches", "id", r.param("id"));
            if (p == null || !"end".equals(p.get("runstatus"))) {
                return BackendServer.fail("该任务尚未收车");
            }
            if (r.param("endwatch").isEmpty() || number(r.param("endwatch")) < number(p.get("startwatch"))) {
                return BackendServer.fail("回厂里程不能小于出厂里程");
            }
            p.put("endwatch", r.param("endwatch"));
            p.put("jiaochebeizu", r.param("beizu"));
            p.put("jiaoche", "1");
            p.put("jiaochetime", OrdersHandler.now());
            Map<String, String> car = store.find("cars", "id", p.get("carid"));
            if (car != null) {
                car.put("watch", r.param("endwatch"));
                car.put("status", "free");
            }
            // The order is finished once every car sent for it is handed over.
            Map<String, String> a = store.find("applies", "id", p.get("applyid"));
            boolean all = true;
            for (Map<String, String> other : store.where("paiches", "applyid", p.get("applyid"))) {
                all &= "1".equals(other.get("jiaoche"));
            }
            if (a != null && all) {
                a.put("status", "success");
                a.put("jiaochetime", OrdersHandler.now());
                OrdersHandler.log(store, a, "交车审核通过", "success", "");
            }
            return DispatchHandler.done("交车成功");
        });
        // ApiConstants.feeSubmitUrl (yichun/YichunDriverFeeActivity): the toll and parking fees of a task.
        server.route("/mobileMyCarUse/feeSubmit", r -> {
            Map<String, String> p = store.find("paiches", "id", r.param("id"));
            if (p == null) {
                return BackendServer.fail("任务不存在");
            }
            for (String f : new String[]{"tollfee", "tollbeizhu", "parkfee", "parkbeizhu"}) {
                p.put(f, r.param(f));
            }
            return DispatchHandler.done("费用提交成功");
        });
        // ApiConstants.TROUBLE_UPLOAD_URL (TroubleUploadActivity): a fault report; "pics" holds the JPEG pictures
        // as Base64 texts joined by commas, each kept as an image; car number and reason are required.
        server.route("/mobileTrouble/doAdd", r -> {
            if (r.param("carno").isEmpty() || r.param("reason").isEmpty()) {
                return BackendServer.fail("车牌号和故障原因不能为空");
            }
            List<String> paths = new ArrayList<String>();
            for (String pic : r.param("pics").split(",")) {
                if (!pic.isEmpty()) {
                    Map<String, String> img = new LinkedHashMap<String, String>();
                    img.put("size", String.valueOf(Base64.getDecoder().decode(pic).length));
                    store.insert("images", img);
                    img.put("path", "/upload/trouble/" + img.get("id") + ".jpg");
                    paths.add(img.get("path"));
                }
            }
            Map<String, String> t = new LinkedHashMap<String, String>();
            for (String f : new String[]{"carno", "location", "reason"}) {
                t.put(f, r.param(f));
            }
            t.put("pics", String.join(",", paths));
            t.put("userid", DispatchHandler.meId(store, r));
            t.put("time", OrdersHandler.now());
            store.insert("troubles", t);
            return DispatchHandler.done("上传成功");
        });
        // ApiConstants.DRIVERTASK_CONFIRM_TRACE_URL (DriverTaskEndTraceConfirmActivity): the recorded trace of a
        // task, its mileage and the dispatcher who sent it.
        server.route("/mobileDriverStatus/drivertaskConfirmTrace", r -> {
            Map<String, String> p = store.find("paiches", "id", r.param("id"));
            if (p == null) {
                return BackendServer.fail("任务不存在");
            }
            List<Map<String, String>> points = new ArrayList<Map<String, String>>();
            for (Map<String, String> t : store.where("positions_trace", "taskid", p.get("id"))) {
                Map<String, String> pt = new LinkedHashMap<String, String>();
                pt.put("lat", t.get("latitude"));
                pt.put("lon", t.get("longitude"));
                pt.put("time", t.get("time"));
                points.add(pt);
            }
            Map<String, String> dispatcher = store.find("users", "id", p.getOrDefault("paiuserid", ""));
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("gpslist", points);
            model.put("taskMile", p.containsKey("totalmile") ? p.get("totalmile")
                    : String.valueOf(Math.round(traceKm(store, p.get("id")))));
            model.put("dispatchUserName", dispatcher == null ? "" : dispatcher.get("realname"));
            model.put("dispatchUserPhone", dispatcher == null ? "" : dispatcher.get("phone"));
            return BackendServer.ok(model);
        });
    }

    /** Bind a car (by plate) to the signed-in user with its GPS terminal; a driver's bound car is then offered with him. */
    static void registerBinding(BackendServer server) {
        Store store = server.store;
        // AppConstants.QUERY_BOUND_CAR_URL / ApiConstants.QUERY_BIND_CAR_URL: the user's bound car; fail when none
        // (BindMyCarActivity reads success as bound).
        server.route("/mobileMyCarUse/queryBindCar", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            if (me != null) {
                for (Map<String, String> b : store.where("bindcars", "userid", me.get("id"))) {
                    rows.add(ApplyHandler.pick(b, "carno", "terminalno", "chejiano"));
                }
            }
            if (rows.isEmpty()) {
                return BackendServer.fail("没有绑定车辆");
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // BIND_CAR_URL: "carid" is the plate, "terminalid" the GPS terminal, "chejiano" the frame number.
        server.route("/mobileMyCarUse/bindCar", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            Map<String, String> car = store.find("cars", "carno", r.param("carid").trim());
            if (me == null) {
                return BackendServer.fail("请先登录");
            }
            if (car == null) {
                return BackendServer.fail("没有该车辆");
            }
            if (r.param("terminalid").trim().isEmpty()) {
                return BackendServer.fail("请输入终端号");
            }
            if (!store.where("bindcars", "userid", me.get("id")).isEmpty()) {
                return BackendServer.fail("已绑定车辆，请先解除绑定");
            }
            if (store.find("bindcars", "carno", car.get("carno")) != null) {
                return BackendServer.fail("该车辆已被绑定");
            }
            Map<String, String> b = new LinkedHashMap<String, String>();
            b.put("userid", me.get("id"));
            b.put("carno", car.get("carno"));
            b.put("terminalno", r.param("terminalid").trim());
            b.put("chejiano", r.param("chejiano").trim());
            store.insert("bindcars", b);
            Map<String, String> d = store.find("drivers", "userid", me.get("id"));
            if (d != null) {
                car.put("driverid", d.get("id"));
            }
            return DispatchHandler.done("绑定成功");
        });
        // UNBIND_CAR_URL: drop the user's binding.
        server.route("/mobileMyCarUse/unbindCar", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> bound = me == null ? new ArrayList<Map<String, String>>() : store.where("bindcars", "userid", me.get("id"));
            if (bound.isEmpty()) {
                return BackendServer.fail("没有绑定车辆");
            }
            for (Map<String, String> b : bound) {
                Map<String, String> car = store.find("cars", "carno", b.get("carno"));
                if (car != null) {
                    car.remove("driverid");
                }
                store.table("bindcars").remove(b);
            }
            return DispatchHandler.done("已解除绑定");
        });
    }

    /** Where the cars have been: the positions recorded for tasks (start, end and those sent meanwhile). */
    static void registerPositions(BackendServer server) {
        Store store = server.store;
        // Constant.GET_CAR_POINT_URL: the trace of one task ("gpslist" of lat/lon).
        server.route("/mobilePosition/carline", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> t : store.where("positions_trace", "taskid", r.param("id"))) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("lat", t.get("latitude"));
                row.put("lon", t.get("longitude"));
                rows.add(row);
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("gpslist", rows);
            return BackendServer.ok(model);
        });
        // ApiConstants.UPLOAD_POSITION_URL (GpsService, while a task runs): a position of the running car
        // named by "carno", or else of the signed-in driver's running task.
        server.route("/mobilePosition/uploadPosition", r -> {
            Map<String, String> car = store.find("cars", "carno", r.param("carno"));
            Map<String, String> task = null;
            for (Map<String, String> p : car != null ? store.where("paiches", "carid", car.get("id")) : myTasks(store, r)) {
                if ("start".equals(p.get("runstatus"))) {
                    task = p;
                }
            }
            if (task == null) {
                return BackendServer.fail("没有正在执行的任务");
            }
            point(store, task, r.param("latitude"), r.param("longitude"));
            return DispatchHandler.done("位置已上传");
        });
        // ApiConstants.CAR_POSITION_URL: the last position of a car ("carNocursel" is its plate).
        server.route("/mobilePosition/carPosition", r -> {
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            Map<String, String> at = lastPosition(store, r.param("carNocursel"));
            model.put("position", at == null ? "" : at);
            Map<String, Object> reply = BackendServer.ok(model);
            // CarListLocationActivity reads the reply back from the text of the parsed map, where an empty message does not parse
            reply.put("message", "查询成功");
            return reply;
        });
        // ApiConstants.WAIT_CAR_POSITION_URL (ActualTimeWaitJiaoCarService polls it): where the car of an order
        // ("applyid") waiting for hand-over stands, with who applied for the order.
        server.route("/mobilePosition/waitCarPosition", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("applyid"));
            Map<String, String> user = a == null ? null : store.find("users", "id", a.get("userid"));
            Map<String, String> at = lastPosition(store, r.param("carno"));
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("position", at == null ? new LinkedHashMap<String, String>() : at);
            model.put("addUserName", user == null ? "" : user.get("realname"));
            model.put("usersNameStr", a == null ? "" : a.getOrDefault("useperson", ""));
            return BackendServer.ok(model);
        });
        // Constant.CAR_SINGLE_LOCATION_URL: the last position of a car, as top-level fields; without one the
        // fields are empty (PublicCarLocationActivity then shows where the phone is).
        server.route("/mobilePosition/getSingleCarPosition", r -> {
            Map<String, String> at = lastPosition(store, r.param("carno"));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            for (String f : new String[]{"latitude", "longitude", "location", "time", "direction", "status", "speed"}) {
                reply.put(f, at == null ? "" : at.get(f));
            }
            reply.put("carno", r.param("carno"));
            reply.put("result", "success");
            reply.put("message", "");
            return reply;
        });
        // ApiConstants.PUBLIC_CAR_LOCATION_URL (ActualTimePublicCarLocationService polls it): the last
        // position of a car as top-level fields, with who uses the car and its points so far.
        server.route("/mobilePosition/publicCarLocation", r -> {
            Map<String, String> at = lastPosition(store, r.param("carno"));
            if (at == null) {
                return BackendServer.fail("暂时没有车辆位置");
            }
            Map<String, String> car = store.find("cars", "carno", r.param("carno"));
            Map<String, Object> reply = new LinkedHashMap<String, Object>(at);
            Map<String, String> task = null;
            for (Map<String, String> p : store.where("paiches", "carid", car.get("id"))) {
                if ("start".equals(p.get("runstatus"))) {
                    task = p;
                }
            }
            Map<String, String> a = task == null ? null : store.find("applies", "id", task.get("applyid"));
            Map<String, String> user = a == null ? null : store.find("users", "id", a.get("userid"));
            reply.put("addUserName", user == null ? "" : user.get("realname"));
            reply.put("usersNameStr", a == null ? "" : a.getOrDefault("useperson", ""));
            List<Map<String, String>> points = new ArrayList<Map<String, String>>();
            for (Map<String, String> t : store.where("positions_trace", "carid", car.get("id"))) {
                Map<String, String> pt = new LinkedHashMap<String, String>();
                pt.put("latitude", t.get("latitude"));
                pt.put("longitude", t.get("longitude"));
                pt.put("time", t.get("time"));
                points.add(pt);
            }
            reply.put("gpslist", points);
            reply.put("result", "success");
            reply.put("message", "");
            return reply;
        });
    }

    /** ActualTimeActivity: the shuttle routes and the cars running on them at their last position. */
    static void registerRoutes(BackendServer server) {
        Store store = server.store;
        // ApiConstants.ROUTE_LIST_URL: the routes named on the cars ("route").
        server.route("/mobileBus/routeList", r -> {
            List<String> routes = new ArrayList<String>();
            for (Map<String, String> car : store.table("cars")) {
                if (!car.getOrDefault("route", "").isEmpty() && !routes.contains(car.get("route"))) {
                    routes.add(car.get("route"));
                }
            }
            return BackendServer.ok(BackendServer.list(routes, routes.size()));
        });
        // ApiConstants.ROUTE_REALTIME_URL (ActualTimeService polls it): the cars of running tasks, of the
        // route "roadnum" if one is given, each at its last position with its driver and order.
        server.route("/mobileBus/routeRealtime", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, String> p : store.table("paiches")) {
                Map<String, String> car = store.find("cars", "id", p.get("carid"));
                Map<String, String> at = car == null ? null : lastPosition(store, car.get("carno"));
                if (at == null || !"start".equals(p.get("runstatus"))
                        || !(r.param("roadnum").isEmpty() || r.param("roadnum").equals(car.get("route")))) {
                    continue;
                }
                Map<String, String> a = store.find("applies", "id", p.get("applyid"));
                Map<String, String> d = store.find("drivers", "id", p.getOrDefault("driverid", ""));
                Map<String, String> user = a == null ? null : store.find("users", "id", a.get("userid"));
                Map<String, Object> row = new LinkedHashMap<String, Object>(at);
                row.put("cartype", car.getOrDefault("cartypename", ""));
                row.put("drivername", d == null ? "" : d.get("name"));
                row.put("driverphone", d == null ? "" : d.get("phone"));
                row.put("driverpic", "");
                row.put("groupIds", "");
                row.put("applyCarid", p.get("id"));
                row.put("isyourcar", me != null && a != null && me.get("id").equals(a.get("userid")) ? "1" : "0");
                Map<String, String> jiedai = new LinkedHashMap<String, String>();
                jiedai.put("jiedairealname", user == null ? "" : user.get("realname"));
                jiedai.put("jiedaiphone", user == null ? "" : user.get("phone"));
                row.put("jiedaiuser", jiedai);
                row.put("apply", a == null ? new LinkedHashMap<String, String>() : ApplyHandler.pick(a, "startusetime", "upplace", "downplace", "reason"));
                rows.add(row);
            }
            Map<String, Object> reply = BackendServer.ok(BackendServer.list(rows, rows.size()));
            // the screen reads the reply back from the text of the parsed map, where an empty message does not parse
            reply.put("message", "查询成功");
            return reply;
        });
    }

    /** The last recorded position of a car by plate, with the fields the location screens read. */
    static Map<String, String> lastPosition(Store store, String carno) {
        Map<String, String> car = store.find("cars", "carno", carno);
        if (car == null) {
            return null;
        }
        List<Map<String, String>> points = store.where("positions_trace", "carid", car.get("id"));
        if (points.isEmpty()) {
            return null;
        }
        Map<String, String> last = points.get(points.size() - 1);
        Map<String, String> at = new LinkedHashMap<String, String>();
        at.put("carno", carno);
        at.put("latitude", last.get("latitude"));
        at.put("longitude", last.get("longitude"));
        at.put("time", last.get("time"));
        at.put("location", "");
        at.put("direction", "0");
        at.put("speed", "0");
        at.put("status", "out".equals(car.get("status")) ? "行驶" : "静止");
        at.put("carsign", car.getOrDefault("carsign", ""));
        return at;
    }

    /** The tasks of the signed-in driver. */
    static List<Map<String, String>> myTasks(Store store, BackendServer.Request r) {
        Map<String, String> me = ApplyHandler.me(store, r);
        Map<String, String> driver = me == null ? null : store.find("drivers", "userid", me.get("id"));
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> p : store.table("paiches")) {
            if (driver != null && driver.get("id").equals(p.get("driverid"))) {
                rows.add(p);
            }
        }
        return rows;
    }

    /** A task as TaskBean reads it: the dispatched car with its application. */
    static Map<String, String> taskRow(Store store, Map<String, String> p) {
        Map<String, String> a = store.find("applies", "id", p.get("applyid"));
        Map<String, String> user = a == null ? null : store.find("users", "id", a.get("userid"));
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (String f : new String[]{"sn", "startusetime", "useperson", "usepersonphone", "upplace", "downplace", "renshu", "days", "reason"}) {
            row.put(f, a == null ? "" : a.getOrDefault(f, ""));
        }
        if (row.get("useperson").isEmpty() && user != null) {
            row.put("useperson", user.get("realname"));
            row.put("usepersonphone", user.get("phone"));
        }
        // the task lists read the use time as milliseconds (CurrentTaskAdapter parses it for the reminder)
        long time = OrdersHandler.millis(row.get("startusetime"));
        if (time > 0) {
            row.put("startusetime", String.valueOf(time));
        }
        row.put("id", p.get("id"));
        row.put("carno", p.get("carno"));
        row.put("beizu", p.getOrDefault("beizu", ""));
        row.put("organ", user == null ? "" : user.get("organname"));
        row.put("is_read", p.getOrDefault("is_read", "0"));
        row.put("status", p.getOrDefault("runstatus", "waitstart"));
        row.put("startwatch", p.getOrDefault("startwatch", ""));
        row.put("endtime", p.getOrDefault("endtime", ""));
        row.put("totalmile", p.getOrDefault("totalmile", ""));
        row.put("carpic", "");
        row.put("groupIds", "");
        return row;
    }

    /** Records a position of a running task (the start, the end, and what the location services send). */
    static void point(Store store, Map<String, String> p, String lat, String lng) {
        if (lat.isEmpty() || lng.isEmpty()) {
            return;
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("taskid", p.get("id"));
        row.put("carid", p.get("carid"));
        row.put("latitude", lat);
        row.put("longitude", lng);
        row.put("time", OrdersHandler.now());
        store.insert("positions_trace", row);
    }

    /** Kilometres along the recorded positions of a task. */
    static double traceKm(Store store, String taskid) {
        double km = 0;
        double[] last = null;
        for (Map<String, String> t : store.where("positions_trace", "taskid", taskid)) {
            double[] here = {Math.toRadians(number(t.get("latitude"))), Math.toRadians(number(t.get("longitude")))};
            if (last != null) {
                double h = Math.pow(Math.sin((here[0] - last[0]) / 2), 2)
                        + Math.cos(last[0]) * Math.cos(here[0]) * Math.pow(Math.sin((here[1] - last[1]) / 2), 2);
                km += 2 * 6371.0 * Math.asin(Math.sqrt(h));
            }
            last = here;
        }
        return km;
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
