/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers the futures spreads request from the futures
 * contracts of the data file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import spreaddata.SpreadService;

/**
 * Answers "FS" (spreaddata.SpreadService) for a futures contract ("conid@exchange"): its calendar
 * spreads, one 1:1 spread with each later futures contract (by "expiry") of the same symbol on
 * that exchange, buying the contract and selling the later one, as JSON in DATA:
 * {"spreads": [{label, ratios: [{ratio, legs: [{conid, description, side}]}]}]}. A contract that
 * is no futures contract of that exchange is refused.
 */
public class FutureSpreadsHandler implements Handler {

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String conidEx = m.get(FieldTags.CONIDEX.getKey());
        String exchange = ConidEx.parseExchange(conidEx);
        JsonObject contract = client.server.data.contract(ConidEx.parseConid(conidEx));
        ServerMessage reply = new ServerMessage(SpreadService.TYPE_FUTURE_SPREADS)
                .put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()));
        if (contract == null || !"FUT".equals(contract.get("secType").getAsString())
                || !contract.get("exchange").getAsString().equals(exchange)) {
            client.send(reply.put(FieldTags.ERROR_TEXT.getKey(), "no futures spreads for " + conidEx));
            return;
        }
        String expiry = contract.get("expiry").getAsString();
        List<JsonObject> later = new ArrayList<>();
        for (JsonElement e : client.server.data.root.getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if ("FUT".equals(c.get("secType").getAsString()) && c.get("symbol").equals(contract.get("symbol"))
                    && c.get("exchange").getAsString().equals(exchange) && c.get("expiry").getAsString().compareTo(expiry) > 0) {
                later.add(c);
            }
        }
        later.sort(Comparator.comparing((JsonObject c) -> c.get("expiry").getAsString()));
        JsonArray ratios = new JsonArray();
        for (JsonObject far : later) {
            JsonArray legs = new JsonArray();
            legs.add(leg(contract, "BUY"));
            legs.add(leg(far, "SELL"));
            JsonObject ratio = new JsonObject();
            ratio.addProperty("ratio", "1:1");
            ratio.add("legs", legs);
            ratios.add(ratio);
        }
        JsonObject calendar = new JsonObject();
        calendar.addProperty("label", "Calendar");
        calendar.add("ratios", ratios);
        JsonArray spreads = new JsonArray();
        spreads.add(calendar);
        JsonObject answer = new JsonObject();
        answer.add("spreads", spreads);
        client.send(reply.put(FieldTags.DATA.getKey(), answer.toString()));
    }

    private static JsonObject leg(JsonObject contract, String side) {
        JsonObject leg = new JsonObject();
        leg.addProperty("conid", contract.get("conid").getAsString());
        leg.addProperty("description", contract.get("description").getAsString());
        leg.addProperty("side", side);
        return leg;
    }
}
