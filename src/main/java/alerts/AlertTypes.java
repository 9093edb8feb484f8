package alerts;

/** Kinds of alert templates; DEFAULT is the plain price alert on a contract. */
public enum AlertTypes {
    DEFAULT("default");

    private final String m_code;

    AlertTypes(String code) {
        m_code = code;
    }

    /** The type as a template carries it. */
    public String create() {
        return m_code;
    }
}
