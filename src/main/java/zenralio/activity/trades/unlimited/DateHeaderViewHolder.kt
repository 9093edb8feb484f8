/*
 * Binds a DateHeaderItem to a row with a date label and a privacy-aware PnL label. The row's
 * layout direction is set once, when the holder is created.
 */
package zenralio.activity.trades.unlimited

import android.view.View
import android.widget.TextView

import zenralio.app.R
import zenralio.shared.ui.component.PrivacyModeTextView
import zenralio.shared.util.BaseUIUtil

import viewholder.ItemViewHolder

import utils.KeyboardUtils
import utils.NumberUtils

class DateHeaderViewHolder(override val containerView: View) : ItemViewHolder {
    val dateText: TextView = containerView.findViewById(R.id.tvDate)
    val pnlText: PrivacyModeTextView = containerView.findViewById(R.id.tvPnl)

    /**
     * The direction is read once here, so a later change in RTL state is not picked up by holders
     * that already exist.
     */
    init {
        containerView.layoutDirection =
            if (BaseUIUtil.isRtl()) {
                View.LAYOUT_DIRECTION_RTL
            } else View.LAYOUT_DIRECTION_LTR
    }

    fun bindItem(item: DateHeaderItem) {
        dateText.text = item.dateString
        val formattedPnl = NumberUtils.formatFixedRange(item.pnlSum, 0, 2).toString()
        // The sign color is taken from the formatted text, not the raw double, so the color
        // matches the number the row shows.
        pnlText.setTextColor(BaseUIUtil.getSignColor(formattedPnl, pnlText.context))
        // When pnlSum is NaN the label is blank, but the color set above is still applied.
        pnlText.text = if (item.pnlSum.isNaN()) "" else
            KeyboardUtils.formatWithCurrency(item.baseCurrency, formattedPnl, true)
    }

    /**
     * Re-applies privacy masking to the PnL label without binding the row again.
     */
    fun refreshPrivacy() {
        pnlText.setPrivacyText()
    }
}
