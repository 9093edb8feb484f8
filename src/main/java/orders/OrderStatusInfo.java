package orders;

/** The known status of an order: whether one is there, and its text. */
public interface OrderStatusInfo {
    boolean hasStatus();

    String getStatus();
}
