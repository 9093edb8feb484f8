package orders;

/**
 * An order as the order ticket holds it: its type token and the wire parameters of that type.
 */
public class Order {
    private final OrderTypeToken m_token;
    private final String m_params;

    public Order(String params) {
        m_params = params == null ? "" : params;
        m_token = OrderTypeToken.fromKey(m_params);
    }

    public Order(OrderTypeToken token) {
        m_token = token == null ? OrderTypeToken.EMPTY : token;
        m_params = m_token.key();
    }

    public static boolean isEmpty(Order order) {
        return order == null || OrderTypeToken.isEmpty(order.m_token);
    }

    public static boolean isNone(Order order) {
        return isEmpty(order);
    }

    public OrderTypeToken getToken() { return m_token; }
    public OrderTypeToken getType() { return m_token; }
    public OrderTypeToken getTypeInfo() { return m_token; }
    public OrderTypeToken orderType() { return m_token; }
    public OrderTypeToken type() { return m_token; }
    /** The order type, as the ticket's order-type picker (app.orders.ui.ProductSelector) reads it. */
    public OrderTypeToken getOrderTypeToken() { return m_token; }
    public String getOrderType() { return m_token.key(); }
    public String getOrderTypeCode() { return m_token.key(); }
    public String getParams() { return m_params; }

    /** Market orders may be sized in cash. */
    public boolean supportsCash() { return OrderTypeToken.isMarketType(m_token); }
    public boolean supportsFractions() { return OrderTypeToken.isSimple(m_token); }
    public boolean allowsFractions() { return supportsFractions(); }
    /** An order with a type may have its values edited; an empty one (no type yet) may not. */
    public boolean isEditable() { return !isEmpty(this); }
    /** Orders other than market orders may also fill outside regular trading hours. */
    public boolean isExtendedHoursAllowed() { return !OrderTypeToken.isMarketType(m_token); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Order && ((Order) o).m_token == m_token;
    }

    @Override
    public int hashCode() {
        return m_token.hashCode();
    }

    @Override
    public String toString() {
        return m_params;
    }
}
