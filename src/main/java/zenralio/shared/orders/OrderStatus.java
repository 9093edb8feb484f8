package zenralio.shared.orders;

/** The states of an order as the server names them, and what each allows. */
public enum OrderStatus {
    PENDING_SUBMIT("PendingSubmit"),
    PRE_SUBMITTED("PreSubmitted"),
    SUBMITTED("Submitted"),
    MODIFIED("Modified"),
    FILLED("Filled"),
    CANCELLED("Cancelled"),
    PENDING_CANCEL("PendingCancel"),
    INACTIVE("Inactive"),
    REJECTED("Rejected");

    private final String m_id;

    OrderStatus(String id) {
        m_id = id;
    }

    public String getId() { return m_id; }

    public static OrderStatus fromId(String id) {
        for (OrderStatus s : values()) {
            if (s.m_id.equalsIgnoreCase(id == null ? "" : id.trim())) {
                return s;
            }
        }
        return null;
    }

    /** An open order (submitted, not yet filled or cancelled) may be cancelled. */
    public static boolean cancellationAllowed(String status) {
        OrderStatus s = fromId(status);
        return s == PENDING_SUBMIT || s == PRE_SUBMITTED || s == SUBMITTED || s == MODIFIED;
    }

    public static boolean orderFilled(String status) {
        return fromId(status) == FILLED;
    }

    /** Filled, cancelled, inactive or rejected: the order will not change any more. */
    public static boolean orderDone(String status) {
        OrderStatus s = fromId(status);
        return s == FILLED || s == CANCELLED || s == INACTIVE || s == REJECTED;
    }

    public static boolean doneOrCancelled(String status) {
        return orderDone(status) || fromId(status) == PENDING_CANCEL;
    }

    public static boolean isFailed(String status) {
        OrderStatus s = fromId(status);
        return s == REJECTED || s == INACTIVE;
    }

    public static boolean isPreSubmitted(String status) {
        return fromId(status) == PRE_SUBMITTED;
    }

    @Override
    public String toString() {
        return m_id;
    }
}
