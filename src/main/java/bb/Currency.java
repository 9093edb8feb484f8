package bb;

/**
 * A currency the converter offers: its code and what one unit is worth in the account's base
 * currency.
 */
public class Currency {
    private final String m_code;
    private final double m_rateToBase;

    public Currency(String code, double rateToBase) {
        m_code = code;
        m_rateToBase = rateToBase;
    }

    public String code() {
        return m_code;
    }

    public double rateToBase() {
        return m_rateToBase;
    }

    @Override
    public String toString() {
        return m_code;
    }
}
