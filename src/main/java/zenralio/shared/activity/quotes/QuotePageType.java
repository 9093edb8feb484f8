package zenralio.shared.activity.quotes;

/**
 * What a page of the watchlist screen holds: contracts the user picked, or the results of a
 * scanner. The code is the one stored with the saved page.
 */
public enum QuotePageType {
    WATCHLIST("W"),
    SCANNER("S");

    private final String m_code;

    QuotePageType(String code) {
        m_code = code;
    }

    public String code() {
        return m_code;
    }

    /** The type stored under code, WATCHLIST for an unknown or empty code. */
    public static QuotePageType fromCode(String code) {
        for (QuotePageType t : values()) {
            if (t.m_code.equals(code)) {
                return t;
            }
        }
        return WATCHLIST;
    }
}
