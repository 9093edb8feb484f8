/*
 * Receives a trade launchpad click aimed at an orders-and-trades page type.
 */
package app.orders.ui2;

import zenralio.shared.orderstrades.OrdersTradesPageType;

public interface TradeLaunchpadListener {
  boolean processTradeLaunchpadClick(OrdersTradesPageType destination);
}
