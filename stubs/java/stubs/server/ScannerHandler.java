/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it runs the data file's scanners over the data file's
 * contracts and prices.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import control.AppConfig;

/**
 * Answers "SC" (control.AppConfig.subscribeScanner, marketdata.ScannerRequest): DATA holds the
 * scanner definition {"scanner": code}; the code names one of the data file's screener scanners
 * (a price column, ascending or descending). The reply's DATA lists the contracts with a price, best
 * first, as conid@exchange separated by ';'; an unknown scanner is refused (ERROR_TEXT).
 */
public class ScannerHandler implements Handler {

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        ServerData data = client.server.data;
        ServerMessage reply = new ServerMessage(AppConfig.TYPE_SCANNER).put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()));
        JsonObject scanner = null;
        try {
            String code = JsonParser.parseString(m.get(FieldTags.DATA.getKey())).getAsJsonObject().get("scanner").getAsString();
            scanner = data.root.getAsJsonObject("screeners").getAsJsonObject("scanners").getAsJsonObject(code);
        } catch (RuntimeException e) {
            // no readable definition: refused below
        }
        if (scanner == null) {
            client.send(reply.put(FieldTags.ERROR_TEXT.getKey(), "unknown scanner"));
            return;
        }
        String column = scanner.get("column").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.root.getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (value(data, c, column) != null) {
                found.add(c);
            }
        }
        Comparator<JsonObject> byValue = Comparator.comparingDouble(c -> value(data, c, column));
        found.sort(scanner.get("desc").getAsBoolean() ? byValue.reversed() : byValue);
        StringBuilder conids = new StringBuilder();
        for (JsonObject c : found) {
            conids.append(conids.length() > 0 ? ";" : "").append(new ConidEx(c.get("conid").getAsInt(), c.get("exchange").getAsString()).encode());
        }
        client.send(reply.put(FieldTags.DATA.getKey(), conids.toString()));
    }

    /** The contract's value in the column (price, close or change in %), null without a price. */
    private static Double value(ServerData data, JsonObject contract, String column) {
        JsonObject p = data.price(contract.get("conid").getAsLong());
        if (p == null) {
            return null;
        }
        double last = p.get("last").getAsDouble();
        double close = p.get("close").getAsDouble();
        switch (column) {
            case "price":
                return last;
            case "close":
                return close;
            case "change":
                return close == 0 ? 0 : (last - close) / close * 100;
            default:
                return null;
        }
    }
}
