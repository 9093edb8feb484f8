package preview;

import ic.OrderPreviewRequest;

import orders.OrderErrorDetails;

/** Gets the answer to an order preview: its data, a refusal (with details) or a failure. */
public interface OrderPreviewCallback {

    void onOrderPreviewData(OrderPreviewRequest.PreviewData data);

    void onFailed(String error, OrderErrorDetails details);

    void onError(String error);
}
