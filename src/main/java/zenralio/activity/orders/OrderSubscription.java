/*
 * Keeps an order ticket's state and server traffic alive apart from the screen. It owns an
 * OrderSubscriptionLogic2 helper that does the order work, forwards most calls to it, and attaches
 * or detaches the ticket's fragment and activity as they come and go. The constructor wraps the
 * fragment in an OrderEditProvider, packs the opening parameters into an OrderScreenInfo and
 * registers with the SubscriptionManager; each fragment attached later gets a fresh provider
 * through setChildFragment. onStartSubscriptions and onStopSubscriptions pair up the helper's
 * subscription, the account listener and the recurring-investment listener. A lazily built child
 * orders table lists orders attached to the edited order and is bound to the fragment only when
 * the fragment has an adapter.
 */
package zenralio.activity.orders;

import android.app.Activity;

import app.bridge.SubscriptionManager;
import app.contracts2.SecurityType;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.contractdetails.ChildOrdersTable;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.BaseOrderActivity;
import zenralio.shared.activity.orders.OrderEntryCallbacks;
import zenralio.shared.activity.orders.OrderScreenInfo;
import zenralio.shared.activity.orders.OrderSubscriptionLogic2;
import zenralio.shared.activity.orders.PriceCapPreset;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

import control.AppConfig;
import control.OrderEntryTelemetryManager;
import control.Record;

import liveorders.LiveOrdersController;

import models.TableController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import marketdata.ColumnIds;

import orders.OrderMessage;
import orders.OrderPreview;
import orders.OrderRequest;
import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.PositionDataHolder;

import org.json.JSONObject;

import q7.ExitStrategyController;

import account.Account;

public class OrderSubscription extends BaseOrderActivity implements OrderEntryCallbacks {

    public final OrderSubscriptionLogic2 orderSubscriptionHelper;
    public ChartPriceSelectSubscription orderEditFragment;
    public ChildOrdersTable childOrdersTable;
    /**
     * Default columns for a new child orders table; each table gets its own ArrayList copy, since
     * Arrays.asList is fixed-size.
     */
    public static final List DEFAULT_CHILD_COLUMNS = Arrays.asList(ColumnIds.SYMBOL, ColumnIds.ACTION, ColumnIds.QUANTITY, ColumnIds.ORDER_TYPE, ColumnIds.PRICE, ColumnIds.STATUS, ColumnIds.FILLED);


    public OrderSubscription(BaseSubscription.SubscriptionKey key, OrderEditFragment fragment, Record record, char action,
                             boolean needFlipToMulti, boolean ocaSecondaryOrderEditMode, String preSetParentId,
                             OrderTypeToken preSetOrderType, Double preSetTriggerPrice, String relocateOrderId, boolean isOvernightOrder) {
        super(key);

        SubscriptionManager.register(this);
        // OrderScreenInfo and the helper share this provider until setChildFragment gives the
        // helper one for the attached fragment.
        final OrderEditProvider editProvider = new OrderEditProvider(fragment);
        final OrderScreenInfo screenInfo = new OrderScreenInfo(this, this, editProvider);
        screenInfo
                .record(record)
                .action(action)
                .needFlipToMulti(needFlipToMulti)
                .ocaSecondaryOrderEditMode(ocaSecondaryOrderEditMode)
                .preSetParentId(preSetParentId)
                .preSetTriggerPrice(preSetTriggerPrice)
                .preSetOrderType(preSetOrderType)
                .relocateOrderId(relocateOrderId)
                .overnightOrder(isOvernightOrder)
                .predefinedAccountData((fragment != null) ? fragment.predefinedAccountData() : null);
        this.orderSubscriptionHelper = new OrderSubscriptionLogic2(screenInfo, editProvider);

        setOrderController(this.orderSubscriptionHelper);
    }

    @Override
    public void refreshUi() {
        this.orderSubscriptionHelper.checkButtons();
        super.refreshUi();
    }

    public void touchedBy(OrderEntryTelemetryManager.TouchedBy touchedBy) {
        this.orderSubscriptionHelper.onLimitPriceTouched(touchedBy);
    }

    public void rebindFragment(final OrderEditFragment fragment) {
        // The old table is cancelled only if it is not active, then the table is bound to the new
        // fragment if that fragment has an adapter.
        cancelChildOrdersTable();
        bindFragmentTable(fragment);
    }

    public void logBeginTouch() {
        OrderEntryTelemetryManager.instance.startTracking();
    }

    public void logEndTouch() {
        OrderEntryTelemetryManager.instance.pauseTracking();
    }

    public void logSizeTouch(OrderEntryTelemetryManager.TouchedBy touchedBy) {
        this.orderSubscriptionHelper.onSizeTouched(touchedBy);
    }

    @Override
    public void onOrderConfirmed(Long requestTime, Long responseTime, String orderId) {
        this.orderSubscriptionHelper.onOrderIdAssigned(requestTime, responseTime, orderId);
    }

    public void unbindActivity(final OrderEditActivity activity) {
        this.orderSubscriptionHelper.detach(activity);

        final OrderEditFragment fragment = activity.fragment();
        unbindFragmentTable(fragment);
    }

    @Override
    public void showOrderMessage(OrderMessage orderMessage) {
        super.showOrderMessage(orderMessage);
        this.orderSubscriptionHelper.checkButtons();
    }

    public void bindActivity(final OrderEditActivity activity) {
    }

    public void resetOrderPreview() {
        this.orderSubscriptionHelper.resetPreview();
    }

    public OrderPreview getOrderPreviewData() {
        return getOrderPreview();
    }

    public void requestOcaValidation(OrderRequest orderRequest) {
        this.orderSubscriptionHelper.requestOcaValidation(orderRequest);
    }

    @Override
    public void onOrderRules(OrderRulesType scope, JSONObject data) {
        this.orderSubscriptionHelper.requestSecondaryRules(scope, data);
    }

    public void requestMidPriceHelp() {
        this.orderSubscriptionHelper.showMidPriceHelp();
    }

    @Override
    public Record getRecordForOrder() {
        return this.orderSubscriptionHelper.getUnderlyingRecord();
    }

    public boolean isOcaValidationPreviewInProcess() {
        return this.orderSubscriptionHelper.isOcaPending();
    }

    public void refreshOrderState() {
        this.orderSubscriptionHelper.restoreState();
    }

    public void setSliderChanged(boolean b) {
        this.orderSubscriptionHelper.setSliderChanged(b);
    }

    public void savePriceCap(PriceCapPreset priceCapData) {
        this.orderSubscriptionHelper.savePriceCapPreset(priceCapData);
        // The preset is saved first, then applied with true; sendPriceCap applies a preset with
        // false and does not save it.
        this.orderSubscriptionHelper.changePriceCap(priceCapData, true);
    }

    public void setChartPriceSelectSubscription(final ChartPriceSelectSubscription val) {
        this.orderEditFragment = val;
        addChildSubscription(this.orderEditFragment);
    }

    public void setTelemetryFlag(boolean b) {
        this.orderSubscriptionHelper.setTelemetryFlag(b);
    }

    public void resubscribeOrder() {
        this.orderSubscriptionHelper.resubscribe();
    }

    @Override
    public void onActivityDetached(final Activity activity) {
        unbindActivity((OrderEditActivity) activity);
    }

    public void changeAction(char c) {
        // After the side changes, the rules are refreshed for the new side.
        this.orderSubscriptionHelper.setOrderMode(c);
        this.orderSubscriptionHelper.refreshRulesIfNeeded(true);
    }

    @Override
    public void onDetachFragment(final BaseActivityCallbacks child) {
        super.onDetachFragment(child);

        final OrderEditFragment fragment = (OrderEditFragment) child;
        unbindFragmentTable(fragment);
    }

    public void pushAll() {
        this.orderSubscriptionHelper.checkButtons();
        this.orderSubscriptionHelper.updateBuyingPower();
        this.orderSubscriptionHelper.updateFundsOnHold();
    }

    @Override
    public void onActivityAttached(final Activity activity) {
        bindActivity((OrderEditActivity) activity);
    }

    public boolean cancelChildOrdersTable() {
        // Only an inactive table is cancelled; an active table is left running and false is
        // returned.
        if (this.childOrdersTable != null && !this.childOrdersTable.isActive()) {
            this.childOrdersTable.cancel();
            return true;
        }
        return false;
    }

    @Override
    public void onFragmentAttached(final BaseActivityCallbacks child) {

        final OrderEditFragment fragment = (OrderEditFragment) child;
        // The helper's view is replaced before the helper attaches the fragment, so delegate calls
        // made during attach already reach this fragment.
        setChildFragment(fragment);
        this.orderSubscriptionHelper.attach(fragment);

        bindFragmentTable(fragment);
    }

    public void applyOrderRules(Record record, char c, OrderRulesType scope) {
        this.orderSubscriptionHelper.requestRules(record, c, scope);
    }

    public String getOrderPreviewId() {
        // Null when no preview is held.
        return getOrderPreview() != null ? getOrderPreview().getPreviewId() : null;
    }

    public final void unbindFragmentTable(OrderEditFragment fragment) {
        // A fragment without an adapter has no table to unbind, so the call is skipped.
        if (fragment.adapter() != null) {
            fragment.unbindTable();
        }
    }

    @Override
    public void onStartSubscriptions() {
        super.onStartSubscriptions();
        // onStopSubscriptions undoes these steps in reverse: the helper unsubscribes first, the
        // base class stops last.
        registerAccountListener();
        this.orderSubscriptionHelper.startSubscription();

        logger().log(".onSubscribe", true);
        RecurringInvestmentManager.getInstance().addListener(this.recurringInvestmentListener);
    }

    public final void stopChildOrdersTable() {
        if (this.childOrdersTable != null && this.childOrdersTable.isActive()) {
            this.childOrdersTable.stop();
        }
    }

    @Override
    public void onStopSubscriptions() {
        this.orderSubscriptionHelper.unsubscribe();
        // An active child table is stopped here; an inactive one is left as it is.
        stopChildOrdersTable();
        unregisterAccountListener();

        logger().log(".onUnsubscribe", true);
        RecurringInvestmentManager.getInstance().removeListener(this.recurringInvestmentListener);
        super.onStopSubscriptions();
    }

    public void setChildFragment(final OrderEditFragment orderEditFragment) {
        this.orderSubscriptionHelper.setView(new OrderEditProvider(orderEditFragment));
    }

    @Override
    public ExitStrategyController createContract() {
        return this.orderSubscriptionHelper.getSnapshotListener();
    }

    @Override
    public void bindContract(ExitStrategyController controller) {
        this.orderSubscriptionHelper.setSnapshotListener(controller);
    }

    public boolean isOcaValidationPreviewRequestInProcess() {
        return this.orderSubscriptionHelper.isOcaPending();
    }

    @Override
    public boolean supportsOrderEntry() {
        return true;
    }

    @Override
    public Account getAccount() {
        return this.orderSubscriptionHelper.getAccount();
    }

    @Override
    public String localOrderId() {
        return this.orderSubscriptionHelper.getLocalOrderId();
    }

    @Override
    public String loggerName() {
        return "OrderSubscription";
    }

    @Override
    public PositionDataHolder createOrderHandler() {
        return this.orderSubscriptionHelper.getPositionData();
    }

    public final void bindFragmentTable(OrderEditFragment fragment) {
        // Same adapter check as unbindFragmentTable.
        if (fragment.adapter() != null) {
            fragment.bindTable();
        }
    }

    @Override
    public void onOrderSubmit(Long requestTime, Long orderId, boolean placed) {
        this.orderSubscriptionHelper.onSubmitProcessed(requestTime, orderId, placed);
    }

    public ChartPriceSelectSubscription getOrderEditFragmentField() {
        return this.orderEditFragment;
    }

    public void setSizeEdited(boolean value){
        this.orderSubscriptionHelper.setSizeEdited(value);
    }

    public void requestOrderPreview() {
        this.orderSubscriptionHelper.onOrderPreviewRequest(getOrderPreview());
    }

    public ChildOrdersTable getChildOrdersTable() {
        return childOrdersTable;
    }

    @Override
    public void setMessageState(final String errorMessage) {
        // Any message state clears the submitted flag that onTransmitStarted sets, so isSubmitted
        // returns false afterwards.
        setSubmitted(false);
        super.setMessageState(errorMessage);
    }

    @Override
    public void showMessage(final String errorMessage) {
        // The failure is reported through a post to the UI thread, where reportOrderStatusFailure
        // checks the fragment's activity.
        postToUiThread(() -> reportOrderStatusFailure(errorMessage));
    }

    public void destroyActivity(final OrderEditActivity activity) {
        // The table is destroyed and the field cleared, so a later childOrdersTable call builds a
        // new one.
        if (this.childOrdersTable != null) {
            this.childOrdersTable.destroy();
            this.childOrdersTable = null;
        }
        super.onDetach(activity);
    }

    public final void createChildOrdersTable(final Long parentId) {
        // Built only when the child orders feature is on and no table exists yet. Later calls with
        // another parentId keep the first table.
        if (AppConfig.instance().childOrdersFeature().isEnabled() && this.childOrdersTable == null) {
            this.childOrdersTable = new ChildOrdersTable(parentId, new ArrayList<>(DEFAULT_CHILD_COLUMNS)) {
                @Override
                public String modelName() {
                    return "OrderSubscription.ChildOrdersTableModel";
                }

                @Override
                public String pageId() {
                    return "oe";
                }
            };
            ((TableController) this.childOrdersTable.getTableModel()).setAccount(getAccount());
            ((TableController) this.childOrdersTable.getTableModel()).setEnabled(false);
        }
    }

    @Override
    public Record getRecord() {
        return this.orderSubscriptionHelper.getRecord();
    }

    public ChildOrdersTable childOrdersTable(final Long parentId) {
        createChildOrdersTable(parentId);
        return this.childOrdersTable;
    }

    @Override
    public void onDetach(final Activity activity) {
        destroyActivity((OrderEditActivity) activity);
    }

    public void applyValue(Long value, boolean fromPreview) {
        this.orderSubscriptionHelper.applyValue(value, fromPreview);
    }

    public void logOrderEvent(final SecurityType securityType, final boolean slider, final boolean viaTransition) {
        this.orderSubscriptionHelper.trackTransmit();
    }

    public final void reportOrderStatusFailure(String errorMessage) {
        final BaseActivityCallbacks fragment = getChild();
        // Only a child that is an OrderEditFragment with a live activity gets the failure.
        // Otherwise the message is dropped and the progress is not cleared.
        if (fragment instanceof OrderEditFragment && fragment.getActivityIfSafe() != null) {
            clearProgress();
            ((OrderEditFragment) fragment).onOrderStatusRequestFailed(errorMessage);
        }
    }

    @Override
    public void setAccount(Account acc) {
        super.setAccount(acc);

        if (this.orderEditFragment != null) {
            // The chart price-select child, when set, is given the same account.
            this.orderEditFragment.setAccount(acc);
        }
    }

    public void sendPriceCap(PriceCapPreset priceCapData) {
        this.orderSubscriptionHelper.changePriceCap(priceCapData, false);
    }

    // ---- what the classic ticket (OrderEditFragment) asks of its subscription ----

    private boolean m_submitted;
    private boolean m_sameRecord;

    /** An order was sent and its answer is awaited. */
    public boolean isSubmitted() {
        return m_submitted;
    }

    public void setSubmitted(boolean submitted) {
        m_submitted = submitted;
    }

    /** The ticket was opened again for the record it showed. */
    public void setSameRecord(boolean sameRecord) {
        m_sameRecord = sameRecord;
    }

    /** The size the ticket was opened with (e.g. from a position): the quantity starts with it. */
    public void setPredefinedSize(double size) {
        // view is the helper's current delegate, an OrderEditProvider set by the constructor or by
        // setChildFragment.
        OrderEditFragment fragment = ((OrderEditProvider) this.orderSubscriptionHelper.view).fragment;
        if (fragment != null && fragment.dataHolder() != null) {
            fragment.setOrderSize(size);
        } else {
            // The subscription is made before the ticket's form: the size waits for init.
            m_predefinedSize = size;
        }
    }

    private Double m_predefinedSize;

    /** Follows the placed order being edited. */
    public void setOrderId(Long orderId, boolean notify) {
        this.orderSubscriptionHelper.requestPreview(orderId, notify);
    }

    /** The ticket opened: told to the order entry telemetry. */
    public void init(SecurityType secType, boolean newOrder, Boolean closePosition) {
        // A size saved by setPredefinedSize before the form existed is applied here once, then
        // cleared so a second init does not apply it again.
        if (m_predefinedSize != null) {
            ((OrderEditProvider) this.orderSubscriptionHelper.view).fragment.setOrderSize(m_predefinedSize);
            m_predefinedSize = null;
        }
        // A null closePosition counts as false.
        this.orderSubscriptionHelper.trackOpened(secType, Boolean.TRUE.equals(closePosition), newOrder);
    }

    /** The ticket came back to the front: its quotes are refreshed. */
    public void onFragmentResumed() {
        // Skipped after setSameRecord(true), when the ticket reopened on the record it already
        // showed.
        if (!m_sameRecord) {
            this.orderSubscriptionHelper.refreshSnapshot();
        }
    }

    public void resubscribeRecord() {
        this.orderSubscriptionHelper.subscribeRecord();
    }

    /** The account's buying power and funds on hold are asked again. */
    public void requestAccountData() {
        this.orderSubscriptionHelper.updateBuyingPower();
        this.orderSubscriptionHelper.updateFundsOnHold();
    }

    /** The allocation was confirmed: the rules are asked for it. */
    public void applyAllocation() {
        this.orderSubscriptionHelper.refreshRulesIfNeeded(true);
    }

    public void onTransmitStarted() {
        // Stays true until setMessageState clears it.
        m_submitted = true;
        this.orderSubscriptionHelper.trackTransmit();
    }

    /** Sends the order; the answer comes to the order events. */
    public void transmit(OrderRequest request) {
        AppConfig.getInstance().submitOrder(request, getOrderEvents());
        // the one-cancels-another group went out with this order: it is no longer staged
        if (request.getOcaGroup() != null) {
            oca.OcaManager.instance().clear();
        }
    }

    /** The orders attached to the edited order (its child orders), asked from the server; null for a new order. */
    public LiveOrdersController attachedOrders() {
        // Example: editing order 42 builds or reuses the child table for 42 and enables its model.
        // A null order id, or the feature being off with no table yet, gives null.
        LiveOrdersController orders = createAttachedOrders(attachedOrdersKey());
        if (orders != null) {
            ((TableController) orders).setEnabled(true);
        }
        return orders;
    }

    /** The attached orders are those of the edited order. */
    public Long attachedOrdersKey() {
        return this.orderSubscriptionHelper.getOrderId();
    }

    public LiveOrdersController createAttachedOrders(Long parentId) {
        // A null parentId skips table creation altogether.
        ChildOrdersTable table = parentId != null ? childOrdersTable(parentId) : null;
        return table != null ? (LiveOrdersController) table.getTableModel() : null;
    }

    public boolean hasAttachedOrders() {
        return this.childOrdersTable != null;
    }

    /** The attached orders are asked and shown in the ticket's list. */
    public void bindAttachedOrders(OrderEditFragment fragment) {
        ((TableController) this.childOrdersTable.getTableModel()).setEnabled(true);
        // The table must already exist, since its model is used just above without a null check.
        // The bind itself happens only if the fragment has an adapter.
        bindFragmentTable(fragment);
    }

    /** The account asks for the time of each order to be entered by hand: told on the ticket. */
    public void showManualOrderTimeWarning(Account account) {
        if (account != null) {
            // A null account shows nothing. Any other account sets the warning as message state,
            // which also clears the submitted flag.
            setMessageState(app.resources.AndroidResources.getString(zenralio.app.R.string.MANUAL_ORDER_TIME_WARNING));
        }
    }

    /** The warnings of the order's last preview, or null. */
    public java.util.Collection getWarnings() {
        // previewData is held by the helper, and without it null is returned.
        ic.OrderPreviewRequest.OrderPreviewData data = this.orderSubscriptionHelper.previewData;
        return data != null ? data.getWarnings() : null;
    }

    /** The price panel switched to snapshot data: the record is asked as a snapshot. */
    public void onSnapshot() {
        this.orderSubscriptionHelper.requestSnapshot();
    }
}
