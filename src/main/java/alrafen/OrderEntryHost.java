/*
 * Callbacks the order-entry logic uses for rules, price checks, submit results, clearing pending
 * state and dialog cancel.
 */
package alrafen;

import zenralio.shared.activity.orders.OrderSubmitCallback;

import orders.OrderRulesResponse;

public interface OrderEntryHost  {
    OrderRulesResponse getOrderRules();
    boolean isPriceValid(double rp);
    OrderSubmitCallback getOrderEvents();
    void clearPending();
	void notifyClosed();
	
}
