/*
 * Backend replacement (stubs/): sign-in and the account endpoints.
 */
package com.obvoto.careasy.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountHandler {

    static void register(BackendServer server) {
        Store store = server.store;
        // Constant.LOGINURL: the name is the user name or the phone (the older main screen signs in again
        // with the saved phone); the password is checked; the reply's model is the user without the password.
        server.route("/login/doMobileLogin", request -> {
            Map<String, String> user = userByPhone(store, request.param("username"));
            if (user == null || !user.get("password").equals(request.param("password"))) {
                return BackendServer.fail("用户名或密码错误");
            }
            // The signed-in user: handlers read it where a request names no user.
            Map<String, String> session = new LinkedHashMap<String, String>();
            session.put("userid", user.get("id"));
            store.table("sessions").add(session);
            Map<String, String> model = new LinkedHashMap<String, String>(user);
            model.remove("password");
            // NewYearSummaryActivity shows this page (the user's year figures, FeeHandler).
            model.put("linkPageUrl", server.url() + "/mobileYear/summary?userid=" + user.get("id"));
            Map<String, Object> reply = BackendServer.ok(model);
            reply.put("message", "登录成功");
            return reply;
        });

        // Constant.SEND_MSG_CODE_URL: a 6-digit code for the phone, "sent" into the sms table. With a
        // username (forgotten password) the name and phone must belong to one user; without one
        // (registration) the phone must be free.
        server.route("/login/doSendMessage", request -> {
            String phone = request.param("sendphone").trim();
            String name = request.param("username").trim();
            if (!phone.matches("1\\d{10}")) {
                return BackendServer.fail("手机号格式不正确");
            }
            if (name.isEmpty() ? userByPhone(store, phone) != null : userByNameAndPhone(store, name, phone) == null) {
                return BackendServer.fail(name.isEmpty() ? "该手机号已注册" : "姓名与手机号不匹配");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.table("smscodes").removeAll(store.where("smscodes", "phone", phone));
            store.table("smscodes").add(row("phone", phone, "code", code));
            sendSms(store, phone, "您的验证码为" + code);
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "验证码已发送");
            return reply;
        });

        // Constant.REGISTER_URL: the code must be the one sent to the phone; the phone becomes the user name.
        server.route("/login/doMobileRegister", request -> {
            String phone = request.param("phone").trim();
            String password = request.param("password");
            if (!checkCode(store, phone, request.param("code"))) {
                return BackendServer.fail("验证码错误");
            }
            if (userByPhone(store, phone) != null) {
                return BackendServer.fail("该手机号已注册");
            }
            if (password.isEmpty() || request.param("realname").trim().isEmpty()) {
                return BackendServer.fail("姓名和密码不能为空");
            }
            Map<String, String> user = new LinkedHashMap<String, String>();
            for (String field : store.table("users").get(0).keySet()) {
                user.put(field, "");
            }
            user.put("username", phone);
            user.put("password", password);
            user.put("realname", request.param("realname").trim());
            user.put("phone", phone);
            user.put("role_type", "0");
            user.put("ismajor", "false");
            user.put("isdiaodu", "0");
            user.put("isdriver", "0");
            store.insert("users", user);
            user.put("userid", user.get("id"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "注册成功");
            return reply;
        });

        // Constant.GET_DEPT_BY_ID: the departments of the unit whose number the scanned code carries.
        server.route("/login/deptFromOrgan", request -> {
            Map<String, String> unit = store.find("units", "orgnano", request.param("organno"));
            List<Map<String, String>> rows = new java.util.ArrayList<Map<String, String>>();
            if (unit != null) {
                for (Map<String, String> dept : store.where("departments", "organid", unit.get("id"))) {
                    rows.add(row("id", dept.get("id"), "deptid", dept.get("id"), "deptname", dept.get("deptname"),
                            "organname", unit.get("organname"), "organno", unit.get("orgnano")));
                }
            }
            return BackendServer.ok(BackendServer.list(rows, rows.size()));
        });

        // Constant.ADD_TO_COMPANY_URL: the user of the phone joins the unit and one of its departments.
        server.route("/login/joinOrgan", request -> {
            Map<String, String> user = userByPhone(store, request.param("phone"));
            Map<String, String> unit = store.find("units", "orgnano", request.param("organno"));
            Map<String, String> dept = store.find("departments", "id", request.param("deptid"));
            if (user == null || unit == null || dept == null || !unit.get("id").equals(dept.get("organid"))) {
                return BackendServer.fail("单位或部门不存在");
            }
            user.put("organid", unit.get("id"));
            user.put("organname", unit.get("organname"));
            user.put("orgnano", unit.get("orgnano"));
            user.put("areaid", unit.get("areaid"));
            user.put("deptid", dept.get("id"));
            user.put("deptname", dept.get("deptname"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "加入成功");
            return reply;
        });

        // Constant.FORGET_PASSWORD_URL: name, bound phone and code checked; a new password is sent by SMS.
        // AppConstants.SEND_PASSWORD_URL (PasswordGetActivity) sends the user name and phone, no code.
        server.route("/login/forgetPassword", request -> {
            String phone = request.param("phone").trim();
            boolean withCode = request.params.containsKey("code");
            Map<String, String> user = userByNameAndPhone(store, request.param(withCode ? "realname" : "username").trim(), phone);
            if (user == null) {
                return BackendServer.fail(withCode ? "姓名与手机号不匹配" : "用户名与手机号不匹配");
            }
            if (withCode && !checkCode(store, phone, request.param("code"))) {
                return BackendServer.fail("验证码错误");
            }
            String password = String.format("%06d", RANDOM.nextInt(1000000));
            user.put("password", password);
            sendSms(store, phone, "您的新密码为" + password);
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "新密码已发送到您的手机");
            return reply;
        });

        // Constant.GETPASSURL: checks the old password of the user.
        server.route("/mobileModifypass/getUserpass", request -> {
            Map<String, String> user = store.find("users", "username", request.param("username"));
            if (user == null || !user.get("password").equals(request.param("oldpass"))) {
                return BackendServer.fail("原密码错误");
            }
            return BackendServer.ok(new LinkedHashMap<String, String>());
        });

        // Constant.MODIFYPASSURL: the app sends the user name under "phone". ModifypassActivity also
        // sends the old password, checked here.
        server.route("/mobileModifypass/doAdd", request -> {
            Map<String, String> user = store.find("users", "username", request.param("phone"));
            if (user == null || request.param("password").isEmpty()) {
                return BackendServer.fail("密码修改失败");
            }
            if (request.params.containsKey("oldpass") && !user.get("password").equals(request.param("oldpass"))) {
                return BackendServer.fail("原密码错误");
            }
            user.put("password", request.param("password"));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "密码修改成功");
            return reply;
        });

        // Constant.USERFEEDBACKURL: the text is stored.
        server.route("/mobileFeedback/doAdd", request -> {
            String text = request.param("suggestion").trim();
            if (text.isEmpty()) {
                return BackendServer.fail("反馈内容不能为空");
            }
            Map<String, String> me = ApplyHandler.me(store, request);
            store.insert("feedbacks", row("suggestion", text, "userid", me == null ? "" : me.get("id"),
                    "time", String.valueOf(System.currentTimeMillis())));
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "提交成功，感谢您的反馈");
            return reply;
        });

        // Constant.UPLOAD_MY_IMAGE_URL: multipart "userid" + "file"; the picture becomes the user's pic,
        // kept and served at its address. The reply is {"result": path}.
        server.route("/image/doUploadImg", request -> {
            Map<String, byte[]> parts = multipart(request);
            Map<String, String> user = parts.get("userid") == null ? null
                    : store.find("users", "id", new String(parts.get("userid"), StandardCharsets.UTF_8));
            byte[] file = parts.get("file");
            Map<String, String> reply = new LinkedHashMap<String, String>();
            if (user == null || file == null || file.length == 0) {
                reply.put("result", "");
                return reply;
            }
            String served = "/upload/head/" + user.get("id") + "_" + store.newId() + ".jpg";
            server.route(served, q -> file);
            String path = server.url() + served;
            store.insert("images", row("userid", user.get("id"), "path", path, "size", String.valueOf(file.length)));
            user.put("pic", path);
            reply.put("result", path);
            return reply;
        });

        // Constant.GET_DRIVER_STATUS_COUNT_URL: the badge on "my tasks": the signed-in driver's tasks not yet ended.
        server.route("/mobileDriverStatus/searchDriverTaskCount", request -> {
            int count = 0;
            for (Map<String, String> task : DriverHandler.myTasks(store, request)) {
                if (!"end".equals(task.get("runstatus"))) {
                    count++;
                }
            }
            return BackendServer.ok(row("count", String.valueOf(count)));
        });

        // Ipconfig.XMLURL: the version file of the newest app in the appversion table.
        server.route("/resource/app/careasyversion.xml", request -> {
            Map<String, String> v = store.table("appversion").get(store.table("appversion").size() - 1);
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n<version>" + v.get("version")
                    + "</version>\n<url>" + server.url() + "/resource/app/careasy.apk</url>\n<updatelog>"
                    + v.get("updatelog") + "</updatelog>\n</info>\n";
        });

        // The download the version file points at (the newest package's content), and the fixed
        // package address of SkipToUpdateActivity.
        server.route("/resource/app/careasy.apk", request ->
                store.table("appversion").get(store.table("appversion").size() - 1).get("apk"));
        server.route("/app/CarEasyApp_anhuinewgwcx/CarEasyApp_anhuinewgwcx.apk", server.route("/resource/app/careasy.apk"));

        // ApiConstants.LOGOUT: the signed-in user's session ends.
        server.route("/login/doMobileLogout", request -> {
            Map<String, String> me = ApplyHandler.me(store, request);
            if (me != null) {
                store.table("sessions").removeAll(store.where("sessions", "userid", me.get("id")));
            }
            Map<String, Object> reply = BackendServer.ok(new LinkedHashMap<String, String>());
            reply.put("message", "已退出登录");
            return reply;
        });

        // Constant.ABOUT_US_URL_STRING: the copyright page.
        server.route("/html/copyright.html", request ->
                "<html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body><h3>公车易</h3>"
                        + "<p>公务用车管理平台</p><p>版本 " + store.table("appversion").get(store.table("appversion").size() - 1).get("version")
                        + "</p></body></html>");
    }

    private static final Random RANDOM = new Random();

    private static Map<String, String> row(String... fields) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            row.put(fields[i], fields[i + 1]);
        }
        return row;
    }

    private static Map<String, String> userByPhone(Store store, String phone) {
        Map<String, String> user = store.find("users", "phone", phone);
        return user != null ? user : store.find("users", "username", phone);
    }

    /** The user whose real name (or user name) and bound phone both match. */
    private static Map<String, String> userByNameAndPhone(Store store, String name, String phone) {
        for (Map<String, String> user : store.where("users", "phone", phone)) {
            if (name.equals(user.get("realname")) || name.equals(user.get("username"))) {
                return user;
            }
        }
        return null;
    }

    /** A code is good once: it must be the last one sent to the phone. */
    private static boolean checkCode(Store store, String phone, String code) {
        Map<String, String> sent = store.find("smscodes", "phone", phone);
        if (sent == null || !sent.get("code").equals(code.trim())) {
            return false;
        }
        store.table("smscodes").remove(sent);
        return true;
    }

    /** No SMS gateway here: each message goes into the sms table. */
    private static void sendSms(Store store, String phone, String text) {
        store.insert("sms", row("phone", phone, "text", text));
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(BackendServer.Request request) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int b = request.contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + request.contentType.substring(b + 9).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
