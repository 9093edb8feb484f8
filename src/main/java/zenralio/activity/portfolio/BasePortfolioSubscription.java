/*
 * Lets the portfolio table adapter reach a subscription's state controller, refresh its view and
 * get its refresh hourglass.
 */
package zenralio.activity.portfolio;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.SubscriptionController;

public interface BasePortfolioSubscription {

  SubscriptionController getStateController();

  void refreshView();

  ActivityBaseHolder.HourglassState getRefreshHandle();
}
