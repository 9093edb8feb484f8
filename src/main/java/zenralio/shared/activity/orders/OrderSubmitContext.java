package zenralio.shared.activity.orders;

import orders.OrderSubmitListener;

/** What a transmitted order reports to: the outcome of the submit (the reply handler of the order request). */
public interface OrderSubmitContext extends OrderSubmitListener {
}
