package ic;

import zenralio.shared.activity.orders.OrderServiceSpec;

/**
 * Gets the answer to an order preview request. Only the data is required; a failure, a timeout or
 * an error answer are ignored unless overridden.
 */
public abstract class OrderPreviewCallback {

    public abstract void onOrderPreviewData(OrderPreviewRequest.OrderPreviewData data);

    /** The server refused the preview (its text, and the service that may explain it). */
    public void onPreviewError(String message, OrderServiceSpec serviceSpec) {
        onFailed(message, serviceSpec);
    }

    /** The preview could not be made (not sent, or the connection went). */
    public void onPreviewFailed(String message) {
        onPreviewError(message, null);
    }

    public void onFailed(String message, OrderServiceSpec serviceSpec) {
    }

    public void onTimeout(String timeoutMessage) {
        onPreviewFailed(timeoutMessage);
    }
}
