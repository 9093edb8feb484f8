/*
 * Order-entry subscription for the screen that forwards nearly every call to a single
 * AlraFenOrderEntryLogic, built in the constructor with this entry passed twice as host and owner.
 * Lifecycle calls are ordered around that logic: subscribe after the base start and unsubscribe
 * before the base stop, while activity binding mirrors this. Saving stores the activity's selected
 * values and all persisted orders before the base save.
 */
package app.alrafen.orderentry;

import account.Account;

import android.app.Activity;

import zenralio.activity.alrafen.AlraFenOrderEntryActivity;
import zenralio.shared.activity.base.BaseSubscription;

import alrafen.AlraFenOrderEntryLogic;
import alrafen.OrderEntryHost;
import alrafen.PersistedOrder;

import app.contracts2.SecurityType;

import control.Record;

import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import q7.ExitStrategyController;

public class OrderEntryScreen extends BaseOrderEntry implements OrderEntryHost {

    public OrderEntryScreen(BaseSubscription.Key key, SecurityType secType,
                             String conidExchange, String toolId, char orderSide,
                             boolean clarificationMode, Record record, OrderRulesResponse orderRules) {
        super(key);
        this.logic = new AlraFenOrderEntryLogic(
                this, this, secType, conidExchange, toolId, orderSide, clarificationMode, record, orderRules);
    }

    public boolean hasTransmitLock() {
        // The result comes from logic.tryActivate(), not from a stored flag.
        return logic.tryActivate();
    }

    public void refreshAllocations() {
        logic.subscribeNow();
    }

    /**
     * OrderEntryPanel treats a negative value from here as no price set.
     */
    public double getPriceValue() {
        return logic.getLastPrice();
    }

    public PersistedOrder getOrderPanelStyle() {
        return logic.getSavedOrder();
    }

    public ExitStrategyController getOrderPreviewListener() {
        return logic.getRecordListener();
    }

    public void setOrderPreviewListener(ExitStrategyController listener) {
        logic.setRecordListener(listener);
    }

    public void applyQuantity(int multiplier, boolean altMode) {
        logic.onActionClicked(multiplier, altMode);
    }

    @Override
    public Account getAccount() {
        return logic.getAccount();
    }

    public void setAccount(Account account) {
        logic.setAccount(account);
    }

    @Override
    public Record getRecord() {
        return logic.getRecord();
    }

    @Override
    public void onStartSubscriptions() {
        super.onStartSubscriptions();
        // The logic subscribes after the base start hook and unsubscribes before the base stop
        // hook, so its subscription lies within the base one.
        logic.subscribe();
    }

    @Override
    public void onStopSubscriptions() {
        logic.unsubscribe();
        super.onStopSubscriptions();
    }

    @Override
    public OrderRulesResponse getOrderRules() {
        return logic.getOrderRules();
    }

    public final AlraFenOrderEntryLogic logic;

    public void setLimitPrice(double val) {
        logic.setLastPrice(val);
    }

    @Override
    public void onAttach(Activity activity) {
        onAttachInternal((AlraFenOrderEntryActivity) activity);
    }

    public void onAttachInternal(AlraFenOrderEntryActivity activity) {
        // On attach the logic is handled before the base class, and on detach after it. Both paths
        // cast, so the activity must be a AlraFenOrderEntryActivity.
        logic.bind(activity);
        super.onAttach(activity);
    }

    @Override
    public void onDetach(Activity activity) {
        onDetachInternal((AlraFenOrderEntryActivity) activity);
    }

    public void onDetachInternal(AlraFenOrderEntryActivity activity) {
        super.onDetach(activity);
        logic.unbind(activity);
    }

    @Override
    public boolean isEuCostReportEnabled() {
        return true;
    }

    @Override
    public OrderRequest createOrderRequest2() {
        // The order is built with the DEFAULT type and the current time in milliseconds, as a
        // decimal string, as its second argument.
        return logic.buildDefaultOrder(OrderTypeToken.DEFAULT, Long.toString(System.currentTimeMillis()));
    }

    public void saveAndAttach(AlraFenOrderEntryActivity activity) {
        // A null activity skips storing selected values, but the persisted orders are still saved
        // and the base save still runs.
        if (activity != null) {
            activity.storeSelectedValues();
        }
        PersistedOrder.saveAll(logic.getSavedOrders());
        super.onSaveState(activity);
    }

    @Override
    public void onSaveState(Activity activity) {
        saveAndAttach((AlraFenOrderEntryActivity)activity);
    }
}
