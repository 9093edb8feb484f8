/*
 * Quantity field for event-contract orders that validates the entered price and also fills three
 * amount views with cost and profit figures. Rules arriving through setOrderRules build a
 * PriceRange holding the allowed bounds, decimals, payout and currency format. Validation, the
 * title and every amount string depend on that range. Each value change, clear or focus loss runs
 * updateViews, which takes a price from computeMaxQuantity, multiplies it by the data holder's
 * quantity and formats the results. Opening and closing a position use different formulas, and for
 * a close the profit is coloured by sign and the primary amount row is hidden.
 */
package zenralio.shared.activity.orders

import android.text.Html
import android.view.View
import android.widget.TextView
import zenralio.shared.util.BaseUIUtil
import control.EventContractData
import control.PriceValue as PriceRule
import control.Record
import java.text.DecimalFormat
import app.resources.AndroidResources
import orders.CostReportInfo
import orders.OrderRulesResponse
import orders.OrderTypeToken
import app.resources.ids.AttrIds
import app.resources.ids.StringIds
import app.resources.ids.ViewIds
import strings.StringUtils
import utils.Logger
import utils.NumberUtils

class OrderQuantityField(
    provider: OrderEntryPage,
    callback: ClickIgnoreWhilePendingListener.Callback,
    dataHolder: OrderEntryDataHolder
): QuantityField(provider, callback, dataHolder) {
    /**
     * Looked up once at construction, so the page's views must already exist when this field is
     * created.
     */
    private val primaryAmountView = provider.findViewById(ViewIds.primary_amount) as TextView
    private val secondaryAmountView = provider.findViewById(ViewIds.secondary_amount) as TextView
    private val tertiaryAmountView = provider.findViewById(ViewIds.tertiary_amount) as TextView
    private val rowView = provider.findViewById(ViewIds.primary_amount_row)
    private val infoView = provider.findViewById(ViewIds.info_icon)
    private val warningView2 = provider.findViewById(ViewIds.warning_message_a) as TextView

    private val positiveColor = BaseUIUtil.getColorFromView(provider.contentView(), AttrIds.positive_color)
    private val neutralColor = BaseUIUtil.getColorFromView(provider.contentView(), AttrIds.neutral_color)
    private val negativeColor = BaseUIUtil.getColorFromView(provider.contentView(), AttrIds.negative_color)

    init {
        // The tooltip reads currentRuleB at click time, so it reflects the latest rules.
        infoView?.setOnClickListener {
            BaseUIUtil.showTooltip(infoView, Html.fromHtml(rules?.currentRuleB, 0))
        }
        if (provider.isClosePosition) {
            (provider.findViewById(ViewIds.spin_text_label) as TextView?)?.let {
                it.text = AndroidResources.getString(StringIds.close_position_label)
            }
        }
    }

    /**
     * Null until setOrderRules receives rules with a currentRule; later rules without one leave
     * the previous range in place.
     */
    private var priceRange: PriceRange? = null

    override fun isValidValue(value: Any?): Boolean {
        return isValidAmount(value as Double?)
    }

    /**
     * isPriceInRange inspects the field's current value rather than amount, so every amount fails
     * while no range is set or the entered value lies outside it.
     */
    override fun isValidAmount(amount: Double?): Boolean {
        return isPriceInRange() && super.isValidAmount(amount)
    }

    /**
     * Bid uses the rule at the top of the range and ask the rule at the bottom; both are null
     * without a range.
     */
    override fun getBidRule(): PriceRule? {
        return priceRules?.findEntry(priceRange?.maxPrice)
    }

    override fun getAskRule(): PriceRule? {
        return priceRules?.findEntry(priceRange?.minPrice)
    }

    override fun getTitle(): String {
        val priceRange = priceRange
        return if (!isPriceInRange() && priceRange != null)
            AndroidResources.getFormattedString(StringIds.price_range_title, priceRange.minPrice, priceRange.maxPrice)
        else super.getTitle()
    }

    override fun getRecordOrSnapshot(): Record {
        return page.resolveRecord()
    }

    override fun onValueCleared() {
        updateViews()
    }

    override fun onFocusLost() {
        updateViews()
    }

    /**
     * Picks the price used for cost and profit: the price rule value for the order side or the entered price.
     */
    private fun computeMaxQuantity(): Double {
        // Two rule values are looked up from the chart ratios, with the key pair chosen by whether
        // the record is on the YES side; missing price rules or a missing rule give
        // Double.MAX_VALUE.
        val page = this.page
        val record = page.resolveRecord()
        val orderRulesResponse = this.rules
        val priceRules = orderRulesResponse?.priceRules
        val eventContractData = page.record?.chartData
        val isYesSide = StringUtils.isEqual(record?.side, EventContractData.Side.YES)
        val limitOrder = StringUtils.isEqual(page.orderKey?.orderType, OrderTypeToken.LIMIT)
        val marketOrder = StringUtils.isEqual(page.orderKey?.orderType, OrderTypeToken.MARKET)

        val minPolarity = if (priceRules != null) {
            val key = if (isYesSide) {
                eventContractData?.midLowRatio
            } else {
                eventContractData?.highRatio
            }
            priceRules.ruleFor(key)?.value() ?: Double.MAX_VALUE
        } else Double.MAX_VALUE
        val maxPolarity = if (priceRules != null) {
            val key = if (isYesSide) {
                eventContractData?.lowRatio
            } else {
                eventContractData?.midHighRatio
            }
            priceRules.ruleFor(key)?.value() ?: Double.MAX_VALUE
        } else Double.MAX_VALUE
        // A limit order starts from the entered value, or 0.0 if it is empty; any other order type
        // starts from Double.MAX_VALUE.
        val result: Double = if (limitOrder) {
            value ?: 0.0
        } else {
            Double.MAX_VALUE
        }
        val side = page.side()
        val isSellValue = StringUtils.isEqual('S', side)
        // && binds tighter than ||, so a buy returns minPolarity for market orders or when a limit
        // price exceeds it: limit 0.60 against 0.55 gives 0.55, while 0.50 stays 0.50. A sell
        // likewise returns maxPolarity for market orders or when the limit lies below it. Either
        // bound applies only when Logger.isValid accepts it.
        if (StringUtils.isEqual('B', side) && Logger.isValid(minPolarity)) {
            if (marketOrder || limitOrder && result > minPolarity) {
                return minPolarity
            }
        } else if (isSellValue && Logger.isValid(maxPolarity) && (marketOrder || limitOrder && result < maxPolarity)) {
            return maxPolarity
        }
        return result
    }


    private fun updateViews() {
        // A missing quantity becomes Double.MAX_VALUE, the same value that marks every amount
        // below as unset.
        val quantity = this.dataHolder.quantity() ?: Double.MAX_VALUE
        val contractQuantity = quantity
        val page = this.page

        val contractPayoff = priceRange?.payout ?: Double.MAX_VALUE
        val maxCostValue = computeMaxQuantity()
        val isCostValid = isValidAmount(maxCostValue)
        var maxCost = Double.MAX_VALUE
        var maxProfit = Double.MAX_VALUE
        var openCost = Double.MAX_VALUE

        // All three amounts stay at MAX_VALUE unless the price passes isValidAmount, the quantity
        // and payout pass the Logger checks, and the quantity is not negative.
        if (isCostValid && Logger.isValid(contractQuantity) && !Logger.isNegative(contractQuantity) && Logger.isValid(
                contractPayoff
            )
        ) {
            if (!page.isClosePosition) {
                // Opening with price 0.40, payout 1.00 and quantity 10 gives a cost of 4.00 and a
                // profit of (1.00 - 0.40) * 10 = 6.00; max cost equals open cost.
                openCost = maxCostValue * contractQuantity
                maxProfit = (contractPayoff - maxCostValue) * contractQuantity
                maxCost = openCost
            } else {
                val order = page.order
                val position = order?.position
                // limitQty comes from the data holder for the order's position and must be
                // non-null, because the next check dereferences it with !!.
                val limitQty = this.dataHolder.getPriceForPosition(position)

                val priceRules = this.rules?.priceRules
                val priceRule = priceRules?.ruleFor(order?.averagePrice)
                val minIncrement = priceRule?.value() ?: Double.MAX_VALUE

                if (Logger.isValid(limitQty!!) && Logger.isValid(minIncrement)) {
                    // Profit counts at most limitQty contracts while max cost uses the full
                    // quantity. With quantity 15, limitQty 10, price 0.70 and a rule value of
                    // 0.01, a record without eventFlag gives a profit of 10 * 0.69 = 6.90 and a
                    // cost of 15 * 0.70 = 10.50.
                    val quantity = if (contractQuantity <= limitQty) {
                        contractQuantity
                    } else {
                        limitQty
                    }
                    // When eventFlag is true, both the price and the rule value are subtracted
                    // from the payout; otherwise the rule value is subtracted from the price
                    // alone.
                    val isConditional = page.record?.eventFlag == true
                    maxProfit = quantity * if (isConditional) {
                        contractPayoff - maxCostValue - minIncrement
                    } else {
                        maxCostValue - minIncrement
                    }
                    maxCost = contractQuantity * maxCostValue
                    openCost = Double.MAX_VALUE
                } else {
                    openCost = Double.MAX_VALUE
                    maxProfit = Double.MAX_VALUE
                }
            }
        }

        // Amounts that fail isValid show the shared no-value text instead of a formatted price.
        val maxCostText = if (maxCost.isValid()) {
            priceRange!!.formatPrice(maxCost)
        } else emptyText
        primaryAmountView.text = maxCostText

        val maxProfitText = if (maxProfit.isValid()) {
            priceRange!!.formatPrice(maxProfit)
        } else emptyText
        secondaryAmountView.text = maxProfitText

        val openCostText = if (openCost.isValid()) {
            priceRange!!.formatPrice(openCost)
        } else emptyText
        tertiaryAmountView.text = openCostText

        if (page.isClosePosition) {
            // Only closing orders colour the profit by sign; opening orders keep the view's
            // existing colour.
            val profitColor = if (maxProfit.isNegative()) {
                negativeColor
            } else if (maxProfit > 0) {
                positiveColor
            } else {
                neutralColor
            }
            secondaryAmountView.setTextColor(profitColor)
        }

        BaseUIUtil.setVisibleOrGone(rowView, !page.isClosePosition)
    }

    private fun applyValue(value: Double?) {
        // The base class stores the value before the views are recomputed from it.
        super.setValue(value)
        updateViews()
    }

    private fun Double.isValid() = Logger.isValid(this)

    private fun Double.isNegative() = Logger.isNegative(this)

    fun isPriceInRange(): Boolean {
        val value = value
        val priceRange = priceRange
        // Both bounds are inclusive, and the value may not carry more decimals than the rules
        // allow. With a range of 0.01 to 0.99 and 2 decimals, 0.555 fails while 0.99 passes.
        return value != null && priceRange != null &&
                !(value < priceRange.minPrice) && !(value > priceRange.maxPrice) &&
                NumberUtils.decimalPlaces(value) <= priceRange.decimals
    }

    override fun setOrderRules(rules: OrderRulesResponse?) {
        super.setOrderRules(rules)
        if (rules != null) {
            rules.currentRule?.let {
                priceRange = PriceRange(rules, it)
            }
        }
        // Also runs when rules is null, which hides the icon.
        BaseUIUtil.setVisibleOrGone(infoView, !StringUtils.isEmpty(rules?.currentRuleB))
    }

    override fun setWarningVisible(visible: Boolean) {
        super.setWarningVisible(visible)
        // The second warning gives way to the base warning. When the base warning is hidden,
        // currentRuleA is shown if it is non-empty; otherwise the view keeps its previous state.
        if (visible) {
            warningView2.visibility = View.GONE
        } else {
            rules?.let {
                val warning = it.currentRuleA
                if (StringUtils.isNotEmpty(warning)) {
                    warningView2.text = warning
                    warningView2.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun setValue(value: Any?) {
        applyValue(value as Double?)
    }

    private class PriceRange(
        orderRulesResponse: OrderRulesResponse,
        orderPresets: CostReportInfo
    ) {
        /**
         * Values are read once at construction, so changed rules need a new PriceRange, which
         * setOrderRules creates.
         */
        var minPrice = orderPresets.minPrice().toDouble()
        var maxPrice = orderPresets.maxPrice().toDouble()
        var decimals = orderRulesResponse.priceRules.decimals()
        var payout = orderPresets.ecPayout().toDouble()
        /**
         * USD amounts get a leading dollar sign and other groups a trailing group name, so 4.00
         * becomes $4.00 or 4.00 followed by the group.
         */
        var amountPattern = if ("USD" == orderRulesResponse.ruleGroup) {
            "$%s"
        } else {
            "%s ${orderRulesResponse.ruleGroup}"
        }
        /**
         * Minimum and maximum fraction digits both equal the rule's decimals, so every amount
         * shows exactly that many places.
         */
        val formatter: DecimalFormat = NumberUtils.createFormat().apply {
            maximumFractionDigits = decimals
            minimumFractionDigits = decimals
        }

        fun formatPrice(value: Double): CharSequence {
            val priceText = formatter.format(value).let {
                String.format(amountPattern, it)
            }
            return BaseUIUtil.forceLTRTextDirection(priceText)
        }
    }


    private companion object {
        private val emptyText = AndroidResources.getString(StringIds.no_value)
    }

}
