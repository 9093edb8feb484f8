/*
 * Passes a PnL value to the fragment's pill when PnL is not flagged unavailable and the persisted
 * alternate PnL mode is off.
 */
package zenralio.activity.trades.unlimited

import zenralio.shared.persistent.PersistentSettings

internal class PnlPillHandler(
    private val subscription: UnlimitedTradesSubscription,
    private val fragment: UnlimitedTradesFragment
){
    fun onPnlUpdated(pnl: Double) {
        // Only an explicit true blocks the update; a null value lets it through.
        if (subscription.pnlUnavailable().value == true) return
        if (!PersistentSettings.instance.isAlternatePnlMode()) {
            fragment.setPnlPill(pnl)
        }
    }
}
