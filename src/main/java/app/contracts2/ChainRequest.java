package app.contracts2;

import org.json.JSONObject;

/**
 * The option chain a selector asks for: the underlying's symbol and the expiry (which key the
 * selector's cache, in both of its modes), and for one option's quote its right, strike, pricing
 * key, expiry date and trade source.
 */
public class ChainRequest extends ContractSearchQuery {

    private String m_right;
    private String m_strike;
    private String m_pricingKey;
    private String m_expiryDate;
    private String m_tradeSource;
    private String m_contractKey;
    private JSONObject m_json;
    private boolean m_flag;

    /** The underlying's symbol: the first part of the cache key in either mode. */
    public ChainRequest withSymbol(String symbol) {
        m_securityType = symbol;
        m_underlying = symbol;
        return this;
    }

    /** The expiry: the second part of the cache key in either mode. */
    public ChainRequest withExpiry(String expiry) {
        m_currency = expiry;
        m_optionExchange = expiry;
        return this;
    }

    public ChainRequest withFlag(boolean flag) { m_flag = flag; return this; }
    public ChainRequest withJson(JSONObject json) { m_json = json; return this; }
    public ChainRequest withContractKey(String key) { m_contractKey = key; return this; }
    public ChainRequest withRight(String right) { m_right = right; return this; }
    public ChainRequest withStrike(String strike) { m_strike = strike; return this; }
    public ChainRequest withPricingKey(String key) { m_pricingKey = key; return this; }
    public ChainRequest withExpiryDate(String date) { m_expiryDate = date; return this; }
    public ChainRequest withTradeSource(String source) { m_tradeSource = source; return this; }

    public String getSymbol() { return m_securityType; }
    public String getExpiry() { return m_currency; }
    public String getRight() { return m_right; }
    public String getStrike() { return m_strike; }
    public String getPricingKey() { return m_pricingKey; }
    public String getExpiryDate() { return m_expiryDate; }
    public String getTradeSource() { return m_tradeSource; }
}
