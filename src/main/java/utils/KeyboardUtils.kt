package utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Keyboard hiding, plus the amount and title texts that screens put next to input fields.
 */
class KeyboardUtils {
    companion object {
        /** Hides the soft keyboard of the activity's focused view (or its window). */
        @JvmStatic
        fun hideKeyboard(activity: Activity?) {
            if (activity == null) return
            val focus = activity.currentFocus ?: activity.window?.decorView ?: return
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(focus.windowToken, 0)
        }

        @JvmStatic
        fun encodeUrlValue(value: String?): String = UrlParamUtil.encode(value)

        /** The symbol a row shows for the record: its display symbol, else its symbol. */
        @JvmStatic
        fun symbol(record: control.Record): String? =
            record.displaySymbol?.takeIf { it.isNotEmpty() } ?: record.getSymbol()

        /** The exchange a row shows for the record (its listing exchange, else its conidEx's). */
        @JvmStatic
        fun exchange(record: control.Record): String? = record.getExchange()

        /**
         * Opens the server link the descriptor names (asked from the links service), from the
         * activity in front; nothing opens when the server has no such link.
         */
        @JvmStatic
        fun openLinks(descriptor: links.LinksDescriptor?) {
            if (descriptor == null) return
            control.ControlManager.instance().requestLinks(descriptor.linkType(), object : pb.LinkCallback {
                override fun onLinksReceived(links: MutableMap<Any?, Any?>?) {
                    val url = control.ControlManager.findLink(descriptor.linkId(), links)?.url() ?: return
                    zenralio.shared.util.BaseUIUtil.runOnUiThread {
                        val activity = app.android.ActivityTracker.getCurrentActivity()
                        zenralio.shared.util.BaseUIUtil.openUrl(activity ?: zenralio.shared.util.BaseUIUtil.appContext(), url)
                    }
                }
            })
        }

        /**
         * An amount with an explicit sign when signed is set ("+12.50"; negatives keep their "-")
         * and the currency after it when given: "+12.50 USD".
         */
        @JvmStatic
        fun formatAmount(currency: String?, amount: String?, signed: Boolean): String {
            var a = amount?.trim() ?: ""
            if (signed && a.isNotEmpty() && a[0] != '-' && a[0] != '+' && !isZero(a)) {
                a = "+$a"
            }
            return if (currency.isNullOrEmpty()) a else "$a $currency"
        }

        @JvmStatic
        fun formatWithCurrency(currency: String?, amount: String?, signed: Boolean): String =
            formatAmount(currency, amount, signed)

        private fun isZero(amount: String): Boolean = amount.none { it in '1'..'9' }

        /** The market value text, or "" when there is no position (size empty or zero) or no value. */
        @JvmStatic
        fun formatMarketValue(positionSize: Any?, marketValue: Any?): String {
            if (marketValue == null) return ""
            if (positionSize != null) {
                val size = positionSize.toString().trim()
                if (size.isEmpty() || isZero(size)) return ""
            }
            return marketValue.toString().trim()
        }

        /** The title of a contract row: the record's symbol, or null without a record. */
        @JvmStatic
        fun contractTitle(record: control.Record?): CharSequence? = record?.getSymbol()

        /** "BUY 10" for a staged order: the side's label and the quantity. */
        @JvmStatic
        fun formatSide(context: android.content.Context?, quantity: String?, side: control.PositionEventType?): CharSequence {
            val label = side?.getLabel() ?: ""
            return if (quantity.isNullOrEmpty()) label else "$label $quantity"
        }

        /** "title  display" for a contract row; either part may be missing. */
        @JvmStatic
        fun formatContractTitle(title: CharSequence?, displayText: CharSequence?): CharSequence {
            if (title.isNullOrEmpty()) return displayText ?: ""
            if (displayText.isNullOrEmpty()) return title
            return android.text.TextUtils.concat(title, " ", displayText)
        }

        /**
         * Whether the chart shows the banner that tells of the exchange time zone: for users who
         * had the app before the chart got that choice, who neither dismissed the banner nor chose
         * the exchange time zone, on charts that are not restricted.
         */
        @JvmStatic
        fun shouldShowTimeZoneBanner(restrictChart: Boolean): Boolean {
            val storage = zenralio.shared.persistent.UserPersistentStorage.instance() ?: return false
            return !restrictChart && control.FeatureFlags.isChartTimeZoneEnabled() &&
                storage.wasExistingUserBeforeChartBanner() && !storage.isChartTimeZoneBannerDismissed() &&
                zenralio.shared.activity.base.ChartTimeZoneType.EXCHANGE.getId() != storage.getChartTimeZoneTypeId()
        }
    }
}
