package zenralio.shared.activity.orders;

import orders.OrderRulesResponse;

/**
 * What the order ticket's editors allow under the contract's order rules.
 */
public final class OrderEntryPolicy {

    private OrderEntryPolicy() {
    }

    /** The Enter key confirms an entry once the contract's order rules are known. */
    public static boolean allowsEnterKey(OrderRulesResponse rules) {
        return rules != null;
    }
}
