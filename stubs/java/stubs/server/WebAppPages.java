/*
 * STAND-IN: this is not the real web-app host. It is a small plain-HTTP server on 127.0.0.1 that
 * serves one made-up HTML page per hosted web app (GET /webapp/NAME) and per account-portal section
 * (GET /sso/NAME), the referral code of an account (POST /referral/code), log bundles (POST /logs/upload), the languages of
 * the default saved news search (POST /tws.proxy/news2/mysearches/default), and the web-app links
 * (GET /links?type=NAME, JSON {"links":[{id, url, sso}]}), the impact search's companies (GET /impact/search, ImpactSearchHandler),
 * the IA model portfolios of the data file (GET /tws.proxy/impact/model/ID, by model or account id), the user's settings restore
 * (POST tws.proxy/impact/settings/restore), the login telemetry of a paper login (POST /proxy/telemetry/noAuthAdd, kept in
 * {@link #telemetry}; the app's tws.telemetry.url points at it). The tests and the local start command run it in-process on a free
 * port and give the app its address with the system property tws.webapp.baseurl.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the hosted web apps' pages. Each page shows the app name as its title and, once loaded,
 * posts a "ready" message to the app's JavaScript bridge ($app.sendJSON) when there is one. Every request line
 * (path and query, with the SSO parameters the app added) is kept in {@link #requests}.
 */
public class WebAppPages {

    public static final String BASE_URL_PROPERTY = "tws.webapp.baseurl";
    /** Where the IA model portfolios are served (the app's PartitionDataCache.MODEL_PATH). */
    public static final String MODEL_PATH = "/tws.proxy/impact/model/";
    /** Where the app posts login telemetry outside live mode (control.LoginTelemetryManager.telemetryUrl). */
    public static final String TELEMETRY_PATH = "/proxy/telemetry/noAuthAdd";

    public static volatile WebAppPages running;

    /** Path and query of every request received, oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The bodies of the telemetry posts received, oldest first. */
    public final List<String> telemetry = new CopyOnWriteArrayList<>();
    public volatile HttpServer server;

    /** Starts the page server on a free port of 127.0.0.1 (once) and publishes its base URL. */
    public static synchronized WebAppPages startDefault() throws IOException {
        if (running != null && running.server != null) {
            return running;
        }
        WebAppPages pages = new WebAppPages();
        pages.start(0);
        System.setProperty(BASE_URL_PROPERTY, pages.baseUrl());
        System.setProperty(zenralio.shared.log.Uploader.UPLOAD_URL_PROPERTY, pages.baseUrl() + "/logs/upload");
        System.setProperty("tws.telemetry.url", pages.baseUrl() + TELEMETRY_PATH);
        running = pages;
        return pages;
    }

    public void start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", this::handle);
        s.createContext("/fyi/", new FyiService(this));
        s.createContext(ScreenerService.CONTEXT, new ScreenerService(this));
        // a popular list of the impact UI (ImpactRemoteAPI.fetchPopularItem): ImpactSearchHandler.popularList
        s.createContext(ScreenerService.CONTEXT + "tws.proxy/impact/popular/get", exchange -> {
            try {
                reply(exchange, 200, "application/json", ImpactSearchHandler.popularList(
                        TradingServer.running != null ? TradingServer.running.data : ServerData.load(), exchange.getRequestURI().getRawQuery()));
            } finally {
                exchange.close();
            }
        });
        // the user's settings restore (ImpactRemoteAPI.restoreSettings): under the REST_API link and the app's service host
        for (String at : new String[]{ScreenerService.CONTEXT, "/"}) {
            s.createContext(at + "tws.proxy/impact/settings/restore", this::settingsRestore);
        }
        s.start();
        server = s;
    }

    public void stop() {
        HttpServer s = server;
        server = null;
        if (s != null) {
            s.stop(0);
        }
        if (running == this) {
            running = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The page URL of one web app, e.g. pageUrl("MARKETS"). */
    public String pageUrl(String appName) {
        return baseUrl() + "/webapp/" + appName;
    }

    /** The last request whose path starts with the prefix, or null. */
    public String lastRequest(String pathPrefix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).startsWith(pathPrefix)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query != null ? path + "?" + query : path);
        try {
            if (path.startsWith("/webapp/")) {
                String name = path.substring("/webapp/".length());
                reply(exchange, 200, "text/html", page(name));
            } else if (path.startsWith("/sso/")) {
                // an account-portal section opened with its SSO token (?token=...)
                reply(exchange, 200, "text/html", page(path.substring("/sso/".length())));
            } else if (path.equals("/logs/upload")) {
                // a log bundle the app uploads (feedback): taken, nothing is kept but the request line
                exchange.getRequestBody().readAllBytes();
                reply(exchange, 200, "text/plain", "ok");
            } else if (path.equals(TELEMETRY_PATH) && "POST".equals(exchange.getRequestMethod())) {
                telemetry.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply(exchange, 200, "application/json", "{}");
            } else if (path.equals("/referral/code")) {
                referralCode(exchange, query);
            } else if (path.equals("/impact/search")) {
                reply(exchange, 200, "application/json", ImpactSearchHandler.companies(
                        TradingServer.running != null ? TradingServer.running.data : ServerData.load(), query));
            } else if (path.equals("/tws.proxy/news2/mysearches/default") && "POST".equals(exchange.getRequestMethod())) {
                // the user's default saved news search: it takes the languages the app posts and answers with them
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply(exchange, 200, "application/json", body.isEmpty() ? "{}" : body);
            } else if (path.startsWith(MODEL_PATH)) {
                // an IA model portfolio (partition.cache.PartitionDataCache), by its id or its account's
                String id = path.substring(MODEL_PATH.length());
                String model = null;
                for (com.google.gson.JsonElement e : (TradingServer.running != null ? TradingServer.running.data : ServerData.load()).root.getAsJsonArray("iaModels")) {
                    if (id.equals(e.getAsJsonObject().get("id").getAsString()) || id.equals(e.getAsJsonObject().get("account").getAsString())) {
                        model = e.toString();
                    }
                }
                reply(exchange, model != null ? 200 : 404, "application/json", model != null ? model : "{}");
            } else if (path.equals("/links")) {
                reply(exchange, 200, "application/json", links(query));
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Links answer for "type=KEY": one link with id KEY to this server's page of that name, which
     * needs SSO unless the key is listed in {@link #noSsoApps}.
     */
    String links(String query) throws IOException {
        String type = "";
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("type=")) {
                    type = java.net.URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        String safe = type.replaceAll("[^A-Za-z0-9_\\-]", "");
        if ("MISC".equals(safe)) {
            // the misc links: the data file's miscLinks, each to this server's page of its name
            StringBuilder misc = new StringBuilder();
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : (TradingServer.running != null ? TradingServer.running.data : ServerData.load()).root.getAsJsonObject("miscLinks").entrySet()) {
                misc.append(misc.length() > 0 ? "," : "").append("{\"id\":\"").append(e.getKey()).append("\",\"url\":\"")
                        .append(pageUrl(e.getValue().getAsString())).append("\",\"sso\":false}");
            }
            return "{\"links\":[" + misc + "]}";
        }
        // the impact search's link is its companies service, not a page
        String url = "IMPACT_SEARCH".equals(safe) ? baseUrl() + "/impact/search" : pageUrl(safe);
        return "{\"links\":[{\"id\":\"" + safe + "\",\"url\":\"" + url + "\",\"sso\":" + !noSsoApps.contains(safe) + "}]}";
    }

    /**
     * Referral code of the account in the body ({"acctId"}) for the user of the SSO token (?token=):
     * made from the user and the account; an unknown token is refused.
     */
    private static void referralCode(HttpExchange exchange, String query) throws IOException {
        String token = query != null && query.startsWith("token=") ? query.substring(6) : "";
        String user = TradingServer.running != null ? TradingServer.running.ssoTokens.get(token) : null;
        if (user == null) {
            reply(exchange, 401, "application/json", "{\"error\":\"not signed in\"}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String account = com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("acctId").getAsString();
        String code = Integer.toString(Math.abs((user + "/" + account).hashCode()), 36).toUpperCase();
        reply(exchange, 200, "application/json", "{\"code\":\"" + code + "\"}");
    }

    /**
     * Settings restore for the user of the SSO token the app sends (header XYZAB): the user and the paper
     * accounts of the data file that the settings are restored for; an unknown token is refused.
     */
    private void settingsRestore(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getRawPath());
        try {
            String token = exchange.getRequestHeaders().getFirst("XYZAB");
            String user = TradingServer.running != null && token != null ? TradingServer.running.ssoTokens.get(token) : null;
            if (user == null) {
                reply(exchange, 401, "application/json", "{\"error\":\"not signed in\"}");
                return;
            }
            com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
            answer.addProperty("user", user);
            answer.add("paperAccounts", TradingServer.running.data.user(user).get("paperAccounts"));
            reply(exchange, 200, "application/json", answer.toString());
        } finally {
            exchange.close();
        }
    }

    /** Link keys whose pages are handed out without SSO. */
    public final java.util.Set<String> noSsoApps = java.util.concurrent.ConcurrentHashMap.newKeySet();

    static String page(String name) {
        String safe = name.replaceAll("[^A-Za-z0-9_\\-]", "");
        return "<!DOCTYPE html><html><head><title>" + safe + "</title></head><body>"
                + "<h1 id=\"title\">" + safe + "</h1>"
                + "<script>"
                + "function send(m){if(window.$app&&window.$app.sendJSON){window.$app.sendJSON(JSON.stringify(m));}}"
                + "window.addEventListener('load',function(){send({action:'ready',app:'" + safe + "'});});"
                + "</script></body></html>";
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
