/*
 * Owns an order ticket's live subscription. The constructor packs the record, side, account and
 * order settings into an OrderScreenInfo and passes it, with an ImpactOrderEditDelegate, to an
 * ImpactOrderTypeEditor that does the work. Lifecycle and server callbacks are mostly passed
 * straight to that controller. onStart subscribes the controller and registers the account and
 * recurring-investment listeners; onStopSubscriptions removes them before the base stop. The
 * fragment is reached through the controller's view, which setFragment replaces with a fresh
 * delegate when a fragment attaches or is restored.
 */
package zenralio.impact.orders;

import account.Account;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.orders.BaseOrderActivity;
import zenralio.shared.activity.orders.OrderEntryCallbacks;
import zenralio.shared.activity.orders.OrderScreenInfo;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

import control.Record;

import app.order.entry.ImpactOrderTypeEditor;

import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.PositionDataHolder;

import org.json.JSONObject;

import q7.ExitStrategyController;

import app.remote.CqeResponse;

public class ImpactOrderSubscription extends BaseOrderActivity
        implements OrderEntryCallbacks {

    public final ImpactOrderTypeEditor controller;

    /**
     * Only stored and read through setPending and getPending; nothing in this class acts on it.
     */
    public boolean pending;

    public ImpactOrderSubscription(ImpactOrderEditFragment fragment,
                                   final Record record,
                                   final char side, final boolean isComboTradeOrder,
                                   String accountId,
                                   OrderTypeToken token,
                                   Double placedQty,
                                   String partitionId) {
        // The key for this subscription comes from the fragment.
        super(fragment.createSubscriptionKey());
        final ImpactOrderEditDelegate orderUiEditAdapter = new ImpactOrderEditDelegate(fragment);
        // This delegate is shared by the screen info and the controller. setFragment later gives
        // the controller a new delegate but leaves the screen info's one in place.
        final OrderScreenInfo screenInfo = new OrderScreenInfo(this, this,
                orderUiEditAdapter);
        screenInfo.record(record)
                .side(side)
                .comboTradeOrder(isComboTradeOrder)
                .accountId(accountId)
                .orderTypeToken(token)
                .placedQty(placedQty)
                .partitionId(partitionId);

        controller = new ImpactOrderTypeEditor(screenInfo, orderUiEditAdapter);
        // Hands the same controller instance to the base class that this class delegates to.
        setOrderController(controller);
    }

    @Override
    public boolean isEuCostReportEnabled() {
        return true;
    }

    @Override
    public void onClear() {
        controller.clear();
    }

    @Override
    public void onOrderConfirmed(Long orderId, Long parentId, String message) {
        controller.onOrderIdAssigned(orderId, parentId, message);
    }

    @Override
    public void onOrderRules(OrderRulesType reCom, JSONObject message) {
        controller.requestSecondaryRules(reCom, message);
    }

    @Override
    public Record getRecordForOrder() {
        return controller.getUnderlyingRecord();
    }


    @Override
    public void onFragmentAttached(BaseActivityCallbacks fragment) {
        // The cast assumes an ImpactOrderEditFragment; any other type throws ClassCastException.
        // The view is swapped before attach so the controller attaches with a delegate for this
        // fragment.
        final ImpactOrderEditFragment impactFragment = (ImpactOrderEditFragment) fragment;
        setFragment(impactFragment);
        controller.attach(impactFragment);
    }

    @Override
    public void onDetachFragment(BaseActivityCallbacks fragment) {
        super.onDetachFragment(fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The account listener is registered first, then the controller subscribes, then the
        // recurring-investment listener is added; onStopSubscriptions undoes all three before
        // calling super.
        registerAccountListener();
        controller.startSubscription();
        RecurringInvestmentManager.instance().addListener(recurringInvestmentListener);
    }

    @Override
    public void onStopSubscriptions() {
        unregisterAccountListener();
        controller.unsubscribe();
        RecurringInvestmentManager.instance().removeListener(recurringInvestmentListener);
        super.onStopSubscriptions();
    }

    @Override
    public void notifyClosed() {
        // Closing marks the rules not ready, so isReady returns false until the controller sets
        // them again.
        controller.setRulesReady(false);
    }

    @Override
    public void clearFailedOrderState() {
        controller.clearFailedOrderState();
        // Clearing a failed order also returns the sliders to their starting state.
        controller.resetSliders();
    }

    @Override
    public ExitStrategyController createContract() {
        return controller.getSnapshotListener();
    }

    @Override
    public void bindContract(ExitStrategyController contract) {
        controller.setSnapshotListener(contract);
    }

    @Override
    public Account getAccount() {
        return controller.getAccount();
    }

    @Override
    public String loggerName() {
        return "ImpactOrderSubscription";
    }

    @Override
    public void onRefresh() {
        controller.resetRequests();
    }

    @Override
    public PositionDataHolder createOrderHandler() {
        return controller.getPositionData();
    }

    public CqeResponse getDisclaimer() {
        return controller.getDisclaimer();
    }

    public void setPartitionId(Long groupId, boolean enabled) {
        // Forwards groupId and enabled unchanged to the controller's requestPreview.
        controller.requestPreview(groupId, enabled);
    }

    @Override
    public void onOrderSubmit(Long orderType, Long timeInForce, boolean outsideRth) {
        controller.onSubmitProcessed(orderType, timeInForce, outsideRth);
    }

    public boolean getPending() {
        return pending;
    }

    public boolean isReady() {
        return controller.isRulesReady();
    }

    public void setPending(boolean val) {
        pending = val;
    }

    public void pauseUpdates() {
        controller.pauseUpdates();
    }

    public void resumeUpdates() {
        // Resuming refreshes the snapshot rather than calling a resume method on the controller.
        controller.refreshSnapshot();
    }

    /** The size the ticket was opened with (e.g. from a position): the quantity starts with it. */
    public void setPredefinedSize(double size) {
        ((ImpactOrderEditDelegate) controller.view).impactFragment.setOrderSize(size);
    }

    @Override
    public Record getRecord() {
        return controller.getRecord();
    }

    public void setFragment(ImpactOrderEditFragment p) {
        // Each call builds a new delegate around p and makes it the controller's view.
        // setPredefinedSize relies on that view being an ImpactOrderEditDelegate.
        controller.setView(new ImpactOrderEditDelegate(p));
    }
}
