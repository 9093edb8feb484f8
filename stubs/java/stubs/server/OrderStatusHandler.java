/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it reports the orders that the app sent to this stand-in
 * (kept by OrdersHandler).
 */
package stubs.server;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Answers "OQ" (orders.OrderStatusRecord): the current data of one order of the user (order id in
 * 181), as the status message of that order, or a rejection (72/74) for an order it does not know.
 * The app keeps listening: when a later order request changes the order, its data is sent again.
 */
public class OrderStatusHandler implements Handler {

    public static final String TYPE_ORDER_STATUS = "OQ";
    static final String PARENT_ORDER_ID = "6452";

    public static void register(TradingServer server) {
        server.register(TYPE_ORDER_STATUS, new OrderStatusHandler());
    }

    /** The status requests the app keeps listening to: client, request id, order id and the data last sent. */
    private final java.util.List<Object[]> m_followed = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        ServerMessage reply = status(client, m.type, m.get(OrdersHandler.REQUEST_ID), m.get(OrdersHandler.ORDER_ID));
        if (!reply.has(OrdersHandler.ERROR_CODE)) {
            m_followed.add(new Object[] {client, m.get(OrdersHandler.REQUEST_ID), m.get(OrdersHandler.ORDER_ID), reply.fields.toString()});
        }
        client.send(reply);
    }

    /** After an order request of the client: a followed order whose data changed (cancelled, modified) is sent again. */
    static void sendChanges(ClientSession client) throws IOException {
        OrderStatusHandler handler = (OrderStatusHandler) client.server.handlers.get(TYPE_ORDER_STATUS);
        for (Object[] followed : handler != null ? handler.m_followed : new java.util.ArrayList<Object[]>()) {
            ServerMessage reply = followed[0] == client ? handler.status(client, TYPE_ORDER_STATUS, (String) followed[1], (String) followed[2]) : null;
            if (reply != null && !reply.fields.toString().equals(followed[3])) {
                followed[3] = reply.fields.toString();
                client.send(reply);
            }
        }
    }

    private ServerMessage status(ClientSession client, String type, String requestId, String orderId) {
        ServerMessage reply = new ServerMessage(type).put(OrdersHandler.REQUEST_ID, requestId);
        OrdersHandler orders = (OrdersHandler) client.server.handlers.get(OrdersHandler.TYPE_ORDER);
        OrdersHandler.StoredOrder o = null;
        synchronized (orders.orders) {
            for (OrdersHandler.StoredOrder s : orders.ordersOf(client.username)) {
                if (String.valueOf(s.id).equals(orderId)) {
                    o = s;
                }
            }
            if (o == null) {
                reply.put(OrdersHandler.ERROR_CODE, 201).put(OrdersHandler.ERROR_TEXT, "Order not found");
            } else {
                // FLAG (98): more answers of the request follow (the order's later changes)
                reply.put("98", "1").put(OrdersHandler.ORDER_ID, o.id).put(OrdersHandler.ORDER_STATUS, o.status)
                        .put(OrdersHandler.ACCOUNT, o.account).put(OrdersHandler.CONIDEX, o.conidEx)
                        .put(OrdersHandler.SIDE, o.side).put(OrdersHandler.QUANTITY, plain(o.quantity))
                        .put(OrdersHandler.ORDER_TYPE, o.type).put(OrdersHandler.TIFS, o.tif)
                        .put(OrdersHandler.OCA_GROUP, o.ocaGroup).put(PARENT_ORDER_ID, o.parentId);
                if (o.limitPrice != null) {
                    reply.put(OrdersHandler.LIMIT_PRICE, plain(o.limitPrice));
                }
                if (o.stopPrice != null) {
                    reply.put(OrdersHandler.STOP_PRICE, plain(o.stopPrice));
                }
            }
        }
        return reply;
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
