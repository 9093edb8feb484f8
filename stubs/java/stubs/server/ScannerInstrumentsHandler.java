/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it filters the data file's contracts.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.brarovia.FieldTags;

/**
 * Answers the instrument scanner's requests over the data file's contracts of the scanner's type
 * (DATA {"type": secType}): "SF" (rc.FiltersRequest) with the filters "industry" and "exchange",
 * whose options are the values those contracts have (option id "field=value", industry names from
 * the data file's "industries"); "SI" (rc.InstrumentsRequest, DATA also "filters": option ids) with
 * the contracts that have, for each filter named, one of the chosen values: {"instruments": [{conid}]}.
 */
public class ScannerInstrumentsHandler implements Handler {
    private static final String[] FIELDS = {"industry", "exchange"};

    public static void register(TradingServer server) {
        ScannerInstrumentsHandler handler = new ScannerInstrumentsHandler();
        server.register(rc.FiltersRequest.TYPE, handler);
        server.register(rc.InstrumentsRequest.TYPE, handler);
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        JsonObject request = JsonParser.parseString(m.get(FieldTags.DATA.getKey())).getAsJsonObject();
        String type = request.get("type").getAsString();
        JsonObject reply = new JsonObject();
        if (rc.FiltersRequest.TYPE.equals(m.type)) {
            reply.add("filters", filters(client.server.data, type));
        } else {
            Map<String, Set<String>> chosen = new HashMap<>();
            for (JsonElement id : request.getAsJsonArray("filters")) {
                String[] fieldValue = id.getAsString().split("=", 2);
                chosen.computeIfAbsent(fieldValue[0], k -> new LinkedHashSet<>()).add(fieldValue[1]);
            }
            JsonArray instruments = new JsonArray();
            for (JsonObject c : contracts(client.server.data, type)) {
                boolean matches = true;
                for (Map.Entry<String, Set<String>> e : chosen.entrySet()) {
                    matches &= c.has(e.getKey()) && e.getValue().contains(c.get(e.getKey()).getAsString());
                }
                if (matches) {
                    JsonObject instrument = new JsonObject();
                    instrument.addProperty("conid", c.get("conid").getAsLong());
                    instruments.add(instrument);
                }
            }
            reply.add("instruments", instruments);
        }
        client.send(new ServerMessage(m.type).put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()))
                .put(FieldTags.DATA.getKey(), reply.toString()));
    }

    private static Iterable<JsonObject> contracts(ServerData data, String type) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : data.root.getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (type.equals(c.get("secType").getAsString())) {
                found.add(c);
            }
        }
        return found;
    }

    private static JsonArray filters(ServerData data, String type) {
        Map<String, String> industryNames = new HashMap<>();
        for (JsonElement e : data.root.getAsJsonArray("industries")) {
            industryNames.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("name").getAsString());
        }
        JsonArray filters = new JsonArray();
        for (String field : FIELDS) {
            Map<String, String> values = new LinkedHashMap<>();
            for (JsonObject c : contracts(data, type)) {
                if (c.has(field)) {
                    String value = c.get(field).getAsString();
                    values.put(value, industryNames.getOrDefault(value, value));
                }
            }
            JsonArray options = new JsonArray();
            for (Map.Entry<String, String> v : values.entrySet()) {
                JsonObject option = new JsonObject();
                option.addProperty("id", field + "=" + v.getKey());
                option.addProperty("name", v.getValue());
                options.add(option);
            }
            JsonObject filter = new JsonObject();
            filter.addProperty("id", field);
            filter.addProperty("name", Character.toUpperCase(field.charAt(0)) + field.substring(1));
            filter.add("options", options);
            filters.add(filter);
        }
        return filters;
    }
}
