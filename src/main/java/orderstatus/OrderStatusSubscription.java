package orderstatus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import messages.MessageType;

import orders.OrderStatusRecord;

import orderstream.Disclosure;
import orderstream.OrderStream;

/**
 * Follows the statuses of a set of orders (the orders of an OCA group) on the server's order
 * stream: each update reaches the listener as the orders by id, each an OrderStatusRecord.
 */
public class OrderStatusSubscription implements OrderStream.Listener {

    /** Gets the orders of the subscription, and its failures. */
    public interface Listener {
        /** orders: OrderStatusRecord by order id; activeOrderId: the order that changed, if the update says so. */
        void onOrdersUpdated(Map orders, Long activeOrderId, List updateOrders);

        void showMessage(String msg);

        void logError(String msg);
    }

    private final OrderStream m_stream;
    private final Listener m_listener;

    public OrderStatusSubscription(String name, Listener listener) {
        m_stream = new OrderStream(name, this);
        m_listener = listener;
    }

    public void subscribe(MessageType request) {
        m_stream.start(request);
    }

    public void unsubscribe() {
        m_stream.stop();
    }

    @Override
    public void onOrdersUpdated(Map<Long, Disclosure> batch, Long appendix, List<?> ordersOfAccount) {
        Map<Long, OrderStatusRecord> orders = new LinkedHashMap<>();
        for (Map.Entry<Long, Disclosure> e : batch.entrySet()) {
            orders.put(e.getKey(), OrderStatusRecord.fromFields(e.getKey(), e.getValue().fields()));
        }
        m_listener.onOrdersUpdated(orders, appendix, ordersOfAccount);
    }

    @Override
    public void onStreamError(String message) {
        m_listener.logError("order status subscription failed: " + message);
        m_listener.showMessage(message);
    }
}
