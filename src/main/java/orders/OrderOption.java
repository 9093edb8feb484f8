package orders;

/** The option an order is sent with where the ticket offers no choice: the default time in force. */
public enum OrderOption {
    DEFAULT(OrderConstants.DEFAULT.code());

    private final String m_code;

    OrderOption(String code) {
        m_code = code;
    }

    public String code() { return m_code; }
}
