/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It keeps the users' price alerts in memory; it never watches prices.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.brarovia.FieldTags;

/**
 * Answers the alert requests ("AL", MtaSubscription): a new alert (CONIDEX, SYMBOL: its contract;
 * LIMIT_PRICE: the price at or above which it fires) is kept for the user when its contract is one
 * of the data file and its price is above zero; every answer lists the user's alerts in DATA
 * ({"alerts": [{"contract", "conidex", "price"}]}). A refused alert gets ERROR_TEXT.
 */
public class AlertsHandler implements Handler {

    public final Map<String, List<JsonObject>> alerts = new ConcurrentHashMap<>();

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        List<JsonObject> list = alerts.computeIfAbsent(client.username, k -> new CopyOnWriteArrayList<>());
        ServerMessage reply = new ServerMessage(m.type).put(OrdersHandler.REQUEST_ID, m.get(OrdersHandler.REQUEST_ID));
        String conidex = m.get(FieldTags.CONIDEX.getKey());
        if (conidex != null) {
            double price;
            try {
                price = Double.parseDouble(m.get(FieldTags.LIMIT_PRICE.getKey()));
            } catch (RuntimeException e) {
                price = 0;
            }
            if (OrdersHandler.contract(client.server.data, conidex) == null || !(price > 0)) {
                client.send(reply.put(FieldTags.ERROR_TEXT.getKey(), "The alert needs a known contract and a price above zero."));
                return;
            }
            JsonObject alert = new JsonObject();
            alert.addProperty("contract", m.get(FieldTags.SYMBOL.getKey()));
            alert.addProperty("conidex", conidex);
            alert.addProperty("price", price);
            list.add(alert);
        }
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        JsonObject data = new JsonObject();
        data.add("alerts", a);
        client.send(reply.put(FieldTags.DATA.getKey(), data.toString()));
    }
}
