/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: close-all orders become the stand-in's own orders.
 */
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers the close-all-positions messages ("CP", orders.OrderMessages) that carry the closing
 * orders (one a position) in DATA: "preview" answers one line an order in TEXT and a cost report
 * (COST_REPORT: the commission of the orders); "costReport" answers the cost report; "submit"
 * hands each order to the order handler as a market order of its own and answers the new order
 * ids (ORDER_ID, comma separated) with status Submitted. Every reply carries the request id and
 * the request's kind.
 */
public class CloseAllHandler implements Handler {

    public static final String TYPE_CLOSE_ALL = "CP";
    static final String TEXT = "291";

    public static void register(TradingServer server) {
        server.register(TYPE_CLOSE_ALL, new CloseAllHandler());
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String kind = m.get(OrdersHandler.REQUEST_KIND);
        ServerMessage reply = new ServerMessage(m.type)
                .put(OrdersHandler.REQUEST_ID, m.get(OrdersHandler.REQUEST_ID))
                .put(OrdersHandler.REQUEST_KIND, kind);
        List<ServerMessage> orders = OrdersHandler.attached(m);
        if (orders.isEmpty()) {
            client.send(reply.put(OrdersHandler.ERROR_CODE, "1").put(OrdersHandler.ERROR_TEXT, "No positions to close"));
            return;
        }
        if ("submit".equals(kind)) {
            OrdersHandler handler = (OrdersHandler) client.server.handlers.get(OrdersHandler.TYPE_ORDER);
            List<Long> before = new ArrayList<>(handler.orders.keySet());
            int i = 0;
            for (ServerMessage order : orders) {
                ServerMessage o = new ServerMessage(OrdersHandler.TYPE_ORDER, order.fields);
                o.put(OrdersHandler.ACCOUNT, m.get(OrdersHandler.ACCOUNT));
                o.put(OrdersHandler.ORIGIN, m.get(OrdersHandler.ORIGIN));
                o.put(OrdersHandler.REQUEST_ID, m.get(OrdersHandler.REQUEST_ID) + "." + (i++));
                handler.handle(client, o);
            }
            StringBuilder ids = new StringBuilder();
            for (Long id : handler.orders.keySet()) {
                if (!before.contains(id)) {
                    ids.append(ids.length() > 0 ? "," : "").append(id);
                }
            }
            client.send(reply.put(OrdersHandler.ORDER_ID, ids.toString()).put(OrdersHandler.ORDER_STATUS, OrdersHandler.SUBMITTED));
            return;
        }
        StringBuilder text = new StringBuilder();
        double commission = 0;
        for (ServerMessage order : orders) {
            double qty = Double.parseDouble(order.get(OrdersHandler.QUANTITY));
            commission += Math.max(OrdersHandler.MIN_COMMISSION, qty * OrdersHandler.COMMISSION_PER_SHARE);
            text.append(text.length() > 0 ? "\n" : "")
                    .append("S".equals(order.get(OrdersHandler.SIDE)) ? "SELL " : "BUY ")
                    .append(order.get(OrdersHandler.QUANTITY)).append(' ').append(order.get(OrdersHandler.CONIDEX));
        }
        reply.put(OrdersHandler.COST_REPORT, String.format(Locale.US, "Commission %.2f", commission));
        if ("preview".equals(kind)) {
            reply.put(TEXT, text.toString().replace('\n', ';'));
        }
        client.send(reply);
    }
}
