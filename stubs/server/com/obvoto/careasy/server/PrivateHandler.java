/*
 * Backend replacement (stubs/): private trips and the wallet (/mobilePrivate/*). Tables: "private_orders"
 * (OrderBean fields + userid, status 3 dispatched / 4 serving / 5 complete), "private_logs", "private_fees"
 * (PayFeeBean fields by applyid), "private_positions", "wallets" (userid, balance, deposit, depositStatus,
 * paypassword), "bank_cards", "banks", "cost_flows", "deposit_flows", "private_evaluations", "stores".
 * A booking is dispatched at once to a free car of a chosen type and a free driver of the same unit.
 */
package com.obvoto.careasy.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the /mobilePrivate/ order, fee, payment, evaluation, wallet, bank-card and
 * pay-password routes over the Store tables, then calls PrivateBooking.register so the booking
 * routes join the same server. It also shares its row, ok and now helpers with PrivateBooking.
 * Existing login and /mobilePJ routes are wrapped: the route already on the path is fetched first
 * and called from the new one, so this must run after those routes are registered. Wallet rows are
 * created on first use by wallet(), and amounts are kept as strings with two decimals through
 * BigDecimal. A balance payment deducts at once after pay-password and amount checks. Online
 * payments and recharges only insert a "charges" row with paid "0", and settle() later applies it
 * to the balance, the deposit or the order, according to its kind.
 */
public class PrivateHandler {

    static final String P = "/mobilePrivate/";

    static void register(BackendServer server) {
        final Store store = server.store;

        // ---- orders by state, log, positions, trace ----
        server.route(P + "orderList", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            if (me == null) {
                return BackendServer.fail("请先登录");
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> o : store.where("private_orders", "userid", me.get("id"))) {
                if (o.get("status").equals(r.param("status"))
                        && (r.param("isgongwu").isEmpty() || r.param("isgongwu").equals(o.get("isgongwu")))) {
                    rows.add(o);
                }
            }
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), 10), rows.size()));
        });
        server.route(P + "orderLog", r -> BackendServer.ok(BackendServer.list(
                store.where("private_logs", "applyid", r.param("applyid")), 0)));
        server.route(P + "location", r -> {
            Map<String, String> o = store.find("private_orders", "id", r.param("applyid"));
            if (o == null) {
                return BackendServer.fail("订单不存在");
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (String carno : o.get("carnos").split(",")) {
                List<Map<String, String>> ps = store.where("private_positions", "carno", carno);
                if (!ps.isEmpty()) {
                    rows.add(ps.get(ps.size() - 1));
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // the points of an order's car while it ran (applyid + carno, or orderId for self-drive)
        BackendServer.Route trace = r -> {
            String id = r.param("applyid").isEmpty() ? r.param("orderId") : r.param("applyid");
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Map<String, String> p : store.where("private_positions", "applyid", id)) {
                if (r.param("carno").isEmpty() || r.param("carno").equals(p.get("carno"))) {
                    rows.add(p);
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        };
        server.route(P + "applyTrace", trace);
        server.route(P + "orderTrace", trace);

        // ---- fees and payment ----
        BackendServer.Route fees = r -> {
            Map<String, String> o = r.param("sn").isEmpty() ? store.find("private_orders", "id", r.param("orderId"))
                    : store.find("private_orders", "sn", r.param("sn"));
            if (o == null) {
                o = store.find("private_orders", "id", r.param("id"));
            }
            if (o == null) {
                return BackendServer.fail("订单不存在");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("list", store.where("private_fees", "applyid", o.get("id")));
            model.put("to_pay_oid", o.get("id"));
            model.put("totalfee", o.get("totalfee"));
            model.put("allmoney", wallet(store, o.get("userid")).get("balance"));
            model.put("sn", o.get("sn"));
            model.put("usetype", o.get("usetype"));
            return BackendServer.ok(model);
        };
        server.route(P + "feeDetailsBySn", fees);
        server.route(P + "feeDetailsByOrder", fees);
        server.route(P + "feeDetails", fees);
        // Ping++ charge: the server only prepares it; the money moves when Ping++ reports it paid.
        server.route(P + "pay", r -> charge(store, r, "order", r.param("to_pay_oid"), r.param("totalfee")));
        server.route(P + "balancePay", r -> payFromBalance(store, r, r.param("to_pay_oid"), r.param("totalfee"), r.param("paypassword")));
        server.route(P + "privateCarBalancePay", r -> payFromBalance(store, r, r.param("toPayOid"), r.param("totalFee"), r.param("payPassword")));
        server.route(P + "costFlow", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = me == null ? new ArrayList<Map<String, String>>()
                    : store.where("cost_flows", "userid", me.get("id"));
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), 10), rows.size()));
        });

        // ---- evaluation of a private order's driver (the public-order paths stay with OrdersHandler) ----
        chain(server, "/mobilePJ/obtainPJ", r -> {
            Map<String, String> o = store.find("private_orders", "sn", r.param("sn"));
            if (o == null) {
                return BackendServer.fail("订单不存在");
            }
            Map<String, String> e = null;
            for (Map<String, String> row : store.where("private_evaluations", "sn", o.get("sn"))) {
                if (row.get("driverid").equals(r.param("driverid"))) {
                    e = row;
                }
            }
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("praiseContent", e == null ? "" : e.get("praiseContent"));
            model.put("level", e == null ? "0" : e.get("level"));
            model.put("content", e == null ? "" : e.get("content"));
            model.put("carno", o.get("carnos"));
            model.put("cartype", o.get("cartypes"));
            // also read by myorder/OrderEvaluateActivity (driverpic, reply) and ServiceEvaluateDetailActivity (color)
            Map<String, String> d = store.find("drivers", "id", r.param("driverid"));
            Map<String, String> du = d == null ? null : store.find("users", "id", d.get("userid"));
            model.put("driverpic", du == null ? "" : du.getOrDefault("pic", ""));
            model.put("reply", e == null ? "" : e.getOrDefault("reply", ""));
            model.put("color", "");
            for (Map<String, String> f : store.where("private_fees", "applyid", o.get("id"))) {
                if (d != null && d.get("name").equals(f.get("drivername"))) {
                    model.put("color", f.get("carcolor"));
                }
            }
            return BackendServer.ok(model);
        });
        chain(server, "/mobilePJ/doYCPJ", r -> {
            Map<String, String> o = store.find("private_orders", "sn", r.param("sn"));
            if (o == null) {
                return BackendServer.fail("订单不存在");
            }
            if (!"5".equals(o.get("status"))) {
                return BackendServer.fail("订单未完成，不能评价");
            }
            if (!o.get("driverinfo").contains(r.param("driverid") + "|") || r.param("driverid").isEmpty()) {
                return BackendServer.fail("该司机不在此订单中");
            }
            for (Map<String, String> row : store.where("private_evaluations", "sn", o.get("sn"))) {
                if (row.get("driverid").equals(r.param("driverid"))) {
                    return BackendServer.fail("已评价过该司机");
                }
            }
            store.insert("private_evaluations", row("sn", o.get("sn"), "driverid", r.param("driverid"),
                    "praiseContent", r.param("praiseContent"), "level", r.param("level"), "content", r.param("content")));
            o.put("pjstatus", "1");
            return ok("评价成功");
        });

        // ---- wallet ----
        // The sign-in reply also carries the wallet flags the app keeps in its preferences: a pay
        // password is set ("1"/"0"), the deposit is paid ("true": no deposit recharge).
        final BackendServer.Route login = server.route("/login/doMobileLogin");
        server.route("/login/doMobileLogin", r -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> reply = (Map<String, Object>) login.handle(r);
            if ("success".equals(reply.get("result"))) {
                @SuppressWarnings("unchecked")
                Map<String, String> user = (Map<String, String>) reply.get("model");
                Map<String, String> w = store.find("wallets", "userid", user.get("id"));
                user.put("ispaypassword", w != null && !w.get("paypassword").isEmpty() ? "1" : "0");
                user.put("depositStatusRecharge", String.valueOf(w != null && new BigDecimal(w.get("deposit")).signum() > 0));
            }
            return reply;
        });
        server.route(P + "myWallet", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            if (me == null) {
                return BackendServer.fail("请先登录");
            }
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("allMoney", wallet(store, me.get("id")).get("balance"));
            model.put("mycards", String.valueOf(store.where("bank_cards", "userid", me.get("id")).size()));
            return BackendServer.ok(model);
        });
        server.route(P + "walletBalance", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            if (me == null) {
                return BackendServer.fail("请先登录");
            }
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("allMoney", wallet(store, me.get("id")).get("balance"));
            return BackendServer.ok(model);
        });
        BackendServer.Route deposit = r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            if (me == null) {
                return BackendServer.fail("请先登录");
            }
            Map<String, String> w = wallet(store, me.get("id"));
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("depositAmount", w.get("deposit"));
            model.put("depoistAmount", rule(store, "depoistAmount"));
            model.put("depositStatus", w.get("depositStatus"));
            model.put("freezeDay", rule(store, "freezeDay"));
            return BackendServer.ok(model);
        };
        server.route(P + "myDeposit", deposit);
        server.route(P + "depositInfo", deposit);
        BackendServer.Route rules = r -> {
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("depoistAmount", rule(store, "depoistAmount"));
            model.put("freezeDay", rule(store, "freezeDay"));
            return BackendServer.ok(model);
        };
        server.route(P + "drawcashRule", rules);
        server.route(P + "freezeDay", rules);
        server.route(P + "depositDetails", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = me == null ? new ArrayList<Map<String, String>>()
                    : store.where("deposit_flows", "userid", me.get("id"));
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), 10), rows.size()));
        });
        server.route(P + "balanceRecharge", r -> charge(store, r, "balance", "", r.param("rechargeAmount")));
        server.route(P + "depositRecharge", r -> charge(store, r, "deposit", "", r.param("depoistAmount")));
        // ---- bank cards ----
        server.route(P + "bankList", r -> BackendServer.ok(BackendServer.list(store.table("banks"), store.table("banks").size())));
        server.route(P + "bankCardList", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            if (me == null) {
                return BackendServer.fail("请先登录");
            }
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("allmoney", wallet(store, me.get("id")).get("balance"));
            model.put("list", store.where("bank_cards", "userid", me.get("id")));
            return BackendServer.ok(model);
        });
        server.route(P + "addBankCard", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            String no = r.param("bankcardno").replace(" ", "");
            if (me == null) {
                return BackendServer.fail("请先登录");
            }
            if (r.param("realname").trim().isEmpty() || !no.matches("\\d{12,19}")) {
                return BackendServer.fail("请输入持卡人姓名和正确的银行卡号");
            }
            if (store.find("bank_cards", "cardno", no) != null) {
                return BackendServer.fail("该银行卡已绑定");
            }
            Map<String, String> bank = null;
            for (Map<String, String> b : store.table("banks")) {
                if (no.startsWith(b.get("bin"))) {
                    bank = b;
                }
            }
            if (bank == null) {
                return BackendServer.fail("暂不支持该银行的卡");
            }
            store.insert("bank_cards", row("userid", me.get("id"), "realname", r.param("realname").trim(), "cardno", no,
                    "bankname", bank.get("bankname"), "bankimg", bank.get("bankimg")));
            return ok("绑定成功");
        });
        server.route(P + "deleteBankCard", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            Map<String, String> card = store.find("bank_cards", "cardno", r.param("cardno"));
            if (me == null || card == null || !card.get("userid").equals(me.get("id"))) {
                return BackendServer.fail("银行卡不存在");
            }
            store.table("bank_cards").remove(card);
            return ok("删除成功");
        });

        // ---- pay password ----
        server.route(P + "setPayPassword", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            if (me == null || !r.param("paypassword").matches("\\d{6}")) {
                return BackendServer.fail("支付密码须为6位数字");
            }
            Map<String, String> w = wallet(store, me.get("id"));
            if (!w.get("paypassword").isEmpty()) {
                return BackendServer.fail("支付密码已设置");
            }
            w.put("paypassword", r.param("paypassword"));
            return ok("设置成功");
        });
        server.route(P + "verifyPayPassword", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            if (me == null || !wallet(store, me.get("id")).get("paypassword").equals(r.param("oldpaypassword"))) {
                return BackendServer.fail("原支付密码错误");
            }
            return ok("验证成功");
        });
        server.route(P + "resetPayPassword", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            if (me == null || !r.param("newpaypassword").matches("\\d{6}")) {
                return BackendServer.fail("支付密码须为6位数字");
            }
            wallet(store, me.get("id")).put("paypassword", r.param("newpaypassword"));
            return ok("修改成功");
        });

        PrivateBooking.register(server);
    }

    /** The user's wallet row, made empty on first use. */
    static Map<String, String> wallet(Store store, String userid) {
        Map<String, String> w = store.find("wallets", "userid", userid);
        if (w == null) {
            w = store.insert("wallets", row("userid", userid, "balance", "0.00", "deposit", "0.00",
                    "depositStatus", "none", "paypassword", ""));
        }
        return w;
    }

    static String rule(Store store, String name) {
        Map<String, String> row = store.find("private_rules", "name", name);
        return row == null ? "" : row.get("value");
    }

    private static Object payFromBalance(Store store, BackendServer.Request r, String orderId, String amount, String password) {
        Map<String, String> o = store.find("private_orders", "id", orderId);
        if (o == null) {
            return BackendServer.fail("订单不存在");
        }
        if ("1".equals(o.get("ispay"))) {
            return BackendServer.fail("订单已支付");
        }
        Map<String, String> w = wallet(store, o.get("userid"));
        if (w.get("paypassword").isEmpty()) {
            return BackendServer.fail("请先设置支付密码");
        }
        if (!w.get("paypassword").equals(password)) {
            return BackendServer.fail("支付密码错误");
        }
        BigDecimal fee = new BigDecimal(o.get("totalfee"));
        if (!amount.isEmpty() && new BigDecimal(amount).compareTo(fee) != 0) {
            return BackendServer.fail("支付金额与订单费用不符");
        }
        BigDecimal balance = new BigDecimal(w.get("balance"));
        if (balance.compareTo(fee) < 0) {
            return BackendServer.fail("余额不足");
        }
        w.put("balance", balance.subtract(fee).setScale(2).toPlainString());
        o.put("ispay", "1");
        store.insert("cost_flows", row("userid", o.get("userid"), "sn", o.get("sn"), "type", "余额支付",
                "money", "-" + fee.setScale(2).toPlainString(), "time", now()));
        return ok("支付成功");
    }

    /** A Ping++ charge waiting to be paid; the app hands "payParameter" to Pingpp.createPayment. */
    private static Object charge(Store store, BackendServer.Request r, String kind, String orderId, String amount) {
        Map<String, String> me = ApplyHandler.me(store, r);
        if (me == null) {
            return BackendServer.fail("请先登录");
        }
        if (!amount.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(amount).signum() <= 0) {
            return BackendServer.fail("金额不正确");
        }
        Map<String, String> c = store.insert("charges", row("userid", me.get("id"), "kind", kind, "orderid", orderId,
                "amount", amount, "channel", r.param("payway").isEmpty() ? r.param("payMethod") : r.param("payway"), "paid", "0"));
        Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
        reply.put("payParameter", "{\"id\":\"" + c.get("id") + "\",\"object\":\"charge\",\"amount\":\"" + amount
                + "\",\"channel\":\"" + c.get("channel") + "\"}");
        return reply;
    }

    /** Moves the money of a charge that Ping++ reports paid (only test code plays Ping++ paying). */
    public static void settle(Store store, Map<String, String> c) {
        Map<String, String> w = wallet(store, c.get("userid"));
        BigDecimal amount = new BigDecimal(c.get("amount"));
        if ("balance".equals(c.get("kind"))) {
            w.put("balance", new BigDecimal(w.get("balance")).add(amount).setScale(2).toPlainString());
            store.insert("cost_flows", row("userid", c.get("userid"), "sn", "", "type", "余额充值", "money", "+" + amount, "time", now()));
        } else if ("deposit".equals(c.get("kind"))) {
            w.put("deposit", new BigDecimal(w.get("deposit")).add(amount).setScale(2).toPlainString());
            w.put("depositStatus", "normal");
            store.insert("deposit_flows", row("userid", c.get("userid"), "type", "押金充值", "money", "+" + amount, "time", now()));
        } else {
            Map<String, String> o = store.find("private_orders", "id", c.get("orderid"));
            if (o != null) {
                o.put("ispay", "1");
                store.insert("cost_flows", row("userid", c.get("userid"), "sn", o.get("sn"), "type", "在线支付", "money", "-" + amount, "time", now()));
            }
        }
    }

    /** Puts a route before the one already on the path: ours answers for a private order's "sn", else the old one. */
    private static void chain(BackendServer server, String path, final BackendServer.Route mine) {
        final BackendServer.Route old = server.route(path);
        server.route(path, r -> old == null || server.store.find("private_orders", "sn", r.param("sn")) != null
                ? mine.handle(r) : old.handle(r));
    }

    static Map<String, Object> ok(String message) {
        Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
        reply.put("message", message);
        return reply;
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
