/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers the contract-list queries from the contracts and
 * prices of the data file.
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

/**
 * Answers "et" (app.contracts2.VolatilityQuery, QUERY_KIND "V"; StockQuery "S"): the stocks of the
 * data file, those that moved most since the close first (absolute change of the last price against
 * the close, in percent), as JSON in DATA: {"contracts": [{conid}]}.
 */
public class ContractListHandler implements Handler {
    public static final String TYPE = "et";

    public static void register(TradingServer server) {
        server.register(TYPE, new ContractListHandler());
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        ServerData data = client.server.data;
        List<JsonObject> stocks = new ArrayList<>();
        for (JsonElement e : data.root.getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if ("STK".equals(c.get("secType").getAsString())) {
                stocks.add(c);
            }
        }
        if ("V".equals(m.get(FieldTags.QUERY_KIND.getKey()))) {
            stocks.sort(Comparator.comparingDouble((JsonObject c) -> move(data, c)).reversed());
        }
        JsonArray contracts = new JsonArray();
        for (JsonObject c : stocks) {
            JsonObject o = new JsonObject();
            o.addProperty("conid", c.get("conid").getAsString());
            contracts.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("contracts", contracts);
        client.send(new ServerMessage(TYPE).put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()))
                .put(FieldTags.DATA.getKey(), reply.toString()));
    }

    private static double move(ServerData data, JsonObject contract) {
        JsonObject p = data.price(contract.get("conid").getAsLong());
        if (p == null || !p.has("last") || !p.has("close") || p.get("close").getAsDouble() == 0) {
            return 0;
        }
        return Math.abs(p.get("last").getAsDouble() / p.get("close").getAsDouble() - 1);
    }
}
