/*
 * Drives an order ticket's live data. It fetches order rules either at once or through an
 * account-dependent task, and it hangs listeners on the order's market-data record and its
 * underlying. It follows order status, and it feeds positions, buying power and funds on hold for
 * the selected account into the OrderEntryPage view. subscribe and doUnsubscribe bracket a
 * session, and resubscribe chains both on the UI thread, while attach and detach bind and release
 * the view targets of the listeners. When the record offers only snapshot data, a snapshot is
 * requested instead of a streaming subscription, and a timer re-enables the snapshot button after
 * the configured interval. selectedAccount, lastOrderId, listening and buyingPowerData are shared
 * state that tie account selection, rules responses and account-data listening together.
 */
package zenralio.shared.activity.orders;

import account.Account;
import account.AccountDependentTask;
import account.AllocationDataHolder;
import account.AllocationMethods;
import account.ComplianceAnnotationInfo;

import android.app.Activity;
import android.widget.Toast;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.app.Dispatcher;
import zenralio.shared.app.OrderPresets;
import zenralio.shared.orders.OrderStatus;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.PersistentFlags;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.TradingUtils;

import control.AppConfig;
import control.BrandConfig;
import control.MktDataAvailability;
import control.OrderEntryTelemetryManager;
import control.Record;
import control.RecordCallback;

import disclaimers.Disclaimer;
import disclaimers.DisclaimerManager;

import marketdata.IntFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import orders.AccountRelatedData;
import orders.AccountRelatedDataListener;
import orders.AccountRelatedDataManager;
import orders.OrderCallback;
import orders.BaseLogic;
import orders.OrderCancelCallback;
import orders.OrderEntryState;
import orders.OrderErrorDetails;
import orders.OrderRequest;
import orders.OrderRestrictions;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderStatusInfo;
import orders.OrderStatusRecord;
import orders.OrderTypeToken;
import orders.PositionCallback;
import orders.PositionDataHolder;

import org.json.JSONException;
import org.json.JSONObject;

import preview.OrderPreviewCallback;
import preview.OrderPreviewProcessor;
import ic.OrderPreviewRequest;

import progress.ProgressDialogs;

import app.resources.ids.StringIds;

import app.contracts2.SecurityType;

import app.android.ServiceLocator;

import q7.ExitStrategyController;

import strings.StringUtils;

import utils.FeaturesHelper;
import utils.Logger;
import utils.OptionalValue;
import utils.ResultCallback;

public class OrderSubscriptionLogic2 extends AbstractOrderRulesHandler {

    /**
     * Order sources in this list count as option rolls in chooseAccount, which then ignores the
     * preset account.
     */
    public static final List MOBILE_ROLL_TYPES = Arrays.asList("MobileOptionRoll");

    /**
     * doUnsubscribe passes (keepRequested && keepAllowed) || forceKeep as the keep flag when it
     * detaches the record listeners. Afterwards it clears keepRequested and forceKeep but leaves
     * keepAllowed as it was.
     */
    public boolean keepAllowed;
    public boolean keepRequested;
    public boolean forceKeep;

    public final OrderSubscriptionLogic subscriptionHost;
    public OrderEntryPage view;
    /**
     * Written through setRulesReady, which also re-checks the view's buttons.
     */
    public final AtomicBoolean rulesReady = new AtomicBoolean(false);
    /**
     * True while a snapshot refresh timer is pending, so scheduleSnapshotRefresh never arms a
     * second one. The timer task clears it, and so does detach.
     */
    public final AtomicBoolean snapshotScheduled = new AtomicBoolean(false);
    /**
     * True while an OCA validation preview is in flight. requestOcaValidation sends nothing more
     * until onOcaValidationResult clears it.
     */
    public final AtomicBoolean ocaPending = new AtomicBoolean(false);
    public ProgressDialogs.Spinner spinner;
    public String orderOrigin;
    public ActivityBaseHolder.HourglassState hourglass;
    /**
     * Created only when delayed resubscribe is allowed. startSubscription then shows it instead of
     * subscribing directly.
     */
    public ActivityBaseHolder.HourglassState resubscribeHourglass;
    public ActivityBaseHolder.CancellableHourglass presetHourglass;
    /**
     * The pending deferred rules request. cancelRulesTask stops it and sets this back to null.
     */
    public AccountDependentTask rulesTask;
    public Timer snapshotTimer;
    public Disclaimer disclaimer;
    /**
     * Set when the followed order id changes or a live order's status changes.
     * refreshRulesIfNeeded consumes it.
     */
    public boolean rulesRefreshNeeded;
    public PriceCapPresets priceCapPresets;
    /**
     * True from the start of resubscribe until its restart runnable finishes. While it is set,
     * doUnsubscribe keeps the pending snapshot and subscribeRecord does not request a new one.
     */
    public boolean resubscribing;

    /**
     * Listener on the underlying record. It is attached, subscribed and unsubscribed together with
     * the order record's listener.
     */
    public final ExitStrategyController capListenerHolder = new ExitStrategyController() {

        @Override
        public IntFlags getFlags() {
            // The ids from getSelectedIds are copied into an Integer array, so an override must
            // return only Integer elements, or toArray throws ArrayStoreException.
            return new IntFlags((Integer[]) getSelectedIds().toArray(new Integer[0]));
        }

    };

    /**
     * Failure text, and any non-empty success message, becomes the host's message state. A success
     * with no message only hides the hourglass, passing null.
     */
    public final OrderCancelCallback cancelCallback = new OrderCancelCallback() {
        @Override
        public void onCancelFailed(String error) {
            Logger.warning("Order cancel failed: " + error);
            OrderSubscriptionLogic2.this.subscriptionHost.setMessageState(error);
        }

        @Override
        public void onCancelSucceeded(BaseLogic respEntry) {
            String msg = respEntry.getMessage();
            String logMsg = "requestCancelOrder OK: " + msg + ", failureList=" + respEntry.getFailureList();
            if (Logger.isDebugEnabled())
                Logger.debug(logMsg);
            if (StringUtils.isNotEmpty(msg)) {
                OrderSubscriptionLogic2.this.subscriptionHost.setMessageState(msg);
            } else {
                OrderSubscriptionLogic2.this.subscriptionHost.hideHourglass(null);
            }
        }
    };

    public RecordListener recordListener;

    /**
     * Receives the replies to requestSnapshot. It starts the next-snapshot timer, refreshes the
     * snapshot button once per request and forwards every record to snapshotListener.
     */
    public class RecordListener implements RecordCallback {
        public boolean snapshotRequested;

        public RecordListener() {}

        public void markSnapshotRequested() {
            snapshotRequested = true;
        }

        @Override
        public IntFlags getFlags() {
            // Falls back to IntFlags.EMPTY until a snapshotListener has been set.
            return OrderSubscriptionLogic2.this.snapshotListener == null ? IntFlags.EMPTY : OrderSubscriptionLogic2.this.snapshotListener.getFlags();
        }

        @Override
        public void onRecordUpdate(Record record) {
            // A non-empty snapshot time marks a fresh snapshot, so the timer that re-enables the
            // snapshot button is armed from it.
            if (StringUtils.isNotEmpty(record.getSnapshotTime())) {
                OrderSubscriptionLogic2.this.scheduleSnapshotRefresh();
            }
            // One-shot: only the first update after markSnapshotRequested posts a button refresh.
            if (snapshotRequested) {
                snapshotRequested = false;
                OrderSubscriptionLogic2.this.postSnapshotButtonUpdate();
            }
            if (OrderSubscriptionLogic2.this.snapshotListener != null) {
                OrderSubscriptionLogic2.this.snapshotListener.onRecordUpdate(record);
            }
        }
    }

    public ExitStrategyController orderListener;
    public ExitStrategyController snapshotListener;

    public final PositionDataHolder positionData;

    public String lastOrderId;

    /**
     * When non-null, positions are requested for this conid instead of the position record's key.
     */
    public final String conidOverride;

    public final OrderTypeToken orderType;

    /**
     * Whether account-data listening is logically on. Actual registration with the manager waits
     * until lastOrderId is known, as addAccountDataListener shows.
     */
    public boolean listening;

    /**
     * Restricted to the three keys that accountInfoCallback reads from the data values.
     */
    public final AccountRelatedDataListener accountListener;

    public final OrderCallback accountInfoCallback;

    public final BuyingPowerInfo buyingPowerData;

    /**
     * An empty string means no deposit on credit hold. Reset to empty whenever the account changes
     * or a request is rejected.
     */
    public String depositOnCreditHold;

    public ComplianceAnnotationInfo fundsHoldInfo;

    public Account selectedAccount;

    public OrderSubscriptionLogic2(OrderScreenInfo screenInfo, OrderEntryPage view) {
        super(screenInfo);

        this.recordListener = new RecordListener();

        this.positionData = new PositionDataHolder();

        this.lastOrderId = null;

        this.listening = false;

        this.accountInfoCallback = new OrderCallback() {

            @Override
            public void onRejected(String errMsg) {
                OrderSubscriptionLogic2.this.buyingPowerData.setBuyingPower("");
                OrderSubscriptionLogic2.this.buyingPowerData.setAvailableFunds("");
                OrderSubscriptionLogic2.this.buyingPowerData.setMaxPreviewSupported(false);
                OrderSubscriptionLogic2.this.buyingPowerData.setFxRateReceived(null);
                OrderSubscriptionLogic2.this.buyingPowerData.setMaxPreview(null);
                OrderSubscriptionLogic2.this.depositOnCreditHold = "";
                OrderSubscriptionLogic2.this.fundsHoldInfo = null;
                OrderSubscriptionLogic2.this.view.setBuyingPowerAvailableFunds(OrderSubscriptionLogic2.this.buyingPowerData);
                OrderSubscriptionLogic2.this.view.setFundsOnHold(OrderSubscriptionLogic2.this.depositOnCreditHold, OrderSubscriptionLogic2.this.fundsHoldInfo);
            }

            @Override
            public void onOrderResult(AccountRelatedData data) {
                // Data tagged with another account is dropped, while untagged data is accepted.
                // For example, with "A1" selected, data for "A2" is ignored, but data with a null
                // account id is applied.
                if (data.getAccountId() == null || OrderSubscriptionLogic2.this.selectedAccount != null && StringUtils.equalStrings(OrderSubscriptionLogic2.this.selectedAccount.getAccountId(), data.getAccountId())) {
                    String depositValue;
                    String buyingPower;
                    String availableFunds;
                    Map textMsgValues = data.getValues();
                    if (textMsgValues != null) {
                        buyingPower = (String) textMsgValues.get("BuyingPower");
                        availableFunds = (String) textMsgValues.get("AvailableFunds");
                        depositValue = (String) textMsgValues.get("DepositOnCreditHold");
                    } else {
                        buyingPower = null;
                        availableFunds = null;
                        depositValue = null;
                    }
                    Boolean isMaxPreviewSupported = data.getMaxPreviewSupported();
                    // Each field is overwritten only when the update carries a value. A partial
                    // update that holds only AvailableFunds therefore keeps the earlier buying
                    // power on screen.
                    if (isMaxPreviewSupported != null)
                        OrderSubscriptionLogic2.this.buyingPowerData.setMaxPreviewSupported(isMaxPreviewSupported);
                    if (StringUtils.isNotEmpty(buyingPower))
                        OrderSubscriptionLogic2.this.buyingPowerData.setBuyingPower(buyingPower);
                    if (StringUtils.isNotEmpty(availableFunds))
                        OrderSubscriptionLogic2.this.buyingPowerData.setAvailableFunds(availableFunds);
                    ComplianceAnnotationInfo fundsHoldInfo = data.getFundsHoldInfo();
                    if (fundsHoldInfo != null)
                        OrderSubscriptionLogic2.this.fundsHoldInfo = fundsHoldInfo;
                    if (StringUtils.isNotEmpty(depositValue)) {
                        OrderSubscriptionLogic2.this.depositOnCreditHold = depositValue;
                    }
                    String maxPreview = data.getMaxPreview();
                    if (StringUtils.isNotEmpty(maxPreview))
                        OrderSubscriptionLogic2.this.buyingPowerData.setMaxPreview(maxPreview);
                    Boolean isFxRateReceived = data.getFxRateReceived();
                    if (isFxRateReceived != null)
                        OrderSubscriptionLogic2.this.buyingPowerData.setFxRateReceived(isFxRateReceived);
                    // Both view setters run for every accepted update, even when no field changed.
                    OrderSubscriptionLogic2.this.view.setFundsOnHold(OrderSubscriptionLogic2.this.depositOnCreditHold, OrderSubscriptionLogic2.this.fundsHoldInfo);
                    OrderSubscriptionLogic2.this.view.setBuyingPowerAvailableFunds(OrderSubscriptionLogic2.this.buyingPowerData);
                }
            }

        };
        this.accountListener = new AccountRelatedDataListener(new HashSet<>(
                Arrays.asList(new String[] { "BuyingPower", "AvailableFunds", "DepositOnCreditHold" })), this.accountInfoCallback);
        this.buyingPowerData = new BuyingPowerInfo(false);
        this.depositOnCreditHold = "";
        this.fundsHoldInfo = null;
        this.subscriptionHost = screenInfo.getHost();
        this.view = view;
        this.hourglass = this.subscriptionHost.new WaitHourglass();
        this.spinner = new ProgressDialogs.Spinner(this.subscriptionHost);
        this.orderOrigin = screenInfo.getOrigin();
        if (AppConfig.instance().allowedFeatures().delayedResubscribe()) {
            this.resubscribeHourglass = new ResubscribeTask(this, this.subscriptionHost);
        }
        this.presetHourglass = this.subscriptionHost.new CancellableHourglass();
        this.conidOverride = screenInfo.getConid();
        this.orderType = screenInfo.getOrderType();
        // Registers the host with the screen registry. subscribe registers it again on every
        // session start.
        ServiceLocator.screens().register(this.subscriptionHost);

    }

    /**
     * A null rules response is wrapped as an empty optional before the presets are asked for a
     * match.
     */
    public static OrderPresets.Preset presetFor(OrderRulesResponse response, OrderPresets presets) {
        return presets.forRules(OptionalValue.ofNullable(response));
    }

    /**
     * Returns the last account saved in settings, but only when the given list contains it.
     * Otherwise it returns Account.EMPTY, which is also the result when no settings are available.
     */
    public static Account storedAccountOrDefault(List list) {
        AppSettings settings = UserPersistentStorage.settings();
        if (settings != null) {
            Account account = AllocationDataHolder.findAccount(settings.lastAccountId());
            if (account != null && list.contains(account)) {
                return account;
            }
        }
        return Account.EMPTY;
    }

    /** The record streams paid market data: it is not limited to snapshots. */
    public static boolean isPaid(Record record) {
        return record != null && !record.snapshotOnly;
    }

    /**
     * True only once strictly more than the configured interval has passed since the last
     * snapshot. For example, with a 60000 ms interval, 61000 ms gives true and exactly 60000 ms
     * gives false. The record must not be null.
     */
    public static boolean canRequestSnapshot(Record record) {
        return record.millisSinceSnapshot() > AppConfig.instance().snapshotIntervalMillis();
    }

    /**
     * Filters the response's accounts with a fixed flag value. A null response hands null to the
     * filter instead of an account list.
     */
    public static List defaultAccounts(OrderRulesResponse response) {
        return AllocationDataHolder.filterAccounts(209L, response != null ? response.getAccounts() : null);
    }

    /**
     * Differs from defaultAccounts only in the flag value given to the filter.
     */
    public static List restrictedAccounts(OrderRulesResponse response) {
        return AllocationDataHolder.filterAccounts(2L, response != null ? response.getAccounts() : null);
    }

    /**
     * A null default is first replaced by the stored account, or by EMPTY. The stored-account
     * fallback can also return EMPTY when nothing in the list matches. For example, for a
     * modification whose default "A" is not in the list while the stored "B" is, the result is
     * "B".
     */
    public static Account chooseAccount(List list, Account defaultAccount, Account presetAccount, boolean modification, boolean closing, String source) {
        if (defaultAccount == null) {
            defaultAccount = storedAccountOrDefault(list);
        }
        // A preset account only wins for new orders that are not option rolls
        if (!modification && !closing && (!StringUtils.isNotEmpty(source) || !MOBILE_ROLL_TYPES.contains(source))) {
            // A preset account is returned even if the allowed list does not contain it.
            if (presetAccount != null) {
                return presetAccount;
            }
            if (list.contains(defaultAccount)) {
                return defaultAccount;
            }
            return storedAccountOrDefault(list);
        }
        if (list.contains(defaultAccount)) {
            return defaultAccount;
        }
        return storedAccountOrDefault(list);
    }

    /**
     * Looks up, in AppConfig, the record registered under the order record's key. Snapshot state
     * and snapshot times are read from that record.
     */
    private Record getSnapshotRecord() {
        return AppConfig.instance().findRecord(getRecord().getKey());
    }

    public final void updateSnapshotButton() {
        view.updateSnapshotButton();
    }

    public void setRulesReady(boolean ready) {
        rulesReady.set(ready);
        checkButtons();
    }

    /**
     * Telemetry gets the ticket's record. Without one, it gets the record found under the order's
     * own record key.
     */
    @Override
    public void submitOrder(OrderRequest order, OrderSubmitCallback callback) {
        super.submitOrder(order, callback);
        Record record = getRecord();
        Record orderRecord = record == null ? AppConfig.instance().findRecord(order.getRecordKey()) : record;
        OrderEntryTelemetryManager.instance.onOrderSubmitted(order, orderRecord);
    }

    public final void updateFractionsAd() {
        view.updateFractionsAd();
    }

    public boolean isRulesReady() {
        return rulesReady.get();
    }

    /**
     * Lets the lambda in attach reach the base attach after bindListeners has set up the view
     * targets.
     */
    public final void callSuperAttach(BaseActivityCallbacks callbacks) {
        super.attach(callbacks);
    }

    public List getSelectedIds() {
        // Returns a fresh mutable copy of the order field ids on every call.
        return new ArrayList<>(Arrays.asList(TradingUtils.ORDER_FIELD_IDS));
    }

    @Override
    public void unsubscribe() {
        // The real work runs on the UI thread and may finish after this method returns.
        BaseUIUtil.runOnUiThread(() -> doUnsubscribe());
    }

    /**
     * Does nothing unless listening is set. It removes the listener under the selected account's
     * data key, or under a null key when no account is selected, then clears the flag.
     */
    public void removeAccountDataListener() {
        if (listening) {
            AccountRelatedDataManager manager = AccountRelatedDataManager.INSTANCE;
            Account account = this.selectedAccount;
            manager.removeListener(account != null ? account.getDataKey() : null, accountListener);
            listening = false;
        }
    }

    /**
     * Runs on the UI thread, posted by unsubscribe. It assumes getRecord is non-null.
     */
    public final void doUnsubscribe() {
        view.collapseOrderPreview();
        getRecord().unsubscribeListener(orderListener, keepRequested && keepAllowed || forceKeep, true);
        Record record = getUnderlyingRecord();
        if (record != null) {
            // The underlying listener is released with the same keep flag as the order record's
            // listener.
            record.unsubscribeListener(capListenerHolder, keepRequested && keepAllowed || forceKeep, true);
        }
        removeAccountDataListener();
        // The keep requests last one unsubscribe only, so the next session starts without them.
        keepRequested = false;
        forceKeep = false;
        if (getStatusTracker() != null) {
            getStatusTracker().stop();
        }
        cancelRulesTask();
        // During a resubscribe the snapshot already requested is kept, because subscribeRecord
        // will not request another.
        if (isSnapshotMode() && !resubscribing) {
            AppConfig.instance().cancelSnapshot(getRecord().getKey());
        }
        AppConfig.instance().subscribePositions(null, view.getSelectedAccount(), null);
        AppConfig.instance().unregisterOrderEntry(getRecord().getKey());
        Logger.log("OrderSubscription  unsubscribed", true);
    }

    /**
     * Reads the field once into a local before stopping the task, then clears the field.
     */
    public final void cancelRulesTask() {
        AccountDependentTask task = rulesTask;
        if (task != null) {
            task.stop();
            rulesTask = null;
        }
    }

    public void attachListeners() {
        Record record = getRecord();
        // AppConfig is asked to subscribe the record only when attachListener returns true.
        if (record != null && record.attachListener(orderListener, true)) {
            AppConfig.instance().subscribeRecord(record);
        }
        attachUnderlyingListener();
    }

    /**
     * The view's positions are cleared and requested again for the given account. Account data is
     * reset only when the account-data flag is on and the account really changed.
     */
    public void setSelectedAccount(Account account) {
        view.setOrder(new PositionDataHolder());
        requestPositions(account);
        if (PersistentFlags.INSTANCE.isAccountDataEnabled() && !StringUtils.equalObjects(account, this.selectedAccount)) {
            // The old listener is removed before selectedAccount changes, so removal uses the old
            // account's key. The new listener is added afterwards under the new key.
            removeAccountDataListener();
            buyingPowerData.setBuyingPower("");
            buyingPowerData.setAvailableFunds("");
            buyingPowerData.setMaxPreviewSupported(false);
            buyingPowerData.setFxRateReceived(null);
            buyingPowerData.setMaxPreview(null);
            depositOnCreditHold = "";
            fundsHoldInfo = null;
            view.setBuyingPowerAvailableFunds(buyingPowerData);
            view.setFundsOnHold(depositOnCreditHold, fundsHoldInfo);
            this.selectedAccount = account;
            addAccountDataListener();
        }
    }

    public void attachUnderlyingListener() {
        Record record = getUnderlyingRecord();
        if (record != null) {
            record.attach(capListenerHolder);
        }
    }

    /**
     * Can be called from the timer thread, because the button update itself is posted to the UI
     * thread. It does nothing once the view is null.
     */
    public final void postSnapshotButtonUpdate() {
        if (view != null) {
            BaseUIUtil.runOnUiThread(() -> updateSnapshotButton());
        }
    }

    public final boolean hasOrderStatus() {
        OrderStatusInfo status = getOrderStatus();
        return status != null && status.hasStatus();
    }

    public void changePriceCap(PriceCapPreset preset, boolean save) {
        try {
            JSONObject object = new JSONObject();
            // The preset is sent as the FLDS field of a rules request. The save flag only picks
            // between the two price-cap rules types.
            object.put("FLDS", PriceCapSavePresetRequest.toFields(preset));
            requestOrderRulesWithFields(getRecord(), getSide(), save ? OrderRulesType.PRICE_CAP_CHANGE_AND_SAVE : OrderRulesType.PRICE_CAP_CHANGE, object, null);
        } catch (JSONException e) {
            Logger.error("Error creating PriceCapSavePresetRequest: " + e.getMessage(), e);
            // A preset that cannot be turned into JSON sends nothing and shows a short toast
            // instead.
            Toast.makeText(ServiceLocator.app().getContext(), StringIds.requestFailed, Toast.LENGTH_SHORT).show();
        }
    }

    public void onAccountsListChanged() {
        view.onAccountsListChanged();
    }

    @Override
    public void subscribeOrderStatus(Long orderId, Long parentId, boolean notify) {
        // Any change of the followed order id marks the rules for refresh.
        if (!StringUtils.equalObjects(getOrderId(), orderId)) {
            rulesRefreshNeeded = true;
        }
        // While the ticket has no order id yet, a distinct parent id is followed instead. For
        // example, with no current id, orderId 12 and parentId 10, the status of 10 is subscribed.
        if (getOrderId() == null && parentId != null && !StringUtils.equalObjects(parentId, orderId)) {
            Logger.log("Status Subscription is starting with Parent ID=" + parentId + " instead of Order ID=" + orderId, true);
            orderId = parentId;
        }
        startStatusSubscription(orderId, notify);
    }

    public void onLimitPriceTouched(OrderEntryTelemetryManager.TouchedBy by) {
        OrderEntryTelemetryManager.instance.onInputTouched(OrderEntryTelemetryManager.InputId.Limit, by);
    }

    public void trackPreview() {
        OrderEntryTelemetryManager.instance.trackPreview();
    }

    public void trackTransmit() {
        OrderEntryTelemetryManager.instance.trackTransmit();
    }

    public void onSizeTouched(OrderEntryTelemetryManager.TouchedBy by) {
        OrderEntryTelemetryManager.instance.onInputTouched(OrderEntryTelemetryManager.InputId.Size, by);
    }

    public BuyingPowerInfo getBuyingPowerInfo() {
        return buyingPowerData;
    }

    public OrderCancelCallback getCancelCallback() {
        return cancelCallback;
    }

    public final boolean isOrderDone() {
        OrderStatusInfo status = getOrderStatus();
        // True only when a status exists and that status is done or cancelled.
        return status != null && status.hasStatus() && OrderStatus.doneOrCancelled(status.getStatus());
    }

    public final void subscribe() {
        // Rules are requested only when none are held yet.
        if (getOrderRules() == null) {
            if (!AppConfig.instance().allowedFeatures().waitForAccounts()) {
                requestOrderRules(getRecord(), getSide(), getInitialRulesType());
            } else {
                // Any earlier deferred task is stopped first, so at most one pending rules task
                // exists.
                cancelRulesTask();
                // The rules request is sent once, when the task fires
                (rulesTask = new AccountDependentTask("OrderSubscriptionLogic-OrdRules") {
                    public final AtomicBoolean started = new AtomicBoolean();

                    @Override
                    public void execute() {
                        if (!started.getAndSet(true)) {
                            OrderSubscriptionLogic2.this.requestOrderRules(OrderSubscriptionLogic2.this.getRecord(), OrderSubscriptionLogic2.this.getSide(), OrderSubscriptionLogic2.this.getInitialRulesType());
                        }
                    }
                }).start();
            }
        }
        subscribeRecord();
        // The status tracker is started unless the entry state already carries a finished status.
        if (getStatusTracker() != null && (!getOrderEntryState().hasStatus() || !OrderStatus.orderDone((String) getOrderEntryState().status()))) {
            getStatusTracker().start(false);
        }
        // selectedAccount is taken from the view before positions and account data are requested,
        // because both of their callbacks filter against it.
        requestPositions(selectedAccount = view.getSelectedAccount());
        addAccountDataListener();
        FeaturesHelper.instance().runWhenLoaded(() -> updateFractionsAd());
        requestOrderDisclaimer();
        ServiceLocator.screens().register(subscriptionHost);
        Logger.log("OrderSubscription  subscribed", true);
    }

    @Override
    public void restoreState() {
        // Requires a status tracker. It rebuilds the entry state from that tracker and the current
        // rules.
        setOrderEntryState(getStatusTracker().createState(getOrderRules()));
    }

    public PositionDataHolder getPositionData() {
        return positionData;
    }

    @Override
    public void onStatusUpdate(OrderStatusSubscription.StatusUpdate update) {
        // A status change on a live order marks the rules for refresh, and a finished order clears
        // the mark. Refreshing is postponed while the user is editing. For example, a changed
        // status on an open order sets the flag, and if the view is not editing,
        // refreshRulesIfNeeded then requests new rules.
        boolean done = isOrderDone();
        if (update != null && update.isStatusChanged() && !done) {
            rulesRefreshNeeded = true;
        } else if (done) {
            rulesRefreshNeeded = false;
        }
        if (!view.isEditing()) {
            refreshRulesIfNeeded(false);
        }
    }

    public final void bindListeners(Runnable runnable) {
        // In snapshot mode the snapshot listener is bound to the quote view and given the current
        // snapshot record. Otherwise the streaming listener gets the live record, so a reattached
        // view shows values without waiting for the next tick.
        if (isSnapshotMode()) {
            snapshotListener.setTarget(view.getQuoteSnapshot());
            snapshotListener.onRecordUpdate(getSnapshotRecord());
        } else {
            orderListener.setTarget(view.getBuyingPowerSource());
            orderListener.onRecordUpdate(getRecord());
        }
        view.setBuyingPowerAvailableFunds(buyingPowerData);
        view.setFundsOnHold(depositOnCreditHold, fundsHoldInfo);
        // The runnable, which is the base attach when called from attach, runs after the account
        // figures are pushed and before positions and the underlying are bound.
        runnable.run();
        PositionDataHolder positions = positionData;
        if (positions != null) {
            view.setOrder(positions);
        }
        capListenerHolder.setTarget(view.getFundsSource());
        Record record = getUnderlyingRecord();
        if (record != null) {
            capListenerHolder.onRecordUpdate(record);
        }
    }

    public PriceCapPresets getPriceCapPresets() {
        return priceCapPresets;
    }

    public final void onOcaValidationResult(OrderPreviewRequest.PreviewData data) {
        // The pending flag is cleared before the view is told, so the view's handler may start
        // another validation.
        ocaPending.set(false);
        view.onOCAValidationPreviewResult(data);
    }

    public final void processOrderRules() {
        // An allocation preset's account, when the context enables presets and the account is
        // found, wins over chooseAccount. Otherwise chooseAccount picks among the allowed
        // accounts, using the default account and any matching order preset.
        Account defaultAccount = AppConfig.instance().defaultAccount();
        OrderRulesResponse response = getOrderRules();
        OptionalValue presetValue = OrderPresets.current()
                .map((Function<OrderPresets, OrderPresets.Preset>) presets -> presetFor(response, presets))
                .map((Function<OrderPresets.Preset, Account>) OrderPresets.Preset::account);
        AllocationMethods methods = null;
        Account presetAccount = (Account) presetValue.orElse(null);
        List list = getAllowedAccounts(response);
        AllocationPreset allocationPreset;
        if (Logger.toBoolean(orderContext.isAllocationPresetEnabled(), false)) {
            allocationPreset = orderContext.getAllocationPreset();
        } else {
            allocationPreset = null;
        }
        Account allocationAccount;
        if (allocationPreset != null) {
            allocationAccount = AllocationDataHolder.findAccount(allocationPreset.getAccountId());
        } else {
            allocationAccount = null;
        }
        Account account = Account.isEmpty(allocationAccount) ? chooseAccount(list, defaultAccount, presetAccount, isModification(), isClosing(), getSource()) : allocationAccount;
        // Logged whenever the chosen account differs from the app's default account, whatever the
        // reason.
        if (!StringUtils.equalObjects(defaultAccount, account)) {
            Logger.log(String.format("OrderSubscriptionLogic.processOrderRules: ignoring default account %s since is of range %s, selecting %s",
                    defaultAccount, list, account), true);
        }
        // The previous entry state is cleared before the new creation state is built and set.
        clearOrderEntryState();
        OrderEntryState.Creation state = new OrderEntryState.Creation(response, orderDefaults, getSide(), isModification(), account, orderOrigin);
        if (allocationPreset != null) {
            String methodKey = allocationPreset.getMethodKey();
            if (StringUtils.isNotEmpty(methodKey)) {
                // Only the first character of the method key is used to look up the allocation
                // method. An empty key leaves the method unset.
                methods = AllocationMethods.findByKey(methodKey.charAt(0));
            }
            if (methods != null) {
                state.setAllocationMethod(methods);
            }
            Double amount = allocationPreset.getAmount();
            // The allocation amount is copied only when the preset has one set.
            if (!Logger.isUnset(amount)) {
                state.setAllocationAmount(amount);
            }
        }
        setOrderEntryState(state);
    }

    @Override
    public void onRulesReset() {
        subscriptionHost.postToUiThread(new Runnable() {
            @Override
            public void run() {
                // Buttons are re-checked only if the host still has an activity when the posted
                // runnable runs.
                if (OrderSubscriptionLogic2.this.subscriptionHost.activity() != null) {
                    OrderSubscriptionLogic2.this.view.checkButtons();
                }
            }
        });
        // Clearing lastOrderId and the listener means the next rules response that carries an
        // order id registers account data again.
        lastOrderId = null;
        removeAccountDataListener();
    }

    public void subscribeRecord() {
        attachListeners();
        // Snapshot-only records get a snapshot request, unless a resubscribe is in progress.
        // Streaming records get live listeners on the record and on the underlying.
        if (isSnapshotMode()) {
            if (!resubscribing) {
                requestSnapshot();
            }
        } else {
            subscribeListeners();
        }
    }

    @Override
    public void onOrderRules(OrderRulesResponse response) {
        OrderEntryState state = getOrderEntryState();
        // A modification keeps its state and only takes the new rules. Any other state is rebuilt
        // by processOrderRules.
        if (state instanceof OrderEntryState.Modification) {
            ((OrderEntryState.Modification) state).updateRules(response);
        } else {
            processOrderRules();
        }
        String orderId = response.getOrderId();
        // A new order id re-registers account data under that id. For example, with lastOrderId
        // "5" and a response for "7", the listener is removed and added again with "7". The add
        // registers because lastOrderId was just set.
        if (StringUtils.isNotEmpty(orderId) && (StringUtils.isEmpty(lastOrderId) || !StringUtils.equalStrings(lastOrderId, orderId))) {
            lastOrderId = orderId;
            removeAccountDataListener();
            addAccountDataListener();
        }
        OrderRestrictions restrictions = response.getRestrictions();
        // Telemetry counts only restrictions that do not block the order but do carry messages.
        if (restrictions != null && !Logger.toBoolean(restrictions.isBlocking(), false) && Logger.hasValue(restrictions.getMessages())) {
            OrderEntryTelemetryManager.instance.trackRulesWarning();
        }
    }

    public ExitStrategyController getOrderListener() {
        return orderListener;
    }

    public void setOrderListener(ExitStrategyController listener) {
        orderListener = listener;
    }

    public void requestOrderDisclaimer() {
        // Asked for only under a partner brand and while the view has an activity. The result is
        // stored and shown through invokeLater.
        if (BrandConfig.isPartnerBrand()) {
            Activity activity = view.getActivity();
            if (activity != null) {
                DisclaimerManager.instance().request(activity, "hsbc_disclaimer", null, null, null, new ResultCallback() {
                    @Override
                    public void onFailed(String error) {
                        Logger.warning("Meridian Order Disclaimer request fail: " + error);
                    }

                    @Override
                    public void onResult(Object result) {
                        onDisclaimer((Disclaimer) result);
                    }

                    public void onDisclaimer(Disclaimer received) {
                        BaseTwsPlatform.invokeLater(() -> showDisclaimer(received));
                    }

                    public final void showDisclaimer(Disclaimer received) {
                        if (Logger.isTraceEnabled()) {
                            Logger.trace("Received Meridian Disclaimer: " + received.getText());
                        }
                        OrderSubscriptionLogic2.this.disclaimer = received;
                        OrderSubscriptionLogic2.this.view.showHSBCOrderDisclaimer(received);
                    }
                });
            }
        }
    }

    public void requestOcaValidation(OrderRequest order) {
        OrderPreviewRequest request = new OrderPreviewRequest();
        order.fillPreviewRequest(request);
        // compareAndSet keeps one validation in flight. While one is pending, nothing is sent and
        // no callback fires. An empty return from sendRequest takes the not-sent path, which hands
        // the preview listener empty data and clears the pending flag.
        if (ocaPending.compareAndSet(false, true) && StringUtils.isEmpty(AppConfig.instance().sendRequest(request, new OrderPreviewProcessor(new OrderPreviewCallback() {
            @Override
            public void onFailed(String error, OrderErrorDetails details) {
                OrderSubscriptionLogic2.this.subscriptionHost.showOrderError(error, details);
                Logger.warning(String.format("requestOrderPreviewForOCAValidation failed due '%s'", error));
                // Every failure path still calls onOcaValidationResult, so ocaPending is always
                // released.
                OrderSubscriptionLogic2.this.onOcaValidationResult(null);
            }

            @Override
            public void onError(String error) {
                onFailed(error, null);
            }

            @Override
            public void onOrderPreviewData(OrderPreviewRequest.PreviewData data) {
                // Warnings are shown before the view gets the data. The list is read without a
                // null check.
                List warnings = data.getWarnings();
                if (!warnings.isEmpty()) {
                    OrderSubscriptionLogic2.this.subscriptionHost.showWarnings(warnings, data.getWarningTitle(), true);
                }
                if (AppConfig.isVerboseLogging()) {
                    Logger.log("requestOrderPreviewForOCAValidation data:" + data, true);
                }
                OrderSubscriptionLogic2.this.onOcaValidationResult(data);
            }
        })))) {
            getPreviewListener().onOrderPreviewData(new OrderPreviewRequest.PreviewData());
            Logger.log("requestOrderPreviewForOCAValidation failed to send, probably not connected yet.", true);
            onOcaValidationResult(null);
        }
    }

    public final void requestPositions(Account account) {
        Record record = getPositionRecord();
        // Positions are keyed by conidOverride when it is set, and otherwise by the position
        // record's key, which is a single leg for a combo.
        String conid = record != null ? record.getKey() : null;
        AppConfig config = AppConfig.instance();
        String override = conidOverride;
        config.subscribePositions(override != null ? override : conid, account, new PositionCallback() {
            @Override
            public void onFailed(String error) {
                // A failure empties the shared holder and pushes it, so stale positions are not
                // left on screen.
                OrderSubscriptionLogic2.this.positionData.clear();
                OrderSubscriptionLogic2.this.view.setOrder(OrderSubscriptionLogic2.this.positionData);
            }

            @Override
            public void onPositions(PositionDataHolder positions) {
                String accountId = positions.getAccountId();
                Account selected = OrderSubscriptionLogic2.this.selectedAccount;
                String selectedId = selected != null ? selected.getAccountId() : null;
                // Positions for another account are ignored. Untagged ones are merged into the
                // shared holder.
                if (accountId == null || StringUtils.equalStrings(selectedId, accountId)) {
                    OrderSubscriptionLogic2.this.positionData.update(positions);
                    OrderSubscriptionLogic2.this.view.setOrder(OrderSubscriptionLogic2.this.positionData);
                }
            }
        });
    }

    @Override
    public void detach(Activity activity) {
        // orderListener must be set. The snapshot listener and timer are optional.
        orderListener.setTarget(null);
        ExitStrategyController listener = snapshotListener;
        if (listener != null) {
            listener.setTarget(null);
        }
        Timer timer = snapshotTimer;
        if (timer != null) {
            timer.cancel();
        }
        // Resetting the flag lets the next scheduleSnapshotRefresh arm a new timer after the
        // cancelled one.
        snapshotScheduled.set(false);
        super.detach(activity);
    }

    public void showMidPriceHelp() {
        // Presets are fetched once and then cached. Later calls show the dialog directly.
        if (priceCapPresets != null) {
            view.showMidPriceHelpDialog();
        } else {
            try {
                presetHourglass.show();
                PriceCapGetPresetRequest request = new PriceCapGetPresetRequest(getRecord().getContract().getConid(), getSide());
                AppConfig.instance().sendRequest(request, new PriceCapGetPresetProcessor(new ResultCallback() {
                    @Override
                    public void onFailed(String error) {
                        OrderSubscriptionLogic2.this.subscriptionHost.hideHourglass(OrderSubscriptionLogic2.this.presetHourglass);
                    }

                    @Override
                    public void onResult(Object result) {
                        onPresets((PriceCapPresets) result);
                    }

                    public void onPresets(PriceCapPresets presets) {
                        // If the user cancelled the hourglass, the result is dropped and not
                        // cached, so the next call fetches again.
                        if (!OrderSubscriptionLogic2.this.presetHourglass.isCancelled()) {
                            OrderSubscriptionLogic2.this.subscriptionHost.hideHourglass(OrderSubscriptionLogic2.this.presetHourglass);
                            Dispatcher.instance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The cache write and the dialog both run through the
                                    // Dispatcher, after the hourglass is hidden.
                                    OrderSubscriptionLogic2.this.priceCapPresets = presets;
                                    OrderSubscriptionLogic2.this.view.showMidPriceHelpDialog();
                                }
                            });
                        }
                    }
                }));
            } catch (JSONException e) {
                Logger.error("Error creating PriceCapGetPresetRequest: " + e.getMessage(), e);
                Toast.makeText(ServiceLocator.app().getContext(), StringIds.requestFailed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean requestSnapshot() {
        String key = getRecord().getKey();
        // Returns false within the snapshot interval. For example, 30000 ms after the last
        // snapshot with a 60000 ms interval, nothing is sent.
        if (!canRequestSnapshot(getSnapshotRecord())) {
            return false;
        }
        recordListener.markSnapshotRequested();
        AppConfig.instance().requestSnapshot(key, recordListener, MktDataAvailability.SNAPSHOT);
        postSnapshotButtonUpdate();
        return true;
    }

    @Override
    public void attach(BaseActivityCallbacks callbacks) {
        // The view targets are bound and current values replayed around the base attach, which
        // runs inside bindListeners.
        bindListeners(() -> callSuperAttach(callbacks));
    }

    public void resetSliders() {
        view.resetSliders();
    }

    public Account getAccount() {
        Account account = this.selectedAccount;
        // Falls back to the app's default account before any account is selected.
        return account == null ? AppConfig.instance().defaultAccount() : account;
    }

    public Record getPositionRecord() {
        Record record = getRecord();
        // A combo order's positions come from the selected leg, and from the combo record itself
        // when that leg has no record.
        if (!OrderRecordHelper.isCombo(record)) {
            return record;
        }
        Record legRecord = OrderRecordHelper.getLegRecord(record, getLegSelector());
        return legRecord != null ? legRecord : record;
    }

    public void setKeepRequested(boolean keep) {
        keepRequested = keep;
    }

    /**
     * unsubscribe posts its work to the UI thread, so the new subscription is posted after it and
     * both may run after this method has returned.
     */
    public void resubscribe() {
        // The flag tells doUnsubscribe to keep the pending snapshot and subscribeRecord not to
        // request another.
        resubscribing = true;
        unsubscribe();
        BaseUIUtil.runOnUiThread(() -> {
            // With delayed resubscribe, startSubscription only shows the hourglass. The flag is
            // therefore already false when subscribe later runs from ResubscribeTask.
            startSubscription();
            resubscribing = false;
        });
    }

    public String getBuyingPower() {
        return buyingPowerData.getBuyingPower();
    }

    public void setKeepAllowed(boolean allowed) {
        keepAllowed = allowed;
    }

    public void savePriceCapPreset(PriceCapPreset preset) {
        try {
            // The request is built from the preset, the contract's conid and the side. A JSON
            // failure sends nothing and shows a toast.
            PriceCapSavePresetRequest request = new PriceCapSavePresetRequest(preset, getRecord().getContract().getConid(), getSide());
            AppConfig.instance().sendRequest(request, new PriceCapSavePresetProcessor());
        } catch (JSONException e) {
            Logger.error("Error creating PriceCapSavePresetRequest: " + e.getMessage(), e);
            Toast.makeText(ServiceLocator.app().getContext(), StringIds.requestFailed, Toast.LENGTH_SHORT).show();
        }
    }

    public void checkButtons() {
        BaseUIUtil.runOnUiThread(() -> doCheckButtons());
    }

    public void showHourglass() {
        hourglass.show();
    }

    @Override
    public void refreshPositions() {
        requestPositions(view.getSelectedAccount());
    }

    public void setForceKeep(boolean keep) {
        forceKeep = keep;
    }

    public void setAdvancedMode(boolean advanced) {
        OrderEntryTelemetryManager.instance.setAdvancedMode(advanced);
    }

    public void clearFailedOrderState() {
        view.clearFailedOrderState();
    }

    public void setView(OrderEntryPage page) {
        // The base class gets the new page through attachView before this class switches its view
        // field.
        attachView(page);
        view = page;
    }

    public void subscribeUnderlying() {
        Record underlying = getUnderlyingRecord();
        Record record;
        // The underlying key comes from the snapshot record in snapshot mode and from the live
        // record otherwise.
        if (isSnapshotMode()) {
            record = getSnapshotRecord();
        } else {
            record = getRecord();
        }
        // Does nothing when an underlying record already exists or when no key can be derived.
        if (underlying == null && record != null) {
            String key = TradingUtils.underlyingKey(record);
            if (StringUtils.isNotEmpty(key)) {
                orderContext.setUnderlyingRecord(AppConfig.instance().findRecord(key));
                subscribeUnderlyingListener();
            }
        }
    }

    public void refreshSnapshot() {
        // Listeners are re-attached before the request. requestSnapshot still refuses inside the
        // interval.
        attachListeners();
        requestSnapshot();
    }

    @Override
    public void onOrderIdAssigned(Long orderId, Long parentId, String status) {
        super.onOrderIdAssigned(orderId, parentId, status);
        // Rules refreshed after an id is assigned notify the caller, unlike the refresh driven by
        // status updates.
        refreshRulesIfNeeded(true);
    }

    public List getAllowedAccounts(OrderRulesResponse response) {
        return defaultAccounts(response);
    }

    public void showSpinner() {
        spinner.show();
    }

    public void updateBuyingPower() {
        view.setBuyingPowerAvailableFunds(buyingPowerData);
    }

    public void updateFundsOnHold() {
        view.setFundsOnHold(depositOnCreditHold, fundsHoldInfo);
    }

    public final OrderRulesType getInitialRulesType() {
        // INITIAL_LIMIT is chosen only for a LIMIT ticket whose limit price is set. Every other
        // ticket gets INITIAL.
        return !Logger.isUnset(getLimitPrice()) && OrderTypeToken.LIMIT.equals(orderType) ? OrderRulesType.INITIAL_LIMIT : OrderRulesType.INITIAL;
    }

    public ExitStrategyController getSnapshotListener() {
        return snapshotListener;
    }

    public void setSnapshotListener(ExitStrategyController listener) {
        snapshotListener = listener;
    }

    public void scheduleSnapshotRefresh() {
        // An already-armed timer is kept. The compareAndSet below repeats this check atomically.
        if (snapshotScheduled.get()) {
            return;
        }
        Record record = getSnapshotRecord();
        String snapshotTime = record.getSnapshotTime();
        long delay;
        // Delay = snapshot time + interval - now. For example, a snapshot at 1,000,000 ms with a
        // 60,000 ms interval and now at 1,030,000 gives 30,000, so the timer fires 32,000 ms
        // later. A missing or stale time uses the full interval.
        if (snapshotTime != null && !record.snapshotTimeStale().get()) {
            long parseLong;
            try {
                parseLong = Long.parseLong(snapshotTime);
            } catch (NumberFormatException e) {
                Logger.warning("Cannot parse snapshot time: " + snapshotTime);
                // An unparsable time counts as 0. That makes the delay the interval minus the
                // current epoch time, far below zero, so no timer is armed.
                parseLong = 0L;
            }
            delay = parseLong + AppConfig.instance().snapshotIntervalMillis() - System.currentTimeMillis();
        } else {
            delay = AppConfig.instance().snapshotIntervalMillis();
        }
        // A 2000 ms margin is added to the delay. A result of zero or less schedules nothing.
        long timeout = delay + 2000L;
        if (timeout > 0L && snapshotScheduled.compareAndSet(false, true)) {
            Timer timer = snapshotTimer;
            // Any earlier Timer is cancelled before it is replaced, so its thread does not linger.
            if (timer != null) {
                timer.cancel();
            }
            // Re-enables the snapshot button once the next snapshot may be requested
            (snapshotTimer = new Timer()).schedule(new TimerTask() {
                @Override
                public void run() {
                    OrderSubscriptionLogic2.this.snapshotScheduled.set(false);
                    OrderSubscriptionLogic2.this.postSnapshotButtonUpdate();
                }
            }, timeout);
        }
    }

    public Disclaimer getDisclaimer() {
        return disclaimer;
    }

    public void startSubscription() {
        // The order entry is registered under the record's key before any subscribing, delayed or
        // not.
        AppConfig.instance().registerOrderEntry(getRecord().getKey());
        if (AppConfig.instance().allowedFeatures().delayedResubscribe()) {
            ActivityBaseHolder.HourglassState delayed = resubscribeHourglass;
            if (delayed != null) {
                delayed.show();
                return;
            }
        }
        subscribe();
    }

    public void trackOpened(SecurityType type, boolean first, boolean second) {
        OrderEntryTelemetryManager.instance.trackOpened(type, first, second, getSide());
    }

    public void addAccountDataListener() {
        Account account = this.selectedAccount;
        // listening is set even when no order id is known yet. Registration then waits for
        // onOrderRules, which removes the listener and adds it again once lastOrderId is set.
        // Nothing happens for an empty account.
        if (!listening && !Account.isEmpty(account)) {
            if (lastOrderId != null) {
                registerAccountDataListener();
            }
            listening = true;
        }
    }

    public boolean isSnapshotData() {
        return MktDataAvailability.isSnapshot(getRecord().mktDataAvailability());
    }

    public final void registerAccountDataListener() {
        AccountRelatedDataManager manager = AccountRelatedDataManager.INSTANCE;
        Account account = this.selectedAccount;
        // Registered under the selected account's data key together with lastOrderId, so the data
        // received belongs to this order.
        manager.addListener(account != null ? account.getDataKey() : null, lastOrderId, accountListener);
    }

    public boolean isOcaPending() {
        return ocaPending.get();
    }

    public final void refreshRulesIfNeeded(boolean notify) {
        // Refreshes only for an order that is not finished, and then when no rules exist yet, or
        // when a status is known and a refresh was marked. The mark is cleared before the request
        // is sent.
        if (!isOrderDone() && (getOrderRules() == null || hasOrderStatus() && rulesRefreshNeeded)) {
            rulesRefreshNeeded = false;
            refreshOrderRules(getRecord(), getSide(), getInitialRulesType(), notify);
        }
    }

    public boolean isSnapshotMode() {
        // Snapshot mode follows the record's market-data availability directly, so it changes
        // whenever the record's availability does.
        return isSnapshotData();
    }

    public void subscribeListeners() {
        Record record = getRecord();
        // Streaming subscription: AppConfig subscribes the record only when subscribeListener
        // returns true, and the underlying is subscribed in every case.
        if (record != null && record.subscribeListener(orderListener, true)) {
            AppConfig.instance().subscribeRecord(record);
        }
        subscribeUnderlyingListener();
    }

    @Override
    public boolean isOrderEntry() {
        return true;
    }

    public final void doCheckButtons() {
        view.checkButtons();
    }

    public void subscribeUnderlyingListener() {
        Record record = getUnderlyingRecord();
        if (record != null) {
            record.subscribe(capListenerHolder);
        }
    }


    // ---- what the classic ticket's subscription tells its helper ----

    private boolean sliderChanged;
    /**
     * These flags only store what the setters below are given. Of the three, only setTelemetryFlag
     * also acts on the telemetry manager.
     */
    private boolean sizeEdited;
    private boolean telemetryFlag;

    /** The transmit slider was moved (the order is about to be sent). */
    public void setSliderChanged(boolean changed) {
        sliderChanged = changed;
    }

    /** The user typed a quantity. */
    public void setSizeEdited(boolean edited) {
        sizeEdited = edited;
    }

    /** The ticket is tracked by the order entry telemetry. */
    public void setTelemetryFlag(boolean flag) {
        telemetryFlag = flag;
        // Every call drives the telemetry manager, so repeating a value starts or pauses tracking
        // again.
        if (flag) {
            OrderEntryTelemetryManager.instance.startTracking();
        } else {
            OrderEntryTelemetryManager.instance.pauseTracking();
        }
    }

    /** The server gave the order its id (from a preview or a submit): its status is followed from now on. */
    public void applyValue(Long orderId, boolean fromPreview) {
        // A null id is ignored. The status is followed without a parent id, and notification
        // happens only when the id came from a submit rather than a preview.
        if (orderId != null) {
            subscribeOrderStatus(orderId, null, !fromPreview);
        }
    }
}
