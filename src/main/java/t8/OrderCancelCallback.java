package t8;

/** A chart time key: its kind (period or bar size) and the period it belongs to. */
public interface OrderCancelCallback {
    Object getType();

    String getPeriod();
}
