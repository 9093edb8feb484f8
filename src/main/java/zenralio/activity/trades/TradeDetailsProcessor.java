/*
 * Loads and holds everything a trade-details screen shows, then pushes it to the bound
 * BaseTradeDetailsActivity on the UI thread. On subscribe it takes one of two paths: a plain
 * trade, whose details come back through TradeDetailsListener and onTradeDetailsLoaded, or an
 * aggregated trade, whose details come from the agg-trade-data service. For a plain trade,
 * loadOrder then subscribes to the linked order's status. A Record subscription supplies contract
 * fields through onRecordChanged. Cached fields let refreshActivity replay the current state
 * whenever an activity binds. The class also runs the liquidation explanation request, the
 * recurring investment lookup and the jump to instrument details.
 */
package zenralio.activity.trades;

import android.app.Activity;
import android.widget.Toast;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;
import zenralio.shared.util.TradingUtils;

import control.AppConfig;
import control.Record;
import control.RecordFieldSource;

import account.Account;

import app.bridge.SubscriptionManager;
import app.contracts2.ConidEx;
import app.contracts2.ContractOpener;
import app.remote.CqeManager;
import app.remote.CqeResponse;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import orders.OrderRequestObserver;
import orders.OrderStatusRecord;

import utils.FeaturesHelper;
import utils.Logger;
import utils.StringCallback;

import ws.services.AggTradeDataService;
import ws.services.ServiceRegistry;

import tradedata.OrderMessageDialog;
import tradedata.TradeDetailsCallback;

import strings.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TradeDetailsProcessor extends ActivityBaseHolder implements RecordFieldSource {


    /**
     * Field ids requested for a plain trade; onSubscribe copies this set before adding optional
     * ids, so the shared static set is never changed.
     */
    public final static IntFlags defaultFields;

    static {
        defaultFields = new IntFlags(
                2, 5, 6, 10, 4, 13, 35, 11, 12, 7, 20, 21, 22, 28, 5, 31, 23, 38, 14, 1,
                39, 40, 17, 0, 44, 46, 48, 47, 49, 50, 24, 57, 58, 18, 59, 41, 64, 9, 67
        );

       
    }
    
    /**
     * Subscribed through subscribeRecord with this object as its RecordFieldSource; changes arrive
     * in onRecordChanged.
     */
    public Record record;
    /**
     * Plain-trade details, set by onTradeDetailsLoaded and cleared by clearActivity.
     */
    public OrderMessageDialog tradeDetails;
    /**
     * Aggregated trade; only the first non-null value set through setAggTrade is kept until
     * clearActivity resets it.
     */
    public AggTradeDataService.AggTrade aggTrade;
    public AggTradeDataService.AggTradeDetails aggTradeDetails;
    public final String execId;
    public final String exchange;
    /**
     * Set once by loadOrder; onUnsubscribe unsubscribes and nulls it, so the next subscription
     * loads it again.
     */
    public OrderStatusRecord order;
    public CqeResponse cqeResult;
    /**
     * Set true by order failure or cancel and false by an update; each order notification passes
     * the current value along with the order.
     */
    public boolean statusChanged;

    /**
     * Listener for the order status record; fills are ignored, and the other events re-send the
     * order with an updated statusChanged.
     */
    public final OrderRequestObserver orderListener = new OrderRequestObserver()
    {
        @Override
        public void onFailure(String reason)
        {
            markStatusChanged();
        }

        @Override
        public void onCancel()
        {
            markStatusChanged();
        }

        @Override
        public void onFill(Map trade, Long modifiedQty, Long cumFillQty, String avgFillPrice, String execExchange)
        {
        }

        @Override
        public void onUpdate()
        {
            // Reset before notifying, so the activity receives the update with the flag false.
            statusChanged = false;
            notifyCurrentOrder();
        }
    };

    public TradeDetailsProcessor(String execId, String exchange, BaseSubscription.SubscriptionKey key)
    {
        super(key);
        this.execId = execId;
        this.exchange = exchange;
        // onSubscribe registers again with SubscriptionManager.
        SubscriptionManager.register(this);
    }

    /**
     * Replays cached state into a newly bound activity. Plain-trade details take precedence over
     * the aggregated trade, and order status is sent only when the app config reports it as
     * available.
     */
    public void refreshActivity(BaseTradeDetailsActivity activity)
    {
        if (tradeDetails != null)
        {
            notifyTradeDetails();
        }
        else if (aggTrade != null)
        {
            notifyAggTradeDetails();
        }
        
        Record r = this.record;
        if (r != null)
        {
            activity.updateFromRecord(r);
        }
        if (AppConfig.instance().isOrderStatusAvailable() && order != null)
        {
            activity.onOrderStatusUpdate(order, statusChanged);
        }
    }

    public final void markStatusChanged()
    {
        statusChanged = true;
        notifyCurrentOrder();
    }

    public Record getRecord()
    {
        return record;
    }

    public void setRecord(Record record)
    {
        // Acts when there is no current record or the new one is not equal to it: the old record
        // is unsubscribed before the new one is stored and subscribed. An equal record is ignored,
        // so no duplicate subscription is made.
        if (this.record == null || !this.record.equals(record))
        {
            unsubscribeRecord();
            
            this.record = record;
            subscribeRecord();
        }
    }
    
    /**
     * Needs both an account and plain-trade details; otherwise only an error is reported. The
     * callbacks re-read the bound activity when they run, and hop to the UI thread. The result is
     * still cached in cqeResult if no activity is bound, so getCqeResult can return it later.
     */
    public void explainLiquidation(Activity activity)
    {
        Account acc = AppConfig.instance().getAccount();
        
        if (acc != null && tradeDetails != null)
        {
            CqeManager.getSharedInstance().requestServiceWithParams(activity, "explain_liquidation_trades", buildCqeParams(acc), null, tradeDetails.getCqeContext(), new StringCallback()
            {
                @Override
                public void onResult(String errMsg)
                {
                    Logger.err("CQE request fail: " + errMsg);

                    BaseTradeDetailsActivity activity = (BaseTradeDetailsActivity) TradeDetailsProcessor.this.activity();
                    if (activity != null)
                    {
                        // Take the CQE Failed notification back onto UI thread
                        activity.runOnUiThread(() -> activity.onCqeFailed());
                    }
                }

                @Override
                public void onSuccess(Object cqe)
                {
                    handleCqeResponse((CqeResponse) cqe);
                }

                public void handleCqeResponse(CqeResponse cqeResp)
                {
                    cqeResult = cqeResp;

                    BaseTradeDetailsActivity activity = (BaseTradeDetailsActivity) TradeDetailsProcessor.this.activity();
                    if (activity != null)
                    {
                        // Take the CQE Success notification back onto UI thread
                        activity.runOnUiThread(() -> notifyCqeReady(activity));
                    }
                }

                public final void notifyCqeReady(BaseTradeDetailsActivity activity)
                {
                    activity.onCqeSucceeded(cqeResult);
                }
            });
        }
        else
        {
            Logger.reportError("Cqe param account is null", true);
        }
    }

    public final void subscribeRecord()
    {
        if (record != null)
        {
            record.subscribe(this);
        }
    }

    /**
     * Runs only while no order is loaded and no aggregated trade is set, and only once plain-trade
     * details supply an order id. The order is sent to the activity first, then subscribed with
     * orderListener and cached, so a later call does nothing.
     */
    public final void loadOrder()
    {
        if (this.order == null && aggTrade == null)
        {
            Long clientOrderId = tradeDetails != null ? tradeDetails.getOrderId() : null;
            if (clientOrderId != null)
            {
                OrderStatusRecord order = AppConfig.instance().getOrderStatus(clientOrderId);
                notifyOrder(order, statusChanged);
                // The third argument is 30*1000L, i.e. 30000.
                order.subscribe(orderListener, false, 30*1000L);
                this.order = order;    
            }
        }
    }

    public final void unsubscribeRecord()
    {
        if (this.record != null)
        {
            record.unsubscribe(this);
        }
    }

    public void setAggTrade(AggTradeDataService.AggTrade trade)
    {
        // The first aggregated trade wins. If the holder is already subscribed, resubscribing lets
        // onSubscribe take the aggregated path for it.
        if (aggTrade == null)
        {
            aggTrade = trade;
            if (isSubscribed())
            {
                resubscribe();
            }
        }
    }



    @Override
    public void bindActivity(Activity activity)
    {
        // Binding an activity replays all cached state into it.
        refreshActivity((BaseTradeDetailsActivity) activity);
    }

	@Override
	public void onSubscribe() 
	{
        // Plain-trade path: build the field set from defaultFields plus feature-dependent ids,
        // then request the details. The response comes back through TradeDetailsListener into
        // onTradeDetailsLoaded.
        if (aggTrade == null)
        {
            AppConfig appConfig = AppConfig.instance();
            IntFlags feIds = new IntFlags(defaultFields);
            if (appConfig.getFeatures().isPnlDetailsSupported())
            {
                feIds.add(34);
            }

            if (FeaturesHelper.instance().isTradeGroupsEnabled())
            {
                feIds.addAll(TradingUtils.groupColumnIds);
                feIds.add(ColumnIds.POSITION_DEASC_INFO);
            }
            appConfig.requestTradeDetails(execId, exchange, feIds, new TradeDetailsListener(this));
        }
        else if (aggTradeDetails == null)
        {
            AggTradeDataService aggTradeService = (AggTradeDataService) ServiceRegistry.get("agg-trade-data");
            aggTradeService.requestDetails(aggTrade.getId(),
                    AggTradeDataService.AggTradeDetailsFields.allFields(), new AggTradeDataService.AggTradeDetailsListener()
                    {
                        @Override
                        public void onDetails(String reqId, AggTradeDataService.AggTradeDetails update)
                        {
                            aggTradeDetails = update;
                            notifyAggTradeDetails();
                            // loadOrder returns at once here, since aggTrade is set.
                            loadOrder();
                        }

                        @Override
                        public void onFailure(String reqId, String err)
                        {
                            notifyAggTradeDetails();
                        }
                    });
        }
        else
        {
            // Details are already cached from an earlier subscription, so only the order step
            // remains.
            loadOrder();
        }
        SubscriptionManager.register(this);
        subscribeRecord();
	}

	@Override
	public void onUnsubscribe() 
	{
        // Releases the record and order subscriptions; the nulled order lets the next onSubscribe
        // reload it.
        unsubscribeRecord();
		if (order != null) {
			order.unsubscribe();
			order = null;
		}
	}
	
	/**
	 * unbindActivity is routed here. Dropping both trade sources also lets setAggTrade accept a
	 * new aggregated trade.
	 */
	public void clearActivity(BaseTradeDetailsActivity activity)	{
		
		super.unbindActivity(activity);
		
        tradeDetails = null;
        aggTrade = null;
	}

    /**
     * Fields the Record subscription asks for: the contract-details set, plus trade-group fields
     * when trade groups are enabled.
     */
    @Override
    public IntFlags getFields()
    {
        IntFlags fields = new IntFlags(ContractDetailsData.FIELDS);
        if (FeaturesHelper.instance().isTradeGroupsEnabled())
        {
            fields.addAll(TradingUtils.groupColumnIds);
            fields.add(ColumnIds.POSITION_DEASC_INFO);
            fields.add(ColumnIds.SMART_EXEC_ID);
            fields.add(ColumnIds.TRADE_TRADE_ALIAS);
            fields.add(ColumnIds.COMMISSION_BENCHMARK);
            fields.add(ColumnIds.OPEN_POSITION_QUANTITY);
            fields.add(ColumnIds.TRADE_EXTRA_INFO);
        }
        return fields;
    }

    public CqeResponse getCqeResult()
    {
        return cqeResult;
    }

    /**
     * CQE parameters: the account id and this holder's execId.
     */
    public final Map buildCqeParams(Account acc)
    {
        Map cqeParams = new HashMap();
        cqeParams.put("account_id", acc.getAccountId());
        cqeParams.put("exec_id", execId);
        return cqeParams;
    }

    /**
     * True when either trade source has a conidEx and the record has a contract description that
     * is neither empty nor "-". For example, a description of "-" makes it false even with a
     * conidEx.
     */
    public boolean hasInstrumentInfo()
    {
        return (tradeDetails != null && tradeDetails.getConidEx() != null && record != null && StringUtils.isNotEmpty(record.getContractDescription())
                && !"-".equals(record.getContractDescription())) ||
                (aggTrade != null && aggTrade.getConidEx() != null 
                    && record != null && StringUtils.isNotEmpty(record.getContractDescription())
                    && !"-".equals(record.getContractDescription()));
    }

    public boolean isStatusChanged() {
        return statusChanged;
    }

    @Override
    public void onRecordChanged(Record rec)
    {
        BaseTradeDetailsActivity activity = (BaseTradeDetailsActivity) activity();
        if (activity != null)
        {
            activity.updateFromRecord(rec);
        }
    }

    public void requestRecurringInvestment()
    {
        BaseTradeDetailsActivity activity = (BaseTradeDetailsActivity) activity();
        if (activity != null) {
            // The id comes from the aggregated trade when set, otherwise from the plain trade. The
            // activity is captured now, and the result is handled on its UI thread.
            RecurringInvestmentManager.getInstance().requestRecurringId(activity, aggTrade != null ? aggTrade.getId() : tradeDetails.getTradeId(), new StringCallback()
            {
                @Override
                public void onResult(String errMsg)
                {
                    TradeDetailsProcessor.this.logger().err("Recurring Investment ID request failed: " + errMsg);
                }

                @Override
                public void onSuccess(Object recurringId)
                {
                    handleRecurringId((Integer) recurringId);
                }

                public void handleRecurringId(Integer recurringId)
                {
                    if (recurringId != null) {
                        activity.runOnUiThread(() -> onRecurringIdReady(activity, recurringId));
                    }
                }

                public final void onRecurringIdReady(BaseTradeDetailsActivity activity, Integer recurringId)
                {
                    // Re-checked on the UI thread, since clearActivity may have nulled both trade
                    // sources in the meantime.
                    if (aggTrade != null || tradeDetails != null) {
                        RecurringInvestmentManager.openRecurringInvestment(activity, recurringId, aggTrade != null ? aggTrade.getSymbol() : tradeDetails.getSymbol());
                    }
                }
            });
        }
    }

    /**
     * A null order or no bound activity means nothing is sent. The flag is captured at call time
     * and reaches dispatchOrderStatus as its second argument.
     */
    public final void notifyOrder(OrderStatusRecord TRADE, boolean statusChanged)
    {
        BaseTradeDetailsActivity activity = (BaseTradeDetailsActivity) activity();
        if (activity != null && TRADE != null)
        {
            // Take the Order Status back on the UI thread
            activity.runOnUiThread(() -> dispatchOrderStatus(activity, TRADE, statusChanged));
        }
    }

    public final void notifyTradeDetails()
    {
        // Copied to a local so the posted lambda uses the value read here, even if clearActivity
        // nulls the field before it runs.
        OrderMessageDialog TRADE = tradeDetails;

        BaseTradeDetailsActivity activity = (BaseTradeDetailsActivity) activity();
        if (activity != null)
        {
            // Take the trade details back on the UI thread
            activity.runOnUiThread(() -> dispatchTradeDetails(activity, TRADE));
        }
    }

    public void notifyAggTradeDetails()
    {
        // Both values are captured now, so the UI-thread dispatch uses this pair even if the
        // fields change before it runs.
        AggTradeDataService.AggTrade aggTD = aggTrade;
        AggTradeDataService.AggTradeDetails aggTDD = aggTradeDetails;

        BaseTradeDetailsActivity activity = (BaseTradeDetailsActivity) activity();
        if (activity != null) {
            // Take the aggregated trade details back on the UI thread
            activity.runOnUiThread(() -> dispatchAggTradeDetails(activity, aggTD, aggTDD));
        }
    }

    @Override
    public void unbindActivity(Activity activity) {

        clearActivity((BaseTradeDetailsActivity)activity);
    }

    public final void notifyCurrentOrder()
    {
        notifyOrder(order, statusChanged);
    }

    public void onTradeDetailsLoaded(OrderMessageDialog details)
    {
        // Details must be stored before loadOrder, which reads the order id from them.
        this.tradeDetails = details;
        notifyTradeDetails();
        loadOrder();
    }

    /**
     * Picks the conidEx, exchange and display name from the plain trade, or else from the
     * aggregated trade. The local named duration holds the exchange; when it is "OVERNIGHT", the
     * ConidEx is rebuilt from its conid with that exchange. On success the current activity
     * finishes after opening the contract; without instrument info a short toast is shown.
     */
    public void openInstrumentDetails()
    {
        BaseActivity activity = (BaseTradeDetailsActivity) activity();
        String conidEx = null;
        String duration = null;
        String displayName = null;
        if (tradeDetails != null) {
            conidEx = tradeDetails.getConidEx();
            duration = tradeDetails.getExchange();
            displayName = tradeDetails.getDisplayName();
        }
        else if (aggTrade != null) {
            conidEx = aggTrade.getConidEx();
            duration = aggTrade.getExchange();
            displayName = aggTrade.getDisplayName().toString();
        }

        if (activity != null)
        {
            if (hasInstrumentInfo())
            {
                ConidEx newConidEx = new ConidEx(conidEx);
                if ("OVERNIGHT".equals(duration))
                {
                    newConidEx = new ConidEx(newConidEx.getConid(), duration);
                }
                ContractOpener opener = new ContractOpener();
                opener.showContract(new ActivityBaseHolder.MdRequestHourglassState(), activity, newConidEx.asString(), displayName);
                activity.finish(); 
            } else 
            {
                Toast.makeText(activity, R.string.INSTRUMENT_DETAILS_MISSING, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public OrderStatusRecord getOrder()
    {
        return this.order;
    }

    public static void dispatchOrderStatus(BaseTradeDetailsActivity activity, OrderStatusRecord orderStatusRecord, boolean isSimulated) {

        activity.onOrderStatusUpdate(orderStatusRecord, isSimulated);
    }

    public static void dispatchTradeDetails(BaseTradeDetailsActivity activity, OrderMessageDialog orderMessageDialog) {

        activity.onTradeDetails(orderMessageDialog);
    }

    public static void dispatchAggTradeDetails(BaseTradeDetailsActivity activity, AggTradeDataService.AggTrade tradeDetails, AggTradeDataService.AggTradeDetails tradeDetailDetails) {

        activity.onTradeDetails(tradeDetails, tradeDetailDetails);
    }

    /**
     * Bridges the trade details request back into the processor. A failure is only logged, and the
     * activity is not notified.
     */
    public static class TradeDetailsListener implements TradeDetailsCallback {

        public TradeDetailsProcessor processor;
        
        public TradeDetailsListener(TradeDetailsProcessor processor) {
            this.processor = processor;  
        }
        
        @Override
        public void onFailure(String errorMsg) {
            
            Logger.err("TradeDetailsProcessor fail: "+errorMsg);
        }
        
        @Override
        public void onTradeDetails(OrderMessageDialog trade) {
            
            processor.onTradeDetailsLoaded(trade);
        }
    };
}
