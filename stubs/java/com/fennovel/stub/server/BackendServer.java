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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class BackendServer {
    /** The app's DES key for the login fields. */
    private static final String DES_KEY = "YOUR_DES_KEY";

    private final HttpServer server;
    /** The data the server answers from; tests may read and add to it. */
    public final JsonObject data;
    /** Session token to user. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Api api;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        api = new Api(data);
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
            } else if (path.equals("/maps/api/geocode/json")) {
                // Only the latlng parameter is read. The key, language and any other parameter
                // that the Google Geocoding API accepts are ignored here.
                send(exchange, 200, "application/json", geocode(query(uri, "latlng")).toString());
            } else if (path.equals("/version/android.json")) {
                send(exchange, 200, "application/json", data.get("update").toString());
            } else if (path.startsWith("/apk/")) {
                send(exchange, 200, "application/vnd.android.package-archive", apk());
            } else if (path.matches("/new_.*_(offline|static|online)_\\d\\.png")) {
                String status = path.replaceAll(".*_(offline|static|online)_\\d\\.png", "$1");
                try (InputStream in = BackendServer.class.getResourceAsStream("marker-" + status + ".png")) {
                    send(exchange, 200, "image/png", readAll(in));
                }
            } else if (path.startsWith("/h5/")) {
                send(exchange, 200, "text/html", "<html><head><title>" + path.substring(4) + "</title></head><body>"
                        + uri + "</body></html>");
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

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }

    private static String desDecrypt(String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static String desEncrypt(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String query(URI uri, String key) {
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals(key)) {
                try {
                    return URLDecoder.decode(parts[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return "";
    }

    /** The geocoder's answer for "lat,lng": the address of the nearest place in the data. */
    private JsonObject geocode(String latLng) {
        String[] parts = latLng.split(",");
        double lat = Double.parseDouble(parts[0]);
        double lng = Double.parseDouble(parts[1]);
        // Unlike the Google Geocoding API, this answers with at most one result, and that result
        // carries only formatted_address; the real results also carry address_components,
        // geometry, place_id and types. The place chosen is the one nearest by plain distance in
        // degrees, however far away it is, so ZERO_RESULTS comes back only when the data holds no
        // places at all.
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            double distance = Math.hypot(place.get("lat").getAsDouble() - lat, place.get("lng").getAsDouble() - lng);
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        if (nearest != null) {
            JsonObject result = new JsonObject();
            result.add("formatted_address", nearest.get("address"));
            results.add(result);
        }
        reply.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        reply.add("results", results);
        return reply;
    }

    /** The released update's file: bytes that stand for the package, the same on every download. */
    private static byte[] apk() {
        byte[] bytes = new byte[256 * 1024];
        new Random(2).nextBytes(bytes);
        bytes[0] = 'P';
        bytes[1] = 'K';
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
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
