package zenralio.shared.activity.orders;

/**
 * Gets the outcome of a request for an order's current data (see {@link OrderRequestHolder}).
 */
public interface OrderRequestCallback {

    /** The order's data arrived: the screen takes its values from it. */
    void updateMainOrderFromOrderData();

    /** The request failed; the text to show. */
    void orderRequestFailed(String error);
}
