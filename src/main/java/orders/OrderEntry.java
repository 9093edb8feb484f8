package orders;

import app.brarovia.FieldTags;

import messages.MessageType;

/**
 * One live order as the server reports it (its status message): id, contract, side, type, quantity,
 * price and status. The order ticket's attached orders also use it for the values being entered.
 */
public class OrderEntry {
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

    public OrderEntry() {
    }

    /** The order a status message describes. */
    public static OrderEntry fromMessage(MessageType m) {
        OrderEntry e = new OrderEntry();
        e.m_orderId = m.getString(FieldTags.ORDER_ID.getId());
        e.m_conidEx = m.getString(FieldTags.CONIDEX.getId());
        e.m_secTypeCode = m.getString(FieldTags.SEC_TYPE.getId());
        e.m_localSymbol = m.getString(FieldTags.LOCAL_SYMBOL.getId());
        e.m_side = m.getString(FieldTags.SIDE.getId());
        e.m_orderType = m.getString(FieldTags.ORDER_TYPE.getId());
        e.m_quantity = m.getString(FieldTags.QUANTITY.getId());
        e.m_price = m.getString(FieldTags.LIMIT_PRICE.getId());
        e.m_status = m.getString(FieldTags.ORDER_STATUS.getId());
        return e;
    }

    public String getOrderId() { return m_orderId; }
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
    /** Up (1), down (-1) or unchanged (0) since the last price. */
    public int getTickDirection() { return m_tickDirection; }

    @Override
    public String toString() {
        return "OrderEntry[" + m_orderId + " " + m_side + " " + m_quantity + " " + m_conidEx + " " + m_orderType + " " + m_price + " " + m_status + "]";
    }
}
