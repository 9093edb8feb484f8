/*
 * Reports whether an entry is a new order and supports manual order time.
 */
package zenralio.shared.activity.orders;

public interface OrderEntryMode
{
  boolean isNewOrder();
  boolean isManualOrderTimeSupported();
}
