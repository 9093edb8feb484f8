package orders;

import java.util.Map;

/**
 * Gets the answers to a request for an order's current data ({@link OrderStatusRecord}).
 */
public interface OrderRequestObserver {

    /** The order's data arrived; the record now holds it. */
    void onSuccess();

    /** The server refused the request; its reason. */
    void onError(String errorText);

    /** No answer came in time, or the request could not be sent. */
    void onFailureWithDefault();

    /**
     * A later status of the order: its fields, the order id, the id of the order it is attached
     * to, and its one-cancels-another group and that of its parent.
     */
    void onOrderAccepted(Map changelog, Long orderId, Long parentId, String ocaGroup, String parentOcaGroup);
}
