package orders;

import control.AppConfig;

import messages.ApiError;

import zenralio.shared.activity.orders.OrderServiceSpec;

/**
 * Gets the outcome of a transmitted order (or of the answer to an order message): the server's
 * status with its warnings, a new message about the order, a refusal or no answer in time.
 * As an AppConfig reply handler it sorts the replies of its request into these.
 */
public interface OrderSubmitListener extends AppConfig.MessageHandler {
    /** Text of a failure that means the answer did not come in time. */
    String TIMEOUT = "timeout";

    void onSubmitFail(String message, OrderServiceSpec serviceSpec);

    void onSubmitTimeout();

    void onSubmitSuccess(OrderWarning warning);

    void onOrderUpdate(OrderMessage message);

    @Override
    default void onMessage(ApiError reply) {
        if (reply.getFields().has(app.brarovia.FieldTags.MESSAGE_ID.getId())) {
            onOrderUpdate(new OrderMessage(reply));
        } else {
            onSubmitSuccess(OrderWarning.fromReply(reply));
        }
    }

    @Override
    default void onFailure(String reason) {
        if (reason != null && reason.toLowerCase(java.util.Locale.US).contains(TIMEOUT)) {
            onSubmitTimeout();
        } else {
            onSubmitFail(reason, null);
        }
    }
}
