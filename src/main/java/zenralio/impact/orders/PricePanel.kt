/*
 * Price panel for an underlying record that makes the underlying label, state views and positive
 * views visible when it is built. It formats each amount through the injected price helper using
 * the record's crypto base, and ignores the index argument.
 */
package zenralio.impact.orders

import android.view.View

import zenralio.app.R
import zenralio.shared.ui.UnderlyingPricePanel
import zenralio.shared.util.BaseUIUtil

import control.Record

import app.pricepanel.PricePanel as PriceHelper

class PricePanel(
    pricePanel: View,
    private val priceHelper: PriceHelper,
    record: Record,
) : UnderlyingPricePanel(
    pricePanel,
    record,
) {
    init {
        BaseUIUtil.setVisibleOrGone(pricePanel.findViewById(R.id.underlying_label), true)
        for (stateView in stateViews) {
            BaseUIUtil.setVisibleOrGone(stateView, true)
        }

        for (positiveView in positiveViews) {
            BaseUIUtil.setVisibleOrGone(positiveView, true)
        }
    }

    override fun formatAmount(
        i: Int,
        s: String,
    ): CharSequence? = priceHelper.formatValue(s, getRecord().getCryptoBase())
}
