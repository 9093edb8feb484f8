package orders;

/**
 * A notice that comes with a contract's order rules; the order ticket shows its message before the
 * user may go on.
 */
public class OrderRulesNotice {

    private final String m_message;

    public OrderRulesNotice(String message) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }
}
