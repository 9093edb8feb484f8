package orders;

import control.AppConfig;

import messages.ApiError;

/**
 * Gets the order rules of a contract (the answer to AppConfig.requestOrderRules).
 */
public interface OrderRulesListener extends AppConfig.MessageHandler {

    void onRulesLoaded(OrderRulesResponse orderRules);

    void onRulesFailed(String message);

    @Override
    default void onMessage(ApiError reply) {
        onRulesLoaded(OrderRulesResponse.fromResponse(reply));
    }

    @Override
    default void onFailure(String reason) {
        onRulesFailed(reason);
    }
}
