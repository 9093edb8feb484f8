package liveorders;

import app.contracts2.ConidEx;

/** A row of the live orders list that stands for a contract's recurring investment, not for an order. */
public class LiveOrderContractRow extends LiveOrderRow {

    private final ConidEx m_info;

    public LiveOrderContractRow(ConidEx info) {
        super(null);
        m_info = info;
    }

    /** The contract (conid and exchange) of the row. */
    public ConidEx getInfo() {
        return m_info;
    }
}
