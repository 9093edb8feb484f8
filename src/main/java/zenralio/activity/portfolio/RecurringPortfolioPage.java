/*
 * A portfolio page that also listens to records and receives recurring investment, ad refresh and
 * counter filter callbacks.
 */
package zenralio.activity.portfolio;

import zenralio.activity.base.BaseActivityCallbacks;

import control.RecordListener;

public interface RecurringPortfolioPage extends BaseActivityCallbacks, RecordListener {

  void updateRecurringInvestmentData();

  void refreshTradePushAds();

  RecurringPortfolioSubscription.CounterCallback getCounterCallback();
}
