/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers the book (market depth) request from the prices
 * and the "depth" sizes of the data file and never streams live data.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;

/**
 * Answers the book request (zenralio.shared.activity.alrafen.AlraFenController.TYPE_MARKET_DEPTH)
 * of a contract ("conid@exchange" in CONIDEX): its levels as JSON in DATA,
 * {"bids": [{price, size}], "asks": [{price, size}], "orders": [{id, side, price, size}]}: the
 * levels best first, one tick (OrdersHandler.TICK) apart from the contract's bid and ask, with the
 * sizes of its "depth" entry in the data file, and the user's working limit orders in the contract
 * (those the app placed). A contract without a "depth" entry is refused.
 */
public class MarketDepthHandler implements Handler {

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        long conid = ConidEx.parseConid(m.get(FieldTags.CONIDEX.getKey()));
        ServerMessage reply = new ServerMessage(m.type)
                .put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()));
        JsonObject price = client.server.data.price(conid);
        JsonObject depths = client.server.data.root.getAsJsonObject("depth");
        JsonObject depth = depths == null ? null : depths.getAsJsonObject(String.valueOf(conid));
        if (price == null || depth == null) {
            client.send(reply.put(FieldTags.ERROR_TEXT.getKey(), "no market depth for " + conid));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("bids", levels(price.get("bid").getAsBigDecimal(), OrdersHandler.TICK.negate(), depth.getAsJsonArray("bidSizes")));
        answer.add("asks", levels(price.get("ask").getAsBigDecimal(), OrdersHandler.TICK, depth.getAsJsonArray("askSizes")));
        answer.add("orders", workingOrders(client, conid));
        client.send(reply.put(FieldTags.DATA.getKey(), answer.toString()));
    }

    /** The user's working limit orders in the contract: {id, side, price, size}. */
    private static JsonArray workingOrders(ClientSession client, long conid) {
        JsonArray out = new JsonArray();
        OrdersHandler orders = (OrdersHandler) client.server.handlers.get(OrdersHandler.TYPE_ORDER);
        for (OrdersHandler.StoredOrder o : orders.ordersOf(client.username)) {
            boolean working = OrdersHandler.SUBMITTED.equals(o.status) || OrdersHandler.MODIFIED.equals(o.status);
            if (working && o.limitPrice != null && o.conidEx != null && ConidEx.parseConid(o.conidEx) == conid) {
                JsonObject order = new JsonObject();
                order.addProperty("id", o.id);
                order.addProperty("side", o.side);
                order.addProperty("price", BigDecimal.valueOf(o.limitPrice).toPlainString());
                order.addProperty("size", o.quantity);
                out.add(order);
            }
        }
        return out;
    }

    /** One level per size, the first at best, each next one step further. */
    private static JsonArray levels(BigDecimal best, BigDecimal step, JsonArray sizes) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < sizes.size(); i++) {
            JsonObject level = new JsonObject();
            level.addProperty("price", best.add(step.multiply(BigDecimal.valueOf(i))).toPlainString());
            level.addProperty("size", sizes.get(i).getAsLong());
            out.add(level);
        }
        return out;
    }
}
