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

/**
 * Adapts the shared order-edit callbacks to ImpactOrderEditFragment. Empty bodies do nothing on
 * this screen, and the fixed false or null returns report that feature as absent.
 */
public class ImpactOrderEditDelegate extends OrderEditDelegate {
    @Override
    public void clearInputs() {
    }

    /**
     * Kept with its concrete type so Impact-only fragment methods can be called without casting.
     */
    public final ImpactOrderEditFragment fragment3;

    public ImpactOrderEditDelegate(ImpactOrderEditFragment fragment) {
        super(fragment);
        fragment3 = fragment;
    }

    @Override
    public ImpactOrderSubscription getSubscription() {
        return fragment3.getSubscription();
    }

    /** The contract the ticket was opened for (its arguments carry it). */
    @Override
    public ContractSelectedParcelable selectedContract() {
        return fragment3.requireArguments().getParcelable("zenralio.contractdetails.data");
    }

    @Override
    public ViewGroup contentView() {
        // This screen supplies no content view to the shared code.
        return null;
    }

    @Override
    public void resetSliders() {
        fragment3.resetSliders();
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
        // No currency code is supplied from here.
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
        // The flags are ignored; the fragment alone builds the request.
        return fragment3.createOrderRequest();
    }

    public void refreshEstimateLabel(String currencySymbol) {
        fragment3.refreshEstimateLabel(currencySymbol);
    }

    public void refreshOrderTypeDecoration(Oe2OrderType orderType) {
        fragment3.refreshOrderTypeDecoration(orderType);
    }

    public void refreshTotalEstimate() {
        fragment3.refreshTotalEstimate();
    }

    @Override
    public void orderRequestFailed(String message) {

    }

    /**
     * The delegates below this point pass values and calls straight to the fragment.
     */
    public String getContractDescription() {
        return fragment3.contractDescription();
    }

    @Override
    public void refreshLayout() {

    }

    @Override
    public void updateFractionsAd() {

    }

    @Override
    public boolean hasChildOrders() {
        return false;
    }

    @Override
    public void setMessageState(String message) {

    }

    @Override
    public void checkButtons() {
        fragment3.checkButtons();
    }

    public String getPartitionId() {
        return fragment3.partitionId();
    }

    @Override
    public void clearFailedOrderState() {
        fragment3.clearFailedOrderState();
    }

    @Override
    public void invokeMidPriceHelpDialog() {
    }

    @Override
    public void setFundsOnHold(String currencySymbol, ComplianceAnnotationInfo annotation) {
        fragment3.setFundsOnHold(currencySymbol, annotation);
    }

    @Override
    public void setPricePanelVisibility(boolean isVisible) {
    }

    @Override
    public void onQuantityChanged(Double newValue) {
        fragment3.onQuantityChanged(newValue);
    }

    @Override
    public void showHSBCOrderDisclaimer(CqeResponse cqeResponse) {
        fragment3.showHSBCOrderDisclaimer(cqeResponse);
    }

    @Override
    public void onAccountChanged(Account selectedAccount) {
        // Before the fragment has a subscription, an account change is dropped.
        final ImpactOrderSubscription subscription = fragment3.getSubscription();
        if (subscription != null) {
            subscription.setAccount(selectedAccount);
        }
    }

    @Override
    public void setBuyingPowerAvailableFunds(BuyingPowerInfo bpInfo) {
        fragment3.setBuyingPowerAvailableFunds(bpInfo);

    }

    @Override
    public void requestOrderPreview() {
    }

    @Override
    public void requestClarification() {
        fragment3.requestClarification();
    }

    @Override
    public void updateSnapshotButton() {
        fragment3.updateSnapshotButton();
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
        return fragment3.account();
    }

    public boolean isOrderStatusMode() {
        return fragment3.isOrderStatusMode();
    }

    @Override
    public boolean isBag() {
        return fragment3.isBag();
    }

    @Override
    public boolean allowOvernightTradingSwitch() {
        return fragment3.allowOvernightTradingSwitch();
    }

    @Override
    public void switchOvernightTrading(boolean enable) {
        fragment3.switchOvernightTrading(enable);
    }

    @Override
    public void updateMainOrderFromOrderData() {
        fragment3.updateMainOrderFromOrderData();
    }

    /**
     * No OCA validation preview is ever reported as running.
     */
    @Override
    public boolean isOcaValidationPreviewRequestInProcess() {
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
        fragment3.showOvernightBannerIfNeeded();
    }
}
