package zenralio.activity.portfolio;

import zalbevio.BaseLogic;

/**
 * The controller of a portfolio page's data: subscribed while its page is, and sorting the rows
 * when a column header asks.
 */
public interface QuotesSubscriptionListener {

  void subscribe();

  void unsubscribe();

  /**
   * Sorts by the order; false when the order was not taken.
   */
  boolean sortBy(BaseLogic order, boolean descending, boolean inverted, boolean manual);
}
