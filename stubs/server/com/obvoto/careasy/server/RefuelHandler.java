/*
 * Backend replacement (stubs/): refuelling.
 * New module (GovRefuelingMainActivity): applications in "manageoils" (status NEWAPPLY -> WAITINGFUEL or SENDBACK,
 * FINISH for done ones), their steps in "manageoillogs"; companies "oilcompanies", stations "oilstations",
 * oil cards "oilcards". Old module (OilManagerActivity): applications in "oilapplies" (status "0" waiting,
 * "2" approved, "3" refused, "4" finished), steps in "oilapplylogs" (status codes as OilOrderDetailsActivity reads them).
 */
package com.obvoto.careasy.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers the refuelling routes on the given server, all reading and changing rows of its Store.
 * New-module routes serve the apply form's options and a company's stations, validate and store
 * applications as NEWAPPLY, and let only a NEWAPPLY row be approved (cash or oil card) or sent
 * back, each step adding a row to manageoillogs. List routes walk the table reversed so that rows
 * come newest first, filter them, sum the fees of the rows kept and page them ten at a time.
 * Old-module routes keep applications in oilapplies with step rows in oilapplylogs; a budan record
 * is stored already finished. The order numbers oilNo and sn are built from the row's id after the
 * insert, and the row helper turns a null value into "".
 */
public class RefuelHandler {

    static final String[][] REASONS = {{"DAILY", "日常用车"}, {"LONG_TRIP", "长途出车"}, {"OTHER", "其他"}};
    static final String[][] OIL_TYPES = {{"G92", "92#汽油"}, {"G95", "95#汽油"}, {"D0", "0#柴油"}};
    static final String[][] TRADE_TYPES = {{"CASH", "现金"}, {"OIL_CARD", "油卡"}};
    static final String[][] STATUSES = {{"NEWAPPLY", "待审核"}, {"WAITINGFUEL", "待加油"}, {"SENDBACK", "已退回"}, {"FINISH", "已完成"}};

    static void register(BackendServer server) {
        Store store = server.store;

        // ApiConstants.REFUELING_APPLY_INIT_URL: the options of the apply form.
        server.route("/mobileOil/refuelingApplyInit", r -> {
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            List<Map<String, String>> cars = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.table("cars")) {
                cars.add(row("carBaseId", car.get("id"), "carno", car.get("carno"), "img", ""));
            }
            model.put("carList", cars);
            List<Map<String, String>> companies = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : store.table("oilcompanies")) {
                companies.add(row("name", c.get("code"), "desc", c.get("companyname")));
            }
            model.put("carOilCompanyEnumList", companies);
            model.put("carOilReasonEnumList", enumList(REASONS));
            model.put("carOilTypeEnumList", enumList(OIL_TYPES));
            return BackendServer.ok(model);
        });
        // ApiConstants.REFUELING_STATION_LIST_URL: the stations of one company (oilOrgan = its code).
        server.route("/mobileOil/refuelingStationList", r -> {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> s : store.where("oilstations", "company", r.param("oilOrgan"))) {
                rows.add(row("oilOrganId", s.get("id"), "oilOrganName", s.get("name"), "oilOrganAddress", s.get("address")));
            }
            return BackendServer.ok(model("manageOilOrganDTOList", rows));
        });
        // ApiConstants.REFUELING_APPLY_SUBMIT_URL: a new application, checked and stored as NEWAPPLY.
        server.route("/mobileOil/refuelingApplySubmit", r -> {
            Map<String, String> car = store.find("cars", "carno", r.param("carNo"));
            String stationId = r.param("oilOrganId");
            Map<String, String> station = stationId.isEmpty() ? null : store.find("oilstations", "id", stationId);
            if (car == null) {
                return BackendServer.fail("请选择车辆");
            }
            if (!stationId.isEmpty() && station == null) {
                return BackendServer.fail("加油站不存在");
            }
            if (parseTime(r.param("applyOilTime")) == null) {
                return BackendServer.fail("请选择加油时间");
            }
            if (name(REASONS, r.param("applyReason")) == null || name(OIL_TYPES, r.param("applyOilType")) == null) {
                return BackendServer.fail("加油事由或油品不正确");
            }
            if (!isNumber(r.param("currentWatch")) || !(r.param("applyOilNum").isEmpty() || isNumber(r.param("applyOilNum")))
                    || !(r.param("applyOilFee").isEmpty() || isNumber(r.param("applyOilFee")))) {
                return BackendServer.fail("里程、加油量或金额不正确");
            }
            Map<String, String> me = ApplyHandler.me(store, r);
            Map<String, String> oil = row("carNo", car.get("carno"), "oilOrganId", stationId,
                    "applyOilTime", r.param("applyOilTime"), "applyReason", r.param("applyReason"),
                    "applyOilNum", r.param("applyOilNum"), "applyOilType", r.param("applyOilType"),
                    "currentWatch", r.param("currentWatch"), "note", r.param("note"), "applyOilFee", r.param("applyOilFee"),
                    "applyImgs", r.param("applyImgs").isEmpty() ? "[]" : r.param("applyImgs"), "status", "NEWAPPLY",
                    "driverName", me == null ? "" : me.get("realname"), "dateCreated", now());
            store.insert("manageoils", oil);
            oil.put("oilNo", "JY" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + oil.get("id"));
            log(store, oil, "提交加油申请", me, "");
            Map<String, Object> reply = BackendServer.ok(row("oilId", oil.get("id")));
            reply.put("message", "提交成功");
            return reply;
        });
        // ApiConstants.REFUELING_LIST_URL: the check lists, NEWAPPLY (unchecked) or CHECKED (every other status).
        server.route("/mobileOil/refuelingList", r -> {
            boolean unchecked = "NEWAPPLY".equals(r.param("status"));
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            for (Map<String, String> oil : newestFirst(store.table("manageoils"))) {
                if (unchecked == "NEWAPPLY".equals(oil.get("status"))) {
                    found.add(row("oilId", oil.get("id"), "oilNo", oil.get("oilNo"), "carNo", oil.get("carNo"),
                            "driverName", oil.get("driverName"), "applyOilTime", oil.get("applyOilTime"),
                            "applyOilFee", oil.get("applyOilFee"), "applyOilType", oil.get("applyOilType"), "status", oil.get("status")));
                }
            }
            Map<String, Object> model = model("manageOilDTOList", BackendServer.page(found, r.intParam("offset", 0), 10));
            model.put("manageOilCardDTOList", cards(store));
            model.put("carOilStatusMap", map(STATUSES));
            return BackendServer.ok(model);
        });
        // ApiConstants.REFUELING_ORDER_AGREE_URL: approval with cash or an oil card.
        server.route("/mobileOil/refuelingOrderAgree", r -> {
            Map<String, String> oil = store.find("manageoils", "id", r.param("oilId"));
            if (oil == null || !"NEWAPPLY".equals(oil.get("status"))) {
                return BackendServer.fail("该申请不存在或已审核");
            }
            String tradeType = r.param("tradeType");
            Map<String, String> card = store.find("oilcards", "id", r.param("oilCardId"));
            if (name(TRADE_TYPES, tradeType) == null) {
                return BackendServer.fail("请选择支付方式");
            }
            if ("OIL_CARD".equals(tradeType) && card == null) {
                return BackendServer.fail("请选择油卡");
            }
            oil.put("status", "WAITINGFUEL");
            oil.put("checkTradeType", tradeType);
            oil.put("checkNote", r.param("checkNote"));
            oil.put("applyOilCardId", card == null ? "" : card.get("id"));
            oil.put("cardNo", card == null ? "" : card.get("cardNo"));
            log(store, oil, "审核通过", ApplyHandler.me(store, r), r.param("checkNote"));
            Map<String, Object> reply = BackendServer.ok(row("oilId", oil.get("id")));
            reply.put("message", "审核成功");
            return reply;
        });
        // ApiConstants.REFUELING_ORDER_SEND_BACK_URL: refusal with an optional reason.
        server.route("/mobileOil/refuelingOrderSendBack", r -> {
            Map<String, String> oil = store.find("manageoils", "id", r.param("oilId"));
            if (oil == null || !"NEWAPPLY".equals(oil.get("status"))) {
                return BackendServer.fail("该申请不存在或已审核");
            }
            oil.put("status", "SENDBACK");
            oil.put("checkNote", r.param("checkNote"));
            log(store, oil, "审核退回", ApplyHandler.me(store, r), r.param("checkNote"));
            Map<String, Object> reply = BackendServer.ok(row("oilId", oil.get("id")));
            reply.put("message", "已退回");
            return reply;
        });
        // ApiConstants.REFUELING_ORDER_DETAIL_URL: one order with its station, car, steps and the cards.
        server.route("/mobileOil/refuelingOrderDetail", r -> {
            Map<String, String> oil = store.find("manageoils", "id", r.param("oilId"));
            if (oil == null) {
                return BackendServer.fail("加油单不存在");
            }
            Map<String, Object> dto = new LinkedHashMap<String, Object>();
            for (String key : new String[]{"dateCreated", "oilNo", "carNo", "oilTime", "oilFee", "oilNum", "oilType", "tradeType",
                    "applyOilTime", "applyOilFee", "applyOilNum", "applyOilType", "discount", "originOilFee", "status",
                    "checkTradeType", "checkNote", "driverName", "applyReason", "currentWatch", "note", "cardNo", "applyOilCardId"}) {
                dto.put(key, value(oil, key));
            }
            dto.put("applyCardNo", value(oil, "cardNo"));
            Map<String, String> station = store.find("oilstations", "id", oil.get("oilOrganId"));
            dto.put("oilOrganAddress", station == null ? "" : station.get("address"));
            dto.put("manageOilOrganDTO", station == null ? "" : row("oilOrganAddress", station.get("address"), "oilCompany", station.get("company")));
            Map<String, String> car = store.find("cars", "carno", oil.get("carNo"));
            dto.put("carBaseDTO", car == null ? "" : row("carno", car.get("carno"), "img", ""));
            dto.put("applyImgList", new com.google.gson.Gson().fromJson(value(oil, "applyImgs").isEmpty() ? "[]" : oil.get("applyImgs"), List.class));
            dto.put("finishImgList", new com.google.gson.Gson().fromJson(value(oil, "finishImgs").isEmpty() ? "[]" : oil.get("finishImgs"), List.class));
            Map<String, Object> model = model("manageOilDTO", dto);
            model.put("carOilReasonMap", map(REASONS));
            model.put("carOilTradeTypeMap", map(TRADE_TYPES));
            model.put("manageOilLogDTOList", store.where("manageoillogs", "oilId", oil.get("id")));
            model.put("manageOilCardDTOList", cards(store));
            return BackendServer.ok(model);
        });
        // ApiConstants.ORDER_LIST: the order tabs with search, time and payment filters; totalFee sums the paid
        // fee of every row the filters let through.
        server.route("/mobileOil/orderList", r -> {
            String status = "CHECKING".equals(r.param("status")) ? "NEWAPPLY" : r.param("status");
            String query = r.param("oilNoOrCarNo").trim();
            Date since = null;
            if (r.param("queryMonth").matches("-\\d+")) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MONTH, Integer.parseInt(r.param("queryMonth")));
                since = c.getTime();
            }
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            double total = 0;
            for (Map<String, String> oil : newestFirst(store.table("manageoils"))) {
                Date time = parseTime("FINISH".equals(oil.get("status")) ? oil.get("oilTime") : oil.get("applyOilTime"));
                if ((!status.isEmpty() && !status.equals(oil.get("status")))
                        || (!query.isEmpty() && !value(oil, "oilNo").contains(query) && !value(oil, "carNo").contains(query))
                        || (since != null && (time == null || time.before(since)))
                        || (!r.param("tradeType").isEmpty() && !r.param("tradeType").equals(oil.get("tradeType")))) {
                    continue;
                }
                found.add(row("oilId", oil.get("id"), "oilNo", oil.get("oilNo"), "carNo", oil.get("carNo"),
                        "applyReason", oil.get("applyReason"), "applyOilTime", oil.get("applyOilTime"),
                        "applyOilFee", oil.get("applyOilFee"), "oilTime", value(oil, "oilTime"), "oilFee", value(oil, "oilFee"),
                        "tradeType", value(oil, "tradeType"), "status", oil.get("status")));
                if (isNumber(value(oil, "oilFee"))) {
                    total += Double.parseDouble(oil.get("oilFee"));
                }
            }
            Map<String, Object> model = model("manageOilDTOList", BackendServer.page(found, r.intParam("offset", 0), 10));
            model.put("totalFee", String.format(Locale.US, "%.2f", total));
            model.put("carOilReasonMap", map(REASONS));
            model.put("carOilStatusMap", map(STATUSES));
            return BackendServer.ok(model);
        });

        // ---- old module (OilManagerActivity) ----
        // ApiConstants.oilConfigUrl: where the options come from and the address of the refuelling server (this one).
        server.route("/mobileOil/oilConfig", r -> BackendServer.ok(row("url", server.url() + "/mobileOil/oilData", "address", server.url())));
        // The options url of oilConfig: companies and official cars.
        server.route("/mobileOil/oilData", r -> {
            List<Map<String, String>> companies = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : store.table("oilcompanies")) {
                companies.add(row("oil_company_id", c.get("id"), "companyname", c.get("companyname")));
            }
            List<Map<String, String>> cars = new ArrayList<Map<String, String>>();
            for (Map<String, String> car : store.table("cars")) {
                cars.add(row("carno", car.get("carno")));
            }
            Map<String, Object> model = model("oilComoanyDTOList", companies);
            model.put("gongwuCarDTOList", cars);
            return BackendServer.ok(model);
        });
        // oilServerAddress + applyOilPath, and BASE_URL + OIL_BUDAN_SUBMIT_URL (a past record, budan = 1).
        server.route("/mobileOil/applyOil", r -> applyOil(store, r, false));
        server.route("/mobileOil/oilBudanSubmit", r -> applyOil(store, r, true));
        // oilServerAddress + uploadOilPicPath and ApiConstants.UPLOAD_IMAGE_URL (form field "image": the picture's path).
        server.route("/mobileOil/uploadOilPic", r -> uploadPic(server, r));
        // The same address as ApiConstants.UPLOAD_URL: ImageSelectorHelper and the apply forms post the file as
        // multipart "file" and read {"result": path}.
        server.route("/image/doUploadApplyImg", r -> r.contentType.startsWith("multipart/") ? keepUpload(server, r) : uploadPic(server, r));
        // BASE_URL + messageListPath: apply_status all, or wait (status "0").
        server.route("/mobileOil/messageList", r -> {
            boolean wait = "wait".equals(r.param("apply_status"));
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            for (Map<String, String> a : newestFirst(store.table("oilapplies"))) {
                if (!wait || "0".equals(a.get("status"))) {
                    found.add(a);
                }
            }
            return BackendServer.ok(model("pageDTO", BackendServer.list(BackendServer.page(found, r.intParam("offset", 0), 10), found.size())));
        });
        // BASE_URL + OIL_APPLY_LIST_PATH: the checked applications of a month (start_time yyyy-MM) and trade type;
        // money sums the prepaid fee of every row the filters let through.
        server.route("/mobileOil/oilApplyList", r -> {
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            double money = 0;
            for (Map<String, String> a : newestFirst(store.table("oilapplies"))) {
                if (!"0".equals(a.get("status")) && value(a, "fuel_time").startsWith(r.param("start_time"))
                        && (r.param("trade_type").isEmpty() || r.param("trade_type").equals(a.get("trade_type")))) {
                    found.add(a);
                    money += isNumber(value(a, "prefee")) ? Double.parseDouble(a.get("prefee")) : 0;
                }
            }
            Map<String, Object> model = model("money", String.format(Locale.US, "%.2f", money));
            model.put("pageDTO", BackendServer.list(BackendServer.page(found, r.intParam("offset", 0), 10), found.size()));
            return BackendServer.ok(model);
        });
        // BASE_URL + applyLogUrl: the steps of one application, oldest first.
        server.route("/mobileOil/applyLog", r -> BackendServer.ok(model("applyLogDTOs", store.where("oilapplylogs", "apply_id", r.param("apply_id")))));
        // BASE_URL + oilEndUrl: an approved application is finished, with the receipt pictures in beizhu.
        server.route("/mobileOil/oilEnd", r -> {
            Map<String, String> a = store.find("oilapplies", "id", r.param("id"));
            if (a == null || !"2".equals(a.get("status"))) {
                return BackendServer.fail("该申请不能结束加油");
            }
            a.put("status", "4");
            a.put("end_pics", r.param("beizhu"));
            store.insert("oilapplylogs", row("apply_id", a.get("id"), "status", "5", "date_created", now()));
            return BackendServer.ok(row("id", a.get("id")));
        });
    }

    /** A new application of the old module; a past record (budan) must lie in the past and is stored finished. */
    static Map<String, Object> applyOil(Store store, BackendServer.Request r, boolean budan) {
        Map<String, String> company = store.find("oilcompanies", "id", r.param("oil_company_id"));
        Map<String, String> car = store.find("cars", "carno", r.param("car_no"));
        Date time = parseTime(r.param("fuel_time"));
        String pics = r.param("beizhu");
        if (company == null || car == null) {
            return BackendServer.fail("请选择加油单位和车牌号");
        }
        if (time == null) {
            return BackendServer.fail("请选择加油时间");
        }
        if (budan && time.after(new Date())) {
            return BackendServer.fail("补单的加油时间不能晚于现在");
        }
        if (!r.param("fuel_type").matches("[01]") || !r.param("trade_type").matches("[01]") || r.param("oil_type").isEmpty()) {
            return BackendServer.fail("请选择加油方式、交易方式和油品");
        }
        if (!isNumber(r.param("prefee")) || Double.parseDouble(r.param("prefee")) <= 0) {
            return BackendServer.fail("加油金额不正确");
        }
        if (!pics.isEmpty() && pics.split("\\|").length > 4) {
            return BackendServer.fail("小票图片最多4张");
        }
        Map<String, String> a = row("oil_company_id", company.get("id"), "companyname", company.get("companyname"),
                "fuel_time", r.param("fuel_time"), "fuel_type", r.param("fuel_type"), "trade_type", r.param("trade_type"),
                "car_no", car.get("carno"), "oil_type", r.param("oil_type"), "prefee", r.param("prefee"), "beizhu", pics,
                "budan", budan ? "1" : "0", "fuelCharge", r.param("fuelCharge"), "status", budan ? "4" : "0",
                "oil_card_no", "", "car_pic", "", "date_created", now());
        store.insert("oilapplies", a);
        a.put("sn", "YY" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + a.get("id"));
        store.insert("oilapplylogs", row("apply_id", a.get("id"), "status", budan ? "7" : "0", "date_created", now()));
        Map<String, Object> reply = BackendServer.ok(row("id", a.get("id")));
        reply.put("message", budan ? "补单成功" : "申请成功");
        return reply;
    }

    static Map<String, Object> uploadPic(BackendServer server, BackendServer.Request r) {
        String path = r.param("image");
        if (path.isEmpty()) {
            return BackendServer.fail("请选择图片");
        }
        Map<String, String> pic = server.store.insert("images", row("path", path));
        pic.put("url", server.url() + "/upload/oil/" + pic.get("id") + ".jpg");
        return BackendServer.ok(row("pic", pic.get("url")));
    }

    /** A multipart "file" kept and served at the address the reply's "result" gives ("" without a file). */
    static Map<String, String> keepUpload(BackendServer server, BackendServer.Request r) {
        byte[] file = AccountHandler.multipart(r).get("file");
        Map<String, String> reply = row("result", "");
        if (file != null && file.length > 0) {
            Map<String, String> pic = server.store.insert("images", row("size", String.valueOf(file.length)));
            String served = "/upload/apply/" + pic.get("id") + ".jpg";
            server.route(served, q -> file);
            pic.put("path", server.url() + served);
            reply.put("result", pic.get("path"));
        }
        return reply;
    }

    static void log(Store store, Map<String, String> oil, String content, Map<String, String> who, String note) {
        store.insert("manageoillogs", row("oilId", oil.get("id"), "content", content,
                "operatorName", who == null ? "" : who.get("realname"), "note", note, "dateCreated", now()));
    }

    static List<Map<String, String>> cards(Store store) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : store.table("oilcards")) {
            rows.add(row("oilCardId", c.get("id"), "cardNo", c.get("cardNo")));
        }
        return rows;
    }

    static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>(rows);
        Collections.reverse(copy);
        return copy;
    }

    static List<Map<String, String>> enumList(String[][] pairs) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String[] p : pairs) {
            rows.add(row("name", p[0], "desc", p[1]));
        }
        return rows;
    }

    static Map<String, String> map(String[][] pairs) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String[] p : pairs) {
            m.put(p[0], p[1]);
        }
        return m;
    }

    static String name(String[][] pairs, String code) {
        return map(pairs).get(code);
    }

    static Map<String, Object> model(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    static String value(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null ? "" : v;
    }

    static boolean isNumber(String s) {
        return s != null && s.trim().matches("\\d+(\\.\\d+)?");
    }

    static Date parseTime(String s) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(s.trim());
            } catch (ParseException | RuntimeException e) {
                // next pattern
            }
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
