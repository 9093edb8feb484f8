package app.contracts2;

/**
 * What a contract selector asks the server for, as its cache (app.contracts.select.BriteZaCache)
 * keys it: the security type and currency of a plain search, the underlying and option exchange of
 * an option search.
 */
public class ContractSearchQuery {

    protected String m_securityType;
    protected String m_currency;
    protected Object m_underlying;
    protected String m_optionExchange;

    public String getSecurityType() { return m_securityType; }
    public String getCurrency() { return m_currency; }
    public Object getUnderlying() { return m_underlying; }
    public String getOptionExchange() { return m_optionExchange; }
}
