/*
 * Backend replacement (stubs/): approval and dispatch. Applications ("applies") move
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
        registerOldForm(server, store);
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
        // Constant.GET_SERVICE_POINT_URL: the service points of the user's unit and its service centre, paged
        // when the app sends an offset (the dispatch form sends none and picks from all).
        server.route("/mobileApply/fuwustation", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> s : store.table("servicepoints")) {
                if (me == null || me.get("organid").equals(s.get("organid")) || s.get("organid").equals(me.get("centerOrganid"))) {
                    rows.add(ApplyHandler.pick(s, "id", "stationname"));
                }
            }
            int size = r.param("offset").isEmpty() ? 0 : PAGE;
            Map<String, Object> model = BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), size), rows.size());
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
                row.put("name", t.get("cartypename"));
                rows.add(row);
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.PRICETYPE_BY_FEECARTYPE_URL: the price types of a fee car type.
        server.route("/mobileApply/searchbilling", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : store.where("billtypes", "cartypeid", r.param("cartypeid"))) {
                rows.add(ApplyHandler.pick(b, "id", "name", "canmile", "dayfee", "outmilefee"));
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
        // Constant.CURRENT_TASK_FORDIAODU_URL: a driver's open tasks; the driver's name and phone as the driver
        // status dialog (DriverStatusBean: realname, driverphone), the car dialog (CarTaskBean) and the dispatch
        // form (TaskBean: username, usepersonphone) read them.
        server.route("/mobileDriverStatus/searchDriverTaskForDiaodu", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> p : store.where("paiches", "driverid", r.param("driverid"))) {
                if (!"2".equals(p.get("isrun"))) {
                    Map<String, String> row = carTaskRow(store, p);
                    row.put("realname", row.get("drivername"));
                    row.put("username", row.get("drivername"));
                    row.put("usepersonphone", row.get("driverphone"));
                    rows.add(row);
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.GET_DRIVERINFOR_BY_CARID_URL: the driver bound to a car ("list" is one object, empty when none).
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
            return BackendServer.ok(model);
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
                if (hasStatus(car, status) && (me == null || me.get("organid").equals(car.get("organid"))) && (key.isEmpty() || car.get("carno").contains(key))) {
                    rows.add(carStatusRow(store, car));
                }
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
        });
        // Constant.PUBLIC_SERVICE_POINT_CAR_STATUS_URL: the same for one service point.
        server.route("/mobileCarStatus/searchFWDCarInfo", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.where("cars", "stationid", r.param("id"))) {
                if (hasStatus(car, r.param("status"))) {
                    rows.add(carStatusRow(store, car));
                }
            }
            // The service point's tabs show the total as "count".
            Map<String, Object> model = BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size());
            model.put("count", String.valueOf(rows.size()));
            return BackendServer.ok(model);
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
            // The service point's tabs show the total as "count".
            Map<String, Object> model = BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size());
            model.put("count", String.valueOf(rows.size()));
            return BackendServer.ok(model);
        });
        // ApiConstants.TRANSFER_APPLY_URL: take an application in-house; it becomes a new application of the
        // dispatcher's unit waiting for a car, and the original is marked as handed over.
        server.route("/mobileDeploy/transferApply", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            Map<String, String> a = store.find("applies", "id", r.param("applyId"));
            if (a == null || me == null || !"waitpaiche".equals(a.get("status"))) {
                return BackendServer.fail("该申请不能转单");
            }
            Map<String, String> copy = handOver(store, a, me.get("organid"));
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("applyId", copy.get("id"));
            Map<String, Object> reply = BackendServer.ok(model);
            reply.put("message", "已转为内部用车");
            return reply;
        });
        // ApiConstants.OUTTER_APPLY_CAR_URL: send an application to another unit ("organid"), which then
        // sees it among the applications waiting for a car.
        server.route("/mobileDeploy/outterApplyCar", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("apply_id"));
            if (a == null || !"waitpaiche".equals(a.get("status"))) {
                return BackendServer.fail("该申请不能转单");
            }
            if (r.param("organid").isEmpty() || store.find("units", "id", r.param("organid")) == null) {
                return BackendServer.fail("请选择用车单位");
            }
            Map<String, String> copy = handOver(store, a, r.param("organid"));
            String[][] fields = {{"startusetime", "startusetime"}, {"reason", "reason"}, {"upplace", "upplace"},
                    {"downplace", "downlocation"}, {"renshu", "usenum"}, {"days", "usetime"}, {"selectcartype", "selectcartype"},
                    {"usepersonphone", "usepersonphone"}};
            for (String[] f : fields) {
                if (!r.param(f[1]).isEmpty()) {
                    copy.put(f[0], r.param(f[1]));
                }
            }
            return done("已转给其他单位");
        });
        // ApiConstants.LEA_COMPANY_LIST_URL / Constant.LEA_COMPANY_URL: the units work can be sent to.
        server.route("/mobileApply/obtainCooperation", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> u : store.table("units")) {
                if (me == null || !u.get("id").equals(me.get("organid"))) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    row.put("id", u.get("id"));
                    row.put("companyId", u.get("id"));
                    row.put("companyName", u.get("organname"));
                    row.put("companyname", u.get("organname"));
                    row.put("organname", u.get("organname"));
                    row.put("organno", u.get("id"));
                    rows.add(row);
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.GET_DEPT_LIST_URL: the departments ("deptList") for the emergency and outside-rent forms.
        server.route("/mobileApply/ajaxDeptList", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : store.table("departments")) {
                rows.add(ApplyHandler.pick(d, "id", "deptname", "organid"));
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("deptList", rows);
            return BackendServer.ok(model);
        });
        // Constant.GET_USERINFOR_BY_DEPTID_URL: the people of a department ("usersList").
        server.route("/mobileApply/ajaxUserByDept", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> u : store.where("users", "deptid", r.param("id"))) {
                rows.add(ApplyHandler.pick(u, "id", "realname", "phone"));
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("usersList", rows);
            return BackendServer.ok(model);
        });
        // Constant.YINGJI_SELF_PAICAR_URL: emergency dispatch with own cars: the order is created and the cars
        // ("car_id") and drivers ("driver_id", "|"-joined, paired by position) are sent at once.
        server.route("/mobileApply/doYinji", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            String[] cars = r.param("car_id").split("\\|");
            String[] drivers = r.param("driver_id").split("\\|");
            if (me == null || r.param("car_id").isEmpty() || r.param("driver_id").isEmpty() || cars.length != drivers.length) {
                return BackendServer.fail("请选择车辆和司机");
            }
            if (r.param("startusetime").isEmpty() || r.param("upplace").isEmpty() || r.param("reason").isEmpty()) {
                return BackendServer.fail("请填写用车时间、上车地点和用车事由");
            }
            Map<String, String> a = emergencyApply(store, r, me.get("organid"));
            List<String> bills = new ArrayList<String>();
            for (int i = 0; i < cars.length; i++) {
                bills.add("0:0:0");
            }
            Map<String, Object> sent = submitCars(store, a, cars, drivers, bills.toArray(new String[0]), null, r.param("level"), "", me);
            return sent != null ? sent : done("应急派车成功");
        });
        // Constant.YINGJI_OUT_PAICAR_URL / DO_TOOUT_PAICAR_URL: emergency order (or an order) sent to a rent
        // company ("organid"), which then finds it waiting for a car.
        server.route("/mobileApply/doYinji_zulin", r -> outsideApply(store, r));
        server.route("/mobileApply/doYinji_wai", r -> outsideApply(store, r));
        // Constant.GET_COOPATION_URL: the units cars can be asked from (as service points: id, stationname).
        server.route("/mobileDeploy/cooperationRentList", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> u : store.table("units")) {
                if (me == null || !u.get("id").equals(me.get("organid"))) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    row.put("id", u.get("id"));
                    row.put("stationname", u.get("organname"));
                    rows.add(row);
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.GET_CARTYPE_BY_ID_URL: the car types of a unit with the number of its free cars.
        server.route("/mobileDeploy/cartype", r -> ApplyHandler.carTypes(store, r.param("id")));
        // Constant.SUBMIT_DIAOBO_URL: ask another unit ("stationid") for cars of types and numbers
        // ("selectcartype": typeid|count,... as DiaoboActivity joins them); the request waits there (status 0).
        server.route("/mobileDeploy/sendDeployApply", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            Map<String, String> to = store.find("units", "id", r.param("stationid"));
            if (me == null || to == null) {
                return BackendServer.fail("请选择调拨单位");
            }
            if (r.param("selectcartype").isEmpty() || r.param("startusetime").isEmpty()) {
                return BackendServer.fail("请选择调拨车型和时间");
            }
            List<String> types = new ArrayList<String>();
            int count = 0;
            for (Map.Entry<String, Integer> tc : OrdersHandler.typeCounts(r.param("selectcartype")).entrySet()) {
                Map<String, String> t = store.find("cartypes", "id", tc.getKey());
                types.add(t == null ? tc.getKey() : t.get("cartypename"));
                count += tc.getValue();
            }
            Map<String, String> d = new LinkedHashMap<String, String>();
            d.put("fromorgan", me.get("organid"));
            d.put("toorgan", to.get("id"));
            d.put("applyid", r.param("applyid"));
            d.put("time", r.param("startusetime"));
            d.put("location", r.param("uplocation"));
            d.put("cartype", String.join("、", types));
            d.put("cartypenum", String.valueOf(count));
            d.put("status", "0");
            store.insert("diaobos", d);
            d.put("diaobono", "DB" + d.get("id"));
            return done("调拨申请已发送");
        });
        // Constant.SEND_DIAOBO_LIST_URL / RECEIVE_DIAOBO_LIST_URL: requests this unit sent / received, by
        // status (0 waiting, 1 confirmed, 2 refused).
        server.route("/mobileDeploy/sendStatus", r -> diaoboList(store, r, "fromorgan", "toorgan"));
        server.route("/mobileDeploy/receiveStatus", r -> diaoboList(store, r, "toorgan", "fromorgan"));
        // Constant.GET_DIAOBO_CARTYPE_URL / GET_DIAOBO_DRIVER_URL: the free cars and drivers of this unit.
        server.route("/mobileDeploy/carMessage", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.where("cars", "status", "free")) {
                if (me == null || me.get("organid").equals(car.get("organid"))) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    row.put("carid", car.get("id"));
                    row.put("carno", car.get("carno"));
                    row.put("cartypename", car.get("cartypename"));
                    row.put("img", "");
                    rows.add(row);
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        server.route("/mobileDeploy/driverMessage", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : store.where("drivers", "status", "0")) {
                if (me == null || me.get("organid").equals(d.get("organid"))) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    row.put("driverid", d.get("id"));
                    row.put("drivername", d.get("name"));
                    row.put("img", "");
                    rows.add(row);
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.SUBMIT_DIAOBO_MSG_URL: the receiving unit confirms with the cars and drivers it lends; they go
        // out to the asking unit's use as a dispatch sends them (a change first frees those lent before).
        server.route("/mobileDeploy/submitDiaobo", r -> {
            Map<String, String> d = store.find("diaobos", "id", r.param("deployid"));
            if (d == null || "2".equals(d.get("status"))) {
                return BackendServer.fail("该调拨已处理");
            }
            List<String> carnos = new ArrayList<String>();
            for (String id : r.param("carid").split("\\|")) {
                Map<String, String> car = store.find("cars", "id", id);
                if (car != null) {
                    carnos.add(car.get("carno"));
                }
            }
            List<String> names = new ArrayList<String>();
            for (String id : r.param("driverid").split("\\|")) {
                Map<String, String> dr = store.find("drivers", "id", id);
                if (dr != null) {
                    names.add(dr.get("name"));
                }
            }
            if (carnos.isEmpty()) {
                return BackendServer.fail("请选择车辆");
            }
            lend(store, d.getOrDefault("carids", ""), d.getOrDefault("driverids", ""), "free", "0");
            lend(store, r.param("carid"), r.param("driverid"), "out", "1");
            d.put("selectcarno", String.join("、", carnos));
            d.put("selectdriver", String.join("、", names));
            d.put("carids", r.param("carid"));
            d.put("driverids", r.param("driverid"));
            d.put("status", "1");
            return done("调拨已确认");
        });
        // Constant.GET_DIAOBO_UPDATE_MSG_URL: the cars ("carno|carid,...") and drivers ("name|id,...") a request
        // by its number lends, to change them.
        server.route("/mobileDeploy/updateDiaobo", r -> {
            Map<String, String> d = store.find("diaobos", "diaobono", r.param("diaobono"));
            if (d == null) {
                return BackendServer.fail("没有该调拨");
            }
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("selectcar", pairs(store, "cars", d.getOrDefault("carids", ""), "carno"));
            model.put("selectdriver", pairs(store, "drivers", d.getOrDefault("driverids", ""), "name"));
            return BackendServer.ok(model);
        });
        // Constant.CANCEL_DIAOBO_URL: the receiving unit refuses a request.
        server.route("/mobileDeploy/cancelDiaobo", r -> {
            Map<String, String> d = store.find("diaobos", "diaobono", r.param("diaobono"));
            if (d == null || !"0".equals(d.get("status"))) {
                return BackendServer.fail("该调拨已处理");
            }
            d.put("status", "2");
            return done("已拒绝调拨");
        });
        // ApiConstants.ORDER_TRANSFER_URL: the applications this unit handed to others.
        server.route("/mobileDeploy/orderTransfer", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> a : OrdersHandler.newestFirst(store)) {
                if ("transfer".equals(a.get("status")) && (me == null || me.get("organid").equals(a.get("organid")))) {
                    rows.add(OrdersHandler.orderRow(store, a));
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

    /** The paths of the older dispatch form (activity/StartDiaoDuPaicarActivity, AppConstants). */
    static void registerOldForm(BackendServer server, Store store) {
        // AppConstants.ORDER_DETAIL_URL / Constant.GET_CAR_LIST_FOR__DIAODU: an application ("id" or "apply_id")
        // with the cars sent for it ("list": one row per car, its readings and fees).
        server.route("/mobileApply/applyDetail", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id").isEmpty() ? r.param("apply_id") : r.param("id"));
            if (a == null) {
                return BackendServer.fail("申请单不存在");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>(taskRow(store, a));
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> p : store.where("paiches", "applyid", a.get("id"))) {
                Map<String, String> row = new LinkedHashMap<String, String>(p);
                Map<String, String> car = store.find("cars", "id", p.get("carid"));
                row.put("car_id", p.get("carid"));
                row.put("cartypeid", car == null ? "" : car.get("cartypeid"));
                row.put("driver_id", p.get("driverid"));
                row.put("driver_name", p.get("drivername"));
                rows.add(row);
            }
            model.put("list", rows);
            return BackendServer.ok(model);
        });
        // Constant.UPDATE_FEE_URL: the dispatcher corrects one sent car's readings, mileage and fee.
        server.route("/mobileApply/updateCarcost", r -> {
            Map<String, String> p = store.find("paiches", "id", r.param("id"));
            if (p == null) {
                return BackendServer.fail("没有该派车记录");
            }
            for (String f : new String[]{"startwatch", "endwatch", "totalmile", "totalcost"}) {
                p.put(f, r.param(f));
            }
            return done("修改成功");
        });
        // Constant.PRICETYPE_BY_HEZUO_URL: every price type, for cars of a partner unit.
        server.route("/mobileApply/searchallbilling", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : store.table("billtypes")) {
                rows.add(ApplyHandler.pick(b, "id", "name"));
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.CARNO_BY_CARTYPE_ANDHEZUO_URL / DRIVER_BY_CARTYPE_ANDHEZUO_URL: the free cars and drivers of a
        // partner unit ("organno").
        server.route("/mobileApply/deploycarlist", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.where("cars", "organid", r.param("organno"))) {
                if ("free".equals(car.get("status"))) {
                    rows.add(ApplyHandler.pick(car, "id", "carno"));
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        server.route("/mobileApply/deploydriverlist", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : store.where("drivers", "organid", r.param("organno"))) {
                if ("0".equals(d.get("status"))) {
                    rows.add(driverRow(d));
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // AppConstants.TASK_TYPE_URL: the task levels, the most urgent first (as R.array.tasktype_list).
        server.route("/mobileApply/taskType", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>(store.table("tasklevels"));
            java.util.Collections.reverse(rows);
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // AppConstants.CAR_TRANSFER_URL: the free cars of the dispatcher's unit of a fee car type.
        server.route("/mobileDeploy/carTransfer", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.where("cars", "cartypeid", r.param("cartypeid"))) {
                if ("free".equals(car.get("status")) && (me == null || me.get("organid").equals(car.get("organid")))) {
                    rows.add(ApplyHandler.pick(car, "id", "carno"));
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // AppConstants.CAR_LEVEL_URL: a car's level (its type) and the price types of that type.
        server.route("/mobileDeploy/carLevel", r -> {
            Map<String, String> car = store.find("cars", "id", r.param("carid"));
            if (car == null) {
                return BackendServer.fail("车辆不存在");
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : store.where("billtypes", "cartypeid", car.get("cartypeid"))) {
                rows.add(ApplyHandler.pick(b, "id", "name"));
            }
            Map<String, Object> model = BackendServer.list(rows, rows.size());
            model.put("level", car.get("cartypename"));
            return BackendServer.ok(model);
        });
        // AppConstants.CAR_TASK_URL: a car's open tasks and its odometer ("watch").
        server.route("/mobileDeploy/carTask", r -> server.route("/mobileDriverStatus/searchCarTask").handle(r));
        // AppConstants.DRIVER_LIST_URL: the drivers of a unit (the dispatcher's when "organid" is empty), each with
        // the tasks not yet finished ("tasks").
        server.route("/mobileApply/driverList", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            String organid = !r.param("organid").isEmpty() ? r.param("organid") : me == null ? "" : me.get("organid");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, String> d : store.where("drivers", "organid", organid)) {
                List<Map<String, String>> tasks = new ArrayList<Map<String, String>>();
                for (Map<String, String> p : store.where("paiches", "driverid", d.get("id"))) {
                    if (!"2".equals(p.get("isrun"))) {
                        tasks.add(carTaskRow(store, p));
                    }
                }
                Map<String, Object> row = new LinkedHashMap<String, Object>(driverRow(d));
                row.put("tasks", tasks);
                rows.add(row);
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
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
        for (Map.Entry<String, Integer> tc : OrdersHandler.typeCounts(a.get("selectcartype")).entrySet()) {
            Map<String, String> t = store.find("cartypes", "id", tc.getKey());
            if (t != null) {
                types.add(t.get("cartypename") + (tc.getValue() > 1 ? "×" + tc.getValue() : ""));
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
        row.put("driverId", d.get("id"));
        row.put("driverName", d.get("name"));
        row.put("driverPhone", d.get("phone"));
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
        Map<String, String[]> extra = new LinkedHashMap<String, String[]>();
        for (String[] f : new String[][]{{"startwatch", "startwatches"}, {"stationid", "stations"}, {"billtype", "billtypes"},
                {"billtypename", "billtypesname"}, {"discount", "discount"}}) {
            extra.put(f[0], r.param(f[1]).split("\\|", -1));
        }
        Map<String, Object> refused = submitCars(store, a, cars, drivers, r.param("bills").split("\\|", -1), extra,
                r.param("level"), r.param("beizu"), ApplyHandler.me(store, r));
        return refused != null ? refused : done("派车成功");
    }

    /**
     * Sends cars with drivers (paired by position) for an application, replacing what was sent before; the
     * order then waits for the cars to come back. Returns a refusal, or null when done.
     */
    static Map<String, Object> submitCars(Store store, Map<String, String> a, String[] cars, String[] drivers, String[] bills,
            Map<String, String[]> extra, String level, String beizu, Map<String, String> me) {
        for (int i = 0; i < cars.length; i++) {
            if (store.find("cars", "id", cars[i]) == null || store.find("drivers", "id", drivers[i]) == null) {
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
            if (extra != null) {
                for (Map.Entry<String, String[]> e : extra.entrySet()) {
                    p.put(e.getKey(), at(e.getValue(), i));
                }
            }
            p.put("level", level);
            p.put("beizu", beizu);
            p.put("isrun", "0");
            p.put("paiuserid", me == null ? "" : me.get("id"));
            store.insert("paiches", p);
            car.put("status", "out");
            d.put("status", "1");
            carnos.add(car.get("carno"));
        }
        a.put("status", "waitjiaoche");
        a.put("paichetime", OrdersHandler.now());
        a.put("carnos", String.join("|", carnos));
        a.put("level", level);
        a.put("paicheuserid", me == null ? "" : me.get("id"));
        OrdersHandler.log(store, a, "派车：" + String.join("、", carnos), "waitjiaoche", "");
        return null;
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

    /** Whether the car is in the status the car status screens send: free, standby or use (out or waiting for hand-over). */
    static boolean hasStatus(Map<String, String> car, String status) {
        String s = car.getOrDefault("status", "free");
        return "use".equals(status) ? ("out".equals(s) || "waitjiaoche".equals(s)) : status.equals(s);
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

    /** Copies an application into a unit as a new one waiting for a car; the original is marked as handed over. */
    static Map<String, String> handOver(Store store, Map<String, String> a, String organid) {
        Map<String, String> copy = new LinkedHashMap<String, String>(a);
        copy.remove("id");
        copy.put("organid", organid);
        copy.put("status", "waitpaiche");
        copy.put("transferfrom", a.get("id"));
        store.insert("applies", copy);
        copy.put("sn", a.get("sn") + "-" + copy.get("id"));
        a.put("status", "transfer");
        a.put("transferto", copy.get("id"));
        OrdersHandler.log(store, a, "转单", "transfer", "");
        return copy;
    }

    /** An order created by the dispatcher for someone ("user"), from the emergency / outside-rent forms. */
    static Map<String, String> emergencyApply(Store store, BackendServer.Request r, String organid) {
        Map<String, String> a = new LinkedHashMap<String, String>();
        for (String name : r.params.keySet()) {
            a.put(name, r.param(name));
        }
        a.put("userid", r.param("user"));
        a.put("organid", organid);
        if (!r.param("downlocation").isEmpty()) {
            a.put("downplace", r.param("downlocation"));
        }
        if (!r.param("usetime").isEmpty()) {
            a.put("days", r.param("usetime"));
        }
        if (!r.param("usenum").isEmpty()) {
            a.put("renshu", r.param("usenum"));
        }
        a.put("status", "waitpaiche");
        a.put("applytime", OrdersHandler.now());
        store.insert("applies", a);
        a.put("sn", "YJ" + a.get("id"));
        OrdersHandler.log(store, a, "应急下单", "waitpaiche", "");
        return a;
    }

    static Object outsideApply(Store store, BackendServer.Request r) {
        if (r.param("organid").isEmpty() || store.find("units", "id", r.param("organid")) == null) {
            return BackendServer.fail("请选择租赁公司");
        }
        if (r.param("startusetime").isEmpty() || r.param("upplace").isEmpty() || r.param("reason").isEmpty()) {
            return BackendServer.fail("请填写用车时间、上车地点和用车事由");
        }
        Map<String, String> old = store.find("applies", "id", r.param("apply_id"));
        if (old != null && "waitpaiche".equals(old.get("status"))) {
            Map<String, String> copy = handOver(store, old, r.param("organid"));
            for (String name : r.params.keySet()) {
                copy.put(name, r.param(name));
            }
            copy.put("organid", r.param("organid"));
        } else {
            emergencyApply(store, r, r.param("organid"));
        }
        return done("已提交给租赁公司");
    }

    /** Transfer requests of the signed-in unit on one side ("mine") by status, as DiaoboBean reads them. */
    static Object diaoboList(Store store, BackendServer.Request r, String mine, String other) {
        Map<String, String> me = ApplyHandler.me(store, r);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> d : store.where("diaobos", "status", r.param("status"))) {
            if (me == null || me.get("organid").equals(d.get(mine))) {
                rows.add(diaoboRow(store, d, other));
            }
        }
        return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
    }

    /** Sets the status of the cars and drivers ("|"-joined ids) a transfer lends. */
    static void lend(Store store, String carids, String driverids, String carStatus, String driverStatus) {
        for (String id : carids.split("\\|")) {
            Map<String, String> car = store.find("cars", "id", id);
            if (car != null) {
                car.put("status", carStatus);
            }
        }
        for (String id : driverids.split("\\|")) {
            Map<String, String> dr = store.find("drivers", "id", id);
            if (dr != null) {
                dr.put("status", driverStatus);
            }
        }
    }

    /** "name|id" of each row of a table by "|"-joined ids, joined by commas. */
    static String pairs(Store store, String table, String ids, String name) {
        List<String> parts = new ArrayList<String>();
        for (String id : ids.split("\\|")) {
            Map<String, String> row = store.find(table, "id", id);
            if (row != null) {
                parts.add(row.get(name) + "|" + id);
            }
        }
        return String.join(",", parts);
    }

    static Map<String, String> diaoboRow(Store store, Map<String, String> d, String other) {
        Map<String, String> row = new LinkedHashMap<String, String>(d);
        Map<String, String> unit = store.find("units", "id", d.get(other));
        row.put("deployid", d.get("id"));
        row.put("rentcompany", unit == null ? "" : unit.get("organname"));
        return row;
    }
}
