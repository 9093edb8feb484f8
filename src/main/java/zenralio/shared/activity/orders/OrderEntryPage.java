package zenralio.shared.activity.orders;

import android.app.Activity;

import app.contracts.select.ContractSelectedParcelable;

import account.Account;
import account.ComplianceAnnotationInfo;

import control.Record;

import java.util.Collection;

import orders.Order;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.PositionDataHolder;

import ic.OrderPreviewRequest;

import control.RecordListener;

import app.remote.CqeResponse;

/**
 * Contract between order entry fields and the hosting page: order state, record sources, dialogs
 * and preview requests.
 */
public interface OrderEntryPage extends PageHost, ActivityRef, OrderEntryActivity
{
  char side();

  /** The user is changing the order's fields. */
  boolean isEditing();

  Order getOrderKey();

  boolean isDataDelayed();

  void checkButtons();

  void setPricePanelVisibility(boolean isVisible);

  Account getSelectedAccount();

  void hidePanel();

  String getCurrencyCode();

  RecordListener getQuoteSnapshot();

  RecordListener getFundsSource();

  RecordListener getBuyingPowerSource();

  void setFundsOnHold(String value, ComplianceAnnotationInfo complianceInfo);

  void updateSnapshotButton();

  void showPresetInfo();

  /**
   * The overload with a boolean records whether the shares ad is shown; the one without returns
   * it. cashQuantityAdShown works the same way.
   */
  void sharesAdShown(boolean isShown);

  boolean sharesAdShown();

  void cashQuantityAdShown(boolean isShown);

  boolean cashQuantityAdShown();

  void updateFractionsAd();

  void invokeMidPriceHelpDialog();

  void switchOvernightTrading(boolean on);

  void syncPageConfigMenu();

  boolean allowOvernightTradingSwitch();

  void showMidPriceHelpDialog();

  boolean isLoading();

  Record getRecord();

  /** The record the ticket shows now (the impact ticket's name for getRecord()). */
  default Record currentRecord() {
    return getRecord();
  }

  /** A time in force was set on the ticket by the app (not picked): the page checks its buttons again. */
  default void onTifSelected() {
    checkButtons();
  }

  /** The contract the screen showed before this one, or null. */
  ContractSelectedParcelable getPreviousData();

  /** The activity while it is alive (not finishing), else null. */
  Activity getActivityIfSafe();

  void showOrderConditionsRemoveDialog();

  PositionDataHolder getOrder();

  OrderRulesResponse getOrderRules();

  void setOrder(PositionDataHolder value);

  /**
   * Does nothing unless a page overrides it.
   */
  default void inflateEstimateTotalProfitLossIfNeeded()
  {
  }

  boolean hasChildOrders();

  boolean isClosePosition();

  boolean isOvernight();

  boolean isBag();

  void requestOrderPreview();

  boolean isCloseSide();

  void requestClarification();

  void requestOvernightTradingSchedule();

  void requestOrderPreviewWithIbkrEuCostReport();

  BaseOrderEditFragment.EUCostsDownloadManagerMediator getEuCostsMediator();

  boolean isOcaValidationPreviewRequestInProcess();

  void resetState();

  void clearFailedOrderState();

  void applyRulesType(OrderRulesType rules);

  OrderPreviewRequest getPreviewRequest();

  default void onRecordSelected(Record record, String searchQuery)
  {
  }

  void showManualOrderTimeWarningDialog(Account account);

  /**
   * Defaults to null rather than an empty collection, so callers must check for null.
   */
  /** The page edits a secondary order of a one-cancels-another group. */
  default boolean isInOcaSecondaryOrderEditMode()
  {
    return false;
  }

  default Collection getWarnings()
  {
    return null;
  }

  void showHSBCOrderDisclaimer(CqeResponse orderPreview);

  default void showBondDescriptionIfNeeded()
  {
  }

  void collapseOrderPreview();

  void resetSliders();

  void clearInputs();

  /**
   * Defaults to null, meaning the page has no subtitle.
   */
  default String getSubtitle()
  {
    return null;
  }

  void refreshLayout();

  Record resolveRecord();

  void setBuyingPowerAvailableFunds(BuyingPowerInfo info);

  void onAccountsListChanged();

  void onOCAValidationPreviewResult(OrderPreviewRequest.OrderPreviewData result);

  void onQuantityChanged(Double quantity);

  void openTradingSettingsActivity(boolean on);

  void openTradingSettingsOnDecisionMakerPage();

  String orderOrigin();

  /**
   * Redeclared from a parent interface, so every page must implement it.
   */
  @Override
  void onAccountChanged(Account newAccount);

  /** The screen's content view (the fields' popups and colours are taken from it); null when the page has none. */
  android.view.ViewGroup contentView();

  /** Shows the overnight trading banner when the order can trade overnight. */
  void showOvernightBanner();
}
