/*
 * Declares one no-argument callback, updateContactOrders, for implementers to run when notified.
 */
package zenralio.shared.activity.orders;

public interface ContactOrdersListener {

    void updateContactOrders();
}
