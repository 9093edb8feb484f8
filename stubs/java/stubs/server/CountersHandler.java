/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it counts the stand-in's own orders.
 */
package stubs.server;

import java.io.IOException;

/**
 * Answers the counters request ("CN", portfolio.CounterRepository): the user's open orders
 * (Submitted or Modified) and trades (Filled orders) of the asked account (all accounts when none
 * is asked), and no in-the-money options (the data file has no options).
 */
public class CountersHandler implements Handler {

    public static final String TYPE_COUNTERS = "CN";
    static final String ORDER_COUNT = "6440";
    static final String TRADE_COUNT = "6441";
    static final String ITM_OPTION_COUNT = "6442";

    public static void register(TradingServer server) {
        server.register(TYPE_COUNTERS, new CountersHandler());
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String account = m.get(OrdersHandler.ACCOUNT);
        OrdersHandler orders = (OrdersHandler) client.server.handlers.get(OrdersHandler.TYPE_ORDER);
        int open = 0;
        int trades = 0;
        synchronized (orders.orders) {
            for (OrdersHandler.StoredOrder o : orders.orders.values()) {
                if (!o.user.equals(client.username) || (account != null && o.account != null && !account.equals(o.account))) {
                    continue;
                }
                if (OrdersHandler.SUBMITTED.equals(o.status) || OrdersHandler.MODIFIED.equals(o.status)) {
                    open++;
                } else if (OrdersHandler.FILLED.equals(o.status)) {
                    trades++;
                }
            }
        }
        client.send(new ServerMessage(m.type)
                .put(OrdersHandler.REQUEST_ID, m.get(OrdersHandler.REQUEST_ID))
                .put(ORDER_COUNT, open)
                .put(TRADE_COUNT, trades)
                .put(ITM_OPTION_COUNT, 0));
    }
}
