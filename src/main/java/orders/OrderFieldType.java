package orders;

/**
 * Names one field of an order ticket (price, time in force, order time, ...), so that the ticket's
 * data holder and its editors agree on which value an editor shows.
 */
public final class OrderFieldType {

    private final String m_name;

    public OrderFieldType(String name) {
        m_name = name;
    }

    public String name() {
        return m_name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
