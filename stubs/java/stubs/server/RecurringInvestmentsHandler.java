/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers the recurring-investment plans of the data file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.brarovia.FieldTags;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

/**
 * Answers the plans request ("RI", RecurringInvestmentManager.refresh) of the asked account: one
 * group a plan of the data file's "recurringInvestments" (its contract, id, amount and currency).
 */
public class RecurringInvestmentsHandler implements Handler {

    public static void register(TradingServer server) {
        server.register(RecurringInvestmentManager.TYPE_PLANS, new RecurringInvestmentsHandler());
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String account = m.get(FieldTags.ACCOUNT_OR_ALLOC_ID.getKey());
        PortfolioHandler.GroupedMessage reply = new PortfolioHandler.GroupedMessage(m.type);
        reply.put(OrdersHandler.REQUEST_ID, m.get(OrdersHandler.REQUEST_ID));
        JsonObject all = client.server.data.root.getAsJsonObject("recurringInvestments");
        JsonArray plans = all != null && account != null && all.has(account) ? all.getAsJsonArray(account) : new JsonArray();
        for (JsonElement e : plans) {
            JsonObject plan = e.getAsJsonObject();
            Map<String, String> row = new LinkedHashMap<>();
            row.put(FieldTags.CONIDEX.getKey(), plan.get("conidEx").getAsString());
            row.put(FieldTags.ORIGIN_ID.getKey(), plan.get("id").getAsString());
            row.put(FieldTags.AMOUNT_DISPLAY.getKey(), plan.get("amount").getAsString());
            row.put(FieldTags.CURRENCY.getKey(), plan.get("currency").getAsString());
            reply.group("P", row);
        }
        client.send(reply);
    }
}
