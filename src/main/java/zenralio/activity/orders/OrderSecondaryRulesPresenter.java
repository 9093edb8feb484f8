/*
 * Runs rule requests and record updates for an exit-strategy screen on top of the shared order
 * subscription logic. It reads the order's record, or a separately fetched snapshot record when
 * market data is only a snapshot, and passes changes to the ExitStrategyController. That
 * controller must be set through setExitStrategy before onResume, onPause, enableSnapshot or
 * detachSnapshot run. Rule responses go to the host. Secondary bracket rules are requested either
 * from a parent order's prices or once from the current position. cancelRequests and
 * detachSnapshot remove and restore the same record, snapshot and preview subscriptions.
 */
package zenralio.activity.orders;

import android.app.Activity;

import zenralio.activity.contractdetails.ContractDetailsUtils;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.base.SubscriptionAwareController;
import zenralio.shared.activity.orders.ActivityRef;
import zenralio.shared.activity.orders.AttachOrderHolder;
import zenralio.shared.activity.orders.BaseOrderSubscriptionLogic;
import zenralio.shared.activity.orders.OrderRequestHolder;
import zenralio.shared.activity.orders.OrderScreenInfo;

import control.AppConfig;
import control.AppLocale;
import control.MktDataAvailability;
import control.OrderTicketBase;
import control.Record;
import control.RecordListener;

import q7.ExitStrategyController;

import java.util.concurrent.atomic.AtomicBoolean;

import orders.CostReportInfo;
import orders.OrderConstants;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderStatusRecord;
import orders.OrderTypeToken;

import org.json.JSONObject;

import strings.StringUtils;

import utils.Logger;
import utils.NumberUtils;

public class OrderSecondaryRulesPresenter extends BaseOrderSubscriptionLogic {
    public final SubscriptionAwareController baseHost;
    public final ExitStrategySubscription exitStrategyHost;
    public final ActivityRef activityRef;
    public ExitStrategyController exitStrategy;
    public boolean hasSnapshot;
    public Record snapshotRecord;
    /**
     * Guards requestRulesForPosition so it sends a single request. It stays false while a request
     * is skipped.
     */
    public final AtomicBoolean rulesRequested = new AtomicBoolean();

    public OrderSecondaryRulesPresenter(final ExitStrategySubscription host,
                                        OrderScreenInfo orderScreenInfo) {
        super(orderScreenInfo);

        this.exitStrategyHost = host;
        Record ticket = orderScreenInfo.getRecord();
        // Snapshot mode is decided once from the ticket's availability. enableSnapshot can turn it
        // on later, but nothing here turns it off.
        hasSnapshot = MktDataAvailability.isSnapshot(ticket.getMktDataAvailability());
        if(hasSnapshot)
            snapshotRecord = AppConfig.instance().getRecord(getOrderKey());
        this.activityRef = orderScreenInfo.getActivityRef();
        baseHost = host;
        getChartSubscription().setContract(ticket.contractKey(), ticket);
    }

    @Override
    public void cancelRequests() {

        // The record subscription is dropped while keeping its state. A snapshot record
        // subscription exists only when hasSnapshot is true.
        getRecord().unsubscribeKeepState(exitStrategy, true);
        if(hasSnapshot)
            AppConfig.instance().unsubscribeRecord(getOrderKey());

        OrderRequestHolder orderRequest = getPreviewRequest();
        if(orderRequest != null)
            orderRequest.unregister();

        super.cancelRequests();
    }

    public ChartActivity getChartSubscription() {
        return (ChartActivity) baseHost.getSubscription();
    }

    public final String getOrderKey() {
        return getRecord().getKey();
    }

    public Record getDisplayRecord() {
        return hasSnapshot ? getSnapshotRecord() : getRecord();
    }

    /**
     * Fetches the record from AppConfig by order key when neither the constructor nor
     * enableSnapshot has filled it yet.
     */
    public final Record getSnapshotRecord() {
        if(snapshotRecord == null)
            snapshotRecord = AppConfig.instance().getRecord(getOrderKey());
        return snapshotRecord;
    }

    public ExitStrategyController getExitStrategy() {
        return exitStrategy;
    }

    public void setExitStrategy(ExitStrategyController exitStrategy) {
        this.exitStrategy = exitStrategy;
    }

    @Override
    public boolean isResponseCompleted(OrderRulesResponse rules, OrderRulesType type) {
        return false;
    }

    @Override
    public void onOrderRules(OrderRulesResponse resp, char type) {
        exitStrategyHost.onOrderRulesLoaded(resp);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // The activity must be an ExitStrategyActivity. The controller is pointed at it on each
        // resume and cleared on pause, and it receives the display record only while the host is
        // active.
        exitStrategy.setTarget((ExitStrategyActivity) activity);
        if(baseHost.isActive()) {
            if(hasSnapshot)
                ((ExitStrategyActivity)activity).updateSnapshotButton();

            exitStrategy.onRecordChanged(getDisplayRecord());
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        exitStrategy.setTarget(null);
    }

    public void requestSecondaryRules(OrderStatusRecord parent, OrderRulesResponse rules) {
        Logger.log("requestSecondaryRules orderStatusRecord=" + parent, true);

        AppLocale priceRules = rules.getPriceRules();
        OrderRulesType rulesType = OrderRulesType.ATTACH_BRACKET;
        OrderTypeToken parentOrderTypeToken = OrderTypeToken.fromCode(parent.getOrderTypeCode());
        // Only a LIMIT parent uses its limit price as the reference price. Any other order type
        // parses its stop price text with the price rules.
        boolean isLongParent = OrderTypeToken.LIMIT == parentOrderTypeToken;
        String parentOrderTypeLabel = parentOrderTypeToken.getCode();
        // The parent's size fills one of two request arguments by side, with null in the other: a
        // sell order fills the first and a buy order the second.
        Number price = parent.getSize();
        boolean isBuy = parent.isBuy();
        Double limitPrice = parent.getLimitPrice();
        String stopPrice = parent.getStopPrice();
        Double marketPrice = isLongParent ? limitPrice : priceRules.parsePrice(stopPrice);
        Double stopLimitPrice = priceRules.parsePrice(parent.getStopLimitPrice());
        Double trailStopPrice = parent.getTrailStopPrice();
        Double trailStopPrice2 = parent.getTrailAmount();
        String orderVolume = OrderConstants.DEFAULT.getValue();
        boolean totalQuantity = false;
        String auxKey = parent.getAuxKey();
        Double aux = null, aux2 = null, aux3 = null;
        JSONObject cri = CostReportInfo.buildRequest(null, rulesType, false,
                !isBuy ? price : null, isBuy ? price : null, parent.getOrderId(), parentOrderTypeLabel, marketPrice, stopLimitPrice, stopLimitPrice,
                trailStopPrice, trailStopPrice2, orderVolume, totalQuantity, auxKey, aux, aux2, aux3);
        requestSecondaryRules(rulesType, cri);
    }

    /**
     * Sends one position-based attach-bracket request, skipped when the rules are null or a
     * request was already sent.
     */
    public void requestRulesForPosition(OrderRulesResponse rules) {
        if(rules != null && !rulesRequested.get()){
            AppLocale priceRules = rules.getPriceRules();

            OrderRulesType rulesType = OrderRulesType.ATTACH_BRACKET;
            Record record = getRecord();
            Double position = NumberUtils.parseDoubleLenient(ContractDetailsUtils.getPosition(record, exitStrategyHost.getSymbol()));
            // The absolute position is used, so a short position of -25 requests 25. A missing or
            // unparseable position becomes 0.0.
            double quantity = position == null ? 0.0 : Math.abs(position.doubleValue());
            String positionTypeLabel = OrderTypeToken.STOP.getCode();
            String auxKey = AttachOrderHolder.resolveReferencePrice(record, rules);
            String orderVolume = OrderConstants.DEFAULT.getValue();
            boolean totalQuantity = false;
            // Without a reference price nothing is sent and the flag stays false, so a later call
            // tries again.
            if(StringUtils.isEmpty(auxKey))
                return;

            Logger.log("requestSecondaryRules for position", true);

            JSONObject cri = CostReportInfo.buildRequest(null,
                    rulesType,
                    false,
                    quantity,
                    null,
                    null,
                    positionTypeLabel,
                    auxKey,
                    null,
                    null,
                    null,
                    null,
                    orderVolume,
                    totalQuantity,
                    null,
                    null,
                    null,
                    null);

            requestSecondaryRules(rulesType, cri);

            rulesRequested.set(true);
        }
    }

    public void requestInitialRules() {
        requestRules(getRecord(), getOrderMode(), OrderRulesType.INITIAL);
    }

    public void registerSnapshotListener(){
        // Listens to the order's record at previous-close availability and forwards changes
        // through subscriptionListener. The snapshot button is refreshed only while an activity is
        // held.
        AppConfig.instance().subscribeRecord(getOrderKey(), subscriptionListener, MktDataAvailability.PREVIOUS_CLOSE);
        Activity activity = activityRef.getActivity();
        if(activity != null)
            ((ExitStrategyActivity) activity).updateSnapshotButton();
    }

    public void enableSnapshot(){
        // Runs only on the first call. The controller gets the snapshot record at once instead of
        // waiting for the first update.
        if(!hasSnapshot) {
            hasSnapshot = true;
            snapshotRecord = AppConfig.instance().getRecord(getOrderKey());
            exitStrategy.onRecordChanged(snapshotRecord);

            registerSnapshotListener();
        }
    }

    public void detachSnapshot(){
        // Restores the record subscription, and the snapshot listener and preview request when
        // present, that cancelRequests removed.
        getRecord().subscribeInternal(exitStrategy, true);
        if(hasSnapshot)
            registerSnapshotListener();

        OrderRequestHolder orderRequest = getPreviewRequest();
        if(orderRequest != null)
            orderRequest.register(false);
    }

    /**
     * Forwards record changes to the controller and ignores them while none is set.
     */
    public final RecordListener subscriptionListener = new RecordListener() {
        @Override
        public void onRecordChanged(Record record) {
            if(exitStrategy != null){
                exitStrategy.onRecordChanged(record);
            }
        }
    };


}
