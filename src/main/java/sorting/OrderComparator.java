package sorting;

import java.util.Comparator;

import utils.OrderRecord;

/** The base order of order rows: the most recent order (highest order id) first; rows without an id last. */
public class OrderComparator implements Comparator<OrderRecord> {
    @Override
    public int compare(OrderRecord o1, OrderRecord o2) {
        final Long id1 = o1.orderId();
        final Long id2 = o2.orderId();
        if (id1 == null || id2 == null) {
            return id1 == id2 ? 0 : (id1 == null ? 1 : -1);
        }
        return Long.compare(id2, id1);
    }
}
