package liveorders;

import portfolio.PortfolioState;

/**
 * A table of the session's live orders (of one contract, or of all); its state holds the orders.
 */
public class LiveOrdersTable {
    private final PortfolioState m_state = new PortfolioState();

    public Object getState() {
        return m_state;
    }
}
