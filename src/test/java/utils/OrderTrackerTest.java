/*
 * Feeds an OrderTracker a sequence of OrdersMessage batches and records each listener call as
 * text. The checks cover which batches are applied and what the tracker's stored records keep. The
 * anonymous tracker takes ids from the ORDER_ID tag and wraps each update in an Order record. The
 * order of the calls matters, since each step depends on the orders left by the one before.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.brarovia.FieldTags;
import messages.AnnotationResult;
import orders.OrdersMessage;

/**
 * The order book's update rules: nothing before the first snapshot, a snapshot replaces all orders,
 * an incremental update carries one order (an update with its id alone removes it) and keeps the
 * fields it does not repeat.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTrackerTest {

    /**
     * Builds an update with the id always set. A null status or symbol leaves that tag out
     * entirely, which is how the test sends partial updates and id-only removals.
     */
    private static AnnotationResult update(String id, String status, String symbol) {
        AnnotationResult m = new AnnotationResult();
        m.put(FieldTags.ORDER_ID, id);
        if (status != null) {
            m.put(FieldTags.ORDER_STATUS, status);
        }
        if (symbol != null) {
            m.put(FieldTags.SYMBOL, symbol);
        }
        return m;
    }

    /** An order as its last update gave it. */
    private static final class Order implements OrderRecord {
        /**
         * The field map the record was created from. The assertions read status and symbol back
         * from it.
         */
        final AnnotationResult fields;
        Order(AnnotationResult fields) { this.fields = fields; }
        @Override public Object getId() { return FieldTags.ORDER_ID.getString(fields); }
        @Override public List getTags() { return fields.getFields(); }
        /**
         * Does nothing, so any fields that survive an update are kept by the tracker itself, not
         * by this record.
         */
        @Override public void mergeFrom(OrderRecord previous) { }
        /**
         * The remaining members return null or false, or ignore their input, since the test needs
         * only ids and fields.
         */
        @Override public Long getParentOrderId() { return null; }
        @Override public Long orderId() { return null; }
        @Override public Long getTicket() { return null; }
        @Override public Long[] getOrderIds() { return null; }
        @Override public void setOrderIds(Long[] ids) { }
        @Override public void setStatus(int status) { }
        @Override public boolean isFilled() { return false; }
    }

    @Test
    public void snapshotThenIncrementalUpdates() {
        List<Object> changes = new ArrayList<>();
        OrderTracker tracker = new OrderTracker() {
            @Override public void onOrderUpdated(Object orderId) { }
            @Override public OrderRecord createOrder(AnnotationResult update) { return new Order(update); }
            @Override public String getName() { return "orders"; }
            @Override public Object getOrderId(AnnotationResult update) { return FieldTags.ORDER_ID.getString(update); }
        };
        // Records each change as the printed id list, with " snapshot" appended for snapshot
        // batches, so the order and kind of calls can be compared as strings.
        tracker.setListener((ids, snapshot) -> changes.add(ids + (snapshot ? " snapshot" : "")));

        // No snapshot has arrived yet, so this batch is dropped: there is no listener call and
        // getOrders stays null.
        tracker.onOrdersUpdate(new OrdersMessage(Collections.singletonList(update("1", "Submitted", "AAPL")), false));
        assertEquals("an update before the snapshot is dropped", 0, changes.size());
        assertNull(tracker.getOrders());

        // The snapshot flag makes the batch replace all orders, reported as one call listing both
        // ids.
        tracker.onOrdersUpdate(new OrdersMessage(Arrays.asList(update("1", "Submitted", "AAPL"), update("2", "Filled", "IBM")), true));
        assertEquals("[1, 2] snapshot", changes.get(0));

        // The status tag is omitted here, so the stored Filled survives while the symbol is
        // replaced.
        tracker.onOrdersUpdate(new OrdersMessage(Collections.singletonList(update("2", null, "IBM2")), false));
        assertEquals("[2]", changes.get(1));
        Order two = (Order) tracker.getOrder("2");
        assertEquals("the stored status is kept", "Filled", FieldTags.ORDER_STATUS.getString(two.fields));
        assertEquals("IBM2", FieldTags.SYMBOL.getString(two.fields));

        // An update carrying only the id removes order 1 and leaves order 2 in place.
        tracker.onOrdersUpdate(new OrdersMessage(Collections.singletonList(update("1", null, null)), false));
        assertEquals("[1]", changes.get(2));
        assertNull("an update with the id alone removes the order", tracker.getOrder("1"));
        assertNotNull(tracker.getOrder("2"));

        // An incremental batch of two orders still reaches the listener, but with an empty id
        // list. Order 2 keeps its Filled status.
        tracker.onOrdersUpdate(new OrdersMessage(Arrays.asList(update("2", "Cancelled", null), update("3", "Submitted", null)), false));
        assertEquals("an incremental message of two orders is dropped", "[]", changes.get(3));
        assertEquals("Filled", FieldTags.ORDER_STATUS.getString(((Order) tracker.getOrder("2")).fields));
    }
}
