/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers the impact search from the "industries" and the
 * contracts' "industry" of the data file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import app.brarovia.FieldTags;

/**
 * Answers "IL" (contracts.IndustryListRequest) with the data file's industries as JSON in DATA:
 * {"industries": [{id, name, icon}]}; and, for WebAppPages, GET /impact/search?query=CODE&offset=N
 * (zenralio.impact.search.IndustryCodes): the stocks of the industry CODE ("industry:..."), or of
 * the industry of the contract of a "similar:CONID" code without that contract, from the offset on:
 * {"companies": [{conid, symbol, industry, company_name}], "no_settings": false}. And, for WebAppPages,
 * GET .../tws.proxy/impact/popular/get?id=NAME (app.impact3.ImpactListSubscription): the popular list of
 * the industry "industry:NAME": {id, name, description, source, image, instruments: [{conid, symbol, company_name}]}.
 */
public class ImpactSearchHandler implements Handler {
    public static final String TYPE = contracts.IndustryListRequest.TYPE;

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray industries = client.server.data.root.getAsJsonArray("industries");
        reply.add("industries", industries != null ? industries : new JsonArray());
        client.send(new ServerMessage(TYPE).put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()))
                .put(FieldTags.DATA.getKey(), reply.toString()));
    }

    /** The answer of GET .../impact/popular/get for the query string ("id=NAME"). */
    static String popularList(ServerData data, String rawQuery) {
        String id = "";
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        String industry = "industry:" + id;
        String name = id;
        for (JsonElement e : data.root.getAsJsonArray("industries")) {
            if (industry.equals(e.getAsJsonObject().get("id").getAsString())) {
                name = e.getAsJsonObject().get("name").getAsString();
            }
        }
        JsonArray instruments = new JsonArray();
        for (JsonElement e : data.root.getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("industry") && industry.equals(c.get("industry").getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("conid", c.get("conid").getAsInt());
                o.addProperty("symbol", c.get("symbol").getAsString());
                o.addProperty("company_name", c.get("description").getAsString());
                instruments.add(o);
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("id", id);
        list.addProperty("name", name);
        list.addProperty("description", "Stocks of the " + name + " industry");
        list.addProperty("source", "Stand-in data");
        list.addProperty("image", "");
        list.add("instruments", instruments);
        return list.toString();
    }

    /** The answer of GET /impact/search for the query string. */
    static String companies(ServerData data, String rawQuery) {
        String code = "";
        int offset = 0;
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (pair.startsWith("query=")) {
                code = value;
            } else if (pair.startsWith("offset=")) {
                offset = Integer.parseInt(value);
            }
        }
        long exclude = -1;
        if (code.startsWith("similar:")) {
            exclude = Long.parseLong(code.substring("similar:".length()));
            JsonObject c = data.contract(exclude);
            code = c != null && c.has("industry") ? c.get("industry").getAsString() : "";
        }
        JsonArray companies = new JsonArray();
        int index = 0;
        for (JsonElement e : data.root.getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("industry") && code.equals(c.get("industry").getAsString()) && c.get("conid").getAsLong() != exclude
                    && index++ >= offset) {
                JsonObject o = new JsonObject();
                o.addProperty("conid", c.get("conid").getAsInt());
                o.addProperty("symbol", c.get("symbol").getAsString());
                o.addProperty("industry", code);
                o.addProperty("company_name", c.get("description").getAsString());
                companies.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("companies", companies);
        reply.addProperty("no_settings", false);
        return reply.toString();
    }
}
