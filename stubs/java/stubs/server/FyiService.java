/*
 * STAND-IN: part of the stand-in servers used by the tests and the local start command. It answers
 * the notification (FYI) requests of the app's FYI client (fyiclient.FyiApiClient) over plain HTTP
 * under /fyi/ on the web-app page server, from a small made-up set of settings and the users'
 * notifications and push devices of stubs/data/trading-server.json.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The FYI service of every user (the user comes as the query parameter "user"): the notification
 * list with read states, extended HTML, disclaimers and their read states, the notification types
 * offered, the user's settings and push settings. What clients sent is kept per user in {@link #users}.
 */
public class FyiService implements HttpHandler {

    /** What one user has: read notifications, read disclaimers, saved settings, push settings. */
    public static class UserState {
        public final Set<String> readNotifications = ConcurrentHashMap.newKeySet();
        public final Set<String> readDisclaimers = ConcurrentHashMap.newKeySet();
        /** Saved settings by type code (as sent). */
        public final Map<String, JsonObject> savedConfigs = new ConcurrentHashMap<>();
        public volatile String pushToken;
        public volatile Boolean pushEnabled;
        /** Notifications added by a test, shown first. */
        public final List<JsonObject> extra = new CopyOnWriteArrayList<>();
        /** Push devices the user removed (ids). */
        public final Set<String> removedDevices = ConcurrentHashMap.newKeySet();
    }

    public final Map<String, UserState> users = new ConcurrentHashMap<>();
    private final WebAppPages pages;

    /** The service of the page server started last. */
    public static volatile FyiService running;

    public FyiService(WebAppPages pages) {
        this.pages = pages;
        running = this;
    }

    public UserState user(String name) {
        return users.computeIfAbsent(name != null ? name : "", k -> new UserState());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        pages.requests.add(query != null ? path + "?" + query : path);
        Map<String, String> q = query(query);
        UserState u = user(q.get("user"));
        boolean post = "POST".equalsIgnoreCase(exchange.getRequestMethod());
        try {
            JsonObject reply = new JsonObject();
            switch (path) {
                case "/fyi/notifications":
                    reply.add("notifications", notifications(q.get("user"), u));
                    break;
                case "/fyi/notifications/read":
                    u.readNotifications.add(q.getOrDefault("id", ""));
                    break;
                case "/fyi/html":
                    reply.addProperty("id", q.get("id"));
                    reply.addProperty("html", "<html><body><h2>Notification " + safe(q.get("id"))
                            + "</h2><p>Details of this notification.</p></body></html>");
                    break;
                case "/fyi/disclaimer": {
                    JsonObject texts = new JsonObject();
                    String code = q.getOrDefault("property", "");
                    texts.addProperty(code, "Disclaimer " + safe(code) + ": notifications are for information only.");
                    reply.add("texts", texts);
                    break;
                }
                case "/fyi/disclaimer/read":
                    u.readDisclaimers.add(q.getOrDefault("property", ""));
                    break;
                case "/fyi/configs":
                    if (post) {
                        JsonObject body = JsonParser.parseString(body(exchange)).getAsJsonObject();
                        for (com.google.gson.JsonElement e : body.getAsJsonArray("configs")) {
                            JsonObject c = e.getAsJsonObject();
                            u.savedConfigs.put(c.get("type").getAsString(), c);
                        }
                    } else {
                        reply.add("configs", configs(u, false));
                    }
                    break;
                case "/fyi/configs/all":
                    reply.add("configs", configs(u, true));
                    break;
                case "/fyi/devices/remove":
                    u.removedDevices.add(q.getOrDefault("id", ""));
                    reply.add("devices", devices(q.get("user"), u));
                    break;
                case "/fyi/devices":
                    reply.add("devices", devices(q.get("user"), u));
                    break;
                case "/fyi/push":
                    u.pushToken = q.get("token");
                    u.pushEnabled = Boolean.valueOf(q.get("enabled"));
                    break;
                default:
                    reply(exchange, 404, "{\"error\":\"not found\"}");
                    return;
            }
            reply(exchange, 200, reply.toString());
        } finally {
            exchange.close();
        }
    }

    /** The user's notifications of the data file ("notifications": minutesAgo, disclaimer code or none). */
    private JsonArray notifications(String user, UserState u) throws IOException {
        JsonArray a = new JsonArray();
        for (JsonObject o : u.extra) {
            a.add(o);
        }
        long now = System.currentTimeMillis();
        ServerData data = TradingServer.running != null ? TradingServer.running.data : ServerData.load();
        JsonObject entry = data.user(user);
        if (entry != null && entry.has("notifications")) {
            for (com.google.gson.JsonElement e : entry.getAsJsonArray("notifications")) {
                JsonObject n = e.getAsJsonObject();
                a.add(notification(n.get("id").getAsString(), n.get("type").getAsString(), n.get("headline").getAsString(),
                        n.get("body").getAsString(), now - n.get("minutesAgo").getAsLong() * 60_000L,
                        n.has("read") && n.get("read").getAsBoolean(), n.has("disclaimer") ? n.get("disclaimer").getAsString() : null));
            }
        }
        for (com.google.gson.JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (u.readNotifications.contains(o.get("id").getAsString())) {
                o.addProperty("read", true);
            }
        }
        return a;
    }

    /** A notification as the service sends it (tests may add one with {@link UserState#extra}). */
    public static JsonObject notification(String id, String type, String headline, String body, long time,
                                          boolean read, String disclaimer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.addProperty("headline", headline);
        o.addProperty("body", body);
        o.addProperty("time", time);
        o.addProperty("read", read);
        o.addProperty("html", true);
        // the body comes with the message (shown under the headline when opened)
        o.addProperty("external", true);
        if (disclaimer != null) {
            JsonObject d = new JsonObject();
            d.addProperty("code", disclaimer);
            d.addProperty("name", disclaimer);
            o.add("disclaimer", d);
        }
        return o;
    }

    /** The user's push devices of the data file (pushDevices), less the ones removed. */
    private static JsonArray devices(String user, UserState u) throws IOException {
        ServerData data = TradingServer.running != null ? TradingServer.running.data : ServerData.load();
        JsonObject entry = data.user(user);
        JsonArray a = new JsonArray();
        if (entry != null && entry.has("pushDevices")) {
            for (com.google.gson.JsonElement e : entry.getAsJsonArray("pushDevices")) {
                if (!u.removedDevices.contains(e.getAsJsonObject().get("id").getAsString())) {
                    a.add(e.deepCopy());
                }
            }
        }
        return a;
    }

    /** The types offered (all: limits min|max|step) or the user's settings (chosen min|max). */
    private JsonArray configs(UserState u, boolean all) {
        JsonArray a = new JsonArray();
        a.add(config(u, all, "TP", "Trade notifications", "Fills and cancellations of your orders", "TPD", null));
        a.add(config(u, all, "PA", "Price alerts", "Large moves of the stocks you follow", "PAD", "PCT"));
        a.add(config(u, all, "GN", "Account news", "News about your account", null, null));
        return a;
    }

    private JsonObject config(UserState u, boolean all, String type, String name, String description,
                              String disclaimer, String boundCode) {
        JsonObject saved = u.savedConfigs.get(type);
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("name", name);
        o.addProperty("description", description);
        o.addProperty("enabled", true);
        o.addProperty("on", saved == null || saved.get("on").getAsBoolean());
        o.addProperty("required", true);
        if (disclaimer != null) {
            JsonObject p = new JsonObject();
            p.addProperty("code", disclaimer);
            p.addProperty("name", disclaimer);
            o.add("property", p);
            o.addProperty("read", u.readDisclaimers.contains(disclaimer));
        }
        JsonArray bounds = new JsonArray();
        if (boundCode != null) {
            JsonObject b = new JsonObject();
            b.addProperty("code", boundCode);
            b.addProperty("name", "Percent change");
            String value = all ? "1|20|0.5" : "3|10";
            if (!all && saved != null && saved.has("bounds")) {
                for (com.google.gson.JsonElement e : saved.getAsJsonArray("bounds")) {
                    if (boundCode.equals(e.getAsJsonObject().get("code").getAsString())) {
                        value = e.getAsJsonObject().get("value").getAsString();
                    }
                }
            }
            b.addProperty("value", value);
            bounds.add(b);
        }
        o.add("bounds", bounds);
        return o;
    }

    private static String safe(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9_\\-]", "");
    }

    private static Map<String, String> query(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
