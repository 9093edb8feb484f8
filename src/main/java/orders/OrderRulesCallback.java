package orders;

import control.AppConfig;

import messages.ApiError;

/**
 * Gets the answer to one order rules request (AppConfig.requestOrderRules): the rules, or the
 * reason they could not be had (an error reply or a failed request).
 */
public interface OrderRulesCallback extends AppConfig.MessageHandler {

    void onRules(OrderRulesResponse response);

    void onFail(String reason);

    @Override
    default void onMessage(ApiError reply) {
        if (reply.isError()) {
            onFail(reply.errorText());
        } else {
            onRules(OrderRulesResponse.fromResponse(reply));
        }
    }

    @Override
    default void onFailure(String reason) {
        onFail(reason);
    }
}
