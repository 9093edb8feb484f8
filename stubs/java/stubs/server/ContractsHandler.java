/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers contract requests from the contracts, prices and
 * positions of the data file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;

/**
 * Answers the contract requests of the details screens:
 * "C" (control.AppConfig.requestContract/requestContractDetails): the contract's details;
 * "cc" (clarification.ClarificationRequest): a plain text about the contract;
 * "dp" (app.contracts2.TextBlockMessage, the P&L computation of a position): the lines of the
 * computation, from the position of the account and the contract's price;
 * "qi" (app.contracts2.ScopedMessage, the quote-info placeholders of a contract): for each asked
 * key that names a field of the contract in the data file, that field's value.
 * Every reply carries the request id of the request.
 */
public class ContractsHandler implements Handler {

    public static final String TYPE_CONTRACT = "C";
    public static final String TYPE_CLARIFICATION = "cc";
    public static final String TYPE_PNL_COMPUTATION = "dp";
    public static final String TYPE_QUOTE_INFO = "qi";

    public static void register(TradingServer server) {
        ContractsHandler h = new ContractsHandler();
        server.register(TYPE_CONTRACT, h);
        server.register(TYPE_CLARIFICATION, h);
        server.register(TYPE_PNL_COMPUTATION, h);
        server.register(TYPE_QUOTE_INFO, h);
    }

    private static String id(FieldTags.TagHandler tag) {
        return tag.getKey();
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        ServerMessage reply = new ServerMessage(m.type).put(id(FieldTags.REQUEST_ID), m.get(id(FieldTags.REQUEST_ID)));
        ServerData data = client.server.data;
        if (TYPE_CONTRACT.equals(m.type) && OptionChainHandler.handles(m)) { OptionChainHandler.chain(client, data, m); return; }
        if (TYPE_CONTRACT.equals(m.type)) {
            contract(data, m, reply);
        } else if (TYPE_CLARIFICATION.equals(m.type)) {
            clarification(data, m, reply);
        } else if (TYPE_QUOTE_INFO.equals(m.type)) {
            quoteInfo(data, m, reply);
        } else {
            pnl(client, data, m, reply);
        }
        client.send(reply);
    }

    /** The conid of a conid or "conid@exchange" text; -1 when there is none. */
    static long conidOf(String text) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        try {
            return new ConidEx(text).conid();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static void contract(ServerData data, ServerMessage m, ServerMessage reply) {
        String key = m.get(id(FieldTags.CONIDEX));
        JsonObject c = data.contract(conidOf(key));
        if (c == null && m.has(id(FieldTags.SYMBOL))) {
            c = data.contractBySymbol(m.get(id(FieldTags.SYMBOL)));
        }
        if (c == null) {
            reply.put(id(FieldTags.TEXT), "unknown contract " + key);
            return;
        }
        String exchange = c.get("exchange").getAsString();
        reply.put(id(FieldTags.SUCCESS), "1")
                .put(id(FieldTags.CONID), c.get("conid").getAsLong())
                .put(id(FieldTags.CONIDEX), c.get("conid").getAsLong() + "@" + exchange)
                .put(id(FieldTags.SYMBOL), c.get("symbol").getAsString())
                .put(id(FieldTags.SEC_TYPE), c.get("secType").getAsString())
                .put(id(FieldTags.COMPANY_NAME), c.get("description").getAsString())
                .put(id(FieldTags.DESCRIPTION), c.get("symbol").getAsString())
                .put(id(FieldTags.LISTING_EXCHANGE), exchange)
                .put(id(FieldTags.EXCHANGE), exchange)
                .put(id(FieldTags.CURRENCY), c.get("currency").getAsString());
    }

    /** The clarification of a contract says what it is, where it trades and in which currency. */
    static void clarification(ServerData data, ServerMessage m, ServerMessage reply) {
        String conid = m.get(id(FieldTags.CONID));
        JsonObject c = data.contract(conidOf(conid));
        if (c == null) {
            reply.put(id(FieldTags.ERROR_TEXT), "unknown contract " + conid);
            return;
        }
        reply.put(id(FieldTags.CONID), conid)
                .put(id(FieldTags.CLARIFICATION), c.get("description").getAsString() + " (" + c.get("symbol").getAsString() + ", "
                        + c.get("secType").getAsString() + ") trades on " + c.get("exchange").getAsString() + " in "
                        + c.get("currency").getAsString() + ".");
    }

    /** The placeholders (JSON in DATA) of the keys in BODY (";"-separated) for the contract in TITLE. */
    static void quoteInfo(ServerData data, ServerMessage m, ServerMessage reply) {
        String conid = m.get(id(FieldTags.TITLE));
        JsonObject c = data.contract(conidOf(conid));
        if (c == null) {
            reply.put(id(FieldTags.ERROR_TEXT), "unknown contract " + conid);
            return;
        }
        JsonObject placeholders = new JsonObject();
        String keys = m.get(id(FieldTags.BODY));
        if (keys != null) {
            for (String key : keys.split(";")) {
                if (c.has(key)) {
                    placeholders.add(key, c.get(key));
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("placeholders", placeholders);
        reply.put(id(FieldTags.DATA), body.toString());
    }

    /**
     * The P&L computation of the position of the account (FOOTER; the session's account or the
     * user's first account when absent) in the contract (TITLE): position, average cost, last
     * price, market value, unrealized P&L = position x (last - average cost) and daily P&L =
     * position x (last - close).
     */
    static void pnl(ClientSession client, ServerData data, ServerMessage m, ServerMessage reply) {
        long conid = conidOf(m.get(id(FieldTags.TITLE)));
        String account = m.get(id(FieldTags.FOOTER));
        if (account == null || account.isEmpty()) {
            account = client.account;
        }
        if (account == null && client.username != null) {
            List<String> accounts = data.accounts(client.username, client.paper);
            account = accounts.isEmpty() ? null : accounts.get(0);
        }
        JsonObject position = null;
        if (account != null) {
            for (JsonElement e : data.positions(account)) {
                if (e.getAsJsonObject().get("conid").getAsLong() == conid) {
                    position = e.getAsJsonObject();
                }
            }
        }
        JsonObject price = data.price(conid);
        if (position == null || price == null) {
            reply.put(id(FieldTags.TEXT), "no position in " + conid);
            return;
        }
        double qty = position.get("position").getAsDouble();
        double avgCost = position.get("avgCost").getAsDouble();
        double last = price.get("last").getAsDouble();
        double close = price.get("close").getAsDouble();
        JsonArray lines = new JsonArray();
        lines.add(line("Position", number(qty), null));
        lines.add(line("Average cost", number(avgCost), null));
        lines.add(line("Last", number(last), null));
        lines.add(line("Market value", number(qty * last), null));
        lines.add(line("Unrealized P&L", number(qty * (last - avgCost)), "bold"));
        lines.add(line("Daily P&L", number(qty * (last - close)), "bold"));
        JsonObject body = new JsonObject();
        body.add("data", lines);
        reply.put(id(FieldTags.SUCCESS), "1").put(id(FieldTags.DATA), body.toString());
    }

    static JsonObject line(String name, String value, String style) {
        JsonObject o = new JsonObject();
        o.addProperty("N", name);
        o.addProperty("V", value);
        if (style != null) {
            o.addProperty("S", style);
        }
        return o;
    }

    static String number(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
