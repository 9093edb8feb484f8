/*
 * Pushes every list emitted by the subscription's trades flow into the adapter.
 */
package zenralio.activity.trades.unlimited

import kotlinx.coroutines.CoroutineScope as f0_2

internal class TradesFlowCollector(private val fragment: UnlimitedTradesFragment) {
    suspend fun invoke(coScope: f0_2)  = (fragment.getOrCreateSubscription() as UnlimitedTradesSubscription).tradesFlow().collect() {
        // If the adapter is null, the emitted list is dropped.
        fragment.m_unlimitedTradesAdapter?.submitList(it)
    }
}
