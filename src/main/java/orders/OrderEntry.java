package orders;

import app.brarovia.FieldTags;

import messages.MessageType;

/**
 * One live order as the server reports it (its status message): id, contract, side, type, quantity,
 * price and status. The order ticket's attached orders also use it for the values being entered.
 */
public class OrderEntry implements records.FieldTagsRecord {
    /** Fields of the live orders and trades feeds (ordertable.LiveOrdersTable). */
    public static final FieldTags.TagRegistry FILLED = new FieldTags.TagRegistry(6450, "FILLED");
    public static final FieldTags.TagRegistry FILL_PRICE = new FieldTags.TagRegistry(6451, "FILL_PRICE");
    public static final FieldTags.TagRegistry PARENT_ORDER_ID = new FieldTags.TagRegistry(6452, "PARENT_ORDER_ID");
    public static final FieldTags.TagRegistry EXEC_TIME = new FieldTags.TagRegistry(6453, "EXEC_TIME");
    public static final FieldTags.TagRegistry EXEC_ID = new FieldTags.TagRegistry(6454, "EXEC_ID");

    private String m_orderId;
    private String m_conidEx;
    private String m_secTypeCode;
    private String m_localSymbol;
    private String m_side;
    private String m_orderType;
    private String m_quantity;
    private String m_price;
    private String m_status;
    private int m_tickDirection;
    private String m_symbol;
    private String m_account;
    private String m_filled;
    private String m_fillPrice;
    private String m_lastPrice;
    private String m_parentOrderId;
    private String m_execId;
    private String m_execTime;

    public OrderEntry() {
    }

    /** The message the order was read from (none for an order made by hand). */
    private MessageType m_message;

    /** A field of the order's message by its tag, or null. */
    @Override
    public String fieldValue(int tag) {
        return m_message != null ? m_message.getString(tag) : null;
    }

    /** The order the fields of a message describe. */
    public OrderEntry(MessageType m) {
        m_message = m;
        m_orderId = m.getString(FieldTags.ORDER_ID.getId());
        m_conidEx = m.getString(FieldTags.CONIDEX.getId());
        m_secTypeCode = m.getString(FieldTags.SEC_TYPE.getId());
        m_localSymbol = m.getString(FieldTags.LOCAL_SYMBOL.getId());
        m_side = m.getString(FieldTags.SIDE.getId());
        m_orderType = m.getString(FieldTags.ORDER_TYPE.getId());
        m_quantity = m.getString(FieldTags.QUANTITY.getId());
        m_price = m.getString(FieldTags.LIMIT_PRICE.getId());
        m_status = m.getString(FieldTags.ORDER_STATUS.getId());
        m_symbol = m.getString(FieldTags.SYMBOL.getId());
        m_account = m.getString(FieldTags.ACCOUNT_OR_ALLOC_ID.getId());
        m_filled = m.getString(FILLED.getId());
        m_fillPrice = m.getString(FILL_PRICE.getId());
        m_lastPrice = m.getString(FieldTags.LAST.getId());
        m_parentOrderId = m.getString(PARENT_ORDER_ID.getId());
        m_execId = m.getString(EXEC_ID.getId());
        m_execTime = m.getString(EXEC_TIME.getId());
    }

    /** The order a status message describes. */
    public static OrderEntry fromMessage(MessageType m) {
        return new OrderEntry(m);
    }

    public String getOrderId() { return m_orderId; }

    // The order as the order ticket opens it (BaseOrderEditFragment.getStartIntent).
    /** The side code ('B' buy, 'S' sell), or null. */
    public Character side() { return m_side == null || m_side.isEmpty() ? null : Character.valueOf(m_side.charAt(0)); }
    /** The order id as a number, or null. */
    public Object orderId() {
        try {
            return m_orderId == null ? null : Long.valueOf(m_orderId.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
    /** The live order carries no market data state of its own. */
    public String mktDataAvailability() { return null; }
    public String conidEx() { return m_conidEx; }
    /** The conidex (a live-orders row reads it under this name). */
    public String getConidExch() { return m_conidEx; }
    public String getOrderStatus() { return m_status; }
    public String conidExch() { return m_conidEx; }
    public String status() { return m_status; }
    public String symbol() { return getSymbol(); }
    public String secType() { return m_secTypeCode; }
    public String description() { return m_localSymbol; }
    public String expiry() { return null; }
    public String strike() { return null; }
    public String right() { return null; }
    public String multiplier() { return null; }
    public String listingExchange() { return null; }
    public String getConidEx() { return m_conidEx; }
    public String secTypeCode() { return m_secTypeCode; }
    public String getContractType() { return m_secTypeCode; }
    public String localSymbol() { return m_localSymbol; }
    public String getSide() { return m_side; }
    public void setSide(Object side) { m_side = side == null ? null : String.valueOf(side); }
    public String getOrderType() { return m_orderType; }
    public void setOrderType(String orderType) { m_orderType = orderType; }
    public String getQuantity() { return m_quantity; }
    public void setQuantity(String quantity) { m_quantity = quantity; }
    public String getPrice() { return m_price; }
    public void setPrice(String price) { m_price = price; }
    public String getStatus() { return m_status; }
    public void setStatus(String status) { m_status = status; }
    /** The contract as its "conid@exchange" text. */
    public String getConidExText() { return m_conidEx; }
    public String getSymbol() { return m_symbol != null ? m_symbol : m_localSymbol; }
    public String getAccount() { return m_account; }
    /** The filled quantity; null when the server did not say. */
    public String getFilled() { return m_filled; }
    /** The average price of the fills; null while nothing is filled. */
    public String getFillPrice() { return m_fillPrice; }
    /** The contract's last price. */
    public String getLastPrice() { return m_lastPrice; }
    /** The order type as the server labels it; null when it sent only the code. */
    public String getOrderTypeLabel() { return null; }
    /** The order this one is attached to; null for a parent order. */
    public String getParentOrderId() { return m_parentOrderId; }
    public String getExecId() { return m_execId; }
    /** The time of the fill, in milliseconds since the epoch; null while nothing is filled. */
    public String getExecTime() { return m_execTime; }
    /** Up (1), down (-1) or unchanged (0) since the last price. */
    public int getTickDirection() { return m_tickDirection; }

    @Override
    public String toString() {
        return "OrderEntry[" + m_orderId + " " + m_side + " " + m_quantity + " " + m_conidEx + " " + m_orderType + " " + m_price + " " + m_status + "]";
    }
    /** The order has a status from the server (it was placed). */
    public boolean hasStatus() {
        return m_status != null && !m_status.isEmpty();
    }

    /** The order was placed and is working (pending, pre-submitted, submitted or modified). */
    public boolean isSubmitted() {
        return zenralio.shared.orders.OrderStatus.cancellationAllowed(m_status);
    }

    /** A placed order, read from its status record (the order a ticket edits). */
    public static class Existing extends OrderEntry {
        public Existing(OrderStatusRecord status) {
            setStatus(status.getStatus());
            setSide(status.side() != 0 ? String.valueOf(status.side()) : null);
            setOrderType(status.orderType());
            setQuantity(status.size() != null ? String.valueOf(status.size()) : null);
            Double price = status.getLimitPrice();
            setPrice(price != null ? String.valueOf(price) : null);
            setIds(this, status.getOrderId(), status.conidExchange(), status.account());
        }
    }

    private static void setIds(OrderEntry entry, String orderId, String conidEx, String account) {
        entry.m_orderId = orderId;
        entry.m_conidEx = conidEx;
        entry.m_account = account;
    }
}
