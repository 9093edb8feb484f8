/*
 * Base for order-list subscriptions: while started it listens for account changes and turns each
 * one into a refresh request, and it holds the list filter for subclasses. onStart and onStop must
 * pair up, because the listener added in one is removed in the other.
 */
package app.orders.ui2;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.trades.BaseTradesFragment;
import zenralio.activity.trades.TradeFilterable;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

import account.Account;
import account.AccountSelectionListener;

import control.AppConfig;

import tables.ListFilter;

public abstract class AbstractOrdersSubscription extends ActivityBaseHolder implements TradeFilterable {
  public final AccountSelectionListener accountListener;
  public ListFilter filter;

  public AbstractOrdersSubscription(BaseSubscription.SubscriptionKey subscriptionId) {
    super(subscriptionId);
    // Stored once so onStart and onStop pass the same object; a fresh method reference in each
    // place may not be the same object on removal.
    accountListener = this::onAccountUpdate;
  }

  @Override
  public void onStart() {
    final AppConfig app = AppConfig.getInstance();
    app.addAccountListener(accountListener);
    BaseActivityCallbacks fragment = getFragment();
    if (fragment instanceof BaseTradesFragment) {
      ((BaseTradesFragment)fragment).refreshTradePushAds();
    }
  }

  private void onAccountUpdate(Account acc) {
    requestRefresh();
  }

  @Override
  public void onStop() {

    final AppConfig app = AppConfig.getInstance();
    app.removeAccountListener(accountListener);
  }


  public ListFilter getFilter() {
    return filter;
  }

  public void storeFilter(ListFilter filter) {
    this.filter = filter;
  }

}
