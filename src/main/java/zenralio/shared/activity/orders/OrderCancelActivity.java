/*
 * Drives a screen for an existing order that may be cancelled, keyed by a contract, side and order
 * id read from the launching Bundle. Between onStartWatching and onStopWatching it holds four
 * subscriptions: an order-rules request, the order watcher, the contract's market-data Record and
 * the recurring-investment manager, and stopping undoes each one that starting made. Listener
 * callbacks re-post their work with postOnUi before touching the attached activity. Subclasses
 * supply the subscribed field set, the order data and how loaded rules are applied, while cancel
 * results are shown through the message dialog host.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.os.Bundle;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.SubscriptionAwareController;
import zenralio.shared.orders.OrderStatus;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

import app.contracts2.ConidEx;
import app.contracts2.ContractOpener;

import control.AppConfig;
import control.MktDataChangesSet;
import control.Record;
import control.RecordFieldSource;

import java.util.Map;

import marketdata.IntFlags;

import orders.BaseLogic;
import orders.OrderCancelCallback;
import orders.OrderPreview;
import orders.OrderRulesListener;
import orders.OrderRulesParams;
import orders.OrderRulesResponse;

import control.RecordListener;

import strings.StringUtils;

public abstract class OrderCancelActivity extends SubscriptionAwareController
        implements OrderEntryCallbacks, OrderCancelCallback {
    /**
     * Host for the message dialog that setMessageState uses for cancel results and failures.
     */
    protected final ActivityBaseHolder.MessageDialogHost messageState = new ActivityBaseHolder.MessageDialogHost();

    /**
     * Hourglass that onClear shows and onRefresh dismisses.
     */
    private final ActivityBaseHolder.HourglassState refreshTask = new ActivityBaseHolder.HourglassState(true);

    private final OrderRequestHolder orderWatcher;

    private final Record record;
    private final ConidEx conidExchange;
    private final char orderSide;
    protected final long ownOrderId;

    /**
     * Subscribes the Record with the field set from getContext and forwards each update to the
     * attached activity on the UI thread.
     */
    private final RecordFieldSource recordListener = new RecordFieldSource() {
        private void updateActivityFromRecord(final Record record) {
            BaseActivityCallbacks activity = OrderCancelActivity.this.getActivityCallbacks();
            // Forwards only when the current callbacks also implement RecordListener and
            // getActivityIfSafe returns an activity; otherwise the update is dropped.
            if (activity instanceof RecordListener && activity.getActivityIfSafe() != null) {
                ((RecordListener) activity).updateFromRecord(record);
            }
        }

        @Override
        public IntFlags getFields() {
            return OrderCancelActivity.this.getContext();
        }

        @Override
        public void onRecordUpdated(final Record record, final MktDataChangesSet changes) {
            OrderCancelActivity.this.postOnUi(new Runnable() {
                @Override
                public void run() {
                    updateActivityFromRecord(record);
                }
            });
        }
    };

    /**
     * Last rules delivered by rulesListener; null until the first onRulesLoaded.
     */
    private OrderRulesResponse orderRules;

    /**
     * Id returned by requestOrderRules in onStartWatching, kept so onStopWatching can cancel that
     * request.
     */
    protected String cancelRequestId;

    private final zenralio.shared.recurringinvestment.RecurringInvestmentListener recurringListener = new zenralio.shared.recurringinvestment.RecurringInvestmentListener() {
        @Override
        public void onRecurringInvestmentChanged() {
            OrderCancelActivity.this.refreshRecurring();
        }
    };

    private final OrderRulesListener rulesListener = new OrderRulesListener() {
        @Override
        public void onRulesFailed(String message) {
            getLogger().err(".IOrderRulesProcessor failed:" + message);
        }

        @Override
        public void onRulesLoaded(final OrderRulesResponse orderRules) {
            // Stored on the calling thread so getOrderRules sees the rules at once, while
            // applyRules runs later on the UI thread.
            OrderCancelActivity.this.orderRules = orderRules;
            postOnUi(new Runnable() {
                @Override
                public void run() {
                    applyRules(orderRules);
                }
            });
        }
    };

    public OrderCancelActivity(BaseSubscription.SubscriptionKey subscriptionKey, Bundle bundle) {
        super(subscriptionKey);

        String symbol = bundle.getString("zenralio.activity.conidExchange", null);
        // The contract key is mandatory; a missing key fails construction instead of leaving
        // conidExchange null.
        if (symbol == null)
            throw new IllegalArgumentException("CONID_EXCHANGE is mandatory but was not found");
        conidExchange = new ConidEx(symbol);

        // The record is looked up with account "0" when the default account is in use, otherwise
        // with a null account.
        record = AppConfig.instance()
                .getRecord(new ConidEx(symbol), ContractOpener.isDefaultAccount() ? "0" : null);

        orderSide = bundle.getChar("zenralio.act.contractdetails.orderSide");
        // Without an order id in the bundle the id defaults to Long.MAX_VALUE.
        ownOrderId = bundle.getLong("zenralio.act.order.orderId", Long.MAX_VALUE);
        orderWatcher = new OrderRequestHolder(this, ownOrderId, null);
    }

    /** The contract of the order, as its record describes it. */
    public app.contracts2.ContractInfo contractInfo() {
        return record.contractInfo();
    }

    private void refreshRecurring() {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                updateRecurringFromRecord();
            }
        });
    }

    public abstract void applyRules(OrderRulesResponse orderRules);

    private void updateRecurringFromRecord() {
        // The callbacks are cast to RecurringInvestmentListener; when no callbacks are attached
        // nothing is updated.
        RecurringInvestmentListener activity = (RecurringInvestmentListener) getActivityCallbacks();
        Record record = this.getRecord();
        if (activity != null) {
            activity.updateRecurringInvestment(record);
        }
    }

    @Override
    public void onClear() {
        showState(this.refreshTask);
    }

    @Override
    public void onRefresh() {
        this.refreshTask.dismiss();
    }

    @Override
    public void onAttachActivity(Activity activity) {
    }

    @Override
    public void onDetach(BaseActivityCallbacks callbacks) {
        // The order watcher's listener is cleared before the superclass detaches, so order updates
        // stop reaching the departing callbacks.
        this.orderWatcher.clearListener();
        super.onDetach(callbacks);
    }

    @Override
    public void onDetachActivity(Activity activity) {
    }

    @Override
    public void onAttachBase(BaseActivityCallbacks callbacks) {
        super.onAttachBase(callbacks);
        Record record = getRecord();
        // Pushes the current record state at once with no change set, so a newly attached activity
        // is filled before the next market-data update.
        recordListener.onRecordUpdated(record, null);
    }

    @Override
    public void onStartWatching() {
        super.onStartWatching();

        // Each start replaces the stored id, so onStopWatching cancels the request made by the
        // latest start.
        cancelRequestId = AppConfig.instance()
                .requestOrderRules(new OrderRulesParams(conidExchange.getKey(), orderSide, null, null), rulesListener);

        orderWatcher.register(true);

        Record record = this.getRecord();
        // A true result from subscribeInternal means the record's subscription changed, so
        // AppConfig is asked to update it; onStopWatching mirrors this with unsubscribeKeepState.
        if (record.subscribeInternal(recordListener, true))
            AppConfig.instance().updateSubscription(record);

        RecurringInvestmentManager.getInstance().addListener(recurringListener);
    }

    @Override
    public void onStopWatching() {
        // Teardown runs in the same order as setup's steps are undone: record listener, order
        // watcher, rules request, recurring listener.
        Record record = this.getRecord();
        if (record.unsubscribeKeepState(recordListener, true))
            AppConfig.instance().updateSubscription(record);

        orderWatcher.unregister();

        AppConfig.instance().cancelOrderRulesRequest(cancelRequestId);

        RecurringInvestmentManager.getInstance().removeListener(recurringListener);
    }

    @Override
    public void onCancelFailed(String message) {
        getLogger().err(".fail Order cancel failed: " + message);
        setMessageState(message);
    }

    @Override
    public void onCancelSucceeded(BaseLogic logic) {
        String cancelMessage = logic.getMessage();

        String msg = ".onOrderCancelled OK: " + cancelMessage
                                     + ", failureList=" + logic.getFailureList();
        // The success line, including the failure list, is logged only when extended logging is
        // enabled.
        if (getLogger().extLogEnabled())
            getLogger().debug(msg);

        // A non-empty message from the cancel result is shown in the message dialog; otherwise
        // showState(null) clears whatever state is shown.
        if (StringUtils.isNotEmpty(cancelMessage))
            setMessageState(cancelMessage);
        else {
            showState(null);
        }
    }

    @Override
    public void onOrderUpdate(Map orderFields, Long conId, Long orderId, String secType, String currency) {
    }

    @Override
    public void setMessageState(String message) {
        this.messageState.showMessage(message);
    }

    public OrderRulesResponse getOrderRules() {
        return orderRules;
    }

    public abstract IntFlags getContext();

    public abstract OrderPreview getOrderEntryData();

    /**
     * Cancellation is offered only when the user is logged in, the order is placed, and
     * OrderStatus allows cancelling its current status read as a string.
     */
    public boolean isCancellable() {
        return AppConfig.instance().isLoggedIn() && getOrderEntryData().isPlaced() &&
                       OrderStatus.cancellationAllowed(StringUtils.asString(getOrderEntryData().getStatus()));
    }

    public ConidEx getConidExchange() {
        return conidExchange;
    }

    public OrderRequestHolder getOrderWatcher()
    {
        return orderWatcher;
    }

    public Record getRecord() {
        return this.record;
    }
}
