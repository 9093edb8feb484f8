/*
 * Shows or hides the PnL pill, its tag and its info view together, based on availability and trade
 * count. It also refreshes the trade-count label and dismisses any open tooltip. When PnL is
 * unavailable, it turns the pill into a disabled placeholder.
 */
package zenralio.activity.trades.unlimited

import android.content.res.ColorStateList
import android.view.View

import app.resources.AndroidResources
import zenralio.app.R
import zenralio.shared.ui.component.PrivacyDisplayMode
import zenralio.shared.util.BaseUIUtil

internal class PnlVisibilityHandler(
    private val subscription: UnlimitedTradesSubscription,
    private val fragment: UnlimitedTradesFragment
){
    fun updatePnlVisibility(isPnlUnavailable: Boolean) {
        // This reduces to unavailable OR count > 0, and a null count counts as 0. For example,
        // available PnL with 0 trades hides the views, while unavailable PnL shows them with the
        // placeholder text.
        val showPnl = (isPnlUnavailable || (!isPnlUnavailable && (subscription.tradeCount().value ?: 0) > 0))
        val visibility = if (showPnl) View.VISIBLE else View.GONE

        fragment.m_pnl.visibility = visibility
        fragment.m_pnlTag.visibility = visibility
        fragment.m_pnlInfo.visibility = visibility

        fragment.m_numOfTradesTextView.visibility =
            if (fragment.showNumberOfTrades()) View.VISIBLE else View.GONE

        // The tooltip is dismissed on every call, whichever branch follows.
        fragment.m_tooltip?.dismiss()

        // The placeholder forces NORMAL privacy mode, so the unavailable text is never masked.
        if (isPnlUnavailable) {
            fragment.m_pnl.run {
                initPrivacyDisplayMode(PrivacyDisplayMode.NORMAL)
                backgroundTintList = ColorStateList.valueOf(
                    BaseUIUtil.getColorFromView(fragment.m_pnl, R.attr.fg_tertiary)
                )
                setText(AndroidResources.getString(R.string.PNL_UNAVAILABLE))
                isEnabled = false
            }
        }
    }
}
