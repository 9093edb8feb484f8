/*
 * Adapts a preview callback to the config's message handler: a reply becomes OrderPreviewData, and
 * a failure becomes onPreviewFailed.
 */
package ic;

import control.AppConfig;

import messages.ApiError;

/** Passes the server's replies to a preview request on to its callback. */
public class OrderPreviewCallbackHolder implements AppConfig.MessageHandler {
    private final OrderPreviewCallback m_callback;

    public OrderPreviewCallbackHolder(OrderPreviewCallback callback) {
        m_callback = callback;
    }

    public OrderPreviewCallback callback() { return m_callback; }

    @Override
    public void onMessage(ApiError reply) {
        // A null reply still yields data: an empty OrderPreviewData whose isValid is false.
        m_callback.onOrderPreviewData(OrderPreviewRequest.OrderPreviewData.fromReply(reply));
    }

    @Override
    public void onFailure(String reason) {
        m_callback.onPreviewFailed(reason);
    }
}
