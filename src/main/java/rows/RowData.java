package rows;

/**
 * The data a quote row shows: the row's contract, as far as the subscription keeper needs it to
 * restart the row's stream (SubscriptionManager.resumeStreaming).
 */
public interface RowData {

    /** The security type code of the row's contract ("CASH" for forex). */
    String getSecType();
}
