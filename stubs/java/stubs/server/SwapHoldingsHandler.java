/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers the swap-holdings request from the positions and
 * contracts of the data file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import control.AppConfig;

/**
 * Answers "SH" (control.AppConfig.requestSwapHoldings): the stocks that the user's live accounts
 * hold (long positions), as JSON in DATA: {"contracts": [{conidEx, symbol, description, secType}]}.
 */
public class SwapHoldingsHandler implements Handler {

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        ServerData data = client.server.data;
        JsonArray contracts = new JsonArray();
        for (String account : data.accounts(client.username, false)) {
            for (JsonElement e : data.positions(account)) {
                JsonObject position = e.getAsJsonObject();
                JsonObject c = data.contract(position.get("conid").getAsLong());
                if (c != null && position.get("position").getAsDouble() > 0 && "STK".equals(c.get("secType").getAsString())) {
                    JsonObject holding = new JsonObject();
                    holding.addProperty("conidEx", new ConidEx(c.get("conid").getAsInt(), c.get("exchange").getAsString()).encode());
                    holding.addProperty("symbol", c.get("symbol").getAsString());
                    holding.addProperty("description", c.get("description").getAsString());
                    holding.addProperty("secType", c.get("secType").getAsString());
                    contracts.add(holding);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("contracts", contracts);
        client.send(new ServerMessage(AppConfig.TYPE_SWAP_HOLDINGS).put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()))
                .put(FieldTags.DATA.getKey(), reply.toString()));
    }
}
