/*
 * Contract for the controller of a price-modify screen: holds the price, modifies an order by id,
 * gives submit callbacks and rules, validates prices and builds dialogs 13 and 16.
 */
package alrafen;

import android.app.Dialog;

import zenralio.shared.activity.orders.OrderSubmitCallback;

import orders.OrderRulesResponse;

public interface OrderController {
	double getPrice();
	void setPrice(double r);
	void modifyOrder(Long orderId,double r);
    void clearPending();
    OrderSubmitCallback getOrderEvents();
	OrderRulesResponse getOrderRules();
	boolean isPriceValid(double rp);
	Dialog createPriceDialog();
	Dialog createErrorDialog();
}
