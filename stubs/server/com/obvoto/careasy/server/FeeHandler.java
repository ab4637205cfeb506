/*
 * Backend replacement (stubs/): fees, settlement and points. An order's fee rows are its
 * cars sent (table "paiches": the price and discount the dispatcher chose, the task's trace, the
 * hand-over reading, a fee the dispatcher corrected); without cars sent the order's own
 * totalcost/totalmile count (private trips). Finished orders have status "success"; an order sent
 * to an organ listed in "rentcompanies" is a leasing-company order. Points go to table "jifenlog":
 * +10 for each driver of a finished order (driverid of its "paiches" rows), +2 per star of an evaluation.
 */
package com.obvoto.careasy.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeeHandler {

    static final int PAGE = 10;

    static void register(BackendServer server) {
        Store store = server.store;
        // Constant.FEE_MYCOMPANY_URL: the unit's finished in-unit orders of a period (model.list, model.allcost).
        server.route("/mobileRent/statistical_mycompany", r -> {
            List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
            for (Map<String, String> a : finished(store, ApplyHandler.me(store, r))) {
                if (!isRent(store, a) && inPeriod(a, r.param("start_time"), r.param("end_time"))) {
                    orders.add(a);
                }
            }
            Map<String, Object> model = BackendServer.list(feeRows(store,
                    BackendServer.page(orders, r.intParam("offset", 0), PAGE)), orders.size());
            model.put("allcost", sum(store, orders).toPlainString());
            return BackendServer.ok(model);
        });
        // Constant.FEE_ALL_COMPANY_URL: per leasing company, the cost of the unit's finished orders of a period.
        server.route("/mobileRent/statistical", r -> companies(store, r, "organid", "company"));
        // AppConstants.LEA_COMPANY_COST_URL: the same, as LeaCompanyModel reads it.
        server.route("/mobileRent/leaCompanyCost", r -> companies(store, r, "companyId", "companyName"));
        // Constant.FEE_JIESUAN_LIST_URL: the unit's finished orders with one leasing company, by offset.
        server.route("/mobileApply/obtainMyApplylistFromCompany", r -> {
            List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
            for (Map<String, String> a : finished(store, ApplyHandler.me(store, r))) {
                if (r.param("organid").equals(a.get("organid"))) {
                    orders.add(a);
                }
            }
            return BackendServer.ok(BackendServer.list(feeRows(store,
                    BackendServer.page(orders, r.intParam("offset", 0), PAGE)), orders.size()));
        });
        // Constant.FEE_JIESUAN_DETAIL_URL: the fee rows (one per car) of one order, by offset.
        server.route("/mobileApply/obtainMyApplyCost", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            if (a == null) {
                return BackendServer.fail("订单不存在");
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : costs(store, a)) {
                rows.add(detailRow(store, a, c));
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
        });
        // The year summary page; the login reply's linkPageUrl should point here with the user's id.
        server.route("/mobileYear/summary", r -> yearSummary(store, r.param("userid")));
        // Constant.DRIVER_JIFEN_URL: the signed-in user's point log, newest first, by offset, and the total.
        server.route("/mobileJifen/reqJifenLog", r -> {
            syncPoints(store);
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            int total = 0;
            if (me != null) {
                for (Map<String, String> j : store.where("jifenlog", "userid", me.get("id"))) {
                    rows.add(j);
                    total += Integer.parseInt(j.get("jifen"));
                }
            }
            Collections.reverse(rows);
            Map<String, Object> model = BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size());
            model.put("totaljifen", String.valueOf(total));
            return BackendServer.ok(model);
        });
    }

    /** The year-summary page (linkPageUrl of NewYearSummaryActivity): this year's orders of one user. */
    static String yearSummary(Store store, String userid) {
        String year = new SimpleDateFormat("yyyy").format(new Date());
        int all = 0;
        int done = 0;
        BigDecimal mile = BigDecimal.ZERO;
        BigDecimal cost = BigDecimal.ZERO;
        for (Map<String, String> a : store.where("applies", "userid", userid)) {
            if (!firstSet(a.get("applytime"), a.get("startusetime"), a.get("jiaochetime")).startsWith(year)) {
                continue;
            }
            all++;
            if ("success".equals(a.get("status"))) {
                done++;
                mile = mile.add(total(store, a, "totalmile"));
                cost = cost.add(total(store, a, "totalcost"));
            }
        }
        Map<String, String> user = store.find("users", "id", userid);
        return "<html><head><meta charset='utf-8'><title>" + year + "年度用车总结</title></head><body>"
                + "<h3>" + (user == null ? "" : user.get("realname")) + " " + year + "年度用车总结</h3>"
                + "<p>用车申请 <b id='all'>" + all + "</b> 次</p><p>完成行程 <b id='done'>" + done + "</b> 次</p>"
                + "<p>行驶里程 <b id='mile'>" + mile.toPlainString() + "</b> 公里</p>"
                + "<p>用车费用 <b id='cost'>" + cost.toPlainString() + "</b> 元</p></body></html>";
    }

    static Object companies(Store store, BackendServer.Request r, String idField, String nameField) {
        Map<String, List<Map<String, String>>> byCompany = new LinkedHashMap<String, List<Map<String, String>>>();
        List<Map<String, String>> all = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : finished(store, ApplyHandler.me(store, r))) {
            if (isRent(store, a) && inPeriod(a, r.param("start_time"), r.param("end_time"))) {
                byCompany.computeIfAbsent(a.get("organid"), k -> new ArrayList<Map<String, String>>()).add(a);
                all.add(a);
            }
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, List<Map<String, String>>> e : byCompany.entrySet()) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put(idField, e.getKey());
            row.put(nameField, store.find("rentcompanies", "id", e.getKey()).get("companyname"));
            row.put("cost", sum(store, e.getValue()).toPlainString());
            rows.add(row);
        }
        Map<String, Object> model = BackendServer.list(rows, rows.size());
        model.put("allcost", sum(store, all).toPlainString());
        return BackendServer.ok(model);
    }

    /** The finished orders applied from the user's unit, newest first. */
    static List<Map<String, String>> finished(Store store, Map<String, String> me) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (me == null) {
            return rows;
        }
        for (Map<String, String> a : OrdersHandler.newestFirst(store)) {
            Map<String, String> user = store.find("users", "id", a.get("userid"));
            if ("success".equals(a.get("status")) && user != null && me.get("organid").equals(user.get("organid"))) {
                rows.add(a);
            }
        }
        return rows;
    }

    static boolean isRent(Store store, Map<String, String> a) {
        return store.find("rentcompanies", "id", a.get("organid")) != null;
    }

    /** The order's finishing day (jiaochetime, else endtime, else its start) within [start, end]; empty bounds are open. */
    static boolean inPeriod(Map<String, String> a, String start, String end) {
        String day = firstSet(a.get("jiaochetime"), a.get("endtime"), a.get("startusetime"));
        day = day.length() >= 10 ? day.substring(0, 10) : day;
        return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    /** The order's fee rows: one per car sent for it, else one row from the order itself. */
    static List<Map<String, String>> costs(Store store, Map<String, String> a) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> p : store.where("paiches", "applyid", a.get("id"))) {
            rows.add(carCost(a, p));
        }
        if (rows.isEmpty()) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("carno", a.getOrDefault("carnos", a.getOrDefault("carno", "")));
            row.put("totalmile", a.getOrDefault("totalmile", "0"));
            row.put("totalcost", a.getOrDefault("totalcost", "0"));
            row.put("driver", a.getOrDefault("driver", ""));
            rows = Collections.singletonList(row);
        }
        return rows;
    }

    /**
     * One car's fee row as CarCostBean reads it: the day fee for each day of the order, the kilometres
     * beyond what those days include at the price per kilometre, times the discount. The mileage is the
     * hand-over reading less the start reading, else the task's trace; a mileage and fee the dispatcher
     * corrected (totalcost set) stand as they are.
     */
    static Map<String, String> carCost(Map<String, String> a, Map<String, String> p) {
        Matcher m = Pattern.compile("^\\d+(\\.\\d+)?").matcher(a.getOrDefault("days", ""));
        BigDecimal days = m.find() && a.get("days").contains("天") ? new BigDecimal(m.group()) : BigDecimal.ONE;
        boolean corrected = !p.getOrDefault("totalcost", "").isEmpty();
        BigDecimal mile = !corrected && !p.getOrDefault("endwatch", "").isEmpty()
                ? amount(p.get("endwatch")).subtract(amount(p.getOrDefault("startwatch", ""))) : amount(p.getOrDefault("totalmile", ""));
        BigDecimal alldayfee = amount(p.getOrDefault("dayfee", "")).multiply(days);
        BigDecimal outmile = mile.subtract(amount(p.getOrDefault("canmile", "")).multiply(days)).max(BigDecimal.ZERO);
        BigDecimal outcost = outmile.multiply(amount(p.getOrDefault("outmilefee", "")));
        BigDecimal discount = p.getOrDefault("discount", "").isEmpty() ? BigDecimal.ONE : amount(p.get("discount"));
        BigDecimal cost = corrected ? amount(p.get("totalcost")) : alldayfee.add(outcost).multiply(discount);
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("carno", p.getOrDefault("carno", ""));
        row.put("driver", p.getOrDefault("drivername", ""));
        row.put("driverid", p.getOrDefault("driverid", ""));
        row.put("billingtype", p.getOrDefault("billtypename", ""));
        row.put("dayfee", plain(amount(p.getOrDefault("dayfee", ""))));
        row.put("days", plain(days));
        row.put("alldayfee", plain(alldayfee));
        row.put("canmile", plain(amount(p.getOrDefault("canmile", ""))));
        row.put("outmilefee", plain(amount(p.getOrDefault("outmilefee", ""))));
        row.put("outcost", plain(outcost));
        row.put("totalmile", plain(mile));
        row.put("totalcost", plain(cost));
        row.put("starttime", p.getOrDefault("starttime", ""));
        row.put("endtime", firstSet(p.get("jiaochetime"), p.get("endtime")));
        row.put("startpoint", p.getOrDefault("startpoint", ""));
        row.put("endpoint", p.getOrDefault("endpoint", ""));
        return row;
    }

    static String plain(BigDecimal n) {
        return n.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    static BigDecimal total(Store store, Map<String, String> a, String field) {
        BigDecimal t = BigDecimal.ZERO;
        for (Map<String, String> c : costs(store, a)) {
            t = t.add(amount(c.getOrDefault(field, "")));
        }
        return t;
    }

    static BigDecimal sum(Store store, List<Map<String, String>> orders) {
        BigDecimal t = BigDecimal.ZERO;
        for (Map<String, String> a : orders) {
            t = t.add(total(store, a, "totalcost"));
        }
        return t;
    }

    /** Orders as MyFeeBean reads them. */
    static List<Map<String, String>> feeRows(Store store, List<Map<String, String>> orders) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : orders) {
            Map<String, String> user = store.find("users", "id", a.get("userid"));
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("id", a.get("id"));
            row.put("sn", a.getOrDefault("sn", ""));
            row.put("paichetime", firstSet(a.get("paichetime"), a.get("startusetime")));
            row.put("jiaochetime", firstSet(a.get("jiaochetime"), a.get("endtime")));
            row.put("yongcheren", firstSet(a.get("useperson"), "null"));
            row.put("usepersonphone", firstSet(a.get("usepersonphone"), user == null ? "" : user.get("phone")));
            row.put("useperson", user == null ? "" : user.get("realname"));
            row.put("phone", user == null ? "" : user.get("phone"));
            row.put("bumen", user == null ? "" : user.get("deptname"));
            row.put("danwei", user == null ? "" : user.get("organname"));
            row.put("totalmile", total(store, a, "totalmile").toPlainString());
            row.put("totalcost", total(store, a, "totalcost").toPlainString());
            row.put("budan", a.getOrDefault("budan", "0"));
            rows.add(row);
        }
        return rows;
    }

    /** One fee row of an order as FeeDetailBean reads it. */
    static Map<String, String> detailRow(Store store, Map<String, String> a, Map<String, String> c) {
        Map<String, String> user = store.find("users", "id", a.get("userid"));
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", a.get("id"));
        row.put("applyid", a.get("id"));
        row.put("bianhao", a.getOrDefault("sn", ""));
        row.put("carno", c.getOrDefault("carno", ""));
        row.put("driver", firstSet(c.get("driver"), "null"));
        row.put("totalmile", firstSet(c.get("totalmile"), "0"));
        row.put("totalcost", firstSet(c.get("totalcost"), "0"));
        row.put("starttime", firstSet(c.get("starttime"), a.get("paichetime"), a.get("startusetime")));
        row.put("endtime", firstSet(c.get("endtime"), a.get("jiaochetime"), a.get("endtime")));
        row.put("upplace", a.getOrDefault("upplace", ""));
        row.put("downplace", a.getOrDefault("downplace", ""));
        row.put("startpoint", c.getOrDefault("startpoint", ""));
        row.put("endpoint", c.getOrDefault("endpoint", ""));
        row.put("yongcheren", firstSet(a.get("useperson"), "null"));
        row.put("usepersonphone", firstSet(a.get("usepersonphone"), user == null ? "" : user.get("phone")));
        row.put("useperson", user == null ? "" : user.get("realname"));
        row.put("phone", user == null ? "" : user.get("phone"));
        row.put("bumen", user == null ? "" : user.get("deptname"));
        row.put("danwei", user == null ? "" : user.get("organname"));
        row.put("shuoming", a.getOrDefault("reason", ""));
        row.put("budan", a.getOrDefault("budan", "0"));
        return row;
    }

    static String firstSet(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /** The drivers of an order: its driverid/driverids fields and the driverid of its "paiches" and "tasks" rows. */
    static Set<String> drivers(Store store, Map<String, String> a) {
        Set<String> ids = new LinkedHashSet<String>();
        for (String f : new String[]{"driverid", "driverids"}) {
            ids.addAll(Arrays.asList(a.getOrDefault(f, "").split(",")));
        }
        for (String t : new String[]{"paiches", "tasks"}) {
            for (Map<String, String> row : store.where(t, "applyid", a.get("id"))) {
                ids.add(row.getOrDefault("driverid", ""));
            }
        }
        ids.remove("");
        return ids;
    }

    /** Points for finished orders and evaluations not yet counted. */
    static void syncPoints(Store store) {
        for (Map<String, String> a : new ArrayList<Map<String, String>>(store.table("applies"))) {
            if ("success".equals(a.get("status"))) {
                for (String d : drivers(store, a)) {
                    points(store, d, "task:" + a.get("id"), 10, a.getOrDefault("sn", ""), "完成出车任务");
                }
            }
        }
        for (Map<String, String> e : new ArrayList<Map<String, String>>(store.table("evaluations"))) {
            Map<String, String> a = store.find("applies", "id", e.get("applyid"));
            if (a != null) {
                for (String d : drivers(store, a)) {
                    points(store, d, "eval:" + e.get("id"), 2 * (int) amount(e.getOrDefault("jifen", "")).doubleValue(),
                            a.getOrDefault("sn", ""), "用车评价");
                }
            }
        }
    }

    static void points(Store store, String userid, String source, int jifen, String sn, String type) {
        for (Map<String, String> j : store.where("jifenlog", "userid", userid)) {
            if (source.equals(j.get("source"))) {
                return;
            }
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("userid", userid);
        row.put("source", source);
        row.put("jifen", String.valueOf(jifen));
        row.put("sn", sn);
        row.put("type", type);
        row.put("dateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.insert("jifenlog", row);
    }
}
