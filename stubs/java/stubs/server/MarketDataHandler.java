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
 * one full snapshot of the contract's type, name, primary exchange, last, bid and ask prices, change (an option's greeks too), with the record's server id
 * so the app hands it to the record.
 */
public class MarketDataHandler implements Handler {

    public static void register(TradingServer server) {
        server.register(MarketRequest.MESSAGE_TYPE, new MarketDataHandler());
    }

    private static String id(FieldTags.TagHandler tag) {
        return tag.getKey();
    }

    private static void sendPortfolioField(ClientSession client, String serverId, FieldTags.TagHandler tag, double value) throws IOException {
        client.send(new ServerMessage(MarketRequest.MESSAGE_TYPE).put(id(FieldTags.SERVER_ID), serverId)
                .put(id(FieldTags.PORTFOLIO_DATA), id(tag) + "=" + String.format(java.util.Locale.US, "%.2f", value)));
    }

    /**
     * A combination (app.contracts2.ConidEx's legs): its legs' symbol, the type BAG, a description naming it, the legs described as the ticket
     * lists them ("+1 description;-1 description", utils.LegsUtils), and its prices summed from the legs' by their ratios
     * (the bid sells the bought legs at their bids and buys the sold ones at their asks).
     */
    static ServerMessage combination(ServerData data, ConidEx conidEx, ServerMessage reply) {
        StringBuilder legs = new StringBuilder();
        double bid = 0;
        double ask = 0;
        double last = 0;
        String symbol = null;
        for (ConidEx.Leg leg : conidEx.getLegs()) {
            JsonObject contract = data.contract(leg.conid());
            JsonObject price = data.price(leg.conid());
            if (contract == null || price == null) {
                return reply.put(id(FieldTags.ERROR_TEXT), "no market data for " + conidEx);
            }
            symbol = symbol == null ? contract.get("symbol").getAsString() : symbol;
            legs.append(legs.length() == 0 ? "" : ";").append(leg.ratio() > 0 ? "+" : "").append(leg.ratio()).append(' ')
                    .append(contract.get("description").getAsString());
            bid += leg.ratio() * price.get(leg.ratio() > 0 ? "bid" : "ask").getAsDouble();
            ask += leg.ratio() * price.get(leg.ratio() > 0 ? "ask" : "bid").getAsDouble();
            last += leg.ratio() * price.get("last").getAsDouble();
        }
        return reply.put(id(FieldTags.FULL_SNAPSHOT), "1").put(id(FieldTags.SYMBOL), symbol).put(id(FieldTags.SEC_TYPE), "BAG")
                .put(id(FieldTags.TRADE_FLAG), "1").put(id(FieldTags.DESCRIPTION), symbol + " combination").put(id(FieldTags.LEGS), legs.toString())
                .put(id(FieldTags.BID), OptionChainHandler.fmt(bid)).put(id(FieldTags.ASK), OptionChainHandler.fmt(ask))
                .put(id(FieldTags.LAST), OptionChainHandler.fmt(last));
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String serverId = m.get(id(FieldTags.SERVER_ID));
        ConidEx conidEx = new ConidEx(m.get(id(FieldTags.CONIDEX)));
        ServerMessage reply = new ServerMessage(MarketRequest.MESSAGE_TYPE).put(id(FieldTags.SERVER_ID), serverId);
        if (conidEx.isCombo()) {
            client.send(combination(client.server.data, conidEx, reply));
            return;
        }
        JsonObject contract = client.server.data.contract(conidEx.conid());
        JsonObject price = client.server.data.price(conidEx.conid());
        if (contract == null || price == null) {
            client.send(reply.put(id(FieldTags.ERROR_TEXT), "no market data for " + conidEx));
            return;
        }
        reply.put(id(FieldTags.FULL_SNAPSHOT), "1")
                .put(id(FieldTags.CONID), conidEx.conid())
                .put(id(FieldTags.SYMBOL), contract.get("symbol").getAsString())
                // the underlying's symbol: the contract's own for a contract of the data file that names none
                .put(id(FieldTags.UNDERLYING), (contract.has("underlying") ? contract.get("underlying") : contract.get("symbol")).getAsString())
                .put(id(FieldTags.PRIMARY_EXCHANGE), contract.get("exchange").getAsString())
                .put(id(FieldTags.SEC_TYPE), contract.get("secType").getAsString())
                .put(id(FieldTags.COMPANY_NAME), contract.get("description").getAsString())
                .put(id(FieldTags.LAST), price.get("last").getAsString())
                .put(id(FieldTags.BID), price.get("bid").getAsString())
                .put(id(FieldTags.ASK), price.get("ask").getAsString())
                // the change: the last price against the close of the day before
                .put(id(FieldTags.CHANGE), String.format(java.util.Locale.US, "%.2f", price.get("last").getAsDouble() - price.get("close").getAsDouble()))
                // the mark price (what positions are valued at): the stand-in marks at the last price
                .put(id(portfolio.PortfolioPosition.MARK_PRICE), price.get("last").getAsString());
        if (contract.has("futuresExchanges")) {
            // a futures contract: the exchanges of its futures (";"-separated) and its front contract
            reply.put(id(FieldTags.PRIMARY_MARKET), contract.get("futuresExchanges").getAsString())
                    .put(id(FieldTags.PRICE_STRING), contract.get("frontConid").getAsString());
        }
        if (contract.has("strike")) {
            // an option of a chain: its greeks, and its underlying (the record the option's screens follow)
            double[] greeks = OptionChainHandler.greeks(client.server.data, client.server.data.price(contract.get("underlying").getAsLong()),
                    contract.get("strike").getAsDouble(), "C".equals(contract.get("right").getAsString()), contract.get("expiry").getAsString());
            // and its description, the title of its ticket (control.Record.getDescriptionText)
            reply.put(id(FieldTags.DESCRIPTION), contract.get("description").getAsString());
            reply.put(id(FieldTags.DELTA), OptionChainHandler.fmt(greeks[0]))
                    .put(id(FieldTags.GAMMA), OptionChainHandler.fmt(greeks[1]))
                    .put(id(FieldTags.THETA), OptionChainHandler.fmt(greeks[2]))
                    .put(id(FieldTags.PRICE_STRING), contract.get("underlying").getAsString() + "@SMART");
        }
        if (contract.has("exchangeMap")) {
            // exchange specific sections (e.g. "ASX=ASX") and the data they show ("label=value" pairs)
            reply.put(id(FieldTags.EXCHANGE_MAP), contract.get("exchangeMap").getAsString());
        }
        if (contract.has("asxData")) {
            reply.put(id(FieldTags.ASX_DATA), contract.get("asxData").getAsString());
        }
        if (contract.has("widgets")) {
            // the widgets of the contract's web section page ("widgets" of the contract details' mono section)
            reply.put(id(FieldTags.SIZE_STRING), contract.get("widgets").getAsString());
        }
        if (contract.has("quoteInfoKeys")) {
            // the quote-info keys of the contract (","-separated), described by the quote_info descriptor
            reply.put(id(FieldTags.QUOTE_INFO_SECTIONS), contract.get("quoteInfoKeys").getAsString());
        }
        if (contract.has("marketData")) {
            // the contract's market data kind (control.MktDataAvailability's code, e.g. "D" delayed), the
            // label of the ticket's market-data bar and the market data upgrade's parameters
            reply.put(id(FieldTags.MARKET_DATA_AVAILABILITY), contract.get("marketData").getAsString())
                    .put(id(FieldTags.MARKET_DATA_LABEL), contract.get("marketDataLabel").getAsString())
                    .put(id(FieldTags.SECONDARY_LABEL), contract.get("marketDataUpgrade").getAsString());
        }
        com.google.gson.JsonObject depth = client.server.data.root.getAsJsonObject("depth");
        if (depth != null && depth.has(String.valueOf(conidEx.conid()))) {
            // the contract has a book (MarketDepthHandler): its availability carries the book's
            // code ("B", control.MktDataAvailability.BID_ONLY), which the book trader search asks for
            reply.put(id(FieldTags.MARKET_DATA_AVAILABILITY), "B");
        }
        if (contract.has("daysToLastTradingDay")) {
            // the calendar days left to the contract's last trading day (the details' option exercise section)
            reply.put(id(FieldTags.CRYPTO_PRICE_KEY), contract.get("daysToLastTradingDay").getAsString());
        }
        String account = PortfolioHandler.account(client, m);
        JsonObject held = null;
        for (com.google.gson.JsonElement e : client.server.data.positions(account)) {
            JsonObject position = e.getAsJsonObject();
            if (position.get("conid").getAsLong() == conidEx.conid()) {
                // the account's position in the contract: the record's portfolio data (its quantity)
                reply.put(id(FieldTags.PORTFOLIO_DATA), id(FieldTags.QUANTITY) + "=" + position.get("position").getAsString())
                        // and the position column's field of the quote
                        .put(id(FieldTags.POSITION), position.get("position").getAsString());
                held = position;
            }
        }
        client.send(reply);
        if (held != null && held.has("avgCost")) {
            // the position's values follow, one portfolio field an update (the portfolio data holds one
            // tag=value; the record keeps the fields sent before): average cost, market value at the
            // last price, unrealized P&L against the average cost and in percent of the cost, daily P&L against the close
            double size = held.get("position").getAsDouble();
            double avg = held.get("avgCost").getAsDouble();
            double last = price.get("last").getAsDouble();
            sendPortfolioField(client, serverId, portfolio.PortfolioPosition.AVG_COST, avg);
            sendPortfolioField(client, serverId, portfolio.PortfolioPosition.MARKET_VALUE, size * last);
            sendPortfolioField(client, serverId, portfolio.PortfolioPosition.UNREALIZED_PNL, size * (last - avg));
            sendPortfolioField(client, serverId, portfolio.PortfolioPosition.PNL_PERCENT, PortfolioHandler.pnlPercent(size * (last - avg), size * avg));
            sendPortfolioField(client, serverId, portfolio.PortfolioPosition.DAILY_PNL, size * (last - price.get("close").getAsDouble()));
        }
    }
}
