package ic;

import app.brarovia.FieldTags;

import control.AppConfig;

import messages.ApiError;

import zenralio.shared.activity.orders.OrderServiceSpec;

/** Passes the server's replies to a preview request on to its callback. */
public class OrderPreviewCallbackHolder implements AppConfig.MessageHandler {
    private final OrderPreviewCallback m_callback;

    public OrderPreviewCallbackHolder(OrderPreviewCallback callback) {
        m_callback = callback;
    }

    public OrderPreviewCallback callback() { return m_callback; }

    @Override
    public void onMessage(ApiError reply) {
        m_callback.onOrderPreviewData(OrderPreviewRequest.OrderPreviewData.fromReply(reply));
    }

    @Override
    public void onFailure(String reason) {
        m_callback.onPreviewFailed(reason);
    }

    /** An error answer: its text, with the service that may explain it. */
    public void onError(ApiError reply) {
        m_callback.onPreviewError(reply.errorText(), OrderServiceSpec.fromReply(reply));
    }
}
