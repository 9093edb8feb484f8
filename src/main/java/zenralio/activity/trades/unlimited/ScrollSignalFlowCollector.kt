/*
 * Collects the subscription's scroll signal flow and moves the trades list back to its top item.
 */
package zenralio.activity.trades.unlimited

import kotlinx.coroutines.CoroutineScope as f0_2

internal class ScrollSignalFlowCollector(private val fragment: UnlimitedTradesFragment) {
    suspend fun invoke(coScope: f0_2)  = (fragment.getOrCreateSubscription() as UnlimitedTradesSubscription).scrollSignalFlow().collect {
        // Null emissions are skipped.
        if(it != null) {
            // Each signal is acknowledged to the subscription before the smooth scroll starts.
            fragment.getOrCreateSubscription().onScrollRequestHandled()
            fragment.m_tradesRecyclerView.smoothScrollToPosition(0)
        }
    }
}
