package zenralio.shared.activity.orders;

/** Which exit orders are attached to an order: none, a profit taker, a stop loss, or both (bracket). */
public enum AttachOrderType {
    NONE("none"),
    PROFIT_TAKER("profit_taker"),
    STOP_LOSS("stop_loss"),
    BRACKET("bracket");

    private final String m_key;

    AttachOrderType(String key) {
        m_key = key;
    }

    public String key() {
        return m_key;
    }
}
