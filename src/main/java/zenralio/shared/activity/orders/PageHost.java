package zenralio.shared.activity.orders;

import account.Account;

import orders.OrderRulesResponse;

/**
 * The page of an order screen as its controller drives it: it applies the order rules and the
 * algo settings the controller receives.
 */
public interface PageHost {

    void processOrderRules(OrderRulesResponse orderRulesResponse, char side);

    void processIbalgoParameters();

    void processIbalgoConfig();

    /** The user picked another account for the order. */
    void onAccountChanged(Account newAccount);
}
