/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it has no stored price history and makes one up from the
 * previous close and the last price of the data file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import zenralio.shared.chart.ChartUtils;

/**
 * Answers the chart's price history request ("CH", zenralio.shared.chart.ChartUtils.historyRequest):
 * CONIDEX and the period in CHART_PERIODS (1D, 5D, 1M, 1Y). The history runs from the contract's
 * previous close to its last price, with a swing that depends on the contract, one bar per step
 * of the period; DATA is {"period": p, "bars": [[time, open, high, low, close], ...]}, times in
 * epoch seconds, the last bar ending now. An unknown contract or period gets an error.
 */
public class ChartHistoryHandler implements Handler {

    public static void register(TradingServer server) {
        server.register(ChartUtils.HISTORY_REQUEST_TYPE, new ChartHistoryHandler());
    }

    private static String id(FieldTags.TagHandler tag) {
        return tag.getKey();
    }

    /** Bars of a period and the seconds of one bar; null for an unknown period. */
    static int[] barsOf(String period) {
        switch (period == null ? ChartUtils.DEFAULT_PERIOD : period) {
            case "1D": return new int[]{78, 300};
            case "5D": return new int[]{65, 1800};
            case "1M": return new int[]{22, 86400};
            case "1Y": return new int[]{52, 7 * 86400};
            default: return null;
        }
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String requestId = m.get(id(FieldTags.REQUEST_ID));
        String period = m.has(id(FieldTags.CHART_PERIODS)) ? m.get(id(FieldTags.CHART_PERIODS)) : ChartUtils.DEFAULT_PERIOD;
        ServerMessage reply = new ServerMessage(m.type).put(id(FieldTags.REQUEST_ID), requestId);
        long conid = m.has(id(FieldTags.CONIDEX)) ? new ConidEx(m.get(id(FieldTags.CONIDEX))).conid() : 0;
        JsonObject price = client.server.data.price(conid);
        int[] bars = barsOf(period);
        if (price == null || bars == null) {
            client.send(reply.put(id(FieldTags.ERROR_TEXT), price == null ? "no price history for " + m.get(id(FieldTags.CONIDEX)) : "unknown period " + period));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("period", period);
        data.add("bars", history(price.get("close").getAsDouble(), price.get("last").getAsDouble(), conid,
                bars[0], bars[1], client.server.clock.getAsLong() / 1000));
        client.send(reply.put(id(FieldTags.SUCCESS), "1").put(id(FieldTags.DATA), data.toString()));
    }

    /** count bars of size seconds from close to last, the last one starting at or before now. */
    static JsonArray history(double close, double last, long conid, int count, int seconds, long now) {
        double swing = Math.abs(last - close) / 2 + last * 0.002;
        double phase = conid % 7;
        long start = (now / seconds) * seconds - (long) (count - 1) * seconds;
        JsonArray result = new JsonArray();
        double open = close;
        for (int i = 0; i < count; i++) {
            double t = count > 1 ? (double) i / (count - 1) : 1;
            // the swing fades out at both ends: the first bar opens at the close, the last closes at the last price
            double c = close + (last - close) * t + swing * Math.sin(t * Math.PI) * Math.sin(i * 0.7 + phase);
            double high = Math.max(open, c) + swing * 0.1;
            double low = Math.min(open, c) - swing * 0.1;
            JsonArray bar = new JsonArray();
            bar.add(start + (long) i * seconds);
            bar.add(round(open));
            bar.add(round(high));
            bar.add(round(low));
            bar.add(round(c));
            result.add(bar);
            open = c;
        }
        return result;
    }

    private static double round(double v) {
        return Math.round(v * 10000) / 10000.0;
    }
}
