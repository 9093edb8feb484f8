/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it checks and keeps the users' orders in memory and never
 * routes them anywhere.
 */
package stubs.server;

import com.connection.connect.WireFormat;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers the order messages of control.AppConfig: "O" (submit; tag 224 REQUEST_KIND "modify" or
 * "cancel" with the order id in 181), "OP" (preview: order value, commission and total), "OR"
 * (order rules of a contract), "OM" (the answer to an order warning), "CA" (cancel all open
 * orders of an account), "OS" (the open orders of a one-cancels-another group) and "AP" (the
 * account values the order ticket shows). An order is checked (known contract, side, quantity,
 * type, prices on the contract's tick) and kept per user; every reply carries the request id
 * (223), the order id (181) and the order's status (183), or the reason of a rejection in 72/74.
 */
public class OrdersHandler implements Handler {

    public static final String TYPE_ORDER = "O";
    public static final String TYPE_PREVIEW = "OP";
    public static final String TYPE_RULES = "OR";
    public static final String TYPE_MESSAGE_REPLY = "OM";
    public static final String TYPE_CANCEL_ALL = "CA";
    /** Order stream: the open orders of one one-cancels-another group (orderstream.StreamRequests). */
    public static final String TYPE_ORDER_STREAM = "OS";
    /** The values of an account that the order ticket shows (orders.AccountOrderRequest). */
    public static final String TYPE_ACCOUNT_VALUES = "AP";

    static final String ACCOUNT_KEYS = "1";
    static final String ACCOUNT = "3";
    static final String AMOUNT_DISPLAY = "8";
    static final String CONIDEX = "33";
    static final String COST_REPORT = "39";
    static final String COST_REPORT_RULE = "40";
    static final String CURRENCY = "55";
    static final String DATA = "56";
    static final String ERROR_CODE = "72";
    static final String ERROR_TEXT = "74";
    static final String INCREMENT_RULES = "117";
    static final String INCREMENT_VALUES = "118";
    static final String LIMIT_PRICE = "134";
    static final String MARGIN_INFO = "146";
    static final String NOTICE = "174";
    static final String ORDER_ID = "181";
    /** The app's own reference of an order (its local id), named again in the answer to a change. */
    static final String ORIGIN_ID = "187";
    static final String ORDER_SIZE = "182";
    static final String ORDER_STATUS = "183";
    static final String ORDER_TYPE = "184";
    static final String ORDER_TYPES = "185";
    static final String ORIGIN = "186";
    static final String PRECISION = "197";
    static final String PRICE_INCREMENT = "203";
    static final String QUANTITY = "216";
    static final String REQUEST_ID = "223";
    static final String REQUEST_KIND = "224";
    static final String REQUIRED_MULTIPLE = "227";
    static final String SIDE = "257";
    static final String SIZE_INCREMENT = "259";
    static final String STATUS = "269";
    static final String STOP_PRICE = "280";
    /** The contract a swap order buys with the proceeds of its own (sold) contract. */
    static final String SWAP_TARGET = "6178";
    static final String TIFS = "300";
    static final String OCA_GROUP = "6150";
    static final String OCA_TYPE = "6151";
    /** The one-cancels-another rules of a contract (JSON): the security types whose orders can be grouped. */
    static final String OCA_RULES = "6162";
    static final String OCA_RULES_TEXT = "{\"rule\":{\"secTypes\":[\"STK\",\"OPT\",\"FUT\",\"FOP\"]}}";

    public static final String SUBMITTED = "Submitted";
    public static final String FILLED = "Filled";
    public static final String CANCELLED = "Cancelled";
    public static final String MODIFIED = "Modified";
    public static final String REJECTED = "Rejected";

    /** The price step of every contract of the stand-in. */
    public static final BigDecimal TICK = new BigDecimal("0.01");
    /** The size a new order of the price ladder starts with (the rules' order size), for every contract. */
    public static final int ORDER_SIZE_DEFAULT = 100;
    public static final double COMMISSION_PER_SHARE = 0.005;
    public static final double MIN_COMMISSION = 1.0;

    static final String ORDER_TYPES_TEXT = "LMT;MKT;STP;STP LMT";
    static final String TIFS_TEXT = "DAY;GTC";

    /** One order the server keeps. */
    public static final class StoredOrder {
        public final long id;
        public final String user;
        public String account;
        public String conidEx;
        public String side;
        public double quantity;
        public String type;
        public Double limitPrice;
        public Double stopPrice;
        public String tif;
        public String status;
        public String ocaGroup;
        public String ocaType;
        /** The order this one is attached to, if any. */
        public Long parentId;
        /** A swap's target (the contract bought with the proceeds), else null. */
        public String swapTarget;
        /** A combination's legs as its conidEx lists them ("conid/ratio", a sold leg's ratio negative); empty for one contract. */
        public final List<String> legs = new ArrayList<>();

        StoredOrder(long id, String user) {
            this.id = id;
            this.user = user;
        }
    }

    private final AtomicLong m_nextId = new AtomicLong(1000);
    /** Orders by id, in the order they came. */
    public final Map<Long, StoredOrder> orders = new LinkedHashMap<>();

    /** Registers one handler for all order message types of the server. */
    public static OrdersHandler register(TradingServer server) {
        OrdersHandler h = new OrdersHandler();
        for (String type : new String[]{TYPE_ORDER, TYPE_PREVIEW, TYPE_RULES, TYPE_MESSAGE_REPLY, TYPE_CANCEL_ALL, TYPE_ORDER_STREAM, TYPE_ACCOUNT_VALUES}) {
            server.register(type, h);
        }
        return h;
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        ServerMessage reply = new ServerMessage(m.type).put(REQUEST_ID, m.get(REQUEST_ID));
        synchronized (orders) {
            switch (m.type) {
                case TYPE_RULES:
                    rules(client.server.data, m, reply);
                    break;
                case TYPE_PREVIEW:
                    preview(client.server.data, m, reply);
                    break;
                case TYPE_ACCOUNT_VALUES:
                    accountValues(client.server.data, m, reply);
                    break;
                case TYPE_ORDER_STREAM:
                    ocaGroup(client.username, m.get(OCA_GROUP), m.get(ACCOUNT), reply);
                    break;
                case TYPE_CANCEL_ALL:
                    cancelAll(client.username, m.get(ACCOUNT), reply);
                    break;
                case TYPE_MESSAGE_REPLY:
                    // the user confirmed a warning: the order it belongs to stays as it is
                    StoredOrder confirmed = find(client.username, m.get(ORDER_ID));
                    if (confirmed == null) {
                        reject(reply, "Order not found");
                    } else {
                        status(reply, confirmed);
                    }
                    break;
                default:
                    order(client.server.data, client.username, m, reply);
                    break;
            }
        }
        client.send(reply);
        OrderStatusHandler.sendChanges(client);
    }

    private void order(ServerData data, String user, ServerMessage m, ServerMessage reply) {
        String kind = m.get(REQUEST_KIND);
        if ("cancel".equals(kind) || "modify".equals(kind)) {
            StoredOrder o = find(user, m.get(ORDER_ID));
            if (o == null) {
                reject(reply, "Order not found");
                return;
            }
            if (!SUBMITTED.equals(o.status) && !MODIFIED.equals(o.status)) {
                reject(reply.put(ORDER_ID, o.id), "Order is " + o.status.toLowerCase(Locale.US) + " and can no longer be changed");
                return;
            }
            if ("cancel".equals(kind)) {
                o.status = CANCELLED;
                for (StoredOrder child : orders.values()) {
                    if (Long.valueOf(o.id).equals(child.parentId) && SUBMITTED.equals(child.status)) {
                        child.status = CANCELLED;
                    }
                }
            } else {
                String problem = check(data, m, o.conidEx);
                if (problem != null) {
                    reject(reply.put(ORDER_ID, o.id), problem);
                    return;
                }
                copy(m, o);
                o.status = MODIFIED;
            }
            status(reply, o);
            if (m.has(ORIGIN_ID)) {
                reply.put(ORIGIN_ID, m.get(ORIGIN_ID));
            }
            return;
        }
        String problem = check(data, m, m.get(CONIDEX));
        if (problem != null) {
            reject(reply, problem);
            return;
        }
        List<ServerMessage> attached = attached(m);
        for (ServerMessage a : attached) {
            problem = check(data, a, a.has(CONIDEX) ? a.get(CONIDEX) : m.get(CONIDEX));
            if (problem != null) {
                reject(reply, "Attached order: " + problem);
                return;
            }
        }
        StoredOrder o = store(data, user, m, m.get(CONIDEX), null);
        for (ServerMessage a : attached) {
            // an order of the same one-cancels-another group stands on its own (no parent)
            boolean groupMember = o.ocaGroup != null && o.ocaGroup.equals(a.get(OCA_GROUP));
            store(data, user, a, a.has(CONIDEX) ? a.get(CONIDEX) : o.conidEx, groupMember ? null : o.id);
        }
        status(reply, o);
    }

    private StoredOrder store(ServerData data, String user, ServerMessage m, String conidEx, Long parentId) {
        StoredOrder o = new StoredOrder(m_nextId.incrementAndGet(), user);
        o.conidEx = conidEx;
        o.parentId = parentId;
        for (app.contracts2.ConidEx.Leg leg : new app.contracts2.ConidEx(conidEx).getLegs()) {
            o.legs.add(leg.toString());
        }
        copy(m, o);
        o.status = "MKT".equals(o.type) && parentId == null ? FILLED : SUBMITTED;
        if (FILLED.equals(o.status)) {
            fillCash(data, o);
        }
        orders.put(o.id, o);
        return o;
    }

    /**
     * A filled cash order (pair BASE.OTHER, e.g. EUR.USD) moves the account's balances at the market price:
     * a buy adds its quantity of the base currency and takes quantity times the price of the other, a sell the reverse.
     */
    private static void fillCash(ServerData data, StoredOrder o) {
        com.google.gson.JsonObject contract = known(data, o.conidEx);
        com.google.gson.JsonObject account = o.account == null ? null : data.account(o.account);
        Double price = marketPrice(data, o.conidEx, "B".equals(o.side));
        if (account != null && price != null && "CASH".equals(contract.get("secType").getAsString())) {
            String[] pair = contract.get("symbol").getAsString().split("\\.");
            double sign = "B".equals(o.side) ? 1 : -1;
            move(account, pair[0], sign * o.quantity);
            move(account, pair[1], -sign * o.quantity * price);
        }
    }

    /** Adds the amount to the account's balance in the currency (to the nearest cent); a balance that reaches zero is no longer held. */
    private static void move(com.google.gson.JsonObject account, String currency, double amount) {
        boolean base = currency.equals(account.get("currency").getAsString());
        if (!base && !account.has("otherCash")) {
            account.add("otherCash", new com.google.gson.JsonObject());
        }
        com.google.gson.JsonObject balances = base ? account : account.getAsJsonObject("otherCash");
        String key = base ? "cash" : currency;
        double balance = Math.round(((balances.has(key) ? balances.get(key).getAsDouble() : 0) + amount) * 100) / 100.0;
        if (!base && balance == 0) {
            balances.remove(key);
        } else {
            balances.addProperty(key, balance);
        }
    }

    /** The attached orders: a JSON array in DATA, one object of tag/value pairs each. */
    static List<ServerMessage> attached(ServerMessage m) {
        List<ServerMessage> out = new ArrayList<>();
        if (!m.has(DATA) || !m.get(DATA).trim().startsWith("[")) {
            return out;
        }
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(m.get(DATA)).getAsJsonArray()) {
            ServerMessage a = new ServerMessage(m.type);
            for (Map.Entry<String, com.google.gson.JsonElement> f : e.getAsJsonObject().entrySet()) {
                a.put(f.getKey(), f.getValue().getAsString());
            }
            out.add(a);
        }
        return out;
    }

    private void preview(ServerData data, ServerMessage m, ServerMessage reply) {
        String problem = check(data, m, m.get(CONIDEX));
        if (problem != null) {
            reject(reply, problem);
            return;
        }
        double quantity = number(m.get(QUANTITY));
        Double price = price(m.get(LIMIT_PRICE));
        if (price == null) {
            price = price(m.get(STOP_PRICE));
        }
        if (price == null) {
            // a market order: valued at the price it would get now
            price = marketPrice(data, m.get(CONIDEX), "B".equals(m.get(SIDE)));
        }
        double amount = price == null ? 0 : quantity * price;
        double commission = Math.max(MIN_COMMISSION, quantity * COMMISSION_PER_SHARE);
        reply.put(AMOUNT_DISPLAY, money(amount)).put(COST_REPORT, money(commission))
                .put(MARGIN_INFO, money(amount + commission))
                .put(CURRENCY, known(data, m.get(CONIDEX)).get("currency").getAsString());
        if ("MKT".equals(m.get(ORDER_TYPE))) {
            reply.put(NOTICE, "The order value is an estimate: a market order fills at the market price.");
        }
    }

    /**
     * The contract's order rules; a contract with a "costReport" in the data has it as its cost rule
     * ("text;rule": the ticket previews such an order, with the text as its note, before sending it).
     */
    private void rules(ServerData data, ServerMessage m, ServerMessage reply) {
        String conidEx = m.get(CONIDEX);
        com.google.gson.JsonObject contract = conidEx == null ? null : contract(data, conidEx);
        String costRule = contract != null && contract.has("costReport")
                ? "" + WireFormat.SEP + COST_REPORT_RULE + "=" + contract.get("costReport").getAsString() : "";
        reply.put(PRECISION, 2).put(PRICE_INCREMENT, TICK.toPlainString()).put(SIZE_INCREMENT, 1)
                .put(REQUIRED_MULTIPLE, 1).put(ORDER_SIZE, ORDER_SIZE_DEFAULT).put(ORDER_TYPES, ORDER_TYPES_TEXT).put(TIFS, TIFS_TEXT)
                .put(INCREMENT_RULES, "0").put(INCREMENT_VALUES, TICK.toPlainString()).put(OCA_RULES, OCA_RULES_TEXT)
                // the price increment table as the app reads it: a message nested in DATA (one tick from 0 up)
                .put(DATA, "" + WireFormat.SEP + INCREMENT_RULES + "=0" + WireFormat.SEP + INCREMENT_VALUES + "=" + TICK.toPlainString()
                        + costRule);
    }

    /**
     * The asked values (ACCOUNT_KEYS, ";"-separated) of the account as a JSON object in DATA: a
     * cash account, so buying power and available funds are its cash, and nothing is on hold.
     */
    private void accountValues(ServerData data, ServerMessage m, ServerMessage reply) {
        String id = m.get(ACCOUNT);
        com.google.gson.JsonObject account = id == null ? null : data.account(id);
        com.google.gson.JsonObject values = new com.google.gson.JsonObject();
        if (account == null) {
            reject(reply, "Unknown account " + id);
            return;
        }
        String cash = String.format(Locale.US, "%.2f", account.get("cash").getAsDouble());
        for (String key : (m.has(ACCOUNT_KEYS) ? m.get(ACCOUNT_KEYS) : "").split(";")) {
            if ("BuyingPower".equals(key) || "AvailableFunds".equals(key)) {
                values.addProperty(key, cash);
            } else if ("DepositOnCreditHold".equals(key)) {
                values.addProperty(key, "0.00");
            }
        }
        reply.put(ACCOUNT, id).put(DATA, values.toString());
    }

    /** The open orders of the group as a JSON array of tag/value objects in DATA. */
    private void ocaGroup(String user, String group, String account, ServerMessage reply) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (StoredOrder o : orders.values()) {
            if (o.user.equals(user) && group != null && group.equals(o.ocaGroup)
                    && (account == null || account.equals(o.account))
                    && (SUBMITTED.equals(o.status) || MODIFIED.equals(o.status))) {
                ServerMessage row = new ServerMessage("");
                status(row, o);
                com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                for (Map.Entry<String, String> f : row.fields.entrySet()) {
                    obj.addProperty(f.getKey(), f.getValue());
                }
                list.add(obj);
            }
        }
        reply.put(DATA, list.toString());
    }

    private void cancelAll(String user, String account, ServerMessage reply) {
        int n = 0;
        for (StoredOrder o : orders.values()) {
            if (o.user.equals(user) && (account == null || account.equals(o.account))
                    && (SUBMITTED.equals(o.status) || MODIFIED.equals(o.status))) {
                o.status = CANCELLED;
                n++;
            }
        }
        reply.put(STATUS, CANCELLED).put(QUANTITY, n);
    }

    /** Null when the order may go in, else why not. */
    static String check(ServerData data, ServerMessage m, String conidEx) {
        if (conidEx == null || conidEx.isEmpty()) {
            return "No contract given";
        }
        if (known(data, conidEx) == null) {
            return "Unknown contract " + conidEx;
        }
        String side = m.get(SIDE);
        if (!"B".equals(side) && !"S".equals(side)) {
            return "Side must be buy or sell";
        }
        double quantity = number(m.get(QUANTITY));
        if (!(quantity > 0)) {
            return "Quantity must be greater than zero";
        }
        String type = m.has(ORDER_TYPE) ? m.get(ORDER_TYPE) : "LMT";
        if ("SWAP".equals(type)) {
            return checkSwap(data, m, conidEx);
        }
        if (!("LMT".equals(type) || "MKT".equals(type) || "STP".equals(type) || "STP LMT".equals(type))) {
            return "Order type " + type + " is not supported";
        }
        if (type.contains("LMT")) {
            String problem = checkPrice(m.get(LIMIT_PRICE), "Limit price");
            if (problem != null) {
                return problem;
            }
        }
        if (type.startsWith("STP")) {
            return checkPrice(m.get(STOP_PRICE), "Stop price");
        }
        return null;
    }

    /**
     * A swap sells the account's position in the order's contract (no more than it holds) and buys
     * another known contract (SWAP_TARGET) with the proceeds; it has no price.
     */
    private static String checkSwap(ServerData data, ServerMessage m, String conidEx) {
        String target = m.get(SWAP_TARGET);
        if (target == null || contract(data, target) == null) {
            return "Unknown swap target " + target;
        }
        long sold = contract(data, conidEx).get("conid").getAsLong();
        if (contract(data, target).get("conid").getAsLong() == sold) {
            return "A contract can't be swapped for itself";
        }
        double held = 0;
        for (com.google.gson.JsonElement e : data.positions(m.get(ACCOUNT))) {
            if (e.getAsJsonObject().get("conid").getAsLong() == sold) {
                held = e.getAsJsonObject().get("position").getAsDouble();
            }
        }
        return number(m.get(QUANTITY)) > held ? "The swap sells more than the account holds" : null;
    }

    /** The contract of a "conid@exchange" text in the data file, or null. */
    static com.google.gson.JsonObject contract(ServerData data, String conidEx) {
        int at = conidEx.indexOf('@');
        try {
            return data.contract(Long.parseLong((at < 0 ? conidEx : conidEx.substring(0, at)).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The contract of the conidEx, or of a combination ("0;;;conid/ratio,...@exchange") its first leg when
     * every leg is a known contract; null when unknown.
     */
    static com.google.gson.JsonObject known(ServerData data, String conidEx) {
        List<app.contracts2.ConidEx.Leg> legs = new app.contracts2.ConidEx(conidEx).getLegs();
        com.google.gson.JsonObject first = legs.isEmpty() ? contract(data, conidEx) : data.contract(legs.get(0).conid());
        for (app.contracts2.ConidEx.Leg leg : legs) {
            if (data.contract(leg.conid()) == null) {
                return null;
            }
        }
        return first;
    }

    /** What a market order gets now: a buy the ask, a sell the bid; a combination the sum of its legs' by their ratios. */
    static Double marketPrice(ServerData data, String conidEx, boolean buy) {
        List<app.contracts2.ConidEx.Leg> legs = new app.contracts2.ConidEx(conidEx).getLegs();
        if (legs.isEmpty()) {
            com.google.gson.JsonObject quote = data.price(contract(data, conidEx).get("conid").getAsLong());
            return quote == null ? null : quote.get(buy ? "ask" : "bid").getAsDouble();
        }
        double net = 0;
        for (app.contracts2.ConidEx.Leg leg : legs) {
            Double price = marketPrice(data, String.valueOf(leg.conid()), buy == leg.isBuy());
            if (price == null) {
                return null;
            }
            net += leg.ratio() * price;
        }
        return net;
    }

    private static String checkPrice(String text, String what) {
        Double price = price(text);
        if (price == null || !(price > 0)) {
            return what + " must be greater than zero";
        }
        if (new BigDecimal(text.trim()).remainder(TICK).signum() != 0) {
            return what + " must be a multiple of " + TICK.toPlainString();
        }
        return null;
    }

    private static void copy(ServerMessage m, StoredOrder o) {
        if (m.has(ACCOUNT)) {
            o.account = m.get(ACCOUNT);
        }
        o.side = m.get(SIDE);
        o.quantity = number(m.get(QUANTITY));
        o.type = m.has(ORDER_TYPE) ? m.get(ORDER_TYPE) : "LMT";
        o.limitPrice = price(m.get(LIMIT_PRICE));
        o.stopPrice = price(m.get(STOP_PRICE));
        o.tif = m.has(TIFS) ? m.get(TIFS) : "DAY";
        o.swapTarget = m.get(SWAP_TARGET);
        if (m.has(OCA_GROUP)) {
            o.ocaGroup = m.get(OCA_GROUP);
            o.ocaType = m.has(OCA_TYPE) ? m.get(OCA_TYPE) : "1";
        }
    }

    private static void status(ServerMessage reply, StoredOrder o) {
        reply.put(ORDER_ID, o.id).put(ORDER_STATUS, o.status).put(STATUS, o.status).put(CONIDEX, o.conidEx)
                .put(SIDE, o.side).put(QUANTITY, plain(o.quantity)).put(ORDER_TYPE, o.type).put(TIFS, o.tif);
        if (o.limitPrice != null) {
            reply.put(LIMIT_PRICE, plain(o.limitPrice));
        }
        if (o.stopPrice != null) {
            reply.put(STOP_PRICE, plain(o.stopPrice));
        }
        reply.put(OCA_GROUP, o.ocaGroup).put(OCA_TYPE, o.ocaType);
    }

    private static void reject(ServerMessage reply, String why) {
        reply.put(ORDER_STATUS, REJECTED).put(ERROR_CODE, 201).put(ERROR_TEXT, why);
    }

    private StoredOrder find(String user, String id) {
        try {
            StoredOrder o = id == null ? null : orders.get(Long.parseLong(id.trim()));
            return o != null && o.user.equals(user) ? o : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The orders of one user, oldest first. */
    public List<StoredOrder> ordersOf(String user) {
        synchronized (orders) {
            List<StoredOrder> out = new ArrayList<>();
            for (StoredOrder o : orders.values()) {
                if (o.user.equals(user)) {
                    out.add(o);
                }
            }
            return out;
        }
    }

    private static double number(String text) {
        try {
            return text == null ? Double.NaN : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static Double price(String text) {
        double d = number(text);
        return Double.isNaN(d) || d == Double.MAX_VALUE ? null : d;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
