package zenralio.shared.activity.orders;

import java.util.Map;

import orders.OrderEntryState;
import orders.OrderRequestObserver;
import orders.OrderRulesResponse;
import orders.OrderStatusRecord;

import strings.StringUtils;

/**
 * Follows the status of the order an order ticket shows: each answer goes to the listener, marked
 * when the status changed since the last one.
 */
public class OrderStatusSubscription implements OrderRequestObserver {

    /** How long to wait for the first answer. */
    public static final long TIMEOUT_MS = 30000L;

    /** Gets the order's status updates. */
    public interface Listener {
        void onStatusUpdate(StatusUpdate update);
    }

    /** One update: the status, and whether it differs from the previous one. */
    public static class StatusUpdate {
        private final String m_status;
        private final boolean m_changed;

        public StatusUpdate(String status, boolean changed) {
            m_status = status;
            m_changed = changed;
        }

        public String status() {
            return m_status;
        }

        public boolean isStatusChanged() {
            return m_changed;
        }
    }

    private final OrderStatusRecord m_order;
    private final Listener m_listener;
    private String m_lastStatus;
    private boolean m_notify;

    public OrderStatusSubscription(OrderStatusRecord order, Listener listener) {
        m_order = order;
        m_listener = listener;
    }

    public OrderStatusRecord order() {
        return m_order;
    }

    /** Starts following; with notify the first answer counts as a change. */
    public void start(boolean notify) {
        m_notify = notify;
        m_order.subscribe(this, true, TIMEOUT_MS);
    }

    public void stop() {
        m_order.unsubscribe();
    }

    /** The state of the ticket that changes this order under the given rules. */
    public OrderEntryState createState(OrderRulesResponse rules) {
        return new OrderEntryState.Modification(m_order, rules);
    }

    private void deliver() {
        String status = m_order.getStatus();
        boolean changed = m_notify || !StringUtils.equalStrings(status, m_lastStatus);
        m_notify = false;
        m_lastStatus = status;
        m_listener.onStatusUpdate(new StatusUpdate(status, changed));
    }

    @Override
    public void onSuccess() {
        deliver();
    }

    @Override
    public void onError(String errorText) {
        utils.Logger.warning("Order status failed: " + errorText);
    }

    @Override
    public void onFailureWithDefault() {
        utils.Logger.warning("Order status: no answer");
    }

    @Override
    public void onOrderAccepted(Map changelog, Long orderId, Long parentId, String ocaGroup, String parentOcaGroup) {
        deliver();
    }
}
