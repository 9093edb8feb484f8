/*
 * Base for an order ticket screen that passes almost every request on to an order controller, set
 * by setOrderController, and does nothing or returns null or false until one is set. Each
 * delegating method reads the controller field once into a local, so the null check and the call
 * use the same reference. Two optional panels and a lazily built overnight schedule loader follow
 * the subscription lifecycle: onStartSubscriptions subscribes and loads them, and
 * onStopSubscriptions unsubscribes them and drops the pending action. The account and
 * recurring-investment listeners post their work through BaseTwsPlatform.post instead of running
 * it on the notifying thread.
 */
package zenralio.shared.activity.orders;

import account.Account;
import account.AccountListenerAdapter;
import zenralio.activity.orders.OvernightTradingScheduleResponse;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.recurringinvestment.RecurringInvestmentListener;

import control.AppConfig;
import control.EventContractData;
import control.FeatureFlags;
import control.OrderTicketBase;
import control.Record;

import ic.QuoteData;

import java.util.Collection;

import orders.OrderCancelCallback;
import orders.OrderPreview;
import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.PositionDataHolder;

import q7.ExitStrategyController;

public abstract class BaseOrderActivity extends OrderSubscriptionLogic implements IOrderActionsDialog {

	/**
	 * One shared instance, so removeAccountListener in unregisterAccountListener takes away
	 * exactly what registerAccountListener added; each update posts notifyAccountsChanged to the
	 * platform.
	 */
	public final AccountListenerAdapter accountListener = new AccountListenerAdapter() {
		@Override
		public void onAccountsUpdated() {
			BaseTwsPlatform.post(BaseOrderActivity.this::notifyAccountsChanged);
		}
	};

	/**
	 * Both panels stay null unless the ORDER_PANELS flag is on at construction, so every use
	 * checks for null first.
	 */
	public OrderPanel primaryPanel;
	public OrderPanel secondaryPanel;
	/**
	 * Run by the exit dialog through exitAction; onStopSubscriptions sets it to null, so a stopped
	 * ticket holds no stale action.
	 */
	public Runnable pendingAction;
	public OrderSubscriptionLogic2 orderController;
	/**
	 * Null until initScheduleWatcher finds a record, so onStartSubscriptions loads nothing before
	 * that call.
	 */
	public OvernightScheduleLoader scheduleLoader;

	/**
	 * Each change posts updateAds, which refreshes the edit fragment's recurring-investment ads
	 * from the current record.
	 */
	public RecurringInvestmentListener recurringInvestmentListener = new RecurringInvestmentListener() {
		@Override
		public void onRecurringInvestmentChanged() {
			BaseTwsPlatform.post(BaseOrderActivity.this::updateAds);
		}
	};

	/** While true the transmit button does nothing (a transmit or its dialog is under way). */
	private volatile boolean m_transmitLocked;
	/** The user is leaving the ticket (its fields are kept for the return). */
	private boolean m_navigatingAway;
	/** The ticket took its order from saved state (not from new rules). */
	private boolean m_orderRestored;

	public void setTransmitLocked(boolean locked) {
		m_transmitLocked = locked;
	}

	public boolean isTransmitLocked() {
		return m_transmitLocked;
	}

	public void setNavigatingAway(boolean navigatingAway) {
		m_navigatingAway = navigatingAway;
	}

	public boolean isNavigatingAway() {
		return m_navigatingAway;
	}

	public void setOrderRestored(boolean restored) {
		m_orderRestored = restored;
	}

	public boolean isOrderRestored() {
		return m_orderRestored;
	}

	/** Follows the record of the contract's underlying (options, futures). */
	public void updateUnderlyingRecord() {
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) ctrl.subscribeUnderlying();
	}

	public BaseOrderActivity(BaseSubscription.SubscriptionKey subscriptionKey) {
		super(subscriptionKey);
		// With the flag off, neither panel exists, and start and stop skip them.
		if (FeatureFlags.ORDER_PANELS.isEnabled(true)) {
			primaryPanel = new OrderPanel();
			secondaryPanel = new OrderPanel();
		}
	}

	public void onClear() {
		BaseOrderSubscriptionLogic logic = orderController;
		if (logic != null) logic.clear();
	}

	public void setReadOnly(boolean readOnly) {
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) {
			ctrl.setReadOnly(readOnly);
		}
	}

	public void setOrderController(OrderSubscriptionLogic2 controller) {
		orderController = controller;
	}

	public void setOrderSide(EventContractData.Side side) {
		BaseOrderSubscriptionLogic logic = orderController;
		if (logic != null) logic.setSide(side);
	}

	/**
	 * The schedule passed in is not used here; listeners are only told to refresh and read the
	 * loader's copy through getSchedule.
	 */
	public final void onScheduleReceived(OvernightTradingScheduleResponse schedule) {
		notifyScheduleRefresh();
	}

	public QuoteData getQuoteData() {
		BaseOrderSubscriptionLogic logic = orderController;
		return logic != null ? logic.getQuote() : null;
	}

	public final void notifyScheduleRefresh() {
		BaseOrderSubscriptionLogic logic = orderController;
		// Either a missing controller or a controller without a listener ends the call with no
		// notification.
		ActivityRef ref = logic != null ? logic.getListener() : null;
		if (ref != null) ref.onScheduleChanged();
	}

	public Runnable getPendingAction() {
		return pendingAction;
	}

	public void setContract(ExitStrategyController contract) {
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) ctrl.setOrderListener(contract);
	}

	public void setPendingAction(Runnable action) {
		pendingAction = action;
	}

	public Collection getAllOrders() {
		BaseOrderSubscriptionLogic logic = orderController;
		return logic != null ? logic.getOrders() : null;
	}

	public BuyingPowerInfo getOrderForm() {
		OrderSubscriptionLogic2 ctrl = orderController;
		return ctrl != null ? ctrl.getBuyingPowerInfo() : null;
	}

	public OrderCancelCallback getOrderEditor() {
		OrderSubscriptionLogic2 ctrl = orderController;
		return ctrl != null ? ctrl.getCancelCallback() : null;
	}

	@Override
	public void onStartSubscriptions() {
		if (primaryPanel != null) primaryPanel.subscribe();
		if (secondaryPanel != null) secondaryPanel.subscribe();
		if (scheduleLoader != null) scheduleLoader.load();
	}

	public OrderPanel getPrimaryPanel() {
		return primaryPanel;
	}

	@Override
	public void onStopSubscriptions() {
		// Own panels are unsubscribed first, then the superclass stops its own subscriptions.
		pendingAction = null;
		if (primaryPanel != null) primaryPanel.unsubscribe();
		if (secondaryPanel != null) secondaryPanel.unsubscribe();
		super.onStopSubscriptions();
	}

	public OrderPanel getSecondaryPanel() {
		return secondaryPanel;
	}

	public Long getOrderTimestamp() {
		BaseOrderSubscriptionLogic logic = orderController;
		return logic != null ? logic.getTimestamp() : null;
	}

	@Override
	public void notifyClosed() {
		OrderSubscriptionLogic2 ctrl = orderController;
		// Closing marks the rules as not ready, so isOrderReady returns false until
		// setSubmitEnabled(true) runs again.
		if (ctrl != null) ctrl.setRulesReady(false);
	}

	public OvernightTradingScheduleResponse getSchedule() {
		OvernightScheduleLoader loader = scheduleLoader;
		return loader != null ? loader.getSchedule() : null;
	}

	public void setOrderPrice(double value) {
		AbstractOrderRulesHandler handler = orderController;
		if (handler != null) handler.setLimitPrice(value);
	}

	public void applyRecord(Record record, String viewName) {
		BaseOrderSubscriptionLogic logic = orderController;
		if (logic != null) logic.applyRecordWithRequest(record, viewName);
	}

	public void initScheduleWatcher() {
		OrderTicketBase record = getRecord();
		// The loader needs the record's time in force, so with no record no loader is built.
		if (record == null) return;
		if (scheduleLoader == null) {
			// The time in force is fixed when the loader is built; later calls do not rebuild it
			// and only send a schedule refresh.
			scheduleLoader = new OvernightScheduleLoader(this::onScheduleReceived, record.getTimeInForce());
		} else {
			notifyScheduleRefresh();
		}
	}

	@Override
	public void clearFailedOrderState() {
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) {
			// Sliders are reset before the failed-order state is cleared.
			ctrl.resetSliders();
			ctrl.clearFailedOrderState();
		}
	}

	public void startOrderCheck() {
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) ctrl.addAccountDataListener();
	}

	public void placeOrderPreview() {
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) ctrl.showMidPriceHelp();
	}

	public void registerAccountListener() {
		AppConfig.instance().addAccountListener(accountListener);
	}

	public OrderRulesResponse getOrderRules() {
		BaseOrderSubscriptionLogic logic = orderController;
		return logic != null ? logic.getRulesResponse() : null;
	}

	public void refreshOrderState() {
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) ctrl.restoreState();
	}

	public ExitStrategyController getContract() {
		OrderSubscriptionLogic2 ctrl = orderController;
		return ctrl != null ? ctrl.getOrderListener() : null;
	}

	public void setSubmitEnabled(boolean enabled) {
		// Without an attached activity the ready flag is left unchanged.
		if (activity() == null) return;
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) ctrl.setRulesReady(enabled);
	}

	public boolean isOrderReady() {
		OrderSubscriptionLogic2 ctrl = orderController;
		return ctrl != null && ctrl.isRulesReady();
	}

	public void applyOrderRequest(OrderRequest request) {
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) ctrl.requestCostReport(request, getOrderEvents());
	}

	public void onRefresh() {
		BaseOrderSubscriptionLogic logic = orderController;
		if (logic != null) logic.resetRequests();
	}

	public void unregisterAccountListener() {
		AppConfig.instance().removeAccountListener(accountListener);
	}

	public boolean isPreviewReady() {
		AbstractOrderRulesHandler handler = orderController;
		return handler != null && handler.isPreviewReady();
	}

	public abstract PositionDataHolder createOrderHandler();

	@Override
	public OrderRequest createOrderRequest2() {
		BaseOrderSubscriptionLogic logic = orderController;
		ActivityRef ref = logic != null ? logic.getListener() : null;
		// A listener that rejects the current fields with InvalidDataException gives null, just as
		// a missing controller does.
		try {
			return ref != null ? ref.createOrderRequest(new OrderRequestFlags(false, true, true, false)) : null;
		} catch (messages.InvalidDataException e) {
			// Fields that make no valid order make no request.
			return null;
		}
	}

	public void requestOrderPreviewWithIbkrEuCostReport() {
		requestCostReportPreview(getOrderPreview());
	}

	@Override
	public OrderPreview getOrderPreview() {
		AbstractOrderRulesHandler handler = orderController;
		return handler != null ? handler.getOrder() : null;
	}

	@Override
	public void handleDialogState(ActivityBaseHolder.DialogState state) {
		// Sliders are reset only while the current dialog is a message dialog, and before the
		// superclass handles the state.
		if (getCurrentDialog() instanceof ActivityBaseHolder.MessageDialogHost) {
			OrderSubscriptionLogic2 ctrl = orderController;
			if (ctrl != null) ctrl.resetSliders();
		}
		super.handleDialogState(state);

		// Buttons are rechecked after the superclass has applied the dialog state, so they reflect
		// it.
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) {
			ctrl.checkButtons();
		}
	}

	public abstract ExitStrategyController createContract();

	public abstract void bindContract(ExitStrategyController contract);

	/** The order the ticket shows: the followed placed order (its status record), or a new order. */
	public orders.OrderEntry order() {
		OrderSubscriptionLogic2 ctrl = orderController;
		orders.OrderStatusRecord status = ctrl != null ? ctrl.getOrderStatusRecord() : null;
		// With a followed order status record the ticket shows an Existing entry for it; with no
		// controller or no record it shows a new, empty OrderEntry.
		return status != null ? new orders.OrderEntry.Existing(status) : new orders.OrderEntry();
	}

	/** What the exit dialog's Yes runs: the pending action. */
	public Runnable exitAction() {
		return getPendingAction();
	}

	/** The page that hears of the order's previews. */
	public ActivityRef previewListener() {
		OrderSubscriptionLogic2 ctrl = orderController;
		return ctrl != null ? ctrl.getPreviewListener() : null;
	}

	public void setAccount(Account accountData) {
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) ctrl.setSelectedAccount(accountData);
	}

	private void notifyAccountsChanged() {
		OrderSubscriptionLogic2 ctrl = orderController;
		if (ctrl != null) ctrl.onAccountsListChanged();
	}

	private void updateAds() {
		// The fragment must be a BaseOrderEditFragment or this cast throws; a null fragment skips
		// the ad update.
		BaseOrderEditFragment fragment = (BaseOrderEditFragment) getFragment();
		if (fragment != null) {
			fragment.updateRecurringInvestmentAds(getRecord());
		}
	}

	/** Whether the screen enters orders (an order ticket's subscription). */
	public boolean supportsOrderEntry() {
		// The base returns false; subclasses that enter orders override it.
		return false;
	}
}
