package zenralio.shared.activity.orders;

/**
 * The parent order that a bracket (AttachOrderHolder) is attached to: a placed order
 * (OrderStatusRecord) or a position without an order (the exit strategy's manual position).
 */
public interface ClientServices {

    /** The parent's side code ('B' buy, 'S' sell). */
    char side();

    /** The parent's order id; null for a position or an order not placed yet. */
    Long orderId();

    String getAccount();

    /** The parent's order type key. */
    String getOrderType();

    String getTimeInForce();

    /** The parent's size, or null when unknown. */
    Number getSize();

    String getContractKey();

    boolean isWhatIf();

    /** The parent's price text as it is now (an order's price, a position's market price). */
    String getCurrentPrice();

    /** The reference price the brackets are priced from (kept until replaced). */
    String getLastPrice();

    void setLastPrice(String lastPrice);

    /** The parent's price text, or null/empty when it has none. */
    default String price() {
        return getLastPrice();
    }

    /** Sets the parent's price text (a reference price found for a parent without one). */
    default void setPrice(String price) {
        setLastPrice(price);
    }

    default String orderType() {
        return getOrderType();
    }
}
