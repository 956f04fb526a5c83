// Stand-in for the app's server: one small HTTP server on 127.0.0.1 that keeps its data in memory, seeded
// from backend-data.json beside this file. The JVM's proxy setting (startAsProxy) sends every http://
// request of the app to it, whatever host the app names; it dispatches on the path of the absolute URL.
package com.fennovel.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class BackendServer {
    /** The app's DES key for the login fields. */
    private static final String DES_KEY = "YOUR_DES_KEY";

    private final HttpServer server;
    final JsonObject data;
    /** Session token to user. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Api api;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        api = new Api(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port and points the JVM's http proxy at it. */
    public static BackendServer startAsProxy() throws IOException {
        BackendServer backend = new BackendServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            if (path.endsWith("/route/app")) {
                handleApi(exchange);
            } else if (path.equals("/download/notice")) {
                send(exchange, 200, "text/plain", data.get("notice").getAsString());
            } else if (path.startsWith("/language/")) {
                String name = path.substring("/language/".length()).replace(".json", "");
                JsonObject packs = data.getAsJsonObject("languages");
                JsonElement pack = packs.has(name) ? packs.get(name) : packs.get("zh_ALL");
                send(exchange, 200, "application/json", pack.toString());
            } else {
                send(exchange, 404, "text/plain", "not found: " + uri);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        JsonObject body;
        try (InputStream in = exchange.getRequestBody()) {
            body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String method = body.get("method").getAsString();
        JsonArray paramArray = body.getAsJsonArray("params");
        String[] params = new String[paramArray.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = paramArray.get(i).isJsonNull() ? null : paramArray.get(i).getAsString();
        }
        Reply reply;
        JsonObject user;
        synchronized (sessions) {
            user = sessions.get(sessionOf(exchange));
        }
        if (method.equals("reg_login")) {
            reply = login(exchange, params);
        } else if (user == null) {
            reply = Reply.error(1, "not logged in");
        } else if (method.equals("reg_Logout")) {
            synchronized (sessions) {
                sessions.remove(sessionOf(exchange));
            }
            reply = Reply.ok(null);
        } else {
            reply = api.call(method, user, params);
        }
        send(exchange, 200, "application/json", reply.toJson());
    }

    private Reply login(HttpExchange exchange, String[] params) {
        String account = desDecrypt(params[0]);
        String password = desDecrypt(params[1]);
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("account").getAsString().equals(account)) {
                if (!user.get("password").getAsString().equals(password)) {
                    break;
                }
                String token = UUID.randomUUID().toString();
                synchronized (sessions) {
                    sessions.put(token, user);
                }
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
                JsonObject shown = user.deepCopy();
                shown.remove("password");
                return Reply.ok(shown);
            }
        }
        return Reply.error(2, "wrong account or password");
    }

    private static String sessionOf(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("session")) {
                        return pair[1];
                    }
                }
            }
        }
        return "";
    }

    private static String desDecrypt(String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One reply of the API: code, message and data, with the paging fields. */
    static class Reply {
        int code;
        String msg = "";
        JsonElement data;
        boolean isNullRecord;
        int dataTotalRows = -1;

        static Reply ok(JsonElement data) {
            Reply reply = new Reply();
            reply.data = data;
            reply.isNullRecord = data == null || (data.isJsonArray() && data.getAsJsonArray().size() == 0);
            return reply;
        }

        static Reply error(int code, String msg) {
            Reply reply = new Reply();
            reply.code = code;
            reply.msg = msg;
            return reply;
        }

        String toJson() {
            JsonObject root = new JsonObject();
            root.addProperty("code", code);
            root.addProperty("msg", msg);
            root.addProperty("isNullRecord", isNullRecord);
            if (dataTotalRows >= 0) {
                root.addProperty("dataTotalRows", String.valueOf(dataTotalRows));
            }
            root.add("data", data);
            return new Gson().toJson(root);
        }
    }
}
