package app.contracts2;

/**
 * The trading status of a contract as the server reports it: a code and an optional text
 * ("code;text").
 */
public class ContractStatus {
    private final String m_code;
    private final String m_text;

    public ContractStatus(String code, String text) {
        m_code = code == null ? "" : code;
        m_text = text;
    }

    /** Null for a null or empty value. */
    public static ContractStatus parse(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        int sep = value.indexOf(';');
        return sep < 0 ? new ContractStatus(value.trim(), null)
                : new ContractStatus(value.substring(0, sep).trim(), value.substring(sep + 1).trim());
    }

    public String getCode() { return m_code; }
    public String getText() { return m_text; }
    public boolean isTradable() { return "0".equals(m_code) || "T".equalsIgnoreCase(m_code); }

    @Override
    public String toString() {
        return m_text == null ? m_code : m_code + ";" + m_text;
    }
}
