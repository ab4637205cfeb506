/*
 * Backend replacement (stubs/): the app's own HTTP server can't be had here, so this small program
 * answers the app's requests from an in-memory store seeded from stubs/data/seed.json.
 * Start alone: mvn -q test-compile exec:java  (port 8787, or -Dexec.args=PORT)
 */
package com.obvoto.careasy.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /** One endpoint: the request in, the reply object (serialized as JSON; bytes sent as they are) out. */
    public interface Route {
        Object handle(Request request);
    }

    /** A request: form parameters (repeated names kept in order) and the raw body. */
    public static class Request {
        public final String path;
        public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        public final byte[] body;
        public final String contentType;

        Request(String path, String query, byte[] body, String contentType) {
            this.path = path;
            this.body = body;
            this.contentType = contentType == null ? "" : contentType;
            parseForm(query);
            if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
            }
        }

        /** The first value of a parameter, or "" when it is missing. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? "" : values.get(0);
        }

        public List<String> values(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    public final Store store;
    private HttpServer http;

    public BackendServer(Store store) {
        this.store = store;
        // The route table: one handler class per area registers its paths.
        AccountHandler.register(this);
        RefuelHandler.register(this);
        MaintHandler.register(this);
        DispatchHandler.register(this);
        DriverHandler.register(this);
        ApplyHandler.register(this);
        OrdersHandler.register(this);
        MessageHandler.register(this);
        FeeHandler.register(this);
        ServiceHandler.register(this);
        PrivateHandler.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route on a path, or null. */
    public Route route(String path) {
        return routes.get(path);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(Store.seeded());
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path);
        byte[] reply;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        if (route == null) {
            status = 404;
            reply = "404".getBytes(StandardCharsets.UTF_8);
        } else {
            Request request = new Request(path, exchange.getRequestURI().getRawQuery(),
                    readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"));
            Object result;
            synchronized (store) {
                result = route.handle(request);
            }
            if (result instanceof byte[]) {
                // a kept upload, served as it came
                reply = (byte[]) result;
                type = "image/jpeg";
            } else {
                reply = (result instanceof String ? (String) result : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
                // a web page the app shows in a WebView goes as HTML
                if (result instanceof String && ((String) result).startsWith("<html")) {
                    type = "text/html;charset=UTF-8";
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A success reply: {"result":"success","message":"","model":model}. */
    public static Map<String, Object> ok(Object model) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("result", "success");
        reply.put("message", "");
        reply.put("model", model);
        return reply;
    }

    /** A refusal: {"result":"fail","message":message}. */
    public static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("result", "fail");
        reply.put("message", message);
        return reply;
    }

    /** A model holding one list: {"list":[...], "total":n}. */
    public static Map<String, Object> list(List<?> rows, int total) {
        Map<String, Object> model = new LinkedHashMap<String, Object>();
        model.put("list", rows);
        model.put("total", String.valueOf(total));
        return model;
    }

    /** Rows [offset, offset + size) of a list. */
    public static <T> List<T> page(List<T> rows, int offset, int size) {
        int from = Math.max(0, Math.min(offset, rows.size()));
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        return new ArrayList<T>(rows.subList(from, to));
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("backend replacement at " + server.url());
    }
}
