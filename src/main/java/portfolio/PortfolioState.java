package portfolio;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of a live orders table: the orders it shows, keyed by order id, and whether the table
 * takes updates.
 */
public class PortfolioState {
    private final Orders m_orders = new Orders();
    private boolean m_enabled = true;

    /** The orders of the table, in the order they arrived. */
    public static class Orders {
        private final Map<Object, Object> m_map = new LinkedHashMap<>();

        public synchronized Map asMap() {
            return Collections.unmodifiableMap(new LinkedHashMap<>(m_map));
        }

        public synchronized void put(Object orderId, Object order) {
            m_map.put(orderId, order);
        }

        public synchronized void remove(Object orderId) {
            m_map.remove(orderId);
        }

        public synchronized void clear() {
            m_map.clear();
        }
    }

    public Orders getOrders() {
        return m_orders;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    /** A disabled table keeps its orders but takes no more updates. */
    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    private utils.ObjectFilter m_filter;
    private marketdata.IntFlags m_statusFilter;
    private boolean m_filtered;

    /** The orders the table keeps while it is filtered (see accepts). */
    public void setFilter(utils.ObjectFilter filter) {
        m_filter = filter;
    }

    /** The order statuses the table shows (OrdersStatusFilter). */
    public void setStatusFilter(marketdata.IntFlags statusFilter) {
        m_statusFilter = statusFilter;
    }

    public marketdata.IntFlags getStatusFilter() {
        return m_statusFilter;
    }

    public void setFiltered(boolean filtered) {
        m_filtered = filtered;
    }

    /** Whether the table keeps the order: any order unless it is filtered and its filter refuses it. */
    public boolean accepts(Object order) {
        utils.ObjectFilter filter = m_filter;
        return !m_filtered || filter == null || filter.accept(order);
    }
}
