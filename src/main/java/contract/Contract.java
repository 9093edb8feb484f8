package contract;

import app.contracts2.SecurityType;

/**
 * One contract of a search result section: its security type, exchange and currency, its contract
 * id, trading class and attributes (options and futures), and whether the user may not trade it.
 * Sections list one contract per tradable kind of their underlying.
 */
public class Contract {

    private final String m_secType;
    private String m_exchange;
    private String m_currency;
    private final int m_conid;
    private final String m_name;
    private final String m_tradingClass;
    private final String m_attributes;
    private final boolean m_restricted;

    public Contract(String secType, String exchange, String currency, int conid, String name,
                    String tradingClass, String attributes, boolean restricted) {
        m_secType = secType;
        m_exchange = exchange;
        m_currency = currency;
        m_conid = conid;
        m_name = name;
        m_tradingClass = tradingClass;
        m_attributes = attributes;
        m_restricted = restricted;
    }

    /**
     * A contract of its stored text "secType:exchange:currency:conid[:tradingClass[:attributes[:R]]]"
     * (R marks a restricted contract); null for text without a security type.
     */
    public static Contract parse(String text, String name) {
        String[] p = text.split(":", -1);
        if (p.length == 0 || p[0].length() == 0) {
            return null;
        }
        int conid = 0;
        try {
            conid = p.length > 3 && p[3].length() > 0 ? Integer.parseInt(p[3]) : 0;
        } catch (NumberFormatException e) {
            conid = 0;
        }
        return new Contract(p[0], p.length > 1 ? p[1] : null, p.length > 2 ? p[2] : null, conid, name,
                p.length > 4 ? p[4] : null, p.length > 5 ? p[5] : null, p.length > 6 && "R".equals(p[6]));
    }

    public String getSecType() { return m_secType; }
    public String getExchange() { return m_exchange; }
    public String getCurrency() { return m_currency; }
    public int getConid() { return m_conid; }
    public String getName() { return m_name != null ? m_name : m_secType; }
    public String getTradingClass() { return m_tradingClass; }
    public String getAttributes() { return m_attributes; }
    public boolean isRestricted() { return m_restricted; }
    public boolean isTradable() { return !m_restricted; }

    /** The entries to ask the details of: this contract under its "conid@exchange" key. */
    public java.util.List getContracts() {
        java.util.List list = new java.util.ArrayList();
        list.add(new ContractUtils.ContractEntry(new app.contracts2.ConidEx(m_conid, m_exchange).encode(), this));
        return list;
    }

    /** The name shown for the contract: its name, else its security type. */
    public String getDisplayName() { return getName(); }

    /** The contract's key: "secType@exchange". */
    public String getKey() {
        return m_secType + "@" + (m_exchange != null ? m_exchange : "");
    }

    /** The security type shown instead of the contract's own (none: the own type). */
    public String getAltType() {
        return m_secType;
    }

    /** The code of the contract's attributes (options and futures); empty for none. */
    public String getAttributeCode() {
        return m_attributes != null ? m_attributes : "";
    }

    /** An entry that stands for its section itself: no attributes and not a derivative type. */
    public boolean isSectionLevel() {
        return getAttributeCode().isEmpty() && !SecurityType.isDerivative(SecurityType.fromCode(m_secType));
    }

    /** The security type of the contract. */
    public SecurityType secondaryType() {
        return SecurityType.fromCode(m_secType);
    }

    /** The contract as picked: on the exchange and in the currency of the contract first shown. */
    public void setExchangeAndCurrency(String exchange, String currency) {
        m_exchange = exchange;
        m_currency = currency;
    }

    @Override
    public String toString() {
        return "Contract[" + getKey() + ", " + m_conid + "]";
    }
}
