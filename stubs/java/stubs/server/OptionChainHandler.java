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
 * underlying's last price.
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
        long conid = contract.get("conid").getAsLong();
        for (int i = 0; i < STRIKES; i++) {
            double strike = first + i * STRIKE_STEP;
            for (int side = 0; side < 2; side++) {
                boolean call = side == 0;
                double intrinsic = Math.max(0, call ? underlying - strike : strike - underlying);
                double mid = intrinsic + 1.5 + expiryIndex;
                double delta = call ? (strike < underlying ? 0.7 : 0.3) : (strike > underlying ? -0.7 : -0.3);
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
                        .put(id(FieldTags.DELTA), fmt(delta))
                        .put(id(FieldTags.GAMMA), "0.02")
                        .put(id(FieldTags.THETA), "-0.05")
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
}
