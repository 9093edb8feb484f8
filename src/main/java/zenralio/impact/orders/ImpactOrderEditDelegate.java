/*
 * Adapts the order controller's UI callbacks to an ImpactOrderEditFragment. The base
 * OrderEditDelegate defines the callback set; this class either forwards a call to the fragment or
 * answers with a fixed value. Many callbacks are empty or return false or null, so preview panels,
 * ads, mid-price help and trading-settings navigation do nothing on this screen. The subscription,
 * account and contract all come from the fragment, and the fragment reference is the only state
 * the delegate keeps. ImpactOrderSubscription creates a new delegate each time it binds to a
 * fragment.
 */
package zenralio.impact.orders;

import account.Account;
import account.ComplianceAnnotationInfo;

import android.view.ViewGroup;

import zenralio.shared.activity.orders.BuyingPowerInfo;
import zenralio.shared.activity.orders.OrderEditDelegate;
import zenralio.shared.activity.orders.OrderRequestFlags;
import zenralio.shared.activity.orders.oe2.Oe2OrderType;

import app.contracts.select.ContractSelectedParcelable;

import ic.OrderPreviewRequest;

import messages.InvalidDataException;

import orders.OrderRequest;

import app.remote.CqeResponse;

public class ImpactOrderEditDelegate extends OrderEditDelegate {
    @Override
    public void clearInputs() {
    }

    /**
     * The same object passed to super, kept with its concrete type so the Impact-only fragment
     * methods can be called.
     */
    public final ImpactOrderEditFragment impactFragment;

    public ImpactOrderEditDelegate(ImpactOrderEditFragment fragment) {
        super(fragment);
        impactFragment = fragment;
    }

    @Override
    public ImpactOrderSubscription getSubscription() {
        return impactFragment.getSubscription();
    }

    /** The contract the ticket was opened for (its arguments carry it). */
    @Override
    public ContractSelectedParcelable selectedContract() {
        // requireArguments throws if the fragment was created without arguments, so the ticket has
        // to be opened with extras that hold this key.
        return impactFragment.requireArguments().getParcelable("zenralio.contractdetails.data");
    }

    @Override
    public ViewGroup contentView() {
        // No content view is supplied; base code asking for one gets null.
        return null;
    }

    @Override
    public void resetSliders() {
        impactFragment.resetSliders();
    }

    @Override
    public void onOrderPreviewData(OrderPreviewRequest.OrderPreviewData previewData) {
    }

    @Override
    public void syncPageConfigMenu() {
    }

    @Override
    public void onOCAValidationPreviewResult(OrderPreviewRequest.OrderPreviewData previewData) {
    }


    @Override
    public void cashQuantityAdShown(boolean value) {
    }

    @Override
    public String getCurrencyCode() {
        // No currency code is supplied; callers get null.
        return  null;
    }

    @Override
    public void sharesAdShown(boolean value) {
    }

    @Override
    public boolean cashQuantityAdShown() {
        return false;
    }

    @Override
    public boolean sharesAdShown() {
        return false;
    }

    @Override
    public OrderRequest createOrderRequest(OrderRequestFlags flags) throws InvalidDataException {
        // Built entirely from the fragment's own inputs; the flags argument is not passed on.
        return impactFragment.createOrderRequest();
    }

    /**
     * These refresh hooks and the getters below go beyond the base contract, are reached through
     * the concrete delegate type, and each only forwards to the fragment.
     */
    public void refreshEstimateLabel(String currencySymbol) {
        impactFragment.refreshEstimateLabel(currencySymbol);
    }

    public void refreshOrderTypeDecoration(Oe2OrderType orderType) {
        impactFragment.refreshOrderTypeDecoration(orderType);
    }

    public void refreshTotalEstimate() {
        impactFragment.refreshTotalEstimate();
    }

    @Override
    public void orderRequestFailed(String message) {

    }

    public String getContractDescription() {
        return impactFragment.contractDescription();
    }

    @Override
    public void refreshLayout() {

    }

    @Override
    public void updateFractionsAd() {

    }

    @Override
    public boolean hasChildOrders() {
        // Always reports no child orders.
        return false;
    }

    @Override
    public void setMessageState(String message) {

    }

    @Override
    public void checkButtons() {
        impactFragment.checkButtons();
    }

    public String getPartitionId() {
        return impactFragment.partitionId();
    }

    @Override
    public void clearFailedOrderState() {
        impactFragment.clearFailedOrderState();
    }

    @Override
    public void invokeMidPriceHelpDialog() {
    }

    @Override
    public void setFundsOnHold(String currencySymbol, ComplianceAnnotationInfo annotation) {
        impactFragment.setFundsOnHold(currencySymbol, annotation);
    }

    @Override
    public void setPricePanelVisibility(boolean isVisible) {
    }

    @Override
    public void onQuantityChanged(Double newValue) {
        impactFragment.onQuantityChanged(newValue);
    }

    @Override
    public void showHSBCOrderDisclaimer(CqeResponse cqeResponse) {
        impactFragment.showHSBCOrderDisclaimer(cqeResponse);
    }

    @Override
    public void onAccountChanged(Account selectedAccount) {
        // The fragment may not have a subscription yet; the account change is then dropped instead
        // of stored.
        final ImpactOrderSubscription subscription = impactFragment.getSubscription();
        if (subscription != null) {
            subscription.setAccount(selectedAccount);
        }
    }

    @Override
    public void setBuyingPowerAvailableFunds(BuyingPowerInfo bpInfo) {
        impactFragment.setBuyingPowerAvailableFunds(bpInfo);

    }

    @Override
    public void requestOrderPreview() {
    }

    @Override
    public void requestClarification() {
        impactFragment.requestClarification();
    }

    @Override
    public void updateSnapshotButton() {
        impactFragment.updateSnapshotButton();
    }

    @Override
    public void showManualOrderTimeWarningDialog(Account account) {
    }

    @Override
    public void showMidPriceHelpDialog() {
    }

    @Override
    public void onAccountsListChanged() {

    }

    @Override
    public void resetState() {
    }

    @Override
    public Account getSelectedAccount() {
        return impactFragment.account();
    }

    public boolean isOrderStatusMode() {
        return impactFragment.isOrderStatusMode();
    }

    @Override
    public boolean isBag() {
        return impactFragment.isBag();
    }

    @Override
    public boolean allowOvernightTradingSwitch() {
        return impactFragment.allowOvernightTradingSwitch();
    }

    @Override
    public void switchOvernightTrading(boolean enable) {
        impactFragment.switchOvernightTrading(enable);
    }

    @Override
    public void updateMainOrderFromOrderData() {
        impactFragment.updateMainOrderFromOrderData();
    }

    @Override
    public boolean isOcaValidationPreviewRequestInProcess() {
        // Always reports that no OCA validation preview is in progress, in line with
        // requestOrderPreview and onOCAValidationPreviewResult doing nothing.
        return false;
    }

    @Override
    public void collapseOrderPreview() {
    }

    @Override
    public void openTradingSettingsOnDecisionMakerPage() {
    }

    @Override
    public void openTradingSettingsActivity(boolean navigateToRouting) {
    }

    @Override
    public void showPresetInfo() {
    }

    @Override
    public void hidePanel() {

    }

    @Override
    public void showOvernightBanner() {
        // Forwards to the fragment's conditional variant, which decides whether the banner is
        // actually shown.
        impactFragment.showOvernightBannerIfNeeded();
    }
}
