/*
 * Passes a PnL value to the fragment's pill only when PnL is not flagged unavailable and both
 * alternate PnL checks are on.
 */
package zenralio.activity.trades.unlimited

import zenralio.shared.persistent.PersistentSettings

internal class PnlPillGatedHandler(
    private val subscription: UnlimitedTradesSubscription,
    private val fragment: UnlimitedTradesFragment
){
    fun onPnlUpdatedWhenEnabled(pnl: Double) {
        // A null LiveData value counts as available, so the update goes ahead.
        if (subscription.pnlUnavailable().value == true) return
        if (!PersistentSettings.instance.isAlternatePnlMode() || !UnlimitedTradesFragment.isAlternatePnlEnabled()) return
        fragment.setPnlPill(pnl)
    }
}
