package orders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An order type as the protocol names it (its key, e.g. "LMT") with the name shown to the user.
 * Tokens are interned: the same key gives the same token.
 */
public final class OrderTypeToken {
    private static final Map<String, OrderTypeToken> BY_KEY = new LinkedHashMap<>();

    public static final OrderTypeToken EMPTY = token("", "");
    public static final OrderTypeToken NONE = EMPTY;
    public static final OrderTypeToken MARKET = token("MKT", "Market");
    public static final OrderTypeToken LIMIT = token("LMT", "Limit");
    public static final OrderTypeToken STOP = token("STP", "Stop");
    public static final OrderTypeToken STOP_LIMIT = token("STP LMT", "Stop Limit");
    public static final OrderTypeToken STOP_LOSS = STOP;
    public static final OrderTypeToken PROFIT_TAKER = LIMIT;
    public static final OrderTypeToken MARKET_ON_CLOSE = token("MOC", "Market on Close");
    public static final OrderTypeToken LIMIT_ON_CLOSE = token("LOC", "Limit on Close");
    public static final OrderTypeToken TRAIL = token("TRAIL", "Trailing Stop");
    public static final OrderTypeToken TRAIL_LIMIT = token("TRAIL LIMIT", "Trailing Stop Limit");
    public static final OrderTypeToken MIDPRICE = token("MIDPRICE", "Midprice");
    public static final OrderTypeToken RELATIVE = token("REL", "Relative");
    public static final OrderTypeToken SWAP = token("SWAP", "Swap");
    public static final OrderTypeToken RETURN_OFFSET_ORDER = token("ROO", "Return Offset");
    public static final OrderTypeToken OTHER_LIMIT = token("LMT OTHER", "Limit");

    public static final OrderTypeToken DEFAULT = LIMIT;
    public static final OrderTypeToken DEFAULT_TYPE = LIMIT;
    public static final OrderTypeToken DEFAULT_ATTACHED = LIMIT;
    public static final OrderTypeToken BASIC_TYPE = LIMIT;
    public static final OrderTypeToken EDITABLE_TYPE = LIMIT;
    public static final OrderTypeToken NEW_ORDER = LIMIT;
    public static final OrderTypeToken CLEAR_ORDER = EMPTY;
    /** The type whose time in force is fixed by the server. */
    public static final OrderTypeToken FORCED_TIF_TYPE = MARKET_ON_CLOSE;
    /** Types that cannot join a one-cancels-all group. */
    public static final OrderTypeToken OCA_UNSUPPORTED_TYPE = MARKET_ON_CLOSE;
    public static final OrderTypeToken OCA_UNSUPPORTED_ALT_TYPE = LIMIT_ON_CLOSE;
    public static final OrderTypeToken MARKET_PRICED_TYPE = SWAP;

    private final String m_key;
    private final String m_displayName;

    private OrderTypeToken(String key, String displayName) {
        m_key = key;
        m_displayName = displayName;
    }

    private static synchronized OrderTypeToken token(String key, String displayName) {
        OrderTypeToken t = BY_KEY.get(key);
        if (t == null) {
            t = new OrderTypeToken(key, displayName);
            BY_KEY.put(key, t);
        }
        return t;
    }

    /** The token of a key; an unknown key gives a new token named by its key. */
    public static OrderTypeToken fromKey(String key) {
        if (key == null) {
            return EMPTY;
        }
        return token(key.trim(), key.trim());
    }

    public static OrderTypeToken fromCode(String code) { return fromKey(code); }
    public static OrderTypeToken byKey(String key) { return fromKey(key); }
    public static OrderTypeToken find(String key) { return fromKey(key); }
    public static OrderTypeToken fromPresetKey(String key) { return fromKey(key); }

    public static synchronized Collection<OrderTypeToken> all() {
        return Collections.unmodifiableCollection(new ArrayList<>(BY_KEY.values()));
    }

    public static boolean isEmpty(OrderTypeToken token) {
        return token == null || token.m_key.length() == 0;
    }

    public static boolean isUndefined(OrderTypeToken token) { return isEmpty(token); }

    /** The kind of an order type: a basic one the app knows by name, or an algo strategy the server names. */
    public enum Category {
        BASIC,
        IB_ALGO;

        public boolean isIbAlgo() {
            return this == IB_ALGO;
        }
    }

    /** An algo strategy (the server names it): such an order carries no quantity of its own in the ticket. */
    public boolean isAlgoMarket() {
        return category().isIbAlgo();
    }

    public Category category() {
        return isUnknown(this) && !isEmpty(this) ? Category.IB_ALGO : Category.BASIC;
    }

    /** Not one of the types the app knows by name. */
    public static boolean isUnknown(OrderTypeToken token) {
        return isEmpty(token) || token.m_key.equals(token.m_displayName);
    }

    public static boolean isMarketType(OrderTypeToken token) {
        return token == MARKET || token == MARKET_ON_CLOSE;
    }

    public boolean isMarket() {
        return isMarketType(this);
    }

    public static boolean isSimple(OrderTypeToken token) {
        return token == MARKET || token == LIMIT || token == STOP || token == STOP_LIMIT;
    }

    /** Whether orders of this type carry a (limit) price. */
    public boolean hasPrice() {
        return this == LIMIT || this == STOP_LIMIT || this == LIMIT_ON_CLOSE || this == TRAIL_LIMIT || this == MIDPRICE
                || this == RELATIVE || this == OTHER_LIMIT;
    }

    /** Whether orders of this type carry an auxiliary (stop or trigger) price. */
    public boolean hasAuxPrice() {
        return this == STOP || this == STOP_LIMIT || this == TRAIL || this == TRAIL_LIMIT;
    }

    /** The order types the order ticket can enter. */
    private static java.util.Set<OrderTypeToken> s_supported;

    /** Whether the order ticket can enter orders of this type (the rules may list others). */
    public boolean isSupported() {
        synchronized (OrderTypeToken.class) {
            if (s_supported == null) {
                s_supported = new java.util.HashSet<>(java.util.Arrays.asList(MARKET, LIMIT, STOP, STOP_LIMIT, MARKET_ON_CLOSE,
                        LIMIT_ON_CLOSE, TRAIL, TRAIL_LIMIT, MIDPRICE, RELATIVE, RETURN_OFFSET_ORDER));
            }
            return s_supported.contains(this);
        }
    }

    public String key() { return m_key; }
    public String getKey() { return m_key; }
    public String getId() { return m_key; }
    public String getCode() { return m_key; }
    public String getParams() { return m_key; }
    public String displayName() { return m_displayName; }
    public String getDisplayName() { return m_displayName; }
    /** The name the order is sent and saved under (the key; callers store it and read it back with fromKey). */
    public String getName() { return m_key; }

    @Override
    public String toString() {
        return m_key;
    }
}
