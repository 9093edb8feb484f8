package liveorders;

import orders.OrderEntry;

import rows.EditableRow;

/** A row of the live orders list: one order. */
public class LiveOrderRow extends EditableRow {

    private final OrderEntry m_orderEntry;

    public LiveOrderRow(OrderEntry orderEntry) {
        m_orderEntry = orderEntry;
    }

    /** The order of the row, or null for a row that stands for a contract. */
    public OrderEntry getOrderEntry() {
        return m_orderEntry;
    }

    public OrderEntry order() {
        return m_orderEntry;
    }
}
