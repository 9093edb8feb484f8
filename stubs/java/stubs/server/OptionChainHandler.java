/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it makes up an option chain around the last price of the
 * data file's underlying.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

import app.brarovia.FieldTags;

/**
 * Answers the option chain request of the chain screen: a "C" request (app.contracts.ContractRequest)
 * with SEC_TYPE "OPT" and the underlying's SYMBOL (EXPIRY optional: the first expiry when missing).
 * One reply per strike and right (call, then put), FLAG=1 on all but the last, each with the strike,
 * right, expiry, expiry list, the leg's conidex and a quote (bid, ask, last, change, sizes, delta,
 * gamma, theta) and the underlying price. STRIKES strikes are made, STRIKE_STEP apart, centred on the
 * underlying's last price. The greeks are Black-Scholes' (no interest) from the underlying's last price,
 * its "volatility" and the time from the data file's "pricesAsOf" to the expiry. A leg's conid is
 * (underlying % 10000000) * 100 + 2 * strike index + side (0 call, 1 put), which fits an int as the
 * app's conids do; option(...) makes its contract and
 * price of the first expiry, for the other handlers.
 */
public class OptionChainHandler {

    public static final String SEC_TYPE_OPTION = "OPT";
    public static final String[] EXPIRIES = {"20270115", "20270219", "20270319"};
    public static final int STRIKES = 7;
    public static final double STRIKE_STEP = 5;

    private static String id(FieldTags.TagHandler tag) {
        return tag.getKey();
    }

    /** Whether the "C" request asks an option chain. */
    public static boolean handles(ServerMessage m) {
        return SEC_TYPE_OPTION.equals(m.get(id(FieldTags.SEC_TYPE))) && m.has(id(FieldTags.SYMBOL));
    }

    public static void chain(ClientSession client, ServerData data, ServerMessage m) throws IOException {
        String requestId = m.get(id(FieldTags.REQUEST_ID));
        JsonObject contract = data.contractBySymbol(m.get(id(FieldTags.SYMBOL)));
        JsonObject price = contract == null ? null : data.price(contract.get("conid").getAsLong());
        if (price == null) {
            client.send(new ServerMessage(m.type).put(id(FieldTags.REQUEST_ID), requestId)
                    .put(id(FieldTags.SUCCESS), "0").put(id(FieldTags.ERROR_TEXT), "no options for " + m.get(id(FieldTags.SYMBOL))));
            return;
        }
        String expiry = m.has(id(FieldTags.EXPIRY)) ? m.get(id(FieldTags.EXPIRY)) : EXPIRIES[0];
        int expiryIndex = java.util.Arrays.asList(EXPIRIES).indexOf(expiry);
        double underlying = price.get("last").getAsDouble();
        double first = Math.round(underlying / STRIKE_STEP) * STRIKE_STEP - STRIKE_STEP * (STRIKES / 2);
        long conid = contract.get("conid").getAsLong() % 10000000;
        for (int i = 0; i < STRIKES; i++) {
            double strike = first + i * STRIKE_STEP;
            for (int side = 0; side < 2; side++) {
                boolean call = side == 0;
                double intrinsic = Math.max(0, call ? underlying - strike : strike - underlying);
                double mid = intrinsic + 1.5 + expiryIndex;
                double[] greeks = greeks(data, price, strike, call, expiry);
                boolean last = i == STRIKES - 1 && !call;
                ServerMessage reply = new ServerMessage(m.type)
                        .put(id(FieldTags.REQUEST_ID), requestId)
                        .put(id(FieldTags.SUCCESS), "1")
                        .put(id(FieldTags.SYMBOL), contract.get("symbol").getAsString())
                        .put(id(FieldTags.SEC_TYPE), SEC_TYPE_OPTION)
                        .put(id(FieldTags.EXPIRY), expiry)
                        .put(id(FieldTags.EXPIRY_LIST), String.join(";", EXPIRIES))
                        .put(id(FieldTags.STRIKE), fmt(strike))
                        .put(id(FieldTags.RIGHT), call ? "C" : "P")
                        .put(id(FieldTags.CONID), conid * 100 + i * 2 + side)
                        .put(id(FieldTags.LEG_CONIDEX), (conid * 100 + i * 2 + side) + "@SMART")
                        .put(id(FieldTags.BID), fmt(mid - 0.05))
                        .put(id(FieldTags.ASK), fmt(mid + 0.05))
                        .put(id(FieldTags.LAST), fmt(mid))
                        .put(id(FieldTags.CHANGE), fmt(call ? 0.25 : -0.25))
                        .put(id(FieldTags.BID_SIZE), "10")
                        .put(id(FieldTags.ASK_SIZE), "12")
                        .put(id(FieldTags.DELTA), fmt(greeks[0]))
                        .put(id(FieldTags.GAMMA), fmt(greeks[1]))
                        .put(id(FieldTags.THETA), fmt(greeks[2]))
                        .put(id(FieldTags.UNDERLYING_PRICE), fmt(underlying));
                if (!last) {
                    reply.put(id(FieldTags.FLAG), "1");
                }
                client.send(reply);
            }
        }
    }

    static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** Delta, gamma and theta (a day) of the option. */
    static double[] greeks(ServerData data, JsonObject underlyingPrice, double strike, boolean call, String expiry) {
        double s = underlyingPrice.get("last").getAsDouble();
        double vol = underlyingPrice.get("volatility").getAsDouble();
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
        double t = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(data.root.get("pricesAsOf").getAsString(), f),
                java.time.LocalDate.parse(expiry, f)) / 365.0;
        double d1 = (Math.log(s / strike) + vol * vol / 2 * t) / (vol * Math.sqrt(t));
        double density = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        return new double[] {call ? normal(d1) : normal(d1) - 1, density / (s * vol * Math.sqrt(t)),
                -s * density * vol / (2 * Math.sqrt(t)) / 365};
    }

    /** The standard normal distribution (Abramowitz and Stegun 26.2.17). */
    static double normal(double x) {
        double k = 1 / (1 + 0.2316419 * Math.abs(x));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI)
                * k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
        return x >= 0 ? 1 - tail : tail;
    }

    /**
     * The chain's option of the conid at the first expiry, or null: its contract (symbol, "OPT",
     * strike, right, expiry, description, "underlying" conid) and its quote ("last", "bid", "ask",
     * "close", as the chain prices it) in "price".
     */
    static JsonObject option(ServerData data, long conid) {
        if (conid < 100) {
            return null;
        }
        JsonObject underlying = null;
        for (com.google.gson.JsonElement e : data.root.getAsJsonArray("contracts")) {
            if (e.getAsJsonObject().get("conid").getAsLong() % 10000000 == conid / 100) {
                underlying = e.getAsJsonObject();
            }
        }
        JsonObject price = underlying == null ? null : data.price(underlying.get("conid").getAsLong());
        int index = (int) (conid % 100) / 2;
        if (underlying == null || price == null || !price.has("volatility") || index >= STRIKES) {
            return null;
        }
        boolean call = conid % 2 == 0;
        double last = price.get("last").getAsDouble();
        double strike = Math.round(last / STRIKE_STEP) * STRIKE_STEP - STRIKE_STEP * (STRIKES / 2) + index * STRIKE_STEP;
        double mid = Math.max(0, call ? last - strike : strike - last) + 1.5;
        JsonObject option = new JsonObject();
        option.addProperty("conid", conid);
        option.addProperty("symbol", underlying.get("symbol").getAsString());
        option.addProperty("secType", SEC_TYPE_OPTION);
        option.addProperty("exchange", "SMART");
        option.addProperty("currency", underlying.get("currency").getAsString());
        option.addProperty("description", underlying.get("symbol").getAsString() + " " + EXPIRIES[0] + " "
                + new java.math.BigDecimal(fmt(strike)).stripTrailingZeros().toPlainString() + (call ? " CALL" : " PUT"));
        option.addProperty("strike", strike);
        option.addProperty("right", call ? "C" : "P");
        option.addProperty("expiry", EXPIRIES[0]);
        option.addProperty("underlying", underlying.get("conid").getAsLong());
        JsonObject quote = new JsonObject();
        quote.addProperty("last", Double.parseDouble(fmt(mid)));
        quote.addProperty("bid", Double.parseDouble(fmt(mid - 0.05)));
        quote.addProperty("ask", Double.parseDouble(fmt(mid + 0.05)));
        quote.addProperty("close", Double.parseDouble(fmt(mid - (call ? 0.25 : -0.25))));
        option.add("price", quote);
        return option;
    }
}
