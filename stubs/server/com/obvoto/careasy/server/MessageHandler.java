/*
 * Backend replacement (stubs/): the user's messages. Table "messages": userid, title,
 * content, dateCreated, isread. A message is added for the user when one of their orders (table
 * "applies") changes state: other handlers may call orderChanged(store, apply) at once; besides, every
 * message endpoint first compares the orders' states with the last ones seen (table "orderstates").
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

public class MessageHandler {

    static final int PAGE = 10;

    static void register(BackendServer server) {
        Store store = server.store;
        // Constant.MESSAGELISTURL: the signed-in user's messages, newest first, by offset; read once listed.
        server.route("/mobileMessageinfor/getToUserMessageList", r -> {
            sync(store);
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = mine(store, me);
            List<Map<String, String>> page = BackendServer.page(rows, r.intParam("offset", 0), PAGE);
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (Map<String, String> m : page) {
                m.put("isread", "1");
                list.add(view(m));
            }
            return BackendServer.ok(BackendServer.list(list, rows.size()));
        });
        // AppConstants.MESSAGE_COUNT_URL: how many of the user's messages are not read yet (main screen badge).
        server.route("/mobileMessageinfor/getNoReadCount", r -> {
            sync(store);
            int count = 0;
            for (Map<String, String> m : mine(store, ApplyHandler.me(store, r))) {
                if ("0".equals(m.get("isread"))) {
                    count++;
                }
            }
            Map<String, String> model = new LinkedHashMap<String, String>();
            model.put("count", String.valueOf(count));
            return BackendServer.ok(model);
        });
        // Constant.DELETEMESSAGEURL: deletes the user's messages named in "ids" ("3,5,"); the model stays "{}".
        server.route("/mobileMessageinfor/deleteMessage", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<String> ids = Arrays.asList(r.param("ids").split(","));
            int deleted = 0;
            for (Map<String, String> m : new ArrayList<Map<String, String>>(store.table("messages"))) {
                if (me != null && me.get("id").equals(m.get("userid")) && ids.contains(m.get("id"))) {
                    store.table("messages").remove(m);
                    deleted++;
                }
            }
            if (deleted == 0) {
                return BackendServer.fail("没有可删除的消息");
            }
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "删除成功");
            return reply;
        });
        // ApiConstants.MEETING_TIME_URL: the meeting-time notices (table "meetingtimes"; content is the page address).
        server.route("/mobileMeeting/meetingTime", r ->
                BackendServer.ok(BackendServer.list(store.table("meetingtimes"), store.table("meetingtimes").size())));
        // ApiConstants.CHAT_MEMBER_LIST_URL: the people of an order ("id"): its applicant and the drivers sent.
        server.route("/mobileMessage/chatMemberList", r -> {
            Map<String, String> a = store.find("applies", "id", r.param("id"));
            if (a == null) {
                return BackendServer.fail("订单不存在");
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            Map<String, String> user = store.find("users", "id", a.get("userid"));
            if (user != null) {
                member(rows, user.get("id"), user.get("realname"), user.get("phone"), "用车人");
            }
            for (Map<String, String> p : store.where("paiches", "applyid", a.get("id"))) {
                Map<String, String> d = store.find("drivers", "id", p.get("driverid"));
                if (d != null) {
                    member(rows, d.get("id"), d.get("name"), d.get("phone"), "司机");
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });
        // ApiConstants.SEND_ALL_MESSAGE_URL: one message for each chosen user ("ids" 3|7|9), kept as sent.
        server.route("/mobileMessage/sendAllMessage", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            String text = r.param("message").trim();
            if (text.isEmpty()) {
                return BackendServer.fail("消息内容不能为空");
            }
            List<String> names = new ArrayList<String>();
            for (String id : r.param("ids").split("\\|")) {
                Map<String, String> user = store.find("users", "id", id.trim());
                if (user != null) {
                    add(store, user.get("id"), "通知", text);
                    names.add(user.get("realname"));
                }
            }
            if (names.isEmpty()) {
                return BackendServer.fail("请选择联系人");
            }
            Map<String, String> sent = new LinkedHashMap<String, String>();
            sent.put("userid", me != null ? me.get("id") : "");
            sent.put("names", String.join(",", names));
            sent.put("content", text);
            sent.put("dateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            store.insert("sentmessages", sent);
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "发送成功");
            return reply;
        });
        // ApiConstants.HISTORY_MESSAGE_LIST_URL: the messages the signed-in user sent, newest first, by offset.
        server.route("/mobileMessage/historyMessageList", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            if (me != null) {
                rows.addAll(store.where("sentmessages", "userid", me.get("id")));
            }
            Collections.reverse(rows);
            return BackendServer.ok(BackendServer.list(BackendServer.page(rows, r.intParam("offset", 0), PAGE), rows.size()));
        });
        // ApiConstants.DELETE_HISTORY_MESSAGE_URL: deletes sent messages named in "id" ("12|15|"); the model stays "{}".
        server.route("/mobileMessage/deleteHistoryMessage", r -> {
            Map<String, String> me = ApplyHandler.me(store, r);
            List<String> ids = Arrays.asList(r.param("id").split("\\|"));
            boolean deleted = me != null && store.table("sentmessages")
                    .removeIf(m -> me.get("id").equals(m.get("userid")) && ids.contains(m.get("id")));
            return deleted ? BackendServer.ok(new LinkedHashMap<String, String>()) : BackendServer.fail("没有可删除的消息");
        });
    }

    static void member(List<Map<String, String>> rows, String id, String realname, String phone, String role) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", id);
        row.put("realname", realname);
        row.put("phone", phone);
        row.put("role", role);
        rows.add(row);
    }

    /** The user's messages, newest first. */
    static List<Map<String, String>> mine(Store store, Map<String, String> me) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (me != null) {
            rows.addAll(store.where("messages", "userid", me.get("id")));
        }
        Collections.reverse(rows);
        return rows;
    }

    static Map<String, String> view(Map<String, String> m) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (String f : new String[]{"id", "title", "content", "dateCreated"}) {
            row.put(f, m.getOrDefault(f, ""));
        }
        return row;
    }

    /** Adds a message for a user. */
    public static Map<String, String> add(Store store, String userid, String title, String content) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("userid", userid);
        m.put("title", title);
        m.put("content", content);
        m.put("dateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("isread", "0");
        return store.insert("messages", m);
    }

    /** An order's state changed (or it was stored): its user gets a message, once per state. */
    public static void orderChanged(Store store, Map<String, String> apply) {
        String status = apply.getOrDefault("status", "");
        Map<String, String> seen = store.find("orderstates", "applyid", apply.get("id"));
        if (seen != null && status.equals(seen.get("status"))) {
            return;
        }
        if (seen == null) {
            seen = new LinkedHashMap<String, String>();
            seen.put("applyid", apply.get("id"));
            store.insert("orderstates", seen);
        }
        seen.put("status", status);
        String sn = apply.getOrDefault("sn", "");
        String title;
        String text;
        switch (status) {
            case "waitconfirm": title = "用车申请"; text = "已提交，等待审核"; break;
            case "waitpaiche": title = "申请通过"; text = "已审核通过，等待派车"; break;
            case "waitjiaoche": title = "派车成功"; text = "已派车，请按时乘车"; break;
            case "success": title = "交车成功"; text = "已交车，行程完成"; break;
            case "cancel": title = "派车取消"; text = "已取消"; break;
            default: title = "派车失败"; text = "未通过"; break;
        }
        add(store, apply.get("userid"), title, "您的用车申请" + sn + text);
    }

    /** Compares every order's state with the one last seen. */
    static void sync(Store store) {
        for (Map<String, String> a : new ArrayList<Map<String, String>>(store.table("applies"))) {
            if (a.get("userid") != null) {
                orderChanged(store, a);
            }
        }
    }
}
