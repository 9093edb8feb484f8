package contract;

/**
 * The security types a contract search can be limited to. toString() gives the server code; a
 * filter string lists codes separated by ';' (as app.contracts2.SecurityType.join does).
 */
public enum SecType {
    STOCK("STK"),
    OPTION("OPT"),
    FUTURE("FUT"),
    FUTURE_OPTION("FOP"),
    WARRANT("WAR"),
    BOND("BOND");

    private final String m_code;

    SecType(String code) {
        m_code = code;
    }

    @Override
    public String toString() {
        return m_code;
    }

    /** The types a company search covers unless the user picked others: stocks. */
    public static SecType[] defaultSelection() {
        return new SecType[]{STOCK};
    }

    public static String toFilterString(SecType[] types) {
        final StringBuilder b = new StringBuilder();
        for (SecType t : types) {
            if (b.length() > 0) {
                b.append(';');
            }
            b.append(t.m_code);
        }
        return b.toString();
    }
}
