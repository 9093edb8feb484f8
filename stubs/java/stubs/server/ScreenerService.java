/*
 * STAND-IN: part of the stand-in servers used by the tests and the local start command. It answers
 * the screener REST calls of the app (selvetro.SelvetroManager) over plain HTTP on the web-app page
 * server, under the REST_API link ("/webapp/REST_API" + "tws.proxy/..."). Metadata comes from the
 * "screeners" section of the stand-in data file; snapshots are computed from its contracts and
 * prices; saved screeners are kept in memory per server.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The screener backend: predefined screeners, the criteria catalog and factors (from the data
 * file), snapshots ranking the data file's contracts by the scanner's column and the request's
 * filters, histograms of a column, and the user's saved screeners. Every request body received is
 * kept in {@link #bodies} by path.
 */
public class ScreenerService implements HttpHandler {

    /** The REST_API link of the page server resolves to this context. */
    public static final String CONTEXT = "/webapp/REST_API";

    /** The service of the page server started last. */
    public static volatile ScreenerService running;

    /** Saved screeners by name: the details as sent, with "id" and "timestamp". */
    public final Map<String, JsonObject> saved = new ConcurrentHashMap<>();
    /** Path (after tws.proxy/) and body of every request received, oldest first. */
    public final List<String[]> bodies = new CopyOnWriteArrayList<>();
    /** When set, requests whose path ends with this fail with HTTP 500. */
    public volatile String failPath;

    private final WebAppPages pages;
    private final AtomicLong ids = new AtomicLong(1);
    private volatile ServerData data;

    public ScreenerService(WebAppPages pages) {
        this.pages = pages;
        running = this;
    }

    private ServerData data() throws IOException {
        if (data == null) {
            data = ServerData.load();
        }
        return data;
    }

    private JsonObject section() throws IOException {
        return data().root.getAsJsonObject("screeners");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        pages.requests.add(query != null ? path + "?" + query : path);
        Map<String, String> q = query(query);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int at = path.indexOf("tws.proxy/");
        String api = at < 0 ? path : path.substring(at + "tws.proxy/".length());
        bodies.add(new String[]{api, body});
        try {
            if (failPath != null && api.endsWith(failPath)) {
                reply(exchange, 500, "{\"error\":\"unavailable\"}");
                return;
            }
            JsonElement result = answer(api, q, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
            if (result == null) {
                reply(exchange, 404, "{\"error\":\"not found\"}");
            } else {
                reply(exchange, 200, result.toString());
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "{\"error\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}");
        } finally {
            exchange.close();
        }
    }

    private JsonElement answer(String api, Map<String, String> q, JsonObject body) throws IOException {
        switch (api) {
            case "hmds/scanner/predefinedMetaData":
                return section().get("predefined");
            case "hmds/scanner/metaData":
                return section().get("catalog");
            case "hmds/scanner/predefinedFactors":
                return section().get("factors");
            case "hmds/scanner/customSnapshot":
                return snapshot(body, false);
            case "hmds/scanner/factorSnapshot":
                return snapshot(body, true);
            case "hmds/scanner/histogramSnapshot":
                return histogram(body);
            case "ccpgw/scanners/list":
                return list();
            case "ccpgw/scanners/detail": {
                JsonObject details = find(q.getOrDefault("name", ""));
                if (details == null) {
                    return null;
                }
                JsonObject r = new JsonObject();
                r.add("details", details);
                return r;
            }
            case "ccpgw/scanners/create": {
                JsonObject details = body.deepCopy();
                details.addProperty("id", "S" + ids.getAndIncrement());
                details.addProperty("timestamp", System.currentTimeMillis());
                saved.put(details.get("name").getAsString(), details);
                JsonObject r = new JsonObject();
                r.addProperty("id", details.get("id").getAsString());
                return r;
            }
            case "ccpgw/scanners/update": {
                JsonObject details = body.deepCopy();
                String id = details.has("id") ? details.get("id").getAsString() : null;
                saved.values().removeIf(d -> d.get("id").getAsString().equals(id));
                long ts = System.currentTimeMillis();
                details.addProperty("timestamp", ts);
                saved.put(details.get("name").getAsString(), details);
                JsonObject r = new JsonObject();
                r.addProperty("timestamp", ts);
                return r;
            }
            case "ccpgw/scanners/delete": {
                String name = q.containsKey("name") ? q.get("name") : body.has("name") ? body.get("name").getAsString() : "";
                JsonObject details = find(name);
                return details == null || saved.remove(details.get("name").getAsString()) == null ? null : new JsonObject();
            }
            default:
                return null;
        }
    }

    /** The saved screener of this name or id (the app asks for details by either). */
    private JsonObject find(String nameOrId) {
        JsonObject byName = saved.get(nameOrId);
        if (byName != null) {
            return byName;
        }
        for (JsonObject d : saved.values()) {
            if (d.get("id").getAsString().equals(nameOrId)) {
                return d;
            }
        }
        return null;
    }

    /** Adds a saved screener as if the user had created it (id S1, S2...). */
    public JsonObject addSaved(JsonObject details) {
        JsonObject d = details.deepCopy();
        d.addProperty("id", "S" + ids.getAndIncrement());
        d.addProperty("timestamp", System.currentTimeMillis());
        saved.put(d.get("name").getAsString(), d);
        return d;
    }

    private JsonObject list() {
        JsonArray scanners = new JsonArray();
        for (JsonObject d : saved.values()) {
            JsonObject s = new JsonObject();
            s.addProperty("id", d.get("id").getAsString());
            s.addProperty("name", d.get("name").getAsString());
            s.addProperty("timestamp", d.get("timestamp").getAsLong());
            scanners.add(s);
        }
        JsonObject r = new JsonObject();
        r.add("scanners", scanners);
        return r;
    }

    /** The value of one column (price, change, close) for a contract, from the data file's prices. */
    private Double value(long conid, String column) throws IOException {
        JsonObject p = data().price(conid);
        if (p == null) {
            return null;
        }
        double last = p.get("last").getAsDouble();
        double close = p.get("close").getAsDouble();
        switch (column) {
            case "price":
                return last;
            case "close":
                return close;
            case "change":
                return close == 0 ? 0 : Math.round((last - close) / close * 10000.0) / 100.0;
            default:
                return null;
        }
    }

    /** Contracts of the selector's security type that pass the request's filters. */
    private List<JsonObject> universe(JsonObject body) throws IOException {
        JsonObject section = section();
        String selector = body.has("selector") && !body.get("selector").isJsonNull() ? body.get("selector").getAsString() : "";
        String secType = selector.contains(".") ? selector.substring(0, selector.indexOf('.')) : selector;
        String industryCode = section.getAsJsonObject("predefined").get("sector_filter_code").getAsString();
        JsonObject industries = section.getAsJsonObject("industries");
        JsonObject filterColumns = section.getAsJsonObject("filter_columns");
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data().root.getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (!secType.isEmpty() && !secType.equals(c.get("secType").getAsString())) {
                continue;
            }
            long conid = c.get("conid").getAsLong();
            boolean pass = true;
            for (JsonElement f : body.has("filters") ? body.getAsJsonArray("filters") : new JsonArray()) {
                JsonObject filter = f.getAsJsonObject();
                String code = filter.has("code") ? filter.get("code").getAsString() : filter.get("id").getAsString();
                String value = filter.get("value").getAsString();
                if (code.equals(industryCode)) {
                    JsonElement industry = industries.get(Long.toString(conid));
                    pass &= industry != null && industry.getAsJsonObject().get("sector").getAsString().equals(value)
                            || industry != null && industry.getAsJsonObject().get("industry").getAsString().equals(value);
                } else if (filterColumns.has(code)) {
                    // "<column>_min" / "<column>_max" codes bound the column's value
                    JsonObject fc = filterColumns.getAsJsonObject(code);
                    Double v = value(conid, fc.get("column").getAsString());
                    double bound = Double.parseDouble(value);
                    pass &= v != null && (fc.get("min").getAsBoolean() ? v >= bound : v <= bound);
                }
            }
            if (pass) {
                result.add(c);
            }
        }
        return result;
    }

    private JsonObject snapshot(JsonObject body, boolean factors) throws IOException {
        JsonObject section = section();
        JsonArray columns = section.getAsJsonArray("columns");
        List<JsonObject> contracts = universe(body);
        Map<Long, Double> scores = new HashMap<>();
        if (factors) {
            // score: the weighted sum of the factors' column values
            JsonObject factorColumns = section.getAsJsonObject("factor_columns");
            for (JsonObject c : contracts) {
                long conid = c.get("conid").getAsLong();
                double score = 0;
                for (JsonElement f : body.getAsJsonArray("factors")) {
                    String id = f.getAsJsonObject().get("id").getAsString();
                    int weight = f.getAsJsonObject().get("weight").getAsInt();
                    Double v = factorColumns.has(id) ? value(conid, factorColumns.get(id).getAsString()) : null;
                    score += v == null ? 0 : v * weight;
                }
                scores.put(conid, score);
            }
            contracts.sort(Comparator.comparingDouble((JsonObject c) -> scores.get(c.get("conid").getAsLong())).reversed());
        } else {
            String scannerCode = body.has("scanner") ? body.get("scanner").getAsString() : "";
            JsonObject scanner = section.getAsJsonObject("scanners").getAsJsonObject(scannerCode);
            if (scanner == null) {
                throw new IllegalArgumentException("unknown scanner " + scannerCode);
            }
            String column = scanner.get("column").getAsString();
            boolean desc = scanner.get("desc").getAsBoolean();
            Comparator<JsonObject> byValue = Comparator.comparingDouble(c -> {
                try {
                    Double v = value(c.get("conid").getAsLong(), column);
                    return v == null ? Double.NEGATIVE_INFINITY : v;
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            contracts.sort(desc ? byValue.reversed() : byValue);
        }
        JsonArray instruments = new JsonArray();
        for (JsonObject c : contracts) {
            long conid = c.get("conid").getAsLong();
            JsonObject i = new JsonObject();
            i.addProperty("conid", conid);
            i.addProperty("symbol", c.get("symbol").getAsString());
            i.addProperty("exchange", c.get("exchange").getAsString());
            i.addProperty("description", c.get("description").getAsString());
            JsonObject values = new JsonObject();
            for (JsonElement col : columns) {
                String id = col.getAsJsonObject().get("id").getAsString();
                Double v = value(conid, id);
                if (v != null) {
                    values.addProperty(id, id.equals("change") ? String.format(java.util.Locale.US, "%.2f%%", v) : String.format(java.util.Locale.US, "%.2f", v));
                }
            }
            i.add("values", values);
            if (factors) {
                i.addProperty("score", scores.get(conid));
                i.add("factor_scores", new JsonArray());
            }
            instruments.add(i);
        }
        JsonObject r = new JsonObject();
        r.addProperty("total", instruments.size());
        r.addProperty("generated", System.currentTimeMillis());
        r.add("columns", columns);
        r.add("instruments", instruments);
        return r;
    }

    /** Histogram of the factor's column over the universe: one bucket per contract value. */
    private JsonObject histogram(JsonObject body) throws IOException {
        JsonObject factorColumns = section().getAsJsonObject("factor_columns");
        String histogram = body.has("histogram") ? body.get("histogram").getAsString() : "";
        String column = factorColumns.has(histogram) ? factorColumns.get(histogram).getAsString() : "price";
        JsonObject all = body.deepCopy();
        all.add("filters", new JsonArray());
        List<Double> values = new ArrayList<>();
        for (JsonObject c : universe(all)) {
            Double v = value(c.get("conid").getAsLong(), column);
            if (v != null) {
                values.add(v);
            }
        }
        values.sort(Double::compare);
        int filtered = universe(body).size();
        JsonArray metric = new JsonArray();
        JsonArray count = new JsonArray();
        JsonArray filteredCounts = new JsonArray();
        for (Double v : values) {
            metric.add(v);
            count.add(1);
            filteredCounts.add(1);
        }
        JsonObject r = new JsonObject();
        r.addProperty("total", values.size());
        r.addProperty("chart_start", values.isEmpty() ? 0 : values.get(0));
        r.addProperty("chart_end", values.isEmpty() ? 0 : values.get(values.size() - 1));
        r.addProperty("expires", System.currentTimeMillis() / 1000 + 60);
        r.add("metric", metric);
        r.add("count", count);
        r.add("filtered", filteredCounts);
        r.addProperty("filtered_total", filtered);
        return r;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> m = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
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
