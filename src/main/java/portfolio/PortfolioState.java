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
}
