package currency;

import bb.Currency;

/**
 * The two currencies of a conversion: from, to, and the rate (units of "to" for one unit of
 * "from").
 */
public class CurrencyPair {
    private final Currency m_from;
    private final Currency m_to;

    public CurrencyPair(Currency from, Currency to) {
        m_from = from;
        m_to = to;
    }

    public Currency from() {
        return m_from;
    }

    public Currency to() {
        return m_to;
    }

    /** The rate through the base currency; 0 when the "to" currency has no rate. */
    public double rate() {
        final double to = m_to.rateToBase();
        return to == 0 ? 0 : m_from.rateToBase() / to;
    }

    /** The pair's symbol, for example "EUR.USD". */
    public String symbol() {
        return m_from.code() + "." + m_to.code();
    }

    @Override
    public String toString() {
        return symbol();
    }
}
