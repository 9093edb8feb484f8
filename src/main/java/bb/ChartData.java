package bb;

import currency.CurrencyPair;

/**
 * What the converter's chart shows: the selected currency pair and its rate.
 */
public class ChartData {
    private final CurrencyPair m_pair;

    public ChartData(CurrencyPair pair) {
        m_pair = pair;
    }

    public CurrencyPair pair() {
        return m_pair;
    }

    public double rate() {
        return m_pair.rate();
    }

    @Override
    public String toString() {
        return m_pair.symbol();
    }
}
