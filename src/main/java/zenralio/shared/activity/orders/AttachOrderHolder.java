/*
 * Builds and tracks one bracket order, either a profit taker or a stop loss, attached to a parent
 * order. createAttachedOrder fills a placeholder OrderEntry once. It first fills in a missing
 * parent price from position prices or from the presets. It then takes the preset price if it lies
 * on the correct side of the parent, and otherwise calls guessPrice to place the bracket one price
 * increment away. The bracket side is the opposite of the parent's side. Later price edits through
 * setOrderPrice or onChartLineChanged drop the cached attachedOrder row, and addIfEnabled collects
 * only holders whose attach flag is still set.
 */
package zenralio.shared.activity.orders;

import messages.AnnotationResult;

import zenralio.shared.chart.ChartTraderLine;
import zenralio.shared.chart.ChartUtils;

import control.AppLocale;
import control.PriceFormatter;
import control.PositionEventType;
import control.PriceValue;
import control.Record;

import java.util.List;

import orders.CostReportInfo;
import orders.OrderEntry;
import orders.OrderPreset;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import quotes.QuotesRowAdapter;

import strings.StringUtils;

import utils.Logger;

public class AttachOrderHolder {

    /**
     * True for any type ChartUtils accepts, and also for STOP, LIMIT and OTHER_LIMIT even when
     * ChartUtils rejects them.
     */
    public static boolean isSupportedType( OrderTypeToken orderTypeToken){
        return ChartUtils.isSupportedOrderType( orderTypeToken) || isStopType(orderTypeToken) || isLimitType(orderTypeToken);
    }

    public static boolean isLimitType(OrderTypeToken token){
        return token == OrderTypeToken.LIMIT || token == OrderTypeToken.OTHER_LIMIT;
    }

    public static boolean isStopType(OrderTypeToken token){
        return OrderTypeToken.STOP == token;
    }


    /**
     * Fixed at construction; it chooses between the profit-taker and stop-loss rules in every
     * pricing method below.
     */
    public final boolean profitTaker;
    public OrderEntry order;
    /**
     * Cached row for the attached order; it is cleared whenever the order price changes, so it
     * never describes an older price.
     */
    public QuotesRowAdapter attachedOrder;
    public String note;

    /**
     * Appends this holder only while attaching is enabled; createAttachedOrder turns the flag off
     * when no price can be found.
     */
    public void addIfEnabled(List<AttachOrderHolder> result) {
        if( attachEnabled ){
            result.add( this );
        }
    }

    public boolean attachEnabled = true;

    public void setAttachEnabled(boolean attachEnabled) {
        this.attachEnabled = attachEnabled;
    }

    public boolean isAttachEnabled() {
        return attachEnabled;
    }

    /**
     * Returns the price text of the current order; null before createAttachedOrder succeeds or
     * after it fails.
     */
    public String getOrderId( ){
        OrderEntry currentOrder = order;
        return null == currentOrder ? null : currentOrder.getPrice();
    }


    public boolean sent;
    /** The chance of reaching the bracket's price (exit strategy), or null until it arrives. */
    public probability.PriceProbability probability;

    public probability.PriceProbability getProbability() {
        return probability;
    }

    public void setProbability(probability.PriceProbability probability) {
        this.probability = probability;
    }
    public boolean hidden;
    public boolean locked;


    public AttachOrderHolder(boolean isProfitTaker) {
        profitTaker = isProfitTaker;
    }

    /**
     * Prices the bracket one increment beyond the parent price. The direction is isBuyParent XOR
     * profitTaker: a buy parent's stop loss and a sell parent's profit taker go one increment
     * below, and the other two go one increment above. Example with increment 0.05 and parent
     * 100.03: rint(100.03/0.05)=2001, which snaps to 100.05, giving 100.00 below or 100.10 above.
     * Returns null when the result is zero or negative and the price rules forbid it.
     */
    public final Double guessPrice( Record record, OrderRulesResponse orderRules, ClientServices parentInfo) {
        final boolean isBuyParent = PositionEventType.fromCode( parentInfo.side() ).isBuy();
        final Long parentOrderid = parentInfo.orderId();
        // A parent without an order id takes its reference from the position record through
        // resolveReferencePrice, already snapped to the increment.
        String price = null == parentOrderid
            ? resolveReferencePrice( record, orderRules )
            : parentInfo.price();
        AppLocale priceRules = orderRules.getPriceRules();
        Double parentOrderPriceValue = priceRules.parseValue( price );
        // A missing or unparseable price becomes 0, so the guess below comes out as exactly plus
        // or minus one increment.
        double priceValue = null == parentOrderPriceValue ? 0 : parentOrderPriceValue;
        String increment = orderRules.findIncrement( priceValue );
        PriceValue incrementPrice = priceRules.toValue( increment );

        final boolean effectivelySell = isBuyParent ^ profitTaker;

        Double diff = incrementPrice.getValue();
        double guessPrice = Math.rint( priceValue / diff) * diff + ( effectivelySell ? -diff : diff );

        // Increments can depend on the price level, so after stepping down the increment for the
        // new price is looked up. If it differs, the guess is redone from the parent price with
        // that increment. Only the downward case is rechecked.
        if( effectivelySell ){
            String newIncrement = orderRules.findIncrement( guessPrice );
            if( !StringUtils.areEqual( increment, newIncrement ) ){
                incrementPrice = priceRules.toValue( newIncrement );
                diff = incrementPrice.getValue();
                guessPrice = Math.rint( priceValue / diff) * diff + ( effectivelySell ? -diff : diff );
            }
        }
        // Zero and negative results are each checked against the price rules; a rejected result is
        // logged and returns null, so the caller treats the price as unknown.
        if( 0 == guessPrice && !priceRules.isZeroAllowed()) {
            Logger.warning( "not allowed ZeroPrice: guessPrice=" + guessPrice );
            return null;
        } else if( 0 > guessPrice && !priceRules.isNegativeAllowed()){
            Logger.warning( "not allowed Negative: guessPrice=" + guessPrice );
            return null;
        }
        return guessPrice;
    }

    public boolean isLocked(){
        return locked;
    }

    public boolean isSent(){
        return sent;
    }

    public boolean isProfitTaker(){
        return profitTaker;
    }

    /**
     * Formats the price dragged on the chart line into the order, which must already exist;
     * attachedOrder is cleared because it no longer matches.
     */
    public void onChartLineChanged(ChartTraderLine line, PriceFormatter format) {
        Double attachmentPrice = line.price();
        String newOrderPrice = format.format( attachmentPrice );
        order.setPrice( newOrderPrice);
        attachedOrder = null;
    }


    /**
     * Returns at once when rules or parent info are missing or an order already exists. Because of
     * that, only a failed attempt, which resets order to null, can be retried.
     */
    public void createAttachedOrder(
        OrderRulesResponse orderRules, Record positionRecord, ClientServices parentInfo ) {
        if( null == orderRules || null == parentInfo ){
            return;
        } else if( null != order ){
            return;
        }

        // The placeholder order exists during pricing and is set back to null at the end if no
        // price can be found.
        order = new OrderEntry( new AnnotationResult( "?"));
        PositionEventType parentOrderSide = PositionEventType.fromCode(parentInfo.side());

        AppLocale priceRules = orderRules.getPriceRules();
        Double guessPrice = null;
        CostReportInfo currentRule = orderRules.getCurrentRule();
        // Each preset lookup tolerates a missing level, leaving the profit-taker limit and
        // stop-loss offset null when any link is absent.
        OrderPreset defaultBrackets = currentRule == null ? null : currentRule.getDefaultBrackets();
        OrderPreset profitTakerBracket = defaultBrackets == null ? null : defaultBrackets.getProfitTakerPreset();
        OrderPreset stopLossBracket = defaultBrackets == null ? null : defaultBrackets.getStopLossPreset();
        Double profitTakerLimitPrice = profitTakerBracket == null ? null : profitTakerBracket.getLimitPrice();
        Double stopLossStopPrice = stopLossBracket == null ? null : stopLossBracket.getOffsetAmount();
        String parentOrderPrice = parentInfo.price();
        final boolean hasParentOrderId = null != parentInfo.orderId();
        // For a missing parent price, stop parents try the mid price and then the mark price,
        // limit parents try only the mark price, and other types just log a warning. A found price
        // is written back into parentInfo, so guessPrice later reads the same value.
        if( StringUtils.isEmpty( parentOrderPrice)){
            OrderTypeToken parentOrderTypeToken = OrderTypeToken.fromKey(parentInfo.orderType());
            if( isStopType(parentOrderTypeToken) ){
                parentOrderPrice = positionRecord.getMidPrice();
                if( !StringUtils.isEmpty( parentOrderPrice ) ){
                    parentInfo.setPrice( parentOrderPrice);
                    Logger.info( "no parentOrderPrice; using midPrice=" + parentOrderPrice
                        + " for orderTypeToken=" + parentOrderTypeToken, true);
                } else if( StringUtils.isEmpty( parentOrderPrice = positionRecord.getMarkPrice() ) ){
                    Logger.warning( "no parentOrderPrice; no markPrice; no midPrice for" +
                        " orderTypeToken=" + parentOrderTypeToken );
                } else {
                    parentInfo.setPrice( parentOrderPrice);
                    Logger.info( "no parentOrderPrice; using markPrice=" + parentOrderPrice
                        + " for orderTypeToken=" + parentOrderTypeToken, true);
                }
            } else if( isLimitType(parentOrderTypeToken) ){
                if( StringUtils.isEmpty( parentOrderPrice = positionRecord.getMarkPrice() ) ){
                    Logger.warning( "no parentOrderPrice; no markPrice; for" +
                        " orderTypeToken=" + parentOrderTypeToken );
                } else {
                    parentInfo.setPrice( parentOrderPrice);
                    Logger.info( "no parentOrderPrice; using markPrice=" + parentOrderPrice
                        + " for orderTypeToken=" + parentOrderTypeToken, true);
                }
            } else {
                Logger.warning( "no parentOrderPrice for orderTypeToken="+parentOrderTypeToken );
            }
        }
        final Double parentOrderPriceValue;
        // With no parent price at all, the midpoint of the two presets becomes the reference only
        // when both are valid; for example, presets 110 and 90 give 100, which is also written
        // back into parentInfo. If either preset is invalid, the reference stays null and no guess
        // is made.
        if( StringUtils.isEmpty( parentOrderPrice) ){
            if( PriceValue.isInvalid( profitTakerLimitPrice)
                || PriceValue.isInvalid( stopLossStopPrice )){
                parentOrderPriceValue = null;
            } else {
                Logger.warning( "no parentOrderPrice; using mid between"
                    + " profitTakerLimitPrice=" + profitTakerLimitPrice
                    + "  and stopLossStopPrice=" + stopLossStopPrice );
                PriceValue midPrice = priceRules.fromValue(
                    (profitTakerLimitPrice + stopLossStopPrice )/2 );
                parentOrderPriceValue = null != midPrice ? midPrice.getValue() : null;
                parentInfo.setPrice( null == midPrice ? null : midPrice.toString());
            }
        } else {
            parentOrderPriceValue = priceRules.parseValue( parentOrderPrice);
        }
        // The preset is rejected when it is invalid, or when the parent has an order id and a
        // known price and the preset lies on the wrong side. For a buy parent the profit taker
        // must not be below, and the stop loss not above, the parent price; for a sell parent this
        // is reversed. Example: a buy parent at 100 with profit-taker preset 95 is rejected and a
        // guess is used instead.
        Double pricePresetValue = profitTaker ? profitTakerLimitPrice : stopLossStopPrice;
        if( PriceValue.isInvalid( pricePresetValue )
            ||
            hasParentOrderId && null != parentOrderPriceValue && (
            parentOrderSide.isBuy() ^ profitTaker
                ? parentOrderPriceValue < pricePresetValue
                : pricePresetValue < parentOrderPriceValue ) ){
            //no defaults or pricePresetValue cannot be used - will guess below
        } else {
            guessPrice = pricePresetValue;
        }
        // Guessing needs a parent reference price; without one the guess stays invalid and the
        // failure branch below runs.
        if( PriceValue.isInvalid( guessPrice ) &&
            null != parentOrderPriceValue ){
            //no pricePresetValue or pricePresetValue cannot be used - do guess
            guessPrice = guessPrice( positionRecord, orderRules,
                parentInfo );
        }
        // On success the price is reformatted through the price rules and the type is set from
        // profitTaker. Quantity stays "?", and the side is the parent's opposite side, falling
        // back to DEFAULT with an error log when there is none.
        if( !PriceValue.isInvalid( guessPrice )){
            PriceValue priceWithMask = priceRules.fromValue( guessPrice );
            String orderPrice = null == priceWithMask ? null : priceWithMask.toString();
            order.setPrice( orderPrice);
            attachEnabled = true;

            OrderTypeToken bracketType = profitTaker ? OrderTypeToken.PROFIT_TAKER : OrderTypeToken.STOP_LOSS;
            order.setOrderType(bracketType.getKey());
            attachedOrder = null;
            order.setQuantity( "?");
            PositionEventType bracketSide = parentOrderSide.getOppositeSide();
            if( null == bracketSide ){
                bracketSide = PositionEventType.DEFAULT;
                Logger.error( "parentOrderSide is invalid to create opposite side: parentOrderSide="
                    + parentOrderSide );
            }
            order.setSide( bracketSide.getCode());

        } else {
            // Failure disables attaching and drops the placeholder, so addIfEnabled skips this
            // holder and a later createAttachedOrder call may try again.
            Logger.error( "unable to define price for attach: isProfitTaker="+profitTaker );
            attachEnabled = false;
            order = null;
        }
    }

    public OrderEntry getOrder(){
        return order;
    }

    public QuotesRowAdapter getAttachedOrder(){
        return attachedOrder;
    }

    public void setAttachedOrder( QuotesRowAdapter attachedOrder){
        this.attachedOrder = attachedOrder;
    }

    public String getNote(){
        return note;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden(){
        return hidden;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    /**
     * Requires an existing order. The cached attachedOrder is dropped only when the new text
     * differs from the old price, so re-entering the same value keeps it.
     */
    public void setOrderPrice(String inputValue) {
        String oldPrice = order.getPrice();
        order.setPrice( inputValue);
        if( !StringUtils.areEqual( oldPrice, inputValue )){
            attachedOrder = null;
        }
    }

    public void setSentState(boolean sent, String note) {
        this.sent = sent;
        this.note = note;
    }

    /**
     * Picks the first non-empty price among mark, mid and last. The last price is read as a plain
     * double first and falls back to the locale parser when that throws. A parsed value is snapped
     * to the increment; if nothing parses, the raw text is returned unchanged, which may be empty
     * or null.
     */
    public static String resolveReferencePrice(Record positionRecord, OrderRulesResponse orderRules) {
        AppLocale priceRules = orderRules.getPriceRules();
        PriceValue priceWithMask = null;
        String price = positionRecord.getMarkPrice();
        if( StringUtils.isEmpty( price )){
            price = positionRecord.getMidPrice();
            if( StringUtils.isEmpty( price )){
                price = positionRecord.getLastPrice();
                if( StringUtils.isNotEmpty( price ) ){
                    try {
                        priceWithMask = priceRules.fromValue(
                            Double.parseDouble( price));
                    } catch(NumberFormatException e){
                        priceWithMask = priceRules.parse( price );
                    }
                }
            } else {
                priceWithMask = priceRules.parse( price );
            }
        } else {
            priceWithMask = priceRules.parse( price );
        }
        if( null != priceWithMask ) {
            Double ref = priceWithMask.getValue();
            if( null != ref ){
                //snap given price to the price increment
                priceWithMask = priceRules.fromValue( roundToTick( orderRules, ref ) );
            }
        }
        return null != priceWithMask ? priceWithMask.toString() : price;
    }

    /**
     * Snaps a price to the nearest multiple of the increment found for that price; for example,
     * 100.03 with increment 0.05 becomes 100.05. A null price or null rules return the input
     * unchanged.
     */
    public static Double roundToTick( OrderRulesResponse orderRules, Double price) {
        if( null == price || null == orderRules ){
            return price;
        }
        String priceIncrement = orderRules.findIncrement( price );
        double increment = orderRules.getPriceRules().toValue( priceIncrement ).getDoubleValue();
        return Math.rint(price / increment ) * increment;
    }

}
