package zenralio.shared.activity.orders;

import androidx.core.util.Pair;

import zenralio.shared.orders.OrderStatus;

import control.AppConfig;

import app.resources.ids.StringIds;

import java.util.Map;
import java.util.Objects;

import orders.OrderPreview;
import orders.OrderRequestObserver;
import orders.OrderRulesResponse;
import orders.OrderStatusRecord;

import app.resources.AndroidResources;

/**
 * Helper class, which listens (callback-style) to order request finished/failed events and
 * forwards them to the owner. This includes attaching and detaching the listener from the order.
 *
 * Also makes sure our observers are not registered twice.
 */
public class OrderRequestHolder {
    public interface PendingCallback {
        /**
         * Called after a successful request while the order is neither done nor cancelled.
         * @param pending: Pair of currently pending OCs
         */
        void onPending(PendingPair pending);
    }
    /**
     * Holds the latest pending order id and the one before it.
     */
    public static class PendingPair {
        /**
         * Newest id first. push("A") gives (A, null), then push("B") gives (B, A). hasChanged is
         * false after pushing the same id twice, e.g. (A, A).
         */
        public PendingPair() {
            pair = emptyPair(); // pair of nulls
        }
        public boolean hasChanged() {
            return !Objects.equals(pair.first, pair.second);
        }
        public static androidx.core.util.Pair<String, String> emptyPair() {
            return new androidx.core.util.Pair<>(null, null);
        }

        public void clear() {
            pair = emptyPair();
        }

        public void push(String oc) {
            pair = new androidx.core.util.Pair<>(oc, pair.first);
        }
        public androidx.core.util.Pair<String, String> pair;
    }
    final OrderStatusRecord order;
    final OrderEntryCallbacks owner;
    OrderRequestListener listener = new OrderRequestListener();
    final PendingCallback callback;
    final PendingPair pending;

    /**
     * findOrder may find nothing. register and unregister both tolerate a null order.
     */
    public OrderRequestHolder(OrderEntryCallbacks activity, Long oid, PendingCallback callback) {
        owner = activity;
        order = AppConfig.instance().findOrder(oid);
        this.callback = callback;
        // Pending ids are tracked only when a callback is given.
        pending = callback != null ? new PendingPair() : null;
    }

    public OrderPreview createRequest(OrderRulesResponse rules) {
        return new OrderPreview.OrderDetails(order, rules);
    }

    private boolean listening = false;

    /**
     * Implementation of {@link OrderRequestObserver} that forwards request results to the owner
     * and to the attached delegate.
     */
    public class OrderRequestListener implements OrderRequestObserver {
        public void setDelegate(OrderRequestCallback listener) {
            this.delegate = listener;
        }
        private OrderRequestCallback delegate;

        @Override
        public void onSuccess() {
            // The owner is cleared before the delegate updates from order data.
            owner.onClear();
            if (delegate != null) {
                delegate.updateMainOrderFromOrderData();
            }
            final OrderStatusRecord record = getOrder();
            // Only submitted orders that are not yet done or cancelled are pushed and reported.
            if (OrderRequestHolder.this.callback != null && OrderRequestHolder.this.pending != null &&
                    record.isSubmitted() && !OrderStatus.doneOrCancelled(record.getStatus())) {
                OrderRequestHolder.this.pending.push(record.getOrderId());
                OrderRequestHolder.this.callback.onPending(OrderRequestHolder.this.pending);
            }
        }

        @Override
        public void onError(String errorText) {
            if (owner != null) {
                if (delegate != null) {
                    delegate.orderRequestFailed(errorText);
                }
                owner.showMessage(errorText);
            }
        }

        @Override
        public void onFailureWithDefault() {
            // The same default text goes to both the owner and the delegate.
            final String defaultError = AndroidResources.getString(StringIds.orderRequestFailed);
            if (owner != null) {
                owner.showMessage(defaultError);
            }
            if (delegate != null) {
                delegate.orderRequestFailed(defaultError);
            }
        }

        @Override
        public void onOrderAccepted(Map changelog, Long oid, Long parentId, String ocId, String parentOcId) {
            owner.onOrderUpdate(changelog, oid, parentId, ocId, parentOcId);
        }
    }

    public void attachListener(OrderRequestCallback t) {
        listener.setDelegate(t);
        // For an already submitted order, a success is replayed at once so the new delegate
        // receives current data.
        if (order != null && order.isSubmitted()) {
            listener.onSuccess();
        }
    }
    public OrderStatusRecord getOrder() {
        return order;
    }

    public void clearListener() {
        listener.setDelegate(null);
    }

    /**
     * The listening flag keeps the listener from being added twice. Registration is skipped while
     * disconnected. With update true the owner refresh is skipped.
     */
    public void register(boolean update) {
        if (order == null) return;
        if (listening) return;
        if (!AppConfig.instance().isConnected()) return;
        if (!update) {
            owner.onRefresh();
        }
        order.addRequestListener(listener);
        listening = true;
    }

    public void unregister() {
        if ((order != null) && listening) {
            order.removeRequestListener();
            listening = false;
        }
        // Pending ids are reset so tracking starts empty after the next register.
        if (pending != null) {
            pending.clear();
        }
    }

    /** Whether the order may still be edited on the screen. */
    boolean editable;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /** The screen follows the order: it hears of the order's data (at once when the data is in). */
    public void attach(ActivityRef screen) {
        attachListener(screen);
        register(true);
    }

    /** The screen goes away: the order is no longer followed, so its data no longer reaches the screen. */
    public void detach() {
        clearListener();
        unregister();
    }
}
