/*
 * Turns each reply to an order preview into exactly one callback. A reply whose fields carry an
 * error text goes to onFailed, any other reply goes to onOrderPreviewData, and a transport failure
 * goes to onError.
 */
package preview;

import app.brarovia.FieldTags;

import control.AppConfig;

import ic.OrderPreviewRequest;

import messages.ApiError;

import orders.OrderErrorDetails;

/** Reads the replies to an order preview request for an {@link OrderPreviewCallback}. */
public class OrderPreviewProcessor implements AppConfig.MessageHandler {

    private final OrderPreviewCallback m_callback;

    public OrderPreviewProcessor(OrderPreviewCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onMessage(ApiError reply) {
        // A reply without fields counts as success, so PreviewData receives null fields.
        String error = reply.getFields() == null ? null : reply.getFields().getString(FieldTags.ERROR_TEXT.getId());
        if (error != null) {
            String code = reply.getFields().getString(FieldTags.ERROR_CODE.getId());
            // A missing or non-numeric error code such as "abc" leaves the number null, while "
            // 12" becomes 12 after trimming.
            Integer number = null;
            try {
                number = code == null ? null : Integer.valueOf(code.trim());
            } catch (NumberFormatException e) {
                number = null;
            }
            m_callback.onFailed(error, new OrderErrorDetails(number, null));
        } else {
            m_callback.onOrderPreviewData(new OrderPreviewRequest.PreviewData(reply.getFields()));
        }
    }

    @Override
    public void onFailure(String reason) {
        m_callback.onError(reason);
    }
}
