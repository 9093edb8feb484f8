/*
 * Builds the user-facing text for a recurring investment and picks the colors and drawables for
 * its status. Both description methods branch on the purchase method. A cash amount is formatted
 * as a price in the investment's currency and the current app locale, while a share amount is
 * passed in unformatted. bindStatus applies the status text, statusBackgroundRes and
 * statusTextColor to a view.
 */
package utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.ImageView
import android.widget.TextView
import zenralio.shared.activity.orders.OrderUtils
import zenralio.shared.recurringinvestment.RecurringInvFrequency
import zenralio.shared.recurringinvestment.RecurringInvPurchaseMethod
import zenralio.shared.recurringinvestment.RecurringInvestment
import zenralio.shared.util.BaseUIUtil
import control.AppLocale
import app.resources.ids.AttrIds
import app.resources.ids.DrawableIds
import app.resources.ids.StringIds
import app.resources.AndroidResources

/**
 * String formatting and resource resolution for [RecurringInvestment].
 */
object RecurringInvTextFormatter {

    /** Describes the purchase amount and frequency of [ri]. */
    @JvmStatic
    fun formatFrequencyDescription(ri: RecurringInvestment): String {
        val frequencyText = frequencyDisplayName(ri.frequency())
        // Any purchase method other than CASH or SHARES produces an empty string.
        return when (ri.purchaseMethod()) {
            RecurringInvPurchaseMethod.CASH -> AndroidResources.getFormattedString(
                StringIds.recurring_inv_cash_frequency_description,
                OrderUtils.formatPriceText(ri.amount(), AppLocale.current(), ri.currency(), true),
                frequencyText
            )
            // The share amount goes in raw, so how it looks depends on the format specifier in the
            // string resource.
            RecurringInvPurchaseMethod.SHARES -> AndroidResources.getFormattedString(
                StringIds.recurring_inv_shares_frequency_description,
                ri.amount(),
                frequencyText
            )

            else -> ""
        }
    }

    /**
     * Describes the order of [ri] for [symbolExchange]. A styled
     * [SpannableStringBuilder] symbol keeps its spans in the result.
     */
    @JvmStatic
    fun formatOrderDescription(ri: RecurringInvestment, symbolExchange: CharSequence): CharSequence {
        val description: String = when (ri.purchaseMethod()) {
            RecurringInvPurchaseMethod.CASH -> AndroidResources.getFormattedString(
                StringIds.recurring_inv_cash_order_description,
                OrderUtils.formatPriceText(ri.amount(), AppLocale.current(), ri.currency(), true),
                symbolExchange
            )
            RecurringInvPurchaseMethod.SHARES -> AndroidResources.getFormattedString(
                StringIds.recurring_inv_shares_order_description,
                ri.amount(),
                symbolExchange
            )

            else -> ""
        }

        // Formatting into a String drops any spans, so for a SpannableStringBuilder the first
        // occurrence of the symbol's text is swapped back for the styled original. For example,
        // with "ABC" in "Buy 5 ABC", start is 6 and characters 6 to 9 are replaced.
        return if (symbolExchange is SpannableStringBuilder) {
            val makeTemplate = SpannableStringBuilder(description)
            val start = description.indexOf(symbolExchange.toString())
            // The text may not contain the symbol, e.g. for an unknown purchase method.
            if (start >= 0) {
                makeTemplate.replace(
                    start,
                    start + symbolExchange.length,
                    symbolExchange
                )
            }
            makeTemplate
        } else {
            // A plain symbol needs no span restoring, so the formatted String is returned as it
            // is.
            description
        }
    }

    @JvmStatic
    fun frequencyDisplayName(frequency: RecurringInvFrequency?): String = frequency ?. displayName() ?: ""

    @JvmStatic
    fun statusTextColor(context: Context?, isActive: Boolean): Int = BaseUIUtil.getCachedColor(context, if (isActive) AttrIds.recurring_inv_status_active_text_color else AttrIds.recurring_inv_status_inactive_text_color)

    @JvmStatic
    fun statusBackgroundRes(isActive: Boolean): Int = if (isActive) DrawableIds.recurring_inv_status_active_background else DrawableIds.recurring_inv_status_inactive_background

    /** Shows the active or inactive status on [statusView] and [tradingIcon]. */
    @JvmStatic
    fun bindStatus(statusView: TextView?, tradingIcon: ImageView?, isActive: Boolean) {
        // Each view may be null and is then skipped on its own, without affecting the other.
        statusView ?. let {
            it.text = AndroidResources.getString(if (isActive) StringIds.recurring_inv_status_active else StringIds.recurring_inv_status_inactive)
            it.setBackgroundResource(statusBackgroundRes(isActive))
            // The color is resolved with the view's own context.
            it.setTextColor(statusTextColor(it.context, isActive))
        }
        tradingIcon ?. setImageResource(if (isActive) DrawableIds.recurring_inv_trading_icon_active else DrawableIds.recurring_inv_trading_icon_inactive)
    }
}
