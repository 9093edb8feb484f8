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
 */
public class OrderStatusHandler implements Handler {

    public static final String TYPE_ORDER_STATUS = "OQ";
    static final String PARENT_ORDER_ID = "6452";

    public static void register(TradingServer server) {
        server.register(TYPE_ORDER_STATUS, new OrderStatusHandler());
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        ServerMessage reply = new ServerMessage(m.type).put(OrdersHandler.REQUEST_ID, m.get(OrdersHandler.REQUEST_ID));
        OrdersHandler orders = (OrdersHandler) client.server.handlers.get(OrdersHandler.TYPE_ORDER);
        OrdersHandler.StoredOrder o = null;
        synchronized (orders.orders) {
            for (OrdersHandler.StoredOrder s : orders.ordersOf(client.username)) {
                if (String.valueOf(s.id).equals(m.get(OrdersHandler.ORDER_ID))) {
                    o = s;
                }
            }
            if (o == null) {
                reply.put(OrdersHandler.ERROR_CODE, 201).put(OrdersHandler.ERROR_TEXT, "Order not found");
            } else {
                reply.put(OrdersHandler.ORDER_ID, o.id).put(OrdersHandler.ORDER_STATUS, o.status)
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
        client.send(reply);
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
