/*
 * Holds one order staged for a one-cancels-another group, together with text for showing it in the
 * group list. The constructor takes an existing order entry. create and createGroupParentOrder
 * stage from ticket data instead and leave the entry null. The text methods read the request's
 * size, prices and attached profit-taker and stop-loss orders, and format numbers through number.
 */
package oca;

import app.contracts.select.ContractSelectedParcelable;

import orders.OrderEntry;
import orders.OrderRequest;

import zenralio.shared.activity.orders.OrderDataParcelable;

/** One order staged for a one-cancels-another group: its local id, the order and its request. */
public class OcaChildOrder {

    private final String m_localId;
    private final OrderEntry m_order;
    private final OrderRequest m_orderRequest;
    private ContractSelectedParcelable m_snapshot;
    private ContractSelectedParcelable m_contract;
    private OrderDataParcelable m_orderData;

    public OcaChildOrder(String localId, OrderEntry order, OrderRequest orderRequest) {
        m_localId = localId;
        m_order = order;
        m_orderRequest = orderRequest;
    }

    /** An order staged from a ticket: its contract, the ticket's fields and its request. */
    public static OcaChildOrder create(String localId, ContractSelectedParcelable snapshot, ContractSelectedParcelable contract,
                                       OrderDataParcelable orderData, OrderRequest orderRequest) {
        // Ticket-staged orders have no OrderEntry, so order() returns null for them.
        OcaChildOrder o = new OcaChildOrder(localId, null, orderRequest);
        o.m_snapshot = snapshot;
        o.m_contract = contract;
        o.m_orderData = orderData;
        return o;
    }

    /** The group's first (parent) order, staged from the ticket that opened the group. */
    public static OcaChildOrder createGroupParentOrder(String localId, ContractSelectedParcelable snapshot,
                                                       OrderDataParcelable orderData, OrderRequest orderRequest) {
        // The parent passes its snapshot as both the snapshot and the contract.
        return create(localId, snapshot, snapshot, orderData, orderRequest);
    }

    public ContractSelectedParcelable snapshot() {
        return m_snapshot;
    }

    public ContractSelectedParcelable contract() {
        return m_contract;
    }

    public OrderDataParcelable orderData() {
        return m_orderData;
    }

    /** The order's size as text ("10", "2.5"), or "" without one. */
    public String quantityText() {
        // Without a request this gives "" rather than null, unlike the profit-taker and stop-loss
        // texts below.
        return m_orderRequest != null ? number(m_orderRequest.getSize()) : "";
    }

    /** The order's type and price ("LMT 150.25"). */
    public String description() {
        return m_orderRequest != null ? describe(m_orderRequest) : "";
    }

    public String profitTakerText() {
        // Null when there is no request or no attached profit-taker order.
        OrderRequest o = m_orderRequest != null ? m_orderRequest.profitTakerOrder() : null;
        return o != null ? describe(o) : null;
    }

    public String profitTakerDetails() {
        OrderRequest o = m_orderRequest != null ? m_orderRequest.profitTakerOrder() : null;
        // The details text is the attached order's time in force.
        return o != null ? o.getTif() : null;
    }

    public String stopLossText() {
        OrderRequest o = m_orderRequest != null ? m_orderRequest.stopLossOrder() : null;
        return o != null ? describe(o) : null;
    }

    public String stopLossDetails() {
        OrderRequest o = m_orderRequest != null ? m_orderRequest.stopLossOrder() : null;
        return o != null ? o.getTif() : null;
    }

    private static String describe(OrderRequest o) {
        // The limit price wins, and the aux price is used only when there is no limit price. For
        // example, type code "X" with limit 150.250 gives "X 150.25".
        Double price = o.getLimitPrice() != null ? o.getLimitPrice() : o.getAuxPrice();
        String type = o.getOrderTypeCode();
        String p = number(price);
        // With no usable price the text is the type code alone.
        return p.isEmpty() ? type : type + " " + p;
    }

    private static String number(Double value) {
        // Double.MAX_VALUE counts as no value here, the same as null.
        if (value == null || value == Double.MAX_VALUE) {
            return "";
        }
        // BigDecimal.valueOf goes through Double.toString, so 10.0 gives "10" and 2.50 gives
        // "2.5". toPlainString keeps 100 as "100" instead of "1E+2" after stripTrailingZeros.
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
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
