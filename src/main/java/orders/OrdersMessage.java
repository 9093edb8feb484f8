package orders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import messages.AnnotationResult;

/**
 * An orders update: the orders' field blocks (one AnnotationResult each) and whether it is a
 * snapshot of all orders or an incremental update of one.
 */
public class OrdersMessage {
    private final List<AnnotationResult> m_orders;
    private final boolean m_snapshot;

    public OrdersMessage(List<AnnotationResult> orders, boolean snapshot) {
        m_orders = orders != null ? new ArrayList<>(orders) : Collections.<AnnotationResult>emptyList();
        m_snapshot = snapshot;
    }

    public List getOrders() {
        return m_orders;
    }

    public boolean isSnapshot() {
        return m_snapshot;
    }
}
