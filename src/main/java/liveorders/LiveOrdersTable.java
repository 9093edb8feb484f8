package liveorders;

import portfolio.PortfolioState;

import zenralio.shared.ui.table.TableModel;

/**
 * A table of the session's live orders (of one contract, or of all); its state holds the orders,
 * its rows are shown by the adapter set on it.
 */
public class LiveOrdersTable extends TableModel {
    private final PortfolioState m_state = new PortfolioState();

    public Object getState() {
        return m_state;
    }
}
