/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers market-data requests from the prices of the data
 * file and never streams live data.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import mktdata.MarketRequest;

/**
 * Answers "M", the market-data subscription of a record (control.AppConfig.requestSubscriptions):
 * one full snapshot of the contract's type, name, last, bid and ask prices, with the record's server id
 * so the app hands it to the record.
 */
public class MarketDataHandler implements Handler {

    public static void register(TradingServer server) {
        server.register(MarketRequest.MESSAGE_TYPE, new MarketDataHandler());
    }

    private static String id(FieldTags.TagHandler tag) {
        return tag.getKey();
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String serverId = m.get(id(FieldTags.SERVER_ID));
        ConidEx conidEx = new ConidEx(m.get(id(FieldTags.CONIDEX)));
        ServerMessage reply = new ServerMessage(MarketRequest.MESSAGE_TYPE).put(id(FieldTags.SERVER_ID), serverId);
        JsonObject contract = client.server.data.contract(conidEx.conid());
        JsonObject price = client.server.data.price(conidEx.conid());
        if (contract == null || price == null) {
            client.send(reply.put(id(FieldTags.ERROR_TEXT), "no market data for " + conidEx));
            return;
        }
        reply.put(id(FieldTags.FULL_SNAPSHOT), "1")
                .put(id(FieldTags.CONID), conidEx.conid())
                .put(id(FieldTags.SYMBOL), contract.get("symbol").getAsString())
                .put(id(FieldTags.SEC_TYPE), contract.get("secType").getAsString())
                .put(id(FieldTags.COMPANY_NAME), contract.get("description").getAsString())
                .put(id(FieldTags.LAST), price.get("last").getAsString())
                .put(id(FieldTags.BID), price.get("bid").getAsString())
                .put(id(FieldTags.ASK), price.get("ask").getAsString());
        if (contract.has("futuresExchanges")) {
            // a futures contract: the exchanges of its futures (";"-separated) and its front contract
            reply.put(id(FieldTags.PRIMARY_MARKET), contract.get("futuresExchanges").getAsString())
                    .put(id(FieldTags.PRICE_STRING), contract.get("frontConid").getAsString());
        }
        if (contract.has("exchangeMap")) {
            // exchange specific sections (e.g. "ASX=ASX") and the data they show ("label=value" pairs)
            reply.put(id(FieldTags.EXCHANGE_MAP), contract.get("exchangeMap").getAsString());
        }
        if (contract.has("asxData")) {
            reply.put(id(FieldTags.ASX_DATA), contract.get("asxData").getAsString());
        }
        if (contract.has("quoteInfoKeys")) {
            // the quote-info keys of the contract (","-separated), described by the quote_info descriptor
            reply.put(id(FieldTags.QUOTE_INFO_SECTIONS), contract.get("quoteInfoKeys").getAsString());
        }
        if (contract.has("daysToLastTradingDay")) {
            // the calendar days left to the contract's last trading day (the details' option exercise section)
            reply.put(id(FieldTags.CRYPTO_PRICE_KEY), contract.get("daysToLastTradingDay").getAsString());
        }
        String account = PortfolioHandler.account(client, m);
        for (com.google.gson.JsonElement e : client.server.data.positions(account)) {
            JsonObject position = e.getAsJsonObject();
            if (position.get("conid").getAsLong() == conidEx.conid()) {
                // the account's position in the contract: the record's portfolio data (its quantity)
                reply.put(id(FieldTags.PORTFOLIO_DATA), id(FieldTags.QUANTITY) + "=" + position.get("position").getAsString());
            }
        }
        client.send(reply);
    }
}
