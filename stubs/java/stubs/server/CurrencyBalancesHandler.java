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
 * base currency and whether it is the base currency. The data file keeps one cash balance an
 * account, in the account's currency.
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
        }
        client.send(reply);
    }
}
