/*
 * Holds the state of a screen that attaches a profit-taker and a stop-loss order either to an
 * existing main order, loaded by server id, or to a manual position when the id is 0. Primary
 * rules arrive first and lead to a request for secondary rules, which fill the two
 * AttachOrderHolders through createAttachedOrder. syncAll then pushes the holders, the main order
 * and probabilities to the chart subscription and notifies the activity. Rules and the main order
 * can arrive in either order, so onPrimaryRulesLoaded and updateMainOrderFromOrderData each check
 * what is already present before requesting more. submitOrder builds one OrderRequest from the
 * position and main order, with the enabled child orders attached.
 */
package zenralio.activity.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.resources.AndroidResources;
import app.bridge.SubscriptionManager;

import zenralio.activity.orders.orderconditions.OrderConditionsMessage;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.base.SubscribableActivityState;
import zenralio.shared.activity.orders.OrderEntryDataHolder;
import zenralio.shared.activity.orders.ClientServices;
import zenralio.shared.activity.orders.OrderSubscriptionLogic;
import zenralio.shared.activity.orders.OrderScreenInfo;
import zenralio.shared.activity.orders.OrderRequestFlags;
import zenralio.shared.activity.orders.OrderEditProvider;
import zenralio.shared.activity.orders.OrderEntryCallbacks;
import zenralio.shared.activity.orders.AttachOrderHolder;
import zenralio.shared.chart.ChartUtils;
import zenralio.shared.orders.OrderStatus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import contract.CrossMarketingController;

import control.Record;
import control.PriceValue;
import control.AppLocale;
import control.AppConfig;
import control.OrderTicketBase;

import java.util.ArrayList;
import java.util.List;

import orders.OrderPreset;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.OrderConstants;
import orders.OrderRequest;
import orders.OrderStatusRecord;
import orders.CostReportInfo;

import ic.OrderPreviewRequest;

import probability.IPriceProbabilityProcessor;
import probability.PriceProbability;

import utils.NumberUtils;
import utils.Logger;

import strings.StringUtils;

import q7.ExitStrategyController;

/**
 * Takes care of the state of the Exit Strategy Screen
 */
public class ExitStrategySubscription extends OrderSubscriptionLogic implements OrderEntryCallbacks {

    //////////////
    // Members
    //////////////

    public ChartActivity activityHandle;

    /**
     * Reset in onOrderConfirmed after submitOrder has started progress.
     */
    public final ActivityBaseHolder.LoadingState loadingState = new ActivityBaseHolder.LoadingState();
    /**
     * Shows the filled notice from checkOrderFilled.
     */
    public final ActivityBaseHolder.MessageHolder messageHolder = new ActivityBaseHolder.MessageHolder();

    /**
     * Loads the main order when an order id is given, and requests the secondary order rules.
     */
    public final OrderSecondaryRulesPresenter orderController;

    /**
     * Set by onPrimaryRulesLoaded. Its locale parses and formats every price here, so
     * buildOrderRequest, computePriceOffset and requestProbabilityIfNeeded depend on it being
     * loaded.
     */
    public OrderRulesResponse primaryRules;
    /**
     * Set by onSecondaryRulesLoaded. It feeds createAttachedOrder for both holders, and while it
     * is null the holders stay empty.
     */
    public OrderRulesResponse secondaryRules;

    /**
     * The constructor flag is true for the profit taker and false for the stop loss, the same
     * mapping that selectParams uses.
     */
    public final AttachOrderHolder profitTakerParams = new AttachOrderHolder(true);
    public final AttachOrderHolder stopLossParams = new AttachOrderHolder(false);

    /**
     * Adopted only on the first call to updateMainOrderFromOrderData; the same object then also
     * becomes position.
     */
    public OrderStatusRecord mainOrder;

    public final Record record;
    /**
     * 0 selects the manual-position mode, with no status subscription.
     */
    public final long serverIdMainOrder;
    public final String symbol;

    /**
     * A ManualPositionData when serverIdMainOrder is 0; otherwise null until the main order loads,
     * which submitOrder and pushOrdersToSubscription check for.
     */
    public ClientServices position;

    /**
     * The status seen on the previous checkOrderFilled call, so the filled notice is shown only
     * when the status changes.
     */
    public String lastOrderStatus;
    /**
     * The last order ref handed out by submitChildOrder, used to avoid giving two child orders the
     * same ref.
     */
    public long lastOrderTimestamp;

    //////////////
    // Construct
    //////////////

    /**
     * @param serverIdMainOrder 0 when there is no main order to load
     */
    public ExitStrategySubscription(long serverIdMainOrder, char action, Record record, String symbol) {
        super(SubscriptionManager.exitStrategyKey);
        this.record = record;
        this.serverIdMainOrder = serverIdMainOrder;
        this.symbol = symbol;

        // Only manual mode has a position right away; for an existing order, position comes from
        // the loaded main order.
        if (serverIdMainOrder == 0) {
            position = new ManualPositionData(action);
        }

        // These callbacks go into OrderScreenInfo here; attachActivityAndLoad later installs a
        // fresh set on the controller.
        final OrderEditProvider callbacks = createOrderCallbacks();
        final OrderScreenInfo orderScreenInfo = new OrderScreenInfo(this, this, callbacks);
        orderScreenInfo.setRecord(record).setSide(action);
        orderController = new OrderSecondaryRulesPresenter(this, orderScreenInfo);

        // avoid loading order from server if orderId is 0
        if (serverIdMainOrder != 0L)
            orderController.startStatusSubscription(serverIdMainOrder, false);

        // Registration happens last, after orderController and position are set.
        SubscriptionManager.register(this);
    }

    //////////////
    // Business
    //////////////

    private OrderRequest buildOrderRequest() {

        // Builds the main request from the position and, when present, the main order;
        // order-derived fields are null when there is no main order. Returns null when the
        // position size is unknown.
        final String conId = record.getConidText();
        final OrderStatusRecord order = getMainOrder(); // may be null
        final ClientServices position = getPositionSource();

        final Long positionOrderId = position.orderId();
        boolean effectiveCreateOcaLinkedOrders = false;
        // A null order id marks a manual position, so the server is asked to create OCA-linked
        // orders.
        if (positionOrderId == null) {

            Logger.log("createOrderRequest for position", true);
            effectiveCreateOcaLinkedOrders = true;
        } else {
            final String status = order.getStatus();

            // For an existing order, OCA-linked orders are requested only when the main order is
            // FILLED or CANCELLED.
            if (StringUtils.equals(status, OrderStatus.FILLED.getId()) || StringUtils.equals(status, OrderStatus.CANCELLED.getId())) {

                Logger.log("createOrderRequest createOcaLinkedOrders: order status=" + status
                        + "; cumFill=" + order.getCumFill(), true);

                effectiveCreateOcaLinkedOrders = true;
            }
        }

        final String parentOrderId = order == null ? null : order.getOrderId();
        final String account = position.getAccount();

        // The order type is normalised by a round trip through OrderTypeToken.byKey(...).key().
        final String orderType = OrderTypeToken.byKey(position.getOrderType()).key();
        // A null time in force becomes a non-null string through notNull.
        final String tif = StringUtils.notNull(position.getTimeInForce());

        final AppLocale clientLocale = primaryRules.getLocale();
        final Character side = position.side();
        final Number positionSize = position.getSize();
        // A null size stops the build, and submitOrder then logs and skips sending.
        if (positionSize == null) {
            Logger.err("createOrderRequest error: unknown size");
            return null;
        }
        final Double size = positionSize.doubleValue();

        final Double limitPrice = order == null ? null : order.getLimitPrice();

        // The stop and aux prices are strings, parsed with the client locale into a Double or
        // null.
        final Double stopPrice = clientLocale.toDoubleOrNull(order == null ? null : order.getStopPrice());
        final Double auxPrice = clientLocale.toDoubleOrNull(order == null ? null : order.getAuxPrice());

        final Double trailingAmount = order == null ? null : order.trailingAmount();
        final Double trailingPercent = order == null ? null : order.getTrailingPercent();
        final Double trailStopPrice = order == null ? null : order.getTrailStopPrice();

        final Boolean transmit = order == null ? null : order.getTransmit();
        final Character openClose = order == null ? null : order.getOpenClose();
        final Double displaySize = order == null ? null : order.displaySize();

        final String condition = order == null ? null : order.getCondition();
        final String comment = order == null ? null : order.getComment();
        final Boolean outsideRth = order == null ? null : order.outsideRth();
        final boolean whatIfOrder = order == null ? false : order.isWhatIf();

        // Arguments are positional, so their order must match the constructor; the literal null
        // and Boolean.FALSE slots are the same for every request.
        final OrderRequest orderRequest = new OrderRequest(account,
                                                            conId,
                                                            side,
                                                            size,
                                                            limitPrice,
                                                            orderType,
                                                            stopPrice,
                                                            auxPrice,
                                                            trailingAmount,
                                                            trailingPercent,
                                                            trailStopPrice,
                                                            tif,
                                                            null,
                                                            null,
                                                            positionOrderId,
                                                            transmit,
                                                            openClose,
                                                            parentOrderId,
                                                            null,
                                                            Boolean.FALSE,
                                                            displaySize,
                                                            condition,
                                                            comment,
                                                            outsideRth,
                                                            whatIfOrder);

        // A non-null cumulativeQuantity implies order is non-null, so order is safe to dereference
        // inside the block. The quantity and the internal condition id are always copied together.
        Boolean cumulativeQuantity = order == null ? null : order.getCumulativeQuantity();
        if (cumulativeQuantity != null) {
            final Long internalConditionId = order.getInternalConditionId();
            orderRequest.setCumulativeQuantity(cumulativeQuantity);
            orderRequest.setInternalConditionId(internalConditionId);
        }

        orderRequest.setFaGroup(order == null ? null : order.getFaGroup());
        orderRequest.setFaProfile(order == null ? null : order.getFaProfile());
        orderRequest.setOrderOrigin(order == null ? null : order.getOrderOrigin());

        // A cross-marketing origin is added from the record when the screen has one.
        final Record orderTicket = getRecord();
        if (orderTicket != null) {
            CrossMarketingController.INSTANCE.includeCrossMarketingOriginIfNeeded(orderTicket.crossMarketingSource(),
                    orderTicket.crossMarketingTarget(), orderRequest);
        }

        orderRequest.setCashQuantity(order == null ? null : order.cashQuantity());

        // whether the server creates OCA-linked orders
        orderRequest.setCreateOcaLinkedOrders(effectiveCreateOcaLinkedOrders);

        final String orderCondsJson = order == null ? null : order.getOrderConditionsJson();
        // The stored conditions JSON is parsed into an OrderConditionsMessage, and only its
        // conditions part is serialised back as the request's conditions, and only when it has
        // items.
        if (StringUtils.isNotEmpty(orderCondsJson)) {
            final Gson gson = new GsonBuilder().create();
            final OrderConditionsMessage orderConditions = gson.fromJson(orderCondsJson, OrderConditionsMessage.class);
            if (orderConditions != null) { // convert to json array conditions
                if (!Logger.isEmpty(orderConditions.getConditions().getItems())) {
                    final String conditionJsonArray = gson.toJson(orderConditions.getConditions());
                    orderRequest.setConditions(conditionJsonArray);
                }
            }
        }

        // attach childOrders
        applyChildOrders(orderRequest);

        // The returned request already carries any enabled profit-taker and stop-loss children.
        return orderRequest;
    }

    /**
     * Called when order rules arrive; dispatches primary and secondary rules.
     */
    public void onOrderRulesLoaded(OrderRulesResponse orderRules) {
        // Rules of the secondary type go to the attach-order path; every other type is treated as
        // primary.
        if (OrderRulesType.secondary(orderRules.getRulesType())) {
            onSecondaryRulesLoaded(orderRules);
        } else {
            onPrimaryRulesLoaded(orderRules);
        }
    }

    /**
     * Stores the secondary rules and checks the default bracket presets for logging only; invalid
     * or missing presets do not stop the flow. Both holders are then rebuilt through
     * applyOrderRules.
     */
    public final void onSecondaryRulesLoaded(OrderRulesResponse orderRules) {

        Logger.log("onSecondaryOrderRulesLoaded: " + orderRules, true);

        this.secondaryRules = orderRules;

        // Log default preset values
        OrderPreset presets = null;
        OrderPreset profitTakerPresets = null;
        OrderPreset stopLossPresets = null;
        // Each link of cost report, brackets and presets may be null, so the two preset values
        // stay null unless the whole chain exists.
        CostReportInfo info = orderRules.getCostReportInfo();
        if (info != null) {
            presets = info.getDefaultBrackets();
            if (presets != null) {
                profitTakerPresets = presets.getProfitTakerPreset();
                stopLossPresets = presets.getStopLossPreset();
            }
        }
        if (profitTakerPresets != null && stopLossPresets != null) {
            final Double profitTakerLimitPrice = profitTakerPresets.getLimitPrice();
            final Double stopLossStopPrice = stopLossPresets.getStopPrice();

            Logger.log(" profitTakerLimitPrice=" + profitTakerLimitPrice + "; stopLossStopPrice=" + stopLossStopPrice,
                    true);

            if (PriceValue.isInvalid(profitTakerLimitPrice)
                    || PriceValue.isInvalid(stopLossStopPrice)) {
                Logger.err("invalid profitTakerLimitPrice=" + profitTakerLimitPrice + " or stopLossStopPrice=" +
                        stopLossStopPrice + " comes in defaultOrderPreset of SecondaryRules");
            }
        } else {
            Logger.err("no profitTaker or stopLoss comes in defaultOrderPreset of SecondaryRules");
        }

        applyOrderRules(orderRules);
    }

    /**
     * Stores the primary rules and pushes them to the chart. If secondary rules are still missing,
     * it requests them for the loaded main order, or for the position in manual mode. For an
     * existing order that is not loaded yet it does nothing, because updateMainOrderFromOrderData
     * requests them later. If secondary rules are already present, they are applied again.
     */
    public final void onPrimaryRulesLoaded(OrderRulesResponse orderRules) {
        Logger.log("onOrdersRulesLoaded: " + orderRules, true);
        primaryRules = orderRules;
        pushRulesToSubscription();

        if (secondaryRules == null) {
            // This branch is taken only for an existing order whose main order has already loaded.
            if (mainOrder != null)
                orderController.requestSecondaryRules(mainOrder, orderRules);
            else if (serverIdMainOrder == 0) {
                orderController.requestRulesForPosition(orderRules);
            }
        } else {

            Logger.log(" have secondary orderRules - subscribe secondary OrderRules skipped", true);

            // Reapplying rebuilds both holders and resyncs the chart, for example when
            // onStartSubscriptions replays cached rules.
            applyOrderRules(secondaryRules);
        }
    }

    /**
     * Record listener installed by subscribeRecordChanges. It fills empty holders once secondary
     * rules exist, refreshes a manual position's price, and calls syncAll only when something
     * changed.
     */
    private void onRecordChanged() {

        if (getChartSubscription().hasProbabilityUpdate()) {
            final ExitStrategyActivity activity = (ExitStrategyActivity) activity();
            if (activity != null) {
                activity.onPriceProbabilityLoaded();
            }
        }

        // Each call returns true only if it filled a holder that was empty before.
        boolean definedProfitTakerPrice = applyRulesToParams(profitTakerParams);
        boolean definedStopLossPrice = applyRulesToParams(stopLossParams);

        boolean positionUpdated = false;
        if (position instanceof ManualPositionData) {
            ManualPositionData manual = (ManualPositionData) position;
            // Only manual positions track a price, computed from the portfolio position or the
            // mark price.
            final String crtPrice = manual.computeMarketPrice();

            if (!StringUtils.equals(manual.getCurrentPrice(), crtPrice)) {
                manual.updateCurrentPrice(crtPrice);

                // Without secondary rules, a changed price counts as an update only when both
                // holders already hold a value.
                positionUpdated = !StringUtils.isEmpty(profitTakerParams.getOrderId())
                        && !StringUtils.isEmpty(stopLossParams.getOrderId());

                if (secondaryRules != null) {
                    Logger.log("position price " + crtPrice +
                            " changed/comes with delay, re-run to define InitialPrice", true);

                    // With secondary rules, both attached orders are rebuilt against the new
                    // current price.
                    profitTakerParams.createAttachedOrder(secondaryRules, record, position);
                    stopLossParams.createAttachedOrder(secondaryRules, record, position);

                    positionUpdated = true;
                }
            }
        }

        if (definedProfitTakerPrice || definedStopLossPrice || positionUpdated) {
            Logger.log("onRecordChanged definedProfitTakerPrice=" + definedProfitTakerPrice +
                    "; definedStopLossPrice=" + definedStopLossPrice + "  =>  syncAll()", true);
            syncAll();
        }
    }

    //////////////
    // Connect
    //////////////

    public void attachActivity(final ExitStrategyActivity activity) {
        // The controller resumes before the base class binds the activity.
        orderController.onResume(activity);
        super.bindActivity(activity);
    }

    /**
     * The base class binds first, then the controller gets a fresh callback set and resumes, and
     * the activity is told the parent order is ready.
     */
    public void attachActivityAndLoad(final ExitStrategyActivity activity) {
        super.bind(activity);
        orderController.setListener(createOrderCallbacks());

        orderController.onResume(activity);

        activity.onParentOrderLoaded();
    }

    @Override
    public boolean allowsPreview() {
        return false;
    }

    ///////////////////
    // Activity viewer
    ///////////////////

    public AttachOrderHolder getProfitTakerParams() {
        return profitTakerParams;
    }

    public AttachOrderHolder getStopLossParams() {
        return stopLossParams;
    }

    /**
     * Requests probabilities only for holders that have none yet, and only when the record reports
     * an estimated price range. The results are written back into the holders.
     */
    public void requestProbabilityIfNeeded() {

        if (primaryRules == null) {
            Logger.err("ignore requestProbabilityIfNeeded - no orderRules");
            return;
        }

        // Boolean.valueOf yields TRUE only for a true or "true" value, so a missing value skips
        // the request.
        final Boolean estimatedPriceRangeAvailable = Boolean.valueOf(record.getPriceLimit());
        if (StringUtils.areEqual(estimatedPriceRangeAvailable, Boolean.TRUE)) {

            final PriceProbability probabilityOfProfit = profitTakerParams.getProbability();
            final PriceProbability probabilityOfLoss = stopLossParams.getProbability();

            final AppLocale clientLocale = primaryRules.getLocale();

            // Prices are added profit taker first, then stop loss, and the callback reads results
            // back in the same order.
            List<String> prices = new ArrayList<String>();
            if (probabilityOfProfit == null)
                prices.add(Double.toString(clientLocale.toDouble(profitTakerParams.getOrderId())));
            if (probabilityOfLoss == null)
                prices.add(Double.toString(clientLocale.toDouble(stopLossParams.getOrderId())));

            if(!prices.isEmpty()){

                final String conId = record.getConidText();
                // The timeout is an absolute deadline, the current time plus the probability
                // timeout.
                final long timeout = System.currentTimeMillis() + ChartUtils.PROBABILITY_TIMEOUT;
                final IPriceProbabilityProcessor processor = new IPriceProbabilityProcessor() {
                    @Override
                    public void fail(String message) {
                        Logger.err("IPriceProbabilityProcessor.fail: reason=" + message);
                    }

                    @Override
                    public void onProbabilities(List probabilities) {
                        if (!probabilities.isEmpty()) {
                            int index = 0;
                            // The index advances only for holders that were requested. For
                            // example, if only the stop loss lacked a probability, prices had one
                            // entry and the stop loss takes result 0.
                            if (probabilityOfProfit == null)
                                index = applyProbability(probabilities, index, profitTakerParams);
                            if (probabilityOfLoss == null)
                                applyProbability(probabilities, index, stopLossParams);

                            final ExitStrategyActivity activity = (ExitStrategyActivity) activity();
                            if (activity != null) {
                                activity.onPriceProbabilityLoaded();
                            }
                        } else {
                            Logger.err("IPriceProbabilityProcessor.onProbabilities: no probabilities comes from server");
                        }
                    }

                    // Returns index + 1 even when the entry is null or absent, so a skipped slot
                    // does not shift the next holder's result.
                    public final int applyProbability(List probabilities, int index, AttachOrderHolder holder) {
                        if (index < probabilities.size()) {
                            final PriceProbability probability = (PriceProbability) probabilities.get(index);
                            if(probability == null) {
                                Logger.err("Null(-> not parcelable) probability arrived from server for index = " + index);
                            }
                            else {
                                holder.setProbability(probability);
                            }
                        } else {
                            Logger.err("no price probability comes from server for index=" + index);
                        }
                        return index + 1;
                    }
                };

                AppConfig.instance().requestPriceProbabilities(processor, conId, timeout, prices);
            }

        } else {
            Logger.log("requestProbabilityIfNeeded ignored: estimatedPriceRangeAvailable=" + estimatedPriceRangeAvailable +
                            " for serverId=" + record.getServerId(),
                    true);
        }

    }

    /**
     * Sends the order only when logged in, the position is known and an existing main order is not
     * partly filled; each refusal is logged or shown.
     */
    public void submitOrder() {

        if (AppConfig.instance().isLoggedIn()) {

            if (getPositionSource() == null) {
                Logger.warning("submit ignored - order not loaded yet");
                return;
            }

            if (getPositionSource().orderId() != null) {
                final OrderStatusRecord order = getMainOrder();

                final Number filledSize = order.getCumFill();

                final String status = order.getStatus();
                // A SUBMITTED main order with, say, a cumulative fill of 5 shows the
                // partially-filled message instead of sending.
                if (StringUtils.equals(status, OrderStatus.SUBMITTED.getId())
                        && filledSize != null && filledSize.doubleValue() > 0.0) {
                    setMessageState(AndroidResources.getString(R.string.ORDER_HAS_PARTIALLY_FILLED_MSG));
                    return;
                }
            }

            final OrderRequest request = buildOrderRequest();
            if (request != null) {
                // Progress starts before sending; onOrderConfirmed resets the loading state.
                startProgress();
                AppConfig.instance().submitOrder(request, getOrderEvents());
            } else {
                Logger.warning("submit ignored - null orderRequest");
            }
        } else {
            Logger.warning("submit ignored - not logged in");
        }

    }

    /**
     * Children are attached only for enabled holders, profit taker first, then stop loss.
     */
    public final void applyChildOrders(OrderRequest mainRequest) {

        if (profitTakerParams.isAttachEnabled()) createProfitTakerOrder(mainRequest);

        if (stopLossParams.isAttachEnabled()) createStopLossOrder(mainRequest);
    }

    /**
     * Adds one child order to mainRequest, copying account, contract, side, size, security type,
     * exchange and what-if from it, with the default time in force and outsideRth off.
     */
    public final void submitChildOrder(OrderRequest mainRequest, final double childPrice, OrderTypeToken childOrderType, double mainPrice) {

        final String tif = OrderConstants.DEFAULT_TIF.code();

        final Boolean outsideRth = Boolean.FALSE;
        char mainAction = OrderEntryDataHolder.toSideChar(mainRequest.getAction());
        final Boolean attachedExitStrategy = mainRequest.getAttachedExitStrategy();
        final String exchange = mainRequest.getExchange();
        final boolean whatIf = mainRequest.isWhatIf();

        final String altOrderRef;
        // A standalone main request gets no alternate ref; otherwise its server order id is used,
        // or its order ref when that id is null.
        if (mainRequest.isStandalone()) {
            altOrderRef = null;
        } else {
            final Long serverOrderIdMainOrder = mainRequest.getServerOrderId();
            altOrderRef = (serverOrderIdMainOrder != null) ? serverOrderIdMainOrder.toString() : mainRequest.getOrderRef();
        }

        // keeps order refs unique when called twice within the same millisecond
        long orderRef = System.currentTimeMillis();
        // For example, if the last ref was 5000 and the clock still reads 5000, this child gets
        // 5001.
        if (orderRef == lastOrderTimestamp)
            orderRef++;

        final String nextTimestamp = Long.toString(orderRef);
        lastOrderTimestamp = orderRef;

        final String account = mainRequest.getAccount();
        final OrderRequest oca = OrderRequest.createChild(account,
                                                        mainRequest.getConid(),
                                                        mainRequest.getSide(),
                                                        mainRequest.getSize(),
                                                        mainRequest.getSecType(),
                                                        null,
                                                        childOrderType,
                                                        mainAction,
                                                        mainPrice,
                                                        childPrice,
                                                        nextTimestamp,
                                                        altOrderRef,
                                                        tif,
                                                        outsideRth,
                                                        Boolean.FALSE,
                                                        exchange,
                                                        attachedExitStrategy,
                                                        whatIf);

        Boolean cumulativeQuantity = mainRequest.getCumulativeQuantity();
        if (cumulativeQuantity != null) {
            final Long internalConditionId = mainRequest.getInternalConditionId();
            oca.setCumulativeQuantity(cumulativeQuantity);
            oca.setInternalConditionId(internalConditionId);
        }

        // Every child is tagged with the same order origin.
        oca.setOrderOrigin("mexit");

        mainRequest.addAttachedOrder(oca);
    }

    /**
     * A LIMIT child: the parsed price goes in the mainPrice slot and childPrice is 0.0.
     */
    public final void createProfitTakerOrder(OrderRequest mainRequest) {
        final double price = computePriceOffset(profitTakerParams);
        submitChildOrder(mainRequest, 0.0, OrderTypeToken.LIMIT, price);
    }

    /**
     * A STOP child: the parsed price goes in the childPrice slot and mainPrice is 0.0, the reverse
     * of the profit taker.
     */
    public final void createStopLossOrder(OrderRequest mainRequest) {
        final double price = computePriceOffset(stopLossParams);
        submitChildOrder(mainRequest, price, OrderTypeToken.STOP, 0.0);
    }

    /**
     * Parses the holder's getOrderId string with the primary rules' locale, so primaryRules must
     * be loaded.
     */
    public final double computePriceOffset(AttachOrderHolder parent) {
        final String price = parent.getOrderId();
        final AppLocale rules = primaryRules.getLocale();
        return rules.toDouble(price);
    }

    /**
     * Fills a holder only when it is empty and secondary rules exist. Returns whether it now has a
     * value, so a second call on a filled holder returns false.
     */
    public final boolean applyRulesToParams(AttachOrderHolder params) {
        if (StringUtils.isEmpty(params.getOrderId()) && secondaryRules != null) {
            params.createAttachedOrder(secondaryRules, record, position);
            return !StringUtils.isEmpty(params.getOrderId());
        }
        return false;
    }

    /**
     * Push the primary {@link OrderRulesResponse} to the subscription.
     */
    public final void pushRulesToSubscription() {
        getChartSubscription().setOrderRules(primaryRules);
    }

    /**
     * Nothing is pushed until the position is known; the list holds enabled holders only, profit
     * taker first.
     */
    public void pushOrdersToSubscription() {
        if (position != null) {
            ArrayList<AttachOrderHolder> orders = new ArrayList<AttachOrderHolder>();
            profitTakerParams.addIfEnabled(orders);
            stopLossParams.addIfEnabled(orders);
            getChartSubscription().setAttachedOrders(orders, position);
        }
    }

    /**
     * Pushes the attached orders and main order to the chart, requests any missing probabilities,
     * then posts the parent-loaded notification through runOnUiThread so it runs on the activity's
     * UI thread.
     */
    public final void syncAll() {
        pushOrdersToSubscription();
        getChartSubscription().setMainOrder(mainOrder);
        requestProbabilityIfNeeded();

        ExitStrategyActivity callback = (ExitStrategyActivity) activity();
        if (callback != null) {
            callback.runOnUiThread(() -> notifyParentOrderLoaded(callback));
        }
    }

    public static void notifyParentOrderLoaded(ExitStrategyActivity callback) {
        callback.onParentOrderLoaded();
    }

    /**
     * Rebuilds both holders from the given rules, unlike applyRulesToParams, which fills only
     * empty ones. Then it syncs and checks for a fill.
     */
    public final void applyOrderRules(OrderRulesResponse rules) {
        profitTakerParams.createAttachedOrder(rules, record, position);
        stopLossParams.createAttachedOrder(rules, record, position);
        syncAll();

        checkOrderFilled();
    }

    /**
     * Shows the filled notice only when both rule sets are loaded and the status has changed to
     * FILLED. lastOrderStatus is updated either way, so a change seen before both rules arrive
     * does not show the notice later.
     */
    public final void checkOrderFilled() {
        if (mainOrder != null) {
            final String status = mainOrder.getStatus();
            if (hasBothRules() && !StringUtils.equals(lastOrderStatus, status)) {
                if (OrderStatus.FILLED.getId().equals(status)) {
                    messageHolder.show(AndroidResources.getString(R.string.ORDER_HAS_BEEN_FILLED), 1);
                }
            }
            lastOrderStatus = status;
        }
    }

    @Override
    public void clearFailedOrderState() {

    }

    public void resetOrderState() {
        orderController.clearOrderEntryState();
    }

    public void clearOrderState() {
        orderController.clear();
    }

    //////////////
    // Shutdown
    //////////////

    @Override
    public void notifyClosed() {

    }

    @Override
    public void onClear() {
        // Drops the controller's subscriptions when the state is cleared.
        orderController.unsubscribe();
    }

    ////////////////
    // Layout only
    ////////////////

    /**
     * @return the symbol this screen was opened for
     */
    public String getSymbol() {
        return symbol;
    }

    //////////////////
    // OrderCallbacks
    //////////////////

    @Override
    public void onOrderSubmit(final Long orderId,
            final Long localOrderId, final boolean showSnackbar) {
    }

    ///////////////////
    // Getters
    ///////////////////

    public ClientServices getPositionSource() {
        return position;
    }

    @Override
    public Record getRecord() {
        return record;
    }

    @Override
    public void onRefresh() {
        orderController.refreshData();
    }

    /**
     * Callbacks for the controller. Only order submission and main-order updates act here; request
     * creation returns null because submitOrder builds its own request.
     */
    public final OrderEditProvider createOrderCallbacks() {
        return new OrderEditProvider() {

            @Override
            public void onOrderSubmitted(Activity activity, Long localOrderId, String orderRef) {
                // Other activity types are ignored.
                if (activity instanceof ExitStrategyActivity)
                    ((ExitStrategyActivity) activity).onOrderSubmitted();
            }

            @Override
            public void onOrderPreviewData(OrderPreviewRequest.OrderPreviewData orderPreviewData) {

            }

            @Override
            public View findViewById(int id) {
                return null;
            }

            @Override
            public OrderRequest createOrderRequest(OrderRequestFlags orderRequestFlags) {
                // ignore
                return null;
            }

            @Override
            public void orderRequestFailed(String message) {
                // ignore
                Logger.err("orderRequestFailed reason=" + message);
            }

            // Only the first call adopts the controller's record as mainOrder and position, then
            // requests secondary rules if primary rules exist, or applies secondary rules already
            // received. Every call pushes mainOrder to the chart, notifies the activity and checks
            // for a fill.
            @Override
            public void updateMainOrderFromOrderData() {

                final OrderStatusRecord update = ExitStrategySubscription.this.orderController.getOrderStatusRecord();

                if (mainOrder == null) {
                    mainOrder = update;
                    ExitStrategySubscription.this.position = mainOrder;
                    if (primaryRules != null)
                        ExitStrategySubscription.this.orderController.requestSecondaryRules(mainOrder, primaryRules);
                    else Logger.err("orderRules not yet loaded - skipped requestSecondaryRules");

                    if (secondaryRules != null)
                        applyOrderRules(secondaryRules);
                }

                getChartSubscription().setMainOrder(mainOrder);

                ExitStrategyActivity callback = (ExitStrategyActivity) activity();
                if (callback != null) {
                    callback.onParentOrderUpdated();
                }

                checkOrderFilled();
            }

            @Override
            public void processOrderRules(OrderRulesResponse rules, char action) {
                // nothing to process
            }

            @Override
            public Activity getActivity() {
                return ExitStrategySubscription.this.activity();
            }
        };
    }

    public boolean hasBothRules() {
        return primaryRules != null && secondaryRules != null;
    }

    public OrderRulesResponse getOrderRules() {
        return primaryRules;
    }

    /**
     * Returns null when neither holder yields a price; otherwise both extras are set, and either
     * may be null.
     */
    public Intent buildResultIntent() {
        final Double profitTaker = getPriceOf(true);
        final Double stopLoss = getPriceOf(false);
        Intent intent = null;
        if (profitTaker != null || stopLoss != null) {
            intent = new Intent();
            intent.putExtra("zenralio.activity.exit.strategy.profit.taker.price", profitTaker);
            intent.putExtra("zenralio.activity.exit.strategy.stop.loss.price", stopLoss);
        }
        return intent;
    }

    @Override
    public void showMessage(String message) {
        displayMessage(message);
    }

    /**
     * Position data for manual mode: no order id, the current account, a LIMIT type, the default
     * time in force and the side given at construction.
     */
    public class ManualPositionData implements ClientServices {

        public final char side;
        public String currentPrice;
        public String lastPrice;

        public ManualPositionData(char side) {
            this.side = side;
        }

        @Override
        public Long orderId() {
            return null;
        }

        @Override
        public String getAccount() {
            return AppConfig.instance().currentAccount().accountId();
        }

        @Override
        public String getOrderType() {
            return OrderTypeToken.LIMIT.key();
        }

        @Override
        public String getTimeInForce() {
            return OrderConstants.DEFAULT_TIF.code();
        }

        @Override
        public char side() {
            return side;
        }

        /**
         * The size is read from the contract details for this record and symbol, made positive
         * with abs, and null if it cannot be parsed.
         */
        @Override
        public Number getSize() {
            final Double size = NumberUtils.parseDoubleLenient(
                    zenralio.activity.contractdetails.ContractDetailsUtils.getPositionSize(getRecord(), getSymbol()));
            return size == null ? null : Double.valueOf(Math.abs(size.doubleValue()));
        }

        @Override
        public String getContractKey() {
            return getRecord().getKey();
        }

        @Override
        public boolean isWhatIf() {
            return false;
        }

        /**
         * With a symbol, uses the portfolio position's market value, or null if there is no
         * position; without one, uses the record's mark price. The value is reformatted with the
         * primary locale when the rules are loaded.
         */
        public String computeMarketPrice() {
            String marketValue;
            if (StringUtils.isNotEmpty(getSymbol())) {
                final portfolio.PartitionTotals position = zenralio.activity.contractdetails.ContractDetailsUtils.findPosition(getRecord(), getSymbol());
                if (position != null) {
                    marketValue = position.marketValue();
                } else {
                    marketValue = null;
                }
            } else {
                marketValue = getRecord().getMarkPrice();
            }
            if (StringUtils.isNotEmpty(marketValue) && primaryRules != null) {
                AppLocale clientLocale = primaryRules.getLocale();
                try {
                    final double price = Double.parseDouble(marketValue);
                    marketValue = clientLocale.format(price).toString();
                } catch (NumberFormatException nfe) {
                    // ignore invalid number format
                }
            }
            return marketValue;
        }

        @Override
        public String getCurrentPrice() {
            return currentPrice;
        }

        @Override
        public String getLastPrice() {
            return lastPrice;
        }

        @Override
        public void setLastPrice(String lastPrice) {
            this.lastPrice = lastPrice;
        }

        /**
         * The first price received also becomes lastPrice; later updates change only currentPrice.
         */
        public void updateCurrentPrice(String currentPrice) {
            this.currentPrice = currentPrice;
            if (lastPrice == null) {
                lastPrice = currentPrice;
            }
        }
    }

    public ChartActivity getActivityHandle() {
        return activityHandle;
    }

    /**
     * Needs activityHandle, which createSubscription sets; until then this dereferences null.
     */
    public ChartUtils getChartSubscription() {
        return activityHandle.chartUtils();
    }

    @Override
    public SubscribableActivityState createSubscription() {
        // Stores the created view subscription as activityHandle, which getChartSubscription
        // reads.
        return activityHandle = new ExitStrategyViewSubscription(this);
    }

    public ExitStrategyController getOrderMessage() {
        return orderController.getExitStrategy();
    }

    public void handleOrderEvent(ExitStrategyController orderMessage) {
        orderController.setExitStrategy(orderMessage);
    }

    public Record getRecordForOrder() {
        return orderController.getRecord();
    }

    @Override
    public void onStopSubscriptions() {
        // The controller unsubscribes before the base class stops its own subscriptions.
        orderController.unsubscribe();
        super.onStopSubscriptions();
    }

    @Override
    public void onStartSubscriptions() {
        super.onStartSubscriptions();
        orderController.detachSnapshot();
        // Cached primary rules are replayed through onPrimaryRulesLoaded instead of being
        // requested again.
        final OrderRulesResponse rules = primaryRules;
        if (rules == null) {
            orderController.requestInitialRules();
        } else {
            onPrimaryRulesLoaded(rules);
        }
    }

    public void subscribeRecordChanges() {
        // Installs onRecordChanged as the record listener, then asks for position rules with the
        // current primary rules, which may still be null.
        setRecordListener(this::onRecordChanged);

        getOrderControllerHandle().requestRulesForPosition(primaryRules);
    }

    @Override
    public String loggerName() {
        return "ExitStrategySubscription";
    }

    public OrderSecondaryRulesPresenter getOrderControllerHandle() {
        return orderController;
    }

    @Override
    public void bindActivity(Activity activity) {
        // Both bind overrides cast to ExitStrategyActivity, so any other activity type throws a
        // ClassCastException.
        attachActivity((ExitStrategyActivity) activity);
    }

    @Override
    public void bind(Activity activity) {
        attachActivityAndLoad((ExitStrategyActivity) activity);
    }

    public AttachOrderHolder selectParams(boolean takeProfit) {
        return takeProfit ? profitTakerParams : stopLossParams;
    }

    public final Double getPriceOf(boolean profitTaker) {
        final AttachOrderHolder params = selectParams(profitTaker);
        if (params.isAttachEnabled()) {
            final String priceString = params.getOrderId();
            if (primaryRules != null) {
                final AppLocale clientLocale = primaryRules.getLocale();
                return clientLocale.toDoubleOrNull(priceString);
            }
        }
        return null;
    }

    @Override
    public void onOrderConfirmed(Long serverOrderId, Long localOrderId, String customerOrderRef) {
        // Ends the progress started by submitOrder.
        loadingState.reset();
    }

    public OrderStatusRecord getMainOrder() {
        return mainOrder;
    }

}
