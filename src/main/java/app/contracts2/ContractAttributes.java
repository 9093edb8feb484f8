package app.contracts2;

/**
 * The attributes of a derivative contract of a search result: whether it is a futures option, a
 * combination spread, or plain options or futures. Contracts carry them as a code
 * ("FOP", "SPREAD", "OPT", "FUT").
 */
public final class ContractAttributes {

    public static final ContractAttributes NONE = new ContractAttributes("");
    public static final ContractAttributes OPTIONS = new ContractAttributes("OPT");
    public static final ContractAttributes FUTURES = new ContractAttributes("FUT");
    public static final ContractAttributes FUTURES_OPTIONS = new ContractAttributes("FOP");
    public static final ContractAttributes COMBO_SPREAD = new ContractAttributes("SPREAD");

    private final String m_code;

    private ContractAttributes(String code) {
        m_code = code;
    }

    /** The attributes of a code; NONE for none. */
    public static ContractAttributes fromString(String code) {
        if (code == null || code.length() == 0) {
            return NONE;
        }
        for (ContractAttributes a : new ContractAttributes[] { OPTIONS, FUTURES, FUTURES_OPTIONS, COMBO_SPREAD }) {
            if (a.m_code.equalsIgnoreCase(code)) {
                return a;
            }
        }
        return new ContractAttributes(code);
    }

    public static ContractAttributes fromAttribute(String code) {
        return fromString(code);
    }

    public String code() { return m_code; }
    public boolean isFuturesOption() { return "FOP".equalsIgnoreCase(m_code); }
    public boolean isComboSpread() { return "SPREAD".equalsIgnoreCase(m_code); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContractAttributes && ((ContractAttributes) o).m_code.equalsIgnoreCase(m_code);
    }

    @Override
    public int hashCode() {
        return m_code.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return m_code;
    }
}
