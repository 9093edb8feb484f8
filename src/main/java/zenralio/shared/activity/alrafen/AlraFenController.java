package zenralio.shared.activity.alrafen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.brarovia.FieldTags;

import control.AppConfig;

import messages.ApiError;
import messages.MessageType;

import orders.OrderRulesParams;
import orders.OrderRulesParcelable;
import orders.OrderRulesResponse;

/**
 * The book of one contract for its price ladder: the contract's order rules, its levels (the
 * sizes bid and offered at each price) and the user's working orders in it, asked of the server while the controller is active. Its
 * listener (the ladder) hears each change on the main thread.
 */
public class AlraFenController {

    /** The book (market depth) request: CONIDEX; the answer's DATA is {"bids": [{price, size}], "asks": [...], "orders": [{id, side, price, size}]}, levels best first. */
    public static final String TYPE_MARKET_DEPTH = "BK";

    /** Hears that the book, its rules or its error changed. */
    public interface Listener {
        void onBookChanged();
    }

    /** One price of the book with its size. */
    public static final class Level {
        public final double price;
        public final long size;

        Level(double price, long size) {
            this.price = price;
            this.size = size;
        }
    }

    /** One of the user's working limit orders in the contract. */
    public static final class WorkingOrder {
        public final long id;
        public final char side;
        public final double price;
        public final double size;

        WorkingOrder(long id, char side, double price, double size) {
            this.id = id;
            this.side = side;
            this.price = price;
            this.size = size;
        }
    }

    /** The contract's order rules as the server sent them (null until they came). */
    public static final class RulesSource {
        private volatile OrderRulesResponse m_rules;
        private volatile String m_raw;
        private volatile long m_time;

        public OrderRulesResponse getRules() {
            return m_rules;
        }

        /** The rules as the order screens take them in their intent; null until they came. */
        public OrderRulesParcelable toParcelable() {
            return m_raw == null ? null : new OrderRulesParcelable(m_raw, m_time);
        }

        void set(ApiError reply) {
            m_rules = OrderRulesResponse.fromResponse(reply);
            m_raw = reply.getData();
            m_time = System.currentTimeMillis();
        }

        void clear() {
            m_rules = null;
            m_raw = null;
        }
    }

    private final PlatformRegistry m_registry;
    private final String m_conidExch;
    private final RulesSource m_rules = new RulesSource();
    private volatile List<Level> m_bids = Collections.emptyList();
    private volatile List<Level> m_asks = Collections.emptyList();
    private volatile List<WorkingOrder> m_orders = Collections.emptyList();
    private volatile String m_error;
    private volatile boolean m_active;
    private volatile String m_depthRequest;
    private volatile String m_rulesRequest;
    private volatile Listener m_listener;

    public AlraFenController(PlatformRegistry registry, String conidExch) {
        m_registry = registry;
        m_conidExch = conidExch;
    }

    public String getConidExch() {
        return m_conidExch;
    }

    public RulesSource getRulesSource() {
        return m_rules;
    }

    /** The bid levels, best (highest) first. */
    public List<Level> getBids() {
        return m_bids;
    }

    /** The ask levels, best (lowest) first. */
    public List<Level> getAsks() {
        return m_asks;
    }

    /** The user's working limit orders in the contract. */
    public List<WorkingOrder> getOrders() {
        return m_orders;
    }

    /** Why the book could not be had; null when it could. */
    public String getError() {
        return m_error;
    }

    public void setListener(Listener listener) {
        m_listener = listener;
    }

    /** Asks for the rules (unless they came already) and the book. */
    public void activate() {
        m_active = true;
        if (m_rules.getRules() == null) {
            requestRules();
        }
        requestBook();
    }

    /** Stops waiting for answers; the book keeps what it had. */
    public void deactivate() {
        m_active = false;
        AppConfig config = AppConfig.instance();
        config.cancelRequest(m_depthRequest);
        config.cancelRequest(m_rulesRequest);
        m_depthRequest = null;
        m_rulesRequest = null;
    }

    /** Asks for the book again (while active). */
    public void refresh() {
        if (m_active) {
            requestBook();
        }
    }

    /** Drops the book and its rules (e.g. the trading account changed) and, while active, asks for both again. */
    public void reset() {
        clear();
        notifyChanged();
        if (m_active) {
            activate();
        }
    }

    /** The ladder is gone for good: no more requests, no data, no listener. */
    public void release() {
        deactivate();
        clear();
        m_listener = null;
    }

    /** The numeric id of the live book request; -1 when none. */
    public long getSubscriptionId() {
        String id = m_depthRequest;
        String digits = id == null ? "" : id.replaceAll("\\D", "");
        return digits.isEmpty() ? -1 : Long.parseLong(digits);
    }

    /** Tells the listener on the main thread. */
    public void notifyChanged() {
        m_registry.asActivityBase().runOnUiThread(() -> {
            Listener listener = m_listener;
            if (listener != null) {
                listener.onBookChanged();
            }
        });
    }

    private void clear() {
        m_rules.clear();
        m_bids = Collections.emptyList();
        m_asks = Collections.emptyList();
        m_orders = Collections.emptyList();
        m_error = null;
    }

    private void requestRules() {
        m_rulesRequest = AppConfig.instance().requestOrderRules(new OrderRulesParams(m_conidExch, 'B', null, null), new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                if (reply.isError()) {
                    onFailure(reply.errorText());
                    return;
                }
                m_rules.set(reply);
                notifyChanged();
            }

            @Override
            public void onFailure(String reason) {
                fail(reason);
            }
        });
    }

    private void requestBook() {
        AppConfig.instance().cancelRequest(m_depthRequest);
        MessageType request = new MessageType(TYPE_MARKET_DEPTH).put(FieldTags.CONIDEX, m_conidExch);
        m_depthRequest = AppConfig.instance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                if (reply.isError()) {
                    onFailure(reply.errorText());
                    return;
                }
                try {
                    JSONObject book = new JSONObject(reply.getPayload());
                    m_bids = levels(book.optJSONArray("bids"));
                    m_asks = levels(book.optJSONArray("asks"));
                    m_orders = orders(book.optJSONArray("orders"));
                    m_error = null;
                } catch (JSONException | NullPointerException e) {
                    m_error = "Bad book answer: " + e.getMessage();
                }
                notifyChanged();
            }

            @Override
            public void onFailure(String reason) {
                fail(reason);
            }
        });
    }

    private void fail(String reason) {
        m_error = reason;
        notifyChanged();
    }

    private static List<WorkingOrder> orders(JSONArray array) throws JSONException {
        List<WorkingOrder> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject order = array.getJSONObject(i);
            out.add(new WorkingOrder(order.getLong("id"), order.getString("side").charAt(0), order.getDouble("price"),
                    order.getDouble("size")));
        }
        return Collections.unmodifiableList(out);
    }

    private static List<Level> levels(JSONArray array) throws JSONException {
        List<Level> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject level = array.getJSONObject(i);
            out.add(new Level(level.getDouble("price"), level.getLong("size")));
        }
        return Collections.unmodifiableList(out);
    }
}
