package oca;

import orders.OrderEntry;
import orders.OrderRequest;

/** One order staged for a one-cancels-another group: its local id, the order and its request. */
public class OcaChildOrder {

    private final String m_localId;
    private final OrderEntry m_order;
    private final OrderRequest m_orderRequest;

    public OcaChildOrder(String localId, OrderEntry order, OrderRequest orderRequest) {
        m_localId = localId;
        m_order = order;
        m_orderRequest = orderRequest;
    }

    public String localId() {
        return m_localId;
    }

    public OrderEntry order() {
        return m_order;
    }

    public OrderRequest orderRequest() {
        return m_orderRequest;
    }
}
