/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers the portfolio requests from the positions,
 * contracts and prices of the data file.
 */
package stubs.server;

import com.connection.connect.WireFormat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.brarovia.FieldTags;
import portfolio.Disclosure;
import portfolio.PortfolioPosition;
import zalbevio.PortfolioRequest;

/**
 * Answers the portfolio requests ("PF", zalbevio.PortfolioRequest). A subscription of the totals
 * type gets one row without a section that carries the account's partition with its totals
 * (market value, unrealized and daily P&L); the other types get a full "S" row with the account's
 * partition and one position group a position, each with its market value = position x last,
 * unrealized P&L = position x (last - average cost) and daily P&L = position x (last - close).
 * Sort ("T"), full sync ("F") and viewport moves ("M") get the list again in the asked order;
 * a search ("J") gets the row of the first symbol that starts with the text; unsubscribe ("U")
 * ends the subscription. Every reply carries the request's id and FLAG=1 (more may follow).
 */
public class PortfolioHandler implements Handler {

    /** The last subscription of each portfolio type of a client: account and sort order. */
    private final Map<String, String[]> subscriptions = new ConcurrentHashMap<>();

    public static void register(TradingServer server) {
        server.register(PortfolioRequest.MESSAGE_TYPE, new PortfolioHandler());
    }

    private static String id(FieldTags.TagHandler tag) {
        return tag.getKey();
    }

    /** A reply with groups: the header fields, then each group opened by GROUP_START. */
    static class GroupedMessage extends ServerMessage {
        final List<String[]> groups = new ArrayList<>();

        GroupedMessage(String type) {
            super(type);
        }

        void group(String groupType, Map<String, String> fields) {
            groups.add(new String[] {id(FieldTags.GROUP_START), groupType});
            for (Map.Entry<String, String> e : fields.entrySet()) {
                groups.add(new String[] {e.getKey(), e.getValue()});
            }
        }

        @Override
        public String encode() {
            StringBuilder sb = new StringBuilder(super.encode());
            for (String[] f : groups) {
                sb.append(WireFormat.SEP).append(f[0]).append('=').append(f[1]);
            }
            return sb.toString();
        }
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String command = m.get(id(FieldTags.SECTION));
        String type = m.get(id(PortfolioRequest.PORTFOLIO_TYPE));
        String key = System.identityHashCode(client) + "/" + type;
        if (PortfolioRequest.UNSUBSCRIBE.equals(command)) {
            subscriptions.remove(key);
            return;
        }
        String[] sub = subscriptions.get(key);
        if (PortfolioRequest.SUBSCRIBE.equals(command) || sub == null) {
            sub = new String[] {account(client, m), m.get(id(PortfolioRequest.SORT_BY)), m.get(id(PortfolioRequest.REVERSE_SORT))};
            subscriptions.put(key, sub);
        } else if (m.has(id(PortfolioRequest.SORT_BY))) {
            sub = new String[] {sub[0], m.get(id(PortfolioRequest.SORT_BY)), m.get(id(PortfolioRequest.REVERSE_SORT))};
            subscriptions.put(key, sub);
        }
        GroupedMessage reply = new GroupedMessage(m.type);
        reply.put(id(FieldTags.REQUEST_ID), m.get(id(FieldTags.REQUEST_ID))).put(id(FieldTags.FLAG), "1");
        ServerData data = client.server.data;
        String account = sub[0];
        List<Map<String, String>> positions = positions(data, account, sub[1], "1".equals(sub[2]), type);
        if ("T".equals(type)) {
            reply.group(PortfolioRequest.PARTITION_GROUP, partition(data, account, positions));
        } else if (PortfolioRequest.SEARCH.equals(command)) {
            String text = m.get(id(FieldTags.SEARCH_SYMBOL));
            int index = -1;
            for (int i = 0; i < positions.size() && text != null; i++) {
                String symbol = positions.get(i).get(id(FieldTags.SYMBOL));
                if (symbol != null && symbol.toUpperCase(Locale.US).startsWith(text.toUpperCase(Locale.US))) {
                    index = i;
                    break;
                }
            }
            reply.put(id(FieldTags.SECTION), "J").put(id(FieldTags.FULL_SNAPSHOT), "1")
                    .put(id(PortfolioRequest.VIEWPORT_POS), String.valueOf(Math.max(index, 0)));
        } else if (PortfolioRequest.VISIBILITY.equals(command)) {
            reply.put(id(PortfolioRequest.HIDDEN), "0");
        } else {
            String section = PortfolioRequest.SORT.equals(command) || PortfolioRequest.FULL_SYNC.equals(command)
                    || PortfolioRequest.MOVE_VIEWPORT.equals(command) ? command : "S";
            reply.put(id(FieldTags.SECTION), section).put(id(FieldTags.FULL_SNAPSHOT), "1")
                    .put(id(PortfolioRequest.GEN_ID), "0")
                    .put(id(PortfolioRequest.VIEWPORT_POS), "0")
                    .put(id(PortfolioRequest.LIST_SIZE), String.valueOf(positions.size()))
                    .put(id(PortfolioRequest.HOLDER_ID), account)
                    .put(id(PortfolioRequest.STORAGE_HOLDER_ID), account)
                    .put(id(PortfolioRequest.PARTITION_IDS), account);
            reply.group(PortfolioRequest.PARTITION_GROUP, partition(data, account, positions));
            for (Map<String, String> p : positions) {
                reply.group(PortfolioRequest.POSITION_GROUP, p);
            }
        }
        client.send(reply);
    }

    /** The request's account, else the session's, else the user's first account. */
    static String account(ClientSession client, ServerMessage m) {
        String account = m.get(id(FieldTags.ACCOUNT_NUMBER));
        if (account == null || account.isEmpty()) {
            account = client.account;
        }
        if ((account == null || account.isEmpty()) && client.username != null) {
            List<String> accounts = client.server.data.accounts(client.username, client.paper);
            account = accounts.isEmpty() ? null : accounts.get(0);
        }
        return account;
    }

    /** The account's positions as row fields, in the asked order (by symbol unless by P&L). */
    static List<Map<String, String>> positions(ServerData data, String account, String sortBy, boolean reverse, String type) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (account == null) {
            return rows;
        }
        for (JsonElement e : data.positions(account)) {
            JsonObject pos = e.getAsJsonObject();
            long conid = pos.get("conid").getAsLong();
            JsonObject contract = data.contract(conid);
            JsonObject price = data.price(conid);
            String secType = contract != null ? contract.get("secType").getAsString() : "STK";
            // The exercise portfolio lists only options.
            if ("X".equals(type) && !"OPT".equals(secType)) {
                continue;
            }
            double qty = pos.get("position").getAsDouble();
            double avgCost = pos.get("avgCost").getAsDouble();
            double last = price != null ? price.get("last").getAsDouble() : avgCost;
            double close = price != null ? price.get("close").getAsDouble() : last;
            Map<String, String> row = new LinkedHashMap<>();
            row.put(id(FieldTags.CONID), String.valueOf(conid));
            row.put(id(FieldTags.ACCOUNT_NUMBER), account);
            if (contract != null) {
                row.put(id(FieldTags.SYMBOL), contract.get("symbol").getAsString());
                row.put(id(FieldTags.DESCRIPTION), contract.get("description").getAsString());
                row.put(id(FieldTags.NAME), contract.get("description").getAsString());
                row.put(id(FieldTags.CURRENCY), contract.get("currency").getAsString());
                row.put(id(FieldTags.LISTING_EXCHANGE), contract.get("exchange").getAsString());
                if (contract.has("expiry")) {
                    row.put(id(FieldTags.EXPIRY), contract.get("expiry").getAsString());
                }
            }
            row.put(id(FieldTags.SEC_TYPE), secType);
            row.put(id(FieldTags.POSITION), number(qty));
            row.put(id(PortfolioPosition.AVG_COST), number(avgCost));
            row.put(id(PortfolioPosition.LAST_PRICE), number(last));
            row.put(id(PortfolioPosition.MARKET_VALUE), number(qty * last));
            row.put(id(PortfolioPosition.COST_BASIS), number(qty * avgCost));
            row.put(id(PortfolioPosition.UNREALIZED_PNL), number(qty * (last - avgCost)));
            row.put(id(PortfolioPosition.DAILY_PNL), number(qty * (last - close)));
            row.put(id(PortfolioPosition.PNL_PERCENT), number(pnlPercent(qty * (last - avgCost), qty * avgCost)));
            rows.add(row);
        }
        Comparator<Map<String, String>> order = "UNREALIZED_PL".equals(sortBy)
                ? Comparator.comparingDouble(r -> Double.parseDouble(r.get(id(PortfolioPosition.UNREALIZED_PNL))))
                : Comparator.comparing(r -> String.valueOf(r.get(id(FieldTags.SYMBOL))));
        rows.sort(reverse ? order.reversed() : order);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put(id(FieldTags.positionIndex), String.valueOf(i));
        }
        return rows;
    }

    /**
     * The account's partition: its key and name, and in FLAG_TEXT its totals: the sums of the
     * positions' market values, cost bases and P&Ls, and the unrealized P&L in percent of the (absolute) cost.
     */
    static Map<String, String> partition(ServerData data, String account, List<Map<String, String>> positions) {
        double mv = 0;
        double cost = 0;
        double unrealized = 0;
        double daily = 0;
        for (Map<String, String> p : positions) {
            mv += Double.parseDouble(p.get(id(PortfolioPosition.MARKET_VALUE)));
            cost += Double.parseDouble(p.get(id(PortfolioPosition.COST_BASIS)));
            unrealized += Double.parseDouble(p.get(id(PortfolioPosition.UNREALIZED_PNL)));
            daily += Double.parseDouble(p.get(id(PortfolioPosition.DAILY_PNL)));
        }
        String sep = String.valueOf(Disclosure.SEPARATOR);
        String totals = id(FieldTags.PORTFOLIO_ID) + "=" + account
                + sep + id(FieldTags.NAME) + "=" + account
                + sep + id(PortfolioPosition.MARKET_VALUE) + "=" + number(mv)
                + sep + id(PortfolioPosition.COST_BASIS) + "=" + number(cost)
                + sep + id(PortfolioPosition.UNREALIZED_PNL) + "=" + number(unrealized)
                + sep + id(PortfolioPosition.DAILY_PNL) + "=" + number(daily)
                + sep + id(PortfolioPosition.PNL_PERCENT) + "=" + number(pnlPercent(unrealized, cost));
        Map<String, String> row = new LinkedHashMap<>();
        row.put(id(FieldTags.KEY), account);
        row.put(id(FieldTags.SUB_TYPE), "1");
        row.put(id(FieldTags.COUNT), String.valueOf(positions.size()));
        row.put(id(FieldTags.RAW_COUNT), String.valueOf(positions.size()));
        row.put(id(FieldTags.FLAG_TEXT), totals);
        return row;
    }

    /** The unrealized P&L in percent of the absolute cost (0 without a cost). */
    static double pnlPercent(double unrealized, double cost) {
        return cost == 0 ? 0 : unrealized / Math.abs(cost) * 100;
    }

    static String number(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
