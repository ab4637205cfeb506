/*
 * Backend replacement (stubs/): vehicle maintenance (activity/maintenance, fragment/maintenance).
 * Applications live in "maint_applies" (state in "step": check -> bid -> sign -> repair -> accept -> done, or back;
 * "status" is the order state the app shows, 0 new .. 6 not traded), factory quotes in "maint_bids", the log in
 * "maint_logs", uploaded pictures in "maint_files". Factories, cars, service modes and seals are seeded.
 */
package com.obvoto.careasy.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class MaintHandler {

    private static final String P = "/mobileWeibao/";
    private static final String[] APPLY_FIELDS = {"carno", "color", "brand", "models", "chejiano", "madano", "buytime",
            "mile", "type", "arrive", "lastbytime", "lastbymile", "content", "note", "quote", "law", "pailiang", "car_pic"};

    static void register(BackendServer server) {
        Store store = server.store;
        // ApiConstants.menuUrl: the tabs this user may open, the apply form's data address and the module address.
        server.route(P + "menu", r -> {
            Map<String, String> me = me(store, r);
            if (me == null) {
                return BackendServer.fail("请先登录");
            }
            List<Map<String, Object>> menus = new ArrayList<Map<String, Object>>();
            String[] names = {"维保申请", "审核", "审批", "验收", "订单", "竞价"};
            boolean leader = !"0".equals(me.get("role_type"));
            for (int i = 0; i < names.length; i++) {
                if (leader || i == 0 || i == 4 || i == 5) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("index", i);
                    m.put("menu", names[i]);
                    menus.add(m);
                }
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("url", server.url() + P + "applyInit");
            model.put("address", server.url());
            model.put("newMapList", menus);
            return BackendServer.ok(model);
        });
        // The apply form's data (AppConfig.getRequestUrl): the unit's cars and the service modes.
        server.route(P + "applyInit", r -> {
            Map<String, String> me = me(store, r);
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("carList", me == null ? new ArrayList<Object>() : store.where("maint_cars", "organid", me.get("organid")));
            model.put("serivceList", store.table("maint_services"));
            return BackendServer.ok(model);
        });
        server.route(P + "carInfo", r -> {
            Map<String, String> car = store.find("maint_cars", "carno", r.param("carno"));
            if (car == null) {
                return BackendServer.fail("车辆不存在");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("carinfo", car);
            return BackendServer.ok(model);
        });
        // Picture uploads (form field "image" is the picture file's path on the device).
        BackendServer.Route upload = r -> {
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(Paths.get(r.param("image")));
            } catch (Exception e) {
                return BackendServer.fail("图片上传失败");
            }
            Map<String, String> file = new LinkedHashMap<String, String>();
            file.put("size", String.valueOf(bytes.length));
            store.insert("maint_files", file);
            file.put("pic", "/upload/maint/" + file.get("id") + ".png");
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("pic", file.get("pic"));
            return BackendServer.ok(model);
        };
        server.route(P + "upload", upload);
        server.route(P + "uploadPic", upload);
        server.route(P + "weibaoCompanyList", r -> {
            List<Map<String, String>> rows = filter(store.table("maint_factories"),
                    f -> f.get("areaid").startsWith(r.param("areaid")));
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("wbCompanyList", rows);
            return BackendServer.ok(model);
        });
        server.route(P + "submit", r -> submit(store, r));
        registerWeibao(server);

        // Waiting and done lists of the check (审核) and approval (审批) steps.
        server.route(P + "maintenanceApplyList", r -> waiting(store, r, "check"));
        server.route(P + "maintenanceShenpiList", r -> waiting(store, r, "sign"));
        server.route(P + "maintenanceList", r -> applyList(store, r, "applyDTOList",
                a -> a.getOrDefault("check_user", "").equals(id(me(store, r)))));
        server.route(P + "shenPiList", r -> applyList(store, r, "applyDTOList",
                a -> a.getOrDefault("sign_user", "").equals(id(me(store, r)))));
        server.route(P + "maintenanceYanshouList", r -> applyList(store, r, "AcceptanceList",
                a -> "accept".equals(a.get("step")) && sameUnit(store, r, a)));
        server.route(P + "yanShouList", r -> applyList(store, r, "AcceptanceList",
                a -> "4".equals(a.get("status")) && sameUnit(store, r, a)));
        // My orders by state (no state: all of them).
        BackendServer.Route orders = r -> applyList(store, r, "historyOrderList",
                a -> a.get("userid").equals(id(me(store, r))) && (r.param("status").isEmpty() || r.param("status").equals(a.get("status"))));
        server.route(P + "myOrderList", orders);
        server.route(P + "historyOrder", orders);
        server.route(P + "historyOrderList", orders);
        server.route(P + "bidApplyList", r -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, String> a : filter(store.table("maint_applies"), a -> "bid".equals(a.get("step"))
                    && a.get("userid").equals(id(me(store, r))))) {
                int quoted = filter(store.where("maint_bids", "apply_id", a.get("id")), b -> "1".equals(b.get("priceStatus"))).size();
                if (quoted > 0) {
                    Map<String, Object> row = applyRow(store, a);
                    row.put("bidcount", String.valueOf(quoted));
                    rows.add(row);
                }
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("bidApplyList", BackendServer.page(rows, r.intParam("offset", 0), 10));
            return BackendServer.ok(model);
        });

        // Details.
        server.route(P + "detail", r -> {
            Map<String, String> a = store.find("maint_applies", "id", r.param("apply_id"));
            if (a == null) {
                return BackendServer.fail("维保单不存在");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("apply", applyRow(store, a));
            model.put("shenpi", urls(server, a.get("imgUrls")));
            model.put("organSealDTOList", store.where("maint_seals", "organid", a.get("organid")));
            return BackendServer.ok(model);
        });
        BackendServer.Route costDetail = r -> {
            Map<String, String> a = store.find("maint_applies", "id", r.param("apply_id"));
            if (a == null) {
                return BackendServer.fail("维保单不存在");
            }
            Map<String, Object> model = costs(store, a);
            model.put("apply", applyRow(store, a));
            model.put("attachments", urls(server, a.get("imgUrls")));
            model.put("organSealDTOList", store.where("maint_seals", "organid", a.get("organid")));
            return BackendServer.ok(model);
        };
        // applyDetail: ShenPiActivity (apply_id, the older module) or WeiBaoModifyOrderActivity (applyId).
        server.route(P + "applyDetail", r -> {
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            if (r.param("apply_id").isEmpty() && a != null) {
                Map<String, Object> model = new LinkedHashMap<String, Object>();
                model.put("applyBaseDTO", weibaoBase(store, a));
                return BackendServer.ok(model);
            }
            return costDetail.handle(r);
        });
        server.route(P + "feeDetail", costDetail);
        server.route(P + "acceptanceDetail", costDetail);
        server.route(P + "maintenanceDetail", r -> {
            Map<String, String> a = store.find("maint_applies", "id", r.param("apply_id"));
            if (a == null) {
                return BackendServer.fail("维保单不存在");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("apply", applyRow(store, a));
            model.put("shenpi", urls(server, join(a.get("check_pic"), a.get("sign_pic"))));
            model.put("fujian", urls(server, a.get("imgUrls")));
            return BackendServer.ok(model);
        });
        server.route(P + "applyLog", r -> {
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("applyLogList", BackendServer.page(store.where("maint_logs", "apply_id", r.param("apply_id")),
                    r.intParam("offset", 0), 10));
            return BackendServer.ok(model);
        });

        // Steps: pass, send back, choose a bid, accept.
        server.route(P + "checkPass", r -> {
            Map<String, String> me = me(store, r);
            Map<String, String> a = store.find("maint_applies", "id", r.param("applyId"));
            boolean check = "checkpass".equals(r.param("passType"));
            String step = check ? "check" : "sign";
            if (me == null || a == null || !step.equals(a.get("step")) || !(step + "-" + a.get("id")).equals(r.param("taskId"))) {
                return BackendServer.fail("该任务已处理或不存在");
            }
            String pic = r.param(check ? "shenhebase64" : "qianpibase64");
            a.put(step + "_user", me.get("id"));
            a.put(step + "_pic", pic);
            a.put(step + "_zhang", r.param(check ? "check_zhang" : "sign_zhang"));
            if (check) {
                // With quotes wanted the chosen factories bid first; otherwise the single factory's order goes to approval.
                a.put("step", "1".equals(a.get("quote")) ? "bid" : "sign");
            } else {
                a.put("step", "repair");
                a.put("status", "2");
            }
            log(store, a, me, check ? "审核通过" : "审批通过", r.param("comment"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", check ? "审核通过" : "审批通过");
            return reply;
        });
        BackendServer.Route back = r -> {
            Map<String, String> me = me(store, r);
            Map<String, String> a = store.find("maint_applies", "id", r.param("applyId"));
            String step = "signback".equals(r.param("backType")) ? "sign" : "check";
            if (me == null || a == null || !step.equals(a.get("step")) || !(step + "-" + a.get("id")).equals(r.param("taskId"))) {
                return BackendServer.fail("该任务已处理或不存在");
            }
            if (r.param("comment").trim().isEmpty()) {
                return BackendServer.fail("请填写退回原因");
            }
            a.put("step", "back");
            a.put("status", "6");
            a.put(step + "_user", me.get("id"));
            log(store, a, me, "check".equals(step) ? "审核退回" : "审批退回", r.param("comment"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", "已退回");
            return reply;
        };
        server.route(P + "back", back);
        server.route(P + "sendBack", back);
        server.route(P + "bidList", r -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, String> b : store.where("maint_bids", "apply_id", r.param("apply_id"))) {
                if ("1".equals(b.get("priceStatus"))) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>(b);
                    for (String key : new String[]{"categoryList", "autopartList", "otherList"}) {
                        row.put(key, json(b.get(key)));
                    }
                    rows.add(row);
                }
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("objList", rows);
            return BackendServer.ok(model);
        });
        server.route(P + "bidSubmit", r -> {
            Map<String, String> me = me(store, r);
            if (!r.param("applyOrderId").isEmpty()) {
                return weibaoBid(store, r, me);
            }
            Map<String, String> bid = store.find("maint_bids", "apply_order_id", r.param("apply_order_id"));
            Map<String, String> a = bid == null ? null : store.find("maint_applies", "id", bid.get("apply_id"));
            if (me == null || a == null || !"bid".equals(a.get("step")) || !"1".equals(bid.get("priceStatus"))) {
                return BackendServer.fail("该报价不可选择");
            }
            for (Map<String, String> b : store.where("maint_bids", "apply_id", a.get("id"))) {
                b.put("win", b == bid ? "1" : "0");
            }
            a.put("step", "sign");
            a.put("status", "1");
            log(store, a, me, "选定维修厂：" + bid.get("company_name"), "");
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", "已选定" + bid.get("company_name"));
            return reply;
        });
        server.route(P + "approveAcceptance", r -> {
            Map<String, String> me = me(store, r);
            Map<String, String> a = store.find("maint_applies", "id", r.param("apply_id"));
            if (me == null || a == null || !"accept".equals(a.get("step"))) {
                return BackendServer.fail("该维保单不在待验收状态");
            }
            a.put("step", "done");
            a.put("status", "4");
            log(store, a, me, "验收通过", r.param("note"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", "验收成功");
            return reply;
        });
    }

    /**
     * The newer module (weibao): applications in "weibao_applies" with status NEWAPPLY (waiting for the check) ->
     * CHECKED (factories quote) ... or RETURNED / CANCELED; items kept as lists, factories in "weibao_orders".
     */
    private static void registerWeibao(BackendServer server) {
        Store store = server.store;
        server.route(P + "weibaoAuth", r -> {
            Map<String, String> me = me(store, r);
            if (me == null) {
                return BackendServer.fail("请先登录");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            boolean leader = !"0".equals(me.get("role_type"));
            model.put("isMajor", leader ? "YES" : "NO");
            model.put("isDriver", leader ? "NO" : "YES");
            return BackendServer.ok(model);
        });
        BackendServer.Route init = r -> {
            Map<String, String> me = me(store, r);
            List<Map<String, String>> cars = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : me == null ? new ArrayList<Map<String, String>>() : store.where("maint_cars", "organid", me.get("organid"))) {
                Map<String, String> car = new LinkedHashMap<String, String>();
                car.put("carId", c.get("id"));
                car.put("carNo", c.get("carno"));
                cars.add(car);
            }
            List<Map<String, String>> types = new ArrayList<Map<String, String>>();
            String[][] arrive = {{"送修", "SEND"}, {"上门接车", "RECEIVE"}, {"拖车接车", "TRAILERRECEIVE"}};
            for (String[] a : arrive) {
                Map<String, String> t = new LinkedHashMap<String, String>();
                t.put("text", a[0]);
                t.put("value", a[1]);
                types.add(t);
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("carMapList", cars);
            model.put("arriveTypeList", types);
            return BackendServer.ok(model);
        };
        server.route(P + "weibaoApplyInit", init);
        server.route(P + "carAndArriveType", init);
        BackendServer.Route car = r -> {
            Map<String, String> c = store.find("maint_cars", "id", r.param("carId"));
            if (c == null) {
                return BackendServer.fail("车辆不存在");
            }
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("id", c.get("id"));
            info.put("brand", c.get("brandname"));
            info.put("models", c.get("modelsname"));
            info.put("watch", c.get("mile"));
            info.put("buytime", String.valueOf(java.sql.Date.valueOf(c.get("buytime")).getTime()));
            info.put("color", c.get("colorname"));
            info.put("vin", c.get("chejiano"));
            info.put("madano", c.get("madano"));
            info.put("pailiang", c.get("pailiang"));
            info.put("law", c.get("law"));
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("car", info);
            // A car without repair history gets an empty record: the form parses whatever value the key holds.
            Map<String, String> last = new LinkedHashMap<String, String>();
            for (Map<String, String> a : store.where("weibao_applies", "carNo", c.get("carno"))) {
                if (!a.getOrDefault("lastRepairTime", "").isEmpty()) {
                    last = new LinkedHashMap<String, String>();
                    last.put("lastRepairTime", a.get("lastRepairTime"));
                    last.put("lastRepairMile", a.get("lastRepairMile"));
                }
            }
            model.put("lastRepairByCarNo", last);
            return BackendServer.ok(model);
        };
        server.route(P + "weibaoCarInfo", car);
        server.route(P + "carDetail", car);
        server.route(P + "weibaoCategory", r -> {
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("repairCategoryList", texts(store.where("weibao_categories", "kind", "REPAIR")));
            model.put("maintainCategoryList", texts(store.where("weibao_categories", "kind", "MAINTAIN")));
            return BackendServer.ok(model);
        });
        server.route(P + "factoryList", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> f : store.table("maint_factories")) {
                if (f.get("areaid").startsWith(r.param("areaId"))) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    row.put("organId", f.get("id"));
                    row.put("organName", f.get("organname"));
                    row.put("areaId", f.get("areaid"));
                    row.put("address", f.get("address"));
                    row.put("phone", f.get("phone"));
                    rows.add(row);
                }
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("list", rows);
            return BackendServer.ok(model);
        });
        // Apply (no applyId) and edit (applyId of a NEWAPPLY application of this user).
        server.route(P + "submitOrder", r -> {
            Map<String, String> me = me(store, r);
            if (me == null) {
                return BackendServer.fail("请先登录");
            }
            Map<String, String> a = r.param("applyId").isEmpty() ? null : store.find("weibao_applies", "id", r.param("applyId"));
            if (!r.param("applyId").isEmpty() && (a == null || !"NEWAPPLY".equals(a.get("status")) || !me.get("id").equals(a.get("userid")))) {
                return BackendServer.fail("该维保单已在处理中，不能修改");
            }
            if (r.param("carNo").isEmpty() || r.param("orderJson").length() < 3) {
                return BackendServer.fail("车牌号和维修厂不能为空");
            }
            boolean created = a == null;
            if (created) {
                a = new LinkedHashMap<String, String>();
                a.put("userid", me.get("id"));
                a.put("organid", me.get("organid"));
                a.put("fromOrganName", me.get("organname"));
                a.put("applyDeptName", me.get("deptname"));
                a.put("dateCreated", now());
                a.put("status", "NEWAPPLY");
                store.insert("weibao_applies", a);
                a.put("applySn", "WX" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + a.get("id"));
            }
            for (String f : new String[]{"applyRealName", "applyUserPhone", "sendRealName", "sendUserPhone", "isQuote", "type",
                    "arriveType", "repairNote", "carNo", "brand", "model", "buyTime", "mile", "carId", "lastRepairTime", "lastRepairMile"}) {
                a.put(f, r.param(f));
            }
            a.put("repairContent", joined(r.param("repairContent")));
            a.put("maintainContent", joined(r.param("maintainContent")));
            a.put("applyFileList", r.param("imgUrlStr").replace("imgUrl", "url"));
            for (Map<String, String> o : store.where("weibao_orders", "applyId", a.get("id"))) {
                store.table("weibao_orders").remove(o);
            }
            for (JsonElement e : JsonParser.parseString(r.param("orderJson")).getAsJsonArray()) {
                Map<String, String> o = new LinkedHashMap<String, String>();
                o.put("applyId", a.get("id"));
                o.put("repairOrganId", e.getAsJsonObject().get("repairOrganId").getAsString());
                o.put("repairOrganName", e.getAsJsonObject().get("repairOrganName").getAsString());
                o.put("priceStatus", "NO");
                o.put("win", "NO");
                store.insert("weibao_orders", o).put("applyOrderId", o.get("id"));
            }
            log(store, a, me, created ? "提交维保申请" : "修改维保申请", a.get("repairNote"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", created ? "申请已提交，等待审核" : "修改成功");
            return reply;
        });
        server.route(P + "weibaoApplyDetail", r -> {
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            if (a == null) {
                return BackendServer.fail("维保单不存在");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("applyBaseDTO", weibaoBase(store, a));
            model.put("auditorList", new ArrayList<Object>());
            model.put("approverList", new ArrayList<Object>());
            model.put("logDTOList", weibaoLogs(store, a));
            // Whether the checker may change the factories or the items of this application (a unit setting).
            model.put("isUpdateOrgan", unitSwitch(store, a, "isUpdateOrgan"));
            model.put("isUpdateProject", unitSwitch(store, a, "isUpdateProject"));
            return BackendServer.ok(model);
        });
        server.route(P + "applyLogList", r -> {
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("logDTOList", a == null ? new ArrayList<Object>() : weibaoLogs(store, a));
            return BackendServer.ok(model);
        });
        server.route(P + "rentWeibaoOrderList", r -> weibaoPage(store, r, a -> a.get("userid").equals(id(me(store, r)))
                && !"CANCELED".equals(a.get("status")) && (r.param("status").isEmpty() || r.param("status").equals(a.get("status")))));
        // Waiting for the check (new applications) or for the approval (a factory chosen).
        server.route(P + "weibaoShenheList", r -> weibaoPage(store, r, a -> ("NEWAPPLY".equals(a.get("status")) || "BIDED".equals(a.get("status")))
                && sameUnit(store, r, a)));
        BackendServer.Route cancel = r -> {
            Map<String, String> me = me(store, r);
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            if (me == null || a == null || !"NEWAPPLY".equals(a.get("status")) || !me.get("id").equals(a.get("userid"))) {
                return BackendServer.fail("该维保单不能撤销");
            }
            a.put("status", "CANCELED");
            log(store, a, me, "撤销维保申请", "");
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", "已撤销");
            return reply;
        };
        server.route(P + "weibaoCancelApply", cancel);
        server.route(P + "weibaoVerifyApply", r -> {
            Map<String, String> me = me(store, r);
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            boolean pass = "YES".equals(r.param("operType"));
            if (me == null || a == null || !"NEWAPPLY".equals(a.get("status")) || !("check-" + a.get("id")).equals(r.param("taskId"))) {
                return BackendServer.fail("该任务已处理或不存在");
            }
            if (!pass && r.param("reason").isEmpty()) {
                return BackendServer.fail("请填写退回原因");
            }
            a.put("status", pass ? "CHECKED" : "RETURNED");
            a.put("checkSign", signPic(store, r.param("signImg")));
            log(store, a, me, pass ? "审核通过" : "审核退回", r.param("reason"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", pass ? "审核通过" : "已退回");
            return reply;
        });
        registerWeibaoSteps(server);
    }

    /** A setting of the application's unit (seeded in "units", "NO" when unset), as {"switchValue": ...}. */
    static Map<String, String> unitSwitch(Store store, Map<String, String> a, String name) {
        Map<String, String> unit = store.find("units", "id", a.get("organid"));
        return Collections.singletonMap("switchValue", unit == null ? "NO" : unit.getOrDefault(name, "NO"));
    }

    /**
     * After the check: factories quote (QUOTE, done on the factories' side), the unit chooses one (BIDED), the
     * approver signs (DEAL) or sends back (RETURNED, or CHECKED again for new quotes), the factory repairs (REPAIR),
     * the unit accepts the finished job (ACCEPTED) and evaluates the factory.
     */
    private static void registerWeibaoSteps(BackendServer server) {
        Store store = server.store;
        // The checker changes the items or the factories of a new application (where the unit's settings allow it).
        server.route(P + "weibaoModifyProjectDetail", r -> {
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            if (a == null) {
                return BackendServer.fail("维保单不存在");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("applyBaseDTO", weibaoBase(store, a));
            model.put("isUpdateOrgan", unitSwitch(store, a, "isUpdateOrgan"));
            model.put("isUpdateProject", unitSwitch(store, a, "isUpdateProject"));
            return BackendServer.ok(model);
        });
        server.route(P + "weibaoModifyProjectSubmit", r -> {
            Map<String, String> me = me(store, r);
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            if (me == null || a == null || !"NEWAPPLY".equals(a.get("status")) || !sameUnit(store, r, a)) {
                return BackendServer.fail("该维保单已在处理中，不能修改");
            }
            if (r.param("repairContent").isEmpty() && r.param("maintainContent").isEmpty() || r.param("orderJson").length() < 3) {
                return BackendServer.fail("维保项目和维修厂不能为空");
            }
            a.put("repairContent", r.param("repairContent").replace(",", "|"));
            a.put("maintainContent", r.param("maintainContent").replace(",", "|"));
            if ("1".equals(r.param("organFlag"))) {
                for (Map<String, String> o : store.where("weibao_orders", "applyId", a.get("id"))) {
                    store.table("weibao_orders").remove(o);
                }
                for (JsonElement e : JsonParser.parseString(r.param("orderJson")).getAsJsonArray()) {
                    Map<String, String> o = new LinkedHashMap<String, String>();
                    o.put("applyId", a.get("id"));
                    o.put("repairOrganId", e.getAsJsonObject().get("repairOrganId").getAsString());
                    o.put("repairOrganName", e.getAsJsonObject().get("repairOrganName").getAsString());
                    o.put("priceStatus", "NO");
                    o.put("win", e.getAsJsonObject().get("win").getAsString());
                    store.insert("weibao_orders", o).put("applyOrderId", o.get("id"));
                }
            }
            log(store, a, me, "修改维保项目或维修厂", "");
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", "修改成功");
            return reply;
        });
        server.route(P + "weibaoApplyOrderDetail", r -> orderDetail(store, r.param("applyOrderId")));
        server.route(P + "bidDetail", r -> orderDetail(store, r.param("applyOrderId")));
        server.route(P + "weibaoQianpiAudit", r -> {
            Map<String, String> me = me(store, r);
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            boolean pass = "YES".equals(r.param("operType"));
            if (me == null || a == null || !"BIDED".equals(a.get("status")) || !("sign-" + a.get("id")).equals(r.param("taskId"))) {
                return BackendServer.fail("该任务已处理或不存在");
            }
            if (!pass && r.param("reason").isEmpty()) {
                return BackendServer.fail("请填写退回原因");
            }
            boolean requote = !pass && "YES".equals(r.param("priceStatus"));
            a.put("status", pass ? "DEAL" : requote ? "CHECKED" : "RETURNED");
            a.put("signSign", signPic(store, r.param("signImg")));
            if (requote) {
                for (Map<String, String> o : store.where("weibao_orders", "applyId", a.get("id"))) {
                    o.put("priceStatus", "NO");
                    o.put("win", "NO");
                }
            }
            log(store, a, me, pass ? "签批通过" : requote ? "签批退回，重新报价" : "签批退回", r.param("reason"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", pass ? "签批通过" : "已退回");
            return reply;
        });
        // Quoted applications waiting for a choice (isFinishBid NO), or those with a factory chosen (YES).
        server.route(P + "bidOrderList", r -> {
            boolean done = "YES".equals(r.param("isFinishBid"));
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, String> a : filter(store.table("weibao_applies"), a -> sameUnit(store, r, a)
                    && (done ? win(store, a) != null : "QUOTE".equals(a.get("status"))))) {
                rows.add(weibaoBase(store, a));
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("list", BackendServer.page(rows, r.intParam("offset", 0), 10));
            model.put("total", String.valueOf(rows.size()));
            return BackendServer.ok(model);
        });
        // Repaired jobs waiting for acceptance (isAccept NO) or accepted (YES), with the chosen factory's order.
        server.route(P + "weibaoYanshouList", r -> {
            String status = "YES".equals(r.param("isAccept")) ? "ACCEPTED" : "REPAIR";
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, String> a : filter(store.table("weibao_applies"), a -> status.equals(a.get("status")) && sameUnit(store, r, a))) {
                Map<String, Object> row = weibaoBase(store, a);
                row.put("applyOrderDTO", win(store, a));
                rows.add(row);
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("list", BackendServer.page(rows, r.intParam("offset", 0), 10));
            model.put("total", String.valueOf(rows.size()));
            return BackendServer.ok(model);
        });
        server.route(P + "yanshouDetail", r -> {
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            if (a == null) {
                return BackendServer.fail("维保单不存在");
            }
            Map<String, Object> model = switches(new LinkedHashMap<String, Object>());
            model.put("applyBaseDTO", weibaoBase(store, a));
            Map<String, String> o = store.find("weibao_orders", "applyOrderId", r.param("applyOrderId"));
            model.put("applyOrderDTO", o == null ? null : orderDTO(store, o));
            model.put("logDTOList", weibaoLogs(store, a));
            return BackendServer.ok(model);
        });
        server.route(P + "yanshouSubmit", r -> {
            Map<String, String> me = me(store, r);
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            if (me == null || a == null || !"REPAIR".equals(a.get("status"))) {
                return BackendServer.fail("该维保单不在待验收状态");
            }
            a.put("status", "ACCEPTED");
            a.put("acceptSign", signPic(store, r.param("signImg")));
            log(store, a, me, "验收通过", r.param("note"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", "验收成功");
            return reply;
        });
        // The tags a person may pick for each number of stars.
        server.route(P + "evaluateStarContent", r -> {
            String[] keys = {"oneStarContent", "twoStarContent", "threeStarContent", "fourStarContent", "fiveStarContent"};
            Map<String, Object> tags = new LinkedHashMap<String, Object>();
            for (int i = 0; i < keys.length; i++) {
                List<String> texts = new ArrayList<String>();
                for (Map<String, String> t : store.where("weibao_star_tags", "star", String.valueOf(i + 1))) {
                    texts.add(t.get("text"));
                }
                tags.put(keys[i], texts);
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("evaluationStarContentDTO", tags);
            return BackendServer.ok(model);
        });
        server.route(P + "submitEvaluate", r -> {
            Map<String, String> me = me(store, r);
            Map<String, String> a = store.find("weibao_applies", "id", r.param("applyId"));
            int star = r.intParam("levelStar", 0);
            if (me == null || a == null || !"ACCEPTED".equals(a.get("status")) || store.find("weibao_evaluations", "applyId", a.get("id")) != null) {
                return BackendServer.fail("该维保单不能评价");
            }
            if (star < 1 || star > 5) {
                return BackendServer.fail("请选择星级");
            }
            Map<String, String> e = new LinkedHashMap<String, String>();
            e.put("applyId", a.get("id"));
            e.put("levelStar", String.valueOf(star));
            e.put("content", r.param("content"));
            e.put("type", r.param("type"));
            e.put("userid", me.get("id"));
            e.put("dateCreated", now());
            store.insert("weibao_evaluations", e);
            Map<String, Object> o = win(store, a);
            if (o != null) {
                store.find("weibao_orders", "applyOrderId", (String) o.get("applyOrderId")).put("score", e.get("levelStar"));
            }
            log(store, a, me, "评价维修厂：" + star + "星", e.get("content"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
            reply.put("message", "评价成功");
            return reply;
        });
        server.route(P + "applyEvaluationDetail", r -> {
            Map<String, String> e = store.find("weibao_evaluations", "applyId", r.param("applyId"));
            Map<String, Object> dto = null;
            if (e != null) {
                dto = new LinkedHashMap<String, Object>(e);
                // The factory's replies to the evaluation (none are written from the app).
                dto.put("applyEvaluationList", store.where("weibao_evaluation_replies", "applyId", e.get("applyId")));
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("applyEvaluationDTO", dto);
            return BackendServer.ok(model);
        });
    }

    /** ApiConstants.BID_SUBMIT_URL from the weibao screens: choose a quoted factory, or ask all for new quotes. */
    private static Object weibaoBid(Store store, BackendServer.Request r, Map<String, String> me) {
        Map<String, String> o = store.find("weibao_orders", "applyOrderId", r.param("applyOrderId"));
        Map<String, String> a = o == null ? null : store.find("weibao_applies", "id", o.get("applyId"));
        if (me == null || a == null || !"QUOTE".equals(a.get("status")) || !"YES".equals(o.get("priceStatus"))) {
            return BackendServer.fail("该报价不可选择");
        }
        boolean again = "YES".equals(r.param("onceAgainQuote"));
        for (Map<String, String> each : store.where("weibao_orders", "applyId", a.get("id"))) {
            each.put("win", !again && each == o ? "YES" : "NO");
            if (again) {
                each.put("priceStatus", "NO");
            }
        }
        a.put("status", again ? "CHECKED" : "BIDED");
        log(store, a, me, again ? "要求重新报价" : "选定维修厂：" + o.get("repairOrganName"), "");
        Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
        reply.put("message", again ? "已请维修厂重新报价" : "已选定" + o.get("repairOrganName"));
        return reply;
    }

    private static Object orderDetail(Store store, String applyOrderId) {
        Map<String, String> o = store.find("weibao_orders", "applyOrderId", applyOrderId);
        if (o == null) {
            return BackendServer.fail("报价单不存在");
        }
        Map<String, Object> model = switches(new LinkedHashMap<String, Object>());
        model.put("applyOrderDTO", orderDTO(store, o));
        return BackendServer.ok(model);
    }

    /** The unit's settings the detail screens read: rebates shown, parts rate shown. */
    private static Map<String, Object> switches(Map<String, Object> model) {
        model.put("hideRabate", Collections.singletonMap("switchValue", "NO"));
        model.put("hideAutopartRate", Collections.singletonMap("switchValue", "NO"));
        model.put("autopartRate", Collections.singletonMap("switchValue", "YES"));
        return model;
    }

    /** One factory's order with its quote (applyOfferDTO) and the person who quoted. */
    private static Map<String, Object> orderDTO(Store store, Map<String, String> o) {
        Map<String, Object> dto = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"applyOrderId", "applyId", "repairOrganId", "repairOrganName", "priceStatus", "win", "completeDays", "score"}) {
            dto.put(f, o.get(f));
        }
        if ("YES".equals(o.get("priceStatus"))) {
            Map<String, Object> offer = new LinkedHashMap<String, Object>();
            for (String f : new String[]{"categoryList", "autopartList", "otherList"}) {
                offer.put(f, json(o.get(f)));
            }
            for (String f : new String[]{"cost", "rebate", "autopartRate"}) {
                offer.put(f, o.get(f));
            }
            dto.put("applyOfferDTO", offer);
        }
        Map<String, String> f = store.find("maint_factories", "id", o.get("repairOrganId"));
        Map<String, String> user = new LinkedHashMap<String, String>();
        user.put("realName", o.get("quoteRealName"));
        user.put("phone", f == null ? "" : f.get("phone"));
        dto.put("organBaseDTO", Collections.singletonMap("userBaseDTO", user));
        return dto;
    }

    private static Map<String, Object> win(Store store, Map<String, String> a) {
        for (Map<String, String> o : store.where("weibao_orders", "applyId", a.get("id"))) {
            if ("YES".equals(o.get("win"))) {
                return orderDTO(store, o);
            }
        }
        return null;
    }

    /** A signature drawn on the pad (Base64 PNG) kept as an uploaded picture; its address, or "" with none. */
    private static String signPic(Store store, String base64) {
        if (base64.isEmpty()) {
            return "";
        }
        Map<String, String> file = new LinkedHashMap<String, String>();
        file.put("size", String.valueOf(java.util.Base64.getDecoder().decode(base64).length));
        store.insert("maint_files", file);
        return "/upload/maint/" + file.get("id") + ".png";
    }

    private static List<Map<String, String>> texts(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows) {
            Map<String, String> t = new LinkedHashMap<String, String>();
            t.put("text", row.get("text"));
            out.add(t);
        }
        return out;
    }

    /** A JSON array of names as the app sends it, kept as "a|b" the way the detail gives it back. */
    private static String joined(String json) {
        if (json.isEmpty()) {
            return "";
        }
        List<String> names = new ArrayList<String>();
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            names.add(e.getAsString());
        }
        return String.join("|", names);
    }

    /** An application as the weibao screens read it (applyBaseDTO / WeiBaoApplyOrderBean). */
    private static Map<String, Object> weibaoBase(Store store, Map<String, String> a) {
        Map<String, Object> base = new LinkedHashMap<String, Object>(a);
        base.put("applyId", a.get("id"));
        base.put("taskId", ("BIDED".equals(a.get("status")) ? "sign-" : "check-") + a.get("id"));
        Map<String, String> car = new LinkedHashMap<String, String>();
        for (String f : new String[]{"carId", "carNo", "brand", "model", "buyTime", "mile", "lastRepairTime", "lastRepairMile"}) {
            car.put(f, a.get(f));
        }
        base.put("applyCarDTO", car);
        base.put("applyOrderList", store.where("weibao_orders", "applyId", a.get("id")));
        base.put("applyFileList", json(a.get("applyFileList")));
        return base;
    }

    private static List<Map<String, String>> weibaoLogs(Store store, Map<String, String> a) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> l : store.where("maint_logs", "apply_id", a.get("id"))) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("content", l.get("content"));
            row.put("addRealName", l.get("add_realname"));
            row.put("note", l.get("note"));
            row.put("dateCreated", l.get("date_created"));
            rows.add(row);
        }
        return rows;
    }

    private static Object weibaoPage(Store store, BackendServer.Request r, Predicate<Map<String, String>> which) {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, String> a : filter(store.table("weibao_applies"), which)) {
            rows.add(weibaoBase(store, a));
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("list", BackendServer.page(rows, r.intParam("offset", 0), 10));
        page.put("totleCount", String.valueOf(rows.size()));
        Map<String, Object> model = new LinkedHashMap<String, Object>();
        model.put("pageDTO", page);
        model.put("auditorList", new ArrayList<Object>());
        model.put("approverList", new ArrayList<Object>());
        return BackendServer.ok(model);
    }

    /** ApiConstants.submitUrl: a new application, waiting for the check step; each chosen factory gets a bid row. */
    private static Object submit(Store store, BackendServer.Request r) {
        Map<String, String> me = me(store, r);
        if (me == null) {
            return BackendServer.fail("请先登录");
        }
        if (r.param("carno").isEmpty() || r.param("content").isEmpty() || r.param("wbOrganIds").isEmpty()) {
            return BackendServer.fail("车牌号、维保项目和维修厂不能为空");
        }
        Map<String, String> a = new LinkedHashMap<String, String>();
        for (String f : APPLY_FIELDS) {
            a.put(f, r.param(f));
        }
        a.put("imgUrls", r.param("imgUrls"));
        a.put("userid", me.get("id"));
        a.put("username", me.get("realname"));
        a.put("userphone", me.get("phone"));
        a.put("organid", me.get("organid"));
        a.put("organname", me.get("organname"));
        a.put("date_created", now());
        a.put("status", "0");
        a.put("step", "check");
        store.insert("maint_applies", a);
        a.put("sn", "WB" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + a.get("id"));
        for (String organ : r.param("wbOrganIds").split("\\|")) {
            Map<String, String> f = store.find("maint_factories", "id", organ);
            if (f != null) {
                Map<String, String> bid = new LinkedHashMap<String, String>();
                bid.put("apply_id", a.get("id"));
                bid.put("organid", organ);
                bid.put("company_name", f.get("organname"));
                bid.put("phone", f.get("phone"));
                bid.put("priceStatus", "0");
                store.insert("maint_bids", bid).put("apply_order_id", bid.get("id"));
            }
        }
        log(store, a, me, "提交维保申请", a.get("note"));
        Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, Object>());
        reply.put("message", "申请已提交，等待审核");
        return reply;
    }

    /** Applications of the user's unit waiting at one step, with their task ids. */
    private static Object waiting(Store store, BackendServer.Request r, String step) {
        List<Map<String, String>> rows = filter(store.table("maint_applies"),
                a -> step.equals(a.get("step")) && sameUnit(store, r, a));
        rows = BackendServer.page(rows, r.intParam("offset", 0), 10);
        List<Map<String, Object>> applies = new ArrayList<Map<String, Object>>();
        List<Map<String, String>> tasks = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : rows) {
            applies.add(applyRow(store, a));
            Map<String, String> task = new LinkedHashMap<String, String>();
            task.put("apply_id", a.get("id"));
            task.put("task_id", step + "-" + a.get("id"));
            tasks.add(task);
        }
        Map<String, Object> model = new LinkedHashMap<String, Object>();
        model.put("applyDTOList", applies);
        model.put("taskMap", tasks);
        return BackendServer.ok(model);
    }

    private static Object applyList(Store store, BackendServer.Request r, String key, Predicate<Map<String, String>> which) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, String> a : filter(store.table("maint_applies"), which)) {
            rows.add(applyRow(store, a));
        }
        Map<String, Object> model = new LinkedHashMap<String, Object>();
        model.put(key, BackendServer.page(rows, r.intParam("offset", 0), 10));
        return BackendServer.ok(model);
    }

    /** An application as ApplyBean / HasShenPi / StatusBean read it, with its factories. */
    private static Map<String, Object> applyRow(Store store, Map<String, String> a) {
        Map<String, Object> row = new LinkedHashMap<String, Object>(a);
        row.put("apply_id", a.get("id"));
        row.put("bid", a.get("quote"));
        List<Map<String, String>> factories = new ArrayList<Map<String, String>>();
        for (Map<String, String> b : store.where("maint_bids", "apply_id", a.get("id"))) {
            Map<String, String> f = new LinkedHashMap<String, String>();
            f.put("organname", b.get("company_name"));
            f.put("priceStatus", b.get("priceStatus"));
            f.put("win", b.getOrDefault("win", "0"));
            factories.add(f);
        }
        row.put("applyOrderDTOList", factories);
        for (Map<String, String> b : store.where("maint_bids", "apply_id", a.get("id"))) {
            if ("1".equals(b.get("win"))) {
                row.put("fromorganname", b.get("company_name"));
                row.put("price", b.get("price"));
            }
        }
        return row;
    }

    /**
     * The chosen factory's quote: repair items, parts, other fees, total, factory name and phone. An application
     * without quotes has its one factory and no priced items: no lists and the total "null" (shown as 无).
     */
    private static Map<String, Object> costs(Store store, Map<String, String> a) {
        Map<String, String> chosen = null;
        for (Map<String, String> b : store.where("maint_bids", "apply_id", a.get("id"))) {
            if ("1".equals(b.get("win")) || chosen == null && !"1".equals(a.get("quote"))) {
                chosen = b;
            }
        }
        Map<String, Object> model = new LinkedHashMap<String, Object>();
        model.put("categoryCost", json(chosen == null ? null : chosen.get("categoryList")));
        model.put("autopartCost", json(chosen == null ? null : chosen.get("autopartList")));
        model.put("otherCost", json(chosen == null ? null : chosen.get("otherList")));
        model.put("allCost", chosen == null || chosen.get("price") == null ? "null" : chosen.get("price"));
        if (chosen != null) {
            model.put("phone", chosen.get("phone"));
            model.put("organName", chosen.get("company_name"));
        }
        return model;
    }

    private static List<Map<String, String>> urls(BackendServer server, String pics) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String pic : (pics == null ? "" : pics).split("\\|")) {
            if (!pic.isEmpty()) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("url", server.url() + pic);
                rows.add(row);
            }
        }
        return rows;
    }

    private static String join(String a, String b) {
        return (a == null ? "" : a) + "|" + (b == null ? "" : b);
    }

    private static JsonElement json(String text) {
        return text == null || text.isEmpty() ? new JsonArray() : JsonParser.parseString(text);
    }

    private static void log(Store store, Map<String, String> a, Map<String, String> me, String content, String note) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("apply_id", a.get("id"));
        row.put("content", content);
        row.put("add_user_id", me.get("id"));
        row.put("add_realname", me.get("realname"));
        row.put("note", note == null ? "" : note);
        row.put("date_created", now());
        store.insert("maint_logs", row).put("apply_log_id", row.get("id"));
    }

    private static boolean sameUnit(Store store, BackendServer.Request r, Map<String, String> a) {
        Map<String, String> me = me(store, r);
        return me != null && me.get("organid").equals(a.get("organid"));
    }

    private static List<Map<String, String>> filter(List<Map<String, String>> rows, Predicate<Map<String, String>> p) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows) {
            if (p.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    private static String id(Map<String, String> user) {
        return user == null ? "-" : user.get("id");
    }

    /** The signed-in user: "userid" when the request names one, else the last session opened. */
    private static Map<String, String> me(Store store, BackendServer.Request r) {
        String id = r.param("userid");
        List<Map<String, String>> sessions = store.table("sessions");
        if (id.isEmpty() && !sessions.isEmpty()) {
            id = sessions.get(sessions.size() - 1).get("userid");
        }
        return id.isEmpty() ? null : store.find("users", "id", id);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
