/*
 * Snackbar callback that, on dismissal, changes the subscription's request state from
 * IN_PROGRESS_LONG to IN_PROGRESS_SHORT.
 */
package zenralio.activity.trades.unlimited

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

internal class SnackbarDismissCallback(private val fragment: UnlimitedTradesFragment): BaseTransientBottomBar.BaseCallback<Snackbar>() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        (fragment.subscription as UnlimitedTradesSubscription?)?.apply {
            // A null subscription or any other state is left untouched, so only the long variant
            // changes.
            if(m_requestState.value == UnlimitedTradesSubscription.RequestState.IN_PROGRESS_LONG) {
                m_requestState.value = UnlimitedTradesSubscription.RequestState.IN_PROGRESS_SHORT
            }
        }
    }
}
