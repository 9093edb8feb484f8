package orders;

import java.util.Map;

/**
 * Gets the answers to a request for an order's current data ({@link OrderStatusRecord}).
 */
public interface OrderRequestObserver {

    /** The order's data arrived; the record now holds it. */
    default void onSuccess() {
        onUpdate();
    }

    /** The server refused the request; its reason. */
    default void onError(String errorText) {
        onFailure(errorText);
    }

    /** No answer came in time, or the request could not be sent. */
    default void onFailureWithDefault() {
        onFailure(null);
    }

    /**
     * A later status of the order: its fields, the order id, the id of the order it is attached
     * to, and its one-cancels-another group and that of its parent.
     */
    default void onOrderAccepted(Map changelog, Long orderId, Long parentId, String ocaGroup, String parentOcaGroup) {
        onUpdate();
    }

    // Observers that only follow the order (e.g. a trade's details screen) hear of it through
    // these: its data arrived or changed, the request failed, the order was cancelled or filled.

    default void onUpdate() {
    }

    default void onFailure(String reason) {
    }

    default void onCancel() {
    }

    default void onFill(Map trade, Long modifiedQty, Long cumFillQty, String avgFillPrice, String execExchange) {
    }
}
