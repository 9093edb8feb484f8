/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it reports the orders that the app sent to this stand-in
 * (kept by OrdersHandler) and the fills of those orders.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the live orders feed ("LO", ordertable.LiveOrdersTable) and the trades feed ("TR"): the
 * user's orders of the asked account (all accounts when none is asked) and contract (tag 33, all
 * when none), newest first, as a JSON array in DATA with one object of tag/value pairs an order.
 * The orders feed lists every order with its status; the trades feed lists the filled ones, each
 * with its execution (id, time, price = the ask for a buy and the bid for a sell when it filled),
 * only those executed in the asked time range (START_TIME/END_TIME, when given), and the realized
 * P&L of the part of the fill that closes the account's position of the data file (sell against a
 * long position: (price - average cost) x closed quantity; buy against a short: the reverse).
 * A trade's details ("TD", AppConfig.requestTradeDetails) are the trades feed's row of the
 * execution whose id the request names (ORIGIN_ID), alone in the array.
 */
public class OrdersTradesFeedHandler implements Handler {

    public static final String TYPE_LIVE_ORDERS = "LO";
    public static final String TYPE_TRADES = "TR";
    public static final String TYPE_TRADE_DETAILS = "TD";
    static final String ORIGIN_ID = "187";

    static final String SYMBOL = "288";
    static final String SEC_TYPE = "248";
    static final String LOCAL_SYMBOL = "139";
    static final String LAST = "126";
    static final String FILLED = "6450";
    static final String FILL_PRICE = "6451";
    static final String PARENT_ORDER_ID = "6452";
    static final String EXEC_TIME = "6453";
    static final String EXEC_ID = "6454";
    static final String REALIZED_PNL = "6414";
    /** Optional trade-feed range (epoch millis, both ends included): START_TIME and END_TIME. */
    static final String START_TIME = "267";
    static final String END_TIME = "71";

    /** Fill price and time of each filled order, fixed when the order is first reported filled. */
    private final Map<Long, Object[]> m_fills = new ConcurrentHashMap<>();

    public static void register(TradingServer server) {
        OrdersTradesFeedHandler h = new OrdersTradesFeedHandler();
        server.register(TYPE_LIVE_ORDERS, h);
        server.register(TYPE_TRADES, h);
        server.register(TYPE_TRADE_DETAILS, h);
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        OrdersHandler orders = (OrdersHandler) client.server.handlers.get(OrdersHandler.TYPE_ORDER);
        String account = m.get(OrdersHandler.ACCOUNT);
        String conidEx = m.get(OrdersHandler.CONIDEX);
        String execId = TYPE_TRADE_DETAILS.equals(m.type) ? String.valueOf(m.get(ORIGIN_ID)) : null;
        boolean tradesOnly = TYPE_TRADES.equals(m.type) || execId != null;
        JsonArray list = new JsonArray();
        java.util.List<OrdersHandler.StoredOrder> all = orders.ordersOf(client.username);
        for (int i = all.size() - 1; i >= 0; i--) {
            OrdersHandler.StoredOrder o = all.get(i);
            if ((account != null && o.account != null && !account.equals(o.account))
                    || (conidEx != null && !conid(conidEx).equals(conid(o.conidEx)))
                    || (tradesOnly && !OrdersHandler.FILLED.equals(o.status))) {
                continue;
            }
            JsonObject row = row(client.server, o);
            if (execId != null && !(row.has(EXEC_ID) && execId.equals(row.get(EXEC_ID).getAsString()))) {
                continue;
            }
            if (tradesOnly && !inRange(row, m.get(START_TIME), m.get(END_TIME))) {
                continue;
            }
            if (tradesOnly && row.has(FILL_PRICE)) {
                row.addProperty(REALIZED_PNL, plain(realizedPnl(client.server, o, account,
                        row.get(FILL_PRICE).getAsDouble())));
            }
            list.add(row);
        }
        client.send(new ServerMessage(m.type).put(OrdersHandler.REQUEST_ID, m.get(OrdersHandler.REQUEST_ID))
                .put(OrdersHandler.DATA, list.toString()));
    }

    private JsonObject row(TradingServer server, OrdersHandler.StoredOrder o) {
        JsonObject row = new JsonObject();
        JsonObject contract = OrdersHandler.contract(server.data, o.conidEx);
        JsonObject quote = contract == null ? null : server.data.price(contract.get("conid").getAsLong());
        row.addProperty(OrdersHandler.ORDER_ID, String.valueOf(o.id));
        row.addProperty(OrdersHandler.ORDER_STATUS, o.status);
        row.addProperty(OrdersHandler.CONIDEX, o.conidEx);
        row.addProperty(OrdersHandler.SIDE, o.side);
        row.addProperty(OrdersHandler.QUANTITY, plain(o.quantity));
        row.addProperty(OrdersHandler.ORDER_TYPE, o.type);
        if (o.limitPrice != null) {
            row.addProperty(OrdersHandler.LIMIT_PRICE, plain(o.limitPrice));
        }
        if (o.account != null) {
            row.addProperty(OrdersHandler.ACCOUNT, o.account);
        }
        if (o.parentId != null) {
            row.addProperty(PARENT_ORDER_ID, String.valueOf(o.parentId));
        }
        if (contract != null) {
            row.addProperty(SYMBOL, contract.get("symbol").getAsString());
            row.addProperty(LOCAL_SYMBOL, contract.get("symbol").getAsString());
            row.addProperty(SEC_TYPE, contract.get("secType").getAsString());
            if (contract.has("currency")) {
                row.addProperty(OrdersHandler.CURRENCY, contract.get("currency").getAsString());
            }
        }
        if (quote != null) {
            row.addProperty(LAST, plain(quote.get("last").getAsDouble()));
        }
        boolean filled = OrdersHandler.FILLED.equals(o.status);
        row.addProperty(FILLED, filled ? plain(o.quantity) : "0");
        if (filled && quote != null) {
            Object[] fill = m_fills.computeIfAbsent(o.id, id -> new Object[] {
                    quote.get("B".equals(o.side) ? "ask" : "bid").getAsDouble(), server.now()});
            row.addProperty(FILL_PRICE, plain((Double) fill[0]));
            row.addProperty(EXEC_TIME, String.valueOf(fill[1]));
            row.addProperty(EXEC_ID, "E" + o.id);
        }
        return row;
    }

    private static boolean inRange(JsonObject row, String from, String to) {
        if (from == null && to == null) {
            return true;
        }
        if (!row.has(EXEC_TIME)) {
            return false;
        }
        long time = Long.parseLong(row.get(EXEC_TIME).getAsString());
        return (from == null || time >= Long.parseLong(from)) && (to == null || time <= Long.parseLong(to));
    }

    private static double realizedPnl(TradingServer server, OrdersHandler.StoredOrder o, String account, double price) {
        String acct = o.account != null ? o.account : account;
        if (acct == null || server.data.positions(acct) == null) {
            return 0;
        }
        for (com.google.gson.JsonElement e : server.data.positions(acct)) {
            JsonObject p = e.getAsJsonObject();
            if (!conid(o.conidEx).equals(p.get("conid").getAsString())) {
                continue;
            }
            double position = p.get("position").getAsDouble();
            double avgCost = p.get("avgCost").getAsDouble();
            boolean sell = "S".equals(o.side);
            if (sell && position > 0) {
                return (price - avgCost) * Math.min(o.quantity, position);
            }
            if (!sell && position < 0) {
                return (avgCost - price) * Math.min(o.quantity, -position);
            }
        }
        return 0;
    }

    private static String conid(String conidEx) {
        int at = conidEx == null ? -1 : conidEx.indexOf('@');
        return conidEx == null ? "" : (at < 0 ? conidEx : conidEx.substring(0, at)).trim().toLowerCase(Locale.US);
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
