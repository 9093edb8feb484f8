package liveorders;

import java.util.ArrayList;
import java.util.List;

import app.brarovia.FieldTags;
import orders.OrderEntry;
import utils.OrderRecord;
import zenralio.shared.orders.OrderStatus;

/**
 * An order as a row of the portfolio's orders table: the order of the live orders feed, with the
 * symbols of the orders attached to it (a group: a parent with its attached orders; split: its
 * attached orders are of other instruments, so they are shown, and searched, by their own symbols).
 */
public class PortfolioOrder implements OrderRecord {
    private final OrderEntry m_entry;
    private String m_status;
    private List<String> m_childOrders;
    private Long[] m_orderIds;
    private boolean m_child;

    public PortfolioOrder(OrderEntry entry) {
        m_entry = entry;
        m_status = entry.getStatus();
    }

    public OrderEntry entry() {
        return m_entry;
    }

    public String getSymbol() {
        return m_entry.getSymbol();
    }

    public String getStatus() {
        return m_status;
    }

    /** The side code ('B', 'S', ...); null when the order has none. */
    public Character getSide() {
        return m_entry.side();
    }

    /** The symbols of the orders attached to this one; null when none are. */
    public List<String> getChildOrders() {
        return m_childOrders;
    }

    public void setChildOrders(List<String> childOrders) {
        m_childOrders = childOrders;
    }

    public boolean isGroup() {
        return m_childOrders != null && !m_childOrders.isEmpty();
    }

    public boolean isSplit() {
        if (!isGroup()) {
            return false;
        }
        for (String symbol : m_childOrders) {
            if (symbol != null && !symbol.equals(getSymbol())) {
                return true;
            }
        }
        return false;
    }

    /** True for an order shown under its parent, which the table also shows. */
    public boolean isChild() {
        return m_child;
    }

    public void setChild(boolean child) {
        m_child = child;
    }

    @Override
    public Long getParentOrderId() {
        return toLong(m_entry.getParentOrderId());
    }

    @Override
    public Long orderId() {
        return toLong(m_entry.getOrderId());
    }

    /** The ticket the order was placed under: its order id. */
    @Override
    public Long getTicket() {
        return orderId();
    }

    @Override
    public Long[] getOrderIds() {
        return m_orderIds;
    }

    @Override
    public void setOrderIds(Long[] ids) {
        m_orderIds = ids;
    }

    /** Sets the status by its index in OrderStatus; other numbers leave it. */
    @Override
    public void setStatus(int status) {
        if (status >= 0 && status < OrderStatus.values().length) {
            m_status = OrderStatus.values()[status].getId();
        }
    }

    @Override
    public boolean isFilled() {
        return OrderStatus.FILLED.getId().equals(m_status);
    }

    @Override
    public List getTags() {
        final List<Integer> tags = new ArrayList<>();
        addTag(tags, FieldTags.ORDER_ID, m_entry.getOrderId());
        addTag(tags, FieldTags.SYMBOL, m_entry.getSymbol());
        addTag(tags, FieldTags.SIDE, m_entry.getSide());
        addTag(tags, FieldTags.ORDER_STATUS, m_status);
        return tags;
    }

    /** Keeps the attached orders the previous state of the order knew, when this one knows none. */
    @Override
    public void mergeFrom(OrderRecord previous) {
        if (m_childOrders == null && previous instanceof PortfolioOrder) {
            m_childOrders = ((PortfolioOrder) previous).m_childOrders;
        }
    }

    private static void addTag(List<Integer> tags, FieldTags.TagRegistry tag, String value) {
        if (value != null) {
            tags.add(tag.getId());
        }
    }

    private static Long toLong(String id) {
        try {
            return id != null ? Long.valueOf(id) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
