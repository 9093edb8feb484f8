package liveorders;

import java.util.List;

import orders.OrderEntry;

import zenralio.shared.ui.table.TableModel;

/**
 * The live orders shown under an order ticket (the orders of its contract, or the orders attached
 * to the order being edited): one LiveOrderRow per order. The adapter registered on it is told
 * whenever the orders change.
 */
public class LiveOrdersController extends TableModel {

    /** Shows the rows through the given adapter from now on. */
    public void registerAdapter(Object adapter) {
        setAdapter(adapter);
    }

    /** The adapter that shows the rows (told of every change). */
    public void setListener(Object adapter) {
        registerAdapter(adapter);
    }

    /** Replaces the rows by one row per order, in the given order. */
    @SuppressWarnings("unchecked")
    public void setOrders(List<OrderEntry> orders) {
        getRows().clear();
        if (orders != null) {
            for (OrderEntry order : orders) {
                getRows().add(new LiveOrderRow(order));
            }
        }
        notifyChanged();
    }
}
