/*
 * Keeps the state behind a post-trade screen: it tracks the placed order and the orders whose
 * origin it is, publishes their summaries through LiveData, and forwards market data for the
 * underlying and the combo legs to an attached PostTradeExperienceFragment. The constructor reads
 * the contract, OCA group and account from the bundle, builds a live-orders table filtered by
 * orderFilter, and adds a chart child state when the record allows it. onStartWatching subscribes
 * the legs, the underlying, the table and, for an OCA group, an order-status request;
 * onStopWatching undoes the same steps, so the two calls are meant to come in pairs. Order-status
 * callbacks are posted to the platform and rebuild the summary through updateOrderEntry.
 */
package zenralio.activity.orders;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.orders.posttrade.OrderSummary;
import zenralio.activity.orders.posttrade.OrderSummaryData;
import zenralio.activity.orders.posttrade.PostTradeSummary;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.base.SubscribableActivityState;
import zenralio.shared.activity.orders.OrderCancelActivity;
import zenralio.shared.activity.orders.OrderRequestCallback;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.chart.ChartSupport;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.BaseUIUtil;

import strings.StringUtils;

import app.contracts2.SecurityType;

import app.contracts.select.ContractSelectedParcelable;

import control.AppConfig;
import control.FeatureFlags;
import control.MktDataChangesSet;
import control.Record;
import control.RecordFieldSource;

import app.brarovia.FieldTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kotlin.Pair;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrdersStatusFilter;

import orders.OrderStatusRecord;
import orderstatus.OrderStatusRequest;
import orderstatus.OrderStatusSubscription;

import portfolio.PortfolioState;

import records.FieldTagsRecord;

import app.resources.AndroidResources;

import liveorders.LiveOrdersTable;

import ui.posttrade.PostTradeUpdater;

import utils.ObjectFilter;

public class PostTradeSubscription extends OrderCancelActivity implements OrderStatusSubscription.Listener {
    /**
     * Value posted to the empty state observers until the empty state is dismissed.
     */
    public static class PlaceholderState {
    }

    /**
     * Order summaries keyed by order id; the insertion order is the display order, which a full
     * rebuild sets through compareEntries.
     */
    public final Map<Long, OrderSummary> orderEntries;
    /**
     * Last non-null status per order id, in the same insertion order as orderEntries; an order
     * with no status is left out, so the two maps can differ in size.
     */
    public final Map<Long, String> orderStatuses;
    public final RecordFieldSource underlyingListener;
    public final RecordFieldSource legListener;
    public final LiveOrdersTable ordersTableModel;
    public OrderRequestCallback mainPanel;

    /**
     * Holds a non-null summary from construction on; getSummaryState and updateOrderEntry rely on
     * this and throw if it is ever null.
     */
    public final MutableLiveData<PostTradeSummary> summaryLiveData;
    public final ObjectFilter orderFilter;
    public MutableLiveData<PlaceholderState> emptyStateLiveData;
    /**
     * Posted with a 600 ms delay by setAutoRefresh after any pending copy is removed, so quick
     * repeated toggles end in a single check.
     */
    public Runnable emptyStateCheck;
    public final OrderStatusSubscription subscriptionManager;
    public final AtomicBoolean pending;
    public final String ocaGroupId;
    public final String account;
    public final SecurityType secType;
    public Record underlyingRecord;
    public PostTradeUpdater updater;
    /**
     * Set by clearEmptyState; once true, showEmptyStateIfNeeded never posts the placeholder again
     * for this subscription.
     */
    public boolean dismissed = false;
    public boolean autoRefresh;
    /**
     * True after cancelUnderlying removed the listener; onStartWatching resubscribes only then,
     * because loadUnderlying subscribes just once, when underlyingRecord is first set.
     */
    private boolean underlyingCancelled;

    public PostTradeSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Bundle metaInfo) {
        super(subscriptionKey, metaInfo);

        emptyStateCheck = () -> showEmptyStateIfNeeded();
        subscriptionManager = new OrderStatusSubscription("post_trade", this);
        orderEntries = new LinkedHashMap<>();
        orderStatuses = new LinkedHashMap<>();

        underlyingListener = new RecordFieldSource() {

            @Override
            public void onRecordUpdated(Record r, MktDataChangesSet changeset) {
                // Updates are moved to the UI thread and dropped unless a
                // PostTradeExperienceFragment with a live activity is attached.
                runOnUi(() -> updateFragment(r, changeset));
            }

            public final void updateFragment(Record r, MktDataChangesSet changes) {
                BaseActivityCallbacks tag = getAttachedCallbacks();

                if (tag instanceof PostTradeExperienceFragment) {
                    if (tag.getActivityIfSafe() != null) {
                        PostTradeExperienceFragment f = (PostTradeExperienceFragment) tag;

                        f.updateFromUnderlyingRecord(r, changes);
                    }
                }
            }

            @Override
            public IntFlags getFields() {
                // Asks for the basic columns and adds the underlying price only while the feature
                // flag is enabled.
                IntFlags ret = new IntFlags(BASIC_COLUMNS);

                if (FeatureFlags.isEnabled()) ret.add(ColumnIds.UNDERLYING_PRICE);

                return ret;
            }
        };

        legListener = new RecordFieldSource() {

            @Override
            public void onRecordUpdated(Record r, MktDataChangesSet changeset) {
                runOnUi(() -> updateFragment(r, changeset));
            }

            private void updateFragment(Record r, MktDataChangesSet changes) {
                BaseActivityCallbacks tag = getAttachedCallbacks();

                if (tag instanceof PostTradeExperienceFragment) {
                    if (tag.getActivityIfSafe() != null) {
                        PostTradeExperienceFragment f = (PostTradeExperienceFragment) tag;

                        f.updateFromLegRecord(r, changes);
                    }
                }
            }

            @Override
            public IntFlags getFields() {
                // Legs only need the symbol column.
                return MINIMAL_COLUMNS;
            }
        };

        // Accepts this subscription's own order and the orders whose origin is this subscription;
        // the origin is remembered per order id for later updates that don't carry it.
        orderFilter = new ObjectFilter() {
            // Shared across calls for the life of the filter; entries are added and never removed.
            public Map originByOrderId = new Hashtable();

            public boolean acceptRecord(FieldTagsRecord r) {
                boolean ret;
                Long subscriptionId = FieldTags.ORDER_ID.getLong(r);

                // A record of the own order is accepted at once. Otherwise, with own order 100, a
                // record for order 101 with origin "100" is accepted and 101 is remembered; a
                // later record for 101 with no origin finds "100" in the map and is accepted too;
                // order 102 with origin "55" is rejected and not stored.
                if (ret = StringUtils.areEqual(subscriptionId, ownOrderId)) return ret;

                String subscriptionKey = Long.toString(ownOrderId);
                String triggeredBy = FieldTags.ORIGIN_ID.getString(r);
                String orderId = subscriptionId != null ? Long.toString(subscriptionId) : null;

                if (triggeredBy == null) {
                    // Without an origin on the record, the remembered origin decides; an order
                    // never seen with this origin gets null and is rejected.
                    triggeredBy = orderId != null ? (String) originByOrderId.get(orderId) : null;
                } else if (orderId != null && StringUtils.areEqual(triggeredBy, subscriptionKey)) {
                    originByOrderId.put(orderId, triggeredBy);
                }

                return ret = StringUtils.areEqual(triggeredBy, subscriptionKey);
            }

            @Override
            public boolean accept(Object object) {
                return acceptRecord((FieldTagsRecord) object);
            }
        };

        pending = new AtomicBoolean(false);

        // The table starts from the compact columns, and getColumns appends the extra live-order
        // columns on each call.
        ordersTableModel = new LiveOrdersTable(getConidExchange(),
                new ArrayList(COMPACT_COLUMNS.getValues())) {
            @Override
            public String getModelName() {
                return "PostTradeExperienceSubscription.ContractLiveOrdersTableModel";
            }

            @NonNull
            @Override
            public String emptyMessage() {
                return AndroidResources.getString(R.string.NO_ORDERS);
            }

            @Override
            public List getColumns() {
                List ret = new ArrayList(super.getColumns());

                ret.addAll(LiveOrdersTable.EXTRA_COLUMNS);
                return ret;
            }

            @NonNull
            @Override
            public String getPrefix() {
                return "pt";
            }
        };

        // The state is cast to PortfolioState to install orderFilter; with the status filter set
        // to ALL, orders of any status pass as long as the filter accepts them.
        PortfolioState portfolioState = (PortfolioState) ordersTableModel.getState();

        portfolioState.setFilter(orderFilter);
        portfolioState.setStatusFilter(OrdersStatusFilter.ALL);
        portfolioState.setFiltered(true);

        ContractSelectedParcelable selectedContractData = metaInfo.getParcelable("zenralio.contractdetails.data");

        // The contract parcel is required; a bundle without it fails construction with
        // IllegalArgumentException.
        if (selectedContractData == null)
            throw new IllegalArgumentException("CONTRACT_DETAILS_EXTRAS is mandatory but was not found");

        String secTypeString = selectedContractData.secType();

        // An empty security type on the contract falls back to the underlying's security type from
        // the bundle.
        if (StringUtils.isEmpty(secTypeString)) {
            secTypeString = metaInfo.getString("zenralio.activity.underlying.secType");
        }

        secType = SecurityType.fromCode(secTypeString);
        ocaGroupId = metaInfo.getString("zenralio.act.order.oca_group_id");
        account = metaInfo.getString("zenralio.act.order.account");
        // The presence of an OCA group id alone marks the summary as an OCA group; it starts with
        // empty entry and status lists.
        summaryLiveData = new MutableLiveData<>(new PostTradeSummary(ocaGroupId != null,
                Collections.emptyList(), Collections.emptyList()));
        emptyStateLiveData = new MutableLiveData<>(null);
        // An OCA group always starts with auto refresh off; otherwise the persisted setting is
        // used.
        autoRefresh = !getSummaryState().isOcaGroup() && PersistentSettings.INSTANCE.isPostTradeAutoRefresh();

        Record r = getRecord();

        // A chart child state is created only for an available, chart-supported record that is not
        // an OCA group; otherwise getDetailPanel returns null, and the table is neither attached
        // here nor started in onStartWatching.
        if (!r.isUnavailable() && ChartSupport.isSupported(r)) {
            if (!getSummaryState().isOcaGroup()) {
                ChartActivity s = new PlaceholderSubscriptionState(this);

                s.init(getConidExchange(), r);
                setChildState(s);
            }
        }

        ChartActivity c = getDetailPanel();

        if (c != null) {
            c.setLiveOrdersTable(ordersTableModel);
        }

        // Subscribes the underlying right away if the record names one; later calls do nothing
        // once underlyingRecord is set.
        loadUnderlying(r);
    }

    private void showEmptyStateIfNeeded() {
        // Reads the persisted setting, not the autoRefresh field, so an OCA group only sees the
        // placeholder if the stored setting is on.
        if (PersistentSettings.INSTANCE.isPostTradeAutoRefresh()) {
            if (emptyStateLiveData.getValue() == null && !dismissed) {
                emptyStateLiveData.setValue(new PlaceholderState());
            }
        }
    }

    /**
     * Returns null when the constructor added no chart child state.
     */
    public PlaceholderSubscriptionState getDetailPanel() {
        return (PlaceholderSubscriptionState) super.getChildState();
    }

    @Override
    public PlaceholderSubscriptionState createSubscription() {
        return null;
    }

    /**
     * Throws NullPointerException if the summary value is null, which the constructor prevents.
     */
    public PostTradeSummary getSummaryState() {
        PostTradeSummary ret = summaryLiveData.getValue();

        Objects.requireNonNull(ret);
        return ret;
    }

    public void clearEmptyState() {
        emptyStateLiveData.setValue(null);
        dismissed = true;
    }

    public void observeSummary(@NonNull LifecycleOwner lifecycleOwner, @NonNull Observer<PostTradeSummary> observer) {
        summaryLiveData.observe(lifecycleOwner, observer);
    }

    public void observeEmptyState(@NonNull LifecycleOwner lifecycleOwner, @NonNull Observer<PlaceholderState> observer) {
        emptyStateLiveData.observe(lifecycleOwner, observer);
    }

    // The own order comes first, the others follow in ascending order
    public final int compareEntries(Map.Entry<Long, OrderStatusRecord> e1, Map.Entry<Long, OrderStatusRecord> e2) {
        long orderTime1 = e1.getValue().orderId();
        long orderTime2 = e2.getValue().orderId();

        if (orderTime1 == orderTime2) {
            return 0;
        }

        // Compares the order ids held in the records. With own order 50 and orders 40, 50 and 60,
        // sorting gives 50, 40, 60: the own order wins any comparison, the rest go by id.
        if (orderTime1 == ownOrderId || (orderTime2 != ownOrderId && orderTime1 < orderTime2)) {
            return -1;
        }

        if (orderTime2 == ownOrderId || orderTime2 < orderTime1) {
            return 1;
        }

        return 0;
    }

    public final void addOrderEntry(Map.Entry<Long, OrderStatusRecord> entry) {
        long orderId = entry.getKey();
        OrderStatusRecord order = entry.getValue();
        List<Pair<String, String>> data = new ArrayList<>();

        // Each summary field with a non-empty value becomes a label/value pair; empty ones are
        // skipped, so the pair list varies per order.
        for (OrderSummaryData f : OrderSummaryData.getEntries()) {
            String s = f.getValueFromOrderRecord(order);

            if (StringUtils.isNotEmpty(s)) {
                data.add(new Pair<>(f.getLabel(), s));
            }
        }

        String desc = order.getStatus();

        // A missing status shows as empty text in the summary but is not stored in orderStatuses.
        if (desc == null) desc = "";

        orderEntries.put(orderId, new OrderSummary(String.valueOf(orderId),
                desc,
                BaseUIUtil.formatDescription(order.getOrderDescription(), Boolean.TRUE.equals(order.isCombo())),
                data));

        if (order.getStatus() != null) {
            orderStatuses.put(orderId, order.getStatus());
        }
    }

    public final void updateOrderEntry(Long orderId, Map<Long, OrderStatusRecord> orders) {
        // A full rebuild runs when no active order is given or the order count changed; with 2
        // stored entries and 3 incoming orders, both maps are cleared and refilled in
        // compareEntries order.
        if (orderId == null || orders.size() != orderEntries.size()) {
            orderEntries.clear();
            orderStatuses.clear();
            orders.entrySet().stream()
                    .sorted((e1, e2) -> compareEntries(e1, e2))
                    .forEach(es -> addOrderEntry(es));
        } else {
            OrderStatusRecord order = orders.get(orderId);
            OrderSummary orderSummary = orderEntries.get(orderId);

            // On the patch path the active order must be both in the incoming map and already in
            // orderEntries; if the counts match but the id is new, this throws
            // NullPointerException.
            Objects.requireNonNull(order);
            Objects.requireNonNull(orderSummary);

            List<Pair<String, String>> data = new ArrayList<>();

            for (OrderSummaryData f : OrderSummaryData.values()) {
                String s = f.getValueFromOrderRecord(order);

                if (StringUtils.isNotEmpty(s)) {
                    data.add(new Pair<>(f.getLabel(), s));
                }
            }

            String desc = order.getStatus();

            if (desc == null) desc = "";

            // Replaces only the active entry and keeps its existing id string; the LinkedHashMap
            // keeps its position.
            orderEntries.put(orderId, new OrderSummary(orderSummary.getId(),
                    desc,
                    BaseUIUtil.formatDescription(order.getOrderDescription(), Boolean.TRUE.equals(order.isCombo())),
                    data));

            if (order.getStatus() != null) {
                orderStatuses.put(orderId, order.getStatus());
            }
        }

        PostTradeSummary oldState = summaryLiveData.getValue();

        Objects.requireNonNull(oldState);

        // Publishes a new summary that keeps the OCA flag and carries copies of the current
        // entries and statuses, so observers never see the live maps.
        PostTradeSummary newState = new PostTradeSummary(oldState.isOcaGroup(),
                new ArrayList<>(orderEntries.values()), new ArrayList<>(orderStatuses.values()));

        summaryLiveData.setValue(newState);
    }

    public final void onOrderStatusFailed(String reason) {
        BaseActivityCallbacks tag = getAttachedCallbacks();

        // The failure is dropped, and the progress stays shown, unless a
        // PostTradeExperienceFragment with a live activity is attached.
        if (tag instanceof PostTradeExperienceFragment) {
            if (tag.getActivityIfSafe() != null) {
                hideProgress();

                PostTradeExperienceFragment f = (PostTradeExperienceFragment) tag;

                f.onOrderStatusRequestFailed(reason);
            }
        }
    }

    public final boolean isLegRelated(Record record) {
        // Returns what subscribeInternal returns; cancelMatchingOrders uses it to choose which
        // legs need a subscription update.
        return record.subscribeInternal(legListener, true);
    }

    public final boolean isLegRelatedAll(Record record) {
        return record.unsubscribeKeepState(legListener, true);
    }

    public SecurityType getSecType() {
        return secType;
    }

    public void startUpdater() {
        PostTradeUpdater subscription = updater;

        // One updater is created lazily and reused; start is called on it every time.
        if (subscription == null) {
            subscription = new PostTradeUpdater(this);
            updater = subscription;
        }

        subscription.start();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        // The setting is persisted only outside an OCA group, while the field changes in both
        // cases; the empty-state check is then rescheduled for 600 ms later.
        if (!getSummaryState().isOcaGroup()) PersistentSettings.INSTANCE.setPostTradeAutoRefresh(autoRefresh);

        this.autoRefresh = autoRefresh;
        BaseTwsPlatform.removeCallbacks(emptyStateCheck);
        BaseTwsPlatform.postDelayed(emptyStateCheck, 600);
    }

    public boolean getAutoRefresh() {
        return autoRefresh;
    }

    /**
     * Adds the leg listener to the legs and subscribes the legs that need it.
     */
    public final void cancelMatchingOrders() {
        final List<Record> legs = getRecord().getLegRecords();

        if (!legs.isEmpty()) {
            final List<Record> orderRecords = legs.stream()
                    .filter(r -> isLegRelated(r))
                    .collect(Collectors.toList());

            if (!orderRecords.isEmpty()) {
                // Legs for which subscribeInternal returned false are left out, and the rest are
                // updated in one batch.
                AppConfig.instance().updateSubscriptions(orderRecords);
            }
        }
    }

    /**
     * Removes the leg listener from the legs and updates the subscription of the legs that need it.
     */
    public final void cancelMatchingLegs() {
        final List<Record> legs = getRecord().getLegRecords();

        if (!legs.isEmpty()) {
            final List<Record> orderRecords = legs.stream()
                    .filter(r -> isLegRelatedAll(r))
                    .collect(Collectors.toList());

            if (!orderRecords.isEmpty()) {
                // Only legs whose unsubscribeKeepState returned true are passed on, in one batch.
                AppConfig.instance().updateSubscriptions(orderRecords);
            }
        }
    }

    public final void ensureTableStarted() {
        // Checks the subscription state first so repeated start calls do not subscribe twice.
        if (!ordersTableModel.isSubscribed()) ordersTableModel.subscribe();
    }

    public final void stopTableIfStarted() {
        if (ordersTableModel.isSubscribed()) ordersTableModel.unsubscribe();
    }

    public void loadUnderlying(Record record) {
        String underlyingId = record.getUnderlyingId();

        // Loads the underlying only once, and only when the record names one; the record is kept
        // even if subscribeInternal returns false.
        if (underlyingRecord == null && StringUtils.isNotEmpty(underlyingId)) {
            Record underlying = AppConfig.instance().getRecord(underlyingId);

            underlyingRecord = underlying;

            if (underlying.subscribeInternal(underlyingListener, true)) {
                AppConfig.instance().updateSubscription(underlying);
            }
        }
    }

    public AtomicBoolean getPending() {
        return pending;
    }

    public Record getUnderlyingRecord() {
        return underlyingRecord;
    }

    @Override
    public void onAttachBase(BaseActivityCallbacks callbacks) {
        super.onAttachBase(callbacks);
        // The attached callbacks must implement OrderRequestCallback, or the cast throws
        // ClassCastException.
        mainPanel = (OrderRequestCallback) getAttachedCallbacks();
        getOrderWatcher().attachListener(mainPanel);
    }

    @Override
    public void onStartWatching() {
        super.onStartWatching();
        // Leg listeners go on first, then the underlying is resubscribed if an earlier stop
        // removed its listener.
        cancelMatchingOrders();

        final Record underlying = underlyingRecord;

        if (underlying != null && underlyingCancelled) {
            underlyingCancelled = false;
            if (underlying.subscribeInternal(underlyingListener, true)) {
                AppConfig.instance().updateSubscription(underlying);
            }
        }

        // The table runs only when a chart child state exists, matching where it was attached in
        // the constructor.
        if (getDetailPanel() != null) ensureTableStarted();
        if (getSummaryState().isOcaGroup()) {
            String groupId = ocaGroupId;

            Objects.requireNonNull(groupId);
            // An OCA group needs its group id here; requireNonNull throws if the bundle carried
            // none.
            subscriptionManager.subscribe(OrderStatusRequest.create(groupId, account));
        }
    }

    @Override
    public void onStopWatching() {
        // Clearing the panel first makes applyRules do nothing during and after the stop.
        mainPanel = null;

        if (getDetailPanel() != null) stopTableIfStarted();

        cancelMatchingLegs();
        cancelUnderlying();
        // The parent stops only after the table, the legs and the underlying have been released.
        super.onStopWatching();

        if (getSummaryState().isOcaGroup()) {
            subscriptionManager.unsubscribe();
        }
    }

    public final void cancelUnderlying() {
        final Record underlying = underlyingRecord;

        if (underlying != null) {
            // The flag is set even when unsubscribeKeepState returns false, so the next start
            // still tries to resubscribe.
            underlyingCancelled = true;
            if (underlying.unsubscribeKeepState(underlyingListener, true)) {
                AppConfig.instance().updateSubscription(underlying);
            }
        }
    }

    @Override
    public void onDetach(BaseActivityCallbacks callbacks) {
        mainPanel = null;
        super.onDetach(callbacks);
    }

    @Override
    public void logError(String msg) {
        getLogger().err(msg);
    }

    @Override
    public OrderPreview getOrderEntryData() {
        return getOrderWatcher().createRequest(getOrderRules());
    }

    @Override
    public IntFlags getContext() {
        return FULL_COLUMNS;
    }

    @Override
    public void applyRules(OrderRulesResponse r) {
        OrderRequestCallback panel = mainPanel;

        // Does nothing unless a panel is attached, which holds only between onAttachBase and a
        // stop or detach.
        if (panel != null) panel.updateMainOrderFromOrderData();
    }

    @Override
    public String loggerName() {
        return "PostTradeExperienceSubscription";
    }

    @Override
    public void onOrdersUpdated(Map orders, Long activeOrderId, List updateOrders) {
        // A null active order id leads to a full rebuild in updateOrderEntry.
        BaseTwsPlatform.post(() -> updateOrderEntry(activeOrderId, orders));
    }

    @Override
    public void showMessage(String msg) {
        // Messages from the order-status subscription are handled as request failures on the UI
        // thread.
        runOnUi(() -> onOrderStatusFailed(msg));
    }

    /**
     * The full set is the context for order entry; the compact set seeds the orders table, the
     * basic set feeds the underlying listener, and the minimal set feeds the legs.
     */
    public static final IntFlags FULL_COLUMNS = new IntFlags(ColumnIds.LAST_PRICE, ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT,
            ColumnIds.BID, ColumnIds.ASK, ColumnIds.SYMBOL, ColumnIds.BID_SIZE, ColumnIds.ASK_SIZE,
            ColumnIds.HIGH, ColumnIds.LOW, ColumnIds.VOLUME, ColumnIds.OPEN,
            ColumnIds.MARK_PRICE, ColumnIds.CLOSE, ColumnIds.LAST_SIZE, ColumnIds.EXCHANGE,
            ColumnIds.MARKET_DATA_STATE);
    public static final IntFlags COMPACT_COLUMNS = new IntFlags(ColumnIds.LAST_PRICE, ColumnIds.CHANGE, ColumnIds.BID,
            ColumnIds.ASK, ColumnIds.SYMBOL, ColumnIds.BID_SIZE, ColumnIds.ASK_SIZE, ColumnIds.MARK_PRICE);
    public static final IntFlags BASIC_COLUMNS = new IntFlags(ColumnIds.LAST_PRICE, ColumnIds.CHANGE, ColumnIds.SYMBOL,
            ColumnIds.CONTRACT_DESCRIPTION);
    public static final IntFlags MINIMAL_COLUMNS = new IntFlags(ColumnIds.SYMBOL);
}
