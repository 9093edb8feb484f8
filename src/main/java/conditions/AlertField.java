package conditions;

/**
 * Market fields (and the time) an alert condition can watch, each with the code the alert request
 * carries.
 */
public enum AlertField {
    LAST("LAST"),
    BID("BID"),
    ASK("ASK"),
    CHANGE_PERCENT("CHG%"),
    VOLUME("VOL"),
    TIME("TIME");

    private final String m_code;

    AlertField(String code) {
        m_code = code;
    }

    public String code() {
        return m_code;
    }
}
