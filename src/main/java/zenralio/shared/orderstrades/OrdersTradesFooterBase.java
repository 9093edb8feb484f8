/*
 * Abstract class with an empty body and no members declared.
 */
package zenralio.shared.orderstrades;

public abstract class OrdersTradesFooterBase {}
