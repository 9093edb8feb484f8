package zenralio.shared.activity.orders;

/** One choice of an order-entry list (a time in force, an order type...), as the list shows it. */
public class OrderParamValueHolder {
    private final Object m_value;

    public OrderParamValueHolder(Object value) {
        m_value = value;
    }

    public Object value() { return m_value; }
    public Object getValue() { return m_value; }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }
}
