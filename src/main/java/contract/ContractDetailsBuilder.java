package contract;

import app.contracts2.ConidEx;

import strings.StringUtils;

/**
 * One contract as the lists show it: its conid and exchange (conidEx), symbol, security type and
 * names. encode() gives the text form that the String constructor reads back (parcels, saved
 * watchlist pages).
 */
public class ContractDetailsBuilder {

    private static final String SEP = "\u0002";

    private String m_conidEx;
    private String m_symbol;
    private String m_secType;
    private String m_companyName;
    private String m_description;
    private String m_expiry;
    private String m_strike;
    private int m_sortIndex = -1;

    public ContractDetailsBuilder(ConidEx conidEx) {
        this(conidEx != null ? conidEx.toString() : "");
    }

    public ContractDetailsBuilder(ConidEx conidEx, String symbol, String secType, String companyName) {
        this(conidEx);
        m_symbol = symbol;
        m_secType = secType;
        m_companyName = companyName;
    }

    /**
     * Reads the text that encode() wrote. Plain text without separators is taken as a conidEx
     * ("conid@exchange").
     */
    public ContractDetailsBuilder(String encoded) {
        String[] parts = (encoded == null ? "" : encoded).split(SEP, -1);
        m_conidEx = parts[0];
        m_symbol = part(parts, 1);
        m_secType = part(parts, 2);
        m_companyName = part(parts, 3);
        m_description = part(parts, 4);
        String sort = part(parts, 5);
        m_sortIndex = StringUtils.isNotEmpty(sort) ? Integer.parseInt(sort) : -1;
        m_expiry = part(parts, 6);
        m_strike = part(parts, 7);
    }

    private static String part(String[] parts, int i) {
        return parts.length > i && parts[i].length() > 0 ? parts[i] : null;
    }

    public String encode() {
        return m_conidEx + SEP + n(m_symbol) + SEP + n(m_secType) + SEP + n(m_companyName) + SEP + n(m_description) + SEP + m_sortIndex + SEP + n(m_expiry) + SEP + n(m_strike);
    }

    private static String n(String s) {
        return s == null ? "" : s;
    }

    /** The conid and exchange, "conid@exchange". */
    public String conidEx() { return m_conidEx; }

    /** The conid alone, without the exchange. */
    public String conid() {
        int i = m_conidEx.indexOf(ConidEx.EXCHANGE_SEPARATOR);
        return i < 0 ? m_conidEx : m_conidEx.substring(0, i);
    }

    public String exchange() { return ConidEx.parseExchange(m_conidEx); }
    public String symbol() { return m_symbol; }
    public String getSymbol() { return m_symbol; }
    public void setSymbol(String symbol) { m_symbol = symbol; }
    public String secType() { return m_secType; }
    public String getSecTypeCode() { return m_secType; }
    public void setSecType(String secType) { m_secType = secType; }
    public String getCompanyName() { return m_companyName; }
    public void setCompanyName(String companyName) { m_companyName = companyName; }
    public String description() { return m_description; }
    public void setDescription(String description) { m_description = description; }

    /** The expiry of an option or future, else null. */
    public String getExpiry() { return m_expiry; }
    public void setExpiry(String expiry) { m_expiry = expiry; }
    /** The strike of an option, else null. */
    public String getStrike() { return m_strike; }
    public void setStrike(String strike) { m_strike = strike; }

    /** The symbol, or the company name when there is no symbol. */
    public String displayName() {
        return StringUtils.isNotEmpty(m_symbol) ? m_symbol : n(m_companyName);
    }

    /** A contract is valid once it has a conid. */
    public boolean isValid() {
        return StringUtils.isNotEmpty(conid()) && !"0".equals(conid());
    }

    /** Combos carry their legs in the conidEx. */
    public boolean isCombo() {
        return m_conidEx.contains(ConidEx.LEGS_SEPARATOR);
    }

    public int sortIndex() { return m_sortIndex; }
    public void setSortIndex(int sortIndex) { m_sortIndex = sortIndex; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContractDetailsBuilder && m_conidEx.equals(((ContractDetailsBuilder) o).m_conidEx);
    }

    @Override
    public int hashCode() {
        return m_conidEx.hashCode();
    }

    @Override
    public String toString() {
        return "ContractDetailsBuilder[" + m_conidEx + (m_symbol != null ? " " + m_symbol : "") + "]";
    }
}
