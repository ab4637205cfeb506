/*
 * Backend replacement (stubs/): applying for a car. Applications go into the table
 * "applies" with the fields the app sends plus "sn", "status" (waitconfirm) and "userid".
 */
package com.obvoto.careasy.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplyHandler {

    /** The submit paths of the apply forms (Constant.APPLY_OUT_CAR_URL, APPLY_IN_CAR_URL, APPLY_BENGBU_CAR_URL). */
    static final String[] SUBMIT_PATHS = {"/mobileApply/doAddToCpy", "/mobileApply/doAddApply", "/mobileApply/bb_doAddApply"};

    static void register(BackendServer server) {
        Store store = server.store;
        // Constant.GET_USER_DEPT_LIST_URL: the departments of the signed-in user's unit.
        server.route("/mobileApply/obtainUserdept", r -> {
            Map<String, String> me = me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : store.table("departments")) {
                if (me == null || d.get("organid").equals(me.get("organid"))) {
                    rows.add(pick(d, "id", "deptname", "organid"));
                }
            }
            Map<String, Object> model = BackendServer.list(rows, rows.size());
            // ApiConstants.DEPT_LIST_URL (same path): the same departments as a tree for the applicant picker.
            List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
            for (Map<String, String> d : rows) {
                Map<String, Object> node = new LinkedHashMap<String, Object>();
                node.put("deptId", d.get("id"));
                node.put("deptName", d.get("deptname"));
                node.put("childList", new ArrayList<Object>());
                tree.add(node);
            }
            model.put("deptList", tree);
            // the rent forms also read the unit's date rules and the applicant's own department
            Map<String, String> unit = me == null ? null : store.find("units", "id", me.get("organid"));
            model.put("dayrestrict", unit == null ? "0" : unit.getOrDefault("dayrestrict", "0"));
            model.put("timeLimit", unit == null ? "0" : unit.getOrDefault("timeLimit", "0"));
            model.put("deptId", me == null ? "" : me.get("deptid"));
            model.put("deptName", me == null ? "" : me.get("deptname"));
            return BackendServer.ok(model);
        });
        registerApplyers(server, store);
        // Constant.GET_USERINFOR_URL / ApiConstants.USE_PERSON_LIST_URL / AppConstants.SUB_DEPT_URL: the people of
        // one department ("deptid"), or of one unit when only "organid" is sent.
        for (String path : new String[] {"/mobileApply/obtainUserdeptyg", "/mobileApply/usePersonList", "/mobileApply/subDept"}) {
            server.route(path, r -> {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                boolean byUnit = r.param("deptid").isEmpty() && !r.param("organid").isEmpty();
                for (Map<String, String> u : store.where("users", byUnit ? "organid" : "deptid", r.param(byUnit ? "organid" : "deptid"))) {
                    rows.add(pick(u, "id", "realname", "phone", "deptname"));
                }
                return BackendServer.ok(BackendServer.list(rows, rows.size()));
            });
        }
        // ApiConstants.COOPERATION_CHECK_URL: whether the user's service centre ("serviceOrganId") is a known unit.
        server.route("/mobileApply/checkCooperation", r -> store.find("units", "id", r.param("serviceOrganId")) != null
                ? BackendServer.ok(new LinkedHashMap<String, Object>()) : BackendServer.fail("未与服务中心合作"));
        // Constant.COMMON_LOCATION_URL: common addresses, then the places of the user's earlier applications.
        server.route("/mobileApply/obtainAddress", r -> {
            Map<String, String> me = me(store, r);
            Set<String> places = new LinkedHashSet<String>();
            for (Map<String, String> a : store.table("addresses")) {
                places.add(a.get("address"));
            }
            for (Map<String, String> a : store.table("applies")) {
                if (me != null && me.get("id").equals(a.get("userid"))) {
                    places.add(a.getOrDefault("upplace", ""));
                    places.add(a.getOrDefault("downplace", ""));
                }
            }
            places.remove("");
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            int i = 1;
            for (String p : places) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("id", String.valueOf(i++));
                row.put("name", p);
                row.put("address", p);
                rows.add(row);
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.HAS_ZHUANCHE_URL: "success" when the unit has special cars (iszhuanche "1").
        server.route("/mobileApply/reqSCarByOrgan", r -> specialCars(store, r.param("organid")).isEmpty()
                ? BackendServer.fail("该单位没有专车") : BackendServer.ok(new LinkedHashMap<String, String>()));
        // Constant.GET_ZULIN_ZHUANCHE_URL: the special cars of a unit.
        server.route("/mobileApply/reqAddSCar", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : specialCars(store, r.param("organid"))) {
                rows.add(carRow(car));
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.URL_CAR_TYPE_ADD_CAR: the cars of the signed-in user's own unit.
        server.route("/mobileApply/reqAddCar", r -> {
            Map<String, String> me = me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.table("cars")) {
                if (me == null || car.get("organid").equals(me.get("organid"))) {
                    rows.add(carRow(car));
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.URL_CAR_TYPE_SELECT_COMPANY / GET_LEA_COMPANY_CARINFO_URL: the car types a unit
        // offers, with the number of its free cars of each type.
        server.route("/mobileApply/reqAddBillingtype", r -> carTypes(store, r.param("organid")));
        server.route("/mobileApply/cartypeByorgan", r -> carTypes(store, r.param("organid")));
        // Constant.GET_DRIVER_STATUS_URL / _COMPANY: free drivers (of a unit when "organid" is sent).
        server.route("/mobileApply/reqAddDriver", r -> drivers(store, r, me(store, r)));
        server.route("/mobileApply/reqAddDriverCpy", r -> drivers(store, r, null));
        // AppConstants.ORGAN_DRIVERS_URL / ALL_DRIVERS_URL: drivers to take into a unit (all units when no "organid").
        server.route("/mobileApply/organDrivers", r -> drivers(store, r, null));
        server.route("/mobileDriverStatus/allDrivers", r -> drivers(store, r, null));
        // Constant.CHECK_AND_QIANPI_URL / GET_QIANPI_URL: who can check / sign an application
        // (leaders, role_type "1", of the unit).
        server.route("/mobileApply/obtainCheckUser", r -> leaders(store, r));
        server.route("/mobileApply/obtainQPLD", r -> leaders(store, r));
        // Constant.GET_POST_URL: positions.
        server.route("/mobileApply/getZhiwu", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>(store.table("positions"));
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.GET_CITYLIST_URL: the cities.
        server.route("/MobilePosition/searchAreaInfo", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>(store.table("cities"));
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // Constant.LEA_COMPANY_BY_CITYID_URL: the rent companies of a city ("areaid").
        // ApiConstants.AREA_LEASE_COMPANY_LIST (same rows): the rent companies / service centres of an area.
        for (String path : new String[] {"/mobileRent/searchCooperate", "/mobileApply/areaLeaseCompanyList"}) {
            server.route(path, r -> {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> c : store.where("rentcompanies", "areaid", r.param("areaid"))) {
                    Map<String, String> row = new LinkedHashMap<String, String>(c);
                    row.put("companyId", c.get("id"));
                    row.put("companyName", c.get("companyname"));
                    row.put("companyPhone", c.get("phone"));
                    rows.add(row);
                }
                return BackendServer.ok(BackendServer.list(rows, rows.size()));
            });
        }
        // ApiConstants.CONTACT_LIST_URL: the people of the signed-in user's unit.
        server.route("/mobileApply/contactList", r -> {
            Map<String, String> me = me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> u : store.table("users")) {
                if (me == null || u.get("organid").equals(me.get("organid"))) {
                    rows.add(pick(u, "id", "realname", "phone"));
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // ApiConstants.GET_COMPANY_LIST_URL: the units a car can be rented for, without the renting one ("rentId").
        server.route("/mobileApply/getCompanyList", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> u : store.table("units")) {
                if (!u.get("id").equals(r.param("rentId"))) {
                    rows.add(pick(u, "id", "organname"));
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // AppConstants.SN_URL: the number ("sn") of the signed-in user's department, which the older form preselects.
        server.route("/mobileApply/sn", r -> {
            Map<String, String> me = me(store, r);
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("sn", me == null ? "" : me.get("deptid"));
            return BackendServer.ok(model);
        });
        // AppConstants.CAR_TYPE_URL: the car types a unit offers (as reqAddBillingtype).
        server.route("/mobileApply/carType", r -> carTypes(store, r.param("organid")));
        // AppConstants.APPLY_INFO_URL: an earlier application by "sn", under model.apply, to apply again.
        server.route("/mobileApply/applyInfo", r -> {
            Map<String, String> apply = store.find("applies", "sn", r.param("sn"));
            if (apply == null) {
                return BackendServer.fail("没有该申请");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("apply", apply);
            return BackendServer.ok(model);
        });
        registerUseCheck(server, store);
        for (String path : SUBMIT_PATHS) {
            server.route(path, r -> submit(store, r));
        }
        registerComprehensive(server, store);
    }

    /** What the comprehensive form (ApplyCarToComprehensiveActivity) and the Tongling rent form ask besides the common paths. */
    static void registerComprehensive(BackendServer server, Store store) {
        // ApiConstants.RENT_INFO_URL: the unit that rents out the cars (the user's service centre) and whether the
        // user's unit has him choose the companies he wants (its setting "showWantRentCompany", "NO" when unset).
        server.route("/mobileApply/rentInfo", r -> {
            Map<String, String> me = me(store, r);
            if (me == null || store.find("units", "id", me.get("centerOrganid")) == null) {
                return BackendServer.fail("未找到服务中心");
            }
            Map<String, String> unit = store.find("units", "id", me.get("organid"));
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("rentId", me.get("centerOrganid"));
            model.put("showWantRentCompany", unit == null ? "NO" : unit.getOrDefault("showWantRentCompany", "NO"));
            return BackendServer.ok(model);
        });
        // ApiConstants.VEHICLE_RESTRICT_URL: "success" when the renting unit ("organid") has special cars, whose drivers are chosen.
        server.route("/mobileApply/vehicleRestrict", r -> server.route("/mobileApply/reqSCarByOrgan").handle(r));
        // ApiConstants.POSITIONS_URL / USE_PERSONS_URL: the positions, the people of a department (as getZhiwu, obtainUserdeptyg).
        server.route("/mobileApply/positions", r -> server.route("/mobileApply/getZhiwu").handle(r));
        server.route("/mobileApply/usePersons", r -> server.route("/mobileApply/obtainUserdeptyg").handle(r));
        // ApiConstants.CENTER_ORGAN_CHECK: "success" when the user's service centre ("organid") is a known unit.
        server.route("/mobileApply/centerOrganCheck", r -> store.find("units", "id", r.param("organid")) != null
                ? BackendServer.ok(new LinkedHashMap<String, String>()) : BackendServer.fail("服务中心不存在"));
    }

    /** Choosing who applies and who the car is for: people by department or name, and one's own list of passengers. */
    static void registerApplyers(BackendServer server, Store store) {
        // ApiConstants.DEPT_USER_LIST_URL: the people of a department.
        server.route("/mobileApply/deptUserList", r -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, String> u : store.where("users", "deptid", r.param("deptId"))) {
                rows.add(applyer(u));
            }
            return BackendServer.ok(resultList("userList", rows));
        });
        // ApiConstants.SEARCH_USER_URL: the people whose name contains "realName".
        server.route("/mobileApply/searchUser", r -> {
            String key = r.param("realName").trim();
            if (key.isEmpty()) {
                return BackendServer.fail("请输入姓名");
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, String> u : store.table("users")) {
                if (u.get("realname").contains(key)) {
                    rows.add(applyer(u));
                }
            }
            return BackendServer.ok(resultList("userList", rows));
        });
        // ApiConstants.OWN_PEOPLE_LIST_URL: the signed-in user's list of passengers.
        server.route("/mobileApply/ownPeopleList", r -> {
            Map<String, String> me = me(store, r);
            List<Map<String, String>> rows = store.where("ownpeople", "ownUserId", me == null ? "" : me.get("id"));
            return BackendServer.ok(resultList("ownPeopleList", new ArrayList<Map<String, String>>(rows)));
        });
        // ApiConstants.ADD_OWN_PEOPLE_URL: adds a passenger (from inside the unit with "userId", or from outside).
        server.route("/mobileApply/addOwnPeople", r -> {
            Map<String, String> me = me(store, r);
            String name = r.param("userRealName").trim();
            if (me == null || name.isEmpty()) {
                return BackendServer.fail("用车人姓名不能为空");
            }
            for (Map<String, String> p : store.where("ownpeople", "ownUserId", me.get("id"))) {
                if (name.equals(p.get("userRealName")) && r.param("userPhone").equals(p.get("userPhone"))) {
                    return BackendServer.fail("该用车人已在列表中");
                }
            }
            Map<String, String> user = r.param("userId").isEmpty() ? null : store.find("users", "id", r.param("userId"));
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("ownUserId", me.get("id"));
            row.put("userId", r.param("userId"));
            row.put("userRealName", name);
            row.put("userPhone", r.param("userPhone"));
            row.put("userDuty", r.param("userDuty"));
            row.put("userDeptName", user != null ? user.get("deptname") : "");
            row.put("ownType", r.param("ownType"));
            store.insert("ownpeople", row);
            row.put("ownPeopleId", row.get("id"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "添加成功");
            return reply;
        });
    }

    /** A person as the applicant pickers read it (SelectApplyerBottomBean). */
    static Map<String, Object> applyer(Map<String, String> u) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("deptId", u.get("deptid"));
        row.put("userId", u.get("id"));
        row.put("realName", u.get("realname"));
        row.put("phone", u.get("phone"));
        row.put("jobNo", u.getOrDefault("orgnano", "") + u.get("id"));
        row.put("idcard", "");
        Map<String, String> dept = new LinkedHashMap<String, String>();
        dept.put("deptName", u.get("deptname"));
        row.put("deptBaseDTO", dept);
        Map<String, String> extend = new LinkedHashMap<String, String>();
        extend.put("jobNo", (String) row.get("jobNo"));
        row.put("userExtendDTO", extend);
        return row;
    }

    /** The registration of a use of cars (CarUseCheckActivity): customers, cars, drivers, billing types, pictures. */
    static void registerUseCheck(BackendServer server, Store store) {
        // Constant.GET_USECAR_TYPE_URL: "type" 1 lists the units (organisation customers), 0 the individual customers.
        server.route("/mobileCooperation/changeCustomerType", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            if ("1".equals(r.param("type"))) {
                for (Map<String, String> u : store.table("units")) {
                    rows.add(pick(u, "id", "organname"));
                }
            } else {
                for (Map<String, String> c : store.table("customers")) {
                    rows.add(pick(c, "id", "realname", "phone", "realphone"));
                }
            }
            return BackendServer.ok(resultList("resultList", rows));
        });
        // Constant.GET_USECAR_BY_ID_URL: the people of one unit ("id").
        server.route("/mobileCooperation/ajaxUserByOrgan", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> u : store.where("users", "organid", r.param("id"))) {
                Map<String, String> row = pick(u, "id", "realname", "phone");
                row.put("realphone", u.get("phone"));
                rows.add(row);
            }
            return BackendServer.ok(resultList("resultList", rows));
        });
        // Constant.SUBMIT_INSERT_USER_URL: a new individual customer; name and phone are required.
        server.route("/mobileCooperation/doAddCustomer", r -> {
            String name = r.param("customerName").trim();
            String tel = r.param("customerTel").trim();
            if (name.isEmpty() || tel.isEmpty()) {
                return BackendServer.fail("客户姓名和电话不能为空");
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("realname", name);
            row.put("phone", tel);
            row.put("realphone", tel);
            row.put("idcard", r.param("idCard"));
            row.put("organname", r.param("customerOrganName"));
            row.put("beizhu", r.param("beizhu"));
            store.insert("customers", row);
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("id", row.get("id"));
            return BackendServer.ok(model);
        });
        // Constant.GET_CARNOS_URL: the free cars of the signed-in user's unit.
        server.route("/mobileCooperation/getCarInfo", r -> {
            Map<String, String> me = me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.where("cars", "status", "free")) {
                if (me == null || car.get("organid").equals(me.get("organid"))) {
                    rows.add(pick(car, "id", "carno", "cartypename"));
                }
            }
            return BackendServer.ok(resultList("carList", rows));
        });
        // Constant.GET_DRIVER_CHECK_URL: the free drivers of the signed-in user's unit.
        server.route("/mobileCooperation/getDriverInfo", r -> {
            Map<String, String> me = me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : store.where("drivers", "status", "0")) {
                if (me == null || d.get("organid").equals(me.get("organid"))) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    row.put("driverId", d.get("id"));
                    row.put("driverName", d.get("name"));
                    row.put("driverPhone", d.get("phone"));
                    rows.add(row);
                }
            }
            return BackendServer.ok(resultList("driverList", rows));
        });
        // Constant.GET_FEEIBY_CARNO_URL: the billing types of a car's type ("id" is the car).
        server.route("/mobileCooperation/ajaxBillingTypeByCar", r -> {
            Map<String, String> car = store.find("cars", "id", r.param("id"));
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : store.table("billingtypes")) {
                if (car != null && car.get("cartypeid").equals(b.get("cartypeid"))) {
                    rows.add(pick(b, "id", "billingtype"));
                }
            }
            return BackendServer.ok(resultList("billingTypeList", rows));
        });
        // Constant.UPLOAD_IMAGE_CHECK_URL: multipart "file"; the server keeps it and answers {"result": path}.
        server.route("/image/doUploadImg_ycdj", r -> {
            byte[] file = AccountHandler.multipart(r).get("file");
            Map<String, String> reply = new LinkedHashMap<String, String>();
            if (file == null || file.length == 0) {
                reply.put("result", "");
                return reply;
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("size", String.valueOf(file.length));
            store.insert("images", row);
            row.put("path", "/upload/ycdj/" + row.get("id") + ".jpg");
            reply.put("result", row.get("path"));
            return reply;
        });
        // Constant.SUBMIT_IMAGE_CHECK_URL: the registration; customer, time, cars, drivers and billing types are required,
        // one driver and one billing type per car.
        server.route("/mobileCooperation/doYinJi_ycdj", r -> {
            String[] cars = r.param("car_id").split("\\|");
            if (r.param("user_id").isEmpty() || r.param("startusetime").isEmpty() || r.param("car_id").isEmpty()) {
                return BackendServer.fail("客户、用车时间和车辆不能为空");
            }
            if (r.param("driver_id").split("\\|").length != cars.length || r.param("billingtype_id").split("\\|").length != cars.length) {
                return BackendServer.fail("每辆车都要选择司机和计费方式");
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (String name : r.params.keySet()) {
                row.put(name, r.param(name));
            }
            Map<String, String> me = me(store, r);
            row.put("userid", me != null ? me.get("id") : "");
            store.insert("usecarchecks", row);
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "用车登记成功");
            return reply;
        });
    }

    static Map<String, Object> resultList(String name, List<?> rows) {
        Map<String, Object> model = new LinkedHashMap<String, Object>();
        model.put(name, rows);
        return model;
    }

    /** Stores an application: required are the start time, the place of departure and the reason. */
    static Object submit(Store store, BackendServer.Request r) {
        if (r.param("startusetime").isEmpty()) {
            return BackendServer.fail("用车时间不能为空");
        }
        if (r.param("upplace").isEmpty()) {
            return BackendServer.fail("上车地点不能为空");
        }
        if (r.param("reason").isEmpty()) {
            return BackendServer.fail("用车事由不能为空");
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (String name : r.params.keySet()) {
            row.put(name, r.param(name));
        }
        Map<String, String> me = me(store, r);
        row.put("userid", me != null ? me.get("id") : r.param("user"));
        row.put("status", "waitconfirm");
        row.put("applytime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        row.put("id", store.newId());
        // The order adapters open the module's change-order screen from the number before "M" (the
        // apply form's tab, "index"); without a module the sn carries no "M".
        String module = r.param("index").matches("\\d+") ? r.param("index") + "M" : "SQ";
        row.put("sn", module + new SimpleDateFormat("yyyyMMdd").format(new Date()) + row.get("id"));
        store.table("applies").add(row);
        Map<String, String> model = new LinkedHashMap<String, String>();
        model.put("sn", row.get("sn"));
        Map<String, Object> reply = BackendServer.ok(model);
        reply.put("message", "申请已提交，等待审核");
        return reply;
    }

    /** The signed-in user: "userid" when the request names one, else the last session opened. */
    static Map<String, String> me(Store store, BackendServer.Request r) {
        String id = r.param("userid");
        if (id.isEmpty()) {
            List<Map<String, String>> sessions = store.table("sessions");
            id = sessions.isEmpty() ? "" : sessions.get(sessions.size() - 1).get("userid");
        }
        return id.isEmpty() ? null : store.find("users", "id", id);
    }

    static List<Map<String, String>> specialCars(Store store, String organid) {
        List<Map<String, String>> cars = new ArrayList<Map<String, String>>();
        for (Map<String, String> car : store.where("cars", "organid", organid)) {
            if ("1".equals(car.get("iszhuanche"))) {
                cars.add(car);
            }
        }
        return cars;
    }

    /** A car as CarTypeModel reads it. */
    static Map<String, String> carRow(Map<String, String> car) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", car.get("id"));
        row.put("carno", car.get("carno"));
        row.put("typename", car.get("cartypename"));
        row.put("organid", car.get("organid"));
        row.put("iszhuanche", car.getOrDefault("iszhuanche", "0"));
        row.put("law", car.getOrDefault("law", "0"));
        row.put("count", "1");
        row.put("img", "");
        return row;
    }

    static Object carTypes(Store store, String organid) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> type : store.table("cartypes")) {
            int free = 0;
            for (Map<String, String> car : store.where("cars", "cartypeid", type.get("id"))) {
                if (car.get("organid").equals(organid) && "free".equals(car.get("status"))) {
                    free++;
                }
            }
            if (free > 0) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("id", type.get("id"));
                row.put("typename", type.get("cartypename"));
                row.put("count", String.valueOf(free));
                row.put("jglb", type.get("price"));
                row.put("organid", organid);
                row.put("iszhuanche", "0");
                row.put("img", "");
                rows.add(row);
            }
        }
        return BackendServer.ok(BackendServer.list(rows, rows.size()));
    }

    static Object drivers(Store store, BackendServer.Request r, Map<String, String> me) {
        String organid = !r.param("organid").isEmpty() ? r.param("organid") : me != null ? me.get("centerOrganid") : "";
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> d : store.table("drivers")) {
            if ("0".equals(d.get("status")) && (organid.isEmpty() || organid.equals(d.get("organid")))) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("id", d.get("id"));
                row.put("driverId", d.get("id"));
                row.put("name", d.get("name"));
                row.put("driverName", d.get("name"));
                row.put("driverPhone", d.get("phone"));
                row.put("organid", d.get("organid"));
                row.put("img", "");
                rows.add(row);
            }
        }
        return BackendServer.ok(BackendServer.list(rows, rows.size()));
    }

    static Object leaders(Store store, BackendServer.Request r) {
        Map<String, String> me = me(store, r);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> u : store.where("users", "role_type", "1")) {
            if (me == null || u.get("organid").equals(me.get("organid"))) {
                rows.add(pick(u, "id", "realname"));
            }
        }
        return BackendServer.ok(BackendServer.list(rows, rows.size()));
    }

    static Map<String, String> pick(Map<String, String> row, String... names) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (String n : names) {
            out.put(n, row.getOrDefault(n, ""));
        }
        return out;
    }
}
