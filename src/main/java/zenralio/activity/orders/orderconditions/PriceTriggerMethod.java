package zenralio.activity.orders.orderconditions;

/** How a price condition is triggered; the server names each method by its id. */
public enum PriceTriggerMethod {
    DEFAULT("0"),
    DOUBLE_BID_ASK("1"),
    LAST("2"),
    DOUBLE_LAST("3"),
    BID_ASK("4"),
    LAST_OR_BID_ASK("7"),
    MIDPOINT("8");

    private final String m_id;

    PriceTriggerMethod(String id) {
        m_id = id;
    }

    public String getId() { return m_id; }

    public static PriceTriggerMethod byId(String id) {
        for (PriceTriggerMethod m : values()) {
            if (m.m_id.equals(id)) {
                return m;
            }
        }
        return null;
    }
}
