package zenralio.shared.activity.orders;

/** One choice of an order-entry list (a time in force, an order type...), as the list shows it. */
public class OrderParamValueHolder {
    private final Object m_value;

    public OrderParamValueHolder(Object value) {
        m_value = value;
    }

    /** No holder, or a holder of nothing. */
    public static boolean isEmpty(OrderParamValueHolder holder) {
        return holder == null || holder.getValue() == null;
    }

    public Object value() { return m_value; }
    public Object getValue() { return m_value; }

    /** Holders of equal values are one choice (a list finds the entry of a value). */
    @Override
    public boolean equals(Object o) {
        return o instanceof OrderParamValueHolder && java.util.Objects.equals(m_value, ((OrderParamValueHolder) o).m_value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(m_value);
    }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }
}
