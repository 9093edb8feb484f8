package orders;

/** What the server tells about a refused order besides the text: its error code and where to read more. */
public class OrderErrorDetails {
    private final Integer m_code;
    private final String m_helpUrl;

    public OrderErrorDetails(Integer code, String helpUrl) {
        m_code = code;
        m_helpUrl = helpUrl;
    }

    public Integer getCode() {
        return m_code;
    }

    public String getHelpUrl() {
        return m_helpUrl;
    }

    @Override
    public String toString() {
        return "OrderErrorDetails[" + m_code + ", " + m_helpUrl + "]";
    }
}
