package zenralio.activity.orders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import liveorders.OrdersTableAdapter;
import liveorders.PortfolioOrder;

/** Rules of order rows shared by the orders tables. */
public final class OrderHelpers {
    private OrderHelpers() {
    }

    /** The order's symbol; "" when it has none. */
    public static String orderSymbol(PortfolioOrder order) {
        final String symbol = order.getSymbol();
        return symbol != null ? symbol : "";
    }

    /** @return a copy of the rows in the order of the sorting's comparator. */
    @SuppressWarnings("unchecked")
    public static List sortRows(List rows, OrdersTableAdapter.SortingState sorting) {
        final List sorted = new ArrayList(rows);
        sorted.sort(sorting.createComparator());
        return sorted;
    }

    /** Marks the rows whose parent order is among the rows: they are shown as its attached orders. */
    public static void markRows(List<PortfolioOrder> rows) {
        final Set<Long> ids = new HashSet<>();
        for (PortfolioOrder row : rows) {
            if (row.orderId() != null) {
                ids.add(row.orderId());
            }
        }
        for (PortfolioOrder row : rows) {
            row.setChild(row.getParentOrderId() != null && ids.contains(row.getParentOrderId()));
        }
    }
}
