/*
 * Adapts OptionChainActivity to the OptionChainView interface, so option-chain code can drive the
 * screen without depending on the activity class. Every override delegates to the wrapped activity
 * and adds no logic or state of its own. What a call does is decided by the activity method it
 * reaches, whose name often differs from the interface method's name, so read that method before
 * changing a caller.
 */
package option.chain;

import android.app.Activity;
import android.view.View;

import app.ui.optionchain.LegDetailsRequest;
import app.ui.optionchain.OptionChainView;
import app.ui.optionchain.PageTracker;

import zenralio.activity.combo.OptionChainActivity;
import zenralio.shared.activity.combo.ComboState;
import zenralio.shared.ui.PageFlipper;

import app.contracts2.OptionRight;

import java.util.List;

import app.contracts.OptionChainLegData;

import control.RecordListener;

import utils.ExpiryData;

public class OptionChainActivityAdapter implements OptionChainView {
  /**
   * This is the adapter's only state. It keeps a strong reference to the activity for as long as
   * the adapter lives.
   */
  public final OptionChainActivity activity;

  public OptionChainActivityAdapter(OptionChainActivity inActivity) {
    activity = inActivity;
  }

  @Override
  public void setVisible(boolean visible) {
    activity.onModeChanged(visible);
  }

  @Override
  public void clearSelection() {
    activity.refreshStockLegButton();
  }

  @Override
  public View findViewById(int id) {
    return activity.findViewById(id);
  }

  @Override
  public PageFlipper getProgressView() {
    return activity.swiper();
  }

  @Override
  public Activity getActivity() {
    return activity;
  }

  @Override
  public void close() {
    // getCurrentAdapter is resolved at call time, so this updates whichever table adapter is
    // current then, the same one getAdapter returns.
    activity.getCurrentAdapter().update();
  }

  @Override
  public OptionChainTableAdapter getAdapter() {
    return activity.getCurrentAdapter();
  }

  @Override
  public ComboState getSubscription() {
    return activity.getSubscription();
  }

  @Override
  public void selectAll() {
    activity.showComboOptionsSelection();
  }

  @Override
  public RecordListener getQuoteListener() {
    return activity.pricePanelListenable();
  }

  @Override
  public void onRowClicked() {
    activity.onComboBuilder();
  }

  @Override
  public void openDetail(ExpiryData e) {
    activity.onExchangeChoicesLoaded(e);
  }

  @Override
  public void hideLoading() {
    activity.subscribe();
  }

  @Override
  public boolean submitOrder(OptionChainLegData leg, OptionRight right, String strike, boolean isCallSide) {
    // The boolean from onLegClick is returned unchanged; no check is added here.
    return activity.onLegClick(leg, right, strike, isCallSide);
  }

  @Override
  public void showMessage(String message) {
    activity.openChainSettings(message);
  }

  @Override
  public boolean isValid(String symbol) {
    // Validity is whatever onExchangeChanged returns for the symbol.
    return activity.onExchangeChanged(symbol);
  }

  @Override
  public void runOnUiThread(Runnable runnable) {
    // Activity.runOnUiThread runs the task at once when already on the UI thread and otherwise
    // posts it to the main queue.
    activity.runOnUiThread(runnable);
  }


  @Override
  public void reset() {
    activity.swipeAnimationEnded();
  }

  @Override
  public void bindQuotes(ExpiryData d1, ExpiryData d2, ExpiryData d3, ExpiryData d4) {
    // The four expiries are passed on in the order they arrive.
    activity.onExpiriesLoaded(d1, d2, d3, d4);
  }

  @Override
  public void setTitle(String requestTitle) {
    activity.selectPage(requestTitle);
  }

  @Override
  public void refreshView() {
    activity.dismissComboLegsSelection();
  }

  @Override
  public void showLegDetails(LegDetailsRequest request, List chargableLegs) {
    activity.requestLegDetails(request, chargableLegs);
  }

  @Override
  public void dismiss() {
    activity.showComboLegsSelection();
  }

  @Override
  public void showLoading() {
    activity.onFail();
  }

  @Override
  public void onStop() {
    activity.onSettingsChanged();
  }

  @Override
  public RecordListener getMarketListener() {
    return activity.headerListenable();
  }

  @Override
  public PageTracker pageTracker() {
    return activity.pageTracker();
  }

  @Override
  public boolean isEnabled() {
    return activity.targetActivityIsDefined();
  }

  @Override
  public void onStart() {
    activity.dismissComboOptionsSelection();
  }
}
