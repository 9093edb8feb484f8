/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers the cash balances of the data file's accounts.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.brarovia.FieldTags;
import bb.OrderMessageDialog;

/**
 * Answers the currency balances request ("CB", bb.OrderMessageDialog) of the asked account (the
 * user's first account when none is asked): one group a currency with its balance, its rate to the
 * base currency and whether it is the base currency. The data file keeps an account's cash in its
 * own currency ("cash") and in others ("otherCash", rated at the last price of the pair's cash contract).
 */
public class CurrencyBalancesHandler implements Handler {

    public static void register(TradingServer server) {
        server.register(OrderMessageDialog.MESSAGE_TYPE, new CurrencyBalancesHandler());
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String accountId = m.get(String.valueOf(FieldTags.ACCOUNT_OR_ALLOC_ID.getId()));
        if (accountId == null || accountId.isEmpty()) {
            accountId = PortfolioHandler.account(client, m);
        }
        PortfolioHandler.GroupedMessage reply = new PortfolioHandler.GroupedMessage(m.type);
        reply.put(OrdersHandler.REQUEST_ID, m.get(OrdersHandler.REQUEST_ID));
        JsonObject account = accountId != null ? client.server.data.account(accountId) : null;
        if (account != null && account.has("currency")) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put(String.valueOf(FieldTags.CURRENCY.getId()), account.get("currency").getAsString());
            row.put(String.valueOf(OrderMessageDialog.BALANCE.getId()), account.get("cash").getAsString());
            row.put(String.valueOf(OrderMessageDialog.RATE_TO_BASE.getId()), "1");
            row.put(String.valueOf(OrderMessageDialog.IS_BASE_CURRENCY.getId()), "1");
            reply.group("C", row);
            // the account's other currencies, each at the last price of its pair with the base currency
            JsonObject other = account.has("otherCash") ? account.getAsJsonObject("otherCash") : new JsonObject();
            for (String currency : other.keySet()) {
                Map<String, String> balance = new LinkedHashMap<>();
                balance.put(String.valueOf(FieldTags.CURRENCY.getId()), currency);
                balance.put(String.valueOf(OrderMessageDialog.BALANCE.getId()), other.get(currency).getAsString());
                balance.put(String.valueOf(OrderMessageDialog.RATE_TO_BASE.getId()), String.valueOf(rate(client.server.data,
                        currency + "." + account.get("currency").getAsString())));
                balance.put(String.valueOf(OrderMessageDialog.IS_BASE_CURRENCY.getId()), "0");
                reply.group("C", balance);
            }
        }
        client.send(reply);
    }

    /** The last price of the cash contract of the pair (EUR.USD), 0 when the data file has none. */
    private static double rate(ServerData data, String pair) {
        for (com.google.gson.JsonElement e : data.root.getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (pair.equals(c.get("symbol").getAsString())) {
                return data.price(c.get("conid").getAsLong()).get("last").getAsDouble();
            }
        }
        return 0;
    }
}
