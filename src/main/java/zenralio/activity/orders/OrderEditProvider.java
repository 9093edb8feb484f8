/*
 * Adapts an OrderEditFragment to the OrderEditDelegate interface that the shared order logic
 * calls. Most overrides forward straight to the fragment. The ones that read the fragment's data
 * holder, activity or subscription return null, do nothing or log a warning when it is absent, so
 * calls arriving before the form exists or after the subscription is gone have no effect. Order
 * preview results are posted to the UI thread by onOrderPreviewData, and deliverOrderPreview drops
 * them once the fragment's activity is gone. OrderSubscription builds one of these per attached
 * fragment and reads its fragment field back.
 */
package zenralio.activity.orders;

import android.view.ViewGroup;

import account.Account;
import account.ComplianceAnnotationInfo;

import zenralio.activity.base.BaseActivity;
import zenralio.shared.activity.orders.BuyingPowerInfo;
import zenralio.shared.activity.orders.OrderEditDelegate;
import zenralio.shared.activity.orders.OrderEntryDataHolder;
import zenralio.shared.activity.orders.OrderRequestFlags;
import zenralio.shared.app.BaseTwsPlatform;

import control.Record;

import ic.OrderPreviewRequest;

import java.util.Collection;

import orders.OrderRequest;

import app.remote.CqeResponse;

import utils.Logger;

public class OrderEditProvider extends OrderEditDelegate {

    /**
     * Public so OrderSubscription can reach the ticket through its delegate, for example to set a
     * predefined order size.
     */
    public final OrderEditFragment fragment;

    @Override
    public boolean cashQuantityAdShown() {
        // The ad-shown flags live on the fragment, so reads and writes of both flags go straight
        // through to it.
        return fragment.cashQuantityAdShown();
    }

    @Override
    public boolean sharesAdShown() {
        return fragment.sharesAdShown();
    }

    @Override
    public void cashQuantityAdShown(boolean adShown) {
        fragment.cashQuantityAdShown(adShown);
    }

    @Override
    public void sharesAdShown(boolean adShown) {
        fragment.sharesAdShown(adShown);
    }

    public OrderEditProvider(final OrderEditFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public String getSubtitle() {
        // Null until the fragment's data holder exists, so no subtitle is given before the form is
        // built.
        OrderEntryDataHolder dataHolder = fragment.dataHolder();
        if (dataHolder != null) {
            return dataHolder.subtitle();
        }
        return null;
    }

    @Override
    public void onRecordSelected(final Record record, final String reason)
    {
        // Uses getOrCreateSubscription, so there is no null check here. refreshLayout and
        // requestOrderPreview instead use locateSubscription and check its result for null.
        fragment.getOrCreateSubscription().applyRecord(record, reason);
    }

    @Override
    public void refreshLayout() {
        // Without a subscription there is nothing to reset, so the call only logs a warning.
        OrderSubscription subscription = fragment.locateSubscription();
        if (subscription != null) {
            subscription.resetOrderPreview();
        } else {
            Logger.warning("OrderEditProvider: failed to reset Order Preview data since no order subscription available.");
        }
    }

    @Override
    public void clearInputs() {
        OrderEntryDataHolder dataHolder = fragment.dataHolder();
        // clearInputs does nothing before the data holder exists.
        if(dataHolder != null){
            dataHolder.clearInputs();
        }
    }

    @Override
    public Collection getWarnings() {
        // Ends in OrderSubscription.getWarnings, which returns the last preview's warnings, or
        // null when the helper holds no preview data.
        return fragment.getOrCreateSubscription().getWarnings();
    }

    @Override
    public String getCurrencyCode() {
        Record record = getRecord();
        // A null record gives a null currency code rather than an exception.
        return record != null ? record.getCurrencyCode() : null;
    }

    @Override
    public void showOvernightBanner() {
        fragment.showOvernightBannerIfNeeded();
    }

    @Override
    public boolean allowOvernightTradingSwitch() {
        return fragment.allowOvernightTradingSwitch();
    }

    @Override
    public void checkButtons() {
        fragment.checkButtons();
    }

    @Override
    public void clearFailedOrderState() {
        fragment.clearFailedOrderState();
    }

    @Override
    public void collapseOrderPreview() {
        fragment.collapseOrderPreview();
    }

    @Override
    public ViewGroup contentView() {
        final BaseActivity activity = fragment.activity();
        // Null when the fragment has no activity, for example after it was detached; otherwise the
        // activity's content view as a ViewGroup.
        return activity != null ? (ViewGroup) activity.contentView() : null;
    }

    @Override
    public OrderRequest createOrderRequest(OrderRequestFlags requestFlags) throws messages.InvalidDataException {
        return fragment.createOrderRequest(requestFlags);
    }

    @Override
    public boolean hasChildOrders() {
        return fragment.hasChildOrders();
    }

    @Override
    public OrderSubscription getSubscription() {
        return fragment.getSubscription();
    }

    @Override
    public void inflateEstimateTotalProfitLossIfNeeded() {
        fragment.inflateEstimateTotalProfitLossIfNeeded();
    }

    @Override
    public void invokeMidPriceHelpDialog() {
        fragment.invokeMidPriceHelpDialog();
    }

    @Override
    public boolean isBag() {
        return this.fragment.isBag();
    }

    /** The contract the ticket was opened for. */
    @Override
    public app.contracts.select.ContractSelectedParcelable selectedContract() {
        // Reads the extra key that ComparableBondsView puts on its contract-details intent.
        // requireArguments throws IllegalStateException if the fragment was given no arguments.
        return fragment.requireArguments().getParcelable("zenralio.contractdetails.data");
    }

    @Override
    public boolean isInOcaSecondaryOrderEditMode() {
        return this.fragment.isInOcaSecondaryOrderEditMode();
    }

    @Override
    public boolean isOCASecondaryOrder() {
        return this.fragment.isOCASecondaryOrder();
    }

    @Override
    public boolean isOcaValidationPreviewRequestInProcess() {
        return this.fragment.isOcaValidationPreviewRequestInProcess();
    }

    public final void deliverOrderPreview(final OrderPreviewRequest.OrderPreviewData orderPreviewData) {
        // A null activity means the ticket's screen is gone, so the preview is logged and dropped
        // instead of being applied to dead views.
        if (fragment.getActivityIfSafe() != null) {
            fragment.onOrderPreviewData(orderPreviewData);
        } else {
            Logger.warning("OrderPreviewData ignored: activity already destroyed: " + fragment);
        }
    }

    @Override
    public void resetState() {
        fragment.showFractionalSharesHelpDialog();
    }

    @Override
    public Account getSelectedAccount() {
        final OrderEntryDataHolder dataHolder = fragment.dataHolder();
        // Null until the data holder exists, the same as getSubtitle.
        return dataHolder != null ? dataHolder.getAccount() : null;
    }

    @Override
    public String localOrderId() {
        return fragment.localOrderId();
    }

    @Override
    public void onAccountChanged(Account acc) {
        // The account goes to the subscription only when one exists, while the fragment's buttons
        // are rechecked either way.
        OrderSubscription subscription = fragment.getSubscription();
        if (subscription != null)
            subscription.setAccount(acc);

        fragment.checkButtons();
    }

    @Override
    public void onAccountsListChanged() {
        fragment.onAccountsListChanged();
    }

    @Override
    public void onOCAValidationPreviewResult(OrderPreviewRequest.OrderPreviewData previewData) {
        fragment.onOCAValidationPreviewResult(previewData);
    }

    @Override
    public void onOcaGroupChanged() {
        fragment.onOcaGroupChanged();
    }

    @Override
    public void onOrderPreviewData(final OrderPreviewRequest.OrderPreviewData orderPreviewData) {
        // Posting lets deliverOrderPreview touch views on the UI thread. The activity check runs
        // when the post executes, so an activity destroyed between posting and running is still
        // caught.
        BaseTwsPlatform.runOnUiThread(() -> deliverOrderPreview(orderPreviewData));
    }

    @Override
    public void onQuantityChanged(Double quantity) {
        fragment.onQuantityChanged(quantity);
    }

    @Override
    public void openTradingSettingsActivity(boolean openFromLink) {
        fragment.openTradingSettingsActivity(openFromLink);
    }

    @Override
    public void openTradingSettingsOnDecisionMakerPage() {
        fragment.openTradingSettingsOnDecisionMakerPage();
    }

    @Override
    public void orderRequestFailed(String errorMsg) {

    }

    @Override
    public void hidePanel() {
        fragment.updateAttachedOrders();
    }

    @Override
    public void requestClarification() {
        fragment.requestClarification();
    }

    @Override
    public void requestOrderPreview() {
        // Same guard as refreshLayout. With a subscription, OrderSubscription.requestOrderPreview
        // passes its current preview to the shared order logic.
        OrderSubscription subscription = fragment.locateSubscription();
        if (subscription != null) {
            subscription.requestOrderPreview();
        } else {
            Logger.warning("OrderEditProvider: failed to request Order Preview since no order subscription available.");
        }
    }

    @Override
    public void resetSliders() {
        fragment.resetSliders();
    }

    @Override
    public void setBuyingPowerAvailableFunds(BuyingPowerInfo buyingPowerInfo) {
        fragment.setBuyingPowerAvailableFunds(buyingPowerInfo);
    }

    @Override
    public void setFundsOnHold(String fundsOnHold, ComplianceAnnotationInfo complianceAnnotationInfo){
        fragment.setFundsOnHold(fundsOnHold, complianceAnnotationInfo);
    }

    @Override
    public void setMessageState(String error) {
        fragment.setMessageState(error);
    }

    @Override
    public void setPricePanelVisibility(boolean priceSelected) {
        fragment.setPricePanelVisibility(priceSelected);
    }

    @Override
    public void showBondDescriptionIfNeeded() {
        fragment.showBondDescriptionIfNeeded();
    }

    @Override
    public void showHSBCOrderDisclaimer(final CqeResponse rulesInfo) {}

    @Override
    public void showManualOrderTimeWarningDialog(Account account) {
        fragment.showManualOrderTimeWarningDialog(account);
    }

    @Override
    public void showMidPriceHelpDialog() {
        fragment.showMidPriceHelpDialog();
    }

    @Override
    public void showPresetInfo() {
        fragment.showPresetInfo();
    }

    @Override
    public void switchOvernightTrading(boolean isOvernightTradingEnabled)
    {
        fragment.switchOvernightTrading(isOvernightTradingEnabled);
    }

    @Override
    public void syncPageConfigMenu() {
        fragment.syncPageConfigMenu();
    }

    @Override
    public void updateFractionsAd() {
        fragment.updateFractionsAd();
    }

    @Override
    public void updateMainOrderFromOrderData() {
        fragment.updateMainOrderFromOrderData();
    }

    @Override
    public void updateSnapshotButton() {
        fragment.updateSnapshotButton();
    }
}
