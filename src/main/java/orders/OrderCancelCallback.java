package orders;

/**
 * Gets the outcome of a request to cancel an order.
 */
public interface OrderCancelCallback {

    /** The server refused the cancel, or it could not be sent; the reason to show. */
    void onCancelFailed(String message);

    /** The server took the cancel; the logic carries its answer. */
    void onCancelSucceeded(BaseLogic logic);
}
