package orders;

import java.util.List;

/** Told which orders an orders update changed (by id); snapshot: the update replaced all orders. */
public interface OrdersListener {
    void onOrdersChanged(List changedIds, boolean snapshot);
}
