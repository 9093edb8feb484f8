package zenralio.shared.activity.orders;

/**
 * The parent order that a bracket (AttachOrderHolder) is attached to, as the bracket reads it.
 */
public interface ClientServices {

    /** The parent's side code ('B' buy, 'S' sell). */
    char side();

    /** The parent's order id; null for an order not placed yet. */
    String orderId();

    /** The parent's price text, or null/empty when it has none. */
    String price();

    /** Sets the parent's price text (a reference price found for a parent without one). */
    void setPrice(String price);

    /** The parent's order type key. */
    String orderType();
}
