package zenralio.shared.activity.orders;

import orders.Order;

/**
 * Implementers give an order side as a char and apply an order, optionally read-only.
 */
public interface OrderSideAware {

	char side();

	void applyOrder(Order order, boolean readOnly);
}
