/*
 * Collects the subscription's snackbar flow and shows a message anchored on the trades list for
 * each non-null emission.
 */
package zenralio.activity.trades.unlimited

import app.resources.AndroidResources
import zenralio.app.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope as f0_2

internal class SnackbarFlowCollector(private val fragment: UnlimitedTradesFragment) {
    suspend fun invoke(coScope: f0_2)  = (fragment.getOrCreateSubscription() as UnlimitedTradesSubscription).snackbarFlow().collect {
        if(it != null) {
            // The duration 5000 is in milliseconds.
            Snackbar.make(fragment.m_tradesRecyclerView, AndroidResources.getString(R.string.TRADE_RANGE_IS_LIMITED_TO_7_DAYS), 5000).show()
            // onSnackbarShown is called right after show(), not when the snackbar closes.
            fragment.getOrCreateSubscription().onSnackbarShown()
        }
    }
}
