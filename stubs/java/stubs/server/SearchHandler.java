/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it searches the contracts of the data file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

import app.brarovia.FieldTags;

/**
 * Answers "SS", the contract search of contractselect.SelectorModel: the contracts of the data
 * file whose symbol starts with the text (SEARCH_SYMBOL), or whose description contains it,
 * ignoring case, or the one contract of a "SYMBOL:CONID" text. The reply carries the request id and, in DATA, one section per match:
 * {conid, symbol, name, exchange, contracts: [{secType, exchange, currency, conid}]}. No match
 * gives an empty array.
 */
public class SearchHandler implements Handler {

    public static final String TYPE_SEARCH = "SS";

    public static void register(TradingServer server) {
        server.register(TYPE_SEARCH, new SearchHandler());
    }

    private static String id(FieldTags.TagHandler tag) {
        return tag.getKey();
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String text = m.get(id(FieldTags.SEARCH_SYMBOL));
        String query = text == null ? "" : text.trim().toUpperCase(Locale.ROOT);
        JsonArray sections = new JsonArray();
        if (!query.isEmpty()) {
            for (JsonElement e : client.server.data.root.getAsJsonArray("contracts")) {
                JsonObject c = e.getAsJsonObject();
                String symbol = c.get("symbol").getAsString();
                String description = c.has("description") ? c.get("description").getAsString() : "";
                // "SYMBOL:CONID" (the lookup of a picked section) finds that one contract
                if (query.equals(symbol.toUpperCase(Locale.ROOT) + ":" + c.get("conid").getAsString())
                        || symbol.toUpperCase(Locale.ROOT).startsWith(query)
                        || description.toUpperCase(Locale.ROOT).contains(query)) {
                    JsonObject contract = new JsonObject();
                    contract.addProperty("secType", c.get("secType").getAsString());
                    contract.addProperty("exchange", c.get("exchange").getAsString());
                    contract.addProperty("currency", c.has("currency") ? c.get("currency").getAsString() : "");
                    contract.addProperty("conid", c.get("conid").getAsLong());
                    JsonArray contracts = new JsonArray();
                    contracts.add(contract);
                    JsonObject section = new JsonObject();
                    section.addProperty("conid", c.get("conid").getAsLong());
                    section.addProperty("symbol", symbol);
                    section.addProperty("name", description);
                    section.addProperty("exchange", c.get("exchange").getAsString());
                    section.add("contracts", contracts);
                    sections.add(section);
                }
            }
        }
        client.send(new ServerMessage(m.type)
                .put(id(FieldTags.REQUEST_ID), m.get(id(FieldTags.REQUEST_ID)))
                .put(id(FieldTags.DATA), sections.toString()));
    }
}
