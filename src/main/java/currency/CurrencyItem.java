package currency;

/**
 * The cash balance of one currency of an account: its code, the balance as text, what one unit
 * is worth in the base currency, whether it is the account's base currency, and whether it is
 * chosen for closing.
 */
public class CurrencyItem {
    private final String m_code;
    private final String m_balance;
    private final double m_rateToBase;
    private final boolean m_baseCurrency;
    private boolean m_included = true;

    public CurrencyItem(String code, String balance, double rateToBase, boolean baseCurrency) {
        m_code = code;
        m_balance = balance;
        m_rateToBase = rateToBase;
        m_baseCurrency = baseCurrency;
    }

    public String getCode() {
        return m_code;
    }

    public String getBalance() {
        return m_balance;
    }

    public double getRateToBase() {
        return m_rateToBase;
    }

    public boolean isBaseCurrency() {
        return m_baseCurrency;
    }

    public boolean isIncluded() {
        return m_included;
    }

    public void setIncluded(boolean included) {
        m_included = included;
    }

    @Override
    public String toString() {
        return m_code;
    }
}
